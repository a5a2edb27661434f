/*
 * Collects static helpers for an Android navigation app, alongside shared constants: intent extra
 * keys, preference keys, Handler message codes, and date and coordinate format codes. The helpers
 * cover HTTP downloads, file and ZIP handling, date, time and coordinate formatting, PDF lookup
 * and viewer launch, and share or mail intents. None of them keep instance state. The one mutable
 * shared field is mDateFormat, which every date formatter reads, so it must be set before any
 * formatting runs. Background work reports to the UI through SendMessage, which packs an int and
 * strings into a Bundle. Coordinate helpers read FIFActivity.mCoordinateUnit to choose between
 * two-field latitude/longitude text and a single MGRS field.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.FIFActivity;
import gps.ils.vor.glasscockpit.InfoEngine;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.MetarList;
import gps.ils.vor.glasscockpit.coords.Angle;
import gps.ils.vor.glasscockpit.coords.MGRSCoord;
import gps.ils.vor.glasscockpit.data.NavItem;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds only static members, so callers use it without creating an instance; the string constants
 * act as keys that sender and receiver code must spell identically.
 */
public class MyPrefs {
	/**
	 * Intent extra names shared between activities; a receiver looking up a differently spelled
	 * key simply finds no extra.
	 */
	public static final String ACTIVITY_ACTION = "ActivityAction";
	public static final String ITEM_ID = "ItemID";
	public static final String READ_ONLY = "ReadOnly";
	public static final int ACTION_SHOW_IN_MAP = 1;
	public static final int ACTIVITY_NO_ACTION = 0;

	public static final String EXPORT_PREFS_FN = "flyisfun.prefs";
	public static final String EXPORT_PREFS_SUFFIX = ".prefs";
	public static final String SCREENDISPLAYING = "CustomizeScreenDisplaying";
	public static final String TERRAIN_SCREENDISPLAYING = "screendisplaying";
	public static final String TERRAIN_SHOWING = "terrainwarning";

	public static final String INTENT_LATITUDE = "latitude";
	public static final String INTENT_LONGITUDE = "longitude";
    
	/**
	 * Return codes of CheckInternetConnection; they start at 1, so 0 is never produced by that
	 * method.
	 */
	public static final int INTERNET_NO_CONNECTION = 1 ;
	public static final int INTERNET_CONNECTION_WIFI = 2 ;
	public static final int INTERNET_CONNECTION_MOBILE = 3 ;
	
    /**
     * Milliseconds, the unit expected by URLConnection.setConnectTimeout and setReadTimeout.
     */
    public static final int INTERNET_TIME_OUT = 10000;  // 10 sekund
    public static final int DOWNLOAD_TIME_OUT = 20000;  // 20 sekund

    /**
     * Values for mDateFormat; every formatter treats any value other than MM_DD_YY or YY_MM_DD as
     * day-first.
     */
    public final static int DD_MM_YY = 0 ;
    public final static int MM_DD_YY = 1 ;
    public final static int YY_MM_DD = 2 ;
    
    /**
     * Codes 0 to 2 describe two separate latitude and longitude fields; codes 3 to 5 describe a
     * single MGRS field, and getOneCoordinatesString passes the matching digit count (3, 4 or 5)
     * to MGRSCoord.fromLatLon.
     */
    public static final int COORD_FORMAT_DEGREES = 0;
    public static final int COORD_FORMAT_MINUTES = 1;
    public static final int COORD_FORMAT_SECONDS = 2;
    public static final int COORD_FORMAT_MGRS3 = 3;
    public static final int COORD_FORMAT_MGRS4 = 4;
    public static final int COORD_FORMAT_MGRS5 = 5;
    
	/**
	 * Handler message "what" codes; a handler switches on them, so each number must stay unique
	 * within this set. Numbers such as 17, 35 and 80 to 89 are not assigned here.
	 */
	public static final int MSG_PROGRESS = 1 ;
	public static final int MSG_FINISH = 2 ;
	public static final int MSG_TOAST = 3 ;
	public static final int MSG_MESSAGE = 4 ;
	public static final int MSG_SETMAX = 5 ;
	public static final int MSG_SETLISTSELECTION = 6 ;
	public static final int MSG_FINISH_SETLISTSELECTION = 7 ;
	public static final int MSG_OPENIMPORT_WD_DLG = 8 ;
	public static final int MSG_REMOVE_LOCATION_UPTADES = 9 ;
	public static final int MSG_SET_LOCATION_UPTADES = 10 ;
	public static final int MSG_ADDITEM = 11 ;
	public static final int MSG_SWITCH_SCREEN = 12 ;
	public static final int MSG_VIBRATE = 13 ;
	public static final int MSG_FINISH_APPLICATION = 14 ;
	public static final int MSG_MAKEILS = 15 ;
	public static final int MSG_OPENIMPORT_WD_DLG_BAD = 16 ;
	public static final int MSG_METAR_DOWNLOAD_ERROR = 18 ;
	public static final int MSG_FILL_LIST_BOX = 19 ;
	public static final int MSG_FINISH_ACTIVITY = 20 ;
	public static final int MSG_VHF_ACTIVITY_ICAO = 21 ;
	public static final int MSG_EDIT_NAV_IEMS = 22 ;
	public static final int MSG_UPDATE_LIST = 23 ;
	public static final int MSG_PDF_ACTIVITY_CNTRY_ICAO = 24 ;
	public static final int MSG_ENABLE_BUTTONS = 25 ;
	public static final int MSG_STOP_ROUTE_EDIT = 26 ;
	public static final int MSG_REFRESH_ROUTE_EDIT = 27 ;
	public static final int MSG_NOTIFY_DATA_CHANGED = 28 ;
	public static final int MSG_FILL_ACTIVE_AIRCRAFT = 29 ;
	public static final int MSG_SET_DURATION = 30 ;
	public static final int MSG_SHOW_SUMMARY = 31 ;
	public static final int MSG_SHOW_FROM_TO = 32 ;
	public static final int MSG_UPDATE_ROUTE_NAME_HINT = 33 ;
	public static final int MSG_INVERT_ROUTE_NAME = 34 ;
	public static final int MSG_FINISH_SEND_FILE_EMAIL = 36 ;
	public static final int MSG_DISMISS = 37 ;
	public static final int MSG_NOTHING = 38 ;
	public static final int MSG_DISMISS_INTRO_DLG = 39 ;
	public static final int MSG_CREATE_INFO_DLG = 40 ;
	public static final int MSG_LOAD_VORILS1 = 41 ;
	public static final int MSG_START_VORILS_TEXT_FIND = 42 ;
	public static final int MSG_START_VHF_ICAO = 43 ;
	public static final int MSG_START_VI_LIST_PATH = 44 ;
	public static final int MSG_LOAD_VORILS2 = 45 ;
	public static final int MSG_BLUETOOTH_LIST = 46 ;
	public static final int MSG_TOAST_R = 47 ;
	public static final int MSG_MESSAGE_R = 48 ;
	public static final int MSG_FINISH_WITH_RESTART = 49 ;
	public static final int MSG_START_ROUTE = 50 ;
	public static final int MSG_OPEM_IMPORT_NAV_BASE = 51 ;
	public static final int MSG_OPEM_IMPORT_ELEV_DATA = 52 ;
	public static final int MSG_OPEM_IMPORT_TOPO_MAP = 53 ;
	public static final int MSG_ON_CREATE_FINISH = 54 ;
	public static final int MSG_FINISH_AND_DOWNLOAD = 55 ;
	public static final int MSG_REMOVE_INFO = 56 ;
	public static final int MSG_NO_INTERNET = 57 ;
	public static final int MSG_OPEN_MAP_SELECT = 58 ;
	public static final int MSG_SURFACE_CHANGED = 59 ;
	public static final int MSG_HIDE_ANDROID_UI = 60 ;
	public static final int MSG_DISMISS_PROGRESS_DIALOG = 61 ;
	public static final int MSG_LOAD_URL = 62 ;
	public static final int MSG_OPEN_NEW = 63 ;
	public static final int MSG_OPEN_PDF = 64 ;
	public static final int MSG_REOPEN_ALARM_CLOCK = 65 ;
	public static final int MSG_OPEN_GPS_SETTINGS = 66 ;
	public static final int MSG_IMPORT_NAV_DATABASE = 67 ;
	public static final int MSG_RELOAD = 68 ;
	public static final int MSG_SHOW_POSITION_INFO = 69 ;
	public static final int MSG_DISPLAY_THREAD_VAUES = 70 ;
	public static final int MSG_FILL_VALUES = 71 ;
	public static final int MSG_ANALYZE_FINISH_OK = 72 ;
	public static final int MSG_IMPORT_OK = 73 ;
	public static final int MSG_IMPORT_FAILED = 74 ;
	public static final int MSG_OPEN_HIDDEN_ACTIVITY = 75 ;
	public static final int MSG_UPDATE_APK = 76 ;
	public static final int MSG_INTRO_DLG_TXT = 77 ;
	public static final int MSG_FINISH_ELEV_CALC = 78 ;
	public static final int MSG_FILL_DATA = 79 ;
	public static final int MSG_SET_LIST_SELECTION = 90 ;
	public static final int MSG_SEND_FILE = 91 ;
	public static final int MSG_RECALCULATE_FILL = 92 ;
	public static final int MSG_SEARCH = 93 ;
	public static final int MSG_OPEN_DIST_RDL_BRG_DLG = 94 ;
	public static final int MSG_CLOSE_DIST_RDL_BRG_DLG = 95 ;
	public static final int MSG_RATE_APPLICATION = 96 ;
	public static final int MSG_PURCHASING_OK = 97 ;
	public static final int MSG_AIRSPACE_TAG_CHANGED = 98 ;
	public static final int MSG_NOTAM_COUNTRY_ICAO = 99 ;
	public static final int MSG_METAR_FROM_NAV_ITEM = 100 ;

	/**
	 * Subfolder under the public Downloads directory, used by both getDownloadPath and the
	 * DownloadManager destination in launchDownloadManager.
	 */
	private static final String DOWNLOAD_FOLDER = "FLYisFUN"; 

	/**
	 * Bundle keys for SendMessage payloads. SendMessage writes the same words as literals, so a
	 * change here must be matched there.
	 */
	public static final String SEND_MESSAGE_INT1 = "total";
	public static final String SEND_MESSAGE_STR1 = "message";
	public static final String SEND_MESSAGE_STR2 = "message2";
	
	/**
	 * Both log tags hold the same value.
	 */
	public static final String DEBUG_TAG = "AAA";	
	public static final String DEBUG_TAG_ALWAYS = "AAA";

	// active route
	
	public static final String ROUTE_NAME = "RouteName";
	/**
	 * Preference or extra keys for the active route state; readers and writers elsewhere depend on
	 * these exact strings.
	 */
	public static final String ROUTE_WPT_ORDER = "RouteWPTOrder";
	public static final String ROUTE_WP_ORDER = "RouteWPOrder";
	public static final String ROUTE_PATH = "RoutePath";
	public static final String ROUTE_STATUS = "RouteStatus";
	public static final String ROUTE_NAVIGATE = "RouteNavigation";
	public static final String ROUTE_STOP_NAV = "StopRouteNavigation";
	public static final String ROUTE_MAP_EDIT = "RouteMapEdit";
	public static final String ROUTE_SHOW_WPT_IN_MAP = "RouteShowWPTInMap";
	public static final String ROUTE_ALTN_APT_NAV1 = "RouteAltnAirportSelectedNAV1"; 
	public static final String ROUTE_ALTN_APT_NAV2 = "RouteAltnAirportSelectedNAV2"; 
	public static final String ROUTE_ACTIVE_WP = "RouteWPName" ;

	// main activity
	
	public static final String LAST_ALTITUDE_BUG = "LastAltitudeBug" ;
	/**
	 * Keys for the last altitude, heading and speed bug values and their enable flags.
	 */
	public static final String LAST_HEADING_BUG = "LastHeadingBug" ;
	public static final String LAST_SPEED_BUG = "LastSpeedBug" ;
	public static final String LAST_ALTITUDE_BUG_ENABLE = "LastAltitudeBugEnable" ;
	public static final String LAST_HEADING_BUG_ENABLE = "LastHeadingBugEnable" ;
	public static final String LAST_SPEED_BUG_ENABLE = "LastSpeedBugEnable" ;

	public static final String SELECTED_SIMULATOR_ID = "SelectedSimulatorID" ;
	public static final String SELECTED_SIMULATOR_WPT = "SelectedSimulatorWP" ;

	public static final String WP_SELECTED = "WPSelected" ;
	/**
	 * NAV1 and NAV2 keys; the names do not all follow one pattern (NAV1_CRS maps to "LastCourse"),
	 * so compare the string values, not the constant names, when matching stored data.
	 */
	public static final String NAV1_ID = "SelectedWPID" ;
	public static final String NAV1_STRING = "SelectedWP" ;
	public static final String NAV1_DIRECT_TO = "SelectedWPDirTo" ;
	public static final String NAV1_CRS = "LastCourse" ;
	public static final String NAV2_ID = "SelectedWPID2" ;
	public static final String NAV2_STRING = "SelectedWP2" ;
	public static final String NAV2_CRS = "SelectedNAV2_CRS" ;

	// map select
	
	public static final String SHOW_IN_MAP = "ShowInMap";

	// list move items 
	
	public static final String OBJECTS_NAME_APPEND = "ObjectsNameAppeng";

	// geo map
	
	public static final int LIST_ALL = -1;
	/**
	 * Both values are negative so they cannot collide with Android resource ids, which are
	 * positive; GetSelectedItemsMenu checks nameid against LIST_ALL.
	 */
	public static final int LIST_SEL = -2;
	public static final String MAP_SCALE_ORDER = "GeoMapScaleIndex";
	public static final String MAX_MAP_SCALE_ORDER = "MaxScaleOrder";

	
	
	public static final String BACK_SYMBOL = "[..]";
	/**
	 * Selected date layout shared by all formatters. As an uninitialised static int it starts at
	 * 0, which is DD_MM_YY.
	 */
	public static int mDateFormat;

		
	// INTERNET OPERATIONS
	//----------------------------------------------------------------------------------------------
	
	// vrati INTERNET_ konstantu podla typu internetu, ConnectionTypeCheck sa nepouziva
	public static int  CheckInternetConnection(ConnectivityManager connManager, boolean ConnectionTypeCheck) {
		// A missing manager, no active network, or a null network list all map to
		// INTERNET_NO_CONNECTION.
		if (connManager==null) return INTERNET_NO_CONNECTION;
		NetworkInfo ni = connManager.getActiveNetworkInfo();	  
	    if (ni == null) return INTERNET_NO_CONNECTION;  // not connected to the internet
		// After confirming some active network exists, scans every network. Wi-Fi wins over
		// mobile: when both are connected the result is INTERNET_CONNECTION_WIFI. An active
		// network that is neither Wi-Fi nor mobile yields INTERNET_NO_CONNECTION.
		NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
		if (netInfo==null) return INTERNET_NO_CONNECTION;
		
		boolean connectedWifi = false;
		boolean connectedMobile = false;
		
		for (NetworkInfo n : netInfo) {
			// Type names are compared without regard to case, so "wifi" and "WIFI" both match.
			if (n.getTypeName().equalsIgnoreCase("WIFI")) if (n.isConnected()) connectedWifi = true;
			if (n.getTypeName().equalsIgnoreCase("MOBILE")) if (n.isConnected()) connectedMobile = true;
		}
		if (connectedWifi==true) return INTERNET_CONNECTION_WIFI;
		if (connectedMobile==true) return INTERNET_CONNECTION_MOBILE;
		return INTERNET_NO_CONNECTION;
	}
	
    //--------------------------------------------------------------------------------------------------
    // stiahni data do stringu
	//--------------------------------------------------------------------------------------------------
	   
	public static String DownloadFileToString(String webSite, String fileName) {
		// An empty fileName means webSite is already the full address; otherwise the two are
		// joined with a slash, e.g. base "srv/data" and file "a.txt" give "srv/data/a.txt".
		if (fileName.isEmpty()==false) webSite += "/" + fileName;
	    URL url;
		try {
			// Every failure, from a bad URL to a timeout, returns "", so callers cannot tell an
			// error apart from an empty response body.
			url = new URL(webSite);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return "";
	    }

	    try {
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoOutput(true);
	        // Both the connect and the read phase get the 10-second limit, so a stalled server
	        // ends in SocketTimeoutException rather than hanging the calling thread.
	        urlConnection.setConnectTimeout(INTERNET_TIME_OUT);
	        urlConnection.setReadTimeout(INTERNET_TIME_OUT);
	        // Starts the query
	        urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            byte[] bytes = new byte[1024];
            String tmpString = "";
            int cnt = 0;
            // Reads in 1 KB chunks and appends each chunk, decoded with the platform default
            // charset, until read reports no more bytes.
            while ((cnt = in.read(bytes)) > 0) {
		       tmpString += new String(bytes, 0, cnt);
		    }
		 
	        in.close();
		    urlConnection.disconnect();
		    return tmpString;
	    }
	    catch (SocketTimeoutException e) {
	    	e.printStackTrace();
	    	Log.d(MyPrefs.DEBUG_TAG, "SocketTimeoutException");
	    	return "";
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    	Log.d(MyPrefs.DEBUG_TAG, "IOException: " + e.getMessage());
	    	return "";
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	Log.d(MyPrefs.DEBUG_TAG, "Exception");
	    	return "";
	    }
	}
	
	//--------------------------------------------------------------------------------------------------
    // SAME, but with FakeUseragent - simuluje Chrome 
	//--------------------------------------------------------------------------------------------------
	   
	public static String DownloadFileToStringLikeHuman(String webSite, String fileName) {
		if (fileName.isEmpty()==false) webSite += "/" + fileName;
	    URL url;
		try {
			url = new URL(webSite);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return "";
	    }

	    try {
	    	// Sends a desktop browser User-Agent header in place of the platform default; apart
	    	// from that header, the request and reading logic match DownloadFileToString.
	    	String fakeUserAgent="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";	    	
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    urlConnection.setRequestProperty("User-Agent", fakeUserAgent);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoOutput(true);
	        urlConnection.setConnectTimeout(INTERNET_TIME_OUT);
	        urlConnection.setReadTimeout(INTERNET_TIME_OUT);
	        // Starts the query
	        urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            byte[] bytes = new byte[1024];
            String tmpString = "";
            int cnt = 0;
            while ((cnt = in.read(bytes)) > 0) {
		       tmpString += new String(bytes, 0, cnt);
		    }
		    in.close();
		    urlConnection.disconnect();
		    return tmpString;
	    }
	    catch (SocketTimeoutException e) {
	    	e.printStackTrace();
	    	Log.d(MyPrefs.DEBUG_TAG, "SocketTimeoutException");
	    	return "";
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    	Log.d(MyPrefs.DEBUG_TAG, "IOException: " + e.getMessage());
	    	return "";
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	Log.d(MyPrefs.DEBUG_TAG, "Exception");
	    	return "";
	    }
	}
	
	
	//--------------------------------------------------------------------------------------------------
    // zisti velkost suboru na internete, -1 pri chybe
	//--------------------------------------------------------------------------------------------------

	public static int getURLFileSize(String webSite) {
		// Issues a HEAD request, so only headers travel. getContentLength yields -1 when the
		// header is absent or the length does not fit in an int, and any exception also gives -1,
		// so -1 means "size unknown".
		try {
			URL url = new URL(webSite);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			// Opening the input stream sends the request, so the response headers are available
			// for the length lookup that follows.
			conn.getInputStream();
			int fileLength = conn.getContentLength(); //content-length
			conn.disconnect();
			return fileLength;
		} catch (Exception e) {
			return -1;
		}
	}
	
	
	//--------------------------------------------------------------------------------------------------
    // open http connection and return its input stream (null if not HTTP OK)
	//--------------------------------------------------------------------------------------------------
	   
    public static InputStream getHttpConnection(String urlString, int TimeOutMs) 
    		throws IOException {
        // URL parsing and openConnection sit outside the try, so MalformedURLException and other
        // IOExceptions from them reach the caller. Failures during connect return null instead.
        // Only the connect timeout is set here.
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TimeOutMs);
         
        try {
            // A non-HTTP URL makes this cast throw; the catch turns that into null.
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            // Any status other than 200 leaves stream null, e.g. a 404 response returns null. On
            // success the caller owns the stream and must close it.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	return null;
        }
        return stream;
    }
	
	public static String getFileNameFromURL(String downloadURL) {
		// Treats the URL as a path and keeps the text after the last slash, e.g. "x/y/chart.zip"
		// gives "chart.zip"; a query string would stay part of the name.
		File file = new File(downloadURL);
		return file.getName();
	}
	
	public static long getFileSize(String downloadURL) {
		// Reads the length of a local file with this path; File.length returns 0 when the file
		// does not exist.
		File file = new File(downloadURL);
		return file.length();
	}
	
	
	public static String getDownloadFolder() {
		return DOWNLOAD_FOLDER;
	}
	
	public static String getDownloadPath() {
		// Public Downloads directory plus the app subfolder; launchDownloadManager creates this
		// folder before enqueuing.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + getDownloadFolder();
	}
	
	public static boolean launchDownloadManager(Context myContext, String downURL, Handler handler) {
		boolean ok = false;
		// The do/while(false) block lets break leave early with ok still false, which happens when
		// the target folder cannot be created.
		do {
			String filename = getFileNameFromURL(downURL);
			String description = getDownloadPath(); 
			Uri downloadUri = Uri.parse(downURL);
			
			File fdir = new File(description);
			
			if (!fdir.exists()) {
			    if (!fdir.mkdirs()) break;
			}
			
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			// The local folder path serves as the notification description, and the file name
			// taken from the URL serves as the title.
			request.setDescription(description);
	        request.setTitle(filename);
	        request.allowScanningByMediaScanner();
	        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The saved file keeps the last URL segment as its name inside the app's Downloads
			// subfolder.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getDownloadFolder() + "/" + filename);
			DownloadManager manager = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
			// True means the request was queued with DownloadManager, not that the download
			// finished. The optional handler only receives a "download started" toast request.
			ok = true;
			if (handler!=null) SendMessage(MSG_TOAST_R, R.string.dialogs_DownloadStarted, handler, "");
			break;
		} 
		while (false);
        return ok; 
	}
	
	
	//--------------------------------------------------------------------------------------------------
	// pocet urovni adresara v ceste
	//--------------------------------------------------------------------------------------------------

	public static int GetDirectoryLevelFromPath(String path) {
		int i;
		// Counts path levels as slashes plus one for non-empty text: "" gives 0, "a/b" gives 2,
		// "/a/b" gives 3, and a trailing slash adds one, so "a/" gives 2.
		int dir = (path.length() == 0) ? 0 : 1;
		for (i=0; i<path.length(); i++) if (path.charAt(i)=='/') dir++;
		return dir;
	}


	//--------------------------------------------------------------------------------------------------
	// naformatuj FREE SPACE na SDcarde FALSE -1
	//--------------------------------------------------------------------------------------------------

	public static long GetFreeSpace(String path) {
		long freeSpace;
		try {
			StatFs stat = new StatFs(path);
			// The int block counts are widened to long before the multiply, so large volumes do
			// not overflow: 1,000,000 blocks of 4096 bytes give 4,096,000,000, beyond the int
			// range. An unusable path makes StatFs throw and returns -1.
			long availBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			freeSpace = (long)availBlocks * (long) blockSize;
		} 
		catch (Exception e) {	
			return (long) -1;
		}
		return freeSpace;
	}


	//--------------------------------------------------------------------------------------------------
	// naformatuj FREE SPACE na SDcarde FALSE -1
	//--------------------------------------------------------------------------------------------------

	public static long GetFreeSpace() {
		// Free bytes on the volume holding the app's data directory, or -1 on error.
		return  GetFreeSpace(DataFolderDlg.GetDataDirectory());
	}

	//--------------------------------------------------------------------------------------------------
	// naformatuj WHOLE SPACE na SDcarde FALSE -1
	//--------------------------------------------------------------------------------------------------

	public static long GetWholeSpace(String path) {
		long wholeSpace;
		try {
			StatFs stat = new StatFs(path);
			// Uses the total block count, so the product is the whole capacity of the volume
			// rather than the free part.
			long availBlocks = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			wholeSpace = (long)availBlocks * (long) blockSize;
		} 
		catch (Exception e) {	
			return (long) -1;
		}
		return wholeSpace;
	}


	//--------------------------------------------------------------------------------------------------
	// formatovanie datumu
	//--------------------------------------------------------------------------------------------------   

	public static String GetDateFormatString() {
		// Returns the pattern label matching mDateFormat; any value other than YY_MM_DD or
		// MM_DD_YY falls back to the day-first label.
		switch (MyPrefs.mDateFormat) {
		case MyPrefs.YY_MM_DD : return "YY.MM.DD";
		case MyPrefs.MM_DD_YY : return "MM.DD.YY";
		}
		return "DD.MM.YY";
	}  

	   
	//--------------------------------------------------------------------------------------------------
	// formatovanie datumu
	//--------------------------------------------------------------------------------------------------   

	public static String FormatDate(Calendar calendar) {
		// Calendar.MONTH is zero-based, so 1 is added, and the year is reduced mod 100 to two
		// digits. For example, DAY_OF_MONTH 5 and MONTH 2 print as "05.03" in day-first order.
		switch (MyPrefs.mDateFormat) {
		case MyPrefs.YY_MM_DD : return String.format("%02d.%02d.%02d", calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		case MyPrefs.MM_DD_YY : return String.format("%02d.%02d.%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR) % 100);
		}
		return String.format("%02d.%02d.%02d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR) % 100);
	} 


	/**
	 * YY_MM_DD and MM_DD_YY both print month first here, because the year is dropped; every other
	 * setting prints day first.
	 */
	public static String FormatDate_NoYear(Calendar calendar) {
		switch (MyPrefs.mDateFormat) {
		case MyPrefs.YY_MM_DD : return String.format("%02d.%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		case MyPrefs.MM_DD_YY : return String.format("%02d.%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		}
		return String.format("%02d.%02d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
	} 


	public static String formatDateTime(long timeInMilis, TimeZone timeZone) {
		// Builds a calendar in the given zone so the printed fields reflect that zone, then joins
		// the date and HH:MM:SS with one space.
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(timeInMilis);
		return MyPrefs.FormatDate(calendar) + " " + MyPrefs.FormatHourMinuteSecond(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	} 

	public static String formatDateTimeUtc(long timeInMilis) {
		// The "GMT" zone id gives the UTC wall-clock fields.
		return formatDateTime(timeInMilis, TimeZone.getTimeZone("GMT"));
	} 

	public static void setDateTimeTextView(TextView tw, long timeInMilis, TimeZone timeZone, boolean showzone, boolean UTC, Context cx) {
		// A time of zero or less is treated as unset and shows "???".
		if (timeInMilis<=0) tw.setText("???"); 
		else {
			Calendar calendar = getCalendar(timeInMilis, timeZone);
			// The zone suffix is added only when showzone is set, and UTC chooses between the UTC
			// and local-time labels. Date and time are separated by two spaces.
			String zone = (showzone == true) ? ((UTC == true) ? " " + cx.getString(R.string.unit_UTC) : " " + cx.getString(R.string.unit_LT)) : "";
			String s = FormatDate(calendar) + "  " + FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			tw.setText(s + zone);
		}
	}  


	public static void setDateTimeTextView_NoYear(TextView tw, long timeInMilis, TimeZone timeZone) {
		if (timeInMilis<=0) tw.setText("???"); 
		else {
			Calendar calendar = getCalendar(timeInMilis, timeZone);
			String s = FormatDate_NoYear(calendar) + "  " + FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			tw.setText(s);
		}
	}  




	public static Calendar getCalendar(long timeInMilis, TimeZone timeZone) {
		// Millisecond instants are zone-independent; the zone only decides which field values the
		// calendar reports.
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTime(new Date(timeInMilis));
		return calendar;
	}


	//--------------------------------------------------------------------------------------------------
	// casova znacka pre meno suboru
	//--------------------------------------------------------------------------------------------------   

	public static String getFileTimeStamp() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Uses the device's default zone. Hour, minute and second are not zero-padded, so 09:05:07
		// becomes "_9_5_7" after the date, and the date part contains dots in the order set by
		// mDateFormat.
		return String.format("%s_%d_%d_%d", FormatDate(calendar), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}


	//--------------------------------------------------------------------------------------------------
	// formatovanie hodiny
	//--------------------------------------------------------------------------------------------------   

	public static String FormatHourAndMinute(int hour, int minute) {
		String s = String.format("%02d:%02d", hour, minute);
		return s;
	}  

	//--------------------------------------------------------------------------------------------------
	// naformatuj cas
	//--------------------------------------------------------------------------------------------------   

	public static String FormatHourAndMinute(long timeInMilis) {
		// Formats a duration rather than a time of day, so hours do not wrap at 24: 5,400,000 ms
		// is 90 minutes, giving "01:30", and 90,000,000 ms gives "25:00". Negative input gives
		// "?".
		if (timeInMilis<0) return "?";
		int mim = (int) (timeInMilis / 60000);
		int min = mim % 60; 
		return FormatHourAndMinute(mim/60, min);		
	}  


	public static String FormatHourMinuteSecond(int hour, int minute, int seconds) {
		String s = String.format("%02d:%02d:%02d", hour, minute, seconds);
		return s;
	}  

	//--------------------------------------------------------------------------------------------------
	// naformatuj cas
	//--------------------------------------------------------------------------------------------------   

	public static String FormatHourMinuteSecond(long timeInMilis) {
		if (timeInMilis<0) return "?";
		// Example: 3,725,000 ms gives sec = 3725 % 60 = 5, mim = 62 and min = 2, producing
		// "01:02:05".
		int sec = (int) ((timeInMilis / 1000) % 60); 
		int mim = (int) (timeInMilis / 60000);
		int min = mim % 60; 
		return FormatHourMinuteSecond(mim/60, min, sec);		
	}  


	//--------------------------------------------------------------------------------------------------
	// naformatuj string pre route
	//--------------------------------------------------------------------------------------------------   

	public static String getRouteCoordinateString(double LatDegrees, double LonDegrees) {
		// Moves the sign into an N/S or E/W letter and truncates to whole minutes without
		// rounding. For example, lat -48.5 and lon 17.25 give "48 30 S 017 15 E". The degrees
		// variable is reused for longitude, so the latitude degrees are printed from LatDegrees
		// itself.
		boolean neg = false;
		if (LatDegrees<0) {
			neg = true;
			LatDegrees = -LatDegrees;
		}
		double degrees = (int) (LatDegrees);
		double minutes = (int) ((LatDegrees-degrees)*60);
		Boolean isLatitude = true;
		String LatPrefix = GetCoordinatePrefix(neg, isLatitude);
		neg = false;
		if (LonDegrees<0) {
			neg = true;
			LonDegrees = -LonDegrees;
		}
		degrees = (int) (LonDegrees);
		double lonMinutes = (int) ((LonDegrees-degrees)*60);
		String LonPrefix = GetCoordinatePrefix(neg, !isLatitude);
		return String.format("%02d %02d %s %03d %02d %s", (int)LatDegrees, (int)minutes, LatPrefix, (int)degrees, (int)lonMinutes, LonPrefix);	
	}


	//--------------------------------------------------------------------------------------------------
	// vrati N/S alebo E/W podla znamienka
	//--------------------------------------------------------------------------------------------------   

	private static String GetCoordinatePrefix(boolean neg, boolean isLatitude) {
		// The sign chooses S or W; the axis flag chooses between the latitude and longitude
		// letter.
		if (neg==true) {
			if (isLatitude==true) return "S";
			else return "W";
		}              
		else {
			if (isLatitude==true) return "N";
			else return "E";
		}
	}



	//--------------------------------------------------------------------------------------------------
	// odstrani znaky neplatne v XML
	//--------------------------------------------------------------------------------------------------   

	public static String RemoveInvalidXMLCharacters(String string) {
		// Deletes the five XML special characters instead of escaping them, e.g. "A&B <x>" becomes
		// "AB x". None of them is a regex metacharacter, so replaceAll treats each as a literal.
		string = string.replaceAll("&", "");
		string = string.replaceAll(">", "");
		string = string.replaceAll("<", "");
		string = string.replaceAll("'", "");

		string = string.replaceAll("\"", "");		
		return string;		
	}


	//--------------------------------------------------------------------------------------------------
	// befotmuj coordinate pre TWO COORDINATES
	//--------------------------------------------------------------------------------------------------   

	public static String ConvertCoordinate(double val, int cformat, boolean isLatitude) {
		String polarity = "";
		boolean neg = (val < 0) ? true : false;
		// Minutes mode: latitude degrees take two digits, longitude degrees three, and minutes
		// show five decimals in an eight-wide field, e.g. 48.5 as latitude gives "N 48:30.00000".
		// String.format follows the default locale, which may print a decimal comma; fillLatLon
		// replaces it.
		if (cformat == MyPrefs.COORD_FORMAT_MINUTES) {
			if (neg) val = -val;
			double degrees = (int) (val);
			try {
				double minutes = (double)(val-degrees)*60;
				polarity = GetCoordinatePrefix(neg, isLatitude);
				if (isLatitude) return String.format("%s %02d:%08.05f", polarity, (int) degrees, minutes);
				else return String.format("%s %03d:%08.05f", polarity, (int) degrees, minutes);
			}
			catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		else if (cformat == MyPrefs.COORD_FORMAT_SECONDS) {
			// Seconds mode splits the fraction twice, e.g. longitude 17.25 gives degrees 17,
			// minutes 15.0, mins 15 and seconds 0, producing "E 017:15:00.00".
			if (neg) val = -val;
			double degrees = (int) (val);
			double minutes = (double)((val-degrees)*60);
			int mins = (int)minutes;
			double seconds = (minutes-mins)*60;
			try {
				polarity = GetCoordinatePrefix(neg, isLatitude);
				if (isLatitude) return String.format("%s %02d:%02d:%05.02f", polarity, (int) degrees, mins, seconds);
				else return String.format("%s %03d:%02d:%05.02f", polarity, (int) degrees, mins, seconds); 
			}
			catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		else {
			// Degrees mode, and any other code including the MGRS ones, keeps the sign and prints
			// five decimals, e.g. -48.5 gives "-48.50000".
			try {
				return String.format("%.5f", val);                
			}  
			catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
	}


	//--------------------------------------------------------------------------------------------------
	// formatuj male pismena za velke vsade
	//--------------------------------------------------------------------------------------------------   

	public static String FirstLetterUpper(String sNumStr) {
		if (sNumStr==null) return "";
		if (sNumStr.length()==0) return "";
		// Lowercases the text, splits it on single spaces, capitalises the first character of each
		// non-empty token and joins with single spaces, so "hELLO  wORLD" becomes "Hello World".
		// Null or empty input gives "".
		int i; String tmpstr = ""; String[] splitstr = sNumStr.toLowerCase().split("[ ]");
		for (i=0; i<splitstr.length; i++) { 
			if (splitstr[i].length()>0) {
				char[] chars= splitstr[i].trim().toCharArray();
				chars[0]=Character.toUpperCase(chars[0]);
				tmpstr += new String(chars) + " " ; 
			}
		}
		return tmpstr.trim(); 
	} 


	//--------------------------------------------------------------------------------------------------
	// vymaze subor alebo vsetky vnutorne
	//--------------------------------------------------------------------------------------------------   

	public static boolean DeleteRecursive(File fileOrDirectory) {
		try {
			// Children are removed first because File.delete fails on a non-empty directory. Child
			// results are ignored, so the return value reports only whether the top item itself
			// was deleted, and that delete fails if any child remained. Exceptions yield false.
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					DeleteRecursive(child);
				}
			}
			return (fileOrDirectory.delete());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	//--------------------------------------------------------------------------------------------------
	// vrati mena suborov s danou priponou v adresari, alebo null
	//--------------------------------------------------------------------------------------------------   

	public static String[] GetFileList(String pathname, String ext) {

		File dir = new File(pathname);
		// Returns null for a non-directory, for an unreadable listing, or when nothing matches.
		if (dir.isDirectory()==false) return null;

		File[] fl = dir.listFiles();
		if (fl == null) return null;
		String[] ffls;
		int i, numfiles = 0;
		for (File f : fl) {
			if (f.isFile()==false) continue;
			String filename = f.getAbsolutePath();
			String flnm2= filename.toLowerCase();
			// The extension is compared with the lowercased path, so ext must be lowercase: ".pdf"
			// matches "A.PDF", but ".PDF" matches nothing.
			if (false == flnm2.endsWith(ext)) continue;
			numfiles++;
		}

		if (numfiles==0) return null;
		ffls = new String[numfiles];
		for (i=0; i<numfiles; i++) ffls[i] = "";

		// The second pass lists the directory again and stores bare names, not paths. The i >=
		// numfiles guard keeps the array in bounds if files appeared between the two listings; if
		// files vanished, unused slots stay "".
		i = 0;
		if (dir.isDirectory()) {
			fl = dir.listFiles();
			if (fl != null) {
				for (File f : fl) {
					if (f.isFile()==false) continue;
					if (i >= numfiles) continue;
					String filename = f.getAbsolutePath();
					String flnm2= filename.toLowerCase();
					if (false == flnm2.endsWith(ext)) continue;
					ffls[i++] = f.getName();
				}
				return ffls;
			}
		}

		return null;		
	}  


	//---------------------------------------------------------------------------------------------
	// menu meno - Selected Item
	//---------------------------------------------------------------------------------------------

	public static String GetSelectedItemMenu(Context cx, int nameid) {
		// Appends the "selected item" suffix to the given menu label.
		return cx.getString(nameid) + " " + cx.getString(R.string.ContextMenu_SelectedItem);		
	}

	//---------------------------------------------------------------------------------------------
	// menu meno - Multiple Items
	//---------------------------------------------------------------------------------------------

	public static String GetSelectedItemsMenu(Context cx, int nameid, int count) {
		// With LIST_ALL no label resource is read, so the text begins with the count, e.g. count 3
		// gives "3" followed by the items word.
		if (nameid == LIST_ALL) return count + " " + cx.getString(R.string.ContextMenu_Items);
		return cx.getString(nameid) + " " + count + " " + cx.getString(R.string.ContextMenu_Items);		
	}


	//--------------------------------------------------------------------------------------------------
	// flush, sync a zatvor stream; true ak vsetko prebehlo
	//--------------------------------------------------------------------------------------------------   

	public static boolean closeOutputStream(FileOutputStream fos) {
		// The result is true only when flush, fsync and close all succeed. Close is still
		// attempted after a failed sync, so the stream is released either way.
		boolean err = false;
		try {
			fos.flush();
			fos.getFD().sync();
			err = true;
		} catch (Exception e) { 
			e.printStackTrace();
		};
		try {
			fos.close();
		} catch (Exception ex) { 
			ex.printStackTrace();
			err = false;
		}
		return err;
	}



	//--------------------------------------------------------------------------------------------------
	// spoji pole stringov do retazca oddeleneho ciarkami
	//--------------------------------------------------------------------------------------------------

	public static String convertFieldToString(String[] orderFld) {
		// Null or empty input gives ""; {"A","B","C"} gives "A, B, C" with no separator after the
		// last element.
		int i;
		String str = "";
		if (orderFld!=null) {
			if (orderFld.length > 0) {
				for (i=0; i<orderFld.length; i++) {
					str += orderFld[i];
					if (i<orderFld.length -1) str += ", ";
				}											
			}
		}
		return str;
	}




	//--------------------------------------------------------------------------------------------------
	// MD5 hash ako hex string
	//--------------------------------------------------------------------------------------------------   

	public static final String MD5(String md5) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The text is encoded with the platform default charset before hashing.
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte element : array) {
				// OR-ing in 0x100 forces three hex digits, and substring(1,3) keeps the last two,
				// so byte 0x0A becomes "10a" and then "0a", preserving the leading zero.
				sb.append(Integer.toHexString((element & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}



	//--------------------------------------------------------------------------------------------------
	// nastav divider listu
	//--------------------------------------------------------------------------------------------------   

	public static void SetListDivider(ListView list) {
		// Sets a mid-grey divider one pixel high.
		list.setDivider(new ColorDrawable(Color.rgb(140,140,140)));
		list.setDividerHeight(1);          
	}




	//--------------------------------------------------------------------------------------------------
	// nacita textovy subor z assets do stringu, "" pri chybe
	//--------------------------------------------------------------------------------------------------   

	public static String loadFileFromAssetsToString(Context cx, String ffolder, String fname) {
		String tmp = "";
		try
		{ 
			// An empty folder means the asset sits at the assets root.
			if (ffolder.isEmpty()==false) tmp = ffolder + "/" + fname;
			else tmp = fname;
			StringBuffer buf = new StringBuffer();
			InputStream is = cx.getResources().getAssets().open(tmp);
			BufferedReader in = new BufferedReader(new InputStreamReader (is, "UTF-8"));
			String str; boolean isFirst = true;
			// readLine strips line endings, so lines are rejoined with "\n" only between them; the
			// result has no trailing newline, and CRLF files come back with plain LF.
			while ((str = in.readLine()) != null) {
				if (isFirst) isFirst = false;
				else buf.append('\n');
				buf.append(str);
			}
			in.close();
			is.close();
			return buf.toString();
		}
		catch (IOException e) {    
		}
		// Any read error returns "", the same result as an empty asset.
		return "";
	}



	//--------------------------------------------------------------------------------------------------
	// posle spravu s bundle (total, message) do handlera
	//--------------------------------------------------------------------------------------------------   

	public static boolean SendMessage(int msgID, int total, Handler hnd, String message)  {
		// A null handler returns false without doing anything, so background code can call this
		// unconditionally.
		if (hnd == null) return false;

		try {
			// obtainMessage takes a Message from the shared pool. The receiving handler reads the
			// payload through the "total" and "message" keys, which match SEND_MESSAGE_INT1 and
			// SEND_MESSAGE_STR1.
			Message msg = hnd.obtainMessage();
			msg.what = msgID;
			Bundle bundle = new Bundle();
			bundle.putInt("total", total);
			bundle.putString("message", message);
			msg.setData(bundle);
			hnd.sendMessage(msg);			
			// True means sendMessage was called; that call's own boolean result is not checked.
			return true;
		} catch (IllegalArgumentException e) {		
			e.printStackTrace();
		}
		catch (Exception e) {		
			e.printStackTrace();
		}
		return false; 
	}



	//--------------------------------------------------------------------------------------------------
	// posle spravu s bundle (total, message, message2) do handlera
	//--------------------------------------------------------------------------------------------------   

	public static boolean SendMessage(int msgID, int total, Handler hnd, String message, String message2)  { 
		// Same as the two-string variant, with an extra "message2" entry that matches
		// SEND_MESSAGE_STR2.
		if (hnd == null) return false;

		try {
			Message msg = hnd.obtainMessage();
			msg.what = msgID;
			Bundle bundle = new Bundle();
			bundle.putInt("total", total);
			bundle.putString("message", message);
			bundle.putString("message2", message2);
			msg.setData(bundle);
			hnd.sendMessage(msg);			
			return true;
		} catch (IllegalArgumentException e) {		
			e.printStackTrace();
		}
		catch (Exception e) {		
			e.printStackTrace();
		}
		return false; 
	}


	//--------------------------------------------------------------------------------------------------
	// uncomppress FILE
	//--------------------------------------------------------------------------------------------------

	public static boolean unzipFileWithSubfolders(Context cx, Handler myHandler, String fullFileName, String destFolder, boolean deleteOnOkResult, boolean [] canceled, String [] namesStr) {
		// For the *_R codes the int slot carries a string resource id rather than a count, so the
		// handler resolves the text itself.
		MyPrefs.SendMessage(MyPrefs.MSG_MESSAGE_R, R.string.FIFActivity_Unzipping, myHandler, "");
		InputStream fis;
		ZipInputStream zis;
		try {
			fis = new FileInputStream(fullFileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			MyPrefs.SendMessage(MyPrefs.MSG_TOAST_R, R.string.FIFActivity_UnzipError, myHandler, "");
			return false;
		}
		zis = new ZipInputStream(fis);
		ZipEntry ze;
		StringBuffer totalString = new StringBuffer(2048);
		int nameCount = 0;
		try {
			// The trailing separator makes the prefix test exact: a sibling folder whose name
			// merely starts with the same text, such as "dest2" next to "dest", does not pass.
			String destCanonical = new File(destFolder).getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				// Backslashes in entry names become the platform separator, so archives built with
				// Windows-style paths unpack into subfolders.
				String filename2 = filename.replaceAll("\\\\", File.separator);
				byte[] buffer = new byte[1024*32];
				// Directory entries, which end in "/", are skipped; the folders are created later
				// from each file's own path.
				if(!filename2.endsWith("/")) {
					// Progress text goes out for the 1st, 8th, 15th file and so on (counts 0, 7,
					// 14), which limits the number of UI updates.
					if ((nameCount % 7) == 0) MyPrefs.SendMessage(MyPrefs.MSG_MESSAGE, 0, myHandler, cx.getString(R.string.FIFActivity_Unzipping) + " " + filename2);
					nameCount ++;
					String fullfilename = destFolder + "/" + filename2;
					// polozka archivu musi zostat v cielovom adresari
					if (!new File(fullfilename).getCanonicalPath().startsWith(destCanonical)) {
						zis.close();
						MyPrefs.SendMessage(MyPrefs.MSG_TOAST_R, R.string.FIFActivity_UnzipError, myHandler, "");
						return false;
					}
					// Full paths are collected only when the caller asked for them; they are
					// joined with CRLF.
					if (namesStr != null) totalString.append(fullfilename + "\r\n");
					// ----- vytvor directory plus subor ak neexistuju 
					new File(fullfilename.substring(0, fullfilename.lastIndexOf("/"))).mkdirs();
					// ----- vypakuj subor do daneho adresara
					FileOutputStream fos = new FileOutputStream(fullfilename);
					int len;
					while ((len = zis.read(buffer)) != -1) { 
						// The cancel flag is checked after every read of up to 32 KB. A cancel
						// returns false with no toast and leaves a partly written file behind.
						if ((canceled != null) && (canceled[0] == true)) {
							fos.close();
							zis.close();
							return false;
						}
						fos.write(buffer, 0, len); 
					}
					fos.close(); 
				}
				zis.closeEntry(); 
			}
			zis.close();
		} 
		catch (IOException e) { 
			e.printStackTrace(); 
			MyPrefs.SendMessage(MyPrefs.MSG_TOAST_R, R.string.FIFActivity_UnzipError, myHandler, "");
			return false; 
		}     

		// vymaz ZIP file
		if (deleteOnOkResult) {
			File zipfile = new File(fullFileName);
			zipfile.delete();
		}

		// The collected names are handed back through the one-element array only on success.
		if (namesStr != null) namesStr[0] = totalString.toString();

		return true;
	}



	//--------------------------------------------------------------------------------------------------
	// copy stream into file
	//--------------------------------------------------------------------------------------------------

	public static boolean copyFile(InputStream is, FileOutputStream os) {
		// Neither stream is closed here; the caller owns both and must close them, as
		// copyFileFromAssets does.
		int len;
		try {
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) { os.write(buffer, 0, len); }
		}
		catch (IOException e) { return false; }    
		return true;
	}


	//--------------------------------------------------------------------------------------------------
	// copy file
	//--------------------------------------------------------------------------------------------------

	public static boolean copyFile(String source, String target) {
		File sfile, tfile;
		sfile= new File(source); 
		tfile= new File(target);	
		// Wraps the paths as File objects and delegates to the File overload, which overwrites the
		// target.
		return copyFile(sfile, tfile);
	}





	//--------------------------------------------------------------------------------------------------
	// copy file
	//--------------------------------------------------------------------------------------------------

	public static boolean copyFile(File sfile, File tfile) {
		int len;
		FileInputStream is = null;
		FileOutputStream os = null;

		// The target is opened without append, so an existing file is replaced. A missing source
		// throws FileNotFoundException, an IOException, and gives false.
		try {
			is = new FileInputStream(sfile);
			os = new FileOutputStream(tfile, false);
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) { os.write(buffer, 0, len); }
		}
		catch (IOException e) { 	
			return false; }
		finally {
			// A failure to close either stream also returns false, even after every byte was
			// copied.
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}



	//--------------------------------------------------------------------------------------------------
	// copy file from assets
	//--------------------------------------------------------------------------------------------------

	public static boolean copyFileFromAssets(Context cx, String fromFolder, String fromFileName, 
			String toFolder, String toFileName, boolean overwrite) {

		FileOutputStream os = null;
		InputStream inName = null;

		try {			
			boolean file_exist = true;
			File sdcardFile = new File(toFolder + "/" + toFileName);
			// When the target exists and overwrite is false nothing is copied and the method still
			// returns true, so true does not prove a copy took place.
			if (!sdcardFile.exists()) file_exist= false;

			if ((overwrite) || (!file_exist)) {           
				// The asset path is fromFolder, a slash and the file name, relative to the assets
				// root.
				inName = cx.getResources().getAssets().open(fromFolder + "/" + fromFileName);     
				if (inName!=null) {
					os = new FileOutputStream(sdcardFile, false);
					if (MyPrefs.copyFile(inName, os) == false) {
						inName.close();
						os.close();
						return false;
					}
					os.close();
					inName.close();
				}
			}
		}
		catch (Exception e) {    
			try { if (inName!=null) inName.close(); } catch (IOException ee) {}
			try { if (os!=null) os.close(); } catch (IOException ee) {}			
			e.printStackTrace();
			return false;            
		}

		return true;
	}


	//--------------------------------------------------------------------------------------------------
	// kopiruj all files from ASSETS directory 
	//--------------------------------------------------------------------------------------------------

	public static boolean copyAllFilesFromAssets(Context cx, String fromFolder, String toFolder, boolean overwrite) {
		try {
			String [] fileList = null; int i;


			// Lists the entries of an asset folder and copies each one into toFolder under the
			// same name.
			fileList = cx.getResources().getAssets().list(fromFolder);
			if (fileList!=null) {

				for (i=0; i<fileList.length; i++) {
					File sdcardFile = new File(toFolder + "/" + fileList[i]);
					if (overwrite) {} 
					else {	
						// Existing targets are skipped unless overwrite is set.
						if (sdcardFile.exists()) continue;;						
					}
					InputStream inName = cx.getResources().getAssets().open(fromFolder + "/" + fileList[i]);			
					if (inName!= null) {
						FileOutputStream outfs = new FileOutputStream(sdcardFile, false);
						// The first failing file stops the loop with false; files copied before it
						// remain in toFolder.
						if (MyPrefs.copyFile(inName, outfs)==false) {
							inName.close();
							outfs.close();
							return false;
						}
						outfs.close(); inName.close();
					}					
				}
			}
		}
		catch (Exception e) {    
			e.printStackTrace();
			return false; 
		}

		return true;

	}


	//--------------------------------------------------------------------------------------------------
	// skopiruje oldNum poloziek z pdfOld do pdfNew od pozicie pdfNum
	//--------------------------------------------------------------------------------------------------

	private static int copyPDFInfo(StoredPDFInfo[] pdfNew, StoredPDFInfo[] pdfOld, int pdfNum, int oldNum) {
		// Copies entries until the first null and places them starting at index pdfNum. The return
		// value is always oldNum, and getPDFList ignores it.
		int i;
		for (i=0; i<oldNum; i++) {
			if (pdfOld[i]==null) return oldNum;
			else pdfNew[i + pdfNum] = pdfOld[i]; 
		}
		return oldNum;
	}


	//--------------------------------------------------------------------------------------------------
	// spoji PDF subory typu 1 a 2 do jedneho zoznamu, null ak ziadne
	//--------------------------------------------------------------------------------------------------

	public static StoredPDFInfo[] getPDFList(String cntry, String icao) {
		// Concatenates the type 1 list and then the type 2 list, each counted by getPDFNum. For
		// example, 2 and 3 entries give an array of 5, with type 1 at indexes 0 to 1 and type 2 at
		// 2 to 4. Null is returned when both are empty.
		int cnt = 0;
		StoredPDFInfo[] tmpPDFInfo;
		StoredPDFInfo[] tmpPDFInfo2;
		StoredPDFInfo[] retValue;
		int pdfNum1, pdfNum2;

		tmpPDFInfo = getPDFList(cntry, icao, 1);
		tmpPDFInfo2 = getPDFList(cntry, icao, 2);
		pdfNum1 = getPDFNum(tmpPDFInfo);
		pdfNum2 = getPDFNum(tmpPDFInfo2);
		cnt = pdfNum1 + pdfNum2;
		if (cnt == 0) return null;
		retValue = new StoredPDFInfo[cnt];
		cnt = 0;
		copyPDFInfo(retValue, tmpPDFInfo, cnt, pdfNum1); cnt += pdfNum1;
		copyPDFInfo(retValue, tmpPDFInfo2, cnt, pdfNum2);
		return retValue;
	}


	//--------------------------------------------------------------------------------------------------
	// pocet vyplnenych poloziek pola (po prvy null)
	//--------------------------------------------------------------------------------------------------

	private static int getPDFNum(StoredPDFInfo[] PDFInfoList) {
		// Counts filled entries as the index of the first null, or the full length when none is
		// null: [a, b, null, null] gives 2, and a null or empty array gives 0.
		int i;
		int retVal = 0;
		if (PDFInfoList == null) return 0;
		for (i=0; i<PDFInfoList.length; i++) {
			if (PDFInfoList[i] == null) {
				retVal = i;
				break;
			}
			else retVal = PDFInfoList.length;
		}
		return retVal;
	}


	//--------------------------------------------------------------------------------------------------
	// vrati cestu k jedinemu PDF suboru danej krajiny a apt icao, inak pocet PDF suborov
	//--------------------------------------------------------------------------------------------------

	public static String getPDFNameFromICAODir(String cntry, String icao) { 
		// Returns the absolute path when exactly one PDF exists across both directories; otherwise
		// it returns the total count as text, "0" when none. For example, one type 1 file and no
		// type 2 file give that file's path, while 2 plus 1 gives "3".
		int pdfnum = 0;
		String filename;

		File dir = new File(DataFolderDlg.getPDF_ICAO_Directory(cntry, icao, 1));
		// mkdirs creates both country/ICAO directories as a side effect, even when they end up
		// empty.
		dir.mkdirs();
		if (dir.isDirectory()) 
		{
			File[] fl;

			String tmpFName = "0";
			fl = dir.listFiles(); pdfnum = 0;
			if (fl == null) {
				tmpFName = "0";
			 	pdfnum = 0;
			}
			else {
				for (File f : fl) {
					if (f.isFile()==false) continue;
					filename = f.getAbsolutePath();
					String flnm2= filename.toLowerCase();
					if (false == flnm2.endsWith(".pdf")) continue;
					// mame PDF subor
					tmpFName = f.getAbsolutePath();
					pdfnum++;
				}				
			}
			
			// druhy typ PDF suborov
			dir = new File(DataFolderDlg.getPDF_ICAO_Directory(cntry, icao, 2));
			dir.mkdirs();
			if (dir.isDirectory()==false) return "0";
			fl = dir.listFiles();
			String webFName = "0";
			int webnum = 0;
			if (fl != null) {
				for (File f : fl) {
					if (f.isFile()==false) continue;
					filename = f.getAbsolutePath();
					String flnm2= filename.toLowerCase();
					if (false == flnm2.endsWith(".pdf")) continue;
					// mame PDF subor
					webFName = f.getAbsolutePath();
					webnum++;
				}
			}
			int total = pdfnum + webnum;
			if (total == 0) return "0";
			// With a total of one, pdfnum shows which directory held the file.
			if (total == 1) return pdfnum == 1 ? tmpFName : webFName;
			return "" + total;
		}
		
		return "0";
	}    




	//--------------------------------------------------------------------------------------------------
	// metoda, ktora zisti list PDF suborov danej krajiny a apt icao	
	//--------------------------------------------------------------------------------------------------

	private static StoredPDFInfo[] getPDFList(String cntry, String icao, int pdf_type) { 
		int i;
		String filename;

		// This directory is created if missing, so a first lookup for an airport leaves empty
		// folders behind.
		File dir = new File(DataFolderDlg.getPDF_ICAO_Directory(cntry, icao, pdf_type));
		dir.mkdirs();
		if (dir.isDirectory()==false) return null;

		File[] fl = dir.listFiles();
		if (fl == null) return null;
		StoredPDFInfo[] pdfList;
		// The array is sized to every directory entry but filled only with PDFs, so trailing slots
		// stay null; getPDFNum and copyPDFInfo rely on that. For example, 4 entries of which 2 are
		// PDFs give [pdf, pdf, null, null].
		pdfList = new StoredPDFInfo[fl.length];

		i=0;
		for (File f : fl) {
			if (f.isFile()==false) continue;
			filename = f.getAbsolutePath();
			String flnm2= filename.toLowerCase();
			if (false == flnm2.endsWith(".pdf")) continue;
			pdfList[i] = new StoredPDFInfo();
			pdfList[i].mPath = filename;
			pdfList[i].mName = f.getName();
			// mType records which of the two directories the file came from.
			pdfList[i].mType = pdf_type;
			i++;
		}

		return pdfList;		
	}    

	//--------------------------------------------------------------------------------------------------
	// call Web site in browser 
	//--------------------------------------------------------------------------------------------------

	public static void openPage(Context context, String url)  {
		// Without an app that can handle the URL, the error is shown as a toast instead of an
		// exception.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try	{
			context.startActivity(browserIntent);
		}
		catch (Exception e) {
			InfoEngine.Toast(context, context.getString(R.string.error_NoViewerInstalled), 1);
		}
	}

	//--------------------------------------------------------------------------------------------------
	// open METAR list for range
	//--------------------------------------------------------------------------------------------------

	public static void OpenMetarRangeActivity(Activity act, int request_code, float range, float latitude, float longitude, String name, boolean exitOnQNHSet) {
		// List type 1 asks MetarList for reports within range of the given point; the extra keys
		// must match what MetarList reads.
		Intent intent = new Intent(act, MetarList.class);
		intent.putExtra("MetarListType", 1);
		intent.putExtra("MetarListRange", range);
		intent.putExtra("MetarListLatitude", latitude);
		intent.putExtra("MetarListLongitude", longitude);
		intent.putExtra("MetarListName", name);
		intent.putExtra("MetarListExitOnQNHSet", exitOnQNHSet);
		act.startActivityForResult(intent, request_code);
	}

	//--------------------------------------------------------------------------------------------------
	// open METAR list for route
	//--------------------------------------------------------------------------------------------------

	public static void OpenMetarRouteActivity(Activity act, int request_code, float range, String name, String routePath) {
		// List type 2 passes the route file path and takes the current position from
		// NavigationEngine's static fields rather than from parameters.
		Intent intent = new Intent(act, MetarList.class);
		intent.putExtra("MetarListType", 2);
		intent.putExtra("MetarListRange", range);
		intent.putExtra("MetarListLatitude", NavigationEngine.currLatitude);
		intent.putExtra("MetarListLongitude", NavigationEngine.currLongitude);
		intent.putExtra("MetarListName", name);
		intent.putExtra("MetarListRoutePath", routePath);
		act.startActivityForResult(intent, request_code);
	}

	//--------------------------------------------------------------------------------------------------
	// open PDF activity
	//--------------------------------------------------------------------------------------------------

	public static void OpenPDFActivityFromRaw(Activity act, String fileName, int rawResource, int request_code) {
		InputStream resource = null;
		FileOutputStream outStream = null;
		try {                         
			// Copies the raw resource into the temp directory under fileName, replacing any
			// earlier copy, in 16 KB chunks, so that a viewer app can open it as a file.
			resource = act.getResources().openRawResource(rawResource);           
			outStream = new FileOutputStream(DataFolderDlg.GetTempDirectory()+ "/" + fileName, 
					false);           
			byte[] buffer = new byte[16384];           
			int l = 0;           
			while ((l = resource.read(buffer)) != -1)          
			{            
				outStream.write(buffer, 0, l);           
			}                
		} catch (IOException e) 
		{            
			// error while copying file           
		} finally {           
			try {               
				if (resource != null) resource.close();                          if (outStream != null) outStream.close();          
			} catch (IOException e) {}        
		}         
		Uri uri = null;
		// Up to SDK 23 a plain file URI is passed. Later versions use a FileProvider URI whose
		// authority is the package name plus ".provider", which must match the provider declared
		// in the manifest.
		if (android.os.Build.VERSION.SDK_INT <= 23) {
			File toSendFile = new File(DataFolderDlg.GetTempDirectory()+ "/" + fileName);
			uri = Uri.fromFile(toSendFile);
		}
		else {
			String s = act.getApplicationContext().getPackageName() + ".provider";
			uri = FileProvider.getUriForFile(act.getApplicationContext(), s, 
					new File(DataFolderDlg.GetTempDirectory() + "/" + fileName));
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The read grant lets the external viewer open the content URI; without it a FileProvider
		// URI cannot be read.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			act.startActivityForResult(intent, request_code);
		}
		catch (ActivityNotFoundException e)
		{
			InfoEngine.Toast(act, act.getString(R.string.FIFPrefs_NoPDFViever), 1);
		}
	}


	//--------------------------------------------------------------------------------------------------
	// open PDF activity
	//--------------------------------------------------------------------------------------------------

	public static void OpenPDFActivity(Activity act, String fileName, int request_code) {
		// Same viewer launch as OpenPDFActivityFromRaw, but for a PDF that already exists at
		// fileName.
		Uri uri = null;
		if (android.os.Build.VERSION.SDK_INT <= 23) {
			File toSendFile = new File(fileName);
			uri = Uri.fromFile(toSendFile);
		}
		else {
			String s = act.getApplicationContext().getPackageName() + ".provider";
			uri = FileProvider.getUriForFile(act.getApplicationContext(), s, new File(fileName));
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			act.startActivityForResult(intent, request_code);
			
		}
		catch (ActivityNotFoundException e)
		{
			// warn user about no PDF Viewer
			InfoEngine.Toast(act, act.getString(R.string.FIFPrefs_NoPDFViever), 1);
		}
	}



	//--------------------------------------------------------------------------------------------------
	// send file by Mail
	//--------------------------------------------------------------------------------------------------

	public static void SendFileByEmail(Context context, String fileName, String title) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// The MIME type is text/plain whatever the file holds, which determines the apps offered
		// in the chooser.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// file attachment 
		File toSendFile  = new File(fileName);
		// A missing or unreadable file shows a toast and nothing is shared.
		if (!toSendFile.exists() || !toSendFile.canRead()) { 
			InfoEngine.Toast(context, context.getString(R.string.dialogs_FileOpenError), 1);
		}
		else {
			Uri uri;

			if (android.os.Build.VERSION.SDK_INT <= 23) {
				uri = Uri.parse("file://" + toSendFile);
			}
			else {
				String s = context.getApplicationContext().getPackageName() + ".provider";
				uri = FileProvider.getUriForFile(context.getApplicationContext(), s, new File(fileName));
			}

			shareIntent.putExtra(Intent.EXTRA_STREAM, uri); 
			context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.ContextMenu_Send)));
		}
	}

	//--------------------------------------------------------------------------------------------------
	// share text
	//--------------------------------------------------------------------------------------------------

	public static void shareText(Context context, String subject, String text) {
		// Shares plain text through the system chooser with the given subject.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.ContextMenu_Send)));
	}

	//--------------------------------------------------------------------------------------------------
	// no internet dialog, after OK sets result and finishes activity
	//--------------------------------------------------------------------------------------------------

	public static void displayNoInternetAndFinish(final Activity act, final int resultCode, boolean cancelable) {
		// Pressing OK sets the given result code and finishes the calling activity; cancelable is
		// passed through to MessageDlg.
		MessageDlg dlg = new MessageDlg(act, null, new MessageDlg.OKListener() {
			@Override
			public void okPressed(String s) {
				Intent intent = new Intent();
				act.setResult(resultCode, intent);
				act.finish();
			}
		}, cancelable);
		dlg.setTitle(R.string.databaseImport_DataError);
		dlg.setMessage(R.string.dialogs_InternetError);
		dlg.setTitleIcon(R.drawable.stop);
		dlg.show();
	}

	/**
	 * Same as the overload above, but the message comes from the caller's string resource.
	 */
	public static void displayNoInternetAndFinish(final Activity act, final int resultCode, boolean cancelable, int messageID) {
		MessageDlg dlg = new MessageDlg(act, null, new MessageDlg.OKListener() {
			@Override
			public void okPressed(String s) {
				Intent intent = new Intent();
				act.setResult(resultCode, intent);
				act.finish();
			}
		}, cancelable);
		dlg.setTitle(R.string.databaseImport_DataError);
		dlg.setMessage(messageID);
		dlg.setTitleIcon(R.drawable.stop);
		dlg.show();
	}

	//--------------------------------------------------------------------------------------------------
	// aktualny cas v milisekundach (GMT)
	//--------------------------------------------------------------------------------------------------

	public static long getNowMilis() {
 		// Epoch milliseconds do not depend on the calendar's zone, so this equals the current
 		// system time in milliseconds.
 		return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
	}


	//--------------------------------------------------------------------------------------------------
	// je format jednej suradnice (MGRS)?
	//--------------------------------------------------------------------------------------------------   

	public static boolean isOneCoordinateFormat(int cFormat) {
		// True only for the three MGRS codes, the formats entered as one text field.
		return ((cFormat == MyPrefs.COORD_FORMAT_MGRS3) || (cFormat == MyPrefs.COORD_FORMAT_MGRS4) || (cFormat == MyPrefs.COORD_FORMAT_MGRS5));
	}



	//--------------------------------------------------------------------------------------------------
	// gen Latitude + Longitude in current coordinate format
	//--------------------------------------------------------------------------------------------------   

	public static double[] getLatLon(View v, int latTextViewID, int lonTextViewID) {
		// Uses the globally selected coordinate unit.
		return getLatLon(v, latTextViewID, lonTextViewID, FIFActivity.mCoordinateUnit);
	}



	//--------------------------------------------------------------------------------------------------
	// gen Latitude + Longitude if possible
	//--------------------------------------------------------------------------------------------------   

	public static double[] getLatLon(Context cx, View v, int latTextViewID, int lonTextViewID, int latFailStringID, int lonFailStringID, int failSringID) {
		// najprv skus MGRS
		double [] retVal = getLatLon(v, latTextViewID, lonTextViewID, MyPrefs.COORD_FORMAT_MGRS4);
		// MGRS is tried first on the latitude field whatever the setting; its success returns
		// immediately.
		if (retVal!=null) return retVal;
		// When the setting itself is MGRS the two-field parse is not attempted, so only the
		// general failure toast appears and null is returned.
		if (MyPrefs.isOneCoordinateFormat(FIFActivity.mCoordinateUnit)) {
			if (failSringID > 0) InfoEngine.Toast(cx, failSringID, 1);
		}
		else {
			NavItem navCheck = new NavItem();
			// TestLatitude and TestLongitude returning true is treated as a parse failure. On
			// success NavItem's Latitude and Longitude fields hold the parsed values. A fail
			// string id of zero or less suppresses that toast.
			if (navCheck.TestLatitude(MyPrefs.getNumberString(v, latTextViewID))) { 
				if (latFailStringID > 0) InfoEngine.Toast(cx, cx.getString(latFailStringID) + "\nDDD.DDDDD\nDDD:MM.MMMMM\nDDD:MM:SS.SS\nMGRS", 1);
				return null; 
			}
			if (navCheck.TestLongitude(MyPrefs.getNumberString(v, lonTextViewID))) { 
				if (lonFailStringID > 0) InfoEngine.Toast(cx, cx.getString(lonFailStringID) + "\nDDD.DDDDD\nDDD:MM.MMMMM\nDDD:MM:SS.SS\nMGRS", 1);
				return null; 
			}
			retVal = new double[2];
			retVal[0] = navCheck.Latitude;
			retVal[1] = navCheck.Longitude;
			return retVal;
		}
		return null;
	}




	//--------------------------------------------------------------------------------------------------
	// gen Latitude + Longitude if possible
	//--------------------------------------------------------------------------------------------------   

	public static double[] getLatLon(View v, int latTextViewID, int lonTextViewID, int mode) {
		// In MGRS mode only the latitude field is read, and any parse exception gives null.
		// Otherwise both fields are parsed through NavItem after getNumberString turns commas into
		// dots.
		double []coord = new double[2];
		if (isOneCoordinateFormat(mode)) {
			try {
				MGRSCoord mgrs = MGRSCoord.fromString(((EditText)v.findViewById(latTextViewID)).getText().toString());
				coord[0] = mgrs.getLatitude().getDegrees();
				coord[1] = mgrs.getLongitude().getDegrees();
				return coord;  
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		else {
			NavItem navCheck = new NavItem();
			if (navCheck.TestLatitude(MyPrefs.getNumberString(v, latTextViewID))) return null;
			if (navCheck.TestLongitude(MyPrefs.getNumberString(v, lonTextViewID))) return null;
			coord[0] = navCheck.Latitude;
			coord[1] = navCheck.Longitude;
			return coord;  
		}
	}


	
	//--------------------------------------------------------------------------------------------------
	// create ONE CORDINATE string
	//--------------------------------------------------------------------------------------------------   

	public static String getOneCoordinatesString(double lat, double lon, int oneCoordType) {
		// Picks the MGRS digit count from the format code; any non-MGRS code returns "".
		Angle latitude = Angle.fromDegrees(lat);
		Angle longitude = Angle.fromDegrees(lon);
		switch (oneCoordType) {
		case COORD_FORMAT_MGRS5: return MGRSCoord.fromLatLon(latitude, longitude, 5).toString();
		case COORD_FORMAT_MGRS4: return MGRSCoord.fromLatLon(latitude, longitude, 4).toString();
		case COORD_FORMAT_MGRS3: return MGRSCoord.fromLatLon(latitude, longitude, 3).toString();
		}
		return "";
		
	} 


	//--------------------------------------------------------------------------------------------------
	// create ONE CORDINATE label
	//--------------------------------------------------------------------------------------------------   

	public static String getOneCoordinateLabel(int cFormat, boolean colon) {
		// Returns "MGRS" with an optional colon for the three MGRS codes and "" for the rest.
		switch (cFormat) {
		case COORD_FORMAT_MGRS3: 
		case COORD_FORMAT_MGRS4:
		case COORD_FORMAT_MGRS5: return "MGRS" + (colon ? ":":"");
		}
		return "";
	}


	//--------------------------------------------------------------------------------------------------
	// calculate Text TO number string
	//--------------------------------------------------------------------------------------------------   

	public static String getNumberString(View v, int textViewID) {
		// Commas become dots so locale-style input such as "48,5" parses as "48.5". The view must
		// be an EditText, or the cast throws.
		String fieldText = ((EditText)v.findViewById(textViewID)).getText().toString();
		fieldText = fieldText.replace(',', '.');
		return fieldText;
	}



	//--------------------------------------------------------------------------------------------------
	// vypln polia sirky a dlzky podla aktualneho formatu
	//--------------------------------------------------------------------------------------------------   

	public static void fillLatLon(View v, int latTextViewID, int lonTextViewID, double lat, double lon) {

		// A value of -1000000 in either coordinate clears both fields.
		if ((lat==-1000000) || (lon==-1000000)) {
			((TextView)v.findViewById(latTextViewID)).setText("");
			((TextView)v.findViewById(lonTextViewID)).setText("");
		}
		else {
			// In MGRS mode the whole string goes into the latitude field and the longitude field
			// is emptied, matching getLatLon, which reads MGRS from the latitude field only.
			if (MyPrefs.isOneCoordinateFormat(FIFActivity.mCoordinateUnit)) {
				((TextView)v.findViewById(latTextViewID)).setText(getOneCoordinatesString(lat, lon, FIFActivity.mCoordinateUnit));
				((TextView)v.findViewById(lonTextViewID)).setText("");
			}
			else {
				((TextView)v.findViewById(latTextViewID)).setText(MyPrefs.ConvertCoordinate((float)lat, FIFActivity.mCoordinateUnit, true).replace(',', '.'));
				((TextView)v.findViewById(lonTextViewID)).setText(MyPrefs.ConvertCoordinate((float)lon, FIFActivity.mCoordinateUnit, false).replace(',', '.'));
			}
		}

	}

	
	//--------------------------------------------------------------------------------------------------
	// get WIFI state
	//--------------------------------------------------------------------------------------------------   
	
	public static Result getWifiSSID(Context myContext){
		// Result codes: 3 for no Wi-Fi service, 2 for Wi-Fi disabled, 4 for not connected, and 0
		// with the SSID when connected.
		WifiManager myWifiManager = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
		if (myWifiManager==null) return new Result(3, "Wifi not found");
		if (myWifiManager.isWifiEnabled()==false) return new Result(2, "Wifi not enabled");
		WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
		if (myWifiInfo==null) return new Result(4, "Wifi not connected");
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(myWifiInfo.getSupplicantState());
		// A supplicant still obtaining an IP address is counted as connected.
		if ((state!=NetworkInfo.DetailedState.CONNECTED) && (state!=NetworkInfo.DetailedState.OBTAINING_IPADDR)) return new Result(4, "Wifi not connected");
		// The SSID is reported wrapped in quotes, which are stripped, so "\"Home\"" becomes Home.
		return new Result(0, "Wifi connected", myWifiInfo.getSSID().replaceAll("\"", ""));
	}

	public static boolean isDoublesSimilar(double v1, double v2, double tolerance) {
		// The tolerance is inclusive: 1.0 and 1.5 with tolerance 0.5 count as similar.
		return (Math.abs(v1-v2) <= tolerance);
	}


	public static String loadStringFromFile(String path)
	{
		String content = "";
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(path));
			String line;
			StringBuilder sb = new StringBuilder();
			// The platform line separator is appended after every line, including the last, so the
			// result ends with a separator whenever the file had any line. A read error leaves the
			// result "", because content is assigned only after the loop.
			String ls = System.getProperty("line.separator");
			while((line = br.readLine()) != null) {
				sb.append(line);
				sb.append(ls);
			}
			content = sb.toString();
			br.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return content;
	}



	//----------------------------------------------------------------------------------------------
	// save string to file
	//----------------------------------------------------------------------------------------------

	public static boolean saveStringToFile(String Path, String content) {
		try {
			// println adds a line separator after the content. PrintWriter records write errors
			// internally instead of throwing, so false mainly reflects a failure to open or create
			// the file.
			PrintWriter out = new PrintWriter(Path);
			out.println(content);
			out.close();

		}
		catch (FileNotFoundException e) { 
			e.printStackTrace();
			return false; 
		}
		catch (Exception e) {
			e.printStackTrace();
			return false; 
		}
		return true;
	}

	public static boolean saveStringToFile(String folderPath, String fileName, String content) {
		try
		{
			// Joins folder and name with a slash and writes the same way as the single-path
			// overload.
			PrintWriter out = new PrintWriter(folderPath + '/' + fileName);
			out.println(content);
			out.close();

		}
		catch (Exception e)
		{ e.printStackTrace(); return false; }
		return true;
	}



	public static String mergePathAndFile(String path, String file) {
		// Avoids a doubled slash: "dir/" and "dir" both give "dir/f", and an empty path gives
		// "/f".
		if (path.endsWith("/")) 	return path + file;
		else return path + "/" + file;
	}

}
