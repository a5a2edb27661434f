/*
 * Lets the user edit, for one display screen, which data labels fill that screen's buttons. For
 * the terrain map and the geographic map it also edits object filters for each map scale, plus
 * sizes, colours, line widths and terrain options, all stored in default shared preferences.
 * onCreate reads the intent extras, records the vertical-cut flags needed for the restart check,
 * inflates a layout chosen by ScreenDisplaying and orientation, and fills every control from
 * preferences or from the renderer classes. Edits live only in the widgets and in this activity's
 * fields until onsavepressed gathers them into one Editor, pushes some values straight into
 * renderer classes, commits, and returns RESULT_OK with an optional restart flag. The default
 * buttons reset fields and widgets without saving, and Cancel just finishes.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * ScreenDisplaying picks one of four modes, 0 to 3, and almost every method branches on it. Modes
 * 1 and 3 are the map screens with filters, colours and seek bars; modes 0 and 2 only edit button
 * labels. Any other value makes onCreate finish the activity.
 */
public class CustomizeScreen extends Activity 
{
	/**
	 * These suffixes are appended to a screen's label key prefix to store its two compass labels,
	 * for example "ScreenLabelMapP" + "TopCompassValueKey". LoadWhatToDisplay and
	 * SaveCompassLabels must build the keys the same way, or saved compass choices are not found
	 * again.
	 */
	static public final String BOTTOM_COMPASS_VALUE_KEY="BottomCompassValueKey";
	static public final String TOP_COMPASS_VALUE_KEY="TopCompassValueKey";
	/**
	 * Compass labels used when no stored value exists and when a default button is pressed. Like
	 * the other label entries, they are OpenGLLabel type ids, not button positions.
	 */
	static public final int DEFAULT_BOTTOM_COMPASS_LABEL=13;
	static public final int DEFAULT_TOP_COMPASS_LABEL=3;
	/**
	 * Slot indexes into mCompassLabels: slot 0 feeds the top compass button and slot 1 the bottom
	 * one. SaveCompassLabels relies on this order.
	 */
	static public final int TOP_COMPASS_LABEL=0;
	static public final int BOTTOM_COMPASS_LABEL=1;
	
	/**
	 * The aircraft position seek bar works in hundredths of the screen. A stored fraction of 0.25
	 * shows as progress 25, and any stored value above 0.40 is clamped to progress 40.
	 */
	static private final int MIN_AIRCRAFT_POS=0;
	static private final int MAX_AIRCRAFT_POS=40;
	/**
	 * Percent range for the aircraft, icon and text size seek bars. A stored factor of 1.0 is 100
	 * percent, which is progress 40 on a bar whose max is 180 - 60 = 120.
	 */
	static private final int MIN_SIZE=60;
	static private final int MAX_SIZE=180;
	/**
	 * Resolution of the vertical-cut seek bar. Its 0..100 progress maps onto height ratios from
	 * 7.0 down to 3.0, so the bar runs backwards relative to the ratio.
	 */
	static private final int VERTICAL_CUT_SEEK_MAX=100;
	
	private boolean		mHideUI=false;
	/**
	 * Highest scale order that the resolution controls may reach. The value 1000 applies only when
	 * the intent carries no MaxScaleOrder extra.
	 */
	private int			mMaxOrder=1000;
	/**
	 * Suffix from the ObjectsNameAppeng extra. It is appended to the per-scale filter keys and to
	 * the logbook-track key, so different callers keep separate filter sets under the same base
	 * names.
	 */
	private String 		mPrefNameAppend=new String("");
	/**
	 * Working copies of the label type ids for each screen's buttons. Each array's length is the
	 * number of button slots that screen offers, and only the array matching ScreenDisplaying is
	 * read or written.
	 */
	private int [] 		mLabels2DTerrainMap=new int [6];
	private int [] 		mLabelsListValuesSmallILS=new int[10];
	private int [] 		mLabelsListValuesILS=new int[6];
	private int [] 		mLabelsListMap=new int[12];
	private int []		mCompassLabels=new int[2];
	/**
	 * Vertical-cut checkbox values as stored when the activity opened. needRestart compares them
	 * against the committed values.
	 */
	private boolean		mOldTerrainDisplayVerticalCut=true;
	private boolean		mOldMapDisplayVerticalCut=true;
	
	/**
	 * Filter state for each scale, indexed by scale order. Entries stay null until
	 * LoadResolutionArrays runs, and only screens 1 and 3 call it, so anything that reads these
	 * arrays must run only on those screens.
	 */
	private WhatToShowResolution mWhatToShow []=new WhatToShowResolution[MapScale.getScaleCount()];
	private RadarToShowResolution mWhatToShowRadar []=new RadarToShowResolution[MapScale.getScaleCount()];
	private AirspaceToShowResolution mWhatToShowAirspaces []=new AirspaceToShowResolution[MapScale.getScaleCount()];
	/**
	 * Editable copy of the MOBAC zoom level for each scale order. It is copied back into MapScale
	 * only when the geo map is saved.
	 */
	private int [] mMapZoomLevels=new int [MapScale.mMapZoomDefLevels.length];
	/**
	 * Track drawing mode: true for dots, false for a continuous line. It is kept in step with the
	 * dotTrack and lineTrack radios.
	 */
	private boolean mDisplayDots=true;
	boolean landscape=false;

	/**
	 * ScreenDisplaying comes from the CustomizeScreenDisplaying extra and is 0 when the extra is
	 * missing. mScaleOrder is the scale index whose filters the checkboxes currently show.
	 */
	int		ScreenDisplaying=0;
	int		mScaleOrder=0;
	/**
	 * Colour components range from 0 to 1. On screens 1 and 3, FillColors replaces these initial
	 * values with the renderers' current colours before any colour button is painted.
	 */
	private float mCRSFillR=0.0f, mCRSFillG=1.0f, mCRSFillB=0.0f, mCRSFillA=1.0f;
	private float mCRSOutlineR=0.0f, mCRSOutlineG=0.2f, mCRSOutlineB=0.0f, mCRSOutlineA=1.0f;
	private GLColor mNAV1_BRGFillColor=new GLColor(0.0f, 1.0f, 1.0f, 1.0f);
	private GLColor mNAV1_BRGOutlineColor=new GLColor(0.0f, 0.1f, 0.1f, 1.0f);
	private GLColor mNAV2_BRGFillColor=new GLColor(1.0f, 1.0f, 0.0f, 1.0f);
	private GLColor mNAV2_BRGOutlineColor=new GLColor(0.3f, 0.3f, 0.0f, 1.0f);
	private GLColor mRouteFillColor=new GLColor(1.0f, 0.0f, 1.0f, 1.0f);
	private GLColor mRouteOutlineColor=new GLColor(0.45f, 0.1f, 0.25f, 1.0f);
	private float mTrackFillR=1.0f, mTrackFillG=0.3882353f, mTrackFillB=0.2784314f, mTrackFillA=1.0f;
	private float mTrackOutlineR=0.54509807f, mTrackOutlineG=0.54509807f, mTrackOutlineB=0.54509807f, mTrackOutlineA=1.0f;
	private float mHPFillR=0.9f, mHPFillG=0.9f, mHPFillB=0.9f, mHPFillA=1.0f;
	private float mHPOutlineR=0.25f, mHPOutlineG=0.25f, mHPOutlineB=0.25f, mHPOutlineA=1.0f;
	/**
	 * Line width factors indexed by width type, as used by the width handlers: 0 CRS, 1 NAV1
	 * bearing, 2 route, 3 track, 4 holding pattern, 5 NAV2 bearing.
	 */
	private float[] mMapLineWidths = new float[FIFRenderer.WIDTH_NUM];
	/**
	 * mMaxVCZoom is the chosen maximum scale order for the vertical cut, and mCRSDisplay is the
	 * chosen CRS display option index. Both are saved under keys that depend on the screen mode.
	 */
	private int mMaxVCZoom=0;
	private int mCRSDisplay=0;
	/**
	 * Airspace colour set being edited. It stays null until LoadAirspaceColors runs, which must
	 * happen before SetColorButtons because that method reads its pattern outline colour.
	 */
	private AirspaceColors mAirspaceColors=null;

	/**
	 * Steps must run in this order. setRestartValues reads preferences before anything is saved.
	 * Each case calls setContentView before its findViewById calls. LoadResolutionArrays comes
	 * before SetScaleTextAndDisplayShowWhat, because the latter reads mWhatToShow.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Landscape chooses different layouts and separate _L or L preference keys, so one screen
		// keeps independent portrait and landscape label sets.
		if (this.getResources().getConfiguration().orientation== android.content.res.Configuration.ORIENTATION_LANDSCAPE)
			landscape=true;
		else
			landscape=false;
		
		// Every extra is optional, and a missing one leaves the field initialiser in force. For
		// example, with no GeoMapScaleIndex the filters open at scale order 0.
		Intent data=getIntent();
		if (data.hasExtra("CustomizeScreenDisplaying"))
			 ScreenDisplaying=	data.getExtras().getInt("CustomizeScreenDisplaying");
		if (data.hasExtra("MaxScaleOrder"))
			mMaxOrder=data.getExtras().getInt("MaxScaleOrder");
		if (data.hasExtra("GeoMapScaleIndex"))
			mScaleOrder=data.getExtras().getInt("GeoMapScaleIndex");
		if (data.hasExtra("ObjectsNameAppeng"))
			mPrefNameAppend=data.getExtras().getString("ObjectsNameAppeng");
		
		// Must run before any save, so that needRestart can later compare the values from opening
		// time with the committed ones.
		setRestartValues(prefs);
		switch(ScreenDisplaying)
		{
		case 0:
			if (landscape)
			{
				setContentView(R.layout.screencustomize_landscape);
				// Loads six label ids and both compass labels for the full ILS screen. Any missing
				// key falls back to the OpenGLValuesILS default array for the current orientation.
				LoadWhatToDisplay(prefs,"ScreenLabelValuesILS_L", OpenGLValuesILS.mLabelsListDefaultL, mLabelsListValuesILS, mCompassLabels);
			}
			else
			{
				setContentView(R.layout.screencustomize);
				LoadWhatToDisplay(prefs,"ScreenLabelValuesILS_P", OpenGLValuesILS.mLabelsListDefaultP, mLabelsListValuesILS, mCompassLabels);
			}
			break;
		case 1:
			// The terrain map uses a single layout for both orientations; only the preference keys
			// differ between them.
			setContentView(R.layout.screencustomize_2dterrainmap);
			if (landscape)
			{
				LoadWhatToDisplay(prefs,"ScreenLabel2DTerrainMapL", OpenGLTerrainMap.mLabelsListDefaultL, mLabels2DTerrainMap, mCompassLabels);
				// The airspace checkbox is stored under the orientation's label prefix plus
				// "DisplayAirspace". The cut ratio is stored under a separate key for each
				// orientation.
				CheckBox cb=(CheckBox)findViewById(R.id.displayairspaces);
				cb.setChecked(GetDisplayAirspace(prefs,"ScreenLabel2DTerrainMapL"));
				LoadVerticalCutHeight(prefs, "TerrainMapVeritcalCutRatioLandscape");
			}
			else
			{
				LoadWhatToDisplay(prefs,"ScreenLabel2DTerrainMapP", OpenGLTerrainMap.mLabelsListDefaultP, mLabels2DTerrainMap, mCompassLabels);
				CheckBox cb=(CheckBox)findViewById(R.id.displayairspaces);
				cb.setChecked(GetDisplayAirspace(prefs,"ScreenLabel2DTerrainMapP"));
				LoadVerticalCutHeight(prefs, "TerrainMapVeritcalCutRatioPortrait");
			}
			LoadResolutionArrays(prefs);
			// The vertical-cut flag is shared by both orientations, unlike the cut ratio loaded
			// above.
			CheckBox cb=(CheckBox)findViewById(R.id.TerrainMapDisplayVerticalCut);
			cb.setChecked(prefs.getBoolean("TerrainMapDisplayVerticalCut", true));
			// Calling setChecked does not run this handler, so it is called directly to enable or
			// disable the height seek bar to match the loaded checkbox.
			onTerrainMapDisplayVerticalCutPressed(null);
			// Shows the scale name and that scale's filters for the order the caller passed in;
			// this needs mWhatToShow to be loaded already.
			SetScaleTextAndDisplayShowWhat(mScaleOrder);
			loadAircraftAndIconAndTextSize(prefs,"2DTerrainMapAircraftSize", "2DTerrainMapIconSize", "2DTerrainMapTextSize");
			LoadAircraftPosition(prefs, "2DTerrainMap", OpenGLTerrainMap.DEF_AIRCRAFT_POS);
			LoadProjectedPath(prefs, "2DTerrainMap");
			LoadTrackDisplayRadio(prefs);
			LoadTrackDotDensity(prefs,"OpenGLTrackDotDensity");
			// The RWY labels box follows the RWY checkbox set just above by DisplayShowWhatMap, so
			// it is refreshed after that.
			EnableRWYCheckBoxes(mScaleOrder);
			SetNotSpecifiedString();
			// Colours come from the renderer classes, not from preferences. SetColorButtons paints
			// them only after LoadAirspaceColors, because it also needs the airspace colours.
			FillColors();
			DisplayActiveLogbookTrack(prefs, mPrefNameAppend);
			LoadAirspaceColors(prefs);
			SetColorButtons();
			getAllWidths(prefs);
			loadCRSDisplaying(prefs);
			loadUseProjectedFlightPathForTerrainColor(prefs, "2DTerrainMap");
			loadTerrainShade(prefs, "2DTerrainMap");
			loadMaxVCScale(prefs,"2DTerrainMap");
			break;
		case 2:
			// Loading the labels before setContentView is fine here, because LoadWhatToDisplay
			// touches no views. The ten-button ILS screen edits nothing but labels.
			if (landscape)
				LoadWhatToDisplay(prefs,"ScreenLabelValuesSmallILS_L", OpenGLValuesSmallILS.mLabelsListDefaultL, mLabelsListValuesSmallILS, mCompassLabels);
			else
				LoadWhatToDisplay(prefs,"ScreenLabelValuesSmallILS_P", OpenGLValuesSmallILS.mLabelsListDefaultP, mLabelsListValuesSmallILS, mCompassLabels);
			setContentView(R.layout.screencustomize_10buttons);
			break;
		case 3:
			if (landscape)
			{
				setContentView(R.layout.screencustomize_map_landscape);
				LoadWhatToDisplay(prefs, "ScreenLabelMapL", OpenGLGeoMap.mLabelsListDefaultL, mLabelsListMap, mCompassLabels);
				LoadVerticalCutHeight(prefs, "GeoMapVeritcalCutRatioLandscape");
			}
			else
			{
				setContentView(R.layout.screencustomize_map_portrait);
				LoadWhatToDisplay(prefs, "ScreenLabelMapP", OpenGLGeoMap.mLabelsListDefaultP, mLabelsListMap, mCompassLabels);
				// The portrait map layout has a third button row, shown or hidden according to the
				// stored ScreenLabelMapPThirdRow flag.
				Enable3Rows(prefs,"ScreenLabelMapP");
				LoadVerticalCutHeight(prefs, "GeoMapVeritcalCutRatioPortrait");
			}
			LoadResolutionArrays(prefs);
			// Reuses the cb variable declared in case 1. The geo map keeps its vertical-cut flag
			// under its own key but uses the same checkbox id.
			cb=(CheckBox)findViewById(R.id.TerrainMapDisplayVerticalCut);
			cb.setChecked(prefs.getBoolean("GeoMapDisplayVerticalCut", true));
			onTerrainMapDisplayVerticalCutPressed(null);
			loadAircraftAndIconAndTextSize(prefs,"GeoMapAircraftSize", "GeoMapIconSize", "GeoMapTextSize");
			LoadAircraftPosition(prefs, "GeoMap", OpenGLGeoMap.DEF_AIRCRAFT_POS);
			LoadProjectedPath(prefs, "GeoMap");
			LoadTrackDisplayRadio(prefs);
			LoadTrackDotDensity(prefs,"OpenGLTrackDotDensity");
			SetScaleTextAndDisplayShowWhat(mScaleOrder);
			EnableRWYCheckBoxes(mScaleOrder);
			SetNotSpecifiedString();
			// Copies MapScale's current zoom levels into mMapZoomLevels before DisplayMobacZoom
			// reads them.
			LoadZoomLevels();
			DisplayMobacZoom(mScaleOrder);
			FillColors();
			DisplayActiveLogbookTrack(prefs, mPrefNameAppend);
			// Only the geo map screen gives the two default buttons their two-line low and high
			// resolution captions.
			SetBottomButtonText();
			LoadAirspaceColors(prefs);
			SetColorButtons();
			getAllWidths(prefs);
			loadCRSDisplaying(prefs);
			loadMaxVCScale(prefs,"GeoMap");
			loadDisplayTerrain(prefs);
			loadUseProjectedFlightPathForTerrainColor(prefs, "GeoMap");
			loadTerrainShade(prefs, "GeoMap");
			loadTerrainTransparency(prefs, "GeoMap");
			loadTerrainShade(prefs, "GeoMap");
			break;
		default:
			// Unknown mode: the activity closes without inflating a layout.
			finish();
		}
		// Runs for every mode. Both compass buttons are used without a null check, so every layout
		// reaching this point must contain valueCompassTop and valueCompassBottom.
		SetAllButtonsText();	
		SetCheckBoxesListener();
	}

	/**
	 *  set listeners for objects check boxes
	 */
	private void SetCheckBoxesListener() 
	{
		// Only the two map screens have the object checkboxes. Case 3 falls into case 1's code, so
		// both get the same long-press handlers.
		switch(ScreenDisplaying)
		{
		case 3:
		case 1:
			CheckBox cb=(CheckBox)findViewById(R.id.cbtwpt);
			cb.setOnLongClickListener(new CheckBox.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
					// A long press opens the detail dialog whether or not the box is checked.
					// Returning true consumes the event, so the ordinary click handler does not
					// also toggle the box.
					FIFActivity.LongTapAction(100,CustomizeScreen.this);
					openNavItemDetailTWPT();
					return true;
				}
			});
			cb=(CheckBox)findViewById(R.id.cbapt);
			cb.setOnLongClickListener(new CheckBox.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
					FIFActivity.LongTapAction(100,CustomizeScreen.this);
					openNavItemDetailAPT();
					return true;
				}
			});
			cb=(CheckBox)findViewById(R.id.cbwpt);
			cb.setOnLongClickListener(new CheckBox.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
					FIFActivity.LongTapAction(100,CustomizeScreen.this);
					openNavItemDetailWPT();
					return true;
				}
			});
			cb=(CheckBox)findViewById(R.id.cbrwy);
			cb.setOnLongClickListener(new CheckBox.OnLongClickListener() 
			{
				public boolean onLongClick(View v) 
				{
					FIFActivity.LongTapAction(100,CustomizeScreen.this);
					openNavItemDetailRWY();
					return true;
				}
			});
			break;
		}
	}

	/**
	 * set background states for objects check boxes
	 */
	private void setCheckBoxStates() 
	{
		// Refreshes the four detail-aware object rows from the current scale's detail flags. Call
		// it only after their checkboxes show the state for mScaleOrder.
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutAPT),(CheckBox)findViewById(R.id.cbapt),mWhatToShow[mScaleOrder].mAPTDetails);
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutWPT),(CheckBox)findViewById(R.id.cbwpt),mWhatToShow[mScaleOrder].mWPTDetails);
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutTWPT),(CheckBox)findViewById(R.id.cbtwpt),mWhatToShow[mScaleOrder].mTWPTDetails);
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutRWY),(CheckBox)findViewById(R.id.cbrwy),mWhatToShow[mScaleOrder].mRWYDetails);
	}

	/**
	 * set layout background for object check box: detail background if checked and not all details are checked, none otherwise
	 * @param ll - layout where check box is located
	 * @param cb - check box
	 * @param details - what details type to display
	 */
	public static void setCheckBoxState(LinearLayout ll,CheckBox cb, boolean details[])
	{
		// Highlights a partial detail selection. For a details array of length 4, three true flags
		// give the detail background, while four true flags or an unchecked box give no
		// background. An empty array counts as fully selected, since 0 equals its length.
		if (cb.isChecked())
		{
			int checkedNum=0;
			for (int i=0; i<details.length; i++)
				if (details[i] == true)
					checkedNum++;
			if (checkedNum == details.length)
				ll.setBackgroundDrawable(null);
			else
				ll.setBackgroundResource(R.drawable.checkbox_background_detail);
		}
		else
			ll.setBackgroundDrawable(null);
	}

	/**
	 * Opens details dialog for TWPT. On OK the checkbox is checked if any detail is checked
	 */
	private void openNavItemDetailTWPT() 
	{
		// On OK, the checkbox is derived from the same array that was passed to the dialog: any
		// true flag checks it. For example, {false, true, false} checks it and all false unchecks
		// it, and then the row background is redrawn.
		NavItemDetail dialog=new NavItemDetail(this, 6, mWhatToShow[mScaleOrder].mTWPTDetails, new NavItemDetail.OnOKListener()
		{
			@Override
			public void okPressed() 
			{
				boolean checked = false;
				for (int i = 0; i < mWhatToShow[mScaleOrder].mTWPTDetails.length; i++)
				{
					if (mWhatToShow[mScaleOrder].mTWPTDetails[i]) 
					{
						checked = true;
					}
				}
				if (checked) 
				{
					((CheckBox) findViewById(R.id.cbtwpt)).setChecked(true);
				}
				else 
				{
					((CheckBox) findViewById(R.id.cbtwpt)).setChecked(false);
				}
				setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutTWPT),(CheckBox)findViewById(R.id.cbtwpt),mWhatToShow[mScaleOrder].mTWPTDetails);
			}
		});
		// Every dialog in this class is shown only while the activity is not finishing, so a
		// dialog is never attached to a window that is closing.
		if (!isFinishing())
			dialog.show();
	}
	
	/**
	 * Opens details dialog for APT. On OK the checkbox is checked if any detail is checked
	 */
	private void openNavItemDetailAPT() 
	{
		// Same pattern as the TWPT dialog, driven by the current scale's mAPTDetails array.
		NavItemDetail dialog=new NavItemDetail(this, 8, mWhatToShow[mScaleOrder].mAPTDetails, new NavItemDetail.OnOKListener()
		{
			@Override
			public void okPressed() 
			{
				boolean checked = false;
				for (int i = 0; i < mWhatToShow[mScaleOrder].mAPTDetails.length; i++)
				{
					if (mWhatToShow[mScaleOrder].mAPTDetails[i]) 
					{
						checked = true;
					}
				}
				if (checked) 
				{
					((CheckBox) findViewById(R.id.cbapt)).setChecked(true);
				}
				else 
				{
					((CheckBox) findViewById(R.id.cbapt)).setChecked(false);
				}
				setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutAPT),(CheckBox)findViewById(R.id.cbapt),mWhatToShow[mScaleOrder].mAPTDetails);
			}
		});
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Opens details dialog for WPT. On OK the checkbox is checked if any detail is checked
	 */
	private void openNavItemDetailWPT() 
	{
		// Same pattern, driven by the current scale's mWPTDetails array.
		NavItemDetail dialog=new NavItemDetail(this, 5, mWhatToShow[mScaleOrder].mWPTDetails, new NavItemDetail.OnOKListener()
		{
			@Override
			public void okPressed() 
			{
				boolean checked = false;
				for (int i = 0; i < mWhatToShow[mScaleOrder].mWPTDetails.length; i++)
				{
					if (mWhatToShow[mScaleOrder].mWPTDetails[i]) 
					{
						checked = true;
					}
				}
				if (checked) 
				{
					((CheckBox) findViewById(R.id.cbwpt)).setChecked(true);
				}
				else 
				{
					((CheckBox) findViewById(R.id.cbwpt)).setChecked(false);
				}
				setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutWPT),(CheckBox)findViewById(R.id.cbwpt),mWhatToShow[mScaleOrder].mWPTDetails);
			}
		});
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Opens details dialog for RWY. On OK the checkbox is checked if any detail is checked
	 */
	private void openNavItemDetailRWY() 
	{
		// Same pattern for runways. It also refreshes the RWY labels box, because that box is
		// enabled only while the RWY box is checked.
		NavItemDetail dialog=new NavItemDetail(this, 7, mWhatToShow[mScaleOrder].mRWYDetails, new NavItemDetail.OnOKListener()
		{
			@Override
			public void okPressed() 
			{
				boolean checked = false;
				for (int i = 0; i < mWhatToShow[mScaleOrder].mRWYDetails.length; i++)
				{
					if (mWhatToShow[mScaleOrder].mRWYDetails[i]) 
					{
						checked = true;
					}
				}
				if (checked) 
				{
					((CheckBox) findViewById(R.id.cbrwy)).setChecked(true);
				}
				else 
				{
					((CheckBox) findViewById(R.id.cbrwy)).setChecked(false);
				}
				setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutRWY),(CheckBox)findViewById(R.id.cbrwy),mWhatToShow[mScaleOrder].mRWYDetails);
				EnableRWYCheckBoxes(mScaleOrder);
			}
		});
		if (!isFinishing())
			dialog.show();
	}

	/**
	 * Loads WhatToShowResolution array from shared preferences for all defined scales
	 * @param prefs - shared preferences to load from
	 */
	private void LoadResolutionArrays(SharedPreferences prefs) 
	{
		// Builds new objects for every scale order and fills them from preferences keyed by
		// mPrefNameAppend and the order. Any in-memory edits to these arrays are therefore
		// replaced.
		for (int i=0; i<MapScale.getScaleCount(); i++)
		{
			mWhatToShow[i]=new WhatToShowResolution();
			OpenGLDatabaseObjects.LoadWhichObjectToShow(prefs,  mWhatToShow[i], mPrefNameAppend, i);	
			
			mWhatToShowAirspaces[i]=new AirspaceToShowResolution();
			OpenGLAirspaces.LoadWhichAirspacesToShow(prefs, mWhatToShowAirspaces[i], mPrefNameAppend, i);
			
			mWhatToShowRadar[i]=new RadarToShowResolution();
			OpenGLRadar.LoadWhichPlaneToShow(prefs, mWhatToShowRadar[i], mPrefNameAppend, i);
		}
	}

	/**
	 * Enable or disable vertical cut high seek bar depending upon 'display vertical cut' checkbox
	 * @param view
	 */
	public void onTerrainMapDisplayVerticalCutPressed(View view) 
	{
		// Used both as a click handler and directly, so it ignores its view argument and reads the
		// checkbox itself.
		SeekBar mSeek=(SeekBar)findViewById(R.id.veticalCutSize);
		mSeek.setEnabled(((CheckBox)findViewById(R.id.TerrainMapDisplayVerticalCut)).isChecked());
	}

	/**
	 * Saves vertical cut height ratio (3 to 7) from the seek bar.
	 * @param editor - shared prefs editor
	 */
	private void SaveVerticalCutHeight(Editor editor,String key) 
	{
		// The bar runs backwards: progress 0 saves 7.0 and progress 100 saves 3.0. For example,
		// progress 25 gives 3 + (75 / 100) * 4 = 6.0.
		float ratio=3.0f+((float) (VERTICAL_CUT_SEEK_MAX-((SeekBar)findViewById(R.id.veticalCutSize)).getProgress()) /(float)VERTICAL_CUT_SEEK_MAX)*(7.0f-3.0f);
		editor.putFloat(key, ratio);
	}
	
	/**
	 * Sets vertical cut height on the seek bar
	 * @param prefs - shared prefs
	 */
	private void LoadVerticalCutHeight(SharedPreferences prefs,String key)
	{
		// With no stored value, 5.0 is used, which puts the bar in the middle at progress 50.
		float ratio=prefs.getFloat(key, 5.0f);
		SetVerticalCutHeightSeek(ratio);
	}
	
	private void SetVerticalCutHeightSeek(float ratio)
	{
		SeekBar mSeek=(SeekBar)findViewById(R.id.veticalCutSize);
		mSeek.setMax(VERTICAL_CUT_SEEK_MAX);
		// Clamping first keeps out-of-range stored values on the bar. For example, 9.0 behaves as
		// 7.0 and shows as progress 0.
		if (ratio<3.0f)
			ratio=3.0f;
		if (ratio>7.0f)
			ratio=7.0f;
		// Inverse of SaveVerticalCutHeight. Ratio 6.0 gives (6 - 3) * 100 / 4 = 75, shown as 100 -
		// 75 = 25, which saves back as 6.0. The int cast truncates, so a ratio of 5.01 shows as
		// 50.
		int progress=(int) ((ratio-3.0f)*(float)VERTICAL_CUT_SEEK_MAX/(7.0f-3.0f));
		mSeek.setProgress(VERTICAL_CUT_SEEK_MAX-progress);
	}
	
	/**
	 * Loads track dot density data
	 * @param prefs - shared pref
	 */
	private void LoadTrackDotDensity(SharedPreferences prefs, String trackDotDensityPref) 
	{
		// A missing key gives a density of 35, which shows as progress 25.
		SetTrackDotDensity(prefs.getFloat(trackDotDensityPref, 35.0f),true);
	}

	/**
	 * Sets seek bar and text for track dot density data
	 * @param dotDensity - dot density value to be set
	 * @param setListeners - if TRUE then listeners are set, if FALSE then they are not set. They should be not set if default values has to be shown
	 */
	private void SetTrackDotDensity(float dotDensity, boolean setListeners) 
	{
		// The allowed range is 10 to 80, held on a bar of 0 to 70 shifted by 10. For example, 35
		// shows as progress 25 with the text "35", and 95 is clamped to 80.
		if (dotDensity<10.0f)
			dotDensity=10.0f;
		if (dotDensity>80.0f)
			dotDensity=80.0f;
		TextView t=(TextView)findViewById(R.id.trackDotDensityValue);
		t.setText(""+(int)dotDensity);
		SeekBar mSeekBar=(SeekBar)findViewById(R.id.trackDotDensity);
		mSeekBar.setMax(70);
		mSeekBar.setProgress((int)dotDensity-10);
		// The default reset passes false, so the listener set in onCreate stays in place and keeps
		// updating the number as setProgress moves the bar.
		if (setListeners)
			mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
				}	
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}
				public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) 
				{
					TextView t=(TextView)findViewById(R.id.trackDotDensityValue);
					t.setText(""+(progress+10));
				}
			});
	}
	
	/**
	 * Loads projected flight path parameter data
	 * @param prefs - shared pref
	 * @param keyPref - key to prefs
	 */
	private void LoadProjectedPath(SharedPreferences prefs, String keyPref) 
	{
		// The key is the screen prefix plus "DisplayProjectedPath", for example
		// "GeoMapDisplayProjectedPath", and it defaults to true.
		boolean enable=prefs.getBoolean(keyPref+"DisplayProjectedPath", true);
		SetProjectedPath(enable);
	}

	/**
	 * Set projected flight path parameter 
	 * @param enable - TRUE if it has to be enabled
	 */
	private void SetProjectedPath(boolean enable) 
	{
		CheckBox cb=(CheckBox)findViewById(R.id.displayProjectedFlightPath);
		cb.setChecked(enable);
	}

	/**
	 * Save projected flight path parameter to preferences
	 * @param editor - shared pref editor
	 * @param keyPref - prefence key
	 */
	private void saveProjectedPath(Editor editor, String keyPref) 
	{
		editor.putBoolean(keyPref+"DisplayProjectedPath", ((CheckBox)findViewById(R.id.displayProjectedFlightPath)).isChecked());
	}

	/**
	 * Loads aircraft position (fraction of the screen).
	 * @param prefs - shared preferences to load from
	 * @param defPos - default position
	 */
	private void LoadAircraftPosition(SharedPreferences prefs,String aircraftPositionPref, float defPos) 
	{
		// The key is the screen prefix plus "AircraftPosition". The value is a fraction of the
		// screen that SetAircraftPosition turns into progress.
		float aircraftPos=prefs.getFloat(aircraftPositionPref+"AircraftPosition", defPos);
		SetAircraftPosition(aircraftPos,true);
	}

	/**
	 * Sets aircraft position seek bar
	 * @param aircraftPos - aircraft position value to be set
	 * @param setListeners - not used
	 */
	private void SetAircraftPosition(float aircraftPos, boolean setListeners) 
	{
		// Converts to hundredths, rounding half up. For example, 0.255 becomes 25.5 + 0.5, which
		// truncates to 26, and 0.6 becomes 60, which is then clamped to 40.
		aircraftPos*=100;
		int pos=(int)(aircraftPos+0.5f);
		if (pos<MIN_AIRCRAFT_POS)
			pos=MIN_AIRCRAFT_POS;
		if (pos>MAX_AIRCRAFT_POS)
			pos=MAX_AIRCRAFT_POS;
		SeekBar mSeekBar=(SeekBar)findViewById(R.id.aircraftPos);
		mSeekBar.setMax(MAX_AIRCRAFT_POS-MIN_AIRCRAFT_POS);
		mSeekBar.setProgress(pos-MIN_AIRCRAFT_POS);
	}

	/**
	 * All three factors default to 1.0, which shows as 100 percent on each bar.
	 */
	private void loadAircraftAndIconAndTextSize(SharedPreferences prefs, String aircraftSizePref, String iconSizePref, String textSizePref) {
		float aircraftSize=prefs.getFloat(aircraftSizePref, 1f);
		float iconSize=prefs.getFloat(iconSizePref, 1f);
		float textSize=prefs.getFloat(textSizePref, 1f);
		setAircraftAndTextAndIconSize(aircraftSize,iconSize, textSize, true);		
	}

	private void setSeekBarSize(float size, boolean setListeners,int seekID,int textID) 
	{
		// Converts the factor to a rounded percent clamped to 60..180. For example, 1.25 becomes
		// 125, shown as "125%" at progress 65, and 2.0 is clamped to 180.
		size*=100;
		int p=(int)(size+0.5f);
		if (p<MIN_SIZE)
			p=MIN_SIZE;
		if (p>MAX_SIZE)
			p=MAX_SIZE;
		// Copied into a final local so the anonymous listener can capture it; the listener
		// rebuilds the percent text from progress + 60.
		final int textID1=textID;
		TextView text=(TextView)findViewById(textID);
		text.setText(p+"%");
		SeekBar mSeekBar=(SeekBar)findViewById(seekID);
		mSeekBar.setMax(MAX_SIZE-MIN_SIZE);
		mSeekBar.setProgress(p-MIN_SIZE);
		if (setListeners)
			mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				public void onStopTrackingTouch(SeekBar seekBar) 
				{
				}	
				public void onStartTrackingTouch(SeekBar seekBar) 
				{
				}
				public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) 
				{
					TextView text=(TextView)findViewById(textID1);
					text.setText((progress+MIN_SIZE)+"%");
				}
			});
	}
	
	private void setAircraftAndTextAndIconSize(float aircraftSize, float iconSize, float textSize, boolean setListeners) 
	{
		// Each bar is paired with its own text view, and this pairing must match
		// saveAircraftIconAndTextSize, which reads the same three bars.
		setSeekBarSize(aircraftSize, setListeners, R.id.aircraftSize, R.id.aircraftSizeValue);
		setSeekBarSize(iconSize, setListeners, R.id.iconSize, R.id.iconSizeValue);
		setSeekBarSize(textSize, setListeners, R.id.textSize, R.id.textSizeValue);
	}

	/**
	 * Sets text on all buttons of all screens
	 */
	private void SetAllButtonsText()
	{
		// The compass buttons are captioned first, for every mode, from the two compass slots.
		SetButtonTextAndUnderline(R.id.valueCompassTop, mCompassLabels[0]);
		SetButtonTextAndUnderline(R.id.valueCompassBottom, mCompassLabels[1]);
		switch(ScreenDisplaying)
		{
		case 0:
			if (landscape)
			{
				SetButtonText(R.id.btn0, 0);
				SetButtonText(R.id.btn1, 1);
				SetButtonText(R.id.btn2, 2);
				SetButtonText(R.id.btn3, 3);
				SetButtonText(R.id.btn4, 4);
				SetButtonText(R.id.btn5, 5);
			}
			else
			{
				// Two-column layouts number slots row by row: the left button of row r is slot 2r
				// and the right button is slot 2r + 1. This is the same mapping the onleft and
				// onright handlers use.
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
			// The landscape map layout has only eight buttons, so slots 8 to 11 are not captioned
			// there.
			if (!landscape)
			{
				SetButtonText(R.id.btnmap8, 8);
				SetButtonText(R.id.btnmap9, 9);
				SetButtonText(R.id.btnmap10, 10);
				SetButtonText(R.id.btnmap11, 11);
			}
			break;
		}
	}
	
	/**
	 *  Gets abbreviation and description for label identified by index.
	 * @param index - label index
	 * @return - abbreviation and description text
	 */
	private String GetAbbreviationAndDescription(int index)
	{
		// An index past the OpenGLLabel tables gives an empty caption instead of an array index
		// exception.
		if (index<OpenGLLabel.TypeAbrev.length)
			return OpenGLLabel.TypeAbrev[index]+" - "+ OpenGLLabel.TypeDescr[index];
		else
			return "";
	}	
	
	/**
	 * Set button text and check if text has to be underlined
	 * @param buttonID - button ID
	 * @param labelID - label ID
	 */
	private void SetButtonTextAndUnderline( int buttonID, int labelID)
	{
		Button bt=(Button) findViewById(buttonID);
		bt.setText(GetAbbreviationAndDescription(labelID));
		// OR sets the underline bit, and AND with its complement clears it; all other paint flags
		// on the button are kept.
		if (OpenGLLabel.IsUnderline(labelID))
			bt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG|bt.getPaintFlags());
		else
			bt.setPaintFlags(~Paint.UNDERLINE_TEXT_FLAG&bt.getPaintFlags());
	}
	
	/**
	 * Sets button text and underline depending if underline has to be displayed
	 * @param buttonID - button id
	 * @param index - index into the labels array
	 */
	private void SetButtonText(int buttonID, int index)
	{
		// Picks the label array for the current mode. For any other mode, the button is left
		// unchanged.
		switch(ScreenDisplaying)
		{
		case 0:
			SetButtonTextAndUnderline( buttonID,mLabelsListValuesILS[index]);
			break;
		case 1:
			SetButtonTextAndUnderline( buttonID,mLabels2DTerrainMap[index]);
			break;
		case 2:
			SetButtonTextAndUnderline( buttonID,mLabelsListValuesSmallILS[index]);
			break;
		case 3:
			SetButtonTextAndUnderline( buttonID,mLabelsListMap[index]);
			break;
		}
		
	}
	
	
	/**
	 * Displays dialog for selecting the item
	 * @param buttonID - button for displaying selected item
	 * @param index - index into the mLabels array to save the selected item
	 */
	private void SelectItemDlg( final int buttonID, final int index)
	{
		// Menu item ids are the label type ids, listed in OpenGLLabel.TypeOrder order, and the
		// slot's current id is preselected. A pick stores the chosen id into the slot, then
		// recaptions the same button.
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		for (int i=0; i<OpenGLLabel.TypeOrder.length; i++)
		{
			String title=GetAbbreviationAndDescription(OpenGLLabel.TypeOrder[i]);
			int id=OpenGLLabel.TypeOrder[i];
			CustomMenu.Item item = cm.addMenuItem(id,-1,title,"",-1);
			switch(ScreenDisplaying)
			{
			case 0:
				if (mLabelsListValuesILS[index]==id)
					item.setSelected(true);
				break;
			case 1:
				if (mLabels2DTerrainMap[index]==id)
					item.setSelected(true);
				break;
			case 2:
				if (mLabelsListValuesSmallILS[index]==id)
					item.setSelected(true);
				break;
			case 3:
				if (mLabelsListMap[index]==id)
					item.setSelected(true);
				break;
			}
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this,cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos) 
			{
				// The id delivered here is the label type id given to addMenuItem, not the item's
				// position in the list.
				switch(ScreenDisplaying)
				{
				case 0:
					mLabelsListValuesILS[index]=id;
					break;
				case 1:
					mLabels2DTerrainMap[index]=id;
					break;
				case 2:
					mLabelsListValuesSmallILS[index]=id;
					break;
				case 3:
					mLabelsListMap[index]=id;
					break;
				}
				SetButtonText( buttonID,index);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}			
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);

		if (!isFinishing())
			dlg.show();
	}

   /**
	 * Displays dialog for selecting the compass item
	 * @param buttonID - button for displaying selected item
	 * @param index - index into the mCompassLabels array to save the selected item
	 */
	private void SelectCompassItemDlg(final int buttonID, final int index)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		
		// Compass choices come from the separate TypeCompassOrder list. The chosen id is saved
		// later under the current screen's prefix by SaveCompassLabels.
		for (int i=0; i<OpenGLLabel.TypeCompassOrder.length; i++)
		{
			String title=GetAbbreviationAndDescription(OpenGLLabel.TypeCompassOrder[i]);
			int id=OpenGLLabel.TypeCompassOrder[i];
			CustomMenu.Item item = cm.addMenuItem(id,-1,title,"",-1);
			if (id==mCompassLabels[index])
				item.setSelected(true);
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this,cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos) 
			{
				mCompassLabels[index]=id;
				SetButtonTextAndUnderline( buttonID,mCompassLabels[index]);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}			
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);

		if (!isFinishing())
			dlg.show();
	}

	/**
	 * Handler names encode the button position. Left buttons use even slots (row * 2) and right
	 * buttons use odd slots (row * 2 + 1), matching SetAllButtonsText.
	 */
	public void onleft0pressed(View view)
	{
		SelectItemDlg( R.id.left0,0);
	}

	public void onleft1pressed(View view)
	{
		SelectItemDlg( R.id.left1,2);
	}

	public void onleft2pressed(View view)
	{
		SelectItemDlg( R.id.left2,4);
	}

	public void onleft3pressed(View view)
	{
		SelectItemDlg( R.id.left3,6);
	}

	public void onleft4pressed(View view)
	{
		SelectItemDlg( R.id.left4,8);
	}

	public void onright0pressed(View view)
	{
		SelectItemDlg( R.id.right0,1);
	}

	public void onright1pressed(View view)
	{
		SelectItemDlg( R.id.right1,3);
	}

	public void onright2pressed(View view)
	{
		SelectItemDlg( R.id.right2,5);
	}

	public void onright3pressed(View view)
	{
		SelectItemDlg( R.id.right3,7);
	}

	public void onright4pressed(View view)
	{
		SelectItemDlg( R.id.right4,9);
	}

	/**
	 * The landscape ILS buttons btn0 to btn5 map straight onto slots 0 to 5.
	 */
	public void onbtn0pressed(View view)
	{
		SelectItemDlg( R.id.btn0,0);
	}

	public void onbtn1pressed(View view)
	{
		SelectItemDlg( R.id.btn1,1);
	}

	public void onbtn2pressed(View view)
	{
		SelectItemDlg( R.id.btn2,2);
	}

	public void onbtn3pressed(View view)
	{
		SelectItemDlg( R.id.btn3,3);
	}

	public void onbtn4pressed(View view)
	{
		SelectItemDlg( R.id.btn4,4);
	}

	public void onbtn5pressed(View view)
	{
		SelectItemDlg( R.id.btn5,5);
	}

	/**
	 * The map buttons btnmap0 to btnmap11 map straight onto slots 0 to 11; the landscape layout
	 * uses only the first eight.
	 */
	public void onbBtnMap0pressed(View view)
	{
		SelectItemDlg( R.id.btnmap0,0);
	}

	public void onbBtnMap1pressed(View view)
	{
		SelectItemDlg( R.id.btnmap1,1);
	}

	public void onbBtnMap2pressed(View view)
	{
		SelectItemDlg( R.id.btnmap2,2);
	}

	public void onbBtnMap3pressed(View view)
	{
		SelectItemDlg( R.id.btnmap3,3);
	}

	public void onbBtnMap4pressed(View view)
	{
		SelectItemDlg( R.id.btnmap4,4);
	}

	public void onbBtnMap5pressed(View view)
	{
		SelectItemDlg( R.id.btnmap5,5);
	}

	public void onbBtnMap6pressed(View view)
	{
		SelectItemDlg( R.id.btnmap6,6);
	}

	public void onbBtnMap7pressed(View view)
	{
		SelectItemDlg( R.id.btnmap7,7);
	}

	public void onbBtnMap8pressed(View view)
	{
		SelectItemDlg( R.id.btnmap8,8);
	}

	public void onbBtnMap9pressed(View view)
	{
		SelectItemDlg( R.id.btnmap9,9);
	}

	public void onbBtnMap10pressed(View view)
	{
		SelectItemDlg( R.id.btnmap10,10);
	}

	public void onbBtnMap11pressed(View view)
	{
		SelectItemDlg( R.id.btnmap11,11);
	}

	/**
	 * Top and bottom compass buttons edit slots 0 and 1 of mCompassLabels.
	 */
	public void onCompassTopPressed(View view)
	{
		SelectCompassItemDlg(R.id.valueCompassTop, 0);
	}

	public void onCompassBottomPressed(View view)
	{
		SelectCompassItemDlg(R.id.valueCompassBottom, 1);
	}
		
	/**
	 * Called when 3rd row is checked or unchecked. Only display state of 3rd row is changed here, saving is done when save is pressed
	 * @param view
	 */
	public void on3RowsPressed(View view)
	{
		Enable3Rows();
	}

	/**
	 * Shows or hides the 3rd row depending upon its checkbox
	 */
	private void Enable3Rows()
	{
		// A layout without the third row returns null here, and the method then does nothing.
		TableRow tr=(TableRow)findViewById(R.id.tableRow0ThirdLine);
		if (tr!=null)
		{
			CheckBox cb=(CheckBox)findViewById(R.id.display3rows);
			if (cb.isChecked())
				tr.setVisibility(View.VISIBLE);
			else
				tr.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reset object filters to Default
	 */
	public void LoadDefaultDatabaseObjectsFilter()
	{
		// Resets every scale's object, airspace and radar filters in memory, then redraws the
		// current scale's checkboxes. Nothing reaches preferences until Save is pressed.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i=0; i<MapScale.getScaleCount(); i++)
		{
			OpenGLDatabaseObjects.LoadDefaultObjectToShow(prefs,  mWhatToShow[i], i);	
			
			OpenGLAirspaces.LoadDefaultAirspacesToShow(prefs, mWhatToShowAirspaces[i], i);
			
			OpenGLRadar.LoadDefaultPlaneToShow(prefs, mWhatToShowRadar[i], i);
		}
		SetScaleTextAndDisplayShowWhat(mScaleOrder);
	}

	public void ondefaultpressed(View view)
	{
		// Low-resolution defaults apply at once; the high-resolution variant first asks for
		// confirmation.
		OnDefaultPressed(false);
	}

	public void ondefaultpressedHiRes(View view)
	{
      	// Cancel does nothing, and OK applies the defaults with high-resolution MOBAC zoom levels.
      	MessageDlg dlg= new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed() 
			{
			}
		}, new MessageDlg.OKListener()
		{
			@Override
			public void okPressed(String edit) 
			{
				OnDefaultPressed(true);
			}
		},
		mHideUI);
		dlg.setTitle(R.string.screen_LoadingSefault);
		dlg.setMessage(R.string.screen_LoadingHighRes);
		dlg.setTitleIcon(R.drawable.icon_question);
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * If Default button is pressed, then default data is displayed but is not saved. Saving will be done when Ok button is pressed
	 * @param hiRes - TRUE if High Res Def MOBAC level has to be loaded, FALSE for low res
	 */
	public void OnDefaultPressed(boolean hiRes)
	{
		// Both modes reset the compass labels; the rest depends on the screen mode.
		mCompassLabels[0]=DEFAULT_TOP_COMPASS_LABEL; 
		mCompassLabels[1]=DEFAULT_BOTTOM_COMPASS_LABEL;
		switch(ScreenDisplaying)
		{
		case 0:
			// The loop counts match each mode's slot count: 6, 6, 10, and 8 or 12 for the map.
			// Landscape map defaults therefore reset only the eight slots that landscape shows.
			for (int i=0; i<6; i++)
				if (landscape)
					mLabelsListValuesILS[i]=OpenGLValuesILS.mLabelsListDefaultL[i];
				else
					mLabelsListValuesILS[i]=OpenGLValuesILS.mLabelsListDefaultP[i];
			break;
		case 1:
			for (int i=0; i<6; i++)
				if (landscape)
					mLabels2DTerrainMap[i]=OpenGLTerrainMap.mLabelsListDefaultL[i];
				else
					mLabels2DTerrainMap[i]=OpenGLTerrainMap.mLabelsListDefaultP[i];
			LoadDefaultDatabaseObjectsFilter();
			// Sizes and dot density are reset with setListeners false, so the listeners installed
			// in onCreate are kept and update the value texts.
			setAircraftAndTextAndIconSize(1f, 1f, 1f, false);
			SetTrackDotDensity(35f, false);
			CheckBox cb=(CheckBox)findViewById(R.id.displayairspaces);
			cb.setChecked(true);
			cb=(CheckBox)findViewById(R.id.TerrainMapDisplayVerticalCut);
			cb.setChecked(true);
			onTerrainMapDisplayVerticalCutPressed(null);
			LoadAndDisplayDefaultColors();
			// Ratio 5.0 places the bar at progress 50.
			SetVerticalCutHeightSeek(5.0f);
			LoadDefaultAirspaceColors();
			SetProjectedPath(true);
			getAllDefaultWidths();
			setUseProjectedFlightPathForTerrainColor(true);
			setMaxVCScaleButtonText(6);
			setTerrainShade(true);
			break;
		case 2:
			for (int i=0; i<10; i++)
				if (landscape)
					mLabelsListValuesSmallILS[i]=OpenGLValuesSmallILS.mLabelsListDefaultL[i];
				else
					mLabelsListValuesSmallILS[i]=OpenGLValuesSmallILS.mLabelsListDefaultP[i];
			break;
		case 3:
			if (landscape)
				for (int i=0; i<8; i++)
					mLabelsListMap[i]=OpenGLGeoMap.mLabelsListDefaultL[i];
			else
			{
				for (int i=0; i<12; i++)
					mLabelsListMap[i]=OpenGLGeoMap.mLabelsListDefaultP[i];
				// Reads the key "DefaultThirdRow", which falls back to true when absent, then
				// applies the row visibility.
				Enable3Rows(PreferenceManager.getDefaultSharedPreferences(this), "Default");
			}
			LoadDefaultDatabaseObjectsFilter();
			setAircraftAndTextAndIconSize(1f, 1f, 1f, false);
			SetAircraftPosition(OpenGLGeoMap.DEF_AIRCRAFT_POS, false);
			SetTrackDotDensity(35f, false);
			// Picks MapScale's high or low resolution default zoom table, then refreshes the zoom
			// button for the current scale.
			LoadDefaultMOBACZooms(hiRes);
			DisplayMobacZoom(mScaleOrder);
			LoadAndDisplayDefaultColors();
			LoadDefaultAirspaceColors();
			SetProjectedPath(true);
			getAllDefaultWidths();
			setMaxVCScaleButtonText(6);
			setDisplayTerrain(false);
			setUseProjectedFlightPathForTerrainColor(true);
			setTerrainShade(true);
			setTerrainTransparency(255);
			break;
		}
		// Captions are rebuilt last, because the label arrays and compass labels changed above.
		SetAllButtonsText();	
	}

	/**
	 * Save label values to preferences
	 * @param pref shared preferences editor
	 * @param str base key to labels array
	 * @param l - label values
	 */
	public void SaveToPref(SharedPreferences.Editor pref, String str,int [] l)
	{
		// Keys are the prefix plus the slot number, for example "ScreenLabelMapP0" to
		// "ScreenLabelMapP11". Every entry of l is written, followed by both compass labels under
		// the same prefix.
		for (int i=0; i<l.length; i++)
			pref.putInt(str+i, l[i]);
		SaveCompassLabels(str, pref);
	}

	private void SaveAircraftPosition(Editor editor, String aircraftPositionPref) 
	{
		SeekBar mSeekBar=(SeekBar)findViewById(R.id.aircraftPos);
		// Inverse of SetAircraftPosition: progress 25 is stored as 0.25.
		float aircraftPos=MIN_AIRCRAFT_POS+mSeekBar.getProgress();
		editor.putFloat(aircraftPositionPref+"AircraftPosition", aircraftPos/100);
	}

	private void saveAircraftIconAndTextSize(Editor editor,String aircraftSizePref, String iconSizePref, String textSizePref) 
	{
		SeekBar mSeekBar=(SeekBar)findViewById(R.id.iconSize);
		// Percent back to a factor: progress 40 is 100 percent, stored as 1.0.
		float iconSize=MIN_SIZE+mSeekBar.getProgress();
		mSeekBar=(SeekBar)findViewById(R.id.textSize);
		float textSize=MIN_SIZE+mSeekBar.getProgress();
		mSeekBar=(SeekBar)findViewById(R.id.aircraftSize);
		float aircraftSize=MIN_SIZE+mSeekBar.getProgress();
		editor.putFloat(iconSizePref, iconSize/100);
		editor.putFloat(textSizePref, textSize/100);
		editor.putFloat(aircraftSizePref, aircraftSize/100);
	}

	private void SaveTrackDotDensity(Editor editor,String dotDensityPref) 
	{
		SeekBar mSeekBar=(SeekBar)findViewById(R.id.trackDotDensity);
		// The value goes to OpenGLTrack at once as well as into preferences. For example, progress
		// 25 stores 35.
		OpenGLTrack.SetDotDensity(mSeekBar.getProgress()+10);
		editor.putFloat(dotDensityPref, mSeekBar.getProgress()+10);
	}
	
	/**
	 * Each mode saves only the controls its own layout has. Everything goes through one editor and
	 * is written together by the commit at the end.
	 */
	public void onsavepressed(View view)
	{	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = prefs.edit();
		switch(ScreenDisplaying)
		{
		case 0:
			if (landscape)
				SaveToPref(editor, "ScreenLabelValuesILS_L", mLabelsListValuesILS);
			else
				SaveToPref(editor, "ScreenLabelValuesILS_P", mLabelsListValuesILS);
			break;
		case 1:
			if (landscape)
			{
				SaveToPref(editor, "ScreenLabel2DTerrainMapL", mLabels2DTerrainMap);
				SaveDisplayAirspace(editor,"ScreenLabel2DTerrainMapL",((CheckBox)findViewById(R.id.displayairspaces)).isChecked());
				SaveVerticalCutHeight(editor, "TerrainMapVeritcalCutRatioLandscape");
			}
			else
			{
				SaveToPref(editor, "ScreenLabel2DTerrainMapP", mLabels2DTerrainMap);
				SaveDisplayAirspace(editor,"ScreenLabel2DTerrainMapP",((CheckBox)findViewById(R.id.displayairspaces)).isChecked());
				SaveVerticalCutHeight(editor, "TerrainMapVeritcalCutRatioPortrait");
			}
			editor.putBoolean("TerrainMapDisplayVerticalCut", ((CheckBox)findViewById(R.id.TerrainMapDisplayVerticalCut)).isChecked());
			// Captures the visible checkboxes into the current scale first. Other scales were
			// already captured when NewMapOrder moved away from them.
			GetShowWhatMap(mScaleOrder);
			SaveResolutionArrays(editor);
			saveAircraftIconAndTextSize(editor,"2DTerrainMapAircraftSize", "2DTerrainMapIconSize", "2DTerrainMapTextSize");
			SaveAircraftPosition(editor, "2DTerrainMap");
			SaveTrackDisplayRadio(editor);
			SaveTrackDotDensity(editor,"OpenGLTrackDotDensity");
			// Colours are handed to the renderer classes with this context, apart from the editor
			// and its commit.
			SaveColors(this);
			// The Editor overload writes the logbook-track checkbox under the key suffixed with
			// mPrefNameAppend.
			DisplayActiveLogbookTrack(editor, mPrefNameAppend);
			SaveAirspaceColors(editor);
			saveProjectedPath(editor, "2DTerrainMap");
			saveAllWidths(editor);
			saveCRSDisplaying(editor);
			saveUseProjectedFlightPathForTerrainColor(editor, "2DTerrainMap");
			saveTerrainShade(editor, "2DTerrainMap");
			saveMaxVCScale(editor,"2DTerrainMap");
			break;
		case 2:
			if (landscape)
				SaveToPref(editor,"ScreenLabelValuesSmallILS_L", mLabelsListValuesSmallILS);
			else
				SaveToPref(editor,"ScreenLabelValuesSmallILS_P", mLabelsListValuesSmallILS);
			break;
		case 3:
			if (landscape)
			{
				SaveToPref(editor,"ScreenLabelMapL", mLabelsListMap);
				SaveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioLandscape");
			}
			else
			{
				SaveToPref(editor,"ScreenLabelMapP", mLabelsListMap);
				// Only portrait stores the third-row flag, because the landscape layout has no
				// third row.
				SaveIfDisplayThirdRow(editor, "ScreenLabelMapP");
				SaveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioPortrait");
			}
			editor.putBoolean("GeoMapDisplayVerticalCut", ((CheckBox)findViewById(R.id.TerrainMapDisplayVerticalCut)).isChecked());
			GetShowWhatMap(mScaleOrder);
			SaveResolutionArrays(editor);
			saveAircraftIconAndTextSize(editor,"GeoMapAircraftSize","GeoMapIconSize", "GeoMapTextSize");
			SaveAircraftPosition(editor, "GeoMap");
			SaveTrackDisplayRadio(editor);
			SaveTrackDotDensity(editor,"OpenGLTrackDotDensity");
			// Writes the edited zoom levels into MapScale before asking MapScale to store them.
			SaveMobacZoomLevels(editor);
			SaveColors(this);
			DisplayActiveLogbookTrack(editor, mPrefNameAppend);
			SaveAirspaceColors(editor);
			saveProjectedPath(editor, "GeoMap");
			saveAllWidths(editor);
			saveCRSDisplaying(editor);
			saveDisplayTerrain(editor);
			saveUseProjectedFlightPathForTerrainColor(editor, "GeoMap");
			saveTerrainShade(editor, "GeoMap");
			saveTerrainTransparency(editor, "GeoMap");
			saveMaxVCScale(editor,"GeoMap");
			break;
		}
		// The commit happens before needRestart so that its reads of prefs see the values just
		// written.
		editor.commit();
		final Intent data = new Intent();
		// The restart flag is the string "true", not a boolean extra. It is set only when a
		// vertical-cut checkbox changed.
		if (needRestart(prefs)) 
			data.putExtra("need_restart", "true");
		setResult(Activity.RESULT_OK, data);
		finish();
	}
				
	/**
	 * Writes the filters for every scale, not just the displayed one, using the same suffix and
	 * order keys that LoadResolutionArrays reads.
	 */
	private void SaveResolutionArrays(SharedPreferences.Editor  prefs)
	{
		for (int i=0; i<MapScale.getScaleCount(); i++)
		{
			OpenGLDatabaseObjects.SaveWhichObjectToShow(prefs,  mWhatToShow[i], mPrefNameAppend, i);
			
			OpenGLAirspaces.SaveWhichAirspacesToShow(prefs, mWhatToShowAirspaces[i], mPrefNameAppend, i);

			OpenGLRadar.SaveWhichPlaneToShow(prefs, mWhatToShowRadar[i], mPrefNameAppend, i);
		}
	}

	/**
	 * Load label values from preferences
	 * @param pref (shared preferences)
	 * @param str base key to labels array
	 * @param l0 - default values
	 * @param l - labels array to be filled
	 * @param compassLabelsList - compass labels array to be filled
	 */
	static public void LoadWhatToDisplay(SharedPreferences pref,String str,int [] l0, int [] l, int []compassLabelsList)
	{
		// Loads only as many entries as the shorter array holds. For example, with 8 defaults and
		// a 12-slot target, slots 8 to 11 keep their current contents. It is static so other
		// classes can read the same keys.
		for (int i=0; i<l0.length && i<l.length; i++)
			l[i]=pref.getInt(str+i,l0[i]);
		compassLabelsList[0]=pref.getInt(str+TOP_COMPASS_VALUE_KEY, DEFAULT_TOP_COMPASS_LABEL);
		compassLabelsList[1]=pref.getInt(str+BOTTOM_COMPASS_VALUE_KEY, DEFAULT_BOTTOM_COMPASS_LABEL);
	}

	/*
	 * save compass top and bottom labels
	 */
	private void SaveCompassLabels(String str, Editor pref)
	{
		// Writes both compass slots under the given prefix, the counterpart of the reads at the
		// end of LoadWhatToDisplay.
		pref.putInt(str+TOP_COMPASS_VALUE_KEY, mCompassLabels[TOP_COMPASS_LABEL]);
		pref.putInt(str+BOTTOM_COMPASS_VALUE_KEY, mCompassLabels[BOTTOM_COMPASS_LABEL]);
	}

	/**
	 * The key is the prefix plus "ThirdRow", and the row is shown when nothing is stored.
	 */
	static public boolean LoadIfDisplayThirdRow(SharedPreferences prefs, String str)
	{
		return prefs.getBoolean(str+"ThirdRow", true);
	}

	public void SaveIfDisplayThirdRow(SharedPreferences.Editor  pref, String str)
	{
		pref.putBoolean(str+"ThirdRow",((CheckBox)findViewById(R.id.display3rows)).isChecked());
	}

	public void Enable3Rows(SharedPreferences pref, String str)
	{
		if (LoadIfDisplayThirdRow(pref, str))
			((CheckBox)findViewById(R.id.display3rows)).setChecked(true);
		else
			((CheckBox)findViewById(R.id.display3rows)).setChecked(false);
		Enable3Rows();
	}

	/**
	 * The key is the prefix plus "DisplayAirspace", and airspaces are shown when nothing is
	 * stored.
	 */
	static public boolean GetDisplayAirspace(SharedPreferences prefs, String str)
	{
		return prefs.getBoolean(str+"DisplayAirspace", true);
	}

	static public void SaveDisplayAirspace(SharedPreferences.Editor  pref, String str, boolean display)
	{
		pref.putBoolean(str+"DisplayAirspace", display);
	}


	/**
	 * Set button and checkboxes states depending upon displayed scale order
	 * @param scaleOrder - scale order to be displayed
	 */
	void DisplayShowWhatMap( int scaleOrder)
	{
		// Positions in mShowWhat: 0 ILS, 1 VOR, 2 FIX, 3 LOC, 4 NDB, 5 WPT, 6 TWPT, 7 RWY, 8 APT,
		// 9 OBST, 10 MB. GetShowWhatMap writes back through the same mapping.
		CheckBox cb=(CheckBox)findViewById(R.id.cbvor);
		cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[1]);
		cb=(CheckBox)findViewById(R.id.cbfix);
		cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[2]);
		cb=(CheckBox)findViewById(R.id.cbndb);
		cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[4]);
		cb=(CheckBox)findViewById(R.id.cbwpt);
		cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[5]);
		cb=(CheckBox)findViewById(R.id.cbapt);
		cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[8]);
		cb=(CheckBox)findViewById(R.id.cbtwpt);
		cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[6]);
		// When the scale's diameter exceeds 18000 m, the ILS, LOC, RWY and MB boxes are unchecked
		// and disabled. Because they are unchecked, a later GetShowWhatMap stores false for those
		// entries at this scale.
		if (MapScale.GetScaleDiametreMetre(1,scaleOrder)>18000.0f)
		{
			cb=(CheckBox)findViewById(R.id.cbils);
			cb.setChecked(false);
			cb.setEnabled(false);
			cb=(CheckBox)findViewById(R.id.cbloc);
			cb.setChecked(false);
			cb.setEnabled(false);
			cb=(CheckBox)findViewById(R.id.cbrwy);
			cb.setChecked(false);
			cb.setEnabled(false);
			cb=(CheckBox)findViewById(R.id.cbMB);
			cb.setChecked(false);
			cb.setEnabled(false);
		}
		else
		{
			cb=(CheckBox)findViewById(R.id.cbils);
			cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[0]);
			cb.setEnabled(true);
			cb=(CheckBox)findViewById(R.id.cbloc);
			cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[3]);
			cb.setEnabled(true);
			cb=(CheckBox)findViewById(R.id.cbrwy);
			cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[7]);
			cb.setEnabled(true);
			cb=(CheckBox)findViewById(R.id.cbMB);
			cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[10]);
			cb.setEnabled(true);
		}	
		
		// Obstacles use a higher limit, 21000 m; beyond it the box is cleared and disabled the
		// same way.
		if (MapScale.GetScaleDiametreMetre(1,scaleOrder)>21000.0f)
		{
			cb=(CheckBox)findViewById(R.id.cbOBST);
			cb.setChecked(false);
			cb.setEnabled(false);
		}
		else
		{
			cb=(CheckBox)findViewById(R.id.cbOBST);
			cb.setChecked(mWhatToShow[scaleOrder].mShowWhat[9]);
			cb.setEnabled(true);
		}

		// Detail backgrounds and the RWY labels box depend on the checkbox values just set, so
		// they are refreshed afterwards.
		setCheckBoxStates();
		EnableRWYCheckBoxes(scaleOrder);
		cb=(CheckBox)findViewById(R.id.cbUserDefinded);
		cb.setChecked(mWhatToShow[scaleOrder].mForcedUserDefined);
		EditText et=(EditText) findViewById(R.id.forceText);
		// The forced string is shown as stored. GetShowWhatMap trims surrounding spaces when it
		// reads the field back.
		et.setText(mWhatToShow[scaleOrder].mForcedString); 
		cb=((CheckBox)findViewById(R.id.cbIFR));
		cb.setChecked(mWhatToShow[scaleOrder].mIFR);
		cb=((CheckBox)findViewById(R.id.cbVFR));
		cb.setChecked(mWhatToShow[scaleOrder].mVFR);
		cb=((CheckBox)findViewById(R.id.cbNotSpecified));
		cb.setChecked(mWhatToShow[scaleOrder].mNotSpecified);
		cb=((CheckBox)findViewById(R.id.rwyLabels));
		cb.setChecked(mWhatToShow[scaleOrder].mRWYLabel);
		cb=((CheckBox)findViewById(R.id.cbRadarPlaneLabel));
		cb.setChecked(mWhatToShowRadar[scaleOrder].mLabel);
		
		FillAirspaceButton(scaleOrder);
	}

	/**
	 * fill curent airspace status onto airspace button
	 */
	private void FillAirspaceButton(int scaleOrder)
	{
		// Builds a short summary of the active airspace filters. For example, undefined plus TMZ
		// plus controlled zones C and D gives "UND TMZ CD". When mUndefined is false, the text
		// starts with a space, such as " SU". Only zone type indexes 1 to 8 are read.
		String str="";
		if (mWhatToShowAirspaces[scaleOrder].mUndefined)
			str+="UND";
		if (mWhatToShowAirspaces[scaleOrder].mZodan)
			str+=" SU";
		if (mWhatToShowAirspaces[scaleOrder].mPattern)
			str+=" PAT";
		if (mWhatToShowAirspaces[scaleOrder].mTMZ)
			str+=" TMZ";
		if (mWhatToShowAirspaces[scaleOrder].mRMZ)
			str+=" RMZ";
		if (mWhatToShowAirspaces[scaleOrder].mZoneControlle)
		{
			str+=" ";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[1])
				str+="A";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[2])
				str+="B";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[3])
				str+="C";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[4])
				str+="D";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[5])
				str+="E";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[6])
				str+="F";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[7])
				str+="G";
			if (mWhatToShowAirspaces[scaleOrder].mZoneControlleTypes[8])
				str+=" ATZ";
		}
		Button button = (Button) findViewById(R.id.airspaceButton);
		button.setText(str);
	}
	
	/**
	 * Collect checkboxes states into to correct "whattoshow" array depending upon current scale order
	 * @param scaleOrder - scale order
	 */
	private void GetShowWhatMap(int scaleOrder)
	{
		// Mirror of DisplayShowWhatMap, copying every filter checkbox and the forced text into the
		// given scale's objects. It must run before mScaleOrder changes, or one scale's edits land
		// in another.
		CheckBox cb=(CheckBox)findViewById(R.id.cbils);
		mWhatToShow[scaleOrder].mShowWhat[0]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbvor);
		mWhatToShow[scaleOrder].mShowWhat[1]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbloc);
		mWhatToShow[scaleOrder].mShowWhat[3]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbfix);
		mWhatToShow[scaleOrder].mShowWhat[2]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbndb);
		mWhatToShow[scaleOrder].mShowWhat[4]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbwpt);
		mWhatToShow[scaleOrder].mShowWhat[5]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbtwpt);
		mWhatToShow[scaleOrder].mShowWhat[6]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbrwy);
		mWhatToShow[scaleOrder].mShowWhat[7]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbapt);
		mWhatToShow[scaleOrder].mShowWhat[8]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbOBST);
		mWhatToShow[scaleOrder].mShowWhat[9]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbMB);
		mWhatToShow[scaleOrder].mShowWhat[10]=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbUserDefinded);
		mWhatToShow[scaleOrder].mForcedUserDefined=cb.isChecked();
		EditText et=(EditText) findViewById(R.id.forceText);
		mWhatToShow[scaleOrder].mForcedString=et.getText().toString().trim(); 
		cb=(CheckBox)findViewById(R.id.cbIFR);
		mWhatToShow[scaleOrder].mIFR=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbVFR);
		mWhatToShow[scaleOrder].mVFR=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbNotSpecified);
		mWhatToShow[scaleOrder].mNotSpecified=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.rwyLabels);
		mWhatToShow[scaleOrder].mRWYLabel=cb.isChecked();
		cb=(CheckBox)findViewById(R.id.cbRadarPlaneLabel);
		mWhatToShowRadar[scaleOrder].mLabel=cb.isChecked();	
	}
	
	/**
	 * Returns resolution name
	 * @param order order of the scale
	 * @return resolution name
	 */
	public static String GetScaleName (Context context, int order)
	{
		// The scale name is built from the current distance unit, so the same order reads
		// differently in different units.
		return MapScale.GetResolutionText(NavigationEngine.getDistUnit(), order);
	}
	
	/**
	 * Sets scale text and checkboxes with filters states after current map order has changed
	 * @param scaleOrder - new current map order 
	 */
	private void SetScaleTextAndDisplayShowWhat(int scaleOrder)
	{
		// The caller must have loaded mWhatToShow, because DisplayShowWhatMap dereferences the
		// entry for scaleOrder.
		Button bt=(Button)findViewById(R.id.mapresolution);
		bt.setText(GetScaleName(this,scaleOrder));
		DisplayShowWhatMap(scaleOrder);
	}
	
	public void onMapResolutionPressed(View view)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		// The list covers orders up to mMaxOrder. The lookup that preselects the current order
		// sits in a try block, so a failed lookup only leaves the menu without a selection.
		cm.setItems(MapScale.GetResolutionStrings(mMaxOrder));
		try
		{
			CustomMenu.Item item=cm.findItem(mScaleOrder);
			item.setSelected(true);
		}
		catch(Exception e)
		{			
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this,cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos) 
			{
				// The menu id is used as the new scale order, and the order being left is passed
				// along so its checkboxes are stored first.
				NewMapOrder(id, mScaleOrder);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}			
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);

		if (!isFinishing())
			dlg.show();	
	}
	
	public void onMapResolutionPlusPressed(View view)
	{ 
		// Plus steps to the next lower order and stops at 0; minus steps to the next higher order
		// and stops at mMaxOrder.
		if (mScaleOrder>0)
			NewMapOrder(mScaleOrder-1, mScaleOrder);
	}
		
	public void onMapResolutionMinusPressed(View view)
	{
		if (mScaleOrder<mMaxOrder)
		NewMapOrder(mScaleOrder+1, mScaleOrder);
	}		
		
	/**
	 * New map order was selected. Save the old map whatToShow filter settings and load new data from the new map order
	 * @param newOrder
	 */
	public void NewMapOrder(int newOrder,int oldOrder)
	{
		// Saves the widgets into the old scale, then switches, then redraws for the new scale.
		// Swapping the first two steps would write the old scale's checkboxes into the new one.
		GetShowWhatMap(oldOrder);
		mScaleOrder=newOrder;
		SetScaleTextAndDisplayShowWhat(mScaleOrder);
		DisplayMobacZoom(mScaleOrder);	
	}

	public void onAPTCheckBoxPressed(View view)
	{
		// The background is refreshed first. The detail dialog opens only when the box becomes
		// checked, and unchecking clears the highlight but keeps the detail flags.
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutAPT),(CheckBox)findViewById(R.id.cbapt),mWhatToShow[mScaleOrder].mAPTDetails);
		// open details for the object if checkbox is checked
		if (((CheckBox)findViewById(R.id.cbapt)).isChecked())
			openNavItemDetailAPT();
	}
	
	public void onTWPTCheckBoxPressed(View view)
	{
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutTWPT),(CheckBox)findViewById(R.id.cbtwpt),mWhatToShow[mScaleOrder].mTWPTDetails);
		if (((CheckBox)findViewById(R.id.cbtwpt)).isChecked())
			openNavItemDetailTWPT();
	}
	
	public void onWPTCheckBoxPressed(View view)
	{
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutWPT),(CheckBox)findViewById(R.id.cbwpt),mWhatToShow[mScaleOrder].mWPTDetails);
		if (((CheckBox)findViewById(R.id.cbwpt)).isChecked())
			openNavItemDetailWPT();
	}
	
	public void onRWYCheckBoxPressed(View view)
	{
		// Like the other object boxes, but it also updates the RWY labels box, which depends on
		// RWY being checked.
		setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutRWY),(CheckBox)findViewById(R.id.cbrwy),mWhatToShow[mScaleOrder].mRWYDetails);
		if (((CheckBox)findViewById(R.id.cbrwy)).isChecked())
			openNavItemDetailRWY();
		EnableRWYCheckBoxes(mScaleOrder);
	}
	
	/**
	 * If RWY is enabled, then enable rwy labels checkbox, otherwise disable it and uncheck it
	 */
	private void EnableRWYCheckBoxes(int scaleOrder)
	{
		try
		{
			// Only the map screens have these boxes; any exception from a missing view is
			// swallowed.
			switch(ScreenDisplaying)
			{
			case 1:
		    case 3:
		    	CheckBox cb=(CheckBox)findViewById(R.id.cbrwy);
		    	cb.setTextColor(Color.rgb(255, 255, 0));
		    	boolean enable=cb.isChecked();
		    	cb=(CheckBox)findViewById(R.id.rwyLabels);
		    	cb.setEnabled(enable);
		    	if (enable)
		    		cb.setTextColor(Color.rgb(255, 255, 0));
		    	else
		    	{
		    		// Runway labels are disabled and unchecked together with RWY, and their text
		    		// switches to rgb(255,246,143).
		    		cb.setTextColor(Color.rgb(255, 246, 143));
		    		cb.setChecked(false);
		    	}
		    	break;
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	private void SetNotSpecifiedString()
	{
		CheckBox cb=(CheckBox)findViewById(R.id.cbNotSpecified);
		// The caption comes from NavItem.NOT_SPECIFIED_STRING instead of the layout.
		cb.setText(NavItem.NOT_SPECIFIED_STRING);
	}
	
	/**
	 * Display MOBAC zoom level dialog
	 */
    public void onMobacLevelPressed(View view)
    {
    	// The allowed range lies between the neighbouring scales' zoom levels. The next higher
    	// order sets the minimum and the next lower order the maximum. The last order uses its own
    	// default as the minimum, and order 0 uses MapScale.MAX_MOBAC_ZOOM as the maximum.
    	int minZoom,maxZoom;
    	if (mScaleOrder==MapScale.mMapZoomLevels.length-1)
    	{
    		minZoom=MapScale.mMapZoomDefLevels[MapScale.mMapZoomLevels.length-1];
    		maxZoom=mMapZoomLevels[mScaleOrder-1];
    	}
    	else
    		if (mScaleOrder==0)
    		{
    			minZoom=mMapZoomLevels[1]; 
    			maxZoom=MapScale.MAX_MOBAC_ZOOM;
    		}
    		else 
    		{
    			minZoom=mMapZoomLevels[mScaleOrder+1]; 
    			maxZoom=mMapZoomLevels[mScaleOrder-1];
    		}
    	// The maximum may exceed this scale's default level by at most
    	// MapScale.MAX_MOBAC_MORE_ZOOM. For example, if the default were 10 and that margin 1, a
    	// neighbour at 12 would be capped to 11.
    	if (maxZoom>(MapScale.mMapZoomDefLevels[mScaleOrder]+MapScale.MAX_MOBAC_MORE_ZOOM))
    		maxZoom=MapScale.mMapZoomDefLevels[mScaleOrder]+MapScale.MAX_MOBAC_MORE_ZOOM;
    	// Pulling the minimum down to the maximum keeps at least one entry in the list, even when
    	// the neighbours' levels cross.
    	if (minZoom>maxZoom)
    		minZoom=maxZoom;
    	// One string per level from min to max. For example, min 8 and max 11 give "8" to "11" at
    	// menu ids 0 to 3.
    	final String[] scaleStrings=new String[maxZoom-minZoom+1];
    	for (int i=minZoom; i<=maxZoom; i++)
    		scaleStrings[i-minZoom]=String.valueOf(i);
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectMOBACZoom);
		for (int i=0; i<scaleStrings.length; i++)
		{
			CustomMenu.Item item= cm.addMenuItem(i,-1,scaleStrings[i],"",-1);
			// Preselects the entry equal to the current scale's stored level, if it lies in the
			// range.
			if (Integer.valueOf(scaleStrings[i]).intValue()==mMapZoomLevels[mScaleOrder])
				item.setSelected(true);
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this,cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos) 
			{
				// Menu ids are positions in scaleStrings. For example, with min 8, id 2 stores
				// level 10.
				mMapZoomLevels[mScaleOrder]=Integer.valueOf(scaleStrings[id]);
				DisplayMobacZoom(mScaleOrder);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}			
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);

		if (!isFinishing())
			dlg.show();	
    }
    
    /**
     * Copies one of MapScale's two default tables into the working copy; MapScale itself is left
     * unchanged until save.
     */
    private void LoadDefaultMOBACZooms(boolean hiRes) 
    {
    	for (int i=0; i< MapScale.mMapZoomDefLevels.length; i++)
    	{
    		if (hiRes)
    			mMapZoomLevels[i]=MapScale.mMapZoomDefLevelsHiRes[i];
    		else
    			mMapZoomLevels[i]=MapScale.mMapZoomDefLevels[i];
    	}
	}
    
 	/**
	 * Copies current MOBAC zoom levels from MapScale
	 */
	private void LoadZoomLevels()
	{
    	// Starts from MapScale's live levels, so reopening the screen shows what was last saved or
    	// applied.
    	for (int i=0; i< MapScale.mMapZoomDefLevels.length; i++)
    		mMapZoomLevels[i]=MapScale.mMapZoomLevels[i];
	}
	
    /**
     * Saves MOBAC zoom levels to preferences
     */
    private void SaveMobacZoomLevels(SharedPreferences.Editor  pref)
    {
    	// Updates MapScale's static levels first, because SaveMobacMapZoomLevels writes from
    	// those.
    	for (int i=0; i< MapScale.mMapZoomDefLevels.length; i++)
    		MapScale.mMapZoomLevels[i]=mMapZoomLevels[i];
    	MapScale.SaveMobacMapZoomLevels(pref);
    }
	
	/**
	 * Displays MOBAC zoom level for current map scale order 
	 * @param scaleOrder - current map scale order 
	 */
	private void DisplayMobacZoom(int scaleOrder)
	{
		// The null check covers layouts without the zoom button. Any other exception, such as an
		// out-of-range scaleOrder, is swallowed.
		try
		{
			Button bt=(Button) findViewById(R.id.mobacLevel);
			if (bt!=null)
				bt.setText(String.valueOf(mMapZoomLevels[scaleOrder]));
		}	
		catch (Exception e)
		{
		
		}	
	}
    
	/**
	 * Set color buttons background colors according to colors values
	 */
	public void SetColorButtons()
	{
		// Each button is tinted with MULTIPLY and is only touched if the layout has it. Alpha is
		// forced to 255, so the stored alpha never shows on the button.
		Button bt=(Button)findViewById(R.id.crsColorFill);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mCRSFillR), ColorSelectDlg.RGBF(mCRSFillG), ColorSelectDlg.RGBF(mCRSFillB)), PorterDuff.Mode.MULTIPLY);
		bt=(Button)findViewById(R.id.crsColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mCRSOutlineR), ColorSelectDlg.RGBF(mCRSOutlineG), ColorSelectDlg.RGBF(mCRSOutlineB)), PorterDuff.Mode.MULTIPLY);	
		bt=(Button)findViewById(R.id.brg1ColorFill);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mNAV1_BRGFillColor.r), ColorSelectDlg.RGBF(mNAV1_BRGFillColor.g), ColorSelectDlg.RGBF(mNAV1_BRGFillColor.b)), PorterDuff.Mode.MULTIPLY);
		bt=(Button)findViewById(R.id.brg1ColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mNAV1_BRGOutlineColor.r), ColorSelectDlg.RGBF(mNAV1_BRGOutlineColor.g), ColorSelectDlg.RGBF(mNAV1_BRGOutlineColor.b)), PorterDuff.Mode.MULTIPLY);	
		bt=(Button)findViewById(R.id.brg2ColorFill);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mNAV2_BRGFillColor.r), ColorSelectDlg.RGBF(mNAV2_BRGFillColor.g), ColorSelectDlg.RGBF(mNAV2_BRGFillColor.b)), PorterDuff.Mode.MULTIPLY);
		bt=(Button)findViewById(R.id.brg2ColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mNAV2_BRGOutlineColor.r), ColorSelectDlg.RGBF(mNAV2_BRGOutlineColor.g), ColorSelectDlg.RGBF(mNAV2_BRGOutlineColor.b)), PorterDuff.Mode.MULTIPLY);	
		bt=(Button)findViewById(R.id.routeColorFill);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mRouteFillColor.r), ColorSelectDlg.RGBF(mRouteFillColor.g), ColorSelectDlg.RGBF(mRouteFillColor.b)), PorterDuff.Mode.MULTIPLY);
		bt=(Button)findViewById(R.id.routeColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mRouteOutlineColor.r), ColorSelectDlg.RGBF(mRouteOutlineColor.g), ColorSelectDlg.RGBF(mRouteOutlineColor.b)), PorterDuff.Mode.MULTIPLY);	
		bt=(Button)findViewById(R.id.trackColorFill);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mTrackFillR), ColorSelectDlg.RGBF(mTrackFillG), ColorSelectDlg.RGBF(mTrackFillB)), PorterDuff.Mode.MULTIPLY);
		bt=(Button)findViewById(R.id.trackColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mTrackOutlineR), ColorSelectDlg.RGBF(mTrackOutlineG), ColorSelectDlg.RGBF(mTrackOutlineB)), PorterDuff.Mode.MULTIPLY);	
		bt=(Button)findViewById(R.id.hpColorFill);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mHPFillR), ColorSelectDlg.RGBF(mHPFillG), ColorSelectDlg.RGBF(mHPFillB)), PorterDuff.Mode.MULTIPLY);
		bt=(Button)findViewById(R.id.hpColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mHPOutlineR), ColorSelectDlg.RGBF(mHPOutlineG), ColorSelectDlg.RGBF(mHPOutlineB)), PorterDuff.Mode.MULTIPLY);	
		bt=(Button)findViewById(R.id.vfrPatternsColorOutline);
		if (bt!=null)
			bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(mAirspaceColors.mPattern_O.r), ColorSelectDlg.RGBF(mAirspaceColors.mPattern_O.g), ColorSelectDlg.RGBF(mAirspaceColors.mPattern_O.b)), PorterDuff.Mode.MULTIPLY);	
	}
	
    public void crsColorFillPressed(View view) 
    {
       // Shared pattern for all colour buttons. The callback tints the button, picks a readable
       // text colour with GetTextColor, and stores the four components. The renderers get them
       // only when SaveColors runs on save.
       ColorSelectDlg dlg=new ColorSelectDlg(this, mCRSFillR,mCRSFillG,mCRSFillB,mCRSFillA, "CRS fill",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.crsColorFill);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mCRSFillR=r;
					mCRSFillG=g;
					mCRSFillB=b;
					mCRSFillA=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void crsColorOutlinePressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mCRSOutlineR,mCRSOutlineG,mCRSOutlineB, mCRSOutlineA,"CRS outline",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.crsColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mCRSOutlineR=r;
					mCRSOutlineG=g;
					mCRSOutlineB=b;
					mCRSOutlineA=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }
    
    public void brg1ColorFillPressed(View view) 
    {
       // The NAV and route colours are GLColor objects whose fields are updated one by one, rather
       // than separate float fields.
       ColorSelectDlg dlg=new ColorSelectDlg(this, mNAV1_BRGFillColor.r,mNAV1_BRGFillColor.g,mNAV1_BRGFillColor.b, mNAV1_BRGFillColor.a,"NAV1 BRG fill",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.brg1ColorFill);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mNAV1_BRGFillColor.r=r;
					mNAV1_BRGFillColor.g=g;
					mNAV1_BRGFillColor.b=b;
					mNAV1_BRGFillColor.a=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void brg1ColorOutlinePressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mNAV1_BRGOutlineColor.r,mNAV1_BRGOutlineColor.g,mNAV1_BRGOutlineColor.b, mNAV1_BRGOutlineColor.a,"NAV1 BRG outline",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.brg1ColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mNAV1_BRGOutlineColor.r=r;
					mNAV1_BRGOutlineColor.g=g;
					mNAV1_BRGOutlineColor.b=b;
					mNAV1_BRGOutlineColor.a=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void brg2ColorFillPressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mNAV2_BRGFillColor.r, mNAV2_BRGFillColor.g, mNAV2_BRGFillColor.b, mNAV2_BRGFillColor.a, "NAV2 BRG fill",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.brg2ColorFill);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mNAV2_BRGFillColor.r=r;
					mNAV2_BRGFillColor.g=g;
					mNAV2_BRGFillColor.b=b;
					mNAV2_BRGFillColor.a=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void brg2ColorOutlinePressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mNAV2_BRGOutlineColor.r,mNAV2_BRGOutlineColor.g,mNAV2_BRGOutlineColor.b, mNAV2_BRGOutlineColor.a,"NAV2 BRG outline",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.brg2ColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mNAV2_BRGOutlineColor.r=r;
					mNAV2_BRGOutlineColor.g=g;
					mNAV2_BRGOutlineColor.b=b;
					mNAV2_BRGOutlineColor.a=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void routeColorFillPressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mRouteFillColor.r, mRouteFillColor.g, mRouteFillColor.b,  mRouteFillColor.a, "Route fill", new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.routeColorFill);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mRouteFillColor.r=r;
					mRouteFillColor.g=g;
					mRouteFillColor.b=b;
					mRouteFillColor.a=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void routeColorOutlinePressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mRouteOutlineColor.r,mRouteOutlineColor.g,mRouteOutlineColor.b, mRouteOutlineColor.a, "Route outline",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.routeColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mRouteOutlineColor.r=r;
					mRouteOutlineColor.g=g;
					mRouteOutlineColor.b=b;
					mRouteOutlineColor.a=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void trackColorFillPressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mTrackFillR,mTrackFillG,mTrackFillB, mTrackFillA, "Track fill",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.trackColorFill);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mTrackFillR=r;
					mTrackFillG=g;
					mTrackFillB=b;
					mTrackFillA=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void trackColorOutlinePressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mTrackOutlineR,mTrackOutlineG,mTrackOutlineB, mTrackOutlineA, "Track outline",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.trackColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mTrackOutlineR=r;
					mTrackOutlineG=g;
					mTrackOutlineB=b;
					mTrackOutlineA=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }
    
    public void hpColorFillPressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mHPFillR,mHPFillG,mHPFillB, mHPFillA, "HP fill",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.hpColorFill);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mHPFillR=r;
					mHPFillG=g;
					mHPFillB=b;
					mHPFillA=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }

    public void hpColorOutlinePressed(View view) 
    {
       ColorSelectDlg dlg=new ColorSelectDlg(this, mHPOutlineR,mHPOutlineG,mHPOutlineB, mHPOutlineA, "HP outline",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.hpColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mHPOutlineR=r;
					mHPOutlineG=g;
					mHPOutlineB=b;
					mHPOutlineA=a;
				}
			},mHideUI);
       	if (!isFinishing())
       		dlg.show();	        
    }
    
    public void vfrPatternsColorFillPressed(View view)
    {
    	
    }
    
    public void vfrPatternsColorOutlinePressed(View view)
    {
    	// Edits the airspace pattern outline colour inside mAirspaceColors. It is written to
    	// preferences by SaveAirspaceColors on save, not by SaveColors.
    	ColorSelectDlg dlg=new ColorSelectDlg(this, mAirspaceColors.mPattern_O, "VFR pattern",new ColorSelectDlg.OnColorChangedListener()
       		{ 
				public void colorChanged(float r, float g, float b, float a) 
				{
					Button bt=(Button)findViewById(R.id.vfrPatternsColorOutline);
					bt.getBackground().setColorFilter( android.graphics.Color.argb(255,ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
					bt.setTextColor(ColorSelectDlg.GetTextColor(r,g,b));
					mAirspaceColors.mPattern_O.r=r;
					mAirspaceColors.mPattern_O.g=g;
					mAirspaceColors.mPattern_O.b=b;
					mAirspaceColors.mPattern_O.a=a;
				}
			});
       	if (!isFinishing())
       		dlg.show();	        
    }
    
    /**
     * Load fill and outline colors from graphic objects
     */
    private void FillColors()
    {
    	// Reads each colour from its renderer class, so the screen opens with the colours
    	// currently in use rather than values from preferences.
    	mCRSFillR=OpenGLCourse.GetFillR();
    	mCRSFillG=OpenGLCourse.GetFillG();
    	mCRSFillB=OpenGLCourse.GetFillB();
    	mCRSFillA=OpenGLCourse.GetFillA();
    	
    	mCRSOutlineR=OpenGLCourse.GetOutlineR();
    	mCRSOutlineG=OpenGLCourse.GetOutlineG();
    	mCRSOutlineB=OpenGLCourse.GetOutlineB();
    	mCRSOutlineA=OpenGLCourse.GetOutlineA();
    	
     	mNAV1_BRGFillColor.Copy( OpenGL_NAV1_BRGOrtho.getFillColor());
       	mNAV1_BRGOutlineColor.Copy(OpenGL_NAV1_BRGOrtho.getOutlineColor());
    	
       	mNAV2_BRGFillColor.Copy( OpenGL_NAV2_BRGOrtho.getFillColor());
       	mNAV2_BRGOutlineColor.Copy( OpenGL_NAV2_BRGOrtho.getOutlineColor());
    	
    	mRouteFillColor.Copy( OpenGLRoute.getFillColor());
    	mRouteOutlineColor.Copy(OpenGLRoute.getOutlineColor());
       	
    	mTrackFillR=OpenGLTrack.GetFillR();
    	mTrackFillG=OpenGLTrack.GetFillG();
    	mTrackFillB=OpenGLTrack.GetFillB();
    	mTrackFillA=OpenGLTrack.GetFillA();
    	mTrackOutlineR=OpenGLTrack.GetOutlineR();
    	mTrackOutlineG=OpenGLTrack.GetOutlineG();
    	mTrackOutlineB=OpenGLTrack.GetOutlineB();
    	mTrackOutlineA=OpenGLTrack.GetOutlineA();
    	
    	mHPFillR=OpenGLHoldingPattern.GetFillR();
    	mHPFillG=OpenGLHoldingPattern.GetFillG();
    	mHPFillB=OpenGLHoldingPattern.GetFillB();
    	mHPFillA=OpenGLHoldingPattern.GetFillA();
    	mHPOutlineR=OpenGLHoldingPattern.GetOutlineR();
    	mHPOutlineG=OpenGLHoldingPattern.GetOutlineG();
    	mHPOutlineB=OpenGLHoldingPattern.GetOutlineB();
    	mHPOutlineA=OpenGLHoldingPattern.GetOutlineA();
    }
    
    /**
     * Save colors to graphic objects
     */
    private void SaveColors(Context context)
    {
    	// Counterpart of FillColors, handing every edited colour back to its renderer class
    	// together with the context.
    	OpenGLCourse.SetFillColor(mCRSFillR, mCRSFillG, mCRSFillB, mCRSFillA,context);
    	OpenGLCourse.SetOutlineColor(mCRSOutlineR, mCRSOutlineG, mCRSOutlineB, mCRSOutlineA,context);

    	OpenGL_NAV1_BRGOrtho.setFillColor( mNAV1_BRGFillColor,context);
    	OpenGL_NAV1_BRGOrtho.setOutlineColor( mNAV1_BRGOutlineColor,context);

    	OpenGL_NAV2_BRGOrtho.setFillColor( mNAV2_BRGFillColor,context);
    	OpenGL_NAV2_BRGOrtho.setOutlineColor( mNAV2_BRGOutlineColor,context);

    	OpenGLRoute.setFillColor( mRouteFillColor,context);
    	OpenGLRoute.setOutlineColor( mRouteOutlineColor,context);

    	OpenGLTrack.SetFillColor(mTrackFillR, mTrackFillG, mTrackFillB, mTrackFillA, context);
    	OpenGLTrack.SetOutlineColor(mTrackOutlineR, mTrackOutlineG, mTrackOutlineB, mTrackOutlineA, context);
    	
    	OpenGLHoldingPattern.SetFillColor(mHPFillR, mHPFillG, mHPFillB, mHPFillA, context);
    	OpenGLHoldingPattern.SetOutlineColor(mHPOutlineR, mHPOutlineG, mHPOutlineB, mHPOutlineA, context);
    }
    
    /**
     * set default color buttons background colors according to default colors values
     */
    private void LoadAndDisplayDefaultColors()
    {
    	// Resets the colour fields to fixed values and assigns new GLColor objects, then repaints
    	// all buttons. Nothing is written to the renderers until save.
    	mCRSFillR=0.0f;
    	mCRSFillG=1.0f;
    	mCRSFillB=0.0f; 
    	mCRSFillA=1.0f;
    	
    	mCRSOutlineR=0.0f;
    	mCRSOutlineG=0.1f;
    	mCRSOutlineB=0.0f; 
    	mCRSOutlineA=1.0f;

     	mNAV1_BRGFillColor=new GLColor(0.0f, 1.0f, 1.0f, 1.0f);
     	mNAV1_BRGOutlineColor=new GLColor(0.0f, 0.1f, 0.1f, 1.0f);
     	
     	mNAV2_BRGFillColor=new GLColor(1.0f, 1.0f, 0.0f, 1.0f);
     	mNAV2_BRGOutlineColor=new GLColor(0.3f, 0.3f, 0.0f, 1.0f);
     	
     	mRouteFillColor=new GLColor(1.0f, 0.0f, 1.0f, 1.0f);
     	mRouteOutlineColor=new GLColor(0.45f, 0.1f, 0.25f, 1.0f);
     	
     	mTrackFillR=1.0f;
     	mTrackFillG=0.3882353f;
     	mTrackFillB=0.2784314f;
     	mTrackFillA=1.0f;
     	mTrackOutlineR=0.54509807f;
     	mTrackOutlineG=0.21176471f;
     	mTrackOutlineB=0.14901961f;
     	mTrackOutlineA=1.0f;
     	
     	mHPFillR=0.9f;
     	mHPFillG=0.9f;
     	mHPFillB=0.9f;
     	mHPFillA=1.0f;
     	mHPOutlineR=0.25f;
     	mHPOutlineG=0.25f;
     	mHPOutlineB=0.25f;
     	mHPOutlineA=1.0f;
     	
    	SetColorButtons();
    }
    
    private void DisplayActiveLogbookTrack(SharedPreferences pref, String prefNameAppend)
    {
    	// The key is "DisplayActiveLogbookTrack" plus mPrefNameAppend, and the box is unchecked
    	// when nothing is stored.
    	CheckBox cb=(CheckBox) findViewById(R.id.displayActiveLogbookTrack);
    	cb.setChecked(pref.getBoolean("DisplayActiveLogbookTrack"+prefNameAppend,false));
    }
    
    private void DisplayActiveLogbookTrack(SharedPreferences.Editor  pref, String prefNameAppend)
    {
    	CheckBox cb=(CheckBox) findViewById(R.id.displayActiveLogbookTrack);
    	pref.putBoolean("DisplayActiveLogbookTrack"+prefNameAppend, cb.isChecked());
    }
   
    /**
     * Onclick function for track display dot or line radios
     * @param view - view
     */
    public void onTrackRadioClick(View view)
    {
    	// The radio group decides: dotTrack selects dots, and any other checked id, including
    	// none, selects a line.
    	RadioGroup rg=(RadioGroup)findViewById(R.id.trackSwitch);
    	if (rg.getCheckedRadioButtonId()==R.id.dotTrack)
    		mDisplayDots=true;
    	else
    		mDisplayDots=false;
    }
    
    /**
     * Loads track route display radio dot or line
     * @param prefs - preferences to load from
     */
    private void LoadTrackDisplayRadio(SharedPreferences prefs)
    {
    	mDisplayDots=prefs.getBoolean("OpenGLTrackDisplayDot", true);
    	SetTrackRadios();
    }
    
    /**
     * Selects (display) correct radio
     */
    private void SetTrackRadios()
    {
    	// Both radios are set explicitly, so the group shows exactly one choice matching
    	// mDisplayDots.
    	RadioButton rbDot=(RadioButton)findViewById(R.id.dotTrack);
    	rbDot.setChecked(mDisplayDots);
    	RadioButton rbLine=(RadioButton)findViewById(R.id.lineTrack);
    	rbLine.setChecked(!mDisplayDots);
    }
    
    /**
     * Saves Displaydots to shared preferences
     * @param pref (shared preferences editor)
     */
    private void SaveTrackDisplayRadio(SharedPreferences.Editor  pref)
    {
    	// The choice is stored and also applied at once to OpenGLTrack's static flag.
    	pref.putBoolean("OpenGLTrackDisplayDot", mDisplayDots);
    	OpenGLTrack.mDisplayDots=mDisplayDots;
    }
        
    public void onAirspaceButtonPressed(View view)
    {
    	// The filter dialog gets the whole per-scale airspace array along with the current and
    	// maximum order. On OK only the current scale's button text is refreshed.
    	AirspaceFilterDlg dlg=new AirspaceFilterDlg(this, mWhatToShowAirspaces, mScaleOrder, mMaxOrder, new AirspaceFilterDlg.onOKPressedListener()
    		{
				@Override
				public void okPressed() 
				{
					FillAirspaceButton(mScaleOrder);
				}
    		},mHideUI);
    	if (!isFinishing()) 
    		dlg.show();
    }
    
    /**
     * Set text for default buttons
     */
    public void SetBottomButtonText()
    {
    	 // Both captions share the "load default" text and differ only in the second line, low or
    	 // high resolution.
    	 Button bt=(Button)findViewById(R.id.btndefault);
    	 bt.setText(getString(R.string.screen_LoadDefault)+"\n"+getString(R.string.screen_LowRes));
    	 bt=(Button)findViewById(R.id.btndefaultHiRes);
    	 bt.setText(getString(R.string.screen_LoadDefault)+"\n"+getString(R.string.screen_HighRes));
    }

    /**
     * Set some restart values
     * @param prefs
     */
    public void setRestartValues(SharedPreferences prefs)
    {
    	// Only the map screens record a value: each one's vertical-cut flag, read with the same
    	// defaults that needRestart uses.
    	switch(ScreenDisplaying)
 		{
 		case 1:
 		    mOldTerrainDisplayVerticalCut=prefs.getBoolean("TerrainMapDisplayVerticalCut", true);
 		    break;
 		case 3:
 		    mOldMapDisplayVerticalCut=prefs.getBoolean("GeoMapDisplayVerticalCut", true);
 		    break;
		}
    }
    
    /**
     * Check if activity needs restart due to new changes
     * @param prefs
     * @return True if needs restart
     */
    public boolean needRestart(SharedPreferences prefs)
    {
    	// Reports a restart only when the committed vertical-cut flag differs from the one
    	// recorded at start. For example, opening with true and saving with the box unchecked
    	// returns true.
    	switch(ScreenDisplaying)
 		{
 		case 1:
 		    if (mOldTerrainDisplayVerticalCut!=prefs.getBoolean("TerrainMapDisplayVerticalCut", true))
 		    	return true;
 		    break;
 		case 3:
 		    if (mOldMapDisplayVerticalCut!=prefs.getBoolean("GeoMapDisplayVerticalCut", true))
 		    	return true;
 		    break;
 		default: break;
		}
    	return false;
    }
    
    /**
     * Loads airspace colors from shared preferences
     * @param prefs - preferences to load from
     */
    private void LoadAirspaceColors(SharedPreferences prefs)
    {
    	// Loads a fresh colour set under the "All" prefix, the same prefix SaveAirspaceColors
    	// writes.
    	mAirspaceColors=new AirspaceColors();
    	mAirspaceColors.loadPreferences(prefs, "All");
    }
    
    public void airspaceColorsPressed(View view)
    {
    	AirspaceColorsDlg dlg=new AirspaceColorsDlg(this, mAirspaceColors, new AirspaceColorsDlg.OnColorChangedListener()
    	{ 
			@Override
			public void onColorsChanged(AirspaceColors airspaceColors) 
			{
				// The working set is rebuilt from the colours the dialog returns, replacing the
				// previous object.
				mAirspaceColors=new AirspaceColors(airspaceColors);
			}
		},mHideUI);
		if (!isFinishing())
			dlg.show();	        
    }
    
    private void LoadDefaultAirspaceColors()
    {
    	// Loads the colour set stored under the "Nasrat" prefix into the existing object; it does
    	// nothing if no set has been loaded yet.
    	if (mAirspaceColors!=null)
	    	mAirspaceColors.loadPreferences(PreferenceManager.getDefaultSharedPreferences(this), "Nasrat");
    }
    
    /**
     * Save airspaces colors to shared preferences
     * @param prefs
     */
    private void SaveAirspaceColors(SharedPreferences.Editor prefs)
    {
    	mAirspaceColors.saveToPreferences(prefs, "All");
    }
    
    public void onOptionMenuPressed(View view)
    {
    }
    
    public void onCancelPressed(View view) 
    {
    	// Finishing without setResult leaves the result cancelled, and the uncommitted edits are
    	// dropped.
    	finish();
    }
    
    public void onCRSWidthPressed(View view)
    {
    	// Width handlers pass indexes 0 to 5 as listed at mMapLineWidths; each index must be below
    	// FIFRenderer.WIDTH_NUM.
    	openWidthDlg(0);
    }
    
    public void onBRG1WidthPressed(View view)
    {
    	openWidthDlg(1);
    }

    public void onBRG2WidthPressed(View view)
    {
    	openWidthDlg(5);
    }
    
    public void onRouteWidthPressed(View view)
    {
    	openWidthDlg(2);
    }
    
    public void onTrackWidthPressed(View view)
    {
    	openWidthDlg(3);
    }
    
    public void onHPWidthPressed(View view)
    {
    	openWidthDlg(4);
    }
    
	public void getAllWidths(SharedPreferences prefs)
	{
		for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
		{
			// The factors are read through FIFRenderer for the current screen mode, so each screen
			// keeps its own widths.
			mMapLineWidths[i] = FIFRenderer.getLineWidthKoef(prefs, ScreenDisplaying, i);
		}
	}
	
	public void getAllDefaultWidths()
	{
		for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
			mMapLineWidths[i] = FIFRenderer.getDefWidthKoef(i);
	}
	
	private void openWidthDlg(final int widthType)
	{
		// widthType is final so the callback can capture it. A change updates only the in-memory
		// factor, which saveAllWidths writes on save.
		MapLineWidth dlg=new MapLineWidth(this, mMapLineWidths[widthType], new MapLineWidth.OnWidthChangedListener()
    	{ 
			@Override
			public void widthChanged(float newWidth) 
			{
				mMapLineWidths[widthType] = newWidth;
			}
		});
		if (!isFinishing())
			dlg.show();	 
	}
	
	private void saveAllWidths(Editor editor)
	{
		// Keys come from FIFRenderer for the current screen mode and match what getAllWidths
		// reads.
		for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
			editor.putFloat(FIFRenderer.getWidthPreferenceKey(ScreenDisplaying, i), mMapLineWidths[i]);
	}
	
	public void loadCRSDisplaying(SharedPreferences prefs)
	{
		// Read through FIFRenderer for the current screen mode; crsDisplayPressed changes it and
		// saveCRSDisplaying stores it.
		mCRSDisplay = FIFRenderer.getCRSDisplaying(prefs, ScreenDisplaying);
	}
	
	private void saveCRSDisplaying(Editor editor)
	{
		editor.putInt(FIFRenderer.getCRSDisplayingKey(ScreenDisplaying), mCRSDisplay);
	}

	public void crsDisplayPressed(View view)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.screen_DisplayCRS);
		// Options come from the CRSDisplayArray resource. A pick stores the menu id as the option
		// index, and a failed preselect lookup is ignored.
		cm.setItems(getResources().getStringArray(R.array.CRSDisplayArray));
		try
		{
			CustomMenu.Item item=cm.findItem(mCRSDisplay);
			item.setSelected(true);
		}
		catch(Exception e)
		{			
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this,cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos) 
			{
				mCRSDisplay = id;
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}			
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();	
	}

	/**
	 * If TRUE the use projected flight path parameter to determinate terrain color
	 * @param prefs
	 * @param preffix 
	 */
	private void loadUseProjectedFlightPathForTerrainColor(SharedPreferences prefs, String preffix)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		// The key comes from OpenGLElev for the given screen prefix, and the box is checked when
		// nothing is stored.
		cb.setChecked(prefs.getBoolean(OpenGLElev.getUseProjectedFlightPathKey(preffix), true));
	}
	
	/**
	 * If TRUE the use projected flight path parameter to determinate terrain color
	 * @param useIt
	 */
	private void setUseProjectedFlightPathForTerrainColor(boolean useIt)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		cb.setChecked(useIt);
	}
	
	/**
	 * Save do we have to use projected flight path parameter to determinate terrain color
	 * @param editor
	 * @param preffix 
	 */
	private void saveUseProjectedFlightPathForTerrainColor(Editor editor, String preffix)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		editor.putBoolean(OpenGLElev.getUseProjectedFlightPathKey(preffix), cb.isChecked());
	}

	private void setDisplayTerrain(boolean display)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		cb.setChecked(display);
	}
	
	private void loadDisplayTerrain(SharedPreferences prefs)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		// Terrain under the geo map is off when nothing is stored.
		cb.setChecked(prefs.getBoolean("GeoMapDisplayTerrain", false));
	}
	
	private void saveDisplayTerrain(Editor editor)
	{
		editor.putBoolean("GeoMapDisplayTerrain", ((CheckBox) findViewById(R.id.displayTerrain)).isChecked());
	}
	
	/**
	 * Loads max scale for vertical cut and shows it on the button
	 * @param prefs
	 * @param preffix 
	 */
	private void loadMaxVCScale(SharedPreferences prefs, String preffix)
	{
		// MapScale supplies the stored order for this prefix; saveMaxVCScale writes it back under
		// MapScale's key for the same prefix.
		int maxVCZoom=MapScale.getMaxScaleVC(prefs, preffix);
		setMaxVCScaleButtonText(maxVCZoom);
	}

	private void setMaxVCScaleButtonText(int maxVCZoom)
	{
		// The order is stored before the caption is set, so a later save uses the most recent
		// pick.
		mMaxVCZoom=maxVCZoom;
		String zoomName=MapScale.GetResolutionText(NavigationEngine.getDistUnit(), maxVCZoom);
		Button bt=(Button)findViewById(R.id.maxVCZoom);
		bt.setText(zoomName);
	}

	/**
	 * Save max scale VC to preferences
	 * @param editor
	 * @param preffix 
	 */
	private void saveMaxVCScale(Editor editor, String preffix)
	{
		editor.putInt(MapScale.getMaxScalePrefsKey(preffix), mMaxVCZoom);
	}
	
	
	public void onMaxVCZoomPressed(View view)
	{
		CustomMenu cm=new CustomMenu(this);
		cm.setColumnNum(1,1);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
		// The list is built from GetResolutionStrings(9), not from mMaxOrder, and a pick passes
		// the menu id straight to setMaxVCScaleButtonText.
		cm.setItems(MapScale.GetResolutionStrings(9));
		try
		{
			CustomMenu.Item item=cm.findItem(mMaxVCZoom);
			item.setSelected(true);
		}
		catch(Exception e)
		{			
		}
		
		CustomMenuDlg dlg=new CustomMenuDlg(this,cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos) 
			{
				setMaxVCScaleButtonText(id);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}			
		},
		mHideUI);
		dlg.setTitleBarVisibility(1);

		if (!isFinishing())
			dlg.show();	
	}
	
	/**
	 * load shade terrain parameter and put it into the checkbox
	 * @param prefs
	 * @param preffix 
	 */
	private void loadTerrainShade(SharedPreferences prefs, String preffix)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.cbShadeTerrain);
		// The key comes from OpenGLElev for the screen prefix, and shading is on when nothing is
		// stored.
		cb.setChecked(prefs.getBoolean(OpenGLElev.getShadeTerrainKey(preffix), true));
	}
	
	/**
	 * set shade terrain parameter of checkbox
	 * @param useIt
	 */
	private void setTerrainShade(boolean useIt)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.cbShadeTerrain);
		cb.setChecked(useIt);
	}
	
	/**
	 * Save shade terrain parameter from checkbox to shared preferences
	 * @param editor
	 * @param preffix 
	 */
	private void saveTerrainShade(Editor editor, String preffix)
	{
		CheckBox cb = (CheckBox) findViewById(R.id.cbShadeTerrain);
		editor.putBoolean(OpenGLElev.getShadeTerrainKey(preffix), cb.isChecked());
	}

	/**
	 * loads terrain transparency and sets correct value in seek bar
	 * @param prefs
	 * @param preffix 
	 */
	private void loadTerrainTransparency(SharedPreferences prefs, String preffix)
	{
		// Progress equals alpha on a bar of 0 to 255, and a missing key gives 255.
		int alpha=prefs.getInt(OpenGLElev.getTerrainAlphaKey(preffix), 255);
		setTerrainTransparency(alpha);
	}

	private void setTerrainTransparency(int alpha)
	{
		SeekBar seek=(SeekBar)findViewById(R.id.terrainTransparence);
		seek.setMax(255);
		seek.setProgress(alpha);
	}

	/**
	 * Saves terrain transparency to shared prefs
	 * @param editor
	 * @param preffix
	 */
	private void saveTerrainTransparency(Editor editor, String preffix)
	{
		SeekBar seek=(SeekBar)findViewById(R.id.terrainTransparence);
		// The bar progress is stored unchanged as the alpha value under OpenGLElev's key for the
		// prefix.
		int alpha=seek.getProgress();
		editor.putInt(OpenGLElev.getTerrainAlphaKey(preffix), alpha);
	}
}
