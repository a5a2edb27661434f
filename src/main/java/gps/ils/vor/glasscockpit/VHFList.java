/*
 * Browses and maintains a database of VHF communication frequencies in three levels: countries,
 * then airports inside a country, then the frequency entries of one airport. Each level is loaded
 * by a worker thread into mVHFList, which the inner adapter draws row by row. Workers report back
 * through handlerProgress on the UI thread, and the finish message (2 or 7) refreshes the adapter,
 * title and buttons and dismisses the progress dialog. Export and import run in two steps: a
 * file-picker activity is started first, and onActivityResult then starts a worker. Frequencies
 * export and import as a KML-like XML file, and the set of default frequencies as
 * semicolon-separated lines.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Tracks the current level in mDirectoryLevel (0 countries, 1 airports of mFilterCountryCode, 2
 * frequencies of mFilterICAO). Row kinds are told apart by VHF.mType: -2 is a country row, -1 an
 * airport row, -3 a "[..]" row, and any other value a real frequency entry.
 */
public class VHFList extends ListActivity {

	/**
	 * Ids for the long-tap context menu built in onCreateCustomContextMenu and handled in
	 * onContextMenuItemPressed.
	 */
	private static final int MENUITEM_DELETE =		10000;
	private static final int MENUITEM_EXPORT =		10001;
	private static final int MENUITEM_EXPORT_CORR =	10002;
	private static final int MENUITEM_SET_DEFAULT =	10003;
	private static final int MENUITEM_REMOVE_DEFAULT =	10004;
	private static final int MENUITEM_EXPORT_DEFAULT =	10005;
	private static final int MENUITEM_DELETE_SEL =	10006;
	
	/**
	 * Passed to every custom dialog this activity opens; it stays false in the code shown.
	 */
	private boolean mHideUI = false;

	/**
	 * ICAO filter for level 2. It is empty at levels 0 and 1, and GoBack reads its length to
	 * choose the parent level.
	 */
	private String mFilterICAO = "";
	/**
	 * Country filter for level 1 queries. GoInsideDirecory clears it when it enters level 2, so
	 * level 2 uses mPrevFilterCountryCode instead.
	 */
	private String mFilterCountryCode = "";
	/**
	 * Country of the airport shown at level 2. Level 2 reads it for the query, the title, the add
	 * dialog and the way back to level 1.
	 */
	private String mPrevFilterCountryCode = "";
	/**
	 * When non-empty after a reload, FillListBoxThread looks for a row with this exact name,
	 * selects it, and then clears it.
	 */
	private String mFindString = "";

	private int mDirectoryLevel = 0;
	/**
	 * Last scroll state from the list. Navigation, reloads and the go-back button work only while
	 * it is SCROLL_STATE_IDLE.
	 */
	int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Today as whole days since the epoch in UTC. The adapter compares it with each entry's
	 * mIssueDate, which uses the same day unit.
	 */
	int mCurrentDays = -1;
	/**
	 * Created lazily by notifyDataChanged on the first refresh and bound to mVHFList.
	 */
	VHFAdapter mAdapter = null;
	/**
	 * Rows for the current level. It is shared between the UI thread and the worker threads that
	 * clear, fill and delete from it.
	 */
	ArrayList<VHF> mVHFList = new ArrayList<VHF>();

	/**
	 * Request codes that let onActivityResult match each file-picker result to the worker it
	 * should start.
	 */
	private static final int EXPORT_ACTIVITY = 10102;
	private static final int IMPORT_ACTIVITY = 10103;
	private static final int EXPORT_DEFAULT_ACTIVITY = 10104;
	private static final int IMPORT_DEFAULT_ACTIVITY = 10105;
	/**
	 * Export scope saved before the file picker opens and read after it returns. An id other than
	 * -1 exports one entry, a non-empty ICAO exports one airport, a non-empty country exports one
	 * country, and otherwise everything is exported.
	 */
	private int mVHFIDForExport = -1;
	private String mCountryCodeForExport = "";
	private String mICAOCodeForExport = "";
	
	/**
	 * Touch listener on the list. It tells onListItemClick whether a tap was a left or right swipe
	 * and counts how many rows are selected.
	 */
	private SwipeDetector mSwipeDetector=new SwipeDetector();
	
    ProgressDialog mProgressDialog;
    
    /**
     * Created on the UI thread, so worker threads post to it and every view change happens there.
     * "total" holds the message's number and "message" its text. Case 2 ends a job, case 7 ends a
     * job and selects a row, 3 and 47 show a toast, 4 and 48 change the dialog text, 1 and 5 set
     * progress and maximum, 6 selects a row, and 11 reloads the list.
     */
    Handler handlerProgress=new Handler()
    {
   	@Override
   	public void handleMessage(Message msg) 
   	{
   		String message = msg.getData().getString("message");
   		// Some senders pass an empty text, so the default keeps setMessage and the toast from
   		// getting null.
   		if (message == null) message = "";

   		switch(msg.what)
   		{
   			case 1:
   				mProgressDialog.setProgress(msg.getData().getInt("total"));
   				break;
   			case 2:
   				EnableButtons();
   				notifyDataChanged();
   				SetTitleInfo();
   	    	
   				// The dialog may already be gone, for example after a second finish message. The
   				// null and isShowing checks, together with clearing the field, keep a later
   				// message from dismissing it twice.
   				if (mProgressDialog != null)
   					if (mProgressDialog.isShowing())
   					{
   						try
   						{
   							mProgressDialog.dismiss();
   							mProgressDialog = null;
   						}
   	   					catch(Exception e)
   	   					{
   	   						//do nothing
   	   					}
   					}
   				// Releases the orientation that FixCurrentOrientation locked when the job started.
   				FIFActivity.SetRequestOrientation(VHFList.this);
   				displayBottomMenu();
   				break;
   			case 3:
   				InfoEngine.Toast(VHFList.this,  message, Toast.LENGTH_LONG);
   				break;
   			case 4:
   				mProgressDialog.setMessage(message);
   				break;
   			case 5:
   				mProgressDialog.setMax(msg.getData().getInt("total"));
   				break;
   			case 6:
   				// The id is read from the "total" field and used as a list position.
   				int itemID = msg.getData().getInt("total");
   		    	setSelection(itemID);
   		    	break;
   			case 7:
   				int pos = msg.getData().getInt("total");
   				EnableButtons();
   				notifyDataChanged();
   				SetTitleInfo();
   				// GetItemPos returns -1 when no row matched, and the selection is then left alone.
   				if (pos >= 0)
   					setSelection(pos);
   	    	
   				if (mProgressDialog != null)
   					if (mProgressDialog.isShowing())
   					{
   						try
   						{
   							mProgressDialog.dismiss();
   							mProgressDialog = null;
   						}
   	   					catch(Exception e)
   	   					{
   	   						//do nothing
   	   					}
   					}
   		    	FIFActivity.SetRequestOrientation(VHFList.this);
   				displayBottomMenu();
   		    	break;
   			case 11:
   				int itemID1 = msg.getData().getInt("total");
   				AddNewItemToList(itemID1);
   				break;
   			case 47:
   				// Here "total" carries a string resource id, which getString turns into the toast
   				// text.
   				InfoEngine.Toast(VHFList.this,  getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
   				break;
   			case 48:
   				// Unlike case 4, this checks for null, because the dialog may be gone by the time
   				// the message arrives.
   				if (mProgressDialog != null)	
   					mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
   				break;
   		}
   	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        setContentView(R.layout.vhflist);
		MyPrefs.SetListDivider(getListView());

        // Holds the state returned by onRetainNonConfigurationInstance before a configuration
        // change, or null on a fresh start.
        SavedState savedState=(SavedState)getLastNonConfigurationInstance();
        
        getListView().setOnItemLongClickListener(new OnItemLongClickListener()
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				FIFActivity.LongTapAction(100, VHFList.this);
				// A long tap opens the custom context menu instead of the platform's.
				onCreateCustomContextMenu(position);
				return true;
			}
        	
        });

        // Counts days in GMT, so the day number matches the UTC-based dates in the database. For
        // example, 1,000,000,000,000 ms divided by 86,400,000 gives 11574.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long millis = cal.getTimeInMillis();
        mCurrentDays = (int) (millis / 86400000);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        

        // On a fresh start, the launching intent can open the screen directly on one airport.
        // Otherwise the screen starts at the country level and loads from the database.
        if (savedState == null)
        {
			Intent data = getIntent();
			if (data.hasExtra("FilterICAO"))
				mFilterICAO = data.getExtras().getString("FilterICAO");
			if (data.hasExtra("FilterCountryCode"))
				mFilterCountryCode = data.getExtras().getString("FilterCountryCode");

			if (mFilterICAO.length() != 0)
			{
				// With an ICAO given, the screen starts at level 2. SetPrefCountryCode must run
				// before the title and the load, because both read mPrevFilterCountryCode.
				mDirectoryLevel = 2;
				SetPrefCountryCode(mFilterCountryCode, mFilterICAO);
				SetTitleInfo();
			}

			FillListBoxThread();
        }
        else
        {
        	mFilterCountryCode = savedState.mFilterCountryCode;
        	mFilterICAO = savedState.mFilterICAO;
        	mDirectoryLevel = savedState.mDirectoryLevel;
        	// The retained detector keeps its selected count in step with the mSelected flags on
        	// the retained rows.
        	mSwipeDetector = savedState.mSwipeDetector;
        	
        	// The list is taken over from the previous instance before notifyDataChanged creates
        	// the adapter, so the adapter binds to this list and no reload is needed.
        	mVHFList = savedState.mVHFList;
        	
			notifyDataChanged();
			SetTitleInfo();
			displayBottomMenu();
        }

        ListView myList = getListView();
		myList.setOnTouchListener(mSwipeDetector);
        myList.setBackgroundColor(0);
    	//now set triggering once enter is down
		EditTextWithDelete edittext = (EditTextWithDelete) findViewById(R.id.etfind);
		edittext.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edittext.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Enter on key-down only runs the search, and returning true keeps the key out of
				// the edit field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				{
					FindItemAndSetVisible();
					return true;
				}
				return false;
			}
	    });

		//manage scrolling
		getListView().setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Scroll state is stored for the idle checks, and the go-back button is updated at
				// once.
				mScrollState = scrollState;
				EnableButtons();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				//do nothing
			}
		});
    }

       
    /**
     * Keeps the filters, level, swipe detector and loaded rows across a configuration change, so
     * onCreate can rebuild without asking the database again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	SavedState state=new SavedState();
    	
    	state.mFilterCountryCode = mFilterCountryCode;
    	state.mFilterICAO = mFilterICAO;
    	state.mDirectoryLevel = mDirectoryLevel;
    	state.mSwipeDetector = mSwipeDetector;

        state.mVHFList = mVHFList;

        return(state);
    }
	
	/**
	 * Back always closes the activity, even at levels 1 and 2. Going up a level is done with the
	 * go-back button.
	 */
	@Override
    public void onBackPressed()
	{
    	finish();
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves everything as it was.
		if ( resultCode != Activity.RESULT_OK )
		    return;

		switch ( requestCode )
		{
		    case EXPORT_ACTIVITY:
		    	// The picker result carries "Directory", "FileName" and "FileType". The export
		    	// scope comes from the fields that OpenExportActivity set before the picker
		    	// opened.
		    	if (data.hasExtra("FileName"))
		    		ExportVHFsThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
		        break;
		    case IMPORT_ACTIVITY:
		    	if (data.hasExtra("FileName"))
	    		{
		    		boolean overWriteExisting = false;
		    		// Overwriting is on whenever the "Overwrite" extra is present, whatever its
		    		// value.
		    		if (data.hasExtra("Overwrite"))
		    			overWriteExisting = true;
		    		ImportFileThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), overWriteExisting);
	    		}
		        break;
		    case EXPORT_DEFAULT_ACTIVITY:
		    	if (data.hasExtra("FileName"))
		    		ExportDefaultVHFsThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"));
		        break;
		    case IMPORT_DEFAULT_ACTIVITY:
		    	if (data.hasExtra("FileName"))
	    		{
		    		ImportDefaultVHFsThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"));
	    		}
		        break;
		    default:
		        break;
		}		
	}

	/**
	 * Returns false so the platform menu never shows. The custom menu dialog is opened in its
	 * place, with vibration feedback.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		prepareOptionsMenu(true);
        return false;
	}
    
    /**
     * Builds the options menu from R.menu.vhfmenu in two columns and opens it only when at least
     * one item was created. The on-screen menu button calls it without vibration.
     */
    private void prepareOptionsMenu(boolean vibrate)
	{
		if (vibrate)
			FIFActivity.LongTapAction(100, this);
        
    	CustomMenu cm = new CustomMenu(this);
    	cm.setType(1);
    	cm.setColumnNum(2, 2);
    	cm.setInteligentLandscape(true);
    	if (cm.createMenu(R.menu.vhfmenu))
    	{
    		if (cm.getItemNum() > 0)
				openOptionsCustomMenu(cm);
    	}
    }

    private void openOptionsCustomMenu(CustomMenu cm)
    {
		// Only one custom menu dialog may be open at a time, so repeated taps do not stack menus.
		if (!CustomMenuDlg.isAlreadyOpened())
		{
	        CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
			{
	            @Override
	        	public void menuItemPressed(int id, int pos)
	            {
	            	onCustomMenuItemPressed(id, pos);
	            }
			}, new CustomMenuDlg.OnDetachedFromWindow()
			{
	            @Override
	        	public void detachedFromWindow()
	            {
	            	//do nothing
	            }
		    }, mHideUI);

			dlg.setTitleBarVisibility(1);
			// Showing a dialog on a finishing activity would fail, so the dialog is skipped then.
			if (!isFinishing())
	        	dlg.show();
		}
    }

    private void onCustomMenuItemPressed(int id, int pos)
    {
    	switch (id)
        {
    		case R.id.addItem:
    			AddItemDlg();
    			break;
    		case R.id.importDefVHF:
    			OpenImportDefaultActivity();
    			break;
    		case R.id.importVHF:
    			OpenImportActivity();
    			break;
    		case R.id.exportVHF:
   				// The options-menu export uses the current filters and no single id, which exports
   				// the visible level's scope.
   				OpenExportActivity(mFilterCountryCode, mFilterICAO, -1);
    			break;
	    }
    }

	/**
	 * Builds the long-tap menu for the row at pos. Rows of type 0 and -3 get no items, so no menu
	 * appears for them. When any row is swipe-selected, the menu stays empty and does not open.
	 */
	public void onCreateCustomContextMenu(int pos)
	{
		VHF cf = mVHFList.get(pos);
		
		CustomMenu cm = new CustomMenu(this);
    	cm.setType(1);
    	cm.setInteligentLandscape(true);
		if (mSwipeDetector.GetSelectedNum() == 0)
    	{
    		switch (cf.mType)
    		{
				case -3:
					break;
				case 0:
					break;
				case -2:
			    	// Country rows can be exported, exported as a default list, or deleted. A
			    	// delete removes every frequency of that country.
			    	cm.setRootTitle(cf.mCountryCode + " " + cf.mCountryName);
					cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
					cm.addMenuItem(MENUITEM_EXPORT_DEFAULT, -1, getString(R.string.VHFList_ExportDefault), "", R.drawable.icon_export_white);
					cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);					
					break;
				case -1:
			    	cm.setRootTitle(cf.mName);
					cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
					cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
					break;
				default:
			    	// For a real entry, priority 7 marks it as default, so only one of the two
			    	// default items is enabled. For example, an entry with priority 7 offers only
			    	// "remove default".
			    	cm.setRootTitle(VHF.GetAbbreviation(cf.mType) + " " + cf.mFrequency);
					cm.addMenuItem(MENUITEM_SET_DEFAULT, -1, getString(R.string.VHFList_SetDefault), "", R.drawable.icon_ok_green).setEnabled(cf.mPriority != 7);
					cm.addMenuItem(MENUITEM_REMOVE_DEFAULT, -1, getString(R.string.VHFList_RemoveDefault), "", R.drawable.icon_ok_stop).setEnabled(cf.mPriority == 7);
					cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
					cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
					break;
    		}
    	}
		if (cm.getItemNum() > 0)
			openCustomContextCustomMenu(cm, pos);
	}

    private void openCustomContextCustomMenu(CustomMenu cm, int pos)
    {
		if (!CustomMenuDlg.isAlreadyOpened())
		{
	        CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos, new CustomMenuDlg.OnMenuItemClickListener()
			{
	            @Override
	        	public void menuItemPressed(int id, int pos)
	            {
	            	onContextMenuItemPressed(id, pos);
	            }
			}, new CustomMenuDlg.OnDetachedFromWindow()
			{
	            @Override
	        	public void detachedFromWindow()
	            {
	            	//do nothing
	            }
		    }, mHideUI);

			dlg.setTitleBarVisibility(1);
			if (!isFinishing())
	        	dlg.show();
		}
    }

    private void onContextMenuItemPressed(int id, final int pos)
    {
		VHF cf;
		// The row is read before the switch, so pos must still be valid when the menu item is
		// pressed.
		cf = mVHFList.get(pos);
		switch (id)
    	{
    		case MENUITEM_DELETE:
    	        MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
				{
    	            @Override
    	        	public void cancelPressed()
    	            {
    	            	//Do nothing
    	            }
    			}, new MessageDlg.OKListener()
				{
    	            @Override
    	        	public void okPressed(String edit)
    	            {
    	            	// Deletion runs only after the user confirms, and pos is captured from the
    	            	// long tap.
    	            	DeleteItemThread(pos);
    	            }
    			}, mHideUI);
    	        dlg.setTitle(R.string.dialogs_Delete);
    	    	dlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
    	    	dlg.setTitleIcon(R.drawable.stop);
    	    	if (!isFinishing())
    	        	dlg.show();
    			break;
    		case MENUITEM_EXPORT:
    			// The export scope follows the level: at level 0 the row name is a country code,
    			// at level 1 it is an ICAO code with no country, and at level 2 the entry's id is
    			// used.
    			switch (mDirectoryLevel)
    			{
    				case 0:
    					OpenExportActivity(cf.mName, "", -1);
    					break;
    				case 1:
    					OpenExportActivity("", cf.mName, -1);
    					break;
    				case 2:
    					OpenExportActivity("", "", cf.mID);
    					break;
    			}
    			break;
    		case MENUITEM_EXPORT_CORR:
    			if (mDirectoryLevel == 0)
    				ExportCorrectionCSVThread(cf.mName);
    			break;
    		case MENUITEM_SET_DEFAULT:
    			SetDefaultVHFThread(cf);
    			break;
    		case MENUITEM_REMOVE_DEFAULT:
    			RemoveDefaultVHFThread(cf);
    			break;
    		case MENUITEM_EXPORT_DEFAULT:
    			//export default vhf list
    			switch (mDirectoryLevel)
    			{
    				case 0:
    					OpenExportDefaultActivity(cf.mName, "", -1);
    					break;
    				case 1:
    					// Unlike the normal export, the default-list export keeps the current
    					// country with the ICAO code, and at level 2 it keeps both filters as well
    					// as the id.
    					OpenExportDefaultActivity(mFilterCountryCode, cf.mName, -1);
    					break;
    				case 2:
    					OpenExportDefaultActivity(mFilterCountryCode, mFilterICAO, cf.mID);
    					break;
    			}
    			break;
    		case MENUITEM_DELETE_SEL:
    			DeleteSelectedItems();
    			break;
    	}
    }

    /**
     * Type 7 asks FileOpenActivity for a file to import. The result comes back in onActivityResult
     * as IMPORT_ACTIVITY.
     */
    private void OpenImportActivity()
	{
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 7);
		startActivityForResult(i, IMPORT_ACTIVITY);
	}    
    
    /**
     * Saves the scope before starting the picker, because ExportVHFs reads these fields only after
     * the picker returns.
     */
    private void OpenExportActivity(String countryCode, String icaoCode, int vhfID)
	{
		Intent i = new Intent(this, FileOpenActivity.class);
		mVHFIDForExport = vhfID;
		mCountryCodeForExport = countryCode;
		mICAOCodeForExport = icaoCode;
		i.putExtra("Type", 6);
		startActivityForResult(i, EXPORT_ACTIVITY);
	}    
	
    /**
     * Locks the orientation and shows a progress dialog, then deletes on a worker thread. A toast
     * with the count is posted first, and finish message 2 follows it to refresh the list and
     * unlock the orientation.
     */
    private void DeleteItemThread(final int position)
    {
	    FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread()
		    {
	            @Override
		        public void run() 
		        {
		        	FIFDatabase database = new FIFDatabase();
    				if (database.Open(true, null))
    				{
    					int result = DeleteItem(database, position);
    					database.Close();
    					
    					String msg = "...";
    					// The row is dropped from mVHFList only when the database delete reports a
    					// count of zero or more. A failure keeps the row and shows "..." in the
    					// toast.
    					if (result >= 0) 
    					{
    						mVHFList.remove(position);
    						msg = getString(R.string.dialogs_Deleted) + " " + result + " " + getString(R.string.dialogs_Items);
    					}
    			    	MyPrefs.SendMessage(3, 0, handlerProgress, msg);
    				}
    				else
    					MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
    					
    				MyPrefs.SendMessage(2, 0, handlerProgress, "");
		        }
		    };
		    CheckFilesThread.start();    	     	
    }

	/**
	 * What a row means depends on the level. At level 0 its name is a country code, at level 1 it
	 * is an ICAO code, and at level 2 it is a single entry. The result is the database's return
	 * value, and a negative value means failure.
	 */
	private int DeleteItem(FIFDatabase database, int position)
	{
		int result = -1;
		VHF cf = mVHFList.get(position);
		switch (mDirectoryLevel)
		{
			case 0:
				result = database.DeleteAllCommInCountry(cf.mName, false);
				break;
			case 1:
				result = database.DeleteCommAirport(cf.mName);
				break;
			case 2:
				result = database.DeleteCommItem(cf);
				break;
		}
		return result;
	}

	void EnableButtons()
	{
		Button gb = (Button) findViewById(R.id.gobackbutton);

		// Going back is possible only below the root and while the list is not scrolling.
		if ((mDirectoryLevel > 0) && ((mScrollState == OnScrollListener.SCROLL_STATE_IDLE)))
			gb.setEnabled(true);
		else
			gb.setEnabled(false);
	}

	/**
	 * Sets the two header lines for the current level. Levels 1 and 2 look up the country name
	 * from the database on the calling thread.
	 */
	private void SetTitleInfo()
	{
		TextView hi = (TextView) findViewById(R.id.headingInfo);
		TextView di = (TextView) findViewById(R.id.directoryInfo);
		
		switch (mDirectoryLevel)
		{
			case 0:
				di.setText(R.string.vhfList_Countries);
				hi.setText(R.string.vhfList_Heading);
				break;
			case 1:
				di.setText(getString(R.string.vhfList_AirportsAt) + " " + mFilterCountryCode + " - " + getCountryNameFromCode(mFilterCountryCode));
				hi.setText(R.string.vhfList_Heading);
				break;
			case 2:
				// Level 2 shows mPrevFilterCountryCode, because mFilterCountryCode is empty there
				// after GoInsideDirecory.
				di.setText(getString(R.string.vhfList_VHFsAt) + " " + mPrevFilterCountryCode + " - " + getCountryNameFromCode(mPrevFilterCountryCode) + " / " + mFilterICAO);
				hi.setText(R.string.vhfList_Heading);
				break;
		}
	}

	/**
	 * Opens the database read-only for each lookup. If opening fails, it posts the error toast and
	 * returns an empty name.
	 */
	private String getCountryNameFromCode(String countryCode)
	{
		FIFDatabase database = new FIFDatabase();
		if (!database.OpenForReadOnly())
		{
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return "";
		}

		String countryName = database.GetCountryNameFromCode(countryCode);
		database.Close();
		
		return countryName;
	}

	/**
	 * The first call creates and attaches the adapter. Later calls only notify it, because the
	 * adapter reads mVHFList by index.
	 */
	private void notifyDataChanged() 
	{
		if (mAdapter == null)
		{
			mAdapter = new VHFAdapter();
			setListAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the level and filters together and then reloads. FillListBoxThread reads all three, so
	 * they must be set first.
	 */
	private void setDirectoryLevel(int level, String countryCode, String icao)
    {
    	mDirectoryLevel = level;
    	mFilterCountryCode = countryCode;
    	mFilterICAO = icao;
    	FillListBoxThread();
    }

    private void GoInsideDirecory(String name)
    {
		if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
    		// From the country level, the tapped name becomes the country filter. From the airport
    		// level, the current country is saved in mPrevFilterCountryCode before the filter is
    		// cleared and the ICAO is set.
    		if (mDirectoryLevel == 0)
    			setDirectoryLevel(1, name, "");
    		else if (mDirectoryLevel == 1)
    		{
    			mPrevFilterCountryCode = mFilterCountryCode;
    			setDirectoryLevel(2, "", name);
    		}
		}
    }

    private void GoBack()
    {
		if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
    		if (mDirectoryLevel == 2)
			{
    			// At level 2, an ICAO shorter than 2 characters goes straight to the root.
    			// Otherwise the screen returns to the saved country's airports, or to the root
    			// when no country is known.
    			if(mFilterICAO.length() < 2)
    				setDirectoryLevel(0, "", "");
    			else
    			{
    				if (mPrevFilterCountryCode.length() != 0)
    					setDirectoryLevel(1, mPrevFilterCountryCode, "");
    				else
    					setDirectoryLevel(0, "", "");
    			}
			}
    		else if (mDirectoryLevel == 1)
    		{
    			setDirectoryLevel(0, "", "");
    		}
		}
    }

    /**
     * Does nothing while the list scrolls. Otherwise it locks the orientation, shows a progress
     * dialog, and loads the rows on a worker thread, which finishes with message 7 when a search
     * name is pending and message 2 otherwise.
     */
    private void FillListBoxThread()
    {
		if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
		    FIFActivity.FixCurrentOrientation(this);
	        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
			Thread CheckFilesThread = new Thread()
			{
		        @Override
			    public void run() 
			    {
		        	try
			    	{
			    		// A short 50 ms pause before the database work. An interrupt just ends the
			    		// pause early.
			    		sleep(50);
			    	}
			    	catch(InterruptedException e)
			    	{
			    		//do nothing
			    	}
		        	
		        	FillListBox();

		        	if (mFindString.length() != 0)
    				{
	        			int selPos = GetItemPos(mFindString);
	        			MyPrefs.SendMessage(7, selPos, handlerProgress, "");
	        			mFindString = "";
    				}
		        	else
		        		MyPrefs.SendMessage(2, 0, handlerProgress, "");
			    }
			};
			CheckFilesThread.start();
	    }
    }
    
	/**
	 * Finds the first row whose name equals the given name, ignoring case, and returns -1 when
	 * none does.
	 */
	private int GetItemPos(String name)
	{
		for (int i=0; i < mVHFList.size(); i++)
		{
			VHF cf = mVHFList.get(i);
			if (cf.mName.equalsIgnoreCase(name))
    			return i;
		}
		
		return -1;
	}

	/**
	 * Runs on worker threads. It empties the list and the selection count, then adds one row per
	 * cursor row, turning rows into directory entries at levels 0 and 1.
	 */
	private void FillListBox()
    {
    	mVHFList.clear();
    	mSwipeDetector.ResetSelectedNum();
    	
    	FIFDatabase database = new FIFDatabase();
		if (!database.OpenForReadOnly())
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		else
		{
	    	Cursor cursor = null;
			// Level 2 queries by mPrevFilterCountryCode, because mFilterCountryCode is empty
			// there. Levels 0 and 1 use the current filters, which are empty at level 0.
			switch (mDirectoryLevel)
    		{
    			case 2:
    				cursor = database.getVHFCursor(mPrevFilterCountryCode, mFilterICAO, false, true);	
					break;
				default:
					cursor = database.getVHFCursor(mFilterCountryCode, mFilterICAO, false, true);
					break;
    		}
	
	        if (cursor != null)
	        {
	        	cursor.moveToFirst();
	        	while (!cursor.isAfterLast()) 
	        	{
	        		VHF cf = new VHF();
	        		database.FillCommItemForListBox(cf, cursor);
	        		// At level 1 each row stands for an airport, so it gets type -1 and its ICAO
	        		// code as its name, which GoInsideDirecory later reads.
	        		if (mDirectoryLevel == 1)
	        		{
	        			cf.mType = -1;
	        			cf.mName = cf.mICAOCode;
	        		}
	        		// At level 0 each row stands for a country: type -2, the country code as its
	        		// name, and the country name looked up for display.
	        		if (mDirectoryLevel == 0)
	        		{
	        			cf.mType = -2;
	        			cf.mName = cf.mCountryCode;
	        			cf.mCountryName = database.GetCountryNameFromCode(cf.mCountryCode);
	        		}
	        		mVHFList.add(cf);
	        		
	        		cursor.moveToNext();
	        	}
	        	cursor.close();
	        }
			database.Close();
		}
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) 
    {
		VHF cf = mVHFList.get(position);
		
		// A left-to-right swipe clears a row's selection and a right-to-left swipe sets it. The
		// counter changes only when the flag really changes. Calling getView repaints the row's
		// background at once, and the bottom menu appears or hides with the count.
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if (cf.mSelected == 1)
			{
				cf.mSelected = 0;
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
			}
		}
		else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if (cf.mSelected == 0)
			{
				cf.mSelected = 1;
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
		else
    		switch (cf.mType)
    		{
    			case -2:
    			case -1:
    				GoInsideDirecory(cf.mName);
    				break;
    		}
    }

    public void onGoBackPressed(View v)
    {
    	GoBack();
    }

    public void onFindPressed(View v)
    {
    	FindItemAndSetVisible();
    }
    
	/**
	 * Searches case-insensitively for the entered text as part of a row name. It starts just after
	 * the first visible row, wraps to the start, and checks the first visible row last. For
	 * example, with 10 rows and row 3 first visible, it checks rows 4 to 9, then 0 to 2, then 3.
	 */
	public void FindItemAndSetVisible()
	{
		if (!mVHFList.isEmpty())
		{
			HideKeyboard();
			EditTextWithDelete et;
	    	et = (EditTextWithDelete) findViewById(R.id.etfind);
	    	
        	String textToFind = et.getText().toString().trim();
			
			int firstVisible = getListView().getFirstVisiblePosition();
			int itemPos;
			int length = mVHFList.size();
			// The loop end is firstVisible + length, so i covers length - 1 positions after the
			// first visible row. Positions past the end wrap back by subtracting length.
			int stop = firstVisible + length;
			for (int i=firstVisible+1; i < stop; i++) 
			{
				if (i < length) 
				{
					itemPos = i;
				} 
				else 
				{
					itemPos = i - length;
				}
				
				if (CompareItemtoFind(itemPos, textToFind))
        			return;
			}
			// Hopefully only come here if no match found
			if (CompareItemtoFind(firstVisible, textToFind))
				InfoEngine.Toast(this, R.string.dialogs_SearchedItemIsFirst, Toast.LENGTH_LONG);
			else
				InfoEngine.Toast(this, R.string.dialogs_NoMatch, Toast.LENGTH_LONG);
		}
	}	
	
	/**
	 * Selects and scrolls to the row when its name contains the text, ignoring case. A return of
	 * true stops the search.
	 */
	public boolean CompareItemtoFind(int position, String textToFind)
	{
		VHF cf = mVHFList.get(position);
		
		if (cf.mName.toUpperCase().contains(textToFind.toUpperCase()))																				
		{
			setSelection(position);
			return true;
		}
		return false;
	}

    /**
     * Opens the edit dialog pre-filled with the current scope: nothing at level 0, the country at
     * level 1, and country and ICAO at level 2. The dialog gets handlerProgress, whose case 11
     * reloads the list.
     */
    private void AddItemDlg()
    {
		switch (mDirectoryLevel)
		{
	    	case 0:
	    		VHFEditDialog dialog = new VHFEditDialog(VHFList.this, "", "", handlerProgress, mHideUI);
	    		if (!isFinishing())
	    			dialog.show();  
	    		break;
			case 1:
				VHFEditDialog dialog1 = new VHFEditDialog(VHFList.this, mFilterCountryCode, "", handlerProgress, mHideUI);
	    		if (!isFinishing())
	    			dialog1.show();
				break;
			case 2:
				VHFEditDialog dialog2 = new VHFEditDialog(VHFList.this, mPrevFilterCountryCode, mFilterICAO, handlerProgress, mHideUI);
	    		if (!isFinishing())
	    			dialog2.show();
				break;
		}
    }

    public void HideKeyboard()
	{
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(findViewById(R.id.etfind).getWindowToken(), 0);
	}
	
	/**
	 * Reloads the current level from the database so the new entry is shown with the others.
	 */
	private void AddNewItemToList(int id)
	{
		switch (mDirectoryLevel)
    	{
			case 0:
			case 1:
			case 2:
				FillListBoxThread();
				break;	
    	}
	}

	/**
	 * Writes the export file on a worker thread, then posts message 2 to close the dialog and
	 * unlock the orientation.
	 */
	private void ExportVHFsThread(final String directory, final String fileName, final int format)
    {
	    FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread()
		    {
	            @Override
		        public void run() 
		        {
	            	ExportVHFs(directory, fileName, format);
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
		        }
		    };
		    CheckFilesThread.start();    	    			
    }

	/**
	 * The output path is built by FileOpenActivity.GetPath from the picked directory, name and
	 * file type. The file is truncated, not appended. If it cannot be opened, an error toast is
	 * posted and nothing is written.
	 */
	private void ExportVHFs(String directory, String fileName, int format)
    {
		File file = new File(FileOpenActivity.GetPath(directory, fileName, format));
    	FileOutputStream fo;
    	try
    	{
			fo = new FileOutputStream(file, false);
			if (fo == null)
			    return;		
		} 
    	catch (FileNotFoundException e) 
    	{
			e.printStackTrace();
			MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}
    	
    	try
    	{
    		FIFDatabase database = new FIFDatabase();
    		if (database.Open(true, null))
    		{
    			WriteXMLString(database, format, fo);
    		}
    		else 
				MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");

			// The stream is closed even when the database failed to open, which leaves an empty
			// file.
			fo.close();
    	}
    	catch (IOException e)
    	{
			e.printStackTrace();
			MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
    	}
    }

    /**
     * Wraps the export in kml and Document elements and writes the scope saved by the export
     * opener. Serializer errors are only printed, so the file may end early.
     */
    private String WriteXMLString(FIFDatabase database, int format, FileOutputStream fo)
    {
    	XmlSerializer serializer = Xml.newSerializer();
        try 
        {
        	serializer.setOutput(fo, "UTF-8");
        	serializer.startDocument("UTF-8", true);
        	serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        	serializer.startTag("", "kml");
        	serializer.startTag("", "Document");	    				
        	SaveVHFToXML(database, serializer, mCountryCodeForExport, mICAOCodeForExport, mVHFIDForExport, format);
        	serializer.endTag("", "Document");
    		serializer.endTag("", "kml");
    		serializer.endDocument();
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
    	return "";
    }
    
    /**
     * Chooses the scope in order: a single id first, then an ICAO code, then a country, then
     * everything.
     */
    private boolean SaveVHFToXML(FIFDatabase database, XmlSerializer serializer, String countryCode, String icaoCode, long vhfID, int format)
    {
    	boolean result = true;
    	
    	if (vhfID != -1) //one vhf export
			result = SaveVHFToXML(database, serializer, format, vhfID);
    	else if (icaoCode.length() != 0) //icao code export
			result = SaveICAOToXML(database, serializer, format, countryCode, icaoCode); 		
		else if (countryCode.length() != 0) //country code export
			result = SaveCountryToXML(database, serializer, format, countryCode);
		else //export all vhf
    	    result = SaveAllToXML(database, serializer, format);
		return result;
    }

    /**
     * Uses the same empty-filter query that FillListBox uses for the country level, and writes one
     * country folder for each row it returns.
     */
    private boolean SaveAllToXML(FIFDatabase database, XmlSerializer serializer, int format)
    {
    	Cursor cursor = database.getVHFCursor("", "", false, true);
    	if (cursor != null)
        {
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) 
        	{
        		VHF cf = new VHF();
        		database.FillCommItemForListBox(cf, cursor);
        		SaveCountryToXML(database, serializer, format, cf.mCountryCode);
        		cursor.moveToNext();
        	}
        	cursor.close();
        }
    	return true;
    }

    /**
     * Writes a Folder named after the country, with open set to 0, and an ICAO block for each row
     * of the country query, which FillListBox uses as the airport level. It returns false if the
     * serializer fails partway.
     */
    private boolean SaveCountryToXML(FIFDatabase database, XmlSerializer serializer, int format, String countryCode)
    {
    	boolean result = true;
    	
		try 
		{
			serializer.startTag("", "Folder");
			serializer.startTag("", "name");
			serializer.text(countryCode);
			serializer.endTag("", "name");
			serializer.startTag("", "open");
			serializer.text("0");
			serializer.endTag("", "open");
			
			Cursor cursor = database.getVHFCursor(countryCode, "", false, true);
			if (cursor != null)
	        {
	        	cursor.moveToFirst();
	        	while (!cursor.isAfterLast()) 
	        	{
	        		VHF cf = new VHF();
	        		database.FillCommItemForListBox(cf, cursor);
	        		SaveICAOToXML(database, serializer, format, countryCode, cf.mICAOCode);
	        		
	        		cursor.moveToNext();
	        	}
	        	cursor.close();
	        }        	
			
			serializer.endTag("", "Folder");
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
			result = false;
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			result = false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			result = false;
		}
    	return result;    			
    }

    /**
     * Writes an ICAO element named after the airport and one Placemark for each entry the
     * country-plus-ICAO query returns.
     */
    private boolean SaveICAOToXML(FIFDatabase database, XmlSerializer serializer, int format, String countryCode, String icaoCode)
    {
    	boolean result = true;
		try 
		{
			serializer.startTag("", "ICAO");
			serializer.startTag("", "name");
			serializer.text(icaoCode);
			serializer.endTag("", "name");
			Cursor cursor = database.getVHFCursor(countryCode, icaoCode, false, true);
			if (cursor != null)
	        {
	        	cursor.moveToFirst();
	        	while (!cursor.isAfterLast()) 
	        	{
	        		VHF cf = new VHF();
	        		database.FillCommItemForListBox(cf, cursor);
	        		SaveVHFToXML(serializer, cf, format);
	        		
	        		cursor.moveToNext();
	        	}
	        	cursor.close();
	        }        				
			serializer.endTag("", "ICAO");
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
			result = false;
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			result = false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			result = false;
		}
		return result;
    }

	/**
	 * Looks up a single entry by id. It returns false when the id is unknown or the serializer
	 * fails.
	 */
	private boolean SaveVHFToXML(FIFDatabase database, XmlSerializer serializer, int format, long vhfID)
    {
    	boolean result = false;
    	VHF cf = database.GetCommFrequencyFromID(vhfID);
    	if (cf != null)
    	{
			try 
			{
				result = SaveVHFToXML(serializer, cf, format);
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
    	}    	
    	return result;
    }

    /**
     * Entries whose issue type FIFActivity.IsExportAllowed rejects are skipped without writing
     * anything. Each other entry becomes a Placemark whose child tags ImportXMLVHF reads back by
     * name.
     */
    private boolean SaveVHFToXML(XmlSerializer serializer, VHF cf, int format) throws IllegalArgumentException, IllegalStateException, IOException
    {
    	boolean result = false;

    	if (!FIFActivity.IsExportAllowed(cf.mIssueType))
    		return false;
    	
		serializer.startTag("", "Placemark");
    	
		serializer.startTag("", "VHFType");
		serializer.text("" + cf.mType);
		serializer.endTag("", "VHFType");
		serializer.startTag("", "countryCode");
		serializer.text(cf.mCountryCode);
		serializer.endTag("", "countryCode");
		serializer.startTag("", "icaoCode");
		serializer.text(cf.mICAOCode);
		serializer.endTag("", "icaoCode");		
		serializer.startTag("", "frequency");
		serializer.text(cf.mFrequency);
		serializer.endTag("", "frequency");
		serializer.startTag("", "name");
		serializer.text(cf.mName);
		serializer.endTag("", "name");

		serializer.startTag("", "issueDate");
		serializer.text("" + cf.mIssueDate);
		serializer.endTag("", "issueDate");
		serializer.startTag("", "issueType");
		serializer.text("" + cf.mIssueType);
		serializer.endTag("", "issueType");
    	
		serializer.endTag("", "Placemark");
    	
    	result = true;    	
    	
    	return result;
    }
    
    /**
     * Only names ending in ".gic", in any case, are imported. Other names are ignored without a
     * dialog or a message.
     */
    private void ImportFileThread(final String directory, final String filename, final boolean overwrite)
    {
    	if (filename.toLowerCase().endsWith(".gic"))
    	{
    		FIFActivity.FixCurrentOrientation(this);
            mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), true);
    		Thread importThread = new Thread()
    		    {
    	            @Override
    		        public void run() 
    		        {
    	            	int addedItems = 0;
    	            	FIFDatabase database = new FIFDatabase();
    	    			if (database.Open(true, null))
    	    			{
		    	    	    try
		    	    	    {
		    	    	    	if (filename.toLowerCase().endsWith(".gic"))	    	    	    		
		    	    	    	{
		    	    	    		addedItems = ImportXMLVHF(database, directory, filename, overwrite);
		    	    	    	}
		    	    	    	
		    					// After the import, the comm indexes are dropped and rebuilt, and
		    					// the dialog text changes while this runs.
		    					MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes));
		    	    	    	database.DropCommIndexes();
		    	    	    	database.CreateCommIndexes();
		    	    	    	MyPrefs.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + addedItems + " " + getString(R.string.dialogs_Items));
		    	    	    }
		    				catch (IOException e)
		    				{
		    					e.printStackTrace();
		    					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");	
		    				}
		    				catch (XmlPullParserException e)
		    				{
		    					e.printStackTrace();
		    					MyPrefs.SendMessage(47, R.string.dialogs_ImportError, handlerProgress, "");
		    				}
    	    				// The list is reloaded on this worker thread whether or not the import
    	    				// failed. Message 2 then refreshes the view from it.
    	    				mVHFList.clear();
		    				database.Close();
		    				FillListBox();
		    				MyPrefs.SendMessage(2, 0, handlerProgress, "");
    	    			}
    	    			else
    	    				MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
    		        }
    		    };
    		    importThread.start();    	    			    		
    	}   		
    }
	
    /**
     * Parses the file with a pull parser and inserts one entry for each Placemark, returning how
     * many were added. Every imported entry gets issue type 4 and the file's modification day as
     * its issue date, whatever the file says.
     */
    private int ImportXMLVHF(FIFDatabase database, String directory, String fileName, boolean overWrite) throws IOException, XmlPullParserException 
    {
		int addedItems = 0;
		File file = new File(directory + "/" + fileName);
		long millis = file.lastModified();
		// Turns the file's modification time into days since the epoch, the unit used by
		// mCurrentDays. For example, 1,700,000,000,000 ms gives 19675.
		int issueDateFile = (int) (millis / 86400000);

		// Works as a stack of open tag names. Each TEXT event belongs to the innermost tag, so the
		// "name" of a Folder or ICAO element outside a Placemark is not read.
		ArrayList<String> tagList = new ArrayList<String>();		
		boolean insidePlacemark = false;
		
		VHF cf = null;
		
		String startTag;
		String endTag;
        String text;
        String actualTag;
		
		InputStream is = new FileInputStream(file);

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        
        parser.setInput(is, null);
        
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        { 
			switch (eventType)
			{
				case XmlPullParser.START_TAG: 
					startTag = parser.getName();
										
					tagList.add(startTag);
					
					if (startTag.compareToIgnoreCase("Placemark") == 0)
					{
						insidePlacemark = true;
						// Each Placemark starts a new entry, and the fields are filled as their
						// text arrives.
						cf = new VHF();
					}
					break;
				case XmlPullParser.TEXT: 
					text = parser.getText();
					actualTag = tagList.get(tagList.size()-1);
					
					if (insidePlacemark)
					{
						if (actualTag.compareToIgnoreCase("VHFType") == 0)
							cf.mType = Integer.valueOf(text);
						if (actualTag.compareToIgnoreCase("countryCode") == 0)
							cf.mCountryCode = text;
						if (actualTag.compareToIgnoreCase("icaoCode") == 0)
							cf.mICAOCode = text;
						if (actualTag.compareToIgnoreCase("frequency") == 0)
							cf.mFrequency = text;
						if (actualTag.compareToIgnoreCase("name") == 0)
							cf.mName = text;
						if (actualTag.compareToIgnoreCase("issueDate") == 0)
							cf.mIssueDate = Integer.valueOf(text);			
						if (actualTag.compareToIgnoreCase("issueType") == 0)
							cf.mIssueType = Integer.valueOf(text);			
					}
					break; 
				case XmlPullParser.END_TAG: 
					endTag = parser.getName(); 
					
					if (endTag.compareToIgnoreCase("Placemark") == 0)
					{
						insidePlacemark = false;
						//write to database here
						cf.mIssueType = 4;
						cf.mIssueDate = issueDateFile;
						addedItems += SaveVHFFromImport(database, cf, overWrite);
						// Runs after each Placemark. Whenever the running count is a multiple of
						// 1000, including 0 while nothing has been added yet, the database is
						// closed and reopened with Open(false, null).
						if ((addedItems % 1000) == 0)
						{
							database.Close();
							database.Open(false, null);
						}
					}
					tagList.remove(tagList.size()-1);				
				break; 
			}
			eventType = parser.next(); 
        }
        is.close();

        return addedItems;
    }
    
    /**
     * Treats an entry as a duplicate when country, ICAO, frequency and type match. The one-element
     * array receives the existing id. A duplicate is skipped unless overwrite is on, in which case
     * the old entry is deleted first. The return is 1 when a row was inserted and 0 otherwise.
     */
    private int SaveVHFFromImport(FIFDatabase database, VHF cf, boolean overWrite)
    {
    	int[] itemID = new int[1];
    	int result = database.checkIfCommExists(cf.mCountryCode, cf.mICAOCode, cf.mFrequency, cf.mType, itemID);
    	if (result > 0)
    	{
    		if (!overWrite)
    			return 0;
    		else if (database.DeleteCommItem(itemID[0]) < 0)
    			return 0;
    	}

		if (database.insertCommToTable(cf))
    		return 1;
    	return 0;
    }

    private void ExportCorrectionCSVThread(final String countryCode)
    {
    	FIFDatabase database = new FIFDatabase();
		if (!database.Open(true, null))
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		else
		{
	    	VHF cf;
	    	Cursor cursor = database.getVHFCursor(countryCode, "", false, true);
	        if (cursor != null)
	        {
	        	cursor.moveToFirst();
	        	while (!cursor.isAfterLast()) 
	        	{
	        		cf = new VHF();
	        		database.FillCommItemForListBox(cf, cursor);
	        		cursor.moveToNext();
	        	}
	        	cursor.close();
	        }
			database.Close();
		}
    }
   
    /**
     * Marks the entry as a default on a worker thread. ReloadDefault then refreshes the priorities
     * of the shown rows so the colours and menu states update.
     */
    private void SetDefaultVHFThread(final VHF cf)
    {
	    FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.vhfList_SetingDefaultVHF), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		    {
	            @Override
		        public void run() 
		        {
	            	FIFDatabase database = new FIFDatabase();
    				if (database.Open(true, null))
    				{
    					database.SetDefaultFlag(cf);
    					ReloadDefault(database);
    					database.Close();
    				}
    				else
    					MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
    					
    				MyPrefs.SendMessage(2, 0, handlerProgress, "");
		        }
		    };
		    thread.start();    	     	    	
    }
    
    /**
     * Re-reads each shown row by id and copies its priority. A row that is no longer found gets
     * priority -1.
     */
    private void ReloadDefault(FIFDatabase database)
    {
    	VHF cf;
    	VHF cfTemp;
        for (int i=0; i < mVHFList.size(); i++)
		{
			cf = mVHFList.get(i);
			cfTemp = database.GetCommFrequencyFromID(cf.mID);
			if (cfTemp != null)
				cf.mPriority = cfTemp.mPriority;
			else
				cf.mPriority = -1;
		}
    }
    
    /**
     * Clears the default mark on a worker thread, the reverse of SetDefaultVHFThread, and
     * refreshes priorities the same way.
     */
    private void RemoveDefaultVHFThread(final VHF cf)
    {
	    FIFActivity.FixCurrentOrientation(this); 
        mProgressDialog = ProgressDialog.show(this, getString(R.string.vhfList_RemovingDefaultVHF), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		    {
	            @Override
		        public void run() 
		        {
	            	FIFDatabase database = new FIFDatabase();
    				if (database.Open(true, null))
    				{
    					database.RemoveDefaultFlag(cf);
    					ReloadDefault(database);
    					database.Close();
    				}
    				else
    					MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
    					
    				MyPrefs.SendMessage(2, 0, handlerProgress, "");
		        }
		    };
		    thread.start();    	     	    	
    }
    
    /**
     * Type 12 asks the picker for a default-list export file. The scope is saved now and used by
     * ExportDefaultVHFs.
     */
    private void OpenExportDefaultActivity(String countryCode, String icaoCode, int vhfID)
	{
		Intent i = new Intent(this, FileOpenActivity.class);
		mVHFIDForExport = vhfID;
		mCountryCodeForExport = countryCode;
		mICAOCodeForExport = icaoCode;
		i.putExtra("Type", 12);
		startActivityForResult(i, EXPORT_DEFAULT_ACTIVITY);
	}    
    
    private void ExportDefaultVHFsThread(final String directory, final String fileName)
    {
	    FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.vhfList_ExportingDefaultVHF), getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread()
		    {
	            @Override
		        public void run() 
		        {
	            	ExportDefaultVHFs(directory, fileName);
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
		        }
		    };
		    CheckFilesThread.start();    	    			
    }

	/**
	 * Writes one line per entry from the saved scope's query, as "country;ICAO;frequency;type".
	 * ImportDefaultVHFs reads this same format. For example, an entry of type 2 is written as
	 * "AA;AAAA;123.450;2".
	 */
	private void ExportDefaultVHFs(String directory, String fileName)
    {
		String s;
		
		// Adds ".csv" unless the name already ends in ".csv" or ".CSV". A name ending in ".Csv"
		// becomes "name.Csv.csv".
		if (!fileName.endsWith(".csv") && !fileName.endsWith(".CSV"))
			s = fileName + ".csv";
		else
			s = fileName;
		
		File file = new File(directory + "/" + s);
    	FileOutputStream fo;
		try 
		{
			fo = new FileOutputStream(file, false);
		} 
    	catch (FileNotFoundException e) 
    	{
			e.printStackTrace();
			MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}
    	
		FIFDatabase database = new FIFDatabase();
		if (!database.Open(true, null))
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		else
		{
			Cursor cursor = database.getVHFCursor(mCountryCodeForExport, mICAOCodeForExport, true, false);
			if (cursor != null)
	        {
	        	cursor.moveToFirst();
	        	while (!cursor.isAfterLast()) 
	        	{
	        		VHF cf = new VHF();
	        		database.FillCommItemForListBox(cf, cursor);
	        		String defVHF = cf.mCountryCode + ";" + cf.mICAOCode + ";" + cf.mFrequency + ";" + cf.mType+ "\n";
	        		// Uses the platform's default charset.
	        		byte[] buf = defVHF.getBytes();
	    			try
	    			{
		    			fo.write(buf);
	    			}
	    			catch(IOException e) 
					{
		    			e.printStackTrace();
						MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
		    			cursor.close();
		    			return;
					}
	        		cursor.moveToNext();
	        	}
	        	cursor.close();
	        }
			database.Close();
			try 
			{
				fo.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
			}
		}
    }    

    /**
     * Type 13 asks the picker for a default-list file to import.
     */
    private void OpenImportDefaultActivity()
	{
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 13);
		startActivityForResult(i, IMPORT_DEFAULT_ACTIVITY);
	}  
  
    /**
     * Accepts only ".csv" names, in any case. After the import, priorities are reloaded only at
     * level 2, because only there the rows are real entries.
     */
    private void ImportDefaultVHFsThread(final String directory, final String filename)
    {
    	if (filename.toLowerCase().endsWith(".csv"))
    	{
    		FIFActivity.FixCurrentOrientation(this);
            mProgressDialog = ProgressDialog.show(this, getString(R.string.vhfList_SetingDefaultVHF), getString(R.string.dialogs_PleaseWait), true);
    		Thread importThread = new Thread()
    		    {
    	            @Override
    		        public void run() 
    		        {
       	    			FIFDatabase database = new FIFDatabase();
    				    if (database.Open(true, null))
    				    {
    				    	ImportDefaultVHFs(directory, filename, database);
    				    	if (mDirectoryLevel == 2)
    				    		ReloadDefault(database);
			    			database.Close();
			    		}
    	    			else
    	    				MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");

		    			MyPrefs.SendMessage(2, 0, handlerProgress, "");
    		        }
    		    };
    		    importThread.start();    	    			    		
    	}   		
    }
    
    /**
     * Reads lines of the form "country;ICAO;frequency;type" and marks each matching existing entry
     * as a default. Lines without exactly four fields and entries not found are skipped. It
     * returns true at the end of the file, and false when the file is missing, a read fails, or a
     * type is not a number. Lines before such a failure keep their marks.
     */
    public static boolean ImportDefaultVHFs(String directory, String fileName, FIFDatabase database) 
    {
        InputStream is;

        try 
        {
            File file = new File(directory + "/" + fileName);
            is = new FileInputStream(file);
        } 
        catch (FileNotFoundException e) 
        {
        	e.printStackTrace();
            return false;
        }

        InputStreamReader inputReader = new InputStreamReader(is);
        BufferedReader buffreader = new BufferedReader(inputReader);

        try 
        {
            String line;
        	while (true) 
        	{
                line = buffreader.readLine(); 

        		if (line == null)
	            	{
	                	is.close();
	                	return true;
	            	}
	            	
        		// The split is on single semicolons. "AA;AAAA;123.450;2" gives four fields, while
        		// a line with a fifth field is skipped.
        		String[] splitted = line.split("[;]");
	            if (splitted.length == 4)
	            {
	            	int[] itemID = new int[1];
	            	int result = database.checkIfCommExists(splitted[0], splitted[1], splitted[2], Integer.valueOf(splitted[3]), itemID);
	            	if (result > 0)
	            	{
		            	VHF cf = database.GetCommFrequencyFromID(itemID[0]);
		            	if (cf != null)
		            		database.SetDefaultFlag(cf);
		            	}
	            }
        	}
        } 
        catch (IOException e) 
        {
        	e.printStackTrace();
            return false;
        }
        catch (NumberFormatException e) 
        {
        	e.printStackTrace();
            return false;
        }
    }

    
    /**
     * Asks for confirmation, with a count in the message when more than one row is selected, and
     * runs the delete worker only after OK.
     */
    private void DeleteSelectedItems()
    {
        String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		if (mSwipeDetector.GetSelectedNum() > 1)
	        	msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";

        MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
            @Override
        	public void cancelPressed()
            {
            	//Do nothing
            }
		}, new MessageDlg.OKListener()
		{
            @Override
        	public void okPressed(String edit)
            {
            	DeleteSelectedItemThread();
            }
		}, mHideUI);
        dlg.setTitle(R.string.dialogs_Delete);
    	dlg.setMessage(msg);
    	dlg.setTitleIcon(R.drawable.stop);
    	if (!isFinishing())
        	dlg.show();
    }
    
    /**
     * A result of 0 or -1 shows the deleting error. Message 2 always follows to refresh the list
     * and close the dialog.
     */
    private void DeleteSelectedItemThread()
    {
	    FIFActivity.FixCurrentOrientation(this);
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread()
		    {
	            @Override
		        public void run() 
		        {
					int num = DeleteSelectedItem();
							
					if (num <= 0)
					{
				    	MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
					}				
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
		        }
		    };
		    CheckFilesThread.start();    	     			
    }

    /**
     * Walks the list from the end, so removing a row does not shift rows not yet visited. For
     * example, with rows 2 and 5 selected, 5 goes first and 2 keeps its index. It stops at the
     * first failed delete and returns the count so far, or -1 when the database will not open.
     */
    private int DeleteSelectedItem()
    {
    	int deletedNum = 0;
    	
    	FIFDatabase database = new FIFDatabase();
		if (database.Open(true, null))
		{
	        for (int i=mVHFList.size()-1; i >=0; i--)
	        {
	        	VHF cf = mVHFList.get(i);
	    		if (cf.mSelected == 1) //Actual selected item is to delete
	    		{
	    			if (DeleteItem(database, i) < 0) //error in deleting
	    			{
	    				MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");	
		    			database.Close();
		    			return deletedNum;
	    			}
					else
	    				deletedNum++;
	    			
	    			mSwipeDetector.DecreaseSelectedNum();
	    			mVHFList.remove(i);
	    		}
    		}

			database.Close();
		}
		else
		{
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return -1;
		}
		
		return deletedNum;
    }
    
    public void onOptionMenuPressed(View v)
    {
		prepareOptionsMenu(false);
    }

    public void onCancelPressed(View v)
    {
    	onBackPressed();
    }

    /**
     * When no country is given, the country is taken from the first row the ICAO-only query
     * returns. If none is found, mPrevFilterCountryCode keeps its old value, which is empty on a
     * fresh start.
     */
    private void SetPrefCountryCode(String countryCode, String icao)
    {
    	if (countryCode.isEmpty())
    	{
    		FIFDatabase database = new FIFDatabase();
			if (database.OpenForReadOnly())
			{
		    	Cursor cursor = database.getVHFCursor("", icao, false, false);
				if (cursor != null)
		        {
		        	try
		        	{
		        		if (cursor.getCount() != 0)
		        		{		        		
				            cursor.moveToFirst();
				            VHF vhf = new VHF();
				            database.FillCommItemForListBox(vhf, cursor);
				            mPrevFilterCountryCode = vhf.mCountryCode;
		        		}
			        	cursor.close();
		        	}
		        	catch (Exception e)
		        	{
		        		e.printStackTrace();
		        	}
		        }
				database.Close();
			}
    	}
    	else
    		mPrevFilterCountryCode = countryCode;
    }
    
    /**
     * The selection bar shows only while at least one row is swipe-selected.
     */
    private void displayBottomMenu() 
    {
        if (mSwipeDetector.GetSelectedNum() == 0)  
        {
           LinearLayout linLayout = (LinearLayout) findViewById( R.id.layoutSelection );
           linLayout.setVisibility(android.view.View.GONE);
        }    
        else 
        {
        	LinearLayout linLayout = (LinearLayout) findViewById( R.id.layoutSelection );
        	linLayout.setVisibility(LinearLayout.VISIBLE);
        }        
    }    	

    public void onDeleteSelectedPressed(View v)
    {
   		DeleteSelectedItems();
    }
        
    /**
     * Draws mVHFList rows. The layout depends on the row type: directory rows show only a label,
     * "[..]" rows show that text, and entries show all their details, coloured by priority.
     */
    class VHFAdapter extends ArrayAdapter<VHF> 
    {
    	/**
    	 * As an ARGB int, -1 is opaque white, the colour used for rows without a special priority.
    	 */
    	private static final int COLOR_PRIORITY_NOT_DEFINED = -1;
    	private static final int COLOR_PRIORITY_HIGHEST = Color.GREEN;
    	private static final int COLOR_PRIORITY_SECONDARY = Color.GRAY;
    	
    	VHFAdapter() 
    	{
    		super(VHFList.this, R.layout.vhfrow, mVHFList);
    	}
    	
		@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		View row = convertView;
    		
    		// Reuses the recycled row when one is given, so every branch below must set or hide
    		// each field it uses.
    		if (convertView == null)
    			row = getLayoutInflater().inflate(R.layout.vhfrow, parent, false);

    		VHF cf = mVHFList.get(position);			
    		SwipeDetector.SetBackgroundResource(row, cf.mSelected);

    		int color = 0;
    		// Priority colours and group separator lines apply only at level 2, where rows are
    		// real entries.
    		if (mDirectoryLevel < 2)
    		{
    			color = COLOR_PRIORITY_NOT_DEFINED;
    			((TextView) row.findViewById(R.id.bottomLine)).setVisibility(View.GONE);
    		}
    		else
    		{
    			color = getVHFColor(position, cf);
    			((TextView) row.findViewById(R.id.bottomLine)).setVisibility(setBottomLineVisibility(position, cf));
    		}

    		// Directory rows blank the detail texts and hide the detail layouts, so a recycled
    		// entry row shows no leftover data.
    		if ((cf.mType == -1) || (cf.mType == -2))
    		{
    			TextView label = (TextView) row.findViewById(R.id.frequency);
    			label.setTextColor(color);
    			if (cf.mType == -2)
    				label.setText(cf.mName + " - " + cf.mCountryName);
    			else
    				label.setText(cf.mName);
				((TextView) row.findViewById(R.id.commname)).setText("");
				((TextView) row.findViewById(R.id.icaocode)).setText("");
				((TextView) row.findViewById(R.id.description)).setText("");
				((TextView) row.findViewById(R.id.issuetype)).setText("");
	    		((LinearLayout) row.findViewById(R.id.linearLayoutName)).setVisibility(View.GONE);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutIssue)).setVisibility(View.GONE);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutInfo)).setVisibility(View.GONE);
    		}
    		else if (cf.mType == -3)
    		{
    			TextView label = (TextView) row.findViewById(R.id.frequency);
    			label.setText("[..]");
    			label.setTextColor(color);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutName)).setVisibility(View.GONE);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutIssue)).setVisibility(View.GONE);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutInfo)).setVisibility(View.GONE);
    		}
    		else
    		{
	    		((LinearLayout) row.findViewById(R.id.linearLayoutName)).setVisibility(View.VISIBLE);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutIssue)).setVisibility(View.VISIBLE);
	    		((LinearLayout) row.findViewById(R.id.linearLayoutInfo)).setVisibility(View.VISIBLE);

	    		TextView label = (TextView) row.findViewById(R.id.commname);
	    		label.setText(cf.mName);
    			label.setTextColor(color);
    			label = (TextView) row.findViewById(R.id.frequency);
	    		label.setText(cf.mFrequency);
    			label.setTextColor(color);
    			label = (TextView) row.findViewById(R.id.icaocode);
	    		label.setText(cf.mICAOCode);
    			label.setTextColor(color);
    			label = (TextView) row.findViewById(R.id.description);
	    		label.setText(cf.GetDescription());
    			label.setTextColor(color);
    			label = (TextView) row.findViewById(R.id.typeAbbr);
	    		label.setText(VHF.GetAbbreviation(cf.mType));
    			label.setTextColor(color);
    			label = (TextView) row.findViewById(R.id.spacing);
	    		label.setText(VHF.getSpacing(cf.mFrequencyInfo));
    			label.setTextColor(color);
    			label = (TextView) row.findViewById(R.id.priority);
    			label.setText(VHF.getPriority(cf.mPriority));
    			label.setTextColor(color);

    			ImageView icon = (ImageView) row.findViewById(R.id.issueicon);
	            // Both values are days since the epoch, so the icon can compare the entry's date
	            // with today.
	            NavItem.SetIssueTypeIcon(icon, cf.mIssueDate, mCurrentDays);

    			TextView it = (TextView)row.findViewById(R.id.issuetype);
	            NavItem.SetIssueTypeLabel(it, cf.mIssueType);
    		}
    		return row;
    	}
    	
    	/**
    	 * Priorities 3 and 7 are drawn green and -5 gray. Other rows are white when they start a
    	 * new type group and light gray when the row above has the same type. For example, three
    	 * entries of one type with default priority show as white, light gray, light gray.
    	 */
    	private int getVHFColor(int position, VHF vhf)
    	{
    		int color = 0;

    		switch (vhf.mPriority)
    		{
    			case 3:
    			case 7:
    				color = COLOR_PRIORITY_HIGHEST;
    				break;
    			case -5:
    				color = COLOR_PRIORITY_SECONDARY;
    				break;
    			default:
    				boolean prev = false;
    				if (position > 0)
    					if (mVHFList.get(position-1).mType == vhf.mType)
    						prev = true;
    				color = (!prev) ? COLOR_PRIORITY_NOT_DEFINED : Color.LTGRAY;
    				break;
    		}
    		return color;
    	}

    	/**
    	 * Shows the separator under the last row of each type group, and never under the last row
    	 * of the list.
    	 */
    	private int setBottomLineVisibility(int position, VHF vhf)
    	{
			if (position < mVHFList.size()-1)
			{
				VHF next = mVHFList.get(position+1);
				return (vhf.mType != next.mType) ? View.VISIBLE : View.GONE;
			}
			else
				return View.GONE;
    	}
    }
    
	/**
	 * Holds what onRetainNonConfigurationInstance hands to the next instance.
	 * mPrevFilterCountryCode is not part of it.
	 */
	class SavedState
	{
    	public String mFilterCountryCode = "";
    	private String mFilterICAO = "";
    	public int mDirectoryLevel = 0;

        ArrayList<VHF> mVHFList = null;
        SwipeDetector mSwipeDetector = null;
	}    
}
