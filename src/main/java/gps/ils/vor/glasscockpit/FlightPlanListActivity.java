/*
 * Shows the flight plans stored in FlightPlanDatabase as a list ordered by date of flight and then
 * departure time. Rows are picked by swipe gestures, and the picked rows can be inverted or
 * deleted together. A long press opens a menu to export, send, edit or delete one plan. Database
 * reads, deletes, sorting and exports run on worker threads behind a progress dialog, and each of
 * them ends by posting code 61 to mHandlerProgress, whose finish case refreshes the adapter,
 * dismisses the dialog, restores orientation and updates the selection bar. The list, swipe
 * detector and pending positions are carried across configuration changes through SavedState.
 */
package gps.ils.vor.glasscockpit;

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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * ListActivity whose rows come from mFPLList through FPLAdapter; every change to the list reaches
 * the screen only through notifyDataChanged.
 */
public class FlightPlanListActivity extends ListActivity
{
	// File type:
	public static final int PLAIN_TEXT_TXT 		 = 0;
	public static final int FPL_PROFORMA_XML	 = 1;

	/**
	 * Preference keys get this prefix so this screen's settings live apart from other keys in the
	 * shared default preferences file.
	 */
	private static final String PREFS_KEY_PREFFIX = "FlightPlanListActivity_";
	private static final String SORT_KEY          = PREFS_KEY_PREFFIX + "Sort";

	/**
	 * Ids for the items of the long-press context menu; onContextMenuItemPressed switches on them,
	 * while the options menu uses R.id values instead.
	 */
	private static final int MENUITEM_DELETE		= 10000;
	private static final int MENUITEM_EDIT 			= 10001;
	private static final int MENUITEM_EXPORT 		= 10002;
	private static final int MENUITEM_SEND 			= 10003;
	private static final int MENUITEM_INVERT_SEL    = 10021;
	private static final int MENUITEM_DELETE_SEL    = 10020;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int FLIGHT_PLAN_EDIT_ACTIVITY	= 10107;
	private static final int EXPORT_ACTIVITY			= 10108;

	/**
	 * Sort orders understood by CompareFPL; mSortType is loaded from preferences in onCreate and
	 * rewritten by setSort.
	 */
	private static final int SORT_DATE_ASCENT		= 0;
	private static final int SORT_DATE_DESCENT		= 1;
	private int mSortType							= SORT_DATE_ASCENT;

	/**
	 * Set by each worker-starting method and cleared by dismissProgress once the finish message
	 * arrives.
	 */
	ProgressDialog mProgressDialog = null;

	/**
	 * Passed unchanged to every CustomMenuDlg and MessageDlg built here; no code in this class
	 * assigns it.
	 */
	private boolean mHideUI = false;
	/**
	 * Index of the row chosen for export, held while FileOpenActivity is open and read by
	 * exportFPLThread; -1 until an export is started.
	 */
	private int mPosForExport = -1;

	/**
	 * Created on the first notifyDataChanged call rather than here, so that a restored mFPLList
	 * can be swapped in first.
	 */
	FPLAdapter mAdapter = null;
    /**
     * The adapter is built on this same list object, so adding, removing or sorting here changes
     * the rows once the adapter is notified.
     */
    ArrayList<FlightPlanDef> mFPLList = new ArrayList<FlightPlanDef>();
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

	    // Must run before any sort, because CompareFPL reads mSortType on every comparison.
	    loadPreferences();

		FIFActivity.SetScreen(this);
		setContentView(R.layout.flight_plan_list);
        MyPrefs.SetListDivider(getListView());

		// A long press opens the custom context menu for the pressed row; returning true consumes
		// the event so it is not also handled as a click.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick ( AdapterView<?> parent, View view, int position, long id )
			{
				FIFActivity.LongTapAction(100, FlightPlanListActivity.this);
				onCreateCustomContextMenu(position);
				return(true);
			}
		});

	    // Any saved state?
        SavedState savedState = (SavedState) getLastNonConfigurationInstance();
	    // With no retained state the list is read from the database on a worker thread; otherwise
	    // the retained list and selection state are reused and the database is not read.
	    if (savedState == null)
        {
	    	fillListBoxThread();
        }
	    else
	    {
	    	// The swipe detector is reused along with the list, so its selected count still
	    	// matches the mSelected flags in the retained rows.
	    	mSwipeDetector = savedState.mSwipeDetector;
	    	mFPLList = savedState.mFPLList;
	    	mPosForExport = savedState.mPosForExport;
	    	mEditedPos = savedState.mEditedPos;
			displayBottomMenu();
	    	// In a fresh instance mAdapter is null, so this call creates the adapter over the
	    	// restored list.
	    	notifyDataChanged();
	    }

        // The touch listener is attached after the restore branch so that it is the restored
        // detector, not the initial one, that receives touches.
        ListView lv = getListView();
		lv.setOnTouchListener(mSwipeDetector);
		// Alpha 0 makes the list fully transparent so the layout behind shows through.
		lv.setBackgroundColor(0x00000000); // Remove white background
    }

	//========================================================================================================
	// Retain the important state you would not want to rebuild if the activity is destroyed and recreated.
	class SavedState
	{
		  /**
		   * The list is kept by reference, so the restored activity continues with the same
		   * FlightPlanDef objects, including their selection flags.
		   */
		  ArrayList<FlightPlanDef> mFPLList = null;
		  SwipeDetector mSwipeDetector = null;
		  int mPosForExport = -1;
		  int mEditedPos = -1;
	}

	//========================================================================================================
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		//Save the state:
		SavedState state = new SavedState();
		// Only references are stored; nothing is copied, so the next instance shares these
		// objects.
		state.mSwipeDetector = mSwipeDetector;
		state.mFPLList = mFPLList;
		state.mPosForExport = mPosForExport;
		state.mEditedPos = mEditedPos;
		return state;
	}

	//========================================================================================================
	@Override
	public boolean onPrepareOptionsMenu ( Menu menu )
	{
		// The custom menu dialog is opened instead, and returning false keeps the system options
		// menu from being shown.
		prepareOptionsMenu(true);
		return(false);
	}

	//========================================================================================================
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case FLIGHT_PLAN_EDIT_ACTIVITY:
				// The editor returns the saved plan's id as "itemID"; it is reloaded from the
				// database and inserted or replaced at mEditedPos.
				if (resultCode == RESULT_OK)
					AddOrUpdateFlightPlanInListThread(data.getExtras().getLong("itemID", -1));
				break;

			case EXPORT_ACTIVITY:
				// An export goes ahead only when the file picker returned OK and a file name; the
				// row to export is the one saved in mPosForExport.
				if ((resultCode == RESULT_OK) && (data.hasExtra("FileName")))
					exportFPLThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
				break;
		}
	}

	//========================================================================================================
	private void loadPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Ascending date order is used when no sort has been stored yet.
		mSortType = prefs.getInt(SORT_KEY, SORT_DATE_ASCENT);
	}

	//========================================================================================================
	public void onOptionMenuPressed(View v)
	{
		// Same menu as the hardware menu key, but without the vibration feedback.
		prepareOptionsMenu(false);
	}

	//========================================================================================================
	public void onCancelPressed(View v)
	{
		onBackPressed();
	}

	public void onNewFPLPressed(View v)
	{
		// Position -1 makes editItem open the editor for a new plan with FPL_ID -1.
		editItem(-1);
	}

	public void onDeleteSelectedPressed(View v)
	{
		this.deleteSelectedItemsDlg();
	}

	public void onFindPressed(View v)
	{
		findItemAndSetVisible();
	}

	public void onSendSelectedPressed(View v)
	{

	}

	public void onExportSelectedPressed(View v)
	{

	}

	//========================================================================================================
	private void prepareOptionsMenu ( boolean vibrate )
	{
		// Only the onPrepareOptionsMenu path vibrates.
		if (vibrate)
    		FIFActivity.LongTapAction(100, FlightPlanListActivity.this);

	    CustomMenu cm = new CustomMenu(this);
	    cm.setType(1);
	    cm.setColumnNum(2,2);
	    cm.setInteligentLandscape(true);
	    // The menu is shown only if the resource loaded and produced at least one item.
	    if (cm.createMenu(R.menu.flight_plan_list))
	    {
	    	if (cm.getItemNum() > 0)
	    	{
		    	// Sort
			    switch(mSortType)
			    {
			    	case SORT_DATE_ASCENT:
			    		cm.findItem(R.id.sortAscent).setSelected(true);
			    		break;
			    	case SORT_DATE_DESCENT:
			    		cm.findItem(R.id.sortDescent).setSelected(true);
					    break;
			    }
				openOptionsCustomMenu(cm);
	    	}
	    }
	}

	//========================================================================================================
    private void openOptionsCustomMenu ( CustomMenu cm )
    {
    	// Skipped while another custom menu dialog is open, so menus do not stack.
    	if (!CustomMenuDlg.isAlreadyOpened())
    	{
    		// Position -1 because the options menu is not tied to a row.
    		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
    		{
    			@Override
    			public void menuItemPressed ( int id, int pos )
    			{
    				onCustomMenuItemPressed(id, pos);
    			}
    		},
    		new CustomMenuDlg.OnDetachedFromWindow()
    		{
    			@Override
    			public void detachedFromWindow()
    			{
    		    	}
    			}, mHideUI);
    		dlg.setTitleBarVisibility(1);
    		// The dialog is not shown while the activity is finishing.
    		if (!isFinishing())
    			dlg.show();
    	}
    }

    //========================================================================================================
    private void onCustomMenuItemPressed ( int id, int pos )
    {
    	// Only the two sort items act here; any other id is ignored.
    	switch(id)
    	{
    		case R.id.sortAscent:
    			setSort(SORT_DATE_ASCENT);
    			break;
    		case R.id.sortDescent:
    			setSort(SORT_DATE_DESCENT);
    			break;
    	}
	}

    //========================================================================================================
	public void onCreateCustomContextMenu ( final int pos )
    {
    	// Read only for the menu title; the position itself is what the chosen action receives.
    	final FlightPlanDef fpl = mFPLList.get(pos);

	    CustomMenu cm = new CustomMenu(this);
	    cm.setType(1);
	    cm.setInteligentLandscape(true);

	    // With no rows selected the menu acts on the pressed row; otherwise it offers actions on
	    // the whole selection and the pressed row only supplies the position.
	    if (mSwipeDetector.GetSelectedNum() == 0)
	    {
		    cm.setRootTitle(getDepDestIcaoString(fpl));

		    cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
		    cm.addMenuItem(MENUITEM_SEND, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);

		    cm.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
		    cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
	    }
	    else
	    {
	    	// A single selection gets a fixed title; larger counts use a title built from the
	    	// selected number.
	    	if (mSwipeDetector.GetSelectedNum() == 1)
	    		cm.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
	    	else
	    		cm.setRootTitle(MyPrefs.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));

	    	cm.addMenuItem(MENUITEM_INVERT_SEL, -1, getString(R.string.ContextMenu_InvertSelection), "", R.drawable.icon_invert_selection);
		    cm.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
	    }

	    // Build menu & call it
    	if (cm.getItemNum() > 0)
    		openCustomContextCustomMenu(cm, pos);
    }

	//========================================================================================================
    private void openCustomContextCustomMenu ( CustomMenu cm, final int pos )
    {
    	if (!CustomMenuDlg.isAlreadyOpened())
    	{
    		// The row position is given to the dialog, and the listener forwards the pos it
    		// receives to onContextMenuItemPressed.
    		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos, new CustomMenuDlg.OnMenuItemClickListener()
    		{
    			@Override
    			public void menuItemPressed ( int id, int pos )
    			{
    				onContextMenuItemPressed(id, pos);
    			}
    		},
    		new CustomMenuDlg.OnDetachedFromWindow()
    		{
    			@Override
    			public void detachedFromWindow()
    			{
    		    	}
    			}, mHideUI);
    		dlg.setTitleBarVisibility(1);
    		if (!isFinishing())
    			dlg.show();
    	}
    }

    //========================================================================================================
    private void onContextMenuItemPressed ( int id, int pos )
    {
    	// Read for every id, so pos must be a valid index even for the selection actions that do
    	// not use the plan.
    	final FlightPlanDef fpl = mFPLList.get(pos);
    	switch(id)
    	{
    		case MENUITEM_EXPORT:
    			exportFPLActivity(pos);
    			break;
    		case MENUITEM_SEND:
    			sendDlg(fpl);
    			break;
    		case MENUITEM_EDIT:
    			editItem(pos);
    			break;
    		case MENUITEM_DELETE:
   			{
   				// Final copy so the anonymous OK listener can use the position.
   				final int fpos = pos;
   	   			MessageDlg dlg = new MessageDlg(this,
   						new MessageDlg.CancelListener()
   						{
   							@Override
   							public void cancelPressed()
   							{
   							}
   						},
   						new MessageDlg.OKListener()
   						{
   							@Override
   							public void okPressed(String edit)
   							{
   								// The delete runs only after OK; cancel leaves the list and
   								// database untouched.
   								deleteItemThread(fpos);
   							}
   						}, mHideUI);
   	   			dlg.setTitle(R.string.dialogs_Delete);
   	   			// The question names the plan by its departure and destination codes, as built by
   	   			// getDepDestIcaoString.
   	   			dlg.setMessage(getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + getDepDestIcaoString(fpl) + "?");
   	   			dlg.setTitleIcon(R.drawable.stop);
   	    		if (!isFinishing())
   	    			dlg.show();
    		}
    		break;

    		case MENUITEM_DELETE_SEL:
    			deleteSelectedItemsDlg();
    			break;
    			
    		case MENUITEM_INVERT_SEL:
    			invertSelection();
    			break;
    	}
    }

    //========================================================================================================
    @Override
    public void onListItemClick ( ListView list, View view, int position, long id )
    {
		// The effect of a tap depends on the last gesture reported by mSwipeDetector: with
		// Action.LR a selected row is deselected and an unselected row is opened for editing; with
		// Action.RL an unselected row is selected and a selected row stays as it is; any other
		// action does nothing here.
		FlightPlanDef fpl = mFPLList.get(position);
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if (fpl.mSelected == 1)
			{
				fpl.mSelected = 0;
    	    	// Rebinds only this row view in place, so its background shows the new flag
    	    	// without refreshing the whole list.
    	    	list.getAdapter().getView(position, view, list);
    	    	// The detector's count is kept in step with the flags, and displayBottomMenu uses
    	    	// it to show or hide the selection bar.
    	    	mSwipeDetector.DecreaseSelectedNum();
    	    	displayBottomMenu();
			}
			else
    	    	editItem(position);
		}
		else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if (fpl.mSelected == 0)
			{
    	    	fpl.mSelected = 1;
    	    	list.getAdapter().getView(position, view, list);
    	    	mSwipeDetector.IncreaseSelectedNum();
    	    	displayBottomMenu();
			}
		}
    }

    //========================================================================================================
    private String getDepDestIcaoString (FlightPlanDef fpl )
    {
    	String dep , dest;
    	// An empty code is replaced by the hint text; for example departure "ABCD" and an empty
    	// destination give "ABCD - " followed by the hint.
    	dep = fpl.mDepAPT.isEmpty() ? getString(R.string.icao_code_hint) : fpl.mDepAPT;
    	dest = fpl.mDestAPT.isEmpty() ? getString(R.string.icao_code_hint) : fpl.mDestAPT;
    	return(dep + " - " + dest);
    }

	//========================================================================================================
	private void displayBottomMenu()
	{
		// The selection bar is shown only while at least one row is selected.
		if (mSwipeDetector.GetSelectedNum() == 0)
			((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
		else
			((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
	}

	//========================================================================================================
	private void notifyDataChanged()
	{
		// The first call creates and attaches the adapter over mFPLList; later calls only notify
		// it, so mFPLList must stay the same object from then on.
		if (mAdapter == null)
		{
			mAdapter = new FPLAdapter();
			setListAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();
	}

	//========================================================================================================
    private void fillListBoxThread()
    {
		// Orientation is held for the duration of the worker; the handler's finish case calls
		// SetRequestOrientation to release it.
		FIFActivity.FixCurrentOrientation(this);
    	// Indeterminate dialog, since none of the workers report progress.
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
        
        Thread CheckFilesThread = new Thread()
        {
            @Override
            public void run()
            {
            	fillListBox();
    			// Code 61 is the finish case of mHandlerProgress, which builds or refreshes the
    			// adapter for the loaded rows.
    			MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        CheckFilesThread.start();		
    }
    
    //========================================================================================================
    private void fillListBox()
    {
    	// A reload starts with an empty list and a zero selection count, so no stale flags
    	// survive.
    	mFPLList.clear();
    	mSwipeDetector.ResetSelectedNum();

    	FlightPlanDatabase db = new FlightPlanDatabase();
    	// A result of 0 is taken as opened; on any other result the list stays empty.
    	if (db.open(true) == 0)
    	{
    		Cursor cursor = db.getFlightPlanCursor();
    		if (cursor != null)
    		{
		        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
		        // loop body never runs.
		        cursor.moveToFirst();
		
		        while (!cursor.isAfterLast())
		        {
		        	// A new object per row, since the list keeps each one.
		        	FlightPlanDef fpl = new FlightPlanDef();
		        	db.FillFlightPlanItem(fpl, cursor);
		    		mFPLList.add(fpl);	
	    	        cursor.moveToNext();
		        }
		        // The cursor is closed before the database that produced it.
		        cursor.close();    		
    		}
    		db.close();
    	}
    }

	//========================================================================================================
    boolean isActive (FlightPlanDef fpl )
    {
    	return(false);
    }
    
	//========================================================================================================
    private void editItem ( int pos )
    {
    	// The position is kept so AddOrUpdateFlightPlanInList can remove the old entry when the
    	// editor returns; -1 marks a new plan and is sent as id -1.
    	mEditedPos = pos;
    	long id = -1;
    	if (mEditedPos != -1)
    	{
    		FlightPlanDef fpl = mFPLList.get(pos);
    		id = fpl.mID;
    	}
    	Intent i = new Intent(this, FlightPlanEditActivity.class);
    	i.putExtra("OpenedFrom", 2);
    	i.putExtra("FPL_ID", id);
    	startActivityForResult(i, FLIGHT_PLAN_EDIT_ACTIVITY);
    }

	//========================================================================================================
    private void AddOrUpdateFlightPlanInListThread ( final long itemID )
    {
		FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true);
    	
        Thread CheckFilesThread = new Thread()
        {
            @Override
            public void run()
            {
            	// The worker reloads the saved plan and then posts the finish code, which
            	// dismisses the dialog and restores orientation.
            	int pos = AddOrUpdateFlightPlanInList(itemID);
            	if (pos > 0)
            		MyPrefs.SendMessage(90, pos, mHandlerProgress, "");
    			MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        CheckFilesThread.start();		
    }
    
	//========================================================================================================
    private int AddOrUpdateFlightPlanInList ( long itemID )
    {
    	// Stays -1 when the database cannot be opened or the id is not found.
    	int i = -1;
    	FlightPlanDatabase db = new FlightPlanDatabase();
    	if (db.openForReadOnly() == 0)
    	{
    		final FlightPlanDef fpl = db.getFlightPlan(itemID);
    		// Closed right after the single read; the list change below does not need the
    		// database.
    		db.close();
    		if (fpl != null)
    		{
    			// mEditedPos is -1 for a new flight plan, so nothing is removed and the result is
    			// a plain add. For an edit, the old entry at the stored position is removed before
    			// the updated copy is appended and the whole list is re-sorted. Errors from the
    			// removal are only printed. The list is changed on the UI thread together with
    			// the adapter refresh.
    			runOnUiThread(new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					if (mEditedPos != -1)
    						try {mFPLList.remove(mEditedPos);} catch (Exception e) {e.printStackTrace();}
    					mFPLList.add(fpl);
    					// The adapter highlights the row whose id equals mHighlightID, so the plan
    					// just added or edited stands out.
    					mHighlightID = fpl.mID;
    					// Sorting after the append moves the plan to its place in the current
    					// order.
    					sortArray();
    					notifyDataChanged();
    				}
    			});
    	   		i = findFlightPlanInList(fpl);
    		}
    	}
    	return(i);
    }

    //========================================================================================================
    private int findFlightPlanInList(FlightPlanDef fpl)
    {
        int i = -1;
        return(i);
    }

	//========================================================================================================
    private void deleteItemThread ( final int position )
    {
		FIFActivity.FixCurrentOrientation(this);
    	this.mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
    	
        Thread CheckFilesThread = new Thread()
        {
            @Override
            public void run()
            {
            	// deleteItem returns the number of database rows removed, or -1 when the database
            	// cannot be opened; the list row is removed only for a positive count, otherwise
            	// error code 47 is posted.
            	int result = deleteItem(position);
            	// The row is removed on the UI thread together with the adapter refresh.
            	if (result > 0)
            		runOnUiThread(new Runnable()
            		{
            			@Override
            			public void run()
            			{
            				// The position is the one confirmed in the dialog, so the list must
            				// not have been reordered in between.
            				mFPLList.remove(position);
            				notifyDataChanged();
            			}
            		});
            	else
        			MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, mHandlerProgress, "");
    		    MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        CheckFilesThread.start();		
    }
    
	//========================================================================================================
    private int deleteItem ( final int position )
    {
		// Returns -1 when the database cannot be opened, otherwise the result of deleteFlightPlan
		// for the plan's id.
		int deletedNum = 0;
    	FlightPlanDatabase db = new FlightPlanDatabase();
    	if (db.open(true) != 0)
    	{
    		deletedNum = -1;
    	}
    	else
    	{
    		FlightPlanDef fpl = mFPLList.get(position);
    		deletedNum = db.deleteFlightPlan(fpl.mID);
    		db.close();
    	}	
    	return(deletedNum);
    }

	//========================================================================================================
	private void deleteSelectedItemsDlg()
	{
		// One selected row uses the fixed question; with more, for example 3, the text becomes the
		// delete question, then 3, then the selected-items text and "?".
		String msg = this.getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		if (mSwipeDetector.GetSelectedNum() > 1)
		{
			msg = this.getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " +
					this.getResources().getString(R.string.dialogs_SelectedItems) + "?";
		}
		MessageDlg dlg = new MessageDlg(this,
				new MessageDlg.CancelListener()
				{
					@Override
					public void cancelPressed()
					{
					}
				},
				new MessageDlg.OKListener()
				{
					@Override
					public void okPressed(String edit)
					{
						deleteSelectedItemThread();
					}
				}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(msg);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}

	//========================================================================================================
    private void deleteSelectedItemThread()
    {
		FIFActivity.FixCurrentOrientation(this);
    	this.mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
    	
        Thread CheckFilesThread = new Thread()
        {
            @Override
            public void run()
            {
            	int deletedNum = deleteSelectedItems();
            	// Zero or -1 deleted rows are shown as an error; the finish message then refreshes
            	// the list for whatever rows were removed.
            	if (deletedNum <= 0)
            		MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, mHandlerProgress, "");
    		    MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        CheckFilesThread.start();		
    }

	//========================================================================================================
	private int deleteSelectedItems()
    {
    	FlightPlanDatabase db = new FlightPlanDatabase();
    	if (db.open(true) == 0)
    	{
    		int deletedNum = 0;
    		// Walking from the end means removing index i does not shift the indices still to be
    		// visited.
    		for (int i = mFPLList.size() - 1; i >= 0; i--)
    		{
    			FlightPlanDef fpl = mFPLList.get(i);
    			if (fpl.mSelected == 1)
        		{
    				// Stops at the first failed delete and keeps earlier ones; with rows 5, 3 and
    				// 1 selected and row 3 failing, row 5 is gone, 1 is returned and rows 3 and 1
    				// stay selected.
    				if (db.deleteFlightPlan(fpl.mID) <= 0)
    				{
    					MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, mHandlerProgress, "");
    					db.close();
    					return(deletedNum);
    				}
    				deletedNum++;
    				// The selected count drops for each deleted row so it stays equal to the
    				// remaining flags.
    				mSwipeDetector.DecreaseSelectedNum();
                    mFPLList.remove(i);
        		}
    		}
			db.close();	
			return(deletedNum);
    	}
    	// -1 when the database cannot be opened; no row is touched.
    	return(-1);
    }

	//========================================================================================================
	private void setSort ( int sortType )
	{
    	// The new order is stored with commit, which writes synchronously, before the list is
    	// resorted.
    	mSortType = sortType;
    	
    	// Remember new sorting:
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(SORT_KEY, sortType);
    	editor.commit();
    	
		FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Sorting), getString(R.string.dialogs_PleaseWait), true);

        Thread CheckFilesThread = new Thread()
        {
            @Override
            public void run()
            {
            	// The sort runs on the worker, and the finish message redraws the rows in their
            	// new order.
            	sortArray();
    			MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        CheckFilesThread.start();
	}

	//========================================================================================================
    private int CompareFPL ( FlightPlanDef fpl1, FlightPlanDef fpl2 )
    {
    	// Ascending puts the earlier date first and breaks ties by the smaller mDepTime; for
    	// example (same date, dep 5) against (same date, dep 7) gives -1 ascending and 1
    	// descending. Equal date and time give 0.
    	int returnVal = 0;

    	// An unknown sort type makes every pair compare equal; Collections.sort is stable, so the
    	// list order is then left as it was.
    	switch (mSortType)
        {
	        case SORT_DATE_ASCENT:
	        	if (fpl1.mDateOfFlight > fpl2.mDateOfFlight)
	        		returnVal = 1;
	        	else if (fpl1.mDateOfFlight < fpl2.mDateOfFlight)
	        		returnVal = -1;
	        	else
	        	{
		        	if (fpl1.mDepTime > fpl2.mDepTime)
		        		returnVal = 1;
		        	else if (fpl1.mDepTime < fpl2.mDepTime)
		        		returnVal = -1;
	        	}
	        	break;
	        case SORT_DATE_DESCENT:
	        	if (fpl1.mDateOfFlight < fpl2.mDateOfFlight)
	        		returnVal = 1;
	        	else if (fpl1.mDateOfFlight > fpl2.mDateOfFlight)
	        		returnVal = -1;
	        	else
	        	{
		        	if (fpl1.mDepTime < fpl2.mDepTime)
		        		returnVal = 1;
		        	else if (fpl1.mDepTime > fpl2.mDepTime)
		        		returnVal = -1;
	        	}
	        	break;
        }
    	return(returnVal);
    }

    /**
     * Comparator named after the method it delegates to; it reads mSortType each time, so one
     * instance follows later sort changes.
     */
    class CompareFPL implements Comparator<FlightPlanDef> 
    {
    	@Override
        public int compare ( FlightPlanDef fpl1, FlightPlanDef fpl2 )
        {
    		return(CompareFPL(fpl1, fpl2));
        }
    }

	//========================================================================================================
    private boolean sortArray()
    {
    	CompareFPL cf = new CompareFPL();
    	boolean returnVal = false;
    	try
    	{
    		// Any exception from the sort is printed and reported as false; the list may then be
    		// only partly reordered.
    		Collections.sort(mFPLList, cf);
    		returnVal = true;
    	}
    	catch (ArrayIndexOutOfBoundsException e) {e.printStackTrace();}
    	catch (Exception e) {e.printStackTrace();}
    	return(returnVal);
    }

	//========================================================================================================
    private void invertSelection()
    {
        try
        {
        	// Counts rows that become selected, which after inversion is the whole selected total;
        	// for example 5 rows with 2 selected give 3. Flags other than 0 or 1 are left alone
        	// and not counted.
        	int selNum = 0;
			Iterator<FlightPlanDef> it = mFPLList.iterator();
			while (it.hasNext())
			{
				FlightPlanDef fpl = it.next();
				if (fpl.mSelected == 1)
					fpl.mSelected = 0;
				else if (fpl.mSelected == 0)
				{
					fpl.mSelected = 1;
					selNum++;
				}
			}
			// The detector's count is overwritten rather than adjusted, so it matches the new
			// flags exactly.
			mSwipeDetector.SetSelectedNum(selNum);
	        notifyDataChanged();
		} catch (Exception e) {}
    }

    //========================================================================================================
    private void sendDlg ( final FlightPlanDef fpl )
    {
    	// Labels are built from FileOpenActivity.EXPORT_ONE_FPL_AS in order, and the listener uses
    	// the id it receives as an index into that same array to pick the format.
    	String[] menuItems = new String[FileOpenActivity.EXPORT_ONE_FPL_AS.length];
		for (int i = 0; i < FileOpenActivity.EXPORT_ONE_FPL_AS.length; i++)
		    menuItems[i] = FileOpenActivity.getFileTypeDescription(FileOpenActivity.EXPORT_ONE_FPL_AS[i]);

	    CustomMenu cm = new CustomMenu(this);
	    cm.setColumnNum(1,1);
	    cm.setType(3);
	    cm.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
	    cm.setItems(menuItems);
		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed ( int id, int pos )
			{
				sendFPLThread(FileOpenActivity.EXPORT_ONE_FPL_AS[id], fpl);
			}
		},
		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
    }

	//========================================================================================================
	private void exportFPLActivity ( final int pos )
	{
    	// The row index is stored because the file picker is a separate activity; it is also
    	// retained across configuration changes.
    	mPosForExport = pos;
    	Intent i = new Intent(this, FileOpenActivity.class);
    	i.putExtra("Type", 18);
    	startActivityForResult(i, EXPORT_ACTIVITY);
	}

 	//========================================================================================================
    private void sendFPLThread ( final int format, final FlightPlanDef fpl )
    {
		FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
    	
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
            	// Sending runs off the UI thread and is given mHandlerProgress, whose cases 3, 47
            	// and 91 can show messages or start the e-mail step.
            	FlightPlanDef.sendFlighPlan(FlightPlanListActivity.this, mHandlerProgress, fpl, format);
    			MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        thread.start();
    }

	//========================================================================================================
    private void exportFPLThread ( final String directory, final String fileName, final int format )
    {
		FIFActivity.FixCurrentOrientation(this);
    	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
    	
        Thread CheckFilesThread = new Thread()
        {
            @Override
            public void run()
            {
            	// Relies on mPosForExport still indexing the plan chosen in exportFPLActivity.
            	FlightPlanDef fpl = mFPLList.get(mPosForExport);
    			FlightPlanDef.exportFlighPlan(FlightPlanListActivity.this, mHandlerProgress, directory, fileName, fpl, format);
    			MyPrefs.SendMessage(61, 0, mHandlerProgress, "");
            }
        };
        CheckFilesThread.start();		
    }

	//========================================================================================================
	private void hideKeyboard()
	{
		try
		{
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        // With no focused view getCurrentFocus returns null, the call throws, and the empty
	        // catch leaves the keyboard as it is.
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}

	//========================================================================================================
    public void findItemAndSetVisible()
    {
    	// Nothing is searched and no message is shown for an empty list.
    	if (mFPLList.isEmpty())
    		return;
		EditTextWithDelete et = (EditTextWithDelete)this.findViewById(R.id.etfind);
		String textToFind = et.getText().toString().trim();
		// The search starts just after the first visible row and wraps around; with 5 rows and row
		// 3 first visible it checks 4, 0, 1, 2 and finally 3, stopping at the first match.
		int firstVisible = this.getListView().getFirstVisiblePosition();
		int length = mFPLList.size();
		int stop = firstVisible + length;
		for (int i = firstVisible + 1; i < stop; i++)
		{
			// Indices past the end wrap to the start of the list.
			int itemPos = (i < length) ? i : i - length;
			if (compareItemtoFind(itemPos, textToFind))
				return;
		}

		// Finally, try first item:
		if (compareItemtoFind(firstVisible, textToFind))
			InfoEngine.Toast(this, getString(R.string.dialogs_SearchedItemIsFirst), 1);
		else
			InfoEngine.Toast(this, getString(R.string.dialogs_NoMatch), 1);
    }

    //========================================================================================================
    public boolean compareItemtoFind(int pos, String textToFind)
    {
		FlightPlanDef fpl = mFPLList.get(pos);
		// A case-insensitive substring test over six text fields; an empty search text is
		// contained in every string, so the first row checked always matches.
		if (fpl.mDepAPT.toUpperCase().contains(textToFind.toUpperCase()) ||
			fpl.mDestAPT.toUpperCase().contains(textToFind.toUpperCase()) ||
			fpl.mOtherInfoDEP.toUpperCase().contains(textToFind.toUpperCase()) ||
			fpl.mOtherInfoDEST.toUpperCase().contains(textToFind.toUpperCase()) ||
			fpl.mAircraftIdent.toUpperCase().contains(textToFind.toUpperCase()) ||
			fpl.mPIC.toUpperCase().contains(textToFind.toUpperCase()))
		{
			// Scrolls the list to the match and hides the keyboard before returning true.
			setSelection(pos);
			hideKeyboard();
			return(true);
		}
    	return(false);
    }

	//========================================================================================================
    class FPLAdapter extends ArrayAdapter<FlightPlanDef>
    {
        FPLAdapter()
        {
			// The base adapter gets mFPLList itself, so its count and items follow this list.
			super(FlightPlanListActivity.this, R.layout.flight_plan_list_row, mFPLList);
        }

        public View getView ( int position, View convertView, ViewGroup parent )
        {
        	// A recycled row is reused, and only a missing one is inflated, without attaching it
        	// to the parent.
        	View row = convertView;
            if (row == null)
                row = getLayoutInflater().inflate(R.layout.flight_plan_list_row, parent, false);

            FlightPlanDef fpl = mFPLList.get(position);
    	    // The background reflects the selection flag and whether this plan is the one last
    	    // added or edited.
    	    SwipeDetector.setBackgroundResource(row, fpl.mSelected, (fpl.mID == mHighlightID));

            // Active:
            int color = (isActive(fpl)) ? Color.GREEN : Color.WHITE;

			setText(row, R.id.depDestICAO, color, getDepDestIcaoString(fpl));
            setText(row, R.id.dateTime,	   color, getDateTimeString(fpl));
            setText(row, R.id.registration,color, fpl.mAircraftIdent);
            setText(row, R.id.name,		   color, fpl.mPIC);

			// The extra departure/destination line is hidden when its text is empty.
			String depDest = FlightPlanDef.getDEP_DEST_String(fpl);
			if (depDest.isEmpty())
			{
				((LinearLayout)row.findViewById(R.id.depDest18Layout)).setVisibility(View.GONE);
			}
			else
			{
				((LinearLayout)row.findViewById(R.id.depDest18Layout)).setVisibility(View.VISIBLE);
				((TextView)row.findViewById(R.id.depDest18)).setText(depDest);
			}

            return(row);
    	}

		//========================================================================================================
		private void setText(View row, int id, int color, String text)
		{
			// Sets both text and color so recycled rows never keep a previous color.
			TextView tv = (TextView) row.findViewById(id);
			tv.setText(text);
			tv.setTextColor(color);
		}

		//========================================================================================================
		private String getDateTimeString(FlightPlanDef fpl)
		{
			String s;
			// A date of 0 or less shows nothing; otherwise the millisecond date is read in a GMT
			// calendar and the departure time string is appended.
			if (fpl.mDateOfFlight <= 0)
				s = "";
			else
			{
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTimeInMillis(fpl.mDateOfFlight);
				s = MyPrefs.FormatDate(cal) + " " + FlightPlanEditActivity.getTimeString(fpl.mDepTime);
			}
			return(s);
    	}
    }
    
    /**
     * Field initializers run before onCreate wherever they are declared, so the detector exists
     * for fillListBox; a restored instance replaces it in onCreate.
     */
    private SwipeDetector mSwipeDetector = new SwipeDetector();
    private int mEditedPos  = -1;
    /**
     * -1 until a plan is added or edited, so normally no row is highlighted.
     */
    private long mHighlightID = -1;

	//========================================================================================================
	// Handler that receives messages from a thread:
	Handler mHandlerProgress = new Handler()
	{
		@Override
		public void handleMessage ( Message msg )
		{
			// A missing "message" becomes an empty string so the toast and e-mail cases never
			// receive null.
			String message = msg.getData().getString("message");
			if (message == null)
				message = "";
			switch (msg.what)
			{
				case 3:
					InfoEngine.Toast(FlightPlanListActivity.this, message, 1);
					break;
				case 47:
					// Code 47 carries a string resource id under "total", which is resolved here
					// into the toast text.
					InfoEngine.Toast(FlightPlanListActivity.this, getString(msg.getData().getInt("total")), 1);
					break;
				case 28:
					notifyDataChanged();
					break;
				case 91: 
					// Hands the "message" and "message2" values to the e-mail sender.
					MyPrefs.SendFileByEmail(FlightPlanListActivity.this, message, msg.getData().getString("message2"));
					break;
				// Finish step shared by every worker: refresh the rows, close the dialog, release
				// orientation and update the selection bar.
				case 61: // Finished
					notifyDataChanged();
					if (-1 >= 0) setSelection(-1);
					dismissProgress();
					FIFActivity.SetRequestOrientation(FlightPlanListActivity.this);
					displayBottomMenu();
					break;
			}
		}
    };

	//========================================================================================================
	private void dismissProgress()
	{
		// Dismissed only while showing; an exception from dismiss is swallowed and the field then
		// keeps its old dialog.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
		{
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {}
		}
	}
}
