/*
 * Shows a popup with a vertical LinearLayout that holds a GridView of share icons from
 * MenuImageAdapter and a cancel button. A grid tap maps the item position to a platform type with
 * Utility.getTypeByPos, so the adapter's order and that mapping must agree. Baidu-supported types
 * pass through startShare, which checks the network, then the stored token, and opens ShareDialog
 * or AuthDialog; other types go to sendShareContent. The popup then dismisses at once. Cancel
 * slides the layout down and dismisses afterwards.
 */
package com.baidu.sharesdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sharesdk.AccessTokenHelper;
import com.baidu.sharesdk.AuthDialog;
import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.Utility;

public class ShareMenuDialog extends PopupWindow implements View.OnClickListener {

    private static final int ID_GRIDVIEW = 4;

    protected LinearLayout layout;
    protected ProgressDialog progress;
    protected GridView gridview;
    protected Button button_cancel;
    protected ImageView buttonimg;
    protected TextView textview;
    
    private Animation animHide;
    private Animation animShow;
    
    private BaiduSocialShare mSocialShare;
    private AccessTokenHelper tokenHelper;

    public ShareMenuDialog(final BaiduSocialShare socialShare, final Activity activity,
            final ShareContent content, final ShareListener listener) {
        super(activity);
        mSocialShare = socialShare;
        
        initAnim();
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        layout.setBackgroundDrawable(DrawableUtils.getDrawable(activity, "tray_background"));
        
        // 5 dp goes above the grid and the cancel button. 10 dp is the grid spacing and cancel's
        // bottom margin, doubled to 20 dp at its sides. Cancel is 46 dp high and each icon column
        // 74 dp wide.
        int gridviewPaddingTop = Utility.dip2px(activity, 5);
        int space = Utility.dip2px(activity, 10);
        int cancelbuttonHeight = Utility.dip2px(activity, 46);
        int iconWidth = Utility.dip2px(activity, 74);
        RelativeLayout.LayoutParams lp_grid = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp_grid.setMargins(0, gridviewPaddingTop, 0, 0);
        gridview = new GridView(activity);
        gridview.setColumnWidth(iconWidth);
        gridview.setGravity(Gravity.CENTER);
        gridview.setHorizontalSpacing(space);
        gridview.setVerticalSpacing(space);
        // AUTO_FIT fits as many 74 dp columns with 10 dp gaps as the width allows. On a 360 dp
        // screen that is 4 columns (4×74 + 3×10 = 326 dp, where 5 would need 410), and the
        // remaining width is spread evenly into the gaps.
        gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setId(ID_GRIDVIEW);
        layout.addView(gridview, lp_grid);

        button_cancel = new Button(activity);
        button_cancel.setTextColor(Color.WHITE);
        button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        button_cancel.setText(DrawableUtils.getString(activity, "cancel"));
        // Replaced below by the pressed/normal state list from addCancelButtonBackground.
        button_cancel.setBackgroundDrawable(DrawableUtils.getDrawable(activity, "cancel_btn"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cancelbuttonHeight);
        params.setMargins(space * 2, gridviewPaddingTop, space * 2, space);
        layout.addView(button_cancel, params);
        button_cancel.setOnClickListener(this);

        addCancelButtonBackground(activity, button_cancel);
        
        // A non-null background lets PopupWindow dismiss on Back or an outside touch; the empty
        // drawable itself paints nothing.
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        this.setContentView(layout);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        layout.clearAnimation();
        // initAnim must already have run; the slide-up plays when the layout is first drawn after
        // the popup is shown.
        layout.startAnimation(animShow);
        gridview.setAdapter(new MenuImageAdapter(activity));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 重写选项被单击事件的处理方法
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the adapter index, and getTypeByPos must follow the order
                // MenuImageAdapter shows.
                String platform = Utility.getTypeByPos(position);
                if (Utility.isBaiduPlatformSupport(platform)) {
                    startShare(activity, content, listener, platform);
                } else {
                    socialShare.sendShareContent(platform, content, listener);
                }
                // Dismissed straight away, without the hide animation.
                dismiss();
            }
        });
    }
    
    /**
     * The pressed entry goes first because a StateListDrawable uses the first entry that matches,
     * and a pressed button is also enabled. In the reverse order, the pressed image would never
     * show.
     */
    private void addCancelButtonBackground(Activity activity, Button button) {
        Drawable normalDrawable = DrawableUtils.getDrawable(activity, "cancel_btn");
        
        Drawable pressedDrawable = DrawableUtils.getDrawable(activity, "share_btn_click");

        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        sd.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        button.setBackgroundDrawable(sd);
    }
    
    /**
     * Both animations move on Y by the layout's own height: show from 1 to 0 and hide from 0 to 1,
     * each over 300 ms.
     */
    private void initAnim() {
        animShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animShow.setDuration(300);

        animHide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animHide.setDuration(300);
    }
    
    /**
     * Reads tokenHelper as set by the startShare call that led here. onAuthComplete runs
     * startShare again, which checks the token once more and opens ShareDialog if it is now valid.
     */
    private void startAuth(final Activity context, final String shareType,
            final ShareContent content, final ShareListener listener) {
        progress = new ProgressDialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setMessage("Loading...");
        AuthDialog authDialog = new AuthDialog(mSocialShare.getApp_key(), listener);
        authDialog.startAuthDialog(context,
                Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), shareType), shareType,
                new ShareListener() {

                    @Override
                    public void onError(BaiduShareException e) {

                    }

                    @Override
                    public void onAuthComplete(Bundle values) {
                        startShare(context, content, listener, shareType);
                    }

                    @Override
                    public void onApiComplete(String response) {

                    }
                });
    }
    
    /**
     * When offline, only an alert is shown. Otherwise a valid token opens ShareDialog and any
     * other case goes through startAuth.
     */
    private void startShare(final Activity activity, final ShareContent content,
            final ShareListener listener, final String shareType) {
        if (!Utility.isNetworkConnected(activity)) {
            Utility.showAlert(activity, DrawableUtils.getString(activity, "tishi"),
                    DrawableUtils.getString(activity, "Error_No_Network_Support"));
            return;
        }

        tokenHelper = new AccessTokenHelper(activity);
        if (tokenHelper.isAccessTokenValid(shareType)) {
            ShareDialog shareDialog = new ShareDialog(mSocialShare);
            shareDialog.startDialog(activity, content, shareType, listener);
        } else {
            progress = new ProgressDialog(activity);
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress.setMessage("Loading...");
            startAuth(activity, shareType, content, listener);
        }
    }

    /**
     * Dismiss waits for the 300 ms slide-down to end. clearAnimation stops a show animation that
     * may still be running.
     */
    public void finish() {
        animHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        layout.clearAnimation();
        layout.startAnimation(animHide);
    }

    /**
     * Only the cancel button uses this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(button_cancel)) {
            finish();
        }

    }

}
