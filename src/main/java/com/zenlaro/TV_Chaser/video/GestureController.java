/*
 * Turns touch gestures on the video screen into play/pause toggles, seek steps and brightness
 * changes, and shows a short-lived level overlay while they act. The constructor looks up the
 * overlay views and audio service, builds a GestureDetector with MyGestureListener, and sets the
 * window brightness to full. VideoActivity passes its touch events to the detector returned by
 * get_GestureDetector. The lock flag, set at construction or through set_lock, makes both gestures
 * do nothing. Every unlocked fling ends with endGesture, which resets the captured starting levels
 * and hides the overlay one second later.
 */
package com.zenlaro.TV_Chaser.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenlaro.TV_Chaser.R;

//手势控制器 类
public class GestureController {

	private VideoActivity m_activity;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;
	private View mVolumeBrightnessLayout;//背景图片布局
	private GestureDetector mGestureDetector;

	private Handler mDismissHandler;
	private AudioManager mAudioManager;
	/**
	 * 最大声音
	 */
	private int mMaxVolume;
	/**
	 * 当前声音
	 */
	private int mVolume = -1;
	/**
	 * 当前亮度
	 */
	private float mBrightness = -1f;
	private GestureUtils.Screen screen;
	/**
	 * When true, double taps and flings are still consumed but have no effect.
	 */
	private boolean b_lock;
	public long lastUpdateTime;
	public long UPDATE_INTERVAL_TIME = 1000;
	
	
	public boolean is_lock() {
		return b_lock;
	}

	public void set_lock(boolean b_lock) {
		this.b_lock = b_lock;
	}

	public GestureController(VideoActivity activity, boolean lock) {
		this.m_activity = activity;
		this.b_lock = lock;
		
		init();
	}
	
	private void init()
	{
		// Screen size sets the fling thresholds and scales vertical distance into a brightness
		// step.
		screen = GestureUtils.getScreenPix(m_activity);
		
		mVolumeBrightnessLayout = m_activity
				.findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) m_activity.findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) m_activity
				.findViewById(R.id.operation_percent);
		
		mAudioManager = (AudioManager) m_activity
				.getSystemService(Context.AUDIO_SERVICE);
		
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		init_handler();
		
		set_GestureDetector(new GestureDetector(m_activity,
				new MyGestureListener()));
        // Each session starts at full brightness, so the first brightness fling uses 1.0 as its
        // base.
        WindowManager.LayoutParams lpa = m_activity.getWindow().getAttributes();  
        lpa.screenBrightness = 1; 
        m_activity.getWindow().setAttributes(lpa);  

	}
	
	
	
	@SuppressLint("HandlerLeak")
	private void init_handler()
	{
		// A Handler made without a Looper binds to the looper of the thread running init, so the
		// controller has to be built on the UI thread for this setVisibility call to touch the
		// view.
		mDismissHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mVolumeBrightnessLayout.setVisibility(View.GONE);
			
			}
		};
	}
	
	
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			// A locked double tap still returns true, so the tap is swallowed rather than passed
			// on.
			if( !b_lock)
			{
				if (m_activity.get_video_view().isPlaying())
				{
					m_activity.get_video_view().pause();
				}
				else
				{
					m_activity.get_video_view().start();
				}
				
			}
			
	

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			if( !b_lock)
			{
		

				// Distances run from the touch-down event e1 to the release event e2, in pixels.
				float oldX = e1.getX(), oldY = e1.getY();
				float x = e2.getX() - oldX;
				float y = e2.getY() - oldY;
	
				// A horizontal fling must travel more than an eighth of the width, and a vertical
				// one more than a fifth of the height. On a 1080x1920 screen that is 135 px and
				// 384 px.
				float x_limit = screen.widthPixels / 8;
				float y_limit = screen.heightPixels / 5;
				
				float x_abs = Math.abs(x);
				float y_abs = Math.abs(y);
				
				// Only the dominant axis is acted on, and a tie counts as horizontal.
				if (x_abs >= y_abs) // 左右滑动
				{
					
					if(x > x_limit || x < -x_limit)
					{
						if (x > 0) 
						{
							m_activity.get_vc().forward_play();
						} 
						else if (x < 0) 
						{

							m_activity.get_vc().backward_play();
						}
						
					}
				}
				else // 上下滑动
				{
					
					if(y > y_limit || y < -y_limit)
					{
						// An upward fling has negative y, so the sign flip brightens the screen.
						// For example, 480 px up on a 1920 px screen passes the 384 px limit and
						// adds 0.25.
						onBrightnessSlide(-y / screen.heightPixels);
					}
				}
				
				// Runs even when neither threshold was met, so the overlay timer is restarted
				// after every unlocked fling.
				endGesture();
	
			}
			
			return true;
		}

	}	
	
	
	
	/**
	 * 滑动改变声音大小
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		if (mVolume == -1) {
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}

		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;

		// 变更声音 the sound
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

		// 变更进度条 change the progressbar
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = m_activity.findViewById(R.id.operation_full)
				.getLayoutParams().width
				* index / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}
	
	/**
	 * 滑动改变亮度
	 * 
	 * @param percent
	 */
	private void onBrightnessSlide(float percent) {
		// A negative mBrightness marks the first step of a gesture. The base is read from the
		// window once, so later steps add to that base instead of compounding.
		if (mBrightness < 0) {
			mBrightness = m_activity.getWindow().getAttributes().screenBrightness;
			// A window with no brightness override reports a negative value, and any non-positive
			// value becomes a base of 0.5.
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = m_activity.getWindow().getAttributes();
		// Base plus step is clamped to 0.01..1.0. Base 0.5 plus 0.25 gives 0.75, and base 1.0 plus
		// 0.25 clamps to 1.0.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		m_activity.getWindow().setAttributes(lpa);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		// Bar width is the full track width times the brightness, so a 200 px track at 0.75 gives
		// 150 px.
		lp.width = (int) (m_activity.findViewById(
					R.id.operation_full).getLayoutParams().width *
					lpa.screenBrightness);

		mOperationPercent.setLayoutParams(lp);
	}
	
	
	/**
	 * 手势结束
	 */
	public void endGesture() {
		// Back to the sentinels, so the next gesture re-reads its base levels.
		mVolume = -1;
		mBrightness = -1f;
		// Dropping the pending message first means repeated gestures push the hide back a full
		// second instead of hiding early.
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	public GestureDetector get_GestureDetector() {
		return mGestureDetector;
	}

	public void set_GestureDetector(GestureDetector gestureDetector) {
		this.mGestureDetector = gestureDetector;
	}
	
}
