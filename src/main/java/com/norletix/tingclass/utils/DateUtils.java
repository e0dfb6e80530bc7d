package com.norletix.tingclass.utils;

import java.util.Calendar;

public class DateUtils {
	
	public final static int TYPE_ONE = 1;  // 年、月、日直接拼接的样式
	public final static int TYPE_TWO = 2;
	
	
	/**
	 * 获取当前的时间
	 * @param type
	 * @return
	 */
	public static String getDateString(int type){
		// TYPE_TWO and any other type return null.
		String time = null;
		Calendar cal = Calendar.getInstance();
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DATE);
	    switch(type){
	    	case TYPE_ONE:
	    		// Calendar months start at 0, hence the +1. Month and day are padded to two digits,
	    		// so month 3 and day 5 append "0305".
	    		time = year+"" + (month < 9 ? "0" : "") + (month + 1) + (day < 10 ? "0" : "") + day;
	    		break;
	    	case TYPE_TWO:
	    		break;
	    }
	    return time;
	}

	public static String getTimestamp(){
		String _curr = "" + System.currentTimeMillis();
		// The first 10 digits of the millisecond clock are the seconds, e.g. "1700000000123"
		// becomes "1700000000", as long as the millisecond value has 13 digits.
		return _curr.substring(0, 10);
	}
}
