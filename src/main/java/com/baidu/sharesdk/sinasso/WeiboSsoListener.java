package com.baidu.sharesdk.sinasso;

import android.os.Bundle;

/**
 * 新浪微博SSO登录的回调接口
 */
public interface WeiboSsoListener {

	/**
	 * 登录成功，values为微博客户端返回的全部参数（access_token、uid等）
	 */
	public void onComplete(Bundle values);

	/**
	 * 用户取消登录
	 */
	public void onCancel();

	/**
	 * 微博客户端返回的错误
	 */
	public void onError(String error);

	/**
	 * 连接微博客户端的SSO服务失败
	 */
	public void onException(String exception);
}
