/*
 * One page of customised UI, identified by an index fixed at construction; getUIElements returns
 * the live list, so callers add elements through it.
 */
package com.baidu.sharesdk.ui;

import java.util.ArrayList;

/**
 * 自定义界面的一页，按页序号保存该页的界面元素
 */
public class ShareUIPage {
	private int pageIndex;
	private ArrayList<ShareUIElement> uiElements = new ArrayList<ShareUIElement>();

	public ShareUIPage(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ArrayList<ShareUIElement> getUIElements() {
		return uiElements;
	}

	public void clearUIElements() {
		uiElements.clear();
	}
}
