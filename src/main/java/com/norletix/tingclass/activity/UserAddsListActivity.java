/*
 * Lists the courses the user has added, read from UserAddsTable, and lets each row remove its
 * course from both the table and the in-memory list. When no course is left, at start or after the
 * last removal, the screen switches to the empty layout with a message. The table stays open for
 * the activity's whole life and is closed in onDestroy.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletix.tingclass.db.UserAddsTable;
import com.norletix.tingclass.obj.RecommandCourseObj;
import com.norletix.tingclass.utils.MenuPopShow;

import java.util.List;

/**
 * 用户收藏列表界面
 */
public class UserAddsListActivity extends Activity {

	private UserAddsTable userAddsTable = null;

	private List<RecommandCourseObj> userAddsCouses = null;

	private ListView userAddsList = null;

	private LayoutInflater inflater = null;

	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userAddsTable = new UserAddsTable(this);
		// The list is loaded before the emptiness check; later removals change this list and
		// delete from the table separately.
		userAddsCouses = userAddsTable.getUserAddCourses();
		inflater = this.getLayoutInflater();
		View view = null;
		if (userAddsTable.isEmpty()) {
			// 如果未获取的用户添加的数据，那么显示空白页面
			view = inflater.inflate(R.layout.empty, null);
			TextView empty = (TextView) view.findViewById(R.id.empty_show);
			empty.setText("您还没有添加任何教程!");
			setContentView(view);
		} else {
			// 如果存在，那么显示
			view = inflater.inflate(R.layout.activity_useradds, null);
			setContentView(view);
			userAddsList = (ListView) view.findViewById(R.id.user_adds_listview);
			userAddsList.setAdapter(new UserAddsListAdapter());
		}
		// 返回前一页面
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new ButtonBackListener());
	}

	/**
	 * 处理按钮操作事件监听的公用内部类
	 */
	class ButtonBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	}

	/**
	 * 移除按钮事件监听内部类
	 */
	class RemoveButtonListener implements View.OnClickListener {

		/**
		 * Row index captured when getView bound the row.
		 */
		private int position = 0;

		public RemoveButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Removal goes by catid in the table but by index in the list; setting a new adapter
			// afterwards rebuilds the rows so each listener gets its new index, e.g. after
			// removing index 1 of 3, the old index 2 becomes 1.
			int catid = userAddsCouses.get(position).getCatid();
			userAddsTable.deleteByCatid(catid + "");
			userAddsCouses.remove(position);
			if (userAddsCouses.size() > 0) {
				userAddsList.setAdapter(new UserAddsListAdapter());
				// One Toast is kept and reused, so quick removals update a single message instead
				// of queuing several.
				if (toast == null) {
					toast = Toast.makeText(UserAddsListActivity.this, "", Toast.LENGTH_SHORT);
				}
				toast.setText("成功取消订阅!");
				toast.show();
			} else {
				// 如果已全部移除，那么显示空白页面
				View view = getLayoutInflater().inflate(R.layout.empty, null);
				TextView empty = (TextView) view.findViewById(R.id.empty_show);
				empty.setText("您还没有添加任何教程!");
				setContentView(view);
				ImageButton backBtn = (ImageButton) view.findViewById(R.id.btn_back);
				backBtn.setOnClickListener(new ButtonBackListener());
			}
		}

	}

	class UserAddsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userAddsCouses.size();
		}

		@Override
		public Object getItem(int position) {
			return userAddsCouses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and binds a new RemoveButtonListener for that position.
			View view = inflater.inflate(R.layout.activity_useradds_item, null);
			TextView title = (TextView) view.findViewById(R.id.user_add_title);
			title.setText(userAddsCouses.get(position).getCatname());
			ImageView removeButton = (ImageView) view.findViewById(R.id.remove_add_button);
			removeButton.setOnClickListener(new RemoveButtonListener(position));
			return view;
		}

	}

	@Override
	/**
	 * 创建设置Menu视图
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuPopShow.popMainMenu(menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuPopShow.popSubMenu(UserAddsListActivity.this, item, false);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 关闭用户收藏数据表
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed only here, because RemoveButtonListener keeps deleting through the table for as
		// long as the screen is shown.
		userAddsTable.close();
	}
}
