/*
 * Shows the aircraft stored in the logbook database as a list, and lets the user add, edit,
 * duplicate, delete, mark in use, import, export and send them. Database work runs on short worker
 * threads. Each worker reports back through handlerProgress, whose message codes refresh the
 * adapter, update the active aircraft and close the progress dialog on the UI thread.
 * mAircraftList is the single list the adapter shows, and it survives rotation through SavedState.
 * Row selection lives in each item's mSelected flag, while mSwipeDetector keeps the count of
 * selected rows. Export writes the chosen items as XML attributes, and import reads those same
 * attributes back into the logbook.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class AircraftList extends ListActivity
{
	/**
	 * Intent extra holding a registration; the first load gives the matching row the highlight
	 * background.
	 */
	public static final String SELECTED_REG_KEY = "selectedRegistration";
	/**
	 * Only the presence of this extra matters: after the first load it opens the new-aircraft
	 * editor, but only if the list came back empty.
	 */
	public static final String OPEN_NEW_KEY = "OpenNew";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * which child activity returned.
	 */
	private static final int EDIT_ACTIVITY = 10101;
	private static final int EXPORT_ACTIVITY = 10102;	
	private static final int IMPORT_ACTIVITY = 10103;
	/**
	 * Ids handed to CustomMenu.addMenuItem and matched in onContextMenuItemPressed;
	 * MENUITEM_SHARE_ROOT is also used as the parent id of the export and send entries.
	 */
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_EDIT = 10001;
	private static final int MENUITEM_SET_IN_USE = 10002;
	private static final int MENUITEM_COPY = 10003;
	private static final int MENUITEM_PASTE = 10004;	
	private static final int MENUITEM_DELETE_SEL = 10005;
	private static final int MENUITEM_EXPORT = 10006;
	private static final int MENUITEM_EXPORT_SEL = 10007;
	private static final int MENUITEM_SHARE_ROOT = 10009;
	private static final int MENUITEM_SELECT_ALL = 10010;
	private static final int MENUITEM_DUPLICATE = 10011;
	private static final int MENUITEM_SEND = 10012;
	private static final int MENUITEM_SEND_SEL = 10013;
	
	/**
	 * Replaced on every FillActiveAircraft call and never left null there; IsActive compares each
	 * row's registration against it.
	 */
	private AircraftItem mActiveAircraft = new AircraftItem();
	/**
	 * Index of the row opened for editing; AddOrUpdateAircraftInList removes this index when the
	 * editor returns with the Edit extra.
	 */
	private int mEditedPos = -1;
	/**
	 * Database id of the row drawn with the highlight background; set by the first load and by
	 * every add or paste.
	 */
	private long mHighlightID = -1;
	/**
	 * Export scope read later by Export: -1 means every aircraft, -2 only rows with mSelected set,
	 * and 0 or more a single list index.
	 */
	private int mExportSelected = -1;
	/**
	 * Database id that PasteItemThread reads back and saves again as a new aircraft.
	 */
	private long mCopyID = -1;
	/**
	 * Set from the SelectItemPossible intent extra; a plain tap then returns the tapped aircraft
	 * to the caller instead of doing nothing.
	 */
	private boolean mSelectItemPossible = false;
	/**
	 * Doubles as the touch listener that records the swipe direction and as the keeper of the
	 * selected-row count that the menus and bottom bar read.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;
	ProgressDialog mProgressDialog;
	AircraftAdapter mAdapter = null;
	/**
	 * The adapter is built over this same object, so its contents are changed with clear, add and
	 * remove rather than by assigning a new list.
	 */
	ArrayList<AircraftItem> mAircraftList = new ArrayList<AircraftItem>();
	// message handler for the thread
	Handler handlerProgress = new Handler() 
	{
    	@Override public void handleMessage(Message msg) 
    	{
		    // Messages without a text extra get an empty string, so the toast case always has a
		    // value to show.
		    String message = msg.getData().getString("message");
		    if( message == null )
		    	message = "";
		    int pos = -1;
		    switch( msg.what )
		    {
		    case 19: // refill list
		    	FillListBoxThread(false, "");
		    	break;
		    // Code 7 reads the new row index from the total extra, then falls through into code 2
		    // so it gets the same refresh and dismissal plus a setSelection.
		    case 7: // close progress bar, update list and select position
		    	pos = msg.getData().getInt("total");
		    	// no break
		    case 2: // close progress bar and update list
		        // Creates the adapter on first use, then reloads the active aircraft so labels and
		        // row colours match the database after the worker's change.
		        notifyDataChanged();
		        FillActiveAircraft();
		        // Set position now that is added
		        if( pos >= 0 )
		        	setSelection(pos);	        	
		        // close progress bar
		        if (mProgressDialog != null && mProgressDialog.isShowing())
		        {
		        	// Any exception from dismiss is swallowed; the field is cleared only when
		        	// dismiss returns normally.
		        	try
		        	{	
		        		mProgressDialog.dismiss(); 
		        		mProgressDialog = null;
		        	}
		        	catch( Exception e )
		        	{    	   
		        	}
		        }
		        // Allow orientation change in case that it was blocked
		    	FIFActivity.SetRequestOrientation(AircraftList.this);
		    	// The worker may have changed the number of selected rows, so the selection bar is
		    	// shown or hidden again.
		    	displayBottomMenu();
            	break;      
		    case 29: // active aircraft updated
		        FillActiveAircraft();
		        break;
		    case 3: // toast with text
		    	InfoEngine.Toast(AircraftList.this, message, Toast.LENGTH_LONG);
		    	break;
		    case 91: // send file by e-mail
		    	// The text extra carries the full file path and message2 the file name, as posted
		    	// by sendItems.
		    	MyPrefs.SendFileByEmail(AircraftList.this, message, msg.getData().getString("message2"));
		    	break;
		    case 48: // progress dialog text from resource
		    	if( mProgressDialog != null )
				{
		    		// For code 48 the total extra holds a string resource id, not a count.
		    		int messageNum = msg.getData().getInt("total");
		    		mProgressDialog.setMessage(getString(messageNum));
				}
		    	break;
		    case 4: // progress dialog text
		    	mProgressDialog.setMessage(message);
				break;
		    case 47: // toast from resource
		    	InfoEngine.Toast(AircraftList.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
		    	break;
		    case 63: // open new aircraft dialog
		    	// The empty check runs when the message is handled, so it sees the list the loader
		    	// has already swapped in.
		    	if( mAircraftList.size() == 0 )
		    		AddItemDlg(-1);
		    	break;
		    case 28: // update list
		    	notifyDataChanged();
		    	break;
		    case 6: // set list position
		    	setSelection(msg.getData().getInt("total"));
		    	break;
		    }
        }
    };
    
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Screen setup, then the long-press hook, then either a fresh load or the list kept across
        // a rotation, and finally the active aircraft labels.
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        setContentView(R.layout.aircraftlist);
        MyPrefs.SetListDivider(getListView());
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// Long press gives the vibration feedback and opens the custom context menu for
				// that row; returning true stops the list from also treating it as a click.
				FIFActivity.LongTapAction(100, AircraftList.this);
				onCreateCustomContextMenu(position);
				// Consume the event
				return true;
			}
		});
        
        // If this intent return data we do not want to return directly and start adding new aircraft if empty list
        Intent data = getIntent();
        // Only the presence of the extra is checked; its value is ignored.
        if( data.hasExtra("SelectItemPossible") )
        	mSelectItemPossible = true;
        String highlightedReg = "";
        if( data.hasExtra(SELECTED_REG_KEY) )
        	highlightedReg = data.getExtras().getString(SELECTED_REG_KEY, "");
        // Restore data that are not destroyed in orientation change
        final SavedState savedState = (SavedState) getLastNonConfigurationInstance();
        // No retained state means a fresh start, so the list is read from the database on a worker
        // thread; after a rotation the retained list and selection count are reused without a
        // reload.
        if( savedState == null )
        	FillListBoxThread(data.hasExtra(OPEN_NEW_KEY), highlightedReg);
        else
        {
        	mSwipeDetector = savedState.mSwipeDetector; 
        	mAircraftList = savedState.mAircraftList; 
        	displayBottomMenu();
        }
        // Swipe movement detector
        ListView lv = getListView();
        // The detector sees the touch before the list fires onListItemClick, which then reads the
        // swipe direction from it.
        lv.setOnTouchListener(mSwipeDetector);
        // Set default background
        lv.setBackgroundColor(Color.TRANSPARENT);
        
        // Set color to active registration and name
        TextView label = (TextView)findViewById(R.id.activeRegistration);  
        label.setTextColor(Color.GREEN);
        label = (TextView)findViewById(R.id.activeName);  
        label.setTextColor(Color.GREEN);
        
        // On a restored start no adapter exists yet; the code 28 message this method posts creates
        // it through notifyDataChanged.
        FillActiveAircraft();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	// Hands the same list and detector objects to the next instance, so row selection flags
    	// and the selected count survive a rotation.
    	final SavedState savedState = new SavedState();
    	savedState.mSwipeDetector = mSwipeDetector;
    	savedState.mAircraftList = mAircraftList;
        return savedState;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// The activity's own menu dialog is opened here, and returning false keeps the system
    	// options menu from being displayed.
    	prepareOptionsMenu(true);
    	return false;
    }
    
    private void prepareOptionsMenu(boolean vibrate)
    {
    	if( vibrate )
    		FIFActivity.LongTapAction(100, this);
    	// Create custom menu
    	CustomMenu cm = new CustomMenu(this);
    	cm.setType(1);
    	cm.setColumnNum(2, 2);
    	cm.setInteligentLandscape(true);
    	// The dialog opens only when the menu resource loaded and produced at least one entry.
    	if( cm.createMenu(R.menu.aircraftmenu) && cm.getItemNum() > 0 )
        	openOptionsCustomMenu(cm);
    }
    
    private void openOptionsCustomMenu(CustomMenu cm)
    {
    	// Skips opening if a CustomMenuDlg is already showing, so repeated taps do not stack
    	// dialogs.
    	if( !CustomMenuDlg.isAlreadyOpened() )
    	{       	
	   		// Position -1 because options-menu entries are not tied to a row.
	   		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,
	    			new CustomMenuDlg.OnMenuItemClickListener()
    				{
						public void menuItemPressed(int id, int pos)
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
    				}, mHideUI );
	   		dlg.setTitleBarVisibility(1);
	   		if( !isFinishing() )
	   			dlg.show();
    	}
    }
    
    private void onCustomMenuItemPressed(int id, int pos)
    {
    	switch( id )
    	{
    	// Options menu
        case R.id.additem:
        	AddItemDlg(-1);
            break;
        case R.id.importAircraft:
        	StartImportActivity();
            break;
        case R.id.exportAircraft:
        	StartExportActivity(-1);
            break;
    	}
    }
    
    public void onCreateCustomContextMenu(int pos)
    {
    	// The long-pressed row supplies the menu title when nothing is selected.
    	AircraftItem ai = mAircraftList.get(pos);
    	CustomMenu cm = new CustomMenu(this);
    	cm.setType(1);
    	cm.setInteligentLandscape(true);
    	
    	// With no swiped selection the menu acts on this one row; with one or more selected rows
    	// it offers only actions on the whole selection.
    	if( mSwipeDetector.GetSelectedNum() == 0 )
    	{
	    	cm.setRootTitle(ai.mDesignator);
	        cm.addMenuItem(MENUITEM_SET_IN_USE, -1, getString(R.string.AircraftList_SetInUse), "", R.drawable.icon_ok_green);
	        cm.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
	        cm.addMenuItem(MENUITEM_DUPLICATE, -1, getString(R.string.ContextMenu_Duplicate), "", R.drawable.icon_copy_white);
	        cm.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
	        cm.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
	        // These two entries use MENUITEM_SHARE_ROOT as their parent, so they appear under the
	        // Share entry.
	        cm.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
	        cm.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
	        cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
    	}
    	else
    	{
    		if( mSwipeDetector.GetSelectedNum() == 1 )
    			cm.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
    		else
    			cm.setRootTitle(MyPrefs.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));
    		cm.addMenuItem(MENUITEM_EXPORT_SEL, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
    		cm.addMenuItem(MENUITEM_SEND_SEL, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_export_white);
    		cm.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
	        cm.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);			
    	}
    	if( cm.getItemNum() > 0 )
	       	openCustomContextCustomMenu(cm, pos);
    }
    
    private void openCustomContextCustomMenu(CustomMenu cm, int pos)
    {
    	if( !CustomMenuDlg.isAlreadyOpened() )
    	{       	
	   		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos,
	    			new CustomMenuDlg.OnMenuItemClickListener()
					{
						public void menuItemPressed(int id, int pos)
				        {
				        	// The dialog passes back the row position it was opened with, so the
				        	// handler can look up the aircraft.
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
	   		if( !isFinishing() )
	   			dlg.show();
    	}
    }
    
    private void onContextMenuItemPressed(int id, int pos)
    {
    	// Fetched before the switch, so every branch, including those that act on the selection,
    	// needs pos to be a valid index.
    	AircraftItem ai = mAircraftList.get(pos);
    	switch( id )
    	{
    	case MENUITEM_EDIT:
			EditItem(ai, pos);
    		break;
		case MENUITEM_DELETE:
		{
			// Deletion runs only after the user confirms; cancel does nothing.
			MessageDlg dlg = new MessageDlg(this, 
				new MessageDlg.CancelListener()
				{
					@Override
					public void cancelPressed()
					{
					}	
				}, new MessageDlg.OKListener()
				{
					public void okPressed(String edit)
					{
						// Delete selected
						DeleteItemThread(pos);
					}	
				}, mHideUI);
	    	dlg.setTitle(R.string.dialogs_Delete);
	    	dlg.setMessage(getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + ai.mRegistration + "?");
	    	dlg.setTitleIcon(R.drawable.stop);
	    	if( !isFinishing() )
	    		dlg.show();
	    	break;
		}
		case MENUITEM_COPY:
			mCopyID = ai.mID;
			break;
		case MENUITEM_PASTE:
			PasteItemThread();
			break;
		case MENUITEM_SET_IN_USE:
			setActiveAircraft(ai);
			break;
		case MENUITEM_DELETE_SEL:
			DeleteSelectedItems();
			break;
		case MENUITEM_EXPORT:
			StartExportActivity(pos);
			break;
		case MENUITEM_EXPORT_SEL:
			// -2 tells StartExportActivity and Export to write only the rows whose mSelected flag
			// is set.
			StartExportActivity(-2);
			break;
		case MENUITEM_SEND_SEL:
			sendItems(-2);
			break;
		case MENUITEM_SELECT_ALL:
			selectAll();
			break;
		case MENUITEM_DUPLICATE:
			// Duplicate is copy plus paste in one step: it sets mCopyID to this aircraft and
			// starts the paste thread straight away.
			mCopyID = ai.mID;
			PasteItemThread();
			break;
		case MENUITEM_SEND:
			sendItems(pos);
			break;
    	}
    }
    
    public void setActiveAircraft(AircraftItem ai)
    {
    	// Set active aircraft
    	ai.SetActiveAircraft(this);
        // The labels at the top and the green row colour are both refreshed from the stored active
        // aircraft.
        FillActiveAircraft();
    }
       
    @Override
    public void onListItemClick(ListView list, View view, int position, long id)
    {
    	AircraftItem ai = mAircraftList.get(position);
    	// A left-to-right swipe clears a selected row, and on an unselected row it opens the
    	// editor; right-to-left selects a row that is not yet selected.
    	if( mSwipeDetector.getAction() == SwipeDetector.Action.LR )
    	{
			if( ai.mSelected == 1 )
			{
				// Passing the existing row view back to getView redraws just that row with its new
				// background, with no full adapter refresh.
				ai.mSelected = 0;
				// Repaint row
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
			}
			else
				EditItem(ai, position);
    	}
    	else if( mSwipeDetector.getAction() == SwipeDetector.Action.RL )
    	{
    		if( ai.mSelected == 0 )
    		{
    			// Each selection change updates the detector's count so the context menu and
    			// bottom bar match the flags.
    			ai.mSelected = 1;
				// Repaint row
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
    		}
    	}
    	else if( mSelectItemPossible )
			SelectAircraftAndFinish(ai);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);  
        switch(requestCode)
        {
	    case EDIT_ACTIVITY:
	    	if( resultCode == RESULT_OK )
	    	{
	    		// The Edit extra's presence tells the worker to drop the old row at mEditedPos
	    		// before adding the reloaded one; without it the aircraft is added as new.
	    		AddOrUpdateAircraftInListThread(data.getExtras().getLong("AircraftID"), data.hasExtra("Edit"));
	    		FillActiveAircraft();
	    	}
	    	break;
	    case EXPORT_ACTIVITY:
	    	// The chooser must also return a file name; a cancelled or empty result exports
	    	// nothing.
	    	if( resultCode == RESULT_OK && data.hasExtra("FileName") )
				ExportThread(data.getExtras().getString("Directory"), 
						data.getExtras().getString("FileName"),
						data.getExtras().getInt("FileType"));
	    	break;
	    case IMPORT_ACTIVITY:
	    	if( resultCode == RESULT_OK && data.hasExtra("FileName") )
	    	{
	    		// Only the presence of the Overwrite extra counts; it makes the import update
	    		// aircraft that share a registration instead of adding new ones.
	    		boolean overwrite = false;
	    		if( data.hasExtra("Overwrite") )
	    			overwrite = true;
	    		ImportThread(data.getExtras().getString("Directory"), 
	    				data.getExtras().getString("FileName"), overwrite);
	    	}
	    	break;
        }
    }
    
    // Edit
 	private void EditItem(AircraftItem ai, int position)
 	{
 		// Stored for AddOrUpdateAircraftInList, which removes this index when the editor returns.
 		mEditedPos = position;
 		AddItemDlg(ai.mID);
    }
 	
 	// Import
 	private void StartImportActivity()
 	{
 		Intent i = new Intent(this, FileOpenActivity.class);
 		// The Type extra tells FileOpenActivity which chooser to show; import and export use
 		// different values.
 		i.putExtra("Type", 17);
		startActivityForResult(i, IMPORT_ACTIVITY);
 	}
 	
 	// Export
 	private void StartExportActivity(int sel)
 	{
 		// Stored now because Export runs only after the file chooser returns.
 		mExportSelected = sel;
 		Intent i = new Intent(this, FileOpenActivity.class);
 		i.putExtra("Type", 16);
 		// A valid single index suggests the registration as the file name; all-rows and
 		// selected-rows exports suggest the list header text.
 		if( sel >= 0 && sel < mAircraftList.size() )
 		{
   	 		AircraftItem ai = mAircraftList.get(sel);
   	 		if( !ai.mRegistration.isEmpty() )
   	 			i.putExtra("NameHint", ai.mRegistration.trim());
 		}
 		else
 			i.putExtra("NameHint", getString(R.string.aircraftList_Header));
		startActivityForResult(i, EXPORT_ACTIVITY);
 	}
 	
 	private boolean IsActive(AircraftItem ai)
 	{
 		// Matching is by registration ignoring case, not by id, so every row whose registration
 		// equals the active one is drawn in green.
 		return ai.mRegistration.equalsIgnoreCase(mActiveAircraft.mRegistration);
 	}
 	
 	private void notifyDataChanged()
    {
    	// The adapter is created on the first refresh, which is when the list first appears on
    	// screen.
    	if( mAdapter == null )
    	{
	        mAdapter = new AircraftAdapter();
	        setListAdapter(mAdapter);
    	}
        else
        	mAdapter.notifyDataSetChanged();
    }
    
 	// Adding
 	private void AddItemDlg(long aircraftID)
 	{
 		// An id of -1 opens the editor for a new aircraft; any other id opens that stored
 		// aircraft.
 		Intent i = new Intent(this, AircraftEdit.class);
 		i.putExtra("AircraftID", aircraftID);
		startActivityForResult(i, EDIT_ACTIVITY);
    }
    
 	// Load
 	private void FillListBoxThread(final boolean openNew, final String highlightedReg)
 	{
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		// The progress dialog stays until code 2 arrives from the worker.
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), 
                 getString(R.string.dialogs_PleaseWait), true);
        Thread CheckFilesThread = new Thread() 
        {
            public void run() 
            {
            	// FillListBox posts the list swap to the UI thread before code 2 is sent, so the
            	// refresh that code 2 triggers sees the new rows.
            	FillListBox(highlightedReg);
            	MyPrefs.SendMessage(2, 0, handlerProgress, "");
            	// Opens the new-aircraft editor straight away only when the caller asked for it
            	// and the database has no aircraft; message 63 checks the swapped-in list.
            	if( openNew )
       		 		MyPrefs.SendMessage(63, 0, handlerProgress, "");
            }
        };
        CheckFilesThread.start();
    }
    
    private void FillListBox(String highlightedReg)
    {
    	// Runs on a worker thread, so the rows are read into a local list and swapped into the
    	// list the adapter shows on the UI thread.
    	final ArrayList<AircraftItem> list = new ArrayList<AircraftItem>();
    	Logbook logBook = new Logbook();
    	if( logBook.Open(false) )
    	{
	    	Cursor cursor = logBook.GetAircraftCursor();
	    	if( cursor != null )
	    	{
		    	// On an empty cursor moveToFirst leaves it after the last row, so the loop body
		    	// never runs and the list stays empty.
		    	cursor.moveToFirst();
		    	while( cursor.isAfterLast() == false )
		    	{
		    		AircraftItem ai = new AircraftItem();
		    		logBook.FillAircraftItem(ai, cursor);
	    			list.add(ai);
	    			// When several rows match the highlighted registration, the last one read
	    			// keeps the highlight.
	    			if( !highlightedReg.isEmpty() && ai.mRegistration.equalsIgnoreCase(highlightedReg) )
	    				mHighlightID = ai.mID;
		    		cursor.moveToNext();
		    		
		    	}
		    	cursor.close();
	    	}
	    	logBook.Close();
    	}
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			// The rows are fresh objects, so the selected count is reset to zero along with
    			// the swap.
    			mAircraftList.clear();
    			mAircraftList.addAll(list);
    			mSwipeDetector.ResetSelectedNum();
    			notifyDataChanged();
    		}
    	});
    }
    
    private void FillActiveAircraft()
    {
    	// If no active aircraft is stored, an empty item stands in and the radar defaults are
    	// filled with null.
    	mActiveAircraft = AircraftItem.GetActiveAircraft(this);   
        if( mActiveAircraft == null )
        {
        	mActiveAircraft = new AircraftItem();
        	Radar.FillDefaultAircraft(null);
        }
        else
        	Radar.FillDefaultAircraft(mActiveAircraft);
        // Active registration
        TextView label = (TextView)findViewById(R.id.activeRegistration);  
        label.setText(mActiveAircraft.mRegistration);
        label = (TextView)findViewById(R.id.activeName);  
        label.setText(mActiveAircraft.mName);
        // Update baro correction
        CabinBaroAltCorrection.loadActiveAircraft(this);
     	// Code 28 redraws the rows so the green marking follows the new active aircraft.
     	MyPrefs.SendMessage(28, 0, handlerProgress, "");        
    }
    
    // Delete
    private void DeleteItemThread(final int position)
    {
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), 
                 getString(R.string.dialogs_PleaseWait), true);
        Thread CheckFilesThread = new Thread() 
        {
            public void run() 
            {
            	// The result is the count of removed rows, or -1 when the logbook could not be
            	// opened; both -1 and 0 show the error toast.
            	int result = DeleteItem(position);
            	// The database delete reports the rows removed. The list entry is dropped only
            	// when at least one row went, on the UI thread together with the adapter refresh,
            	// so the list stays in step with the database.
            	if( result > 0 )
            		runOnUiThread(new Runnable()
            		{
            			public void run()
            			{
            				mAircraftList.remove(position);
            				notifyDataChanged();
            			}
            		});
            	else // Show message only in case of failure
            		MyPrefs.SendMessage(47, R.string.dialogs_ErrorDeleting, handlerProgress, "");
            	MyPrefs.SendMessage(2, 0, handlerProgress, "");
            	// Code 29 reloads the active aircraft after the delete has taken effect.
            	MyPrefs.SendMessage(29, 0, handlerProgress, ""); 
            }
        };
        CheckFilesThread.start();
    }
    
    private int DeleteItem(int position) 
    {
    	// Stays -1 when the logbook cannot be opened; otherwise it is the row count DeleteAircraft
    	// reports for this id.
    	int deletedNum = -1;
    	Logbook logBook = new Logbook();
    	if( logBook.Open(false) )
    	{
    		AircraftItem ai = mAircraftList.get(position);
    		deletedNum = logBook.DeleteAircraft(ai.mID);
    		logBook.Close();
    	}
    	return deletedNum;
    }
    
    // Add
    private void AddOrUpdateAircraftInListThread(final long id, final boolean isEdit)
    {
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Adding), 
                 getString(R.string.dialogs_PleaseWait), true);
        Thread CheckFilesThread = new Thread() 
        {
            public void run() 
            {
                // Fill list
                int pos = AddOrUpdateAircraftInList(id, isEdit);
                // Only a position above zero is passed on with code 7; 0 or -1 falls back to code
                // 2, which refreshes without moving the list.
                if( pos > 0 )
                	MyPrefs.SendMessage(7, pos, handlerProgress, "");
                else
                	MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        };
        CheckFilesThread.start();
    }
    
    private int AddOrUpdateAircraftInList(long id, boolean isEdit)
    {
    	int pos = -1;
    	Logbook logBook = new Logbook();
    	if( logBook.Open(false) )
    	{
    		// The aircraft is read back from the database by id so the list holds what was
    		// actually stored.
    		AircraftItem ai = logBook.GetAircraft(id);
    		logBook.Close();
    		// In case of editing, remove this aircraft from list before add it again
    		if( isEdit )
    			mAircraftList.remove(mEditedPos);
    		// For example, with rows [A, C] where C at index 1 is renamed B: index 1 is removed, B
    		// is appended giving [A, B], sorting keeps that order, and FindAircraftInList returns
    		// 1.
    		mAircraftList.add( ai );
    		// The added or edited aircraft becomes the highlighted row.
    		mHighlightID = ai.mID;
    		// Sort list after adding
    		SortArray();
    		pos = FindAircraftInList( ai );
    	}
    	return pos;
    }
    
    private int FindAircraftInList( AircraftItem ai )
    {
	    // Linear scan that returns the first index whose registration equals the given one
	    // ignoring case, or -1 when none does.
	    for( int i=0;i<mAircraftList.size();i++)
	    {
	    	AircraftItem ail = mAircraftList.get(i);
	    	if( CompareAircraft( ai, ail ) == 0 )
	    		return i;
	    }
	    return -1;
    }
    
    private int CompareAircraft(AircraftItem ai1, AircraftItem ai2)
    {
    	// Case-insensitive registration order; both sorting and lookup depend on it.
    	return ai1.mRegistration.compareToIgnoreCase(ai2.mRegistration);
    }
    
    class CompareAircraft implements Comparator<AircraftItem> 
    {
        public int compare(AircraftItem ai1, AircraftItem ai2) 
        {
        	return CompareAircraft(ai1, ai2);
        }
    }
    
    private void SortArray()
    {
    	// Sorts mAircraftList in place by registration; any exception from the sort is only
    	// printed.
    	CompareAircraft cpi = new CompareAircraft();
    	try
		{
  	  		Collections.sort(mAircraftList, cpi);
		}
  		catch(ArrayIndexOutOfBoundsException e )
  		{
  			e.printStackTrace();
  		}
  		catch( Exception e )
  		{  	
  			e.printStackTrace();
  		}
    }
    
    // Paste
    private void PasteItemThread()
    {
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Pasting), 
                 getString(R.string.dialogs_PleaseWait), true);
        Thread CheckFilesThread = new Thread() 
        {
            public void run() 
            {
            	Logbook logBook = new Logbook();
            	if( logBook.Open(false) )
            	{
            		AircraftItem ai = logBook.GetAircraft(mCopyID);
            		if( ai != null )
            		{
                		// The duplicate keeps every field but gets the localized copy text and a
                		// space put in front of its registration.
                		ai.mRegistration = getString(R.string.dialogs_Copy) + " " + ai.mRegistration;
                		// Add aircraft to logbook
                		int result = logBook.SaveAircraft(ai);
                		if( result != 0 )
                		{
                			Logbook.ShowDBError(handlerProgress, result);
                			MyPrefs.SendMessage(2, 0, handlerProgress, "");
                		}
                		else
                		{
	                		// Inserts the saved aircraft as a new row, not an edit, then sorts and
	                		// locates it like any other addition.
	                		int pos = AddOrUpdateAircraftInList(ai.mID, false);	
	                		// Update list
	                        if( pos > 0 )
	                        	MyPrefs.SendMessage(7, pos, handlerProgress, "");
	                        else
	                        	MyPrefs.SendMessage(2, 0, handlerProgress, "");
                		}
            		}
            		else
            			MyPrefs.SendMessage(2, 0, handlerProgress, "");
            		logBook.Close();
            	}
            	else
            		MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        };
        CheckFilesThread.start();
    }
    
    // Select
    private void SelectAircraftAndFinish(AircraftItem ai)
    {
    	Intent data = new Intent();
    	// The caller receives only the database id of the tapped aircraft.
    	data.putExtra("AircraftID", ai.mID);
    	setResult(RESULT_OK, data);
        finish();
    }
    
    // Delete all selected items
    private void DeleteSelectedItems()
    {
    	String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
    	// A single selection uses the one-item question; more than one builds a question that
    	// includes the selected count.
    	if( mSwipeDetector.GetSelectedNum() > 1 )
    		msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
    	MessageDlg dlg = new MessageDlg(this, 
    			new MessageDlg.CancelListener()
    			{
    				@Override
    				public void cancelPressed()
    				{
    				}	
    			}, new MessageDlg.OKListener()
    			{
    				public void okPressed(String edit)
    				{
    					// Delete selected
    					DeleteSelectedItemThread();
    				}	
    			}, mHideUI );
    	dlg.setTitle(R.string.dialogs_Delete);
    	dlg.setMessage(msg);
    	dlg.setTitleIcon(R.drawable.stop);
    	if( !isFinishing() )
    		dlg.show();
    }
    
    private void DeleteSelectedItemThread()
    {
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), 
                 getString(R.string.dialogs_PleaseWait), true);
        Thread CheckFilesThread = new Thread() 
        {
            public void run() 
            {
            	// Delete selected
            	if( DeleteSelectedItem() <= 0 )
            		MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
            	// The error toast appears when nothing was deleted or the logbook could not be
            	// opened; code 2 then closes the dialog either way.
            	MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        };
        CheckFilesThread.start();
    }
    
    private int DeleteSelectedItem() 
    {
    	int deletedNum = 0;
    	Logbook logBook = new Logbook();
    	if( logBook.Open(false) )
    	{
    		// Go from end, because when deleting we shift records
    		for( int i=mAircraftList.size()-1; i>=0; i-- )
    		{
    			// The loop walks from the end of the list and only selected rows are deleted.
    			AircraftItem ai = mAircraftList.get(i);
    			if( ai.mSelected == 1 )
    			{
    	    		if( logBook.DeleteAircraft(ai.mID) > 0 )
    	    		{
    	    			deletedNum++;
    	    			// The count drops as each delete succeeds, so a stop part way leaves it
    	    			// matching the rows still flagged.
    	    			mSwipeDetector.DecreaseSelectedNum();
    	    			// The row goes on the UI thread together with the adapter refresh.
    	    			final int pos = i;
    	    			// Removals are posted in descending index order, so each one leaves the
    	    			// lower indexes still waiting correct; for selected rows 1 and 3, index 3
    	    			// is removed first and index 1 still names the same row.
    	    			runOnUiThread(new Runnable()
    	    			{
    	    				public void run()
    	    				{
    	    					mAircraftList.remove(pos);
    	    					notifyDataChanged();
    	    				}
    	    			});
    	    		}
    	    		else
    	    		{
    	    			// The first failed delete shows the error and stops the loop, leaving the
    	    			// rest of the selection in place.
    	    			MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
    	    			break;
    	    		}
    			}
    		}
    		logBook.Close();
    		return deletedNum;
    	}
    	// -1 means the logbook could not be opened and nothing was tried.
    	return -1;
    }
    
 // Export
 	private void ExportThread( final String directory, final String fileName, final int format)
 	{
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), 
                getString(R.string.dialogs_PleaseWait), true);
	    Thread thread = new Thread() 
	    {
	        public void run() 
	        {
	        	// Export posts its own error toasts; this thread only closes the dialog
	        	// afterwards.
	        	Export(directory, fileName, format);
	        	// Clear progress bar
                MyPrefs.SendMessage(2, 0, handlerProgress, "");
	        }
	    };
	    thread.start();
 	}
 	
	// Import
 	private void ImportThread( final String directory, final String fileName, final boolean overWrite)
 	{
 		// Suspend screen orientation change
 		FIFActivity.FixCurrentOrientation(this);
 		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing), 
                getString(R.string.dialogs_PleaseWait), true);
	    Thread thread = new Thread() 
	    {
	        public void run() 
	        {
	        	int imported = 0;
	        	Logbook logbook = new Logbook();
	        	if( logbook.Open(false) )
	        	{
	        		try 
	        		{
						// Import returns how many aircraft were saved or updated; exceptions that
						// reach here leave the count at 0.
						imported = Import(logbook, directory, fileName, overWrite);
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
	        	// Reloads the whole list from the database on this worker thread, and the swap
	        	// onto the UI thread is posted before code 2.
	        	FillListBox("");
	        	// The toast always reports the count, including 0 when nothing was imported.
	        	MyPrefs.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + imported + " " + getString(R.string.dialogs_Items));
	        	// Clear progress bar
	        	MyPrefs.SendMessage(2, 0, handlerProgress, "");
	        }
	    };
	    thread.start();
 	}
 	
 	private boolean Export(String directory, String fileName, int format)
 	{
 		// The full path is built by FileOpenActivity.GetPath from the folder, the name and the
 		// format code.
 		File file = new File(FileOpenActivity.GetPath(directory, fileName, format));
 
 		FileOutputStream fo = null;
 		try 
 		{
 			// Opened with append false, so an existing file of the same name is replaced.
 			fo = new FileOutputStream(file, false);
 		}
 		catch (FileNotFoundException e) 
 		{
 			e.printStackTrace();
 			MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
 			return false;
 		}
 		if( fo != null )
 		{
 			if( fo != null )
 		 	{
 				try 
 				{
 					// Export all aircrafts or selected one to file
 					ArrayList<AircraftItem> list = new ArrayList<AircraftItem>();
 					// The row range comes from LogbookList for the current export scope; with
 					// scope -2 the loop below also drops rows whose mSelected is not 1.
 					int start = LogbookList.GetExportStartItem(mExportSelected, mAircraftList.size());
 			 		int end = LogbookList.GetExportEndItem(mExportSelected, mAircraftList.size());
 					for( int i=start; i<=end; i++)
 					{
 						AircraftItem ai = mAircraftList.get( i );
 						if( mExportSelected != -2 || ai.mSelected == 1 )
 							list.add( ai );
 					}
 					// The count that the inner Export returns is not used here; true is returned
 					// once the stream closes without an IOException.
 					Export(list, fo);
 					fo.close();
 				}
 				catch (IOException e) 
 				{
 					e.printStackTrace();
 		 			MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
 					return false;
 				}
 		 	}
 		}
 		return true;
 	}
 	
 	private static int Export(ArrayList<AircraftItem> list, FileOutputStream fo)
 	{
 	    XmlSerializer serializer = Xml.newSerializer();
 	    try 
 	    {
	    	// Output is written as UTF-8 with a standalone declaration, inside a single Document
	    	// root element.
	    	serializer.setOutput(fo, "UTF-8");
	        serializer.startDocument("UTF-8", true);
	        // Turns on indented output so the exported file is readable as text.
	        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	        serializer.startTag("", "Document");
	    	// Returns the number of aircraft written, or 0 if the serializer threw.
	    	int i = ExportAircrafts(serializer, list);
	        serializer.endTag("", "Document");
	        serializer.endDocument();
	        return i;
	    } 
	    catch (IllegalArgumentException e) 
	    {
			e.printStackTrace();
		} 
	    catch (IllegalStateException e)
	    {
			e.printStackTrace();
		} 
	    catch (IOException e)
	    {
			e.printStackTrace();
		}
 	    return 0;
 	}
 	
    public static int ExportAircrafts(XmlSerializer serializer, ArrayList<AircraftItem> list) throws IllegalArgumentException, IllegalStateException, IOException
    {
    	// Writes one aircraft element per list item inside an Aircrafts element; all fields are
    	// attributes, and the text ones go through RemoveInvalidXMLCharacters first.
    	serializer.startTag("", "Aircrafts");
    	int  size = list.size();
	    for( int i=0; i<size; i++)
	    {
	    	AircraftItem ai = list.get( i );
	    	serializer.startTag("", "aircraft");
	    	serializer.attribute("", "registration",	MyPrefs.RemoveInvalidXMLCharacters(ai.mRegistration));
	    	// The name is stored under the attribute mame; GetAircraft reads the same spelling, so
	    	// exported files import back.
	    	serializer.attribute("", "mame",			MyPrefs.RemoveInvalidXMLCharacters(ai.mName));
	    	serializer.attribute("", "designator",		MyPrefs.RemoveInvalidXMLCharacters(ai.mDesignator));
	    	serializer.attribute("", "notes", 			MyPrefs.RemoveInvalidXMLCharacters(ai.mNotes));
	    	serializer.attribute("", "checkList", 		MyPrefs.RemoveInvalidXMLCharacters(ai.mCheckList));
	    	serializer.attribute("", "baroCorrCruise", 	MyPrefs.RemoveInvalidXMLCharacters(ai.mBaroCalibration));
	    	// Numeric fields are written as their Java string form, which GetAircraft parses with
	    	// Integer.valueOf or Float.valueOf.
	    	serializer.attribute("", "planetype",		ai.mPlaneType + "");
	    	serializer.attribute("", "enginetype",		ai.mEngineType + "");
	    	serializer.attribute("", "enginenum",		ai.mEngineNum + "");
	    	serializer.attribute("", "cruises",			ai.mCruiseS + "");
	    	serializer.attribute("", "cruisevs",		ai.mCruiseVS + "");
	    	serializer.attribute("", "cruisec",			ai.mCruiseC + "");
	    	serializer.attribute("", "climbs",			ai.mClimbS + "");
	    	serializer.attribute("", "climbvs",			ai.mClimbVS + "");
	    	serializer.attribute("", "climbc",			ai.mClimbC + "");
	    	serializer.attribute("", "descends",		ai.mDescendS + "");
	    	serializer.attribute("", "descendvs",		ai.mDescendVS + "");
	    	serializer.attribute("", "descendc",		ai.mDescendC + "");
	    	serializer.attribute("", "mnoengines",		ai.mNoEngineS + "");
	    	serializer.attribute("", "mnoenginevs",		ai.mNoEngineVS + "");
	    	serializer.attribute("", "noenginec",		ai.mNoEngineC + "");
	    	serializer.attribute("", "fuelTankCapacity",ai.mFuelTankCapacity + "");
	    	serializer.attribute("", "fuelTankUnusable",ai.mFuelUnusable + "");
	    	serializer.attribute("", "fuelTankTaxi",    ai.mFuelTaxi + "");
	    	// Flight-plan aircraft data is added inside the aircraft element only when the item
	    	// has it.
	    	if( ai.mFPL_AFCT != null )
	    		ai.mFPL_AFCT.serializeXML(serializer);
	    	serializer.endTag("", "aircraft");
	    }
    	serializer.endTag("", "Aircrafts");
    	// The count is simply the list size, since every item is written.
    	return size;
    }
    
    public static AircraftItem GetAircraft( XmlPullParser parser ) throws IOException, XmlPullParserException, Exception
	{
		// Reads the attributes of the current aircraft start tag; names match ignoring case,
		// values are trimmed, and any attribute not matched keeps the value a new AircraftItem
		// starts with.
		int attributes = parser.getAttributeCount();
		AircraftItem ai = new AircraftItem();
		for(int i=0; i<attributes; i++)
		{
			if( parser.getAttributeName(i).equalsIgnoreCase("registration") )
				ai.mRegistration = parser.getAttributeValue(i).trim();
			if( parser.getAttributeName(i).equalsIgnoreCase("mame") )	
				ai.mName = parser.getAttributeValue(i).trim();
			if( parser.getAttributeName(i).equalsIgnoreCase("designator") )
				ai.mDesignator = parser.getAttributeValue(i).trim();
			if( parser.getAttributeName(i).equalsIgnoreCase("notes") )
				ai.mNotes = parser.getAttributeValue(i).trim();
			if( parser.getAttributeName(i).equalsIgnoreCase("checkList") )
				ai.mCheckList = parser.getAttributeValue(i).trim();
			if( parser.getAttributeName(i).equalsIgnoreCase("baroCorrCruise") )
				ai.mBaroCalibration = parser.getAttributeValue(i).trim();
			if( parser.getAttributeName(i).equalsIgnoreCase("planetype") )
				ai.mPlaneType = Integer.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("enginetype") )
				ai.mEngineType = Integer.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("enginenum") )
				ai.mEngineNum = Integer.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("cruises") )
				ai.mCruiseS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("cruisec") )
				ai.mCruiseC = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("climbs") )
				ai.mClimbS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("climbvs") )
				ai.mClimbVS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("climbc") )
				ai.mClimbC = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("descends") )
				ai.mDescendS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("descendvs") )
				ai.mDescendVS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("descendc") )
				ai.mDescendC = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("mnoengines") )
				ai.mNoEngineS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("mnoenginevs") )
				ai.mNoEngineVS = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("fuelTankCapacity") )
				ai.mFuelTankCapacity = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("fuelTankUnusable") )
				ai.mFuelUnusable = Float.valueOf(parser.getAttributeValue(i).trim());
			if( parser.getAttributeName(i).equalsIgnoreCase("fuelTankTaxi") )
				ai.mFuelTaxi = Float.valueOf(parser.getAttributeValue(i).trim());
		}
		// Load also FPL_AFCT data
		ai.mFPL_AFCT = new FlightPlanAircraft();
		// The flight-plan part is parsed from the same parser position after the attributes have
		// been read.
		ai.mFPL_AFCT.parseXML(parser);	
		
		// Don't import incomplete data
		if( !ai.Validate() )
			ai = null;
		
		// Returns null when Validate rejects the item, so the caller skips it.
		return ai;
	}
	
	public static boolean ImportAircraft( XmlPullParser parser, Logbook logbook, boolean overWrite ) throws Exception
	{
		AircraftItem ai = GetAircraft(parser);
		if( ai != null )
		{
			// Find also id for update by registration
			long []foundedID = new long[1];
			// With overwrite on, an aircraft whose registration already exists is updated in place
			// using the id returned through foundedID; without overwrite, or with no match, it is
			// saved as a new aircraft.
			if( overWrite && logbook.ExistAircraft(ai.mRegistration, -1, foundedID) )
			{
				// If the update fails the aircraft is not saved as new either; false is returned
				// and it is not counted.
				if( logbook.UpdateAircraftWithCheck(ai, foundedID[0]) == 0 )
				{
					return true;
				}
			}
			else if( logbook.SaveAircraft(ai) == 0 )
				return true;
		}
		return false;
	}
    
    private int Import(Logbook logbook, String directory, String fileName, boolean overWrite) throws IOException, XmlPullParserException
 	{
 		int eventType;
 		int imported = 0;
 	    InputStream is = null;
 	           
		// Open file
 	    File file = new File(directory + "/" + fileName);
 		try 
 		{
 			//Creates a new FileInputStream to read from this file
 			is = new FileInputStream(file); 	    	
 	    	
 	    	//Instantiates a new XmlPullParser object. 
 			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser(); 
 			// A null encoding lets the parser work out the encoding from the file itself.
 			parser.setInput(is, null);
 			eventType = parser.getEventType();
 			// Walks every parser event and handles only start tags named aircraft, counting each
 			// one ImportAircraft stores.
 			while (eventType != XmlPullParser.END_DOCUMENT)
 			{
 				switch( eventType )
 				{
	 				case XmlPullParser.START_TAG:
	 					if( parser.getName().equals("aircraft") )
	 					{
	 						if( ImportAircraft(parser, logbook, overWrite) )
	 							imported++;
	 					}
	 					break;
	 				default:
	 					break;
 				}
 				// Advances to the next event; the loop ends at END_DOCUMENT.
 				eventType = parser.next();
 			}
 			// Reached only when parsing finishes; every exception path below closes the stream
 			// itself.
 			is.close();
 		} 
 		catch (FileNotFoundException e) 
 		{
 		}
 		catch (IOException e) 
 		{
 			// Read or parse errors stop the import but keep the count of aircraft already stored;
 			// a missing file returns 0 with no message.
 			if( is != null )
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
 			if( is != null )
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
 			// Catches the Exception ImportAircraft may throw, such as a bad number, ending the
 			// import at that point.
 			if( is != null )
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
    
    /** called when any Button is clicked, handle it here */
	public void onOptionMenuPressed(View v)
    {
   		// The on-screen menu button opens the same menu as the menu key, but without the
   		// vibration.
   		prepareOptionsMenu(false);
    }
    
    /** called when any Button is clicked, handle it here */
    public void onCancelPressed(View v)
    {
    	onBackPressed();
    }
    
    private void displayBottomMenu()
    {
    	// Do we have selected items
    	if( mSwipeDetector.GetSelectedNum() == 0 )
		{
    		// The selection bar is visible exactly when at least one row is selected.
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutSelection);
    		layout.setVisibility( View.GONE );
		}
    	else
		{
    		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutSelection);
    		layout.setVisibility( View.VISIBLE );
		}
    }
    
    public void onExportSelectedPressed(View v)
    {
    	// Export selected items
    	StartExportActivity(-2);
    }
    
    public void onSendSelectedPressed(View v)
    {
    	// Send selected items
    	sendItems(-2);
    }
    
    public void onDeleteSelectedPressed(View v)
    {
    	DeleteSelectedItems();
    }
    
    private void sendItems(int sel)
    {
 		// Sets the scope for Export the same way StartExportActivity does.
 		mExportSelected = sel;
   	 	String path = DataFolderDlg.GetTempDirectory();
   	 	// Several selected rows, or the all-rows scope, use the list header as the file name; a
   	 	// single row uses its registration when that is not empty.
   	 	String fileName = getString(R.string.aircraftList_Header);
   	 	if( sel >= 0 && sel < mAircraftList.size() )
 		{
   	 		AircraftItem ai = mAircraftList.get(sel);
   	 		if( !ai.mRegistration.isEmpty() )
   	 			fileName = ai.mRegistration;
 		}
		// The export runs on the calling UI thread into the temporary folder using format 12; the
		// handler then sends the file only when export returned true.
		if( Export(path, fileName, 12) )
			MyPrefs.SendMessage(91, 0, handlerProgress, 
									FileOpenActivity.GetPath(path, fileName, 12), fileName);
    }
    
    private void selectAll()
    {
    	try
    	{
	    	int selNum = 0;
	    	// Every row is flagged and the count is set to the list size, so an empty list leaves
	    	// the count at zero.
	    	Iterator<AircraftItem> iterator = mAircraftList.iterator();
	    	while( iterator.hasNext() )
	    	{
	    		AircraftItem ai = iterator.next();
				ai.mSelected = 1;
				selNum++;
	    	}
	    	mSwipeDetector.SetSelectedNum(selNum);
			notifyDataChanged();
			displayBottomMenu();
    	}
    	catch( Exception e )
    	{
    	}
    }
        
    /**
     * Backed by mAircraftList itself, so content changes show after notifyDataSetChanged without
     * rebuilding the adapter.
     */
    class AircraftAdapter extends ArrayAdapter<AircraftItem> 
    {
        AircraftAdapter() 
        {
            super(AircraftList.this, R.layout.aircraftrow, mAircraftList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            View row=convertView;        
            
            // Reuses the recycled row when there is one and inflates a new row only when
            // convertView is null.
            if(row == null)
            {
                LayoutInflater inflater=getLayoutInflater();
                row=inflater.inflate(R.layout.aircraftrow, parent, false);
            }
            
            AircraftItem ai = mAircraftList.get(position);
            
            boolean highlight = false;
            // The highlight compares database ids, so it follows the aircraft after sorting moves
            // it.
            if( ai.mID == mHighlightID )
            	highlight = true;
            // Set background color for both rows
            SwipeDetector.setBackgroundResource(row, ai.mSelected, highlight);
            // Rectangular layout with background that we will set programmatically
            RelativeLayout rl = (RelativeLayout)row.findViewById(R.id.checkableLayout);
            // On click give the row to the activity
            setOnClickListener(rl, position);

            // The active aircraft's row gets green text and the checked background; all others get
            // white text and the plain background.
            int textColor = Color.WHITE;
            if( IsActive( ai ) )
            {
            	textColor = Color.GREEN;
            	rl.setBackgroundResource(R.drawable.clickable_two_state_list_button_checked);
            }
            else
            	rl.setBackgroundResource(R.drawable.clickable_two_state_list_button);
        
            TextView label = (TextView)row.findViewById(R.id.labelRegistration);  
            label.setText(ai.mRegistration);
            label.setTextColor(textColor);

            label = (TextView)row.findViewById(R.id.labelName);  
            label.setText(ai.mName);
            label.setTextColor(textColor);

            return(row);
        }
        
        /**
         * A tap on the inner layout makes that row's aircraft the active one.
         */
        private void setOnClickListener(RelativeLayout rl, final int pos)
        {
        	rl.setOnClickListener(new View.OnClickListener()
        	{
				public void onClick(View view) 
				{
					// The aircraft is looked up by the position captured when the row was bound,
					// at the moment of the tap.
					AircraftItem ai = mAircraftList.get(pos);
					setActiveAircraft(ai);
				}
        	});
        }
    }
    
    /**
     * Carries the list and swipe detector across a configuration change through
     * onRetainNonConfigurationInstance.
     */
    class SavedState 
    {
    	ArrayList<AircraftItem> mAircraftList = null;
    	SwipeDetector mSwipeDetector = null;
    }
}
