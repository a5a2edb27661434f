package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import geo.NavItem;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * TileMap draws raster map tiles as OpenGL textures. It keeps two tile sets:
 * one is drawn while the other is loaded in the background.
 */

public final class TileMap
{

	private final static int TEXTURE_SRF_CREATED = 0;
	private final static int TEXTURE_NOT_LOADED = 1;
	private final static int TEXTURE_LOADED = 2;
	
	// Time each older frame stays on screen in the loop; the newest frame stays
	// for newestFrameDwellMs, DEF_NEWEST_DWELL_MS by default.
	private final static long FRAME_DWELL_MS = 1000;
	private final static long DEF_NEWEST_DWELL_MS = 3000;

	// Maximum zoom of already fetched tiles over required (or opposite) allowed for being temporarily drawn 
	private final static float MAX_STALE_SCALE = 8f;

	// Two tile sets: one is drawn, the other one is loaded
	private volatile TileCache[] mapSet;
	private volatile int setInUse;  // whether display using mapSet[0] or mapSet[1] (or none if -1)

	// Texture state: TEXTURE_SRF_CREATED, TEXTURE_NOT_LOADED or TEXTURE_LOADED
	private int texturesStatus;

	private volatile int texturesToDelete[];
	private volatile int texturesToDeleteNum;
	private volatile boolean deleteTexturesOK;
	private int lastScaleOrder;
	
	private FloatBuffer labelTextureBuffer;
	
	// Multithread synchronisation status
	private final AtomicInteger mThreadSynchronizedNum = new AtomicInteger(0);

	// Centre coords of current (or scheduled) tile loading task, real world, decimal degrees
	private double startLatLon[] = new double[2];
	private volatile int mapScaleOrder = 0;
	private boolean isDraw[] = new boolean[2];

	// Last requested map centre and drawing distance
	private float lastLatitude, lastLongitude, lastMaxDistanceToDraw;

	// Screen size in OpenGL units and in metres; used to compute OpenGL coordinates of the tiles
	private float scaleDiameterGL, scaleDiameterMetre;
	private Context context;
	public OnlineTiles onlineTiles;

	// Frame loop state. When looping is on, advanceLoopFrame steps through the
	// older frames and the newest one of the tile set in use.
	private volatile boolean loopEnabled;
	private volatile int loopFrameIndex;
	private volatile long newestFrameDwellMs;
	private long lastFrameAdvanceTime;

	/**
	 * Creates the map object with two empty tile sets.
	 */

	public TileMap(Context c)
	{
		super();
		texturesStatus = TEXTURE_SRF_CREATED;
		mapScaleOrder = 0;
		startLatLon = new double[2];
		isDraw = new boolean[2];
		onlineTiles = new OnlineTiles();
		mapSet = null;
		texturesToDelete = null;
		texturesToDeleteNum = 0;
		deleteTexturesOK = false;
		loopEnabled = false;
		loopFrameIndex = 0;
		newestFrameDwellMs = DEF_NEWEST_DWELL_MS;
		lastFrameAdvanceTime = 0;

		context = c;
		mapSet = new TileCache[2];
		mapSet[0] = new TileCache();
		mapSet[1] = new TileCache();
		setInUse = -1;
		isDraw[0] = false;
		isDraw[1] = false;

		float texCoords[] = {0.0f, 0.0f,  1.0f, 0.0f,  0.0f, 1.0f,  1.0f, 1.0f};
		ByteBuffer tbb = ByteBuffer.allocateDirect(32);
		tbb.order(ByteOrder.nativeOrder());
		labelTextureBuffer = tbb.asFloatBuffer();
		labelTextureBuffer.put(texCoords);
		labelTextureBuffer.position(0);
	}

	public static AtomicInteger getThreadSynchronizedNum(TileMap map)
	{
		return map.mThreadSynchronizedNum;
	}


	public static TileCache[] getMapSet(TileMap map)
	{
		return map.mapSet;
	}


	public static int getSetInUse(TileMap map)
	{
		return map.setInUse;
	}

	
	public static void setLastLatitude(TileMap map, float lat)
	{
		map.lastLatitude = lat;
	}

	
	public static void setLastLongitude(TileMap map, float lon)
	{
		map.lastLongitude = lon;
	}


	public static void setLastMaxDistanceToDraw(TileMap map, float d)
	{
		map.lastMaxDistanceToDraw = d;
	}

	public static void setLastScaleOrder(TileMap map, int scaleOrder)
	{
		map.lastScaleOrder = scaleOrder;
	}


	public static void setSetInUse(TileMap map, int setIndex)
	{
		map.setInUse = setIndex;
	}

	/**
	 * Creates textures of the given tile set from its bitmaps, if they don't exist yet.
	 */

	public final void createTextures(GL10 gl, int inUse)
	{
		int index, a, b;
		
		// Returns when no set is in use, or when textures already exist and are marked loaded;
		// after reset() the status forces them to be recreated.
		if ((inUse == -1) || ((texturesStatus == TEXTURE_LOADED) && (mapSet[inUse].mTextures != null)))
			return;
			
		if (mapSet[inUse].mBitmap == null)
			return;

		// Generate textures from Bitmaps
		mapSet[inUse].mTextures = new int[mapSet[inUse].mColumns][mapSet[inUse].mRows];
        for (a = 0; a < mapSet[inUse].mColumns; a++)
        	for (b = 0; b < mapSet[inUse].mRows; b++)
           		mapSet[inUse].mTextures[a][b] = createTexture(gl, mapSet[inUse].mBitmap[a][b]);
		
		if (mapSet[inUse].mOlderFramesNum > 0 && mapSet[inUse].mOlderBitmap != null) {
			mapSet[inUse].mOlderTextures = new int[mapSet[inUse].mOlderFramesNum][mapSet[inUse].mColumns][mapSet[inUse].mRows];
			for (index = 0; index < mapSet[inUse].mOlderFramesNum; index++)
	           	for (a = 0; a < mapSet[inUse].mColumns; a++)
	        		for (b = 0; b < mapSet[inUse].mRows; b++)
	        			mapSet[inUse].mOlderTextures[index][a][b] = createTexture(gl, mapSet[inUse].mOlderBitmap[index][a][b]);
		} else {
			mapSet[inUse].mOlderTextures = null;
		}

		setTexturesStatus(TEXTURE_LOADED);	
	}

	/**
	 * Creates a OpenGL texture from the image
	 */

	public static int createTexture(GL10 gl, Bitmap image)
	{
	    int[] textureName = new int[1];
	    
	    if (image == null)
	    	return -1;
	
	    // Request the next free texture name
	    gl.glGenTextures(1, textureName, 0);
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName[0]);
	
	    // Specify bilinear scaling for when the image is scaled larger or smaller
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	
	    // Clamp texture coordinates to stretch the fill colours out
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			
	    // Connect the texture to an OpenGL texture image map
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
	
	    return textureName[0];
	}
	
	/**
	 * Starts loading a new tile set unless the position is still covered by the current one.
	 */

	public final void updateIfMoved(float lat, float lon, float maxDistanceToDraw, float fullScale, int scaleOrder)
	{
		boolean withinArea;

		withinArea = NavItem.updateIfMoved(lat, lon, startLatLon, fullScale);
		if (withinArea)	 // No reload if drifted within visible area
			return;

		startLoad(lat, lon, maxDistanceToDraw, scaleOrder);
	}

	/**
	 * Loads a new tile set into mapSet[loadingIndex]. Returns false if that set is being
	 * drawn or the tiles could not be loaded.
	 */

	public static boolean tryUpdateMapSet(TileMap map, float latitude, float longitude, float maxDistanceToDraw,
		int loadingIndex, int inUse, int scaleOrder)
	{
		// Returns false while the renderer draws this set, so recycling cannot run under the draw
		// loop.
		synchronized (map.isDraw)
		{
			if (map.isDraw[loadingIndex])
				return false;
		}
		
		synchronized (map.mapSet[loadingIndex])
		{
			// Recycle old tiles in not occupied map set (ready for loading new ones),
			// analyze those that are still in use
			map.recycleTiles(map.mapSet[loadingIndex], map.mapSet[inUse]);

			map.mapSet[loadingIndex].mScaleOrder = scaleOrder;
			// Trying to load new tiles
			if (map.onlineTiles.loadTileSet(latitude, longitude, maxDistanceToDraw, map.mapSet[loadingIndex]))
			{
				map.buildTileCoords(loadingIndex, scaleOrder);
				return true;
			}

			// Here if the tile set was not loaded
			map.mapSet[loadingIndex].mBitmap = null;
			map.mapSet[loadingIndex].mColumns = 0;
			map.mapSet[loadingIndex].mRows = 0;
			return false;			

		}	// Leave synchronized block 
	}

	/**
	 * Make the active map tile set free of tiles (from bitmaps and textures at the same time).
	 */

	public final void recycleTiles(TileCache set, TileCache analyzeSet)
	{
		int a, b, index, counter;
		Bitmap tile;
		int[] textures;
		
		deleteTexturesOK = false;
		
		// Textures that had been created previously should be deleted by the rendering thread
		textures = new int[set.mColumns * set.mRows * (set.mOlderFramesNum + 1)];
		a = b = index = counter = 0;
		try {
			if (set.mTextures != null) {
				counter = 0;
				for (a = 0; a < set.mColumns; a++)
					for (b = 0; b < set.mRows; b++) {
						// A bitmap is recycled only when the other set does not still show the
						// same tile at the same scale and source; tiles still current are left
						// alone.
						if ((set.mBitmap != null) && (set.mBitmap[a][b] != null) &&
							(analyzeSet != null) && (!analyzeSet.matches(set.mStartColumn + a,
							set.mStartRow + b, set.mScaleOrder, set.mMapSource)))
						{
							set.mBitmap[a][b].recycle();
							set.mBitmap[a][b] = null;
						}
						if (set.mTextures == null)
							continue;
						// -1 marks a tile with no texture, as createTexture returns for a null
						// bitmap; those are not queued for deletion.
						if (set.mTextures[a][b] != -1) {
							textures[counter] = set.mTextures[a][b];
							counter++;
							set.mTextures[a][b] = -1;
						}
					}
			}	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			if (set.mOlderBitmap != null) {
				for (index = 0; index < set.mOlderBitmap.length; index++) {
						for (a = 0; a < set.mColumns; a++)
							for (b = 0; b < set.mRows; b++) {
								tile = set.mOlderBitmap[index][a][b];
								if (tile != null) {
									tile.recycle();
									set.mOlderBitmap[index][a][b] = null;
								}
							}
					}
			}	
			if (set.mOlderTextures != null) {
				for (index = 0; index < set.mOlderTextures.length; index++) {
					for (a = 0; a < set.mColumns; a++)
						for (b = 0; b < set.mRows; b++) {
							if (set.mOlderTextures[index][a][b] != -1) {
								textures[counter] = set.mOlderTextures[index][a][b];
								counter++;
								set.mOlderTextures[index][a][b] = -1;
							}
						}
					}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		set.mTileGLCoords = null;
		set.mTextures = null;
		set.mOlderBitmap = null;
		set.mOlderTextures = null;
		set.mOlderTimestamps = null;
		set.mOlderFramesNum = 0;
		set.mNewestTimestamp = 0;
		
		// A zero scale makes getScale return -1 and thus stops draw from using this set until
		// buildTileCoords runs again.
		set.mBuiltGlPerMetre = 0f;
		// The array and count are stored before deleteTexturesOK is set so the rendering thread
		// never sees the flag with stale data.
		texturesToDelete = textures;  // Set volatile variable in the end
		texturesToDeleteNum = counter;
		deleteTexturesOK = true;
	}

	/**
	 * Draws the tile set in use at the given position, rotation and alpha.
	 * Textures scheduled for deletion are deleted first.
	 */

	public final void draw(GL10 gl, float lat, float lon, float mapOrientation, float alpha)
	{
		int a, b, inUse;
		float mapScale;
		float x, y;
		double xy[];
		int[] texturesLocal;
		int[][] frameTextures;
		int deleteCount = 0;

		if (!onlineTiles.isReady())
			return;
		inUse = setInUse;
		if (inUse == -1)
			return;

		// Reads the array and count before checking deleteTexturesOK; recycleTiles writes them
		// first and sets the flag last, so a set flag means the array and count are already filled
		// in.
		texturesLocal = texturesToDelete;	// Thread context switching cannot interfere, as volatiles are changed after data
		deleteCount = texturesToDeleteNum;
		if (deleteTexturesOK && texturesLocal != null) {
			// Delete (previous) texture objects from memory
			if (deleteCount > texturesLocal.length)
				deleteCount = texturesLocal.length;
			if (deleteCount > 0)
				gl.glDeleteTextures(deleteCount, IntBuffer.wrap(texturesLocal, 0, deleteCount));
			texturesToDelete = null;
			texturesToDeleteNum = 0;
			deleteTexturesOK = false;
		}
			
		mapScale = getScale(inUse);
		if (mapScale < 0f)
			return;

		// While isDraw is set for this set, tryUpdateMapSet refuses to reload it, so the loader
		// cannot recycle tiles that are being drawn.
		synchronized (isDraw)
		{
			// A load may have switched sets since inUse was read; that set may now be reloading.
			if (inUse != setInUse)
				return;
			isDraw[inUse] = true;
		}
		try	{
		// Create textures (if needed)
		createTextures(gl, inUse);
		if (texturesStatus != TEXTURE_LOADED)
			return;

		// Centre of TileMap object relative to centre we are drawing (e.g. tag or aircraft), metre
		xy = new double[2];
		NavItem.computeXYMeters(lat, lon, mapSet[inUse].mStartLat, mapSet[inUse].mStartLon, xy);
		x = (float)(xy[0]) * scaleDiameterGL / scaleDiameterMetre;
		y = (float)(xy[1]) * scaleDiameterGL / scaleDiameterMetre;

		// Place the map at the corresponding OpenGL coordinates
		gl.glPushMatrix();
		gl.glRotatef(mapOrientation, 0, 0, 1.0f);
		gl.glTranslatef(x, y, 0f);
		if (mapScale != 1f)
			gl.glScalef(mapScale, mapScale, 1f);	

		// Texture unit 0 is for the map bitmap image and alpha
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		if (alpha < 1f)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1f, 1f, 1f, alpha);
		}

		// Lock out renderer cache of tiles (OpenGL surface loop) from background updates
		synchronized (mapSet[inUse])
		{
			// Draw the map tiles; an index below the older frame count selects an older frame,
			// otherwise the newest textures are drawn
			final int olderCount = mapSet[inUse].mOlderFramesNum;
			// With the loop off, or an index beyond the older frames, the newest frame is drawn;
			// clamping keeps a stale index from overrunning mOlderTextures after a smaller set is
			// swapped in.
			final int displayFrame = loopEnabled ? Math.min(loopFrameIndex, olderCount) : olderCount;
			frameTextures = (displayFrame < olderCount
				&& mapSet[inUse].mOlderTextures != null)
				? mapSet[inUse].mOlderTextures[displayFrame]
				: mapSet[inUse].mTextures;
			if (frameTextures == null) {
				setTexturesStatus(TEXTURE_SRF_CREATED);
			} else {
				for (a = 0; a < mapSet[inUse].mColumns; a++)
					for (b = 0; b < mapSet[inUse].mRows; b++) {
						if (frameTextures[a][b] == -1)
							continue;
						try {
							gl.glBindTexture(GL10.GL_TEXTURE_2D, frameTextures[a][b]);
							gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, labelTextureBuffer);
							gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mapSet[inUse].mTileGLCoords[a][b]);
							gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
							gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
			}
		} // Leave the synchronized block

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
		} finally {
		// Cleared in finally so an early return, such as textures not loaded, cannot leave the set
		// locked against reloading.
		isDraw[inUse] = false;
		}
	}

	/**
	 * Timestamp of the frame currently displayed by TileMap, or 0 when no tile set
	 * can be drawn.
	 */
	public final long getFrameTimestamp() {
		try {
			final int use = setInUse;
			if (getScale(use) < 0f)
				return 0;
			if (loopEnabled) {
				final int n = mapSet[use].mOlderFramesNum;
				final int display = Math.min(loopFrameIndex, n);
				if (display < n && mapSet[use].mOlderTimestamps != null)
					return mapSet[use].mOlderTimestamps[display];
			}
			return mapSet[use].mNewestTimestamp;
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Loop frame index limited to the number of older frames: below that number an
	 * older frame, equal to it the newest one.
	 */
	public final int getCurrentFrameIndex() {
		final int use = setInUse;
		if (getScale(use) < 0f)
			return 0;
		return Math.min(loopFrameIndex, mapSet[use].mOlderFramesNum);
	}

	/**
	 * Number of frames in a rainfall sequence: looped older frames plus the newest.
	 * 0 while looping is off or no tile-set is in use.
	 */
	public final int getFrameCount() {
		if (!loopEnabled)
			return 0;
		final int use = setInUse;
		if (getScale(use) < 0f)
			return 0;
		final int n = mapSet[use].mOlderFramesNum;
		// A set with no older frames counts as 0 frames, not 1, so there is no sequence to step
		// through.
		return n > 0 ? n + 1 : 0;
	}

	/**
	 * OpenGL scale of the map set; may be negative if scales do not match
	 */

	public final float getScale(int setInUse)
	{
		float mapScale = 0f;
		if (setInUse == -1)
			return -1;
		
		// mBuiltGlPerMetre is GL distance units per one metre in reality
		if ((mapSet[setInUse].mBuiltGlPerMetre <= 0) || (scaleDiameterMetre <= 0))
			return -1f;

		// Ratio of the current GL-per-metre to the one the tiles were built for, e.g. current
		// 0.002 over built 0.001 draws the tiles at scale 2.
		mapScale = scaleDiameterGL / scaleDiameterMetre / mapSet[setInUse].mBuiltGlPerMetre;
		// Tiles built for a scale more than 8 times larger or smaller than the current one are not
		// drawn.
		if ((mapScale > MAX_STALE_SCALE) || (mapScale < 1f / MAX_STALE_SCALE))
			return -1f;
		return mapScale;
	}
	
	/**
	 * Builds OpenGL coordinates of the tiles of the given set
	 */

	public final void buildTileCoords(int loadingIndex, int tileSetScaleOrder)
	{
		double latTop, latBottom, lonLeft, lonRight;
		float pLeft, pRight, pTop, pBottom;
		double xy[] = new double[2];
		
		mapSet[loadingIndex].mTileGLCoords = new FloatBuffer[mapSet[loadingIndex].mColumns][mapSet[loadingIndex].mRows];
		for (int a = 0; a < mapSet[loadingIndex].mColumns; a++)
			for (int b = 0; b < mapSet[loadingIndex].mRows; b++)
			{
				// Row b+1 is the top edge and row b the bottom edge of the tile quad.
				latTop = TileMapManager.tileYToLatitude(mapSet[loadingIndex].mStartRow + b + 1, onlineTiles.mapZoomLevels[tileSetScaleOrder]);
				latBottom = TileMapManager.tileYToLatitude(mapSet[loadingIndex].mStartRow + b, onlineTiles.mapZoomLevels[tileSetScaleOrder]);
				lonLeft = TileMapManager.tileXToLongitude(mapSet[loadingIndex].mStartColumn + a, onlineTiles.mapZoomLevels[tileSetScaleOrder]); 
				lonRight = TileMapManager.tileXToLongitude(mapSet[loadingIndex].mStartColumn + a + 1, onlineTiles.mapZoomLevels[tileSetScaleOrder]);
				
				// Real world map tile dimensions, metre
				NavItem.computeXYMeters((float) mapSet[loadingIndex].mStartLat, (float) mapSet[loadingIndex].mStartLon, latTop, lonLeft, xy);
				pLeft = (float)(xy[0]) * scaleDiameterGL / scaleDiameterMetre;	// Left, OpenGL
				pTop = (float)(xy[1]) * scaleDiameterGL / scaleDiameterMetre;	// Top, OpenGL
				NavItem.computeXYMeters((float) mapSet[loadingIndex].mStartLat, (float) mapSet[loadingIndex].mStartLon, latBottom, lonRight, xy);
				pRight = (float)(xy[0]) * scaleDiameterGL / scaleDiameterMetre;	// Right, OpenGL
				pBottom = (float)(xy[1]) * scaleDiameterGL / scaleDiameterMetre; // Bottom, OpenGL
				
				mapSet[loadingIndex].mTileGLCoords[a][b] = GLShape.getFloatBufferFromGLCoord(pLeft, pTop, pRight, pTop, pLeft, pBottom, pRight, pBottom);
			}
	
		// Coefficient between OpenGL distance units and real world metre
		mapSet[loadingIndex].mBuiltGlPerMetre = 0f;
		// A zero metre diameter leaves the scale at 0 so getScale rejects the set instead of
		// dividing by zero.
		if (scaleDiameterMetre > 0)
			mapSet[loadingIndex].mBuiltGlPerMetre = scaleDiameterGL / scaleDiameterMetre;
	}
	

	/**
	 * Define the map source, previously selected by user
	 * @param	mapTypeTiles	map source index
	 * @param	appId	app id at the map source
	 * @param	accessKey	access key at the map source
	 */

	public final void setOnlineSource(int mapTypeTiles, String appId, String accessKey)
	{
		onlineTiles.setMapSource(context, mapTypeTiles, appId, accessKey);
	}
	

	/**
	 * Starts a worker thread that loads map tiles for the given position and scale.
	 */

	public final void startLoad(float latitude, float longitude, float maxDistanceToDraw, int scaleOrder)
	{
		if (scaleOrder != lastScaleOrder)
			onlineTiles.resetRainfallTimestamp();
		// A drawing distance of 0.1 or below loads nothing; the reset position makes the next
		// update start a load.
		if (maxDistanceToDraw <= .1f) {
			resetStartLatLon();	
			return;
		}
		
		TileLoadThread loadThread = new TileLoadThread(this, latitude, longitude, maxDistanceToDraw, scaleOrder);
		loadThread.start();
	}
	

	/**
	 * Sets the texture status. TEXTURE_NOT_LOADED is ignored while the status is
	 * TEXTURE_SRF_CREATED.
	 */

	public final void setTexturesStatus(int status)
	{
		switch (status)
		{
		case TEXTURE_SRF_CREATED:
			texturesStatus = TEXTURE_SRF_CREATED;	// Textures do not exist in memory: onSurfaceCreated state
			break;
		case TEXTURE_NOT_LOADED:
			// TEXTURE_NOT_LOADED does not replace TEXTURE_SRF_CREATED, so a required texture
			// rebuild is not lost.
			if (texturesStatus != TEXTURE_SRF_CREATED)
				texturesStatus = TEXTURE_NOT_LOADED;	// Textures not loaded or their loading in progress
			break;
		case TEXTURE_LOADED:
			// This is set when textures loaded
			texturesStatus = TEXTURE_LOADED;
			break;
		default:
		} 		
		
	}


	public final void setScaleDiameter(float diameterGL, float diameterMetre, int scaleOrder)
	{
		scaleDiameterGL = diameterGL;
		scaleDiameterMetre = diameterMetre;
		mapScaleOrder = scaleOrder;
		
		// This reset required since geometry was changed, so map tiles need reloading
		resetStartLatLon();	
	}


	public final void resetStartLatLon()
	{
		// A position far outside any latitude or longitude, so the next updateIfMoved always
		// counts as moved.
		startLatLon[0] = -1000000;
		startLatLon[1] = -1000000;
	}


	/**
	 * Advances the loop to the next frame when the dwell time of the current frame
	 * has elapsed since the last advance.
	 *
	 * @return true if the frame changed and the caller should redraw the overlay
	 */
	public final boolean advanceLoopFrame(long nowMs) {
		if (!loopEnabled)
			return false;
		final int use = setInUse;
		if (getScale(use) < 0f)
			return false;
		final int olderCount = mapSet[use].mOlderFramesNum;
		if (olderCount <= 0)
			return false;
		// The newest frame, at index olderCount, stays for newestFrameDwellMs and every older
		// frame for FRAME_DWELL_MS.
		final long dwell = (loopFrameIndex >= olderCount) ? newestFrameDwellMs : FRAME_DWELL_MS;
		if ((nowMs - lastFrameAdvanceTime) < dwell)
			return false;
		lastFrameAdvanceTime = nowMs;
		// Wraps after the newest frame, e.g. with 3 older frames the index runs 0, 1, 2, 3, 0.
		loopFrameIndex = (loopFrameIndex + 1) % (olderCount + 1);
		return true;
	}

	public final void reset()
	{
		setTexturesStatus(TileMap.TEXTURE_SRF_CREATED);		// Thus forcing textures creation at the next draw() call
		texturesToDelete = null;
	}

	/**
	 * Switches the frame loop on or off; with the loop off only one frame is requested.
	 */
	public final void setLoopMode(boolean loopEnabled, int frames, long newestFrameDwellMs)
	{
		// The frame index and timer restart only when the mode actually changes.
		if (this.loopEnabled != loopEnabled) {
			loopFrameIndex = 0;
			lastFrameAdvanceTime = 0;
		}
		this.loopEnabled = loopEnabled;
		this.newestFrameDwellMs = newestFrameDwellMs;
		onlineTiles.setRainfallFrameCount(!loopEnabled ? 1 : frames);
	}

}
