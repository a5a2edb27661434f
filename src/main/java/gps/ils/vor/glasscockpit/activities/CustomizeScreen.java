/*
 * Runs the screen-customisation activity for one of four screen kinds: ILS, 2D terrain map, small
 * ILS and geographic map. It picks which value each label button shows and, for the two map kinds,
 * many drawing options. onCreate reads the intent extras, chooses a layout by kind and
 * orientation, and copies stored preferences into fields and widgets. Edits stay in those fields
 * and widgets until onsavepressed writes them through one editor, commits, sets a result carrying
 * a restart flag, and finishes. Per-scale object filters live in three arrays indexed by scale
 * order, and GetShowWhatMap must copy the checkboxes into the current order's entry before
 * mScaleOrder changes or a save runs.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.FIFActivity;
import gps.ils.vor.glasscockpit.FIFRenderer;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FileSource;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.dlgs.AirspaceColorsDlg;
import gps.ils.vor.glasscockpit.dlgs.AirspaceFilterDlg;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.MapLineWidth;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.NavItemDetail;
import gps.ils.vor.glasscockpit.opengl.AirspaceColors;
import gps.ils.vor.glasscockpit.opengl.AirspaceToShowResolution;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLAirspaces;
import gps.ils.vor.glasscockpit.opengl.OpenGLCourse;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLElev;
import gps.ils.vor.glasscockpit.opengl.OpenGLGeoMap;
import gps.ils.vor.glasscockpit.opengl.OpenGLHoldingPattern;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.OpenGLRoute;
import gps.ils.vor.glasscockpit.opengl.OpenGLTerrainMap;
import gps.ils.vor.glasscockpit.opengl.OpenGLTrack;
import gps.ils.vor.glasscockpit.opengl.OpenGLValuesILS;
import gps.ils.vor.glasscockpit.opengl.OpenGLValuesSmallILS;
import gps.ils.vor.glasscockpit.opengl.OpenGL_NAV1_BRGOrtho;
import gps.ils.vor.glasscockpit.opengl.OpenGL_NAV2_BRGOrtho;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.opengl.WhatToShowResolution;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

// Handles pressing on buttons with screen labels and changing them
public class CustomizeScreen extends Activity {

	/**
	 * Size seek bars work in whole percent from 60 to 180. The bar itself runs 0..120 and MIN_SIZE
	 * is added back, so a stored factor of 1.0 becomes 100% and bar progress 40.
	 */
	private static final int MAX_SIZE = 180;
	private static final int MIN_SIZE = 60;
	/**
	 * The aircraft position is kept as a percentage from 0 to 40 on the seek bar and stored as a
	 * fraction from 0.0 to 0.4.
	 */
	private static final int MIN_AIRCRAFT_POS = 0;
	private static final int MAX_AIRCRAFT_POS = 40;
	
	// maximum of the vertical cut height seek bar
	private static final int VERTICAL_CUT_SEEK_MAX = 100;

	/**
	 * Passed to every dialog this activity opens. Nothing in this class assigns it after
	 * initialisation.
	 */
	private boolean mHideUI = false;
	
	// 0 - ILS (6 values), 1 - 2D terrain map (6 values), 2 - small ILS (10 values), 3 - geographic map (24 values)
	int ScreenDisplaying = 0;
	
	// order on scale (left scale of mMapZoomDefLevels), 0 means highest resolution images, bigger numbers means lower resolution level
	int mScaleOrder = 0;
	
	// maximum scale order which can be selected
	private int mMaxOrder = 1000;
	
	// append for preferences name (regular objects may use for more objects with other text for objects selection)
	private String mPrefNameAppend = "";
	
	// rearragement for compass labels (for Terrain and geographic map)
	private int[] mCompassLabels = new int[2];
    /**
     * Indices into mCompassLabels. The two defaults are label type indices used when no preference
     * exists or when defaults are loaded. The two keys are appended to a screen prefix such as
     * "ScreenLabelMapL".
     */
    public static final int TOP_COMPASS_LABEL = 0;
    public static final int DEFAULT_TOP_COMPASS_LABEL = 3;
    public static final int BOTTOM_COMPASS_LABEL = 1;
    public static final int DEFAULT_BOTTOM_COMPASS_LABEL = 13;
	public static final String TOP_COMPASS_VALUE_KEY ="TopCompassValueKey";
	public static final String BOTTOM_COMPASS_VALUE_KEY ="BottomCompassValueKey";
	/**
	 * Set once in onCreate from the configuration. It selects the layout, the landscape or
	 * portrait default tables, and the L/P or _L/_P preference prefixes used on load and on save.
	 */
	boolean landscape = false;

	// rearrangement for labels list for geographic map and 2D Terrain map
	private int[] mLabels2DTerrainMap = new int[6];
	/**
	 * Each label array holds one label type index per button slot. Their sizes match the slot
	 * counts in the ScreenDisplaying comment: 6, 10, 6 and 24.
	 */
	private int[] mLabelsListValuesSmallILS = new int[10];
	private int[] mLabelsListValuesILS = new int[6];
	private int[] mLabelsListMap = new int[24];
	/**
	 * Baseline vertical-cut flags captured by setRestartValues before any edit. needRestart
	 * compares them with the committed value to decide whether the caller must restart.
	 */
	private boolean mOldTerrainDisplayVerticalCut = true;
	private boolean mOldMapDisplayVerticalCut = true;
	
	// zoom levels for MOBAC
	private int[] mMapZoomLevels = new int[MapScale.mMapZoomDefLevels.length];
	
	/**
	 * Working copy of the dot-versus-line choice. onTrackRadioClick updates it, SetTrackRadios
	 * mirrors it to the radios, and SaveTrackDisplayRadio writes it.
	 */
	private boolean mDisplayDots = true;
	
	// which objects to show for geographic map
	private WhatToShowResolution mWhatToShow[] = new WhatToShowResolution[MapScale.getScaleCount()];
	
	// which radar plane to draw
	private RadarToShowResolution mWhatToShowRadar[] = new RadarToShowResolution[MapScale.getScaleCount()];
	
	// which airspaces to show
	private AirspaceToShowResolution mWhatToShowAirspaces[] = new AirspaceToShowResolution[MapScale.getScaleCount()];
	/**
	 * Stays null until LoadAirspaceColors runs, which only the two map screens do. SetColorButtons
	 * and the VFR pattern handler dereference it, so they must run after that load.
	 */
	private AirspaceColors mAirspaceColors = null;
	
	// values for dialog to select course CRS fill and outline color
	private float mCRSFillR = 0.0f, mCRSFillG = 1.0f, mCRSFillB = 0.0f, mCRSFillA = 1.0f;
	/**
	 * CRS colour channels are floats from 0 to 1. On map screens FillColors overwrites these
	 * initial values in onCreate with the renderer's current colours.
	 */
	private float mCRSOutlineR = 0.0f, mCRSOutlineG = 0.2f, mCRSOutlineB = 0.0f, mCRSOutlineA = 1.0f;
	
	// values for dialog to select NAV1 (BRG 1) fill and outline color
	private GLColor mNAV1_BRGFillColor = new GLColor(0.0f, 1.0f, 1.0f, 1.0f);
	/**
	 * FillColors copies into these existing GLColor objects, while LoadAndDisplayDefaultColors
	 * replaces them with new objects. The colour handlers mutate whichever object the field holds
	 * at that moment.
	 */
	private GLColor mNAV1_BRGOutlineColor = new GLColor(0.0f, 0.1f, 0.1f, 1.0f);
	
	// values for dialog to select NAV2 (BRG 2) fill and outline color
	private GLColor mNAV2_BRGFillColor = new GLColor(1.0f, 1.0f, 0.0f, 1.0f);
	/**
	 * NAV2 bearing colours follow the same copy-in and replace-on-default pattern as NAV1.
	 */
	private GLColor mNAV2_BRGOutlineColor = new GLColor(0.3f, 0.3f, 0.0f, 1.0f);
	
	// values for dialog to select route fill and outline color
	private GLColor mRouteFillColor = new GLColor(1.0f, 0.0f, 1.0f, 1.0f);
	/**
	 * Route colours follow the same GLColor handling as the bearing colours.
	 */
	private GLColor mRouteOutlineColor = new GLColor(0.45f, 0.1f, 0.25f, 1.0f);

	// values for dialog to select course track saving fill and outline color
	private float mTrackFillR = 1.0f, mTrackFillG = 0.3882353f, mTrackFillB = 0.2784314f, mTrackFillA = 1.0f;
	/**
	 * Track colours are kept as separate float channels, like CRS, and are pushed to OpenGLTrack
	 * by SaveColors.
	 */
	private float mTrackOutlineR = 0.54509807f, mTrackOutlineG = 0.54509807f, mTrackOutlineB = 0.54509807f, mTrackOutlineA = 1.0f;
	
	// values for dialog to select course holding pattern fill and outline color
	private float mHPFillR = 0.9f, mHPFillG = 0.9f, mHPFillB = 0.9f, mHPFillA = 1.0f;
	/**
	 * Holding pattern colours are float channels too, handed to OpenGLHoldingPattern on save.
	 */
	private float mHPOutlineR = 0.25f, mHPOutlineG = 0.25f, mHPOutlineB = 0.25f, mHPOutlineA = 1.0f;

	/**
	 * One line width factor per width type. The handlers near the end use index 0 for CRS, 1 for
	 * BRG1, 2 for route, 3 for track, 4 for the holding pattern and 5 for BRG2.
	 */
	private float[] mMapLineWidths = new float[FIFRenderer.WIDTH_NUM];
	
	/**
	 * mMaxVCZoom is a map scale order. mMaxVCHeightOrder is a position in the vertical-cut height
	 * list. Each is changed only through its setter, which also updates the button text.
	 */
	private int mMaxVCZoom = 0;
	private int mMaxVCHeightOrder = 0;

	// selected CRS display option
	private int mCRSDisplay = 0;
	
	// metar and taf show loop
	private int metarTafSwitcher = 0;

	//	loads airspace colors
	private void LoadAirspaceColors(SharedPreferences prefs) {
		// A fresh object is created on every load, and the "All" suffix matches SaveAirspaceColors
		// so values round-trip under the same keys.
		mAirspaceColors = new AirspaceColors();
		mAirspaceColors.loadPreferences(prefs, "All");
	}
	
	//	saves airspace colors
	private void SaveAirspaceColors(SharedPreferences.Editor editor) {
		// Writes under the same "All" suffix that LoadAirspaceColors reads.
		mAirspaceColors.saveToPreferences(editor, "All");
	}
	
	//	loads default airspace colors
	private void LoadDefaultAirspaceColors() {
		
		// Reloads into the existing object from preferences under another suffix rather than from
		// constants. The null guard covers screens where LoadAirspaceColors never ran.
		if (mAirspaceColors != null)
			mAirspaceColors.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this), "Nasrat");
	}
	
	//	loads if display dots or line for route track saving
	private void LoadTrackDisplayRadio(SharedPreferences prefs) {
		
		// Defaults to dots when the key is missing, then updates both radio buttons to match.
		mDisplayDots = prefs.getBoolean("OpenGLTrackDisplayDot", true);
		SetTrackRadios();
	}
	
	//	saves if display dots or line for route track saving
	private void SaveTrackDisplayRadio(SharedPreferences.Editor editor) {
		
		// Besides the preference, the OpenGLTrack static is set at once, so the renderer sees the
		// choice without reloading preferences.
		editor.putBoolean("OpenGLTrackDisplayDot", mDisplayDots);
		OpenGLTrack.mDisplayDots = mDisplayDots;
	}

	//	displaye dots or line for route track saving
	private void SetTrackRadios() {
		
		// Both radios are set explicitly so the pair never shows the same state.
		RadioButton button = (RadioButton) findViewById(R.id.dotTrack);
		button.setChecked(mDisplayDots);
		
		button = (RadioButton) findViewById(R.id.lineTrack);
		button.setChecked(!mDisplayDots);
	}
	
	//	loads display airspaces from preferences
	public static boolean GetDisplayAirspace(SharedPreferences prefs, String Append) {
		
		// The key is the prefix plus "DisplayAirspace", with true as the default. The method is
		// static so other screens can read the same key.
		return prefs.getBoolean(Append + "DisplayAirspace", true);
	}

	//	saves display airspaces to preferences
	public static void SaveDisplayAirspace(SharedPreferences.Editor editor, String Append, boolean DisplayAirspace) {
		
		// Counterpart of GetDisplayAirspace under the same key scheme.
		editor.putBoolean(Append + "DisplayAirspace", DisplayAirspace);
	}


	//	loads labels and compass labels from preferences
    public static void LoadWhatToDisplay(SharedPreferences prefs,
    		String Append, int[] mLabelsDefault, int [] mLabels, int[] mCompassLabels) {
		
		// The loop stops at the shorter array, so a defaults table of another length cannot
		// overrun mLabels. Keys are prefix plus slot number, for example "ScreenLabelMapL5", and a
		// missing key falls back to that slot's default.
		for (int i = 0; (i < mLabelsDefault.length) && (i < mLabels.length); i ++) {
			String text = Append + i;
			mLabels[i] = prefs.getInt(text, mLabelsDefault[i]);
		}
    	// Compass labels use the fixed defaults 3 and 13 whatever the screen kind or the defaults
    	// table.
    	mCompassLabels[TOP_COMPASS_LABEL] = prefs.getInt(Append + TOP_COMPASS_VALUE_KEY, DEFAULT_TOP_COMPASS_LABEL);
    	mCompassLabels[BOTTOM_COMPASS_LABEL] = prefs.getInt(Append + BOTTOM_COMPASS_VALUE_KEY, DEFAULT_BOTTOM_COMPASS_LABEL);
	}

	//	loads num of value ROW on whole screen for Land orientation
    public static int getNumberOfValueRowsMapLandscape(SharedPreferences prefs) {
    	 // The stored count is clamped to 1..12, so 15 gives 12 and 0 gives 1. The key spelling
    	 // must match the save method exactly.
    	 int num =  prefs.getInt("customizeScreen.mapLanscapeValueRowNum", 8); // default 8
    	 if (num < 1)
 			num = 1;
    	 
    	 if (num > 12)
  			num = 12;
    	 
    	 return num;
    }
    
    //	loads num of value COLUMNS on whole screen for Land orientation
    public static int getNumberOfValueColumnsMapLandscape(SharedPreferences prefs) {
    	// The column count is clamped to 1..2, and the default is one column.
    	int num = prefs.getInt("customizeScreen.mapLanscapeValueColumnNum", 1); // default 1
    	
    	if (num < 1)
			num = 1;
    	
    	if (num > 2)
  			num = 2;
    	
    	return num;
    }
    
	//	loads num of value ROW on whole screen for Portrait orientation
    public static int getMapPortraitValueRowNum(SharedPreferences prefs, String append) {
    	 // -1 marks a missing key. Any positive stored value is returned unchanged, without an
    	 // upper clamp.
    	 int num =  prefs.getInt(append + "CustomizeScreen.MapPortraitValueRowNum", -1); // not exists -> default
    	 if (num > 0) {  	 
    		 return num;
    	 }
    	
    	 // just take default
		 if (prefs.getBoolean(append + "ThirdRow", true))
	    	 return 3;
		 else
			 return 2;
    }

    //	saves num of value ROW on whole screen for Land orientation
    public void SaveNumberOfValueRowsMapLandscape(SharedPreferences.Editor editor) {
    	// Saves whatever the landscape row radios currently show, read through getLandscapeRowNum.
    	editor.putInt("customizeScreen.mapLanscapeValueRowNum", getLandscapeRowNum());
    }
    
    //	saves num of value COLUMNS on whole screen for Land orientation
    public void SaveNumberOfValueColumnsMapLandscape(SharedPreferences.Editor editor) {
    	editor.putInt("customizeScreen.mapLanscapeValueColumnNum", getLandscapeColumnNum());
    }
    
    //	saves num of value ROW on whole screen for Portrait orientation
    public void savePortraitRowNum(SharedPreferences.Editor editor, String append) {
    	// The caller passes the label prefix "ScreenLabelMapP", which is the same prefix onCreate
    	// gives getMapPortraitValueRowNum.
    	editor.putInt(append + "CustomizeScreen.MapPortraitValueRowNum", getPortraitRowNum());
    }

	// saves labels into preferences
	public void SaveToPref(SharedPreferences.Editor editor, String Append, int[] mLabels) {
		
		// Every slot is written under prefix plus index, and the compass labels go under the same
		// prefix. LoadWhatToDisplay therefore finds all of them with one prefix.
		for (int i = 0; (i < mLabels.length); i ++) {
			
			String text = Append + i;
			int value = mLabels[i];
			editor.putInt(text, value);
		}
		
		SaveCompassLabels(Append, editor);
	}

	//  saves compass labels to setting
	private void SaveCompassLabels(String Append, SharedPreferences.Editor editor) {
		
		editor.putInt(Append + TOP_COMPASS_VALUE_KEY, mCompassLabels[TOP_COMPASS_LABEL]);
		editor.putInt(Append + BOTTOM_COMPASS_VALUE_KEY, mCompassLabels[BOTTOM_COMPASS_LABEL]);
	}

	//	loads default values for the displayed screen
	public void OnDefaultPressed(boolean hiRes) {
		
		// set default
		mCompassLabels[TOP_COMPASS_LABEL] = DEFAULT_TOP_COMPASS_LABEL;
		// Both compass labels are reset for every screen kind before the per-screen defaults.
		// Defaults only change fields and widgets, and nothing is written until save is pressed.
		mCompassLabels[BOTTOM_COMPASS_LABEL] = DEFAULT_BOTTOM_COMPASS_LABEL;
		
		// copy default
		switch (ScreenDisplaying) {
		case 0: {
			
			// The ILS screen has 6 slots, copied from the landscape or portrait defaults table.
			for (int i = 0; i < 6; i ++) {
				
				if (landscape)
					mLabelsListValuesILS[i] = OpenGLValuesILS.mLabelsListDefaultL[i];
				else
					mLabelsListValuesILS[i] = OpenGLValuesILS.mLabelsListDefaultP[i];
			}
			break;
		}
		case 2: {
			
			// The small ILS screen has 10 slots.
			for (int i = 0; i < 10; i ++) {
				
				if (landscape)
					mLabelsListValuesSmallILS[i] = OpenGLValuesSmallILS.mLabelsListDefaultL[i];
				else
					mLabelsListValuesSmallILS[i] = OpenGLValuesSmallILS.mLabelsListDefaultP[i];
			}
			break;
		}
		case 3: {
			
			// The geographic map has 24 slots. Its case also resets every map-only widget below.
			for (int i = 0; i < 24; i ++) {
				
				if (landscape)
					mLabelsListMap[i] = OpenGLGeoMap.mLabelsListDefaultL[i];
				else
					mLabelsListMap[i] = OpenGLGeoMap.mLabelsListDefaultP[i];
			}
			
			// Landscape defaults are 8 rows and 1 column. setLandScapeRowRadioBtns also refreshes
			// row and button visibility.
			if (landscape)
				setLandScapeRowRadioBtns(8, 1);
			else {
					// Portrait rows are looked up with the prefix "Default". With neither
					// "DefaultCustomizeScreen.MapPortraitValueRowNum" nor "DefaultThirdRow"
					// stored, this selects 3 rows.
					EnablePortraitRows(PreferenceManager.getDefaultSharedPreferences(this), "Default");
			}
			
			// Resets the object, airspace and radar filters for every scale and then redraws the
			// checkbox panel for the current scale.
			LoadDefaultDatabaseObjectsFilter();
			// Aircraft, icon and text sizes all go back to 100%. false leaves the seek bar
			// listeners already attached in onCreate in place.
			setAircraftAndTextAndIconSize(1.0f, 1.0f, 1.0f, false);
			SetAircraftPosition(OpenGLGeoMap.DEF_AIRCRAFT_POS, false);
			// 35 is the dot density default, and LoadTrackDotDensity uses the same default.
			SetTrackDotDensity(35, false);
			// hiRes selects between the two default zoom tables. DisplayMobacZoom must follow,
			// because loading only fills the array.
			LoadDefaultMOBACZooms(hiRes);
			DisplayMobacZoom(mScaleOrder);
			// Hard-coded colours are restored, and the colour buttons are re-tinted inside that
			// call.
			LoadAndDisplayDefaultColors();
			// Airspace colours come from preferences under a second suffix, not from constants.
			LoadDefaultAirspaceColors();
			SetProjectedPath(true);
			getAllDefaultWidths();
			// Default vertical-cut maximum is scale order 6 and default displayed-height order is
			// 3. Both setters refresh their buttons.
			setMaxVCScaleButtonText(6);
			setDisplayTerrain(false);
			setUseProjectedFlightPathForTerrainColor(true);
			setTerrainShade(true);
			// 255 is the top of the transparency seek bar.
			setTerrainTransparency(255);
			setMaxVCDisplayedHeightButtonText(3);
			// A freshly constructed RainfallRadarSet supplies the radar defaults.
			loadDefaultMapRainfallRadar();
			// Resetting to 0 before refreshing the text keeps the button on the first loop entry.
			metarTafSwitcher = 0;
			setMetarTafSwitchButtonText();

			break;
		}
		case 1: {
			
			for (int i = 0; i < 6; i ++) {
				
				if (landscape)
					mLabels2DTerrainMap[i] = OpenGLTerrainMap.mLabelsListDefaultL[i];
				else
					mLabels2DTerrainMap[i] = OpenGLTerrainMap.mLabelsListDefaultP[i];
			}
			
			// The terrain map resets a subset of the map defaults and has no zoom, rainfall or
			// METAR controls.
			LoadDefaultDatabaseObjectsFilter();
			setAircraftAndTextAndIconSize(1.0f, 1.0f, 1.0f, false);
			SetTrackDotDensity(35, false);
			// default is display airspaces => set checkbox
			CheckBox cb = (CheckBox) findViewById(R.id.displayairspaces);
			cb.setChecked(true);
			
			// display vertical cut by default
			cb = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
			cb.setChecked(true);
			// Called with null to enable or disable the cut-height seek bar to match the checkbox
			// that was just set. The method does not read its view argument.
			onTerrainMapDisplayVerticalCutPressed(null);
			LoadAndDisplayDefaultColors();
			// Ratio 5 maps to the middle of the inverted bar: (5-3)*100/4 = 50, and 100-50 leaves
			// progress 50.
			SetVerticalCutHeightSeek(5.0f);
			LoadDefaultAirspaceColors();
			SetProjectedPath(true);
			getAllDefaultWidths();
			setUseProjectedFlightPathForTerrainColor(true);
			setMaxVCScaleButtonText(6);
			setTerrainShade(true);
			setMaxVCDisplayedHeightButtonText(3);
			
			break;
		}
		}

		// Label arrays and compass labels changed above, so every label button's text and
		// underline is redrawn.
		SetAllButtonsText();
	}

	//	need restart is some resources are unloaded from preferences changes
	public boolean needRestart(SharedPreferences prefs) {

		// Only the terrain (1) and geographic (3) screens can need a restart. Any other kind
		// returns false.
		boolean needRestart = false;

		switch (ScreenDisplaying) {

			case 1: {
				// Compares the value captured when the activity opened with the value just
				// committed. Toggling the checkbox off and back on therefore needs no restart.
				if (mOldTerrainDisplayVerticalCut !=
						prefs.getBoolean("TerrainMapDisplayVerticalCut", true))
					needRestart = true;
				break;
			}

			case 3: {

				if (mOldMapDisplayVerticalCut !=
						prefs.getBoolean("GeoMapDisplayVerticalCut", true))
					needRestart = true;
				break;
			}

		}

		return needRestart;
	}

	// see restart
	public void setRestartValues(SharedPreferences prefs) {
		
		// onCreate calls this before any widget is edited, so the baseline is the stored value, or
		// true when the key is missing.
		switch (ScreenDisplaying) {
		
			case 1: {
				mOldTerrainDisplayVerticalCut = prefs.getBoolean("TerrainMapDisplayVerticalCut", true);
				break;
			}
	
			case 3: {
				mOldMapDisplayVerticalCut = prefs.getBoolean("GeoMapDisplayVerticalCut", true);
				break;
			}

		} 
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	//////// save setting to preferences
	
	//	saves setting when quit, this is called from both Map or ILS list - depends which data are filled here
	public void onsavepressed(View kl) {
		
        // All writes go to one editor and are committed once near the end. needRestart reads the
        // preferences after that commit.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		switch (ScreenDisplaying) {
		
		case 0: {
			
			// The orientation suffix keeps separate landscape and portrait label sets for the same
			// screen kind.
			if (landscape)
				SaveToPref(editor, "ScreenLabelValuesILS_L", mLabelsListValuesILS);
			else
				SaveToPref(editor, "ScreenLabelValuesILS_P", mLabelsListValuesILS);

			break;
		}
		case 2: {
			
			if (landscape)
				SaveToPref(editor, "ScreenLabelValuesSmallILS_L", mLabelsListValuesSmallILS);
			else
				SaveToPref(editor, "ScreenLabelValuesSmallILS_P", mLabelsListValuesSmallILS);

			break;
		}
		case 3: {
			
			// Landscape stores rows and columns under fixed keys. Portrait stores its row count
			// under the label prefix instead.
			if (landscape) {
				SaveToPref(editor, "ScreenLabelMapL", mLabelsListMap);
				SaveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioLandscape");
				SaveNumberOfValueRowsMapLandscape(editor);
				SaveNumberOfValueColumnsMapLandscape(editor);
			}
			else {
				SaveToPref(editor, "ScreenLabelMapP", mLabelsListMap);
				SaveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioPortrait");
				savePortraitRowNum(editor, "ScreenLabelMapP");
			}
			
			// The terrain and map layouts share this checkbox id but use different preference
			// keys.
			CheckBox cbVerticalCut = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
			editor.putBoolean("GeoMapDisplayVerticalCut", cbVerticalCut.isChecked());
			
			// Copies the current scale's checkboxes into mWhatToShow first. Otherwise edits made
			// at the current scale would be missing from the arrays written next.
			GetShowWhatMap(mScaleOrder);	// save what show
			SaveResolutionArrays(editor);
			saveAircraftIconAndTextSize(editor, "GeoMapAircraftSize", "GeoMapIconSize", "GeoMapTextSize");
			SaveAircraftPosition(editor, "GeoMap");
			SaveTrackDisplayRadio(editor);
			SaveTrackDotDensity(editor, "OpenGLTrackDotDensity");
			// Also copies the working zoom array into the MapScale statics before MapScale saves
			// them.
			SaveMobacZoomLevels(editor);
			// Colours are handed to the renderer classes together with a context, not through this
			// editor.
			SaveColors(this);
			// The logbook track key carries mPrefNameAppend, so each object set keeps its own
			// flag.
			DisplayActiveLogbookTrack(editor, mPrefNameAppend);
			SaveAirspaceColors(editor);
			saveProjectedPath(editor, "GeoMap");
			saveAllWidths(editor);
			saveCRSDisplaying(editor);
			saveDisplayTerrain(editor);
			saveUseProjectedFlightPathForTerrainColor(editor, "GeoMap");
			saveTerrainShade(editor, "GeoMap");
			saveTerrainTransparency(editor, "GeoMap");
			saveMaxVCScale(editor, "GeoMap");
			saveMaxVCDisplayedHeight(editor, "GeoMap");
			saveMapRainfallRadar(editor, "GeoMap");
			// Gets the preferences object rather than this editor, so OpenGLDatabaseObjects
			// handles this write itself.
			saveMetarTafSwitcherToPref(prefs, "");
			
			break;
		}
		case 1: {
			
			if (landscape) {
				SaveToPref(editor, "ScreenLabel2DTerrainMapL", mLabels2DTerrainMap);
				SaveDisplayAirspace(editor, "ScreenLabel2DTerrainMapL", ((CheckBox) findViewById(R.id.displayairspaces)).isChecked());
				SaveVerticalCutHeight(editor, "TerrainMapVeritcalCutRatioLandscape");
			}
			else {
				SaveToPref(editor, "ScreenLabel2DTerrainMapP", mLabels2DTerrainMap);
				SaveDisplayAirspace(editor, "ScreenLabel2DTerrainMapP", ((CheckBox) findViewById(R.id.displayairspaces)).isChecked());
				SaveVerticalCutHeight(editor, "TerrainMapVeritcalCutRatioPortrait");
			}
			
			CheckBox cbVerticalCut = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
			editor.putBoolean("TerrainMapDisplayVerticalCut", cbVerticalCut.isChecked());
			
			GetShowWhatMap(mScaleOrder);	// save what show
			SaveResolutionArrays(editor);
			saveAircraftIconAndTextSize(editor, "2DTerrainMapAircraftSize", "2DTerrainMapIconSize", "2DTerrainMapTextSize");
			SaveAircraftPosition(editor, "2DTerrainMap");
			SaveTrackDisplayRadio(editor);
			SaveTrackDotDensity(editor, "OpenGLTrackDotDensity");
			SaveColors(this);
			DisplayActiveLogbookTrack(editor, mPrefNameAppend);
			SaveAirspaceColors(editor);
			saveProjectedPath(editor, "2DTerrainMap");
			saveAllWidths(editor);
			saveCRSDisplaying(editor);
			saveUseProjectedFlightPathForTerrainColor(editor, "2DTerrainMap");
			saveTerrainShade(editor, "2DTerrainMap");
			saveMaxVCScale(editor, "2DTerrainMap");
			saveMaxVCDisplayedHeight(editor, "2DTerrainMap");
			
			break;
		}
		}
		
		// commit is synchronous, so the values are stored before needRestart reads them back.
		editor.commit();
		
		// set result with if restart required
		Intent resultIntent = new Intent();
		// The extra is the string "true" rather than a boolean. It is absent when no restart is
		// needed.
		if (needRestart(prefs))
			resultIntent.putExtra("need_restart", "true");

		setResult(Activity.RESULT_OK, resultIntent);
		
		finish();
	}

	//	saves if display active logbook track
	private void DisplayActiveLogbookTrack(SharedPreferences.Editor editor, String append) {
		
		// The key is "DisplayActiveLogbookTrack" plus the object-set suffix, and loading defaults
		// to false.
		CheckBox cb =(CheckBox) findViewById(R.id.displayActiveLogbookTrack);

		editor.putBoolean("DisplayActiveLogbookTrack" + append, cb.isChecked());
	}

	//	load if display active logbook track
	private void DisplayActiveLogbookTrack(SharedPreferences prefs, String append) {
		
		// Overloaded by parameter type: passing preferences loads the checkbox, passing an editor
		// saves it.
		CheckBox cb =(CheckBox) findViewById(R.id.displayActiveLogbookTrack);

		cb.setChecked(prefs.getBoolean(
						"DisplayActiveLogbookTrack" + append, false));
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	////////// handles pressig on buttons for ILS Values, for 2d terrain map and for Map
	
	public void onbtn0pressed(View kl) {
		
		// Each handler passes the pressed button id and its slot index. SelectItemDlg uses the id
		// to redraw that button once a value is chosen.
		SelectItemDlg(R.id.btn0, 0);
		
	}
	
	public void onbtn1pressed(View kl) {
		
		SelectItemDlg(R.id.btn1, 1);
	}
	
	public void onbtn2pressed(View kl) {
		
		SelectItemDlg(R.id.btn2, 2);
	}
	
	public void onbtn3pressed(View kl) {
		
		SelectItemDlg(R.id.btn3, 3);
	}
	
	public void onbtn4pressed(View kl) {
		
		SelectItemDlg(R.id.btn4, 4);
	}
	
	public void onbtn5pressed(View kl) {
		
		SelectItemDlg(R.id.btn5, 5);
	}
	
	/**
	 * Two-column layouts number slots row by row: left N is slot 2N and right N is slot 2N+1, so
	 * left2 is 4 and right4 is 9.
	 */
	public void onleft0pressed(View kl) {
		
		SelectItemDlg(R.id.left0, 0);
	}
	
	public void onright0pressed(View kl) {
		
		SelectItemDlg(R.id.right0, 1);
	}
	
	public void onleft1pressed(View kl) {
		
		SelectItemDlg(R.id.left1, 2);
	}
	
	public void onright1pressed(View kl) {
		
		SelectItemDlg(R.id.right1, 3);
	}
	
	public void onleft2pressed(View kl) {
		
		SelectItemDlg(R.id.left2, 4);
	}
	
	public void onright2pressed(View kl) {
		
		SelectItemDlg(R.id.right2, 5);
	}
	
	public void onleft3pressed(View kl) {
		
		SelectItemDlg(R.id.left3, 6);
	}
	
	public void onright3pressed(View kl) {
		
		SelectItemDlg(R.id.right3, 7);
	}
	
	public void onleft4pressed(View kl) {
		
		SelectItemDlg(R.id.left4, 8);
	}
	
	public void onright4pressed(View kl) {
		
		SelectItemDlg(R.id.right4, 9);
	}
	
	////////////// map buttons handles
	
	// displays menu with which objects to show
	public void onbBtnMap0pressed(View kl) {

		// Map buttons btnmapN map straight to slot N of mLabelsListMap. Slots 16 to 23 receive
		// text only in landscape.
		SelectItemDlg(R.id.btnmap0, 0);
	}

	// displays menu with which objects to show
	public void onbBtnMap1pressed(View kl) {

		SelectItemDlg(R.id.btnmap1, 1);
	}

	// displays menu with which objects to show
	public void onbBtnMap2pressed(View kl) {

		SelectItemDlg(R.id.btnmap2, 2);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap3pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap3, 3);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap4pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap4, 4);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap5pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap5, 5);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap6pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap6, 6);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap7pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap7, 7);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap8pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap8, 8);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap9pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap9, 9);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap10pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap10, 10);
	}
	
	// displays menu with which objects to show
	public void onbBtnMap11pressed(View kl) {
		
		SelectItemDlg(R.id.btnmap11, 11);
	}

	// displays menu with which objects to show
	public void onbBtnMap12pressed(View kl) {

		SelectItemDlg(R.id.btnmap12, 12);
	}

	// displays menu with which objects to show
	public void onbBtnMap13pressed(View kl) {

		SelectItemDlg(R.id.btnmap13, 13);
	}

	// displays menu with which objects to show
	public void onbBtnMap14pressed(View kl) {

		SelectItemDlg(R.id.btnmap14, 14);
	}

	// displays menu with which objects to show
	public void onbBtnMap15pressed(View kl) {

		SelectItemDlg(R.id.btnmap15, 15);
	}


	// displays menu with which objects to show
	public void onbBtnMap16pressed(View kl) {

		SelectItemDlg(R.id.btnmap16, 16);
	}

	// displays menu with which objects to show
	public void onbBtnMap17pressed(View kl) {

		SelectItemDlg(R.id.btnmap17, 17);
	}

	// displays menu with which objects to show
	public void onbBtnMap18pressed(View kl) {

		SelectItemDlg(R.id.btnmap18, 18);
	}

	// displays menu with which objects to show
	public void onbBtnMap19pressed(View kl) {

		SelectItemDlg(R.id.btnmap19, 19);
	}

	// displays menu with which objects to show
	public void onbBtnMap20pressed(View kl) {

		SelectItemDlg(R.id.btnmap20, 20);
	}

	// displays menu with which objects to show
	public void onbBtnMap21pressed(View kl) {

		SelectItemDlg(R.id.btnmap21, 21);
	}

	// displays menu with which objects to show
	public void onbBtnMap22pressed(View kl) {

		SelectItemDlg(R.id.btnmap22, 22);
	}

	// displays menu with which objects to show
	public void onbBtnMap23pressed(View kl) {

		SelectItemDlg(R.id.btnmap23, 23);
	}

	// reads what to show from checkboxes
	private void GetShowWhatMap(int Order) {
		
		// The checkbox-to-index mapping here must match DisplayShowWhatMap: ILS 0, VOR 1, FIX 2,
		// LOC 3, NDB 4, WPT 5, TWPT 6, RWY 7, APT 8, OBST 9, MB 10.
		CheckBox cb = (CheckBox) findViewById(R.id.cbils);
		mWhatToShow[Order].mShowWhat[0] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbvor);
		mWhatToShow[Order].mShowWhat[1] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbloc);
		mWhatToShow[Order].mShowWhat[3] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbfix);
		mWhatToShow[Order].mShowWhat[2] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbndb);
		mWhatToShow[Order].mShowWhat[4] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbwpt);
		mWhatToShow[Order].mShowWhat[5] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbtwpt);
		mWhatToShow[Order].mShowWhat[6] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbrwy);
		mWhatToShow[Order].mShowWhat[7] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbapt);
		mWhatToShow[Order].mShowWhat[8] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbOBST);
		mWhatToShow[Order].mShowWhat[9] = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbMB);
		mWhatToShow[Order].mShowWhat[10] = cb.isChecked();		
		cb = (CheckBox) findViewById(R.id.cbUserDefinded);
		mWhatToShow[Order].mForcedUserDefined = cb.isChecked();
		
		// The forced text is stored trimmed.
		EditText edt = (EditText) findViewById(R.id.forceText);
		mWhatToShow[Order].mForcedString = edt.getText().toString().trim();
		
		cb = (CheckBox) findViewById(R.id.cbIFR);
		mWhatToShow[Order].mIFR = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbVFR);
		mWhatToShow[Order].mVFR = cb.isChecked();
		cb = (CheckBox) findViewById(R.id.cbNotSpecified);
		mWhatToShow[Order].mNotSpecified = cb.isChecked();
		
		cb = (CheckBox) findViewById(R.id.rwyLabels);
		mWhatToShow[Order].mRWYLabel = cb.isChecked();
		
		// The radar label flag is kept in its own per-scale array but follows the same order
		// index.
		cb = (CheckBox) findViewById(R.id.cbRadarPlaneLabel);
		mWhatToShowRadar[Order].mLabel = cb.isChecked();
	}

	//	set "NOT SPECIFIED" hint to "NOT SPECIFIED" check button
	private void SetNotSpecifiedString() {
		
		// The checkbox caption comes from NavItem, so the label matches the text NavItem uses.
		CheckBox cb = (CheckBox) findViewById(R.id.cbNotSpecified);
		cb.setText(NavItem.NOT_SPECIFIED_STRING);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
    //////////////// changed aircraft position
	
    // sets aircraft position seek bar, values from 0 to 40%
    private void SetAircraftPosition(float percentage, boolean setListeners) {

    	// Converts the fraction to whole percent with rounding, e.g. 0.25 becomes 25.5 and
    	// truncates to 25, then clamps to 0..40. MIN_AIRCRAFT_POS is 0, so progress equals the
    	// percentage.
    	int progress = (int) (percentage * 100 + 0.5);
    	if (progress < MIN_AIRCRAFT_POS) progress = MIN_AIRCRAFT_POS;
    	if (progress > MAX_AIRCRAFT_POS) progress = MAX_AIRCRAFT_POS;
    	
    	SeekBar aircraftPosSeek = (SeekBar) findViewById(R.id.aircraftPos);
    	aircraftPosSeek.setMax(MAX_AIRCRAFT_POS);
		aircraftPosSeek.setProgress(progress - MIN_AIRCRAFT_POS);
	}
	
	//	Loads aircraft position from preferences
	private void LoadAircraftPosition(SharedPreferences prefs, String Append, float defaultVal) {
		
    	float value = prefs.getFloat(Append + "AircraftPosition", defaultVal);
		
		SetAircraftPosition(value, true);
	}

	//	Save aircraft position to preferences
	private void SaveAircraftPosition(SharedPreferences.Editor editor, String Append) {
		
    	SeekBar aircraftPosSeek = (SeekBar) findViewById(R.id.aircraftPos);
    	// Inverse of SetAircraftPosition: progress 25 is stored as 0.25.
    	float value = aircraftPosSeek.getProgress() + MIN_AIRCRAFT_POS;
    	value /= 100;
		
		editor.putFloat(Append + "AircraftPosition", value);
	}

	///////////////////////////////////////////////////////////////////////////
    //////////////// projected flight path
	
    // sets projected flight path checkbox
    private void SetProjectedPath(boolean display) {
    	
		((CheckBox) findViewById(R.id.displayProjectedFlightPath)).setChecked(display);
	}
	
	//	Loads projected path from preferences
	private void LoadProjectedPath(SharedPreferences prefs, String Append) {
		
    	// Missing key means the projected path is shown.
    	boolean value = prefs.getBoolean(Append + "DisplayProjectedPath", true);
		
		SetProjectedPath(value);
	}
	
	//	Save projected path to preferences
	private void saveProjectedPath(SharedPreferences.Editor editor, String Append) {
		
    	CheckBox cb = (CheckBox) findViewById(R.id.displayProjectedFlightPath);
		
		editor.putBoolean(Append + "DisplayProjectedPath", cb.isChecked());
	}

	//////////////////////////////////////////////////////////////////////////////////////////
    //////////////// track saving dot density
	
    // sets dot density, values from 10 to 80
    private void SetTrackDotDensity(float dotDensity, boolean setListeners) {
 
    	// Density is clamped to 10..80. The bar runs 0..70, so 35 gives progress 25.
    	if (dotDensity < 10) {
    		dotDensity = 10;
    	}
    	
    	if (dotDensity > 80) {
    		dotDensity = 80;
    	}
    	
    	int progress = (int) (dotDensity);
    	
    	TextView tv = (TextView) findViewById(R.id.trackDotDensityValue);
    	tv.setText("" + progress);
    	
    	SeekBar dotDensitySeek = (SeekBar) findViewById(R.id.trackDotDensity);
    	dotDensitySeek.setMax(70);
		dotDensitySeek.setProgress(progress - 10);
   
     	// The listener, which shows progress plus 10, is attached only when true is passed, as the
     	// load path does. The defaults path passes false and keeps that listener.
     	if (setListeners)
     		dotDensitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

     			@Override
     			public void onProgressChanged(SeekBar seekBar, int progress,
    								boolean fromUser) {

     				TextView tv = (TextView) findViewById(R.id.trackDotDensityValue);
     				progress += 10;
     				tv.setText("" + progress);

     			}

     			@Override
     			public void onStartTrackingTouch(SeekBar seekBar) {
     			}

     			@Override
     			public void onStopTrackingTouch(SeekBar seekBar) {
     			}});
	}

	//	Loads track saving dot density from preferences
	private void LoadTrackDotDensity(SharedPreferences prefs, String Append) {
		
    	// Here Append is the full preference key, with 35 as the default.
    	float value = prefs.getFloat(Append, 35.0f);
		
		SetTrackDotDensity(value, true);
	}

	//	Save track saving dot density to preferences
	private void SaveTrackDotDensity(SharedPreferences.Editor editor, String Append) {
		
    	SeekBar dotDensitySeek = (SeekBar) findViewById(R.id.trackDotDensity);
    	// Adds the 10 offset back and also pushes the value into the OpenGLTrack static.
    	float value = dotDensitySeek.getProgress() + 10;
    	OpenGLTrack.SetDotDensity((int) value);

		editor.putFloat(Append, value);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
    //////////////// changed vertical cut height
	
    // sets vertical cut seek bar, ratio from 3 to 7 (seek bar is inverted)
    private void SetVerticalCutHeightSeek(float ratio) {
    	
    	// Ratio 3..7 maps onto 0..100 reversed: 3 gives progress 100 and 7 gives 0. For ratio 4,
    	// (4-3)*100/4 = 25 and the progress is 75.
    	SeekBar seek = (SeekBar) findViewById(R.id.veticalCutSize);
    	seek.setMax(VERTICAL_CUT_SEEK_MAX);
    	
    	if (ratio < 3.0f)
    		ratio = 3.0f;
    	
    	if (ratio > 7.0f)
    		ratio = 7.0f;
    	
    	ratio -= 3.0f;
    	int progress = (int) (ratio * seek.getMax() / 4.0f);
    	
 		seek.setProgress(seek.getMax() - progress);
	}
	
	//	Loads vertical cut height from preferences
	private void LoadVerticalCutHeight(SharedPreferences prefs, String Append) {
		
    	float value = prefs.getFloat(Append, 5.0f);
		
		SetVerticalCutHeightSeek(value);
	}
	
	//	Save vertical cut height to preferences
	private void SaveVerticalCutHeight(SharedPreferences.Editor editor, String Append) {
		
    	SeekBar seek = (SeekBar) findViewById(R.id.veticalCutSize);
    	// Inverse of the seek mapping: progress 75 gives (100-75)/100 = 0.25, so the ratio is 3 +
    	// 0.25*4 = 4.
    	float value = VERTICAL_CUT_SEEK_MAX - seek.getProgress();
    	value /= VERTICAL_CUT_SEEK_MAX;
    	value = 3.0f + value * 4.0f;
		
		editor.putFloat(Append, value);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	//////// portrait value rows
	
    //	shows or hides portrait value rows
	private void EnablePortraitRows() {
		
		// Row visibility follows the checked radio: 2 hides the third and fourth rows, 3 shows
		// only the third, 4 shows both.
		TableRow rowThird= (TableRow) findViewById(R.id.tableRow0ThirdLine);
		TableRow rowForth = (TableRow) findViewById(R.id.tableRow0ForthLine);
		
		switch (getPortraitRowNum()) {
		
			case 3: {
				rowThird.setVisibility(View.VISIBLE);
				rowForth.setVisibility(View.GONE);
				break;
			}
					
			case 4: {
				rowThird.setVisibility(View.VISIBLE);
				rowForth.setVisibility(View.VISIBLE);
				break;
			}
			
			default: {
				rowThird.setVisibility(View.GONE);
				rowForth.setVisibility(View.GONE);
				break;
			}
		}
	}
	
    //	checks portrait row radio button from preferences and shows rows
	public void EnablePortraitRows(SharedPreferences prefs, String append) {
		
		// First checks the radio matching the stored row count, then derives row visibility from
		// that radio. Any count other than 3 or 4 checks the 2-row radio.
		int rowsDisplayed = getMapPortraitValueRowNum(prefs, append);
		
		switch (rowsDisplayed) {
		
			case 3:
				((RadioGroup) findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow3);
				break;
					
			case 4:
				((RadioGroup) findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow4);
				break;
			
			default:
				((RadioGroup) findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow2);
				break;
		}

		EnablePortraitRows();
	}
	
	public void onPortraitRowsPressed(View v) {

		// Choosing 4 rows needs the licence check. Without it the activity returns result code 2
		// through onLicenceFinish and closes without saving.
		if (getPortraitRowNum() == 4) {
			if (!FIFLicence.isNewFeaturesOk()) {
				onLicenceFinish();
				return;
			}
		}
		
		EnablePortraitRows();
	}
	
	//	enables rwy checkboxes
	private void EnableRWYCheckBoxes(int Order) {
		
		// Only the terrain and map layouts have the runway label checkbox. It is enabled only
		// while runways are checked and is cleared when disabled. Any exception, such as a missing
		// view, is swallowed.
		try {
			if ( (ScreenDisplaying == 1) || (ScreenDisplaying == 3) ) {
				CheckBox cbrwy = (CheckBox) findViewById(R.id.cbrwy);
				
				boolean set = cbrwy.isChecked();
				cbrwy = (CheckBox) findViewById(R.id.rwyLabels);
				cbrwy.setEnabled(set);
				
				if (set == false)
					cbrwy.setChecked(false);
			}
    	} catch (Exception ex) {
    	}
	}
	
	//	returns map scale text for scale order
	public static String GetScaleName(Context context, int param) {
		
		// The unit comes from NavigationEngine, so the same order shows text in the user's
		// distance unit.
		return MapScale.GetResolutionText(NavigationEngine.getDistUnit(), param);
	}
	
	///////////// what points to show checkboxes /////////////////////////////////////////////////
	
	//	displays which objects to show
	void DisplayShowWhatMap(int Order) {
		
		// Type indices are the same as in GetShowWhatMap. Each checkbox is enabled and checked
		// according to what that scale allows.
		setNavItemCheckBox(R.id.cbils, 0, Order);
		setNavItemCheckBox(R.id.cbloc, 3, Order);
		setNavItemCheckBox(R.id.cbrwy, 7, Order);
		setNavItemCheckBox(R.id.cbvor, 1, Order);
		setNavItemCheckBox(R.id.cbndb, 4, Order);
		setNavItemCheckBox(R.id.cbapt, 8, Order);
		setNavItemCheckBox(R.id.cbwpt, 5, Order);
		setNavItemCheckBox(R.id.cbtwpt, 6, Order);
		setNavItemCheckBox(R.id.cbfix, 2, Order);
		setNavItemCheckBox(R.id.cbOBST, 9, Order);
		setNavItemCheckBox(R.id.cbMB, 10, Order);

		// Updates the partial-detail highlight on the four detail checkboxes.
		setCheckBoxStates();
		
		EnableRWYCheckBoxes(Order);
		
		CheckBox cbForced = (CheckBox) findViewById(R.id.cbUserDefinded);
		cbForced.setChecked(mWhatToShow[Order].mForcedUserDefined);
		
		EditText edt = (EditText) findViewById(R.id.forceText);
		edt.setText(mWhatToShow[Order].mForcedString);
		
		cbForced = (CheckBox) findViewById(R.id.cbIFR);
		cbForced.setChecked(mWhatToShow[Order].mIFR);
		
		cbForced = (CheckBox) findViewById(R.id.cbVFR);
		cbForced.setChecked(mWhatToShow[Order].mVFR);
		
		cbForced = (CheckBox) findViewById(R.id.cbNotSpecified);
		cbForced.setChecked(mWhatToShow[Order].mNotSpecified);
		
		cbForced = (CheckBox) findViewById(R.id.rwyLabels);
		cbForced.setChecked(mWhatToShow[Order].mRWYLabel);
		
		cbForced = (CheckBox) findViewById(R.id.cbRadarPlaneLabel);
		cbForced.setChecked(mWhatToShowRadar[Order].mLabel);
		
		// Airspace summary text for this scale.
		fillAirspaceButton(Order);
	}

	//	enables item type checkbox and checks it if the type is enabled and shown
	private void setNavItemCheckBox(int checkBoxId, int itemType, int Order) {
		
		CheckBox cb = (CheckBox) findViewById(checkBoxId);
		// A type disabled at this scale is shown unchecked even if its stored flag is true. The
		// stored flag itself is left untouched.
		boolean enabled = OpenGLDatabaseObjects.isItemTypeEnabled(itemType, Order);
		cb.setEnabled(enabled);
		cb.setChecked(enabled && mWhatToShow[Order].mShowWhat[itemType]);
	}

	//	fills aitspace button what airspaces to show
	private void fillAirspaceButton(int Order) {
		
		// Each set flag adds a space and a tag, and the result is trimmed. Zone classes come from
		// indices 1 to 7 as letters after a single space, and index 8 adds " ATZ". For example,
		// TMZ plus zones 3 and 4 builds " TMZ CD", shown as "TMZ CD".
		String text = "";
		if (mWhatToShowAirspaces[Order].mUndefined == true)
			text += "UND";
		if (mWhatToShowAirspaces[Order].mZodan == true)
			text += " SU";
		if (mWhatToShowAirspaces[Order].mPattern == true)
			text += " PAT";
		if (mWhatToShowAirspaces[Order].mTMZ == true)
			text += " TMZ";
		if (mWhatToShowAirspaces[Order].mRMZ == true)
			text += " RMZ";
		if (mWhatToShowAirspaces[Order].mPark == true)
			text += " PARK";
		if (mWhatToShowAirspaces[Order].mFIR == true)
			text += " FIR";
		if (mWhatToShowAirspaces[Order].mPara == true)
			text += " PARA";
		if (mWhatToShowAirspaces[Order].mGolf == true)
			text += " GOLF";
		if (mWhatToShowAirspaces[Order].mARA == true)
			text += " ARA";
		if (mWhatToShowAirspaces[Order].mZoneControlle == true) {
			
			text += " ";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[1] == true)
				text += "A";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[2] == true)
				text += "B";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[3] == true)
				text += "C";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[4] == true)
				text += "D";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[5] == true)
				text += "E";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[6] == true)
				text += "F";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[7] == true)
				text += "G";
			if (mWhatToShowAirspaces[Order].mZoneControlleTypes[8] == true)
				text += " ATZ";
		}
		
		Button button = (Button) findViewById(R.id.airspaceButton);
		button.setText(text.trim());
	}
	
	//	opens dialog with airspaces filter
	public void onAirspaceButtonPressed(View view) {
		
		// The dialog gets the whole per-scale airspace array plus the current and maximum order.
		// On OK only this button's summary for the current order is rebuilt.
		AirspaceFilterDlg filterDlg = new AirspaceFilterDlg(this, mWhatToShowAirspaces, mScaleOrder, mMaxOrder,
				new AirspaceFilterDlg.onOKPressedListener() {

					@Override
					public void okPressed() {

						fillAirspaceButton(mScaleOrder);
					}},
					mHideUI
				);
		
		// Dialogs are shown only while the activity is not finishing. Every dialog in this class
		// uses the same guard.
		if (isFinishing() == false)
			filterDlg.show();
	}
	
	///////////////////// loading, saving, arrays size ///////////////////////////////////////////
	
	private void LoadResolutionArrays(SharedPreferences prefs) {
		
		// A fresh object is created per scale and filled from preferences with the object-set
		// suffix and scale index. All three arrays are sized by MapScale.getScaleCount.
		for (int i = 0; i < MapScale.getScaleCount(); i++) {
			
			mWhatToShow[i] = new WhatToShowResolution();
			OpenGLDatabaseObjects.LoadWhichObjectToShow(prefs, mWhatToShow[i], mPrefNameAppend, i);
			mWhatToShowAirspaces[i] = new AirspaceToShowResolution();
			OpenGLAirspaces.LoadWhichAirspacesToShow(prefs, mWhatToShowAirspaces[i], mPrefNameAppend, i);
			mWhatToShowRadar[i] = new RadarToShowResolution();
			OpenGLRadar.LoadWhichPlaneToShow(prefs, mWhatToShowRadar[i], mPrefNameAppend, i);
		}
	}
	
	private void SaveResolutionArrays(SharedPreferences.Editor editor) {
		
		for (int i = 0; i < MapScale.getScaleCount(); i++) {
			
			// Writes all scales, not only the visible one, under the same suffix and index keys
			// used by LoadResolutionArrays.
			OpenGLDatabaseObjects.SaveWhichObjectToShow(editor, mWhatToShow[i], mPrefNameAppend, i);
			OpenGLAirspaces.SaveWhichAirspacesToShow(editor, mWhatToShowAirspaces[i], mPrefNameAppend, i);
			OpenGLRadar.SaveWhichPlaneToShow(editor, mWhatToShowRadar[i], mPrefNameAppend, i);
		}
	}
	
	public void LoadDefaultDatabaseObjectsFilter() {
		
        // Resets the objects already in the arrays, so LoadResolutionArrays must have run first.
        // The checkbox panel is then redrawn.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomizeScreen.this);
		
		for (int i = 0; i < MapScale.getScaleCount(); i++) {
			
			OpenGLDatabaseObjects.LoadDefaultObjectToShow(prefs, mWhatToShow[i], i);
			OpenGLAirspaces.LoadDefaultAirspacesToShow(prefs, mWhatToShowAirspaces[i], i);
			OpenGLRadar.LoadDefaultPlaneToShow(prefs, mWhatToShowRadar[i], i);
		}
		
		SetScaleTextAndDisplayShowWhat(mScaleOrder);
	}
	
	//////// load aircraft, icons and text sizes
	
	//	actually sets seek bars positions (aircraft and icon and text size)
	private void setAircraftAndTextAndIconSize(float aircraftSize, float iconSize, float textSize, boolean setListeners) {
		
		// The three size seek bars share one setter and differ only in their view ids.
		setSeekBarSize(aircraftSize, setListeners, R.id.aircraftSize, R.id.aircraftSizeValue);
		setSeekBarSize(iconSize, setListeners, R.id.iconSize, R.id.iconSizeValue);
		setSeekBarSize(textSize, setListeners, R.id.textSize, R.id.textSizeValue);
	}
	
	private void setSeekBarSize(float fValue, boolean setListeners,
							int sizeSeekResource, int percentTextResource) {
		
		// Rounds the factor to whole percent and clamps to 60..180. For example, 1.25 gives 125,
		// shown as "125%" with bar progress 65.
		int progress = (int) (fValue * 100 + 0.5f);
		
		if (progress < MIN_SIZE)
			progress = MIN_SIZE;
		if (progress > MAX_SIZE)
			progress = MAX_SIZE;
		
		TextView tv = (TextView) findViewById(percentTextResource);
		tv.setText("" + progress + "%");

		SeekBar sb = (SeekBar) findViewById(sizeSeekResource);
		sb.setMax(MAX_SIZE - MIN_SIZE);
		sb.setProgress(progress - MIN_SIZE);
		
		// The listener shows the bar progress plus MIN_SIZE as a percentage. It is attached only
		// on the load path.
		if (setListeners)
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar arg0, int progress1,
							boolean arg2) {
					
					TextView tv = (TextView) findViewById(percentTextResource);
					tv.setText("" + (progress1 + MIN_SIZE) + "%");
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}});
	}
	
	//	loads aircraft and text and icon size
	private void loadAircraftAndIconAndTextSize(SharedPreferences prefs,
			String Aircraft, String Icon, String Text) {

		// Missing keys default to 1.0, which is 100%.
		float aircra = prefs.getFloat(Aircraft, 1.0f);
		float icon = prefs.getFloat(Icon, 1.0f);
		float text = prefs.getFloat(Text, 1.0f);
		
		setAircraftAndTextAndIconSize(aircra, icon, text, true);
	}
	
	//	saves aircraft and text and icon size
	private void saveAircraftIconAndTextSize(SharedPreferences.Editor editor,
			String Aircraft, String Icon, String Text) {

		// Inverse of setSeekBarSize: progress 40 becomes 100%, stored as 1.0.
		SeekBar sb = (SeekBar) findViewById(R.id.iconSize);
		float icon = sb.getProgress() + MIN_SIZE;
		
		sb = (SeekBar) findViewById(R.id.textSize);
		float text = sb.getProgress() + MIN_SIZE;
		
		sb = (SeekBar) findViewById(R.id.aircraftSize);
		float aircra = sb.getProgress() + MIN_SIZE;
		
		editor.putFloat(Icon, (icon / 100f));
		editor.putFloat(Text, (text / 100f));
		editor.putFloat(Aircraft, (aircra / 100f));
		
	}
	
	/////////// btn set LOW or HI-RES
	
	//	sets texts of load default buttons
	public void SetBottomButtonText() {
		
		// Each default button shows the shared caption with the resolution on a second line.
		Button button = (Button) findViewById(R.id.btndefault);

		button.setText(getString(R.string.screen_LoadDefault) + "\n" 
					+ getString(R.string.screen_LowRes));
		
		button = (Button) findViewById(R.id.btndefaultHiRes);

		button.setText(getString(R.string.screen_LoadDefault) + "\n" 
					+ getString(R.string.screen_HighRes));
	}
	
	public void ondefaultpressed(View kl) {
		
		// Low-resolution defaults are applied at once. The high-resolution variant asks for
		// confirmation first.
		OnDefaultPressed(false);
	}
	
	//	asks before loading high resolution defaults
	public void ondefaultpressedHiRes(View kl) {
		
		// Cancelling changes nothing. OK applies the high-resolution zoom defaults along with the
		// rest of OnDefaultPressed.
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {

					@Override
					public void cancelPressed() {
					}},
				new MessageDlg.OKListener() {

					@Override
					public void okPressed(String text) {

						OnDefaultPressed(true);
					}},
				mHideUI
			);
		dlg.setTitle(R.string.screen_LoadingSefault);
		dlg.setMessage(R.string.screen_LoadingHighRes);
		dlg.setTitleIcon(R.drawable.icon_question);
		
		if (isFinishing() == false)
			dlg.show();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
    /////////// long tap listeners
	
    private void SetCheckBoxesListener() {
    	
    	// Only the terrain and map screens have these checkboxes. A long tap opens the detail
    	// dialog directly, and returning true stops it also counting as a tap.
    	if ( (ScreenDisplaying == 1) || (ScreenDisplaying == 3) ) {
    		
    		CheckBox cb = (CheckBox) findViewById(R.id.cbtwpt);
			cb.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					FIFActivity.LongTapAction(100, CustomizeScreen.this);
					openNavItemDetailTWPT();
					return true;
				}
			});
			
    		cb = (CheckBox) findViewById(R.id.cbapt);
			cb.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					FIFActivity.LongTapAction(100, CustomizeScreen.this);
					openNavItemDetailAPT();
					return true;
				}
			});
			
    		cb = (CheckBox) findViewById(R.id.cbwpt);
			cb.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					FIFActivity.LongTapAction(100, CustomizeScreen.this);
					openNavItemDetailWPT();
					return true;
				}
			});
			
    		cb = (CheckBox) findViewById(R.id.cbrwy);
			cb.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					FIFActivity.LongTapAction(100, CustomizeScreen.this);
					openNavItemDetailRWY();
					return true;
				}
			});
    		
    	}

	}
    
    // handles press on What to show TWPT checkbox, opens dialog
	public void onTWPTCheckBoxPressed(View v) {

		// By the time this handler runs the tap has toggled the checkbox, so the highlight is
		// refreshed first. The detail dialog opens only when the box is now checked.
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT),
							(CheckBox) findViewById(R.id.cbtwpt),
							mWhatToShow[mScaleOrder].mTWPTDetails);

		CheckBox cb = (CheckBox) findViewById(R.id.cbtwpt);
		if (cb.isChecked())
			openNavItemDetailTWPT();
	}
	
    // opens TWPT detail dialog
	private void openNavItemDetailTWPT() {
		
		// Type code 6 matches the TWPT index in mShowWhat. The dialog receives the current scale's
		// detail array.
		NavItemDetail nid = new NavItemDetail(this,
							6, 
			    			mWhatToShow[mScaleOrder].mTWPTDetails, mScaleOrder,
			    			new NavItemDetail.OnOKListener() {

				public void okPressed() {
					
					// After OK the checkbox follows the details: checked if any detail is true,
					// unchecked if none are. The highlight is then recomputed.
					boolean setTrue = false;
						
					for (int i = 0; i < mWhatToShow[mScaleOrder].mTWPTDetails.length; i++)
						if (mWhatToShow[mScaleOrder].mTWPTDetails[i] == true)
							setTrue = true;
					
					if (setTrue == true)
						((CheckBox) findViewById(R.id.cbtwpt)).setChecked(true);
					else
						((CheckBox) findViewById(R.id.cbtwpt)).setChecked(false);
					
					setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT),
										(CheckBox) findViewById(R.id.cbtwpt),
										mWhatToShow[mScaleOrder].mTWPTDetails);
					
				}});
		
		if (isFinishing() == false)
			nid.show();
	}

    // handles press on What to show Airport checkbox, opens dialog
	public void onAPTCheckBoxPressed(View v) {
		
		// Same flow as TWPT, using the airport details.
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT),
				(CheckBox) findViewById(R.id.cbapt),
				mWhatToShow[mScaleOrder].mAPTDetails);

		CheckBox cb = (CheckBox) findViewById(R.id.cbapt);
		if (cb.isChecked())
			openNavItemDetailAPT();
	}
	
    // opens APT detail dialog
	private void openNavItemDetailAPT() {
		
		// Type code 8 matches the APT index.
		NavItemDetail nid = new NavItemDetail(this,
							8, 
			    			mWhatToShow[mScaleOrder].mAPTDetails, mScaleOrder,
			    			new NavItemDetail.OnOKListener() {

				public void okPressed() {
					
					boolean setTrue = false;
					
					for (int i = 0; i < mWhatToShow[mScaleOrder].mAPTDetails.length; i++)
						if (mWhatToShow[mScaleOrder].mAPTDetails[i] == true)
							setTrue = true;
						
						if (setTrue == true)
							((CheckBox) findViewById(R.id.cbapt)).setChecked(true);
						else
							((CheckBox) findViewById(R.id.cbapt)).setChecked(false);

						setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT),
								(CheckBox) findViewById(R.id.cbapt),
								mWhatToShow[mScaleOrder].mAPTDetails);
					
				}});
		
		if (isFinishing() == false)
			nid.show();
	}

    // handles press on What to show WPT checkbox, opens dialog
	public void onWPTCheckBoxPressed(View v) {
		
		// Same flow, using the waypoint details.
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT),
				(CheckBox) findViewById(R.id.cbwpt),
				mWhatToShow[mScaleOrder].mWPTDetails);

		CheckBox cb = (CheckBox) findViewById(R.id.cbwpt);
		if (cb.isChecked())
			openNavItemDetailWPT();
	}
	
    // opens WPT detail dialog
	private void openNavItemDetailWPT() {
		
		// Type code 5 matches the WPT index.
		NavItemDetail nid = new NavItemDetail(this,
							5, 
			    			mWhatToShow[mScaleOrder].mWPTDetails, mScaleOrder,
			    			new NavItemDetail.OnOKListener() {

				public void okPressed() {
					
					boolean setTrue = false;
					for (int i = 0; i < mWhatToShow[mScaleOrder].mWPTDetails.length; i++)
						if (mWhatToShow[mScaleOrder].mWPTDetails[i] == true)
							setTrue = true;
						
						if (setTrue == true)
							((CheckBox) findViewById(R.id.cbwpt)).setChecked(true);
						else
							((CheckBox) findViewById(R.id.cbwpt)).setChecked(false);
						
						setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT),
								(CheckBox) findViewById(R.id.cbwpt),
								mWhatToShow[mScaleOrder].mWPTDetails);
					
				}});
		
		if (isFinishing() == false)
			nid.show();
	}

    // handles press on What to show RWY checkbox, opens dialog
	public void onRWYCheckBoxPressed(View v) {
		
		// Same flow as the others, and the runway label checkbox is re-enabled or cleared to
		// follow the runway box.
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY),
				(CheckBox) findViewById(R.id.cbrwy),
				mWhatToShow[mScaleOrder].mRWYDetails);

		CheckBox cb = (CheckBox) findViewById(R.id.cbrwy);
		if (cb.isChecked())
			openNavItemDetailRWY();	
		
		EnableRWYCheckBoxes(mScaleOrder);
	}
	
    // opens RWY detail dialog
	private void openNavItemDetailRWY() {
		
		// Type code 7 matches the RWY index. OK also updates the runway label checkbox.
		NavItemDetail nid = new NavItemDetail(this,
							7, 
			    			mWhatToShow[mScaleOrder].mRWYDetails, mScaleOrder,
			    			new NavItemDetail.OnOKListener() {

				public void okPressed() {
					
					boolean setTrue = false;
					for (int i = 0; i < mWhatToShow[mScaleOrder].mRWYDetails.length; i++)
						if (mWhatToShow[mScaleOrder].mRWYDetails[i] == true)
							setTrue = true;
						
						if (setTrue == true)
							((CheckBox) findViewById(R.id.cbrwy)).setChecked(true);
						else
							((CheckBox) findViewById(R.id.cbrwy)).setChecked(false);

						setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY),
								(CheckBox) findViewById(R.id.cbrwy),
								mWhatToShow[mScaleOrder].mRWYDetails);
						
						EnableRWYCheckBoxes(mScaleOrder);
				}});
		
		if (isFinishing() == false)
			nid.show();
	}
	
	//	highlight checkboxes which are checked inside map labels
	private void setCheckBoxStates() {

		// Reads the details of mScaleOrder, so the scale order must already be set when this runs.
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutAPT);
		CheckBox cb = (CheckBox) findViewById(R.id.cbapt);
		setCheckBoxState(ll, cb,
				mWhatToShow[mScaleOrder].mAPTDetails);
		
		ll = (LinearLayout) findViewById(R.id.linearLayoutWPT);
		cb = (CheckBox) findViewById(R.id.cbwpt);
		setCheckBoxState(ll, cb,
				mWhatToShow[mScaleOrder].mWPTDetails);
		
		ll = (LinearLayout) findViewById(R.id.linearLayoutTWPT);
		cb = (CheckBox) findViewById(R.id.cbtwpt);
		setCheckBoxState(ll, cb,
				mWhatToShow[mScaleOrder].mTWPTDetails);
		
		ll = (LinearLayout) findViewById(R.id.linearLayoutRWY);
		cb = (CheckBox) findViewById(R.id.cbrwy);
		setCheckBoxState(ll, cb,
				mWhatToShow[mScaleOrder].mRWYDetails);
	}

	//	highlight checkbox if only some of its details are checked
	public static void setCheckBoxState(LinearLayout ll, CheckBox cb, boolean[] Details) {
		
		// A checked box is highlighted when only some of its details are set, e.g. 3 of 5. All 5
		// set, or an unchecked box, clears the background. An empty details array counts as all
		// set.
		if (cb.isChecked() == true) {
			int setLabels = 0;
			for (int i = 0; i < Details.length; i++)
				if (Details[i] == true)
					setLabels++;
			
			if (setLabels == Details.length) {
				ll.setBackgroundDrawable(null);
			} else {
				ll.setBackgroundResource(R.drawable.checkbox_background_detail);
			}
		}
		else {
			ll.setBackgroundDrawable(null);	
		}
	}
	
    /////////////////////////////////////////////////////////////////////////////
    //////// change MAP resolution handles
    
    public void onMapResolutionPlusPressed(View kl) {
    	
    	// Plus moves towards order 0, the highest resolution. Minus moves up to mMaxOrder. Both
    	// route through NewMapOrder so the old order's checkboxes are saved first.
    	if (mScaleOrder > 0)
    		NewMapOrder(mScaleOrder - 1, mScaleOrder);
    }
    
    public void onMapResolutionMinusPressed(View kl) {
    	
    	if (mScaleOrder < mMaxOrder)
    		NewMapOrder(mScaleOrder + 1, mScaleOrder);
    }

	//	sets Map scale text, and also display what to show for this map
	private void SetScaleTextAndDisplayShowWhat(int Order) {
		
		((Button) findViewById(R.id.mapresolution)).setText(GetScaleName(this,Order));
		
		DisplayShowWhatMap(Order);
	}

	//	displays menu for changing map resolution, from pressing on button
    public void onMapResolutionPressed(View kl) {
        
        // Lists orders up to mMaxOrder. The chosen item's code is used directly as the new scale
        // order.
        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		popup.setItems(MapScale.GetResolutionStrings(mMaxOrder));
		
		try {	// the item for the current order may not exist
			popup.findItem(mScaleOrder).setSelected(true);
		} catch (Exception ex) {
		}
		
		// Selecting an item goes through NewMapOrder with the current order as the one to save.
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
                -1, new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemCode, int position) {
                        NewMapOrder(menuItemCode, mScaleOrder);
                    }},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
            mHideUI
        );
        dlg.setTitleBarVisibility(1);
        if (isFinishing() == false)
        	dlg.show();
    }
    
	//	Called from both of display resolution and arrows <-, ->
    public void NewMapOrder(int newOrder, int oldOrder) {
    	
    	// sets what objects show, which were selected BEFORE the new order map
    	GetShowWhatMap(oldOrder);
    	
    	// The order of steps matters: the old order's widgets are read before mScaleOrder changes,
    	// then the new order is displayed and the zoom button refreshed.
    	mScaleOrder = newOrder;
    	
    	// loads which objects show for the NEW map order
    	SetScaleTextAndDisplayShowWhat(newOrder);
    	
    	// displays MOBAC zoom for the new map order
    	DisplayMobacZoom(mScaleOrder);
    }

	////////////////////////////////////////////////////////////////////////////////////////////
	//////////// handle press on button compass label (compass top or bottom)
	
    public void onCompassTopPressed(View kl) {
    	
        SelectCompassItemDlg(R.id.valueCompassTop, TOP_COMPASS_LABEL);
    }
    
    public void onCompassBottomPressed(View v) {
    	
        SelectCompassItemDlg(R.id.valueCompassBottom, BOTTOM_COMPASS_LABEL);
    }

	////////////////////////////////////////////////////////////////////////////////////////////
	//////////// displays and handles mobile atlas creator mobac zoom (geographical map only)
	
	//	Loads zoom levels
	private void LoadZoomLevels() {
		
		// Works on a copy, so MapScale's live levels stay unchanged until SaveMobacZoomLevels
		// writes them back.
		for (int i = 0; i < MapScale.mMapZoomDefLevels.length; i++)
			mMapZoomLevels[i] = MapScale.mMapZoomLevels[i];
	}
	
	//	Loads default zoom levels
	private void LoadDefaultMOBACZooms(boolean hiRes) {
	
		// Both default tables are read at the same length as mMapZoomDefLevels.
		for (int i = 0; i < MapScale.mMapZoomDefLevels.length; i++) {
			if (hiRes) {
				mMapZoomLevels[i] = MapScale.mMapZoomDefLevelsHiRes[i];
			} else {
				mMapZoomLevels[i] = MapScale.mMapZoomDefLevels[i];
			}
		}
	}
	
	//	Save zoom levels
	private void SaveMobacZoomLevels(SharedPreferences.Editor editor) {
		
		// set values to MapScale
		for (int i = 0; i < MapScale.mMapZoomDefLevels.length; i++)
			MapScale.mMapZoomLevels[i] = mMapZoomLevels[i];

		// and save them to preferences
		MapScale.SaveMobacMapZoomLevels(editor);
	}
	
	/**
	 * Only the map layout has the zoom button, so a null view returns early. Any exception is
	 * swallowed and the text left as it was.
	 */
	private void DisplayMobacZoom(int scaleOrder) {
		
		try {
			
			Button btnZoom = (Button) findViewById(R.id.mobacLevel);

			if (btnZoom == null)
				return;
			
			btnZoom.setText("" + mMapZoomLevels[scaleOrder]);
			
		} catch(Exception ex) {
			
		}
	}

	/**
	 * The bounds come from the neighbouring orders: the next coarser order gives the minimum and
	 * the next finer one the maximum. Order 0 uses MAX_MOBAC_ZOOM as its maximum. The last order
	 * uses its default level as its minimum.
	 */
	public void onMobacLevelPressed(View view) {
		
		int minVal;
		int maxVal;
		
		// limited between maximum and minimum scrollable values
		if (mScaleOrder == MapScale.mMapZoomLevels.length - 1) {
			
			
			minVal = MapScale.mMapZoomDefLevels[MapScale.mMapZoomLevels.length - 1];
			maxVal = mMapZoomLevels[mScaleOrder - 1];
			
		} else {
			
			if (mScaleOrder == 0) {
				
				minVal = mMapZoomLevels[1];
				maxVal = MapScale.MAX_MOBAC_ZOOM;
				
			} else {
				
				minVal = mMapZoomLevels[mScaleOrder + 1];
				maxVal = mMapZoomLevels[mScaleOrder - 1];
			}
		}
		
		// do not allow too backward zoom
		if (maxVal > MapScale.mMapZoomDefLevels[mScaleOrder] + + MapScale.MAX_MOBAC_MORE_ZOOM)
			maxVal = MapScale.mMapZoomDefLevels[mScaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM;
		
		// The maximum is capped at this order's default plus MAX_MOBAC_MORE_ZOOM. If the minimum
		// then exceeds it, the minimum drops to the maximum so at least one item is listed. For
		// neighbours 10 and 13, a default of 11 and an allowance of 1, the items would be 10, 11
		// and 12.
		if (minVal > maxVal)
			minVal = maxVal;
			
		final int max = maxVal;
		final int min = minVal;
		
        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.OtherMenuHeaders_SelectMOBACZoom);
        
        // Item codes run from 0 to count-1 and index values[], so code 0 is the minimum zoom.
        int count = max - min + 1;
        final String [] values = new String[count];
        
        for (int i = min; i <= max; i++) {
        	values[i - min] = String.valueOf(i);
        }
        
        for (int i = 0; i < count; i++) {
        	CustomMenu.Item item = popup.addMenuItem(i, -1, values[i], "", -1);
    		
    		// The current level is preselected. Integer.valueOf unboxes, so the comparison is
    		// numeric.
    		if (Integer.valueOf(values[i]) == mMapZoomLevels[mScaleOrder])
    			item.setSelected(true);
        }
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
                -1, new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemCode, int position) {
                    	
                    	// Only the working array changes here. MapScale is updated at save.
                    	mMapZoomLevels[mScaleOrder] = Integer.valueOf(values[menuItemCode]);
                    	DisplayMobacZoom(mScaleOrder);
                    }},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
            mHideUI
        );
        dlg.setTitleBarVisibility(1);
        if (isFinishing() == false)
        	dlg.show();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//////////// colors
	
	//	loads colors
	private void FillColors() {
		
		// Loads the renderer's current colours into the working fields. The GLColor fields receive
		// copies, so edits do not touch the renderer's objects.
		mCRSFillR = OpenGLCourse.GetFillR();
		mCRSFillG = OpenGLCourse.GetFillG();
		mCRSFillB = OpenGLCourse.GetFillB();
		mCRSFillA = OpenGLCourse.GetFillA();
		mCRSOutlineR = OpenGLCourse.GetOutlineR();
		mCRSOutlineG = OpenGLCourse.GetOutlineG();
		mCRSOutlineB = OpenGLCourse.GetOutlineB();
		mCRSOutlineA = OpenGLCourse.GetOutlineA();
		  
		mNAV1_BRGFillColor.Copy(OpenGL_NAV1_BRGOrtho.getFillColor());
		mNAV1_BRGOutlineColor.Copy(OpenGL_NAV1_BRGOrtho.getOutlineColor());
		mNAV2_BRGFillColor.Copy(OpenGL_NAV2_BRGOrtho.getFillColor());
		mNAV2_BRGOutlineColor.Copy(OpenGL_NAV2_BRGOrtho.getOutlineColor());

		mRouteFillColor.Copy(OpenGLRoute.getFillColor());
		mRouteOutlineColor.Copy(OpenGLRoute.getOutlineColor());

		mTrackFillR = OpenGLTrack.GetFillR();
		mTrackFillG = OpenGLTrack.GetFillG();
		mTrackFillB = OpenGLTrack.GetFillB();
		mTrackFillA = OpenGLTrack.GetFillA();
		mTrackOutlineR = OpenGLTrack.GetOutlineR();
		mTrackOutlineG = OpenGLTrack.GetOutlineG();
		mTrackOutlineB = OpenGLTrack.GetOutlineB();
		mTrackOutlineA = OpenGLTrack.GetOutlineA();
		
		mHPFillR = OpenGLHoldingPattern.GetFillR();
		mHPFillG = OpenGLHoldingPattern.GetFillG();
		mHPFillB = OpenGLHoldingPattern.GetFillB();
		mHPFillA = OpenGLHoldingPattern.GetFillA();
		mHPOutlineR = OpenGLHoldingPattern.GetOutlineR();
		mHPOutlineG = OpenGLHoldingPattern.GetOutlineG();
		mHPOutlineB = OpenGLHoldingPattern.GetOutlineB();
		mHPOutlineA = OpenGLHoldingPattern.GetOutlineA();
	}
	
	//	Loads default colors
	private void LoadAndDisplayDefaultColors() {
		
		// Hard-coded default colours, followed by re-tinting every colour button.
		mCRSFillR = 0.0f; mCRSFillG = 1.0f; mCRSFillB = 0.0f; mCRSFillA = 1.0f;
		mCRSOutlineR = 0.0f; mCRSOutlineG = 0.1f; mCRSOutlineB = 0.0f; mCRSOutlineA = 1.0f;

		// New GLColor objects replace the ones FillColors copied into.
		mNAV1_BRGFillColor = new GLColor(0.0f, 1.0f, 1.0f, 1.0f);
		mNAV1_BRGOutlineColor = new GLColor(0.0f, 0.1f, 0.1f, 1.0f);
		mNAV2_BRGFillColor = new GLColor(1.0f, 1.0f, 0.0f, 1.0f);
		mNAV2_BRGOutlineColor = new GLColor(0.3f, 0.3f, 0.0f, 1.0f);
		
		mRouteFillColor = new GLColor(1.0f, 0.0f, 1.0f, 1.0f);
		mRouteOutlineColor = new GLColor(0.45f, 0.1f, 0.25f, 1.0f);

		mTrackFillR = 1.0f; mTrackFillG = 0.3882353f; mTrackFillB = 0.2784314f; mTrackFillA = 1.0f;
		mTrackOutlineR = 0.54509807f; mTrackOutlineG = 0.21176471f; mTrackOutlineB = 0.14901961f;
		mTrackOutlineA = 1.0f;

		mHPFillR = 0.9f; mHPFillG = 0.9f; mHPFillB = 0.9f; mHPFillA = 1.0f;
		mHPOutlineR = 0.25f; mHPOutlineG = 0.25f; mHPOutlineB = 0.25f; mHPOutlineA = 1.0f;
		
		SetColorButtons();
	}
	
	//	save colors
	private void SaveColors(Context context) {
		
		// Hands every working colour to its renderer class with the context.
		OpenGLCourse.SetFillColor(mCRSFillR, mCRSFillG, mCRSFillB, mCRSFillA, context);
		OpenGLCourse.SetOutlineColor(mCRSOutlineR, mCRSOutlineG, mCRSOutlineB, mCRSOutlineA, context);
		
		OpenGL_NAV1_BRGOrtho.setFillColor(mNAV1_BRGFillColor, context);
		OpenGL_NAV1_BRGOrtho.setOutlineColor(mNAV1_BRGOutlineColor, context);
		OpenGL_NAV2_BRGOrtho.setFillColor(mNAV2_BRGFillColor, context);
		OpenGL_NAV2_BRGOrtho.setOutlineColor(mNAV2_BRGOutlineColor, context);

		OpenGLRoute.setFillColor(mRouteFillColor, context);
		OpenGLRoute.setOutlineColor(mRouteOutlineColor, context);
		
		OpenGLTrack.SetFillColor(mTrackFillR, mTrackFillG, mTrackFillB, mTrackFillA, context);
		OpenGLTrack.SetOutlineColor(mTrackOutlineR, mTrackOutlineG, mTrackOutlineB, mTrackOutlineA, context);
	
		OpenGLHoldingPattern.SetFillColor(mHPFillR, mHPFillG, mHPFillB, mHPFillA, context);
		OpenGLHoldingPattern.SetOutlineColor(mHPOutlineR, mHPOutlineG, mHPOutlineB, mHPOutlineA, context);
	}

	//	sets textures to buttons with selected colors
	public void SetColorButtons() {

		// Each lookup is null-checked because layouts differ in which colour buttons they contain.
		// The background is tinted with MULTIPLY at full alpha, and RGBF converts each 0..1
		// channel.
		Button btn;
		
		btn = (Button) findViewById(R.id.crsColorFill);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mCRSFillR),
									ColorSelectDlg.RGBF(mCRSFillG),
									ColorSelectDlg.RGBF(mCRSFillB)),
									PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.crsColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mCRSOutlineR),
									ColorSelectDlg.RGBF(mCRSOutlineG),
									ColorSelectDlg.RGBF(mCRSOutlineB)),
									PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.brg1ColorFill);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
													ColorSelectDlg.RGBF(mNAV1_BRGFillColor.r),
													ColorSelectDlg.RGBF(mNAV1_BRGFillColor.g),
													ColorSelectDlg.RGBF(mNAV1_BRGFillColor.b)),
													PorterDuff.Mode.MULTIPLY);
			
		btn = (Button) findViewById(R.id.brg1ColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
													ColorSelectDlg.RGBF(mNAV1_BRGOutlineColor.r),
													ColorSelectDlg.RGBF(mNAV1_BRGOutlineColor.g),
													ColorSelectDlg.RGBF(mNAV1_BRGOutlineColor.b)),
													PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.brg2ColorFill);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
													ColorSelectDlg.RGBF(mNAV2_BRGFillColor.r),
													ColorSelectDlg.RGBF(mNAV2_BRGFillColor.g),
													ColorSelectDlg.RGBF(mNAV2_BRGFillColor.b)),
													PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.brg2ColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
														ColorSelectDlg.RGBF(mNAV2_BRGOutlineColor.r),
														ColorSelectDlg.RGBF(mNAV2_BRGOutlineColor.g),
														ColorSelectDlg.RGBF(mNAV2_BRGOutlineColor.b)),
														PorterDuff.Mode.MULTIPLY);
		
		
		btn = (Button) findViewById(R.id.routeColorFill);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
														ColorSelectDlg.RGBF(mRouteFillColor.r),
														ColorSelectDlg.RGBF(mRouteFillColor.g),
														ColorSelectDlg.RGBF(mRouteFillColor.b)),
														PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.routeColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
														ColorSelectDlg.RGBF(mRouteOutlineColor.r),
														ColorSelectDlg.RGBF(mRouteOutlineColor.g),
														ColorSelectDlg.RGBF(mRouteOutlineColor.b)),
														PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.trackColorFill);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mTrackFillR),
									ColorSelectDlg.RGBF(mTrackFillG),
									ColorSelectDlg.RGBF(mTrackFillB)),
									PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.trackColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mTrackOutlineR),
									ColorSelectDlg.RGBF(mTrackOutlineG),
									ColorSelectDlg.RGBF(mTrackOutlineB)),
									PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.hpColorFill);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mHPFillR),
									ColorSelectDlg.RGBF(mHPFillG),
									ColorSelectDlg.RGBF(mHPFillB)),
									PorterDuff.Mode.MULTIPLY);
		
		btn = (Button) findViewById(R.id.hpColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mHPOutlineR),
									ColorSelectDlg.RGBF(mHPOutlineG),
									ColorSelectDlg.RGBF(mHPOutlineB)),
									PorterDuff.Mode.MULTIPLY);

		// This button reads mAirspaceColors, so LoadAirspaceColors must already have run.
		btn = (Button) findViewById(R.id.vfrPatternsColorOutline);
		if (btn != null)
			btn.getBackground().setColorFilter(Color.argb(255,
									ColorSelectDlg.RGBF(mAirspaceColors.mPattern_O.r),
									ColorSelectDlg.RGBF(mAirspaceColors.mPattern_O.g),
									ColorSelectDlg.RGBF(mAirspaceColors.mPattern_O.b)),
									PorterDuff.Mode.MULTIPLY);
	}
	
	//	calls dialog with color selection
	public void crsColorFillPressed(View view) {
		
		// On a change the button is tinted, its text colour set from ColorSelectDlg.GetTextColor
		// for the chosen RGB, and the four channels stored. Nothing persists until save.
		ColorSelectDlg csd = new ColorSelectDlg(this, mCRSFillR, mCRSFillG, mCRSFillB, mCRSFillA,
											"CRS fill", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.crsColorFill);
				btn.getBackground().setColorFilter(Color.argb(255,
										ColorSelectDlg.RGBF(R),
										ColorSelectDlg.RGBF(G),
										ColorSelectDlg.RGBF(B)),
										PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mCRSFillR = R; mCRSFillG = G; mCRSFillB = B; mCRSFillA = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
	}
	
	//	calls dialog with color selection
	public void crsColorOutlinePressed(View view) {
		
		ColorSelectDlg csd = new ColorSelectDlg(this, mCRSOutlineR, mCRSOutlineG, mCRSOutlineB, mCRSOutlineA,
												"CRS outline", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.crsColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
										ColorSelectDlg.RGBF(R),
										ColorSelectDlg.RGBF(G),
										ColorSelectDlg.RGBF(B)),
										PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mCRSOutlineR = R; mCRSOutlineG = G; mCRSOutlineB = B; mCRSOutlineA = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
	}
	
	//	calls dialog with color selection
	public void brg1ColorFillPressed(View view) {
		
		// NAV1 fill handler. It writes into the GLColor object currently held by the field.
		ColorSelectDlg csd = new ColorSelectDlg(this, mNAV1_BRGFillColor.r, mNAV1_BRGFillColor.g, mNAV1_BRGFillColor.b, mNAV1_BRGFillColor.a,
				"NAV1 BRG fill", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.brg1ColorFill);
				btn.getBackground().setColorFilter(Color.argb(255,
															ColorSelectDlg.RGBF(R),
															ColorSelectDlg.RGBF(G),
															ColorSelectDlg.RGBF(B)),
															PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mNAV1_BRGFillColor.r = R;
				mNAV1_BRGFillColor.g = G;
				mNAV1_BRGFillColor.b = B;
				mNAV1_BRGFillColor.a = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
		}
	
	//	calls dialog with color selection
	public void brg1ColorOutlinePressed(View view) {
		
		// NAV1 outline handler, following the same pattern as NAV1 fill.
		ColorSelectDlg csd = new ColorSelectDlg(this, mNAV1_BRGOutlineColor.r, mNAV1_BRGOutlineColor.g, mNAV1_BRGOutlineColor.b, mNAV1_BRGOutlineColor.a,
				"NAV1 BRG outline", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.brg1ColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
															ColorSelectDlg.RGBF(R),
															ColorSelectDlg.RGBF(G),
															ColorSelectDlg.RGBF(B)),
															PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mNAV1_BRGOutlineColor.r = R;
				mNAV1_BRGOutlineColor.g = G;
				mNAV1_BRGOutlineColor.b = B;
				mNAV1_BRGOutlineColor.a = A;
				}},
				mHideUI
				);
		
		if (isFinishing() == false)
			csd.show();
		}

	//	calls dialog with color selection
	public void brg2ColorFillPressed(View view) {
		
		// NAV2 fill handler, following the same pattern as NAV1.
		ColorSelectDlg csd = new ColorSelectDlg(this, mNAV2_BRGFillColor.r, mNAV2_BRGFillColor.g, mNAV2_BRGFillColor.b, mNAV2_BRGFillColor.a,
				"NAV2 BRG fill", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.brg2ColorFill);
				btn.getBackground().setColorFilter(Color.argb(255,
															ColorSelectDlg.RGBF(R),
															ColorSelectDlg.RGBF(G),
															ColorSelectDlg.RGBF(B)),
															PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mNAV2_BRGFillColor.r = R;
				mNAV2_BRGFillColor.g = G;
				mNAV2_BRGFillColor.b = B;
				mNAV2_BRGFillColor.a = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
		}
	
	//	calls dialog with color selection
	public void brg2ColorOutlinePressed(View view) {
		
		// NAV2 outline handler, following the same pattern.
		ColorSelectDlg csd = new ColorSelectDlg(this, mNAV2_BRGOutlineColor.r, mNAV2_BRGOutlineColor.g, mNAV2_BRGOutlineColor.b, mNAV2_BRGOutlineColor.a,
				"NAV2 BRG outline", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.brg2ColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
															ColorSelectDlg.RGBF(R),
															ColorSelectDlg.RGBF(G),
															ColorSelectDlg.RGBF(B)),
															PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mNAV2_BRGOutlineColor.r = R;
				mNAV2_BRGOutlineColor.g = G;
				mNAV2_BRGOutlineColor.b = B;
				mNAV2_BRGOutlineColor.a = A;
				}},
				mHideUI
				);
		
		if (isFinishing() == false)
			csd.show();
		}
	
	public void routeColorFillPressed(View view) {
		
		// Route fill handler, following the same GLColor pattern.
		ColorSelectDlg csd = new ColorSelectDlg(this, mRouteFillColor.r, mRouteFillColor.g, mRouteFillColor.b, mRouteFillColor.a,
				"Route fill", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.routeColorFill);
				btn.getBackground().setColorFilter(Color.argb(255,
															ColorSelectDlg.RGBF(R),
															ColorSelectDlg.RGBF(G),
															ColorSelectDlg.RGBF(B)),
															PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mRouteFillColor.r = R;
				mRouteFillColor.g = G;
				mRouteFillColor.b = B;
				mRouteFillColor.a = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
		}
	
	//	calls dialog with color selection
	public void routeColorOutlinePressed(View view) {
		
		// Route outline handler, following the same pattern.
		ColorSelectDlg csd = new ColorSelectDlg(this, mRouteOutlineColor.r, mRouteOutlineColor.g, mRouteOutlineColor.b, mRouteOutlineColor.a,
				"Route outline", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.routeColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
															ColorSelectDlg.RGBF(R),
															ColorSelectDlg.RGBF(G),
															ColorSelectDlg.RGBF(B)),
															PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mRouteOutlineColor.r = R;
				mRouteOutlineColor.g = G;
				mRouteOutlineColor.b = B;
				mRouteOutlineColor.a = A;
				}},
				mHideUI
				);
		
		if (isFinishing() == false)
			csd.show();
		}

	//	calls dialog with color selection
	public void trackColorFillPressed(View view) {
		
		// Track fill handler, storing float channels.
		ColorSelectDlg csd = new ColorSelectDlg(this, mTrackFillR, mTrackFillG, mTrackFillB, mTrackFillA,
				"Track fill", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.trackColorFill);
				btn.getBackground().setColorFilter(Color.argb(255,
						ColorSelectDlg.RGBF(R),
						ColorSelectDlg.RGBF(G),
						ColorSelectDlg.RGBF(B)),
						PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mTrackFillR = R; mTrackFillG = G; mTrackFillB = B; mTrackFillA = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
	}
	
	//	calls dialog with color selection
	public void trackColorOutlinePressed(View view) {
		
		// Track outline handler, following the same pattern.
		ColorSelectDlg csd = new ColorSelectDlg(this, mTrackOutlineR, mTrackOutlineG, mTrackOutlineB, mTrackOutlineA,
				"Track outline", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.trackColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
						ColorSelectDlg.RGBF(R),
						ColorSelectDlg.RGBF(G),
						ColorSelectDlg.RGBF(B)),
						PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mTrackOutlineR = R; mTrackOutlineG = G; mTrackOutlineB = B; mTrackOutlineA = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
	}

	//	calls dialog with airspace colors selection
	public void airspaceColorsPressed(View view) {
		
		// On change the field is replaced with a new AirspaceColors built from the dialog's
		// object, and SaveAirspaceColors writes it on save.
		AirspaceColorsDlg filterDlg = new AirspaceColorsDlg(this,mAirspaceColors,
				new AirspaceColorsDlg.OnColorChangedListener() {

					@Override
					public void onColorsChanged(AirspaceColors mColors) {

						mAirspaceColors = new AirspaceColors(mColors);
					}},
					mHideUI
				);
		
		if (isFinishing() == false)
			filterDlg.show();
	}
	
	//	calls dialog with color selection
	public void hpColorFillPressed (View view) {
		
		// Holding pattern fill handler, following the same pattern.
		ColorSelectDlg csd = new ColorSelectDlg(this, mHPFillR, mHPFillG, mHPFillB, mHPFillA,
				"HP fill", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.hpColorFill);
				btn.getBackground().setColorFilter(Color.argb(255,
						ColorSelectDlg.RGBF(R),
						ColorSelectDlg.RGBF(G),
						ColorSelectDlg.RGBF(B)),
						PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mHPFillR = R; mHPFillG = G; mHPFillB = B; mHPFillA = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
	}
	
	//	calls dialog with color selection
	public void hpColorOutlinePressed  (View view) {
		
		// Holding pattern outline handler, following the same pattern.
		ColorSelectDlg csd = new ColorSelectDlg(this, mHPOutlineR, mHPOutlineG, mHPOutlineB, mHPOutlineA,
				"HP outline", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.hpColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
						ColorSelectDlg.RGBF(R),
						ColorSelectDlg.RGBF(G),
						ColorSelectDlg.RGBF(B)),
						PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mHPOutlineR = R; mHPOutlineG = G; mHPOutlineB = B; mHPOutlineA = A;
			}},
			mHideUI
		);
		
		if (isFinishing() == false)
			csd.show();
	}
	
	public void vfrPatternsColorFillPressed(View view) { 
	
	}
	
	//	calls dialog with color selection
	public void vfrPatternsColorOutlinePressed (View view) {
		
		// This constructor takes the GLColor itself. The handler writes into mPattern_O of the
		// current mAirspaceColors, so SaveAirspaceColors stores the result.
		ColorSelectDlg csd = new ColorSelectDlg(this, mAirspaceColors.mPattern_O,
				"VFR pattern", new ColorSelectDlg.OnColorChangedListener() {

			@Override
			public void colorChanged(float R, float G, float B, float A) {

				Button btn = (Button) findViewById(gps.ils.vor.glasscockpit.R.id.vfrPatternsColorOutline);
				btn.getBackground().setColorFilter(Color.argb(255,
						ColorSelectDlg.RGBF(R),
						ColorSelectDlg.RGBF(G),
						ColorSelectDlg.RGBF(B)),
						PorterDuff.Mode.MULTIPLY);
				btn.setTextColor(ColorSelectDlg.GetTextColor(R, G, B));
				mAirspaceColors.mPattern_O.r = R; mAirspaceColors.mPattern_O.g = G;
				mAirspaceColors.mPattern_O.b = B; mAirspaceColors.mPattern_O.a = A;
			}}
		);
		
		if (isFinishing() == false)
			csd.show();
	}
	
	///////////////////// width 

	private void openWidthDlg (final int widthType) {
		
		// widthType is captured by the listener. The chosen width goes only into the working array
		// until saveAllWidths runs.
		MapLineWidth mlw = new MapLineWidth(this, mMapLineWidths[widthType], new MapLineWidth.OnWidthChangedListener() {

			@Override
			public void widthChanged(float Width) {
				
				mMapLineWidths[widthType] = Width;
			}});
		
		if (isFinishing() == false)
			mlw.show();
	}
	
	//	save all widths
	private void saveAllWidths(SharedPreferences.Editor editor) {
		
		// Keys come from FIFRenderer per screen kind and width type, so each screen keeps its own
		// widths.
		for (int w = 0; w < FIFRenderer.WIDTH_NUM; w++) {
			editor.putFloat(FIFRenderer.getWidthPreferenceKey(ScreenDisplaying, w), mMapLineWidths[w]);
		}
	}

	
	//	save CRS display
	private void saveCRSDisplaying(SharedPreferences.Editor editor) {
		
		// The CRS display key also depends on the screen kind.
		editor.putInt(FIFRenderer.getCRSDisplayingKey(ScreenDisplaying), mCRSDisplay);
	}

	//	get all widths from preferences
	public void getAllWidths(SharedPreferences prefs) {
		
		for (int w = 0; w < FIFRenderer.WIDTH_NUM; w++) {
			// FIFRenderer resolves each stored width factor for this screen and width type.
			mMapLineWidths[w] = FIFRenderer.getLineWidthKoef(prefs, ScreenDisplaying, w);
		}
	}

	//	get all widths, from default
	public void getAllDefaultWidths() {
		
		for (int w = 0; w < FIFRenderer.WIDTH_NUM; w++) {
			// Defaults depend only on the width type, not on the screen.
			mMapLineWidths[w] = FIFRenderer.getDefWidthKoef(w);
		}
	}
	
	//	loads CRS display option
	public void loadCRSDisplaying(SharedPreferences prefs) {

		// Reads the stored CRS option for this screen kind through FIFRenderer.
		mCRSDisplay = FIFRenderer.getCRSDisplaying(prefs, ScreenDisplaying);
	}

	//	displays menu for selecting CRS display option
	public void crsDisplayPressed(View view) {
		
        // Item codes are positions in CRSDisplayArray, and the chosen code is stored as
        // mCRSDisplay.
        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.screen_DisplayCRS);
		popup.setItems(getResources().getStringArray(R.array.CRSDisplayArray));
		
		try {
			popup.findItem(mCRSDisplay).setSelected(true);
		} catch (Exception ex) {
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
                -1, new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemCode, int position) {
                    	
                    	mCRSDisplay = menuItemCode;
                    }},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
            mHideUI
        );
        dlg.setTitleBarVisibility(1);
        if (isFinishing() == false)
        	dlg.show();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	//////// activities
	
    public void onCancelPressed(View kl) {
    	// Finishes without calling setResult, so the caller receives Android's default cancelled
    	// result and nothing is written.
    	finish();
    }

    // sets button text and underline for label index
    private void SetButtonTextAndUnderline(int id, int index) {
    	
    	// Html.fromHtml renders the bold abbreviation. The underline flag is set with OR and
    	// cleared with AND-NOT so other paint flags are kept.
    	Button btn = (Button) findViewById(id);
    	btn.setText(Html.fromHtml(GetAbbreviationAndDescriptionHtml(index)));
    	
    	if (OpenGLLabel.IsUnderline(index) == true)
    		btn.setPaintFlags(btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    	else
    		btn.setPaintFlags(btn.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }
    
	//	displays label selected for the button
	private void SetButtonText(int buttonId, int toros) {
   		
		// toros is the slot index. The array chosen matches the current screen kind, as in
		// SelectItemDlg.
		switch (ScreenDisplaying) {

			case 0:
				SetButtonTextAndUnderline(buttonId, mLabelsListValuesILS[toros]);
				break;

			case 1:
				SetButtonTextAndUnderline(buttonId, mLabels2DTerrainMap[toros]);
				break;

			case 2:
				SetButtonTextAndUnderline(buttonId, mLabelsListValuesSmallILS[toros]);
				break;

			case 3:
				SetButtonTextAndUnderline(buttonId, mLabelsListMap[toros]);
				break;
		}
	}

    // returns label abbreviation and description
    private String GetAbbreviationAndDescription(int index) {
    	
    	// Indices past the table give an empty string instead of an exception.
    	if (index < OpenGLLabel.TypeAbrev.length) {
    		return OpenGLLabel.TypeAbrev[index] + " - " + OpenGLLabel.TypeDescr[index];
    	}
    	
    	return "";
    }
    
    // returns label abbreviation and description in HTML format
    private String GetAbbreviationAndDescriptionHtml(int index) {
    	
    	// Same bounds rule as the plain version, with the abbreviation in bold.
    	if (index < OpenGLLabel.TypeAbrev.length) {
    		return "<b>" + OpenGLLabel.TypeAbrev[index] + "</b> - " + OpenGLLabel.TypeDescr[index];
    	}
    	
    	return "";
    }

	//	displays texts of all label buttons
	private void SetAllButtonsText() {

		// Compass buttons are set for every screen kind, and SetButtonTextAndUnderline
		// dereferences the looked-up button. Every layout used here therefore needs both compass
		// ids.
		SetButtonTextAndUnderline(R.id.valueCompassTop, mCompassLabels[TOP_COMPASS_LABEL]);
		SetButtonTextAndUnderline(R.id.valueCompassBottom, mCompassLabels[BOTTOM_COMPASS_LABEL]);

		switch (ScreenDisplaying) {
		
			case 0:
				// The landscape ILS layout uses btn0..btn5. Portrait uses the left/right pairs.
				if (landscape) {
					SetButtonText(R.id.btn0, 0);
					SetButtonText(R.id.btn1, 1);
					SetButtonText(R.id.btn2, 2);
					SetButtonText(R.id.btn3, 3);
					SetButtonText(R.id.btn4, 4);
					SetButtonText(R.id.btn5, 5);
				} else {
					SetButtonText(R.id.left0, 0);
					SetButtonText(R.id.right0, 1);
					SetButtonText(R.id.left1, 2);
					SetButtonText(R.id.right1, 3);
					SetButtonText(R.id.left2, 4);
					SetButtonText(R.id.right2, 5);
				}
				break;
			
			case 1:
				SetButtonText(R.id.left0, 0);
				SetButtonText(R.id.right0, 1);
				SetButtonText(R.id.left1, 2);
				SetButtonText(R.id.right1, 3);
				SetButtonText(R.id.left2, 4);
				SetButtonText(R.id.right2, 5);
				break;
			
			case 2:
				SetButtonText(R.id.left0, 0);
				SetButtonText(R.id.right0, 1);
				SetButtonText(R.id.left1, 2);
				SetButtonText(R.id.right1, 3);
				SetButtonText(R.id.left2, 4);
				SetButtonText(R.id.right2, 5);
				SetButtonText(R.id.left3, 6);
				SetButtonText(R.id.right3, 7);
				SetButtonText(R.id.left4, 8);
				SetButtonText(R.id.right4, 9);
				break;
			
			case 3:
				SetButtonText(R.id.btnmap0, 0);
				SetButtonText(R.id.btnmap1, 1);
				SetButtonText(R.id.btnmap2, 2);
				SetButtonText(R.id.btnmap3, 3);
				SetButtonText(R.id.btnmap4, 4);
				SetButtonText(R.id.btnmap5, 5);
				SetButtonText(R.id.btnmap6, 6);
				SetButtonText(R.id.btnmap7, 7);
				SetButtonText(R.id.btnmap8, 8);
				SetButtonText(R.id.btnmap9, 9);
				SetButtonText(R.id.btnmap10, 10);
				SetButtonText(R.id.btnmap11, 11);
				SetButtonText(R.id.btnmap12, 12);
				SetButtonText(R.id.btnmap13, 13);
				SetButtonText(R.id.btnmap14, 14);
				SetButtonText(R.id.btnmap15, 15);

				// Slots 16 to 23 are filled only in landscape.
				if (landscape) {
					SetButtonText(R.id.btnmap16, 16);
					SetButtonText(R.id.btnmap17, 17);
					SetButtonText(R.id.btnmap18, 18);
					SetButtonText(R.id.btnmap19, 19);
					SetButtonText(R.id.btnmap20, 20);
					SetButtonText(R.id.btnmap21, 21);
					SetButtonText(R.id.btnmap22, 22);
					SetButtonText(R.id.btnmap23, 23);
				}

				break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

		// Applies the app-wide screen setup before any layout is inflated.
		FIFActivity.SetScreen(this);
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CustomizeScreen.this);

		Configuration config = getResources().getConfiguration();
		// Orientation is fixed for this instance. A rotation recreates the activity and runs this
		// again.
		if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE) ) {
			landscape = true;
		}
		
		// retrieving which button was pressed on Screen DIsplay dialog
		Intent i = getIntent();
		
		// Every extra is optional, and a missing one keeps the field's initial value.
		if (i.hasExtra("CustomizeScreenDisplaying")) {
			Bundle b = i.getExtras();
			ScreenDisplaying = b.getInt("CustomizeScreenDisplaying");
		}

		if (i.hasExtra("MaxScaleOrder")) {
			Bundle b = i.getExtras();
			mMaxOrder = b.getInt("MaxScaleOrder");
		}

		if (i.hasExtra("GeoMapScaleIndex")) {
			Bundle b = i.getExtras();
			mScaleOrder = b.getInt("GeoMapScaleIndex");
		}
		
		if (i.hasExtra("ObjectsNameAppeng")) {
			Bundle b = i.getExtras();
			mPrefNameAppend = b.getString("ObjectsNameAppeng");
		}

		// Captures the vertical-cut baseline before any widget can change it.
		setRestartValues(prefs);

    	switch (ScreenDisplaying) {
    	
    	case 0: {
    		
    		if (landscape) {
    			// setContentView must precede any findViewById. The ILS load touches only arrays,
    			// so its order relative to the layout does not matter.
    			setContentView(R.layout.screencustomize_landscape);
    			LoadWhatToDisplay(prefs, "ScreenLabelValuesILS_L",
    					OpenGLValuesILS.mLabelsListDefaultL, mLabelsListValuesILS, mCompassLabels);
    		} else {
    			setContentView(R.layout.screencustomize);
    			LoadWhatToDisplay(prefs, "ScreenLabelValuesILS_P",
    					OpenGLValuesILS.mLabelsListDefaultP, mLabelsListValuesILS, mCompassLabels);
    		}
    		
    		break;
    	}
    	case 1: {
			
    		// The terrain map uses one layout for both orientations. Prefixes and vertical-cut
    		// keys still differ by orientation.
    		setContentView(R.layout.screencustomize_2dterrainmap);
			
    		if (landscape) {
    			LoadWhatToDisplay(prefs, "ScreenLabel2DTerrainMapL",
    					OpenGLTerrainMap.mLabelsListDefaultL, mLabels2DTerrainMap, mCompassLabels);
				CheckBox checkBox = (CheckBox) findViewById(R.id.displayairspaces);
				checkBox.setChecked(GetDisplayAirspace(prefs, "ScreenLabel2DTerrainMapL"));
				LoadVerticalCutHeight(prefs, "TerrainMapVeritcalCutRatioLandscape");
    		} else {
    			LoadWhatToDisplay(prefs, "ScreenLabel2DTerrainMapP",
    					OpenGLTerrainMap.mLabelsListDefaultP, mLabels2DTerrainMap, mCompassLabels);
				CheckBox checkBox = (CheckBox) findViewById(R.id.displayairspaces);
				checkBox.setChecked(GetDisplayAirspace(prefs, "ScreenLabel2DTerrainMapP"));
				LoadVerticalCutHeight(prefs, "TerrainMapVeritcalCutRatioPortrait");
    		}

			// The arrays must be filled before SetScaleTextAndDisplayShowWhat reads mWhatToShow at
			// the current order.
			LoadResolutionArrays(prefs);

			CheckBox checkBox = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
			checkBox.setChecked(prefs.getBoolean("TerrainMapDisplayVerticalCut", true));
			// Syncs the cut-height seek bar's enabled state with the checkbox just set.
			onTerrainMapDisplayVerticalCutPressed(null);
			
			SetScaleTextAndDisplayShowWhat(mScaleOrder);
			
			loadAircraftAndIconAndTextSize(prefs, "2DTerrainMapAircraftSize", "2DTerrainMapIconSize", "2DTerrainMapTextSize");
			LoadAircraftPosition(prefs, "2DTerrainMap", OpenGLTerrainMap.DEF_AIRCRAFT_POS);
			LoadProjectedPath(prefs, "2DTerrainMap");
			
			LoadTrackDisplayRadio(prefs);
			LoadTrackDotDensity(prefs, "OpenGLTrackDotDensity");
			
			EnableRWYCheckBoxes(mScaleOrder);
			
			SetNotSpecifiedString();

			FillColors();
			
			DisplayActiveLogbookTrack(prefs, mPrefNameAppend);
			
			LoadAirspaceColors(prefs);
			SetColorButtons();
			getAllWidths(prefs);
			loadCRSDisplaying(prefs);
			loadUseProjectedFlightPathForTerrainColor(prefs, "2DTerrainMap");
			loadTerrainShade(prefs, "2DTerrainMap");
			loadMaxVCScale(prefs, "2DTerrainMap");
			loadMaxVCDisplayedHeight(prefs, "2DTerrainMap");
			
    		break;
    	}
    	case 2: {
    		
    		if (landscape) {
    			LoadWhatToDisplay(prefs, "ScreenLabelValuesSmallILS_L",
    					OpenGLValuesSmallILS.mLabelsListDefaultL, mLabelsListValuesSmallILS, mCompassLabels);
    		} else {
    			LoadWhatToDisplay(prefs, "ScreenLabelValuesSmallILS_P",
    					OpenGLValuesSmallILS.mLabelsListDefaultP, mLabelsListValuesSmallILS, mCompassLabels);
    		}
			// The small ILS labels load before the layout because that load touches no views.
			setContentView(R.layout.screencustomize_10buttons);
			
    		break;
    	}
    	case 3: {
    		
    		if (landscape) {
    			
     			setContentView(R.layout.screencustomize_map_landscape);
     			
        		LoadWhatToDisplay(prefs, "ScreenLabelMapL",
        							OpenGLGeoMap.mLabelsListDefaultL, mLabelsListMap, mCompassLabels);	
        		LoadVerticalCutHeight(prefs, "GeoMapVeritcalCutRatioLandscape");
        		
    			// Landscape rows and columns come from the clamped getters and also set row and
    			// button visibility.
    			setLandScapeRowRadioBtns(getNumberOfValueRowsMapLandscape(prefs), getNumberOfValueColumnsMapLandscape(prefs));
    			
    		} else {
    			setContentView(R.layout.screencustomize_map_portrait);
    			LoadWhatToDisplay(prefs, "ScreenLabelMapP",
    					OpenGLGeoMap.mLabelsListDefaultP, mLabelsListMap, mCompassLabels);	
    			EnablePortraitRows(prefs, "ScreenLabelMapP");
    			LoadVerticalCutHeight(prefs, "GeoMapVeritcalCutRatioPortrait");
    		}

			// Resolution arrays load before the checkbox panel is drawn further down.
			LoadResolutionArrays(prefs);

			CheckBox checkBox = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
			checkBox.setChecked(prefs.getBoolean("GeoMapDisplayVerticalCut", true));
			onTerrainMapDisplayVerticalCutPressed(null);

			loadAircraftAndIconAndTextSize(prefs, "GeoMapAircraftSize", "GeoMapIconSize", "GeoMapTextSize");
			LoadAircraftPosition(prefs, "GeoMap", OpenGLGeoMap.DEF_AIRCRAFT_POS);
			LoadProjectedPath(prefs, "GeoMap");
			
			LoadTrackDisplayRadio(prefs);
			LoadTrackDotDensity(prefs, "OpenGLTrackDotDensity");

			SetScaleTextAndDisplayShowWhat(mScaleOrder);
			
			EnableRWYCheckBoxes(mScaleOrder);
			
			SetNotSpecifiedString();

			// Zoom levels are copied before the zoom button is drawn.
			LoadZoomLevels();
			DisplayMobacZoom(mScaleOrder);
			FillColors();
			
			DisplayActiveLogbookTrack(prefs, mPrefNameAppend);
			SetBottomButtonText();
			// Airspace colours must load before SetColorButtons, which reads the VFR pattern
			// colour.
			LoadAirspaceColors(prefs);
			SetColorButtons();
			getAllWidths(prefs);
			loadCRSDisplaying(prefs);
			loadMaxVCScale(prefs, "GeoMap");
			loadMaxVCDisplayedHeight(prefs, "GeoMap");
			loadDisplayTerrain(prefs);
			loadUseProjectedFlightPathForTerrainColor(prefs, "GeoMap");
			loadTerrainShade(prefs, "GeoMap");
			loadTerrainTransparency(prefs, "GeoMap");
			loadTerrainShade(prefs, "GeoMap");
			loadMapRainfallRadar(prefs, "GeoMap");
			// The opacity listener is attached after the views are filled, and it only reacts to
			// user changes anyway.
			setRainfallListener();
			
			loadMetarTafSwitcher(prefs, "");
			
    		break;
    	}    	
    	default:
    		finish();
    		break;
    	}
    	
    	// Runs after the switch for every screen kind, so every layout needs the label buttons
    	// that SetAllButtonsText looks up.
    	SetAllButtonsText();
    	SetCheckBoxesListener();
    	
    }
	
	//	////////////// select which value is displayed on a button /////////////////
	
    private void SelectItemDlg(int id, final int toros) {
    	
        // Item codes are the label type values from TypeOrder, not positions, so the chosen code
        // is stored directly into the slot.
        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        popup.setHasHtmlTags(true);
        
		for (int i = 0; i < OpenGLLabel.TypeOrder.length; i++) {
			
			String text = GetAbbreviationAndDescriptionHtml(OpenGLLabel.TypeOrder[i]);
			CustomMenu.Item item = popup.addMenuItem(OpenGLLabel.TypeOrder[i], -1, text, "", -1);
    		
			// Preselects the item whose type equals the slot's current value in the active
			// screen's array.
			switch (ScreenDisplaying) {
			
			case 0: {

				if (mLabelsListValuesILS[toros] == OpenGLLabel.TypeOrder[i]) {

					item.setSelected(true);
				}
				break;
			}
			case 1: {
				
				if (mLabels2DTerrainMap[toros] == OpenGLLabel.TypeOrder[i]) {
					
					item.setSelected(true);
				}
				break;
			}
			case 2: {
				
				if (mLabelsListValuesSmallILS[toros] == OpenGLLabel.TypeOrder[i]) {
					
					item.setSelected(true);
				}
				break;
			}
			case 3: {
				
				if (mLabelsListMap[toros] == OpenGLLabel.TypeOrder[i]) {
					
					item.setSelected(true);
				}
				break;
			}
			}
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
                -1, new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemCode, int position) {
                    	
                    	// Stores into the active screen's array, then redraws only the pressed
                    	// button.
                    	switch (ScreenDisplaying) {
                    	
                    	case 0:
                    		mLabelsListValuesILS[toros] = menuItemCode;
                    		break;
                    	case 1:
                    		mLabels2DTerrainMap[toros] =  menuItemCode;
                    		break;
                    	case 2:
                    		mLabelsListValuesSmallILS[toros] = menuItemCode;
                    		break;
                    	case 3:
                    		mLabelsListMap[toros] = menuItemCode;
                    		break;
                    	}
                    	
                    	SetButtonText(id, toros);
                    }},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
            mHideUI
        );
        dlg.setTitleBarVisibility(1);
        if (isFinishing() == false)
        	dlg.show();
    }

	private void SelectCompassItemDlg(int id, final int topOrBottom) {

		// Compass labels choose from their own list, TypeCompassOrder.
		CustomMenu popup = new CustomMenu(this);
		popup.setColumnNum(1, 1);
		popup.setType(3);
		popup.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		popup.setHasHtmlTags(true);

		for (int i = 0; i < OpenGLLabel.TypeCompassOrder.length; i++) {

			String text = GetAbbreviationAndDescriptionHtml(OpenGLLabel.TypeCompassOrder[i]);
			CustomMenu.Item item = popup.addMenuItem(OpenGLLabel.TypeCompassOrder[i], -1, text, "", -1);

			if (mCompassLabels[topOrBottom] == OpenGLLabel.TypeCompassOrder[i]) {

				item.setSelected(true);
			}
		}

		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
				-1, new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int menuItemCode, int position) {

				// topOrBottom indexes mCompassLabels, so the choice is saved under the matching
				// compass key.
				mCompassLabels[topOrBottom] = menuItemCode;

				SetButtonTextAndUnderline(id, mCompassLabels[topOrBottom]);
			}},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
				mHideUI
		);
		dlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			dlg.show();
	}
	
////////////////////////////////////////////////////////////////////////////////////////
	//////////// allows to change vertical cut/////////////////////////////////////////////////
	
	public void onTerrainMapDisplayVerticalCutPressed(View view) {
		
		// The seek bar is usable only while the vertical cut is enabled.
		SeekBar vcs = (SeekBar) findViewById(R.id.veticalCutSize);
		CheckBox cb = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
		
		vcs.setEnabled(cb.isChecked());
	}

	//////// handles portait rows number

	public int getPortraitRowNum() {

		// Maps the checked radio to a row count. Any other id, including no selection, gives 2.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.portraitRowSwitch);
		switch (radioGroup.getCheckedRadioButtonId()) {

			case R.id.portratitRow3:
				return 3;
			case R.id.portratitRow4:
				return 4;
		}

		return 2;
	}

	/////////////////////////////////////////////////// licence
	
	public void onLicenceFinish() {
		
		// Result code 2 with no extras tells the caller that the licence check stopped the action.
		// Nothing is saved.
		Intent resultIntent = new Intent();

		setResult(2, resultIntent);
		
		finish();
	}
	
	////////////////////////////////////////////////// Landscape rows and columns
	
	public void onLandscapeColumnClick(View view) {
		
		// Selecting two columns needs the licence check, otherwise the activity closes through
		// onLicenceFinish.
		if (getLandscapeColumnNum() == 2) {
			
			if (!FIFLicence.isNewFeaturesOk()) {
				onLicenceFinish();
				return;
			}
		}
		
		setLandscapeRowNumButtonsVisibility();
	}
	
	public void onLandscapeRowsClick(View view) {
		
		setLandscapeRowNumButtonsVisibility();
	}
	
	public void setLandscapeRowNumButtonsVisibility() {
		
		// Rows 08 to 11 are shown cumulatively: 10 shows 08 and 09, 12 shows all four, and 8 or
		// any other value hides them all.
		switch (getLandscapeRowNum()) {
		
		case 12:
			((TableRow) findViewById(R.id.tableRowLabel08)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel09)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel10)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel11)).setVisibility(View.VISIBLE);
			break;
			
		case 11:
			((TableRow) findViewById(R.id.tableRowLabel08)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel09)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel10)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel11)).setVisibility(View.GONE);
			break;
			
		case 10:
			((TableRow) findViewById(R.id.tableRowLabel08)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel09)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel10)).setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowLabel11)).setVisibility(View.GONE);
			break;
			
		case 9:
			((TableRow) findViewById(R.id.tableRowLabel08)).setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.tableRowLabel09)).setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowLabel10)).setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowLabel11)).setVisibility(View.GONE);
			break;
			
		case 8:
		default:
			((TableRow) findViewById(R.id.tableRowLabel08)).setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowLabel09)).setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowLabel10)).setVisibility(View.GONE);
			((TableRow) findViewById(R.id.tableRowLabel11)).setVisibility(View.GONE);
			break;
		}
		
		// Second-column buttons 12 to 23 use INVISIBLE rather than GONE, so they keep their place
		// in the table when one column is chosen.
		boolean needVisibility = getLandscapeColumnNum() == 2;
		
		((Button) findViewById(R.id.btnmap12)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap13)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap14)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap15)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		
		((Button) findViewById(R.id.btnmap16)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap17)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap18)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap19)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		
		((Button) findViewById(R.id.btnmap20)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap21)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap22)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btnmap23)).setVisibility(needVisibility ? View.VISIBLE : View.INVISIBLE);
	}
	
	public int getLandscapeRowNum() {
		
		// Radios are checked in ascending order. If none of 9 to 12 is checked, 8 is returned.
		if (((RadioButton) findViewById(R.id.landscapeRows09)).isChecked())
			return 9;
		
		if (((RadioButton) findViewById(R.id.landscapeRows10)).isChecked())
			return 10;
		
		if (((RadioButton) findViewById(R.id.landscapeRows11)).isChecked())
			return 11;
		
		if (((RadioButton) findViewById(R.id.landscapeRows12)).isChecked())
			return 12;
		
		return 8;
	}
	
	public void setLandScapeRowRadioBtns(int rowNum, int columnNum) {
		
		// Any row count outside 9..12 checks the 8-row radio, and any column count other than 2
		// checks one column.
		RadioGroup rowsGroup = (RadioGroup) findViewById(R.id.landscapeRows);
		
		switch (rowNum) {
		
		case 9:
			rowsGroup.check(R.id.landscapeRows09);
			break;
			
		case 10:
			rowsGroup.check(R.id.landscapeRows10);
			break;
			
		case 11:
			rowsGroup.check(R.id.landscapeRows11);
			break;
			
		case 12:
			rowsGroup.check(R.id.landscapeRows12);
			break;
			
		case 8:
		default:
			rowsGroup.check(R.id.landscapeRows08);
			break;
		}
		
		RadioGroup columnsGroup = (RadioGroup) findViewById(R.id.landscapeColumns);
		
		switch (columnNum) {
		
		case 2:
			columnsGroup.check(R.id.landscapeColumn2);
			break;
			
		case 1:
		default:
			columnsGroup.check(R.id.landscapeColumn1);
			break;
		}
		
		// Visibility is recomputed from the radios just checked.
		setLandscapeRowNumButtonsVisibility();
	}

    //	returns num of value COLUMNS for Land orientation
	private int getLandscapeColumnNum() {
		
		// Only the two-column radio is inspected, and anything else means one column.
		if (((RadioButton) findViewById(R.id.landscapeColumn2)).isChecked())
			return 2;
		
		return 1;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//////////// TERRAIN - max zoom for vertical cut
    
    private void setMaxVCScaleButtonText(int vcZoom) {
    	
        // Stores the order and shows its name in the user's distance unit.
        mMaxVCZoom = vcZoom;

    	String name = MapScale.GetResolutionText(NavigationEngine.getDistUnit(), mMaxVCZoom);
    	
    	((Button) findViewById(R.id.maxVCZoom)).setText(name);
    }
	
	public void onMaxVCZoomPressed(View view) {

        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		// Built like the map scale menu but with a fixed limit of 9 instead of mMaxOrder. The item
		// code becomes the new vertical-cut order.
		popup.setItems(MapScale.GetResolutionStrings(9));
		
		try {
			popup.findItem(mMaxVCZoom).setSelected(true);
		} catch (Exception ex) {
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
                -1, new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemCode, int position) {
                    	
                    	setMaxVCScaleButtonText(menuItemCode);
                    }},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
            mHideUI
        );
        dlg.setTitleBarVisibility(1);
        if (isFinishing() == false)
        	dlg.show();
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////// TERRAIN - max displayed height for vertical cut
	
	private void setMaxVCDisplayedHeightButtonText(int order) {
		
		mMaxVCHeightOrder = order;
		
		String name = MapScale.getVCHeightName(this, NavigationEngine.getAltUnit(), mMaxVCHeightOrder);
		
		((Button) findViewById(R.id.maxVCDisplayedHeight)).setText(name);
	}
	
	public void onMaxVCDisplayedHeightPressed(View view) {
		
		// Changing the displayed height needs the licence check, otherwise the activity closes
		// through onLicenceFinish.
		if (!FIFLicence.isNewFeaturesOk()) {
			onLicenceFinish();
			return;
		}
		
        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		popup.setItems(MapScale.getVerticalCutMaxHeightsStringArray(this, NavigationEngine.getAltUnit()));
		
		try {
			// Preselects by position with getItem, where the scale menus use findItem.
			popup.getItem(mMaxVCHeightOrder).setSelected(true);
		} catch (Exception ex) {
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
                -1, new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemCode, int position) {
                    	
                    	setMaxVCDisplayedHeightButtonText(menuItemCode);
                    }},
				new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				},
            mHideUI
        );
        dlg.setTitleBarVisibility(1);
        if (isFinishing() == false)
        	dlg.show();
	}

	//////////////////////////////////////////////////////////////////////////////
	//////////// rainfall radar
	
	// opacity in percent, from 20 to 100
	private int getRainfallOpacity() {
		
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
		
		// The bar runs 0..80 and 20 is added, giving opacity 20..100 percent. The clamps keep any
		// out-of-range progress inside that span.
		int value = mSeekBar.getProgress() + 20;
		
		if (value > 100)
			value = 100;
		
		if (value < 20)
			value = 20;
		
		return value;
	}
	
	private void setRainfallListener () {
		
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										boolean fromUser) {
				
				// Only user moves update the text. setRainfallViews refreshes the text itself
				// after a programmatic setProgress.
				if (fromUser)
					setRainfallOpacityText();
			}
		});
	}
	
	private void setRainfallOpacityText() {
		
		TextView textView = (TextView) findViewById(R.id.rainfallOpacityValue);
		
		textView.setText(getRainfallOpacity() + "%");
	}
	
	private void setRainfallViews(RainfallRadarSet radarSet) {
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.enableRainfallRadar);
		checkBox.setChecked(radarSet.isEnabled);
		
		Button button = (Button) findViewById(R.id.rainfallRadarOverlap);
		// Button tags hold the real values: an Integer overlap and a FileSource.
		// saveMapRainfallRadar casts them back, so those types must not change.
		button.setTag(radarSet.overlap);
		button.setText(radarSet.getOverlapName(this));
		
		button = (Button) findViewById(R.id.rainfallRadarSelect);
		button.setTag(radarSet.source);
		button.setText(radarSet.source.getFilenameWithoutAppendix());
		
		SeekBar seekBar = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
		seekBar.setMax(80);
		// Opacity 60 becomes progress 40, and the text is refreshed explicitly.
		seekBar.setProgress(radarSet.opacity - 20);
		setRainfallOpacityText();
	}
	
	private void loadMapRainfallRadar(SharedPreferences prefs, String Append) {
		
		// Fills a new set from preferences under the given suffix, then shows it in the views.
		RainfallRadarSet radarSet = new RainfallRadarSet();
		radarSet.loadFromPrefs(prefs, Append);
		
		setRainfallViews(radarSet);
	}
	
	private void loadDefaultMapRainfallRadar() {
		
		RainfallRadarSet radarSet = new RainfallRadarSet();
		setRainfallViews(radarSet);
	}
	
	private void saveMapRainfallRadar(SharedPreferences.Editor editor, String Append) {
		
		// Builds a new set entirely from the widgets and their tags, then lets it write itself.
		RainfallRadarSet radarSet = new RainfallRadarSet();
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.enableRainfallRadar);
		radarSet.isEnabled = checkBox.isChecked();
		
		Button button = (Button) findViewById(R.id.rainfallRadarOverlap);
		radarSet.overlap = (Integer) button.getTag();

		button = (Button) findViewById(R.id.rainfallRadarSelect);
		radarSet.source = (FileSource) button.getTag();
		
		radarSet.opacity = getRainfallOpacity();
		
		radarSet.saveToPrefs(editor, Append);
	}

	public void onRainfallRadarOverlapPressed(View view) {
		
		CustomMenu popup = new CustomMenu(this);
		popup.setColumnNum(1, 1);
		popup.setType(3);
		popup.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		popup.setItems(RainfallRadarSet.getAllOverlaps(this));
		
		// The current overlap is read back from the tag. A missing menu item leaves nothing
		// preselected.
		int overlap = (Integer) ((Button) findViewById(R.id.rainfallRadarOverlap)).getTag();
		
		CustomMenu.Item item = popup.getItem(overlap);
		if (item != null)
			item.setSelected(true);
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
								-1, new CustomMenuDlg.OnMenuItemClickListener() {
									@Override
									public void menuItemPressed(int menuItemCode, int position) {
										
										Button btn = (Button) findViewById(R.id.rainfallRadarOverlap);
										
										// Tag and text change together so save reads the chosen
										// code.
										btn.setTag(menuItemCode);
										btn.setText(RainfallRadarSet.getOverlapName(CustomizeScreen.this, menuItemCode));
									}},
									new CustomMenuDlg.OnDetachedFromWindow() {
										@Override
										public void detachedFromWindow() {
										}
									},
									mHideUI
							);
		dlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			dlg.show();
	}
	
	public void onRainfalRadarSourcePressed(View view) {
		
		// Opens the radar source's web page through FIFActivity.
		FIFActivity.openPage(this, "https://www.rainviewer.com/");
	}
	
	public void onRainfallRadarSelectPressed(View view) {
		
		CustomMenu popup = new CustomMenu(this);
		popup.setColumnNum(1, 1);
		popup.setType(3);
		popup.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		
		// The current source comes from the button tag. With no source list the menu is not shown.
		// Item codes are positions in the array captured for the listener.
		FileSource currentFileSource = (FileSource) ((Button) findViewById(R.id.rainfallRadarSelect)).getTag();
		FileSource allFileSources[] = RainfallRadarSet.getAllFileSources(this);
		
		if (allFileSources == null)
			return;

		for (int i = 0; i < allFileSources.length; i++) {
			
			CustomMenu.Item item;
			item = popup.addMenuItem(i, -1, allFileSources[i].getFilenameWithoutAppendix(), "", -1);
			item.setSelected(allFileSources[i].isEqual(currentFileSource));
		}
		
		final FileSource fileSources[] = allFileSources;
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
								-1, new CustomMenuDlg.OnMenuItemClickListener() {
									@Override
									public void menuItemPressed(int menuItemCode, int position) {
										
										Button btn = (Button) findViewById(R.id.rainfallRadarSelect);
										
										// Stores the chosen FileSource object as the tag for
										// saving.
										btn.setTag(fileSources[menuItemCode]);
										btn.setText(fileSources[menuItemCode].getFilenameWithoutAppendix());
									}},
								new CustomMenuDlg.OnDetachedFromWindow() {
									@Override
									public void detachedFromWindow() {
									}
								},
								mHideUI
							);
		dlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			dlg.show();
	}

	//	loads max zoom for vertical cut
	private void loadMaxVCScale(SharedPreferences prefs, String Append) {
		
		// MapScale resolves the stored maximum order for this suffix.
		int scale = MapScale.getMaxScaleVC(prefs, Append);
		
		setMaxVCScaleButtonText(scale);
	}
	
	//	loads use projected flight path for terrain coloring
	private void loadUseProjectedFlightPathForTerrainColor(SharedPreferences prefs, String Append) {
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		
		// The key is built by OpenGLElev from the suffix, with true as the default.
		checkBox.setChecked(prefs.getBoolean(
							OpenGLElev.getUseProjectedFlightPathKey(Append),
							true));
	}
	
	//	sets check button of use projected flight path for terrain coloring
	private void setUseProjectedFlightPathForTerrainColor(boolean enable) {
		
		CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		cb.setChecked(enable);
	}
	
	private void loadDisplayTerrain(SharedPreferences prefs) {
		
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		// A fixed key with false as the default, used only by the geographic map.
		cb.setChecked(prefs.getBoolean("GeoMapDisplayTerrain", false));
	}
	
	//	sets check button of display terrain
	private void setDisplayTerrain(boolean enable) {
		
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		cb.setChecked(enable);
	};

	//	loads terrain shade
	private void loadTerrainShade(SharedPreferences prefs, String Append) {
		
		CheckBox shadeCB = (CheckBox) findViewById(R.id.cbShadeTerrain);
		
		// The shade key is built by OpenGLElev from the suffix, with true as the default.
		shadeCB.setChecked(prefs.getBoolean(
							OpenGLElev.getShadeTerrainKey(Append),
							true));
	}
	
	//	sets check button of terrain shade
	private void setTerrainShade(boolean enable) {
		
		CheckBox cb = (CheckBox) findViewById(R.id.cbShadeTerrain);
		cb.setChecked(enable);
	};

	//	loads terrain transparency
	private void loadTerrainTransparency(SharedPreferences prefs, String Append) {
		
		// Alpha runs 0..255, and the default 255 puts the seek bar at its top.
		int alpha = prefs.getInt(
							OpenGLElev.getTerrainAlphaKey(Append),
							255);
		
		setTerrainTransparency(alpha);
	}
	
	//	sets terrain transparency seek bar
	private void setTerrainTransparency(int alpha) {
		
		SeekBar s = (SeekBar) findViewById(R.id.terrainTransparence);
        // The seek bar range is set equal to the alpha range, so progress is stored unchanged.
        s.setMax(255);
        s.setProgress(alpha);
	};

	//	saves use project flight path fo terrain coloring
	private void saveUseProjectedFlightPathForTerrainColor(SharedPreferences.Editor editor, String Append) {
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		
		editor.putBoolean(OpenGLElev.getUseProjectedFlightPathKey(Append), checkBox.isChecked());
	}

	//	saves terrain shade
	private void saveTerrainShade(SharedPreferences.Editor editor, String Append) {
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.cbShadeTerrain);
		
		editor.putBoolean(OpenGLElev.getShadeTerrainKey(Append), checkBox.isChecked());
	}
	
	//	saves display terrain
	private void saveDisplayTerrain(SharedPreferences.Editor editor) {
		
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		
		editor.putBoolean("GeoMapDisplayTerrain", cb.isChecked());
	}

	//	saves terrain transparency
	private void saveTerrainTransparency(SharedPreferences.Editor editor, String Append) {
		
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.terrainTransparence);
		
		int alpha = mSeekBar.getProgress();
		
		// Progress is saved directly as alpha.
		editor.putInt(OpenGLElev.getTerrainAlphaKey(Append), alpha);
	}

	//	saves max zoom for vertical cut
	private void saveMaxVCScale(SharedPreferences.Editor editor, String Append) {
		
		// Saves the order last set by setMaxVCScaleButtonText.
		editor.putInt(MapScale.getMaxScalePrefsKey(Append), mMaxVCZoom);
	}

	//	saves max displayed height for vertical cut
	private void saveMaxVCDisplayedHeight(SharedPreferences.Editor editor, String Append) {
		
		// Saves the position last set by setMaxVCDisplayedHeightButtonText.
		editor.putInt(MapScale.getMaxVCHeightPrefsKey(Append), mMaxVCHeightOrder);
	}
	
	//	loads max displayed height for vertical cut
	private void loadMaxVCDisplayedHeight(SharedPreferences prefs, String Append) {
		
		// MapScale resolves the stored height order for this suffix.
		setMaxVCDisplayedHeightButtonText(MapScale.getMaxVCHeightOrder(prefs, Append));
	}

	public void onTrackRadioClick(View v ) {
		
		// Reads the group on each click. The value is written only on save.
		if (((RadioGroup) findViewById(R.id.trackSwitch)).getCheckedRadioButtonId() == R.id.dotTrack) {
			mDisplayDots = true;
		} else {
			mDisplayDots = false;
		}
	}
	
	public void onCRSWidthPressed(View v ) {
		
		// Width type indices: CRS 0, BRG1 1, route 2, track 3, holding pattern 4, BRG2 5.
		openWidthDlg(0);
	}
	
	public void onBRG1WidthPressed(View v ) {
		
		openWidthDlg(1);
	}
	
	public void onBRG2WidthPressed(View v ) {
		
		openWidthDlg(5);
	}
	
	public void onRouteWidthPressed(View v ) {
		
		openWidthDlg(2);
	}

	public void onTrackWidthPressed(View v ) {
		
		openWidthDlg(3);
	}

	public void onHPWidthPressed(View v ) {
		
		openWidthDlg(4);
	}
	

	public void onOptionMenuPressed(View v) {
	
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// METAR and TAF display switch
	
	// saves metar and taf switcher
	private void saveMetarTafSwitcherToPref(SharedPreferences prefs, String Append) {
		
		// Given the preferences object, not the shared editor, so OpenGLDatabaseObjects persists
		// this value itself.
		OpenGLDatabaseObjects.saveMetarTafSwitcherToPreferencies(prefs, Append, metarTafSwitcher);
	}

	// loads metar and taf switcher
	private void loadMetarTafSwitcher(SharedPreferences prefs, String Append) {
		
		// The key comes from OpenGLDatabaseObjects with this suffix, and 0 is the default.
		metarTafSwitcher = prefs.getInt(OpenGLDatabaseObjects.getMetarTafStateKey(Append), 0);
		
		setMetarTafSwitchButtonText();
	}

	//	sets text of metar and taf position switcher
	private void setMetarTafSwitchButtonText() {
		
		// An out-of-range value falls back to 0. Without the licence the value is forced to 0 and
		// the button disabled before its text is set.
		if ((metarTafSwitcher < 0) || (metarTafSwitcher >= OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length))
			metarTafSwitcher = 0;
		
		Button btn = (Button) findViewById(R.id.metarTafSwitch);
		
		if (!FIFLicence.isNewFeaturesOk()) {
			metarTafSwitcher = 0;
			btn.setEnabled(false);
		}
		
		btn.setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[metarTafSwitcher]);
	}
	
	public void onMetarTafSwitchPressed(View view) {
		
        CustomMenu popup = new CustomMenu(this);
        popup.setColumnNum(1, 1);
        popup.setType(3);
        popup.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		popup.setItems(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS);
		
		// Preselects only a value that indexes the string table.
		if ((metarTafSwitcher >= 0) && (metarTafSwitcher < OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length)) {
			popup.getItem(metarTafSwitcher).setSelected(true);
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, popup,
						-1, new CustomMenuDlg.OnMenuItemClickListener() {
							@Override
							public void menuItemPressed(int menuItemCode, int position) {
								
								// The item code is the position in METAR_TAF_LOOP_STRINGS, stored
								// directly and shown on the button.
								metarTafSwitcher = menuItemCode;
								
								Button btn = (Button) findViewById(R.id.metarTafSwitch);
								btn.setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[metarTafSwitcher]);
							}},
			new CustomMenuDlg.OnDetachedFromWindow() {
				@Override
				public void detachedFromWindow() {
				}
			},
			mHideUI
		);
		dlg.setTitleBarVisibility(1);
		if (isFinishing() == false)
			dlg.show();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////// help
	
	public void onMetarTafSwitchHelpPressed(View view) {
		// Opens the help page for this switch through MyPrefs.
		MyPrefs.openPage(this, "http://www.docs-host.example/downloads/helper_app_guides/metar_taf_screen_customize/");
	}
}
