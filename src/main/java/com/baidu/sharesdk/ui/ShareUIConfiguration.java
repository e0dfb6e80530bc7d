/*
 * Keeps one process-wide set of five page configurations in slots 0 to 4, each created empty when
 * the instance is built. addConfigPage replaces a slot chosen by the page's own index. The lookups
 * scan the slots in order for the first page whose index matches, then search that page's elements
 * by type, or by type and resource id.
 */
package com.baidu.sharesdk.ui;

import java.util.ArrayList;

public class ShareUIConfiguration {
	/**
	 * Created lazily by getInstance under a lock on the class, so concurrent first calls share one
	 * instance.
	 */
	private static ShareUIConfiguration mUIConfiguration = null;
	private ShareUIPage[] mConfigPages = null;

	private ShareUIConfiguration() {
		mConfigPages = new ShareUIPage[5];
		mConfigPages[0] = new ShareUIPage(0);
		mConfigPages[1] = new ShareUIPage(1);
		mConfigPages[2] = new ShareUIPage(2);
		mConfigPages[3] = new ShareUIPage(3);
		mConfigPages[4] = new ShareUIPage(4);
	}

	public static ShareUIConfiguration getInstance() {
		synchronized (ShareUIConfiguration.class) {
			if (mUIConfiguration == null) {
				mUIConfiguration = new ShareUIConfiguration();
			}
		}
		return mUIConfiguration;
	}

	public void addConfigPage(ShareUIPage pageConfig) {
		int pageIndex = pageConfig.getPageIndex();
		// A page whose index is outside 0 to 4 is dropped without any signal; a valid index
		// overwrites whatever page held that slot.
		if (pageIndex < 5 && pageIndex >= 0) {
			mConfigPages[pageIndex] = pageConfig;
		}
	}

	public void clearPages() {
		for (ShareUIPage tempPage : mConfigPages) {
			// Only the elements are cleared; the five page objects stay in place, so index lookups
			// still find them.
			tempPage.clearUIElements();
		}
	}

	public ShareUIPage getPageConfigByIndex(int pageIndex) {
		for (ShareUIPage tempPage : mConfigPages) {
			if (tempPage.getPageIndex() == pageIndex) {
				return tempPage;
			}
		}
		return null;
	}

	public void initUIPage(String filePath) {

	}

	/**
	 * Returns null when no page has the index, its element list is null, or no element has the
	 * type; on several matches the first in list order wins.
	 */
	public ShareUIElement getElementConfigByElementType(int pageIndex, int elementType) {
		ShareUIElement resultElement = null;
		for (ShareUIPage tempPage : mConfigPages) {
			if (tempPage.getPageIndex() == pageIndex) {
				ArrayList<ShareUIElement> elementList = tempPage.getUIElements();
				if (elementList != null) {
					for (ShareUIElement tempElement : elementList) {
						if (tempElement.getElementType() == elementType) {
							resultElement = tempElement;
							return resultElement;
						}
					}
				}
				// only the first page with a matching index is searched
				return resultElement;
			}
		}
		return resultElement;
	}

	/**
	 * Same search as by type alone, but an element must also carry the given resource id.
	 */
	public ShareUIElement getElementConfigByElementId(int pageIndex, int elementType, int elementResId) {
		ShareUIElement resultElement = null;
		for (ShareUIPage tempPage : mConfigPages) {
			if (tempPage.getPageIndex() == pageIndex) {
				ArrayList<ShareUIElement> elementList = tempPage.getUIElements();
				if (elementList != null) {
					for (ShareUIElement tempElement : elementList) {
						if (tempElement.getElementType() == elementType && tempElement.getResourceId() == elementResId) {
							resultElement = tempElement;
							return resultElement;
						}
					}
				}
				// only the first page with a matching index is searched
				return resultElement;
			}
		}
		return resultElement;
	}
}
