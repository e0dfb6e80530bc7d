// Stand-in for the WeChat SDK response base type: the error code and text the app reports back.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public interface ErrCode {
		int ERR_OK = 0;
	}
}
