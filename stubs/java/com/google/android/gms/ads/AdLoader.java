// Stand-in for the Google Mobile Ads native ad loader: loads nothing, so no listener is ever called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

	private AdLoader() {
	}

	/**
	 * 不加载任何广告
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public static class Builder {

		public Builder(Context context, String adUnitId) {
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader();
		}
	}
}
