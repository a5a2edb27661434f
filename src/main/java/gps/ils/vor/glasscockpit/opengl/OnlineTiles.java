package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;

/**
 * Downloads map or rainfall tiles for a rectangle around a centre point, optionally through a tile
 * cache, and fills a TileCache with one newest frame plus, for the rainfall source, older frames.
 */
public class OnlineTiles {
	private static final String TAG = "OnlineTiles";
	private static final boolean DBG = false;
	/** Setting: address of the rain radar's frame list. */
	public static final String SERVER_URL_KEY = "OnlineTiles.serverUrl";
	private static final String RADAR_LIST_URL = "https://api.rainviewer.com/public/weather-maps.json";
	private static String serverUrl = RADAR_LIST_URL;
	
	private double maxLat;
	private double maxLon;
	private double minLat;
	private double minLon;
	private MapSourceConfig mapSource;
	private TileDatabase tileCache;
	public int[] mapZoomLevels;
	
	// For rainfall display
	private long rainfallUsedTimestamp = 0;			// Newest timestamp used for the rainfall layer; 0 if none
	private volatile int rainfallFrameCount = 1;	// How many frames (incl. newest) to load for rainfall; set by setRainfallFrameCount()
	
	public OnlineTiles() {
        super();
        mapSource = new MapSourceConfig();
        tileCache = new TileDatabase();
        mapZoomLevels = null;
	}
/*
 * Static helpers
 */

	public static Bitmap loadBitmap(String strUrl) {
		// Load one tile from REST server
		Bitmap mapBmp;
		InputStream in = null;
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 1;
			in = AppUtils.openHttpsStream(strUrl);
			if(in != null) {
				if(DBG) Log.i(TAG, "TileCache decodeStream for " + strUrl);
				mapBmp = BitmapFactory.decodeStream(in, null, bmOptions);
				return mapBmp;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if(in != null) try { in.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Line breaks are dropped, so the result is all lines joined together. On a read error the
	 * text read so far is returned.
	 */
	public static String readStream(InputStream in) {
		// Read stream into String
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (reader != null){
    			try {
    				reader.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return sb.toString();
	}
	
/*
 * Main functions - called from outside the class
 */
	
	public final boolean isReady() {
		try {
			return mapSource.isValid();
		} catch (Exception e) {
			return false;
		}
	}
	public final boolean isRainviewerSource() {
		try {
			return mapSource.url.contains("tilecache.rainviewer.com");	// Checks if the source is the Rainviewer rainfall data source
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Types 1 and 2 fall back to a bundled asset when the text is null or empty; any other type
	 * resets the source and keeps res true. Zoom levels and the cache are only set up when parsing
	 * succeeds.
	 */
	public final boolean setMapSource(Context context, int srcType, String appFilesDir, String fName) {
		String sourceStr = null;
		boolean res = true;
		serverUrl = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_KEY, RADAR_LIST_URL);
		if(DBG) Log.i(TAG, "TileCache setMapSource(" + srcType + ", " + appFilesDir + " - " + fName + ")");
		switch (srcType) {
		case 1:		// TYPE_MAP_FROM_ASSET
			sourceStr = AppUtils.readAssetText(context, appFilesDir, fName);
			if(AppUtils.isNullOrEmpty(sourceStr)) sourceStr = AppUtils.readAssetText(context, "WeatherTileServers", "Universal blue low res.txt");
			res = mapSource.parse(sourceStr);
			break;
		case 2:		// TYPE_MAP_FROM_FILE
			sourceStr = AppUtils.readFileText(appFilesDir + "/" + fName);
			if(AppUtils.isNullOrEmpty(sourceStr)) sourceStr = AppUtils.readAssetText(context, "WeatherTileServers", "Universal blue low res.txt");
			res = mapSource.parse(sourceStr);
			break;
		default:
			mapSource.reset();
			break;
		}
		if(res){
			// Set default levels for map zoom
			int[] zoomLevels;
			switch(mapSource.resolution) {
				case 2:
					zoomLevels = MapZoom.MAP_ZOOM_DEF_LEVELS_LO_RES;
					break;
				case 3:
					zoomLevels = MapZoom.MAP_ZOOM_DEF_LEVELS;
					break;
				case 4:
					zoomLevels = MapZoom.MAP_ZOOM_DEF_LEVELS_HI_RES;
					break;
				default:
					zoomLevels = MapZoom.MAP_ZOOM_DEF_LEVELS_LOWEST;
					break;
			}
			// Each default zoom level outside the source range becomes -1, then takes the next
			// in-range level after it. Example: {3, 5, 7} with only 7 in range gives {7, 7, 7};
			// trailing gaps stay -1.
			mapZoomLevels = new int[zoomLevels.length];
			for(int i=0; i < mapZoomLevels.length; i++){
				if(mapSource.isZoomInRange(zoomLevels[i]))
					// zoomLevels[i] is in the mapSource range
					mapZoomLevels[i] = zoomLevels[i];
				else
					// source not overlapping with this zoom level
					mapZoomLevels[i] = -1;
			}
			// Now fill the gaps of unused zoom levels with the next used one. Work from back to front
			int lastFilledZoom = -1;
			for(int i=mapZoomLevels.length-1; i>=0; i--) {
				if(mapZoomLevels[i] == -1)
					mapZoomLevels[i] = lastFilledZoom;
				else
					lastFilledZoom = mapZoomLevels[i];
			}
			if(mapSource.cacheEnabled) {
				Log.i(TAG, "TileCache setCachePath, type = " + srcType + ", " + appFilesDir + " - " + fName);
				tileCache.initCache(srcType, appFilesDir, fName);
			}
		}
		return res;
	}

	/**
	 * Clears the slot first so a failed load never leaves an old bitmap in it. The cache is tried
	 * first; only a single matching row is used.
	 */
	public final boolean loadTile(Bitmap[][] tiles, int col, int row, int zoom, int latID, int lonID, long timestamp, RadarReport radar) {
		tiles[col][row] = null;
		if (mapSource.cacheEnabled) {
			// Try to read the tile from the cache
			Bitmap cachedBmp = null;
			try {
				Cursor cursor = tileCache.queryTile(zoom, latID, lonID, timestamp);
				if (cursor != null) {
					Bitmap decodedBmp = null;
					if (cursor.getCount() == 1) {
						cursor.moveToFirst();
						byte[] blob = cursor.getBlob(0);
						decodedBmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
					}
					// The cursor is closed whether or not it had exactly one row.
					cursor.close();
					cachedBmp = decodedBmp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			tiles[col][row] = cachedBmp;
		}
		if (tiles[col][row] == null) {
			if(DBG) Log.i(TAG, "loadTile latID = " + latID + ", lonID = " + lonID);
			// We do not have this tile in cache or we don't use cache, try loading it from the REST server
			// Loading tiles directly from {z} {x} {y} REST string
			String partUrl = "";
			if(radar != null) // Using radar/rainfall data file, the file is uniquely defined by its time stamp
				partUrl = radar.findPath(timestamp);
			// Prepare the final url
			String url = mapSource.url.replaceAll("\\{z\\}", ""+zoom);
			url = url.replaceAll("\\{x\\}", ""+latID);
			url = url.replaceAll("\\{y\\}", ""+lonID);
			url = url.replaceAll("\\{ts\\}", ""+timestamp);
			if(partUrl != null)	// For rainfall type data source only
				url = url.replaceAll("\\{partUrl\\}", partUrl);
			// A fresh download is written to the cache only after it succeeded.
			tiles[col][row] = loadBitmap(url);
			if (tiles[col][row] == null)  tiles[col][row] = loadBitmap(url);	// Retry just once
			if (tiles[col][row] == null){
				Log.w(TAG, "loadOneTile failed (incl. retry): " + url);
				return false;
			}
			if (mapSource.cacheEnabled) {
				tileCache.putTile(zoom, latID, lonID, timestamp, tiles[col][row]);
			}
		}
		return true;
	}
	
	/**
	 * Returns false when zoom levels are unset, the radar list cannot be fetched or parsed for the
	 * rainfall source, the centre is out of range, or the tile grid is invalid. The returned value
	 * only reports setup; older frames may still fail.
	 */
	public final boolean loadTileSet(float firstTilePointLat, float firstTilePointLon, float maxDistanceToDraw, TileCache tiles) {
		if (mapZoomLevels == null) return false;
		RadarReport radar = null;
		if (mapSource.updateTime > 0 && isRainviewerSource()) {
			// Rainfall radar data; prepare the string from primary server site
			String sourceStr = null;
			InputStream in = null;
			try {
				String strUrl = serverUrl;

				in = AppUtils.openHttpsStream(strUrl);
				if(in != null) {
					sourceStr = readStream(in);
				} else {
					sourceStr = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sourceStr = "";
			} finally {
				if(in != null) try { in.close(); } catch (Exception ignore) {}
			}
			try {
				radar = RadarReport.parse(sourceStr);
			} catch (Exception e) {
				e.printStackTrace();
				radar = null;
			}
			if(radar == null) {
				// We do not have rainfall to display
				rainfallUsedTimestamp = 0;
				return false;		// No rainfall to display
			}
		}
		// Download all necessary tiles for the scale zoom; center is firstTilePointLat, firstTilePointLon; tiles area is +- maxDistanceToDraw
		long[] frames;
		// Without radar a single frame with timestamp 0 is loaded so the centre and tile range are
		// still updated.
		if(radar == null)
			frames = new long[] {0};		// We still have to run through the download of one "zero" frame to set up new center and range
		else
			frames = radar.recentTimes(rainfallFrameCount);
		long latCols = 0, lonRows = 0;
		try {
			// Latitudes beyond plus or minus 85 degrees are refused, and a longitude of -1000000
			// counts as no position.
			if (mapZoomLevels == null || mapZoomLevels[tiles.mScaleOrder] == -1 || firstTilePointLat > 85 || firstTilePointLat < -85 || firstTilePointLon == -1000000 || !mapSource.isValid()) return false;
			// Converts metres to degrees of latitude; for example 111099.6 m gives dNorth of about
			// 1.0.
			double dNorth = maxDistanceToDraw / 111099.6015625;
			double dEast = dNorth / Math.cos(Math.toRadians(firstTilePointLat));	// For longitude, we correct the degree size on the current Earth latitude
			tiles.mStartLat = firstTilePointLat ;
			tiles.mStartLon = firstTilePointLon;
			minLat = tiles.mStartLat - dNorth;
			maxLat = tiles.mStartLat + dNorth;
			minLon = tiles.mStartLon - dEast;
			// Longitudes are wrapped back into -180 to 180 when the box crosses the antimeridian.
			if(minLon < -180) minLon += 360;
			maxLon = tiles.mStartLon + dEast;
			if(maxLon > 180) maxLon -= 360;
			int[] tmpTile = new int[2];
			TileMapManager.latLonToTile(maxLat, minLon, mapZoomLevels[tiles.mScaleOrder], tmpTile);		// NW corner is max lat, min lon
			tiles.mStartColumn = tmpTile[0];
			tiles.mStartRow = tmpTile[1];
			TileMapManager.latLonToTile(minLat, maxLon, mapZoomLevels[tiles.mScaleOrder], tmpTile);		// SE corner is min lat, max lon
			tiles.mEndColumn = tmpTile[0];
			if(tiles.mEndColumn < tiles.mStartColumn) {	// Box crosses the antimeridian; count the columns on across it from the centre's side
				if(firstTilePointLon < 0) tiles.mStartColumn -= 1 << mapZoomLevels[tiles.mScaleOrder];
				else tiles.mEndColumn += 1 << mapZoomLevels[tiles.mScaleOrder];
			}
			tiles.mEndRow = tmpTile[1];
			tiles.mColumns = tiles.mEndColumn - tiles.mStartColumn + 1;
			tiles.mRows = tiles.mEndRow - tiles.mStartRow + 1;
			// A negative size means the corner tiles came out in the wrong order.
			if(tiles.mRows < 0 || tiles.mColumns < 0) {
				if(DBG) Log.w(TAG, "TileCache loadTileSet wrong dimensions!");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		tiles.mBitmap = (Bitmap[][]) Array.newInstance(Bitmap.class, tiles.mColumns, tiles.mRows);
		if(tiles.mBitmap != null){
			// New for rainfall layer
			tiles.mNewestTimestamp = 0;		// If this remains set as zero, we go for regular map drawing function
			// recentTimes is treated as oldest first, so the last entry is the newest frame and
			// frames[0] the oldest.
			long newestTimestamp = frames[frames.length-1];		// Tile CAN have this timestamp
			boolean currentSuccess = true;
			if (mapSource.cacheEnabled) {
				tileCache.openDatabase();
				// Remove all tiles older than the smallest rainfall frame that might need to be loaded; if any older tiles are discovered, reset use timestamp
				if(newestTimestamp > 0 && tileCache.deleteOlderThan(frames[0]) > 0 && isRainviewerSource())
					resetRainfallTimestamp();
			}
			int zoom = mapZoomLevels[tiles.mScaleOrder];
			for (latCols = tiles.mStartColumn; latCols <= tiles.mEndColumn; latCols++) {
				for (lonRows = tiles.mStartRow; lonRows <= tiles.mEndRow; lonRows++) {				// This is the only place where loadTile is called with the NEWEST timestamp!
					if(!loadTile(tiles.mBitmap, (int)(latCols - tiles.mStartColumn), (int)(lonRows - tiles.mStartRow), zoom, (int)((latCols + (1 << zoom)) % (1 << zoom)), (int)lonRows, newestTimestamp, radar)) {
						currentSuccess = false;
					}
				}
			}
			// The newest rainfall timestamp is recorded only if every tile of the newest frame
			// loaded.
			if(mapSource.cacheEnabled && newestTimestamp > 0) {
				// We are using cache and we have some timestamp to be ticked, let's mark NEWEST in cache that we have use for it
				if(isRainviewerSource()) {
					rainfallUsedTimestamp = newestTimestamp;		// Cache should be marked for use
					if(!currentSuccess)
						rainfallUsedTimestamp = 0;				// Some error occurred, reset it
				}
			}
			if (currentSuccess){
				// All tiles have been loaded. tiles.mBitmap[][] array contains downloaded bitmaps
				if(DBG) Log.i(TAG, "TileCache loadTileSet whole size = " + (tiles.mColumns * 256) + " x " + (tiles.mRows * 256));
				// mNewestTimestamp stays 0 unless all newest tiles loaded, which selects the
				// regular map drawing.
				tiles.mNewestTimestamp = newestTimestamp;	// Newest rainfall data to be shown if it has been successfully requested
			}
			// We try to load older frames, many of them may fail!
			tiles.mOlderBitmap = null;
			tiles.mOlderTextures = null;
			tiles.mOlderTimestamps = null;
			tiles.mOlderFramesNum = 0;
			if (frames.length > 1 && isRainviewerSource()) {
				// Time to start preparing the older frames
				int maxOlderFrames = frames.length - 1;
				Bitmap[][][] olderFrames = new Bitmap[maxOlderFrames][][];
				long[] olderFrameTimes = new long[maxOlderFrames];
				int olderFramesNum = 0;
				if(DBG) Log.i(TAG, "TileCache loadTileSet rainfall, loading additional fames = " + maxOlderFrames);
				// The remaining frames less by one (newest is handled separately), from back to front
				for(int i = frames.length - 2; i >= 0; i--) {
					if(DBG) Log.i(TAG, "TileCache loadTileSet rainfall, frame = " + i + ", tiles = " + (tiles.mColumns) + "x" + (tiles.mRows));
					olderFrames[olderFramesNum] = (Bitmap[][]) Array.newInstance(Bitmap.class, tiles.mColumns, tiles.mRows);
					currentSuccess = true;
					for (latCols = tiles.mStartColumn; latCols <= tiles.mEndColumn; latCols++) {
						for (lonRows = tiles.mStartRow; lonRows <= tiles.mEndRow; lonRows++) {
							if(!loadTile(olderFrames[olderFramesNum], (int)(latCols - tiles.mStartColumn), (int)(lonRows - tiles.mStartRow), zoom, (int)((latCols + (1 << zoom)) % (1 << zoom)), (int)lonRows, frames[i], radar)) {
								currentSuccess = false;
							} else {
								if(DBG) Log.v(TAG, "Older layer loading, frame = " + i + ", timestamp = " + frames[i] + ", loaded = OK");
							}
						}
					}
					if(currentSuccess) {
						// Record successful loading
						olderFrameTimes[olderFramesNum] = frames[i];
						olderFramesNum++;
						if(DBG) Log.i(TAG, "loaded rainfall older frame, ts = " + frames[i]);
					} else {
						Log.w(TAG, "rainfall older frame dropped, ts = " + frames[i]);
					}
				}
				Log.i(TAG, "rainfall frames: requested = " + frames.length + ", olderLoaded = " + olderFramesNum + "/" + maxOlderFrames + ", newestTs = " + frames[frames.length - 1]);
				if(olderFramesNum > 0) {
					// We have downloaded some older frames
					tiles.mOlderBitmap = new Bitmap[olderFramesNum][][];
					tiles.mOlderTimestamps = new long[olderFramesNum];
					// Copy all downloaded frames from olderFrames[] to tiles.mOlderBitmap()
					for(int i = 0; i < olderFramesNum; i++) {
						// Reverses the order so that mOlderBitmap and mOlderTimestamps run from
						// oldest to newest, matching frames[].
						tiles.mOlderBitmap[i] = olderFrames[olderFramesNum - 1 - i];	// Move + invert the useful olderFrames[] to tiles.mOlderBitmap[]
						tiles.mOlderTimestamps[i] = olderFrameTimes[olderFramesNum - 1 - i];
					}
					tiles.mOlderFramesNum = olderFramesNum;
				}
			}
			if(mapSource.cacheEnabled) tileCache.closeDatabase();
		} else {
			if(DBG) {
				Log.e(TAG, "Out of memory: loadTileSet() whole size = " + (tiles.mColumns * tiles.mRows * 256 * 256) + ": " + tiles.mBitmap);
			}
			return false;
		}
		return true;
	}
	
	public final void resetRainfallTimestamp() {
		// This shall not disable/enable rainfall layer, just remove its status
		rainfallUsedTimestamp = 0;
	}
	
	/**
	 * Values below 1 are clamped to 1, so the newest frame is always requested.
	 */
	public final void setRainfallFrameCount(int frameCount) {
		// Cannot be smaller than 1
		rainfallFrameCount = Math.max(1, frameCount);
	}
}
