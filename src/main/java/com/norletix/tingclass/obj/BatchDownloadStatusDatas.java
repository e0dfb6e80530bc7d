/*
 * Mutable data holder with no logic of its own; each getter returns its field as stored and each
 * setter overwrites it. Nothing links the fields, so setting progress does not check it against
 * total. The ints start at 0 and the strings at null until set.
 */
package com.norletix.tingclass.obj;

public class BatchDownloadStatusDatas {
	
	private String title;
	private int lessonid;
	private int catid;
	/**
	 * Stored exactly as given, with no clamping to zero or to total.
	 */
	private int progress;
	private int total;
	private String mediafile;
	private String prehost;
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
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
	public String getMediafile() {
		return mediafile;
	}
	public void setMediafile(String mediafile) {
		this.mediafile = mediafile;
	}
	public String getPrehost() {
		return prehost;
	}
	public void setPrehost(String prehost) {
		this.prehost = prehost;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}

}
