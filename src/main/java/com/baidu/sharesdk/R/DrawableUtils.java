/*
 * Loads text and PNG images packaged on the class path beside this class, by name. Text comes from
 * one properties file, parsed once and cached in a static field under the class lock. Images are
 * decoded again on every call, then optionally scaled by screen density or to a fixed pixel size
 * and wrapped as drawables. The Context is used only for display metrics and resources, never to
 * find the files.
 */
package com.baidu.sharesdk.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 分享SDK自带的文字和图片，按名字取用
 * 文字在strings.properties（UTF-8）中，图片为同目录下的"名字.png"，都随代码一起打包
 */
public class DrawableUtils {
	private static final String STRINGS_FILE = "strings.properties";
	private static Properties mStrings = null;

	/**
	 * 取得文字，没有该名字时返回null
	 */
	public static String getString(Context context, String name) {
		return getStrings().getProperty(name);
	}

	/**
	 * Whatever the first call loaded stays cached and is never reloaded, even if that was nothing
	 * because the file was missing or unreadable, so later lookups of absent keys return null.
	 */
	private static synchronized Properties getStrings() {
		if (mStrings == null) {
			mStrings = new Properties();
			InputStream in = DrawableUtils.class.getResourceAsStream(STRINGS_FILE);
			if (in != null) {
				try {
					mStrings.load(new InputStreamReader(in, "UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeStream(in);
				}
			}
		}
		return mStrings;
	}

	/**
	 * 取得原始大小的图片，没有该图片时返回null
	 */
	public static Bitmap getOriBitmap(Context context, String name) {
		InputStream in = DrawableUtils.class.getResourceAsStream(name + ".png");
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			closeStream(in);
		}
	}

	/**
	 * 取得按屏幕密度缩放后的图片，图片按每像素1dp绘制
	 */
	public static Bitmap getBitmap(Context context, String name) {
		Bitmap bmp = getOriBitmap(context, name);
		if (bmp == null) {
			return null;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Each scaled side is rounded and kept at least 1 pixel, because createScaledBitmap
		// rejects zero sizes; e.g. a 48x48 image at density 1.5 becomes 72x72.
		int width = Math.max(1, Math.round(bmp.getWidth() * density));
		int height = Math.max(1, Math.round(bmp.getHeight() * density));
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static Drawable getDrawable(Context context, String name) {
		Bitmap bmp = getBitmap(context, name);
		if (bmp == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bmp);
	}

	/**
	 * 取得缩放到指定宽高（像素）的图片
	 */
	public static Drawable resizeImage(Context context, String name, int width, int height) {
		Bitmap bmp = getOriBitmap(context, name);
		if (bmp == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(),
				Bitmap.createScaledBitmap(bmp, width, height, true));
	}

	private static void closeStream(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}
}
