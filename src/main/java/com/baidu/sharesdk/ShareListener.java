package com.baidu.sharesdk;

import android.os.Bundle;

/**
 * 授权和分享的回调接口
 */
public interface ShareListener {

	/**
	 * 授权成功，values中为授权返回的参数（access_token等）
	 */
	public void onAuthComplete(Bundle values);

	/**
	 * API调用成功，response为服务器返回的内容
	 */
	public void onApiComplete(String response);

	/**
	 * 授权或分享出错
	 */
	public void onError(BaiduShareException e);
}
