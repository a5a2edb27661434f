/*
 * Reads and writes raster map tiles kept in SQLite databases that have a "tiles" table keyed by x,
 * y, z and s, found in the directory given by DataFolderDlg.GetRMapDirectory().
 * FindDefaultDatabase chooses a database from a saved preference or the first matching file.
 * TryAtlas then reads that database's zoom list, either from a cached info table or by grouping
 * the tile rows, converts it with MAC_RMAP and maps it onto MapScale's scale orders. LoadTiles
 * turns a centre and distance into a column/row range with CountTilesRange, then LoadBitmaps fills
 * a MapSet's bitmap grid, reusing bitmaps from the set in use where they match. Each database
 * operation opens and closes its own connection, and mDBPath and mMapZoomLevels must be set by a
 * successful selection before tiles can load.
 */
package gps.ils.vor.glasscockpit;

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
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MBTiles  
{
	final public static String T_TABNAME = "tiles";
	final public static String T_ZOOM_LEVEL = "z";
	final public static String T_COLUMN = "x";
	final public static String T_ROW = "y";
	final public static String S = "s";
	final public static String T_DATA = "image";
	final public static String RMAPS_SUFFIX = ".sqlitedb";
	final public static String NO_CHART = "NO_CHART";
	
	final public static String INFO_TABNAME = "flyisfun_info";
	final public static String INFO_ID = "_id";
	final public static String INFO_TEXT = "text";
	final public static String COPYRIGHT_TABNAME = "c_info";
	final public static String COPYRIGHT_ID = "_id";
	final public static String COPYRIGHT_TEXT = "text";
	
	/**
	 * Metres per degree along the equator, used by CountTilesRange to turn a distance in metres
	 * into degrees.
	 */
	final  public static  double ONE_EQUATOR_DEGREE_METRE = 111099.6015625;
	/**
	 * Zoom values are converted in both directions as MAC_RMAP minus the value, so the mapping is
	 * its own inverse: a stored z of 12 becomes level 5, and level 5 is queried as z = 12.
	 */
	final  public static  int MAC_RMAP = 17;
	/**
	 * One entry per MapScale.mMapZoomLevels index (scale order), holding the converted level used
	 * for that scale, or -1 when none applies; null while no database is selected.
	 */
	public int[] mMapZoomLevels = null;

	
	
	private double mMinLat,mMaxLat;
	private double mMinLon,mMaxLon;
	private String mDBPath = null;
	public String mSelectedMapName = "";
	/**
	 * SystemClock.elapsedRealtime() milliseconds at the last successful TryAtlas.
	 */
	public long mLastMapSelectedTime = 0;
	final public static  long TIME_TO_SHOW_MAP_NAME = 15000;
	
	/**
	 * Bit flags rebuilt by LoadCopyright on every DBOpen; only bit 1 is ever set.
	 */
	private int mCopyright = 0;
	final public static  String OSM_COPYRIGTHT = "(c) OpenStreetMap contributors";
	
	
	
	/**
	 * Returns database names without the suffix, sorted, with firstItem put first when it is
	 * non-empty; returns null (not an empty array) when no file matches, even if firstItem is
	 * given. The suffix test ignores case, but the returned names keep their original case, and
	 * removeZL also strips firstItem.
	 */
	public static String[] GetAvailableFiles(String firstItem,boolean removeZL)
	{
		ArrayList<String> files = new ArrayList<String>();
		
		File folder = new File(DataFolderDlg.GetRMapDirectory()); 
		// Creates the directory when it is missing, so the listing below does not fail on first
		// use.
		folder.mkdirs();
		if (folder.exists() && folder.isDirectory())
		{
			File[] content = folder.listFiles();
        	if (content != null)
			{
				for (File f : content)
				{
					String name = f.getName();
					name = name.toLowerCase();
					if (name.endsWith(RMAPS_SUFFIX))
						files.add(f.getName().substring(0,f.getName().length() - RMAPS_SUFFIX.length())); 			
				}
			}
		}
		
		String s[] = null;
		if (files.size() == 0)
			return s;
		
		Collections.sort(files);
		
		if (firstItem.length() != 0)
			files.add(0,firstItem);
		
		s = new String[files.size()];
				
		for (int i = 0;i < files.size(); i++)
		{
			if (removeZL)
				s[i] = removeZLFromName(files.get(i));
			else
				s[i] = files.get(i);
		}
		
		return(s);	
	}
	
	/**
	 * Cuts from the first "-ZL" on, e.g. "Alps-ZL12" becomes "Alps"; the index > 0 test keeps a
	 * name that starts with "-ZL" whole.
	 */
	private static String removeZLFromName(String name)
	{
		int index = name.indexOf("-ZL");
		if (index > 0)
			return(name.substring(0,index));
		else
			return(name);
	}
	
	public String getSelectedMapName(boolean removeZL)
	{
		String map;
		try
		{
			map = mSelectedMapName;
			if (removeZL)
				map = removeZLFromName(map);
		}
		catch (Exception e)
		{
			map = "";
		}
		return(map);
	}

	
	/**
	 * Returns the first matching file in listFiles order (unsorted), suffix included, or "" when
	 * none matches.
	 */
	private String FindAnyDatabase(File folder)
	{
		File[] content = folder.listFiles();
    	if (content != null)
		{
			for (File f : content)
			{
				String name = f.getName();
				name = name.toLowerCase();
				if (name.endsWith(RMAPS_SUFFIX))
					return(f.getName()); 
			}
		}	
		return("");
	}
	
	private String RemovePostFix(String name)
	{
		if (name.toLowerCase().endsWith(RMAPS_SUFFIX))
			name = name.substring(0,name.length() - RMAPS_SUFFIX.length()); 
		return(name);
	}
	
	/**
	 * mDBPath is set first because GetAvailableZooms opens the database through it; on failure it
	 * is reset, so IsMapDatabasePresent reports false.
	 */
	private boolean TryAtlas(String DatabaseFilename)
	{
		mDBPath = DataFolderDlg.GetRMapDirectory() + "/" + DatabaseFilename;
		
		int[] zoomsList = GetAvailableZooms();
		if (zoomsList != null)
		{
			// Conversion must come before SetZoomsLevel, which compares the list against
			// MapScale.mMapZoomLevels in converted numbering.
			CovertZoomsFromRMapToMAC(zoomsList);
			SetZoomsLevel(zoomsList);
			mSelectedMapName = RemovePostFix(DatabaseFilename);
			mLastMapSelectedTime = SystemClock.elapsedRealtime();
			return(true);
		}
		else
		{
			mDBPath = null;
			mSelectedMapName = "";
			return(false);
		}

	}
	
	/**
	 * Clears the selection, then reads the "RMapSQLiteFileName" preference. NO_CHART (ignoring
	 * case) leaves no map selected and still returns true. An empty or unusable name falls back to
	 * the first database found. Returns false when the folder is not a directory or when no
	 * database opens.
	 */
	public boolean FindDefaultDatabase(Context context)
	{
		String name;
		mDBPath = null;
		mSelectedMapName = "";
		mMapZoomLevels = null;
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		File folder = new File(DataFolderDlg.GetRMapDirectory()); 
		folder.mkdirs();
		if (folder.exists() && folder.isDirectory())
		{
			// ensure that folder exists now
			name  = prefs.getString("RMapSQLiteFileName", "");
			if (name.compareToIgnoreCase(MBTiles.NO_CHART) == 0)
			{
				mDBPath = null; // no chart chosen intentionally, don't auto select
				mSelectedMapName = "";
			}
			else if (name.length() == 0)
			{
				// no default atlas
				name = FindAnyDatabase(folder); 
				return(TryAtlas(name));
			}
			else if (TryAtlas(name))
			{
				return(true);
			}
			else // error or not found, try any atlas
			{
				name = FindAnyDatabase(folder); 
				return(TryAtlas(name));
			}
			return(true);
		}
		else
		{
			return(false);
		}
	}
	
	public boolean IsMapDatabasePresent()
	{
		return(mDBPath != null);
	}
	
	private SQLiteDatabase DBOpen()
	{
		SQLiteDatabase _DB;
		if (mDBPath == null)
			return(null);
		
		try
		{
			_DB = SQLiteDatabase.openDatabase(mDBPath,null,SQLiteDatabase.OPEN_READWRITE);
			LoadCopyright(mDBPath);
		}
		catch (SQLiteException e) 
		{
			LoadCopyright("@#$%$%%");
			_DB = null;
		} 
		catch (Exception e) 
		{
			LoadCopyright("@#$%$%%");
			_DB = null;
		}
		return(_DB);	
	}
	
	/**
	 * Returns false both for a null handle and for a close that throws.
	 */
	public boolean DBClose(SQLiteDatabase _DB)
	{
		if (_DB != null)
		{
			try
			{
				_DB.close();
				return(true);
			}
			catch (SQLiteException e)
			{			
				return(false);
			}
			catch (Exception e)
			{			
				return(false);
			}
		}
		return(false);
	}
	
	/**
	 * Converts in place, e.g. {12, 14} becomes {5, 3}.
	 */
	private void CovertZoomsFromRMapToMAC(int[] zoomList)
	{
		for (int i = 0; i < zoomList.length; i++)
			zoomList[i] = MAC_RMAP - zoomList[i];
	}
	
	private boolean IsThisZoomLevelAvailable(int level,int[] list)
	{
		for (int i = 0; i < list.length;i++)
		{
			if (level == list[i])
				return(true);
		}
		return(false);
	}
		
	/**
	 * Example: with MapScale levels {3,4,5,6} and available {4,6}, the first pass gives
	 * {-1,4,-1,6}. The backward fill then gives {4,4,6,6}, so each gap takes the next available
	 * level at a higher index. Gaps after the last available entry stay -1 because last starts at
	 * -1: available {4} gives {4,4,-1,-1}.
	 */
	private boolean SetZoomsLevel(int[] availableZooms)
	{
		
		mMapZoomLevels = new int[MapScale.mMapZoomLevels.length];
		
		// keep only the levels present in the database
		for (int i = 0; i < mMapZoomLevels.length;i++)
		{
			if (IsThisZoomLevelAvailable(MapScale.mMapZoomLevels[i],availableZooms))
				mMapZoomLevels[i] = MapScale.mMapZoomLevels[i];
			else
				mMapZoomLevels[i] = -1; // nope
		}
		
		// fill rest
		int last = -1;
		for (int i = mMapZoomLevels.length - 1;i >= 0;i--)
		{
			if (mMapZoomLevels[i] != -1)
				last = mMapZoomLevels[i];
			else
				mMapZoomLevels[i] = last;
		}
		
		return(true);
	}
	

	
	/**
	 * Caches the zoom list as one colon-joined row, e.g. {10,12,14} becomes "10:12:14". The values
	 * are raw database z values, because GetAvailableZooms calls this before any conversion.
	 * CREATE TABLE throws when the table already exists, so a second save fails.
	 */
	private boolean SaveAvailableZooms(int[] availableZooms,SQLiteDatabase _DB)
	{
		if (availableZooms != null)
		{
		 // create the cache table with the zoom list
		 try 
		 {
		  _DB.beginTransaction();
		  String SQL = "CREATE TABLE "+INFO_TABNAME+" ("+INFO_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+INFO_TEXT+" TEXT    NOT NULL);"; 
		  _DB.execSQL(SQL);

		  ContentValues val = new ContentValues();
		  String text = "";
		  for (int i = 0; i < availableZooms.length;i++)
		  {
			  if (i != 0)
				  text += ":";
			  text += availableZooms[i];
		  }
		  
		  val.put(INFO_TEXT,text);
		  _DB.insertOrThrow(INFO_TABNAME, null, val);
		  
		  _DB.setTransactionSuccessful();
		  _DB.endTransaction();
		  return(true);
		 } 
		 catch (SQLiteException e) 
		 {
		  	 try 
		  	 {
		  		// Ending without setTransactionSuccessful rolls back any partial table creation or
		  		// insert.
		  		if (_DB.inTransaction()) _DB.endTransaction();
		  	 }
		  	 catch (SQLiteException e2)
		  	 {
		  		e.printStackTrace();
		  	 }
		 }
		}
		return(false);
	}
	
	/**
	 * Reads column 1 (text, after _id) of the first row only. A missing table throws
	 * SQLiteException, and a non-numeric item throws NumberFormatException; both return null,
	 * which makes the caller scan the tiles instead.
	 */
	private int[] GetAvailableZoomsFromInfoTable(SQLiteDatabase _DB)
	{
		int[] availableZooms = null;

		try
		{
			Cursor c = _DB.rawQuery("SELECT * FROM "+INFO_TABNAME,null);
			if (c == null)
				return(null);

			if (c.getCount() <= 0)
			{
				c.close();
				return(null);
			}
				



		
			c.moveToFirst();
			String text = c.getString(1);
			String[] items = text.split("[:]");
			if (items.length > 0)
			{
				availableZooms = new int[items.length];
				for (int i = 0; i < items.length;i++)
					availableZooms[i] = Integer.valueOf(items[i]);
			}
			c.close();
		}
		catch (SQLiteException e2)
		{
			return(null);
		}
		catch (Exception e2)
		{
			return(null);
		}
		return(availableZooms);
	}
	
	/**
	 * Returns raw database z values, ascending when built from the tiles, or null when the
	 * database cannot be opened or has no tiles; callers do the MAC_RMAP conversion.
	 */
	private int[] GetAvailableZooms()
	{
		SQLiteDatabase _DB;
		_DB = DBOpen();
		if (_DB == null)
			return(null);

		// check if info table exists
		int availableZooms[] = GetAvailableZoomsFromInfoTable(_DB);
		if (availableZooms != null)
		{
			DBClose(_DB);
			return(availableZooms);
		}
			
		// no info table, build the zoom list from the tiles
		Cursor c;
		try
		{
			// GROUP BY yields each distinct zoom once, so the array length equals the number of
			// zoom levels present.
			c = _DB.rawQuery("SELECT "+T_ZOOM_LEVEL+" FROM "+T_TABNAME+" GROUP BY "+T_ZOOM_LEVEL+" ORDER BY "+T_ZOOM_LEVEL,null);
			if (c == null)
			{
				DBClose(_DB);
				return(null);
			}

			// database corrupted
			if (c.getCount() <= 0)
			{
				c.close();
				DBClose(_DB);
				return(null);
			}
		
			// read infos;
			c.moveToFirst();
			availableZooms = new int[c.getCount()];
			int entries = 0;
			while (c.isAfterLast() == false)
			{
				availableZooms[entries] = c.getInt(0);
				entries++;
				c.moveToNext();
			}

	
			c.close();
		}
		catch (SQLiteException e2)
		{
			DBClose(_DB);
			return(null);
		}
		catch (Exception e2)
		{
			DBClose(_DB);
			return(null);
		}
		
		// save it if it fails >> not a big deal
		SaveAvailableZooms(availableZooms,_DB); 
		DBClose(_DB);
		
		return(availableZooms);
	}
	
	/**
	 * Computes Web Mercator tile indices, with rows counted from the north. Example: lat 0, lon 0,
	 * zoom 1 gives column floor(0.5*2)=1 and row floor((1-ln(1)/π)/2*2)=1.
	 */
	public static void GetTileNumber(final double lat,final double lon,final int zoom,int[] colsRows) 
	{
		colsRows[0] = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
		colsRows[1] = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));
	}

	class BoundingBox 
	{
		double south;
		double north;
		double west;
		double east;

	}
	
	/**
	 * The north edge comes from row y and the south edge from y + 1, because row numbers grow
	 * southward.
	 */
	public BoundingBox Tile2boundingBox(final int x,final int y,final int zoom) 
	{
		BoundingBox bb = new BoundingBox();
		bb.north = Tile2lat(y, zoom);
		bb.south = Tile2lat(y + 1, zoom);
		bb.west = Tile2lon(x, zoom);
		bb.east = Tile2lon(x + 1, zoom);
		return bb;
	}

	/**
	 * Example: x=1, z=1 gives 1/2*360-180 = 0 degrees.
	 */
	public static double Tile2lon(int x, int z)
	{
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}

	public static double Tile2lat(int y, int z) 
	{
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
	
	/**
	 * Builds a box of half-side mapDistanceMetres around the centre and widens the longitude
	 * half-span by 1/cos(lat). For example, 11110 m is about 0.1°, which becomes 0.2° of longitude
	 * at lat 60. The top-left tile comes from (maxLat, minLon) and the bottom-right from (minLat,
	 * maxLon), and the range is written into mapSet. Latitudes beyond ±85 and a centerLon of
	 * -1000000 are rejected.
	 */
	public boolean CountTilesRange(float centerLat,float centerLon,float mapDistanceMetres,int scaleOrder,MapSet mapSet)
	{
		int[] colsRowsFrom = new int[2];
		int[] colsRowsTo = new int[2];
		
		try
		{
			// no map database or too low scale
			if (mMapZoomLevels == null || mMapZoomLevels[scaleOrder] == -1)
				return(false);
			if (centerLat > 85 || centerLat < -85 || centerLon == -1000000 || mDBPath == null)
				return(false);
			
			double distInDegrees = mapDistanceMetres / ONE_EQUATOR_DEGREE_METRE;
			double latDist = distInDegrees;
			double lonDist = distInDegrees / Math.cos(Math.toRadians(centerLat));
		    
		    mapSet.mStartLat = centerLat;
		    mapSet.mStartLon = centerLon;
		    mMinLat = centerLat - latDist;
		    mMaxLat = centerLat + latDist;
		    mMinLon = centerLon - lonDist;
		    if (mMinLon < -180.00)
		    	mMinLon += 360;
		    mMaxLon = centerLon + lonDist;
		    if (mMaxLon > 180.00)
		    	mMaxLon -= 360;

		    GetTileNumber(mMaxLat,mMinLon,mMapZoomLevels[scaleOrder],colsRowsFrom);
		    GetTileNumber(mMinLat,mMaxLon,mMapZoomLevels[scaleOrder],colsRowsTo);

		    mapSet.mStartColumn = colsRowsFrom[0];
		    mapSet.mStartRow = colsRowsFrom[1];
		    mapSet.mEndColumn = colsRowsTo[0];
		    mapSet.mEndRow = colsRowsTo[1];
		    mapSet.mColumns = mapSet.mEndColumn - mapSet.mStartColumn + 1;
		    mapSet.mRows = mapSet.mEndRow - mapSet.mStartRow + 1;
		    
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return(false);
		}
		
		return(true);
	}
	
	/**
	 * Reuses the Bitmap reference (not a copy) from setInUse when that set covers col/row at the
	 * same scale order and map source. Returns true only when the reused cell is non-null, so a
	 * null cell still gets loaded from the database.
	 */
	public boolean CopyTile(int col,int row,MapSet setToLoad,MapSet setInUse)
	{
		// check map source
		if (setInUse.ContainColumnRow(col,row,setToLoad.mScaleOrder,setToLoad.mMapSource) == true)
		{
			// get bitmap from prev set
			setToLoad.mBitmap[col - setToLoad.mStartColumn][row - setToLoad.mStartRow] =
                setInUse.mBitmap[col - setInUse.mStartColumn][row - setInUse.mStartRow];

			if (setToLoad.mBitmap[col - setToLoad.mStartColumn][row - setToLoad.mStartRow] != null)
				return(true);
			else
				return(false);
		}
		else
			return(false);
	}
	
	/**
	 * The cursor must be positioned on a row with x, y and image in columns 0, 1 and 2. A decode
	 * failure or OutOfMemoryError leaves the cell null and returns false.
	 */
	public boolean LoadTile(Cursor c,MapSet setToLoad,MapSet setInUse)
	{
		Bitmap bmp;
		int xx,yy;

		
		xx = c.getInt(0);
		yy = c.getInt(1);	
		
		// check if its in prev set
		// if its same map and same scale, it can be used
		// also in this state I don't need a new bitmap, so there is no way to receive and "OutOfMemoryError"
		if (CopyTile(xx,yy,setToLoad,setInUse) == true)
			return(true);
		
		try
		{
			byte[] blob = c.getBlob(2);
			bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			setToLoad.mBitmap[xx - setToLoad.mStartColumn][yy - setToLoad.mStartRow] = bmp;
		}
		catch (Exception e)
		{
			setToLoad.mBitmap[xx - setToLoad.mStartColumn][yy - setToLoad.mStartRow] = null;
			return(false);
		}
		catch (OutOfMemoryError e)
		{
			setToLoad.mBitmap[xx - setToLoad.mStartColumn][yy - setToLoad.mStartRow] = null;
			return(false);
		}
		return(true);
	}
	
	/**
	 * The file name part of mDBPath identifies the map source in the reuse check of CopyTile.
	 */
	private String GetMapSource()
	{
		String[] lst = mDBPath.split("/");
		if (lst.length == 0)
			return("");
		else
			return(lst[lst.length - 1]);
	}
	
	/**
	 * Allocates a grid of mColumns by mRows indexed [col - mStartColumn][row - mStartRow] and runs
	 * one query per cell. Cells with no matching row stay null. The query converts the scale
	 * order's level back to a stored z with MAC_RMAP.
	 */
	public boolean LoadBitmaps(MapSet setToLoad,MapSet setInUse)
	{
	     SQLiteDatabase _DB;
	
	     setToLoad.mMapSource = GetMapSource();
	   
	   // should not happen, but check due to consistence
	   if (setToLoad.mRows < 0 || setToLoad.mColumns < 0)	
	   {
			  //no bitmaps
		     return(false);
	   }
	   	   
	   setToLoad.mBitmap = new Bitmap[setToLoad.mColumns][setToLoad.mRows];
	   if (setToLoad.mBitmap == null)
	   {
		     //no memory - very critical error
		     return(false);
	   }
	     
	   _DB = DBOpen();  
	   if (_DB == null)
	   {
			 return(false);
	   }
	   
	   try
	   {
           Cursor c;
           String SQL;
           for (int x = setToLoad.mStartColumn; x <= setToLoad.mEndColumn; x++)
	      	  for (int y = setToLoad.mStartRow; y <= setToLoad.mEndRow; y++)
	      	  {
	      		 // Queries are skipped once the connection is no longer open, leaving the
	      		 // remaining cells null.
	      		 if (_DB.isOpen())
	      		 {
	                  SQL = "SELECT "+T_COLUMN+","+T_ROW+","+T_DATA+" FROM "+T_TABNAME+" WHERE ";
		   			  SQL += "("+T_ZOOM_LEVEL+"=" + (MAC_RMAP - mMapZoomLevels[setToLoad.mScaleOrder]) + ") AND ("+T_COLUMN+"="+x+") AND ("+T_ROW+"="+y+")";
			      	  c = _DB.rawQuery(SQL,null);
				      if (c == null)
				      {
				    	    DBClose(_DB);
				    	    return(false);
				      }
				      if (c.getCount() > 0)
				      {
				     	     c.moveToFirst();
		   		             LoadTile(c,setToLoad,setInUse);
		   			  }
				      c.close();
	      		 }
	      	  }
           
	   }
	   catch (SQLiteException e2)
	   {
		   DBClose(_DB);
		   return(false);
	   } 
	   catch (Exception e2)
	   {
		   DBClose(_DB);
		   return(false);
	   } 

	   DBClose(_DB);
	   return(true);
	}
	
	/**
	 * setToLoad.mScaleOrder must be set by the caller; it chooses both the tile range's zoom and
	 * the queried z.
	 */
	public boolean LoadTiles(float centerLat,float centerLon,float mapDistanceMetres,MapSet setToLoad,MapSet setInUse)
	{
		if (mMapZoomLevels == null)
		{
			return(false);
		}
		
		// compute the range of tiles to load
	   	if (CountTilesRange(centerLat,centerLon,mapDistanceMetres,setToLoad.mScaleOrder,setToLoad) == false)
	   		return(false);

	   	return(LoadBitmaps(setToLoad,setInUse));
	}
	
	/**
	 * Sets bit 1 when the path contains "-ZL", "OSM" or "OTM", and leaves 0 otherwise or for a
	 * null path.
	 */
	private boolean LoadCopyright(final String databasePath)
	{
		mCopyright = 0;
		if (databasePath == null)
			return(false);
		if (databasePath.contains("-ZL"))
			mCopyright |= 1;
		if (databasePath.contains("OSM"))
			mCopyright |= 1;
		if (databasePath.contains("OTM"))
			mCopyright |= 1;
		return(true);
	}

	
	public int GetCopyright()
	{
		return(mCopyright);
	}
	
	/**
	 * Creates the c_info table with a single row of attribution text; returns false if the table
	 * already exists or the database cannot be opened.
	 */
	public boolean SaveOSMCopyrightInfo()
	{
		SQLiteDatabase _DB;
	    boolean success = false;
		//get db handle
		_DB = DBOpen();
		if (_DB == null)
			return(false);

		try
		{
			 String SQL = "CREATE TABLE "+COPYRIGHT_TABNAME+" ("+COPYRIGHT_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+COPYRIGHT_TEXT+" TEXT    NOT NULL);"; 
			 _DB.execSQL(SQL);
			 ContentValues val = new ContentValues();
			 val.put(COPYRIGHT_TEXT, OSM_COPYRIGTHT);
			 _DB.insertOrThrow(COPYRIGHT_TABNAME, null, val);
			 success = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		DBClose(_DB);
		return(success);
	}
	
	/**
	 * Drops c_info; returns false when the table does not exist or the database cannot be opened.
	 */
	public boolean RemoveOSMCopyrightInfo()
	{
		SQLiteDatabase _DB;
	    boolean success = false;
		//get db handle
		_DB = DBOpen();
		if (_DB == null)
			return(false);

		try
		{
			 String SQL = "DROP TABLE c_info"; 
			 _DB.execSQL(SQL);
			 success = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		DBClose(_DB);
		return(success);
	}


	
	/**
	 * Returns the file name, suffix included, or null when no database is selected.
	 */
	public String GetMapName()
	{
		if (mDBPath == null)
			return(null);
		
		String[] lst = mDBPath.split("[/]");
		return(lst[lst.length - 1]);
	}
		
	
	/**
	 * Reopens the database (possibly writing the info cache) without changing mMapZoomLevels,
	 * converts the levels and lists them from last to first. Example: raw {10,12} becomes {7,5},
	 * printed as "5, 7". Returns "" when no zooms are found.
	 */
	public String GetAvailableZoomList()
	{
		String out = "";
		int[] availableZooms = GetAvailableZooms();
		if (availableZooms != null)
		{
			CovertZoomsFromRMapToMAC(availableZooms);
			for (int i = availableZooms.length - 1;i >= 0;i--)
			{
				out += availableZooms[i];
				if (i != 0)
					out += ", ";
			}
		}
		return(out);
	}

	/**
	 * The primary key spans x, y, z and s. Returns false when the table already exists or creation
	 * fails.
	 */
	public static boolean createRMapsTable(SQLiteDatabase database)
	{
		try // DOESN'T EXISTS
	    {
	        String SQL = "CREATE TABLE "+T_TABNAME+" ("+T_COLUMN+" INTEGER,"+T_ROW+" INTEGER,"+T_ZOOM_LEVEL+" INTEGER,"+S+" INTEGER,"+T_DATA+" BLOB,PRIMARY KEY ("+T_COLUMN+","+T_ROW+","+T_ZOOM_LEVEL+","+S+"))"; 
	 	    database.execSQL(SQL);
	        return(true);
	    }
	    catch (SQLiteException e)
	    {
	    	// NOT CREATED MUST BE FOUND
	    	return(false);
	    }
	    catch (Exception e)
	    {
	    	// NOT CREATED MUST BE FOUND
	    	return(false);
	    }
	}
	
	/**
	 * decodeFile returns null for an unreadable or non-image file, so callers must test for null.
	 */
	public static Bitmap loadBitmapFromFile(final String filePathBmp)
	{
		Bitmap bmp = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    bmp = BitmapFactory.decodeFile(filePathBmp,options);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bmp = null;
		}
	    return bmp;
	}	
	
	public static byte[] getBitmapAsByteArray(final Bitmap bitmap)
	{
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument of 0 has no effect on the output.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
	    return outputStream.toByteArray();
	}
	
	/**
	 * Stores zoom exactly as given, with no MAC_RMAP conversion, and leaves the s column unset.
	 * The decoded bitmap is recycled right after encoding to release its pixels. Insert failures
	 * such as key conflicts throw SQLException and return false.
	 */
	public static boolean insertTileToTable(final SQLiteDatabase database,final int zoom,int column,int row,final File bmpFile)
	{
		final String filePath = bmpFile.getAbsolutePath();
		Bitmap bitmap = loadBitmapFromFile(filePath);
		if(bitmap != null)
		{
			byte[] data = getBitmapAsByteArray(bitmap);
			bitmap.recycle();	
			if(data != null)
			{
				ContentValues values = new ContentValues();
				values.put(T_ZOOM_LEVEL,zoom);
				values.put(T_COLUMN,column);
				values.put(T_ROW,row);
				values.put(T_DATA,data);
				try 
				{
					database.insertOrThrow(T_TABNAME,null,values);
					return(true);
				}
				catch(SQLException e)
				{
					e.printStackTrace();
					return(false);
				}
			}
			return(false);
		}
		else
		{
			return(false);
		}
	}

	
}
