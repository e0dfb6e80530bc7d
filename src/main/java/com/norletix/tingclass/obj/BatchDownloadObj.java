/*
 * Adds display numbering to a batch download row. pretitle, newtitle and intpre are set by the
 * caller and are never read from or written to the table.
 */
package com.norletix.tingclass.obj;

/**
 * 批量下载表中的一课。pretitle、newtitle 和 intpre 不在表里,是课程列表按显示顺序编号时填上的。
 */
public class BatchDownloadObj extends BatchDownloadStatusDatas {

	private String pretitle; // 例如 "第3课"
	private String newtitle; // 例如 "第3课 " + title
	/**
	 * Stored as given, with no range check.
	 */
	private int intpre; // 课序号,从1开始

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
