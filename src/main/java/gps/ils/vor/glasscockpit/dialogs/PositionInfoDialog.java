/*
 * Shows a full-screen dialog with three tabs (position, airspaces, values) that reads live
 * navigation and air-data values from the static fields of NavigationState and AirDataHelper and
 * writes them into views. A value of -1000000 marks "no value" throughout, and such a value is
 * shown as the "..." placeholder. onCreate builds the pager and tabs. populateViews then wires
 * buttons, unit labels and lists, starts UpdateThread and AircraftLoadThread, and fills the values
 * once. onAttachedToWindow schedules an UpdateTimerTask every 1000 ms until onDetachedFromWindow
 * cancels it. Many static methods take the dialog as their first argument so helper classes can
 * read and change its fields, and view work from other threads is posted through mainHandler.
 */
package gps.ils.vor.glasscockpit.dialogs;

import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getBaroAglAltitude;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getBaroAltitude;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getBaroVerticalSpeed;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getAltitude;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getFlightLevel;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getGpsAltitude;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.getStaticPressure;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.isUsingBaroAltitude;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mGAL_ft;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mGAL_m;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mGPS_AGL_ft;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mGPS_AGL_m;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mGPS_FL;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mTerrElev_ft;
import static gps.ils.vor.glasscockpit.tools.AirDataHelper.mTerrElev_m;
import static gps.ils.vor.glasscockpit.tools.NavigationState.acc_ft;
import static gps.ils.vor.glasscockpit.tools.NavigationState.acc_m;
import static gps.ils.vor.glasscockpit.tools.NavigationState.brg1_mag;
import static gps.ils.vor.glasscockpit.tools.NavigationState.brg1_true;
import static gps.ils.vor.glasscockpit.tools.NavigationState.brg2_mag;
import static gps.ils.vor.glasscockpit.tools.NavigationState.brg2_true;
import static gps.ils.vor.glasscockpit.tools.NavigationState.convertDistance;
import static gps.ils.vor.glasscockpit.tools.NavigationState.currDeclination;
import static gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude;
import static gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude;
import static gps.ils.vor.glasscockpit.tools.NavigationState.dme1_km;
import static gps.ils.vor.glasscockpit.tools.NavigationState.dme2_km;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getAltitudeUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getBearing;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getDistanceMetres;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getDistanceUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getDme1InUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getDme2InUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getGeoDirectionText;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getGroundSpeedInUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getProcedureUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.getVerticalSpeedUnit;
import static gps.ils.vor.glasscockpit.tools.NavigationState.gs_kmh;
import static gps.ils.vor.glasscockpit.tools.NavigationState.isDirMagnetic;
import static gps.ils.vor.glasscockpit.tools.NavigationState.nav1Et;
import static gps.ils.vor.glasscockpit.tools.NavigationState.nav1Eta;
import static gps.ils.vor.glasscockpit.tools.NavigationState.nav2Et;
import static gps.ils.vor.glasscockpit.tools.NavigationState.normalizeDirection;
import static gps.ils.vor.glasscockpit.tools.NavigationState.rdl1_mag;
import static gps.ils.vor.glasscockpit.tools.NavigationState.rdl1_true;
import static gps.ils.vor.glasscockpit.tools.NavigationState.sr;
import static gps.ils.vor.glasscockpit.tools.NavigationState.ss;
import static gps.ils.vor.glasscockpit.tools.NavigationState.trk_mag;
import static gps.ils.vor.glasscockpit.tools.NavigationState.trk_true;
import static gps.ils.vor.glasscockpit.tools.NavigationState.utc;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FifActivityListener;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.adapters.ActionHost;
import gps.ils.vor.glasscockpit.adapters.AirspaceAdapter;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfFrequency;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.opengl.GeoMap;
import gps.ils.vor.glasscockpit.opengl.GlideRangeRenderer;
import gps.ils.vor.glasscockpit.opengl.TerrainMap2D;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.AupInfoView;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import geo.NavItem;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Dialog whose state is split between instance fields, filled by the constructor, setters and
 * background threads, and the process-wide NavigationState and AirDataHelper statics, which are
 * read on every refresh.
 */
public final class PositionInfoDialog extends Dialog {

    private static final float ATIS_RANGE_M = 50000.0f;

    /**
     * Page indices follow the order of PAGE_TITLE_IDS and PAGE_LAYOUT_IDS, so the three arrays
     * must stay in step. PAGE_NUM sizes pageBound and, minus one, sets the pager's offscreen limit
     * so all pages stay alive.
     */
    private static final int PAGE_POSITION  = 0;
    private static final int PAGE_AIRSPACES = 1;
    private static final int PAGE_VALUES    = 2;
    private static final int PAGE_NUM       = 3;

    /**
     * Indexed by tab position in setTabTitle, so an entry is needed for each of the PAGE_NUM
     * pages.
     */
    private static final int[] PAGE_TITLE_IDS = {
        R.string.positionInfo_TabPosition,
        R.string.screen_TabAirspaces,
        R.string.screen_TabValues
    };

    private static final int[] PAGE_LAYOUT_IDS = {
        R.layout.dlg_position_info_page_position,
        R.layout.dlg_position_info_page_airspaces,
        R.layout.dlg_position_info_page_values
    };

    /**
     * Returns the array itself, not a copy, so a caller writing into it changes the layouts used
     * for every dialog.
     */
    public static int[] getPageLayoutIds() { return PAGE_LAYOUT_IDS; }

    /**
     * Minimum gap in milliseconds between two nearest-airport database searches started by
     * updateNearestAirport.
     */
    private static final int SEARCHING_INTERVAL = 5000;

    /**
     * Placeholder text for any value that is missing, invalid or still at the -1000000 marker.
     */
    public static final String NONE_VALUE_STRING = "...";

    // Flag that dialog is opened.
    private static boolean isOpened = false;

    private static final String APPROACHING_COLOR = "#909090";

    /**
     * When true, show() hides the system UI around the window, and the flag is also passed on to
     * the QNH, airspace-filter and AUP views opened from here.
     */
    private boolean hideUi = false;
    /**
     * Receives the actions from the buttons. Every handler here checks it for null first, so a
     * dialog built with a null listener just ignores those taps.
     */
    private FifActivityListener listener = null;
    /**
     * Together with navItemRouteDest, decides isRouteActive: both must be non-null for the origin
     * and destination rows to describe a route.
     */
    private NavItem navItemRouteOrig = null;    // Original route point.
    private NavItem navItemRouteDest = null;    // Destination route point.
    /**
     * SystemClock.elapsedRealtime() of the last search start. Starting at 0 lets the first call
     * search at once whenever the device has been up more than 5 s.
     */
    private long    lastNearestSearchingTime = 0;
    /**
     * Search radius in metres. The default is replaced in onCreate by the preference in nautical
     * miles times 1851.66.
     */
    private float   nearestRangeMetre = 100000.0f;
    /**
     * Starts as an empty item and is never set to null here, because updateRows and updateValues
     * read its fields without a null check. Setters must keep it non-null.
     */
    private NavItem nearestNavItem = new NavItem();
    private String  nearestName = NONE_VALUE_STRING;
    /**
     * The FIS station used by buildFisText. A null frequency or an empty one gives the text
     * without a frequency line.
     */
    private VhfStation fisVhf = new VhfStation();
    private AirspaceItem fisAirspace = new AirspaceItem();
    /**
     * Set in populateViews from AirDataHelper.isBaroUsable(). Until then updateQnhDisplay does
     * nothing.
     */
    private boolean isBaroAvailable = false;
    /**
     * Set only as the last step of populateViews and read through isOnCreateFinish, so true means
     * the views are wired and filled once.
     */
    private boolean onCreateFinish = false;
    /**
     * Created once per window attach and cancelled and nulled on detach, so a later attach
     * schedules a fresh timer instead of reusing a cancelled one.
     */
    private Timer   refreshTimer = null;

    // Unit labels
    private String pressureUnit = "";
    /**
     * Unit labels are read once in populateViews. A unit change while the dialog is open is not
     * reflected until those labels are bound again.
     */
    private String directionUnit = "";
    private String altitudeUnit = "";
    private String distanceUnit = "";

    // Lat and lon of the final destination.
    private double finalDestLat = -1000000.0;
    /**
     * The -1000000 marker means no final destination. The constructor replaces it with the route
     * destination or with the named nav1 item.
     */
    private double finalDestLon = -1000000.0;

    /**
     * Null makes updateRows show the "not selected" label on the aircraft button.
     */
    private Aircraft aircraft = null;

    private String  orig = "";               // Label of the route origin
    private String  dest = "";               // Label of the destination

    /**
     * Produced by formatVhfText. An empty string makes bindNavItemRow hide the VHF line of the
     * row.
     */
    private String  origVhf = "";
    private String  destVhf = "";
    /**
     * Copy of the active NAV item built by refreshNavInfo. It is volatile so that a write from one
     * thread is seen by reads on another, and it stays null when neither NAV is active.
     */
    private volatile NavItem navItemNavDest = null;

    /**
     * Cached nav1 label and position. checkNextWaypoint compares the coordinates with nav1 to skip
     * the background work when the waypoint has not moved. The -1000000 values match the marker
     * used for a missing nav1.
     */
    private String  nextWptName = "";
    private double  nextWptLat = -1000000;
    private double  nextWPTLon = -1000000;

    /**
     * Bound to the main looper, so runnables posted from background threads or the timer run on
     * the UI thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One flag per pager page, shared by reference through getPageBound.
     */
    private final boolean[] pageBound = new boolean[PAGE_NUM];
    private boolean initDone = false;
    private ViewPager2 pager = null;

    private ActionHost airspaceClickListener = null;
    private AirspaceAdapter airspaceAdapter = null;
    /**
     * The same list object is passed to the adapter when populateViews creates it. Crossings
     * stored by updateAirspaces before that point are therefore shown as soon as the list exists.
     */
    private ArrayList<RouteAirspaceScanner.AirspaceCrossing> airspacePierces = new ArrayList<>();
    private int currentPage = PAGE_POSITION;

    /**
     * Text colours of the glide status captured on first use, so a normal message can go back to
     * the original colours after an orange warning.
     */
    private ColorStateList glideStatusDefaultColors = null;

    /**
     * Route endpoints may be null. The final destination falls back to nav1 when there is no route
     * destination.
     */
    public PositionInfoDialog(
            FIFActivity activity,
            boolean hideUi,
            NavItem navItemRouteOrig,   // Used for metar and vhf freq buttons.
            NavItem navItemRouteDest,   // Used for metar and vhf freq buttons.
            FifActivityListener listener,
            ActionHost airspaceClickListener) {
        super(activity);
        this.hideUi = hideUi;
        this.listener = listener;
        this.airspaceClickListener = airspaceClickListener;
        this.navItemRouteOrig = navItemRouteOrig;
        this.navItemRouteDest = navItemRouteDest;
        // Precedence: the route destination wins, then nav1 if it has a non-empty name. Otherwise
        // both coordinates keep the -1000000 marker.
        if (navItemRouteDest != null) {
            finalDestLat = navItemRouteDest.latitude;
            finalDestLon = navItemRouteDest.longitude;
        } else if (
                (NavigationState.nav1 != null) &&
                (!NavigationState.nav1.name.isEmpty())) {
            finalDestLat = NavigationState.nav1.latitude;
            finalDestLon = NavigationState.nav1.longitude;
        }
    }

    /**
     * This and the following static setters only store a field on the given dialog. None refreshes
     * views, so the caller has to post a rows or frequencies refresh afterwards for the change to
     * appear.
     */
    public static void setFisVhf(PositionInfoDialog outer, VhfStation fisVhf) {
        outer.fisVhf = fisVhf;
    }

    public static void setInitDone(PositionInfoDialog outer) {
        outer.initDone = true;
    }

    public static void setNearestName(PositionInfoDialog outer, String nearestName) {
        outer.nearestName = nearestName;
    }

    public static void setNearestNavItem(PositionInfoDialog outer, NavItem nearestNavItem) {
        outer.nearestNavItem = nearestNavItem;
    }

    public static void setOrig(PositionInfoDialog outer, String orig) {
        outer.orig = orig;
    }

    /**
     * Loads the saved airspace filter as a one-element array, opens the filter dialog on it and
     * passes the preferences and the same array to AupApplyAction, which receives the result.
     * Hide-pattern and select-all are enabled before the dialog is shown.
     */
    public static void showAirspaceDialog(PositionInfoDialog outer) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(outer.getContext());
        AirspaceSettings[] origList = new AirspaceSettings[] {
                RouteAirspaceScanner.loadFilterPrefs(outer.getContext()),
        };
        AirspaceFilterDialog d = new AirspaceFilterDialog(
                outer.getContext(),
                origList,
                0,
                0,
                new AupApplyAction(outer, sp, origList),
                outer.hideUi);
        d.enableHidePattern();
        d.enableSelectAll();
        d.show();
    }

    /**
     * Builds "FIS  code  name", with "..." when both are empty. For example, code "AB" and name
     * "North" give "FIS  AB  North". Without a frequency the text is HTML-escaped and its double
     * spaces become &nbsp; pairs. With one, buildHtmlLabel adds the bold frequency line and the
     * call sign.
     */
    public static String buildFisText(PositionInfoDialog outer) {
        // Trimming handles a missing code or name. Code "" and name "North" give "  North", which
        // trims to "North".
        String atc = (outer.fisAirspace.code + "  " + outer.fisAirspace.name).trim();
        if (atc.isEmpty()) {
            atc = NONE_VALUE_STRING;
        }

        // Prefix.
        atc = "FIS  " + atc;

        String text;
        if (AppUtils.isNullOrEmpty(outer.fisVhf.frequency)) {
            text = atc;
            text = TextUtils.htmlEncode(text);
            text = text.replace("  ", "&nbsp;&nbsp;");
        } else {
            text = buildHtmlLabel(
                    atc,
                    outer.fisVhf.frequency,
                    outer.fisVhf.callSign);
        }
        return text;
    }

    /**
     * Posts a DelayedDialogAction with code 1 to the main looper, so this may be called from any
     * thread and the action runs later on the UI thread.
     */
    public static void postFrequenciesRefresh(PositionInfoDialog outer) {
        outer.mainHandler.post(new DelayedDialogAction(outer, 1));
    }

    /**
     * Same posting as postFrequenciesRefresh, with the same action code 1.
     */
    public static void postRowsRefresh(PositionInfoDialog outer) {
        outer.mainHandler.post(new DelayedDialogAction(outer, 1));
    }

    /**
     * Picks nav1 if it is active, otherwise nav2. With neither active it clears the NAV
     * destination, label and VHF text. The chosen item is copied by serializing and parsing it
     * into a new NavItem, so the dialog keeps its own object rather than the shared one.
     */
    public static void refreshNavInfo(PositionInfoDialog outer) {
        NavItem navItemNav;
        if (NavigationState.isNav1Active()) {
            navItemNav = NavigationState.nav1;
        } else if (NavigationState.isNav2Active()) {
            navItemNav = NavigationState.nav2;
        } else {
            navItemNav = null;
        }
        if (navItemNav == null) {
            outer.navItemNavDest = null;
            outer.dest = "";
            outer.destVhf = "";
            return;
        }
        NavItem n = new NavItem();
        n.parseLine(navItemNav.serialize());
        outer.dest = buildNavLabel(n);
        outer.destVhf = "";

        // Compose VHF text for the NAV destination.
        if (!n.icao.isEmpty()) {
            NavDatabase db = new NavDatabase();
            if (db.open()) {
                outer.destVhf = formatVhfText(db.getVhfFrequencies(
                        n.country,
                        n.icao));
                db.close();
            }
        }
        // Assigned last, after the label and VHF text are ready. Readers of navItemNavDest
        // therefore see either the previous item or the finished copy.
        outer.navItemNavDest = n;
    }

    /**
     * Clears both VHF texts first, so a database that fails to open leaves empty text rather than
     * stale frequencies. One open connection serves both lookups and is closed at the end.
     */
    public static void updateVhfFrequencies(PositionInfoDialog outer) {
        outer.origVhf = "";
        outer.destVhf = "";

        NavDatabase db = new NavDatabase();
        if (!db.open()) {
            return;
        }

        if (
            (outer.navItemRouteOrig != null) &&
            (!outer.navItemRouteOrig.icao.isEmpty())) {
            VhfFrequency[] vhfs = db.getVhfFrequencies(
                    outer.navItemRouteOrig.country,
                    outer.navItemRouteOrig.icao);
            outer.origVhf = formatVhfText(vhfs);
        }
        // destVhf is taken from the route destination here, replacing any text refreshNavInfo
        // wrote for the NAV destination.
        if (
            (outer.navItemRouteDest != null) &&
            (!outer.navItemRouteDest.icao.isEmpty())
        ) {
            VhfFrequency[] vhfs = db.getVhfFrequencies(
                    outer.navItemRouteDest.country,
                    outer.navItemRouteDest.icao);
            outer.destVhf = formatVhfText(vhfs);
        }
        db.close();
    }

    /**
     * Wires every page after the views exist. Most lookups are not null-checked, so the layouts of
     * all three pages must already be in the hierarchy. Only glideFrame, airspaceList and aupRow
     * are checked. It ends with an immediate fill so the dialog is not blank before the first
     * timer tick, and it sets onCreateFinish last.
     */
    public static void populateViews(PositionInfoDialog outer) {
        outer.isBaroAvailable = AirDataHelper.isBaroUsable();

        // Without a usable barometer every baro-derived row is removed with GONE, so it takes no
        // space, rather than showing placeholders.
        int rowVis = outer.isBaroAvailable ? View.VISIBLE : View.GONE;
        outer.findViewById(R.id.layoutQNH).setVisibility(rowVis);
        outer.findViewById(R.id.rowFLUpperTable).setVisibility(rowVis);
        outer.findViewById(R.id.rowBaroALT).setVisibility(rowVis);
        outer.findViewById(R.id.rowFL).setVisibility(rowVis);
        outer.findViewById(R.id.rowBaroAGL).setVisibility(rowVis);
        outer.findViewById(R.id.rowBaroVSI).setVisibility(rowVis);
        outer.findViewById(R.id.rowQNH).setVisibility(rowVis);
        outer.findViewById(R.id.rowPRE).setVisibility(rowVis);

        // Unit strings are read once here and reused for the labels below and for the QNH button
        // text.
        outer.pressureUnit = AirDataHelper.getPressureUnit(mPressureUnit);
        outer.altitudeUnit = NavigationState.getAltitudeUnitString();
        outer.distanceUnit = NavigationState.getDistanceUnitString();
        if (isDirMagnetic) {
            outer.directionUnit = outer.getContext().getString(R.string.unit_mag);
        } else {
            outer.directionUnit = outer.getContext().getString(R.string.unit_true);
        }

        ((TextView)outer.findViewById(R.id.unitNearestAirportRDL)).setText(outer.directionUnit);
        ((TextView)outer.findViewById(R.id.unitNearestAirportBRG)).setText(outer.directionUnit);
        ((TextView)outer.findViewById(R.id.unitNearestAirportDME)).setText(outer.distanceUnit);
        ((TextView)outer.findViewById(R.id.unitNextWPT_RDL)).setText(outer.directionUnit);
        ((TextView)outer.findViewById(R.id.unitNextWPT_BRG)).setText(outer.directionUnit);
        ((TextView)outer.findViewById(R.id.unitNextWPT_DME)).setText(outer.distanceUnit);
        ((TextView)outer.findViewById(R.id.topTableAltitudeUnit)).setText(outer.altitudeUnit);
        ((TextView)outer.findViewById(R.id.unitGS)).setText(NavigationState.getSpeedUnitString());
        ((TextView)outer.findViewById(R.id.unitTRK)).setText(outer.directionUnit);
        // Procedure unit 0 is labelled in feet and 1 in metres. Any other value shows "?".
        // updateValues uses the same two codes to pick acc_ft or acc_m.
        int procedureUnit = NavigationState.getProcedureUnit();
        String procedureUnitText = "?";
        if (procedureUnit == 0) {
            procedureUnitText = NavigationState.unitStr_feet;
        } else if (procedureUnit == 1) {
            procedureUnitText = NavigationState.unitStr_m;
        }
        ((TextView)outer.findViewById(R.id.unitPRC)).setText(procedureUnitText);
        ((TextView)outer.findViewById(R.id.unitGPS_ALT)).setText(outer.altitudeUnit);
        ((TextView)outer.findViewById(R.id.unitGPS_AGl)).setText(outer.altitudeUnit);
        ((TextView)outer.findViewById(R.id.unitBaroALT)).setText(outer.altitudeUnit);
        ((TextView)outer.findViewById(R.id.unitBaroAGL)).setText(outer.altitudeUnit);
        ((TextView)outer.findViewById(R.id.unitBaroVSI)).setText(NavigationState.getVerticalSpeedUnitString());
        ((TextView)outer.findViewById(R.id.unitQNH)).setText(outer.pressureUnit);
        ((TextView)outer.findViewById(R.id.unitPRE)).setText(outer.pressureUnit);
        ((TextView)outer.findViewById(R.id.unitBRG1)).setText(outer.directionUnit);
        ((TextView)outer.findViewById(R.id.unitDME1)).setText(outer.distanceUnit);
        ((TextView)outer.findViewById(R.id.unitBRG2)).setText(outer.directionUnit);
        ((TextView)outer.findViewById(R.id.unitDME2)).setText(outer.distanceUnit);
        ((TextView)outer.findViewById(R.id.unitGAL)).setText(outer.altitudeUnit);
        ((TextView)outer.findViewById(R.id.unitELE)).setText(outer.altitudeUnit);

        // Each button gets a ClickDispatcher with its own action code from 0 to 7. The code alone
        // selects what the dispatcher does, so codes must not be swapped between buttons.
        outer.findViewById(R.id.aircraftButton).setOnClickListener(
                new ClickDispatcher(outer, 2));
        // The aircraft can only be picked here when the opened route carries no aircraft of its
        // own.
        outer.findViewById(R.id.aircraftButton).setEnabled(
                RouteOpener.getRouteAircraft() == null);
        outer
                .findViewById(R.id.originMetarButton)
                .setOnClickListener(new ClickDispatcher(outer, 3));
        outer
                .findViewById(R.id.originVhfButton)
                .setOnClickListener(new ClickDispatcher(outer, 4));
        outer
                .findViewById(R.id.destinationMetarButton)
                .setOnClickListener(new ClickDispatcher(outer, 5));
        outer
                .findViewById(R.id.destinationVhfButton)
                .setOnClickListener(new ClickDispatcher(outer, 6));
        outer
                .findViewById(R.id.navigateToNearestAPT)
                .setOnClickListener(new ClickDispatcher(outer, 7));
        outer
                .findViewById(R.id.showNearestAptInDatabase)
                .setOnClickListener(new ClickDispatcher(outer, 0));
        outer
                .findViewById(R.id.QNHButton)
                .setOnClickListener(new ClickDispatcher(outer, 1));

        // The glide-range controls apply to the map screen last used. Setting "screendisplaying" 1
        // uses the terrain map's key and 3 (also the default) the geo map's key, both per
        // orientation. Any other value, or one that cannot be parsed, hides the frame.
        View glideFrame = outer.findViewById(R.id.glideRangeFrame);
        if (glideFrame != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(outer.getContext());
            String shownPref = null;
            int lastUsedScreen;
            try {
                lastUsedScreen = Integer.parseInt(sp.getString(
                        "screendisplaying",
                        "3"));
            } catch (Exception e) {
                // Unreadable setting: the frame is hidden below.
                lastUsedScreen = -1;
            }
            boolean portrait = outer.getContext().getResources().getConfiguration().orientation !=
                    Configuration.ORIENTATION_LANDSCAPE;
            if (lastUsedScreen == 1) {
                shownPref = TerrainMap2D.getGlideRangePrefKey(portrait);
            } else if (lastUsedScreen == 3) {
                shownPref = GeoMap.glideRangePrefKey(portrait);
            }
            if (shownPref == null) {
                glideFrame.setVisibility(View.GONE);
            } else {
                glideFrame.setVisibility(View.VISIBLE);
                final SwitchCompat sw = (SwitchCompat) outer.findViewById(R.id.glideRangeDisplaySwitch);
                // A missing preference counts as shown, matching the switch default of true.
                sw.setChecked(sp.getBoolean(shownPref, true));
                final String finalPref = shownPref;
                // The lambda captures finalPref, because a lambda can only capture effectively
                // final locals and shownPref is reassigned above.
                sw.setOnClickListener(x -> onGlideRangeToggled(outer, sp, finalPref, sw));
                outer.updateGlideRange();

                TextView reserveText = (TextView) outer.findViewById(R.id.glideRangeReserveText);
                SeekBar reserveSeek = (SeekBar) outer.findViewById(R.id.glideRangeReserveSeek);
                // The seek bar works in steps. The stored reserve in metres is converted to a step
                // for the initial position, and the label is formatted from the same step.
                int reserveProgress = GlideRangeRenderer.reserveToStep(GlideRangeRenderer.getReserveM());
                reserveSeek.setMax(GlideRangeRenderer.getReserveMaxStep());
                reserveSeek.setProgress(reserveProgress);
                reserveText.setText(GlideRangeRenderer.formatReserveLabel(reserveProgress));
                reserveSeek.setOnSeekBarChangeListener(new AltitudeSeekBarListener(outer, reserveText));
            }
        }

        // The adapter is created over airspacePierces and gets a DialogFadeListener together with
        // the click host passed to the constructor.
        final RecyclerView airspaceList = (RecyclerView) outer.findViewById(R.id.airspaceList);
        if (airspaceList != null) {
            Context c = outer.getContext();
            outer.airspaceAdapter = new AirspaceAdapter(
                    c,
                    outer.airspacePierces,
                    outer.airspaceClickListener,
                    new DialogFadeListener(outer));
            airspaceList.setLayoutManager(new LinearLayoutManager(outer.getContext(), RecyclerView.VERTICAL, false));
            airspaceList.setAdapter(outer.airspaceAdapter);
            DividerItemDecoration divider = new DividerItemDecoration(
                    airspaceList.getContext(), DividerItemDecoration.VERTICAL);
            divider.setDrawable(outer.getContext().getDrawable(R.drawable.horizontal_divider));
            airspaceList.addItemDecoration(divider);

            // AUP info row; hidden when the feature is off.
            AupInfoView aupView = (AupInfoView) outer.findViewById(R.id.aupRow);
            if (aupView != null) {
                if (!AupHelper.isAupUsed()) {
                    aupView.setVisibility(View.GONE);
                }
                aupView.setHideUi(outer.hideUi);
                // The dialog's context may be a ContextWrapper around the activity. The loop
                // unwraps base contexts until it reaches a FIFActivity, or a context that is
                // neither, in which case host stays null and the interval is null.
                FIFActivity host = null;
                Context walk = outer.getContext();
                while (walk != null) {
                    if (walk instanceof FIFActivity) {
                        host = (FIFActivity) walk;
                        break;
                    } else if (walk instanceof ContextWrapper) {
                        walk = ((ContextWrapper) walk).getBaseContext();
                    } else {
                        break;
                    }
                }
                aupView.setInterval(host != null ? host.getMapDisplayInfo() : null);
                aupView.setActivatedOnly(RouteAirspaceScanner.loadFilterPrefs(outer.getContext()).isRestrictedActivatedOnly());
                aupView.setListener(new AirspaceFilterListener(outer));
            }
        }

        // Both threads are started before the first fill below. Their results arrive later through
        // the setters and posted refreshes.
        new UpdateThread(outer).start();
        new AircraftLoadThread(outer).start();

        // Order matters: the QNH display needs isBaroAvailable and pressureUnit, both set earlier
        // in this method.
        outer.updateQnhDisplay();

        outer.updateValues();
        outer.updateNearestAirport();
        outer.checkNextWaypoint();
        outer.onCreateFinish = true;
    }

    /**
     * Copies nav1's label and coordinates when nav1 has a name. Otherwise it resets to "" and the
     * -1000000 markers that checkNextWaypoint compares against.
     */
    public static void updateNextWaypoint(PositionInfoDialog outer) {
        NavItem nav1 = NavigationState.nav1;
        if ((nav1 != null) && !nav1.name.isEmpty()) {
            outer.nextWptName = buildNavNameLabel(NavigationState.nav1);
            outer.nextWptLat = NavigationState.nav1.latitude;
            outer.nextWPTLon = NavigationState.nav1.longitude;
            return;
        }
        outer.nextWptName = "";
        outer.nextWptLat = -1000000;
        outer.nextWPTLon = -1000000;
    }

    /**
     * Converts km/h to m/s and divides the distance by it. For example, 10000 m at 120 km/h is
     * 33.33 m/s, so 300 s, which gives "05:00". Minutes do not wrap into hours, so two hours give
     * "120:00". A negative speed is made positive. A speed of 0 makes the time infinite, which
     * Math.round turns into Integer.MAX_VALUE and "35791394:07", and 0 m at 0 km/h gives NaN,
     * which rounds to "00:00".
     */
    public static String formatEta(float distMetre, float speedKmh) {
        if (speedKmh <0) speedKmh = -speedKmh;
        float speedMs = speedKmh / 3.6f;
        float eta = distMetre / speedMs;
        int eta_sec = Math.round(eta);
        int eta_min = eta_sec / 60;
        eta_sec = eta_sec % 60;
        String etaText = String.format(
                Locale.US,
                "%02d:%02d",
                eta_min,
                eta_sec);
        return etaText;
    }

    /**
     * Writes the formatted QNH both on the QNH button, with the unit, and in the value row. It
     * does nothing while the barometer is unavailable, because those views are hidden then.
     */
    public final void updateQnhDisplay() {
        if (!isBaroAvailable) {
            return;
        }

        String qnh = AirDataHelper.formatQnh(mPressureUnit);
        ((Button)findViewById(R.id.QNHButton)).setText(qnh + " " + pressureUnit);
        ((TextView)findViewById(R.id.valueQNH)).setText(qnh);
    }

    /**
     * Uses only the first frequency. Its call sign is preferred, and without one the type name is
     * used, so call sign "Tower" with "118.100" gives "Tower 118.100". A null array, an empty one
     * or a null first entry gives "".
     */
    public static String formatVhfText(VhfFrequency[] vhfs) {
        String vhfText = "";
        if ((vhfs != null) && (vhfs.length != 0)) {
            VhfFrequency vhf = vhfs[0];
            if (vhf != null) {
                if (vhfs[0].callSign.isEmpty()) {
                    vhfText =
                            VhfFrequency.getTypeName(
                                    vhfs[0].type) +
                                    " " +
                                    vhfs[0].frequency;
                } else {
                    vhfText =
                            vhfs[0].callSign +
                                    " " +
                                    vhfs[0].frequency;
                }
            }
        }
        return vhfText;
    }

    /**
     * Splits the instant into hour, minute and second in the given zone. The same millisecond
     * value can therefore be shown as UTC or as local time.
     */
    public static String formatTimeOfDay(long timeAsMillis, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(timeAsMillis);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        return AppUtils.formatTime(h, m, s);
    }


    /**
     * Each part is trimmed and HTML-escaped, and double spaces become &nbsp; pairs so the HTML
     * renderer does not collapse them. The frequency is bolded on a new line.
     */
    public static String buildHtmlLabel(
            String simpleName, String frequency, String callSign) {
        // Example: ("FIS  AB", " 124.500 ", "Info") gives
        // "FIS&nbsp;&nbsp;AB<br><b>124.500</b>&nbsp;&nbsp;Info". simpleName and frequency must be
        // non-null, because they are trimmed unchecked, and a null or empty call sign adds
        // nothing.
        String html = "";
        simpleName = simpleName.trim();
        simpleName = TextUtils.htmlEncode(simpleName);
        simpleName = simpleName.replace("  ", "&nbsp;&nbsp;");
        frequency = frequency.trim();
        frequency = TextUtils.htmlEncode(frequency);
        frequency = frequency.replace("  ", "&nbsp;&nbsp;");
        html = simpleName + "<br><b>" + frequency + "</b>";
        if (!AppUtils.isNullOrEmpty(callSign)) {
            callSign = callSign.trim();
            callSign = TextUtils.htmlEncode(callSign);
            callSign = callSign.replace("  ", "&nbsp;&nbsp;");
            html += "&nbsp;&nbsp;" + callSign;
        }
        return html;
    }

    /**
     * Fills one origin or destination row. If any view is missing, nothing changes. An empty name
     * shows the placeholder and disables both buttons. Otherwise METAR is always enabled, and VHF
     * only when the item has an ICAO code. displayName and vhfText must be non-null.
     */
    public static void bindNavItemRow(
            TextView nameView,
            TextView vhfView,
            View metarBtn,
            View vhfBtn,
            NavItem navItem,
            String displayName,
            String vhfText) {
        if (nameView == null
                || vhfView == null
                || metarBtn == null
                || vhfBtn == null) {
            return;
        }
        if (displayName.isEmpty()) {
            nameView.setText(NONE_VALUE_STRING);
            vhfView.setVisibility(View.GONE);
            setEnabledWithAlpha(metarBtn, false);
            setEnabledWithAlpha(vhfBtn, false);
            return;
        }
        nameView.setText(displayName);
        if (vhfText.isEmpty()) {
            vhfView.setVisibility(View.GONE);
        } else {
            vhfView.setVisibility(View.VISIBLE);
            vhfView.setText(vhfText);
        }
        setEnabledWithAlpha(metarBtn, true);
        boolean vhfEnabled = (navItem != null) && !navItem.icao.isEmpty();
        setEnabledWithAlpha(vhfBtn, vhfEnabled);
    }

    /**
     * Joins the ICAO code and a name with ", ". For example, ICAO "ABCD" and name "Field" give
     * "ABCD, Field". For item types 0, 3 and 7 with an ICAO code, the airport name from the
     * database replaces the item name when found. Type 8 uses the notes instead. An item with only
     * an ICAO code gives just the code, and without a name the comma is left out.
     */
    public static String buildNavLabel(NavItem n) {
        String ret = "";
        if (!n.icao.isEmpty()) {
            ret += n.icao;
        }
        if (!n.name.isEmpty()) {
            if (!ret.isEmpty()) {
                ret += ", ";
            }
            if (
                    (n.itemType == 0) ||
                            (n.itemType == 3) ||
                            (n.itemType == 7)
            ) {
                String pathTo = null;
                if (!n.icao.isEmpty()) {
                    NavDatabase db = new NavDatabase();
                    if (db.open()) {
                        pathTo = db.getAirportName(
                                n.icao,
                                false);
                        db.close();
                    }
                }
                if ((pathTo != null) && (!pathTo.isEmpty())) {
                    ret = ret + pathTo;
                } else {
                    ret = ret + n.name;
                }
            } else if (n.itemType == 8) {
                ret = ret + n.notes;
            } else {
                ret = ret + n.name;
            }
        }
        return ret;
    }

    /**
     * Same joining as buildNavLabel but without the database lookup, so only type 8 is special and
     * takes its notes.
     */
    public static String buildNavNameLabel(NavItem n) {
        String ret = "";
        if (!n.icao.isEmpty()) {
            ret += n.icao;
        }
        if (!n.name.isEmpty()) {
            if (!ret.isEmpty()) {
                ret += ", ";
            }
            if (n.itemType == 8) {
                ret = ret + n.notes;
            } else {
                ret = ret + n.name;
            }
        }
        return ret;
    }

    /**
     * Static, so the flag is shared by all instances. It goes true in onCreate and false on detach
     * or through clearOpened.
     */
    public static boolean isDialogOpened() {
        return isOpened;
    }

    public static void clearOpened() {
        isOpened = false;
    }

    /**
     * Uses the route destination when a route is active, else the NAV destination, and needs an
     * ICAO code. The code is passed to the listener's openVhfList.
     */
    public static void openDestinationMetar(PositionInfoDialog outer) {
        NavItem navItem = outer.isRouteActive()
                ? outer.navItemRouteDest
                : outer.navItemNavDest;
        if ((navItem == null) || navItem.icao.isEmpty()) {
            return;
        }
        if (outer.listener == null) {
            return;
        }
        outer.listener.openVhfList(navItem.icao);
    }

    /** Sets the title of a pager tab. */
    public static void setTabTitle(TabLayout.Tab holder, int position) {
        // position must be a valid page index from 0 to PAGE_NUM - 1, or the array access throws.
        holder.setText(PAGE_TITLE_IDS[position]);
    }

    /**
     * Disabled views are drawn at 55 % opacity, so the state is visible as well as enforced.
     */
    public static void setEnabledWithAlpha(View v, boolean enabled) {
        v.setEnabled(enabled);
        v.setAlpha(enabled ? 1f : 0.55f);
    }

    public static void requestAircraftSelection(PositionInfoDialog outer) {
        if (outer.listener == null) {
            return;
        }
        outer.listener.pickAircraft();
    }

    /**
     * With a route, the origin row is the route origin and opens its search result. Without one,
     * the row stands for the current position and the tap only asks for a display refresh.
     */
    public static void onOriginClick(PositionInfoDialog outer) {
        if (outer.isRouteActive()) {
            if (outer.navItemRouteOrig == null) {
                return;
            }
            if (outer.listener == null) {
                return;
            }
            outer.listener.showSearchResult(outer.navItemRouteOrig.serialize());
        } else {
            if (outer.listener == null) {
                return;
            }
            outer.listener.refreshDisplay();
        }
    }

    /**
     * Without a route, the origin VHF button is kept enabled by updateRows and centres the map on
     * the GPS position instead of listing frequencies.
     */
    public static void onOriginVhfClick(PositionInfoDialog outer) {
        if (outer.isRouteActive()) {
            if (outer.navItemRouteOrig == null) {
                return;
            }
            if (outer.navItemRouteOrig.icao.isEmpty()) {
                return;
            }
            if (outer.listener == null) {
                return;
            }
            outer.listener.openVhfList(outer.navItemRouteOrig.icao);
        } else {
            if (outer.listener == null) {
                return;
            }
            outer.listener.centerOnGps();
        }
    }

    /**
     * Returns at once when the dialog is not showing, so posted refreshes arriving after dismissal
     * do not touch the views.
     */
    public static void updateRows(PositionInfoDialog outer) {
        if (!outer.isShowing()) {
            return;
        }

        if (outer.aircraft == null) {
            ((Button)outer.findViewById(R.id.aircraftButton)).setText(
                    outer.getContext().getString(
                            R.string.valueLabel_AircraftNotSelected));
        } else {
            ((Button)outer.findViewById(R.id.aircraftButton)).setText(
                    outer.aircraft.callSign + " " + outer.aircraft.name);
        }

        // Route state is read once, so the origin and destination rows are bound from the same
        // decision within one refresh.
        boolean routeActive = outer.isRouteActive();
        if (routeActive) {
            bindNavItemRow(
                    (TextView) outer.findViewById(R.id.originName),
                    (TextView) outer.findViewById(R.id.originVhf),
                    outer.findViewById(R.id.originMetarButton),
                    outer.findViewById(R.id.originVhfButton),
                    outer.navItemRouteOrig,
                    outer.orig,
                    outer.origVhf);
        } else {
            // Route not active: the origin row shows the current position.
            TextView nameView = (TextView) outer.findViewById(R.id.originName);
            TextView vhfView = (TextView) outer.findViewById(R.id.originVhf);
            View metarBtn = outer.findViewById(R.id.originMetarButton);
            View vhfBtn = outer.findViewById(R.id.originVhfButton);
            if (nameView != null
                    && vhfView != null
                    && metarBtn != null
                    && vhfBtn != null) {
                // The current-position label gets its first letter upper-cased in the default
                // locale, so a text starting with "c" starts with "C". An empty resource is left
                // as it is.
                String label = outer.getContext().getString(
                        R.string.FIFActivity_currentPosition);
                if (!label.isEmpty()) {
                    label =
                            label.substring(0, 1).toUpperCase(Locale.getDefault())
                                    + label.substring(1);
                }
                nameView.setText(label);
                vhfView.setVisibility(View.GONE);
                setEnabledWithAlpha(metarBtn, true);
                setEnabledWithAlpha(vhfBtn, true);
            }
        }

        // The destination row follows the same route-or-NAV choice as the METAR and navigate
        // handlers, so the row and its buttons refer to the same item.
        NavItem destItem = routeActive
                ? outer.navItemRouteDest
                : outer.navItemNavDest;
        bindNavItemRow(
                (TextView) outer.findViewById(R.id.destinationName),
                (TextView) outer.findViewById(R.id.destinationVhf),
                outer.findViewById(R.id.destinationMetarButton),
                outer.findViewById(R.id.destinationVhfButton),
                destItem,
                outer.dest,
                outer.destVhf);

        if (outer.nextWptName.isEmpty()) {
            ((TextView)outer.findViewById(R.id.valueNextWPTName)).setText(NONE_VALUE_STRING);
        } else {
            ((TextView)outer.findViewById(R.id.valueNextWPTName)).setText(outer.nextWptName);
        }

        // The nearest-airport name and both of its buttons depend on one test: a non-empty name on
        // nearestNavItem.
        boolean enableNearestAirport = !outer.nearestNavItem.name.isEmpty()
                ? true
                : false;
        ((TextView) outer.findViewById(R.id.nearestAPTName)).setText(
                enableNearestAirport
                        ? outer.nearestName
                        : NONE_VALUE_STRING);
        setEnabledWithAlpha(outer.findViewById(R.id.navigateToNearestAPT), enableNearestAirport);
        setEnabledWithAlpha(outer.findViewById(R.id.showNearestAptInDatabase), enableNearestAirport);

    }

    /**
     * Saves the nearest item as the selected waypoint before closing, and only then asks the
     * listener to reset navigation. Dismiss exceptions are swallowed so the reset still happens.
     */
    public static void navigateToNearest(PositionInfoDialog outer) {
        NavItemList.saveSelectedWaypoint(
                PreferenceManager.getDefaultSharedPreferences(outer.getContext()),
                outer.nearestNavItem.serialize(),
                true,
                outer.nearestNavItem.itemId);
        try {
            if (outer.isShowing()) {
                outer.dismiss();
            }
        } catch (Exception ex) {
        }
        if (outer.listener != null) {
            outer.listener.resetNavigation();
        }
    }

    /**
     * Needs a named item with a non-negative itemId. The dialog is closed before the listener is
     * asked to show the item, and it stays closed even if there is no listener.
     */
    public static void openNearestNavItem(PositionInfoDialog outer) {
        NavItem n = outer.nearestNavItem;
        if ((n == null) || n.name.isEmpty() || (n.itemId < 0)) {
            return;
        }
        try {
            if (outer.isShowing()) {
                outer.dismiss();
            }
        } catch (Exception ex) {
        }
        if (outer.listener == null) {
            return;
        }
        outer.listener.showNavItemInList(n.itemId, n.path);
    }

    /**
     * The static check on QnhSetDialog stops a second tap from stacking another QNH dialog while
     * one is open.
     */
    public static void showSetQNHDialog(PositionInfoDialog outer) {
        if (QnhSetDialog.isOpened()) {
            return;
        }

        QnhSetDialog d = new QnhSetDialog(
                outer.getContext(),
                new ProgressCallbackAdapter(outer),
                outer.hideUi);
        d.show();
    }

    /**
     * Opens the search result for the same destination item that the destination row shows.
     */
    public static void onNavigateRouteClick(PositionInfoDialog outer) {
        NavItem navItem = outer.isRouteActive()
                ? outer.navItemRouteDest
                : outer.navItemNavDest;
        if (navItem == null) {
            return;
        }
        if (outer.listener == null) {
            return;
        }
        outer.listener.showSearchResult(navItem.serialize());
    }

    /**
     * Stores the switch state under the key chosen in populateViews, lets the maps redraw through
     * the listener and then updates the status line, which hides when the switch is off.
     */
    public static void onGlideRangeToggled(PositionInfoDialog outer, SharedPreferences sp, String shownPref, SwitchCompat sw) {
        sp.edit().putBoolean(shownPref, sw.isChecked()).apply();
        if (outer.listener != null) {
            outer.listener.refreshMaps();
        }
        outer.updateGlideRange();
    }

    /**
     * These static getters return the live field. getPageBound returns the array itself, so writes
     * through it change this dialog's state.
     */
    public static int getCurrentPage(PositionInfoDialog outer) {
        return outer.currentPage;
    }

    public static boolean isInitDone(PositionInfoDialog outer) {
        return outer.initDone;
    }

    public static FifActivityListener getListener(PositionInfoDialog outer) {
        return outer.listener;
    }

    public static Handler getMainHandler(PositionInfoDialog outer) {
        return outer.mainHandler;
    }

    public static NavItem getNavItemRouteDest(PositionInfoDialog outer) {
        return outer.navItemRouteDest;
    }

    public static NavItem getNavItemRouteOrig(PositionInfoDialog outer) {
        return outer.navItemRouteOrig;
    }

    public static NavItem getNearestNavItem(PositionInfoDialog outer) {
        return outer.nearestNavItem;
    }

    public static float getNearestRangeMetre(PositionInfoDialog outer) {
        return outer.nearestRangeMetre;
    }

    public static boolean isOnCreateFinish(PositionInfoDialog outer) {
        return outer.onCreateFinish;
    }

    public static boolean[] getPageBound(PositionInfoDialog outer) {
        return outer.pageBound;
    }

    public static ViewPager2 getPager(PositionInfoDialog outer) {
        return outer.pager;
    }

    public static void setAircraft(PositionInfoDialog outer, Aircraft aircraft) {
        outer.aircraft = aircraft;
    }

    public static void setCurrentPage(PositionInfoDialog outer, int currentPage) {
        outer.currentPage = currentPage;
    }

    public static void setDest(PositionInfoDialog outer, String dest) {
        outer.dest = dest;
    }

    public static void setFisAirspace(PositionInfoDialog outer, AirspaceItem fisAirspace) {
        outer.fisAirspace = fisAirspace;
    }

    /**
     * A route counts as active only when both endpoints were given to the constructor. It cannot
     * change later, because nothing here reassigns them.
     */
    public final boolean isRouteActive() {
        if (
                (navItemRouteOrig != null) && (navItemRouteDest != null)) {
            return true;
        }
        return false;
    }

    /**
     * Shows why the glide range is not drawn, and only while the frame is visible and the switch
     * is on. Renderer states 1 to 5 each map to a message. States 2 and 3 are drawn in warning
     * orange. Any other state, including 0, hides the line.
     */
    public final void updateGlideRange() {
        TextView status = (TextView) findViewById(R.id.glideRangeStatus);
        CompoundButton sw = (CompoundButton) findViewById(R.id.glideRangeDisplaySwitch);
        View frame = findViewById(R.id.glideRangeFrame);
        if ((status == null) || (sw == null) || (frame == null)) {
            return;
        }
        // Captured before any orange is applied, so the stored colours are the layout's own.
        if (glideStatusDefaultColors == null) {
            glideStatusDefaultColors = status.getTextColors();
        }
        int resId = 0;
        boolean isWarning = false;
        if (
                (frame.getVisibility() == View.VISIBLE) &&
                        sw.isChecked()) {
            int displayCondition = GlideRangeRenderer.getDisplayedStatus();
            switch (displayCondition) {
                case 1:
                    resId = R.string.glideRange_NotShownNoPosition;
                    break;
                case 2:
                    resId = R.string.glideRange_NotShownNoGlideData;
                    isWarning = true;
                    break;
                case 3:
                    resId = R.string.glideRange_NotShownNoTerrain;
                    isWarning = true;
                    break;
                case 4:
                    resId = R.string.glideRange_NotShownBelowReserve;
                    break;
                case 5:
                    resId = R.string.glideRange_NotShownTooSmall;
                    break;
            }
        }

        if (resId == 0) {
            status.setVisibility(View.GONE);
            return;
        }
        status.setText(resId);
        if (isWarning) {
            status.setTextColor(
                    getContext().getColor(
                            R.color.warning_orange));
        } else {
            status.setTextColor(glideStatusDefaultColors);
        }
        status.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty text shows the placeholder. Otherwise the HTML is parsed and the second
     * newline of each blank line is shrunk to half size. For "A\n\nB", index 2 gets the span and
     * the search resumes at 3.
     */
    public final void setFrequencies(String text) {
        TextView freqBox = (TextView) findViewById(R.id.frequencies);
        if (freqBox == null) {
            return;
        }
        if (AppUtils.isNullOrEmpty(text)) {
            freqBox.setText(NONE_VALUE_STRING);
            return;
        }

        SpannableString span = new SpannableString(Html.fromHtml(text));
        // Halve the height of the blank line between blocks.
        String spanText = span.toString();
        int n = spanText.indexOf("\n\n");
        while (n >= 0) {
            RelativeSizeSpan s = new RelativeSizeSpan(0.5f);
            span.setSpan(s, n + 1, n + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            n = spanText.indexOf("\n\n", n + 2);
        }
        freqBox.setText(span);
    }

    /**
     * Refreshes every value row from the shared navigation and air-data statics. Each block checks
     * its source for the -1000000 marker and falls back to the placeholder. The three
     * nearest-airport blocks also need a position and a known nearest item. Directions are shown
     * magnetic or true according to isDirMagnetic.
     */
    public final void updateValues() {
        updateGlideRange();
        // Radial: bearing from the nearest airport to the aircraft. The compass text uses the true
        // value. With magnetic display and a known declination, declination is subtracted and the
        // result normalized again, so true 100° with declination 5 shows 095.
        if (currLatitude != -1000000.0f) {
            if (nearestNavItem.latitude != -1000000.0) {
                double nearestDir = getBearing(
                        nearestNavItem.latitude,
                        nearestNavItem.longitude,
                        currLatitude,
                        currLongitude);
                nearestDir = normalizeDirection(nearestDir);
                double magChartDir = nearestDir;
                ((TextView)findViewById(R.id.geoDirNearestAirportRDL))
                        .setText(getGeoDirectionText((float)nearestDir));
                if (isDirMagnetic && (currDeclination != -1000000.0f)) {
                    magChartDir = nearestDir - currDeclination;
                    magChartDir = normalizeDirection(magChartDir);
                }
                ((TextView)findViewById(R.id.valueNearestAirportRDL))
                        .setText(NavItem.formatDirection((float)magChartDir));
            } else {
                ((TextView)findViewById(R.id.valueNearestAirportRDL)).setText(NONE_VALUE_STRING);
                ((TextView)findViewById(R.id.geoDirNearestAirportRDL)).setText(NONE_VALUE_STRING);
            }
        } else {
            ((TextView)findViewById(R.id.valueNearestAirportRDL)).setText(NONE_VALUE_STRING);
            ((TextView)findViewById(R.id.geoDirNearestAirportRDL)).setText(NONE_VALUE_STRING);
        }
        // Bearing: the reverse direction, from the aircraft to the nearest airport, with the same
        // true-to-magnetic correction as the radial.
        if (currLatitude != -1000000.0f) {
            if (nearestNavItem.latitude != -1000000.0) {
                double nearestDir = getBearing(
                        currLatitude,
                        currLongitude,
                        nearestNavItem.latitude,
                        nearestNavItem.longitude);
                nearestDir = normalizeDirection(nearestDir);
                double magChartDir = nearestDir;
                ((TextView)findViewById(R.id.geoDirNearestAirportBRG))
                        .setText(getGeoDirectionText((float)nearestDir));
                if (isDirMagnetic && (currDeclination != -1000000.0f)) {
                    magChartDir = nearestDir - currDeclination;
                    magChartDir = normalizeDirection(magChartDir);
                }
                ((TextView) findViewById(R.id.valueNearestAirportBRG)).setText(
                        NavItem.formatDirection((float) magChartDir));
            } else {
                ((TextView)findViewById(R.id.valueNearestAirportBRG)).setText(NONE_VALUE_STRING);
                ((TextView)findViewById(R.id.geoDirNearestAirportBRG)).setText(NONE_VALUE_STRING);
            }
        } else {
            ((TextView)findViewById(R.id.valueNearestAirportBRG)).setText(NONE_VALUE_STRING);
            ((TextView)findViewById(R.id.geoDirNearestAirportBRG)).setText(NONE_VALUE_STRING);
        }
        if (currLatitude != -1000000.0f) {
            if (nearestNavItem.latitude != -1000000.0) {
                double nearestMetres = getDistanceMetres(
                        currLatitude,
                        currLongitude,
                        nearestNavItem.latitude,
                        nearestNavItem.longitude);
                // The distance is turned into kilometres, which convertDistance takes as unit 1,
                // and then converted into the display unit.
                nearestMetres /= 1000.0;
                nearestMetres = convertDistance(
                        nearestMetres,
                        1,
                        getDistanceUnit());
                // Rounds to two decimals, so 12.3456 becomes 1234.56, then 1235, then 12.35. The
                // format uses the default locale, so the decimal separator may be a comma.
                long dbl = Math.round(nearestMetres*100);
                nearestMetres = dbl / 100.0f;
                ((TextView)findViewById(R.id.valueNearestAirportDME)).setText(
                        String.format("%.2f", (float)nearestMetres));
            } else {
                ((TextView)findViewById(R.id.valueNearestAirportDME)).setText(NONE_VALUE_STRING);
            }
        } else {
            ((TextView)findViewById(R.id.valueNearestAirportDME)).setText(NONE_VALUE_STRING);
        }
        // The true radial decides whether a value exists, even when the magnetic one is displayed.
        if (rdl1_true != -1000000.0f) {
            String magRadialText;
            if (isDirMagnetic) {
                magRadialText = NavItem.formatDirection(rdl1_mag);
            } else {
                magRadialText = NavItem.formatDirection(rdl1_true);
            }
            ((TextView)findViewById(R.id.valueNextWPT_RDL)).setText(magRadialText);
            ((TextView) findViewById(R.id.geoDirNextWPT_RDL)).setText(getGeoDirectionText(
                    rdl1_true));
        } else {
            ((TextView)findViewById(R.id.valueNextWPT_RDL)).setText(NONE_VALUE_STRING);
            ((TextView)findViewById(R.id.geoDirNextWPT_RDL)).setText("");
        }
        if (brg1_true != -1000000.0f) {
            String magBearingText;
            if (isDirMagnetic) {
                magBearingText = NavItem.formatDirection(brg1_mag);
            } else {
                magBearingText = NavItem.formatDirection(brg1_true);
            }
            ((TextView)findViewById(R.id.valueNextWPT_BRG)).setText(magBearingText);
            ((TextView) findViewById(R.id.geoDirNextWPT_BRG)).setText(getGeoDirectionText(
                    brg1_true));
        } else {
            ((TextView)findViewById(R.id.valueNextWPT_BRG)).setText(NONE_VALUE_STRING);
            ((TextView)findViewById(R.id.geoDirNextWPT_BRG)).setText("");
        }
        // Same two-decimal rounding as the nearest distance, applied to the DME already in the
        // display unit.
        if (dme1_km != -1000000.0f) {
            float nextWptDME = getDme1InUnit();
            float nextWptDME_rnd = Math.round(nextWptDME*100);
            nextWptDME_rnd /= 100;
            ((TextView)findViewById(R.id.valueNextWPT_DME)).setText(
                    String.format("%.2f", nextWptDME_rnd));
        } else {
            ((TextView)findViewById(R.id.valueNextWPT_DME)).setText(NONE_VALUE_STRING);
        }
        // The ETA needs a named nav1 and a positive ETA in milliseconds, and it is shown as hours
        // and minutes in GMT.
        if (
                (NavigationState.nav1 == null) ||
                        NavigationState.nav1.name.isEmpty()) {
            ((TextView)findViewById(R.id.valueNextWPT_ETA)).setText("...");
        } else {
            if (nav1Eta > 0) {
                Calendar nav1ETA = Calendar.getInstance(
                        TimeZone.getTimeZone("GMT"));
                nav1ETA.setTimeInMillis(nav1Eta);
                int hours = nav1ETA.get(Calendar.HOUR_OF_DAY);
                int minutes = nav1ETA.get(Calendar.MINUTE);
                ((TextView)findViewById(R.id.valueNextWPT_ETA)).setText(
                        AppUtils.formatHoursMinutes(
                                hours,
                                minutes));
            } else {
                ((TextView)findViewById(R.id.valueNextWPT_ETA)).setText("...");
            }
        }

        // The top-table altitude is the one AirDataHelper currently uses, and the label below says
        // whether it comes from the barometer or GPS.
        if (getAltitude(getAltitudeUnit()) != -1000000.0f) {
            ((TextView)findViewById(R.id.topTableAltitude)).setText(
                    String.valueOf(Math.round(
                            getAltitude(getAltitudeUnit()))));
        } else {
            ((TextView)findViewById(R.id.topTableAltitude)).setText(NONE_VALUE_STRING);
        }
        if (isUsingBaroAltitude()) {
            ((TextView)findViewById(R.id.topTableAltitudeSource)).setText(
                    R.string.valueLabel_Baro);
        } else {
            ((TextView)findViewById(R.id.topTableAltitudeSource)).setText(
                    R.string.valueLabel_GPS);
        }
        if (getFlightLevel() != -1000000.0f) {
            ((TextView)findViewById(R.id.topTableFL)).setText(
                    String.valueOf(Math.round(getFlightLevel())));
        } else {
            ((TextView)findViewById(R.id.topTableFL)).setText(NONE_VALUE_STRING);
        }

        if (gs_kmh != -1000000.0f) {
            ((TextView)findViewById(R.id.valueGS)).setText(String.valueOf(Math.round(getGroundSpeedInUnit())));
        } else {
            ((TextView)findViewById(R.id.valueGS)).setText(NONE_VALUE_STRING);
        }
        // Presence is tested on the magnetic track, and the true track is shown when true
        // directions are selected.
        if (trk_mag != -1000000.0f) {
            if (isDirMagnetic) {
                ((TextView)findViewById(R.id.valueTRK)).setText(NavItem.formatDirection(trk_mag));
            } else {
                ((TextView)findViewById(R.id.valueTRK)).setText(NavItem.formatDirection(trk_true));
            }
        } else {
            ((TextView)findViewById(R.id.valueTRK)).setText(NONE_VALUE_STRING);
        }
        if (currLatitude != -1000000.0f) {
            // Single-field coordinate formats put the whole position into the LAT row, labelled
            // "POS", and hide the LON row and the LAT unit.
            if (AppUtils.isSingleFieldCoordinate(FIFActivity.coordinateUnit)) {
                ((TextView)findViewById(R.id.valueLAT)).setText(
                        AppUtils.formatPosition(
                                currLatitude,
                                currLongitude,
                                FIFActivity.coordinateUnit));
                ((TableRow)findViewById(R.id.rowLON)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.unitLAT)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.descriptionLAT)).setText(
                        AppUtils.getCoordinateDescription(
                                FIFActivity.coordinateUnit,
                                false));
                ((TextView)findViewById(R.id.labelLAT)).setText("POS");
            } else {
                // Coordinate unit 0 keeps the separate unit labels. Any other unit hides them.
                if (FIFActivity.coordinateUnit != 0) {
                    ((TextView)findViewById(R.id.unitLAT)).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.unitLON)).setVisibility(View.GONE);
                }
                ((TextView)findViewById(R.id.valueLAT)).setText(
                        AppUtils.formatCoordinate(
                                currLatitude,
                                FIFActivity.coordinateUnit,
                                true));
                ((TextView)findViewById(R.id.valueLON)).setText(
                        AppUtils.formatCoordinate(
                                currLongitude,
                                FIFActivity.coordinateUnit,
                                false));
            }
        } else {
            ((TextView)findViewById(R.id.valueLAT)).setText(NONE_VALUE_STRING);
            ((TextView)findViewById(R.id.valueLON)).setText(NONE_VALUE_STRING);
        }
        // Procedure unit 0 shows accuracy in feet and 1 in metres. Any other unit leaves the
        // previous text, because the switch has no default.
        if (acc_m != -1000000.0f) {
            int unitId = getProcedureUnit();
            int acc;
            switch (unitId) {
                case 0:
                    acc = Math.round(acc_ft);
                    ((TextView)findViewById(R.id.valueACC)).setText(String.valueOf(acc));
                    break;
                case 1:
                    acc = Math.round(acc_m);
                    ((TextView)findViewById(R.id.valueACC)).setText(String.valueOf(acc));
                    break;
            }
        } else {
            ((TextView)findViewById(R.id.valueACC)).setText(NONE_VALUE_STRING);
        }

        if (getGpsAltitude(getAltitudeUnit()) != -1000000.0f) {
            int alt_rnd = Math.round(getGpsAltitude(getAltitudeUnit()));
            ((TextView)findViewById(R.id.valueGPS_ALT)).setText(String.valueOf(alt_rnd));
        } else {
            ((TextView)findViewById(R.id.valueGPS_ALT)).setText(NONE_VALUE_STRING);
        }
        if (mGPS_FL != -1000000.0f) {
            ((TextView)findViewById(R.id.valueGPS_FL)).setText(
                    String.valueOf(Math.round(mGPS_FL)));
        } else {
            ((TextView)findViewById(R.id.valueGPS_FL)).setText(NONE_VALUE_STRING);
        }

        // Picks the AGL value for the altitude unit, feet for 0 and metres for 1. Any other unit
        // keeps the marker and shows the placeholder.
        int unit = getAltitudeUnit();
        float altitude = -1000000.0f;
        switch (unit) {
            case 0:
                altitude = mGPS_AGL_ft;
                break;
            case 1:
                altitude = mGPS_AGL_m;
                break;
        }
        if (altitude != -1000000.0f) {
            unit = getAltitudeUnit();
            altitude = unit == 0
                    ? mGPS_AGL_ft
                    : unit == 1 ? mGPS_AGL_m : -1000000.0f;
            ((TextView) findViewById(R.id.valueGPS_AGL)).setText(String.valueOf(Math.round(altitude)));
        } else {
            ((TextView)findViewById(R.id.valueGPS_AGL)).setText(NONE_VALUE_STRING);
        }

        if (getBaroAltitude(getAltitudeUnit()) != -1000000.0f) {
            int baroAlt_rnd = Math.round(getBaroAltitude(getAltitudeUnit()));
            ((TextView)findViewById(R.id.valueBaroALT)).setText(
                    String.valueOf(baroAlt_rnd));
        } else {
            ((TextView)findViewById(R.id.valueBaroALT)).setText(NONE_VALUE_STRING);
        }

        if (getFlightLevel() != -1000000.0f) {
            ((TextView)findViewById(R.id.valueFL)).setText(String.valueOf(Math.round(getFlightLevel())));
        } else {
            ((TextView)findViewById(R.id.valueFL)).setText(NONE_VALUE_STRING);
        }

        if (getBaroAglAltitude(getAltitudeUnit()) != -1000000.0f) {
            int baroAGL_rnd = Math.round(getBaroAglAltitude(getAltitudeUnit()));
            ((TextView)findViewById(R.id.valueBaroAGL)).setText(
                    String.valueOf(baroAGL_rnd));
        } else {
            ((TextView)findViewById(R.id.valueBaroAGL)).setText(NONE_VALUE_STRING);
        }
        if (getBaroVerticalSpeed(getVerticalSpeedUnit()) != -1000000.0f) {
            ((TextView)findViewById(R.id.valueBaroVSI)).setText(
                    String.valueOf(Math.round(getBaroVerticalSpeed(getVerticalSpeedUnit()))));
        } else {
            ((TextView)findViewById(R.id.valueBaroVSI)).setText(NONE_VALUE_STRING);
        }
        // The pressure shown is converted to the pressure unit selected in AirDataHelper and
        // rounded to a whole number.
        if (getStaticPressure(getVerticalSpeedUnit()) != -1000000.0f) {
            int press_rnd = Math.round(getStaticPressure(mPressureUnit));
            ((TextView)findViewById(R.id.valuePRE)).setText(String.valueOf(press_rnd));
        } else {
            ((TextView)findViewById(R.id.valuePRE)).setText(NONE_VALUE_STRING);
        }
        // BRG1 and DME1 repeat the next-waypoint bearing and distance, so the values page matches
        // the position page.
        if (brg1_true != -1000000.0f) {
            String brgText;
            if (isDirMagnetic) {
                brgText = NavItem.formatDirection(brg1_mag);
            } else {
                brgText = NavItem.formatDirection(brg1_true);
            }
            ((TextView)findViewById(R.id.valueBRG1)).setText(brgText);
        } else {
            ((TextView)findViewById(R.id.valueBRG1)).setText(NONE_VALUE_STRING);
        }
        if (dme1_km != -1000000.0f) {
            float nextWptDME = getDme1InUnit();
            float nextWptDME_rnd = Math.round(nextWptDME*100);
            nextWptDME_rnd /= 100;
            ((TextView)findViewById(R.id.valueDME1)).setText(
                    String.format("%.2f", nextWptDME_rnd));
        } else {
            ((TextView)findViewById(R.id.valueDME1)).setText(NONE_VALUE_STRING);
        }
        // Elapsed times are shown only when positive, so 0 shows "...".
        if (nav1Et > 0) {
            ((TextView)findViewById(R.id.valueET1)).setText(AppUtils.formatElapsedTime(nav1Et));
        } else {
            ((TextView)findViewById(R.id.valueET1)).setText("...");
        }

        if (brg2_true != -1000000.0f) {
            String brgText;
            if (isDirMagnetic) {
                brgText = NavItem.formatDirection(brg2_mag);
            } else {
                brgText = NavItem.formatDirection(brg2_true);
            }
            ((TextView)findViewById(R.id.valueBRG2)).setText(brgText);
        } else {
            ((TextView)findViewById(R.id.valueBRG2)).setText(NONE_VALUE_STRING);
        }
        if (dme2_km != -1000000.0f) {
            float nextWptDME = getDme2InUnit();
            float nextWptDME_rnd = Math.round(nextWptDME*100);
            nextWptDME_rnd /= 100;
            ((TextView)findViewById(R.id.valueDME2)).setText(
                    String.format("%.2f", nextWptDME_rnd));
        } else {
            ((TextView)findViewById(R.id.valueDME2)).setText(NONE_VALUE_STRING);
        }
        if (nav2Et > 0) {
            ((TextView)findViewById(R.id.valueET2)).setText(AppUtils.formatElapsedTime(nav2Et));
        } else {
            ((TextView)findViewById(R.id.valueET2)).setText("...");
        }

        // An invalid time from the position source hides both UTC and local time, even when utc
        // holds a value.
        if (PositionSource.isTimeInvalid()) {
            ((TextView)findViewById(R.id.valueUTC)).setText(NONE_VALUE_STRING);
        } else if (utc > 0) {
            ((TextView)findViewById(R.id.valueUTC)).setText(
                    formatTimeOfDay(utc, TimeZone.getTimeZone("GMT")));
        } else {
            ((TextView)findViewById(R.id.valueUTC)).setText(NONE_VALUE_STRING);
        }

        if (PositionSource.isTimeInvalid()) {
            ((TextView)findViewById(R.id.valueLT)).setText(NONE_VALUE_STRING);
        } else if (utc > 0) {
            ((TextView)findViewById(R.id.valueLT)).setText(
                    formatTimeOfDay(utc, TimeZone.getDefault()));
        } else {
            ((TextView)findViewById(R.id.valueLT)).setText(NONE_VALUE_STRING);
        }

        // Logbook time is shown only when positive.
        long logTime = LogbookTracker.getLogTime();
        if (logTime > 0) {
            ((TextView)findViewById(R.id.valueLOG)).setText(AppUtils.formatElapsedTime(logTime));
        } else {
            ((TextView)findViewById(R.id.valueLOG)).setText("...");
        }

        // Sunrise and sunset are shown in GMT here and in the device's time zone in the two blocks
        // after.
        if (sr > 0) {
            ((TextView)findViewById(R.id.valueSR)).setText(
                    formatTimeOfDay(sr, TimeZone.getTimeZone("GMT")));
        } else {
            ((TextView)findViewById(R.id.valueSR)).setText(NONE_VALUE_STRING);
        }

        if (ss > 0) {
            ((TextView)findViewById(R.id.valueSS)).setText(
                    formatTimeOfDay(ss, TimeZone.getTimeZone("GMT")));
        } else {
            ((TextView)findViewById(R.id.valueSS)).setText(NONE_VALUE_STRING);
        }

        if (sr > 0) {
            ((TextView)findViewById(R.id.valueSR_LT)).setText(
                    formatTimeOfDay(sr, TimeZone.getDefault()));
        } else {
            ((TextView)findViewById(R.id.valueSR_LT)).setText(NONE_VALUE_STRING);
        }

        if (ss > 0) {
            ((TextView)findViewById(R.id.valueSS_LT)).setText(
                    formatTimeOfDay(ss, TimeZone.getDefault()));
        } else {
            ((TextView)findViewById(R.id.valueSS_LT)).setText(NONE_VALUE_STRING);
        }

        // The magnetic variation is rounded to tenths, so 3.46 becomes 34.6, then 35, then 3.5.
        if (currDeclination != -1000000.0f) {
            float roundedValue = Math.round(currDeclination * 10);
            ((TextView)findViewById(R.id.valueVAR)).setText(String.valueOf(roundedValue / 10));
        } else {
            ((TextView)findViewById(R.id.valueVAR)).setText(NONE_VALUE_STRING);
        }

        // ELE
        unit = getAltitudeUnit();
        // Terrain elevation follows the same unit choice as GPS AGL, with only units 0 and 1
        // known.
        altitude = -1000000.0f;
        switch (unit) {
            case 0:
                altitude = mTerrElev_ft;
                break;
            case 1:
                altitude = mTerrElev_m;
                break;
        }
        if (altitude != -1000000.0f) {
            unit = getAltitudeUnit();
            altitude = unit == 0
                    ? mTerrElev_ft
                    : unit == 1 ? mTerrElev_m : -1000000.0f;
            ((TextView)findViewById(R.id.valueELE)).setText(String.valueOf(Math.round(altitude)));
        } else {
            ((TextView)findViewById(R.id.valueELE)).setText(NONE_VALUE_STRING);
        }

        // GAL
        unit = getAltitudeUnit();
        // The GAL value follows the same unit choice as the two blocks above.
        altitude = -1000000.0f;
        switch (unit) {
            case 0:
                altitude = mGAL_ft;
                break;
            case 1:
                altitude = mGAL_m;
                break;
        }
        if (altitude != -1000000.0f) {
            unit = getAltitudeUnit();
            altitude = unit == 0
                    ? mGAL_ft
                    : unit == 1 ? mGAL_m : -1000000.0f;
            ((TextView)findViewById(R.id.valueGAL)).setText(String.valueOf(Math.round(altitude)));
        } else {
            ((TextView)findViewById(R.id.valueGAL)).setText(NONE_VALUE_STRING);
        }
    }

    /**
     * A header resource of 0 hides the header. The new list is always stored, so if the adapter
     * does not exist yet, populateViews hands it this list when it creates it.
     */
    public final void updateAirspaces(ArrayList<RouteAirspaceScanner.AirspaceCrossing> pierces, int confirmedHeaderResId) {
        TextView header = (TextView) findViewById(R.id.airspacesHeader);
        if (header != null) {
            if (confirmedHeaderResId == 0) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                header.setText(confirmedHeaderResId);
            }
        }
        airspacePierces = pierces;
        if (airspaceAdapter != null) {
            airspaceAdapter.setPierces(pierces);
        }
    }

    /**
     * java.util.Timer runs UpdateTimerTask on its own background thread, starting at once and then
     * every 1000 ms. View changes from that task have to go through the main looper. The null
     * check keeps repeated attach calls from scheduling a second timer.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Timer which periodically refreshes data in this dialog.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(
                    new UpdateTimerTask(this),
                    0,
                    1000);
        }
    }

    /**
     * Marks the dialog open, removes the title before setContentView as Android requires, and
     * makes the window fill the screen on a transparent background with the screen kept on.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpened = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_position_info);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(
                    android.R.color.transparent);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Converts the preferred nearest-search range from nautical miles to metres, so 30 nm
        // gives 55549.8 m.
        nearestRangeMetre = NavigationState.getNearestRangeNm(
                PreferenceManager.getDefaultSharedPreferences(getContext())) * 1851.66f;

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setListener(new DialogCallbacks(this));

        pager = (ViewPager2) findViewById(R.id.pager);
        // An offscreen limit of PAGE_NUM - 1 keeps all three pages built, so lookups into any page
        // keep finding their views after tab switches.
        pager.setOffscreenPageLimit(PAGE_NUM - 1);
        pager.setAdapter(new InfoPagerAdapter(this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The mediator takes each tab title from setTabTitle and keeps the tabs and pager in step.
        new TabLayoutMediator(
                tabLayout,
                pager,
                PositionInfoDialog::setTabTitle
        ).attach();

        pager.registerOnPageChangeCallback(new InfoPageChangeListener(this, titleBar));
    }

    /**
     * Cancels the refresh timer and clears the open flag, so isDialogOpened is false once the
     * window is gone.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isOpened = false;
    }

    /**
     * With hideUi, the window is shown while not focusable and the system UI is hidden on its
     * decor view before focus is allowed again. A focusable window would bring the system bars
     * back while it is being shown.
     */
    @Override
    public final void show() {
        if (hideUi) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(
                    getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }

    /**
     * Compares the cached next-waypoint coordinates with nav1, using the -1000000 markers when
     * nav1 is null. It starts BackgroundThread only when they differ. With no nav1 and no cached
     * waypoint the two match and nothing runs.
     */
    public final void checkNextWaypoint() {
        NavItem nav1 = NavigationState.nav1;
        double nav1Lat = (nav1 != null) ? nav1.latitude : -1000000.0;
        double nav1Lon = (nav1 != null) ? nav1.longitude : -1000000.0;
        if (
                (nextWptLat == nav1Lat) &&
                        (nextWPTLon == nav1Lon)) {
            // Same, don't check!
            return;
        }

        new BackgroundThread(this).start();
    }

    /**
     * With a position, searches the database at most once per SEARCHING_INTERVAL. For example,
     * last search 10000 ms and now 14000 ms gives 4000, so no search, while at 15001 ms one
     * starts. The timestamp is set before the thread starts, so calls within the next 5 s do not
     * start a second search.
     */
    public final void updateNearestAirport() {
        // Without a position, the nearest item is cleared right away, the frequencies show the
        // no-fix text and the rows are refreshed on the main thread, with no database search.
        if (currLatitude == -1000000.0f) {
            // Both refreshes are posted, not run here, so this branch stays safe when the caller
            // is not on the UI thread.
            nearestName = NONE_VALUE_STRING;
            nearestNavItem.resetFields();
            mainHandler.post(new DelayedDialogAction(this, 2));
            mainHandler.post(new DelayedDialogAction(this, 1));
            return;
        }

        long actTickCount = SystemClock.elapsedRealtime();
        if ((actTickCount - lastNearestSearchingTime) > SEARCHING_INTERVAL) {
            // Searching DB!
            lastNearestSearchingTime = actTickCount;
            new NearbyInfoThread(this).start();
        }
    }

}
