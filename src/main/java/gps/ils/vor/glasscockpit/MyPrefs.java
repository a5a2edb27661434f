/*
 * Static helpers shared across the app: key strings for preferences and intents, Handler message
 * codes, time, date and coordinate formatting, coordinate parsing from edit fields, file and asset
 * copying, PDF lookup for an airport, network checks, downloads and zip extraction. The one
 * mutable static field here, mDateFormat, is read by FormatDate, GetDateFormatString and
 * getFileTimeStamp, while FIFActivity.mCoordinateUnit picks the coordinate format in fillLatLon
 * and getLatLon. Background work reports to the UI through SendMessage, which packs an int and one
 * or two strings into a Bundle on a Message whose what is one of the MSG_ codes. PDF lookups scan
 * folder 1 and then folder 2 from DataFolderDlg.getPDF_ICAO_Directory, so folder 1 entries always
 * come first.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.coords.Angle;
import gps.ils.vor.glasscockpit.coords.MGRSCoord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyPrefs 
  {
	public static final String DEBUG_TAG = "AAA";
	public static final String DEBUG_TAG_ALWAYS = "AAA";
	
	/**
	 * The string values, not the constant names, are the keys actually stored or passed in extras,
	 * so changing the text changes the key used everywhere these constants appear.
	 */
	public static final String ROUTE_NAME = "RouteName";
	public static final String ROUTE_PATH = "RoutePath";
	public static final String ROUTE_WP_ORDER = "RouteWPOrder";
	public static final String ROUTE_WPT_ORDER = "RouteWPTOrder";
	public static final String ROUTE_ACTIVE_WP = "RouteWPName";
	public static final String ROUTE_STATUS = "RouteStatus";
	public static final String ROUTE_STOP_NAV = "StopRouteNavigation";
	public static final String ROUTE_NAVIGATE = "RouteNavigation";
	public static final String ROUTE_MAP_EDIT = "RouteMapEdit";
	public static final String ROUTE_SHOW_WPT_IN_MAP = "RouteShowWPTInMap";
	public static final String ROUTE_ALTN_APT_NAV1 = "RouteAltnAirportSelectedNAV1";
	public static final String ROUTE_ALTN_APT_NAV2 = "RouteAltnAirportSelectedNAV2";

	public static final String WP_SELECTED = "WPSelected";
	public static final String SHOW_IN_MAP = "ShowInMap";
	public static final String ACTIVITY_ACTION = "ActivityAction";
	public static final String OBJECTS_NAME_APPEND = "ObjectsNameAppeng";
	public static final String SCREENDISPLAYING = "CustomizeScreenDisplaying";
	public static final String TERRAIN_SCREENDISPLAYING = "screendisplaying";
	public static final String TERRAIN_SHOWING = "terrainwarning";

	public static final String NAV1_ID = "SelectedWPID";
	public static final String NAV1_STRING = "SelectedWP";
	public static final String NAV2_ID = "SelectedWPID2";
	public static final String NAV2_STRING = "SelectedWP2";
	public static final String NAV1_DIRECT_TO = "SelectedWPDirTo";
	public static final String NAV2_CRS = "SelectedNAV2_CRS";
	public static final String NAV1_CRS = "LastCourse";
	
	public static final String MAP_SCALE_ORDER = "GeoMapScaleIndex";
	public static final String MAX_MAP_SCALE_ORDER = "MaxScaleOrder";
	  
	public static final String ITEM_ID = "ItemID";
	public static final String READ_ONLY = "ReadOnly";
	
	public static final String SELECTED_SIMULATOR_WPT = "SelectedSimulatorWP";
	public static final String SELECTED_SIMULATOR_ID = "SelectedSimulatorID";
	
	public static final String LAST_HEADING_BUG = "LastHeadingBug";
	public static final String LAST_ALTITUDE_BUG = "LastAltitudeBug";
	public static final String LAST_SPEED_BUG = "LastSpeedBug";
	public static final String LAST_HEADING_BUG_ENABLE = "LastHeadingBugEnable";
	public static final String LAST_ALTITUDE_BUG_ENABLE = "LastAltitudeBugEnable";
	public static final String LAST_SPEED_BUG_ENABLE = "LastSpeedBugEnable";
	
	public static final String INTENT_LATITUDE = "latitude";
	public static final String INTENT_LONGITUDE = "longitude";
	
	/**
	 * Subfolder under the public Downloads directory; getDownloadPath and launchDownloadManager
	 * both build on it, so the folder that is created and the folder the file is saved to stay the
	 * same.
	 */
	private static final String DOWNLOAD_FOLDER = "FLYisFUN";
	
	public static final String EXPORT_PREFS_FN = "flyisfun.prefs";
	public static final String EXPORT_PREFS_SUFFIX = ".prefs";
	
	/**
	 * Bundle keys that SendMessage uses: the int goes under SEND_MESSAGE_INT1 and the strings
	 * under SEND_MESSAGE_STR1 and SEND_MESSAGE_STR2, so a receiving handler must read the same
	 * keys.
	 */
	public static final String SEND_MESSAGE_STR1 = "message";
	public static final String SEND_MESSAGE_STR2 = "message2";
	public static final String SEND_MESSAGE_INT1 = "total";
	
	/**
	 * Selects the field order for FormatDate and GetDateFormatString; any value other than the
	 * three constants below reaches the default branch, which behaves like DD_MM_YY.
	 */
	public static int mDateFormat = 0;
	public final static int DD_MM_YY = 0;
	public final static int MM_DD_YY = 1;
	public final static int YY_MM_DD = 2;
	
	public final static int ACTIVITY_NO_ACTION = 0;
	public final static int ACTION_SHOW_IN_MAP = 1;
	
	public final static String BACK_SYMBOL = "[..]";
	
	/**
	 * Codes 0 to 2 make separate latitude and longitude strings through ConvertCoordinate; codes 3
	 * to 5 are MGRS formats shown as one string, with the code value itself passed to
	 * MGRSCoord.fromLatLon as the precision.
	 */
	public final static int COORD_FORMAT_DEGREES = 0;
	public final static int COORD_FORMAT_MINUTES = 1;
	public final static int COORD_FORMAT_SECONDS = 2;
	public final static int COORD_FORMAT_MGRS3 = 3;
	public final static int COORD_FORMAT_MGRS4 = 4;
	public final static int COORD_FORMAT_MGRS5 = 5;
	
	/**
	 * Negative so they cannot equal an Android resource ID; GetSelectedItemsMenu treats a
	 * resourceID equal to LIST_ALL as a request for a label with only the count.
	 */
	public final static int LIST_ALL = -1;
	public final static int LIST_SEL = -2;
	
	public final static int INTERNET_TIME_OUT = 10000;
	public final static int DOWNLOAD_TIME_OUT = 25000;
	/**
	 * Return values of CheckInternetConnection; when both links are up, WIFI is reported rather
	 * than MOBILE.
	 */
	public final static int INTERNET_NO_CONNECTION = 1;
	public final static int INTERNET_CONNECTION_WIFI = 2;
	public final static int INTERNET_CONNECTION_MOBILE = 3;
	
	/**
	 * Values placed in Message.what by SendMessage; each must stay distinct because receivers tell
	 * messages apart only by this number, and 17, 35 and 80 to 89 are not assigned here.
	 */
	public final static int MSG_PROGRESS = 1;
	public final static int MSG_FINISH = 2;
	public final static int MSG_TOAST = 3;
	public final static int MSG_MESSAGE = 4;
	public final static int MSG_SETMAX = 5;
	public final static int MSG_SETLISTSELECTION = 6;
	public final static int MSG_FINISH_SETLISTSELECTION = 7;
	public final static int MSG_OPENIMPORT_WD_DLG = 8;
	public final static int MSG_REMOVE_LOCATION_UPTADES = 9;
	public final static int MSG_SET_LOCATION_UPTADES = 10;
	public final static int MSG_ADDITEM = 11;
	public final static int MSG_SWITCH_SCREEN = 12;
	public final static int MSG_VIBRATE = 13;
	public final static int MSG_FINISH_APPLICATION = 14;
	public final static int MSG_MAKEILS = 15;
	public final static int MSG_OPENIMPORT_WD_DLG_BAD = 16;
	public final static int MSG_METAR_DOWNLOAD_ERROR = 18;
	public final static int MSG_FILL_LIST_BOX = 19;
	public final static int MSG_FINISH_ACTIVITY = 20;
	public final static int MSG_VHF_ACTIVITY_ICAO = 21;
	public final static int MSG_EDIT_NAV_IEMS = 22;
	public final static int MSG_UPDATE_LIST = 23;
	public final static int MSG_PDF_ACTIVITY_CNTRY_ICAO = 24;
	public final static int MSG_ENABLE_BUTTONS = 25;
	public final static int MSG_STOP_ROUTE_EDIT = 26;
	public final static int MSG_REFRESH_ROUTE_EDIT = 27;
	public final static int MSG_NOTIFY_DATA_CHANGED = 28;
	public final static int MSG_FILL_ACTIVE_AIRCRAFT = 29;
	public final static int MSG_SET_DURATION = 30;
	public final static int MSG_SHOW_SUMMARY = 31;
	public final static int MSG_SHOW_FROM_TO = 32;
	public final static int MSG_UPDATE_ROUTE_NAME_HINT = 33;
	public final static int MSG_INVERT_ROUTE_NAME = 34;
	public final static int MSG_FINISH_SEND_FILE_EMAIL = 36;
	public final static int MSG_DISMISS = 37;
	public final static int MSG_NOTHING = 38;
	public final static int MSG_DISMISS_INTRO_DLG = 39;
	public final static int MSG_CREATE_INFO_DLG = 40;
	public final static int MSG_LOAD_VORILS1 = 41;
	public final static int MSG_START_VORILS_TEXT_FIND = 42;
	public final static int MSG_START_VHF_ICAO = 43;
	public final static int MSG_START_VI_LIST_PATH = 44;
	public final static int MSG_LOAD_VORILS2 = 45;
	public final static int MSG_BLUETOOTH_LIST = 46;
	/**
	 * In this file these are sent with a string resource ID in the int slot
	 * (launchDownloadManager, unzipFileWithSubfolders), while MSG_MESSAGE is sent with text that
	 * is already built in the first string.
	 */
	public final static int MSG_TOAST_R = 47;
	public final static int MSG_MESSAGE_R = 48;
	public final static int MSG_FINISH_WITH_RESTART = 49;
	public final static int MSG_START_ROUTE = 50;
	public final static int MSG_OPEM_IMPORT_NAV_BASE = 51;
	public final static int MSG_OPEM_IMPORT_ELEV_DATA = 52;
	public final static int MSG_OPEM_IMPORT_TOPO_MAP = 53;
	public final static int MSG_ON_CREATE_FINISH = 54;
	public final static int MSG_FINISH_AND_DOWNLOAD = 55;
	public final static int MSG_REMOVE_INFO = 56;
	public final static int MSG_NO_INTERNET = 57;
	public final static int MSG_OPEN_MAP_SELECT = 58;
	public final static int MSG_SURFACE_CHANGED = 59;
	public final static int MSG_HIDE_ANDROID_UI = 60;
	public final static int MSG_DISMISS_PROGRESS_DIALOG = 61;
	public final static int MSG_LOAD_URL = 62;
	public final static int MSG_OPEN_NEW = 63;
	public final static int MSG_OPEN_PDF = 64;
	public final static int MSG_REOPEN_ALARM_CLOCK = 65;
	public final static int MSG_OPEN_GPS_SETTINGS = 66;
	public final static int MSG_IMPORT_NAV_DATABASE = 67;
	public final static int MSG_RELOAD = 68;
	public final static int MSG_SHOW_POSITION_INFO = 69;
	public final static int MSG_DISPLAY_THREAD_VAUES = 70;
	public final static int MSG_FILL_VALUES = 71;
	public final static int MSG_ANALYZE_FINISH_OK = 72;
	public final static int MSG_IMPORT_OK = 73;
	public final static int MSG_IMPORT_FAILED = 74;
	public final static int MSG_OPEN_HIDDEN_ACTIVITY = 75;
	public final static int MSG_UPDATE_APK = 76;
	public final static int MSG_INTRO_DLG_TXT = 77;
	public final static int MSG_FINISH_ELEV_CALC = 78;
	public final static int MSG_FILL_DATA = 79;
	public final static int MSG_SET_LIST_SELECTION = 90;
	public final static int MSG_SEND_FILE = 91;
	public final static int MSG_RECALCULATE_FILL = 92;
	public final static int MSG_SEARCH = 93;
	public final static int MSG_OPEN_DIST_RDL_BRG_DLG = 94;
	public final static int MSG_CLOSE_DIST_RDL_BRG_DLG = 95;
	public final static int MSG_RATE_APPLICATION = 96;
	public final static int MSG_PURCHASING_OK = 97;
	
	/**
	 * Each field is zero-padded to at least two digits; a larger value just widens, so hours 125
	 * and minutes 5 give "125:05".
	 */
	public static String FormatHourAndMinute( int hours, int minutes )
	  {
		return String.format("%02d:%02d", hours, minutes );
	  }
	
	/**
	 * Takes a duration in milliseconds and returns "?" for negative input; 5,430,000 ms becomes 90
	 * minutes, so 1 hour 30 minutes gives "01:30".
	 */
	public static String FormatHourAndMinute( long time )
	  {
		String temp = "?";
		  if( time < 0 )
		    temp = "?";
		  else
		    {
		    // Integer division drops the leftover seconds, so anything under 60,000 ms prints as
		    // "00:00".
		    time /= 60000; // minutes
		    int minutes = (int) time % 60;
		    int hours = (int) time / 60;
		    temp = FormatHourAndMinute( hours, minutes );
		    }
		return temp;
	  }

	public static String FormatHourMinuteSecond( int hours, int minutes, int seconds )
	  {
		return String.format("%02d:%02d:%02d", hours, minutes, seconds );
	  }
	
	/**
	 * Same as the minute version but keeps seconds; 3,725,000 ms gives sec = 3725 % 60 = 5 and 62
	 * minutes, so the output is "01:02:05".
	 */
	public static String FormatHourMinuteSecond( long l )
	  {
		  String temp = "?";
		  if( l < 0 )
		    temp = "?";
		  else
		    {
		    // Seconds are taken from the raw millisecond count before l is reduced to minutes;
		    // doing it after the division would always give zero.
		    int sec = (int) (l / 1000 % 60);
		    l /= 60000; // minutes
		    int minutes = (int) l % 60;
		    int hours = (int) l / 60;
		    temp = FormatHourMinuteSecond( hours, minutes, sec );
		    }
		  return temp;
	  }
	
	/**
	 * Calendar.MONTH is zero-based, so month index 2 prints as 03, and year % 100 keeps only the
	 * last two digits; only the order of the three fields changes between formats.
	 */
	public static String FormatDate( Calendar calendar )
	  {
		String temp;
		switch( mDateFormat )
		  {
		  // default sits in front of DD_MM_YY and falls through into it, which gives the fallback
		  // for unknown mDateFormat values.
		  default:
		  case DD_MM_YY:
			  temp = String.format("%02d.%02d.%02d", 
					  calendar.get( Calendar.DAY_OF_MONTH ), 
					  calendar.get( Calendar.MONTH ) + 1, 
					  calendar.get( Calendar.YEAR ) % 100);
			  break;
		  case MM_DD_YY:
			  temp = String.format("%02d.%02d.%02d", 
					  calendar.get( Calendar.MONTH ) + 1, 
					  calendar.get( Calendar.DAY_OF_MONTH ), 
					  calendar.get( Calendar.YEAR ) % 100);
			  break;
		  case YY_MM_DD:
			  temp = String.format("%02d.%02d.%02d", 
					  calendar.get( Calendar.YEAR ) % 100,
					  calendar.get( Calendar.MONTH ) + 1, 
					  calendar.get( Calendar.DAY_OF_MONTH ));
			  break;
		  }
		return temp;
	  }
	
	/**
	 * Returns the pattern label that matches what FormatDate makes for the same mDateFormat, so
	 * the two switches must stay in step when a format is added.
	 */
	public static String GetDateFormatString()
	  {
		String temp;
		switch( mDateFormat )
		{
		default:
		  case DD_MM_YY:
			  temp = "DD.MM.YY";
			  break;
		  case MM_DD_YY:
			  temp = "MM.DD.YY";
			  break;
		  case YY_MM_DD:
			  temp = "YY.MM.DD";
			  break;
		}
		return temp;
	  }
	
	/**
	 * Counts the .pdf files in the two airport folders and encodes the result in one string: "0"
	 * when there are none, the full path when there is exactly one, and the count as decimal text
	 * otherwise, such as "3" for three files.
	 */
	public static String getPDFNameFromICAODir( String cnt, String ICAO )
	  {
		int pdfNum = 0;
		String retValue = "0";
		File pdfFolder = new File(DataFolderDlg.getPDF_ICAO_Directory( cnt, ICAO, 1 ));
		// mkdirs makes the folder if it is missing and its result is ignored; isDirectory below
		// decides whether a listing is tried.
		pdfFolder.mkdirs();
		if( pdfFolder.isDirectory() )
		  {
		  File[] list = pdfFolder.listFiles();
		  if( list != null )
		    {
		    for( File f : list )
		      if( f.isFile() )
		       {
		    	String filePath = f.getAbsolutePath();
		        // The path is lowercased before the suffix test, so ".PDF" and ".Pdf" files are
		        // counted too.
		        if( filePath.toLowerCase().endsWith(".pdf") )
		          {
		          retValue = filePath;
		          pdfNum++;
		          }
		       }
		    }
		  pdfFolder = new File(DataFolderDlg.getPDF_ICAO_Directory( cnt, ICAO, 2 ));
		  pdfFolder.mkdirs();
		  if( pdfFolder.isDirectory() )
		    {
		    list = pdfFolder.listFiles();
		    if( list != null )
		      {
		      for( File f : list )
		        if( f.isFile() )
		         {
		    	 String filePath = f.getAbsolutePath();
		          if( filePath.toLowerCase().endsWith(".pdf") )
		            {
		            retValue = filePath;
		            pdfNum++;
		            }
		         }
		      }
		    // retValue already holds the last matching path, so a total of exactly one leaves that
		    // path in place; only totals of zero or more than one replace it.
		    if( pdfNum == 0 )
		      retValue = "0";
		    else if( pdfNum != 1 )
		      retValue = "" + pdfNum;
		    }
		  else
		    retValue = "0";
		  }
		return retValue;
	  }
	
	/**
	 * Counts the leading non-null slots, because the per-folder getPDFList sizes its array to
	 * every folder entry and leaves unused trailing slots null; a null array counts as 0.
	 */
	private static int getPDFNum( PDFInfo[] pdfList )
	  {
		int num = 0;
		if( pdfList != null )
		  {
		  for( num = 0; num < pdfList.length; num++ )
			if( pdfList[num] == null )
			  break;
		  }
		return num;
	  }
	
	/**
	 * Copies source entries into dest starting at index startDest and stops early at the first
	 * null; it returns num whether or not the loop stopped early.
	 */
	private static int copyPDFInfo( PDFInfo[] dest, PDFInfo[] source, int startDest, int num )
	  {
		int re = num;
		for( int i = 0; i < num; i++ )
		  if( source[i] == null )
			break;
		  else
		    dest[i + startDest] = source[i];
		return re;
	  }
	
	/**
	 * Merges both folders into one array with no null slots, folder 1 first; with 2 user and 3
	 * system files the result has 5 entries and the system ones sit at indexes 2 to 4. Returns
	 * null when neither folder holds a PDF.
	 */
	public static PDFInfo[] getPDFList( String cnt, String ICAO )
	  {
		PDFInfo[] retList = null;
		PDFInfo[] user = getPDFList( cnt, ICAO, 1 );
		PDFInfo[] system = getPDFList( cnt, ICAO, 2 );
		int userNum = getPDFNum( user );
		int systemNum = getPDFNum( system );
		int totalNum = userNum + systemNum;
		if( totalNum == 0 )
		  retList = null;
		else
		  {
		  retList = new PDFInfo[totalNum];
		  copyPDFInfo(retList, user, 0, userNum);
		  copyPDFInfo(retList, system, userNum, systemNum);
	      }
		return retList;
	  }
	
	/**
	 * Allocates one slot per folder entry and packs the PDFs from index 0, so directories and
	 * non-PDF files leave nulls at the end, and a folder with no PDFs yields an array of nulls
	 * that getPDFNum counts as zero. mType records which folder, 1 or 2, the file came from.
	 */
	private static PDFInfo[] getPDFList( String cnt, String ICAO, int folder )
	  {
		PDFInfo[] retList = null;
		File pdfFolder = new File(DataFolderDlg.getPDF_ICAO_Directory( cnt, ICAO, folder ));
		pdfFolder.mkdirs();
		if( pdfFolder.isDirectory() )
		  {
		  File[] list = pdfFolder.listFiles();
		  if( list != null )
			{
			retList = new PDFInfo[list.length];
			int outNum = 0;
			for( File f : list )
			  if( f.isFile() )
				{
				String filePath = f.getAbsolutePath();
				if( filePath.toLowerCase().endsWith(".pdf") )
				  {
				  retList[outNum] = new PDFInfo();
			      retList[outNum].mPath = filePath;
			      retList[outNum].mName = f.getName();
			      retList[outNum].mType = folder;
			      outNum++;
				  }
				}
			}
		  }
		return retList;
	  }
	
	/**
	 * Asks any installed app to show the file as application/pdf; the result comes back to the
	 * caller's onActivityResult under ActivityNum, and when no app handles the intent a toast is
	 * shown instead.
	 */
	public static void OpenPDFActivity( Activity activity, String name, int ActivityNum )
	  {
		Uri path = Uri.fromFile(new File( name ));
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		pdfIntent.setDataAndType(path, "application/pdf");
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try 
		  {
	    activity.startActivityForResult(pdfIntent, ActivityNum);
	    } 
		catch (ActivityNotFoundException e) 
		  {
	    InfoEngine.Toast(activity, activity.getString(R.string.FIFPrefs_NoPDFViever), Toast.LENGTH_LONG);
	    }
	  }
	
	/**
	 * Writes the raw resource to the temp directory under name, replacing any earlier copy, and
	 * then opens that copy the same way OpenPDFActivity opens a file.
	 */
	public static void OpenPDFActivityFromRaw( Activity activity, String name, int pdf, int ActivityNum )
	  {
		InputStream ins = null;
		FileOutputStream fos = null;
		try
		  {
		  ins = activity.getResources().openRawResource( pdf );
		  fos = new FileOutputStream(DataFolderDlg.GetTempDirectory() + "/" + name, false);
		  // Copies in 16 KB chunks until read returns -1 at end of stream.
		  byte[] buf = new byte[16384];
		  while( true )
		    {
			int readed = ins.read(buf);
			if( readed == -1 )
			  break;
			fos.write(buf, 0, readed);
			}
		  }
		catch (IOException e1) 
		  {
		  } 
		finally 
		  {
		  try 
		    {
		    if( ins != null )
		      ins.close();
		    if( fos != null )
			  fos.close();
			} 
		  catch (IOException e1) 
		    {
			}
		  }
		
		Uri path = Uri.fromFile(new File(DataFolderDlg.GetTempDirectory() + "/" + name ));
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		pdfIntent.setDataAndType(path, "application/pdf");
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try 
		  {
	    activity.startActivityForResult(pdfIntent, ActivityNum);
	    } 
		catch (ActivityNotFoundException e) 
		  {
	    InfoEngine.Toast(activity, activity.getString(R.string.FIFPrefs_NoPDFViever), Toast.LENGTH_LONG);
	    }
	  }
	
	/**
	 * Starts MetarList in list type 1, a search around the given point within range; exitOnQNHSet
	 * is passed as an extra so MetarList receives the caller's choice.
	 */
	public static void OpenMetarRangeActivity( Activity activity, int activityNum, float range, 
		        float latitude, float longitude, String routeName, boolean exitOnQNHSet )
	  {
	    Intent metarPortionIntent = new Intent(activity, MetarList.class);
	    metarPortionIntent.putExtra("MetarListType", 1 );
	    metarPortionIntent.putExtra("MetarListRange", range);
	    metarPortionIntent.putExtra("MetarListLatitude", latitude);
	    metarPortionIntent.putExtra("MetarListLongitude", longitude);
		metarPortionIntent.putExtra("MetarListName", routeName );
		metarPortionIntent.putExtra("MetarListExitOnQNHSet", exitOnQNHSet );
	    activity.startActivityForResult(metarPortionIntent, activityNum);
	  }
	
	/**
	 * List type 2 is the route variant: it centres on the current position from NavigationEngine
	 * and adds the route path, with maxRange as the range.
	 */
	public static void OpenMetarRouteActivity( Activity activity, int activityNum, float maxRange, String routeName, String routePath )
	  {
	    Intent metarPortionIntent = new Intent(activity, MetarList.class);
	    metarPortionIntent.putExtra("MetarListType", 2 );
	    metarPortionIntent.putExtra("MetarListRange", maxRange);
	    metarPortionIntent.putExtra("MetarListLatitude", NavigationEngine.currLatitude);
	    metarPortionIntent.putExtra("MetarListLongitude", NavigationEngine.currLongitude);
		metarPortionIntent.putExtra("MetarListName", routeName );
		metarPortionIntent.putExtra("MetarListRoutePath", routePath );
	    activity.startActivityForResult(metarPortionIntent, activityNum);
	  }
	
	/**
	 * Convenience form that wraps both paths in File objects and returns the same result as the
	 * File overload.
	 */
	public static boolean copyFile( String source, String dest )
	  {
		boolean done = false;
		File sourceFile = new File( source );
		File destFile = new File( dest );
		done = copyFile( sourceFile, destFile );
		return done;
	  }
	
  /**
   * Overwrites dest (append is false) and returns true only when the whole source was copied and
   * both streams closed; a failure partway leaves a partial dest file in place.
   */
  public static boolean copyFile( File source, File dest )
    {
	boolean done = false;
	FileInputStream fis = null;
	FileOutputStream fos = null;
	try
	  {
	  fis = new FileInputStream( source );
	  fos = new FileOutputStream( dest, false );
      byte[] buf = new byte[1024];
      while( true )
        {
        int readed = fis.read(buf);
        if( readed == -1 )
          break;
        fos.write(buf, 0, readed);
        }
      done = true;
	  }
	catch (IOException e1) 
	  {
	  } 
	finally 
	  {
	  try 
	    {
	    if( fis != null )
	      fis.close();
	    if( fos != null )
		  fos.close();
		} 
	  catch( IOException ex )
	    {
	    // A failed close turns the result to false even after every byte was written.
	    done = false;
		}
	  }
    return done;
    }
  
  /**
   * Returns bare file names, not paths, of files whose lowercased path ends with ext, or null when
   * nothing matches. ext is not lowercased, so ".pdf" matches "A.PDF" but ".PDF" matches nothing.
   */
  public static String[] GetFileList( String path, String ext )
    {
    String[] retFileList = null;
    File destPath = new File( path );
    if( destPath.isDirectory() )
      {
      File[] list = destPath.listFiles();
      if( list != null )
        {
        int totNum = 0;
        for( File f : list )
          if( f.isFile() )
           {
           String fileName = f.getAbsolutePath();
           if( fileName.toLowerCase().endsWith(ext) )
          	 totNum++;
           }
        if( totNum == 0 )
          return null;
        // Slots are filled with "" first so any slot the second pass does not reach holds an empty
        // string rather than null.
        retFileList = new String[totNum];
        for( int i = 0; i < totNum; i++ )
          retFileList[i] = "";
        int num = 0;
        // The directory is listed a second time to collect names; num < totNum keeps the index in
        // range if files were added between the two listings.
        destPath = new File( path );
        if( destPath.isDirectory() )
          {
          list = destPath.listFiles();
          if( list != null )
            {
            for( File f : list )
              if( f.isFile() && num < totNum )
                {
                String fileName = f.getAbsolutePath();
                if( fileName.toLowerCase().endsWith(ext) )
              	  {
                  retFileList[num] = f.getName();
                  num++;
                  }
                }
            }
          else
            return null;
          }
        else 
          return null;
        }
    	}
    return retFileList;
    }
  
  /**
   * Deletes children before their parent because File.delete fails on a non-empty directory; the
   * return value reflects only the top-level delete, and any exception, such as listFiles
   * returning null, yields false.
   */
  public static boolean DeleteRecursive(File fileOrDirectory) 
    {
	boolean retValue = false;
	try
	  {
	  if( fileOrDirectory.isDirectory() )
	    for( File child : fileOrDirectory.listFiles() )
	      DeleteRecursive(child);
	  retValue = fileOrDirectory.delete();
	  }
	catch (Exception e) 
	  {
	  e.printStackTrace();
	  }
	return retValue;
    }
  
  /**
   * An active network is required before the per-type scan; then WIFI is checked before MOBILE, so
   * when both are connected the result is INTERNET_CONNECTION_WIFI.
   */
  public static int CheckInternetConnection( ConnectivityManager cm, boolean pingTest )
    {
    boolean wifiConnect = false;
    boolean mobileConnect = false;
    if( cm != null && cm.getActiveNetworkInfo() != null )
      {
      NetworkInfo[] netInfo = cm.getAllNetworkInfo();
      if( netInfo != null )
        {
        for( NetworkInfo ni : netInfo )
          {
          // Type names are compared case-insensitively, so "wifi" and "WIFI" both count.
          if( ni.getTypeName().equalsIgnoreCase("WIFI") )
            if( ni.isConnected() )
              wifiConnect = true;
          if( ni.getTypeName().equalsIgnoreCase("MOBILE") )
            if( ni.isConnected())
              mobileConnect = true;
          }
        if( wifiConnect )
          return INTERNET_CONNECTION_WIFI;
        if( mobileConnect )
          return INTERNET_CONNECTION_MOBILE;
        return INTERNET_NO_CONNECTION;
        }
      }
    return INTERNET_NO_CONNECTION;
    }
  
  /**
   * Free space of the app data directory, in bytes, through the overload below.
   */
  public static long GetFreeSpace()
    {
	return GetFreeSpace( DataFolderDlg.GetDataDirectory() );
    }
  
  /**
   * Bytes free to the app are available blocks times block size; both are cast to long before
   * multiplying so large volumes do not overflow int. Returns -1 when StatFs throws, for example
   * on a missing path.
   */
  public static long GetFreeSpace( String destDir )
    {
    long availableSpace = -1L;
    try
      {
      StatFs stat = new StatFs(destDir);
      availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
      }
    catch( Exception e )
      {
      }
    return availableSpace;
    }
  
  /**
   * Total size of the volume in bytes, computed the same way from the block count; -1 on failure.
   */
  public static long GetWholeSpace( String destDir )
    {
    long availableSpace = -1L;
    try
      {
      StatFs stat = new StatFs(destDir);
  	  availableSpace = (long) stat.getBlockCount() * (long) stat.getBlockSize();
      }
    catch( Exception e )
      {
      }
    return availableSpace;
    }
  
  /**
   * Maps the sign to a hemisphere letter: negative latitude is S, negative longitude is W, and
   * zero or positive gives N or E.
   */
  private static String GetCoordinatePrefix( boolean negative, boolean latitude )
    {
	String temp = "";
	if( negative )
	  if( latitude )
		temp = "S";
	  else
	    temp = "W";
	else
	  if( latitude )
	    temp = "N";
	  else
	    temp = "E";
	return temp;
    }
  
  /**
   * DEGREES keeps the sign and five decimals; MINUTES and SECONDS move the sign into a hemisphere
   * letter and pad degrees to 2 digits for latitude and 3 for longitude. For example -12.5 as a
   * longitude in MINUTES gives "W 012:30.00000". String.format uses the default locale, so the
   * decimal mark may be a comma.
   */
  public static String ConvertCoordinate( double coord, int tableType, boolean latitude )
    {
    boolean negative = false;
    try
      {
      switch( tableType )
        {
        // default precedes DEGREES and falls into it, so the MGRS codes and unknown codes come out
        // as decimal degrees here.
        default:
        case COORD_FORMAT_DEGREES:
        	return String.format("%.5f", coord );
        
        case COORD_FORMAT_MINUTES:
          {
          if( coord < 0 )
            {
            negative = true;
            coord = -coord;
            }
          // The cast truncates toward zero, which gives whole degrees only because the sign was
          // removed first.
          double degrees = (int) coord;
          double minutes = (coord - degrees) * 60.;
          if( latitude )
        	return String.format("%s %02d:%08.05f", GetCoordinatePrefix( negative, latitude ), (int) degrees, minutes );
          else
      	    return String.format("%s %03d:%08.05f", GetCoordinatePrefix( negative, latitude ), (int) degrees, minutes );
          }
        
        case COORD_FORMAT_SECONDS:
          {
          if( coord < 0 )
            {
            negative = true;
            coord = -coord;
            }
          double degrees = (int) coord;
          // Worked case: 48.7525 gives degrees 48, a minute value of 45.15, minutes 45 and seconds
          // 9.0, so the latitude prints as "N 48:45:09.00".
          coord = (coord - degrees) * 60.;
          double minutes = (int) coord;
          double seconds = (coord - minutes) * 60.;
          if( latitude )
        	return String.format("%s %02d:%02d:%05.02f", GetCoordinatePrefix( negative, latitude ), (int) degrees, (int) minutes, seconds );
          else
      	    return String.format("%s %03d:%02d:%05.02f", GetCoordinatePrefix( negative, latitude ), (int) degrees, (int) minutes, seconds );
          }
        }
      }
    catch( Exception e )
      {
      e.printStackTrace();
      }
    // Reached only when formatting throws.
    return "";
    }
  
  /**
   * True for the MGRS codes, whose position is one combined string rather than a separate latitude
   * and longitude.
   */
  public static boolean isOneCoordinateFormat( int type )
  {
    switch( type )
    {
      case COORD_FORMAT_MGRS3:
      case COORD_FORMAT_MGRS4:
      case COORD_FORMAT_MGRS5:
        return true;
      default:
        return false;
    }
  }
  
  /**
   * Builds an MGRS string with 3, 4 or 5 digits of precision according to the code; any other code
   * returns an empty string.
   */
  public static String getOneCoordinatesString( double latitude, double longitude, int type )
  {
    Angle lat_ang = Angle.fromDegrees(latitude);
    Angle lon_ang = Angle.fromDegrees(longitude);
    switch( type )
    {
    case COORD_FORMAT_MGRS3: return MGRSCoord.fromLatLon(lat_ang, lon_ang, 3).toString();
    case COORD_FORMAT_MGRS4: return MGRSCoord.fromLatLon(lat_ang, lon_ang, 4).toString();
    case COORD_FORMAT_MGRS5: return MGRSCoord.fromLatLon(lat_ang, lon_ang, 5).toString();
    }
    
    return "";
  }
  
  /**
   * Compact route label with whole degrees and whole minutes and the hemisphere letter after each;
   * 50.5 and -3.25 give "50 30 N 003 15 W".
   */
  public static String getRouteCoordinateString( double latitude, double longitude )
  {    
    boolean negative = false;
    if( latitude < 0 )
    {
      negative = true;
      latitude = -latitude;
    }
    double degrees = (int) latitude;
    double minutes = (latitude - degrees) * 60.;
    boolean negativeLon = false;
    if( longitude < 0 )
    {
      negativeLon = true;
      longitude = -longitude;
    }
    double degreesLon = (int) longitude;
    double minutesLon = (longitude - degreesLon) * 60.;   
          
    return String.format( "%02d %02d %s %03d %02d %s", (int) degrees, (int) minutes, GetCoordinatePrefix( negative, true ),
                                                  (int) degreesLon, (int) minutesLon, GetCoordinatePrefix( negativeLon, false ) );
  }  
  
  /**
   * -1E06 in either value clears both fields. An MGRS format puts the whole string in the latitude
   * view and blanks the longitude view; other formats fill both views, with commas from a locale
   * decimal mark replaced by dots.
   */
  public static void fillLatLon( View parent, int idCoordlat, int idCoordlon, double latitude, double longitude )
  {
    if( latitude == -1E06 || longitude == -1E06 )
    {
      ((TextView) parent.findViewById(idCoordlat)).setText("");
      ((TextView) parent.findViewById(idCoordlon)).setText("");
    }
    else
    {
      if( isOneCoordinateFormat( FIFActivity.mCoordinateUnit ) )
      {
        // one coordinate (like MGRS)
        ((TextView) parent.findViewById(idCoordlat)).setText( getOneCoordinatesString( latitude, longitude, FIFActivity.mCoordinateUnit ) );
        ((TextView) parent.findViewById(idCoordlon)).setText("");      
      }
      else
      {
        ((TextView) parent.findViewById(idCoordlat)).setText( ConvertCoordinate( (float) latitude, FIFActivity.mCoordinateUnit, true ).replace( ',', '.' ) );
        ((TextView) parent.findViewById(idCoordlon)).setText( ConvertCoordinate( (float) longitude, FIFActivity.mCoordinateUnit, false ).replace( ',', '.' ) );
      }
    }    
  }
  
  /**
   * Reads the edit field and turns decimal commas into dots so locale-typed numbers reach the
   * parser in one form.
   */
  public static String getNumberString( View parent, int id )
  {
    return ((EditText) parent.findViewById(id)).getText().toString().replace( ',', '.' );
  }
  
  /**
   * Parses both fields and, on failure, shows one toast for the first problem found; a toast ID of
   * zero or less turns off that toast. The accepted formats are appended to the latitude and
   * longitude messages. Returns {latitude, longitude} or null.
   */
  public static double[] getLatLon( Context context, View parent, int idCoordLat, int idCoordLon, 
                                   int toastBadLatID, int toastBadLonID, int toastBadOneCoordID )
  {
    // MGRS input is always tried first
    double[] retDouble = getLatLon( parent, idCoordLat, idCoordLon, COORD_FORMAT_MGRS4 );
    // Text in the latitude field that parses as MGRS is accepted even when a degree format is
    // selected; the MGRS4 code only sends the call into the MGRS branch.
    if( retDouble != null )
      return retDouble;
    if( isOneCoordinateFormat( FIFActivity.mCoordinateUnit ) )
    {      
      if( toastBadOneCoordID > 0 )
        InfoEngine.Toast( context, toastBadOneCoordID, Toast.LENGTH_LONG );
    }
    else
    {
      // NavItem serves as the parser: a true return from TestLatitude or TestLongitude means the
      // text was rejected, and on success the parsed values are read from its Latitude and
      // Longitude fields.
      NavItem testNav = new NavItem();
      if( testNav.TestLatitude( getNumberString( parent, idCoordLat ) ) )
      {
        if( toastBadLatID > 0 )
          InfoEngine.Toast( context, context.getString(toastBadLatID)
                                                    + "\nDDD.DDDDD\nDDD:MM.MMMMM\nDDD:MM:SS.SS\nMGRS", Toast.LENGTH_LONG );
      }
      else
	  if( testNav.TestLongitude( getNumberString( parent, idCoordLon ) ) )
	  {
	    if( toastBadLonID > 0 )
	      InfoEngine.Toast( context,  context.getString(toastBadLonID) 
	                                               + "\nDDD.DDDDD\nDDD:MM.MMMMM\nDDD:MM:SS.SS\nMGRS", Toast.LENGTH_LONG );
	  }
      else
      { 
	    // Index 0 holds latitude and index 1 longitude, both in decimal degrees.
	    retDouble = new double[2];
	    retDouble[0] = testNav.Latitude;
	    retDouble[1] = testNav.Longitude;
	    return retDouble;
	  }
    }
    return null;
  }
  
  /**
   * Parses using the format currently selected in FIFActivity.mCoordinateUnit.
   */
  public static double[] getLatLon( View parent, int idCoordLat, int idCoordLon )
  {
    return getLatLon( parent, idCoordLat, idCoordLon, FIFActivity.mCoordinateUnit );
  }
  
  /**
   * Returns null on any parse failure; in the MGRS branch only the latitude field is read, since
   * one MGRS string carries both axes.
   */
  public static double[] getLatLon( View parent, int idCoordLat, int idCoordLon, int coordinateUnit )
  {
    double[] retDouble = new double[2];
    if( isOneCoordinateFormat( coordinateUnit ) )
    {
      // one coordinate (like MGRS)
      try
      {
        // Any exception from reading or parsing the MGRS text is turned into a null result below.
        MGRSCoord mgrs = MGRSCoord.fromString(((EditText) parent.findViewById(idCoordLat)).getText().toString());
        Angle latitude = mgrs.getLatitude();
        retDouble[0] = latitude.getDegrees();
        Angle longitude = mgrs.getLongitude();
        retDouble[1] = longitude.getDegrees();        
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
    else
    {
      NavItem testNav = new NavItem();
      if( testNav.TestLatitude( getNumberString( parent, idCoordLat ) ) )
        return null;
      else
        if( testNav.TestLongitude( getNumberString( parent, idCoordLon ) ) )
          return null;
        else
        { 
          retDouble[0] = testNav.Latitude;
          retDouble[1] = testNav.Longitude;
        }      
    }      
    return retDouble;
  }
  
  /**
   * Label for the MGRS codes, with a trailing colon when postFix is set; any other code returns ""
   * without the colon.
   */
  public static String getOneCoordinateLabel( int type, boolean postFix )
  {
    String retValue = "MGRS";
    switch( type )
    {
      case COORD_FORMAT_MGRS3: retValue = "MGRS"; break;
      case COORD_FORMAT_MGRS4: retValue = "MGRS"; break;
      case COORD_FORMAT_MGRS5: retValue = "MGRS"; break;
      default: return "";
    }
      
    if( postFix )
      retValue += ":";
    return retValue;  
  }
  
  /**
   * Counts slash-separated segments: "" gives 0, "a" gives 1 and "a/b" gives 2; leading and
   * trailing slashes count as well, so "/a/" gives 3.
   */
  public static int GetDirectoryLevelFromPath( String inStr )
    {
    int retValue = 0;
    if( inStr.length() != 0 )
      retValue = 1;
    for( int i = 0; i < inStr.length(); i++ )
      if( inStr.charAt(i) == '/' )
        retValue++;
    return retValue;
    }
  
  /**
   * Lowercases the text, splits on single spaces and capitalises the first character of each
   * non-empty piece, then joins with single spaces; "NEW  york" becomes "New York" because the
   * empty piece between the two spaces is skipped.
   */
  public static String FirstLetterUpper( String inStr )
  {
    if( inStr == null )
      return "";
    if( inStr.length() == 0 )
     return "";
    String[] words = inStr.toLowerCase().split( "[ ]");
    String outStr = "";
    for( int i = 0; i < words.length; i++ )
      {
      if( words[i].length() > 0 )
        {
        char[] chars = words[i].trim().toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        outStr += new String(chars) + " ";
        }
      }
    return outStr.trim();
  }
  
  /**
   * Deletes &, <, >, ' and " outright rather than escaping them, so "A&B <x>" becomes "AB x".
   */
  public static String RemoveInvalidXMLCharacters( String inStr )
    {
    String temp = inStr;
    temp = temp.replaceAll("&", ""); 
    temp = temp.replaceAll(">", ""); 
    temp = temp.replaceAll("<", ""); 
    temp = temp.replaceAll("'", ""); 
    temp = temp.replaceAll("\"", ""); 
    return temp;
    }
  
  /**
   * Offers the file through a chooser as an ACTION_SEND stream with the title as subject; a
   * missing or unreadable file shows an error toast instead.
   */
  public static void SendFileByEmail( Context context, String fileName, String title )
  {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title );
    File file = new File( fileName );
    if( file.exists() && file.canRead() )
      {
      // The URI is built from the File's path string with a file scheme.
      Uri path =  Uri.parse("file://" + file );
      sendIntent.putExtra(Intent.EXTRA_STREAM, path);
      context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.ContextMenu_Send)));
      }
    else 
      InfoEngine.Toast(context, context.getString(R.string.dialogs_FileOpenError), Toast.LENGTH_LONG );
  }
  
  /**
   * Shares plain text through a chooser, with header as the subject and text as the body.
   */
  public static void shareText( Context context, String header, String text )
  {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, header );
    sendIntent.putExtra(Intent.EXTRA_TEXT, text );
    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.ContextMenu_Send)));
  }
  
  /**
   * Returns the lowercase hex MD5 of the string, 32 characters long, or "" when the algorithm is
   * unavailable. getBytes uses the platform default charset, so the digest of non-ASCII text
   * depends on it.
   */
  public static final String MD5(final String toEncrypte)
    {
    String result = "";
    MessageDigest digest;
    try 
      {
      digest = MessageDigest.getInstance("MD5");
      } 
    catch (NoSuchAlgorithmException e) 
      {
      return result;
      } 
    digest.update(toEncrypte.getBytes());
    final byte[] bytes = digest.digest();
    final StringBuffer sb = new StringBuffer();
    for (final byte b : bytes) 
      {
      // Masking with 0xff stops sign extension and %02x keeps the leading zero, so byte -1 becomes
      // "ff" and byte 5 becomes "05".
      sb.append(String.format("%02x", b & 0xff));
      }
    result = sb.toString();
    return result;
    }
  
  /**
   * Posts a message with code type and a Bundle holding total and str1; returns false when handler
   * is null or sending throws. For the _R codes, total carries a string resource ID.
   */
  static boolean SendMessage( int type, int total, Handler handler, String str1 )
  {
    boolean retValue = false;
    if( handler != null )
    {
      try
      {
        Message msg = handler.obtainMessage();
        msg.what = type;
        Bundle b = new Bundle();
        b.putInt( SEND_MESSAGE_INT1, total );
        b.putString( SEND_MESSAGE_STR1, str1 );
        msg.setData(b);
        handler.sendMessage(msg);
        retValue = true;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return retValue;
  }

  /**
   * Same as the three-argument form but also stores str2 under SEND_MESSAGE_STR2.
   */
  static boolean SendMessage( int type, int total, Handler handler, String str1, String str2 )
  {
    boolean retValue = false;
    if( handler != null )
    {
      try
      {
        Message msg = handler.obtainMessage();
        msg.what = type;
        Bundle b = new Bundle();
        b.putInt( SEND_MESSAGE_INT1, total );
        b.putString( SEND_MESSAGE_STR1, str1 );
        b.putString( SEND_MESSAGE_STR2, str2 );
        msg.setData(b);
        handler.sendMessage(msg);
        retValue = true;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return retValue;
  }
  
  /**
   * Appends the shared "selected item" suffix to the caller's resource text.
   */
  static public String GetSelectedItemMenu( Context context, int resourceID )
  {
    return context.getString(resourceID) + " " + context.getString(R.string.ContextMenu_SelectedItem);
  }
 
  /**
   * With LIST_ALL the label is only the count and the items word, for example "5 " followed by
   * that word; otherwise the caller's text comes first.
   */
  static public String GetSelectedItemsMenu( Context context, int resourceID, int no )
  {
    if( resourceID == LIST_ALL )
      return no + " " + context.getString(R.string.ContextMenu_Items);
    return context.getString(resourceID) + " " + no + " " + context.getString(R.string.ContextMenu_Items);
  }
  
  /**
   * Joins the folder URL and file name with "/", fetches the body with a GET and returns it as one
   * string; any failure, including a 10 second connect or read timeout, returns "". Each chunk is
   * decoded with the default charset.
   */
  public static String DownloadFileToString( String downloadDir, String fileName )
  {
    URL url = null;
    try
    {
      url = new URL( downloadDir + "/" + fileName );
    }
    catch ( MalformedURLException e)
    {
      e.printStackTrace();
      return "";
    }
    String result = "";
    try
    {                
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setRequestMethod("GET");
      c.setDoOutput(true);
      c.setConnectTimeout( INTERNET_TIME_OUT );
      c.setReadTimeout( INTERNET_TIME_OUT );
      c.connect();
      InputStream is = c.getInputStream();
      byte[] buffer = new byte[1024];
      while( true )
      {
        int readed = is.read(buffer);
        if( readed <= 0 )
          break;
        result += new String( buffer, 0, readed );
      }
      is.close();  
      c.disconnect();
    }
    catch( SocketTimeoutException e )
    {
      e.printStackTrace();
      result = "";
    }
    catch ( IOException e)
    {
      e.printStackTrace();
      result = "";
    }
    catch ( Exception e)
    {
      e.printStackTrace();
      result = "";
    }
    return result;
  }
  
  /**
   * Sets a grey divider one pixel high on the list.
   */
  public static void SetListDivider( ListView lv )
  {
    lv.setDivider(new ColorDrawable(Color.rgb(140, 140, 140)));
    lv.setDividerHeight(1);
  }
  
  /**
   * Flushes and then syncs the file descriptor so data reaches storage before close; close is
   * still tried when the sync fails, and the result is false if either step threw.
   */
  public static boolean closeOutputStream( FileOutputStream os )
  {
    boolean result = true;
    try
    {
      os.flush();
      os.getFD().sync();
    }
    catch( Exception e )
    {
      e.printStackTrace();
      result = false;
    }
    try
    {
      os.close();
    }
    catch( Exception e )
    {
      e.printStackTrace();
      result = false;
    }    
    return result;
  }
  
  /**
   * Shows an error dialog saying the internet is unavailable; pressing OK sets the given result
   * code with an empty intent and finishes the activity, so the caller's onActivityResult sees
   * that code.
   */
  public static void displayNoInternetAndFinish( final Activity activity, final int result, boolean hideAndroidUI )
  {
    MessageDlg dlg = new MessageDlg(activity, null, new MessageDlg.OKListener()
                            {
                            @Override
                            public void okPressed(String edit)
                              {
                              Intent intent = new Intent();
                              activity.setResult( result, intent );
                              activity.finish();
                              }
                            }, hideAndroidUI );
    dlg.setTitle(R.string.databaseImport_DataError);
    dlg.setMessage(R.string.dialogs_InternetError);
    dlg.setTitleIcon(R.drawable.stop);
    dlg.show();
  }
  
  /**
   * Reads an asset as UTF-8 and rejoins its lines with "\n" and no final newline, so "\r\n"
   * endings become "\n". An I/O error returns "", which looks the same as an empty file.
   */
  public static String loadFileFromAssetsToString( Context context, String folder, String fileName )
  {
    try
    {
      StringBuffer fileData = new StringBuffer();
      InputStream input = context.getResources().getAssets().open( folder + "/" + fileName );
      BufferedReader reader = new BufferedReader(new InputStreamReader( input, "UTF-8" ) );
      String line;
      boolean first = true;
      while ((line = reader.readLine()) != null)
      {
        if( first )
          first = false;
        else
          fileData.append('\n');
        fileData.append(line);
      }
      reader.close();
      input.close();
      return fileData.toString();
    }
    catch( IOException e )
    {
      
    }
    return "";
  }
  
  /**
   * Overwrites path/fileName with data plus a line separator. PrintWriter does not throw on write
   * errors, so false comes mainly from the file failing to open.
   */
  public static boolean saveStringToFile( String path, String fileName, String data )
  {    
    try 
    {
      PrintWriter out = new PrintWriter(path + "/" + fileName );
      out.println(data);
      out.close();
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  /**
   * Copies each entry listed directly under assetsPath into destPath, skipping existing files
   * unless overWriteIfExists is set. It stops with false at the first failed copy or exception,
   * leaving earlier copies in place; an entry that is a folder fails to open and also ends the run
   * with false.
   */
  public static boolean copyAllFilesFromAssets( Context context, String assetsPath, String destPath, boolean overWriteIfExists )
  {
    boolean done = false;
    try
    {
      AssetManager am = context.getResources().getAssets();
      String[] files = am.list( assetsPath );
      if( files != null )
        {
        for( int i = 0; i < files.length; i++ )
          {
          File outputFile = new File( destPath + "/" + files[i] );
          if( overWriteIfExists || !outputFile.exists() )
            {
            InputStream input = context.getResources().getAssets().open( assetsPath + "/" + files[i] );
            if( input != null )
              {
              FileOutputStream output = new FileOutputStream( outputFile, false );
              if( output != null )
              {  
                if( !copyFile( input, output ) )
                  {
                  input.close();
                  output.close();
                  return done;
                  }
                output.close(); 
              }
              input.close();
              }
            }
          }
        }
      done = true;
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }    
    return done;
  }
  
  /**
   * Copies one asset under a possibly different output name. It returns true when the copy
   * finished and also when it was skipped because the file exists and overwriting was not
   * requested.
   */
  public static boolean copyFileFromAssets( Context context, String assetsPath, String inputFileName, String destPath, String outFileName, boolean overWriteIfExists )
  {
    boolean done = false;
    InputStream input = null;
    FileOutputStream output = null;
    try
    {
      File outputFile = new File( destPath + "/" + outFileName );
      if( overWriteIfExists || !outputFile.exists() )
      {
        input = context.getResources().getAssets().open( assetsPath + "/" + inputFileName );
        if( input != null )
        {
          output = new FileOutputStream( outputFile, false );
          if( output != null )
          {  
           if( !copyFile( input, output ) )
             {
             input.close();
             output.close();
             return done;
             }
           output.close(); 
          }
          input.close();
        }
      }
      done = true;
    }
    catch( Exception e )
    {
      // On an exception both streams are closed if they were opened, and errors from those closes
      // are ignored.
      try 
      {
        if( input != null )
          input.close();
      } 
      catch (IOException e1) 
      {
      }
      try 
      {
        if( output != null )
          output.close();
      } 
      catch (IOException e1) 
      {
      } 
      e.printStackTrace();
    }    
    return done;
  }
  
  /**
   * Copies until end of stream in 1 KB chunks and closes neither stream, so the caller owns both;
   * false means a read or write threw.
   */
  public static boolean copyFile( InputStream is, FileOutputStream os )
  {
  boolean done = false;
  try 
  {
    byte[] buf = new byte[1024];
    while( true )
      {
      int readed = is.read(buf);
      if( readed == -1 )
        break;
      os.write(buf, 0, readed);
      }
    done = true;
  } 
  catch (IOException e1) 
  {
  }
  return done;
  }
  
  /**
   * File.getName returns the text after the last slash, so any query string stays part of the
   * name.
   */
  public static String getFileNameFromURL( String inputURL )
  {
    File file = new File( inputURL );
    return file.getName();
  }
  
  /**
   * Full local folder where launchDownloadManager saves files: the public Downloads directory plus
   * DOWNLOAD_FOLDER.
   */
  public static String getDownloadPath()
  {
    return Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ).toString() + "/" + DOWNLOAD_FOLDER;
  }
  
  public static String getDownloadFolder()
  {
    return DOWNLOAD_FOLDER;
  }
  
  /**
   * Creates the target folder if needed and returns false when it cannot; otherwise it queues the
   * download with the system DownloadManager and, when a handler is given, posts a "download
   * started" toast message. True only means the request was queued, not that the download
   * finished.
   */
  public static boolean launchDownloadManager( Context context, String inputURL, Handler handler )
  {  
    String fileName = getFileNameFromURL( inputURL );
    String destinationPath = getDownloadPath();
    Uri uri = Uri.parse( inputURL );    
    File dir = new File( destinationPath );
    if( !dir.exists() )
      if( !dir.mkdirs() )
        return false;
    
    DownloadManager.Request request = new DownloadManager.Request( uri );
    // The description shown with the download is the local destination folder, and the title is
    // the file name.
    request.setDescription( destinationPath );
    request.setTitle(fileName);
    request.allowScanningByMediaScanner();
    // 1 is DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, which keeps a notification
    // visible while downloading and after completion.
    request.setNotificationVisibility(1);        
    request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER + "/" + fileName );
    
    DownloadManager download_manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    download_manager.enqueue(request);
    if( handler != null )
    {
      SendMessage(MSG_TOAST_R, R.string.dialogs_DownloadStarted, handler, "" );
    }
    return true;
  }
  
  /**
   * Sends a HEAD request and returns the Content-Length header, or -1 when the header is absent or
   * any step throws.
   */
  public static int getURLFileSize( String inputURL )
  {
    int fileSize = -1;
    try
    {
      URL url = new URL( inputURL );
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("HEAD");
      conn.getInputStream();
      fileSize = conn.getContentLength();
      conn.disconnect();
    }
    catch( Exception e )
    {
    }
    return fileSize;
  }
  
  /**
   * File.length returns 0 for a missing file, so 0 here does not tell a missing file from an empty
   * one.
   */
  public static long getFileSize( String filePath )
  {
    File file = new File( filePath );
    return file.length();
  }
  
  /**
   * Joins the items with ", " and no trailing separator, so {"A","B"} gives "A, B"; null or empty
   * input gives "".
   */
  public static String convertFieldToString( String[] list )
  {
    String retStr = "";
    if( list != null && list.length > 0 )
    {
      for( int i = 0; i < list.length; i++ )
      {
        retStr += list[i];
        if( i < list.length - 1 )
          retStr += ", ";
      }
    }
    return retStr;
  }
  
  /**
   * Opens the URL in any app that handles ACTION_VIEW and shows a toast when none is installed.
   */
  public static void openPage( Context context, String url )
  {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    try
    {
      context.startActivity(browserIntent);
    }
    catch( ActivityNotFoundException e )
    {
      InfoEngine.Toast( context, context.getString(R.string.error_NoViewerInstalled), Toast.LENGTH_LONG );
    }
  }
  
  /**
   * Date from FormatDate, so its order follows mDateFormat, then unpadded hour, minute and second
   * joined by underscores; 9 h 5 min 30 s ends in "_9_5_30".
   */
  public static String getFileTimeStamp()
  {
    Calendar calendar = Calendar.getInstance( TimeZone.getDefault() );
    return String.format("%s_%d_%d_%d", 
              FormatDate( calendar ),
              calendar.get( Calendar.HOUR_OF_DAY ),
              calendar.get( Calendar.MINUTE ),
              calendar.get( Calendar.SECOND ) );
  }
  
  /**
   * Inclusive test: a difference equal to diff counts as similar. A NaN input makes the comparison
   * false.
   */
  public static boolean isDoublesSimilar( double val1, double val2, double diff )
  {
    double hwDiff = Math.abs( val1 - val2 );
    if( hwDiff <= diff )
      return true;
    return false;
  }
    
  /**
   * Adds the separating slash only when path does not already end with one, so "dir/" and "dir"
   * both give "dir/file".
   */
  public static String mergePathAndFile( String path, String fileName )
  {
    if( path.endsWith("/") )
      return path + fileName;
    return path + "/" + fileName;
  }
  
  /**
   * Canonical paths resolve ".." and symbolic links before comparing. A separator is added to the
   * base so a sibling such as "dest2" does not pass as inside "dest".
   */
  private static boolean isInsideFolder( File base, File file ) throws IOException
  {
    String basePath = base.getCanonicalPath();
    if( !basePath.endsWith( File.separator ) )
      basePath += File.separator;
    return file.getCanonicalPath().startsWith( basePath );
  }
  
  /**
   * Streams each entry into destinationNavPath, rebuilding subfolders and posting progress text
   * through handler. Setting finishImport[0] from another thread is checked after each chunk read
   * and stops with false, leaving partly written files. On success the source can be deleted, and
   * outputPDFList[0] receives every extracted path, not only PDFs, separated by "\r\n".
   */
  public static boolean unzipFileWithSubfolders( Context context, Handler handler, String aeDFileName, String destinationNavPath,
          boolean deleteSource, boolean[] finishImport, String[] outputPDFList )
  {
    SendMessage( MSG_MESSAGE_R, R.string.FIFActivity_Unzipping, handler, "" );
    InputStream is;
    try 
    {
      is = new FileInputStream( aeDFileName );
    } 
    catch (FileNotFoundException e) 
    {
      e.printStackTrace();
      SendMessage( MSG_TOAST_R, R.string.FIFActivity_UnzipError, handler, "" );
      return false;
    }
    
    ZipInputStream zis = new ZipInputStream(is);
    int unzipNum = 0;
    StringBuffer pdfList = new StringBuffer(2048);
    try 
    {
      while (true) 
      {
        ZipEntry ze = zis.getNextEntry();
        if( ze == null )
        {
          zis.close();
          break;
        }
        String fileName = ze.getName();
        // The regex matches one backslash, so entries stored with backslash separators still map
        // to real subfolders.
        fileName = fileName.replaceAll("\\\\", File.separator);
        byte[] buffer = new byte[32768];
        // Directory entries are skipped; folders are created below from each file's own path.
        if( !fileName.endsWith("/") )
        {
          // Progress text goes out for files 0, 7, 14 and so on, which limits the message traffic
          // on large archives.
          if( (unzipNum % 7) == 0 )
            SendMessage( MyPrefs.MSG_MESSAGE, 0, handler, context.getString( R.string.FIFActivity_Unzipping ) + " " + fileName );
          unzipNum++;
          String pdfPath = destinationNavPath + "/" + fileName;
          // An entry whose path resolves outside the destination, such as one containing "../",
          // throws here and the catch below ends the whole extraction with false.
          if( !isInsideFolder( new File( destinationNavPath + "/" ), new File( pdfPath ) ) )
            throw new IOException( "Entry outside destination folder: " + fileName );
          if( outputPDFList != null )
            pdfList.append( pdfPath + "\r\n" );
          // The part up to the last slash is the entry's parent folder, which must exist before
          // the output stream can be opened.
          String path = pdfPath.substring(0, pdfPath.lastIndexOf( "/" ));
          (new File( path)).mkdirs();
          FileOutputStream pdfOutput = new FileOutputStream( pdfPath );
          while( true )
          {
            int readed = zis.read(buffer);
            if( readed == -1 )
              break;
            if( finishImport != null )
              if( finishImport[0] )
              {
                pdfOutput.close();
                zis.close();
                return false;
              }
            pdfOutput.write(buffer, 0, readed);
          }
          pdfOutput.close();
        }
        // Closing the current entry before the next getNextEntry call moves the stream to the
        // following entry.
        zis.closeEntry();
      }        
    } 
    catch (IOException e) 
    {
      e.printStackTrace();
      SendMessage( MSG_TOAST_R, R.string.FIFActivity_UnzipError, handler, "" );
      return false;
    }
    // The source archive is deleted only after every entry was extracted; early returns above
    // leave it in place.
    if( deleteSource )
    {
      File artefact = new File( aeDFileName );
      artefact.delete();
    }
    if( outputPDFList != null )
      outputPDFList[0] = pdfList.toString();
    return true;
  }
}
