/*
 * Downloads image bytes over HTTP and decodes images from files or byte arrays, shrinking them by
 * a power of two. Each decode runs twice: a bounds-only pass fills outWidth and outHeight,
 * getSampleSize picks the factor, then the real pass decodes. The four-argument download feeds the
 * downloaded bytes to decodeFromByteArray.
 */
package com.baidu.sharesdk.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的下载和解码，解码时按2的幂缩小，使宽高都不超过要求的大小
 */
public class ImageTool {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * 下载网络图片
	 * @return 图片的字节内容，下载失败时为null
	 */
	public static byte[] decodeRemoteImage(Context context, String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200 yields null, so an error body is never returned as image
			// data.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole body is read into memory; the finally block closes the stream and
			// disconnects on every path, including the early null return.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载网络图片并缩小到指定宽高以内，失败时为null
	 */
	public static Bitmap decodeRemoteImage(Context context, String url, int width, int height) {
		byte[] data = decodeRemoteImage(context, url);
		if (data == null) {
			return null;
		}
		return decodeFromByteArray(data, width, height);
	}

	/**
	 * 解码本地图片文件，缩小到指定宽高以内，失败时为null
	 */
	public static Bitmap decodeFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 解码图片的字节内容，缩小到指定宽高以内，失败时为null
	 */
	public static Bitmap decodeFromByteArray(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = getSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// A non-positive limit on either side disables shrinking, and the image decodes at full
		// size.
		if (width <= 0 || height <= 0) {
			return sampleSize;
		}
		// The factor doubles until both integer-divided sides fit; e.g. a 1000x600 image with
		// limits 300x300 tries 1 (1000>300), then 2 (500>300), then 4 (250 and 150 fit), and
		// returns 4.
		while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
