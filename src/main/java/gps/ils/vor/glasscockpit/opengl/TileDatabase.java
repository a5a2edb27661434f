/*
 * Keeps map tiles as PNG blobs in one SQLite file per map and reads them back by zoom, column, row
 * and time stamp. initCache works out the file name and folder, creates the tiles table when it is
 * missing and then closes the file again. openDatabase must be called after that before queryTile,
 * putTile or deleteOlderThan; these three share the database field and catch their own failures.
 * closeDatabase releases the file and resets the field, so a later openDatabase starts fresh.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import gps.ils.vor.glasscockpit.tools.GeometryUtil;
import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Tile store kept in one SQLite file per map, keyed by zoom, column, row and time stamp. initCache
 * must run first to set path and fileName; other calls use the database field and do nothing
 * useful while it is null.
 */
public class TileDatabase {

    /**
     * Put after a dot in place of the map file's extension in initCache.
     */
    private static final String FILE_EXTENSION = "tilecache";

    /**
     * The CREATE TABLE statement and the query in queryTile spell these table and column names out
     * literally, so a constant changed alone no longer matches the stored file.
     */
    public static final String TABNAME = "tiles";
    public static final String COLUMN = "tile_column";
    public static final String ROW = "tile_row";
    public static final String ZOOM_LEVEL = "zoom_level";
    public static final String TIME_STAMP = "time_stamp";
    public static final String DATA = "tile_data";

    /**
     * Null whenever the file is closed or could not be opened; only openDatabase sets it and only
     * closeDatabase clears it.
     */
    private SQLiteDatabase database;
    /**
     * Both start empty, so openDatabase leaves database null until initCache has set them.
     */
    private String path = "";
    private String fileName = "";

    public final void closeDatabase() {
        try {
            if (database != null) {
                database.close();
                // Clearing the field makes a second closeDatabase do nothing and tells
                // openDatabase the file is closed.
                database = null;
            }
        } catch (Exception ex) { }
    }

    /**
     * Leaves database null when no path or file name is set or when opening fails; callers must
     * check for null.
     */
    public final void openDatabase() {
        if ((path.isEmpty()) || (fileName.isEmpty())) {
            database = null;
            return;
        }
        try {
            // For example, path "/maps/cache" and fileName "alps.tilecache" give
            // "/maps/cache/alps.tilecache".
            String dbFileName = path + "/" + fileName;
            // CREATE_IF_NECESSARY turns a missing file into a new empty database, so a first run
            // opens without error. If opening throws, database keeps whatever value it had before.
            database = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch (Exception ex) {
        }
    }

    /**
     * Rows with a time stamp of 0 or less are kept, so only positive stamps below the given value
     * are removed. Returns the number deleted, or -1 on any failure, including a closed database.
     */
    public final int deleteOlderThan(long quotedTimeStamp) {
        int rv = -1;
        try {
            // The stamp is bound to the placeholder as its decimal text rather than joined into
            // the SQL.
            String cond = "(time_stamp< ?) AND (time_stamp> 0)";
            String par = "" + quotedTimeStamp;
            int numDel = database.delete(TABNAME, cond, new String[] { par });
            rv = numDel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rv;
    }

    /**
     * Only an exact time stamp match is returned, so a tile stored under another stamp reads as a
     * miss. Returns null on failure; the caller owns and must close the cursor.
     */
    public final Cursor queryTile(int z, int x, int y, long quotedTimeStamp) {
        Cursor rv = null;
        try {
            // Only ints and a long are joined into the SQL, so the text holds plain numbers. For
            // example, z=7, x=70, y=44 and stamp 0 match only a row stored with stamp 0.
            String s = "SELECT tile_data FROM tiles WHERE (zoom_level=" + z + ") AND (tile_column=" + x + ") AND (tile_row=" + y + ") AND (time_stamp=" + quotedTimeStamp + ")";
            // The cursor holds only the tile_data column. A miss gives an empty cursor, not null.
            rv = database.rawQuery(s, null);
        } catch (Exception ex) {
        }
        return rv;
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect here.
     */
    public final void putTile(int z, int x, int y, long quotedTimeStamp, Bitmap imageBitmap) {
        // A null bitmap stores nothing and reports nothing.
        if (imageBitmap == null) {
            return;
        }
        String oldMapKey = TileMapManager.OLD_MAP_FILE_NAME_KEY;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole PNG is encoded into memory before the insert, so a large bitmap is held twice
        // for a short time.
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] imageData = bos.toByteArray();
        if (imageData == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(ZOOM_LEVEL, z);
            values.put(COLUMN, x);
            values.put(ROW, y);
            values.put(TIME_STAMP, quotedTimeStamp);
            // The PNG bytes go into the BLOB column.
            values.put(DATA, imageData);
            // The primary key covers all four keys, so storing the same tile and stamp twice
            // throws and is only logged.
            database.insertOrThrow(TABNAME, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Derives the cache file name from the map file name, e.g. "alps.xml" becomes "alps.tilecache"
     * and "alps" becomes "alps.tilecache".
     */
    public final void initCache(int storedPosition, String cacheDir, String xmlFileName) {
        try {
            // Only the last dot counts, so "a.b.xml" gives "a.b.tilecache" and ".xml" gives
            // ".tilecache".
            int i = xmlFileName.lastIndexOf(".");
            if (i == -1) {
                fileName = xmlFileName + "." + FILE_EXTENSION;
            }
            else {
                fileName = xmlFileName.substring(0, i) + "." + FILE_EXTENSION;
            }
        }
        catch (Exception ex) {
            // Reached only when the lines above throw, for example with a null xmlFileName.
            fileName = GeometryUtil.appendSuffix(xmlFileName, "." + FILE_EXTENSION);
        }
        // 1: map is stored in the assets, its cache goes to the assets cache folder
        if (storedPosition == 1) {
            // Maps stored in the assets get a sub-folder named after cacheDir under the maps
            // folder. mkdirs creates the missing parents, and its result is not checked, so a
            // failure shows up only as a failed open.
            String assetsFolder = DataFolders.getMapsDir() + "/MapAssetsCache";
            cacheDir = assetsFolder + "/" + cacheDir;
            File f = new File(cacheDir);
            f.mkdirs();
        }
        // For any other storedPosition, cacheDir is used as given and is not created here.
        path = cacheDir;
        openDatabase();
        // Opening failed. path and fileName stay set, but no table was created.
        if (database == null) {
            return;
        }
        try {
            // Fails once the table already exists; the error is swallowed, so this is a
            // create-if-missing on every init.
            database.execSQL("CREATE TABLE tiles (tile_column INTEGER,tile_row INTEGER,zoom_level INTEGER,time_stamp INTEGER,tile_data BLOB,PRIMARY KEY (tile_column,tile_row,zoom_level,time_stamp))");
        }
        catch (Exception ex) {
        }
        // The database is left closed; callers reopen it with openDatabase before use.
        closeDatabase();
    }

}
