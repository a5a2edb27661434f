package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the selected logbook track as dots around the aircraft position, using two buffer sets so
 * one can be rebuilt on a load thread while the other is drawn.
 */
public class OpenGLTrack
{
	private boolean mForceReload = false;
	
	// Preferences names
	public static final String PREF_DOT_DENSITY = "OpenGLTrackDotDensity";
	public static final String PREF_DISPLAY_DOTS = "OpenGLTrackDisplayDot";
	
	// Track layout colors
	public static final float   FILL_R = 1.0f;
	public static final float   FILL_G = 0.3882353f; 
	public static final float   FILL_B = 0.2784314f;
	public static final float   FILL_A = 1.0f;
	public static final float   OUTLINE_R = 0.54509807f;
	public static final float   OUTLINE_G = 0.21176471f; 
	public static final float   OUTLINE_B = 0.14901961f;
	public static final float   OUTLINE_A = 1.0f;
	/**
	 * Colors are static and shared with OpenGLTrackLine, which reads them through the getters
	 * below, so one color setting drives both track styles.
	 */
	private static float mFillR = FILL_R;
	private static float mFillG = FILL_G;
	private static float mFillB = FILL_B;
	private static float mFillA = FILL_A;
	private static float mOutlineR = OUTLINE_R;
	private static float mOutlineG = OUTLINE_G;
	private static float mOutlineB = OUTLINE_B;
	private static float mOutlineA = OUTLINE_A;
	public static boolean mDisplayDots = true;
	
	/**
	 * -1 means no logbook is selected; Draw and LoadTrack both return early on it, and a failed
	 * cursor query resets it to -1.
	 */
	public static long mLogbookToShowID = -1;
	
	public static boolean mDisplayActiveLogbookTrack = false;
	public static boolean mEnableSwitchToActiveLogbook = true;

	private int recordedFixNum = 0;         // Used to check if active logbook need redraw

	private Context mOwnerContext;
	
	// Minimum and maximum number of dots to circle 
	public static final int DEFAULT_TRACK_DENSITY = 35;
	public static final int MIN_TRACK_DOTS = 10;
	public static final int MAX_TRACK_DOTS = 80;
	/**
	 * Clamped to MIN_TRACK_DOTS..MAX_TRACK_DOTS only by SetDotDensity; the value read from
	 * preferences is used as stored.
	 */
	private static float mMaxDotsToCircle = DEFAULT_TRACK_DENSITY;
	
	private double[] mStartLatLon = new double[2]; 
	/**
	 * Index of the buffer set Draw uses: -1 before the first successful load, then 0 or 1. The
	 * load thread always fills the other set, then flips this index.
	 */
	private int mListInUseChecked = -1;
	private float mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre; // Global OpenGL track width, scale diameter OpenGL and metres
	
	private float[] mStartLat = new float[2], // Start LatLng when creating OpenGL arrays
			        mStartLon = new float[2];
	/**
	 * Volatile so the render thread sees the load thread's busy flag; a second load request while
	 * busy is dropped, not queued.
	 */
	private volatile boolean mIsInLoadThread = false;
	/**
	 * Set by Draw while a set is being drawn, so the load thread refuses to rebuild that same set.
	 */
	private boolean mIsDraw[] = new boolean[2]; // Not allow in thread load, if true
	private long mLastActiveDateTime[] = new long[2]; // Latest time of active coordinates in track drawn 
	private GLShape[] mTrackFill = new GLShape[2], // OpenGL coordinates fill and outline  
			          mTrackOutline = new GLShape[2];
	
	
	// Set default values
	public static void setDefaultValues()
	{
		mDisplayActiveLogbookTrack = false;
		mEnableSwitchToActiveLogbook = true;
	}
	
    // Constructor to make the shape
    public OpenGLTrack(NavigationEngine navengine, Context context)
    {  
     	mOwnerContext = context;
     	ResetStartLatLon();
    	mIsDraw[0] = false;
    	mIsDraw[1] = false;
    	
    	ReadPreferences(mOwnerContext);
    }
    
    // Reset start LatLon, it indicates we'll create track
    public void ResetStartLatLon()
    {
    	// A sentinel far outside any real coordinate, so the next distance test always passes and
    	// the track is rebuilt.
    	mStartLatLon[0] = -1000000;
        mStartLatLon[1] = -1000000;
    }
    
    // Surface created, we'll recreate track
    public void onSurfaceCreated(GL10 gl)
    {
    	ResetStartLatLon();
	}
    
    // Surface changed, we'll recreate track
    public void OnSurfaceChanged(
    		GL10 gl, 
    		float trackWidth, float scaleDiameterGL, float scaleDiameterMetre,
    		int listInUseToCheck)
    {
    	// Save globals and re-load queries
    	ReloadAll(trackWidth, scaleDiameterGL, scaleDiameterMetre, listInUseToCheck);
    }
    
    // Save globals and re-load queries
    public void ReloadAll(float trackWidth, float scaleDiameterGL, float scaleDiameterMetre, int indexOfSetInUse)
    {
    	mTrackWidth = trackWidth;
    	mScaleDiameterGL = scaleDiameterGL;
    	mScaleDiameterMetre = scaleDiameterMetre;
    	
		// Forces NewLocation to reload even when the position has not moved by
		// distanceToRedrawMetre.
		mForceReload = true;

		ResetStartLatLon();
    }
    
	// Test if active logbook updated, set up repaint
	private void TestIfActiveLogbookNeedRedraw()
	{
		if(mLogbookToShowID == LogbookEngine.GetRecordedID())
		{ // Yes, it's required active logbook
			// A rise in recorded fixes means the active track grew; the count is then stored so
			// the next rise is measured from it.
			if(recordedFixNum < LogbookEngine.GetRecordedFixes())
			{ // There is more points in track...
				mForceReload = true;
			}
			
			recordedFixNum = LogbookEngine.GetRecordedFixes();
		}		
	}
	
    // New location, test distance and recreate if required
    public void NewLocation(float latitude, 
    		                float longitude,
    		                float maxDistanceToDrawMetre,
    		                float distanceToRedrawMetre,
    		                int listInUseToCheck)
    {
    	// While the user follows the active logbook, any recording logbook takes over the shown
    	// track on every new location.
    	if(mDisplayActiveLogbookTrack && mEnableSwitchToActiveLogbook)
    	{ // It will be redrawn if changed
    		if(LogbookEngine.GetRecordedID() != -1)
    		{ // Set logbook track has to be displayed
    			mLogbookToShowID = LogbookEngine.GetRecordedID();
    		}
    	}
    	
		TestIfActiveLogbookNeedRedraw();
    	
    	// Test if it's required location changed
		if(!NavItem.TestCoordMetreDiff(
					latitude, longitude,
					mStartLatLon, distanceToRedrawMetre))
		{
			if(!mForceReload)
			{ // Coordiantes not changed enough to recreating array
				return;
			}
		}

		mForceReload = false;
		
    	// Recreate track array
    	LoadTrackThread(
		           		latitude, longitude, 
		           		maxDistanceToDrawMetre, listInUseToCheck);
    }

	// Start thread to load track, only if we switch to other list
	public void LoadTrackThread(final float startLat, final float startLon, 
							    final float maxDistanceToDraw, final int listInUseToCheck)
	{
		// A draw distance of 0.1 m or less disables loading; resetting the start position makes
		// the next call try again.
		if(maxDistanceToDraw <= 0.1f)
		{
			ResetStartLatLon();
			return;
		}


		if(mIsInLoadThread)
		{
			// The start position is reset, not kept, so a request dropped while a load runs is
			// retried on the next location update.
			ResetStartLatLon();
			return;
		}

		Thread thread = new Thread()
		{
			public void run()
			{
				mIsInLoadThread = true;
			
				switch (mListInUseChecked)
				{
			    	// Loads into the set not in use and only switches once the load succeeds, so
			    	// Draw never sees a half-built set. On failure the start position is reset to
			    	// force another attempt.
			    	case (0):
			    	{
			    		// Switch list
			    		if(LoadTrack(startLat, startLon, maxDistanceToDraw, 1, listInUseToCheck)) 
		    			{
		    				mListInUseChecked = 1;
		    			}
	    			else
	    			{
	    				ResetStartLatLon();
	    			}
			    		break;
			    	}
			    	default:
			    	{
			    		if(LoadTrack(startLat, startLon, maxDistanceToDraw, 0, listInUseToCheck)) 
				    		{
				    			mListInUseChecked = 0;
				    		}
			    		else
			    		{
			    			ResetStartLatLon();
			    		}
			    		break;
			    	}
				}
				mIsInLoadThread = false;
			}
		};
		thread.start();
	}
    
    // Load new location data from logbook cursor
    private float[] MakeBaseFloatArray(Logbook databaseLogbook, float startLat, float startLon,
    		                           float maxDistanceToDraw, int[] baseSize, int listInUseToCheck)
    {
         float [] baseLatLon = null;
 		
 		Cursor fixes = databaseLogbook.GetDataCursor(
 				mLogbookToShowID,  
 				"latitude,longitude,time", 
 				startLat, startLon, maxDistanceToDraw);
 	    // A failed query clears the selected logbook, which stops further loads and drawing until
 	    // a new one is chosen.
 	    if(fixes == null)
 	    {
 	    	// Error on cursor query
 	    	mLogbookToShowID = -1;
 	    	return null;
 	    }
 	    
 	    try
 	    {
 	    	int rows = fixes.getCount();
 	    	if(rows < 1)
 	    	{ // No fixes in the area...
 	    		// The cursor is closed before return here; on SQLException it is left open.
 	    		fixes.close();
 	  			return null;
 	    	}

 	    	// Make full array of coordinates.
 	    	// 3 coordinates for each point: X, Y and side
 	    	baseLatLon = new float[rows * 3];

 	    	// Count X and Y coordinates
 	    	float scale = mScaleDiameterGL / (float)mScaleDiameterMetre;
 	    	double[] dLatLng = new double[2];
 	    	double[] dLatLngPrev = new double[2];
 	    	// A previous point far from any offset makes the first fix always pass the spacing
 	    	// test.
 	    	dLatLngPrev[0] = -1000;
 	    	dLatLngPrev[1] = -1000;
 	    	// Squared spacing in metres, compared against squared metre offsets without a square
 	    	// root. With a 2000 m scale diameter and 35 dots it is (2000/35)^2, about 3265, so
 	    	// dots are at least about 57 m apart.
 	    	double distGL, 
 	    	       maxDistGL = (mScaleDiameterMetre/mMaxDotsToCircle) * (mScaleDiameterMetre/mMaxDotsToCircle);
 	    	
 	    	baseSize[0] = 0;
			fixes.moveToFirst();
			while(fixes.isAfterLast() == false)
			{
				// Get point from logbook
				float templat = fixes.getFloat(0),  
					  templon = fixes.getFloat(1);
				// Overwritten on every row, so it ends with the time of the last fix the cursor
				// returns.
				mLastActiveDateTime[listInUseToCheck] = fixes.getLong(2);
				
    			NavItem.CountCoordinatesdXdY(startLat, startLon, templat, templon, dLatLng);
    			
	            // Test if we jump too close to previous
	            distGL = (dLatLngPrev[0] - dLatLng[0]) * (dLatLngPrev[0] - dLatLng[0]) + 
	      	   	       (dLatLngPrev[1] - dLatLng[1]) * (dLatLngPrev[1] - dLatLng[1]);
    			if((baseSize[0] < rows) && (distGL > maxDistGL))
    			{
	                // The first two values are metres converted to GL units by scale; the third is
	                // always 0.
	                baseLatLon[baseSize[0] * 3 + 0] = (float)dLatLng[0] * scale;
	       	        baseLatLon[baseSize[0] * 3 + 1] = (float)dLatLng[1] * scale;
	       	        baseLatLon[baseSize[0] * 3 + 2] = 0.0f; 
           			
	       	        dLatLngPrev[0] = dLatLng[0];
	       	        dLatLngPrev[1] = dLatLng[1];
	       	        
          			baseSize[0]++;
    			}
    			
				fixes.moveToNext();
			}

 			fixes.close();
 		}
 		catch(SQLException e)
 		{ // There were some error
 			return null;
 		}
 	    
    	return baseLatLon;
    }
    // Clear one of 2 lists
    private void ClearSet(int listInUseToCheck)
    {
    	mTrackFill[listInUseToCheck] = new GLShape();
    	mTrackOutline[listInUseToCheck] = new GLShape();
    }
    
    // Load one of 2 lists with data from logbook
    private boolean LoadTrack(float startLat, float startLon, float maxDistanceToDraw, 
    						  int listInUseToCheck, int toResize)
    {
    	if(mLogbookToShowID == -1)
    	{ // No logbook to show
    		return false;
    	}
    	
    	// Do not allow edit running track
        if(mIsDraw[listInUseToCheck]) 
        {
        	return false;
        }

    	// Test if we must delete list, if location invalid
	    if((startLat == -1000000) || (startLon == -1000000))
	    {
	    	return false;
	    }
	    
	    int[] baseSize = new int[1];
	    Logbook databaseLogbook = new Logbook();

	    // Open database to read coordinates
	    if(databaseLogbook.OpenForReadOnly() == false)
	    { // Error on database open
	    	return false;
	    }

	    // Get base array of coordinates to start
	    float [] baseLatLon = MakeBaseFloatArray(databaseLogbook, startLat, startLon, 
	    		                                 maxDistanceToDraw, baseSize, listInUseToCheck);
	    // Close database
	    databaseLogbook.Close();
	    
	    if(baseLatLon == null)
	    { // There is no data
	    	return false;
	    }
	    
	    // Clear lists, if we access it now
    	ClearSet(listInUseToCheck);
    	
    	// Make buffer, remember status of last redraw
    	mTrackOutline[listInUseToCheck].MakeFloatBuffer(baseLatLon, 0, baseSize[0]);
    	mTrackFill[listInUseToCheck].MakeFloatBuffer(baseLatLon, 0, baseSize[0]);
    	mStartLat[listInUseToCheck] = startLat;
    	mStartLon[listInUseToCheck] = startLon;
        
    	return true;
    }
    
    // Draw track list
    public void Draw(GL10 gl, float currLat, float currLon, float currTrk)
    {
        if(mLogbookToShowID == -1)
        { // No logbook to show
           return;
	    }
	   
        // Check if required list checked
		if(mListInUseChecked == -1)
			return;

		// Take the list once, the load thread may switch it meanwhile
		int listInUse = mListInUseChecked;

		// Disable in-drawing for this list  
		mIsDraw[listInUse] = true;
				
	    // Count fixX and fixY of current Lat and Lon
    	double[] dXdY = new double[2];
 	    // The offset is measured from the load start position, because the buffers hold
 	    // coordinates relative to it.
 	    NavItem.CountCoordinatesdXdY(currLat, currLon, mStartLat[listInUse], mStartLon[listInUse], dXdY); 	
 	   
 	    float translateX = (float)dXdY[0] * mScaleDiameterGL / (float)mScaleDiameterMetre;
        float translateY = (float)dXdY[1] * mScaleDiameterGL / (float)mScaleDiameterMetre;
		
		// Rotation is applied before translation, so the track offset is turned by the current
		// track angle. The push and pop keep these transforms away from later drawing.
		gl.glPushMatrix();
 	    gl.glRotatef(currTrk, 0, 0, 1);
       
		gl.glTranslatef( translateX, 
				         translateY, 0);    		
 	    	    	    	    	
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
  	    // Set pixel size
	  	float pixelSize = FIFRenderer.GetPixelSize(mTrackWidth);
	  	GLShape.SetPointSize(gl, pixelSize);
		
		// Draw outline
		mTrackOutline[listInUse].DrawMode(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);

	  	// The fill dots are half the outline size and drawn after it, so each dot shows an outline
	  	// ring.
	  	GLShape.SetPointSize(gl, pixelSize / (float)2);
		
		// Draw fill
		mTrackFill[listInUse].DrawMode(gl, mFillR, mFillG, mFillB, mFillA);
	    
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
		
		mIsDraw[listInUse] = false;
    }
    
    // Set fill color and save it
    public static void SetFillColor(float r, float g, float b, float a, Context context)
    {
    	mFillR = r;
    	mFillG = g;
    	mFillB = b;
    	mFillA = a;
    	
    	SaveColorsToPreferences(context);
    }
    
    // Set outline color and save it
    public static void SetOutlineColor(float r, float g, float b, float a, Context context)
    {
    	mOutlineR = r;
    	mOutlineG = g;
    	mOutlineB = b;
    	mOutlineA = a;  	
    	
    	SaveColorsToPreferences(context);
    }
    
    // Return internal variables
    public static float GetFillR()
    {
    	return mFillR;
    }    
    
    public static float GetFillG()
    {
    	return mFillG;
    }

    public static float GetFillB()
    {
    	return mFillB;
    }
    
    public static float GetFillA()
    {
    	return mFillA;
    }
    
    // Return internal variables
    public static float GetOutlineR()
    {
    	return mOutlineR;
    }    
    
    public static float GetOutlineG()
    {
    	return mOutlineG;
    }

    public static float GetOutlineB()
    {
    	return mOutlineB;
    }
    
    public static float GetOutlineA()
    {
    	return mOutlineA;
    } 
    
	// Read program default preferences
	private void ReadPreferences(Context context)
	{
    	// Open preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Read colors
        mFillR = preferences.getFloat("OpenGLTrackFillR", FILL_R);
        mFillG = preferences.getFloat("OpenGLTrackFillG", FILL_G);
        mFillB = preferences.getFloat("OpenGLTrackFillB", FILL_B);
        mFillA = preferences.getFloat("OpenGLTrackFillA", FILL_A);
        
        mOutlineR = preferences.getFloat("OpenGLTrackOutlineR", OUTLINE_R);
        mOutlineG = preferences.getFloat("OpenGLTrackOutlineG", OUTLINE_G);
        mOutlineB = preferences.getFloat("OpenGLTrackOutlineB", OUTLINE_B);
        mOutlineA = preferences.getFloat("OpenGLTrackOutlineA", OUTLINE_A);
        
        // Read dot density
        mMaxDotsToCircle = preferences.getFloat(PREF_DOT_DENSITY, DEFAULT_TRACK_DENSITY);
        
        // Read is display track dots
        mDisplayDots = preferences.getBoolean(PREF_DISPLAY_DOTS, true);
	}
	
	// Save program default preferences
	private static void SaveColorsToPreferences(Context context)
	{
    	// Open preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = preferences.edit();
        
        // Save preferences
	        prefEditor.putFloat("OpenGLTrackFillR", mFillR);
	        prefEditor.putFloat("OpenGLTrackFillG", mFillG);
	        prefEditor.putFloat("OpenGLTrackFillB", mFillB);
	        prefEditor.putFloat("OpenGLTrackFillA", mFillA);
	        
	        prefEditor.putFloat("OpenGLTrackOutlineR", mOutlineR);
	        prefEditor.putFloat("OpenGLTrackOutlineG", mOutlineG);
	        prefEditor.putFloat("OpenGLTrackOutlineB", mOutlineB);
	        prefEditor.putFloat("OpenGLTrackOutlineA", mOutlineA);

	        // Commit
	        prefEditor.commit();
	}
	
	// Load preferences
	public void LoadPreferences(String prefNameAppend)
	{
    	// Open preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

		// Read display active logbook track
        mDisplayActiveLogbookTrack = preferences.getBoolean("DisplayActiveLogbookTrack" + prefNameAppend, false);
	}
	
	// Disable display selected track
	public static void DisableDisplaySelectedTrack()
	{
		// Reset logbook to show
		mLogbookToShowID = -1;
		EnableSwitchToActiveLogbook(true);
	}
	
	// Switch to active logbook enable / disable
	public static void EnableSwitchToActiveLogbook(boolean enableSwitch)
	{
		mEnableSwitchToActiveLogbook = enableSwitch;
	}
	
	// Set dot density to circle
	public static void SetDotDensity(float dotDensity)
	{
        // Keeps the density within range, because it is the divisor in the dot spacing formula.
        if(dotDensity < MIN_TRACK_DOTS)
        {
        	mMaxDotsToCircle = MIN_TRACK_DOTS;
        }
        else
        {
	        if(dotDensity > MAX_TRACK_DOTS)
	        {
	        	mMaxDotsToCircle = MAX_TRACK_DOTS;
	        }
	        else
	        {
	        	mMaxDotsToCircle = dotDensity;
	        }
        }	
	}
}
