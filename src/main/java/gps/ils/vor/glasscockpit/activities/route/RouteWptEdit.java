/*
 * Edits one route waypoint that arrives as JSON in the "RouteEdit.WPT" extra, and returns the
 * edited waypoint as JSON together with the "apply wind" and "apply altitude" choices. onCreate
 * parses the waypoint and copies its nav item into the text line routeWptString. A background
 * thread then works out the name, coordinate, VOR and NDB position texts and fills the views on
 * the UI thread. Menu dialogs and the NavItemEdit and terrain calculator screens write back into
 * shared fields. onSavePressed checks the input, copies it into routeWpt and rebuilds the nav item
 * from routeWptString, then finishWithResult sends it back.
 */
package gps.ils.vor.glasscockpit.activities.route;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.PreferenceManager;

import base.BaseActivity;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.MaxTerrainElevCalculator;
import gps.ils.vor.glasscockpit.activities.flightplan.FlightPlanEditActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemEdit;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.AlarmTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialogCancelListener;
import gps.ils.vor.glasscockpit.dialogs.ListDialogListener;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.IcaoMatcher;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

/**
 * Keeps all edit state in instance fields; -1000000 is the marker this class uses for "no value"
 * in wind, leg elevation and the previous waypoint position.
 */
public class RouteWptEdit extends BaseActivity {

    @SuppressWarnings("unused")
    public final static int defaultValue = 0;

    /**
     * Radius in metres used twice in onSelectFirPressed: as the database search radius and as the
     * largest distance from a FIR polygon that still counts as nearby.
     */
    private static final float MAX_FIR_DIST_M = 20000f;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int EDIT_VORILS_ACTIVITY = 10001;
    private static final int MAX_TERRAIN_CALC_ACTIVITY = 10124;

    // Altitude types as offered in the altitude type menu
    private static final int NO_ALTITUDE = 0;
    /**
     * MSL and AGL values are converted from the display unit to metres on save and back from
     * metres in fillViews; FL values are stored as the typed integer.
     */
    private static final int MSL_ALTITUDE = 1;
    private static final int FL_ALTITUDE = 2;
    private static final int AGL_ALTITUDE = 3;


    /**
     * Set only by the "ReadOnly" extra; onMorePressed passes it on to NavItemEdit.
     */
    private boolean readOnly = false;

    /**
     * Filled in onCreate and set to null by finishWithResult after the result is set.
     */
    private Waypoint routeWpt = null;
    /**
     * Working copy of the nav item as a serialized line: readNameField writes the typed name into
     * it, the NavItemEdit result replaces it, and onSavePressed parses it back into
     * routeWpt.navItem.
     */
    private String routeWptString = "";

    /**
     * The prev* values describe the preceding waypoint for the terrain calculator; the *Pos texts
     * come from refreshPositions, and an empty text disables the matching position radio button.
     */
    private String prevWptName = "", namePos = "", coordPos = "", VORPos = "", NDBPos = "";

    /**
     * These keep -1000000 when onCreate finds no "WPT1Name" extra.
     */
    private float prevWptLatitude = -1000000, prevWptLongitude = -1000000;


    /**
     * Positions picked in the apply menus: 0 this waypoint, 1 all waypoints, 2 all waypoints below
     * this one. They are returned as "ApplyAlt" and "ApplyWind".
     */
    private int applyAlt = 0, applyWind = 0;


    /**
     * Changed only through setAltitudeType, so the button label always matches the stored type.
     */
    private int altitudeType = NO_ALTITUDE;

    /**
     * Flag returned by ActivityHelper.setupActivity and handed to every dialog this screen opens.
     */
    private boolean hideUi = false;


    /**
     * Maps the picked list position to an altitude type through the ids array built in
     * onAltitudeTypePressed.
     */
    private class TypeSelectListener implements ListDialogListener {
        int[] ids;

        TypeSelectListener(int[] ids) {
            this.ids = ids;
        }

        @Override
        public void onListItemSelected(ListDialog dialog, View view, int position, long id, boolean isTouch) {
            // Only touch selections act; any other selection leaves the dialog open and the type
            // unchanged.
            if (isTouch) {
                setAltitudeType(ids[position]);
                // Enabling the altitude field depends on the new type, so the input states are
                // refreshed right after the type changes.
                updateInputStates();
                updateCalculateButton();

                dialog.dismiss();
            }
        }

        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Does no saving: it runs refreshPositions off the UI thread because that opens the database,
     * then posts fillViews back to the UI thread, since views may only be touched there.
     */
    private class RouteWptEditSaveThread extends Thread {

        private ProgressDlg dialog;

        RouteWptEditSaveThread(ProgressDlg dialog) {
            this.dialog = dialog;
        }

        public void run() {
            refreshPositions(RouteWptEdit.this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillViews(RouteWptEdit.this, false);
                    // The progress dialog opened in onCreate is closed only here, after the views
                    // are filled.
                    dialog.dismiss();
                }
            });
        }
    }

    private class ApplyAltSelectListener implements ListDialogListener {

        private String[] items;

        ApplyAltSelectListener(String[] items) {
            this.items = items;
        }

        @Override
        public void onListItemSelected(ListDialog dialog, View view, int position, long id, boolean isTouch) {
            if (isTouch) {
                // The position is stored as it is; it is only read when the result is sent.
                applyAlt = position;
                dialog.dismiss();
            }
        }

        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    private class WptDialogCloseListener implements ListDialogCancelListener {
        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Relies on onSelectFirPressed giving each menu item an id equal to its order, so the list
     * position finds the item directly.
     */
    private class FirCodeSelectListener implements ListDialogListener {

        private ContextMenuBuilder menu;

        FirCodeSelectListener(ContextMenuBuilder menu) {
            this.menu = menu;
        }

        @Override
        public void onListItemSelected(ListDialog dialog, View view, int position, long id, boolean isTouch) {
            if (isTouch) {
                // The chosen code only goes into the FIR field; routeWpt.fir changes only when
                // onSavePressed runs.
                MenuItem item = menu.findItemById(position);
                if (item != null) {
                    ((EditTextWithDelete) findViewById(R.id.newFIRCode)).setText(item.title);
                }
                dialog.dismiss();
            }
        }

        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * This listener and the other plain cancel listeners below only close the dialog, so
     * cancelling never changes any state.
     */
    private class RouteWptEditDialogCancelListener implements ListDialogCancelListener {

        private RouteWptEditDialogCancelListener(RouteWptEdit routeWptEdit) {
        }

        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }


    private class WptEditEmptyListener implements ListDialogCancelListener {

        private WptEditEmptyListener(RouteWptEdit routeWptEdit) {
        }

        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Enabled from the start via super(true); Back always closes with RESULT_CANCELED, which drops
     * every unsaved edit.
     */
    private class RouteWptEditBackCallback extends OnBackPressedCallback {

        private RouteWptEditBackCallback(RouteWptEdit routeWptEdit) {
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            finishWithResult(RESULT_CANCELED);
        }
    }

    /**
     * Static setters that write the apply choices straight into the given screen.
     */
    public static void setApplyAlt(RouteWptEdit routeWptEdit, int wpt) {
        routeWptEdit.applyAlt = wpt;
    }

    public static void setApplyWind(RouteWptEdit routeWptEdit, int applyAll) {
        routeWptEdit.applyWind = applyAll;
    }

    /**
     * Computes the four position texts for the FPL position options. The nearest distance is
     * turned into metres: a setting of 10 gives 18516.6 m.
     */
    public static void refreshPositions(RouteWptEdit routeWptEdit) {
        // nearest distance setting is in nautical miles
        float distAroundM = NavigationState.getMaxNearestDistance(PreferenceManager.getDefaultSharedPreferences(routeWptEdit)) * 1851.66f;

        routeWptEdit.coordPos = AppUtils.formatDegreeMinutePair(routeWptEdit.routeWpt.navItem.latitude, routeWptEdit.routeWpt.navItem.longitude);
        routeWptEdit.namePos = FlightPlanEditActivity.buildRouteElement(routeWptEdit.routeWpt.navItem, 0, distAroundM, false);
        // A name text equal to the coordinate text adds nothing, so it is cleared; this disables
        // the name option and makes fillViews fall back to coordinates.
        if (routeWptEdit.namePos.equalsIgnoreCase(routeWptEdit.coordPos))
            routeWptEdit.namePos = "";
        // Cleared first so that a failed database open leaves both options empty and disabled.
        routeWptEdit.VORPos = "";
        routeWptEdit.NDBPos = "";
        NavDatabase navDatabase = new NavDatabase();
        boolean result = navDatabase.open();
        if (result) {
            routeWptEdit.VORPos = RouteEdit.nearestVorNote(navDatabase, distAroundM, routeWptEdit.routeWpt.navItem.itemType, routeWptEdit.routeWpt.navItem.latitude, routeWptEdit.routeWpt.navItem.longitude);
            routeWptEdit.NDBPos = RouteEdit.nearestNdbNote(navDatabase, distAroundM, routeWptEdit.routeWpt.navItem.itemType, routeWptEdit.routeWpt.navItem.latitude, routeWptEdit.routeWpt.navItem.longitude);
            navDatabase.close();
        } else {
            // Uses the on-UI variant because this method runs on the background thread.
            InfoDialogManager.showToastResourceOnUi(routeWptEdit, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
        }


    }

    /**
     * Copies routeWpt into the views. With onlyPos true it stops after choosing the position radio
     * button; the only call here passes false.
     */
    public static void fillViews(RouteWptEdit routeWptEdit, boolean onlyPos) {
        // For itemOrder 0 the reminder field and the terrain button are disabled, and the reminder
        // text is not loaded.
        if (routeWptEdit.routeWpt.itemOrder == 0) {
            ((EditText) routeWptEdit.findViewById(R.id.reminderEdit)).setEnabled(false);
            ((Button) routeWptEdit.findViewById(R.id.pressToCalculate)).setEnabled(false);
        } else
            ((EditText) routeWptEdit.findViewById(R.id.reminderEdit)).setText(routeWptEdit.routeWpt.reminder);


        ((EditText) routeWptEdit.findViewById(R.id.NameEdit)).setText(routeWptEdit.routeWpt.navItem.name);

        // Sets the type and the button label before the switch below writes the number.
        routeWptEdit.setAltitudeType(routeWptEdit.routeWpt.altitudeType);

        ((Button) routeWptEdit.findViewById(R.id.desiredTimeEdit)).setText(Waypoint.formatHhMm(routeWptEdit, routeWptEdit.routeWpt.timeOverWPT));


        // FL shows the stored value cut to an integer. MSL and AGL are converted from metres and
        // rounded half up, and only when above 0, so -1 leaves the field empty. For example, 304.8
        // m shown in feet gives 1000.0 + 0.5, which becomes 1000.
        switch (routeWptEdit.routeWpt.altitudeType) {
            case NO_ALTITUDE:
                break;
            case FL_ALTITUDE:
                ((EditText) routeWptEdit.findViewById(R.id.altitudeEdit)).setText("" + (int) (routeWptEdit.routeWpt.altitude));
                break;
            case MSL_ALTITUDE:
            case AGL_ALTITUDE:
                if (routeWptEdit.routeWpt.altitude > 0)
                    ((EditText) routeWptEdit.findViewById(R.id.altitudeEdit)).setText("" + (int) (NavigationState.convertAltitudeFromMetres(routeWptEdit.routeWpt.altitude, 0) + 0.5f));
                break;
            default:
                break;
        }


        // Wind direction is stored as true; getRoundedBearing turns it into the displayed
        // reference using the waypoint's variation when magnetic directions are on.
        if (routeWptEdit.routeWpt.windDir_true != -1000000) {
            int realDir = NavigationState.getRoundedBearing(routeWptEdit.routeWpt.windDir_true, routeWptEdit.routeWpt.navItem.getMagVariation(), NavigationState.isDirMagnetic);
            ((EditTextWithDelete) routeWptEdit.findViewById(R.id.windDirection)).setText("" + realDir);

        }

        if (routeWptEdit.routeWpt.windSpeed_kmh != -1000000) {
            // Speed is stored in km/h and rounded half up after conversion; for example, 37.04
            // km/h shown in knots is about 20.0, which gives 20.
            int realSpeed = (int) (NavigationState.convertSpeedFromKmh(routeWptEdit.routeWpt.windSpeed_kmh, 1) + 0.5);
            ((EditTextWithDelete) routeWptEdit.findViewById(R.id.windSpeed)).setText("" + realSpeed);

        }


        ((EditTextWithDelete) routeWptEdit.findViewById(R.id.newFIRCode)).setText(routeWptEdit.routeWpt.fir);

        // 0 = by name, 1 = coordinates, 2 = VOR, 3 = NDB
        if (routeWptEdit.routeWpt.positionTypeForFPL == 0 && routeWptEdit.namePos.isEmpty())
            routeWptEdit.routeWpt.positionTypeForFPL = 1;

        // The name choice with no name text was already switched to coordinates on routeWpt
        // itself; any value other than 1, 2 or 3 checks the name button.
        switch (routeWptEdit.routeWpt.positionTypeForFPL) {
            case 2:
                ((RadioButton) routeWptEdit.findViewById(R.id.positionVOR)).setChecked(true);
                break;
            case 3:
                ((RadioButton) routeWptEdit.findViewById(R.id.positionNDB)).setChecked(true);
                break;
            case 1:
                ((RadioButton) routeWptEdit.findViewById(R.id.positionCoord)).setChecked(true);
                break;
            default:
                ((RadioButton) routeWptEdit.findViewById(R.id.positionName)).setChecked(true);
                break;
        }

        if (onlyPos) return;

        // Each option with an empty text is disabled. The coordinate option always stays enabled
        // because refreshPositions always fills coordPos.
        if (routeWptEdit.namePos.isEmpty()) {
            ((RadioButton) routeWptEdit.findViewById(R.id.positionName)).setEnabled(false);
        } else {
            ((RadioButton) routeWptEdit.findViewById(R.id.positionName)).setEnabled(true);
            ((RadioButton) routeWptEdit.findViewById(R.id.positionName)).setText(routeWptEdit.getString(R.string.routeWPTEdit_Name) + " " + routeWptEdit.namePos);
        }
        ((RadioButton) routeWptEdit.findViewById(R.id.positionCoord)).setText(routeWptEdit.getString(R.string.routeWPTEdit_Coordinates) + " " + routeWptEdit.coordPos);
        if (routeWptEdit.VORPos.isEmpty()) {
            ((RadioButton) routeWptEdit.findViewById(R.id.positionVOR)).setEnabled(false);
        } else {
            ((RadioButton) routeWptEdit.findViewById(R.id.positionVOR)).setEnabled(true);
            ((RadioButton) routeWptEdit.findViewById(R.id.positionVOR)).setText(routeWptEdit.getString(R.string.routeWPTEdit_VOR) + " " + routeWptEdit.VORPos);
        }
        if (routeWptEdit.NDBPos.isEmpty()) {
            ((RadioButton) routeWptEdit.findViewById(R.id.positionNDB)).setEnabled(false);
        } else {
            ((RadioButton) routeWptEdit.findViewById(R.id.positionNDB)).setEnabled(true);
            ((RadioButton) routeWptEdit.findViewById(R.id.positionNDB)).setText(routeWptEdit.getString(R.string.routeWPTEdit_NDB) + " " + routeWptEdit.NDBPos);
        }


        // Runs last so that both use the altitude type and obstacle values set above.
        routeWptEdit.updateCalculateButton();
        routeWptEdit.updateInputStates();
    }


    /**
     * @param lat  Latitude
     * @param lon  Longitude
     * @param dirN direction as entered by the user
     * @return bearing based on wpt position
     */
    public static float convertBearing(double lat, double lon, float dirN) {
        // Only 0 to 360 inclusive is accepted. With magnetic directions the variation at the point
        // is added and the angle normalized; any exception while doing this, like an out-of-range
        // value, returns -1000000.
        if (dirN < 0 || dirN > 360) return -1000000;
        try {
            if (NavigationState.isDirMagnetic) {
                // Convert magnetic dir to north
                float variation = NavigationState.getMagneticVariation((float) lat, (float) lon);
                dirN = NavigationState.normalizeAngle(dirN + variation);
            }
            return dirN;
        } catch (Exception e) {

            return -1000000;
        }

    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources load in the app's chosen locale.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    /**
     * @noinspection deprecation
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed sub-screens are ignored, which keeps the current edits.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_VORILS_ACTIVITY:

                    // Both extras are needed. The returned line replaces routeWptString, but only
                    // its name is shown; its other changes reach routeWpt when onSavePressed
                    // parses routeWptString.
                    if ((!intent.hasExtra("Edit")) || (!intent.hasExtra("VORILS"))) break;
                    routeWptString = intent.getExtras().getString("VORILS");
                    NavItem item = new NavItem();
                    item.parseLine(routeWptString);
                    String name = item.name;
                    ((EditText) findViewById(R.id.NameEdit)).setText(name);


                    break;

                case MAX_TERRAIN_CALC_ACTIVITY:
                    if (!intent.hasExtra("MaxAltitude")) break;
                    // A result with any elevation errors is dropped whole; missing height extras
                    // store -1000000, which puts the button back to its "Calculate" label.
                    if (intent.getExtras().getInt("MaxElevErrors", 0) > 0) break;
                    routeWpt.legElev_m = intent.getExtras().getFloat("MaxElevMetre", -1000000);
                    routeWpt.legObst_m = intent.getExtras().getFloat("MaxObstMetre", -1000000);
                    updateCalculateButton();

                    break;
            }// end switch
        }
    }

    /**
     * Builds a one-column list with three types, or four when AGL is enabled; ids[i] gives the
     * type for position i and marks the current type as selected.
     */
    public void onAltitudeTypePressed(View ignoredView) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectALTType));

        int[] ids = null;
        String[] items = null;

        if (RouteEdit.AGL_ALTITUDE_ENABLED) {
            items = new String[]{
                    "No alt", "MSL", "FL", "AGL"
            };

            ids = new int[4];
            ids[0] = 0;
            ids[1] = 1;
            ids[2] = 2;
            ids[3] = 3;

        } else {
            items = new String[]{
                    "No alt", "MSL", "FL"
            };
            ids = new int[3];
            ids[0] = 0;
            ids[1] = 1;
            ids[2] = 2;
        }
        menu.addItems(items);

        for (int i = 0; i < ids.length; ++i) {
            if (ids[i] == altitudeType) {
                // A failed lookup only means nothing is pre-selected, so the exception is ignored.
                try {
                    menu.findItemById(i).selected = true;
                } catch (Exception e) {
                }
                break;
            }
        }

        ListDialog typeDialog = new ListDialog(this, menu, -1, new TypeSelectListener(ids), new WptDialogCloseListener(), hideUi);
        typeDialog.setMode(1);
        // The dialog is not shown while the activity is finishing, so it never attaches to a
        // closing window.
        if (!isFinishing())
            typeDialog.show();
    }

    /**
     * Apply alt button - context menzincek
     *
     * @param view View
     */
    public void onApplyAltPressed(View view) {
        // Offers the same three targets as the wind menu, reusing the apply-wind title without its
        // colon; the current applyAlt is pre-selected.
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.routeWPTEdit_ApplyWind).replaceAll(":", ""));

        String[] items = {
                getString(R.string.routeWPTEdit_ToThisWPT),
                getString(R.string.routeWPTEdit_ToAllWPTs),
                getString(R.string.routeWPTEdit_ToAllWPTsBellowThis)
        };
        menu.addItems(items);


        try {
            menu.findItemById(applyAlt).selected = true;
        } catch (Exception e) {
        }

        ListDialog applyDialog = new ListDialog(this, menu, -1, new ApplyAltSelectListener(items), new RouteWptEditCancelListener(), hideUi);
        applyDialog.setMode(1);
        if (!isFinishing())
            applyDialog.show();
    }

    /**
     * Picks where the entered wind should apply; the choice goes into applyWind through
     * RouteWptWindListener.
     */
    public void onApplyWindPressed(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.routeWPTEdit_ApplyWind).replaceAll(":", ""));

        String[] items = {
                getString(R.string.routeWPTEdit_ToThisWPT),
                getString(R.string.routeWPTEdit_ToAllWPTs),
                getString(R.string.routeWPTEdit_ToAllWPTsBellowThis)
        };
        menu.addItems(items);

        try {
            menu.findItemById(applyWind).selected = true;
        } catch (Exception e) {
        }


        ListDialog windDialog = new ListDialog(this, menu, -1, new RouteWptWindListener(items), new RouteWptEditDialogCancelListener(this), hideUi);
        windDialog.setMode(1);
        if (!isFinishing())
            windDialog.show();

    }

    public void onBorderCrossingPressed(@SuppressWarnings("unused") View view) {
    }

    /**
     * Starts the terrain calculator for the leg from the previous waypoint to this one. The name
     * comes from the field, while the coordinates come from routeWptString; previous coordinates
     * may still be -1000000. "CalculateNow" asks it to run at once.
     */
    public void onCalculateMaxTerrainElevPressed(View view) {

        Intent getMaxAltitudeIntent = new Intent(RouteWptEdit.this, MaxTerrainElevCalculator.class);

        getMaxAltitudeIntent.putExtra("WPT1Name", prevWptName);
        getMaxAltitudeIntent.putExtra("WPT1Latitude", prevWptLatitude);
        getMaxAltitudeIntent.putExtra("WPT1Longitude", prevWptLongitude);
        String wpt2Name = ((EditText) findViewById(R.id.NameEdit)).getText().toString();

        NavItem item = new NavItem();
        item.parseLine(routeWptString);
        getMaxAltitudeIntent.putExtra("WPT2Name", wpt2Name);
        getMaxAltitudeIntent.putExtra("WPT2Latitude", (float) item.latitude);
        getMaxAltitudeIntent.putExtra("WPT2Longitude", (float) item.longitude);

        getMaxAltitudeIntent.putExtra("CalculateNow", true);
        startActivityForResult(getMaxAltitudeIntent, MAX_TERRAIN_CALC_ACTIVITY);
    }

    public void onCancelPressed(View view) {
        onClosePressed(view);
    }

    /**
     * Both close buttons discard the edits, just as Back does.
     */
    public void onClosePressed(@SuppressWarnings("unused") View view) {
        finishWithResult(RESULT_CANCELED);
    }

    /**
     * Order matters: the layout must be set up before any view lookup, and routeWpt must exist
     * before the fill thread starts.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUi = ActivityHelper.setupActivity(
                getClass().getName(),
                this,
                R.layout.activity_route_wpt_edit,
                R.id.mainLayout,
                true
        );

        Intent intent = getIntent();
        try {
            // A null waypoint or a JsonSyntaxException closes the screen with RESULT_CANCELED
            // before any view is filled.
            routeWpt = (Waypoint) new Gson().fromJson(intent.getExtras().getString("RouteEdit.WPT"), Waypoint.class);

            if (routeWpt == null) {
                finishWithResult(RESULT_CANCELED);
                return;
            }

        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
            finishWithResult(RESULT_CANCELED);
            return;
        }

        if (intent.hasExtra("WPT1Name")) {

            prevWptLatitude = intent.getExtras().getFloat("WPT1Latitude");
            prevWptLongitude = intent.getExtras().getFloat("WPT1Longitude");
            prevWptName = intent.getExtras().getString("WPT1Name");

        }
        // The starting text line that all later name and NavItemEdit changes build on.
        routeWptString = routeWpt.navItem.serialize();

        // Show selected units
        ((TextView) findViewById(R.id.windSpeedUnit)).setText(NavigationState.getSpeedUnitName());
        ((TextView) findViewById(R.id.windDirUnit)).setText(NavigationState.getDirectionUnitName());


        // The dialog is handed to the thread, which dismisses it after fillViews.
        ProgressDlg pdialog = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), hideUi);
        RouteWptEditSaveThread sthread = new RouteWptEditSaveThread(pdialog);
        sthread.start();


        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new RouteWptEditButtonListener(this));

        // Read-only mode disables the save button, removes the title bar's right icon and sets
        // readOnly for onMorePressed.
        if (intent.hasExtra("ReadOnly")) {
            findViewById(R.id.save).setEnabled(false);

            titleBar.setRightIcon(-1);
            readOnly = true;

        }

        // Registered with this activity as lifecycle owner, so it is removed when the activity is
        // destroyed.
        RouteWptEditBackCallback hybridWPTEditBackCallback = new RouteWptEditBackCallback(this);
        this.getOnBackPressedDispatcher().addCallback(this, hybridWPTEditBackCallback);
    }

    public void onDesiredTimePressed(View view) {
        Button desired = findViewById(R.id.desiredTimeEdit);
        String text = desired.getText().toString();
        // Text that gives a negative time, for example an empty button, starts the picker at 0.
        long time = Waypoint.parseTimeToMillis(text);
        if (time < 0) time = 0;
        AlarmTimeDialog atd = new AlarmTimeDialog(
                this,
                time,
                true, 1,
                "",
                new DesiredTimeListener(this),
                hideUi);

        if (!isFinishing())
            atd.show();
    }

    /**
     * Writes the typed name into routeWptString first, so NavItemEdit edits the latest name; the
     * bad-character result is ignored here.
     */
    public void onMorePressed(View view) {
        readNameField();

        Intent intent = new Intent(this, NavItemEdit.class);
        intent.putExtra("VORILSActionEdit", "Edit");
        intent.putExtra("VORILS", routeWptString);
        if (readOnly)
            intent.putExtra("ReadOnly", "true");
        startActivityForResult(intent, EDIT_VORILS_ACTIVITY);
    }

    public void onResetDesiredTimePressed(@SuppressWarnings("unused") View view) {
        ((Button) findViewById(R.id.desiredTimeEdit)).setText("");
    }

    /**
     * Checks the name, then the altitude, then the FIR code, and each failure returns with
     * routeWpt unchanged. routeWptString already holds the new name even when it is rejected.
     */
    public void onSavePressed(View view) {
        if (readNameField()) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.error_BadName) + " " + NavItem.joinBadCharacters());
            return;
        }

        // -1 is stored when there is no altitude. Integer.valueOf rejects decimals such as
        // "1500.5" with the bad-altitude toast.
        float altitude = -1;
        if (altitudeType != NO_ALTITUDE) {
            EditText edit = findViewById(R.id.altitudeEdit);
            try {
                altitude = Integer.valueOf(edit.getText().toString());
                if (altitudeType != FL_ALTITUDE)
                    altitude = NavigationState.convertAltitude(altitude, NavigationState.getAltitudeUnit(), 0);
            } catch (NumberFormatException e) {
                InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.error_BadAltitude) + " " + NavItem.joinBadCharacters());
                return;
            }
        }

        EditText windDirSource = (EditTextWithDelete) findViewById(R.id.windDirection);
        final String windDirString = windDirSource.getText().toString().trim();

        // Wind is saved only as a pair: for example, "270" with an empty speed ends with both
        // values at -1000000 after the check below.
        float windDir = -1000000;
        float windSpeed = -1000000;

        double lat = routeWpt.navItem.latitude;
        double lon = routeWpt.navItem.longitude;
        if (!windDirString.isEmpty()) {
            try {
                // convertBearing returns -1000000 for directions outside 0 to 360, so these also
                // clear the pair.
                windDir = convertBearing(lat, lon, Float.valueOf(windDirString));


            } catch (NumberFormatException e) {
                windDir = -1000000;
            }
        }
        EditText windSpeedSource = (EditTextWithDelete) findViewById(R.id.windSpeed);
        String windSpeedString = windSpeedSource.getText().toString().trim();

        try {

            if (!windSpeedString.isEmpty()) {
                windSpeed = Float.valueOf(windSpeedString);
                // A negative speed counts as no wind, so it also clears the pair.
                if (windSpeed < 0)
                    windSpeed = -1000000;
                else windSpeed = NavigationState.convertSpeedToKmh(windSpeed, NavigationState.getSpeedUnit(), 1);

            }
        } catch (Exception ignored) {
            windSpeed = -1000000;
        }
        if (windDir == -1000000 || windSpeed == -1000000) {
            windDir = -1000000;
            windSpeed = -1000000;
        }


        String newFIRCode = ((EditTextWithDelete) findViewById(R.id.newFIRCode)).getText().toString().trim();
        // The FIR code is optional, but a non-empty one must pass IcaoMatcher.
        if (!newFIRCode.isEmpty() && !new IcaoMatcher().matchesIcao(newFIRCode)) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.error_badFIR));
            return;

        }


        // 0 = by name, 1 = coordinates, 2 = VOR, 3 = NDB
        int pos = 0;
        // Later checks override earlier ones; if no other button is checked, pos stays 0, the name
        // option.
        if (((RadioButton) findViewById(R.id.positionCoord)).isChecked())
            pos = 1;
        if (((RadioButton) findViewById(R.id.positionVOR)).isChecked())
            pos = 2;
        if (((RadioButton) findViewById(R.id.positionNDB)).isChecked())
            pos = 3;


        // All fields are written only after every check has passed.
        routeWpt.windDir_true = windDir;
        routeWpt.windSpeed_kmh = windSpeed;

        routeWpt.fir = newFIRCode;
        routeWpt.positionTypeForFPL = pos;


        routeWpt.altitude = altitude;
        routeWpt.altitudeType = altitudeType;
        routeWpt.reminder = ListUtils.textOf((EditText) findViewById(R.id.reminderEdit));

        routeWpt.timeOverWPT = Waypoint.parseTimeToMillis(((Button) findViewById(R.id.desiredTimeEdit)).getText().toString());

        // Rebuilds the nav item from the text line, bringing in the typed name and any NavItemEdit
        // changes.
        routeWpt.navItem.parseLine(routeWptString);
        finishWithResult(RESULT_OK);
    }

    /**
     * Lists the codes of FIR airspaces that contain the waypoint or lie within 20 km of it. If the
     * database fails to open, the menu stays empty and the "no FIR" toast is shown.
     */
    public void onSelectFirPressed(View view) {
        if (!routeWpt.navItem.isValid()) {
            InfoDialogManager.showToastResource(this, R.string.error_Error, Toast.LENGTH_LONG);
            return;
        }
        ContextMenuBuilder menu = new ContextMenuBuilder(this);

        menu.setColumns(1, 1);
        menu.setType(3);
        menu.setRootTitle(getString(R.string.routeWPTEdit_SelectFIR));

        NavDatabase navDatabase = new NavDatabase();
        boolean dbOpenedCorrectly = navDatabase.open();
        if (dbOpenedCorrectly) {
            AirspaceSettings filter = new AirspaceSettings();
            filter.showOnlyFir();

            Cursor cursor = navDatabase.queryAirspacesAround(MAX_FIR_DIST_M, (float) routeWpt.navItem.latitude, (float) routeWpt.navItem.longitude, null, filter);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AirspaceItem asItem = new AirspaceItem();
                    navDatabase.readAirspace(asItem, cursor, true, -1);

                    boolean isInside = asItem.isPointInside((float) routeWpt.navItem.latitude, (float) routeWpt.navItem.longitude);
                    boolean isClose = false;

                    if (!isInside) {
                        isClose = asItem.distanceToPolygon(routeWpt.navItem.latitude, routeWpt.navItem.longitude) < MAX_FIR_DIST_M;
                    }

                    if (isInside || isClose) {
                        // The item id equals its order, which is what FirCodeSelectListener relies
                        // on when it finds an item by position.
                        final int ItemOrder = menu.getItemCount();
                        menu.addItem(asItem.code, ItemOrder, -1, -1, "");
                    }
                    cursor.moveToNext();
                }
            }
            navDatabase.close();
        }
        if (menu.getItemCount() <= 0) {
            InfoDialogManager.showToastResource(this, R.string.routeWPTEdit_NoFIR, Toast.LENGTH_LONG);
            return;
        }

        ListDialog firCodeDialog = new ListDialog(this, menu, -1, new FirCodeSelectListener(menu), new WptEditEmptyListener(this), hideUi);
        firCodeDialog.setMode(1);
        if (!isFinishing())
            firCodeDialog.show();
    }

    private class RouteWptWindListener implements ListDialogListener {

        private String[] items;

        RouteWptWindListener(String[] items) {
            this.items = items;
        }

        @Override
        public void onListItemSelected(ListDialog dialog, View view, int position, long id, boolean isTouch) {
            if (isTouch) {
                applyWind = position;

                dialog.dismiss();
            }
        }

        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    private class RouteWptEditCancelListener implements ListDialogCancelListener {


        @Override
        public void onListDialogCancelled(ListDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * The altitude field is disabled for NO_ALTITUDE. The wind inputs are disabled while the
     * "RouteMapEdit.autoWindForecast" preference is on, and it counts as on when it was never set.
     */
    public final void updateInputStates() {
        if (altitudeType == NO_ALTITUDE)
            ((EditText) findViewById(R.id.altitudeEdit)).setEnabled(false);
        else
            ((EditText) findViewById(R.id.altitudeEdit)).setEnabled(true);

        final int autoWindState = RouteMapAutoWind.RESERVED;
        final boolean wind = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RouteMapEdit.autoWindForecast", true);

        findViewById(R.id.windDirection).setEnabled(wind);
        findViewById(R.id.windSpeed).setEnabled(wind);
        findViewById(R.id.applyWind).setEnabled(wind);


    }

    /**
     * Shows the waypoint's obstacle height in the current altitude unit, rounded half up and
     * followed by the unit name; -1000000 shows the "Calculate" label.
     */
    public final void updateCalculateButton() {
        float altH = routeWpt.getObstacleHeight(NavigationState.getAltitudeUnit());

        if (altH != -1000000) {
            ((Button) findViewById(R.id.pressToCalculate)).setText(StringUtils.builderOf((int) (altH + 0.5f), "", " ").append(NavigationState.getAltitudeUnitName()).toString());
        } else
            ((Button) findViewById(R.id.pressToCalculate)).setText(R.string.dialogs_Calculate);
    }

    /**
     * Hides the keyboard first; getCurrentFocus can return null, so the exception is caught. On
     * RESULT_OK the waypoint is serialized allowing NaN and infinite floats, which Gson refuses by
     * default, and any failure while serializing turns the result into RESULT_CANCELED.
     */
    public final void finishWithResult(int resultCode) {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        if (resultCode == RESULT_OK) {
            try {
                GsonBuilder builder = new GsonBuilder();
                builder.serializeSpecialFloatingPointValues();
                intent.putExtra("RouteEdit.WPT", builder.create().toJson(routeWpt));
                intent.putExtra("ApplyWind", applyWind);
                intent.putExtra("ApplyAlt", applyAlt);
            } catch (Exception e) {
                e.printStackTrace();
                resultCode = RESULT_CANCELED;
            }
        }
        setResult(resultCode, intent);
        // Cleared after setResult because the result intent already holds the JSON copy.
        routeWpt = null;
        finish();
    }

    /**
     * Writes the trimmed field text into routeWptString as the nav item name and returns true when
     * that name contains a bad character. The write happens even when the name is invalid.
     */
    public final boolean readNameField() {
        NavItem item = new NavItem();
        EditText edit = (findViewById(R.id.NameEdit));
        String newName = edit.getText().toString();

        item.parseLine(routeWptString);
        item.name = newName.trim();
        routeWptString = item.serialize();

        boolean result = NavItem.containsBadChar(item.name);

        return result;
    }

    @SuppressLint("SetTextI18n")
    public final void setAltitudeType(int altitudeType_) {
        altitudeType = altitudeType_;
        String name = AirspaceItem.getAltTypeName(altitudeType_);
        if (altitudeType_ == MSL_ALTITUDE || altitudeType_ == AGL_ALTITUDE)
            name = name + " (" + NavigationState.getAltitudeUnitName() + ")";
        ((Button) findViewById(R.id.altitudeTypeBtn)).setText(name);
    }
}
