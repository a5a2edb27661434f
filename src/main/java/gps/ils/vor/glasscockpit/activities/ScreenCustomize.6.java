package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FileSource;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.opengl.ScreenGeoMap;
import gps.ils.vor.glasscockpit.opengl.ScreenTerrainMap;
import gps.ils.vor.glasscockpit.tools.FIFLicence;

/**
 * Settings editor for one of four screens, picked by screenDisplaying. Changes stay in fields and
 * views until onSavePressed writes them and finishes with RESULT_OK.
 */
public class ScreenCustomize extends Activity {
    /**
     * Passed to every CustomMenuDlg so dialogs opened here follow the same UI hiding mode as the
     * activity.
     */
    private boolean hideUi = false;
    /**
     * Suffix passed to the airspace and logbook preference helpers so their keys can vary per
     * screen.
     */
    private String prefNameAppend = "";
    
    private int[] labels2DTerrainMap;
    private int[] labelsListValuesSmallIls;
    private int[] labelsListValuesIls;
    private int[] labelsListGeoMap;
    private NavItemFilter navItemFilter[];
    private RadarToShowResolution whatToShowRadar[];

    private int[] mapZoomLevels;
    private boolean displayDots;
    private boolean landscape;
    private int screenDisplaying; //0=ScreenViewValuesILS, 1=ScreenTerrainMap, 2=ScreenSmallILS, 3=ScreenGeoMap
    /**
     * Index of the map scale being edited; it selects the entry in mapZoomLevels, navItemFilter
     * and whatToShowRadar.
     */
    int scaleOrder;
    private int metarTafSwitcher;

    /**
     * Lets the user pick the METAR/TAF display mode from the entries of METAR_TAF_LOOP_STRINGS.
     */
    public void onMetarTafSwitchPressed(View v) {
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        menu.setItems(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS);
        // A stored value outside the list leaves nothing preselected instead of calling getItem
        // with a bad index.
        if (metarTafSwitcher >= 0 && metarTafSwitcher < OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length) {
            menu.getItem(metarTafSwitcher).setSelected(true);
        }
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        // The item ID is used directly as an index into METAR_TAF_LOOP_STRINGS, so
                        // setItems must number items from 0.
                        metarTafSwitcher = menuItemID;
                        Button b = (Button) findViewById(R.id.metarTafSwitch);
                        b.setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[metarTafSwitcher]);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                hideUi);
        dlg.setTitleBarVisibility(1);
        // A dialog shown after finish() has begun would have no valid window to attach to.
        if (!isFinishing()) dlg.show();
    }

    /**
     * Offers MOBAC zoom levels for the current scale, bounded by the neighbouring scales so the
     * levels stay ordered across scales.
     */
    public void onMobacLevelPressed(View v) {
        int min, max;
        // Last scale: it has no finer neighbour, so the lower bound comes from the default table.
        if (scaleOrder == MapScale.mapZoomLevels.length - 1) {
            min = MapScale.MAP_ZOOM_DEF_LEVELS[MapScale.mapZoomLevels.length - 1];
            max = mapZoomLevels[scaleOrder - 1];
        } else {
            // First scale: it has no coarser neighbour, so the upper bound is MAX_MOBAC_ZOOM.
            if (scaleOrder == 0) {
                min = mapZoomLevels[1];
                max = MapScale.MAX_MOBAC_ZOOM;
            } else {
                // Middle scale: bounded by both neighbours. For example, neighbours at 8 and 11
                // give the range 8..11 before the cap below.
                min = mapZoomLevels[scaleOrder + 1];
                max = mapZoomLevels[scaleOrder - 1];
            }
        }
        // Cap the upper bound at the scale's default level plus MAX_MOBAC_MORE_ZOOM. With a
        // default of 9 and an extra of 1, a neighbour bound of 11 becomes 10, so the list is 8, 9,
        // 10.
        if (max > MapScale.MAP_ZOOM_DEF_LEVELS[scaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM) {
            max = MapScale.MAP_ZOOM_DEF_LEVELS[scaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM;
        }
        // If the neighbours cross, the range shrinks to the single value max, so num is always at
        // least 1.
        if (min > max) min = max;
        int num = max - min + 1;
        final String[] scaleStrings = new String[num];
        int s = min;
        // Each string holds consecutive zoom levels starting at min; item i shows level min + i.
        for (int i = 0; i < num; i++, s++) scaleStrings[i] = String.valueOf(s);
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectMOBACZoom);
        for (int i=0; i<num; i++) {
            // Item IDs equal array positions, so the click handler can index scaleStrings with
            // menuItemID.
            CustomMenu.Item item = menu.addMenuItem(i, -1, scaleStrings[i], "", -1);
            // Preselect the level currently stored for this scale. When it lies outside the range,
            // nothing is selected.
            if (Integer.valueOf(scaleStrings[i]) == mapZoomLevels[scaleOrder]) {
                item.setSelected(true);
            }
        }
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        // The level is stored only in memory here and written to preferences by
                        // saveMobacZoomLevels on save.
                        mapZoomLevels[scaleOrder] = Integer.valueOf(scaleStrings[menuItemID]);
                        displayMobacZoom(scaleOrder);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                hideUi);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    public void onNotamCheckBoxPressed(View v) {
        setNotamLayoutState();
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbNotam);
        if (checkBox.isChecked()) {
            openNotamFilter();
        }
    }

    /**
     * Choosing four portrait rows needs FIFLicence.isNewFeaturesOk(). Without it, onLicenceFinish
     * runs and the rows are not enabled.
     */
    public void onPortraitRowsPressed(View v) {
        if (getPortraitRowNum() == 4) {
            if (!FIFLicence.isNewFeaturesOk()) {
                onLicenceFinish();
                return;
            }
        }
        enablePortraitRows();
    }

    public void onRadarAircraftLabelPressed(View v) {
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.screen_RadarAircraftLabel).replaceAll(":",""));
        menu.setItems(RadarToShowResolution.getLabelPossibilities(this));
        // Preselection here is best effort. Any failure in the lookup leaves the menu with nothing
        // selected instead of stopping the dialog.
        try {
            menu.findItem(whatToShowRadar[scaleOrder].label).setSelected(true);
        } catch (Exception e2) {}

        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        // The label is changed only for the scale being edited.
                        whatToShowRadar[scaleOrder].label = menuItemID;
                        Button b = (Button)findViewById(R.id.radarAircraftLabel);
                        b.setText(RadarToShowResolution.getLabelDisplayedName(ScreenCustomize.this,
                                whatToShowRadar[scaleOrder].label));
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                hideUi);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    public void onRainfallRadarOverlapPressed(View v) {
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        menu.setItems(RainfallRadarSet.getAllOverlaps(this));
        Button b = findViewById(R.id.rainfallRadarOverlap);
        // The button's tag holds the selected overlap ID as an Integer, and the click handler
        // below keeps it up to date.
        Integer baseMapID = (Integer)b.getTag();
        CustomMenu.Item item = menu.getItem(baseMapID);
        // getItem may return null for an ID not in the list, and then nothing is preselected.
        if (item != null) item.setSelected(true);

        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        Button b = findViewById(R.id.rainfallRadarOverlap);
                        b.setTag(menuItemID);
                        b.setText(RainfallRadarSet.getOverlapName(ScreenCustomize.this, menuItemID));
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                hideUi);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    public void onRainfallRadarSelectPressed(View v) {
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        Button b = findViewById(R.id.rainfallRadarSelect);
        // The button's tag holds the selected FileSource, and isEqual compares each candidate with
        // it.
        FileSource fs = (FileSource)b.getTag();
        final FileSource[] fileSourceArr = RainfallRadarSet.getAllFileSources(this);
        // With no sources defined, no dialog opens and the button keeps its tag and text.
        if (fileSourceArr == null) return; // do not display any choice if there is no source defined.
        for (int i=0; i<fileSourceArr.length; i++) {
            CustomMenu.Item item = menu.addMenuItem(i, -1, fileSourceArr[i].getFilenameWithoutAppendix(), "", -1);
            item.setSelected(fileSourceArr[i].isEqual(fs));
        }

        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        Button b = findViewById(R.id.rainfallRadarSelect);
                        // Item IDs are array positions, so menuItemID indexes fileSourceArr
                        // directly.
                        b.setTag(fileSourceArr[menuItemID]);
                        b.setText(fileSourceArr[menuItemID].getFilenameWithoutAppendix());
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                hideUi);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    public void onRainfallRadarSourcePressed(View v) {
        FIFActivity.openPage(this, "https://www.rainviewer.com/");
    }


    public void onRouteWidthPressed(View v) {
        openWidthDlg(2);
    }

    public void onRwyCheckBoxPressed(View v) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutRWY);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbrwy);
        // The detail settings opened below belong to the filter of the scale being edited.
        setCheckBoxState(layout, checkBox, navItemFilter[scaleOrder].rwyDetails);
        // The box is looked up again after setCheckBoxState, which receives it and the layout, and
        // its checked state is read afterwards.
        checkBox = (CheckBox) findViewById(R.id.cbrwy);
        if (checkBox.isChecked()) openNavItemDetailRwy();
        // Runway sub-options depend on the main runway box, so they are refreshed for this scale.
        enableRwyCheckBoxes(scaleOrder);
    }

    /**
     * Writes only the keys that belong to the screen being edited, then commits once.
     */
    public void onSavePressed(View v) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Case values follow the screenDisplaying codes: 3 geo map, 1 terrain map, 2 small ILS, 0
        // ILS values.
        switch (screenDisplaying) {
            case 3:
                if (landscape) {
                    // Landscape and portrait keep separate label lists. The key suffix L or P
                    // selects the orientation.
                    saveToPref(editor, "ScreenLabelMapL", labelsListGeoMap);
                    saveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioLandscape");
                    saveNumberOfValueRowsMapLandscape(editor);
                    saveNumberOfValueColumnsMapLandscape(editor);
                } else {
                    saveToPref(editor, "ScreenLabelMapP", labelsListGeoMap);
                    saveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioPortrait");
                    // The portrait row count is stored together with the portrait label key.
                    savePortraitRowNum(editor, "ScreenLabelMapP");
                }
                AirspaceFilter.setAirspaceDisplaying(editor, prefNameAppend, ((SwitchCompat) findViewById(R.id.airspaceMainSwitch)).isChecked());
                CheckBox checkBox = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
                // The key helper takes a portrait flag, hence !landscape.
                editor.putBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(!landscape), checkBox.isChecked());

                getShowWhatMap(scaleOrder);

                saveResolutionArrays(editor);
                saveAircraftIconAndTextSize(editor, "GeoMapAircraftSize", "GeoMapIconSize", "GeoMapTextSize");
                saveAircraftPosition(editor, "GeoMap");
                saveTrackDisplayRadio(editor);
                saveTrackDotDensity(editor, "OpenGLTrackDotDensity");
                saveMobacZoomLevels(editor);
                SaveColors(this);
                displayActiveLogbookTrack(editor, prefNameAppend);
                saveProjectedPath(editor, "GeoMap");
                saveAllWidths(editor);
                saveCrsDisplaying(editor);
                saveDisplayTerrain(editor);
                saveUseProjectedFlightPathForTerrainColor(editor, "GeoMap");
                saveTerrainShade(editor, "GeoMap");
                saveTerrainTransparency(editor, "GeoMap");
                saveMaxVCScale(editor, "GeoMap");
                saveMaxVcDisplayedHeight(editor, "GeoMap");
                saveMapRainfallRadar(editor, "GeoMap");
                // This helper is given the preferences object, not the editor, unlike the calls
                // around it.
                saveMetarTafSwitcherToPref(sharedPreferences, "");
                saveDisplayNaMetarsFromPreferencies(editor, "");
                saveShowTrk(editor, "GeoMap");
                // The geo map uses the empty suffix and the terrain map uses "_2D", so the two
                // screens keep separate NOTAM filters.
                saveNotamFilters(editor, "");
                break;
            case 2:
                if (landscape) {
                    saveToPref(editor, "ScreenLabelValuesSmallILS_L", labelsListValuesSmallIls);
                } else {
                    saveToPref(editor, "ScreenLabelValuesSmallILS_P", labelsListValuesSmallIls);
                }
                break;
            case 1:
                if (landscape) {
                    saveToPref(editor, "ScreenLabel2DTerrainMapL", labels2DTerrainMap);
                    saveVerticalCutHeight(editor, "TerrainMapVeritcalCutRatioLandscape");
                } else {
                    saveToPref(editor, "ScreenLabel2DTerrainMapP", labels2DTerrainMap);
                    saveVerticalCutHeight(editor, "TerrainMapVeritcalCutRatioPortrait");
                }
                AirspaceFilter.setAirspaceDisplaying(editor, prefNameAppend, ((SwitchCompat) findViewById(R.id.airspaceMainSwitch)).isChecked());
                CheckBox checkBox2D = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
                editor.putBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(!landscape), checkBox2D.isChecked());

                getShowWhatMap(scaleOrder);

                saveResolutionArrays(editor);
                saveAircraftIconAndTextSize(editor, "2DTerrainMapAircraftSize", "2DTerrainMapIconSize", "2DTerrainMapTextSize");
                saveAircraftPosition(editor, "2DTerrainMap");
                saveTrackDisplayRadio(editor);
                saveTrackDotDensity(editor, "OpenGLTrackDotDensity");
                SaveColors(this);
                displayActiveLogbookTrack(editor, prefNameAppend);
                saveProjectedPath(editor, "2DTerrainMap");
                saveAllWidths(editor);
                saveCrsDisplaying(editor);
                saveUseProjectedFlightPathForTerrainColor(editor, "2DTerrainMap");
                saveTerrainShade(editor, "2DTerrainMap");
                saveMaxVCScale(editor, "2DTerrainMap");
                saveMaxVcDisplayedHeight(editor, "2DTerrainMap");
                saveShowTrk(editor, "2DTerrainMap");
                saveNotamFilters(editor, "_2D");
                break;
            case 0:
                if (landscape) {
                    saveToPref(editor, "ScreenLabelValuesILS_L", labelsListValuesIls);
                } else {
                    saveToPref(editor, "ScreenLabelValuesILS_P", labelsListValuesIls);
                }
                break;
        }
        // commit writes synchronously, so the needRestart check below reads the values just saved.
        editor.commit();

        saveAirspaceColors();

        Intent data = new Intent();
        if (needRestart(sharedPreferences)) {
            // The caller sees "need_restart" as the string "true" only when needRestart reports
            // it. Otherwise the extra is absent.
            data.putExtra("need_restart", "true");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    public void onTerrainMapDisplayVerticalCutPressed(View v) {
        SeekBar seekBar = (SeekBar) findViewById(R.id.veticalCutSize);
        CheckBox checkBox = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
        // The vertical cut size applies only while the cut is shown, so the seek bar follows the
        // checkbox.
        seekBar.setEnabled(checkBox.isChecked());
    }

    public void onTrackRadioClick(View v) {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.trackSwitch);
        int id = radioGroup.getCheckedRadioButtonId();
        // Any selection other than the dot button means line display.
        if (id == R.id.dotTrack) {
            displayDots = true;
        } else {
            displayDots = false;
        }
    }

    public void onTrackWidthPressed(View v) {
        openWidthDlg(3);
    }

    public void onTwptCheckBoxPressed(View v) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutTWPT);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbtwpt);
        setCheckBoxState(layout, checkBox, navItemFilter[scaleOrder].twptDetails);
        checkBox = (CheckBox) findViewById(R.id.cbtwpt);
        if (checkBox.isChecked()) openNavItemDetailTwpt();
    }

    public void onWptCheckBoxPressed(View v) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutWPT);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbwpt);
        setCheckBoxState(layout, checkBox, navItemFilter[scaleOrder].wptDetails);
        checkBox = (CheckBox) findViewById(R.id.cbwpt);
        if (checkBox.isChecked()) openNavItemDetailWpt();
    }

    /**
     * Each map label button passes its own slot index to selectItemDlg. The index must match the
     * button ID.
     */
    public void onbBtnMap0pressed(View v) {
        int index = 0;
        selectItemDlg(R.id.btnmap0, index);
    }

    public void onbBtnMap10pressed(View v) {
        int index = 10;
        selectItemDlg(R.id.btnmap10, index);
    }

    public void onbBtnMap11pressed(View v) {
        int index = 11;
        selectItemDlg(R.id.btnmap11, index);
    }

    public void onbBtnMap12pressed(View v) {
        int index = 12;
        selectItemDlg(R.id.btnmap12, index);
    }

    public void onbBtnMap13pressed(View v) {
        int index = 13;
        selectItemDlg(R.id.btnmap13, index);
    }

    public void onbBtnMap14pressed(View v) {
        int index = 14;
        selectItemDlg(R.id.btnmap14, index);
    }

    public void onbBtnMap15pressed(View v) {
        int index = 15;
        selectItemDlg(R.id.btnmap15, index);
    }

    public void onbBtnMap16pressed(View v) {
        int index = 16;
        selectItemDlg(R.id.btnmap16, index);
    }

    public void onbBtnMap17pressed(View v) {
        int index = 17;
        selectItemDlg(R.id.btnmap17, index);
    }

    public void onbBtnMap18pressed(View v) {
        int index = 18;
        selectItemDlg(R.id.btnmap18, index);
    }

    public void onbBtnMap19pressed(View v) {
        int index = 19;
        selectItemDlg(R.id.btnmap19, index);
    }

    public void onbBtnMap1pressed(View v) {
        int index = 1;
        selectItemDlg(R.id.btnmap1, index);
    }

    public void onbBtnMap20pressed(View v) {
        int index = 20;
        selectItemDlg(R.id.btnmap20, index);
    }

    public void onbBtnMap21pressed(View v) {
        int index = 21;
        selectItemDlg(R.id.btnmap21, index);
    }

    public void onbBtnMap22pressed(View v) {
        int index = 22;
        selectItemDlg(R.id.btnmap22, index);
    }

    public void onbBtnMap23pressed(View v) {
        int index = 23;
        selectItemDlg(R.id.btnmap23, index);
    }

    public void onbBtnMap2pressed(View v) {
        int index = 2;
        selectItemDlg(R.id.btnmap2, index);
    }

    public void onbBtnMap3pressed(View v) {
        int index = 3;
        selectItemDlg(R.id.btnmap3, index);
    }

    public void onbBtnMap4pressed(View v) {
        int index = 4;
        selectItemDlg(R.id.btnmap4, index);
    }

    public void onbBtnMap5pressed(View v) {
        int index = 5;
        selectItemDlg(R.id.btnmap5, index);
    }

    public void onbBtnMap6pressed(View v) {
        int index = 6;
        selectItemDlg(R.id.btnmap6, index);
    }

    public void onbBtnMap7pressed(View v) {
        int index = 7;
        selectItemDlg(R.id.btnmap7, index);
    }

    public void onbBtnMap8pressed(View v) {
        int index = 8;
        selectItemDlg(R.id.btnmap8, index);
    }
}
