/*
 * Builds WX share requests for text, images, or web pages with an optional thumbnail, and sends
 * them through IWXAPI. Public send methods first pass checkSupport, then turn a URI, byte array or
 * downloaded image into a small Bitmap. They end in sendImageMessage(Bitmap) or
 * sendWebPageMessage(Bitmap, ...). Web page sends run on a new thread that rewrites the link
 * through getBackUrl and sends via the WXAPIWrapper singleton, so WXAPIWrapper.getInstance must
 * have been called first. isTimeline and url are static and therefore shared by all instances.
 */
package com.baidu.sharesdk.weixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.baidu.sharesdk.R.ImageTool;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class WXSendReq {
    private static final String SDCARD_ROOT = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    /**
     * Thumbnail edge in pixels, used as the decode target and as the side of the scaled image
     * thumbnail.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * Last web URL passed to sendWebPageMessage, exposed through getUrl. It is static, so the
     * latest send from any instance wins.
     */
    private static String url;
    /**
     * Static, so the most recent three-argument constructor decides the scene for requests built
     * by every instance. The two-argument constructor leaves it unchanged.
     */
    private static boolean isTimeline = false;

    private Context context = null;
    private IWXAPI api = null;
    private boolean isSupport = true;
    private boolean isInstalled = true;

    private ProgressDialog mProgressDialog = null;

    public WXSendReq(IWXAPI apiEntry, Context contextEntry) {
        if (apiEntry == null || contextEntry == null) {
            throw new IllegalArgumentException(
                    "the argument IWXAPI/Context can not be null!");
        }
        api = apiEntry;
        context = contextEntry;

        // Without the timeline check, being supported means only that the app is installed.
        isInstalled = isSupport = this.api.isWXAppInstalled();

    }

    public WXSendReq(IWXAPI aApi, Context aContext, boolean isTimelineShare) {
        this(aApi, aContext);
        isTimeline = isTimelineShare;
        if (isTimeline) {
            // Timeline sharing also requires the installed app to report API support; otherwise
            // checkSupport refuses the send.
            isInstalled = isSupport = this.api.isWXAppInstalled();
            isSupport = isInstalled && api.isWXAppSupportAPI();
        }
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value has no effect. With isRecycle the
     * source bitmap is freed, and callers must not use it afterwards.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean isRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (isRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }
        return result;
    }

    private Bitmap buildBitmapFromPicUri(String picUri) {
        boolean isSdcard = false;
        boolean isHttpUri = false;
        Bitmap result = null;

        isSdcard = picUri.startsWith(SDCARD_ROOT);
        isHttpUri = picUri.startsWith("http://");

        if (isHttpUri && !Utility.isNetworkConnected(context)) {
            return result;
        }

        // Any decode exception yields null, which the send methods handle as having no image.
        try {
            if (isSdcard) {
                result = ImageTool.decodeFromFile(picUri, THUMB_SIZE,
                        THUMB_SIZE);
            } else {
                result = ImageTool.decodeRemoteImage(context, picUri,
                        THUMB_SIZE, THUMB_SIZE);
            }
        } catch (Exception e) {
            Log.e("WX_SHARE", "get bitmap failed from uri " + picUri
                    + e.getMessage());
            return result;
        }
        return result;
    }

    /**
     * Returns false with a long toast when the app is missing. When the app is installed but
     * unsupported, it returns false and shows a toast only for timeline sends.
     */
    private boolean checkSupport() {
        if (!isInstalled) {
            Toast.makeText(context, "该手机还没有安装微信，请您进行确认", Toast.LENGTH_LONG)
                    .show();
            return isInstalled;
        }
        if (!isSupport) {
            if (isTimeline) {
                Toast.makeText(context, "微信版本过低，无法分享到朋友圈，请您进行确认",
                        Toast.LENGTH_LONG).show();
            }
            return isSupport;
        }
        return true;
    }

    /**
     * Asks the share service for a replacement link and returns the url field of its JSON reply.
     * No network, an empty app key, or any failure in the request or parsing falls back to
     * baseUrl. It does network I/O, so it is called from the worker thread in sendWebPageMessage.
     */
    private String getBackUrl(String baseUrl) {
        if (!Utility.isNetworkConnected(context)) {
            return baseUrl;
        }
        String appKey = WXAPIWrapper.getAppKey();
        if (appKey == null || appKey.length() == 0) {
            return baseUrl;
        }
        String url = "";
        Bundle params = new Bundle();
        params.putString("client_id", appKey);
        params.putString("client_type", "android");
        params.putString("media_type", "weixin");
        params.putString("url", baseUrl);
        try {
            url = Utility
                    .openUrl(
                            "https://openapi.baidu.com/social/api/2.0/share/back/url",
                            "GET", params);
            JSONObject object = new JSONObject(url);
            url = object.getString("url");
            return url;
        } catch (Exception e) {
            Log.e("WX_SHARE", e.getMessage());
            return baseUrl;
        }
    }

    /**
     * The scene is set only for timeline shares; otherwise the Req keeps its default scene. The
     * current time in milliseconds serves as the transaction id.
     */
    private static Req getRequest() {
        Req req = new SendMessageToWX.Req();
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        req.transaction = String.valueOf(System.currentTimeMillis());
        return req;
    }

    static String getUrl() {
        return url;
    }

    /**
     * Samples the image down so that both sides fit within width. The first pass reads only the
     * bounds, then a shift count grows until both dimensions fit. Example: an 800x600 image with
     * width 100 needs three steps, since 800>>3=100 and 600>>3=75, so inSampleSize becomes 2^3=8.
     */
    private Bitmap revitionImageSize(byte[] data, int width) throws IOException {

        InputStream temp = new ByteArrayInputStream(data);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 源图的宽度
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(temp, null, option);
        temp.close();

        int widthBit = 0;
        int heightBit = 0;

        // Both counters always move together, so the larger side alone decides the power of two.
        while (true) {
            if (option.outWidth >> widthBit <= width
                    && option.outHeight >> heightBit <= width) {
                break;
            } else {
                widthBit++;
                heightBit++;
            }
        }

        // The bounds pass consumed the first stream, so the real decode needs a fresh stream over
        // the same bytes.
        temp = new ByteArrayInputStream(data);
        option.inSampleSize = (int) Math.pow(2.0d, widthBit);
        option.inJustDecodeBounds = false;
        Bitmap img = BitmapFactory.decodeStream(temp, null, option);
        temp.close();

        return img;
    }

    public boolean IsSupport() {
        return isSupport;
    }

    /**
     * The full image is attached as the message object, and a square THUMB_SIZE copy as the
     * thumbnail. The source is recycled after scaling. If the PNG thumbnail exceeds 32KB, nothing
     * is sent at all.
     */
    public void sendImageMessage(Bitmap img) {
        if (!checkSupport()) {
            return;
        }
        if (img == null) {
            return;
        }
        WXMediaMessage wxMsg = new WXMediaMessage();
        WXImageObject imgObj = new WXImageObject(img);// 设置图片
        wxMsg.mediaObject = imgObj;

        // 缩略图
        Bitmap scaledImg = Bitmap.createScaledBitmap(img, THUMB_SIZE,
                THUMB_SIZE, true);
        img.recycle();
        wxMsg.thumbData = bmpToByteArray(scaledImg, true);
        if (wxMsg.thumbData.length > 32 * 1024) {
            Log.e("WX_SHARE", "thumbData is too large! weixin limit 32KB!");
            return;
        }

        Req req = getRequest();
        req.message = wxMsg;
        api.sendReq(req);
    }

    /**
     * Resolves the URI to a Bitmap and delegates. A null result from decoding stops at the
     * null-image check there.
     */
    public void sendImageMessage(String picUri) {
        if (!checkSupport()) {
            return;
        }
        if (picUri == null || picUri.length() == 0) {
            return;
        }
        Bitmap bitmap = buildBitmapFromPicUri(picUri);
        sendImageMessage(bitmap);
    }

    /**
     * Picks one image source in priority order: online image URL, then local path, then raw bytes.
     * If none is present, it sends a web page with no thumbnail.
     */
    public void sendShareContent(ShareContent content) {
        if (content == null) {
            return;
        }

        String title = content.getTitle();
        String text = content.getContent();
        String url = content.getUrl();
        String imageUrl = content.getImageUrl();
        String imagePath = content.getLocalUri();
        byte[] imageData = content.getImageData();

        if (!TextUtils.isEmpty(imageUrl)) {
            sendWebPageWithOnlineImage(imageUrl, title, text, url);
        } else if (!TextUtils.isEmpty(imagePath)) {
            sendWebPageMessage(imagePath, title, text, url);
        } else if (imageData != null && imageData.length > 0) {
            sendWebPageMessage(imageData, title, text, url);
        } else {
            // 空图片
            sendWebPageMessage((Bitmap) null, title, text, url);
        }
    }

    /**
     * The text is placed both in the text object and in the message description.
     */
    public void sendTextMessage(String text) {
        if (!checkSupport()) {
            return;
        }
        if (text == null || text.length() == 0) {
            Log.e("BaiduShareSDK",
                    "send weixin test message failed for text is empty");
            return;
        }

        WXTextObject textObj = new WXTextObject(text);
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = text;

        Req req = getRequest();
        req.message = msg;
        api.sendReq(req);
    }

    public void sendWebPageMessage(final Bitmap img, final String title,
            final String text, final String webUrl) {
        if (!checkSupport()) {
            return;
        }
        if (title == null || webUrl == null || text == null) {
            return;
        }

        // Stored before the thread starts, so getUrl reflects this share at once.
        url = webUrl;
        // A worker thread is needed because getBackUrl may make a blocking network request.
        Thread thd = new Thread(new Runnable() {
            // This uses the WXAPIWrapper singleton, not the api passed to the constructor, and it
            // is null if getInstance never ran.
            IWXAPI api = WXAPIWrapper.getIWXAPI();

            @Override
            public void run() {

                // 将链接替换
                String
                baseUrl = getBackUrl(webUrl);
                if (baseUrl == null) {
                    return;
                }
                WXWebpageObject webPage = new WXWebpageObject(baseUrl);
                WXMediaMessage msg = new WXMediaMessage(webPage);
                // The bitmap is used at its given size. If its PNG bytes exceed 32KB, only the
                // thumbnail is dropped and the page is still sent.
                if (img != null) {
                    msg.thumbData = bmpToByteArray(img, true);
                    img.recycle();
                    int wxImageSize = 32 * 1024;
                    if (msg.thumbData.length > wxImageSize) {
                        Log.e("WX_SHARE",
                                "thumbData is too large! weixin limit 32KB!");
                        msg.thumbData = null;
                    }
                }
                // An empty title or text leaves that message field unset rather than set to an
                // empty string.
                if (title.length() != 0) {
                    msg.title = title;
                }
                if (text.length() != 0) {
                    msg.description = text;
                }

                Req req = getRequest();
                req.message = msg;
                api.sendReq(req);
            }
        });
        thd.start();
    }

    /**
     * A null or empty picUri, or a failed decode, leads to a web page send without a thumbnail.
     */
    public void sendWebPageMessage(String picUri, String title, String text,
            String webUrl) {

        Bitmap img = null;
        if (picUri != null && picUri.length() != 0) {
            img = buildBitmapFromPicUri(picUri);
        } else {
            img = null;
        }

        sendWebPageMessage(img, title, text, webUrl);
    }

    /**
     * revitionImageSize samples the bytes to fit THUMB_SIZE. Only an IOException is caught here,
     * and it results in a send without a thumbnail.
     */
    public void sendWebPageMessage(byte[] imageData, String title, String text,
            String webUrl) {
        Bitmap img = null;
        try {
            img = revitionImageSize(imageData, THUMB_SIZE);
        } catch (IOException e) {
            Log.e("WX_SHARE", "get image falild from byte array!");
            img = null;
        }
        sendWebPageMessage(img, title, text, webUrl);
    }

    /**
     * 分享在线图片
     * 
     * @param toUrl
     * @param title
     * @param text
     */
    public void sendWebPageWithOnlineImage(String imageUrl, final String title,
            final String text, final String toUrl) {
        if (imageUrl == null || imageUrl.length() <= 0) {
            return;
        }

        // The dialog is created once and reused until a download ends.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage("Loading...");
        }
        mProgressDialog.show();

        new AsyncTask<String, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... urls) {
                if (urls == null || urls.length <= 0) {
                    return null;
                }

                String imageUrl = urls[0];
                if (imageUrl == null || imageUrl.length() <= 0) {
                    return null;
                }

                // Runs on the AsyncTask background thread. A null decode result is passed on to
                // onPostExecute.
                return ImageTool.decodeRemoteImage(context, imageUrl,
                        THUMB_SIZE, THUMB_SIZE);
            }

            @Override
            protected void onPostExecute(Bitmap result) {

                // Without a picture the page is still sent, without a thumbnail.
                sendWebPageMessage(result, title, text, toUrl);

                // onPostExecute runs on the main thread, so the dialog can be dismissed here.
                // Clearing the field makes the next call create a new dialog.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }

        }.execute(imageUrl);
    }

    /**
     * Downloads and decodes one image to the size given at construction. The URL comes from the
     * first execute argument, not from the constructor.
     */
    public class LoadThumbnailTask extends AsyncTask<String, Integer, Bitmap> {
        private int mRequiredWidth = 0;
        private int mRequiredHeight = 0;

        public LoadThumbnailTask(String imageUrl, int requiredWidth,
                int requiredHeight) {
            super();

            mRequiredWidth = requiredWidth;
            mRequiredHeight = requiredHeight;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // No argument, a null URL or an empty URL yields null without any network access.
            if (urls == null || urls.length <= 0) {
                return null;
            }

            String imageUrl = urls[0];
            if (imageUrl == null || imageUrl.length() <= 0) {
                return null;
            }

            return ImageTool.decodeRemoteImage(context, imageUrl,
                    mRequiredWidth, mRequiredHeight);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }
}
