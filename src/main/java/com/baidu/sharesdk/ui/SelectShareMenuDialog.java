/*
 * Shows a popup with a white RelativeLayout that stacks a title bar, a grid of share targets and a
 * cancel row, linked together by view ids. A grid tap turns the tapped view's tag into a platform
 * type. Baidu-supported types go through startShare, which checks the network and then the stored
 * token, and opens either ShareDialog or AuthDialog; AuthDialog calls startShare again once
 * authorization completes. Other types go straight to sendShareContent, and the popup then
 * dismisses at once. Cancel slides the layout down and dismisses when the animation ends.
 * startShare assigns tokenHelper, and startAuth reads it, so startAuth is only reached through
 * startShare.
 */
package com.baidu.sharesdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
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

public class SelectShareMenuDialog extends PopupWindow implements View.OnClickListener {

    /**
     * These ids anchor the RelativeLayout rules: the text sits RIGHT_OF ID_TITLEIMAGE, the grid
     * BELOW ID_TITLELAYOUT and the cancel row BELOW ID_GRIDVIEW. Each id must be set on its view
     * before layout, and the ids must stay distinct.
     */
    private static final int ID_TITLELAYOUT = 1;
    private static final int ID_TITLEIMAGE = 2;
    private static final int ID_TEXTVIEW = 3;
    private static final int ID_GRIDVIEW = 4;

    /**
     * Sizes in dp, converted to pixels with Utility.dip2px wherever they are used. The title,
     * cancel and icon-margin values are also summed into the grid padding, so changing one changes
     * that sum.
     */
    private static final int CANCEL_BUTTON_DP_HEIGHT = 43;
    private static final int CANCEL_BUTTON_DP_LEFT_MARGIN = 12;
    private static final int CANCEL_BUTTON_DP_TOP_MARGIN = 6;
    private static final int CANCEL_BUTTON_DP_BOTTOM_MARGIN = 13;

    private static final int TITLE_DP_HEIGHT = 46;
    private static final int TITLE_ICON_LEFT_DP_MARGIN = 12;
    private static final int TITLE_ICON_TEXT_DP_MARGIN = 10;

    private static final int ICONS_DP_TOP_MARGIN = 14;
    private static final int ICONS_DP_BOTTOM_MARGIN = 16;

    private Activity mContext;
    private RelativeLayout titleLayout;
    private RelativeLayout cancelLayout;
    private WeiboGridView gridview;
    private ImageView buttonimg;
    private TextView textview;
    private Button button_cancel;
    protected RelativeLayout layout; 
    private Animation animHide;
    private Animation animShow;
    
    /**
     * The app key comes from here for AuthDialog, and the same instance is handed to ShareDialog
     * and sendShareContent.
     */
    private BaiduSocialShare mSocialShare;
    /**
     * Replaced on every startShare call. startAuth reads its API key, so it relies on startShare
     * having run first.
     */
    private AccessTokenHelper tokenHelper;

    public SelectShareMenuDialog(final BaiduSocialShare socialShare, final Activity activity,
            final ShareContent content, final ShareListener listener) {
        super(activity);
        mSocialShare = socialShare;
        mContext = activity;
        
        initAnim();
        layout = new RelativeLayout(activity);
        layout.setBackgroundColor(Color.WHITE);

        titleLayout = new RelativeLayout(activity);
        // style type 0, element 1: title layout
        ShareUIElement elementTitle = ShareUIConfiguration.getInstance()
                .getElementConfigByElementType(0, 1);
        // A missing element and a missing drawable both fall back to the bundled
        // "title_background" drawable. The icon below follows the same rule with "tishi".
        if (elementTitle == null || elementTitle.getBackgroundDrawable() == null) {
            titleLayout.setBackgroundDrawable(
                    DrawableUtils.getDrawable(activity, "title_background"));
        } else {
            titleLayout.setBackgroundDrawable(elementTitle.getBackgroundDrawable());
        }
        titleLayout.setId(ID_TITLELAYOUT);

        RelativeLayout.LayoutParams lp_icon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_icon.addRule(RelativeLayout.ALIGN_LEFT);
        lp_icon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp_icon.leftMargin = Utility.dip2px(activity, TITLE_ICON_LEFT_DP_MARGIN);

        buttonimg = new ImageView(activity);
        // style type 0, element 2: title icon
        ShareUIElement elementIcon = ShareUIConfiguration.getInstance()
                .getElementConfigByElementType(0, 2);
        if (elementIcon == null || elementIcon.getBackgroundDrawable() == null) {
            buttonimg.setImageDrawable(DrawableUtils.getDrawable(activity, "tishi"));
        } else {
            buttonimg.setImageDrawable(elementIcon.getBackgroundDrawable());
        }
        buttonimg.setId(ID_TITLEIMAGE);
        titleLayout.addView(buttonimg, lp_icon);

        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_title.addRule(RelativeLayout.RIGHT_OF, ID_TITLEIMAGE);
        lp_title.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp_title.leftMargin = Utility.dip2px(activity, TITLE_ICON_TEXT_DP_MARGIN);

        textview = new TextView(activity);
        textview.setText(DrawableUtils.getString(activity, "share_to"));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // A configured color of 0 counts as unset, so the TextView keeps its default color.
        if (elementTitle != null && elementTitle.getTextColor() != 0) {
            textview.setTextColor(elementTitle.getTextColor());
        }
        textview.setId(ID_TEXTVIEW);
        titleLayout.addView(textview, lp_title);

        RelativeLayout.LayoutParams lp_titlelayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utility.dip2px(activity, TITLE_DP_HEIGHT));
        lp_titlelayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp_titlelayout.addRule(RelativeLayout.ALIGN_LEFT);
        layout.addView(titleLayout, lp_titlelayout);
        
        // Total height of everything except the icons: 46 + 43 + 14 + 16 + 6 + 13 = 138 dp. Each
        // term is converted separately before being handed to WeiboGridView.
        int gridPadding = Utility.dip2px(mContext, TITLE_DP_HEIGHT)
                + Utility.dip2px(mContext, CANCEL_BUTTON_DP_HEIGHT)
                + Utility.dip2px(mContext, ICONS_DP_TOP_MARGIN)
                + Utility.dip2px(mContext, ICONS_DP_BOTTOM_MARGIN)
                + Utility.dip2px(mContext, CANCEL_BUTTON_DP_TOP_MARGIN);

        gridPadding +=
                Utility.dip2px(mContext, CANCEL_BUTTON_DP_BOTTOM_MARGIN);
        gridview = new WeiboGridView(mContext, gridPadding, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each grid item's tag must be its display-name String, which is mapped back to a
                // platform type; a non-String tag throws ClassCastException here.
                String platform = Utility.getTypeByDisplayName((String) v.getTag());
                // Supported types pass the network and token checks in startShare. Any other type
                // is sent with no network check.
                if (Utility.isBaiduPlatformSupport(platform)) {
                    startShare(activity, content, listener, platform);
                } else {
                    socialShare.sendShareContent(platform, content, listener);
                }
                // Runs right after the share or auth flow has been started on the activity, and
                // skips the hide animation.
                dismiss();
            }
        });

        RelativeLayout.LayoutParams lp_gridview = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_gridview.setMargins(0, 0, 0, 0);
        // Grid under the title and cancel row under the grid, giving one top-to-bottom stack.
        lp_gridview.addRule(RelativeLayout.BELOW, ID_TITLELAYOUT);
        gridview.setLayoutParams(lp_gridview);
        gridview.setId(ID_GRIDVIEW);

        layout.addView(gridview);

        cancelLayout = new RelativeLayout(activity);
        cancelLayout.setBackgroundColor(Color.argb(255, 240, 240, 240));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utility.dip2px(activity, CANCEL_BUTTON_DP_HEIGHT));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = Utility.dip2px(activity, CANCEL_BUTTON_DP_LEFT_MARGIN);
        params.topMargin = Utility.dip2px(activity, CANCEL_BUTTON_DP_TOP_MARGIN);
        params.bottomMargin = Utility.dip2px(activity, CANCEL_BUTTON_DP_BOTTOM_MARGIN);
        button_cancel = new Button(activity);
        button_cancel.setBackgroundDrawable(
                DrawableUtils.getDrawable(activity, "button_cancel"));
        button_cancel.setText(DrawableUtils.getString(activity, "cancel"));
        button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelLayout.addView(button_cancel, params);
        button_cancel.setOnClickListener(this);

        RelativeLayout.LayoutParams lp_linear = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_linear.addRule(RelativeLayout.BELOW, ID_GRIDVIEW);
        layout.addView(cancelLayout, lp_linear);

        // A non-null background lets PopupWindow dismiss on Back or an outside touch. This empty
        // drawable paints nothing, so the layout's white shows through.
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        this.setContentView(layout);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        layout.clearAnimation();
        // initAnim must already have run. The slide-up plays when the layout is first drawn, after
        // the caller shows the popup.
        layout.startAnimation(animShow);

    }
    
    /**
     * Both animations move only on Y, in units of the layout's own height. Show goes from 1 (fully
     * below its place) to 0, and hide from 0 to 1, each over 300 ms.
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
     * On completion, startShare runs again with a new AccessTokenHelper and opens ShareDialog if a
     * valid token now exists. Errors and API responses on this inner listener end here.
     */
    private void startAuth(final Activity context, final String shareType,
            final ShareContent content, final ShareListener listener) {
        AuthDialog authDialog = new AuthDialog(mSocialShare.getApp_key(), listener);
        authDialog.startAuthDialog(context,
                Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), shareType), shareType,
                new ShareListener() {

                    @Override
                    public void onError(BaiduShareException error) {

                    }

                    @Override
                    public void onAuthComplete(Bundle data) {
                        startShare(context, content, listener, shareType);
                    }

                    @Override
                    public void onApiComplete(String response) {

                    }
                });
    }
    
    /**
     * When offline, only an alert is shown. Otherwise a valid stored token for shareType opens
     * ShareDialog, and a missing or invalid one goes through startAuth.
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
            startAuth(activity, shareType, content, listener);
        }
    }

    /**
     * The popup stays visible for the 300 ms slide-down and dismisses only when it ends.
     * clearAnimation first stops a show animation that may still be running.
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
     * Only the cancel button registers this listener; grid taps have their own handler.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(button_cancel)) {
            finish();
        }

    }

}
