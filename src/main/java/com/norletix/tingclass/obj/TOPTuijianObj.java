/*
 * Holds an opening recommendation's image address and page link, exposed only through getters.
 */
package com.norletix.tingclass.obj;

/**
 * 开篇推荐:图片地址和点击后打开的网页
 */
public class TOPTuijianObj {

	private String img_url;
	private String url;

	public String getImg_url() {
		return img_url;
	}

	public String getUrl() {
		return url;
	}
}
