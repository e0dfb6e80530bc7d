/*
 * Right-pads a string with spaces to 32 characters, and longer strings come back unchanged; for
 * example, "abc" gains 29 spaces.
 */
package com.norletix.tingclass.utils;

public class TitleLen {
	private static final int length = 32 ;
	
	public static String changeLen(String str){
		String newStr = str ;
		if(str.length() < length){
			int len = length-str.length() ;
			for(int i=0;i<len;i++){
				newStr += " " ;
			}
		}
		return newStr ;
	}

}
