package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the selected logbook track as a continuous line strip, using the same double-buffer and
 * load-thread rules as OpenGLTrack and sharing its static selection and colors.
 */
public class OpenGLTrackLine
{
	private boolean mForceReload = false;
	
	private Context mOwnerContext;
	
	private double[] mStartLatLon = new double[2]; 
	/**
	 * Index of the buffer set Draw uses: -1 until the first load. Loads fill the other set, then
	 * flip it.
	 */
	private int mListInUseChecked = -1;
	private float mTrackWidth, mScaleDiameterGL, mScaleDiameterMetre; // Global OpenGL track width, scale diameter OpenGL and metres
	
	private float[] mStartLat = new float[2], // Start LatLng when creating OpenGL arrays
			        mStartLon = new float[2];
	/**
	 * Volatile so the render thread sees the busy flag; requests arriving during a load are
	 * dropped and retried through the reset start position.
	 */
	private volatile boolean mIsInLoadThread = false;
	private boolean mIsDraw[] = new boolean[2]; // Not allow in thread load, if true
	private GLShape[] mTrackFill = new GLShape[2], // OpenGL coordinates fill and outline  
			          mTrackOutline = new GLShape[2];
	
	private int recordedFixNum = 0;         // Used to check if active logbook need redraw
	
    // Constructor to make the shape
    public OpenGLTrackLine(NavigationEngine navengine, Context context)
    {  
     	mOwnerContext = context;
     	ResetStartLatLon();
    	mIsDraw[0] = false;
    	mIsDraw[1] = false;
    }
    
    // Reset start LatLon, it indicates we'll create track
    public void ResetStartLatLon()
    {
    	// A sentinel start position that makes the next distance test pass and forces a rebuild.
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
    	
		mForceReload = true;
		
		ResetStartLatLon();
    }
    
	// Test if active logbook updated, set up repaint
	private void TestIfActiveLogbookNeedRedraw()
	{
		if(OpenGLTrack.mLogbookToShowID == LogbookEngine.GetRecordedID())
		{ // Yes, it's required active logbook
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
    	// This writes OpenGLTrack's static selection, so both track renderers follow the same
    	// logbook.
    	if(OpenGLTrack.mDisplayActiveLogbookTrack && OpenGLTrack.mEnableSwitchToActiveLogbook)
    	{ // It will be redrawn if changed
    		if(LogbookEngine.GetRecordedID() != -1)
    		{ // Set logbook track has to be displayed
    			OpenGLTrack.mLogbookToShowID = LogbookEngine.GetRecordedID();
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
		if(maxDistanceToDraw <= 0.1f)
		{
			ResetStartLatLon();
			return;
		}
		
		
		if(mIsInLoadThread)
		{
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
			    	// Fills the inactive set and switches only on success; on failure, resetting
			    	// the start position retries on the next update.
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
    private ArrayXY MakeOutlinePoints(Logbook databaseLogbook, float startLat, float startLon)
    {
		ArrayXY outlinePoints = null;
		
 		// The whole track is read with no distance filter, unlike the dot renderer.
 		Cursor fixes = databaseLogbook.GetDataCursor(OpenGLTrack.mLogbookToShowID, 
 													 "latitude,longitude",
 		                                            "");
 	    if(fixes == null)
 	    {
 	    	// Error on cursor query
 	    	OpenGLTrack.mLogbookToShowID = -1;
 	    	return null;
 	    }
 	    
 	    try
 	    {
 	    	int rows = fixes.getCount();
 	    	// Tracks of 3 points or fewer produce no outline. The cursor is still closed and null
 	    	// is returned, so LoadTrack reports no data.
 	    	if(rows > 3)
 	    	{	    		 
 	    		outlinePoints = new ArrayXY(rows);

 	    		// Add points to list
 	    		double[] dLatLng = new double[2];
 	    		int pointCounter = 0;
 	 	    	// Converts metre offsets from the start position into GL units.
 	 	    	float scale = mScaleDiameterGL / (float)mScaleDiameterMetre;
 	 	   
 	 			fixes.moveToFirst();
 	 			while(fixes.isAfterLast() == false)
 	 			{
 					// Get point from logbook
 					float templat = fixes.getFloat(0),  
 						  templon = fixes.getFloat(1);
 		
 	    			NavItem.CountCoordinatesdXdY(startLat, startLon, templat, templon, dLatLng);

 				 	// Add point to array
 	    			if(pointCounter >= rows)
 	    				break;
 	    			
 	    			outlinePoints.x[pointCounter] = dLatLng[0] * scale;
 	    			outlinePoints.y[pointCounter] = dLatLng[1] * scale;
 	    			pointCounter++;

 	    			// Go to next fix
 	    			fixes.moveToNext();
 	 			}
 	    	}
 		    fixes.close();
 		}
 		catch(SQLException e)
 		{ // There were some error
 			return null;
 		}
 	    
 	    return outlinePoints;
    }
    
    // Load one of 2 lists with data from logbook
    private boolean LoadTrack(float startLat, float startLon, float maxDistanceToDraw, 
    						  int listInUseToCheck, int toResize)
    {
    	if(OpenGLTrack.mLogbookToShowID == -1)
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
	    
	    Logbook databaseLogbook = new Logbook();

	    // Open database to read coordinates
	    if(databaseLogbook.OpenForReadOnly() == false)
	    { // Error on database open
	    	return false;
	    }

	    // Get base array of coordinates to start
	    ArrayXY outlinePoints = MakeOutlinePoints(databaseLogbook, startLat, startLon);

	    // Close database
	    databaseLogbook.Close();
	    
	    if(outlinePoints == null)
	    { // There is no data
	    	return false;
	    }
	    
	    // Count vectors
	    outlinePoints.CountVectors();
	    
    	// Copy vectors from neighbour to last
    	outlinePoints.v[outlinePoints.Size() - 1] = outlinePoints.v[outlinePoints.Size() - 2];
	    
	    // Make Buffer for fill
	    outlinePoints.CountInsidePoints(mTrackWidth / (float)4, -(mTrackWidth / (float)4)); // Points for center of line 
    	mTrackFill[listInUseToCheck] = new GLShape();
		mTrackFill[listInUseToCheck].MakeLineStrip(outlinePoints.x1, outlinePoints.y1, outlinePoints.xS, outlinePoints.yS);
	    
	    // Make Buffer for outline
	    outlinePoints.CountInsidePoints(mTrackWidth / (float)2, -(mTrackWidth / (float)2)); // Points for center of line 
    	mTrackOutline[listInUseToCheck] = new GLShape();
		mTrackOutline[listInUseToCheck].MakeLineStrip(outlinePoints.x1, outlinePoints.y1, outlinePoints.xS, outlinePoints.yS);
    	mStartLat[listInUseToCheck] = startLat;
    	mStartLon[listInUseToCheck] = startLon;
        
    	return true;
    }

    // Draw track list
    public void Draw(GL10 gl, float currLat, float currLon, float currTrk)
    {
        if(OpenGLTrack.mLogbookToShowID == -1)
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
 	    NavItem.CountCoordinatesdXdY(currLat, currLon, mStartLat[listInUse], mStartLon[listInUse], dXdY); 	
 	   
 	    float translateX = (float)dXdY[0] * mScaleDiameterGL / (float)mScaleDiameterMetre;
        float translateY = (float)dXdY[1] * mScaleDiameterGL / (float)mScaleDiameterMetre;
		
		gl.glPushMatrix();
 	    // Rotates before translating, so the offset from the load start position is turned with
 	    // the current track.
 	    gl.glRotatef(currTrk, 0, 0, 1);
       
		gl.glTranslatef(translateX, translateY, 0);    		
 	    	    	    	    	
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The outline is drawn first so the narrower fill strip covers its centre.
		mTrackOutline[listInUse].DrawStrip(gl, OpenGLTrack.GetOutlineR(), 
													   OpenGLTrack.GetOutlineG(), 
													   OpenGLTrack.GetOutlineB(), 
													   OpenGLTrack.GetOutlineA());
		mTrackFill[listInUse].DrawStrip(gl, OpenGLTrack.GetFillR(), 
													OpenGLTrack.GetFillG(), 
													OpenGLTrack.GetFillB(), 
													OpenGLTrack.GetFillA());
	    
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
		
		mIsDraw[listInUse] = false;
    }

	// Load preferences
	public void LoadPreferences(String prefNameAppend)
	{
    	// Open preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);

        // Read display active logbook track
        OpenGLTrack.mDisplayActiveLogbookTrack = preferences.getBoolean(
        		"DisplayActiveLogbookTrack" + prefNameAppend, false);
	}
	
}
