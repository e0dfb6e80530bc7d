package com.norletix.tingclass.utils;

public class TextOptionUtils {
	
	/**
	 * Replacements run in array order, and str[i] maps to repStr[i], so both arrays must keep the
	 * same length. Example: "a&nbsp;b<br/>" becomes "ab\n".
	 */
	public static String convertHtmlTag(String text) {
	    String[] str = new String[] {"&nbsp;", "&mdash;", "&rsquo;", "&ldquo;", "&rdquo;", "<br>", "<br/>",
	                                 "<br />", "<BR>", "<BR >", "<BR />", "&#39;", "&quot;", "&ndash;", "&gt;",
	                                 "&hellip;", "&times;","<p>","</p>"};
		String[] repStr = new String[] {"", "-", "'","\"", "\"", "\n", "\n", "\n", "\n", "\n", "\n", "'", "\"", "-", ">", "...", "*","",""};
	    String out = text;
		 
	    for (int i=0; i<str.length; i++) {
	        out = out.replace(str[i], repStr[i]);
	    }
		 
	    return out;
	}
}
