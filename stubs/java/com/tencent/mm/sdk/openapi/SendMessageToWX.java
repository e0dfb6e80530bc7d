// Stand-in for the WeChat SDK "send message" request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneTimeline = 1;

		// 默认 0：发送给会话
		public int scene;
		public WXMediaMessage message;
	}
}
