/*
 * Downloads the audio files of one category's not-yet-downloaded lessons on a background thread
 * and reports progress by broadcast and through the BatchDownloadStaticObj singleton.
 * onStartCommand reads catid, clears IS_STOP and starts a BatchDownloadThread. That thread copies
 * catid and walks the rows returned by getNotDownloadDatas. For each lesson it opens an HTTP
 * stream and copies it in 1024-byte chunks into a per-category file. Download errors are posted to
 * the handler to show a toast, and the lesson's row is updated through setToDownloadEnd or
 * setToNotDownloading. onDestroy and stopService set IS_STOP and close the table shared with the
 * worker.
 */
package com.norletix.tingclass.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.BatchDownloadObj;
import com.norletix.tingclass.obj.BatchDownloadStaticObj;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 批量下载服务
 */
public class BatchDownloadService extends Service {

	/**
	 * One table instance serves every worker thread started by this service and is closed by both
	 * onDestroy and stopService.
	 */
	private BatchDownloadsTable table = new BatchDownloadsTable(this);
	/**
	 * Static flag polled by the worker between files and after every buffer read. onDestroy sets
	 * it and onStartCommand clears it, so it applies to whichever run is active.
	 */
	public static volatile boolean IS_STOP = false;
	/**
	 * Category of the most recent start request; each BatchDownloadThread copies it when
	 * constructed, so later starts do not change a running thread's category.
	 */
	private int catid;

	// handler
	private Handler handler = new Handler() {
		// what 0 means the URL could not be built and 1 means any other IOException; msg.obj
		// carries the lesson title used in the toast text.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BatchDownloadService.this,
						(String) msg.obj + "\n音频文件下载异常!", 1000).show();
				break;
			case 1:
				Toast.makeText(BatchDownloadService.this,
						(String) msg.obj + "\n下载异常!", 1000).show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 线程
	 */
	private class BatchDownloadThread implements Runnable {
		// 本次下载的分类, 之后再次启动服务不会改变它
		private int catid = BatchDownloadService.this.catid;

		public void run() {
			System.out.println("批量下载线程开始了!!!");
			// With no rows the toast is posted to the handler, because this method runs off the
			// main thread, and the thread ends without touching storage.
			List<BatchDownloadObj> objs = table.getNotDownloadDatas(catid);
			if (objs.size()<1) {
				// Toast 必须在主线程显示
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(BatchDownloadService.this, "已经全部下载完毕，无需要下载!", 1500).show();
					}
				});
				return;
			}
			for (BatchDownloadObj obj : objs) {
				// 判断是否停止
				if (IS_STOP) {
					break;
				}
				// 音频文件名
				String audioFileName = obj.getLessonid() + ".mp3";
				// 存放MP3文件目录
				String mp3DirPath = "tingclass_v2/TLDQ/audio/"
						+ catid + "/";
				// 存放MP3文件路径
				FileStorage fileStorage = new FileStorage(BatchDownloadService.this);
				// The full path is resolved before the directory and file are created, and is then
				// reused for the FileOutputStream below.
				String filePath = fileStorage.getFileAllPath(mp3DirPath, audioFileName);
								
				// 判断MP3文件所在目录是否存在,如不存在,新建一个
				if (!fileStorage.fileExists(mp3DirPath, null)) {
					fileStorage.createDir(mp3DirPath);
				}
				// 判断MP3文件是否存在
				if (!fileStorage.fileExists(mp3DirPath, audioFileName)) {
					fileStorage.createFile(mp3DirPath, audioFileName);
				}
				// One Intent is reused for every broadcast of this lesson; each putExtra
				// overwrites status and title, so a receiver sees only the latest status.
				Intent intent = new Intent();
				intent.setAction("com.norletix.tingclass.batchdownload.receiver");
				intent.putExtra("status", "prepare");
				intent.putExtra("title", obj.getTitle());
				sendBroadcast(intent);
				try {	
					// 网络声音URL地址
					String downUrl = obj.getPrehost() + obj.getMediafile();
					URL url = new URL(downUrl);
					// 获取链接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream is = conn.getInputStream();
					// 获取文件大小
					int total = conn.getContentLength();
					BatchDownloadStaticObj.getInstance().setTotal(total);
					BufferedInputStream bis = new BufferedInputStream(is);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));

					byte[] buffer = new byte[1024];
					int len;
					int progress = 0;

					intent.putExtra("status", "start");
					intent.putExtra("title", obj.getTitle());
					sendBroadcast(intent);
					BatchDownloadStaticObj.getInstance().setIsdownloading(true);
					while ((len = bis.read(buffer)) > 0) {
						bos.write(buffer, 0, len);
						// progress counts the bytes written so far; for example, after three full
						// reads it is 3072.
						progress += len;
						// The stop flag is checked after each chunk is written; on stop the
						// partial file is deleted and the row reset before leaving the loop.
						if (!IS_STOP) {
							// 保存到全局变量中
							BatchDownloadStaticObj.getInstance().setTitle(obj.getTitle());
							BatchDownloadStaticObj.getInstance().setProgress(progress);
							
							intent.putExtra("status", "downloading");
							intent.putExtra("title", obj.getTitle());
							sendBroadcast(intent);
						} else {
							if (fileStorage.fileExists(mp3DirPath, audioFileName)) {
								fileStorage.deleteFile(mp3DirPath, audioFileName);
							}
							table.setToNotDownloading(obj.getLessonid());
							break;
						}
					}
					bis.close();
					bos.close();
					// IS_STOP is read again, so a lesson is marked ended only if no stop was
					// requested during its copy.
					if (!IS_STOP) {
						table.setToDownloadEnd(obj.getLessonid());
					} else {
						table.setToNotDownloading(obj.getLessonid());
					}
					BatchDownloadStaticObj.getInstance().setIsdownloading(false);
				} catch (MalformedURLException e) {
					Message message = handler.obtainMessage();
					message.what = 0;
					message.obj = obj.getTitle();
					handler.sendMessage(message);
					table.setToNotDownloading(obj.getLessonid());
					BatchDownloadStaticObj.getInstance().setIsdownloading(false);
					e.printStackTrace();
				} catch (IOException e) {
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = obj.getTitle();
					handler.sendMessage(message);
					table.setToNotDownloading(obj.getLessonid());
					BatchDownloadStaticObj.getInstance().setIsdownloading(false);
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 0 means the catid extra is missing, or the intent itself (a sticky restart by the system); no
		// thread is started in that case.
		catid = intent == null ? 0 : intent.getIntExtra("catid", 0);
		if (catid == 0) {
			Toast.makeText(this, "下载异常!", 1000).show();
			return super.onStartCommand(intent, flags, startId);
		}
		IS_STOP = false;
		// Each start request spawns a new thread; threads from repeated starts run at the same
		// time and share IS_STOP.
		new Thread(new BatchDownloadThread()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean stopService(Intent name) {
		// Sets the flag before closing the table, so running workers stop at their next check.
		IS_STOP = true;
		table.close();
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		IS_STOP = true;
		table.close();
		super.onDestroy();
	}

}
