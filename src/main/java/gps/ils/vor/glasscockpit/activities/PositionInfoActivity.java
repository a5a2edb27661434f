/*
 * Shows a live cockpit information screen: the nearest airport with its radial, bearing and
 * distance, the next two waypoints, altitudes, speed, track, coordinates, times and
 * sunrise/sunset, plus the current FIR/FIS and the active aircraft and route. onCreate reads the
 * origin and destination from the intent, sets the unit labels and starts background threads for
 * the aircraft, the route labels, the nearest-airport search and the next waypoint. Each thread
 * stores its result in a field and then posts displayThreadValues to the UI thread. A one-second
 * Timer, started in onResume and cancelled in onPause, repeats the search (throttled), the
 * waypoint update and fillValues. The screen closes through finishActivity, which returns an
 * action code; the direct-to action first saves the nearest airport as NAV1 in shared preferences.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.FirFisChecker;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.QNHSetDlg;
import gps.ils.vor.glasscockpit.location.LocationEngine;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

// A screen which shows details of actual position

public class PositionInfoActivity extends AppCompatActivity {
    /**
     * Compared with a difference of SystemClock.elapsedRealtime values, so it is in milliseconds.
     * With the 1000 ms refresh timer, a new database search can start at most on about every fifth
     * tick.
     */
    private static final int SEARCHING_INTERVAL = 5000; // Cannot search every cycle because it would be to often. Search in this interval.

    /**
     * Holds the boolean returned by LocaleHelper.setScreen and is only passed on to QNHSetDlg.
     */
    private boolean hideUi = false;
    /**
     * Parsed from the ORIG_KEY extra, and null when that extra is missing or empty. It is only
     * formatted into a button label while RouteEngine reports the route as paused or active.
     */
    NavItem navItemRouteOrig = null;
    private NavItem navItemRouteDest = null;

    /**
     * Cached by loadTextViews and written only by the UI-thread runnable that the nearest/FIR/FIS
     * search thread posts.
     */
    TextView firTw;
    TextView fisTw;

    /**
     * An elapsedRealtime timestamp, set just before a search thread starts. The first check
     * compares against 0.
     */
    private long lastNearestSearchingTime = 0;   // Time when last nearest airport searching was done
    /**
     * Replaced in onCreate by the "maxnearestdistance" preference; this initial value applies only
     * until then. It is passed as the search radius to getNearestApt.
     */
    private float nearestRangeMetre = 100000;   // Range what is question airport "nearest"
    /**
     * The search thread replaces this object when an airport is found. fillValues computes the
     * airport's radial, bearing and distance only while its latitude differs from the -1E06
     * marker.
     */
    NavItem nearestNavItem = new NavItem();
    /**
     * Display text for the nearest airport, built by formatNavItemToString on the search thread.
     */
    String nearestName = "...";
    /**
     * These three FIS/FIR results are overwritten by every completed search and read by the label
     * runnable it posts.
     */
    Vhf fisVhf = new Vhf();
    AirspaceItem fisAirspace = new AirspaceItem();
    private AirspaceItem firAirspace = new AirspaceItem();

    /**
     * Read once in onCreate. It decides whether the pressure rows are visible and whether fillQNH
     * writes anything.
     */
    private boolean isBaroAvailable = false;    // Whether barometer/ statemeter is available
    /**
     * Timer ticks call fillValuesAsync only once this is true.
     */
    boolean onCreateFinish = false;     // True for display on create is finished
    /**
     * Non-null only while a timer runs. setTimer returns early when it is set, and killTimer
     * clears it so the next onResume can create a fresh timer.
     */
    private Timer refreshTimer = null;	 // Timer for master refresh cycle
    /**
     * The unit strings below are filled once by setUnits and written into the unit labels.
     */
    private String pressureUnit = "";
    private String directionUnit = "";   // deg. true or deg. magnetic
    private String altitudeUnit = ""; // m, ft or FL
    private String distanceUnit = ""; // m, km or nm
    /**
     * Coordinates of the final destination. They are taken from the destination extra, or else
     * from NAV1; -1E06 means neither was available.
     */
    private double finalDestLat = -1E06;
    private double finalDestLon = -1E06;

    /**
     * Placeholder shown for any value that is absent. setText also puts it in place of an empty
     * string.
     */
    public static final String NONE_VALUE_STRING = "...";
    /**
     * Codes stored under ACTION_KEY in the result intent by finishActivity. NO_ACTION yields
     * RESULT_CANCELED, and the other two yield RESULT_OK.
     */
    public static final int NO_ACTION = 0;  // Action flags to parent activity
    public static final int ACTION_ROUTE = 1;
    public static final int ACTION_DIRECT_TO = 2;

    /**
     * Intent extra keys. ORIG_KEY and DEST_KEY carry serialized NavItems that onCreate parses.
     */
    public static final String ACTION_KEY = "PositionAction";
    public static final String ORIG_KEY = "PositionOrigin";
    public static final String DEST_KEY = "PositionDestination";

    /**
     * Request code for AircraftList. onActivityResult reloads the aircraft when it comes back.
     */
    public static final int AIRCRAFT_LIST_ACTIVITY = 10001;

    /**
     * Set on a background thread by fillAircraftAsync. Null makes the aircraft button show the
     * "not selected" text.
     */
    AircraftItem aircraft = null;

    /**
     * Button labels for the route ends. Empty shows the "route not selected" text.
     */
    String orig = "";
    String dest = "";
    /**
     * The NAV1 name and position last copied by setNextWptName. setNextWptNameAsync compares
     * NAV1's coordinates with these to skip redundant work.
     */
    private String nextWptName = "";
    private double nextWptLat = -1E06;
    private double nextWPTLon = -1E06;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context before super so that the activity's resources resolve through the
        // context returned by LocaleHelper.setLanguage.
        super.attachBaseContext(LocaleHelper.setLanguage(newBase));
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LocaleHelper.setScreen receives the layout and its main layout id. It must run before
        // any findViewById below, because they all look up views of this layout.
        hideUi = LocaleHelper.setScreen(this.getClass().getName(),
                this, R.layout.activity_position_info, R.id.mainLayout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // Display should be always on, not to switch to sleep
        // Caches the FIR and FIS views once the layout is set, so the search thread's runnable can
        // write to them.
        loadTextViews();

        // Max distance of nearest airport
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored string is multiplied by 1851.66 to give metres; for example, the default
        // "100.0" gives 185166 m. Float.valueOf throws NumberFormatException if the stored string
        // is not a number.
        nearestRangeMetre = 1851.66f * Float.valueOf(prefs.getString("maxnearestdistance",
                "100.0"));

        // Get parameters to initialise route origin and next waypoint
        String origString = "";
        String destString = "";
        // Both extras come from the same Bundle. A missing key leaves its string empty, which
        // becomes a null NavItem below.
        Intent intent = getIntent();
        if (intent.hasExtra(ORIG_KEY)) {
            Bundle b = intent.getExtras();
            origString = b.getString(ORIG_KEY, "");
        }
        if (intent.hasExtra(DEST_KEY)) {
            Bundle b = intent.getExtras();
            destString = b.getString(DEST_KEY, "");
        }

        if(!origString.isEmpty()) {
            navItemRouteOrig = new NavItem();
            navItemRouteOrig.parse(origString);
        } else {
            navItemRouteOrig = null;
        }

        // A destination from the intent supplies the final destination coordinates. Without one,
        // NAV1's coordinates are used when NAV1 has a name; otherwise they stay at -1E06.
        if(!destString.isEmpty()) {
            navItemRouteDest = new NavItem();
            navItemRouteDest.parse(destString);
            finalDestLat = navItemRouteDest.latitude;
            finalDestLon = navItemRouteDest.longitude;
        } else {
            navItemRouteDest = null;
            // Final destination will be NAV1 if exists
            if(NavigationEngine.nav1 != null && !NavigationEngine.nav1.name.isEmpty()) {
                finalDestLat = NavigationEngine.nav1.latitude;
                finalDestLon = NavigationEngine.nav1.longitude;
            }
        }

        // Must be set before hidePressureValues and fillQNH, since both read it.
        isBaroAvailable = AltitudeEngine.isBaroAvailable();
        hidePressureValues();
        setUnits();
        // These fills and the searches below each run on their own thread and end by posting
        // displayThreadValues. The labels therefore update as each one finishes, in no fixed
        // order.
        fillAircraftAsync();
        fillOriginDestinationAndNextWptNameAsync();
        fillQNH();
        // The first fill runs on the UI thread right away. Nearest-airport values show "..." until
        // the search has set nearestNavItem and a timer tick refills them.
        fillValues();
        searchNearestAptFirFisAsync();  // Filled asynchronously
        setNextWptNameAsync();  // Filled asynchronously
        // Set after the first synchronous fill. The timer, started in onResume after onCreate,
        // then includes fillValuesAsync in every tick.
        onCreateFinish = true;

        // The title bar's back action goes through onCancelPressed; its right action does nothing.
        TitleBarView titleBarView = findViewById(R.id.titleBar);

        titleBarView.setListener(new TitleBarActions()
        {
            @Override
            public void onBackClick()
            {
                onCancelPressed(null);
            }

            @Override public void onRightClick() { }
        });
    };

    // On resume
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with killTimer in onPause, so the one-second refresh runs only while the screen
        // is in the foreground.
        setTimer();   // Set up timer for master refresh cycle
    };

    // On pause
    @Override
    protected void onPause() {
        super.onPause();
        killTimer();
    };

    // Kill refresh timer
    public void killTimer() {
        // cancel stops future ticks, and nulling the field lets setTimer build a new timer on the
        // next resume. Any exception is only printed.
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onCancelPressed(View view) {
        // Routes through the back dispatcher without calling finishActivity. No result is set
        // here, so the parent receives Android's default RESULT_CANCELED.
        getOnBackPressedDispatcher().onBackPressed();
    }

    public void onQNHButtonPressed(View view) {
        openQNHSetDlg();
    }


    /**
     * Leads to finishActivity saving the nearest airport as NAV1. The button is visible only while
     * the nearest airport has a name.
     */
    public void onNavigateToNearestAPTPressed(View view) {
        finishActivity(ACTION_DIRECT_TO);
    };

    public void onRouteButtonPressed(View view) {
        finishActivity(ACTION_ROUTE);
    };

    // Initialise all text views
    private void loadTextViews(){
        // Looked up after the layout is set; the other views are looked up each time they are
        // written.
        firTw = findViewById(R.id.fir);
        fisTw = findViewById(R.id.fis);
    }

    /**
     * Shows the placeholder as the nearest name and clears the stored airport through
     * NavItem.clean.
     */
    private void resetNearest() {
        nearestName = NONE_VALUE_STRING;
        nearestNavItem.clean();
    }

    // Searching for nearest airport, FIR, FIS
    private void searchNearestAptFirFisAsync() {
        // Do not search when position is not determined yet
        if(NavigationEngine.currLatitude == -1E06F) {
            resetNearest();
            return;
        }
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the throttle.
        long millis = SystemClock.elapsedRealtime();
        if( millis - lastNearestSearchingTime > SEARCHING_INTERVAL ) {  // Check interval before create threads
            // The timestamp is updated before the thread starts, so ticks arriving during a long
            // search do not start a second one.
            lastNearestSearchingTime = millis;
            // In a different thread search nearest airport, FIR and FIS and set labels lately
            new Thread() {
                @Override
                public void run() {
                    FIFDatabase database = new FIFDatabase();
                    final boolean useCloseBaseReadOnly = true;
                    // The database is opened read-only for each search, and closed only on the
                    // path where opening succeeded.
                    if(database.open(useCloseBaseReadOnly,  null)){
                        NavItem nav = database.getNearestApt(nearestRangeMetre,
                                NavigationEngine.currLatitude,
                                NavigationEngine.currLongitude,
                                true, NavItem.getAptDetailArrForSearchingNearestApt());
                        // When no airport lies within range, the previous nearest item and name
                        // stay as they were.
                        if( nav != null ) {
                            nearestNavItem = nav;
                            // Formatting runs on this background thread. The UI refresh is then
                            // posted through displayThreadValuesAsync.
                            nearestName = formatNavItemToString(nearestNavItem);
                            displayThreadValuesAsync();
                        }
                        // The FIR/FIS check uses the same position and runs whether or not an
                        // airport was found.
                        FirFisChecker firFisChecker = new FirFisChecker();
                        firFisChecker.checkAll(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
                        fisAirspace = firFisChecker.getFis();
                        firAirspace = firFisChecker.getFir();
                        fisVhf = firFisChecker.getFisVhf();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may already be destroyed when this runnable
                                // executes; in that case the views are left alone.
                                if ( isDestroyed() )
                                    return;
                                // trim removes the padding when code or name is empty. For
                                // example, empty code and name give "  ", which trims to "", and
                                // setText then shows "...".
                                setText(firTw, (firAirspace.code + "  " + firAirspace.name).trim());
                                // The frequency and call sign are appended on a new line only when
                                // a frequency is present.
                                String fisVhfString = AppUtils.isNullOrEmpty(fisVhf.frequency) ? "" : "\n" +
                                        (fisVhf.frequency + "  " + fisVhf.callSign).trim();
                                setText(fisTw, (fisAirspace.code + "  " + fisAirspace.name).trim() + fisVhfString);
                            }
                        });
                        // Closing here is possible because the posted runnable reads only fields,
                        // not the database.
                        database.close();
                    }
                }
            }.start();
        }
    }

    // Set next waypoint name and position from NavigationEngine.nav1
    private void setNextWptName() {
        // Runs on a background thread. It copies NAV1's formatted name and coordinates when NAV1
        // has a name, and otherwise resets them to "" and -1E06.
        if(NavigationEngine.nav1 != null && !NavigationEngine.nav1.name.isEmpty()){
            nextWptName = formatNavItemToString(NavigationEngine.nav1);
            nextWptLat = NavigationEngine.nav1.latitude;
            nextWPTLon = NavigationEngine.nav1.longitude;
        } else {
            nextWptName = "";
            nextWptLat = -1E06;
            nextWPTLon = -1E06;
        }
    }

    // Display all content on thread
    private void displayThreadValues() {

        // Must run on the UI thread. It re-renders every thread-filled label at once, so a call
        // from any one thread also shows the latest values stored by the others.
        if(aircraft == null ) {
            ((Button) findViewById(R.id.aircraftButton)).setText(getString(R.string.valueLabel_AircraftNotSelected));
        } else {
            ((Button) findViewById(R.id.aircraftButton)).setText(aircraft.callSign + " " + aircraft.name);
        }
        if(orig.isEmpty()) {
            ((Button) findViewById(R.id.originButton)).setText(getString(R.string.valueLabel_RouteNotSelected));

        } else {
            ((Button) findViewById(R.id.originButton)).setText(orig);
        }

        if(dest.isEmpty()) {
            ((Button) findViewById(R.id.destinationButton)).setText(getString(R.string.valueLabel_RouteNotSelected));

        } else {
            ((Button) findViewById(R.id.destinationButton)).setText(dest);
        }

        if(nextWptName.isEmpty()) {
            ((TextView) findViewById(R.id.valueNextWPTName)).setText(NONE_VALUE_STRING);
        } else {
            ((TextView) findViewById(R.id.valueNextWPTName)).setText(nextWptName);
        }

        // An empty nearest name hides the direct-to button as well as showing the placeholder.
        if (nearestNavItem.name.isEmpty()) {
            ((TextView) findViewById(R.id.nearestAPTName)).setText(NONE_VALUE_STRING);
            ((Button) findViewById(R.id.navigateToNearestAPT)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.nearestAPTName)).setText(nearestName);
            ((Button) findViewById(R.id.navigateToNearestAPT)).setVisibility(View.VISIBLE);
        }

    }
    private void displayThreadValuesAsync() {
        // Any background thread may call this. The actual view update is posted to the UI thread
        // and skipped once the activity is destroyed.
        runOnUiThread(()-> {
                if( isDestroyed() )
                    return;
                displayThreadValues();
            }
        );
    }

    private void fillAircraftAsync() {
        new Thread() {
            @Override
            public void run() {
                // Loads the active aircraft off the UI thread. This also runs again after
                // AircraftList returns.
                aircraft = AircraftItem.getActiveAircraft(PositionInfoActivity.this);
                displayThreadValuesAsync();
            }
        }.start();

    }
    private void fillOriginDestinationAndNextWptNameAsync() {
        new Thread() {
            @Override
            public void run() {
                // Labels come from the intent's NavItems only while a route is paused or active;
                // otherwise both are cleared. A null NavItem leaves its label unchanged.
                if(RouteEngine.isPausedOrActive()) {
                    if(navItemRouteOrig !=null) {
                        // formatNavItemToButton can query the database, so it runs on this thread
                        // rather than the UI thread.
                        orig = formatNavItemToButton(navItemRouteOrig);
                    }
                    if(navItemRouteDest !=null) {
                        dest = formatNavItemToButton(navItemRouteDest);
                    }
                } else {
                    orig = "";
                    dest = "";
                }
                displayThreadValuesAsync();
            }
        }.start();
    }

    // Fill QNH
    void fillQNH() {
        // Writes only when a barometer is available, because otherwise the QNH rows are hidden.
        // The QNH dialog listener calls this again after a change.
        if( isBaroAvailable ) {
            // The same QNH string fills both the button, with the pressure unit appended, and the
            // value row.
            String qnhString = AltitudeEngine.GetQNHString(AltitudeEngine.mPressureUnit);
            ((Button) findViewById(R.id.QNHButton)).setText(qnhString + " " + pressureUnit);
            ((TextView) findViewById(R.id.valueQNH)).setText(qnhString);
        }
    }

    // Fill values
    private void fillValues() {

        // Runs on the UI thread at start and on each timer tick. Every value is checked against
        // the -1E06 marker, or against > 0 for times, and shown as "..." when absent.
        double rdl_true;
        double rdl_mag; // magnetic

        // The radial is the bearing from the nearest airport to the current position, with
        // arguments reversed relative to the bearing below. The compass-point text uses the true
        // value. For magnetic display the declination is subtracted when known; for example, true
        // 100 with declination 4 gives 96 before repairCourse.
        if (NavigationEngine.currLatitude != -1E06F && nearestNavItem.latitude != -1E06) {
            // True course
            rdl_true = NavigationEngine.repairCourse(NavigationEngine.getBearingTo(nearestNavItem.latitude,
                    nearestNavItem.longitude, NavigationEngine.currLatitude, NavigationEngine.currLongitude));
            ((TextView) findViewById(R.id.geoDirNearestAirportRDL)).setText(NavigationEngine.getGeoDirectionString((float) rdl_true, false));
            // Magn./true
            rdl_mag = NavigationEngine.isDirMagnetic && ( NavigationEngine.currDeclination != -1E06F) ?
                    NavigationEngine.repairCourse(rdl_true - NavigationEngine.currDeclination) :  rdl_true;
            ((TextView) findViewById(R.id.valueNearestAirportRDL)).setText(NavItem.getCourseString((float)rdl_mag));
        } else {
            ((TextView) findViewById(R.id.valueNearestAirportRDL)).setText(NONE_VALUE_STRING);
            ((TextView) findViewById(R.id.geoDirNearestAirportRDL)).setText(NONE_VALUE_STRING);
        }

        double bearing;
        // The bearing runs from the current position to the nearest airport, and is converted to
        // magnetic in the same way as the radial.
        if (NavigationEngine.currLatitude != -1E06F && nearestNavItem.latitude != -1E06) {
            // True course
            bearing = NavigationEngine.repairCourse(NavigationEngine.getBearingTo(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
                    nearestNavItem.latitude, nearestNavItem.longitude));
            ((TextView) findViewById(R.id.geoDirNearestAirportBRG)).setText(NavigationEngine.getGeoDirectionString((float) bearing, false));
            // Magn./true
            bearing = NavigationEngine.isDirMagnetic && ( NavigationEngine.currDeclination != -1E06F) ?
                    NavigationEngine.repairCourse(bearing - NavigationEngine.currDeclination) :  bearing;
            ((TextView) findViewById(R.id.valueNearestAirportBRG)).setText(NavItem.getCourseString((float)bearing));
        } else {
            ((TextView) findViewById(R.id.valueNearestAirportBRG)).setText(NONE_VALUE_STRING);
            ((TextView) findViewById(R.id.geoDirNearestAirportBRG)).setText(NONE_VALUE_STRING);
        }

        if (NavigationEngine.currLatitude != -1E06F && nearestNavItem.latitude != -1E06) {
            // The distance in metres is divided by 1000 to give km, then converted from unit code
            // 1 to the user's unit. Rounding to two decimals turns 12.3456 into
            // Math.round(1234.56) = 1235, so it shows "12.35". The decimal separator follows the
            // default locale used by String.format.
            double distM = NavigationEngine.getDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
                    nearestNavItem.latitude, nearestNavItem.longitude);
            distM = distM / 1000; // km
            double dme = NavigationEngine.convertDist(distM, 1, NavigationEngine.getDistUnit());
            ((TextView) findViewById(R.id.valueNearestAirportDME)).setText(String.format("%.2f", (float)(Math.round(dme * 100) / 100f)));
        } else {
            ((TextView) findViewById(R.id.valueNearestAirportDME)).setText(NONE_VALUE_STRING);
        }

        // The NAV1 radial and bearing come precomputed from NavigationEngine. The magnetic or true
        // value is picked by the direction setting, and the compass-point text always uses the
        // true value.
        if (NavigationEngine.rdl1_true != -1E06F) {
            if (NavigationEngine.isDirMagnetic) {
                ((TextView) findViewById(R.id.valueNextWPT_RDL)).setText(NavItem.getCourseString(NavigationEngine.rdl1_mag));
            } else {
                ((TextView) findViewById(R.id.valueNextWPT_RDL)).setText(NavItem.getCourseString(NavigationEngine.rdl1_true));
            }
            ((TextView) findViewById(R.id.geoDirNextWPT_RDL)).setText(NavigationEngine.getGeoDirectionString(NavigationEngine.rdl1_true, false));
        } else {
            ((TextView) findViewById(R.id.valueNextWPT_RDL)).setText(NONE_VALUE_STRING);
            ((TextView) findViewById(R.id.geoDirNextWPT_RDL)).setText("");
        }
        if (NavigationEngine.brg1_true != -1E06F) {
            if (NavigationEngine.isDirMagnetic) {
                ((TextView) findViewById(R.id.valueNextWPT_BRG)).setText(NavItem.getCourseString(NavigationEngine.brg1_mag));
            } else {
                ((TextView) findViewById(R.id.valueNextWPT_BRG)).setText(NavItem.getCourseString(NavigationEngine.brg1_true));
            }
            ((TextView) findViewById(R.id.geoDirNextWPT_BRG)).setText(NavigationEngine.getGeoDirectionString(NavigationEngine.brg1_true, false));
        } else {
            ((TextView) findViewById(R.id.valueNextWPT_BRG)).setText(NONE_VALUE_STRING);
            ((TextView) findViewById(R.id.geoDirNextWPT_BRG)).setText("");
        }

        // The km field serves only as the presence check; the figure shown comes from getDme1.
        if (NavigationEngine.dme1_km != -1E06F) {
            ((TextView) findViewById(R.id.valueNextWPT_DME)).setText(String.format("%.2f", (float)(Math.round(NavigationEngine.getDme1() * 100) / 100f)));
        } else {
            ((TextView) findViewById(R.id.valueNextWPT_DME)).setText(NONE_VALUE_STRING);
        }

        // The ETA appears only when NAV1 has a name and the ETA is positive. It is formatted in
        // GMT as hours and minutes.
        if (NavigationEngine.nav1 == null || NavigationEngine.nav1.name.isEmpty()) {
            ((TextView) findViewById(R.id.valueNextWPT_ETA)).setText(NONE_VALUE_STRING);
        } else {
            if (NavigationEngine.nav1Eta > 0) {
                ((TextView) findViewById(R.id.valueNextWPT_ETA)).setText(get24TimeStringNoSeconds(NavigationEngine.nav1Eta, TimeZone.getTimeZone("GMT")));
            } else {
                ((TextView) findViewById(R.id.valueNextWPT_ETA)).setText(NONE_VALUE_STRING);
            }
        }

        // The getter is called twice, once for the presence check and once for the value shown.
        if (AltitudeEngine.getAltitude(NavigationEngine.getAltUnit()) != -1E06F) {
            ((TextView) findViewById(R.id.topTableAltitude)).setText("" + Math.round(AltitudeEngine.getAltitude(NavigationEngine.getAltUnit())));
        } else {
            ((TextView) findViewById(R.id.topTableAltitude)).setText(NONE_VALUE_STRING);
        }
        if (AltitudeEngine.isBaroAvailableForTerrain()) {
            ((TextView) findViewById(R.id.topTableAltitudeSource)).setText(R.string.valueLabel_Baro);
        } else {
            ((TextView) findViewById(R.id.topTableAltitudeSource)).setText(R.string.valueLabel_GPS);
        }
        if (AltitudeEngine.GetFL() != -1E06F) {
            ((TextView) findViewById(R.id.topTableFL)).setText(String.valueOf(Math.round(AltitudeEngine.GetFL())));
        } else {
            ((TextView) findViewById(R.id.topTableFL)).setText(NONE_VALUE_STRING);
        }

        // gs_kmh is the presence check, and getGs supplies the shown speed. For track, trk_mag
        // likewise gates both the magnetic and the true display.
        if (NavigationEngine.gs_kmh != -1E06F) {
            ((TextView) findViewById(R.id.valueGS)).setText(String.valueOf(Math.round(NavigationEngine.getGs())));
        } else {
            ((TextView) findViewById(R.id.valueGS)).setText(NONE_VALUE_STRING);
        }
        if (NavigationEngine.trk_mag != -1E06F) {
            if (NavigationEngine.isDirMagnetic) {
                ((TextView) findViewById(R.id.valueTRK)).setText(NavItem.getCourseString(NavigationEngine.trk_mag));
            } else {
                ((TextView) findViewById(R.id.valueTRK)).setText(NavItem.getCourseString(NavigationEngine.trk_true));
            }
        } else {
            ((TextView) findViewById(R.id.valueTRK)).setText(NONE_VALUE_STRING);
        }

        // In MGRS format, one combined coordinate string fills the LAT row, the LON row and the
        // latitude unit are hidden, and the label becomes "POS". Any other format code except 0
        // hides both unit labels before latitude and longitude are written separately.
        if (NavigationEngine.currLatitude != -1E06F) {
            if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
                ((TextView) findViewById(R.id.valueLAT)).setText(AppUtils.formatCoordinate(
                        NavigationEngine.currLatitude,
                        NavigationEngine.currLongitude,
                        FIFActivity.coordinateUnit));
                ((TableRow) findViewById(R.id.rowLON)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.unitLAT)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.descriptionLAT)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, false));
                ((TextView) findViewById(R.id.labelLAT)).setText("POS");
            } else {
                // Units show/hide
                if( FIFActivity.coordinateUnit != 0 ) {
                    ((TextView) findViewById(R.id.unitLAT)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.unitLON)).setVisibility(View.GONE);
                }
                ((TextView) findViewById(R.id.valueLAT)).setText(AppUtils.formatCoordinate(NavigationEngine.currLatitude, FIFActivity.coordinateUnit, true));
                ((TextView) findViewById(R.id.valueLON)).setText(AppUtils.formatCoordinate(NavigationEngine.currLongitude, FIFActivity.coordinateUnit, false));
            }
        } else {
            ((TextView) findViewById(R.id.valueLAT)).setText(NONE_VALUE_STRING);
            ((TextView) findViewById(R.id.valueLON)).setText(NONE_VALUE_STRING);
        }

        // Detail unit 1 shows metres and 0 shows feet. Any other code leaves the previous text in
        // place.
        if(NavigationEngine.acc_m != -1E06F) {
            switch (NavigationEngine.getDistDetailUnit()) {
                case 1:
                    ((TextView) findViewById(R.id.valueACC)).setText(String.valueOf(Math.round(NavigationEngine.acc_m)));
                    break;
                case 0:
                    ((TextView) findViewById(R.id.valueACC)).setText(String.valueOf(Math.round(NavigationEngine.acc_ft)));
                    break;
            }
        } else {
            ((TextView) findViewById(R.id.valueACC)).setText(NONE_VALUE_STRING);
        }
        // The GPS altitude, GPS FL and GPS AGL rows below follow the same marker-check-then-round
        // pattern.
        if ( AltitudeEngine.getCorrectedAltitude(NavigationEngine.getAltUnit()) != -1E06F) {
            ((TextView) findViewById(R.id.valueGPS_ALT)).setText(String.valueOf(Math.round(AltitudeEngine.getCorrectedAltitude(NavigationEngine.getAltUnit()))));
        } else {
            ((TextView) findViewById(R.id.valueGPS_ALT)).setText(NONE_VALUE_STRING);
        }
        if (AltitudeEngine.GetGPSFL() != -1E06F) {
            ((TextView) findViewById(R.id.valueGPS_FL)).setText(String.valueOf(Math.round(AltitudeEngine.GetGPSFL())));
        } else {
            ((TextView) findViewById(R.id.valueGPS_FL)).setText(NONE_VALUE_STRING);
        }

        if (AltitudeEngine.GetGPSAGL() != -1E06F) {
            ((TextView) findViewById(R.id.valueGPS_AGL)).setText(String.valueOf(Math.round(AltitudeEngine.GetGPSAGL())));
        } else {
            ((TextView) findViewById(R.id.valueGPS_AGL)).setText(NONE_VALUE_STRING);
        }

        // BARO
        if (AltitudeEngine.getBaroAlt(NavigationEngine.getAltUnit()) != -1E06F) {
            ((TextView) findViewById(R.id.valueBaroALT)).setText(String.valueOf(Math.round(AltitudeEngine.getBaroAlt(NavigationEngine.getAltUnit()))));
        } else {
            ((TextView) findViewById(R.id.valueBaroALT)).setText(NONE_VALUE_STRING);
        }

        if (AltitudeEngine.GetFL() != -1E06F) {
            ((TextView) findViewById(R.id.valueFL)).setText(String.valueOf(Math.round(AltitudeEngine.GetFL())));
        } else {
            ((TextView) findViewById(R.id.valueFL)).setText(NONE_VALUE_STRING);
        }

        if (AltitudeEngine.GetBaroAGL(NavigationEngine.getAltUnit()) != -1E06F) {
            ((TextView) findViewById(R.id.valueBaroAGL)).setText(String.valueOf(Math.round(AltitudeEngine.GetBaroAGL(NavigationEngine.getAltUnit()))));
        } else {
            ((TextView) findViewById(R.id.valueBaroAGL)).setText(NONE_VALUE_STRING);
        }

        if (AltitudeEngine.getVS(NavigationEngine.getVerticalSpeedUnit()) != -1E06F) {
            ((TextView) findViewById(R.id.valueBaroVSI)).setText(String.valueOf(Math.round(AltitudeEngine.getVS(NavigationEngine.getVerticalSpeedUnit()))));
        } else {
            ((TextView) findViewById(R.id.valueBaroVSI)).setText(NONE_VALUE_STRING);
        }
        if (AltitudeEngine.GetStatPressureAve(NavigationEngine.getVerticalSpeedUnit()) != -1E06F) {
            ((TextView) findViewById(R.id.valuePRE)).setText(String.valueOf(Math.round(AltitudeEngine.GetStatPressureAve(AltitudeEngine.mPressureUnit))));
        } else {
            ((TextView) findViewById(R.id.valuePRE)).setText(NONE_VALUE_STRING);
        }

        // The lower table repeats the NAV1 bearing and distance, and adds the elapsed time, shown
        // as h:m:s when positive.
        if(NavigationEngine.brg1_true != -1E06F) {
            if (NavigationEngine.isDirMagnetic) {
                ((TextView) findViewById(R.id.valueBRG1)).setText(NavItem.getCourseString(NavigationEngine.brg1_mag));
            } else {
                ((TextView) findViewById(R.id.valueBRG1)).setText(NavItem.getCourseString(NavigationEngine.brg1_true));
            }
        } else {
            ((TextView) findViewById(R.id.valueBRG1)).setText(NONE_VALUE_STRING);
        }
        // WPT1 DME
        if (NavigationEngine.dme1_km != -1E06F) {
            ((TextView) findViewById(R.id.valueDME1)).setText(String.format("%.2f", (float)(Math.round(NavigationEngine.getDme1() * 100) / 100f)));
        } else {
            ((TextView) findViewById(R.id.valueDME1)).setText(NONE_VALUE_STRING);
        }
        // WPT1 ET
        if (NavigationEngine.nav1Et > 0) {
            ((TextView) findViewById(R.id.valueET1)).setText(Tools.FormatHourMinuteSecond(NavigationEngine.nav1Et));
        } else {
            ((TextView) findViewById(R.id.valueET1)).setText(NONE_VALUE_STRING);
        }

        // WPT2 BRG
        if(NavigationEngine.brg2_true != -1E06F) {
            if (NavigationEngine.isDirMagnetic) {
                ((TextView) findViewById(R.id.valueBRG2)).setText(NavItem.getCourseString(NavigationEngine.brg2_mag));
            } else {
                ((TextView) findViewById(R.id.valueBRG2)).setText(NavItem.getCourseString(NavigationEngine.brg2_true));
            }
        } else {
            ((TextView) findViewById(R.id.valueBRG2)).setText(NONE_VALUE_STRING);
        }
        // WPT2 DME
        if(NavigationEngine.dme2_km != -1E06F) {
            ((TextView) findViewById(R.id.valueDME2)).setText(String.format("%.2f", (float)(Math.round(NavigationEngine.getDme2() * 100) / 100f)));
        } else {
            ((TextView) findViewById(R.id.valueDME2)).setText(NONE_VALUE_STRING);
        }
        // WPT2 ET
        if (NavigationEngine.nav2Et > 0) {
            ((TextView) findViewById(R.id.valueET2)).setText(Tools.FormatHourMinuteSecond(NavigationEngine.nav2Et));
        } else {
            ((TextView) findViewById(R.id.valueET2)).setText(NONE_VALUE_STRING);
        }

        // UTC and local time are blanked while the simulator is active. Otherwise the same utc
        // instant is formatted in GMT and in the device's default zone.
        if (LocationEngine.isSimulatorActive()) {
            ((TextView) findViewById(R.id.valueUTC)).setText(NONE_VALUE_STRING);
        } else if (NavigationEngine.utc > 0) {
            ((TextView) findViewById(R.id.valueUTC)).setText(get24TimeString(NavigationEngine.utc, TimeZone.getTimeZone("GMT")));
        } else {
            ((TextView) findViewById(R.id.valueUTC)).setText(NONE_VALUE_STRING);
        }
        if (LocationEngine.isSimulatorActive()) {
            ((TextView) findViewById(R.id.valueLT)).setText(NONE_VALUE_STRING);
        } else if (NavigationEngine.utc > 0) {
            ((TextView) findViewById(R.id.valueLT)).setText(get24TimeString(NavigationEngine.utc, TimeZone.getDefault()));
        } else {
            ((TextView) findViewById(R.id.valueLT)).setText(NONE_VALUE_STRING);
        }

        // Logbook time is shown as h:m:s only when positive.
        if (LogbookEngine.getLog()>0) {
            ((TextView) findViewById(R.id.valueLOG)).setText(Tools.FormatHourMinuteSecond(LogbookEngine.getLog()));
        } else {
            ((TextView) findViewById(R.id.valueLOG)).setText(NONE_VALUE_STRING);
        }

        // Sunrise and sunset are each shown twice: in GMT here, and in the device's default zone
        // in the two rows that follow.
        if (NavigationEngine.sr > 0) {
            ((TextView) findViewById(R.id.valueSR)).setText(get24TimeString(NavigationEngine.sr, TimeZone.getTimeZone("GMT")));
        } else {
            ((TextView) findViewById(R.id.valueSR)).setText(NONE_VALUE_STRING);
        }
        if (NavigationEngine.ss > 0) {
            ((TextView) findViewById(R.id.valueSS)).setText(get24TimeString(NavigationEngine.ss, TimeZone.getTimeZone("GMT")));
        } else {
            ((TextView) findViewById(R.id.valueSS)).setText(NONE_VALUE_STRING);
        }
        if (NavigationEngine.sr > 0) {
            ((TextView) findViewById(R.id.valueSR_LT)).setText(get24TimeString(NavigationEngine.sr, TimeZone.getDefault()));
        } else {
            ((TextView) findViewById(R.id.valueSR_LT)).setText(NONE_VALUE_STRING);
        }
        if (NavigationEngine.ss > 0) {
            ((TextView) findViewById(R.id.valueSS_LT)).setText(get24TimeString(NavigationEngine.ss, TimeZone.getDefault()));
        } else {
            ((TextView) findViewById(R.id.valueSS_LT)).setText(NONE_VALUE_STRING);
        }
        // Declination is rounded to one decimal; for example, 3.456 becomes Math.round(34.56) =
        // 35, then 3.5.
        if(NavigationEngine.currDeclination != -1E06F) {
            ((TextView) findViewById(R.id.valueVAR)).setText(String.valueOf((float)(Math.round(NavigationEngine.currDeclination * 10) / 10f)));
        } else {
            ((TextView) findViewById(R.id.valueVAR)).setText(NONE_VALUE_STRING);
        }
        // Terrain elevation and geoid height are rounded to whole units.
        if(AltitudeEngine.GetTerrainElev() != -1E06F) {
            ((TextView) findViewById(R.id.valueELE)).setText(String.valueOf(Math.round(AltitudeEngine.GetTerrainElev())));
        } else {
            ((TextView) findViewById(R.id.valueELE)).setText(NONE_VALUE_STRING);
        }
        if(AltitudeEngine.getGeoidHeight() != -1E06F) {
            ((TextView) findViewById(R.id.valueGAL)).setText(String.valueOf(Math.round(AltitudeEngine.getGeoidHeight())));
        } else {
            ((TextView) findViewById(R.id.valueGAL)).setText(NONE_VALUE_STRING);
        }
    }

    void fillValuesAsync() {
        // Called from the Timer thread, so the refresh is posted to the UI thread and dropped once
        // the activity is destroyed.
        runOnUiThread(()-> {
            if( isDestroyed() )
                return;
            fillValues();
            }
        );
    }

    void setNextWptNameAsync() {
        // Do not perform if nextWPT is the same as shown
        // Just for performance
        if( NavigationEngine.nav1 != null && nextWptLat == NavigationEngine.nav1.latitude  && nextWPTLon == NavigationEngine.nav1.longitude)
            return;

        new Thread() {
            @Override
            public void run() {
                setNextWptName();
                displayThreadValuesAsync();
            }
        }.start();
    }


    // Empty text is displayed as "..."
    public void setText(TextView textView, String text)
    {
        // A null view is ignored. text must be non-null, since isEmpty is called on it.
        if( textView == null )
            return;

        if ( text.isEmpty() )
            text = NONE_VALUE_STRING;
        textView.setText(text);
    }

    // Converting date to 24 hour format in given timezone
    private static String get24TimeString(long time, TimeZone timeZone){
        // The Calendar is built in the given zone, so the same instant yields different hours per
        // zone. For example, time 0 in GMT gives 0, 0, 0 for hour, minute and second.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        return (Tools.FormatHourMinuteSecond(
                calendar.get(Calendar.HOUR_OF_DAY), //Hour in 24h format
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)));
    }

    /**
     * Same conversion as above, but only hour and minute are passed to the formatter.
     */
    private static String get24TimeStringNoSeconds(long time, TimeZone timeZone){
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        return (Tools.FormatHourAndMinute(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)));
    }

    /**
     * A single visibility value is applied to the QNH layout and to every barometric row.
     */
    private void hidePressureValues(){
        int visibility =  View.GONE;
        if( isBaroAvailable ) {
            visibility = View.VISIBLE;
        }
        ((LinearLayout) findViewById(R.id.layoutQNH)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowFLUpperTable)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowBaroALT)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowFL)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowBaroAGL)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowBaroVSI)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowQNH)).setVisibility(visibility);
        ((TableRow) findViewById(R.id.rowPRE)).setVisibility(visibility);
    }

    // Sets/ resets the timer for master refresh cycle
    public void setTimer() {
        // The guard keeps repeated resumes from stacking timers. The first tick runs immediately,
        // then every 1000 ms on the Timer's own thread, which is why only the Async variants are
        // called from it.
        if (refreshTimer != null) return;
        refreshTimer = new Timer();

        refreshTimer.schedule(new TimerTask() {
            public void run() {
               searchNearestAptFirFisAsync();
                setNextWptNameAsync();
               // fillValues touches views, so it is posted through fillValuesAsync and called only
               // after onCreate has finished.
               if ( onCreateFinish )
                   fillValuesAsync();
            }
        }, 0, 1000);
    };

    private void openQNHSetDlg() {
        // Opens only one QNH dialog at a time. Its listener refreshes the QNH button and value,
        // and the dialog is not shown if the activity is already finishing.
        if (!QNHSetDlg.IsAlreadyOpened()) {
            QNHSetDlg qnhSetDlg = new QNHSetDlg(this, new QNHSetDlg.OnQNHSetListener() {
                public void QNHChaged() {
                    fillQNH();
                }
            }, hideUi);
            if ( isFinishing())
                return;
            qnhSetDlg.show();
        }
    }

    public void onOptionMenuPressed(View view){
    }

    // Return to parent with given action
    @Override
    public void finishActivity(int action) {
        // Overrides Activity.finishActivity(int), whose parameter the platform uses as a request
        // code; here it carries the action code instead.
        Intent intent=new Intent();

        // The action is always put into the extras. A value outside the three cases sets no result
        // but still finishes.
        intent.putExtra(ACTION_KEY, action);
        switch (action) {
            case NO_ACTION:
                setResult(RESULT_CANCELED, intent);
                break;
            case ACTION_ROUTE:
                setResult(RESULT_OK, intent);
                break;
            case ACTION_DIRECT_TO:
                // Saves the nearest airport, serialized with its item id, as NAV1 in the default
                // preferences before returning RESULT_OK.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                NavItemList.saveNav1ToPreferences(sp, nearestNavItem.serialize(), true, nearestNavItem.itemId);
                setResult(RESULT_OK, intent);
                break;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The aircraft is reloaded whatever the result code, so a cancelled list still refreshes
        // the button.
        switch (requestCode) {
            case AIRCRAFT_LIST_ACTIVITY:
                fillAircraftAsync();
                break;
        }
    }

    public void onAircraftButtonPressed(View view){
        Intent intent = new Intent(this, AircraftList.class);
        // The AircraftList screen is opened with the "SelectItemPossible" extra set to true.
        intent.putExtra("SelectItemPossible", true);
        startActivityForResult(intent, AIRCRAFT_LIST_ACTIVITY);
    }

    /**
     * Builds "ICAO, name"; either part is left out when its field is empty, and the comma appears
     * only when both exist. Item types 0, 3 and 7 prefer the name found in the database by ICAO,
     * falling back to the item's name. Type 8 shows the notes instead of the name. Because of the
     * database lookup, it is called from background threads.
     */
    private String formatNavItemToButton(NavItem navItem) {
        String res = "";
        if ( !navItem.icao.isEmpty() ) {
            res += navItem.icao;
        }
        if ( !navItem.name.isEmpty() ) {
            if (!res.isEmpty())
                res += ", ";
            switch (navItem.itemType) {
                case 0:
                case 3:
                case 7:
                    // Prefer the airport name looked up by ICAO code
                    if (navItem.icao.isEmpty())
                        res += navItem.name;
                    else {
                        FIFDatabase database = new FIFDatabase();
                        if (database.openForReadOnly()) {
                            String name = database.getAirportNameFromIcao(navItem.icao, false);
                            database.close();
                            if (name ==null || name.isEmpty())
                                res += navItem.name;
                            else
                                res += name;
                        }
                        else
                            res += navItem.name;
                    }
                    break;
                case 8:
                    res += navItem.notes;
                    break;
                default:
                    res += navItem.name;
            }
        }
        return res;
    }

    /**
     * Same layout as formatNavItemToButton, but without the database lookup. Type 8 still
     * substitutes the notes, and only when the name is non-empty.
     */
    String formatNavItemToString(NavItem navItem) {
        String res = "";
        if ( !navItem.icao.isEmpty() ) {
            res += navItem.icao;
        }
        if ( !navItem.name.isEmpty() ) {
            if (!res.isEmpty())
                res += ", ";
            if( navItem.itemType == 8 )
                res += navItem.notes;
            else
                res += navItem.name;
        }
        return res;
    }

    // Update units according preferences
    private void setUnits(){
        // Called once from onCreate, so the unit labels keep these values for the life of the
        // activity, while fillValues re-reads the units on every tick.
        pressureUnit = AltitudeEngine.GetCurrentPressureUnit();	// hPa or inHg
        altitudeUnit = NavigationEngine.getAltUnitStr();		    // m or ft
        distanceUnit = NavigationEngine.getDistUnitStr();	     	// m, km, nm or sm
        if (NavigationEngine.isDirMagnetic) {
            directionUnit = getString(R.string.unit_mag);
        } else {
            directionUnit = getString(R.string.unit_true);
        }

        ((TextView) findViewById(R.id.unitNearestAirportRDL)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitNearestAirportBRG)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitNearestAirportDME)).setText(distanceUnit);

        ((TextView) findViewById(R.id.unitNextWPT_RDL)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitNextWPT_BRG)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitNextWPT_DME)).setText(distanceUnit);
        ((TextView) findViewById(R.id.topTableAltitudeUnit)).setText(altitudeUnit);
        ((TextView) findViewById(R.id.unitGS)).setText(NavigationEngine.getSpeedUnitStr());    	// km/h (kph), mph or kt
        ((TextView) findViewById(R.id.unitTRK)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitPRC)).setText(NavigationEngine.getDistDetailUnitStr());
        ((TextView) findViewById(R.id.unitGPS_ALT)).setText(altitudeUnit);
        ((TextView) findViewById(R.id.unitGPS_AGl)).setText(altitudeUnit);
        ((TextView) findViewById(R.id.unitBaroALT)).setText(altitudeUnit);
        ((TextView) findViewById(R.id.unitBaroAGL)).setText(altitudeUnit);
        ((TextView) findViewById(R.id.unitBaroVSI)).setText(NavigationEngine.getVerticalSpeedUnitStr());    // ft/min or m/s
        ((TextView) findViewById(R.id.unitQNH)).setText(pressureUnit);
        ((TextView) findViewById(R.id.unitPRE)).setText(pressureUnit);
        ((TextView) findViewById(R.id.unitBRG1)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitDME1)).setText(distanceUnit);
        ((TextView) findViewById(R.id.unitBRG2)).setText(directionUnit);
        ((TextView) findViewById(R.id.unitDME2)).setText(distanceUnit);
        ((TextView) findViewById(R.id.unitGAL)).setText(altitudeUnit);
        ((TextView) findViewById(R.id.unitELE)).setText(altitudeUnit);
    }

}
