/*
 * Decides whether to show an advertisement and, when it does, fills the instance with an id,
 * title, notes, link and download link read from a small text file fetched over HTTPS.
 * shouldShowAdvertisement reads the launch count and last finish time from default shared
 * preferences, then checks the network, downloads the file, parses five "key#value" lines and
 * rejects ids that preferences mark as disabled. The getters return what that parse stored, or -1
 * and empty strings before any fetch.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;

import java.util.Calendar;
import java.util.TimeZone;

public class AdvertisementInfo {
    private static final String LINK_DIRECTORY = "https://www.app-vendor.example/downloads/helper_advertisment";
    private static final String INFO_FILE_NAME = "basic1.info";
    /** Folder of the advertisement file (scheme, host, port, path); the vendor's unless set. */
    public static final String SERVER_URL_KEY = "AdvertisementInfo.serverUrl";
    private static final int NO_ADVERTISMENT_NUM = 3;
    private static final long MAX_CHECK_TIME = 1000L;
    private int mID;
    private String mDownloadLink;
    private String mLink;
    private String mNotes;
    private String mTitle;

    public AdvertisementInfo() {
        super();
        this.mID = -1;
        this.mTitle = "";
        this.mNotes = "";
        this.mLink = "";
        this.mDownloadLink = "";
    }

    /**
     * Returns the trimmed text between the first and second '#', so "Title # Hello" gives "Hello".
     * With no text after a '#', a null input or any other exception, the result is "".
     */
    public static String parseValue(final String s) {
        try {
            return s.split("#")[1].trim();
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final String getDownloadLink() {
        return this.mDownloadLink;
    }

    public final int getId() {
        return this.mID;
    }

    public final String getLink() {
        return this.mLink;
    }

    public final String getNotes() {
        return this.mNotes;
    }

    public final String getTitle() {
        return this.mTitle;
    }

    /**
     * Returns true only if all of these hold: more than 3 launches, a stored finish time at least
     * 10 s old, an available network, a non-empty download with at least five lines, a clean
     * parse, an id not disabled, and all of it within 1000 ms of elapsedRealtime. The fields are
     * set as a side effect even when the final answer is false.
     */
    public final boolean shouldShowAdvertisement(final Context context) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getInt("LaunchCount", 0) > 3) {
            // Compares the current UTC wall-clock millis with "ApplicationFinishTime"; if none was
            // stored, the default 0 makes the difference large, so the check passes.
            if ((Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("ApplicationFinishTime", 0L)) < 10000L) {
                return false;
            }
            // Every step of the check has to finish within the time limit
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            if (DownloadNavDatabase.isNetworkAvailable(context)) {
                if (SystemClock.elapsedRealtime() - elapsedRealtime < 1000L) {
                    // The folder comes from preferences under SERVER_URL_KEY, falling back to
                    // LINK_DIRECTORY; an empty result means no advertisement.
                    final String downloadTextHttps = AppUtils.downloadTextHttps(preferences.getString(SERVER_URL_KEY, LINK_DIRECTORY), INFO_FILE_NAME);
                    if (downloadTextHttps.length() <= 0) {
                        return false;
                    }
                    if (SystemClock.elapsedRealtime() - elapsedRealtime < 1000L) {
                        // Splits on LF or CRLF; the first five lines are id, title, notes, link
                        // and download link in that order, and any further lines are ignored.
                        final String[] split = downloadTextHttps.split("\\r?\\n");
                        if (split.length < 5) {
                            return false;
                        }
                        try {
                            // The id and link are split inline instead of through parseValue, so a
                            // missing value or a non-numeric id throws and rejects the
                            // advertisement. A missing title, notes or download link only becomes
                            // "".
                            this.mID = Integer.valueOf(split[0].split("#")[1].trim());
                            this.mTitle = parseValue(split[1]);
                            this.mNotes = parseValue(split[2]);
                            this.mLink = split[3].split("#")[1].trim();
                            this.mDownloadLink = parseValue(split[4]);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            return false;
                        }
                        // A true flag under the per-id key, e.g. "DisabledAdvertismentID7" for id
                        // 7, suppresses that advertisement.
                        if (preferences.getBoolean("DisabledAdvertismentID" + this.mID, false)) {
                            return false;
                        }
                        // The time limit is checked again here, so a slow download still gives
                        // false after the fields were filled.
                        return SystemClock.elapsedRealtime() - elapsedRealtime < 1000L;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
