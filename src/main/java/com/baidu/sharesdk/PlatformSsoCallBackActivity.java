/*
 * Runs a Sina Weibo or QQ single sign-on behind a full-screen progress spinner, then trades the
 * platform's token for a Baidu token. onCreate reads "platform" and "client_id" from the launching
 * intent and starts the matching handler. The handler's result comes back through
 * onActivityResult, and its listener pulls out the access token and user id. getToken then posts
 * these to the Baidu OAuth endpoint in an AsyncTask. A successful reply is saved through
 * AccessTokenHelper and handed to the static authLisenter. Errors from the token reply or from
 * Weibo are also reported through authLisenter.
 */
package com.baidu.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.qqsso.QQSsoHandler;
import com.baidu.sharesdk.qqsso.QQSsoListener;
import com.baidu.sharesdk.qqsso.UiError;
import com.baidu.sharesdk.sinasso.WeiboSsoHandler;
import com.baidu.sharesdk.sinasso.WeiboSsoListener;

import java.util.Iterator;

import org.json.JSONObject;

public class PlatformSsoCallBackActivity extends Activity{
	private WeiboSsoHandler mSsoHandler = null;
	private QQSsoHandler mQQSsoHandler = null;
	private String mClientId;
	
	/**
	 * A result reaches onActivityResult's handlers only when its request code equals one of these
	 * two values.
	 */
	final private int weiboAuthActivityCode = 0x80cd;
	final private int QQAuthActivityCode = 0x1619;
	
	/**
	 * Static and shared by every instance; callers set it before launching, because the token
	 * reply and the Weibo error paths call it without a null check.
	 */
	public	static ShareListener authLisenter = null;
	
	public PlatformSsoCallBackActivity(){	
	}
	
	/**
	 * If any argument is empty, it returns without sending a request or finishing the activity.
	 * Otherwise it builds a "media_token" grant form that carries the platform token, the user id,
	 * the platform name and mClientId.
	 */
	private void getToken(String accessToken, String openId, String mediaType){
		if (accessToken.isEmpty() || openId.isEmpty() || mediaType.isEmpty()) 
			return;
		
		Bundle bundle = new Bundle();
		bundle.putString("grant_type", "media_token");
		bundle.putString("media_token", accessToken);
		bundle.putString("media_uid", openId);
		bundle.putString("media_type", mediaType);
		bundle.putString("client_id", mClientId);
		bundle.putString("client_type", "android");
		
		AsyncTask<Bundle, Object, String> getTokenTask = new AsyncTask<Bundle, Object, String>(){

			@Override
			protected String doInBackground(Bundle... params) {
				String response = null;
				if (params != null && params.length > 0){
					try {
						Bundle bundle = params[0];
						response = Utility.openUrl("https://openapi.baidu.com/social/oauth/2.0/token", "POST", bundle);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					// A reply counts as success unless it carries both error_code and error_msg.
					// For example, {"error_code":"110","error_msg":"x"} becomes
					// BaiduShareException(110, "x"), while a reply with only one of the two keys
					// is treated as success.
					int error_code = 0; 
					String error_msg = "";
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("error_code") && jsonObject.has("error_msg")){
						error_code = Integer.parseInt(jsonObject.getString("error_code"));
						error_msg = jsonObject.getString("error_msg");
					}
					if (error_code == 0 && "".equals(error_msg)) {
						Bundle token = new Bundle();
						// Every JSON value is copied in as a string, so numeric fields reach the
						// listener and the saved token as text.
						Iterator<String>ite = jsonObject.keys();
						while(ite.hasNext()){
							String key = ite.next();
							token.putString(key, jsonObject.opt(key).toString());
						}
						AccessTokenHelper helper = new AccessTokenHelper(PlatformSsoCallBackActivity.this);
						helper.saveToken(token);							
						authLisenter.onAuthComplete(token);
					} else {
						authLisenter.onError(new BaiduShareException(error_code, error_msg));
					}
				} catch (Exception e) {
					// Parse failures, including a null response, are reported with the fixed code
					// 100.
					authLisenter.onError(new BaiduShareException(100, e.getMessage()));
				}finally{
					// The activity finishes after every reply, whether it succeeded or failed.
					PlatformSsoCallBackActivity.this.finish();
				}
			}		
		};			
		getTokenTask.execute(bundle);
	}
	
	private void startQQSSO(String qqSsoAppKey){
		// The handler is created once and reused, because onActivityResult forwards results to
		// this same instance.
		if (mQQSsoHandler == null)
			mQQSsoHandler = new QQSsoHandler(this, qqSsoAppKey);

		QQSsoListener ssoListener = new QQSsoListener() {

			protected void dogetTokenFromServer(JSONObject values){
				String openId = "";
				String accessToken = "";
				// Keys are matched without regard to case. A key that is missing leaves its value
				// as "", which makes getToken return without a request.
				Iterator<String>iterator = values.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					if (key.equalsIgnoreCase("access_token")){
						accessToken = values.opt(key).toString();
					}
					if (key.equalsIgnoreCase("openid")){
						openId = values.opt(key).toString();
					}					
				}
				getToken(accessToken, openId, "qqdenglu");
			}
			
			@Override
			public void onCancel() {
				// A QQ cancel or error finishes the activity without notifying authLisenter.
				SocialShareLogger.d("onCancel", "Cancel from user");
				finish();
			}

			@Override
			public void onComplete(final JSONObject values) {
				// only the field names are logged, the values hold the access token
				SocialShareLogger.debug("onComplete:" + values.names());
				dogetTokenFromServer(values);
			}

			@Override
			public void onError(UiError error) {
				SocialShareLogger.d("onError:", "code:" + error.errorCode + ", msg:"
						+ error.errorMessage + ", detail:" + error.errorDetail);
				finish();
			}
			
		};
		mQQSsoHandler.getAuthToken(ssoListener, null);
	}	
	
	private void startSinaWeiboSSO(String weiboSsoAppKey){
		if (mSsoHandler == null){
			mSsoHandler = new WeiboSsoHandler(this, weiboSsoAppKey);			
		}

		WeiboSsoListener ssoListener = new WeiboSsoListener(){

			protected void dogetTokenFromServer(Bundle token){
				// The Weibo result names its user id "uid", and that value is sent as media_uid.
				String accessToken = token.getString("access_token");
				String openId = token.getString("uid");
				getToken(accessToken, openId, "sinaweibo");
			}
			
			@Override
			public void onCancel() {
				PlatformSsoCallBackActivity.this.finish();
			}

			@Override
			public void onComplete(Bundle values) {
				// only the keys are logged, the values hold the access token
				SocialShareLogger.debug("onComplete:" + values.keySet());
				dogetTokenFromServer(values);
			}

			@Override
			public void onError(String error) {		
				// Weibo errors and exceptions are both reported with the fixed code 100 before the
				// activity finishes.
				authLisenter.onError(new BaiduShareException(100, error));
				PlatformSsoCallBackActivity.this.finish();
			}

			@Override
			public void onException(String exception) {
				authLisenter.onError(new BaiduShareException(100, exception));
				PlatformSsoCallBackActivity.this.finish();
			}
			
		};
		mSsoHandler.getAuthToken(ssoListener, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each handler gets the result only if its request code matches and it exists. A handler
		// is null if its flow was never started in this instance.
		super.onActivityResult(requestCode, resultCode, data);
		if (weiboAuthActivityCode == requestCode && mSsoHandler != null){
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		if (QQAuthActivityCode == requestCode && mQQSsoHandler != null){
			mQQSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is built in code: a background drawable looked up by name, with a progress
		// spinner centred inside it.
		RelativeLayout  progressLayout = new RelativeLayout(PlatformSsoCallBackActivity.this);
		progressLayout.setBackgroundDrawable(DrawableUtils.getDrawable(PlatformSsoCallBackActivity.this, "tray_background"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		progressLayout.setLayoutParams(layoutParams);

		ProgressBar progressBar = new ProgressBar(PlatformSsoCallBackActivity.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayout.addView(progressBar, params);
		setContentView(progressLayout);
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String platformName = bundle.getString("platform");
		mClientId = bundle.getString("client_id");
		// Platform names are compared without regard to case. Any other name starts no flow and
		// leaves the spinner showing.
		if (platformName.equalsIgnoreCase("sinaweibo")){
			startSinaWeiboSSO(OssUtility.getWeiboSsoAppKey());
		} else if (platformName.equalsIgnoreCase("qqdenglu")){
			startQQSSO(OssUtility.getQQSsoAppKey());
		}		
	}
}
