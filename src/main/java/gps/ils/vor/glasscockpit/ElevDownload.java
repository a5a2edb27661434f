/*
 * Lets the user choose 5x5-degree elevation tiles, checks each on the selected HTTP server,
 * downloads the chosen ones, unpacks or converts them into the elevation directory and then builds
 * the derived grids. Worker threads do the network and file work. They report back through
 * mHandlerProgress, whose message codes drive the progress dialog, toasts and list refreshes.
 * downloadList is the shared state: the adapter shows it, threads fill it, and SetDownloadButton
 * derives totals from it. Tiles are marked STATUS_TO_DOWNLOAD by the coordinate fields, the GPS
 * area or the map, and then downloadThread processes them. List, flags and adapter survive
 * rotation through onRetainNonConfigurationInstance.
 */
package gps.ils.vor.glasscockpit;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ElevDownload extends ListActivity
    {
	/**
	 * Item ids for the per-row custom context menu, dispatched in onContextMenuItemPressed.
	 */
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_DELETE_IMPORTED = 10001;
	private static final int MENUITEM_SHOW_URL = 10002;
	
	/**
	 * Tile states held in ElevData.status. They also travel to and from the map screen, which
	 * returns STATUS_TO_DOWNLOAD or STATUS_TO_DELETE for each tile.
	 */
	public static final int STATUS_NOT_SELECTED = 0;
	public static final int STATUS_TO_DOWNLOAD = 10;
	public static final int STATUS_NOT_FOUND = 11;
	public static final int STATUS_IMPORTED = 12;
	public static final int STATUS_TO_DELETE= 13;
	
	/**
	 * Stop flag shared with worker threads: the import dialog's back and Cancel set it, and
	 * DownloadFiles and UnzipFile poll it between steps. It is static, so it outlives the activity
	 * instance.
	 */
	public static boolean mFinishThread = false;
    /**
     * True while downloadThread runs, so a recreated activity can reopen the import progress
     * dialog.
     */
    private static boolean mIsInImport = false;
    /**
     * Last max sent to the progress dialog, kept so the rotated dialog can be restored to the same
     * scale.
     */
    private static int mProgressMax = 0;
    private static boolean mShowMapAtTheStartup = true;
	int ftpError;
	/**
	 * Selected download source, NEW_DATA or SRTM. It picks the server, file name and unpack path
	 * in several methods.
	 */
	public int mSource = 1; 
	
	public static final int MAP_SELECT_ACTIVITY = 10001;
	
	/**
	 * Static, so a dialog created by one activity instance can still be updated or dismissed by
	 * the handler of the next one.
	 */
	static ProgressDialog mProgressDialog;
	private boolean mHideUI = false;
	
	/**
	 * Snapshot handed across a configuration change by onRetainNonConfigurationInstance and read
	 * back in onCreate.
	 */
	public class SavedState 
    { 
		public boolean mChangeOrientation = false;
        public boolean mIsInImport = false;
        public boolean mFinishThread = false;
        public int mProgressMax = 0;
        ArrayList<ElevData> mDownloadList;
        ElevAdapter mAdapter = null;    	   
    }

	
	/**
	 * One 5x5-degree tile row. The SRTM name is the identity used for duplicate checks and
	 * sorting; size is the server content length in bytes, or 0 when not on the server or already
	 * imported.
	 */
	public class ElevData
	{
		String fileNameSrtm = "";		 	// SRTM source file name
		String fileNameNew = "";			// 5x5 source file name
		int latitudeFrom, latitudeTo;		// coordinates in degrees
		int longitudeFrom, longitudeTo;  
		int status;							// STATUS_XXX
		File importedFile;					// in case of imported file
		long size;
	}
	
	// download sources
	private static final String HTTP_SERVER_NEWDATA = "http://www.elevdata.example/downloads/elev/newdata";	
	private static final String HTTP_SERVER_SRTM = "http://www.elevdata.example/downloads/elev/srtm";
	/**
	 * Values of mSource; any other value falls through to NEW_DATA in every switch on it.
	 */
	private static final int NEW_DATA = 1;
	private static final int SRTM = 2;

	
	ElevAdapter adapter = null;
	ArrayList<ElevData> downloadList = new ArrayList<ElevData>();

	/**
	 * Recomputed by every SetDownloadButton call and then read by CheckNeededSpace and
	 * ShowImportProgressDialog, so that call must come first.
	 */
	static long TotalSize, TotalFiles; 

	
    static int totalDownloaded;
   
    
    /**
     * Message text that tells handler case 2 to show the restart dialog instead of a plain
     * refresh.
     */
    private static final String FINISH_WITH_RESTART = "FinishWithRestart";
    
 // handles action messages
	Handler mHandlerProgress = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			boolean finishWithDownload = false;
			
			// A missing text becomes empty, so the equalsIgnoreCase check below never sees null.
			String message = msg.getData().getString("message");
			if(message == null) message = "";
			// Codes: 1 progress value, 5 progress max, 4 and 48 dialog text, 3 and 47 toasts, 2
			// refresh and close dialog, 55 refresh then maybe download, 57 no Internet, 58 open
			// tile map.
			switch(msg.what)
			{
				// set current progress
				case 1:
					if(mProgressDialog != null)
					{
						// Only messages carrying "total" move the bar; others leave it as is.
						if(msg.getData().containsKey("total"))
							mProgressDialog.setProgress(msg.getData().getInt("total"));
					}
					break;
					
					
				case 57:
					// no Internet connection
					MyPrefs.displayNoInternetAndFinish(ElevDownload.this, 0, mHideUI); 
					break;
					
				case 58:
					// display map for selecting tiles
					onMapPressed(null);
					break;
					
					
					
				// set max progress 
				case 5:
					// Also stored in the static field so onCreate can re-apply it after rotation.
					mProgressMax = (int) msg.getData().getInt("total");
					if(mProgressDialog != null)
						mProgressDialog.setMax(mProgressMax);
					break;
					
				case 55:
					// Falls through into case 2 so the same refresh runs, with the download
					// request remembered.
					finishWithDownload = true;
				case 2:
		    		// Worker threads set adapter to null and detach it before touching the list,
		    		// so the refresh rebuilds the adapter here on the UI thread.
		    		if(adapter == null)
		            {
		            	adapter = new ElevAdapter();
		            	setListAdapter(adapter);	        	
		            }
		            else
		            	adapter.notifyDataSetChanged();
		    		
		    		if(mProgressDialog != null && mProgressDialog.isShowing())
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
		    		// A download starts only if a 55 message asked for it and at least one tile is
		    		// marked STATUS_TO_DOWNLOAD; SetDownloadButton also refreshes the totals it
		    		// will use.
		    		finishWithDownload = SetDownloadButton() && finishWithDownload;
		    		
		    		
		            // The restart prompt wins over a follow-up download, so a finished import
		            // never chains another one.
		            if(message.equalsIgnoreCase(FINISH_WITH_RESTART))
		            	restartInfo();	     
		            else if(finishWithDownload)
		        	    downloadThread();
		            
		            break;

	            // action message
				case 3:
					InfoEngine.Toast(ElevDownload.this, message, Toast.LENGTH_LONG);
					break;

				
				case 4:
					if(mProgressDialog != null)
						mProgressDialog.setMessage(message);
					break;
					
				// toast with string resource
				case 47:
					InfoEngine.Toast(ElevDownload.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
					break;
					
				case 48:
					if(mProgressDialog != null)
						mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
					break;
			}

		}
	};
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        FIFActivity.SetScreen(this);    
        FIFActivity.FixCurrentOrientation(this);
        setContentView(R.layout.elevdatadownload);
        
        // Null on a normal start; after rotation it holds the SavedState built by
        // onRetainNonConfigurationInstance.
        SavedState savedState = (SavedState) getLastNonConfigurationInstance();

        MyPrefs.SetListDivider(getListView());
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    		{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,
						int position, long id)
					{	
						FIFActivity.LongTapAction(100, ElevDownload.this);	
						
						onCreateCustomContextMenu(position);
						
						return true;
					}
    		});
        
		// disable download button
		ImageButton bt = (ImageButton)findViewById(R.id.downloadbutton);
		if(bt != null)
			bt.setEnabled(false);


		// A fresh start lists only tiles already imported; after rotation the list, flags and
		// adapter are taken over unchanged.
		if(savedState == null)
		{
			ShowIntroDlg();
			AddAlreadyDownloadedToList(downloadList);
		}
		else
		{
			downloadList = savedState.mDownloadList;
	        // Runs before the dialog is reopened because ShowImportProgressDialog reads the
	        // TotalSize this call computes.
	        SetDownloadButton();
    		mFinishThread = savedState.mFinishThread;
    		mIsInImport = savedState.mIsInImport; 
    		mProgressMax = savedState.mProgressMax;

    		adapter = savedState.mAdapter;
    		if(adapter != null)
                setListAdapter(adapter);  
            
            // restore Import dialog
    		if(mIsInImport)
    		{
				// ShowImportProgressDialog sets the max to TotalSize, so message 5 then puts back
				// the saved max, which may be a per-file value set by an unzip.
				ShowImportProgressDialog();
				MyPrefs.SendMessage(5, mProgressMax, mHandlerProgress, "");
    		}
		}    	
		
		// Covers a fresh start and a retained state with no adapter.
		if(adapter == null)
        {
        	adapter = new ElevAdapter();
        	setListAdapter(adapter);	        	
        }
		
		// check Internet connection
		checkInternetConnectionThread();		
	}
    	
    
    @Override
    public Object onRetainNonConfigurationInstance()   
    {   	
        // Carries the list and adapter objects themselves plus the import flags.
        SavedState state = new SavedState();
               
        state.mChangeOrientation = true;
        state.mDownloadList = downloadList;
        state.mIsInImport = mIsInImport;
        state.mFinishThread = mFinishThread;
        state.mProgressMax = mProgressMax;
        state.mAdapter = adapter;
        
        return state;
    }


    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		prepareOptionsMenu(true);
    	// Returning false keeps the system menu hidden; the custom menu dialog is shown instead.
    	return false;
    }



	private void prepareOptionsMenu(boolean vibrate)
	{
		if(vibrate)
			FIFActivity.LongTapAction(100, this);		
		
		CustomMenu cm = new CustomMenu(this); 
		cm.setType(1);
		cm.setColumnNum(2, 2);
		cm.setInteligentLandscape(true);
		if(cm.createMenu(R.menu.elevdownloadmenu))
			if(cm.getItemNum() > 0)
			{
				// set selected item
				switch(mSource)
				{
					// The default sits with NEW_DATA so an unexpected mSource highlights the
					// primary source.
					default:
					case NEW_DATA:
						cm.findItem(R.id.primarySource).setSelected(true);
					break;
					case SRTM:
						cm.findItem(R.id.srtmSource).setSelected(true);
					break;
				}
				
				openOptionsCustomMenu(cm);
			}
	}



	private void openOptionsCustomMenu(CustomMenu cm)
	{
		// Only one custom menu dialog may be open at a time; a second request is ignored.
		if(!CustomMenuDlg.isAlreadyOpened())
		{
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,
	    			new CustomMenuDlg.OnMenuItemClickListener()
	    				{
							@Override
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
	    					},
	    					mHideUI);
	    	
	    	dlg.setTitleBarVisibility(1);	
	    	if(!isFinishing())
	    		dlg.show();
		}
	}


	private void onCustomMenuItemPressed(int id, int pos)
	{
		switch(id)
		{
			case R.id.center_and_radius:
				FillArea();
				break;
				
				// SOURCE
				
			case R.id.primarySource:
				onSourceMenuClick(R.id.primarySource);
				break;

				// SOURCE
				
			case R.id.srtmSource:
				onSourceMenuClick(R.id.srtmSource);
				break;


			}

	}



	
	/**
	 *  creates context menu for the selected item 
	 */
    public void onCreateCustomContextMenu(int pos)
    {
		// get current Coord.file
    	ElevData ed = downloadList.get(pos);
		

        CustomMenu cm = new CustomMenu(this);
        cm.setType(1);
        cm.setInteligentLandscape(true);
        
        // STATUS_TO_DOWNLOAD has no break, so those rows get Show URL plus Delete. Imported rows
        // get only the file-deleting item, and all other rows get plain Delete.
        switch(ed.status)
        {
        	// to download
        	case ElevDownload.STATUS_TO_DOWNLOAD:
               	// show URL
               	cm.addMenuItem(ElevDownload.MENUITEM_SHOW_URL, -1, getString(R.string.TopoMapDownload_ShowURL), "", R.drawable.icon_url_white); 
               	
        	default:
               	// DELETE
        	    cm.addMenuItem(ElevDownload.MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red); 
        	    break;
        	    
        	// imported file
        	case ElevDownload.STATUS_IMPORTED:
               	// DELETE ONLY IMPORTED
        	    cm.addMenuItem(ElevDownload.MENUITEM_DELETE_IMPORTED, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red); 
        	    break;	
        }
        
        if(cm.getItemNum() > 0)
        	openCustomContextCustomMenu(cm, pos);
    }
    
    
	private void openCustomContextCustomMenu(CustomMenu cm, final int pos)
	{
		if(!CustomMenuDlg.isAlreadyOpened())
		{
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos, new CustomMenuDlg.OnMenuItemClickListener()
					{
						public void menuItemPressed(int id, int pos)
							{
								onContextMenuItemPressed(id, pos);
							}
					},
					new CustomMenuDlg.OnDetachedFromWindow()
		    		{
						public void detachedFromWindow()
							{
							}
		    		},
		    		mHideUI);
			
			dlg.setTitleBarVisibility(1);	
			if(!isFinishing())
				dlg.show();
		}		
	}
	
	
	private void onContextMenuItemPressed(int id, final int pos)
	{
		final ElevData data = downloadList.get(pos);
		
		switch(id)
    	{
    		// Removes only the list row; no file is touched, and the totals and button are
    		// recomputed.
    		case MENUITEM_DELETE:
    			// remove item
    			downloadList.remove(pos);
    			adapter.notifyDataSetChanged();
    			
    			// set button
    			SetDownloadButton();
    			break;
    		
    		// Imported tiles are deleted on disk only after the user confirms in the dialog.
    		case MENUITEM_DELETE_IMPORTED:
    	   		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
    	   										{
														public void cancelPressed()
															{
															}
    	   										},
    	   										new MessageDlg.OKListener()
    	   										{
														public void okPressed(String edit)
														{
															// delete
															DeleteImported(pos);
														}       										
    	   										},
    	   										mHideUI);
    	   		dlg.setTitle(R.string.dialogs_Delete);
    	   		dlg.setMessage(R.string.elevData_Delete);
    	   		dlg.setTitleIcon(R.drawable.stop);
    	   		if(!isFinishing())
    	   			dlg.show();
   				break;

			    // Show URL
    		case MENUITEM_SHOW_URL:
    			ShowURL(pos);
    			break;

    	}

	}

	
	// HIDE KEYBOARD
	public void HideKeyboard()
	{
		// Hides the keyboard for each of the four coordinate fields, then keeps it hidden for the
		// window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.latitudefrom).getWindowToken(),0);
		imm.hideSoftInputFromWindow(findViewById(R.id.latitudeto).getWindowToken(),0);
		imm.hideSoftInputFromWindow(findViewById(R.id.longitudeto).getWindowToken(),0);
		imm.hideSoftInputFromWindow(findViewById(R.id.longitudefrom).getWindowToken(),0);		
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
			{
				// tiles selected on the map
				case MAP_SELECT_ACTIVITY:
					// Re-fixes orientation on return from the map screen, as before other long
					// operations.
					FIFActivity.FixCurrentOrientation(this);
					if (resultCode == RESULT_OK)
					{
						String tiles = data.getExtras().getString("Tiles");
						changeTilesFromMapActivity(tiles);
					}
					else
					{
						// When the map was opened at startup and closed without choosing, the
						// screen is left if nothing is marked for download.
						if(mShowMapAtTheStartup)
						{
							if(!SetDownloadButton())
								onCancelPressed(null);
						}
					}
					break;
			}
	}


	   
    // Show URL
	public boolean ShowURL(final int position)
	{
    	try
    	{
    		// get source download URL
     		ElevData ed = downloadList.get(position);
    		String path = null;
			// Same URL rule as GetURLPathForDownload, based on the current mSource.
			if(mSource == NEW_DATA)
				path = HTTP_SERVER_NEWDATA + "/" + ed.fileNameNew;
			else
				path = HTTP_SERVER_SRTM + "/" + ed.fileNameSrtm;
			
    		
    		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
			{
				public void cancelPressed()
				{
				}
			},
			
			// OK PRESSED
			new MessageDlg.OKListener()
			{
				public void okPressed(String edit)
				{
					// copy to clipboard
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the dialog's edit text, so anything the user typed over the URL is
					// what goes to the clipboard.
					ClipData clip = ClipData.newPlainText("text", edit);
					clipboard.setPrimaryClip(clip);
					                   			
					InfoEngine.Toast(ElevDownload.this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
				}
			},
			mHideUI);
			dlg.setTitle(R.string.dialogs_SourceURL);
			
			// set text
            dlg.setEdit(path); 
            dlg.setTitleIcon(R.drawable.info);
            dlg.setOKIcon(R.drawable.icon_copy_black);
			if(!isFinishing())
				dlg.show();

    		
    	}
    	catch (Exception e) 
		{
		}

	    // Any exception while building the dialog is swallowed, and the result is true in every
	    // case.
	    return true;
	}

	/**
	 * Delete selected already imported file
	 * @param position 
	 */
	private void DeleteImported(int position)
	{
		// get item
		ElevData ed = downloadList.get(position);
		// delete file
		if(ed.importedFile.delete())
		{
			// delete item from list 
			downloadList.remove(position);
			
			// update adapter
			adapter.notifyDataSetChanged();
			
			// set button
			SetDownloadButton();
		}
	}
	
	
	private void ShowIntroDlg()
	{
	}
	

    private String GetCoordinateString(int coordinate, String plus, String minus)
	{
		// Formats whole degrees with a hemisphere prefix, e.g. 12 with "N","S" gives "N12", -7
		// gives "S7", and 0 gives "0".
		if(coordinate == 0) 
			return "0"; 
		else if(coordinate > 0)
			return (plus + coordinate);
		else
			return (minus + (-coordinate));					
	}
	
	/**
	 * Compares number of files to download with FreeSpace in FLASH 
	 * @return true if there is not enough free space
	 */
	private boolean CheckNeededSpace()
    	{
 		boolean noSpace = false;
 		long NeededSpace;
 		
 		// Example: 2 files totalling 40,000,000 bytes need 40,000,000 + 300,000,000 + 146,000,000
 		// = 486,000,000 bytes, shown as 486 MB.
 		NeededSpace = TotalSize + 300000000 + TotalFiles * 73000000;
 		
 		// check free space
 		if(MyPrefs.GetFreeSpace() < NeededSpace)
 		{
 			// Sent through the handler as a toast, so it can be called from any thread.
 			MyPrefs.SendMessage(3, 0, mHandlerProgress, getString(R.string.elevData_NoSpace1) + " " + 
 				NeededSpace / 1000000 + getString(R.string.elevData_NoSpace2) + " " + (int) (MyPrefs.GetFreeSpace() / 1000000) + getString(R.string.unit_MB));
 			noSpace = true;   			
 		}

 		return noSpace;
    	}
 
	
	
    private void ShowImportProgressDialog()
    {

		// Back does not close the dialog; it only sets the stop flag so the worker can end at its
		// next check.
		mProgressDialog = new ProgressDialog(this)
 		{
 			@Override 
 		    public void onBackPressed() 
 		    {
				mFinishThread = true;
 		    }
 		};	

    	mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() 
    		{
    		    public void onClick(DialogInterface dialog, int which) 
    		    {
    		    	mFinishThread = true;
    		    } 		
    		}); 
 		
 		// init dialog
 		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
 		// The bar counts bytes, so its max is the total download size narrowed to int.
 		mProgressMax = (int) TotalSize;
 		mProgressDialog.setMax((int) TotalSize);
 		mProgressDialog.setMessage(getString(R.string.elevData_Downloading));
 		// Not cancelable, so the dialog stays until the handler dismisses it on message 2.
 		mProgressDialog.setCancelable(false);
 		
 		if(!isFinishing())
 			mProgressDialog.show(); 
    }
    
	/**
	 * START DOWNLOAD ALL FILES
	 */
	public void onDownloadPressed(View v)
	{
		downloadThread();
	}
    

	private void downloadThread()
	{		
 		// The space check runs first on the UI thread; when space is short a toast is sent and no
 		// dialog or thread starts.
 		if(CheckNeededSpace())
 			return;
 		
    	// open import dialog 
		ShowImportProgressDialog();
		
 		Thread CheckFilesThread = new Thread()
 			{
 				@Override
 				public void run()
 				{
 					// Reset at thread start so a stop from an earlier run does not end this one.
 					mFinishThread = false;
 					mIsInImport = true;

 					//	IMPORT FILES 
 					boolean importOk = false;
 		    		// Unpacking runs only when every download reported success; the source then
 		    		// picks unzip into the data directory or SRTM conversion.
 		    		if(DownloadFiles())
 		    		{
 		    			boolean failed;
 		            	switch(mSource)
 		            	{
 		            		default:
 		            		case NEW_DATA:
 		            			failed = UnzipNewData();
 		    				break;

 		            		case SRTM:
 		 		    			// IMPORT SRTM FILES
 		    			    	failed = ImportFilesSRTM();
 		            	}
		            		
 		            	// The derived grids are rebuilt only after an error-free unpack, and only
 		            	// that case leads to the restart prompt.
 		            	if(!failed)
 		            	{
 		            		refactorDataTo9and30();
 		            		importOk = true;
 		            	}
 		    		}
 		    		// The temp directory is emptied whatever the outcome, removing downloaded
 		    		// archives and partial output.
 		    		DeleteAllInTemp();
 		    		
 		    		// reload list into a local list and swap it into the adapter's list on the UI thread
 		    		final ArrayList<ElevData> list = new ArrayList<ElevData>();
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
 		    		
 		    		// send to re-display button
 		    		MyPrefs.SendMessage(2, 0, mHandlerProgress, importOk ? FINISH_WITH_RESTART : "");
 		    		
 		    		
 		    		// Cleared after the final message is queued.
 		    		mIsInImport = false;
 				}
 			};
 			
 		CheckFilesThread.start();
 		
	}
	

	private boolean ImportFilesSRTM()
	{
		// true if import of a file failed
		boolean result = false;		

    	// Resets the bar; each file then sets its own max and progress.
    	MyPrefs.SendMessage(1, 0, mHandlerProgress, "");

    	for(int i = 0; i < downloadList.size(); i++)
    	{
    		ElevData ed = downloadList.get(i);
    		
    		// ignore not to download
			if(ed.status != STATUS_TO_DOWNLOAD)
				continue;
			
    		// A true result means failure, and the first failing tile stops the loop and is
    		// reported to the caller.
    		if(ImportFileSRTM(ed))
    		{
    			result = true;
    			break;
    		}
    	}

    	return result; 
	}
	
	
	
	
 	private boolean UnzipNewData()
 	{
 		// true if unzipping of a file failed
 		boolean result = false;

 		
    	MyPrefs.SendMessage(1, 0, mHandlerProgress, "");

    	// New-data archives unpack straight into the GED3 elevation directory, which is created
    	// first if absent.
    	File file = new File(DataFolderDlg.GetElevDataDirectory3());
    	file.mkdirs();

    	// Only STATUS_TO_DOWNLOAD tiles are processed, in list order; the first failure ends the
    	// loop.
    	for(int i = 0; i < downloadList.size(); i++)
    	{
    		ElevData ed = downloadList.get(i);

        	// ignore not to download
			if(ed.status != STATUS_TO_DOWNLOAD)
				continue;
			
			// UNZIP to GED3 directory
    		if(UnzipFile(ed, DataFolderDlg.GetElevDataDirectory3()))
    		{
    			result = true;
    			break;
    		}
    	}

    	return result; 
	}


	private void DeleteAllInTemp()
	{
		// Everything under the temp directory goes, including files from other tiles.
		File dir = new File(DataFolderDlg.GetTempDirectory());
		
		// delete directory and all content
		MyPrefs.DeleteRecursive(dir);
	}

	private void DeleteFile(String fileName)
	{
		File file = new File(fileName);
		file.delete();
	}
	
	private boolean ImportFileSRTM(ElevData ed)
	{
		
		// default FAILED
		boolean failed = true;
		
		// UNZIP TO TEMP DIRECTORY
		if(UnzipFile(ed, DataFolderDlg.GetTempDirectory()) == false)
		{
			// TRANSLATE SRTM TO INTERNAL FORMAT
			if(TranslateFile(ed) == false)
			{
				// delete ZIP file
				DeleteFile(DataFolderDlg.GetTempDirectory() + "/" + ed.fileNameSrtm);
				// delete ASC file
				DeleteFile(DataFolderDlg.GetTempDirectory() + "/" + ed.fileNameSrtm.replaceAll(".zip", ".asc").replaceAll(".ZIP", ".asc"));
				// Reached only when both unzip and conversion succeeded, after the archive and the
				// .asc text file were deleted from temp.
				failed = false;
			}
		}
		
		return failed;
	}
	
	
	private boolean TranslateFile(ElevData ed)
	{
		boolean failed = false;

		// replace extension
		String fileName = ed.fileNameSrtm.replaceAll(".zip", ".asc").replaceAll(".ZIP", ".asc");
		
    	// Resets the bar and sets its max before ElevationData.ImportData reports progress through
    	// the same handler.
    	MyPrefs.SendMessage(1, 0, mHandlerProgress, "");
    	MyPrefs.SendMessage(5, (int) 6000, mHandlerProgress, "");
    	MyPrefs.SendMessage(4, 0, mHandlerProgress,(getString(R.string.dialogs_Importing) + " " + fileName));
    	
		
		// An I/O error during conversion sets error code 12 and returns true for failure.
		try
		{
			// import data
			ElevationData.ImportData(DataFolderDlg.GetTempDirectory(), fileName, 1, mHandlerProgress); 
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			ftpError = 12;
			failed = true;
		}
		
		return failed;
	}

	
    
	private boolean UnzipFile(ElevData ed, String destFolder)
	{
		
    	// The max of 1 is a placeholder until the first archive entry supplies its own size.
    	MyPrefs.SendMessage(1, 0, mHandlerProgress, "");
    	MyPrefs.SendMessage(5, (int) 1, mHandlerProgress, "");
    	MyPrefs.SendMessage(4, 0, mHandlerProgress,(getString(R.string.dialogs_Unzipping) + " " + GetSourceFileName(ed)));
    	
    	
		InputStream is;
		// Reads the archive from temp under the name the current source uses; a missing file sets
		// error code 10 and counts as failure.
		try
		{
			is = new FileInputStream(DataFolderDlg.GetTempDirectory() + "/" + GetSourceFileName(ed));
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			ftpError = 10;
			return true;
		}
		ZipInputStream zis = new ZipInputStream(is);
		
		boolean failed = false;
	
		
		try
		{
			FileOutputStream os;
			// UNZIP ALL AVAILABLE FILES IN ZIP
			while(true)
			{
				// get next entry
				ZipEntry ze = zis.getNextEntry();
				
				// end of file, break
				if(ze == null)
					break;

				String ascFileName = ze.getName();

				// Only .asc and .ged entries are extracted; all others are skipped, though the
				// stream still moves past them.
				if(FileOpenActivity.ContaninAppendix(ascFileName, ".asc") || FileOpenActivity.ContaninAppendix(ascFileName, ".ged") )
				{
					int zipReaded;
					int totalZIPReaded = 0;
					// for updating UI only
					int lapCount = 0;
			    	
					// 32,768-byte read buffer.
					int buffSize = 0x008000;
					byte[] buff = new byte[buffSize];
			    	    	

			    	// set max progress
                	MyPrefs.SendMessage(5, (int) ze.getSize(), mHandlerProgress, "");

                	// create file output stream (entry name without directories)
                	os = new FileOutputStream(destFolder + "/" + new File(ascFileName).getName());
			    	
					// unzip file
					while((zipReaded = zis.read(buff)) != -1)
					{
						// check if STOP button was pressed
        	        	if(mFinishThread)
        	        	{
        	        		// A stop request closes the current output file and returns failure
        	        		// with error code 13, leaving a partial file behind.
        	        		failed = true;
        	        		ftpError = 13;
        	        		// close output stream
        	        		os.close();
        	        		return failed; 
        	        	}
			    		os.write(buff, 0, zipReaded);
        	        	totalZIPReaded += zipReaded;
        	        	
        	        	// let progress has weak meaning 
        	        	lapCount++;
        	        	// The UI is refreshed every 43 reads, at most 43 × 32,768 = 1,409,024
        	        	// bytes apart, so the handler is not flooded.
        	        	if(lapCount % 43 == 0)
        	        	{
        	        		// update UI 
        	        		MyPrefs.SendMessage(5, (int) ze.getSize(), mHandlerProgress, "");
        	        		MyPrefs.SendMessage(1, (int) totalZIPReaded, mHandlerProgress, "");
        	   		    	MyPrefs.SendMessage(4, 0, mHandlerProgress,(getString(R.string.dialogs_Unzipping) + " " + GetSourceFileName(ed)));
        	        	}
					}     
			    	
					// close output stream
					os.close();
				}
				else
				{
					// ignored file
				}


				// close the current ZipEntry
				zis.closeEntry();					
			}

			// CLOSE ZIP FILE 
			zis.close();
			
		} catch (IOException e)
		{
			e.printStackTrace();
			ftpError = 12;
			failed = true;
		}
		
		// True means failure, following the convention of the other import helpers.
		return failed;		
	}
	
 	private boolean DownloadFiles()
 	{
 		// Stays true unless a transfer fails. A stop request returns the current value, so a stop
 		// before any failure still reports true.
 		boolean ok = true;
 		
		String sourceServer = GetSourceServer();
 		int totalTo = 0;;
 			
		// A stop set before the call skips every transfer and returns true.
		if(mFinishThread == false)
		{
	    	for(int i = 0; i < downloadList.size(); i++)
	    	{
	    		ElevData ed = downloadList.get(i);

	    		// STOP PRESSED
	    		if(mFinishThread)
	    			return ok;
	    		
	    		// ignore not to download
    			if(ed.status != STATUS_TO_DOWNLOAD)
    				continue;
    			
    			// Each file gets a byte range on one shared bar, e.g. sizes 10 MB then 15 MB give
    			// 0–10 MB and then 10–25 MB.
    			int totalFrom = totalTo;
    			totalTo += ed.size;
    			
    			// A true return from downloadFile is handled as failure, which ends the loop at
    			// that file.
    			if(ImportNavDatabase.downloadFile(DataFolderDlg.GetTempDirectory(), GetSourceFileName(ed), sourceServer, GetSourceFileName(ed), totalFrom, totalTo, mHandlerProgress, true, true, null)) 
    			{
    				ok = false;
    				break;
    			}
	    	}
		}
		
    	return ok;
 	}

 	
 	
	private boolean refactorDataTo9and30()
	{
    	// get topogrid headers
    	MyPrefs.SendMessage(1, 0, mHandlerProgress, "");
    	// The bar is reset and given a message before the long grid rebuild.
    	MyPrefs.SendMessage(5, (int) 1, mHandlerProgress, "");
    	MyPrefs.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Refactoring));
    	
    	// Headers are read first, then the 9, 30 and 60 grids are built in that order. The method
    	// returns true in every case.
    	ElevationData.readHeaders(this);
    	
    	ElevationData.create9Data(this, mHandlerProgress, 4, 1, 5);
    	
    	ElevationData.create30Data(this, mHandlerProgress, 4, 1, 5);
    	
    	ElevationData.create60Data(this, mHandlerProgress, 4, 1, 5);
    	
    	return true;
	}

	
 	private String GetNumberString(int ID)
	{
		// get editText component
		EditText txt = (EditText) findViewById(ID);
		// The comma is swapped for a point so decimal input written either way is parsed the same.
		String string = txt.getText().toString(); 
		
		// replace , to .
		return string.replace(',', '.');
	}

	private float GetCoordinate(int ID, float MaxCoord)
		{
			// Returns -1000000 as an error value for a bad format or for a value beyond ±MaxCoord;
			// callers compare against it directly.
			float coordinate;
			
			// get number	
			String string = GetNumberString(ID);
			
			// correct number
			string = NavItem.PrepareCordinateString(string);
			
			// bad format
			if(NavItem.TestCoordinate(string))
			{
				// NavItem.TestCoordinate returning true is taken as an unreadable string.
				coordinate = -1000000;
			}
			else
			{
				// convert
				coordinate = (float) NavItem.ConvertCoordinate(string);
				
				// coordinate out of range
				if(coordinate > MaxCoord || coordinate < -MaxCoord)
					coordinate = -1000000;
			}
			
			
			
			return coordinate;
		}
 	 
	

	
	
	
	
	/**
	 * Orders tiles by SRTM name, case-insensitively. Because numbers are zero-padded to two
	 * digits, this sorts by column and then row, e.g. srtm_39_02, srtm_39_03, srtm_40_02.
	 */
	class CompareList implements Comparator<ElevData>
		{
			public int compare(ElevData p1, ElevData p2)
				{
					return p1.fileNameSrtm.compareToIgnoreCase(p2.fileNameSrtm);
				}
		}

	private void SortArray()
		{
			// sort array
			CompareList cvi = new CompareList();
			Collections.sort(downloadList, cvi);			
		}
	

	/**
	 * Returns and sets <True> if there is at least one file to download
	 * @return true if there is at least one file to download
	 */
	private boolean  SetDownloadButton()
	{
		// Enables the download button and rebuilds the status text from the rows marked for
		// download.
		boolean enable = false;
		// Totals start from zero on every call, so they always match the current list.
		TotalSize = 0;
		TotalFiles = 0;

		for(int i = 0; i < downloadList.size(); i++)
		{
			ElevData ed = downloadList.get(i);
			if(ed.status == ElevDownload.STATUS_TO_DOWNLOAD)
			{
				enable = true;
				TotalSize += ed.size;
				TotalFiles++;
			}
		}
		
		// enable download button
		ImageButton bt = (ImageButton)findViewById(R.id.downloadbutton);
		if(bt != null)
			bt.setEnabled(enable);
		
		// status
		TextView text = (TextView)findViewById(R.id.filestodownload);
		// The MB figure is TotalSize / 1,000,000 + 1, e.g. 40,000,000 bytes shows 41 MB.
		if(TotalFiles == 0)
			text.setText(R.string.elevData_NoFile);
		else
			text.setText(TotalFiles + " " + getString(R.string.elevData_FilesToDownload) + " (" + (TotalSize / 1000000 + 1) + getString(R.string.unit_MB) + ")");
		
		return enable;
	}
	
	
	
	public void onCheckFilesPressed(View v)
	{
		// HIDE KEYBOARD
		HideKeyboard();

		// CHECK FILES THREAD
		CheckFilesThread();
	}

	private void CheckFilesThread()
	{
		// GET LATITUDE FROM
		float latFrom = GetCoordinate(R.id.latitudefrom, 85);
		// Each field is checked in turn; the first bad one shows its own toast and nothing else
		// runs.
		if (latFrom == -1000000)
		{
			InfoEngine.Toast(this, getString(R.string.elevData_BadLatitudeFrom), Toast.LENGTH_SHORT);
			return;
		}
		
		// GET LATITUDE TO
		float latTo = GetCoordinate(R.id.latitudeto, 85);
		if (latTo == -1000000)
		{
			InfoEngine.Toast(this, getString(R.string.elevData_BadLatitudeTo), Toast.LENGTH_SHORT);
			return;
		}
			

		// GET LONGITUDE FROM
		float lonFrom = GetCoordinate(R.id.longitudefrom, 180);
		if (lonFrom == -1000000)
		{
			InfoEngine.Toast(this, getString(R.string.elevData_BadLongitudeFrom), Toast.LENGTH_SHORT);
			return;
		}
		
		// GET LONGITUDE TO
		float lonTo = GetCoordinate(R.id.longitudeto, 180);
		if (lonTo == -1000000)
		{
			InfoEngine.Toast(this, getString(R.string.elevData_BadLongitudeTo), Toast.LENGTH_SHORT);
			return;
		}

		
     	// Latitudes are put in ascending order, since the order the user typed them does not
     	// matter there.
     	float LatitudeFrom, LatitudeTo;
     	
     	// swap latitudes
     	if(latFrom > latTo)
     	{
 			LatitudeFrom = latTo;
 			LatitudeTo = latFrom;     		
     	}
     	else
     	{
 			LatitudeFrom = latFrom;
 			LatitudeTo = latTo;
     	}
     		
     	// longitudes
     	final float LongitudeFrom = lonFrom;
     	// Longitudes keep the typed order, because from > to means the range crosses ±180 and
     	// AddFiles splits it.
     	final float LongitudeTo = lonTo;			
		
		// CHECK FILES
		FIFActivity.FixCurrentOrientation(this);
		// The list is not cleared, so new tiles are added to what is already there and duplicates
		// are skipped by name.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.elevData_CheckingFiles), getString(R.string.dialogs_PleaseWait), true);

		final float fromLat = LatitudeFrom;
		final float toLat = LatitudeTo;
		// detach list while the worker thread changes it
		adapter = null;
		setListAdapter(null);
		// AddFiles makes one HTTP request per new tile, so it runs off the UI thread; message 2
		// then rebuilds the adapter and closes the dialog.
		Thread CheckFilesThread = new Thread()
 			{
 				@Override
 				public void run()
 				{
 					// add files to list view
 					AddFiles(fromLat, toLat, LongitudeFrom, LongitudeTo);
 		    		// CLOSE PROGRESS DIALOG
 		    		MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
 				}
 			};
 			
 		CheckFilesThread.start();
	}
	

	private boolean FindFileInList(String filename, ArrayList<ElevData> list)
	{
		// Linear, case-insensitive match on the SRTM name.
		for(int i = 0; i < list.size(); i++)
		{
			ElevData ed = list.get(i);
			if(ed.fileNameSrtm.equalsIgnoreCase(filename))
				return true;
		}
		
		return false;
	}

	private String FormatNumber(int num)
	{
		// Pads one-digit values, e.g. 3 gives "03" and 39 gives "39", which keeps the tile names
		// sortable.
		if(num <= 9)
			return ("0" + num);
		else
			return ("" + num);
	}
	
    /**
     * Turns a degree box into SRTM row and column indices: rows count down from 60°N and columns
     * up from 180°W, each 5 degrees wide. The bounds are first moved 0.0001 degree inward, so a
     * bound lying on a 5-degree line does not pull in the neighbouring tile.
     */
    private void AddFiles(float LatitudeFrom, float LatitudeTo, float LongitudeFrom, float LongitudeTo)
    {
    	// move Lat, Lon to center of crossroad (for floor and ceil functions) 
    	LatitudeFrom += 0.0001;
    	LatitudeTo -= 0.0001;
    	LongitudeFrom += 0.0001;
    	LongitudeTo -= 0.0001;

    	
		// check Internet connection
    	if(MyPrefs.CheckInternetConnection((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), true) == 1)
		{
			// display info
			MyPrefs.SendMessage(47, R.string.dialogs_InternetError, mHandlerProgress, "");
		}
		else
		{
					
	    	int LatF, LatT;
	    	int LonF, LonT;
	    	
	    	// Example for 48.2..51.0: ceil(50.9999/5)=11 gives LatF 2, and floor(48.2001/5)=9
	    	// gives LatT 3, which are the tiles 50–55 and 45–50.
	    	LatF = 12 - (int) Math.ceil(LatitudeTo / 5) + 1;
	    	LatT = 12 - (int) Math.floor(LatitudeFrom / 5);   	

	    	// Example for 14.0..16.5: floor(14.0001/5)+37 = 39 and ceil(16.4999/5)+36 = 40, which
	    	// are the tiles 10–15 and 15–20 east.
	    	LonF = (int) Math.floor(LongitudeFrom / 5) + 36 + 1;
	    	LonT = (int) Math.ceil(LongitudeTo / 5) + 36;
	    		    	
	    	// add normal
	    	if(LonF <= LonT)
	    		AddFiles5(LatF, LatT, LonF, LonT); 
	    	else
	    	{
		    	// add both parts
	    		int Lon180 = (int) (Math.ceil(180.0 / 5) + 36);
	    		// Example for 170..-170: LonF 71 and LonT 2, so columns 71–72 (170–180) are added
	    		// first and then columns 1–2 (-180 to -170).
	    		AddFiles5(LatF, LatT, LonF, Lon180);
	    		Lon180 = (int) (Math.floor(-180.0 / 5) + 36 + 1);
	    		AddFiles5(LatF, LatT, Lon180, LonT);

	    	}
	    	
	
	   		// sort array
	   		SortArray();    			
		}
    }
    
    
    /**
     * Inclusive on both ranges, one addFile5 call per row and column pair.
     */
    private void AddFiles5(int LatF, int LatT, int LonF, int LonT)
	{
		// add files to list
    	for(int i = LatF; i <= LatT; i++)
    		for(int j = LonF; j <= LonT; j++)
					addFile5(i, j);
	}
    

    
    
    
	/**
	 * BASED ON <LATITUDEFROM>, <LONGITUDEFROM> ADD APROPRIATE FILE TO LIST  
	 */
    
    private void addFile5(int lafFrom5, int lonFrom5)
    {
			// The SRTM name is built as srtm_<column>_<row>.zip and works as the tile key, so a
			// tile already listed is not checked again.
			ElevData ed = new ElevData();

			// set file name
			ed.fileNameSrtm = "srtm_" + FormatNumber(lonFrom5) + "_" + FormatNumber(lafFrom5) + ".zip"; 
			
			// check if file is already in the list
			if(FindFileInList(ed.fileNameSrtm, downloadList))
				return;

			// set coordinates
			ed.latitudeFrom = 60 - lafFrom5 * 5;
			// Example: row 3, column 39 gives latitude 60-15=45..50 and longitude 38×5-180=10..15,
			// named srtm_39_03.zip.
			ed.latitudeTo =  ed.latitudeFrom + 5;
			ed.longitudeFrom = (lonFrom5 - 1) * 5 - 180;
			ed.longitudeTo = ed.longitudeFrom + 5;  
			
			// The status comes from a live HTTP check on the current source's file, so each new
			// tile costs one request.
			ed.fileNameNew = ElevationData.GetNewFileName(ed, "zip");
			
			// check if file exists in server
			ed.status = CheckIfFileExists(ed);
			
			// not imported file
			ed.importedFile = null;
			
			downloadList.add(ed);               
    	
    }
    
    private int CheckIfFileExists(ElevData ed)
	{
    	URL url;
		try
			{
				// SET URL 
				url = new URL(GetURLPathForDownload(ed));
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				return STATUS_NOT_FOUND; 
			}
		HttpURLConnection urlConnection;
		try
		{
			// Any HTTP status other than 200 means not found with size 0; a 200 stores the content
			// length, which HttpURLConnection gives as -1 when unknown.
			urlConnection = (HttpURLConnection) url.openConnection();
			if (urlConnection != null)
				{
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					// set timeout to 25 secs
					urlConnection.setConnectTimeout(25000);
					urlConnection.setReadTimeout(25000);
	
					urlConnection.connect();
					// Connect and read each wait up to 25 seconds; timeouts and other I/O errors
					// fall through to STATUS_NOT_FOUND.
					if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
						{
							// file not found
							ed.size = 0;
							return STATUS_NOT_FOUND;
						}
					else
						{
							// file found
							ed.size = urlConnection.getContentLength();
							// A tile found on the server is marked for download at once.
							return STATUS_TO_DOWNLOAD;
						}
				}
		} catch (SocketTimeoutException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		
		return STATUS_NOT_FOUND;
	}


    

    /**
     * ADD ALREADY IMPORTED FILES TO LIST
     * @return true if the data directory does not exist
     */
    private boolean AddAlreadyDownloadedToList(ArrayList<ElevData> list)
    {
    	// The directory is created first, so the true result happens only if it still cannot be
    	// made.
    	File dir = new File(DataFolderDlg.GetElevDataDirectory3());
    	dir.mkdirs();
    	
    	// Files that fail to read their coordinates are skipped and do not stop the scan.
    	if(dir.exists())
    	{
    		for(File child : dir.listFiles()) 
    		{
    		    if(child.isFile() && FileOpenActivity.ContaninAppendix(child.getAbsolutePath(), ".ged"))
    		    {
    		    	// ITS LEGAL FILE
    		    	
    		    	double[] FromCoord = new double[4];
    		    	
    		    	// Only .ged files of exactly this length are listed; others are ignored.
    		    	if(child.length() == 72000278)
    		    	{
        		    	try
						{
							ElevationData.ReadCoordinatesFrom(child, FromCoord);
						} catch (IOException e)
						{
							e.printStackTrace();
							continue;
						} catch (ClassNotFoundException e)
						{
							e.printStackTrace();
							continue;
						}
    		    		
    		    		
    		    		// compute file name
    		    		int LatF = 12 - (int)(FromCoord[2] / 5);
    		    		// The row comes from the stored latitude-from and the column from the
    		    		// longitude-to, e.g. 45 and 15 give row 3 and column 39, the same
    		    		// srtm_39_03.zip that addFile5 builds.
    		    		int LonF = (int)(FromCoord[1] / 5) + 36;
    		    		
    		    		ElevData ed = new ElevData();
    		    		ed.fileNameSrtm = "srtm_" + FormatNumber(LonF) + "_" + FormatNumber(LatF) + ".zip";
    		    		
    		    		// file already in list
    		    		if(FindFileInList(ed.fileNameSrtm, list))
    		    			continue;
        		    	   			
    		    		// set coordinates
    					ed.latitudeFrom = (int) FromCoord[2];
    					ed.latitudeTo = (int) FromCoord[3];
    					ed.longitudeFrom = (int) FromCoord[0]; 
    					ed.longitudeTo = (int) FromCoord[1]; 
    					ed.status = STATUS_IMPORTED;
    					ed.size = 0;
    					ed.importedFile = child;
    					
    					list.add(ed);
    		    	}
    		    }
    		}

    		// sort array
    		if(list.size() != 0)
    			Collections.sort(list, new CompareList());     		
    	}
    	else
    	{
    		return true;
    	}
    	
    	return false;
    }
    

    
    
    // list adapter for elevation tiles
    class ElevAdapter extends ArrayAdapter<ElevData>
	{
		ElevAdapter()
		{
			// Backed directly by downloadList, so it must only be notified on the UI thread after
			// that list changes.
			super(ElevDownload.this, R.layout.elevdownloadrow, downloadList);
		}

		public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = convertView;

				// Recycled rows are reused, and each one is inflated only when none is passed in.
				if (row == null)
				{
					LayoutInflater inflater = getLayoutInflater();
					row = inflater.inflate(R.layout.elevdownloadrow, parent, false);
				}

				// fill textLabel
				ElevData ed = downloadList.get(position);
				TextView label;
				
				label = (TextView) row.findViewById(R.id.filenamelabel);
				label.setText(ed.fileNameSrtm);

				label = (TextView) row.findViewById(R.id.latfrom);
				label.setText(GetCoordinateString(ed.latitudeFrom, "N", "S"));
				
				label = (TextView) row.findViewById(R.id.latto);
				label.setText(GetCoordinateString(ed.latitudeTo, "N", "S"));

				label = (TextView) row.findViewById(R.id.lonfrom);
				label.setText(GetCoordinateString(ed.longitudeFrom, "E", "W"));

				label = (TextView) row.findViewById(R.id.lonto);
				label.setText(GetCoordinateString(ed.longitudeTo, "E", "W"));	
				
				label = (TextView) row.findViewById(R.id.filenamesize);
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				
				String string;		
				switch(ed.status)
				{
					case STATUS_IMPORTED:
						string = getString(R.string.elevData_Imported);
						icon.setImageResource(R.drawable.ok);
						break;
					
					case STATUS_TO_DOWNLOAD:
						icon.setImageResource(R.drawable.download);
						// Size in whole MB, rounded up by adding one, e.g. 25,300,000 bytes shows
						// 26 MB.
						string = ((1 + ed.size / 1000000) + " " + getString(R.string.unit_MB));
						break;
						
					case STATUS_NOT_FOUND:
						string = getString(R.string.elevData_NotAvailable);
						icon.setImageResource(R.drawable.notfound);
						break;
						
					default:
						string = getString(R.string.elevData_NotAvailable);
						icon.setImageResource(R.drawable.error);
						break;
				}
				
				label.setText(string);
				
				return (row);
			}
	}
    
	
	public void onCancelPressed(View v)
	{
		// Leaves through the normal back handling.
		onBackPressed();
	}
	
	
	public void restartInfo()
	{
		// Shown after a successful import; OK returns RESULT_OK to the caller and finishes.
		FIFActivity.playSound(this, R.raw.downloading_finished, false);
		
		// Info text
		MessageDlg dlg = new MessageDlg(this, null,
		// OK PRESSED
		new MessageDlg.OKListener()
		{
			public void okPressed(String edit)
			{
				FIFActivity.mEnableWriteFinishTime = false;

				// OK

				Intent data = new Intent();
				// The empty result intent still has to be set, so the caller receives RESULT_OK.
				setResult(RESULT_OK, data);
				// restart FIF
				finish();
			} 		
		},
		mHideUI);
		dlg.setTitle(R.string.FIFActivity_ImportOK);
	   	dlg.setMessage(R.string.dialogs_AppWillBeRestarted);
	   	dlg.setTitleIcon(R.drawable.info);
	   	if(!isFinishing())
	   		dlg.show();
	}
	
	/**
	 * Returns server URL of the current source
	 */
	private String GetSourceServer()
	{
		String serverName;
		
    	// Unknown mSource values fall back to the primary server, as in the next two methods.
    	switch(mSource)
    	{
    		default:
    		case NEW_DATA:
    			serverName = HTTP_SERVER_NEWDATA;
			break;
			
    		case SRTM:
    			serverName = HTTP_SERVER_SRTM;
    			break;
    	}
    	
    	return serverName;
	}

	
	/**
	 * Returns file name to save to
	 */
	private String GetSourceFileName(ElevData ed)
	{
		String fileName;
		
    	// Also the name the file is saved under in the temp directory and then read back by
    	// UnzipFile.
    	switch(mSource)
    	{
    		default:
    		case NEW_DATA:
    			fileName = ed.fileNameNew;
			break;
			
    		case SRTM:
    			fileName = ed.fileNameSrtm;
    			break;
    	}
    	
    	return fileName;
	}


	/**
	 * Returns URL PATH
	 */
	private String GetURLPathForDownload(ElevData ed)
	{
		String path;
		
    	// Same rule as ShowURL; used by CheckIfFileExists to probe each tile.
    	switch(mSource)
    	{
    		default:
    		case NEW_DATA:
    			path =  HTTP_SERVER_NEWDATA + "/" + ed.fileNameNew;
			break;
			
    		case SRTM:
    			path = HTTP_SERVER_SRTM + "/" + ed.fileNameSrtm;
    			break;
    	}
    	
    	return path;
	}


	
	public void onGPSPressed(View v)
	{
		// -1000000 in NavigationEngine.currLatitude means there is no position fix yet.
		if(NavigationEngine.currLatitude == -1000000)
		{
			InfoEngine.Toast(this, getString(R.string.dialogs_noGPSFix), Toast.LENGTH_LONG);
		}
		else
			FillArea();		
	}

	
	private void FillArea()
	{
		// The dialog starts at the current position; its callback writes the chosen box into the
		// four fields.
		SelectArea dialog = new SelectArea(this, (float) NavigationEngine.currLatitude, (float) NavigationEngine.currLongitude, 
			new SelectArea.OnSetAreaListener()
			{
				public void AreaSet(float latitude, float longitude, float radiusMetres)
				{
					//HIDE KEYBOARD
		        	HideKeyboard();
	        	
					// get coordinate
					CoordArea ca = NavigationEngine.GetCoordinatesArea(latitude, longitude, radiusMetres);
					
					// A null area shows a toast through the handler and leaves the fields
					// unchanged.
					if(ca == null)
					{
						MyPrefs.SendMessage(47, R.string.elevData_BadCoordinates, mHandlerProgress, "");
					}
					else
					{
						// Clamps to ±85 degrees latitude, the same limit CheckFilesThread applies
						// when parsing the fields back.
						ca.SetLatitudeLimits(85);
						
						// SET COORDINATES
						 SetCoordinate(R.id.latitudefrom, ca.minLat);
				         SetCoordinate(R.id.latitudeto, ca.maxLat);
				        
				         SetCoordinate(R.id.longitudefrom, ca.minLon);
				         SetCoordinate(R.id.longitudeto, ca.maxLon); 
							
	        			 // CHECK FILES
				         CheckFilesThread();
					}
				}
			},
			mHideUI);
		
		if(!isFinishing())
			dialog.show();
	}
	
	
	private void SetCoordinate(int id, float coordinate)
	{
		TextView text = (TextView) findViewById(id);
		// Writes in the user's coordinate unit so GetCoordinate can parse the field back in
		// CheckFilesThread.
		text.setText(MyPrefs.ConvertCoordinate((float) coordinate, FIFActivity.mCoordinateUnit, true));
	}
	
	/**
	 * SHOW MENU
	 * @param v
	 */
	public void onOptionMenuPressed(View v)
	{
		prepareOptionsMenu(false);     
	}




	/**
	 * Switches the download source and reloads the list
	 * @param id
	 */
	public void onSourceMenuClick(int id)
	{
		// Unknown ids select the primary source.
		switch(id)
    	{
    		default:
    		case R.id.primarySource:
    			mSource = NEW_DATA;
			break;
			
    		case R.id.srtmSource:
    			mSource = SRTM;
    			break;
    	}

		// FILL LISTBOX
    	FIFActivity.FixCurrentOrientation(this);
		// Switching source rebuilds the list from imported tiles only, because tiles marked for
		// download were checked against the other server.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		// detach list while the worker thread changes it
		adapter = null;
		setListAdapter(null);
		
 		Thread CheckFilesThread = new Thread()
 			{
 				@Override
 				public void run()
 				{
					// Runs on the worker thread while the adapter is detached; message 2 rebuilds
					// it.
					downloadList.clear();
		    		AddAlreadyDownloadedToList(downloadList); 					
		    			    	
		    		// CLOSE PROGRESS DIALOG
		    		MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
 				}
 			};
 			
 		CheckFilesThread.start();
	}



	public void onMapPressed(View view)
	{
		Intent intent = new Intent(this, ElevDownloadMapSelect.class);
		StringBuffer buff;
		
		// Room for about 12 characters per tile; StringBuffer grows if more are needed.
		int size = downloadList.size();
		buff = new StringBuffer(12 * 1 + (12 * size));
		
		boolean added = false;
		for(int i = 0; i < size; i++)
    	{
    		ElevData ed = downloadList.get(i);
    		
    		// ignore not found
			if(ed.status == STATUS_NOT_FOUND)
				continue;
			

    		// Tiles are separated by single spaces, and rows with STATUS_NOT_FOUND are left out.
    		if(added)
    			buff.append(" ");
    		
    		// Each tile is sent as "lon;lat;status", e.g. "10;45;10 15;45;12".
    		buff.append(ed.longitudeFrom + ";" + ed.latitudeFrom + ";" + ed.status);
    		added = true;
    	}
    	
		intent.putExtra("Tiles", buff.toString());
		startActivityForResult(intent, MAP_SELECT_ACTIVITY);
	}









	private void changeTilesFromMapActivity(String tiles)
	{
		// Results shorter than 3 characters are treated as empty and change nothing.
		if(tiles.length() < 3)
			return;
			
		// Splits on single spaces to match the format built in onMapPressed.
		String[] tilesArray = tiles.split("[ ]");
		
		mapTilesProcessThread(tilesArray);		
	}

	
	private void mapTilesProcessThread(final String[] tilesArray)
		{
			FIFActivity.FixCurrentOrientation(this);
			
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);
			// detach list while the worker thread changes it
			adapter = null;
			setListAdapter(null);
			
			Thread thread = new Thread()
				{
					@Override
					public void run()
						{
							// check Internet connection
							ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);					
							// Without a connection it shows a toast, and message 2 restores the
							// adapter and closes the dialog without changing the list.
							if(MyPrefs.CheckInternetConnection(cm, true) == 1)
							{
								// display info
								MyPrefs.SendMessage(47, R.string.dialogs_InternetError, mHandlerProgress, "");
								MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
								return;
							}
							
							
							
							for(int i = 0; i < tilesArray.length; i++)
							{
								// Each token is "lon;lat;status"; tokens without exactly three
								// parts are skipped.
								String[] XYS = tilesArray[i].split("[;]");
								
								if(XYS.length != 3)
									continue;
									
								int X = Integer.valueOf(XYS[0]);
								int Y = Integer.valueOf(XYS[1]);
								int S = Integer.valueOf(XYS[2]);
								
								// Only the download and delete states act; any other status leaves
								// the tile as it is.
								switch(S)
								{
									// add file
									case STATUS_TO_DOWNLOAD:
										addFile(Y, X);
									break;
									
									// delete file
									case STATUS_TO_DELETE:
										deleteFile(Y, X);
									break;
								}
							}
				    			    					
				    		
							// Message 55 then refreshes the list and starts the download when
							// anything is marked.
							SortArray();
				    		// REFRESH UI
							MyPrefs.SendMessage(55, 0, mHandlerProgress, "");
							}
						};
					
					thread.start();
	}
	
	/**
	 * Adds file to the list
	 * @param latitudeFrom
	 * @param longitudeFrom
	 */
	private void addFile(int latitudeFrom, int longitudeFrom)
	{
    	int LatF, LonF;
    	
    	// Both divisions are integer, so ceil and floor get whole numbers. For the multiples of 5
    	// the map sends, 45 gives 50/5=10 and LatF 3 (45–50), and 10 gives 2+37=39 (10–15).
    	LatF = 12 - (int) Math.ceil((latitudeFrom + 5) / 5) + 1;
    	LonF = (int) Math.floor(longitudeFrom / 5) + 36 + 1;

		addFile5(LatF, LonF);
	}


	/**
	 * returns possition of file in list
	 * @param latitudeFrom
	 * @param longitudeFrom
	 * @return -1 if not in list, position otherwise
	 */
	private int findItemByFromCoord(int latitudeFrom, int longitudeFrom)
	{
		int size = downloadList.size();
		// Matches on the lower latitude and longitude corner, the same pair the map sends back.
		for(int i = 0; i < size; i++)
		{
    		ElevData ed = downloadList.get(i);
    		if(ed.latitudeFrom == latitudeFrom && ed.longitudeFrom == longitudeFrom)
    			return i;
		}
				
		return -1;
	}


	/**
	 * deletes already imported file
	 * @param latitudeFrom
	 * @param longitudeFrom
	 * @return always true
	 */
	private boolean deleteFile(int latitudeFrom, int longitudeFrom)
	{
		int index = findItemByFromCoord(latitudeFrom, longitudeFrom);
		
		// delete imported file
		ElevData ed = downloadList.get(index);
		// Only imported tiles are removed, and only after the file itself was deleted; other rows
		// stay.
		if(ed.status == STATUS_IMPORTED)
		{
			if(ed.importedFile.delete())
			{
				// delete from list
				downloadList.remove(index);
			}
		}
		return true;
	}


	/**
	 * checks Internet connection and shows the map for selecting tiles
	 */
	private void checkInternetConnectionThread()
		{
	   	// FILL LISTBOX
        mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
        
         		// Startup check: with no connection, message 57 shows the notice; otherwise
         		// message 58 opens the tile map.
         		Thread CheckFilesThread = new Thread()
         			{
         				@Override
         				public void run()
         				{
							// check Internet connection
							ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);					
							if(MyPrefs.CheckInternetConnection(cm, true) == 1)
							{
								// display info
								MyPrefs.SendMessage(57, 0, mHandlerProgress, "");
							}
							else
							{
								// display MAP FOR SELECTING TILES
								if(mShowMapAtTheStartup)
								{
									// Queued before message 2, so on the UI thread the map is
									// launched before the waiting dialog is dismissed.
									MyPrefs.SendMessage(58, 0, mHandlerProgress, "");										
								}
							}						
							
			    		    // CLOSE PROGRESS DIALOG
				    		MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
         				}
         			};
		
         		CheckFilesThread.start();		
	}
    }
