/*
 * A Dialog that owns a separate non-cancelable ProgressDialog, which startShowingProgress and
 * stopShowingProgress show and hide. When this dialog stops, the progress dialog is dismissed and
 * dropped, after which both methods do nothing.
 */
package com.baidu.sharesdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**百度分享显示进度对话框
 *
 *
 */
public class BaiduCommonProgressDialog extends Dialog {

    private WaitingProgressDialog mProgressDialog = null;

    public BaiduCommonProgressDialog(final Context context) {
        super(context);
        init(context);
    }

    public BaiduCommonProgressDialog(final Context context, final int theme) {
        super(context, theme);
        init(context);
    }

    private void dismissDialog() {
        dismiss();
    }

    private void init(Context context) {
        mProgressDialog = new WaitingProgressDialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        // Created hidden, so it becomes visible only through startShowingProgress.
        mProgressDialog.hide();
        Window w = getWindow();
        // The window pans rather than resizes when the soft keyboard opens.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Setting it to null turns later start and stop calls into no-ops.
            mProgressDialog = null;
        }
    }

    /**
     * 开启进度条
     */
    public void startShowingProgress() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.show();
    }

    /**停止进度条
     */
    public void stopShowingProgress() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.hide();
    }

    class WaitingProgressDialog extends ProgressDialog {

        public WaitingProgressDialog(Context context) {
            super(context);
        }

        public WaitingProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
            // Since the progress dialog is not cancelable, releasing Back is handled here by
            // dismissing the owning dialog, whose onStop then dismisses this one.
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                dismissDialog();
            }
            return super.onKeyUp(keyCode, event);
        };
    }
}
