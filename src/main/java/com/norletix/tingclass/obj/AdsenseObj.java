/*
 * Holds an ad's image address and link; the class has no setters and exposes both only through
 * getters.
 */
package com.norletix.tingclass.obj;

/**
 * 头部广告:图片地址和点击后打开的链接
 */
public class AdsenseObj {

	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
