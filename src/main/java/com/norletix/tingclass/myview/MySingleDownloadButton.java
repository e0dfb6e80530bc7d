/*
 * A list-row button that shows, from the batch download table, whether one lesson's audio is
 * downloaded, and downloads it when clicked. setParams supplies the table and the lesson and must
 * run before any click. A click raises the downloading flag, starts a half-second progress loop on
 * the main thread and runs the blocking download on a worker thread. The worker records the result
 * in the table and posts back to clear the flag and set the final label, which also ends the
 * progress loop.
 */
package com.norletix.tingclass.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.BatchDownloadObj;
import com.norletix.tingclass.utils.DataFormat;
import com.norletix.tingclass.utils.HttpObject;

import java.io.IOException;

/**
 * 课程列表中每一课的下载按钮：显示该课音频是否已下载，点击下载单个音频
 */
public class MySingleDownloadButton extends Button {

	/**
	 * All three stay null until setParams runs; onAttachedToWindow checks table for null, but the
	 * click handler assumes all three are set.
	 */
	private Context context = null;
	private BatchDownloadsTable table = null;
	private BatchDownloadObj lesson = null;

	// 是否正在下载
	private boolean downloading = false;

	/**
	 * The rows are inflated on a worker thread (CourseClickLogic), which has no Looper, so the
	 * handler is bound to the main thread's Looper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MySingleDownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 不获取焦点，否则列表项的点击事件无法响应
		setFocusable(false);
		setFocusableInTouchMode(false);
		setOnClickListener(new DownloadOnClickListener());
	}

	/**
	 * It reads the table at once through showStatus, so table and lesson must not be null.
	 */
	public void setParams(Context context, BatchDownloadsTable table, BatchDownloadObj lesson) {
		this.context = context;
		this.table = table;
		this.lesson = lesson;
		showStatus();
	}

	// 根据批量下载表显示下载状态
	private void showStatus() {
		if (table.isDownloadedOK(lesson.getLessonid())) {
			setText("已下载");
		} else {
			setText("下载");
		}
	}

	/**
	 * The cached row is shown again after a batch download, so the status is read again whenever
	 * it is attached, except while this button's own download runs.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (table != null && !downloading) {
			showStatus();
		}
	}

	private class DownloadOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores the tap while this button is downloading or when the table already marks the
			// lesson as done, so a second tap never starts a parallel download.
			if (downloading || table.isDownloadedOK(lesson.getLessonid())) {
				return;
			}
			// Set on the main thread before any work starts. The progress loop and
			// onAttachedToWindow both read it, and only the posted completion runnables clear it.
			downloading = true;
			setText("0%");
			// 与批量下载相同的存放位置
			final String path = "tingclass_v2/TLDQ/audio/" + lesson.getCatid() + "/";
			final String fileName = lesson.getLessonid() + ".mp3";
			// The URL is prehost and mediafile joined directly. Example: catid 12 and lessonid 305
			// give the file tingclass_v2/TLDQ/audio/12/305.mp3.
			final HttpObject httpObject = new HttpObject(context, lesson.getPrehost() + lesson.getMediafile(), path, fileName);

			// 每半秒显示一次下载进度
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Once a completion runnable has cleared the flag, the loop stops rescheduling
					// itself.
					if (!downloading) {
						return;
					}
					// The length stays 0 until the connection opens and is -1 without Content-Length.
					if (httpObject.getDownloadContentLength() > 0) {
						// Passes the bytes received so far and the total length to
						// DataFormat.transToPercent for the label.
						setText(DataFormat.transToPercent(httpObject.getProgress(), httpObject.getDownloadContentLength()));
					}
					// Reschedules itself on the main looper every 500 ms until the flag clears.
					handler.postDelayed(this, 500);
				}
			});

			// The blocking download runs off the main thread; only runnables posted to the handler
			// touch the view.
			new Thread(new Runnable() {

				@Override
				public void run() {
					FileStorage fileStorage = new FileStorage(context);
					// Creates the course folder, with any missing parents, before the download
					// writes into it.
					if (!fileStorage.fileExists(path, null)) {
						fileStorage.createDir(path);
					}
					try {
						httpObject.download();
						// Marks the lesson as downloaded only after download returns without an
						// IOException.
						table.setToDownloadEnd(lesson.getLessonid());
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Clearing the flag on the main thread also stops the progress
								// loop at its next tick.
								downloading = false;
								setText("已下载");
							}
						});
					} catch (IOException e) {
						// 删除未下载完的文件，该课保持未下载
						if (fileStorage.fileExists(path, fileName)) {
							fileStorage.deleteFile(path, fileName);
						}
						// Sets every row for this lesson back to not downloaded, so
						// getNotDownloadDatas lists it again and the label offers the download.
						table.setToNotDownloading(lesson.getLessonid());
						handler.post(new Runnable() {

							@Override
							public void run() {
								downloading = false;
								setText("下载");
								Toast.makeText(context, lesson.getTitle() + "\n下载异常!", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
