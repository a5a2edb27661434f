/*
 * Lets the user pick 5-by-5-degree elevation tiles, checks each one on a download server, and
 * downloads and imports the chosen ones into the elevation data folder. Tiles come from the typed
 * coordinate fields, from a radius around a point, or from a map activity that returns a tile
 * string. Each tile is checked with an HTTP GET on a background thread and stored in downloadList
 * with a status. Worker threads report back only through mHandlerProgress message codes, which
 * drive the progress dialog, toasts and list refresh. A download runs in this order: download,
 * unzip or SRTM import, creation of the 9, 30 and 60 data, temp cleanup, and a reload of imported
 * tiles, then a restart notice.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.elev.ElevTile;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.SelectArea;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ElevDownload extends ListActivity{
	
	/**
	 * Source selector: NEW_DATA fetches fileNameNew from the newdata server and unzips it straight
	 * into the elevation folder, while SRTM fetches fileNameSrtm and imports the .asc file it
	 * contains.
	 */
	private static final int NEW_DATA = 1;
	private static final int SRTM = 2;
	public int mSource = NEW_DATA;
	
	private static final String HTTP_SERVER_NEWDATA = "http://www.elevtiles.example/downloads/elev/newdata";
	private static final String HTTP_SERVER_SRTM = "http://www.elevtiles.example/downloads/elev/srtm";
	
	/**
	 * Tile statuses kept in ElevTile.status and also sent to and from the map activity as the
	 * third field of each tile entry; the list row picks its icon and label from them.
	 */
	public static final int STATUS_NOT_SELECTED = 0;
	public static final int STATUS_TO_DOWNLOAD = 10;
	public static final int STATUS_NOT_FOUND = 11;
	public static final int STATUS_IMPORTED = 12;
	public static final int STATUS_TO_DELETE = 13;
	
	/**
	 * Message text that, when sent with code 2, makes the handler show restartInfo instead of
	 * starting a download.
	 */
	private static final String FINISH_WITH_RESTART = "FinishWithRestart";
	
	/**
	 * Failure kind left by the import steps: 10 when the zip can't be opened, 12 on a read or
	 * write error, 13 when the user cancels during unzipping.
	 */
	int ftpError;
	/**
	 * Progress state is static, so the instance recreated after a configuration change sees the
	 * same dialog reference, flags and totals as the instance that started a worker thread.
	 */
	static ProgressDialog mProgressDialog;
	static int totalDownloaded;

	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_DELETE_IMPORTED = 10001;
	private static final int MENUITEM_SHOW_URL = 10002;
	
	public static final int MAP_SELECT_ACTIVITY = 10001;
	
	/**
	 * mIsInImport is true while the download worker runs, and onCreate uses it to reopen the
	 * progress dialog. mFinishThread is the cancel flag that the download and unzip loops poll.
	 */
	private static boolean mIsInImport = false;
	public static boolean mFinishThread = false;
	/**
	 * Last maximum given to the progress dialog, kept so that a recreated dialog gets the same
	 * range.
	 */
	private static int mProgressMax;
	
	/**
	 * Byte total and count of STATUS_TO_DOWNLOAD tiles, recomputed by SetDownloadButton.
	 * CheckNeededSpace and ShowImportProgressDialog read them, so SetDownloadButton must run after
	 * the last list change.
	 */
	static long TotalSize, TotalFiles;
	private static boolean mShowMapAtTheStartup = true;
	private boolean mHideUI = false;
	
	/**
	 * Backing list of the adapter; the row positions passed to the menus index into it.
	 */
	ArrayList<ElevTile> downloadList = new ArrayList<ElevTile>();
	ElevAdapter adapter = null;
	
	/**
	 * Carried from the old instance to the new one by onRetainNonConfigurationInstance; the list
	 * and the adapter are handed over as the same objects.
	 */
	public class SavedState 
	{
		public boolean mChangeOrientation = false;
		public boolean mIsInImport = false;
		public boolean mFinishThread = false;
		public int mProgressMax = 0;
		ArrayList<ElevTile> mDownloadList;
		ElevAdapter mAdapter = null;
    }

	/**
	 * Runs on the UI thread and is the only path by which worker threads touch the dialogs and the
	 * list. msg.what picks the action: 1 sets progress and 5 sets the maximum. 4 and 48 set the
	 * dialog text from a string or a resource id, and 3 and 47 toast a string or a resource id. 57
	 * reports no Internet and closes, 58 opens the map, 2 refreshes the list, and 55 refreshes and
	 * then downloads. The integer is read from the "total" extra and the text from "message".
	 */
	Handler mHandlerProgress = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			String message=msg.getData().getString("message");
			// A missing message becomes empty, so the FINISH_WITH_RESTART comparison below never
			// runs on null.
			if (message==null)
				message="";
			boolean downloadAfterAdapter=false;
			switch (msg.what)
			{
			case 1:	
				// The dialog is null after case 2 has dismissed it, so progress updates that
				// arrive later are dropped.
				if (mProgressDialog != null)
			        if (msg.getData().containsKey("total"))
						mProgressDialog.setProgress(msg.getData().getInt("total"));
				break;
			case 5:	
				mProgressMax = msg.getData().getInt("total");
				if (mProgressDialog != null)
					mProgressDialog.setMax(mProgressMax);
				break;
			case 3:
				InfoEngine.Toast(ElevDownload.this, message, Toast.LENGTH_LONG);
				break;  
			case 47:
				InfoEngine.Toast(ElevDownload.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
				break; 
			case 4:
				if (mProgressDialog != null)
					mProgressDialog.setMessage(message);
				break; 
			case 48:
				if (mProgressDialog != null)
					mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
				break;  
			case 57:
				Tools.displayNoInternetAndFinish(ElevDownload.this, 0, mHideUI);
				break;   
			case 58:
				onMapPressed(null);
				break;
			case 55:
				// list loaded: refresh and start the download right away
				downloadAfterAdapter=true;
			// Creates the adapter on first use and otherwise redraws it. It then closes the wait
			// or progress dialog and recounts the tiles to download.
			case 2:
				if (adapter==null)
				{
					adapter = new ElevAdapter();
					setListAdapter(adapter);
				}
				else
					adapter.notifyDataSetChanged();
				if (mProgressDialog != null)
					if (mProgressDialog.isShowing())
					{
						// Any exception from dismissing is ignored, and in that case
						// mProgressDialog keeps its old reference.
						try
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						catch (Exception e)
						{
						}
					}
				// A download starts only for code 55, and only when at least one tile is
				// STATUS_TO_DOWNLOAD. SetDownloadButton runs first, so TotalSize and TotalFiles
				// are current when downloadThread reads them.
				downloadAfterAdapter = SetDownloadButton() && downloadAfterAdapter;
				if (message.equalsIgnoreCase(FINISH_WITH_RESTART))
					restartInfo();
				else
					if (downloadAfterAdapter)
						downloadThread();
				break;
			}
		}
	};	

	
    @Override
	protected void onCreate (Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		FIFActivity.FixCurrentOrientation(this);
		
		setContentView(R.layout.elevdatadownload);
		
		Tools.SetListDivider(this, getListView());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // A long press opens a context menu whose items depend on the row's status.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
                {
					FIFActivity.LongTapAction(100, ElevDownload.this);
					onCreateCustomContextMenu(position);
					return true;
                }
        });	
		
		// Stays disabled until SetDownloadButton finds a tile to download.
		ImageButton downloadButton = (ImageButton) findViewById(R.id.downloadbutton);
		if (downloadButton != null)
			downloadButton.setEnabled(false);
				
		// Null on a fresh start, and the list is then filled from tiles already on disk. Otherwise
		// the previous instance's list, adapter and flags are reused. A running import gets a new
		// progress dialog, and its maximum is resent through the handler.
		SavedState savedState = (SavedState)getLastNonConfigurationInstance();
		if (savedState == null)
		{
			ShowIntroDlg();
			AddAlreadyDownloadedToList(downloadList);
		}
		else
		{
			downloadList = savedState.mDownloadList;
			SetDownloadButton();
			mFinishThread = savedState.mFinishThread;
			mIsInImport = savedState.mIsInImport;
			mProgressMax = savedState.mProgressMax;
			adapter = savedState.mAdapter;
			if (adapter != null)
				setListAdapter(adapter);
			if (mIsInImport)
			{
				ShowImportProgressDialog();
				Tools.SendMessage(5, mProgressMax, mHandlerProgress,"");
			}
		}
		// Both paths can leave the adapter null, either on a fresh start or from a saved state
		// without one, so one is created here over downloadList.
		if (adapter == null)
		{
			adapter = new ElevAdapter();
			setListAdapter(adapter);
		}
		
		// Runs on every creation, including after rotation.
		checkInternetConnectionThread();
	}
    
    /**
     * Shows an indeterminate wait dialog and checks the connection off the UI thread. A result of
     * 1 sends code 57, which reports no Internet and closes the activity. Otherwise the map is
     * opened when mShowMapAtTheStartup is set. Code 2 always follows, to refresh the list and
     * close the wait dialog.
     */
    private void checkInternetConnectionThread() 
    {
		mProgressDialog = ProgressDialog.show(ElevDownload.this, 
				getString(R.string.dialogs_FillingListBox),
		  		getString(R.string.dialogs_PleaseWait), 
		  		true);
			
		new Thread() {public void run() 
		{
			int ret = Tools.CheckInternetConnection((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), true);
			if (ret == 1)
				Tools.SendMessage(57, 0, mHandlerProgress,"");
			else
			{
				if (mShowMapAtTheStartup)
				{
					Tools.SendMessage(58, 0, mHandlerProgress,"");
				}
			}
			
			Tools.SendMessage(2, 0, mHandlerProgress,"");
		}}.start();	
	}

	/**
	 * Handler for the on-screen menu button; unlike the menu key, it skips the long-tap feedback.
	 */
	public void onOptionMenuPressed(View v)
    {
    	prepareOptionsMenu(false);
    }
        
    /**
     * Returns false so the system options menu is not shown; the custom menu dialog is opened
     * instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	prepareOptionsMenu(true);
    	return false;
    }

	/**
	 * Builds the two-column custom menu from R.menu.elev_download_menu and marks the current
	 * source as selected. It returns without showing anything if the menu can't be built or has no
	 * items.
	 */
	private void prepareOptionsMenu(boolean aLongTap)
	{
		if (aLongTap)
			FIFActivity.LongTapAction(100, ElevDownload.this);

		
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setColumnNum(2, 2);
		customMenu.setInteligentLandscape(true);
		if (!customMenu.createMenu(R.menu.elev_download_menu))
			return;
		if (customMenu.getItemNum() <= 0)
			return;
	
		if (mSource != SRTM)
			customMenu.findItem(R.id.primarySource).setSelected(true);
		else
			customMenu.findItem(R.id.srtmSource).setSelected(true);
		
		openOptionsCustomMenu(customMenu);
	}
	
    /**
     * Does nothing while another CustomMenuDlg is open, so repeated presses don't stack dialogs;
     * -1 stands for "no list row".
     */
    private void openOptionsCustomMenu(CustomMenu menu)
    {
		if (CustomMenuDlg.isAlreadyOpened())
        	return;
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
			new CustomMenuDlg.OnMenuItemClickListener() 
			{
				public void menuItemPressed(int id, int pos) 
				{	
					onCustomMenuItemPressed(id, pos);
				}
			},
			new CustomMenuDlg.OnDetachedFromWindow() 
			{
				public void detachedFromWindow() 
				{
				}
			}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
    }
	
		/**
		 * center_and_radius opens the area dialog, and the two source items switch the server and
		 * reload the list.
		 */
		private void onCustomMenuItemPressed(int id, int pos)
		{
			switch (id)
			{
			case R.id.center_and_radius:	      
				FillArea();
				break;
			case R.id.primarySource:	      
				onSourceMenuClick(R.id.primarySource);
				break;
			case R.id.srtmSource: 	      
				onSourceMenuClick(R.id.srtmSource);
				break;
			default:
			}
		}
		
    /**
     * Offers Show URL and Delete for a tile waiting to download, a file-deleting Delete for an
     * imported tile, and a plain row Delete for any other status.
     */
    public void onCreateCustomContextMenu(int aPos)
    {
		ElevTile l = downloadList.get(aPos);
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setInteligentLandscape(true);
		switch (l.status)
		{
		case STATUS_TO_DOWNLOAD:
			customMenu.addMenuItem(MENUITEM_SHOW_URL, -1, getString(R.string.TopoMapDownload_ShowURL), "", R.drawable.icon_url_white);
			customMenu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
			break;
		case STATUS_IMPORTED:
			customMenu.addMenuItem(MENUITEM_DELETE_IMPORTED, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
			break;
		default:
			customMenu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		if (customMenu.getItemNum() <= 0)
			return;
		openCustomContextCustomMenu(customMenu, aPos);
    }
    
    private void openCustomContextCustomMenu(CustomMenu menu, int aPos)
    {
    	if (CustomMenuDlg.isAlreadyOpened())
    		return;
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, aPos,
				new CustomMenuDlg.OnMenuItemClickListener() 
				{
					public void menuItemPressed(int id, int itemPos) 
					{	
						onContextMenuItemPressed(id, itemPos);
					}
				},
				new CustomMenuDlg.OnDetachedFromWindow() 
				{
					public void detachedFromWindow() 
					{
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
    }

    /**
     * MENUITEM_DELETE removes only the row and touches no file. MENUITEM_DELETE_IMPORTED asks for
     * confirmation first and then deletes the file through DeleteImported.
     */
    private void onContextMenuItemPressed(int id, final int pos)
    {
		ElevTile l = downloadList.get(pos);
		switch(id)
		{
		case MENUITEM_DELETE:
			downloadList.remove(pos);
		    adapter.notifyDataSetChanged();
			// Recounting after the removal keeps TotalSize, TotalFiles and the button in step with
			// the list.
			SetDownloadButton();
			break;
		case MENUITEM_DELETE_IMPORTED:
			MessageDlg dlg1 = new MessageDlg(this, 
				new MessageDlg.CancelListener() 
				{
					@Override
					public void cancelPressed() 
					{					
					}
				}
				,
				new MessageDlg.OKListener()
				{
					@Override
					public void okPressed(String input) 
					{
						DeleteImported(pos);
					}
				}, mHideUI);
			dlg1.setTitle(R.string.dialogs_Delete);
			dlg1.setMessage(R.string.elevData_Delete);
			dlg1.setTitleIcon(R.drawable.stop);
			if (!isFinishing())
				dlg1.show();
			break;
		case MENUITEM_SHOW_URL:
			ShowURL(pos);
			break;
		}
    }
    
	/**
	 * Any id other than srtmSource selects NEW_DATA. The list is then rebuilt only from imported
	 * files, so tiles checked against the previous server, whose status and size came from that
	 * server's URLs, are dropped.
	 */
	public void onSourceMenuClick(int aSourceNumber)
	{
		if (aSourceNumber != R.id.srtmSource)
			mSource = NEW_DATA;
		else
			mSource = SRTM;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(ElevDownload.this, 
		  		getString(R.string.dialogs_FillingListBox),
		  		getString(R.string.dialogs_PleaseWait), 
		  		true);
		  
		new Thread() {public void run() 
		{
			// the rows are read into a local list and swapped into the adapter's list on the UI thread
			final ArrayList<ElevTile> list = new ArrayList<ElevTile>();
			AddAlreadyDownloadedToList(list);
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					downloadList.clear();
					downloadList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			});
			// Both the list swap and code 2 go to the main thread's queue in this order, so the
			// list is replaced before the wait dialog closes.
			Tools.SendMessage(2, 0, mHandlerProgress,"");
		}}.start();
			
	}
	
	public void onCancelPressed(View v)
	{
		onBackPressed();
	}
	
	
	public void onCheckFilesPressed(View v)
	{	
		HideKeyboard();
		CheckFilesThread();
	}

	public void onDownloadPressed(View v)
	{	
		downloadThread();
	}
	
	/**
	 * A currLatitude of -1000000 means there is no position fix, so the area dialog would have no
	 * centre.
	 */
	public void onGPSPressed(View v)
	{	
		if (NavigationEngine.currLatitude == -1000000)
		{
			InfoEngine.Toast(this, getString(R.string.dialogs_noGPSFix), Toast.LENGTH_LONG);
			return;
		}
		FillArea();
	}
	
	/**
	 * Sends every tile except the STATUS_NOT_FOUND ones as a space-separated string. For example,
	 * "15;45;12 20;45;10" stands for an imported tile at 45N 15E and a tile to download at 45N
	 * 20E. The map's reply is handled in onActivityResult.
	 */
	public void onMapPressed(View v)
	{
		Intent intent = new Intent(this, ElevDownloadMapSelect.class);
		int size = downloadList.size();
		StringBuffer tiles = new StringBuffer((size+1)*12);
		boolean added = false;
		// each tile is "longitude;latitude;status", tiles not on the server are left out
		for (int i=0; i<size; i++)
		{
			ElevTile l = downloadList.get(i);
			if (l.status == STATUS_NOT_FOUND)
				continue;
			if (added)
				tiles.append(" ");
			tiles.append(l.longitudeFrom + ";" + l.latitudeFrom + ";" + l.status);
			added = true;
		}
		intent.putExtra("Tiles", tiles.toString());
		startActivityForResult(intent, MAP_SELECT_ACTIVITY);
	}
	
	/**
	 * Opens SelectArea centred on the current position. The chosen centre and radius become a
	 * bounding box, with latitude limited through SetLatitudeLimits(85). The box is written into
	 * the four coordinate fields, and CheckFilesThread then reads the fields back.
	 */
	private void FillArea()
	{
		SelectArea dlg;
		dlg = new SelectArea(this, 
			NavigationEngine.currLatitude,
			NavigationEngine.currLongitude, 
			new SelectArea.OnSetAreaListener()
			{	
				@Override
				public void AreaSet(float aLatitude, float aLongitude, float aRadiusKm) 
				{
					HideKeyboard();
					CoordArea area = CoordArea.createCoordArea(aLatitude, aLongitude, aRadiusKm);
					if (area == null)
					{
						// Code 47 carries a string resource id, which the handler resolves and
						// toasts on the UI thread.
						Tools.SendMessage(47, R.string.elevData_BadCoordinates, mHandlerProgress,"");
						return;
					}
					area.SetLatitudeLimits(85);
					SetCoordinate(R.id.latitudefrom, area.minLat);
					SetCoordinate(R.id.latitudeto, area.maxLat);
					SetCoordinate(R.id.longitudefrom, area.minLon);
					SetCoordinate(R.id.longitudeto, area.maxLon);
					CheckFilesThread();
		        } 
			}
			, mHideUI);
		if (!isFinishing())
			dlg.show();
	}

    /**
     * Hands the list, adapter and import flags to the next instance, while any worker thread keeps
     * running against the same list and static fields.
     */
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
    	SavedState savedState=new SavedState();
    	savedState.mChangeOrientation = true;
    	savedState.mDownloadList = downloadList;
    	savedState.mIsInImport = mIsInImport;
    	savedState.mFinishThread = mFinishThread;
    	savedState.mProgressMax = mProgressMax;
    	savedState.mAdapter = adapter;
    	return savedState;
    }

    
    private void ShowIntroDlg()
    {
    	return;
    }
    
    /**
     * Hides the soft keyboard for each of the four coordinate fields and sets the window to keep
     * it hidden.
     */
    public void HideKeyboard()
    {
		InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow( (findViewById((R.id.latitudefrom))).getWindowToken(), 0);
		imm.hideSoftInputFromWindow( (findViewById((R.id.latitudeto))).getWindowToken(), 0);
		imm.hideSoftInputFromWindow( (findViewById((R.id.longitudeto))).getWindowToken(), 0);
		imm.hideSoftInputFromWindow( (findViewById((R.id.longitudefrom))).getWindowToken(), 0);
		Window elevDataDownload = getWindow();
		elevDataDownload.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
    /**
     * Reads and validates the four coordinate fields on the UI thread, with a separate toast for
     * each bad field, then looks up tiles on a worker thread. Latitude is limited to ±85 and
     * longitude to ±180. Latitudes are put in order, so 50 and 48 become 48 to 50. Longitudes are
     * kept as typed, because a From east of To means the range crosses 180 degrees, and AddFiles
     * splits that case.
     */
    private void CheckFilesThread()
    {
    	float latitudeStart = GetCoordinate(R.id.latitudefrom, 85.0f);
    	if (latitudeStart == -1000000)
    	{
    		InfoEngine.Toast(this, getString(R.string.elevData_BadLatitudeFrom), Toast.LENGTH_SHORT);
    		return;
    	}
    	float latitudeEnd = GetCoordinate(R.id.latitudeto, 85.0f);
    	if (latitudeEnd == -1000000)
    	{
    		InfoEngine.Toast(this, getString(R.string.elevData_BadLatitudeTo), Toast.LENGTH_SHORT);
    		return;
    	}
    	
    	final float LongitudeFrom = GetCoordinate(R.id.longitudefrom, 180.0f);
    	if (LongitudeFrom == -1000000)
    	{
    		InfoEngine.Toast(this, getString(R.string.elevData_BadLongitudeFrom), Toast.LENGTH_SHORT);
    		return;
    	}
    	final float LongitudeTo = GetCoordinate(R.id.longitudeto, 180.0f);
    	if (LongitudeTo == -1000000)
    	{
    		InfoEngine.Toast(this, getString(R.string.elevData_BadLongitudeTo), Toast.LENGTH_SHORT);
    		return;
    	}

		final float LatitudeFrom, LatitudeTo;
    	if (latitudeStart > latitudeEnd)
    	{
    		LatitudeFrom = latitudeEnd;
    		LatitudeTo = latitudeStart;
    	}
    	else
		{
    		LatitudeFrom = latitudeStart;
			LatitudeTo = latitudeEnd;
		}

    	FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(ElevDownload.this, 
		  		getString(R.string.elevData_CheckingFiles),
		  		getString(R.string.dialogs_PleaseWait), 
		  		true);
		
		new Thread() {public void run() 
		{
			// AddFiles can make one HTTP check per tile, which is why it runs here and not on the
			// UI thread.
			AddFiles(LatitudeFrom, LatitudeTo, LongitudeFrom, LongitudeTo);
			Tools.SendMessage(2, 0, mHandlerProgress,"");
		}}.start();	
	}
		
	/**
	 * Builds the horizontal progress dialog used during download and import. Its Cancel button and
	 * the back key only set mFinishThread, and the worker stops at its next check of that flag.
	 * setCancelable(false) keeps the dialog from closing on its own. The maximum starts at
	 * TotalSize bytes.
	 */
	private void ShowImportProgressDialog()
	{
		mProgressDialog = new ProgressDialog(ElevDownload.this){
            @Override
            public void onBackPressed() {
            	mFinishThread = true;
            }
        };
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
				getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() { 
		
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			mFinishThread = true;
		}});       
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressMax = (int) TotalSize;
		mProgressDialog.setMax(mProgressMax);
		mProgressDialog.setMessage(getString(R.string.elevData_Downloading));
		mProgressDialog.setCancelable(false);
		if (!isFinishing())
			mProgressDialog.show();
	}

	/**
	 * Refuses to start when CheckNeededSpace reports too little room. The worker downloads,
	 * imports with the step for the current source, and creates the derived data, but the import
	 * steps run only if DownloadFiles returned true. Temp files are removed and the list is
	 * rebuilt from disk in every case. Code 2 with FINISH_WITH_RESTART then shows restartInfo.
	 */
	private void downloadThread() 
	{
		if (CheckNeededSpace()) return;
		ShowImportProgressDialog();
		
		new Thread() {public void run() 
		{
			// mFinishThread is cleared here, so a cancel left over from an earlier run doesn't
			// stop this one at once.
			mFinishThread=false;
			mIsInImport=true;
			if (DownloadFiles())
			{
				if (mSource != SRTM)
					UnzipNewData();
				else
					ImportFilesSRTM();
				refactorDataTo9and30();
			}
			DeleteAllInTemp();
			// the rows are read into a local list and swapped into the adapter's list on the UI thread
			final ArrayList<ElevTile> list = new ArrayList<ElevTile>();
			AddAlreadyDownloadedToList(list);
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					downloadList.clear();
					downloadList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			});
			Tools.SendMessage(2, 0, mHandlerProgress, FINISH_WITH_RESTART);
			// mIsInImport is cleared only after the finish message has been queued.
			mIsInImport=false;
		}}.start();
	}
	
	/**
	 * Returns true when there is not enough room. It asks for the download size plus 300,000,000
	 * bytes plus 73,000,000 bytes per file. For two files totalling 50,000,000 bytes that is
	 * 496,000,000, shown as 496 MB. Free space in the message is also given in whole megabytes.
	 */
	private boolean CheckNeededSpace()
	{
		long requiredSpace = TotalSize + 300000000;
		requiredSpace += TotalFiles * 73000000;
		if (Tools.GetFreeSpace()<requiredSpace)
		{
			Tools.SendMessage(3, 0, mHandlerProgress, getString(R.string.elevData_NoSpace1)+" " +
					requiredSpace/1000000 + 
					"" + getString(R.string.elevData_NoSpace2) + " " +
					(int) (Tools.GetFreeSpace()/1000000) + getString(R.string.unit_MB));
			return true;
		}
		else
			return false;
	}

	/**
	 * Downloads each STATUS_TO_DOWNLOAD tile from the current source into the temp folder and
	 * returns true to let the import go on. Each call gets the byte range its file covers in the
	 * whole run, so one bar spans all files. With files of 10,000,000 and 20,000,000 bytes, the
	 * first reports 0 to 10,000,000 and the second 10,000,000 to 30,000,000. A true result from
	 * downloadFile ends the run with false. Setting mFinishThread makes it return true before the
	 * next file.
	 */
	private boolean DownloadFiles()
	{
		if (mFinishThread) return true;
		long cumulativeSize=0;
		for (int i=0; i<downloadList.size(); i++)
		{
			ElevTile l = downloadList.get(i);
			if (mFinishThread) return true;
			if  (l.status == STATUS_TO_DOWNLOAD)
			{
				cumulativeSize += (int) l.size;
				if (ImportNavDatabase.downloadFile(DataFolderDlg.GetTempDirectory(),
						GetSourceFileName(l),
						GetSourceServer(), GetSourceFileName(l), (int)(cumulativeSize - (int) l.size), (int) cumulativeSize, mHandlerProgress,
						true, true, null))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Deletes the temp folder together with everything in it.
	 */
	private void DeleteAllInTemp()
	{
	    File dir = new File(DataFolderDlg.GetTempDirectory());
	    Tools.DeleteRecursive(dir);
	}
	
	/**
	 * NEW_DATA path: each downloaded zip is unpacked straight into the elevation data folder,
	 * which is created first. Returns true at the first failed file and leaves later files
	 * unpacked; ftpError tells why it failed.
	 */
	private boolean UnzipNewData()
	{
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		File f = new File(DataFolderDlg.GetElevDataDirectory3());
		f.mkdirs();
		for (int i=0; i<downloadList.size(); i++)
		{
			ElevTile l = downloadList.get(i);
			
			if  (l.status == STATUS_TO_DOWNLOAD)
			{
				if (UnzipFile(l, DataFolderDlg.GetElevDataDirectory3()))
					return true;
			}
		}
		return false;
	}
	
	
	/**
	 * SRTM path: each tile to download is unzipped and imported in turn, and the method returns
	 * true at the first failure.
	 */
	private boolean ImportFilesSRTM()
	{
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		
		for (int i=0; i<downloadList.size(); i++)
		{
			ElevTile l = downloadList.get(i);
			
			if  (l.status == STATUS_TO_DOWNLOAD)
			{
				if (ImportFileSRTM(l))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Unzips the tile into the temp folder, converts the .asc file there, and then deletes the zip
	 * and the .asc. On a failure the files stay, and DeleteAllInTemp removes them later.
	 */
	private boolean ImportFileSRTM(ElevTile aTile)
	{
		if (UnzipFile(aTile, DataFolderDlg.GetTempDirectory()))
			return true;
		if (TranslateFile(aTile))
			return true;
		DeleteFile(DataFolderDlg.GetTempDirectory() + "/" + aTile.fileNameSrtm);
		DeleteFile(DataFolderDlg.GetTempDirectory() + "/" + 
				   aTile.fileNameSrtm.replaceAll(".zip", ".asc").replaceAll(".ZIP", ".asc"));
		return false;
	}
	
	/**
	 * Derives the .asc name from the zip name, so srtm_40_03.zip becomes srtm_40_03.asc. It resets
	 * the bar with a maximum of 6000 and passes the file to ElevationData.ImportData, with the
	 * handler for progress. An IOException sets ftpError to 12 and returns true.
	 */
	private boolean TranslateFile(ElevTile aTile)
	{
		String fileName=aTile.fileNameSrtm.replaceAll(".zip", ".asc").replaceAll(".ZIP", ".asc");
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		Tools.SendMessage(5, 6000, mHandlerProgress,"");
		Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Importing) + " " + fileName);
		try
		{
			ElevationData.ImportData(DataFolderDlg.GetTempDirectory(), fileName, 1, mHandlerProgress);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			ftpError=12;
			return true;
		}
		return false;
	}
	
	private String GetSourceServer()
	{
		if (mSource != SRTM)
			return HTTP_SERVER_NEWDATA;
		else
			return HTTP_SERVER_SRTM;
	}

	private String GetSourceFileName(ElevTile aTile)
	{
		if (mSource != SRTM)
			return aTile.fileNameNew;
		else
			return aTile.fileNameSrtm;
	}
	
	/**
	 * Unpacks only the entries that end in .asc or .ged and whose resolved path stays inside
	 * aDestinationDir; other entries are skipped. Returns true on failure, with ftpError 10 if the
	 * zip is missing, 12 on a read or write error, and 13 when cancelled while copying. The bar is
	 * updated every 43 buffers of 32,768 bytes, about every 1.4 MB, rather than after each read.
	 */
	private boolean UnzipFile(ElevTile aTile, String aDestinationDir)
	{
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		Tools.SendMessage(5, 1, mHandlerProgress,"");
		Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Unzipping) + " " + GetSourceFileName(aTile));
		
		FileInputStream fis=null;
		
		try 
		{
			fis = new FileInputStream(DataFolderDlg.GetTempDirectory()+"/"+GetSourceFileName(aTile));
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			ftpError=10;
			return true;
		}
	    ZipInputStream zis = new ZipInputStream(fis);
	    ZipEntry ze;
	    try 
	    {
			while((ze = zis.getNextEntry()) != null)
			{
				String name = ze.getName();
				if ((FileOpenActivity.ContaninAppendix(name, ".asc")
					||
					FileOpenActivity.ContaninAppendix(name, ".ged"))
					&&
					isInsideFolder(aDestinationDir, name)
				   )
				{
					byte[] buffer = new byte[32768];
					// ZipEntry.getSize gives -1 when the archive doesn't record the size, and that
					// value then becomes the maximum.
					Tools.SendMessage(5, (int) ze.getSize(), mHandlerProgress,"");
					FileOutputStream out = new FileOutputStream(aDestinationDir+"/"+name);
		
					int len;
					int totalRead=0, loopCount=0;
					while((len = zis.read(buffer)) != -1)
					{
						// Checked once per buffer, so a cancel takes effect within one 32,768-byte
						// read.
						if (mFinishThread)
						{
							ftpError=13;
							out.close();
							return true;					
						}
						out.write(buffer, 0, len);
						totalRead += len;
						loopCount++;
						if (loopCount % 43 == 0)
						{
							Tools.SendMessage(5, (int) ze.getSize(), mHandlerProgress,"");
							Tools.SendMessage(1, totalRead, mHandlerProgress, "");
							Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Unzipping) + " " + GetSourceFileName(aTile));
						}
						
					}
					out.close();
				}
				zis.closeEntry();
			}
			zis.close();
			return false;
		} catch (IOException e1)
		{
			e1.printStackTrace();
			ftpError=12;
			return true;
		}
	}	

	/**
	 * Compares canonical paths, so an entry such as "../x.asc" is rejected. With folder /data/tmp,
	 * that entry resolves to /data/x.asc, which lacks the /data/tmp/ prefix. The added separator
	 * stops a sibling folder such as /data/tmp2 from matching.
	 */
	private static boolean isInsideFolder(String aFolder, String aName) throws IOException
	{
		String folder = new File(aFolder).getCanonicalPath();
		String file = new File(aFolder + "/" + aName).getCanonicalPath();
		String prefix = folder.endsWith(File.separator) ? folder : folder + File.separator;
		return file.startsWith(prefix);
	}

	/**
	 * Reloads the elevation headers and then creates the 9, 30 and 60 data, in that order. The
	 * numbers 4, 1 and 5 are the handler codes for message text, progress value and maximum.
	 * Always returns true.
	 */
	private boolean refactorDataTo9and30()
	{
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		Tools.SendMessage(5, 1, mHandlerProgress,"");
		Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Refactoring));
		
		ElevationData.readHeaders(this);
		
		ElevationData.create9Data(this, mHandlerProgress, 4, 1, 5);
		ElevationData.create30Data(this, mHandlerProgress, 4, 1, 5);
		ElevationData.create60Data(this, mHandlerProgress, 4, 1, 5); 
		return true;
	}
	
    /**
     * Writes a coordinate into a field in the user's coordinate unit, so that CheckFilesThread can
     * parse it back.
     */
    private void SetCoordinate(int aField, float aCoord)
    {
    	TextView name = (TextView) (findViewById(aField));
    	name.setText(Tools.ConvertCoordinate(aCoord, FIFActivity.mCoordinateUnit, true));    	
    }
	
	/**
	 * Recounts the tiles to download into TotalSize and TotalFiles, and enables the download
	 * button only if there is at least one. It shows the count with the size in whole MB, using
	 * bytes/1,000,000 + 1, so 2,500,000 bytes shows as 3 MB. Returns whether any tile is to
	 * download.
	 */
	private boolean SetDownloadButton()
	{
		TotalSize=0;
		TotalFiles=0;
		boolean found=false;
		for (int i=0; i<downloadList.size(); i++)
		{
			ElevTile l = downloadList.get(i);
			if  (l.status == STATUS_TO_DOWNLOAD)
			{	
				TotalSize += l.size;
				TotalFiles++;
				found=true;
			}
		}
		ImageButton downloadButton = (ImageButton) findViewById(R.id.downloadbutton);
		
		if (downloadButton != null)
			downloadButton.setEnabled(found);
		
		TextView textView = (TextView) (findViewById(R.id.filestodownload));
		if (TotalFiles == 0)
		{
			textView.setText(R.string.elevData_NoFile);
		}
		else
		{
			textView.setText(TotalFiles + " " +
				getString(R.string.elevData_FilesToDownload) + 
				" (" +((TotalSize/1000000)+1) + getString(R.string.unit_MB) +
				")");
		}
		return found;
	}
	
	/**
	 * Removes the row only when the file is actually deleted; otherwise the list stays as it is
	 * and no message is shown.
	 */
	private void DeleteImported(int aPos)
    {
		if (downloadList.get(aPos).importedFile.delete())
		{
			downloadList.remove(aPos);
		    adapter.notifyDataSetChanged();
			SetDownloadButton();
		}
	}

	/**
	 * Shows the tile's URL on the current server in an editable field, and OK copies the field's
	 * text, edited or not, to the clipboard. Any exception is swallowed, and the result is always
	 * true.
	 */
	public boolean ShowURL(int aPos)
    {
		try
		{
			ElevTile l = downloadList.get(aPos);
			String put;
			if (mSource == NEW_DATA)
				put=HTTP_SERVER_NEWDATA + "/" + l.fileNameNew;
			else
				put=HTTP_SERVER_SRTM + "/" +  l.fileNameSrtm;
			MessageDlg dlg = new MessageDlg(this, 
					new MessageDlg.CancelListener() 
					{
						public void cancelPressed() 
						{					
						}
					}
					,
					new MessageDlg.OKListener()
					{
						public void okPressed(String input) 
						{
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("text", input);	 
							clipboard.setPrimaryClip(clip);
						    InfoEngine.Toast(ElevDownload.this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
						}
					}
					, mHideUI);
			dlg.setTitle(R.string.dialogs_SourceURL);
			dlg.setEdit(put);
			dlg.setTitleIcon(R.drawable.info);
			dlg.setOKIcon(R.drawable.icon_copy_black);
			if (!isFinishing())
				dlg.show();
		} catch (Exception e) {}	
		
		return true;
	}
	
    /**
     * For the map request, RESULT_OK carries the chosen tiles in the "Tiles" extra. Any other
     * result, when the map was opened at start-up, closes this activity if no tile is waiting to
     * download.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == MAP_SELECT_ACTIVITY)
    	{
    		FIFActivity.FixCurrentOrientation(this);
    		if (resultCode == RESULT_OK)
    		{
    			Bundle b = data.getExtras();
    			changeTilesFromMapActivity(b.getString("Tiles"));
    		}
    		else
    			if (mShowMapAtTheStartup) 
    				if (!SetDownloadButton())
    					onCancelPressed(null);
    	}
    }   
	
	/**
	 * A string shorter than 3 characters can't hold a tile entry and is ignored; otherwise the
	 * entries are split on spaces.
	 */
	private void changeTilesFromMapActivity(String aTilesAsText)
	{
		if (aTilesAsText.length() < 3)
			return;
		String[] tiles = aTilesAsText.split("[ ]");
		mapTilesProcessThread(tiles);
	}
	
	/**
	 * Applies the map's choices on a worker thread after checking the connection. Each
	 * "longitude;latitude;status" entry with three parts either deletes an imported tile
	 * (STATUS_TO_DELETE) or adds and checks a tile (STATUS_TO_DOWNLOAD); other statuses are
	 * ignored. Code 55 then refreshes the list and starts the download if any tile is waiting.
	 * Without a connection it toasts the error and sends only code 2.
	 */
	private void mapTilesProcessThread(final String[] aTiles) 
    {
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, "", 
		  		getString(R.string.dialogs_PleaseWait), 
		  		true);
		  
		new Thread() {public void run() 
		{
			if (Tools.CheckInternetConnection((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), true)
					== 1)
			{
				Tools.SendMessage(47, R.string.dialogs_InternetError, mHandlerProgress,"");
				Tools.SendMessage(2, 0, mHandlerProgress,"");
				return;
			}
			else
			{
				// each tile is "longitude;latitude;status"
				for (int i=0; i< aTiles.length; i++)
				{
					String[] objects = aTiles[i].split("[;]");
					if (objects.length == 3)
					{
						int longit = Integer.valueOf(objects[0]);
						int latit= Integer.valueOf(objects[1]);
						int status= Integer.valueOf(objects[2]);
						switch(status)
						{
						case STATUS_TO_DELETE:
							deleteFile(latit, longit);
							break;
						case STATUS_TO_DOWNLOAD:
							addFile(latit, longit);
						}
					}
				}
				SortArray();
			}
			Tools.SendMessage(55, 0, mHandlerProgress,"");
		}}.start();
	}

	/**
	 * Linear search on a tile's lower-left corner; returns -1 when no tile matches.
	 */
	private int findItemByFromCoord(int aFromLatitude, int aFromLongitude)
	{
		int itemCount = downloadList.size();
		for (int i=0; i<itemCount; i++)
		{
			ElevTile tile = downloadList.get(i);
			if ((tile.latitudeFrom == aFromLatitude) && (tile.longitudeFrom == aFromLongitude))
				return i;
		}
		return -1;
	}
	
	/**
	 * Removes a tile only if it is imported and its file is deleted; tiles with other statuses
	 * stay in the list. Always returns true.
	 */
	private boolean deleteFile(int aFromLatitude, int aFromLongitude)
	{
		ElevTile tile;
		int pos=findItemByFromCoord(aFromLatitude, aFromLongitude);
		tile = downloadList.get(pos);
		if (tile.status == STATUS_IMPORTED)
			if (tile.importedFile.delete())
				downloadList.remove(pos);
		return true;
	}
	
	
	/**
	 * Turns a tile's lower-left corner into an SRTM row and column, the inverse of addFile5's
	 * formulas. For 45N 15E, (45+5)/5 is 10 in integer division, so the row is 12-10+1 = 3 and the
	 * column is 36+3+1 = 40, giving srtm_40_03.zip. Math.ceil and Math.floor get whole numbers
	 * here because the divisions are done on ints.
	 */
	private void addFile(int aFromLatitude, int aFromLongitude)
	{
		int row = (int) Math.ceil((aFromLatitude + 5) / 5);
		row = 12 - row + 1;
		int column = (int) Math.floor(aFromLongitude / 5);
		column = 36 + column + 1;
		addFile5(row, column);
	}
	
	private void SortArray()
	{
		CompareList compare = new CompareList();
		Collections.sort(downloadList, compare); 
	}
    /**
     * Orders tiles by SRTM name, ignoring case. The zero-padded numbers from FormatNumber make
     * this follow column and then row order, so srtm_09_03 comes before srtm_10_02.
     */
    class CompareList implements Comparator <ElevTile> 
    {
        @Override
	    public int compare(ElevTile a, ElevTile b)
	    {
            return a.fileNameSrtm.compareToIgnoreCase(b.fileNameSrtm);
	    }

    }

	
	/**
	 * Maps the box to SRTM rows and columns. Row 12 covers 0 to 5N, and the numbers grow by one
	 * for each 5 degrees southwards. Column 37 covers 0 to 5E, and the numbers grow eastwards. For
	 * 48.2 to 50.5N and 14.1 to 16.9E: x1 = 12 - ceil(50.4999/5) + 1 = 2, x2 = 12 -
	 * floor(48.2001/5) = 3, x3 = floor(14.1001/5) + 37 = 39, and x4 = ceil(16.8999/5) + 36 = 40.
	 * So rows 2 to 3 and columns 39 to 40 are added.
	 */
	private void AddFiles(float LatitudeFrom, float LatitudeTo, float LongitudeFrom, float LongitudeTo)
	{
		//srtm include 5x5 degree. So I need files that overlap globe
		//adding and substracting 0.0001 to avoid overlaping
		LatitudeFrom += 0.0001;
		LatitudeTo -= 0.0001;
		LongitudeFrom += 0.0001;
		LongitudeTo -= 0.0001;
		
		//at first check for Internet connection
		if (Tools.CheckInternetConnection((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), true)
			==
			1)
		{
			Tools.SendMessage(47, R.string.dialogs_InternetError, mHandlerProgress,"");
			return;
		}

		int x1=(int) Math.ceil(LatitudeTo / 5);
		x1 = 12 - x1 + 1;
		int x2=(int) Math.floor(LatitudeFrom / 5);
		x2 = 12 - x2;
		int x3 = (int) Math.floor(LongitudeFrom / 5);
		x3 = x3 + 36 + 1;
		int x4 = (int) Math.ceil(LongitudeTo / 5);
		x4 = x4 + 36;
		// For 175E to 175W, x3 is 72 and x4 is 1, so the range is added as columns 72 to 72 and
		// then 1 to 1.
		if (x3 <= x4)
			AddFiles5(x1, x2, x3, x4);
		else
		{
			//longitude range crosses 180 degrees, split it in two parts
			int x5 = (int) Math.ceil(36);
			x5 += 36;
			int x6 = (int) Math.floor(-36);
			x6 += 36 + 1;
			AddFiles5(x1, x2, x3, x5);
			AddFiles5(x1, x2, x6, x4);
		}
		SortArray();
	}
	
	/**
	 * Adds every row from x1 to x2 and every column from x3 to x4, both inclusive; an empty range
	 * adds nothing.
	 */
	private void AddFiles5(int x1, int x2, int x3, int x4)
	{
		for (int y1 = x1; y1<=x2; y1++)
		{
			for (int y2 = x3; y2<=x4; y2++)
			{
				addFile5(y1, y2);
			}
		}
	}
	
	/**
	 * Matches on the SRTM name alone, ignoring case, so a tile counts as a duplicate whatever its
	 * status.
	 */
	private boolean FindFileInList(String aFileNameSrtm, ArrayList<ElevTile> aList)
	{
		for (int i=0; i<aList.size(); i++)
		{
			ElevTile l = aList.get(i);
			if (l.fileNameSrtm.equalsIgnoreCase(aFileNameSrtm))
				return true;
		}
		return false;
	}
	
	/**
	 * Builds a tile from a row and column. Row 3 and column 40 give srtm_40_03.zip, latitude 60 -
	 * 15 = 45 to 50, and longitude 39*5 - 180 = 15 to 20. A tile already listed under that name is
	 * skipped before any network call. Otherwise its status and size come from CheckIfFileExists,
	 * which blocks on HTTP, so this must not run on the Android UI thread.
	 */
	private void addFile5(int aRow, int aColumn)
	{
		ElevTile l = new ElevTile();
		l.fileNameSrtm = "srtm_" + FormatNumber(aColumn) + "_" + FormatNumber(aRow) + ".zip";
		if (FindFileInList(l.fileNameSrtm, downloadList))
			return;
		l.latitudeFrom = 60 - ((aRow) * 5);
		l.latitudeTo = l.latitudeFrom + 5;
		l.longitudeFrom = ((aColumn - 1) * 5) - 180;
		l.longitudeTo = l.longitudeFrom + 5;
		l.fileNameNew = ElevationData.GetNewFileName(l, "zip");
		l.status = CheckIfFileExists(l);
		l.importedFile = null;
		downloadList.add(l);
	}

	private String GetURLPathForDownload(ElevTile aTile)
	{
		if (mSource != SRTM)
			return HTTP_SERVER_NEWDATA + "/" + aTile.fileNameNew;
		else
			return HTTP_SERVER_SRTM + "/" +  aTile.fileNameSrtm;
	}
	
	/**
	 * Sends a GET for the tile on the current server, with 20-second connect and read timeouts.
	 * HTTP 200 gives STATUS_TO_DOWNLOAD, with the size from Content-Length, which
	 * HttpURLConnection reports as -1 when the header is missing. Any other response code sets the
	 * size to 0 and gives STATUS_NOT_FOUND. A bad URL, an I/O error or a timeout also gives
	 * STATUS_NOT_FOUND but leaves the size untouched.
	 */
	private int CheckIfFileExists(ElevTile aTile)
	{
		URL u;
		try 
		{
			u = new URL(GetURLPathForDownload(aTile));
		} catch (MalformedURLException e1) 
		{
			e1.printStackTrace();
			return STATUS_NOT_FOUND;
		}
		
		HttpURLConnection connection;
		try 
		{
			connection = (HttpURLConnection) u.openConnection();
			if (connection == null)
				return STATUS_NOT_FOUND;
			else
			{
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				connection.setConnectTimeout(20000);
				connection.setReadTimeout(20000);
				connection.connect();
				int responseCode = connection.getResponseCode();
				boolean conn = (responseCode == HttpURLConnection.HTTP_OK)  ;
				if (conn)
				{
					aTile.size = connection.getContentLength();
				}				
				else
				{
					aTile.size=0;
				}
				return conn ? STATUS_TO_DOWNLOAD: STATUS_NOT_FOUND;
			}
		} catch (SocketTimeoutException e) 
		{
			e.printStackTrace();
			return STATUS_NOT_FOUND;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return STATUS_NOT_FOUND;
		}
	}	
	
	/**
	 * Adds a row for each .ged file of exactly 72,000,278 bytes in the elevation data folder,
	 * taking its bounds from ElevationData.ReadCoordinatesFrom. Other files, files that fail to
	 * read, and names already in aList are skipped. Returns true only if the folder still doesn't
	 * exist after mkdirs, and the filled list is sorted by name.
	 */
	private boolean AddAlreadyDownloadedToList(ArrayList<ElevTile> aList)
	{	
		String put = DataFolderDlg.GetElevDataDirectory3();
	    File dir = new File(put);
	    dir.mkdirs();
	   	if (dir.exists())
	   	{
	    	File[] files = dir.listFiles();
	       	for (File f: files)
	       	{
	       		if (f.isFile())
	       		{
	       			if (FileOpenActivity.ContaninAppendix(f.getAbsolutePath(), ".ged"))
	       			{
	       				// limits holds longitude from, longitude to, latitude from and latitude
	       				// to, in the order the assignments below use them.
	       				double[] limits = new double[4];
						if (f.length() != 72000278L)
							continue;
	       				try {
							ElevationData.ReadCoordinatesFrom(f, limits);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							continue;
						}
	       				
	       				// Rebuilds the SRTM name from the bounds. Latitude from 45 and longitude
	       				// to 20 give row 12 - 9 = 3 and column 4 + 36 = 40, that is
	       				// srtm_40_03.zip. This is the same name addFile5 gives that tile, so
	       				// FindFileInList can match the two.
	       				int row = 12 - (int) (limits[2] / 5);
	       				int column =  (int) (limits[1] / 5) +36;
	       				ElevTile l = new ElevTile();
	       				l.fileNameSrtm = "srtm_" + FormatNumber(column) + "_" + FormatNumber(row) + ".zip";
	       				
		       			if (FindFileInList(l.fileNameSrtm, aList))
		       				continue;
	       				
	       				l.latitudeFrom = (int) limits[2];
	       				l.latitudeTo = (int) limits[3];
	       				l.longitudeFrom = (int) limits[0];
	       				l.longitudeTo = (int) limits[1];
	       				l.status = STATUS_IMPORTED;
	       				l.size = 0;
	       				l.importedFile = f;
						aList.add(l);
	       			}
	       		}
	       	}
	   	}
	   	else
			return true;
	   	if (aList.size() != 0)
	   		Collections.sort(aList, new CompareList());
	   	return false;
	}
	
	/**
	 * Pads single digits to two, so 3 becomes "03" and names sort the way CompareList expects.
	 */
	private String FormatNumber(int aNumber)
	{
		if (aNumber <=9)
			return "0" + aNumber;
		else
			return "" + aNumber;
	}
	
	/**
	 * Returns -1000000 when NavItem.TestCoordinate returns true for the text, or when the value
	 * lies outside ±aMax; callers test for that value.
	 */
	private float GetCoordinate(int aDigId, float aMax)
	{
		String number = GetNumberString(aDigId);
		number = NavItem.PrepareCordinateString(number);
		if (NavItem.TestCoordinate(number)) return -1000000;
		float coordinate = (float) NavItem.ConvertCoordinate(number);
		if ((coordinate > aMax) || (coordinate < -aMax))
			return -1000000;
		else
			return coordinate;
	}
	/**
	 * A comma becomes a dot, so "48,5" is read as 48.5.
	 */
	private String GetNumberString(int aDialogCode)
    {
    	EditText nameEdit = (EditText) (findViewById(aDialogCode));
		String name = (nameEdit.getText()).toString();
		name = name.replace(',', '.');
		return name;  
    }

	/**
	 * 0 gives "0"; with N and S, 45 gives "N45" and -10 gives "S10".
	 */
	private String GetCoordinateString(int aCoord, String aNorthChar, String aSouthChar)
	{
		if (aCoord == 0)
			return "0";
		else if (aCoord > 0)
			return aNorthChar + aCoord;
		else
			return aSouthChar + aCoord * -1;
	}
	
	/**
	 * The result of delete is not checked.
	 */
	private void DeleteFile(String aFileName)
	{
		File f = new File(aFileName);
		f.delete();
	}
	

	/**
	 * Plays the finished sound and shows a dialog with only an OK button. OK clears
	 * FIFActivity.mEnableWriteFinishTime, sets RESULT_OK and finishes this activity.
	 */
	public void restartInfo()
	{
		FIFActivity.playSound(this, R.raw.downloading_finished, false);
		MessageDlg dlg = new MessageDlg(this, 
				null
				,
				new MessageDlg.OKListener()
				{
					@Override
					public void okPressed(String input) 
					{
						FIFActivity.mEnableWriteFinishTime = false;
						Intent i=new Intent();
						setResult(RESULT_OK, i);
						finish();
					}
				}
				, mHideUI);
		dlg.setTitle(R.string.FIFActivity_ImportOK);
		dlg.setMessage(R.string.dialogs_AppWillBeRestarted);
		dlg.setTitleIcon(R.drawable.info);
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * Draws its rows straight from downloadList, so any change to that list needs
	 * notifyDataSetChanged on the UI thread.
	 */
	class ElevAdapter extends ArrayAdapter<ElevTile>
	{
    	ElevAdapter() 
    	{
            	super(ElevDownload.this, R.layout.elevdownloadrow, downloadList);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		// Reuses the recycled row view when one is passed in, and inflates a new one only when
    		// it is null.
    		View row=convertView;
    		
    		 if (row==null)
    		 {
             	LayoutInflater inflater=getLayoutInflater();
             	row=inflater.inflate(R.layout.elevdownloadrow, parent, false);
    		 }
 
    		ElevTile l= downloadList.get(position);
			TextView label=(TextView)row.findViewById(R.id.filenamelabel);
			label.setText(l.fileNameSrtm);
			label=(TextView)row.findViewById(R.id.latfrom);
			label.setText(GetCoordinateString(l.latitudeFrom, "N", "S"));
			label=(TextView)row.findViewById(R.id.latto);
			label.setText(GetCoordinateString(l.latitudeTo, "N", "S"));
			label=(TextView)row.findViewById(R.id.lonfrom);
			label.setText(GetCoordinateString(l.longitudeFrom, "E", "W"));
			label=(TextView)row.findViewById(R.id.lonto);
			label.setText(GetCoordinateString(l.longitudeTo, "E", "W"));

    		label= (TextView)row.findViewById(R.id.filenamesize);
			ImageView icon = (ImageView)row.findViewById(R.id.icon);
			switch (l.status)
			{
			// The size is shown as bytes/1,000,000 + 1 MB, so 2,500,000 bytes shows as 3 MB.
			case STATUS_TO_DOWNLOAD:
				label.setText((l.size/1000000) + 1 + " " + getString(R.string.unit_MB));
				icon.setImageResource(R.drawable.download);
				break;
			case STATUS_IMPORTED:
				label.setText(getString(R.string.elevData_Imported));
				icon.setImageResource(R.drawable.ok);
				break;
			case STATUS_NOT_FOUND:
				label.setText(getString(R.string.elevData_NotAvailable));
				icon.setImageResource(R.drawable.notfound);
				break;
			default:
				label.setText(getString(R.string.elevData_NotAvailable));
				icon.setImageResource(R.drawable.error);
				break;
			}
			
    		return row;
    	}
	}
	
}
