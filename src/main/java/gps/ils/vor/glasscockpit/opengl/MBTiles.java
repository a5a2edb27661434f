/*
 * Manages the selected offline tile-map database: it lists map files from two directories,
 * remembers the choice in shared preferences and reads tiles into TileCache grids. Two SQLite
 * layouts are handled: type 2 uses z/x/y/image columns, with the stored zoom equal to RMAPS_MAC
 * minus the zoom, and type 3 uses zoom_level/tile_column/tile_row/tile_data, with rows counted
 * from the south. FindDefaultDatabase picks a map through tryAtlas, which sets the selected path,
 * type and mMapZoomLevels. LoadTiles then runs CountTilesRange to turn a centre and radius into a
 * tile rectangle, and LoadBitmaps to fetch each cell, reusing bitmaps from an earlier grid where
 * possible. A zoom list found by scanning a database is written back into a flyisfun_info table so
 * later opens skip the scan, and every operation opens and closes its own connection.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//==============================================================================================
public class MBTiles
//==============================================================================================
{
	/**
	 * Keys of the current preference format, written by saveSelectedMapToPrefs; the presence of
	 * the type key is what marks the stored selection as this format.
	 */
	public final static String SELECTED_MAP_NAME_KEY = "MBTiles.selectedMapName1";
	public final static String SELECTED_MAP_FILE_NAME_KEY = "MBTiles.selectedMapFileName1";
	public final static String SELECTED_MAP_PATH_KEY = "MBTiles.selectedMapPath1";
	public final static String SELECTED_MAP_TYPE_KEY = "MBTiles.selectedMapType1";
	/**
	 * Legacy key holding only an RMaps file name; getSelectedMapFromPrefs reads it only when the
	 * type key is absent.
	 */
	public final static String OLD_MAP_FILE_NAME_KEY = "RMapSQLiteFileName";

	/**
	 * Table added to a map database to cache its zoom list as one colon-separated text row, for
	 * example "10:11:12".
	 */
	public static final String INFO_TABNAME = "flyisfun_info";
	public static final String INFO_ID = "_id";
	public static final String INFO_TEXT = "text";

	/**
	 * MBTiles column names; values in tile_row count from the south edge.
	 */
	public static final String MBTILES_TABNAME = "tiles";
	public static final String MBTILES_ZOOM_LEVEL = "zoom_level";
	public static final String MBTILES_COLUMN = "tile_column";
	public static final String MBTILES_ROW = "tile_row";
	public static final String MBTILES_DATA = "tile_data";
	public static final String MBTILES_SUFFIX = ".mbtiles";

	/**
	 * Both formats use a table named "tiles", so the query shape is chosen by mSelectedMapType,
	 * never by probing the table.
	 */
	public static final String RMAPS_TABNAME = "tiles";
	public static final String RMAPS_ZOOM_LEVEL = "z";
	public static final String RMAPS_COLUMN = "x";
	public static final String RMAPS_ROW = "y";
	public static final String RMAPS_S = "s";
	public static final String RMAPS_DATA = "image";
	public static final String RMAPS_SUFFIX = ".sqlitedb";
	/**
	 * Value of the legacy key that selects no chart; getSelectedMapFromPrefs maps it to type 0.
	 */
	public static final String NO_CHART = "NO_CHART";
	/**
	 * Mirror value for RMaps zooms: stored zoom = RMAPS_MAC - zoom, so stored 4 means zoom 13, and
	 * the same subtraction converts in both directions.
	 */
	public static final int RMAPS_MAC = 17;
	/**
	 * Search box from the last CountTilesRange call, in degrees, with longitudes wrapped into
	 * -180..180.
	 */
	private double mMaxLat;
	private double mMaxLon;
	private double mMinLat;
	private double mMinLon;
	/**
	 * One entry per MapScale.mapZoomLevels slot, giving the zoom to draw for that scale or -1;
	 * null until a map has been accepted.
	 */
	public int [] mMapZoomLevels = null;
	/**
	 * Null means no usable map; databaseOpen, isAtlasPresent and CountTilesRange all test it.
	 */
	private String mSelectedMapPath = null;
	public String mSelectedMapName = "";
	public String mSelectedMapFileName = "";
	/**
	 * Copied from MapSource.type: 2 selects the RMaps queries and zoom mirroring, 3 the MBTiles
	 * queries; any other value makes zoom lookup return null and tile queries throw.
	 */
	private int mSelectedMapType = 0;
	/**
	 * Recomputed by LoadCopyright on every databaseOpen, from substrings of the database path.
	 */
	private int mCopyright = 0;

	/**
	 * Metres per degree of latitude, used to convert a radius in metres into degrees.
	 */
	public final static double ONE_EQUATOR_DEGREE_METRE = 111099.6015625;
	/**
	 * Boot-relative milliseconds of the last successful tryAtlas, so it is unaffected by
	 * wall-clock changes.
	 */
	public long mLastMapSelectedTime = 0;
	public static final long TIME_TO_SHOW_MAP_NAME = 15 * 1000;


	//==============================================================================================
	static class CompareMapItem implements Comparator< MapSource >
	//==============================================================================================
	{
		//----------------------------------------------------------------------------------------------
		public int compare( MapSource lhs, MapSource rhs )
		//----------------------------------------------------------------------------------------------
		{
			// Case-insensitive order, so "alps" sorts before "Bavaria".
			return lhs.name.compareToIgnoreCase( rhs.name );
		}
	}

	//----------------------------------------------------------------------------------------------
	private int[] getAvailableZoomsFromInfoTable( SQLiteDatabase database )
	//----------------------------------------------------------------------------------------------
	{
		// Reads the cached list from the first row of the info table; any failure, such as a file
		// without that table or a non-numeric piece, yields null so the caller falls back to
		// scanning the tiles.
		int[] zoomLevels = null;
		Cursor cursor = null;

		try
		{
			cursor = database.rawQuery( "SELECT * FROM " + INFO_TABNAME, null );
			if ( cursor == null ) return null;

			if ( cursor.getCount() > 0 )
			{
				cursor.moveToFirst();
				// Column 1 is the text column of the (_id, text) schema created by
				// saveAvailableZooms; an empty text splits into one empty piece, which
				// Integer.valueOf rejects, so the result is null.
				String zoomList = cursor.getString( 1 );
				String[] zoomListArray = zoomList.split( "[:]" );
				if ( zoomListArray.length > 0 )
				{
					zoomLevels = new int[ zoomListArray.length ];
					for ( int zoomIndex = 0; zoomIndex < zoomListArray.length; zoomIndex++ )
						zoomLevels[ zoomIndex ] = Integer.valueOf( zoomListArray[ zoomIndex ] );
				}
			}
		}
		catch ( SQLiteException exception )
		{
			zoomLevels = null;
		}
		catch ( Exception error )
		{
			zoomLevels = null;
		}
		finally
		{
			// Close errors are swallowed so they cannot replace the value being returned.
			if ( cursor != null ) try { cursor.close(); } catch( Exception tryError ) {}
		}

		return zoomLevels;
	}

	//----------------------------------------------------------------------------------------------
	private static String removeZLFromName( String mapName )
	//----------------------------------------------------------------------------------------------
	{
		// Cuts at the first "-ZL", so "Alps-ZL8-14" becomes "Alps"; requiring index > 0 keeps a
		// name that begins with "-ZL" whole.
		int index = mapName.indexOf( "-ZL" );
		if ( index > 0 ) return mapName.substring( 0, index );
		return mapName;
	}

	//----------------------------------------------------------------------------------------------
	public String getAvailableZoomList()
	//----------------------------------------------------------------------------------------------
	{
		// Opens the database through getAvailableZooms on every call, which can also write the
		// zoom cache on the first call.
		int[] zooms = getAvailableZooms();
		String zoomStr = "";
		if ( zooms == null ) return zoomStr;

		// RMaps values are mirrored first: stored {3,4,5} become {14,13,12}, and the backwards
		// loop then prints "12, 13, 14"; MBTiles {10,11,12} print as "12, 11, 10".
		covertZoomsFromRMapToMAC( zooms );

		for ( int zoomIndex = zooms.length - 1; zoomIndex >= 0; zoomIndex-- )
		{
			zoomStr += zooms[ zoomIndex ];
			if ( zoomIndex != 0 ) zoomStr += ", ";
		}
		return zoomStr;
	}

	//----------------------------------------------------------------------------------------------
	private static boolean addMaps( ArrayList< MapSource> maps, String directoryPath, String suffix, int type )
	//----------------------------------------------------------------------------------------------
	{
		File mapDirectory = new File( directoryPath );
		// Creates the directory on first use; the check below covers the case where it could not
		// be created.
		mapDirectory.mkdirs();

		if ( !mapDirectory.exists() || !mapDirectory.isDirectory() ) return false;

		File[] files = mapDirectory.listFiles();
		if ( files == null ) return false;

		for ( File file : files )
		{
			String fileName = file.getName();
			String lowerName = fileName.toLowerCase();
			// The suffix is matched case-insensitively but trimmed by length from the original
			// name, so "Alps.MBTILES" keeps the display name "Alps".
			if ( lowerName.endsWith( suffix ) )
			{
				maps.add( new MapSource
						(
							fileName.substring( 0, fileName.length() - suffix.length() ),
							file.getName(),
							file.getPath(),
							type
						)
				);
			}
		}

		return false;
	}
	//----------------------------------------------------------------------------------------------
	public static MapSource[] getAvailableMaps( String addEmptyMap, boolean stripZoomLevelFromMapNames )
	//----------------------------------------------------------------------------------------------
	{

		// RMaps files are always listed; MBTiles files only when LicenceManager.isNewFeaturesOk
		// allows it.
		ArrayList< MapSource> maps = new ArrayList< MapSource>();

		addMaps( maps, DataLocation.getRMapDirectory(), RMAPS_SUFFIX, 2 );

		if ( LicenceManager.isNewFeaturesOk() )
			addMaps( maps, DataLocation.getMBTilesDirectory(), MBTILES_SUFFIX, 3 );

		// Returns null, not an empty array, when no file matched, even if addEmptyMap is set, so
		// the placeholder only appears alongside real maps.
		if ( maps.size() == 0 ) return null;

		Collections.sort( maps, new CompareMapItem() );

		if ( addEmptyMap.length() != 0 )
		{
			// Inserted after sorting so the placeholder, with type 0 and an empty path, stays at
			// index 0.
			maps.add( 0, new MapSource( addEmptyMap, "", "", 0 ) );
		}

		MapSource[] listMaps = new MapSource[ maps.size() ];

		int mapIndex = 0;
		for ( ; mapIndex < maps.size(); mapIndex++ )
		{
			MapSource map = maps.get( mapIndex );
			// Stripping happens after sorting, so the order still follows the full file names; the
			// MapSource objects were created in this call, so only the returned list sees the
			// change.
			if ( stripZoomLevelFromMapNames )
				map.name = removeZLFromName( map.name );
			listMaps[ mapIndex ] = map;
		}
		return listMaps;
	}

	//----------------------------------------------------------------------------------------------
	public static double Tile2lon( final int x, final int z)
	//----------------------------------------------------------------------------------------------
	{
		// West edge of tile column x in Web Mercator tiling: x = 0 gives -180, and at zoom 1 x = 1
		// gives 0.
		return x / Math.pow(2.0d, z) * 360.0d - 180;
	}

	//----------------------------------------------------------------------------------------------
	public static double Tile2lat( final int y, final int z)
	//----------------------------------------------------------------------------------------------
	{
		// North edge of tile row y: y = 0 gives about 85.0511 at any zoom, and y = 2^(z-1) gives
		// 0.
		final double n = Math.PI - (2.0d * Math.PI * y) / Math.pow(2.0d, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	//----------------------------------------------------------------------------------------------
	public static BoundingBox tile2boundingBox( final int x, final int y, final int zoom)
	//----------------------------------------------------------------------------------------------
	{
		// Rows count from the north here, so row y+1's edge is this tile's south edge and column
		// x+1's edge its east edge.
		BoundingBox bb = new BoundingBox();
		bb.maxLat = (float) Tile2lat(y, zoom);
		bb.minLat = (float) Tile2lat(y + 1, zoom);
		bb.minLon = (float) Tile2lon(x, zoom);
		bb.maxLon = (float) Tile2lon(x + 1, zoom);
		return bb;
	}

	//----------------------------------------------------------------------------------------------
	private void covertZoomsFromRMapToMAC( int [] scales )
	//----------------------------------------------------------------------------------------------
	{
		// Mirrors in place and only for RMaps maps; applying it twice restores the input, so each
		// list must be converted exactly once.
		if (  mSelectedMapType != 2 ) return;
		for ( int i=0; i < scales.length; i++ )
		{
			scales[ i ]= RMAPS_MAC -  scales[ i ];
		}
	}
	//----------------------------------------------------------------------------------------------
	private int[] getAvailableMBTilesZooms()
	//----------------------------------------------------------------------------------------------
	{
		// Tries the cached list first, then collects the distinct zooms in ascending order via
		// GROUP BY ... ORDER BY and caches them.
		Cursor cursor = null;

		SQLiteDatabase database = databaseOpen();
		if ( database == null ) return null;

		int[] zoomLevels = getAvailableZoomsFromInfoTable( database );
		if ( zoomLevels != null )
		{
			databaseClose( database );
			return zoomLevels;
		}

		try
		{
			cursor = database.rawQuery( "SELECT " + MBTILES_ZOOM_LEVEL +
				" FROM " + MBTILES_TABNAME +
				" GROUP BY " + MBTILES_ZOOM_LEVEL +
				" ORDER BY " + MBTILES_ZOOM_LEVEL, null );

			if ( cursor != null )
			{
				// A tiles table with no rows gives null, which makes tryAtlas reject the file.
				if ( cursor.getCount() <= 0 )
				{
					databaseClose( database );
					return null;
				}
				cursor.moveToFirst();
				zoomLevels = new int[ cursor.getCount() ];

				int index = 0;
				while ( cursor.isAfterLast() == false )
				{
					zoomLevels[index] = cursor.getInt(0);
					index++;
					cursor.moveToNext();
				}
			}
		}
		catch ( SQLiteException exception )
		{
			databaseClose( database );
			return null;
		}
		catch ( Exception error )
		{
			databaseClose( database );
			return null;
		}
		finally
		{
			if ( cursor != null ) try { cursor.close(); } catch( Exception tryError ) {}
		}

		// The result of the cache write is not checked; a read-only file or an existing info table
		// only means the next open scans again.
		saveAvailableZooms( zoomLevels, database );
		databaseClose( database );
		return zoomLevels;
	}

	//----------------------------------------------------------------------------------------------
	private int[] getAvailableZooms()
	//----------------------------------------------------------------------------------------------
	{
		// Dispatches on the selected format; other types, including 0, yield null.
		switch ( mSelectedMapType )
		{
			case 2: return getAvailableRmapsZooms();
			case 3 : return getAvailableMBTilesZooms();
		}
		return null;
	}

	//----------------------------------------------------------------------------------------------
	private boolean saveAvailableZooms( int[] availableZooms, SQLiteDatabase database )
	//----------------------------------------------------------------------------------------------
	{
		// Joins the zooms with ":", so {10,11,12} is stored as "10:11:12", inside one transaction
		// so the table and its row are committed together.
		if ( availableZooms == null ) return false;
		try
		{
			database.beginTransaction();

			String command =
					"CREATE TABLE " + INFO_TABNAME +
					" (" +
					INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

					INFO_TEXT + " TEXT    NOT NULL" +
					");";

			// CREATE TABLE without IF NOT EXISTS throws when the table already exists; the catch
			// then ends the transaction without marking success, which rolls it back.
			database.execSQL( command );

			ContentValues initValues = new ContentValues();

			String value = "";
			for ( int zoomIndex = 0; zoomIndex < availableZooms.length; zoomIndex++ )
			{
				if ( zoomIndex != 0 ) value += ":";
				value +=  availableZooms[ zoomIndex ];
			}

			initValues.put( INFO_TEXT, value );

			database.insertOrThrow( INFO_TABNAME, null, initValues );
			database.setTransactionSuccessful();
			database.endTransaction();
		}
		catch ( SQLiteException exception )
		{
			try
			{
				if ( database.inTransaction() ) database.endTransaction();
			}
			catch ( SQLiteException tryError ) { exception.printStackTrace(); }
			return false;
		}

		return true;
	}
	//----------------------------------------------------------------------------------------------
	private int[] getAvailableRmapsZooms()
	//----------------------------------------------------------------------------------------------
	{
		// Same flow as getAvailableMBTilesZooms on the z column; both the returned and the cached
		// values are stored RMaps zooms, and callers mirror them with covertZoomsFromRMapToMAC.
		Cursor cursor = null;

		SQLiteDatabase database = databaseOpen();
		if ( database == null ) return null;

		int[] zoomLevels = getAvailableZoomsFromInfoTable( database );
		if ( zoomLevels != null )
		{
			databaseClose( database );
			return zoomLevels;
		}

		try
		{
			cursor = database.rawQuery( "SELECT " + RMAPS_ZOOM_LEVEL +
					" FROM " + RMAPS_TABNAME +
					" GROUP BY " + RMAPS_ZOOM_LEVEL +
					" ORDER BY " + RMAPS_ZOOM_LEVEL, null );

			if ( cursor != null )
			{
				if ( cursor.getCount() <= 0 )
				{
					databaseClose( database );
					return null;
				}
				cursor.moveToFirst();
				zoomLevels = new int[ cursor.getCount() ];

				int index = 0;
				while ( cursor.isAfterLast() == false )
				{
					zoomLevels[index] = cursor.getInt(0);
					index++;
					cursor.moveToNext();
				}
			}
		}
		catch ( SQLiteException exception )
		{
			databaseClose( database );
			return null;
		}
		catch ( Exception error )
		{
			databaseClose( database );
			return null;
		}
		finally
		{
			if ( cursor != null ) try { cursor.close(); } catch( Exception tryError ) {}
		}

		saveAvailableZooms( zoomLevels, database );
		databaseClose( database );

		return zoomLevels;

	}

	//----------------------------------------------------------------------------------------------
	public static byte [] getBitmapAsByteArray(Bitmap bitmap)
	//----------------------------------------------------------------------------------------------
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}

	//----------------------------------------------------------------------------------------------
	private Cursor getMBTilesTileCursor( SQLiteDatabase database, int zoomLevel, int column, int row ) throws Exception
	//----------------------------------------------------------------------------------------------
	{
		// MBTiles stores rows in TMS order (counted from the bottom)
		int y = (1 << zoomLevel) - 1 - row;
		// Together with the outer parentheses this forms "(zoom_level=Z) AND (tile_column=C) AND
		// (tile_row=Y)"; for zoom 3 and grid row 1 the stored row is 8 - 1 - 1 = 6.
		String where = MBTILES_ZOOM_LEVEL + "=" + zoomLevel +
				") AND (" + MBTILES_COLUMN + "=" + column +
				") AND (" + MBTILES_ROW + "=" + y;
		String query = "SELECT " + MBTILES_COLUMN + "," + MBTILES_ROW + "," + MBTILES_DATA +
				" FROM " +     MBTILES_TABNAME +
				" WHERE (" + where + ")";
		return database.rawQuery( query, null );
	}

	//----------------------------------------------------------------------------------------------
	private Cursor getRMapTileCursor( SQLiteDatabase database, int zoomLevel, int column, int row ) throws Exception
	//----------------------------------------------------------------------------------------------
	{
		// The grid zoom is mirrored to the stored value (zoom 13 looks up z = 4); the row is used
		// as is, since RMaps rows count from the north like the grid.
		zoomLevel = RMAPS_MAC - zoomLevel;
		String where = RMAPS_ZOOM_LEVEL + "=" + zoomLevel +
				") AND (" + RMAPS_COLUMN + "=" + column +
				") AND (" + RMAPS_ROW + "=" + row;
		String query = "SELECT " + RMAPS_COLUMN + "," + RMAPS_ROW + "," + RMAPS_DATA +
				" FROM " +     RMAPS_TABNAME +
				" WHERE (" + where + ")";
		return database.rawQuery( query, null );
	}

	//----------------------------------------------------------------------------------------------
	private Cursor getTileCursor( SQLiteDatabase database, int zoomLevel, int column, int row  ) throws Exception
	//----------------------------------------------------------------------------------------------
	{
		// An unsupported type throws, which LoadBitmaps catches and turns into a failed load.
		switch ( mSelectedMapType )
		{
			case 3: return getMBTilesTileCursor( database, zoomLevel, column, row );
			case 2: return getRMapTileCursor( database, zoomLevel, column, row );
		}
		throw new Exception( "Atlas not supproted" );
	}

	//----------------------------------------------------------------------------------------------
	public static void getTileNumber(  final double lat, final double lon, final int zoom, int[] index )
	//----------------------------------------------------------------------------------------------
	{
		// Inverse of Tile2lon/Tile2lat, writing the column to index[0] and the row to index[1]; at
		// lat 0, lon 0, zoom 1 both are floor(1.0) = 1, and latitudes beyond about ±85.05 fall
		// outside rows 0..2^zoom - 1.
		int xtile = (int)Math.floor( (lon + 180) / 360 * (1<<zoom) ) ;
		int ytile = (int)Math.floor( (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) /2 * (1<<zoom) );
	    index[ 0 ] = xtile;
		index[ 1 ] = ytile;
	}

	//----------------------------------------------------------------------------------------------
	public boolean isAtlasPresent()
	//----------------------------------------------------------------------------------------------
	{
		// True once tryAtlas has accepted a map; the file itself is not checked again here.
		if ( mSelectedMapPath == null ) return false;
		return true;
	}

	//----------------------------------------------------------------------------------------------
	private int getRmapsTileNum( SQLiteDatabase database )
	//----------------------------------------------------------------------------------------------
	{
		// Counts rows by fetching every x value; -1 only when rawQuery returns null, while SQLite
		// errors propagate to the caller.
		String query = "SELECT " + RMAPS_COLUMN +
				" FROM " + RMAPS_TABNAME;
		Cursor cursor = database.rawQuery(  query, null );
		if ( cursor != null )
		{
			int number = cursor.getCount();
			cursor.close();
			return number;
		}
		return -1;
	}

	//----------------------------------------------------------------------------------------------
	private SQLiteDatabase databaseOpen(  )
	//----------------------------------------------------------------------------------------------
	{
		// Opened read-write because the zoom lookups may add the info table.
		if ( mSelectedMapPath == null )
		{
			return null;
		}
		try
		{
			SQLiteDatabase atlasDatabase =
					SQLiteDatabase.openDatabase( mSelectedMapPath, null, SQLiteDatabase.OPEN_READWRITE );
			LoadCopyright(mSelectedMapPath);
			return atlasDatabase;
		}
		catch ( SQLiteException exception )
		{
			// On failure mCopyright ends at 0, because the passed string contains none of the
			// substrings LoadCopyright checks.
			LoadCopyright("@#$%$%%");
			return null;
		}
		catch ( Exception error )
		{
			LoadCopyright("@#$%$%%");
			return null;
		}
	}

	//----------------------------------------------------------------------------------------------
	public boolean databaseClose( SQLiteDatabase database )
	//----------------------------------------------------------------------------------------------
	{
		// Accepts null and returns false for it or when close throws.
		if ( database == null ) return false;
		try
		{
			database.close();
		}
		catch ( Exception error ) { return false; }
		return true;
	}

	//----------------------------------------------------------------------------------------------
	public static void saveSelectedMapToPrefs(  Context context, MapSource map )
	//----------------------------------------------------------------------------------------------
	{
		SharedPreferences sharedPref =
				PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString( SELECTED_MAP_NAME_KEY, map.name );
		editor.putString( SELECTED_MAP_FILE_NAME_KEY, map.fileName );
		editor.putString( SELECTED_MAP_PATH_KEY, map.path );
		editor.putInt( SELECTED_MAP_TYPE_KEY, map.type );
		// commit() writes synchronously, so an immediate getSelectedMapFromPrefs sees the new
		// values.
		editor.commit();
	}

	//----------------------------------------------------------------------------------------------
	public static MapSource getSelectedMapFromPrefs( Context context )
	//----------------------------------------------------------------------------------------------
	{
		MapSource map = new MapSource();

		SharedPreferences sharedPref =
				PreferenceManager.getDefaultSharedPreferences(context);

		// The -1 default means the type key was never written, so the legacy key is consulted
		// instead.
		map.type = sharedPref.getInt( SELECTED_MAP_TYPE_KEY, -1 );

		if ( map.type == -1 )
		{
			map.fileName = sharedPref.getString( OLD_MAP_FILE_NAME_KEY, "" );
			// Legacy NO_CHART becomes type 0 with the localized no-chart name, which
			// FindDefaultDatabase treats as a deliberate empty selection.
			if ( map.fileName.equalsIgnoreCase( NO_CHART ) )
			{
				map.name = context.getString(R.string.FIFActivity_NO_CHART );
				map.path = "";
				map.type = 0;
			}
			else if ( map.fileName.isEmpty() )
			{
				// An empty legacy value becomes type 1 with an empty file name, which leads
				// FindDefaultDatabase to pick the first available map.
				map.name = "";
				map.path = "";
				map.type = 1;
			}
			else
			{
				try
				{
					// Legacy files are treated as RMaps: "Alps.sqlitedb" yields "Alps"; a name
					// shorter than the suffix makes substring throw and the whole name is kept.
					map.name = map.fileName.substring( 0, map.fileName.length() - RMAPS_SUFFIX.length() );
				}
				catch ( Exception error )
				{
					map.name = map.fileName;
				}
				// The path is rebuilt from the current RMaps directory instead of being read from
				// preferences.
				map.path = DataLocation.getRMapDirectory() + "/" + map.fileName;
				map.type = 2;
			}
		}
		else
		{
			map.fileName = sharedPref.getString( SELECTED_MAP_FILE_NAME_KEY, "" );
			map.name = sharedPref.getString( SELECTED_MAP_NAME_KEY, "" );
			map.path = sharedPref.getString( SELECTED_MAP_PATH_KEY, "" );
			// The type key is known to exist in this branch, so the default 1 is not used.
			map.type = sharedPref.getInt( SELECTED_MAP_TYPE_KEY,   1 );
		}

		return map;
	}

	//----------------------------------------------------------------------------------------------
	private boolean tryAtlas( MapSource map )
	//----------------------------------------------------------------------------------------------
	{
		// A null map, as findAnyAtlasDatabase returns when nothing is found, clears the whole
		// selection.
		if ( map == null )
		{
			mSelectedMapPath = null;
			mSelectedMapName = "";
			mSelectedMapFileName = "";
			mSelectedMapType = 0;
			return false;
		}

		// Path and type must be set before getAvailableZooms, which reads them through
		// databaseOpen and its type switch.
		mSelectedMapPath = map.path;
		mSelectedMapType = map.type;

		// Getting zooms also tests that the file opens and has tiles; any failure there rejects
		// the map.
		int[] zoomLevels = getAvailableZooms();

		if ( zoomLevels != null )
		{
			covertZoomsFromRMapToMAC( zoomLevels );
			setZoomsLevel( zoomLevels );
			mSelectedMapName = map.name;
			mSelectedMapFileName = map.fileName;
			// Name, file name and time are set only after the zoom table is built, so a rejected
			// map never shows as selected.
			mLastMapSelectedTime = SystemClock.elapsedRealtime();
			return true;
		}

		// Clearing the path makes isAtlasPresent and CountTilesRange refuse to draw.
		mSelectedMapPath = null;
		mSelectedMapName = "";
		mSelectedMapFileName = "";
		mSelectedMapType = 0;
		return false;
	}

	//----------------------------------------------------------------------------------------------
	private MapSource findAnyAtlasDatabase(  )
	//----------------------------------------------------------------------------------------------
	{
		// Takes the alphabetically first map; addEmptyMap is "" so no placeholder can be at index
		// 0, and any exception gives null.
		MapSource[] mapList = null;

		try
		{
			mapList = MBTiles.getAvailableMaps( "", false );
			if ( mapList != null ) return mapList[ 0 ];
		}
		catch ( Exception error ) { return null; }

		return null;
	}

	//----------------------------------------------------------------------------------------------
	public boolean FindDefaultDatabase( Context context )
	//----------------------------------------------------------------------------------------------
	{

		// Clears the selection first so a failed search leaves nothing selected.
		mSelectedMapPath = null;
		mSelectedMapName = "";
		mSelectedMapFileName = "";
		mMapZoomLevels = null;

		SharedPreferences sharedPref =
				PreferenceManager.getDefaultSharedPreferences(context);

		// The RMaps directory must exist or be creatable, otherwise the search fails before any
		// preference is read.
		File mapDirectory = new File( DataLocation.getRMapDirectory() );
		mapDirectory.mkdirs();

		if (
				mapDirectory.exists() == false ||
				mapDirectory.isDirectory() == false
			) return false;

		MapSource selectedMap = getSelectedMapFromPrefs( context );

		// Type 0 is an explicit "no chart" choice, which counts as success with no map.
		if ( selectedMap.type == 0 )
		{
			mSelectedMapPath = null;
			mSelectedMapName = "";
			return true;
		}

		// An empty file name, as in legacy type 1, goes straight to the first available map.
		if ( selectedMap.fileName.length() == 0 ) return tryAtlas( findAnyAtlasDatabase() );

		// The saved map is tried first; if it is gone or has no tiles, the first available map is
		// the fallback.
		if ( tryAtlas( selectedMap ) ) return true;
		if ( tryAtlas( findAnyAtlasDatabase() ) ) return true;
		return false;
	}

	//----------------------------------------------------------------------------------------------
	private boolean IsThisZoomLevelAvailable( int zoomLevel, int[] availableZoomLevels )
	//----------------------------------------------------------------------------------------------
	{
		// Linear scan; the lists are short per-map zoom lists.
		for ( int index=0; index < availableZoomLevels.length; index++ )
		{
			if ( zoomLevel == availableZoomLevels[ index ] )
			{
				return true;
			}
		}
		return false;
	}

	//----------------------------------------------------------------------------------------------
	private boolean setZoomsLevel( int[] availableZoomLevels )
	//----------------------------------------------------------------------------------------------
	{
		// First pass keeps each slot's own zoom when the map has it, else -1; the second pass
		// walks from the end, filling each -1 with the nearest available zoom at a higher index.
		// For a table {8,9,10,11} and available {9,11} this gives {-1,9,-1,11}, then {9,9,11,11};
		// with only {9} it gives {9,9,-1,-1}.
		mMapZoomLevels = new int[ MapScale.mapZoomLevels.length ];

		for ( int index=0; index < mMapZoomLevels.length; index++ )
		{
			if ( IsThisZoomLevelAvailable( MapScale.mapZoomLevels[ index ], availableZoomLevels ) )
				mMapZoomLevels[ index ] = MapScale.mapZoomLevels[ index ];
			else
				mMapZoomLevels[ index ] = -1;
		}

		int lastExistingScale = -1;
		for ( int index = mMapZoomLevels.length - 1; index >= 0; index-- )
		{
			if ( mMapZoomLevels[ index ] != -1 ) lastExistingScale = mMapZoomLevels[ index ];
			else mMapZoomLevels[ index ] = lastExistingScale;
		}
		return true;
	}

	//----------------------------------------------------------------------------------------------
	public boolean loadTile( Cursor cursor, TileCache mapSet1, TileCache mapSet2, int start1, int start2 )
	//----------------------------------------------------------------------------------------------
	{
		// Column and row in the grid's numbering (an MBTiles row in the cursor counts from the south).
		if ( copyTile( mapSet1.mStartColumn + start1, mapSet1.mStartRow + start2, mapSet1, mapSet2 ) == true )
			return true;

		// Column 2 is the image column in both tile queries; out-of-memory and other failures
		// leave the slot null and return false, which LoadBitmaps does not check, and a blob
		// BitmapFactory cannot decode stores null while still returning true.
		try
		{
			byte[] image = cursor.getBlob(2);
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			mapSet1.mBitmap[  start1 ][ start2 ] = bitmap;
			return true;
		}
		catch ( OutOfMemoryError error )
		{
			mapSet1.mBitmap[  start1 ][ start2 ] = null;
			return false;
		}
		catch ( Exception exception )
		{
			mapSet1.mBitmap[ start1  ][ start2 ] = null;
			return false;
		}
	}

	//----------------------------------------------------------------------------------------------
	public boolean copyTile( int column, int row, TileCache targetMapSet, TileCache sourceMapSet )
	//----------------------------------------------------------------------------------------------
	{
		// Reuse happens only when sourceMapSet.matches accepts the cell for the target's scale
		// order and map file; the absolute column and row are then shifted into each grid's own
		// offsets.
		if ( sourceMapSet.matches( column, row, targetMapSet.mScaleOrder,targetMapSet.mMapSource ) == false ) return false;

		targetMapSet.mBitmap[ column - targetMapSet.mStartColumn ][ row - targetMapSet.mStartRow ] =
				sourceMapSet.mBitmap[ column - sourceMapSet.mStartColumn ][ row - sourceMapSet.mStartRow ];
		// A null bitmap in the source counts as a miss, so loadTile falls back to the database.
		if ( targetMapSet.mBitmap[ column - targetMapSet.mStartColumn ][ row - targetMapSet.mStartRow ] == null ) return false;

		return true;
	}

	//----------------------------------------------------------------------------------------------
	private boolean LoadBitmaps( TileCache mapSet, TileCache oldMapSet )
	//----------------------------------------------------------------------------------------------
	{
		// The map file name is stored before the size checks so later copyTile comparisons against
		// this grid use the current map.
		mapSet.mMapSource = mSelectedMapFileName;
		// A negative count means the end tile lies before the start, so nothing is loaded.
		if ( mapSet.mRows < 0 ) return false;
		if ( mapSet.mColumns < 0 ) return false;

		// Allocated as [columns][rows], so the first index is the column offset, matching loadTile
		// and copyTile.
		mapSet.mBitmap =
				( Bitmap[][] ) Array.newInstance( Bitmap.class, mapSet.mColumns, mapSet.mRows );
		if ( mapSet.mBitmap == null ) return false;

		SQLiteDatabase database = databaseOpen();
		if ( database == null ) return false;

		// Both tile bounds from CountTilesRange are inclusive.
		for ( int column = mapSet.mStartColumn; column <= mapSet.mEndColumn; column++ )
			for ( int row = mapSet.mStartRow; row <= mapSet.mEndRow; row++ )
			{
				try
				{
					if ( database.isOpen() == false ) continue;
					// Indexed by scale order; CountTilesRange has already rejected slots holding
					// -1.
					Cursor cursor = getTileCursor( database,
							mMapZoomLevels[ mapSet.mScaleOrder ], column, row );
					if ( cursor == null )
					{
						databaseClose( database );
						return false;
					}
					try
					{
						// A tile absent from the database leaves its slot null instead of failing
						// the load.
						if ( cursor.getCount() > 0 )
						{
							cursor.moveToFirst();
							loadTile( cursor, mapSet, oldMapSet,
									column - mapSet.mStartColumn, row - mapSet.mStartRow );
						}
					}
					finally
					{
						// Each cell's cursor is closed before the next query, including when
						// loadTile throws.
						cursor.close();
					}
				}
				catch ( SQLiteException exception )
				{
					// Any query error aborts the whole grid; cells already filled remain in
					// mapSet.mBitmap.
					databaseClose( database );
					return false;
				}
				catch ( Exception error )
				{
					databaseClose( database );
					return false;
				}
			}

		databaseClose( database );
		return true;
	}

	//----------------------------------------------------------------------------------------------
	public boolean CountTilesRange( float latDegree, float lonDegree, float radius, int scaleOrder, TileCache mapSet )
	//----------------------------------------------------------------------------------------------
	{
		try
		{
			// Rejects when no zoom serves this scale, when the centre is beyond ±85 degrees
			// latitude, when the longitude is -1000000, or when no map is selected.
			if (
					mMapZoomLevels == null ||
							mMapZoomLevels[ scaleOrder ] == -1 ||
							latDegree > 85 ||
							latDegree < -85 ||
							lonDegree == -1000000.0F ||
							mSelectedMapPath == null
					)
				return false;

			// For example a radius of 11110 m gives about 0.1 degrees of latitude, and at latitude
			// 60 the longitude span doubles to about 0.2 degrees because cos 60 = 0.5.
			double deltaLatDegree = radius / ONE_EQUATOR_DEGREE_METRE;
			double deltaLonDegree = deltaLatDegree / Math.cos( Math.toRadians( latDegree ) );

			mapSet.mStartLat = latDegree;
			mapSet.mStartLon = lonDegree;

			mMinLat = latDegree - deltaLatDegree;
			mMaxLat = latDegree + deltaLatDegree;
			mMinLon = lonDegree - deltaLonDegree;
			// Wraps the box edges into -180..180; near the antimeridian the end column can then
			// come before the start, giving a negative count that LoadBitmaps rejects.
			if ( mMinLon < -180.0 ) mMinLon += 360.0;
			mMaxLon = lonDegree + deltaLonDegree;
			if ( mMaxLon > 180.0 ) mMaxLon -= 360.0;

			int[] tile1 = new int[2];
			int[] tile2 = new int[2];

			// The north-west corner gives the start tile and the south-east corner the end tile,
			// since rows grow southward and columns eastward.
			MBTiles.getTileNumber( mMaxLat, mMinLon, mMapZoomLevels[ scaleOrder ], tile1 );
			MBTiles.getTileNumber( mMinLat, mMaxLon, mMapZoomLevels[ scaleOrder ], tile2 );

			mapSet.mStartColumn = tile1[ 0 ];
			mapSet.mStartRow = tile1[ 1 ];
			mapSet.mEndColumn = tile2[ 0 ];
			mapSet.mEndRow = tile2[ 1 ];
			mapSet.mColumns = mapSet.mEndColumn - mapSet.mStartColumn + 1;
			mapSet.mRows = mapSet.mEndRow - mapSet.mStartRow + 1;
			return true;
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
			return false;
		}
	}

	//----------------------------------------------------------------------------------------------
	public static Bitmap loadBitmapFromFile( String fileName )
	//----------------------------------------------------------------------------------------------
	{
		try
		{
			// Requests 32-bit ARGB pixels; decodeFile itself returns null when the file cannot be
			// decoded.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeFile( fileName, options );
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
			return null;
		}
	}

	//----------------------------------------------------------------------------------------------
	public static boolean insertTileToRMapsTable(
			SQLiteDatabase db, int mZoom, int x, int y,
			File file )
	//----------------------------------------------------------------------------------------------
	{
		// Any readable image is re-encoded as PNG before storing, and its pixels are recycled once
		// the bytes exist.
		Bitmap bitmap = loadBitmapFromFile( file.getAbsolutePath() );

		if ( bitmap == null ) return false;

		byte[] image = MBTiles.getBitmapAsByteArray( bitmap );
		bitmap.recycle();

		if ( image == null ) return false;

		ContentValues values = new ContentValues();
		// Zoom and coordinates are stored as given, with no RMAPS_MAC mirroring, so the caller
		// must pass the stored RMaps zoom.
		values.put( RMAPS_ZOOM_LEVEL, mZoom);
		values.put( RMAPS_COLUMN, x);
		values.put( RMAPS_ROW, y);
		values.put( RMAPS_DATA, image);

		try
		{
			// insertOrThrow raises SQLException on a constraint failure, which is reported by a
			// false return.
			db.insertOrThrow(RMAPS_TABNAME, null, values);
		}
		catch ( SQLException exception )
		{
			exception.printStackTrace();
			return false;
		}
		return true;
	}

	//----------------------------------------------------------------------------------------------
	private boolean LoadCopyright( String name )
	//----------------------------------------------------------------------------------------------
	{
		// Later checks override earlier ones, so a path containing both "OSM" and "TPO" gives 2; a
		// path with none of them gives 0.
		mCopyright = 0;
		if ( name == null )
		{
			return false;
		}
		if ( name.contains( "OSM" ) ) mCopyright = 1;
		if ( name.contains( "OTM" ) ) mCopyright = 1;
		if ( name.contains( "TPO" ) ) mCopyright = 2;
		return true;
	}
	//----------------------------------------------------------------------------------------------
	public boolean LoadTiles( float latDegree, float lonDegree, float radius, TileCache newMapSet, TileCache oldMapSet )
	//----------------------------------------------------------------------------------------------
	{
		// CountTilesRange must run first because it fills the tile bounds and sizes that
		// LoadBitmaps reads from newMapSet.
		if ( mMapZoomLevels == null ) return false;

		if ( CountTilesRange( latDegree, lonDegree, radius, newMapSet.mScaleOrder, newMapSet ) == false )
			return false;

		if ( LoadBitmaps( newMapSet, oldMapSet ) == false )
			return false;

		return true;
	}

	//----------------------------------------------------------------------------------------------
	public String getMapName()
	//----------------------------------------------------------------------------------------------
	{
		// Maps both null and empty to null, so callers test a single case.
		if ( mSelectedMapName == null ) return null;
		if ( mSelectedMapName.isEmpty() ) return null;
		return mSelectedMapName;
	}

	//----------------------------------------------------------------------------------------------
	public String getSelectedMapName( boolean stripZoomLevelFromName )
	//----------------------------------------------------------------------------------------------
	{
		// The catch covers a null name, for which removeZLFromName throws, and returns "".
		String mapName = mSelectedMapName;
		try
		{
			if ( stripZoomLevelFromName ) mapName = removeZLFromName( mapName );
			return mapName;
		}
		catch ( Exception error ) { return ""; }
	}

	//----------------------------------------------------------------------------------------------
	public int getCopyright(  )
	//----------------------------------------------------------------------------------------------
	{
		// Reflects the path of the most recent databaseOpen attempt.
		return mCopyright;
	}
}
