// Stand-in for Vitamio: the playback controller's shown/hidden state (3 s per showing); it draws nothing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	private boolean m_showing;
	private Handler m_handler = new Handler(Looper.getMainLooper());
	private OnShownListener m_shown_listener;
	private OnHiddenListener m_hidden_listener;
	private Runnable m_hide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context c) {
		super(c);
	}

	public void setOnShownListener(OnShownListener l) {
		m_shown_listener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		m_hidden_listener = l;
	}

	public boolean isShowing() {
		return m_showing;
	}

	/**
	 * Only flips the shown state and calls the listener, and nothing is drawn, unlike Vitamio's
	 * controller, which shows its playback controls.
	 */
	public void show() {
		if (!m_showing) {
			m_showing = true;
			if (m_shown_listener != null)
				m_shown_listener.onShown();
		}
		m_handler.removeCallbacks(m_hide);
		m_handler.postDelayed(m_hide, 3000);
	}

	public void hide() {
		m_handler.removeCallbacks(m_hide);
		if (m_showing) {
			m_showing = false;
			if (m_hidden_listener != null)
				m_hidden_listener.onHidden();
		}
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}
}
