package com.norletix.tingclass.obj;

/**
 * The one batch download status of the process: the fields of BatchDownloadStatusDatas plus
 * whether a file is being downloaded right now. The service writes it from its worker thread.
 */
public class BatchDownloadStaticObj extends BatchDownloadStatusDatas {

	private static final BatchDownloadStaticObj instance = new BatchDownloadStaticObj();

	private boolean isdownloading = false;

	private BatchDownloadStaticObj() {
	}

	public static BatchDownloadStaticObj getInstance() {
		return instance;
	}

	public void setIsdownloading(boolean isdownloading) {
		this.isdownloading = isdownloading;
	}
}
