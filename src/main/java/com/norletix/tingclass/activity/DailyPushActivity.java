/*
 * Shows a full-screen view of the day's push item, read from local storage, and may then add an
 * update prompt and a consent dialog for the service agreement and privacy policy. onCreate runs
 * the steps in a fixed order: look up the views, fill them from today's push folder, offer an
 * update if the launching Intent asks for one, and show the consent dialog unless the "hasyinsi"
 * flag in the "onedata" preferences is already true. Agreeing stores that flag so later launches
 * skip the dialog, and declining closes the activity. A helper also reads an asset file into a
 * string.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.DailyPushDataObj;
import com.norletix.tingclass.utils.AlertDialogUtils;
import com.norletix.tingclass.utils.DateUtils;
import com.norletix.tingclass.utils.HttpUtils;
import com.norletix.tingclass.utils.JsonParser;
import com.norletix.tingclass.utils.UserConfigDatas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DailyPushActivity extends Activity{
	private AlertDialogUtils dialog = new AlertDialogUtils();
	private TextView pushPopTitle = null;
	private ImageView pushPopImage = null;
	private TextView pushPopContent = null;
	private Button toHomeButton = null;
	ImageView imageView ;
	TextView youdaoTitle ;
	TextView youdaoContent ;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    setContentView(R.layout.push_popup_window);
	// initWidget must run before showPopPushLayout, because that method writes into the views
	// looked up here.
	initWidget();
	showPopPushLayout();
	checkVersion();
	SharedPreferences sharedPreferences = getSharedPreferences("onedata", Context.MODE_PRIVATE);
	Boolean hasyinsi = sharedPreferences.getBoolean("hasyinsi",false);
	Log.d("hasyinsi",hasyinsi.toString());
	// The flag defaults to false, so a first launch always shows the consent dialog, and it keeps
	// showing on every launch until the user agrees.
	if(!hasyinsi){
		yinsi();
	}

}

/**
 * 初始化控件
 */
private void initWidget() {
	pushPopTitle = (TextView) findViewById(R.id.push_popup_title);
	pushPopImage = (ImageView) findViewById(R.id.push_popup_image);
	pushPopContent = (TextView) findViewById(R.id.push_popup_content);
	toHomeButton = (Button) findViewById(R.id.back_to_home);
}

/**
 * 加载页面显示推送消息
 */
private void showPopPushLayout() {
	
	// The folder name includes today's date string, so only content stored under the current date
	// is shown; on a day with no matching folder nothing is filled.
	String pushPath = "tingclass_v2/TLDQ/images/push/" + DateUtils.getDateString(DateUtils.TYPE_ONE) + "/";
	FileStorage fst = new FileStorage(this);
	// Both push.json and push.jpg must exist. If either is missing, the views keep their layout
	// defaults and no click handler is attached, not even to the home button.
	if(fst.fileExists(pushPath, "push.json") && fst.fileExists(pushPath, "push.jpg")) {
		
		DailyPushDataObj pushObj = JsonParser.parseDailyPushDataObj(fst.getFileContent(pushPath, "push.json"));
		
		pushPopTitle.setText(pushObj.getTitle() + "(" + pushObj.getFullpushtime() + ")");
		// Each of the four views opens HomeActivity and calls finish, so pressing back from home
		// does not return to this screen.
		pushPopTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMain = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intentMain);
				finish();
			}
		});
		// The image is decoded from the file's absolute path and set as the view's background, not
		// its source.
		pushPopImage.setBackgroundDrawable(Drawable.createFromPath(fst.getFileAllPath(pushPath, "push.jpg")));
		pushPopImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMain = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intentMain);
				finish();
			}
		});
		pushPopContent.setText(pushObj.getContent());
		pushPopContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMain = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intentMain);
				finish();
			}
		});
		toHomeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMain = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(intentMain);
				finish();
			}
		});
		
	}
	
}

/**
 * 判断版本更新信息
 */
private void checkVersion(){
	Intent intent = getIntent();
	// The prompt appears only when the launching Intent carries "versioninfo" set to true; a
	// missing extra counts as false.
	Boolean flag = intent.getBooleanExtra("versioninfo",false);
	if(flag){
		final UserConfigDatas uc = new UserConfigDatas(this);
		// The download URL and description come from stored config values, and softurl is final
		// because the button listener captures it.
		final String softurl = uc.getConfigString("new_version_softurl");
		String newVersionDes = uc.getConfigString("new_version_des");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("检测到新版本，是否立即更新?");
		dialog.setMessage(newVersionDes);
		dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_VIEW hands the URL to whichever installed app handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(softurl));
				startActivity(intent);
			}
		});
		// A null listener means this button only dismisses the dialog.
		dialog.setNegativeButton("下次再说", null);
		dialog.create().show();
	}
}

    private void yinsi() {
		View popw = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null);
		TextView title = popw.findViewById(R.id.tv_title);
		title.setText("服务协议和隐私政策");
		new HttpUtils();
		TextView yinsi = popw.findViewById(R.id.tv_content);
		yinsi.setMovementMethod(LinkMovementMethod.getInstance());
		yinsi.setText(Html.fromHtml("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款。\n阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"));

		TextView fwxy = popw.findViewById(R.id.fwxy_link);
		// Both link views open WebActivity and pass the page through the "url" extra, the same key
		// GuanyuActivity uses.
		fwxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newintent = new Intent();
				newintent.putExtra("url","https://app.example/terms/fwxy.html");
				newintent.setClass(DailyPushActivity.this, WebActivity.class);
				startActivity(newintent);
			}
		});
		TextView yszc = popw.findViewById(R.id.yszc_link);
		yszc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newintent = new Intent();
				newintent.putExtra("url","https://app.example/terms/yszc.html");
				newintent.setClass(DailyPushActivity.this, WebActivity.class);
				startActivity(newintent);
			}
		});
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		// The positive button is the decline choice and closes this activity; agreement is on the
		// negative button.
		mBuilder.setPositiveButton("暂不使用", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		mBuilder.setNegativeButton("同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Agreeing saves the "hasyinsi" flag and marks statistics collection as authorized
				// before dismissing.
				SharedPreferences.Editor sharedPreferences = getSharedPreferences("onedata", Context.MODE_PRIVATE).edit();
				sharedPreferences.putBoolean("hasyinsi", true);
				StatService.setAuthorizedState(DailyPushActivity.this,true);
				sharedPreferences.apply();
				dialog.dismiss();
			}
		});

		mBuilder.setView(popw);
		AlertDialog ad = mBuilder.create();
		// The dialog window is given a fixed 800 by 900 pixel size and a transparent background
		// before it is shown.
		WindowManager.LayoutParams layoutParams = ad.getWindow().getAttributes();
		layoutParams.width = 800;
		layoutParams.height = 900;
		ad.getWindow().setAttributes(layoutParams);
		ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ad.getButton(AlertDialog.BUTTON_POSITIVE);
		ad.show();
	}
	/**
	 * Returns the asset's text, or null if opening or reading it throws IOException.
	 */
	public String initAssets(String file){
		try (InputStream in = getAssets().open(file)) {
			return getString(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * readLine drops each line ending and a "\n" is appended after every line, so "a\r\nb" becomes
	 * "a\nb\n" and an empty stream gives an empty string.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
// 返回字符串
		return sb.toString();
	}
}
