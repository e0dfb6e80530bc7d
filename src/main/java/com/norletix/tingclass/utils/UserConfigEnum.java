/*
 * Names the preference keys; toString returns the stored key text, such as "font_size", which
 * UserConfigDatas uses as the key.
 */
package com.norletix.tingclass.utils;

public enum UserConfigEnum {

	CONFIG_FONT_SIZE("font_size"),
	CONFIG_APP_START_TIMES("app_start_times"),
	CONFIG_LAST_START_TIME("last_start_time");
	
	private String configName = "";  
    
    private UserConfigEnum( String _configName )  
    {  
    	this.configName = _configName;  
    }  
    
    public String toString() {
        return this.configName;
    }
}
