/*
 * Maps filelist entities to the FILELIST table for greenDAO: an id key column followed by five
 * text columns for show, season, episode, file name and path. bindValues and readEntity both work
 * by position, with the id at bind index 1 or cursor offset o and the text columns after it. Both
 * must therefore follow the column order of createTable and Properties.
 */
package com.zenlaro.TV_Chaser.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class filelistDao extends AbstractDao<filelist, Long> {

	public static final String TABLENAME = "FILELIST";

	public static class Properties {
		/**
		 * Each ordinal is the cursor position relative to the entity's offset, matching o + n in
		 * readEntity.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Shw = new Property(1, String.class, "shw", false, "SHW");
		public final static Property Ssn = new Property(2, String.class, "ssn", false, "SSN");
		public final static Property Eps = new Property(3, String.class, "eps", false, "EPS");
		public final static Property Filename = new Property(4, String.class, "filename", false, "FILENAME");
		public final static Property Path = new Property(5, String.class, "path", false, "PATH");
	}

	public filelistDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'FILELIST' ('_id' INTEGER PRIMARY KEY ,"
				+ "'SHW' TEXT,'SSN' TEXT,'EPS' TEXT,'FILENAME' TEXT,'PATH' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FILELIST'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, filelist e) {
		// Clearing first leaves each null field bound as SQL NULL rather than a value left from
		// the previous row.
		stmt.clearBindings();
		// A null id leaves _id unbound, so SQLite assigns the row id.
		if (e.getId() != null)
			stmt.bindLong(1, e.getId());
		String[] v = { e.getShw(), e.getSsn(), e.getEps(), e.getFilename(), e.getPath() };
		for (int i = 0; i < v.length; i++)
			if (v[i] != null)
				stmt.bindString(i + 2, v[i]);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public filelist readEntity(Cursor cursor, int offset) {
		filelist e = new filelist();
		readEntity(cursor, e, offset);
		return e;
	}

	private static String string_or_null(Cursor c, int i) {
		return c.isNull(i) ? null : c.getString(i);
	}

	@Override
	public void readEntity(Cursor c, filelist e, int o) {
		e.setId(readKey(c, o));
		e.setShw(string_or_null(c, o + 1));
		e.setSsn(string_or_null(c, o + 2));
		e.setEps(string_or_null(c, o + 3));
		e.setFilename(string_or_null(c, o + 4));
		e.setPath(string_or_null(c, o + 5));
	}

	@Override
	protected Long updateKeyAfterInsert(filelist e, long rowId) {
		// Copies SQLite's new row id back into the entity so that later updates find its row.
		e.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(filelist e) {
		return e != null ? e.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
