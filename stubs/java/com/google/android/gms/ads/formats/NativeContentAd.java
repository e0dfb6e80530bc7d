// Stand-in for the Google Mobile Ads native content ad: its image assets and the loaded callback.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

	public abstract List<NativeAd.Image> getImages();

	public interface OnContentAdLoadedListener {

		void onContentAdLoaded(NativeContentAd ad);
	}
}
