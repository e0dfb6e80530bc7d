/*
 * Wraps one lesson's body text; LessonContentsTable.getContentFromDB fills it from the content
 * column.
 */
package com.norletix.tingclass.obj;

/**
 * 一课的正文
 */
public class LessonContentObj {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
