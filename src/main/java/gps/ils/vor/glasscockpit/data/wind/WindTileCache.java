/*
 * Keeps wind tiles and the last manifest in one SQLite database. Tile rows are keyed by path and
 * store the data blob with its layer, run, tile id, time, sizes and timestamps; the manifest table
 * holds a single row with id 1. open must run first: until it succeeds, and after close, every
 * method returns early with null, an empty list or 0. Errors are logged and swallowed, never
 * thrown. readTile updates last_used, and evictOld uses it to drop the least recently read tiles
 * once age-based deletion leaves the cache over its size cap.
 */
package gps.ils.vor.glasscockpit.data.wind;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;
import java.util.ArrayList;

/**
 * Tile cache: one SQLite database (see DataFolders.getWeatherDir()).
 *
 * Cleanup is LRU on last_used.
 */
public class WindTileCache {
    /**
     * Null before a successful open, after a failed open and after close; every method checks it
     * first.
     */
    private SQLiteDatabase database = null;

    public static final String DATABASE_FILENAME = "weather.db";

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, compared with the sum of the size column.
     */
    public static final long MAX_BYTES = 100 * 1024 * 1024;

    // Extra hours tiles survive after their valid time passes
    public static final long MAX_VALID_AGE_MS = 3 * 3_600_000L;
    /**
     * 36 hours = 129,600,000 ms; tiles whose run_time is older than this are deleted in evictOld.
     */
    public static final long MAX_RUN_AGE_MS = 36 * 3_600_000L;

    private static final String TAG = "WindDatabase";

    private static final String TAB_TILES = "tiles";
    private static final String TAB_MANIFEST = "manifest";

    private static final String COL_PATH = "path";
    private static final String COL_LAYER = "layer";
    private static final String COL_RUN = "run";
    private static final String COL_RUN_TIME = "run_time";
    private static final String COL_TILE_ID = "tile_id";
    private static final String COL_TIME = "time";
    private static final String COL_VALID_TIME = "valid_time";
    private static final String COL_DOWNLOADED_AT = "downloaded_at";
    private static final String COL_LAST_USED = "last_used";
    private static final String COL_SIZE = "size";
    private static final String COL_DATA = "data";
    private static final String COL_ID = "id";
    private static final String COL_JSON = "json";
    private static final String COL_ETAG = "etag";
    private static final String COL_FETCHED_AT = "fetched_at";

    public WindTileCache() {
    }

    public final void open() {
        try {
            // Creates the folder so that CREATE_IF_NECESSARY can create the database file inside
            // it; the mkdirs result is not checked.
            new File(DataFolders.getWeatherDir()).mkdirs();
            database = SQLiteDatabase.openDatabase(DataFolders.getWeatherDir() + "/" + DATABASE_FILENAME,
                    null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);

            // path is the primary key, so inserting with CONFLICT_REPLACE overwrites any earlier
            // tile stored under the same path.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TAB_TILES + " (" +
                    COL_PATH + " TEXT PRIMARY KEY, " + COL_LAYER + " TEXT, " + COL_RUN + " TEXT, " +
                    COL_RUN_TIME + " INTEGER, " + COL_TILE_ID + " TEXT, " + COL_TIME + " TEXT, " +
                    COL_VALID_TIME + " INTEGER, " + COL_DOWNLOADED_AT + " INTEGER, " +
                    COL_LAST_USED + " INTEGER, " + COL_SIZE + " INTEGER, " + COL_DATA + " BLOB)");
            // Supports the ORDER BY last_used query in evictOld.
            database.execSQL("CREATE INDEX IF NOT EXISTS " + TAB_TILES + "_last_used ON " +
                    TAB_TILES + " (" + COL_LAST_USED + ")");
            // Covers the layer, tile_id and time filter used by findCachedRuns.
            database.execSQL("CREATE INDEX IF NOT EXISTS " + TAB_TILES + "_lookup ON " +
                    TAB_TILES + " (" + COL_LAYER + ", " + COL_TILE_ID + ", " + COL_TIME + ")");

            // Only the row with id 1 is ever written or read.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TAB_MANIFEST + " (" +
                    COL_ID + " INTEGER PRIMARY KEY, " + COL_JSON + " TEXT, " + COL_ETAG + " TEXT, " +
                    COL_FETCHED_AT + " INTEGER)");
        } catch (Exception e) {
            // Leaving database null turns every later call into a no-op instead of a crash.
            Log.e(TAG, "open failed", e);
            database = null;
        }
    }

    /** Release the database. */
    public final void close() {
        try {
            SQLiteClosable closable = database;
            if (closable != null) {
                closable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when close threw, so later calls return early.
        database = null;
    }

    /** Drop expired tiles, then the least recently used ones until under the size cap. */
    public final void evictOld(long nowMillis) {
        if (database == null) {
            return;
        }
        try {
            // Example: a tile valid at 12:00 survives until 15:00, because valid_time must be more
            // than three hours before now to be deleted.
            database.delete(TAB_TILES, COL_VALID_TIME + " < ?",
                    new String[]{String.valueOf(nowMillis - MAX_VALID_AGE_MS)});
            // The run_time > 0 test excludes rows whose run_time is zero or negative from this age
            // check.
            database.delete(TAB_TILES, COL_RUN_TIME + " > 0 AND " + COL_RUN_TIME + " < ?",
                    new String[]{String.valueOf(nowMillis - MAX_RUN_AGE_MS)});
            // At most 1000 rounds of 50 rows, re-summing sizes each round; totalBytes returns 0 on
            // error, which also ends the loop.
            for (int i = 0; i < 1000 && totalBytes() > MAX_BYTES; i++) {
                int removed = database.delete(TAB_TILES, COL_PATH + " IN (SELECT " + COL_PATH + " FROM " +
                        TAB_TILES + " ORDER BY " + COL_LAST_USED + " ASC LIMIT 50)", null);
                // Nothing left to delete while still over the cap, so stop instead of spinning.
                if (removed == 0) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cleanup", e);
        }
    }

    /** Delete a tile by path. */
    public final void deleteTile(TileKey keyword) {
        if (database == null) {
            return;
        }
        try {
            database.delete(TAB_TILES, COL_PATH + "=?", new String[]{keyword.path()});
        } catch (Exception e) {
            Log.e(TAG, "deleteTile " + keyword, e);
        }
    }

    public static class CachedManifest {
        public String json;
        public String etag;
        public long fetchedAt;
    }

    /** The cached manifest, or null. */
    public final CachedManifest readManifest() {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TAB_MANIFEST, new String[]{COL_JSON, COL_ETAG, COL_FETCHED_AT},
                    COL_ID + "=1", null, null, null, null);
            // moveToFirst is false when no manifest was ever saved, which leads to the null return
            // below.
            if (cursor != null && cursor.moveToFirst()) {
                CachedManifest cached = new CachedManifest();
                cached.json = cursor.getString(0);
                cached.etag = cursor.getString(1);
                cached.fetchedAt = cursor.getLong(2);
                return cached;
            }
        } catch (Exception e) {
            Log.e(TAG, "readManifest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The raw stored tile bytes. */
    public final byte[] readTile(TileKey keyword, long nowMillis) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TAB_TILES, new String[]{COL_DATA}, COL_PATH + "=?",
                    new String[]{keyword.path()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // OutOfMemoryError is caught as well, so a blob too large to load gives null
                // instead of crashing.
                byte[] data = cursor.getBlob(0);

                // Recording the read time only on a hit keeps this tile from being chosen early by
                // the LRU step of evictOld.
                ContentValues touch = new ContentValues();
                touch.put(COL_LAST_USED, nowMillis);
                database.update(TAB_TILES, touch, COL_PATH + "=?", new String[]{keyword.path()});
                return data;
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "readTile " + keyword, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** All cached runs of one tile at one time, newest first. */
    public final ArrayList<String> findCachedRuns(String layer, String tileId, String time) {
        ArrayList<String> runs = new ArrayList<>();
        if (database == null) {
            return runs;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TAB_TILES, new String[]{COL_RUN},
                    COL_LAYER + "=? AND " + COL_TILE_ID + "=? AND " + COL_TIME + "=?",
                    new String[]{layer, tileId, time}, null, null, COL_RUN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                runs.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e(TAG, "findCachedRuns", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return runs;
    }

    /** Store fetched tile. */
    public final void insertTile(TileKey keyword, byte[] data, long nowMillis) {
        // A null data array stores nothing and raises no error.
        if (database == null || data == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COL_PATH, keyword.path());
            values.put(COL_LAYER, keyword.layer);
            values.put(COL_RUN, keyword.run);
            // run_time and valid_time are parsed into millis here so that evictOld can compare
            // them with numbers.
            values.put(COL_RUN_TIME, UtcTime.parseDate(keyword.run));
            values.put(COL_TILE_ID, keyword.tileId);
            values.put(COL_TIME, keyword.time);
            values.put(COL_VALID_TIME, UtcTime.parseDate(keyword.time));
            values.put(COL_DOWNLOADED_AT, nowMillis);
            values.put(COL_LAST_USED, nowMillis);
            values.put(COL_SIZE, data.length);
            values.put(COL_DATA, data);
            // Replacing a row also resets downloaded_at and last_used to nowMillis.
            database.insertWithOnConflict(TAB_TILES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "insertTile " + keyword, e);
        }
    }

    /** Store the manifest. */
    public final void saveManifest(long nowMillis, String json, String etag) {
        if (database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // The fixed id 1 makes each save replace the single manifest row.
            values.put(COL_ID, 1);
            values.put(COL_JSON, json);
            values.put(COL_ETAG, etag);
            values.put(COL_FETCHED_AT, nowMillis);
            database.insertWithOnConflict(TAB_MANIFEST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "saveManifest", e);
        }
    }

    /** Queries the tile count; the result is not used. */
    public final void countTiles() {
        if (database == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + TAB_TILES, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.getInt(0);
            }
        } catch (Exception e) {
            // Unknown count
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Total size of the stored tiles, in bytes. */
    public final long totalBytes() {
        if (database == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // COALESCE turns the NULL sum of an empty table into 0.
            cursor = database.rawQuery("SELECT COALESCE(SUM(" + COL_SIZE + "), 0) FROM " + TAB_TILES, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0;
        } catch (Exception e) {
            // On error this reports 0, which stops the size loop in evictOld.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
