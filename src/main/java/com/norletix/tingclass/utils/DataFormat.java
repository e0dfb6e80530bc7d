/*
 * Converts values for display: milliseconds to mm:ss, dp to pixels for the current screen, and a
 * progress ratio to a whole percentage.
 */
package com.norletix.tingclass.utils;

import android.content.Context;
import android.util.TypedValue;

import java.text.NumberFormat;

public class DataFormat {

	/**
	 * 125500 ms gives 125.5 s, which is 2 minutes and 5 seconds, shown as "02:05". Minutes are not
	 * wrapped into hours, so 6000000 ms shows "100:00".
	 */
	public static String formatSecond(double currentPosition){
		String result = "";
		double seconds = currentPosition/1000;
		int minutes = (int) (seconds / 60);
		int second = (int) (seconds % 60);
		String minuteString = "";
		minuteString = minutes+ "";
		String secondString = "";
		secondString = second + "";
		if(minutes < 10){
			minuteString = "0" + minutes;
		}
		if(second < 10){
			secondString ="0" + second;
		}
		result = minuteString + ":" + secondString;
		return result;
	}
	
	public static int transDipToPx(Context context, int value){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value , context.getResources().getDisplayMetrics());  
	}
	
	public static String transToPercent(int currentProgress, int maxProgress){
		String result = "";
		
		NumberFormat numberFormat = NumberFormat.getInstance();

        // 不保留小数位
        numberFormat.setMaximumFractionDigits(0);

        // Float division, then formatting with no fraction digits: 1 of 3 gives 33.33 and "33%".
        result = numberFormat.format((float) currentProgress / (float) maxProgress * 100) + "%";
		
		return result;
	}
}
