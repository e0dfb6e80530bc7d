/*
 * Implements SNS with a constructor that takes a Context, two ints and a title.
 */
package com.norletix.tingclass.sns;

import android.content.Context;

public class ShareToWXFriendsZone implements SNS {
	
	public ShareToWXFriendsZone(final Context context, int catid, int id, String title){
	}

	@Override
	public void share(String content) {
		
	}

}
