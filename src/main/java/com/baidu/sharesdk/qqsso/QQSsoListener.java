package com.baidu.sharesdk.qqsso;

import org.json.JSONObject;

/**
 * QQ客户端SSO登录的回调接口
 */
public interface QQSsoListener {

	/**
	 * 登录成功，values为QQ客户端返回的全部参数（access_token、openid等）
	 */
	public void onComplete(JSONObject values);

	/**
	 * 用户取消登录
	 */
	public void onCancel();

	/**
	 * 登录出错
	 */
	public void onError(UiError error);
}
