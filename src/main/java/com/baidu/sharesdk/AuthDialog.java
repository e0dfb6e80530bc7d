/*
 * Runs the OAuth authorization flow for a share platform. startAuthDialog either hands off to
 * PlatformSsoCallBackActivity when the media type has native SSO support, or shows a full-screen
 * dialog with a spinner and, 100 ms later, builds its content in setupAuthDialog: a title bar with
 * a back button above a WebView that loads the authorization URL. The WebView client checks each
 * page start: an error redirect becomes a BaiduShareException for the listener, and a success
 * redirect carrying an access token is saved through AccessTokenHelper and passed to
 * onAuthComplete, both closing the dialog. The dialog, handler and pending setup task are shared
 * fields, so setupAuthDialog relies on startAuthDialog having created authDialog first.
 */
package com.baidu.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ui.ShareUIConfiguration;
import com.baidu.sharesdk.ui.ShareUIElement;

/**百度分享授权对话框
 *处理新浪微博，腾讯QQ平台无客户端时的授权
 *
 */
public class AuthDialog implements OnClickListener {

    private static final int BACKBUTTON_PADDING = 12;

    private static final int CANCEL_BUTTON_DP_WIDTH = 19;

    private static final int CANCEL_BUTTON_DP_HEIGHT = 17;

    private static final int TITLEBAR_HEIGHT = 47;

    /**
     * Delay in milliseconds between showing the empty dialog with its spinner and building its
     * content.
     */
    private static final int INTERVAL_TO_SETUPUI = 100;
    /**
     * Ids of the title bar and back image; the title bar id is set before it is added to the outer
     * layout.
     */
    private static final int ID_TITLELAYOUT = 1;
    private static final int ID_CANCELIMAGE = 2;

    protected LinearLayout layout;

    protected ImageView cancelimg;

    private ScrollView scrView;

    protected TextView textview;

    protected RelativeLayout titleLayout;

    protected WebView mWebView;

    protected LinearLayout webLayout;

    private Animation animShow;

    private String mAppKey;

    protected ShareListener mListener;

    protected AccessTokenHelper tokenHelper = null;

    /**
     * Created in startAuthDialog and null until then; setupAuthDialog, onClick and the WebView
     * callbacks all use it.
     */
    protected BaiduCommonProgressDialog authDialog;

    private Handler mHandler = null;

    /**
     * Kept so that OAuthDialog.onStop can remove the delayed setup task if the dialog closes
     * before it runs.
     */
    private Runnable mSetupListener = null;

    /**
     * When this dialog stops, it halts any page load and removes a setup task still waiting in the
     * queue, so that task does not build content for a dialog that has already closed.
     */
    private class OAuthDialog extends BaiduCommonProgressDialog {

        public OAuthDialog(Context context) {
            super(context);
        }

        public OAuthDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onStop() {
            if (mWebView != null) {
                mWebView.stopLoading();
            }
            if (mSetupListener != null) {
                mHandler.removeCallbacks(mSetupListener);
            }
            super.onStop();
        }

    }

    public AuthDialog(String apikey, ShareListener l) {
        mAppKey = apikey;
        mListener = l;
        // A no-argument Handler binds to the current thread's looper, so this object must be built
        // on a thread with a looper, and the delayed setup later runs on that thread.
        mHandler = new Handler();

    }

    /**清除所有的cookies
     */
    private void cleanCookies(Activity context) {
        // CookieSyncManager must exist before its getInstance call, hence createInstance first;
        // only session cookies are removed, persistent ones stay.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**初始化Animation
     *
     */
    private void initAnim() {
        // Slides the content up from one full height of its own below its place to its final
        // position, over 300 ms.
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animShow.setDuration(300);
    }

    /**返回错误码代表的异常
     */
    public BaiduShareException getErrorException(Activity context, int errorCode) {
        String errorMsg = "";
        // Each known code maps to a localized string looked up by resource name; any other code
        // keeps an empty message but still yields an exception carrying that code.
        switch (errorCode) {
            case 100:
                errorMsg = DrawableUtils.getString(context, "Error_Miss_Parameter");
                break;
            case 111:
                errorMsg = DrawableUtils.getString(context, "Error_Session_Experid");
                break;
            case 3:
                errorMsg = DrawableUtils.getString(context, "Error_More_Frequent_Invoke_API");
                break;
            case 2:
                errorMsg = DrawableUtils.getString(context, "Error_Service_Not_Available");
                break;
            case 4:
                errorMsg = DrawableUtils.getString(context, "Error_Thirdparty_Platform_Error");
                break;
            case 112:
                errorMsg = DrawableUtils.getString(context, "Error_No_Active_Platform");
                break;

            default:
                break;
        }
        return new BaiduShareException(errorCode, errorMsg);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelimg)) {
            // Dismissing also runs OAuthDialog.onStop, which stops the page load and cancels a
            // pending setup.
            authDialog.dismiss();
        }
    }

    /**显示标题栏等相关view
     */
    public void setupAuthDialog(final Activity context, String url, final String mediaType,
            final ShareListener l) {
        // Session cookies are cleared before the page loads, so the login page starts without an
        // earlier session.
        cleanCookies(context);
        tokenHelper = new AccessTokenHelper(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrView = new ScrollView(context);
        titleLayout = new RelativeLayout(context);
        titleLayout.setBackgroundDrawable(DrawableUtils.getDrawable(context, "title_background"));
        titleLayout.setId(ID_TITLELAYOUT);
        RelativeLayout.LayoutParams titleLayout_params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayout_params.addRule(RelativeLayout.ALIGN_LEFT);
        titleLayout_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int horizontalpadding = Utility.dip2px(context, 20.0f);
        // The back-button cell is 47 dp tall and 47 + 20 = 67 dp wide, each converted to pixels.
        int verticalpadding = titleLayout_params.height =
                Utility.dip2px(context, TITLEBAR_HEIGHT);
        titleLayout_params.width = titleLayout_params.height + horizontalpadding;
        cancelimg = new ImageView(context);
        cancelimg.setId(ID_CANCELIMAGE);
        // 如果设置了自定义的界面元素，则优先使用，否则使用默认设置
        ShareUIElement e =
                ShareUIConfiguration.getInstance().getElementConfigByElementType(4, 2);
        if (e != null && e.getBackgroundDrawable() != null) {
            cancelimg.setImageDrawable(e.getBackgroundDrawable());
        } else {
            int cancelWidth = Utility.dip2px(context, CANCEL_BUTTON_DP_WIDTH);
            int cancelHeight = Utility.dip2px(context, CANCEL_BUTTON_DP_HEIGHT);
            cancelimg.setImageDrawable(DrawableUtils.resizeImage(context, "returnbutton",
                    cancelWidth, cancelHeight));
        }
        int backButtonPadding = Utility.dip2px(context, BACKBUTTON_PADDING);
        // The left padding becomes 20 + 12 = 32 dp, while the top, right and bottom get 12 dp,
        // which moves the icon in from the left edge of its cell.
        horizontalpadding += backButtonPadding;
        verticalpadding = backButtonPadding;
        int bottompadding = backButtonPadding;
        int rightpadding = backButtonPadding;
        cancelimg.setPadding(horizontalpadding, verticalpadding, rightpadding, bottompadding);
        titleLayout.addView(cancelimg, titleLayout_params);
        cancelimg.setOnClickListener(this);

        RelativeLayout.LayoutParams textview_params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textview_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textview_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textview = new TextView(context);
        textview.setText(DrawableUtils.getString(context, "auth_account"));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Element (4, 1) may override the title text color and the title bar background; a color
        // of 0 is taken to mean no override.
        e = ShareUIConfiguration.getInstance().getElementConfigByElementType(4, 1);
        if (e != null && e.getTextColor() != 0) {
            textview.setTextColor(e.getTextColor());
        }
        if (e != null && e.getBackgroundDrawable() != null) {
            titleLayout.setBackgroundDrawable(e.getBackgroundDrawable());
        }
        titleLayout.addView(textview, textview_params);
        LinearLayout.LayoutParams title_layout_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utility.dip2px(context, TITLEBAR_HEIGHT));
        titleLayout.setLayoutParams(title_layout_params);

        mWebView = new WebView(context);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that onPageStarted shows for each ordinary page.
                authDialog.stopShowingProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect to the platform's OAuth error page is reported with its parsed
                // error_code, then the dialog closes and loading stops; returning early keeps the
                // spinner from being shown.
                if (url.startsWith("http://openapi.baidu.com/social/oauth/2.0/error")) {
                    Bundle b = Utility.parseUrl(url);
                    l.onError(getErrorException(context, Integer.valueOf(b.getString("error_code"))));
                    authDialog.dismiss();
                    view.stopLoading();
                    return;
                }

                // A success redirect must contain both markers; its parsed parameters go to
                // saveToken, which reads access_token, expires_in and media_type, before the
                // listener receives the same bundle.
                if (url.indexOf("login_success") >= 0 && url.indexOf("access_token=") >= 0) {
                    Bundle b = Utility.parseUrl(url);
                    tokenHelper.saveToken(b);
                    l.onAuthComplete(b);
                    authDialog.dismiss();
                    view.stopLoading();
                    return;
                }
                super.onPageStarted(view, url, favicon);
                authDialog.startShowingProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses any page whose certificate check fails, so such a page is not
                // loaded.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        mWebView.loadUrl(url);
        mWebView.requestFocus();
        LinearLayout.LayoutParams webView_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webView_params.gravity = Gravity.CENTER_HORIZONTAL;
        mWebView.setLayoutParams(webView_params);

        webLayout = new LinearLayout(context);
        webLayout.setOrientation(LinearLayout.VERTICAL);
        webLayout.addView(mWebView);
        scrView.addView(webLayout);

        layout.addView(titleLayout);
        layout.addView(scrView);

        initAnim();

        // The content goes into the dialog that startAuthDialog already showed, then slides in
        // with the animation.
        authDialog.setContentView(layout);
        layout.clearAnimation();
        layout.startAnimation(animShow);
        authDialog.show();
    }

    /**根据平台属性显示授权
     */
    public void startAuthDialog(final Activity context, final String url, final String mediaType,
            final ShareListener l) {
        Intent intent = null;
        Bundle b = null;
        // With native SSO available, authorization moves to PlatformSsoCallBackActivity, which
        // gets the listener through a static field and the platform and client id as extras; no
        // dialog is created on this path.
        if (mediaType.equalsIgnoreCase("sinaweibo")
                && Utility.checkSinaSSOSupport(context)) {
            PlatformSsoCallBackActivity.authLisenter = l;
            intent = new Intent(context, PlatformSsoCallBackActivity.class);
            b = new Bundle();
            b.putString("platform", mediaType);
            b.putString("client_id", mAppKey);
            intent.putExtras(b);
            context.startActivity(intent);
            return;
        }
        if (mediaType.equalsIgnoreCase("qqdenglu")
                && Utility.checkTencentSSOSupport(context)) {
            PlatformSsoCallBackActivity.authLisenter = l;
            intent = new Intent(context, PlatformSsoCallBackActivity.class);
            b = new Bundle();
            b.putString("platform", mediaType);
            b.putString("client_id", mAppKey);
            intent.putExtras(b);
            context.startActivity(intent);
            return;
        }

        // Fallback for any other media type, or when SSO is unavailable: the dialog and its
        // spinner appear at once, and the WebView content is built only after the short delay.
        authDialog = new OAuthDialog(context, android.R.style.Theme_Light_NoTitleBar);
        authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        authDialog.show();
        authDialog.startShowingProgress();
        mSetupListener = new Runnable() {
            @Override
            public void run() {
                setupAuthDialog(context, url, mediaType, l);
            }
        };
        mHandler.postDelayed(mSetupListener, INTERVAL_TO_SETUPUI);
    }

}
