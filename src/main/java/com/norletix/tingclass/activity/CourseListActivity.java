/*
 * Lists the courses under the topid passed in the intent, each with a subscribe toggle backed by
 * UserAddsTable. Tapping a row stores its catid and catname in fields and in the application,
 * shows a progress dialog, and runs CourseClickLogic.logic on a new thread. The network check is
 * skipped when LessonDatasTable already has data for that catid. The result code goes to
 * myHandler, which dismisses the dialog and either opens ListPageActivity and finishes, or shows
 * an error toast. All four tables are opened in onCreate and closed in onDestroy.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletix.tingclass.db.LessonContentsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.db.TotalCoursesTable;
import com.norletix.tingclass.db.UserAddsTable;
import com.norletix.tingclass.utils.AlertDialogUtils;
import com.norletix.tingclass.utils.CourseClickLogic;
import com.norletix.tingclass.utils.MenuPopShow;
import com.norletix.tingclass.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 课程列表
 */
public class CourseListActivity extends Activity {
	/**
	 * A single Toast is reused, so quick repeated toggles replace its text instead of queueing
	 * several toasts.
	 */
	private Toast toast = null;
	private TingClassApplication myapp = null;
	private TotalCoursesTable courseTable = null;
	private UserAddsTable userAddsTable = null;
	private LessonDatasTable lessonDatasTable = null;
	private LessonContentsTable lessonContentsTable = null;
	private AlertDialogUtils dialog = null;
	private List<HashMap<String, String>> datas = null;
	private String topid;
	private LayoutInflater inflater = null;
	/**
	 * Set on the UI thread by the item listener and read by the worker thread and by myHandler;
	 * the latest click wins.
	 */
	private int CONTEXT_CATID;
	private String CONTEXT_CATNAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist);
		
		myapp = (TingClassApplication)getApplication();

		topid = getIntent().getStringExtra("topid");
		Log.d("sss", topid.toString());
		// 数据库
		this.courseTable = new TotalCoursesTable(this);
		this.userAddsTable = new UserAddsTable(this);
		this.lessonDatasTable = new LessonDatasTable(this);
		this.lessonContentsTable = new LessonContentsTable(this);

		this.dialog = new AlertDialogUtils();

		// Rows are loaded once here; the adapter reads this list directly, and each row map
		// supplies catid and catname strings.
		datas = this.courseTable.getDatasByTopid(topid);
		inflater = this.getLayoutInflater();
		ListView listView = (ListView) this.findViewById(R.id.course_listview);
		listView.setAdapter(new MyListAdapter());
		
		listView.setOnItemClickListener(new MyListItemListener());
		
		ImageButton backImageButton = (ImageButton)findViewById(R.id.courselist_button_back);
		backImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		this.dialog.dismissDialog();
		this.courseTable.close();
		this.userAddsTable.close();
		this.lessonDatasTable.close();
		this.lessonContentsTable.close();
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuPopShow.popMainMenu(menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		MenuPopShow.popSubMenu(this, item, false);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handler
	 */
	private Handler myHandler = new Handler() {
		// The dialog is dismissed for every result code. Only FLAG_OK navigates, and it uses the
		// CONTEXT_ fields set by the last click. Codes not listed here show nothing.
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismissDialog();
			}
			if (msg.what == CourseClickLogic.FLAG_OK) {
				Intent intent = new Intent(CourseListActivity.this, ListPageActivity.class);
				intent.putExtra("catid", CONTEXT_CATID);
				intent.putExtra("catname", CONTEXT_CATNAME);
				startActivity(intent);
				CourseListActivity.this.finish();
			} else if (msg.what == CourseClickLogic.FLAG_CHECK_NETWORK) {
				Toast.makeText(CourseListActivity.this, "请检查您的网络!", 1000).show();
			} else if (msg.what == 4 || msg.what == CourseClickLogic.FLAG_EXCEPTION_GETDATA
					|| msg.what == CourseClickLogic.FLAG_EXCEPTION_GET_COURSEDATA) {
				Toast.makeText(CourseListActivity.this, "获取文章数据异常!", 1000).show();
			}
		}
	};

	/**
	 * 适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, ignoring convertView, so the subscription icon
			// is reread from the table each time a row is drawn.
			View view = inflater.inflate(R.layout.activity_courselist_item,null);
			// 设置标题
			TextView t = (TextView) view.findViewById(R.id.courselist_item_title);
			t.setText(datas.get(position).get("catname"));
			// 设置订阅按钮图标
			ImageView icon = (ImageView) view.findViewById(R.id.add_status_imageview);
			boolean isHadAdd = userAddsTable.isHadAdd(datas.get(position).get("catid"));
			// In the list, a subscribed course shows btn_dingyue_bg and an unsubscribed one shows
			// btn_class_bg.
			int resource = isHadAdd ? R.drawable.btn_dingyue_bg:R.drawable.btn_class_bg;
			icon.setBackgroundResource(resource);
			// 设置事件
			icon.setOnClickListener(new AddOrRemoveButtonListener(datas.get(position).get("catid"), datas.get(position).get("catname")));
			return view;
		}
	}

	/**
	 * 订阅按钮监听 AddOrRemove
	 */
	private class AddOrRemoveButtonListener implements View.OnClickListener {
		private String catid;
		private String catname;

		public AddOrRemoveButtonListener(String catid, String catname) {
			this.catid = catid;
			this.catname = catname;
		}

		@Override
		public void onClick(View icon) {
			// The state is read from the table at click time, not from the icon. For example, if
			// it is already subscribed, the row is deleted, the icon becomes btn_class_bg and the
			// toast reads "catname\n成功取消订阅".
			boolean isadd = userAddsTable.isHadAdd(catid);
			int resource = isadd ? R.drawable.btn_class_bg:R.drawable.btn_dingyue_bg;
			String text = isadd ? catname+"\n成功取消订阅":catname+"\n成功添加订阅";
			
			// isadd表示已经订阅,要进入取消订阅;否则这订阅操作
			if (isadd) {
				userAddsTable.deleteByCatid(catid);
			} else {
				userAddsTable.insertDatas(catid, catname);
			}
			
			((ImageView) icon).setBackgroundResource(resource);
			// The toast is created the first time it is needed and kept for later clicks.
			if (CourseListActivity.this.toast == null) {
				CourseListActivity.this.toast = Toast.makeText(CourseListActivity.this, "", Toast.LENGTH_SHORT);
			}
			CourseListActivity.this.toast.setText(text);
			CourseListActivity.this.toast.show();
		}
	}
	
	/**
	 * 子线程
	 */
	private class LessonDatasGetThread implements Runnable {

		@Override
		public void run() {
		}
	}

	/**
	 * 列表项监听
	 */
	private class MyListItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// catid is stored as a string; a non-numeric value makes Integer.parseInt throw
			// NumberFormatException here on the UI thread.
			final int catid = Integer.parseInt(datas.get(position).get("catid"));
			final String catname = datas.get(position).get("catname");
			CONTEXT_CATID=catid;
			CONTEXT_CATNAME=catname;
			myapp.setContextCatid(catid);
			myapp.setContextCatname(catname);
			// The dialog is shown before the thread starts and is dismissed only in myHandler, so
			// every path in the thread must send a message.
			dialog.showDialog(CourseListActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Data already stored for this category skips the network check; without it,
					// the logic runs only if a network is present.
					if (lessonDatasTable.isExistsData(catid)) {
						int result=CourseClickLogic.logic(CourseListActivity.this,CONTEXT_CATID);
						Message message = myHandler.obtainMessage();
						message.what = result;
						myHandler.sendMessage(message);
					} else {
						// 检查网络
						if (!NetworkUtils.isNetworkExists(CourseListActivity.this)) {
							Message message = myHandler.obtainMessage();
							message.what = CourseClickLogic.FLAG_CHECK_NETWORK;
							myHandler.sendMessage(message);
							return;
						}
						int result=CourseClickLogic.logic(CourseListActivity.this,CONTEXT_CATID);
						Message message = myHandler.obtainMessage();
						message.what = result;
						myHandler.sendMessage(message);
					}
				}
			}).start();
		}
	}

}
