/*
 * Lets the user edit display settings for one of four screens, chosen by screenDisplaying (0 ILS
 * values, 1 2D terrain map, 2 small ILS, 3 geo map), and for the current orientation. The load
 * methods copy preferences and renderer state into working fields and widgets. Button callbacks,
 * dialogs and menus change only those working copies. onSavePressed writes the subset that belongs
 * to the current screen into one SharedPreferences editor, commits it, saves airspace colors, and
 * finishes with RESULT_OK plus a need_restart extra when a vertical-cut switch changed. Map
 * filters are kept per map scale in arrays indexed by scaleOrder, while the check boxes show only
 * the visible scale, so getShowWhatMap must copy the boxes back before the scale changes or before
 * anything is saved.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLCourse;
import gps.ils.vor.glasscockpit.opengl.OpenGLHoldingPattern;
import gps.ils.vor.glasscockpit.opengl.OpenGLRoute;
import gps.ils.vor.glasscockpit.opengl.OpenGLTrack;
import gps.ils.vor.glasscockpit.opengl.OpenGL_NAV1_BRGOrtho;
import gps.ils.vor.glasscockpit.opengl.OpenGL_NAV2_BRGOrtho;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.views.FIFRenderer;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.dlgs.ScreenCustomizeDefaultMapDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLElev;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.opengl.ScreenGeoMap;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.widget.LinearLayout;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListFilterActivity;
import gps.ils.vor.glasscockpit.data.FileSource;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.MapLineWidth;
import gps.ils.vor.glasscockpit.dlgs.NavItemDetail;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Html;
import android.widget.TextView;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDlg;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.Tools;
import android.widget.RadioGroup;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDlgNew;
import gps.ils.vor.glasscockpit.opengl.ScreenTerrainMap;
import androidx.appcompat.widget.LinearLayoutCompat;
/**
 * Activity for customizing the instrument and map screens.
 */
public class ScreenCustomize extends Activity {

    /**
     * Key part passed with the scale index when nav item, airspace and radar filters are loaded
     * and saved, and appended to the active logbook track key. It starts empty, so those keys
     * carry no extra text unless it is changed.
     */
    private String prefNameAppend = "";
    /**
     * Upper index for the NOTAM filter loops: loadNotamFilters allocates maxOrder + 1 entries, so
     * with 1000 the array holds indexes 0 through 1000. It is also handed to the airspace filter
     * dialog.
     */
    private int maxOrder = 1000;

    /**
     * Suffixes that saveToPref appends to a label prefix through saveCompassLabels.
     * loadWhatToDisplay reads the same keys using identical literal strings, so a change here must
     * be made there too.
     */
    public static final String TOP_COMPASS_VALUE_KEY = "TopCompassValueKey";
    public static final String BOTTOM_COMPASS_VALUE_KEY = "BottomCompassValueKey";

    /**
     * Positions in compassLabels. selectCompassItemDlg receives one of them as its index argument.
     */
    public static final int TOP_COMPASS_LABEL = 0;
    public static final int BOTTOM_COMPASS_LABEL = 1;

    /**
     * Fallback label types for the two compass values. loadWhatToDisplay uses the literals 3 and
     * 13, which match these.
     */
    public static final int DEFAULT_TOP_COMPASS_LABEL = 3;
    public static final int DEFAULT_BOTTOM_COMPASS_LABEL = 13;

    /**
     * Filled by selectCompassItemDlg and written by saveCompassLabels under every label prefix, so
     * each screen and orientation keeps its own pair.
     */
    private int[] compassLabels= new int[2];

    /**
     * Passed unchanged to every dialog this activity opens. It starts as false and nothing shown
     * here changes it.
     */
    private boolean hideUi = false;

    // 2D terrain map display labels
    private int labels2DTerrainMap[] = new int[6];

    // Label values for small ILS screens
    private int [] labelsListValuesSmallIls = new int[10];

    // Label values for ILS screens
    private int [] labelsListValuesIls = new int[6];

    // Geo map display labels
    private int labelsListGeoMap[] = new int [24];

    // Vertical cut
    private boolean oldTerrainDisplayVerticalCut = true;
    /**
     * Snapshot of the map's vertical-cut preference taken by setRestartValues. needRestart
     * compares it with the value committed on save to decide whether the display must restart.
     */
    private boolean oldMapDisplayVerticalCut = true;

    // Navitems settings
    private NavItemFilter navItemFilter[] = new NavItemFilter[MapScale.getScaleCount()];
    // Radar display resolution per map scale
    private RadarToShowResolution whatToShowRadar [] = new RadarToShowResolution[MapScale.getScaleCount()];

    // Airspace settings
    private AirspaceFilter airspaceFilters[] = new AirspaceFilter[MapScale.getScaleCount()];
    /**
     * Mirrors the airspaceMainSwitch widget after loading. On save the switch itself is read, not
     * this field.
     */
    private boolean airspaceMasterSwitch = true;

    // Screen customization
    private int mapZoomLevels[] = new int[MapScale.MAP_ZOOM_DEF_LEVELS.length];
    /**
     * true selects the dotted logbook track and false the line. setTrackRadios shows it on the two
     * radios, and onTrackRadioClick updates it from them.
     */
    private boolean displayDots = true;

    /**
     * Chooses between the _L/L and _P/P key sets and between the landscape and portrait label
     * buttons. Keys built with getShowTrkKey and getDisplayVerticalCutPrefKey receive !landscape
     * as their portrait flag.
     */
    private boolean landscape = false;

    // Determines which screen is displayed
    private int screenDisplaying = 0;

    // Indicates what scale is displayed in 2D map
    int scaleOrder = 0;

    // Map colors
    private float crsFillR = 0.0f;
    /**
     * Course colors as separate RGBA components in the 0..1 range. fillColors copies them from
     * OpenGLCourse, the color dialogs edit them, and SaveColors pushes them back when the user
     * saves.
     */
    private float crsFillG = 1.0f;
    private float crsFillB = 0.0f;
    private float crsFillA = 1.0f;
    private float crsOutlineR = 0.0f;
    private float crsOutlineG = 0.2f;
    private float crsOutlineB = 0.0f;
    private float crsOutlineA = 1.0f;

    /**
     * Logbook track colors. 0.3882353 equals 99/255 and 0.2784314 equals 71/255, the same fill
     * values that loadAndDisplayDefaultColors builds by division.
     */
    private float trackFillR = 1.0f;
    private float trackFillG = 0.3882353f;
    private float trackFillB = 0.2784314f;
    private float trackFillA = 1.0f;
    private float trackOutlineR = 0.54509807f;
    private float trackOutlineG = 0.54509807f;
    private float trackOutlineB = 0.54509807f;
    private float trackOutlineA = 1.0f;

    /**
     * Holding pattern colors. They have the same defaults as those set by
     * loadAndDisplayDefaultColors.
     */
    private float hpFillR = 0.9f;
    private float hpFillG = 0.9f;
    private float hpFillB = 0.9f;
    private float hpFillA = 1.0f;
    private float hpOutlineR = 0.25f;
    private float hpOutlineG = 0.25f;
    private float hpOutlineB = 0.25f;
    private float hpOutlineA = 1.0f;

    /**
     * Bearing pointer colors held as GLColor objects. fillColors copies into these existing
     * objects, the color dialogs change their r, g, b and a fields in place, and
     * loadAndDisplayDefaultColors replaces them with new objects.
     */
    private GLColor nav1_BrgFillColor = new GLColor(0.0f, 1.0f, 1.0f, 1.0f);
    private GLColor nav1_BrgOutlineColor = new GLColor(0.0f, 0.1f, 0.1f, 1.0f);
    private GLColor nav2_BrgFillColor = new GLColor(1.0f, 1.0f, 0.0f, 1.0f);
    private GLColor nav2_BrgOutlineColor = new GLColor(0.3f, 0.3f, 0.0f, 1.0f);

    private GLColor routeFillColor = new GLColor(1.0f, 0.0f, 1.0f, 1.0f);
    private GLColor routeOutlineColor = new GLColor(0.45f, 0.1f, 0.25f, 1.0f);

    /**
     * One width factor for each renderer width type. The index is the width type, so
     * onRouteWidthPressed edits entry 2 and onTrackWidthPressed edits entry 3. saveAllWidths
     * writes every entry under keys for the current screen.
     */
    private float mapLineWidths[] = new float[FIFRenderer.WIDTH_NUM];

    // 2D map terrain vertical cut zoom
    private int maxVcZoom = 0;

    // 2D map terrain vertical cut displayed height
    private int maxVcHeightOrder = 0;

    // 2D Map course arrows
    private int crsDisplay = 0;
    /**
     * Course arrows on or off. It is changed by menu items 3 and 4 in crsDisplayPressed,
     * independently of crsDisplay, which takes items 0 to 2.
     */
    private boolean displayCrsArrows = true;
    /**
     * Index into OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS. setMetarTafSwitchButtonText resets
     * it to 0 when it falls out of range or the licence check fails.
     */
    private int metarTafSwitcher = 0;

    // 2D map NOTAM filters
    private NotamFilterFaa[] notamFilters = null;

    // Airspace helper
    private AirspaceCountryColorsHelper airspaceColorsHelper = null;

    // Requested activity id
    private static final int ACTIVITY_NOTAM_FILTER = 12000;

    // Constants
    private static final int MIN_AIRCRAFT_POS = 0;
    /**
     * The bounds match the literals in setAircraftPosition (seek bar 0..40) and setSeekBarSize
     * (60..180 percent). Those methods use the literals, not these constants.
     */
    private static final int MAX_AIRCRAFT_POS = 40;
    private static final int MIN_SIZE = 60;
    private static final int MAX_SIZE = 180;

    /**
     * Equals the setMax(100) used for the vertical-cut seek bar. setVerticalCutHeightSeek and
     * saveVerticalCutHeight rely on the 0..100 range.
     */
    private static final int VERTICAL_CUT_SEEK_MAX = 100; // Maximum value for vertical cut seek bar

    /**
     * Public key parts for other classes. The methods here build the same keys with literal
     * strings of equal text, such as prefix + "DisplayProjectedPath".
     */
    public static final String PREF_PROJECTED_PATH_APPEND = "DisplayProjectedPath";
    public static final String PREF_MAP_PORTRAIT_ROW_APPEND = "CustomizeScreen.MapPortraitValueRowNum";
    public static final String PREF_MAP_LANDSCAPE_COLUMN_NUM ="customizeScreen.mapLanscapeValueColumnNum";
    public static final String PREF_MAP_LANDSCAPE_ROW_NUM ="customizeScreen.mapLanscapeValueRowNum";

    public ScreenCustomize() {
    }

    /**
     * Sends the working colors into the static setters of the renderer classes, passing a context
     * along. onSavePressed calls it only for screens 1 and 3. The colors therefore leave through
     * these classes, not through the shared preferences editor.
     */
    private void SaveColors(Context context) {
        OpenGLCourse.SetFillColor(crsFillR, crsFillG, crsFillB, crsFillA, context);
        OpenGLCourse.SetOutlineColor(crsOutlineR, crsOutlineG, crsOutlineB, crsOutlineA, context);

        // Nav1 and nav2 bearings pointers
        OpenGL_NAV1_BRGOrtho.setFillColor(nav1_BrgFillColor, context);
        OpenGL_NAV1_BRGOrtho.setOutlineColor(nav1_BrgOutlineColor, context);
        OpenGL_NAV2_BRGOrtho.setFillColor(nav2_BrgFillColor, context);
        OpenGL_NAV2_BRGOrtho.setOutlineColor(nav2_BrgOutlineColor, context);

        // Flight route
        OpenGLRoute.setFillColor(routeFillColor, context);
        OpenGLRoute.setOutlineColor(routeOutlineColor, context);

        // Logbook track
        OpenGLTrack.SetFillColor(trackFillR, trackFillG, trackFillB, trackFillA, context);
        OpenGLTrack.SetOutlineColor(trackOutlineR, trackOutlineG, trackOutlineB, trackOutlineA, context);

        // Holding pattern
        OpenGLHoldingPattern.SetFillColor(hpFillR, hpFillG, hpFillB, hpFillA, context);
        OpenGLHoldingPattern.SetOutlineColor(hpOutlineR, hpOutlineG, hpOutlineB, hpOutlineA, context);
    }

    // Stores active logbook track setting
    private void displayActiveLogbookTrack(SharedPreferences.Editor edit, String append) {
        // The overload that takes an Editor stores the check box; the overload that takes
        // SharedPreferences shows the stored value. Both build the key "DisplayActiveLogbookTrack"
        // plus the given append.
        CheckBox displayInactiveLogbookTrack = (CheckBox) findViewById(R.id.displayActiveLogbookTrack);
        edit.putBoolean("DisplayActiveLogbookTrack" + append, displayInactiveLogbookTrack.isChecked());
    }

    // Displays active logbook track setting
    private void displayActiveLogbookTrack(SharedPreferences prefs, String append) {
        CheckBox displayInactiveLogbookTrack = (CheckBox) findViewById(R.id.displayActiveLogbookTrack);
        // An absent key shows the box unchecked.
        displayInactiveLogbookTrack.setChecked(prefs.getBoolean("DisplayActiveLogbookTrack" + append, false));
    }

    // Displays zoom levels for map background
    private void displayMobacZoom(int mobacLevel) {
        // Any exception is swallowed. An index outside mapZoomLevels, for example, leaves the
        // button text as it was. A missing view is skipped by the null check.
        try {
            Button mobac = (Button) findViewById(R.id.mobacLevel);
            if(mobac!= null) mobac.setText(String.valueOf(mapZoomLevels[mobacLevel]));
        }
        catch(Exception e) {
            // Silent
        }
    }

    /**
     * Row count to visibility: 3 shows only the third row, 4 shows the third and fourth, and 2 or
     * any other value hides both. getPortraitRowNum already reduces unknown radio states to 2.
     */
    private void enablePortraitRows() {
        TableRow tableRow0ThirdLine = (TableRow)findViewById(R.id.tableRow0ThirdLine);
        TableRow tableRow0ForthLine = (TableRow)findViewById(R.id.tableRow0ForthLine);
        int portraitRows = getPortraitRowNum();
        switch(portraitRows) {
            case 3:
                tableRow0ThirdLine.setVisibility(View.VISIBLE);
                tableRow0ForthLine.setVisibility(View.GONE);
                break;
            case 4:
                tableRow0ThirdLine.setVisibility(View.VISIBLE);
                tableRow0ForthLine.setVisibility(View.VISIBLE);
                break;
            default:
                tableRow0ThirdLine.setVisibility(View.GONE);
                tableRow0ForthLine.setVisibility(View.GONE);
                break;
        }
    }

    // Enables checkbox for runway text labels depending on displayed screen and display runways setting
    private void enableRwyCheckBoxes(int screenMode) {
        // Acts only on screens 1 and 3. The runway label box can be used only while runways are
        // checked, and it is unchecked when runways are off, so getShowWhatMap never stores runway
        // labels without runways. Lookup failures are swallowed.
        try {
            if (!(this.screenDisplaying == 1 || this.screenDisplaying == 3))
                return;

            CheckBox cbText = (CheckBox) findViewById(R.id.rwyLabels);
            CheckBox cbDisplayRunway = (CheckBox) findViewById(R.id.cbrwy);

            boolean state = cbDisplayRunway.isChecked();
            cbText.setEnabled(state);

            if(!state)
                cbText.setChecked(false); // Don't display runway labels if no runways
        }
        catch(Exception e) {
            // Silent
        }
    }

    private void fillAirspaceButton(int scaleOrder) {
    }








     // Max index of filters
     // Preference key prefix




    public static void loadWhatToDisplay(SharedPreferences pref, String suffix,
                                         int defLabels[], int labels[], int[] compassValues) {
        // Reads label i from the key suffix + i, falling back to defLabels[i], for i below both
        // array lengths; extra defaults are ignored and extra label slots keep their contents. The
        // compass pair is read from suffix + "TopCompassValueKey" and suffix +
        // "BottomCompassValueKey", with 3 and 13 as fallbacks. This is the same key layout
        // saveToPref writes; for example, suffix "ScreenLabelMapL" and i = 5 give the key
        // "ScreenLabelMapL5".
        int i;

        for (i=0;i<defLabels.length;i++) {
            if (i >= labels.length) break;
            labels[i] = pref.getInt(suffix + i, defLabels[i]);
        }

        // Load top and bottom compass values
        compassValues[0] = pref.getInt(suffix + "TopCompassValueKey", 3);
        compassValues[1] = pref.getInt(suffix + "BottomCompassValueKey", 13);
    }

    /**
     * Reverse of displayShowWhatMap: copies every visible check box and the force text into
     * navItemFilter[mapScale]. Call it with the scale that is on screen before scaleOrder changes
     * (newMapOrder) and before saving (onSavePressed); otherwise the edits made on that scale are
     * lost.
     */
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
        // Trimmed, so text made only of spaces is stored as an empty string.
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

    /**
     * Only the upper bound is tested, so types at or past the length of OpenGLLabel.typeAbrev give
     * an empty string.
     */
    private String getAbbreviationAndDescription(int labelType) {
        if (labelType >= OpenGLLabel.typeAbrev.length) return "";
        return OpenGLLabel.typeAbrev[labelType] + " - " + OpenGLLabel.typeDescr[labelType];
    }

    /**
     * Same text with the abbreviation in bold. Menus are built with setHasHtmlTags(true), and
     * buttons pass it through Html.fromHtml.
     */
    private String getAbbreviationAndDescriptionHtml(int labelType) {
        if (labelType >= OpenGLLabel.typeAbrev.length) return "";
        return "<b>" + OpenGLLabel.typeAbrev[labelType] + "</b> - " + OpenGLLabel.typeDescr[labelType];
    }


    /**
     * Does nothing if the layout has no showTrk view. The key depends on orientation because
     * portrait is passed as !landscape.
     */
    private void loadShowTrk(SharedPreferences pref, String prefNameAppend) {
        CheckBox cb = (CheckBox) findViewById(R.id.showTrk);
        if (cb != null) cb.setChecked(getShowTrk(pref, prefNameAppend, !landscape));
    }

    /**
     * An absent key counts as true, so the track is shown by default.
     */
    public static boolean getShowTrk(SharedPreferences pref, String prefNameAppend, boolean portrait) {
        String key = getShowTrkKey(prefNameAppend, portrait);
        return pref.getBoolean(key, true);
    }

    public static String getShowTrkKey(String prefNameAppend, boolean portrait) {
        // For example, prefix "GeoMap" in portrait gives "GeoMap_ShowTrk_portrait", and in
        // landscape "GeoMap_ShowTrk_landscape". saveShowTrk builds the key through this method
        // too.
        return prefNameAppend + "_ShowTrk_" + (portrait ? "portrait" : "landscape");
    }


    private void loadMaxVCScale(SharedPreferences pref, String prefNameAppend) {
        // This local shadows the scaleOrder field, so the map scale on screen does not change.
        // setMaxVCScaleButtonText stores the value in maxVcZoom, which saveMaxVCScale later
        // writes.
        int scaleOrder = MapScale.getMaxScaleVC(pref, prefNameAppend);
        setMaxVCScaleButtonText(scaleOrder);
    }



    private void loadMaxVcDisplayedHeight(SharedPreferences pref, String prefNameAppend) {
        int heightOrder;
        // Goes through setMaxVcDisplayedHeightButtonText, which also sets maxVcHeightOrder, the
        // field that saveMaxVcDisplayedHeight writes.
        heightOrder = MapScale.getMaxVCHeightOrder(pref, prefNameAppend);
        setMaxVcDisplayedHeightButtonText(heightOrder);
    }



    private void loadAircraftPosition(SharedPreferences pref, String prefNameAppend,
                                      float gpsPosition) {
        // Stored as a fraction, for example 0.25, with gpsPosition as the fallback.
        // setAircraftPosition turns it into seek bar steps 0..40.
        float position =
                pref.getFloat(prefNameAppend + "AircraftPosition", gpsPosition);
        setAircraftPosition(position, true);
    }


    private void loadTerrainShade(SharedPreferences pref, String prefNameAppend) {
        String key = OpenGLElev.getShadeTerrainKey(prefNameAppend);
        CheckBox cb = (CheckBox)findViewById(R.id.cbShadeTerrain);
        // An absent key shows shading on.
        cb.setChecked(pref.getBoolean(key, true));
    }

    private void loadVerticalCutHeight(SharedPreferences pref, String key) {
        // The fallback 5.0 lies in the middle of the 3..7 range: setVerticalCutHeightSeek gives (5
        // - 3) * 100 / 4 = 50 and sets progress 100 - 50 = 50.
        setVerticalCutHeightSeek(pref.getFloat(key, 5.0f));
    }



    private void loadTerrainTransparency(SharedPreferences pref, String prefNameAppend) {
        String key = OpenGLElev.getTerrainAlphaKey(prefNameAppend);
        // The fallback 255 equals the seek bar maximum set by setTerrainTransparency.
        setTerrainTransparency(pref.getInt(key, 255));
    }


    private void loadAircraftAndIconAndTextSize(SharedPreferences pref,
            String classicAircraft, String iconAircraft, String textSizeString) {

        // Sizes are stored as factors, and 1 means 100 percent. setSeekBarSize turns 1 into
        // progress 40 on the 0..120 bar, because the bar starts at 60 percent.
        float classicSize = pref.getFloat(classicAircraft, 1);
        float iconSize =pref.getFloat(iconAircraft, 1);
        float textSize = pref.getFloat(textSizeString,1);
        setAircraftAndTextAndIconSize(classicSize, iconSize, textSize, true);
    }

    private void loadZoomLevels() {
        // Copies the shared MapScale levels into the working array, so edits in
        // onMobacLevelPressed take effect only when saveMobacZoomLevels copies them back.
        for (int i=0;i<MapScale.MAP_ZOOM_DEF_LEVELS.length;i++)
            mapZoomLevels[i] = MapScale.mapZoomLevels[i];
    }

    private void loadDefaultMobacZooms(boolean hiRes) {
        // Overwrites every working zoom level with the low- or high-resolution defaults. The
        // button shows the result only after displayMobacZoom runs, which onMapDefaultSet does
        // next.
        for (int i=0;i<MapScale.MAP_ZOOM_DEF_LEVELS.length;i++) {
            if (hiRes)
                mapZoomLevels[i] = MapScale.MAP_ZOOM_DEF_LEVELS_HI_RES[i];
            else
                mapZoomLevels[i] = MapScale.MAP_ZOOM_DEF_LEVELS[i];
        }
    }


    private void loadTrackDisplayRadio(SharedPreferences preferences) {
        // An absent key selects dots.
        displayDots =
                preferences.getBoolean("OpenGLTrackDisplayDot", true);
        setTrackRadios();
    }

    /**
     * The three per-scale arrays start filled with nulls. This loop creates and loads one entry
     * per scale, so it must run before displayShowWhatMap, getShowWhatMap,
     * loadDefaultDatabaseObjectsFilter or saveResolutionArrays touch them.
     */
    private void loadResolutionArrays(SharedPreferences preferences) {
        int i;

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
        // The key has no screen prefix, so the geo map terrain setting is shared.
        // saveDisplayTerrain uses the same literal key.
        cb.setChecked(preferences.getBoolean("GeoMapDisplayTerrain", false));
    }

    private void loadUseProjectedFlightPathForTerrainColor(SharedPreferences preferences,
                                                           String prefNameAppend) {
        CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
        // An absent key shows the box checked.
        boolean checked = preferences.getBoolean(
                OpenGLElev.getUseProjectedFlightPathKey(prefNameAppend), true);
        cb.setChecked(checked);
    }


    private void loadProjectedPath (SharedPreferences preferences, String prefNameAppend) {
        // The key is the prefix + "DisplayProjectedPath", the same text as
        // PREF_PROJECTED_PATH_APPEND. saveProjectedPath writes it with the same prefix.
        boolean projPath = preferences.getBoolean(prefNameAppend + "DisplayProjectedPath",
                true);
        setProjectedPath(projPath);
    }

    private void loadTrackDotDensity(SharedPreferences preferences, String prefName) {
        // prefName is the whole key. The fallback 35 falls inside the 10..80 clamp of
        // setTrackDotDensity.
        setTrackDotDensity(preferences.getFloat(prefName,35), true);
    }

    private int getLandscapeColumnNum() {
        // Only the two-column radio is read; anything else counts as one column.
        RadioButton rbCol = (RadioButton)findViewById(R.id.landscapeColumn2);
        int columnNum;
        if (rbCol.isChecked()) columnNum = 2;
        else columnNum = 1;

        return columnNum;
    }

    private int getRainfallOpacity() {
        // The bar runs 0..80 (setMax in setRainfallViews), and 20 is added to get a percentage
        // from 20 to 100. For example, progress 30 gives 50 percent. The clamps keep the result
        // inside that range whatever the progress is.
        SeekBar sb = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
        int opacity = sb.getProgress();
        opacity += 20;
        if (opacity > 100) opacity = 100;
        if (opacity < 20) opacity = 20;
        return opacity;
    }

    public static int getNumberOfValueColumnsMapLandscape(SharedPreferences pref) {
        // The key text equals PREF_MAP_LANDSCAPE_COLUMN_NUM. Stored values are forced into 1..2,
        // and an absent key gives 2.
        int num = pref.getInt("customizeScreen.mapLanscapeValueColumnNum", 2);
        if (num < 1) num = 1;
        if (num > 2) num = 2;
        return num;
    }

    public static int getNumberOfValueRowsMapLandscape(SharedPreferences pref) {
        // The key text equals PREF_MAP_LANDSCAPE_ROW_NUM. An absent key gives 9, and stored values
        // are clamped to 1..12, although the radios only offer 8 to 12.
        int num = pref.getInt("customizeScreen.mapLanscapeValueRowNum", 9);
        if (num < 1) num = 1;
        if (num > 12) num = 12;
        return num;
    }

    public static int getMapPortraitValueRowNum(SharedPreferences pref, String prefNameAppend) {
        // Not clamped. The key is the prefix + "CustomizeScreen.MapPortraitValueRowNum", and an
        // absent key gives 4. enablePortraitRows maps any value other than 2, 3 or 4 to the
        // two-row radio.
        int num = pref.getInt(prefNameAppend + "CustomizeScreen.MapPortraitValueRowNum", 4);
        return num;
    }

    public static String getScaleName(Context context, int scaleOrder) {
        // The text comes from MapScale using the distance unit that NavigationEngine currently
        // reports, so it follows the unit setting.
        return MapScale.getResolutionText(NavigationEngine.getDistUnit(), scaleOrder);
    }


    private void loadMapRainfallRadar(SharedPreferences preferences, String prefNameAppend) {
        // A fresh set is filled from the preferences under the given prefix, then shown.
        // setRainfallViews stores the overlap and source in the button tags, where
        // saveMapRainfallRadar reads them back.
        RainfallRadarSet set = new RainfallRadarSet();
        set.loadFromPrefs(preferences, prefNameAppend);
        setRainfallViews(set);
    }

    private void loadMetarTafSwitcher(SharedPreferences preferences, String prefNameAppend) {
        String key = OpenGLDatabaseObjects.getMetarTafStateKey(prefNameAppend);
        // An absent key gives 0. setMetarTafSwitchButtonText resets values that cannot index the
        // string table.
        metarTafSwitcher = preferences.getInt(key, 0);
        setMetarTafSwitchButtonText();
    }


    private void loadNotamFilters(SharedPreferences preferences, String prefNameNotamAppend) {
        int i;

        // Allocates and loads one filter per index from 0 to maxOrder, and replaces any earlier
        // array. openNotamFilter, saveNotamFilters and setNotamLayoutState read entries by
        // scaleOrder, so this must run first.
        notamFilters = new NotamFilterFaa[maxOrder + 1];
        for (i = 0; i <= maxOrder; i++) {
            notamFilters[i] = OpenGLDatabaseObjects.getNotamFilter(preferences, prefNameNotamAppend, i);
        }

        // Hide the NOTAM checkbox unless the NOTAM source is 1
        if (NotamEngine.getSource() != 1) {
            CheckBox cbNotam = (CheckBox) findViewById(R.id.cbNotam);
            // INVISIBLE hides the box but keeps its space in the layout.
            if (cbNotam != null) cbNotam.setVisibility(View.INVISIBLE);
        }
    }

    private void fillColors() {
        // Copies the renderer's current colors into the working fields. The GLColor fields receive
        // the values through copy(), so they stay separate objects from the renderer's own colors.
        crsFillR = OpenGLCourse.GetFillR();
        crsFillG = OpenGLCourse.GetFillG();
        crsFillB = OpenGLCourse.GetFillB();
        crsFillA = OpenGLCourse.GetFillA();
        crsOutlineR = OpenGLCourse.GetOutlineR();
        crsOutlineG = OpenGLCourse.GetOutlineG();
        crsOutlineB = OpenGLCourse.GetOutlineB();
        crsOutlineA = OpenGLCourse.GetOutlineA();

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
        // The field keeps the stored value, and the switch shows it.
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
        // A new set carries the class defaults.
        setRainfallViews(new RainfallRadarSet());
    }

    private void loadDefaultNotamDisplaying() {
        int i;
        // Assumes notamFilters was already allocated by loadNotamFilters. Each index gets its own
        // new filter set to map defaults.
        for (i=0;i<=maxOrder;i++) {
            notamFilters[i] = new NotamFilterFaa();
            notamFilters[i].setMapDefault();
        }
    }

    private void loadAndDisplayDefaultColors() {
        // Sets every working color to its default and repaints the swatches through
        // setColorButtons. The bearing and route GLColor fields are replaced by new objects, not
        // changed in place.
        crsFillR = 0.0f;
        crsFillG = 1.0f;
        crsFillB = 0.0f;
        crsFillA = 1.0f;
        crsOutlineR = 0.0f;
        crsOutlineG = 0.1f;
        crsOutlineB = 0.0f;
        crsOutlineA = 1.0f;

        nav1_BrgFillColor = new GLColor(0,1,1,1);
        nav1_BrgOutlineColor = new GLColor(0,0.1f,0.1f,1);
        nav2_BrgFillColor = new GLColor(1,1,0,1);
        nav2_BrgOutlineColor = new GLColor(0.3f,0.3f,0,1);

        routeFillColor = new GLColor(1,0,1,1);
        routeOutlineColor = new GLColor(0.45f,0.1f,0.25f,1);

        trackFillR = 1.0f;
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

        setColorButtons();
    }


    private void onMapDefaultSet(ScreenCustomizeDefaultMapDlg.DefaultSettings r) {
        int i;

        // Each flag resets only its own group. The label tables reset when GPS or barometric
        // defaults are requested, and r.valueWindowBaro picks the barometric variant of the
        // default list.
        if (r.valueWindowGPS || r.valueWindowBaro) {
            if (landscape) {
                // The loop copies 24 entries, the length of labelsListGeoMap. Landscape also
                // resets the radios to 9 rows and 2 columns, which updates the visible rows.
                for (i = 0; i < 24; i++) {
                    labelsListGeoMap[i] = ScreenGeoMap.getDefaultLabelListLandscape(r.valueWindowBaro)[i];
                }
                setLandScapeRowRadioBtns(9, 2);
            } else {
                for (i = 0; i < 24; i++) {
                    labelsListGeoMap[i] = ScreenGeoMap.getDefaultLabelListPortrait(r.valueWindowBaro)[i];
                }
                // Reads the row count stored under "Default" + the portrait key, which gives 4
                // when that key is absent, and then applies it to the radios and rows.
                enablePortraitRows(PreferenceManager.getDefaultSharedPreferences(this),
                        "Default");
            }
        }
        if (r.mapObjects) loadDefaultDatabaseObjectsFilter();
        // If both zoom flags are set, the high-resolution defaults win because they are applied
        // last.
        if (r.zoomLevelsLowRes) loadDefaultMobacZooms(false);
        if (r.zoomLevelsHiRes) loadDefaultMobacZooms(true);
        if (r.airspaceDesign) loadNewAirspaceColors("Nasrat");
        // Refreshes the zoom button for the visible scale, because either zoom reset above may
        // have changed it.
        displayMobacZoom(scaleOrder);

        // Resets everything outside the label, object filter, zoom and airspace groups. The
        // setters run with updateNow or setListener false, so the listeners installed when loading
        // stay in place.
        if (r.allOthers) {

            // Set default aircraft size and position
            setAircraftAndTextAndIconSize(1, 1, 1, false);
            setAircraftPosition(ScreenGeoMap.DEF_AIRCRAFT_POS, false);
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
            setTerrainTransparency(255);
            // Together with setMaxVCScaleButtonText(6) above, this also sets maxVcZoom and
            // maxVcHeightOrder, so the defaults are what gets saved.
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

	// Index 0 = top compass, index 1 = bottom compass














	private void openNavItemDetailApt() {
		// The dialog edits aptDetails in place, because it receives the array itself. Item type 8
		// matches the database id that displayShowWhatMap uses for the airport box. On OK the
		// airport box is checked only if at least one detail is on, then its background is
		// refreshed.
		NavItemDetail navItemDetail = new NavItemDetail(this, 8, navItemFilter[scaleOrder].aptDetails,
				scaleOrder, new NavItemDetail.OnOKListener() {
					@Override
					public void okPressed() {
						// Set as soon as one detail is true. All false unchecks the airport box.
						boolean di = false;
						// Check if any selected
						for (int i = 0; i < navItemFilter[scaleOrder].aptDetails.length; i++)
							if (navItemFilter[scaleOrder].aptDetails[i])
								di = true;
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
		// Dialogs are shown only while the activity is not finishing, so a dialog is never
		// attached to a window that is being closed. Every dialog in this class uses the same
		// guard.
		if (!isFinishing())
			navItemDetail.show();
	}

	private void openNavItemDetailRwy() {
		// Type 7 is the runway id used in displayShowWhatMap. Besides setting the box and
		// background, OK also calls enableRwyCheckBoxes, so the runway label box follows the new
		// runway state.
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
						enableRwyCheckBoxes(scaleOrder);
					}
				});
		if (!isFinishing())
			navItemDetail.show();
	}

	private void openNavItemDetailTwpt() {
		// Type 6 matches the twpt box. The flow is the same as for airports: the box is checked
		// only if a detail is on, then the background is refreshed.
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
		// Type 5 matches the wpt box. The box mirrors whether any waypoint detail is selected.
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
		// Sends the visible scale's filter as JSON. The result comes back in onActivityResult
		// under request code 12000, the value of ACTIVITY_NOTAM_FILTER.
		String s = NotamFilterFaa.toJson(this.notamFilters[this.scaleOrder]);
		intent.putExtra("NotamFaaListFilterActivity.filterKey", s);
		intent.putExtra("NotamFaaListFilterActivity.isForMap", true);
		startActivityForResult(intent, 12000);

	}

	private void openWidthDlg(final int widthType) {
		// widthType is final so the listener can write the new factor back into the same slot.
		// Nothing is saved until saveAllWidths runs.
		MapLineWidth geoMapWidthDlg = new MapLineWidth(this, mapLineWidths[widthType],
				new MapLineWidth.OnWidthChangedListener() {
					@Override
					public void widthChanged(float newWidth) {
						mapLineWidths[widthType] = newWidth;
					}
				});
		if (!isFinishing())
			geoMapWidthDlg.show();
	}

	// Three values - aircraft, icon and text size
	private void saveAircraftIconAndTextSize(Editor ed, String transparenceKey, String acftSizeKey, String textSizeKey) {
		// Each progress value is shifted by 60 to give a percentage from 60 to 180, then divided
		// by 100; for example, progress 40 gives 1.0. By position the first key gets the aircraft
		// bar, the second the icon bar and the third the text bar, which matches the AircraftSize,
		// IconSize, TextSize order that onSavePressed passes.
		SeekBar iconSave = (SeekBar) findViewById(R.id.iconSize);
		SeekBar textSize = (SeekBar) findViewById(R.id.textSize);
		SeekBar acftSize = (SeekBar) findViewById(R.id.aircraftSize);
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
		// Reverse of setAircraftPosition: progress 0..40 becomes 0.00..0.40, so progress 25 is
		// stored as 0.25.
		ed.putFloat(prefix + "AircraftPosition", (float) i / 100F);
	}

	private void saveAirspaceColors() {
		// Skipped until a helper exists, which happens only after loadNewAirspaceColors or an
		// airspace colors dialog has run.
		if (airspaceColorsHelper != null)
			airspaceColorsHelper.saveToPreferences(this, "FIFAllMaps3");
	}

	private void saveAllWidths(Editor ed) {
		int index;
		for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++) {
			index = i;
			// Keys come from the current screen, so each screen keeps its own widths. index always
			// equals i.
			ed.putFloat(FIFRenderer.getWidthPreferenceKey(screenDisplaying, index), mapLineWidths[i]);
		}
	}

	private void saveCompassLabels(String prefixKey, Editor ed) {
		ed.putInt(prefixKey + "TopCompassValueKey", compassLabels[0]);
		ed.putInt(prefixKey + "BottomCompassValueKey", compassLabels[1]);
	}

	private void saveCrsDisplaying(Editor ed) {
		// Keys depend on screenDisplaying, as in loadCRSDisplaying, so the course settings of
		// screens 1 and 3 stay separate.
		ed.putInt(FIFRenderer.getCrsDisplayingKey(screenDisplaying), crsDisplay);
		// Arrow
		ed.putBoolean(FIFRenderer.getCRSArrowDisplayingKey(screenDisplaying), displayCrsArrows);
	}

	private void saveDisplayTerrain(Editor ed) {
		CheckBox cb = (CheckBox) findViewById(R.id.displayTerrain);
		// Uses the same unprefixed key as loadDisplayTerrain.
		ed.putBoolean("GeoMapDisplayTerrain", cb.isChecked());
	}

	private void saveMapRainfallRadar(Editor ed, String prefix) {
		// Get current selections
		RainfallRadarSet rrs = new RainfallRadarSet();
		// The overlap and source come from the button tags set by setRainfallViews or by the two
		// selection menus, so setRainfallViews must have run before saving.
		rrs.isEnabled = ((CheckBox) findViewById(R.id.enableRainfallRadar)).isChecked();
		rrs.overlap = (Integer) ((Button) findViewById(R.id.rainfallRadarOverlap)).getTag();
		rrs.source = (FileSource) ((Button) findViewById(R.id.rainfallRadarSelect)).getTag();
		rrs.opacity = getRainfallOpacity();
		rrs.saveToPrefs(ed, prefix);
	}

	private void saveMaxVCScale(Editor ed, String zoomDefLevelKey) {
		// The final key is built by MapScale from the screen prefix. The value is the maxVcZoom
		// field, not a widget.
		ed.putInt(MapScale.getMaxScalePrefsKey(zoomDefLevelKey), maxVcZoom);
	}

	private void saveMaxVcDisplayedHeight(Editor ed, String maxVcRequiredHeightKey) {
		ed.putInt(MapScale.getMaxVCHeightPrefsKey(maxVcRequiredHeightKey), maxVcHeightOrder);
	}

	private void saveMetarTafSwitcherToPref(SharedPreferences prefs, String keyMetarTafSwitcher) {

		// Receives the SharedPreferences themselves, not the editor, so this write goes through
		// OpenGLDatabaseObjects and is not part of the editor that onSavePressed commits.
		OpenGLDatabaseObjects.saveMetarTafSwitcherToPreferencies(prefs, keyMetarTafSwitcher, metarTafSwitcher);
	}

	// Save zoom levels
	private void saveMobacZoomLevels(Editor ed) {
		// Copies the working levels into the shared MapScale array first, because
		// saveMobacMapZoomLevels is called with only the editor.
		for (int i = 0; i < MapScale.MAP_ZOOM_DEF_LEVELS.length; i++)
			MapScale.mapZoomLevels[i] = mapZoomLevels[i];
		MapScale.saveMobacMapZoomLevels(ed);
	}

	private void saveNotamFilters(Editor ed, String keyNotam) {
		try {
			// Writes every index from 0 to maxOrder. If one write throws, the trace is printed and
			// the remaining indexes are skipped.
			for (int i = 0; i <= this.maxOrder; i++)
				OpenGLDatabaseObjects.saveNotamFilter(ed, keyNotam, i, this.notamFilters[i]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveProjectedPath(Editor ed, String preferencesKey) {
		CheckBox cbProjectPath = (CheckBox) findViewById(R.id.displayProjectedFlightPath);
		// Same prefix + "DisplayProjectedPath" key that loadProjectedPath reads.
		ed.putBoolean(preferencesKey + "DisplayProjectedPath", cbProjectPath.isChecked());
	}

	// Arrays of values
	private void saveResolutionArrays(Editor ed) {
		// Writes all scales, not only the visible one. onSavePressed calls getShowWhatMap first so
		// that the visible scale's check boxes are included. The airspace filters save under the
		// prefix and index they were built with.
		for (int i = 0; i < MapScale.getScaleCount(); i++) {
			OpenGLDatabaseObjects.SaveWhichObjectToShow(ed, navItemFilter[i], prefNameAppend, i);

			// Save airspace filter settings
			airspaceFilters[i].saveToPreferences(ed);

			OpenGLRadar.saveWhatToShowToShow(ed, whatToShowRadar[i], prefNameAppend, i);
		}
	}

	private void saveShowTrk(Editor ed, String prefix) {
		CheckBox cbShowTrk = ((CheckBox) findViewById(R.id.showTrk));
		if (cbShowTrk == null)
			return;
		// The orientation is part of the key, so portrait and landscape are stored separately.
		ed.putBoolean(getShowTrkKey(prefix, !landscape), cbShowTrk.isChecked());

	}

	// Terrain elevation shading - on or off
	/////////////////////////////////////////////////////
	private void saveTerrainShade(Editor ed, String prefix) {
		CheckBox cb = (CheckBox) findViewById(R.id.cbShadeTerrain);
		// Key built by OpenGLElev from the prefix, the same way loadTerrainShade reads it.
		ed.putBoolean(OpenGLElev.getShadeTerrainKey(prefix), cb.isChecked());

	}

	// Transparence
	/////////////////////////////////////////////////
	private void saveTerrainTransparency(Editor ed, String prefix) {
		SeekBar tp = (SeekBar) findViewById(R.id.terrainTransparence);
		int i = tp.getProgress();
		// The progress 0..255 is stored as is, with the seek bar maximum set by
		// setTerrainTransparency.
		ed.putInt(OpenGLElev.getTerrainAlphaKey(prefix), i);

	}

	private void saveTrackDisplayRadio(Editor ed) {

		ed.putBoolean("OpenGLTrackDisplayDot", displayDots);
		// Also sets the renderer's static flag directly, so the track style changes before the
		// preference is read again.
		OpenGLTrack.mDisplayDots = displayDots;
	}

	// Density
	///////////////////////////////////////////////////////
	private void saveTrackDotDensity(Editor ed, String prefix) {
		SeekBar sb = (SeekBar) findViewById(R.id.trackDotDensity);
		// Progress 0..70 plus 10 gives a density of 10..80; for example, progress 25 gives 35. It
		// is both pushed to OpenGLTrack and stored, and prefix is the whole key.
		OpenGLTrack.SetDotDensity(sb.getProgress() + 10);
		ed.putFloat(prefix, sb.getProgress() + 10);
	}

	private void saveUseProjectedFlightPathForTerrainColor(Editor ed, String prefix) {
		CheckBox cb = (CheckBox) findViewById(R.id.mUseProjectedFlightPath);
		// Key built by OpenGLElev, matching loadUseProjectedFlightPathForTerrainColor.
		ed.putBoolean(OpenGLElev.getUseProjectedFlightPathKey(prefix), cb.isChecked());

	}

	// Save height of vertical cut
	//////////////////////////////////////////////////////////
	private void saveVerticalCutHeight(Editor ed, String prefixKey) {
		SeekBar sp = (SeekBar) findViewById(R.id.veticalCutSize);
		float sz = (float) sp.getProgress();
		// Reverse of setVerticalCutHeightSeek: progress p maps to (100 - p) / 100 * 4 + 3, a value
		// from 3 to 7. p = 50 gives 5.0, p = 0 gives 7.0 and p = 100 gives 3.0.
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
		// Only label types from typeCompassOrder are offered. The menu item id is the label type,
		// so the click handler can store the id directly.
		for (int i = 0; i < OpenGLLabel.typeCompassOrder.length; i++) {
			txt = getAbbreviationAndDescriptionHtml(OpenGLLabel.typeCompassOrder[i]);
			mi = menu.addMenuItem(OpenGLLabel.typeCompassOrder[i], -1, txt, "", -1);
			if (OpenGLLabel.typeCompassOrder[i] == compassLabels[index])
				mi.setSelected(true);
		}

		CustomMenuDlg navItemDetailCustomMenuDlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int id, int startPosition) {
						// index selects the top (0) or bottom (1) compass value. The button is
						// refreshed at once, and the value is saved later by saveCompassLabels.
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
		// Offers every type in typeOrder. The entry that matches the current value in the active
		// screen's label array is marked; which array that is depends on screenDisplaying.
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
						// Stores the chosen label type in the same array that was used for
						// marking, then redraws only the pressed button.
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
		// The three sliders share one conversion. updateNow decides whether setSeekBarSize
		// attaches the listener that updates the percentage text.
		setSeekBarSize(acftSizeVal, updateNow, R.id.aircraftSize, R.id.aircraftSizeValue);
		setSeekBarSize(iconSizeVal, updateNow, R.id.iconSize, R.id.iconSizeValue);
		setSeekBarSize(textSizeVal, updateNow, R.id.textSize, R.id.textSizeValue);
	}

	private void setAircraftPosition(float value, boolean updateNow) {
		// Turns the fraction into seek bar steps, rounded to the nearest step; for example, 0.253
		// gives 25. The result is then clamped to 0..40.
		float res = (int) (value * 100F + 0.5F); // Rounding to int

		if (res < 0)
			res = 0;
		if (res > 40F)
			res = 40F;
		SeekBar sb = (SeekBar) findViewById(R.id.aircraftPos);
		sb.setMax(40);
		sb.setProgress((int) res);
	}

	// 0 - ILS, 1 - 2D terrain map, 2 - small ILS, 3 - map

	// Nav item filters, indexed by the map scale order




	// Max VC zoom order

	// Max VC displayed height order


	// -------------------------------------------------------------------------------------------------
	// Attach language
	// -------------------------------------------------------------------------------------------------
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context before the activity uses it, so the resources resolve in the
		// language LocaleHelper selects.
		super.attachBaseContext(LocaleHelper.setLanguage(newBase));
	}

	// ----------------------------------------------------------------------------------------------------
	// Set all buttons text
	// ----------------------------------------------------------------------------------------------------
	private void setAllButtonsText()
	{
		// The compass buttons are filled for every screen. The value buttons follow the layout:
		// ILS landscape uses btn0 to btn5; ILS portrait and the 2D terrain map use the left/right
		// grid, where leftN is slot 2N and rightN is slot 2N+1; small ILS uses ten grid slots; the
		// map uses 24 buttons in landscape and the first 16 in portrait.
		setButtonTextAndUnderline(R.id.valueCompassTop, compassLabels[0]);
		setButtonTextAndUnderline(R.id.valueCompassBottom, compassLabels[1]);

		switch (screenDisplaying)
		{
			case 0:
				if (landscape)
				{
					setButtonText(R.id.btn0, 0);
					setButtonText(R.id.btn1, 1);
					setButtonText(R.id.btn2, 2);
					setButtonText(R.id.btn3, 3);
					setButtonText(R.id.btn4, 4);
					setButtonText(R.id.btn5, 5);
				} else
				{
					setButtonText(R.id.left0, 0);
					setButtonText(R.id.right0, 1);
					setButtonText(R.id.left1, 2);
					setButtonText(R.id.right1, 3);
					setButtonText(R.id.left2, 4);
					setButtonText(R.id.right2, 5);
				}
				break;

			case 2:
				setButtonText(R.id.left0, 0);
				setButtonText(R.id.right0, 1);
				setButtonText(R.id.left1, 2);
				setButtonText(R.id.right1, 3);
				setButtonText(R.id.left2, 4);
				setButtonText(R.id.right2, 5);
				setButtonText(R.id.left3, 6);
				setButtonText(R.id.right3, 7);
				setButtonText(R.id.left4, 8);
				setButtonText(R.id.right4, 9);
				break;

			case 3:
				if (landscape)
				{
					setButtonText(R.id.btnmap0,0);
					setButtonText(R.id.btnmap1,1);
					setButtonText(R.id.btnmap2,2);
					setButtonText(R.id.btnmap3,3);
					setButtonText(R.id.btnmap4,4);
					setButtonText(R.id.btnmap5,5);
					setButtonText(R.id.btnmap6,6);
					setButtonText(R.id.btnmap7,7);
					setButtonText(R.id.btnmap8,8);
					setButtonText(R.id.btnmap9,9);
					setButtonText(R.id.btnmap10,10);
					setButtonText(R.id.btnmap11,11);
					setButtonText(R.id.btnmap12,12);
					setButtonText(R.id.btnmap13,13);
					setButtonText(R.id.btnmap14,14);
					setButtonText(R.id.btnmap15,15);
					setButtonText(R.id.btnmap16,16);
					setButtonText(R.id.btnmap17,17);
					setButtonText(R.id.btnmap18,18);
					setButtonText(R.id.btnmap19,19);
					setButtonText(R.id.btnmap20,20);
					setButtonText(R.id.btnmap21,21);
					setButtonText(R.id.btnmap22,22);
					setButtonText(R.id.btnmap23,23);
				} else
				{
					setButtonText(R.id.btnmap0,0);
					setButtonText(R.id.btnmap1,1);
					setButtonText(R.id.btnmap2,2);
					setButtonText(R.id.btnmap3,3);
					setButtonText(R.id.btnmap4,4);
					setButtonText(R.id.btnmap5,5);
					setButtonText(R.id.btnmap6,6);
					setButtonText(R.id.btnmap7,7);
					setButtonText(R.id.btnmap8,8);
					setButtonText(R.id.btnmap9,9);
					setButtonText(R.id.btnmap10,10);
					setButtonText(R.id.btnmap11,11);
					setButtonText(R.id.btnmap12,12);
					setButtonText(R.id.btnmap13,13);
					setButtonText(R.id.btnmap14,14);
					setButtonText(R.id.btnmap15,15);
				}
				break;

			case 1:
				setButtonText(R.id.left0, 0);
				setButtonText(R.id.right0, 1);
				setButtonText(R.id.left1, 2);
				setButtonText(R.id.right1, 3);
				setButtonText(R.id.left2, 4);
				setButtonText(R.id.right2, 5);
				break;
		}
	}

	// -------------------------------------------------------------------------------------------------
	// Set the button text from corresponding labels
	// -------------------------------------------------------------------------------------------------
	private void setButtonText(int id, int order)
	{
		// Picks the label array for the current screen and passes the stored type to
		// setButtonTextAndUnderline. Unknown screen values leave the button unchanged.
		switch (screenDisplaying)
		{
			case 0:
				setButtonTextAndUnderline(id, labelsListValuesIls[order]);
				break;

			case 2:
				setButtonTextAndUnderline(id, labelsListValuesSmallIls[order]);
				break;

			case 3:
				setButtonTextAndUnderline(id, labelsListGeoMap[order]);
				break;

			case 1:
				setButtonTextAndUnderline(id, labels2DTerrainMap[order]);
				break;
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// Set the button text from corresponding labels and set underline if defined in OpenGL
	// ---------------------------------------------------------------------------------------------------
	private void setButtonTextAndUnderline(int id, int order)
	{
		Button button = findViewById(id);
		// The underline flag is set or cleared with bit operations, so the other paint flags
		// already on the button are kept.
		button.setText(Html.fromHtml(getAbbreviationAndDescriptionHtml(order)));
		if (OpenGLLabel.isUnderline(order))
			button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		else
			button.setPaintFlags(button.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
	}

	// -----------------------------------------------------------------------------------------------------------
	// Set check box background according to airports detail selected
	// -----------------------------------------------------------------------------------------------------------
	public static void setCheckBoxState(LinearLayout layout, CheckBox checkBox, boolean[] details)
	{
		// The detail background marks a partial selection: the box is checked and fewer than all
		// details are on. For example, 3 of 5 details on gives the detail background, while 5 of
		// 5, or an unchecked box, gives the invisible one. An empty details array counts as all
		// on.
		if (checkBox.isChecked())
		{
			int cntDetails = 0;
			for (int i = 0; i < details.length; i++) if (details[i]) cntDetails++;
			if (cntDetails == details.length)  // all details on
				layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
			else
				layout.setBackgroundResource(R.drawable.checkbox_background_detail);
		} else // not visible at all
			layout.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
	}

	// -------------------------------------------------------------------------------------------------
	// Set check boxes states
	// -------------------------------------------------------------------------------------------------
	private void setCheckBoxStates()
	{
		// Refreshes the four detail backgrounds for the visible scale, then the NOTAM one. It
		// reads the check states, so it must run after the boxes have been set.
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutAPT),
				(CheckBox) findViewById(R.id.cbapt), navItemFilter[scaleOrder].aptDetails);
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutWPT),
				(CheckBox) findViewById(R.id.cbwpt), navItemFilter[scaleOrder].wptDetails);
		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutTWPT),
				(CheckBox) findViewById(R.id.cbtwpt), navItemFilter[scaleOrder].twptDetails);

		setCheckBoxState((LinearLayout) findViewById(R.id.linearLayoutRWY),
				(CheckBox) findViewById(R.id.cbrwy), navItemFilter[scaleOrder].rwyDetails);

		setNotamLayoutState();
	}

	// -------------------------------------------------------------------------------------------------
	// Set listeners for check boxes (2D terrain map and map screens only)
	// -------------------------------------------------------------------------------------------------
	private void setCheckBoxesListener()
	{
		// Long presses open the detail dialogs, and this is done only on the two map screens,
		// which have these boxes. Tools.longTapAction runs before each dialog opens.
		if (screenDisplaying != 1 &&
				screenDisplaying != 3)
			return;

		((CheckBox) findViewById(R.id.cbtwpt)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailTwpt();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbapt)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailApt();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbwpt)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailWpt();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbrwy)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNavItemDetailRwy();
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cbNotam)).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				Tools.longTapAction(100, ScreenCustomize.this);
				openNotamFilter();
				return true;
			}
		});
	}

	// -------------------------------------------------------------------------------------------------
	// Set particular background (button value, label color)
	// -------------------------------------------------------------------------------------------------
	private void setColorButton(Button bt, GLColor color)
	{
		// The background is tinted with a MULTIPLY filter at full alpha, and the text color is
		// worked out from the same components. A missing button is skipped.
		if (bt == null) return;
		bt.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(color.r),
				ColorSelectDlg.RGBF(color.g), ColorSelectDlg.RGBF(color.b)),
				PorterDuff.Mode.MULTIPLY);
		bt.setTextColor(ColorSelectDlg.getTextColor(color.r, color.g, color.b));
	}

	// ------------------------------------------------------------------------------------------------------
	// Button callback
	// ------------------------------------------------------------------------------------------------------
	public void airspaceColorsPressed(View v)
	{
		// Opens the airspace colors dialog in mode 0. On OK the returned helper replaces the
		// working one; the pattern swatch is not repainted here.
		AirspaceColorsDlg dlg = new AirspaceColorsDlg(this, this.airspaceColorsHelper, hideUi, 0, new AirspaceColorsDlg.OkClickListener()
		{
			@Override
			public void onOkClicked(AirspaceCountryColorsHelper countryColorsHelper)
			{
				airspaceColorsHelper = countryColorsHelper;
			}
		});

		if (!isFinishing())
		{
			dlg.show();
		}
	}

	// -------------------------------------------------------------------------------------------------------
	// Set display terrain according to preferences
	// -------------------------------------------------------------------------------------------------------
	private void setDisplayTerrain(boolean displayTerrain)
	{
		CheckBox cb = ( CheckBox)this.findViewById(R.id.displayTerrain);
		cb.setChecked(displayTerrain);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set displayed projected flight path according to preferences
	// -------------------------------------------------------------------------------------------------------
	private void setProjectedPath(boolean displayPath)
	{
		CheckBox cb = (CheckBox) this.findViewById(R.id.displayProjectedFlightPath);
		cb.setChecked(displayPath);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set displayed max VC scale according to preferences
	// sets max VC resolution and triggers setting out of scale button text
	// param order: map order
	// ------------------------------------------------------------------------------------------------------
	private void setMaxVCScaleButtonText(int order)
	{
		// Stores the order in maxVcZoom, the field that saveMaxVCScale writes, and labels the
		// button in the current distance unit.
		maxVcZoom = order;

		// set the text on out of scale button
		String maxVCScale = MapScale.getResolutionText(NavigationEngine.getDistUnit(), order);
		Button btn = (Button) this.findViewById(R.id.maxVCZoom);
		btn.setText(maxVCScale);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set displayed max VC height according to preferences
	// sets max VC height and triggers setting out of height scale button text
	// param order: map order
	// ------------------------------------------------------------------------------------------------------
	private void setMaxVcDisplayedHeightButtonText(int order)
	{
		// Stores the order in maxVcHeightOrder for saveMaxVcDisplayedHeight and labels the button
		// in the current altitude unit.
		maxVcHeightOrder = order;

		// set the text on out of height scale button
		String vcHeightName = MapScale.getVCHeightName(this, NavigationEngine.getAltUnit(), order);
		Button btn = (Button) this.findViewById(R.id.maxVCDisplayedHeight);
		btn.setText(vcHeightName);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set metar/taf switch button text according to preferences
	// ------------------------------------------------------------------------------------------------------
	private void setMetarTafSwitchButtonText()
	{
		// Resets out-of-range values to 0 before indexing the string table. Without the licence,
		// the value is forced to 0 and the button is disabled, so saving stores 0.
		if (metarTafSwitcher < 0 || metarTafSwitcher >= OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length)
			metarTafSwitcher = 0;

		Button btn = findViewById(R.id.metarTafSwitch);
		if ( ! FIFLicence.isNewFeaturesOk())
		{
			metarTafSwitcher = 0;
			btn.setEnabled(false);
		}
		btn.setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[metarTafSwitcher]);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set nav items checkboxes
	// ------------------------------------------------------------------------------------------------------
	private void setNavItemCheckBox(int id, int db_id, boolean fromOpenGL, int aptDetails)
	{
		// A type that OpenGLDatabaseObjects does not allow is disabled and shown unchecked,
		// whatever the filter says. The next getShowWhatMap then stores false for it. The fourth
		// argument receives the scale order from displayShowWhatMap.
		CheckBox checkBox = (CheckBox) findViewById(id);
		boolean allowed = OpenGLDatabaseObjects.isItemTypeEnabled(db_id, aptDetails);
		checkBox.setEnabled(allowed);
		checkBox.setChecked(allowed && fromOpenGL);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set the "not specified" check box text
	// -------------------------------------------------------------------------------------------------------
	private void setNotSpecifiedString()
	{
		((CheckBox) findViewById(R.id.cbNotSpecified)).setText(NavItem.NOT_SPECIFIED_STRING);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set rainfall opacity seek bar listener
	// -------------------------------------------------------------------------------------------------------
	private void setRainfallListener()
	{
		((SeekBar) findViewById(R.id.ranfallOpacitySeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Reacts only to user changes. When setRainfallViews sets the progress itself, it
			// updates the text by calling setRainfallOpacityText directly.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser)
					setRainfallOpacityText();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	/**
	 * Shows the percentage that getRainfallOpacity computes from the seek bar, so the text always
	 * matches what would be saved.
	 */
	private void setRainfallOpacityText()
	{
		((TextView) findViewById(R.id.rainfallOpacityValue)).setText(getRainfallOpacity() + "%");
	}

	/**
	 * The overlap and the file source are stored in the button tags, where saveMapRainfallRadar
	 * and the selection menus read them. The opacity 20..100 is shown on a 0..80 bar, so 60
	 * percent becomes progress 40.
	 */
	private void setRainfallViews(RainfallRadarSet rainfallRadarSet)
	{
		((CheckBox) findViewById(R.id.enableRainfallRadar)).setChecked(rainfallRadarSet.isEnabled);

		Button btnOverlap = (Button) findViewById(R.id.rainfallRadarOverlap);
		btnOverlap.setTag(rainfallRadarSet.overlap);
		btnOverlap.setText(rainfallRadarSet.getOverlapName(this));

		Button btnSelect = (Button) findViewById(R.id.rainfallRadarSelect);
		btnSelect.setTag(rainfallRadarSet.source);
		btnSelect.setText(rainfallRadarSet.source.getFilenameWithoutAppendix());

		SeekBar seekbar = (SeekBar) findViewById(R.id.ranfallOpacitySeekBar);
		seekbar.setMax(80);
		seekbar.setProgress(rainfallRadarSet.opacity-20);
		setRainfallOpacityText();
	}

	// ------------------------------------------------------------------------------------------------------
	// Set scale draw
	// ------------------------------------------------------------------------------------------------------
	private void setScaleTextAndDisplayShowWhat(int scaleOrder)
	{
		// Set scale draw
		((Button) findViewById(R.id.mapresolution)).setText(getScaleName(this, scaleOrder));
		// Refreshes the check boxes for the new scale after the scale text.
		displayShowWhatMap(scaleOrder);
	}

	// ---------------------------------------------------------------------------------------------------
	// Terrain transparency
	// ---------------------------------------------------------------------------------------------------
	private void setTerrainTransparency(int value)
	{
		SeekBar seekBar = findViewById(R.id.terrainTransparence);
		// The maximum is set before the progress, so values up to 255 are not cut off by a smaller
		// maximum.
		seekBar.setMax(255);
		seekBar.setProgress(value);
	}

	// ---------------------------------------------------------------------------------------------------
	// Shade terrain
	// ---------------------------------------------------------------------------------------------------
	private void setTerrainShade(boolean shadeTerrain)
	{
		((CheckBox) findViewById(R.id.cbShadeTerrain)).setChecked(shadeTerrain);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set seek bar size
	//  ---------------------------------------------------------------------------------------------------
	private void setSeekBarSize(float size, boolean setListener, int seekBarId, int valueTextId)
	{
		// Turns the factor into a percentage clamped to 60..180, then into progress 0..120 on a
		// bar that starts at 60. For example, 1.25 gives 125 percent and progress 65. The
		// listener, attached only when setListener is true, shows progress + 60 as the percentage.
		int iSize = (int) (size * 100.0f + 0.5f);
		if (iSize < 60) iSize = 60;
		if (iSize > 180) iSize = 180;
		TextView tv = (TextView) findViewById(valueTextId);
		tv.setText("" + (int) iSize + "%");

		SeekBar sb = (SeekBar) findViewById(seekBarId);
		sb.setMax(120);
		sb.setProgress(iSize - 60);

		if (setListener) sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				TextView tv1 = (TextView) findViewById(valueTextId);
				tv1.setText("" + (int) (progress + 60) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	// ---------------------------------------------------------------------------------------------------
	// Set trails dots density
	// ------------------------------------------------------------------------------------------------------
	private void setTrackDotDensity(float dotDensity, boolean setListener)
	{
		// Clamps to 10..80 and shows it on a 0..70 bar offset by 10; for example, 35 gives
		// progress 25. The optional listener shows progress + 10.
		if (dotDensity < 10.0f) dotDensity = 10.0f;
		if (dotDensity > 80.0f) dotDensity = 80.0f;
		TextView tv = (TextView) findViewById(R.id.trackDotDensityValue);
		tv.setText("" + (int) dotDensity);

		SeekBar sb = (SeekBar) findViewById(R.id.trackDotDensity);
		sb.setMax(70);
		sb.setProgress((int) dotDensity - 10);

		if (setListener) sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				TextView tv1 = (TextView) findViewById(R.id.trackDotDensityValue);
				tv1.setText("" + (progress + 10));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	// -------------------------------------------------------------------------------------------------------
	// Set track radio buttons (dots or line)
	// -------------------------------------------------------------------------------------------------------
	private void setTrackRadios()
	{
		((RadioButton) findViewById(R.id.dotTrack)).setChecked(displayDots);
		((RadioButton) findViewById(R.id.lineTrack)).setChecked(!displayDots);
	}

	// -------------------------------------------------------------------------------------------------------
	// Set use of projected flight path for terrain color according to preferences
	// -------------------------------------------------------------------------------------------------------
	private void setUseProjectedFlightPathForTerrainColor(boolean doUse)
	{
		CheckBox cb = (CheckBox) this.findViewById(R.id.mUseProjectedFlightPath);
		cb.setChecked(doUse);
	}

	// ------------------------------------------------------------------------------------------------------
	// Set vertical cut size
	// ------------------------------------------------------------------------------------------------------
	private void setVerticalCutHeightSeek(float size)
	{
		SeekBar seekBar = (SeekBar) findViewById(R.id.veticalCutSize);
		seekBar.setMax(100);
		if (size < 3.0f) size = 3.0f;
		if (size > 7.0f) size = 7.0f;
		// The bar is inverted: 3 maps to progress 100, 5 to 50 and 7 to 0. saveVerticalCutHeight
		// does the reverse.
		int iSize = (int) ((size - 3.0f) * 100.0f / 4.0f);
		seekBar.setProgress(100 - iSize);
	}

	// NAV1 bearing fill color button callback
	public void brg1ColorFillPressed(View v)
	{
		// The dialog starts from the current NAV1 fill. The callback tints the button at full
		// alpha, then writes all four components, alpha included, into the GLColor in place.
		// SaveColors applies the color only on save.
		ColorSelectDlg dlg = new ColorSelectDlg(this, nav1_BrgFillColor.r, nav1_BrgFillColor.g, nav1_BrgFillColor.b, nav1_BrgFillColor.a, "NAV1 BRG fill", new ColorSelectDlg.OnColorChangedListener()
		{
			public void colorChanged(float r, float g, float b, float a)
			{
				Button bt = (Button) findViewById(R.id.brg1ColorFill);
				bt.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
						ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)),
						PorterDuff.Mode.MULTIPLY);
				bt.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
				nav1_BrgFillColor.r = r;
				nav1_BrgFillColor.g = g;
				nav1_BrgFillColor.b = b;
				nav1_BrgFillColor.a = a;
			}
		}, hideUi);
		if (!isFinishing())
		{
			dlg.show();
		}
	}

	// NAV1 bearing outline color button callback
	public void brg1ColorOutlinePressed(View v)
	{
		// Same flow for the NAV1 outline. Only the working GLColor changes until the user saves.
		ColorSelectDlg dlg = new ColorSelectDlg(this, nav1_BrgOutlineColor.r, nav1_BrgOutlineColor.g, nav1_BrgOutlineColor.b, nav1_BrgOutlineColor.a, "NAV1 BRG outline", new ColorSelectDlg.OnColorChangedListener()
		{
			public void colorChanged(float r, float g, float b, float a)
			{
				Button bt = (Button) findViewById(R.id.brg1ColorOutline);
				bt.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
						ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)),
						PorterDuff.Mode.MULTIPLY);
				bt.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
				nav1_BrgOutlineColor.r = r;
				nav1_BrgOutlineColor.g = g;
				nav1_BrgOutlineColor.b = b;
				nav1_BrgOutlineColor.a = a;
			}
		}, hideUi);
		if (!isFinishing())
		{
			dlg.show();
		}
	}



    /** The currently selected map scale order */

    // nav item filters per scale order
    // radar aircraft resolutions/labels
    // airspace filtering and display data

    /**
     * Type of the customized screen
     */
    /**
     * If this flag is set the phone is horizontal
     */

    /**
     * value of terrain display vertical cut - displayed on the screen
     */

    // values of map display vertical cut - displayed on the screen

    // CRS colors
    // HP colors
    // BRG 2 definitions

    // array with all possible line widths

	public void brg2ColorFillPressed(View v){
        // NAV2 fill. Its field is changed in place, as in the NAV1 callbacks.
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                nav2_BrgFillColor.r, nav2_BrgFillColor.g, nav2_BrgFillColor.b, nav2_BrgFillColor.a,
                "NAV2 BRG fill", new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.brg2ColorFill);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                nav2_BrgFillColor.r = r;
                nav2_BrgFillColor.g = g;
                nav2_BrgFillColor.b = b;
                nav2_BrgFillColor.a = a;
            }
        }, hideUi);
        if (!isFinishing())
            dlg.show();
    }
	
    public void brg2ColorOutlinePressed(View v){
        // NAV2 outline, using the same in-place update.
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                nav2_BrgOutlineColor.r, nav2_BrgOutlineColor.g, nav2_BrgOutlineColor.b, nav2_BrgOutlineColor.a,
                "NAV2 BRG outline", new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.brg2ColorOutline);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                nav2_BrgOutlineColor.r = r;
                nav2_BrgOutlineColor.g = g;
                nav2_BrgOutlineColor.b = b;
                nav2_BrgOutlineColor.a = a;
            }
        }, hideUi);
        if (!isFinishing())
            dlg.show();
    }
	
	
	public void crsColorFillPressed(View v){
        // Course fill, held as four float fields instead of a GLColor. SaveColors passes them to
        // OpenGLCourse.SetFillColor.
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                crsFillR, crsFillG, crsFillB, crsFillA, "CRS fill",
                new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.crsColorFill);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                crsFillR = r;
                crsFillG = g;
                crsFillB = b;
                crsFillA = a;
            }
        }, hideUi);
	    if (!isFinishing())
            dlg.show();
	}

	public void crsColorOutlinePressed(View v){
        // Course outline. The four float fields are updated, then written by SaveColors.
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                crsOutlineR, crsOutlineG, crsOutlineB, crsOutlineA, "CRS outline",
                new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.crsColorOutline);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                crsOutlineR = r;
                crsOutlineG = g;
                crsOutlineB = b;
                crsOutlineA = a;
            }
        }, hideUi);
        if (!isFinishing())
            dlg.show();
	}
	
	public void crsDisplayPressed(View v){
        CustomMenu filterMenu = new CustomMenu(this);
        filterMenu.setColumnNum(1, 1);

        filterMenu.setType(3);
        filterMenu.setRootTitle(R.string.screen_DisplayCRS);
        // Items 0 to 2 choose the course display mode and items 3 and 4 turn the arrows on or off.
        // Both groups are marked at the same time, and a click changes only the group it belongs
        // to.
        filterMenu.setItems(getResources().getStringArray(R.array.CRSDisplayArray));
        switch (crsDisplay){
            case 0: filterMenu.findItem(0).setSelected(true);
            break;
            case 1: filterMenu.findItem(1).setSelected(true);
            break;
            case 2: filterMenu.findItem(2).setSelected(true);
            break;
        }

        // display CRS arrows
        if (displayCrsArrows)
            filterMenu.findItem(3).setSelected(true);
        else
            filterMenu.findItem(4).setSelected(true);

        CustomMenuDlg dlg = new CustomMenuDlg(this, filterMenu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int menuItemSelected, int menuItemSubSelected) {
                switch (menuItemSelected){
                    case 0:
                        crsDisplay = 0;
                        break;
                    case 1:
                        crsDisplay = 1;
                        break;
                    case 2:
                        crsDisplay = 2;
                        break;
                    case 3:
                        displayCrsArrows = true;
                        break;
                    case 4:
                        displayCrsArrows = false;
                        break;
                }
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, hideUi);
        dlg.setTitleBarVisibility(1);

        if (!isFinishing())
            dlg.show();
	}

    void displayShowWhatMap(int orderNumber){
        // The database ids used here are 0 ILS, 1 VOR, 2 FIX, 3 LOC, 4 NDB, 5 WPT, 6 TWPT, 7 RWY,
        // 8 APT, 9 obstacles, 10 markers and 99 NOTAM. Each box is enabled only if its type is
        // allowed, and getShowWhatMap reads these same boxes back.
        setNavItemCheckBox(R.id.cbils, 0, navItemFilter[orderNumber].ils, orderNumber);
        setNavItemCheckBox(R.id.cbloc, 3, navItemFilter[orderNumber].loc, orderNumber);
        setNavItemCheckBox(R.id.cbrwy, 7, navItemFilter[orderNumber].rwy, orderNumber);

        setNavItemCheckBox(R.id.cbvor, 1, navItemFilter[orderNumber].vor, orderNumber);
        setNavItemCheckBox(R.id.cbndb, 4, navItemFilter[orderNumber].ndb, orderNumber);
        setNavItemCheckBox(R.id.cbapt, 8, navItemFilter[orderNumber].apt, orderNumber);

        String txt;
        // wpt
        setNavItemCheckBox(R.id.cbwpt, 5, navItemFilter[orderNumber].wpt, orderNumber);
        // twpt
        setNavItemCheckBox(R.id.cbtwpt, 6, navItemFilter[orderNumber].twpt, orderNumber);
        // fix
        setNavItemCheckBox(R.id.cbfix, 2, navItemFilter[orderNumber].fix, orderNumber);

        setNavItemCheckBox(R.id.cbOBST, 9, navItemFilter[orderNumber].obst, orderNumber);
        setNavItemCheckBox(R.id.cbMB, 10, navItemFilter[orderNumber].marker, orderNumber);

        setNavItemCheckBox(R.id.cbNotam, 99, navItemFilter[orderNumber].notam, orderNumber);

        // Runs after the boxes are set, because both calls read the check states: the detail
        // backgrounds and the enabled state of the runway label box.
        setCheckBoxStates();
        enableRwyCheckBoxes(orderNumber);

        CheckBox b = (CheckBox)findViewById(R.id.cbUserDefinded);
        b.setChecked(navItemFilter[orderNumber].forceUserDefined);

        txt = navItemFilter[orderNumber].forceString;
        EditText forceText = (EditText)findViewById(R.id.forceText);
        forceText.setText(txt);

        b = (CheckBox)findViewById(R.id.cbIFR);
        b.setChecked(navItemFilter[orderNumber].ifr);
        b = (CheckBox)findViewById(R.id.cbVFR);
        b.setChecked(navItemFilter[orderNumber].vfr);
        b = (CheckBox)findViewById(R.id.cbNotSpecified);
        b.setChecked(navItemFilter[orderNumber].flightRulesNotSpec);

        b = (CheckBox)findViewById(R.id.rwyLabels);
        b.setChecked(navItemFilter[orderNumber].rwyLabel);

        Button rb = findViewById(R.id.radarAircraftLabel);
        // The radar label name comes from the visible scale's radar filter, the same field
        // onRadarAircraftLabelPressed edits.
        rb.setText(RadarToShowResolution.getLabelDisplayedName(this, whatToShowRadar[orderNumber].label));

        fillAirspaceButton(orderNumber);
    }

    public void enablePortraitRows(SharedPreferences pref, String prefKey){
        // Sets the radio from the stored count, with values outside 2 to 4 treated as 2, then
        // updates the row visibility from the radio.
        int val = getMapPortraitValueRowNum(pref, prefKey);
        switch (val){
            case 2: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow2);
                break;
            case 3: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow3);
                break;
            case 4: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow4);
                break;
            default: ((RadioGroup)findViewById(R.id.portraitRowSwitch)).check(R.id.portratitRow2);
        }

        // display rows
        enablePortraitRows();

    }

    /**
     * Retrieve value from radio button.
     * @return number of rows to display / default 2 rows
     */
    public int getPortraitRowNum(){
        RadioGroup rg = (RadioGroup)findViewById(R.id.portraitRowSwitch);
        int buttonNum = rg.getCheckedRadioButtonId();
        // Compares the checked id with the three radio ids. If none is checked, the result is 2.
        switch (buttonNum){
            case R.id.portratitRow2: return 2;
            case R.id.portratitRow3: return 3;
            case R.id.portratitRow4: return 4;
            default: return 2;
        }
    }


    public int getLandscapeRowNum(){
        // The radios are tested from 9 to 12; if none of them is checked (the 8-row radio), the
        // result is 8.
        if (((RadioButton)findViewById(R.id.landscapeRows09)).isChecked())
            return 9;
        if (((RadioButton)findViewById(R.id.landscapeRows10)).isChecked())
            return 10;
        if (((RadioButton)findViewById(R.id.landscapeRows11)).isChecked())
            return 11;
        if (((RadioButton)findViewById(R.id.landscapeRows12)).isChecked())
            return 12;
        return 8;
    }

    public void getAllWidths(SharedPreferences pref){
        // Widths are read for the current screen, so screenDisplaying must be set before this
        // runs.
        for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
            mapLineWidths[i] = FIFRenderer.getLineWidthKoef(pref, screenDisplaying, i);
    }

    public void getAllDefaultWidths(){
        // Replaces every factor with the renderer default. It is saved only if the user then
        // saves.
        for (int i = 0; i < FIFRenderer.WIDTH_NUM; i++)
            mapLineWidths[i] = FIFRenderer.getDefWidthKoef(i);
    }

    /**
     * Holding pattern fill. OpenGLHoldingPattern receives it through SaveColors.
     */
    public void hpColorFillPressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                hpFillR, hpFillG, hpFillB, hpFillA, "HP fill",
                new ColorSelectDlg.OnColorChangedListener() {
            public void colorChanged(float r, float g, float b, float a) {
                Button btn = findViewById(R.id.hpColorFill);
                btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                        ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                hpFillR = r;
                hpFillG = g;
                hpFillB = b;
                hpFillA = a;
            }
        }, hideUi);
	    if (!isFinishing())
            dlg.show();
	}

	/**
	 * Holding pattern outline, handled like the fill.
	 */
	public void hpColorOutlinePressed(View v){
        ColorSelectDlg dlg = new ColorSelectDlg(this,
                hpOutlineR, hpOutlineG, hpOutlineB, hpOutlineA, "HP outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button btn = findViewById(R.id.hpColorOutline);
                        btn.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r),
                                ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        btn.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        hpOutlineR = r;
                        hpOutlineG = g;
                        hpOutlineB = b;
                        hpOutlineA = a;
                    }
                }, hideUi);
        if (!isFinishing())
            dlg.show();

	}

    public void loadCRSDisplaying(SharedPreferences pref){
        // Both values are keyed by the current screen, matching saveCrsDisplaying.
        crsDisplay = FIFRenderer.getCrsDisplaying(pref, screenDisplaying);
        displayCrsArrows = FIFRenderer.getCrsArrowDisplaying(pref, screenDisplaying);
    }



    /**
     * Set default database objects filter (with no pressing of a button)
     */
    public void loadDefaultDatabaseObjectsFilter(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Resets the object, airspace and radar filters of every scale, not only the visible one.
        // Then it redraws the visible scale, resets the NOTAM filters and turns the airspace
        // master switch back on.
        for (int i = 0; i < MapScale.getScaleCount(); i++) {
            OpenGLDatabaseObjects.LoadDefaultObjectToShow(pref, navItemFilter[i], i);
            airspaceFilters[i].loadDefault();
            OpenGLRadar.loadDefaultPlaneToShow(pref, whatToShowRadar[i], i);
        }
        setScaleTextAndDisplayShowWhat(scaleOrder);
        loadDefaultNotamDisplaying();
        airspaceMasterSwitch = true;
        ((SwitchCompat)findViewById(R.id.airspaceMainSwitch)).setChecked(true);
    }

    public void loadDisplayNaMetarsFromPreferencies(SharedPreferences pref, String prefKey){
        CheckBox b = (CheckBox)findViewById(R.id.displayNaMetars);
        // The key is built by OpenGLDatabaseObjects from the prefix, mirroring
        // saveDisplayNaMetarsFromPreferencies.
        b.setChecked(OpenGLDatabaseObjects.readDisplayNaMetarsFromPreferencies(pref, prefKey));
    }

    public void newMapOrder(int newScale, int oldScale){
        // store the filter state shown for the old scale
        getShowWhatMap(oldScale);
        // Changed only after the old scale's boxes have been copied back, then the boxes and the
        // zoom button are redrawn for the new scale.
        scaleOrder = newScale;
        setScaleTextAndDisplayShowWhat(scaleOrder);
        displayMobacZoom(scaleOrder);
    }

    /**
     * An airspace filter for a specific scale order
     * @param v
     */
    public void onAirspaceButtonPressed(View v){
        // Receives the whole per-scale array and maxOrder, so the dialog works on the working
        // filters directly. On OK it calls fillAirspaceButton with the visible scale.
        AirspaceFilterDlgNew d = new AirspaceFilterDlgNew(this, airspaceFilters, scaleOrder, maxOrder,
                new AirspaceFilterDlgNew.onOkPressedListener() {
                    public void okPressed() {
                        fillAirspaceButton(scaleOrder);
                    }
                }, hideUi);
        if (!isFinishing())
            d.show();
    }

    /**
     * onActivityResult
     * @param req - requested value
     * @param resultCode - resultCode
     * @param data - returned data
     */
    @Override
    protected void onActivityResult(int req, int resultCode, Intent data) {
        super.onActivityResult(req, resultCode, data);
        // Accepts only the NOTAM request code, RESULT_OK and a result that carries the filter
        // extra. Any other result leaves the filters as they were.
        if (req == 12000 && resultCode == RESULT_OK && data != null
                && data.hasExtra("NotamFaaListFilterActivity.filterKey")) {
            String json = data.getExtras().getString("NotamFaaListFilterActivity.filterKey", "");
            NotamFilterFaa filter = NotamFilterFaa.fromJson(json);
            // A null parse result is ignored. With apply-to-all on, each index parses the JSON
            // again, so every scale gets its own filter object instead of one shared instance.
            if (filter != null) {
                boolean doApply = NotamFaaListFilterActivity.getApplyToAllState(this);
                if (doApply) {
                    for (int i = 0; i < notamFilters.length; i++)
                        notamFilters[i] = NotamFilterFaa.fromJson(json);
                } else
                    notamFilters[scaleOrder] = filter;
            }
            // Redraws the NOTAM background after every accepted result, because the filter state
            // decides which background is used.
            setNotamLayoutState();
        }
    }

    // a changed vertical cut setting needs a restart of the display
    public boolean needRestart(SharedPreferences prefs){
        // Compares the committed vertical-cut switch with the snapshot from setRestartValues, for
        // the two map screens only; the other screens never ask for a restart. It reads the
        // preferences, so onSavePressed calls it after commit.
        switch (screenDisplaying) {
            case 1:
                boolean value = prefs.getBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(!landscape), true);
                if (oldTerrainDisplayVerticalCut != value)
                    return true;
                break;
            case 3:
                boolean mapDisplayVerticalCut = prefs.getBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(!landscape), true);
                if (oldMapDisplayVerticalCut != mapDisplayVerticalCut)
                    return true;
                break;
        }
        return false;
    }

    

     //0=ScreenViewValuesILS, 1=ScreenTerrainMap, 2=ScreenSmallILS, 3=ScreenGeoMap

    public void onMetarTafSwitchPressed(View v) {
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        menu.setItems(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS);
        // The current entry is marked only if the index is valid. The click handler uses the item
        // id as the new index.
        if (metarTafSwitcher >= 0 && metarTafSwitcher < OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length) {
            menu.getItem(metarTafSwitcher).setSelected(true);
        }
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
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
        if (!isFinishing()) dlg.show();
    }

    public void onMobacLevelPressed(View v) {
        int min, max;
        // The zoom choices lie between the neighbouring scales' levels. The last scale uses its
        // own default level as the minimum and the previous scale's level as the maximum; scale 0
        // uses scale 1's level as the minimum and MAX_MOBAC_ZOOM as the maximum.
        if (scaleOrder == MapScale.mapZoomLevels.length - 1) {
            min = MapScale.MAP_ZOOM_DEF_LEVELS[MapScale.mapZoomLevels.length - 1];
            max = mapZoomLevels[scaleOrder - 1];
        } else {
            if (scaleOrder == 0) {
                min = mapZoomLevels[1];
                max = MapScale.MAX_MOBAC_ZOOM;
            } else {
                min = mapZoomLevels[scaleOrder + 1];
                max = mapZoomLevels[scaleOrder - 1];
            }
        }
        // The maximum is also capped at the scale's default level plus MAX_MOBAC_MORE_ZOOM. For
        // example, with neighbours 12 and 8, a default of 10 and an extra allowance of 1, the
        // choices become 8, 9, 10 and 11.
        if (max > MapScale.MAP_ZOOM_DEF_LEVELS[scaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM) {
            max = MapScale.MAP_ZOOM_DEF_LEVELS[scaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM;
        }
        // If the bounds cross, the list shrinks to the single value max, so num is always at least
        // 1.
        if (min > max) min = max;
        int num = max - min + 1;
        final String[] scaleStrings = new String[num];
        int s = min;
        for (int i = 0; i < num; i++, s++) scaleStrings[i] = String.valueOf(s);
        CustomMenu menu = new CustomMenu(this);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectMOBACZoom);
        for (int i=0; i<num; i++) {
            CustomMenu.Item item = menu.addMenuItem(i, -1, scaleStrings[i], "", -1);
            if (Integer.valueOf(scaleStrings[i]) == mapZoomLevels[scaleOrder]) {
                item.setSelected(true);
            }
        }
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        // Menu ids are positions in scaleStrings, so the id gives back the chosen
                        // level.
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
        // Redraws the background first. Checking the box then opens the NOTAM filter screen, while
        // unchecking only redraws.
        setNotamLayoutState();
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbNotam);
        if (checkBox.isChecked()) {
            openNotamFilter();
        }
    }

    public void onPortraitRowsPressed(View v) {
        // Four portrait rows need the licence check. If it fails, onLicenceFinish is called and
        // the method returns before the row visibility is updated.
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
        // Colons are removed from the label text before it is used as the menu title.
        menu.setRootTitle(getString(R.string.screen_RadarAircraftLabel).replaceAll(":",""));
        menu.setItems(RadarToShowResolution.getLabelPossibilities(this));
        try {
            // If the stored label has no menu item, the exception is swallowed and nothing is
            // marked.
            menu.findItem(whatToShowRadar[scaleOrder].label).setSelected(true);
        } catch (Exception e2) {}

        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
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
        // The tag holds the overlap id set by setRainfallViews or by an earlier pick, and it is
        // used as the menu item id. A null item leaves nothing marked.
        Integer baseMapID = (Integer)b.getTag();
        CustomMenu.Item item = menu.getItem(baseMapID);
        if (item != null) item.setSelected(true);

        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        Button b = findViewById(R.id.rainfallRadarOverlap);
                        // The chosen id becomes the new tag, which saveMapRainfallRadar reads when
                        // the user saves.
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
        FileSource fs = (FileSource)b.getTag();
        final FileSource[] fileSourceArr = RainfallRadarSet.getAllFileSources(this);
        if (fileSourceArr == null) return; // do not display any choice if there is no source defined.
        for (int i=0; i<fileSourceArr.length; i++) {
            CustomMenu.Item item = menu.addMenuItem(i, -1, fileSourceArr[i].getFilenameWithoutAppendix(), "", -1);
            // An entry is marked when isEqual reports that it matches the source stored in the
            // button tag.
            item.setSelected(fileSourceArr[i].isEqual(fs));
        }

        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int menuItemID, int parentItemID) {
                        Button b = findViewById(R.id.rainfallRadarSelect);
                        // The final array lets the click handler turn the menu id back into the
                        // chosen FileSource, which is stored as the tag.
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
        // Opens an external web page through FIFActivity.openPage; no settings change.
        FIFActivity.openPage(this, "https://www.rainviewer.com/");
    }


    public void onRouteWidthPressed(View v) {
        // Width type 2 of mapLineWidths, edited in the width dialog.
        openWidthDlg(2);
    }

    public void onRwyCheckBoxPressed(View v) {
        // Same order as the other detail boxes: background first, then the dialog if checked. The
        // runway label box is updated at the end.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutRWY);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbrwy);
        setCheckBoxState(layout, checkBox, navItemFilter[scaleOrder].rwyDetails);
        checkBox = (CheckBox) findViewById(R.id.cbrwy);
        if (checkBox.isChecked()) openNavItemDetailRwy();
        enableRwyCheckBoxes(scaleOrder);
    }

    public void onSavePressed(View v) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Only the current screen's settings are written. Screens 0 and 2 store only their label
        // lists and compass values, while screens 1 and 3 also store the filters, sizes, colors
        // and terrain settings.
        switch (screenDisplaying) {
            case 3:
                if (landscape) {
                    // Labels and compass values go under orientation-specific prefixes, and
                    // saveToPref writes prefix + index plus the two compass keys.
                    saveToPref(editor, "ScreenLabelMapL", labelsListGeoMap);
                    saveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioLandscape");
                    saveNumberOfValueRowsMapLandscape(editor);
                    saveNumberOfValueColumnsMapLandscape(editor);
                } else {
                    saveToPref(editor, "ScreenLabelMapP", labelsListGeoMap);
                    saveVerticalCutHeight(editor, "GeoMapVeritcalCutRatioPortrait");
                    savePortraitRowNum(editor, "ScreenLabelMapP");
                }
                AirspaceFilter.setAirspaceDisplaying(editor, prefNameAppend, ((SwitchCompat) findViewById(R.id.airspaceMainSwitch)).isChecked());
                CheckBox checkBox = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
                // The vertical-cut switch is stored under an orientation-specific key. needRestart
                // later compares it with the snapshot.
                editor.putBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(!landscape), checkBox.isChecked());

                // Copies the visible scale's check boxes back into its filter before
                // saveResolutionArrays writes all scales.
                getShowWhatMap(scaleOrder);

                saveResolutionArrays(editor);
                saveAircraftIconAndTextSize(editor, "GeoMapAircraftSize", "GeoMapIconSize", "GeoMapTextSize");
                saveAircraftPosition(editor, "GeoMap");
                saveTrackDisplayRadio(editor);
                // The dot density key has no screen prefix, so screens 1 and 3 share it.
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
                // Writes through the preferences object, not through this editor.
                saveMetarTafSwitcherToPref(sharedPreferences, "");
                saveDisplayNaMetarsFromPreferencies(editor, "");
                saveShowTrk(editor, "GeoMap");
                // The map uses the NOTAM key prefix "" and the 2D terrain map uses "_2D", so the
                // two screens keep separate NOTAM filters.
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
                // Unlike the map branch, this one stores no terrain display, transparency, zoom
                // levels, rainfall radar or METAR settings.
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
        // The commit must come before needRestart, which reads the committed value from the same
        // preferences.
        editor.commit();

        saveAirspaceColors();

        Intent data = new Intent();
        if (needRestart(sharedPreferences)) {
            // The flag is sent as the string "true", not as a boolean.
            data.putExtra("need_restart", "true");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    public void onTerrainMapDisplayVerticalCutPressed(View v) {
        SeekBar seekBar = (SeekBar) findViewById(R.id.veticalCutSize);
        CheckBox checkBox = (CheckBox) findViewById(R.id.TerrainMapDisplayVerticalCut);
        // Only enables or disables the height seek bar. The switch value itself is saved by
        // onSavePressed.
        seekBar.setEnabled(checkBox.isChecked());
    }

    public void onTrackRadioClick(View v) {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.trackSwitch);
        int id = radioGroup.getCheckedRadioButtonId();
        // Any checked id other than the dot radio counts as a line track.
        if (id == R.id.dotTrack) {
            displayDots = true;
        } else {
            displayDots = false;
        }
    }

    public void onTrackWidthPressed(View v) {
        // Width type 3 of mapLineWidths.
        openWidthDlg(3);
    }

    public void onTwptCheckBoxPressed(View v) {
        // Background first, then the waypoint detail dialog opens only when the box ends up
        // checked.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutTWPT);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbtwpt);
        setCheckBoxState(layout, checkBox, navItemFilter[scaleOrder].twptDetails);
        checkBox = (CheckBox) findViewById(R.id.cbtwpt);
        if (checkBox.isChecked()) openNavItemDetailTwpt();
    }

    public void onWptCheckBoxPressed(View v) {
        // Same order as for terminal waypoints, using the wpt details of the visible scale.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutWPT);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbwpt);
        setCheckBoxState(layout, checkBox, navItemFilter[scaleOrder].wptDetails);
        checkBox = (CheckBox) findViewById(R.id.cbwpt);
        if (checkBox.isChecked()) openNavItemDetailWpt();
    }

    /**
     * Each map button passes its own slot in labelsListGeoMap, the same index that
     * setAllButtonsText uses to label it.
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


          // hide user interface components






    public void onbBtnMap9pressed(View v) {
        // Slot 9 in the map label list.
        selectItemDlg(R.id.btnmap9, 9);
    }

    public void onbtn0pressed(View v) {
        // btn0 to btn5 pass slots 0 to 5 of the landscape ILS layout.
        selectItemDlg(R.id.btn0, 0);
    }

    public void onbtn1pressed(View v) {
        selectItemDlg(R.id.btn1, 1);
    }

    public void onbtn2pressed(View v) {
        selectItemDlg(R.id.btn2, 2);
    }

    public void onbtn3pressed(View v) {
        selectItemDlg(R.id.btn3, 3);
    }

    public void onbtn4pressed(View v) {
        selectItemDlg(R.id.btn4, 4);
    }

    public void onbtn5pressed(View v) {
        selectItemDlg(R.id.btn5, 5);
    }

    public void onleft0pressed(View v) {
        // Grid buttons map leftN to slot 2N and rightN to slot 2N+1, so left3 edits slot 6. The
        // array that changes follows screenDisplaying inside selectItemDlg.
        selectItemDlg(R.id.left0, 0);
    }

    public void onleft1pressed(View v) {
        // left1 is slot 2.
        selectItemDlg(R.id.left1, 2);
    }

    public void onleft2pressed(View v) {
        selectItemDlg(R.id.left2, 4);
    }

    public void onleft3pressed(View v) {
        selectItemDlg(R.id.left3, 6);
    }

    public void onleft4pressed(View v) {
        selectItemDlg(R.id.left4, 8);
    }

    public void onright0pressed(View v) {
        // right0 is slot 1.
        selectItemDlg(R.id.right0, 1);
    }

    public void onright1pressed(View v) {
        selectItemDlg(R.id.right1, 3);
    }

    public void onright2pressed(View v) {
        selectItemDlg(R.id.right2, 5);
    }

    public void onright3pressed(View v) {
        selectItemDlg(R.id.right3, 7);
    }

    public void onright4pressed(View v) {
        // right4 is slot 9, the last slot of the ten-entry small ILS array.
        selectItemDlg(R.id.right4, 9);
    }

    public void routeColorFillPressed(View b) {
        // Route fill, held as a GLColor and changed in place by the callback until SaveColors
        // sends it to OpenGLRoute.
        ColorSelectDlg sd = new ColorSelectDlg(this, routeFillColor.r, routeFillColor.g, routeFillColor.b, routeFillColor.a, "Route fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.routeColorFill);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        routeFillColor.r = r;
                        routeFillColor.g = g;
                        routeFillColor.b = b;
                        routeFillColor.a = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void routeColorOutlinePressed(View b) {
        // Route outline, with the same in-place update.
        ColorSelectDlg sd = new ColorSelectDlg(this, routeOutlineColor.r, routeOutlineColor.g, routeOutlineColor.b, routeOutlineColor.a, "Route outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.routeColorOutline);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        routeOutlineColor.r = r;
                        routeOutlineColor.g = g;
                        routeOutlineColor.b = b;
                        routeOutlineColor.a = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void saveDisplayNaMetarsFromPreferencies(SharedPreferences.Editor ed, String editPrefix) {
        // Writes the current state of the displayNaMetars box through OpenGLDatabaseObjects, into
        // the editor that onSavePressed commits.
        OpenGLDatabaseObjects.saveDisplayNaMetarsToPreferencies(ed, editPrefix, ((CheckBox) findViewById(R.id.displayNaMetars)).isChecked());
    }

    public void saveNumberOfValueColumnsMapLandscape(SharedPreferences.Editor ed) {
        // Stores 1 or 2. getNumberOfValueColumnsMapLandscape reads it back with clamping.
        ed.putInt("customizeScreen.mapLanscapeValueColumnNum", getLandscapeColumnNum());
    }

    public void saveNumberOfValueRowsMapLandscape(SharedPreferences.Editor ed) {
        // Stores 8 to 12 from the radios. getNumberOfValueRowsMapLandscape clamps to 1..12 and
        // falls back to 9.
        ed.putInt("customizeScreen.mapLanscapeValueRowNum", getLandscapeRowNum());
    }

    public void savePortraitRowNum(SharedPreferences.Editor ed, String editPrefix) {
        // With the prefix "ScreenLabelMapP" the key is
        // "ScreenLabelMapPCustomizeScreen.MapPortraitValueRowNum", which getMapPortraitValueRowNum
        // reads with the same prefix.
        ed.putInt(editPrefix + "CustomizeScreen.MapPortraitValueRowNum", getPortraitRowNum());
    }

    public void saveToPref(SharedPreferences.Editor ed, String prefix, int pref[]) {
        int i;
        for (i = 0; i < pref.length; i++) {
            // One int per slot, under prefix + index. loadWhatToDisplay reads the same layout
            // back. The compass pair is then stored under the same prefix.
            ed.putInt(prefix + i, pref[i]);
        }
        saveCompassLabels(prefix, ed);
    }

    public void setColorButtons() {
        Button bui;

        // Tints every swatch from the working colors at full alpha. Missing buttons are skipped,
        // and only the backgrounds change, not the text colors.
        bui = (Button) findViewById(R.id.crsColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(crsFillR), ColorSelectDlg.RGBF(crsFillG), ColorSelectDlg.RGBF(crsFillB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.crsColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(crsOutlineR), ColorSelectDlg.RGBF(crsOutlineG), ColorSelectDlg.RGBF(crsOutlineB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg1ColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav1_BrgFillColor.r), ColorSelectDlg.RGBF(nav1_BrgFillColor.g), ColorSelectDlg.RGBF(nav1_BrgFillColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg1ColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav1_BrgOutlineColor.r), ColorSelectDlg.RGBF(nav1_BrgOutlineColor.g), ColorSelectDlg.RGBF(nav1_BrgOutlineColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg2ColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav2_BrgFillColor.r), ColorSelectDlg.RGBF(nav2_BrgFillColor.g), ColorSelectDlg.RGBF(nav2_BrgFillColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.brg2ColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(nav2_BrgOutlineColor.r), ColorSelectDlg.RGBF(nav2_BrgOutlineColor.g), ColorSelectDlg.RGBF(nav2_BrgOutlineColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.routeColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(routeFillColor.r), ColorSelectDlg.RGBF(routeFillColor.g), ColorSelectDlg.RGBF(routeFillColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.routeColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(routeOutlineColor.r), ColorSelectDlg.RGBF(routeOutlineColor.g), ColorSelectDlg.RGBF(routeOutlineColor.b)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.trackColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(trackFillR), ColorSelectDlg.RGBF(trackFillG), ColorSelectDlg.RGBF(trackFillB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.trackColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(trackOutlineR), ColorSelectDlg.RGBF(trackOutlineG), ColorSelectDlg.RGBF(trackOutlineB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.hpColorFill);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(hpFillR), ColorSelectDlg.RGBF(hpFillG), ColorSelectDlg.RGBF(hpFillB)), PorterDuff.Mode.MULTIPLY);

        bui = (Button) findViewById(R.id.hpColorOutline);
        if (bui != null)
            bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(hpOutlineR), ColorSelectDlg.RGBF(hpOutlineG), ColorSelectDlg.RGBF(hpOutlineB)), PorterDuff.Mode.MULTIPLY);
    }

    public void setLandScapeRowRadioBtns(int landscapeRows, int landscapeCols) {
        RadioGroup gr;

        gr = (RadioGroup) findViewById(R.id.landscapeRows);
        // Row counts other than 9 to 12 select the 8-row radio.
        switch (landscapeRows) {
            case 9:
                gr.check(R.id.landscapeRows09);
                break;
            case 10:
                gr.check(R.id.landscapeRows10);
                break;
            case 11:
                gr.check(R.id.landscapeRows11);
                break;
            case 12:
                gr.check(R.id.landscapeRows12);
                break;
            default:
                gr.check(R.id.landscapeRows08);
                break;
        }

        gr = (RadioGroup) findViewById(R.id.landscapeColumns);
        // Any column count other than 2 selects one column. The visible rows and second-column
        // buttons are then updated from the radios.
        switch (landscapeCols) {
            case 2:
                gr.check(R.id.landscapeColumn2);
                break;
            default:
                gr.check(R.id.landscapeColumn1);
                break;
        }
        setLandscapeRowNumButtonsVisibility();
    }

    public void setLandscapeRowNumButtonsVisibility() {
        int rowNum;

        // Extra label rows are added one at a time: 8 rows shows none of rows 08 to 11, 9 shows
        // 08, 10 shows 08 and 09, and 12 shows all four.
        rowNum = getLandscapeRowNum();
        switch (rowNum) {
            case 8:
                findViewById(R.id.tableRowLabel08).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 9:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 10:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.GONE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 11:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.GONE);
                break;
            case 12:
                findViewById(R.id.tableRowLabel08).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel09).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel10).setVisibility(View.VISIBLE);
                findViewById(R.id.tableRowLabel11).setVisibility(View.VISIBLE);
                break;
        }

        // second column buttons are only shown with two value columns
        if (getLandscapeColumnNum() == 2)
            rowNum = View.VISIBLE;
        else
            rowNum = View.INVISIBLE;
        // rowNum now holds a visibility constant, not a row count. INVISIBLE keeps the space of
        // the hidden second column, so the first column's position does not change.
        findViewById(R.id.btnmap12).setVisibility(rowNum);
        findViewById(R.id.btnmap13).setVisibility(rowNum);
        findViewById(R.id.btnmap14).setVisibility(rowNum);
        findViewById(R.id.btnmap15).setVisibility(rowNum);
        findViewById(R.id.btnmap16).setVisibility(rowNum);
        findViewById(R.id.btnmap17).setVisibility(rowNum);
        findViewById(R.id.btnmap18).setVisibility(rowNum);
        findViewById(R.id.btnmap19).setVisibility(rowNum);
        findViewById(R.id.btnmap20).setVisibility(rowNum);
        findViewById(R.id.btnmap21).setVisibility(rowNum);
        findViewById(R.id.btnmap22).setVisibility(rowNum);
        findViewById(R.id.btnmap23).setVisibility(rowNum);
    }

    public void setNotamLayoutState() {
        boolean sta;
        LinearLayoutCompat ln;
        try {
            // The detail background appears only when the NOTAM box is checked and the visible
            // scale's filter reports a state other than 0. Failures, for example before
            // notamFilters exists, are printed and leave the background unchanged.
            ln = (LinearLayoutCompat) findViewById(R.id.linearLayoutNotam);
            sta = ((CheckBox) findViewById(R.id.cbNotam)).isChecked();
            if (sta) {
                if (notamFilters[scaleOrder].getFilterState() != 0)
                    ln.setBackgroundResource(R.drawable.checkbox_background_detail);
                else
                    ln.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
            } else
                ln.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  public void setRestartValues(SharedPreferences sharedPref) {
    // Takes the snapshot that needRestart compares with after saving, so it must run before the
    // user can change the vertical-cut switch. Only the two map screens are recorded.
    switch (screenDisplaying) {
      case 1: // terrain display
        oldTerrainDisplayVerticalCut = sharedPref.getBoolean(ScreenTerrainMap.getDisplayVerticalCutPrefKey(!landscape), true);
        break;
      case 3: // map display
        oldMapDisplayVerticalCut = sharedPref.getBoolean(ScreenGeoMap.getDisplayVerticalCutPrefKey(!landscape), true);
        break;
    }
  }

    public void trackColorFillPressed(View b) {
        // Logbook track fill. OpenGLTrack receives it through SaveColors when the user saves.
        ColorSelectDlg sd = new ColorSelectDlg(this, trackFillR, trackFillG, trackFillB, trackFillA, "Track fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.trackColorFill);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        trackFillR = r;
                        trackFillG = g;
                        trackFillB = b;
                        trackFillA = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void trackColorOutlinePressed(View b) {
        // Logbook track outline, handled like the fill.
        ColorSelectDlg sd = new ColorSelectDlg(this, trackOutlineR, trackOutlineG, trackOutlineB, trackOutlineA, "Track outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        Button bui = (Button) findViewById(R.id.trackColorOutline);
                        bui.getBackground().setColorFilter(Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)), PorterDuff.Mode.MULTIPLY);
                        bui.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
                        trackOutlineR = r;
                        trackOutlineG = g;
                        trackOutlineB = b;
                        trackOutlineA = a;
                    }
                }, hideUi);
        if (!isFinishing()) {
            sd.show();
        }
    }

    public void vfrPatternsColorFillPressed(View v) {
    }

    public void vfrPatternsColorOutlinePressed(View v) {
        // Opens the airspace colors dialog in mode 1. On OK the working helper is replaced and the
        // swatch is repainted from the "all" pattern outline, as in loadNewAirspaceColors.
        AirspaceColorsDlg dlg = new AirspaceColorsDlg(this, airspaceColorsHelper, hideUi, 1, new AirspaceColorsDlg.OkClickListener() {
            @Override
            public void onOkClicked(AirspaceCountryColorsHelper colorsHelper) {
                airspaceColorsHelper = colorsHelper;
                GLColor color = airspaceColorsHelper.getColorHelper("all").pattern.getNotActivated().getNormalOutlineColor();
                setColorButton((Button) findViewById(R.id.vfrPatternsColorOutline), color);
            }
        });
        if (!isFinishing())
            dlg.show();
    }
}
