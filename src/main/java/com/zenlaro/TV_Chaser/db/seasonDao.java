/*
 * Maps season entities to the SEASON table for greenDAO: an id key column followed by fourteen
 * text columns, from show and labels to ssncode and uts. Writes and reads go by position.
 * createTable, Properties, the array in bindValues and the offsets in readEntity must therefore
 * keep one order; a column added to one must be added to all four at the same place. Null text
 * fields are stored and read back as SQL NULL.
 */
package com.zenlaro.TV_Chaser.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class seasonDao extends AbstractDao<season, Long> {

	public static final String TABLENAME = "SEASON";

	public static class Properties {
		/**
		 * Property ordinals are positions relative to the entity's offset in a cursor, the same n
		 * as in o + n in readEntity.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Shw = new Property(1, String.class, "shw", false, "SHW");
		public final static Property Labels = new Property(2, String.class, "labels", false, "LABELS");
		public final static Property Cntr = new Property(3, String.class, "cntr", false, "CNTR");
		public final static Property Done = new Property(4, String.class, "done", false, "DONE");
		public final static Property Epscnt = new Property(5, String.class, "epscnt", false, "EPSCNT");
		public final static Property Pbdt = new Property(6, String.class, "pbdt", false, "PBDT");
		public final static Property Plcnt = new Property(7, String.class, "plcnt", false, "PLCNT");
		public final static Property Plurl = new Property(8, String.class, "plurl", false, "PLURL");
		public final static Property Ppurl = new Property(9, String.class, "ppurl", false, "PPURL");
		public final static Property Rating = new Property(10, String.class, "rating", false, "RATING");
		public final static Property Src = new Property(11, String.class, "src", false, "SRC");
		public final static Property Ssn = new Property(12, String.class, "ssn", false, "SSN");
		public final static Property Ssncode = new Property(13, String.class, "ssncode", false, "SSNCODE");
		public final static Property Uts = new Property(14, String.class, "uts", false, "UTS");
	}

	public seasonDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// _id as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted without one gets a
		// fresh number.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'SEASON' ('_id' INTEGER PRIMARY KEY ,"
				+ "'SHW' TEXT,'LABELS' TEXT,'CNTR' TEXT,'DONE' TEXT,'EPSCNT' TEXT,'PBDT' TEXT,'PLCNT' TEXT,"
				+ "'PLURL' TEXT,'PPURL' TEXT,'RATING' TEXT,'SRC' TEXT,'SSN' TEXT,'SSNCODE' TEXT,'UTS' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEASON'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, season e) {
		// Statements are reused between rows, so stale bindings are cleared before null fields are
		// skipped.
		stmt.clearBindings();
		if (e.getId() != null)
			stmt.bindLong(1, e.getId());
		// The order matches the table: v[0] SHW binds at 2, v[11] SSN at 13 and v[13] UTS at 15.
		String[] v = { e.getShw(), e.getLabels(), e.getCntr(), e.getDone(), e.getEpscnt(), e.getPbdt(), e.getPlcnt(),
				e.getPlurl(), e.getPpurl(), e.getRating(), e.getSrc(), e.getSsn(), e.getSsncode(), e.getUts() };
		for (int i = 0; i < v.length; i++)
			if (v[i] != null)
				stmt.bindString(i + 2, v[i]);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// A null id column gives a null key rather than 0.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	public season readEntity(Cursor cursor, int offset) {
		season e = new season();
		readEntity(cursor, e, offset);
		return e;
	}

	private static String string_or_null(Cursor c, int i) {
		return c.isNull(i) ? null : c.getString(i);
	}

	@Override
	public void readEntity(Cursor c, season e, int o) {
		// With offset o = 0, UTS is read from column 14, the last of the fifteen.
		e.setId(readKey(c, o));
		e.setShw(string_or_null(c, o + 1));
		e.setLabels(string_or_null(c, o + 2));
		e.setCntr(string_or_null(c, o + 3));
		e.setDone(string_or_null(c, o + 4));
		e.setEpscnt(string_or_null(c, o + 5));
		e.setPbdt(string_or_null(c, o + 6));
		e.setPlcnt(string_or_null(c, o + 7));
		e.setPlurl(string_or_null(c, o + 8));
		e.setPpurl(string_or_null(c, o + 9));
		e.setRating(string_or_null(c, o + 10));
		e.setSrc(string_or_null(c, o + 11));
		e.setSsn(string_or_null(c, o + 12));
		e.setSsncode(string_or_null(c, o + 13));
		e.setUts(string_or_null(c, o + 14));
	}

	@Override
	protected Long updateKeyAfterInsert(season e, long rowId) {
		// Stores the new row id on the entity, so a later update or delete targets the inserted
		// row.
		e.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(season e) {
		return e != null ? e.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
