/*
 * Tests the local season store and the user-info layer against the test backend. saved_catalogue()
 * parses the full season list from the backend and writes it into the app's DbCtrl. Tests then
 * query that store by name, label, season and date, and check file paths saved for episodes. The
 * user test checks favourites against the server's chasing list, and watch progress both locally
 * and on the server. It also covers the download counter and per-source quality values.
 */
package com.zenlaro.TV_Chaser;

import static org.junit.Assert.*;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.common.User_Info;
import com.zenlaro.TV_Chaser.db.DbCtrl;
import com.zenlaro.TV_Chaser.db.filelist;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class StoreTest extends AppTest
{
	static DbCtrl saved_catalogue() throws Exception
	{
		ArrayList<Object> l = new ArrayList<Object>();
		// The parsed seasons are appended to l and saved in one call.
		new Parse_Jason_Brief().parse(new URL("http://www.backend.example/wil2_test/season/drama?bdt=2000-01-01&pgcnt=-1&ord=pbdt-desc").openStream(), l);
		DbCtrl db = GApp.getInstance().getDb();
		db.save_brieflist_2_db(l);
		return db;
	}

	static String names(ArrayList<Object> l)
	{
		StringBuilder s = new StringBuilder();
		for (Object o : l)
			s.append(((Brief) o).name).append(((Brief) o).ssn).append(' ');
		// trim drops the trailing space; an empty list gives an empty string.
		return s.toString().trim();
	}

	static boolean chasing(String ucode, String shw)
	{
		// A show counts as chased when its name appears quoted in the server's result.
		return VideoPlayerTest.get("http://www.showserver.example/wil2_test/drama/chasing?ucode=" + ucode).toString().contains("\"" + shw + "\"");
	}

	@Test
	public void user_info_favourites_progress_watched_downloads_and_quality() throws Exception
	{
		saved_catalogue();
		User_Info u = GApp.getInstance().getUserinfo();
		u.save_user("sina", "猎人", "10001", "10001");
		Brief b = GApp.getInstance().getDb().get_season_by_name_ssn("港湾疑案", "2");
		u.add_fav(b);
		assertTrue(wait_for(() -> u.b_is_fav("港湾疑案")));
		String ucode = u.getUid();
		assertTrue(ucode.length() >= 20);
		assertTrue(chasing(ucode, "港湾疑案"));
		u.remove_fav(b);
		assertTrue(wait_for(() -> !u.b_is_fav("港湾疑案")));
		assertFalse(chasing(ucode, "港湾疑案"));
		Brief e = VideoPlayerTest.eps("港湾疑案", "2", "3");
		assertFalse(u.is_eps_watched(e));
		u.save_watch_progress(e, 1234L);
		assertTrue(u.is_eps_watched(e));
		assertEquals(1234L, (long) u.get_watch_progress(e));
		// Local progress is read back at once, but the server copy arrives later, so it is polled.
		assertTrue(wait_for(() -> VideoPlayerTest.get("http://www.showserver.example:8081/show/play_progress?ucode=" + ucode).toString().contains("\"plpos\":\"1234\"")));
		u.add_download_count();
		u.add_download_count();
		u.minus_download_count();
		// Two increments and one decrement leave 1.
		assertEquals(1, u.get_download_count());
		// Quality defaults differ per source: 0 for "iq", 1 for "le" until one is saved.
		assertEquals(0, u.get_src_res("iq"));
		assertEquals(1, u.get_src_res("le"));
		u.save_src_res("le", 2);
		assertEquals(2, u.get_src_res("le"));
	}

	@Test
	public void local_store_saves_replaces_and_queries_seasons_and_files() throws Exception
	{
		DbCtrl db = saved_catalogue();
		// Saving the same catalogue twice must replace rows, not add them, so the count stays 13.
		saved_catalogue();
		assertEquals(13, db.get_season_count());
		ArrayList<Object> l = new ArrayList<Object>();
		db.get_all_season(l);
		assertEquals("公寓笑声3", names(l).split(" ")[0]);
		db.get_season_by_name("港湾", l);
		assertEquals("港湾疑案2 港湾疑案1", names(l));
		db.get_season_by_label("犯罪", l);
		assertEquals(2, l.size());
		assertEquals("WHL-S2", db.get_season_by_name_ssn("白厅风云", "2").ssn_code);
		// A season that is not stored gives null rather than an empty Brief.
		assertNull(db.get_season_by_name_ssn("白厅风云", "7"));
		assertEquals("2099-01-20", db.get_last_season_pbdt());
		assertEquals("2015-06-15 18:00:00", db.get_last_uts());
		String path = "/sdcard/ThunderDownload/DSP.S03E01.480p.mp4";
		db.save_filelist(new ArrayList<filelist>(Arrays.asList(new filelist(null, "深空边境", "3", "1", "DSP.S03E01.480p.mp4", path))));
		// Only episode 1 has a saved file, so episode 2 of the same season gives null.
		assertEquals(path, db.get_local_path("深空边境", "3", "1"));
		assertNull(db.get_local_path("深空边境", "3", "2"));
	}

	@Test
	public void seasons_of_a_show_in_numeric_season_order() throws Exception
	{
		DbCtrl db = saved_catalogue();
		Brief b = db.get_season_by_name_ssn("深空边境", "3");
		b.id = "110";
		b.ssn = "10";
		// Saved as season "10" under a new id, it must sort before "3": numeric order, where text
		// order would put "10" last.
		db.save_brief(b);
		ArrayList<Object> l = new ArrayList<Object>();
		db.get_all_season_by_name("深空边境", l);
		assertEquals("深空边境10 深空边境3 深空边境2 深空边境1", names(l));
	}
}
