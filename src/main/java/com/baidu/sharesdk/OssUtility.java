/*
 * Holds global OAuth scope strings and the QQ and Weibo single sign-on app keys as static state;
 * supportQQSso and supportWeiBoSso in BaiduSocialShare overwrite the keys.
 */
package com.baidu.sharesdk;

/**
 * 对外开发平台授权时的Scope字段参数,和对应的其中平台应用的识别标识
 */
public class OssUtility {
	//分享SDK微博授权平台默认的参数ScopeSina
	public static final String SINA_SCOPE = 
		    "email,direct_messages_read,direct_messages_write,"
	        + "friendships_groups_read,friendships_groups_write,"
	        + "statuses_to_me_read,follow_app_official_microblog";
	
	/**
	 * Default strings, returned until setQQSsoAppKey or setWeiboSsoAppKey replaces them; the
	 * setters do no checks, and the callers in BaiduSocialShare reject empty keys.
	 */
	private static String qqSsoAppKey = "QQ_SSO_APP_KEY";
	private static String weiboSsoAppKey = "WEIBO_SSO_APP_KEY";
	
	public static final String QQ_SCOPE = 
			 "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share," +
			 "add_topic,list_album," +
			 "upload_pic,add_album,set_user_face," +
			 "get_vip_info,get_vip_rich_info," +
			 "get_intimate_friends_weibo,match_nick_tips_weibo";
	
	public OssUtility(){
		
	}
	
	public static String getWeiboSsoAppKey() {
		return weiboSsoAppKey;
	}
	
	public static String getQQSsoAppKey() {
		return qqSsoAppKey;
	}
	
	public static void setWeiboSsoAppKey(String weiboSsoAppKey) {
		OssUtility.weiboSsoAppKey = weiboSsoAppKey;
	}
	
	public static void setQQSsoAppKey(String qqSsoAppKey) {
		OssUtility.qqSsoAppKey = qqSsoAppKey;
	}
	
}
