/*
 * Shows the top categories in two tabs selected by two buttons. Each tab loads its rows from
 * TopCategorysTable.transformDatas with its own item layout. Tapping a row opens
 * CourseListActivity with that row's topid. The ids 1 and 2 are written onto the buttons, so one
 * listener can tell them apart, and the same values are passed on as the table's objtype. The
 * datas field always holds the list currently shown, which the item listener indexes by position.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norletix.tingclass.db.TopCategorysTable;
import com.norletix.tingclass.utils.MenuPopShow;

import java.util.HashMap;
import java.util.List;

/**
 * 课程分类
 */
public class CategoryActivity extends Activity {
	
	Button xuexiaoButton=null;
	Button yuansuButton=null;
	List<HashMap<String,String>> datas=null;
	TopCategorysTable categoryTable=null;
	private static final int XUEXIAO_BUTTON=1;
	private static final int YUANSU_BUTTON=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		categoryTable = new TopCategorysTable(this);

		xuexiaoButton = (Button)findViewById(R.id.xuexiaoeng_button);
		// setId replaces the layout id with 1 or 2, and switchListView relies on those values.
		xuexiaoButton.setId(XUEXIAO_BUTTON);
		xuexiaoButton.setOnClickListener(new ButtonOnClickListener());
		
		yuansuButton = (Button)findViewById(R.id.yuansueng_button);
		yuansuButton.setId(YUANSU_BUTTON);
		yuansuButton.setOnClickListener(new ButtonOnClickListener());
		
		// The list opens on type 1 without changing either button's background.
		fillDataToListView(XUEXIAO_BUTTON);
		
		ImageButton backImageButton = (ImageButton)findViewById(R.id.category_button_back);
		backImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switchListView(v);
		}
	}
	
	/**
	 * Swaps which button shows the highlighted (_h) drawable, then reloads the list for the
	 * clicked button's id.
	 */
	private void switchListView(View v) {
		if (v.getId() == XUEXIAO_BUTTON) {
			xuexiaoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_school_bg_h));
			yuansuButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_yuansu_bg));
		} else if (v.getId() == YUANSU_BUTTON) {
			yuansuButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_yuansu_bg_h));
			xuexiaoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_school_bg));
		}
		fillDataToListView(v.getId());
	}
	
	/**
	 * 输出到层
	 */
	private void fillDataToListView(int objtype){
		ListView listView = (ListView)findViewById(R.id.top_category_list);
		// Any objtype other than 1 gets activity_category_item2.
		int layoutid = R.layout.activity_category_item;
		if (objtype == XUEXIAO_BUTTON) {
			layoutid = R.layout.activity_category_item;
		} else {
			layoutid = R.layout.activity_category_item2;
		}
		// datas is replaced on every tab switch, so item positions always refer to the adapter set
		// just below.
		datas = this.categoryTable.transformDatas(objtype);
		// The keys topname, topid and toplessoncount fill the title, tag id and content count
		// views, in that order.
		SimpleAdapter adapter = new SimpleAdapter(
				this, 
				datas, 
				layoutid,
				new String[]{"topname","topid","toplessoncount"}, 
				new int[]{R.id.category_item_title,R.id.category_item_tagid,R.id.category_item_contentnum});
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new TopCategoryItemListener());
	}
	
	// 列表项监听
	class TopCategoryItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// topid is passed on as a string, exactly as stored in the row map.
			String topId = datas.get(position).get("topid");
			Intent intent = new Intent(CategoryActivity.this,CourseListActivity.class);
			intent.putExtra("topid", topId);
			startActivity(intent);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuPopShow.popMainMenu(menu, false);
	 	return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	 	MenuPopShow.popSubMenu(this, item, false);
	 	return super.onOptionsItemSelected(item);
	}
	
	protected void onPause() {
		super.onPause();
	}
	protected void onResume() {
		super.onResume();
	}
	protected void onDestroy() {
		super.onDestroy();
		// The table is closed after super.onDestroy, and only here.
		this.categoryTable.close();
	}
}
