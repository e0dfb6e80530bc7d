/*
 * Mutable course bean that carries both a remote and a local logo path, with an int flag beside
 * them. Accessors only read and write fields, and nothing ties logoOK to whether logoLocal is set.
 * A fresh instance has isUserAddsData false.
 */
package com.norletix.tingclass.obj;

public class RecommandCourseObj {

	private int id;
	private int catid;
	private String catname;
	
	private int lessoncount;
	
	private String logoRemote;
	private String logoLocal;
	/**
	 * An int here but a String in TotalCoursesObj, so copying between the two needs a conversion.
	 */
	private int logoOK;
	
	/**
	 * Starts false and changes only through setUserAddsData.
	 */
	private boolean isUserAddsData = false;

	public boolean isUserAddsData() {
		return isUserAddsData;
	}

	public void setUserAddsData(boolean isUserAddsData) {
		this.isUserAddsData = isUserAddsData;
	}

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

	public int getLogoOK() {
		return logoOK;
	}

	public void setLogoOK(int logoOK) {
		this.logoOK = logoOK;
	}
	
}
