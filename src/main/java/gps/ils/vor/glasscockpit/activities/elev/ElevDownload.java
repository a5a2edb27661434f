/*
 * Lets the user pick 5-by-5-degree elevation tiles, either by typed coordinate bounds, a
 * centre-and-radius area or a map screen, and checks each tile on one of two HTTPS servers. It
 * then downloads the chosen tiles, unpacks or converts them, and rebuilds the derived elevation
 * data. The UI thread owns downloadList and the ElevAdapter that shows it. Worker threads fill or
 * rebuild that list and report back through mHandlerProgress with numeric message codes; every
 * worker ends by sending code 2 or 55, which refreshes the list and dismisses the progress dialog
 * opened before it started. Static fields carry import progress and totals between threads and
 * across a screen rotation, and already imported tiles are found by scanning the elevation data
 * directory for .ged files.
 */
package gps.ils.vor.glasscockpit.activities.elev;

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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.elev.ElevTile;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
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

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity whose list rows are ElevTile entries; each entry's status decides its icon, its context
 * menu and whether it counts towards the download.
 */
public class ElevDownload extends ListActivity {
	/**
	 * When set, a reachable connection at startup opens the map selector at once (message 58), and
	 * cancelling that map with nothing pending leaves the activity.
	 */
	private static boolean mShowMapAtTheStartup = true;

	private static final String FINISH_WITH_RESTART = "FinishWithRestart";
	public static final int MAP_SELECT_ACTIVITY = 10001;
 
	// Tile status
	public static final int STATUS_NOT_SELECTED = 0;
	/**
	 * Statuses 10 to 13 are also the numbers written into and read back from the "Tiles" string
	 * exchanged with the map selector.
	 */
	public static final int STATUS_TO_DOWNLOAD = 10;
	public static final int STATUS_NOT_FOUND = 11;
	public static final int STATUS_IMPORTED = 12;
	public static final int STATUS_TO_DELETE = 13;

	private static final String HTTP_SERVER_SRTM = "https://www.elevation-data.example/downloads/elev/srtm";		// SRTM
	private static final String HTTP_SERVER_NEWDATA = "https://www.elevation-data.example/downloads/elev/newdata";
	/**
	 * NEW_DATA and SRTM are the two values of mSource, which picks the server, the remote file
	 * name and the import path (plain unzip versus unzip plus conversion).
	 */
	private static final int NEW_DATA = 1;
	private static final int SRTM = 2;

	public int mSource = NEW_DATA;

	// Menu item
    private static final int MENUITEM_DELETE = 10000;
    /**
     * Context menu ids are offset from MENUITEM_DELETE so they stay apart from the resource ids
     * used by the options menu.
     */
    private static final int MENUITEM_DELETE_IMPORTED = MENUITEM_DELETE+1;
    private static final int MENUITEM_SHOW_URL = MENUITEM_DELETE+2;

	/**
	 * These statics are written by the download worker and read by the UI thread, and onCreate
	 * restores them from SavedState after a rotation.
	 */
	private static boolean mIsInImport = false;					// Import is in process
	/**
	 * Polled by downloadFiles and by the unzip loop between buffer writes; the progress dialog's
	 * Cancel and Back set it, and downloadThread clears it when a new run starts.
	 */
	public static boolean mFinishThread = false;    			// End thread if user cancel
	private static int mProgressMax = 0;						// Progress max data

	/**
	 * Shared by every long operation; the handler's refresh path dismisses it and sets it to null,
	 * so each worker must end with message 2 or 55.
	 */
	static ProgressDialog mProgressDialog;
	static int totalDownloaded;
	int ftpError;

    private boolean mHideUI = false;

    // Saved state
    public class SavedState {					// info about variables that we need to save before screen rotation
    	/**
    	 * The fields below carry the list, the adapter and the import flags from
    	 * onRetainNonConfigurationInstance to the next onCreate, so a rotation during a download
    	 * keeps its progress dialog and rows.
    	 */
    	public boolean mChangeOrientation = false;
    	ArrayList<ElevTile> mDownloadList;
    	public boolean mIsInImport = false;
    	public boolean mFinishThread = false;
    	public int mProgressMax = 0;
    	ElevAdapter mAdapter = null;
    }

    // Adapter
	ElevAdapter adapter = null;				// array adapter

    // List of downloaded
	ArrayList<ElevTile> downloadList = new ArrayList<ElevTile>();

    // process list data
	 Handler mHandlerProgress = new Handler() {
		 // Runs on the UI thread. Codes 5, 1 and 4 set the progress maximum, value and text; 48
		 // and 47 take a string resource id from the total key; 3 toasts the text; 57 reports no
		 // internet and finishes; 58 opens the map; 2 and 55 refresh the list.
		 public void handleMessage(Message msg) {
			 String string = msg.getData().getString("message");
			 if (string == null) string = "";
			 // The refresh is done after the switch so that codes 2 and 55 share one path: create
			 // or notify the adapter, dismiss the dialog, recount the totals.
			 boolean refresList = false;
			 boolean startDownload = false;
			 switch(msg.what) {
			 	case 5:		// Set progress max
					mProgressMax = msg.getData().getInt("total");
					if (mProgressDialog != null) {
						mProgressDialog.setMax(mProgressMax);
					}
					break;
				case 1:		// Set progress
					if (mProgressDialog != null) {
						// Only messages that carry a total key move the bar, so code 1 without
						// that key leaves the progress unchanged.
						if (msg.getData().containsKey("total")) { // Download data
							int step = msg.getData().getInt("total");
							mProgressDialog.setProgress(step);
						}
					}
					break;
				case 4:		// Set text
					 if (mProgressDialog != null) mProgressDialog.setMessage(string ); 	// Set text for new process
					break;
				case 48:	// Set text from string resource
					 if (mProgressDialog != null) mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
					break;
				case 2:		// Refresh list
					refresList = true;
					break;
				case 55:	// Refresh list and start download of the selected tiles
					refresList = true;
					startDownload = true;
					break;
				case 47:	// Toast from string resource
					InfoEngine.Toast(ElevDownload.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG );
					break;
				case 3:		// Toast with text
					InfoEngine.Toast(ElevDownload.this, string, Toast.LENGTH_LONG );
					break;
				case 57:        		// Internet is not reachable
					Tools.displayNoInternetAndFinish(ElevDownload.this, 0, mHideUI);
					break;
				case 58: // Show map on start
					onMapPressed(null);
					break;
				default:
					break;
			 }

			if (refresList) {
				if (adapter == null) {
					adapter = new ElevAdapter();
					setListAdapter(adapter);
				}
				else adapter.notifyDataSetChanged();

				 if (mProgressDialog != null) {
					 // Dismiss can throw if the dialog's window is already gone, for example after
					 // a rotation; the exception is ignored so the list still refreshes.
					 if ( mProgressDialog.isShowing())
						 try {
							 mProgressDialog.dismiss();
							 mProgressDialog = null;
						 } catch ( Exception e ) {}
				 }

				 // SetDownloadButton runs first so TotalSize and TotalFiles are fresh before
				 // downloadThread checks the free space; a 55 with no tile left to download starts
				 // nothing.
				 boolean doDownload = SetDownloadButton() && startDownload;

				 // The download worker sends FINISH_WITH_RESTART as its final text, so a finished
				 // import shows the restart dialog instead of starting another download.
				 if (string.equalsIgnoreCase(FINISH_WITH_RESTART)) {
					 restartInfo();
				 } else if ( doDownload ) {
					 downloadThread();
				 }
			 }
		}
	};

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
		FIFActivity.FixCurrentOrientation(this);

        setContentView(R.layout.activity_elev_download);
        // Non-null only when this instance replaces one destroyed by a configuration change.
        SavedState ss = (SavedState)getLastNonConfigurationInstance();

		Tools.SetListDivider(this, getListView());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				FIFActivity.LongTapAction(100, ElevDownload.this);
				onCreateCustomContextMenu(position);

				return true;
			}
		});

		ImageButton ib = (ImageButton)findViewById(R.id.downloadbutton);
		// Disabled until SetDownloadButton finds at least one tile with STATUS_TO_DOWNLOAD.
		if (ib != null) ib.setEnabled(false);

	    // A fresh start lists the tiles already on disk; a recreated instance takes over the old
	    // list and adapter, and if an import is still running it re-opens the progress dialog and
	    // re-sends the saved maximum through the handler.
	    if ( ss == null ) {
			ShowIntroDlg();
	    	AddAlreadyDownloadedToList(downloadList);
	    } else {
	    	downloadList = ss.mDownloadList;
	   		SetDownloadButton();
    		mFinishThread = ss.mFinishThread;
    		mIsInImport = ss.mIsInImport;
    		mProgressMax = ss.mProgressMax;
		    adapter = ss.mAdapter;
		    if (adapter != null) setListAdapter(adapter);

			if ( mIsInImport ) {
				ShowImportProgressDialog();
				Tools.SendMessage(5, mProgressMax, mHandlerProgress, "");
			}
	    }

	    // Covers both a fresh start and a SavedState without an adapter, so the list view always
	    // has an adapter backed by downloadList.
	    if (adapter == null) {
	    	adapter = new ElevAdapter();
	    	setListAdapter(adapter);
	    }

		// Runs on each creation, rotation included; its final message 2 builds or refreshes the
		// list and closes the dialog it opens.
		checkInternetConnectionThread();
	}

	/**
	 * Hands the same list and adapter objects to the next instance; the adapter is backed by
	 * downloadList, so the two must move together.
	 */
	public Object onRetainNonConfigurationInstance() {
		SavedState ss = new SavedState();
		ss.mChangeOrientation = true;
		ss.mDownloadList = downloadList;
		ss.mIsInImport = mIsInImport;
		ss.mFinishThread = mFinishThread;
		ss.mProgressMax = mProgressMax;
		ss.mAdapter = adapter;
		return (ss);
	}

    // Prepare options menu
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	prepareOptionsMenu(true);
	    // Returning false keeps the system menu closed; the custom menu dialog opened above is
	    // shown instead.
	    return(false); // no standard items
    }

	private void prepareOptionsMenu(boolean long_tap_action) {
		if ( long_tap_action )
			FIFActivity.LongTapAction(100, this);

		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setColumnNum(2, 2);
		cm.setInteligentLandscape( true );


		// Nothing opens when the menu resource fails to load or yields no items.
		if ( !cm.createMenu(R.menu.elev_download_menu)) return;

		if ( cm.getItemNum() <= 0 ) return;

		// Marks the active source so the menu shows which server is in use.
		if ( mSource != SRTM ) {
			cm.findItem(R.id.primarySource).setSelected(true);
		} else {
			cm.findItem(R.id.srtmSource).setSelected(true);
		}

		openOptionsCustomMenu(cm);
	}

	private void openOptionsCustomMenu(CustomMenu cm) {

		// Guards against stacking a second menu dialog when the menu is requested twice quickly.
		if ( CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg customMenu = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
			public void menuItemPressed(int menuItemID, int item_position) { onCustomMenuItemPressed(menuItemID, item_position); }
		},
				new CustomMenuDlg.OnDetachedFromWindow() {
					public void detachedFromWindow() {
					}
				},  mHideUI);
		customMenu.setTitleBarVisibility(1);
		if ( isFinishing()) return;

		customMenu.show();
	}

	/**
	 * The two source items reload the list for that server; center_and_radius opens the area
	 * dialog.
	 */
	private void onCustomMenuItemPressed(int menuItemID, int item_position) {
		switch (menuItemID) {
			case R.id.primarySource:
				onSourceMenuClick(R.id.primarySource);			// New data
			break;
			case R.id.srtmSource:
				onSourceMenuClick(R.id.srtmSource);			// SRTM
			break;
			case R.id.center_and_radius:
				FillArea();
			break;
		}
    }

	/**
	 * Offers Show URL only for tiles still to download; imported tiles get a delete that removes
	 * the file, the others a delete that only drops the row.
	 */
	public void onCreateCustomContextMenu(int position) {
		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setInteligentLandscape( true );

		ElevTile su = downloadList.get(position);
		switch ( su.status ) {
			case STATUS_TO_DOWNLOAD:
				cm.addMenuItem(MENUITEM_SHOW_URL, -1, getString( R.string.TopoMapDownload_ShowURL ), "", R.drawable.icon_url_white);
				cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				break;
			case STATUS_IMPORTED:
				cm.addMenuItem(MENUITEM_DELETE_IMPORTED, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				break;
			default:
				cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				break;
		}

		if (cm.getItemNum() <= 0) return;

		openCustomContextCustomMenu(cm, position);
	}

	private void openCustomContextCustomMenu(CustomMenu cm, int position) {
		if ( CustomMenuDlg.isAlreadyOpened()) return;
		CustomMenuDlg customMenu = new CustomMenuDlg(this, cm, position, new CustomMenuDlg.OnMenuItemClickListener() {
			public void menuItemPressed(int menuItemID, int pos) { onContextMenuItemPressed(menuItemID, pos); }
		},
			new CustomMenuDlg.OnDetachedFromWindow() {
				public void detachedFromWindow() { }
			}, mHideUI);
		customMenu.setTitleBarVisibility(1);
		if (isFinishing()) return;

		customMenu.show();
	}

	/**
	 * pos is the row index captured when the menu opened; MENUITEM_DELETE removes the row without
	 * touching the disk, while MENUITEM_DELETE_IMPORTED asks for confirmation before
	 * DeleteImported removes the file.
	 */
	private void onContextMenuItemPressed(int menuItemID, int pos) {
		ElevTile su = downloadList.get(pos);
		switch (menuItemID)
		{

			case MENUITEM_DELETE_IMPORTED:
				MessageDlg msgDlg = new MessageDlg( ElevDownload.this, new MessageDlg.CancelListener() {
					public void cancelPressed() { }
				}, new MessageDlg.OKListener() {
					public void okPressed(String value) { DeleteImported(pos); }
				}, mHideUI);
				msgDlg.setTitle( R.string.dialogs_Delete );
				msgDlg.setMessage( R.string.elevData_Delete );
				msgDlg.setTitleIcon(R.drawable.stop);
				if ( isFinishing()) break;
				msgDlg.show();
				break;
			case MENUITEM_DELETE:
				downloadList.remove(pos);
				adapter.notifyDataSetChanged();
				SetDownloadButton();
				break;
			case MENUITEM_SHOW_URL:
				ShowURL(pos);
				break;
		}
	}

	/**
	 * Hides the keyboard from all four coordinate fields, because it may be attached to any of
	 * them when a check starts.
	 */
	public void HideKeyboard() {
   		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
   		imm.hideSoftInputFromWindow(findViewById(R.id.latitudefrom).getWindowToken(), 0);
   		imm.hideSoftInputFromWindow(findViewById(R.id.latitudeto).getWindowToken(), 0);
   		imm.hideSoftInputFromWindow(findViewById(R.id.longitudeto).getWindowToken(), 0);
   		imm.hideSoftInputFromWindow(findViewById(R.id.longitudefrom).getWindowToken(), 0);
   		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch ( requestCode ) {
 			case MAP_SELECT_ACTIVITY:
    			FIFActivity.FixCurrentOrientation(this);
    			// The map returns its selection as a "Tiles" extra in the same "lon;lat;status"
    			// format that onMapPressed sends.
    			if ( resultCode == RESULT_OK ) {
    				Bundle extras = data.getExtras();
    				change_elev_tiles(extras.getString("Tiles"));
    			} else {
    				// Cancelling the startup map with nothing queued closes the activity through
    				// onCancelPressed.
    				if ( mShowMapAtTheStartup ) {
    					if ( !SetDownloadButton() ) onCancelPressed(null);
    				}
    			}
    			break;
    		default:
				break;
        }
    }

	// ShowURL
	public boolean ShowURL(int pos) {
		try {
			String item;
			ElevTile su = downloadList.get(pos);
			// The URL is built the same way as in getURLPathForDownload: the server for the
			// current source, then that source's file name.
			if ( mSource == NEW_DATA ) item = HTTP_SERVER_NEWDATA + "/" + su.fileNameNew;
			else item = HTTP_SERVER_SRTM + "/" + su.fileNameSrtm;
			MessageDlg msgDlg = new MessageDlg( this, new MessageDlg.CancelListener() {
				public void cancelPressed() { }
			}, new MessageDlg.OKListener() {
				// value is the text in the dialog's edit field, so whatever is shown, edited or
				// not, is copied to the clipboard.
				public void okPressed(String value) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text", value);
					clipboard.setPrimaryClip(clip);
					InfoEngine.Toast(ElevDownload.this, R.string.dialogs_TextCopied, Toast.LENGTH_LONG);
				}
			}, mHideUI);
			msgDlg.setTitle( R.string.dialogs_SourceURL );
			msgDlg.setEdit( item );
			msgDlg.setTitleIcon(R.drawable.info);
			msgDlg.setOKIcon( R.drawable.icon_copy_black);
			if ( isFinishing()) return(true);
			msgDlg.show();
		} catch (Exception e) {
		}
		return(true);
	}

	/**
	 * The row is removed only when the file is really deleted, so a failed delete leaves the tile
	 * listed as imported.
	 */
	private void DeleteImported(int pos) {
		ElevTile su = downloadList.get(pos);
		File f = su.importedFile;
		if (f.delete()) {
			downloadList.remove(pos);
			adapter.notifyDataSetChanged();
			SetDownloadButton();
		}
	}

	// GetCoordinateString
	private String GetCoordinateString(int coordinate, String positive, String negative) {
		// Signs become hemisphere prefixes: 45 gives "N45", -10 with "S" gives "S10", and 0 gives
		// a bare "0".
		if ( coordinate == 0 ) return("0");
		if ( coordinate > 0 ) return(positive + coordinate);
		else return(negative + (-coordinate));
	}

	// CheckNeededSpace
	private boolean CheckNeededSpace() {
		// Returns true when space is short, which makes downloadThread abort. For 2 files
		// totalling 50,000,000 bytes the need is 50,000,000 + 300,000,000 + 2*73,000,000 =
		// 496,000,000 bytes, shown as 496 MB.
		long lNeededSpace = TotalSize + (long)300000000 + (TotalFiles*(long)73000000);
		if ( Tools.GetFreeSpace() < lNeededSpace ) {
			Tools.SendMessage(3, 0, mHandlerProgress, getString(R.string.elevData_NoSpace1) + " " + lNeededSpace / 1000000 + getString(R.string.elevData_NoSpace2) + " " + (int)(Tools.GetFreeSpace()/1000000) + getString(R.string.unit_MB));
			return(true);
		}
		return(false);
	}

	// ShowImportProgressDialog
	private void ShowImportProgressDialog() {
		  // Back and Cancel only raise mFinishThread; the dialog stays up until the worker
		  // finishes and its final refresh message dismisses it.
		  mProgressDialog = new ProgressDialog(ElevDownload.this) {
			  public void onBackPressed() {
				  mFinishThread = true;
			  }
		  };
		  mProgressDialog.setButton( ProgressDialog.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel), new android.content.DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  mFinishThread = true;
			  }
		  });
		  mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		  // The bar spans all pending bytes because downloadFiles reports cumulative offsets
		  // across files; the value comes from the last SetDownloadButton call.
		  mProgressMax = (int)TotalSize;
		  mProgressDialog.setMax( (int)TotalSize );
		  mProgressDialog.setMessage( getString(R.string.elevData_Downloading) );
		  mProgressDialog.setCancelable(false);
		  if ( isFinishing()) return;
		  mProgressDialog.show();
	}

	// OnDownloadPressed
	public void onDownloadPressed(View view) {
		downloadThread();
	}

	private void downloadThread() {
		if ( CheckNeededSpace() ) return;

		ShowImportProgressDialog();

		new Thread() {
		    @Override
			public void run() {
		    	// Order matters: all downloads first, then unpack or convert for the chosen
		    	// source, then the derived data, and the temp directory is always emptied, even
		    	// after a failed download.
		    	mFinishThread = false;
		    	mIsInImport = true;
		    	if ( downloadFiles()) {
					if ( mSource != SRTM ) {
			   	    	UnzipNewData();
			    	} else {
			    		ImportFilesSRTM();
					}
			    	refactorDataTo9and30();
				}
		    	DeleteAllInTemp();
		    	// The rows are read into a local list and swapped into the adapter's list on the
		    	// UI thread, together with its notification, before the finish message.
				final ArrayList<ElevTile> list = new ArrayList<ElevTile>();
	    		AddAlreadyDownloadedToList(list);
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				downloadList.clear();
	    				downloadList.addAll(list);
	    				adapter.notifyDataSetChanged();
	    			}
	    		});
				// The FINISH_WITH_RESTART text makes the handler show restartInfo after the
				// refresh; mIsInImport is cleared only after that message is queued.
				Tools.SendMessage(2, 0, mHandlerProgress, FINISH_WITH_RESTART);
				mIsInImport = false;
			}
		}.start();
	}

	// ImportFilesSRTM
	private boolean ImportFilesSRTM() {
		// Converts each pending SRTM tile in list order and stops at the first tile whose import
		// reports failure.
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		for ( int i = 0; i < downloadList.size(); i++) {
			ElevTile su = (ElevTile)downloadList.get(i);
			if ( su.status == STATUS_TO_DOWNLOAD ) {
		   	    	if ( ImportFileSRTM(su) ) return(true);
			}
		}
		return(false);
	}

	// UnzipNewData
	private boolean UnzipNewData() {
		Tools.SendMessage(1, 0, mHandlerProgress, "");
		// New-data archives are extracted straight into the elevation data directory, which is
		// created first.
		File pn = new File(DataLocation.getElevDataDirectory3());
		pn.mkdirs();		// Create all directory structure if not exist
		for ( int i = 0; i < downloadList.size(); i++) {
			ElevTile su = (ElevTile)downloadList.get(i);
			if ( su.status == STATUS_TO_DOWNLOAD ) {
		   	    	if ( UnzipFile(su, DataLocation.getElevDataDirectory3())) return(true);
			}
		}
		return(false);
	}

	// DeleteAllInTemp
	private void DeleteAllInTemp() {
		Tools.deleteRecursive(new File(DataLocation.getTempDirectory()));
	}

	// DeleteFile
	private void DeleteFile(String name) {
		File f = new File(name );
		f.delete();
	}

	// ImportFile
	private boolean ImportFileSRTM(ElevTile su) {
   	    if (UnzipFile(su, DataLocation.getTempDirectory())) return(true);
   	    if (TranslateFile(su)) return(true);
	    // After a successful conversion the downloaded zip and the extracted .asc are removed from
	    // temp; the .asc name comes from the zip name with the extension replaced.
	    DeleteFile(DataLocation.getTempDirectory() + "/" + su.fileNameSrtm);
		String s = DataLocation.getTempDirectory() + "/" + su.fileNameSrtm.replaceAll(".zip",".asc").replaceAll(".ZIP",".asc");
	    DeleteFile(s);
	    return(false);
	}

	// TranslateFile
	private boolean TranslateFile(ElevTile su) {
		// The .asc name to convert is derived from the SRTM zip name, matching the entry that
		// UnzipFile extracted into temp.
		String s = su.fileNameSrtm.replaceAll(".zip",".asc").replaceAll(".ZIP",".asc");
    	Tools.SendMessage(1, 0, mHandlerProgress, "");
    	Tools.SendMessage(5, 6000, mHandlerProgress, "");
    	Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Importing) + " " + s );

    	try {
			// The handler is passed so the conversion can report its own progress to the same
			// dialog.
			ElevationData.ImportData( DataLocation.getTempDirectory(), s, 1, mHandlerProgress );
		} catch (IOException e) {
			e.printStackTrace();
			ftpError = 12;
			return(true);
		}

		return(false);
	}

	// UnzipFile
	private boolean UnzipFile(ElevTile su, String targetDirectory) {
		Tools.SendMessage(1, 0, mHandlerProgress, "");
    	Tools.SendMessage(5, 1, mHandlerProgress, "");
    	Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Unzipping) + " " + GetSourceFileName(su) );
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(DataLocation.getTempDirectory() +"/"+ GetSourceFileName(su));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ftpError = 10;
			return(true);
		}
		ZipInputStream zipin = new ZipInputStream(fis);
		ZipEntry ge = null;
		try {
			while ((ge = zipin.getNextEntry()) != null) {
				String s = ge.getName();
				if ( FileOpenActivity.ContaninAppendix(s, ".asc") || FileOpenActivity.ContaninAppendix(s, ".ged") ) {
					// Data is copied in 32 KB blocks; with progress sent every 43rd block, the bar
					// moves about every 1.4 MB of output.
					final int BUFFER = 32768;
					byte[] data = new byte[BUFFER];
					Tools.SendMessage(5, (int)ge.getSize(), mHandlerProgress, "");

    				// Checked before the output file is created, so the entry's name is tested
    				// against the target directory before anything is written.
    				Tools.ensureZipPathSafety(targetDirectory, s);
					FileOutputStream unzipfos = new FileOutputStream( targetDirectory + "/" + s);
					int ret = 0;
					int byteCount = 0;
					int diskCount = 0;
					while (( ret = zipin.read(data)) != -1) {
						// Cancel is polled per block; the partly written file is closed and the
						// call returns failure with ftpError 13.
						if ( mFinishThread ) {
							ftpError = 13;
							unzipfos.close();
							return(true);
						}
						unzipfos.write(data, 0, ret);
						byteCount += ret;
						diskCount++;

						if (diskCount % 43 == 0) {		// Update progress only every 43rd block
							Tools.SendMessage(5, (int)ge.getSize(), mHandlerProgress, "");
							Tools.SendMessage(1, byteCount, mHandlerProgress, "");
							Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Unzipping) + " " + GetSourceFileName(su) );
						}
					}
					unzipfos.close();
				}
				zipin.closeEntry();
			}
			zipin.close();
		} catch (IOException e) {
			e.printStackTrace();
			ftpError = 12;
			return(true);
		} catch (SecurityException e) {
			e.printStackTrace();
			ftpError = 12;
			try {
				zipin.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return (false);
	}

	// DownloadFilesNew
	private boolean downloadFiles() {
		if ( mFinishThread ) return(true);
		int oldSize = 0;
		for ( int i = 0; i < downloadList.size(); i++) {
			ElevTile su = (ElevTile)downloadList.get(i);
			if ( mFinishThread ) return(true);
			if ( su.status == STATUS_TO_DOWNLOAD ) {
				int size = (int)(oldSize + su.size);

				 // A true result from downloadFileHttps ends the loop, and downloadFiles returns
				 // false, so downloadThread skips the import steps.
				 if (DownloadNavDatabase.downloadFileHttps(DataLocation.getTempDirectory(), GetSourceFileName(su), GetSourceServer(), GetSourceFileName(su), oldSize, size, mHandlerProgress, true, true, null)) {
		   			return(false);
				 }
				 oldSize = size;
			}
		}
		return(true);
	}

	// refactorDataTo9and30
	private boolean refactorDataTo9and30() {
		Tools.SendMessage(1, 0, mHandlerProgress, "");
    	Tools.SendMessage(5, 1, mHandlerProgress, "");
    	Tools.SendMessage(4, 0, mHandlerProgress, getString(R.string.dialogs_Refactoring));

    	// Headers are read first, then the 9, 30 and 60 data sets are built; the codes 4, 1 and 5
    	// passed along are this handler's text, progress and maximum codes.
    	ElevationData.readHeaders(this);

    	ElevationData.create9Data(this, mHandlerProgress, 4, 1, 5);
    	ElevationData.create30Data(this, mHandlerProgress, 4, 1, 5);
    	ElevationData.create60Data(this, mHandlerProgress, 4, 1, 5);
		return(true);
	}

	// GetNumberString
	private String GetNumberString(int editResource) {
		EditText et = (EditText)findViewById(editResource);
		// Commas are turned into dots so a decimal comma typed in the field still parses.
		String s = et.getText().toString().replace(',', '.');
		return(s);
	}

	// GetCoordinate
	private float GetCoordinate(int editResource, float latitudeLimit) {
		String s = NavItem.PrepareCordinateString(GetNumberString(editResource));
		if (NavItem.TestCoordinate(s)) {
			return (-1000000);
		}
		float f = (float) NavItem.ConvertCoordinate(s);

		if ( f > latitudeLimit || f < -latitudeLimit)
			return (-1000000);
		return (f);
	}

	// SortArray
	private void SortArray() {
		CompareList cl = new CompareList();
		Collections.sort(downloadList, cl);
	}

	/**
	 * Orders tiles by SRTM file name, ignoring case, which groups them by column and then row.
	 */
	class CompareList implements Comparator<ElevTile> {
		public int compare( ElevTile a, ElevTile b ) {
			return ( a.fileNameSrtm.compareToIgnoreCase(b.fileNameSrtm) );
		}
	}

	/**
	 * Recomputed by SetDownloadButton and read by CheckNeededSpace and ShowImportProgressDialog;
	 * the static fields are shared with the download thread.
	 */
	static long TotalSize;
	static long TotalFiles;
	// SetDownloadButton
	private boolean SetDownloadButton() {
		// Both counters are reset before the sum, so the totals always reflect the current list
		// only.
		TotalSize = 0; TotalFiles = 0;
		boolean b = false;
		for ( int i = 0; i < downloadList.size(); i++) {
			ElevTile su = (ElevTile)downloadList.get(i);
			if ( su.status == STATUS_TO_DOWNLOAD ) {
				TotalSize += su.size;
				TotalFiles++;
				b = true;
			}
		}
	    ImageButton ib = (ImageButton)findViewById(R.id.downloadbutton);
		if (ib != null) ib.setEnabled(b);

		TextView t = (TextView)findViewById(R.id.filestodownload);
		if (TotalFiles == 0) t.setText(R.string.elevData_NoFile);
		else t.setText( TotalFiles + " " + getString(R.string.elevData_FilesToDownload) + " (" + (long)(TotalSize/1000000+1) + getString(R.string.unit_MB) + ")" );
		return(b);
	}

	// OnCheckFilesPressed
	public void onCheckFilesPressed(View view) {
		HideKeyboard();
		CheckFilesThread();
	}

	private void CheckFilesThread() {
		   float lf;
		   // Latitudes are limited to plus or minus 85 and longitudes to plus or minus 180; each
		   // bad field shows its own toast and stops the check.
		   float latFrom = GetCoordinate(R.id.latitudefrom, 85);
		   if ( latFrom == -1000000 ) {
			   InfoEngine.Toast(this, getString(R.string.elevData_BadLatitudeFrom), Toast.LENGTH_SHORT);
			   return;
		   }
		   float latTo = GetCoordinate(R.id.latitudeto, 85);
		   if ( latTo == -1000000 ) {
			   InfoEngine.Toast(this, getString(R.string.elevData_BadLatitudeTo), Toast.LENGTH_SHORT);
			   return;
		   }
		   final float LongitudeFrom = GetCoordinate(R.id.longitudefrom, 180);
		   if ( LongitudeFrom == -1000000 ) {
			   InfoEngine.Toast(this, getString(R.string.elevData_BadLongitudeFrom), Toast.LENGTH_SHORT);
			   return;
		   }
		   final float LongitudeTo = GetCoordinate(R.id.longitudeto, 180);
		   if ( LongitudeTo == -1000000 ) {
			   InfoEngine.Toast(this, getString(R.string.elevData_BadLongitudeTo), Toast.LENGTH_SHORT);
			   return;
		   }

		   // Latitudes are swapped into ascending order, but longitudes are not, because a From
		   // east of To means the area crosses the 180th meridian.
		   if ( latFrom > latTo ) {
			   lf = latTo;   latTo = latFrom;   latFrom = lf;
		   }

			FIFActivity.FixCurrentOrientation(this);
			mProgressDialog = ProgressDialog.show(this, getString(R.string.elevData_CheckingFiles), getString(R.string.dialogs_PleaseWait), true);

		   final float LatitudeFrom = latFrom;
		   final float LatitudeTo = latTo;
		   new Thread() {
			    @Override
				public void run() {
			    	// Runs off the UI thread because each candidate tile makes an HTTPS request;
			    	// message 2 then refreshes the list and closes the dialog.
			    	AddFiles(LatitudeFrom, LatitudeTo, LongitudeFrom, LongitudeTo);
		    		Tools.SendMessage(2, 0, mHandlerProgress, "");
			    }
			}.start();
	}

	// FindFileInList
	private boolean FindFileInList(String s, ArrayList<ElevTile> list) {
		// Duplicates are found by SRTM file name, ignoring case, so a tile already in the list is
		// never added twice.
		for ( int i = 0; i < list.size(); i++ ) {
			ElevTile su = (ElevTile)list.get(i);
			if ( su.fileNameSrtm.equalsIgnoreCase(s) ) return(true);
		}
		return(false);
	}

	private String FormatNumber(int n) {
		// Pads to two digits for the file names: 3 becomes "03" and 39 stays "39".
		if ( n <= 9 ) return("0"+n);
		return(""+n);
	}

	// AddFiles
	private void AddFiles(float LatitudeFrom, float LatitudeTo, float LongitudeFrom, float LongitudeTo) {
		   // Each edge is pulled in by 0.0001 degree so a bound lying exactly on a tile edge does
		   // not pull in the neighbouring tile.
		   LatitudeFrom = (float)(LatitudeFrom + 0.0001); LatitudeTo = (float)(LatitudeTo - 0.0001);
		   LongitudeFrom = (float)(LongitudeFrom + 0.0001); LongitudeTo = (float)(LongitudeTo - 0.0001);

		   ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		   if ( Tools.CheckInternetConnection(connectivityManager, true) == 1 ) {
			   Tools.SendMessage(47, R.string.dialogs_InternetError, mHandlerProgress, "");
			   return;
		   }

		   // Rows are counted southwards from index 1 at 55..60 N, and columns eastwards from
		   // index 1 at 180..175 W. For 45..50 N and 10..15 E, the rows run from 12-10+1 = 3 to
		   // 12-9 = 3 and the columns from 2+36+1 = 39 to 3+36 = 39, giving srtm_39_03.
		   int srtmLatitudeFrom = (int)Math.ceil( (float)( 12 - Math.ceil( (float)LatitudeTo / 5 ))) + 1;
		   int srtmLatitudeTo = (int)Math.ceil( (float)( 12 - Math.floor( (float)LatitudeFrom / 5 )));

		   int srtmLongitudeFrom = (int)Math.floor((float)LongitudeFrom / 5) + 36;
		   srtmLongitudeFrom = srtmLongitudeFrom + 1;

		   int srtmLongitudeTo = (int)Math.ceil((float)LongitudeTo / 5) + 36;

		   // Area crosses the 180th meridian
		   if ( srtmLongitudeFrom <= srtmLongitudeTo )
			   AddFiles5( srtmLatitudeFrom, srtmLatitudeTo, srtmLongitudeFrom, srtmLongitudeTo );
		   else {
			   int maxLongitude = (int)(Math.ceil(36));
			   AddFiles5( srtmLatitudeFrom, srtmLatitudeTo, srtmLongitudeFrom, 36 + maxLongitude );

			   int minLongitude = 36 + (int)(Math.floor((float)-36));
			   minLongitude = minLongitude + 1;
			   AddFiles5( srtmLatitudeFrom, srtmLatitudeTo, minLongitude, srtmLongitudeTo );
		   }
			// Sorted once after all tiles are added, so the list order matches the sort used when
			// the list is loaded from disk.
			SortArray();
	}

	// AddFiles5
	private void AddFiles5( int srtmLatitudeFrom, int srtmLatitudeTo, int srtmLongitudeFrom, int srtmLongitudeTo ) {
		   for ( int i = srtmLatitudeFrom; i <= srtmLatitudeTo; i++ ) {
			   for ( int j = srtmLongitudeFrom; j <= srtmLongitudeTo; j++ ) {
				   addFile5( i , j );
			   }
		   }
	}

	// addFile5
	private void addFile5( int i , int j ) {
			   // Inverse of the indexing in AddFiles: row 3 and column 39 give latitude 60-15 = 45
			   // to 50 and longitude 38*5-180 = 10 to 15.
			   ElevTile su = new ElevTile();
			   su.fileNameSrtm = "srtm_" + FormatNumber(j) + "_" + FormatNumber(i) + ".zip";
			   if ( FindFileInList(su.fileNameSrtm, downloadList) ) return;

			   su.latitudeFrom = 60 - i*5;
			   su.latitudeTo = su.latitudeFrom + 5;
			   su.longitudeFrom = (j-1)*5 - 180;
			   su.longitudeTo = su.longitudeFrom + 5;

			   su.fileNameNew = ElevationData.GetNewFileName(su, "zip");

			   // Each new tile costs one blocking HTTPS request, which also sets the tile's size,
			   // so this must run on a worker thread.
			   su.status = CheckIfFileExists(su);
			   su.importedFile = null;
			   downloadList.add(su);
	}

	// CheckIfFileExists
	private int CheckIfFileExists(ElevTile su) {
		// Any failure, whether a bad URL, a timeout, another I/O error or a non-200 answer, is
		// reported as STATUS_NOT_FOUND, so no exception leaves this method.
		URL url = null;
		try {
			url = new URL( getURLPathForDownload(su) );
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return(STATUS_NOT_FOUND);
		}
	    HttpsURLConnection connection = null;
		try {
			// The cast holds because both servers use https URLs.
			connection = (HttpsURLConnection)url.openConnection();
			if ( connection == null ) return(STATUS_NOT_FOUND);
		    connection.setRequestMethod("GET");
		    connection.setDoOutput(true);
		    connection.setConnectTimeout(20000);
		    connection.setReadTimeout(20000);
		    connection.connect();

		    if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
		    	su.size = 0;
	    		return(STATUS_NOT_FOUND);
		    }
		    // The size comes from Content-Length, which HttpURLConnection reports as -1 when the
		    // server omits it.
		    su.size = connection.getContentLength();
		} catch (SocketTimeoutException  e1) {
			e1.printStackTrace();
			return(STATUS_NOT_FOUND);
		} catch (IOException e1) {
			e1.printStackTrace();
			return(STATUS_NOT_FOUND);
		} catch ( Exception e1 ) {
			e1.printStackTrace();
			return(STATUS_NOT_FOUND);
		}
		return(STATUS_TO_DOWNLOAD);
	}

	// AddAlreadyDownloadedToList
	private boolean AddAlreadyDownloadedToList(ArrayList<ElevTile> list) {
		File path = new File( DataLocation.getElevDataDirectory3());
		path.mkdirs();
		if ( !path.exists() ) return(true);

		File folder = new File(path.getAbsolutePath());
		File[] file_list = folder.listFiles();

		if (file_list != null) {
			for (File file : file_list) {
			      if( file.isFile() && FileOpenActivity.ContaninAppendix(file.getAbsolutePath(), ".ged") ) {
		    	   	    double[] d = new double[4];
			    	   	// Only files of exactly this byte length are listed; the others are
			    	   	// skipped without being opened.
			    	   	if ( file.length() != 720000*100+278 ) continue;	// Skip files of unexpected size
			    	   	try {
							ElevationData.ReadCoordinatesFrom(file,d);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							continue;
						}

	   				// The tile name is rebuilt from the stored bounds, using the south edge for
	   				// the row and the east edge for the column: south 45 gives row 12-9 = 3 and
	   				// east 15 gives column 3+36 = 39, so srtm_39_03, the name AddFiles gives that
	   				// area.
	   				int srtmLatitudeFrom = 12 - (int)(d[2]/5);
					int srtmLongitudeFrom = (int)(d[1]/5) + 36;

				    ElevTile su = new ElevTile();
				    su.fileNameSrtm = "srtm_" + FormatNumber(srtmLongitudeFrom) + "_" + FormatNumber(srtmLatitudeFrom) + ".zip";
					if ( FindFileInList(su.fileNameSrtm, list) ) continue;
				    su.latitudeFrom = (int)d[2];
				    su.latitudeTo = (int)d[3];
				    su.longitudeFrom = (int)d[0];
				    su.longitudeTo = (int)d[1];
				    su.status = STATUS_IMPORTED;
				    su.size = 0;
				    su.importedFile = file;
					list.add(su);

			      }
			}
			if ( list.size() != 0 ) Collections.sort(list, new CompareList());
		}

		return(false);
	}

	// ChangeSourceData
	public void onSourceMenuClick( int  id ) {
		if ( id != R.id.srtmSource ) {
			mSource = NEW_DATA;
		} else {
			mSource = SRTM;
		}

		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);

	    new Thread() {
		    @Override
			public void run() {
		    	// The rows are read into a local list and swapped into the adapter's list on the
		    	// UI thread, together with its notification, before the refresh message.
				final ArrayList<ElevTile> list = new ArrayList<ElevTile>();
	    		AddAlreadyDownloadedToList(list);
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				downloadList.clear();
	    				downloadList.addAll(list);
	    				adapter.notifyDataSetChanged();
	    			}
	    		});
	    		Tools.SendMessage(2, 0, mHandlerProgress, "");
		    }
		}.start();
	}

	private String GetSourceServer() {
		if ( mSource != SRTM ) return(HTTP_SERVER_NEWDATA);
		return(HTTP_SERVER_SRTM);
	}

	private String GetSourceFileName(ElevTile su) {
		// SRTM tiles use the srtm_ name; the other source uses the name built by
		// ElevationData.GetNewFileName when the tile was created.
		if ( mSource != SRTM ) return(su.fileNameNew);
		return(su.fileNameSrtm);
	}

	private String getURLPathForDownload(ElevTile su) {
		if ( mSource != SRTM ) return(HTTP_SERVER_NEWDATA + "/" + su.fileNameNew);
		return(HTTP_SERVER_SRTM + "/" + su.fileNameSrtm);
	}

	// GPSFromPressed
	public void onGPSPressed(View view) {
		// -1000000 is the same value used elsewhere to mean no coordinate, here meaning no GPS
		// fix.
		if ( NavigationEngine.currLatitude == -1000000 ) {
			InfoEngine.Toast(this, getString(R.string.dialogs_noGPSFix), Toast.LENGTH_LONG);
			return;
		}
		FillArea();
	}

	private void FillArea() {

		// The dialog starts at the current GPS position; the chosen area is clipped to plus or
		// minus 85 degrees latitude and written into the four fields, and CheckFilesThread then
		// reads them back.
		SelectArea selectArea = new SelectArea(this, NavigationEngine.currLatitude, NavigationEngine.currLongitude, new SelectArea.OnSetAreaListener() {
			public void AreaSet(float latitude, float longitude, float a_radius ) {
				HideKeyboard();
				CoordArea coordArea = CoordArea.createCoordArea(latitude, longitude, a_radius);
				if ( coordArea == null ) {
					Tools.SendMessage(47, R.string.elevData_BadCoordinates, mHandlerProgress, "");
					return;
				}
				coordArea.SetLatitudeLimits(85);
				SetCoordinate( R.id.latitudefrom, coordArea.minLat);
				SetCoordinate( R.id.latitudeto, coordArea.maxLat);
				SetCoordinate( R.id.longitudefrom, coordArea.minLon);
				SetCoordinate( R.id.longitudeto, coordArea.maxLon);
				CheckFilesThread();
			}
		}, mHideUI);
		if ( isFinishing()) return;
		selectArea.show();
	}

	// SetCoordinate
	private void SetCoordinate( int resedit, float latitude ) {
		TextView tw = (TextView)findViewById(resedit);
		// Written in the user's coordinate unit so GetCoordinate can parse the text back the same
		// way as typed input.
		tw.setText( Tools.ConvertCoordinate(latitude, FIFActivity.mCoordinateUnit, true));
	}

    // OnOptionsItemSelected
	public void onOptionMenuPressed(View view) {
		prepareOptionsMenu(false);
	}

	public void onCancelPressed(View view) { onBackPressed(); }

	public void restartInfo() {
		FIFActivity.playSound(this, R.raw.downloading_finished, false);
		MessageDlg msgDlg = new MessageDlg(ElevDownload.this, null, new MessageDlg.OKListener() {
			public void okPressed(String value) {
				// The write-finish-time flag is cleared before returning RESULT_OK, which tells
				// the caller the import has finished.
				FIFActivity.mEnableWriteFinishTime = false;
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}, mHideUI);
		msgDlg.setTitle( R.string.FIFActivity_ImportOK );
		msgDlg.setMessage( R.string.dialogs_AppWillBeRestarted );
		msgDlg.setTitleIcon(R.drawable.info);
		if ( isFinishing()) return;
		msgDlg.show();
	}

	// On Map Pressed
	public void onMapPressed(View view) {
		Intent macIntent = new Intent(this, ElevDownloadMapSelect.class);
		int xe = downloadList.size();
		// Each listed tile is sent as "longitudeFrom;latitudeFrom;status", separated by single
		// spaces, and tiles not found are left out. A tile at 10 E, 45 N waiting to download is
		// sent as "10;45;10".
		StringBuffer tiles = new StringBuffer((xe+1)*12);
		boolean wasTile = false;
		for( int i = 0; i < xe; i++) {
			ElevTile ts = downloadList.get(i);
			if ( ts.status == STATUS_NOT_FOUND ) continue;
			if ( wasTile ) tiles.append(" ");
			tiles.append( ts.longitudeFrom + ";" + ts.latitudeFrom + ";" + ts.status);
			wasTile = true;
		}
		macIntent.putExtra("Tiles", tiles.toString() );
		startActivityForResult(macIntent, MAP_SELECT_ACTIVITY);
	}

	private void change_elev_tiles(String extras) {
		// Anything shorter than three characters cannot hold one "lon;lat;status" triple, so it is
		// ignored, and an empty result changes nothing.
		if ( extras.length() < 3 ) return;
		String tiles[] = extras.split("[ ]");
		mapTilesProcessThread(tiles);
	}
	private void mapTilesProcessThread(final String[] tiles) {

		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);

		new Thread() {
		    @Override
			public void run() {
			   ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			   if ( Tools.CheckInternetConnection(connectivityManager, true) == 1 ) {
				   Tools.SendMessage(47, R.string.dialogs_InternetError, mHandlerProgress, "");
	    			Tools.SendMessage(2, 0, mHandlerProgress, "");
				   return;
			   }
				// Parts other than three fields are skipped. Only STATUS_TO_DOWNLOAD and
				// STATUS_TO_DELETE act; note the argument order, because the string holds the
				// longitude first but addFile and deleteFile take the latitude first.
				for ( int i=0; i < tiles.length; i++ ) {
					String tile[] = tiles[i].split("[;]");
					if ( tile.length != 3 ) continue;
					int l1 = Integer.valueOf(tile[0]);
					int l2 = Integer.valueOf(tile[1]);
					int status = Integer.valueOf(tile[2]);

					switch(status) {
						case STATUS_TO_DOWNLOAD:
							addFile(l2, l1);
						break;
						case STATUS_TO_DELETE:
							deleteFile(l2, l1);
						break;
					}
				}
				SortArray();
				// Code 55 refreshes the list and starts the download at once when at least one
				// tile is pending.
				Tools.SendMessage(55, 0, mHandlerProgress, "");
			}
		}.start();
	}

	// Adds the tile whose south-west corner is at the given coordinates
	private	void addFile(int latitude, int longitude) {
		// Integer arithmetic maps the south-west corner to the indices AddFiles uses: latitude 45
		// gives 12-10+1 = 3 and longitude 10 gives 2+36+1 = 39, so srtm_39_03; latitude -10 gives
		// 12-(-1)+1 = 14.
		int srtmLatitudeFrom = 12 - (int)Math.ceil( (latitude + 5) / 5 ) + 1;
		int srtmLongitudeFrom = (int)Math.floor( longitude / 5 ) + 36 + 1;
		addFile5(srtmLatitudeFrom, srtmLongitudeFrom);
	}

	/**
	 * Matches on the south-west corner only and returns -1 when no row has it.
	 */
	private	int findItemByFromCoord(int latitude, int longitude) {
		int downloadListSize = downloadList.size();
		for( int i = 0; i < downloadListSize; i++) {
			ElevTile ts = downloadList.get(i);

			if ( ts.latitudeFrom == latitude && ts.longitudeFrom == longitude ) return(i);

		}
		return(-1);
	}

	private	boolean deleteFile(int latitude, int longitude) {
		int pos = findItemByFromCoord(latitude, longitude);
		ElevTile tile = downloadList.get(pos);
		// Only imported tiles are deleted from disk; any other status is left unchanged, and the
		// row goes only if the file delete succeeds.
		if ( tile.status != STATUS_IMPORTED ) return(true);

		File f = tile.importedFile;
		if (f.delete()) {
			downloadList.remove(pos);
		}
		return(true);
	}

	// checkInternetConnectionThread
	private void checkInternetConnectionThread() {
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);

	    new Thread() {
		    @Override
			public void run() {
			   ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			   // A result of 1 means the internet cannot be reached; code 57 then shows the
			   // no-internet notice and finishes the activity.
			   if ( Tools.CheckInternetConnection(connectivityManager, true) == 1 ) {
				   Tools.SendMessage(57, 0, mHandlerProgress, "");
			   } else {
				   if ( mShowMapAtTheStartup )
					   Tools.SendMessage(58, 0, mHandlerProgress, "");
			   }

	   			// Always sent, so the dialog opened above closes and the list built in onCreate is
	   			// shown whether or not the map opens.
	   			Tools.SendMessage(2, 0, mHandlerProgress, "");
		    }
		}.start();

	}

	/**
	 * Backed by downloadList itself, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	class ElevAdapter extends ArrayAdapter<ElevTile> {
		ElevAdapter() {
			super(ElevDownload.this, R.layout.row_elev_download, downloadList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Recycled rows are reused, so every field, the size text and the icon are set again
			// for each position.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_elev_download, parent, false);
			}

			ElevTile su = downloadList.get(position);
			String s = "";
			((TextView) row.findViewById(R.id.filenamelabel)).setText( su.fileNameSrtm );
			((TextView) row.findViewById(R.id.latfrom)).setText( GetCoordinateString(su.latitudeFrom, "N", "S" ));
			((TextView) row.findViewById(R.id.latto)).setText( GetCoordinateString(su.latitudeTo, "N", "S" ));
			((TextView) row.findViewById(R.id.lonfrom)).setText( GetCoordinateString(su.longitudeFrom, "E", "W" ));
			((TextView) row.findViewById(R.id.lonto)).setText( GetCoordinateString(su.longitudeTo, "E", "W" ));
			TextView size = (TextView) row.findViewById(R.id.filenamesize);
			ImageView iv = (ImageView) row.findViewById(R.id.icon);
			switch ( su.status ) {
			case STATUS_TO_DOWNLOAD:
				iv.setImageResource(R.drawable.download);
				// Sizes are rounded up to whole megabytes the same way as the total in
				// SetDownloadButton.
				s = ( su.size/1000000 + 1 ) + " " + getString(R.string.unit_MB );
				break;
			case STATUS_NOT_FOUND:
				s = getString( R.string.elevData_NotAvailable );
				iv.setImageResource(R.drawable.notfound);
				break;
			case STATUS_IMPORTED:
				s = getString( R.string.elevData_Imported );
				iv.setImageResource(R.drawable.ok);
				break;
			// Any other status, including STATUS_NOT_SELECTED, shows the not-available text with
			// the error icon.
			default:
				s = getString( R.string.elevData_NotAvailable );
				iv.setImageResource(R.drawable.error);
				break;
			}
			size.setText( s );

			return (row);
		}
	}

	private void ShowIntroDlg() {
	}

} // End of class ElevDownload
