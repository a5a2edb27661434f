package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.dlgs.ScreenCustomizeDefaultMapDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLCourse;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLElev;
import gps.ils.vor.glasscockpit.opengl.OpenGLHoldingPattern;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.OpenGLRoute;
import gps.ils.vor.glasscockpit.opengl.OpenGLTrack;
import gps.ils.vor.glasscockpit.opengl.OpenGL_NAV1_BRGOrtho;
import gps.ils.vor.glasscockpit.opengl.OpenGL_NAV2_BRGOrtho;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.opengl.ScreenGeoMap;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class ScreenCustomize extends Activity {


    private int[] labelsListGeoMap;
    private NavItemFilter[] navItemFilter;
    private RadarToShowResolution[] whatToShowRadar;
    private AirspaceFilter[] airspaceFilters;
    private boolean airspaceMasterSwitch;
    private NotamFilterFaa[] notamFilters;
    private int[] mapZoomLevels;
    private boolean displayDots;





    private GLColor nav1_BrgFillColor, nav1_BrgOutlineColor,nav2_BrgFillColor, nav2_BrgOutlineColor,
            routeFillColor, routeOutlineColor;
    private boolean landscape;
    private int maxOrder = 1000; // Max index of filters
    int scaleOrder;
    private String prefNameAppend = ""; // Preference key prefix
    private AirspaceCountryColorsHelper airspaceColorsHelper;
    private int metarTafSwitcher;

    private float crsFillR, crsFillG, crsFillB, crsFillA, crsOutlineR, crsOutlineG, crsOutlineB,
            crsOutlineA;

    private float trackFillR, trackFillG, trackFillB, trackFillA,trackOutlineR,trackOutlineG,
            trackOutlineB,trackOutlineA;

    private float hpFillR, hpFillG, hpFillB, hpFillA, hpOutlineR, hpOutlineG, hpOutlineB,
            hpOutlineA;

    public static void loadWhatToDisplay(SharedPreferences pref, String suffix,
                                         int defLabels[], int labels[], int[] compassValues) {
        int i;

        for (i=0;i<defLabels.length;i++) {
            // Stops at the shorter of the two arrays, so a defaults table longer than the target
            // never writes past its end. Slots in labels beyond defLabels.length keep their
            // previous values.
            if (i >= labels.length) break;
            // Each label slot is stored under the key suffix plus its index. For example, with the
            // suffix "Map", slot 3 is read from "Map3".
            labels[i] = pref.getInt(suffix + i, defLabels[i]);
        }

        // Load top and bottom compass values
        compassValues[0] = pref.getInt(suffix + "TopCompassValueKey", 3);
        // The compass value keys are prefixed with the same suffix as the label slots, so each
        // screen keeps its own pair. The two defaults are 3 for the top value and 13 for the
        // bottom value.
        compassValues[1] = pref.getInt(suffix + "BottomCompassValueKey", 13);
    }

    private void getShowWhatMap(int mapScale) {
        CheckBox cb = (CheckBox)findViewById(R.id.cbils);
        navItemFilter[mapScale].ils = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbvor);
        navItemFilter[mapScale].vor = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbloc);
        navItemFilter[mapScale].loc = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbfix);
        navItemFilter[mapScale].fix = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbndb);
        navItemFilter[mapScale].ndb = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbwpt);
        navItemFilter[mapScale].wpt = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbtwpt);
        navItemFilter[mapScale].twpt = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbrwy);
        navItemFilter[mapScale].rwy = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbapt);
        navItemFilter[mapScale].apt = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbOBST);
        navItemFilter[mapScale].obst = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbMB);
        navItemFilter[mapScale].marker = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbNotam);
        navItemFilter[mapScale].notam = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbUserDefinded);
        navItemFilter[mapScale].forceUserDefined = cb.isChecked();

        EditText et = (EditText)findViewById(R.id.forceText);
        String str = et.getText().toString().trim();
        navItemFilter[mapScale].forceString = str;

        cb = (CheckBox)findViewById(R.id.cbIFR);
        navItemFilter[mapScale].ifr = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbVFR);
        navItemFilter[mapScale].vfr = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.cbNotSpecified);
        navItemFilter[mapScale].flightRulesNotSpec = cb.isChecked();

        cb = (CheckBox)findViewById(R.id.rwyLabels);
        navItemFilter[mapScale].rwyLabel = cb.isChecked();
    }

    private String getAbbreviationAndDescription(int labelType) {
        // Guards only the upper end of the index range. A label type at or past the end of the
        // table yields an empty string instead of throwing.
        if (labelType >= OpenGLLabel.typeAbrev.length) return "";
        return OpenGLLabel.typeAbrev[labelType] + " - " + OpenGLLabel.typeDescr[labelType];
    }

    private String getAbbreviationAndDescriptionHtml(int labelType) {
        if (labelType >= OpenGLLabel.typeAbrev.length) return "";
        // Same text as the plain version, but with the abbreviation wrapped in bold tags for HTML
        // display.
        return "<b>" + OpenGLLabel.typeAbrev[labelType] + "</b> - " + OpenGLLabel.typeDescr[labelType];
    }


    private void loadShowTrk(SharedPreferences pref, String prefNameAppend) {
        CheckBox cb = (CheckBox) findViewById(R.id.showTrk);
        // The view may be absent from some layouts, so it is null-checked here. The value is read
        // from the current orientation's key.
        if (cb != null) cb.setChecked(getShowTrk(pref, prefNameAppend, !landscape));
    }

    public static boolean getShowTrk(SharedPreferences pref, String prefNameAppend, boolean portrait) {
        String key = getShowTrkKey(prefNameAppend, portrait);
        return pref.getBoolean(key, true);
    }

    public static String getShowTrkKey(String prefNameAppend, boolean portrait) {
        // The key is split by orientation, so portrait and landscape each remember their own track
        // setting. With the prefix "Map", the portrait key is "Map_ShowTrk_portrait".
        return prefNameAppend + "_ShowTrk_" + (portrait ? "portrait" : "landscape");
    }


    private void loadMaxVCScale(SharedPreferences pref, String prefNameAppend) {
        int scaleOrder = MapScale.getMaxScaleVC(pref, prefNameAppend);
        setMaxVCScaleButtonText(scaleOrder);
    }



    private void loadMaxVcDisplayedHeight(SharedPreferences pref, String prefNameAppend) {
        int heightOrder;
        heightOrder = MapScale.getMaxVCHeightOrder(pref, prefNameAppend);
        setMaxVcDisplayedHeightButtonText(heightOrder);
    }



    private void loadAircraftPosition(SharedPreferences pref, String prefNameAppend,
                                      float gpsPosition) {
        float position =
                pref.getFloat(prefNameAppend + "AircraftPosition", gpsPosition);
        setAircraftPosition(position, true);
    }


    private void loadTerrainShade(SharedPreferences pref, String prefNameAppend) {
        String key = OpenGLElev.getShadeTerrainKey(prefNameAppend);
        CheckBox cb = (CheckBox)findViewById(R.id.cbShadeTerrain);
        cb.setChecked(pref.getBoolean(key, true));
    }

    private void loadVerticalCutHeight(SharedPreferences pref, String key) {
        setVerticalCutHeightSeek(pref.getFloat(key, 5.0f));
    }



    private void loadTerrainTransparency(SharedPreferences pref, String prefNameAppend) {
        String key = OpenGLElev.getTerrainAlphaKey(prefNameAppend);
        setTerrainTransparency(pref.getInt(key, 255));
    }


    private void loadAircraftAndIconAndTextSize(SharedPreferences pref,
            String classicAircraft, String iconAircraft, String textSizeString) {

        float classicSize = pref.getFloat(classicAircraft, 1);
        float iconSize =pref.getFloat(iconAircraft, 1);
        float textSize = pref.getFloat(textSizeString,1);
        setAircraftAndTextAndIconSize(classicSize, iconSize, textSize, true);
    }

    private void loadZoomLevels() {
        // Iterates over the length of the default table, so mapZoomLevels and
        // MapScale.mapZoomLevels must each hold at least that many entries.
        for (int i=0;i<MapScale.MAP_ZOOM_DEF_LEVELS.length;i++)
            mapZoomLevels[i] = MapScale.mapZoomLevels[i];
    }

    private void loadDefaultMobacZooms(boolean hiRes) {
        // The loop bound comes from the low-res table and is also used to index the hi-res table,
        // so both default tables must be at least this long.
        for (int i=0;i<MapScale.MAP_ZOOM_DEF_LEVELS.length;i++) {
            if (hiRes)
                mapZoomLevels[i] = MapScale.MAP_ZOOM_DEF_LEVELS_HI_RES[i];
            else
                mapZoomLevels[i] = MapScale.MAP_ZOOM_DEF_LEVELS[i];
        }
    }


    private void loadTrackDisplayRadio(SharedPreferences preferences) {
        displayDots =
                preferences.getBoolean("OpenGLTrackDisplayDot", true);
        setTrackRadios();
    }

    private void loadResolutionArrays(SharedPreferences preferences) {
        int i;

        // Creates fresh filter objects for every scale index and loads each from preferences under
        // prefNameAppend. The filter arrays must hold at least MapScale.getScaleCount() entries.
        for (i=0;i<MapScale.getScaleCount();i++) {
            navItemFilter[i] = new NavItemFilter();
            OpenGLDatabaseObjects.loadWhichObjectToShow(preferences, navItemFilter[i], prefNameAppend, i);
            airspaceFilters[i] = new AirspaceFilter(preferences, prefNameAppend, i);
            whatToShowRadar[i] = new RadarToShowResolution();
            OpenGLRadar.loadFilter(preferences, whatToShowRadar[i], prefNameAppend, i);
        }
    }

    private void loadDisplayTerrain(SharedPreferences preferences) {
        CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
        cb.setChecked(preferences.getBoolean("GeoMapDisplayTerrain", false));
    }

    private void loadUseProjectedFlightPathForTerrainColor(SharedPreferences preferences,
                                                           String prefNameAppend) {
        CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
        boolean checked = preferences.getBoolean(
                OpenGLElev.getUseProjectedFlightPathKey(prefNameAppend), true);
        cb.setChecked(checked);
    }


    private void loadProjectedPath (SharedPreferences preferences, String prefNameAppend) {
        boolean projPath = preferences.getBoolean(prefNameAppend + "DisplayProjectedPath",
                true);
        setProjectedPath(projPath);
    }

    private void loadTrackDotDensity(SharedPreferences preferences, String prefName) {
        setTrackDotDensity(preferences.getFloat(prefName,35), true);
    }

    private int getLandscapeColumnNum() {
        RadioButton rbCol = (RadioButton)findViewById(R.id.landscapeColumn2);
        int columnNum;
        if (rbCol.isChecked()) columnNum = 2;
        else columnNum = 1;

        return columnNum;
    }

    private int getRainfallOpacity() {
        SeekBar sb = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
        int opacity = sb.getProgress();
        // Maps the seek bar's progress onto an opacity percentage: progress 0 gives 20, progress
        // 50 gives 70, and any progress of 80 or more is clamped to 100.
        opacity += 20;
        if (opacity > 100) opacity = 100;
        // The lower clamp only takes effect if the progress is negative. It keeps the result
        // within 20..100 whatever range the seek bar is set up with.
        if (opacity < 20) opacity = 20;
        return opacity;
    }

    public static int getNumberOfValueColumnsMapLandscape(SharedPreferences pref) {
        int num = pref.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
        // Clamps any stored value into 1..2, so a stored 0 reads as 1 and a stored 5 reads as 2.
        if (num < 1) num = 1;
        if (num > 2) num = 2;
        return num;
    }

    public static int getNumberOfValueRowsMapLandscape(SharedPreferences pref) {
        int num = pref.getInt("customizeScreen.mapLanscapeValueRowNum", 9);
        // Clamps any stored value into 1..12 rows. The default is 9.
        if (num < 1) num = 1;
        if (num > 12) num = 12;
        return num;
    }

    public static int getMapPortraitValueRowNum(SharedPreferences pref, String prefNameAppend) {
        // Unlike the landscape getters, this value is returned without any clamping.
        int num = pref.getInt(prefNameAppend + "CustomizeScreen.MapPortraitValueRowNum", 4);
        return num;
    }

    public static String getScaleName(Context context, int scaleOrder) {
        return MapScale.getResolutionText(NavigationEngine.getDistUnit(), scaleOrder);
    }


    private void loadMapRainfallRadar(SharedPreferences preferences, String prefNameAppend) {
        RainfallRadarSet set = new RainfallRadarSet();
        set.loadFromPrefs(preferences, prefNameAppend);
        setRainfallViews(set);
    }

    private void loadMetarTafSwitcher(SharedPreferences preferences, String prefNameAppend) {
        String key = OpenGLDatabaseObjects.getMetarTafStateKey(prefNameAppend);
        metarTafSwitcher = preferences.getInt(key, 0);
        setMetarTafSwitchButtonText();
    }


    private void loadNotamFilters(SharedPreferences preferences, String prefNameNotamAppend) {
        int i;

        // The array gets maxOrder + 1 slots, one for each index from 0 through maxOrder inclusive,
        // and it replaces any previously loaded array.
        notamFilters = new NotamFilterFaa[maxOrder + 1];
        for (i = 0; i <= maxOrder; i++) {
            notamFilters[i] = OpenGLDatabaseObjects.getNotamFilter(preferences, prefNameNotamAppend, i);
        }

        // Hide the NOTAM checkbox unless the NOTAM source is 1
        if (NotamEngine.getSource() != 1) {
            CheckBox cbNotam = (CheckBox) findViewById(R.id.cbNotam);
            // Uses INVISIBLE rather than GONE, so the checkbox still occupies its place in the
            // layout.
            if (cbNotam != null) cbNotam.setVisibility(View.INVISIBLE);
        }
    }

    private void fillColors() {
        crsFillR = OpenGLCourse.GetFillR();
        crsFillG = OpenGLCourse.GetFillG();
        crsFillB = OpenGLCourse.GetFillB();
        crsFillA = OpenGLCourse.GetFillA();
        crsOutlineR = OpenGLCourse.GetOutlineR();
        crsOutlineG = OpenGLCourse.GetOutlineG();
        crsOutlineB = OpenGLCourse.GetOutlineB();
        crsOutlineA = OpenGLCourse.GetOutlineA();

        // copy() writes into existing GLColor objects, so these fields must already be allocated,
        // for example by loadAndDisplayDefaultColors, before this method runs.
        nav1_BrgFillColor.copy(OpenGL_NAV1_BRGOrtho.getFillColor());
        nav1_BrgOutlineColor.copy(OpenGL_NAV1_BRGOrtho.getOutlineColor());
        nav2_BrgFillColor.copy(OpenGL_NAV2_BRGOrtho.getFillColor());
        nav2_BrgOutlineColor.copy(OpenGL_NAV2_BRGOrtho.getOutlineColor());

        routeFillColor.copy(OpenGLRoute.getFillColor());
        routeOutlineColor.copy(OpenGLRoute.getOutlineColor());

        trackFillR = OpenGLTrack.GetFillR();
        trackFillG = OpenGLTrack.GetFillG();
        trackFillB = OpenGLTrack.GetFillB();
        trackFillA = OpenGLTrack.GetFillA();
        trackOutlineR = OpenGLTrack.GetOutlineR();
        trackOutlineG = OpenGLTrack.GetOutlineG();
        trackOutlineB = OpenGLTrack.GetOutlineB();
        trackOutlineA = OpenGLTrack.GetOutlineA();

        hpFillR = OpenGLHoldingPattern.GetFillR();
        hpFillG = OpenGLHoldingPattern.GetFillG();
        hpFillB = OpenGLHoldingPattern.GetFillB();
        hpFillA = OpenGLHoldingPattern.GetFillA();
        hpOutlineR = OpenGLHoldingPattern.GetOutlineR();
        hpOutlineG = OpenGLHoldingPattern.GetOutlineG();
        hpOutlineB = OpenGLHoldingPattern.GetOutlineB();
        hpOutlineA = OpenGLHoldingPattern.GetOutlineA();
    }


    private void loadAirspaceMasterSwitch(SharedPreferences preferences) {
        airspaceMasterSwitch = AirspaceFilter.isAirspaceDisplayed(preferences, prefNameAppend);
        SwitchCompat sw = (SwitchCompat) findViewById(R.id.airspaceMainSwitch);
        sw.setChecked(airspaceMasterSwitch);
    }


    private void loadNewAirspaceColors(String designName) {
        Button btn;

        // Update colors first
        airspaceColorsHelper = new AirspaceCountryColorsHelper(this, designName);
        // Show colors of a pattern
        GLColor color = airspaceColorsHelper.getColorHelper("all").pattern.getNotActivated()
                .getNormalOutlineColor();
        btn = (Button) findViewById(R.id.vfrPatternsColorOutline);
        setColorButton(btn, color);
    }

    private void loadDefaultMapRainfallRadar() {
        setRainfallViews(new RainfallRadarSet());
    }

    private void loadDefaultNotamDisplaying() {
        int i;
        // Writes into the existing array rather than allocating a new one, so loadNotamFilters
        // must have created it first.
        for (i=0;i<=maxOrder;i++) {
            notamFilters[i] = new NotamFilterFaa();
            notamFilters[i].setMapDefault();
        }
    }

    private void loadAndDisplayDefaultColors() {
        crsFillR = 0.0f;
        crsFillG = 1.0f;
        crsFillB = 0.0f;
        crsFillA = 1.0f;
        crsOutlineR = 0.0f;
        crsOutlineG = 0.1f;
        crsOutlineB = 0.0f;
        crsOutlineA = 1.0f;

        // Allocates new GLColor objects, replacing any instances that fillColors copied into
        // earlier.
        nav1_BrgFillColor = new GLColor(0,1,1,1);
        nav1_BrgOutlineColor = new GLColor(0,0.1f,0.1f,1);
        nav2_BrgFillColor = new GLColor(1,1,0,1);
        nav2_BrgOutlineColor = new GLColor(0.3f,0.3f,0,1);

        routeFillColor = new GLColor(1,0,1,1);
        routeOutlineColor = new GLColor(0.45f,0.1f,0.25f,1);

        trackFillR = 1.0f;
        // Components are given in the 0..1 range. Byte-style values are divided by 255, so 99 /
        // 255 is about 0.388.
        trackFillG = 99 / 255.0f;
        trackFillB = 71 / 255.0f;
        trackFillA = 1.0f;
        trackOutlineR = 139 / 255.0f;
        trackOutlineG = 54 / 255.0f;
        trackOutlineB = 38 / 255.0f;
        trackOutlineA = 1.0f;


        hpFillR = 0.9f;
        hpFillG = 0.9f;
        hpFillB = 0.9f;
        hpFillA = 1.0f;
        hpOutlineR = 0.25f;
        hpOutlineG = 0.25f;
        hpOutlineB = 0.25f;
        hpOutlineA = 1.0f;

        // The buttons are refreshed only after every color field has been assigned, so none of
        // them shows a stale value.
        setColorButtons();
    }


    private void onMapDefaultSet(ScreenCustomizeDefaultMapDlg.DefaultSettings r) {
        int i;

        if (r.valueWindowGPS || r.valueWindowBaro) {
            if (landscape) {
                // Copies exactly 24 entries, so labelsListGeoMap and the default lists returned by
                // ScreenGeoMap must each hold at least 24.
                for (i = 0; i < 24; i++) {
                    labelsListGeoMap[i] = ScreenGeoMap.getDefaultLabelListLandscape(r.valueWindowBaro)[i];
                }
                // A landscape reset also restores the default value grid of 9 rows and 2 columns,
                // matching the defaults used by the landscape getters.
                setLandScapeRowRadioBtns(9, 2);
            } else {
                for (i = 0; i < 24; i++) {
                    labelsListGeoMap[i] = ScreenGeoMap.getDefaultLabelListPortrait(r.valueWindowBaro)[i];
                }
                // The portrait rows are reset using the "Default" prefix rather than
                // prefNameAppend.
                enablePortraitRows(PreferenceManager.getDefaultSharedPreferences(this),
                        "Default");
            }
        }
        if (r.mapObjects) loadDefaultDatabaseObjectsFilter();
        if (r.zoomLevelsLowRes) loadDefaultMobacZooms(false);
        if (r.zoomLevelsHiRes) loadDefaultMobacZooms(true);
        if (r.airspaceDesign) loadNewAirspaceColors("Nasrat");
        // Runs after every optional zoom reset, so the zoom shown for the current scale always
        // reflects whichever table was just loaded.
        displayMobacZoom(scaleOrder);

        // Everything not covered by the individual flags is reset only when allOthers is set.
        if (r.allOthers) {

            // Set default aircraft size and position
            setAircraftAndTextAndIconSize(1, 1, 1, false);
            setAircraftPosition(ScreenGeoMap.DEF_AIRCRAFT_POS, false);
            // The false argument here matches the true argument passed when loading from
            // preferences. The value 35 is the same default that loadTrackDotDensity uses.
            setTrackDotDensity(35, false);


            // Set default colors
            loadAndDisplayDefaultColors();
            // Projected path
            setProjectedPath(true);
            // Default line widths
            getAllDefaultWidths();
            // Default max vertical cut scale
            setMaxVCScaleButtonText(6);
            // Display terrain
            setDisplayTerrain(false);
            setUseProjectedFlightPathForTerrainColor(true);
            setTerrainShade(true);
            // An alpha of 255 is the same default used when loading the terrain transparency from
            // preferences.
            setTerrainTransparency(255);
            setMaxVcDisplayedHeightButtonText(3);
            // Rainfall radar
            loadDefaultMapRainfallRadar();
            // Metar taf switcher
            metarTafSwitcher = 0;
            setMetarTafSwitchButtonText();
            CheckBox cb2 = (CheckBox) findViewById(R.id.displayNaMetars);
            cb2.setChecked(false);
        }
    }


}
