package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Does all the scale calculation for the map and the vertical cut.
 * The current scale is kept in the preferences under the key given at construction.
 */
public class MapScale
{	
	/**
	 * Diameter in metres for each of the 13 scale orders: N * 1851 / 1000, so order 0 is 250 *
	 * 1.851 = 462.75 m. All per-order arrays below must keep this length.
	 */
	private static final float[] mScalesListNM = new float[] { 250.0f * 1851.0f / 1000.0f, 500.0f * 1851.0f / 1000.0f, 1000.0f * 1851.0f / 1000.0f, 
		2000.0f * 1851.0f / 1000.0f, 3000.0f * 1851.0f / 1000.0f, 4000.0f * 1851.0f / 1000.0f, 6000.0f * 1851.0f / 1000.0f, 
		10000.0f * 1851.0f / 1000.0f, 15000.0f * 1851.0f / 1000.0f, 25000.0f * 1851.0f / 1000.0f, 40000.0f * 1851.0f / 1000.0f, 60000.0f * 1851.0f / 1000.0f, 90000.0f * 1851.0f / 1000.0f };
	
	public static final float NM_TO_M = 1851;
	public static final float SM_TO_M = 1609;
	public static final float KM_TO_M = 1000;
	public static final int DEF_MAP_SCALE_VC = 6;
    public static final int MAX_MAP_SCALE_VC = 9;
	private static final float[] mScalesListSM = new float[] { 250.0f * 1609.0f / 1000.0f, 500.0f * 1609.0f / 1000.0f, 1000.0f * 1609.0f / 1000.0f, 
		2000.0f * 1609.0f / 1000.0f, 3000.0f * 1609.0f / 1000.0f, 4000.0f * 1609.0f / 1000.0f, 6000.0f * 1609.0f / 1000.0f, 
		10000.0f * 1609.0f / 1000.0f, 15000.0f * 1609.0f / 1000.0f, 25000.0f * 1609.0f / 1000.0f, 40000.0f * 1609.0f / 1000.0f, 60000.0f * 1609.0f / 1000.0f, 90000.0f * 1609.0f / 1000.0f };
	/**
	 * This table multiplies by 2000, not KM_TO_M, so order 0 gives 500 m and GetResolutionText
	 * shows 0.5 km for it.
	 */
	private static final float[] mScalesListKM = new float[] { 250.0f * 2000.0f / 1000.0f, 500.0f * 2000.0f / 1000.0f, 1000.0f * 2000.0f / 1000.0f, 
		2000.0f * 2000.0f / 1000.0f, 3000.0f * 2000.0f / 1000.0f, 4000.0f * 2000.0f / 1000.0f, 6000.0f * 2000.0f / 1000.0f,
		10000.0f * 2000.0f / 1000.0f, 15000.0f * 2000.0f / 1000.0f, 25000.0f * 2000.0f / 1000.0f, 40000.0f * 2000.0f / 1000.0f, 60000.0f * 2000.0f / 1000.0f, 90000.0f * 2000.0f / 1000.0f };
	
	private int mCurrScale;			// Current scale order
	private int mMaxScale;			// Scale to which the map is limited
	private int mMaxScaleVC;		// Max scale for vertical cut zoom
	private String mKey;
	// Context to store preferences for multiple view 
	private Context mOwnerContext;
	
	// Precalculated grid size of terrain database
	// value 0 = highest resolution, higher values = coarser grid
	private static final int [] mTerrainDataGrid = { 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 3 };	// 13 elements
	/**
	 * Indexed by scale order like mTerrainDataGrid, so it must stay 13 long.
	 */
	private static final int [] mTerrainDataGridLowRes = { 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };	// 13 elements

	// Types of grid resolution
	public static final int GRID_HI_RES = 0;
	public static final int GRID_LOW_RES = 1;
	
	// Outline width relative to screen width
	// 13 elements
	public static final float [] mMAirspcesOutlineWidth = new float []{ 0.033f, 0.030f, 0.028f, 0.025f, 0.023f, 0.020f, 0.016f, 0.014f, 0.011f, 0.009f, 0.007f, 0.005f, 0.004f };	
	
	// 13 elements
	public static final int [] mMapZoomDefLevels = { 15, 14, 13, 12, 11, 11, 10, 10, 9, 9, 8, 8, 7 };	
	// Higher resolution variant
	public static final int [] mMapZoomDefLevelsHiRes = { 16, 15, 14, 13, 12, 12, 11, 11, 10, 10, 9, 9, 8 };	
	
	// Grid width on vertical cut display - feet
	private static final float [] mVCGridWidth_feet = { 300.0f, 500.0f, 1000.0f, 2000.0f, 2500.0f, 5000.0f, 7000.0f, 10000.0f, 15000.0f, 25000.0f };  	// 10 elements
	// Grid width on vertical cut display - metres
	private static final float [] mVCGridWidth_m =    { 100.0f, 200.0f, 250.0f,  500.0f,  1000.0f, 1000.0f, 2000.0f, 2500.0f,  5000.0f,  10000.0f };  // 10 elements
	
	public static int getScaleCount() {
		return mScalesListNM.length;
	}

	private static final String RMAP_ZOOM_PREF = "RMapPrefZoom";		
	// Important definition of the functional zoom levels
    public static int MAX_MOBAC_ZOOM = 16;		
    public static int MAX_MOBAC_MORE_ZOOM = 1;
    /**
     * Filled by LoadMobacMapZoomLevels; it is static, so every MapScale shares it.
     */
    public static int [] mMapZoomLevels = new int[mMapZoomDefLevels.length];
	
	public MapScale(Context owner, NavigationEngine navEng, String key, int maxScale, int maxScaleVC)
	{
		mKey = key;
		mMaxScale = maxScale;
		mOwnerContext = owner;
		
		// Clamped to MAX_MAP_SCALE_VC because the vertical cut grid tables hold only 10 entries
		// (orders 0..9).
		setMaxScaleVC(maxScaleVC);

		// Read Prefs
		SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);		
		LoadMobacMapZoomLevels(appPref);	
	}
	
	private void setMaxScaleVC(int maxScaleVC) {
		mMaxScaleVC = maxScaleVC;
		if(mMaxScaleVC > MAX_MAP_SCALE_VC)
			mMaxScaleVC = MAX_MAP_SCALE_VC;
	}

	public static String getMaxScalePrefsKey(String preffix)
	{
		return preffix + "MaxScaleVerticalCut";
	}
	
	public static int getMaxScaleVC(SharedPreferences prefs, String preffix)
	{
		return prefs.getInt(getMaxScalePrefsKey(preffix), DEF_MAP_SCALE_VC);
	}

	public static void setMaxScaleVC(SharedPreferences.Editor prefsEditor, String preffix, int newVal)
	{
		prefsEditor.putInt(getMaxScalePrefsKey(preffix), newVal);
	}

	public void loadPreferences(SharedPreferences prefs, String preffix)
	{
		setMaxScaleVC(getMaxScaleVC(prefs, preffix));		
	}

	public int getMaxScale() {
		return mMaxScale;
	}

	public static float GetAircraftPercentSize(int maxScaleChart)
	{
		// 100% size for the first scale, 60% for the last scale
		return 0.6f + (1.0f - (mScalesListKM[maxScaleChart] - mScalesListKM[0]) / (mScalesListKM[mScalesListKM.length - 1] - mScalesListKM[0])) * (1.0f - 0.6f);
	}
	
	
	public int getTerrainDataGrid(int gridRes)
	{
		return getTerrainDataGrid(mCurrScale, gridRes);
	}
	
	public int getTerrainDataGrid(int scale, int gridRes)
	{
		int result;
		
		switch (gridRes)
		{
			case GRID_HI_RES:
				result = mTerrainDataGrid[scale];
				break;
			default:
				result = mTerrainDataGridLowRes[scale];
		}
		
		return result;
	}

	public float GetScaleFromPref(int orderDef)
	{
		SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);		
		// A stored value outside 0..12 is clamped to the table range here. The per-instance
		// mMaxScale is not applied.
		mCurrScale = appPref.getInt(mKey, orderDef);

		if(mCurrScale < 0)
			mCurrScale = 0;
		if(mCurrScale >= mScalesListNM.length)
			mCurrScale = mScalesListNM.length - 1;
		
		return GetCurrScaleDiametreMetre();
	}
	
	public float setMapScale(int scale)
	{
		mCurrScale = scale;
		
		if(mCurrScale < 0)
			mCurrScale = 0;
		// Clamped to mMaxScale, not the table length, so a mMaxScale above 12 would let
		// GetScaleDiametreMetre index past the end.
		if(mCurrScale > mMaxScale)
			mCurrScale = mMaxScale;
		
		// Commit data in preferences
		SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);		
		SharedPreferences.Editor prefEdit = appPref.edit();
		
		prefEdit.putInt(mKey, mCurrScale);
		// Apply changes	
		prefEdit.commit();
		
		return GetCurrScaleDiametreMetre();
	}
	
	public float ChangeMapScale(boolean bZoomIn)
	{
		if(bZoomIn && mCurrScale < mScalesListNM.length - 1)
			mCurrScale++;
		
		if(!bZoomIn && mCurrScale > 0)
			mCurrScale--;
		
		// The step is done before the mMaxScale limit, so zooming in at the limit leaves the order
		// unchanged.
		if(mCurrScale > mMaxScale)
			mCurrScale = mMaxScale;
		
		return setMapScale(mCurrScale);
	}
	
	public float GetCurrScaleDiametreMetre()
	{
		return GetScaleDiametreMetre(NavigationEngine.getDistUnit(), mCurrScale);
	}
	
	public static float GetScaleDiametreMetre(int distUnits, int order)
	{
		float result = 0.0f;
		
		switch(distUnits)
		{
		// Unit codes: 0 NM, 1 km, 2 SM. Any other code falls back to the NM table.
		case 0:		// NM
			result = mScalesListNM[order];
			break;
		case 2:		// SM
			result = mScalesListSM[order];
			break;
		case 1:		// KM
			result = mScalesListKM[order];
			break;
		default:
			result = mScalesListNM[order];
		}
		return result;
	}
	
	public float GetCurrScaleDiametreMetreVC()
	{
		float result = 0.0f;
		
		switch(NavigationEngine.getDistUnit())
		{
		case 0:		// NM
			result = mScalesListNM[GetCurrOrderVC()];
			break;
		case 2:		// SM
			result = mScalesListSM[GetCurrOrderVC()];
			break;
		case 1:		// KM
			result = mScalesListKM[GetCurrOrderVC()];
			break;
		default:
			result = mScalesListNM[GetCurrOrderVC()];
		}
		return result;
	}
	
	public String GetResolutionText()
	{
		return GetResolutionText(NavigationEngine.getDistUnit(), mCurrScale);
	}
	
	public String GetResolutionTextVC()
	{
		return GetResolutionText(NavigationEngine.getDistUnit(), GetCurrOrderVC());
	}
	
	public static String GetResolutionText(int distUnits, int order)
	{
		float res = 0.0f;
		
		switch(distUnits)
		{
		case 0:		// NM
			res = mScalesListNM[order] / NM_TO_M;
			break;
		case 2:		// SM
			res = mScalesListSM[order] / SM_TO_M;
			break;
		case 1:		// KM
			res = mScalesListKM[order] / KM_TO_M;
			break;
		default:
			// An unknown unit code gives "???" here, while the diameter methods fall back to NM.
			return "???";
		}
		
		// Values of 1 or more are rounded to an integer, and smaller ones to two decimals. For
		// example, order 0 in NM gives 0.25 and order 7 gives 10.
		if(res >= 1.0f)			
			return (int)(0.5f + res) + " " + NavigationEngine.getDistUnitStr(distUnits); 
		else
			// 2 digits
			return (float)(Math.round(res * 100) / 100.0f) + " " + NavigationEngine.getDistUnitStr(distUnits);
	}
	
	// Return resolution in correct of current selected units
	public static String [] GetResolutionStrings(int nCount)
	{
		// One more string than nCount, capped at 13. Passing a max order therefore returns labels
		// for orders 0..max inclusive.
		int nRealCount = (nCount + 1);
		
		// Have we asked for more than we have got?
		if(nRealCount > mScalesListNM.length)
		{
			nRealCount = mScalesListNM.length;			
		}
		
		// Fill the buffer
		String [] result = new String[nRealCount];
		
		for(int i = 0; i < result.length; i++) 
		{			
			result[i] = GetResolutionText(NavigationEngine.getDistUnit(), i);
		}
		
		return result;
	}
	
	public int GetCurrOrder()
	{
		return mCurrScale;
	}
	
	// Current order limited by the maximum scale of the vertical cut
	public int GetCurrOrderVC()
	{
		// The vertical cut never goes coarser than mMaxScaleVC, which keeps the indexes within the
		// 10-entry grid tables.
		if(mCurrScale <= mMaxScaleVC)
			return mCurrScale;
		
		return mMaxScaleVC;
	}
	

	
	public float GetVCGridWidth(int altUnits)
	{
		float result = 0.0f;
		
		switch(altUnits)
		{
		// Unit codes are 0 for feet and 1 for metres. Other codes use feet.
		case 0:		// feet
			result = mVCGridWidth_feet[GetCurrOrderVC()];
			break;
		case 1:		// metres
			result = mVCGridWidth_m[GetCurrOrderVC()];
			break;
		default:
			result = mVCGridWidth_feet[GetCurrOrderVC()];
		}
		return result;
	}
	
	public static void LoadMobacMapZoomLevels(SharedPreferences appPref)
	{
		for(int i = 0; i < mMapZoomDefLevels.length; i++)
			mMapZoomLevels[i] = appPref.getInt(RMAP_ZOOM_PREF + i, mMapZoomDefLevels[i]);	
	}
	
	public static void SaveMobacMapZoomLevels(SharedPreferences.Editor prefEdit)
	{
		for(int i = 0; i < mMapZoomLevels.length; i++)
			prefEdit.putInt(RMAP_ZOOM_PREF + i, mMapZoomLevels[i]);
	}

	// Check requested scale to see if it is possible and has sense for example zooming out of map vs. maximum limit
	public boolean CheckPossibilityOfScale(float scale)
	{	
		// -1E6 means the scale is not to be changed
		if(scale != -1.0E6f && scale != 1.0f)
		{
			if(mCurrScale <= 0 && scale > 1.0f) return false;
			if(mCurrScale >= mMaxScale && scale < 1.0f) return false;
		}
		else
			return false;
		
		return true;
	}
	
	// For the next scale will return -1 down, 0 none, 1 up
	public int CheckScaleChange(float multiDist)
	{
		int result = 0;
		
		try
		{
			// A factor above 1 moves toward a smaller order. The threshold is the size ratio to
			// the neighbour, e.g. 925.5 / 462.75 = 2 between orders 1 and 0.
			if(multiDist > 1.0f)
			{
				// Check previous level
				if(multiDist > mScalesListNM[mCurrScale] / mScalesListNM[mCurrScale - 1])
					return -1;
			}
			else
			if(multiDist < 1.0f)
			{
				// Check next level
				if(multiDist < mScalesListNM[mCurrScale] / mScalesListNM[mCurrScale + 1])
					return 1;
			}
		}
		catch(ArrayIndexOutOfBoundsException e) {  }
			
		return result;
	}
}
