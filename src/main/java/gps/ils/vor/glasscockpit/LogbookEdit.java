/*
 * Screen for creating or editing one logbook flight entry held in mLBItem. For a new entry,
 * onCreate fills the entry from the active pilots, the active aircraft and the current time. For
 * an existing entry, a worker thread loads it and sums track distance and peak speed from its
 * stored fixes, then posts messages to handlerProgress so the main thread fills the form. Buttons
 * open the pilot and aircraft lists, pick menus and date, time and duration dialogs; each writes
 * into mLBItem and redraws its own views. onSavePressed checks the fields in a fixed order and,
 * when all pass, saves and returns the row ID to the caller.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LogbookEdit extends Activity {
  /**
   * Request codes for startActivityForResult; onActivityResult uses them to tell the pilot list's
   * reply from the aircraft list's.
   */
  private static final int PILOT_LIST_ACTIVITY = 10101;
  private static final int AIRCRAFT_LIST_ACTIVITY = 10102;

  /**
   * IDs for showDialog and onCreateDialog. The three duration IDs get no managed dialog; they only
   * tag, through mDurationID, which field a DurationDlg result goes to.
   */
  private static final int FROM_DATE_ID = 1;
  private static final int FROM_TIME_ID = 2;
  private static final int TO_DATE_ID = 3;
  private static final int TO_TIME_ID = 4;
  private static final int DURATION_TOTAL_ID = 5;
  private static final int DURATION_NIGHT_ID = 6;
  private static final int DURATION_IFR_ID = 7;
  /**
   * Which pilot slot the next pilot-list result fills: true for pilot 1, false for pilot 2. It is
   * set just before the list is opened.
   */
  private boolean mPilot1Activity = true;

  /**
   * Zone for all date and time display and editing: GMT when UTC display is on, otherwise the
   * device default. It is set in LoadPreferences and must exist before any Calendar is built.
   */
  private TimeZone mTimeZone;

  /**
   * Row ID of the entry being edited, or -1 for a new one. It is passed to Save, so the same call
   * covers insert and update.
   */
  private long mEditedID = -1;
  private boolean mIsEdit = false;

  private int mDurationID = 0;

  private LogbookItem mLBItem = new LogbookItem();
  /**
   * Number of stored fixes for the edited entry, shown in the form; it stays 0 for a new entry.
   */
  private int mLBItemFixNum = 0;
  /**
   * Highest speed read from the fixes. It starts at a large negative value so the first fix always
   * replaces it, and its row is shown only when the result is above zero.
   */
  private float mMaxGS = -1000000.0f;

  private boolean mShowUTC = true;
  private boolean mCalculateValues = true;

  /**
   * Shown while the background load runs and cleared in dismissProgress.
   */
  ProgressDialog mProgressDialog = null;

  /**
   * Passed unchanged to every CustomMenuDlg and DurationDlg built here.
   */
  private boolean mHideUI = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FIFActivity.SetScreen(this);
    setContentView(R.layout.logbookedit);
    // LoadPreferences must run before SetTimeFormat and before any date display, because both read
    // mShowUTC and mTimeZone.
    LoadPreferences();
    SetTimeFormat();
    Intent data = getIntent();
    if (data.hasExtra("LogbookID"))
      mEditedID = data.getExtras().getLong("LogbookID");
    // A new entry is filled and shown at once. For an existing entry, fillDialog runs later from
    // handlerProgress when the load thread ends, so mIsEdit is set before the data has arrived.
    if (mEditedID == -1) {
      mIsEdit = false;
      SetActivePilots();
      SetActiveAircraft();
      mLBItem.SetTodayToPlusOneMinute(mTimeZone);
      mLBItem.mIssueType = 1;
      fillDialog();
    } else {
      fillDataFromDatabaseThread(); //fills mLBItem
      mIsEdit = true;
    }
    SetListeners();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Canceled results leave the entry unchanged. A pilot reply needs both the name and the
    // surname extras, and an aircraft reply goes through a database lookup in SelectAircraft.
    if (resultCode == RESULT_OK) {
      switch (requestCode){
        case PILOT_LIST_ACTIVITY:
          if (data.hasExtra("PilotName") && data.hasExtra("PilotSurname"))
            SelectPilot(data.getExtras().getString("PilotName"), data.getExtras().getString("PilotSurname"));
          break;
        case AIRCRAFT_LIST_ACTIVITY:
          if (data.hasExtra("AircraftID"))
            SelectAircraft(data.getExtras().getLong("AircraftID"));
          break;
        default:
          break;
      }
    }
  }

  /**
   * Restores the orientation locked in fillDataFromDatabaseThread. The restore runs even when no
   * dialog is showing, and a failed dismiss is ignored, so the orientation is still restored.
   */
  private void dismissProgress(){
    if (mProgressDialog!=null && mProgressDialog.isShowing()) {
      try {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      } catch(Exception e) {
      }
    }
    FIFActivity.SetRequestOrientation(this);
  }


  /**
   * Long taps work as clear gestures: on either pilot 2 button they remove pilot 2, and on night
   * landings they reset the count to zero. The From text watcher updates the To hint on every
   * edit.
   */
  private void SetListeners() {
    Button button = (Button) findViewById(R.id.pilot2Name);
    button.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        FIFActivity.LongTapAction(100, LogbookEdit.this);
        LogbookEdit.this.RemovePilot2();
        return true;
      }
    });
    button = (Button) findViewById(R.id.pilot2Position);
    button.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        FIFActivity.LongTapAction(100, LogbookEdit.this);
        LogbookEdit.this.RemovePilot2();
        return true;
      }
    });
    button = (Button) findViewById(R.id.landingsNight);
    button.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        FIFActivity.LongTapAction(100, LogbookEdit.this);
        LogbookEdit.this.RemoveLandingsNight();
        return true;
      }
    });

    EditText et = (EditText) findViewById(R.id.editFrom);
    et.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        SetToHint();
      }
      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
  }


  /**
   * The To hint shows the From text, or a generic ICAO hint when From is blank. This matches the
   * save rule that an empty To takes the From value.
   */
  private void SetToHint() {
    EditText from     = (EditText) findViewById(R.id.editFrom);
    EditText to       = (EditText) findViewById(R.id.editTo);
    String   fromText = from.getText().toString().trim();
    if (fromText.length() == 0) {
      to.setHint(getString(R.string.editNavItemProperties_ICAO));
    } else {
      to.setHint(fromText);
    }
  }

  private void LoadPreferences() {
    SharedPreferences prefs;
    prefs       = PreferenceManager.getDefaultSharedPreferences(this);
    mShowUTC    = prefs.getBoolean("LogBookShowUTC", true);
    // Both branches set mShowUTC again and choose the zone; the GMT zone has no offset and no
    // daylight saving.
    if (mShowUTC) {
      mShowUTC   = true;
      mTimeZone  = TimeZone.getTimeZone("GMT"); //GMT ~ UTC
    } else {
      mShowUTC   = false;
      mTimeZone  = TimeZone.getDefault();
    }
  }

  /**
   * Fills both pilot slots of the new entry in place: slot 1, then slot 2.
   */
  private void SetActivePilots() {
    PilotItem.GetActivePilot(mLBItem.mPilot1, this, 1);
    PilotItem.GetActivePilot(mLBItem.mPilot2, this, 2);
  }

  /**
   * Each name button shows name and surname joined by a space, so two empty strings give a single
   * space.
   */
  private void DisplayPilots(PilotItem pi1, PilotItem pi2) {
    Button bt = (Button)findViewById(R.id.pilot1Name);
    bt.setText(pi1.mName + " " + pi1.mSurname);
    bt = (Button)findViewById(R.id.pilot1Position);
    bt.setText(PilotItem.GetPositionString(pi1.mPosition));

    bt = (Button)findViewById(R.id.pilot2Name);
    bt.setText(pi2.mName + " " + pi2.mSurname);
    bt = (Button)findViewById(R.id.pilot2Position);
    bt.setText(PilotItem.GetPositionString(pi2.mPosition));
  }

  public void onPilot1NamePressed(View v) {
    mPilot1Activity = true;
    OpenPilotListActivity();
  }

  public void onPilot2NamePressed(View v) {
    mPilot1Activity = false;
    OpenPilotListActivity();
  }

  private void OpenPilotListActivity() {
    Intent i = new Intent(this, PilotList.class);
    i.putExtra("SelectItemPossible", true);
    startActivityForResult(i, PILOT_LIST_ACTIVITY);
  }

  private void RemoveLandingsNight() {
    mLBItem.mLandingsNight = 0;
    DisplayLandings();
  }

  /**
   * Frees the pilot 2 object in place and blanks both of its buttons; pilot 1 and the rest of the
   * entry are untouched.
   */
  private void RemovePilot2() {
    mLBItem.mPilot2.Free();
    Button bt = (Button)findViewById(R.id.pilot2Name);
    bt.setText("");
    bt = (Button)findViewById(R.id.pilot2Position);
    bt.setText("");
  }

  public void onPilot1PositionPressed(View v) {
    // A null list means no menu is shown. The current position is preselected when it appears in
    // the list, and any failure to find it is ignored.
    final String[] positions = PilotItem.GetAvailablePositions(mLBItem.mPilot1, 1, false);
    if (positions != null) {
      CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum      (1, 1);
        cm.setType           (3);
        cm.setRootTitle      (getString(R.string.OtherMenuHeaders_SelectPilotPosition));
        cm.setItems          (positions);
        try {
          cm.findItem(PilotItem.GetPositionString(mLBItem.mPilot1.mPosition)).setSelected(true);
        } catch(Exception e){
        }
      CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener(){
        public void menuItemPressed(int id, int pos){
            mLBItem.mPilot1.mPosition = PilotItem.GetPositionFromString(positions[id]);
            Button bt = (Button)findViewById(R.id.pilot1Position);
            bt.setText(PilotItem.GetPositionString(mLBItem.mPilot1.mPosition));
            // Pilot 2 is cleared whenever pilot 1's position changes, because the positions
            // offered for pilot 2 are built from pilot 1.
            RemovePilot2();
        }
      }, new CustomMenuDlg.OnDetachedFromWindow() {
        @Override
        public void detachedFromWindow() {}
      }, this.mHideUI);
      dlg.setTitleBarVisibility(1);
      if (!isFinishing()) dlg.show();
    }
  }

  public void onPilot2PositionPressed(View v) {
    // The positions offered here come from pilot 1's data, not pilot 2's.
    final String[] positions = PilotItem.GetAvailablePositions(mLBItem.mPilot1, 2, true);
    if (positions != null) {
      CustomMenu cm = new CustomMenu(this);
        cm.setColumnNum      (1, 1);
        cm.setType           (3);
        cm.setRootTitle      (getString(R.string.OtherMenuHeaders_SelectPilotPosition));
        cm.setItems          (positions);
        try {
          String pilotPosString = PilotItem.GetPositionString(mLBItem.mPilot2.mPosition);
          // When pilot 2 has no position yet, the first menu entry is preselected.
          if (pilotPosString.isEmpty()) {
            cm.getItem(0).setSelected(true);
          } else {
            cm.findItem(pilotPosString).setSelected(true);
          }
        } catch(Exception e){
        }
      CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener(){
        public void menuItemPressed(int id, int pos){
          mLBItem.mPilot2.mPosition = PilotItem.GetPositionFromString(positions[id]);
          Button bt = (Button)findViewById(R.id.pilot2Position);
          bt.setText(PilotItem.GetPositionString(mLBItem.mPilot2.mPosition));
          // Picking position 0 treats pilot 2 as absent: its name is blanked and the object is
          // freed.
          if (mLBItem.mPilot2.mPosition==0) {
            Button btName = (Button)findViewById(R.id.pilot2Name);
            btName.setText("");
            mLBItem.mPilot2.Free();
          }
        }
      }, new CustomMenuDlg.OnDetachedFromWindow() {
        @Override
        public void detachedFromWindow() {}
      }, this.mHideUI);
      dlg.setTitleBarVisibility(1);
      if (!isFinishing()) dlg.show();
    }
  }

  /**
   * Only the name and surname are copied; the slot's position stays as it was. Both pilots are
   * then redrawn.
   */
  private void SelectPilot(String pilotName, String pilotSurname) {
    if (mPilot1Activity) {
      mLBItem.mPilot1.mName    = pilotName;
      mLBItem.mPilot1.mSurname = pilotSurname;
    } else {
      mLBItem.mPilot2.mName    = pilotName;
      mLBItem.mPilot2.mSurname = pilotSurname;
    }
    DisplayPilots(mLBItem.mPilot1, mLBItem.mPilot2);
  }

  public void onAircraftPressed(View v) {
    Intent i = new Intent(this, AircraftList.class);
    i.putExtra("SelectItemPossible", true);
    startActivityForResult(i, AIRCRAFT_LIST_ACTIVITY);
  }

  /**
   * If the database cannot be opened, nothing changes. An unknown ID gives an empty AircraftItem
   * with no redraw, and save then stops at the registration check.
   */
  public void SelectAircraft(long id) {
    Logbook  logBook = new Logbook();
    if (logBook.Open(false)) {
      mLBItem.mAircraft = logBook.GetAircraft(id);
      if (mLBItem.mAircraft == null) {
        mLBItem.mAircraft = new AircraftItem();
      } else {
        DisplayAircraft();
      }
      logBook.Close();
    }
  }

  /**
   * An empty AircraftItem is used when there is no active aircraft, so later code can read
   * mRegistration without a null check. It is not drawn here; fillDialog does that.
   */
  private void SetActiveAircraft() {
    mLBItem.mAircraft = AircraftItem.GetActiveAircraft(this);
    if (mLBItem.mAircraft == null) {
      mLBItem.mAircraft = new AircraftItem();
    }
  }

  private void DisplayAircraft() {
    Button bt = (Button)findViewById(R.id.aircraftRegistration);
    bt.setText(mLBItem.mAircraft.mRegistration);
    TextView tw = (TextView)findViewById(R.id.aircraftNameAbbrev);
    tw.setText(mLBItem.mAircraft.mDesignator);
  }

  /**
   * Both time labels show the unit string chosen by mShowUTC.
   */
  private void SetTimeFormat() {
    String timeFormat = getString(R.string.unit_UTC);
    if (!mShowUTC) {
      timeFormat = getString(R.string.unit_LT);
    }
    TextView tw = (TextView)findViewById(R.id.timeFormat1);
    tw.setText(timeFormat);
    tw = (TextView)findViewById(R.id.timeFormat2);
    tw.setText(timeFormat);
  }

  /**
   * Builds the labels min to max inclusive; GetLandings(1, 50) gives 50 strings, "1" to "50".
   * Items are later matched as text, so findItem needs the same decimal form.
   */
  private String[] GetLandings(int min, int max) {
    int total = max - min + 1;
    final String[] landings = new String[total];
    for (int i = 0; i < total; i++){
      landings[i] = "" + (i + min);
    }
    return landings;
  }
  private void DisplayLandings() {
    Button bt = (Button)findViewById(R.id.landingsTotal);
    bt.setText("" + mLBItem.mLandingsTotal);
    bt = (Button)findViewById(R.id.landingsNight);
    bt.setText("" + mLBItem.mLandingsNight);
  }
  public void onLandingsTotalPressed(View v) {
    // The menu's id indexes the landings array, so the chosen number is parsed back from its
    // label.
    final String[] landings = GetLandings(1, 50);
    CustomMenu cm = new CustomMenu(this);
      cm.setColumnNum      (1, 2);
      cm.setType           (3);
      cm.setItemsGravity   (Gravity.CENTER);
      cm.setRootTitle      (getString(R.string.OtherMenuHeaders_SelectLandingsNumber));
      cm.setItems          (landings);
      try {
        cm.findItem("" + mLBItem.mLandingsTotal).setSelected(true);
      } catch(Exception e){
      }
    CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener(){
      public void menuItemPressed(int id, int pos){
        mLBItem.mLandingsTotal = Integer.valueOf(landings[id]);
        DisplayLandings();
      }
    }, new CustomMenuDlg.OnDetachedFromWindow() {
      @Override
      public void detachedFromWindow() {}
    }, this.mHideUI);
    dlg.setTitleBarVisibility(1);
    if (!isFinishing()) dlg.show();
  }
  public void onLandingsNightPressed(View v) {
    Button bt = (Button)findViewById(R.id.landingsTotal);
    // The upper bound is read from the total-landings button text, so the night choices never
    // exceed the displayed total; a total of 3 gives choices 1, 2 and 3. Zero is not offered here;
    // the long tap resets the count to zero.
    final String[] landings = GetLandings(1, Integer.valueOf(bt.getText().toString()));
      CustomMenu cm = new CustomMenu(this);
      cm.setColumnNum      (1, 2);
        cm.setType           (3);
        cm.setItemsGravity   (Gravity.CENTER);
        cm.setRootTitle      (getString(R.string.OtherMenuHeaders_SelectLandingsNumber));
        cm.setItems          (landings);
        try {
        cm.findItem("" + mLBItem.mLandingsNight).setSelected(true);
        } catch(Exception e){
      }
      CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener(){
        public void menuItemPressed(int id, int pos){
          mLBItem.mLandingsNight = Integer.valueOf(landings[id]);
          DisplayLandings();
        }
      }, new CustomMenuDlg.OnDetachedFromWindow() {
        @Override
        public void detachedFromWindow() {}
      }, this.mHideUI);
      dlg.setTitleBarVisibility(1);
      if (!isFinishing()) dlg.show();
  }
  public void onLandingsIFRPressed(View v) {
  }

  /**
   * Turns an epoch-millisecond value into date and time text in mTimeZone, so the same instant
   * reads differently with UTC on or off.
   */
  private void DisplayDateTime(long dateTime, Button btDate, Button btTime){
    Date     date  = new Date(dateTime);
    Calendar c     = Calendar.getInstance(mTimeZone);
    c.setTime(date);
    btDate.setText(MyPrefs.FormatDate(c));
    btTime.setText(MyPrefs.FormatHourAndMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
  }


  /**
   * The duration is in milliseconds, as the difference of two epoch times.
   */
  private void DisplayDuration(long duration, int id){
    Button bt = (Button)findViewById(id);
    bt.setText(MyPrefs.FormatHourAndMinute(duration));
  }


  /**
   * Pushes every field of mLBItem into the views. It runs from onCreate for a new entry, or on the
   * main thread after a load, never on the loader thread, because views may only be touched on the
   * main thread.
   */
  private void fillDialog(){
    DisplayPilots(mLBItem.mPilot1, mLBItem.mPilot2);

    DisplayAircraft();

    DisplayDateTime(mLBItem.mFromDateTime,
      (Button)findViewById(R.id.fromDate), (Button)findViewById(R.id.fromTime));
    DisplayDateTime(mLBItem.mToDateTime,
      (Button)findViewById(R.id.toDate  ), (Button)findViewById(R.id.toTime));

    DisplayDuration(mLBItem.mDurationTotal,(int)R.id.durationTotal);
    DisplayDuration(mLBItem.mDurationNight,(int)R.id.durationNight);
    DisplayDuration(mLBItem.mDurationIFR  ,(int)R.id.durationIFR);

    DisplayLandings();

    EditText et = (EditText)findViewById(R.id.editFrom);
    et.setText(mLBItem.mFrom);
    et = (EditText)findViewById(R.id.editTo);
    et.setText(mLBItem.mTo);

    et = (EditText)findViewById(R.id.editNotes);
    et.setText(mLBItem.mNotes);

    TextView tw = (TextView)findViewById(R.id.fixNum);
    tw.setText("" + mLBItemFixNum);

    tw = (TextView)findViewById(R.id.issueType);
    tw.setText(LogbookItem.GetIssueName(mLBItem.mIssueType));
    displayCalculatedValues();
  }

  private void displayCalculatedValues() {
    // Each computed row is hidden unless its input is positive; the negated test also hides a row
    // when the value is NaN.
    if(!(mLBItem.mFlightTrackMetre > 0)){
      ((TableRow)findViewById(R.id.tableRowLength)).setVisibility(View.GONE);
    } else {
      ((TableRow) findViewById(R.id.tableRowLength)).setVisibility(View.VISIBLE);
      ((TextView)findViewById(R.id.distanceValue)).setText(String.format("%.1f", NavigationEngine.convertDist(mLBItem.mFlightTrackMetre/1000f, 1)));
      ((TextView)findViewById(R.id.distanceUnit )).setText(NavigationEngine.getDistUnitStr());
    }

    // mMaxGS goes to convertSpeed as read from the fixes' speed column, with no scaling here.
    if(!(mMaxGS > 0)){
      ((TableRow)findViewById(R.id.tableMaxGroundSpeed)).setVisibility(View.GONE);
    } else {
      ((TableRow) findViewById(R.id.tableMaxGroundSpeed)).setVisibility(View.VISIBLE);
      ((TextView)findViewById(R.id.maxGSValue)).setText(String.format("%.1f", NavigationEngine.convertSpeed(mMaxGS, 1)));
      ((TextView)findViewById(R.id.maxGSUnit )).setText(NavigationEngine.getSpeedUnitStr());
    }

    if(!(mLBItem.mDurationTotal > 0 && mLBItem.mFlightTrackMetre > 0)){
      ((TableRow)findViewById(R.id.tableAveGroundSpeed)).setVisibility(View.GONE);
    } else {
      ((TableRow)findViewById(R.id.tableAveGroundSpeed)).setVisibility(View.VISIBLE);
      // Metres divided by seconds, times 3.6, gives km/h before unit conversion: 100000 m over a
      // duration of 3600000 ms is 100000 / 3600 × 3.6 = 100.
      float aveGS = 3.6f * mLBItem.mFlightTrackMetre / (mLBItem.mDurationTotal / 1000.0f);
      ((TextView)findViewById(R.id.aveGSValue)).setText(String.format("%.1f", NavigationEngine.convertSpeed(aveGS, 1)));
      ((TextView)findViewById(R.id.aveGSUnit )).setText(NavigationEngine.getSpeedUnitStr());
    }
  }


  public void onFromDatePressed(View v) {
    showDialog(FROM_DATE_ID);
  }

  public void onFromTimePressed(View v) {
    showDialog(FROM_TIME_ID);
  }

  public void onToDatePressed(View v) {
    showDialog(TO_DATE_ID);
  }

  public void onToTimePressed(View v) {
    showDialog(TO_TIME_ID);
  }

  /**
   * Calendar for an epoch time in mTimeZone, so the pickers open on the same wall-clock values
   * that DisplayDateTime shows.
   */
  public Calendar GetCalendar(long time){
    Calendar c = Calendar.getInstance(mTimeZone);
    Date     date = new Date(time);
    c.setTime(date);
    return c;
  }

  /**
   * Called by showDialog the first time each ID is shown; the Activity reuses that dialog
   * afterwards, so its starting date or time is the entry's value at that first moment. The
   * duration IDs return null because durations use DurationDlg instead.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog    dialog;
    Calendar  c;
    switch (id) {
      case FROM_DATE_ID:
        c = GetCalendar(mLBItem.mFromDateTime);
        dialog = new DatePickerDialog(this, this.dateFromPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        break;
      case FROM_TIME_ID:
        c = GetCalendar(mLBItem.mFromDateTime);
        // false selects the 12-hour picker layout.
        dialog = new TimePickerDialog(this, this.timeFromPickerListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        break;
      case TO_DATE_ID:
        c = GetCalendar(mLBItem.mToDateTime);
        dialog = new DatePickerDialog(this, this.dateToPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        break;
      case TO_TIME_ID:
        c = GetCalendar(mLBItem.mToDateTime);
        dialog = new TimePickerDialog(this, this.timeToPickerListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        break;
      case DURATION_TOTAL_ID:
      case DURATION_NIGHT_ID:
      case DURATION_IFR_ID:
      default:
        dialog = null;
        break;
    }
    return dialog;
  }

  /**
   * Replaces year, month and day while keeping the old hour and minute. Seconds and milliseconds
   * also stay as they were, because Calendar.set with five fields leaves them alone. The month is
   * zero-based, as DatePicker supplies it.
   */
  private long GetDateTime(int year, int month, int day, long oldDateTime){
    Calendar c = Calendar.getInstance(mTimeZone);
    c.setTimeInMillis(oldDateTime);
    c.set(year, month, day, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    return c.getTime().getTime();
  }

  /**
   * The total is recomputed from the two times after every picker change, which overwrites any
   * value set through the duration dialog. A To earlier than From gives 0. From 10:00 to 11:30
   * gives 5400000 ms.
   */
  private void SetTotalDuration(){
    mLBItem.mDurationTotal = mLBItem.mToDateTime - mLBItem.mFromDateTime;
    if (mLBItem.mDurationTotal<0) mLBItem.mDurationTotal = 0;
    DisplayDuration(mLBItem.mDurationTotal,(int)R.id.durationTotal);
  }

  /**
   * Each picker listener rewrites one part of one timestamp, redraws that pair of buttons and
   * recomputes the total.
   */
  private DatePickerDialog.OnDateSetListener dateFromPickerListener = new DatePickerDialog.OnDateSetListener() {
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
      mLBItem.mFromDateTime = GetDateTime(selectedYear, selectedMonth, selectedDay, mLBItem.mFromDateTime);
      DisplayDateTime(mLBItem.mFromDateTime,
        (Button) findViewById(R.id.fromDate), (Button) findViewById(R.id.fromTime));
      SetTotalDuration();
    }
  };

  /**
   * Replaces hour and minute on the old date in mTimeZone. No change of day is inferred: To at
   * 00:30 on the same date as From at 23:00 stays earlier, and the total becomes 0.
   */
  private long GetDateTime(int hour, int minute, long oldDateTime){
    Calendar c = Calendar.getInstance(mTimeZone);
    c.setTimeInMillis(oldDateTime);
    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute);
    return c.getTime().getTime();
  }

  private TimePickerDialog.OnTimeSetListener timeFromPickerListener = new TimePickerDialog.OnTimeSetListener() {
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
      mLBItem.mFromDateTime = GetDateTime(selectedHour, selectedMinute, mLBItem.mFromDateTime);
      DisplayDateTime(mLBItem.mFromDateTime,
        (Button) findViewById(R.id.fromDate), (Button) findViewById(R.id.fromTime));
      SetTotalDuration();
    }
  };

  private DatePickerDialog.OnDateSetListener dateToPickerListener = new DatePickerDialog.OnDateSetListener() {
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
      mLBItem.mToDateTime = GetDateTime(selectedYear, selectedMonth, selectedDay, mLBItem.mToDateTime);
      DisplayDateTime(mLBItem.mToDateTime,
        (Button) findViewById(R.id.toDate), (Button) findViewById(R.id.toTime));
      SetTotalDuration();
    }
  };

  private TimePickerDialog.OnTimeSetListener timeToPickerListener = new TimePickerDialog.OnTimeSetListener() {
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
      mLBItem.mToDateTime = GetDateTime(selectedHour, selectedMinute, mLBItem.mToDateTime);
      DisplayDateTime(mLBItem.mToDateTime,
        (Button) findViewById(R.id.toDate), (Button) findViewById(R.id.toTime));
      SetTotalDuration();
    }
  };


  public void onDurationTotalPressed(View v) {
    // mDurationID must be set before the dialog opens, because the result comes back only as
    // message 30 to handlerProgress, which routes it by this field.
    mDurationID = DURATION_TOTAL_ID;
    DurationDlg dlg = new DurationDlg(this, mLBItem.mDurationTotal, handlerProgress, this.mHideUI);
    if (!isFinishing()) dlg.show();
  }

  public void onDurationNightPressed(View v) {
    mDurationID = DURATION_NIGHT_ID;
    long dur = mLBItem.mDurationNight;
    // When no night time is set, the dialog starts at the total instead; nothing is stored until
    // the dialog replies.
    if (dur == 0) dur = mLBItem.mDurationTotal;
    DurationDlg dlg = new DurationDlg(this, dur, handlerProgress, this.mHideUI);
    if (!isFinishing()) dlg.show();
  }

  public void onDurationIFRPressed(View v) {
    mDurationID = DURATION_IFR_ID;
    long dur = mLBItem.mDurationIFR;
    if (dur == 0) dur = mLBItem.mDurationTotal;
    DurationDlg dlg = new DurationDlg(this, dur, handlerProgress, this.mHideUI);
    if (!isFinishing()) dlg.show();
  }

  /**
   * The checks run in a fixed order. The first failure shows its toast and stops the save, though
   * mFrom and mTo may already have been copied from the views.
   */
  public void onSavePressed(View v) {
    if (mLBItem.mPilot1.mSurname.length() == 0){
      InfoEngine.Toast(this, R.string.logbookEdit_NoPilot1, Toast.LENGTH_LONG);
    } else
    if (mLBItem.mPilot1.mPosition == 0){
      InfoEngine.Toast(this, R.string.logbookEdit_NoPilot1Pos, Toast.LENGTH_LONG);
    } else {
      // When pilot 1 has position 3, pilot 2 must have position 4 and a surname.
      if (mLBItem.mPilot1.mPosition == 3){
        if (mLBItem.mPilot2.mPosition != 4){
          InfoEngine.Toast(this, R.string.logbookEdit_Pilot2Info, Toast.LENGTH_LONG);
          return;
        } else
        if (mLBItem.mPilot2.mSurname.length() == 0){
          InfoEngine.Toast(this, R.string.logbookEdit_NoPilot2, Toast.LENGTH_LONG);
          return;
        }
      }
      if (mLBItem.mAircraft.mRegistration.length() == 0){
        InfoEngine.Toast(this, R.string.logbookEdit_NoAircraft, Toast.LENGTH_LONG);
      } else {
        EditText et = (EditText)findViewById(R.id.editFrom);
        mLBItem.mFrom = et.getText().toString().trim();
        if (mLBItem.mFrom.length() == 0){
          InfoEngine.Toast(this, R.string.logbookEdit_FillFrom, Toast.LENGTH_LONG);
        } else {
          et = (EditText) findViewById(R.id.editTo);
          mLBItem.mTo = et.getText().toString().trim();
          // A blank To takes the From code, matching the hint that SetToHint shows.
          if (mLBItem.mTo.length() ==0){
            mLBItem.mTo = mLBItem.mFrom;
          }
          // From must be strictly before To. The total, which may have been set by hand, must be
          // positive and at least as long as the night and IFR times.
          if (mLBItem.mFromDateTime >= mLBItem.mToDateTime){
            InfoEngine.Toast(this, R.string.logbookEdit_ToFromError, Toast.LENGTH_LONG);
          } else
          if (mLBItem.mDurationTotal <= 0){
            InfoEngine.Toast(this, R.string.logbookEdit_TotalDurationError, Toast.LENGTH_LONG);
          } else
          if (mLBItem.mDurationNight > mLBItem.mDurationTotal){
            InfoEngine.Toast(this, R.string.logbookEdit_NightDurationError, Toast.LENGTH_LONG);
          } else
          if (mLBItem.mDurationIFR > mLBItem.mDurationTotal){
            InfoEngine.Toast(this, R.string.logbookEdit_IFRDurationError, Toast.LENGTH_LONG);
          } else
          if ((mLBItem.mLandingsNight > 0) && (mLBItem.mDurationNight <= 0)){
            InfoEngine.Toast(this, R.string.logbookEdit_NightError, Toast.LENGTH_LONG);
          } else {
            et = (EditText) findViewById(R.id.editNotes);
            mLBItem.mNotes = et.getText().toString().trim();
            // Maps the issue type before saving: 0 becomes 1, 1 or 2 becomes 2, 3 or 4 becomes 4,
            // and any other value becomes 2.
            switch (mLBItem.mIssueType){
              case 0:
                mLBItem.mIssueType = 1;
                break;
              case 1:
              case 2:
                mLBItem.mIssueType = 2;
                break;
              case 3:
              case 4:
                mLBItem.mIssueType = 4;
                break;
              default:
                mLBItem.mIssueType = 2;
                break;
            }
            // A nonzero result from Save means a write error. On success the caller gets mID and
            // an Edit or Add flag.
            if (mLBItem.Save(mEditedID) != 0){
              InfoEngine.Toast(this, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
            } else {
              Intent data = new Intent();
              data.putExtra("LogbookID", mLBItem.mID);
              if (mIsEdit)
                data.putExtra("Edit", "true");
              else
                data.putExtra("Add", "true");
              setResult(RESULT_OK, data);
              finish();
            }
          }
        }
      }
    }
  }

  /**
   * Opens the logbook on the main thread and hands it to a worker, which keeps it until
   * fillDataFromDatabase closes it. The orientation is locked and a progress dialog shown first.
   * The worker then posts 79 to fill the form, then 61 to dismiss the dialog and unlock, through
   * the main-thread handler. If opening fails, only a toast is shown.
   */
  private void fillDataFromDatabaseThread(){
    final Logbook logbook = new Logbook();
    if (!logbook.Open(false)) {
      InfoEngine.Toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
    } else {
      FIFActivity.FixCurrentOrientation(this);
      mProgressDialog   = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
      Thread CheckFilesThread = new Thread() {
        public void run() {
          fillDataFromDatabase(logbook);
          MyPrefs.SendMessage(79, 0, handlerProgress, "");
          MyPrefs.SendMessage(61, 0, handlerProgress, "");
        }
      };
      CheckFilesThread.start();
    }
  }

  /**
   * Runs on the worker thread and replaces mLBItem rather than editing it; the form shows the new
   * item only after message 79. It returns false with a fresh empty item when the ID is not found,
   * and it closes the logbook on both paths.
   */
  private boolean fillDataFromDatabase(Logbook logbook){
    mLBItemFixNum = 0;
    mMaxGS = -1000000.0f;
    this.mLBItem = logbook.GetLogbookItem(mEditedID);
    if (mLBItem == null) {
      this.mLBItem = new LogbookItem();
      logbook.Close();
      return false;
    }
    // Distance is rebuilt from the fixes on every load rather than taken from the stored row.
    mLBItem.mFlightTrackMetre = 0;
    Cursor cursor = logbook.GetDataCursor(mEditedID, "latitude,longitude,speed", "");
    if (cursor != null){
      try {
        mLBItemFixNum = cursor.getCount();
        // Needs at least two fixes. With fewer, the distance stays 0 and mMaxGS keeps its start
        // value, so both rows stay hidden.
        if ((mCalculateValues) && (mLBItemFixNum >= 2)) {
          float speed;
          float prevLat;
          float prevLon;
          float lat;
          float lon;
          // prevLat and prevLon start at the first fix, and the loop also starts there, so its
          // first pass pairs that fix with itself.
          cursor.moveToFirst();
          prevLat = cursor.getFloat(0);
          prevLon = cursor.getFloat(1);
          while (!cursor.isAfterLast()){
            speed = cursor.getFloat(2);
            if (speed > mMaxGS) mMaxGS = speed;
            if (true) {
              lat = cursor.getFloat(0);
              lon = cursor.getFloat(1);
              // Each segment between consecutive fixes is scaled by 1.02: two segments of 1000 m
              // add 2040 m.
              mLBItem.mFlightTrackMetre += NavigationEngine.GetDistanceBetween(prevLat, prevLon, lat, lon) * 1.02; //+2%
              prevLat = lat;
              prevLon = lon;
            }
            cursor.moveToNext();
          }
        }
      } catch(SQLException e){
      }
      // The cursor is closed after a read error too; the catch ends the loop and keeps the partial
      // count and sums.
      cursor.close();
    }
    logbook.Close();
    return true;
  }

  public void onOptionMenuPressed(View v) {
  }

  public void onCancelPressed(View v) {
    finish();
  }

  /**
   * Runs on the main thread that created it. Message 30 carries a duration in milliseconds as text
   * under "message" and is routed by mDurationID; 79 fills the form; 61 dismisses the progress
   * dialog.
   */
  Handler handlerProgress = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String s = msg.getData().getString("message");
      if (s==null) s = "";
      switch (msg.what){
        case 30:
          switch (mDurationID) {
            case DURATION_TOTAL_ID:
              // A total set here replaces the computed one without changing the From and To times.
              mLBItem.mDurationTotal = Long.valueOf(s);
              DisplayDuration(mLBItem.mDurationTotal,(int)R.id.durationTotal);
              break;
            case DURATION_NIGHT_ID:
              mLBItem.mDurationNight = Long.valueOf(s);
              DisplayDuration(mLBItem.mDurationNight,(int)R.id.durationNight);
              break;
            case DURATION_IFR_ID:
              mLBItem.mDurationIFR = Long.valueOf(s);
              DisplayDuration(mLBItem.mDurationIFR  ,(int)R.id.durationIFR);
              break;
            default:
              break;
          }
          break;
        case 79:
          fillDialog();
          break;
        case 61:
          dismissProgress();
          break;
        default:
          break;
      }
    }
  };
}
