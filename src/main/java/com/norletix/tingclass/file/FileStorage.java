package com.norletix.tingclass.file;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the SD card (external storage). Every path is a folder relative to the card's root,
 * such as "tingclass_v2/TLDQ/audio/12/", plus a file name. Text is read and written as UTF-8.
 */
public class FileStorage {

	private File root = null;

	public FileStorage(Context context) {
		this.root = Environment.getExternalStorageDirectory();
	}

	/**
	 * 文件是否存在;fileName 为 null 时判断文件夹是否存在
	 */
	public boolean fileExists(String dir, String fileName) {
		if (fileName == null) {
			return new File(root, dir).isDirectory();
		}
		return new File(new File(root, dir), fileName).exists();
	}

	/**
	 * 创建文件夹,缺少的上级文件夹一并创建
	 */
	public void createDir(String dir) {
		new File(root, dir).mkdirs();
	}

	/**
	 * 创建空文件,文件夹不存在时先创建文件夹。已存在的文件保持不变。
	 */
	public void createFile(String dir, String fileName) {
		File folder = new File(root, dir);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		try {
			new File(folder, fileName).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteFile(String dir, String fileName) {
		new File(new File(root, dir), fileName).delete();
	}

	/**
	 * 文件的绝对路径,文件本身不必存在
	 */
	public String getFileAllPath(String dir, String fileName) {
		return new File(new File(root, dir), fileName).getAbsolutePath();
	}

	/**
	 * Returns the whole file as text, or null when it cannot be read.
	 */
	public String getFileContent(String dir, String fileName) {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(new File(root, dir), fileName));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 用 content 覆盖文件原有内容
	 */
	public void writeToFile(String content, String dir, String fileName) throws IOException {
		OutputStream os = new FileOutputStream(new File(new File(root, dir), fileName));
		try {
			os.write(content.getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}
}
