/*
 * Plain course bean whose getters and setters pass values straight through with no checks or
 * conversion. Unset ints read as 0 and unset strings as null.
 */
package com.norletix.tingclass.obj;

public class CourseObj {
	
	private int catid;
	
	private String catname;
	
	private int lessoncount;
	
	private String logoremote;
	
	/**
	 * An int here, so copying from Course, whose tags is a String, needs an explicit parse.
	 */
	private int tags;
	
	private int topid;

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public int getLessoncount() {
		return lessoncount;
	}

	public void setLessoncount(int lessoncount) {
		this.lessoncount = lessoncount;
	}

	public String getLogoremote() {
		return logoremote;
	}

	public void setLogoremote(String logoremote) {
		this.logoremote = logoremote;
	}

	public int getTags() {
		return tags;
	}

	public void setTags(int tags) {
		this.tags = tags;
	}

	public int getTopid() {
		return topid;
	}

	public void setTopid(int topid) {
		this.topid = topid;
	}
	
}
