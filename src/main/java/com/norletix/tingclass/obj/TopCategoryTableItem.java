/*
 * Field-for-field holder of a top category's id, name, lesson count and flag, with direct getters
 * and setters. TopCategorysObj has the same fields plus an extra id.
 */
package com.norletix.tingclass.obj;

public class TopCategoryTableItem {

	private int topid; // 专题ID
	private String topname; // 专题名称
	private int toplessoncount; // 专题课程总数量
	private int topflag; // 专题标识

	public String getTopname() {
		return topname;
	}

	public void setTopname(String topname) {
		this.topname = topname;
	}

	public int getToplessoncount() {
		return toplessoncount;
	}

	public void setToplessoncount(int toplessoncount) {
		this.toplessoncount = toplessoncount;
	}

	public int getTopid() {
		return topid;
	}

	public void setTopid(int topid) {
		this.topid = topid;
	}

	public int getTopflag() {
		return topflag;
	}

	public void setTopflag(int topflag) {
		this.topflag = topflag;
	}
}
