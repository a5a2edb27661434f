/*
 * Decides whether a remote promotion may be shown and, if so, loads its id, title, notes and two
 * links from a small text file downloaded over HTTPS. isAdvertismentReadyForDisplaying first runs
 * cheap checks (launch count, time since last launch, connectivity), then downloads and parses the
 * file, rechecking a one-second budget between steps. The parsed values stay in the instance
 * fields that the getters return, so callers should read them only after a true result. A
 * promotion the user has dismissed is remembered per id in default shared preferences through
 * disableId.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;

public class ExternalAdvertisment {
    private static final String LINK_DIRECTORY = "https://www.downloads-host.example/downloads/helper_advertisment";
    private static final String INFO_FILE_NAME = "basic1.info";
    private static final int NO_ADVERTISMENT_NUM = 3;
    private static final long MAX_CHECK_TIME = 1000;
    private int mID = -1;
    private String mTitle = "";
    private String mNotes = "";
    private String mLink = "";
    private String mDownloadLink = "";

    /**
     * Returns the trimmed text between the first and second '#', e.g. "Title # Hello #x" gives
     * "Hello"; a line without '#' makes index 1 throw and yields "".
     */
    private String extractDataFromLine(String line)
        {
        try
            {
            String[] fields = line.split("#");
            return fields[1].trim();
            }
        catch(Exception e)
            {
            }
        return "";
        }

    /**
     * True while less than MAX_CHECK_TIME milliseconds have passed since start; elapsedRealtime
     * keeps counting in deep sleep and ignores wall-clock changes.
     */
    private boolean testTime(long start)
        {
        return SystemClock.elapsedRealtime() - start < MAX_CHECK_TIME;
        }

    private static String getIDKey(int id)
        {
        return "DisabledAdvertismentID" + id;
        }
    private boolean isIdDisabled(SharedPreferences sp, int id)
        {
        boolean res = sp.getBoolean(getIDKey(id), false);
        return res;
        }
    /**
     * Uses commit, which writes synchronously, so the flag is stored when this returns.
     */
    public static void disableId(Context context, int id)
        {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(getIDKey(id), true);
        ed.commit();
        }

    public String getDownloadLink()
        {
        return mDownloadLink;
        }

    public int getId()
        {
        return mID;
        }

    public String getLink()
        {
        return mLink;
        }

    public String getNotes()
        {
        return mNotes;
        }

    public String getTitle()
        {
        return mTitle;
        };

    public boolean isAdvertismentReadyForDisplaying(Context context)
        {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With NO_ADVERTISMENT_NUM at 3, stored counts 0 through 3 show nothing; a count of 4 is
        // the first that passes.
        int launchCount = prefs.getInt("LaunchCount", 0);
        if(launchCount <= NO_ADVERTISMENT_NUM)
            {
            return false;
            }
        long timeFromLast = FIFActivity.getTimeFromLastLaunch(context);
        if(timeFromLast < 10000) // first advertisment must be at least 10 seconds after launch
            {
            return false;
            }
        // The one-second budget starts here, so the launch-count and launch-time checks above do
        // not count against it.
        long startTime = SystemClock.elapsedRealtime();

        if( ! DownloadNavDatabase.checkInternetConnection(context) )
            {
            return false;
            }
        if( ! testTime(startTime))
            {
            return false;
            }

        String content = Tools.downloadFileToStringHttps(LINK_DIRECTORY, INFO_FILE_NAME);
        if(content.length() <= 0)
            {
            return false;
            }
        if( ! testTime(startTime))
            {
            return false;
            }

        // Splits on LF or CRLF; all five lines read below must be present or nothing is parsed.
        String[] lines = content.split("\\r?\\n");
        if(lines.length < 5)
            {
            return false;
            }

        // Lines are read in fixed order: id, title, notes, link, download link. Id and link are
        // split directly, so a missing '#' or a non-numeric id throws and rejects the whole file.
        // Title, notes and download link fall back to "" instead. Fields assigned before a failure
        // keep their new values.
        try
            {
            String[] lineFn;
            int pos = 0;

            lineFn = lines[pos++].split("#");
            mID = Integer.valueOf(lineFn[1].trim());
            mTitle = extractDataFromLine(lines[pos++]);
            mNotes = extractDataFromLine(lines[pos++]);
            mLink = lines[pos++].split("#")[1].trim();
            mDownloadLink = extractDataFromLine(lines[pos++]);
            }
        catch(Exception e)
            {
            e.printStackTrace();
            return false;
            }

        // Checked after parsing because the id comes from the file; a disabled id suppresses the
        // promotion even when everything else succeeded.
        if(isIdDisabled(prefs, mID))
            {
            return false;
            }
        if( ! testTime(startTime))
            {
            return false;
            }

        return true;
        }
}
