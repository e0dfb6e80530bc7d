/*
 * Shows a feedback dialog with a text box and a contact box, then posts what the user typed to the
 * server on a background thread. The constructors fix the category id and name sent with each
 * post, and the two-argument one leaves them as 0 and null. The confirm button sets the dialog's
 * private showing flag through reflection, so an empty submit keeps the dialog open and shows a
 * toast. The worker thread reports the server's answer to myHandler, which turns the message code
 * into a toast.
 */
package com.norletix.tingclass.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norletix.tingclass.activity.R;

import java.io.IOException;
import java.lang.reflect.Field;

public class FeedbackUtils {

	private Context context;
	private int catid = 0;
	private String catname = null;

	public FeedbackUtils(Context context) {
		this.context = context;
	}

	public FeedbackUtils(Context context, int catid, String catname) {
		this.catid = catid;
		this.catname = catname;
		this.context = context;
	}

	/**
	 * 反馈对话框
	 * 
	 * @param context
	 */
	public void showFeedbackDialog(final Context context, String feedbackText) {
		final View v = LayoutInflater.from(context).inflate(R.layout.editbox_layout,
				null);
		final TextView edit = (TextView) v.findViewById(R.id.editText1);
		final EditText qqEmail = (EditText) v.findViewById(R.id.feedback_qq_email);
		edit.setHint("你觉得本应用还有哪些不足的地方呢？");
		if (feedbackText != "")
			edit.setText(feedbackText);
		new AlertDialog.Builder(context).setTitle("反馈&评价").setView(v)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String feedback_content = edit.getText().toString();

						String feedback_ip = IPUtils.getLocalIpAddress();

						// Looks up the private showing flag declared on the dialog's superclass.
						// If the lookup throws, the exception is swallowed and field stays null.
						Field field = null;
						try {
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
						} catch (Exception e1) {
						}
						if (feedback_content.trim().equals("")) {
							try {
								// Clearing the flag before dismiss makes the dismiss leave the
								// dialog on screen, so the user can still type into it.
								field.set(dialog, false);
								dialog.dismiss();
							} catch (Exception e) {
							}
							Toast.makeText(context, "请输入反馈内容!", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Lets the button's dismiss close the dialog again after an empty submit.
						try {
							field.set(dialog, true);
						} catch (Exception e) {
						}
						// Form body with fixed feedback_version "3.0" and app_type "12". The
						// typed values are URL-encoded.
						final String params = "feedback_content=" + Uri.encode(feedback_content)
								+ "&catid=" + "" + catid + "&catname=" + Uri.encode(catname)
								+ "&feedback_ip=" + feedback_ip + "&feedback_version="
								+ "3.0" + "&feedback_contact="
								+ Uri.encode(qqEmail.getText().toString()) + "&app_type="
								+ "12";
						final HttpUtils http = new HttpUtils();
						// The POST runs off the UI thread. Only the exact replies "OK" and "ERROR"
						// send a message, so any other reply shows nothing.
						new Thread(new Runnable() {
							public void run() {
								try {
									String result = http
											.getStringWithPost("https://app-server.example/tldq/index.php?m=android&c=android_union_v2up&a=feedback", params);
									if (result.equals("OK")) {
										Message msg = myHandler.obtainMessage();
										msg.what = 10000;
										myHandler.sendMessage(msg);
									} else if (result.equals("ERROR")) {
										Message msg = myHandler.obtainMessage();
										msg.what = 10001;
										myHandler.sendMessage(msg);
									}
								} catch (IOException e1) {
									e1.printStackTrace();
									// An IOException from the request sends code 10002.
									Message msg = myHandler.obtainMessage();
									msg.what = 10002;
									myHandler.sendMessage(msg);
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Restores the showing flag in case an earlier empty submit cleared it, so
						// this dismiss really closes the dialog.
						Field field = null;
						try {
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
						} catch (Exception e1) {
						}
						try {
							if (field != null)
								field.set(dialog, true);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Bound to the thread that constructs this object, so the toasts run there. Codes 10000, 10001
	 * and 10002 map to the success, failure and server-error texts.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = null;
			switch (msg.what) {
			case 10000:
				str = "提交成功!感谢您的反馈,我们会及时查看!";
				break;
			case 10001:
				str = "提交失败!请稍后重试!";
				break;
			case 10002:
				str = "服务器出错,请稍后重试!";
				break;
			default:
				str = null;
				break;
			}
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		}
	};
}
