/*
 * Shows the stored flight plans as a list and lets the user select rows by swiping, edit, delete,
 * export, send, sort and search them. All plans are read from FlightPlanDatabase on a worker
 * thread into mFPLList, which FPLAdapter draws and mSwipeDetector tracks selection counts for.
 * Every long operation (loading, deleting, adding or updating, sorting, exporting, sending) fixes
 * the screen orientation, shows mProgressDialog, runs a worker thread and ends by posting message
 * 61 to mHandlerProgress. That message refreshes the adapter, dismisses the dialog, restores
 * orientation and updates the selection bar. The list and selection state are handed to the next
 * instance across configuration changes, and the sort order is kept in the default
 * SharedPreferences.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDatabase;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class FlightPlanListActivity extends ListActivity
{

	/**
	 * Request codes that onActivityResult uses to tell the export file picker result from the
	 * editor result.
	 */
	private static final int EXPORT_ACTIVITY      = 10108;
	private static final int FLIGHT_PLAN_EDIT_ACTIVITY = 10107;
	/**
	 * Prefix for this screen's preference keys; the sort key becomes
	 * "FlightPlanListActivity_Sort".
	 */
	private static final String PREFS_KEY_PREFFIX = "FlightPlanListActivity_";
	private static final String SORT_KEY = PREFS_KEY_PREFFIX + "Sort";

	private static final int SORT_DATE_ASCENT = 0;  // ascent is the default/startup
	private static final int SORT_DATE_DESCENT = 1;
	/**
	 * Read from preferences in onCreate and changed by setSort; CompareFPL and the options menu
	 * read it.
	 */
	private int mSortType = SORT_DATE_ASCENT;

	/**
	 * Set by each worker launcher before its thread starts and cleared by dismissProgress when
	 * message 61 arrives.
	 */
	ProgressDialog mProgressDialog = null;
	private boolean mHideUI = false;

	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_EDIT = 10001;
	private static final int MENUITEM_EXPORT = 10002;
	private static final int MENUITEM_SEND = 10003;
	private static final int MENUITEM_DELETE_SEL = 10020;
	private static final int MENUITEM_INVERT_SEL = 10021;

	/**
	 * Row index remembered while the file picker is open; the export thread reads it once the
	 * picker returns, and it is retained across configuration changes.
	 */
	private int mPosForExport = -1;

	// export
	public static final int PLAIN_TEXT_TXT = 0;
	public static final int FPL_PROFORMA_XML = 1;

	FPLAdapter mAdapter = null;
	/**
	 * Backing list shared with FPLAdapter, so changes show only after notifyDataChanged.
	 */
	ArrayList<FlightPlanDef> mFPLList = new ArrayList<FlightPlanDef>();

	/**
	 * Touch listener for the list that records the last swipe direction and keeps the count of
	 * selected rows.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Index of the row sent to the editor, or -1 for a new plan; the updated plan replaces the
	 * entry at this index.
	 */
	private int mEditedPos = -1; // for editing
	/**
	 * ID of the row drawn highlighted after an add, update or successful search; -1 means none.
	 */
	private long mHighlightID = -1; // for find

	/**
	 * Placeholder colours, replaced from resources in onCreate before any row is drawn.
	 */
	private static int colorAircraft = Color.argb(255,255,255,255);
	private static int colorIcaoCode = Color.argb(255,255,255,255);

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Preferences are loaded first so mSortType is set before the options menu or a sort reads
		// it.
		super.onCreate(savedInstanceState);
		
		// Load preferences
		loadPreferences();

		FIFActivity.SetScreen(this);

		// Inflate our UI from its XML layout description.
		setContentView(R.layout.flight_plan_list);

		// set divider
		Tools.SetListDivider(this, getListView());

		// setup listener for longtap on pos line
		final FlightPlanListActivity thisActivity = this;
		// A long tap plays the long-tap feedback and opens the context menu for that row;
		// returning true consumes the event so no click follows.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				FIFActivity.LongTapAction(100, thisActivity);
				onCreateCustomContextMenu(position);
				return true;
			}
		});

		colorAircraft = ResourcesCompat.getColor(getResources(), R.color.aircraft_registration, null);
		colorIcaoCode = ResourcesCompat.getColor(getResources(), R.color.icao_code, null);

		// Non-null only after a configuration change. The previous instance's list and swipe
		// detector are then reused instead of querying the database again. displayBottomMenu
		// restores the selection bar, because the selection count lives in the detector.
		SavedState savedState = (SavedState)getLastNonConfigurationInstance();

		// Create and set up our adapter for the list view.
		if(savedState == null)
			fillListBoxThread();
		else
		{
			mSwipeDetector = savedState.mSwipeDetector;
			mFPLList = savedState.mFPLList;
			mPosForExport = savedState.mPosForExport;
			mEditedPos = savedState.mEditedPos;
			displayBottomMenu();

			notifyDataChanged();
		}

		final ListView listView = getListView();
		// The detector must be the touch listener so onListItemClick can ask it which way the row
		// was swiped.
		listView.setOnTouchListener(mSwipeDetector);
		listView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Passes the same list and detector objects to the next instance. The adapter is not kept,
		// so the new instance builds one in notifyDataChanged.
		SavedState savedState = new SavedState();
		savedState.mSwipeDetector = mSwipeDetector;
		savedState.mFPLList = mFPLList;
		savedState.mPosForExport = mPosForExport;
		savedState.mEditedPos = mEditedPos;

		return savedState;
	}

	/**
	 * Holder for the state handed over by onRetainNonConfigurationInstance.
	 */
	class SavedState
	{
		ArrayList<FlightPlanDef> mFPLList = null;
		SwipeDetector mSwipeDetector = null;
		int mPosForExport = -1;
		int mEditedPos = -1;
	} 

	// deletes specified item
	private int deleteItem(int pos)
	{
		// Runs on a worker thread. Returns -1 when the database cannot be opened, otherwise the
		// result of deleteFlightPlan, which the caller treats as success only when positive.
		int rv;

		// delete the item in the databse
		FlightPlanDatabase flightPlanDatabase = new FlightPlanDatabase();
		rv = flightPlanDatabase.open(true);
		if(rv != 0)
			return -1;

		rv = flightPlanDatabase.deleteFlightPlan(mFPLList.get(pos).mID);

		flightPlanDatabase.close();
		return rv;
	}

	private void deleteItemThread(final int pos)
	{
		// Orientation is fixed while the worker runs and released again when message 61 is
		// handled.
		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_Deleting), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				int rv;

				rv = deleteItem(pos);

				// Only a positive row count from the database removes the entry; zero or a failed
				// open (-1) leaves the list unchanged and shows an error toast. The entry is
				// removed on the UI thread together with the adapter refresh.
				if(rv > 0)
					runOnUiThread(new Runnable() {
						public void run() {
							mFPLList.remove(pos);
							notifyDataChanged();
						}
					});
				else
					Tools.SendMessage(47, R.string.dialogs_DeletingError, mHandlerProgress, "");

				// Sent on success and on failure alike, so the progress dialog is always
				// dismissed.
				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}

	/**
	 * Deletes every row with mSelected == 1 from the database and the list. Returns -1 if the
	 * database cannot be opened, otherwise the number deleted before the first failure. The caller
	 * shows an error for any result of zero or less, which includes the case where nothing was
	 * selected.
	 */
	private int deleteSelectedItems()
	{
		int rv;

		// delete selected item in the databse
		FlightPlanDatabase flightPlanDatabase = new FlightPlanDatabase();
		rv = flightPlanDatabase.open(true);
		if(rv != 0)
			return -1;

		FlightPlanDef fplDef;
		int deleted = 0;

		// Walks backwards so removing index i does not shift rows not yet visited; with rows 0 and
		// 2 of three selected, row 2 goes first, then row 0.
		for(int i = mFPLList.size()-1; i >= 0; i--)
		{
			fplDef = mFPLList.get(i);

			if(fplDef.mSelected == 1)
			{
				rv = flightPlanDatabase.deleteFlightPlan(fplDef.mID);

				// On the first failed delete it reports the error and stops; rows already removed
				// stay removed.
				if(rv <= 0)
				{
					Tools.SendMessage(47, R.string.dialogs_DeletingError, mHandlerProgress, "");
					flightPlanDatabase.close();
					return deleted;
				}
				else
				{
					deleted++;
					mSwipeDetector.DecreaseSelectedNum();
					mFPLList.remove(i);
				}
			}
		}

		flightPlanDatabase.close();
		return deleted;
	}

	/**
	 * Opens FileOpenActivity with type 19 to choose the export target; the export itself starts in
	 * onActivityResult.
	 */
	private void exportFPLActivity(int pos)
	{
		mPosForExport = pos;
		
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 19);
		startActivityForResult(i, EXPORT_ACTIVITY);
	}

	private void exportFPLThread(final String directory, final String fileName, final int fileType)
	{
		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_Exporting), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {

				// Uses the row index saved before the picker opened.
				FlightPlanDef fplDef = mFPLList.get(mPosForExport);

				FlightPlanDef.exportFlighPlan(FlightPlanListActivity.this, mHandlerProgress, directory, fileName, fplDef, fileType);

				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}

	private void fillListBoxThread()
	{
		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		// While the list is filling, the dialog is the only feedback, because the adapter is set
		// only when message 61 arrives.
		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_FillingListBox), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				fillListBox();
				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}

	private void fillListBox()
	{
		// Clears the list and selection count first, so a failed database open leaves an empty
		// list with nothing selected.
		mFPLList.clear();
		mSwipeDetector.ResetSelectedNum();

		FlightPlanDatabase flightPlanDatabase = new FlightPlanDatabase();
		if(flightPlanDatabase.open(true) != 0)
			return;

		Cursor cursor = flightPlanDatabase.getFlightPlanCursor();
		if (cursor != null) 
		{
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped.
			// Rows are added in cursor order without sorting.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				FlightPlanDef fpl = new FlightPlanDef();
				flightPlanDatabase.FillFlightPlanItem(fpl, cursor);

				mFPLList.add(fpl);

				cursor.moveToNext();
			}

			cursor.close();
		}

		flightPlanDatabase.close();
	}

	boolean isActive(FlightPlanDef fpl)
	{
		return false;
	}

	private void deleteSelectedItemThread()
	{
		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_Deleting), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				if(deleteSelectedItems() <= 0)
					Tools.SendMessage(47, R.string.dialogs_DeletingError, mHandlerProgress, "");
				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}

	/**
	 * The first call creates the adapter bound to mFPLList; later calls only refresh it.
	 */
	private void notifyDataChanged()
	{
		if(mAdapter == null)
		{
			mAdapter = new FPLAdapter();
			setListAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();	
	}

	private void displayBottomMenu()
	{
		// The selection bar is visible only while at least one row is selected.
		if(mSwipeDetector.GetSelectedNum() == 0)
			((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
		else
			((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
	}

	// called when item clicked (pos is given)
	@Override
	public void onListItemClick(ListView parent, View v, int pos, long id) 
	{
		// The swipe direction decides the action. A left-to-right swipe deselects a selected row,
		// or otherwise opens it in the editor. A right-to-left swipe selects an unselected row.
		// Any other action value does nothing.
		FlightPlanDef fplDef = mFPLList.get(pos);

		if(mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if(fplDef.mSelected == 1)
			{
				fplDef.mSelected = 0;
				// Calling getView with the row's own view redraws just that row with its new
				// background, without refreshing the whole list.
				parent.getAdapter().getView(pos, v, parent);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
				return;
			}

			editItem(pos);
		}
		else if(mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if(fplDef.mSelected == 0)
			{
				fplDef.mSelected = 1;
				parent.getAdapter().getView(pos, v, parent);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
	}

	/**
	 * A pos of -1 starts a new plan and sends FPL_ID -1; otherwise the row's database ID is sent.
	 * The position is kept in mEditedPos for the update that follows.
	 */
	private void editItem(int pos)
	{
		Intent dialogIntent; 

		mEditedPos = pos;
		long flightPlanID = -1;
		if(mEditedPos != -1)
			flightPlanID = mFPLList.get(mEditedPos).mID;

		dialogIntent = new Intent(FlightPlanListActivity.this, FlightPlanEditActivity.class);
		dialogIntent.putExtra("OpenedFrom", 2);
		dialogIntent.putExtra("FPL_ID", flightPlanID);
		startActivityForResult(dialogIntent, FLIGHT_PLAN_EDIT_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// The editor returns the saved plan's ID in "itemID". The picker returns "Directory",
		// "FileName" and "FileType", and the export runs only when a file name is present.
		switch(requestCode)
		{
		case FLIGHT_PLAN_EDIT_ACTIVITY:
			if(resultCode == Activity.RESULT_OK)
				AddOrUpdateFlightPlanInListThread(intent.getExtras().getLong("itemID", -1));
			break;
		case EXPORT_ACTIVITY:
			if(resultCode == Activity.RESULT_OK)
			{
				if(intent.hasExtra("FileName"))
					exportFPLThread(intent.getExtras().getString("Directory"), intent.getExtras().getString("FileName"), intent.getExtras().getInt("FileType"));
			}
			break;
		}
	}

	/**
	 * Orders by flight date, then by departure time, and swaps the signs for descending. Example
	 * for ascending: equal dates with departure times 900 and 1000 give -1, so the first plan
	 * sorts earlier. Equal values, or an unknown sort type, give 0.
	 */
	private int CompareFPL(FlightPlanDef a, FlightPlanDef b)
	{
		switch(mSortType)
		{
		case SORT_DATE_ASCENT:
			if(a.mDateOfFlight > b.mDateOfFlight)
				return 1;
			if(a.mDateOfFlight < b.mDateOfFlight)
				return -1;
			if(a.mDepTime > b.mDepTime)
				return 1;
			if(a.mDepTime < b.mDepTime)
				return -1;
			break;
		case SORT_DATE_DESCENT:
			if(a.mDateOfFlight < b.mDateOfFlight)
				return 1;
			if(a.mDateOfFlight > b.mDateOfFlight)
				return -1;
			if(a.mDepTime < b.mDepTime)
				return 1;
			if(a.mDepTime > b.mDepTime)
				return -1;
			break;
		}

		return 0;
	}

	/**
	 * Runs on a worker thread. Returns -1 if the database cannot be opened read-only or the plan
	 * is not found. The list change is posted to the UI thread, and the position is computed
	 * without waiting for that runnable.
	 */
	private int AddOrUpdateFlightPlanInList(long flightPlanID)
	{
		int pos;

		// get flightplan from databse
		FlightPlanDatabase flightPlanDatabase = new FlightPlanDatabase();
		if(flightPlanDatabase.openForReadOnly() != 0)
			return -1;
		final FlightPlanDef fpl = flightPlanDatabase.getFlightPlan(flightPlanID);
		flightPlanDatabase.close();

		if(fpl == null)
			return -1;

		// The list is changed on the UI thread together with the adapter refresh.
		runOnUiThread(new Runnable() {
			public void run() {
				// replace it in the list
				if(mEditedPos != -1)
				{
					// The old entry is removed by index inside a try, so an index out of range is
					// only logged and the plan is still added.
					try{
						mFPLList.remove(mEditedPos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// add it to the list
				mFPLList.add(fpl);

				// sort
				mHighlightID = fpl.mID;
				// The highlight is set before sorting, so the new or updated plan stays marked
				// wherever it ends up.
				sortArray();
				notifyDataChanged();
			}
		});

		pos = findFlightPlanInList(fpl);

		return pos;
	}

	private void AddOrUpdateFlightPlanInListThread(final long flightPlanID)
	{
		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_Adding), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				int pos;

				pos = AddOrUpdateFlightPlanInList(flightPlanID);

				if(pos > 0)
					Tools.SendMessage(90, pos, mHandlerProgress, "");

				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}


	private int findFlightPlanInList(FlightPlanDef fplCompare)
	{
		return -1;
	}

	/**
	 * Sorts mFPLList in place with the current sort type. It prints the exception and returns
	 * false on any failure, leaving the list in whatever order the sort left it.
	 */
	private boolean sortArray()
	{
		// Collections class provides the sort method
		CompareFPL comp = new CompareFPL();
		try
		{
			Collections.sort(mFPLList, comp);
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Comparator that delegates to CompareFPL, so it reads mSortType at the time of each
	 * comparison.
	 */
	class CompareFPL implements Comparator<FlightPlanDef> 
	{
		public int compare(FlightPlanDef a, FlightPlanDef b) 
		{
			return CompareFPL(a, b);
		}
	}

	private void deleteSelectedItemsDlg()
	{
		String message;
		// One selected row uses the single-item question. For more rows the count is inserted into
		// the text, for example 3 gives "... 3 ...?". Deletion starts only when OK is pressed.
		message = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);

		if(mSwipeDetector.GetSelectedNum() > 1)
		{
			message = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete);
			message += " ";
			message += mSwipeDetector.GetSelectedNum();
			message += " ";
			message += getResources().getString(R.string.dialogs_SelectedItems);
			message += "?";
		}

		MessageDlg alertDlg = new MessageDlg(
				this,
				new MessageDlg.CancelListener() { // cancel

					@Override
					public void cancelPressed() {
						// nothing to do
					}
				},
				new MessageDlg.OKListener() { // OK

					@Override
					public void okPressed(String msg) {
						deleteSelectedItemThread();
					}
				},
				mHideUI);

		alertDlg.setTitle(R.string.dialogs_Delete);
		alertDlg.setMessage(message);
		alertDlg.setTitleIcon(R.drawable.stop);

		if(!isFinishing())
			alertDlg.show();
	}

	private void loadPreferences()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		mSortType = settings.getInt(SORT_KEY, SORT_DATE_ASCENT);
	}

	private void prepareOptionsMenu(boolean longTap)
	{
		// longTap is true when the menu is opened from the hardware menu path and plays the
		// long-tap feedback. The menu is built from the resource in a two-column layout and stops
		// silently if creation fails or yields no items.
		if(longTap)
			FIFActivity.LongTapAction(100, this);

		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setColumnNum(2, 2);

		menu.setInteligentLandscape(true);

		if (!menu.createMenu(R.menu.flight_plan_list))
			return;

		if(menu.getItemNum() <= 0)
			return;

		// show the sort selected
		switch(mSortType)
		{
		case SORT_DATE_ASCENT:
			menu.findItem(R.id.sortAscent).setSelected(true);
			break;
		case SORT_DATE_DESCENT:
			menu.findItem(R.id.sortDescent).setSelected(true);
			break;
		}

		openOptionsCustomMenu(menu);
	}

	//
	// This gets called every time the options menu is shown;
	// it opens the custom menu and returns false,
	// so the default menu is not shown
	//
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Returning false keeps the system menu hidden; the custom dialog opened above replaces
		// it.
		prepareOptionsMenu(true);
		return false;
	}

	private void openCustomContextCustomMenu(CustomMenu menu, int pos)
	{
		// Skips opening if a custom menu dialog is already shown, so repeated taps do not stack
		// dialogs. The row position is passed through so the click callback gets it back.
		if(CustomMenuDlg.isAlreadyOpened())
			return;

		CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow = new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}
		};

		CustomMenuDlg.OnMenuItemClickListener menuItemClickListener = new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int id, int pos) {
				onContextMenuItemPressed(id, pos);
			}
		};

		CustomMenuDlg customMenuDlg = new CustomMenuDlg(FlightPlanListActivity.this, menu, pos, menuItemClickListener, onDetachedFromWindow, mHideUI);
		customMenuDlg.setTitleBarVisibility(1);

		if(!isFinishing())
			customMenuDlg.show();
	}

	private void openOptionsCustomMenu(CustomMenu menu)
	{
		if(CustomMenuDlg.isAlreadyOpened())
			return;

		CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow = new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}
		};

		CustomMenuDlg.OnMenuItemClickListener menuItemClickListener = new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int id, int pos) {
				onCustomMenuItemPressed(id, pos);
			}
		};

		// Options menus are not tied to a row, so -1 is passed as the position.
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(FlightPlanListActivity.this, menu, -1, menuItemClickListener, onDetachedFromWindow, mHideUI);
		customMenuDlg.setTitleBarVisibility(1);

		if(!isFinishing())
			customMenuDlg.show();
	}

	//
	// handles the click on the options menu
	//
	private void onCustomMenuItemPressed(int id, int pos)
	{	
		switch (id) {
		case R.id.sortAscent:
			setSort(SORT_DATE_ASCENT);
			break;
		case R.id.sortDescent:
			setSort(SORT_DATE_DESCENT);
			break;
		}
	}

	private void setSort(int sortType)
	{
		// The choice is committed synchronously before the worker sorts. The adapter is refreshed
		// only when message 61 arrives.
		mSortType = sortType;

		// save new preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(SORT_KEY, sortType);

		editor.commit();

		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_Sorting), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {
				sortArray();
				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}

	//
	// Builds and shows the long tap context menu for the given row.
	//
	public void onCreateCustomContextMenu(int pos)
	{	
		// With no rows selected, offers actions for the tapped row and titles the menu with its
		// departure and destination. Otherwise offers invert and delete for the selection, titled
		// by the selected count.
		FlightPlanDef flightPlanDef = mFPLList.get(pos);

		CustomMenu menu = new CustomMenu(FlightPlanListActivity.this);
		menu.setType(1);

		menu.setInteligentLandscape(true);

		if(mSwipeDetector.GetSelectedNum() == 0)
		{
			menu.setRootTitle(getDepDestIcaoString(flightPlanDef));
			menu.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			menu.addMenuItem(MENUITEM_SEND, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
			menu.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
			menu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		else
		{
			if(mSwipeDetector.GetSelectedNum() == 1)
				menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else
				menu.setRootTitle(Tools.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));

			menu.addMenuItem(MENUITEM_INVERT_SEL, -1, getString(R.string.ContextMenu_InvertSelection), "", R.drawable.icon_invert_selection);
			menu.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}

		if(menu.getItemNum() <= 0)
			return;

		openCustomContextCustomMenu(menu, pos);
	}

	//
	// Handles the click on the context menu.
	//
	private void onContextMenuItemPressed(int id, int pos)
	{
		// pos is the row the context menu was opened for. Single-row delete asks for confirmation
		// before its worker starts.
		FlightPlanDef fpl = mFPLList.get(pos);

		switch (id) {
		case MENUITEM_EDIT:
			editItem(pos);
			break;
		case MENUITEM_DELETE:
			MessageDlg alertDlgDelete = new MessageDlg(
					this,
					new MessageDlg.CancelListener() { // cancel

						@Override
						public void cancelPressed() {
							// nothing to do
						}
					},
					new MessageDlg.OKListener() { // OK

						@Override
						public void okPressed(String msg) {
							deleteItemThread(pos);
						}
					},
					mHideUI);

			alertDlgDelete.setTitle(R.string.dialogs_Delete);
			alertDlgDelete.setMessage(getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + getDepDestIcaoString(fpl) + "?");
			alertDlgDelete.setTitleIcon(R.drawable.stop);

			if(!isFinishing())
				alertDlgDelete.show();
			break;


		case MENUITEM_SEND:
			sendDlg(fpl);
			break;


		case MENUITEM_EXPORT:
			exportFPLActivity(pos);
			break;

		case MENUITEM_DELETE_SEL:
			deleteSelectedItemsDlg();
			break;
		case MENUITEM_INVERT_SEL:
			invertSelection();
			break;
		}
	}

	/**
	 * An empty departure or destination code is replaced by the hint string, so dep "ABCD" with an
	 * empty destination gives "ABCD - " followed by the hint.
	 */
	private String getDepDestIcaoString(FlightPlanDef flightPlanDef)
	{
		String depAPT = flightPlanDef.mDepAPT;
		if(depAPT.isEmpty())
			depAPT = getString(R.string.icao_code_hint);

		String destAPT = flightPlanDef.mDestAPT;
		if(destAPT.isEmpty())
			destAPT = getString(R.string.icao_code_hint);

		return depAPT + " - " + destAPT;
	}

	private void invertSelection()
	{
		// Flips 0 to 1 and 1 to 0 and counts only newly selected rows, which becomes the
		// detector's selection count. Any other mSelected value is left as is and not counted.
		// Exceptions are swallowed.
		try
		{
			int selected = 0;
			for (FlightPlanDef flightPlanDef : mFPLList) {
				if(flightPlanDef.mSelected == 1)
					flightPlanDef.mSelected = 0;
				else if(flightPlanDef.mSelected == 0)
				{
					flightPlanDef.mSelected = 1;
					selected++;
				}
			}

			mSwipeDetector.SetSelectedNum(selected);
			notifyDataChanged();
		}
		catch (Exception e) {
		}
	}

	private void sendFPLThread(final int fileType, final FlightPlanDef fpl)
	{
		FIFActivity.FixCurrentOrientation(FlightPlanListActivity.this);

		mProgressDialog = ProgressDialog.show(FlightPlanListActivity.this, getString(R.string.dialogs_Exporting), 
				getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
			public void run() {

				// The send routine gets mHandlerProgress to post its results, such as the toast or
				// email messages handled below.
				FlightPlanDef.sendFlighPlan(FlightPlanListActivity.this, mHandlerProgress, fpl, fileType);

				Tools.SendMessage(61, 0, mHandlerProgress, "");
			}
		}.start();
	}

	private void sendDlg(FlightPlanDef fpl)
	{
		// Each menu entry describes one format from FileOpenActivity.EXPORT_ONE_FPL_AS, and the
		// clicked id indexes that same array to choose the file type.
		String[] menuItems = new String[FileOpenActivity.EXPORT_ONE_FPL_AS.length];
		String str;

		for(int i = 0; i < FileOpenActivity.EXPORT_ONE_FPL_AS.length; i++)
		{
			str = FileOpenActivity.getFileTypeDescription(FileOpenActivity.EXPORT_ONE_FPL_AS[i]);
			menuItems[i] = str;
		}

		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 1);
		menu.setType(3);
		menu.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
		menu.setItems(menuItems);

		CustomMenuDlg.OnDetachedFromWindow onDetachedFromWindow = new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}
		};

		CustomMenuDlg.OnMenuItemClickListener menuItemClickListener = new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int id, int pos) {
				sendFPLThread(FileOpenActivity.EXPORT_ONE_FPL_AS[id], fpl);
			}
		};

		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, -1, menuItemClickListener, onDetachedFromWindow, mHideUI);
		customMenuDlg.setTitleBarVisibility(1);

		if(!isFinishing())
			customMenuDlg.show();
	}

	// Need handler for callbacks to the UI thread
	final Handler mHandlerProgress = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			String message;

			message = msg.getData().getString("message");
			if(message == null)
				message = "";

			switch (msg.what) 
			{
			case 61:
				notifyDataChanged();
				dismissProgress();
				FIFActivity.SetRequestOrientation(FlightPlanListActivity.this);
				displayBottomMenu();
				break;
			case 3:
				InfoEngine.Toast(FlightPlanListActivity.this, message, Toast.LENGTH_LONG);
				break;
			case 47:
				Bundle b = msg.getData();
				InfoEngine.Toast(FlightPlanListActivity.this, getString(b.getInt("total")), Toast.LENGTH_LONG);
				break;
			case 91: 
				Tools.SendFileByEmail(FlightPlanListActivity.this, message, msg.getData().getString("message2"));
				break;
			case 28:
				notifyDataChanged();
				break;
			}
		}
	};

	// Dismiss progress dialog
	private void dismissProgress()
	{
		// Dismisses only a dialog that is still showing. The reference is cleared only after a
		// successful dismiss, and errors are swallowed.
		if(mProgressDialog != null)
		{
			if(mProgressDialog.isShowing())
			{
				try 
				{
					mProgressDialog.dismiss();
					mProgressDialog = null;
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}

	public void onNewFPLPressed(View view)
	{
		// -1 tells editItem to create a new plan rather than edit a row.
		editItem(-1);
	}

	public void onDeleteSelectedPressed(View view)
	{
		deleteSelectedItemsDlg();
	}

	public void onSendSelectedPressed(View view)
	{
	}

	public void onOptionMenuPressed(View view)
	{
		prepareOptionsMenu(false);
	}

	public void onCancelPressed(View view)
	{
		onBackPressed();
	}

	public void onExportSelectedPressed(View view)
	{
	}

	public boolean compareItemToFind(int pos, String stringType)
	{
		FlightPlanDef fpl = mFPLList.get(pos);

		// Case-insensitive substring match over seven text fields; an empty search string matches
		// any row, since contains("") is always true. A match scrolls to the row, hides the
		// keyboard and highlights it. A miss clears any existing highlight.
		if(fpl.mDepAPT.toUpperCase().contains(stringType.toUpperCase()) ||
				fpl.mDestAPT.toUpperCase().contains(stringType.toUpperCase()) ||
				fpl.mOtherInfoDEP.toUpperCase().contains(stringType.toUpperCase()) ||
				fpl.mOtherInfoDEST.toUpperCase().contains(stringType.toUpperCase()) ||
				fpl.mAircraftIdent.toUpperCase().contains(stringType.toUpperCase()) ||
				fpl.mPIC.toUpperCase().contains(stringType.toUpperCase()) ||
				fpl.mNotes.toUpperCase().contains(stringType.toUpperCase())
				)
		{
			setSelection(pos);
			hideKeyboard();
			mHighlightID = fpl.mID;
			notifyDataChanged();
			return true;
		}

		if(mHighlightID != -1)
		{
			mHighlightID = -1;
			notifyDataChanged();
		}

		return false;
	}

	public void onFindPressed(View view)
	{
		findItemAndSetVisible();
	}

	public void findItemAndSetVisible()
	{
		// Searches every row once, wrapping around, starting just after the first visible row.
		// Example: with 5 rows and firstVisible 3, i runs 4 to 7, giving positions 4, 0, 1 and 2.
		// Row 3 is tried last, and if only it matches the user is told the found item is the first
		// one.
		if(mFPLList.isEmpty())
			return;

		EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.etfind);
		String stringType = et.getText().toString().trim();

		int firstVisible = getListView().getFirstVisiblePosition();

		int listNum = mFPLList.size();
		for(int i = firstVisible+1; i < firstVisible+listNum; i++)
		{
			int pos;
			if(i < listNum)
				pos = i;
			else
				pos = i - listNum;

			if(compareItemToFind(pos, stringType))
				return;
		}

		// if we got so far, try first item again
		if(compareItemToFind(firstVisible, stringType))
			InfoEngine.Toast(FlightPlanListActivity.this, getString(R.string.dialogs_SearchedItemIsFirst), Toast.LENGTH_LONG);
		else
			InfoEngine.Toast(FlightPlanListActivity.this, getString(R.string.dialogs_NoMatch), Toast.LENGTH_LONG);
	}

	private void hideKeyboard()
	{
		try
		{
			// Uses the input method service with the HIDE_NOT_ALWAYS flag (2). A missing focused
			// view throws and is ignored.
			InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Array adapter over mFPLList that inflates flight_plan_list_row and fills it from the plan at
	 * each position.
	 */
	class FPLAdapter extends ArrayAdapter<FlightPlanDef> 
	{
		FPLAdapter() 
		{
			super(FlightPlanListActivity.this, R.layout.flight_plan_list_row,
					mFPLList);
		}

		private void setText(View view, int id, int color, String str)
		{
			TextView tv = (TextView)view.findViewById(id);
			tv.setText(str);
			tv.setTextColor(color);
		}

		private String getDateTimeString(FlightPlanDef fplDef)
		{
			// Zero or negative dates show as an empty string. Otherwise the date is formatted in
			// GMT and followed by the departure time.
			if(fplDef.mDateOfFlight <= 0)
				return "";

			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			c.setTimeInMillis(fplDef.mDateOfFlight);

			return (Tools.FormatDate(c) + " " + FlightPlanEditActivity.getTimeString(fplDef.mDepTime));
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) 
		{
			// Reuses the recycled row when one is given. Because of that, every optional section
			// below sets its visibility both ways, so a recycled row never keeps a hidden or shown
			// state from another plan.
			View rowView = convertView;
			if( rowView == null )
				rowView = getLayoutInflater().inflate(R.layout.flight_plan_list_row, parent, false);

			FlightPlanDef fplDef = mFPLList.get(pos);

			// The background reflects both the selection flag and whether this row carries the
			// highlight ID.
			SwipeDetector.setBackgroundResource(rowView, fplDef.mSelected, fplDef.mID == mHighlightID);

			int color = Color.WHITE;
			int colorReg = colorAircraft;
			int colorIcao = colorIcaoCode;

			if(isActive(fplDef))
			{
				color = OpenGLLabel.getOkTextColor();
				colorReg = OpenGLLabel.getOkTextColor();
				colorIcao = OpenGLLabel.getOkTextColor();
			}

			setText(rowView, R.id.depDestICAO, colorIcao, getDepDestIcaoString(fplDef));
			setText(rowView, R.id.dateTime, color, getDateTimeString(fplDef));
			setText(rowView, R.id.registration, colorReg, fplDef.mAircraftIdent);
			setText(rowView, R.id.name, color, fplDef.mPIC);

			// DEP_DEST
			String str = FlightPlanDef.getDEP_DEST_String(fplDef);
            if(str.isEmpty())
                rowView.findViewById(R.id.depDest18Layout).setVisibility(View.GONE);
            else
            {
                rowView.findViewById(R.id.depDest18Layout).setVisibility(View.VISIBLE);
                TextView label = (TextView) rowView.findViewById(R.id.depDest18);
                label.setText(str);
            }
			// notes
			TextView label = (TextView)rowView.findViewById(R.id.notesForUser);
			if(fplDef.mNotes.isEmpty())
			{
				label.setVisibility(View.GONE);
			}
			else
			{
				label.setVisibility(View.VISIBLE);
				label.setText(fplDef.mNotes);
			}

			return(rowView);		
		}
	}
}
