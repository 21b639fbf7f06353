// Stand-in for Vitamio: a player with no decoder; it opens the URI off the main thread, reads its duration, and keeps position and playing state on the clock, calling the listeners as a player would.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private Handler m_handler = new Handler(Looper.getMainLooper());
	private MediaPlayer m_player;
	private MediaController m_controller;
	private int m_open_id;
	private boolean m_prepared, m_playing, m_want_play;
	private long m_duration = -1, m_position, m_started_at;
	private MediaPlayer.OnPreparedListener m_prepared_listener;
	private MediaPlayer.OnCompletionListener m_completion_listener;
	private MediaPlayer.OnSeekCompleteListener m_seek_listener;
	private MediaPlayer.OnErrorListener m_error_listener;
	private MediaPlayer.OnInfoListener m_info_listener;
	private Runnable m_complete = new Runnable() {
		@Override
		public void run() {
			m_position = m_duration;
			m_playing = m_want_play = false;
			if (m_controller != null)
				m_controller.hide();
			if (m_completion_listener != null)
				m_completion_listener.onCompletion(m_player);
		}
	};

	public VideoView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	/**
	 * Nothing is decoded or drawn here: the media is only probed for its duration on a background
	 * thread, and a failure reaches the error listener as what 1, extra 0, while Vitamio opens and
	 * plays the stream.
	 */
	public void setVideoURI(final Uri uri) {
		stopPlayback();
		m_player = new MediaPlayer(this);
		final int id = m_open_id;
		final boolean net = uri.getScheme() != null && uri.getScheme().startsWith("http");
		if (net)
			info(MediaPlayer.MEDIA_INFO_BUFFERING_START);
		new Thread() {
			@Override
			public void run() {
				long d;
				try {
					d = probe(uri, net);
				} catch (Exception e) {
					e.printStackTrace();
					d = -2;
				}
				final long duration = d;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if (id == m_open_id)
							opened(duration, net);
					}
				});
			}
		}.start();
	}

	// The duration in ms, -1 when the media does not tell.
	private static long probe(Uri uri, boolean net) throws IOException {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		if (net) {
			HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
			int code = con.getResponseCode();
			con.disconnect();
			if (code >= 400)
				throw new IOException("HTTP " + code + " " + uri);
			r.setDataSource(uri.toString(), new HashMap<String, String>());
		} else {
			if (!new File(uri.getPath()).isFile())
				throw new FileNotFoundException(uri.getPath());
			r.setDataSource(uri.getPath());
		}
		String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		r.release();
		return d == null ? -1 : Long.parseLong(d);
	}

	private void opened(long duration, boolean net) {
		if (duration == -2) {
			m_want_play = false;
			if (m_error_listener != null)
				m_error_listener.onError(m_player, 1, 0);
			return;
		}
		m_duration = duration;
		m_position = clamp(m_position);
		m_prepared = true;
		if (m_prepared_listener != null)
			m_prepared_listener.onPrepared(m_player);
		if (net)
			info(MediaPlayer.MEDIA_INFO_BUFFERING_END);
		if (m_position > 0 && m_seek_listener != null)
			m_seek_listener.onSeekComplete(m_player);
		if (m_want_play)
			start();
	}

	private void info(int what) {
		if (m_info_listener != null)
			m_info_listener.onInfo(m_player, what, 0);
	}

	private long clamp(long pos) {
		pos = Math.max(0, pos);
		return m_duration > 0 ? Math.min(pos, m_duration) : pos;
	}

	private void schedule() {
		m_handler.removeCallbacks(m_complete);
		if (m_playing && m_duration > 0)
			m_handler.postDelayed(m_complete, m_duration - m_position);
	}

	/**
	 * Playback only runs a clock from uptimeMillis, and completion is a delayed post after
	 * duration minus position, so with an unknown duration of -1 it never completes, unlike a
	 * player that ends with its stream.
	 */
	public void start() {
		m_want_play = true;
		if (m_prepared && !m_playing) {
			if (m_duration > 0 && m_position >= m_duration)
				m_position = 0;
			m_playing = true;
			m_started_at = SystemClock.uptimeMillis();
			schedule();
		}
	}

	public void pause() {
		m_want_play = false;
		if (m_playing) {
			m_position = getCurrentPosition();
			m_playing = false;
			schedule();
		}
	}

	public boolean isPlaying() {
		return m_playing;
	}

	public long getCurrentPosition() {
		return clamp(m_position + (m_playing ? SystemClock.uptimeMillis() - m_started_at : 0));
	}

	public long getDuration() {
		return m_prepared ? m_duration : -1;
	}

	/**
	 * Only moves the clock, clamped to 0..duration (5000 becomes 3000 for a 3000 ms clip), and
	 * posts the listener instead of seeking in a stream.
	 */
	public void seekTo(long msec) {
		m_position = clamp(msec);
		m_started_at = SystemClock.uptimeMillis();
		if (m_prepared) {
			schedule();
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					if (m_seek_listener != null)
						m_seek_listener.onSeekComplete(m_player);
				}
			});
		}
	}

	public void stopPlayback() {
		m_open_id++;
		m_handler.removeCallbacksAndMessages(null);
		m_prepared = m_playing = m_want_play = false;
		m_duration = -1;
		m_position = 0;
	}

	public void setMediaController(MediaController controller) {
		m_controller = controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_prepared && m_controller != null) {
			if (m_controller.isShowing())
				m_controller.hide();
			else
				m_controller.show();
		}
		return false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		m_prepared_listener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		m_completion_listener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		m_seek_listener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		m_error_listener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		m_info_listener = l;
	}
}
