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

/**
 * Activity for customizing the instrument and map screens.
 */
public class ScreenCustomize extends Activity {

    private String prefNameAppend = "";
    private int maxOrder = 1000;

    public static final String TOP_COMPASS_VALUE_KEY = "TopCompassValueKey";
    public static final String BOTTOM_COMPASS_VALUE_KEY = "BottomCompassValueKey";

    public static final int TOP_COMPASS_LABEL = 0;
    public static final int BOTTOM_COMPASS_LABEL = 1;

    /**
     * Defaults for the two compassLabels slots; TOP_COMPASS_LABEL and BOTTOM_COMPASS_LABEL are the
     * array indices.
     */
    public static final int DEFAULT_TOP_COMPASS_LABEL = 3;
    public static final int DEFAULT_BOTTOM_COMPASS_LABEL = 13;

    private int[] compassLabels= new int[2];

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
    private boolean oldMapDisplayVerticalCut = true;

    // Navitems settings
    private NavItemFilter navItemFilter[] = new NavItemFilter[MapScale.getScaleCount()];
    // Radar display resolution per map scale
    private RadarToShowResolution whatToShowRadar [] = new RadarToShowResolution[MapScale.getScaleCount()];

    // Airspace settings
    private AirspaceFilter airspaceFilters[] = new AirspaceFilter[MapScale.getScaleCount()];
    private boolean airspaceMasterSwitch = true;

    // Screen customization
    private int mapZoomLevels[] = new int[MapScale.MAP_ZOOM_DEF_LEVELS.length];
    private boolean displayDots = true;

    private boolean landscape = false;

    // Determines which screen is displayed
    private int screenDisplaying = 0;

    // Indicates what scale is displayed in 2D map
    int scaleOrder = 0;

    // Map colors
    private float crsFillR = 0.0f;
    private float crsFillG = 1.0f;
    private float crsFillB = 0.0f;
    private float crsFillA = 1.0f;
    private float crsOutlineR = 0.0f;
    private float crsOutlineG = 0.2f;
    private float crsOutlineB = 0.0f;
    private float crsOutlineA = 1.0f;

    private float trackFillR = 1.0f;
    /**
     * Track fill defaults to RGB 255, 99, 71 (99/255 = 0.3882353, 71/255 = 0.2784314); the outline
     * is 139/255 = 0.54509807 on all three channels.
     */
    private float trackFillG = 0.3882353f;
    private float trackFillB = 0.2784314f;
    private float trackFillA = 1.0f;
    private float trackOutlineR = 0.54509807f;
    private float trackOutlineG = 0.54509807f;
    private float trackOutlineB = 0.54509807f;
    private float trackOutlineA = 1.0f;

    private float hpFillR = 0.9f;
    private float hpFillG = 0.9f;
    private float hpFillB = 0.9f;
    private float hpFillA = 1.0f;
    private float hpOutlineR = 0.25f;
    private float hpOutlineG = 0.25f;
    private float hpOutlineB = 0.25f;
    private float hpOutlineA = 1.0f;

    private GLColor nav1_BrgFillColor = new GLColor(0.0f, 1.0f, 1.0f, 1.0f);
    private GLColor nav1_BrgOutlineColor = new GLColor(0.0f, 0.1f, 0.1f, 1.0f);
    private GLColor nav2_BrgFillColor = new GLColor(1.0f, 1.0f, 0.0f, 1.0f);
    private GLColor nav2_BrgOutlineColor = new GLColor(0.3f, 0.3f, 0.0f, 1.0f);

    private GLColor routeFillColor = new GLColor(1.0f, 0.0f, 1.0f, 1.0f);
    private GLColor routeOutlineColor = new GLColor(0.45f, 0.1f, 0.25f, 1.0f);

    /**
     * One width per line type known to FIFRenderer, indexed the same way as its width constants.
     */
    private float mapLineWidths[] = new float[FIFRenderer.WIDTH_NUM];

    // 2D map terrain vertical cut zoom
    private int maxVcZoom = 0;

    // 2D map terrain vertical cut displayed height
    private int maxVcHeightOrder = 0;

    // 2D Map course arrows
    private int crsDisplay = 0;
    private boolean displayCrsArrows = true;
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
     * Aircraft position and size are kept within these bounds; 0..40 for position and 60..180 for
     * size.
     */
    private static final int MAX_AIRCRAFT_POS = 40;
    private static final int MIN_SIZE = 60;
    private static final int MAX_SIZE = 180;

    /**
     * The vertical cut seek bar runs from 0 to this value.
     */
    private static final int VERTICAL_CUT_SEEK_MAX = 100; // Maximum value for vertical cut seek bar

    public static final String PREF_PROJECTED_PATH_APPEND = "DisplayProjectedPath";
    public static final String PREF_MAP_PORTRAIT_ROW_APPEND = "CustomizeScreen.MapPortraitValueRowNum";
    public static final String PREF_MAP_LANDSCAPE_COLUMN_NUM ="customizeScreen.mapLanscapeValueColumnNum";
    public static final String PREF_MAP_LANDSCAPE_ROW_NUM ="customizeScreen.mapLanscapeValueRowNum";

    public ScreenCustomize() {
    }

    private void SaveColors(Context context) {
        // Each renderer class stores its own colors through the given context, so this must run
        // with the values the user picked before the activity closes.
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
        // The local name says inactive but it holds the active logbook track checkbox, the same
        // view as the reading overload uses.
        CheckBox displayInactiveLogbookTrack = (CheckBox) findViewById(R.id.displayActiveLogbookTrack);
        // The key gets the same append as the reading overload, so saving and loading with a
        // matching append refer to one preference entry per screen.
        edit.putBoolean("DisplayActiveLogbookTrack" + append, displayInactiveLogbookTrack.isChecked());
    }

    // Displays active logbook track setting
    private void displayActiveLogbookTrack(SharedPreferences prefs, String append) {
        CheckBox displayInactiveLogbookTrack = (CheckBox) findViewById(R.id.displayActiveLogbookTrack);
        // Defaults to false when no value was stored yet for this append.
        displayInactiveLogbookTrack.setChecked(prefs.getBoolean("DisplayActiveLogbookTrack" + append, false));
    }

    // Displays zoom levels for map background
    private void displayMobacZoom(int mobacLevel) {
        // Wrapped in try because the button may be absent from the current layout or the index may
        // be out of range; either case just leaves the display as it was.
        try {
            Button mobac = (Button) findViewById(R.id.mobacLevel);
            // The lookup is indexed by mobacLevel into mapZoomLevels, so a level outside
            // 0..MAP_ZOOM_DEF_LEVELS.length-1 throws and is swallowed below, leaving the button
            // text unchanged.
            if(mobac!= null) mobac.setText(String.valueOf(mapZoomLevels[mobacLevel]));
        }
        catch(Exception e) {
            // Silent
        }
    }

    private void enablePortraitRows() {
        TableRow tableRow0ThirdLine = (TableRow)findViewById(R.id.tableRow0ThirdLine);
        TableRow tableRow0ForthLine = (TableRow)findViewById(R.id.tableRow0ForthLine);
        int portraitRows = getPortraitRowNum();
        // Only 3 or 4 portrait rows show extra table rows; any other count, including 2 or less
        // and values above 4, hides both the third and fourth lines.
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
        try {
            // Only screens 1 and 3 show the runway checkboxes; on any other screen the lookups are
            // skipped, and the screenMode argument is not consulted.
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

}
