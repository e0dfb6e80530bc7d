/*
 * Static logger that stays silent until on() is called. Each message goes to logcat and, through a
 * background thread, into a shared buffer of formatted lines. When 30 lines are buffered, they are
 * appended to sslog1.txt or sslog2.txt on external storage. Writing switches to the other file,
 * emptied first, once the current one reaches 5 MB. Every buffer access and flush is guarded by
 * mSyn.
 */
package com.baidu.sharesdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SocialShareLogger {
	/**
	 * Either 1 or 2, naming the file being written. initIndex sets it from the files' modification
	 * times before the first write.
	 */
	private static int mCurFileIndex = 1;
	private static boolean m_bInit = false;
	private static final String TAG = "BaiduSSLog";
	private static SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final int mMaxLogLength = 5*1024*1024; //5M
	private static final String LOG_FILE_NAME_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
	private static boolean logger_on = false;
	private static boolean logger_precious = false;
	private static Integer mSyn = 0;
	private static ArrayList<String> mLogArray = new ArrayList<String>();
	private static final int mMaxArrayCount = 30;
		
	private static void Log(final String strLog){
		{
			// A new thread is started for every message, so buffered lines may not keep the order
			// of the calls.
			new Thread(new Runnable(){
				public void run()
				{
					synchronized(mSyn){
						mLogArray.add(mFormat.format(new Date(System.currentTimeMillis())) + "\t" + strLog +"\r\n");
						// The buffer is cleared even when commit writes nothing because logging is
						// off.
						if (mLogArray.size() >= mMaxArrayCount){
							commit();
							mLogArray.clear();	
						}
					}
				}
			}).start();
		}
	}
	
	public static void commit(){
		if(logger_on){
			synchronized(mSyn){
				commitLog();
			}
		}
	}
	
	/**
	 * Takes no lock itself; the buffered path holds mSyn when it calls here. For example, if
	 * sslog1.txt has reached 5,242,880 bytes, sslog2.txt is deleted, recreated empty and written
	 * instead. Nothing is written when external storage isn't mounted.
	 */
	public static void commitLog(){		
		initIndex();
		try{		
			FileOutputStream outfile = null;	
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File logFile = null;
				if (mCurFileIndex == 1){
					logFile = new File(LOG_FILE_NAME_PATH+"sslog1.txt");
					if(logFile.length()>=mMaxLogLength){
						logFile = new File(LOG_FILE_NAME_PATH+"sslog2.txt");
						logFile.delete();
						mCurFileIndex = 2;
					}
				}
				else{
					logFile = new File(LOG_FILE_NAME_PATH+"sslog2.txt");
					if(logFile.length()>=mMaxLogLength){
						logFile = new File(LOG_FILE_NAME_PATH+"sslog1.txt");
						logFile.delete();
						mCurFileIndex = 1;
					}
				}
				if (!logFile.exists()){
					logFile.createNewFile();
				}
					
				outfile = new FileOutputStream(logFile,true);
				try {
					for (String str:mLogArray){	
						outfile.write(str.getBytes());
					}					
				} finally {
					outfile.close();			
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	private static String componseLoggerString(String tag, String msg){
		StringBuilder logMsgBuilder = new StringBuilder();
		// Precious mode leaves out the tag and appends the calling method, file and line number
		// instead.
		if (logger_precious) {
			StackTraceElement[] elements = (new Throwable()).getStackTrace();
			// Index 0 is this method and index 1 is the public log method, so index 2 is the code
			// that called the logger.
			StackTraceElement target = elements[2];                        
			logMsgBuilder.append(msg);
			logMsgBuilder.append("@");
			logMsgBuilder.append(target.getMethodName());
			logMsgBuilder.append("(...)");
			logMsgBuilder.append("(");
			logMsgBuilder.append(target.getFileName());
			logMsgBuilder.append(":");
			logMsgBuilder.append(target.getLineNumber());
			logMsgBuilder.append(")");
			String className = target.getClassName();
			int mSubStartPos = className.lastIndexOf(".") + 1;
			if (mSubStartPos > 0) {
				 className = className.substring(mSubStartPos);
			} 
		} else {
			logMsgBuilder.append(tag);
			logMsgBuilder.append("\t");
			logMsgBuilder.append(msg);			
		}	
		return logMsgBuilder.toString();
	}

	public static void d(String tag, String msg){
		// A null message is dropped, and a null tag falls back to TAG.
		if(null == msg){
			return;
		}
		if (null == tag) {
			tag = TAG;
		}		
		if (logger_on) {
			String log = componseLoggerString(tag, msg);	
			Log.d(tag, log);			
			Log(log);			
		}
	}

	public static void  debug(String msg) {		
		if (logger_on) {
			String log = componseLoggerString(TAG, msg);
			Log.d(TAG,log);			
			Log(log);			
		}
	}

	public static void e(String tag, String msg){
		if(null == msg){
			return;
		}
		if(null == tag){
			tag = TAG;
		}
		if(logger_on){
			String log = componseLoggerString(tag, msg);		
			Log.e(tag, log);			
			Log(log);			
		}
	}

	public static void enablePreciousLog() {
		logger_precious = true;	
	}

	public static void i(String tag, String msg){
		if(null == msg){
			return;
		}
		if(null == tag){
			tag = TAG;
		}
		if(logger_on){
			String log = componseLoggerString(tag, msg);			
			Log.i(tag, log);			
			Log(log);		
		}
	}
	
	private static void initIndex(){
		// Runs only once per process. The more recently modified file is the one to continue.
		// Ties, including when neither file exists and both times are 0, pick file 2.
		if(m_bInit){
			return;
		}
        File file1 = new File(LOG_FILE_NAME_PATH+"sslog1.txt");
        File file2 = new File(LOG_FILE_NAME_PATH+"sslog2.txt");
    	long file1Time = 0;
    	long file2Time = 0;
    	try{        		
	    	if (file1.exists()){
	    		file1Time = file1.lastModified();
	    	}	    	
    	}catch(SecurityException sE){
    		file1Time = 0;
    	}
    	try{        		
	    	if (file2.exists()){
	    		file2Time = file2.lastModified();
	    	}	    	
    	}catch(SecurityException sE){
    		file2Time = 0;
    	}
    	
    	if (file2Time >= file1Time){
    		mCurFileIndex = 2;
    	}
		m_bInit = true;
	}
	
	public static void on() {
		logger_on = true;
	}
		
	public static void w(String tag, String msg){
		if(null == msg){
			return;
		}
		if(null == tag){
			tag = TAG;
		}
		if(logger_on){
			String log = componseLoggerString(tag,msg);	
			Log.w(tag, log);			
			Log(log);			
		}
	}

}
