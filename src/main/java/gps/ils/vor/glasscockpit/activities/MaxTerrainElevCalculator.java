/*
 * Computes the highest terrain and obstacle elevation inside a strip of chosen width running
 * between a From point and a To point, then shows the result. Each point can be typed in, taken
 * from the GPS position, the active NAV1 waypoint, a nav-item picker or the launching intent's
 * extras, and applyWaypoint writes every one of them into the same edit fields. calculate
 * validates the fields, stores the settings, counts unlicensed uses, locks orientation and hands
 * the shared StripClearanceChecker to a worker thread while a progress dialog is shown.
 * updateResults later writes the checker's maxima, counters and status colour into the views, and
 * finishWithResult returns those values to the caller. The checker and an initialized flag live in
 * a ViewModel, so they survive recreation and intent extras are applied only once.
 */
package gps.ils.vor.glasscockpit.activities;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemCommand;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import geo.NavItem;

import java.util.Locale;

public class MaxTerrainElevCalculator extends base.BaseActivity {

    /**
     * Request codes for the nav-item picker; onActivityResult uses them to tell whether the picked
     * item fills the From point or the To point.
     */
    private static final int NAVITEM_LIST_ACTIVITY_FROM = 10100;
    private static final int NAVITEM_LIST_ACTIVITY_TO = 10101;
    /**
     * Largest strip width calculate accepts. It is ten times the 1851.66 m that calculate checks
     * as the 1 NM minimum distance.
     */
    private static final float MAX_STRIP_WIDTH_METRES = 18516.6F;
    /**
     * Largest strip overlap calculate accepts, twice the same 1851.66 m.
     */
    private static final float MAX_STRIP_OVERLAP_METRES = 3703.32F;
    /**
     * Boolean intent extra; when true on first creation, onCreate starts calculate at once and
     * updateResults then scrolls to the results.
     */
    public static final String CALCULATE_NOW_KEY = "CalculateNow";
    /**
     * Unlicensed limit; calculate blocks only when the stored counter is already greater than this
     * value.
     */
    private static final int MAX_TRIAL_CALCULATE = 10;

    /**
     * The same object as viewModel.maxTerrain, so results written by the worker survive activity
     * recreation; finishWithResult sets this reference to null.
     */
    private gps.ils.vor.glasscockpit.tools.StripClearanceChecker maxTerrain;
    private MaxTerrainViewModel viewModel;
    /**
     * Returned by setupActivity and passed on to the progress dialog.
     */
    private boolean hideUi = false;
    /**
     * Copied from the view model in onCreate and changed from outside through setInCalculating.
     */
    private boolean isInCalculating = false;
    /**
     * Set only when the intent asked for an immediate calculation; updateResults reads it to
     * decide whether to scroll to the bottom.
     */
    private boolean calculateNow = false;


    /**
     * Holds state that must outlive configuration changes: the checker with its inputs and
     * results, and whether the intent extras have already been consumed.
     */
    public static class MaxTerrainViewModel extends ViewModel {
        public boolean isInCalculating = false;
        public boolean initialized = false;
        public gps.ils.vor.glasscockpit.tools.StripClearanceChecker maxTerrain = new gps.ils.vor.glasscockpit.tools.StripClearanceChecker();
    }

    /**
     * Static accessor giving code outside the instance read access to the private checker
     * reference.
     */
    public static gps.ils.vor.glasscockpit.tools.StripClearanceChecker getMaxTerrain(MaxTerrainElevCalculator calculator)
    // -------------------------------------------------------------------------------------------------------------------
    {
        return calculator.maxTerrain;
    }

    /**
     * Static accessor for the private view model reference.
     */
    public static MaxTerrainViewModel getViewModel(MaxTerrainElevCalculator calculator)
    // --------------------------------------------------------------------------------
    {
        return calculator.viewModel;
    }

    /**
     * Static setter for the private calculating flag; it changes only the activity's copy, not the
     * view model's.
     */
    public static void setInCalculating(MaxTerrainElevCalculator calculator, boolean isInCalculating)
    // ----------------------------------------------------------------------------------------------
    {
        calculator.isInCalculating = isInCalculating;
    }

    /**
     * Wraps the base context with the application locale before the activity is attached, so
     * resources resolve in that language.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(gps.ils.vor.glasscockpit.tools.ActivityHelper.applyLocale(newBase));
    }

    /**
     * This method is called when the sending activity has finished.
     *
     * @param requestCode the integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  the integer result code returned by the child activity through its
     *                    setResult().
     * @param data        an Intent, which can return result data to the caller
     */
    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data)
            // --------------------------------------------------------- ----------------------
    {
        // Only successful picker results are handled; a cancelled picker leaves both points
        // unchanged.
        super.onActivityResult(requestCode, resultCode,  data);
        if (resultCode == Activity.RESULT_OK) {
            // Check the requestCode for correctness
            if ((requestCode == NAVITEM_LIST_ACTIVITY_FROM) || (requestCode == NAVITEM_LIST_ACTIVITY_TO)) {
                if (data != null) {
                    // Get extras from the intent
                    Bundle bundle = data.getExtras();
                    // The picker returns its choice as a JSON command under this key; a missing
                    // key gives an empty string, which fromJson is expected to turn into null.
                    String navCommand = bundle.getString("NavItemList.command", "");
                    // Deserialize navigation command
                    NavItemCommand navigationCommand = NavItemCommand.fromJson(navCommand);
                    // An unparsable command is ignored silently.
                    if (navigationCommand != null) {
                        // Extract navItem form the navigation command
                        NavItem navItem = navigationCommand.navItem;
                        // The request code alone decides which point the item fills; the error
                        // text is shown only if the item has no coordinates.
                        if (requestCode == NAVITEM_LIST_ACTIVITY_FROM) {
                            applyWaypoint((float) navItem.latitude, (float) navItem.longitude,
                                    getString(R.string.maxElevCalc_NoCoordinates), true, navItem.name);
                        } else {
                            applyWaypoint((float) navItem.latitude, (float) navItem.longitude,
                                    getString(R.string.maxElevCalc_NoCoordinates), false, navItem.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout click handler; it only forwards to calculate.
     */
    public void onCalculatePressed(View view)
    // --------------------------------------
    {
        calculate();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    // -----------------------------------------------
    {
        // setupActivity inflates the layout and reports whether the UI should be hidden.
        super.onCreate(savedInstanceState);
        // Setup activity
        hideUi = gps.ils.vor.glasscockpit.tools.ActivityHelper.setupActivity(this.getClass().getName(), this, R.layout.activity_max_terrain_elev_dlg, R.id.mainLayout, true);

        // Obtain instance of the view model
        viewModel = (MaxTerrainViewModel) new androidx.lifecycle.ViewModelProvider(this).get(MaxTerrainViewModel.class);
        // Take the state from the view model instead of creating it, so a recreated activity keeps
        // the last inputs and results.
        maxTerrain = viewModel.maxTerrain;
        isInCalculating = viewModel.isInCalculating;
        // Read the flag before setting it: the first creation sees false and consumes the intent
        // extras, while later recreations see true and skip them.
        boolean initialized = viewModel.initialized;
        viewModel.initialized = true;

        Intent intent = getIntent();
        if (!initialized) {
            // The name extra acts as the marker for a whole waypoint; its coordinates are read
            // with getFloat and an empty error string, so a point without coordinates is skipped
            // without a toast.
            if (intent.hasExtra("WPT1Name")) {
                // Load waypoint
                applyWaypoint(intent.getExtras().getFloat("WPT1Latitude"), intent.getExtras().getFloat("WPT1Longitude"),
                              "", true, intent.getExtras().getString("WPT1Name"));
            }
            if (intent.hasExtra("WPT2Name")) {
                // Load waypoint
                applyWaypoint(intent.getExtras().getFloat("WPT2Latitude"), intent.getExtras().getFloat("WPT2Longitude"),
                              "", false, intent.getExtras().getString("WPT2Name"));
            }
        }

        // Parameters of some views in this activity may be changed from main settings.
        // To make proper GUI we must load this data here:
        ((EditText) findViewById(R.id.editFromlatitude)).setHint(FIFActivity.getCoordinateUnitLabel(true));
        ((EditText) findViewById(R.id.editFromLongitude)).setHint(FIFActivity.getCoordinateUnitLabel(false));

        ((EditText) findViewById(R.id.editTolatitude)).setHint(FIFActivity.getCoordinateUnitLabel(true));
        ((EditText) findViewById(R.id.editToLongitude)).setHint(FIFActivity.getCoordinateUnitLabel(false));

        ((TextView) findViewById(R.id.altitudeStripUnit)).setText(NavigationState.getCurrentDistUnitLabel());
        ((TextView) findViewById(R.id.overlapUnit)).setText(NavigationState.getCurrentDistUnitLabel());

        ((TextView) findViewById(R.id.altitudeUnitTerrain)).setText(NavigationState.getCurrentAltUnitLabel());
        ((TextView) findViewById(R.id.altitudeUnitOBST)).setText(NavigationState.getCurrentAltUnitLabel());
        ((TextView) findViewById(R.id.altitudeUnitTotal)).setText(NavigationState.getCurrentAltUnitLabel());

        // Restore the last used settings; the checkboxes are only ever switched on here, so a
        // stored false keeps the layout's default state.
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        if (settings.getBoolean("MaxTerrainElevCalculatorUseTerrain", true)) {
            ((CheckBox) findViewById(R.id.useTerrain)).setChecked(true);
        }
        if (settings.getBoolean("MaxTerrainElevCalculatorUseOBST", true)) {
            ((CheckBox) findViewById(R.id.useObstacles)).setChecked(true);
        }
        // Stored in metres (default 4000); dividing by 1000 gives kilometres for the conversion,
        // so 4000 m appears as 4.0 when kilometres are the display unit.
        float stripWidth = settings.getFloat("MaxTerrainElevCalculatorstripWidthMetres", 4000.0F);
        stripWidth = NavigationState.convertToCurrentDistance(stripWidth / 1000.0F, NavigationState.KM);
        ((EditText) findViewById(R.id.editStripWidth)).setText(String.format(Locale.getDefault(),
                                                           "%.1f", stripWidth).replace(',', '.'));
        // Overlap is stored and converted the same way, defaulting to 0 m.
        float stripOverlap = settings.getFloat("MaxTerrainElevCalculatorOverlapMetres", 0.0F);
        stripOverlap = NavigationState.convertToCurrentDistance(stripOverlap / 1000.0F, NavigationState.KM);
        ((EditText) findViewById(R.id.editOverlap)).setText(String.format(Locale.getDefault(),
                                                           "%.1f", stripOverlap).replace(',', '.'));

        // TextWatchers to clear GPS source when text is edited
        ((EditText)findViewById(R.id.editFromlatitude)).addTextChangedListener(new FromWaypointTextWatcher(this));
        ((EditText)findViewById(R.id.editFromLongitude)).addTextChangedListener(new FromWaypointTextWatcher(this));
        ((EditText)findViewById(R.id.editTolatitude)).addTextChangedListener(new ToWaypointTextWatcher(this));
        ((EditText)findViewById(R.id.editToLongitude)).addTextChangedListener(new ToWaypointTextWatcher(this));

        // MGRS coordinates fit in a single field, so the longitude inputs are hidden and the
        // latitude labels show the format name instead.
        if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
            // MGRS coordinates
            // From location
            findViewById(R.id.textFromlongitude).setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the input rows at their usual size.
            findViewById(R.id.editFromLongitude).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.textFromLatitude)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
            // To location
            findViewById(R.id.textTolongitude).setVisibility(View.INVISIBLE);
            findViewById(R.id.editToLongitude).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.textToLatitude)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
            // Results
            // Max. Obstacle
            findViewById(R.id.obstacleLongitudeRow).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.terrainElevLatitudeLabel)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
            // Max. Terrain
            findViewById(R.id.terrainElevLongitudeRow).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.obstacleLatitudeLabel)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
        }

        // Check if we should calculate
        if (!initialized && intent.hasExtra(CALCULATE_NOW_KEY)) {
            // Guarded by the initialized check above, so recreating the activity after a rotation
            // does not start the calculation again.
            if (intent.getExtras().getBoolean(CALCULATE_NOW_KEY, false)) {
                calculateNow = true;
                calculate();
            }
        }

        // Create and add event listener
        ((TitleBarView)findViewById(R.id.titleBar)).setListener(new CalculatorButtonListener(this));

        // Handle back by event
        getOnBackPressedDispatcher().addCallback(this, new CalculatorBackPressCallback(this));
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // Null check needed because finishWithResult clears the reference before finish; because
        // the checker is shared through the view model, the flag is set on the same object the
        // worker uses.
        if (maxTerrain != null) maxTerrain.finishImportThread = true;
    }

    /**
     * Puts the current GPS position into the From point; if there is no fix the position holds
     * NONE_FVALUE and the no-fix toast is shown.
     */
    public void onGpsFromPressed(View view)
    // -------------------------------------
    {
        applyWaypoint(gps.ils.vor.glasscockpit.tools.NavigationState.currLatitude,
                      gps.ils.vor.glasscockpit.tools.NavigationState.currLongitude,
                      getString(R.string.dialogs_noGPSFix),
                      true, getString(R.string.maxElevCalc_GPSPosition));
    }

    public void onListFromPressed(View view)
    // -----------------------------
    {
        openNavItemList(NAVITEM_LIST_ACTIVITY_FROM);
    }

    public void onListToPressed(View view)
    // -----------------------------
    {
        openNavItemList(NAVITEM_LIST_ACTIVITY_TO);
    }

    /**
     * Puts the active NAV1 waypoint, with its name, into the To point.
     */
    public void onNextWptPressed(View view)
    // ------------------------------------
    {
        applyWaypoint((float)gps.ils.vor.glasscockpit.tools.NavigationState.nav1.latitude,
                      (float)gps.ils.vor.glasscockpit.tools.NavigationState.nav1.longitude,
                      getString(R.string.maxElevCalc_NoCoordinates),
                            false, gps.ils.vor.glasscockpit.tools.NavigationState.nav1.name);
    }

    public void onOptionMenuPressed(View view)
    // -----------------------------
    {
    }

    /**
     * Handles click on OK button. Finishes activity
     */
    public void onOkPressed(View vieww)
    // ---------------------------------
    {
        // Both buttons end through finishWithResult, so the result intent is built the same way
        // and only the result code differs.
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * Handles click on Cancel button. Finishes activity. Calculations (if are) running)
     * are stopped.
     */
    public void onCancelPressed(View vieww)
    // -------------------------------------
    {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Validates the inputs in a fixed order and returns at the first error with a toast, before
     * anything is saved, counted or started. Only after all checks pass are the settings stored,
     * the trial counter raised, the dialog shown, orientation locked and the worker started.
     */
    public final void calculate()
    // "Calculate" pressed. Start working...
    // -------------------------------------
    {
        // Read from latitude
        double coordinates[] =
                AppUtils.getCoordinatesFromViews(
                        this,
                        getWindow().getDecorView().getRootView(),
                        R.id.editFromlatitude, R.id.editFromLongitude,
                        -1, -1, -1);

        // Null means the From fields could not be parsed in the current coordinate format; index 0
        // is latitude and index 1 longitude.
        if (coordinates == null) {
            // Invalid coordinates. Show info and return
            InfoDialogManager.showToastResource(this, R.string.maxElevCalc_BadWPTCoord, Toast.LENGTH_LONG);
            return;
        }

        // The checker's inputs are overwritten as each step passes, so an early return can leave
        // the From point updated while the other fields keep their old values.
        maxTerrain.fromLatitude = (float)coordinates[0];
        maxTerrain.fromLongitude = (float)coordinates[1];

        // Read To latitude
        coordinates = AppUtils.getCoordinatesFromViews(this, getWindow().getDecorView().getRootView(),
                                                        R.id.editTolatitude, R.id.editToLongitude,
                                                        -1, -1, -1);
        if (coordinates == null) {
            // Invalid coordinates. Show info and return
            InfoDialogManager.showToastResource(this, R.string.maxElevCalc_BadWPTCoord, Toast.LENGTH_LONG);
            return;
        }

        maxTerrain.toLatitude = (float)coordinates[0];
        maxTerrain.toLongitude = (float)coordinates[1];

        // Check distance (minimum 1NM)
        double dist = NavigationState.calculateDistance(maxTerrain.fromLatitude,
                         maxTerrain.fromLongitude, maxTerrain.toLatitude, maxTerrain.toLongitude);
        // Rejects routes shorter than the 1 NM minimum noted above, for example two points 1000 m
        // apart.
        if (dist < 1851.66F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error1));
            return;
        }

        // Read strip width
        try {
            // Float.valueOf throws NumberFormatException on empty or non-numeric text, which the
            // catch turns into a toast.
            maxTerrain.stripWidth_m =
                    Float.valueOf(((EditText) findViewById(R.id.editStripWidth)).getText().toString());
            // Converts from the display unit and multiplies by 1000; the result is compared with
            // the metre limits and saved under the key onCreate reads back as metres.
            maxTerrain.stripWidth_m = NavigationState.convertDistance(
                    maxTerrain.stripWidth_m, NavigationState.getDistUnit(), 1)
                    * 1000.0F;
        } catch (NumberFormatException e) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error2));
            return;
        }

        // The 1 m margin lets a value typed exactly at the limit pass despite float rounding in
        // the unit conversion.
        if (maxTerrain.stripWidth_m > MAX_STRIP_WIDTH_METRES + 1.0F){
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error3));
            return;
        }

        // Zero width is accepted; only negative values are rejected.
        if (maxTerrain.stripWidth_m < 0.0F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error2));
            return;
        }

        // Overlapping strip
        try {
            // Parsed and converted the same way as the width.
            maxTerrain.stripOverlap_m =
                    Float.valueOf(((EditText) findViewById(R.id.editOverlap)).getText().toString());
            maxTerrain.stripOverlap_m = NavigationState.convertDistance(
                    maxTerrain.stripOverlap_m, NavigationState.getDistUnit(), 1)
                    * 1000.0F;
        } catch (NumberFormatException e) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, "Bad Overlap");
            return;
        }

        // Same 1 m margin as the width limit.
        if (maxTerrain.stripOverlap_m > MAX_STRIP_OVERLAP_METRES + 1.0F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error4));
            return;
        }

        if (maxTerrain.stripOverlap_m < 0) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error5));
            return;
        }

        maxTerrain.isTerrainUsed =  ((CheckBox)findViewById(R.id.useTerrain)).isChecked();
        maxTerrain.isObstaclesUsed = ((CheckBox)findViewById(R.id.useObstacles)).isChecked();

        // At least one data source must be enabled, otherwise there would be nothing to search.
        if ((!maxTerrain.isTerrainUsed) && ((!maxTerrain.isObstaclesUsed))) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.maxElevCalc_Error6));
            return;
        }

        // Save parameters
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Settings are saved before the trial check, so they persist even when the trial limit
        // blocks the run.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("MaxTerrainElevCalculatorUseTerrain", maxTerrain.isTerrainUsed);
        editor.putBoolean("MaxTerrainElevCalculatorUseOBST", maxTerrain.isObstaclesUsed);
        editor.putFloat("MaxTerrainElevCalculatorstripWidthMetres", maxTerrain.stripWidth_m);
        editor.putFloat("MaxTerrainElevCalculatorOverlapMetres", maxTerrain.stripOverlap_m);
        // commit writes synchronously, so the values are stored before the worker starts.
        editor.commit();

        // Some trials allowed
        if (!LicenceManager.isUnlocked()) {
            settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
            // Counter of unlicensed runs; for example, a stored 10 still passes and becomes 11,
            // and the next attempt is blocked because 11 > 10.
            int trialNum = settings.getInt("MaxTerrainElevTrialNum1", 0);
            if (trialNum > MAX_TRIAL_CALCULATE) {
                InfoDialogManager.showToast(0, this, getString(R.string.maxElevCalc_Trial) + " " + String.valueOf(MAX_TRIAL_CALCULATE) + "x");
                return;
            }
            // The counter rises before the thread starts, so a run that is later cancelled still
            // counts.
            editor = settings.edit();
            editor.putInt("MaxTerrainElevTrialNum1", trialNum + 1);
            editor.commit();
        }

        // Info important calculation
        ProgressDlg dlg = ProgressDlg.showWithListener(
                this,
                getString(R.string.dialogs_Calculating),
                getString(R.string.dialogs_PleaseWait),
                new MaxTerrainDoneCallback(this), hideUi
        );

        // Lock rotation
        gps.ils.vor.glasscockpit.tools.ActivityHelper.lockOrientation(this);

        // The worker and the dialog's completion callback both get this activity, through which
        // they reach the shared checker and updateResults.
        new MaxTerrainCalcThread(this, dlg).start();
    }

    /**
     * Static and taking the activity, so the completion path can call it with the activity it
     * holds; it touches views, so by Android's rules it must run on the main thread. Elevations
     * arrive in metres and are shown in the current altitude unit, and the total is the higher of
     * the obstacle and terrain values, for example 1200 and 1500 give 1500.
     */
    public static void updateResults(final MaxTerrainElevCalculator activity)
    // ----------------------------------------------------
    {
        // Starts as NONE_FVALUE, so the total shows "???" when neither source gave a value.
        float maxHeight = NavigationState.NONE_FVALUE;

        // OBST
        if (activity.maxTerrain.maxObstacleAltitude != NavigationState.NONE_FVALUE) {
            // The obstacle value sets maxHeight first; the terrain value below replaces it only if
            // it is higher.
            maxHeight = gps.ils.vor.glasscockpit.tools.NavigationState.convertAltitudeToCurrentUnit(activity.maxTerrain.maxObstacleAltitude, NavigationState.M);
            ((TextView)activity.findViewById(R.id.maxOBSTName)).setText(activity.maxTerrain.maxObstacleName);
            ((TextView)activity.findViewById(R.id.maxOBSTaltitude)).setText(String.valueOf(Math.round(maxHeight)));
            AppUtils.setCoordinateViews(activity.getWindow().getDecorView().getRootView(),
                                         R.id.OBSTLatitude, R.id.OBSTLongitude,
                                         activity.maxTerrain.maxObstacleLatitude, activity.maxTerrain.maxObstacleLongitude);
        } else {
            ((TextView)activity.findViewById(R.id.maxOBSTName)).setText(R.string.maxElevCalc_NotFound);
            ((TextView)activity.findViewById(R.id.maxOBSTaltitude)).setText("");
            ((TextView)activity.findViewById(R.id.OBSTLatitude)).setText("");
            ((TextView)activity.findViewById(R.id.OBSTLongitude)).setText("");
        }

        // Terrain
        if (activity.maxTerrain.maxTerrainAltitude != NavigationState.NONE_FVALUE){
            // Converted into the current altitude unit before it is compared with the converted
            // obstacle value.
            float maxElev = gps.ils.vor.glasscockpit.tools.NavigationState.convertAltitudeToCurrentUnit(
                    activity.maxTerrain.maxTerrainAltitude, NavigationState.M);
            if (maxElev > maxHeight) maxHeight = maxElev;
            ((TextView)activity.findViewById(R.id.maxTerrainElev)).setText(String.valueOf(Math.round(maxElev)));
            AppUtils.setCoordinateViews(activity.getWindow().getDecorView().getRootView(),
                                         R.id.terrainLatitude, R.id.terrainLongitude,
                                         activity.maxTerrain.maxTerrainLatitude, activity.maxTerrain.maxTerrainLongitude);
            // Green only when every checked location had data; any out-of-range, no-data or other
            // error location turns the total yellow, because the terrain maximum may be
            // incomplete.
            if (activity.maxTerrain.outOfRangeLocations + activity.maxTerrain.noDataLocations
                    + activity.maxTerrain.otherErrorLocations == 0) {
                activity.setAltitudeColor(Color.GREEN);
            }
            else {
                activity.setAltitudeColor(Color.YELLOW);
            }
        } else {
            ((TextView)activity.findViewById(R.id.maxTerrainElev)).setText(R.string.maxElevCalc_NoTerrain);
            ((TextView)activity.findViewById(R.id.terrainLatitude)).setText("");
            ((TextView)activity.findViewById(R.id.terrainLongitude)).setText("");

            // No terrain result shows the error colour only if terrain was requested; with terrain
            // switched off, white marks that the result is simply unused.
            if (activity.maxTerrain.isTerrainUsed) {
                activity.setAltitudeColor(gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer.getErrorTextColor());
            } else {
                activity.setAltitudeColor(Color.WHITE);
            }
        }

        // Total max. altitude
        TextView maxTotal = (TextView)activity.findViewById(R.id.maxTotalaltitude);
        if (maxHeight != NavigationState.NONE_FVALUE) {
            // Rounded to whole units, and this text is what finishWithResult returns as
            // MaxAltitude.
            maxTotal.setText(String.valueOf(Math.round(maxHeight)));
        } else {
            maxTotal.setText("???");
        }

        ((TextView)activity.findViewById(R.id.checkedObstacles)).
                setText(String.valueOf(activity.maxTerrain.checkedObstacles));
        ((TextView)activity.findViewById(R.id.checkedLocations)).
                setText(String.valueOf(activity.maxTerrain.checkedLocations));
        ((TextView)activity.findViewById(R.id.outOfRangeLocations)).
                setText(String.valueOf(activity.maxTerrain.outOfRangeLocations));
        ((TextView)activity.findViewById(R.id.noDataLocations)).
                setText(String.valueOf(activity.maxTerrain.noDataLocations));
        ((TextView)activity.findViewById(R.id.errorLocations)).
                setText(String.valueOf(activity.maxTerrain.otherErrorLocations));

        // Only for a calculation started from the intent; the scroll is posted so it runs after
        // the new texts have been laid out.
        if (activity.calculateNow) {
            final ScrollView scrollView = (ScrollView)activity.findViewById(R.id.scrollView);
            scrollView.post(new ScrollToBottomRunnable(activity, scrollView));
        }
    }


    /**
     * Finishes activity.
     *
     * @param result Integer result code.
     *               This result code will be good for checking of functions which
     *               started this activity.
     * @return Nothing.
     */
    public final void finishWithResult(final int result)
    // ---------------------------------------------
    {
        // The editor has no pending changes, so this commit writes nothing new.
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.commit();

        try {
            // The displayed total is returned as text, so the caller can receive "???" or an empty
            // string instead of a number.
            String maxTotalAltitude = ((TextView)findViewById(R.id.maxTotalaltitude)).getText().toString();
            Intent intent = new Intent();
            intent.putExtra("MaxAltitude", maxTotalAltitude);
            // The raw metre values are returned too; they still hold NONE_FVALUE when no maximum
            // was found.
            intent.putExtra("MaxElevMetre", maxTerrain.maxTerrainAltitude);
            intent.putExtra("MaxObstMetre", maxTerrain.maxObstacleAltitude);
            // A single error count: the sum of out-of-range, no-data and other-error locations.
            intent.putExtra("MaxElevErrors", maxTerrain.outOfRangeLocations
                                            + maxTerrain.noDataLocations
                                            + maxTerrain.otherErrorLocations);
            setResult(result, intent);
        }
        catch (NumberFormatException e) {
            // Do nothing
        }
        // Cleared after the result is built; onDestroy checks for null because of this.
        maxTerrain = null;
        // Finish this activity
        finish();
    }

    /**
     * Colours the label, value and unit of the total row together, so the whole row shows the
     * status chosen in updateResults.
     */
    public final void setAltitudeColor(int color)
    // -------------------------------
    {
        ((TextView)findViewById(R.id.maxTotalaltitudeLabel)).setTextColor(color);
        ((TextView)findViewById(R.id.maxTotalaltitude)).setTextColor(color);
        ((TextView)findViewById(R.id.altitudeUnitTotal)).setTextColor(color);
    }

    // Start NavItemList activity
    public final void openNavItemList(int requestCode)
    {
        // Create new settings
        NavSettings navItemListSettings = new NavSettings(this);

        // Show all directory
        navItemListSettings.showDirectory(this, "", -1);

        // Start activity
        try {
            // Start activity
            Intent navItemListIntent = new Intent(this, NavItemList.class);
            // Serialize current settings to JSON
            String serialized = navItemListSettings.toJson();
            // Put it into the intent
            navItemListIntent.putExtra("NavItemList.settings", serialized);
            // Start activity and handle results
            startActivityForResult(navItemListIntent, requestCode);
        } catch (Exception e) {
            // A failure to start the picker is only logged; the points stay unchanged.
            e.printStackTrace();
        }
    }

    // Apply given location
    public final void applyWaypoint(float latitude, float longitude, String locationErrorStr, boolean isFrom, String name)
    // --------------------
    {
        // NONE_FVALUE in either coordinate means there is no position; an empty error string
        // suppresses the toast, which the intent extras in onCreate rely on.
        if ((latitude == NavigationState.NONE_FVALUE) || (longitude == NavigationState.NONE_FVALUE)) {
            if (locationErrorStr.length() != 0) InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, locationErrorStr);
            return;
        }
        // isFrom picks which pair of edit fields and which name label are filled.
        if (isFrom) {
            // Setup location
            AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(),
                                         R.id.editFromlatitude, R.id.editFromLongitude, latitude, longitude);
            // Show name
            TextView textView = (TextView) findViewById(R.id.wptNamefrom);
            // The name label is hidden when the name is empty, so typed or GPS points without a
            // name leave no blank row.
            if (textView != null) {
                textView.setText(name);
                if (name.isEmpty()) textView.setVisibility(View.GONE);
                else textView.setVisibility(View.VISIBLE);
            }
        } else {
            // Setup location
            AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(),
                                         R.id.editTolatitude, R.id.editToLongitude, latitude, longitude);
            // Show name
            TextView textView = (TextView) findViewById(R.id.wptNameTo);
            // Same name handling as the From branch.
            if (textView != null) {
                textView.setText(name);
                if (name.isEmpty()) textView.setVisibility(View.GONE);
                else textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
