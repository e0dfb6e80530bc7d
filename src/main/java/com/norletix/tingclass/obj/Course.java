/*
 * Mutable course bean whose accessors read and write fields directly. Nothing keeps related fields
 * in step: tags and tagsstr are separate strings, and the int recommand is not tied to the boolean
 * isRecomm. Callers must set each field they later read.
 */
package com.norletix.tingclass.obj;

public class Course {
	private int catid;
	private String catname;
	private String catdes;
	private String app_logo;
	/**
	 * Held as a String here, unlike the int tags field of CourseObj.
	 */
	private String tags;
	private int recommand;
	
	private String tagsstr;
	private int catlength;
	/**
	 * Defaults to false, so a new Course reads as not added until setAdd(true) is called.
	 */
	private boolean isAdd = false;
	/**
	 * Defaults to false and changes only through setRecomm; setRecommand does not update it.
	 */
	private boolean isRecomm = false;
	
	/**
	 * The boolean accessors follow the JavaBean pattern: the getter keeps the is prefix and the
	 * setter drops it.
	 */
	public boolean isRecomm() {
		return isRecomm;
	}
	public void setRecomm(boolean isRecomm) {
		this.isRecomm = isRecomm;
	}
	public boolean isAdd() {
		return isAdd;
	}
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public int getCatid() {
		return catid;
	}
	public void setCatid(int catid) {
		this.catid = catid;
	}
	public String getCatdes() {
		return catdes;
	}
	public void setCatdes(String catdes) {
		this.catdes = catdes;
	}
	public String getApp_logo() {
		return app_logo;
	}
	public void setApp_logo(String app_logo) {
		this.app_logo = app_logo;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getTagsstr() {
		return tagsstr;
	}
	public void setTagsstr(String tagsstr) {
		this.tagsstr = tagsstr;
	}
	public int getCatlength() {
		return catlength;
	}
	public void setCatlength(int catlength) {
		this.catlength = catlength;
	}
	public int getRecommand() {
		return recommand;
	}
	public void setRecommand(int recommand) {
		this.recommand = recommand;
	}
}
