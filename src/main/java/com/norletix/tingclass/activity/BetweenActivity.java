/*
 * Forwards the lessonid, title, pre, catid and inttitle extras unchanged to ShowPageActivity and
 * finishes itself, so it does not stay on the back stack.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BetweenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_between);
		
		// 单课ID
		int lessonid = getIntent().getIntExtra("lessonid", 0);
		String title = getIntent().getStringExtra("title");
		String pre = getIntent().getStringExtra("pre");
		// 分类ID
		int catid = getIntent().getIntExtra("catid", 0);
		// 课程标题ID[int值]
		int inttitle = getIntent().getIntExtra("inttitle", 0);
		Intent intent = new Intent(BetweenActivity.this,ShowPageActivity.class);
		intent.putExtra("lessonid", lessonid);
		intent.putExtra("title", title);
		intent.putExtra("pre", pre);
		intent.putExtra("catid", catid);
		intent.putExtra("inttitle", inttitle);
		startActivity(intent);
		finish();

	}

	
}
