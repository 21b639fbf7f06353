/*
 * Checks the season screen of one show. show() clicks the matching row of the main list and builds
 * EpsGridViewActivity from the intent that click records. page() finds the fragment for the
 * pager's current item and waits until its grid and like/dislike counts have loaded. Several
 * checks compare what the page shows with the live season JSON from season_json(). sign_in()
 * completes a login so that like and dislike count instead of opening the login screen.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlaro.TV_Chaser.EpsGridFragment.EpsGridFragment;
import com.zenlaro.TV_Chaser.common.Brief;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ShowScreenTest extends AppTest
{
	/** Opens the show screen the way the 全部 page's row click does. */
	static EpsGridViewActivity open_show(String name, String ssn)
	{
		return show(name, ssn).get();
	}

	static ActivityController<EpsGridViewActivity> show(String name, String ssn)
	{
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		GApp g = GApp.getInstance();
		// Both the list view and its adapter must exist before the loop, since the row click goes
		// through that view.
		assertTrue(wait_for(() -> g.getMain_list_view() != null && g.getMain_list_view().getAdapter() != null));
		for (int i = 0; i < g.getAll_list().size(); i++)
		{
			Brief b = (Brief) g.getAll_list().get(i);
			// Rows match on name and season together because each catalogue row is one season of a
			// show.
			if (b.name.equals(name) && b.ssn.equals(ssn))
				g.getMain_list_view().performItemClick(null, i, i);
		}
		return Robolectric.buildActivity(EpsGridViewActivity.class, shadowOf(m).getNextStartedActivity()).setup();
	}

	/** The season page on screen, once its episodes and counts are in. */
	static View page(EpsGridViewActivity a)
	{
		// Fragments are matched by their "num" argument against the pager's current item, so the
		// page returned is the one on screen and not a neighbour the pager created early.
		int cur = ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof EpsGridFragment && f.getArguments().getInt("num") == cur)
			{
				View v = f.getView();
				// A digit in the dislike text shows the counts have arrived; a filled grid alone
				// can come earlier.
				assertTrue(wait_for(() -> ((GridView) v.findViewById(R.id.gridview)).getCount() > 0
						&& text(v, R.id.btn_dislike).matches(".*\\d.*")));
				return v;
			}
		// Null when no fragment for the current item has been created.
		return null;
	}

	static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void sign_in()
	{
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		l.findViewById(R.id.btn_qq).performClick();
		assertTrue(wait_for(() -> l.isFinishing()));
	}

	static String get(String url) throws Exception
	{
		try (InputStream is = new URL(url).openStream())
		{
			// The "\\A" delimiter makes next() return the whole body as one token.
			return new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static String season_json(String name, String ssn) throws Exception
	{
		return get("http://api.showtracker.example:8081/show/season?shw=" + URLEncoder.encode(name, "UTF-8") + "&ssn=" + ssn);
	}

	/** The newest dialog that is not a progress dialog, once one shows after the given one. */
	static AlertDialog next_dialog(Dialog before)
	{
		// Progress dialogs are skipped, and the dialog passed in is excluded, so a loading spinner
		// or an older dialog is never returned.
		assertTrue(wait_for(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** "Bitmap" for a loaded image, "...ColorMatrix..." for its grey copy. */
	static String bitmap(ImageView iv)
	{
		// An empty string when the view holds no bitmap drawable, such as before the image loads.
		return iv.getDrawable() instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getDescription() : "";
	}

	@Test
	public void show_screen()
	{
		EpsGridViewActivity a = open_show("深空边境", "2");
		String tabs = "";
		for (int i = 0; i < a.getSupportActionBar().getTabCount(); i++)
			tabs += a.getSupportActionBar().getTabAt(i).getText() + ",";
		// Two fixed tabs come first, then seasons newest first, so season 2 sits at index 3.
		assertEquals("美图,新闻,第 3 季,第 2 季,第 1 季,", tabs);
		assertEquals(3, a.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(1, hints());
		// A second screen opened with the same intent must not show the hint dialog again, so the
		// count stays 1.
		Robolectric.buildActivity(EpsGridViewActivity.class, a.getIntent()).setup();
		assertEquals(1, hints());
		// a season that is not stored: the screen stays empty, and share does nothing
		EpsGridViewActivity none = Robolectric.buildActivity(EpsGridViewActivity.class, new Intent(a.getIntent()).putExtra("ssn", "9")).setup().get();
		shadowOf(none).clickMenuItem(R.id.action_share);
		assertEquals(0, ((ViewPager) none.findViewById(R.id.pager)).getChildCount());
	}

	static int hints()
	{
		int n = 0;
		// Counts every shown AlertDialog whose title starts with the hint text.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getTitle().toString().startsWith("按一下在线播放"))
				n++;
		return n;
	}

	@Test
	public void season_page() throws Exception
	{
		View v = page(open_show("深空边境", "3"));
		Brief s = GApp.getInstance().getDb().get_season_by_name_ssn("深空边境", "3");
		assertTrue(wait_for(() -> bitmap((ImageView) v.findViewById(R.id.image_poster)).equals("Bitmap")));
		assertTrue(ImageLoader.getInstance().getDiskCache().get(s.poster_url).exists());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ib_srclogo).getVisibility());
		assertEquals(R.drawable.src_yk, shadowOf(((ImageView) v.findViewById(R.id.ib_srclogo)).getDrawable()).getCreatedFromResId());
		String js = season_json("深空边境", "3");
		// Non-digits are stripped from the button text so it can be compared with the quoted
		// "gpnt" value.
		assertTrue(js.contains("\"gpnt\":\"" + text(v, R.id.btn_like).replaceAll("\\D", "") + "\""));
		assertTrue(js.contains("\"bpnt\":\"" + text(v, R.id.btn_dislike).replaceAll("\\D", "") + "\""));
		GridView gv = (GridView) v.findViewById(R.id.gridview);
		String cells = "";
		for (int i = 0; i < gv.getCount(); i++)
		{
			View c = gv.getAdapter().getView(i, null, gv);
			cells += text(c, R.id.text_eps) + (c.findViewById(R.id.img_dl).getVisibility() == View.VISIBLE ? "d " : " ");
		}
		// Cells run newest first; "d" marks a visible download marker, here on episodes 3, 2 and
		// 1.
		assertEquals("6 5 4 3d 2d 1d ", cells);
	}

	@Test
	public void like_dislike() throws Exception
	{
		EpsGridViewActivity a = open_show("白厅风云", "2");
		View v = page(a);
		v.findViewById(R.id.btn_like).performClick();
		// Before sign-in, like opens the login screen instead of counting.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		sign_in();
		for (int id : new int[] {R.id.btn_like, R.id.btn_dislike})
		{
			String key = id == R.id.btn_like ? "gpnt" : "bpnt";
			// The regex keeps only the digits of the quoted "gpnt" or "bpnt" field.
			int before = Integer.parseInt(season_json("白厅风云", "2").replaceAll(".*\"" + key + "\":\"(\\d+)\".*", "$1"));
			v.findViewById(id).performClick();
			// The button shows the count between spaces, so if before is 7 the text must contain "
			// 8 ".
			assertTrue(wait_for(() -> text(v, id).contains(" " + (before + 1) + " ")));
			assertTrue(season_json("白厅风云", "2").contains("\"" + key + "\":\"" + (before + 1) + "\""));
		}
	}

	@Test
	public void play_episode()
	{
		EpsGridViewActivity a = open_show("深空边境", "3");
		GridView gv = (GridView) page(a).findViewById(R.id.gridview);
		// Position 1 of the newest-first grid is episode 5, as the eps assertion confirms.
		gv.performItemClick(null, 1, 1);
		assertTrue(wait_for(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent it = shadowOf(a).getNextStartedActivity();
		Brief b = (Brief) it.getSerializableExtra("brief");
		assertEquals("web_video", it.getStringExtra("type"));
		assertEquals("5", b.eps);
		assertEquals(b.org_url, it.getStringExtra("html_url"));
		// The page URL that is played must be one of the season's per-source page URLs.
		assertTrue(java.util.Arrays.asList(b.html_url_qq, b.html_url_yk, b.html_url_sh, b.html_url_iq, b.html_url_le).contains(b.org_url));
		// Playing puts the season at the head of the recent list.
		Brief r = (Brief) GApp.getInstance().getRecent_list().get(0);
		assertEquals("深空边境 3", r.name + " " + r.ssn);
	}

	@Test
	public void tab_to_season()
	{
		EpsGridViewActivity a = open_show("深空边境", "1");
		ViewPager p = (ViewPager) a.findViewById(R.id.pager);
		// Season 1 is the last of five tabs, at index 4.
		assertEquals(4, p.getCurrentItem());
		for (int tab = 2; tab <= 4; tab++)
		{
			a.getSupportActionBar().setSelectedNavigationItem(tab);
			assertEquals(tab, p.getCurrentItem());
			// Tab index maps to season as 5 - tab: tab 2 is season 3, tab 4 is season 1.
			String ssn = Integer.toString(5 - tab);
			assertEquals(ssn, ((Brief) ((GridView) page(a).findViewById(R.id.gridview)).getAdapter().getItem(0)).ssn);
			shadowOf(a).clickMenuItem(R.id.action_share);
			// Share must build its text for the season now selected, not the one the screen opened
			// with.
			assertTrue(com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("video", com.umeng.socialize.controller.RequestType.SOCIAL).getEntity().mShareContent.startsWith("#深空边境# 第" + ssn + "季"));
		}
	}

	@Test
	public void watched_cells()
	{
		ActivityController<EpsGridViewActivity> c = show("深空边境", "3");
		EpsGridViewActivity a = c.get();
		GridView gv = (GridView) page(a).findViewById(R.id.gridview);
		gv.performItemClick(null, 1, 1);
		assertTrue(wait_for(() -> shadowOf(a).peekNextStartedActivity() != null));
		Brief b = (Brief) shadowOf(a).getNextStartedActivity().getSerializableExtra("brief");
		// Progress is saved while the screen is paused, so resume has to redraw the cells from it.
		c.pause();
		GApp.getInstance().getUserinfo().save_watch_progress(b, 60000L);
		c.resume();
		ImageView[] iv = new ImageView[2];
		for (int i = 0; i < 2; i++)
			iv[i] = (ImageView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.image_eps);
		// After progress is saved for the episode at position 1, its image is the plain bitmap
		// while position 0 shows the grey copy.
		assertTrue(wait_for(() -> bitmap(iv[0]).contains("ColorMatrix") && bitmap(iv[1]).equals("Bitmap")));
	}
}
