/*
 * Exercises the video player activity and its URL resolver against the test backend. eps() builds
 * an episode the way the season grid hands it on. web() wraps it in a "web_video" intent, and
 * play() starts the activity once the play-way for "yk" reads 1, then waits until the player is
 * prepared. Durations come from metadata that duration() registers for a URL, so it must run
 * before playback. Tests cover resume and saved progress, buttons that restart the player with
 * another episode, quality or source, gestures, screenshots and error paths.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.common.User_Info;
import com.yixia.vparser.model.Video;
import com.zenlaro.TV_Chaser.video.VideoActivity;
import com.zenlaro.TV_Chaser.video.VideoUrlParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class VideoPlayerTest extends AppTest
{
	static JSONArray get(String url)
	{
		try
		{
			// The whole body is parsed as one JSON object and its "result" array returned; checked
			// exceptions are rethrown unchecked so lambdas can call this.
			return new JSONObject(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("result");
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static String q(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static int plays(String shw, String ssn)
	{
		// Reads "wplcnt" from the first result; optInt gives 0 when the field is absent.
		return get("http://www.showserver.example:8081/show/season?shw=" + q(shw) + "&ssn=" + ssn).optJSONObject(0).optInt("wplcnt");
	}

	/** The episode as EpsGridFragment hands it on: season list in the static map, position set, sources parsed. */
	static Brief eps(String shw, String ssn, String eps) throws Exception
	{
		ArrayList<Object> l = new ArrayList<Object>();
		new Parse_Jason_Brief().parse(new URL("http://www.backend.example/wil2_test/episode/drama?shw=" + q(shw) + "&ssn=" + ssn + "&ord=eps-desc").openStream(), l);
		// This static map and position are shared with the activity, whose next and previous
		// buttons step through them.
		EpsGridViewActivity.m_eps_list_map.put(ssn, l);
		// If no episode matches, the position keeps whatever an earlier call set.
		for (int i = 0; i < l.size(); i++)
			if (((Brief) l.get(i)).eps.equals(eps))
				EpsGridViewActivity.g_eps_position = i;
		Brief b = (Brief) l.get(EpsGridViewActivity.g_eps_position);
		VideoUrlParser.parse_src_list(b);
		return b;
	}

	static Intent web(Brief b)
	{
		Intent intent = new Intent(GApp.getInstance(), VideoActivity.class);
		intent.putExtra("type", "web_video");
		intent.putExtra("html_url", b.org_url);
		intent.putExtra("brief", b);
		return intent;
	}

	static VideoActivity play(Intent intent)
	{
		GApp g = GApp.getInstance();
		// The activity starts only after the "yk" play-way reads 1, so it opens with that value in
		// place.
		assertTrue(wait_for(() -> g.get_src_play_way().get_src_play_way("yk") == 1));
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		assertTrue(wait_for(() -> a.get_vc().is_prepared()));
		return a;
	}

	static void duration(String url, long ms)
	{
		// The entry is keyed by this URL with empty headers; the player must open exactly that
		// source for the duration to apply.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(ms));
	}

	@Test
	public void web_video_counts_plays_resolved_quality_resumes_and_saves_progress() throws Exception
	{
		GApp g = GApp.getInstance();
		Brief b = eps("白厅风云", "2", "2");
		duration("http://media.showfeed.example/video/WHL-S2E2-sh-ed.mp4", 2700000);
		// Progress is saved as 65000 ms, yet playback must resume near 60000, within a 1000 ms
		// tolerance.
		g.getUserinfo().save_watch_progress(b, 65000L);
		int n = plays("白厅风云", "2");
		VideoActivity a = play(web(b));
		assertEquals(2700000, a.get_video_view().getDuration());
		assertEquals(60000, a.get_video_view().getCurrentPosition(), 1000);
		assertTrue(wait_for(() -> plays("白厅风云", "2") > n));
		// Advancing the main looper by 10 s plays on, so the progress saved on pause is about
		// 70000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		a.onPause();
		long p = g.getUserinfo().get_watch_progress(b);
		assertEquals(70000, p, 1000);
		// The server copy must equal the exact value stored locally.
		assertTrue(wait_for(() -> get("http://www.showserver.example:8081/show/play_progress?shw=" + URLEncoder.encode(b.name) + "&ssn=2&eps=2").toString().contains("\"plpos\":\"" + p + "\"")));
	}

	@Test
	public void local_video_plays_the_downloaded_file() throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), "ThunderDownload/DSP.S03E01.480p.mp4");
		f.getParentFile().mkdirs();
		// The file holds 4096 zero bytes; its duration comes only from the registered metadata.
		Files.write(f.toPath(), new byte[4096]);
		duration(f.getPath(), 2600000);
		Brief b = eps("深空边境", "3", "1");
		b.local_path = f.getPath();
		Intent intent = new Intent(GApp.getInstance(), VideoActivity.class);
		intent.putExtra("type", "local_video");
		intent.putExtra("brief", b);
		VideoActivity a = play(intent);
		assertEquals(2600000, a.get_video_view().getDuration());
		assertTrue(a.get_video_view().isPlaying());
		// a file that is gone: the error dialog opens, and 换源播放 has no source list to open
		b.local_path = f.getPath() + ".gone";
		Robolectric.buildActivity(VideoActivity.class, intent.putExtra("brief", b)).setup();
		assertTrue(wait_for(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals(a.getString(R.string.play_error))));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next_started(VideoActivity a)
	{
		Intent[] i = new Intent[1];
		// Each polled intent is stored in the array so the one that ended the wait can be
		// returned; a plain local can't be assigned inside the lambda.
		assertTrue(wait_for(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null));
		return i[0];
	}

	static Brief brief(Intent i)
	{
		assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("web_video", i.getStringExtra("type"));
		return (Brief) i.getSerializableExtra("brief");
	}

	@Test
	public void player_buttons_switch_quality_episode_player_and_source() throws Exception
	{
		VideoActivity a = play(web(eps("深空边境", "1", "2")));
		Spinner hd = a.findViewById(R.id.spinner_hd), src = a.findViewById(R.id.spinner_src);
		// Quality starts at 1; choosing 2 restarts the same episode and stores 2 as the quality
		// for "yk".
		assertEquals(1, hd.getSelectedItemPosition());
		hd.setSelection(2, true);
		assertEquals("2", brief(next_started(a)).eps);
		assertEquals(2, GApp.getInstance().getUserinfo().get_src_res("yk"));
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("3", brief(next_started(a)).eps);
		a.findViewById(R.id.btn_prev).performClick();
		assertEquals("2", brief(next_started(a)).eps);
		a.findViewById(R.id.btn_refresh).performClick();
		assertEquals("2", brief(next_started(a)).eps);
		a.findViewById(R.id.btn_web).performClick();
		Intent w = next_started(a);
		assertEquals(WebViewActivity.class.getName(), w.getComponent().getClassName());
		WebView wv = Robolectric.buildActivity(WebViewActivity.class, w).setup().get().findViewById(R.id.webview);
		assertEquals("http://v.youku.example/v_show/DSP-S1E2.html", shadowOf(wv).getLastLoadedUrl());
		// The third-party button hands the resolved media URL to any viewer through ACTION_VIEW.
		a.findViewById(R.id.btn_3rd).performClick();
		Intent ext = next_started(a);
		assertEquals(Intent.ACTION_VIEW, ext.getAction());
		assertEquals("http://media.showfeed.example/video/DSP-S1E2-yk-ed.mp4", ext.getDataString());
		// Two sources are offered; choosing index 1 restarts on "qq" with its page URL and
		// finishes this player.
		assertEquals(2, src.getCount());
		src.setSelection(1, true);
		Brief b = brief(next_started(a));
		assertEquals("qq", b.src);
		assertEquals("http://v.qq.example/cover/DSP-S1E2.html", b.org_url);
		assertTrue(a.isFinishing());
	}

	static String capture(Runnable r) throws Exception
	{
		ShadowToast.reset();
		r.run();
		String t = ShadowToast.getTextOfLatestToast();
		// The toast is a six-character prefix followed by the saved path, which substring(6)
		// extracts.
		assertTrue(t, t.startsWith("截图保存至："));
		File f = new File(t.substring(6));
		byte[] jpeg = Files.readAllBytes(f.toPath());
		// A JPEG file starts with the bytes ff d8.
		assertEquals("ffd8", String.format("%02x%02x", jpeg[0], jpeg[1]));
		return f.getName();
	}

	@Test
	public void capture_share_shake_and_lock() throws Exception
	{
		GApp g = GApp.getInstance();
		assertTrue(wait_for(() -> g.get_src_play_way().get_src_play_way("yk") == 1));
		// Only create runs first, so the accelerometer is added before the remaining lifecycle
		// steps.
		ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, web(eps("深空边境", "1", "2"))).create();
		VideoActivity a = c.get();
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		c.start().postCreate(null).resume().visible();
		assertTrue(wait_for(() -> a.get_vc().is_prepared()));

		// Capture names begin with season and episode, "S1--E2--" here.
		assertTrue(capture(() -> a.findViewById(R.id.btn_capture).performClick()).startsWith("S1--E2--"));
		capture(() -> a.findViewById(R.id.btn_share).performClick());
		// Share also captures a frame, then pauses playback and shows a dialog.
		assertFalse(a.get_video_view().isPlaying());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		capture(() -> { try {
			for (int i = 0; i < 2; i++)
			{
				// Two readings, 0 and then 40 on every axis, 100 ms apart, make the shake that
				// triggers a capture.
				float v = i * 40f;
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {v, v, v}).setTimestamp(1).build());
				SystemClock.sleep(100);
				Thread.sleep(100);
			}
		} catch (InterruptedException e) { throw new RuntimeException(e); } });
		a.findViewById(R.id.btn_lock).performClick();
		assertFalse(a.findViewById(R.id.btn_capture).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_unlock).getVisibility());
		ShadowToast.reset();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// While locked, back leaves no toast.
		assertNull(ShadowToast.getLatestToast());
		a.findViewById(R.id.btn_unlock).performClick();
		assertTrue(a.findViewById(R.id.btn_capture).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_btn).getVisibility());
	}

	static void touch(VideoActivity a, long t, int action, float x, float y)
	{
		// Down time 0, event time t, meta state 0.
		a.onTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
	}

	static void fling(VideoActivity a, float dx, float dy)
	{
		long t = SystemClock.uptimeMillis();
		// Drags from (200, 300) in five equal steps, releases at 60 ms, then idles the looper for
		// 1 s to run posted work.
		touch(a, t, MotionEvent.ACTION_DOWN, 200, 300);
		for (int i = 1; i <= 5; i++)
			touch(a, t + i * 10, MotionEvent.ACTION_MOVE, 200 + dx * i / 5, 300 + dy * i / 5);
		touch(a, t + 60, MotionEvent.ACTION_UP, 200 + dx, 300 + dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void double_tap_flings_and_back_twice() throws Exception
	{
		VideoActivity a = play(web(eps("深空边境", "1", "2")));
		long t = SystemClock.uptimeMillis();
		touch(a, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(a, t + 50, MotionEvent.ACTION_UP, 100, 100);
		touch(a, t + 150, MotionEvent.ACTION_DOWN, 100, 100);
		// Two taps 150 ms apart form a double tap, which pauses playback.
		touch(a, t + 200, MotionEvent.ACTION_UP, 100, 100);
		assertFalse(a.get_video_view().isPlaying());
		long p = a.get_video_view().getCurrentPosition();
		fling(a, 300, 0);
		// A 300 px fling to the right skips 30000 ms; the matching fling to the left returns to p.
		assertEquals(p + 30000, a.get_video_view().getCurrentPosition());
		assertEquals("快进30s", ShadowToast.getTextOfLatestToast());
		fling(a, -300, 0);
		assertEquals(p, a.get_video_view().getCurrentPosition());
		fling(a, 0, 400);
		// A downward fling lowers window brightness below 1.
		assertTrue(a.getWindow().getAttributes().screenBrightness < 1f);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only warns; the second one finishes.
		assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// opened without extras, so with no player: back still leaves
		VideoActivity bare = Robolectric.buildActivity(VideoActivity.class).setup().get();
		bare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		bare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(bare.isFinishing());
	}

	static Brief unresolvable()
	{
		Brief b = new Brief();
		b.name = "深空边境";
		b.ssn = "1";
		b.eps = "9";
		b.src = "yk";
		b.src_list = "yk";
		// Test data holds no episode 9, so resolving its page fails and the error dialog opens.
		b.org_url = "http://v.youku.example/v_show/DSP-S1E9.html";
		return b;
	}

	@Test
	public void unresolved_web_video_shows_error_dialog_and_notification_returns_to_main() throws Exception
	{
		GApp g = GApp.getInstance();
		assertTrue(wait_for(() -> g.get_src_play_way().get_src_play_way("yk") == 1));
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class, web(unresolvable())).setup().get();
		assertTrue(wait_for(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button opens the web page and the positive one finishes the player.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(WebViewActivity.class.getName(), next_started(a).getComponent().getClassName());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		Intent intent = web(unresolvable());
		// The "notification_video" type sends the user to the main screen and finishes.
		intent.putExtra("type", "notification_video");
		VideoActivity n = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		assertEquals(MainActivity.class.getName(), next_started(n).getComponent().getClassName());
		assertTrue(n.isFinishing());
	}

	@Test
	public void resolver_by_host_and_quality_step_down() throws Exception
	{
		// Each case gives a source, a page URL and the quality resolved; the URI must end with
		// "-source-quality.mp4", e.g. "-qq-sd.mp4".
		String[][] cases = {{"yk", "http://v.youku.example/v_show/DSP-S1E1.html", "ed"}, {"le", "http://www.letv.example/ptv/HBR-S1E2.html", "ed"},
				{"sh", "http://tv.sohu.example/s/WHL-S1E1.shtml", "ed"}, {"qq", "http://v.qq.example/cover/DSP-S1E1.html", "sd"},
				{"iq", "http://www.iqiyi.example/v_NTH-S1E1.html", "sd"}};
		for (String[] c : cases)
		{
			Video[] v = new Video[1];
			boolean[] done = new boolean[1];
			new VideoUrlParser().parse(GApp.getInstance(), c[1], r -> { v[0] = r; done[0] = true; });
			assertTrue(wait_for(() -> done[0]));
			assertTrue(c[0], v[0].videoUri.endsWith("-" + c[0] + "-" + c[2] + ".mp4"));
		}
		User_Info u = GApp.getInstance().getUserinfo();
		Brief b = new Brief();
		b.src = "le";
		b.video_url_sd = "http://x.example/sd.mp4";
		b.video_url_ed = "http://x.example/ed.mp4";
		// A stored quality of 3 for "le" falls back to the ed URL and resets the stored quality to
		// 1.
		u.save_src_res("le", 3);
		assertEquals(b.video_url_ed, new VideoUrlParser().get_last_play_url(b));
		assertEquals(1, u.get_src_res("le"));
		b.video_url = "http://x.example/any.mp4";
		b.src = "qq";
		// For "qq" the plain video_url is returned even though the sd and ed URLs are set.
		assertEquals(b.video_url, new VideoUrlParser().get_last_play_url(b));
	}
}
