/*
 * Builds a scrollable popup with one full-width text button for each platform from
 * Utility.getSupportPlatforms, followed by a cancel button. Each share button passes its type to
 * startShare. After the network check, non-Baidu types go to sendShareContent; Baidu types open
 * ShareDialog when a stored token is valid, or AuthDialog otherwise, which calls startShare again
 * on completion. Share buttons do not dismiss the popup; cancel slides it down and dismisses
 * afterwards. The dp_ fields and tokenHelper are shared state between the constructor,
 * addButtonBytype, startShare and startAuth.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sharesdk.AccessTokenHelper;
import com.baidu.sharesdk.AuthDialog;
import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.Utility;

public class ShareMenuLineDialog extends PopupWindow implements View.OnClickListener {

    protected LinearLayout shareLayout;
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
    
    /**
     * Pixel sizes assigned in the constructor before the platform loop, because addButtonBytype
     * reads them for each button.
     */
    private int dp_21;
    private int dp_4;
    private int dp_46;

    public ShareMenuLineDialog(final BaiduSocialShare socialShare, final Activity activity,
            final ShareContent content, final ShareListener listener) {
        super(activity);
        mSocialShare = socialShare;

        initAnim();
        // The ScrollView becomes the popup content so a long platform list can scroll, while the
        // animation runs on the layout inside it.
        ScrollView scrollView = new ScrollView(activity);
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setBackgroundDrawable(DrawableUtils.getDrawable(activity, "tray_background"));
        
        // Share buttons get 21 dp side margins and 4 dp above each one. The list and the cancel
        // button each end with 8 dp below.
        dp_21 = Utility.dip2px(activity, 21);
        dp_4 = Utility.dip2px(activity, 4);
        dp_46 = Utility.dip2px(activity, 46);

        shareLayout = new LinearLayout(activity);
        shareLayout.setOrientation(LinearLayout.VERTICAL);

        // Buttons appear in the order getSupportPlatforms returns them. An empty list leaves only
        // the cancel button.
        for (String sharePlatform : Utility.getSupportPlatforms()) {
            addButtonBytype(activity, content, listener, sharePlatform);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dp_4 * 2);
        layout.addView(shareLayout, params);

        button_cancel = new Button(activity);
        button_cancel.setTextColor(Color.WHITE);
        button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        button_cancel.setText(DrawableUtils.getString(activity, "cancel"));
        addCancelButtonBackground(activity, button_cancel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp_46);
        lp.setMargins(dp_21, 0, dp_21, dp_4 * 2);
        layout.addView(button_cancel, lp);
        button_cancel.setOnClickListener(this);
        
        // A non-null background lets PopupWindow dismiss on Back or an outside touch; the empty
        // drawable paints nothing.
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        LinearLayout.LayoutParams lp_scroll = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(layout, lp_scroll);
        this.setContentView(scrollView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        layout.clearAnimation();
        // initAnim must already have run. The inner layout is animated, not the ScrollView, and
        // the animation plays on first draw.
        layout.startAnimation(animShow);
    }
    
    private void addButtonBytype(final Activity context, final ShareContent content,
            final ShareListener listener, final String shareType) {
        Button button = new Button(context);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        // A type starting with "weixin_" looks up a longer string key, so "weixin_abc" reads
        // "weixin_abc_fullname". Any other type uses the type itself as the key.
        String text = shareType.startsWith("weixin_")
                ? DrawableUtils.getString(context, shareType + "_fullname")
                : DrawableUtils.getString(context, shareType);
        button.setText(text);

        addShareButtonBackgroud(context, button);
        // The popup stays open during the share flow, because this handler never calls dismiss.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startShare(context, content, listener, shareType);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp_46);
        // Each button has 4 dp above it and none below, so buttons are 4 dp apart.
        lp.setMargins(dp_21, dp_4, dp_21, 0);
        shareLayout.addView(button, lp);
    }
    
    /**
     * The pressed entry comes first because a StateListDrawable takes the first match, and a
     * pressed button also matches state_enabled.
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
     * Same state-list order as the cancel button, with "share_btn" as the normal image and the
     * same pressed image.
     */
    private void addShareButtonBackgroud(Activity activity, Button button) {
        Drawable normalDrawable = DrawableUtils.getDrawable(activity, "share_btn");
        
        Drawable pressedDrawable = DrawableUtils.getDrawable(activity, "share_btn_click");

        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        sd.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        button.setBackgroundDrawable(sd);
    }
    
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
     * Reads tokenHelper as set by startShare. onAuthComplete re-enters startShare, which checks
     * the token again before opening ShareDialog.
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
     * Every type passes the network check, including non-Baidu ones, because routing happens after
     * it.
     */
    private void startShare(final Activity activity, final ShareContent content,
            final ShareListener listener, final String shareType) {
        if (!Utility.isNetworkConnected(activity)) {
            Utility.showAlert(activity, DrawableUtils.getString(activity, "tishi"),
                    DrawableUtils.getString(activity, "Error_No_Network_Support"));
            return;
        }

        // Non-Baidu types return here and never create or use tokenHelper.
        if (!Utility.isBaiduPlatformSupport(shareType)) {
            mSocialShare.sendShareContent(shareType, content, listener);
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
     * Share buttons have their own listeners, so this handles only cancel.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(button_cancel)) {
            finish();
        }

    }

}
