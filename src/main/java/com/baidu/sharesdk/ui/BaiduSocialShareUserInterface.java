/*
 * Single shared entry point that shows a share menu in one of three popup styles, each anchored at
 * the bottom centre of the activity's decor view. The first getInstance call fixes the
 * BaiduSocialShare instance; later calls return the same object and ignore their argument.
 */
package com.baidu.sharesdk.ui;

import android.app.Activity;
import android.view.Gravity;

import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;

public class BaiduSocialShareUserInterface {

	private static BaiduSocialShareUserInterface mShareUI = null;
	private BaiduSocialShare mSocialShare;
	
	private BaiduSocialShareUserInterface(BaiduSocialShare socialShare) {
		mSocialShare = socialShare;
	}
	
	public static BaiduSocialShareUserInterface getInstance(BaiduSocialShare socialShare) {
		synchronized(BaiduSocialShareUserInterface.class) {
			if (mShareUI == null) {
				// Creation happens inside the class lock, so concurrent first calls still produce
				// one instance.
				mShareUI= new BaiduSocialShareUserInterface(socialShare);
			}
		}
		return mShareUI;
	}
	
	/**
	 * 显示分享UI
	 */
	public void showShareMenu(Activity context, ShareContent content, String menuStyle, ShareListener listener) {
		// Any missing argument reports error code 100 (when there is a listener) and shows no menu.
		if (context == null || content == null || menuStyle == null || listener == null) {
			if (listener != null) {
				listener.onError(new BaiduShareException(100, DrawableUtils.getString(context, "Error_Miss_Parameter")));
			}
			return;
		}
		
		// Each style string selects a different popup class, and all of them receive the same
		// share object, content and listener. An unrecognised style shows nothing and triggers no
		// callback.
		if (menuStyle.equals("theme_style")) {
			// show share menu select dialog
			SelectShareMenuDialog selectMenuDlg= new SelectShareMenuDialog(mSocialShare, context, content, listener);
			selectMenuDlg.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (menuStyle.equals("simple_style")) {
			// show share menuline dialog
			ShareMenuLineDialog shareMenuLineDlg= new ShareMenuLineDialog(mSocialShare, context, content, listener);
			shareMenuLineDlg.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else if (menuStyle.equals("box_style")) {
            // show share menu dialog
		    ShareMenuDialog shareMenuDlg = new ShareMenuDialog(mSocialShare, context, content, listener);
		    shareMenuDlg.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
}
