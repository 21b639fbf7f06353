/*
 * Full-screen player that opens one episode, described by a Brief from the intent, in a Vitamio
 * VideoView. onCreate reads the Brief and a type string, shows a progress dialog, counts the play
 * and wires the player listeners. It then creates the VideoController, to which lifecycle
 * callbacks, keys and player events delegate. Local files play from their stored path. Web and
 * notification types first try the last stored play URL and otherwise resolve the page URL through
 * VideoUrlParser before play_url starts playback. Touch events go to the controller's
 * GestureController.
 */
package com.zenlaro.TV_Chaser.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.MainActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.umeng.analytics.MobclickAgent;
import com.yixia.vparser.model.Video;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

//视频播放 Activity类
public class VideoActivity extends Activity 
{
	/**
	 * Set true when completion is accepted as the real end of the video, and false when playback
	 * is restarted instead.
	 */
	protected boolean m_b_complete = false;
    protected MediaPlayer m_media_player;
	private VideoView m_video_view;
	public MediaController m_media_controller;
    private Brief m_b;
    private Uri m_uri;
    private VideoDataCollector m_vdc = null;
    private VideoController m_vc = null;
    private String local_path = "";
	private ProgressDialog m_pd;
	private VideoUrlParser m_video_url_parser = new VideoUrlParser();
	private String m_video_type;
	protected long playing_time = 0;
	/**
	 * Duration in milliseconds, -1 until onPrepared records it.
	 */
	private long m_total_len = -1;
	TextView tv_speed;
	private GApp g;
	
	
	public VideoController get_vc() {
		return m_vc;
	}

	public void set_vc(VideoController m_vc) {
		this.m_vc = m_vc;
	}
	
	/**
	 * Records the analytics resume, then runs the controller's resume hook only if onCreate got
	 * far enough to build it.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);	 
	    if(m_vc != null)
	    {
	    	m_vc.handle_resume();
	    }
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismissing here keeps the dialog's window from staying attached to the destroyed
		// activity.
		if(m_pd != null)
			m_pd.dismiss();
		if(m_vc != null)
		{
			m_vc.handle_destroy();
		}

	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    
		if(m_vc != null)
		{
			m_vc.handle_pause();
		}
	
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
		
		if(m_vc != null)
		{
			m_vc.handle_start();
		}
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		g = CF.get_g(this);
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // A failed library check returns before any view or controller exists, leaving m_vc null,
        // and the null checks in the lifecycle, key and touch handlers rely on that.
        if (!LibsChecker.checkVitamioLibs(this))
        	return;    
        
        setContentView(R.layout.vitamio_video);
        
        tv_speed = (TextView)findViewById(R.id.txt_speed); 
        tv_speed.setText("  Loading...  ");
        
        // Any failure reading the extras, such as a missing "type" extra throwing on toString,
        // also returns early with m_vc null.
        try
        {
	        Bundle extras = getIntent().getExtras();
	        m_b = (Brief) getIntent().getSerializableExtra("brief");
	        m_video_type = extras.getCharSequence("type").toString();

        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	
        	return;
        }
        
        
        // The dialog stays up until the parser callback or onPrepared hides it.
        show_pd();
        
        m_vdc = new VideoDataCollector(m_b);
        m_vdc.count_play();
        
        // These listeners use m_vc only when player events fire, so creating it on the next
        // statement is enough because playback starts after that.
        init_video_view();
        
        m_vc = new VideoController(this);
        
        // Play way 0 calls web_play first, and the type dispatch below still runs afterwards.
        if (g.get_src_play_way().get_src_play_way(m_b.src) == 0)
        {
        	m_vc.web_play();
        }
        
        
        // An unrecognised type starts no playback and leaves the dialog showing.
        if (m_video_type.equals("local_video")) //本地文件播放
        {
        	play_local_video();
        }
        else if (m_video_type.equals("web_video")) //网页播放
        {
        	play_html_url();
        }
        else if (m_video_type.equals("notification_video")) //网页播放
        {
        	play_html_url();
        }
        
        
    }
	
	private void play_html_url()
	{
		// The resolution setting is read up front so it can be written back for this source before
		// a fresh parse.
		int res = g.getUserinfo().get_src_res(m_b.src);
		
		
		String url = m_video_url_parser.get_last_play_url(m_b);
		
		// A stored URL shorter than five characters counts as absent and triggers resolving the
		// page URL.
		if(url == null || url.length() < 5)
		{
			GApp.getInstance().getUserinfo().save_src_res(m_b.src, res);
			get_video_url(m_b.org_url);
		}
		else
		{
			play_url(url);
		}
	}
	
	private void get_video_url(String org_url)
	{
		// With a null page URL nothing is resolved and the dialog stays shown.
		if( org_url != null)
		{
			
			// The callback hides the dialog before handling the result, whether or not a URL was
			// found.
			m_video_url_parser.parse(this, org_url, 
				new VideoUrlParserListener() {
				@Override
				public void on_get_video_url(Video result) {
					
					CF.hide_pd(m_pd);
					
					handle_video_url(result); 
					
				}
			});

		}
	}
	
	private void return_2_main()
	{
		
		if (m_pd.isShowing())
			m_pd.dismiss();

		//重新来过
		Intent mainIntent = new Intent(VideoActivity.this, MainActivity.class);
		
		startActivity(mainIntent);
		
		finish();
	}
	
	protected void handle_video_url(Video result) 
	{
		// A notification launch also returns to the main screen and finishes, yet the error dialog
		// is still requested afterwards.
		if((result == null) || (result.videoUri == null))
		{
			if (m_video_type.equals("notification_video"))
			{
				return_2_main();
			}
			
			m_vc.show_error_dialog();
			return;
		}
		
		// The result is written into the Brief so get_last_play_url can read the chosen URL back
		// from it.
		m_video_url_parser.fill_brief(result, m_b);
		
		String url = m_video_url_parser.get_last_play_url(m_b);
		
		if(url == null || url.length() < 5)
		{
			m_vc.show_error_dialog();
			return;
		}
		else
		{
			play_url(url);
		}
	}
	
	protected void play_url(String uri) 
	{
		try
		{
			// The external-player check may start another app and finish this activity. Its
			// exceptions are only printed, so internal playback can still go ahead.
			check_3rd_player(uri);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Stops here once the activity is finishing, for example after handing the video to an
		// external player.
		if (isFinishing())
			return;
		
		m_uri = Uri.parse(uri);
		m_video_view.setVideoURI(m_uri);
		m_video_view.start();
		// Seeks to the controller's saved position after playback has been started.
		m_vc.jump_2_position();
	}
	
	private void play_local_video()
	{
		// The stored local path is parsed directly as a URI, and unlike play_url there is no jump
		// to a saved position.
		local_path = m_b.local_path;
        m_uri = Uri.parse(local_path);

        m_video_view.setVideoURI(m_uri);
        m_video_view.start();
	}
	
	private void show_pd()
	{
        m_pd = new ProgressDialog(this);
        m_pd.setTitle("正在打开 《" + m_b.name + "》 第" + m_b.ssn + "季  " + m_b.eps + "集" + " 。。。");
        m_pd.setMessage(
         "猎物有时太狡猾\r\n" +
         "请更换清晰度及源站\r\n" + 
         "或尝试网页播放功能 ：）");
        m_pd.setCancelable(true);
             
        // A failure to show the dialog is printed and the activity carries on.
        try
        {
        	m_pd.show();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
		
	}
	
	private void init_video_view()
	{
        m_video_view = (VideoView) findViewById(R.id.video_view);
        m_media_controller = new MediaController(this);
        
        // Showing and hiding the media controller bar is mirrored onto the controller's own
        // buttons.
        m_media_controller.setOnShownListener(new MediaController.OnShownListener()
        {
			@Override
			public void onShown() {
				m_vc.show_button();	
			}
        	
        });
        
        m_media_controller.setOnHiddenListener(new MediaController.OnHiddenListener()
        {
			@Override
			public void onHidden() {
				m_vc.hide_button();	
			}
        	
        });

        
        m_video_view.setMediaController(m_media_controller);

        
        m_video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
	          @Override
	          public void onCompletion(MediaPlayer mp) 
	          {
	             	m_media_controller.show();
    	          	m_vc.show_button();
    	          	
    	          	
    	          	long playing_time = m_vc.get_playing_time();
    	          	
    	          	// An end reached more than 30 s early counts as a stall and playback restarts
    	          	// at the saved position. For example, with a 1,800,000 ms total, position
    	          	// 600,000 and playing time 300,000, 900,000 < 1,770,000 resumes at 600,000.
    	          	// Before onPrepared the total is -1, so the check fails and the video is
    	          	// treated as complete.
    	          	if(m_vc.get_playing_position() + playing_time < m_total_len - 30000)
    	          	{
	    	             	m_video_view.start();
	    	             	
	    	             	m_video_view.seekTo(m_vc.get_playing_position());
	    	             	m_b_complete = false;
    	          	}
    	          	else
    	          	{
    	             	m_video_view.pause();
         				// The saved position is reset so a later start does not jump back near the
         				// end.
         				m_vc.set_playing_position(0);
	    	             	
    	             	m_b_complete = true;
    	          	}
         	          

    	             
	          }
	    });
	        
	       
	        
	        
	        m_video_view.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() 
	        {
				
				@Override
				public void onSeekComplete(MediaPlayer mp) 
				{
        	          	// After every seek the controller stores the start time and current
        	          	// position, which completion and resume read back.
        	          	m_vc.save_start_time();
        	          	m_vc.save_current_position();

				}
	        });
	        
	        
	        m_video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() 
	        {
	          @Override
	          public boolean onError(MediaPlayer mp, int what, int extra) 
	          {
	        	  // Returning true reports the error as handled by the player.
	        	  m_vc.show_error_dialog();
	        	  
	        	  return true;
	          }
	        });
	        
	        m_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
	        {

	          @Override
	          public void onPrepared(MediaPlayer mp) 
	          {
	        	  m_media_player = mp;
	        	  
	        	  m_vc.init_shake();
	        	  
	        	  CF.hide_pd(m_pd);
	
	        	  // The duration is only known once prepared, and the completion check depends on
	        	  // it.
	        	  m_total_len = m_video_view.getDuration();
	        	  
	        	  m_vc.set_prepared(true);

	          }
	          
	          
	        });
	        
	        

	       
	         
	        m_video_view.setOnInfoListener(new MediaPlayer.OnInfoListener() 
	       	{
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) 
				{
					switch (what) 
					{
					
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						tv_speed.setVisibility(View.VISIBLE);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						
		               	 try
		               	 {	
		               		 // After buffering ends, playback is restarted if it stalled, and any
		               		 // failure there is printed.
		               		 if (!m_video_view.isPlaying())
		               		 {
		               			 m_video_view.start();
		               		 }
		               		 
		               	 }
		               	 catch(Exception   e)
		               	 {
		               			e.printStackTrace();
		               	 }
		               	 
						
						break;
					case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
		               	 
						// The download rate from extra is shown as k/s in the speed label.
						tv_speed.setText("   " + Integer.toString(extra) + " k/s   ");
						break;
					}
					return true;
				}
			});
	        
	       
	}
	
	public Brief get_b() {
		return m_b;
	}

	public void set_b(Brief b) {
		this.m_b = b;
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean b_handled =false;
		
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
    		// Back is left to exit_video; super.onKeyDown is called for it only when onCreate
    		// returned before the controller was made.
    		if(m_vc == null)
    			return super.onKeyDown(keyCode, event);
    		m_vc.exit_video();
    		return false;

        }
        else if (keyCode ==KeyEvent.KEYCODE_MENU)
        {
    		// The menu key is consumed so the default menu handling never runs.
    		b_handled = true;
        }  

        
        if (b_handled)
        	return true;
        	
        return super.onKeyDown(keyCode, event);
	}
	


	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(m_vc == null)
		{
			return super.onTouchEvent(event);
		}
		
		// The gesture detector gets every event first, and a consumed event stops here.
		if (m_vc.get_gesture().get_GestureDetector().onTouchEvent(event))
		{
			return true;
		}

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:

			// A release the detector did not consume still ends the gesture, so the overlay hides
			// after its delay.
			m_vc.get_gesture().endGesture();
			break;
		}

		return super.onTouchEvent(event);

	}
	
	private void check_3rd_player(String url)
	{
		// The external player is used only when the "pref_other_player" preference is on, which
		// defaults to off.
		Boolean bOther = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_other_player", false);
		if(bOther)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);      
			// Hands the Brief's video_url, not the url argument, to any app that views video/mp4.
			intent.setDataAndType(Uri.parse(m_b.video_url), "video/mp4");
			startActivity(intent);
			// Finishing here is what makes play_url's isFinishing check skip internal playback.
			finish();
		}
	}
	
	public String get_video_type() {
		return m_video_type;
	}

	public void set_video_type(String m_video_type) {
		this.m_video_type = m_video_type;
	}

	public VideoView get_video_view() {
		return m_video_view;
	}

	public void set_video_view(VideoView m_video_view) {
		this.m_video_view = m_video_view;
	}
	
	

	
}
