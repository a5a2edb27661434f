/*
 * Shows the flight logbook as a list that can be filtered, sorted and acted on: editing, deleting,
 * merging, selecting, summarising, assigning pilots or aircraft, exporting to XML, CSV, KML or
 * GPX, sending by email and importing. Rows live in mLogbookList, which the list adapter reads
 * directly. Database work runs on short-lived worker threads that post numbered messages to
 * handlerProgress, which closes the progress dialog and refreshes the screen on the UI thread. The
 * aircraft, pilot and date filters, the sort order and the UTC or local-time choice decide what
 * FillListBox loads. Export and send code reads the row range from mExportSelected, so that field
 * must be set before a worker thread starts writing.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.LogbookSummary;
import gps.ils.vor.glasscockpit.data.logbook.LogbookTrackItem;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.dlgs.AssignPilotsDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.LogbookItem;
import gps.ils.vor.glasscockpit.dlgs.LogbookSummaryDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLTrack;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LogbookList extends ListActivity 
{
	/**
	 * Ids for the custom context menu; onContextMenuItemPressed switches on them, so each value
	 * must stay distinct.
	 */
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_EDIT = 10001;
	private static final int MENUITEM_EXPORT = 10002;
	private static final int MENUITEM_SEND = 10003;
	private static final int MENUITEM_MERGE = 10004;
	private static final int MENUITEM_SHOW_TRACK = 10005;
	private static final int MENUITEM_HIDE_TRACK = 10006;
	private static final int MENUITEM_DELETE_SEL = 10007;
	private static final int MENUITEM_EXPORT_SEL = 10008;
	private static final int MENUITEM_SEND_SEL = 10009;
	private static final int MENUITEM_SUMMARY_SEL = 10010;
	private static final int MENUITEM_SELECT_ALL = 10011;
	private static final int MENUITEM_EDIT_ROOT = 10012;
	/**
	 * A parent entry: onCreateCustomContextMenu adds the export and send entries under it.
	 */
	private static final int MENUITEM_SHARE_ROOT = 10013;
	
	/**
	 * The assignment entries appear only in the menu built while rows are selected.
	 */
	private static final int MENUITEM_ASSIGN_AIRCRAFT_SEL = 10014;
	private static final int MENUITEM_ASSIGN_PILOTS_SEL = 10015;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int FROM_DATE_ID = 1;
	private static final int TO_DATE_ID = 2;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private static final int EDIT_ACTIVITY = 10101;
	private static final int PILOT_LIST_ACTIVITY = 10102;
	private static final int AIRCRAFT_LIST_ACTIVITY = 10103;
	private static final int EXPORT_TRACK_ACTIVITY = 10104;
	private static final int EXPORT_HEADER_ACTIVITY = 10105;
	private static final int EXPORT_LOGBOOK_ACTIVITY = 10106;
	private static final int IMPORT_LOGBOOK_ACTIVITY = 10107;
	/**
	 * Fallback prefixes that the send threads pass to getExportFileNameHint for files written to
	 * the temp folder.
	 */
	private static final String HEADER_EMAIL_FILE_NAME = "header";
	private static final String TRACK_EMAIL_FILE_NAME = "tracks";
	
	/**
	 * Field separator of the CSV header export; GetExportDateTimeString also puts it between date
	 * and time.
	 */
	private static final String CSV_SEPARATOR = ";";
	/**
	 * ImportLogbook closes and reopens the database after every REOPEN_NUM saved rows, so after
	 * rows 40, 80 and so on.
	 */
	private static final int REOPEN_NUM = 40;
	
	/**
	 * Filled by CalculateSummary on a worker thread and read by DisplaySummaryDlg once message 31
	 * arrives.
	 */
	private LogbookSummary mLBSummary;
	/**
	 * Empty filter objects mean no restriction; the long-press listeners reset them by assigning
	 * fresh instances.
	 */
	private AircraftItem mAircraftFilter = new AircraftItem();
	private PilotItem mPilotFilter = new PilotItem();
	/**
	 * Date bounds in milliseconds. 0 means no bound, and the matching button is then blank.
	 */
	private long mFromFilter = 0;
	private long mToFilter = 0;
	/**
	 * true sorts by departure time oldest first. The value is stored under LogbookSortBy.
	 */
	private boolean mSortAsc = true;
	/**
	 * Which rows export and send act on: -1 the whole list, -2 the selected rows, 0 or more a
	 * single list position. GetExportStartItem and GetExportEndItem turn it into a loop range.
	 */
	private int mExportSelected = -1;
	/**
	 * Rows shown on screen. The adapter is built on this very list object, so refills change it in
	 * place. It is only replaced in onCreate, before any adapter exists.
	 */
	ArrayList<LogbookItem> mLogbookList = new ArrayList<LogbookItem>(); 
	private boolean mShowUTC = true;
	/**
	 * Row layout used by the adapter, both for inflating rows and in the ArrayAdapter constructor.
	 */
	private int mRowID = R.layout.logbookrow;
	/**
	 * GMT when UTC display is on, otherwise the device default. Row dates, filter buttons, CSV
	 * date columns, file-name hints and the date-picker bounds are all computed in it.
	 */
	private TimeZone mTimeZone;
	/**
	 * List position of the row opened for editing. AddOrUpdateLineInList removes that position
	 * before inserting the reloaded row; -1 means none.
	 */
	private int mEditedPos = -1;
	/**
	 * Set by the filter buttons just before a date picker opens. The picker listeners only apply a
	 * date while it is true, and they clear it afterwards.
	 */
	private boolean mFillListBoxAfterDateChanged = false;
	/**
	 * Shared by all worker actions: each one opens a new dialog here, and DismissProgress closes
	 * the current one.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Passed to the custom dialogs this screen opens; no shown code changes it.
	 */
	private boolean mHideUI = false;
	/**
	 * Created lazily by notifyDataChanged.
	 */
	LogBookAdapter mAdapter = null;
	/**
	 * Also used as the list's touch listener. It reports the last swipe direction to
	 * onListItemClick and keeps the count of selected rows.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Kept for the email step that message 36 triggers.
	 */
	private Context mContext;

	// Need handler for callbacks to the UI thread
	Handler handlerProgress = new Handler() 
	{
		// Runs on the UI thread. Code 3 toasts the text, 4 and 48 change the progress text, 47
		// toasts a string resource, 6 scrolls, 19 reloads, 32 redraws the date buttons, 31 shows
		// the summary, 36 emails the file whose path is in the text, 37 only closes the progress
		// dialog, and 2 and 7 refresh the list. The int under "total" is the second argument that
		// callers pass to Tools.SendMessage.
		@Override
		public void handleMessage(Message message) 
		{
			String text = message.getData().getString("message");
			// Senders of code-only messages pass an empty string; a missing key also becomes "",
			// so the toasts never get null.
			if(text == null) text = "";

			switch(message.what)
			{
			case 3: InfoEngine.Toast(LogbookList.this, text, 1); break;
			case 4 :
				// A late progress update can arrive after the dialog is gone or null; the
				// exception is printed and ignored.
				try{ mProgressDialog.setMessage(text); } catch(Exception e){ e.printStackTrace(); }; 
				break;
			case 6: setSelection(message.getData().getInt("total")); break;
			// Here "total" carries a string resource id; the assign threads pass
			// R.string.dialogs_DatabaseOpeningError this way.
			case 47: InfoEngine.Toast(LogbookList.this, LogbookList.this.getString(message.getData().getInt("total")), 1); break;
			case 48 :
				if(mProgressDialog != null) mProgressDialog.setMessage(LogbookList.this.getString(message.getData().getInt("total"))); 
				break;
			case 19: LogbookList.this.FillListBoxThread(); break;
			// Used after exports and failed summaries, where the list itself is unchanged.
			case 37: DismissProgress(); FIFActivity.SetRequestOrientation(LogbookList.this); displayBottomMenu(); break;
			case 32: DisplayTimeFilterButtons(); break;
			// The text is the full path of the file just written to the temp folder.
			case 36 : DismissProgress(); Tools.SendFileByEmail(mContext, text, LogbookList.this.getString(R.string.app_name)); break;
			case 31 : DismissProgress(); DisplaySummaryDlg(); break;
			// Both codes refresh the adapter and the filter labels. Code 7 also scrolls to the
			// position in "total", which is sent after a new row is added.
			case 2 : 
			case 7 : 
				{
					notifyDataChanged();
					int go = -1;
					if(message.what == 7) go = message.getData().getInt("total");
	        		if(go >= 0) setSelection(go);
					DismissProgress();
					Button b = (Button) findViewById(R.id.aircraftFilter);
					b.setText(GetFilerName(mAircraftFilter.registration));
			        b = (Button) findViewById(R.id.pilotFilter);
			        // A cleared pilot filter gives a blank name plus a space; GetFilerName trims
			        // that and shows the All text.
			        b.setText(GetFilerName(mPilotFilter.mName + " " + mPilotFilter.mSurname));
					displayBottomMenu();
				}
				break;
			}
		}
	};
	
	/**
	 * Start-of-day bound: 00:00 on the chosen date in mTimeZone.
	 */
	private DatePickerDialog.OnDateSetListener dateFromPickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day)
		{
			// Ignores the callback unless the from button opened the picker. The flag is cleared
			// after one use.
			if(mFillListBoxAfterDateChanged)
			{
				mFromFilter = LogbookItem.GetDateTime(mTimeZone, year, month, day, 0, 0);
				// Redraws the date buttons through the handler before the reload starts.
				Tools.SendMessage(32, 0, handlerProgress, "");
				FillListBoxThread();
				mFillListBoxAfterDateChanged = false;
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener dateToPickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day)
		{
			if(mFillListBoxAfterDateChanged)
			{
				// End-of-day bound 23:59:59, so the chosen day is included up to its last second.
				mToFilter = LogbookItem.GetDateTime(mTimeZone, year, month, day, 23, 59, 59);
				Tools.SendMessage(32, 0, handlerProgress, "");
				FillListBoxThread();
				mFillListBoxAfterDateChanged = false;
			}
		}
	};
	
	/**
	 * Adapter over mLogbookList itself, so in-place changes to that list appear after
	 * notifyDataSetChanged.
	 */
	class LogBookAdapter extends ArrayAdapter<LogbookItem>
	{
		LogBookAdapter()
		{
			super(LogbookList.this, mRowID, mLogbookList);
		}

		/**
		 * Time labels get the activated state while local time is shown, so the row layout can
		 * style them differently from UTC.
		 */
		private void setTimeBackground(View view, int id)
		{
			TextView textView = ((TextView) view.findViewById(id));
			if(textView != null) textView.setActivated(!mShowUTC);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LogbookItem item = mLogbookList.get(position);
			View rowView = convertView;
			// Recycled rows are reused. Every field below is set on each call, so nothing from the
			// previous row stays visible.
			if(convertView==null) rowView = getLayoutInflater().inflate(mRowID, parent, false);
			// Selection is shown by swapping the row background.
			if (item.mSelected == 1) rowView.setBackgroundResource(R.drawable.list_row_selected);
			else rowView.setBackgroundResource(R.drawable.list_row_normal);
			((TextView)rowView.findViewById(R.id.labelFrom)).setText(item.mFrom);
			((TextView)rowView.findViewById(R.id.labelTo)).setText(item.mTo);
			// The dates and times of the row being recorded now are drawn red; all others are
			// white.
			int color = 0xffffffff;
			if(IsRowActive(item)) color = 0xffff5050;
			DisplayDateTime(item.mFromDateTime, (TextView)rowView.findViewById(R.id.labelFromDate), (TextView)rowView.findViewById(R.id.labelFromTime), color);
			DisplayDateTime(item.mToDateTime, (TextView)rowView.findViewById(R.id.labelToDate), (TextView)rowView.findViewById(R.id.labelToTime), color);
			
			((TextView)rowView.findViewById(R.id.planeRegistraton)).setText(item.mAircraft.registration);
			TextView planeName = (TextView)rowView.findViewById(R.id.planeNameAbbrev);
			planeName.setText(item.mAircraft.designator);
			TextView planeType = (TextView)rowView.findViewById(R.id.planeEngineType);
			
			// The same three-way engine split as CalculateSummary: glider, one engine, or 2 to 29
			// engines. Anything else, such as 0 or 30 engines, shows the not-available text in
			// red.
			if(item.mAircraft.IsGlider())
			{
				planeType.setText("--");
				planeType.setTextColor(Color.rgb(136, 205, 250));
				planeName.setTextColor(Color.rgb(136, 205, 250)); 
			}
			else if(item.mAircraft.engineNum == 1) 
			{
				planeType.setText(LogbookList.this.getString(R.string.logbookList_SingleEngine));
				planeType.setTextColor(Color.rgb(255, 255, 255));
				planeName.setTextColor(Color.rgb(255, 255, 255)); 
			}
			else if(TestMultiEngineOK(item.mAircraft.engineNum))
			{
				planeType.setText(LogbookList.this.getString(R.string.logbookList_MultiEngine));
				planeType.setTextColor(Color.rgb(255, 255, 255));
				planeName.setTextColor(Color.rgb(255, 255, 255)); 
			}
			else 
			{
				planeType.setText(LogbookList.this.getString(R.string.dialogs_NotAvailable));
				planeType.setTextColor(Color.rgb(255, 0, 0));
				planeName.setTextColor(Color.rgb(255, 0, 0)); 
			}
				
			DisplayOrGone((TextView)rowView.findViewById(R.id.pilot1Name), item.mPilot1.mName + " " + item.mPilot1.mSurname);
			DisplayOrGone((TextView)rowView.findViewById(R.id.pilot1Position), PilotItem.GetPositionString(item.mPilot1.mPosition));
			DisplayOrGone((TextView)rowView.findViewById(R.id.pilot2Name), item.mPilot2.mName + " " + item.mPilot2.mSurname);
			DisplayOrGone((TextView)rowView.findViewById(R.id.pilot2Position), PilotItem.GetPositionString(item.mPilot2.mPosition));
			((TextView)rowView.findViewById(R.id.textTotalTime)).setText(Tools.FormatHourAndMinute(item.mDurationTotal));
			((TextView)rowView.findViewById(R.id.textNightTime)).setText(Tools.FormatHourAndMinute(item.mDurationNight));
			((TextView)rowView.findViewById(R.id.textIFRTime)).setText(Tools.FormatHourAndMinute(item.mDurationIFR));
			((TextView)rowView.findViewById(R.id.textTotalLandings)).setText(String.format("%d", item.mLandingsTotal));
			((TextView)rowView.findViewById(R.id.textNightLandings)).setText(String.format("%d", item.mLandingsNight));
			ImageView lock = (ImageView)rowView.findViewById(R.id.iconlock);
			// Positions that the licence check rejects show a lock icon. The same check by
			// position gates selection, summaries and exports.
			if(FIFLicence.IsItemTrialFree(position)) lock.setVisibility(ImageView.GONE);
			else lock.setVisibility(ImageView.VISIBLE);
			
			setTimeBackground(rowView, R.id.labelFromDate);
			setTimeBackground(rowView, R.id.labelFromTime);
			setTimeBackground(rowView, R.id.labelToDate);
			setTimeBackground(rowView, R.id.labelToTime);
			
			return(rowView);
		}
	}	

	/**
	 * Delegates to CompareLogbookLine, so the comparator follows mSortAsc at the moment of
	 * sorting.
	 */
	class CompareLogBookLine implements Comparator<LogbookItem>
	{    
		@Override
		public int compare(LogbookItem line1, LogbookItem line2) 
		{
			return(CompareLogbookLine(line1, line2));
		}
	};

	/**
	 * Passed from onRetainNonConfigurationInstance to the next onCreate on a configuration change.
	 * It holds the same list and detector objects, so rows and selection survive without a reload.
	 */
	class SavedState 
	{
		ArrayList<LogbookItem> mLogbookList = null;
		public SwipeDetector mSwipeDetector = null;
		public String mAircraftButton = "";
		public String mPilotButton = "";
		public String mFromButton = "";
		public String mUntilButton = "";
		public AircraftItem mAircraftFilter = new AircraftItem();
		public PilotItem mPilotFilter = new PilotItem();
		public long mFromFilter = 0;
		public long mToFilter = 0;
	}	
	
	/**
	 * Collects distinct aircraft for the XML export header. Null or invalid aircraft and
	 * registrations already present are skipped; returns whether the aircraft was added.
	 */
	private boolean AddAircraftToList(ArrayList<AircraftItem> aircraftList, AircraftItem item)
	{
		if(item == null) return(false);
		if(item.Validate() == false) return(false);
		for(AircraftItem listItem : aircraftList)
		{
			if(listItem.registration.equals(item.registration)) { return(false); }
		}			
		aircraftList.add(item);
		return(true);
	}
	
	/**
	 * An id of -1 opens the editor for a new row. onActivityResult receives the saved id back
	 * under EDIT_ACTIVITY.
	 */
	private void AddItemDlg(long id)
	{
		Intent stIntent = new Intent(this, LogbookEdit.class);  
		stIntent.putExtra("LogbookID", id);
		startActivityForResult(stIntent, EDIT_ACTIVITY);
	}

	/**
	 * Runs on a worker thread. Reloads one row by id, drops the old copy at mEditedPos for edits,
	 * appends the fresh copy and re-sorts, then returns the row's new index. Returns -1 if the
	 * database can't be opened.
	 */
	private int AddOrUpdateLineInList(long id, boolean edit)
	{
		Logbook logbook = new Logbook();
		if(logbook.Open(false) == false) return(-1);
		LogbookItem line = logbook.GetLogbookItem(id);
		logbook.Close();
		if(edit)
		{
			if(mEditedPos >= 0) mLogbookList.remove(mEditedPos);
		}
		mLogbookList.add(line);
		// Sorting after the append puts the row where the current order wants it, so indexOf then
		// finds its new place.
		SortArray();
		return(mLogbookList.indexOf(line));
	}
	
	/**
	 * Locks the screen orientation while the worker runs; DismissProgress releases it when message
	 * 2 or 7 arrives.
	 */
	private void AddOrUpdateLineInListThread(final long id, final boolean edit)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
		    public void run()
		    {
				int listPos = AddOrUpdateLineInList(id, edit);
				// Only new rows scroll to their position, through message 7. Edits and failures
				// just refresh with message 2.
				if((listPos >= 0) && (edit == false)) Tools.SendMessage(7, listPos, handlerProgress, "");
				else Tools.SendMessage(2, 0, handlerProgress, "");
		    }
	  	}.start();
	}

	/**
	 * Adds a row's time and landings to the role totals of one pilot, but only when that pilot
	 * matches the pilot filter by name and surname, ignoring case. Index 0 holds the overall role
	 * total and index n the total per kind: 1 for powered aircraft, 2 for gliders. Example: a
	 * 90-minute glider row with the filtered pilot in position 1 adds 90 minutes to both
	 * mDurationPIC[0] and mDurationPIC[2].
	 */
	private void AddPiloltToSummary(PilotItem pilot, long duration, long landings, boolean glider)
	{
		int n = 1;
		if(glider) n = 2;
		
		if((mPilotFilter.mName.equalsIgnoreCase(pilot.mName)) && (mPilotFilter.mSurname.equalsIgnoreCase(pilot.mSurname)))
		{
			// Positions 1 to 4 feed the PIC, CoPilot, Instructor and Dual arrays; any other
			// position adds nothing.
			switch(pilot.mPosition)
			{
				case 1: 
					{
						mLBSummary.mDurationPIC[0] += duration;
						mLBSummary.mLandingsPIC[0] += landings;
						mLBSummary.mDurationPIC[n] += duration;
						mLBSummary.mLandingsPIC[n] += landings;
					}
					break;
				case 2: 
					{
						mLBSummary.mDurationCoPilot[0] += duration;
						mLBSummary.mLandingsCoPilot[0] += landings;
						mLBSummary.mDurationCoPilot[n] += duration;
						mLBSummary.mLandingsCoPilot[n] += landings;
					}
					break;
				case 3: 
					{
						mLBSummary.mDurationInstructor[0] += duration;
						mLBSummary.mLandingsInstructor[0] += landings;
						mLBSummary.mDurationInstructor[n] += duration;
						mLBSummary.mLandingsInstructor[n] += landings;
					}
					break;
				case 4: 
					{
						mLBSummary.mDurationDual[0] += duration;
						mLBSummary.mLandingsDual[0] += landings;
						mLBSummary.mDurationDual[n] += duration;
						mLBSummary.mLandingsDual[n] += landings;
					}
					break;
			}
		}
	}
	
	/**
	 * Collects distinct pilots for the export header, matched by exact name and surname. Null or
	 * invalid entries are skipped.
	 */
	private boolean AddPilotToList(ArrayList<PilotItem> pilotList, PilotItem item)
	{
		if(item == null) return(false);
		if(item.Validate() == false) return(false);
		for(PilotItem listItem : pilotList)
		{
			if(listItem.mName.equals(item.mName) && listItem.mSurname.equals(item.mSurname)) { return(false); }
		}			
		pilotList.add(item);
		return(true);
	}
	
	/**
	 * Feeds one row's aircraft and both of its pilots into the distinct lists. The results of the
	 * adds are ignored, and the method always returns true.
	 */
	private boolean AddToLists(ArrayList<AircraftItem> aircraftList, ArrayList<PilotItem> pilotList, LogbookItem item)
	{
		AddAircraftToList(aircraftList, item.mAircraft);
		AddPilotToList(pilotList, item.mPilot1);
		AddPilotToList(pilotList, item.mPilot2);
		return(true);
	}

	/**
	 * Runs on a worker thread and rebuilds mLBSummary from mLogbookList, or only from the selected
	 * rows. As soon as a row is flagged with an error or has an engine count it can't classify, it
	 * posts a toast and returns false; the caller then shows no dialog.
	 */
	private boolean CalculateSummary(boolean selectedOnly)
	{
		mLBSummary = new LogbookSummary();
		boolean notAllTested = false;
		LogbookItem item;
		for(int pos = 0; pos < mLogbookList.size(); pos++)
		{
 			// Positions past the trial limit are left out, and one notice about them is posted at
 			// the end.
 			if(FIFLicence.IsItemTrialFree(pos) == false) 
 			{
 				notAllTested = true;
 				continue;
 			}
			item = mLogbookList.get(pos);
			if(selectedOnly && (item.mSelected != 1)) continue;
			
			// These totals are added before the error checks below, so an aborted run leaves them
			// partly filled. Only the false result keeps them from being shown.
			mLBSummary.mDurationTotal += item.mDurationTotal;
			mLBSummary.mDurationNight += item.mDurationNight;
			mLBSummary.mDurationIFR += item.mDurationIFR;
			mLBSummary.mLandingsTotal += item.mLandingsTotal;
			mLBSummary.mLandingsNight += item.mLandingsNight;
			
			// An mError of 1 stops the whole summary. The SE and ME totals become -1, and the
			// message names the registration when there is one.
			if(item.mError == 1) 
			{
				SummaryME_SE_Error();
				if(item.mAircraft.registration.length() > 0) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error1) + " " + item.mAircraft.registration + " " + getString(R.string.logbookList_Error2));
				else Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error3));
				return(false);
			}

			if(item.mAircraft.IsGlider()) 
			{
				mLBSummary.mDurationGlider += item.mDurationTotal;
				mLBSummary.mLandingsGlider += item.mLandingsTotal;
			}
			else if(item.mAircraft.engineNum == 1) 
			{
				mLBSummary.mDurationSE += item.mDurationTotal;
				mLBSummary.mLandingsSE += item.mLandingsTotal;
			}
			else if(TestMultiEngineOK(item.mAircraft.engineNum))
			{
				mLBSummary.mDurationME += item.mDurationTotal;
				mLBSummary.mLandingsME += item.mLandingsTotal;
			}
			else 
			{
				SummaryME_SE_Error();
				Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error1) + " " + item.mAircraft.registration + " " + getString(R.string.logbookList_Error4));
				return(false);
			}
			
			// Multi-crew time counts rows where pilot 1 is in position 1 and pilot 2 is in
			// position 2.
			if((item.mPilot1.mPosition == 1) && (item.mPilot2.mPosition == 2))
			{
				mLBSummary.mDurationMultiCrew += item.mDurationTotal;
				mLBSummary.mLandingsMultiCrew += item.mLandingsTotal;
			}
			
			// Without a pilot filter the role breakdown has no pilot to count for, so indexes 0 to
			// 2 get -1 markers instead of totals. Setting them again on each row gives the same
			// result.
			if(mPilotFilter.mSurname.length() == 0)
			{
				SummaryPilotError(0);
				SummaryPilotError(1);
				SummaryPilotError(2);
			}
			else
			{
				AddPiloltToSummary(item.mPilot1, item.mDurationTotal, item.mLandingsTotal, item.mAircraft.IsGlider());
				AddPiloltToSummary(item.mPilot2, item.mDurationTotal, item.mLandingsTotal, item.mAircraft.IsGlider());
			}
		}
		
		if(notAllTested) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error5));
		return(true);
	}

	/**
	 * Orders by departure time only. Equal times give 0, and because Collections.sort is stable
	 * such rows keep their current order.
	 */
	private int CompareLogbookLine(LogbookItem item1, LogbookItem item2)
	{
        if(mSortAsc == true)
        {
            if (item1.mFromDateTime < item2.mFromDateTime) return -1;
            if (item1.mFromDateTime > item2.mFromDateTime) return 1;
        }
        else
        {
            if (item1.mFromDateTime > item2.mFromDateTime) return -1;
            if (item1.mFromDateTime < item2.mFromDateTime) return 1;
        }
        return 0;
	}
	
	/**
	 * Deletes one row, found by its list position, from the database. Returns the database's
	 * deleted count, or -1 if it can't be opened; the in-memory list is not touched here.
	 */
	private int DeleteItem(int pos)
	{
		Logbook logbook = new Logbook();
        if(logbook.Open(false) == false) return(-1);
        int deleted = 0;
        deleted = logbook.DeleteLogbookRow(mLogbookList.get(pos).mID, true);
        logbook.Close();
		return(deleted);
	}
	
	private void DeleteItemThread(final int pos)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				// The in-memory row is removed only if the database reported at least one deleted
				// row. This keeps the list matching what is stored. The row is removed on the UI
				// thread together with the adapter refresh.
				if(DeleteItem(pos) > 0) runOnUiThread(new Runnable() { public void run() { mLogbookList.remove(pos); notifyDataChanged(); } });
				else Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_DeletingError));
				// Posted after the removal Runnable on the same UI queue, so the row is gone
				// before message 2 refreshes the list and closes the dialog.
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	private void DeleteSelectedItemThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				// Zero deleted rows is reported as an error too, not only a failed open.
				if(DeleteSelectedItems() <= 0) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_DeletingError));
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	
	/**
	 * Walks from the end so that removing a row never shifts positions still to be visited: with
	 * rows 1 and 3 selected in a list of five, 3 goes first, then 1. Stops at the first failed
	 * database delete and returns how many rows were removed so far, or -1 if the database can't
	 * be opened. Each removal also lowers the detector's selected count.
	 */
	private int DeleteSelectedItems()
	{
		Logbook logbook = new Logbook();
        if(logbook.Open(false) == false) return(-1);
        int deleted = 0;
        LogbookItem item;

        for(int pos = mLogbookList.size() - 1; pos >= 0; pos--)
        {
            item = mLogbookList.get(pos);
            if(item.mSelected == 1)
            {
                if(logbook.DeleteLogbookRow(item.mID, true) >= 0)
                {
                	deleted++;
                    mSwipeDetector.DecreaseSelectedNum();
                    mLogbookList.remove(pos);
                }
				else 
				{
					Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_DeletingError)); 
					logbook.Close();
					return(deleted);
				}
            }
        }
        logbook.Close();
		return(deleted);
	}
	
	/**
	 * The reference is cleared only after a successful dismiss. The orientation is released in
	 * every case.
	 */
	private void DismissProgress()
	{
		if((mProgressDialog != null) && mProgressDialog.isShowing())
		{
			try 
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			catch(Exception e) { }
		}
		FIFActivity.SetRequestOrientation(this);
	}
	
	/**
	 * A time of 0 means none was recorded and gives blank labels. Otherwise the date and
	 * hour:minute are shown in mTimeZone.
	 */
	private void DisplayDateTime(long dateTime, TextView labelDate, TextView labelTime, int color)
	{
		labelDate.setTextColor(color);
		labelTime.setTextColor(color);
		if(dateTime == 0) 
		{
			labelDate.setText("");
			labelTime.setText("");
		}
		else
		{
			Date date = new Date(dateTime);
			Calendar calendar = Calendar.getInstance(mTimeZone);
			calendar.setTime(date);
			labelDate.setText(Tools.FormatDate(calendar));
			labelTime.setText(Tools.FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
		}
	}
	
	/**
	 * Empty text hides the label completely, so the row collapses.
	 */
	private void DisplayOrGone(TextView label, String text)
	{
		if(text.length() != 0)
		{
			label.setVisibility(TextView.VISIBLE);
			label.setText(text);			
		}
		else label.setVisibility(TextView.GONE);
	}

	private void DisplaySummaryDlg()
	{
		LogbookSummaryDlg summaryDlg = new LogbookSummaryDlg(this, mLBSummary, mPilotFilter, mHideUI);
		if(!isFinishing()) summaryDlg.show();
	}
	
	/**
	 * Calculates on a worker thread. Message 31 then shows the dialog; 37 only closes the progress
	 * dialog, because CalculateSummary has already posted the reason.
	 */
	private void DisplaySummaryDlgThread(final boolean selectedOnly)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.logbookList_CalculatingSummary), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				if(CalculateSummary(selectedOnly)) Tools.SendMessage(31, 0, handlerProgress, "");
				else Tools.SendMessage(37, 0, handlerProgress, "");
			}
		}.start();
	}

	/**
	 * A time of 0 leaves the button empty; any other value shows the date in mTimeZone.
	 */
	private void DisplayTimeFilterButton(long dateTime, int ID)
	{
        Button b = (Button) findViewById(ID);
		if(dateTime == 0) b.setText("");
		else
		{
			Date date = new Date(dateTime);
			Calendar calendar = Calendar.getInstance(mTimeZone);
			calendar.setTime(date);
            b.setText(Tools.FormatDate(calendar));
		}
	}
	
	private void DisplayTimeFilterButtons()
	{
		DisplayTimeFilterButton(mFromFilter, R.id.fromFilter);
		DisplayTimeFilterButton(mToFilter, R.id.toFilter);
	}
	
	/**
	 * Writes the XML logbook: a Document root holding the aircraft and pilot sections, then a
	 * Logbook element with one row per exported entry. Rows past the trial limit, and unselected
	 * rows when mExportSelected is -2, are skipped. Returns the number of rows written, or 0 if
	 * serialisation throws, which leaves the file unfinished.
	 */
	private int Export(Logbook logbook, ArrayList<AircraftItem> aircrafts, ArrayList<PilotItem> pilots, FileOutputStream outstream)
	{
		// One GMT calendar is reused for every timestamp, so all times in the file are UTC
		// whatever the display setting.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int rowID = 0;
		XmlSerializer xml = Xml.newSerializer();
		
		try
		{
			xml.setOutput(outstream, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xml.startTag("", "Document");

			Tools.SendMessage(4, 0, handlerProgress, getString(R.string.logbookList_ExportingAircraftAndPilots));
			AircraftList.ExportAircrafts(xml, aircrafts);
			PilotList.ExportPilots(xml, pilots);
			
			xml.startTag("", "Logbook");
			
			LogbookItem item;
			// For a single position both bounds equal that position; an out-of-range value gives
			// an empty loop.
			int startItem = GetExportStartItem(mExportSelected, mLogbookList.size());
			int endItem = GetExportEndItem(mExportSelected, mLogbookList.size());
			for(int pos = startItem; pos <= endItem; pos++)
			{
	 			if(FIFLicence.IsItemTrialFree(pos) == false) continue;
				item = mLogbookList.get(pos);
				if((mExportSelected == -2) && (item.mSelected != 1)) continue;
				if(ExportRow(logbook, xml, item, cal))
				{
					rowID++;
					// Progress text is updated after each written row through message 4.
					Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_Exported) + " " + rowID + " " + getString(R.string.dialogs_Items));
				}
			}
			
			xml.endTag("", "Logbook");
			xml.endTag("", "Document");
			xml.endDocument();
			return(rowID);
		}
		catch (IllegalArgumentException e) {e.printStackTrace();} 
		catch (IllegalStateException e) {e.printStackTrace();} 
		catch (IOException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		return(0);
	}
	
	/**
	 * Opens the target file, gathers the distinct aircraft and pilots of the rows in range, then
	 * hands both to the XML writer. If the file can't be opened, a toast is posted and nothing is
	 * written.
	 */
	private void Export(Logbook logbook, String directory, String fileName, int fileType)
	{
		File file = new File(FileOpenActivity.GetPath(directory, fileName, fileType));
		FileOutputStream outstream;
		try 
		{
			outstream = new FileOutputStream(file, false);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError));
			return;
		}
		
		try 
		{
			LogbookItem item;
			ArrayList<AircraftItem> aircraftList = new ArrayList<AircraftItem>();
			ArrayList<PilotItem> pilotList = new ArrayList<PilotItem>();
			int startItem = GetExportStartItem(mExportSelected, mLogbookList.size());
			int endItem = GetExportEndItem(mExportSelected, mLogbookList.size());
			for(int pos = startItem; pos <= endItem; pos++)
			{
				item = mLogbookList.get(pos);
				if((mExportSelected == -2) && (item.mSelected != 1)) continue;
				AddToLists(aircraftList, pilotList, item);
			}
			Export(logbook, aircraftList, pilotList, outstream);
			outstream.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
		}
	}
	
	/**
	 * With -2 the title shows the selection count, -1 means the whole list and 0 or more a single
	 * row. Any other value, such as a position past the end, shows no menu.
	 */
	private void ExportDialog(final int selected)
	{
		CustomMenu menu = new CustomMenu(this);
		if(selected == -2) 
		{
			if(mSwipeDetector.GetSelectedNum() == 1) menu.setRootTitle(getString(R.string.logbooklist_exportTappedRow));
			else menu.setRootTitle(getString(R.string.logbooklist_export) + " " + mSwipeDetector.GetSelectedNum() + " " + getString(R.string.logbooklist_row));
		}
		else if(selected == -1) menu.setRootTitle(getString(R.string.logbooklist_exportWholeList));
		else if((selected >= 0) && (selected < mLogbookList.size())) menu.setRootTitle(getString(R.string.logbooklist_exportTappedRow));
		else return;
		
		String[] itemList = { 
				getString(R.string.logbooklist_exportLogbook), 
				getString(R.string.logbooklist_exportHeaders), 
				getString(R.string.logbooklist_exportTracksKML),
				getString(R.string.logbooklist_exportTracksGPX)
		};
		menu.setColumnNum(1, 1);
		menu.setType(3);
		menu.setItems(itemList);
		
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
	    {
			@Override
			public void menuItemPressed(int pos, int id) 
			{
				// Menu positions follow the itemList order: XML logbook, CSV header, then the two
				// track entries, which pass file types 9 and 10 on to the file chooser.
				switch(pos)
				{
				case 0: StartExportActivity(selected); break;
				case 1: StartExportCSVActivity(selected); break;
				case 2: startSaveTrackActivity(selected, 9); break;
				case 3: startSaveTrackActivity(selected, 10); break; 
				}
			}
	    }, 
	    new CustomMenuDlg.OnDetachedFromWindow()
	    {
			@Override
			public void detachedFromWindow() {}
	    }, 
	    mHideUI);
		customMenuDlg.setTitleBarVisibility(1);
		if(!isFinishing()) customMenuDlg.show();
	}

	/**
	 * Writes one CSV line per row in the export range, encoded with the platform's default
	 * charset. A write failure posts a toast and stops. Rows past the trial limit are skipped and
	 * reported once.
	 */
	private void ExportHeader(FileOutputStream outstream)
	{
		LogbookItem item;
		boolean notAllTested = false;
		int startItem = GetExportStartItem(mExportSelected, mLogbookList.size());
		int endItem = GetExportEndItem(mExportSelected, mLogbookList.size());
		for(int pos = startItem; pos <= endItem; pos++)
		{
 			if(FIFLicence.IsItemTrialFree(pos) == false) 
 			{
 				notAllTested = true;
 				continue;
 			}
			item = mLogbookList.get(pos);
			if((mExportSelected == -2) && (item.mSelected != 1)) continue;
			
			String text = GetLogbookLine(item);
			if(text.length() == 0) continue;
			byte[] buffer = text.getBytes();
			try 
			{
				outstream.write(buffer);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
				return;
			}
		}
		if(notAllTested) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error5));
	}

	/**
	 * The path is built with type 3, the same type SendDialog uses for its header entry.
	 */
	private void ExportHeader(String directory, String fileName, int fileType)
	{
		File file = new File(FileOpenActivity.GetPath(directory, fileName, 3));
		FileOutputStream outstream;
		try 
		{
			outstream = new FileOutputStream(file, false);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError));
			return;
		}
		
		try 
		{
			ExportHeader(outstream);
			outstream.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
		}		
	}
	/**
	 * Message 37 at the end only closes the progress dialog; the list does not change.
	 */
	private void ExportHeaderThread(final String directory, final String fileName, final int fileType)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				ExportHeader(directory, fileName, fileType);
				Tools.SendMessage(37, 0, handlerProgress, "");
			}
		}.start();		
	}
	
	/**
	 * If the database can't be opened nothing is written and no error is shown; message 2
	 * refreshes in either case.
	 */
	private void ExportLogbookThread(final String directory, final String fileName, final int fileType)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				Logbook logbook = new Logbook();
		        if(logbook.Open(false) == true) 
		        {
		        	Export(logbook, directory, fileName, fileType);
		        	logbook.Close();
		        }
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();		
	}
	
	/**
	 * A null or invalid pilot produces no element at all, so ImportLogbook never calls ReadPilot
	 * for that slot.
	 */
	private boolean ExportPilot(XmlSerializer xml, PilotItem pilot, String tag) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(pilot == null) return(false);
		if(pilot.Validate() == false) return(false);

    	xml.startTag("", tag);
    	xml.attribute("", "name", Tools.RemoveInvalidXMLCharacters(pilot.mName));
    	xml.attribute("", "surname", Tools.RemoveInvalidXMLCharacters(pilot.mSurname));
    	xml.attribute("", "position", PilotItem.GetPositionString(pilot.mPosition));
    	xml.endTag("", tag);
    	return(true);
	}

	/**
	 * Always writes both attributes. A time of 0 becomes 1970-01-01T00:00:00.000Z through the GMT
	 * calendar that Export passes in.
	 */
	private boolean ExportPlace(XmlSerializer xml, String name, long time, String tag, Calendar cal) throws IllegalArgumentException, IllegalStateException, IOException
	{
    	xml.startTag("", tag);
    	xml.attribute("", "name", Tools.RemoveInvalidXMLCharacters(name));
    	xml.attribute("", "time", GetTimeForInternalExport(time, cal));
    	xml.endTag("", tag);
		return(true);
	}
	
	/**
	 * The element order here is what ImportLogbook reads back: issue, aircraft_registration,
	 * pilot1, pilot2, origin, destination, notes, landings, duration, then track with its fixes.
	 * Durations are written with Tools.FormatHourAndMinute and read back by GetDuration, which
	 * accepts only two colon-separated parts.
	 */
	private boolean ExportRow(Logbook logbook, XmlSerializer xml, LogbookItem item, Calendar cal) throws Exception
	{
		xml.startTag("", "row");
		
		xml.startTag("", "issue");
		xml.text(LogbookItem.GetIssueName(item.mIssueType));
		xml.endTag("", "issue");
		
		if(item.mAircraft != null)
		{
			xml.startTag("", "aircraft_registration");
			xml.text(Tools.RemoveInvalidXMLCharacters(item.mAircraft.registration));
			xml.endTag("", "aircraft_registration");
		}

		ExportPilot(xml, item.mPilot1, "pilot1"); 
		ExportPilot(xml, item.mPilot2, "pilot2");
		
		ExportPlace(xml, item.mFrom, item.mFromDateTime, "origin", cal);
		ExportPlace(xml, item.mTo, item.mToDateTime, "destination", cal);

		xml.startTag("", "notes");
		xml.text(Tools.RemoveInvalidXMLCharacters(item.mNotes));
		xml.endTag("", "notes");
		
		xml.startTag("", "landings");
        xml.attribute("", "total", "" + item.mLandingsTotal);
        xml.attribute("", "night", "" + item.mLandingsNight);
    	xml.endTag("", "landings");

		xml.startTag("", "duration");
        xml.attribute("", "total", "" + Tools.FormatHourAndMinute(item.mDurationTotal));
        xml.attribute("", "night", "" + Tools.FormatHourAndMinute(item.mDurationNight));
        xml.attribute("", "ifr", "" + Tools.FormatHourAndMinute(item.mDurationIFR));
    	xml.endTag("", "duration");
    	
		// Track fixes are read from the database separately for each row, inside the row element.
		ExportTrack(logbook, xml, item, cal);

		xml.endTag("", "row");
		return(true);
	}
	
	private void ExportTrack(String directory, String fileName, int fileType)
	{
		File file = new File(FileOpenActivity.GetPath(directory, fileName, fileType));
		FileOutputStream outstream;
		try 
		{
			outstream = new FileOutputStream(file, false);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError));
			return;
		}
		
		try 
		{
			ExportTrack(outstream, fileType);
			outstream.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
		}
	}
	
	/**
	 * Writes the nested track element of the XML logbook. Fix numbers are formatted with
	 * String.format, which uses the default locale and may write a comma as the decimal mark;
	 * ReadFix turns commas back into dots. Returns false, with an empty track element, when no
	 * cursor comes back.
	 */
	private boolean ExportTrack(Logbook logbook, XmlSerializer xml, LogbookItem rowItem, Calendar cal) throws IllegalArgumentException, IllegalStateException, IOException, Exception
	{
		xml.startTag("", "track");
		boolean ok = false;
		Cursor cursor = logbook.GetDataCursor(rowItem.mID, "*", "");
		if(cursor != null) 
		{
			cursor.moveToFirst();
			LogbookTrackItem trackItem;
 			while (cursor.isAfterLast() == false) 
			{
	    		trackItem = logbook.GetDataItem(cursor);
	    		// Points that fail validation are left out of the file.
	    		if(trackItem.Validate())
	    		{
			    	xml.startTag("", "fix");
			        xml.attribute("", "lat", "" + String.format("%.6f", trackItem.mLatitude));
			        xml.attribute("", "lon", "" + String.format("%.6f", trackItem.mLongitude));
			        xml.attribute("", "alt", "" + String.format("%.1f", trackItem.mAltitude_M));
			        xml.attribute("", "gs", "" + String.format("%.1f", trackItem.mSpeed_kmh));
			        xml.attribute("", "time", GetTimeForInternalExport(trackItem.mDateTime, cal));
			    	xml.endTag("", "fix");
	    		}
	    		cursor.moveToNext();
			}
 			cursor.close(); 
			ok = true;
		}
		xml.endTag("", "track");
		return(ok);
	}
	
	/**
	 * Picks the writer by file type. Type 0 writes KML, in track form when the
	 * logbookKMLExportFormat preference is 0 and as plain lines otherwise; type 2 writes GPX. Any
	 * other type writes nothing and still returns true. Returns false when the database can't be
	 * opened or a writer fails.
	 */
	private boolean ExportTrack(FileOutputStream outstream, int fileType)
	{
		Logbook logbook = new Logbook();
        if(logbook.Open(false) == false) return(false);
        boolean result = true;
      
        switch(fileType)
        {
        case 0 : 
		        {
                	String formatForKML = PreferenceManager.getDefaultSharedPreferences(LogbookList.this).getString("logbookKMLExportFormat", "0");
                	// The preference is stored as a string, hence Integer.valueOf; non-numeric
                	// text would throw NumberFormatException here.
                	if(Integer.valueOf(formatForKML) == 0) result = ExportTrackKMLTrack(outstream, logbook);     
                	else result = ExportTrackKMLLine(outstream, logbook);
		        }
                break;
        case 2 : result = ExportTrackGPX(outstream, logbook); break;
        }
		
    	logbook.Close();
		return(result);
	}

	/**
	 * Writes GPX 1.1 with one trk per exported row that has track points. Each valid point becomes
	 * a trkpt with ele and a UTC time. Numbers go through plain float-to-string conversion, which
	 * does not depend on the locale.
	 */
	private boolean ExportTrackGPX(FileOutputStream outstream, Logbook logbook)
	{
		XmlSerializer xml = Xml.newSerializer();
		try
		{
			xml.setOutput(outstream, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			xml.startTag("", "gpx");
			// The root attributes must follow the gpx start tag directly, before any child is
			// started.
			writeGPXHeader(xml);
			Cursor cursor;
			LogbookItem item;
			LogbookTrackItem trackItem;
			boolean notAllTested = false;
			int startItem = GetExportStartItem(mExportSelected, mLogbookList.size());
			int endItem = GetExportEndItem(mExportSelected, mLogbookList.size());
			for(int pos = startItem; pos <= endItem; pos++)
			{
	 			if(FIFLicence.IsItemTrialFree(pos) == false) 
	 			{
	 				notAllTested = true;
	 				continue;
	 			}
				item = mLogbookList.get(pos);
				if((mExportSelected == -2) && (item.mSelected != 1)) continue;
                cursor = logbook.GetDataCursor(item.mID, "*", "");
                // Rows without stored track points get no trk at all.
                if((cursor != null) && (cursor.getCount() != 0))
                {
                    cursor.moveToFirst();
    		    	xml.startTag("", "trk");
    		    	xml.startTag("", "name");
    		    	xml.text(GetLogbookLineNameForExport(item));
    		    	xml.endTag("", "name");
                    xml.startTag("", "trkseg");
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) 
					{
			    		trackItem = logbook.GetDataItem(cursor);
			    		if(trackItem.Validate()) 
			    		{
					    	xml.startTag("", "trkpt");
					        xml.attribute("", "lat", "" + trackItem.mLatitude);
					        xml.attribute("", "lon", "" + trackItem.mLongitude);
					    	xml.startTag("", "ele");
					    	xml.text("" + trackItem.mAltitude_M);
					    	xml.endTag("", "ele");
					    	xml.startTag("", "time");
					    	xml.text(GetTimeForGPX(trackItem.mDateTime));
					    	xml.endTag("", "time");
					     	xml.endTag("", "trkpt");
			    		}
						cursor.moveToNext();
					}
			    	xml.endTag("", "trkseg");
			    	xml.endTag("", "trk");
			    	cursor.close(); 
                }
			}
			xml.endTag("", "gpx");
			xml.endDocument();
			// Rows past the trial limit were skipped; one notice reports it at the end.
			if(notAllTested) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error6));
			return(true);
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
		return(false);
	}
	
	/**
	 * Writes KML with one Placemark per row that has track points, drawn as a LineString in the
	 * shared flightrecord style. Coordinates are longitude,latitude,altitude triples joined by
	 * spaces: two fixes give, for example, 14.1,50.2,300.0 14.2,50.3,320.0.
	 */
	private boolean ExportTrackKMLLine(FileOutputStream outstream, Logbook logbook)
	{
    	XmlSerializer xml = Xml.newSerializer();
		try
		{
	    	xml.setOutput(outstream, "UTF-8");
	        xml.startDocument("UTF-8", true);
	        xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	        xml.startTag("", "kml");
	        xml.startTag("", "Document");
	        xml.startTag("", "name");
	        xml.text(getString(R.string.app_name) + " " + getString(R.string.logbookList_Heading));
	        xml.endTag("", "name");
	        xml.startTag("", "Style");
	        xml.attribute("", "id", "flightrecord");
	        xml.startTag("", "LineStyle");
	        xml.startTag("", "color");
	        xml.text("ff0055ff");
	        xml.endTag("", "color");
	        xml.startTag("", "width");
	        xml.text("5");
	        xml.endTag("", "width");
	        xml.endTag("", "LineStyle");
            xml.endTag("", "Style");
                                
            Cursor cursor;
            LogbookItem item;
            LogbookTrackItem trackItem;
            boolean notAllTested = false;
			int startItem = GetExportStartItem(mExportSelected, mLogbookList.size());
			int endItem = GetExportEndItem(mExportSelected, mLogbookList.size());
			for(int pos = startItem; pos <= endItem; pos++)
			{
	 			if(FIFLicence.IsItemTrialFree(pos) == false) 
	 			{
	 				notAllTested = true;
	 				continue;
	 			}
				item = mLogbookList.get(pos);
                if((mExportSelected == -2) && (item.mSelected != 1)) continue;
                cursor = logbook.GetDataCursor(item.mID, "*", "");
                if((cursor != null) && (cursor.getCount() != 0)) 
                {
                    xml.startTag("", "Placemark");
                    xml.startTag("", "styleUrl");
                    xml.text("#flightrecord");
                    xml.endTag("", "styleUrl");
                    xml.startTag("", "name");
                    xml.text(GetLogbookLineNameForExport(item));
                    xml.endTag("", "name");
                    xml.startTag("", "description");
                    xml.text(GetLogbookLineDescriptionForExport(item));
                    xml.endTag("", "description");
                    xml.startTag("", "LineString");
                    xml.startTag("", "coordinates");
                    cursor.moveToFirst();
                    int num = 0;
                    // The coordinate text is built whole in memory and written with one text call,
                    // so its size grows with the track.
                    String text = "";
        			while (cursor.isAfterLast() == false) 
        			{
        	    		trackItem = logbook.GetDataItem(cursor);
        	    		if(trackItem.Validate())
        	    		{
		                    if(num != 0) text += " ";
		                    text += String.valueOf(trackItem.mLongitude) + "," + String.valueOf(trackItem.mLatitude) + "," + String.valueOf(trackItem.mAltitude_M);
		                    num++;
        	    		}
        	    		cursor.moveToNext();
        			}
                    xml.text(text);
                    xml.endTag("", "coordinates");
                    xml.endTag("", "LineString");
                    xml.endTag("", "Placemark");
                    cursor.close();
                }
			}
			xml.endTag("", "Document");
			xml.endTag("", "kml");
			xml.endDocument();
			if(notAllTested) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error6));
			return(true);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
		return(false);
	}
	
	/**
	 * Writes KML with the gx extension. Each row with track points becomes a Placemark holding a
	 * gx:Track of when and gx:coord pairs, which ties each position to its UTC time. Altitudes are
	 * absolute and extruded.
	 */
	private boolean ExportTrackKMLTrack(FileOutputStream outstream, Logbook logbook)
	{
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	XmlSerializer xml = Xml.newSerializer();
		try
		{
			xml.setOutput(outstream, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.startTag("", "kml");
            // Prefixes such as gx: are written literally in the tag names, so the namespace
            // declarations are added as ordinary attributes.
            xml.attribute("", "xmlns", "http://www.opengis.net/kml/2.2");
            xml.attribute("", "xmlns:gx", "http://www.google.com/kml/ext/2.2");
            xml.attribute("", "xmlns:atom", "http://www.w3.org/2005/Atom");
            xml.startTag("", "Document");
            xml.startTag("", "name");
            xml.text("FLYisFUN logbook");
            xml.endTag("", "name");

            xml.startTag("", "Style");
			xml.attribute("", "id", "flightrecord");
			xml.startTag("", "LineStyle");
			xml.startTag("", "color");
			xml.text("ff0055ff");
			xml.endTag("", "color");
			xml.startTag("", "width");
			xml.text("5");
			xml.endTag("", "width");
			xml.endTag("", "LineStyle");
            xml.endTag("", "Style");
                                
            Cursor cursor;
            LogbookItem item;
            LogbookTrackItem trackItem;
            boolean notAllTested = false;
			int startItem = GetExportStartItem(mExportSelected, mLogbookList.size());
			int endItem = GetExportEndItem(mExportSelected, mLogbookList.size());
			for(int pos = startItem; pos <= endItem; pos++)
			{
	 			if(FIFLicence.IsItemTrialFree(pos) == false) 
	 			{
	 				notAllTested = true;
	 				continue;
	 			}
				item = mLogbookList.get(pos);
				if((mExportSelected == -2) && (item.mSelected != 1)) continue;
				cursor = logbook.GetDataCursor(item.mID, "*", "");
				if((cursor != null) && (cursor.getCount() != 0)) 
				{
					xml.startTag("", "Placemark");
					xml.startTag("", "styleUrl");
					xml.text("#flightrecord");
					xml.endTag("", "styleUrl");
					xml.startTag("", "name");
					xml.text(GetLogbookLineNameForExport(item));
					xml.endTag("", "name");
					xml.startTag("", "description");
					xml.text(GetLogbookLineDescriptionForExport(item));
					xml.endTag("", "description");
					xml.startTag("", "gx:MultiTrack");
					xml.startTag("", "extrude");
					xml.text("1");
					xml.endTag("", "extrude");
					xml.startTag("", "altitudeMode");
					xml.text("absolute");
					xml.endTag("", "altitudeMode");
					xml.startTag("", "gx:Track");
					xml.startTag("", "extrude");
					xml.text("1");
					xml.endTag("", "extrude");
					xml.startTag("", "altitudeMode");
					xml.text("absolute");
					xml.endTag("", "altitudeMode");
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) 
					{
			    		trackItem = logbook.GetDataItem(cursor);
			    		if(trackItem.Validate())
			    		{
							xml.startTag("", "when");
							xml.text(GetTimeForKML(sdf, trackItem));
							xml.endTag("", "when");
							xml.startTag("", "gx:coord");
							xml.text(GetCoordForKML(trackItem));
							xml.endTag("", "gx:coord");
			    		}
						cursor.moveToNext();
					}
					xml.endTag("", "gx:Track");
					xml.endTag("", "gx:MultiTrack");
					xml.endTag("", "Placemark");
					cursor.close();
				}
			}
			xml.endTag("", "Document");
			xml.endTag("", "kml");
			xml.endDocument();
			if(notAllTested) Tools.SendMessage(3, 0, handlerProgress, getString(R.string.logbookList_Error6));
			return(true);
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
		return(false);
	}
	
	/**
	 * Writes the track file on a worker thread; message 37 closes the progress dialog afterwards.
	 */
	private void ExportTrackThread(final String directory, final String fileName, final int fileType)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				ExportTrack(directory, fileName, fileType);
				Tools.SendMessage(37, 0, handlerProgress, "");
			}
		}.start();		
	}
	
	/**
	 * Runs on a worker thread and reads the filtered, sorted rows into a separate list first. If
	 * the database can't be opened, the swap still runs with that empty list, so the screen is
	 * cleared rather than left showing old rows.
	 */
	private void FillListBox()
	{
		final ArrayList<LogbookItem> list = new ArrayList<LogbookItem>();
		// The adapter reads mLogbookList on the UI thread, so the list is swapped in there.
		Runnable swap = new Runnable()
		{
			public void run()
			{
				mLogbookList.clear();
				mLogbookList.addAll(list);
				// The rows are fresh copies from the database, so the selected count starts again
				// at zero.
				mSwipeDetector.ResetSelectedNum();
				notifyDataChanged();
			}
		};
        Logbook logbook = new Logbook();
        if(logbook.Open(false) == false) { runOnUiThread(swap); return; }
    
        // The database query applies the filters and the sort order.
        Cursor cursor = logbook.GetLogbookCursor(mAircraftFilter, mPilotFilter, mFromFilter, mToFilter, mSortAsc);
    	if(cursor != null) 
    	{
    		cursor.moveToFirst(); 

    		LogbookItem item;
            while (cursor.isAfterLast() == false) 
            {
        		item = new LogbookItem();
        		logbook.FillLogbookItem(item, cursor, true);
        		list.add(item);
            	cursor.moveToNext();
            }
            cursor.close(); 
    	}     
    	logbook.Close();
    	// Posted before the caller's message 2, so the UI thread swaps the rows in before that
    	// message refreshes the list and closes the dialog.
    	runOnUiThread(swap);
	}
	
	private void FillListBoxThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				FillListBox();
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	/**
	 * Used in KML descriptions. A time of 0 gives an empty string; otherwise the result is date,
	 * hour:minute and the UTC or LT label.
	 */
	private String FormatDateTimeToString(long dateTime)
	{
		if(dateTime == 0) return("");
		Date date = new Date(dateTime);
		Calendar calendar = Calendar.getInstance(mTimeZone);
		calendar.setTime(date);

	    String lt = getString(R.string.unit_LT);
	    String utc = lt;
    	if(mShowUTC) utc = getString(R.string.unit_UTC); 
	    return(Tools.FormatDate(calendar) + " " + Tools.FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) + " " + utc);
	}
	
	/**
	 * Longitude, latitude and altitude separated by spaces, the order gx:coord uses.
	 */
	private static String GetCoordForKML(LogbookTrackItem item)
	{
		return(String.valueOf(item.mLongitude) + " " + String.valueOf(item.mLatitude) + " " + String.valueOf(item.mAltitude_M));
	}

	/**
	 * Turns "h:mm" into milliseconds: "1:30" gives 1 * 60 + 30 = 90 minutes, times 60000 =
	 * 5400000. Null, or text without exactly one colon, gives 0. Non-numeric parts throw
	 * NumberFormatException, which ends an import.
	 */
	public static long GetDuration(String time)
	{ 
	   if(time == null) return 0;
	   String[] temp = time.split("[:]");
	   if(temp.length != 2) return(0); 
	   long ret = Long.valueOf(Integer.valueOf(temp[0]).intValue()); 
	   ret *= 60; 
	   ret += Long.valueOf(Integer.valueOf(temp[1]).intValue()); 
	   ret *= 60 * 1000; 
	   return(ret); 
	}

	/**
	 * A zero time yields only the separator, so the CSV line keeps the same number of columns as
	 * with a date and a time.
	 */
	private String GetExportDateTimeString(long dateTime)
	{
		if(dateTime == 0) return(CSV_SEPARATOR);
		Date date = new Date(dateTime);
		Calendar calendar = Calendar.getInstance(mTimeZone);
		calendar.setTime(date);

		return(Tools.FormatDate(calendar) + CSV_SEPARATOR + Tools.FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
	}
	
	/**
	 * Both -1 and -2 run to the end of the list (callers filter -2 by selection), and a valid
	 * position is its own end. Any other value returns -100000000, which is below the start value,
	 * so loops run zero times. Example: list size 5 and selected 7 give start 100000000 and end
	 * -100000000.
	 */
	public static int GetExportEndItem(int exportSelected, int listSize)
	{
		if((exportSelected == -2) || (exportSelected == -1)) return(listSize - 1);
		int item = exportSelected;
		if((item >= 0) && (item < listSize)) return(item);
		return(-100000000);
	}

	/**
	 * Counterpart of GetExportEndItem. Out-of-range positions return 100000000, so loops starting
	 * here never run.
	 */
	public static int GetExportStartItem(int exportSelected, int listSize)
	{
		if((exportSelected == -2) || (exportSelected == -1)) return(0);
		int item = exportSelected;
		if((item >= 0) && (item < listSize)) return(item);
		return(100000000);
	}

	/**
	 * Blank filter names show the localised All text.
	 */
	private String GetFilerName(String name)
	{
		if(name.trim().length() == 0) return(getString(R.string.logbookList_All));
		return(name);
	}

	/**
	 * Builds one CSV line of 21 fields ended by CRLF: both pilots with their positions, the
	 * aircraft, origin with date and time, destination with date and time, total time and
	 * landings, night time and landings, IFR time and the notes.
	 */
	private String GetLogbookLine(LogbookItem item)
	{
		return(item.mPilot1.mName + CSV_SEPARATOR + item.mPilot1.mSurname + CSV_SEPARATOR + PilotItem.GetPositionString(item.mPilot1.mPosition) + CSV_SEPARATOR + 
			   item.mPilot2.mName + CSV_SEPARATOR + item.mPilot2.mSurname + CSV_SEPARATOR + PilotItem.GetPositionString(item.mPilot2.mPosition) + CSV_SEPARATOR + 
			   item.mAircraft.registration + CSV_SEPARATOR + item.mAircraft.designator + CSV_SEPARATOR + AircraftItem.GetSingleMultiEngineString(item.mAircraft.engineNum) + CSV_SEPARATOR +
			   item.mFrom + CSV_SEPARATOR + GetExportDateTimeString(item.mFromDateTime) + CSV_SEPARATOR + 
			   item.mTo + CSV_SEPARATOR + GetExportDateTimeString(item.mToDateTime) + CSV_SEPARATOR + 
			   Tools.FormatHourAndMinute(item.mDurationTotal) + CSV_SEPARATOR + String.format("%d", item.mLandingsTotal) + CSV_SEPARATOR +
			   Tools.FormatHourAndMinute(item.mDurationNight) + CSV_SEPARATOR + String.format("%d", item.mLandingsNight) + CSV_SEPARATOR +
			   Tools.FormatHourAndMinute(item.mDurationIFR) + CSV_SEPARATOR +
			   item.mNotes + "\r\n");
	}

	/**
	 * Pilots are listed only when their position is not 0, and the aircraft only when it has a
	 * registration.
	 */
	private String GetLogbookLineDescriptionForExport(LogbookItem item)
	{
		String text = "";
		
		text += getString(R.string.logbookEdit_From) + " " + FormatDateTimeToString(item.mFromDateTime) + "\r\n";
		text += getString(R.string.logbookEdit_To) + " " + FormatDateTimeToString(item.mToDateTime) + "\r\n";
		text += getString(R.string.logbookList_TotalDuration) + " " + Tools.FormatHourAndMinute(item.mDurationTotal) + "\r\n";
		text += "\r\n";
		
		if(item.mPilot1.mPosition != 0) text += getString(R.string.logbookEdit_Pilot1) + " " + item.mPilot1.mName + " " + item.mPilot1.mSurname + ", " + PilotItem.GetPositionString(item.mPilot1.mPosition) + "\r\n";
		if(item.mPilot2.mPosition != 0) text += getString(R.string.logbookEdit_Pilot2) + " " + item.mPilot2.mName + " " + item.mPilot2.mSurname + ", " + PilotItem.GetPositionString(item.mPilot2.mPosition) + "\r\n";
		if(item.mAircraft.registration.length() != 0) text += getString(R.string.logbookEdit_Aircraft) + " " + item.mAircraft.registration + "\r\n";
	
		return(text);
	}

	/**
	 * Same text as the file-name hint for one row; used for trk and Placemark names.
	 */
	private String GetLogbookLineNameForExport(LogbookItem item)
	{
		return(getExportFileNameHintForOneItem(item, ""));
	}	
	
    /**
     * Returns 0 when the text can't be parsed, the same value this class treats as no time.
     * DateFormat.parse reads from the start and ignores trailing text, so the Z that
     * GetTimeForInternalExport writes doesn't stop parsing.
     */
    public static long GetTime(SimpleDateFormat sdf, String time)
    {
		try {
			Date d = sdf.parse(time);
			return(d.getTime());
		} catch (ParseException e) {
		}
    	return(0);
    }
    
	/**
	 * UTC ISO 8601 without milliseconds. Calendar months start at 0, hence the +1; a time of 0
	 * gives 1970-01-01T00:00:00Z.
	 */
	private String GetTimeForGPX(long time)
	{
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
		return(String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", 
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH), 
				cal.get(Calendar.HOUR_OF_DAY), 
				cal.get(Calendar.MINUTE), 
				cal.get(Calendar.SECOND)));
	}

	/**
	 * The calendar's zone decides the output. Export passes a GMT calendar, and the milliseconds
	 * let ImportLogbook's .SSS pattern read the value back. The call changes the passed calendar.
	 */
	public static String GetTimeForInternalExport(long time, Calendar cal)
	{
		cal.setTime(new Date(time));
		return(String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03dZ", 
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH), 
				cal.get(Calendar.HOUR_OF_DAY), 
				cal.get(Calendar.MINUTE), 
				cal.get(Calendar.SECOND),
				cal.get(Calendar.MILLISECOND)));
	}
	
	/**
	 * Same UTC form as GetTimeForGPX, built from the fix's own time.
	 */
	private String GetTimeForKML(SimpleDateFormat sdf, LogbookTrackItem item)
	{
		Date date = new Date(item.mDateTime);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
		
		return(String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", 
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH) + 1, 
				cal.get(Calendar.DAY_OF_MONTH), 
				cal.get(Calendar.HOUR_OF_DAY), 
				cal.get(Calendar.MINUTE), 
				cal.get(Calendar.SECOND)));
	}
	
	/**
	 * Turns off the selected-track display and closes the list without setting a result.
	 */
	private void HideTrack()
	{
		OpenGLTrack.DisableDisplaySelectedTrack();
		finish();
	}

	/**
	 * Streams an XML logbook with a pull parser and saves each row as soon as its end tag arrives.
	 * Boolean flags track the enclosing Pilots, Aircrafts, Logbook, row and track elements. Pilot
	 * and aircraft entries go to their lists' importers, and fixes inside a track are collected in
	 * trackList for the current row. Returns the number of rows saved: a missing file gives 0, and
	 * a parse error ends the import but keeps the rows already saved.
	 */
	private int ImportLogbook(Logbook logbook, String directory, String fileName, boolean overWrite) throws IOException, XmlPullParserException
	{
		File file = new File(directory + "/" + fileName);
		int rowID = 0;
		
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // Times in the file are UTC, so the parser's zone must match; otherwise every time would
        // shift by the device offset.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        
		ArrayList<LogbookTrackItem> trackList = new ArrayList<LogbookTrackItem>();
        LogbookItem row = null;

		FileInputStream instream;
		try 
		{
			instream = new FileInputStream(file);
		} 
		catch (FileNotFoundException e) 
		{
			return(0);
		}
		
        try
        {
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(instream, null);
            
            String actualTag = "";
            boolean inRow = false, inAircraft = false, inPilots = false, inLogbook = false, inTrack = false;
    	
            int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT)
	        {
	          switch (eventType)
	          {
	            // The section flags are set before the element checks, so a pilot or aircraft tag
	            // is imported only inside its own section.
	            case XmlPullParser.START_TAG : 
			            actualTag = parser.getName(); 
			            if(actualTag.equals("Pilots")) inPilots = true;
			            if(actualTag.equals("Aircrafts")) inAircraft = true;
			            if(actualTag.equals("Logbook")) inLogbook = true;
			            if(inPilots && actualTag.equals("pilot")) PilotList.ImportPilot(parser, logbook, overWrite);
			            if(inAircraft && actualTag.equals("aircraft")) AircraftList.ImportAircraft(parser, logbook, overWrite);
			            if(inTrack && actualTag.equals("fix")) ReadFix(parser, sdf, trackList);
			            if(inLogbook)
			            {
				            // A new row clears the collected fixes, so points never carry over
				            // from the previous row.
				            if(actualTag.equals("row")) { row = new LogbookItem(); inRow = true; trackList.clear(); }
				            else if(inRow)
				            {
				            	if(actualTag.equals("pilot1")) ReadPilot(parser, row.mPilot1);
				            	if(actualTag.equals("pilot2")) ReadPilot(parser, row.mPilot2);
				            	if(actualTag.equals("origin")) ReadOrigin(parser, row, sdf);
				            	if(actualTag.equals("destination")) ReadDestination(parser, row, sdf);
				            	if(actualTag.equals("landings")) ReadLandings(parser, row);
				            	if(actualTag.equals("duration")) ReadDurations(parser, row);
				            }
			            }
			            // track only counts inside a row; a track element anywhere else collects
			            // no fixes.
			            if(inRow && actualTag.equals("track")) inTrack = true;
			            break;
	            case XmlPullParser.TEXT : 
			            String text = parser.getText();
			            // Text fills whichever simple field the last start tag named, and only
			            // inside a row.
			            if(inRow && row != null)
			            {
				            if(actualTag.equals("issue")) row.mIssueType = LogbookItem.GetIssueType(text);
				            if(actualTag.equals("aircraft_registration")) row.mAircraft.registration = text;
				            if(actualTag.equals("notes")) row.mNotes = text;
			            }
			            break;
	            // Closing a section tag turns its flag off before the row check below.
	            case XmlPullParser.END_TAG:
			            String current = parser.getName(); 
			            if(current.equals("Pilots")) inPilots = false;
			            if(current.equals("Aircrafts")) inAircraft = false;
			            if(current.equals("Logbook")) inLogbook = false;
			            if(current.equals("track")) inTrack = false;
			            if(inLogbook)
			            {
				            if(current.equals("row")) 
				            {
				            	// Only rows that validate and that the database saves with result
				            	// 0 are counted; other rows are dropped without a message.
				            	if(row.Validate() && (logbook.SaveLogbookRowFromImport(row, trackList, overWrite) == 0)) 
				            	{
				            		rowID++;
					        		if(rowID % REOPEN_NUM == 0) { logbook.Close(); logbook.Open(false); }
					        		
				            		Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + rowID + " " + getString(R.string.dialogs_Items));
				            	}
					            inRow = false;
				            }
			            }
			            // Text after a closing tag belongs to no field
			            actualTag = "";
			            break;
	          }
	          eventType = parser.next();
	        }        
        }
        catch (FileNotFoundException e) { return(rowID); }
        catch (Exception e) { }
		
        try { instream.close(); } catch (IOException e) {}
        return(rowID);
	}
	
	/**
	 * The list is reloaded whether or not the database opened. Then the imported count is toasted
	 * and message 2 refreshes the screen.
	 */
	private void ImportLogbookThread(final String directory, final String fileName, final boolean overWrite)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				int rowID = 0;
	            Logbook logbook = new Logbook();
	            if(logbook.Open(false) == true) 
	            {
	    			try {
	    				rowID = ImportLogbook(logbook, directory, fileName, overWrite);
	    			} catch (IOException e) {e.printStackTrace();} 
	    			  catch (XmlPullParserException e) {e.printStackTrace();}
	    			logbook.Close();
	            }
				FillListBox();
	            Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + rowID + " " + getString(R.string.dialogs_Items));
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}	

	/**
	 * True for the row whose id matches LogbookEngine.GetRecordedID. That row is drawn red and is
	 * left out of selection, merging and most menu actions.
	 */
	private boolean IsRowActive(LogbookItem item)
	{
		return(item.mID == LogbookEngine.GetRecordedID());
	}
	
	/**
	 * Missing preferences default to UTC display and ascending order.
	 */
	private void LoadPreferences()
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mShowUTC = prefs.getBoolean("LogBookShowUTC", true);
        if(mShowUTC == true) mTimeZone = TimeZone.getTimeZone("GMT");
        else mTimeZone = TimeZone.getDefault();
        
        mSortAsc = prefs.getBoolean("LogbookSortBy", true);
	}
	
	/**
	 * Checks on the UI thread whether the row at pos can merge with the next one. line1 is always
	 * the earlier row in time: in descending order position pos+1 holds the older row, so the two
	 * are swapped. Neither row may be recording, line1 must start and end no later than line2, and
	 * both must have the same pilots, pilot positions and registration; otherwise a toast explains
	 * and nothing changes.
	 */
	private void MergeItems(final int pos)
	{
		// The last row has no next row to merge with.
		if(pos >= (mLogbookList.size() - 1)) return;
		LogbookItem line1, line2;
        if(mSortAsc == true)
        {
    		line1 = mLogbookList.get(pos);
    		line2 = mLogbookList.get(pos + 1);
        }
        else
        {
    		line2 = mLogbookList.get(pos);
    		line1 = mLogbookList.get(pos + 1);
        }
        
        if(IsRowActive(line1) || IsRowActive(line2)) 
        {
        	InfoEngine.Toast(this, getString(R.string.logbookList_Error7), 1);
    		return;
        }
    	
		if(line1.mFromDateTime > line2.mFromDateTime) 
		{
			InfoEngine.Toast(this, getString(R.string.logbookList_Error8), 1);
			return;
		}
		if(line1.mToDateTime > line2.mToDateTime) 
		{
			InfoEngine.Toast(this, getString(R.string.logbookList_Error9), 1);
			return;
		}
		
		if(	line1.mPilot1.mName.equals(line2.mPilot1.mName) == false || 
			line1.mPilot1.mSurname.equals(line2.mPilot1.mSurname) == false ||
			line1.mPilot2.mName.equals(line2.mPilot2.mName) == false || 
			line1.mPilot2.mSurname.equals(line2.mPilot2.mSurname) == false) 
		{
			InfoEngine.Toast(this, getString(R.string.logbookList_Error10), 1);
			return;
		}
		
		if((line1.mPilot1.mPosition != line2.mPilot1.mPosition) ||
				(line1.mPilot2.mPosition != line2.mPilot2.mPosition)) 
			{
				InfoEngine.Toast(this, getString(R.string.logbookList_Error11), 1);
				return;
			}
		
	    if(!line1.mAircraft.registration.equals(line2.mAircraft.registration))
	    {
			InfoEngine.Toast(this, getString(R.string.logbookList_Error12), 1);
			return;
	    }
	    
		// The merge runs only after the user confirms.
		MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener()
        {
			@Override
			public void cancelPressed() {}
        }, 
        new MessageDlg.OKListener()
        {
			@Override
			public void okPressed(String value) { MergeRowsThread(pos); }
        }, mHideUI);
		
        messageDlg.setTitle(R.string.logbookList_Merge);
		messageDlg.setMessage(R.string.logbookList_MergeQuestion);
		messageDlg.setTitleIcon(R.drawable.stop);
		if(!isFinishing()) messageDlg.show();
	}

	/**
	 * Worker-thread part of the merge; it picks the same two rows as MergeItems. On success line1
	 * keeps the merged data and line2 is removed from the list. On failure the whole list is
	 * reloaded from the database instead.
	 */
	private void MergeRows(int pos)
	{
		Logbook logbook = new Logbook();
		if(logbook.Open(false) == false) return;
		LogbookItem line1, line2;
        if(mSortAsc == true)
        {
    		line1 = mLogbookList.get(pos);
    		line2 = mLogbookList.get(pos + 1);
        }
        else
        {
    		line2 = mLogbookList.get(pos);
    		line1 = mLogbookList.get(pos + 1);
        }
		
		if(logbook.mergeLogbookRows(line1, line2, true))
		{
			logbook.recalculateFlightTrackMetre(line1);
			if(mSortAsc == true) mLogbookList.remove(pos + 1);
			else mLogbookList.remove(pos);
		}
		else FillListBox();
		
		logbook.Close();
	}
	
	private void MergeRowsThread(final int pos)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.logbookList_Merging), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				MergeRows(pos);
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	
	/**
	 * Stores the order, then reloads, since the database query does the sorting.
	 */
	private void ReSort(boolean sortAsc)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("LogbookSortBy", sortAsc); 
        prefsEditor.commit();
        mSortAsc = sortAsc;
		FillListBoxThread();
	}
	
	/**
	 * A new empty item means no aircraft restriction.
	 */
	private void RemoveAircraftFilter()
	{
		mAircraftFilter = new AircraftItem();
	}
	
	/**
	 * A new empty item means no pilot restriction.
	 */
	private void RemovePilotFilter()
	{
		mPilotFilter = new PilotItem();
	}
	
	/**
	 * Clearing a bound redraws the date buttons through message 32; the caller starts the reload.
	 */
	private void RemoveTimeFrom()
	{
		mFromFilter = 0;
		Tools.SendMessage(32, 0, handlerProgress, "");
	}
	
	private void RemoveTimeTo()
	{
		mToFilter = 0;
		Tools.SendMessage(32, 0, handlerProgress, "");
	}
	
	/**
	 * Selects every row except the one being recorded, which is explicitly deselected, and sets
	 * the detector's count to match. Exceptions are swallowed, so a failure can leave the
	 * selection partly applied.
	 */
	private void SelectAll()
	{
		try
		{
	    	boolean selected;
	        int numSelected = 0;
	        
			for(LogbookItem item : mLogbookList) 
			{
				selected = !IsRowActive(item);
				if(selected)
				{
					item.mSelected = 1;
					numSelected++;
				}
				else item.mSelected = 0;
			}
	        	
            mSwipeDetector.SetSelectedNum(numSelected);
            notifyDataChanged();

			displayBottomMenu();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Changes the existing filter object in place and reloads; PILOT_LIST_ACTIVITY supplies both
	 * parts of the name.
	 */
	private void SelectPilotFilterThread(String name, String surname)
	{
        mPilotFilter.mName = name;
        mPilotFilter.mSurname = surname;
		FillListBoxThread();
	}

	/**
	 * Same selection rules as ExportDialog. Entry 0 writes a CSV header file with type 3, entries
	 * 1 and 2 write a track file of type 0 or 2; each file goes to the temp folder and is then
	 * emailed.
	 */
	private void SendDialog(final int selected)
	{
		CustomMenu menu = new CustomMenu(this);
		if(selected == -2) 
		{
			if(mSwipeDetector.GetSelectedNum() == 1) menu.setRootTitle(getString(R.string.logbooklist_sendTappedRow));
			else menu.setRootTitle(getString(R.string.logbooklist_send) + " " + mSwipeDetector.GetSelectedNum() + " " + getString(R.string.logbooklist_row));
		}
		else if(selected == -1) menu.setRootTitle(getString(R.string.logbooklist_sendWholeList));
		else if((selected >= 0) && (selected < mLogbookList.size())) menu.setRootTitle(getString(R.string.logbooklist_sendTappedRow));
		else return;
		
		String[] itemList = { 
				getString(R.string.logbooklist_exportHeaders), 
				getString(R.string.logbooklist_exportTracksKML),
				getString(R.string.logbooklist_exportTracksGPX)
		};
		menu.setColumnNum(1, 1);
		menu.setType(3);
		menu.setItems(itemList);
		
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
	    {
			@Override
			public void menuItemPressed(int pos, int id) 
			{
				switch(pos)
				{
				case 0: SendHeaderThread(selected, 3); break;
				case 1: SendTrackThread(selected, 0); break;
				case 2: SendTrackThread(selected, 2); break; 
				}
			}
	    }, 
	    new CustomMenuDlg.OnDetachedFromWindow()
	    {
			@Override
			public void detachedFromWindow() {}
	    }, 
	    mHideUI);
		customMenuDlg.setTitleBarVisibility(1);
		if(!isFinishing()) customMenuDlg.show();
	}
	
	/**
	 * mExportSelected is set before the worker starts, because ExportHeader reads the row range
	 * from it. The path sent in message 36 is built from fileType, while the file is written with
	 * type 3, so callers pass 3.
	 */
	private void SendHeaderThread(final int sel, final int fileType)
	{
		mExportSelected = sel;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				String fileName = getExportFileNameHint(sel, HEADER_EMAIL_FILE_NAME);
				ExportHeader(DataFolderDlg.GetTempDirectory(), fileName, 3);
				Tools.SendMessage(36, 0, handlerProgress, FileOpenActivity.GetPath(DataFolderDlg.GetTempDirectory(), fileName, fileType));
			}
		}.start();
	}

	/**
	 * Same pattern for track files: fileType picks both the writer in ExportTrack and the path
	 * handed to the email step.
	 */
	private void SendTrackThread(final int sel, final int fileType)
	{
		mExportSelected = sel;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				String fileName = getExportFileNameHint(sel, TRACK_EMAIL_FILE_NAME);
				ExportTrack(DataFolderDlg.GetTempDirectory(), fileName, fileType);
				Tools.SendMessage(36, 0, handlerProgress, FileOpenActivity.GetPath(DataFolderDlg.GetTempDirectory(), fileName, fileType));
			}
		}.start();
	}

	/**
	 * A long press on any filter button clears that filter and reloads the list.
	 */
	private void SetListeners()
    {   
		((Button)findViewById(R.id.aircraftFilter)).setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v) 
			{
				FIFActivity.LongTapAction(100, LogbookList.this);
				RemoveAircraftFilter();
				FillListBoxThread();
				return(true);
			}
        }	);

		((Button)findViewById(R.id.pilotFilter)).setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v) 
			{
				FIFActivity.LongTapAction(100, LogbookList.this);
				RemovePilotFilter();
				FillListBoxThread();
				return(true);
			}
        }	);
		
		((Button)findViewById(R.id.fromFilter)).setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v) 
			{
				FIFActivity.LongTapAction(100, LogbookList.this);
				RemoveTimeFrom();
				FillListBoxThread();
				return(true);
			}
        }	);
        
		((Button)findViewById(R.id.toFilter)).setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v) 
			{
				FIFActivity.LongTapAction(100, LogbookList.this);
				RemoveTimeTo();
				FillListBoxThread();
				return(true);
			}
        }	);
    }
	
	/**
	 * Marks this row as the one to draw, turns off switching to the active logbook, and returns
	 * the first fix's latitude and longitude in the result intent before closing. Rows without a
	 * track show a toast and the list stays open.
	 */
	private void ShowTrack(int pos)
	{
		float[] coords = new float[2];
		
		LogbookItem item = mLogbookList.get(pos);
		if(getFirstTrackCoord(item.mID, coords) == false) 
		{
			InfoEngine.Toast(this, getString(R.string.logbookList_NoTrack), 1);
			return;
		}
		
		OpenGLTrack.EnableSwitchToActiveLogbook(false);
		OpenGLTrack.mLogbookToShowID = item.mID;
		Intent intent = new Intent();
		intent.putExtra("ActivityAction", 1);
		intent.putExtra("latitude", coords[0]);
		intent.putExtra("longitude", coords[1]);
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Sorts with CompareLogBookLine. Exceptions are printed, and the list keeps whatever order it
	 * had reached.
	 */
	private void SortArray()
	{
		Comparator<LogbookItem> cmp = new CompareLogBookLine();
		try
		{
			Collections.sort(mLogbookList, cmp);
		}
		catch(ArrayIndexOutOfBoundsException e){e.printStackTrace();}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Remembers which rows to export, then asks the file chooser for a target; onActivityResult
	 * starts the writer with the chosen file.
	 */
	private void StartExportActivity(int selected)
	{
		mExportSelected = selected;
		Intent exportIntent = new Intent(this, FileOpenActivity.class);
		exportIntent.putExtra("Type", 11);
		exportIntent.putExtra("NameHint", getExportFileNameHint(mExportSelected, ""));
		startActivityForResult(exportIntent, EXPORT_LOGBOOK_ACTIVITY);
	}
	
	private void StartExportCSVActivity(int selected)
	{
		mExportSelected = selected;
		Intent exportIntent = new Intent(this, FileOpenActivity.class);
		exportIntent.putExtra("Type", 8);
		exportIntent.putExtra("NameHint",getExportFileNameHint(mExportSelected, ""));
		startActivityForResult(exportIntent, EXPORT_HEADER_ACTIVITY);
	}

	private void StartImportActivity()
	{
		Intent importIntent = new Intent(this, FileOpenActivity.class);
		importIntent.putExtra("Type", 12);
		startActivityForResult(importIntent, IMPORT_LOGBOOK_ACTIVITY);
	}
	
	/**
	 * -1 replaces the single- and multi-engine totals to mark them as not computable.
	 */
	private void SummaryME_SE_Error()
	{
		mLBSummary.mDurationSE = - 1;
		mLBSummary.mDurationME = - 1;
		mLBSummary.mLandingsSE= - 1;
		mLBSummary.mLandingsME = - 1;
	}

	/**
	 * Marks every role total at index num as not computable with -1.
	 */
	private void SummaryPilotError(int num)
	{
		mLBSummary.mDurationPIC[num] = - 1;
		mLBSummary.mDurationCoPilot[num] = - 1;
		mLBSummary.mDurationInstructor[num] = - 1;
		mLBSummary.mDurationDual[num] = - 1;
		mLBSummary.mLandingsPIC[num] = -1;
		mLBSummary.mLandingsCoPilot[num] = -1;
		mLBSummary.mLandingsInstructor[num] = -1;
		mLBSummary.mLandingsDual[num] = -1;
	}

	/**
	 * Counts from 2 to 29 pass; 0, 1, and 30 or more do not.
	 */
	private boolean TestMultiEngineOK(int num)
	{
		if((num <= 1) || (num >= 30))
		{
			return(false);
		}
		return(true);
	}

	/**
	 * Offers every registration in the database; picking one updates the rows on a worker thread.
	 * Returns false and shows nothing when the database can't be opened or no list comes back.
	 */
	private boolean assignAircraft(final int num)
	{
	    Logbook logbook = new Logbook();
	    if(logbook.OpenForReadOnly())
	    {
			final String[] REGs = logbook.getAllAircraftRegistrations();
			logbook.Close();
			if(REGs == null) return(false);
	        
	    	CustomMenu menu = new CustomMenu(this);
    		menu.setRootTitle(getString(R.string.logbookList_AssignAircraft));
	    	
	    	menu.setColumnNum(1, 1);
	    	menu.setType(3);
	    	menu.setItems(REGs);
	    	
	    	CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
	        {
	    		@Override
	    		public void menuItemPressed(int pos, int id) 
	    		{
	    			// REGs is final, so the listener can index it with the picked position.
	    			assignAircraftThread(num, REGs[pos]);
	    		}
	        }, 
	        new CustomMenuDlg.OnDetachedFromWindow()
	        {
	    		@Override
	    		public void detachedFromWindow() {}
	        }, 
	        mHideUI);
	    	dlg.setTitleBarVisibility(1);
	    	if(!isFinishing()) dlg.show();
	    	return(true);
	    }
		return(false);
	}
	
	/**
	 * Each row gets the new registration and is written back. A non-zero update result restores
	 * the old value in memory, so the list keeps matching the database. Only num -2 filters by
	 * selection; any other value updates every row in the list.
	 */
	private void assignAircraftThread(final int num, final String newREG)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				Logbook logbook = new Logbook();
	            if(logbook.Open(false) == true)
		        {
	            	LogbookItem line;
					for(int pos = 0; pos < mLogbookList.size(); pos++)
					{
						line = mLogbookList.get(pos);
				     	if((num == -2) && (line.mSelected != 1)) continue;
				    	// newRego keeps the row's previous registration for the rollback.
				    	String newRego = line.mAircraft.registration;
				    	line.mAircraft.registration = newREG;
				    	if(logbook.UpdateLogbookRow(line, line.mID) != 0) line.mAircraft.registration = newRego;
			        }
		        	logbook.Close();
		        }
				else Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	private void assignPilotsDlg(final int num)
	{
		AssignPilotsDlg dlg = new AssignPilotsDlg(this, new AssignPilotsDlg.OnPilotsSelectedListener()
		{
			@Override
			public void onPilotsSelected(PilotItem pilot1, PilotItem pilot2) 
			{
				assignPilotsThread(num, pilot1, pilot2); 
			}
		}, 
		mHideUI);
		if(!isFinishing()) dlg.show();
	}

	/**
	 * Same update-and-rollback pattern as assignAircraftThread, for both pilot slots. Every
	 * updated row ends up referring to the same two PilotItem objects passed in.
	 */
	private void assignPilotsThread(final int num, final PilotItem p1, final PilotItem p2)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait), true);
		new Thread() 
		{
			public void run()
			{
				Logbook logbook = new Logbook();
	            if(logbook.Open(false) == true)
		        {
	            	LogbookItem line;
					for(int pos = 0; pos < mLogbookList.size(); pos++)
					{
						line = mLogbookList.get(pos);
				     	if((num == -2) && (line.mSelected != 1)) continue;
				    	PilotItem oldPilot1 = line.mPilot1;
				    	PilotItem oldPilot2 = line.mPilot2;
				    	line.mPilot1 = p1;
				    	line.mPilot2 = p2;
				    	if(logbook.UpdateLogbookRow(line, line.mID) != 0)
				    	{
				    		line.mPilot1 = oldPilot1;
				    		line.mPilot2 = oldPilot2;
				    	}
			        }
		        	logbook.Close();
		        }
				else Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	
	/**
	 * One selected row gets the single-item question; more rows get a question with the count.
	 */
	private void deleteSelected()
	{
		String question = getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		if(mSwipeDetector.GetSelectedNum() > 1) question = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
		
		MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener()
	    {
			@Override
			public void cancelPressed() {}
	    }, 
	    new MessageDlg.OKListener()
	    {
			@Override
			public void okPressed(String value) { DeleteSelectedItemThread(); }
	    }, mHideUI);
		
	    messageDlg.setTitle(R.string.dialogs_Delete);
		messageDlg.setMessage(question);
		messageDlg.setTitleIcon(R.drawable.stop);
		if(!isFinishing()) messageDlg.show();
	}
	
	/**
	 * The selection bar is shown only while at least one row is selected.
	 */
	private void displayBottomMenu()
	{
		if(mSwipeDetector.GetSelectedNum() == 0) ((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(LinearLayout.GONE);
		else ((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(LinearLayout.VISIBLE);
	}
	
	/**
	 * Records the position so the edited row can be replaced when the editor returns.
	 */
	public void EditItem(long id, int pos)
	{
		mEditedPos = pos;
		AddItemDlg(id);
	}
	
	/**
	 * A value of 0 gives the current time, which becomes the date picker's start when no bound is
	 * set.
	 */
	public Calendar GetCalendar(long millisec)
	{
		Calendar calendar = Calendar.getInstance(mTimeZone);
		if(millisec != 0) calendar.setTime(new Date(millisec));
		return(calendar);
	}
	
	private String getExportFileNameHint(int selected, String importPrefix)
	{
		String hint = "";
		if(selected == -2) hint = getString(R.string.logbookList_FileNameHintSel);
		else if(selected == -1) hint = getString(R.string.logbookList_FileNameHintAll);
		else hint = getExportFileNameHintForOneItem(selected, importPrefix);
		return(hint);
	}
	
	/**
	 * A position outside the list returns the prefix alone.
	 */
	private String getExportFileNameHintForOneItem(int selected, String importPrefix)
	{
		LogbookItem logbookItem;
		try
		{
			logbookItem = mLogbookList.get(selected);
        }
        catch(Exception ex)
        {
            return(importPrefix);
        }
        return(getExportFileNameHintForOneItem(logbookItem, importPrefix));
	}
	
	/**
	 * Builds year-month-day_hourminute followed by Z in UTC mode or the LT label, then the
	 * registration and FROM-TO, joined by underscores; a missing place shows as ZZZZ. Example: a
	 * UTC row with registration REG, origin AAAA and no destination gives
	 * <date>_<time>Z_REG_AAAA-ZZZZ. Rows without a departure time give an empty string.
	 */
	private String getExportFileNameHintForOneItem(LogbookItem logbookItem, String importPrefix)
	{
		String hint = "";
        if ((logbookItem.mFromDateTime > 0)) 
        {
        	Calendar calendar = Calendar.getInstance(mTimeZone);
        	calendar.setTimeInMillis(logbookItem.mFromDateTime);

        	String lt = getString(R.string.unit_LT);
        	String timeMode = lt;
        	if(mShowUTC) timeMode = "Z";

        	hint = String.format("%04d-%02d-%02d_%02d%02d%s", 
        			calendar.get(Calendar.YEAR), 
        			calendar.get(Calendar.MONTH) + 1, 
        			calendar.get(Calendar.DAY_OF_MONTH), 
        			calendar.get(Calendar.HOUR_OF_DAY),
        			calendar.get(Calendar.MINUTE),
        			timeMode);
        	
            if ((logbookItem.mAircraft != null) && (logbookItem.mAircraft.registration.isEmpty() ==  false)) 
            {
                if (hint.isEmpty() == false) hint += "_";
                hint += logbookItem.mAircraft.registration;
            }
            
            if (logbookItem.mFrom.isEmpty()==false || logbookItem.mTo.isEmpty()==false) 
            {
                if (hint.isEmpty() == false) hint += "_";

                String from = logbookItem.mFrom;
                if(from.isEmpty()) from = "ZZZZ";
                String to = logbookItem.mTo;
                if(to.isEmpty()) to = "ZZZZ";
                hint += from + "-" + to;
            }
            if(hint.isEmpty()) hint = importPrefix;
        }
        return(hint);
	}
	
	/**
	 * Fills coords[0] and coords[1], which ShowTrack sends as latitude and longitude. The database
	 * is closed on both paths.
	 */
	private boolean getFirstTrackCoord(long logbookItemID, float[] coords)
	{
		Logbook logbook = new Logbook();
		if(logbook.OpenForReadOnly() == false) return(false);
		if(logbook.getfistTrackCoord(logbookItemID, coords) == false)
		{
			logbook.Close();
			return(false);
		}
		logbook.Close();
		return(true);
	}
	
	/**
	 * The first call creates and attaches the adapter; later calls only notify it.
	 */
	private void notifyDataChanged()
	{
		if(mAdapter == null) 
		{
			mAdapter = new LogBookAdapter();
			setListAdapter(mAdapter);
		}
		else mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles a context menu pick for the row at pos; id is one of the MENUITEM values.
	 */
	private void onContextMenuItemPressed(final int id, final int pos)
	{
		final LogbookItem item = mLogbookList.get(pos);
		switch(id)
		{
		case MENUITEM_DELETE: 
			{
			    MessageDlg messageDlg = new MessageDlg(this, new MessageDlg.CancelListener()
			    {
					@Override
					public void cancelPressed() {}
			    }, 
			    new MessageDlg.OKListener()
			    {
					@Override
					public void okPressed(String value) { DeleteItemThread(pos); }
			    }, mHideUI);
				
			    messageDlg.setTitle(R.string.dialogs_Delete);
				messageDlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
				messageDlg.setTitleIcon(R.drawable.stop);
				if(!isFinishing()) messageDlg.show();
			}
			break;
		case MENUITEM_EDIT: EditItem(item.mID, pos); break;
		case MENUITEM_EXPORT: ExportDialog(pos); break;
		case MENUITEM_SEND: SendDialog(pos); break;
		case MENUITEM_MERGE: MergeItems(pos); break;
		case MENUITEM_SHOW_TRACK: ShowTrack(pos); break;
		case MENUITEM_HIDE_TRACK: HideTrack(); break;
		case MENUITEM_SELECT_ALL: SelectAll(); break;
		case MENUITEM_DELETE_SEL: deleteSelected(); break;
		case MENUITEM_EXPORT_SEL: ExportDialog(-2); break;
		case MENUITEM_SEND_SEL: SendDialog(-2); break;
		case MENUITEM_SUMMARY_SEL: DisplaySummaryDlgThread(true); break;
		case MENUITEM_ASSIGN_AIRCRAFT_SEL: assignAircraft(-2); break;
		case MENUITEM_ASSIGN_PILOTS_SEL: assignPilotsDlg(-2); break;
		}
	}
	
	private void onCustomMenuItemPressed(final int id, int pos)
	{
		switch(id)
		{
			case R.id.additem: AddItemDlg(-1); break;
			case R.id.exportAll: ExportDialog(-1); break;
			case R.id.importLogbook: StartImportActivity(); break;
			case R.id.localTime: setTimeType(false); break;
			case R.id.sortAscent: ReSort(true); break;
			case R.id.sortDescent: ReSort(false); break;
			case R.id.summary: DisplaySummaryDlgThread(false); break;
			case R.id.utcTime: setTimeType(true); break;
		}
	}
	
	private void openCustomContextCustomMenu(CustomMenu menu, int pos)
	{
		// Does nothing while a custom menu is already open, so menus never stack.
		if(CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, pos, new CustomMenuDlg.OnMenuItemClickListener()
	    {
			@Override
			public void menuItemPressed(int pos, int id) { onContextMenuItemPressed(pos, id); }
	    }, 
	    new CustomMenuDlg.OnDetachedFromWindow()
	    {
			@Override
			public void detachedFromWindow() {}
	    }, 
	    mHideUI);
		dlg.setTitleBarVisibility(1);
		if(!isFinishing()) dlg.show();
	}

	private void openOptionsCustomMenu(CustomMenu menu)
	{
		if(CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
	    {
			@Override
			public void menuItemPressed(int pos, int id) { onCustomMenuItemPressed(pos, id); }
	    }, 
	    new CustomMenuDlg.OnDetachedFromWindow()
	    {
			@Override
			public void detachedFromWindow() {}
	    }, 
	    mHideUI);
		dlg.setTitleBarVisibility(1);
		if(!isFinishing()) dlg.show();
	}
	
	private void prepareOptionsMenu(boolean isLongTap)
	{
        if(isLongTap) FIFActivity.LongTapAction(100, this);

		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setColumnNum(2, 2);
		menu.setInteligentLandscape(true);
		// Stops if the menu resource can't be built or has no entries.
		if(menu.createMenu(R.menu.logbook_menu) == false) return;
		if(menu.getItemNum() <= 0) return;
		
        // Marks the current sort order and time mode, and shows the date format in the time-mode
        // titles.
        CustomMenu.Item item = menu.findItem(R.id.sortAscent);
        item.setSelected(mSortAsc);
        
        item = menu.findItem(R.id.sortDescent);
        item.setSelected(!mSortAsc);

        item = menu.findItem(R.id.utcTime);
        item.setSelected(mShowUTC);
        item.setTitle(getString(R.string.unit_UTC) + "\n" + Tools.GetDateFormatString()); 

        item = menu.findItem(R.id.localTime);
        item.setSelected(!mShowUTC);
        item.setTitle(getString(R.string.unit_LT) + "\n" + Tools.GetDateFormatString()); 

        openOptionsCustomMenu(menu);
	}
	
	private void setTimeRadio()
	{
		if(mShowUTC) 
		{
			((RadioButton) findViewById(R.id.rbUTC)).setChecked(true);
			((RadioButton) findViewById(R.id.rbLT)).setChecked(false);
		}
		else
		{
			((RadioButton) findViewById(R.id.rbUTC)).setChecked(false);
			((RadioButton) findViewById(R.id.rbLT)).setChecked(true);
		}
	}
	
	/**
	 * The file type goes to the file chooser, which returns it in FileType to onActivityResult for
	 * ExportTrackThread.
	 */
	private void startSaveTrackActivity(int selected, int fileType)
	{
		mExportSelected = selected;
		Intent exportIntent = new Intent(this, FileOpenActivity.class);
		exportIntent.putExtra("Type", fileType);
		
		exportIntent.putExtra("NameHint", getExportFileNameHint(mExportSelected, ""));
		
		startActivityForResult(exportIntent, EXPORT_TRACK_ACTIVITY);
	}

    /**
     * Adds the GPX 1.1 root attributes. It must run right after the gpx start tag, before any
     * child element.
     */
    public static void writeGPXHeader(XmlSerializer xml) throws IllegalArgumentException, IllegalStateException, IOException
    {
        String SCHEMA_LOCATION = "http://www.topografix.com/GPX/1/1 " + "http://www.topografix.com/GPX/1/1/gpx.xsd";
        String XMLSCHEMA = "http://www.w3.org/2001/XMLSchema-instance";

        String creator = "www.gpxcreator.example";
        String gpxVersion = "1.1";
        String xmlns = "http://www.topografix.com/GPX/1/1";

        xml.attribute("", "creator", creator);
        xml.attribute("", "version", gpxVersion);
        xml.attribute("", "xmlns", xmlns);
        xml.attribute("", "xmlns:xsi", XMLSCHEMA);
        xml.attribute("", "xsi:schemaLocation", SCHEMA_LOCATION);
    }
    
	/**
	 * Attribute names are matched ignoring case and values are trimmed; an unparsable time becomes
	 * 0.
	 */
	public boolean ReadDestination(XmlPullParser parser, LogbookItem item, SimpleDateFormat sdf) throws IOException, XmlPullParserException
	{
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			if(parser.getAttributeName(i).equalsIgnoreCase("name")) item.mTo = parser.getAttributeValue(i).trim();
			else if(parser.getAttributeName(i).equalsIgnoreCase("time")) item.mToDateTime = GetTime(sdf, parser.getAttributeValue(i).trim());
		}
		return(true);
	}

	/**
	 * Each duration goes through GetDuration, so a malformed value gives 0 or throws.
	 */
	public boolean ReadDurations(XmlPullParser parser, LogbookItem item) throws IOException, XmlPullParserException, Exception
	{
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			if(parser.getAttributeName(i).equalsIgnoreCase("total")) item.mDurationTotal = GetDuration(parser.getAttributeValue(i).trim());
			else if(parser.getAttributeName(i).equalsIgnoreCase("night")) item.mDurationNight = GetDuration(parser.getAttributeValue(i).trim());
			else if(parser.getAttributeName(i).equalsIgnoreCase("ifr")) item.mDurationIFR = GetDuration(parser.getAttributeValue(i).trim());
		}
		return(true);
	}

	/**
	 * Commas become dots before parsing, because the XML export formats fixes with the default
	 * locale. Every fix is added, valid or not, and a bad number throws and ends the import.
	 */
	public boolean ReadFix(XmlPullParser parser, SimpleDateFormat sdf, ArrayList<LogbookTrackItem> trackList) throws IOException, XmlPullParserException, Exception
	{
		LogbookTrackItem trackItem = new LogbookTrackItem();
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			if(parser.getAttributeName(i).equalsIgnoreCase("lat")) trackItem.mLatitude = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if(parser.getAttributeName(i).equalsIgnoreCase("lon")) trackItem.mLongitude = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if(parser.getAttributeName(i).equalsIgnoreCase("alt")) trackItem.mAltitude_M = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if(parser.getAttributeName(i).equalsIgnoreCase("gs")) trackItem.mSpeed_kmh = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if(parser.getAttributeName(i).equalsIgnoreCase("time")) trackItem.mDateTime = GetTime(sdf, parser.getAttributeValue(i).trim());
		}
		trackList.add(trackItem);
		return(true);
	}

	/**
	 * Integer.valueOf throws on non-numeric text, which ends the import.
	 */
	public boolean ReadLandings(XmlPullParser parser, LogbookItem item) throws IOException, XmlPullParserException, Exception
	{
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			if(parser.getAttributeName(i).equalsIgnoreCase("total")) item.mLandingsTotal = Integer.valueOf(parser.getAttributeValue(i).trim());
			else if(parser.getAttributeName(i).equalsIgnoreCase("night")) item.mLandingsNight = Integer.valueOf(parser.getAttributeValue(i).trim());
		}
		return(true);
	}

	public boolean ReadOrigin(XmlPullParser parser, LogbookItem item, SimpleDateFormat sdf) throws IOException, XmlPullParserException
	{
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			if(parser.getAttributeName(i).equalsIgnoreCase("name")) item.mFrom = parser.getAttributeValue(i).trim();
			else if(parser.getAttributeName(i).equalsIgnoreCase("time")) item.mFromDateTime = GetTime(sdf, parser.getAttributeValue(i).trim());
		}
		return(true);
	}

	/**
	 * Position text is turned back into a number by PilotItem.GetPositionFromString, the
	 * counterpart of the string that ExportPilot writes.
	 */
	public boolean ReadPilot(XmlPullParser parser, PilotItem pilot) throws IOException, XmlPullParserException
	{
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++)
		{
			if(parser.getAttributeName(i).equalsIgnoreCase("name")) pilot.mName = parser.getAttributeValue(i).trim();
			else if(parser.getAttributeName(i).equalsIgnoreCase("surname")) pilot.mSurname = parser.getAttributeValue(i).trim();
			else if(parser.getAttributeName(i).equalsIgnoreCase("position")) pilot.mPosition = PilotItem.GetPositionFromString(parser.getAttributeValue(i).trim());
		}
		return(true);
	}

	/**
	 * Runs the lookup on the UI thread. An unknown id falls back to an empty filter, which shows
	 * all aircraft.
	 */
	public void SelectAircraftFilterThread(long id)
	{
		Logbook logbook = new Logbook();
		if(logbook.Open(false) == false)
		{
			InfoEngine.Toast(this, R.string.dialogs_DatabaseOpeningError, 1);
			return;
		}
		mAircraftFilter = logbook.GetAircraft(id);
		if(mAircraftFilter == null) mAircraftFilter = new AircraftItem();
		logbook.Close();
		FillListBoxThread();
	}

	/**
	 * Only RESULT_OK results are handled. The presence of the Edit extra, not its value, marks an
	 * edited row, and likewise Overwrite for imports.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK) return;
		switch(requestCode)
		{
		case EDIT_ACTIVITY:
			AddOrUpdateLineInListThread(data.getExtras().getLong("LogbookID"), data.hasExtra("Edit"));
			break;
		case PILOT_LIST_ACTIVITY:
			if(data.hasExtra("PilotName") && data.hasExtra("PilotSurname")) SelectPilotFilterThread(data.getExtras().getString("PilotName"), data.getExtras().getString("PilotSurname"));
			break;
		case AIRCRAFT_LIST_ACTIVITY:
			if(data.hasExtra("AircraftID")) SelectAircraftFilterThread(data.getExtras().getLong("AircraftID"));
			break;
		case EXPORT_TRACK_ACTIVITY:
			if(data.hasExtra("Directory") && data.hasExtra("FileName") && data.hasExtra("FileType")) ExportTrackThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
			break;
		case EXPORT_HEADER_ACTIVITY:
			if(data.hasExtra("Directory") && data.hasExtra("FileName")) ExportHeaderThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
			break;
		case EXPORT_LOGBOOK_ACTIVITY:
			if(data.hasExtra("FileName")) ExportLogbookThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
			break;
		case IMPORT_LOGBOOK_ACTIVITY:
			if(data.hasExtra("FileName"))
			{
				boolean overWrite = data.hasExtra("Overwrite");
				ImportLogbookThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), overWrite);
			}
			break;
		}
	}

	public void onAircraftFilterPressed(View view)
	{
		Intent intent = new Intent(this, AircraftList.class);
		intent.putExtra("SelectItemPossible", true);
		startActivityForResult(intent, AIRCRAFT_LIST_ACTIVITY);
	}

	public void onCancelPressed(View view)
	{
		onBackPressed();
	}

	public void onChangeTimeFormatPressed(View view)
	{
		setTimeType(((RadioButton) findViewById(R.id.rbUTC)).isChecked());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		// The object retained by the previous instance, or null on a fresh start.
		SavedState state = (SavedState) getLastNonConfigurationInstance();
		setContentView(R.layout.logbooklist);
		Tools.SetListDivider(this, getListView());
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				FIFActivity.LongTapAction(100, LogbookList.this);
				onCreateCustomContextMenu(position);
				return(true);
			}
		});
		mContext = this;
		LoadPreferences();
		SetListeners();
		setTimeRadio();
		DisplayTimeFilterButtons();
		mRowID = R.layout.logbookrow;
		((TextView) findViewById(R.id.dateFormat)).setText(Tools.GetDateFormatString());
		// Without retained state the list is loaded on a worker thread; with it, rows, selection,
		// filters and button texts are restored without a reload.
		if(state == null) FillListBoxThread();
		else
		{
			mLogbookList = state.mLogbookList;
			mSwipeDetector = state.mSwipeDetector;
			mAircraftFilter = state.mAircraftFilter;
			mPilotFilter = state.mPilotFilter;
			mFromFilter = state.mFromFilter;
			mToFilter = state.mToFilter;
			((Button) findViewById(R.id.aircraftFilter)).setText(state.mAircraftButton);
			((Button) findViewById(R.id.pilotFilter)).setText(state.mPilotButton);
			((Button) findViewById(R.id.fromFilter)).setText(state.mFromButton);
			((Button) findViewById(R.id.toFilter)).setText(state.mUntilButton);
			notifyDataChanged();
			displayBottomMenu();
		}
		// The touch listener is attached after the restore, so it is the restored detector, with
		// its selected count, that handles swipes.
		ListView listView = getListView();
		listView.setOnTouchListener(mSwipeDetector);
		listView.setBackgroundColor(0);
	}

	/**
	 * With nothing selected the menu acts on the tapped row, and the recording row offers only
	 * show and hide track. With a selection it offers batch actions on the selected rows.
	 */
	public void onCreateCustomContextMenu(int pos)
	{
		LogbookItem item = mLogbookList.get(pos);
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setInteligentLandscape(true);
		if(mSwipeDetector.GetSelectedNum() == 0)
		{
			if(item.mFromDateTime > 0)
			{
				Date date = new Date(item.mFromDateTime);
				Calendar calendar = Calendar.getInstance(mTimeZone);
				calendar.setTime(date);
				menu.setRootTitle(Tools.FormatDate(calendar) + " " + Tools.FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
			}
			if(IsRowActive(item))
			{
				menu.addMenuItem(MENUITEM_SHOW_TRACK, -1, getString(R.string.LogbookList_ShowTrack), "", R.drawable.icon_display_white);
				menu.addMenuItem(MENUITEM_HIDE_TRACK, -1, getString(R.string.LogbookList_HideTrack), "", R.drawable.icon_hide_white);
			}
			else
			{
				// Show or hide depends on whether this row is the track currently set to be drawn.
				if(item.mID != OpenGLTrack.mLogbookToShowID) menu.addMenuItem(MENUITEM_SHOW_TRACK, -1, getString(R.string.LogbookList_ShowTrack), "", R.drawable.icon_display_white);
				else menu.addMenuItem(MENUITEM_HIDE_TRACK, -1, getString(R.string.LogbookList_HideTrack), "", R.drawable.icon_hide_white);
				menu.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
				// Merge is disabled on the last row.
				menu.addMenuItem(MENUITEM_MERGE, -1, getString(R.string.LogbookList_MergeWithNext), "", R.drawable.icon_merge_white).setEnabled(pos < mLogbookList.size() - 1);
				menu.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
				menu.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
				menu.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				menu.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
				menu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
			}
		}
		else
		{
			if(mSwipeDetector.GetSelectedNum() == 1) menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else menu.setRootTitle(Tools.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));
			menu.addMenuItem(MENUITEM_SUMMARY_SEL, -1, getString(R.string.ContextMenu_Summary), "", R.drawable.icon_sumary_white);
			menu.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
			menu.addMenuItem(MENUITEM_ASSIGN_PILOTS_SEL, -1, getString(R.string.logbookList_AssignPilots), "", R.drawable.icon_pilot_white);
			menu.addMenuItem(MENUITEM_ASSIGN_AIRCRAFT_SEL, -1, getString(R.string.logbookList_AssignAircraft), "", R.drawable.icon_aircrafts_white);
			menu.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
			menu.addMenuItem(MENUITEM_EXPORT_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			menu.addMenuItem(MENUITEM_SEND_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
			menu.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		if(menu.getItemNum() <= 0) return;
		openCustomContextCustomMenu(menu, pos);
	}

	/**
	 * The platform creates dialogs from showDialog once per id and then reuses them, so the
	 * picker's start date comes from the filter as it was at first creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case FROM_DATE_ID:
			{
				Calendar calendar = GetCalendar(mFromFilter);
				return(new DatePickerDialog(this, dateFromPickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
			}
		case TO_DATE_ID:
			{
				Calendar calendar = GetCalendar(mToFilter);
				return(new DatePickerDialog(this, dateToPickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
			}
		}
		return(null);
	}

	public void onDeleteSelectedPressed(View view)
	{
		deleteSelected();
	}

	public void onExportSelectedPressed(View view)
	{
		ExportDialog(-2);
	}

	public void onFromFilterPressed(View view)
	{
		mFillListBoxAfterDateChanged = true;
		showDialog(FROM_DATE_ID);
	}

	/**
	 * Taps act only after a swipe: left to right deselects a selected row or else opens the
	 * editor, right to left selects. The recording row ignores taps, and rows past the trial limit
	 * open the licence dialog.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		LogbookItem item = mLogbookList.get(position);
		if(IsRowActive(item)) return;
		if(mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if(FIFLicence.IsItemTrialFree(position) == false)
			{
				FIFLicence.showLicenceDlg(this, this, mHideUI);
				return;
			}
			if(item.mSelected == 1)
			{
				item.mSelected = 0;
				// getView is called with the tapped row's view so its background is redrawn at
				// once.
				listView.getAdapter().getView(position, view, listView);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
			}
			else EditItem(item.mID, position);
		}
		else if(mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if(FIFLicence.IsItemTrialFree(position) == false)
			{
				FIFLicence.showLicenceDlg(this, this, mHideUI);
				return;
			}
			if(item.mSelected == 0)
			{
				item.mSelected = 1;
				listView.getAdapter().getView(position, view, listView);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
	}

	public void onOptionMenuPressed(View view)
	{
		prepareOptionsMenu(false);
	}

	public void onPilotFilterPressed(View view)
	{
		Intent intent = new Intent(this, PilotList.class);
		intent.putExtra("SelectItemPossible", true);
		startActivityForResult(intent, PILOT_LIST_ACTIVITY);
	}

	/**
	 * Opens the custom menu instead; returning false keeps the platform menu from showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		prepareOptionsMenu(true);
		return(false);
	}

	/**
	 * Also keeps the button texts as shown, so onCreate can restore them without recomputing.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		SavedState state = new SavedState();
		state.mLogbookList = mLogbookList;
		state.mSwipeDetector = mSwipeDetector;
		state.mAircraftButton = ((Button) findViewById(R.id.aircraftFilter)).getText().toString();
		state.mPilotButton = ((Button) findViewById(R.id.pilotFilter)).getText().toString();
		state.mFromButton = ((Button) findViewById(R.id.fromFilter)).getText().toString();
		state.mUntilButton = ((Button) findViewById(R.id.toFilter)).getText().toString();
		state.mAircraftFilter = mAircraftFilter;
		state.mPilotFilter = mPilotFilter;
		state.mFromFilter = mFromFilter;
		state.mToFilter = mToFilter;
		return(state);
	}

	public void onSendSelectedPressed(View view)
	{
		SendDialog(-2);
	}

	public void onSummarySelectedPressed(View view)
	{
		DisplaySummaryDlgThread(true);
	}

	public void onToFilterPressed(View view)
	{
		mFillListBoxAfterDateChanged = true;
		showDialog(TO_DATE_ID);
	}

	/**
	 * Switching zones clears both date bounds, because they were computed as day boundaries in the
	 * old zone. Then the list reloads and the choice is stored.
	 */
	public void setTimeType(boolean showUTC)
	{
		mShowUTC = showUTC;
		if(mShowUTC) mTimeZone = TimeZone.getTimeZone("GMT");
		else mTimeZone = TimeZone.getDefault();
		RemoveTimeFrom();
		RemoveTimeTo();
		setTimeRadio();
		FillListBoxThread();
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefsEditor.putBoolean("LogBookShowUTC", mShowUTC);
		prefsEditor.commit();
	}
}
