/*
 * Shows the lessons of one category, chosen by the ids kept in TingClassApplication, as pages of
 * 20 with one button per page, and opens a lesson when a row is tapped. Lessons come from the
 * batch-download table. fillDataToListView cuts both the lessons and the category's cached row
 * views, held by the application, to the current page and numbers the lessons. A tap checks the
 * lesson's subtitle status and, when needed, fetches and saves the subtitle file on a worker
 * thread. Every path that sends a message ends in myHandler, which starts ShowPageActivity on the
 * UI thread.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.BatchDownloadObj;
import com.norletix.tingclass.obj.LessonDataObj;
import com.norletix.tingclass.utils.AlertDialogUtils;
import com.norletix.tingclass.utils.HttpUtils;
import com.norletix.tingclass.utils.MenuPopShow;
import com.norletix.tingclass.utils.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class ListPageActivity extends Activity{

	private TingClassApplication myapp = null;
	private int catid;
	private String catname;
	private List<BatchDownloadObj> lessons = null;
	private List<BatchDownloadObj> batchObjs = null;

	private FileStorage fileStorage = null;
	/**
	 * Page number of the last tapped page button, which equals that button's id.
	 */
	private int page;
	/**
	 * Start and exclusive end of the shown slice. They start at 0 and 20, the first page, and
	 * change only on page button clicks, so onResume refills the page last chosen.
	 */
	private int from;
	private int to = 20;

	private Handler handler = null;

	/**
	 * What codes for myHandler: only MESSAGE_DOWNLOAD_ERROR is handled differently, and every
	 * other code opens the lesson with no toast.
	 */
	private final int MESSAGE_OK = 1;
	private final int MESSAGE_ERROR = 0;
	private final int MESSAGE_DOWNLOAD_ERROR = 2;

	private AlertDialog mDialog;

	private Button batchDownloadButton = null;
	
	private BatchDownloadsTable batchDownloadTable = new BatchDownloadsTable(this);

	/**
	 * Set in onCreate and cleared in onPause, so only an onResume that follows a pause reloads the
	 * list; the first onResume after creation skips it.
	 */
	private String FLAG = null;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * when the subtitle thread posts to it. Each message must carry the tapped BatchDownloadObj in
	 * obj.
	 */
	private Handler myHandler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {   
			
			// Closes the loading dialog that the row click showed, before the lesson screen opens.
			alertDialog.dismissDialog();
			// The error case only adds a toast, and the lesson still opens below. Code 3, sent
			// when there is no network, takes the same path as MESSAGE_OK.
			if(msg.what == MESSAGE_DOWNLOAD_ERROR) {
				Toast.makeText(ListPageActivity.this, "LRC下载出错!", Toast.LENGTH_SHORT).show();
			}
			BatchDownloadObj batchDownloadObj = (BatchDownloadObj)msg.obj;
			
			Intent intent = new Intent(ListPageActivity.this, ShowPageActivity.class);
			// pre and inttitle come from the numbering in fillDataToListView, e.g. "第41课" and 41
			// for the first row of page 3.
			intent.putExtra("lessonid", batchDownloadObj.getLessonid());
			intent.putExtra("title", batchDownloadObj.getTitle());
			intent.putExtra("pre", batchDownloadObj.getPretitle());
			intent.putExtra("catid", batchDownloadObj.getCatid());
			intent.putExtra("inttitle", batchDownloadObj.getIntpre());
			intent.putExtra("catname", catname);
			startActivity(intent);
		}   
	};

	public static int lessonid;
	public static String DOWNLOAD_PREID = "";
	public static boolean DOWNLOADING = false;
	private AlertDialogUtils alertDialog = null;
	private LessonDatasTable lessonDatasTable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		//标记首次创建，onResume时不重复加载数据
		FLAG = "oncreate";
		
		//获取Application中保存的信息
		myapp = (TingClassApplication) this.getApplication();
		// The category id also keys the application's cached row views, which fillDataToListView
		// uses.
		catid = myapp.getContextCatid();
		catname = myapp.getContextCatname();

		//设定主页面
		setContentView(R.layout.activity_listpage);
		
		alertDialog = new AlertDialogUtils();
		lessonDatasTable = new LessonDatasTable(this);
		//加载所有批量下载的音频课程
		lessons = batchDownloadTable.getDownloadDatas(catid);
		//设置标题
		setTitle(catname);
		
		//设置课程页面的按键
		setButtonPages();
		//填充数据至ListView
		fillDataToListView(lessons, 0 , 20);
		
		/*单击title返回主页面活动*/
		TextView text = (TextView) findViewById(R.id.course_title);
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ListPageActivity.this.onBackPressed();
			}
		});
		
		//设置批量下载按钮事件
		Button batchButton = (Button) findViewById(R.id.batch_download);
		batchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only lessons not yet downloaded matter here. When none remain, or no network is
				// found, a toast is shown instead of opening BatchDownloadActivity.
				List<BatchDownloadObj> list = batchDownloadTable.getNotDownloadDatas(catid);
				if(list.size() < 1) {
					Toast.makeText(ListPageActivity.this, "该教程音频已全部下载完毕，无需下载!", Toast.LENGTH_SHORT).show();
				} else {
					//如果未检查到网络连接
					if(!NetworkUtils.isNetworkExists(ListPageActivity.this)) {
						Toast.makeText(ListPageActivity.this, "未检查到网络，请检查您的网络连接!", Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(ListPageActivity.this, BatchDownloadActivity.class);
						intent.putExtra("catid", catid);
						intent.putExtra("catname", catname);
						// Opening this screen pauses the list, so the onPause/onResume pair
						// reloads the current page from the table on return.
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		
		
		//加载广告
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	//设定标题
	private void setTitle(String catname) {

		TextView title = (TextView) findViewById(R.id.course_title);
		title.setText(catname);
	}
	
	//设置课程页面的按键
	private void setButtonPages() {

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.course_buttons);
		// The page count is lessonSize / 20 rounded up: 45 lessons give 2.25 and then 3 buttons,
		// and an empty list gives 0 and no buttons. Dividing by 20 always ends in an exact
		// decimal, so BigDecimal.divide does not throw here.
		int lessonSize = lessons.size();
		String numberOfPagesString = (new BigDecimal(lessonSize)).divide(new BigDecimal(20)).toString();
		double numberOfPages = Double.parseDouble(numberOfPagesString);
		double page = 1;
		numberOfPages = Math.ceil(numberOfPages);
		while(page <= numberOfPages) {
			Button button = new Button(ListPageActivity.this);
			button.setLayoutParams(new ViewGroup.LayoutParams(120, ViewGroup.LayoutParams.FILL_PARENT)); 	
			button.setPadding(9, 15, 5 , 30);
			Resources resources = getResources();
			Drawable drawable = resources.getDrawable(R.drawable.tag_holder);
			button.setBackgroundDrawable(drawable);
			String currentbuttonvalue = null;
			// Only the last button may cover fewer than 20 lessons. With 45 lessons the remainder
			// is 5 and the label is "41-45课". A remainder of 1 gives one number, such as "41课",
			// and 0 means the last page is full, e.g. "21-40课" for 40.
			if(page == numberOfPages) {
				int bottomvalue = lessonSize % 20;
				if(bottomvalue == 0) {
					currentbuttonvalue = (((int)page - 1) * 20 + 1) + "-" + ((int)page * 20) + "课";
				} else if(bottomvalue == 1) {
					currentbuttonvalue = (((int)page - 1) * 20 + 1) + "课";
				} else {
					currentbuttonvalue = (((int)page - 1) * 20 + 1) + "-" + (((int)page - 1) * 20 + bottomvalue) + "课";
				}
			} else {
				currentbuttonvalue = (((int)page - 1) * 20 + 1) + "-" + ((int)page * 20) + "课";
			}
			button.setText(currentbuttonvalue);
			// The id is the page number; PageButtonOnClickListener reads it back to compute the
			// slice.
			button.setId((int) page);
			// The first page starts highlighted, matching the first slice loaded in onCreate.
			if(page == 1) {
				Resources res = getResources();
				Drawable drawableH = res.getDrawable(R.drawable.tag_tittle_h);
				button.setBackgroundDrawable(drawableH);
			}
			button.setOnClickListener(new PageButtonOnClickListener());
			linearLayout.addView(button);
			page ++;
		}
	}
	
	//初始化ListView
	private void fillDataToListView(List<BatchDownloadObj> lessons, int from, int to) {

		ListView listView = (ListView) findViewById(R.id.course_list);
		BatchDownloadObj obj = null;
		List<BatchDownloadObj> newList = null;
		int pre = 1;
		// Clamps only the local end to the list size: page 3 of 45 lessons asks for 40..60 and
		// gets 40..45, while the field to keeps 60.
		if(lessons.size() <= to) {
			to = lessons.size();
		}
		newList = lessons.subList(from, to);
		// The category's cached row views, stored in the application under the catid string. This
		// list must have at least as many entries as lessons, since it is cut with the same
		// bounds.
		List<View> buttons = myapp.getSingleDownloadButtons().get(catid + "");
		buttons = buttons.subList(from, to);
		Iterator<BatchDownloadObj> it = newList.iterator();
		// Numbering continues across pages, so on page 3 pre starts at 41. The titles are written
		// into the lesson objects that myHandler later passes on.
		pre += from;
		while(it.hasNext()) {			
			obj = it.next();
			obj.setNewtitle("第" + pre + "课 " + obj.getTitle());
			obj.setPretitle("第" + pre + "课");
			obj.setIntpre(pre);
			pre ++;
		}

		// A new adapter and click listener are set on each refill so that row positions map to
		// this slice.
		CourseListAdapter adapter = new CourseListAdapter(this, newList, buttons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnLessonItemClickListener(newList));
	}
	
	//课程ListView点击事件
	private class OnLessonItemClickListener implements OnItemClickListener {
		
		private List<BatchDownloadObj> childsLesson;
		
		public OnLessonItemClickListener(List<BatchDownloadObj> childsLesson) {
			
			this.childsLesson = childsLesson;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			//显示正在加载dialog
			alertDialog.showDialog(ListPageActivity.this);
			//获取单个课程信息对象	
			final LessonDataObj obj = lessonDatasTable.getLessonDataObj(childsLesson.get(position).getLessonid());
			//获取该课程lrc下载状态
			int lrcswitch = obj.getLrcstatus();
			// Status 1 is stored when the server has no subtitle, and 2 after a subtitle file is
			// saved; both open the lesson at once. Only 0 needs the network, and any other value
			// sends no message.
			switch(lrcswitch) {
				case 0:
					new Thread(new Runnable() {
						
						@Override
						public void run(){

							//是否存在网络
							if(NetworkUtils.isNetworkExists(ListPageActivity.this)) {
								//下载字幕信息
								HttpUtils httpUtils = new HttpUtils();
								String lrcurl = obj.getLrcurl();
								String result = null;
								// A stored subtitle path is reused. Otherwise the service is asked
								// for one, and an empty reply marks the lesson as having no
								// subtitle and opens it.
								if(lrcurl == null) {
									try {
										result = httpUtils.getStringWithGet("https://service.example/tldq/index.php?m=android&c=android_union_v2up&a=gettextfile&id=" + obj.getLessonid());
										if(result.equals("")) {
											lessonDatasTable.updateLRCStatus(obj.getLessonid(), 1);
											//无字幕，直接进入课程页面
											Message msg = ListPageActivity.this.myHandler.obtainMessage();
											msg.what = MESSAGE_OK;
											msg.obj = childsLesson.get(position);
											ListPageActivity.this.myHandler.sendMessage(msg);
										}
									} catch (IOException e) {
										Message msg = ListPageActivity.this.myHandler.obtainMessage();
										msg.what = MESSAGE_DOWNLOAD_ERROR;
										msg.obj = childsLesson.get(position);
										ListPageActivity.this.myHandler.sendMessage(msg);
										e.printStackTrace();
									}
								} else {
									result = lrcurl;
								}
								// The path from the service or the table is appended to a fixed
								// media root, and the file is saved in a folder per category as
								// <lessonid>.tlc.
								if(result != null && (!result.equals(""))) {
									String root = "https://media.example/down11lesson/";
									String lrcurl1 = root + result;
									Log.d("lrcurl", lrcurl1);
									String savePath = "tingclass_v2/TLDQ/lrc//" + obj.getCatid() + "/";
									String filename = obj.getLessonid() + ".tlc";
									try {
										httpUtils.download(ListPageActivity.this, lrcurl1, savePath, filename);
										//修改LRC下载状态
										lessonDatasTable.updateLRCStatus(obj.getLessonid(), 2);
										lessonDatasTable.updateLRCUrl(obj.getLessonid(), result);
										Message msg = ListPageActivity.this.myHandler.obtainMessage();   
							    		    msg.what = MESSAGE_OK;
							    		    msg.obj = childsLesson.get(position);  
							    		    ListPageActivity.this.myHandler.sendMessage(msg);
									} catch (IOException e) {
										
										// Removes a partly written file so that no partial
										// subtitle file is left behind.
										FileStorage fileStorage = new FileStorage(ListPageActivity.this);
										if(fileStorage.fileExists(savePath, filename)) {
											fileStorage.deleteFile(savePath, filename);
										}
										Message msg = ListPageActivity.this.myHandler.obtainMessage();  
							    		msg.what = MESSAGE_DOWNLOAD_ERROR;
							    		msg.obj = childsLesson.get(position);  
							    		myHandler.sendMessage(msg);
										e.printStackTrace();
									}
								}
							 } else {
								 	Message msg = ListPageActivity.this.myHandler.obtainMessage();  
				    		        // 3 is not one of the named codes; myHandler treats it like
				    		        // MESSAGE_OK and opens the lesson without a subtitle.
				    		        msg.what = 3;
				    		        msg.obj = childsLesson.get(position);  
				    		        ListPageActivity.this.myHandler.sendMessage(msg);
							 }
						}
					}).start();
					break;
				case 1:
					Message msg1 = ListPageActivity.this.myHandler.obtainMessage();
					msg1.what = MESSAGE_OK;
					msg1.obj = childsLesson.get(position);  
					ListPageActivity.this.myHandler.sendMessage(msg1);
					break;
				case 2:
					Message msg2 = ListPageActivity.this.myHandler.obtainMessage();
					msg2.what = MESSAGE_OK;
					msg2.obj = childsLesson.get(position);  
					ListPageActivity.this.myHandler.sendMessage(msg2);
					break;
				default:
					break;
			}
		}
	}
	
	//设置课程页按钮点击事件
	private class PageButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the page number that setButtonPages stored as the button id.
			page = v.getId();
			Button button = (Button) v;
			Resources resources = getResources();
			Drawable drawable = resources.getDrawable(R.drawable.tag_tittle_h);
			button.setBackgroundDrawable(drawable);
			LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.course_buttons);
			int buttoncount = buttonLayout.getChildCount();
			// Highlights the tapped button and resets every other page button to the plain tag
			// background.
			for(int i = 0; i < buttoncount; i++) {
				Button button2 = (Button) buttonLayout.getChildAt(i);
				if(button2.getId() != page) {
					Resources resources2 = getResources();
					Drawable drawable2 = resources2.getDrawable(R.drawable.tag_tittle);
					button2.setBackgroundDrawable(drawable2);
				}
			}
			// Stored in the fields so that onResume can reload this page; for example, page 2
			// gives 20..40.
			from = (page - 1) * 20;
			to = page * 20;
			//重新填充ListView
			fillDataToListView(lessons, from, to);
		}
	}
	
	//初始化ListView的baseadapter
	private class CourseListAdapter extends BaseAdapter {
		
		private List<BatchDownloadObj> lessonList = null;
		private List<View> buttons = null;
		private Context context = null;
		
		public CourseListAdapter(Context context, List<BatchDownloadObj> lessonList, List<View> buttons) {
			
			this.context = context;
			this.lessonList = lessonList;
			this.buttons = buttons;
		}

		@Override
		public int getCount() {	
			return lessonList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the lesson object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//列表项使用Application中保存的单个下载视图
			convertView = buttons.get(position);
			return convertView;
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			
		MenuPopShow.popMainMenu(menu, false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		MenuPopShow.popSubMenu(ListPageActivity.this, item, false);
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onPause() { 

		FLAG = null;
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Runs only after onPause has cleared FLAG, for example when BatchDownloadActivity
		// returns: reloads from the table and refills the stored page range.
		if(FLAG == null) {
			//加载所有批量下载的音频课程
			lessons = batchDownloadTable.getDownloadDatas(catid);
			//填充数据至ListView(当前页)
			fillDataToListView(lessons, from , to);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {	

		super.onDestroy();
		// Both tables are closed here: the batch table was opened as a field, the lesson table in
		// onCreate.
		batchDownloadTable.close();
		lessonDatasTable.close();
		// 缓存的列表行仍挂在本页面的ListView上，释放后再次打开课程时重新创建
		myapp.clearSingleDownloadButtons();
	}
}
