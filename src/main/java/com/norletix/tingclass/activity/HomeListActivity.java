/*
 * Shows the stored top recommendation image as a full-size, stretched image button inside the
 * imgbox layout of mytest; when the image files are missing, the button is added without an image.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norletix.tingclass.file.FileStorage;

public class HomeListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytest);
		ImageButton iv = new ImageButton(this);
		ViewGroup.LayoutParams aa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(aa);
		iv.setImageDrawable(getTOPTuijianDrawable());
		LinearLayout imgboxs = (LinearLayout)this.findViewById(R.id.imgbox);
		imgboxs.addView(iv);
	}

	/**
	 * The image is loaded only when both the json and the jpg exist in that folder; otherwise this
	 * returns null.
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


}
