package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletix.tingclass.obj.BatchDownloadStaticObj;
import com.norletix.tingclass.utils.DataFormat;

/**
 * 批量下载页面：启动批量下载服务，显示当前下载的课程和进度，可停止下载
 */
public class BatchDownloadActivity extends Activity {

	private int catid;
	private String catname;

	private TextView lessonTitle = null;
	private ProgressBar progressBar = null;
	private TextView percent = null;

	private Intent serviceIntent = null;

	/**
	 * The service sends status prepare, start and downloading for each lesson. Progress and total
	 * are read from BatchDownloadStaticObj, which the service fills before each "downloading".
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("status");
			lessonTitle.setText(intent.getStringExtra("title"));
			BatchDownloadStaticObj obj = BatchDownloadStaticObj.getInstance();
			// total is -1 when the server sends no length, so no percentage is shown then
			if ("downloading".equals(status) && obj.getTotal() > 0) {
				progressBar.setMax(obj.getTotal());
				progressBar.setProgress(obj.getProgress());
				percent.setText(DataFormat.transToPercent(obj.getProgress(), obj.getTotal()));
			} else {
				progressBar.setProgress(0);
				percent.setText("准备下载...");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		catid = getIntent().getIntExtra("catid", 0);
		catname = getIntent().getStringExtra("catname");

		// 本页面没有布局文件，控件在代码中创建
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);

		TextView courseTitle = new TextView(this);
		courseTitle.setText(catname + "  批量下载");
		layout.addView(courseTitle);

		lessonTitle = new TextView(this);
		layout.addView(lessonTitle);

		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		layout.addView(progressBar);

		percent = new TextView(this);
		percent.setText("准备下载...");
		layout.addView(percent);

		Button stopButton = new Button(this);
		stopButton.setText("停止下载");
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service polls this flag; Context.stopService does not call the service's own
				// stopService, so the flag is set here.
				BatchDownloadService.IS_STOP = true;
				stopService(serviceIntent);
				finish();
			}
		});
		layout.addView(stopButton);

		setContentView(layout);

		registerReceiver(receiver, new IntentFilter("com.norletix.tingclass.batchdownload.receiver"));

		// 启动批量下载服务
		serviceIntent = new Intent(this, BatchDownloadService.class);
		serviceIntent.putExtra("catid", catid);
		startService(serviceIntent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
