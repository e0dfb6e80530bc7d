/*
 * Holds one user setting, the body-text font size, given at construction.
 */
package com.norletix.tingclass.obj;

/**
 * 用户配置,目前只有正文字号
 */
public class UserConfigObj {

	private int fontSize;

	public UserConfigObj(int fontSize) {
		this.fontSize = fontSize;
	}
}
