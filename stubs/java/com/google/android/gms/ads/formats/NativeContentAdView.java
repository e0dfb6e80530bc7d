// Stand-in for the Google Mobile Ads native content ad view: a container inflated from XML that keeps its image view and loads nothing.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

	private View imageView;

	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(View view) {
		this.imageView = view;
	}

	public View getImageView() {
		return imageView;
	}

	public void setNativeAd(NativeAd ad) {
	}
}
