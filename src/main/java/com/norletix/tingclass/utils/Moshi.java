/*
 * Cycles the play mode through 0 to 3 when there are lyrics and 0 to 2 when there are none, then
 * wraps back to 0.
 */
package com.norletix.tingclass.utils;

public class Moshi {

	public static boolean haslrc = false;

	public static int currentmoshi = 0;

	public static void qiehuan() {
		/**
		 * 播放模式
		 */
		int moshi;
		if (true == haslrc)
			moshi = 3;
		else
			moshi = 2;

		if (currentmoshi == moshi) {
			currentmoshi = 0;
		} else {
			currentmoshi++;
		}
	}

}
