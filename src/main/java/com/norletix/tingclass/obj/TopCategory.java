package com.norletix.tingclass.obj;

import java.util.List;

/**
 * 顶级分类。本身不入库,它的每个子分类各存一行,并带上这里的 flag 作为 topflag。
 */
public class TopCategory {

	private int flag; // 分类标识,1 或 2,对应分类页的两个标签
	private List<TopCategoryChild> child;

	public int getFlag() {
		return flag;
	}

	public List<TopCategoryChild> getChild() {
		return child;
	}
}
