/*
 * Fetches LK and LZ AUP CSV files and the LK UUP file from a configurable server, parses each row
 * into an Aup with start and end times and altitude limits, and writes the rows to NavDatabase,
 * while UUP rows remove matching stored records. Two drivers run the downloads: startDownloading
 * starts its own loop thread that waits according to a DownloadResult, and update runs a single
 * round and records successful UTC day numbers in downloadedDays. Each round rebuilds the shared
 * log string and writes it to a temp file. loadPreferences sets the static country switches and
 * endpoints, and getCountryStatus and getStatus use the recorded days to judge whether a time
 * range is covered.
 */
package gps.ils.vor.glasscockpit.data.aup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.Altitude;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.HttpUtils;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AupHelper
{
	/**
	 * Callback run after a download round, from the loop thread in startDownloading or at the end
	 * of update when it is set.
	 */
	public interface DownloadListener
	{
		public void onDownloadFinished();
	}
	
	/** Address of the AUP server (scheme, host, port); the plans' server unless set. */
	public static final String SERVER_URL_KEY = "AupHelper.serverUrl";
	/**
	 * loadPreferences overwrites all four endpoints from the stored server base, so these starting
	 * values apply only until it runs.
	 */
	private static String URL_LK_UUP = "https://www.aup-data.example/downloads/aup/lk/uup/uup_script.php";
	private static String URL_LK_AUP = "https://www.aup-data.example/downloads/aup/lk/aup";
	private static String URL_LZ_AUP = "https://www.aup-data.example/downloads/aup/lz/aup/sk_aup";
	private static String URL_LZ_CREATE_FILE = "https://www.aup-data.example/downloads/aup/lz/aup/aup_script.php";
	/**
	 * Name of the file in the temp directory that each round overwrites with that round's log.
	 */
	private static final String LOG_FILENAME = "AUP_download.log";
	private static final String LK_DATA_FOLDER = "lk_aup";
	
	/**
	 * Country switches shared by every instance; loadPreferences reads them from preferences, and
	 * both default to true.
	 */
	private static boolean isUsed_Czech = true;
	private static boolean isUsed_Slovak = true;
	
	private Context context;
	private AupHelper.DownloadListener listener;
	/**
	 * Log of the current round: reset when a round starts, then appended to by every download
	 * helper.
	 */
	private String log = "";
	private Thread downloadThread = null;
	/**
	 * Volatile because the loop thread reads it while onDestroy, start or startDownloading write
	 * it from other threads; false ends the loop and makes getAupStatus return null.
	 */
	private volatile boolean isActive = true;

	/****************************************************************/
	
	private static class DownloadResult
	{
		/**
		 * Wait before the next round when everything needed came in: one hour.
		 */
		private static final long OK_PERIOD = 60 * 60 * 1000;
		/**
		 * Wait when LK today was saved but LK tomorrow was not: 30 minutes.
		 */
		private static final long TODAY_OK_PERIOD = 30 * 60 * 1000;
		/**
		 * Wait after a failed LK today or LZ download: 10 minutes.
		 */
		private static final long FAIL_PERIOD = 10 * 60 * 1000;
		
		/**
		 * Per-round success flags, set by downloadAupUupLK and downloadAupUupLZ; they stay false
		 * for a country that is switched off.
		 */
		boolean lkAupToday = false;
		boolean lkAupTomorrow = false;
		boolean lkUup = false;
		boolean lzAup = false;
		
		/**
		 * A missing LK today or LZ file gives FAIL_PERIOD, a missing LK tomorrow alone gives
		 * TODAY_OK_PERIOD, and otherwise OK_PERIOD. For example, with LK today and tomorrow saved
		 * but LZ used and failed, the wait is 10 minutes. lkUup plays no part in the choice.
		 */
		public long getSleepTime()
		{
			long ret;
			if (isUsed_Czech)
			{
				if (!lkAupToday)
					return FAIL_PERIOD;
				
				if (!lkAupTomorrow)
					ret = TODAY_OK_PERIOD;
				else
					ret = OK_PERIOD;
			}
			else
				ret = OK_PERIOD;
			if (isUsed_Slovak && !lzAup)
				return FAIL_PERIOD;
			return ret;
		}
	}

	/****************************************************************/
	
	private boolean downloadAndSaveAupForLZ(Context context)
	{
		// Returns true only when the file was fetched and every line was saved; after a partial
		// save it returns false and the log holds the failing lines.
		log += "Downloading LZ AUP today\n";
		String content = AupHelper.downloadAupLzFile(AupHelper.getAupLzFilename());
		if (!AppUtils.isNullOrEmpty(content))
		{
			Result result = saveAupLzFileToDatabase(context, content);
			if (result.isOK())
			{
				log += "OK\n";
				return true;
			}
			else
				log += result.getMessage() + "\n";
		}
		else
			log += "LZ AUP file not found on the server\n";
		return false;
	}
		
	/****************************************************************/
	
	private boolean downloadAndSaveAupForOneDayLK(Context context, int dayOffset, String logStr)
	{
		// dayOffset 0 fetches the file for today's UTC date and 1 the file for tomorrow's, and the
		// same offset places the parsed times on that day.
		log += logStr + "\n";
		String content = AupHelper.downloadAupLkFile(AupHelper.getAupLkFilename(dayOffset));
		if (!AppUtils.isNullOrEmpty(content))
		{
			Result result = saveAupLkFileToDatabase(context, content, dayOffset);
			if (result.isOK())
			{
				log += "OK\n";
				return true;
			}
			else
				log += result.getMessage() + "\n";
		}
		else
			log += "LK AUP file not found on the server\n";
		return false;
	}
		
	/****************************************************************/
	
	private boolean downloadAndSaveUup(Context context, String logStr)
	{
		log += logStr + "\n";
		// The UUP script output is fetched with an empty filename.
		String content = AppUtils.downloadTextHttps(URL_LK_UUP, "");
		
		Log.d("AAA", "UUP:\n" + content);
		
		if (!AppUtils.isNullOrEmpty(content))
		{
			// A reply that contains this marker means there are no UUP rows; it counts as success
			// and leaves the database untouched.
			if (content.contains("No UUP"))
			{
				log += "OK, No UUP data available\n";
				return true;
			}
		
			// Each UUP row removes the matching stored LK record instead of adding one.
			Result result = saveUupLkFileToDatabase(context, content);
			if (result.isOK())
			{
				log += "OK\n";
				return true;
			}
			else
				log += result.getMessage() + "\n";
		}
		else
			log += "File not found on the server\n";
		return false;
	}
		
	/****************************************************************/
	
	public static String downloadAupLkFile(String filename)
	{
		// An empty or null first reply triggers the server's creation script and one retry; the
		// second reply is returned as it is and may still be empty.
		String content = AppUtils.downloadTextHttps(URL_LK_AUP + "/lk_aup", filename);
		if (AppUtils.isNullOrEmpty(content))
		{
			// Ask the server to create the file, then try once more.
			HttpUtils.httpsGet(URL_LK_AUP + "/aup_script.php");
			content = AppUtils.downloadTextHttps(URL_LK_AUP + "/lk_aup", filename);
		}
		return content;
	}

	/****************************************************************/
	
	public static String downloadAupLzFile(String filename)
	{
		// Same fetch, create and retry order as downloadAupLkFile, using the LZ endpoints.
		String content = AppUtils.downloadTextHttps(URL_LZ_AUP, filename);
		if (AppUtils.isNullOrEmpty(content))
		{
			// Ask the server to create the file, then try once more.
			HttpUtils.httpsGet(URL_LZ_CREATE_FILE);
			content = AppUtils.downloadTextHttps(URL_LZ_AUP, filename);
		}
		return content;
	}

	/****************************************************************/
	
	private static boolean fillAltitude(Altitude altitude, String alt, float defaultValue, int defaultType)
	{
		// Fills altitude in place, starting from the defaults. Returns true when a keyword, a
		// flight level, or a feet value with MSL or AGL set the type; otherwise it returns false,
		// and any parse exception restores the defaults. A value such as 5000FT followed by text
		// with neither MSL nor AGL stores 5000 but keeps the default type and returns false.
		try
		{
			alt = alt.toUpperCase();
			altitude.type = defaultType;
			altitude.alt = defaultValue;
			
			// Type codes as used here: 1 MSL, 2 flight level, 3 AGL. Callers pass 0 as the default
			// type to mark a limit that was not understood; ground is stored as a very low MSL
			// value.
			if (alt.equalsIgnoreCase("GND") || alt.equalsIgnoreCase("SFC"))
			{
				altitude.type = 1;	// MSL
				altitude.alt = -100000;
				return true;
			}
			if (alt.equalsIgnoreCase("UNL") || alt.equalsIgnoreCase("UNLTD"))
			{
				altitude.type = 1;	// MSL
				altitude.alt = 1000000;
				return true;
			}
			
			// FL095 becomes flight level 95, and F095 is read the same way by the next check. A
			// one-character input such as F throws at charAt(1) and ends in the catch.
			if (alt.charAt(0) == 'F' && alt.charAt(1) == 'L')
			{
				altitude.type = 2;	// flight level
				altitude.alt = Integer.valueOf(alt.substring(2));
				return true;
			}
			if (alt.charAt(0) == 'F')
			{
				altitude.type = 2;	// flight level
				altitude.alt = Integer.valueOf(alt.substring(1));
				return true;
			}

			// 5000FT MSL, 4000FT AGL
			String[] toks = alt.split("FT");
			if (toks.length == 2)
			{
				if (toks[1].contains("MSL"))
					altitude.type = 1;
				if (toks[1].contains("AGL"))
					altitude.type = 3;

				altitude.alt = Integer.valueOf(toks[0]);
				// True only when MSL or AGL moved the type away from the default.
				return altitude.type != defaultType;
			}
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			altitude.type = defaultType;
			altitude.alt = defaultValue;
		}
		return false;
	}

	/****************************************************************/
	
	public static String getAupLkFilename(int dayOffset)
	{
		// Adds whole days to the UTC clock and formats that UTC date as day, month and year,
		// zero-padded to 2, 2 and 4 digits; Calendar months start at 0, hence the +1.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		now.setTimeInMillis(AppUtils.getUtcNowMillis() + dayOffset * 86400000L);
		return String.format(Locale.US, "aup_%02d%02d%04d.csv",
				now.get(Calendar.DAY_OF_MONTH), 
				now.get(Calendar.MONTH) + 1, 
				now.get(Calendar.YEAR));
	}

	/****************************************************************/
	
	public static String getAupLzFilename()
	{
		// Uses today's UTC date only; there is no tomorrow file for LZ.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		now.setTimeInMillis(AppUtils.getUtcNowMillis());
		return String.format(Locale.US, "sk_aup_%02d%02d%04d.csv",
				now.get(Calendar.DAY_OF_MONTH), 
				now.get(Calendar.MONTH) + 1, 
				now.get(Calendar.YEAR));
	}
	/****************************************************************/
	
	private static long getLkTime(String hhmm, long start, long dayOffset)
	{
		try
		{
			// Turns HH:MM into epoch millis on the UTC day of start plus dayOffset days, with
			// seconds and millis set to zero; malformed or out-of-range input returns 0. For
			// example, 08:30 with dayOffset 1 gives 08:30:00.000 UTC on the next day.
			String[] toks = hhmm.split("[:]");
			if (toks.length != 2)
				return 0;
			
			int hour = Integer.valueOf(toks[0]);
			if (hour < 0 || hour >= 24)
				return 0;
			
			int min = Integer.valueOf(toks[1]);
			if (min < 0 || min >= 60)
				return 0;
			
			Calendar cal = AppUtils.getCalendar(start + dayOffset * 86400000L, TimeZone.getTimeZone("GMT"));
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/****************************************************************/
	
	private static long getLzTime(String timestamp)
	{
		try
		{
			// Parse 2019-06-06T17:10:00
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = sdf.parse(timestamp);	
			return date == null ? -1 : date.getTime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/****************************************************************/
	
	/** The countries whose AUP the app reads, in display order. */
	public static final String[] COUNTRY_CODES = {"LK", "LZ"};

	public static boolean isAupUsed()
	{
		// False only when both countries are switched off; startDownloading and start then start
		// no thread.
		return isUsed_Czech || isUsed_Slovak;
	}
	
	/****************************************************************/
	
	public static boolean isCountryAupActive(String countryCode)
	{
		// The match ignores case, so lk counts; any other code returns false.
		if (isUsed_Czech && countryCode.equalsIgnoreCase("LK"))
			return true;
		if (isUsed_Slovak && countryCode.equalsIgnoreCase("LZ"))
			return true;
		return false;
	}

	/****************************************************************/
	
	public static boolean isIsUsed_Czech()
	{
		return isUsed_Czech;
	}

	/****************************************************************/
	
	public static boolean isIsUsed_Slovak()
	{
		return isUsed_Slovak;
	}

	/****************************************************************/
	
	public static void loadPreferences(SharedPreferences prefs)
	{
		// Both switches default to true when unset. The four endpoints are rebuilt from the stored
		// or default server base plus fixed paths.
		isUsed_Czech = prefs.getBoolean("aupCzech", true);
		isUsed_Slovak = prefs.getBoolean("aupSlovak", true);
		String server = prefs.getString(SERVER_URL_KEY, "https://www.aup-data.example") + "/downloads/aup/";
		URL_LK_UUP = server + "lk/uup/uup_script.php";
		URL_LK_AUP = server + "lk/aup";
		URL_LZ_AUP = server + "lz/aup/sk_aup";
		URL_LZ_CREATE_FILE = server + "lz/aup/aup_script.php";
	}

	/****************************************************************/
	
	private static void logAups(NavDatabase fif, long dayOffset)
	{
		// A negative dayOffset logs every stored AUP. Otherwise only the day that starts at
		// Tools.getStartOfTodayTime plus dayOffset days is logged, ending one millisecond before
		// the next day starts.
		Aup[] AUPs;
		if (dayOffset < 0)
			AUPs = fif.getAllAups();
		else
		{
			long startTime = Tools.getStartOfTodayTime() + dayOffset * 86400000L;
			long endTime = startTime + 86400000L - 1;
			AUPs = fif.getAllAups(startTime, endTime);
		}
		if (AUPs == null)
		{
			Log.e("AAA", "logAups() Error");
			return;
		}
		Log.i("AAA", "AUP num = " + AUPs.length);
		for (int i = 0; i < AUPs.length; i++)
			Log.i("AAA", AUPs[i].toString());
	}
	
	/****************************************************************/
	
	private Aup parseLkLine(String line, long now, int dayOffset)
	{
		// Expects exactly five semicolon fields: code, lower limit, upper limit, start HH:MM and
		// end HH:MM. Any other count logs the line and returns null, which the caller counts as a
		// failed line. Spaces inside the code are removed.
		String[] toks = line.split("[;]");
		if (toks.length != 5)
		{
			log += "Column num <> 5: " + line + "\n";
			return null;
		}
		
		Aup aup = new Aup(1);
		aup.timeStamp = now;
		aup.code = toks[0].trim().replaceAll(" ", "");
		aup.countryCode = "LK";
		// Both times land on the same UTC day. With 22:00 and 02:00 the end falls before the
		// start, so the check below moves it a day later; equal times such as 00:00 and 00:00 span
		// 24 hours.
		aup.timeFrom = getLkTime(toks[3].trim(), now, dayOffset);
		aup.timeTo = getLkTime(toks[4].trim(), now, dayOffset);
		
		// End time not after start time: the period ends on the next day
		if (aup.timeFrom >= aup.timeTo)
			aup.timeTo += 86400000L;
		
		// A limit left at type 0 was not understood; the error log below reports it, but the
		// record is still returned and then judged by validate.
		fillAltitude(aup.lowerLimit, toks[1].trim(), -100000, 0);
		fillAltitude(aup.upperLimit, toks[2].trim(), 1000000, 0);
		
		if (aup.lowerLimit.type == 0 || aup.upperLimit.type == 0)
		{
			Log.e("AAA", toks[1] + ": " + aup.lowerLimit + "           " + toks[2] + ": " + aup.upperLimit);
		}
		return aup;
	}

	/****************************************************************/
	
	private Aup parseLzLine(String line, long now)
	{
		// Eight semicolon fields, of which only the first five are read: code, limits, and ISO
		// start and end timestamps. The LZ prefix is cut after spaces are removed, so LZ R1
		// becomes R1. Unlike LK there is no day wrap, and an unparsable time gives -1.
		String[] toks = line.split("[;]");
		if (toks.length != 8)
		{
			log += "Column num <> 8: " + line + "\n";
			return null;
		}
		
		Aup aup = new Aup(1);
		aup.timeStamp = now;
		aup.code = toks[0].trim().replaceAll(" ", "");
		aup.countryCode = "LZ";
		aup.timeFrom = getLzTime(toks[3].trim());
		aup.timeTo = getLzTime(toks[4].trim());
		if (aup.code.startsWith("LZ"))
			aup.code = aup.code.substring(2);
		
		fillAltitude(aup.lowerLimit, toks[1].trim(), -100000, 0);
		fillAltitude(aup.upperLimit, toks[2].trim(), 1000000, 0);
		
		if (aup.lowerLimit.type == 0 || aup.upperLimit.type == 0)
			Log.e("AAA", "Bad LZ AUP altitude " + aup.toString());
		Log.i("AAA", aup.toString());
		return aup;
	}

	/****************************************************************/
	
	private Result saveAupLkFileToDatabase(Context context, String file, int dayOffset)
	{
		// Splits on runs of CR and LF so blank lines drop out, skips the first line as a header,
		// and saves the remaining lines one by one with a shared now. Failed lines are collected;
		// the Result has code 2 with those lines, or code 0 when none failed.
		NavDatabase fif = new NavDatabase();
		StringBuffer errorLines = new StringBuffer(1024);

		if (fif.open(context, true))
		{
			long now = AppUtils.getUtcNowMillis();
			String[] lines = file.split("[\n\r]+");
			for (int i = 1; i < lines.length; i++)
				if (!saveLkAupLineToDatabase(fif, lines[i], now, dayOffset))
					errorLines.append(lines[i] + "\n");
			fif.close();
			String error = errorLines.toString();
			return error.isEmpty() ? new Result(0, "OK")
									: new Result(2, "Parse or database error. Some activated LK AUP(s) was not saved:\n" + error);
		}
		else
			return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
	}
	
	/****************************************************************/
	
	private Result saveAupLzFileToDatabase(Context context, String file)
	{
		// Same flow as the LK version, but without a day offset, because LZ rows carry full
		// timestamps.
		NavDatabase fif = new NavDatabase();
		StringBuffer errorLines = new StringBuffer(1024);

		if (fif.open(context, true))
		{
			long now = AppUtils.getUtcNowMillis();
			String[] lines = file.split("[\n\r]+");
			for (int i = 1; i < lines.length; i++)
				if (!saveLzAupLineToDatabase(fif, lines[i], now))
					errorLines.append(lines[i] + "\n");
			fif.close();
			String error = errorLines.toString();
			return error.isEmpty() ? new Result(0, "OK")
									: new Result(2, "Parse or database error. Some activated LZ AUP(s) was not saved:\n" + error);
		}
		else
			return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
	}
	
	/****************************************************************/
	
	private boolean saveLkAupLineToDatabase(NavDatabase fif, String line, long now, int dayOffset)
	{
		// False for an unparsable line, a record that fails validate, or a failed save.
		Aup aup = parseLkLine(line, now, dayOffset);
		if (aup != null && aup.validate(false))
			return fif.saveAup(aup);
		return false;
	}
	
	/****************************************************************/
	
	private boolean saveLkUupLineToDatabase(NavDatabase fif, String line, long now)
	{
		// UUP rows are parsed as LK rows for today and delete the matching stored record instead
		// of saving one.
		Aup aup = parseLkLine(line, now, 0);
		if (aup != null && aup.validate(false))
		{
			return fif.removeAup(aup);
		}
		return false;
	}
	
	/****************************************************************/
	
	private boolean saveLzAupLineToDatabase(NavDatabase fif, String line, long now)
	{
		Aup aup = parseLzLine(line, now);
		if (aup != null && aup.validate(false))
			return fif.saveAup(aup);
		return false;
	}
	
	/****************************************************************/
	
	private Result saveUupLkFileToDatabase(Context context, String file)
	{
		// Same header skip and error collection as the AUP files; here a failed line is one whose
		// record was not removed.
		NavDatabase fif = new NavDatabase();
		StringBuffer errorLines = new StringBuffer(1024);

		if (fif.open(context, true))
		{
			long now = AppUtils.getUtcNowMillis();
			String[] lines = file.split("[\n\r]+");
			for (int i = 1; i < lines.length; i++)
				if (!saveLkUupLineToDatabase(fif, lines[i], now))
					errorLines.append(lines[i] + "\n");
			fif.close();
			String error = errorLines.toString();
			return error.isEmpty() ? new Result(0, "OK")
									: new Result(2, "Parse or database error. Some UUP(s) was not removed:\n" + error);
		}
		else
			return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
	}
	
	/****************************************************************/
	
	public void onDestroy()
	{
		// Only clears the flag. A running loop stops at its next check or after its current sleep,
		// and getAupStatus then returns null.
		isActive = false;
	}
	
	/****************************************************************/
	
	public void startDownloading()
	{
		if (!AupHelper.isAupUsed())
			return;
		
		// This resets the flag so that a helper stopped earlier by onDestroy can restart.
		isActive = true;
		// Each call creates a new thread and stores it in downloadThread. The thread waits one
		// second, removes old AUPs, and then repeats rounds until isActive is false.
		downloadThread = new Thread()
		{
		    public void run()
		    {
		    	try	{ sleep(1000); }
		    	catch (InterruptedException e) {}

		    	NavDatabase.deleteOldAupsStatic();
		    	
		    	// onDestroy only stops the loop at the next check or after the current sleep,
		    	// because the thread is never interrupted.
		    	while (isActive)
		    	{
		    		// Each round starts with a fresh log and a fresh DownloadResult, so the sleep
		    		// time depends only on this round.
		    		log = "Downloading AUPs, " + AppUtils.formatUtcDateTime(AppUtils.getUtcNowMillis()) + " UTC" + "\n" + "\n";
		    		DownloadResult result = new DownloadResult();
		    		
		    		if (AupHelper.isIsUsed_Czech())
		    			downloadAupUupLK(context, result);
		    		if (!isActive)
		    			break;
		    		
		    		if (AupHelper.isIsUsed_Slovak())
		    			downloadAupUupLZ(context, result);
		    		if (!isActive)
		    			break;

		    		// Called without a null check, so this path needs the listener from the
		    		// DownloadListener constructor to be non-null.
		    		listener.onDownloadFinished();

				    log = log.trim();
		    		Log.w("AAA", log);
		    		AppUtils.writeTextFile(DataLocation.getTempDirectory(), LOG_FILENAME, log);
				    
		    		try
		            {
		            	// Sleeps 10, 30 or 60 minutes according to getSleepTime; an interrupt only
		            	// starts the next round sooner.
		            	sleep(result.getSleepTime());
		            }
		            catch (InterruptedException e) { }
		    	}
		    }
		};
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}

	/****************************************************************/
	
	public AupHelper(Context context, DownloadListener listener)
	{
		// The context is used for every database open and preference read; the listener is called
		// after each round.
		this.context = context;
		this.listener = listener;
	}
	
	/****************************************************************/
	
	public void downloadAupUupLK(Context context, DownloadResult result)
	{
		// Runs today, then tomorrow, then the UUP, so UUP removals happen after both AUP files are
		// saved.
		if (!AupHelper.isIsUsed_Czech())
		{
			log += "LK AUP is switched-off\n";
			return;
		}

		result.lkAupToday = downloadAndSaveAupForOneDayLK(context, 0, "Downloading LK AUP today");
		log += "\n";
			
		result.lkAupTomorrow = downloadAndSaveAupForOneDayLK(context, 1, "Downloading LK AUP tomorrow");
		log += "\n";
			
		result.lkUup = downloadAndSaveUup(context, "Downloading LK UUP");
	}
	
	/****************************************************************/
	
	public void downloadAupUupLZ(Context context, DownloadResult result)
	{
		// Only today's LZ file is fetched.
		if (!AupHelper.isIsUsed_Slovak())
		{
			log += "LZ AUP is switched-off\n";
			return;
		}
		
		result.lzAup = downloadAndSaveAupForLZ(context);
	}

	/**
	 * Label of an airspace's AUP state: not activated (or no records), activated now, or
	 * activated later by one of the records. The context is kept for the callers' signature.
	 */
	public static int getIconResource(Context context, boolean activated, AupRecord[] aups)
	{
		if (!activated || aups == null) return R.drawable.aup_inactive_label;
		long now = System.currentTimeMillis();
		boolean later = false;
		for (AupRecord r : aups) {
			// Intervals are half-open, so a record that ends exactly now is no longer active; the
			// first record covering now decides the result.
			if (r.timeFrom <= now && now < r.timeTo) return R.drawable.aup_active_label;
			if (r.timeFrom > now) later = true;
		}
		return later ? R.drawable.aup_later_label : R.drawable.aup_inactive_label;
	}

	/****************************************************************/

	/** Marks a log line as an error; NotamAupTimeDialog shows such lines in red. */
	public static final String ERROR_LINE_PREFIX = "{E}";

	/** AUP data cover the asked time. */
	public static final int STATUS_OK = 0;
	/** An AUP that should be published for the asked time was not downloaded. */
	public static final int STATUS_MISSING = 1;
	/** The asked time reaches days whose AUP is not published yet. */
	public static final int STATUS_NOT_PUBLISHED = 4;
	/** The country's AUP is not used. */
	public static final int STATUS_NOT_USED = -1;

	/**
	 * Dividing epoch millis by this gives the UTC day numbers stored in downloadedDays.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Last helper built with the AupListener constructor; each such construction replaces it.
	 */
	private static AupHelper instance = null;
	/** UTC day numbers whose AUP was downloaded, per country code. */
	private static final java.util.HashMap<String, java.util.HashSet<Long>> downloadedDays = new java.util.HashMap<>();
	/**
	 * Called after every update round when set.
	 */
	private AupListener changeListener = null;

	public AupHelper(Context context, AupListener changeListener)
	{
		// Passes no DownloadListener to the first constructor, so update skips that callback.
		this(context, (DownloadListener) null);
		this.changeListener = changeListener;
		instance = this;
	}

	/** The helper the refresh thread runs, null before it was made. */
	public static AupHelper getInstance()
	{
		return instance;
	}

	/** Starts the thread that keeps the AUPs downloaded. */
	public void start()
	{
		// Sets isActive even when no country is used, although no thread starts in that case.
		isActive = true;
		if (isAupUsed())
			new AupRefreshThread(this).start();
	}

	/** Called by the refresh thread before its first round. */
	public void init()
	{
		// Reads preferences first so the switches and endpoints are in place before any round
		// runs.
		loadPreferences(androidx.preference.PreferenceManager.getDefaultSharedPreferences(context));
		NavDatabase.deleteOldAupsStatic();
		// The days whose plans are still stored count as downloaded until the first round.
		NavDatabase fif = new NavDatabase();
		// Seeds downloadedDays from the start day of each stored record, so ranges already covered
		// by stored plans report OK before the first round; if the open fails, the map is left as
		// it was.
		if (fif.open(context, false))
		{
			Aup[] stored = fif.getAllAups();
			fif.close();
			synchronized (downloadedDays)
			{
				for (int i = 0; stored != null && i < stored.length; i++)
				{
					java.util.HashSet<Long> days = downloadedDays.get(stored[i].countryCode);
					if (days == null)
						downloadedDays.put(stored[i].countryCode, days = new java.util.HashSet<>());
					// Only the day of the record's start is marked; a record that runs past
					// midnight does not mark the next day.
					days.add(stored[i].timeFrom / DAY);
				}
			}
		}
	}

	public boolean isRunning()
	{
		return isActive;
	}

	/** Downloads a round of AUPs and tells which came in; null once the helper is stopped. */
	public AupStatus getAupStatus()
	{
		return isActive ? update() : null;
	}

	/** One download round of the used countries; the log is saved to the temp file. */
	public AupStatus update()
	{
		// One round that always writes the log and calls any listeners that are set, and records
		// successful days for the status checks.
		AupStatus status = new AupStatus(0);
		log = "Downloading AUPs, " + AppUtils.formatUtcDateTime(AppUtils.getUtcNowMillis()) + " UTC" + "\n" + "\n";
		DownloadResult result = new DownloadResult();
		if (isIsUsed_Czech())
			downloadAupUupLK(context, result);
		if (isIsUsed_Slovak())
			downloadAupUupLZ(context, result);
		status.lkAupToday = result.lkAupToday;
		status.lkAupTomorrow = result.lkAupTomorrow;
		status.lkUup = result.lkUup;
		status.lzAup = result.lzAup;
		// LK today and tomorrow and LZ today are marked only when they succeed; a successful UUP
		// marks nothing.
		if (result.lkAupToday)
			markDownloaded("LK", 0);
		if (result.lkAupTomorrow)
			markDownloaded("LK", 1);
		if (result.lzAup)
			markDownloaded("LZ", 0);
		// Adds the error line when LK today, the UUP or LZ failed; a failed LK tomorrow on its own
		// does not add it.
		if ((isIsUsed_Czech() && !(result.lkAupToday && result.lkUup)) || (isIsUsed_Slovak() && !result.lzAup))
			log += ERROR_LINE_PREFIX + "Some AUP data could not be downloaded\n";
		log = log.trim();
		AppUtils.writeTextFile(DataLocation.getTempDirectory(), LOG_FILENAME, log);
		if (changeListener != null)
			changeListener.onChanged();
		if (listener != null)
			listener.onDownloadFinished();
		return status;
	}

	/**
	 * Stores today's UTC day number plus dayOffset. The set ignores duplicates, so repeated rounds
	 * add nothing new, and nothing shown here removes entries.
	 */
	private static void markDownloaded(String countryCode, int dayOffset)
	{
		synchronized (downloadedDays)
		{
			java.util.HashSet<Long> days = downloadedDays.get(countryCode);
			if (days == null)
				downloadedDays.put(countryCode, days = new java.util.HashSet<>());
			days.add(AppUtils.getUtcNowMillis() / DAY + dayOffset);
		}
	}

	/** Days after today (UTC) whose AUP the country publishes: LK also tomorrow's, LZ only today's. */
	private static int publishedDaysAhead(String countryCode)
	{
		return countryCode.equalsIgnoreCase("LK") ? 1 : 0;
	}

	public static boolean isLkActive()
	{
		return isUsed_Czech;
	}

	public static boolean isLzActive()
	{
		return isUsed_Slovak;
	}

	/** No EP AUP is downloaded by this helper. */
	public static boolean isEpActive()
	{
		return false;
	}

	/**
	 * Same as isLkActive; no time-of-day check is made.
	 */
	public static boolean isLkAupTime()
	{
		return isLkActive();
	}

	public static boolean isLzAupTime()
	{
		return isLzActive();
	}

	public static boolean isEpAupTime()
	{
		return isEpActive();
	}

	/** Codes of the countries whose AUP is used, in display order. */
	public static java.util.ArrayList<String> getCountryCodes()
	{
		java.util.ArrayList<String> codes = new java.util.ArrayList<>();
		for (String code : COUNTRY_CODES)
			if (isCountryAupActive(code))
				codes.add(code);
		return codes;
	}

	/**
	 * STATUS_OK when the country's AUP of every UTC day from..to was downloaded, STATUS_MISSING when
	 * one that is already published is missing, else STATUS_NOT_PUBLISHED.
	 */
	public static int getCountryStatus(String countryCode, long from, long to)
	{
		// Works on UTC day numbers. For LK, today T and tomorrow T+1 count as published. For a
		// range over T..T+2 with T and T+1 downloaded, T+2 is past lastPublished and gives
		// STATUS_NOT_PUBLISHED, while a missing T returns STATUS_MISSING at once. Days before
		// today are skipped, so a range wholly in the past gives STATUS_OK.
		long today = AppUtils.getUtcNowMillis() / DAY;
		long lastPublished = today + publishedDaysAhead(countryCode);
		int status = STATUS_OK;
		synchronized (downloadedDays)
		{
			// Upper-cased so lookups match the LK and LZ keys used when days are stored.
			java.util.HashSet<Long> days = downloadedDays.get(countryCode.toUpperCase(Locale.US));
			for (long day = Math.max(from / DAY, today); day <= to / DAY; day++)
			{
				if (days != null && days.contains(day))
					continue;
				if (day > lastPublished)
					status = STATUS_NOT_PUBLISHED;
				else
					return STATUS_MISSING;
			}
		}
		return status;
	}

	/** The country's status, STATUS_NOT_USED when its AUP is not used. */
	public static int getAupStatus(String countryCode, long from, long to)
	{
		// A null code counts as not used instead of throwing.
		if (countryCode == null || !isCountryAupActive(countryCode))
			return STATUS_NOT_USED;
		return getCountryStatus(countryCode, from, to);
	}

	/** The worst status of the used countries for the range; now when range is null. */
	public static int getStatus(gps.ils.vor.glasscockpit.data.TimeRange range)
	{
		// A STATUS_MISSING from any used country is returned at once. Otherwise any non-OK status,
		// which here can only be STATUS_NOT_PUBLISHED, is kept. With no country in use the result
		// is STATUS_OK.
		long now = AppUtils.getUtcNowMillis();
		long from = range == null ? now : range.from;
		long to = range == null ? now : range.to;
		int status = STATUS_OK;
		for (String code : getCountryCodes())
		{
			int s = getCountryStatus(code, from, to);
			if (s == STATUS_MISSING)
				return s;
			if (s != STATUS_OK)
				status = s;
		}
		return status;
	}
}
