/*
 * A broadcast receiver whose onReceive body is empty, so an intent delivered to it causes no
 * action.
 */
package com.norletix.tingclass.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = "PushMessageReceiver";

	AlertDialog.Builder builder;
	
	@Override
	public void onReceive(final Context context, Intent intent) {

	}
}
