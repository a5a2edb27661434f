/*
 * Decides whether to show an advertisement from outside the app store and, if so, keeps its parsed
 * fields for the getters. isAdvertismentReadyForDisplaying needs more than three stored launches,
 * enough time since the last launch and an internet connection. It then downloads a small text
 * file, and the whole check must finish within one second of its start. The file's first five
 * lines, each "KEY# value", fill the ID, title, notes, link and download fields; until then the
 * getters return -1 and empty strings. disableID records an ID in the default shared preferences,
 * so that advertisement is never reported as ready again.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

//***********************************************************************************************************
// Class of advertisement external to Google Play
//***********************************************************************************************************

public class ExternalAdvertisment {

	// Info to advertisement. Must be in more lines in the same format
	/*
	   ADVERTISEMENT ID# 123
	   TITLE#		BasicFlight1 version 2
	   NOTES#		New features...
	   LINK#		www.vendor.example
	   DOWNLOAD#	BasicFlight1.apk.zip
	 */

	// Name of the file with advertisement info for Android
	private static final String INFO_FILE_NAME = "basic1.info";

	// After which launches index show message when App is started
	private static final int NO_ADVERTISMENT_NUM = 3;

	// Maximal time to check connection, if exceeded, no show dialog, waiting till the next launch
	private static final long MAX_CHECK_TIME = 1000L;


	/**
	 * Directory passed, together with INFO_FILE_NAME, to MyPrefs.DownloadFileToString.
	 */
	private static final String LINK_DIRECTORY = "https://www.vendor.example/downloads/helper_advertisment";

	// Advertisement identification number. When user will disable one advertisement with this ID,
	// this advertisement will never be shown again
	private int mID = -1;

	// Advertisement fields
	private String
			mTitle    = "",
			mNotes    = "",
			mLink     = "",
			mDownloadLink   = "";

	//**********************************************************************************************
	// Download info file, check fields, return true if advertisement activity could be shown
	//**********************************************************************************************
	public boolean isAdvertismentReadyForDisplaying(Context context) {

		// Find if the advertisement will not show, not available, not ready
		boolean runAdvertisment = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// LaunchCount defaults to 0 when it was never stored, so nothing is shown until the stored
		// count exceeds NO_ADVERTISMENT_NUM.
		int launchCount = prefs.getInt("LaunchCount", 0);
		if (launchCount > NO_ADVERTISMENT_NUM) {
			// The value from getTimeFromLastLaunch must be at least 10000 before any network work
			// starts.
			if (FIFActivity.getTimeFromLastLaunch(context) >= 10000L) {
				// Ok, enough time between two launches, check if download if possible
				// Remember start check time
				long startCheckTime = SystemClock.elapsedRealtime();
				// Every testTime call measures from the same start, so the connection check,
				// download and parsing share one 1000 ms budget. A download that takes 1200 ms,
				// for example, makes the method return false.
				if (ImportNavDatabase.CheckInternetConnection(context))
					if (testTime(startCheckTime)) {
						// We have connection to the internet, download info, check for max time to wait for download
						String info  = MyPrefs.DownloadFileToString(LINK_DIRECTORY, INFO_FILE_NAME);
						// An empty download result is treated as nothing to show.
						if (info.length() > 0) {
							// Downloaded, parse content
							if (testTime(startCheckTime)) {
								// Splits on both \n and \r\n line endings, and ignores any lines
								// after the fifth.
								String[] lines = info.split("\\r?\\n");
								if (lines.length >= 5) {
									// At least 5 lines, ok, put to the fields and return
									try {
										// Only the text between the first and the second '#' is
										// used. A missing '#' or a non-numeric ID throws and makes
										// the method return false, and fields assigned before the
										// failure keep their new values.
										mID = Integer.valueOf(lines[0].split("#")[1].trim());
										mTitle = extractDataFromLine(lines[1]);
										mNotes = extractDataFromLine(lines[2]);
										// Unlike the other text fields, the link is parsed without
										// extractDataFromLine, so a link line without '#' ends the
										// whole parse.
										mLink = lines[3].split("#")[1].trim();
										mDownloadLink = extractDataFromLine(lines[4]);
									} catch (Exception e) {
										e.printStackTrace();
										return runAdvertisment;
									}
									// Check if the advertisement ID is not already disabled - if yes, no message will show
									if (!isIDDisabled(prefs, mID)) return testTime(startCheckTime);
								}
							} // end testTime(...)
						} // end if (info.length() > 0)
					} // end if (testTime(...))
			} // end if (FIFActivity.getTimeFromLastLaunch(context) >= 10000L)
		} // end if (launchCount > NO_ADVERTISMENT_NUM)
		return runAdvertisment;
	}


	//**********************************************************************************************
	// Supporting methods
	//**********************************************************************************************
	private String extractDataFromLine(String line) {
		// Returns an empty string when the line has no text after '#'.
		String res = "";
		try {
			res = line.split("#")[1].trim();
		} catch (Exception e) {};
		return res;
	}

	private boolean testTime(long startCheckTime) {
		return ((SystemClock.elapsedRealtime() - startCheckTime) < MAX_CHECK_TIME);
	}

	//**********************************************************************************************
	// Getters
	//**********************************************************************************************
	public int getID() {
		return mID;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getNotes() {
		return mNotes;
	}

	public String getLink() {
		return mLink;
	}

	public String getDownloadLink() {
		return mDownloadLink;
	}


	//**********************************************************************************************
	// Add ID to disabled ID set
	//**********************************************************************************************
	private static String getIDKey(int id) {
		// Each ID gets its own boolean preference key; ID 123, for example, uses
		// "DisabledAdvertismentID123".
		return "DisabledAdvertismentID" + id;
	}

	private boolean isIDDisabled(SharedPreferences prefs, int id) {
		return prefs.getBoolean(getIDKey(id), false);
	}

	public static void disableID(Context context, int id) {
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getIDKey(id), true);
		// commit writes the preference synchronously, before this method returns.
		editor.commit();
	}
}

//***********************************************************************************************************
//***********************************************************************************************************
