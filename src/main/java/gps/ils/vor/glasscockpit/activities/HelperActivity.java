/*
 * Builds the help pages from HTML templates in the app's assets and shows them in a WebView; in
 * advertisement mode it instead loads a remote link with a title, notes and buttons. A worker
 * thread checks the app's data, fills each template's "#" placeholders with localized text and the
 * current state, and writes the pages to a temp folder. The worker then posts codes to a
 * main-thread Handler, which loads or reloads the page and closes the progress dialog. Page
 * scripts call the "FIF" bridge to launch settings or download activities, and their results
 * trigger a rebuild. mRestart and ACTION_KEY in the returned intent tell the caller what changed.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.NewFeaturesDlg;
import gps.ils.vor.glasscockpit.opengl.MBTiles;
import gps.ils.vor.glasscockpit.opengl.MapInformation;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.DataCheck;
import gps.ils.vor.glasscockpit.tools.ExternalAdvertisment;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.util.regex.Matcher;

/**
 * Always finishes with RESULT_OK; the result intent carries RESTART_KEY=true after any action that
 * set mRestart, or ACTION_KEY=ACTION_SUBSCRIPTION after a purchase request.
 */
public class HelperActivity extends Activity {

	/**
	 * Action names that page scripts pass through the "FIF" bridge; webAction compares them
	 * ignoring case.
	 */
	private static final String HOW_TO_USE_APP = "HowToUseApp";
	private static final String DOWNLOAD_NAV_DATABASE = "DownloadNavDatabase";
	private static final String DOWNLOAD_TOPO = "DownloadTopo";
	private static final String DOWNLOAD_ELEV = "DownloadElev";
	private static final String DOWNLOAD_PDF = "DownloadPDF";
	private static final String UNIT_SETTINS = "UnitSettings";
	private static final String AIRCRAFT_SETTINS = "AircraftSettings";
	private static final String DISPLAY_NAV_BAR = "DisplayNavBar";
	private static final String HIDE_NAV_BAR = "HideNavBar";
	private static final String PILOT_SETTINGS = "PilotSettings";
	private static final String SHARE = "SendMail";
	private static final String RATE_APPLICATION = "RateApp";
	private static final String OPEN_PARTNERS = "OpenPartners";
	
	/**
	 * Sent under ACTION_KEY when the user presses purchase in the new-features dialog.
	 */
	public static final int ACTION_SUBSCRIPTION = 1;
	
	/**
	 * Request codes for launched activities; onActivityResult and createAllPages use them to
	 * decide which pages to regenerate, so they must stay distinct.
	 */
	private static final int IMPORT_NAV_DATABASE_ACTIVITY = 10001;
	private static final int ELEV_DOWNLOAD_ACTIVITY = 10002;
	private static final int TOPO_DOWNLOAD_ACTIVITY = 10003;
	private static final int UNIT_SETTINGS_ACTIVITY = 10004;
	private static final int AIRCRAFT_LIST_ACTIVITY = 10005;
	private static final int PDF_ACTIVITY = 10006;
	private static final int PDF_DOWNLOAD_ACTIVITY = 10133;
	private static final int PILOT_LIST_ACTIVITY = 10007;
	
	/**
	 * Item ids for the long-press link menu, handled in onContextMenuItemPressed.
	 */
	private static final int MENUITEM_OPEN = 20001;
	private static final int MENUITEM_OPEN_IN_BROWSER = 20002;
	
	/**
	 * Values read from STARTING_PAGE_KEY; loadFirstURL opens the downloading page for
	 * DATA_DOWNLOADING, the ad link for ADVERTISMENT and index.html for ROOT or any other value.
	 */
	public static final int DATA_DOWNLOADING = 1;
	public static final int ADVERTISMENT = 3;
	
	public static final String SHOW_ON_START_UP_KEY = "ShowHelperOnStartUp";
	
	public static final int ROOT = 0;
	
	/**
	 * Templates are read from this assets subfolder and written, filled in, under the temp helper
	 * directory with the same file names.
	 */
	private static final String ASSETS_FOLDER = "HelperView";
	private static final String INDEX_HTML ="index.html";
	private static final String GUIDES_HTML ="guides.html";
	private static final String MENU_HTML ="menu.html";
	private static final String DOWNLOADING_HTML ="downloading.html";
	
	/**
	 * Asset subfolders copied unchanged next to the pages, only on a full build.
	 */
	private static final String ICON_FOLDER ="icons";
	private static final String FLAG_FOLDER ="flags";
	private static final String PICTURES_FOLDER ="pictures";
	
	/**
	 * Intent extra keys shared with the activities that start or receive results from this one.
	 */
	public static final String STARTING_PAGE_KEY ="startingPage";
	public static final String RESTART_KEY = "Restart";
	public static final String ACTION_KEY = "Action";
	
	/**
	 * Extras read by fillAdverisment when the starting page is ADVERTISMENT.
	 */
	public static final String ADVERTISMENT_TITLE_KEY = "advertismentTitle";
	public static final String ADVERTISMENT_NOTES_KEY = "advertismentNotes";
	public static final String ADVERTISMENT_ID_KEY = "advertismentID";
	public static final String ADVERTISMENT_LINK_KEY = "advertismentLink";
	public static final String ADVERTISMENT_DOWNLOAD_LINK_KEY = "advertismentDownloadLink";
	
	/**
	 * mProgressDialog is shown before a worker thread starts and dismissed by the handler on code
	 * 61.
	 */
	private WebView mWebView;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    /**
     * Passed to the custom dialogs so they match the activity's UI mode.
     */
    private boolean mHideUI = false;
    /**
     * Set by actions that change settings or data the caller shows; finishActivity reports it as
     * RESTART_KEY.
     */
    private boolean mRestart = false;
    /**
     * Link captured on long press, read later when a context menu item is chosen.
     */
    private String mLongClickURL = "";
    private int mStartingPage = 0;
    /**
     * Toggled by the WebViewClient; decides whether the right button stops loading or opens the
     * menu.
     */
    private boolean mIsLoadingPages = true;
    /**
     * Visibilities that setProgressVisibility restores once a page has finished loading;
     * setOptionsMenu chooses them.
     */
    private int mMenuVisibility = View.VISIBLE;
    private int mButtonVisibility = View.VISIBLE;
    private int mAdvertisingID = -1;
    private String mAdvertisingLink = "";
    private String mDownloadLink = "";
    /**
     * Volatile because the bridge callback, which WebView runs off the UI thread, reads it while
     * the WebViewClient writes it.
     */
    private volatile String mCurrentPageURL = "";
    
    /**
     * Static cache shared by all instances; filled by loadPreferences and updated by
     * setShowOnStartup.
     */
    private static boolean mShowOnStartUp = true;
    
    /**
     * Created in onCreate on the main thread, so messages posted by worker threads run on the UI
     * thread. The string payload comes under "message"; code 47 instead takes a string resource
     * id.
     */
    private void CreateNewHandlerProgress(){
    	mHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				try{
            		String message = msg.getData().getString("message");
            		// Absent payloads become "" so the cases can use the string without null
            		// checks.
            		if(message == null) message = "";
            		
            		switch(msg.what) {
            		case 61: // no progress
            			dismissProgress();
            			break;
            		case 62: // loadPages
            			loadFirstURL(message);
            			break;
            		case 64: // open PDF
            			Tools.OpenPDFActivity(HelperActivity.this, message, PDF_ACTIVITY);
            			break;
            		case 68: // reload webview
            			mWebView.reload();
            			break;
            		case 3: // show toast message
            			InfoEngine.Toast(HelperActivity.this, message, Toast.LENGTH_LONG);
        				break;
					case 47: // show toast message from string resource ID
						// The string resource id travels as the int under "total", so workers can
						// request localized toasts without calling getString themselves.
						int resID = msg.getData().getInt("total");
						String text = getString(resID);
            			InfoEngine.Toast(HelperActivity.this, text, Toast.LENGTH_LONG);
            			break;
					case 20: // Jump out
						finishActivity();
						break;
            	}
				} catch (Exception e) {e.printStackTrace();}
            }
    	};
    }
    
    /**
     * Defaults to showing the helper when the preference has never been written.
     */
    public static void loadPreferences(SharedPreferences prefs) {
		mShowOnStartUp = prefs.getBoolean("showHelperOnStartUp", true);
    }
	
    /**
     * Without the new-features licence, opens the purchase dialog instead. mRestart is set before
     * launching so the caller restarts even if the download is cancelled.
     */
    private void StartDownloadElevActivity(){
    	if (FIFLicence.isNewFeaturesOk())
    	{
			mRestart = true;
			Intent intent = new Intent(this, ElevDownload.class);
			startActivityForResult(intent, ELEV_DOWNLOAD_ACTIVITY);
    	}
    	else openNewFeaturesDlg(this, mHideUI);
    }
    
    /**
     * Example: dstPath "/t", folder "icons" copies assets "HelperView/icons" into "/t/icons",
     * creating the directory first. Returns false if mkdirs or the copy fails.
     */
    private boolean copyFolderFromAssets(String dstPath, String folder){
    	String dst = dstPath + "/" + folder;
		File f = new File(dst);
		if (!f.exists()) if (!f.mkdirs()) return false;
		
		String src = ASSETS_FOLDER + "/" + folder;
		if (!Tools.copyAllFilesFromAssets(this, src, dst, false)) return false;
		
		return true;
    }
    
    /**
     * Returns false on the first failure and stops there. Returning from data or settings
     * activities rebuilds only the pages that show that data, reusing assets copied earlier.
     * PILOT_LIST_ACTIVITY and the initial -1 fall past the switch to a full build.
     */
    private boolean createAllPages(String dstPath, DataCheck dataCheck, int requestCode){
    	switch (requestCode)
    	{
    	case IMPORT_NAV_DATABASE_ACTIVITY:
    	case ELEV_DOWNLOAD_ACTIVITY:
    	case TOPO_DOWNLOAD_ACTIVITY:
        	if (!createMainPage(dstPath, dataCheck)) return false;
        	if (!createDownloadingPage(dstPath, dataCheck)) return false;
        	return true;    		
    	case PDF_DOWNLOAD_ACTIVITY:
        	if (!createMainPage(dstPath, dataCheck)) return false;
        	if (!createDownloadingPage(dstPath, dataCheck)) return false;
        	return true;    		
        case UNIT_SETTINGS_ACTIVITY:
        case AIRCRAFT_LIST_ACTIVITY:
        	if (!createMainPage(dstPath, dataCheck)) return false;
        	return true;
    	}
    	
    	// Checked only on the full-build path, before any folder is created or copied.
    	if (dstPath.isEmpty()) return false;
    	if (!copyFolderFromAssets(dstPath, ICON_FOLDER)) return false;
    	if (!copyFolderFromAssets(dstPath, FLAG_FOLDER)) return false;
    	if (!copyFolderFromAssets(dstPath, PICTURES_FOLDER)) return false;
    	if (!createMainPage(dstPath, dataCheck)) return false;
    	if (!createGuidesPage(dstPath)) return false;
    	if (!createDownloadingPage(dstPath, dataCheck)) return false;
    	if (!createMenuPage(dstPath)) return false;
    	return true;
    }
	
    /**
     * Locks orientation while the progress dialog is up; dismissProgress restores it. message is
     * the handler code sent with the folder on success: 62 loads the first page, 68 reloads the
     * current one.
     */
    private void createAndDisplayAllPagesAsync(final Context c, int progressTitle, final int message, final int requestCode){
    	FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(progressTitle), getString(R.string.dialogs_PleaseWait), true);
    	new Thread() { 
            @Override public void run() {
            	// Advertisement mode builds nothing: code 62 carries the ad link, and loadFirstURL
            	// loads it directly.
            	if (mStartingPage != ADVERTISMENT)
            	{
	            	DataCheck dataCheck = new DataCheck();
	            	dataCheck.checkAllData(c);
	            	dataCheck.checkAircraftInUse(c);
	            	dataCheck.checkPilots(c);
	            	String dstPath = DataFolderDlg.getTempHelperViewDirectory();
	            	// On failure the order matters: toast the error, close the dialog, then finish
	            	// through code 20.
	            	if (!createAllPages(dstPath, dataCheck, requestCode))
	            	{
	            		Tools.SendMessage(47, R.string.HelperView_PagesCreateError, mHandler, "");
	            		Tools.SendMessage(61, 0, mHandler, "");
	            		Tools.SendMessage(20, 0, mHandler, "");
	            		return;
	            	}
	            	// The handler processes messages in order, so the page load or reload starts
	            	// before code 61 closes the dialog.
	            	Tools.SendMessage(message, 0, mHandler, dstPath);
	            	Tools.SendMessage(61, 0, mHandler, "");
            	}
            	else
            	{
	            	Tools.SendMessage(62, 0, mHandler, mAdvertisingLink);
	            	Tools.SendMessage(61, 0, mHandler, "");
            	}
            }
		}.start();
    }

    
    /**
     * replaceFirst takes each placeholder as a regex and changes only its first match. Localized
     * strings go in as-is, but user data (registration, pilot names) is wrapped in
     * Matcher.quoteReplacement so "$" or "\" in it cannot break the replacement.
     */
    private boolean createMainPage(String pageRootPath, DataCheck dataCheck){
    	String pageName = INDEX_HTML;
    	String source = Tools.loadFileFromAssetsToString(this, ASSETS_FOLDER, pageName);
    	if (source.isEmpty()) return false;
    	
    	source = source.replaceFirst("#Menu Settings", getString(R.string.HelperView_Index_MenuSettings));
    	
    	source = source.replaceFirst("#Data downloading", getString(R.string.HelperView_Index_DataDownloading));
    	// Exactly one of each OK/attention placeholder pair gets text; the other is blanked so the
    	// page shows only the matching state.
    	if (dataCheck.isDataOK())
    	{
    		source = source.replaceFirst("#Data OK", getString(R.string.HelperView_Index_DataOK));
    		source = source.replaceFirst("#Data Attention", "");
    	}
    	else
    	{
        	source = source.replaceFirst("#Data OK", "");
        	source = source.replaceFirst("#Data Attention", getString(R.string.HelperView_Index_DataNotOK));
    	}

    	source = source.replaceFirst("#Unit settings", getString(R.string.HelperView_Index_UnitSettings));
    	// Produces "GS <speed>, DME <distance>, ALT <altitude>, VS <vertical speed>, DIR
    	// <direction>, RWY <runway>, COORD <format in lower case>, T <temperature>, QNH
    	// <pressure>", using the unit strings currently loaded in the engines.
    	String units = new String();
    	units += "GS " + NavigationEngine.getSpeedUnitStr();
    	units += ", DME " + NavigationEngine.getDistUnitStr();
    	units += ", ALT " + NavigationEngine.getAltUnitStr();
    	units += ", VS " + NavigationEngine.getVerticalSpeedUnitStr();
    	units += ", DIR " + NavigationEngine.getDirectionUnitString();
    	units += ", RWY " + NavigationEngine.getRWYUnitStr();
    	units += ", COORD " + FIFActivity.GetCoordintesFormat(false).toLowerCase();
    	units += ", T " + AltitudeEngine.GetCurrentTemperatureUnit();
    	units += ", QNH " + AltitudeEngine.GetCurrentPressureUnit();
    	source = source.replaceFirst("#Units", units);
    	
    	source = source.replaceFirst("#Aircraft settings", getString(R.string.HelperView_Index_AircraftSettings));
    	// A null aircraft in use means none is selected.
    	if (dataCheck.getAircraftInUse() == null)
    	{
        	source = source.replaceFirst("#Aircraft OK", "");
        	source = source.replaceFirst("#No Aircraft", getString(R.string.HelperView_Index_NoAircraftSelected));
    	}
    	else
    	{
    		source = source.replaceFirst("#Aircraft OK", Matcher.quoteReplacement(dataCheck.getAircraftInUse().registration));
    		source = source.replaceFirst("#No Aircraft", "");
    	}

    	source = source.replaceFirst("#Pilot settings", getString(R.string.HelperView_Index_Pilots));
    	PilotItem pilot1 = dataCheck.getPilot1();
    	PilotItem pilot2 = dataCheck.getPilot2();
    	// Pilot 2 is listed only when pilot 1 exists; a lone pilot 2 still shows the "no pilot"
    	// text.
    	if (pilot1 == null)
    	{
        	source = source.replaceFirst("#Pilot OK", "");
        	source = source.replaceFirst("#No Pilot", getString(R.string.HelperView_Index_NoPilotSelected));
    	}
    	else
    	{
    		String pilots = new String();
    		// Each entry reads "Name Surname  (Position)" with two spaces before the bracket; a
    		// second pilot goes on a new line through <br/>.
    		pilots += pilot1.mName + " " + pilot1.mSurname + "  (" + PilotItem.GetPositionString(pilot1.mPosition) + ")";
    		if (pilot2 != null) pilots += "<br/>" + pilot2.mName + " " + pilot2.mSurname + "  (" + PilotItem.GetPositionString(pilot2.mPosition) + ")";
    		source = source.replaceFirst("#Pilot OK", Matcher.quoteReplacement(pilots));
    		source = source.replaceFirst("#No Pilot", "");
    	}
    	
    	source = source.replaceFirst("#User guides", getString(R.string.HelperView_Index_UserGuides));
    	source = source.replaceFirst("#Aviation webs", getString(R.string.HelperView_Index_AviationWebs));
    	source = source.replaceFirst("#Forum", getString(R.string.HelperView_Index_Forum));
    	source = source.replaceFirst("#Send mail", getString(R.string.HelperView_Index_Share));
    	source = source.replaceFirst("#Rate app", getString(R.string.HelperView_RateApp));
    	source = source.replaceFirst("#Partners", getString(R.string.HelperView_Partners));
    	
    	// Overwrites the page file in the temp folder; a failed save fails the whole build.
    	if (!Tools.saveStringToFile(pageRootPath, pageName, source)) return false;
    	
    	return true;
    }
    
    private boolean createGuidesPage(String pageRootPath){
    	String pageName = GUIDES_HTML;
    	String source = Tools.loadFileFromAssetsToString(this, ASSETS_FOLDER, pageName);
    	if (source.isEmpty()) return false;
    	
    	
    	// The dots in these patterns are regex wildcards, which still match the literal text.
    	source = source.replaceFirst("#How to use this application", getString(R.string.HelperView_Guides_Using));
    	source = source.replaceFirst("#User guides", getString(R.string.HelperView_Guides_UserGuides));
    	source = source.replaceFirst("#Starter guides", getString(R.string.HelperView_Guides_StarterGuides));
    	source = source.replaceFirst("#Video guides", getString(R.string.HelperView_Guides_VideoGuides));

    	if (!Tools.saveStringToFile(pageRootPath, pageName, source)) return false;
    	
    	return true;
    }
    
    private boolean createMenuPage(String pageRootPath){
    	String pageName = MENU_HTML;
    	String source = Tools.loadFileFromAssetsToString(this, ASSETS_FOLDER, pageName);
    	if (source.isEmpty()) return false;
    	
    	source = source.replaceFirst("#Menu settings", getString(R.string.HelperView_Index_MenuSettings));
    	source = source.replaceFirst("#How to display menu:", getString(R.string.HelperView_Menu_0));
    	source = source.replaceFirst("#1. Press hardware menu button", getString(R.string.HelperView_Menu_1));
    	source = source.replaceFirst("#2. Tap the compass rose", getString(R.string.HelperView_Menu_2));
    	source = source.replaceFirst("#3. Long tap the square button at the navigation bar.", getString(R.string.HelperView_Menu_3));
    	source = source.replaceFirst("#Display navigation bar at the main screen", getString(R.string.HelperView_Menu_4));
    	source = source.replaceFirst("#Hide navigation bar at the main screen", getString(R.string.HelperView_Menu_5));
    	source = source.replaceFirst("#If the navigation bar is hidden", getString(R.string.HelperView_Menu_6));
    	
    	if (!Tools.saveStringToFile(pageRootPath, pageName, source)) return false;
    	
    	return true;
    }

    
    private boolean createDownloadingPage(String pageRootPath, DataCheck dataCheck){
    	String pageName = DOWNLOADING_HTML;
    	String source = Tools.loadFileFromAssetsToString(this, ASSETS_FOLDER, pageName);
    	if (source.isEmpty()) return false;
    	
    	source = source.replaceFirst("#Data downloading", getString(R.string.HelperView_Index_DataDownloading));
    	source = source.replaceFirst("#Navigation database", getString(R.string.HelperView_Downloading_NavigationDatabase));
    	
    	// Database state 1 is old, 2 is present; any other value is shown as not downloaded.
    	int result = dataCheck.getDatabaseState();
    	switch(result)
    	{
    	case 1: // old database
        	source = source.replaceFirst("#Nav OK", "");
        	source = source.replaceFirst("#No Nav", getString(R.string.aboutDlg_WD_Old));
        	source = source.replaceFirst("#Countries", "");
    		break;
    	case 2: // database OK
    		String countries = ImportNavDatabase.GetPreviouslyImportedCountryList(null, ", ");
    		// "???" stands in the page when the imported country list cannot be read.
    		if (countries == null) countries = "???";
    		source = source.replaceFirst("#Nav OK", getString(R.string.HelperView_Downloading_Founded) + " ");
    		source = source.replaceFirst("#No Nav", "");
    		source = source.replaceFirst("#Countries", Matcher.quoteReplacement(countries));
    		break;
    	default:
        	source = source.replaceFirst("#Nav OK", "");
        	source = source.replaceFirst("#No Nav", getString(R.string.aboutDlg_WD_NotDownloaded));
        	source = source.replaceFirst("#Countries", "");
    		break;
    	}
    	
    	// The heading placeholders are replaced before their OK variants so the earliest match in
    	// the template is the heading.
    	source = source.replaceFirst("#Topograhical maps", getString(R.string.HelperView_Downloading_TopograhicalMaps));
    	if (dataCheck.isMapDownloaded())
    	{
        	source = source.replaceFirst("#Topo OK", getString(R.string.HelperView_Downloading_Founded) + " ");
        	source = source.replaceFirst("#No Topo", "");
        	
        	MapInformation[] maps = MBTiles.getAvailableMaps("", true);
        	// The maps text goes through quoteReplacement, since map information may contain regex
        	// replacement characters.
        	String mapsStr = MapInformation.mapInformationArrayToString(maps);
        	source = source.replaceFirst("#Maps", Matcher.quoteReplacement(mapsStr));
    	}
    	else
    	{
        	source = source.replaceFirst("#Topo OK", "");
        	source = source.replaceFirst("#No Topo", getString(R.string.aboutDlg_Map_NotDownloaded));
        	source = source.replaceFirst("#Maps", "");
    	}
    	
    	source = source.replaceFirst("#Elevation data", getString(R.string.HelperView_Downloading_ElevationData));
    	if (dataCheck.isTerrainDownloaded())
    	{
        	source = source.replaceFirst("#Elev OK", getString(R.string.aboutDlg_ElevData_Found));
        	source = source.replaceFirst("#No Elev", "");
    	}
    	else
    	{
        	source = source.replaceFirst("#Elev OK", "");
        	source = source.replaceFirst("#No Elev", getString(R.string.aboutDlg_ElevData_NotDownloaded));
    	}
    	
    	// "#PDF" is a prefix of "#PDF OK", so this relies on the heading placeholder coming
    	// earlier in the template; replaceFirst takes the earliest match.
    	source = source.replaceFirst("#PDF", getString(R.string.HelperView_Downloading_PDFs));
    	result = dataCheck.getPDFStatus();
    	switch(result)
    	{
    	case 3: // PDFs OK
    		source = source.replaceFirst("#PDF OK", getString(R.string.HelperView_Downloading_PDFs_OK));
    		source = source.replaceFirst("#No PDF", "");
    		break;
    	case 2: // PDFs bad
        	source = source.replaceFirst("#PDF OK", "");
        	source = source.replaceFirst("#No PDF", getString(R.string.HelperView_Downloading_PDFs_Bad));
    		break;
    	// Any status other than 3 or 2 blanks both placeholders, so the page shows no PDF status.
    	default:
        	source = source.replaceFirst("#PDF OK", "");
        	source = source.replaceFirst("#No PDF", "");
    		break;
    	}

    	if (!Tools.saveStringToFile(pageRootPath, pageName, source)) return false;
    	return true;
    }

    /**************************************************************************************************
     ******************************** WEB ACTIONS *****************************************************
     **************************************************************************************************/

    private void webAction(String action){
    	// Names that match no constant are ignored; the bridge calls this only while a page from
    	// the temp helper folder is shown.
    	if (action.equalsIgnoreCase(DOWNLOAD_TOPO)) startDownloadTopoActivity();
    	else if (action.equalsIgnoreCase(DOWNLOAD_ELEV)) StartDownloadElevActivity();
    	else if (action.equalsIgnoreCase(DOWNLOAD_NAV_DATABASE)) startDownloadNavDatabase();
    	else if (action.equalsIgnoreCase(DOWNLOAD_PDF)) startDownloadPDFs();
    	else if (action.equalsIgnoreCase(UNIT_SETTINS)) startUnitSettingsActivity();
    	else if (action.equalsIgnoreCase(AIRCRAFT_SETTINS)) startAircraftSettingsActivity();
    	else if (action.equalsIgnoreCase(HOW_TO_USE_APP)) openHowToControlApplication();
    	else if (action.equalsIgnoreCase(DISPLAY_NAV_BAR)) setFullScreen(false);
    	else if (action.equalsIgnoreCase(HIDE_NAV_BAR)) setFullScreen(true);
    	else if (action.equalsIgnoreCase(PILOT_SETTINGS)) startPilotSettingsActivity();
    	else if (action.equalsIgnoreCase(SHARE)) shareActivity();
    	else if (action.equalsIgnoreCase(RATE_APPLICATION)) FIFActivity.rateApplication(this);
    	else if (action.equalsIgnoreCase(OPEN_PARTNERS)) FIFActivity.openPartners(this);
    }
    
    /**
     * Same licence gate and restart flag as the elevation download.
     */
    private void startDownloadTopoActivity(){
    	if (FIFLicence.isNewFeaturesOk())
    	{
			mRestart = true;
			Intent intent = new Intent(this, DownloadTopoMap.class);
			startActivityForResult(intent, TOPO_DOWNLOAD_ACTIVITY);
    	}
    	else openNewFeaturesDlg(this, mHideUI);
    }
    
    /**
     * Not licence-gated; mRestart is set because unit changes affect the caller's display.
     */
    private void startUnitSettingsActivity(){
		mRestart = true;
    	Intent intent = new Intent(this, EditPreferences.class);
    	intent.putExtra("openWhat", "unitdetail");
		startActivityForResult(intent, UNIT_SETTINGS_ACTIVITY);
    }

    /**
     * Leaves mRestart untouched; returning still rebuilds the main page through onActivityResult.
     */
    private void startAircraftSettingsActivity(){
		Intent intent = new Intent(this, AircraftList.class);
		intent.putExtra("SelectItemPossible", true);
		intent.putExtra("OpenNew", true);
		startActivityForResult(intent, AIRCRAFT_LIST_ACTIVITY);
    }
    
    /**
     * Opens the bundled PDF under PDF_ACTIVITY, which onActivityResult ignores, so no rebuild
     * follows.
     */
    private void openHowToControlApplication(){
    	Tools.OpenPDFActivityFromRaw(this, "short_info.pdf", R.raw.short_info, PDF_ACTIVITY);
    }
    
    /**
     * Saves "fullScreen" with commit (synchronous) and flags a restart so the caller applies it.
     * The confirmation toast goes through the handler so it always shows on the UI thread.
     */
    private void setFullScreen(boolean fullScreen){
    	mRestart = true;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("fullScreen", fullScreen);
		editor.commit();
		if (fullScreen) Tools.SendMessage(47, R.string.HelperView_NavBarHidden, mHandler, "");
		else Tools.SendMessage(47, R.string.HelperView_NavBarDisplayed, mHandler, "");
    }
    
    private void startDownloadNavDatabase(){
    	if (FIFLicence.isNewFeaturesOk())
    	{
			mRestart = true;
			Intent intent = new Intent(this, ImportNavDatabase.class);
			startActivityForResult(intent, IMPORT_NAV_DATABASE_ACTIVITY);
    	}
    	else openNewFeaturesDlg(this, mHideUI);
    }
    
    private void startDownloadPDFs(){
    	if (FIFLicence.isNewFeaturesOk())
    	{
			mRestart = true;
			Intent intent = new Intent(this, DownloadPDFs.class);
			startActivityForResult(intent, PDF_DOWNLOAD_ACTIVITY);
    	}
    	else openNewFeaturesDlg(this, mHideUI);
    }
    
    private void startPilotSettingsActivity(){
		Intent intent = new Intent(this, PilotList.class);
		startActivityForResult(intent, PILOT_LIST_ACTIVITY);
    }
    
    /**
     * The shared text is the localized message, CRLF, then the store link.
     */
    private void shareActivity(){
    	String subject = getString(R.string.HelperView_ShareSubject);
    	String text = getString(R.string.HelperView_ShareText);
    	text += "\r\n" + getString(R.string.PlayGoogleLink);
    	Tools.shareText(this, subject, text);
    }
    
    /**************************************************************************************************
     ******************************** END OF WEB ACTIONS **********************************************
     **************************************************************************************************/

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so pages are rebuilt even when the launched activity was
		// cancelled.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
		case UNIT_SETTINGS_ACTIVITY:
        	// Unit preferences are reloaded into the engines before the rebuild, so the "#Units"
        	// line shows the new choices.
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	AltitudeEngine.LoadPreferences(prefs);
        	NavigationEngine.loadUnitPreferences(prefs);
        	FIFActivity.loadUnits(prefs);
        	// fall through: pages are refreshed too
		case IMPORT_NAV_DATABASE_ACTIVITY:
		case ELEV_DOWNLOAD_ACTIVITY:
		case TOPO_DOWNLOAD_ACTIVITY:
		case PDF_DOWNLOAD_ACTIVITY:
		case AIRCRAFT_LIST_ACTIVITY:
		case PILOT_LIST_ACTIVITY:
			// Code 68 reloads the current WebView page once the files are rewritten.
			createAndDisplayAllPagesAsync(this, R.string.HelperView_Refreshing, 68, requestCode);
			break;
		}
	}

	
	
	/**************************************************************************************************
     ******************************** LIFECYCLE *******************************************************
     **************************************************************************************************/
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // FixCurrentOrientation locks orientation until the first dismissProgress restores it.
        super.onCreate(savedInstanceState);
        FIFActivity.SetScreen(this);
        FIFActivity.FixCurrentOrientation(this);
        setContentView(R.layout.helper_view);
        
        CreateNewHandlerProgress();
        
        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // null check.
        mStartingPage = intent.getExtras().getInt(STARTING_PAGE_KEY, ROOT);
        fillUI(intent);
        
        mWebView = (WebView)findViewById(R.id.webView);
        setProgressVisibility(true);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(false);
        mWebView.setWebViewClient(new WebViewClient(){
           @Override
           public void onPageFinished(WebView view, String url){
        	   // The last started or finished URL is what isHelperPage checks before running
        	   // bridge actions.
        	   mCurrentPageURL = url;
        	   mIsLoadingPages = false;
        	   setProgressVisibility(false);
           }

           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon){
        	   mCurrentPageURL = url;
        	   mIsLoadingPages = true; 
        	   setProgressVisibility(true);
           }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps link handling here: PDF links go to pdfClicked, and every
                // other URL is loaded in this WebView instead of an external app.
                if(url.toLowerCase().endsWith(".pdf")) pdfClicked(view, url);
                else view.loadUrl(url);
                return true;
            }
        });
        // Page scripts call the bridge exposed to JavaScript as "FIF"; actions arriving while a
        // page outside the temp helper folder is shown are dropped.
        mWebView.addJavascriptInterface(new HelperInterface(this, new HelperInterface.OnActionListener() {
	  			@Override
	  			public void action(String action) { if (isHelperPage(mCurrentPageURL)) webAction(action); }
        }), "FIF");

        mWebView.setOnLongClickListener(new View.OnLongClickListener()
        {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult hr = mWebView.getHitTestResult();
				// Only anchors whose link passes testURL (http or https) get the custom menu;
				// returning false leaves WebView's own long-press handling in place.
				if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)
				{
					String HREF = hr.getExtra();
					if (testURL(HREF))
					{
				   		FIFActivity.LongTapAction(100, HelperActivity.this);
                    	onCreateCustomContextMenu(hr.getExtra());
					}
                }
				return false;
			}
		});

        // On recreation the WebView restores its saved history and reuses pages already in the
        // temp folder; a fresh start does a full build (-1) and loads the first page (62).
        if (savedInstanceState != null) mWebView.restoreState(savedInstanceState);
        else createAndDisplayAllPagesAsync(this, R.string.HelperView_Building, 62, -1);
    }
    
    private boolean isHelperPage(String url){
    	if (url == null || url.contains("..")) return false;
    	String dir = DataFolderDlg.getTempHelperViewDirectory();
    	if (dir == null || dir.isEmpty()) return false;
    	return url.startsWith("file://" + dir + "/");
    }
    
    /**
     * Notes and bottom buttons start hidden; only the advertisement path shows them again.
     */
    private void fillUI(Intent intent){
    	((TextView)findViewById(R.id.notes)).setVisibility(View.GONE);
    	((LinearLayout)findViewById(R.id.bottomButtons)).setVisibility(View.GONE);

    	if (mStartingPage != ADVERTISMENT) setOptionsMenu(mStartingPage);
    	else
    	{
    		fillAdverisment(intent);
        	setOptionsMenu(mStartingPage);
    	}
    }
    
    
    /**
     * Advertisement mode hides the menu icon entirely but keeps the right button's layout space
     * (INVISIBLE).
     */
    private void setOptionsMenu(int startingPage){
    	if (startingPage != ADVERTISMENT)
    	{
    		mMenuVisibility = View.VISIBLE;
    		mButtonVisibility = View.VISIBLE;
    	}
    	else
    	{
    		mMenuVisibility = View.GONE;
    		mButtonVisibility = View.INVISIBLE;
    	}
    }
    
    
    /**
     * Missing extras fall back to -1 or "". The title replaces the heading only when non-empty,
     * and the download button appears only with a download link.
     */
    private void fillAdverisment(Intent intent){
    	mAdvertisingID = intent.getExtras().getInt(ADVERTISMENT_ID_KEY, -1);
    	mAdvertisingLink = intent.getExtras().getString(ADVERTISMENT_LINK_KEY, "");
    	mDownloadLink = intent.getExtras().getString(ADVERTISMENT_DOWNLOAD_LINK_KEY, "");
    	String title = intent.getExtras().getString(ADVERTISMENT_TITLE_KEY, "");
    	String notes = intent.getExtras().getString(ADVERTISMENT_NOTES_KEY, "");
    	
    	if (!title.isEmpty()) ((TextView)findViewById(R.id.headingInfo)).setText(title);
    	TextView txt = (TextView)findViewById(R.id.notes);
    	if (!notes.isEmpty())
    	{
    		txt.setVisibility(View.VISIBLE);
        	txt.setText(notes);
    	}
    	
    	((LinearLayout)findViewById(R.id.bottomButtons)).setVisibility(View.VISIBLE);

    	if (!mDownloadLink.isEmpty())
    	{
            ((ImageButton)findViewById(R.id.downloadButton)).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		((ImageButton)findViewById(R.id.downloadButton)).setVisibility(View.GONE);
    	}
    }
    
    /**
     * The WebView state saved here is what onCreate restores instead of rebuilding pages.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Save the state of the WebView
    	mWebView.saveState(outState);
    }

    
    /**
     * RESTART_KEY is added only when mRestart is set; otherwise the intent carries no extras.
     */
    private void finishActivity(){
    	Intent returnIntent = new Intent();
    	if (mRestart) returnIntent.putExtra(RESTART_KEY, true);
    	setResult(RESULT_OK, returnIntent);     
    	finish();
    }
    

    
    /**
     * Carries only the action, without the restart flag.
     */
    private void finishActivityWithAction(int action){
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra(ACTION_KEY, action);
    	setResult(RESULT_OK, returnIntent);     
    	finish();
    }
    
    @Override
	  public void onBackPressed() {
	      // Back moves through WebView history first and closes the activity only at the first
	      // page.
	      if(mWebView.canGoBack()) mWebView.goBack();
	      else finishActivity();
	  }
    
    /**************************************************************************************************
     ******************************** OPTIONS MENU ****************************************************
     **************************************************************************************************/

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Shows the custom menu dialog instead; returning false keeps the system menu from
    	// opening.
    	prepareOptionsMenu(true);
    	return false;
    }
    
    private static final int OPTIONS_MENU_HIDEN = 0;
    private static final int OPTIONS_MENU_HELPER = 1;
    
    private void prepareOptionsMenu(boolean longTap){
    	if (longTap) FIFActivity.LongTapAction(100, this);
    	CustomMenu menu = new CustomMenu(this);
    	menu.setType(1);
		menu.setColumnNum(2, 2);
    	menu.setInteligentLandscape(true);
    	if (!menu.createMenu(R.menu.helpermenu)) return;
        if (menu.getItemNum() <= 0) return;
        // Exactly one of show/hide is enabled, based on the cached static flag.
        menu.findItem(R.id.showAtStartUp).setEnabled(!showOnStartUp(this));
        menu.findItem(R.id.hideAtStartUp).setEnabled(showOnStartUp(this));
        openOptionsCustomMenu(menu);
    }
    
    private void openOptionsCustomMenu(CustomMenu menu){
    	// Prevents a second menu dialog from stacking on one already open.
    	if (CustomMenuDlg.isAlreadyOpened()) return;

    	CustomMenuDlg dialog = new CustomMenuDlg(this, menu,
				 -1,
				 new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int itemID, int position) { onCustomMenuItemPressed(itemID, position); }
				 },
				 new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {}
				 }, mHideUI);
    	
    	dialog.setTitleBarVisibility(1);
		// Skips showing the dialog when the activity is finishing.
		if (!isFinishing()) dialog.show();
    }
    
    private void onCustomMenuItemPressed(int itemID, int position)
    {
    	switch (itemID){
    	case R.id.showAtStartUp:
    		setShowOnStartup(this, true);
    		break;
    	case R.id.hideAtStartUp:
    		setShowOnStartup(this, false);
    		break;
    	}
    }
    
	/**
	 * The Context is unused; the value is the static cache, current only after loadPreferences or
	 * setShowOnStartup has run.
	 */
	public static boolean showOnStartUp(Context c){ return mShowOnStartUp; }
    
    /**
     * Writes the same key loadPreferences reads and updates the cache, so both stay in step
     * without a reload.
     */
    public static void setShowOnStartup(Context c, boolean show){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showHelperOnStartUp", show);
		editor.commit();
		mShowOnStartUp = show;
    }
    
    private void onContextMenuItemPressed(int itemID, int position)
    {
    	// Both items act on the link saved when the menu was opened.
    	switch (itemID){
    	case MENUITEM_OPEN:
    		openURL(mLongClickURL);
    		break;
    	case MENUITEM_OPEN_IN_BROWSER:
    		openURLInBrowser(mLongClickURL);
    		break;
    	}
    }
    
    /**************************************************************************************************
     ******************************** END OF OPTIONS MENU *********************************************
     **************************************************************************************************/
    
    public void onDoNotShowAgain(View v){
    	// Disables the ad by the id from the intent (-1 when absent), then closes.
    	ExternalAdvertisment.disableID(this, mAdvertisingID);
    	finishActivity();
    }
    
    public void onDownloadPressed(View v){ Tools.openPage(this, mDownloadLink); }

    public void onOKPressed(View v){
    	finishActivity();
    }
    
    public void onCancelPressed(View v){
    	finishActivity();
    }

    /**************************************************************************************************
     ******************************** DOWNLOAD and OPEN PDF *******************************************
     **************************************************************************************************/
    
    private boolean testURL(String URL){
    	if (URL == null) return false;
    	if (URL.isEmpty()) return false;
    	if (!URL.toLowerCase().startsWith("http")) return false;
    	return true; 
    }
    
    /**
     * Internet status 1 is handled as no usable connection: an existing local copy opens,
     * otherwise an error shows. Otherwise the remote and local sizes decide: both unknown gives an
     * error, unknown remote opens the local copy, no local copy downloads. Equal sizes open the
     * local copy. Example: remote 2048, local 1024 deletes the local file and downloads again.
     */
    private void pdfClicked(WebView view, final String URL){
    	mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);
    	new Thread() { 
            @Override public void run() {
            	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				int internetStatus = Tools.CheckInternetConnection(cm, true);
            	
            	if (internetStatus == 1)
            	{
            		if (isFileDownloaded(URL))
            		{
            			Tools.SendMessage(64, 0, mHandler, getDownloadedFilePath(URL)); // open downloaded file
            		}
                	else
                	{
                		Tools.SendMessage(47, R.string.dialogs_InternetError, mHandler, "");
                	}
            	}
            	else
            	{
            		long remoteSize = Tools.getURLFileSize(URL);
            		long localSize = Tools.getFileSize(getDownloadedFilePath(URL));

            		if (remoteSize <= 0 && localSize <= 0) // Internet Error
            		{
                		Tools.SendMessage(47, R.string.dialogs_InternetError, mHandler, ""); // internet error
            		}
            		else if (remoteSize <= 0) // remote size unknown
            		{
            			Tools.SendMessage(64, 0, mHandler, getDownloadedFilePath(URL)); // open local file
            		}
            		else if (localSize <= 0) // download file
            		{
            			Tools.launchDownloadManager(HelperActivity.this, URL, mHandler);
            		}
            		else if (remoteSize > 0 && localSize > 0) 
            		{
            			if (remoteSize == localSize) // same size
            			{
                			Tools.SendMessage(64, 0, mHandler, getDownloadedFilePath(URL)); // open local file
            			}
                		else // sizes differ - remove local and download new one
                		{
                    		File zipFile = new File(getDownloadedFilePath(URL));
                    		zipFile.delete();
                    		Tools.launchDownloadManager(HelperActivity.this, URL, mHandler); // open download dialog
                		}
            		}
            	}

            	// Sent on every path so the progress dialog never stays open.
            	Tools.SendMessage(61, 0, mHandler, ""); // close dialog
            } 
    	 }.start(); 
    	
    }

    /**
     * The local name comes only from the URL's file name, so two URLs ending in the same name
     * share one local file.
     */
    private String getDownloadedFilePath(String URL){
    	String fileName = Tools.getFileNameFromURL(URL);
    	return Tools.getDownloadPath() + "/" + fileName;
    }
    
    private boolean isFileDownloaded(String URL){
    	File file = new File(getDownloadedFilePath(URL));
    	return file.exists();
    }
    
    /**************************************************************************************************
     ******************************** END OF DOWNLOAD and OPEN PDF ************************************
     **************************************************************************************************/

    private void openNewFeaturesDlg(Context c, boolean hideUI){
		// Purchase closes the helper and hands the subscription request back to the caller.
		new NewFeaturesDlg(c, hideUI, 
		new NewFeaturesDlg.OnPurchaseListener(){
			@Override
			public void purchasePressed() {
				finishActivityWithAction(ACTION_SUBSCRIPTION);
			}}).show();
    }
    
    /**
     * tempFolder is the string sent with code 62: the temp page directory normally, or the ad link
     * in advertisement mode.
     */
    private void loadFirstURL(String tempFolder){
    	switch(mStartingPage)
    	{
    	case DATA_DOWNLOADING:
    		mWebView.loadUrl("file://" + tempFolder + "/" + DOWNLOADING_HTML);
    		break;
    	case ADVERTISMENT:
    		mWebView.loadUrl(tempFolder);
    		break;
    	default:
    		mWebView.loadUrl("file://" + tempFolder + "/" + INDEX_HTML);
    		break;
    	}
    }
    
    public void onCreateCustomContextMenu(String URL){
    	CustomMenu menu = new CustomMenu(this);
    	menu.setType(1);
    	menu.setInteligentLandscape(true);
    	menu.addMenuItem(MENUITEM_OPEN, -1, getString(R.string.HelperActivity_Open), "", R.drawable.icon_open_link_white);
    	menu.addMenuItem(MENUITEM_OPEN_IN_BROWSER, -1, getString(R.string.HelperActivity_OpenInBrowser), "", R.drawable.icon_open_link_in_browser_white);
    	if (menu.getItemNum() <= 0) return;
	    // The link is stored only once the menu is built, just before it opens.
	    mLongClickURL = URL;
	    openCustomContextCustomMenu(menu);
    }
    
    private void openCustomContextCustomMenu(CustomMenu menu){
    	if (CustomMenuDlg.isAlreadyOpened()) return;
    	
    	CustomMenuDlg dialog = new CustomMenuDlg(this, menu,
    			 -1,
				 new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int itemID, int position) { onContextMenuItemPressed(itemID, position); }
				 },
				 new CustomMenuDlg.OnDetachedFromWindow() {
					@Override
					public void detachedFromWindow() {}
				 }, mHideUI);
    	
    	dialog.setTitleBarVisibility(1);
		if (!isFinishing()) dialog.show();
    }
    
    private void openURL(String URL){
    	if (!testURL(URL)) return;
    	// Loading an external page changes mCurrentPageURL, so bridge actions are ignored there.
    	mWebView.loadUrl(URL);
    }
    
    private void openURLInBrowser(String URL){
    	if (!testURL(URL)) return;
    	// Uses ACTION_VIEW so the system picks an app to open the link.
    	Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(URL));
		startActivity(viewIntent);
    }
    
    private void dismissProgress(){
    	// The field is cleared only after a successful dismiss, and exceptions during dismiss are
    	// ignored.
    	if (mProgressDialog != null) if (mProgressDialog.isShowing())
		{
			try{
			mProgressDialog.dismiss(); 
			mProgressDialog = null;
			} catch (Exception e){}
		}
    	
    	// Advertisement mode leaves orientation locked.
    	if (mStartingPage != ADVERTISMENT) FIFActivity.SetRequestOrientation(this);
    }

    /**
     * While loading, the progress bar shows, the menu icon is GONE and the right button INVISIBLE;
     * afterwards the visibilities from setOptionsMenu come back.
     */
    public void setProgressVisibility(boolean visible){
    	int progressVisibility = View.GONE;
    	int menuVisibility = mMenuVisibility;
    	int buttonVisibility = mButtonVisibility;
    	if (visible)
    	{
    		progressVisibility = View.VISIBLE;
    		menuVisibility = View.GONE;
    		buttonVisibility = View.INVISIBLE;
    	}
    	ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
    	progress.setVisibility(progressVisibility);
    	((ImageView)findViewById(R.id.optionsMenu)).setVisibility(menuVisibility);
    	((Button)findViewById(R.id.rightButton)).setVisibility(buttonVisibility);
    }
    
    /**
     * The right button has two roles: while a page loads it stops loading and hides the progress
     * bar; otherwise it opens the options menu without long-tap feedback.
     */
    public void onRightButtonPressed(View v){ if (mIsLoadingPages)
    {
        try{
    	mWebView.stopLoading();
    	setProgressVisibility(false);
        }catch (Exception e){
        	e.printStackTrace();
        }
    }
    	else prepareOptionsMenu(false);
    }
}
