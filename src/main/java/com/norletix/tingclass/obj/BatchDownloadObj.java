package com.norletix.tingclass.obj;

/**
 * 批量下载表中的一课。pretitle、newtitle 和 intpre 不在表里,是课程列表按显示顺序编号时填上的。
 */
public class BatchDownloadObj {

	private int lessonid;
	private int catid;
	private String title;
	private String prehost;
	private String mediafile;

	private String pretitle; // 例如 "第3课"
	private String newtitle; // 例如 "第3课 " + title
	private int intpre; // 课序号,从1开始

	public int getLessonid() {
		return lessonid;
	}

	public void setLessonid(int lessonid) {
		this.lessonid = lessonid;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrehost() {
		return prehost;
	}

	public void setPrehost(String prehost) {
		this.prehost = prehost;
	}

	public String getMediafile() {
		return mediafile;
	}

	public void setMediafile(String mediafile) {
		this.mediafile = mediafile;
	}

	public String getPretitle() {
		return pretitle;
	}

	public void setPretitle(String pretitle) {
		this.pretitle = pretitle;
	}

	public void setNewtitle(String newtitle) {
		this.newtitle = newtitle;
	}

	public int getIntpre() {
		return intpre;
	}

	public void setIntpre(int intpre) {
		this.intpre = intpre;
	}
}
