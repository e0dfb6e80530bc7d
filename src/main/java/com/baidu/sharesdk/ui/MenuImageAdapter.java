/*
 * Grid adapter for the menu-style share panel, with one cell per supported platform. It builds
 * logo resource names through getPlatformLogoName and localised labels from the same platform
 * list, so index i in both arrays names the same platform. getView builds or recycles a vertical
 * cell with an image above a single-line white, centred label, and fills it by position.
 */
package com.baidu.sharesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.Utility;

import java.util.ArrayList;

public class MenuImageAdapter extends BaseAdapter {
	
	final class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
	
	private String[] mShareSite ;
	private Context mContext;	
	private String[] mThumbIds;

    public MenuImageAdapter(Context context) {				
    	this.mContext = context;
    	
    	// Both loops iterate this one list, which keeps mThumbIds and mShareSite in the same order
    	// and of the same length.
    	ArrayList<String> defShares = Utility.getSupportPlatforms();
		ArrayList<String> list1 = new ArrayList<String>();
		for (String str: defShares) {
			list1.add(Utility.getPlatformLogoName(str));
		}

		mThumbIds = new String[defShares.size()];
		// toArray fills the presized array and returns it, so the array keeps its length.
		mThumbIds = list1.toArray(mThumbIds);		
		ArrayList<String> list = new ArrayList<String>();
		for (String str: defShares) {
			list.add(DrawableUtils.getString(mContext, str));
		}

		mShareSite = new String[defShares.size()];
		mShareSite = list.toArray(mShareSite);
	}

    public int getCount() {
        // The count comes from the logo array; the label array always matches it.
        return mThumbIds.length;
    }
    
    public Object getItem(int position) {
        // Items expose no object or id, so callers key everything off the position.
        return null;
    }
    
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is built only when nothing is recycled; otherwise its children come from the
		// ViewHolder in its tag.
		if (convertView == null) {
			LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			int left = Utility.dip2px(mContext, 5);
			int top = Utility.dip2px(mContext, 10);
			int right = Utility.dip2px(mContext, 10);
			int bottom = Utility.dip2px(mContext, 10);

			// The arguments are top, right, bottom, right, all of which are 10dp, so every side
			// gets 10dp of padding.
			linearLayout.setPadding(top, right, bottom, right);

			// imageview
			ImageView imgView = new ImageView(mContext);
			imgView.setAdjustViewBounds(true);
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams linearParams1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams1.gravity = Gravity.CENTER_HORIZONTAL;
			imgView.setLayoutParams(linearParams1);
			linearLayout.addView(imgView);

			// textview
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams linearParams2= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
			// left (5dp) is used only here, as the gap between the logo and the label.
			linearParams2.setMargins(0, left, 0, 0);
			linearParams2.weight = 1;
			textView.setLayoutParams(linearParams2);
			linearLayout.addView(textView);

			holder = new ViewHolder();
			holder.imageView = imgView;
			holder.textView = textView;
			
			convertView = linearLayout;
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		} 

		if(holder != null) {
			// The logo is decoded by name on each bind. Positions outside the arrays leave the
			// recycled content as it was.
			if (holder.imageView != null && position >= 0 && position < mThumbIds.length) {
				Bitmap bmp = DrawableUtils.getOriBitmap(mContext, mThumbIds[position] );				
				holder.imageView.setImageBitmap(bmp);				
			}
			
			if (holder.textView != null && position >= 0 && position < mShareSite.length) {
				holder.textView.setText(mShareSite[position]);
			}
		}
		
		return convertView;
    }
}
