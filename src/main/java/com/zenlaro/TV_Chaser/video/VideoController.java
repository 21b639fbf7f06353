/*
 * Runs the on-screen controls of a VideoActivity's playback screen. The constructor takes the
 * Brief, video type and VideoView from the activity and looks up the episode list for the Brief's
 * season. It then wires each button, and for web and notification videos also the source and
 * quality spinners. Changing source, quality or episode, or pressing refresh, restarts playback by
 * starting a new VideoActivity with the updated Brief and finishing the current one. Pausing saves
 * progress through the user info, and resuming seeks back to that saved progress once m_prepared
 * has been set. The lock flag is shared with the GestureController and disables controls and
 * gestures while set.
 */
package com.zenlaro.TV_Chaser.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenlaro.TV_Chaser.EpsGridViewActivity;
import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.WebViewActivity;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.shaker.ShakeListener;
import com.zenlaro.TV_Chaser.shaker.ShakeListener.OnShakeListener;
import com.zenlaro.TV_Chaser.share.ShareManager;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class VideoController {
	/**
	 * Static, so it is shared by every controller; exit_video sets it on the first back press and
	 * mExitHandler clears it two seconds later.
	 */
	private static boolean isExit = false;
	
	private Brief m_b = null;
	private ShakeListener mShakeListener;
	private VideoActivity m_activity = null;
	private boolean m_prepared = false;
	/**
	 * Stays -1 until a pause, seek or resume writes a real position in milliseconds.
	 */
	private long m_playing_position = -1;

	private Button m_3rd_player;
	private Button m_webplay;
	private Button m_share;
	private Button m_capture;
	private Button m_refresh;
	private ImageButton btn_prev;
	private ImageButton btn_next;
	private Spinner m_src;
	private Spinner m_hd;
	
	private GestureController m_gesture;
	
	/**
	 * False at construction; set only by the lock and unlock buttons, and read by show_button,
	 * lock_screen and exit_video.
	 */
	protected boolean b_lock;
	private Button m_lock;
	private Button m_unlock;
	
	private ShareManager m_sm = null;
	private String m_video_type;

	/**
	 * The layout_btn container holding the control row; hidden while locked.
	 */
	private View m_button = null;
	
	/**
	 * Wall-clock milliseconds set by save_start_time and save_end_time; get_playing_time returns
	 * their difference.
	 */
	private long m_begin_time;
	private long m_end_time;

	/**
	 * Any message it receives ends the double-press exit window by clearing isExit.
	 */
	@SuppressLint("HandlerLeak")
	Handler mExitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private GApp g;
	
	private VideoView m_video_view;
	/**
	 * The season's episode list from EpsGridViewActivity's static map, indexed by the shared
	 * g_eps_position; when it is null, prev and next return at once and refresh fails into its
	 * catch.
	 */
	private ArrayList<Object> m_eps_list;

	public VideoController(VideoActivity activity) {
		this.m_activity = activity;
		this.m_b = m_activity.get_b();
		
		m_sm = new ShareManager(m_activity);
		
		m_video_type = m_activity.get_video_type();
		
		m_video_view = m_activity.get_video_view();
		
		g = GApp.getInstance();
		// A failed lookup leaves m_eps_list null instead of aborting construction.
		try {
			m_eps_list = EpsGridViewActivity.m_eps_list_map.get(m_b.ssn);
		} catch (Exception e1) {
			e1.printStackTrace();
			m_eps_list = null;
		}
		
		// Runs last because init branches on m_video_type and every listener it installs reads
		// fields set above.
		init();
	}

	public long get_playing_position() {
		return m_playing_position;
	}

	public void set_playing_position(long playing_position) {
		this.m_playing_position = playing_position;
	}

	public boolean is_prepared() {
		return m_prepared;
	}

	public void set_prepared(boolean prepared) {
		this.m_prepared = prepared;
	}

	public boolean is_lock() {
		return b_lock;
	}

	public void set_lock(boolean lock) {
		this.b_lock = lock;
	}

	private void init() {
		m_button = m_activity.findViewById(R.id.layout_btn);

		init_lock();
		
		// The lock listeners read m_gesture only when clicked, so installing them before
		// init_gesture sets it is harmless.
		init_gesture();

		init_capture();
		
		init_share();
		
		init_refresh();
		
		init_3rd_player();
		
		init_prev_next();
		
		// Other video types never get the spinners or the web button, so m_src, m_hd and m_webplay
		// stay null; lock_screen and the error dialog check for that.
		if(m_video_type.equals("web_video")
			|| m_video_type.equals("notification_video")){

			init_spinner();
			
			init_webplay();
		}
		
	}

	private void init_refresh() {
			m_refresh = (Button)m_activity.findViewById(R.id.btn_refresh);
			m_refresh.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						// Replays the episode at the shared g_eps_position through the same
						// parse-and-relaunch path as prev and next.
						Brief b = (Brief)m_eps_list.get(EpsGridViewActivity.g_eps_position);
						parse_list_then_play(b);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});			
	}

	private void init_spinner() {
		m_src = (Spinner)m_activity.findViewById(R.id.spinner_src);
		try {
			fill_spinner_src();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		m_hd = (Spinner)m_activity.findViewById(R.id.spinner_hd);
		// For the "qq" source the quality spinner is hidden and gets no adapter or listener.
		if (m_b.src.equals("qq")) {
			m_hd.setVisibility(View.GONE);
		}
		else {
			try {
				fill_spinner_hd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Builds the labels from src_list and records each source code's index so the current source
	 * can be preselected. For example, a src_list holding "le" and "qq" gives the map {le=0,
	 * qq=1}, and src "qq" selects index 1.
	 */
	private void fill_spinner_src() {
		if (m_src != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_activity,
					android.R.layout.simple_spinner_dropdown_item);			

			HashMap<String, Integer> map_src_spinner = new HashMap<String, Integer>();
	        int pos = 0;
	        // pos is passed by value, so the callee's increments do not come back; the map carries
	        // the indices instead.
	        add_src_2_list(adapter, map_src_spinner, pos);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_src.setAdapter(adapter);
			
			try {
				// An m_b.src missing from the map makes get return null, and unboxing it throws;
				// the catch falls back to index 0.
				pos = map_src_spinner.get(m_b.src);
			} catch (Exception e1) {
				e1.printStackTrace();
				pos = 0;
			}
			m_src.setSelection(pos, true);
			
			m_src.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					handle_src_select();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * Maps a spinner label back to its source code and matching html_url_* field; an unmatched
	 * label leaves src and org_url unchanged. Every video_url_* field is cleared either way, so no
	 * URL from the previous source reaches the relaunched activity.
	 */
	protected void change_src_by_select(String selectText) {
		if (selectText.equals("[优酷]")){
			m_b.src = "yk";
			m_b.org_url = m_b.html_url_yk;
		}
		else if (selectText.equals("[乐视]")){
			m_b.src = "le";
			m_b.org_url = m_b.html_url_le;
		}
		else if (selectText.equals("[腾讯]")){
			m_b.src = "qq";
			m_b.org_url = m_b.html_url_qq;
		}
		else if (selectText.equals("[爱奇艺]")){
			m_b.src = "iq";
			m_b.org_url = m_b.html_url_iq;
		}
		else if (selectText.equals("[搜狐]")){
			m_b.src = "sh";
			m_b.org_url = m_b.html_url_sh;
		}
		
		m_b.video_url = "";
		m_b.video_url_1080 = "";
		m_b.video_url_720 = "";
		m_b.video_url_ed = "";
		m_b.video_url_sd = "";
	}

	/**
	 * Adds labels in a fixed order, pairing each add with a put at the same pos so label positions
	 * and map indices stay aligned.
	 */
	private void add_src_2_list(ArrayAdapter<String> adapter,
			HashMap<String, Integer> map_src_spinner, int pos) {
		if (m_b.src_list.contains("yk")) {
			adapter.add("[优酷]");
			map_src_spinner.put("yk", pos);
			pos++;
		}
		if (m_b.src_list.contains("le")) {
			adapter.add("[乐视]");
			map_src_spinner.put("le", pos);
			pos++;
		}
		if (m_b.src_list.contains("iq")) {
			adapter.add("[爱奇艺]");
			map_src_spinner.put("iq", pos);
			pos++;
		}
		if (m_b.src_list.contains("qq")) {
			adapter.add("[腾讯]");
			map_src_spinner.put("qq", pos);
			pos++;
		}
		if (m_b.src_list.contains("sh")) {
			adapter.add("[搜狐]");
			map_src_spinner.put("sh", pos);
			pos++;
		}
	}
	
	/**
	 * The saved quality is an index into the three labels from set_hd_adapter and is stored per
	 * source code.
	 */
	protected void fill_spinner_hd() {
		if (m_hd != null) {

			set_hd_adapter();
			
			int res = g.getUserinfo().get_src_res(m_b.src);
			m_hd.setSelection(res, true);
			
			m_hd.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int pos, long id) {
					handle_hd_select(pos);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/**
	 * pause_playing saves progress before stopPlayback, so the relaunched activity can resume
	 * there through jump_2_position. The current activity finishes even if startActivity throws.
	 */
	protected void handle_src_select() {
		pause_playing();
		
		release();
		
		String selectText = m_src.getSelectedItem().toString();
		change_src_by_select(selectText);
		
		Intent intent = new Intent(m_activity, VideoActivity.class);
		intent.putExtra("type", m_video_type);
		intent.putExtra("brief", m_b);
		try {
			m_activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		m_activity.finish();
	}

	/**
	 * The choice is saved before relaunching so the new activity's fill_spinner_hd reads it back.
	 */
	protected void handle_hd_select(int pos) {
		g.getUserinfo().save_src_res(m_b.src, pos);

		pause_playing();

		release();
		
		Intent intent = new Intent(m_activity, VideoActivity.class);
		intent.putExtra("type", m_video_type);
		intent.putExtra("brief", m_b);
		try {
			m_activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_activity.finish();
	}
	
	private void release() {
		if (m_video_view != null) {
			m_video_view.stopPlayback();
		}
	}

	private void set_hd_adapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_activity,
				android.R.layout.simple_spinner_dropdown_item);			
		// Label order defines the quality index: 0, 1 and 2, in the order added.
		adapter.add("[流畅]");
		adapter.add("[高清]");
		adapter.add("[超清]");
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_hd.setAdapter(adapter);		
	}
	

	/**
	 * Hands the current video_url to any app handling video/mp4. finish sits after startActivity
	 * inside the try, so if no app can take it this screen stays open.
	 */
	private void init_3rd_player() {
		m_3rd_player = (Button)m_activity.findViewById(R.id.btn_3rd);
		m_3rd_player.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setDataAndType(Uri.parse(m_b.video_url), "video/mp4");
					m_activity.startActivity(intent);
					m_activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}
		);
	}

	private void init_webplay() {
		m_webplay = (Button)m_activity.findViewById(R.id.btn_web);
		m_webplay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				web_play();
			}});
	}

	/**
	 * Unlike the other playback switches, this leaves the current activity running.
	 */
	public void web_play() {
		Intent intent = new Intent(m_activity, WebViewActivity.class);
		intent.putExtra("brief", m_b);
		try {
			m_activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init_share() {
		m_share = (Button)m_activity.findViewById(R.id.btn_share);
		m_share.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					share_pic();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tv", m_b.name);
					MobclickAgent.onEvent(m_activity, "capture_share", map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pauses first so the captured frame matches what is on screen, and shares only when
	 * save_capture returned a path. For name X, season 2 and episode 5 the text starts "#X# S2E5".
	 */
	protected void share_pic() {
		if (m_activity.m_media_player != null) {
			m_video_view.pause();
			
			if (m_activity.m_media_player != null) {
				String path = save_capture();
				if (path != null) {
					File f = new File(path);	
					String s = "#" + m_b.name + "# S" + m_b.ssn + "E" + m_b.eps + "  by 美剧猎人";
					m_sm.umeng_share_video_pic(m_activity, path, m_b, s);
				}
			}
		}
	}

	/**
	 * Not called from init, so shake capture exists only after a caller invokes this; when
	 * pref_shake_capture (default true) is off, mShakeListener stays null and stop_shaker does
	 * nothing.
	 */
	public void init_shake() {
		Boolean b_shake = PreferenceManager.getDefaultSharedPreferences(m_activity).getBoolean("pref_shake_capture", true);
		if (b_shake) {
			mShakeListener = new ShakeListener(m_activity);
			mShakeListener.setOnShakeListener(new OnShakeListener() {
				public void onShake() {
					try {
						save_capture();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("tv", m_b.name);
						MobclickAgent.onEvent(m_activity, "capture_shake", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void init_capture() {
		m_capture = (Button)m_activity.findViewById(R.id.btn_capture);
		m_capture.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					save_capture();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tv", m_b.name);
					MobclickAgent.onEvent(m_activity, "capture_btn", map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Saves the current frame as a JPEG and returns its path, or null when there is no media
	 * player or any step throws. For season 3, episode 7 at 125000 ms, the file name ends
	 * "S3--E7--125000.jpg".
	 */
	protected String save_capture() {
		String full_path = null;
		if (m_activity.m_media_player != null) {
			try {
				Bitmap pic =  CF.createBitmapWithString(m_activity.m_media_player.getCurrentFrame(),
																	"@美剧猎人");
				
				Long position = m_video_view.getCurrentPosition();
				String path = CF.get_capture_path(m_b);
				full_path = path + "S" + m_b.ssn + "--E" + m_b.eps + "--" + position.toString() + ".jpg";				
				CF.saveBitmap(full_path, pic);
				Toast.makeText(m_activity, "截图保存至："+full_path, Toast.LENGTH_SHORT).show();

				// Registers the new file with the media store so other apps can list it; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(m_activity,
						new String[] {full_path},
						null,
						new MediaScannerConnection.OnScanCompletedListener(){
							public void onScanCompleted(String path, Uri uri)
							{
							}
						}
				);
			} catch (Exception e) {
				e.printStackTrace();
				full_path = null;
			}
		}
		return full_path;
	}

	private void init_gesture() {
		// The controller starts with b_lock, which is false here; later changes reach it through
		// set_lock in the lock listeners.
		set_gesture(new GestureController(m_activity, b_lock));
	}

	private void init_prev_next() {
		btn_next = (ImageButton)m_activity.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
				play_next_eps();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_prev = (ImageButton)m_activity.findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
				play_prev_eps();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Lock and unlock keep b_lock, the gesture controller and the enabled state of the controls in
	 * step; while locked, only the unlock button is shown.
	 */
	private void init_lock() {
		m_lock = (Button)m_activity.findViewById(R.id.btn_lock);
		m_unlock = (Button)m_activity.findViewById(R.id.btn_unlock);

		m_lock.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				b_lock = true;
				m_gesture.set_lock(true);
				lock_screen(true);
				m_lock.setVisibility(View.GONE);
				m_unlock.setVisibility(View.VISIBLE);
				m_button.setVisibility(View.GONE);				
			}
			
		});

		m_unlock.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				b_lock = false;
				m_gesture.set_lock(false);
				lock_screen(false);
				m_lock.setVisibility(View.VISIBLE);
				m_unlock.setVisibility(View.GONE);
				m_button.setVisibility(View.VISIBLE);				
			}
			
		});
	}

	/**
	 * The spinners and the web button exist only for some video types, hence the null checks.
	 */
	private void lock_screen(boolean islock) {
		m_activity.m_media_controller.setEnabled(!islock);
		btn_next.setEnabled(!islock);
		btn_prev.setEnabled(!islock);
		m_capture.setEnabled(!islock);
		m_share.setEnabled(!islock);
		// the web button and spinners exist only for web and notification videos
		if (m_webplay != null) {
			m_webplay.setEnabled(!islock);
		}
		m_3rd_player.setEnabled(!islock);
		m_refresh.setEnabled(!islock);
		if (m_hd != null) {
			m_hd.setEnabled(!islock);
		}
		if (m_src != null) {
			m_src.setEnabled(!islock);
		}
	}

	/**
	 * Locked shows only the unlock button and unlocked shows the row and the lock button. Local
	 * and notification videos never show prev and next.
	 */
	public void show_button() {
		if(b_lock){
			this.m_button.setVisibility(View.GONE);
			this.m_unlock.setVisibility(View.VISIBLE);

			this.btn_next.setVisibility(View.GONE);
			this.btn_prev.setVisibility(View.GONE);
		}
		else{
			this.m_button.setVisibility(View.VISIBLE);
			this.m_lock.setVisibility(View.VISIBLE);

			this.btn_next.setVisibility(View.VISIBLE);
			this.btn_prev.setVisibility(View.VISIBLE);
		}
		if(this.m_video_type.equals("local_video") 
			|| this.m_video_type.equals("notification_video")){
			this.btn_next.setVisibility(View.GONE);
			this.btn_prev.setVisibility(View.GONE);
		}
	}

	public void hide_button() {
		this.m_button.setVisibility(View.GONE);
		this.m_lock.setVisibility(View.GONE);
		this.m_unlock.setVisibility(View.GONE);
		this.btn_next.setVisibility(View.GONE);
		this.btn_prev.setVisibility(View.GONE);
	}

	public GestureController get_gesture() {
		return m_gesture;
	}

	public void set_gesture(GestureController m_gesture) {
		this.m_gesture = m_gesture;
	}

	/**
	 * Ignored while locked. The first call arms isExit and posts the reset 2000 ms later; a second
	 * call inside that window pauses, which saves progress, and then finishes. Presses at 0 s and
	 * 1.5 s exit, while presses at 0 s and 2.5 s only re-arm.
	 */
	public void exit_video() {
		if(!this.b_lock){
			if(!isExit){
				isExit = true;
				Toast.makeText(this.m_activity, "再按一次退出播放", Toast.LENGTH_SHORT).show();
				mExitHandler.sendEmptyMessageDelayed(0, 2000);
			}
			else {
				this.pause_playing();
				this.m_activity.finish();
			}
		}
	}

	public void stop_shaker() {
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * Always launches as "web_video", whatever the current type, and leaves finishing to the
	 * caller.
	 */
	protected void play_eps(Brief b) {
		Intent intent = new Intent(m_activity, VideoActivity.class);
		intent.putExtra("brief", b);
		intent.putExtra("type", "web_video");

		this.m_activity.startActivity(intent);
	}

	/**
	 * Moves the shared g_eps_position up by one; with 10 episodes it stops at index 9.
	 */
	protected void play_prev_eps() {
		if (this.m_eps_list == null) {
			return;
		}

		if(EpsGridViewActivity.g_eps_position < this.m_eps_list.size()-1){
			EpsGridViewActivity.g_eps_position ++;
			Brief b = (Brief)this.m_eps_list.get(EpsGridViewActivity.g_eps_position);

			parse_list_then_play(b);
		}
	}
	/**
	 * Moves the shared g_eps_position down by one and does nothing at index 0.
	 */
	protected void play_next_eps() {
		if (m_eps_list == null) {
			return;
		}

		if(EpsGridViewActivity.g_eps_position > 0){
			EpsGridViewActivity.g_eps_position --;
			Brief b = (Brief)this.m_eps_list.get(EpsGridViewActivity.g_eps_position);

			parse_list_then_play(b);
		}		
	}	
	
	/**
	 * VideoUrlParser.parse_src_list runs on a background thread; onPostExecute runs on the UI
	 * thread, where it launches the episode and finishes this activity.
	 */
	private void parse_list_then_play(Brief b){
		new AsyncTask<Object, Void, Brief>(){

			@Override
			protected Brief doInBackground(Object... params) {
				Brief b = null;
				try {
					b = (Brief)params[0];
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				VideoUrlParser.parse_src_list(b);	
				return b;
			}

			@Override
			protected void onPostExecute(Brief b) {
				super.onPostExecute(b);
				
				play_eps(b);
				m_activity.finish();
			}
			
		}.execute(b);
	}

	/**
	 * Offers three ways out: finish, open the source spinner (a no-op when there is none), or web
	 * playback. show is wrapped because showing a dialog for a finishing activity can throw.
	 */
	public void show_error_dialog() {
 		AlertDialog.Builder dialog = new AlertDialog.Builder(m_activity);
		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle( m_activity.getString(R.string.play_error));
		dialog.setPositiveButton("以后再看", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_activity.finish();
			}
		});
		dialog.setNeutralButton("换源播放", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// local videos have no source spinner
				if (m_src != null)
					m_src.performClick();
			}
		});
		dialog.setNegativeButton("网页播放", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				web_play();
			}
		});
		dialog.create();	
		
		
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handle_resume() {
		start_playing();		
	}

	/**
	 * Stops the shake listener and playback; a failure here is only printed.
	 */
	public void handle_destroy() {
		try {
			stop_shaker();
			if (m_video_view != null) {
				m_video_view.stopPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handle_pause() {
		pause_playing();
	}

	public void handle_start() {
	}

	private void pause_playing() {
		if (m_video_view != null) {
			m_video_view.pause();
			save_current_position();
		}
	}

	/**
	 * Only a positive position overwrites the field, so a player reporting 0 keeps the last known
	 * value, which is then persisted.
	 */
	void save_current_position() {
		if (m_video_view != null) {
			long cur = m_video_view.getCurrentPosition();
			if (cur > 0) {
				m_playing_position = cur;
			}
			save_position(m_playing_position);
		}
		
	}

	void save_position(long playing_position) {
		g.getUserinfo().save_watch_progress(this.m_b,this.m_playing_position);
	}

	/**
	 * Does nothing until m_prepared is set; then it seeks to the saved progress and starts the
	 * playing-time clock.
	 */
	private void start_playing() {
		if (m_prepared && m_video_view != null ) {
			jump_2_position();
			save_start_time();
		}
	}
	
	/**
	 * Resumes 5 s before the saved progress: 125000 ms becomes 120000, and anything under 5000
	 * becomes 0, as does a failed read.
	 */
	public void jump_2_position() {
		try {
			m_playing_position = g.getUserinfo().get_watch_progress(m_b);
			if (m_playing_position>=5*1000) {
				m_playing_position = m_playing_position-5*1000;
			}
			else {
				m_playing_position = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			m_playing_position = 0;
		}
		m_video_view.seekTo(m_playing_position);
	}

	void save_start_time() {
		Date date = new Date();
		m_begin_time = date.getTime();
	}

	private void save_end_time() {
		Date date = new Date(); 
		m_end_time = date.getTime(); 		
	}
	
	/**
	 * Measured from the last save_start_time call, which start_playing makes on each resume.
	 */
	public long get_playing_time() {
		save_end_time();
		return m_end_time - m_begin_time;
	}
	
	/**
	 * Seeks 30 s past the player's current position; at 95000 ms it seeks to 125000.
	 */
	public void forward_play() {
		if (m_video_view != null) {
			m_playing_position = m_video_view.getCurrentPosition();
			m_playing_position += 30 * 1000;
			m_video_view.seekTo(m_playing_position);
			Toast.makeText(m_activity, "快进30s", Toast.LENGTH_SHORT).show();
		}
	}

	public void backward_play() {
		if (m_video_view != null) {
			m_playing_position = m_video_view.getCurrentPosition();
			m_playing_position -= 30 * 1000;
			m_video_view.seekTo(m_playing_position);
			Toast.makeText(m_activity, "退后30s", Toast.LENGTH_SHORT).show();
		}
	}
}
