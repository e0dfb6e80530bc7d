/*
 * Downloads one URL into a file in the app's file storage and counts the bytes written, so another
 * thread can poll progress against the content length. The progress count is never reset, so it
 * keeps adding up if download is called again on the same object.
 */
package com.norletix.tingclass.utils;

import android.content.Context;

import com.norletix.tingclass.file.FileStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpObject {
	private String url;
	private String path;
	private String fileName;

	public HttpObject(Context context, String url, String path, String fileName) {
		this.fileStorage = new FileStorage(context);
		this.url = url;
		this.path = path;
		this.fileName = fileName;
	}

	private int progress = 0;
	private boolean downloadOK = false;
	private FileStorage fileStorage = null;
	/**
	 * Set from the response header before any bytes are read. HttpURLConnection reports -1 when
	 * the length is unknown.
	 */
	private int downloadContentLength = 0;
	private boolean downloadError = false;

	public int getDownloadContentLength() {
		return this.downloadContentLength;
	}

	public int getProgress() {
		return this.progress;
	}

	/**
	 * 文件下载
	 * 
	 * @throws IOException
	 */
	public void download() throws IOException {
		// Creates the target file if it is missing, then opens it for overwrite.
		if (!fileStorage.fileExists(path, fileName)) {
			fileStorage.createFile(path, fileName);
		}
		String filePath = fileStorage.getFileAllPath(path, fileName);
		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		is = getInputStreamFromUrl(url);
		int len = 0;
		bis = new BufferedInputStream(is);
		try {
			bos = new BufferedOutputStream(new FileOutputStream(filePath));
			byte[] buffer = new byte[1024];
			// Reads 1024-byte chunks until read returns -1. For example, a 2500-byte body adds
			// 1024, 1024 and then 452 to progress.
			while ((len = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
				progress += len;
			}
		} finally {
			// Runs in the finally block, so both streams are closed even when a write fails.
			bis.close();
			if (bos != null)
				bos.close();
		}
	}

	private InputStream getInputStreamFromUrl(String url) throws MalformedURLException, IOException {
		HttpURLConnection urlcon = (HttpURLConnection) (new URL(url).openConnection());
		downloadContentLength = urlcon.getContentLength();
		InputStream is = urlcon.getInputStream();
		return is;
	}
}
