/*
 * Persists sparse per-picture setting overrides in one SQLite table, one row per key. Callers open
 * the store with open(), which also creates the table, or with openReadOnly(). They then load
 * everything with readAll(), write with save(), prune with removeMissing() or clear(), and finish
 * with close(). Every operation checks the shared database handle first. When the handle is null,
 * reads return an empty map and writes do nothing, so calls after a failed open are skipped.
 * Exceptions are printed and swallowed, never thrown to the caller.
 */
package app.overlay;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** SQLite store for per-picture overrides (key -> Override). One row per picture given a
 *  non-default override; an all-default picture has no row at all. */
public class OverrideStore
{
	public static final String DATABASE_FILENAME = "MapPictureOverlay.db";

	// ---- table
	private static final String TAB = "overlay_override";
	/**
	 * Column names are used both as ContentValues keys in save() and as cursor lookup names in
	 * readOverride(), so they must match the schema created in open().
	 */
	private static final String COL_KEY = "key";
	private static final String COL_SHOW = "show";
	private static final String COL_MIN_ZOOM = "minZoom";
	private static final String COL_MAX_ZOOM = "maxZoom";
	private static final String COL_OPACITY = "opacity";
	private static final String COL_ICAO = "icaoCode";

    /** A sparse per-picture override. null = not overridden. */
    public static class Override
    {
        /**
         * show is stored as INTEGER 1 or 0, zoom values and the ICAO code as TEXT, and opacity as
         * INTEGER.
         */
        public Boolean show;
        public String minZoom;
        public String maxZoom;
        public Integer opacity;
        public String icaoCode;
    }

	/**
	 * Null until open() or openReadOnly() succeeds, and null again after close() or a failed open.
	 */
	private SQLiteDatabase database = null;

	public OverrideStore () {}

	// ---- public interface

	/** Open (creating the DB + table if needed) read-write. Returns false on failure. */
	public boolean open ()
	{
		try
		{
			// Creates the database directory before opening. The result is ignored, so an existing
			// directory is fine.
			new File(DataFolders.getDatabaseDir()).mkdirs();
			String dbFile = DataFolders.getDatabaseDir() + "/" + DATABASE_FILENAME;
			database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			// key is the primary key, which is what lets save() upsert with CONFLICT_REPLACE and
			// keeps readAll() free of duplicate keys.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TAB
				+ " (" + COL_KEY + " TEXT PRIMARY KEY"
				+ ", " + COL_SHOW + " INTEGER"
				+ ", " + COL_MIN_ZOOM + " TEXT"
				+ ", " + COL_MAX_ZOOM + " TEXT"
				+ ", " + COL_OPACITY + " INTEGER"
				+ ", " + COL_ICAO + " TEXT)");
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reset so that later calls see a closed store rather than a half-opened handle.
			database = null;
			return false;
		}
	}

	/** Open the existing DB read-only. Returns false if the open fails. */
	public boolean openReadOnly ()
	{
		try
		{
			String dbFile = DataFolders.getDatabaseDir() + "/" + DATABASE_FILENAME;
			// Unlike open(), no directory or table is created. A missing file makes the open throw
			// and return false, and a missing table makes later queries throw inside their own
			// catch blocks.
			database = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
			return true;
		}
		catch (Exception e)
		{
			database = null;
			return false;
		}
	}

	/** Close the database and release the handle. */
	public void close ()
	{
		try
		{
			if (database != null)
				database.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Cleared even if close() threw, so the store can be reopened afterwards.
		database = null;
	}

	/**
	 * The three transaction wrappers let callers batch several save() calls. Changes are committed
	 * only if setTransactionSuccessful() is called before endTransaction().
	 */
	public void beginTransaction ()
	{
		if (database != null)
			database.beginTransaction();
	}

	public void endTransaction ()
	{
		if (database != null)
			database.endTransaction();
	}

	public void setTransactionSuccessful ()
	{
		if (database != null)
			database.setTransactionSuccessful();
	}

	/** Load all overrides into a HashMap keyed by picture key. */
	public HashMap<String, Override> readAll ()
	{
		HashMap<String, Override> result = new HashMap<>();
		if (database == null)
			return (result);
		Cursor cur = null;
		try
		{
			// All columns are selected so that readOverride() can find each one by name.
			cur = database.query(TAB, null, null, null, null, null, null);
			if (cur == null)
				return (result);
			int iKey = cur.getColumnIndex(COL_KEY);
			while (cur.moveToNext())
			{
				// Rows with a null key are skipped.
				String key = cur.isNull(iKey) ? null : cur.getString(iKey);
				if (key != null)
					result.put(key, readOverride(cur));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cur != null)
				cur.close();
		}
		return (result);
	}

	/** Save (upsert) one picture's override. An all-default (null-field) override deletes
	 *  any existing row instead. */
	public void save (String key, Override o)
	{
		if ((database == null) || (key == null))
			return;
		try
		{
			// A null override, or one with every field null, counts as default. Example: an
			// override with only opacity=50 keeps a row whose other four columns are NULL.
			boolean allDefault = (o == null) || ((o.show == null) && (o.minZoom == null)
				&& (o.maxZoom == null) && (o.opacity == null) && (o.icaoCode == null));
			if (allDefault)
			{
				database.delete(TAB, COL_KEY + "=?", new String[]{ key });
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put(COL_KEY, key);
			// Each null field is written as SQL NULL, which readOverride() turns back into a null
			// field.
			if (o.show != null) cv.put(COL_SHOW, o.show ? 1 : 0); else cv.putNull(COL_SHOW);
			if (o.minZoom != null) cv.put(COL_MIN_ZOOM, o.minZoom); else cv.putNull(COL_MIN_ZOOM);
			if (o.maxZoom != null) cv.put(COL_MAX_ZOOM, o.maxZoom); else cv.putNull(COL_MAX_ZOOM);
			if (o.opacity != null) cv.put(COL_OPACITY, o.opacity); else cv.putNull(COL_OPACITY);
			if (o.icaoCode != null) cv.put(COL_ICAO, o.icaoCode); else cv.putNull(COL_ICAO);
			database.insertWithOnConflict(TAB, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Delete overrides whose key isn't in validKeys. */
	public void removeMissing (HashSet<String> validKeys)
	{
		if (database == null)
			return;
		try
		{
			// Keys are collected first and deleted only after the cursor is closed, so rows are
			// not removed while they are being iterated.
			Cursor cur = database.query(TAB, new String[] {COL_KEY}, null, null, null, null, null);
			ArrayList<String> toDelete = new ArrayList<>();
			try
			{
				if (cur != null)
				{
					while (cur.moveToNext())
					{
						// Column 0 is the key, the only column requested.
						String key = cur.isNull(0) ? null : cur.getString(0);
						// validKeys must not be null. A null set throws here, the exception is
						// caught, and every row stays in place.
						if ((key != null) && !validKeys.contains(key))
							toDelete.add(key);
					}
				}
			}
			finally
			{
				if (cur != null)
					cur.close();
			}
			for (String k: toDelete)
				database.delete(TAB, COL_KEY + "=?", new String[]{ k });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Remove every row. */
	public void clear ()
	{
		if (database == null)
			return;
		try
		{
			// A null where-clause deletes all rows.
			database.delete(TAB, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Read the override at the cursor's current row. */
	public static Override readOverride (Cursor cur)
	{
		Override o = new Override();
		// Indexes are looked up by name. A missing column (-1) or a NULL value leaves that field
		// null, so a cursor lacking some columns still loads.
		int iShow = cur.getColumnIndex(COL_SHOW);
		int iMin = cur.getColumnIndex(COL_MIN_ZOOM);
		int iMax = cur.getColumnIndex(COL_MAX_ZOOM);
		int iOp = cur.getColumnIndex(COL_OPACITY);
		int iIcao = cur.getColumnIndex(COL_ICAO);
		// Any nonzero integer reads back as true.
		if ((iShow >= 0) && !cur.isNull(iShow)) o.show = (cur.getInt(iShow) != 0);
		if ((iMin >= 0) && !cur.isNull(iMin)) o.minZoom = cur.getString(iMin);
		if ((iMax >= 0) && !cur.isNull(iMax)) o.maxZoom = cur.getString(iMax);
		if ((iOp >= 0) && !cur.isNull(iOp)) o.opacity = cur.getInt(iOp);
		if ((iIcao >= 0) && !cur.isNull(iIcao)) o.icaoCode = cur.getString(iIcao);
		return (o);
	}
}
