/*
 * Holds one lesson's identifiers, audio address parts, lyrics state and optional body.
 * LessonDatasTable's mapper fills all fields except content, which must be set separately.
 */
package com.norletix.tingclass.obj;

/**
 * 一课的数据。从服务器解析时带着正文 content;从课程名录表读出时 content 为空,要另从课程内容表补上。
 */
public class LessonDataObj {

	private int lessonid;
	private int catid;
	private String title;
	private String prehost; // 音频地址前缀,直接拼上 mediafile 就是完整地址
	private String mediafile;
	/**
	 * 0 字幕未获取,1 本课没有字幕,2 字幕已下载
	 */
	private int lrcstatus;
	private String lrcurl; // 字幕文件名,没有时为 null
	private String content;

	public int getLessonid() {
		return lessonid;
	}

	public void setLessonid(int lessonid) {
		this.lessonid = lessonid;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrehost() {
		return prehost;
	}

	public void setPrehost(String prehost) {
		this.prehost = prehost;
	}

	public String getMediafile() {
		return mediafile;
	}

	public void setMediafile(String mediafile) {
		this.mediafile = mediafile;
	}

	public int getLrcstatus() {
		return lrcstatus;
	}

	/**
	 * Accepts any int; only the value 2 counts as downloaded in LessonDatasTable.isLRCDownloadOK.
	 */
	public void setLrcstatus(int lrcstatus) {
		this.lrcstatus = lrcstatus;
	}

	public String getLrcurl() {
		return lrcurl;
	}

	public void setLrcurl(String lrcurl) {
		this.lrcurl = lrcurl;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Stays null on objects built by LessonDatasTable until it is set here.
	 */
	public void setContent(String content) {
		this.content = content;
	}
}
