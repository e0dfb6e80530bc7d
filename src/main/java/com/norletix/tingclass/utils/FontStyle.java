/*
 * Steps the saved text size up or down by 2, keeps it within 10 to 20, applies it to a TextView
 * and saves it back to the user config.
 */
package com.norletix.tingclass.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class FontStyle {

	/**
	 * Holds the size last computed by either method and is shared by all callers.
	 */
	public static float fontSize;

	public static void zoomInFontSize(Context mContext, TextView textView) {
		UserConfigDatas userConfigDatas = new UserConfigDatas(mContext);
		String fontSize_str = userConfigDatas.getConfigString(UserConfigEnum.CONFIG_FONT_SIZE.toString());
		// The stored value must parse as a float. For example, "16.0" zooms in to 18.0, while 19.0
		// would clamp to 20 and show a toast.
		fontSize = Float.parseFloat(fontSize_str);
		fontSize += 2;
		if (fontSize > 20) {
			fontSize = 20;
			Toast.makeText(mContext, "字体已放至最大!", Toast.LENGTH_SHORT).show();
		}
		textView.setTextSize(fontSize);
		userConfigDatas.save(UserConfigEnum.CONFIG_FONT_SIZE.toString(), fontSize + "");
	}

	public static void zoomOutFontSize(Context mContext, TextView textView) {
		UserConfigDatas userConfigDatas = new UserConfigDatas(mContext);
		String fontSize_str = userConfigDatas.getConfigString(UserConfigEnum.CONFIG_FONT_SIZE.toString());
		fontSize = Float.parseFloat(fontSize_str);
		fontSize -= 2;
		if (fontSize < 10) {
			fontSize = 10;
			Toast.makeText(mContext, "字体已缩至最小!", Toast.LENGTH_SHORT).show();
		}
		textView.setTextSize(fontSize);
		userConfigDatas.save(UserConfigEnum.CONFIG_FONT_SIZE.toString(), fontSize + "");
	}
}
