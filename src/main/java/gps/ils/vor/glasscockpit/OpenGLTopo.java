/*
 * Shows a tiled topographic map under an OpenGL ES scene using two MapSet buffers: a background
 * thread fills the set not in use with tile bitmaps and GL vertex quads, then switches mSetInUse
 * to it. Draw runs on the GL thread, uploads that set's bitmaps as textures, and draws one
 * textured quad per tile, shifted and rotated for the current position and track. mIsDraw stops a
 * loader from clearing a set while it is being drawn. Texture names freed by a loader are queued
 * and deleted later on the GL thread.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.opengl.GLUtils;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLTopo 
{
	/**
	 * Texture coordinates (0,0),(1,0),(0,1),(1,1), shared by every tile quad so each tile image
	 * fills its whole quad.
	 */
	private FloatBuffer LabelTextureBuffer;                
	/**
	 * Together with mScaleDiameterMetre this gives the metre-to-GL factor; for example 2 GL units
	 * over 10000 m maps a 2500 m offset to 0.5.
	 */
	private float mScaleDiameterGL;		// Width of the screen in GL units
	private float mScaleDiameterMetre;	// Width of the screen in realworld metres
	
	public MBTiles 		mMBTiles = new MBTiles();		// All information about file(s) with the topomap
	public volatile MapSet[]	mMapSet = null;		// Two sets. Toggled only in thread. All variables must be synchronized by mMapSet[].
	public int			mSetInUse = -1;				// -1: not initialized, 0: primary in use, 1: secondary in use

	private Context	mContext;

	private static final int 			TEXTURE_SRF_CREATED = 0;		// mTexturesStatus
	private static final int 			TEXTURE_NOT_LOADED = 1;
	private static final int 			TEXTURE_LOADED = 2;

	/**
	 * LoadTextures skips work only when this is TEXTURE_LOADED, so other values make the next Draw
	 * rebuild the textures.
	 */
	private int mTexturesStatus = TEXTURE_SRF_CREATED;	// TEXTURE_*
	/**
	 * Draw compares this with the drawn set's mScaleOrder and draws nothing while they differ.
	 */
	private volatile int				mMapScaleOrder = 0;		// Current scale order

	/**
	 * Reference position passed to NavItem.TestCoordMetreDiff in NewLocation; ResetStartLatLon
	 * fills it with the reload marker.
	 */
	private double[]					mStartLatLon = new double[2];
	private boolean[]					mIsDraw = new boolean[2];	// Is this set drawn
	public static final int				COPYRIGHT_FREE = 0;
	public static final int				COPYRIGHT_OSM = 1;

	/**
	 * The database search starts here, so lastMaxDistanceToDraw is still 0 when it finishes; 0 ≤
	 * 0.1, so that first follow-up call only resets the position.
	 */
	public OpenGLTopo(NavigationEngine navengine, Context context)
	{
		mContext = context;

		mMapSet = new MapSet[2];
		mMapSet[0] = new MapSet();
		mMapSet[1] = new MapSet();
		mIsDraw[0] = false;
		mIsDraw[1] = false;

		InitBaseTriangles();
		FindDefaultDatabaseThread(null);
	}

	/**
	 * Set for the whole database search; Draw returns early while it is true.
	 */
	public static volatile boolean mIsInFindDefaultDatabase = false;

	/**
	 * Arguments of the most recent loader run, reused to reload the same area once a database
	 * search finishes.
	 */
	private float lastLatitude;
	private float lastLongitude;
	private float lastMaxDistanceToDraw;
	private int lastScaleOrder;

	// Searches for the default map database in a separate thread, then reloads the map at the last position
	public void FindDefaultDatabaseThread(final Handler handler)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				// Raised before the search so Draw skips frames that could read a half-changed
				// database.
				OpenGLTopo.mIsInFindDefaultDatabase = true;
				if (mMBTiles.FindDefaultDatabase(mContext))
				{
					if (handler != null)
					{
						if (mMBTiles.GetMapName() != null)
						{
							// Reports the chosen map and its zoom list through the handler; no
							// handler means no message.
							MyPrefs.SendMessage(3, 0,
									handler, mContext.getString(R.string.OpenGLTopo_Selected) + " "
											+ mMBTiles.GetMapName() + "\n" + mContext.getString(R.string.OpenGLTopo_MOBACZooms) + " "
											+ mMBTiles.GetAvailableZoomList());
						}
					}
				}
				else
				{
					if (handler != null)
					{
						MyPrefs.SendMessage(47, R.string.OpenGLTopo_MapError, handler, "");
					}
				}

				// Marks the position stale so the next NewLocation triggers a load from the new
				// database.
				ResetStartLatLon();

				OpenGLTopo.mIsInFindDefaultDatabase = false;

				// Reloads the area last requested, using values from the previous
				// LoadNearestThread run.
				LoadNearestThread(lastLatitude, lastLongitude, lastMaxDistanceToDraw, lastScaleOrder);
			}
		};
		thread.start();
	}

	/** Called when the surface is created or recreated. */
	public void onSurfaceCreated(GL10 gl) 
	{
		// After surface recreation, textures must be regenerated, so the status drops to the state
		// that TEXTURE_NOT_LOADED cannot override.
		SetTextureStatus(TEXTURE_SRF_CREATED);	// Clear the previous one
		// Queued names belong to the previous surface and are dropped instead of being deleted
		// through the new one.
		mTexturesToDelete = null;
	}	
	
	private void SetTextureStatus(int newStatus)
	{
		switch (newStatus)
		{
			case TEXTURE_SRF_CREATED:
				mTexturesStatus = TEXTURE_SRF_CREATED;
				break;

			case TEXTURE_LOADED:
				mTexturesStatus = TEXTURE_LOADED;
				break;

			case TEXTURE_NOT_LOADED:
				// TEXTURE_SRF_CREATED is kept, so a load finishing just after surface creation
				// cannot downgrade the status; either value makes LoadTextures reload.
				if (mTexturesStatus != TEXTURE_SRF_CREATED)
					mTexturesStatus = TEXTURE_NOT_LOADED;
				break;
		}
	}
	
	public boolean IsMapDisplayed()
	{
		// A set has been selected only after one LoadMap call has succeeded.
		return mMBTiles.IsMapDatabasePresent() && (mSetInUse != -1);
	}
	
	public void OnSurfaceChanged(GL10 gl, float scaleDiameterGL, float scaleDiameterMetre, float mapdiagonal, int scaleOrder)
	{
		ReloadAll(scaleDiameterGL, scaleDiameterMetre, mapdiagonal, scaleOrder);
	}

	public void ReloadAll(float scaleDiameterGL, float scaleDiameterMetre, float mapdiagonal, int scaleOrder)
	{
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		mMapScaleOrder = scaleOrder;	// Current scale, not the last map loaded 

		// Scale values change tile geometry, so the next location update must rebuild the map.
		ResetStartLatLon();				// Force reload on the next location
	}

    public void InitBaseTriangles()
    {
   // This triangulation is used for both Label and Zed_Order_Label
    	float labelLeft = 0.0F;
    	float labelRight = 1.0F;
    	float labelBottom = 0.0F;
    	float labelTop = 1.0F;

    	InitLabelTexture(labelLeft, labelRight, labelBottom, labelTop);
	}
 
    /**
     * Builds one vertex quad per tile of the set, positioned relative to the set's own mStartLat
     * and mStartLon.
     */
    private void InitTileGLCoords(int setForUse, int scaleOrder)
    {
		mMapSet[setForUse].mTileGLCoords = new FloatBuffer[mMapSet[setForUse].mColumns][mMapSet[setForUse].mRows];

		for (int column = 0; column < mMapSet[setForUse].mColumns; column++)
		{
			for (int row = 0; row < mMapSet[setForUse].mRows; row++)
				mMapSet[setForUse].mTileGLCoords[column][row] = CreateTileFloatBuffer(column, row, setForUse, (float)mMapSet[setForUse].mStartLat, (float)mMapSet[setForUse].mStartLon, scaleOrder);
		}
    }

	/**
	 * Converts tile indices to lat/lon edges at the zoom level of scaleOrder, measures each corner
	 * in metres from (currLat, currLon), and scales the result to GL units.
	 */
	FloatBuffer CreateTileFloatBuffer(int columnOrder, int rowOrder, int setForUse, float currLat, float currLon, int scaleOrder)
	{
    	int column = mMapSet[setForUse].mStartColumn + columnOrder;
    	int row = mMapSet[setForUse].mStartRow + rowOrder;

		double t_left, t_right, t_top, t_bottom;

		// The bottom edge uses row + 1 and the top uses row, so the row index grows toward the
		// bottom of the map.
		t_bottom = MBTiles.Tile2lat(row + 1, mMBTiles.mMapZoomLevels[scaleOrder]);
		t_top = MBTiles.Tile2lat(row, mMBTiles.mMapZoomLevels[scaleOrder]);
		t_left = MBTiles.Tile2lon(column, mMBTiles.mMapZoomLevels[scaleOrder]);
		t_right = MBTiles.Tile2lon(column + 1, mMBTiles.mMapZoomLevels[scaleOrder]);

		float vtxLeft, vtxTop, vtxRight, vtxBottom;

		double [] dXY = new double[2];
		NavItem.CountCoordinatesdXdY(currLat, currLon, t_bottom, t_left, dXY);		// Left bottom

		vtxLeft = (float)dXY[0] * mScaleDiameterGL / mScaleDiameterMetre;
		vtxBottom = (float)dXY[1] * mScaleDiameterGL / mScaleDiameterMetre;

		NavItem.CountCoordinatesdXdY(currLat, currLon, t_top, t_right, dXY);		// Right top

		vtxRight = (float)dXY[0] * mScaleDiameterGL / mScaleDiameterMetre;
		vtxTop = (float)dXY[1] * mScaleDiameterGL / mScaleDiameterMetre;

		// Corners are given in the order left-bottom, right-bottom, left-top, right-top to match
		// LabelTextureBuffer for a triangle strip.
		return GLShape.GetFloatBufferFromGLCoord(vtxLeft, vtxBottom, vtxRight, vtxBottom, vtxLeft, vtxTop, vtxRight, vtxTop);
	}

	private void InitLabelTexture(float left, float right, float bottom, float top)
    {
    	float[] CFloats = {left, bottom, 
    					   right, bottom,
    					   left, top,
    					   right, top,
    					  };
    	
        // Four bytes per float, in a direct buffer with native byte order as GL expects; eight
        // floats need 32 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
        vbb.order(ByteOrder.nativeOrder());

        LabelTextureBuffer = vbb.asFloatBuffer();
        LabelTextureBuffer.put(CFloats);
        // Rewinds so GL reads from the first coordinate.
        LabelTextureBuffer.position(0);
    }

	// Determine whether we need to load a new map
	public void NewLocation(float latitude, float longitude, float maxDistanceToDrawMapMetre, float minDistanceToRedrawMapMetre, int scaleOrder)
	{
		// A reload is started only when TestCoordMetreDiff returns false for the reference
		// position and the minimum redraw distance.
		if (!NavItem.TestCoordMetreDiff(latitude, longitude, mStartLatLon, minDistanceToRedrawMapMetre)) 
			LoadNearestThread(latitude, longitude, maxDistanceToDrawMapMetre, scaleOrder);
	}

	public void LoadNearestThread(final float startLat, final float startLon, final float maxDistanceToDraw, final int scaleOrder)
	{
		// Ranges of 0.1 m or less load nothing; they only mark the position stale.
		if (maxDistanceToDraw <= 0.1F)
		{
			ResetStartLatLon();
		}
		else
		{
			Thread thread = new Thread()
			{
	            public void run() 
	            {
        			// Counts loader threads that have started and not yet finished, including
        			// those waiting for the mMapSet lock.
        			synchronized (OpenGLTopo.this)
        			{
        				mThreadSynchronizedNum++;
        			}
            		synchronized (mMapSet)
            		{
						// A thread loads only if no other loader is counted; when several queue,
						// those that see a higher count skip, so a burst of requests gives fewer
						// loads.
						if (mThreadSynchronizedNum <= 1)
						{
							switch (mSetInUse)
							{
								case 0:
									// Loads into the set not in use and switches to it only on
									// success, so Draw keeps showing the old set until then.
									if (LoadMap(startLat, startLon, maxDistanceToDraw, 1, 0, scaleOrder))
									{
										mSetInUse = 1;	// Use the secondary Set now
										SetTextureStatus(TEXTURE_NOT_LOADED);
									}
									else
										ResetStartLatLon();

									break;

								default:
									if (LoadMap(startLat, startLon, maxDistanceToDraw, 0, 1, scaleOrder))
									{
										mSetInUse = 0;	// Use the primary Set now
										SetTextureStatus(TEXTURE_NOT_LOADED);
									}
									else
										ResetStartLatLon();

									break;
							}

							// Stored even when the load fails, so a later database search retries
							// the same area.
							lastLatitude = startLat;
							lastLongitude = startLon;
							lastMaxDistanceToDraw = maxDistanceToDraw;
							lastScaleOrder = scaleOrder;

							FIFRenderer.Render();
						}

	        			synchronized (OpenGLTopo.this)
	        			{
	        				mThreadSynchronizedNum--;
	        			}
					}
				}
	        };	        
	    	thread.start();
		}
	}

	/**
	 * Must run on the GL thread. Rebuilds every texture of the set unless the status is
	 * TEXTURE_LOADED and textures already exist.
	 */
	public void LoadTextures(GL10 gl, int setForUse)
	{
		if (setForUse == -1)
			return;

		if ((mTexturesStatus == TEXTURE_LOADED) && (mMapSet[setForUse].mTextures != null))
			return;

		if (mMapSet[setForUse].mBitmap == null)
			return;

		// Generate one texture pointer...
		mMapSet[setForUse].mTextures = new int[mMapSet[setForUse].mColumns][mMapSet[setForUse].mRows];
   
		for (int column = 0; column < mMapSet[setForUse].mColumns; column++)
		{
			for (int row = 0; row < mMapSet[setForUse].mRows; row++)
			{
				if (mMapSet[setForUse].mBitmap[column][row] != null)
				{
					// One GL texture name per present tile, with linear filtering and edge
					// clamping so neighbouring tiles do not bleed into each other.
					int[] textures = new int[1];
					gl.glGenTextures(1, textures, 0);
    	    		// ...and bind it to our array
					gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

					// Create Linear Filtered Texture
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
 
					// Clamp the texture to the edge
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
  	    		// Use Android GLUtils to specify a two-dimensional texture image from our bitmap
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mMapSet[setForUse].mBitmap[column][row], 0);    		    		
					mMapSet[setForUse].mTextures[column][row] = textures[0];
				}
				else
					mMapSet[setForUse].mTextures[column][row] = -1;
			}
		}

		SetTextureStatus(TEXTURE_LOADED);
	}
	
	private volatile int mThreadSynchronizedNum = 0;
	
	/**
	 * Runs on the loader thread and cannot call GL, so it only collects texture names for
	 * DeleteTextures.
	 */
	private void ClearMapSet(MapSet mapSetToLoad, MapSet mapSetInUse)
	{
		try
		{
			// Held false while the queue is filled so DeleteTextures on the GL thread does not
			// read a partly built array.
			mDeleteTexturesOK = false;
			mTexturesToDeleteNum = 0;
			// Sized for the worst case of one texture per tile.
			mTexturesToDelete = new int[mapSetToLoad.mColumns * mapSetToLoad.mRows];

			if (mapSetToLoad.mTextures != null)
			{
				for (int column = 0; column < mapSetToLoad.mColumns; column++)
				{
					for (int row = 0; row < mapSetToLoad.mRows; row++)
					{
						if ((mapSetToLoad.mBitmap != null) && (mapSetToLoad.mBitmap[column][row] != null))
						{	// If this tile exists
							// Bitmaps for tiles that are also in the set in use, at the same scale
							// order and source, are not recycled.
							if ((mapSetInUse != null) &&
								!mapSetInUse.ContainColumnRow(mapSetToLoad.GetColumn(column), mapSetToLoad.GetRow(row), mapSetToLoad.mScaleOrder, mapSetToLoad.mMapSource))
							{	// and the corresponding tile is not in current SetInUse
								mapSetToLoad.mBitmap[column][row].recycle();
								mapSetToLoad.mBitmap[column][row] = null;
							}
						}

						if ((mapSetToLoad.mTextures != null) && (mapSetToLoad.mTextures[column][row] != -1))
						{
							mTexturesToDelete[mTexturesToDeleteNum] = mapSetToLoad.mTextures[column][row];
							mTexturesToDeleteNum++;
							mapSetToLoad.mTextures[column][row] = -1;
						}
					}
				}
			}
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}

		mapSetToLoad.mTileGLCoords = null;
		mapSetToLoad.mTextures = null;
 
		// The queue is now complete and may be deleted by the next Draw.
		mDeleteTexturesOK = true;
	}

	// This subroutine is called exclusively from thread
	public boolean LoadMap(float startLat, float startLon, float maxdistance, int setForLoading, int setForUse, int scaleOrder)
	{
		synchronized (mIsDraw)
		{
			// Refuses to overwrite a set that Draw has marked as being drawn; the caller then
			// marks the position stale.
			if (mIsDraw[setForLoading])
				return false;
		}

		synchronized (mMapSet[setForLoading])
		{
			ClearMapSet(mMapSet[setForLoading], mMapSet[setForUse]);	// pointer may be initialized here

			mMapSet[setForLoading].mScaleOrder = scaleOrder;

			if (!mMBTiles.LoadTiles(startLat, startLon, maxdistance, mMapSet[setForLoading], mMapSet[setForUse]))
			{
				mMapSet[setForLoading].mBitmap = null;
				// Zero size makes loops over the failed set draw nothing.
				mMapSet[setForLoading].mColumns = mMapSet[setForLoading].mRows = 0;
				return false;
			}

			InitTileGLCoords(setForLoading, scaleOrder);
		}

		return true;
	}

	/**
	 * Both coordinates set to -10^6.
	 */
	public void ResetStartLatLon(){mStartLatLon[0] = mStartLatLon[1] = -1E06;}	// -10^6 = set to default / request reload

	// Deletes textures released by ClearMapSet() in the GL thread
    private int mTexturesToDelete[] = null;
	private int mTexturesToDeleteNum = 0;
	private boolean mDeleteTexturesOK = false;
    /**
     * Runs in Draw on the GL thread, deleting the queued names once and then clearing the queue.
     */
    private void DeleteTextures(GL10 gl)
    {
		if (!mDeleteTexturesOK || (mTexturesToDelete == null))
			return;

		if (mTexturesToDeleteNum != 0)
		{
			IntBuffer ib = IntBuffer.wrap(mTexturesToDelete, 0, mTexturesToDeleteNum);
			gl.glDeleteTextures(mTexturesToDeleteNum, ib);
		}
		mTexturesToDelete = null;
		mTexturesToDeleteNum = 0;
		mDeleteTexturesOK = false;
    }
	// Deleting ends -----------------------------------------------

	public void Draw(GL10 gl, float currentLatitude, float currentLongitude, float track) 
    {
		if (!mMBTiles.IsMapDatabasePresent())
			return;

		int setForUse = mSetInUse;
		if (setForUse == -1)
			return;

		DeleteTextures(gl);		// Delete old textures (if it is possible)

		// Skips frames while the loaded scale differs from the current one or a database search is
		// running.
		if ((mMapScaleOrder != mMapSet[setForUse].mScaleOrder) || mIsInFindDefaultDatabase)
			return;

		synchronized (mIsDraw)
		{
			// Rechecks under the mIsDraw lock so the set marked as drawn is the one still in use;
			// LoadMap reads this flag under the same lock.
			if (setForUse != mSetInUse)
				return;
			mIsDraw[setForUse] = true;
		}
		LoadTextures(gl, setForUse);
		if (mTexturesStatus != TEXTURE_LOADED)
		{
			// Clears the drawing flag on early exit so the loader can reuse this set.
			mIsDraw[setForUse] = false;
			return;
		}

		double [] dXdY = new double[2];
		NavItem.CountCoordinatesdXdY(currentLatitude, currentLongitude, mMapSet[setForUse].mStartLat, mMapSet[setForUse].mStartLon, dXdY);
		
		// Offset in GL units from the current position to the set's origin, applied after rotating
		// by track.
		float absXm = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
		float absYm = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;

		gl.glPushMatrix();
		gl.glRotatef(track, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(absXm, absYm, 0.0f);

        gl.glColor4f(1, 1, 1, 1);

		// Enable the texture state
		gl.glEnable(GL10.GL_TEXTURE_2D);                 

		synchronized (mMapSet[setForUse])
		{			
			if (mMapSet[setForUse].mTextures != null)
			{
				for (int column = 0; column < mMapSet[setForUse].mColumns; column++)
				{
					for (int row = 0; row < mMapSet[setForUse].mRows; row++)
					{
						if (mMapSet[setForUse].mTextures[column][row] != -1)
						{
							try
							{
								gl.glBindTexture(GL10.GL_TEXTURE_2D, mMapSet[setForUse].mTextures[column][row]);                                    
								gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
								gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
								gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mMapSet[setForUse].mTileGLCoords[column][row]);
								gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
							}
							catch(NullPointerException npe)
							{
								npe.printStackTrace();
							}
						}
					}
				}
			}
			else
				SetTextureStatus(TEXTURE_SRF_CREATED);
		}

        gl.glDisable(GL10.GL_TEXTURE_2D);             
        gl.glPopMatrix();

		// Releases the set to the loader thread.
		mIsDraw[setForUse] = false;
    }
	
	public int GetCopyright()
	{
		return mMBTiles.GetCopyright();
	}

	public boolean SaveOSMCopyrightInfo()
	{
		return mMBTiles.SaveOSMCopyrightInfo();
	}

	public boolean RemoveOSMCopyrightInfo()
	{
		return mMBTiles.RemoveOSMCopyrightInfo();
	}
}
