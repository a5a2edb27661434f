/*
 * Draws radar traffic as aircraft icons on the map, each with an optional registration label and a
 * colour that shows how old its last report is. It also picks the radar object nearest to a point
 * so it can be highlighted. OnSurfaceChanged goes through ReloadAll, which rebuilds the icon
 * shapes and resets the receive counter. Draw then calls CopyArray, which rebuilds mObjectList
 * from the navigation engine's radar list only when Radar's receive counter has grown.
 * TestHighlightNearestRadar and SetHighlight read the same list. Each of these three methods
 * returns early while the mObjectListLock counter is non-zero.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLRadar
{
    // parametry tridy
    private Context mOwnerContext;
    private NavigationEngine mNavEngine;
	private float mAircraftSize;
	private float mTextSize;
	/**
	 * The map scale index sets three things: the icon size, the label preference key and the
	 * radius used when searching for a highlight.
	 */
	private int mMapScaleOrder = 0;
	/**
	 * Together with mScaleDiameterMetre this gives the metres-to-GL ratio used in Draw.
	 */
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre; 
	
    // cas viditelnosti ikon letadel a barvy
    private static long mSecondsGreen = 30;     // sekundy kdy je zelena
    private static long mSecondsRed = 120;      // sekundy kdy prechazi do cervene
    
    // radar
    private static boolean mUseHighlighting = true;
	
	// odlehceni od neustalych updatu - update poznam podle toho, ze se zmeni pocet prijatych dat radaru
	private int mRadarReceiveNum = 0;

	// ------------------------------------------------------------------------
	// pro letadlo
	private GLShape mAircraft = new GLShape();			// plocha
	private GLShape mAircraftOutline = new GLShape();	// outline

	// ------------------------------------------------------------------------
	// objekt radaru s popiskem
	class GLRadarObject
	{
		RadarObject mObject;
		public OpenGLMapObjectText mText = new OpenGLMapObjectText(256);
	}

	// seznam bodu
	private ArrayList<GLRadarObject> mObjectList = new ArrayList<GLRadarObject>();
	/**
	 * Counter checked and held by CopyArray, TestHighlightNearestRadar and SetHighlight: each
	 * returns at once if it is above zero, otherwise it increments on entry and decrements on
	 * exit.
	 */
	private int mObjectListLock = 0;

	// ------------------------------------------------------------------------
	// Vytvareci s nastavenim velikosti (sizes)
	//
	public OpenGLRadar(
		NavigationEngine navengine,
		Context context,
		String nameAppend,
        MapHighlight highlight)
	{
		mOwnerContext = context;
		mNavEngine = navengine;
        mHighlight = highlight;
		// Suffix placed into the label-visibility preference key read in CopyArray.
		mPrefNameAppend = nameAppend;
	}

	/**
	 * Static, so the value applies to every instance. It defaults to true when the key is absent.
	 */
	public static void LoadPreferences(SharedPreferences prefs)
	{
		// standardne ON
		mUseHighlighting = prefs.getBoolean("highlightNavItems", true);
	}
		
	private String mPrefNameAppend;

	// ------------------------------------------------------------------------
	// pri zmene rozmeru kresliciho platna
	//
	public void OnSurfaceChanged(
		GL10 gl,
		float aircraftSize,
		float textSize,
		float scaleDiameterGL,
		float scaleDiameterMetre,
		float mapdiagonal,
		int mapScaleOrder)
	{
		ReloadAll(aircraftSize,
			textSize,
			scaleDiameterGL,
			scaleDiameterMetre,
			mapdiagonal,
			mapScaleOrder);
	}

	// ------------------------------------------------------------------------
	// Pri vytvoreni plochy
	//
	public void onSurfaceCreated(GL10 gl)
	{
		// Forwards the surface-created call to every label in the current list.
		for (int i = 0; i < mObjectList.size(); i++)
		{
			GLRadarObject ro = mObjectList.get(i);
			if (ro.mText != null) ro.mText.onSurfaceCreated(gl);
		}
	}

    // ------------------------------------------------------------------------
	// pomocna funkce
	//
	public void ReloadAll(
		float aircraftSize,
		float textSize,
		float scaleDiameterGL,
		float scaleDiameterMetre,
		float mapdiagonal,
		int mapScaleOrder)
	{
		mAircraftSize = 1.5F * aircraftSize;
		mTextSize = textSize;
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		mMapScaleOrder = mapScaleOrder;
    	
		// The final icon size is 1.5 × the given size × a percentage that depends on the scale
		// index.
		float percsize = mAircraftSize * MapScale.GetAircraftPercentSize(mMapScaleOrder);
    	mAircraft.CreateRadarAircraft(percsize);
		mAircraftOutline.CreateRadarAircraftOutline(percsize);
		// Setting the counter to zero forces CopyArray to rebuild the list and its labels with the
		// new sizes on the next Draw. For example, with Radar's counter at 5, the test 5 > 0
		// passes.
		mRadarReceiveNum = 0;	// update
	}

	// ------------------------------------------------------------------------
	// Kopirovani hodnot
	//
	private void CopyArray()
	{
		if (mObjectListLock > 0) return;	// je zamceny
		mObjectListLock++;

		// The label setting is read from the default SharedPreferences on every call, before the
		// rebuild test.
		RadarToShowResolution whatToShow = new RadarToShowResolution();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		LoadWhichPlaneToShow(prefs, whatToShow, mPrefNameAppend, mMapScaleOrder);
		
		// prekreslim jen kdyz se zmenil pocet prijatych
		if (Radar.GetReceiveNum() > mRadarReceiveNum)
		{
			mObjectList.clear();
			
			ArrayList<RadarObject> roList = mNavEngine.mRadar.GetArrayInUse();
			for (int i = 0; i < roList.size(); i++)
			{
				RadarObject ro = roList.get(i);
				GLRadarObject gro = new GLRadarObject();
				gro.mObject = ro;
				// A label is made only for a non-empty registration when labels are enabled.
				// Registrations are cut to 15 characters, so a 20-character one keeps its first
				// 15. The label is offset on Y by -0.52 × the aircraft size.
				if (ro.mRegistration.length() > 0 && whatToShow.mLabel)
				{
					String reg = ro.mRegistration.length() > 15 ? ro.mRegistration.substring(0, 15) : ro.mRegistration; 
					gro.mText.createBitmapAndInitTriangles(
						reg,
						0.0f,
						mAircraftSize * -0.52f,
						mTextSize,
						2,
						false,
						1.0f);
				}
				
				mObjectList.add(gro);
			}
		}
		mObjectListLock--;
		// Stores the counter the list was built from; the highlight index is paired with it.
		mRadarReceiveNum = Radar.GetReceiveNum();
	}

	// ------------------------------------------------------------------------
	// Sekce kresleni
	//
	public void Draw(GL10 gl, float currLat, float currLon, float currTrk, int colorsSet)
	{
   		// Nothing is drawn while radar is disabled or while there is no position (the -1000000
   		// sentinel).
   		if (Radar.GetEnableRadar() == false || currLat == -1000000.0F) return;

   		CopyArray();

   		// kazdy object v listu
		long sec = System.currentTimeMillis() / 1000;

		for (int i = 0; i < mObjectList.size(); i++)
		{
			GLRadarObject gro = mObjectList.get(i);
            // Age in seconds, compared with the green and red thresholds below.
            long secDiff = sec - gro.mObject.mTime;     // 0..?

            double[]dXdY = new double[2];
            NavItem.CountCoordinatesdXdY(currLat, currLon, gro.mObject.mLatitude, gro.mObject.mLongitude, dXdY);

			// vypocet souradnic
			float dX = (float)dXdY[0] * mScaleDiameterGL / (float) mScaleDiameterMetre;
			// Metre offsets become GL units by the map ratio. For example, with a diameter of 2.0
			// GL for 10000 m, a 2500 m offset becomes 0.5 GL.
			float dY = (float)dXdY[1] * mScaleDiameterGL / (float) mScaleDiameterMetre;
            
			// Uses the index and the receive counter, the same pair TestHighlightNearestRadar
			// records.
			boolean isHighLighted = mHighlight.IsRadarHiglighted(i, mRadarReceiveNum);

			gl.glPushMatrix();
			// The rotation comes before the translation, so the offset is turned by the current
			// track along with the map.
			gl.glRotatef(currTrk, 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(dX, dY, 0.0f);
            if (gro.mText != null)
            {
	            gl.glPushMatrix();
            	// Undoing the track rotation inside a pushed matrix keeps the label unrotated
            	// while the icon stays in the map frame.
            	gl.glRotatef(-currTrk, 0.0f, 0.0f, 1.0f);
            	gro.mText.Draw(gl, mNavEngine, 104, 0, 0, isHighLighted);
	            gl.glPopMatrix();
            }
			
			// Turns the icon to the object's own track unless that track holds the sentinel.
			if (gro.mObject.mTRK != -1000000.0F) gl.glRotatef(-gro.mObject.mTRK, 0.0f, 0.0f, 1.0f); // crs - kam smeruje
			
			// barva podle stari
			if (!isHighLighted)
			{
				// For example, a report 45 s old falls between 30 and 120 and is drawn orange.
				if (secDiff < mSecondsGreen) mAircraft.Draw(gl, 0.0f, 1.0f, 0.0f, 1.0f); // green
				else if (secDiff < mSecondsRed) mAircraft.Draw(gl, 1.0f, 0.5f, 0.0f, 1.0f); // orange
				else mAircraft.Draw(gl, 1.0f, 0.0f, 0.0f, 1.0f); // red
				mAircraftOutline.DrawStrip(gl, 0.0f, 0.0f, 0.0f, 0.4f);	// cerna, 40% alfa
			}
			else
			{
				// A highlighted object is drawn yellow whatever its age.
				mAircraft.Draw(gl, 1.0f, 1.0f, 0.0f, 1.0f); // yellow
			}

			mAircraftOutline.DrawStrip(gl, 0.0f, 0.0f, 0.0f, 0.4f);	// cerna, 40% alfa
			// Restores the matrix so the next object starts again from the map origin.
			gl.glPopMatrix();
		}
	}

	// ------------------------------------------------------------------------
	// Highlight == zvyrazneni radaru
	//
    public static void SetHighlightingEnable(boolean highlightingEnabled)
    {
    	// podle preferenci - zjistuju jestli se ma zvyraznovat
    	mUseHighlighting = highlightingEnabled;
    }

    /**
     * Returns false when highlighting is off or the list is held, otherwise true after the scan.
     * Only objects closer than a quarter of the scale diameter are considered (for example, 5000
     * for a diameter of 20000). Each one closer than the current highlight distance is recorded in
     * mindist with its index and the receive counter.
     */
    public boolean TestHighlightNearestRadar(double latitude, double longitude, MapHighlight.RadarMin mindist)
	{
        // zvyraznovani vypnuto v preferencich
        if (!mUseHighlighting) return false;
    	
        if (mObjectListLock > 0) return false;
		mObjectListLock++;
	    
	    // soucasne meritko a zmereno na velikost mapy
	    double maxHypoSel = 0.25F * MapScale.GetScaleDiametreMetre(NavigationEngine.getDistUnit(), mMapScaleOrder);		// jen kvadrant

   		// Kazdy object v listu - hleda se nejblizsi objekt
		for (int i = 0; i < mObjectList.size(); i++)
		{
			GLRadarObject gro = mObjectList.get(i);
			float dist = (float) NavigationEngine.GetDistanceBetween(latitude, longitude, gro.mObject.mLatitude, gro.mObject.mLongitude);
	    	// The negated test also skips NaN distances.
	    	if (!(dist < maxHypoSel)) continue;
	    	if (dist < mHighlight.GetDistRadar())
	        	mindist.SetRadarHightlightedData(i, mRadarReceiveNum, dist);
		}
			
		mObjectListLock--;
		return true;
	}
	
	
	
    private MapHighlight mHighlight;
    /**
     * Runs FIFRenderer.Render first. It returns null while the list is held or when the highlight
     * index is negative or beyond the list; otherwise it returns what RadarObject.clone gives for
     * the highlighted entry.
     */
    public RadarObject SetHighlight()
	{
        FIFRenderer.Render();

		
		// Radar
        RadarObject selobj = null;
		if (mObjectListLock > 0) return null;
       	mObjectListLock++;
       	
		int highlightedRadarIndex = mHighlight.GetRadarIndex();
       	if (highlightedRadarIndex < 0 || highlightedRadarIndex >= mObjectList.size())
       	{	// index mimo seznam
       		// The lock is released before the early return so later calls are not blocked.
       		mObjectListLock--;
       		return null;
       	}
       	GLRadarObject gro = mObjectList.get(highlightedRadarIndex);

 		selobj = RadarObject.clone(gro.mObject); 	// clone
		
 		mObjectListLock--;
		return selobj;
	}
	
	
	

	// ------------------------------------------------------------------------
	// nacte defaultni nastaveni pro letadla
	//
	public static void LoadDefaultPlaneToShow(
		SharedPreferences prefs,
		RadarToShowResolution whatToShow,
		int scaleIndex)
	{
		LoadWhichPlaneToShow(prefs, whatToShow, "mrdat", scaleIndex);
	}
	
	/**
	 * The key is "ShowInMapRadarLabel" plus the suffix plus the scale index. The default is true
	 * up to index 7 and false above it, so index 8 defaults to false.
	 */
	public static void LoadWhichPlaneToShow(
		SharedPreferences prefs,
		RadarToShowResolution whatToShow,
		String def,
		int scaleIndex)
	{
		final boolean STANDARD_RADAR_LABEL = true;
		
		boolean defval;

		// ==================================================================== Label
		defval = STANDARD_RADAR_LABEL;
		if (scaleIndex > 7) defval = false;
		whatToShow.mLabel = prefs.getBoolean(
			"ShowInMapRadarLabel" + def + scaleIndex,
			defval);
	}
	
	// ------------------------------------------------------------------------
	// uloz nastaveni pro letadla
	//
	public static void SaveWhichPlaneToShow(
		SharedPreferences.Editor editor,
		RadarToShowResolution whatToShow,
		String def,
		int scaleIndex)
	{
		// ================================================================ Label
		editor.putBoolean(
			"ShowInMapRadarLabel" + def + scaleIndex,
			whatToShow.mLabel);
	}
}
