/*
 * Downloads a line-based key=value info file from a configurable server folder and applies its
 * entries. It records the published version code and name, passes NOTAM credentials and a map
 * NOTAM age limit to NotamFaaHelper, and collects free zones. loadInfo drives the rest: it calls
 * parseFreeZone for each freeZone line, then saveFreeZones to store the zones as JSON in the
 * default shared preferences.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class InfoChecker {

    private static final String INFO_DIR = "https://www.app-vendor.example/downloads/info";
    private static final String INFO_FILE_NAME = "fif.info";
    /** Folder of the info file (scheme, host, port, path); the vendor's unless set. */
    public static final String SERVER_URL_KEY = "InfoChecker.serverUrl";

    private static final String KEY_FREE_ZONE_JSON = "InfoChecker.freeZoneJson";

    /**
     * Zero means no version was read or it failed to parse, and isNewerVersion then reports false.
     */
    private int versionCode = 0;
    private String versionName = "";
    private ArrayList<FreeZone> freeZones = new ArrayList<>(3);

    public boolean isNewerVersion(Context context) {
        if (versionCode == 0) return false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The installed version code; an update is reported only when the downloaded code is
            // strictly greater.
            int currentVersion = pi.versionCode;
            return (versionCode > currentVersion);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class FreeZone {
        public String name = "";
        public String title = "";
        public String text = "";
        public String expireDate = "";
        public String coordString = "";

        public FreeZone() {
        }

        /**
         * Reads expireDate as three dot-separated integers, day then month then year, and returns
         * 23:59:59 of that day in the default time zone. Any other shape or a non-numeric part
         * yields 0.
         */
        public final long expireTimeMillis() {
            try {
                String[] datePart = expireDate.split("[.]");
                if (datePart.length != 3) return 0;
                int day = Integer.valueOf(datePart[0]);
                int month = Integer.valueOf(datePart[1]);
                int year = Integer.valueOf(datePart[2]);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                return calendar.getTimeInMillis();
            }
            catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Expects at least six semicolon-separated fields: name, title, text, expiry date, an unused
     * fifth field and the coordinate string. A zone is silently dropped when its name or
     * coordinates are empty or its expiry does not parse.
     */
    public final void parseFreeZone(String line) {
        String[] values = line.split(";");
        if (values.length < 6) return;
        FreeZone freeZone = new FreeZone();
        freeZone.name = values[0];
        freeZone.title = values[1];
        freeZone.text = values[2];
        freeZone.expireDate = values[3];
        freeZone.coordString = values[5];
        if (freeZone.name.isEmpty() || freeZone.coordString.isEmpty() || freeZone.expireTimeMillis() <= 0)
            return;
        freeZones.add(freeZone);
    }

    public final void saveFreeZones(Context context) {
        // An empty string is stored when there are no zones or serialization fails, so a previous
        // list is overwritten rather than kept.
        String json = "";
        if (!freeZones.isEmpty()) {
            try {
                GsonBuilder config = new GsonBuilder();
                config.serializeSpecialFloatingPointValues();
                json = config.create().toJson(freeZones);
                if (json == null || json.isEmpty()) json = "";
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(KEY_FREE_ZONE_JSON, json).commit();
    }

    public final boolean loadInfo(Context context) {
        try {
            // The server folder comes from SERVER_URL_KEY and falls back to the built-in folder.
            // An empty or missing download returns false without touching the stored zones.
            String result = AppUtils.downloadTextHttps(PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_KEY, INFO_DIR), INFO_FILE_NAME);
            if (result == null || result.isEmpty()) return false;
            String[] lines = result.split("[\n\r]+");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("//")) continue;
                if (lines[i].startsWith(" //")) continue;
                // The line is split at every '=', so only the text between the first and second
                // '=' is used as the value. The key must match exactly, with no surrounding
                // spaces.
                String[] cells = lines[i].split("[=]");
                if (cells.length < 2) continue;
                switch (cells[0]) {
                    case "versionCode" :
                        try {
                            versionCode = Integer.valueOf(cells[1].trim());
                        }
                        catch (NumberFormatException e) {
                            e.printStackTrace();
                            versionCode = 0;
                        }
                        break;
                    case "versionName" : versionName = cells[1].trim(); break;
                    case "faaNotamClientId" : NotamFaaHelper.setDefaultClientId(context, cells[1]); break;
                    case "faaNotamClientSecret" : NotamFaaHelper.setDefaultClientSecret(context, cells[1]); break;
                    case "maxMapNotamAgeMillis" : {
                        try {
                            long value = Long.valueOf(cells[1]);
                            // Values below one hour (3,600,000 ms) are raised to one hour before
                            // being applied and persisted; a non-numeric value is ignored.
                            if (value < 3600_000) value = 3600_000;
                            NotamFaaHelper.maxMapNotamAgeMillis = value;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            prefs.edit().putLong("NotamFaaHelper.maxMapNotamAgeMillis", NotamFaaHelper.maxMapNotamAgeMillis).apply();
                        }
                        catch (Exception ex) {
                        }
                        break;
                    }
                    case "freeZone" : parseFreeZone(cells[1]); break;
                }
            }
            // Runs after every successful download, even when the file had no freeZone lines, in
            // which case an empty string is stored.
            saveFreeZones(context);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
