/*
 * Background task that downloads one image URL and writes the bytes to the cache file. It then
 * decodes that file shrunk to fit the given size and sets the result on the ImageView on the UI
 * thread.
 */
package com.baidu.sharesdk.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.baidu.sharesdk.R.ImageTool;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载分享的图片，保存到指定的缓存文件，再按指定宽高解码后显示在ImageView中
 */
public class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageView mImageView;
    private String mCachePath;
    private int mWidth;
    private int mHeight;

    public LoadImageTask(ImageView imageView, String cachePath, int width, int height) {
        this.mImageView = imageView;
        this.mCachePath = cachePath;
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used. With no URL, a failed download or a failed write,
        // onPostExecute receives null and the view is cleared.
        if (urls == null || urls.length <= 0) {
            return null;
        }
        byte[] data = ImageTool.decodeRemoteImage(mImageView.getContext(), urls[0]);
        if (data == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mCachePath);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // Decoding from the saved file rather than the bytes means the cache file must be fully
        // written first.
        return ImageTool.decodeFromFile(mCachePath, mWidth, mHeight);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        mImageView.setImageBitmap(result);
    }
}
