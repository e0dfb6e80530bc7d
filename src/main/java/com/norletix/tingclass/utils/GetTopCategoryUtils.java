/*
 * Downloads the top category list as JSON, parses it with Gson and rewrites the local top category
 * table from it. Each child of each top category becomes one row and carries its parent's flag.
 */
package com.norletix.tingclass.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.norletix.tingclass.db.TopCategorysTable;
import com.norletix.tingclass.exception.GetTopCategoryDataException;
import com.norletix.tingclass.obj.TopCategory;
import com.norletix.tingclass.obj.TopCategoryChild;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

/**
 * 获取顶级分类服务工具类
 */
public class GetTopCategoryUtils {
	private Context context;
	private final String TAG = ">> utils >> GetTopCategoryUtils >> ";

	public GetTopCategoryUtils(Context context) {
		this.context = context;
	}

	public void get() throws IOException, GetTopCategoryDataException {
		// 获取分类数据
		HttpUtils http = new HttpUtils();
		String json = http.getStringWithGet("https://app-server.example/tldq/index.php?m=android&c=android_union_v2up&a=get_top_category_data");
		Gson gson = new Gson();
		// An empty reply throws before the table is touched, so the old rows stay.
		if (json.equals("")) {
			Log.v(TAG, "获取的顶级分类数据为空!");
			throw new GetTopCategoryDataException();
		}

		// 解析分类数据
		List<TopCategory> topCategorys = gson.fromJson(json, new TypeToken<List<TopCategory>>() {
		}.getType());

		// 保存到数据库
		TopCategorysTable ctable = new TopCategorysTable(context);
		// Parsing has already finished by this point, so the table is cleared only when a new list
		// is in hand. Afterwards it holds only this download's rows.
		ctable.truncateTable();// 先清空

		ContentValues values;
		for (int i = 0; i < topCategorys.size(); i++) {
			TopCategory topcategory = topCategorys.get(i);
			List<TopCategoryChild> child = topcategory.getChild();
			// For example, two parents with 3 and 2 children insert 5 rows in total, and each row
			// gets its parent's topflag.
			for (int j = 0; j < child.size(); j++) {
				TopCategoryChild lc = child.get(j);
				values = new ContentValues();
				values.put("topname", child.get(j).getTitle());
				values.put("topid", child.get(j).getId());
				values.put("toplessoncount", child.get(j).getContentnum());
				values.put("topflag", topcategory.getFlag());
				ctable.insert(values);
			}
		}
	}
}
