/*
 * Mutable course bean, similar to RecommandCourseObj but with logoOK held as a String and an extra
 * topid. Accessors neither validate nor convert, so unset strings stay null and unset ints stay 0.
 */
package com.norletix.tingclass.obj;

public class TotalCoursesObj {
	private int id;
	private String catname;
	private int catid;
	private int lessoncount;
	private String logoRemote;
	private String logoLocal;
	/**
	 * A String here, unlike the int logoOK of RecommandCourseObj, so code moving values between
	 * the two must convert.
	 */
	private String logoOK;
	/**
	 * Stored as given, with no check against any top category.
	 */
	private int topid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getLessoncount() {
		return lessoncount;
	}

	public void setLessoncount(int lessoncount) {
		this.lessoncount = lessoncount;
	}

	public String getLogoRemote() {
		return logoRemote;
	}

	public void setLogoRemote(String logoRemote) {
		this.logoRemote = logoRemote;
	}

	public String getLogoLocal() {
		return logoLocal;
	}

	public void setLogoLocal(String logoLocal) {
		this.logoLocal = logoLocal;
	}

	public String getLogoOK() {
		return logoOK;
	}

	public void setLogoOK(String logoOK) {
		this.logoOK = logoOK;
	}

	public int getTopid() {
		return topid;
	}

	public void setTopid(int topid) {
		this.topid = topid;
	}
}
