/*
 * Shows the flight logbook as a filterable, sortable list and runs bulk work on it: deleting,
 * merging, summarising, assigning aircraft or pilots, exporting to CSV, KML, GPX or an XML logbook
 * file, and importing that XML back. Each method that starts a worker thread first fixes the
 * screen orientation and shows mProgressDialog, then reports back through handlerProgress, which
 * dismisses the dialog and refreshes the adapter. mLogbookList is the in-memory model shared by
 * the adapter, the menus, the summary and the exporters. Export scope travels in mExportSelected:
 * -1 means the whole list, -2 the selected rows, and a non-negative value one row index.
 */
package gps.ils.vor.glasscockpit;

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
import android.view.LayoutInflater;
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
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LogbookList extends ListActivity
{
	/**
	 * Set to this activity in onCreate and passed to MyPrefs.SendFileByEmail when the handler
	 * receives SEND_FILE_EMAIL.
	 */
	private Context mContext = null;
	/**
	 * A freshly constructed AircraftItem means no aircraft restriction. The filter button shows
	 * its mRegistration, and GetFilerName turns a blank registration into the "All" label.
	 */
	private AircraftItem mAircraftFilter = new AircraftItem();
	/**
	 * Only mName and mSurname are set from the pilot picker. A blank surname also makes
	 * CalculateSummary mark every per-pilot total as -1 instead of summing them.
	 */
	private PilotItem mPilotFilter = new PilotItem();
	/**
	 * Lower date bound in epoch milliseconds, taken at 00:00 of the picked day in mTimeZone. 0
	 * means no lower bound, and the button then shows an empty label.
	 */
	private long mFromFilter = 0;
	/**
	 * Upper date bound, taken at 23:59:59 of the picked day so that flights during the whole end
	 * day still match. 0 means the range is open-ended.
	 */
	private long mToFilter = 0;
	/**
	 * Sort direction by departure time, persisted as the LogbookSortBy preference. MergeItems and
	 * MergeRows also read it to decide which of two adjacent rows is the earlier one.
	 */
	private boolean mSortAsc = true;
	/**
	 * Export scope, shared between the menu that starts a file-picker activity and the worker
	 * thread started later from onActivityResult. It must therefore be set before the picker is
	 * launched: -1 whole list, -2 selected rows, otherwise a row index.
	 */
	private int mExportSelected = -1;
	/**
	 * Chosen by the UTC/local radio buttons. It decides both mTimeZone and the UTC or LT suffix
	 * that FormatDateTimeToString appends in KML descriptions.
	 */
	private boolean mShowUTC = true;
	/**
	 * GMT when mShowUTC is set, the device default otherwise. It is used for list display, the
	 * date filters and the CSV export, while KML, GPX and the XML logbook use GMT regardless.
	 */
	private TimeZone mTimeZone;
    /**
     * Row layout, used both as the ArrayAdapter resource and for inflating rows in getView.
     */
    private int mRowID = R.layout.logbookrow;
    /**
     * Filled by CalculateSummary on a worker thread and read by DisplaySummaryDlg on the UI thread
     * once DISPLAY_SUMMARY_RESULT arrives, so it must be complete before that message is sent.
     */
    private LogbookSummary mLBSummary;
    /**
     * Assigned by each worker-starting method and cleared by DismissProgress. The handler's
     * DISPLAY_STATUS_INFO and CHANGE_PROGRESS_DIALOG_MSG_RES cases update its message while the
     * worker runs.
     */
    ProgressDialog mProgressDialog;
    /**
     * Ids given to CustomMenu.addMenuItem and switched on in onContextMenuItemPressed.
     * MENUITEM_SHARE_ROOT is passed as the parent id of the export and send entries, so those two
     * are nested under it.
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
	private static final int MENUITEM_SHARE_ROOT = 10013;
	private static final int MENUITEM_ASSIGN_AIRCRAFT_SEL = 10014;
	private static final int MENUITEM_ASSIGN_PILOTS_SEL = 10015;
	/**
	 * Dialog ids for showDialog and onCreateDialog, one per date-filter button.
	 */
	private static final int FROM_DATE_ID = 1;
    private static final int TO_DATE_ID = 2;
	/**
	 * Index of the row opened through EditItem. AddOrUpdateLineInList removes the row at this
	 * index before inserting the reloaded version, so it must still point at the same row when the
	 * editor returns.
	 */
	private int mEditedPos = -1;
	/**
	 * Set by the two date buttons and cleared by the date listeners. A date set only changes a
	 * filter after a button press, and at most once per press.
	 */
	private boolean mFillListBoxAfterDateChanged = false;
	private boolean mHideUI = false;
    
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to route each returned
	 * Intent.
	 */
	private static final int EDIT_ACTIVITY = 10101;
	private static final int PILOT_LIST_ACTIVITY = 10102;
	private static final int AIRCRAFT_LIST_ACTIVITY = 10103;
	private static final int EXPORT_TRACK_ACTIVITY = 10104;
	private static final int EXPORT_HEADER_ACTIVITY = 10105;
	private static final int EXPORT_LOGBOOK_ACTIVITY = 10106;
	private static final int IMPORT_LOGBOOK_ACTIVITY = 10107;
	/**
	 * Field separator of the CSV export. GetExportDateTimeString also writes it between date and
	 * time, so each timestamp fills two columns.
	 */
	private static final String CSV_SEPARATOR = ";";
	/**
	 * Base names of the files written to the temp directory before emailing.
	 * FileOpenActivity.GetPath builds the full path from these together with a format number.
	 */
	private static final String HEADER_EMAIL_FILE_NAME = "header";
	private static final String TRACK_EMAIL_FILE_NAME = "tracks";
	/**
	 * ImportLogbook closes and reopens the logbook database after each multiple of this many
	 * successfully saved rows.
	 */
	private static final int REOPEN_NUM = 40;
	
	// handlerProgress message codes
	private static final int FINISH_LOGBOOK_MULTI_ACTION = 2;
	/**
	 * The worker threads send most of these through MyPrefs.SendMessage. Its string argument
	 * arrives in the bundle under "message", and the integer argument is read back under "total".
	 */
	private static final int SHOW_TOAST = 3;
	private static final int DISPLAY_STATUS_INFO = 4;
	private static final int SCROLL_LIST = 6;
	private static final int ADD_OR_UPDATE_LOGBOOK_LINE_FINISHED = 7;
	private static final int START_LOGBOOK_MULTI_ACTION = 19;
	private static final int DISPLAY_SUMMARY_RESULT = 31;
	private static final int DISPLAY_TIME_FILTERS = 32;
	private static final int SEND_FILE_EMAIL = 36;
	private static final int CHANGE_ORIENTATION = 37;
	private static final int SHOW_TOAST_RES = 47;
	private static final int CHANGE_PROGRESS_DIALOG_MSG_RES = 48;
	
	/**
	 * Created lazily by notifyDataChanged the first time data is ready, after which only
	 * notifyDataSetChanged is called.
	 */
	LogBookAdapter mAdapter = null;
	/**
	 * The list the adapter wraps directly. FillListBox therefore clears and refills this same
	 * object on the UI thread instead of assigning a new list.
	 */
	ArrayList<LogbookItem> mLogbookList = new ArrayList<LogbookItem>();
	/**
	 * Serves both as the ListView's touch listener, whose last swipe direction onListItemClick
	 * reads, and as the holder of the number of selected rows.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	
	/**
	 * Carries the list, swipe detector, filters and filter-button labels across a configuration
	 * change, so the new activity instance can skip reloading from the database. The objects are
	 * handed over by reference.
	 */
	class SavedState
	{
		ArrayList<LogbookItem> mLogbookList = null;
		public SwipeDetector mSwipeDetector = null;
		public String           mAircraftButton = "";
		public String           mPilotButton = "";
		public String           mFromButton = "";
		public String           mUntilButton = "";
		public AircraftItem mAircraftFilter = new AircraftItem();
		public PilotItem mPilotFilter = new PilotItem();
		public long mFromFilter = 0;
		public long mToFilter = 0;
	}
	
	/**
	 * Renders one LogbookItem per row from mLogbookList, colouring the active row, marking
	 * engine-count problems and showing a lock on rows the licence check rejects.
	 */
	class LogBookAdapter extends ArrayAdapter<LogbookItem> 
    {
        LogBookAdapter()
        {
            // The list passed here is the same object getView indexes. Changes to mLogbookList
            // followed by notifyDataSetChanged are therefore what the ListView displays.
            super(LogbookList.this, mRowID, mLogbookList);
        }
       
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	View row = convertView;
        	LogbookItem lbi = mLogbookList.get(position);
 
                /* this is called when the ListView asks for the
                * View for the current row. convertView will be
                * non-null when an existing row View is recycled
                * for us. we can control the contents of that
                * row with the list and position values 
                 */
               if (row == null)
               {
                    
            	   LayoutInflater inflater = getLayoutInflater();
            	   row = inflater.inflate(mRowID, parent, false);
               }
               
               // Selection is kept per item in mSelected (1 selected, 0 not), so the background
               // follows the model even when a row view is recycled.
               if (lbi.mSelected == 1)
       		       row.setBackgroundResource(R.color.list_row_selected);
       	       else
       		       row.setBackgroundResource(R.color.list_row_normal);
               
               TextView labelFrom = (TextView) row.findViewById(R.id.labelFrom);
               labelFrom.setText(lbi.mFrom);
               
               TextView labelTo = (TextView) row.findViewById(R.id.labelTo);
               labelTo.setText(lbi.mTo);
               
               // White by default. The row whose id equals the record LogbookEngine is currently
               // recording gets red date and time text instead.
               int textColor = 0xffffffff;
               
               if (IsRowActive(lbi))
            	   textColor = Color.rgb(0xff, 80, 80);
               
               DisplayDateTime(lbi.mFromDateTime, (TextView) row.findViewById(R.id.labelFromDate), (TextView) row.findViewById(R.id.labelFromTime), textColor);
               DisplayDateTime(lbi.mToDateTime, (TextView) row.findViewById(R.id.labelToDate), (TextView) row.findViewById(R.id.labelToTime), textColor);
              
               TextView planeRegistration = (TextView) row.findViewById(R.id.planeRegistraton);
               planeRegistration.setText(lbi.mAircraft.mRegistration);
               
               TextView planeNameAbbrev = (TextView) row.findViewById(R.id.planeNameAbbrev);
               planeNameAbbrev.setText(lbi.mAircraft.mDesignator);
               
               TextView planeEngineType = (TextView) row.findViewById(R.id.planeEngineType);
               
               // Gliders show "--" in light blue. One engine shows the single-engine label, 2 to
               // 29 engines the multi-engine label, and any other count, for example 0 or 30,
               // shows "not available" in red. CalculateSummary rejects those same counts.
               if (lbi.mAircraft.IsGlider())
               {
            	   planeEngineType.setText("--");
            	   planeEngineType.setTextColor(Color.rgb(136, 205, 250));
            	   planeNameAbbrev.setTextColor(Color.rgb(136, 205, 250));
               }
               else
               { 
            	   if (lbi.mAircraft.mEngineNum == 1)
            	   {
            		   planeEngineType.setText(getString(R.string.logbookList_SingleEngine));
            		   planeEngineType.setTextColor(0xffffffff);
            		   planeNameAbbrev.setTextColor(0xffffffff);
            	   }
            	   else
            	   {
            		   if (TestMultiEngineOK(lbi.mAircraft.mEngineNum))
            		   {
            			   planeEngineType.setText(getString(R.string.logbookList_MultiEngine));
            			   planeEngineType.setTextColor(0xffffffff);
            			   planeNameAbbrev.setTextColor(0xffffffff);
            		   }
            		   else
            		   {
            			   planeEngineType.setText(getString(R.string.dialogs_NotAvailable));
            			   planeEngineType.setTextColor(Color.rgb(0xff,0,0));
            			   planeNameAbbrev.setTextColor(Color.rgb(0xff,0,0));
            		   }
            	   }
               }
            	
            	// Each pilot field is hidden when its text is empty rather than leaving an empty
            	// line in the row.
            	DisplayOrGone((TextView) row.findViewById(R.id.pilot1Name), lbi.mPilot1.mName + ' ' + lbi.mPilot1.mSurname);
            	DisplayOrGone((TextView) row.findViewById(R.id.pilot1Position), PilotItem.GetPositionString(lbi.mPilot1.mPosition));  	
            	DisplayOrGone((TextView) row.findViewById(R.id.pilot2Name), lbi.mPilot2.mName + ' ' + lbi.mPilot2.mSurname);
            	DisplayOrGone((TextView) row.findViewById(R.id.pilot2Position), PilotItem.GetPositionString(lbi.mPilot2.mPosition));

            	TextView textTotalTime = (TextView) row.findViewById(R.id.textTotalTime);
            	// Durations are passed to MyPrefs.FormatHourAndMinute as stored. The CSV and XML
            	// exports format them the same way, and GetDuration parses that hour:minute text
            	// back on import.
            	textTotalTime.setText(MyPrefs.FormatHourAndMinute(lbi.mDurationTotal));
           
            	TextView textNightTime = (TextView) row.findViewById(R.id.textNightTime);
            	textNightTime.setText(MyPrefs.FormatHourAndMinute(lbi.mDurationNight));
            	
            	TextView textIFRTime = (TextView) row.findViewById(R.id.textIFRTime);
            	textIFRTime.setText(MyPrefs.FormatHourAndMinute(lbi.mDurationIFR));
            	
            	TextView textTotalLandings = (TextView) row.findViewById(R.id.textTotalLandings);
            	textTotalLandings.setText(String.format("%d", lbi.mLandingsTotal));
            	
            	TextView textNightLandings = (TextView) row.findViewById(R.id.textNightLandings);
            	textNightLandings.setText(String.format("%d", lbi.mLandingsNight));
            	
            	ImageView lock = (ImageView) row.findViewById(R.id.iconlock);
            	
            	// Rows for which IsItemTrialFree returns false show the lock icon. onListItemClick
            	// refuses to select or edit them, and the summary and exports skip them.
            	if (FIFLicence.IsItemTrialFree(position))
            		lock.setVisibility(View.GONE);
            	else
            		lock.setVisibility(View.VISIBLE);
            	
            	return(row);
        }
    }
	
	/**
	 * Lets Collections.sort use CompareLogbookLine, which needs the outer instance's mSortAsc.
	 */
	class CompareLogBookLine implements Comparator<LogbookItem>
	{
		public int compare(LogbookItem lbi1, LogbookItem lbi2)
		{
			return CompareLogbookLine(lbi1, lbi2);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // FIFActivity.SetScreen is applied before setContentView.
        FIFActivity.SetScreen(this);
        
        // Non-null only when the previous instance returned a SavedState from
        // onRetainNonConfigurationInstance during a configuration change.
        SavedState savedState = (SavedState)getLastNonConfigurationInstance();
     
        setContentView(R.layout.logbooklist);
        MyPrefs.SetListDivider(getListView());
        
        // A long press opens the custom context menu for that row and returns true, so the press
        // is not also delivered as a normal click.
        getListView().setOnItemLongClickListener(
    		new AdapterView.OnItemLongClickListener() 
    		{
    			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
    			{
    				FIFActivity.LongTapAction(100, LogbookList.this);
    				onCreateCustomContextMenu(position);
    				return true;
    			}
    		}
        
        );
        
        mContext = this;
    	
        // LoadPreferences must run first, because SetTimeRadio and DisplayTimeFilterButtons read
        // mShowUTC and mTimeZone.
        LoadPreferences();
    	SetListeners();
    	SetTimeRadio(); 
    	DisplayTimeFilterButtons();
    	
    	mRowID = R.layout.logbookrow;
            
    	// Shows the active date format next to the list header so that the dates in the rows can
    	// be read.
    	TextView tw = (TextView) findViewById(R.id.dateFormat);
        tw.setText(MyPrefs.GetDateFormatString());
       
        // On a fresh start the list is loaded from the database in the background. After a
        // configuration change the retained list, detector, filters and button labels are reused
        // instead.
        if (savedState == null) 
        	FillListBoxThread();
        else
        {
        	mLogbookList = savedState.mLogbookList;
        	mSwipeDetector = savedState.mSwipeDetector;
        	mAircraftFilter = savedState.mAircraftFilter;
        	mPilotFilter = savedState.mPilotFilter;
        	mFromFilter = savedState.mFromFilter;
        	mToFilter = savedState.mToFilter;
        	
        	Button aircraftButton = (Button) findViewById(R.id.aircraftFilter);
        	aircraftButton.setText(savedState.mAircraftButton);
        	
        	Button pilotButton = (Button) findViewById(R.id.pilotFilter);
        	pilotButton.setText(savedState.mPilotButton);
        	
        	Button fromButton = (Button) findViewById(R.id.fromFilter);
        	fromButton.setText(savedState.mFromButton);
        	
        	Button untilButton = (Button) findViewById(R.id.toFilter);
        	untilButton.setText(savedState.mUntilButton);
        	
        	// mAdapter is null in the new instance, so this call creates the adapter over the
        	// restored mLogbookList.
        	notifyDataChanged();
        	displayBottomMenu();
        }
       
        ListView lv = getListView();
        // The swipe detector sees touches before the click, which is how onListItemClick knows the
        // swipe direction.
        lv.setOnTouchListener(mSwipeDetector);
        lv.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The labels are copied as strings from the current buttons, while the list and filter
		// objects are passed by reference to the next instance.
		SavedState state = new SavedState();
		
		state.mLogbookList = mLogbookList;
		state.mSwipeDetector = mSwipeDetector;
		Button aircraftButton = (Button) findViewById(R.id.aircraftFilter);
		state.mAircraftButton = aircraftButton.getText().toString(); 
		
		Button pilotButton = (Button) findViewById(R.id.pilotFilter);
		state.mPilotButton = pilotButton.getText().toString();
    
		Button fromButton = (Button) findViewById(R.id.fromFilter);
		state.mFromButton = fromButton.getText().toString();
		
		Button toButton = (Button) findViewById(R.id.toFilter);
		state.mUntilButton = toButton.getText().toString();
		 
		state.mAircraftFilter = mAircraftFilter;
		state.mPilotFilter = mPilotFilter;
		state.mFromFilter = mFromFilter;
		state.mToFilter = mToFilter;
	            
		return state;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	  
		// Only RESULT_OK results are handled, so cancelling any child activity leaves the list and
		// filters untouched.
		if (resultCode == RESULT_OK)
		{
		   switch (requestCode) 
		   { 
		   case EDIT_ACTIVITY:
			   // The editor returns the saved record's id. The presence of an "Edit" extra marks
			   // an edit of the row at mEditedPos, and its absence marks a new row.
			   AddOrUpdateLineInListThread(data.getExtras().getLong("LogbookID"), data.hasExtra("Edit"));
			   break;
		   case PILOT_LIST_ACTIVITY:
			   // Both name parts must be present before the pilot filter changes. The filter then
			   // matches on those two strings.
			   if (data.hasExtra("PilotName") && data.hasExtra("PilotSurname"))
			   		SelectPilotFilterThread(data.getExtras().getString("PilotName"), data.getExtras().getString("PilotSurname"));
			   break;
		   case AIRCRAFT_LIST_ACTIVITY:
			   if (data.hasExtra("AircraftID"))
			   		SelectAircraftFilterThread(data.getExtras().getLong("AircraftID"));
			   break;
		   case EXPORT_TRACK_ACTIVITY:
			   // The export scope was stored in mExportSelected when the picker was launched, so
			   // only the destination and format come back here.
			   if (data.hasExtra("Directory") && data.hasExtra("FileName") && data.hasExtra("FileType"))
			   {
			   		String directory = data.getExtras().getString("Directory");
			   		String filename = data.getExtras().getString("FileName");
			   		int filetype = data.getExtras().getInt("FileType");
			   		ExportTrackThread(directory, filename, filetype);
			   }
			   break;
		   case EXPORT_HEADER_ACTIVITY:
			   if (data.hasExtra("Directory") && data.hasExtra("FileName"))
			   {
			   		ExportHeaderThread
				   	(
			   				data.getExtras().getString("Directory"),
			   				data.getExtras().getString("FileName"),
			   				data.getExtras().getInt("FileType")
			   		);		
				}
			   break;
		   case EXPORT_LOGBOOK_ACTIVITY:
			   if (resultCode == RESULT_OK && data.hasExtra("FileName"))
		       {
				   ExportLogbookThread
				   (
						data.getExtras().getString("Directory"), 
						data.getExtras().getString("FileName"),
						data.getExtras().getInt("FileType")
		           );
		       }
			   break;
			   
		   case IMPORT_LOGBOOK_ACTIVITY:
			   if (resultCode == RESULT_OK && data.hasExtra("FileName"))
		       {
				   // Only the presence of the "Overwrite" extra is tested; its value is not read.
				   boolean overWrite = false;
				  
				   if (data.hasExtra("Overwrite"))
					   overWrite = true;
				   
				   ImportLogbookThread
				   (
						data.getExtras().getString("Directory"), 
						data.getExtras().getString("FileName"),
						overWrite
		           );
		       }
			   break;
		   default:
			   break;
		   }
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The custom menu dialog replaces the system options menu. Returning false keeps the
		// system menu from opening.
		prepareOptionsMenu(true);
		return false;
	}
	
	private void prepareOptionsMenu(boolean vibrate)
	{
		if (vibrate)
			FIFActivity.LongTapAction(100, this);
		
		// The menu is inflated from R.menu.logbookmenu into a CustomMenu and shown only when it
		// yields at least one item.
		CustomMenu cm = new CustomMenu(this);
		
		cm.setType(1);
		cm.setColumnNum(2, 2);
		cm.setInteligentLandscape(true);
		
		if (cm.createMenu(R.menu.logbookmenu))
		{
			if (cm.getItemNum() > 0)
			{
				// Exactly one of the two sort entries is marked selected, reflecting the current
				// mSortAsc.
				cm.findItem(R.id.sortAscent).setSelected(mSortAsc);
				cm.findItem(R.id.sortDescent).setSelected(!mSortAsc);
				
				openOptionsCustomMenu(cm);
		    }
		}
	}
	
	private void openOptionsCustomMenu(CustomMenu cm)
	{
		// When isAlreadyOpened reports true, the new dialog is not shown, so a repeated tap does
		// not stack a second menu over the first.
		if (!CustomMenuDlg.isAlreadyOpened())
		{
			CustomMenuDlg dlg = new CustomMenuDlg
					(
							this, 
							cm, 
							-1,
							new CustomMenuDlg.OnMenuItemClickListener()
							{
								public void menuItemPressed(int id, int pos) 
								{
									onCustomMenuItemPressed(id, pos);
								}
							},
							new CustomMenuDlg.OnDetachedFromWindow()
							{
								public void detachedFromWindow() {}
							},
							mHideUI
				    );
			dlg.setTitleBarVisibility(1);
			
			// Showing a dialog on a finishing activity is skipped. The same guard appears before
			// every dialog.show in this class.
			if (!isFinishing())
				dlg.show();
		}
	}
	
	private void onCustomMenuItemPressed(int id, int pos)
	{
		switch (id)
		{
		case R.id.additem:AddItemDlg(-1);break;
		case R.id.sortAscent:ReSort(true);break;
		case R.id.sortDescent:ReSort(false);break;
		case R.id.summary:DisplaySummaryDlgThread(false);break;
		case R.id.importLogbook:StartImportActivity();break;
		case R.id.exportAll:ExportDialog(-1);break;
		default:break;
		}
	}
	
	/**
	 * Builds one of two menus. With no rows selected it shows actions for the pressed row; with
	 * any selection it shows bulk actions that use -2 as the scope.
	 */
	public void onCreateCustomContextMenu(final int pos)
	{
		LogbookItem lbi = mLogbookList.get(pos);
		
        CustomMenu cm = new CustomMenu(this);
		
		cm.setType(1);
		cm.setInteligentLandscape(true);
		
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			// The title shows the departure date and time in mTimeZone only when a departure time
			// exists (non-zero).
			if (lbi.mFromDateTime > 0)
			{
				Date date = new Date(lbi.mFromDateTime);
				Calendar cal = Calendar.getInstance(mTimeZone);
				cal.setTime(date);
				cm.setRootTitle(MyPrefs.FormatDate(cal) + " " + MyPrefs.FormatHourAndMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));	
			}
			
			// The active (recording) row offers only showing or hiding its track. Editing,
			// merging, exporting and deleting stay unavailable while it records.
			if (IsRowActive(lbi))
			{
				cm.addMenuItem(MENUITEM_SHOW_TRACK, -1, getString(R.string.LogbookList_ShowTrack), "", R.drawable.icon_display_white);
				cm.addMenuItem(MENUITEM_HIDE_TRACK, -1, getString(R.string.LogbookList_HideTrack), "", R.drawable.icon_hide_white);
			}
			else
			{
				// Offers Hide when this row's track is the one OpenGLTrack is set to show, and
				// Show otherwise.
				if (! (lbi.mID == OpenGLTrack.mLogbookToShowID))
					cm.addMenuItem(MENUITEM_SHOW_TRACK, -1, getString(R.string.LogbookList_ShowTrack), "", R.drawable.icon_display_white);
				else
					cm.addMenuItem(MENUITEM_HIDE_TRACK, -1, getString(R.string.LogbookList_HideTrack), "", R.drawable.icon_hide_white);
						
				cm.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
				// Merging pairs a row with the next one, so the entry is disabled on the last row.
				// With three rows it is enabled at positions 0 and 1 and disabled at 2.
				cm.addMenuItem(MENUITEM_MERGE, -1, getString(R.string.LogbookList_MergeWithNext),  "", R.drawable.icon_merge_white).setEnabled(((pos < mLogbookList.size()-1)  ? true : false));
				cm.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
				cm.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
				cm.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				cm.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
				cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
			}
		}
		else
		{
			// With one selected row the title is a fixed string; for more,
			// MyPrefs.GetSelectedItemsMenu builds it from the count.
			if (mSwipeDetector.GetSelectedNum() == 1)
				cm.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else
				cm.setRootTitle(MyPrefs.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));
			
		    cm.addMenuItem(MENUITEM_SUMMARY_SEL, -1, getString(R.string.ContextMenu_Summary), "", R.drawable.icon_sumary_white);
		    cm.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
		    cm.addMenuItem(MENUITEM_ASSIGN_PILOTS_SEL, -1, getString(R.string.logbookList_AssignPilots), "", R.drawable.icon_pilot_white);
			cm.addMenuItem(MENUITEM_ASSIGN_AIRCRAFT_SEL, -1, getString(R.string.logbookList_AssignAircraft), "", R.drawable.icon_aircrafts_white);
			cm.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
			cm.addMenuItem(MENUITEM_EXPORT_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			cm.addMenuItem(MENUITEM_SEND_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
		    cm.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		
		if (cm.getItemNum() > 0)
			openCustomContextCustomMenu(cm, pos);
	}
	
	private void openCustomContextCustomMenu(CustomMenu cm, int pos)
	{
		if (!CustomMenuDlg.isAlreadyOpened())
		{
			// The row position is passed to the dialog and handed back in menuItemPressed, which
			// is how onContextMenuItemPressed knows the row.
			CustomMenuDlg dlg = new CustomMenuDlg
					(
							this, 
							cm, 
							pos,				
							new CustomMenuDlg.OnMenuItemClickListener()
							{
								public void menuItemPressed(int id, int pos) 
								{
									onContextMenuItemPressed(id, pos);
								}
							},
							new CustomMenuDlg.OnDetachedFromWindow()
							{
								public void detachedFromWindow() {}
							},
							mHideUI
				    );
			dlg.setTitleBarVisibility(1);
			
			if (!isFinishing())
				dlg.show();
		}
	}
	
	private void onContextMenuItemPressed(int id, final int pos)
	{
		// The row is looked up even for bulk actions; those ignore it and work on mSelected flags
		// through the -2 scope.
		LogbookItem lbi = mLogbookList.get(pos);
		
		switch (id)
		{
		case MENUITEM_DELETE:
		    {
		    	// Deletion of a single row needs a confirmation, and only OK starts
		    	// DeleteItemThread for that position.
		    	MessageDlg dlg = new MessageDlg
				(
						LogbookList.this, 
						new MessageDlg.CancelListener()
						{
							public void cancelPressed() {}
						}, 
						new MessageDlg.OKListener() 
						{
							public void okPressed(String text)
							{
								DeleteItemThread(pos);
							}
						},
						mHideUI
				);
		    	dlg.setTitle(R.string.dialogs_Delete);
		    	dlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		    	dlg.setTitleIcon(R.drawable.stop);
		    	
		    	if (!isFinishing())
		    		dlg.show();
		    }
		    break;
		case MENUITEM_EDIT:EditItem(lbi.mID, pos);break;
		case MENUITEM_MERGE:MergeItems(pos);break;
		case MENUITEM_EXPORT:ExportDialog(pos);break;
		case MENUITEM_SEND:SendDialog(pos);break;
		case MENUITEM_SELECT_ALL:SelectAll();break;
		case MENUITEM_SUMMARY_SEL:DisplaySummaryDlgThread(true);break;
		case MENUITEM_EXPORT_SEL:ExportDialog(-2);break;
		case MENUITEM_SEND_SEL:SendDialog(-2);break;
		case MENUITEM_DELETE_SEL:deleteSelected();break;
        case MENUITEM_SHOW_TRACK:ShowTrack(pos);break;
        case MENUITEM_HIDE_TRACK:HideTrack();break;
        case MENUITEM_ASSIGN_PILOTS_SEL:assignPilotsDlg(-2);break;
        case MENUITEM_ASSIGN_AIRCRAFT_SEL:assignAircraft(-2);break;
		}
	}
	
	private void deleteSelected()
	{
		// One selected row uses the single-item question. More rows get a message built with the
		// count, for example "... 3 ... ?".
		String msg = getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		
		if (mSwipeDetector.GetSelectedNum() > 1)
			msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
		
		MessageDlg dlg = new MessageDlg
		(
				LogbookList.this, 
				new MessageDlg.CancelListener() 
				{
					public void cancelPressed() {}
				}, 
				new MessageDlg.OKListener() 
				{
					public void okPressed(String text) 
					{
						DeleteSelectedItemThread();
					}
				},
				mHideUI
		);
    	dlg.setTitle(R.string.dialogs_Delete);
    	dlg.setMessage(msg);
    	dlg.setTitleIcon(R.drawable.stop);
    	
    	if (!isFinishing())
    		dlg.show();
	}
	
	/**
	 * Selects every row except the active one and resets the count to the number selected. With
	 * five rows, one of them recording, four end up selected and the count becomes 4.
	 */
	private void SelectAll()
	{
		try	
		{
			int selNum = 0;
			for (LogbookItem lbi : mLogbookList) 
			{
				if (IsRowActive(lbi))
				{
					lbi.mSelected = 0;
				}
				else
				{
					lbi.mSelected = 1;
					selNum++;
				}
			}
			// The count is replaced rather than incremented, so rows selected earlier are not
			// counted twice.
			mSwipeDetector.SetSelectedNum(selNum);
			notifyDataChanged();
			displayBottomMenu();
		}
		catch (Exception e){}
	}
	
	/**
	 * Offers three export kinds for the given scope: logbook XML, CSV headers and tracks. Each one
	 * stores the scope in mExportSelected and opens the file picker.
	 */
	private void ExportDialog(final int selected)
    {
		CustomMenu cm = new CustomMenu(this);
		
		switch (selected)
		{
		case -1:cm.setRootTitle(getString(R.string.logbooklist_exportWholeList));break;
		case -2:	
			if (mSwipeDetector.GetSelectedNum() == 1)
				cm.setRootTitle(getString(R.string.logbooklist_exportTappedRow));
			else
		        cm.setRootTitle(getString(R.string.logbooklist_export) + " " + mSwipeDetector.GetSelectedNum() + " " + getString(R.string.logbooklist_row));
			break;
		default:
			// A row index outside the list closes nothing and shows nothing; the method simply
			// returns.
			if (selected < 0 || selected >= mLogbookList.size())
				return;
			
			cm.setRootTitle(getString(R.string.logbooklist_exportTappedRow));
		}
		// Menu item ids follow this array order: 0 logbook, 1 headers (CSV), 2 tracks. They are
		// mapped below.
		String[] menuItems = {getString(R.string.logbooklist_exportLogbook), getString(R.string.logbooklist_exportHeaders), getString(R.string.logbooklist_exportTracks)};
		
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setItems(menuItems);
		
		CustomMenuDlg dlg = new CustomMenuDlg
		(
				this, 
				cm, 
				-1,
				new CustomMenuDlg.OnMenuItemClickListener()
				{
					public void menuItemPressed(int id, int pos) 
					{
						switch (id)
						{
						case 0:StartExportActivity(selected);break;
						case 1:StartExportCSVActivity(selected);break;
						case 2:StartSaveTrackActivity(selected);break;
						default:break;
						}
					}
				},
				new CustomMenuDlg.OnDetachedFromWindow()
				{
					public void detachedFromWindow() {}
				},
				mHideUI
	    );
		dlg.setTitleBarVisibility(1);
		
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * Like ExportDialog, but writes to the temp directory and emails the file. Tracks are sent as
	 * format 0, which ExportTrack turns into KML, or format 2, which it turns into GPX.
	 */
	private void SendDialog(final int selected)
    {
		CustomMenu cm = new CustomMenu(this);
		
		switch (selected)
		{
		case -1:cm.setRootTitle(getString(R.string.logbooklist_sendWholeList));break;
		case -2:	
			if (mSwipeDetector.GetSelectedNum() == 1)
				cm.setRootTitle(getString(R.string.logbooklist_sendTappedRow));
			else
				cm.setRootTitle(getString(R.string.logbooklist_send) + " " + mSwipeDetector.GetSelectedNum() + " " + getString(R.string.logbooklist_row));
			break;
		default:
			if (selected < 0 || selected >= mLogbookList.size())
				return;
			
			cm.setRootTitle(getString(R.string.logbooklist_sendTappedRow));
		}
		String[] menuItems = {getString(R.string.logbooklist_exportHeaders), getString(R.string.logbooklist_exportTracksKML), getString(R.string.logbooklist_exportTracksGPX)};
		
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setItems(menuItems);
		
		CustomMenuDlg dlg = new CustomMenuDlg
		(
				this, 
				cm, 
				-1,
				new CustomMenuDlg.OnMenuItemClickListener()
				{
					public void menuItemPressed(int id, int pos) 
					{
						switch (id)
						{
						case 0:SendHeaderThread(selected, 3);break;
						case 1:SendTrackThread(selected, 0);break;
						case 2:SendTrackThread(selected, 2);break;
						default:break;
						}
					}
				},
				new CustomMenuDlg.OnDetachedFromWindow()
				{
					public void detachedFromWindow() {}
				},
				mHideUI
	    );
		dlg.setTitleBarVisibility(1);
		
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * Records the position before opening the editor, so the returned record can replace the row
	 * at that index.
	 */
	public void EditItem(long id, int position)
	{
		mEditedPos = position;
		AddItemDlg(id);
	}
	
	/**
	 * The meaning of a tap depends on the last swipe direction. An LR swipe deselects a selected
	 * row or otherwise opens it for editing; an RL swipe selects an unselected row. Other actions,
	 * and taps on the active row, do nothing.
	 */
	@Override
	public void onListItemClick(ListView list, View view, final int position, long id)
	{
		LogbookItem lbi = mLogbookList.get(position);
		
		if (!IsRowActive(lbi))
    	{
			if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
			{
				// Rows the licence check rejects open the licence dialog instead of changing
				// selection or opening the editor.
				if (!FIFLicence.IsItemTrialFree(position))
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				else
				{
					if (lbi.mSelected == 1)
					{
						lbi.mSelected = 0;
						
						// Calling getView with the row's existing view redraws just that row in
						// its new selection colour, without a full adapter refresh.
						list.getAdapter().getView(position, view, list);
						
						mSwipeDetector.DecreaseSelectedNum();
						displayBottomMenu();
					}
					else
					{
						EditItem(lbi.mID, position);
					}
				}
			}
			else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
			{
				if (!FIFLicence.IsItemTrialFree(position))
					FIFLicence.showLicenceDlg(this, this, mHideUI);
				else
				{
					if (lbi.mSelected == 0)
					{
						lbi.mSelected = 1;
						
						list.getAdapter().getView(position, view, list);
						
						mSwipeDetector.IncreaseSelectedNum();
						displayBottomMenu();
					}
				}
			}
    	}
	}
	
	private void DisplayTimeFilterButtons()
	{
		DisplayTimeFilterButton(mFromFilter, R.id.fromFilter);
		DisplayTimeFilterButton(mToFilter, R.id.toFilter);
	}
	
	/**
	 * A 0 value, meaning no filter, clears the label. Otherwise only the date part, in mTimeZone,
	 * is shown.
	 */
	private void DisplayTimeFilterButton(long dateTime, int id)
	{
		Button button = (Button) findViewById(id);
		
		if (dateTime == 0)
			button.setText("");
		else
		{
			Date date = new Date(dateTime);
            Calendar cal = Calendar.getInstance(mTimeZone);
			cal.setTime(date);
			button.setText(MyPrefs.FormatDate(cal));
		}
	}
	
	/**
	 * A long press on any filter button clears that filter and reloads the list from the database.
	 * A short press is wired in the layout to the on...Pressed methods.
	 */
	private void SetListeners()
	{
		Button aircraftButton = (Button) findViewById(R.id.aircraftFilter);
		
		aircraftButton.setOnLongClickListener(
				new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						FIFActivity.LongTapAction(100, LogbookList.this);
						RemoveAircraftFilter();
						FillListBoxThread();
						return true;
					}
		});
		
		Button pilotButton = (Button) findViewById(R.id.pilotFilter);
		
		pilotButton.setOnLongClickListener(
				new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						FIFActivity.LongTapAction(100, LogbookList.this);
						RemovePilotFilter();
						FillListBoxThread();
						return true;
					}
		});
		
		Button fromButton = (Button) findViewById(R.id.fromFilter);
		
		fromButton.setOnLongClickListener(
				new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						FIFActivity.LongTapAction(100, LogbookList.this);
						RemoveTimeFrom();
						FillListBoxThread();
						return true;
					}
		});
		
		Button toButton = (Button) findViewById(R.id.toFilter);
		
		toButton.setOnLongClickListener(
				new View.OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						FIFActivity.LongTapAction(100, LogbookList.this);
						RemoveTimeTo();
						FillListBoxThread();
						return true;
					}
		});
	}
	
	/**
	 * Compares the row id with the id LogbookEngine reports as being recorded. The active row is
	 * protected from selection, merging and bulk deletion paths.
	 */
	private boolean IsRowActive(LogbookItem lbi)
	{ 
		return (lbi.mID == LogbookEngine.GetRecordedID());
	}
	
	/**
	 * Accepts 2 to 29 engines. For example 2 and 29 pass, while 1, 30 and 0 fail; single-engine
	 * aircraft are handled separately before this test.
	 */
	private boolean TestMultiEngineOK(int engineNum)
	{
		return (engineNum > 1 && engineNum < 30);
	}
	
	private void DisplayOrGone(TextView tw, String text)
	{
		if (text.length() != 0)
		{
		  tw.setVisibility(View.VISIBLE);
		  tw.setText(text);
		}
		else
			tw.setVisibility(View.GONE);
	}
	
	/**
	 * Both views get the colour even when the time is 0, in which case the texts are cleared.
	 */
	private void DisplayDateTime(long dateTime, TextView twDate, TextView twTime, int color)
	{
		twDate.setTextColor(color);
		twTime.setTextColor(color);
		
		if (dateTime == 0)
		{
			twDate.setText("");	
			twTime.setText("");
		}
		else
		{
			Date date = new Date(dateTime);
            Calendar cal = Calendar.getInstance(mTimeZone);
			cal.setTime(date);
			twDate.setText(MyPrefs.FormatDate(cal));
			twTime.setText(MyPrefs.FormatHourAndMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
		}
	}
	
	/**
	 * A blank or whitespace-only filter shows the "All" label. For example an empty pilot filter
	 * yields " ", which trims to empty.
	 */
	private String GetFilerName(String filter)
	{
		if (filter.trim().length() == 0)
			return getString(R.string.logbookList_All);
		else
			return filter;
	}
	
	/**
	 * The orientation is restored even when no dialog is showing, pairing with the
	 * FixCurrentOrientation call made before each worker thread starts.
	 */
	private void DismissProgress()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing()) 
    	{
    		try{ mProgressDialog.dismiss(); mProgressDialog = null; } catch (Exception e) {}
    	}
		
		FIFActivity.SetRequestOrientation(this);
	}
    
    /**
     * Created as a field of the activity, so it is bound to the UI thread's looper. It is the only
     * path by which the worker threads touch dialogs, toasts and views.
     */
    Handler handlerProgress = new Handler() 
    {
  		public void handleMessage(Message msg) 
  		{
  			String text = msg.getData().getString("message");
  			
			if (text == null)
				text = "";
			
  			// Stays -1 unless a message carries a position, which keeps the FINISH path below from
  			// scrolling.
  			int total = -1;
  			
  			switch (msg.what)
  			{
  			case DISPLAY_STATUS_INFO:
  				{
  					try 
            		{
                        mProgressDialog.setMessage(text);
                    } 
            		catch (Exception e) 
            		{
                        e.printStackTrace();
                    }
  				}
  			break;
  			case SHOW_TOAST:InfoEngine.Toast(LogbookList.this, text, Toast.LENGTH_LONG);break;
  			case CHANGE_ORIENTATION:
  				{
  					DismissProgress();
  					FIFActivity.SetRequestOrientation(LogbookList.this);
  					displayBottomMenu();
  				}
  				break;
  			case DISPLAY_SUMMARY_RESULT:
  				{
  					DismissProgress();
  					
  					DisplaySummaryDlg();
  				}
  				break;
  			case SEND_FILE_EMAIL:
	  			{
	  				DismissProgress();		
	  				
              		MyPrefs.SendFileByEmail(mContext, text, getString(R.string.app_name));
	  			}
	  			break; 
  			// Deliberately falls through into FINISH_LOGBOOK_MULTI_ACTION after reading the new
  			// row's index, so an added row gets the same refresh plus a scroll to its position.
  			case ADD_OR_UPDATE_LOGBOOK_LINE_FINISHED: total = msg.getData().getInt("total");
  			case FINISH_LOGBOOK_MULTI_ACTION:
  				{
	  				notifyDataChanged();
	  				
	  				if (total >= 0)
	  					setSelection(total);
	  				
  					DismissProgress();
  					
  					// The filter labels are rewritten after each reload because the filters may
  					// have changed while the list was being loaded.
  					Button aircraftButton = (Button) findViewById(R.id.aircraftFilter);
  					aircraftButton.setText(GetFilerName(mAircraftFilter.mRegistration));
  					
  					Button pilotButton = (Button) findViewById(R.id.pilotFilter);
  					pilotButton.setText(GetFilerName(mPilotFilter.mName + " " + mPilotFilter.mSurname));
  					
  					displayBottomMenu();
  				}
  				break;
  			case DISPLAY_TIME_FILTERS:DisplayTimeFilterButtons();break;
  			case SCROLL_LIST:total = msg.getData().getInt("total");setSelection(total);break;
  			case SHOW_TOAST_RES:int re = msg.getData().getInt("total");InfoEngine.Toast(LogbookList.this, getString(re), Toast.LENGTH_LONG);break;
  			case CHANGE_PROGRESS_DIALOG_MSG_RES:if (mProgressDialog != null){mProgressDialog.setMessage(getString(msg.getData().getInt("total")));}break;
  			case START_LOGBOOK_MULTI_ACTION:FillListBoxThread();break;
  			}
  		}
  	};
  	
  	/**
  	 * The first call creates the adapter and attaches it; later calls only notify it. This is why
  	 * onCreate after a configuration change, where mAdapter is null, can call it directly.
  	 */
  	private void notifyDataChanged()
  	{
  		if (mAdapter == null)
  		{
  			mAdapter = new LogBookAdapter();
  			setListAdapter(mAdapter);
  		}
  		else
  		{
  			mAdapter.notifyDataSetChanged();
  		}
  	}
  	
    /**
     * Reloads the list on a worker thread, using the current filters and sort order, behind a
     * "filling" progress dialog.
     */
    private void FillListBoxThread()
    {
    	FIFActivity.FixCurrentOrientation(this);	
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait),true);
    	
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			FillListBox();
    			
    			// Sent after FillListBox has queued its list swap on the UI thread, so the
    			// handler's refresh sees the new rows and the old selection count is already
    			// reset.
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
    }
    
    /**
     * Reads all matching rows through a database cursor into a local list off the UI thread. If
     * the database cannot be opened, the empty local list still replaces the displayed rows.
     */
    private void FillListBox()
    {
    	final ArrayList<LogbookItem> list = new ArrayList<LogbookItem>();
    	
    	Logbook logbook = new Logbook();
    	
    	if (logbook.Open(false))
    	{
    		// Filtering by aircraft, pilot and date range and the sort direction are all applied
    		// by the database query, not in memory.
    		Cursor cursor = logbook.GetLogbookCursor(mAircraftFilter, mPilotFilter, mFromFilter, mToFilter, mSortAsc);
    		
    		if (cursor != null)
    		{
    			cursor.moveToFirst();
    			
    			while (!cursor.isAfterLast())
        		{
    				LogbookItem lbi = new LogbookItem();
    						
        			// FillLogbookItem fills the item from the cursor's current row; the cursor is
        			// then advanced until isAfterLast.
        			logbook.FillLogbookItem(lbi, cursor, true);
        			
        			list.add(lbi);
        				
        			cursor.moveToNext();
        		}
    			cursor.close();
    		}        		
    		logbook.Close();
    	}	
    	
    	// The adapter reads mLogbookList on the UI thread, so the list is swapped in there.
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			mLogbookList.clear();
    			mLogbookList.addAll(list);
    			mSwipeDetector.ResetSelectedNum();
    			notifyDataChanged();
    		}
    	});
    }
    
	/**
	 * Starts the editor; an id of -1 is what AddItem passes for a new record.
	 */
	private void AddItemDlg(long logBookID) 
    {
    	Intent i = new Intent(this, LogbookEdit.class);
    	i.putExtra("LogbookID", logBookID);
		startActivityForResult(i, EDIT_ACTIVITY); 
    }
    
    public void onAircraftFilterPressed(View v)
    {
    	Intent i = new Intent(this, AircraftList.class);
    	// The flag lets the child list return a chosen item, which arrives in onActivityResult as
    	// AircraftID or PilotName and PilotSurname.
    	i.putExtra("SelectItemPossible", true);
		startActivityForResult(i, AIRCRAFT_LIST_ACTIVITY); 
    }
    
    public void onPilotFilterPressed(View v)
    {
    	Intent i = new Intent(this, PilotList.class);
    	i.putExtra("SelectItemPossible", true);
		startActivityForResult(i, PILOT_LIST_ACTIVITY); 
    }
    
    /**
     * Looks up the aircraft synchronously on the UI thread and only then reloads the list. An
     * unknown id gives null, which is replaced by an empty AircraftItem, so no aircraft filter
     * applies.
     */
    public void SelectAircraftFilterThread(final long id)
    {
    	Logbook logbook = new Logbook();
    	
    	if (!logbook.Open(false))
    		InfoEngine.Toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
    	else
    	{
    		mAircraftFilter = logbook.GetAircraft(id);
    		
    		if (mAircraftFilter == null)
    			mAircraftFilter = new AircraftItem();
    		
    		logbook.Close();
    		
    		FillListBoxThread();
    	}
    }
    
    /**
     * Mutates the existing filter object rather than replacing it; the reload then uses the new
     * name parts.
     */
    private void SelectPilotFilterThread(String pilotName, String pilotSurname)
    {
    	mPilotFilter.mName = pilotName;
    	mPilotFilter.mSurname = pilotSurname;
    	FillListBoxThread();
    }
    
    private void RemoveAircraftFilter()
    {
    	mAircraftFilter = new AircraftItem();
    }
    
    private void RemovePilotFilter()
    {
    	mPilotFilter = new PilotItem();
    } 
    
    /**
     * Saves the UTC choice, switches the time zone and clears both date filters, because their
     * millisecond bounds were computed for whole days in the old zone.
     */
    public void onChangeTimeFormatPressed(View v)
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	RadioButton rb = (RadioButton) findViewById(R.id.rbUTC);
    	editor.putBoolean("LogBookShowUTC", rb.isChecked());
    	editor.commit();
    	
    	if (rb.isChecked())
    	{
    		mShowUTC = true;
            mTimeZone = TimeZone.getTimeZone("GMT");
    	}
    	else
    	{
    		mShowUTC = false;
            mTimeZone = TimeZone.getDefault();
    	}
    	
    	RemoveTimeFrom();
    	RemoveTimeTo();
    	
    	FillListBoxThread();
    }
    
    /**
     * Both preferences default to true, so a first run shows UTC times in ascending order.
     */
    private void LoadPreferences()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	 
    	if (prefs.getBoolean("LogBookShowUTC", true))
    	{
    		mShowUTC = true;
            mTimeZone = TimeZone.getTimeZone("GMT");
    	}
    	else
    	{
    		mShowUTC = false;
            mTimeZone = TimeZone.getDefault();
    	}
    	
    	mSortAsc = prefs.getBoolean("LogbookSortBy", true);
    }
    
    /**
     * Checks the radio button that matches the loaded preference.
     */
    private void SetTimeRadio()
    {
    	RadioButton rb = null;
    	
    	if (mShowUTC)
    		rb = (RadioButton) findViewById(R.id.rbUTC);
    	else
    		rb = (RadioButton) findViewById(R.id.rbLT);
    	
    	rb.setChecked(true);
    }
    
    /**
     * Reloads one saved record after the editor returns. Only a newly added row is scrolled to; an
     * edit ends with the plain FINISH refresh.
     */
    private void AddOrUpdateLineInListThread(final long id, final boolean isEdit)
    {
    	FIFActivity.FixCurrentOrientation(this);
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			int total = AddOrUpdateLineInList(id, isEdit);
    			
    			if (total >= 0 && !isEdit)
    				MyPrefs.SendMessage(ADD_OR_UPDATE_LOGBOOK_LINE_FINISHED, total, handlerProgress, "");
    			else
    				MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
    }
    
    /**
     * Reloads the record by id, replaces or appends it, re-sorts and returns its new index, or -1
     * if the database did not open. For example, editing position 2 of 4 rows removes it (3 left),
     * adds the reloaded row (4) and, after sorting, returns wherever its departure time places it.
     */
    private int AddOrUpdateLineInList(final long id, final boolean isEdit)
    {
    	int total = -1;
    	
    	Logbook logbook = new Logbook();
    	
    	if (logbook.Open(false))
    	{
    		LogbookItem lbi = logbook.GetLogbookItem(id);
    		logbook.Close();
    		
    		// An add never removes a row, even if mEditedPos still holds an index from an earlier
    		// edit.
    		if (isEdit && mEditedPos >= 0)
    			mLogbookList.remove(mEditedPos);
    		
    		mLogbookList.add(lbi);
    		
    		SortArray();
    		
    		// indexOf finds the object by equals, which for the reloaded item gives its position
    		// after sorting.
    		total = mLogbookList.indexOf(lbi);
    	}
    	
    	return total;
    }
    
    /**
     * Orders by departure time only. Ascending, departure times 100 and 200 give -1; descending,
     * they give 1; equal times give 0, and because Collections.sort is stable such rows keep their
     * relative order.
     */
    private int CompareLogbookLine(LogbookItem lbi1, LogbookItem lbi2)
    {    	
    	if (mSortAsc)
    	{
		   if (lbi1.mFromDateTime < lbi2.mFromDateTime) 
			   return -1;
		   else if (lbi1.mFromDateTime > lbi2.mFromDateTime) 
			   return 1;
    	}
    	else
    	{
    	   if (lbi1.mFromDateTime > lbi2.mFromDateTime) 
			   return -1;
		   else if (lbi1.mFromDateTime < lbi2.mFromDateTime) 
			   return 1;	
    	}
	    
    	return 0;
    }
    
    /**
     * Sorts mLogbookList in place using the current direction; any exception is printed and the
     * list stays as it was.
     */
    private void SortArray()
    {
    	CompareLogBookLine clbl = new CompareLogBookLine();

    	try
    	{
    		Collections.sort(mLogbookList, clbl);
    	}
    	catch (ArrayIndexOutOfBoundsException e)
    	{
    		e.printStackTrace();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Deletes one row from the database on a worker thread, then removes it from the list on the
     * UI thread. On failure a toast is shown instead; either way FINISH refreshes the screen.
     */
    private void DeleteItemThread(final int position)
    {
    	FIFActivity.FixCurrentOrientation(this);
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			int result = DeleteItem(position);
    			
    			// Any count above zero counts as success; 0 and the -1 returned when the database
    			// cannot be opened both produce the error toast.
    			if (result > 0)
    	    	{
    				// The row is removed on the UI thread together with the adapter refresh.
    				runOnUiThread(new Runnable()
    				{
    					public void run()
    					{
    						mLogbookList.remove(position);
    						notifyDataChanged();
    					}
    				});
    	    	}
    	    	else
    	    	{
    	    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_DeletingError));
    	    	}
    			
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
    }
    
    /**
     * Returns the value of DeleteLogbookRow for the row's id, or -1 if the database could not be
     * opened.
     */
    private int DeleteItem(int position)
    {
    	int deletedNum = -1;
    	
    	Logbook logbook = new Logbook();
    	
    	if (logbook.Open(false))
    	{
    		LogbookItem lbi = mLogbookList.get(position);
    		deletedNum = logbook.DeleteLogbookRow(lbi.mID, true);
    		logbook.Close();
    	}
    	
    	return deletedNum;
    }
    
    /**
     * Deletes all selected rows on a worker thread; the FINISH message afterwards refreshes the
     * list and hides the selection bar once the count reaches zero.
     */
    private void DeleteSelectedItemThread()
    {
    	FIFActivity.FixCurrentOrientation(this);
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			// A result of 0 (nothing deleted) or -1 (database not opened) gives the error
    			// toast.
    			if (DeleteSelectedItems() <= 0)
    	    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_DeletingError));
    			
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
    }
    
    /**
     * Walks the list from the end, so removing index i does not shift rows not yet visited. For
     * example, with rows 1 and 3 selected, index 3 is removed first and index 1 is still the right
     * row.
     */
    private int DeleteSelectedItems()
    {
    	int deletedNum = 0;
    	
    	Logbook logbook = new Logbook();
    	
    	if (logbook.Open(false))
    	{
    		for (int i = mLogbookList.size()-1; i >= 0; i--)
    		{
	    		LogbookItem lbi = mLogbookList.get(i);
	    		
	    		if (lbi.mSelected == 1)
	    		{
	    			int r = logbook.DeleteLogbookRow(lbi.mID, true);
	    			
	    			// Stops at the first failed deletion. Rows deleted before that stay removed
	    			// from both database and list, and the count returned is how many went.
	    			if (r < 0)
	    			{
	    				MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_DeletingError));
	    				break;
	    			}
	    			
	    			deletedNum++;
	    			mSwipeDetector.DecreaseSelectedNum();
	    			mLogbookList.remove(i);
	    			
	    		}
    		}
    		logbook.Close();
    	}
    	else
    		deletedNum = -1;
    	
    	return deletedNum;
    }
    
    /**
     * Returns a calendar in mTimeZone, set to the given time or left at the current time when the
     * value is 0, so an unset filter opens the picker on today.
     */
    public Calendar GetCalendar(long time)
    {
    	Calendar cal = Calendar.getInstance(mTimeZone);
    	
		if (time != 0)
		{
			Date date = new Date(time);
			cal.setTime(date);
		}
		
		return cal;
    }
    
    /**
     * Builds the date picker for a filter, starting from the filter's current date or today when
     * the filter is 0.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;   
        Calendar cal = null;
        
        switch (id) 
        {
        case FROM_DATE_ID:
        	cal = GetCalendar(mFromFilter);
            dialog = new DatePickerDialog(this, dateFromPickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            break;
        case TO_DATE_ID:
        	cal = GetCalendar(mToFilter);
            dialog = new DatePickerDialog(this, dateToPickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            break;
        }
        
        return dialog;
    }
    
	public void onFromFilterPressed(View v)
	{
		mFillListBoxAfterDateChanged = true;
		showDialog(FROM_DATE_ID);
	}
	
	public void onToFilterPressed(View v)
	{
		mFillListBoxAfterDateChanged = true;
		showDialog(TO_DATE_ID);
	}
	
	/**
	 * Applies the picked date as 00:00 of that day in mTimeZone, updates the button labels and
	 * reloads the list. The flag is cleared so that further calls have no effect until the button
	 * is pressed again.
	 */
	private DatePickerDialog.OnDateSetListener dateFromPickerListener  = new DatePickerDialog.OnDateSetListener() 
	{
	    @Override
	    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
	    {	
	    	if (mFillListBoxAfterDateChanged)
		    {
	    		mFromFilter = LogbookItem.GetDateTime(mTimeZone, selectedYear, selectedMonth, selectedDay, 0, 0);
	    		MyPrefs.SendMessage(DISPLAY_TIME_FILTERS, 0, handlerProgress, "");
	    		FillListBoxThread();
	    		mFillListBoxAfterDateChanged = false;
		    }
	    }
	};
	
	/**
	 * Same as the from listener, but uses 23:59:59 of the picked day, so a range ending on a day
	 * includes that whole day.
	 */
	private DatePickerDialog.OnDateSetListener dateToPickerListener  = new DatePickerDialog.OnDateSetListener() 
	{
	    @Override
	    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
	    {	
	    	if (mFillListBoxAfterDateChanged)
		    {
	    		mToFilter = LogbookItem.GetDateTime(mTimeZone, selectedYear, selectedMonth, selectedDay, 23, 59, 59);
	    		MyPrefs.SendMessage(DISPLAY_TIME_FILTERS, 0, handlerProgress, "");
	    		FillListBoxThread();
	    		mFillListBoxAfterDateChanged = false;
		    }
	    }
	};
	
	/**
	 * Clears the bound and lets the handler update the label. The caller reloads the list where a
	 * reload is needed.
	 */
	private void RemoveTimeFrom()
	{
		mFromFilter = 0;
		MyPrefs.SendMessage(DISPLAY_TIME_FILTERS, 0, handlerProgress, "");
	}
	
	private void RemoveTimeTo()
	{
		mToFilter = 0;
		MyPrefs.SendMessage(DISPLAY_TIME_FILTERS, 0, handlerProgress, "");
	}
	
	/**
	 * Computes totals on a worker thread. On success the handler opens the summary dialog; on
	 * failure it only dismisses the progress dialog, because CalculateSummary has already queued
	 * its own error toast.
	 */
	private void DisplaySummaryDlgThread(final boolean isSelected)
    {
    	FIFActivity.FixCurrentOrientation(this);
 
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.logbookList_CalculatingSummary), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			if (CalculateSummary(isSelected))
    				MyPrefs.SendMessage(DISPLAY_SUMMARY_RESULT, 0, handlerProgress, "");
    			else
    				MyPrefs.SendMessage(CHANGE_ORIENTATION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
    }
    
    /**
     * Passes the pilot filter so the dialog can show whose per-pilot totals were computed.
     */
    private void DisplaySummaryDlg()
    {
    	LogbookSummaryDlg dlg = new LogbookSummaryDlg(this, mLBSummary, mPilotFilter, mHideUI);
    	
    	if (!isFinishing())
    		dlg.show();
    }
    
    /**
     * Marks the single-engine and multi-engine totals as -1 when a row's engine data cannot be
     * classified.
     */
    private void SummaryME_SE_Error()
    {
    	mLBSummary.mDurationSE = -1;
		mLBSummary.mDurationME = -1;
		mLBSummary.mLandingsSE = -1;
		mLBSummary.mLandingsME = -1;
    }
    
    /**
     * Marks the per-position totals in one column of the arrays as -1. CalculateSummary uses this
     * for columns 0, 1 and 2 when no pilot surname is filtered.
     */
    private void SummaryPilotError(int filter)
    {
    	mLBSummary.mDurationPIC[filter] = -1;
    	mLBSummary.mDurationCoPilot[filter] = -1;
    	mLBSummary.mDurationInstructor[filter] = -1;
    	mLBSummary.mDurationDual[filter] = -1;
    	
    	mLBSummary.mLandingsPIC[filter] = -1;
    	mLBSummary.mLandingsCoPilot[filter] = -1;
    	mLBSummary.mLandingsInstructor[filter] = -1;
    	mLBSummary.mLandingsDual[filter] = -1;
    }
    
    /**
     * Adds a row's time and landings to the per-position totals when this pilot matches the
     * filter, ignoring case. Column 0 takes every match; column 1 takes powered aircraft and
     * column 2 gliders. Positions 1 to 4 feed PIC, co-pilot, instructor and dual; any other
     * position is ignored.
     */
    private void AddPiloltToSummary(PilotItem pi, long durationTotal, long landingsTotal, boolean isGlider)
    {
    	int index = 1;
    	
    	if (isGlider)
    		index = 2;
    	
    	if (mPilotFilter.mName.equalsIgnoreCase(pi.mName) && mPilotFilter.mSurname.equalsIgnoreCase(pi.mSurname))
    	{
    		 switch (pi.mPosition)
		     {
		     case 1:
		    	 mLBSummary.mDurationPIC[0] += durationTotal;
		    	 mLBSummary.mLandingsPIC[0] += landingsTotal;
		    	 
		    	 mLBSummary.mDurationPIC[index] += durationTotal;
		    	 mLBSummary.mLandingsPIC[index] += landingsTotal;
		    	 
		     break;
		     case 2:
		    	 mLBSummary.mDurationCoPilot[0] += durationTotal;
		    	 mLBSummary.mLandingsCoPilot[0] += landingsTotal;
		    	 
		    	 mLBSummary.mDurationCoPilot[index] += durationTotal;
		    	 mLBSummary.mLandingsCoPilot[index] += landingsTotal;
		     break;
		     case 3:
		    	 mLBSummary.mDurationInstructor[0] += durationTotal;
		    	 mLBSummary.mLandingsInstructor[0] += landingsTotal;
		    	 
		    	 mLBSummary.mDurationInstructor[index] += durationTotal;
		    	 mLBSummary.mLandingsInstructor[index] += landingsTotal;
		     break;
		     case 4:
		    	 mLBSummary.mDurationDual[0] += durationTotal;
		    	 mLBSummary.mLandingsDual[0] += landingsTotal;
		    	 
		    	 mLBSummary.mDurationDual[index] += durationTotal;
		    	 mLBSummary.mLandingsDual[index] += landingsTotal;
		     break;
		     }
    	}
    }
    
    /**
     * Sums the rows in mLogbookList, either all of them or only the selected ones. For example,
     * two selected rows of 1:00 and 0:30 on a single-engine aircraft give 1:30 total and 1:30
     * single-engine. The method returns false at the first row whose engine data is invalid,
     * leaving a partial summary and an error toast.
     */
    private boolean CalculateSummary(boolean isSelected)
    { 
    	boolean wasTrial = false;
    	
    	mLBSummary = new LogbookSummary();
    	
    	for (int i = 0; i < mLogbookList.size(); i++)
    	{
    		// Rows the licence check rejects are skipped; one toast is sent at the end if any were
    		// skipped.
    		if (!FIFLicence.IsItemTrialFree(i))
    			wasTrial = true;
    		else
    		{
    			LogbookItem lbi = mLogbookList.get(i);
    			
	    		if (!isSelected || lbi.mSelected == 1)
	    		{
		    		mLBSummary.mDurationTotal += lbi.mDurationTotal;
		    		mLBSummary.mDurationNight += lbi.mDurationNight;
		    		mLBSummary.mDurationIFR += lbi.mDurationIFR;
		    		
		    		mLBSummary.mLandingsTotal += lbi.mLandingsTotal;
		    		mLBSummary.mLandingsNight += lbi.mLandingsNight;
		    		
		    		// A row flagged with mError aborts the whole summary. The toast names the
		    		// aircraft registration when one is known.
		    		if (lbi.mError == 1)
		    		{
		    			SummaryME_SE_Error();

		    			if (lbi.mAircraft.mRegistration.length() > 0)
		    				MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error1) + " " + lbi.mAircraft.mRegistration + " " + getString(R.string.logbookList_Error2));
		    			else
		    				MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error3));

		    			return false;
		    		}
		    		
		    		if (lbi.mAircraft.IsGlider())
		    		{
		    			mLBSummary.mDurationGlider += lbi.mDurationTotal;
		    			mLBSummary.mLandingsGlider += lbi.mLandingsTotal;
		    		}
		    		else
		    		{
		    			if (lbi.mAircraft.mEngineNum == 1)
		    			{
		    				mLBSummary.mDurationSE += lbi.mDurationTotal;
		    				mLBSummary.mLandingsSE += lbi.mLandingsTotal;
		    			}
		    			else
		    			{
				    		// Jestli je to validni 
		    				if (TestMultiEngineOK(lbi.mAircraft.mEngineNum))
		    				{
		    					mLBSummary.mDurationME += lbi.mDurationTotal;
					    		mLBSummary.mLandingsME += lbi.mLandingsTotal;
		    				}
		    				else
		    				{
		    					SummaryME_SE_Error();
		    					MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error1) + " " + lbi.mAircraft.mRegistration + " " + getString(R.string.logbookList_Error4));
		    					return false;
		    				}
		    			}
		    		}
		    		
		    		// pilot 1 as PIC and pilot 2 as co-pilot
		    		if (lbi.mPilot1.mPosition == 1 && lbi.mPilot2.mPosition == 2)
		    		{
		    			mLBSummary.mDurationMultiCrew += lbi.mDurationTotal;
		    			mLBSummary.mLandingsMultiCrew += lbi.mLandingsTotal;
		    		}
		    		
		    		// Per-pilot totals only make sense for one pilot, so without a surname filter
		    		// all of them are set to -1.
		    		if (mPilotFilter.mSurname.length() == 0)
		    		{
		    			SummaryPilotError(0);
		    			SummaryPilotError(1);
		    			SummaryPilotError(2);
		    		}
		    		else
		    		{
			    		// Both crew members are checked, so a filtered pilot is counted whether
			    		// they flew as pilot 1 or pilot 2.
			    		AddPiloltToSummary(lbi.mPilot1, lbi.mDurationTotal, lbi.mLandingsTotal, lbi.mAircraft.IsGlider());
			    		AddPiloltToSummary(lbi.mPilot2, lbi.mDurationTotal, lbi.mLandingsTotal, lbi.mAircraft.IsGlider());
		    		}
	    		}
    		}			
    	}
    	
    	if (wasTrial)
    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error5));
    		
    	return true;
    }
    
    /**
     * Stores the scope before launching the picker, because the CSV is written only later from
     * onActivityResult using mExportSelected.
     */
    private void StartExportCSVActivity(int sel)
    {
    	mExportSelected = sel;
    	Intent i = new Intent(this, FileOpenActivity.class);
    	i.putExtra("Type", 8);
		startActivityForResult(i, EXPORT_HEADER_ACTIVITY); 	
    }
    
    private void StartSaveTrackActivity(int sel)
    {
    	mExportSelected = sel;
    	Intent i = new Intent(this, FileOpenActivity.class);
    	i.putExtra("Type", 9);
		startActivityForResult(i, EXPORT_TRACK_ACTIVITY); 
    }
    
    /**
     * Writes the track file into the temp directory on a worker thread, then asks the handler to
     * email it.
     */
    private void SendTrackThread(int sel, final int format)
    {
    	mExportSelected = sel;
    	
    	FIFActivity.FixCurrentOrientation(this);
    	
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
	
		Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			ExportTrack
    			(
    					DataFolderDlg.GetTempDirectory(), 
    					TRACK_EMAIL_FILE_NAME,
    					format
                );
    			// The path is rebuilt with the same directory, name and format, so it points at
    			// the file ExportTrack just wrote.
    			MyPrefs.SendMessage(SEND_FILE_EMAIL, 0, handlerProgress, FileOpenActivity.GetPath(DataFolderDlg.GetTempDirectory(), TRACK_EMAIL_FILE_NAME, format));
    		}
		};
	
		CheckFilesThread.start();
    }
    
    /**
     * Writes the track file chosen in the picker. CHANGE_ORIENTATION then dismisses the progress
     * dialog without reloading the list.
     */
    private void ExportTrackThread(final String directory, final String fileName, final int format)
    {
    	FIFActivity.FixCurrentOrientation(this);
    	
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
	
		Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			ExportTrack
    			(
    					directory, 
    					fileName,
    					format
                );
    			MyPrefs.SendMessage(CHANGE_ORIENTATION, 0, handlerProgress, "");
    		}
		};
	
		CheckFilesThread.start();
    }
    
    /**
     * Opens the target file, replacing any existing content, and delegates to the stream overload.
     * An unopenable path and a write error each produce their own toast.
     */
    private void ExportTrack(String directory, String fileName, int format)
	{
		/* Create a File for the output file. */
		File file = new File(FileOpenActivity.GetPath(directory, fileName, format));

		FileOutputStream fo = null;
		try 
		{
			/* Get a FileOutputStream for our File. */
			fo = new FileOutputStream(file, false);
			
			if (fo != null)
			{
				ExportTrack(fo, format);
				fo.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			
			MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_FileOpenError));
			return;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
		}
	}
    
    /**
     * Opens the logbook and writes the chosen format. Format 0 writes KML, in one of two styles
     * chosen by preference, and 2 writes GPX. Any other value writes nothing. Returns false only
     * when the database cannot be opened or a writer fails.
     */
    private boolean ExportTrack(FileOutputStream fo, int format)
	{
    	boolean ok = false;
		Logbook logbook = new Logbook();
		
		if (logbook.Open(false))
		{
			ok = true;
			
			switch (format)
			{
			case 0:
					{
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						// The preference is stored as a string. "0" selects one gx:Track per
						// flight with timestamps; any other number selects a plain LineString per
						// flight.
						int i = Integer.valueOf(prefs.getString("logbookKMLExportFormat", "0"));
						
						if (i == 0)
							ok = ExportTrackKMLTrack(fo, logbook);
						else
							ok = ExportTrackKMLLine(fo, logbook);
							
					}
			break;
			case 2:ok = ExportTrackGPX(fo, logbook);break;
			}
			
			logbook.Close();
		}
		
		return ok;
	}
    
    /**
     * Builds a placemark name from the airfields. For example, from "AAA" and to "BBB" gives
     * "AAA-BBB", only "BBB" gives "BBB", and neither gives the no-airport string.
     */
    private String GetLogbookLineNameForExport(LogbookItem lbi)
    {
    	String name = "";
    	
    	if (lbi.mFrom.length() != 0)
    		name = lbi.mFrom;
    	
    	if (lbi.mTo.length() != 0)
    	{
    		if (name.length() != 0)
    			name += "-";
    		
    		name += lbi.mTo;
    	}
    	
    	if (name.length() == 0)
    		name = getString(R.string.logbookList_NoAPTInfo);
    	
    	return name;
    }
    
    /**
     * Formats a timestamp in mTimeZone followed by the UTC or LT unit, or returns an empty string
     * for 0.
     */
    private String FormatDateTimeToString(long dateTime)
    {
    	String s;
    	
    	if (dateTime == 0)
    		s = "";
    	else
    	{
    		Date date = new Date(dateTime);
            Calendar cal = Calendar.getInstance(mTimeZone);
            cal.setTime(date);
            
            String timeZone = getString(R.string.unit_LT);
            
            if (mShowUTC)
           	  timeZone = getString(R.string.unit_UTC);
            
    		 s = MyPrefs.FormatDate(cal) + " " + MyPrefs.FormatHourAndMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)) + " " + timeZone;
    	}
    	
    	return s;
    }
    
    /**
     * Builds a multi-line text with CRLF line ends. Pilot lines are included only for a non-zero
     * position and the aircraft line only when a registration exists.
     */
    private String GetLogbookLineDescriptionForExport(LogbookItem lbi)
    {
    	String name = "";
    	
    	name += getString(R.string.logbookEdit_From) + " " + FormatDateTimeToString(lbi.mFromDateTime) + "\r\n";
    	
    	name += getString(R.string.logbookEdit_To) + " " + FormatDateTimeToString(lbi.mToDateTime) + "\r\n";
    	
    	name +=  getString(R.string.logbookList_TotalDuration) + " " + MyPrefs.FormatHourAndMinute(lbi.mDurationTotal) + "\r\n\r\n";
    	
    	if (lbi.mPilot1.mPosition != 0)
    		name += getString(R.string.logbookEdit_Pilot1) + " " + lbi. mPilot1.mName + " " + lbi. mPilot1.mSurname + ", " + PilotItem.GetPositionString(lbi.mPilot1.mPosition) + "\r\n";
    	
    	if (lbi.mPilot2.mPosition != 0)
    		name += getString(R.string.logbookEdit_Pilot2) + " " + lbi. mPilot2.mName + " " + lbi. mPilot2.mSurname + ", " + PilotItem.GetPositionString(lbi.mPilot2.mPosition) + "\r\n";
    	
    	if (lbi.mAircraft.mRegistration.length() != 0)
    		name += getString(R.string.logbookEdit_Aircraft) + " " + lbi.mAircraft.mRegistration + "\r\n";
    	
    	return name;
    }
    
    /**
     * Writes one KML Placemark per exported row that has track points, each with a gx:MultiTrack
     * holding one gx:Track of paired when/coord elements.
     */
    private boolean ExportTrackKMLTrack(FileOutputStream fo, Logbook logbook)
    {
    	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	// KML times are written in GMT with a Z suffix, independent of the list's display zone.
    	fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
    	boolean wasTrial = false;
    	
    	XmlSerializer serializer = Xml.newSerializer();
    	
		try 
		{
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
			serializer.startTag("", "kml");
			serializer.attribute("", "xmlns", "http://www.opengis.net/kml/2.2");
	        serializer.attribute("", "xmlns:gx", "http://www.google.com/kml/ext/2.2");
	        serializer.attribute("", "xmlns:atom", "http://www.w3.org/2005/Atom");
	        
	        serializer.startTag("", "Document");
	        
	        serializer.startTag("", "name");
	        serializer.text("GlassCockpit logbook");
	        serializer.endTag("", "name");
	        
	        serializer.startTag("", "Style");
	        serializer.attribute("", "id", "flightrecord");
	        
	        serializer.startTag("", "LineStyle");
	        
	        serializer.startTag("", "color");
	        serializer.text("ff0055ff");
	        serializer.endTag("", "color");
	        
	        serializer.startTag("", "width");
	        serializer.text("5");
	        serializer.endTag("", "width");
	        
	        serializer.endTag("", "LineStyle");
	        
	        serializer.endTag("", "Style");
			
	        // The bounds come from mExportSelected: the whole list for -1 and -2, one index for a
	        // valid row, and an empty range for an invalid index.
	        int start = GetExportStartItem(mExportSelected, mLogbookList.size());
	        int end =  GetExportEndItem(mExportSelected, mLogbookList.size());
	        
	        for (int i = start; i <= end; i++)
			{
	        	if (!FIFLicence.IsItemTrialFree(i))
	    			wasTrial = true;
	    		else
	    		{
				  	LogbookItem lbi = mLogbookList.get(i);
				  	
				  	// With scope -2 only rows with mSelected set are written; the other scopes
				  	// write every row in range.
				  	if ((mExportSelected != -2) || lbi.mSelected == 1)
				  	{
					  	
				  		Cursor cursor = logbook.GetDataCursor(lbi.mID, "*", "");
				  		
				  		if (cursor != null)
				   		{
				            int numRows = cursor.getCount();

				      		// A row without stored points gets no Placemark at all, so empty
				      		// flights do not appear in the file.
				      		if (numRows != 0)
				      		{
					      		cursor.moveToFirst();
					      		
					      		serializer.startTag("", "Placemark");
					      	    
						      	serializer.startTag("", "styleUrl");
						        serializer.text("#flightrecord");
						        serializer.endTag("", "styleUrl");
						        
						        serializer.startTag("", "name");
						        serializer.text(GetLogbookLineNameForExport(lbi));
						        serializer.endTag("", "name");
						        
						        serializer.startTag("", "description");
						        serializer.text(GetLogbookLineDescriptionForExport(lbi));
						        serializer.endTag("", "description");
						        
						        serializer.startTag("", "gx:MultiTrack");    
						        
						        serializer.startTag("", "extrude");
						        serializer.text("1");
						        serializer.endTag("", "extrude");
						        
						        serializer.startTag("", "altitudeMode");
						        serializer.text("absolute");
						        serializer.endTag("", "altitudeMode");
						        
						        serializer.startTag("", "gx:Track");
						        
						        serializer.startTag("", "extrude");
						        serializer.text("1");
						        serializer.endTag("", "extrude");
						        
						        serializer.startTag("", "altitudeMode");
						        serializer.text("absolute");
						        serializer.endTag("", "altitudeMode");
						        
					      		while (!cursor.isAfterLast())
					      		{
					      			LogbookTrackItem lbt = logbook.GetDataItem(cursor);
					      			
					      			// Points that fail Validate are skipped, so they produce
					      			// neither a when nor a coord element and the pairs stay
					      			// aligned.
					      			if (lbt.Validate())
					      			{
					      				serializer.startTag("", "when");
								        serializer.text(GetTimeForKML(fmt, lbt));
								        serializer.endTag("", "when");
					      				
					      				serializer.startTag("", "gx:coord");
								        serializer.text(GetCoordForKML(lbt));
								        serializer.endTag("", "gx:coord");
					      			}
					      			
					      			cursor.moveToNext();
					      		} // While cursor
					      		
					      		serializer.endTag("", "gx:Track");
					      		serializer.endTag("", "gx:MultiTrack");    
					      		serializer.endTag("", "Placemark");
					      		cursor.close();
				      		} // if (numRows != 0)
				   		} // if (cursor != null)	    	
				  	}
	    		}
			}
			
			serializer.endTag("", "Document");
	        serializer.endTag("", "kml");
			serializer.endDocument();
			
			if (wasTrial)
	    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error6));
			
			// Any exception during writing ends here with false. Whatever the serializer already
			// wrote stays in the file.
			return true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return false;
    }
    
    /**
     * Appends milliseconds, which the format pattern omits. For example a time whose millisecond
     * part is 45 gives "...T12:00:00.045Z".
     */
    private static String GetTimeForKML(SimpleDateFormat fmt, LogbookTrackItem lbt)
    {
    	return fmt.format(lbt.mDateTime) + "." + String.format("%03d", (int)(lbt.mDateTime % 1000)) + "Z";
    }
    
    private static String GetCoordForKML(LogbookTrackItem lbt)
    {
    	// gx:coord expects longitude, latitude and altitude separated by spaces, in that order.
    	return String.valueOf(lbt.mLongitude) + " " + String.valueOf(lbt.mLatitude) + " " + String.valueOf(lbt.mAltitude_M);
    }
    
	/**
	 * Writes one KML LineString per exported row that has track points, carrying only coordinates
	 * without times.
	 */
	private boolean ExportTrackKMLLine(FileOutputStream fo, Logbook logbook)
    {
    	boolean wasTrial = false;
    	
    	XmlSerializer serializer = Xml.newSerializer();
    	
    	try
		{
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
			serializer.startTag("", "kml");
			serializer.startTag("", "Document");
			
			serializer.startTag("", "name");
			serializer.text(getString(R.string.app_name) + " " + getString(R.string.logbookList_Heading));
			serializer.endTag("", "name");
			
			serializer.startTag("", "Style");
			serializer.attribute("", "id", "flightrecord");
			
			
			serializer.startTag("", "LineStyle");
			
			serializer.startTag("", "color");
			serializer.text("ff0055ff");
			serializer.endTag("", "color");
			
			serializer.startTag("", "width");
			serializer.text("5");
			serializer.endTag("", "width");
			
			serializer.endTag("", "LineStyle");
			serializer.endTag("", "Style");
			
			int start = GetExportStartItem(mExportSelected, mLogbookList.size());
			int end =  GetExportEndItem(mExportSelected, mLogbookList.size());
			
			for (int i = start; i <= end; i++)
			{
				if (!FIFLicence.IsItemTrialFree(i))
	    			wasTrial = true;
	    		else
	    		{
				  	LogbookItem lbi = mLogbookList.get(i);
				  	
				  	if ((mExportSelected != -2) || lbi.mSelected == 1)
				  	{
					  	Cursor cursor = logbook.GetDataCursor(lbi.mID, "*", "");
					  	
					  	if (cursor != null)
					   	{
					  		int numRows = cursor.getCount();
					  		
					  		if (numRows != 0)
					  		{
						  		cursor.moveToFirst();
						  		
						  		serializer.startTag("", "Placemark");
						      	    
						      	serializer.startTag("", "styleUrl");
						        serializer.text("#flightrecord");
						        serializer.endTag("", "styleUrl");

						        serializer.startTag("", "name");
						        serializer.text(GetLogbookLineNameForExport(lbi));
						        serializer.endTag("", "name");
						        
						        serializer.startTag("", "description");
						        serializer.text(GetLogbookLineDescriptionForExport(lbi));
						        serializer.endTag("", "description");
						        
						        serializer.startTag("", "LineString");
						        
						        
						        serializer.startTag("", "coordinates");
						        
						        // Builds "lon,lat,alt" tuples separated by single spaces. k counts
						        // accepted points so no space precedes the first. Two valid points
						        // give "lon1,lat1,alt1 lon2,lat2,alt2".
						        String txt = "";
						      		
						        int k=0;
						        
						      	while (!cursor.isAfterLast())
						      	{
						      		LogbookTrackItem lbt = logbook.GetDataItem(cursor);
						      		
						      		if (lbt.Validate())
						      		{
						      			if (k != 0)
						      				txt += " ";
						      			
						      			txt += String.valueOf(lbt.mLongitude) + ",";
						      			txt += String.valueOf(lbt.mLatitude) + ",";
						      			txt += String.valueOf(lbt.mAltitude_M);
						      			k++;
						      		}
						      		
						      		cursor.moveToNext();
						      	}
						      	
						      	serializer.text(txt);
						      	
						      	serializer.endTag("", "coordinates");
								serializer.endTag("", "LineString");
						        
						      	serializer.endTag("", "Placemark");
						      	cursor.close();
					  		} // if (numRows != 0)
					   	} // if (cursor != null)
					}
	    		}
			}
			
			serializer.endTag("", "Document");
	        serializer.endTag("", "kml");
			serializer.endDocument();
			
			if (wasTrial)
	    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error6));
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	return false;
    }
	
	/**
	 * Formats a GPX time in GMT to whole seconds. The month gets +1 because Calendar months start
	 * at 0, so January is written as 01.
	 */
	private String GetTimeForGPX(long dateTime)
	{
		Date date = new Date(dateTime);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(date);
	
		return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), 
				                            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}
	
	/**
	 * Adds attributes to the element just opened, so it must be called right after startTag("gpx")
	 * and before any child element.
	 */
	public static void writeGPXHeader(XmlSerializer serializer) 
            throws IllegalArgumentException, IllegalStateException, IOException 
    {
            serializer.attribute("", "creator", "www.glasscockpit.example");
            serializer.attribute("", "version", "1.1");
            serializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
            serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute("", "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
    }
    
	/**
	 * Writes one GPX trk per exported row that has track points, with a single trkseg of trkpt
	 * elements carrying elevation and time.
	 */
	private boolean ExportTrackGPX(FileOutputStream fo, Logbook logbook)
	{
		boolean wasTrial = false;
		
		XmlSerializer serializer = Xml.newSerializer();
		
		try
		{
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
			serializer.startTag("", "gpx");
			writeGPXHeader(serializer);
			
			int start = GetExportStartItem(mExportSelected, mLogbookList.size());
			int end =  GetExportEndItem(mExportSelected, mLogbookList.size());
			
			for (int i = start; i <= end; i++)
			{
				if (!FIFLicence.IsItemTrialFree(i))
	    			wasTrial = true;
	    		else
	    		{
				  	LogbookItem lbi = mLogbookList.get(i);
				  	
				  	if ((mExportSelected != -2) || lbi.mSelected == 1)
				  	{	  	
				  		Cursor cursor = logbook.GetDataCursor(lbi.mID, "*", "");
				  		
				  		if (cursor != null)
				   		{
				  			int numRows = cursor.getCount();
				  			
				  			if (numRows != 0)
					      	{
					      		cursor.moveToFirst();
					      		
					      		serializer.startTag("", "trk");
					      	    
					      		    serializer.startTag("", "name");
							        serializer.text(GetLogbookLineNameForExport(lbi));
							        serializer.endTag("", "name");
							        
							        serializer.startTag("", "trkseg");
						      
							      		cursor.moveToFirst();
							      		
							      		while (!cursor.isAfterLast())
							      		{
							      			LogbookTrackItem lbt = logbook.GetDataItem(cursor);
							      			
							      			if (lbt.Validate())
							      			{
										    	    serializer.startTag("", "trkpt");
										    	    // Coordinates are written with String concatenation,
										    	    // which uses Java's locale-independent float text
										    	    // with a dot decimal point.
										    	    serializer.attribute("", "lat", "" + lbt.mLatitude);
										    	    serializer.attribute("", "lon", "" + lbt.mLongitude);
										    	    
										    	    serializer.startTag("", "ele");
										    	    serializer.text("" + lbt.mAltitude_M);
										    	    serializer.endTag("", "ele");
										    	    
										    	    serializer.startTag("", "time");
										    	    serializer.text(GetTimeForGPX(lbt.mDateTime));
										    	    serializer.endTag("", "time");
										    	    
										    	    serializer.endTag("", "trkpt");
							      			}
							      			
							      			cursor.moveToNext();
							      		}
						      		
							      		serializer.endTag("", "trkseg");
							      		
							      	serializer.endTag("", "trk");
							      	
					      			cursor.close();
					      	} // if (numRows != 0)
				   		} // if (cursor != null) 
				  	}
				}
			}

			serializer.endTag("", "gpx");
			serializer.endDocument();
			
			if (wasTrial)
	    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error6));
			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        return false;
	}
    
    /**
     * Writes the CSV header file into the temp directory on a worker thread, then asks the handler
     * to email it.
     */
    private void SendHeaderThread(int sel, final int format)
    {
    	mExportSelected = sel;
    	
    	FIFActivity.FixCurrentOrientation(this); 

		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
	
		Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			ExportHeader
    			(
    					DataFolderDlg.GetTempDirectory(), 
    					HEADER_EMAIL_FILE_NAME,
    					3
                );
    			MyPrefs.SendMessage(SEND_FILE_EMAIL, 0, handlerProgress, FileOpenActivity.GetPath(DataFolderDlg.GetTempDirectory(), HEADER_EMAIL_FILE_NAME, format));
    		}
		};
	
		CheckFilesThread.start();
    }
    
    /**
     * Writes the CSV file chosen in the picker, then dismisses the progress dialog without
     * reloading the list.
     */
    private void ExportHeaderThread(final String directory, final String fileName, final int format)
    {
    	FIFActivity.FixCurrentOrientation(this); 

		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
	
		Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			ExportHeader(directory, fileName, format);
    			MyPrefs.SendMessage(CHANGE_ORIENTATION, 0, handlerProgress, "");
    		}
		};
	
		CheckFilesThread.start();
    }
    
    /**
     * Opens the target file, replacing any existing content. The path is built with format 3 and
     * the rows are written through ExportHeader(fo).
     */
    private void ExportHeader(String directory, String fileName, int format)
	{
		/* Create a File for the output file. */
		File file = new File(FileOpenActivity.GetPath(directory, fileName, 3));

		FileOutputStream fo = null;
		try 
		{
			/* Get a FileOutputStream for our File. */
			fo = new FileOutputStream(file, false);
			
			if (fo != null)
			{
				ExportHeader(fo);
				fo.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_FileOpenError));
			return;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_PleaseWait));
		}
	}
    
    /**
     * Writes one CSV line per exported row, skipping rows the licence check rejects. The first
     * write error sends a toast and stops, leaving the lines already written in the file.
     */
    private void ExportHeader(FileOutputStream fo)
	{  
		boolean wasTrial = false;
		
		int start = GetExportStartItem(mExportSelected, mLogbookList.size());
		int end =  GetExportEndItem(mExportSelected, mLogbookList.size());
		
		for (int i = start; i <= end; i++)
		{
			if (!FIFLicence.IsItemTrialFree(i))
    			wasTrial = true;
    		else
    		{
			  	LogbookItem lbi = mLogbookList.get(i);
			  	
			  	if ((mExportSelected != -2) || lbi.mSelected == 1)
			  	{ 
				  	String line = GetLogbookLine(lbi);
				  					
				  	if (line.length() != 0)
				  	{
				  		// getBytes uses the platform default charset, since no encoding is
				  		// specified.
				  		byte[] buf = line.getBytes();

				  		try 
				  		{
				  			fo.write(buf);
				  		}
				  		catch (IOException e)
				  		{
				  			e.printStackTrace();
				          	MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
				  			return;
				  		}
				  	}
			  	}
    		}
		} // for
		
		if (wasTrial)
    		MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.logbookList_Error5));
	}

	/**
	 * Builds one CSV line of 20 fields ending in CRLF. Both timestamps take two fields each, date
	 * and time, so the column count stays fixed even when a time is missing.
	 */
	private String GetLogbookLine(LogbookItem lbi)
    {
    	String line = "";
    	
    	line +=	lbi.mPilot1.mName + CSV_SEPARATOR +
              lbi.mPilot1.mSurname + CSV_SEPARATOR +
              PilotItem.GetPositionString(lbi.mPilot1.mPosition) + CSV_SEPARATOR + 
              lbi.mPilot2.mName + CSV_SEPARATOR +
              lbi.mPilot2.mSurname + CSV_SEPARATOR +
              PilotItem.GetPositionString(lbi.mPilot2.mPosition) + CSV_SEPARATOR +  
              lbi.mAircraft.mRegistration + CSV_SEPARATOR +
              lbi.mAircraft.mDesignator + CSV_SEPARATOR +
              AircraftItem.GetSingleMultiEngineString(lbi.mAircraft.mEngineNum) + CSV_SEPARATOR +
              lbi.mFrom + CSV_SEPARATOR +
              GetExportDateTimeString(lbi.mFromDateTime) + CSV_SEPARATOR +
              lbi.mTo + CSV_SEPARATOR +
              GetExportDateTimeString(lbi.mToDateTime) + CSV_SEPARATOR +
              MyPrefs.FormatHourAndMinute(lbi.mDurationTotal) + CSV_SEPARATOR +
              String.format("%d", lbi.mLandingsTotal) + CSV_SEPARATOR +
              MyPrefs.FormatHourAndMinute(lbi.mDurationNight) + CSV_SEPARATOR +
              String.format("%d", lbi.mLandingsNight) + CSV_SEPARATOR +
              MyPrefs.FormatHourAndMinute(lbi.mDurationIFR) + "\r\n";
    	
    	return line;
    }
    
    /**
     * Returns "date;time" in mTimeZone, or just ";" for 0, which is two empty fields. This keeps
     * the CSV columns aligned.
     */
    private String GetExportDateTimeString(long dateTime)
    {
    	String s;
    	
    	if (dateTime == 0)
    		s = CSV_SEPARATOR;
    	else
    	{
    		Date date = new Date(dateTime);
            Calendar cal = Calendar.getInstance(mTimeZone);
            cal.setTime(date);
    		s = MyPrefs.FormatDate(cal) + CSV_SEPARATOR + MyPrefs.FormatHourAndMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    	}
    	
    	return s;
    }
    
    /**
     * Checks, on the UI thread, that the row and the next one can be merged. Neither may be
     * active, the earlier one must not start or end after the other, and the names, positions and
     * registration must all match exactly. A toast explains the first rule that fails; a
     * confirmation dialog starts the merge otherwise.
     */
    private void MergeItems(final int position)
    {
    	if (position < mLogbookList.size()-1)
		{
    		LogbookItem lbi1;
    		LogbookItem lbi2;
    		
    		// lbi1 is always the row with the earlier departure. In ascending order that is the
    		// pressed row; in descending order it is the row below it.
    		if (mSortAsc)
    		{
    			lbi1 = mLogbookList.get(position);
		    	lbi2 = mLogbookList.get(position+1);
    		}
    		else
    		{
    			lbi2 = mLogbookList.get(position);
		    	lbi1 = mLogbookList.get(position+1);
    		}
    		
    		if (IsRowActive(lbi1) || IsRowActive(lbi2))
    		{
    			InfoEngine.Toast(this, getString(R.string.logbookList_Error7), Toast.LENGTH_LONG);
    		}
    		else
    		{
    			if (lbi1.mFromDateTime > lbi2.mFromDateTime)
    			{
    				InfoEngine.Toast(this, getString(R.string.logbookList_Error8), Toast.LENGTH_LONG);
    			}
    			else
    			{
    				if (lbi1.mToDateTime > lbi2.mToDateTime)
    				{
    					InfoEngine.Toast(this, getString(R.string.logbookList_Error9), Toast.LENGTH_LONG);
        			}
    				else
    				{
    					// Names are compared case-sensitively, unlike the summary's pilot
    					// matching.
    					if (lbi1.mPilot1.mName.equals(lbi2.mPilot1.mName) &&
    						lbi1.mPilot1.mSurname.equals(lbi2.mPilot1.mSurname) &&
    						lbi1.mPilot2.mName.equals(lbi2.mPilot2.mName) &&
    						lbi1.mPilot2.mSurname.equals(lbi2.mPilot2.mSurname))
    					{
    					
    						if (lbi1.mPilot1.mPosition != lbi2.mPilot1.mPosition || lbi1.mPilot2.mPosition != lbi2.mPilot2.mPosition)
    						{
    							InfoEngine.Toast(this, getString(R.string.logbookList_Error11), Toast.LENGTH_LONG);
            				}
    						else
    						{
    							if (!lbi1.mAircraft.mRegistration.equals(lbi2.mAircraft.mRegistration))
        						{
        							InfoEngine.Toast(this, getString(R.string.logbookList_Error12), Toast.LENGTH_LONG);
        	    				}
        						else
        						{
        							MessageDlg dlg = new MessageDlg
        							(
        									LogbookList.this, 
        									new MessageDlg.CancelListener() 
        									{
        										public void cancelPressed() {}
        									}, 
        									new MessageDlg.OKListener() 
        									{
        										public void okPressed(String text) 
        										{
        											MergeRowsThread(position);
        										}
        									},
        									mHideUI
        							);
        				    		dlg.setTitle(R.string.logbookList_Merge);
        				    		dlg.setMessage(R.string.logbookList_MergeQuestion);
        				    		dlg.setTitleIcon(R.drawable.stop);
        				    		
        				    		if (!isFinishing())
        				    			dlg.show();
        						}
            				}
    					}
    					else
    					{
    						InfoEngine.Toast(this, getString(R.string.logbookList_Error10), Toast.LENGTH_LONG);
    					}
    				}
    			}
    		}
		}
    }
    
    /**
     * Runs the merge on a worker thread and then refreshes through FINISH.
     */
    private void MergeRowsThread(final int position)
    {
    	FIFActivity.FixCurrentOrientation(this);
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.logbookList_Merging), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			MergeRows(position);
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
    }
    
    /**
     * Merges lbi2 into lbi1 in the database, recalculates lbi1's track distance and removes lbi2
     * from the list. Which index to remove depends on sort order: position+1 when ascending,
     * position when descending.
     */
    private void MergeRows(final int position)
    {
    	Logbook logbook = new Logbook();
    	
    	if (logbook.Open(false))
    	{
    		LogbookItem lbi1;
    		LogbookItem lbi2;
    		
    		if (mSortAsc)
    		{
    			lbi1 = mLogbookList.get(position);
		    	lbi2 = mLogbookList.get(position+1);
    		}
    		else
    		{
    			lbi2 = mLogbookList.get(position);
		    	lbi1 = mLogbookList.get(position+1);
    		}
    		
    		if (logbook.mergeLogbookRows(lbi1, lbi2, true))
    		{
    			logbook.recalculateFlightTrackMetre(lbi1);
    			
    			if (mSortAsc)
        			mLogbookList.remove(position+1);
    			else
    				mLogbookList.remove(position);
    		}
    		else
    		{
    			// On a failed merge the whole list is reloaded from the database instead of
    			// guessing the in-memory state.
    			FillListBox();
    		}
    		
    		logbook.Close();
    	}
    }
    
    /**
     * Sets OpenGLTrack to show this row's track and returns to the calling activity with the first
     * track coordinate. It only reports "no track" when there is no coordinate.
     */
    private void ShowTrack(final int position) 
    {
    	float latLon[] = new float[2];
    	LogbookItem lbi = mLogbookList.get(position);
    	
    	if (!getFirstTrackCoord(lbi.mID, latLon))
    	{
    		InfoEngine.Toast(this, getString(R.string.logbookList_NoTrack), Toast.LENGTH_LONG);
    	}
    	else
    	{
	    	// Switching to the active logbook is turned off first, so the display stays on the
	    	// chosen record.
	    	OpenGLTrack.EnableSwitchToActiveLogbook(false);
	    	OpenGLTrack.mLogbookToShowID = lbi.mID;
	    	
	    	Intent data = new Intent();
			data.putExtra("ActivityAction", 1);
	    	
	    	data.putExtra("latitude", latLon[0]);
			data.putExtra("longitude", latLon[1]);

			setResult(RESULT_OK, data);
	    	finish();
    	}
    }
   
    /**
     * Fills latLon with the first stored fix, latitude in [0] and longitude in [1], as ShowTrack
     * reads them. It returns false when the database cannot be opened read-only or no point is
     * found.
     */
    private boolean getFirstTrackCoord(final long id, float latLon[])
    {
    	boolean found = false;
    	
    	Logbook logbook = new Logbook();
    	
    	if (logbook.OpenForReadOnly())
    	{
    		if (!logbook.getfistTrackCoord(id, latLon))
    		{
    			logbook.Close();
    		}
    		else
    		{
    			logbook.Close();
    			found = true;
    		}
    	}
    	
    	return found;
    }
    
    /**
     * Turns off display of the chosen track and closes the list without setting a result.
     */
    private void HideTrack() 
    {
    	OpenGLTrack.DisableDisplaySelectedTrack();
    	finish();
    }
    
    /**
     * Persists the direction and reloads, because sorting is done by the database query built in
     * FillListBox.
     */
    private void ReSort(boolean asc)
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("LogbookSortBy", asc);
    	editor.commit();
    	
    	mSortAsc = asc;
    	
    	FillListBoxThread();
    }
    
    /**
     * Stores the scope before the picker opens; ExportLogbookThread reads it when the result
     * arrives.
     */
    private void StartExportActivity(int sel)
    {
    	mExportSelected = sel;
    	Intent i = new Intent(this, FileOpenActivity.class);
    	i.putExtra("Type", 10);
		startActivityForResult(i, EXPORT_LOGBOOK_ACTIVITY); 
    }
    
    /**
     * The import result arrives in onActivityResult under IMPORT_LOGBOOK_ACTIVITY with directory,
     * file name and an optional overwrite flag.
     */
    private void StartImportActivity()
    {
    	Intent i = new Intent(this, FileOpenActivity.class);
    	i.putExtra("Type", 11);
		startActivityForResult(i, IMPORT_LOGBOOK_ACTIVITY); 
    }
    
    /**
     * First index of an export scope. -1 and -2 start at 0 and a valid row index starts at itself.
     * An out-of-range index returns 100000000, which together with GetExportEndItem's -100000000
     * gives start > end, so export loops run zero times. For size 5: -1 gives 0, 2 gives 2, 7
     * gives 100000000.
     */
    public static int GetExportStartItem(int selected, int size)
	{
		int s;
		
		switch (selected)
		{
		case -1:
		case -2:s = 0;break;
		default:
		
			if (selected < 0 || selected >= size)
				s = 100000000;
			else
				s = selected;
		}
		
		return s;
	}
	
	/**
	 * Last index of an export scope, inclusive. -1 and -2 end at size-1, a valid row at itself,
	 * and an out-of-range index returns -100000000. For size 5: -1 gives 4, 2 gives 2.
	 */
	public static int GetExportEndItem(int selected, int size)
	{
		int e;
		
		switch (selected)
		{
		case -1:
		case -2:e = size-1;break;
		default:
		
			if (selected < 0 || selected >= size)
				e = -100000000;
			else
				e = selected;
		}
		
		return e;
	}
	
	 /**
	  * Writes the XML logbook file on a worker thread. If the database cannot be opened nothing is
	  * written, and FINISH still refreshes the screen.
	  */
	 private void ExportLogbookThread(final String directory, final String fileName, final int format)
	{
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
	
		Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			Logbook logbook = new Logbook();
    			
    			if (logbook.Open(false))
    			{
	    			Export
	    		    (
	    					logbook, 
	    					directory, 
	    					fileName,
	    					format
	                );
    				logbook.Close();
    			}
    			
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    		}
		};
	
		CheckFilesThread.start();
	}
	
	/**
	 * Imports an XML logbook on a worker thread, reloads the whole list and toasts the number of
	 * rows saved. An exception from ImportLogbook is printed, and the count then stays 0.
	 */
	private void ImportLogbookThread(final String directory, final String fileName, final boolean overWrite)
	{
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), true);
	
		Thread thread = new Thread() 
		{
			public void run() 
			{
				int imported = 0;
				Logbook logbook = new Logbook();
				
				if (logbook.Open(false))
				{
					try
					{
						imported = ImportLogbook
						(
								logbook, 
								directory, 
								fileName,
								overWrite
						);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (XmlPullParserException e)
					{
						e.printStackTrace();
					}
					
					logbook.Close();
				}
				// The list is reloaded even when the database did not open, so the screen reflects
				// what is actually stored.
				FillListBox();
				MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + imported + " " + getString(R.string.dialogs_Items));
				MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
			}//run()
		};
		
		thread.start();
	}
	
	/**
	 * Collects the aircraft and pilots the exported rows refer to, then writes the XML document to
	 * a file that replaces any existing one.
	 */
	private void Export(Logbook logbook, String directory, String fileName, int format)
	{   
		/* Create a File for the output file. */
		File file = new File(FileOpenActivity.GetPath(directory, fileName, format));

	    FileOutputStream fo = null;
	    try 
	    {
	        /* Get a FileOutputStream for our File. */
	         fo = new FileOutputStream(file, false);
	         
	         if (fo != null)
	         {
	        	 ArrayList<AircraftItem> aircraftList = new ArrayList<AircraftItem>();
	        	 ArrayList<PilotItem> pilotList = new ArrayList<PilotItem>();
	        	 LogbookItem lbi;
	        	
	        	 int start = GetExportStartItem(mExportSelected, mLogbookList.size());
	        	 int end =  GetExportEndItem(mExportSelected, mLogbookList.size());
	        	 
	        	 // Uses the same scope and bounds as the row export, so the aircraft and pilot
	        	 // sections cover the rows that follow.
	        	 for (int i = start; i <= end; i++)
	        	 {
	        		 lbi = mLogbookList.get(i);
	        		
	        		 if ((mExportSelected != -2) || lbi.mSelected == 1)
	        			 AddToLists(aircraftList, pilotList, lbi);
	        	 }
	        	 
	        	 Export(logbook, aircraftList, pilotList, fo);  
	        	 fo.close();
	         }
	    }
	    catch (FileNotFoundException e)
	    {  
	        e.printStackTrace();
	        MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_FileOpenError));
	        return;
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    	MyPrefs.SendMessage(SHOW_TOAST, 0, handlerProgress, getString(R.string.dialogs_FileWriteError));
	    	}
	    }
	
	/**
	 * Adds the aircraft unless it fails Validate or one with the same registration is already in
	 * the list. The first occurrence is kept; the return value says whether it was added.
	 */
	private boolean AddAircraftToList(ArrayList<AircraftItem> list, AircraftItem aircraft)
	{ 
		if (aircraft != null && aircraft.Validate())
		{
			for (AircraftItem ai : list)
			{
				if (ai.mRegistration.equals(aircraft.mRegistration))
					return false;
			}
			
			list.add(aircraft);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds the pilot unless it fails Validate or a pilot with the same name and surname is already
	 * listed. Matching is case-sensitive, so "Ann" and "ann" are kept as two entries.
	 */
	private boolean AddPilotToList(ArrayList<PilotItem> list, PilotItem pilot)
	{ 
		if (pilot != null && pilot.Validate())
		{
			for (PilotItem pi : list)
			{
				if (pi.mName.equals(pilot.mName) && pi.mSurname.equals(pilot.mSurname))
					return false;
			}
			
			list.add(pilot);
			return true;
		}
		
		return false;
	}
	
	private boolean AddToLists(ArrayList<AircraftItem>aircraftList, ArrayList<PilotItem> pilotList, LogbookItem lbi)
	{
		AddAircraftToList(aircraftList, lbi.mAircraft);
		AddPilotToList(pilotList, lbi.mPilot1);
		AddPilotToList(pilotList, lbi.mPilot2);
		return true;
	}
	
	/**
	 * Writes a Document element holding the aircraft list, the pilot list and a Logbook element
	 * with one row per exported item, and returns the number of rows written. Any exception
	 * returns 0, with the partial output left in the stream.
	 */
	private int Export(Logbook logbook, ArrayList<AircraftItem> aircraftList, ArrayList<PilotItem> pilotList, FileOutputStream fo)
	{
		String timeZone = "GMT";
		LogbookItem lbi;
		// One GMT calendar is reused for every timestamp. GetTimeForInternalExport sets its time
		// before each format.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		XmlSerializer serializer = Xml.newSerializer();
		int exportRows = 0;
   
		try 
		{
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			
	        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	        
			serializer.startTag("", "Document");
			
			MyPrefs.SendMessage(DISPLAY_STATUS_INFO, 0, handlerProgress, getString(R.string.logbookList_ExportingAircraftAndPilots));
			
			AircraftList.ExportAircrafts(serializer, aircraftList);
			PilotList.ExportPilots(serializer, pilotList);
			
	        serializer.startTag("", "Logbook");
	        
	        int start = GetExportStartItem(mExportSelected, mLogbookList.size());
			int end =  GetExportEndItem(mExportSelected, mLogbookList.size());
			
			for (int i = start; i <= end; i++)
			{
				// Rows the licence check rejects are left out here without a toast, unlike the
				// track and CSV exports.
				if (FIFLicence.IsItemTrialFree(i))
				{
					lbi = mLogbookList.get(i);
					
					if ((mExportSelected != -2) || lbi.mSelected == 1)
					{
						if (ExportRow(logbook, serializer, lbi, cal))
						{
							exportRows++;
							// The progress text is updated after every written row, as the
							// document may hold many track points.
							MyPrefs.SendMessage(DISPLAY_STATUS_INFO, 0, handlerProgress, getString(R.string.dialogs_Exported) + " " + exportRows + " " + getString(R.string.dialogs_Items));
						}
					}
				}
			}
	 
	        serializer.endTag("", "Logbook");
	        
	        serializer.endTag("", "Document");
	        serializer.endDocument();
	        
	        return exportRows;
		} 
		catch (IllegalArgumentException e) {
			
			e.printStackTrace();
		} 
		catch (IllegalStateException e) {
			
			e.printStackTrace();
		} 
		catch (IOException e) {
			
			e.printStackTrace();
		} 
		catch (Exception e) {
			
			e.printStackTrace();
	    } 
	
		return 0;
	}
	
	/**
	 * Writes pilot name, surname and position as attributes of the given tag. A pilot failing
	 * Validate is left out, so a row may have no pilot1 or pilot2 element.
	 */
	private boolean ExportPilot(XmlSerializer serializer, PilotItem pi, String tagName) 
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		boolean exported = false;
	
		
		if (pi != null && pi.Validate())
		{
			serializer.startTag("", tagName);
			serializer.attribute("", "name", MyPrefs.RemoveInvalidXMLCharacters(pi.mName));
			serializer.attribute("", "surname", MyPrefs.RemoveInvalidXMLCharacters(pi.mSurname));
			serializer.attribute("", "position", PilotItem.GetPositionString(pi.mPosition));
			serializer.endTag("", tagName);
	   	 
			exported = true;
		}
		
		return exported;
	}
	
	/**
	 * Formats a time as ISO text with milliseconds in the calendar's zone, mutating the calendar.
	 * A time of 0 with the GMT calendar gives "1970-01-01T00:00:00.000Z", which GetTime on import
	 * parses back to 0.
	 */
	public static String GetTimeForInternalExport(long dateTime, Calendar cal)
	{
		Date date = new Date(dateTime);
		cal.setTime(date);
		
		return String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03dZ", 
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), 
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));
	}
	
	/**
	 * Writes the place name and its time as attributes of an element named by attributeName.
	 * ReadOrigin and ReadDestination read the same two attributes back.
	 */
	private boolean ExportPlace(XmlSerializer serializer, String place, long time, String attributeName, Calendar cal) 
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		serializer.startTag("", attributeName);
   		serializer.attribute("", "name", MyPrefs.RemoveInvalidXMLCharacters(place));
   		serializer.attribute("", "time", GetTimeForInternalExport(time, cal));
   		serializer.endTag("", attributeName);
   		
		return true;
	}
	
	/**
	 * Writes one row element. The importer recognises children by tag name, not order, so the
	 * order here is free; the tag and attribute names must match the reader methods below.
	 */
	private boolean ExportRow(Logbook logbook, XmlSerializer serializer, LogbookItem lbi, Calendar cal) throws Exception
	{
   		serializer.startTag("", "row");
   	 
   		serializer.startTag("", "issue");
   		serializer.text(LogbookItem.GetIssueName(lbi.mIssueType));
   		serializer.endTag("", "issue");
   	 
   		if (lbi.mAircraft != null)
   		{
   			serializer.startTag("", "aircraft_registration");
   			serializer.text(MyPrefs.RemoveInvalidXMLCharacters(lbi.mAircraft.mRegistration));
   			serializer.endTag("", "aircraft_registration");
   		}
   	 
   		ExportPilot(serializer, lbi.mPilot1, "pilot1");
   		ExportPilot(serializer, lbi.mPilot2, "pilot2");
   		
   		ExportPlace(serializer, lbi.mFrom, lbi.mFromDateTime, "origin", cal);
   		ExportPlace(serializer, lbi.mTo, lbi.mToDateTime, "destination", cal);
   	 
   		serializer.startTag("", "notes");
   		serializer.text(MyPrefs.RemoveInvalidXMLCharacters(lbi.mNotes));
   		serializer.endTag("", "notes");
   	 
   		serializer.startTag("", "landings");
   		serializer.attribute("", "total", "" + lbi.mLandingsTotal);
   		serializer.attribute("", "night", "" + lbi.mLandingsNight);
   		serializer.endTag("", "landings");
   	 
   		serializer.startTag("", "duration");
   		serializer.attribute("", "total", "" + MyPrefs.FormatHourAndMinute(lbi.mDurationTotal));
   		serializer.attribute("", "night", "" + MyPrefs.FormatHourAndMinute(lbi.mDurationNight));
   		serializer.attribute("", "ifr", "" + MyPrefs.FormatHourAndMinute(lbi.mDurationIFR));
   		serializer.endTag("", "duration");
   	 
   		// The track is written inside the row, so a row's fixes are imported together with it.
   		ExportTrack(logbook, serializer, lbi, cal);
   	 
   		serializer.endTag("", "row");
   	 
   	 return true;
	}
	
	/**
	 * Writes all valid fixes of a row inside a track element. The element is written even when the
	 * cursor is null; the method then returns false.
	 */
	private boolean ExportTrack(Logbook logbook, XmlSerializer serializer, LogbookItem lbi, Calendar cal) 
			throws IllegalArgumentException, IllegalStateException, IOException, Exception
	{
		boolean result = true;
		
		serializer.startTag("", "track");
   	 
   	 	Cursor cursor = logbook.GetDataCursor(lbi.mID, "*", "");
   		
   	 	if (cursor != null)
   	 	{
   	 		cursor.moveToFirst();
   	 		
   	 		while (!cursor.isAfterLast())
   	 		{
   	 			LogbookTrackItem lbt = logbook.GetDataItem(cursor);
   	 			
   	 			if (lbt.Validate())
   	 			{
   	 				serializer.startTag("", "fix");
   	 				// String.format uses the default locale, which may write a decimal comma.
   	 				// ReadFix turns commas back into dots before parsing.
   	 				serializer.attribute("", "lat", "" + String.format("%.6f", lbt.mLatitude));
   	 				serializer.attribute("", "lon", "" + String.format("%.6f", lbt.mLongitude));
   	 				serializer.attribute("", "alt", "" + String.format("%.1f", lbt.mAltitude_M));
   	 				serializer.attribute("", "gs", "" + String.format("%.1f", lbt.mSpeed_kmh));
   	 				serializer.attribute("", "time",GetTimeForInternalExport(lbt.mDateTime, cal));

   	 				serializer.endTag("", "fix");
   	 			}
   	 			
   	 			cursor.moveToNext();
   	 		}
   			 
   	 		cursor.close();
   	 	}
   	 	else 
   	 		result = false;
   	 
   	 	 serializer.endTag("", "track");
   	 
	 	return result;
	}
	
	// reader methods
	
	public boolean ReadPilot(XmlPullParser parser, PilotItem pi) throws IOException, XmlPullParserException
	{
		// Reads name, surname and position attributes, ignoring case in attribute names. Unknown
		// attributes are ignored and missing ones leave the item's previous values.
		int count = parser.getAttributeCount();
		    
		for (int i = 0; i < count ; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("name"))
				pi.mName = parser.getAttributeValue(i).trim();
			else if (parser.getAttributeName(i).equalsIgnoreCase("surname"))
				pi.mSurname = parser.getAttributeValue(i).trim();
			else if (parser.getAttributeName(i).equalsIgnoreCase("position"))
				pi.mPosition = PilotItem.GetPositionFromString(parser.getAttributeValue(i).trim());
		}
		
		return true;
	}
	
	/**
	 * Returns epoch milliseconds, or 0 if the text does not parse. DateFormat.parse needs only a
	 * matching prefix, so the trailing "Z" written by the exporter is ignored.
	 */
	public static long GetTime(SimpleDateFormat sdf, String text)
	{
		Date date;
		long time = 0;
		
		try 
		{
			date = sdf.parse(text);
			time = date.getTime();
		} 
		catch (ParseException e) {	}
		
		
		return time;
	}
	
	/**
	 * Fills departure place and time from an origin element; an unparsable time becomes 0.
	 */
	public boolean ReadOrigin(XmlPullParser parser, LogbookItem lbi, SimpleDateFormat sdf) throws IOException, XmlPullParserException
	{
		int count = parser.getAttributeCount();
		    
		for (int i = 0; i < count ; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("name"))
				lbi.mFrom = parser.getAttributeValue(i).trim();
			else if (parser.getAttributeName(i).equalsIgnoreCase("time"))
				lbi.mFromDateTime = GetTime(sdf, parser.getAttributeValue(i).trim());
		}
		
		return true;
	}
	
	public boolean ReadDestination(XmlPullParser parser, LogbookItem lbi, SimpleDateFormat sdf) throws IOException, XmlPullParserException
	{
		int count = parser.getAttributeCount();
		    
		for (int i = 0; i < count ; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("name"))
				lbi.mTo = parser.getAttributeValue(i).trim();
			else if (parser.getAttributeName(i).equalsIgnoreCase("time"))
				lbi.mToDateTime = GetTime(sdf, parser.getAttributeValue(i).trim());
		}
		
		return true;
	}
	
	/**
	 * A non-numeric count makes Integer.valueOf throw NumberFormatException. That reaches
	 * ImportLogbook's general catch and ends the import after the rows already saved.
	 */
	public boolean ReadLandings(XmlPullParser parser, LogbookItem lbi) throws IOException, XmlPullParserException, Exception
	{
		int count = parser.getAttributeCount();
		    
		for (int i = 0; i < count ; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("total"))
				lbi.mLandingsTotal = Integer.valueOf(parser.getAttributeValue(i).trim());
			else if (parser.getAttributeName(i).equalsIgnoreCase("night"))
				lbi.mLandingsNight = Integer.valueOf(parser.getAttributeValue(i).trim());
		}
		
		return true;
	}
	
	/**
	 * Parses "H:MM" into milliseconds. For example "1:30" gives (3600·1 + 60·30)·1000 = 5,400,000.
	 * Text without exactly one colon, or null, gives 0; non-numeric parts throw
	 * NumberFormatException.
	 */
	public static long GetDuration(String text)
	{
		long duration = 0;

		if (text != null)
		{
			String[] splitted = text.split("[:]");

			if (splitted.length == 2)
			{
				long hour = Integer.valueOf(splitted[0]);
				long minute = Integer.valueOf(splitted[1]);
				
				duration = 3600 * hour + 60 * minute;
				duration *= 1000;
			}
		}
		
		return duration;
	}
	
	public boolean ReadDurations(XmlPullParser parser, LogbookItem lbi) throws IOException, XmlPullParserException, Exception
	{
		int count = parser.getAttributeCount();
		    
		for (int i = 0; i < count ; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("total"))
				lbi.mDurationTotal = GetDuration(parser.getAttributeValue(i).trim());
			else if (parser.getAttributeName(i).equalsIgnoreCase("night"))
				lbi.mDurationNight = GetDuration(parser.getAttributeValue(i).trim());
			else if (parser.getAttributeName(i).equalsIgnoreCase("ifr"))
				lbi.mDurationIFR = GetDuration(parser.getAttributeValue(i).trim());
		}
		
		return true;
	}
	
	/**
	 * Builds a track point from the fix attributes and appends it to fixList. Commas are replaced
	 * by dots, so values written with a decimal comma still parse.
	 */
	public boolean ReadFix(XmlPullParser parser, SimpleDateFormat sdf, ArrayList<LogbookTrackItem> fixList) throws IOException, XmlPullParserException, Exception
	{
		LogbookTrackItem lti = new LogbookTrackItem();
		
		int count = parser.getAttributeCount();
		    
		for (int i = 0; i < count ; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("lat"))
				lti.mLatitude = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if (parser.getAttributeName(i).equalsIgnoreCase("lon"))
				lti.mLongitude = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if (parser.getAttributeName(i).equalsIgnoreCase("alt"))
				lti.mAltitude_M = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if (parser.getAttributeName(i).equalsIgnoreCase("gs"))
				lti.mSpeed_kmh = Float.valueOf(parser.getAttributeValue(i).trim().replace(',', '.'));
			else if (parser.getAttributeName(i).equalsIgnoreCase("time"))
				lti.mDateTime = GetTime(sdf, parser.getAttributeValue(i).trim());
		}
		
		fixList.add(lti);
		
		return true;
	}
	
	/**
	 * Streams the XML with a pull parser and uses flags to track the current section. Pilots and
	 * aircraft are saved as they are met; each row is collected with its fixes and saved at its
	 * end tag when it passes Validate. It returns the number of rows saved; a missing file or any
	 * parse or read error ends the loop and returns the count so far.
	 */
	private int ImportLogbook(Logbook logbook, String directory, String fileName, boolean overWrite) throws IOException, XmlPullParserException
	{  
		int imported = 0;
		InputStream is = null; 
		File file = new File(directory + "/" + fileName);
		
	    try 
	    {   
	        boolean insidePilots = false;
	    	boolean insideAircrafts = false;
	    	boolean insideLogbook = false;
	    	boolean insideRow = false;
	    	boolean insideTrack = false;
	       
	    	String startTag = "";
	    	String endTag = "";
	    	
	    	LogbookItem lbi = null;
	    	
	    	// Matches the exporter's pattern and GMT calendar, so times read back to the same
	    	// milliseconds.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    	
	    	ArrayList<LogbookTrackItem> fixList = new ArrayList<LogbookTrackItem>();
	    	
	        is = new FileInputStream(file);

	        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        // A null encoding lets the parser detect the encoding from the XML declaration.
	        parser.setInput(is, null);
	        
	        int eventType = parser.getEventType();
	        
	        while (eventType != XmlPullParser.END_DOCUMENT) 
	        {
	            switch (eventType)
	            {
	            case XmlPullParser.START_DOCUMENT: break;
	            case XmlPullParser.START_TAG:
	            	
	            	startTag = parser.getName();

	            	// Section flags are set on their start tags and cleared on their end tags.
	            	// Pilot and aircraft elements are only imported inside their sections.
	            	if (startTag.equals("Pilots"))
	            		insidePilots = true;
	            	if (startTag.equals("Aircrafts"))
	            		insideAircrafts = true;
	            	if (startTag.equals("Logbook"))
	            		insideLogbook = true;
	            	
	            	if (insidePilots && startTag.equals("pilot"))
	            		PilotList.ImportPilot(parser, logbook, overWrite);
	            	
	            	if (insideAircrafts && startTag.equals("aircraft"))
	            		AircraftList.ImportAircraft(parser, logbook, overWrite);
	            	
	            	// Fixes are only collected after a track start tag inside a row has set
	            	// insideTrack.
	            	if (insideTrack && startTag.equals("fix"))
		            		ReadFix(parser, sdf, fixList);
	            	
	            	if (insideLogbook)
	            	{
	            		// Each row start makes a new item and empties fixList, so points from the
	            		// previous row are not attached to it.
	            		if (startTag.equals("row"))
	            		{
	            			insideRow = true;
	            			lbi = new LogbookItem();
	            			fixList.clear();
	            		}
	            		else if (insideRow)
	            		{
	            			if (startTag.equals("pilot1"))
	            				ReadPilot(parser, lbi.mPilot1);
	            			if (startTag.equals("pilot2"))
	            				ReadPilot(parser, lbi.mPilot2);
	            			if (startTag.equals("origin"))
	            				ReadOrigin(parser, lbi, sdf);
	            			if (startTag.equals("destination"))
	            				ReadDestination(parser, lbi, sdf);
	            			if (startTag.equals("landings"))
	            				ReadLandings(parser, lbi);
	            			if (startTag.equals("duration"))
	            				ReadDurations(parser, lbi);
	            		}
	            	}
	            	
	            	if (insideRow && startTag.equals("track"))
	            		insideTrack = true;
	            	
	            	break;
	            case XmlPullParser.TEXT:
	            	
	            	String text = parser.getText();
	            	
	            	// Text is routed by the last start tag, which is reset on every end tag.
	            	// Whitespace after an element therefore does not overwrite notes or the
	            	// registration.
	            	if (insideRow && lbi != null)
	            	{
		            	if (startTag.equals("issue"))
		            		lbi.mIssueType = LogbookItem.GetIssueType(text);
		            	if (startTag.equals("aircraft_registration"))
		            		lbi.mAircraft.mRegistration = text;
		            	if (startTag.equals("notes"))
		            		lbi.mNotes = text;
	            	}
	            	
	            	break;
	            case XmlPullParser.END_TAG:
	            	
	            	startTag = "";	
	            	endTag = parser.getName();	
	            	
	            	if (endTag.equals("Pilots"))
	            		insidePilots = false;
	            	if (endTag.equals("Aircrafts"))
	            		insideAircrafts = false;
	            	if (endTag.equals("Logbook"))
	            		insideLogbook = false;
	            	if (endTag.equals("track"))
	            		insideTrack = false;
	            	
	            	if (insideLogbook && endTag.equals("row"))
	            	{ 
	            		// A row is counted only when it passes Validate and
	            		// SaveLogbookRowFromImport returns 0.
	            		if (lbi.Validate())
	            			if (logbook.SaveLogbookRowFromImport(lbi, fixList, overWrite) == 0)
	            			{
		            			imported++;	
		            			
		            			 // The database is reopened after saved rows 40, 80, 120 and so
		            			 // on. The progress text is updated after each saved row.
		            			 if (imported % REOPEN_NUM == 0)
			           	        	{
		            				logbook.Close();
		    		    			logbook.Open(false);
			           	        	}
		            			
	            				MyPrefs.SendMessage(DISPLAY_STATUS_INFO, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + imported + " " + getString(R.string.dialogs_Items));
	            			}
	            			
	            		// insideRow is cleared even for rejected rows, so text outside the next
	            		// row's elements is not applied to a stale item.
	            		insideRow = false;
	            	}
	            	
	            	break;
	            }
	            
	            eventType = parser.next();
	       }
	       is.close();
	    }   
	   
	    catch (FileNotFoundException e)
	    {  
	 
	    }
	    catch (IOException e) 
	    {
	    	if (is != null)
	    	{
	    		try 
	    		{
					is.close();
				} 
	    		catch (IOException e1) 
				{ 
					
				}
	    	}
	    }
	    catch (XmlPullParserException e)
	    {
	    	if (is != null)
	    	{
	    		try 
	    		{
					is.close();
				} 
	    		catch (IOException e1) 
				{ 
					
				}
	    	}
	    }
	    catch (Exception e)
	    {
	    	if (is != null)
	    	{
	    		try 
	    		{
					is.close();
				} 
	    		catch (IOException e1) 
				{ 
					
				}
	    	}
	    }

	    return imported;
	    }
	 
	/**
	 * Same menu as the options key, but without the long-tap feedback.
	 */
	public void onOptionMenuPressed(View v)
	{
		prepareOptionsMenu(false);
	}
	
	public void onCancelPressed(View v)
	{
		onBackPressed();
	}
	
	/**
	 * The selection bar is visible exactly when at least one row is selected. It is refreshed
	 * after every change of the selection count.
	 */
	private void displayBottomMenu()
	{
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.layoutSelection);
			ll.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.layoutSelection);
			ll.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The selection-bar buttons all act on the selected rows, passing -2 or true as the scope.
	 */
	public void onSummarySelectedPressed(View v)
	{
		DisplaySummaryDlgThread(true);
	}
	
	public void onExportSelectedPressed(View v)
	{
		ExportDialog(-2);
	}
	
	public void onSendSelectedPressed(View v)
	{
		SendDialog(-2);
	}
	
	public void onDeleteSelectedPressed(View v)
	{
		deleteSelected();
	}
	
	/**
	 * Shows all known aircraft registrations as a menu and assigns the chosen one to the rows in
	 * scope. Returns true when the menu was built, false when the database could not be opened or
	 * returned no registrations.
	 */
	private boolean assignAircraft(final int selected)
	{
		boolean assigned = false;
		
		Logbook logbook = new Logbook();
		
		if (logbook.OpenForReadOnly())
		{
			final String allRegistrations[] = logbook.getAllAircraftRegistrations();
			logbook.Close();
			
			if (allRegistrations != null)
			{
				CustomMenu cm = new CustomMenu(this);
				
				cm.setRootTitle(getString(R.string.logbookList_AssignAircraft));
				cm.setColumnNum(1, 1);
				cm.setType(3);
				cm.setItems(allRegistrations);
				
				CustomMenuDlg dlg = new CustomMenuDlg
						(
								this, 
								cm, 
								-1,
								new CustomMenuDlg.OnMenuItemClickListener()
								{
									public void menuItemPressed(int id, int pos) 
									{
										// The menu reports the position of the chosen entry as id,
										// which indexes the same array used to build the menu.
										assignAircraftThread(selected, allRegistrations[id]);
									}
								},
								new CustomMenuDlg.OnDetachedFromWindow()
								{
									public void detachedFromWindow() {}
								},
								mHideUI
					);
				dlg.setTitleBarVisibility(1);
				
				if (!isFinishing())
					dlg.show();
				
				assigned = true;
			}
		}
		
		return assigned;
	}
	
	/**
	 * Writes the new registration into each row in scope and saves it. A row whose update returns
	 * non-zero gets its old registration back in memory. FINISH then refreshes the screen.
	 */
	private void assignAircraftThread(final int selected, final String registration)
	{
		FIFActivity.FixCurrentOrientation(this);
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			Logbook logbook = new Logbook();
    			
    			if (logbook.Open(false))
    			{
    				for (int i=0 ; i < mLogbookList.size(); i++)
    				{
	    				LogbookItem lbi  = mLogbookList.get(i);
	    					
	    				// Any scope other than -2 applies to every row currently in the list, that
	    				// is, every row matching the filters.
	    				if (selected != -2 || lbi.mSelected == 1)
						{
	    					String oldRegistration = lbi.mAircraft.mRegistration;
	    					lbi.mAircraft.mRegistration = registration;
	    					
	    					if (logbook.UpdateLogbookRow(lbi, lbi.mID) != 0)
	    						lbi.mAircraft.mRegistration = oldRegistration;
	    				}
    				}
    				logbook.Close();
    			}
    			else
    				MyPrefs.SendMessage(SHOW_TOAST_RES, R.string.dialogs_DatabaseOpeningError, handlerProgress, ""); 
    			
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
	}
	
	/**
	 * Lets the user pick two pilots and assigns them to the rows in scope on a worker thread.
	 */
	private void assignPilotsDlg(final int selected)
	{
		AssignPilotsDlg dlg = new AssignPilotsDlg
		(
				this, 					
				new AssignPilotsDlg.OnPilotsSelectedListener()
				{
					public void onPilotsSelected(PilotItem pilot1, PilotItem pilot2) 
					{
						assignPilotsThread(selected, pilot1, pilot2);
					}
				},
				mHideUI
	    );
		
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * Sets both pilots on each row in scope and saves each row, then refreshes through FINISH. A
	 * database that cannot be opened gives a toast instead.
	 */
	private void assignPilotsThread(final int selected, final PilotItem pilot1, final PilotItem pilot2)
	{
		FIFActivity.FixCurrentOrientation(this);
    	
    	mProgressDialog = ProgressDialog.show(LogbookList.this, getString(R.string.dialogs_Updating), getString(R.string.dialogs_PleaseWait),true);
    		
    	Thread CheckFilesThread = new Thread()
		{
    		public void run() 
    		{
    			Logbook logbook = new Logbook();
    			
    			if (logbook.Open(false))
    			{
    				for (int i=0 ; i < mLogbookList.size(); i++)
    				{
	    				LogbookItem lbi  = mLogbookList.get(i);
	    					
	    				if (selected != -2 || lbi.mSelected == 1)
						{
	    					String oldRegistration = lbi.mAircraft.mRegistration;
	    					
	    					// Every updated row references the same two PilotItem objects received
	    					// from the dialog.
	    					lbi.mPilot1 = pilot1;
	    					lbi.mPilot2 = pilot2;
	    					
	    					if (logbook.UpdateLogbookRow(lbi, lbi.mID) != 0)
	    						lbi.mAircraft.mRegistration = oldRegistration;
	    				}
    				}
    				logbook.Close();
    			}
    			else
    				MyPrefs.SendMessage(SHOW_TOAST_RES, R.string.dialogs_DatabaseOpeningError, handlerProgress, ""); 
    			
    			MyPrefs.SendMessage(FINISH_LOGBOOK_MULTI_ACTION, 0, handlerProgress, "");
    			
    		}//run()
		};//Thread CheckFilesThread
		
		CheckFilesThread.start();
	}
}
