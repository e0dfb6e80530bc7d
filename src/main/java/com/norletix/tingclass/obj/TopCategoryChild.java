/*
 * Holds one subcategory's id, title and lesson count, exposed only through getters with no
 * setters.
 */
package com.norletix.tingclass.obj;

/**
 * 顶级分类下的子分类(专题)
 */
public class TopCategoryChild {

	private int id; // 专题ID
	private String title; // 专题名称
	private int contentnum; // 专题课程总数量

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getContentnum() {
		return contentnum;
	}
}
