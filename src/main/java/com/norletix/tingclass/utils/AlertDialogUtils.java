/*
 * Wraps one AlertDialog at a time as a loading overlay. showRoundProcessDialog builds and shows it
 * and sets isShowing, while dismissDialog closes it and clears the flag. The flag changes only
 * through these two methods.
 */
package com.norletix.tingclass.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.norletix.tingclass.activity.R;

public class AlertDialogUtils {
	private AlertDialog mDialog = null;
	private boolean isShowing = false;

	// 显示圆圈缓冲条dialog
	public void showDialog(Context context) {
		// The context must implement OnDialogShowingPressedBackButton, because the back-key
		// handler casts it.
		showRoundProcessDialog(context, R.layout.loading_process_dialog);
	}
	
	public void dismissDialog(){
		if(mDialog != null){
			// Only the dialog from the most recent show call is reachable here, since each call to
			// showRoundProcessDialog replaces mDialog.
			mDialog.dismiss();
			isShowing = false;
		}
	}

	/**
	 * 弹出圆圈形式等待条
	 */
	public void showRoundProcessDialog(final Context context, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Returning true consumes the back key so the dialog does not close itself, and
	            // the context decides what to do instead.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	            	((OnDialogShowingPressedBackButton)context).onPressedBackButton();
	                return true;
	            } else {
	                return false;
	            }
	        }
	    };
	
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The layout is set after show(), so the custom view replaces the content AlertDialog sets
		// up when it is first shown.
		mDialog.setContentView(layout);
		isShowing = true;
	}
	
	public interface OnDialogShowingPressedBackButton {
		public void onPressedBackButton();
	}
	
	public boolean isDialogShowing(){
		return isShowing;
	}
}
