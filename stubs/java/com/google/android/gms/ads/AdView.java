// Stand-in for the Google Mobile Ads banner view: an empty container inflated from XML that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 不加载任何广告
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
