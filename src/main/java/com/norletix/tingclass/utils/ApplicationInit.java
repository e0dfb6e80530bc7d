/*
 * Prepares the app at startup: it creates the storage folders and seeds default user settings. It
 * also pulls messages, the recommended and full course lists, the ad image, the daily and opening
 * images, and version info from the remote API into database tables, files, user settings and
 * DataCenter statics. Every network method sends one GET through the shared HttpUtils instance,
 * and most of them skip all work when the response is the empty string. The only ordering comes
 * from stored data: updateAppStartTimes increments the counter that initUserDatas seeds, and the
 * ad image goes into the other folder that initAppFiles creates.
 */
package com.norletix.tingclass.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.norletix.tingclass.db.MessagesTable;
import com.norletix.tingclass.db.RecommandCoursesTable;
import com.norletix.tingclass.db.TotalCoursesTable;
import com.norletix.tingclass.exception.GetAllCourseEmptyException;
import com.norletix.tingclass.exception.GetAllCourseException;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.obj.AdsenseObj;
import com.norletix.tingclass.obj.CourseObj;
import com.norletix.tingclass.obj.DailyPushDataObj;
import com.norletix.tingclass.obj.MessageObj;
import com.norletix.tingclass.obj.RecommandCourseObj;
import com.norletix.tingclass.obj.TOPTuijianObj;
import com.norletix.tingclass.obj.VersionObj;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class ApplicationInit {
	
	/**
	 * Prefix passed as the tag to the Log calls in this class.
	 */
	private final String TAG = "utils >> ApplicationInit >> ";
	
	private Context context = null;
	/**
	 * Created once per instance and shared by every network method of this object.
	 */
	private HttpUtils http = null;
	
	public ApplicationInit(Context context){
		this.context = context;
		this.http = new HttpUtils();
	}
	

	/**
	 * Each folder is created only when its existence check fails, so repeated calls leave existing
	 * folders and their files in place; paths are passed to FileStorage as given.
	 */
	public void initAppFiles(){
		FileStorage fs = new FileStorage(context);
		if(!fs.fileExists("tingclass_v2/TLDQ/audio/", null)){
			fs.createDir("tingclass_v2/TLDQ/audio/");
		}
		if(!fs.fileExists("tingclass_v2/TLDQ/lrc/",null)){
			fs.createDir("tingclass_v2/TLDQ/lrc/");
		}
		if(!fs.fileExists("tingclass_v2/TLDQ/images/",null)){
			fs.createDir("tingclass_v2/TLDQ/images/");
		}
		//创建存储每日推荐图片文件夹
		if(!fs.fileExists("tingclass_v2/TLDQ/push/",null)){
			fs.createDir("tingclass_v2/TLDQ/push/");
		}
		//创建存储开篇推荐图片文件夹
		if(!fs.fileExists("tingclass_v2/TLDQ/toptuijian/",null)){
			fs.createDir("tingclass_v2/TLDQ/toptuijian/");
		}
		if(!fs.fileExists("tingclass_v2/TLDQ/other/",null)){
			fs.createDir("tingclass_v2/TLDQ/other/");
		}
	}
	
	/**
	 * Defaults are written only for keys not yet present, so values stored by the user or by
	 * earlier runs survive. These are font size "16.0" as a string, start count 1 as an int, and
	 * the last start time from DateUtils.getTimestamp, which keeps the first ten digits of the
	 * millisecond clock, i.e. whole seconds for 13-digit values.
	 */
	public void initUserDatas(){
		//初始化用户配置数据
		UserConfigDatas ud = new UserConfigDatas(context);
		//注册或者更新字体大小配置数据
		if(!ud.contains(UserConfigEnum.CONFIG_FONT_SIZE.toString())){
			ud.save(UserConfigEnum.CONFIG_FONT_SIZE.toString(), "16.0");
		}
		//记录软件启动次数
		if(!ud.contains(UserConfigEnum.CONFIG_APP_START_TIMES.toString())){
			ud.save(UserConfigEnum.CONFIG_APP_START_TIMES.toString(), 1);
		}
		//用户上次打开软件的时间
		if(!ud.contains(UserConfigEnum.CONFIG_LAST_START_TIME.toString())){
			String _time = DateUtils.getTimestamp();
			ud.save(UserConfigEnum.CONFIG_LAST_START_TIME.toString(), _time);
		}
	}
	
	/**
	 * 获取最新的消息数据并存入数据库
	 * @throws IOException
	 */
	public void initMessageDatas() throws IOException{
		MessagesTable mt = new MessagesTable(context);
		//设置最新消息ID
		int _latestid = -1;
		// With no stored messages the id stays -1; otherwise the newest stored message id is
		// appended to the request.
		if(!mt.isEmpty()){
			//如果数据不为空。就从数据库里面取出最新的消息ID
			_latestid = mt.getLatestMsgid();
		}
		
		String reult = http.getStringWithGet("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_message_data&latestid=" + _latestid);

		// Rows are appended with isread and isdelete set to 0; the table is not cleared first, so
		// earlier messages and their flags remain.
		if(!reult.equals("")){
			List<MessageObj> messages = JsonParser.parseMessageObjList(reult);
			if(messages != null){
				if(messages.size()> 0){
					Log.v(TAG, "initMessageDatas方法中获取到了消息数据!");
					//初始化MesageTable类
					for(MessageObj o : messages){
						ContentValues cv = new ContentValues();
						cv.put("msgid", o.getMsgid());
						cv.put("msgtitle", o.getMsgtitle());
						cv.put("msgcontent", o.getMsgcontent());
						cv.put("url", o.getUrl());
						cv.put("msgtime", o.getMsgtime());
						cv.put("isread", 0);
						cv.put("isdelete", 0);
						mt.insert(cv);
					}
				}else{
					Log.v(TAG, "initMessageDatas方法中messages列表为空!");
				}
			}else{
				Log.v(TAG, "initMessageDatas方法中messages列表为NULL");
			}
		}
	}
	
	/**
	 * 获取推荐教程数据
	 * @throws IOException
	 */
	public void initRecommandCourseDatas() throws IOException{
		
		Log.e("sss", "https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_recommand_course&topid=12");
		String recommandCourseURL = "https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_recommand_course&topid=12";
		String result =  this.http.getStringWithGet(recommandCourseURL);
		if(!result.equals("")){
			List<RecommandCourseObj> courseObjs = JsonParser.parseRecommandCourseObjList(result);
			if(courseObjs != null){
				if(courseObjs.size() > 0){
					Log.v(TAG, "initRecommandCourseDatas方法中获取到了教程数据。");
					//初始化RecommandCoursesTable类
					RecommandCoursesTable dbRecommandCourse = new RecommandCoursesTable(context);
					// The table is emptied only after a non-empty list has been parsed, so an
					// empty response, a null parse or an empty list leave the previous
					// recommendations in place; each new row gets the remote logo in logo_r, an
					// empty logo_l and logo_ok 0.
					dbRecommandCourse.truncateTable();
					for(RecommandCourseObj o : courseObjs){
						ContentValues cv = new ContentValues();
						cv.put("catid", o.getCatid());
						cv.put("catname", o.getCatname());
						cv.put("lessoncount", o.getLessoncount());
						cv.put("logo_r", o.getLogoRemote());
						cv.put("logo_l", "");
						cv.put("logo_ok", 0);
						dbRecommandCourse.insert(cv);
					}
				}else{
					Log.v(TAG,"initRecommandCourseDatas方法中courses列表为空!");
				}
			}else{
				Log.v(TAG,"initRecommandCourseDatas方法中courses列表为NULL");
			}
		}
	}
	
	/**
	 * 下载头部广告数据
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public void getAdsenseData() throws MalformedURLException, IOException{
		FileStorage fs = new FileStorage(context);
		String result = this.http.getStringWithGet("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_ad_data");
		if(!result.equals("")){
			AdsenseObj ao =  JsonParser.parseAdsenseObj(result);
			if(ao != null){
				Log.v(TAG,"getAdsenseData方法中广告图片为：" + ao.getImage());
				// The old ad.jpg is removed before the download, so after a failed download no ad
				// image remains. AD_BIND_URL keeps its previous value in that case, because it is
				// only set when download returns 1.
				if(fs.fileExists("tingclass_v2/TLDQ/other/", "ad.jpg")){
					fs.deleteFile("tingclass_v2/TLDQ/other/", "ad.jpg");
				}
				if(this.http.download(context, ao.getImage(), "tingclass_v2/TLDQ/other/", "ad.jpg") == 1){
					DataCenter.AD_BIND_URL = ao.getUrl();
				}else{
					Log.v(TAG,"getAdsenseData方法中下载图片数据失败!");
				}
			}else{
				Log.v(TAG,"getAdsenseData方法中解析JSON数据为NULL");
			}
		}else{
			Log.v(TAG,"getAdsenseData方法中从服务器端获取json数据为空");
		}
	}
	
	/**
	 * 获取当前程序版本号并与本地版本号作对比
	 * @throws IOException
	 * @throws JsonSyntaxException
	 */
	public boolean checkApplicationVersion() throws IOException, JsonSyntaxException{
		Log.e("sss", "https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_version&topid=12");
		String latestVersionURL = "https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_version&topid=12";
		String result = this.http.getStringWithGet(latestVersionURL);
		if(!result.equals("")){
			VersionObj vo = JsonParser.parseVersionObj(result);
			if(vo != null){
				double newVersion = vo.getVersion();
				// The server version is compared with the fixed value 3. For example, 3.1 saves
				// the soft URL and description under new_version_softurl and new_version_des and
				// returns true. A value of 3.0, a null parse or an empty response each return
				// false.
				if(newVersion > 3){
					//更新数据
					UserConfigDatas ud = new UserConfigDatas(context);
					ud.save("new_version_softurl", vo.getSofturl());
					ud.save("new_version_des", vo.getDes());
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * 更新软件启动次数
	 */
	public void updateAppStartTimes(){
		// Reads the stored count, adds one, saves it and mirrors it into
		// DataCenter.APP_START_TIME; after initUserDatas seeds 1 on a first run, the first call
		// here stores 2.
		UserConfigDatas ud = new UserConfigDatas(context);
		int times = ud.getConfigInt(UserConfigEnum.CONFIG_APP_START_TIMES.toString());
		times ++;
		//更新次数参数
		ud.save(UserConfigEnum.CONFIG_APP_START_TIMES.toString(), times);
		//更新参数数据中心
		DataCenter.APP_START_TIME = times;
	}
	
	/**
	 * 每日推荐的内容
	 * @throws IOException
	 */
	public void getDailyPushData() throws IOException{
		String result = this.http.getStringWithGet("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_daily_push_data");
		String filename = "push.jpg";
		String datename = "push.json";
		String date = DateUtils.getDateString(DateUtils.TYPE_ONE);
		FileStorage fs = new FileStorage(this.context);
		// Each day gets its own folder, named by getDateString(TYPE_ONE) as the year, zero-padded
		// month and zero-padded day joined together; it is created here if missing.
		String parentDir = "tingclass_v2/TLDQ/images/push/" + date + "/";
		
		if(!result.equals("")){
			if(!fs.fileExists(parentDir, null)){
    			fs.createDir(parentDir);
    		}
			if(!fs.fileExists(parentDir, datename)){
    			fs.createFile(parentDir, datename);
    		}
			//将获取的json数据写入SDCARD
    		fs.writeToFile(result, parentDir, datename);
			DailyPushDataObj obj = JsonParser.parseDailyPushDataObj(result);
			if(obj != null){
				String img_url = obj.getImage();
				//下载图片
	    		int order = this.http.download(context, img_url, parentDir, filename);
	    		// When download returns 0, any push.jpg at the target is deleted so no file
	    		// remains under that name.
	    		if(order == 0){
	    			if(fs.fileExists(parentDir, filename)){
	    				fs.deleteFile(parentDir, filename);
	    			}
	    		}
			}else{
				Log.v(TAG,"getDailyPushData方法中获取每日推送数据为NULL");
			}
		}else{
			Log.v(TAG,"getDailyPushData方法中获取每日推送数据为空");
		}
	}
	
	/**
	 * 开篇推荐图下载
	 * @throws IOException
	 */
	public void getTOPTuijianData() throws IOException{
		String result = this.http.getStringWithGet("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_toptuijian_data");
		String filename = "toptuijian.jpg";
		String datename = "toptuijian.json";
		DateUtils.getDateString(DateUtils.TYPE_ONE);
		FileStorage fs = new FileStorage(this.context);
		// Unlike the daily push, this uses one fixed folder, so every call writes to the same
		// toptuijian.json and toptuijian.jpg instead of keeping a copy per day.
		String parentDir = "tingclass_v2/TLDQ/toptuijian/";
		
		if(!result.equals("")){
			if(!fs.fileExists(parentDir, null)){
    			fs.createDir(parentDir);
    		}
			if(!fs.fileExists(parentDir, datename)){
    			fs.createFile(parentDir, datename);
    		}
			//将获取的json数据写入SDCARD
    		fs.writeToFile(result, parentDir, datename);
			TOPTuijianObj obj = JsonParser.parseTOPTuijianDataObj(result);
			if(obj != null){
				String img_url = obj.getImg_url();
				//下载图片
	    		int order = this.http.download(context, img_url, parentDir, filename);
	    		if(order == 0){
	    			if(fs.fileExists(parentDir, filename)){
	    				fs.deleteFile(parentDir, filename);
	    			}
	    		}
			}else{
				Log.v(TAG,"getDailyPushData方法中获取每日推送数据为NULL");
			}
		}else{
			Log.v(TAG,"getDailyPushData方法中获取每日推送数据为空");
		}
	}
	
	
	/**
	 * 获取所有课程数据
	 * @throws IOException 
	 * @throws GetAllCourseEmptyException 
	 * @throws GetAllCourseException 
	 */
	public void getAllCoursesData() throws IOException, GetAllCourseException, GetAllCourseEmptyException{
		String result = this.http.getStringWithGet("https://api.service.example/tldq/index.php?m=android&c=android_union_v2up&a=get_all_courses");
		Log.v(TAG,"getAllCoursesData的数据：" + result);
		// Only the literal response "error" raises GetAllCourseException; any other body is
		// parsed, and a list with no entries raises GetAllCourseEmptyException without touching
		// the table.
		if(result.equals("error")){
			Log.v(TAG,"getAllCoursesData方法中获取所有教程数据出错!");
			throw new GetAllCourseException();
		}else{
			List<CourseObj> course = JsonParser.parseAllCourseDataObj(result);
			if(course.size() >= 1){
				TotalCoursesTable tct = new TotalCoursesTable(this.context);
				// Clearing happens just before the inserts, so a successful fetch fully replaces
				// the stored course list; each row starts with an empty logo_l and logo_ok 0.
				tct.truncateTable();
				for(CourseObj dco : course){
					ContentValues cv = new ContentValues();
					cv.put("catid", dco.getCatid());
					cv.put("catname", dco.getCatname());
					cv.put("lessoncount", dco.getLessoncount());
					cv.put("tags", dco.getTags());
					cv.put("topid", dco.getTopid());
					cv.put("logo_r", dco.getLogoremote());
					cv.put("logo_l", "");
					cv.put("logo_ok", 0);
					tct.insert(cv);
				}
			}else{
				Log.v(TAG,"getAllCoursesData方法中获取的所有教程数据为0");
				throw new GetAllCourseEmptyException();
			}
		}
	}
	
}
