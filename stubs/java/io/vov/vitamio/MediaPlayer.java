// Stand-in for Vitamio: the player handed to the listeners; with no decoder, a frame is a plain black picture of the view's size.
package io.vov.vitamio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private View m_display;

	public MediaPlayer(View display) {
		m_display = display;
	}

	public Bitmap getCurrentFrame() {
		Bitmap b = Bitmap.createBitmap(Math.max(1, m_display.getWidth()), Math.max(1, m_display.getHeight()), Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		return b;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
