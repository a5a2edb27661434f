/*
 * Creates or edits one flight logbook record held in mLBItem and returns its ID to the calling
 * activity. On start it reads the UTC/local preference. For a new record it fills in the active
 * pilots, the active aircraft and default times, then shows them at once. For an existing record a
 * worker thread loads it and sums its stored positions into a track length and a maximum ground
 * speed. That thread then posts message 79 (refill views) and 61 (close progress) to
 * handlerProgress. Pickers, menus and sub-activities write into mLBItem and redisplay, and FROM/TO
 * changes recompute the total duration. Save checks the fields, normalises the issue type and
 * stores the record.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DurationDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.LogbookItem;
import gps.ils.vor.glasscockpit.dlgs.SetDateTimeDlg;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LogbookEdit extends Activity
	{
	// Constants
	private static final int PILOT_LIST_ACTIVITY=10101;		// Return ID of PilotList activity
	private static final int AIRCRAFT_LIST_ACTIVITY=10102;	// Return ID of AircraftList activity

	// Basic variables
	private TimeZone mTimeZone;			// Current time zone, UTC or default
	/**
	 * Set just before PilotList is opened so that SelectPilot, running later from
	 * onActivityResult, knows which pilot slot receives the returned name.
	 */
	private boolean mPilot1Activity=true;		// PilotList activity called from Pilot1 (true) or Pilot2 (false) UI part
	/**
	 * Read from the "LogbookID" intent extra; left at -1 for a new record, and passed unchanged to
	 * Save.
	 */
	private long mEditedID=-1;			// ID of then fly which is edited here (-1 if new fly is created)
	private boolean mIsEdit=false;			// Edit (true) or new (false) fly record

	// GUI
	private int mDurationID=0;			// Duration ID - used in handlerProgress
	private final static int DURATION_TOTAL_ID=5;	// mDurationID identifier
	private final static int DURATION_NIGHT_ID=6;	// mDurationID identifier
	private final static int DURATION_IFR_ID=7;		// mDurationID identifier

	// Logbook
	private LogbookItem mLBItem=new LogbookItem();	// Edited logbook item
	/**
	 * Row count of the position cursor, shown in the fixNum view; stays 0 for a new record or when
	 * loading fails.
	 */
	private int mLBItemFixNum=0;					// Number of positions for this logbook item
	/**
	 * Sentinel far below any real speed so the first stored fix replaces it;
	 * displayCalculatedValues hides the max speed row while it is not above 0.
	 */
	private float mMaxGS=-1000000;			// Maximum GS for this logbook item
	private boolean mShowUTC=true;			// Time format: UTC or local

	/**
	 * When false, loading still counts fixes but skips the track length and max speed pass.
	 */
	private boolean mCalculateValues=true;	// Calculate distance and speeds from positions

	// Time-consuming operations
	ProgressDialog mProgressDialog=null;				// Progress dialog
	/**
	 * Handed to every CustomMenuDlg, DurationDlg and SetDateTimeDlg created here.
	 */
	private boolean mHideUI=false;						// Hide extra UI, full screen (true)

	/****************************************************************
	 * Communication with time-consuming operations thread
	 ****************************************************************/
	Handler handlerProgress=new Handler()
		{
		@Override
		public void handleMessage(Message msg)
			{
			// Payload travels under the "message" key; a missing one becomes an empty string so
			// the cases below never get null.
			String data=msg.getData().getString("message");
			if(data==null) data="";
			switch(msg.what)
				{
				// Posted last by the loader thread: closes the progress dialog and restores the
				// requested orientation.
				case 61:
					dismissProgress();
					break;
				// Posted by the loader thread after fillDataFromDatabase, so the views are
				// refilled from the freshly loaded mLBItem on the UI thread.
				case 79:
					fillDialog();
					break;
				// Duration result from DurationDlg, parsed as milliseconds; if mDurationID holds
				// none of the three IDs, the value is dropped.
				case 30:
					if(mDurationID==DURATION_TOTAL_ID) {mLBItem.mDurationTotal=Long.valueOf(data); DisplayDuration(mLBItem.mDurationTotal,R.id.durationTotal);}
					else if(mDurationID==DURATION_NIGHT_ID) {mLBItem.mDurationNight=Long.valueOf(data); DisplayDuration(mLBItem.mDurationNight,R.id.durationNight);}
					else if(mDurationID==DURATION_IFR_ID) {mLBItem.mDurationIFR=Long.valueOf(data); DisplayDuration(mLBItem.mDurationIFR,R.id.durationIFR);}
					break;
				}
			}
		};

	/****************************************************************
	 * Date/time picker listeners (FROM and TO)
	 ****************************************************************/
	private DatePickerDialog.OnDateSetListener dateFromPickerListener=new DatePickerDialog.OnDateSetListener()
		{
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day)
			{
			// Keeps the stored hour and minute and replaces only the date, then SetTotalDuration
			// overwrites any manually set total with TO minus FROM.
			mLBItem.mFromDateTime=GetDateTime(year,month,day,mLBItem.mFromDateTime);
			DisplayDateTime(mLBItem.mFromDateTime,(Button)findViewById(R.id.fromDate),(Button)findViewById(R.id.fromTime));
			SetTotalDuration();
			}
		};

	private TimePickerDialog.OnTimeSetListener timeFromPickerListener=new TimePickerDialog.OnTimeSetListener()
		{
		@Override
		public void onTimeSet(TimePicker picker, int hour, int minute)
			{
			// Keeps the stored date and replaces hour and minute, then recomputes the total from
			// FROM and TO.
			mLBItem.mFromDateTime=GetDateTime(hour,minute,mLBItem.mFromDateTime);
			DisplayDateTime(mLBItem.mFromDateTime,(Button)findViewById(R.id.fromDate),(Button)findViewById(R.id.fromTime));
			SetTotalDuration();
			}
		};

	private DatePickerDialog.OnDateSetListener dateToPickerListener=new DatePickerDialog.OnDateSetListener()
		{
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day)
			{
			// Same as the FROM date listener but for the TO time; a TO moved before FROM makes the
			// total 0.
			mLBItem.mToDateTime=GetDateTime(year,month,day,mLBItem.mToDateTime);
			DisplayDateTime(mLBItem.mToDateTime,(Button)findViewById(R.id.toDate),(Button)findViewById(R.id.toTime));
			SetTotalDuration();
			}
		};

	private TimePickerDialog.OnTimeSetListener timeToPickerListener=new TimePickerDialog.OnTimeSetListener()
		{
		@Override
		public void onTimeSet(TimePicker picker, int hour, int minute)
			{
			// Replaces hour and minute of TO, then recomputes the total.
			mLBItem.mToDateTime=GetDateTime(hour,minute,mLBItem.mToDateTime);
			DisplayDateTime(mLBItem.mToDateTime,(Button)findViewById(R.id.toDate),(Button)findViewById(R.id.toTime));
			SetTotalDuration();
			}
		};

	/****************************************************************
	 * onCreate
	 ****************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		setContentView(R.layout.logbook_edit);
		// Must run before SetTimeFormat and before any date is displayed, because both read
		// mShowUTC and mTimeZone.
		LoadPreferences();
		SetTimeFormat();
		// Get item ID
		Intent intent = getIntent();
		// Without the extra mEditedID stays -1 and a new record is built.
		if(intent.hasExtra("LogbookID")==true) mEditedID=intent.getExtras().getLong("LogbookID");
		// Fill UI
		if(mEditedID==-1) {mIsEdit=false; SetActivePilots(); SetActiveAircraft(); mLBItem.SetTodayToPlusOneMinute(mTimeZone); mLBItem.mIssueType=1; fillDialog();}
		else {fillDataFromDatabaseThread(); mIsEdit=true;}
		// Listeners depend only on the inflated layout, not on loaded data, so they can be
		// attached while loading is still running.
		SetListeners();
		}

	/****************************************************************
	 * Fill UI from mLBItem
	 ****************************************************************/
	private void fillDialog()
		{
		// Reads only mLBItem, mLBItemFixNum and mMaxGS, so it can be rerun after the background
		// load replaces them.
		DisplayPilots(mLBItem.mPilot1,mLBItem.mPilot2);
		DisplayAircraft();
		DisplayDateTime(mLBItem.mFromDateTime,(Button)findViewById(R.id.fromDate),(Button)findViewById(R.id.fromTime));
		DisplayDateTime(mLBItem.mToDateTime,(Button)findViewById(R.id.toDate),(Button)findViewById(R.id.toTime));
		DisplayDuration(mLBItem.mDurationTotal,R.id.durationTotal);
		DisplayDuration(mLBItem.mDurationNight,R.id.durationNight);
		DisplayDuration(mLBItem.mDurationIFR,R.id.durationIFR);
		DisplayLandings();
		((EditText)findViewById(R.id.editFrom)).setText(mLBItem.mFrom);
		((EditText)findViewById(R.id.editTo)).setText(mLBItem.mTo);
		((EditText)findViewById(R.id.editNotes)).setText(mLBItem.mNotes);
		((TextView)findViewById(R.id.fixNum)).setText(""+mLBItemFixNum);
		((TextView)findViewById(R.id.issueType)).setText(LogbookItem.GetIssueName(mLBItem.mIssueType));
		// Rows whose values are zero or unknown are hidden here.
		displayCalculatedValues();
		}

	/****************************************************************
	 * Load preferences
	 ****************************************************************/
	private void LoadPreferences()
		{
		// The "LogBookShowUTC" key defaults to true, so with no stored preference times are shown
		// and edited in GMT.
		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(this);
    	if(sharedPref.getBoolean("LogBookShowUTC",true)) {mShowUTC=true; mTimeZone=TimeZone.getTimeZone("GMT");}
    	else {mShowUTC=false; mTimeZone=TimeZone.getDefault();}
		}

	/****************************************************************
	 * Fill mLBItem with specified ID from database
	 * Returns true on success
	 * NOTE: Execute in own thread for long tracks !!!
	 ****************************************************************/
	private boolean fillDataFromDatabase(Logbook logbook)
		{
		// Runs on the worker thread and writes the activity fields directly; views are touched
		// only afterwards through message 79.
		Cursor c;
		// Reset first so a failed or short load never shows figures left from a previous state.
		mLBItemFixNum=0; mMaxGS=-1000000;
		// Replaces the whole mLBItem object, so any reference to the old one no longer sees edits.
		mLBItem=logbook.GetLogbookItem(mEditedID);
		// A missing record leaves an empty item so fillDialog has no null to dereference; the
		// database is closed on this path too, since the caller does not close it.
		if(mLBItem==null) {mLBItem=new LogbookItem(); logbook.Close(); return(false);}
		// Compute track length
		mLBItem.mFlightTrackMetre=0;
		// Columns are requested in this order so that indexes 0, 1 and 2 below mean latitude,
		// longitude and speed.
		c=logbook.GetDataCursor(mEditedID,"latitude,longitude,speed","");
		if(c!=null)
			{
			try
				{
				float lat1,lon1,lat2,lon2;
				double distM;
				// The fix count is kept even when the distance pass is skipped.
				mLBItemFixNum=c.getCount();
				// At least two fixes are needed to form one segment.
				if(mCalculateValues==true && mLBItemFixNum>=2)
					{
					c.moveToFirst();
					// The first fix seeds the previous point, so the loop's first pass measures it
					// against itself (0 m) but still counts its speed toward the maximum.
					lat1=c.getFloat(0); lon1=c.getFloat(1);
					while(c.isAfterLast()==false)
						{
						// The maximum is kept in the stored speed unit and converted only on
						// display.
						if(c.getFloat(2)>mMaxGS) mMaxGS=c.getFloat(2);
						lat2=c.getFloat(0); lon2=c.getFloat(1);
						distM=NavigationEngine.GetDistanceBetween(lat1,lon1,lat2,lon2);
						// Each segment is lengthened by 2 percent: a 1000 m step adds 1020 m to
						// the total.
						mLBItem.mFlightTrackMetre+=distM+distM*0.02;	// Correction coefficient 0.02
						lat1=lat2; lon1=lon2;
						c.moveToNext();
						}
					}
				}
			catch(SQLException e) {}
			// Closed whether the pass finished or stopped on an error.
			c.close();
			}
		// The caller opens the database and this method always closes it, on both return paths.
		logbook.Close();
		return(true);
		}

	/****************************************************************
	 * Open database and fill fly data
	 * IMPORTANT: Call with handlerProgress defined
	 ****************************************************************/
	private void fillDataFromDatabaseThread()
		{
		final Logbook logbook=new Logbook();
		// Opened on the UI thread; on failure a toast is shown, no thread starts and the default
		// empty record stays on screen.
		if(logbook.Open(false)==false) {InfoEngine.Toast(this,R.string.dialogs_DatabaseOpeningError,Toast.LENGTH_LONG); return;}

		// Orientation is fixed for the duration of the load; dismissProgress restores it through
		// SetRequestOrientation.
		FIFActivity.FixCurrentOrientation(this);
		// Indeterminate progress dialog, kept in mProgressDialog so message 61 can close it.
		mProgressDialog=ProgressDialog.show(this,this.getString(R.string.dialogs_FillingListBox),this.getString(R.string.dialogs_PleaseWait),true);
		Thread thread= new Thread()
			{
			public void run()
				{
				// Runs off the UI thread, so it must not touch views; its results reach the screen
				// only through the two messages below.
				fillDataFromDatabase(logbook);
				// Order matters: 79 is queued before 61, so the views are filled before the
				// progress dialog disappears.
				Tools.SendMessage(79,0,handlerProgress,"");
				Tools.SendMessage(61,0,handlerProgress,"");
				}
			};
	    thread.start();
		}

	/****************************************************************
	 * Get Calendar for item from database
	 ****************************************************************/
	public Calendar GetCalendar(long timeMS)
		{
		// Same zone as the display, so fields read from this Calendar match what the user sees.
		Calendar calendar=Calendar.getInstance(mTimeZone);
		calendar.setTime(new Date(timeMS));
		return(calendar);
		}

	/****************************************************************
	 * Dismiss progress dialog
	 * Free also mProgressDialog
	 * And restore requested orientation
	 ****************************************************************/
	private void dismissProgress()
		{
		// The null and isShowing checks prevent a second dismiss; the field is cleared only after
		// a successful dismiss, and any exception is swallowed.
		if(mProgressDialog!=null) if(mProgressDialog.isShowing()==true)
			try {mProgressDialog.dismiss(); mProgressDialog=null;} catch(Exception e) {}
		// Orientation is restored even when no dialog was showing.
		FIFActivity.SetRequestOrientation(this);
		}

	/****************************************************************
	 * Handle click on Cancel button
	 ****************************************************************/
	public void onCancelPressed(View view)
		{
		finish();
		}

	/****************************************************************
	 * Handle click on Pilot1 Position
	 ****************************************************************/
	public void onPilot1PositionPressed(View view)
		{
		// Offered positions come from pilot 1's data; null means nothing to offer and no menu
		// opens.
		String[] posList=PilotItem.GetAvailablePositions(mLBItem.mPilot1,1,false);
		if(posList==null) return;

		// Create Positions menu
		final CustomMenu menu=new CustomMenu(this);
		menu.setColumnNum(1,1);
		menu.setType(3);
		menu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectPilotPosition));
		menu.setItems(posList);
		// Preselects the current position; when it is not in the list the lookup fails and the
		// exception is ignored.
		try {menu.findItem(PilotItem.GetPositionString(mLBItem.mPilot1.mPosition)).setSelected(true);}
		catch(Exception e) {}
		// Final copy for the listener, where iID is an index into this array.
		final String[] positions=posList;
		final CustomMenuDlg.OnMenuItemClickListener onMenuItemClick=new CustomMenuDlg.OnMenuItemClickListener()
			{
			public void menuItemPressed(int iID, int setValue)
				{
				// The chosen text is turned back into the numeric position stored on the pilot.
				mLBItem.mPilot1.mPosition=PilotItem.GetPositionFromString(positions[iID]);
				((Button)findViewById(R.id.pilot1Position)).setText(PilotItem.GetPositionString(mLBItem.mPilot1.mPosition));
				// Pilot 2's choices are computed from pilot 1, so any pilot 1 position change
				// clears pilot 2 entirely.
				RemovePilot2();
				}
			};
		final CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow=new CustomMenuDlg.OnDetachedFromWindow()
			{
			public void detachedFromWindow() {}
        	};
		CustomMenuDlg menuDlg=new CustomMenuDlg(this,menu,-1,onMenuItemClick,onDetachedFromWindow,mHideUI);
		menuDlg.setTitleBarVisibility(1);
		// No dialog is attached to an activity that is already finishing.
		if(isFinishing()) return;
		menuDlg.show();
		}

	/****************************************************************
	 * Handle click on Pilot2 Position
	 ****************************************************************/
	public void onPilot2PositionPressed(View view)
		{
		// Pilot 2's list is also built from mPilot1, with slot 2 and the extra flag set.
		String[] posList=PilotItem.GetAvailablePositions(mLBItem.mPilot1,2,true);
		if(posList==null) return;

		// Create Positions menu
		final CustomMenu menu=new CustomMenu(this);
		menu.setColumnNum(1,1);
		menu.setType(3);
		menu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectPilotPosition));
		menu.setItems(posList);
		try
			{
			String posText=PilotItem.GetPositionString(mLBItem.mPilot2.mPosition);
			// An empty position text means no position yet, so the first entry is highlighted.
			if(posText.isEmpty()) menu.getItem(0).setSelected(true);
			else menu.findItem(posText).setSelected(true);
			}
		catch(Exception e) {}
		final String[] positions=posList;
		final CustomMenuDlg.OnMenuItemClickListener onMenuItemClick=new CustomMenuDlg.OnMenuItemClickListener()
			{
			public void menuItemPressed(int iID, int setValue)
				{
				mLBItem.mPilot2.mPosition=PilotItem.GetPositionFromString(positions[iID]);
				((Button)findViewById(R.id.pilot2Position)).setText(PilotItem.GetPositionString(mLBItem.mPilot2.mPosition));
				// Choosing position 0 also clears pilot 2's name and data, leaving the position
				// label as whatever GetPositionString gives for 0.
				if(mLBItem.mPilot2.mPosition==0)
					{
					((Button)findViewById(R.id.pilot2Name)).setText("");
					mLBItem.mPilot2.Free();
					}
				}
			};
		final CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow=new CustomMenuDlg.OnDetachedFromWindow()
			{
			public void detachedFromWindow() {}
        	};
		CustomMenuDlg menuDlg=new CustomMenuDlg(this,menu,-1,onMenuItemClick,onDetachedFromWindow,mHideUI);
		menuDlg.setTitleBarVisibility(1);
		if(isFinishing()) return;
		menuDlg.show();
		}

	/****************************************************************
	 * Display Pilot1 and Pilot2
	 ****************************************************************/
	private void DisplayPilots(PilotItem pilot1, PilotItem pilot2)
		{
		((Button)findViewById(R.id.pilot1Name)).setText(pilot1.mName+" "+pilot1.mSurname);
		((Button)findViewById(R.id.pilot1Position)).setText(PilotItem.GetPositionString(pilot1.mPosition));
		((Button)findViewById(R.id.pilot2Name)).setText(pilot2.mName+" "+pilot2.mSurname);
		((Button)findViewById(R.id.pilot2Position)).setText(PilotItem.GetPositionString(pilot2.mPosition));
		}

	/****************************************************************
	 * Display requested Aircraft (mLBItem.mAircraft)
	 ****************************************************************/
	private void DisplayAircraft()
		{
		((Button)findViewById(R.id.aircraftRegistration)).setText(mLBItem.mAircraft.registration);
		((TextView)findViewById(R.id.aircraftNameAbbrev)).setText(mLBItem.mAircraft.designator);
		}

	/****************************************************************
	 * Display requested Day, Month, Year and Hour
	 ****************************************************************/
	private void DisplayDateTime(long timeMS, Button dateButton, Button timeButton)
		{
		// Built in mTimeZone, so the same instant shows UTC or local fields depending on the
		// preference.
		Calendar calendar=Calendar.getInstance(mTimeZone);
		calendar.setTime(new Date(timeMS));
		dateButton.setText(Tools.FormatDate(calendar));
		timeButton.setText(Tools.FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE)));
		}

	/****************************************************************
	 * Replace date of timeMS by year, month and day, keep hour and minute
	 ****************************************************************/
	private long GetDateTime(int year, int month, int day, long timeMS)
		{
		Calendar calendar=Calendar.getInstance(mTimeZone);
		calendar.setTimeInMillis(timeMS);
		// Calendar.set with five arguments keeps seconds and milliseconds from timeMS; month is
		// 0-based as DatePicker delivers it, so month 2 is March.
		calendar.set(year,month,day,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		return(calendar.getTime().getTime());
		}

	/****************************************************************
	 * Replace hour and minute of timeMS, keep date
	 ****************************************************************/
	private long GetDateTime(int hour, int minute, long timeMS)
		{
		Calendar calendar=Calendar.getInstance(mTimeZone);
		calendar.setTimeInMillis(timeMS);
		// Only hour and minute change; e.g. 14:05 on some date set to 9,30 gives 09:30 on that
		// same date in mTimeZone.
		calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),hour,minute);
		return(calendar.getTime().getTime());
		}

	/****************************************************************
	 * Set time format (UTC or LT) depending on mShowUTC
	 ****************************************************************/
	private void SetTimeFormat()
		{
		// The label above both FROM and TO times shows the same unit as mTimeZone.
		String text=getString(R.string.unit_UTC);
		if(mShowUTC==false) text=getString(R.string.unit_LT);
		((TextView)findViewById(R.id.timeFormat1)).setText(text);
		((TextView)findViewById(R.id.timeFormat2)).setText(text);
		}

	/****************************************************************
	 * Display duration
	 ****************************************************************/
	private void DisplayDuration(long durationMS, int key)
		{
		((Button)findViewById(key)).setText(Tools.FormatHourAndMinute(durationMS));
		}

	/****************************************************************
	 * Find active (default) aircraft from database (this == Context)
	 * Fill mLBItem.mAircraft
	 ****************************************************************/
	private void SetActiveAircraft()
		{
		// When no active aircraft is found, an empty AircraftItem keeps DisplayAircraft working
		// and makes onSavePressed reject the empty registration.
		mLBItem.mAircraft=AircraftItem.getActiveAircraft(this);
		if(mLBItem.mAircraft==null) mLBItem.mAircraft=new AircraftItem();
		}

	/****************************************************************
	 * Find active (default) pilots from database (this == Context)
	 * Fill mLBItem.mPilot1 and mLBItem.mPilot2
	 ****************************************************************/
	private void SetActivePilots()
		{
		// Fills the existing PilotItem objects in place for slots 1 and 2.
		PilotItem.GetActivePilot(mLBItem.mPilot1,this,1);
		PilotItem.GetActivePilot(mLBItem.mPilot2,this,2);
		}

	/****************************************************************
	 * Display duration dialog
	 ****************************************************************/
	public void onDurationTotalPressed(View view)
		{
		// Must be set before the dialog opens so that message 30 is stored in the total.
		mDurationID=DURATION_TOTAL_ID;
		DurationDlg durationDlg=new DurationDlg(this,mLBItem.mDurationTotal,handlerProgress,mHideUI);
		// Dialog is built but not shown when the activity is finishing.
		if(isFinishing()==true) return;
		durationDlg.show();
		}

	/****************************************************************
	 * Display duration dialog
	 ****************************************************************/
	public void onDurationNightPressed(View view)
		{
		mDurationID=DURATION_NIGHT_ID;
		long durationMS=mLBItem.mDurationNight;
		// A zero night time opens the dialog at the total: total 1:30 and night 0 starts the
		// picker at 1:30.
		if(durationMS==0) durationMS=mLBItem.mDurationTotal;
		DurationDlg durationDlg=new DurationDlg(this,durationMS,handlerProgress,mHideUI);
		if(isFinishing()==true) return;
		durationDlg.show();
		}

	/****************************************************************
	 * Display duration dialog
	 ****************************************************************/
	public void onDurationIFRPressed(View view)
		{
		mDurationID=DURATION_IFR_ID;
		long durationMS=mLBItem.mDurationIFR;
		// Same fallback as night: a zero IFR time starts the dialog at the total duration.
		if(durationMS==0) durationMS=mLBItem.mDurationTotal;
		DurationDlg durationDlg=new DurationDlg(this,durationMS,handlerProgress,mHideUI);
		if(isFinishing()==true) return;
		durationDlg.show();
		}

	/****************************************************************
	 * Handle date/time setting (FROM)
	 ****************************************************************/
	public void onFromDateTimePressed(View view)
		{
		// Only one date/time dialog may be open at a time; a second tap is ignored.
		if(SetDateTimeDlg.isAlreadyOpened()==true) return;
		// The dialog gets mShowUTC so it edits in the same zone as the display; its callback
		// stores the new instant and recomputes the total.
		SetDateTimeDlg setDateTime=new SetDateTimeDlg(this,mLBItem.mFromDateTime,mShowUTC,new SetDateTimeDlg.OnTimeChangedListener()
			{
			@Override
			public void timeChanged(long timeMS)
				{
				mLBItem.mFromDateTime=timeMS;
				DisplayDateTime(mLBItem.mFromDateTime,(Button)findViewById(R.id.fromDate),(Button)findViewById(R.id.fromTime));
				SetTotalDuration();
				}
			},
			mHideUI);
		setDateTime.show();
		}

	/****************************************************************
	 * Handle date/time setting (TO)
	 ****************************************************************/
	public void onToDateTimePressed(View view)
		{
		if(SetDateTimeDlg.isAlreadyOpened()==true) return;
		// TO counterpart of the FROM dialog; the callback updates mToDateTime, the TO buttons and
		// the total.
		SetDateTimeDlg setDateTime=new SetDateTimeDlg(this,mLBItem.mToDateTime,mShowUTC,new SetDateTimeDlg.OnTimeChangedListener()
			{
			@Override
			public void timeChanged(long timeMS)
				{
				mLBItem.mToDateTime=timeMS;
				DisplayDateTime(mLBItem.mToDateTime,(Button)findViewById(R.id.toDate),(Button)findViewById(R.id.toTime));
				SetTotalDuration();
				}
			},
			mHideUI);
		setDateTime.show();
		}

	/****************************************************************
	 * Set total duration mDurationTotal based on FROM/TO
	 ****************************************************************/
	private void SetTotalDuration()
		{
		// Example: FROM 10:00 and TO 11:45 give 6,300,000 ms (1:45); TO before FROM is clamped to
		// 0, which onSavePressed then rejects.
		mLBItem.mDurationTotal=mLBItem.mToDateTime-mLBItem.mFromDateTime;
		if(mLBItem.mDurationTotal<0) mLBItem.mDurationTotal=0;
		DisplayDuration(mLBItem.mDurationTotal,R.id.durationTotal);
		}

	/****************************************************************
	 * Return string array with consecutive numbers
	 ****************************************************************/
	private String[] GetLandings(int start, int end)
		{
		// Inclusive range: GetLandings(1,50) gives "1" to "50", and GetLandings(1,0) gives an
		// empty array.
		int num=end-start+1;		// Number of landings
		String[] items=new String[num];
		for(int i=0; i<num; i++) items[i]=""+(i+start);
		return(items);
		}

	/****************************************************************
	 * Select LandingsTotal
	 ****************************************************************/
	public void onLandingsTotalPressed(View view)
		{
		// Total landings can be picked from 1 to 50 only.
		final String[] items=GetLandings(1,50);

		// Create menu
		final CustomMenu menu=new CustomMenu(this);
		menu.setColumnNum(1,2);
		menu.setType(3);
		menu.setItemsGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		menu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectLandingsNumber));
		menu.setItems(items);
		// Preselects the stored count; 0 has no entry, so nothing is highlighted and the failed
		// lookup is ignored.
		try {menu.findItem(""+mLBItem.mLandingsTotal).setSelected(true);}
		catch(Exception e) {}
		CustomMenuDlg.OnMenuItemClickListener onMenuItemClick=new CustomMenuDlg.OnMenuItemClickListener()
			{
			public void menuItemPressed(int iID, int setValue)
				{
				// The item text is the count itself, so parsing it gives the stored value.
				mLBItem.mLandingsTotal=Integer.valueOf(items[iID]);
				DisplayLandings();
				}
			};
		CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow=new CustomMenuDlg.OnDetachedFromWindow()
			{
			public void detachedFromWindow() {}
        	};
		CustomMenuDlg menuDlg=new CustomMenuDlg(this,menu,-1,onMenuItemClick,onDetachedFromWindow,mHideUI);
		menuDlg.setTitleBarVisibility(1);
		if(isFinishing()) return;
		menuDlg.show();
		}

	/****************************************************************
	 * Select LandingsNight
	 ****************************************************************/
	public void onLandingsNightPressed(View view)
		{
		// Night choices are capped by the total shown on the landings button: a total of 3 offers
		// "1", "2" and "3".
		final String[] items=GetLandings(1,Integer.valueOf(((Button)findViewById(R.id.landingsTotal)).getText().toString()));

		// Create menu
		final CustomMenu menu=new CustomMenu(this);
		menu.setColumnNum(1,2);
		menu.setType(3);
		menu.setItemsGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		menu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectLandingsNumber));
		menu.setItems(items);
		try {menu.findItem(""+mLBItem.mLandingsNight).setSelected(true);}
		catch(Exception e) {}
		CustomMenuDlg.OnMenuItemClickListener onMenuItemClick=new CustomMenuDlg.OnMenuItemClickListener()
			{
			public void menuItemPressed(int iID, int setValue)
				{
				// Parsed from the chosen item and shown together with the total.
				mLBItem.mLandingsNight=Integer.valueOf(items[iID]);
				DisplayLandings();
				}
			};
		CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow=new CustomMenuDlg.OnDetachedFromWindow()
			{
			public void detachedFromWindow() {}
        	};
		CustomMenuDlg menuDlg=new CustomMenuDlg(this,menu,-1,onMenuItemClick,onDetachedFromWindow,mHideUI);
		menuDlg.setTitleBarVisibility(1);
		if(isFinishing()) return;
		menuDlg.show();
		}

	/****************************************************************
	 * Select LandingsIFR
	 ****************************************************************/
	public void onLandingsIFRPressed(View view)
		{
		}

	/****************************************************************
	 * Display landings
	 ****************************************************************/
	private void DisplayLandings()
		{
		((Button)findViewById(R.id.landingsTotal)).setText(""+mLBItem.mLandingsTotal);
		((Button)findViewById(R.id.landingsNight)).setText(""+mLBItem.mLandingsNight);
		}

	/****************************************************************
	 * Open PilotList activity, requested from Pilot1 (mPilot1Activity==true) or Pilot2 (mPilot1Activity==false)
	 * PilotList activity will send back PilotName and PilotSurname on click
	 ****************************************************************/
	private void OpenPilotListActivity()
		{
		// The "SelectItemPossible" extra lets PilotList return a selection; mPilot1Activity must
		// already be set by the caller.
		Intent intent=new Intent(this,PilotList.class);
		intent.putExtra("SelectItemPossible",true);
		startActivityForResult(intent,PILOT_LIST_ACTIVITY);
		}

	/****************************************************************
	 * Handle click on Pilot1Name
	 ****************************************************************/
	public void onPilot1NamePressed(View view)
		{
		mPilot1Activity=true;
		OpenPilotListActivity();
		}

	/****************************************************************
	 * Handle click on Pilot2Name
	 ****************************************************************/
	public void onPilot2NamePressed(View view)
		{
		mPilot1Activity=false;
		OpenPilotListActivity();
		}

	/****************************************************************
	 * Set selected PilotName and PilotSurname to appropriated variable
	 * Called from onActivityResult
	 ****************************************************************/
	private void SelectPilot(String name, String surname)
		{
		// Only name and surname are copied; the target pilot's position is kept.
		if(mPilot1Activity==true)
			{
			mLBItem.mPilot1.mName=name;
			mLBItem.mPilot1.mSurname=surname;;
			}
		 else
			{
			mLBItem.mPilot2.mName=name;
			mLBItem.mPilot2.mSurname=surname;;
			}
		DisplayPilots(mLBItem.mPilot1,mLBItem.mPilot2);
		}

	/****************************************************************
	 * Remove Pilot2 data from UI
	 ****************************************************************/
	private void RemovePilot2()
		{
		// Clears pilot 2's data and blanks both buttons directly instead of calling DisplayPilots.
		mLBItem.mPilot2.Free();
		((Button)findViewById(R.id.pilot2Name)).setText("");
		((Button)findViewById(R.id.pilot2Position)).setText("");
		}

	/****************************************************************
	 * Remove LandingsNight data from UI
	 ****************************************************************/
	private void RemoveLandingsNight()
		{
		// Resets night landings to 0; the total is left as is.
		mLBItem.mLandingsNight=0;
		DisplayLandings();
		}

	/****************************************************************
	 * Called after Select was used in PilotList (for Pilot1 or Pilot2) or AircraftList activity
	 * Display selected pilot or aircraft
	 ****************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other result codes leave the record untouched.
		if(resultCode!=RESULT_OK) return;
		switch(requestCode)
			{
			case PILOT_LIST_ACTIVITY:
				// Both extras are required; a result with only one is ignored.
				if(data.hasExtra("PilotName")==true && data.hasExtra("PilotSurname")==true)
					SelectPilot(data.getExtras().getString("PilotName"),data.getExtras().getString("PilotSurname"));
				break;
			case AIRCRAFT_LIST_ACTIVITY:
				// A missing aircraft ID ends handling without change.
				if(data.hasExtra("AircraftID")==false) return;
				SelectAircraft(data.getExtras().getLong("AircraftID"));
				break;
			}
		}

	/****************************************************************
	 * Load aircraft with given ID from database and display it
	 ****************************************************************/
	public void SelectAircraft(long aircraftID)
		{
		Logbook logbook=new Logbook();
		// If the database cannot be opened, the current aircraft stays.
		if(logbook.Open(false)==false) return;
		mLBItem.mAircraft=logbook.GetAircraft(aircraftID);
		// An unknown ID leaves an empty aircraft, which onSavePressed rejects for its empty
		// registration.
		if(mLBItem.mAircraft==null) mLBItem.mAircraft=new AircraftItem();
		else DisplayAircraft();
		// Closed on both lookup outcomes.
		logbook.Close();
		}

	/****************************************************************
	 * Select aircraft from AircraftList
	 ****************************************************************/
	public void onAircraftPressed(View view)
		{
		Intent intent=new Intent(this,AircraftList.class);
		// Same selection extra as PilotList; the ID comes back in onActivityResult under
		// "AircraftID".
		intent.putExtra("SelectItemPossible",true);
		startActivityForResult(intent,AIRCRAFT_LIST_ACTIVITY);
		}

	/****************************************************************
	 * Handle click on Option
	 ****************************************************************/
	public void onOptionMenuPressed(View view)
		{
		}

	/****************************************************************
	 * Display calculated values
	 ****************************************************************/
	private void displayCalculatedValues()
		{
		// Length
		if(mLBItem.mFlightTrackMetre>0)
			{
			((TableRow)findViewById(R.id.tableRowLength)).setVisibility(View.VISIBLE);
			// Metres divided by 1000 give kilometres before conversion to the user's distance
			// unit, shown with one decimal.
			String text=String.format("%.1f",NavigationEngine.convertDist(mLBItem.mFlightTrackMetre/1000.0f,1));
			((TextView)findViewById(R.id.distanceValue)).setText(text);
			((TextView)findViewById(R.id.distanceUnit)).setText(NavigationEngine.getDistUnitStr());
			}
		else ((TableRow)findViewById(R.id.tableRowLength)).setVisibility(View.GONE);
		// Max ground speed
		if(mMaxGS>0)
			{
			((TableRow)findViewById(R.id.tableMaxGroundSpeed)).setVisibility(View.VISIBLE);
			// The maximum stored speed goes through the same conversion call as the average speed
			// below.
			String text=String.format("%.1f",NavigationEngine.convertSpeed(mMaxGS,1));
			((TextView)findViewById(R.id.maxGSValue)).setText(text);
			((TextView)findViewById(R.id.maxGSUnit)).setText(NavigationEngine.getSpeedUnitStr());
			}
		else ((TableRow)findViewById(R.id.tableMaxGroundSpeed)).setVisibility(View.GONE);
		// Ave ground speed
		if(mLBItem.mDurationTotal>0 && mLBItem.mFlightTrackMetre>0)
			{
			((TableRow)findViewById(R.id.tableAveGroundSpeed)).setVisibility(View.VISIBLE);
			// Milliseconds to seconds.
			float durationS=(float)mLBItem.mDurationTotal/1000;
			// Metres per second times 3.6 gives km/h: 54,000 m over 3,600,000 ms is 3600 s, so
			// 54,000 × 3.6 / 3600 = 54.
			float aveGS=((float)mLBItem.mFlightTrackMetre*3.6f)/durationS;
			String text=String.format("%.1f",NavigationEngine.convertSpeed(aveGS,1));
			((TextView)findViewById(R.id.aveGSValue)).setText(text);
			((TextView)findViewById(R.id.aveGSUnit)).setText(NavigationEngine.getSpeedUnitStr());
			}
		else ((TableRow)findViewById(R.id.tableAveGroundSpeed)).setVisibility(View.GONE);
		}

	/**
	 * Checks run in order; the first failure shows a toast and returns, so nothing is saved and
	 * later checks are skipped.
	 */
	public void onSavePressed(View view)
		{
		// Check validity
		if(mLBItem.mPilot1.mSurname.length()==0) {InfoEngine.Toast(this,R.string.logbookEdit_NoPilot1,Toast.LENGTH_LONG); return;}
		// A pilot 1 position of 0 means none was chosen.
		if(mLBItem.mPilot1.mPosition==0) {InfoEngine.Toast(this,R.string.logbookEdit_NoPilot1Pos,Toast.LENGTH_LONG); return;}
		// With pilot 1 in position 3, pilot 2 must be in position 4 and have a surname.
		if(mLBItem.mPilot1.mPosition==3)
			{
			if(mLBItem.mPilot2.mPosition!=4)
				{InfoEngine.Toast(this,R.string.logbookEdit_Pilot2Info,Toast.LENGTH_LONG); return;}
			if(mLBItem.mPilot2.mSurname.length()==0) {InfoEngine.Toast(this,R.string.logbookEdit_NoPilot2,Toast.LENGTH_LONG); return;}
			}
		// Empty registration is what SetActiveAircraft and SelectAircraft leave when no aircraft
		// was found.
		if(mLBItem.mAircraft.registration.length()==0) {InfoEngine.Toast(this,R.string.logbookEdit_NoAircraft,Toast.LENGTH_LONG); return;}
		EditText editText=(EditText)findViewById(R.id.editFrom);
		// From is required after trimming, so whitespace alone fails.
		mLBItem.mFrom=editText.getText().toString().trim();
		if(mLBItem.mFrom.length()==0) {InfoEngine.Toast(this,R.string.logbookEdit_FillFrom,Toast.LENGTH_LONG); return;}
		editText=(EditText)findViewById(R.id.editTo);
		mLBItem.mTo=editText.getText().toString().trim();
		// A blank To takes the From value, as the hint set by SetToHint already shows.
		if(mLBItem.mTo.length()==0) {mLBItem.mTo=mLBItem.mFrom;}
		// FROM must be strictly before TO; the total is checked separately because DurationDlg can
		// set it apart from FROM/TO.
		if(mLBItem.mFromDateTime>=mLBItem.mToDateTime) {InfoEngine.Toast(this,R.string.logbookEdit_ToFromError,Toast.LENGTH_LONG); return;}
		if(mLBItem.mDurationTotal<=0) {InfoEngine.Toast(this,R.string.logbookEdit_TotalDurationError,Toast.LENGTH_LONG); return;}
		// Night and IFR times may equal but never exceed the total.
		if(mLBItem.mDurationNight>mLBItem.mDurationTotal) {InfoEngine.Toast(this,R.string.logbookEdit_NightDurationError,Toast.LENGTH_LONG); return;}
		if(mLBItem.mDurationIFR>mLBItem.mDurationTotal) {InfoEngine.Toast(this,R.string.logbookEdit_IFRDurationError,Toast.LENGTH_LONG); return;}
		// Night landings need some night time.
		if(mLBItem.mLandingsNight>0 && mLBItem.mDurationNight<=0) {InfoEngine.Toast(this,R.string.logbookEdit_NightError,Toast.LENGTH_LONG); return;}
		// Notes
		EditText et=(EditText)findViewById(R.id.editNotes);
		// Notes are optional and stored trimmed.
		mLBItem.mNotes=et.getText().toString().trim();
		// Issue
		switch(mLBItem.mIssueType)
			{
			// Issue type mapping before saving: 0 becomes 1, 1 and 2 become 2, 3 and 4 become 4,
			// any other value becomes 2; a new record starts at 1 and is saved as 2.
			case 0:
				mLBItem.mIssueType=1;
				break;
			case 1:
			case 2:
				mLBItem.mIssueType=2;
				break;
			case 3:
			case 4:
				mLBItem.mIssueType=4;
				break;
			default:
				mLBItem.mIssueType=2;
			}
		// Save
		if(mLBItem.Save(mEditedID)!=0) {InfoEngine.Toast(this,R.string.dialogs_DatabaseWriteError,Toast.LENGTH_LONG); return;}
		// Return ID and (Edit or Add) status
		Intent returnIntent=new Intent();
		// The caller gets the record ID plus an "Edit" or "Add" extra holding the string "true".
		returnIntent.putExtra("LogbookID",mLBItem.mID);
		if(mIsEdit==true) returnIntent.putExtra("Edit","true");
		else returnIntent.putExtra("Add","true");
		// Result is set only after a successful save; every failed check returns without a result.
		setResult(RESULT_OK,returnIntent);
		finish();
		}

	/****************************************************************
	 * This is defined when Edit Text is used (From) - show in To Edit Text
	 ****************************************************************/
	private void SetToHint()
		{
		// Keeps the To hint equal to the trimmed From text, or the ICAO hint when From is blank,
		// matching the fallback in onSavePressed.
		EditText editFrom=(EditText)findViewById(R.id.editFrom);
		EditText editTo=(EditText)findViewById(R.id.editTo);
		String fromText=editFrom.getText().toString().trim();
		if(fromText.length()==0) editTo.setHint(getString(R.string.editNavItemProperties_ICAO));
		else editTo.setHint(fromText);
		}

	/****************************************************************
	 * Set listeners
	 ****************************************************************/
	private void SetListeners()
		{
		((Button)findViewById(R.id.pilot2Name)).setOnLongClickListener(new View.OnLongClickListener()
			{
			public boolean onLongClick(View view)
				{
				FIFActivity.LongTapAction(100,LogbookEdit.this);
				// Long press on either pilot 2 button clears pilot 2 completely.
				RemovePilot2();
				return(true);
				}
			});

		((Button)findViewById(R.id.pilot2Position)).setOnLongClickListener(new View.OnLongClickListener()
			{
			public boolean onLongClick(View view)
				{
				FIFActivity.LongTapAction(100,LogbookEdit.this);
				RemovePilot2();
				return(true);
				}
			});

		((Button)findViewById(R.id.landingsNight)).setOnLongClickListener(new View.OnLongClickListener()
			{
			public boolean onLongClick(View view)
				{
				FIFActivity.LongTapAction(100,LogbookEdit.this);
				// Long press on the night landings button resets it to 0.
				RemoveLandingsNight();
				return(true);
				}
			});

		((EditText)findViewById(R.id.editFrom)).addTextChangedListener(new TextWatcher()
			{
		    @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {SetToHint();}
		   	@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		   	@Override
			public void afterTextChanged(Editable s) {}
			});
		}
	}
