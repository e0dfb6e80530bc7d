/*
 * Exposes the share SDK as a process-wide singleton. getInstance builds it once with an API key
 * and loads platform config. share() then checks the arguments, the INTERNET permission,
 * connectivity and the media type, opens an OAuth dialog when no valid token is stored, and hands
 * off to sendShareContent. sendShareContent sends the weixin types to a WXSendReq, sms and email
 * to system intents, and all other types to the remote share endpoint on a thread pool. Tokens
 * live in the shared AccessTokenHelper, and supportWeixin must be called before sharing to a
 * weixin type.
 */
package com.baidu.sharesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.R.ImageTool;
import com.baidu.sharesdk.ui.BaiduSocialShareUserInterface;
import com.baidu.sharesdk.weixin.WXAPIWrapper;
import com.baidu.sharesdk.weixin.WXSendReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享SDK的对外接口类
 * 
 */
public class BaiduSocialShare {
	/**
	 * Stores and checks per-platform access tokens; the constructor gives it the API key before
	 * any token lookup happens.
	 */
	private AccessTokenHelper tokenHelper = null;
	/**
	 * Set only by supportWeixin; sendShareContent throws if it is still empty when a weixin type
	 * is requested.
	 */
	private String wxAppId = null;	
	private static BaiduSocialShare mShareInstance;
	/**
	 * Context from the first getInstance call; later calls with another context do not replace it.
	 * It is used for intents, files and error strings.
	 */
	private Context contextHolder = null;
	private String app_key;
	/**
	 * Runs network requests off the caller's thread, with one worker per available processor, so
	 * listener callbacks from these requests arrive on worker threads.
	 */
	private Executor pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	/**
	 * 4 * 1024 * 1024 = 4194304 bytes, checked against both a local image file and in-memory image
	 * bytes.
	 */
	private static final long MAXMIUM_UPLOAD_FILE_SIZE = 4 * 1024 * 1024;
	/**
	 * Static list of attachment names written by addImageDate; clearTempAttachFile deletes only
	 * files whose names are in it.
	 */
	private static ArrayList<String> temFileName = new ArrayList<String>();
	
	public static final long SESSION_KEEP_TIME = 604800;  //保持一个星期一分享sdk的session
	
	/**
	 * Private so that instances come only from getInstance; the key is registered with the token
	 * helper before anything reads tokens.
	 */
	private BaiduSocialShare(Context context, String mApp_key){
		contextHolder = context;
		this.app_key = mApp_key;
		
		tokenHelper = new AccessTokenHelper(contextHolder);
		tokenHelper.putApi_Key(app_key);
		
	}
	
	/**
	 * 返回取得唯一实例对象的引用
	 */
	public static synchronized BaiduSocialShare getInstance(Context context, String apiKey) {
		// Checked on every call, even when an instance already exists; apart from this check, the
		// key passed on later calls is ignored.
		if(TextUtils.isEmpty(apiKey)){
			throw new IllegalArgumentException("appKey parameter can not be empty!");
		}
		
		// Platform config is loaded once, right after the first construction; synchronized stops
		// two threads from both building the instance.
		if(mShareInstance == null) {
			mShareInstance = new BaiduSocialShare(context, apiKey);
			//初始化分享SDK本身的配置参数数据
			Utility.initPlatformsConfig(context);
		} 
		
		return mShareInstance;
	}

	/**
	 * 允许分享微信客户端,传递微信应用的appid应用标识
	 * @param appid :为从微信开放平台申请来的应用标识
	 */
	public void supportWeixin(String appid){
		// An empty id fails at once; the id is only used later, when a weixin share is sent.
		if(TextUtils.isEmpty(appid)){
			throw new IllegalArgumentException("");
		}
		
		this.wxAppId = appid;
	}
	
	/**
	 * 允许分享QQ客户端,传递qq登录应用的appid应用标识
	 * @param qqappkey:为从腾讯开放平台申请的应用标识
	 */
	public void supportQQSso(String qqappkey){
		// Turns on QQ single sign-on and stores the key in a static OssUtility field, so the
		// setting is global rather than per instance.
		if(TextUtils.isEmpty(qqappkey)){
			throw new IllegalArgumentException("");
		}
		Utility.setQQSsoEnable(true);
		OssUtility.setQQSsoAppKey(qqappkey);
	}
	
	/**
	 * 允许分享微博客户端微博登录，传递weibo登录应用的appid应用标识
	 * @param weiboappkey:为从微博开放平台申请的应用标识
	 */
	public void supportWeiBoSso(String weiboappkey){
		// Same as supportQQSso but for the Weibo sign-on flag and key.
		if(TextUtils.isEmpty(weiboappkey)){
			throw new IllegalArgumentException("");
		}
		
		Utility.setWeiboSsoEnable(true);
		OssUtility.setWeiboSsoAppKey(weiboappkey);
	}
	
	/**
	 * 只使用百度 API，百度oss旧版接口使用，内部方法
	 * @param mediaType 支持的分享平台类型
	 */
	public void authorize(Activity activity, String mediaType, ShareListener listener){
		//先执行网络状况检测
		if (!checkNetworkSetting(activity, listener)) {
			// checkNetworkSetting has already reported the error to the listener, so this only
			// stops.
			return;
		}	
		
		//判断授权是否存在
		if (tokenHelper.isAccessTokenValid(mediaType)) {
			// A stored valid token skips the dialog, and the listener gets a bundle holding only
			// access_token.
			Bundle parameters = new Bundle();
			parameters.putString("access_token",this.getAccessToken(mediaType));
			listener.onAuthComplete(parameters);
		} else {
			//执行检验传递过来mediaType字段的合法性
			if (!Utility.isCheckMediaType(mediaType)) {
				// The media type is checked only when a dialog is needed; code 10003 means an
				// invalid platform type.
				listener.onError(new BaiduShareException(10003, 
						DrawableUtils.getString(activity, "Error_Invalid_Platform_Type")));
				return;
			}
			// Null content means authorize only: no share follows a successful dialog.
			startAuthDialog(activity, mediaType, listener, null);
		}
	}
	
	/**
	 * 判断是否认证成功,并检测授权码是否还在保险期内
	 * @param tokenType : 分享平台类型
	 * @return true(已成功认证) or false(没有认证或者认证过期)
	 */
	public boolean isAccessTokenValid(final String tokenType){
		//执行检验传递过来mediaType字段的合法性
		if (!Utility.isCheckMediaType(tokenType)) {
			// Unknown types count as invalid and never reach the token helper.
			return false;
		}
		
		boolean isValid = tokenHelper.isAccessTokenValid(tokenType);//检测默认过期时间
		
		return isValid;
	}
	
	/**
	 * 只使用百度 API
	 * 取得某个平台的AccessToken，百度oss旧版接口使用，内部方法
	 * @param tokenType : 分享平台类型
	 */
	private String getAccessToken(final String tokenType){
		// Returns an empty string rather than null when no token is stored; requestSocialApi
		// treats that as a missing token.
		String access_Token = "";
		if (tokenHelper.getAccessToken(tokenType) != null) {
			access_Token = tokenHelper.getAccessToken(tokenType).getAccess_token();
		}
		
		return access_Token;
	}
	
	/**
	 * 通过指定的shareType,取得分享时候需要UserId
	 * @param context :和接口方法的参数是对应
	 * @param shareType :和接口方法的参数是对应
	 * @param listener :和接口方法的参数是对应
	 */	
	public void getUserInfoWithShareType(final Context context, final String shareType, final ShareListener listener){
		//检查输入参数的合法性
		if(shareType == null || context == null || listener == null){
			// An error is reported only when a listener exists; the message text comes from
			// contextHolder because context may be null.
			if (listener != null) {
				listener.onError(new BaiduShareException(100, 
						DrawableUtils.getString(contextHolder, "Error_Miss_Parameter")));
			}
			return;
		}
		
		//检查网络连接状态
		if (!checkNetworkSetting(context, listener)) {
			return;
		}		
		
		//执行检验传递过来mediaType字段的合法性
		if (!Utility.isCheckMediaType(shareType)) {
			listener.onError(new BaiduShareException(10003, 
					DrawableUtils.getString(context, "Error_Invalid_Platform_Type")));
			return;
		}
		
		// A fresh ShareContent supplies the content fields, and the GET request is not sent as an
		// image upload.
		String method = "https://openapi.baidu.com/social/api/2.0/user/info";

		// The wrapper forwards only API results and errors; requestSocialApi does not call
		// onAuthComplete.
		requestSocialApi(method,shareType,new ShareContent(),"get",false,new ShareListener(){
			@Override
			public void onAuthComplete(Bundle values) {
				
			}
			@Override
			public void onApiComplete(String response) {
				listener.onApiComplete(response);
			}
			@Override
			public void onError(BaiduShareException e) {
				listener.onError(e);
			}
		});
	}
		
	/**
	 * 只使用百度 API，百度oss旧版接口使用，内部方法
	 * @param url :为请求的api的url
	 * @param shareType :Access Token 的类型
	 * @param shareContent :为分享到平台的内容
	 * @param httpMethod :为httpMethod方法
	 * @param uploadPic :为是否需要上传图片
	 * @param listener :包含认证和API回调抽象
	 */
	private void requestSocialApi(final String url,final String shareType, final ShareContent shareContent,final String httpMethod,final boolean uploadPic,final ShareListener listener){
		
		// Read on the caller's thread before any work is queued, so a missing token is reported
		// synchronously with code 110.
		final String accessToken = getAccessToken(shareType);
		if(TextUtils.isEmpty(accessToken)){
			listener.onError(new BaiduShareException(110, "Access Token not exist"));
			return;
		}
		
		// Every content field goes into the bundle, including pic bytes and local_uri;
		// Utility.openUrl or Utility.uploadPic decides which ones are sent.
		final Bundle parameters = new Bundle();
		
		parameters.putString("access_token", accessToken);
		parameters.putString("client_type", "android");
		parameters.putString("title", shareContent.getTitle());
		parameters.putString("content", shareContent.getContent());
		parameters.putString("url", shareContent.getUrl());
		parameters.putString("pic_url", shareContent.getImageUrl());
		parameters.putByteArray("pic", shareContent.getImageData());
		parameters.putString("local_uri", shareContent.getLocalUri());		
		
		// The network I/O runs on the pool, so both listener callbacks below are called from a
		// worker thread, not the UI thread.
		pool.execute(new Runnable(){
			@Override
			public void run() {
				try{
					String responseS = null;
					if(uploadPic){
						// Uploads go to the same endpoint with /upload appended; for example,
						// .../2.0/share becomes .../2.0/share/upload.
						responseS = Utility.uploadPic(url+"/upload", parameters);
					}else{
						responseS = Utility.openUrl(url, httpMethod, parameters);
					}
	
					// The call counts as a success unless the body is JSON holding both error_code
					// and error_msg; a non-JSON body is passed on as a success with its raw text.
					int error_code = 0;
					String error_msg = "";
	
					try{
					JSONObject jsonOB = new JSONObject(responseS);
						if(jsonOB.has("error_code") && jsonOB.has("error_msg")){
						error_code = Integer.parseInt(jsonOB.getString("error_code"));
						error_msg = jsonOB.getString("error_msg");
						}
					}catch(JSONException e){
	
					}
						// For example, a body like {"error_code":"110","error_msg":"x"} gives
						// onError(110, "x"), while a body without those keys goes unchanged to
						// onApiComplete.
						if (error_code == 0 && "".equals(error_msg)) {
						listener.onApiComplete(responseS);
						} else{
							listener.onError(new BaiduShareException(error_code, error_msg));
						}
				}catch(BaiduShareException e){
					listener.onError(e);
				}
			}
		
		});
	}
	
	/**
	 * 分享平台的接口方法,百度平台验证成功后提交分享的内容到对应的分享平台
	 * @param tokenType :待分享的目的平台类型（像qq空间，微博等）
	 * @param mContent :需要分享的内容 
	 * @param listener :对应新的分享和进行监听的接口实例
	 */
	public void sendShareContent(String tokenType, ShareContent mContent, ShareListener listener){
		// Any null argument ends the call; code 100 is reported only if a listener exists.
		if(tokenType == null || mContent == null || listener == null){
			if (listener != null) {
				listener.onError(new BaiduShareException(100,
						DrawableUtils.getString(contextHolder, "Error_Miss_Parameter")));
			}
			return;
		}
		
		//执行检验传递过来mediaType字段的合法性
		if (!Utility.isCheckMediaType(tokenType)) {
			listener.onError(new BaiduShareException(10003, 
					DrawableUtils.getString(contextHolder, "Error_Invalid_Platform_Type")));
			return;
		}
		
		//先检查本地大图片
		boolean checkUpload = checkUploadFileSize(mContent);
		// The size is checked before routing, so an oversized image fails with code 113 even for
		// sms or email.
		if (!checkUpload) {
			listener.onError(new BaiduShareException(113,
					DrawableUtils.getString(contextHolder, "Error_Exceed_Maximun_Upload_File_Size")));
			return;
		}
		
		// The weixin types skip the remote API entirely and go through WXSendReq with the stored
		// app id and this SDK's app key.
		boolean isTimeline = "weixin_timeline".equalsIgnoreCase(tokenType);
		if("weixin_session".equalsIgnoreCase(tokenType) || isTimeline){
			if(TextUtils.isEmpty(wxAppId)){
				// Unlike the other failures here, this throws instead of calling the listener.
				throw new IllegalArgumentException("the wxAppId is empty,please invoke supportWeixin() method first");
			}
			// The listener is not called on this path.
			getWXInstance(contextHolder, wxAppId, app_key, isTimeline).sendShareContent(mContent);
		}else if (tokenType.equalsIgnoreCase("sms")){
			// sms opens the system messaging screen with the content and url joined by a space; no
			// listener callback follows.
			Uri smsToUri = Uri.parse("smsto:");
			Intent shareIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			shareIntent.putExtra("sms_body", mContent.getContent() + " " + mContent.getUrl());
			contextHolder.startActivity(shareIntent);
		}else if(tokenType.equalsIgnoreCase("email")){
			// Email also goes through a system intent, with no listener callback.
			sendEmail(mContent);
		}else{
			// All other types are posted to the remote share endpoint, and needUploadPic chooses
			// the upload path.
			String method = "https://openapi.baidu.com/social/api/2.0/share";
			requestSocialApi(method,tokenType,mContent,"POST",mContent.needUploadPic(),new ShareListener(){
				@Override
				public void onAuthComplete(Bundle values) {
					
				}
				@Override
				public void onApiComplete(String response) {
					listener.onApiComplete(response);
				}
				@Override
				public void onError(BaiduShareException e) {
					listener.onError(e);
				}
			});
		}
	}
	
	/**
	 * 百度SDK分享功能的完整接口方法，增加执行授权的代码
	 * @param activity:主上下文对象
	 * @param mediaType:为待分享的目的平台类型（像qq空间，微博等）
	 * @param content:为分享的内容
	 * @param listener:为监听器接口的实现类的实例
	 */
	public void share(final Activity activity, final String mediaType, final ShareContent content, final ShareListener listener){
		// Any null argument ends the call; code 100 is reported only if a listener exists.
		if(activity == null || content == null || mediaType == null || listener == null){
			if (listener != null) {
				listener.onError(new BaiduShareException(100,
						DrawableUtils.getString(activity, "Error_Miss_Parameter")));
			}
			return;
		}
		
		//先执行网络状况检测
		if (!checkNetworkSetting(activity, listener)) {
			return;
		}	
		//执行检验传递过来mediaType字段的合法性
		if (!Utility.isCheckMediaType(mediaType)) {
			listener.onError(new BaiduShareException(10003,
					DrawableUtils.getString(activity, "Error_Invalid_Platform_Type")));
			return;
		}
		
		// Types that the remote platform does not handle skip authorization and go straight to
		// sendShareContent.
		if (!Utility.isBaiduPlatformSupport(mediaType)) {
			sendShareContent(mediaType, content, listener);
			return;
		}
		
		//先执行认证
		if (!isAccessTokenValid(mediaType)) {
			//授权完成后再分享
			startAuthDialog(activity, mediaType, listener, content);
		} else {
			// With a valid token, the content is shared at once without a dialog.
			if (tokenHelper.getAccessToken(mediaType) != null) {
				if (tokenHelper.getAccessToken(mediaType) != null) {
					sendShareContent(mediaType, content, listener);
				}
			}
		}	
	}
	
	/**
	 * 清除附件图片的临时文件
	 */
	private void clearTempAttachFile() {
		// Lists the app's private files directory and deletes only the names recorded by
		// addImageDate; any other files there are left alone.
		File[] bootFiles = this.contextHolder.getFilesDir().listFiles();
		for (File f : bootFiles) {
			if (f.isFile()) {
				if (temFileName.contains(f.getName())) {
					f.delete();
				} 
			}
		}
		// Cleared even when a recorded file was not found, so names do not build up across shares.
		temFileName.clear();
	}
	
	/**
	 * email分享采用系统的email分享功能
	 * @param content
	 */
	private void sendEmail(ShareContent content){
		// message/rfc822 makes mail apps handle the intent; the body is the content, a blank line,
		// then the url.
		final Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_TEXT, content.getContent() + "\r\n\n" + content.getUrl());
        it.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        it.setType("message/rfc822");
        
        
        // The image source is chosen in this order: remote imageUrl, then localUri, then in-memory
        // bytes. Only one of them is attached.
        final String imageUrl = content.getImageUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Old attachments are deleted before the new one is written.
            clearTempAttachFile();
            //采用异步解析文件
            new AsyncTask<String, Object, byte[]>() {

                // Runs on a background thread; returns null for a missing path and otherwise
                // whatever decodeRemoteImage returns.
                @Override
                protected byte[] doInBackground(String... params) {
                    if (params != null && params.length > 0) {
                        String pathUrl = params[0];
                        if (pathUrl != null && pathUrl.length() > 0) {
                            return ImageTool.decodeRemoteImage(contextHolder, pathUrl);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    // A failed download still opens the mail screen, just without an attachment.
                    if (result != null) {
                    	int indexTem = imageUrl.lastIndexOf("/");
                        String filename = "sharePic.png";
                        if (indexTem > -1 && !imageUrl.endsWith("/")) {
                            filename = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                        }
                        addImageDate(result, filename, it);
                    }
                    // Started in onPostExecute so that the intent is sent only after the
                    // attachment has been added.
                    contextHolder.startActivity(it);
                }
            }.execute(imageUrl);
        } else {
            String fileUri = content.getLocalUri();
            if (fileUri != null && !fileUri.isEmpty()) {
                // A local path is attached directly as a file Uri, without copying.
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUri)));
                contextHolder.startActivity(it);
            } else {
                byte[] imageData = content.getImageData();
                if (imageData != null && imageData.length > 0) {
                    // In-memory bytes are written under a fixed name, so each such email
                    // overwrites the previous sharePic.png.
                    addImageDate(imageData, "sharePic.png", it);
                }
                contextHolder.startActivity(it);
            }
        }
	}
	
	/**
	 * 添加图片到指定路径
	 */
	private void addImageDate(byte[] imageData, String filename, Intent it) {
        // Null or empty data leaves the intent unchanged.
        if (imageData != null && imageData.length > 0) {
            FileOutputStream fos = null;
            try {
                // World-readable mode lets the receiving mail app open the file through its file
                // Uri.
                fos = contextHolder.openFileOutput(filename, Context.MODE_WORLD_READABLE);
                fos.write(imageData);
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(contextHolder.getFileStreamPath(filename)));
                // The name is recorded only after the write and putExtra succeed, so
                // clearTempAttachFile deletes only files that were actually attached.
                temFileName.add(filename);
            } catch (Exception e) {
                // Failures are only logged, and the email still goes out without the attachment.
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    } 
	
	/**
	 * 分享到微信完整功能接口
	 * @param context :主上下文对象
	 * @param appid : 微信开放平台申请的appid标识
	 * @param auth_key : 建立本地缓存的处理授权信息
	 * @param isTimeLineCb : 分享到微信好友或者朋友圈的boolean类型标识
	 */
	private WXSendReq getWXInstance(final Context context, String appid, String auth_key, boolean isTimeLineCb) {
		// Throws rather than notifying a listener; auth_key is this SDK's app key.
		if(context == null || TextUtils.isEmpty(appid) || TextUtils.isEmpty(auth_key)){
			throw new IllegalArgumentException("the parameter can not be null or empty！");
		}
		// WXAPIWrapper holds the api handle and the app key; a new WXSendReq is built for each
		// share, and isTimeLineCb chooses timeline or session.
		IWXAPI msgApi = WXAPIWrapper.getInstance(context, appid);
		WXAPIWrapper.setAppKey(auth_key);
		
		WXSendReq req = new WXSendReq(msgApi, context, isTimeLineCb);
		return req;
	}
	
	/**
	 * 实现在listView上一次性分享到多个分享平台(添加了shareListener回调接口对分享的监听),注意：调用者来执行ShareListener回调接口进行监听
	 * @param context:主上下文对象
	 * @param mediaTypeList:一次性需要分享到分享平台类型的TypeList数组
	 * @param content:分享的内容
	 * @param listener:继承了ShareListener对分享平台回调的监听器接口
	 */
	public void shareToCommunities(final Context context, final String[] mediaTypeList, final ShareContent content, final ShareListener listener){
		// Any null argument ends the call; code 100 is reported only if a listener exists.
		if(context == null || content == null || mediaTypeList == null || listener == null){
			if (listener != null) {
				listener.onError(new BaiduShareException(100,
						DrawableUtils.getString(context, "Error_Miss_Parameter")));
			}
			return;
		}
		
		// An empty list shows an alert dialog instead of calling the listener.
		if (mediaTypeList.length <= 0) {
			Utility.showAlert(context, DrawableUtils.getString(context, "tishi"), DrawableUtils.getString(context, "choose_plateform"));
			return;
		}
		
		//先执行网络状况检测
		if (!checkNetworkSetting(context, listener)) {
			return;
		}
		
		boolean checkUpload = checkUploadFileSize(content);
		if (!checkUpload) {
			listener.onError(new BaiduShareException(113,
					DrawableUtils.getString(contextHolder, "Error_Exceed_Maximun_Upload_File_Size")));
			return;
		}
		
		// Everything below runs on the pool, so the listener is called from a worker thread.
		pool.execute(new Runnable(){
			@Override
			public void run() {
				final Bundle bundle = new Bundle();
				String tokenListString;
				// Tokens for all requested types are joined into one access_tokens string by
				// Utility.getTokenList.
				tokenListString = Utility.getTokenList(context, mediaTypeList);
				
				bundle.putString("access_tokens", tokenListString);
				bundle.putString("content", content.getContent());
				bundle.putString("url", content.getUrl());
				// pic_url is sent only when it is set; pic bytes and local_uri are added only on
				// the upload path.
				if(content.getImageUrl() != null){
					bundle.putString("pic_url", content.getImageUrl());
				}
				bundle.putString("client_type", "android");
				//上传图片
				try{
					String responseS =null;
					if (content.needUploadPic()) {
						bundle.putByteArray("pic", content.getImageData());
						bundle.putString("local_uri", content.getLocalUri());
						responseS = Utility.uploadPic("https://openapi.baidu.com/social/api/2.0/share_batch/upload", bundle);
					}else {
						String url = "https://openapi.baidu.com/social/api/2.0/share_batch";
						responseS = Utility.openUrl(url, "POST", bundle);
					}
					int error_code = 0;
					String error_msg = "";
					JSONObject json_err = null;
					// Unlike requestSocialApi, a non-JSON body counts as an error here and is
					// reported with code 0 and the parser's message.
					try {
						json_err = new JSONObject(responseS);
						if(json_err.has("error_code") && json_err.has("error_msg")){
							error_code = Integer.parseInt(json_err.getString("error_code"));
							error_msg = json_err.getString("error_msg");
						}
					} catch (JSONException e) {
						listener.onError(new BaiduShareException(error_code, e.getMessage()));
						return;
					}
					// On success, the body's success field lists the types that went through, and
					// the rest of mediaTypeList is reported under fail.
					if(error_code == 0 && "".equals(error_msg)) {
						try {
							JSONObject jo = new JSONObject(responseS);
							String successList = jo.get("success").toString();
							if(successList != null && !"".equals(successList)) {
								String[] successArr = successList.split(",");
								// For example, requesting {a,b,c} with success "a,c" gives failArr
								// {b}; b's token is cleared and the response gains "fail":"b".
								String[] failArr = Utility.minus(mediaTypeList, successArr);
								String failList = "";
								for(String fail:failArr) {
									// Clearing the token forces a new authorization the next time
									// that type is shared.
									cleanAccessToken(fail);
									failList += fail.concat(",");
								}
								// Drops the trailing comma; an empty list stays empty.
								failList = !"".equals(failList) ? failList.substring(0, failList.length() - 1) : failList;
								jo.put("fail", failList);
								responseS = jo.toString();
							} 
						}catch(JSONException e) {
							// If success is missing or the body cannot be edited, the original
							// response is passed on unchanged.
							e.printStackTrace();
						}
						listener.onApiComplete(responseS);
                    } else {
                    	listener.onError(new BaiduShareException(error_code, error_msg));
                    }
				} catch (BaiduShareException e) {
					listener.onError(e);
				}
				
			}
		});
		
	}
	
	/**
	 * 实现在listView上一次性分享到多个分享平台，同时对ProgressDialog进行自动关闭
	 * @param context:主上下文对象
	 * @param mediaTypeList:一次性需要分享到分享平台类型的TypeList数组
	 * @param content:分享的内容
	 * @param listener:继承了ShareListener对分享平台回调的监听器接口
	 * @param dialog:悬浮框形式提示分享的过程，通过代码延时关闭
	 */
	public void shareToCommunities(final Context context, final String[] mediaTypeList, final ShareContent content, final ShareListener listener, final Dialog dialog){	
		// Starts the share, then dismisses the dialog from a separate thread after a fixed 500 ms,
		// whether or not the share has finished.
		shareToCommunities(context, mediaTypeList,content, listener);
		Thread	dThread = new Thread(){
			@Override
			public void run() {
				try {
					// If the thread is interrupted during the sleep, the dialog is not dismissed.
					Thread.sleep(500);
					dialog.dismiss();
				} catch (InterruptedException e) {

				}
			}

		};
		dThread.start();
	}
	
	/**
	 * 清除本地保存的百度access token
	 * @param tokenType:清除授权信息需要对应传入平台的类型
	 */	
	public void cleanAccessToken(String tokenType){
		//执行检验传递过来mediaType字段的合法性
		if (!Utility.isCheckMediaType(tokenType)) {
			// Unknown types are ignored without any report.
			return;
		}
		tokenHelper.cleanAccessToken(tokenType);
	}
	
	/**
	 * 清除所有分享的平台已经有的授权信息
	 */
	public void cleanAllAccessToken(){
		// Clears the stored token for every supported platform, without checking the type first.
		ArrayList<String> mediaTypes = Utility.getSupportPlatforms();
		for (String mediaType : mediaTypes) {
			tokenHelper.cleanAccessToken(mediaType);
		}
	}
	
	//检测网络连接状态的合法性
	private static boolean checkNetworkSetting(final Context context, ShareListener listener) {
		boolean flag;
		// A missing INTERNET permission gives error 10001 and no connection gives 10002; both are
		// reported to the listener and return false.
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
			//在AndroidMainifest.xml文件中没有相应的网络权限出错
			flag = false;
			listener.onError(new BaiduShareException(10001, 
					DrawableUtils.getString(context, "Error_No_Access_Network_Priviledge")));
		} else {
			flag = Utility.isNetworkConnected(context);
			if (! (flag)) {
				listener.onError(new BaiduShareException(10002, 
						DrawableUtils.getString(context, "Error_No_Network_Support")));
			}
		} 
		return flag;
	}
	
	//授权信息不存在时打开授权对话框，授权成功后回调
	private void startAuthDialog(final Activity activity, final String mediaType, final ShareListener listener, final ShareContent content){
		// These parameters are url-encoded onto the authorize endpoint; response_type token asks
		// for the token itself rather than a code.
		Bundle parameters = new Bundle();
		parameters.putString("client_id", this.app_key);
		parameters.putString("media_type", mediaType);
		parameters.putString("redirect_uri", "oob");
	    parameters.putString("response_type", "token");
	    parameters.putString("display", "mobile");
	    parameters.putString("client_type",  "android");
		
		String url = "https://openapi.baidu.com/social/oauth/2.0/authorize?" + Utility.encodeUrl(parameters);
		// AuthDialog receives the caller's listener and also a wrapper that runs the share once
		// authorization is done.
		AuthDialog baiduAuthDialog = new AuthDialog(app_key, listener);
		
		//调用startAuthDialog实现百度的授权调用
		baiduAuthDialog.startAuthDialog(activity, url, mediaType, new ShareListener(){
			 @Override
		      public void onAuthComplete(Bundle values) {
				listener.onAuthComplete(values);
				// With content, authorization goes straight on to sendShareContent; without
				// content, as in authorize(), only onAuthComplete fires.
				if (content != null) {
					//授权成功后继续分享内容
					sendShareContent(mediaType, content, listener);
				}
			}
            @Override
            public void onApiComplete(String response) {

			}
			@Override
			public void onError(BaiduShareException e) {
				listener.onError(e);
			}
		});
	}
	
	//上传图片包含本地大图片的最大限制检测
	private boolean checkUploadFileSize(final ShareContent content) {
		// Content that needs no upload always passes; otherwise the file at localUri, if it
		// exists, and the in-memory bytes must both be within the cap.
		boolean canUpload = false;
		if (content.needUploadPic()) {
			boolean local_fileSizePass = true;
			if (content.getLocalUri() != null) {
				File fileTemp = new File(content.getLocalUri());
				// A missing file passes here; only an existing file over the cap fails, for
				// example 5000000 bytes > 4194304.
				if (fileTemp.exists() && fileTemp.length() > MAXMIUM_UPLOAD_FILE_SIZE) {
					local_fileSizePass = false;
				} else {
					local_fileSizePass = true;
				}
			}
			boolean byte_fileSizePass = true;
			if (content.getImageData() != null) {
				if (content.getImageData().length > MAXMIUM_UPLOAD_FILE_SIZE) {
					byte_fileSizePass = false;
				} else {
					byte_fileSizePass = true;
				}
			}
			
			//进行两种方式的文件验证
			if (local_fileSizePass && byte_fileSizePass) {
				//通过验证
				canUpload = true;
			} 
		} else {
			canUpload = true;
		}
		
		return canUpload;
	}
	
	
	/**
	 * 下载网络图片文件，保存在临时文件中
	 * 
	 * @param path 图片的网络地址
	 * @return 临时文件的Uri，下载失败时为null
	 */
	public Uri getImageURI(String path) throws Exception {
		// Cached in the cache dir under the path's hashCode, so a second call with the same path
		// returns the existing file without a network request.
		Uri uri = null;
		File file = new File(contextHolder.getCacheDir(), "tempfile" + path.hashCode());
		if (file.exists()) {
			uri = Uri.fromFile(file);
			return uri;
		}

		URL url = new URL(path);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(5 * 1000);
		urlConn.setRequestMethod("GET");
		urlConn.setDoInput(true);
		// Any status other than 200 returns null, and no file is created in that case.
		if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = urlConn.getInputStream();
			FileOutputStream outStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} catch (IOException e) {
				// A partly written file is deleted so that a later call does not find and return a
				// truncated image.
				file.delete();
				throw e;
			} finally {
				inputStream.close();
				outStream.close();
				urlConn.disconnect();
			}
			uri = Uri.fromFile(file);
		}
		return uri;
	}
	
	public BaiduSocialShareUserInterface getSocialShareUserInterfaceInstance(){
		// Passes this instance to the UI singleton.
		return BaiduSocialShareUserInterface.getInstance(this);
	}
	
	public String getApp_key() {
		return app_key;
	}
}
