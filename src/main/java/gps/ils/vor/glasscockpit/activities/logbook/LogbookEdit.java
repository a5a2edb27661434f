/*
 * Lets the user create or edit one logbook entry (pilots, aircraft, takeoff and landing times,
 * durations, landings, route and notes) held in the logBookItem field. When the intent carries a
 * "LogbookID" extra, the activity opens LogbookDatabase and hands it to an EntryLoadThread behind
 * a progress dialog. Otherwise it fills a new entry from the active pilots and aircraft. Buttons
 * open the pilot and aircraft lists for a result, or date, duration and list dialogs whose
 * listener classes receive this activity. The static helpers take the activity as a parameter so
 * those classes can reach its private state. onSavePressed checks the entry, writes it and returns
 * its id with an "Edit" or "Add" flag.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.activities.pilot.PilotList;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.DurationDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LogbookEdit extends Activity {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a returned
     * pilot from a returned aircraft.
     */
    private static final int PILOT_LIST_ACTIVITY = 10101;
    private static final int AIRCRAFT_LIST_ACTIVITY = 10102;

    /**
     * Set just before the pilot list opens, so onActivityResult knows which slot the chosen name
     * fills: true means pilot1, false means pilot2.
     */
    private boolean pilot1Activity = true;
    /**
     * -1 marks a new entry; onCreate replaces it with the "LogbookID" extra when one is given, and
     * onSavePressed passes it to saveEntry.
     */
    private long editedId = -1;
    /**
     * Decides whether the result intent of a successful save carries the "Edit" extra or the "Add"
     * extra.
     */
    private boolean isEdit = false;

    private LogbookEntry logBookItem = new LogbookEntry();
    /**
     * Number of recorded track fixes, counted by loadLogBookItem and shown in the fixNum view.
     */
    private int logBookItemFixNum = 0;
    /**
     * Starts far below any real speed so the first fix read replaces it; refreshAllFields shows
     * the maximum only when this is above 0, so an entry without fixes keeps the row hidden.
     */
    private float maxGS = -1e6F;

    /**
     * Zone used by every Calendar conversion in this activity; updateTimeZone sets it to GMT in
     * UTC mode and to the device default otherwise.
     */
    private TimeZone timeZone;
    private boolean showUtc = true;

    /**
     * When false, loadLogBookItem still counts fixes but skips the distance and maximum-speed
     * pass.
     */
    private boolean calculateValues = true;
    /**
     * Result of ActivityHelper.setupActivity, passed unchanged to every dialog this activity
     * opens.
     */
    private boolean hideUi = false;

    public static final int DEFAULT_FLAG_ZERO = 0;

    private DatePickerDialog.OnDateSetListener dateFromPickerListener = new TakeoffDateSetListener(LogbookEdit.this);
    private TimePickerDialog.OnTimeSetListener timeFromPickerListener = new TakeoffTimeSetListener(LogbookEdit.this);
    private DatePickerDialog.OnDateSetListener dateToPickerListener = new LandingDateSetListener(LogbookEdit.this);
    private TimePickerDialog.OnTimeSetListener timeToPickerListener = new LandingTimeSetListener(LogbookEdit.this);

    /**
     * Static accessor so helper and listener classes can reach the private entry of a given
     * activity.
     */
    public static LogbookEntry getLogBookItem(LogbookEdit logbookEdit) {
        return logbookEdit.logBookItem;
    }

    /**
     * Builds the labels "1" to maxValue for the landings pickers; for example 3 gives
     * {"1","2","3"}, and 0 gives an empty array.
     */
    public static String[] buildNumberItems(int maxValue) {
        String[] items = new String[maxValue];
        for (int i = 0; i < maxValue; i++) {
            items[i] = "" + (i + 1);
        }
        return items;
    }

    // Loads the entry and derives the track length and maximum ground speed from its recorded fixes
    public static void loadLogBookItem(LogbookEdit activity, LogbookDatabase db) {
        // Clears the fix count and speed from any earlier load before the entry is read again.
        activity.logBookItemFixNum = 0;
        activity.maxGS = -1e6F;
        activity.logBookItem = db.getEntry(activity.editedId);
        // An id with no stored entry leaves a blank entry and closes the database without reading
        // any track.
        if (activity.logBookItem == null) {
            activity.logBookItem = new LogbookEntry();
            db.closeDatabase();
            return;
        }
        // The track length is rebuilt from zero on each load rather than taken from the stored
        // entry.
        activity.logBookItem.flightTrackMetre = 0;
        float lastLatitude = 0.0F;
        float lastLongitude = 0.0F;
        // Columns are read by position: 0 is latitude, 1 is longitude and 2 is speed, matching the
        // order in this column string.
        Cursor trackCur = db.queryTrackColumns(activity.editedId, "latitude,longitude,speed", "");
        if (trackCur != null) {
            try {
                activity.logBookItemFixNum = trackCur.getCount();
                // With fewer than two fixes there is no segment, so distance stays 0 and the
                // maximum speed stays at its initial value.
                if (activity.calculateValues && activity.logBookItemFixNum >= 2) {
                    // The first fix seeds the previous position, so the first loop pass adds a
                    // zero-length segment but still checks that fix's speed.
                    trackCur.moveToFirst();
                    lastLatitude = trackCur.getFloat(0);
                    lastLongitude = trackCur.getFloat(1);

                    while (!trackCur.isAfterLast()) {
                        float currentSpeed = trackCur.getFloat(2);
                        if (currentSpeed > activity.maxGS)
                            activity.maxGS = currentSpeed;

                        float currentLatitude = trackCur.getFloat(0);
                        float currentLongitude = trackCur.getFloat(1);
                        // Every segment length is scaled by 1.02, so the total is 2% above the sum
                        // of straight lines; for example, segments of 1000 and 500 give 1530.
                        activity.logBookItem.flightTrackMetre += 1.02 * UnitConverter.calculateDistance((double) lastLatitude, (double) lastLongitude, (double) currentLatitude, (double) currentLongitude);
                        lastLatitude = currentLatitude;
                        lastLongitude = currentLongitude;
                        trackCur.moveToNext();
                    }
                }
            } catch (SQLException e) {
                // keep the values read so far
            }
            trackCur.close();
        }
        // The database is closed here whether or not a track cursor was returned, so callers must
        // not use it after this method.
        db.closeDatabase();
    }

    /**
     * Keeps the hour and minute of originalDate in the activity's zone and puts them on the given
     * day; month uses Calendar's zero-based numbering, and seconds and milliseconds come from
     * originalDate because set leaves them untouched.
     */
    public static long combineDateWithTime(LogbookEdit activity, int year, int month, int day, long originalDate) {
        Calendar cal = Calendar.getInstance(activity.timeZone);
        cal.setTimeInMillis(originalDate);
        int calHour = cal.get(Calendar.HOUR_OF_DAY);
        int calMin = cal.get(Calendar.MINUTE);
        cal.set(year, month, day, calHour, calMin);
        Date newDate = cal.getTime();
        return newDate.getTime();
    }

    /**
     * Keeps the year, month and day of originalDate in the activity's zone and replaces only the
     * hour and minute; seconds and milliseconds are carried over from originalDate.
     */
    public static long combineTimeWithDate(LogbookEdit activity, int hour, int minute, long originalDate) {
        Calendar cal = Calendar.getInstance(activity.timeZone);
        cal.setTimeInMillis(originalDate);
        int calYear = cal.get(Calendar.YEAR);
        int calMonth = cal.get(Calendar.MONTH);
        int calDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(calYear, calMonth, calDay, hour, minute);
        Date newDate = cal.getTime();
        return newDate.getTime();
    }

    /**
     * Shows an absolute time in the current zone, so the same millisecond value reads differently
     * in UTC and local mode.
     */
    public final void setDateTimeButtons(long time, Button dateButton, Button timeButton) {
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(date);
        dateButton.setText(AppUtils.formatDate(cal));
        timeButton.setText(AppUtils.formatHoursMinutes(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
    }

    public final void updateLandingsButtons() {
        ((Button) findViewById(R.id.landingsTotal)).setText("" + logBookItem.landingsTotal);
        ((Button) findViewById(R.id.landingsNight)).setText("" + logBookItem.landingsNight);
    }

    /**
     * The duration in milliseconds is shown in the elapsed-minutes format from AppUtils.
     */
    public final void setDurationButton(int buttonId, long timeMilliseconds) {
        Button button = findViewById(buttonId);
        button.setText(AppUtils.formatElapsedMinutes(timeMilliseconds));
    }

    /**
     * Fills the name and position buttons of both pilots from the given objects, not from
     * logBookItem directly.
     */
    public final void updatePilotButtons(Pilot p1, Pilot p2) {
        ((Button) findViewById(R.id.pilot1Name)).setText(p1.name + " " + p1.surname);
        TextView pilot1PositionView = (Button) findViewById(R.id.pilot1Position);
        pilot1PositionView.setText(Pilot.positionLabel(p1.position));
        ((Button) findViewById(R.id.pilot2Name)).setText(p2.name + " " + p2.surname);
        ((Button) findViewById(R.id.pilot2Position)).setText(Pilot.positionLabel(p2.position));
    }

    /**
     * Redraws the whole form from logBookItem plus the fix count and maximum speed; the distance,
     * maximum speed and average speed rows are each hidden when their inputs are missing.
     */
    public final void refreshAllFields() {
        updatePilotButtons(logBookItem.pilot1, logBookItem.pilot2);
        TextView aircraftView = (Button) findViewById(R.id.aircraftRegistration);
        aircraftView.setText(logBookItem.aircraft.callSign);
        setDateTimeButtons(logBookItem.takeoffTime, (Button) findViewById(R.id.fromDate), (Button) findViewById(R.id.fromTime));
        setDateTimeButtons(logBookItem.landingTime, (Button) findViewById(R.id.toDate), (Button) findViewById(R.id.toTime));
        setDurationButton(R.id.durationTotal, logBookItem.durationTotal);
        long durationNight = logBookItem.durationNight;
        setDurationButton(R.id.durationNight, durationNight);
        setDurationButton(R.id.durationIFR, logBookItem.durationIfr);
        updateLandingsButtons();
        ((EditText) findViewById(R.id.editFrom)).setText(logBookItem.dep);
        TextView editToView = (EditText) findViewById(R.id.editTo);
        editToView.setText(logBookItem.dest);
        ((EditText) findViewById(R.id.editNotes)).setText(logBookItem.notes);
        ((TextView) findViewById(R.id.fixNum)).setText("" + logBookItemFixNum);
        ((TextView) findViewById(R.id.issueType)).setText(LogbookEntry.getCreationTypeName(logBookItem.issueType));
        // The track length row appears only when loadLogBookItem measured a non-zero length.
        if (logBookItem.flightTrackMetre > 0) {
            findViewById(R.id.tableRowLength).setVisibility(View.VISIBLE);
            // Metres are divided by 1000 before the unit conversion; for example 12345 m becomes
            // 12.345 km and then the user's distance unit, shown with one decimal.
            float trackLengthF = (float)logBookItem.flightTrackMetre / 1000.0F;
            String trackLengthString = String.format("%.1f", UnitConverter.convertToCurrentDistance(trackLengthF, 1));
            ((TextView) findViewById(R.id.distanceValue)).setText(trackLengthString);
            ((TextView) findViewById(R.id.distanceUnit)).setText(UnitConverter.getCurrentDistUnitLabel());
        } else {
            findViewById(R.id.tableRowLength).setVisibility(View.GONE);
        }

        // A new entry or one without fixes keeps maxGS at -1e6, so this row stays hidden for it.
        if (maxGS > 0) {
            findViewById(R.id.tableMaxGroundSpeed).setVisibility(View.VISIBLE);
            String maxGSString = String.format("%.1f", UnitConverter.convertToCurrentSpeed(maxGS, 1));
            ((TextView) findViewById(R.id.maxGSValue)).setText(maxGSString);
            ((TextView) findViewById(R.id.maxGSUnit)).setText(UnitConverter.getSpeedUnitLabel());
        } else {
            findViewById(R.id.tableMaxGroundSpeed).setVisibility(View.GONE);
        }

        // Both guards are needed: a zero duration would divide by zero and a zero length would
        // show a speed of 0.
        if (logBookItem.durationTotal > 0 && logBookItem.flightTrackMetre > 0) {
            findViewById(R.id.tableAveGroundSpeed).setVisibility(View.VISIBLE);
            // Metres times 3.6 over seconds gives km/h; for example 90000 m over 3600000 ms gives
            // 90000 * 3.6 / 3600 = 90 before conversion to the user's unit.
            float averageGS = (float)logBookItem.flightTrackMetre * 3.6F / ((float)logBookItem.durationTotal / 1000.0F);
            String averageGSString = String.format("%.1f", UnitConverter.convertToCurrentSpeed(averageGS, 1));
            ((TextView) findViewById(R.id.aveGSValue)).setText(averageGSString);
            View aveGSUnitView = findViewById(R.id.aveGSUnit);
            ((TextView) aveGSUnitView).setText(UnitConverter.getSpeedUnitLabel());
        } else {
            findViewById(R.id.tableAveGroundSpeed).setVisibility(View.GONE);
        }
        ((Button) findViewById(R.id.engineType)).setText(LogbookEntry.getEngineTypeName(logBookItem.engineType));
    }

    /**
     * Both time columns get the same label, UTC or local time, chosen by showUtc.
     */
    public final void updateTimeFormatLabels() {
        String timeFormat = getString(R.string.unit_UTC);
        if (!showUtc)
            timeFormat = getString(R.string.unit_LT);
        TextView labelView = findViewById(R.id.timeFormat1);
        labelView.setText(timeFormat);
        labelView = findViewById(R.id.timeFormat2);
        labelView.setText(timeFormat);
    }

    /**
     * Reads the UTC choice from the app's default preferences file, which is named after the
     * package plus "_preferences", the same file reloadTimeSettings writes through
     * PreferenceManager.
     */
    public final void updateTimeZone() {
        String preferencesName = (this.getPackageName() + "_preferences");
        SharedPreferences sharedPrefsList = getSharedPreferences(preferencesName, MODE_PRIVATE);
        boolean utcEnabled = TimeDisplayPrefs.loadUtcSetting(sharedPrefsList);
        if (utcEnabled) {
            showUtc = true;
            timeZone = TimeZone.getTimeZone("GMT");
        } else {
            showUtc = false;
            timeZone = TimeZone.getDefault();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned flag is kept so that later dialogs match the activity's UI mode.
        this.hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_logbook_edit, R.id.mainLayout, true);
        // The zone must be known before the new-entry path takes the current minute and before any
        // times are shown.
        this.updateTimeZone();
        this.updateTimeFormatLabels();
        Intent intent = this.getIntent();
        if (intent.hasExtra("LogbookID")) {
            Bundle extras = intent.getExtras();
            this.editedId = extras.getLong("LogbookID");
        }

        // For an existing entry, the opened database is handed to the load thread instead of being
        // closed here, and the screen orientation is locked while the progress dialog is up.
        if (this.editedId != -1L) {
            LogbookDatabase db = new LogbookDatabase();
            boolean opened = db.openAndUpgrade(false);
            if (opened) {
                ActivityHelper.lockOrientation(this);
                ProgressDlg dialog = ProgressDlg.showWithoutListener(this, this.getString(R.string.dialogs_FillingListBox), this.getString(R.string.dialogs_PleaseWait), this.hideUi);
                new EntryLoadThread(this, db, dialog).start();
            } else {
                InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            }

            // The activity counts as editing even when the database failed to open, so a later
            // save still returns "Edit".
            this.isEdit = true;
        } else {
            this.isEdit = false;
            // A new entry takes both pilot slots from the stored active pilots and falls back to a
            // blank aircraft when none is active.
            Pilot.loadActivePilot(this.logBookItem.pilot1, this, 1);
            Pilot.loadActivePilot(this.logBookItem.pilot2, this, 2);
            this.logBookItem.aircraft = Aircraft.getActiveAircraft(this);
            if (this.logBookItem.aircraft == null) {
                this.logBookItem.aircraft = new Aircraft();
            }

            // Engine type and designator follow the chosen aircraft, the same way onActivityResult
            // does after the user picks an aircraft.
            this.logBookItem.engineType = LogbookEntry.convertIssueType(this.logBookItem.aircraft.engineNum);
            this.logBookItem.designator = this.logBookItem.aircraft.designator;
            // Takeoff is the current time rounded to the minute in the display zone, and landing
            // is set one minute later so takeoff stays before landing.
            this.logBookItem.takeoffTime = LogbookEntry.getCurrentMinuteMillis(this.timeZone);
            this.logBookItem.landingTime = this.logBookItem.takeoffTime + 60000L;
            // New entries start with creation type 1, which onSavePressed turns into 2.
            this.logBookItem.issueType = 1;
            this.refreshAllFields();
        }
        ((Button) this.findViewById(R.id.pilot2Name)).setOnLongClickListener(new LogbookEditLongClickListener(this));
        ((Button) this.findViewById(R.id.pilot2Position)).setOnLongClickListener(new Pilot2PositionLongClickListener(this));
        ((Button) this.findViewById(R.id.landingsNight)).setOnLongClickListener(new EditLongClickListener(this));
        ((EditText) this.findViewById(R.id.editFrom)).addTextChangedListener(new RouteHintWatcher(this));
        // Title bar actions are routed to an EditActionListener that holds this activity.
        TitleBarView titleBar = this.findViewById(R.id.titleBar);
        titleBar.setListener(new EditActionListener(this));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources load in the app's chosen locale.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    /**
     * Any result other than RESULT_OK leaves the entry unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle extras;
            if (requestCode == PILOT_LIST_ACTIVITY) {
                if (data.hasExtra("PilotName") && data.hasExtra("PilotSurname")) {
                    extras = data.getExtras();
                    String name = extras.getString("PilotName");
                    String surname = extras.getString("PilotSurname");

                    // Only name and surname are copied into the chosen slot; that pilot's position
                    // is left as it was.
                    if (this.pilot1Activity) {
                        logBookItem.pilot1.name = name;
                        logBookItem.pilot1.surname = surname;
                    } else {
                        logBookItem.pilot2.name = name;
                        logBookItem.pilot2.surname = surname;
                    }

                    this.updatePilotButtons(getLogBookItem(this).pilot1, getLogBookItem(this).pilot2);
                }
            } else if (requestCode == AIRCRAFT_LIST_ACTIVITY) {
                // The aircraft is read again from the database by its id; if it is not found, a
                // blank aircraft is used and the registration button keeps its old text, while
                // designator and engine type are still reset from it.
                if (data.hasExtra("AircraftID")) {
                    extras = data.getExtras();
                    long aircraftId = extras.getLong("AircraftID");
                    LogbookDatabase db = new LogbookDatabase();
                    boolean opened = db.openAndUpgrade(false);
                    if (opened) {
                        logBookItem.aircraft = db.getAircraft(aircraftId);
                        db.closeDatabase();
                        if (logBookItem.aircraft == null) {
                            logBookItem.aircraft = new Aircraft();
                        } else {
                            ((Button) findViewById(R.id.aircraftRegistration)).setText(this.logBookItem.aircraft.callSign);
                        }

                        // These fields are copied from the aircraft whenever the database opened,
                        // including from a blank fallback aircraft.
                        logBookItem.designator = logBookItem.aircraft.designator;
                        logBookItem.engineType = LogbookEntry.convertIssueType(logBookItem.aircraft.engineNum);
                        ((Button) this.findViewById(R.id.engineType)).setText(LogbookEntry.getEngineTypeName(this.logBookItem.engineType));
                    }
                }
            }
        }

    }

    /**
     * The flag must be set before the list opens because the result arrives later in
     * onActivityResult.
     */
    public void onPilot1NamePressed(View view) {
        this.pilot1Activity = true;
        openPilotList(logBookItem.pilot1.name, logBookItem.pilot1.surname);
    }

    public void onPilot2NamePressed(View view) {
        this.pilot1Activity = false;
        openPilotList(this.logBookItem.pilot2.name, this.logBookItem.pilot2.surname);
    }

    /**
     * Passes the current name and surname so the pilot list can mark the pilot already chosen.
     */
    public final void openPilotList(String name, String surname) {
        Intent intent = new Intent(this, PilotList.class);
        intent.putExtra("SelectItemPossible", true);
        intent.putExtra("selectedPilotName", name);
        intent.putExtra("selectedPilotSurname", surname);
        this.startActivityForResult(intent, PILOT_LIST_ACTIVITY);
    }

    public void onAircraftPressed(View v) {
        Intent intent = new Intent(this, AircraftList.class);
        intent.putExtra("SelectItemPossible", true);
        // The current call sign is passed only when it is non-empty.
        if (this.logBookItem.aircraft != null && !this.logBookItem.aircraft.callSign.isEmpty()) {
            intent.putExtra("AircraftList.usedCallSign", this.logBookItem.aircraft.callSign);
        }

        this.startActivityForResult(intent, AIRCRAFT_LIST_ACTIVITY);
    }

    public void onFromDateTimePressed(View v) {
        // Ignores the press while a DateTimeDialog is already open, so two pickers can't edit
        // takeoff at once.
        if (!DateTimeDialog.isDialogOpened()) {
            DateTimeDialog dialog = (new DateTimeDialog(this, R.string.logbookEdit_From, this.logBookItem.takeoffTime, this.showUtc, true, this.hideUi, new TakeoffTimeListener(this)));
            dialog.show();
        }

    }

    /**
     * Same guard as the takeoff picker, here for the landing time.
     */
    public void onToDateTimePressed(View v) {
        if (!DateTimeDialog.isDialogOpened()) {
            DateTimeDialog dialog = (new DateTimeDialog(this, R.string.logbookEdit_To, this.logBookItem.landingTime, this.showUtc, true, this.hideUi, new LandingTimeListener(this)));
            dialog.show();
        }

    }

    /**
     * The dialog is shown only if the activity is not finishing.
     */
    public void onDurationTotalPressed(View v) {
        DurationDialog dialog = new DurationDialog(this, logBookItem.durationTotal, new TotalDurationListener(this), hideUi);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A night duration of 0 opens the picker at the total duration instead of at zero.
     */
    public void onDurationNightPressed(View v) {
        long preselectedTime = logBookItem.durationNight;
        if (preselectedTime == 0L) {
            preselectedTime = logBookItem.durationTotal;
        }

        DurationDialog dialog = new DurationDialog(this, preselectedTime, new NightDurationListener(this), hideUi);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Like night time, an IFR duration of 0 opens the picker at the total duration.
     */
    public void onDurationIFRPressed(View v) {
        long preselectedTime = logBookItem.durationIfr;
        if (preselectedTime == 0L) {
            preselectedTime = logBookItem.durationTotal;
        }

        DurationDialog dialog = new DurationDialog(this, preselectedTime, new IfrDurationListener(this), hideUi);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Night landings can't exceed the number shown on the total landings button; a total of 0
     * gives an empty list, and non-numeric text makes Integer.valueOf throw.
     */
    public void onLandingsNightPressed(View view) {
        TextView landingsTotalText = this.findViewById(R.id.landingsTotal);
        int landingsTotal = Integer.valueOf(landingsTotalText.getText().toString());
        String[] items = buildNumberItems(landingsTotal);
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 2);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setCenteredGravity();
        menu.setRootTitle(this.getString(R.string.OtherMenuHeaders_SelectLandingsNumber));
        menu.addItems(items);

        try {
            // When the current count has no matching item, for example 0, the lookup fails, the
            // failure is caught, and nothing is preselected.
            menu.findItemByTitle("" + this.logBookItem.landingsNight).selected = true;
        } catch (Exception e) {
        }

        ListDialog dialog;
        dialog = new ListDialog(this, menu, -1, new LandingsNightChoiceListener(this, items), new LogbookEditDismissListener(this), hideUi);
        dialog.setSelectMode(ListDialog.SHOW_ALWAYS);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    public void onLandingsIFRPressed(View v) {
    }

    public void onLandingsTotalPressed(View view) {
        // Total landings are offered from 1 to 50, so 0 can't be picked here.
        String[] items = buildNumberItems(50);
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 2);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setCenteredGravity();
        menu.setRootTitle(this.getString(R.string.OtherMenuHeaders_SelectLandingsNumber));
        menu.addItems(items);

        try {
            menu.findItemByTitle("" + this.logBookItem.landingsTotal).selected = true;
        } catch (Exception e) {
        }

        ListDialog dialog;
        dialog = new ListDialog(this, menu, -1, new LandingsTotalChoiceListener(this, items), new LogbookEditEmptyListener(this), hideUi);
        dialog.setSelectMode(ListDialog.SHOW_ALWAYS);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    public void onPilot1PositionPressed(View view) {
        // A null option list means no dialog opens.
        String[] items = Pilot.getPositionOptions(logBookItem.pilot1, 1, false);
        if (items != null) {
            ContextMenuBuilder menu = new ContextMenuBuilder(this);
            menu.setColumns(1, 1);
            menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
            menu.setRootTitle(this.getString(R.string.OtherMenuHeaders_SelectPilotPosition));
            menu.addItems(items);

            try {
                menu.findItemByTitle(Pilot.positionLabel(logBookItem.pilot1.position)).selected = true;
            } catch (Exception e) {
            }

            ListDialog dialog;
            dialog = new ListDialog(this, menu, -1, new Pilot1PositionListener(this, items), new EmptyActionListener(this), hideUi);
            dialog.setSelectMode(ListDialog.SHOW_ALWAYS);
            if (!isFinishing()) {
                dialog.show();
            }
        }

    }

    public void onPilot2PositionPressed(View view) {
        Pilot pilot1 = getLogBookItem(this).pilot1;
        // Options for pilot2 are worked out from pilot1 with slot 2, so pilot1's position limits
        // what pilot2 may hold.
        String[] items = Pilot.getPositionOptions(pilot1, 2, true);
        if (items == null) {
        } else {
            ContextMenuBuilder menu = new ContextMenuBuilder(this);
            menu.setColumns(1, 1);
            menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
            menu.setRootTitle(this.getString(R.string.OtherMenuHeaders_SelectPilotPosition));
            menu.addItems(items);

            try {
                String itemName = Pilot.positionLabel(logBookItem.pilot2.position);
                // When pilot2 has no position label, the first option is preselected.
                if (itemName.isEmpty()) {
                    menu.getItemAt(0).selected = true;
                } else {
                    menu.findItemByTitle(itemName).selected = true;
                }
            } catch (Exception e) {
            }

            ListDialog dialog;
            dialog = new ListDialog(this, menu, -1, new Pilot2PositionListener(this, items), new LogbookEditDialogCallback(this), hideUi);
            dialog.setSelectMode(ListDialog.SHOW_ALWAYS);
            if (!isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * Offers engine types 1, 2 and 3, each with its own number as the item id.
     */
    public void onEngineTypePressed(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setRootTitle(this.getString(R.string.pilotList_Heading));
        String item = LogbookEntry.getEngineTypeLabel(this, 1);
        int itemId = 1;
        menu.addItem(item, itemId, -1, -1, "");
        item = LogbookEntry.getEngineTypeLabel(this, 2);
        itemId = 2;
        menu.addItem(item, itemId, -1, -1, "");
        item = LogbookEntry.getEngineTypeLabel(this, 3);
        itemId = 3;
        menu.addItem(item, itemId, -1, -1, "");
        ListDialog dialog;
        dialog = new ListDialog(this, menu, -1, new EngineTypeChoiceListener(this), new LogbookEditCancelListener(this), hideUi);
        dialog.setSelectMode(ListDialog.SHOW_ALWAYS);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    public void onCancelPressed(View view) {
        this.finish();
    }

    /**
     * Checks run in order and the first failure shows a toast and returns without saving: pilot1
     * surname, pilot1 position, the pilot2 rules when pilot1 has position 3, aircraft, departure,
     * time order, then durations and night landings.
     */
    public void onSavePressed(View v) {
        if (this.logBookItem.pilot1.surname.length() == 0) {
            InfoDialogManager.showToastResource(this, R.string.logbookEdit_NoPilot1, Toast.LENGTH_LONG);
        } else if (this.logBookItem.pilot1.position == 0) {
            InfoDialogManager.showToastResource(this, R.string.logbookEdit_NoPilot1Pos, Toast.LENGTH_LONG);
        } else if (this.logBookItem.pilot1.position == 3 && this.logBookItem.pilot2.position != 4) {
            InfoDialogManager.showToastResource(this, R.string.logbookEdit_Pilot2Info, Toast.LENGTH_LONG);
        } else if (this.logBookItem.pilot1.position == 3 && this.logBookItem.pilot2.surname.length() == 0) {
            InfoDialogManager.showToastResource(this, R.string.logbookEdit_NoPilot2, Toast.LENGTH_LONG);
        } else if (this.logBookItem.aircraft.callSign.length() == 0) {
            InfoDialogManager.showToastResource(this, R.string.logbookEdit_NoAircraft, Toast.LENGTH_LONG);
        } else {
            EditText depEdit = this.findViewById(R.id.editFrom);
            // The departure field is read and trimmed only after the pilot and aircraft checks
            // pass, and saving stops when it is empty.
            logBookItem.dep = ListUtils.getTrimmedText(depEdit);
            if (this.logBookItem.dep.length() == 0) {
                InfoDialogManager.showToastResource(this, R.string.logbookEdit_FillFrom, Toast.LENGTH_LONG);
            } else {
                EditText destEdit = this.findViewById(R.id.editTo);
                logBookItem.dest = ListUtils.getTrimmedText(destEdit);
                if (this.logBookItem.dest.length() == 0) {
                    // An empty destination takes the departure value.
                    logBookItem.dest = logBookItem.dep;
                }

                // Equal takeoff and landing times are rejected as well.
                if (this.logBookItem.takeoffTime >= this.logBookItem.landingTime) {
                    InfoDialogManager.showToastResource(this, R.string.logbookEdit_ToFromError, Toast.LENGTH_LONG);
                } else if (this.logBookItem.durationTotal <= 0L) {
                    InfoDialogManager.showToastResource(this, R.string.logbookEdit_TotalDurationError, Toast.LENGTH_LONG);
                } else if (this.logBookItem.durationNight > this.logBookItem.durationTotal) {
                    InfoDialogManager.showToastResource(this, R.string.logbookEdit_NightDurationError, Toast.LENGTH_LONG);
                } else if (this.logBookItem.durationIfr > this.logBookItem.durationTotal) {
                    InfoDialogManager.showToastResource(this, R.string.logbookEdit_IFRDurationError, Toast.LENGTH_LONG);
                } else if (this.logBookItem.landingsNight > 0 && this.logBookItem.durationNight <= 0L) {
                    InfoDialogManager.showToastResource(this, R.string.logbookEdit_NightError, Toast.LENGTH_LONG);
                } else {
                    EditText notesEdit = this.findViewById(R.id.editNotes);
                    logBookItem.notes = ListUtils.getTrimmedText(notesEdit);
                    // Creation type is normalised before saving: 0 becomes 1, 1 or 2 become 2, 3
                    // or 4 become 4, and any other value becomes 2.
                    switch (logBookItem.issueType) {
                        case 0:
                            logBookItem.issueType = 1;
                            break;
                        case 1:
                        case 2:
                            logBookItem.issueType = 2;
                            break;
                        case 3:
                        case 4:
                            logBookItem.issueType = 4;
                            break;
                        default:
                            logBookItem.issueType = 2;
                    }

                    // A return of 0 means success; any other value shows a write error and keeps
                    // the activity open with its edits.
                    int dbVersion = logBookItem.saveEntry(editedId);
                    if (dbVersion != 0) {
                        InfoDialogManager.showToastResource(this, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
                    } else {
                        Intent returnIntent = new Intent();
                        // The saved entry's id goes back to the caller, along with "Edit" or "Add"
                        // taken from isEdit.
                        returnIntent.putExtra("LogbookID", this.logBookItem.id);
                        if (isEdit) {
                            returnIntent.putExtra("Edit", "true");
                        } else {
                            returnIntent.putExtra("Add", "true");
                        }

                        this.setResult(RESULT_OK, returnIntent);
                        this.finish();
                    }
                }
            }
        }
    }

    /**
     * Total duration is landing minus takeoff, clamped at 0; for example 10:00 to 11:30 gives
     * 5400000 ms.
     */
    public static void updateDurationTotal(LogbookEdit activity) {
        LogbookEntry item = getLogBookItem(activity);
        item.durationTotal = item.landingTime - item.takeoffTime;
        if (item.durationTotal < 0L) {
            item.durationTotal = 0L;
        }

        activity.setDurationButton(R.id.durationTotal, item.durationTotal);
    }

    /**
     * Sets night landings to 0 and redraws both landings buttons.
     */
    public static void resetNightLandings(LogbookEdit activity) {
        getLogBookItem(activity).landingsNight = 0;
        activity.updateLandingsButtons();
    }

    /**
     * Resets pilot2 and blanks both of its buttons.
     */
    public static void clearPilot2(LogbookEdit activity) {
        getLogBookItem(activity).pilot2.reset();
        ((Button) activity.findViewById(R.id.pilot2Name)).setText("");
        ((Button) activity.findViewById(R.id.pilot2Position)).setText("");
    }

    /**
     * Saves the UTC choice, then reloads the zone and labels and redraws the four date and time
     * buttons; the stored times are absolute milliseconds, so only their display changes.
     */
    public static void reloadTimeSettings(LogbookEdit activity, boolean utcActive) {
        TimeDisplayPrefs.saveUtcSetting(PreferenceManager.getDefaultSharedPreferences(activity), utcActive);
        activity.updateTimeZone();
        activity.updateTimeFormatLabels();
        LogbookEntry item = getLogBookItem(activity);

        long takeoffTime = item.takeoffTime;
        Button dateButton = activity.findViewById(R.id.fromDate);
        Button timeButton = activity.findViewById(R.id.fromTime);
        activity.setDateTimeButtons(takeoffTime, dateButton, timeButton);

        long landingTime = item.landingTime;
        dateButton = (Button) activity.findViewById(R.id.toDate);
        timeButton = (Button) activity.findViewById(R.id.toTime);
        activity.setDateTimeButtons(landingTime, dateButton, timeButton);

    }


}
