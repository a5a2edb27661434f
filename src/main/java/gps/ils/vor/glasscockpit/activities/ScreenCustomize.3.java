package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListFilterActivity;
import gps.ils.vor.glasscockpit.data.FileSource;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.MapLineWidth;
import gps.ils.vor.glasscockpit.dlgs.NavItemDetail;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLElev;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.OpenGLTrack;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

public class ScreenCustomize extends Activity {
	// Index 0 = top compass, index 1 = bottom compass
	private int[] compassLabels = new int[2];
	private NotamFilterFaa[] notamFilters;

	private boolean hideUi = false;
	private boolean displayDots;

	private String prefNameAppend = "";
	private int maxOrder = 1000;

	private int[] labels2DTerrainMap;

	private int[] labelsListValuesSmallIls;
	private int[] labelsListValuesIls;
	private int[] labelsListGeoMap;
	private NavItemFilter navItemFilter[];
	private RadarToShowResolution[] whatToShowRadar;
	private int[] mapZoomLevels;
	private AirspaceFilter[] airspaceFilters;

	private boolean displayCrsArrows;

	private boolean landscape;

	private int maxVcHeightOrder;

	int scaleOrder;

	private int screenDisplaying;

	private float[] mapLineWidths;

	private int maxVcZoom;

	private int crsDisplay;
	private int metarTafSwitcher;

	private AirspaceCountryColorsHelper airspaceColorsHelper;

	private void openNavItemDetailApt() {
		NavItemDetail navItemDetail = new NavItemDetail(this, 8, navItemFilter[scaleOrder].aptDetails,
				scaleOrder, new NavItemDetail.OnOKListener() {
					@Override
					public void okPressed() {
						boolean di = false;
						// Check if any selected
						for (int i = 0; i < navItemFilter[scaleOrder].aptDetails.length; i++)
							if (navItemFilter[scaleOrder].aptDetails[i])
								di = true;
						// The parent checkbox is ticked only when at least one detail is selected,
						// and an empty detail array leaves it unticked.
						if (di)
							((CheckBox) findViewById(R.id.cbapt)).setChecked(true);
						else
							((CheckBox) findViewById(R.id.cbapt)).setChecked(false);
						setCheckBoxState(
								(LinearLayout)findViewById(R.id.linearLayoutAPT),
								(CheckBox) findViewById(R.id.cbapt),
								navItemFilter[scaleOrder].aptDetails);
					}
				});
		// The dialog is not shown while the activity is finishing, because showing it on a dying
		// window would fail.
		if (!isFinishing())
			navItemDetail.show();
	}

	private void openNavItemDetailRwy() {
		NavItemDetail navItemDetail = new NavItemDetail(this, 7, navItemFilter[scaleOrder].rwyDetails,
				scaleOrder, new NavItemDetail.OnOKListener() {
					@Override
					public void okPressed() {
						boolean di = false;
						// Check if any selected
						for (int i = 0; i < navItemFilter[scaleOrder].rwyDetails.length; i++)
							if (navItemFilter[scaleOrder].rwyDetails[i])
								di = true;
						((CheckBox) findViewById(R.id.cbrwy)).setChecked(di);
						setCheckBoxState(
								(LinearLayout)findViewById(R.id.linearLayoutRWY),
								(CheckBox) findViewById(R.id.cbrwy),
								navItemFilter[scaleOrder].rwyDetails);
						// The runway checkboxes are re-enabled for the current scale only after
						// the parent state has been updated.
						enableRwyCheckBoxes(scaleOrder);
					}
				});
		if (!isFinishing())
			navItemDetail.show();
	}

	private void openNavItemDetailTwpt() {
		NavItemDetail navItemDetail = new NavItemDetail(this, 6, navItemFilter[scaleOrder].twptDetails,
				scaleOrder, new NavItemDetail.OnOKListener() {
					@Override
					public void okPressed() {
						boolean di = false;
						// Check if any selected
						for (int i = 0; i < navItemFilter[scaleOrder].twptDetails.length; i++)
							if (navItemFilter[scaleOrder].twptDetails[i])
								di = true;
						if (di)
							((CheckBox) findViewById(R.id.cbtwpt)).setChecked(true);
						else
							((CheckBox) findViewById(R.id.cbtwpt)).setChecked(false);
						setCheckBoxState(
								(LinearLayout)findViewById(R.id.linearLayoutTWPT),
								(CheckBox) findViewById(R.id.cbtwpt),
								navItemFilter[scaleOrder].twptDetails);
					}
				});
		if (!isFinishing())
			navItemDetail.show();
	}

	private void openNavItemDetailWpt() {
		NavItemDetail navItemDetail = new NavItemDetail(this, 5, navItemFilter[scaleOrder].wptDetails,
				scaleOrder, new NavItemDetail.OnOKListener() {
					@Override
					public void okPressed() {
						boolean di = false;
						// Check if any selected
						for (int i = 0; i < navItemFilter[scaleOrder].wptDetails.length; i++)
							if (navItemFilter[scaleOrder].wptDetails[i])
								di = true;
						if (di)
							((CheckBox) findViewById(R.id.cbwpt)).setChecked(true);
						else
							((CheckBox) findViewById(R.id.cbwpt)).setChecked(false);
						setCheckBoxState(
								(LinearLayout)findViewById(R.id.linearLayoutWPT),
								(CheckBox) findViewById(R.id.cbwpt),
								navItemFilter[scaleOrder].wptDetails);
					}
				});
		if (!isFinishing())
			navItemDetail.show();
	}

	private void openNotamFilter() {
		Intent intent = new Intent(this, NotamFaaListFilterActivity.class);
		String s = NotamFilterFaa.toJson(this.notamFilters[this.scaleOrder]);
		intent.putExtra("NotamFaaListFilterActivity.filterKey", s);
		intent.putExtra("NotamFaaListFilterActivity.isForMap", true);
		// The filter is passed as JSON under the key the filter activity reads. Request code 12000
		// identifies its result when it returns.
		startActivityForResult(intent, 12000);

	}

	private void openWidthDlg(final int widthType) {
		MapLineWidth geoMapWidthDlg = new MapLineWidth(this, mapLineWidths[widthType],
				new MapLineWidth.OnWidthChangedListener() {
					@Override
					public void widthChanged(float newWidth) {
						// The width is written straight into the array and saved later by
						// saveAllWidths. Cancelling the dialog leaves the old value in place.
						mapLineWidths[widthType] = newWidth;
					}
				});
		if (!isFinishing())
			geoMapWidthDlg.show();
	}

	// Three values - aircraft, icon and text size
	private void saveAircraftIconAndTextSize(Editor ed, String transparenceKey, String acftSizeKey, String textSizeKey) {
		SeekBar iconSave = (SeekBar) findViewById(R.id.iconSize);
		SeekBar textSize = (SeekBar) findViewById(R.id.textSize);
		SeekBar acftSize = (SeekBar) findViewById(R.id.aircraftSize);
		// Each SeekBar holds a percentage minus 60, so progress 40 saves as 1.0 and progress 0 as
		// 0.6.
		float is = iconSave.getProgress() + 60;
		float ts = textSize.getProgress() + 60;
		float as = acftSize.getProgress() + 60;
		// Progress is offset by 60 %
		ed.putFloat(acftSizeKey, is / 100F);
		ed.putFloat(textSizeKey, ts / 100F);

		ed.putFloat(transparenceKey, as / 100F);
	}

	private void saveAircraftPosition(Editor ed, String prefix) {
		SeekBar s = (SeekBar) findViewById(R.id.aircraftPos);
		int i = s.getProgress();
		// This is the inverse of setAircraftPosition: progress 26 is stored as 0.26.
		ed.putFloat(prefix + "AircraftPosition", (float) i / 100F);
	}

	private void saveAirspaceColors() {
		// Nothing is saved when the colours helper was never created.
		if (airspaceColorsHelper != null)
			airspaceColorsHelper.saveToPreferences(this, "FIFAllMaps3");
	}

	private void saveAllWidths(Editor ed) {
		int index;
		// Each index in mapLineWidths is stored under a key built from the screen and the width
		// type, so the array needs WIDTH_NUM entries.
		for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++) {
			index = i;
			ed.putFloat(FIFRenderer.getWidthPreferenceKey(screenDisplaying, index), mapLineWidths[i]);
		}
	}

	private void saveCompassLabels(String prefixKey, Editor ed) {
		ed.putInt(prefixKey + "TopCompassValueKey", compassLabels[0]);
		ed.putInt(prefixKey + "BottomCompassValueKey", compassLabels[1]);
	}

	private void saveCrsDisplaying(Editor ed) {
		ed.putInt(FIFRenderer.getCrsDisplayingKey(screenDisplaying), crsDisplay);
		// Arrow
		ed.putBoolean(FIFRenderer.getCRSArrowDisplayingKey(screenDisplaying), displayCrsArrows);
	}

	private void saveDisplayTerrain(Editor ed) {
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		ed.putBoolean("GeoMapDisplayTerrain", cb.isChecked());
	}

	private void saveMapRainfallRadar(Editor ed, String prefix) {
		// Get current selections
		RainfallRadarSet rrs = new RainfallRadarSet();
		rrs.isEnabled = ((CheckBox) findViewById(R.id.enableRainfallRadar)).isChecked();
		// The Integer and FileSource values come from the buttons' tags. These tags must be set
		// before saving, or the cast or unboxing fails.
		rrs.overlap = (Integer) ((Button) findViewById(R.id.rainfallRadarOverlap)).getTag();
		rrs.source = (FileSource) ((Button) findViewById(R.id.rainfallRadarSelect)).getTag();
		rrs.opacity = getRainfallOpacity();
		rrs.saveToPrefs(ed, prefix);
	}

	private void saveMaxVCScale(Editor ed, String zoomDefLevelKey) {
		ed.putInt(MapScale.getMaxScalePrefsKey(zoomDefLevelKey), maxVcZoom);
	}

	private void saveMaxVcDisplayedHeight(Editor ed, String maxVcRequiredHeightKey) {
		ed.putInt(MapScale.getMaxVCHeightPrefsKey(maxVcRequiredHeightKey), maxVcHeightOrder);
	}

	private void saveMetarTafSwitcherToPref(SharedPreferences prefs, String keyMetarTafSwitcher) {

		OpenGLDatabaseObjects.saveMetarTafSwitcherToPreferencies(prefs, keyMetarTafSwitcher, metarTafSwitcher);
	}

	// Save zoom levels
	private void saveMobacZoomLevels(Editor ed) {
		// This copies the edited levels into the static MapScale table before saving, so the
		// running map sees the new zoom levels without reloading preferences. mapZoomLevels must
		// be at least as long as MAP_ZOOM_DEF_LEVELS.
		for (int i = 0; i < MapScale.MAP_ZOOM_DEF_LEVELS.length; i++)
			MapScale.mapZoomLevels[i] = mapZoomLevels[i];
		MapScale.saveMobacMapZoomLevels(ed);
	}

	private void saveNotamFilters(Editor ed, String keyNotam) {
		try {
			// The bound is inclusive, so notamFilters must hold maxOrder + 1 entries. Any failure
			// is only logged, and filters saved before it stay in the editor.
			for (int i = 0; i <= this.maxOrder; i++)
				OpenGLDatabaseObjects.saveNotamFilter(ed, keyNotam, i, this.notamFilters[i]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveProjectedPath(Editor ed, String preferencesKey) {
		CheckBox cbProjectPath = (CheckBox) findViewById(R.id.displayProjectedFlightPath);
		ed.putBoolean(preferencesKey + "DisplayProjectedPath", cbProjectPath.isChecked());
	}

	// Arrays of values
	private void saveResolutionArrays(Editor ed) {
		// The navItemFilter, airspaceFilters and whatToShowRadar arrays must each have at least
		// getScaleCount() entries.
		for (int i = 0; i < MapScale.getScaleCount(); i++) {
			OpenGLDatabaseObjects.SaveWhichObjectToShow(ed, navItemFilter[i], prefNameAppend, i);

			// Save airspace filter settings
			airspaceFilters[i].saveToPreferences(ed);

			OpenGLRadar.saveWhatToShowToShow(ed, whatToShowRadar[i], prefNameAppend, i);
		}
	}

	private void saveShowTrk(Editor ed, String prefix) {
		CheckBox cbShowTrk = ((CheckBox) findViewById(R.id.showTrk));
		// This returns early and saves nothing when the layout for this screen has no track
		// checkbox.
		if (cbShowTrk == null)
			return;
		// The key depends on orientation, so portrait and landscape keep separate track settings.
		ed.putBoolean(getShowTrkKey(prefix, !landscape), cbShowTrk.isChecked());

	}

	// Terrain elevation shading - on or off
	/////////////////////////////////////////////////////
	private void saveTerrainShade(Editor ed, String prefix) {
		CheckBox cb = (CheckBox) findViewById(R.id.cbShadeTerrain);
		ed.putBoolean(OpenGLElev.getShadeTerrainKey(prefix), cb.isChecked());

	}

	// Transparence
	/////////////////////////////////////////////////
	private void saveTerrainTransparency(Editor ed, String prefix) {
		SeekBar tp = (SeekBar) findViewById(R.id.terrainTransparence);
		int i = tp.getProgress();
		ed.putInt(OpenGLElev.getTerrainAlphaKey(prefix), i);

	}

	private void saveTrackDisplayRadio(Editor ed) {

		ed.putBoolean("OpenGLTrackDisplayDot", displayDots);
		// This sets the static flag directly so the track drawing changes without waiting for
		// preferences to be read again.
		OpenGLTrack.mDisplayDots = displayDots;
	}

	// Density
	///////////////////////////////////////////////////////
	private void saveTrackDotDensity(Editor ed, String prefix) {
		SeekBar sb = (SeekBar) findViewById(R.id.trackDotDensity);
		// The renderer is updated immediately, and the same value is stored. Progress is offset by
		// 10, so progress 0 gives density 10.
		OpenGLTrack.SetDotDensity(sb.getProgress() + 10);
		ed.putFloat(prefix, sb.getProgress() + 10);
	}

	private void saveUseProjectedFlightPathForTerrainColor(Editor ed, String prefix) {
		CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		ed.putBoolean(OpenGLElev.getUseProjectedFlightPathKey(prefix), cb.isChecked());

	}

	// Save height of vertical cut
	//////////////////////////////////////////////////////////
	private void saveVerticalCutHeight(Editor ed, String prefixKey) {
		SeekBar sp = (SeekBar) findViewById(R.id.veticalCutSize);
		float sz = (float) sp.getProgress();
		// Progress is inverted and mapped onto 3..7: progress 0 gives 7.0, 50 gives 5.0 and 100
		// gives 3.0. This assumes the bar's max is 100.
		sz = (100F - sz) / 100F;
		sz = sz * 4F + 3F;
		ed.putFloat(prefixKey, sz);
	}

	private void selectCompassItemDlg(final int buttonID, final int index) {
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 1);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		menu.setHasHtmlTags(true);
		String txt;
		CustomMenu.Item mi;
		for (int i = 0; i < OpenGLLabel.typeCompassOrder.length; i++) {
			txt = getAbbreviationAndDescriptionHtml(OpenGLLabel.typeCompassOrder[i]);
			mi = menu.addMenuItem(OpenGLLabel.typeCompassOrder[i], -1, txt, "", -1);
			// This marks the label that is currently set, so the dialog opens on it.
			if (OpenGLLabel.typeCompassOrder[i] == compassLabels[index])
				mi.setSelected(true);
		}

		CustomMenuDlg navItemDetailCustomMenuDlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int id, int startPosition) {
						compassLabels[index] = id;
						setButtonTextAndUnderline(buttonID, compassLabels[index]);
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, hideUi);
		navItemDetailCustomMenuDlg.setTitleBarVisibility(1);
		if (!isFinishing())
			navItemDetailCustomMenuDlg.show();
	}

	private void selectItemDlg(final int buttonID, final int index) {
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 1);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
		menu.setHasHtmlTags(true);
		String txt;
		CustomMenu.Item mi;
		for (int i = 0; i < OpenGLLabel.typeOrder.length; i++) {
			txt = getAbbreviationAndDescriptionHtml(OpenGLLabel.typeOrder[i]);
			mi = menu.addMenuItem(OpenGLLabel.typeOrder[i], -1, txt, "", -1);

			// Label list depends on the screen being customized
			switch (screenDisplaying) {
				case 0:
					if (labelsListValuesIls[index] == OpenGLLabel.typeOrder[i])
						mi.setSelected(true);
					break;
				case 2:
					if (labelsListValuesSmallIls[index] == OpenGLLabel.typeOrder[i])
						mi.setSelected(true);
					break;
				case 1:
					if (labels2DTerrainMap[index] == OpenGLLabel.typeOrder[i])
						mi.setSelected(true);
					break;
				case 3:
					if (labelsListGeoMap[index] == OpenGLLabel.typeOrder[i])
						mi.setSelected(true);
					break;
			}
		}

		CustomMenuDlg navItemDetailCustomMenuDlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int id, int startPosition) {
						// The chosen id is written to the same array used to mark the selection
						// above. Any other screenDisplaying value discards the choice, but the
						// button text is still refreshed.
						switch (screenDisplaying) {
						case 0:
							labelsListValuesIls[index] = id;
							break;
						case 2:
							labelsListValuesSmallIls[index] = id;
							break;
						case 1:
							labels2DTerrainMap[index] = id;
							break;
						case 3:
							labelsListGeoMap[index] = id;
							break;
						}
						setButtonText(buttonID, index);
					}
				}, new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {
					}
				}, hideUi);
		navItemDetailCustomMenuDlg.setTitleBarVisibility(1);
		if (!isFinishing())
			navItemDetailCustomMenuDlg.show();
	}

	private void setAircraftAndTextAndIconSize(float acftSizeVal, float iconSizeVal, float textSizeVal, boolean updateNow) {
		setSeekBarSize(acftSizeVal, updateNow, R.id.aircraftSize, R.id.aircraftSizeValue);
		setSeekBarSize(iconSizeVal, updateNow, R.id.iconSize, R.id.iconSizeValue);
		setSeekBarSize(textSizeVal, updateNow, R.id.textSize, R.id.textSizeValue);
	}

	private void setAircraftPosition(float value, boolean updateNow) {
		// The stored fraction becomes a whole percentage, clamped to 0..40. For example, 0.257
		// becomes 26, and 0.9 is clamped to 40.
		float res = (int) (value * 100F + 0.5F); // Rounding to int

		if (res < 0)
			res = 0;
		if (res > 40F)
			res = 40F;
		SeekBar sb = (SeekBar) findViewById(R.id.aircraftPos);
		// The max is set before the progress, because setProgress clamps to the current max.
		sb.setMax(40);
		sb.setProgress((int) res);
	}

	
}
