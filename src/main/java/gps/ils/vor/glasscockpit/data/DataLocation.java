/*
 * Keeps the app's data roots in static state and builds every data, map, document and database
 * path from the active root. onCreate resets the roots and reads the external-storage flag. On
 * first launch it also stores INTERNAL in place of FIF_DEFAULT. loadDataLocationFromPref then
 * reads the chosen type and user path, fills the four roots, picks the document folder names and
 * creates the sounds folder. Path getters called before that run get "" as the root and return
 * paths starting with "/". switchDatabaseForImport and switchDatabaseForNormalUse copy the main
 * database to a temp file and back, redirecting getDatabaseFileName in between.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class DataLocation {

    /**
     * FIF_DEFAULT, USER_DEFINED, INTERNAL and EXTERNAL double as indices into dataRootLocations.
     */
    public static final int FIF_DEFAULT = 0;
    public static final String PATH_TYPE_KEY = "DataFolderType";
    public static final String PATH_KEY = "ApplicationPath";

    public static final int USER_DEFINED = 1;

    public static final int INTERNAL = 2;
    public static final int EXTERNAL = 3;

    /**
     * getDocDirectory treats any value other than DOC_SYSTEM as the user folder.
     */
    public static final int DOC_USER = 1;
    public static final int DOC_SYSTEM = 2;

    public static final String SD_DIRECTORY = "GPS_ILS_VOR";
    public static final String PDF_NAME = "PDF";
    public static final String PDF_SYSTEM_NAME = "PDF_system";
    public static final String DOC_NAME = "Documents";
    public static final String DOC_SYSTEM_NAME = "Documents_system";

    public static final String MAP_DIRECTORY = "Maps";
    public static final String WEATHER_DIRECTORY = "Weather";
    public static final String ELEV_DATA_DIR = "ElevationData";
    public static final String DATABASE_DIR = "Database";
    public static final String SOUND_DIRECTORY = "Sounds";
    public static final String ROUTE_TEMPLATES = "Templates/Routes";
    public static final String TEMPLATES = "Templates";
    public static final String SECOND_60_DIR = "60second";
    public static final String SECOND_30_DIR = "30second";
    public static final String SECOND_9_DIR = "9second";
    private static final String HELPER_VIEW_DIR = "Helper";
    private static final String RMAP_DIRECTORY = "RMapSQLite";
    private static final String MBTILES_DIRECTORY = "MBTiles";
    private static final String WEATHER_TILE_SERVER_DIRECTORY = "WeatherTileServers";
    private static final String MAP_ASSETS_CACHE = "MapAssetsCache";
    private static final String GOOGLE_DISK_RESTORE_DIR = "GoogleDiskData";

    /**
     * This folder is appended to storage roots in fillPaths. getInternalStorageRoot and
     * getExternalStorageRoot split it off again.
     */
    public static String ANDROID_DATA_FOLDER = "Android/data/gps.ils.vor.glasscockpit/files";

    // Indexed by FIF_DEFAULT, USER_DEFINED, INTERNAL, EXTERNAL
    private static final String []dataRootLocations = {"", "", "", ""};
    /**
     * Read from preferences in loadDataLocationFromPref. A value outside 0 to 3 makes
     * getRootDataLocation throw ArrayIndexOutOfBoundsException.
     */
    private static int dataLocationType = 0;

    /**
     * While true, getDatabaseFileName returns the temp copy under the INTERNAL root.
     */
    private static boolean useTempDatabaseDir = false;
    /**
     * Read in onCreate. When false, fillPaths never probes removable storage.
     */
    private static boolean checkExternalStorage = true;

    /**
     * Old folder names stay in use until fillDocsFolderNames checks the disk.
     */
    public static String docSystemFolderName = PDF_SYSTEM_NAME;
    public static String docUserFolderName = PDF_NAME;

    /**
     * The readme is written only when the sounds folder is first created, so an existing folder
     * and its files are left alone. Failures are printed and ignored.
     */
    public static void createDirectories() {
        try {
            String dirPath = getSoundDirectory();
            File d = new File(dirPath);
            if (!d.exists()) {
                d.mkdirs();
                saveMp3Info(dirPath);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fillDocsFolderNames() {
        docSystemFolderName = getDocFolderName(PDF_SYSTEM_NAME, DOC_SYSTEM_NAME);
        docUserFolderName = getDocFolderName(PDF_NAME, DOC_NAME);
    }

    /**
     * FIF_DEFAULT and USER_DEFINED share one root: the saved path, or the default folder on
     * primary storage when none is saved. INTERNAL and EXTERNAL depend on what storage is mounted
     * and writable.
     */
    private static void fillPaths(Context context, String dataPath) {

        String externalAppPath = "";
        boolean externalStorageAvailable = false, externalStorageRemovable = false;
        boolean externalStorageWriteable = false, removableStorageAvailable = false;
        // The result is discarded. The platform creates the app's external files directory on this
        // call if it is missing.
        context.getExternalFilesDir(null);
        if (dataPath.length() == 0)  {
            dataRootLocations[0] = getDataDefaultDirectory();
            dataRootLocations[1] = getDataDefaultDirectory();
        }
        else {
            dataRootLocations[0] = dataPath;
            dataRootLocations[1] = dataPath;
        }
        String internalAppPath = "";
        try {
            internalAppPath = context.getFilesDir().getAbsolutePath();
        } catch (Exception e) {}
        String removableStoragePath = "";
        // Removable storage counts as available only when its root can be listed, that is when
        // listFiles returns non-null.
        if (checkExternalStorage) {
            try {
                removableStoragePath = getRemovableStorage(context);
                if (removableStoragePath.length() > 0) {
                    File f = new File(removableStoragePath);
                    File[] files = f.listFiles();
                    if (files != null)
                        removableStorageAvailable = true;
                }
            } catch (Exception e) {}
        }
        try {
            externalAppPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if ((externalAppPath != null) && (externalAppPath.length() > 0)) {
                externalStorageAvailable = true;
                externalStorageRemovable = Environment.isExternalStorageRemovable();
                String state = Environment.getExternalStorageState();
                // Only MEDIA_MOUNTED is writable. Read-only media keeps the path but is skipped
                // below, and any other state clears it.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    externalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // We can only read the media
                    externalStorageWriteable = false;
                } else {
                    // Something else is wrong. It may be one of many other states, but all we need
                    //  to know is we can neither read nor write
                    externalStorageAvailable = externalStorageWriteable = false;
                    externalAppPath = "";
                }
            }
            else
                externalStorageAvailable = false;
        } catch (Exception e) {}

        // Defaults: INTERNAL is the app's private files directory and EXTERNAL is empty.
        dataRootLocations[INTERNAL] = internalAppPath;
        dataRootLocations[EXTERNAL] = "";

        // With primary root P and card root S, and P non-removable and writable, the result is
        // INTERNAL = P/ANDROID_DATA_FOLDER and EXTERNAL = S/ANDROID_DATA_FOLDER. If P itself is
        // removable, it becomes EXTERNAL instead.
        if (externalStorageAvailable && externalStorageWriteable) {
            if (externalStorageRemovable)
                dataRootLocations[EXTERNAL] = externalAppPath + "/" + ANDROID_DATA_FOLDER;
            else {
                dataRootLocations[INTERNAL] = externalAppPath + "/" + ANDROID_DATA_FOLDER;
                if (removableStorageAvailable)
                    dataRootLocations[EXTERNAL] = removableStoragePath + "/" + ANDROID_DATA_FOLDER;
            }
        }
        else if (removableStorageAvailable)
            dataRootLocations[EXTERNAL] = removableStoragePath + "/" + ANDROID_DATA_FOLDER;
    }

    public static String getCountryCodeDatabasePath() {
        return getDatabaseDirectory() + "/fir.db";
    }

    public static String getDataDefaultDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+SD_DIRECTORY;
    }

    public static int getDataLocationType() {
        return dataLocationType;
    }

    public static int getDataLocationType(SharedPreferences pref) {
        return pref.getInt(PATH_TYPE_KEY, FIF_DEFAULT);
    }

    public static String getDatabaseDirectory() {
        return getRootDataLocation() + "/" + DATABASE_DIR;
    }

    /**
     * The temp copy always lives under the INTERNAL root, whatever root is active.
     */
    public static String getDatabaseFileName() {
        if (useTempDatabaseDir)
            return getTempDatabaseName();
        else
            return getRootDataLocation() + "/" + DATABASE_DIR + "/gpsilsvor.db";
    }

    public static String getDefaultPath(SharedPreferences pref) {
        return pref.getString(PATH_KEY, "");
    }

    public static String getDocDirectory(int type) {
        if (type != DOC_SYSTEM)
            return getRootDataLocation() + "/" + docUserFolderName;
        else
            return getRootDataLocation() + "/" + docSystemFolderName;
    }

    /**
     * Returns newPath when that folder exists. Otherwise an existing old folder is renamed to it,
     * and oldPath is returned if the rename fails. When neither folder exists, newPath is
     * returned.
     */
    private static String getDocFolderName(String oldPath, String newPath) {
        File newDir = new File(getRootDataLocation() + "/" + newPath);
        if (!newDir.exists()) {
            File oldDir = new File(getRootDataLocation() + "/" + oldPath);
            if (oldDir.exists()) {
                if (!oldDir.renameTo(newDir))
                    return oldPath;
            }
        }
        return newPath;
    }

    public static String getElevDataDirectory3() {
        return getRootDataLocation() + "/" + ELEV_DATA_DIR;
    }

    public static String getElevDataDirectory30() {
        return getRootDataLocation() + "/" + ELEV_DATA_DIR + "/" + SECOND_30_DIR;
    }

    public static String getElevDataDirectory60() {
        return getRootDataLocation() + "/" + ELEV_DATA_DIR + "/" + SECOND_60_DIR;
    }

    public static String getElevDataDirectory9() {
        return getRootDataLocation() + "/" + ELEV_DATA_DIR + "/" + SECOND_9_DIR;
    }

    public static String getExternalStorageRoot() {
        if (TextUtils.isEmpty(dataRootLocations[EXTERNAL]))
            return "";
        // Splitting at "/"+ANDROID_DATA_FOLDER keeps the volume root. A root without that suffix
        // comes back whole.
        String []parts = dataRootLocations[EXTERNAL].split("/" + ANDROID_DATA_FOLDER);
        return parts[0];
    }

    public static String getFlightPlanFileName() {
        return getDatabaseDirectory() + "/flight_plans.db";
    }

    /**
     * Returns "" only if an exception is thrown. The path is returned even when mkdirs creates
     * nothing.
     */
    public static String getGoogleDiskRestoreDir() {
        try {
            File d = new File(getRootDataLocation() + "/Temp/" + GOOGLE_DISK_RESTORE_DIR);
            d.mkdirs();
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return getRootDataLocation() + "/Temp/" + GOOGLE_DISK_RESTORE_DIR;
    }

    public static String getInternalStorageRoot() {
        if (TextUtils.isEmpty(dataRootLocations[INTERNAL]))
            return "";
        // INTERNAL may be the app's private files dir, with no suffix to strip, and is then
        // returned unchanged.
        String []parts = dataRootLocations[INTERNAL].split("/" + ANDROID_DATA_FOLDER);
        return parts[0];
    }

    public static String getLogBookFileName() {
        return getDatabaseDirectory() + "/logbook.db";
    }

    public static String getMBTilesDirectory() {
        return getMapRootDirectory() + "/" + MBTILES_DIRECTORY;
    }

    public static String getMapAssetsCacheDirectory() {
        return getMapRootDirectory() + "/" + MAP_ASSETS_CACHE;
    }

    public static String getMapDirectory(String fileName) {
        // A case-insensitive "mbtiles" ending selects the MBTiles folder. Every other file goes to
        // the RMap folder.
        if (fileName.toLowerCase().endsWith("mbtiles"))
            return getMBTilesDirectory();
        return getRMapDirectory();
    }

    public static String getMapRootDirectory() {
        return getRootDataLocation() + "/" + MAP_DIRECTORY;
    }

    public static String getMetarTafFileName() {
        return getWeatherDirectory() + "/metarsTafsRev08.db";
    }

    public static String getNotamFaaDatabaseFileName() {
        return getDatabaseDirectory() + "/notam_faa_v12.db";
    }

    public static String getNotamIcaoIntDatabaseFileName() {
        return getDatabaseDirectory() + "/notam.db";
    }

    public static String getPlateIcaoDirectory(String country, String icao, int docType) {
        String countryCode = country;
        // With no country given, the code comes from the ICAO identifier. If none is found the
        // method returns "", so callers must check for an empty path before using it.
        if (country.isEmpty()) {
            countryCode = NavItem.getCountryCodeFromIcao(icao);
            if (countryCode.length() == 0)
                return "";
        }
        return getDocDirectory(docType) + "/" + countryCode + "/" + icao;
    }

    public static String getRMapDirectory() {
        return getMapRootDirectory() + "/" + RMAP_DIRECTORY;
    }

    /**
     * API 23 and above query the platform's external cache dirs. Older versions read the
     * SECONDARY_STORAGE environment variable.
     */
    public static String getRemovableStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return getRemovableStorageMarshmallow(context);
        else
            return getRemovableStorageBellowMarshmallow();
    }

    public static String getRemovableStorageBellowMarshmallow() {
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        if ((secondaryStorages != null) && (secondaryStorages != "") && (!TextUtils.isEmpty(secondaryStorages))) {
            // The variable holds a colon-separated list, and the first entry that is an existing
            // directory wins.
            String[] storages = secondaryStorages.split(":");
            for (String storage : storages) {
                File file = new File(storage);
                if (file.isDirectory()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    public static String getRemovableStorageMarshmallow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final File[] files = context.getExternalCacheDirs();

            // The first removable cache dir is cut before "/Android" to leave its volume root.
            for (File file : files) {
                if (Environment.isExternalStorageRemovable(file)) {
                    String path = file.getPath().split("/Android")[0];
                    return path;
                }
            }
        }
        return "";
    }

    /**
     * Depends on dataLocationType and the roots set by loadDataLocationFromPref.
     */
    public static String getRootDataLocation() {
        return dataRootLocations[dataLocationType];
    }

    public static String getRootDataLocation(int type) {
        return dataRootLocations[type];
    }

    public static String getRouteTemplateDirectory() {
        return getRootDataLocation() + "/" + ROUTE_TEMPLATES;
    }

    public static String getSoundDirectory() {
        return getRootDataLocation() + "/" + SOUND_DIRECTORY;
    }

    public static String getStartPathForImportExport() {
        // FIF_DEFAULT and USER_DEFINED both start at the shared user root. An unknown type falls
        // back to "/".
        switch (dataLocationType) {
            case FIF_DEFAULT:
                return dataRootLocations[USER_DEFINED];
            case USER_DEFINED:
                return dataRootLocations[USER_DEFINED];
            case INTERNAL:
                return dataRootLocations[INTERNAL];
            case EXTERNAL:
                return dataRootLocations[EXTERNAL];
            default:
                return "/";
        }
    }

    private static String getTempDatabaseName() {
        return dataRootLocations[INTERNAL] + "/Temp/tempUsewrDatabase.db";
    }

    private static String getTempDatabaseNameWithCreateDir() {
        String tempDirPath = getTempDatabasePath();
        File tempDir = new File(tempDirPath);
        // mkdir creates only the last folder, so this yields "" when the INTERNAL root itself is
        // missing.
        tempDir.mkdir();
        if (tempDir.exists())
            return getTempDatabaseName();
        return "";
    }

    private static String getTempDatabasePath() {
        return dataRootLocations[INTERNAL] + "/Temp";
    }

    public static String getTempDirectory() {
        try {
            // The path is returned even when the folder could not be created.
            File tempDir = new File(getRootDataLocation() + "/Temp");
            tempDir.mkdirs();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return getRootDataLocation() + "/Temp";
    }

    public static String getTempHelperViewDirectory() {
        try {
            File tempDir = new File(getRootDataLocation() + "/Temp/" + HELPER_VIEW_DIR);
            tempDir.mkdirs();
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return getRootDataLocation() + "/Temp/" + HELPER_VIEW_DIR;
    }

    public static String getWeatherDirectory() {
        return getRootDataLocation() + "/" + WEATHER_DIRECTORY;
    }

    public static String getWeatherTileServerDirectory() {
        return getMapRootDirectory() + "/" + WEATHER_TILE_SERVER_DIRECTORY;
    }

    /**
     * The order matters: the type and paths must be set before fillDocsFolderNames and
     * createDirectories resolve folders under getRootDataLocation.
     */
    public static void loadDataLocationFromPref(Context context, SharedPreferences pref) {
        String path =getDefaultPath(pref);
        dataLocationType = getDataLocationType(pref);
        fillPaths(context, path);
        fillDocsFolderNames();
        createDirectories();
    }

    public static void onCreate(Context context) {
        // dataLocationType is not reset here. It is set only by loadDataLocationFromPref.
        useTempDatabaseDir = false;
        dataRootLocations[0] = dataRootLocations[1] = "";
        dataRootLocations[2] = dataRootLocations[3] = "";
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        checkExternalStorage = pref.getBoolean("checkExternalStorage", true);
        // On the first launch, a stored FIF_DEFAULT is replaced by INTERNAL.
        if (FIFActivity.getLaunchedNum(context) == 0) {
            if (getDataLocationType(pref) == FIF_DEFAULT) {
                saveDataLocationTypeToPref(pref, INTERNAL);
            }
        }
    }

    public static void saveDataLocationTypeToPref(SharedPreferences pref, int type) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PATH_TYPE_KEY, type);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    public static void saveDataLocationWithPathToPref(SharedPreferences pref, String path, int type) {
        SharedPreferences.Editor editor = pref.edit();
        // The path is stored only for USER_DEFINED. Other types leave any earlier saved path in
        // place.
        if (type == USER_DEFINED)
            editor.putString(PATH_KEY, path);
        editor.putInt(PATH_TYPE_KEY, type);
        editor.commit();
    }

    private static void saveMp3Info(String dirPath) {
        // Create a file
        try {
            // PrintWriter replaces any existing readme and throws FileNotFoundException if the
            // folder is not writable.
            PrintWriter out = new PrintWriter(dirPath + "/readme.txt");
            out.println("You can use your own sounds if you copy here mp3 file(s).\n" +
                    "Name of the file(s) must match names below:\n\n" +

                    "downloading_finished.mp3\n" +
                    "important_information.mp3\n" +
                    "inner_marker.mp3\n" +
                    "long_tap_beep.mp3\n" +
                    "middle_marker.mp3\n" +
                    "outer_marker.mp3\n");

            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean switchDatabaseForImport() {
        // The temp name is resolved while the flag is still false, so getDatabaseFileName below
        // returns the main database. The flag flips only after the copy succeeds.
        String tempdbPath = getTempDatabaseNameWithCreateDir();
        if (tempdbPath.isEmpty())
            return false;
        String fifdbPath = getDatabaseFileName();
        Log.d("AAA", "1 tempdbPath = " + tempdbPath);
        Log.d("AAA", "1 fifdbPath = " + fifdbPath);
        if (Tools.copyFile(fifdbPath, tempdbPath)) {
            useTempDatabaseDir = true;
            return true;
        }
        return false;
    }

    /**
     * Returns true without copying when no import is active. The flag is cleared before the copy
     * so getDatabaseFileName resolves the main file. On copy failure the flag stays cleared and
     * false is returned.
     */
    public static boolean switchDatabaseForNormalUse(boolean copyTemp) {
        if (!useTempDatabaseDir)
            return true;
        useTempDatabaseDir = false;
        if (!copyTemp)
            return true;
        String tempdbPath = getTempDatabaseNameWithCreateDir();
        if (tempdbPath.isEmpty())
            return false;
        String fifdbPath = getDatabaseFileName();
        Log.d("AAA", "2 tempdbPath = " + tempdbPath);
        Log.d("AAA", "2 fifdbPath = " + fifdbPath);
        if (Tools.copyFile(tempdbPath, fifdbPath)) {
            Log.d("AAA", "Copy temp tu normal OK");
            return true;
        }
        Log.d("AAA", "Copy temp tu normal Failed");
        return false;
    }
}
