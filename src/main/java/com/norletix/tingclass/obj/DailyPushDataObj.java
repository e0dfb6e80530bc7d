/*
 * Holds the daily push title, date, image address and text, exposed only through getters with no
 * setters.
 */
package com.norletix.tingclass.obj;

/**
 * 每日推送的内容,同一份JSON也原样存成当天的push.json
 */
public class DailyPushDataObj {

	private String title;
	private String fullpushtime; // 推送日期,显示在标题后的括号里
	private String image; // 图片地址
	private String content;

	public String getTitle() {
		return title;
	}

	public String getFullpushtime() {
		return fullpushtime;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}
}
