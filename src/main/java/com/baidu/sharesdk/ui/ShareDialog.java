/*
 * Builds and shows a full-window share dialog with a header holding cancel and share buttons, a
 * text box capped at 140 counted characters with a live counter, an optional preview image that
 * can be removed and restored, and a row of platform icons that toggle which sites receive the
 * share. startDialog shows an empty SharingView first and posts initialize 50 ms later; initialize
 * builds the whole view tree, sets it as the dialog content, sizes the window and shows it again.
 * Icon clicks add or remove platform types in chooseShareSite, running AuthDialog first when the
 * stored token is not valid. The share button goes to sendShareContent, which checks the text and
 * the selection, applies isDelPic to the content and hands everything to
 * BaiduSocialShare.shareToCommunities. SharingView.onStop cancels a setup that has not run yet and
 * drops the BaiduSocialShare reference.
 */
package com.baidu.sharesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.sharesdk.AccessTokenHelper;
import com.baidu.sharesdk.AuthDialog;
import com.baidu.sharesdk.BaiduCommonProgressDialog;
import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.R.ImageTool;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ShareDialog是可自定义的分享界面对话框
 */
public class ShareDialog implements OnClickListener {
    /**
     * Created in startDialog and then used by initialize, the cancel button and sendShareContent,
     * so startDialog must run before any of them.
     */
    private BaiduCommonProgressDialog shareDialog = null;/*Sharing progress dialog*/
    private TextView titleView = null;   // title_bar中间文字
    private Button cancelView = null;//cancel button
    private TextView shareView = null;//share button
    private RelativeLayout allLayout = null;
    private EditText contextEditText = null;//输入框

    /**
     * Header row, editor row and icon row; initialize places them in allLayout with BELOW rules
     * that use their numeric ids (1, 8 and 6).
     */
    private RelativeLayout textViewLayout = null;//sharedialog的第一行部分
    private RelativeLayout selectLayout = null;//第三行选择图标的父容器
    private RelativeLayout shareContextLayout = null;//第2行分享内容的布局

    private ImageView picIndicator = null; //分享带图片的按钮
    private ImageView backgroudlineView = null; //背景线

    private TextView countView = null;//微博字数计数
    private TextView urlView = null;//链接文字

    /**
     * Exists only when a preview image was found; SharingImageSwitcher copies its own visibility
     * onto this button.
     */
    private ImageButton delPicButton;
    private ImageView shareImageView;//分享的图
    /**
     * Child 0 is a ProgressBar and child 1 is shareImageView, so the spinner shows until
     * SharingImageView.setImageBitmap calls showNext.
     */
    private ViewSwitcher shareImageViewSwitcher;

    /**
     * The image loaded from a URL is written under this name in the app-private
     * TEMPLE_CACHE_FOLDER directory, so every URL load reuses one path.
     */
    private final static String TEMPLE_SHARING_IMAGE = "remotesharingimage.jpg";
    private final static String TEMPLE_CACHE_FOLDER = "tmp_cache";
    /*设定为是否删除，false标识不删除 ；true标识删除*/
    private boolean isDelPic = false;

    private BaiduSocialShare mSocialShare = null;

    public static final int ID_TEXTVIEWLAYOUT = 1;
    public static final int ID_CANCEL_BUTTON = 2;
    public static final int ID_SEND_BUTTON = 4;

    /**
     * Delay between showing the empty dialog in startDialog and building its contents in
     * initialize.
     */
    private final static int INTERVAL_TO_SETUPUI = 50;// ms

    private final static int BUTTON_DP_WIDTH = 61;
    private final static int BUTTON_DP_HEIGHT = 32;
    private final static int BUTTON_DELETE_SIZE = 20; //dp

    private final static int HEADER_DP_HEIGHT = 43;
    private final static int CONTENT_DP_TOP_MARGIN = 12;
    private final static int BOTTOM_ICON_DP_HEIGHT = 43;

    /**
     * The first platform icon gets this id and each later icon gets the next integer;
     * addCommunityView places icon n RIGHT_OF id n-1, so the ids must stay consecutive.
     */
    private final static int BEGIN_CHOICE_VIEW_ID = 100;

    /**
     * Target size in dp for decoding the preview and for the image view's maximum bounds.
     */
    private final static int SHARING_IMAGE_WIDTH = 75;
    private final static int SHARING_IMAGE_HEIGHT = 95;
    private final static int SHARING_IMAGE_PADDING = 4;

    /**
     * Created in initialize and read by the icon click listeners, which can only fire after
     * initialize has added the icons.
     */
    private AccessTokenHelper tokenHelper = null;

    /**
     * Becomes true once a local file or byte array decodes, or as soon as a URL download starts;
     * the picture indicator restores the image only when this is true.
     */
    private boolean hasImage = false;

    // 已选择的分享平台
    protected ArrayList<String> chooseShareSite = new ArrayList<String>();

    /**
     * The Handler is made in the constructor, so the delayed initialize runs on the looper of the
     * thread that built this object; mSetupListener is kept so onStop can remove it.
     */
    private Handler mHandler = null;
    private Runnable mSetupListener = null;

    /**
     * 创建分享对话框
     *
     * @param socialShare BaiduSocialShare对象
     */
    public ShareDialog(BaiduSocialShare socialShare) {
        this.mSocialShare = socialShare;
        this.mHandler = new Handler();
    }

    /**
     * Setting VISIBLE triggers SharingImageSwitcher.onVisibilityChanged, which restores the
     * preview size and shows the delete button again.
     */
    private void showSharingImage() {
        if (null != this.shareImageViewSwitcher) {
            this.shareImageViewSwitcher.setVisibility(View.VISIBLE);
        }
        this.isDelPic = false;
    }

    /**
     * INVISIBLE makes the switcher collapse to 0x0 and hides the delete button; isDelPic = true
     * tells sendShareContent to strip the image.
     */
    private void hideSharingImage() {
        if (null != this.shareImageViewSwitcher) {
            this.shareImageViewSwitcher.setVisibility(View.INVISIBLE);
        }
        this.isDelPic = true;
    }

    /**
     * 添加某个微博符号到对话框下部的微博集合列表
     */
    private void addCommunityView(final Activity context, final int viewId,
                                  final String type, final ShareListener listener) {


        final ImageView imageView = new ImageView(context);

        // Icon height in pixels; the click listener updates the icon later through
        // updateButtonIcon.
        int imageSize = Utility.dip2px(context, BOTTOM_ICON_DP_HEIGHT);
        updateButtonIcon(imageView, context, type);

        imageView.setId(viewId);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.height = imageSize;
        int imagePadTop = Utility.dip2px(context, 4.0f);
        int paddingLeft = Utility.dip2px(context, 15);

        // The first icon sits at the left edge with 15 dp of left padding, and each later icon is
        // chained to the right of the previous id with 10 dp of padding.
        if (viewId == BEGIN_CHOICE_VIEW_ID) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 8);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, viewId - 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            paddingLeft = Utility.dip2px(context, 10);
        }

        // Width is the icon height plus the left gap, e.g. 43 dp + 10 dp = 53 dp; the padding then
        // adds 4 dp on each side, plus the gap on the left, so the image keeps a 43 dp slot with a
        // gap to its left.
        params.width = imageSize + paddingLeft;
        imageView.setPadding(paddingLeft+imagePadTop, imagePadTop, imagePadTop, imagePadTop);

        selectLayout.addView(imageView, params);
        imageView.setOnClickListener(new OnClickListener() {

            //点击后更新成分享选中或取消状态的icon
            public void onClick(View v) {
                // A selected platform is deselected at once with no token check; selecting one
                // needs a valid token.
                if (chooseShareSite.contains(type)) {//点击后取消选中
                    chooseShareSite.remove(type);
                } else { //点击后选中

                    // With a valid token the type is added at once; without one, an authorization
                    // dialog opens instead and the type is added only from onAuthComplete.
                    if (tokenHelper.isAccessTokenValid(type)) {
                        chooseShareSite.add(type);
                    } else {
                        // The caller's listener goes to AuthDialog, while the inner listener
                        // updates this dialog's selection; onError does nothing, so a failed
                        // authorization leaves the platform unselected.
                        AuthDialog authDialog = new AuthDialog(mSocialShare.getApp_key(), listener);
                        authDialog.startAuthDialog(context,
                                Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), type), type, new ShareListener() {

                                    @Override
                                    public void onError(BaiduShareException e) {

                                    }

                                    @Override
                                    public void onAuthComplete(Bundle values) {
                                        chooseShareSite.add(type);
                                        updateButtonIcon(imageView, context, type);
                                    }

                                    @Override
                                    public void onApiComplete(String response) {

                                    }
                                });
                        // Returns before the icon refresh below, because the selection only
                        // changes after authorization completes, and that callback refreshes the
                        // icon itself.
                        return;
                    }
                }
                //更新icon显示
                updateButtonIcon(imageView, context, type);

            }
        });
    }

    /**
     * 初始化对话框界面
     *
     * @param context  父类活动
     * @param content  分享内容
     * @param type     默认选中的分享平台
     * @param listener 用于回调
     */
    private void initialize(final Activity context, ShareContent content, final String type, final ShareListener listener) {

        // Adds the default platform before any icon is built, so updateButtonIcon draws that
        // platform as selected from the start.
        tokenHelper = new AccessTokenHelper(context);
        chooseShareSite.add(type);
        //最底层布局控件
        this.allLayout = new RelativeLayout(context);
        allLayout.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));

        //标题栏
        //1.分享到平台
        this.textViewLayout = new RelativeLayout(context);
        // A configured background or text colour is used when one is present; otherwise the
        // packaged "title_background" drawable applies.
        ShareUIElement titleBarStruct = ShareUIConfiguration.getInstance().getElementConfigByElementType(0, 1);
        if (titleBarStruct != null && titleBarStruct.getBackgroundDrawable() != null) {
            textViewLayout.setBackgroundDrawable(titleBarStruct.getBackgroundDrawable());
        } else {
            textViewLayout.setBackgroundDrawable(DrawableUtils.getDrawable(context, "title_background"));
        }
        textViewLayout.setGravity(Gravity.CENTER);
        textViewLayout.setId(ID_TEXTVIEWLAYOUT);

        //title左边的取消按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.dip2px(context, BUTTON_DP_WIDTH),
                Utility.dip2px(context, BUTTON_DP_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        // 20 here is raw pixels, while the button size above is converted from dp.
        params.leftMargin = 20;
        this.cancelView = new Button(context);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setId(ID_CANCEL_BUTTON);
        ShareUIElement cancelButtonStruct = ShareUIConfiguration.getInstance().
                getElementConfigByElementId(3, 2, ID_CANCEL_BUTTON);
        if (cancelButtonStruct != null && cancelButtonStruct.getBackgroundDrawable() != null) {
            cancelView.setBackgroundDrawable(cancelButtonStruct.getBackgroundDrawable());
        } else {
            cancelView.setBackgroundDrawable(DrawableUtils.getDrawable(context, "button_background"));
        }
        if (cancelButtonStruct != null && cancelButtonStruct.getTextColor() != 0) {
            cancelView.setTextColor(cancelButtonStruct.getTextColor());
        }
        cancelView.setText(DrawableUtils.getString(context, "cancel"));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        // A non-zero colour from this second config replaces the one set from cancelButtonStruct,
        // and 0 counts as "not configured" in both checks.
        ShareUIElement cancelTitleStruct = ShareUIConfiguration.getInstance().
                getElementConfigByElementType(3, 1);
        if (cancelTitleStruct != null && cancelTitleStruct.getTextColor() != 0) {
            cancelView.setTextColor(cancelTitleStruct.getTextColor());
        }
        textViewLayout.addView(cancelView, params);
        cancelView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Dismissing stops the dialog; SharingView.onStop then removes the pending setup
                // Runnable and clears mSocialShare.
                shareDialog.dismiss();
            }
        });


        //title行的文字内容
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utility.dip2px(context, 3);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        this.titleView = new TextView(context);
        titleView.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
        titleView.setText(DrawableUtils.getString(context, "share_to_plateform"));
        if (titleBarStruct != null && titleBarStruct.getTextColor() != 0) {
            titleView.setTextColor(titleBarStruct.getTextColor());
        }
        textViewLayout.addView(titleView, params);

        //title右边的分享按钮
        params = new RelativeLayout.LayoutParams(Utility.dip2px(context, BUTTON_DP_WIDTH),
                Utility.dip2px(context, BUTTON_DP_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        params.rightMargin = 20;
        shareView = new TextView(context);
        shareView.setGravity(Gravity.CENTER);
        shareView.setBackgroundDrawable(DrawableUtils.getDrawable(context, "button_background"));
        shareView.setText(DrawableUtils.getString(context, "share"));
        shareView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        ShareUIElement shareButtonStruct = ShareUIConfiguration.getInstance().
                getElementConfigByElementId(3, 2, ID_SEND_BUTTON);
        if (shareButtonStruct != null && shareButtonStruct.getBackgroundDrawable() != null) {
            shareView.setBackgroundDrawable(shareButtonStruct.getBackgroundDrawable());
        } else {
            shareView.setBackgroundDrawable(DrawableUtils.getDrawable(context, "button_background"));
        }
        if (shareButtonStruct != null && shareButtonStruct.getTextColor() != 0) {
            shareView.setTextColor(shareButtonStruct.getTextColor());
        }
        shareView.setId(ID_SEND_BUTTON);
        textViewLayout.addView(shareView, params);
        shareView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Passes the same ShareContent object that initialize received; sendShareContent
                // changes its text and may clear its image.
                sendShareContent(context, content, listener);
            }
        });

        //将第一行内容加入父布局
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                Utility.dip2px(context, HEADER_DP_HEIGHT));
        this.allLayout.addView(this.textViewLayout, textViewLayoutParams);

        //第二行分享框布局
        this.shareContextLayout = new RelativeLayout(context);
        shareContextLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        shareContextLayout.setBackgroundDrawable(DrawableUtils.getDrawable(context, "text_bg"));
        // Id 8 is the anchor for the icon row's BELOW rule.
        shareContextLayout.setId(8);
        shareContextLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        contentParams.addRule(RelativeLayout.BELOW, ID_TEXTVIEWLAYOUT);
        contentParams.addRule(RelativeLayout.ALIGN_LEFT, ID_TEXTVIEWLAYOUT);
        // 16 is the id of the image switcher made in createSharingImageView, so the text stops
        // left of the preview when one exists.
        contentParams.addRule(RelativeLayout.LEFT_OF, 16);

        //第2行输入框
        this.contextEditText = new EditText(context);
        contextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        contextEditText.setGravity(Gravity.TOP);
        contextEditText.setLines(5);
        // The text is set before the watcher is attached at the next steps, so starting content
        // longer than 140 is not trimmed until the user edits it.
        contextEditText.setText(content.getContent());
        // Id 5 is the anchor that the URL line and the counter are placed BELOW.
        contextEditText.setId(5);
        contextEditText.setBackgroundDrawable(null);
        contextEditText.addTextChangedListener(mTextWatcher);
        contextEditText.setSelection(contextEditText.length());
        //将输入框添加到第二行布局里
        shareContextLayout.addView(contextEditText, contentParams);

        int width = Utility.dip2px(context, SHARING_IMAGE_WIDTH);
        int height = Utility.dip2px(context, SHARING_IMAGE_HEIGHT);


        // Image sources are tried in order: local file, raw bytes, then a URL; each later source
        // is tried only if no earlier one produced an image.
        String picPath = content.getLocalUri();


        if (picPath != null && picPath.length() > 0) {

            Bitmap bitmap = null;
            try {
                // A decode exception is only printed and leaves bitmap null, so the byte-array and
                // URL sources are still tried.
                bitmap = ImageTool.decodeFromFile(picPath, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                // The switcher is created only once a bitmap exists, so a failed decode adds no
                // empty preview.
                createSharingImageView(context);
                hasImage = true;
                this.shareImageView.setImageBitmap(bitmap);
            }
        }

        /*Decode from resource*/
        if (!hasImage) {
            Bitmap bitmap = null;
            byte[] picData = content.getImageData();
            if (picData != null && picData.length > 0) {
                try {
                    bitmap = ImageTool.decodeFromByteArray(picData, width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    createSharingImageView(context);
                    hasImage = true;
                    this.shareImageView.setImageBitmap(bitmap);
                }
            }
        }

        /*Decode from url*/
        if (!hasImage) {
            String imageUrl = content.getImageUrl();
            if (imageUrl != null && imageUrl.length() > 0) {
                // For a URL the preview is created at once with the spinner visible; LoadImageTask
                // downloads into the cache path and fills shareImageView later.
                createSharingImageView(context);
                File cacheFolder = context.getDir(TEMPLE_CACHE_FOLDER, Context.MODE_PRIVATE);
                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(cacheFolder.getAbsolutePath());
                pathBuilder.append(File.separator);
                pathBuilder.append(TEMPLE_SHARING_IMAGE);
                new LoadImageTask(this.shareImageView, pathBuilder.toString(), width, height).execute(imageUrl);
                // Set before the download finishes, so the delete button appears while the spinner
                // is still showing.
                hasImage = true;
            }
        }


        if (hasImage) {
            delPicButton = new ImageButton(context);
            int deleteW = Utility.dip2px(context, BUTTON_DELETE_SIZE);
            delPicButton.setImageDrawable(DrawableUtils.resizeImage(context, "icon_deletepic", deleteW, deleteW));
            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            picParams.addRule(RelativeLayout.ALIGN_TOP, 0);
            int pad = Utility.dip2px(context, 30);
            // The button is square: the 20 dp icon plus 30 dp of padding on its left and bottom
            // gives a 50 dp touch area whose icon sits in the top-right corner.
            picParams.width = picParams.height = (deleteW) + pad;
            delPicButton.setPadding(pad, 5, 5, pad);
            delPicButton.setBackgroundColor(Color.TRANSPARENT);
            picParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareContextLayout.addView(delPicButton, picParams);
            delPicButton.setOnClickListener(new OnClickListener() {//删除图标按钮的点击事件

                public void onClick(View v) {
                    // Hiding sets isDelPic to true, so the indicator switches to the "icon_image"
                    // bitmap, which the user can tap to restore the picture.
                    hideSharingImage();
                    updatePicIndicator(context, isDelPic);

                }
            });
        } else {
            // Without any image, isDelPic is true, so sendShareContent calls clearImage on the
            // content.
            this.isDelPic = true;
        }

        //链接行的字
        this.urlView = new TextView(context);
        //第二行的网址
        urlView.setText(content.getUrl());
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        urlView.setSingleLine(true);
        urlView.setMaxWidth(Utility.dip2px(context, 220));
        // Long links are cut to one line with a trailing ellipsis within 220 dp.
        urlView.setEllipsize(TextUtils.TruncateAt.END);
        urlView.setTextColor(0xFF888888);
        RelativeLayout.LayoutParams urlViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        urlViewParams.addRule(RelativeLayout.BELOW, 5);
        urlViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        urlViewParams.leftMargin = 8;
        urlViewParams.topMargin = 3;
        shareContextLayout.addView(urlView, urlViewParams);
        this.countView = new TextView(context);
        int contentLength = 0;
        // The first count is the plain String length of the content; after any edit, setLeftCount
        // shows Utility.calculateLength instead.
        if (content.getContent().length() > 0) {
            contentLength = content.getContent().length();
        }
        countView.setText("" + contentLength + "/" + "140");
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        RelativeLayout.LayoutParams countViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        countViewParams.addRule(RelativeLayout.BELOW, 5);
        countViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countViewParams.rightMargin = Utility.dip2px(context, 7);
        shareContextLayout.addView(countView, countViewParams);
        RelativeLayout.LayoutParams shareContextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareContextParams.addRule(RelativeLayout.BELOW, ID_TEXTVIEWLAYOUT);
        shareContextParams.leftMargin = 20;
        shareContextParams.rightMargin = 20;
        // The 20 px side margins are raw pixels; only the top margin is converted from dp.
        shareContextParams.topMargin = Utility.dip2px(context, CONTENT_DP_TOP_MARGIN);
        allLayout.addView(shareContextLayout, shareContextParams);

        //第三行最下面的部分
        selectLayout = new RelativeLayout(context);
        // Id 6 is the anchor that the shadow line below the icon row is placed BELOW.
        selectLayout.setId(6);
        picIndicator = new ImageView(context);
        picIndicator.setId(12);
        //设置功能图
        RelativeLayout.LayoutParams picIndicatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        picIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 6);
        picIndicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);

        int picPadLeft = Utility.dip2px(context, 4.0f);
        picIndicatorParams.rightMargin = picPadLeft;
        int picPadding = Utility.dip2px(context, 4.0f);

        picIndicatorParams.height = Utility.dip2px(context, BOTTOM_ICON_DP_HEIGHT);
        // Like the platform icons, the width is the 43 dp height plus a 4 dp left gap, and padding
        // shrinks the drawn image inside it.
        picIndicatorParams.width = picIndicatorParams.height + picPadLeft;
        picIndicator.setPadding(picPadLeft + picPadding, picPadding, picPadding, picPadding);

        // Starts with the gray bitmap because isDelete is false; it changes to "icon_image" only
        // after the picture is removed.
        updatePicIndicator(context, false);
        picIndicator.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Acts only when there is an image and it has been removed; in every other state a
                // tap does nothing.
                if (hasImage && isDelPic) {
                    showSharingImage();
                    isDelPic = false;
                    updatePicIndicator(context, isDelPic);

                }
            }
        });
        selectLayout.addView(picIndicator, picIndicatorParams);

        // Only types accepted by isBaiduPlatformSupport get an icon, and idForAddBtn grows only
        // for those, so the ids stay consecutive from 100.
        List<String> supportPlates = Utility.getSupportPlatforms();
        int idForAddBtn = BEGIN_CHOICE_VIEW_ID;
        for (String typeForAddBtn : supportPlates) {
            if (Utility.isBaiduPlatformSupport(typeForAddBtn)) {
                addCommunityView(context, idForAddBtn, typeForAddBtn, listener);
                idForAddBtn++;
            }
        }

        RelativeLayout.LayoutParams selectLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The row sits under shareContextLayout (id 8) and is one icon row high.
        selectLayoutParams.addRule(RelativeLayout.BELOW, 8);
        selectLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        selectLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 8);

        selectLayoutParams.height = Utility.dip2px(context, BOTTOM_ICON_DP_HEIGHT);
        allLayout.addView(selectLayout, selectLayoutParams);

        //第三行的背景线
        this.backgroudlineView = new ImageView(context);
        backgroudlineView.setBackgroundDrawable(DrawableUtils.getDrawable(context, "middle_shadow"));
        RelativeLayout.LayoutParams backgroundlineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundlineParams.addRule(RelativeLayout.BELOW, 6);
        allLayout.addView(backgroudlineView, backgroundlineParams);


        //把整个布局加入对话框
        shareDialog.setContentView(allLayout);
        WindowManager.LayoutParams wl = shareDialog.getWindow().getAttributes();
        //重新调整该对话框的宽高
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Height is the screen height minus the top of the activity's visible frame, e.g. 1280 px
        // minus a 50 px status bar gives 1230 px, so the dialog fills the area below the status
        // bar.
        wl.height = (metric.heightPixels - rect.top);
        wl.width = (metric.widthPixels);
        shareDialog.getWindow().setAttributes(wl);
        shareDialog.show();

    }

    /**
     * 设置微博内容的字数，字数的动态更新
     */
    private void setLeftCount() {
        // Called from the text watcher after trimming, so the value shown never counts characters
        // that were just removed.
        long count = getInputCount();
        countView.setText(count + "/" + "140");
    }

    /**
     * 校验输入内容和所选平台后发送分享内容
     */
    public void sendShareContent(Activity context, ShareContent content, ShareListener listener) {
        // Checks run in order: empty text first, then no platform chosen; either one shows an
        // alert and leaves the dialog open with nothing sent.
        String msg = DrawableUtils.getString(context, "tishi");
        String inputString = contextEditText.getText().toString();
        if ("".equals(inputString)) {
            Utility.showAlert(context, msg, DrawableUtils.getString(context, "content_null"));
        } else if (chooseShareSite.size() == 0) {//未选择按钮
            Utility.showAlert(context, msg, DrawableUtils.getString(context, "choose_plateform"));
        } else {
            shareDialog.startShowingProgress();//显示进度条
            // isDelPic is also true when no image was ever found, so clearImage runs in that case
            // too.
            if (isDelPic) {
                content.clearImage();//去除图片
            }
            content.setContent(contextEditText.getText().toString());//输入框
            // The selection list is copied into an array in the order the platforms were chosen,
            // with the default platform first.
            String[] sites = new String[chooseShareSite.size()];
            this.chooseShareSite.toArray(sites);
            // The dialog itself is passed along with the caller's listener, after its progress
            // display has been started above.
            mSocialShare.shareToCommunities(context, sites, content, listener, shareDialog);

        }

    }

    /**
     * 获取微博的内容的总共字数
     */
    private long getInputCount() {
        String input = contextEditText.getText().toString();
        // Uses the same length rule as the trimming loop in mTextWatcher, so the counter and the
        // 140 limit agree.
        return Utility.calculateLength(input);
    }

    /**
     * 根据该平台当前是否被选中更新图标
     *
     * @param context   活动
     * @param shareType 微博符号
     */
    private void updateButtonIcon(ImageView imageView, Activity context,
                                  String shareType) {
        // Selection state comes from membership in chooseShareSite, so callers must change the
        // list before refreshing the icon.
        updateButtonIcon(imageView, context, shareType,
                chooseShareSite.contains(shareType));
    }

    /**
     * Sets the icon of the button.
     *
     * @param currentIsShow 是否被选择的状态
     */
    private void updateButtonIcon(ImageView imageView, Activity context,
                                  String shareType, boolean currentIsShow) {
        // The resource name depends on both the platform type and the selected state; if no bitmap
        // is found, the previous icon stays.
        Bitmap bmp = DrawableUtils.getOriBitmap(context,
                Utility.getShareChoiceIconByType(shareType, currentIsShow));
        if (null != bmp && null != imageView) {
            imageView.setImageBitmap(bmp);
        }
    }

    private void updatePicIndicator(Activity context, boolean isDelete) {
        // "icon_image" is shown when the picture has been removed, to offer restoring it; the gray
        // bitmap is shown otherwise.
        Bitmap bmp = DrawableUtils.getOriBitmap(context,
                isDelete ? "icon_image" : "icon_image_gray");
        if ((null != bmp) && (null != picIndicator)) {
            picIndicator.setImageBitmap(bmp);
        }
    }

    /**
     * Empty; the dialog's views all register their own anonymous listeners instead.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 开始显示dialog，界面在短暂延迟后初始化
     * @param context  父类活动
     * @param content  分享内容
     * @param shareType  默认选中的分享平台
     * @param listener  用于回调
     */
    public void startDialog(final Activity context, final ShareContent content, final String shareType, final ShareListener listener) {
        // A themed progress dialog without a title is shown at once, and the heavier layout work
        // in initialize is deferred by INTERVAL_TO_SETUPUI.
        this.shareDialog = new SharingView(context, android.R.style.Theme_Light_NoTitleBar);
        this.shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.shareDialog.show();
        this.mSetupListener = new Runnable() {

            @Override
            public void run() {
                initialize(context, content, shareType, listener);
            }

        };
        // If the dialog stops before this delay ends, SharingView.onStop removes the Runnable and
        // initialize never runs.
        mHandler.postDelayed(mSetupListener, INTERVAL_TO_SETUPUI);
    }

    /**
     * 监听editText文本变化，并动态显示字数
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        public void afterTextChanged(Editable s) {
            // The cursor or selection range is captured before trimming so characters are removed
            // from just before it.
            editStart = contextEditText.getSelectionStart();
            editEnd = contextEditText.getSelectionEnd();

            // Detached while the text is changed and set back, so those changes do not call
            // afterTextChanged again.
            contextEditText.removeTextChangedListener(mTextWatcher);

            //当字数超过140时，逐个删除光标前的字符
            while (editStart > 0 && Utility.calculateLength(s.toString()) > 140) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            contextEditText.setText(s);
            // Puts the cursor where the deletions stopped; setText alone would not keep that
            // position.
            contextEditText.setSelection(editStart);

            contextEditText.addTextChangedListener(mTextWatcher);

            // Runs after the listener is back on, so the counter reflects the trimmed text.
            setLeftCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    private class SharingView extends BaiduCommonProgressDialog {
        public SharingView(Context context) {
            super(context);
        }

        public SharingView(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Stops a pending initialize from building the layout on a dialog that has already
            // stopped.
            if (null != mSetupListener) {
                mHandler.removeCallbacks(mSetupListener);
            }
            // Drops the share object on stop, so sendShareContent after this point would have no
            // BaiduSocialShare to call.
            mSocialShare = null;
        }
    }

    private void createSharingImageView(Activity activity) {
        // The null check makes repeated calls from the three image sources create the preview only
        // once.
        if (null == this.shareImageViewSwitcher) {
            this.shareImageViewSwitcher = new SharingImageSwitcher(activity);

            // Id 16 is the anchor of the editor's LEFT_OF rule.
            this.shareImageViewSwitcher.setId(16);
            // Half the delete-button size, used as top and right padding so the image leaves room
            // at its corner for the delete button.
            int deleteW = Utility.dip2px(activity, BUTTON_DELETE_SIZE) / 2;
            ProgressBar progressView = new ProgressBar(activity);
            progressView.setPadding(0, deleteW, deleteW, 0);
            int width = Utility.dip2px(activity, SHARING_IMAGE_WIDTH);
            int height = Utility.dip2px(activity, SHARING_IMAGE_HEIGHT);
            this.shareImageView = new SharingImageView(activity);
            shareImageView.setScaleType(ScaleType.FIT_XY);
            shareImageView.setAdjustViewBounds(true);

            // Maximum bounds include that padding, e.g. 75 dp + 10 dp wide and 95 dp + 10 dp high.
            shareImageView.setMaxHeight(height + deleteW);
            shareImageView.setMaxWidth(width + deleteW);
            shareImageView.setPadding(0, deleteW, deleteW, 0);

            // Order matters: the spinner, as child 0, is displayed first, and showNext moves to
            // the image at child 1.
            this.shareImageViewSwitcher.addView(progressView);
            this.shareImageViewSwitcher.addView(shareImageView);

            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            picParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            picParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.shareContextLayout.addView(this.shareImageViewSwitcher, picParams);
            this.shareImageViewSwitcher.setPadding(0, 0, 0, 0);
        }
    }

    private class SharingImageView extends ImageView {

        public SharingImageView(Context context) {
            super(context);

        }


        public SharingImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SharingImageView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }


        @Override
        public void setImageBitmap(Bitmap bm) {
            // Ignoring null keeps the spinner on screen when a decode or download produces no
            // bitmap.
            if (null != bm) {
                super.setImageBitmap(bm);
                shareImageViewSwitcher.showNext();
            }
        }
    }


    private class SharingImageSwitcher extends ViewSwitcher {


        public SharingImageSwitcher(Context context) {
            super(context);
        }


        public SharingImageSwitcher(Context context, AttributeSet attrs) {
            super(context, attrs);

        }


        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            // Android also calls this when an ancestor changes visibility, and changedView is not
            // checked, so that case resizes the preview too.
            super.onVisibilityChanged(changedView, visibility);

            RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            picParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            picParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Collapsing to 0x0 lets the editor, which is LEFT_OF this view, take back the full
            // width; any other visibility restores WRAP_CONTENT.
            if (INVISIBLE == visibility) {
                picParams.width = 0;
                picParams.height = 0;
            }
            shareContextLayout.updateViewLayout(shareImageViewSwitcher, picParams);

            if (null != delPicButton) {
                // The delete button takes the same visibility, so it disappears with the picture
                // and returns when the picture is restored.
                delPicButton.setVisibility(visibility);
            }
        }

    }


}
