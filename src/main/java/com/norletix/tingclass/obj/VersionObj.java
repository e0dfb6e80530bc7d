/*
 * Holds a version as a double with a description and a URL. Callers compare versions numerically
 * through getVersion.
 */
package com.norletix.tingclass.obj;

public class VersionObj {
	private double version;
	private String des;
	private String softurl;
	
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public double getVersion() {
		return version;
	}
	public void setVersion(double version) {
		this.version = version;
	}
	public String getSofturl() {
		return softurl;
	}
	public void setSofturl(String softurl) {
		this.softurl = softurl;
	}
}
