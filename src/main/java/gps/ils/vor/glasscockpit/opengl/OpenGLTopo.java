/*
 * Shows map tiles from an MBTiles atlas as textured quads in OpenGL ES 1.x, using two MapSet
 * buffers so one can be refilled while the other is drawn. A background thread started by
 * newLocation or by the database search fills the set that is not in use. It keeps bitmaps that
 * the other set already holds, builds GL quad coordinates for each tile and then switches
 * mSetInUse. On the GL thread, draw reads mSetInUse once, uploads the set's bitmaps as textures
 * when needed, then draws every tile shifted by the current position's offset from the set's
 * reference point and rotated by the heading. The shared flags mSetInUse, mTexturesStatus, mIsDraw
 * and threadSynchronizedNum coordinate the two threads. reloadAll must set the GL-per-metre scale
 * before tiles are loaded.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Handler;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLTopo {

	public static final int COPYRIGHT_FREE = 0;
	public static final int COPYRIGHT_OSM = 1;
	public static final int COPYRIGHT_TPO = 2;

	public volatile int mSetInUse = -1; // current mapSet for drawing, -1=none, 0=first set, 1=second set
	/**
	 * Three states: SRF_CREATED after surface creation or lost textures, NOT_LOADED after a set
	 * switch, LOADED once loadTextures has uploaded the current set; draw renders tiles only in
	 * LOADED.
	 */
	private volatile int mTexturesStatus = TEXTURE_SRF_CREATED;

	private static final int TEXTURE_SRF_CREATED = 0;
	private static final int TEXTURE_NOT_LOADED = 1;
	private static final int TEXTURE_LOADED = 2;

	/**
	 * The last request passed to loadNearestThread, replayed by findDefaultDatabaseThread after a
	 * database change; all are zero until the first request.
	 */
	private float lastLatitude;
	private float lastLongitude;
	private float lastMaxDistanceToDraw;
	private int lastScaleOrder;
	

	/**
	 * Texture coordinates shared by every tile quad, filled once by initBaseTriangles and bound
	 * for each tile in draw.
	 */
	private FloatBuffer LabelTextureBuffer;

	public static volatile boolean mIsInFindDefaultDatabase; // currently we are in findDefaultDatabase
	// used from draw() to wait for load after changing or copying mbtiles file

	
	private float mScaleDiameterGL, mScaleDiameterMetre;
	private volatile int mMapScaleOrder = 0;
	private Context mContext;

	
	/**
	 * resetStartLatLon sets both to -1000000, which the code relies on to force the next
	 * newLocation to load tiles.
	 */
	private double[] mStartLatLon = new double[2]; // reference position tested in newLocation()
	/**
	 * loadMap refuses to refill a set while its flag is true, so bitmaps are not cleared in the
	 * middle of a draw.
	 */
	private boolean[] mIsDraw = new boolean[2]; // [i] = drawing of mapSet[i] is in progress
	public MBTiles mMBTiles = new MBTiles();
	
	public volatile MapSet mMapSet[] = null;



	/**
	 * Starts the database search with no handler, so no progress messages are sent; its final
	 * loadNearestThread call uses last* values still at zero and therefore only resets the start
	 * position.
	 */
	public OpenGLTopo(NavigationEngine navigationEngine, Context context)
	  {
		mContext = context;
		mMapSet = new MapSet[2];
		mMapSet[0] = new MapSet();
		mMapSet[1] = new MapSet();
		mIsDraw[0] = false;
		mIsDraw[1] = false;
		initBaseTriangles();
		findDefaultDatabaseThread(null);
	  }
	
	
	/**
	 * Dropping the id arrays makes loadTextures allocate fresh ids instead of deleting ids that
	 * belonged to the lost context.
	 */
	public void onSurfaceCreated(GL10 gl)
	  {
		setTextureStatus(TEXTURE_SRF_CREATED);

	    // When the surface is created, OpenGL sets a clean state. However, here the new surface
	    // can be a result of restoring after a context lost. If the context has been lost then
	    // we need to clean also the Java counterpart (the one that keeps OpenGL object ids, etc).
	    // This sets the textures as needing to be recreated, in which case draw()
	    // recreates them from the stored bitmaps.

	    
	    if (mMapSet != null)
	    	for (MapSet x : mMapSet)
	    		if (x != null)
	    			x.mTextures = null;
	    
	  }

	
	
	
	/**
	 * Loads a new set only when testCoordMetreDiff reports that the position moved relative to
	 * mStartLatLon; any exception is swallowed, so a failed test simply skips this update.
	 */
	public void newLocation (float Latitude, float Longitude, float maxDistanceToDraw, float Accuracy, int scaleOrder, float averageCoordinateMetreDiff)
	  {
		try {
			if (!NavItem.testCoordMetreDiff(Latitude, Longitude, mStartLatLon, Accuracy))
			{
				loadNearestThread(Latitude, Longitude, maxDistanceToDraw, scaleOrder);
			}
		} catch (Exception e) {
		}
	  }

	
	
	
	/**
	 * Only updates the scale and forces a reload; tiles are rebuilt on the next newLocation.
	 */
	public void onSurfaceChanged(GL10 gl, float maxVerticalDistanceFromDirect, float heightMetres, float maxDistanceToDraw, int scaleOrder)
	  {
		reloadAll (maxVerticalDistanceFromDirect, heightMetres, maxDistanceToDraw, scaleOrder);
	  }
	
	
	
	
	public void draw(GL10 gl, float Latitude, float Longitude, float Angle)
	  {
		if (!mMBTiles.isAtlasPresent()) 
			return;
		int setInUse = mSetInUse; // read once, the loading thread may switch sets meanwhile
		if (setInUse == -1)
			return;
		
		// Skips drawing when the set was built for another zoom than the one last requested by
		// reloadAll, so tiles from an old scale are not shown while the reload is pending.
		if (mMapScaleOrder != mMapSet[setInUse].mScaleOrder)
			return;

		if (mIsInFindDefaultDatabase) // currently we are in findDefaultDatabase
			return;			
		// Marks the set busy so a concurrent loadMap on this set returns false instead of clearing
		// it.
		mIsDraw[setInUse] = true;
		
		// Texture upload is done under the set's lock, so clearMapSet cannot recycle a bitmap
		// while it is being uploaded.
		synchronized (mMapSet[setInUse]) {
			loadTextures(gl, setInUse);
		}
		// For example, when the set has no bitmaps yet, loadTextures returns early, the status
		// stays below LOADED and nothing is drawn.
		if (mTexturesStatus != TEXTURE_LOADED) 
		{
			mIsDraw[setInUse] = false;
			return;
		}


		// Offset of the current position from the set's reference point, converted with the same
		// GL-per-metre ratio used for the tile quads; with mScaleDiameterGL 2 and
		// mScaleDiameterMetre 10000, 500 m becomes 0.1 GL units.
		double[] latLonDxDy = new double[2];
		NavItem.calculateCoordinates_dXdY(Latitude, Longitude, mMapSet[setInUse].mStartLat, mMapSet[setInUse].mStartLon, latLonDxDy);
		float dXmetre = (float) latLonDxDy[0];
		float dYmetre = (float) latLonDxDy[1];
		
		float dXGL = dXmetre * mScaleDiameterGL / mScaleDiameterMetre;
		float dYGL = dYmetre * mScaleDiameterGL / mScaleDiameterMetre;
		
	    gl.glPushMatrix();
	    gl.glRotatef(Angle,0,0,1); // map rotates around the current position
	    
	    // The translation is applied after the rotation, so the map is shifted in the rotated
	    // frame and turns about the current position.
	    gl.glTranslatef(dXGL, dYGL, 0);


	    int[][] localTextures;
	    FloatBuffer[][] localTileGLCoords;
        
	    //color should be white for texture
	    gl.glColor4f(1, 1, 1, 1);
	    gl.glEnable(GL10.GL_TEXTURE_2D);           
	            
	    synchronized (mMapSet[setInUse]) {
	    	// it must be synchronised, else NullPointerException
	    	localTextures = mMapSet[setInUse].mTextures;
	    	// Textures were dropped by onSurfaceCreated; the status change makes the next draw
	    	// upload them again.
	    	if (localTextures == null)
	    	{
	    		setTextureStatus (TEXTURE_SRF_CREATED);
	    	} else {
			    localTileGLCoords = mMapSet[setInUse].mTileGLCoords;
			    // Textures and coordinates are built at different times, so the loops use the
			    // smaller size in each dimension; textures 4x3 with coordinates 3x3 draws 3x3
			    // tiles.
			    int LocalCol = localTextures.length;
			    int LocalRow = 0;
			    if (LocalCol > 0) LocalRow = localTextures[0].length;
			    if (localTileGLCoords != null)
			    {
			    	if (localTileGLCoords.length < LocalCol) LocalCol = localTileGLCoords.length;
			    	if (LocalCol > 0)
			    		if ((localTileGLCoords[0] != null) && (localTileGLCoords[0].length < LocalRow)) LocalRow = localTileGLCoords[0].length;
			    } else
			    	LocalCol = 0;
			    
			    for (int i = 0; i < LocalCol; i++)
			       for (int j = 0; j < LocalRow; j++)
			       {
					    // -1 marks a grid cell that had no bitmap when the textures were uploaded.
					    if (localTextures[i][j] == -1)	continue;

					    try {
						    //We are going to use 2D Textures
						    gl.glBindTexture(GL10.GL_TEXTURE_2D, localTextures[i][j]);

						    //We must enable the texture states
						    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						    //We supply texture coordinates to the pointer
						    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);

						    //Draw the vertices as triangle strip
						    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, localTileGLCoords[i][j]);
						    // The shared index buffer draws the four vertices of one tile as a
						    // triangle strip.
						    gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);


						    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					    } catch (NullPointerException e) {
					    	e.printStackTrace();
					    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					    }

			        } 
	    	}
	    }

        gl.glDisable(GL10.GL_TEXTURE_2D);
	    
	    gl.glPopMatrix();
	    // Clears the busy flag so the loading thread may refill this set again.
	    mIsDraw[setInUse] = false;
	    
	    
	  }
	
	

	


	/**
	 * A distance of 0.1 or less resets the start position and starts no thread. Otherwise each
	 * request runs on its own thread. Only the thread that finds threadSynchronizedNum at 1 after
	 * taking the lock loads. If A holds the lock while B and C queue (count 3), B then sees 2 and
	 * skips, and C sees 1 and loads, so only the newest queued request is loaded.
	 */
	public void loadNearestThread (float Latitude, float Longitude, float maxDistanceToDraw, int scaleOrder)
	  {
		if (maxDistanceToDraw <= 0.1f) // map should not be in use (drawn) 
		  {
			resetStartLatLon();
			return;
		  }
		new Thread() 
		{
			public void run() 
			{
				synchronized (OpenGLTopo.this) {
					threadSynchronizedNum ++;
				}

				synchronized (mMapSet)
				{
					if (threadSynchronizedNum <= 1) // otherwise skip this thread
					{
						// Fills the set that is not being shown, using the shown set as the source
						// of reusable bitmaps, and switches mSetInUse only on success; on failure
						// the start reset makes the next newLocation retry.
						if (mSetInUse == 0)
						{
							if (loadMap (Latitude, Longitude, maxDistanceToDraw, 1, 0, scaleOrder))
							{
								mSetInUse = 1;
								setTextureStatus (TEXTURE_NOT_LOADED);
							} else {
								resetStartLatLon();						
							}

						} else {
							if (loadMap (Latitude, Longitude, maxDistanceToDraw, 0, 1, scaleOrder))
							{
								mSetInUse = 0;
								setTextureStatus (TEXTURE_NOT_LOADED);
							} else {
								resetStartLatLon();						
							}
						}
						
						// Recorded even when the load fails, so a later database change replays
						// this same request.
						lastLatitude = Latitude;
						lastLongitude = Longitude;
						lastMaxDistanceToDraw = maxDistanceToDraw;
						lastScaleOrder = scaleOrder;
						FIFRenderer.render();
					}
	
					synchronized (OpenGLTopo.this) {
						threadSynchronizedNum --;
					}
				}
			}
		}.start();
	  }
	

	// number of loadNearestThread threads waiting for or holding the mMapSet lock
	private volatile int threadSynchronizedNum = 0;
	
	/**
	 * Recycles each bitmap of mapSet whose tile, at mapSet's current scale and source, is absent
	 * from anotherMapSet. When anotherMapSet is null nothing is recycled. The bitmap grid itself
	 * is kept, and the GL coordinates are dropped in every case.
	 */
	private void clearMapSet(MapSet mapSet, MapSet anotherMapSet)
	  {
		try {
		    for (int i = 0; i < mapSet.mColumns; i++)
			    for (int j = 0; j < mapSet.mRows; j++)
			    {
				    if (mapSet.mBitmap != null)
				      if (mapSet.mBitmap[i][j] != null)
				    	  if (anotherMapSet != null)
			    		      if (!anotherMapSet.ContainColumnRow(mapSet.GetColumn(i), mapSet.GetRow(j), mapSet.mScaleOrder, mapSet.mMapSource))
					          {
			    			      mapSet.mBitmap[i][j].recycle();
						          mapSet.mBitmap[i][j] = null;
					          }			    
			    }
		} 
		    catch (NullPointerException e) {
			e.printStackTrace();
		} 

		mapSet.mTileGLCoords = null;
		
	  }
	



	// called only from loadNearestThread, inside synchronized(mMapSet)
	private boolean loadMap(float Latitude, float Longitude, float maxDistanceToDraw, int setInUse, int setNotInUse, int scaleOrder)
	  { // load Map around Latitude and Longitude
		
		// Returning false here makes the caller reset the start position, so the next location
		// update tries again.
		if (mIsDraw[setInUse]) return false; // wait, we are drawing in this set
		
		synchronized (mMapSet[setInUse])
		{

			// Must run before mScaleOrder is overwritten, because clearMapSet matches old tiles
			// using the set's old scale.
			clearMapSet(mMapSet[setInUse], mMapSet[setNotInUse]);
			
			mMapSet[setInUse].mScaleOrder = scaleOrder;
			// GL tile coordinates are computed only when LoadTiles succeeds and has filled the
			// grid and its reference point.
			if (mMBTiles.LoadTiles(Latitude, Longitude, maxDistanceToDraw, mMapSet[setInUse], mMapSet[setNotInUse]))
			{
				initTileGLCoords (setInUse, scaleOrder);
				return true;
			} else
			{
				// An empty set makes loadTextures return at its bitmap check, so draw shows
				// nothing from this set.
				mMapSet[setInUse].mBitmap = null;
				mMapSet[setInUse].mColumns = 0;
				mMapSet[setInUse].mRows = 0;
				
				return false;
			}

		}
	 }
	
	
	
	 private void setTextureStatus (int Status)  // only method touching mTexturesStatus
	   {
		 switch (Status)
		   {
		     case TEXTURE_NOT_LOADED:
		    	 // A request for NOT_LOADED is ignored while the status is SRF_CREATED; both
		    	 // states make draw and loadTextures rebuild the textures.
		    	 if (mTexturesStatus != TEXTURE_SRF_CREATED)
		    		 mTexturesStatus = TEXTURE_NOT_LOADED;
		    	 break;
		     case TEXTURE_SRF_CREATED:
		    	 mTexturesStatus = TEXTURE_SRF_CREATED;
		    	 break;
		     case TEXTURE_LOADED:
			   mTexturesStatus = TEXTURE_LOADED;
			   break;
		   }
	   }
	
	
	
	 /**
	  * The full 0 to 1 range in both axes, so each bitmap covers its whole quad.
	  */
	 public void initBaseTriangles()
	   {
		 initLabelTexture (0.0f, 1.0f, 0.0f, 1.0f);
	   }
	
	 
	 public boolean isMapDisplayed()
	 {
		// mSetInUse is only ever set to 0 or 1, so once one load succeeds this stays true while an
		// atlas is present.
		return (mMBTiles.isAtlasPresent()) && (this.mSetInUse != -1);
	 }

	 


	public int GetCopyright()
	  {
		   return mMBTiles.getCopyright();
	  }
	
	
    private void resetStartLatLon()
      {
        // A value outside any latitude or longitude.
        mStartLatLon[0] = -1000000;
        mStartLatLon[1] = -1000000;
      }


    
    /**
     * While the search runs, draw returns at once because of mIsInFindDefaultDatabase. A null
     * handler suppresses both the success and the error messages.
     */
    public void findDefaultDatabaseThread (Handler globalHandler)
      {
    	new Thread() 
    	{
    		public void run() 
    		{
				mIsInFindDefaultDatabase = true;
				if (mMBTiles.FindDefaultDatabase (mContext))
				{
					if (globalHandler != null)
						if (mMBTiles.getMapName() != null)
							AppUtils.sendProgressMessage (3, 0, globalHandler, 
									mContext.getString(R.string.OpenGLTopo_Selected) 
									+ " " + mMBTiles.getMapName()
									+ "\n" + mContext.getString(R.string.OpenGLTopo_MOBACZooms) + " "
									+ mMBTiles.getAvailableZoomList());
					
				} else
					if (globalHandler != null)
						AppUtils.sendProgressMessage (47, R.string.OpenGLTopo_MapError, globalHandler, "");
			    
				resetStartLatLon(); // force a new load from the selected database
				mIsInFindDefaultDatabase = false;
				
				// Replays the last request against the newly selected database; with a distance of
				// 0.1 or less it only resets the start position.
				loadNearestThread (lastLatitude, lastLongitude, lastMaxDistanceToDraw, lastScaleOrder);
    		}
    	}.start();
      }
      
   
   // -------------------------------------------------------------------------------------------
	
	
	
	public void reloadAll (float maxVerticalDistanceFromDirect, float heightMetres, float maxDistanceToDraw, int scaleOrder)
	  {
		// The ratio mScaleDiameterGL / mScaleDiameterMetre converts metres to GL units in draw and
		// createTileFloatBuffer; existing tile quads keep the old ratio until the forced reload
		// rebuilds them.
		mScaleDiameterGL = maxVerticalDistanceFromDirect;
		mScaleDiameterMetre = heightMetres;
		mMapScaleOrder = scaleOrder;
		
		// wait for redraw from surfaceChanged

		resetStartLatLon();
	  }	
	
	

		private void initLabelTexture (float X1, float X2, float Y1, float Y2)
		  {
			  // Corners in the order (X1,Y1), (X2,Y1), (X1,Y2), (X2,Y2), matching the vertex order
			  // built in createTileFloatBuffer for the triangle strip.
			  float textureCoords[] = {
	                  X1, Y1,
	                  X2, Y1,
	                  X1, Y2,
	                  X2, Y2
			    };
			  
			  // GL pointers need a direct buffer in native byte order; each float takes 4 bytes,
			  // so 8 coordinates need 32 bytes.
			  ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
			  byteBuffer.order(ByteOrder.nativeOrder());
			  LabelTextureBuffer = byteBuffer.asFloatBuffer();
			  LabelTextureBuffer.put(textureCoords);
			  LabelTextureBuffer.position(0);
		  }

		
			/**
			 * Converts a grid cell to absolute tile numbers by adding the set's start column and
			 * row. It takes corner latitudes at rows Row2+1 and Row2 and longitudes at columns
			 * Col2 and Col2+1, then turns the top-left and bottom-right corners into metre offsets
			 * from the set's reference point. The offsets are scaled to GL units and passed in the
			 * order top-left, top-right, bottom-left, bottom-right.
			 */
			private FloatBuffer createTileFloatBuffer (int Col, int Row, int cSet, float startMapLatitude, float startMapLongitude, int TileZoom)
			  {
				  int Col2 = mMapSet[cSet].mStartColumn + Col;
				  int Row2 = mMapSet[cSet].mStartRow + Row;
				  
				  int TopCornerRow = Row2+1;
				  double topLatitude = MBTiles.Tile2lat(  TopCornerRow  , TileZoom) ;
				  double bottomLatitude = MBTiles.Tile2lat(  Row2  , TileZoom) ;
				  double leftLongitude = MBTiles.Tile2lon(  Col2  , TileZoom) ;
				  double rightLongitude = MBTiles.Tile2lon(  Col2+1  , TileZoom) ;
				  
				  
				  double[] latLonDxDy = new double[2];
				  NavItem.calculateCoordinates_dXdY(startMapLatitude, startMapLongitude, topLatitude, leftLongitude, latLonDxDy);
				  float topLeftXmetre = (float) latLonDxDy[0];
				  float topLeftYmetre = (float) latLonDxDy[1];
				  
				  float topLeftXGL = topLeftXmetre * mScaleDiameterGL / mScaleDiameterMetre;
				  float topLeftYGL = topLeftYmetre * mScaleDiameterGL / mScaleDiameterMetre;
				  
				  NavItem.calculateCoordinates_dXdY(startMapLatitude, startMapLongitude, bottomLatitude, rightLongitude, latLonDxDy);
				  float bottomRightXmetre = (float) latLonDxDy[0];
				  float bottomRightYmetre = (float) latLonDxDy[1];


				  float bottomRightXGL = bottomRightXmetre * mScaleDiameterGL / mScaleDiameterMetre;
				  float bottomRightYGL = bottomRightYmetre * mScaleDiameterGL / mScaleDiameterMetre;

				  
				  return (GLShape.getFloatBufferFromGLCoord (topLeftXGL, topLeftYGL, bottomRightXGL, topLeftYGL, topLeftXGL, bottomRightYGL, bottomRightXGL, bottomRightYGL));
			  }


			private void initTileGLCoords (int cSet, int scaleOrder) 
			  {
				// On either early return mTileGLCoords stays null after clearMapSet, so draw
				// treats the set as having no tiles.
				if (mMBTiles.mMapZoomLevels == null) return;
				
				if (scaleOrder >= mMBTiles.mMapZoomLevels.length) return;
				
				mMapSet[cSet].mTileGLCoords = new FloatBuffer[mMapSet[cSet].mColumns][mMapSet[cSet].mRows];
				for (int Col = 0; Col < mMapSet[cSet].mColumns; Col++)
				  for (int Row = 0; Row < mMapSet[cSet].mRows; Row++)
				    {
					  mMapSet[cSet].mTileGLCoords[Col][Row] = createTileFloatBuffer (Col, Row, cSet, (float)mMapSet[cSet].mStartLat, (float)mMapSet[cSet].mStartLon, mMBTiles.mMapZoomLevels[scaleOrder]);
				    }
				 
			  }

			
			
	  /**
	   * Called from draw on the GL thread while the set's lock is held.
	   */
	  private void loadTextures(GL10 context, int set)
	  {
		if (set == -1) return;
		if (mTexturesStatus == TEXTURE_LOADED)
		  if (mMapSet[set].mTextures != null)
		    return;

		Bitmap bitmap;

		if (mMapSet[set].mBitmap == null) // not loaded
			return;

		// --------------------------------------

		if (mMapSet[set].mTextures != null)
			// we are replacing textures already loaded
		{

			 // Collects every valid id from the old grid into one flat array; a 2x3 grid holding
			 // one -1 deletes 5 textures in a single call.
			 int arrayLength = mMapSet[set].mTextures.length * (mMapSet[set].mTextures.length > 0 ? mMapSet[set].mTextures[0].length : 0);
		     int[] localTextures = new int[arrayLength];
		     int localTextures_count = 0;
			 for (int[] m : mMapSet[set].mTextures)
		     {
				 for (int n : m)
				 {
					if (n != -1)
					{
						localTextures[localTextures_count++] = n;							
					}
				 }
		     }
			 
			 if (localTextures_count > 0)
			 {
				 IntBuffer textures2 = IntBuffer.wrap(localTextures, 0, localTextures_count); 
				 context.glDeleteTextures(localTextures_count, textures2);
			 }

			mMapSet[set].mTextures = null;

		}

		// Sized from the current grid, which can differ from the grid of the deleted textures.
		mMapSet[set].mTextures = new int[mMapSet[set].mColumns][mMapSet[set].mRows];

		// --------------------------------------------------------------		

		
		for (int i = 0; i < mMapSet[set].mColumns; i++)
			for (int j = 0; j < mMapSet[set].mRows; j++)
			{

				bitmap = mMapSet[set].mBitmap[i][j];

				if (bitmap != null)
				{
					// Generate  texture-ID
					int[] textures = new int[1];
					context.glGenTextures(1,textures, 0); 
					// Bind texture. This affects glTexParameterx() and...
					context.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]); 
					// Texture MAG and MIN filters
					context.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);    // invents pixels when zooming in
					context.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);    // ... this function.
					context.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);    // clamps s-axis of texture to [0; 1]
					context.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);    // ... t-axis
					// Create texture from bitmap
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
					mMapSet[set].mTextures[i][j] = textures[0];
				} else
					mMapSet[set].mTextures[i][j] = -1;

			} // for Row
		// The status becomes LOADED even when every cell is -1; draw then skips every tile.
		setTextureStatus (TEXTURE_LOADED);
		
	  }// loadTextures ************************
	
}
