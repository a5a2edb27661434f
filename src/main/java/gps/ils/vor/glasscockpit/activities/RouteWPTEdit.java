/*
 * Lets the user edit one route waypoint and hands the edited waypoint back to the activity that
 * started it. onCreate reads the waypoint from JSON in the intent and keeps its navigation item as
 * a serialized string, routeWptString, which is edited apart from routeWpt until save. A
 * background thread queries the database for nearest VOR/NDB and name strings, then posts message
 * 61 to mHandlerProgress; the main thread then fills the form and closes the progress dialog.
 * onSavePressed checks all inputs before writing anything into routeWpt, then finishThisActivity
 * returns it as JSON with the chosen apply-wind and apply-altitude scopes. Two child activities,
 * NavItemEdit and MaxTerrainElevCalculator, feed changes back through onActivityResult.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteWPT;
import gps.ils.vor.glasscockpit.dlgs.AlarmClockSetDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.ICAOCodeValidator;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

/**
 * Throughout this class -1E06F marks an unset or invalid value, for previous-waypoint coordinates,
 * wind direction, wind speed and leg elevations alike.
 */
public class RouteWPTEdit extends Activity {

    /**
     * Request code for MaxTerrainElevCalculator; onActivityResult matches it to store the leg
     * elevation and obstacle height.
     */
    private static final int MAX_TERRAIN_CALC_ACTIVITY = 10124;
    /**
     * Request code for NavItemEdit, opened from onMorePressed.
     */
    private static final int EDIT_VORILS_ACTIVITY = 10001;
    /**
     * Tag carried by message 61; the handler fills the form only when the message carries this
     * value.
     */
    private static final int FILL_VALUES = 1000;
    private boolean readOnly = false;


    /**
     * Working waypoint decoded in onCreate; set to null once the activity finishes, so no method
     * should use it after finishThisActivity.
     */
    private RouteWPT routeWpt = null;
    /**
     * Serialized nav item being edited; the name field, NavItemEdit results and the terrain
     * calculator read or write it, and onSavePressed copies it back into routeWpt.navItem.
     */
    private String routeWptString = "";

    private String prevWptName = "";
    /**
     * Stays at the -1E06F sentinel unless the caller passes WPT1Name; it is forwarded unchanged to
     * the terrain calculator.
     */
    private float prevWptLatitude = -1E06F;
    private float prevWptLongitude = -1E06F;

    /**
     * These four strings are written on the background thread in fillFPLRadioButtonText and read
     * on the main thread only after message 61 arrives.
     */
    private String namePos = "";
    private String coordPos = "";
    private String VORPos = "";
    private String NDBPos = "";

    /**
     * Menu index of the chosen scope: 0 this waypoint, 1 all waypoints, 2 all waypoints below this
     * one, following the item order in the menus.
     */
    private int applyAlt = 0;
    private int applyWind = 0;

    private ProgressDialog progressDialog = null;
    private boolean hideUI = false;

    public void onResetDesiredTimePressed(View v) {
        Button desired = (Button) findViewById(R.id.desiredTimeEdit);
        desired.setText("");
    }

    public void onDesiredTimePressed(View v) {
        Button desired = (Button) findViewById(R.id.desiredTimeEdit);
        String sDesired = desired.getText().toString();
        // A negative result means the button text holds no valid time, so the dialog then starts
        // from 0.
        long currentTime = RouteWPT.GetTimeFromString(sDesired);
        if (currentTime < 0) {
            currentTime = 0;
        }

        final AlarmClockSetDlg dlg = new AlarmClockSetDlg(
                this,
                currentTime,
                true,
                1,
                "",
                new AlarmClockSetDlg.OnTimeChangedListener() {
                    @Override
                    public void TimeChanged(long longTimeIn4Seconds, String sMessage, boolean bNightMode) {

                        // Only the button text changes here; onSavePressed parses it back into
                        // timeOverWPT, so closing without saving discards the new time.
                        Button desired = (Button) findViewById(R.id.desiredTimeEdit);
                        desired.setText(RouteWPT.FormatTimeToString(RouteWPTEdit.this, longTimeIn4Seconds));
                    }
                },
                hideUI
        );

        // Showing a dialog on a finishing activity would fail because its window is going away.
        if (!isFinishing()) dlg.show();
    }

    public void onApplyWindPressed(View v) {
        CustomMenu custMenu = new CustomMenu(this);
        custMenu.setColumnNum(1, 1);
        custMenu.setType(3);

        custMenu.setRootTitle(getString(R.string.routeWPTEdit_ApplyWind).replaceAll(":", ""));

        final String[] items = {getString(R.string.routeWPTEdit_ToThisWPT),
                getString(R.string.routeWPTEdit_ToAllWPTs) ,
                getString(R.string.routeWPTEdit_ToAllWPTsBellowThis)
        };


        // The selected item ID indexes straight into items, so the order of this array fixes the
        // meaning of applyWind.
        custMenu.setItems(items);

        try {
            // findItem can fail for an index with no matching item; the preselection is then
            // skipped without error.
            custMenu.findItem(applyWind).setSelected(true);
        } catch (Exception ex) {}

        CustomMenuDlg dlg = new CustomMenuDlg(this,
                custMenu,
                -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int itemID, int colId) {
                        applyWind = itemID;
                        Button applyWindBtn = (Button) findViewById(R.id.applyWind);
                        // applyWind only takes effect through the result extras in
                        // finishThisActivity.
                        applyWindBtn.setText(items[itemID]);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {

                    }
                },
                hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    public void onApplyAltPressed(View v) {
        CustomMenu custMenu = new CustomMenu(this);
        custMenu.setColumnNum(1, 1);
        custMenu.setType(3);

        custMenu.setRootTitle(getString(R.string.routeWPTEdit_ApplyWind).replaceAll(":", ""));

        final String[] items = {getString(R.string.routeWPTEdit_ToThisWPT),
                getString(R.string.routeWPTEdit_ToAllWPTs),
                getString(R.string.routeWPTEdit_ToAllWPTsBellowThis)
        };


        custMenu.setItems(items);

        try {
            // Same scope indices as the wind menu; the choice is returned as ApplyAlt.
            custMenu.findItem(applyAlt).setSelected(true);
        } catch (Exception ex) {}

        CustomMenuDlg dlg = new CustomMenuDlg(this,
                custMenu,
                -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int itemID, int colId) {
                        applyAlt = itemID;
                        Button applyAltBtn = (Button) findViewById(R.id.applyAlt);
                        applyAltBtn.setText(items[itemID]);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {

                    }
                },
                hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    public void onCalculateMaxTerrainElevPressed(View v) {
        Intent intent = new Intent(this, MaxTerrainElevCalculator.class);
        intent.putExtra("WPT1Name", prevWptName);
        intent.putExtra("WPT1Latitude", prevWptLatitude);
        intent.putExtra("WPT1Longitude", prevWptLongitude);

        // The name comes from the edit field, while the coordinates come from routeWptString, so
        // edits made in NavItemEdit are included.
        String currentWPTName = ((EditText) findViewById(R.id.NameEdit)).getText().toString();

        NavItem navItem = new NavItem();
        navItem.TranslateString(routeWptString);

        intent.putExtra("WPT2Name", currentWPTName);
        intent.putExtra("WPT2Latitude", (float) navItem.Latitude);
        intent.putExtra("WPT2Longitude", (float) navItem.Longitude);

        // Asks the calculator to start at once instead of waiting for user input.
        intent.putExtra("CalculateNow", true);

        startActivityForResult(intent, MAX_TERRAIN_CALC_ACTIVITY);
    }

    public void onBorderCrossingPressed(View v) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        setContentView(R.layout.route_wpt_edit);

        Intent intent = getIntent();

        try {
            // A missing extra yields a null string; Gson then returns null, which the null check
            // below handles.
            String routeString = intent.getExtras().getString("RouteEdit.WPT");
            routeWpt = new Gson().fromJson(routeString, RouteWPT.class);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            finishThisActivity(RESULT_CANCELED);
            return;
        }

        if (routeWpt == null) {
            finishThisActivity(RESULT_CANCELED);
            return;
        }

        // Unit 0 shows the imperial label and 1 the metric one; any other value shows placeholder
        // text.
        int altUnit = NavigationEngine.getAltUnit();
        switch (altUnit) {
            case 0: {
                TextView altUnit2 = (TextView) findViewById(R.id.altitudeUunit);
                altUnit2.setText(R.string.routeWPTEdit_InfoImperial);
            }
            break;
            case 1: {
                TextView altUnit2 = (TextView) findViewById(R.id.altitudeUunit);
                altUnit2.setText(R.string.routeWPTEdit_InfoMetric);
            }
            break;
            default:
            {
                TextView altUnit2 = (TextView) findViewById(R.id.altitudeUunit);
                altUnit2.setText("???");
            }
        }

        // Only the presence of the extra matters, not its value; read-only mode hides saving, and
        // onMorePressed passes the flag on to NavItemEdit.
        if (intent.hasExtra("ReadOnly")) {
            findViewById(R.id.save).setEnabled(false);
            findViewById(R.id.okIcon).setVisibility(View.INVISIBLE);
            findViewById(R.id.saveButton).setVisibility(View.INVISIBLE);
            readOnly = true;
        }

        if (intent.hasExtra("WPT1Name")) {
            prevWptLatitude = intent.getExtras().getFloat("WPT1Latitude");
            prevWptLongitude = intent.getExtras().getFloat("WPT1Longitude");
            prevWptName = intent.getExtras().getString("WPT1Name");
        }

        // Takes the working string from the decoded waypoint; from here on the nav item is edited
        // through this string.
        routeWptString = routeWpt.navItem.FormatStringToFile();

        TextView windSpeedUnit = (TextView) findViewById(R.id.windSpeedUnit);
        windSpeedUnit.setText(NavigationEngine.getWindSpeedUnitStr());

        TextView windDirUnit = (TextView) findViewById(R.id.windDirUnit);
        windDirUnit.setText(NavigationEngine.getDirectionUnitString());

        // Must run last, because the form fill it triggers reads routeWpt and the unit labels
        // already set.
        fillValuesThread();
    }

    /**
     * Runs on the main thread, so the background thread uses it for every UI change. Message 3
     * toasts the given text, 47 toasts the string resource whose ID arrives in the total field,
     * and 61 fills the form.
     */
    Handler mHandlerProgress = new Handler() {
        public void handleMessage(Message msg) {

            String text = msg.getData().getString("message");
            int maxVal = msg.getData().getInt("total");

            if (text == null) text = "";

            switch (msg.what) {
                case 3:
                    InfoEngine.Toast(RouteWPTEdit.this, text, 1);
                    break;
                case 47:
                {
                    InfoEngine.Toast(RouteWPTEdit.this, getString(maxVal), 1);
                }
                break;
                case 61: {
                    // The 61 message is only acted on when it carries FILL_VALUES; any other value
                    // just closes the progress dialog.
                    if (maxVal == FILL_VALUES)
                        fillValues(false);
                    dismissProgress();
                }
                break;
                default:
            }
        }
    };

    /**
     * Clears the reference only after a successful dismiss; a failed dismiss is ignored.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {}
        }
    }

    /**
     * fillValues(true) refreshes the fields from routeWpt without touching the radio labels. The
     * later setResult inside finishThisActivity replaces the OK result here, so Back returns
     * RESULT_CANCELED with an empty intent.
     */
    public void onBackPressed() {

        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        fillValues(true);

        finishThisActivity(Activity.RESULT_CANCELED);
    }

    public void onCancelPressed(View v) {
        onClosePressed(v);
    }

    public void onClosePressed(View v) {
        finishThisActivity(RESULT_CANCELED);
    }

    /**
     * Only RESULT_OK attaches data. If serializing fails the result falls back to RESULT_CANCELED,
     * so the caller never gets an OK result without the waypoint.
     */
    private void finishThisActivity(int result) {

        hideKeyboard();
        Intent intent = new Intent();

        if (result == Activity.RESULT_OK) {
            try {
                // serializeNulls keeps null fields in the JSON, so every waypoint field appears in
                // the output.
                intent.putExtra("RouteEdit.WPT", new GsonBuilder().serializeNulls().create().toJson(routeWpt));
                intent.putExtra("ApplyWind", applyWind);
                intent.putExtra("ApplyAlt", applyAlt);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = Activity.RESULT_CANCELED;
            }
        }

        setResult(result, intent);
        // Releases the waypoint; routeWpt is null from here on, though some code paths still call
        // into this activity before finish completes.
        routeWpt = null;
        finish();
    }

    /**
     * Rebuilds routeWptString from a fresh parse with the trimmed name from the edit field, so
     * other record fields set by NavItemEdit are kept. onSavePressed treats a true return as a
     * rejected name.
     */
    public boolean reFillNavItemString() {
        NavItem newNavItem = new NavItem();
        EditText name = (EditText) findViewById(R.id.NameEdit);
        String sName = name.getText().toString();

        newNavItem.TranslateString(routeWptString);
        newNavItem.Name = sName.trim();
        routeWptString = newNavItem.FormatStringToFile();

        return NavItem.TestName(newNavItem.Name);
    }

    public void onSavePressed(View v){

        // The name is checked first, so a bad name stops the save before any other field is read.
        if (reFillNavItemString()) {
            InfoEngine.Toast(this, getString(R.string.error_BadName) + " " + NavItem.GetBadString(), 0);
            return;
        }

        String sAltType = ((Button) findViewById(R.id.altitudeTypeBtn)).getText().toString();
        int altType = AirspaceItem.GetAltType(sAltType);
        float altitude = -1;
        // Type 0 is surface: the altitude text is ignored and -1 is stored.
        if (altType != 0) { //not  SFC
            String sAltitude = ((EditText) findViewById(R.id.altitudeEdit)).getText().toString();
            try {
                // Integer.valueOf accepts only whole numbers, so input such as 1500.5 is rejected
                // with the bad-altitude toast and nothing is saved.
                altitude = (float) (Integer.valueOf(sAltitude));

                switch (altType) {
                    case 2: //fL
                        //nothing to change
                        break;
                    // Non-FL types are converted from the display unit (getAltUnit) to unit 0
                    // before storing; fillValues converts them back from unit 0 for display.
                    default:
                        altitude = NavigationEngine.convertAltitude(altitude,
                                NavigationEngine.getAltUnit(),
                                0
                        );
                }
            }
           catch(NumberFormatException ex) {
               InfoEngine.Toast(this, getString(R.string.error_BadAltitude) + " " + NavItem.GetBadString(), 0);
               return;
           }
        }

        String sWindDir = ((EditTextWithDelete) findViewById(R.id.windDirection)).getText().toString().trim();
        float windDir_true = getWindDir_true(sWindDir, routeWpt.navItem.Latitude, routeWpt.navItem.Longitude);
        String windSpeed = ((EditTextWithDelete) findViewById(R.id.windSpeed)).getText().toString().trim();
        float windSpeed_kmh = getWindSpeed_kmh(windSpeed);
        // Wind is kept only as a complete pair. For example, direction 270 with an empty speed
        // gives a speed of -1E06F, so both are stored as unset.
        if (windDir_true == -1E06F || windSpeed_kmh == -1E06F) {
            windDir_true = -1E06F;
            windSpeed_kmh = -1E06F;
        }
        String FIR =((EditText) findViewById(R.id.newFIRCode)).getText().toString().trim();

        // An empty FIR is allowed and stored as empty; only non-empty text must pass the ICAO
        // validator.
        if (!FIR.isEmpty()) {
            ICAOCodeValidator validator = new ICAOCodeValidator();
            if (!validator.validate(FIR)) {
                InfoEngine.Toast(this, getString(R.string.error_badFIR), 0);
                return;
            }
        }

        // 0 stands for the name option; the checks below run in order, so a later checked button
        // wins over an earlier one.
        int positionTypeForFPL = 0;

        RadioButton positionCoord = (RadioButton) findViewById(R.id.positionCoord);
        if (positionCoord.isChecked()) {
            positionTypeForFPL = 1; // coord
        }

        RadioButton positionVOR = (RadioButton) findViewById(R.id.positionVOR);
        if (positionVOR.isChecked()) {
            positionTypeForFPL = 2; // vor
        }

        RadioButton positionNDB = (RadioButton) findViewById(R.id.positionNDB);
        if (positionNDB.isChecked()) {
            positionTypeForFPL = 3; // ndb
        }

        // Every check that can abort comes before these writes, so a rejected save leaves routeWpt
        // unchanged.
        routeWpt.windDir_true = windDir_true;
        routeWpt.windSpeed_kmh = windSpeed_kmh;
        routeWpt.fir = FIR;
        routeWpt.positionTypeForFPL = positionTypeForFPL;
        routeWpt.altitude = altitude;
        routeWpt.altitudeType = altType;

        routeWpt.reminder = ((EditText) findViewById(R.id.reminderEdit)).getText().toString().trim();

        String sDesired = ((Button) findViewById(R.id.desiredTimeEdit)).getText().toString();
        routeWpt.timeOverWPT = RouteWPT.GetTimeFromString(sDesired);

        // Applies the edited nav item, including name and NavItemEdit changes, to the waypoint
        // being returned.
        routeWpt.navItem.TranslateString(routeWptString);

        finishThisActivity(Activity.RESULT_OK);
    }

    /**
     * Empty or non-numeric text gives -1E06F; any other value goes through the float overload.
     */
    public static float getWindSpeed_kmh(String windSpeed) {
        try {
            if (windSpeed.isEmpty()) {
                return -1E06F;
            }
            return getWindSpeed_kmh(Float.valueOf(windSpeed));
        } catch (Exception ex) {
            return -1E06F;
        }
    }

    /**
     * Negative speeds give the sentinel and zero is accepted; the value is converted from the
     * user's wind-speed unit to unit 1.
     */
    public static float getWindSpeed_kmh(float windSpeed) {
        if (windSpeed < 0) {
            return -1E06F;
        }
        try {
            return (float) NavigationEngine.convertWindSpeed((double) windSpeed,
                    NavigationEngine.getWindSpeedUnit(),
                    1
            );
        } catch (Exception ex) {
            return -1E06F;
        }
    }

    /**
     * Empty or non-numeric text gives the sentinel instead of throwing.
     */
    public static float getWindDir_true(String windDir, double lat, double lon) {
        if (windDir.isEmpty()) {
            return -1E06F;
        }
        try {
            return getWindDir_true(Float.valueOf(windDir), lat, lon);
        } catch (NumberFormatException ex) {
            return -1E06F;
        }
    }

    public static float getWindDir_true(float windDir, double lat, double lon) {
        // Accepts 0 to 360 inclusive. When magnetic display is on, the declination at the waypoint
        // is added and the sum goes through RepairCourse, so the stored value is a true direction.
        if (windDir < 0 || windDir > 360) {
            return -1E06F;
        }
        try {
            if (NavigationEngine.ShowMagnetic) { //true -> magnetic
                windDir = NavigationEngine.RepairCourse(windDir + NavigationEngine.GetDeclination((float) lat, (float) lon));
            }
        }
        catch (Exception ex) {
            return -1E06F;
        }
        return windDir;
    }

    /**
     * When no view has focus, getCurrentFocus returns null; the exception that follows is caught
     * and only logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the background thread and must not touch views. Its results reach the UI through the
     * namePos, coordPos, VORPos and NDBPos fields.
     */
    private void fillFPLRadioButtonText() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String p = sharedPref.getString("maxnearestdistance", "100.0");
        // The preference is a decimal string scaled by 1851.66; the default 100.0 gives a search
        // distance of 185166.
        float maxNearesDistance = Float.valueOf(p) * 1851.66F;

        coordPos = Tools.getRouteCoordinateString(routeWpt.navItem.Latitude, routeWpt.navItem.Longitude);
        namePos = FlightPlanEditActivity.getWPTNameForFPL(routeWpt.navItem,
                0,
                maxNearesDistance,
                false
        );
        // A name that is just the coordinate text would repeat the coordinate option, so it is
        // dropped and the name option gets disabled later.
        if (namePos.equalsIgnoreCase(coordPos)) {
            namePos = "";
        }
        VORPos = "";
        NDBPos = "";

        FIFDatabase mDatabase = new FIFDatabase();
        boolean rc = mDatabase.OpenForReadOnly();
        if (!rc) {
            // On open failure the VOR and NDB strings stay empty, which disables those options.
            // fillValuesThread still sends message 61, so the form is filled anyway.
            Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
            return;
        }

        VORPos = RouteEdit.getNearestVORString(
                mDatabase,
                maxNearesDistance,
                routeWpt.navItem.ItemType,
                routeWpt.navItem.Latitude,
                routeWpt.navItem.Longitude
        );
        NDBPos = RouteEdit.getNearestNDBString(
                mDatabase,
                maxNearesDistance,
                routeWpt.navItem.ItemType,
                routeWpt.navItem.Latitude,
                routeWpt.navItem.Longitude
        );

        // The database is opened per call and closed once both lookups finish.
        mDatabase.Close();

    }

    /**
     * The dialog is indeterminate and stays up until the handler processes message 61 and calls
     * dismissProgress.
     */
    private void fillValuesThread() {
        progressDialog = ProgressDialog.show(this,
                getString(R.string.dialogs_Updating),
                getString(R.string.dialogs_PleaseWait),
                true);

        new Thread() {
            public void run() {

                fillFPLRadioButtonText();

                // Posting through the handler moves the form fill back to the main thread after
                // the lookups finish.
                Tools.SendMessage(61, FILL_VALUES, mHandlerProgress, "");

            }
        }.start();
    }

    /**
     * Shows the stored maximum leg elevation in the current altitude unit, rounded half up; for
     * example 1234.6 becomes (int)1235.1, which is 1235. When no value is stored, the button shows
     * the prompt to calculate.
     */
    private void fillElevButton() {
        float maxElev = routeWpt.getMaxLegElevIncludeObstacles(NavigationEngine.getAltUnit());
        if (maxElev != -1E06F) {
            Button calculateElevBtn = (Button) findViewById(R.id.pressToCalculate);
            calculateElevBtn.setText(
                    (int)((float)(maxElev + 0.5f)) +
                            " " +
                            NavigationEngine.getAltUnitStr()
            );
        } else {
            Button calculateElevBtn = (Button) findViewById(R.id.pressToCalculate);
            calculateElevBtn.setText(R.string.dialogs_Calculate);
        }
    }

    /**
     * With first true only the field values are set; with false the position-option labels, the
     * elevation button and the altitude field state are also updated, which needs the background
     * lookups to have finished.
     */
    private void fillValues(boolean first) {

        // For the waypoint with itemOrder 0 the reminder field and the terrain calculation are
        // disabled, since there is no leg before it.
        if (routeWpt.itemOrder == 0) { //first
            ((EditText) findViewById(R.id.reminderEdit)).setEnabled(false);
            Button calculateElevBtn = (Button) findViewById(R.id.pressToCalculate);
            calculateElevBtn.setEnabled(false);
        } else {
            ((EditText) findViewById(R.id.reminderEdit)).setText(routeWpt.reminder);
        }

        ((EditText)findViewById(R.id.NameEdit)).setText(routeWpt.navItem.Name);
        ((Button) findViewById(R.id.altitudeTypeBtn)).setText(AirspaceItem.GetAltTypeString(routeWpt.altitudeType));

        Button desired = (Button) findViewById(R.id.desiredTimeEdit);
        desired.setText(RouteWPT.FormatTimeToString(RouteWPTEdit.this, routeWpt.timeOverWPT));

        // FL values are shown as stored. Types 1 and 3 are converted from unit 0 and rounded, and
        // only positive altitudes are shown. Any other type leaves the field as it was.
        switch (routeWpt.altitudeType) {
            case 2: // FL
                ((EditText) findViewById(R.id.altitudeEdit)).setText("" + (int) routeWpt.altitude);
                break;
            case 1:
            case 3: {
                if (routeWpt.altitude > 0) {
                    ((EditText) findViewById(R.id.altitudeEdit))
                            .setText("" + (int) (NavigationEngine.convertAltitude(routeWpt.altitude, 0) + 0.5f));
                }
            }
            break;
            default:
        }

        // The stored true direction is shown through getTruncatedDirection with the waypoint's
        // declination; the sentinel leaves the field empty.
        if (routeWpt.windDir_true != -1E06F) {
            int windDir = (int) NavigationEngine.getTruncatedDirection(
                    routeWpt.windDir_true,
                    routeWpt.navItem.GetDeclination());
            ((EditTextWithDelete) findViewById(R.id.windDirection)).setText(windDir + "");
        }


        // Converts the stored unit-1 speed back to the display unit, rounded by adding 0.5 before
        // truncating.
        if (routeWpt.windSpeed_kmh != -1E06F) {
            int windSpeed = (int) (
                    NavigationEngine.convertWindSpeed(routeWpt.windSpeed_kmh, 1) + 0.5);
            ((EditTextWithDelete) findViewById(R.id.windSpeed)).setText(windSpeed + "");
        }

        ((EditTextWithDelete) findViewById(R.id.newFIRCode)).setText(routeWpt.fir);

        // The name option cannot be used without a name string, so the stored choice is switched
        // to coordinates here, which also changes routeWpt.
        if (routeWpt.positionTypeForFPL == 0 && namePos.isEmpty()) {
            routeWpt.positionTypeForFPL = 1;
        }

        switch (routeWpt.positionTypeForFPL) {
            case 1:
                ((RadioButton) findViewById(R.id.positionCoord)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.positionVOR)).setChecked(true);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.positionNDB)).setChecked(true);
                break;
            default:
                ((RadioButton) findViewById(R.id.positionName)).setChecked(true);
                break;
        }

        // The option labels depend on the background lookup results, so they are skipped on the
        // first, synchronous fill.
        if (first) return;

        if (namePos.isEmpty()) {
            ((RadioButton) findViewById(R.id.positionName)).setEnabled(false);
        } else {
            ((RadioButton) findViewById(R.id.positionName)).setEnabled(true);
            ((RadioButton) findViewById(R.id.positionName)).setText(getString(R.string.routeWPTEdit_Name) + " " + namePos);
        }

        ((RadioButton) findViewById(R.id.positionCoord)).setText(getString(R.string.routeWPTEdit_Coordinates) + " " + coordPos);

        // An empty lookup result disables the option, while any position type already checked from
        // routeWpt stays checked.
        if (VORPos.isEmpty()) {
            ((RadioButton) findViewById(R.id.positionVOR)).setEnabled(false);
        } else {
            ((RadioButton) findViewById(R.id.positionVOR)).setEnabled(true);
            ((RadioButton) findViewById(R.id.positionVOR)).setText(getString(R.string.routeWPTEdit_VOR) + " " + VORPos);
        }

        if (NDBPos.isEmpty()) {
            ((RadioButton) findViewById(R.id.positionNDB)).setEnabled(false);
        } else {
            ((RadioButton) findViewById(R.id.positionNDB)).setEnabled(true);
            ((RadioButton) findViewById(R.id.positionNDB)).setText(getString(R.string.routeWPTEdit_NDB) + " " + NDBPos);
        }

        // Called last so the altitude field state matches the altitude type button that was set
        // above.
        fillElevButton();
        enable();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_VORILS_ACTIVITY: {
                    // Both extras must be present; a result without them keeps the current record.
                    if (data.hasExtra("Edit") && data.hasExtra("VORILS")) {
                        saveEditedChanges(data.getExtras().getString("VORILS"));
                    }

                }
                break;
                case MAX_TERRAIN_CALC_ACTIVITY: {
                    if (data.hasExtra("MaxAltitude")) {
                        // A missing error count defaults to 0, so the values are stored unless the
                        // calculator reports at least one error; missing metre values store the
                        // -1E06F sentinel.
                        if (data.getExtras().getInt("MaxElevErrors", 0) <= 0) {
                            // store the calculated leg elevation and obstacle height in the waypoint
                            routeWpt.legElev_m = data.getExtras().getFloat("MaxElevMetre", -1E06F);
                            routeWpt.legObst_m = data.getExtras().getFloat("MaxObstMetre", -1E06F);

                            fillElevButton();
                        }
                    }

                }
                break;
            }
        }
    }

    public void onMorePressed(View v) {

        // The return value is ignored here; the call only copies the current name into
        // routeWptString before it is handed over.
        reFillNavItemString();

        Intent myIntent = new Intent(RouteWPTEdit.this, NavItemEdit.class);
        myIntent.putExtra("VORILSActionEdit", "Edit");
        myIntent.putExtra("VORILS", routeWptString);
        if (readOnly) {
            myIntent.putExtra("ReadOnly", "true");
        }
        startActivityForResult(myIntent, EDIT_VORILS_ACTIVITY);
    }

    // Takes over the record edited in NavItemEdit and shows its name
    private void saveEditedChanges(String newRecord) {
        // onSavePressed later copies this string into routeWpt.navItem, so these changes are kept
        // only if the user saves.
        routeWptString = newRecord;

        NavItem newNavItem = new NavItem();
        newNavItem.TranslateString(newRecord);
        ((EditText) findViewById(R.id.NameEdit)).setText(newNavItem.Name);
    }

    public void onAltitudeTypePressed(View v) {

        CustomMenu custMenu = new CustomMenu(this);
        custMenu.setColumnNum(1, 1);
        custMenu.setType(3);
        custMenu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectALTType));

        final String[] items = AirspaceItem.GetAllAltTypes();

        custMenu.setItems(items);

        // The current type is read back from the button text, so the button label is the only
        // place the pending altitude type is held before save.
        int currentAlt = AirspaceItem.GetAltType(((Button) findViewById(R.id.altitudeTypeBtn)).getText().toString());

        try {
            custMenu.findItem(currentAlt).setSelected(true);
        } catch (Exception ex) {}

        CustomMenuDlg dlg = new CustomMenuDlg(this,
                custMenu,
                -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int itemID, int colId) {
                        Button altButton = (Button) findViewById(R.id.altitudeTypeBtn);
                        altButton.setText(AirspaceItem.GetAltTypeString(itemID));
                        // The altitude field's enabled state must follow the new type straight
                        // away.
                        enable();
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {

                    }
                },
                hideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing()) dlg.show();
    }

    /**
     * Disables the altitude entry for type 0 (surface), matching onSavePressed, which ignores the
     * altitude text for that type.
     */
    private void enable() {

        String sAltType = ((Button) findViewById(R.id.altitudeTypeBtn)).getText().toString();
        int altType = AirspaceItem.GetAltType(sAltType);
        if (altType == 0) {
            ((EditText) findViewById(R.id.altitudeEdit)).setEnabled(false);
        } else {
            ((EditText) findViewById(R.id.altitudeEdit)).setEnabled(true);
        }
    }

}
