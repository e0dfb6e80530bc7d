/*
 * Shows the home screen as a ViewPager of pages built from the list DataOrganizingTool returns.
 * Each page is a grid of up to six course buttons in three rows of two, and a null entry becomes
 * an add button. All button clicks go through one listener that switches on view ids. Course and
 * category clicks show a loading dialog and start a background Runnable, which reports back to
 * myHandler by message code so the toast or next activity appears on the main thread. FLAG is set
 * in onCreate and cleared in onPause, so onResume rebuilds the pages only after a pause, not on
 * first launch.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.norletix.tingclass.db.TopCategorysTable;
import com.norletix.tingclass.exception.GetTopCategoryDataException;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.MyViewPagerAdapter;
import com.norletix.tingclass.obj.RecommandCourseObj;
import com.norletix.tingclass.utils.AlertDialogUtils;
import com.norletix.tingclass.utils.CourseClickLogic;
import com.norletix.tingclass.utils.DataFormat;
import com.norletix.tingclass.utils.DataOrganizingTool;
import com.norletix.tingclass.utils.FeedbackUtils;
import com.norletix.tingclass.utils.GetTopCategoryUtils;
import com.norletix.tingclass.utils.MenuPopShow;
import com.norletix.tingclass.utils.NetworkUtils;
import com.norletix.tingclass.utils.ServiceRunningCheck;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本类是显示启动程序时显示的界面
 */
public class HomeActivity extends Activity {

	/**日志标记*/
	private final String TAG = ">> activity >> HomeActivity >> ";

	/**全局变量对象*/
	private TingClassApplication myapp = null;

	/**
	 * These values double as view ids: each button gets one with setId, and ElementOnClickListener
	 * switches on v.getId().
	 */
	private final int CLICK_GO_TO_ADD = 0; //添加
	private final int CLICK_GO_TO_COURSE = 1; //课程列表
	private final int CLICK_GO_TO_USERADD = 2; //我的添加

    private final int CLICK_GO_TO_SEARCH = 3; //搜索
    private final int CLICK_GO_TO_FEEDBACK = 4; //我的意见反馈
	private final int CLICK_GO_TO_SHOW_SEARCH = 5;

	/**
	 * Replaced with a new list by each displayContents call; the pager adapter and the page
	 * counter text both read it.
	 */
	private List<View> screens = null;//显示页面
	/**
	 * Equals ceil(entries / 6); for example, 8 entries give 2 pages.
	 */
	private int pageCount;//总共多少个页面

	//本界面是否显示查询条件框
	private boolean isShowSearch = false;

    private ImageButton second;

    Bitmap youdaoimg;

 /**定义弹窗对象*/
	private AlertDialogUtils dialog = new AlertDialogUtils();

	/**
	 * Non-null only between onCreate and the first onPause, which keeps onResume from rebuilding
	 * pages that onCreate has just built.
	 */
	private String FLAG = null;//为null时在onResume中重新加载页面

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FLAG = "oncreate";
		myapp = (TingClassApplication) this.getApplication();

        youdaoimg=null;

        // Must run before the adapter is created below, because screens is handed to
        // MyViewPagerAdapter, and organizInterfaceElement later reads screens.size().
        displayContents(); //填充上部数据

		MobileAds.initialize(HomeActivity.this, "ca-app-pub-0000000000000000~0000000000");

        // The layout is inflated into a local group so the pager can be found and given its
        // adapter before setContentView.
        ViewGroup group = (ViewGroup) getLayoutInflater().inflate(
                R.layout.activity_home, null);
        this.mViewPager = (ViewPager) group.findViewById(R.id.myviewpager);

        mViewPager.setAdapter(new MyViewPagerAdapter(screens));
        mViewPager.setOnPageChangeListener(new PagesChangeListener());
        setContentView(group);

		// Uses this.findViewById, so it only finds views once setContentView has run.
		organizInterfaceElement();


		  RelativeLayout rl = (RelativeLayout)findViewById(R.id.top_bar);

	        rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, GuanyuActivity.class);
					startActivity(intent);
				}
	        });

	    }
/**
 * adMob 广告刷新 **/
    private  void refreshadmob(){
		// Replaces every child of the LinearLayout that holds second with a 320x150 native express
		// ad, then requests the ad; second must already refer to a view inside such a layout.
		NativeExpressAdView adView = new NativeExpressAdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(new AdSize(320,150));

		LinearLayout rl = (LinearLayout)second.getParent();
		rl.removeAllViews();
		rl.setGravity(Gravity.CENTER_HORIZONTAL);
		rl.addView(adView);


		adView.getLayoutParams();

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}



	/**
	 * Gives each toolbar button one of the CLICK_GO_TO_* ids so the shared listener's switch can
	 * route it; after setId, the old resource id no longer finds these buttons.
	 */
	private void organizInterfaceElement() {

        ElementOnClickListener elementOnClickListener = new ElementOnClickListener();

		ImageButton addBtn = (ImageButton) this.findViewById(R.id.btn_add);
		addBtn.setId(CLICK_GO_TO_ADD);
		addBtn.setOnClickListener(elementOnClickListener);


		TextView textpage = (TextView) this.findViewById(R.id.page);
		// The counter starts at the first page; when there are no pages it reads 1/0.
		textpage.setText("1" + "/" + screens.size());

		ImageButton mysubmit = (ImageButton) this.findViewById(R.id.btn_set);
		mysubmit.setId(CLICK_GO_TO_USERADD);
		mysubmit.setOnClickListener(elementOnClickListener);

		ImageButton sub = (ImageButton) this.findViewById(R.id.btn_feedback);
		sub.setId(CLICK_GO_TO_FEEDBACK);
		sub.setOnClickListener(elementOnClickListener);

		//search
		ImageButton search = (ImageButton) this.findViewById(R.id.btn_search);
		search.setId(CLICK_GO_TO_SHOW_SEARCH);
		search.setOnClickListener(elementOnClickListener);


		//搜索
		Button findBtn = (Button) this.findViewById(R.id.btn_search_home);
		findBtn.setId(CLICK_GO_TO_SEARCH);
		findBtn.setOnClickListener(elementOnClickListener);


	}

	/**
	 * Rebuilds screens from the current course list; for 8 entries, page 0 takes subList(0, 6) and
	 * page 1 takes subList(6, 8), the end index being capped at the list size.
	 */
	private void displayContents() {
		// 使用整个填充
		screens = new ArrayList<View>();

		DataOrganizingTool dataOrganizingTool = new DataOrganizingTool(this);
		List<RecommandCourseObj> recommandCourseObjs = null;
		recommandCourseObjs = dataOrganizingTool.fetchRUDatas();
		// Dividing by 6.0 keeps the partial last page; integer division would drop it.
		this.pageCount = (int) Math.ceil(recommandCourseObjs.size() / 6.0);

		for (int p = 0; p<pageCount; p++) {
			LinearLayout page = new LinearLayout(this);
			LayoutParams reLayoutParams = new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			page.setOrientation(LinearLayout.VERTICAL);
			page.setLayoutParams(reLayoutParams);
			// With every row at weight 1, each row takes a third of the page height, even on pages
			// with fewer than three rows.
			page.setWeightSum(3.0f);//权重总数

            /**
             * 每页最多六个, 每行两个:
             * 第一行 : 1,2
             * 第二行 : 3,4
             * 第三行 : 5,6
             */
			List<RecommandCourseObj> pageObjs = recommandCourseObjs.subList(p*6,
					(recommandCourseObjs.size() <= ((p+1)*6)) ? recommandCourseObjs.size() : ((p+1)*6));

			LinearLayout blockList = null;
			for (int i = 0; i < pageObjs.size(); i++) {
				// num is the column: 0 starts a new row layout, and 1 adds to the row made for the
				// previous entry.
				int num =  i%2;
				if (num==0) {
					blockList = new LinearLayout(this);
					LinearLayout.LayoutParams RowLayoutParays = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							0 , 1.0f);
					// Each button has width 0 and weight 1 against a sum of 2, so each takes half
					// the row.
					blockList.setWeightSum(2);
					blockList.setLayoutParams(RowLayoutParays);
					blockList.setOrientation(LinearLayout.HORIZONTAL);
				}

				Button block3 = new Button(this);

				//获取10dp像素
				int margin = DataFormat.transDipToPx(this, 10);

				// A null entry is drawn as the add block rather than a course.
				if (pageObjs.get(i) == null) {
					// The shared listener opens the category flow for CLICK_GO_TO_ADD.
					block3.setId(CLICK_GO_TO_ADD); // addnewblock
					block3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.block_add_sel));
					block3.setTextColor(Color.rgb(184, 184, 184));
					block3.setOnClickListener(new ElementOnClickListener());
					LinearLayout.LayoutParams relate = new LinearLayout.LayoutParams(
							0, LayoutParams.FILL_PARENT,1);

					relate.setMargins(margin, margin, margin, margin);
					relate.width = 0;
					block3.setLayoutParams(relate);
					block3.setLines(2);
					block3.setText("+");
				} else {
					String blockText = pageObjs.get(i).getCatname();
					// User-added entries get a different background from the others.
					if (pageObjs.get(i).isUserAddsData() == false) {
						block3.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.block_plus_sel));
					} else {
						block3.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.block_my_sel));
					}

					block3.setTextColor(Color.WHITE);
					LinearLayout.LayoutParams relate = new LinearLayout.LayoutParams(
							0, LayoutParams.FILL_PARENT,1);

					relate.setMargins(margin, margin, margin, margin);
					block3.setLayoutParams(relate);
					block3.setLines(2);
					block3.setText(blockText);
					// For CLICK_GO_TO_COURSE the listener reads the course from obj, which only this
					// constructor sets.
					block3.setId(CLICK_GO_TO_COURSE);
					block3.setOnClickListener(new ElementOnClickListener(pageObjs.get(i)));
					ViewGroup.LayoutParams aa = block3.getLayoutParams();
					int wid = aa.width;
				}
				blockList.addView(block3);

				/* 在添加按钮旁加入一个透明的占位按钮 ***/
				if(pageObjs.get(i) == null && num==0 ){
					Button placeholder = new Button(this);
					LinearLayout.LayoutParams placeholderParams = new LinearLayout.LayoutParams(
							0, LayoutParams.FILL_PARENT,1);
					placeholder.setLayoutParams(placeholderParams);
					placeholder.setLines(2);
					placeholderParams.setMargins(margin, margin, margin, margin);
					placeholder.setClickable(false);
					placeholder.getBackground().setAlpha(0);
					blockList.addView(placeholder);
				}
				// A row is attached to the page only when its first block is created; the second
				// block joins it through the same blockList reference.
				if(num ==0)
					page.addView(blockList);

			}
			screens.add(page);
		}
	}
	/**
	 * Returns a drawable of the stored jpg only when both the json and the jpg exist in that
	 * folder; otherwise it returns null.
	 */
	private Drawable getTOPTuijianDrawable() {
		Drawable tuijianDrawable = null;
		FileStorage fileStorage = new FileStorage(this);
		if(fileStorage.fileExists("tingclass_v2/TLDQ/toptuijian/", "toptuijian.json")
				&& fileStorage.fileExists("tingclass_v2/TLDQ/toptuijian/", "toptuijian.jpg")) {
			tuijianDrawable = Drawable.createFromPath(fileStorage.getFileAllPath("tingclass_v2/TLDQ/toptuijian/", "toptuijian.jpg"));
		}

		return tuijianDrawable;
	}


	@Override
	public void onBackPressed() {

		// Holds back the default back action until the user confirms in this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage("您确认要退出本应用?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (ServiceRunningCheck.isRunning(HomeActivity.this)) {

					// The static stop flag is set before stopService, and only when the service
					// check reports it running.
					BatchDownloadService.IS_STOP = true;

					Intent bindIntent = new Intent(HomeActivity.this, BatchDownloadService.class);
					bindIntent.setAction(HomeActivity.this.getResources().getString(R.string.batch_download_service_action));
					stopService(bindIntent);
				}
				HomeActivity.this.finish();
				HomeActivity.super.onBackPressed();
			}
		});

		// A null listener makes cancel just close the dialog.
		builder.setNegativeButton("取消", null);

		builder.create().show();


	}

	@Override
	protected void onResume() {

		// Only when returning after a pause: it builds a fresh page list, sets a new adapter on
		// it, and resets the counter to the first page.
		if (null == FLAG) {
			displayContents();
			mViewPager.setAdapter(new MyViewPagerAdapter(screens));

			TextView textpage = (TextView) this.findViewById(R.id.page);
			textpage.setText("1" + "/" + screens.size());

		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clearing FLAG makes the next onResume rebuild the pages; the loading dialog is also
		// dismissed so it does not outlive the pause.
		this.FLAG = null;
		dialog.dismissDialog();
		super.onPause();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuPopShow.popMainMenu(menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		MenuPopShow.popSubMenu(this, item, true);
		return super.onOptionsItemSelected(item);
	}

	class PagesChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int i) {
		}

		/**
		 * i is the leftmost visible page, so while swiping from the second page to the third the
		 * counter reads 2/n until the third page settles.
		 */
		@Override
		public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
			//设置当前页
			TextView textpage = (TextView) findViewById(R.id.page);
			textpage.setText((i + 1) + "/" + screens.size());
		}

		@Override
		public void onPageSelected(int i) {
		}
	}


	private ViewPager mViewPager;



	/**
	 * element click event listener.
	 */
	private class ElementOnClickListener implements View.OnClickListener {

		/**
		 * Null when made with the no-argument constructor; only the CLICK_GO_TO_COURSE case reads
		 * it.
		 */
		private RecommandCourseObj obj;

		public ElementOnClickListener() {
		}

		public ElementOnClickListener(RecommandCourseObj obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			// Routes by the id given with setId, so any view sharing an id with a case value takes
			// that branch.
			int id = v.getId();
			switch (id) {

			case CLICK_GO_TO_COURSE:

				// Stays shown until myHandler receives GoToCourseListThread's result and dismisses
				// it.
				dialog.showDialog(HomeActivity.this);

				System.out.println("home.catid:" + obj.getCatid());

				// The chosen category is stored on the application object before the background
				// lookup starts.
				myapp.setContextCatid(obj.getCatid());
				myapp.setContextCatname(obj.getCatname());

				GoToCourseListThread htt = new GoToCourseListThread(obj);
				new Thread(htt).start();

				break;

			case CLICK_GO_TO_ADD:
				//加载弹窗
				dialog.showDialog(HomeActivity.this);

				GetTopCategoryThread getTopCategoryThread = new GetTopCategoryThread();
				new Thread(getTopCategoryThread).start();
				break;

			case CLICK_GO_TO_USERADD:
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, UserAddsListActivity.class);
				startActivity(intent);
				break;

            case CLICK_GO_TO_SHOW_SEARCH:
				// Each tap flips the search bar between visible and gone.
				isShowSearch = !isShowSearch;
				RelativeLayout searchHomeLayout = (RelativeLayout) findViewById(R.id.search_home_layout);
				if(isShowSearch) searchHomeLayout.setVisibility(View.VISIBLE);
				else searchHomeLayout.setVisibility(View.GONE);

                break;

			case CLICK_GO_TO_FEEDBACK:

				new FeedbackUtils(HomeActivity.this, 0, "---").showFeedbackDialog(HomeActivity.this, "");
				break;
			case CLICK_GO_TO_SEARCH:

				EditText searchText = (EditText) findViewById(R.id.search_home_edittext);
				String stext = searchText.getText().toString();
				// A whitespace-only keyword is rejected, but an accepted keyword is passed on
				// untrimmed.
				if(stext.trim().equals(""))Toast.makeText(HomeActivity.this, "请输入搜索关键词!", 1000).show();
				else {
					Intent searchit = new Intent(HomeActivity.this, SearchResultActivity.class);
					searchit.putExtra("keyword", stext);
					startActivity(searchit);
				}
				break;
			}

		}

	}

	/**
	 * With a network it first refreshes categories through GetTopCategoryUtils; either way it
	 * opens CategoryActivity if the table has rows and otherwise sends code 2. If the refresh
	 * fails while old rows exist, it sends 2 and still opens CategoryActivity on the stored rows.
	 */
	private class GetTopCategoryThread implements Runnable{
		@Override
		public void run() {

			TopCategorysTable topCategory = new TopCategorysTable(HomeActivity.this);

			if(NetworkUtils.isNetworkExists(HomeActivity.this)){

				GetTopCategoryUtils getTopCategoryUtils = new GetTopCategoryUtils(HomeActivity.this);
				try {
					getTopCategoryUtils.get();
				} catch (IOException e) {
					Message msg3 = myHandler.obtainMessage();
					msg3.what = 2;
					// an empty table sends 2 from finally below
					if(!topCategory.isEmpty()) myHandler.sendMessage(msg3);
				} catch (GetTopCategoryDataException e) {
					Message msg3 = myHandler.obtainMessage();
					msg3.what = 2;
					if(!topCategory.isEmpty()) myHandler.sendMessage(msg3);
				}finally {
					dialog.dismissDialog();

					// Decided after the refresh attempt, so a successful refresh that leaves the
					// table empty also reports code 2.
					if(topCategory.isEmpty()){
						Message msg3 = myHandler.obtainMessage();
						msg3.what = 2;
						myHandler.sendMessage(msg3);

					}	else{
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, CategoryActivity.class);
						startActivity(intent);
					}
				}
			}else{
				dialog.dismissDialog();
				if(topCategory.isEmpty()){
					Message msg3 = myHandler.obtainMessage();
					msg3.what = 2;
					myHandler.sendMessage(msg3);

				}else{
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, CategoryActivity.class);
					startActivity(intent);
				}
			}
			// Closed after both branches, once the table is no longer needed.
			topCategory.close();
		}
	}

	/**
	 * Runs CourseClickLogic.logic off the main thread and forwards its int result unchanged as the
	 * message code.
	 */
	private class GoToCourseListThread implements Runnable{

		private RecommandCourseObj obj;

		public GoToCourseListThread(RecommandCourseObj obj) {
			this.obj = obj;
		}

		@Override
		public void run() {

			int what = CourseClickLogic.logic(HomeActivity.this, obj.getCatid());
			Message msg = myHandler.obtainMessage();
			msg.what = what;
			myHandler.sendMessage(msg);
		}

	}

	/**
	 * 我的Handler
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what; //操作标记

			dialog.dismissDialog();

			switch(what){
			case CourseClickLogic.FLAG_EXCEPTION_GETDATA://数据获取异常
				Toast.makeText(HomeActivity.this, "数据获取异常!", 1000).show();;
				break;
			case CourseClickLogic.FLAG_EXCEPTION_GET_COURSEDATA://获取课程数据异常
				Toast.makeText(HomeActivity.this, "获取课程数据异常!", 1000).show();
				break;
			case 2://网络连接异常
			// Codes 2 and 6 share the network toast.
			case 6:
				Toast.makeText(HomeActivity.this, "请检查您的网络连接!", 1000).show();
				break;
			case 3://获取分类数据异常
				Toast.makeText(HomeActivity.this, "获取分类数据异常!", 1000).show();
				break;
			case 4://未获取到分类数据
				Toast.makeText(HomeActivity.this, "未获取到分类数据!", 1000).show();
				break;
			case 5://获取分类数据异常
				Toast.makeText(HomeActivity.this, "获取分类数据异常!", 1000).show();
				break;
			case CourseClickLogic.FLAG_OK://加载课程成功
				Intent intent = new Intent(HomeActivity.this, ListPageActivity.class);
				HomeActivity.this.startActivity(intent);

				break;
			}

		}

	};


	/**
	 * Requests a native content ad; once loaded, it inflates admob_native_home, fills it, and
	 * replaces every child of second's parent with it. Load failures are ignored.
	 */
	private void refreshgoogle() {



		AdLoader.Builder builder  = new AdLoader.Builder(this,"ca-app-pub-0000000000000000/0000000000");

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(final NativeContentAd ad) {

				ViewGroup rl = (ViewGroup)second.getParent();

				NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
						.inflate(R.layout.admob_native_home, null);
				populateContentAdView(ad,adView);

				rl.removeAllViews();
				rl.addView(adView);

			}
		});


		AdLoader adLoader = builder.withAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
			}
		}).build();
		AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);


	}

	/**
	 * Registers the image view, shows the first ad image if there is one, then binds the ad to the
	 * view with setNativeAd.
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd,
									   NativeContentAdView adView) {
		adView.setImageView(adView.findViewById(R.id.contentad_image));

		List<NativeAd.Image> images = nativeContentAd.getImages();
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(
					images.get(0).getDrawable());
		}

		adView.setNativeAd(nativeContentAd);
	}

}
