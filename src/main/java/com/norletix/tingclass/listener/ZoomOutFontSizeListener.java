/*
 * A click listener that shrinks the lesson text by passing its stored context and TextView to
 * FontStyle.zoomOutFontSize.
 */
package com.norletix.tingclass.listener;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norletix.tingclass.utils.FontStyle;

/**
 * 缩小课文字号
 */
public class ZoomOutFontSizeListener implements View.OnClickListener {

	private Context context;
	/**
	 * The view whose font size changes, fixed when the listener is built.
	 */
	private TextView textView;

	public ZoomOutFontSizeListener(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		FontStyle.zoomOutFontSize(context, textView);
	}
}
