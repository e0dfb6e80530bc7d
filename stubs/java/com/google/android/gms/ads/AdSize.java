// Stand-in for the Google Mobile Ads ad size (width and height in dp).
package com.google.android.gms.ads;

public class AdSize {

	public AdSize(int width, int height) {
	}
}
