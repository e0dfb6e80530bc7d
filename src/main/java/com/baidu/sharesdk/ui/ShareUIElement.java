/*
 * Getter-only holder for one customised UI element's type, resource id, text color and background;
 * this class declares no way to set them.
 */
package com.baidu.sharesdk.ui;

import android.graphics.drawable.Drawable;

/**
 * 自定义界面中的一个元素：类型、资源id、文字颜色和背景图
 * 文字颜色为0、背景图为null时表示未设置，界面使用默认值
 */
public class ShareUIElement {
	private int elementType;
	private int resourceId;
	private int textColor;
	private Drawable backgroundDrawable;

	public int getElementType() {
		return elementType;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getTextColor() {
		return textColor;
	}

	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}
}
