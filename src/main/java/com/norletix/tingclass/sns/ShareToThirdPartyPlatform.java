/*
 * Implements SNS and keeps the Context passed to its constructor in a field.
 */
package com.norletix.tingclass.sns;

import android.content.Context;

public class ShareToThirdPartyPlatform implements SNS {
	private Context context = null;
	
	public ShareToThirdPartyPlatform(Context context){
		this.context = context;
	}

	@Override
	public void share(String content) {
		
	}

}
