/*
 * Builds a paged grid of share-platform entries. init gathers display names of the supported
 * platforms, sizes the grid from the screen, adds a ViewPager, then posts run back through a
 * handler so the adapter and the dot indicator are created later. calculatePageSize writes the
 * static columns and PAGE_SIZE, which WeiboAdapter and its pages read, so it must run before any
 * adapter is built. Each pager page is a GridView of rows of tappable items tagged with the
 * platform name, whose clicks go to the listener passed in. Orientation changes recompute the
 * sizes, switch to a per-orientation adapter and refresh the pager height and dots.
 */
package com.baidu.sharesdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.Utility;

import java.util.ArrayList;

public class WeiboGridView extends LinearLayout implements Runnable, ViewPager.OnPageChangeListener,
		View.OnClickListener, Handler.Callback {
	private static final int SuggestHeight = 74;
	private static final int SuggestWidth = 80;// 每个weibo的建议宽度
	/**
	 * Static, so every instance and the nested adapter share it; each call to calculatePageSize
	 * overwrites it, and columns with it.
	 */
	private static int PAGE_SIZE = 9;
	private static int columns;

	/**
	 * Pixel height kept free below the grid, subtracted from the screen height.
	 */
	private int minuteHeight;
	// 预计行数
	private int rows;
	private int totalHeight;

	private String[] mShareSite;
	private WeiboAdapter portraitAdapter;
	private WeiboAdapter landscapeAdapter;
	private ViewPager pager;
	private ImageView[] points; // 小圆点图片的集合
	private int totalPageIndicator = 5; // 小圆点的数量
	private LinearLayout llPoints; // 放圆点的容器
	private Bitmap grayPoint, whitePoint;

	private View.OnClickListener lisenter;
	private Handler handler;

	public WeiboGridView(Context context, int bottomHeight, View.OnClickListener l) {
		super(context);
		this.lisenter = l;
		init(context, bottomHeight);
	}

	/**
	 * Example at one pixel per dip: a 480x800 screen, bottomHeight 100 and 12 sites give padding
	 * 10, totalHeight 660, gridWidth 460, columns 460/80 = 5, rows 3, fixHeight 94, suggestHeight
	 * 282, which fits, so PAGE_SIZE is 15.
	 */
	private void calculatePageSize(Context context) {
		int padding = Utility.dip2px(context, 10);
		setPadding(padding, padding, padding, padding);

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels - minuteHeight;

		totalHeight = screenHeight - padding * 4;
		int itemWidth = Utility.dip2px(context, SuggestWidth);
		int gridPadding = padding * 2;
		int gridWidth = screenWidth - gridPadding;
		columns = gridWidth / itemWidth;

		rows = mShareSite.length / columns;

		if (mShareSite.length % columns > 0) {
			rows++;
		}

		int fixHeight = padding * 2 + Utility.dip2px(context, SuggestHeight);
		int suggestHeight = fixHeight * rows;

		// When the rows do not fit the available height, the row count is recomputed from the row
		// height, keeping at least one row, and PAGE_SIZE shrinks with it.
		if (suggestHeight > totalHeight) {
			rows = Math.max(1, (totalHeight - gridPadding) / fixHeight);
			// Height is reset to fit exactly the rows kept plus padding; with totalHeight 200,
			// rows becomes (200-20)/94 = 1 and totalHeight 40+94 = 134.
			totalHeight = padding * 4 + fixHeight * rows;
		}
		PAGE_SIZE = rows * columns;
	}

	private void init(Context context, int bottomHeight) {
		handler = new Handler(this);

		setOrientation(LinearLayout.VERTICAL);

		minuteHeight = bottomHeight;
		ArrayList<String> allPlatforms = Utility.getSupportPlatforms();

		ArrayList<String> existPlatforms = new ArrayList<String>();
		// Names keep the order of getSupportPlatforms and include duplicates.
		for (String platform : allPlatforms) {
			String platformName = DrawableUtils.getString(context, platform);
			existPlatforms.add(platformName);
		}

		mShareSite = new String[allPlatforms.size()];
		mShareSite = existPlatforms.toArray(mShareSite);

		calculatePageSize(context);

		pager = new ViewPager(context);
		// Height of one pixel holds until updatePageHeight sets the real height in run.
		pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		pager.setOnPageChangeListener(this);
		addView(pager);
		// The thread only posts run through the handler, which was bound in init to the
		// constructing thread's looper, so run executes on that thread after the constructor has
		// returned.
		new Thread() {
			@Override
			public void run() {
				handler.post(WeiboGridView.this);
			}
		}.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		}
		return false;
	}

	/**
	 * Every grid item uses this view as its listener and the click is passed on unchanged.
	 */
	public void onClick(View v) {
		lisenter.onClick(v);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Sizes are recomputed first because the adapter constructor reads PAGE_SIZE for its page
		// count; a cached adapter keeps the page count and grids it had when it was first built.
		calculatePageSize(this.getContext());
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (portraitAdapter == null) {
				portraitAdapter = new WeiboAdapter(mShareSite, this);
			}
			pager.setAdapter(portraitAdapter);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (landscapeAdapter == null) {
				landscapeAdapter = new WeiboAdapter(mShareSite, this);
			}
			pager.setAdapter(landscapeAdapter);
		}
		updatePageHeight(getContext());
		updatePageIndicator(getContext());
	}

	/**
	 * Sizes the pager to the rows of one full page: 12 sites, PAGE_SIZE 15 and 5 columns give show
	 * 12, row 3, height (74+20)*3 = 282 at one pixel per dip.
	 */
	private void updatePageHeight(Context context) {
		int show = mShareSite.length <= PAGE_SIZE ? mShareSite.length : PAGE_SIZE;
		int row = show / columns;
		if (show % columns > 0) {
			row++;
		}

		ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
		int padding = Utility.dip2px(context, 10);
		layoutParams.height = (Utility.dip2px(context, SuggestHeight) + padding * 2) * row;

		pager.setLayoutParams(layoutParams);
	}

	/**
	 * Reads llPoints and points, which run creates, so it works only after run has executed.
	 */
	private void updatePageIndicator(Context context) {
		int page = 0;
		if (mShareSite != null) {
			page = mShareSite.length / PAGE_SIZE;
			if (mShareSite.length % PAGE_SIZE > 0) {
				page++;
			}
		}

		// Dots are hidden for a single page and when pages outnumber the five dots.
		if (page <= 1 || page > totalPageIndicator) {
			llPoints.setVisibility(View.GONE);
		} else {
			llPoints.setVisibility(View.VISIBLE);
			for (int i = 0; i < page; i++) {
				points[i].setImageBitmap(grayPoint); // 都设为灰色
				points[i].setVisibility(View.VISIBLE); // 都设为可见
			}

			for (int i = page; i < totalPageIndicator; i++) {
				points[i].setVisibility(View.GONE); // 多余的都隐藏
			}

			int index = pager.getCurrentItem();// 获取当前点的位置
			// The current item is below page, which is at most five, so the index stays within
			// points.
			points[index].setImageBitmap(whitePoint); // 改变对应的索引位置为白色的小点
		}
	}

	public void onPageScrollStateChanged(int state) {
		// On idle, all dots are reset before the current page's dot is highlighted, so at most one
		// stays white; pages past the last dot have none (the dots are hidden then).
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			for (int i = 0; i < points.length; i++) {
				points[i].setImageBitmap(grayPoint); // 都设为灰色
			}
			int index = pager.getCurrentItem();// 获取当前点的位置
			if (index < points.length) {
				points[index].setImageBitmap(whitePoint); // 改变对应的索引位置为白色的小点
			}
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void onPageSelected(int position) {

	}

	/**
	 * Sets up the adapter for the current orientation, then adds a row of five dots below the
	 * pager and sets which are shown.
	 */
	public void run() {
		Context context = getContext();
		updatePageHeight(context);
		if (Utility.isPortraitOritation(context)) {
			portraitAdapter = new WeiboAdapter(mShareSite, this);
			pager.setAdapter(portraitAdapter);
		} else {
			landscapeAdapter = new WeiboAdapter(mShareSite, this);
			pager.setAdapter(landscapeAdapter);
		}

		llPoints = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		llPoints.setLayoutParams(params);
		addView(llPoints);

		points = new ImageView[totalPageIndicator]; // 大小为圆点数量
		int pointSize = Utility.dip2px(context, 5);
		grayPoint = DrawableUtils.getBitmap(getContext(), "gray_point");
		whitePoint = DrawableUtils.getBitmap(getContext(), "white_point");
		// Each dot is a 5dip square with margins on the left, top and right.
		for (int i = 0; i < totalPageIndicator; i++) {
			points[i] = new ImageView(context);
			points[i].setScaleType(ScaleType.CENTER_INSIDE);// 设置图片的缩放方式
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSize, pointSize);
			layoutParams.setMargins(pointSize, pointSize, pointSize, 0);
			points[i].setLayoutParams(layoutParams);

			llPoints.addView(points[i]);// 添加到容器中
		}

		updatePageIndicator(context);

	}

	/**
	 * Splits the sites into slices of PAGE_SIZE, one GridView per page, built on first request and
	 * cached in girds so a page re-added after destroyItem reuses the same view.
	 */
	private static class WeiboAdapter extends PagerAdapter {
		private String[] weibos;
		private GridView[] girds;
		private int lines;
		private View.OnClickListener clickLisenter;

		public WeiboAdapter(String[] sites, View.OnClickListener l) {
			this.weibos = sites;
			this.clickLisenter = l;
			girds = null;
			if (weibos != null) {
				int length = weibos.length;
				// Page count rounds up: 12 sites with PAGE_SIZE 5 give 3 pages.
				int page = length / PAGE_SIZE;
				if (length % PAGE_SIZE > 0) {
					page++;
				}
				girds = new GridView[page];
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return girds == null ? 0 : girds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (girds[position] == null) {
				int show = PAGE_SIZE;

				int offset = position * show;
				// The last page is trimmed: 12 sites, PAGE_SIZE 5, position 2 give offset 10 and
				// show 2.
				if (offset + show > (weibos == null ? 0 : weibos.length)) {
					show = (weibos == null ? 0 : weibos.length) - offset;
				}

				String sites[] = new String[show];
				for (int i = 0; i < show; i++) {
					sites[i] = weibos[offset + i];
				}

				// The row count is computed only when page 0 is built; other pages reuse the value
				// held in the field, so a short last page gets as many rows as the first.
				if (position == 0) {
					lines = show / columns;
					if (show % columns > 0) {
						lines++;
					}
				}

				girds[position] = new GridView(container.getContext(), clickLisenter);
				girds[position].setData(lines, columns, sites);
			}

			container.addView(girds[position]);
			return girds[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * One pager page: a vertical stack of equal-weight rows, each holding columns equal-weight
	 * cells.
	 */
	private static class GridView extends LinearLayout {
		private String[] mShareSite;

		private int lines;
		private int columns;

		private int iconHeight = 55;
		private int textHeight = 30;

		private View.OnClickListener callback;

		public GridView(Context context, View.OnClickListener callback) {
			super(context);
			this.callback = callback;
		}

		private LinearLayout getView(int index, Context context) {
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			int padding = Utility.dip2px(context, 5);
			item.setPadding(0, padding, 0, padding);

			// 添加微博图标
			ImageView icon = new ImageView(context);
			icon.setAdjustViewBounds(true);
			icon.setScaleType(ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utility.dip2px(context, iconHeight),
					Utility.dip2px(context, iconHeight));
			iconParams.gravity = Gravity.CENTER_HORIZONTAL;
			icon.setLayoutParams(iconParams);
			icon.setImageBitmap(DrawableUtils.getOriBitmap(getContext(), Utility.getIconNameByName(mShareSite[index])));
			item.addView(icon);

			// 再添加微博文字
			TextView text = new TextView(context);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			text.setSingleLine();
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					Utility.dip2px(context, textHeight));
			textParams.weight = 1;
			textParams.setMargins(0, 0, 0, 0);
			text.setLayoutParams(textParams);
			text.setText(mShareSite[index]);
			item.addView(text);

			ColorDrawable colorDrawable = new ColorDrawable(Color.LTGRAY);
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.addState(
					new int[] { android.R.attr.state_pressed }, colorDrawable);
			item.setBackgroundDrawable(stateDrawable);

			return item;
		}

		private void init() {
			int padding = Utility.dip2px(getContext(), 2);
			setOrientation(LinearLayout.VERTICAL);

			int length = mShareSite == null ? 0 : mShareSite.length;
			int line = length / columns;
			if (length % columns > 0) {
				line++;
			}

			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lineParams.setMargins(0, padding, 0, padding);
			lineParams.weight = 1;
			for (int i = 0; i < lines; i++) {
				LinearLayout lineLayout = new LinearLayout(getContext());
				lineLayout.setLayoutParams(lineParams);
				addView(lineLayout);
				if (i < line) {
					for (int j = 0; j < columns; j++) {
						int index = j + i * columns;

						if (index >= length) {
							LinearLayout item = new LinearLayout(getContext());
							item.setLayoutParams(lineParams);
							lineLayout.addView(item);
						} else {
							LinearLayout item = getView(index, getContext());
							// The tag carries the display name so the shared click listener can
							// tell which platform was tapped.
							item.setTag(mShareSite[index]);
							item.setOnClickListener(callback);
							item.setLayoutParams(lineParams);
							lineLayout.addView(item);
						}
					}
				}
			}
		}

		/**
		 * Meant to be called once after construction; init appends rows without removing any that
		 * exist.
		 */
		public void setData(int line, int column, String[] sites) {
			lines = line;
			columns = column;
			mShareSite = sites;

			init();
		}
	}
}
