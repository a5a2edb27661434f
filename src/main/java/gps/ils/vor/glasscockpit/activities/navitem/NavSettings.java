/*
 * Holds the state that one NavItemList screen runs with: what the main area shows, the sort order,
 * the current folder path and its depth, which item to scroll to, the search text, and the
 * position used for nearest items. Each show method picks a content type and sets the three menu
 * and saving flags together. setDirectory enters a folder only when the database reports entries
 * in it. The constructor loads the VFR/IFR filter and the world database edit switch from default
 * shared preferences into static fields shared by all instances.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import base.BaseActivity;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Settings used by NavItemList during the operation:
 *     - directory path
 *     - sorting order
 *     - nav item to scroll to
 */

public final class NavSettings {
    // Content type (what is shown in the main content area)
    public static final int NOTHING = 0;
    /**
     * getTitle chooses the list title from these values. Only DATABASE makes
     * getVisibleDirectoryLevel report the folder depth.
     */
    public static final int DATABASE = 1;
    public static final int HISTORY = 2;
    public static final int NEAREST = 3;
    public static final int SEARCH = 4;

    /**
     * Starts as DATABASE. Every show method sets it, and only showNearest sets NEAREST.
     */
    private int mainContentType = DATABASE;

    // Sorting
    public static final int SORT_BY_NAME = 0;
    /**
     * NavItemComparator switches on these values. SORT_UNDEFINED reaches its default branch, which
     * treats all items as equal.
     */
    public static final int SORT_BY_DIST = 1;
    public static final int SORT_BY_FIF = 2;
    public static final int SORT_UNDEFINED = 3;
    private int sortBy = SORT_BY_NAME;

    // VFR/IFR filters
    public static final int SHOW_ALL = 0;
    /**
     * Stored in preferences as the strings "0", "1" and "2" and parsed by the constructor.
     */
    public static final int SHOW_VFR_ONLY = 1;
    public static final int SHOW_IFR_ONLY = 2;
    /**
     * These are static, so each new NavSettings overwrites the filter for every instance and for
     * any code that reads these fields.
     */
    public static boolean showVFR = true;
    public static boolean showIFR = true;
    /**
     * The constructor reads the same key as a literal, so the two must stay identical.
     */
    public static final String VFR_IFR_FILTER_KEY = "navItemListVFR_IFR_Filter";

    // Path to imported file to display
    public String fileImportPath = "";

    private String textToFind = ""; // Text search filter to use
    /**
     * Set only by showSearch and showNearest.
     */
    private boolean displayOptions = false;

    // Items loading and content type settings
    public boolean saveToPreferences = false;
    /**
     * The show methods set these three as a group. They are false for showDirectory and
     * showSearch, and true for showItemAt, showNav1Directory, showImport and showNearest.
     */
    public boolean enableShowInMap = false;
    public boolean showNavInMenu = false;

    // Position to scroll to
    private boolean scrollToNav1 = false;
    /**
     * -1 means no item to scroll to, and resetScrollToItemId sets it back to -1.
     */
    private int scrollToItemId = -1;

    /**
     * An empty path with level 0 is the top level. clearDirectory and setDirectory set the two
     * together.
     */
    private String currentDirectory = "";
    private int directoryLevel = 0;

    // Latitude/longitude used to show nearest items
    private float latitude = -1000000.0f;
    /**
     * Both start at -1000000, outside any valid coordinate, until showNearest stores a position.
     */
    private float longitude = -1000000.0f;

    /**
     * This is static and re-read from preferences on each constructor call. It is false when the
     * preference is absent.
     */
    private static boolean enableEditWorldDatabase;

    public static boolean isEnableEditWorldDatabase() {
        return enableEditWorldDatabase;
    }

    public static int getSortBy(NavSettings navSettings) {
        return navSettings.sortBy;
    }

    public static void setSortBy(NavSettings navSettings, int sortBy) {
        navSettings.sortBy = sortBy;
    }

    public static String getCurrentDirectory(NavSettings navSettings) {
        return navSettings.currentDirectory;
    }

    public static void setCurrentDirectory(NavSettings navSettings, String currentDirectory) {
        navSettings.currentDirectory = currentDirectory;
    }

    public static int getDirectoryLevel(NavSettings navSettings) {
        return navSettings.directoryLevel;
    }

    public static void setDirectoryLevel(NavSettings navSettings, int directoryLevel) {
        navSettings.directoryLevel = directoryLevel;
    }

    public static int getMainContentType(NavSettings navSettings) {
        return navSettings.mainContentType;
    }

    public static void setMainContentType(NavSettings navSettings, int mainContentType) {
        navSettings.mainContentType = mainContentType;
    }

    public static boolean getDisplayOptions(NavSettings navSettings) {
        return navSettings.displayOptions;
    }

    public static String getTextToFind(NavSettings navSettings) {
        return navSettings.textToFind;
    }

    public static float getLatitude(NavSettings navSettings) {
        return navSettings.latitude;
    }

    public static float getLongitude(NavSettings navSettings) {
        return navSettings.longitude;
    }

    public static boolean isScrollToNav1(NavSettings navSettings) {
        return navSettings.scrollToNav1;
    }

    public static void clearScrollToNav1(NavSettings navSettings) {
        navSettings.scrollToNav1 = false;
    }

    public static int getScrollToItemId(NavSettings navSettings) {
        return navSettings.scrollToItemId;
    }

    public static void resetScrollToItemId(NavSettings navSettings) {
        navSettings.scrollToItemId = -1;
    }

    /**
     * Sets only the static settings. The instance fields keep their declared defaults.
     */
    public NavSettings(Context context) {
        // Load list settings from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Settings
        String vfrIfrFilterKey = prefs.getString("navItemListVFR_IFR_Filter", "0");
        // A stored value that is not an integer string makes Integer.valueOf throw
        // NumberFormatException out of the constructor. Numbers other than 1 and 2 show both VFR
        // and IFR.
        int vfrIfrFilter = Integer.valueOf(vfrIfrFilterKey);
        switch (vfrIfrFilter) {
            case (SHOW_VFR_ONLY):
                showVFR = true;
                showIFR = false;
                break;
            case (SHOW_IFR_ONLY):
                showVFR = false;
                showIFR = true;
                break;
            case (SHOW_ALL):
            default:
                showVFR = true;
                showIFR = true;
                break;
        }
        enableEditWorldDatabase = prefs.getBoolean("enableEditWorldDatabase",
                false);
    }

    /**
     * Returns to the top level without touching the database.
     */
    public void clearDirectory() {
        currentDirectory = "";
        directoryLevel = 0;
    }

    // See if directory is a valid path and enter it
    public void setDirectory(Context context,
                             String directory) {
        // Empty path is the top level
        if (directory.isEmpty()) {
            // An empty path clears the current directory string and resets the level.
            currentDirectory = "";
            directoryLevel = 0;
            new OperationResult(0);
            return;
        }
        // Determine level
        char SLASH = '/';
        // The level is one plus the number of slashes: "A/B" gives 2, and a trailing slash also
        // counts, so "A/B/" gives 3. This local shadows the field until it is copied below.
        int directoryLevel = 1;
        int i;
        int length = directory.length();
        for (i = 0; i < length; i++) {
            if (directory.charAt(i) == SLASH) directoryLevel++;
        }
        // Check for empty folder
        NavDatabase database = new NavDatabase();
        // If the database cannot be opened, the method returns with the current directory and
        // level unchanged.
        if (! database.open()) {
            context.getString(R.string.dialogs_DatabaseOpeningError);
            return;
        }
        // Count items in this folder
        long itemCount = database.countFolderEntries(directory, false);
        // A folder with no entries is not entered. The settings fall back to the top level
        // instead.
        if (itemCount > 0) {
            currentDirectory = directory;
            this.directoryLevel = directoryLevel;
        } else {
            currentDirectory = "";
            this.directoryLevel = 0;
        }
        database.close();
        new OperationResult(0);
    }

    /**
     * Only the level changes, and currentDirectory is left as it is. A change of -1 takes level 2
     * to level 1.
     */
    public void changeDirectoryLevel(int change) {
        directoryLevel += change;
    }

    // Returns title to display above the list
    public String getTitle(Context context) {
        // For DATABASE the title is the raw path, which is empty at the top level. NOTHING and
        // unknown values give an empty title.
        switch (mainContentType) {
            case DATABASE:
                return currentDirectory;
            case HISTORY:
                return context.getString(R.string.navItemList_HistoryResult);
            case SEARCH:
                return context.getString(R.string.navItemList_SearchResult);
            case NEAREST:
                return context.getString(R.string.navItemList_NearestResult);
            default:
                return "";
        }
    }

    public int getVisibleDirectoryLevel() {
        // Other content types report 0 whatever level is stored.
        if (mainContentType == DATABASE) {
            return directoryLevel;
        } else {
            return 0;
        }
    }

    /**
     * setDirectory runs first and may fall back to the top level when the folder has no entries.
     * The scroll target is stored either way, and the three flags are cleared.
     */
    public final void showDirectory(Context baseActivity, String directory, int scrollToItemId) {
        setDirectory(baseActivity, directory);
        this.scrollToItemId = scrollToItemId;
        mainContentType = DATABASE;
        saveToPreferences = false;
        enableShowInMap = false;
        showNavInMenu = false;
    }

    /**
     * Same as showDirectory but with the three flags set. Its argument order differs from
     * showDirectory.
     */
    public final void showItemAt(int scrollToItemId, Context context, String directory) {
        setDirectory(context, directory);
        this.scrollToItemId = scrollToItemId;
        mainContentType = DATABASE;
        saveToPreferences = true;
        enableShowInMap = true;
        showNavInMenu = true;
    }

    /**
     * Opens the folder from NavigationState.nav1.path and asks for a scroll to that item through
     * scrollToNav1 rather than an item id. scrollToItemId keeps its previous value.
     */
    public final void showNav1Directory(Context context) {
        setDirectory(context, NavigationState.nav1.path);
        scrollToNav1 = true;
        mainContentType = DATABASE;
        saveToPreferences = true;
        enableShowInMap = true;
        showNavInMenu = true;
    }

    /**
     * Leaves the directory as it is and stores the search text. The content type is set to
     * DATABASE.
     */
    public final void showSearch(String textToFind, boolean displayOptions) {
        mainContentType = DATABASE;
        saveToPreferences = false;
        enableShowInMap = false;
        showNavInMenu = false;
        this.textToFind = textToFind;
        this.displayOptions = displayOptions;
    }

    /**
     * Stores the import file path and leaves the directory and scroll target as they are.
     */
    public final void showImport(String fileImportPath) {
        mainContentType = DATABASE;
        saveToPreferences = true;
        enableShowInMap = true;
        showNavInMenu = true;
        this.fileImportPath = fileImportPath;
    }

    /**
     * The only show method that selects NEAREST and stores a position, which is read back through
     * getLatitude and getLongitude.
     */
    public final void showNearest(float latitude, float longitude, boolean displayOptions) {
        mainContentType = NEAREST;
        saveToPreferences = true;
        enableShowInMap = true;
        showNavInMenu = true;
        this.latitude = latitude;
        this.longitude = longitude;
        this.displayOptions = displayOptions;
    }

    /**
     * Gson skips static fields by default, so the VFR/IFR flags and the edit switch are left out
     * of the output. Null instance fields are still written.
     */
    public final String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls(); // Write null fields too

        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }
}
