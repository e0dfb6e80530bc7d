/*
 * Signs in through another installed app: getAuthToken stores the listener and starts that app's
 * login activity with the app key and scope, and authorizeCallBack turns the returned result into
 * one listener call. mSSOListener is kept between the two calls, so authorizeCallBack must follow
 * a getAuthToken on the same instance. Results for other request codes are ignored.
 */
package com.baidu.sharesdk.qqsso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sharesdk.OssUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过QQ客户端登录：以请求码0x1619启动QQ客户端的登录界面，宿主activity须把
 * onActivityResult转给authorizeCallBack，登录结果通过QQSsoListener返回
 */
public class QQSsoHandler {
    private static final String QQPackageName = "com.tencent.mobileqq";
    private static final String QQLoginAction = "com.tencent.mobileqq.action.SSO_LOGIN";

    private static final String KeyError = "error";
    private static final String KeyErrorCode = "error_code";
    private static final String KeyErrorDetail = "error_description";

    private final int AuthActivityCode = 0x1619;

    private Activity mAuthActivity;
    private String mAppkey;
    private QQSsoListener mSSOListener;

    public QQSsoHandler(Activity activity, String appkey) {
        this.mAuthActivity = activity;
        this.mAppkey = appkey;
    }

    /**
     * 启动QQ客户端的登录界面，客户端的应用标识和授权范围随intent传过去
     * @param expectPackageName 指定QQ客户端的包名，为空时使用默认包名
     */
    public void getAuthToken(QQSsoListener listener, String expectPackageName) {
        mSSOListener = listener;
        Intent i = new Intent(QQLoginAction);
        // A null, blank or whitespace-only package name falls back to QQPackageName, so the intent
        // is always aimed at one package.
        if (expectPackageName != null && !expectPackageName.trim().equals("")) {
            i.setPackage(expectPackageName);
        } else {
            i.setPackage(QQPackageName);
        }
        i.putExtra("client_id", mAppkey);
        i.putExtra("scope", OssUtility.QQ_SCOPE);
        try {
            mAuthActivity.startActivityForResult(i, AuthActivityCode);
        } catch (ActivityNotFoundException e) {
            // If no matching activity exists, the error goes straight to the listener with code -1
            // and nothing is started.
            listener.onError(new UiError(-1, "QQ login not available", e.getMessage()));
        }
    }

    /**
     * 在授权activity的onActivityResult中调用：成功时把返回的全部参数交给onComplete，
     * 带"error"时为onError，取消时为onCancel
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != AuthActivityCode) {
            return;
        }
        // Only RESULT_OK and RESULT_CANCELED reach the listener; any other result code produces no
        // callback.
        if (Activity.RESULT_OK == resultCode) {
            if (data == null) {
                mSSOListener.onError(new UiError(-1, "no data returned", null));
                return;
            }
            String error = data.getStringExtra(KeyError);
            // An "error" extra takes precedence over any token data; a missing error_code becomes
            // -1.
            if (error != null) {
                mSSOListener.onError(new UiError(data.getIntExtra(KeyErrorCode, -1), error,
                        data.getStringExtra(KeyErrorDetail)));
                return;
            }
            JSONObject values = new JSONObject();
            Bundle extras = data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    try {
                        // Extras that JSONObject.put refuses are dropped silently, so onComplete
                        // may see fewer keys than the intent carried.
                        values.put(key, extras.get(key));
                    } catch (JSONException e) {
                    }
                }
            }
            mSSOListener.onComplete(values);
        } else if (Activity.RESULT_CANCELED == resultCode) {
            mSSOListener.onCancel();
        }
    }
}
