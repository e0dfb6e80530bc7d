/*
 * Checked exception that carries a numeric error code with its message; Utility reports request
 * I/O failures with code 2.
 */
package com.baidu.sharesdk;

/**
 * 分享SDK的异常，带有错误码和错误信息
 */
public class BaiduShareException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public BaiduShareException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
