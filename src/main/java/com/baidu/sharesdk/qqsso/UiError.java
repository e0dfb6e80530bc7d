/*
 * Public mutable holder for a login failure's numeric code, short message and optional detail.
 */
package com.baidu.sharesdk.qqsso;

/**
 * QQ登录出错时的错误信息
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
