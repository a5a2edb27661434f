/*
 * Lets the user pick countries and kinds of data, then downloads a zipped world navigation
 * dataset, unpacks its CSV and KML files into the temporary folder, and loads the chosen countries
 * into a folder tree rooted at "World database". UI actions start worker threads. Those threads
 * don't call view methods; they post numbered messages to handlerProgress, which updates the
 * progress dialog, toasts and result dialogs on the main thread. The import is one ordered
 * pipeline: prepare the folders, drop the indexes, bulk-insert each CSV inside exclusive
 * transactions committed in batches, rebuild the indexes, then run the per-country checks, default
 * VHFs and airspaces. Cancelling is cooperative: the progress dialog sets the static volatile
 * mFinishImportThread flag, and the worker polls it between steps and rows.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.VHF;
import gps.ils.vor.glasscockpit.data.airspace.Airspace;
import gps.ils.vor.glasscockpit.data.airspace.TaggedAirspaces;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.DoNotShowAgainInfoDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.tools.CountryStringItem;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.ImportWorldNavDatabaseInfo;
import gps.ils.vor.glasscockpit.tools.ImportWorldNavDatabaseOptions;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImportNavDatabase extends ListActivity
{
	/**
	 * Key of the boolean extra that finistActivity puts on the result intent. It reports whether
	 * an import thread reached the point where its data files were ready.
	 */
	public static final String WAS_IMPORTED_KEY = "ImportNavDatabase.WAS_IMPORTED_KEY";
	
	/**
	 * When true, importWorldDatabaseThread wraps the import in
	 * DataFolderDlg.switchDatabaseForImport and switchDatabaseForNormalUse. This class never
	 * reassigns it.
	 */
	static private boolean useTempDatabaseForImport = true;
	
	/**
	 * Error codes stored in errorIndecator[0] and shown in the failure dialog as "= n". Only
	 * I_ERROR_OK, I_ERROR_CANCELED and I_ERROR_DATABASE_OPEN are assigned in this class.
	 */
	public static final int I_ERROR_OK = 0;
	public static final int I_ERROR_FILE_NOT_FOUND = 1;
	public static final int I_ERROR_IO_EXCEPTION = 2;
	public static final int I_ERROR_XML_PARSE = 3;
	public static final int I_ERROR_REOPEN = 4;
	public static final int I_ERROR_CANCELED = 5;
	public static final int I_ERROR_DATABASE_OPEN = 6;
	public static final int I_ERROR_KML = 7;
	
	/**
	 * Cooperative cancel flag shared by the worker threads. The progress dialog's back key or
	 * Cancel button sets it, each import thread clears it at start, and it is polled between rows,
	 * chunks, files and steps. Volatile, so a write on the main thread is seen by the worker
	 * without locking.
	 */
	static public volatile boolean mFinishImportThread = false; 
	
    /**
     * The single wait or progress dialog. Each background action replaces it before starting its
     * thread; handler message 2 dismisses it and sets it back to null.
     */
    ProgressDialog mProgressDialog;

	
	private boolean mHideUI = false;
	/**
	 * Set to true once an import thread has its data files ready, and handed back to the caller
	 * under WAS_IMPORTED_KEY.
	 */
	private boolean wasImported = false;

	
	/**
	 * Created by NotifyDataChanged on the first refresh, so the list is bound only after
	 * mCountryList has been filled.
	 */
	ImportAdapter mAdapter = null;
	
	/**
	 * Holder returned from onRetainNonConfigurationInstance, so a configuration change reuses the
	 * loaded country list instead of rereading the asset and the database.
	 */
	public class SavedState
	{
	    ArrayList<CountryItem> mCountryList;
	}

	
	/**
	 * One entry per country name, in asset file order. It is read and changed by the adapter, the
	 * fill, select and delete threads, and onImportPressed.
	 */
	ArrayList<CountryItem> mCountryList = new ArrayList<CountryItem>();

	
	/**
	 * One selectable row: a country name with all of its codes, whether it is ticked for import,
	 * and whether its folder already exists in the database (which shows the delete button).
	 */
	class CountryItem
	{
		String mName = "";
		ArrayList<String> mCodes = null;
		boolean mIsChecked = false;
		boolean mIsImported = false;		
	}
	
	
	/**
	 * Asset file of "code;name" lines. Several lines with the same name are merged into one
	 * CountryItem holding several codes.
	 */
	public static final String COUNTRIES_FILENAME = "countrycodes.txt";

	/**
	 * Set by CheckFiles. When false, the "use already downloaded" box is disabled and cleared once
	 * the list has loaded.
	 */
	private boolean mCheckFilesOK = false;
	
	/**
	 * Holds the cycle, the build number and a check status. mInfo.ReadInfo fills it on the fill
	 * thread, and DisplayVersion and onImportPressed read it.
	 */
	private ImportWorldNavDatabaseInfo mInfo = new ImportWorldNavDatabaseInfo();
	
	// messages from the worker threads
	Handler handlerProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what selects the action. The bundle carries an int under "total" and a text
			// under "message"; a missing text becomes empty, so the text cases never show null.
			String text = msg.getData().getString("message");
			if(text == null)
				text = "";
			
			// 1 moves the bar, 2 ends a background action, 3 toasts the text, 4 sets the dialog
			// text, 5 sets the bar maximum, 6 scrolls the list, and 8 and 16 open the success and
			// failure dialogs. 47 and 48 work like 3 and 4 but carry a string resource id in
			// "total". Any other code, such as the 9 and 10 sent by the import thread, falls to
			// default and changes nothing.
			switch(msg.what)
			{
				case 1:
				{
					if(mProgressDialog != null)
						mProgressDialog.setProgress(msg.getData().getInt("total"));
					break;
				}
				case 2:
				{
					// The list is refreshed before the dialog goes, so rows changed by the worker
					// (ticks, delete buttons) are redrawn.
					NotifyDataChanged();
					if(mProgressDialog != null && mProgressDialog.isShowing())
					{
						// Dismissing can throw if the dialog's window is already gone. The
						// exception is swallowed so the version display and button checks below
						// still run.
						try
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						catch(Exception ex){}
					}
					DisplayVersion();
					ShowSelectedCountry();
					// The "use already downloaded" box is usable only when CheckFiles found every
					// extracted file. Unticking it here stops a restored saved choice from asking
					// for an import without files.
					CheckBox checkBox = (CheckBox)findViewById(R.id.usealreadydownaloaded);
					checkBox.setEnabled(mCheckFilesOK);
					if(!mCheckFilesOK)
						checkBox.setChecked(false);
					break;
				}
				case 3:
				{
					InfoEngine.Toast(ImportNavDatabase.this, text, 1);
					break;
				}
				case 4:
				{
					if(mProgressDialog != null)
						mProgressDialog.setMessage(text);
					break;
				}
				case 5:
				{
					mProgressDialog.setMax(msg.getData().getInt("total"));
					break;
				}
				case 6:
				{
					setSelection(msg.getData().getInt("total"));
					break;
				}
				case 8:
				{
					openImportDlgLastInfo(text);
					break;
				}
				case 16:
				{
					openImportDlgBadInfo(text);
					break;
				}
				case 47:
				{
					// The int is a string resource id, resolved here on the main thread. That lets
					// static code such as GetPreviouslyImportedCountryList report errors without a
					// Context.
					InfoEngine.Toast(ImportNavDatabase.this, getString(msg.getData().getInt("total")), 1);
					break;
				}
				case 48:
				{
					if(mProgressDialog != null)
						mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Sets mCheckFilesOK only when all 19 expected CSV and KML files exist in the temporary
	 * folder; the first missing file returns early with the flag false. Runs on the fill thread,
	 * and message 2 applies the result to the check box.
	 */
	private void CheckFiles()
	{
		mCheckFilesOK = false;

		File file = new File(DataFolderDlg.GetTempDirectory() + "/merged_airports_utf.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/defaultvhfs.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/holdingpatterns.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/markers.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/navaids.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/obstacles.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/waypoints.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/waypoints1.csv");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/zonecont1.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/zonecont2.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/zonecontFIF.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/zodan1.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/zodan2.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/patterns.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/tmz.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/park.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/fir.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/para.kml");
		if(!file.exists())
			return;
		file = new File(DataFolderDlg.GetTempDirectory() + "/ara.kml");
		if(!file.exists())
			return;
		mCheckFilesOK = true;		
	}
	
	/**
	 * True only when there is an active network that reports itself both available and connected.
	 * A missing ConnectivityManager counts as no connection.
	 */
	public static boolean CheckInternetConnection(Context context)
	{
		ConnectivityManager conn_manager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
		
		// the manager may be missing
		if(conn_manager == null)
			return false;
		
		return conn_manager.getActiveNetworkInfo() != null &&
				conn_manager.getActiveNetworkInfo().isAvailable() &&
				conn_manager.getActiveNetworkInfo().isConnected();		
	}

	
	/**
	 * For each entry in countryCodes, reopens the database and runs FIFDatabase.CheckMarkers for
	 * that code, naming it in the dialog. Returns false as soon as a reopen fails (errorIndecator
	 * then holds I_ERROR_DATABASE_OPEN). A country with two codes is checked once per code.
	 */
	private boolean CheckMarkers(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int errorIndecator[])
	{
		// The reopen before the loop and at the top of each pass gives every check a freshly
		// opened connection.
		if(!reOpenDatabase(fifDatabase, errorIndecator))
			return false;
		for(int i = 0; i < countryCodes.size(); i++)
		{
			if(!reOpenDatabase(fifDatabase, errorIndecator))
				return false;
			CountryStringItem item = countryCodes.get(i);
			// Code 4 replaces the dialog text, so the dialog shows only the country being checked.
			AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_CheckingMB) + "\n" + item.mCode + "-" + item.mName + "\n" + getString(R.string.dialogs_PleaseWait));
			fifDatabase.CheckMarkers(item.mCode);
		}
		return true;		
	}
		
	
	/**
	 * Same reopen-per-code loop as CheckMarkers, but for FIFDatabase.CheckRWYMainDir. That method
	 * also receives this activity and the handler, so it can post its own progress.
	 */
	private boolean CheckRWYMainDir(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes,  int errorIndecator[]) 
	{
		if(!reOpenDatabase(fifDatabase, errorIndecator))
			return false;
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_CheckingRWYDir) + "\n" + getString(R.string.dialogs_PleaseWait));
		for(int i = 0; i < countryCodes.size(); i++)
		{
			if(!reOpenDatabase(fifDatabase, errorIndecator))
				return false;
			CountryStringItem item = countryCodes.get(i);
			AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_CheckingRWYDir) + "\n" + item.mCode + "-" + item.mName + "\n" + getString(R.string.dialogs_PleaseWait));
			fifDatabase.CheckRWYMainDir(this, item.mCode, handlerProgress, item.mCode, item.mName);
		}
		return true;
	}
	

	/**
	 * Replaces the cycle, effective date and build number with "?" and passes the chosen message
	 * resource to Tools.displayNoInternetAndFinish.
	 */
	private void DisplayDownloadError(int id)
	{
		((TextView)findViewById(R.id.airacCycle)).setText("?");
		((TextView)findViewById(R.id.effectiveDate)).setText("?");
		((TextView)findViewById(R.id.builtNumber)).setText("?");
		
		Tools.displayNoInternetAndFinish(this, 0, mHideUI, id);		
	}
	
	/**
	 * Chooses the display from mInfo.mCheckVersionStatus. 1 shows the cycle, its effective date
	 * and the build number; 2, 3 and 4 map to damaged file, internet error and no data; any other
	 * value gives the unknown-error message.
	 */
	private void DisplayVersion()
	{
		switch(mInfo.mCheckVersionStatus)
		{
			case 1:
			{				
				((TextView)findViewById(R.id.airacCycle)).setText(mInfo.mCycle);
				((TextView)findViewById(R.id.effectiveDate)).setText(NavItem.GetEffectiveDateStringFromAiracCycle(mInfo.mCycle));
			    ((TextView)findViewById(R.id.builtNumber)).setText("" + mInfo.mBuiltNum);
			    
				try
				{
					// Shown only when the dialog's own ShowDialog check agrees and the activity is
					// not finishing. Any exception is ignored, so a dialog problem never stops the
					// version display.
					DoNotShowAgainInfoDlg dlg = new DoNotShowAgainInfoDlg(ImportNavDatabase.this, this, 3, mHideUI);
					if(!isFinishing() && dlg.ShowDialog())
						dlg.show();
				}
				catch(Exception ex){}
				
				break;
			}
			case 2:
			{
				DisplayDownloadError(R.string.databaseImport_FileDamaged);
				break;
			}
			case 3:				
			{
				DisplayDownloadError(R.string.dialogs_InternetError);
				break;
			}
			case 4:
			{
				DisplayDownloadError(R.string.databaseImport_NoData);
				break;
			}
			default:
			{
				DisplayDownloadError(R.string.dialogs_UnknownError);
				break;				
			}
		}
		
	}
	
	
	/**
	 * Reads the asset line by line and splits each line at its first ';' into code and name. Codes
	 * are grouped by name, compared case-insensitively: lines "AA;Name" and "BB;Name" give one
	 * item "Name" with codes [AA, BB]. A new item is pre-ticked when its name occurs anywhere
	 * inside alreadyImportedCountries, which is a substring test. Read errors are swallowed,
	 * leaving whatever was loaded so far.
	 */
	private void FillListBox(String alreadyImportedCountries)
	{
		String nameCode[] = new String[2];
		
		try
		{
			InputStream is = getResources().getAssets().open(COUNTRIES_FILENAME);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			
			String line;

			while ((line = br.readLine()) != null)
			{
				GetNameAndCode(line, nameCode);
				int index = FindCountryInArray(nameCode[1]);
				if(index == -1)
				{
					// create new country
					CountryItem item = new CountryItem();
					item.mCodes = new ArrayList<String>();
					item.mName = nameCode[1];
					item.mCodes.add(nameCode[0]);
					if(alreadyImportedCountries.contains(item.mName))
						item.mIsChecked = true;
					else		
						item.mIsChecked = false;						
					mCountryList.add(item);
				}
				else
					mCountryList.get(index).mCodes.add(nameCode[0]);				
			}
			is.close();
		}
		catch (IOException e)
		{
		}		
	}
	
	
	/**
	 * Shows an indeterminate wait dialog, then on a worker thread loads the country list, re-ticks
	 * the countries that already have folders, reads the version info and checks for extracted
	 * files. Message 2 then applies all of this on the main thread. The first refresh creates the
	 * adapter only after the worker has finished changing the list.
	 */
	private void FillListBoxThread(final String alreadyImportedCountries)
	{
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
	        public void run()
	        {
	        	FillListBox(alreadyImportedCountries);
	        	SelectPreviouslyCountries();
	        	
	        	mInfo.ReadInfo(ImportNavDatabase.this);
	        	
	        	// Runs after the list work, so message 2 can enable or clear the "use already
	        	// downloaded" box from its result.
	        	CheckFiles();
		        
	        	// dismiss dialog
	        	AppUtils.sendProgressMessage(2, ImportNavDatabase.I_ERROR_OK, handlerProgress, "");	
		    }
		}.start();		
	}
	
	
	/**
	 * Linear, case-insensitive search by name that returns the index or -1. It runs once per asset
	 * line, so loading time grows with the square of the number of countries.
	 */
	private int FindCountryInArray(String name)
	{
		for(int i = 0; i < mCountryList.size(); i++)
		{
			CountryItem item = mCountryList.get(i);
			if(item.mName.equalsIgnoreCase(name))
				return i;
		}
		return -1;		
	}
	
	
	/**
	 * Splits at the first ';' only, so "AA;B;C" gives code "AA" and name "B;C". With no ';' it
	 * returns false and leaves nameCode as it was.
	 */
	private boolean GetNameAndCode(String line, String nameCode[])
	{
		int sepIndex = line.indexOf(";", 0);
		if(sepIndex == -1) return false;
		
		nameCode[0] = line.substring(0, sepIndex);
		nameCode[1] = line.substring(sepIndex + 1, line.length());
		return true;		
	}
	
	
	// sep is put between the country names
	static public String GetPreviouslyImportedCountryList(Handler allHandlerProgress, String sep)
	{
		// Opens its own database, joins the names of all folders directly under "World database"
		// with sep, and closes it again. Folders A and B with sep ";" give "A;B"; no folders give
		// "". Returns null when the database cannot be opened, after a resource-id toast if a
		// handler was given. The Obstacles folder sits under the same root, so its name is
		// included too.
		String alreadyImported = "";
		
		FIFDatabase dat = new FIFDatabase();
		
		// open database		
		if(!dat.Open(false, null))
		{
			if(allHandlerProgress != null)
				AppUtils.sendProgressMessage(47, R.string.dialogs_DatabaseOpeningError, allHandlerProgress, "");
			return null;
		}		
		
		// A null cursor leaves the result empty rather than null, so callers see "no countries"
		// rather than an error.
		Cursor cursor = dat.GetVIFolderListBoxCursor("World database");		
		if(cursor != null)
		{
			cursor.moveToFirst();		
			while(!cursor.isAfterLast())
			{				
				if(alreadyImported.length() > 0) alreadyImported += sep;
				NavListItem item = new NavListItem();
				dat.FillVIFolderForListBox(item, cursor);
				alreadyImported += item.Name;
				
	    		cursor.moveToNext();
	    	}
			cursor.close();		
		}
		dat.Close();
		
		return alreadyImported;
	}

	/**
	 * Opens a database for the delete thread. On failure it returns null and, unless errorMessage
	 * is 38, sends a toast and then errorMessage itself as a handler code. deleteCountryThread
	 * passes 2, so a failed open still dismisses the wait dialog and refreshes the list.
	 */
	private FIFDatabase GetReadWriteDatabase(int errorMessage)
	{
		// open database		
		FIFDatabase dat = new FIFDatabase();
		if(!dat.Open(false, null))
		{
			if(errorMessage != 38)
			{
				AppUtils.sendProgressMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
				AppUtils.sendProgressMessage(errorMessage, 0, handlerProgress, "");
			}
			return null;
		}
		return dat;
	}	
	
	
	/**
	 * Restores the ten option check boxes from the default shared preferences and returns the
	 * saved "ImportWD_Countries" string, empty if none. Defaults: importfix, importnavaid,
	 * importairport, importVFRtwpt, importairspaces and importObstacles on; importairportHeli,
	 * importIFRtwpt, importIFR_HP and the "use already downloaded" box off.
	 */
	private String LoadLastChoice()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		((CheckBox)findViewById(R.id.importfix)).setChecked(settings.getBoolean("ImportWD_WP_CB", true));
		((CheckBox)findViewById(R.id.importnavaid)).setChecked(settings.getBoolean("ImportWD_Navaid_CB", true));
		((CheckBox)findViewById(R.id.importairport)).setChecked(settings.getBoolean("ImportWD_Airport_CB", true));		
		((CheckBox)findViewById(R.id.importairportHeli)).setChecked(settings.getBoolean("ImportWD_AirportHeli_CB", false));
		((CheckBox)findViewById(R.id.importIFRtwpt)).setChecked(settings.getBoolean("ImportWD_IFR_TWPT_CB", false));
		((CheckBox)findViewById(R.id.importVFRtwpt)).setChecked(settings.getBoolean("ImportWD_VFR_TWPT_CB", true));		
		((CheckBox)findViewById(R.id.importIFR_HP)).setChecked(settings.getBoolean("ImportWD_IFR_HP", false));
		((CheckBox)findViewById(R.id.usealreadydownaloaded)).setChecked(settings.getBoolean("ImportWD_UseAlreadyDownloaded", false));
		((CheckBox)findViewById(R.id.importairspaces)).setChecked(settings.getBoolean("ImportWD_Airspaces", true));
		((CheckBox)findViewById(R.id.importObstacles)).setChecked(settings.getBoolean("ImportWD_Obstacles", true));
				
		return settings.getString("ImportWD_Countries", "");
	}

	
	/**
	 * The first call creates the adapter over mCountryList and binds it to the list; later calls
	 * only ask it to redraw. Must run on the main thread, which is why workers reach it only
	 * through message 2.
	 */
	private void NotifyDataChanged()
	{
        if(mAdapter == null)
        {
        	mAdapter = new ImportAdapter();
        	setListAdapter(mAdapter);
        }
        else
        	mAdapter.notifyDataSetChanged();
	}
		
	
	/**
	 * Creates the country folder under "World database". For each enabled kind of data it removes
	 * and recreates the matching subfolder (WPTs, Navaids, Airports, Holding patterns), so a
	 * reimport starts from empty folders. Obstacles sits directly under the root and is rebuilt
	 * here as well, once for every country prepared. Returns false on a failed reopen, a failed
	 * insert, or a requested cancel.
	 */
	private boolean PrepareImportCountryFolder(FIFDatabase fifDatabase, String countryName, String countryCode, ImportWorldNavDatabaseOptions options, int errorIndecator[])
	{
		if(!reOpenDatabase(fifDatabase, errorIndecator))
			return false;
		
		// Only -1 counts as failure for the country folder, while the subfolder inserts below
		// treat any negative result as failure.
		if(fifDatabase.InsertNewVIFolder("World database", countryName, true, -1, "", (int)FIFLicence.GetMobileNum(), 1) == -1)
			return false;
		
		if(options.importObstacles)
		{
			// first remove Obstacles folder
			fifDatabase.RemoveVIFolder("World database", "Obstacles", true);
			if(fifDatabase.InsertNewVIFolder("World database", "Obstacles", true, -1, "", (int)FIFLicence.GetMobileNum(), 1) < 0)
				return false;
		}		
		
		
		if(options.importFIX)
		{
			// first remove WPT folder
			fifDatabase.RemoveVIFolder("World database/" + countryName, "WPTs", true);
			if(fifDatabase.InsertNewVIFolder("World database/" + countryName, "WPTs", true, -1, "", (int)FIFLicence.GetMobileNum(), 1) < 0)
				return false;
		}
		if(mFinishImportThread)
			return false;			
		if(options.importNavAid)
		{
			// first remove Navaids folder
			fifDatabase.RemoveVIFolder("World database/" + countryName, "Navaids", true);
			if(fifDatabase.InsertNewVIFolder("World database/" + countryName, "Navaids", true, -1, "", (int)FIFLicence.GetMobileNum(), 1) < 0)
				return false;
		}
		if(mFinishImportThread)
			return false;			
		if(options.importAirport)
		{
			// first remove Airport folder
			fifDatabase.RemoveVIFolder("World database/" + countryName, "Airports", true);
			if(fifDatabase.InsertNewVIFolder("World database/" + countryName, "Airports", true, -1, "", (int)FIFLicence.GetMobileNum(), 1) < 0)
				return false;
		}
		if(mFinishImportThread)
			return false;			
		if(options.importIFR_HP)
		{
			// first remove Holding Patterns folder
			fifDatabase.RemoveVIFolder("World database/" + countryName, "Holding patterns", true);
			if(fifDatabase.InsertNewVIFolder("World database/" + countryName, "Holding patterns", true, -1, "", (int)FIFLicence.GetMobileNum(), 1) < 0)
				return false;
		}
		
		// Final cancel check, so a cancel that arrives after the last folder still stops the
		// caller.
		return !mFinishImportThread;
	}

	
	/**
	 * Clears every tick, reads the imported folder names from the database, and ticks and flags
	 * each country whose name occurs in that string. On a database error (null) every country
	 * stays unticked and mIsImported is left unchanged. Runs on a worker thread.
	 */
	private void SelectPreviouslyCountries()
	{
		UncheckAllCountriesInList();
		
		String alreadyImportedCountries = GetPreviouslyImportedCountryList(handlerProgress , ";");
		//-- null je v pripade, kdy dojde k chybe
		if(alreadyImportedCountries != null)
		{
			for(int i = 0; i < mCountryList.size(); i++)
			{
				CountryItem countryItem = mCountryList.get(i);
				if(alreadyImportedCountries.contains(countryItem.mName))
				{
					countryItem.mIsChecked = true;
					countryItem.mIsImported = true;
				}
				else
					countryItem.mIsImported = false;
			}
		}		
	}
	
	
	/**
	 * Menu action that follows the FillListBoxThread pattern but only re-derives the ticks.
	 * Message 2 then refreshes the rows and the summary and dismisses the dialog.
	 */
	private void SelectPreviouslyCountriesThread()
	{
		//-- wait dialog
		mProgressDialog = ProgressDialog.show(this, getString(R.string.databaseImport_CheckingCountry), getString(R.string.dialogs_PleaseWait), true);
		
		new Thread()
		{
	        public void run()
	        {
	        	SelectPreviouslyCountries();	        	
	        	
	        	// dismiss dialog
	        	AppUtils.sendProgressMessage(2, ImportNavDatabase.I_ERROR_OK, handlerProgress, "");	
		    }
		}.start();				
	}
	
	
	/**
	 * importIFRtwpt, importVFRtwpt and importairportHeli are enabled only while importairport is
	 * ticked. importIFR_HP needs importairport, importfix, importnavaid and importIFRtwpt all
	 * ticked. Only the enabled state changes: a disabled box that is still ticked is still read as
	 * ticked by onImportPressed.
	 */
	private void SetCheckBoxEnable()
	{
		boolean importairport = ((CheckBox)findViewById(R.id.importairport)).isChecked(); 
		// tyhle skrt dat vzdy, bez ohledu na zaskrtnuti importu navaidu nebo fixu
		((CheckBox)findViewById(R.id.importIFRtwpt)).setEnabled(importairport);
		((CheckBox)findViewById(R.id.importVFRtwpt)).setEnabled(importairport);
		((CheckBox)findViewById(R.id.importairportHeli)).setEnabled(importairport);
		boolean importhp = importairport &&
		((CheckBox)findViewById(R.id.importfix)).isChecked() &&
		((CheckBox)findViewById(R.id.importnavaid)).isChecked() &&
		((CheckBox)findViewById(R.id.importIFRtwpt)).isChecked();
		((CheckBox)findViewById(R.id.importIFR_HP)).setEnabled(importhp);
	}
	
	
	/**
	 * Lists the ticked names, each followed by ", " (so "A, B, "), or above 20 countries a
	 * "Selected n countries" summary. The import button is enabled only when at least one country
	 * is ticked and at least one of importfix, importnavaid, importairport or importairspaces is
	 * on; obstacles alone do not enable it.
	 */
	private void ShowSelectedCountry()
	{
    	String selectedCountries = "";
    	int count = 0;
		for(int i = 0; i < mCountryList.size(); i++)
		{
			CountryItem item = mCountryList.get(i);
			if(item.mIsChecked)
			{
				selectedCountries += item.mName + ", ";
				count++;
			}
		}
		
		if(count > 20)
			selectedCountries = getString(R.string.databaseImport_Selected) + " " + count + " " + getString(R.string.databaseImport_Countries);
		((TextView)findViewById(R.id.selectedCountry)).setText(selectedCountries);
		
		ImageButton importwd = (ImageButton)findViewById(R.id.importwd);
		boolean importOK = (count > 0);
		if(!((((CheckBox)findViewById(R.id.importfix)).isChecked()) ||
			((CheckBox)findViewById(R.id.importnavaid)).isChecked() ||
			((CheckBox)findViewById(R.id.importairport)).isChecked() ||
			((CheckBox)findViewById(R.id.importairspaces)).isChecked()))
				importOK = false;
		
		if(importOK)
			importwd.setEnabled(true);
		else
			importwd.setEnabled(false);		
	}

	
	/**
	 * Main-thread menu action: untick everything, then refresh the rows, the summary text and the
	 * import button.
	 */
	private void UncheckAllCountries()
	{
		UncheckAllCountriesInList();	
		
    	// a tenhle je pro obnoveni textu s vybranymi staty
        NotifyDataChanged();
        
		ShowSelectedCountry();
	}

	
	private void UncheckAllCountriesInList()
	{
		for(int i = 0; i < mCountryList.size(); i++)
		{
			CountryItem item = mCountryList.get(i);
			item.mIsChecked = false;
		}		
	}

	
	/**
	 * Asks for confirmation with the country name and runs deleteCountryThread on OK. Cancel does
	 * nothing.
	 */
	private void deleteCountryDialog(final int pos)
	{
		final CountryItem item = mCountryList.get(pos);

		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			public void cancelPressed() {}
			}, new MessageDlg.OKListener()
			{
			public void okPressed(String text)
			{
				deleteCountryThread(pos);
			}
		}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(item.mName + "?");
		dlg.setTitleIcon(R.drawable.stop);
		
		if(!isFinishing())
			dlg.show();		
	}

	
	/**
	 * Locks the screen orientation and shows a wait dialog. On a worker thread it removes the
	 * country's folder tree and, only if that succeeded, runs DeleteAllCommInCountry and
	 * DeleteAllAirspacesInCountry for every code of the country. The row flags are cleared only on
	 * success, and message 2 redraws the list and dismisses the dialog.
	 */
	private void deleteCountryThread(final int pos)
	{		
		FIFActivity.FixCurrentOrientation(this);
		
		//-- wait dialog
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
		
		new Thread()
		{
	        public void run()
	        {
	        	FIFDatabase fifDatabase = GetReadWriteDatabase(2);
				// GetReadWriteDatabase has already sent message 2 on failure, so returning here
				// still releases the dialog.
				if(fifDatabase == null)
					return;
	        	
				CountryItem item = mCountryList.get(pos);
				int err = fifDatabase.RemoveVIFolder("World database", item.mName, true);
				
				if(err >= 0)
					deleteVhfsAndAirspaces(fifDatabase, item.mCodes);
				
				fifDatabase.Close();
				
				if(err >= 0)
				{
					item.mIsChecked = false;
					item.mIsImported = false;
				}
				
	        	// dismiss dialog
	        	AppUtils.sendProgressMessage(2, ImportNavDatabase.I_ERROR_OK, handlerProgress, "");
	        }
		}.start();
	}

	
	/**
	 * Clears data tied to one country code before a reimport: comm entries when airports are
	 * imported, airspaces when airspaces are imported. Reopens the database first and returns
	 * false on a failed reopen or a cancel.
	 */
	private boolean deleteVHFandAirspace(FIFDatabase fifDatabase, String name, String code, ImportWorldNavDatabaseOptions options, int errorIndecator[])
	{
		if(!reOpenDatabase(fifDatabase, errorIndecator))
			return false;		

		if(options.importAirport)
			fifDatabase.DeleteAllCommInCountry(code, true);
		if(mFinishImportThread)
			return false;
		if(options.importAirspaces)
			fifDatabase.DeleteAllAirspacesInCountry(code, true);
		return !mFinishImportThread;
	}
	
	
	/**
	 * Deletes comm entries and airspaces for every code whatever the options are, and always
	 * returns true.
	 */
	private boolean deleteVhfsAndAirspaces(FIFDatabase fifDatabase, ArrayList<String> countries)
	{
		for(String code: countries)
		{
			fifDatabase.DeleteAllCommInCountry(code, false);
			fifDatabase.DeleteAllAirspacesInCountry(code, true);		
		}
		return true;
	}
	
	
	/**
	 * Downloads addressFile (plus "/" and addressBaseNonCasting when that is not null) into
	 * folder/fileName, overwriting the file. It reads in 5000-byte chunks with 20-second connect
	 * and read timeouts. Returns true on error. Returns false on success and also on a cancel
	 * through mFinishImportThread or canceled_Indicator, in which case the partial file is
	 * deleted. generateMessage switches the error toasts on; setProgress chooses between moving
	 * the bar and rewriting the dialog text.
	 */
	public static boolean downloadFile(String folder, String fileName, String addressFile, String addressBaseNonCasting, int progressFrom, int progressTo, Handler handler, boolean setProgress, boolean generateMessage, boolean canceled_Indicator[])
	{
			boolean error = false;
			//-- downloading buffer
			byte[] buffer = new byte[5000];
			//-- we will save outside
			final String mPath = folder;
			
			File uPathCheck1 = new File(mPath);
			// Whether mkdirs created the folder or it already existed, the exists() test below
			// decides if the download goes ahead.
			uPathCheck1.mkdirs();

			if(!setProgress)
				AppUtils.sendProgressMessage(48, R.string.dialogs_Downloading, handler, "");			
			
				if(uPathCheck1.exists())
				{
					File outputFile = new File(mPath + "/" + fileName);
					
					FileOutputStream fos = null;
					URL url = null;
					
					try
					{
						if(addressBaseNonCasting == null)
							url = new URL(addressFile);							
						else
							url = new URL(addressFile + "/" + addressBaseNonCasting);
					}
					catch (MalformedURLException e1)
					{
						error = true;
						e1.printStackTrace();
						if(generateMessage)
							AppUtils.sendProgressMessage(47, R.string.error_Downloading, handler, "");
						return error;
					}

					
					try
					{
						fos = new FileOutputStream(outputFile, false);
					}
					catch (FileNotFoundException e1)
					{
						error = true;
						e1.printStackTrace();
						if(generateMessage)
							AppUtils.sendProgressMessage(47, R.string.dialogs_FileOpenError, handler, "");
						return error;
					}
					
					
					try
					{
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(true);
						long timeout = 20000;
						urlConnection.setConnectTimeout((int)timeout);
						urlConnection.setReadTimeout((int)timeout);
						
						// connect
						urlConnection.connect();

						InputStream is = urlConnection.getInputStream();
						
						
						// getContentLength is -1 when the server sends no length; the text branch
						// then shows megabytes instead of a percentage.
						long maxLength = urlConnection.getContentLength();
						long all = 0;
						int len = 1;
						while(len > 0)
						{
							len = is.read(buffer);
							if(len > 0)
							{
								// Cancel is checked only after a chunk arrives, so a stalled read
								// still waits for the timeout first.
								if(mFinishImportThread)
								{
									fos.close();
									File del = new File(mPath + "/" + fileName);
									del.delete();
									return false;
								}
								
								if(canceled_Indicator != null && canceled_Indicator[0])
								{
									fos.close();
									File del = new File(mPath + "/" + fileName);
									del.delete();
									return false;
								}
								
								all += len;
								// Bar mode example: range 0 to 100 with 2500 of 10000 bytes read
								// gives (int)(0.25 * 100) + 0 = 25.
								if(setProgress)
									AppUtils.sendProgressMessage(1, (int)((float)all / (float)maxLength * (progressTo - progressFrom)) + progressFrom, handler, "downloading");
								else
								{
									// Text mode example: with 2500 of 10000 bytes and range 0 to
									// 100, percentage is 25.0 and the text reads "25.0% done...".
									// With an unknown length (-1) the value is negative, so after
									// 1,500,000 bytes it reads "1.5 MB done...".
									float percentage = progressFrom + (float)all / (float)maxLength * (progressTo - progressFrom);
									if(percentage < 0)	
										AppUtils.sendProgressMessage(4, 0, handler, "Downloading " + fileName + "\n" + String.format("%.1f" , (float)all / 1000000) + " MB done..."); 
									else
										AppUtils.sendProgressMessage(4, 0, handler, "Downloading " + fileName + "\n" + String.format("%.1f" , percentage) + "% done...");
								}
								fos.write(buffer, 0, len);
							}
						}
						
						is.close();
						
						// disconnect
						urlConnection.disconnect();
						
					}
			        catch (SocketTimeoutException e) //just in case there is any problem with internet connection
			        {
			        	error = true;
			        	e.printStackTrace();
						if(generateMessage)
							AppUtils.sendProgressMessage(47, R.string.dialogs_InternetError, handler, "");
						return error;
			        }
			        catch (IOException e)
					{
			        	error = true;
			        	e.printStackTrace();
						if(generateMessage)
							AppUtils.sendProgressMessage(47, R.string.FIFActivity_DownloadError, handler, "");
						return error;
					}
					
			   		// Reached only when the transfer finished without an exception; the catch
			   		// blocks above return before this close.
			   		try
					{
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
				}
				else
				{
					error = true;
					if(generateMessage)
						AppUtils.sendProgressMessage(47, R.string.FIFActivity_TemporaryFolderError, handler, "");
				}		    
		return error;
	}
	

	/**
	 * Reads filename line by line. NavItem.TranslateAiracAirportLine decides whether a line
	 * belongs to a selected country and fills either the NavItem or the VHF, plus folder names
	 * through the one-element arrays. NavItems go under "World
	 * database/<country>/Airports/<airport folder>" and, when a TWPT folder is given, one level
	 * deeper; VHFs go to the comm table. The counters and batching rules are shared with the other
	 * import methods.
	 */
	private boolean importAirports(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int counters[], ImportWorldNavDatabaseOptions options, int errorIndecator[], String filename, boolean checkAPT_IFR)
	{
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingAirports) + "\n" + getString(R.string.dialogs_PleaseWait));	
		File file = new File(DataFolderDlg.GetTempDirectory() + "/" + filename);
		if(file.exists())
		{
			InputStream instream;
			try
			{
				// open the file for reading
				instream = new FileInputStream(file);
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				String line;
				
				// All inserts run inside an exclusive transaction that reOpenDatabaseTranaction
				// ends and restarts in batches. Every exit path except a failed reopen ends it
				// here.
				fifDatabase.startExclusiveTransaction();
				while (( line = buffreader.readLine()) != null)
				{
					counters[0]++;
					NavItem item = new NavItem();
					VHF vhf = new VHF();
					String currentCountryFolder[] = new String[1];
					String currentTWPTFolder[] = new String[1];
					String currentAirportFolder[] = new String[1];
					
					if(item.TranslateAiracAirportLine(line, countryCodes, vhf, currentCountryFolder, currentTWPTFolder, currentAirportFolder, options, checkAPT_IFR))
					{
						// the line is an airport item, otherwise a VHF
						if(vhf.mType == 0)
						{
							String note = "";
							if(item.ItemType == 8)
								note = item.Notes;
							String airportFolder = currentAirportFolder[0];
							// An empty airport folder name sends the item to the shared " APTs
							// without ICAO code" folder (the leading space is part of the name).
							// The note is dropped so it isn't written onto that shared folder.
							if(airportFolder.length() == 0)
							{
								note = "";	// to avoid mess
								airportFolder = " APTs without ICAO code";
							}
							String currentAirportFolderName = "World database/" + currentCountryFolder[0] + "/Airports";
							// insertNewAirportFolder skips the database call when the folder
							// equals the last one it created, so consecutive lines for one airport
							// cost a single folder insert.
							if(insertNewAirportFolder(fifDatabase, currentAirportFolderName, airportFolder, false, -1, note, (int)FIFLicence.GetMobileNum()) != -1)
							{
								String currentAirportFolderName2 = "World database/" + currentCountryFolder[0] + "/Airports/" + airportFolder;
								
								if(currentTWPTFolder[0].length() > 0)
								{
									// If the TWPT subfolder cannot be created, the line is skipped
									// with continue, which also skips that line's progress, batch
									// and cancel checks.
									if(insertNewTWPTFolder(fifDatabase, currentAirportFolderName2, currentTWPTFolder[0], true, -1, "", (int)FIFLicence.GetMobileNum()) == -1)
										continue;
									currentAirportFolderName2 += ("/" + currentTWPTFolder[0]);
								}
								
								fifDatabase.InsertVItoTable(currentAirportFolderName2, item);
								counters[1]++;
							}
						}
						else
						{
							fifDatabase.insertCommToTable(vhf);
							counters[1]++;
						}
					}
					
					// progress every 67 lines
					if(counters[0] % 67 == 0)
						AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingAirports) + "\n" + getString(R.string.FIFActivity_CheckedImported) + " " + counters[0] + "/" + counters[1] + "\n" + getString(R.string.dialogs_PleaseWait));
					
					// counters[0] counts checked lines across all phases, so the commit every 1000
					// lines follows the running total, not the line number in this file.
					if((counters[0] % 1000 == 0) && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
						
					// This rule fires whenever counters[1] is a multiple of 400, including 0, and
					// stays true on every following line until another item is inserted.
					if((counters[1] % 400) == 0 && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
						
					if(mFinishImportThread)
					{
						// On cancel the open transaction is ended as successful, keeping the rows
						// inserted so far.
						fifDatabase.endSuccessfulTransaction();
						instream.close();
						buffreader.close();
						return false;							
					}
				}
				
				fifDatabase.endSuccessfulTransaction();
									
				// close the file again
				instream.close();
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileReadError) + " " + filename);
				// An exception also ends the transaction as successful, so rows inserted before
				// the failure are kept, and the file name is toasted.
				fifDatabase.endSuccessfulTransaction();
				return false;
			}
		}
		else
		{
			AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError) + " " + filename);
			return false;
		}		
	}

	
	// last created folders, so the same folder is not inserted again
	private String insertNewAirportPath = "";
	/**
	 * Last path and folder pairs created through insertNewAirportFolder and insertNewTWPTFolder,
	 * compared case-insensitively with the next request.
	 */
	private String insertNewAirportFolder = "";
	private String insertNewTWPTPath = "";
	private String insertNewTWPTFolder = "";
	/**
	 * Returns 1 when the folder was just created or when path and folder match the last successful
	 * call. Returns -1 when the insert fails, leaving the cache unchanged. Example: two
	 * consecutive lines for the same airport insert its folder once.
	 */
	public long insertNewAirportFolder(FIFDatabase fifDatabase, String path, String folder, boolean alreadyInTransaction, int indx, String notes, int ordering)
	{
		if(insertNewAirportPath.equalsIgnoreCase(path) && insertNewAirportFolder.equalsIgnoreCase(folder))
			return 1;
		
		if(fifDatabase.InsertNewVIFolder(path, folder, alreadyInTransaction, indx, notes, ordering, 1) != -1)
		{			
			insertNewAirportPath = path;
			insertNewAirportFolder = folder;
			return 1;
		}
		return -1;			
	}

	
	/**
	 * Same cache logic as insertNewAirportFolder but with separate fields, so the airport and TWPT
	 * caches don't overwrite each other. Used by importAirports and importMarkers.
	 */
	public long insertNewTWPTFolder(FIFDatabase fifDatabase, String path, String folder, boolean alreadyInTransaction, int indx, String notes, int ordering)
	{
		if(insertNewTWPTPath.equalsIgnoreCase(path) && insertNewTWPTFolder.equalsIgnoreCase(folder))
			return 1;
		
		if(fifDatabase.InsertNewVIFolder(path, folder, alreadyInTransaction, indx, notes, ordering, 1) != -1)
		{			
			insertNewTWPTPath = path;
			insertNewTWPTFolder = folder;
			return 1;
		}
		return -1;			
	}
	
	
	/**
	 * Delegates to VHFList.ImportDefaultVHFs with defaultvhfs.csv from the temporary folder; the
	 * country list and error array are not used.
	 */
	private boolean importDefVHFs(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int errorIndecator[])
	{
		return VHFList.ImportDefaultVHFs(DataFolderDlg.GetTempDirectory(), "defaultvhfs.csv", fifDatabase);
	}



	/**
	 * Loads holdingpatterns.csv into each country's "Holding patterns" folder. importWorldDatabase
	 * runs it after the indexes are rebuilt, and it calls CheckIfVIExists for every accepted line.
	 */
	private boolean importHPs(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int counters[], int errorIndecator[])
	{
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingHP) + "\n" + getString(R.string.dialogs_PleaseWait));	
		File file = new File(DataFolderDlg.GetTempDirectory() + "/holdingpatterns.csv");
		if(file.exists())
		{
			InputStream instream;
			try
			{
				// open the file for reading
				instream = new FileInputStream(file);
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				String line;

				
				fifDatabase.startExclusiveTransaction();					
				
				while (( line = buffreader.readLine()) != null)
				{
					counters[0]++;											
					NavItem item = new NavItem();
					
					String currentCountryFolder[] = new String[1];
					
					// Accepted lines fill currentCountryFolder, which selects the target folder
					// below.
					if(item.TranslateAiracHPLine(fifDatabase, line, countryCodes, currentCountryFolder, 2))
					{
						// make the notes unique, at most 5 tries
						int i;
						// Example: Notes "X" already exists, so it becomes "X." and then "X.."; if
						// "X.." is free the loop breaks with i = 2 and the item is inserted. If
						// all five tries collide, i reaches 5 and the item is dropped.
						for(i = 0; i < 5; i++)
						{
							if(fifDatabase.CheckIfVIExists("World database/" + currentCountryFolder[0] + "/Holding patterns", item.Name, item.Notes, null, null) != 0)
								item.Notes += ".";
							else
								break;
						}
						if(i < 5)
						{
							fifDatabase.InsertVItoTable("World database/" + currentCountryFolder[0] + "/Holding patterns", item);
							counters[1]++;
						}
					}						
					
					// progress every 67 lines
					if(counters[0] % 67 == 0)		
						AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingHP) + "\n" + getString(R.string.FIFActivity_CheckedImported) + " " + counters[0] + "/" + counters[1] + "\n" + getString(R.string.dialogs_PleaseWait));
					if((counters[0] % 1000 == 0) && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}							
					if((counters[1] % 400) == 0 && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
					
					if(mFinishImportThread)
					{
						fifDatabase.endSuccessfulTransaction();
						instream.close();
						buffreader.close();
						return false;							
					}
				}
				
				fifDatabase.endSuccessfulTransaction();
				
				// close the file again
				instream.close();
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileReadError) + " holdingpatterns.csv");
				fifDatabase.endSuccessfulTransaction();
				return false;
			}
		}
		else
		{
			AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError) + " holdingpatterns.csv");
			return false;
		}		
	}
	
	
	/**
	 * Loads markers.csv into "World database/<country>/Airports/<ICAOCode>/TWPTs, VRPs, MBs",
	 * using the shared TWPT folder cache. A failed folder insert skips the line together with its
	 * progress, batch and cancel checks.
	 */
	private boolean importMarkers(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int counters[], int errorIndecator[])
	{
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingMarkers) + "\n" + getString(R.string.dialogs_PleaseWait));	
		File file = new File(DataFolderDlg.GetTempDirectory() + "/markers.csv");
		if(file.exists())
		{
			InputStream instream;
			try
			{
				// open the file for reading
				instream = new FileInputStream(file);
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				String line;
				
				fifDatabase.startExclusiveTransaction();					
				
				while (( line = buffreader.readLine()) != null)
				{
					counters[0]++;											
					NavItem item = new NavItem();
					
					String currentCountryFolder[] = new String[1];
					
					if(item.TranslateAiracMarkerLine(line, countryCodes, currentCountryFolder))
					{
						String currentAirportFolder = "World database/" + currentCountryFolder[0] + "/Airports" + "/" + item.ICAOCode;
						String currentTWPTFolder = "TWPTs, VRPs, MBs";
						if(insertNewTWPTFolder(fifDatabase, currentAirportFolder, currentTWPTFolder, false, -1, "", (int)FIFLicence.GetMobileNum()) != -1)
						{
							fifDatabase.InsertVItoTable(currentAirportFolder + "/" + currentTWPTFolder, item);
							counters[1]++;
						}
						else
							continue;
					}
					
					// progress every 67 lines
					if(counters[0] % 67 == 0)		
						AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingMarkers) + "\n" + getString(R.string.FIFActivity_CheckedImported) + " " + counters[0] + "/" + counters[1] + "\n" + getString(R.string.dialogs_PleaseWait));
					if((counters[0] % 1000 == 0) && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}							
					if((counters[1] % 400) == 0 && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
					
					if(mFinishImportThread)
					{
						fifDatabase.endSuccessfulTransaction();
						instream.close();
						buffreader.close();
						return false;							
					}
				}
				
				fifDatabase.endSuccessfulTransaction();
				
				// close the file again
				instream.close();
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileReadError) + " markers.csv");
				fifDatabase.endSuccessfulTransaction();
				return false;
			}
		}
		else
		{
			AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError) + " markers.csv");
			return false;
		}		
	}
	
	
	/**
	 * Rows of navaids.csv accepted by TranslateAiracNavaidsLine go to the country's Navaids
	 * folder, with the same transaction, batching, progress and cancel rules as importAirports.
	 */
	private boolean importNavAids(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int counters[], int errorIndecator[])
	{
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingNavaids) + "\n" + getString(R.string.dialogs_PleaseWait));	
		File file = new File(DataFolderDlg.GetTempDirectory() + "/navaids.csv");
		if(file.exists())
		{
			InputStream instream;
			try
			{
				// open the file for reading
				instream = new FileInputStream(file);
				
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				String line;

				
				fifDatabase.startExclusiveTransaction();					
				
				while (( line = buffreader.readLine()) != null)
				{
					counters[0]++;											
					NavItem item = new NavItem();
					
					String currentCountryFolder[] = new String[1];
					
					if(item.TranslateAiracNavaidsLine(line, countryCodes, currentCountryFolder))
					{
						fifDatabase.InsertVItoTable("World database/" + currentCountryFolder[0] + "/Navaids", item);
						counters[1]++;
					}
					
					// progress every 67 lines
					if(counters[0] % 67 == 0)		
						AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingNavaids) + "\n" + getString(R.string.FIFActivity_CheckedImported) + " " + counters[0] + "/" + counters[1] + "\n" + getString(R.string.dialogs_PleaseWait));
					if((counters[0] % 1000 == 0) && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}							
					if((counters[1] % 400) == 0 && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
					
					if(mFinishImportThread)
					{
						fifDatabase.endSuccessfulTransaction();
						instream.close();
						buffreader.close();
						return false;							
					}
				}
				
				fifDatabase.endSuccessfulTransaction();
				
				// close the file again
				instream.close();
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileReadError) + " navaids.csv");
				fifDatabase.endSuccessfulTransaction();
				return false;
			}
		}
		else
		{
			AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError) + " navaids.csv");
			return false;
		}		
	}
	
	
	/**
	 * Rows of obstacles.csv go to the single "World database/Obstacles" folder whatever their
	 * country, and the time for the whole pass is logged.
	 */
	private boolean importObstacles(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int counters[], int errorIndecator[])
	{
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingOBST) + "\n" + getString(R.string.dialogs_PleaseWait));	
		File file = new File(DataFolderDlg.GetTempDirectory() + "/obstacles.csv");
		if(file.exists())
		{
			InputStream instream;
			try
			{
				long currentTimeVI = SystemClock.elapsedRealtime();
				
				// open the file for reading
				instream = new FileInputStream(file);
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				String line;

				fifDatabase.startExclusiveTransaction();					

				while (( line = buffreader.readLine()) != null)
				{						
					counters[0]++;						
					NavItem item = new NavItem();
					
					String  currentCountryFolder[] = new String[1];
					
					// currentCountryFolder is filled but not used for the path, since every
					// obstacle shares one folder.
					if(item.TranslateAiracObstacleLine(line, countryCodes, currentCountryFolder))
					{
						fifDatabase.InsertVItoTable("World database/" + "Obstacles", item);
						counters[1]++;
					}
					
					// progress every 67 lines
					if(counters[0] % 67 == 0)		
						AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingOBST) + "\n" + getString(R.string.FIFActivity_CheckedImported) + " " + counters[0] + "/" + counters[1] + "\n" + getString(R.string.dialogs_PleaseWait));
					if((counters[0] % 1000 == 0) && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}							
					if((counters[1] % 400) == 0 && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
					
					if(mFinishImportThread)
					{
						fifDatabase.endSuccessfulTransaction();
						instream.close();
						buffreader.close();
						return false;							
					}
				}
				
				// close the file again
				instream.close();					
				
				fifDatabase.endSuccessfulTransaction();
				
				// elapsedRealtime keeps counting through deep sleep, so the logged duration
				// includes any time the device slept.
				currentTimeVI = SystemClock.elapsedRealtime() - currentTimeVI;
				Log.d("AAA", "Obstacles save time =  " + currentTimeVI);	
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileReadError) + " obstacles.csv");
				fifDatabase.endSuccessfulTransaction();
				return false;
			}
		}
		else
		{
			AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError) + " obstacles.csv");
			return false;
		}		
	}
		
	
	/**
	 * Loads waypoints from filename into the country's WPTs folder. importWorldDatabase calls it
	 * for waypoints.csv with checkTWPT true and for waypoints1.csv with false, into the same
	 * folders and counters.
	 */
	private boolean importWPTs(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int counters[], int errorIndecator[], String filename, boolean checkTWPT)
	{
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingWPTs) + "\n" + getString(R.string.dialogs_PleaseWait));	
		File file = new File(DataFolderDlg.GetTempDirectory() + "/" + filename);
		if(file.exists())
		{
			InputStream instream;
			try
			{
				// open the file for reading
				instream = new FileInputStream(file);
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				
				String line;

				
				fifDatabase.startExclusiveTransaction();					
				
				while (( line = buffreader.readLine()) != null)
				{
					counters[0]++;											
					NavItem item = new NavItem();
					
					String currentCountryFolder[] = new String[1];
					
					if(item.TranslateAiracWPTLine(line, countryCodes, currentCountryFolder, checkTWPT))
					{
						fifDatabase.InsertVItoTable("World database/" + currentCountryFolder[0] + "/WPTs", item);
						counters[1]++;
					}
					
					// progress every 67 lines
					if(counters[0] % 67 == 0)		
						AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_ImportingWPTs) + "\n" + getString(R.string.FIFActivity_CheckedImported) + " " + counters[0] + "/" + counters[1] + "\n" + getString(R.string.dialogs_PleaseWait));
					if((counters[0] % 1000 == 0) && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}							
					if((counters[1] % 400) == 0 && !reOpenDatabaseTranaction(fifDatabase, errorIndecator))
					{
						instream.close();
						buffreader.close();
						return false;
					}
					
					if(mFinishImportThread)
					{
						fifDatabase.endSuccessfulTransaction();
						instream.close();
						buffreader.close();
						return false;							
					}
				}
				
				fifDatabase.endSuccessfulTransaction();
				
				// close the file again
				instream.close();
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileReadError) + " " + filename);
				fifDatabase.endSuccessfulTransaction();
				return false;
			}
		}
		else
		{
			AppUtils.sendProgressMessage(3, 0, handlerProgress, getString(R.string.dialogs_FileOpenError) + " " + filename);
			return false;
		}		
	}
		
	
	/**
	 * Runs the whole database update on the calling worker thread and returns true only when every
	 * enabled phase succeeded. Phases run in a fixed order and each is skipped once cancel is
	 * requested, while the index drop and rebuild always run. It ends by posting message 8 or 16
	 * with the counters, rerendering, and deleting the temporary folder unless a licence test in
	 * FIFLicence passes.
	 */
	private boolean importWorldDatabase(long startTime, ImportWorldNavDatabaseOptions options)
	{   
		// this one indicates if somethign was wrong and what...
		// value means the error, 0 - no error
		int errorIndecator[] = new int[1];
		errorIndecator[0] = I_ERROR_OK;
		
		// counters[0] counts lines checked and counters[1] items inserted, summed over every file
		// and the airspace import.
		int counters[] = new int[2];
		counters[0] = 0;
		counters[1] = 0;
		
		ArrayList<CountryStringItem> countryCodes = new ArrayList<CountryStringItem>();
		
		// open database
		FIFDatabase fifDatabase = new FIFDatabase();
		// Opened with Open(true, this), while each reopen during the import uses Open(false,
		// this).
		if(!fifDatabase.Open(true, this))
		{
			AppUtils.sendProgressMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return false;
		}
		
		// Tagged airspaces are read before any airspace is deleted and written back after the new
		// airspaces are imported.
		TaggedAirspaces taggs = new TaggedAirspaces();
		if(options.importAirspaces)
			taggs.readTaggedAirspaces(fifDatabase);
		
		// prepare (delete and create) all folders used for import
		if(!makeArrayAndPrepareFolders(fifDatabase, countryCodes, options, errorIndecator))
		{
			fifDatabase.Close();
			AppUtils.sendProgressMessage(47, R.string.FIFActivity_FolderCreatingError, handlerProgress, "");
			return false;
		}

		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.dialogs_DroppingIndexes) + "\n" + getString(R.string.dialogs_PleaseWait));		
		// Dropping the item and comm indexes before the bulk inserts and recreating them
		// afterwards avoids index upkeep on every inserted row.
		fifDatabase.DropVIItemNonUniqueIndexes();
		fifDatabase.DropVIItemUniqueIndex();
		fifDatabase.DropCommIndexes();
		// Starts true and is cleared by any failed phase. CheckRWYMainDir, repairAPTs and
		// CheckMarkers are combined with && after the call, so they still run after an earlier
		// failure.
		boolean changeOccured = true;
		if(!mFinishImportThread)
		if(options.importFIX)
			if(!importWPTs(fifDatabase, countryCodes, counters, errorIndecator, "waypoints.csv", true))
				changeOccured = false;
		if(!mFinishImportThread)
		if(options.importFIX)
			if(!importWPTs(fifDatabase, countryCodes, counters, errorIndecator, "waypoints1.csv", false))
				changeOccured = false;
		if(!mFinishImportThread)
		if(options.importNavAid)
			if(!importNavAids(fifDatabase, countryCodes, counters, errorIndecator))
				changeOccured = false;
		if(!mFinishImportThread)
		if(options.importAirport)
			if(!importAirports(fifDatabase, countryCodes, counters, options, errorIndecator, "merged_airports_utf.csv", false))
				changeOccured = false;
		if(!mFinishImportThread)
		if(options.importAirport)
			if(!importMarkers(fifDatabase, countryCodes, counters, errorIndecator))
				changeOccured = false;
		if(!mFinishImportThread)
		if(options.importObstacles)
			if(!importObstacles(fifDatabase, countryCodes, counters, errorIndecator))
				changeOccured = false;
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes) + "\n" + getString(R.string.dialogs_PleaseWait));
		fifDatabase.CreateVIItemNonUniqueIndexes();
		fifDatabase.CreateVIItemUniqueIndex();
		fifDatabase.CreateCommIndexes();
		
		// Holding patterns are imported after the rebuild, because each accepted line runs
		// existence queries against the items already inserted.
		if(!mFinishImportThread)
		if(options.importIFR_HP)
			if(!importHPs(fifDatabase, countryCodes, counters, errorIndecator))
				changeOccured = false;
		if(!mFinishImportThread)
		if(options.importAirport)
			changeOccured = CheckRWYMainDir(fifDatabase, countryCodes, errorIndecator) && changeOccured;		
		if(!mFinishImportThread)
		if(options.importAirport)
			changeOccured = repairAPTs(fifDatabase, countryCodes, errorIndecator) && changeOccured;
		if(!mFinishImportThread)
		if(options.importAirport)
			changeOccured = CheckMarkers(fifDatabase, countryCodes, errorIndecator) && changeOccured;
		
		// set default vhfs
		if(!mFinishImportThread)
		if(options.importAirport)
		{
			// display message
			AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.vhfList_SetingDefaultVHF) + "\n" + getString(R.string.dialogs_PleaseWait));
			if(!importDefVHFs(fifDatabase, countryCodes, errorIndecator))
				changeOccured = false;
		}
	
		// Airspaces get their own index drop and rebuild around Airspace.ImportAirspaces, which
		// shares the counters and error array.
		if(!mFinishImportThread)
		if(options.importAirspaces)
		{
			AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_DroppingAirspaceIndexes) + "\n" + getString(R.string.dialogs_PleaseWait));
			fifDatabase.DropMainAirspacesIndexes();
			fifDatabase.DropAirspaceCoordIndexes();
			if(!Airspace.ImportAirspaces(fifDatabase, countryCodes, counters, handlerProgress, errorIndecator, this))
				changeOccured = false;
			AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_RebuildingAirspaceIndexes) + "\n" + getString(R.string.dialogs_PleaseWait));
			fifDatabase.CreateMainAirspacesIndexes();
			fifDatabase.CreateAirspaceCoordIndexes();
			taggs.writeTaggedAirspaces(fifDatabase);
		}
		
		// close database
		fifDatabase.Close();
		
		if(changeOccured)
		{
			// elapsed minutes
			long currentTime = (SystemClock.elapsedRealtime() - startTime) / 60000;
			// Example: 125 elapsed minutes give hours 2 and minutes 5. Under one minute both are
			// 0, and minutes is raised to 1 so the summary never shows zero time.
			int minutes = (int) currentTime % 60;
			int hours = (int) currentTime / 60;
			if(minutes == 0 && hours == 0)
				minutes = 1;
			AppUtils.sendProgressMessage(8, 0, handlerProgress, getString(R.string.FIFActivity_CheckedItems) + " " + counters[0] + "\n" + getString(R.string.FIFActivity_ImportedItems) + " " + counters[1] + "\n" + getString(R.string.FIFActivity_TotalTime) + " " + NavItem.GetTimeString(hours, minutes));
			// The build number of this data is stored only after a fully successful run.
			ImportWorldNavDatabaseInfo.setLastImportedBuiltNum(PreferenceManager.getDefaultSharedPreferences(this), options.builtNum);
		}
		else
		{
			// A cancel overrides any recorded error code, so the failure text ends "= 5 (Canceled
			// by user)"; other codes show empty parentheses.
			if(mFinishImportThread)
				errorIndecator[0] = I_ERROR_CANCELED;
			String errorMessage = "";
			if(errorIndecator[0] == I_ERROR_CANCELED)
				errorMessage = "Canceled by user";
			AppUtils.sendProgressMessage(16, 0, handlerProgress, getString(R.string.FIFActivity_CheckedItems) + " " + counters[0] + "\n" + getString(R.string.FIFActivity_ImportedItems) + " " + counters[1] + "\n" + getString(R.string.FIFActivity_ImportError) + "\n" + getString(R.string.FIFActivity_ErrorCode) + " = " + errorIndecator[0] + " (" + errorMessage + ")");
		}

		// redraw	
		FIFRenderer.Render();
		
		// delete all temporary files
		if(!FIFLicence.IsPetrLicence())
		{					
			// Deletes the whole temporary folder, including the files CheckFiles looks for, so
			// "use already downloaded" can only find files where this step is skipped.
			File dir = new File(DataFolderDlg.GetTempDirectory());
			AppUtils.deleteRecursive(dir);
		}
		
		return changeOccured;
	}
	
	
	/**
	 * Shows the cancellable progress dialog, locks the orientation, and runs download, unzip and
	 * import on a worker thread. While the import runs, the database is locked with
	 * FIFDatabase.SetOpenLock and switched to the import copy; switchDatabaseForNormalUse receives
	 * whether the import succeeded. Early exits after a failed connection, download or unzip send
	 * message 2 first so the dialog is released.
	 */
	private void importWorldDatabaseThread(final ImportWorldNavDatabaseOptions options)
	{		
    	showImportProgressDialog();
		
		FIFActivity.FixCurrentOrientation(this);
		
		new Thread()
		{
	        public void run()
	        {
	        	// Reset at the start of each run, so a cancel left from an earlier run does not
	        	// stop this one.
	        	mFinishImportThread = false;
	        	
		        long currentTime = SystemClock.elapsedRealtime();
		        
		        AppUtils.sendProgressMessage(9, 0, handlerProgress, "");
				
				// if chosen not to use already downloaded file
				if(!options.useDownloaded)
				{					
					// check for internet connection
					if(!CheckInternetConnection(ImportNavDatabase.this))
					{
						// release display
						AppUtils.sendProgressMessage(2, 0, handlerProgress, "");
						AppUtils.sendProgressMessage(47, R.string.dialogs_InternetError, handlerProgress, "");
						return;
					}
					
					// download
			        if(!downloadWordlDatabase(handlerProgress))
			        {
			        	// release dilog
						AppUtils.sendProgressMessage(2, 0, handlerProgress, "");
						// Code 10 has no case in handlerProgress, so only the preceding message 2
						// changes the UI.
						AppUtils.sendProgressMessage(10, 0, handlerProgress, "");
			        	return;
			        }
			        if(!unzipWorldDatabaseFile(handlerProgress))
			        {
						AppUtils.sendProgressMessage(2, 0, handlerProgress, "");
						AppUtils.sendProgressMessage(10, 0, handlerProgress, "");
			        	return;
			        }
				}
				// Set before the database work starts, so the caller is told an import happened
				// even if it later fails or is cancelled.
				wasImported = true;
				
				saveLastChoice(options);
								
				// lock database
				FIFDatabase.SetOpenLock(true);
				
				// switch to the import database
				if(useTempDatabaseForImport)
					DataFolderDlg.switchDatabaseForImport();
								
				// Times only the database phase; the log reports whole seconds.
				long currentTime1 = SystemClock.elapsedRealtime();
								
				boolean changeOccured = importWorldDatabase(currentTime, options);
				
				Log.d("AAA", "ImportTime [s]: " + (SystemClock.elapsedRealtime()-currentTime1)/1000);
				
				// switch back to the normal database
				if(useTempDatabaseForImport)
					DataFolderDlg.switchDatabaseForNormalUse(changeOccured);
				
				// unlock database back
				FIFDatabase.SetOpenLock(false);		    	

	        	AppUtils.sendProgressMessage(10, 0, handlerProgress, "");
	        	
				// dismiss dialog
	        	AppUtils.sendProgressMessage(2, 0, handlerProgress, "");		
		    }
		}.start();				
	}
		

	/**
	 * Parses options.countryList as "name;code;" pairs into countryCodes and deletes each code's
	 * old comm and airspace data. A country's folders are prepared only when the name differs from
	 * the previous pair. onImportPressed writes all codes of a country one after another, so each
	 * country's folders are prepared once. Returns false on any failure or cancel.
	 */
	private boolean makeArrayAndPrepareFolders(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, ImportWorldNavDatabaseOptions options, int errorIndecator[])
	{
		String previousCountryName = "";
		int indx[] = new int[1];
		indx[0] = 0;
		
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_PreparingFolders) + "\n" + getString(R.string.dialogs_PleaseWait));
		
		
		// create the main folder
		if(fifDatabase.InsertNewVIFolder("", "World database", true, -1, "", (int)FIFLicence.GetMobileNum(), 1) == -1)
			return false;
		
		while(true)
		{
			// indx holds the parse position and advances with each readCountryLine call. The loop
			// ends at the first pair with an empty name or code, normally at the end of the
			// string.
			CountryStringItem item = readCountryLine(options.countryList, indx);
			if(item == null)
				break;
			countryCodes.add(item);
			
			// delete vhfs and airspaces for the country
			if(!deleteVHFandAirspace(fifDatabase, item.mName, item.mCode, options, errorIndecator))
				return false;
			
			if(!previousCountryName.equalsIgnoreCase(item.mName))
			{
				previousCountryName = item.mName;
				
				if(!PrepareImportCountryFolder(fifDatabase, item.mName, item.mCode, options, errorIndecator))
					return false;
				if(mFinishImportThread)
					return false;
			}
		}
		return true;
	}
	

	/**
	 * Row adapter over mCountryList. Rows are recycled, so the row's position is kept in view tags
	 * rather than in captured variables.
	 */
	class ImportAdapter extends ArrayAdapter<CountryItem>
	{
	    ImportAdapter()
	    {
	        super(ImportNavDatabase.this, R.layout.wd_import_row, mCountryList);
	    }

	    public View getView(int k, View convertView, ViewGroup parent)
	    {
	    	CountryItem item = mCountryList.get(k);
	    	
	    	if(convertView == null)
        	{
	            convertView = getLayoutInflater().inflate(R.layout.wd_import_row, parent, false);	    	

	            // check box
	            CheckBox countryCheckBox = ((CheckBox)convertView.findViewById(R.id.countrycheckbox));
	            // The click listener is attached only when a row is inflated. It reads the
	            // position from the tag, which is rewritten on every bind below, so a recycled row
	            // toggles the country it currently shows.
	            countryCheckBox.setTag(Integer.valueOf(k));
	            countryCheckBox.setOnClickListener(new View.OnClickListener()
	            {
		        	public void onClick(View view)
		            {
	                    CheckBox checkBox = (CheckBox) view;
	                  	int position = (Integer)checkBox.getTag();
	                  	// Writes the tick straight into the model, then refreshes the summary and
	                  	// the import button.
	                  	mCountryList.get(position).mIsChecked = checkBox.isChecked();
	                  	// display show selected country
	                	ShowSelectedCountry();	                	
	               }
	            });	            
        	}

	    	// country name
	    	TextView countryName = ((TextView)convertView.findViewById(R.id.countryname));
	    	countryName.setText(item.mName);
	    	
	    	// country codes
	    	TextView countryCodes = ((TextView)convertView.findViewById(R.id.countrycodes));
			// Codes are joined with a trailing space, for example "AA BB ".
			String codes = "";
			for(int i = 0; i < item.mCodes.size(); i++)
				codes += item.mCodes.get(i) + " ";			
	    	countryCodes.setText(codes);
	    	
			CheckBox countryCheckBox = ((CheckBox)convertView.findViewById(R.id.countrycheckbox));
			countryCheckBox.setChecked(item.mIsChecked);
	    	countryCheckBox.setTag(Integer.valueOf(k));
	    	
	    	// delete button
			ImageButton deleteButton = ((ImageButton)convertView.findViewById(R.id.deleteButton));
			// The delete button appears only for countries whose folder was found in the database.
			// Its listener is reattached on each bind, with the current position in the tag.
			if(item.mIsImported)
			{
				deleteButton.setVisibility(View.VISIBLE); 
				deleteButton.setTag(Integer.valueOf(k));
				deleteButton.setOnClickListener(new View.OnClickListener()
	            {
		        	public void onClick(View view)
		            {
	                    ImageButton checkBox = (ImageButton) view;
	                  	int position = (Integer)checkBox.getTag();
	                  	
	                  	deleteCountryDialog(position);
	                  	
	               }
	            });	            
			}
			else
				deleteButton.setVisibility(View.INVISIBLE);
	    	
	    	return(convertView);	    	
	    }
	}
	

	/**
	 * Handles the two custom menu entries and ignores other ids; the second parameter is not used.
	 */
	private void onCustomMenuItemPressed(int id, int hideParentCustomMenuID)
	{
		switch(id)
		{
			case R.id.selectPreviouslyImported:
			{
				SelectPreviouslyCountriesThread();

				break;
			}
			case R.id.uncheckAllCountries:
			{				
				UncheckAllCountries();
				break;
			}			
		}
	}

	/**
	 * Failure result dialog: plays the finished sound and shows the message. OK only closes the
	 * dialog, so the activity stays open for another try.
	 */
	private void openImportDlgBadInfo(String msg)
	{
		try
		{
			FIFActivity.playSound(this, R.raw.downloading_finished, false);
			MessageDlg dlg = new MessageDlg(ImportNavDatabase.this, null, new MessageDlg.OKListener()
				{
				public void okPressed(String text) {}
				}, mHideUI);
			dlg.setTitle(R.string.FIFActivity_ImportWDError);
			dlg.setMessage(msg);
			dlg.setTitleIcon(R.drawable.info);
			
			if(!isFinishing())
				dlg.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	
	/**
	 * Success result dialog: plays the finished sound, and OK finishes the activity with
	 * RESULT_OK.
	 */
	private void openImportDlgLastInfo(String msg)
	{
		try
		{
			FIFActivity.playSound(this, R.raw.downloading_finished, false);
			MessageDlg dlg = new MessageDlg(ImportNavDatabase.this, null, new MessageDlg.OKListener()
				{
				public void okPressed(String text)
				{
					finistActivity(Activity.RESULT_OK);					
				}
				}, mHideUI);
			dlg.setTitle(R.string.FIFActivity_ImportOK);
			dlg.setMessage(msg);
			dlg.setTitleIcon(R.drawable.info);
			
			if(!isFinishing())
				dlg.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	
	/**
	 * Returns at once if a custom menu dialog is already open, so menus never stack.
	 */
	private void openOptionsCustomMenu(CustomMenu customMenu)
	{
		if(CustomMenuDlg.isAlreadyOpened())
			return;

		CustomMenuDlg dlg = new CustomMenuDlg(this, customMenu, -1, new CustomMenuDlg.OnMenuItemClickListener()
			{
				public void menuItemPressed(int id, int ordinal)
				{
					onCustomMenuItemPressed(id, ordinal);					
				}
			}, new CustomMenuDlg.OnDetachedFromWindow()
			{
				public void detachedFromWindow() {}
			}, mHideUI);
		dlg.setTitleBarVisibility(1); 

		if(!isFinishing())
			dlg.show();
	}
	
	
	/**
	 * Builds a two-column custom menu from the import_world_nav_database resource. Nothing opens
	 * if it fails to build or has no items. A long press first triggers FIFActivity.LongTapAction.
	 */
	private void prepareOptionsMenu(boolean longPressed)
	{
		if(longPressed)
			FIFActivity.LongTapAction(100, this);
		
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setColumnNum(2, 2);
		customMenu.setInteligentLandscape(true);
		
		if(!customMenu.createMenu(R.menu.import_world_nav_database))
			return;
		if(customMenu.getItemNum() <= 0)
			return;

		openOptionsCustomMenu(customMenu);		
	}
	
	
	/**
	 * Closes and reopens the database, retrying once after 100 ms. On the second failure it sets
	 * I_ERROR_DATABASE_OPEN, toasts and returns false. Used where no transaction is open, unlike
	 * reOpenDatabaseTranaction.
	 */
	private boolean reOpenDatabase(FIFDatabase fifDatabase, int errorIndecator[])
	{
		fifDatabase.Close();
		if(!fifDatabase.Open(false, this))
		{
			try
			{
		 		Thread.sleep(100);
		 	}
		 	catch(InterruptedException e)
		 	{
		 	}

			if(!fifDatabase.Open(false, this))
			{
				errorIndecator[0] = ImportNavDatabase.I_ERROR_DATABASE_OPEN;
				AppUtils.sendProgressMessage(47, R.string.FIFActivity_UnableReopenDatabase, handlerProgress, "");
				return false;
			}
		}
		return true;
	}
		

	/**
	 * Ends the current transaction as successful, reopens with the same single retry as
	 * reOpenDatabase, and starts a new exclusive transaction, so the caller's loop continues
	 * inside one. On failure no transaction is open, and the caller only closes its files.
	 */
	private boolean reOpenDatabaseTranaction(FIFDatabase fifDatabase, int errorIndecator[])
	{
		fifDatabase.endSuccessfulTransaction();
		fifDatabase.Close();
		if(!fifDatabase.Open(false, this))
		{
			try
			{
		 		Thread.sleep(100);
		 	}
		 	catch(InterruptedException e)
		 	{
		 	}

			if(!fifDatabase.Open(false, this))
			{
				errorIndecator[0] = ImportNavDatabase.I_ERROR_DATABASE_OPEN;
				AppUtils.sendProgressMessage(47, R.string.FIFActivity_UnableReopenDatabase, handlerProgress, "");
				return false;
			}
		}
		fifDatabase.startExclusiveTransaction();
		return true;
	}

	
	/**
	 * Each call takes the next two ';'-separated fields from indx[0] on as name and code.
	 * "X;AA;X;BB;" yields (X, AA), then (X, BB), then null once the fields run out.
	 */
	private CountryStringItem readCountryLine(String line, int indx[])
	{
		CountryStringItem item = new CountryStringItem();
		
		item.mName = NavItem.GetNextSubString1(indx, ";", line);
		item.mCode = NavItem.GetNextSubString1(indx, ";", line);
				
		if((item.mName.length() == 0) || (item.mCode.length() == 0))
			return null;
		return item;		
	}

	
	/**
	 * Reopens the database and runs RepairAllAPTsInWorldDatabase once for the whole tree; the
	 * country list is not used.
	 */
	private boolean repairAPTs(FIFDatabase fifDatabase, ArrayList<CountryStringItem> countryCodes, int errorIndecator[])
	{
		if(!reOpenDatabase(fifDatabase, errorIndecator))
			return false;
		AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_CheckingAirports) + "\n" + getString(R.string.dialogs_PleaseWait));
		fifDatabase.RepairAllAPTsInWorldDatabase();
		return true;				
	}
	
	
	/**
	 * Back and the Cancel button both finish with RESULT_CANCELED while still reporting
	 * wasImported.
	 */
	@Override
	public void onBackPressed()
	{
		finistActivity(Activity.RESULT_CANCELED);
	}

	public void onCancelPressed(View w)
	{
		finistActivity(Activity.RESULT_CANCELED);
	}
	
	
	//--- ON ACTIVITY CREATED ---
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		// screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.importworlddatabase);
		AppUtils.setDividerStyle(this, getListView());		    

        // The check boxes are restored before the list and summary are computed, because
        // ShowSelectedCountry and SetCheckBoxEnable read them.
        String alreadyImportedCountries = LoadLastChoice();

        // After a configuration change the retained list is reused, and no worker thread or
        // database read is started.
        SavedState state = (SavedState)getLastNonConfigurationInstance();
        if(state == null)
        	FillListBoxThread(alreadyImportedCountries);
        else
        {
        	mCountryList = state.mCountryList;
        	NotifyDataChanged();
        }
	    
	    // display show selected country
		ShowSelectedCountry();
        SetCheckBoxEnable();
		
        // Hides and clears the "use already downloaded" box unless a licence test in FIFLicence
        // passes. Even when shown, message 2 disables it if the files are missing.
        if(!FIFLicence.IsPetrLicence())
        {
			CheckBox checkBox = (CheckBox)findViewById(R.id.usealreadydownaloaded);
			checkBox.setVisibility(View.GONE);
			checkBox.setChecked(false);
        }
        
        // Each box that affects the enabling rules recomputes both the dependent boxes and the
        // import button on click.
        CheckBox checkBox = (CheckBox)findViewById(R.id.importfix);
        checkBox.setOnClickListener(new View.OnClickListener()
		    {
		    public void onClick(View view)
		    {
		    	SetCheckBoxEnable();
		    	ShowSelectedCountry();
		    }});
        checkBox = (CheckBox)findViewById(R.id.importnavaid);
        checkBox.setOnClickListener(new View.OnClickListener()
		    {
		    public void onClick(View view)
		    {
		    	SetCheckBoxEnable();
		    	ShowSelectedCountry();
		    }});
        checkBox = (CheckBox)findViewById(R.id.importairport);
        checkBox.setOnClickListener(new View.OnClickListener()
		    {
		    public void onClick(View view)
		    {
		    	SetCheckBoxEnable();
		    	ShowSelectedCountry();
		    }});
        checkBox = (CheckBox)findViewById(R.id.importairspaces);
        checkBox.setOnClickListener(new View.OnClickListener()
		    {
		    public void onClick(View view)
		    {
		    	SetCheckBoxEnable();
		    	ShowSelectedCountry();
		    }});
        checkBox = (CheckBox)findViewById(R.id.importIFRtwpt);
        checkBox.setOnClickListener(new View.OnClickListener()
		    {
		    public void onClick(View view)
		    {
		    	SetCheckBoxEnable();
		    	ShowSelectedCountry();
		    }});
	}
	
	
	/**
	 * Builds options.countryList with one "name;code;" pair per code of every ticked country; a
	 * country X with codes AA and BB gives "X;AA;X;BB;". It then copies every option box and the
	 * build number from mInfo.
	 */
	public void onImportPressed(View w)
	{
    	String selectedCountries = "";
		for(int i = 0; i < mCountryList.size(); i++)
		{
			CountryItem item = mCountryList.get(i);
			if(item.mIsChecked)
			{
				// one name;code pair for every code
				for(int j = 0; j < item.mCodes.size(); j++)
					selectedCountries += item.mName + ";" + item.mCodes.get(j) + ";";
			}
		}	
		final ImportWorldNavDatabaseOptions options = new ImportWorldNavDatabaseOptions();
		options.countryList = selectedCountries;
		options.useDownloaded = ((CheckBox)findViewById(R.id.usealreadydownaloaded)).isChecked();
		options.importObstacles = ((CheckBox)findViewById(R.id.importObstacles)).isChecked();
		options.importAirspaces = ((CheckBox)findViewById(R.id.importairspaces)).isChecked();
		options.importFIX = ((CheckBox)findViewById(R.id.importfix)).isChecked();
		options.importNavAid = ((CheckBox)findViewById(R.id.importnavaid)).isChecked();
		options.importAirport = ((CheckBox)findViewById(R.id.importairport)).isChecked();
		options.importAirportHeli = ((CheckBox)findViewById(R.id.importairportHeli)).isChecked();
		options.importIFRTWPT = ((CheckBox)findViewById(R.id.importIFRtwpt)).isChecked();
		options.importVFRTWPT = ((CheckBox)findViewById(R.id.importVFRtwpt)).isChecked();
		options.importIFR_HP = ((CheckBox)findViewById(R.id.importIFR_HP)).isChecked();
		options.builtNum = mInfo.mBuiltNum;

		// The surrounding semicolons make this match a whole field equal to K, not a longer code
		// that contains K. Such an import starts only after the confirmation dialog is accepted.
		if(selectedCountries.contains(";K;"))
		{
			MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
				{
				public void cancelPressed(){}
				}, new MessageDlg.OKListener()
				{
				public void okPressed(String text)
				{
					importWorldDatabaseThread(options);
				}
				}, mHideUI);
			dlg.setTitle(R.string.dialogs_Question);			
			dlg.setMessage(R.string.databaseImport_importUS);
			dlg.setTitleIcon(R.drawable.icon_question);

			if(!isFinishing())
				dlg.show();
		}
		else
			importWorldDatabaseThread(options);
	}
	
	
	public void onOptionMenuPressed(View w)
	{
		prepareOptionsMenu(false);
	}


	//--- Force Custom Menu ---
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false stops the system options menu from showing; the custom menu opens
		// instead, through the long-press path.
		prepareOptionsMenu(true);
		return false;
	}
	
    /**
     * Hands the current list to the next activity instance; the same list object is passed, not a
     * copy.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	SavedState state = new SavedState();
    	state.mCountryList = mCountryList;
    	return(state);
    }
	
	
	/**
	 * Stores the option boxes under the keys LoadLastChoice reads. Called on the import thread
	 * before the database work.
	 */
	public void saveLastChoice(ImportWorldNavDatabaseOptions options)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("ImportWD_WP_CB", options.importFIX);
		editor.putBoolean("ImportWD_Navaid_CB", options.importNavAid);
		editor.putBoolean("ImportWD_Airport_CB", options.importAirport);
		editor.putBoolean("ImportWD_AirportHeli_CB", options.importAirportHeli);
		editor.putBoolean("ImportWD_IFR_TWPT_CB", options.importIFRTWPT);
		editor.putBoolean("ImportWD_VFR_TWPT_CB", options.importVFRTWPT);
		editor.putBoolean("ImportWD_IFR_HP", options.importIFR_HP);
		editor.putBoolean("ImportWD_UseAlreadyDownloaded", options.useDownloaded);
		editor.putBoolean("ImportWD_Airspaces", options.importAirspaces);
		editor.putBoolean("ImportWD_Obstacles", options.importObstacles);
		editor.commit();
	}
	
	
	/**
	 * The dialog is not cancelable, so back does not dismiss it. Back and Cancel only set
	 * mFinishImportThread, and the worker stops at its next check.
	 */
	private void showImportProgressDialog()
	{
		// wait and progress dialog   
    	mProgressDialog = new ProgressDialog(this)
    	{
    		@Override
    		public void onBackPressed()
    		{
    			mFinishImportThread = true;
    		}    		
    	};
    	mProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel),
    		    new DialogInterface.OnClickListener()
    		    {
    		        public void onClick(DialogInterface dialog, int which)
    		        {
    		        	mFinishImportThread = true;
    		        }
    		    });	    	
    	mProgressDialog.setTitle(getString(R.string.dialogs_Importing));	    	
    	mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
    	mProgressDialog.setCancelable(false);
	    
		if(!isFinishing())
			mProgressDialog.show();
	}

	
	/**
	 * Extracts every .csv and .kml entry of nav.zip into the temporary folder under its entry
	 * name, in 32 KiB chunks, skipping any name that contains "..". The zip is deleted only after
	 * a full extraction; on a cancel or an error it stays.
	 */
	private boolean unzipWorldDatabaseFile(Handler handlerProgress)
	{
		AppUtils.sendProgressMessage(48, R.string.FIFActivity_Unzipping, handlerProgress, "");
		// Reading the .zip file
		FileInputStream fis;
		try
		{
			fis = new FileInputStream(DataFolderDlg.GetTempDirectory() + "/nav.zip");
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			AppUtils.sendProgressMessage(47, R.string.FIFActivity_UnzipError, handlerProgress, "");
			return false;
		}
		ZipInputStream zis = new ZipInputStream(fis);
		
		ZipEntry ze = null;
		try
		{
			while ((ze = zis.getNextEntry()) != null)
			{
				String filename = ze.getName();
				
				// entries leading out of the temporary folder are skipped
				if(!filename.contains("..") && (FileOpenActivity.ContaninAppendix(filename, ".csv") || FileOpenActivity.ContaninAppendix(filename, ".kml")))
				{
					byte[] buffer = new byte[32 * 1024];
					
					AppUtils.sendProgressMessage(4, 0, handlerProgress, getString(R.string.FIFActivity_Unzipping) + " " + filename);
					FileOutputStream fos = new FileOutputStream(DataFolderDlg.GetTempDirectory() + "/" + filename);
					
					int len;
					
					while ((len = zis.read(buffer)) != -1)
					{						
						// Checked once per chunk, so a cancel takes effect inside a large entry.
						if(mFinishImportThread)
						{
							fos.close();							
							zis.close();
							return false;
						}						
						fos.write(buffer, 0, len);
					}
					fos.close();
				}
				
				// Also called for skipped entries, which moves the stream past their data.
				zis.closeEntry();
			}
			
			zis.close();		
		}
		catch (IOException e)
		{
			e.printStackTrace();
			AppUtils.sendProgressMessage(47, R.string.FIFActivity_UnzipError, handlerProgress, "");
			return false;
		}
				
		File file = new File(DataFolderDlg.GetTempDirectory() + "/nav.zip");
		// After extraction only the unpacked files remain, which is what CheckFiles looks for on
		// the next visit.
		file.delete();

		return true;
	}
	
	
	/**
	 * Returns true when downloadFile reported no error. Progress is shown as dialog text over the
	 * range 0 to 100, and errors are toasted.
	 */
	public boolean downloadWordlDatabase(Handler handlerProgress)
    {
		return !downloadFile(DataFolderDlg.GetTempDirectory(), "nav.zip",
			"https://www.navdata.example/downloads/worlddatabase/repaired", "nav.zip", 0, 100, handlerProgress,
			false, true, null);
    }

    
	/**
	 * Attaches the WAS_IMPORTED_KEY extra to the result intent, sets the result code and finishes
	 * the activity.
	 */
	public void finistActivity(int result)
	{
		// create intent and put extra
		Intent intent = new Intent();
		setResult(result, intent);  
		
		// put extra into intent		
		intent.putExtra(WAS_IMPORTED_KEY, wasImported);
		
		// finish this activity
		finish();		
	}
}
