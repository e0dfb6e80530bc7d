// Stand-in for the Google Mobile Ads listener: callbacks with empty default bodies.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}
}
