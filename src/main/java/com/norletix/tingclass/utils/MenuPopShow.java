/*
 * Builds the options menu and handles its items: the about dialogs, feedback, messages, the update
 * check and exit. popMainMenu and popSubMenu share item ids 1 to 6, so the two must change
 * together. The update check runs on a new thread that prepares its own Looper and Handler. The
 * loading dialog is dismissed and the upgrade prompt is shown from that thread, and Looper.loop
 * then keeps it running.
 */
package com.norletix.tingclass.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.norletix.tingclass.activity.MessageActivity;
import com.norletix.tingclass.obj.VersionObj;

import java.io.IOException;

public class MenuPopShow {
	public static void popMainMenu(Menu menu, boolean is_BottomBar_Home) {
		menu.add(0, 1, 0, "应用简介");
		menu.add(0, 2, 0, "关于我们");
		// Order 2 and order 3 place feedback and exit after the order-0 items.
		menu.add(0, 3, 2, "反馈&评价");
		menu.add(0, 4, 0, "消息");
		menu.add(0, 5, 0, "检查更新");
		if (is_BottomBar_Home)
			menu.add(0, 6, 3, "退出");
	}

	public static void popSubMenu(final Context mContext, MenuItem item,
			boolean is_BottomBar_Home) {
		int id = item.getItemId();
		switch (id) {
		case 1:
			new AlertDialog.Builder(mContext).setTitle("教程简介").setMessage(
					"<<英语听力大全>>是一款英语学习软件，旨在提高广大英语学习者的听力水平，软件内置若干推荐教程，用户可以自行添加其它指定的教程。")
					.setPositiveButton("确定", null).show();
			break;
		case 2:
			new AlertDialog.Builder(mContext).setTitle("关于我们").setMessage(
					"\n\n软件目前为测试版本，欢迎广大用户为我们提供宝贵的反馈，让我们做的更好!谢谢朋友们的支持!")
					.setPositiveButton("确定", null).show();
			break;
		case 3:
			FeedbackUtils fu = null;
			// From the home bar, feedback carries category 0 and "---". Anywhere else, it carries
			// the current category from DataCenter.
			if (is_BottomBar_Home) {
				fu = new FeedbackUtils(mContext, 0, "---");
			} else {
				fu = new FeedbackUtils(mContext, DataCenter.contextCatid,
						DataCenter.contextCatname);
			}
			fu.showFeedbackDialog(mContext, "");
			break;
		case 4:
			mContext.startActivity(new Intent(mContext, MessageActivity.class));
			break;
		case 5:
			checkUpdate(mContext);
			break;
		case 6:
			logoutApplication(mContext);
			break;
		}
	}

	private static void checkUpdate(final Context context) {
		final Context mContext = context;

		// With no network, only a toast appears and no thread starts.
		if (!NetworkUtils.isNetworkExists(mContext)) {
			Toast.makeText(context, "请检查您的网络状态!", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialogUtils dialog = new AlertDialogUtils();
		dialog.showDialog(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (dialog != null) {
							dialog.dismissDialog();
						}
						// 65537 means the app is up to date and 65538 means the fetch failed. Any
						// other arg1 only closes the loading dialog.
						if (msg.arg1 == 65537) {
							Toast.makeText(mContext, "您使用的是最新版本，无需更新!",
									Toast.LENGTH_SHORT).show();
						} else if (msg.arg1 == 65538) {
							Toast.makeText(mContext, "版本信息获取失败，请重试!",
									Toast.LENGTH_SHORT).show();
						}
					}
				};
				HttpUtils http = new HttpUtils();
				try {
					String str = http.getStringWithGet("https://app-server.example/tldq/index.php?m=android&c=android_union_v2up&a=get_version&topid=12");
					VersionObj vo = JsonParser.parseVersionObj(str);
					// A null parse result, such as from an empty body, goes to the 65538 failure
					// branch like an I/O error.
					if (vo == null) {
						throw new IOException("empty version response");
					}
					// For example, a server version of 3.1 brings up the upgrade prompt, while 3.0
					// reports up to date.
					if (!(vo.getVersion() > 3.0)) {
						// 服务器版本不高于当前版本
						Message msg = handler.obtainMessage();
						msg.arg1 = 65537;
						handler.sendMessage(msg);
					} else {
						final String softurl = vo.getSofturl();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("检查更新");
						builder.setMessage("检测到新的软件版本，是否立即升级?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
											int whichButton) {
										Intent webUrl = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(softurl));
										mContext.startActivity(webUrl);
									}
								});
						builder.setNegativeButton("取消", null);
						builder.show();
						// arg1 0: only dismisses the loading dialog.
						handler.sendMessage(handler.obtainMessage());
					}
				} catch (IOException | JsonSyntaxException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.arg1 = 65538;
					handler.sendMessage(msg);
				}
				// Processes the handler's messages and the dialog built on this thread. Nothing
				// here quits the loop, so the thread stays in it.
				Looper.loop();
			}
		}).start();
	}

	private static void logoutApplication(Context context) {
		final Context mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("确认要退出程序?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Ends the whole process at once.
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

}
