/*
 * Drives MainActivity through its drawer, five-page pager, menu and back key against the stub
 * catalogue of 13 seasons. start() builds the activity and waits until the title shows the whole
 * catalogue and the drawer has more than its three fixed rows. page(n) switches the pager and
 * waits for that page's list. Other helpers read a row's three text fields, tap rows and describe
 * the next started activity. restart() clears the in-memory history and reruns GApp.onCreate.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlaro.TV_Chaser.MainFragment.MainFragment;
import com.zenlaro.TV_Chaser.MainFragment.MainFragmentPagerAdapter;
import com.zenlaro.TV_Chaser.MainFragment.Ranking_List_Refresher;
import com.zenlaro.TV_Chaser.MainFragment.Return_List_Refresher;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class MainScreenTest extends AppTest
{
	ActivityController<MainActivity> ac;
	MainActivity a;
	GApp g;

	void start()
	{
		ac = Robolectric.buildActivity(MainActivity.class).setup();
		a = ac.get();
		g = GApp.getInstance();
		// The drawer has three fixed rows before the label rows, so a count above 3 means the
		// labels have loaded.
		assertTrue(wait_for(() -> title().startsWith("全部(") && drawer().getCount() > 3));
	}

	String title()
	{
		return a.getSupportActionBar().getTitle().toString();
	}

	ListView drawer()
	{
		return (ListView) a.findViewById(R.id.left_drawer);
	}

	// the list of main page n once its refresher has set an adapter
	ListView page(int n)
	{
		ViewPager p = (ViewPager) a.findViewById(R.id.pager);
		p.setCurrentItem(n);
		shadowOf(Looper.getMainLooper()).idle();
		// getItem returns the fragment for page n; the refresher sets the adapter of the list in
		// its view later.
		ListView lv = (ListView) ((MainFragment) ((MainFragmentPagerAdapter) p.getAdapter()).getItem(n)).mView.findViewById(R.id.list_brief);
		assertTrue(wait_for(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		return lv;
	}

	static String row(ListView lv, int i)
	{
		View v = lv.getAdapter().getView(i, null, lv);
		// Joins the name, season and info text with single spaces, e.g. "公寓笑声 第3季 2099-01-20 更新".
		return ((TextView) v.findViewById(R.id.text_name)).getText() + " " + ((TextView) v.findViewById(R.id.text_ssn)).getText() + " "
				+ ((TextView) v.findViewById(R.id.text_info)).getText();
	}

	static void tap(ListView lv, int i)
	{
		// Passes the row view built by the adapter, so the click handler gets a real row.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	String opened()
	{
		Intent it = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, as when a tap only shows a toast.
		return it == null ? null : it.getComponent().getShortClassName() + " " + it.getStringExtra("name") + " " + it.getStringExtra("ssn");
	}

	// the process dies and starts again: memory is lost, GApp.onCreate reads the prefs
	void restart()
	{
		g.setHistory(null);
		g.onCreate();
	}

	static Brief brief(String name, String ssn)
	{
		Brief b = new Brief();
		b.name = name;
		b.ssn = ssn;
		return b;
	}

	@Test
	public void app_start_loads_everything()
	{
		start();
		assertEquals(13, g.getDb().get_season_count());
		assertTrue(wait_for(() -> g.get_src_play_way().get_src_play_way("yk") == 1));
		assertEquals(5, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("收藏", drawer().getAdapter().getItem(0));
		assertEquals("pbdt-desc", g.getBrief_ord());
		assertTrue(a.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null).isEmpty());
	}

	@Test
	public void all_page_lists_catalogue_labels_and_favourites()
	{
		// A random ucode keeps this user's server-side favourites separate from other runs.
		String u = "u" + UUID.randomUUID().toString().replace("-", "");
		GApp.getInstance().getUserinfo().save_user("sina", "猎人", u, "42");
		GApp.getInstance().getUserinfo().add_fav(brief("深空边境", "3"));
		// Waits until the server's chasing list for this user has the season before the activity
		// starts.
		assertTrue(wait_for(() -> http("http://api.example/wil2_test/drama/chasing?ucode=" + u).contains("深空边境")));
		start();
		assertEquals("全部(13)", title());
		ListView lv = page(1);
		assertEquals(13, lv.getAdapter().getCount());
		// Page 1 lists the catalogue newest first, by the pbdt-desc order checked in the first
		// test.
		assertEquals("公寓笑声 第3季 2099-01-20 更新", row(lv, 0));
		assertEquals("剧情(9)", drawer().getAdapter().getItem(3));
		// Three fixed rows plus 10 label rows.
		assertEquals(3 + 10, drawer().getCount());
		// Row 0 is favourites; with a user saved, it filters the list instead of opening login.
		drawer().performItemClick(null, 0, 0);
		assertEquals("收藏(1)", title());
		assertEquals("深空边境 第3季 2014-09-22 更新", row(lv, 0));
		// After a full destroy and a fresh start, the one favourite must still show.
		ac.pause().stop().destroy();
		start();
		drawer().performItemClick(null, 0, 0);
		assertEquals("收藏(1)", title());
	}

	static String http(String url)
	{
		try
		{
			// The \A delimiter makes next() return the whole stream. Any failure yields an empty
			// string, so wait_for just polls again.
			return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e)
		{
			return "";
		}
	}

	@Test
	public void return_page_matches_local_seasons()
	{
		start();
		ListView lv = page(2);
		// The return page has 5 seasons. Posters come from local seasons: 港湾疑案 season 3 shows
		// HBR-S2, and 雾都来客 season 1 shows FOG-S1.
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("港湾疑案 第3季 2099-02-14 回归", row(lv, 0));
		assertEquals("北境传说 第3季 2099-02-14 回归", row(lv, 1));
		assertEquals("深空边境 第4季 2099-03-02 回归", row(lv, 2));
		assertEquals("雾都来客 第1季 2099-04-01 回归", row(lv, 3));
		assertEquals("白厅风云 第2季 2099-05-10 回归", row(lv, 4));
		assertTrue(((Brief) lv.getAdapter().getItem(0)).poster_url.endsWith("/HBR-S2.png"));
		assertTrue(((Brief) lv.getAdapter().getItem(2)).poster_url.endsWith("/DSP-S3.png"));
		assertTrue(((Brief) lv.getAdapter().getItem(3)).poster_url.endsWith("/FOG-S1.png"));
	}

	@Test
	public void good_page_lists_most_liked_first()
	{
		start();
		ListView lv = page(3);
		assertEquals(13, lv.getAdapter().getCount());
		assertTrue(row(lv, 0).startsWith("北境传说 第1季 赞 "));
		// Each like count is at least the next one, so the page is sorted by likes, most first.
		for (int i = 1; i < 13; i++)
			assertTrue(Integer.parseInt(((Brief) lv.getAdapter().getItem(i - 1)).like_count) >= Integer.parseInt(((Brief) lv.getAdapter().getItem(i)).like_count));
	}

	// a refresh while a page shows: the list behind its adapter changes only on the UI thread
	@Test
	public void refresh_swaps_the_shown_list_on_the_ui_thread()
	{
		start();
		page(2);
		ListView lv = page(3);
		ViewPager p = (ViewPager) a.findViewById(R.id.pager);
		ArrayList<Runnable> bg = new ArrayList<Runnable>();
		// Background work is queued in bg instead of running, so the test can run it by hand and
		// see the list before the UI thread applies the result.
		ShadowPausedAsyncTask.overrideExecutor(bg::add);
		// The same list objects that the return and ranking page adapters show, compared after
		// each step.
		List<?>[] shown = {g.getReturn_list(), g.getRanking_list()};
		for (int i = 0; i < 2; i++)
		{
			MainFragment f = (MainFragment) ((MainFragmentPagerAdapter) p.getAdapter()).getItem(i == 0 ? 2 : 3);
			if (i == 0)
				new Return_List_Refresher(f).refresh();
			else
				new Ranking_List_Refresher(f).refresh();
			ArrayList<Object> before = new ArrayList<Object>(shown[i]);
			bg.remove(0).run();
			// Running the fetch alone leaves the shown list unchanged.
			assertEquals(before, shown[i]);
			shadowOf(Looper.getMainLooper()).idle();
			// Once the looper runs, the list holds new content, and its first item differs from
			// the old first item.
			assertTrue(shown[i].size() > 0 && !shown[i].get(0).equals(before.isEmpty() ? null : before.get(0)));
		}
		// The ranking page still shows 13 rows after the swap.
		assertEquals(13, lv.getAdapter().getCount());
	}

	@Test
	public void recent_page_keeps_history_across_restart()
	{
		start();
		CF.save_brief_2_recent_list(a, g.getDb().get_season_by_name_ssn("港湾疑案", "1"));
		CF.save_brief_2_recent_list(a, g.getDb().get_season_by_name_ssn("深空边境", "3"));
		// Paused and stopped but not destroyed before the simulated restart.
		ac.pause().stop();
		restart();
		start();
		ListView lv = page(4);
		// The recent list comes back from the prefs, newest first.
		assertEquals("最近观看(2)", title());
		assertEquals("深空边境 第3季 2014-09-22 更新", row(lv, 0));
		assertEquals("港湾疑案 第1季 2013-10-01 更新", row(lv, 1));
	}

	@Test
	public void tapping_a_row_opens_that_season()
	{
		start();
		tap(page(1), 0);
		assertEquals(".EpsGridViewActivity 公寓笑声 3", opened());
		ListView r = page(2);
		tap(r, 0);
		assertEquals(".EpsGridViewActivity 港湾疑案 2", opened());
		// Row 3 of the return page opens nothing and shows a toast instead.
		tap(r, 3);
		assertNull(opened());
		assertEquals("猎物没到手，小猎努力中！", ShadowToast.getTextOfLatestToast());
		tap(page(3), 0);
		assertEquals(".EpsGridViewActivity 北境传说 1", opened());
	}

	@Test
	public void drawer_rows_fill_the_main_list()
	{
		start();
		drawer().performItemClick(null, 0, 0);
		// With no signed-in user, the favourites row opens login.
		assertEquals(".LoginActivity null null", opened());
		drawer().performItemClick(null, 1, 1);
		assertEquals(".SearchActivity null null", opened());
		drawer().performItemClick(null, 3, 3);
		assertEquals("剧情(9)", title());
		ListView lv = page(1);
		assertEquals(9, lv.getAdapter().getCount());
		for (int i = 0; i < 9; i++)
			assertTrue(((Brief) lv.getAdapter().getItem(i)).label.contains("剧情"));
		drawer().performItemClick(null, 2, 2);
		assertEquals("全部(13)", title());
		assertEquals(13, lv.getAdapter().getCount());
		// Scans the label rows from the last one down. If none matches, it stops at row 3 and the
		// title check fails.
		int other = drawer().getCount() - 1;
		while (other > 3 && !"其他(1)".equals(drawer().getAdapter().getItem(other)))
			other--;
		drawer().performItemClick(null, other, other);
		assertEquals("其他(1)", title());
		assertEquals("小镇来信 第1季 2010-05-01 更新", row(lv, 0));
	}

	AlertDialog back_key()
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key shows an exit dialog instead of finishing.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要走了吗？", shadowOf(d).getTitle().toString());
		return d;
	}

	@Test
	public void menu_and_back_key_dialog()
	{
		start();
		shadowOf(a).clickMenuItem(R.id.action_login);
		assertEquals(".LoginActivity null null", opened());
		shadowOf(a).clickMenuItem(R.id.action_search);
		assertEquals(".SearchActivity null null", opened());
		// The positive button opens the app's store page.
		back_key().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.zenlaro.TV_Chaser", shadowOf(a).getNextStartedActivity().getDataString());
		// The neutral button opens a feedback dialog whose view is an EditText. Sending stores the
		// message, plus a newline, in the umeng_fb prefs.
		back_key().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog fb = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(fb).getView()).setText("字幕晚了");
		fb.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("字幕晚了\n", a.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE).getString("messages", null));
		CF.save_brief_2_recent_list(a, g.getDb().get_season_by_name_ssn("白厅风云", "2"));
		// The negative button finishes the activity, and the season saved just before must be
		// first in the recent list after a restart.
		back_key().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		restart();
		assertEquals("白厅风云", ((Brief) g.getRecent_list().get(0)).name);
	}

	@Test
	public void rate_without_market_shares_the_app()
	{
		start();
		// With activity checking on, the store intent resolves to nothing. Only the chooser is
		// registered, so the rate button falls back to sharing the app.
		shadowOf(a.getApplication()).checkActivities(true);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "android";
		ri.activityInfo.name = "Chooser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), ri);
		back_key().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, it.getAction());
		assertTrue(((Intent) it.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("正在帮我追好剧"));
	}
}
