/*
 * Wraps the private "user_config" SharedPreferences with typed getters and setters that commit at
 * once, all sharing one Editor created in the constructor.
 */
package com.norletix.tingclass.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norletix.tingclass.obj.UserConfigObj;

public class UserConfigDatas {
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	
	public UserConfigDatas(Context context) {
		super();
		sp = context.getSharedPreferences("user_config",Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void save(String key,String value){
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before save returns.
		editor.commit();
	}
	
	public void save(String key,int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public boolean contains(String key){
		return sp.contains(key);
	}
	
	public int getConfigInt(String key){
		// A missing key reads as 0, as null in getConfigString and as false in getConfigBoolean.
		return sp.getInt(key, 0);
	}
	
	public String getConfigString(String key){
		return sp.getString(key, null);
	}
	
	public boolean getConfigBoolean(String key){
		return sp.getBoolean(key, false);
	}
	
	public UserConfigObj getUserConfig(){
		int fontSize = sp.getInt(UserConfigEnum.CONFIG_FONT_SIZE.toString(), 0);
		// A stored 0 is treated like a missing value: it becomes 12 and is written back, so later
		// reads find 12.
		if(fontSize==0){
			fontSize = 12;
			editor.putInt(UserConfigEnum.CONFIG_FONT_SIZE.toString(), 12);
			editor.commit();
		}
		
		UserConfigObj userConfig = new UserConfigObj(fontSize);
		return userConfig;
	}
}
