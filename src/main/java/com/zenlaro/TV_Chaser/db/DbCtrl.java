/*
 * Keeps the app's season and filelist tables in a prebuilt SQLite file. The constructor first
 * copies the file out of the assets if it is absent, then init opens it through the greenDAO
 * helper and takes both DAOs from a new session. On an exception, the save methods log it, rerun
 * init and try once more, letting a second failure reach the caller. Query methods convert
 * matching season rows back into Brief objects and fill the caller's list, clearing it only when
 * something was found.
 */
package com.zenlaro.TV_Chaser.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.zenlaro.TV_Chaser.common.Brief;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbCtrl {
	/**
	 * The same name opens the asset and names the file the helper opens, so the two stay equal.
	 */
	private String DBNAME = "genius-db-2014-05-05.db";

	private String DB_PATH = "/data/data/com.zenlaro.TV_Chaser/databases/";

	private Context m_c;

	DaoMaster.DevOpenHelper m_helper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private EditText editText;
	private seasonDao m_seasonDao;
	private filelistDao m_filelistDao;
	private DaoMaster m_daoMaster;
	private DaoSession m_daoSession;
	/**
	 * Set only in init, so rows saved later do not change it until init runs again.
	 */
	private String last_pbdt;

	public String getLast_pbdt() {
		return last_pbdt;
	}

	/**
	 * The asset copy must come before init, or the helper would create an empty file at this path.
	 */
	public DbCtrl(Context c) {
		m_c = c;
		copy_asset_db();
		init();
	}

	private void init() {
		m_helper = new DaoMaster.DevOpenHelper(m_c, DBNAME, null);
		db = m_helper.getWritableDatabase();
		m_daoMaster = new DaoMaster(db);
		m_daoSession = m_daoMaster.newSession();
		m_seasonDao = m_daoSession.getSeasonDao();
		m_filelistDao = m_daoSession.getFilelistDao();
		// Must follow the DAO lookups above, since the query uses m_seasonDao.
		last_pbdt = get_last_season_pbdt();
	}

	// puts the copy bundled in the assets in place of a missing database file
	private void copy_asset_db() {
		// The bundled copy is written only when no database file exists yet, so saved rows stay.
		if (!(new File(DB_PATH + DBNAME)).exists()) {
			// mkdir creates only the last directory level, so the parent has to exist already.
			File f = new File(DB_PATH);
			if (!f.exists()) {
				f.mkdir();
			}

			try {
				InputStream is = m_c.getApplicationContext().getAssets()
						.open(DBNAME);
				OutputStream os = new FileOutputStream(DB_PATH + DBNAME);

				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}

				os.flush();
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void save_brief(Brief b) {
		try{
			// When insert throws, the DAOs are rebuilt and the row is written with
			// insertOrReplace, which overwrites a row with the same key; an exception from that
			// retry is not caught.
			m_seasonDao.insert(brief_2_season(b));
		}catch(Exception e){
			e.printStackTrace();
			init();
			m_seasonDao.insertOrReplace(brief_2_season(b));
		}
	}

	public void save_season(ArrayList<season> list) {
		try {
			// The whole list is written in one transaction; after init the retry resends the
			// entire list.
			m_seasonDao.insertOrReplaceInTx(list);
		} catch (Exception e) {
			e.printStackTrace();
			init();
			m_seasonDao.insertOrReplaceInTx(list);
		}
	}

	public void save_filelist(ArrayList<filelist> list) {
		try {
			m_filelistDao.insertOrReplaceInTx(list);
		} catch (Exception e) {
			e.printStackTrace();
			init();
			m_filelistDao.insertOrReplaceInTx(list);
		}
	}

	public Brief season_2_brief(season s) {
		Brief b = new Brief();
		// The numeric id becomes its decimal text, e.g. 42 becomes "42", and brief_2_season reads
		// it back with Long.valueOf, so a Brief id must be a plain decimal integer or the
		// conversion throws NumberFormatException.
		b.id = s.getId().toString();
		b.name = s.getShw();
		b.label = s.getLabels();
		b.done = s.getDone();
		b.epscnt = s.getEpscnt();
		b.pbdt = s.getPbdt();
		b.play_count = s.getPlcnt();
		b.play_url = s.getPlurl();
		b.poster_url = s.getPpurl();
		b.rating = s.getRating();
		b.src = s.getSrc();
		b.ssn = s.getSsn();
		b.country = s.getCntr();
		b.uts = s.getUts();
		b.ssn_code = s.getSsncode();
		return b;
	}

	public season brief_2_season(Brief b) {
		season s = new season();
		s.setId(Long.valueOf(b.id));
		s.setShw(b.name);
		s.setLabels(b.label);
		s.setDone(b.done);
		s.setEpscnt(b.epscnt);
		s.setPbdt(b.pbdt);
		s.setPlcnt(b.play_count);
		s.setPlurl(b.play_url);
		s.setPpurl(b.poster_url);
		s.setRating(b.rating);
		s.setSrc(b.src);
		s.setSsn(b.ssn);
		s.setCntr(b.country);
		s.setSsncode(b.ssn_code);
		s.setUts(b.uts);
		return s;
	}

	// update the db with the new brieflist
	public void save_brieflist_2_db(ArrayList<Object> list) {
		// Null or empty input returns without touching the database.
		if (list == null || list.size() <= 0)
			return;

		ArrayList<season> season_list = new ArrayList<season>();
		for (int i = 0; i < list.size(); i++) {
			// Every element must be a Brief, or the cast throws ClassCastException before anything
			// is saved.
			Brief temp = (Brief) list.get(i);
			season s = brief_2_season(temp);
			season_list.add(s);
		}

		save_season(season_list);
	}

	public void close() {
		m_helper.close();
	}

	public long get_season_count() {
		return m_seasonDao.count();
	}

	public String get_last_season_pbdt() {
		// Returned when the table is empty. The ordering compares text values, so the latest entry
		// is the greatest string, which matches chronological order only for fixed-width
		// year-month-day text.
		String pbdt = "2013-01-01";

		List<season> list = m_seasonDao.queryBuilder()
				.orderDesc(seasonDao.Properties.Pbdt).limit(1).list();
		if (list.size() > 0) {
			season s = list.get(0);
			pbdt = s.getPbdt();
		}

		return pbdt;
	}

	public String get_last_uts() {
		String uts = "2013-01-01";

		// Unlike get_last_season_pbdt, a query failure here is caught and the default is returned.
		try {
			List<season> list = m_seasonDao.queryBuilder()
					.orderDesc(seasonDao.Properties.Uts).limit(1).list();
			if (list.size() > 0) {
				season s = list.get(0);
				uts = s.getUts();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uts;
	}

	public ArrayList<season> get_all_season() {
		// Rows come newest pbdt first; this overload has no init retry.
		return (ArrayList<season>) m_seasonDao
				.queryBuilder().orderDesc(seasonDao.Properties.Pbdt).list();
	}

	// get all the season object from the db, store in the list
	public void get_all_season(ArrayList<Object> list) {
		ArrayList<season> season_list;
	
		try {
			season_list = (ArrayList<season>) m_seasonDao.queryBuilder()
					.orderDesc(seasonDao.Properties.Pbdt).list();
		} catch (Exception e) {
			e.printStackTrace();
			init();
			season_list = (ArrayList<season>) m_seasonDao.queryBuilder()
					.orderDesc(seasonDao.Properties.Pbdt).list();
		}

		// An empty result returns before list.clear, so the caller's list keeps its previous
		// contents.
		if (season_list == null || season_list.size() <= 0)
			return;

		list.clear();
		for (int i = 0; i < season_list.size(); i++) {
			Brief b = season_2_brief(season_list.get(i));
			list.add(b);
		}
	}

	public void get_season_by_label(String label, ArrayList<Object> list) {
		// Matches label anywhere in the labels text, so "drama" finds a row labelled
		// "crime,drama"; any % or _ inside label acts as a wildcard.
		ArrayList<season> season_list = (ArrayList<season>) m_seasonDao
				.queryBuilder()
				.where(seasonDao.Properties.Labels.like("%" + label + "%"))
				.orderDesc(seasonDao.Properties.Pbdt).list();
		if (season_list == null || season_list.size() <= 0)
			return;
		list.clear();
		for (int i = 0; i < season_list.size(); i++) {
			Brief b = season_2_brief(season_list.get(i));
			list.add(b);
		}
	}

	public void get_season_by_name(String s, ArrayList<Object> list) {
		// Seasons are sorted as text, so for one show season "9" comes before "10", unlike
		// get_all_season_by_name.
		ArrayList<season> season_list = (ArrayList<season>) m_seasonDao
				.queryBuilder()
				.where(seasonDao.Properties.Shw.like("%" + s + "%"))
				.orderDesc(seasonDao.Properties.Shw, seasonDao.Properties.Ssn)
				.list();
		if (season_list == null || season_list.size() <= 0)
			return;
		list.clear();
		for (int i = 0; i < season_list.size(); i++) {
			Brief b = season_2_brief(season_list.get(i));
			list.add(b);
		}
	}

	public void get_all_season_by_name(String s, ArrayList<Object> list) {
		// T refers to the season table in the raw query; the name is matched exactly through the
		// bound argument, and the cast sorts seasons as integers, so "10" comes before "9".
		String where = " WHERE T.'SHW'=? ORDER BY CAST(T.'SSN' AS INT) DESC";
		ArrayList<season> season_list = (ArrayList<season>) m_seasonDao
				.queryRawCreate(where, s).list();
		if (season_list == null || season_list.size() <= 0)
			return;
		list.clear();
		for (int i = 0; i < season_list.size(); i++) {
			Brief b = season_2_brief(season_list.get(i));
			list.add(b);
		}
	}

	public Brief get_season_by_name_ssn(String name, String ssn) {
		ArrayList<season> season_list = (ArrayList<season>) m_seasonDao
				.queryBuilder()
				.where(seasonDao.Properties.Shw.eq(name),
						seasonDao.Properties.Ssn.eq(ssn)).list();
		// Both fields must match exactly; no order is set, so with several matches which row comes
		// first is not fixed, and no match gives null.
		if (season_list == null || season_list.size() <= 0)
			return null;
		return season_2_brief(season_list.get(0));
	}

	public String get_local_path(String name, String ssn, String eps) {
		ArrayList<filelist> list = (ArrayList<filelist>) m_filelistDao
				.queryBuilder()
				.where(filelistDao.Properties.Shw.eq(name),
						filelistDao.Properties.Ssn.eq(ssn),
						filelistDao.Properties.Eps.eq(eps)).list();
		// Returns the path of the first row matching show, season and episode, or null when none
		// does.
		if (list == null || list.size() <= 0)
			return null;
		return list.get(0).getPath();
	}
}
