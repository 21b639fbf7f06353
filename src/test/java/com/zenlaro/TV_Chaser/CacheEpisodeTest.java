/*
 * Exercises caching single episodes from a season's episode grid. A long press opens a dialog
 * whose title carries the day's remaining quota, and its buttons lead to login, the downloader's
 * site, the installed downloader or local playback. open() must run before ready() and
 * long_press(), because they use the activity and grid it sets; ready() signs in and fakes the
 * downloader as installed. The tests also check the server's download record, the local path
 * stored in the database, the daily quota across time zones, and the share that gives a slot back.
 */
package com.zenlaro.TV_Chaser;

import static com.zenlaro.TV_Chaser.ShowScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.GridView;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMVideo;
import com.zenlaro.TV_Chaser.common.User_Info;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CacheEpisodeTest extends AppTest
{
	EpsGridViewActivity a;
	GridView gv;

	/** The season 3 grid of 深空边境 (cells: E6 … E1). */
	void open()
	{
		a = open_show("深空边境", "3");
		gv = (GridView) page(a).findViewById(R.id.gridview);
	}

	/** Signed in, with the downloader installed. */
	void ready()
	{
		sign_in();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.xunlei.downloadprovider";
		shadowOf(a.getPackageManager()).installPackage(pi);
	}

	AlertDialog long_press(int pos)
	{
		// The dialog showing before the press, so that next_dialog can tell a newly shown one
		// apart from it.
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		// Calls the listener directly, with position and id both set to the cell index; cell 5 is
		// E1 because the grid runs newest first.
		gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(pos), pos, pos);
		return next_dialog(before);
	}

	static void click(AlertDialog d, int which)
	{
		d.getButton(which).performClick();
		// Idles the main looper so that work posted by the click, such as starting an activity,
		// has run before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog d)
	{
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void cache_episode() throws Exception
	{
		open();
		ready();
		User_Info ui = GApp.getInstance().getUserinfo();
		AlertDialog d = long_press(5);
		// A freshly signed-in user has 2 slots for the day before the first cache.
		assertTrue(title(d).startsWith("当天可缓存集数：2"));
		click(d, AlertDialog.BUTTON_POSITIVE);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://media.showfeed.example/video/seed/DSP.S03E01.480p.mp4", it.getDataString());
		assertEquals(1, ui.get_download_count());
		String url = "http://api.showtracker.example:8081/show/episode/seed/download?ucode=" + ui.getUid();
		// The server records the download asynchronously, so this polls until that user's download
		// list names the file.
		assertTrue(wait_for(() -> { try { return get(url).contains("DSP.S03E01.480p.mp4"); } catch (Exception e) { return false; } }));
		// The database maps the episode to the downloader's folder on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ThunderDownload/DSP.S03E01.480p.mp4").getPath(),
				GApp.getInstance().getDb().get_local_path("深空边境", "3", "1"));
	}

	@Test
	public void cache_branches() throws Exception
	{
		open();
		AlertDialog d = long_press(5);
		assertEquals(a.getString(R.string.download_login_hint), title(d));
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		sign_in();
		d = long_press(5);
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://mobile.xunlei.com", shadowOf(a).getNextStartedActivity().getDataString());
		ready();
		// Cell 0 is E6, and it is pressed with a null view. A toast is expected, and the progress
		// dialog stays the latest dialog.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		assertTrue(wait_for(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("暂无可下载资源")));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// With a file already in the downloader folder, E2 (cell 4) opens for local playback
		// instead of downloading.
		File f = new File(Environment.getExternalStorageDirectory(), "ThunderDownload/DSP.S03E02.480p.mp4");
		f.getParentFile().mkdirs();
		f.createNewFile();
		d = long_press(4);
		click(d, AlertDialog.BUTTON_POSITIVE);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("local_video", it.getStringExtra("type"));
		assertEquals(f.getPath(), ((com.zenlaro.TV_Chaser.common.Brief) it.getSerializableExtra("brief")).local_path);
	}

	@Test
	public void daily_quota() throws Exception
	{
		open();
		ready();
		User_Info ui = GApp.getInstance().getUserinfo();
		TimeZone tz = TimeZone.getDefault();
		try
		{
			// the earliest zone's today, then the latest zone's (always a later date)
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
			// Cell 5 (E1) shows 2 left and cell 4 (E2) shows 1 left, so the title number is pos -
			// 3.
			for (int pos = 5; pos >= 4; pos--)
			{
				AlertDialog d = long_press(pos);
				assertTrue(title(d).startsWith("当天可缓存集数：" + (pos - 3)));
				click(d, AlertDialog.BUTTON_POSITIVE);
			}
			assertEquals(2, ui.get_download_count());
			// With both of the day's slots used, E3 gets the out-of-quota dialog, and its neutral
			// button leads to a share.
			AlertDialog d = long_press(3);
			assertEquals("缓存额度不够了T_T", title(d));
			click(d, AlertDialog.BUTTON_NEUTRAL);
			assertTrue(UMServiceFactory.getUMSocialService("video", RequestType.SOCIAL).getEntity().mShareContent.startsWith("#深空边境# S3E3 到手了！"));
			// Choosing the first share target completes the share and frees one slot, so E3 now
			// shows 1.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			assertTrue(title(long_press(3)).startsWith("当天可缓存集数：1"));
			// Moving to the latest zone makes today a later date, so the quota is back to 2.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
			assertTrue(title(long_press(3)).startsWith("当天可缓存集数：2"));
		} finally
		{
			// Restores the zone so that later tests do not run under a shifted date.
			TimeZone.setDefault(tz);
		}
	}

	@Test
	public void share_season()
	{
		a = open_show("深空边境", "3");
		User_Info ui = GApp.getInstance().getUserinfo();
		int before = ui.get_download_count();
		// Sharing the season from the menu also frees one used slot, so the count drops by one.
		shadowOf(a).clickMenuItem(R.id.action_share);
		com.umeng.socialize.bean.SocializeEntity e = UMServiceFactory.getUMSocialService("video", RequestType.SOCIAL).getEntity();
		assertTrue(e.mShareContent.startsWith("#深空边境# 第3季 到手了！"));
		String play_url = GApp.getInstance().getDb().get_season_by_name_ssn("深空边境", "3").play_url;
		boolean video = false;
		for (Object m : e.mMedia)
			video |= m instanceof UMVideo && ((UMVideo) m).m_url.equals(play_url);
		assertTrue(video);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before - 1, ui.get_download_count());
	}
}
