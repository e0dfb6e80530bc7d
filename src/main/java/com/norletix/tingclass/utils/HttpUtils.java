package com.norletix.tingclass.utils;

import android.content.Context;

import com.norletix.tingclass.file.FileStorage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests to the content server. A request that cannot be made, or that the server answers
 * with a status other than 2xx, throws IOException; the text methods never return null.
 * When the system property tingclass.server is set (e.g. http://127.0.0.1:8080), every request
 * goes to that server instead, keeping the path and query of the URL; unset, the URL is used as
 * written.
 */
public class HttpUtils {

	private static final String SERVER_PROPERTY = "tingclass.server";

	/**
	 * GET 请求,返回响应正文(UTF-8),空正文返回 ""
	 */
	public String getStringWithGet(String url) throws IOException {
		HttpURLConnection conn = openConnection(url);
		try {
			return new String(readBody(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST 表单请求,params 原样作为请求正文,例如 "a=1&b=2"
	 */
	public String getStringWithPost(String url, String params) throws IOException {
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.close();
			return new String(readBody(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Saves the URL's content as fileName in the storage folder dir, creating the folder when
	 * missing, and returns 1. Returns 0 when the file cannot be stored there. A failed request
	 * throws IOException; a transfer broken halfway also removes the partial file.
	 */
	public int download(Context context, String url, String dir, String fileName) throws IOException {
		FileStorage fs = new FileStorage(context);
		if (!fs.fileExists(dir, null)) {
			fs.createDir(dir);
			if (!fs.fileExists(dir, null)) {
				return 0;
			}
		}
		HttpURLConnection conn = openConnection(url);
		try {
			InputStream is = getInputStream(conn);
			OutputStream os = null;
			try {
				os = new FileOutputStream(fs.getFileAllPath(dir, fileName));
			} catch (FileNotFoundException e) {
				is.close();
				return 0;
			}
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
			} catch (IOException e) {
				os.close();
				fs.deleteFile(dir, fileName);
				throw e;
			} finally {
				is.close();
			}
			return 1;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 打开连接;设置了 tingclass.server 时换掉协议和主机(含端口)
	 */
	private HttpURLConnection openConnection(String url) throws IOException {
		URL u = new URL(url);
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.equals("")) {
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			u = new URL(server + u.getFile());
		}
		return (HttpURLConnection) u.openConnection();
	}

	private InputStream getInputStream(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + ": " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private byte[] readBody(HttpURLConnection conn) throws IOException {
		InputStream is = getInputStream(conn);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
