/*
 * Holds one message's id, title, body, link and time, exposed only through getters with no
 * setters.
 */
package com.norletix.tingclass.obj;

/**
 * 服务器下发的一条消息。msgid 越大消息越新,下次请求时以最大的 msgid 作为 latestid。
 */
public class MessageObj {

	private int msgid;
	private String msgtitle;
	private String msgcontent;
	private String url;
	private String msgtime;

	public int getMsgid() {
		return msgid;
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public String getUrl() {
		return url;
	}

	public String getMsgtime() {
		return msgtime;
	}
}
