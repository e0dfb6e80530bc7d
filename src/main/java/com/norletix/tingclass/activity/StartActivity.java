/*
 * Runs the launch screen: it sets up local files and user data, then, when a network is present,
 * fetches recommended courses, the course catalogue, messages, ads, the version check and daily
 * push data on one background thread, most of them only on certain start counts or after 48 hours.
 * Results reach the UI only as Message.arg1 codes sent to handler, which shows a toast or opens
 * DailyPushActivity and then always cancels the timer and finishes. A one-second Timer counts
 * toward a 30-tick limit and then posts a timeout code.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norletix.tingclass.db.RecommandCoursesTable;
import com.norletix.tingclass.exception.GetAllCourseEmptyException;
import com.norletix.tingclass.exception.GetAllCourseException;
import com.norletix.tingclass.utils.ApplicationInit;
import com.norletix.tingclass.utils.DataCenter;
import com.norletix.tingclass.utils.DateUtils;
import com.norletix.tingclass.utils.NetworkUtils;
import com.norletix.tingclass.utils.UserConfigDatas;
import com.norletix.tingclass.utils.UserConfigEnum;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用启动页面，完成数据初始化工作
 */
public class StartActivity extends Activity {
	/**
	 * 是否有新版本状态
	 */
	private boolean hasNewVersion = false;

	private final static String TAG = "StartActivity >> ";

	// 防止无限加载的Flag
	private int timeoutFlag = 0;
	/**
	 * Ticks once per second from onCreate; handleMessage cancels it when the screen ends, and the
	 * tick task cancels it after posting the timeout code.
	 */
	private Timer timer = new Timer();
	/**
	 * Created as a field of the activity, so it handles messages on the main thread; codes come
	 * from the fetch thread, the timer task or initApplication.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				RecommandCoursesTable table = new RecommandCoursesTable(
						getApplicationContext());
				// Code 0 is sent when fetching recommended data fails; the toast shows only if
				// nothing was stored earlier, but the screen ends either way.
				if (table.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							R.string.get_recommand_data_error,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// 无网络连接; 页面结束, 停止防超时Timer
				timer.cancel();
				Toast.makeText(getApplicationContext(), R.string.no_network,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(),
						R.string.get_all_course_ioexception, Toast.LENGTH_LONG)
						.show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(),
						R.string.get_all_course_error, Toast.LENGTH_LONG)
						.show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(),
						R.string.get_all_course_empty, Toast.LENGTH_LONG)
						.show();
				break;
			case 100:
				// Navigates only while the tick count has not passed 30, about 30 seconds after
				// onCreate; a later code 100 just finishes the activity. hasNewVersion was already
				// set by the fetch thread before this code was posted.
				if (timer != null && timeoutFlag <= 30) {
					timer.cancel();
					Intent intent = new Intent(getApplicationContext(),
							DailyPushActivity.class);
					intent.putExtra("versioninfo", hasNewVersion);
					startActivity(intent);
				}
				break;
			case 6:
				Toast.makeText(getApplicationContext(), R.string.start_timeout,
						Toast.LENGTH_LONG).show();
				break;
			}
			// 页面结束, 停止防超时Timer
			timer.cancel();
			finish();
		}

	};

	private ApplicationInit init = null;

	private UserConfigDatas configDatas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = getSharedPreferences("onedata",
				Context.MODE_PRIVATE);
		// Privacy consent flag; until it is stored as true, StatService statistics are switched
		// off for this launch.
		Boolean hasyinsi = sharedPref.getBoolean("hasyinsi", false);
		Log.d("hasyinsi", hasyinsi.toString());
		// 未同意隐私协议时关闭统计授权
		if (!hasyinsi) {
			StatService.setAuthorizedState(StartActivity.this, false);
		}
		setContentView(R.layout.activity_start);
		init = new ApplicationInit(this);
		configDatas = new UserConfigDatas(this);
		// 启动防止无限加载过程的Timer
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// With delay 0 and period 1000 ms, the first tick sets the count to 1 at once, so
				// the 31st tick, about 30 seconds later, is the first with a count above 30.
				timeoutFlag++;

				if (timeoutFlag > 30) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 6;
					handler.sendMessage(msg);
					timer.cancel();
				}
			}
		}, 0, 1000);

		initApplication();

	}

	private void initApplication() {

		// 1,初始化目录文件
		init.initAppFiles();

		// 2,检查用户ID以及应用ID
		init.initUserDatas();

		// 3,更新程序启动次数统计
		init.updateAppStartTimes();

		// Without a network, launch goes on only if recommended courses were stored earlier;
		// otherwise code 2 ends the screen with a no-network toast.
		if (NetworkUtils.isNetworkExists(this)) {

			int type = NetworkUtils.getNetworkType(this);

			if (type == NetworkUtils.NETWORK_3G) {
				Toast.makeText(this, R.string.network_3g, Toast.LENGTH_SHORT)
						.show();
			}

			// 开启获取应用数据线程
			new Thread(new GetAppDatasThread()).start();

		} else {
			// 检查是否存在推荐数据
			RecommandCoursesTable table = new RecommandCoursesTable(
					getApplicationContext());
			if (!table.isEmpty()) {
				try {
					// This pause runs on the main thread before code 100 is posted.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 向DailyPush发送消息
				Message msg = handler.obtainMessage();
				msg.arg1 = 100;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 比较当前时间和上次启动时间差值，如果大于48小时，那么进行一次数据的完全更新
	 */
	private boolean getTimeDistance() {
		// 获取系统时间戳
		String time1 = DateUtils.getTimestamp();
		// 获取配置信息中的时间戳
		String time2 = configDatas
				.getConfigString(UserConfigEnum.CONFIG_LAST_START_TIME
						.toString());
		// Both timestamps go through parseInt, so both strings must hold integers or it throws;
		// 172800 is 48 × 3600, so a gap of 172801 returns true and exactly 172800 returns false.
		int distance = Integer.parseInt(time1) - Integer.parseInt(time2);
		if (distance > 172800) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取推荐数据
	 */
	private void getRecommandData() {
		// 启动次数是10的整数倍、前两次启动或超过48小时时更新
		boolean rate1 = ((DataCenter.APP_START_TIME % 10 == 0) ? true : false);
		// Refresh when the start count is a multiple of 10 or at most 2: counts 1, 2, 10 and 20
		// qualify, while 3 and 11 refresh only if getTimeDistance reports more than 48 hours.
		boolean rate2 = (DataCenter.APP_START_TIME > 2) ? false : true;
		boolean rate3 = getTimeDistance();
		if (rate1 == true || rate2 == true || rate3 == true) {
			Log.v(TAG, "启动次数：" + DataCenter.APP_START_TIME + ",是时候获取推荐数据了!");
			try {
				init.initRecommandCourseDatas();
			} catch (IOException e) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 0;
				handler.sendMessage(msg);
				Log.v(TAG, "获取推荐数据异常!");
				e.printStackTrace();
			}
		} else {
			// When no refresh is due, the fetch thread only pauses 100 ms.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获取所有分类数据
	 */
	private void getAllCourseData() {
		// 获取全部教程分类数据
		int rate1 = ((DataCenter.APP_START_TIME % 10 == 0) ? 1 : 0);
		int rate2 = (DataCenter.APP_START_TIME > 2) ? 0 : 1;
		boolean rate3 = getTimeDistance();
		if (rate1 == 1 || rate2 == 1 || rate3 == true) {
			Log.v(TAG, "启动次数：" + DataCenter.APP_START_TIME + ",是时候获取全部教程数据了!");
			try {
				// Each failure kind has its own code (3 for I/O, 4 for a fetch error, 5 for empty
				// data); any of them ends the screen through handleMessage while the fetch thread
				// runs on through the later steps.
				init.getAllCoursesData();
			} catch (IOException e) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
				Log.v(TAG, "获取全部教程数据异常!");
				e.printStackTrace();
			} catch (GetAllCourseException e) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				handler.sendMessage(msg);
				Log.v(TAG, "获取全部教程数据出错!");
				e.printStackTrace();
			} catch (GetAllCourseEmptyException e) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 5;
				handler.sendMessage(msg);
				Log.v(TAG, "未获取到全部教程数据!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取消息数据
	 */
	private void getMessageData() {
		// 获取消息数据（本地或更新的，分频率）
		boolean rate1 = ((DataCenter.APP_START_TIME % 10 == 0) ? true : false);
		boolean rate2 = (DataCenter.APP_START_TIME > 2) ? false : true;
		boolean rate3 = getTimeDistance();
		if (rate1 == true || rate2 == true || rate3 == true) {
			Log.v(TAG, "启动次数：" + DataCenter.APP_START_TIME + ",是时候获取消息数据了!");
			try {
				// Failures here are only printed; no code is sent, so the launch continues.
				init.initMessageDatas();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取所有广告数据
	 */
	private void getAdsenseData() {
		// 获取广告数据（本地或更新，分频率）
		boolean rate1 = ((DataCenter.APP_START_TIME % 15 == 0) ? true : false);
		// Ads use a 15-start cycle instead of 10: starts 15 and 30 refresh, but 20 refreshes only
		// if more than 48 hours have passed.
		boolean rate2 = (DataCenter.APP_START_TIME > 2) ? false : true;
		boolean rate3 = getTimeDistance();
		if (rate1 || rate2 || rate3) {
			Log.v(TAG, "启动次数：" + DataCenter.APP_START_TIME + ",是时候获取广告数据了!");
			try {
				init.getAdsenseData();
			} catch (MalformedURLException e) {
				Log.v(TAG, "获取广告数据时，URL格式有问题!");
				e.printStackTrace();
			} catch (IOException e) {
				Log.v(TAG, "获取广告数据异常!");
				e.printStackTrace();
			}
		} else {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the fetch steps one after another on one thread; the last-start timestamp is saved only
	 * after code 100 is posted, so the next launch measures its 48-hour gap from the end of this
	 * one.
	 */
	private class GetAppDatasThread implements Runnable {

		/**
		 * 线程开启
		 */
		@Override
		public void run() {
			// CheckUpdateThread.run() is called directly, not through a new Thread, so the version
			// check finishes before getDailyPushData posts code 100.
			getRecommandData();
			getAllCourseData();
			getMessageData();
			getAdsenseData();
			// 在跳转之前检查版本，结果保存在hasNewVersion中
			new CheckUpdateThread().run();
			getDailyPushData();
			configDatas.save(
					UserConfigEnum.CONFIG_LAST_START_TIME.toString(), DateUtils
							.getTimestamp());
		}
	}

	/**
	 * On an I/O or JSON parse failure, hasNewVersion keeps its default of false.
	 */
	private class CheckUpdateThread implements Runnable {

		/**
		 * 检查更新工作的线程执行体
		 */
		@Override
		public void run() {
			// 获取更新数据
			try {
				hasNewVersion = init.checkApplicationVersion();
			} catch (IOException e) {
				Log.v(TAG, "检查更新线程中，出现异常!");
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				Log.v(TAG, "检查更新线程中，解析版本数据异常!");
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获取日推信息
	 */
	private void getDailyPushData() {
		Log.v(TAG, "开始获取每日推送数据");
		try {
			// Both fetches share one try, so an I/O failure in the daily push fetch skips the
			// top-recommendation fetch; code 100 is posted whether or not either fetch worked.
			init.getDailyPushData();
			init.getTOPTuijianData();
		} catch (IOException e) {
			Log.v(TAG, "获取每日推送数据异常!");
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.arg1 = 100;
		handler.sendMessage(msg);
	}

	/**
	 * 获取置顶推荐信息
	 */
	private void getTOPTuijianPushData() {
		Log.v(TAG, "开始获取每日推送数据");
		try {
			init.getTOPTuijianData();
		} catch (IOException e) {
			Log.v(TAG, "获取每日推送数据异常!");
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.arg1 = 100;
		handler.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
