/*
 * Loads navigation database objects around a position into one of two alternating list pairs on a
 * background thread, and draws them as OpenGL ES map symbols: textured icons with text labels for
 * navaids, waypoints, obstacles and airports without runways, and scaled runway rectangles with
 * number labels for other airports. LoadNearestThread fills the pair that is not being shown, then
 * flips mListInUseChecked so Draw switches to it; mIsDraw and a thread counter keep loading and
 * drawing apart. Each pair has its own origin in mStartLat/mStartLon, and every object is placed
 * by its offset from that origin, converted to GL units with mScaleDiameterGL /
 * mScaleDiameterMetre. ReloadAll must run first to build the icon, runway-label and
 * texture-coordinate geometry for the current sizes. Label textures dropped when a pair is
 * refilled are queued and later freed inside Draw on the GL thread, and static helpers choose
 * colors and load or save the per-scale-order show/hide preferences.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLDatabaseObjects {
	/**
	 * Above this many query rows, LoadNearest builds no text labels for any object in that load,
	 * so a dense area shows icons only; 1600 rows, for example, sets drawMapLabel to false.
	 */
	private static final int MAX_OBJECTS_WITH_LABEL = 1500;

	/**
	 * Static, so LoadPreferences switches highlighting for every instance at once; when false,
	 * TestHighlightNearestObject returns null without searching.
	 */
	private static boolean mUseHighlighting = true;
	
    /**
     * Reads the "highlightNavItems" flag and falls back to true when the key is absent.
     */
    public static void LoadPreferences(SharedPreferences preferences) {
    	mUseHighlighting = preferences.getBoolean("highlightNavItems", true);
    }

    /**
     * Fixed at construction: mColorObstacles makes DrawIcon color obstacle icons by the height
     * above them, and mObstaclesText gives obstacles an altitude text label.
     */
    private boolean mColorObstacles;
    private boolean mObstaclesText;
    
    private boolean mUseProjectedFlightPath = false;
    
    public void setUseProjectedFlightPath(boolean showFligth) {
    	mUseProjectedFlightPath = showFligth;
    }
    
	/**
	 * Indices into LabelTextureBuffer, the texture-coordinate table for the symbol atlas;
	 * UpdateTextureTriangle fills each slot and DrawIcon picks one per item type and detail. The
	 * values are array slots, not atlas positions, and must stay below the table length of 30.
	 */
	private static final int TEX_LOC = 2;
	private static final int TEX_FIX = 3;
	private static final int TEX_NDB = 1;
	private static final int TEX_VOR = 0; 
	
	private static final int TEX_TWPT_VRP = 14; 
	private static final int TEX_WPT = 4;
	
	private static final int TEX_APT_NOT_SPEC = 5; 
	private static final int TEX_APT_SERVICED_S = 6; 
	private static final int TEX_APT_NON_SERVICED_S = 7; 
	private static final int TEX_APT_RESTRICTED = 8; 
	private static final int TEX_APT_MILITARY = 9; 
	private static final int TEX_APT_UL = 10; 
	private static final int TEX_APT_SERVICED_H = 11; 
	private static final int TEX_APT_HELI = 15; 
	private static final int TEX_APT_GLIDER = 16; 
	private static final int TEX_APT_NOT_REGISTERED = 20; 
	private static final int TEX_APT_NON_SERVICED_H = 12; 
	private static final int TEX_APT_WATER = 13; 
	
	private static final int TEX_OBST_NO_LIT_S = 17; 
	private static final int TEX_OBST_LIT_S = 18; 
	private static final int TEX_MB = 19; 

	private static final int TEX_WPT_VFR_COMPULSORY = 21; 
	private static final int TEX_WPT_VFR_AS_REQUIRED = 22; 
	private static final int TEX_WPT_VFR_CHECK = 23; 
	private static final int TEX_WPT_VFR_APPROACH = 24; 
	private static final int TEX_WPT_VFR_TRACKING = 25; 
	private static final int TEX_WPT_NAMED = 26; 
	private static final int TEX_WPT_NDB = 27; 
	private static final int TEX_WPT_RNAV = 28; 

	private static final int TEX_TWPT_VRP_NON_COMP = 29; 

	 
	// all sizes are in OpenGL Units OpenGLGLoSize = GLIconSize * MapScreenDiameter / MapDiameterMetre
	
	private Context mOwnerContext;
	/**
	 * Suffix appended to every preference key read by LoadNearest, so separate map views keep
	 * separate show/hide settings.
	 */
	private String mPrefNameAppend;
	private NavigationEngine mNavEngine;
	/**
	 * Queried in DrawNoRWYObject and DrawAirport to decide whether an object id in the shown pair
	 * is highlighted.
	 */
	private MapHighlight mHighlight;
	
	/**
	 * Side lengths in GL units of the icon quad and the obstacle quad; mIconSize also sets the
	 * label offset below icons and the length of the airport direction bar.
	 */
	private float mIconSize; 
	private float mObstSize;
	
	/**
	 * Label text height passed to every label bitmap; runway number labels use 80% of it.
	 */
	private float mTextSize;
	
	private float mRWYLabelTextSize;
	private float mRWYLabelTextWidth;
	
	
	/**
	 * Together these give the metre-to-GL conversion used for every position and runway size: gl =
	 * metres * mScaleDiameterGL / mScaleDiameterMetre. For example, 2.0 GL units over 20000 m
	 * turns a 1000 m offset into 0.1.
	 */
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;
	/**
	 * Map diagonal in GL units; sets the smallest runway width (1/250 of it) and the runway frame
	 * thickness (0.25% of it).
	 */
	private float mMapDiagonal; 
	/**
	 * One texture-coordinate quad per TEX_ index, built by InitLabelTexture.
	 */
	private FloatBuffer LabelTextureBuffer[] = new FloatBuffer[30];
	private FloatBuffer mIconTriangles;
	private FloatBuffer mObstTriangles;
	/**
	 * Position compared by NewLocation; ResetStartLatLon writes the -1000000 marker into both
	 * entries.
	 */
	private double mStartLatLon[] = new double[2]; 
	/**
	 * Hands label texture ids from the loader thread to the GL thread. ClearLists fills
	 * mTexturesToDelete and mTexturesToDeleteNum and then sets mDeleteTexturesOK;
	 * DeleteOldTextures acts only after that flag is set, and afterwards clears both.
	 */
	private boolean mDeleteTexturesOK = false;
	private int mTexturesToDelete[] = null;
	private int mTexturesToDeleteNum = 0;

	/**
	 * Per-pair flag that Draw sets while it walks that pair; LoadNearest returns false rather than
	 * refilling a pair whose flag is set.
	 */
	private volatile boolean mIsDraw[] = new boolean[2];
	
	// number of running loader threads
	private volatile int mThreadSynchronizedNum = 0;
	
	/**
	 * Short bar drawn over icons of airports without runways, turned to the main runway direction;
	 * built by UpdateAPTRWY.
	 */
	public GLShape mAPTRWY = new GLShape();
	
	/**
	 * No geometry is built here. ReloadAll, reached through OnSurfaceChanged, must set the sizes
	 * and buffers before the first load or draw, because runway shapes, labels and icons read
	 * them.
	 */
	public OpenGLDatabaseObjects(NavigationEngine navengine, Context context, String prefNameAppend, boolean colorObstacles, boolean obstacleText, MapHighlight highlight) {
		mOwnerContext = context;
		mPrefNameAppend = prefNameAppend;
		mNavEngine = navengine; 
		mColorObstacles = colorObstacles;
		mObstaclesText = obstacleText;
		mHighlight = highlight;
		ResetStartLatLon();
		mIsDraw[0] = false;
		mIsDraw[1] = false;
	}

	/**
	 * Passes the new gl to every label text object of one pair, under each list's lock so a loader
	 * thread cannot change a list during the walk. Airports whose label was dropped have null text
	 * and are skipped.
	 */
	private void SetTextureDisabledOnSurfaceCreated(GL10 gl, ArrayList<NoRWYObjects> noRWYObjects, ArrayList<Airport> airports) {
		NoRWYObjects nro;
		Airport apt;
		
		synchronized (noRWYObjects) {
			for(int i=0; i<noRWYObjects.size(); i++){
				nro = noRWYObjects.get(i);
				if(nro.mText != null) {
					nro.mText.onSurfaceCreated(gl);
				}
			}
		}
		
		synchronized (airports) {
			for(int i=airports.size()-1; i>=0; i--){
				apt = airports.get(i);
				if(apt.mText != null) {
					apt.mText.onSurfaceCreated(gl);
				}
			}
		}

	}
	
	/**
	 * Forgets queued texture ids, because they belonged to the previous context. It then
	 * re-initialises the labels of both pairs and clears the stored reload position.
	 */
	public void onSurfaceCreated(GL10 gl) {
		mTexturesToDelete = null;
		SetTextureDisabledOnSurfaceCreated(gl, mNoRWYList0, mAirportList0);
		SetTextureDisabledOnSurfaceCreated(gl, mNoRWYList1, mAirportList1);
		ResetStartLatLon();
	}
	
	/**
	 * With a draw radius of 0.1 or less, clears the reload position and returns without loading.
	 * Otherwise it starts a thread that loads into the pair not being shown and, on success, makes
	 * that pair current.
	 */
	public void LoadNearestThread(final float startLat, final float startLon, final float maxDistanceToDraw, final int scaleOrder) {
		
		if(maxDistanceToDraw <= 0.1f){
			ResetStartLatLon();
			return;
		}
		
		Thread thread = new Thread() {
	        public void run() {
	    		// The counter is raised before waiting for the load lock, so a thread that finds
	    		// it above 1 knows another load is running or waiting and skips its own. For
	    		// example, A loads while B and C queue (count 3); the next to get the lock sees 2
	    		// and skips, and the last sees 1 and loads.
	    		synchronized(OpenGLDatabaseObjects.this) {
	    			mThreadSynchronizedNum++;
	    		}
	    		synchronized(mStartLat){
	    			if(mThreadSynchronizedNum <= 1){
			    		// With 0 in use, list 1 is filled and becomes current; with 1 or the
			    		// initial -1, list 0 is filled. The flip happens only after LoadNearest
			    		// returns true, so a pair that is still filling never becomes current.
			    		switch(mListInUseChecked) {
			    		case 0 :
			    			if(LoadNearest(startLat, startLon, maxDistanceToDraw, mNoRWYList1, mAirportList1, 1, scaleOrder)) {
			    				mListInUseChecked = 1;
			    			}
			    			else {
			    				// On failure the previous pair stays current and the stored reload
			    				// position is cleared.
			    				ResetStartLatLon();
			    			}
			    			break;
						default : 
							if(LoadNearest(startLat, startLon, maxDistanceToDraw, mNoRWYList0, mAirportList0, 0, scaleOrder)) {
								mListInUseChecked = 0;
							}
							else {
								ResetStartLatLon();
							}
						}
			    		// Requests a frame, so Draw picks up the new pair and frees any queued
			    		// textures.
			    		FIFRenderer.Render();  // when textures are loaded		   	    			
	    			}
		    		synchronized(OpenGLDatabaseObjects.this) {
		    			mThreadSynchronizedNum--;
		    		}
	    		}
        	 }
	    };
	
	    thread.start();	    
	}

   	/**
   	 * Loads one pair synchronously. It queries the database around the start, sorts rows into
   	 * airports (types 0, 3, 7 and 8) and single-icon objects (types 1, 2, 4, 5, 6, 9 and 10), adds
   	 * route items in range, and turns airports without runways into icons. It then records the
   	 * origin and scale order of the pair. It returns false on any failure, and the pair may
   	 * already have been cleared by then.
   	 */
   	public boolean LoadNearest(final float startLat, final float startLon, final float maxDist, ArrayList<NoRWYObjects> noRWYObjects, ArrayList<Airport> airports, int loadListNum, int scaleOrder) {
    	Cursor nearestVI;
    	NavItem vi;    	
    	int i;
    	float dist;
    	
    	boolean drawMapLabel;
    	
    	// This pair is being drawn, and refilling it now would clear lists under Draw.
    	if(mIsDraw[loadListNum]){
    		return false;
    	}		
    	// -1000000 is the unset-position marker used throughout the class.
    	if(startLat == -1000000.0f || startLon == -1000000.0f){
    		return false;
    	}
    	
    	// The radius is widened so objects just outside the draw radius are already loaded;
    	// maxDist 50000, for example, searches up to 58000, in the units of GetDistanceBetween.
    	dist = maxDist + 8000.0f;
    	
    	FIFDatabase database;
    	database = new FIFDatabase();
    	if(!database.OpenForReadOnly()) {
    		return false;
    	}    		
       		        		
    	WhatToShowResolution whatToShow = new WhatToShowResolution();
		
		SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		// Show/hide choices come from the preferences for this instance's key suffix and the
		// requested scale order; the runway-label flag is kept for AddToAPTList.
		LoadWhichObjectToShow(prefs, whatToShow, mPrefNameAppend, scaleOrder);
		mShowRWYLabel = whatToShow.mRWYLabel;
		// The database stays open past this query until the route items are added, because
		// AddToAPTList reads airport surfaces through it.
		nearestVI = database.GetNearestVICursor("", "SELECT * ", 
				0,
				dist, startLat, startLon, 
				whatToShow.mShowWhat[0],
				whatToShow.mShowWhat[1], 
				whatToShow.mShowWhat[2], 
				whatToShow.mShowWhat[3], 
				whatToShow.mShowWhat[4], 
				whatToShow.mShowWhat[5],
				whatToShow.mShowWhat[6], 
				whatToShow.mShowWhat[7], 
				whatToShow.mShowWhat[8],
				whatToShow.mShowWhat[9], 
				whatToShow.mShowWhat[10], false,
				whatToShow.mForcedUserDefined,
				whatToShow.mForcedString, 
				whatToShow.mIFR,
				whatToShow.mVFR,
				whatToShow.mNotSpecified,
				whatToShow.mAPTDetails,
				whatToShow.mTWPTDetails,
				whatToShow.mWPTDetails,
				whatToShow.mRWYDetails);
       	
		drawMapLabel = true;
    
		// Both lists are locked together, so SetTextureDisabledOnSurfaceCreated cannot walk them
		// while they are cleared and refilled.
		synchronized(noRWYObjects) {
			synchronized(airports) {

		    	try {
		    		// The old contents are cleared before the null check, so a failed query still
		    		// leaves this pair empty, with its label textures queued for deletion.
		    		ClearLists(noRWYObjects, airports);
		    		
			        if(nearestVI == null) {
			        	database.Close();
			        	return false;
			        }
					
		    		// Decided once from the row count, so either every object of this load gets a
		    		// label or none does.
		    		if(nearestVI.getCount() > MAX_OBJECTS_WITH_LABEL) {
				    		drawMapLabel = false;			    		
					}

			        nearestVI.moveToFirst();
			        
			        
			        while(!nearestVI.isAfterLast()){
			        	
			        	vi = new NavItem();
			        	
			        	database.ReadVIItemFromCursor(vi, nearestVI);
						// Each row is checked again by distance from the start; only objects
						// within the widened radius are kept.
						if(NavigationEngine.GetDistanceBetween(startLat, startLon, vi.Latitude, vi.Longitude) <= dist) {
			        	
			        		// Rows of types not listed here are read and dropped.
			        		switch(vi.ItemType) {
			        		case 0 : 
			        		case 3 :
			            	case 7 :
			            	case 8 :
			            		AddToAPTList(airports, vi, database, drawMapLabel);
			            		break;
			            	case 1 :
				            case 2 : 
			                case 4 :
			                case 5 :       
			                case 6 :
			                case 9 :
			                case 10 :
			                	AddToNoRWYList(noRWYObjects, vi, drawMapLabel);
			            		break;
			        		}
						}
			            
        		    	nearestVI.moveToNext();
			        }
			        
			        nearestVI.close();
		    	}
				catch(Exception e) 
				{		
					e.printStackTrace();
					return false;
				}				
			}
		}
		
    	// Route points within the same radius are added without the preference filter that shaped
    	// the query. An airport already loaded under the same ICAO code receives the route record
    	// through AddToAPTList.
    	NavItem routeVI[] = mNavEngine.mRouteNavEngine.GetVIToDraw();
    	if(routeVI != null) {
    		for(i=0; i<routeVI.length; i++) {
    			if(NavigationEngine.GetDistanceBetween(startLat, startLon, routeVI[i].Latitude, routeVI[i].Longitude) <= dist) {
			
        			switch(routeVI[i].ItemType) {
	        		case 0 : 
	        		case 3 :
	        		case 7 :
	        		case 8 :
	        			AddToAPTList(airports, routeVI[i], database, drawMapLabel);
	        			break;
	        		case 1 : 
	                case 2 :
	                case 4 :
	                case 5 :       
	                case 6 :
	                case 9 :
	                case 10 :
	                	AddToNoRWYList(noRWYObjects, routeVI[i], drawMapLabel);
 	            		break;
	        		}
    			}
    		}
    	}
        database.Close();
        
        // Creates the labels of airports that have runways, and fails only on an index error while
        // converting airports.
        if(!CheckAPTInList(noRWYObjects, airports, drawMapLabel)) {
    		return false;
    	}
    			
		// Origin and scale order are stored last, only after a successful load. Draw uses them to
		// place this pair's objects and to decide whether its runways match the current map scale.
		mStartLat[loadListNum] = startLat;
		mStartLon[loadListNum] = startLon;
    	mObjectScaleOrder[loadListNum] = scaleOrder;
		
		return true;
    }

    /**
     * Called from Draw, so deletion runs on the thread that holds the GL context. It does nothing
     * until ClearLists has finished collecting, then frees the collected names once and drops the
     * array.
     */
    private void DeleteOldTextures(GL10 gl) {
    	IntBuffer intBuf;
    	
    	if(!mDeleteTexturesOK){
    		return;
    	}
    	    	
    	if(mTexturesToDelete != null) { 
    		if(mTexturesToDeleteNum != 0){
    			intBuf = IntBuffer.wrap(mTexturesToDelete, 0, mTexturesToDeleteNum);
    			gl.glDeleteTextures(mTexturesToDeleteNum, intBuf);
    		}
    		mDeleteTexturesOK = false;
    		mTexturesToDelete = null;
    	}
   	
    }
    
    // collects the label textures, they are deleted later in DeleteOldTextures on the GL thread
    private void ClearLists(ArrayList<NoRWYObjects> noRWYObjects, ArrayList<Airport> airports) {
    	NoRWYObjects nro;
    	Airport apt;
    	
    	// The flag is cleared first so Draw will not delete while the array is being filled; the
    	// array holds one id per object, the most this method can collect.
    	mDeleteTexturesOK = false;
    	mTexturesToDelete = new int[noRWYObjects.size() + airports.size()];
    	mTexturesToDeleteNum = 0;
    	
    	// Each label bitmap is released and its texture id moved into the delete array; setting
    	// the id to -1 keeps it from being queued twice. An error on one object is swallowed, so
    	// the rest are still cleared.
    	for(int i=0; i<noRWYObjects.size(); i++) {
    		try {
    			nro = noRWYObjects.get(i);
    			if(nro.mText != null) {
    				nro.mText.BitmapDelete();
    				if(nro.mText.mTextures[0] != -1) {
    					mTexturesToDelete[mTexturesToDeleteNum] = nro.mText.mTextures[0];
    					mTexturesToDeleteNum++;
    					nro.mText.mTextures[0] = -1;
    				}
    			}
    		}
    		catch(Exception e) {
    		}
    	}
    	noRWYObjects.clear();
    	
    	for(int i=0; i<airports.size(); i++) {
    		try {
    			apt = airports.get(i);
    			// Airports whose label was set to null throw here, and the catch skips them.
    			apt.mText.BitmapDelete();
    			if(apt.mText.mTextures[0] != -1) {
    				mTexturesToDelete[mTexturesToDeleteNum] = apt.mText.mTextures[0];
    				mTexturesToDeleteNum++;
    				apt.mText.mTextures[0] = -1;
    			}
    		}
    		catch(Exception e) {
    		}
    	}
    	airports.clear();
    	
    	// Only from this point may DeleteOldTextures free the collected names.
    	mDeleteTexturesOK = true;
    }

    /**
     * Two list pairs used as double buffers: one is drawn while the loader fills the other. Index
     * 0 or 1 of mStartLat, mStartLon, mObjectScaleOrder and mIsDraw belongs to the pair with the
     * same number.
     */
    private ArrayList<NoRWYObjects> mNoRWYList0 = new ArrayList<NoRWYObjects>();
    private ArrayList<NoRWYObjects> mNoRWYList1 = new ArrayList<NoRWYObjects>();
    
    private ArrayList<Airport> mAirportList0 = new ArrayList<Airport>();
    private ArrayList<Airport> mAirportList1 = new ArrayList<Airport>();
    /**
     * The pair shown by Draw: 0 or 1, or -1 before the first successful load, when Draw and
     * GetNearestObject do nothing.
     */
    private volatile int mListInUseChecked = -1;
    
    /**
     * Scale order each pair was loaded for. Draw draws a pair's airports only when this equals
     * mMapScaleOrder, which ReloadAll sets.
     */
    private int mObjectScaleOrder[] = new int[2];
    private int mMapScaleOrder = 0;
    
    /**
     * Origin of each pair; its objects are drawn as offsets from it. The mStartLat array is also
     * the lock that lets only one loader thread run LoadNearest at a time.
     */
    private float mStartLat[] = new float[2];
    private float mStartLon[] = new float[2];
    
    /**
     * Anything drawn as a single icon: types 1, 2, 4, 5, 6, 9 and 10, plus airports without
     * runways, stored as type 8.
     */
    class NoRWYObjects {
    	public int mItemType;
    	public double mLatitude;
    	public double mLongitude;
    	public int mDetail = 0;
    	/**
    	 * For airports it holds the surface code, where the value 1 selects the other texture and
    	 * bar color in DrawIcon; for obstacles (type 9) it holds the rounded top elevation in
    	 * metres.
    	 */
    	public int mAdditionalInfo;   // data for icons
    	/**
    	 * -1000000 means unknown; DrawIcon turns type 10 icons and airport bars by this direction.
    	 */
    	public float mRWYMainTrueDir = -1000000.0f;  // for airport - surface direction
    	public OpenGLMapObjectText mText = new OpenGLMapObjectText(256);
    	public int mItemID = -1;
    }
    
    /**
     * An airport assembled from several rows that share an ICAO code: its reference row (type 8)
     * and one runway for each row of type 0, 3 or 7.
     */
    class Airport {
    	public String mName = "";
    	public int mDetail = 0;
    	public String mICAOCode = "";
    	public double mLongitude = 0;
    	public double mLatitude = 0;
    	public int mItemType = -1;
    	/**
    	 * If this is still empty after loading, CheckAPTInList moves the airport to the icon list.
    	 */
    	public ArrayList<RWY> mRWYs = new ArrayList<RWY>();
    	public OpenGLMapObjectText mText = new OpenGLMapObjectText(256);
    	public int mAPTSurface = 0;
    	public float mRWYMainTrueDir = -1000000.0f;
    	public int mItemID = -1;
    }

    /**
     * One runway rectangle starting at its threshold position and running along mDirection;
     * mLength and mWidth arrive in feet.
     */
    class RWY {
    	public String mName;    	
    	public float mLength;
    	public float mWidth;
    	public float mDirection;
    	public int mDetail = 1;
    	public int mType;
    	public double mTHRLongitude;
    	public double mTHRLatitude;
    	public boolean mShow = true;
    	/**
    	 * Atlas shift for each character of the runway number, or null when no label is drawn;
    	 * DrawRWYLabel also skips any length other than 2 or 3.
    	 */
    	public int mTextureShift[] = null;
    	public GLShape mShapeFill = new GLShape();
    	public GLShape mShapeFrame = new GLShape();
    }
    
    /**
     * Linear search by ICAO code, ignoring case; rows with an empty code never match, so each such
     * row becomes its own airport.
     */
    private int FindAirportInList(ArrayList<Airport> airports, NavItem vi) {
    	Airport apt;
    	
    	if(vi.ICAOCode.length() == 0) {
    		return -1;
    	}
    	for(int i=0; i<airports.size(); i++) {
    		apt = airports.get(i);
    		if(apt.mICAOCode.equalsIgnoreCase(vi.ICAOCode)) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Builds the fill and frame in GL units, with the threshold at the origin and the runway
     * running along +y, so DrawRWY only has to translate and rotate. For example, 6000 ft at 2.0
     * GL units per 20000 m gives 6000 * 0.3048 = 1828.8 m and a length of 0.18288.
     */
    private void InitRWYTriangles(RWY rwy) {
    	float length;
    	float width;
    	float frameWidth;
    	
    	// runway dimensions are in feet
    	length = rwy.mLength * 0.3048f * mScaleDiameterGL / mScaleDiameterMetre;
    	width = rwy.mWidth * 0.3048f * mScaleDiameterGL / mScaleDiameterMetre;
    	// A width below 1 ft is treated as missing and replaced by 40 m, before the on-screen
    	// minimum below is applied.
    	if(rwy.mWidth < 1.0f) {
    		width = 40.0f * mScaleDiameterGL / mScaleDiameterMetre;
    	}
    	// The width is kept to at least 1/250 of the map diagonal so narrow runways stay visible
    	// at small scales; FIFRenderer.GetMinGLSize may then raise it further.
    	if(width < mMapDiagonal / 250.0f) {
    		width = mMapDiagonal / 250.0f;
    	}
    	width = FIFRenderer.GetMinGLSize(width, 6.0f);
    	
    	float[] fillFloats = new float[20];
    	int fillTrianglesNum[] = new int[1];
    	fillTrianglesNum[0] = 0;
    	// Two triangles cover the rectangle from x = -width/2 to +width/2 and from y = 0 to
    	// length.
    	GLShape.AddTriangle(fillFloats, fillTrianglesNum, 1.0f, -width / 2, 0.0f, width / 2, 0.0f, width / 2, length);
    	GLShape.AddTriangle(fillFloats, fillTrianglesNum, 1.0f, -width / 2, 0.0f, -width / 2, length, width / 2, length);
    	rwy.mShapeFill.MakeFloatBufferFromTriangle(fillFloats, fillTrianglesNum[0]);
    	
    	float[] frameFloats = new float[80];
    	int frameTrianglesNum[] = new int[1];
    	frameTrianglesNum[0] = 0;
    	// Frame thickness follows the map size, not the runway; each of the four edges becomes its
    	// own line triangles.
    	frameWidth = mMapDiagonal * 0.0025f;
    	GLShape.AddLineTriangles(frameFloats, frameTrianglesNum, -width / 2, 0.0f, width / 2, 0.0f, frameWidth);
    	GLShape.AddLineTriangles(frameFloats, frameTrianglesNum, -width / 2, length, width / 2, length, frameWidth);
    	GLShape.AddLineTriangles(frameFloats, frameTrianglesNum, -width / 2, 0.0f, -width / 2, length, frameWidth);
    	GLShape.AddLineTriangles(frameFloats, frameTrianglesNum, width / 2, 0.0f, width / 2, length, frameWidth);
    	rwy.mShapeFrame.MakeFloatBufferFromTriangle(frameFloats, frameTrianglesNum[0]);
    }
    
    /**
     * Walks backwards so removing index i does not shift entries not yet visited. Airports with no
     * runway become type 8 icons in noRWYObjects; the rest get their name label, or null text when
     * labels are off.
     */
    private boolean CheckAPTInList(ArrayList<NoRWYObjects> noRWYObjects, ArrayList<Airport> airports, boolean drawMapLabel) {
    	Airport apt;
    	try{
	    	for(int i=airports.size()-1; i>=0; i--){
	    		apt = airports.get(i);
				if(apt.mRWYs.size() == 0){
					AddToNoRWYList(noRWYObjects, apt, drawMapLabel);
					airports.remove(i);					
		    	} else {	    	
			    	DisableToShowOppositeRWYs(apt.mRWYs);
					if(drawMapLabel){
						apt.mText.createBitmapAndInitTriangles(apt.mName, 0, -mIconSize / 2, mTextSize, 2, false, GetObjectBackground(apt.mItemType));
					} else {
						apt.mText = null;
					}
		    	}
	    	}
	    	return true;
    	}
    	catch(IndexOutOfBoundsException e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    private void DisableToShowOppositeRWYs(ArrayList<RWY> rwys) {    	
    }
    
    /**
     * Turns an airport without runways into an icon object, carrying over its surface code and
     * main runway direction so DrawIcon can pick the texture and draw the bar.
     */
    private void AddToNoRWYList(ArrayList<NoRWYObjects> noRWYObjects, Airport apt, boolean drawMapLabel) {
    	NoRWYObjects nro;
    
    	nro = new NoRWYObjects();
    	nro.mItemType = 8;
    	nro.mLatitude = apt.mLatitude;
    	nro.mLongitude = apt.mLongitude;
    	nro.mDetail = apt.mDetail;
    	nro.mAdditionalInfo = apt.mAPTSurface;
    	nro.mRWYMainTrueDir = apt.mRWYMainTrueDir;
    	
		if(drawMapLabel){
			nro.mText.createBitmapAndInitTriangles(apt.mName, 0, -mIconSize / 2, mTextSize, 2, false, GetObjectBackground(nro.mItemType));
		} else {
			nro.mText = null;
		}
		nro.mItemID = apt.mItemID;

    	noRWYObjects.add(nro); 
    }
    
    private void AddToNoRWYList(ArrayList<NoRWYObjects> noRWYObjects, NavItem vi, boolean drawMapLabel) {
    	NoRWYObjects nro;
    	String alt;

    	// A type 10 item is kept only with a known main direction, because DrawIcon rotates its
    	// icon by that direction; items of any other type are always added.
    	if(vi.ItemType != 10 || vi.RWYMainTrueDirection != -1000000.0f){
        	nro = new NoRWYObjects();
        	nro.mItemType = vi.ItemType;
        	nro.mLatitude = vi.Latitude;
        	nro.mLongitude = vi.Longitude;
        	nro.mDetail = vi.Detail;
			nro.mRWYMainTrueDir = vi.RWYMainTrueDirection;
			nro.mItemID = vi.ItemID;

        	if(drawMapLabel){
        		switch(vi.ItemType){
        		case 9 :  // obstacle - label shows its altitude
            		// Elevation plus ThresholdCrossAltitude, converted from feet to metres and
            		// rounded: 1000 + 250 ft gives 1250 * 0.3048 = 381.0, plus 0.5, truncated to
            		// 381. ShowObstacle and the obstacle colors compare the altitude from
            		// AltitudeEngine against this value.
            		nro.mAdditionalInfo = (int)((vi.Elev + vi.ThresholdCrossAltitude) * 0.3048f + 0.5f);
            		if(mObstaclesText){
                		// The label shows the same height through
                		// NavigationEngine.convertAltitude, followed by the unit string from
                		// getAltUnitStr.
                		alt = (int)(0.5f + NavigationEngine.convertAltitude(vi.Elev + vi.ThresholdCrossAltitude, 0)) + NavigationEngine.getAltUnitStr(); 
                		nro.mText.createBitmapAndInitTriangles(alt, 0, -mIconSize / 2, mTextSize, 2, false, GetObjectBackground(nro.mItemType));        			
            		} else {
            			nro.mText = null;
            		}
        			break;
        		// Type 10 never gets a text label.
        		case 10 : 
            		nro.mText = null;
            		break;
        		default :        			
        			nro.mText.createBitmapAndInitTriangles(vi.Name, 0, -mIconSize / 2, mTextSize, 2, false, GetObjectBackground(nro.mItemType));
        		}        		
        	} else {
        		nro.mText = null;
        		// The obstacle height is still stored without a label, because hiding and coloring
        		// need it.
        		if(vi.ItemType == 9) {
        			nro.mAdditionalInfo = (int)((vi.Elev + vi.ThresholdCrossAltitude) * 0.3048f + 0.5f);
        		}
        	}
	    	
	    	noRWYObjects.add(nro);
    	}
    }
  
    /**
     * Keeps the first space-separated word, so "Alpha Field" gives "Alpha". An empty input, or one
     * of spaces only, for which split returns no elements, gives "".
     */
    private String ConsolidateAPTName(String textName) {
    	
    	if(textName.length() == 0){
    		return "";
    	}
    	String[] texts;
    	
		texts = textName.split("[ ]");
		if(texts.length == 0)
			return "";
		
		return texts[0];
    }

    /**
     * Merges one row into the airport with the same ICAO code, adding the airport to the list when
     * it is new. Rows of types 0, 3 and 7 each add a runway and set the name and position only
     * while the name is still empty. A type 8 row always overwrites them, so the reference row
     * wins whatever the row order.
     */
    private void AddToAPTList(ArrayList<Airport> airports, NavItem vi, FIFDatabase database, boolean drawMapLabel) {
    	int aptNum;
    	Airport apt;
    	aptNum = FindAirportInList(airports, vi);
    	if(aptNum == -1){
    		apt = new Airport();
    	} else {
    		apt = airports.get(aptNum);
    	}    	
    	switch(vi.ItemType) {
        case 0 :
        case 3 : 
        case 7 :
        	if(apt.mICAOCode.length() == 0){
        		apt.mICAOCode = vi.ICAOCode;
        	}
        	if(apt.mName.length() == 0){
				apt.mName = vi.Name;			
				apt.mLatitude = vi.Latitude;
				apt.mLongitude = vi.Longitude;
				apt.mItemType = vi.ItemType;
				apt.mDetail = vi.Detail;
				apt.mItemID = vi.ItemID;
			}

    		RWY rwy = new RWY();
			rwy.mTHRLatitude = vi.Latitude;
			rwy.mTHRLongitude = vi.Longitude;
			rwy.mDirection = (float)vi.TrueDirection;
			rwy.mWidth = (float)vi.RWYWidth;
			rwy.mLength = vi.RWYLength;
			rwy.mName = vi.Name;
			// Only type 7 rows get a runway number label, and only when the preferences allow it;
			// GetRWYNumber returns "" for names it rejects, and mTextureShift then stays null.
			if(vi.ItemType == 7 && mShowRWYLabel){
				String rwyNum = GetRWYNumber(vi.Name);
				if(rwyNum != "") {
					rwy.mTextureShift = new int[rwyNum.length()];
					OpenGLLabel.GetStringShift(rwy.mTextureShift, rwyNum, rwyNum.length());
				}
			}
			rwy.mShow = true;
			rwy.mDetail = vi.Detail;
			// Geometry is built now, at the current scale, which is why Draw skips airports that
			// were loaded for another scale order.
			InitRWYTriangles(rwy);			
			
			apt.mRWYs.add(rwy);
			
    		break;
    	case 8 : 
    		apt.mICAOCode = vi.ICAOCode;
    		apt.mName = ConsolidateAPTName(vi.Name);
    		apt.mLatitude = vi.Latitude;
    		apt.mLongitude = vi.Longitude;
    		apt.mItemType = vi.ItemType;
    		apt.mDetail = vi.Detail;
    		apt.mRWYMainTrueDir = (float)vi.RWYMainTrueDirection;
    		// Surface code read from the database; it stays on the airport in case the airport is
    		// later turned into an icon.
    		apt.mAPTSurface = database.GetAPTSurface(vi.ICAOCode, vi.PathID);
    		apt.mItemID = vi.ItemID;
    		break;
    	}
    	
    	if(aptNum == -1){
    		airports.add(apt);
    	}
    	
    }  
        
	private static final float ICON_SIZE = 32.0f / 1024.0f;
	
	/**
	 * Texture v bounds of the atlas rows: LINE0 to LINE1 is the first quarter of its height, and
	 * LINE1 to LINE2 the second.
	 */
	private static final float LINE0 = 0.0f;
	private static final float LINE1 = 0.25f;
	private static final float LINE2 = 0.5f;
	
    /**
     * Detail 2 is the value that DrawRWY fills green as grass.
     */
    public static boolean IsGrass(NavItem vi){
    	return vi.Detail == 2;
    }
    
    /**
     * Square of side mIconSize centred on the object, with its vertices in triangle-strip order,
     * held in a direct native-order buffer as GL ES vertex arrays require. Vertex i pairs with
     * texture pair i from InitLabelTexture, so the +y edge gets the top v of the atlas row.
     */
    private void InitIconTriangles() {
    	float[] CFloats;
    	float bottom;
    	float top;
    	float left;
    	float right;
    	
    	right = mIconSize / 2;
    	left = -mIconSize / 2;
    	top = -mIconSize / 2;
    	bottom = mIconSize / 2;
    	
    	CFloats = new float[]{
    			left, bottom, 0.0f,
    	        right, bottom, 0.0f,
    	        left, top, 0.0f,
    	        right, top, 0.0f,
    	};
    	ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mIconTriangles = vbb.asFloatBuffer();
        mIconTriangles.put(CFloats);
        mIconTriangles.position(0);
    }

    /**
     * The same quad at mObstSize, used only for obstacles.
     */
    private void InitObstTriangles() {
    	float[] CFloats;
    	float bottom;
    	float top;
    	float left;
    	float right;
    	
    	right = mObstSize / 2;
    	left = -mObstSize / 2;
    	top = -mObstSize / 2;
    	bottom = mObstSize / 2;
    	
    	CFloats = new float[]{
    			left, bottom, 0.0f,
    	        right, bottom, 0.0f,
    	        left, top, 0.0f,
    	        right, top, 0.0f,
    	};
    	ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mObstTriangles = vbb.asFloatBuffer();
        mObstTriangles.put(CFloats);
        mObstTriangles.position(0);
    }
    
    /**
     * Stores the new sizes and scale, then rebuilds everything derived from them; the order
     * matters because InitRWYLabelTriangles reads mRWYLabelTextSize, which is set here. Runway
     * shapes already loaded keep their old scale until the next load.
     */
    public void ReloadAll(float iconSize, float obstSize, float textSize, float scaleDiameterGL, float scaleDiameterMetre, float mapdiagonal, int scaleOrder) {
    	mIconSize = iconSize;
    	mObstSize = obstSize;
    	mTextSize = textSize;
    	mRWYLabelTextSize = textSize * 0.8f;
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
    	mMapDiagonal = mapdiagonal;
    	mMapScaleOrder = scaleOrder;
    	
    	ResetStartLatLon();
    	
    	InitIconTriangles();
    	InitObstTriangles();
    	UpdateTextureTriangle();
    	UpdateAPTRWY(iconSize);
    	InitRWYLabelTriangles();    	
    }
    
    /**
     * Label box from y = 0 down to -(text height + 2d), with x at ±(width/2 + d), so the text has
     * a margin of d on every side. The fill vertices are in strip order and the frame vertices in
     * loop order; 12 floats hold four xyz vertices.
     */
    private void InitRWYLabelTriangles(float width, GLShape triangleFill, GLShape triangleFrame, float d) {
    	float[] floats;
    	
    	floats = new float[12];
    	triangleFill.Clear();
    	triangleFill.AddVertex(floats, -width / 2 - d, 0);
    	triangleFill.AddVertex(floats, -width / 2 - d, -mRWYLabelTextSize - 2 * d);
    	triangleFill.AddVertex(floats, width / 2 + d, 0);
    	triangleFill.AddVertex(floats, width / 2 + d, -mRWYLabelTextSize - 2 * d);
    	triangleFill.MakeFloatBuffer(floats);
    	
    	floats = new float[12];
    	triangleFrame.Clear();
    	triangleFrame.AddVertex(floats, -width / 2 - d, 0);
    	triangleFrame.AddVertex(floats, width / 2 + d, 0);
    	triangleFrame.AddVertex(floats, width / 2 + d, -mRWYLabelTextSize - 2 * d);
    	triangleFrame.AddVertex(floats, -width / 2 - d, -mRWYLabelTextSize - 2 * d);
    	triangleFrame.MakeFloatBuffer(floats);
    }
    
    /**
     * Builds one quad per character cell of width mRWYLabelTextWidth, with the row centred on x =
     * 0 and inset d below y = 0. For example, two cells of width 1 span -1 to 0 and 0 to 1.
     */
    private void InitRWYDigitsTriangles(FloatBuffer fb[], float d) {
    	int linesNum;
    	float left;
    	float right;
    	float top;
    	float bottom;
    	float[] floats;
    	
    	if(fb != null) {
    		linesNum = fb.length;
			float countLeft = - mRWYLabelTextWidth * (float)linesNum / 2; 
    		for(int i=0; i<linesNum; i++) {
    			left = countLeft + (float)i * mRWYLabelTextWidth; 
    			right = left + mRWYLabelTextWidth; 
    	    	top = -d;
    	    	bottom = -mRWYLabelTextSize - d;
    	    	
    	    	floats = new float[]{
    	    			left, bottom, 0.0f,
    	    	        right, bottom, 0.0f,
    	    	        left, top, 0.0f,
    	    	        right, top, 0.0f,
    	    	};
    			
    			ByteBuffer vbb = ByteBuffer.allocateDirect(floats.length * 4);
    			vbb.order(ByteOrder.nativeOrder());
    			fb[i] = vbb.asFloatBuffer();
    			fb[i].put(floats);
    			fb[i].position(0);
    		}
    	}
    }
    
    private void InitRWYLabelTriangles() {
    	// Each character cell is 42/64 as wide as the text is high. For example, textSize 0.05
    	// gives a height of 0.04, a width of 0.02625 and a margin d of 0.0039375. Boxes are
    	// prepared for 2 and 3 characters, the only lengths GetRWYNumber returns.
    	mRWYLabelTextWidth = mRWYLabelTextSize * 42.0f / 64.0f;
    	float d;
    	
    	d = mRWYLabelTextWidth * 0.15f; 
    	InitRWYLabelTriangles(mRWYLabelTextWidth * 2, mRWYLabelFill2, mRWYLabelFrame2, d);
    	InitRWYLabelTriangles(mRWYLabelTextWidth * 3, mRWYLabelFill3, mRWYLabelFrame3, d);
    	
    	InitRWYDigitsTriangles(mRWYDigitsTriangles2, d);
    	InitRWYDigitsTriangles(mRWYDigitsTriangles3, d);
    }
    
    /**
     * Builds a bar 0.8 icon sizes long and 0.2 wide, centred on the icon: with mIconSize 0.1, y
     * runs from -0.04 to 0.04 and x from -0.01 to 0.01. It reads mIconSize rather than its
     * parameter, and its 18 floats are two triangles of three xyz vertices.
     */
    private void UpdateAPTRWY(float iconSize) {
    	float top;
    	float bottom;
    	float w;
    	float []newPoints;
    	int trianglesNum[] = new int[1];
    	
    	top = 0.4f * mIconSize;
    	bottom = -0.4f * mIconSize;
    	w = (top - bottom) / 8.0f;
    	newPoints = new float[18];
    	trianglesNum[0] = 0;
    	GLShape.AddRectangle(newPoints, trianglesNum, -w, w, bottom, top);
    	mAPTRWY.MakeFloatBufferFromTriangle(newPoints, trianglesNum[0]);
    }
    
    /**
     * Empties both pairs and queues all their label textures for deletion in the next Draw.
     */
    public void ClearAllArrays() {
    	ClearLists(mNoRWYList0, mAirportList0);
    	ClearLists(mNoRWYList1, mAirportList1);    	
    }
    
    
    /**
     * Performs the same rebuild as ReloadAll; gl is not used.
     */
    public void OnSurfaceChanged(GL10 gl, float iconSize, float obstSize, float textSize, float scaleDiameterGL, float scaleDiameterMetre, float mapdiagonal, int scaleOrder) {
    	ReloadAll(iconSize, obstSize, textSize, scaleDiameterGL, scaleDiameterMetre, mapdiagonal, scaleOrder);
    }
    
    /**
     * Four uv pairs, in the same order as the quad vertices built by InitIconTriangles.
     */
    private void InitLabelTexture(int labelIndex, float begin, float end, float top, float bottom) {
    	float [] CFloats;   
       	CFloats = new float[] {
       			begin, top,
       			end, top,
       			begin, bottom,
       			end, bottom
	        };
		ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
	    vbb.order(ByteOrder.nativeOrder());
	    LabelTextureBuffer[labelIndex] = vbb.asFloatBuffer();
	    LabelTextureBuffer[labelIndex].put(CFloats);
	    LabelTextureBuffer[labelIndex].position(0);
    }
    
    /**
     * Each atlas cell is 32 texels wide in a texture 1024 wide, which is 1/32 of it, so
     * SymbolBegin = column / 32 picks a column, and LINE0–LINE1 or LINE1–LINE2 picks a row. For
     * example, column 24 spans u from 0.75 to 0.78125.
     */
    private void UpdateTextureTriangle () {
       	float Size;
       	float SymbolBegin;
       	       	
       	Size = 32.0f / 1024;
       	       	
       	SymbolBegin = 24.0f / 32; 
       	InitLabelTexture(TEX_VOR, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 

       	SymbolBegin = 27.0f / 32; 
       	InitLabelTexture(TEX_NDB, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);

       	SymbolBegin = 25.0f / 32; 
       	InitLabelTexture(TEX_LOC, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
       	
       	SymbolBegin = 26.0f / 32; 
       	InitLabelTexture(TEX_FIX, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);
       	
       	SymbolBegin = 28.0f / 32; 
       	InitLabelTexture(TEX_WPT, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);

       	SymbolBegin = 29.0f / 32; 
       	InitLabelTexture(TEX_TWPT_VRP, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);    	

       	// Same column as TEX_OBST_LIT_S, but on the second row.
       	SymbolBegin = 31.0f / 32; 
       	InitLabelTexture(TEX_TWPT_VRP_NON_COMP, SymbolBegin, SymbolBegin + Size, LINE1, LINE2);    	

       	
       	SymbolBegin = 9.0f / 32; 
       	InitLabelTexture(TEX_APT_NOT_SPEC, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);
       	
       	SymbolBegin = 10.0f / 32; 
       	InitLabelTexture(TEX_APT_SERVICED_S, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);
       	
       	SymbolBegin = 11.0f / 32; 
       	InitLabelTexture(TEX_APT_NON_SERVICED_S, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
    	
       	SymbolBegin = 12.0f / 32; 
       	InitLabelTexture(TEX_APT_RESTRICTED, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
    	
       	SymbolBegin = 13.0f / 32; 
       	InitLabelTexture(TEX_APT_MILITARY, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
       	
       	SymbolBegin = 14.0f / 32; 
       	InitLabelTexture(TEX_APT_UL, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
       	
       	SymbolBegin = 15.0f / 32; 
       	InitLabelTexture(TEX_APT_SERVICED_H, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);
       	
       	SymbolBegin = 16.0f / 32; 
       	InitLabelTexture(TEX_APT_NON_SERVICED_H, SymbolBegin, SymbolBegin + Size, LINE0, LINE1);
       	       	
       	SymbolBegin = 17.0f / 32; 
       	InitLabelTexture(TEX_APT_HELI, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
    	
       	SymbolBegin = 18.0f / 32; 
       	InitLabelTexture(TEX_APT_GLIDER, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
       	
       	SymbolBegin = 19.0f / 32; 
       	InitLabelTexture(TEX_APT_NOT_REGISTERED, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
       	
       	SymbolBegin = 20.0f / 32; 
       	InitLabelTexture(TEX_APT_WATER, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 

 	
       	SymbolBegin = 30.0f / 32; 
       	InitLabelTexture(TEX_OBST_NO_LIT_S, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 

       	SymbolBegin = 31.0f / 32; 
       	InitLabelTexture(TEX_OBST_LIT_S, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
    

       	SymbolBegin = 23.0f / 32; 
       	InitLabelTexture(TEX_MB, SymbolBegin, SymbolBegin + Size, LINE0, LINE1); 
       	
    	
       	SymbolBegin = 9.0f / 32; 
       	InitLabelTexture(TEX_WPT_VFR_COMPULSORY, SymbolBegin, SymbolBegin + Size, LINE1, LINE2);
       	
       	SymbolBegin = 10.0f / 32; 
       	InitLabelTexture(TEX_WPT_VFR_AS_REQUIRED, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 
    	
       	SymbolBegin = 11.0f / 32; 
       	InitLabelTexture(TEX_WPT_VFR_CHECK, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 
    	
       	SymbolBegin = 12.0f / 32; 
       	InitLabelTexture(TEX_WPT_VFR_APPROACH, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 
    	
       	SymbolBegin = 13.0f / 32; 
       	InitLabelTexture(TEX_WPT_VFR_TRACKING, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 
       	
       	SymbolBegin = 14.0f / 32; 
       	InitLabelTexture(TEX_WPT_NAMED, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 
    	
       	SymbolBegin = 15.0f / 32; 
       	InitLabelTexture(TEX_WPT_NDB, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 
    	
       	SymbolBegin = 16.0f / 32; 
       	InitLabelTexture(TEX_WPT_RNAV, SymbolBegin, SymbolBegin + Size, LINE1, LINE2); 

    }
    
    /**
     * An obstacle is hidden only when green obstacles are switched off and the height above it
     * exceeds mGreenHeightOverTerrain; a height of 119 against a threshold of 100, for example,
     * hides it. With unknown altitude, GetHeightOverOBST returns -1000000 and the obstacle is
     * shown.
     */
    private boolean ShowObstacle(NoRWYObjects nro){
    	float h;
		if(!AltitudeEngine.mShowGreenObstacle){
			h = GetHeightOverOBST(mNavEngine, nro.mAdditionalInfo);
			if(h > AltitudeEngine.mGreenHeightOverTerrain) {				
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
    }
    
    /**
     * The offset from the pair origin gives the icon position; rotating by -currTrk undoes the map
     * rotation applied in Draw, so icons and labels stay upright on screen.
     */
    public void DrawNoRWYObject(GL10 gl, NoRWYObjects noRWYObject, float currTrk, int colorsSet, int list) {
    	double dXdY[] = new double[2];
    	float dX;
    	float dY;
    	
        NavItem.CountCoordinatesdXdY(mStartLat[list], mStartLon[list], noRWYObject.mLatitude, noRWYObject.mLongitude, dXdY);
        dX = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
        dY = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;			        
        
        boolean isHighLighted;
        
        // Highlighting is tested against mListInUseChecked, the pair being shown, not against the
        // list argument.
        isHighLighted = mHighlight.IsObjectHiglighted(noRWYObject.mItemID, mListInUseChecked);
        
        gl.glPushMatrix();
	    gl.glTranslatef(dX, dY, 0.0f);		   	           	
	    gl.glRotatef(-currTrk, 0, 0, 1.0f);
        if(noRWYObject.mItemType != 9 || ShowObstacle(noRWYObject)) {
		    DrawIcon(gl, noRWYObject, colorsSet, currTrk, isHighLighted);		    
	        if(noRWYObject.mText != null){
			    noRWYObject.mText.Draw(gl, mNavEngine, noRWYObject.mItemType, noRWYObject.mDetail, noRWYObject.mAdditionalInfo, isHighLighted);
	        }
        }
	    gl.glPopMatrix();
    }
    
    /**
     * Runway-number label geometry for 2 and 3 characters, built by InitRWYLabelTriangles.
     */
    private GLShape mRWYLabelFill2 = new GLShape();
    private GLShape mRWYLabelFrame2 = new GLShape();
    private GLShape mRWYLabelFill3 = new GLShape();
    private GLShape mRWYLabelFrame3 = new GLShape();
    private FloatBuffer mRWYDigitsTriangles2[] = new FloatBuffer [2];
    private FloatBuffer mRWYDigitsTriangles3[] = new FloatBuffer[3];
    
    private boolean mShowRWYLabel = true;
    
    private GLColor mRWYLabelFillColor = new GLColor(1.0f, 1.0f, 1.0f, 1.0f);
    private GLColor mRWYLabelFrameColor = new GLColor(0.0f, 0.0f, 0.0f, 1.0f);
    private GLColor mRWYLabelTextColor = new GLColor(0.0f, 0.0f, 0.0f, 1.0f);
    
    /**
     * Draws each character as a textured quad from the OpenGLLabel atlas; the cell at index i
     * takes the shift stored at digitNum - 1 - i, so mTextureShift is read from its end.
     */
    private void DrawRWYLabelText(GL10 gl, RWY rwy) {
    	FloatBuffer triangle;
    	int digitNum;
    	
   	    gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, OpenGLLabel.textures[0]);
   	    gl.glEnable(GL10.GL_BLEND);
   	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
 
   	    
   	    gl.glColor4f(mRWYLabelTextColor.r, mRWYLabelTextColor.g, mRWYLabelTextColor.b, mRWYLabelTextColor.a);
   	    digitNum = rwy.mTextureShift.length;
   	    for(int i=0; i<digitNum; i++) {
   	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, OpenGLLabel.ShiftTextureBuffer[rwy.mTextureShift[digitNum - i - 1]]);  
   	    	if(digitNum == 2) {
   	    		triangle = mRWYDigitsTriangles2[i];
	   	    } else {
	    		triangle = mRWYDigitsTriangles3[i];
	   	    }
	   	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangle);
	   	    gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
   	    }
   	    
   	    gl.glDisable(GL10.GL_TEXTURE_2D);
   	    gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * Only labels of 2 or 3 characters have prepared geometry. In runway coordinates the box hangs
     * below y = 0, on the side opposite the rectangle that DrawRWY draws along +y from the same
     * threshold.
     */
    private void DrawRWYLabel(GL10 gl, RWY rwy, float currTrk, int colorsSet, int list) {
    	double dXdY[] = new double[2];
    	float dX;
    	float dY;
    	
    	if(rwy.mTextureShift == null || (rwy.mTextureShift.length != 2 && rwy.mTextureShift.length != 3)) {
    		return;
    	}
    	    	
        NavItem.CountCoordinatesdXdY(mStartLat[list], mStartLon[list], rwy.mTHRLatitude, rwy.mTHRLongitude, dXdY);
        dX = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
        dY = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;			        
        
        gl.glPushMatrix();
	    gl.glTranslatef(dX, dY, 0.0f);  
	    // Uses the same rotation as DrawRWY, so the label lines up with its runway.
	    gl.glRotatef(-rwy.mDirection, 0, 0, 1);
	    
	    if(rwy.mTextureShift.length == 2) {
			mRWYLabelFill2.DrawStrip(gl, mRWYLabelFillColor);
		    mRWYLabelFrame2.DrawLinesPixelSize(gl, GL10.GL_LINE_LOOP, 3.0f, mRWYLabelFrameColor.r, mRWYLabelFrameColor.g, mRWYLabelFrameColor.b, mRWYLabelFrameColor.a, false);
	    } else {
			mRWYLabelFill3.DrawStrip(gl, mRWYLabelFillColor);
		    mRWYLabelFrame3.DrawLinesPixelSize(gl, GL10.GL_LINE_LOOP, 3.0f, mRWYLabelFrameColor.r, mRWYLabelFrameColor.g, mRWYLabelFrameColor.b, mRWYLabelFrameColor.a, false);
	    }
	    
	    DrawRWYLabelText(gl, rwy);
	    
	    gl.glPopMatrix();
    }
    
    /**
     * Fill color follows the surface detail (green for 2); frame color follows colorsSet, dark for
     * set 2 and white otherwise. Rotating by -mDirection inside the map already rotated by currTrk
     * turns the runway's +y to its true direction.
     */
    private void DrawRWY(GL10 gl, RWY rwy, float currTrk, int colorsSet, int list) {
    	double dXdY[] = new double[2];
    	float dX;
    	float dY;
    	
        NavItem.CountCoordinatesdXdY(mStartLat[list], mStartLon[list], rwy.mTHRLatitude, rwy.mTHRLongitude, dXdY);
        dX = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
        dY = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;			        
        
        gl.glPushMatrix();
	    gl.glTranslatef(dX, dY, 0.0f);   	
	    
	    gl.glRotatef(-rwy.mDirection, 0, 0, 1);

		switch(rwy.mDetail){
		case 2 :  // grass
		    rwy.mShapeFill.Draw(gl, 0.0f, 0.7f, 0.0f, 1.0f);
			break;
		case 3 : 
			rwy.mShapeFill.Draw(gl, 0.0f, 0.0f, 0.7f, 1.0f);
			break;
		case 4 : 
			rwy.mShapeFill.Draw(gl, 0.85f, 0.85f, 0.85f, 1.0f);
			break;
		case 5 : 
			rwy.mShapeFill.Draw(gl, 0.45f, 0.37f, 0.32f, 1.0f);
			break;
		default : 
			rwy.mShapeFill.Draw(gl, 0.4f, 0.4f, 0.4f, 1.0f);
		}
		
		switch(colorsSet) {
		case 2 :
			rwy.mShapeFrame.Draw(gl, 0.1f, 0.1f, 0.1f, 1.0f);
			break;
		default :
			rwy.mShapeFrame.Draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	    
	    gl.glPopMatrix();
    }
    
	/**
	 * Draws every runway first and then every runway label, so no runway rectangle covers another
	 * runway's label; the airport name comes last, upright at the reference position.
	 */
	public void DrawAirport(GL10 gl, Airport airport, float currTrk, int colorsSet, int list) {
		RWY rwy;
		int i;
						
		for(i=0; i<airport.mRWYs.size(); i++){
			rwy = airport.mRWYs.get(i);
			DrawRWY(gl, rwy, currTrk, colorsSet, list);						
		}
		
		for(i=0; i<airport.mRWYs.size(); i++){
			rwy = airport.mRWYs.get(i);
			DrawRWYLabel(gl, rwy, currTrk, colorsSet, list);						
		}
		
    	double dXdY[] = new double[2];
    	float dX;
    	float dY;
    	
        NavItem.CountCoordinatesdXdY(mStartLat[list], mStartLon[list], airport.mLatitude, airport.mLongitude, dXdY);
        dX = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
        dY = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;			        
        
        boolean isHighLighted;
        
        isHighLighted = mHighlight.IsObjectHiglighted(airport.mItemID, mListInUseChecked);

        if(airport.mText != null){
        	
        	gl.glPushMatrix();
	        gl.glTranslatef(dX, dY, 0.0f);
	        gl.glRotatef(-currTrk, 0, 0, 1.0f);
			// The text uses type 7 colors whatever the airport's own type is.
			airport.mText.Draw(gl, mNavEngine, 7, airport.mDetail, 0, isHighLighted);
    	    gl.glPopMatrix();
        }		
	}
	
    /**
     * Reads the current pair once into listInUse, so a flip by the loader during the frame cannot
     * mix pairs. Marks the pair busy while walking it, draws icons, then draws airports if they
     * were loaded at the current scale, and finally frees queued textures on this GL thread.
     */
    public void Draw(GL10 gl, float currLat, float currLon, float currTrk, int colorsSet) {
    	ArrayList<NoRWYObjects> noRWYObjects;
    	ArrayList<Airport> airports;
    	NoRWYObjects nro; 
    	Airport apt; 
    	    	
        // Nothing is drawn until the icon atlas texture exists.
        if(OpenGLMapLabel.textures[0] == -1){       	
        	return;
		}
        
    	double dXdY[] = new double[2];
    	float dXm;
    	float dYm;

    	int listInUse;
    	listInUse = mListInUseChecked;
   		switch(listInUse) {
		case 0 :
	    	noRWYObjects = mNoRWYList0;
	    	airports = mAirportList0; 
			break;
		case 1 :
	    	noRWYObjects = mNoRWYList1;
	    	airports = mAirportList1;
			break;
		default:
			return;
		}
    	
        mIsDraw[listInUse] = true;
                
        // zmena suradneich objektov o urcity vektor - zaporny vzhladom kretania sa
        NavItem.CountCoordinatesdXdY(currLat, currLon, mStartLat[listInUse], mStartLon[listInUse], dXdY);
        dXm = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
        dYm = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;
        
        // dXdYm [] su ako objekty so suradnicami zodpovedajucimi x a y v metroch aktualne mapy v metroch
        gl.glPushMatrix();
        // Because the rotation is applied to vertices last, objects are first shifted to positions
        // relative to the current location and then turned about it by currTrk.
        gl.glRotatef(currTrk, 0, 0, 1.0f);
        gl.glTranslatef(dXm, dYm, 0.0f);      
    	
        for(int i=0; i<noRWYObjects.size(); i++) {
        	nro = noRWYObjects.get(i);
        	DrawNoRWYObject(gl, nro, currTrk, colorsSet, listInUse);
        }

        // pokial vykreslovane letiska aktualne resp. v objekte sa nachadzaju z rovnakej scaly ak aktualna mapa
        if(mObjectScaleOrder[listInUse] == mMapScaleOrder) {
			for(int i=0; i<airports.size(); i++) {
				apt = airports.get(i);
				DrawAirport(gl, apt, currTrk, colorsSet, listInUse);
			}
		}
		
        gl.glPopMatrix();
        
        DeleteOldTextures(gl);
        
	    mIsDraw[listInUse] = false;
    }
        
    /**
     * Returns the altitude from AltitudeEngine minus the obstacle elevation, and passes the
     * -1000000 unknown marker through unchanged; for example, 500 - 381 = 119. navEngine is not
     * used.
     */
    private static float GetHeightOverOBST(NavigationEngine navEngine, float obstElevation) {
    	float h;
    	
    	h = AltitudeEngine.GetAltitude(1);

		if(h != -1000000.0f) {
			h -= obstElevation;
		}
		
		return h;
    }
    
    /**
     * Background value for the label bitmap: 0.5 for obstacles and 0.8 for everything else.
     */
    public static float GetObjectBackground(int objectType){
    	float background;
    	switch(objectType){
    	case 9 : 
    		background = 0.5f;
    		break;
    	default :
    		background = 0.8f;
    	}
    	
    	return background;
    }

    /**
     * With unknown altitude this falls back to the type color; otherwise AltitudeEngine colors by
     * the height above the obstacle, with a separate variant for text.
     */
    public static void setObstacleColor(GL10 gl, NavigationEngine navEngine, int itemType, int detail, int additionalInfo, int colorsSet, float alpha, boolean textColor) {
    	float h;

		h = GetHeightOverOBST(navEngine, additionalInfo);
		if(h == -1000000.0f) {
			SetObjectColor(gl, itemType, detail, colorsSet, alpha, textColor);
		} else {
			if(textColor) {
				AltitudeEngine.SetElevTextColor(gl, h);
			} else  {
				AltitudeEngine.SetElevColor(gl, h, false);
			}
		}
    	
    }
    
    /**
     * Sets the current GL color for an icon or its text. Color set 2 uses black rather than white
     * for unlisted types and for several type 5 and 6 details, and darker magenta for types 4, 7
     * and 8.
     */
    public static void SetObjectColor(GL10 gl, int itemType, int detail, int colorsSet, float alpha, boolean textColor){
    	switch(colorsSet) {
    	case 2 :
			switch(itemType){
			case 1 :   
				gl.glColor4f(0.0f, 1.0f, 1.0f, alpha); 			
				break;
			case 4 :
			case 7 :
			case 8 :
				if(textColor){
					gl.glColor4f(1.0f, 0.5f, 1.0f, alpha);
				} else {
					gl.glColor4f(1.0f, 0.0f, 1.0f, alpha);
				}
				break;
			case 5 :
				if(textColor){
					switch(detail){
					case 0 :
					case 6 : 
					case 7 : 
					case 8 : 
					case 9 : 
					case 10 : 
					case 11 : 
						gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
						break;
					default :
						gl.glColor4f(1.0f, 0.8f, 1.0f, alpha);
					}
				} else {
					switch(detail){
					case 0 :
					case 6 : 
					case 7 : 
					case 8 : 
					case 9 : 
					case 10 : 
					case 11 : 
						gl.glColor4f(0.0f, 0.0f, 0.0f, alpha);
						break;
					default :
						gl.glColor4f(0.7f, 0.1f, 0.7f, alpha);
					}
				}
				break;
			case 6 :
				switch(detail){
				case 1 : 
				case 8 : 
					gl.glColor4f(0.0f, 0.0f, 1.0f, alpha);
					break;
				default :
					gl.glColor4f(0.0f, 0.0f, 0.0f, alpha);
				}
				break;
			case 100 :   
				gl.glColor4f(0.0f, 1.0f, 1.0f, alpha); 			
				break;
			case 102 : 
				gl.glColor4f(1.0f, 0.0f, 0.0f, alpha);
				break;
			case 103 : 
				gl.glColor4f(1.0f, 0.8f, 0.4f, alpha);
				break; 
			default : 
				gl.glColor4f(0.0f, 0.0f, 0.0f, alpha);
			}
			break;
    	default : 
			switch(itemType){
			case 1 :   
				gl.glColor4f(0.0f, 1.0f, 1.0f, alpha); 			
				break;
			case 4 :
			case 7 :
			case 8 :
				if(textColor){
					gl.glColor4f(1.0f, 0.8f, 1.0f, alpha);
				} else {
					gl.glColor4f(1.0f, 0.3f, 1.0f, alpha);
				}
				break;
			case 5 :
				if(textColor){
					switch(detail){
					case 0 :
					case 6 : 
					case 7 : 
					case 8 : 
					case 9 : 
					case 10 : 
					case 11 : 
						gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
						break;
					default :
						gl.glColor4f(1.0f, 0.8f, 1.0f, alpha);
					}
				} else {
					switch(detail){
					case 0 :
					case 6 : 
					case 7 : 
					case 8 : 
					case 9 : 
					case 10 : 
					case 11 : 
						gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
						break;
					default :
						gl.glColor4f(0.7f, 0.1f, 0.7f, alpha);
					}
				}
				break;
			case 6 :
				switch(detail){
				case 1 : 
				case 8 : 
					if(textColor){
						gl.glColor4f(0.8f, 0.9f, 1.0f, alpha);						
					} else {
						gl.glColor4f(0.0f, 0.0f, 1.0f, alpha);
					}
					break;			
				default :
					gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
				}
				break;
			case 100 :   
				gl.glColor4f(0.0f, 1.0f, 1.0f, alpha); 			
				break;
			case 102 : 
				gl.glColor4f(1.0f, 0.0f, 0.0f, alpha);
				break;
			case 103 : 
				gl.glColor4f(1.0f, 0.8f, 0.4f, alpha);
				break; 
			default : 
				gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
			}    		
    	}
    		

    }
    
    /**
     * Binds the symbol atlas, sets the color, picks texture coordinates from the item type and
     * detail, and draws one quad from the shared index buffer. A type or detail with no symbol
     * returns before anything is drawn.
     */
    private void DrawIcon(GL10 gl, NoRWYObjects nro, int colorsSet, float currTrk, boolean isHighlighted) {
    	int itemType;
    	float alpha;
    	boolean drawAPTSurface;
    	
    	gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable (GL10.GL_BLEND);
        gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawAPTSurface = false;
        
        alpha = 1.0f;        
    	itemType = nro.mItemType;
        // Obstacles take a height-based color only when that was enabled at construction.
        if(itemType == 9 && mColorObstacles){
            setObstacleColor(gl, mNavEngine, itemType, nro.mDetail, nro.mAdditionalInfo, colorsSet, alpha, false);
        } else {
            SetObjectColor(gl, itemType, nro.mDetail, colorsSet, alpha, false);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, OpenGLMapLabel.textures[0]); 
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	
        switch(nro.mItemType) {        
        case 1 : 
        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_VOR]);
        	break;
	    case 2 :        	
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_FIX]);
	    	break;
	    case 3 :
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_LOC]);
	    	break;
	    case 4 :
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_NDB]);   
	    	break;
	    case 5 :
	    	switch(nro.mDetail) {
	    	case 0 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT]);
	    		break;
	    	case 1 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_COMPULSORY]);
	    		break;
	    	case 2 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_AS_REQUIRED]);
	    		break;
	    	case 3 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_CHECK]);
	    		break;
	    	case 4 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_APPROACH]);
	    		break;
	    	case 5 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_TRACKING]);
	    		break;
	    	case 6 : 
	    	case 7 : 
	    	case 9 : 
	    	case 10 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NAMED]);
	    		break;
	    	case 8 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NDB]);
	    		break;
	    	case 11 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_RNAV]);
	    		break;
	    	default : 
	    		return;
	    	}
	    	break;
	    case 6 :
	    	switch(nro.mDetail) {
	    	case 0 : 
	        	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT]);
	    		break;
	    	case 1 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_TWPT_VRP]);
	    		break;
	    	case 2 : 
	    	case 3 : 
	    	case 5 : 
	    	case 6 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NAMED]);
	    		break;
	    	case 4 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NDB]);
	    		break;
	    	case 7 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_RNAV]);
	    		break;
	    	case 8 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_TWPT_VRP_NON_COMP]);
	    		break;
	    	default : 
	    		return;
	    	}
	    	break;
	    case 8 :
        	switch(nro.mDetail) {
        	case 0 :
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NOT_SPEC]);
            	break;
        	case 1 :  
        		// Surface code 1 selects the other texture of the pair, and the other bar color
        		// below.
        		if(nro.mAdditionalInfo == 1) {
        			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_SERVICED_H]);
        		} else {
        			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_SERVICED_S]);
        		}
            	// The direction bar is drawn only for details 1 and 2, and only when the main
            	// direction is known.
            	if(nro.mRWYMainTrueDir != -1000000.0f) {
            		drawAPTSurface = true;
            	}
            	break;
        	case 2 :
        		if(nro.mAdditionalInfo == 1) {
        			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NON_SERVICED_H]);
        		} else {
        			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NON_SERVICED_S]);
        		}
            	if(nro.mRWYMainTrueDir != -1000000.0f) {
            		drawAPTSurface = true;
            	}
            	break;
        	case 3 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_RESTRICTED]);
            	break;
        	case 4 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_MILITARY]);
            	break;
        	case 5 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_UL]);
            	break;
        	case 6 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_HELI]);
            	break;
        	case 7 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_GLIDER]);            	
            	break;
        	case 8 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NOT_REGISTERED]);            	
            	break;
        	case 9 : 
        		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_WATER]);
            	break;
        	default :
        		return;
        	}
        	break;
	    case 9 :
	    	switch(nro.mDetail) {
	    	case 0 : 
	    	case 1 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_OBST_NO_LIT_S]);
	    		break;
	    	case 2 : 
	    		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_OBST_LIT_S]);
	    		break;
	    	default:
	    		return;
	    	}
	       	break;
	    case 10 :
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_MB]);
	    	break;
        default : 
        	return;
        }
        
        // Obstacle quads have their own size.
        if(nro.mItemType == 9){
        	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mObstTriangles);
        } else {
        	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mIconTriangles);
        }
        // Combined with -currTrk in DrawNoRWYObject and currTrk in Draw, the net rotation is
        // currTrk - mRWYMainTrueDir, the same rotation DrawRWY gives a runway of that direction.
        if(10 == nro.mItemType) {
    	    gl.glPushMatrix();
    	    gl.glRotatef(currTrk - nro.mRWYMainTrueDir, 0, 0, 1.0f);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
    	    gl.glPopMatrix();
        } else {
        	gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
        }
             
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        
	    // The bar is drawn after blending and texturing are turned off, with the same rotation as
	    // type 10 icons; mAdditionalInfo picks its color arguments.
	    if(drawAPTSurface){
		    gl.glPushMatrix();
		    gl.glRotatef(currTrk - nro.mRWYMainTrueDir, 0, 0, 1.0f);
		    if(nro.mAdditionalInfo == 1) {
		    	mAPTRWY.Draw(gl, 0, 0, 0, 0);
		    } else {
		    	mAPTRWY.Draw(gl, 1, 0, 1, 0);
		    }
		    gl.glPopMatrix();
	    }
	    
    }  
    
	/**
	 * Takes the last space-separated word and accepts two digits, or two digits followed by L, R
	 * or C; anything else gives "". For example, "RWY 09L" gives "09L", while "RWY 9" and "RWY
	 * 09X" both give "".
	 */
	public static String GetRWYNumber(String rwyName) {
		try {
			if(rwyName == null || rwyName.length() == 0)
				return "";

			String[] splitted;
			String rwyNum;
			splitted = rwyName.trim().split(" ");
			rwyNum = splitted[splitted.length-1].trim();

			switch(rwyNum.length()){
			case 2 : 
				break;
			case 3 :
				if(rwyNum.charAt(2) != 'L' && rwyNum.charAt(2) != 'R' && rwyNum.charAt(2) != 'C') {
					return "";
				}
				break;
			default:
				return "";				
			}
			if(rwyNum.charAt(0) < '0' || rwyNum.charAt(0) > '9') {
				return "";
			}
			if(rwyNum.charAt(1) < '0' || rwyNum.charAt(1) > '9') {
				return "";
			}
			return rwyNum;
		} catch(Exception ex) {
			return "";
		}
	} 
    
    /**
     * Key suffix used by LoadDefaultObjectToShow.
     */
    private final static String DEFAULT_PREF_NAME_APPEND = "mrdat";
    
    public static void LoadDefaultObjectToShow(SharedPreferences preferences, WhatToShowResolution whatToShow, int mapScaleOrder){
    	LoadWhichObjectToShow(preferences, whatToShow, DEFAULT_PREF_NAME_APPEND, mapScaleOrder);
    }
    
    /**
     * Reads every show/hide choice for one key suffix and scale order; each key is a fixed prefix,
     * then the suffix, then the order, for example "ShowInMapVOR" + "mrdat" + 5. Defaults thin out
     * as the order grows: above 3 the details defaults turn off, above 6 the rwy, obst and mb
     * defaults, above 8 the twpt group, and above 10 the wpt group.
     */
    public static void LoadWhichObjectToShow(SharedPreferences preferences, WhatToShowResolution whatToShow, String prefNameAppend, int mapScaleOrder){
    	
    	boolean wpt;
    	boolean twpt;
    	boolean obst;  
    	boolean rwy;
    	boolean mb;
    	boolean details;
    	   	
    	wpt = true; 
    	twpt = true; 
    	obst = true;
    	rwy = true;
    	mb = true;
    	details = true;
    	
    	if(mapScaleOrder > 10){
    		wpt = false;
    	}
    	if(mapScaleOrder > 8){
    		twpt = false;
    	}
    	if(mapScaleOrder > 6){
    		rwy = false;
    		obst = false;
    		mb = false;
    	}
    	if(mapScaleOrder > 3){
    		details = false;
    	}
    	
    	// Index-to-key pairs must stay identical to those in SaveWhichObjectToShow; note that
    	// index 2 uses the FIX key and index 3 the LOC key.
    	whatToShow.mShowWhat[0] = preferences.getBoolean("ShowInMapILS" + prefNameAppend + mapScaleOrder, false);
    	whatToShow.mShowWhat[1] = preferences.getBoolean("ShowInMapVOR" + prefNameAppend + mapScaleOrder, wpt);
    	whatToShow.mShowWhat[3] = preferences.getBoolean("ShowInMapLOC" + prefNameAppend + mapScaleOrder, false);
    	whatToShow.mShowWhat[2] = preferences.getBoolean("ShowInMapFIX" + prefNameAppend + mapScaleOrder, twpt);
    	whatToShow.mShowWhat[4] = preferences.getBoolean("ShowInMapNDB" + prefNameAppend + mapScaleOrder, wpt);
    	whatToShow.mShowWhat[5] = preferences.getBoolean("ShowInMapWPT" + prefNameAppend + mapScaleOrder, twpt);
    	whatToShow.mShowWhat[6] = preferences.getBoolean("ShowInMapTWPT" + prefNameAppend + mapScaleOrder, true);
    	whatToShow.mShowWhat[7] = preferences.getBoolean("ShowInMapRWY" + prefNameAppend + mapScaleOrder, rwy);
    	whatToShow.mShowWhat[8] = preferences.getBoolean("ShowInMapAPT" + prefNameAppend + mapScaleOrder, true);
    	whatToShow.mShowWhat[9] = preferences.getBoolean("ShowInMapOBST" + prefNameAppend + mapScaleOrder, obst);
    	whatToShow.mShowWhat[10] = preferences.getBoolean("ShowInMapMB" + prefNameAppend + mapScaleOrder, mb);
		
    	if(twpt){
    		whatToShow.mForcedUserDefined = preferences.getBoolean("ShowInMapForcedUserDefined" + prefNameAppend + mapScaleOrder, false);
    		whatToShow.mForcedString = preferences.getString("ShowInMapForcedString" + prefNameAppend + mapScaleOrder, "");    		
    	} else {
    		whatToShow.mForcedUserDefined = preferences.getBoolean("ShowInMapForcedUserDefined" + prefNameAppend + mapScaleOrder, false);
    		whatToShow.mForcedString = preferences.getString("ShowInMapForcedString" + prefNameAppend + mapScaleOrder, "");
    	}
    	    	
    	whatToShow.mIFR = preferences.getBoolean("ShowInMapIFR" + prefNameAppend + mapScaleOrder, true);
    	whatToShow.mVFR = preferences.getBoolean("ShowInMapVFR" + prefNameAppend + mapScaleOrder, true);
    	whatToShow.mNotSpecified = preferences.getBoolean("ShowInMapNotSpecified" + prefNameAppend + mapScaleOrder, true);
    	
    	whatToShow.mRWYLabel = preferences.getBoolean("ShowInMapRWYLabel" + prefNameAppend + mapScaleOrder, details);
    	
    	whatToShow.mAPTDetails[0] = preferences.getBoolean("ShowInMapAPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, wpt);
    	whatToShow.mAPTDetails[1] = preferences.getBoolean("ShowInMapAPTTypeServiced" + prefNameAppend + mapScaleOrder, true);
    	whatToShow.mAPTDetails[2] = preferences.getBoolean("ShowInMapAPTTypeNonServiced" + prefNameAppend + mapScaleOrder, wpt);
    	whatToShow.mAPTDetails[3] = preferences.getBoolean("ShowInMapAPTTypeRestricted" + prefNameAppend + mapScaleOrder, twpt);
    	whatToShow.mAPTDetails[4] = preferences.getBoolean("ShowInMapAPTTypeMilitary" + prefNameAppend + mapScaleOrder, true);
    	whatToShow.mAPTDetails[5] = preferences.getBoolean("ShowInMapAPTTypeUltralight" + prefNameAppend + mapScaleOrder, twpt);
    	whatToShow.mAPTDetails[6] = preferences.getBoolean("ShowInMapAPTTypeHeli" + prefNameAppend + mapScaleOrder, false);
    	whatToShow.mAPTDetails[7] = preferences.getBoolean("ShowInMapAPTTypeGlider" + prefNameAppend + mapScaleOrder, rwy);
    	whatToShow.mAPTDetails[8] = preferences.getBoolean("ShowInMapAPTTypeNotRegistered" + prefNameAppend + mapScaleOrder, rwy);
    	whatToShow.mAPTDetails[9] = preferences.getBoolean("ShowInMapAPTTypeWater" + prefNameAppend + mapScaleOrder, rwy);
    	    	
    	whatToShow.mTWPTDetails[0] = preferences.getBoolean("ShowInMapTWPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[1] = preferences.getBoolean("ShowInMapTWPTTypeVRP" + prefNameAppend + mapScaleOrder, twpt);
    	whatToShow.mTWPTDetails[2] = preferences.getBoolean("ShowInMapTWPTTypeNamedRNAV" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[3] = preferences.getBoolean("ShowInMapTWPTTypeUnnamed" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[4] = preferences.getBoolean("ShowInMapTWPTTypeNDB" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[5] = preferences.getBoolean("ShowInMapTWPTTypeNamed" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[6] = preferences.getBoolean("ShowInMapTWPTTypeUnchartedAWY" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[7] = preferences.getBoolean("ShowInMapTWPTTypeRNAV" + prefNameAppend + mapScaleOrder, details);
    	whatToShow.mTWPTDetails[8] = preferences.getBoolean("ShowInMapTWPTTypeVRPNonComp" + prefNameAppend + mapScaleOrder, twpt);

    	// One key per array entry, built as "ShowInMapWPTType" + i + suffix + order, so the array
    	// length decides how many keys exist.
    	for(int i=0; i<whatToShow.mWPTDetails.length; i++){ 
        	whatToShow.mWPTDetails[i] = preferences.getBoolean("ShowInMapWPTType" + i + prefNameAppend + mapScaleOrder, twpt);
    	}
    	
    	for(int i=0; i<whatToShow.mRWYDetails.length; i++){
        	whatToShow.mRWYDetails[i] = preferences.getBoolean("ShowInMapRWYType" + i + prefNameAppend + mapScaleOrder, rwy);
    	}
    }

    /**
     * Writes the same keys that LoadWhichObjectToShow reads; nothing is stored until the caller
     * commits or applies the editor.
     */
    public static void SaveWhichObjectToShow(SharedPreferences.Editor prefsEditor, WhatToShowResolution whatToShow, String prefNameAppend, int mapScaleOrder){
    	prefsEditor.putBoolean("ShowInMapILS" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[0]);
    	prefsEditor.putBoolean("ShowInMapVOR" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[1]);
    	prefsEditor.putBoolean("ShowInMapLOC" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[3]);
    	prefsEditor.putBoolean("ShowInMapFIX" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[2]);
    	prefsEditor.putBoolean("ShowInMapNDB" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[4]);
    	prefsEditor.putBoolean("ShowInMapWPT" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[5]);
    	prefsEditor.putBoolean("ShowInMapTWPT" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[6]);
    	prefsEditor.putBoolean("ShowInMapRWY" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[7]);
    	prefsEditor.putBoolean("ShowInMapAPT" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[8]);
    	prefsEditor.putBoolean("ShowInMapOBST" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[9]);
    	prefsEditor.putBoolean("ShowInMapMB" + prefNameAppend + mapScaleOrder, whatToShow.mShowWhat[10]);
    	    	
    	prefsEditor.putBoolean("ShowInMapForcedUserDefined" + prefNameAppend + mapScaleOrder, whatToShow.mForcedUserDefined);
    	prefsEditor.putString("ShowInMapForcedString" + prefNameAppend + mapScaleOrder, whatToShow.mForcedString);
    	
    	prefsEditor.putBoolean("ShowInMapIFR" + prefNameAppend + mapScaleOrder, whatToShow.mIFR);
    	prefsEditor.putBoolean("ShowInMapVFR" + prefNameAppend + mapScaleOrder, whatToShow.mVFR);
    	prefsEditor.putBoolean("ShowInMapNotSpecified" + prefNameAppend + mapScaleOrder, whatToShow.mNotSpecified);
    	
    	prefsEditor.putBoolean("ShowInMapRWYLabel" + prefNameAppend + mapScaleOrder, whatToShow.mRWYLabel);
    	
    	prefsEditor.putBoolean("ShowInMapAPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[0]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeServiced" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[1]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeNonServiced" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[2]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeRestricted" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[3]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeMilitary" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[4]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeUltralight" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[5]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeHeli" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[6]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeGlider" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[7]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeNotRegistered" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[8]);
    	prefsEditor.putBoolean("ShowInMapAPTTypeWater" + prefNameAppend + mapScaleOrder, whatToShow.mAPTDetails[9]);
    	
    	prefsEditor.putBoolean("ShowInMapTWPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[0]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeVRP" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[1]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeNamedRNAV" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[2]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeUnnamed" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[3]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeNDB" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[4]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeNamed" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[5]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeUnchartedAWY" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[6]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeRNAV" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[7]);
    	prefsEditor.putBoolean("ShowInMapTWPTTypeVRPNonComp" + prefNameAppend + mapScaleOrder, whatToShow.mTWPTDetails[8]);
    	
    	for(int i=0; i<whatToShow.mWPTDetails.length; i++){
        	prefsEditor.putBoolean("ShowInMapWPTType" + i + prefNameAppend + mapScaleOrder, whatToShow.mWPTDetails[i]);
    	}

    	for(int i=0; i<whatToShow.mRWYDetails.length; i++){
        	prefsEditor.putBoolean("ShowInMapRWYType" + i + prefNameAppend + mapScaleOrder, whatToShow.mRWYDetails[i]);
    	}    	
    }
        
    /**
     * Writes the three flags for every scale order from 0 to mapScaleNum inclusive.
     */
    public static void setVFR_IFR_ToAll(SharedPreferences.Editor prefsEditor, boolean vfr, boolean ifr, boolean notSpecified, String prefNameAppend, int mapScaleNum) {
    	for(int i=0; i<=mapScaleNum; i++){
    		prefsEditor.putBoolean("ShowInMapIFR" + prefNameAppend + i, ifr);
    		prefsEditor.putBoolean("ShowInMapVFR" + prefNameAppend + i, vfr);
    		prefsEditor.putBoolean("ShowInMapNotSpecified" + prefNameAppend + i, notSpecified);
    	}
    }

    /**
     * Covers orders 0 to 11, which is twelve per suffix, for both the "" and the "_2D" suffixes.
     */
    public static void setVFR_IFR_ToAll(SharedPreferences.Editor prefsEditor, boolean vfr, boolean ifr, boolean notSpecified) {
    	setVFR_IFR_ToAll(prefsEditor, vfr, ifr, notSpecified, "", 11);
    	setVFR_IFR_ToAll(prefsEditor, vfr, ifr, notSpecified, "_2D", 11);
    }
        
    /**
     * -1000000 marks that no reload position is stored.
     */
    public void ResetStartLatLon(){
    	mStartLatLon[0] = -1000000.0;
    	mStartLatLon[1] = -1000000.0;
    }
    
    /**
     * No load starts when NavItem.TestCoordMetreDiff returns true for this position against
     * mStartLatLon and minDistanceToRedraw; otherwise a background load begins.
     */
    public void NewLocation(float lat, float lon, float maxDistanceToDraw, float minDistanceToRedraw, int mapScaleOrder) {
    	if(NavItem.TestCoordMetreDiff(lat, lon, mStartLatLon, minDistanceToRedraw)) {
    		return;
    	}    		
    	LoadNearestThread(lat, lon, maxDistanceToDraw, mapScaleOrder);
    }    
	
	/**
	 * Finds the nearest loaded object that has an id and reads it back from the database as a
	 * NavItem; obstacles are never picked. Returns null while any loader thread is counted, when
	 * nothing is loaded, when the record is missing, or when the nearest object lies beyond
	 * maxDist.
	 */
	public NavItem GetNearestObject(float lat, float lon, float maxDist, MapHighlight.ObjectMin objectNearest) {
		NavItem vi;

		// objects are being loaded
		if(mThreadSynchronizedNum != 0){
			return null;
		}
		    	
		int id = -1;
		float dist = 1000000000;
		
    	int i;
    	ArrayList<NoRWYObjects> noRWYObjects;
    	ArrayList<Airport> airports;
    	switch(mListInUseChecked) {
		case 0 :
	    	noRWYObjects = mNoRWYList0;
	    	airports = mAirportList0; 
			break;
		case 1 :
	    	noRWYObjects = mNoRWYList1;
	    	airports = mAirportList1;
			break;
		default:
			return null;
    	}
    	
    	if(noRWYObjects.size() == 0 && airports.size() == 0) {
    		return null;
    	}
    	
		for(i=0; i<noRWYObjects.size(); i++) {
    		NoRWYObjects nro = noRWYObjects.get(i);
			if(nro.mItemType == 9){
				continue;
			}
			float d = (float)NavigationEngine.GetDistanceBetween(lat, lon, nro.mLatitude, nro.mLongitude);
			// Objects without an id (-1) are passed over even when they are closer.
			if(d < dist) {
				if(nro.mItemID != -1){
					dist = d;
					id = nro.mItemID;
				}
			}
		}

		for(i=0; i<airports.size(); i++) {
			Airport apt = airports.get(i);
			float d = (float)NavigationEngine.GetDistanceBetween(lat, lon, apt.mLatitude, apt.mLongitude);
			if(d < dist) {
				if(apt.mItemID != -1){
					dist = d;
					id = apt.mItemID;
				}
			}		
		}
    	
    	FIFDatabase database = new FIFDatabase();
    	if(!database.Open(true, null)) {
    		return null;
    	}
		vi = database.GetVI(id);
		database.Close();
		
		if(vi == null)
			return null;
		// The distance is checked only after the lookup, so a far object still costs one database
		// read.
		if(dist > maxDist) {
			return null;
		}

    	// Reports the id, the shown pair and the distance to the caller's holder.
    	if(objectNearest != null){
    		objectNearest.SetObjectHightlightedData(id, mListInUseChecked, dist);
    	}    	
		
		return vi;
    }
    
    public NavItem TestHighlightNearestObject(double latitude, double longitude, MapHighlight.ObjectMin objectNearest) {
    	
    	NavItem vi;
    	double maxTouchDistance;
    	
    	if(!mUseHighlighting) {
    		return null;
    	}
    	
    	// The touch radius is a quarter of the map scale diameter for the current order; a
    	// diameter of 20000, for example, gives 5000.
    	maxTouchDistance = 0.25f * MapScale.GetScaleDiametreMetre(NavigationEngine.getDistUnit(), mMapScaleOrder);
    	
    	// aby som vedel najst objekto ktory sa nachadza na miste kde klik
    	vi = GetNearestObject((float)latitude, (float)longitude, (float)maxTouchDistance, objectNearest);
    	if(vi == null) {
    		return null;
    	}
    	
    	return vi;
    }
    
    /**
     * Requests a redraw for a non-null item and returns the item unchanged.
     */
    public NavItem SetHighlight(NavItem vi) {
       	
    	if(vi == null) {
    		return null;
    	}
    	else {
    		FIFRenderer.Render();
    	}
		return vi;
    }
    
}
