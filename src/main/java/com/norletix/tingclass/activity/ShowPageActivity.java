/*
 * Plays one lesson's audio while showing its text and, when a timed-lyric file exists, a subtitle
 * line that follows playback. onCreate reads the lesson from the launching Intent and fills the
 * text views from the lesson tables. It then picks the audio source and loads the lyric file into
 * two parallel lists. A play tap prepares the MediaPlayer asynchronously, and onPrepared starts it
 * and schedules two timers; their tasks read the player under the activity's lock and post
 * messages to a Handler that updates the seek bar, time labels and subtitle on the UI thread. The
 * completion listener pauses, repeats or opens the next lesson depending on Moshi.currentmoshi,
 * and onDestroy cancels the timers before releasing the player.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norletix.tingclass.db.BatchDownloadsTable;
import com.norletix.tingclass.db.LessonContentsTable;
import com.norletix.tingclass.db.LessonDatasTable;
import com.norletix.tingclass.db.MessagesTable;
import com.norletix.tingclass.file.FileStorage;
import com.norletix.tingclass.listener.ZoomInFontSizeListener;
import com.norletix.tingclass.listener.ZoomOutFontSizeListener;
import com.norletix.tingclass.obj.LessonContentObj;
import com.norletix.tingclass.obj.LessonDataObj;
import com.norletix.tingclass.sns.ShareToWXFriendsZone;
import com.norletix.tingclass.utils.AlertDialogUtils;
import com.norletix.tingclass.utils.DataCenter;
import com.norletix.tingclass.utils.DataFormat;
import com.norletix.tingclass.utils.MenuPopShow;
import com.norletix.tingclass.utils.Moshi;
import com.norletix.tingclass.utils.NetworkUtils;
import com.norletix.tingclass.utils.TextOptionUtils;
import com.norletix.tingclass.utils.UserConfigDatas;
import com.norletix.tingclass.utils.UserConfigEnum;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowPageActivity extends Activity implements AlertDialogUtils.OnDialogShowingPressedBackButton{

	/**
	 * lessonid keys every table lookup and names the audio and lyric files; for example, lessonid
	 * 12 in catid 3 gives tingclass_v2/TLDQ/audio/3/12.mp3.
	 */
	private int lessonid;
	private String title;
	private String pre;
	private int catid;
	/**
	 * inttitle is the lesson number shown in the heading and is shifted by one when moving to the
	 * previous or next lesson.
	 */
	private int inttitle;
	private String catname;
	
	private int AUDIO_SERVER = 0;
	private int AUDIO_LOCAL = 1;
	/**
	 * Set once in onCreate to AUDIO_LOCAL or AUDIO_SERVER; the play listener builds its URI from
	 * this value.
	 */
	private int AUDIO_PLAYED_TYPE = 0;//标记音频播放源是在线还是本地
	
	private boolean isHaveLRC = false;
	/**
	 * The error listener clears this flag, so the next play tap goes through reset and
	 * prepareAsync again instead of calling start().
	 */
	private boolean isMediaPlayerPrepared = false;//变量标志位用于判断MediaPlayer是否为初次装载
	private Timer LRCTimer;
	/**
	 * These are parallel lists filled by parseLRC: times.get(i) is the start second of lyric line
	 * lrcs.get(i), or -1 when that line had no timestamp.
	 */
	private ArrayList<Integer> times = new ArrayList<Integer>();
	private ArrayList<String> lrcs = new ArrayList<String>();
	private MediaPlayer mediaPlayer;
	/**
	 * Created on the UI thread in onCreate, so messages posted from the timer threads are handled
	 * on that thread, where views may be touched.
	 */
	private Handler showPageHandler;
	private Timer progressBarTimer;
	private FileStorage storage = null;
	private SeekBar progress = null;
	private TextView lRCShowTextView = null;
	private ImageButton playAndPauseButton = null;//控制播放与暂停的按钮
	private TextView currentTimeTextView = null;//当前播放进度
	private TextView totalTimeTextView = null;//播放总时间
	private ImageButton moshiButton;//模式按钮
	
	private LessonDatasTable lessonDatasTable;
	private AlertDialogUtils dialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_page);
        
        storage = new FileStorage(ShowPageActivity.this);
        lessonDatasTable = new LessonDatasTable(ShowPageActivity.this);
        
        lessonid = getIntent().getIntExtra("lessonid", 0);
        title = getIntent().getStringExtra("title");
        pre = getIntent().getStringExtra("pre");
        catid = getIntent().getIntExtra("catid", 0);
        inttitle = getIntent().getIntExtra("inttitle", 0);
        catname = getIntent().getStringExtra("catname");
        
        progress = (SeekBar)findViewById(R.id.progress);
        playAndPauseButton = (ImageButton)findViewById(R.id.button_play_pause);
        playAndPauseButton.setOnClickListener(new PlayButtonOnClickListener());
        currentTimeTextView = (TextView)findViewById(R.id.current_time);
        totalTimeTextView = (TextView)findViewById(R.id.showtime);
        showPageHandler = new ShowPageHandler();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MyMediaPlayerOnCompleteListener());
        mediaPlayer.setOnPreparedListener(new MyMediaPlayerOnPreparedListener());
        mediaPlayer.setOnErrorListener(new MyMediaPlayerOnErrorListener());
        
    	moshiButton = (ImageButton)findViewById(R.id.moshi);
        moshiButton.setOnClickListener(new MoshiButtonOnClickListener());
        if(Moshi.currentmoshi == 0){// 默认播放模式
        	moshiButton.setBackgroundResource(R.drawable.btn_circle_no);
        }else if(Moshi.currentmoshi == 1){//单节播放模式
        	moshiButton.setBackgroundResource(R.drawable.btn_circle);
        }else if(Moshi.currentmoshi == 2){//多节播放模式
        	moshiButton.setBackgroundResource(R.drawable.btn_circle_more);
        }
        
        isHaveLRC = lessonDatasTable.isLRCDownloadOK(lessonid);//通过查询LessonDataTable表中相应的字段(是否有歌词)看是否有歌词数据
        dialog = new AlertDialogUtils();
        
        setTitle();
        setContentTitle();
        setContent();
        actionBindToButton();
        setLRCStatus();
        
        
        BatchDownloadsTable batchDownloadsTable = new BatchDownloadsTable(ShowPageActivity.this);
        String audio_dir = "tingclass_v2/TLDQ/audio/" + catid + "/";
        String audio_file = lessonid + ".mp3";//音频文件名
        
        boolean isLocalHaveFile = storage.fileExists(audio_dir, audio_file);//检查本地是否有该音频文件
        boolean isSucessfullyDownloadedFromDB  = batchDownloadsTable.isDownloadedOK(lessonid);//检查该音频文件是否根据数据库记录下载好
        // Local playback needs both checks; a file present without a finished download record, or
        // a record without the file, falls back to streaming from the server.
        AUDIO_PLAYED_TYPE = (isLocalHaveFile && isSucessfullyDownloadedFromDB) ? AUDIO_LOCAL : AUDIO_SERVER;
        
        progress.setOnSeekBarChangeListener(new MyOnSeekbarChangeListener());
        // LRCTimer exists only in this branch, and runProgressBarTimerTask checks isHaveLRC before
        // scheduling on it.
        if(isHaveLRC){
        	parseLRC();
        	LRCTimer = new Timer();
        	lRCShowTextView = (TextView)findViewById(R.id.lrc_show_textview);
        	lRCShowTextView.setText("LRC字幕准备中...");
        }
        // Created before the auto-play click below, because that click leads to onPrepared, which
        // schedules on this timer.
        progressBarTimer = new Timer();
        
        //如果是多节播放,则自动开始播放
        if(Moshi.currentmoshi == 2){
        	// Runs the play listener as if tapped; AUDIO_PLAYED_TYPE and the player listeners are
        	// already set by this point, so the right source is used.
        	playAndPauseButton.performClick();
        }
        
        AdView adView = (AdView) findViewById(R.id.adView);  
        AdRequest.Builder builder = new AdRequest.Builder();  
        AdRequest adRequest = builder.build();  
        adView.loadAd(adRequest);
    }
    
    //开启进度条计时器
    private void runProgressBarTimerTask(){
    	// Progress updates run every 300 ms and lyric checks every 500 ms, both starting at once;
    	// each task posts to showPageHandler rather than touching views from the timer thread.
    	progressBarTimer.schedule(new ProgressBarTimerTask(), 0, 300);
    	if(isHaveLRC){
			LRCTimer.schedule(new LRCTimerTask(), 0,500);//lrc timer run with a frequency of 0.5s.
    	}
    }
    
    private void parseLRC(){
    	BufferedReader br = null;
		String lrc_dir = "tingclass_v2/TLDQ/lrc/" + catid + "/";
        String lrc_file = lessonid + ".tlc";//LRC文件名
		// Without the file both lists stay empty, and the lyric on-button then shows the parse
		// failure toast.
		boolean hasLRC = storage.fileExists(lrc_dir, lrc_file);
		if(hasLRC){			
			try{
				// The lyric file is read as GBK text, one lyric entry per line.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(storage.getFileAllPath(lrc_dir, lrc_file)),"GBK"));
				String line = "";
				while((line = br.readLine()) != null){
					// Each line adds one entry to both lists, which keeps index i aligned; the
					// tags are stripped from the text, so "[01:05.30]Hello" stores 65 and "Hello".
					times.add(parseTimes(line));//Parse the times string to integer.
					String content = line.replaceAll("\\[\\d+:\\d+\\.\\d+\\]","");
					lrcs.add(content);
				}
			}catch(IOException e){
				// An exception here keeps whatever lines were already read in both lists.
				System.out.println("LRC文件或内容有问题?");
				e.printStackTrace();
			}finally{
				if(br != null){
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}
			}
		}
    }
    
    /**
     * Converts the minutes and seconds of a [mm:ss.xx] tag to whole seconds, dropping the
     * fraction: [02:07.85] gives 2*60+7 = 127. When a line has several tags the last one found
     * wins, and a line with none gives -1, which no playback second matches.
     */
    private int parseTimes(String line){
    	String regex = "\\[(\\d+):(\\d+)\\.\\d+\\]";
    	Pattern pattern = Pattern.compile(regex);
    	Matcher matcher = pattern.matcher(line);
    	String[] mins = null;
    	while(matcher.find()){
    		mins = new String[]{matcher.group(1),matcher.group(2)};
    	}
    	matcher.reset();
    	return mins == null ? -1 : Integer.parseInt(mins[0]) * 60 + Integer.parseInt(mins[1]);
    }
    
    private void setLRCStatus() {
		// Repeats the table query made in onCreate for isHaveLRC; the lyric panel and off-button
		// start visible only when it is true.
		boolean isLRCDownloadOK = lessonDatasTable.isLRCDownloadOK(lessonid);
		System.out.println("是否显示LRC："+isLRCDownloadOK);
		if(isLRCDownloadOK){
			final LinearLayout wrapLrc = (LinearLayout)findViewById(R.id.wrap_lrc);
			final ImageButton lrcOnButton = (ImageButton)findViewById(R.id.lrc_on_button);
			final ImageButton lrcOffButton = (ImageButton)findViewById(R.id.lrc_off_button);
			lrcOffButton.setVisibility(ImageButton.VISIBLE);
			wrapLrc.setVisibility(LinearLayout.VISIBLE);
			
			lrcOnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel is shown only if parseLRC produced at least one line, so a
					// recorded download whose file is absent or unreadable ends in the failure
					// toast.
					if(times.size() >= 1 && lrcs.size() >= 1){
						v.setVisibility(View.GONE);
						lrcOffButton.setVisibility(View.VISIBLE);
						wrapLrc.setVisibility(LinearLayout.VISIBLE);
					}else{
						System.out.println("times:" + times);
						Toast.makeText(ShowPageActivity.this, "LRC解析失败!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			lrcOffButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					lrcOnButton.setVisibility(View.VISIBLE);
					wrapLrc.setVisibility(LinearLayout.GONE);
				}
			});
		}
	}

	private void setTitle() {
        TextView navigation = (TextView)findViewById(R.id.lesson_title);
        // The category name comes from DataCenter.contextCatname, not from the catname extra read
        // in onCreate.
        String catnameStr = DataCenter.contextCatname;
        navigation.setText(catnameStr + "   第" + inttitle + "课");
    }
    
    private void setContentTitle(){
	       TextView contentTitle = (TextView)findViewById(R.id.tittle_class);
	       contentTitle.setText(title);
	}
    
    private void setContent(){
    	LessonContentsTable lct = new LessonContentsTable(ShowPageActivity.this);
		LessonContentObj lessonContentObj = lct.getContentFromDB(lessonid);
	   // With no content row, the text view keeps its layout text and no font size is applied.
	   if(lessonContentObj != null){	
		   //设置课程内容，并加载字号设置
		   String content = lessonContentObj.getContent();
		   
		   TextView lessonContent = (TextView) this.findViewById(R.id.lesson_content);
		   UserConfigDatas configDatas = new UserConfigDatas(ShowPageActivity.this);
		   // The stored font size string must parse as a float, or parseFloat throws.
		   float fontsize = Float.parseFloat(configDatas.getConfigString(UserConfigEnum.CONFIG_FONT_SIZE.toString()));//字号从用户配置中读取
		   lessonContent.setTextSize(fontsize);
		   
		   //处理课文内容中的斜体<i>、粗体<b>、带颜色的字体(例如<font color="#fc0c10">)等Html标记
		   lessonContent.setText(TextOptionUtils.convertHtmlTag(content));
	  		
	   }
	}

	private void actionBindToButton() {
        Button shareToFriendZone = (Button) findViewById(R.id.share_to_friend_zone);
        shareToFriendZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareToWXFriendsZone shareToWXFriendsZone = new ShareToWXFriendsZone(ShowPageActivity.this, catid, lessonid, title);
				shareToWXFriendsZone.share(title);
			}
		});
        
        Button shareToFriendZone3 = (Button) findViewById(R.id.share_button);
        shareToFriendZone3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        ImageButton minus = (ImageButton)findViewById(R.id.zoom_out_button);
        // Both zoom listeners get the same lesson-content TextView whose size setContent applied.
        minus.setOnClickListener(new ZoomOutFontSizeListener(ShowPageActivity.this, (TextView) findViewById(R.id.lesson_content)));
        
        ImageButton plus = (ImageButton)findViewById(R.id.zoom_in_button);
        plus.setOnClickListener(new ZoomInFontSizeListener(ShowPageActivity.this, (TextView) findViewById(R.id.lesson_content)));
        
        ImageButton returnButton = (ImageButton) findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
		ImageButton pevLesson = (ImageButton) findViewById(R.id.button_pev);
		pevLesson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPrevLesson();
			}
		});

		ImageButton nextLesson = (ImageButton)findViewById(R.id.button_next);
		nextLesson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNextLesson();
			}
		});
						
		ImageButton messageButton = (ImageButton)findViewById(R.id.button_mail_btn);
		messageButton.setOnClickListener(new MessageButtonOnClickListener());
		
	}
    
    /**
     * Looks up the neighbouring lesson and opens BetweenActivity with its ids and title plus the
     * unchanged pre, then leaves this screen; when there is no earlier lesson it only shows a
     * toast.
     */
    private void goToPrevLesson(){
		LessonDatasTable lessonDatasTable = new LessonDatasTable(this);
		LessonDataObj lessonDataObj = lessonDatasTable.getPreLessonDataObj(lessonid);
		lessonDatasTable.close();
		if(lessonDataObj != null){
			Intent s = new Intent(ShowPageActivity.this,BetweenActivity.class);
			s.putExtra("lessonid", lessonDataObj.getLessonid());//ID
			s.putExtra("title", lessonDataObj.getTitle());//标题
			s.putExtra("pre", pre);
			// The field itself is decremented before being sent, so lesson 5 passes 4.
			s.putExtra("inttitle", --inttitle);//递减课时
			s.putExtra("catid", lessonDataObj.getCatid());
					
			startActivity(s);
			// Both calls end this activity after the next one is started, and its onDestroy then
			// stops the timers and releases the player.
			ShowPageActivity.this.onBackPressed();
			ShowPageActivity.this.finish();
		}else{
			Toast.makeText(this, "已是第一课!", 1000).show();
		}
	}
    
    /**
     * Same flow as goToPrevLesson, toward the following lesson; the completion listener also calls
     * it when Moshi.currentmoshi is 2.
     */
    private void goToNextLesson(){
    	LessonDatasTable lessonDatasTable = new LessonDatasTable(this);
		LessonDataObj lessonDataObj = lessonDatasTable.getNextLessonDataObj(lessonid);
		lessonDatasTable.close();
		if(lessonDataObj != null){
			Intent s = new Intent(ShowPageActivity.this,BetweenActivity.class);
			s.putExtra("lessonid", lessonDataObj.getLessonid());//ID
			s.putExtra("title", lessonDataObj.getTitle());//标题
			s.putExtra("pre", pre);
			// The field is incremented before being sent, so lesson 5 passes 6.
			s.putExtra("inttitle", ++inttitle);//递增课时
			s.putExtra("catid", lessonDataObj.getCatid());
					
			startActivity(s);
			ShowPageActivity.this.onBackPressed();
			ShowPageActivity.this.finish();
		}else{
			Toast.makeText(ShowPageActivity.this, "已是最后一课!", 1000).show();
		}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The timers are cancelled before the player is released. A task that is already running
		// holds the activity's lock, so the player is released after it, and it checks for null.
		if(LRCTimer != null){
			LRCTimer.cancel();
		}
		
		if(progressBarTimer != null){
			progressBarTimer.cancel();
		}
		
		// Closes the table opened in onCreate; the lesson navigation methods and the play listener
		// open and close their own instances.
		lessonDatasTable.close();
		synchronized (this) {
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
    
    
    @Override
	protected void onResume() {
		super.onResume();
		// Refreshes the message count each time the screen returns to the front, for example after
		// MessageActivity.
		setMessageStatus();
	}

	@Override
	protected void onPause() {
		// Nothing is paused here, so audio and timers keep running while another activity covers
		// this one.
		super.onPause();
	}

	/**
	 * Called for a back press while the loading dialog is up: reset abandons the pending
	 * prepareAsync and the button returns to play. The next tap then prepares again, as long as
	 * onPrepared has not set isMediaPlayerPrepared.
	 */
	@Override
	public void onPressedBackButton() {
		boolean isShowing = dialog.isDialogShowing();
		if(isShowing && mediaPlayer != null){
			mediaPlayer.reset();//当音频文件停止装载时,及时释放底层解码器,避免不必要的系统资源浪费
			dialog.dismissDialog();
			playAndPauseButton.setOnClickListener(new PlayButtonOnClickListener());
            playAndPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.playbtn_s));
		}
	}

	private void setMessageStatus() {
		MessagesTable messagesTable = new MessagesTable(this);
		int messageCount = messagesTable.getMessageCount();
		TextView messageCount1 = (TextView)findViewById(R.id.message_count_1);
		messageCount1.setText("" + messageCount);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu building and item handling are handed to MenuPopShow, and the super result is
		// returned.
		MenuPopShow.popMainMenu(menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuPopShow.popSubMenu(ShowPageActivity.this, item, false);
		return super.onOptionsItemSelected(item);
	}
	
	private class MyMediaPlayerOnPreparedListener implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Setting the flag first makes later play taps call start() directly instead of
			// reloading; scheduling the timers here means progress updates begin only once audio
			// is ready.
			isMediaPlayerPrepared = true;
			dialog.dismissDialog();
			mediaPlayer.start();
			runProgressBarTimerTask();
		}
	}
	
    private class PlayButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Uri uri = null;
			// For streaming, the URL is the lesson row's prehost joined with its mediafile; when
			// no network is found, playback is refused with a toast.
			if(AUDIO_PLAYED_TYPE == AUDIO_SERVER){
				System.out.println("播放的是网络音频");
				boolean isNetworkExists = NetworkUtils.isNetworkExists(getApplicationContext());
				if(!isNetworkExists){
					Toast.makeText(getApplicationContext(), "未检测到网络，不能进行音频播放!", Toast.LENGTH_SHORT).show();
					return;
				}
				LessonDatasTable tableP = new LessonDatasTable(getApplicationContext());
				LessonDataObj obj = tableP.getLessonDataObj(lessonid);				
				tableP.close();
				uri = Uri.parse(obj.getPrehost() + obj.getMediafile());
			}else if(AUDIO_PLAYED_TYPE == AUDIO_LOCAL){
				System.out.println("播放的是本地音频");
				String audio_dir = "tingclass_v2/TLDQ/audio/" + catid + "/";
			    String audio_file = lessonid + ".mp3";//音频文件名
				uri = Uri.parse(storage.getFileAllPath(audio_dir, audio_file));
			}
			
			try{
				// A prepared player is resumed in place; otherwise the loading dialog is shown and
				// the player is reset before setDataSource, which needs an idle player.
				if(isMediaPlayerPrepared){
					mediaPlayer.start();
				}else{
					dialog.showRoundProcessDialog(ShowPageActivity.this, R.layout.loading_process_dialog);
					mediaPlayer.reset();
					mediaPlayer.setDataSource(getApplicationContext(), uri);
					mediaPlayer.prepareAsync();//进行异步装载音频,然后会激活onPreparedListener
				}
				// The listener is swapped to pause even before preparation finishes; the error
				// listener and the back-button handler swap it back.
				playAndPauseButton.setOnClickListener(new PauseButtonOnClickListener());
				playAndPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pausebtn_s));			
			}catch(Exception e){
				e.printStackTrace();
				dialog.dismissDialog();
				playAndPauseButton.setOnClickListener(new PlayButtonOnClickListener());
				Toast.makeText(getApplicationContext(), "音频文件播放异常!", Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    private class PauseButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Does nothing unless the player is playing, so a tap while audio is still loading
			// changes nothing.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				playAndPauseButton.setOnClickListener(new PlayButtonOnClickListener());
				playAndPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.playbtn_s));				
			}
		}
	}
    
    private class MyMediaPlayerOnErrorListener implements MediaPlayer.OnErrorListener{
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Handled here like a failed load (returning true keeps MediaPlayer from calling the
			// completion listener, which in mode 2 would move on to the next lesson silently).
			isMediaPlayerPrepared = false;
			dialog.dismissDialog();
			playAndPauseButton.setOnClickListener(new PlayButtonOnClickListener());
			playAndPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.playbtn_s));
			Toast.makeText(getApplicationContext(), "音频文件播放异常!", Toast.LENGTH_SHORT).show();
			return true;
		}
		
	}
	
	private class ShowPageHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ShowPageActivity.this, "分享失败,请稍后重试!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(ShowPageActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The subtitle view is looked up only when isHaveLRC was true in onCreate.
				if (lRCShowTextView != null) {
					// arg1 is the index found by LRCTimerTask, and it is valid for lrcs because
					// times and lrcs grow together.
					lRCShowTextView.setText(lrcs.get(msg.arg1));
				}
				break;
			case 3:
				// Both values are milliseconds, so the seek bar counts in milliseconds too, which
				// lets the seek listener pass its progress straight to seekTo.
				progress.setMax(msg.arg1);
				progress.setProgress(msg.arg2);
				totalTimeTextView.setText(DataFormat.formatSecond(msg.arg1));
				currentTimeTextView.setText(DataFormat.formatSecond(msg.arg2));
				break;
			}
		}
	}
	
	private class LRCTimerTask extends TimerTask {
		@Override
		public void run() {
			// Holding the activity's lock keeps onDestroy from releasing the player between the
			// null check and the position read.
			synchronized (ShowPageActivity.this) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					if (times.size() >= 1 && lrcs.size() >= 1) {
						// getCurrentPosition is in milliseconds and the integer division truncates
						// before rounding: 65900 ms gives 65, which matches a line tagged
						// [01:05.xx].
						int currentTime = Math.round(mediaPlayer.getCurrentPosition() / 1000);
						for (int i = 0; i < times.size(); i++) {
							// With a 500 ms period the same second can be checked twice, so a line
							// may be posted twice; a second with no tagged line posts nothing, and
							// the previous text stays.
							if (times.get(i) == currentTime) {
								Message message = Message.obtain();
								message.what = 2;
								message.arg1 = i;
								showPageHandler.sendMessage(message);
							}
						}
					}
				}
			}
		}
	}
	
	private class ProgressBarTimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (ShowPageActivity.this) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// Duration and position are sent together on every tick, so the seek bar's max
					// is set to the duration on each update.
					int duration = mediaPlayer.getDuration();
					int currentPosition = mediaPlayer.getCurrentPosition();
					Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = duration;
					msg.arg2 = currentPosition;
					showPageHandler.sendMessage(msg);
				}
			}
		}
	}
	
	private class MyMediaPlayerOnCompleteListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d("current moshi:",Integer.toString(Moshi.currentmoshi));			
			// Value 0 rewinds and pauses; isMediaPlayerPrepared stays true, so the next play tap
			// resumes from the start without reloading.
			if(Moshi.currentmoshi == 0){// 默认播放模式
				mediaPlayer.seekTo(0);//让MediaPlayer定位到音频起始位置,便于再次点播
				progress.setProgress(0);
				mediaPlayer.pause();
				playAndPauseButton.setOnClickListener(new PlayButtonOnClickListener());
				playAndPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.playbtn_s));
				currentTimeTextView.setText("00:00");
			}else if(Moshi.currentmoshi == 1){//单节播放模式
				// Value 1 restarts the same audio from the beginning after each completion.
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}else if(Moshi.currentmoshi == 2){//多节播放模式
				// Value 2 moves on through goToNextLesson; at the last lesson that only shows a
				// toast and playback stays stopped.
				goToNextLesson();//播放下一课
			}
			
		}
	}
	
    private class MoshiButtonOnClickListener implements View.OnClickListener {
		//模式按钮监听事件
		public void onClick(View view) {
			String str = null;
			//切换模式：0代表不循环播放，1代表单课循环播放，2代表多课循环播放。
			Moshi.qiehuan();
			if(Moshi.currentmoshi == 0){// 默认播放模式
				moshiButton.setBackgroundResource(R.drawable.btn_circle_no);
				str = "模式切换为不循环";
			}else if(Moshi.currentmoshi == 1){//单节播放模式
				moshiButton.setBackgroundResource(R.drawable.btn_circle);
				str = "模式切换为单课循环";
			}else if(Moshi.currentmoshi == 2){//多节播放模式
				moshiButton.setBackgroundResource(R.drawable.btn_circle_more);
				str = "模式切换为多课循环";
			}
			Toast.makeText(ShowPageActivity.this, str, Toast.LENGTH_SHORT).show();//提示框,提示模式切换地操作过程
		}
	}
    
    //拖动进度条调节播放进度
	private class MyOnSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Seeks only for user drags while audio is playing; progress is in milliseconds
			// because handler message 3 sets the max to the duration.
			if(fromUser && mediaPlayer != null && mediaPlayer.isPlaying()){//当是由用户来改变进度时,执行下列语句
				mediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
	
	private class MessageButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Opens MessageActivity without finishing this screen, so the player and its timers
			// are kept.
			Intent intent = new Intent(ShowPageActivity.this, MessageActivity.class);
			startActivity(intent);
		}
	}
}
