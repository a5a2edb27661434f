/*
 * Lets the user browse, check, download and delete topographic map files arranged in a folder tree
 * that comes from a server index merged with map files found on the device. MapListViewModel holds
 * the shared state: allMapList has every map, list has the rows of the folder shown now, and
 * listBoxPath names that folder. Map rows point into allMapList by index. The first start runs
 * TopoMapLoadThread behind a progress dialog, and later starts after a configuration change only
 * refresh the views. Opening a folder or going up rebuilds list with fillListBox2 and then
 * refreshes the adapter, info text and space line in that order. Checked maps are joined into a
 * "name#url;name#url" string that a background thread downloads one by one, trying a second server
 * after an HTTP 404.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.FolderSelectDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.PositionListener;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;
import gps.ils.vor.glasscockpit.tools.TextHelper;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTopoMap extends BaseActivity {

    /**
     * One row of the level being shown; type is BACK, FOLDER, FIF_MAP or USER_MAP, and only map
     * rows use mapInfoPos, while folder rows use name.
     */
    public static class ListItem {
        int type = FIF_MAP;
        /**
         * Index into viewModel.allMapList for map rows; BACK and FOLDER rows keep -1, and
         * compareMapItems reads it only after both rows are known to be maps.
         */
        int mapInfoPos = -1;
        String name = "";
        /**
         * Folder hints, computed over the whole allMapList by isDownloadedInside and
         * isCheckedInside and refreshed by updateFolderStates.
         */
        boolean hasDownloadedInside = false;
        boolean hasCheckedInside = false;
        boolean recommended = false; // the one map suggested to download on this level
    }

    /**
     * One map, either a line of the server index parsed by parseMapList or a local file added by
     * scanDirectory.
     */
    public static class MapEntry {
        /**
         * Slash-separated folder of the map, with "" for the top level; every comparison of it
         * ignores case.
         */
        String listBoxPath = "";
        String fileName = "";
        /**
         * Size in gigabytes as decimal text with a dot, e.g. "1.25": updateSizeInfo turns it into
         * 1250 MB and getMapSizeBytes into 1,250,000,000 bytes.
         */
        String fileSize = "";
        String fileTime = "";
        String mapName = "";
        String zooms = "";
        String notes = "";
        /**
         * An empty wwwPath makes the row a USER_MAP; parseMapList drops entries without a URL, so
         * such entries come only from scanDirectory.
         */
        String wwwPath = "";
        String mapStyle = "";      // "" / MAP_STYLE_MUTED / MAP_STYLE_VIVID
        /**
         * Checked for download; clearCheckedDownloaded unchecks the entry once its file exists on
         * the device.
         */
        boolean isChecked = false;
        boolean downloaded = false;
        boolean show = true;
    }

    /**
     * Kept by ViewModelProvider across configuration changes, so a rotation reuses the loaded
     * lists instead of fetching the index again; initialized tells onCreate whether loading has
     * already started.
     */
    public static class MapListViewModel extends ViewModel {
        boolean initialized = false;
        ArrayList<ListItem> list = new ArrayList<>(20);
        ArrayList<MapEntry> allMapList = new ArrayList<>(300);
        String listBoxPath = "";
        /**
         * Key is the lower-cased folder path, value is {first visible row, pixel offset};
         * openListItem saves it on entering a subfolder and navigateUp restores it.
         */
        HashMap<String, int[]> scrollPositions = new HashMap<>();
        String info = "";
    }

    MapListViewModel viewModel;

    // List item types
    static final int BACK = 3;

    /**
     * Row kinds; compareMapItems orders them BACK, folders, FIF_MAP and then USER_MAP, independent
     * of the numeric values.
     */
    static final int FIF_MAP = 0;
    static final int USER_MAP = 1;
    static final int FOLDER = 2;

    /**
     * parseMapList stops at a line starting with this only when stopAtMarker is true; loadMapIndex
     * passes false.
     */
    static final String END_OF_FIF_MAPS_MARKER = "END OF FIF MAPS";
    /**
     * Compared with the ninth index column after it is trimmed and lower-cased.
     */
    static final String MAP_STYLE_MUTED = "muted";
    static final String MAP_STYLE_VIVID = "vivid";

    // Recommendation of the map to download: a map may take at most this fraction of the
    // free space and must leave at least this many bytes free
    private static final double RECOMMEND_MAX_FREE_FRACTION = 0.80;
    /**
     * With the 0.80 fraction in pickRecommendedMap: for a 2,000,000,000-byte budget the fraction
     * allows 1,600,000,000 bytes, but leaving 500,000,000 free caps the map at 1,500,000,000
     * bytes.
     */
    private static final long RECOMMEND_MIN_FREE_BYTES = 500_000_000;
    private static final long RECOMMEND_SIMULATED_FREE_BYTES = 0;

    // Resolutions recognized in and stripped from map names; order by growing quality
    private static final String[] MAP_RESOLUTIONS = { "LoRes", "MidRes", "HiRes", "UltraRes" };

    // Version in the map name: "v" + number + optional letters (e.g. "Europe v47a (LoRes)")
    private static final Pattern MAP_VERSION_PATTERN =
            Pattern.compile("\\bv(\\d+)([a-z]*)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Default for the server that holds the index and the relative map paths; the setting under
     * SERVER_URL_KEY replaces it.
     */
    public static final String DEFAULT_MAPS_BASE_URL = "https://maps.mapserver.example/maps";
    /**
     * Used only by downloadFile, as the base of the retry URL after an HTTP 404.
     */
    public static final String DEFAULT_S2_MAPS_BASE_URL = "https://www.mapmirror.example/downloads/maps";
    /**
     * Static and therefore shared; loadMapsBaseUrl must update it before parseMapList resolves
     * relative paths, and downloadFile reads it to decide on the retry.
     */
    public static String mapsBaseUrl = DEFAULT_MAPS_BASE_URL;
    // setting: address of the maps server (map index and map files)
    public static final String SERVER_URL_KEY = "DownloadTopoMap.serverUrl";
    /**
     * Downloaded from mapsBaseUrl by loadMapIndex and split on '#': part 0 is text and part 1
     * holds the map lines.
     */
    public static final String INFO_FILE_NAME = "map4.info"; // file is on the server
    /**
     * Intent extras: in selection mode the activity returns the checked file names under
     * EXTRA_SELECTED_FILES instead of offering the download button.
     */
    public static final String EXTRA_SELECTION_MODE = "DownloadTopoMap.SelectionMode";
    public static final String EXTRA_PRESELECT_FILES = "DownloadTopoMap.PreselectFiles";
    public static final String EXTRA_SELECTED_FILES = "DownloadTopoMap.SelectedFiles";
    public static final String EXTRA_START_PATH = "DownloadTopoMap.StartPath";

    boolean closeOnBackPressed = false;
    boolean selectionMode = false;
    /**
     * Null when the caller passed no preselection; markPreselectedMaps checks for that.
     */
    ArrayList<String> preselectFiles = null;

    /**
     * Created on the first updateAdapter call and then reused, because it keeps the view model's
     * lists and only needs notifying.
     */
    TopoMapListAdapter adapter = null;
    RecyclerView recyclerView = null;
    /**
     * Result of setupActivity, passed to every dialog this activity opens.
     */
    boolean hideUi = false;

    // Animation collapsing of the info string when its text is empty
    private static final int INFO_COLLAPSE_DURATION_MS = 250;
    /**
     * Kept so a later updateInfoText call can cancel a collapse that is still running.
     */
    ValueAnimator infoCollapseAnim = null;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started; results go to TopoMapResultHandler.
     */
    final androidx.activity.result.ActivityResultLauncher tileMapImportLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new TopoMapResultHandler(this));

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ActivityHelper.applyLocale before the activity uses it.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        closeOnBackPressed = sharedPreferences.getBoolean("closeOnBackPressed", false);
        // The returned hideUi flag is stored for all later dialogs.
        hideUi = ActivityHelper.setupActivity(this.getClass().getName(), this, R.layout.activity_download_topo_map, R.id.mainLayout, true);

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get a reference to the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Set the LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Item decoration of the list
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Scroll listener of the list
        recyclerView.addOnScrollListener(new TopoMapScrollListener(this));

        // Both extras are read before startLoadingMaps starts the thread, so they are already set
        // while loading runs.
        selectionMode = getIntent().getBooleanExtra(EXTRA_SELECTION_MODE, false);
        preselectFiles = getIntent().getStringArrayListExtra(EXTRA_PRESELECT_FILES);

        // The data are kept in the view model
        viewModel = (MapListViewModel) new ViewModelProvider(this).get(MapListViewModel.class);
        // Only on the first creation: the start path is applied and loading begins. After a
        // rotation the folder the user has navigated to is kept and only the views are redrawn.
        if (!viewModel.initialized)
        {
            viewModel.initialized = true;
            // Start from the folder given by the caller
            String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
            if (startPath != null)
                viewModel.listBoxPath = startPath;
            startLoadingMaps();
        }
        else
        {
            // Already loaded, only refresh the views
            updateInfoText();
            updateAdapter();
        }

        // Runs in both branches; after a fresh start the map list may still be empty, so the line
        // shows no needed size until it is called again.
        updateSizeInfo();

        // Title bar
        TitleBarView titleBar = findViewById(R.id.titleBar);

        // In selection mode the title bar gets an OK icon as its right button.
        if (selectionMode)
            titleBar.setRightIcon(R.drawable.ok);

        titleBar.setListener(new TopoMapBackListener(this));

        // Back press handling
        getOnBackPressedDispatcher().addCallback(this, new TopoMapBackCallback(this));
    }

    /**
     * Orientation is locked so the activity is not recreated while the thread works; the progress
     * dialog has no cancel listener.
     */
    void startLoadingMaps()
    {
        ActivityHelper.lockOrientation(this);
        ProgressDlg progress = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        TopoMapLoadThread thread = new TopoMapLoadThread(this, progress);
        thread.start();
    }

    /**
     * Plays the finish sound and shows a dialog with a single no-op listener; the dialog is
     * skipped when the activity is finishing, and any exception is only printed.
     */
    void showImportSuccess(String text)
    {
        try
        {
            FIFActivity.playSound(this, R.raw.downloading_finished, false);

            ConfirmDialog dialog = new ConfirmDialog(this, null, new TopoMapNoOpListener(this), hideUi);
            dialog.setTitle(R.string.FIFActivity_ImportOK);
            dialog.setMessage(text);
            dialog.setIcon(R.drawable.icon_circle_info_white);
            if( !isFinishing() ) dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as showImportSuccess but with the import error title, so a failed import also plays the
     * finish sound.
     */
    void showImportError(String text)
    {
        try
        {
            FIFActivity.playSound(this, R.raw.downloading_finished, false);

            ConfirmDialog dialog = new ConfirmDialog(this, null, new TopoMapNoOpCallback(this), hideUi);
            dialog.setTitle(R.string.FIFActivity_ImportWDError);
            dialog.setMessage(text);
            dialog.setIcon(R.drawable.icon_circle_info_white);
            if( !isFinishing() ) dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void startDownload(String toDownload)
    {
        if( toDownload.length() == 0 ) return;

        ActivityHelper.lockOrientation(this);

        // If pressed Cancel, this variable will change to true:
        boolean [] cancelled = new boolean[1];
        // A one-element array, so the progress dialog's cancel callback and the download thread
        // share one mutable flag that the thread can poll.
        cancelled[0] = false;
        // Bar with Cancel button during downloading:
        ProgressDlg progress = new ProgressDlg(this, getString(R.string.dialogs_Downloading), getString(R.string.dialogs_PleaseWait), new TopoMapFinishCallback(this, cancelled), hideUi, true);
        progress.show();
        // The progress dialog shows at most 4 text lines.
        progress.setTextLinesLimit(4);
        // The foreground service is started before the thread begins downloading.
        DownloadForegroundService.start(this);
        TopoMapDownloadThread thread = new TopoMapDownloadThread(this, progress, toDownload, cancelled);
        thread.start();
    }

    /**
     * Static, with the activity passed in so it can read viewModel.allMapList. Example without
     * style: "Alps v12 (HiRes)" and "Alps v12 (LoRes)" both reduce to "Alps ()", the versions are
     * equal, and ranks 2 and 0 put LoRes first. Versions sort ascending, so v47a comes before v48.
     */
    static int compareMapItems(DownloadTopoMap activity, ListItem entry1, ListItem entry2)
    {
        // Sort priority:
        // 1. GO BACK first
        // 2. Folders sorted by name
        // 3. Files sorted by map style, map basic name (name without resolution and version), version and resolution
        if( entry1.type == BACK )
            return -1;

        if( entry2.type == BACK )
            return 1;

        if( entry1.type == FOLDER && entry2.type != FOLDER )
            return -1;

        if( entry1.type != FOLDER && entry2.type == FOLDER )
            return 1;

        if( entry1.type == FOLDER && entry2.type == FOLDER )
            return entry1.name.compareToIgnoreCase(entry2.name);

        if( entry1.type != USER_MAP && entry2.type == USER_MAP )
            return -1;

        if( entry1.type == USER_MAP && entry2.type != USER_MAP )
            return 1;

        // Both maps of the same kind
        MapEntry map1 = activity.viewModel.allMapList.get(entry1.mapInfoPos);
        MapEntry map2 = activity.viewModel.allMapList.get(entry2.mapInfoPos);

        // Maps with a style are sorted first, then by basic name - the name without
        // resolution and version - and within the same basic name by version and resolution
        boolean styled1 = !map1.mapStyle.isEmpty();
        boolean styled2 = !map2.mapStyle.isEmpty();

        // Muted and vivid maps are not kept apart: two styled maps are compared only by name,
        // version and resolution.
        if( styled1 == styled2 )
        {
            String name1 = stripVersion(stripResolution(map1.mapName));
            String name2 = stripVersion(stripResolution(map2.mapName));
            int diff = name1.compareToIgnoreCase(name2);
            if( diff != 0 )
                return diff;

            // Same basic name, by version
            diff = compareMapVersions(map1.mapName, map2.mapName);
            if( diff != 0 )
                return diff;

            // Same version, by resolution
            return Integer.compare(resolutionRank(map1.mapName), resolutionRank(map2.mapName));
        }
        else
        {
            if( styled1 )
                return -1;
        }

        // Reached when only map2 has a style, so map1 sorts after it.
        return 1;
    }

    /**
     * Static accessor for the helper classes that get the activity passed in.
     */
    static MapListViewModel getViewModel(DownloadTopoMap activity)
    {
        return activity.viewModel;
    }

    /**
     * Case-insensitive. Appending "/" keeps "Europe" from matching "EuropeEast" while still
     * matching "Europe/Alps".
     */
    static boolean containsFolderPath(DownloadTopoMap activity, String path)
    {
        String lowerPath = path.toLowerCase();

        for( MapEntry entry : activity.viewModel.allMapList )
        {
            String entryPath = entry.listBoxPath.toLowerCase();
            if( entryPath.equals(lowerPath) || entryPath.startsWith(lowerPath+"/") )
                return true;
        }

        return false;
    }

    /**
     * Rebuilds list for listBoxPath. Maps whose folder equals the current one become map rows, and
     * maps deeper below add only the first path part below the current folder as a folder row.
     * Folder rows are then added, all rows are sorted, and the recommended flag is set.
     */
    void fillListBox2()
    {
        Log.e("AAA", "fillListBox() 1");

        viewModel.list.clear();

        // The BACK row appears only below the top level.
        if( !viewModel.listBoxPath.isEmpty() )
        {
            ListItem goBack = new ListItem();
            goBack.type = BACK;
            viewModel.list.add(goBack);
        }

        Log.e("AAA", "fillListBox() 2");

        ArrayList<String> folderList = new ArrayList<String>();
        for( int i = 0; i < viewModel.allMapList.size(); i++ )
        {
            MapEntry mapInfo = viewModel.allMapList.get(i);
            if( !mapInfo.show )
                continue;

            // A map directly in the shown folder: a row with an empty URL becomes USER_MAP.
            if( mapInfo.listBoxPath.toLowerCase().equalsIgnoreCase(viewModel.listBoxPath.toLowerCase()) == true )
            {
                ListItem entry = new ListItem();
                entry.type = FIF_MAP;
                if( mapInfo.wwwPath.isEmpty() )
                    entry.type = USER_MAP;
                entry.mapInfoPos = i;
                viewModel.list.add(entry);
            }
            else
            {
                // At the top level every map outside the root folder counts; at other levels only
                // maps under current path + "/".
                if( viewModel.listBoxPath.isEmpty() || mapInfo.listBoxPath.toLowerCase().startsWith(viewModel.listBoxPath.toLowerCase() + "/") )
                {
                    String restPath = "";
                    String [] parts = null;

                    // Below the top level a matching path always contains "/", so the else branch
                    // runs only at the top level, where substring(0) keeps the whole path; e.g.
                    // "Europe/Alps" gives the folder "Europe".
                    if( mapInfo.listBoxPath.contains("/") && !viewModel.listBoxPath.isEmpty() )
                    {
                        // Example: listBoxPath = MAIN/Europe/EU
                        //          path = MAIN/Europe/MAP/.....
                        // restPath = MAP/.....
                        restPath = mapInfo.listBoxPath.substring(viewModel.listBoxPath.length()+1);
                        parts = restPath.split("[/]");
                    }
                    else
                    {
                        // Example: listBoxPath =
                        //          path = MAIN/.....
                        restPath = mapInfo.listBoxPath.substring(viewModel.listBoxPath.length());
                        parts = restPath.split("[/]");
                    }
                    String folder = parts[0];
                    // An empty first part, which comes from a path with a leading "/", adds no
                    // folder.
                    if (!folder.isEmpty() && !folderList.contains(folder) )
                        folderList.add(folder);
                }
            }
        }

        // Each folder row gets its hint flags from the whole allMapList, so maps several levels
        // down still mark the folder.
        for( int i = 0; i < folderList.size(); i++ )
        {
            ListItem entry = new ListItem();
            entry.type = FOLDER;
            entry.name = folderList.get(i);
            String folderPath = viewModel.listBoxPath.isEmpty() ? entry.name : viewModel.listBoxPath + "/" + entry.name;
            entry.hasDownloadedInside = isDownloadedInside(folderPath);
            entry.hasCheckedInside = isCheckedInside(folderPath);
            viewModel.list.add(entry);
        }

        // The comparator needs this activity to read allMapList; both kinds of exception are only
        // printed.
        TopoMapComparator comparator = new TopoMapComparator(this);
        try
        {
            Collections.sort(viewModel.list, comparator);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Mark the recommended map in the current folder
        updateRecommended();

        Log.e("AAA", "fillListBox() 3");
    }

    /**
     * A path without "/" is one level deep, so its parent is the top level; deeper paths go
     * through NavDatabase.parentPath.
     */
    void navigateUp()
    {
        if( viewModel.listBoxPath.contains("/") == false )
            viewModel.listBoxPath = "";
        else
            viewModel.listBoxPath = NavDatabase.parentPath(viewModel.listBoxPath, null);

        ActivityHelper.lockOrientation(this);
        // The list is rebuilt and the views refreshed before the scroll, because scrollListTo
        // clamps to the new list size.
        fillListBox2();
        updateAdapter();
        updateInfoText();
        updateSizeInfo();
        // Restores the position saved when this folder was left, or the top when none was saved.
        int[] coordinates = viewModel.scrollPositions.get(viewModel.listBoxPath.toLowerCase());
        if( coordinates == null )
            scrollListTo(0, 0);
        else
            scrollListTo(coordinates[0], coordinates[1]);
    }

    // Handles the selected item of the options menu
    void handleBarAction(int action)
    {
        // Opens HelperActivity at starting page 5 with a heading and a link taken from string
        // resources.
        if( action == R.id.downloadTopoMapInfo )
        {
            // Read a description how to download maps
            Intent helper = new Intent(this, HelperActivity.class);
            helper.putExtra("startingPage", 5);
            helper.putExtra("advertismentTitle", getString(R.string.rmpasDownload_Heading));
            helper.putExtra("advertismentLink", getString(R.string.rmpasDownload_guideUrl));
            startActivity(helper);
        }
        else if( action == R.id.importSlippyMercatorZoomColRow )
        {
            // Folder chooser rooted at the data root; TopoMapImportListener receives the chosen
            // folder.
            FolderSelectDialog dialog2 = new FolderSelectDialog(this, DataFolders.getDataRoot(), getString(R.string.FolderSelectDlg_SelectRootDirectory), new TopoMapImportListener(this), hideUi);
            if( !isFinishing() ) dialog2.show();
        }
    }

    /**
     * selectedPos is a row of list. Only downloaded maps are deleted: server maps by a thread that
     * gets the MapEntry, local maps by one that gets the row. BACK and FOLDER rows hold -1, so
     * allMapList.get throws and the catch ends the call.
     */
    void deleteMapAt(int selectedPos)
    {
        try
        {
            final ListItem entry = viewModel.list.get(selectedPos);
            MapEntry mapInfo = viewModel.allMapList.get(entry.mapInfoPos);
            if( !mapInfo.downloaded )
                return;

            switch( entry.type )
            {
                case FIF_MAP:
                {
                    ActivityHelper.lockOrientation(this);
                    ProgressDlg progress = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), hideUi);
                    TopoMapDeleteThread thread = new TopoMapDeleteThread(this, mapInfo, progress);
                    thread.start();
                    break;
                }
                case USER_MAP:
                {
                    ActivityHelper.lockOrientation(this);
                    ProgressDlg progress = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), hideUi);
                    TopoMapRowDeleteThread thread = new TopoMapRowDeleteThread(this, selectedPos, progress);
                    thread.start();
                    break;
                }

                default:
            }
        }
        catch (Exception e)
        {
            // Just ignore the deletion
        }
    }

    /**
     * Clearing the text makes updateInfoText collapse the view.
     */
    void clearInfo()
    {
        viewModel.info = "";
        updateInfoText();
    }

    /**
     * TopoMapRunnable is posted first for every row type; map rows do nothing more here, and BACK
     * goes up one level.
     */
    void openListItem(int position)
    {
        runOnUiThread(new TopoMapRunnable(this));
        ListItem entry = viewModel.list.get(position);

        switch( entry.type )
        {
            case FIF_MAP: break;
            case FOLDER:
            {
                // Remember relative position based on the first visible item
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if( lm != null )
                {
                    int position2 = lm.findFirstVisibleItemPosition();
                    if( position2 != RecyclerView.NO_POSITION )
                    {
                        View item = lm.findViewByPosition(position2);

                        // Offset measured from the padded top so scrollToPositionWithOffset puts
                        // the row back on the same pixel; e.g. a top of -30 with padding 8 stores
                        // -38.
                        int offsetFromTop = 0;
                        if( item != null )
                            offsetFromTop = item.getTop() - recyclerView.getPaddingTop();

                        viewModel.scrollPositions.put(viewModel.listBoxPath.toLowerCase(), new int[] { position2, offsetFromTop });
                    }
                }

                // Open folder
                if( viewModel.listBoxPath.isEmpty() )
                {
                    // At the top level the folder name becomes the whole path, with no leading
                    // "/".
                    viewModel.listBoxPath += entry.name;
                }
                else
                {
                    viewModel.listBoxPath += "/" + entry.name;
                }

                ActivityHelper.lockOrientation(this);
                fillListBox2();
                updateAdapter();
                updateInfoText();
                updateSizeInfo();

                // A newly opened folder always starts at the top.
                scrollListTo(0, 0);

                break;
            }
            case USER_MAP:
                break;
            case BACK:
            {
                navigateUp();
                break;
            }
        }
    }

    /**
     * Returning false keeps the system menu closed; the menu is shown as a dialog instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        showOptionsMenu();
        return false;
    }

    // Options menu button
    public void onOptionMenuPressed(View v)
    {
        showOptionsMenu();
    }

    /**
     * Loads the menu resource as a 2 by 2 icon grid and shows it only if it has items and no other
     * ListDialog is open, so repeated presses do not stack dialogs.
     */
    void showOptionsMenu()
    {
        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        builder.setType(ContextMenuBuilder.ICON_TOP);
        builder.setColumns(2, 2);
        boolean b = builder.loadMenu(R.menu.download_topo_map);

        if( b && builder.getItemCount() > 0 && !ListDialog.isAnyShowing() )
        {
            ListDialog dialog = new ListDialog(this, builder, -1, new TopoMapSelectListener(this), new DownloadTopoMapDismissListener(this), hideUi);
            dialog.setMode(ListDialog.SHOW_ALWAYS);
            if( !isFinishing() ) dialog.show();
        }
    }

    /**
     * After a download, checked maps whose file now exists become downloaded and unchecked; maps
     * that failed stay checked, so a new download retries them.
     */
    void clearCheckedDownloaded()
    {
        for( MapEntry mapInfo : viewModel.allMapList )
        {
            if( mapInfo.isChecked )
            {
                mapInfo.downloaded = checkMapFileExists(mapInfo.fileName);
                if( mapInfo.downloaded )
                {
                    mapInfo.isChecked = false;
                }
            }
        }
    }

    /**
     * Only folder rows of the shown level are updated, with the same path building as
     * fillListBox2.
     */
    void updateFolderStates()
    {
        // Refresh the hint on folders on the visible level - after download or delete of maps
        for( ListItem listItem : viewModel.list )
        {
            if( listItem.type == FOLDER )
            {
                String folderPath = viewModel.listBoxPath.isEmpty() ? listItem.name : viewModel.listBoxPath + "/" + listItem.name;
                listItem.hasDownloadedInside = isDownloadedInside(folderPath);
                listItem.hasCheckedInside = isCheckedInside(folderPath);
            }
        }
    }

    /**
     * Needed space is the sum of the checked sizes in MB, where "0.85" and "1.2" give 850 + 1200 =
     * 2050, and free space is bytes divided by 1,000,000. Sizes that do not parse add nothing. The
     * download panel is shown only when some map is checked, it fits, and the activity is not in
     * selection mode.
     */
    void updateSizeInfo()
    {
        long mapSuma = 0;
        String mapList = "";
        boolean isChecked = false;
        for( int i = 0; i < viewModel.allMapList.size(); i++ )
        {
            MapEntry mapInfo = viewModel.allMapList.get(i);
            if( mapInfo.isChecked )
            {
                if( !mapList.isEmpty() )
                    mapList += ", ";
                // The checked map names are joined with ", ".
                mapList = TextBuilder.create(mapList).append(mapInfo.mapName).toString();
                isChecked = true;
                try
                {
                    mapSuma += (long) (Float.valueOf(mapInfo.fileSize) * 1000);
                }
                catch (NumberFormatException e)
                {
                    // Unknown size is not counted
                }
            }
        }
        long availableSpace = AppUtils.getFreeStorageBytes() / 1000000;

        AppCompatTextView info = findViewById(R.id.sizeInfo);
        if( availableSpace == -1 )
        {
            info.setText(R.string.rmpasDownload_ImpossibleCalculate);
            info.setTextColor(Color.rgb(255, 165, 0));
        }
        else
        {
            info.setText(getString(R.string.rmpasDownload_AvailableSpace) + " " + availableSpace + " MB, " + getString(R.string.rmpasDownload_Needed) + " " + mapSuma + " MB");

            // Choose appropriate color for space info:
            if( mapSuma > availableSpace )
            {
                // Clearing isChecked hides the download panel when the checked maps do not fit.
                isChecked = false;
                info.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
            }
            else
            {
                info.setTextColor(0xFF00FF00);
            }
        }

        if( isChecked && !selectionMode )
            findViewById(R.id.layoutDownload).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.layoutDownload).setVisibility(View.GONE);

        AppCompatTextView mapToDownload = findViewById(R.id.mapToDownload);
        // The checked names are shown above the panel, and the line is hidden when nothing is
        // checked.
        mapToDownload.setText(mapList);
        if( mapList.isEmpty() )
            mapToDownload.setVisibility(View.GONE);
        else
            mapToDownload.setVisibility(View.VISIBLE);
    }

    /**
     * Matching uses ArrayList.contains, which compares file names exactly and with case.
     */
    void markPreselectedMaps()
    {
        // When the caller asks for a preselection the matching maps are checked
        if( selectionMode && preselectFiles != null )
        {
            for( MapEntry entry : viewModel.allMapList )
            {
                if( preselectFiles.contains(entry.fileName) )
                    entry.isChecked = true;
            }
        }
    }

    /**
     * Only checked maps with a URL are returned, so local files never reach the caller; the result
     * is RESULT_OK even when the list is empty.
     */
    void finishWithSelection()
    {
        ArrayList<String> files = new ArrayList<String>();
        for( MapEntry entry : viewModel.allMapList )
            if( entry.isChecked && !entry.wwwPath.isEmpty() )
                files.add(entry.fileName);

        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_SELECTED_FILES, files);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Empty text collapses the view with an animation, or hides it at once if it has not been
     * measured yet. Other text cancels a running collapse and shows the view at its natural
     * height.
     */
    void updateInfoText()
    {
        AppCompatTextView info = findViewById(R.id.infotext);

        if( viewModel.info.isEmpty() )
        {
            // Nothing to show - collapse the view to zero height with an animation
            if( info.getVisibility() != View.VISIBLE )
                return;

            // Height is 0 before the first layout pass, so nothing can be animated from it.
            int collapseFrom = info.getHeight();
            if( collapseFrom <= 0 )
            {
                // Not measured yet - no animation
                info.setVisibility(View.GONE);
                return;
            }

            if( infoCollapseAnim != null )
                infoCollapseAnim.cancel();

            // The update listener gets the start height and the end listener gets the view, from
            // collapseFrom down to 0 in 250 ms.
            infoCollapseAnim = ValueAnimator.ofInt(collapseFrom, 0);
            infoCollapseAnim.setDuration(INFO_COLLAPSE_DURATION_MS);
            infoCollapseAnim.addUpdateListener(new TopoMapHeightAnimationListener(this, info, collapseFrom));
            infoCollapseAnim.addListener(new TopoMapAnimationEndListener(this, info));
            infoCollapseAnim.start();
            return;
        }

        // Non-empty text during an ongoing collapse animation cancels it and shows the text
        if( infoCollapseAnim != null )
            infoCollapseAnim.cancel();

        // Translation is reset and the height set back to WRAP_CONTENT so the view takes the
        // height the new text needs.
        info.setTranslationY(0);
        ViewGroup.LayoutParams params = info.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        info.setLayoutParams(params);

        info.setVisibility(View.VISIBLE);
        info.setText(viewModel.info);
    }

    /**
     * The adapter holds the view model's list objects, which fillListBox2 refills in place, so
     * later calls only clear the armed delete state and notify.
     */
    void updateAdapter()
    {
        if( adapter == null )
        {
            adapter = new TopoMapListAdapter(viewModel.list, viewModel.allMapList, new DownloadTopoMapListener(this));
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.clearDeleteArmed();
            adapter.notifyDataSetChanged();
        }
    }

    void scrollListTo(int position, int offset)
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if( layoutManager == null ) return; // Layout manager not yet set.

        // Clamps the position to the last row; for an empty list it becomes 0.
        if( position >= viewModel.list.size())
            position = Math.max(0, viewModel.list.size() - 1);

        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    // Reads the maps server address from the settings
    static String loadMapsBaseUrl(Context context)
    {
        // Also stores the value in the static mapsBaseUrl, which parseMapList and downloadFile
        // read later.
        mapsBaseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_KEY, DEFAULT_MAPS_BASE_URL);
        return mapsBaseUrl;
    }

    /**
     * Fills allMapList from the server index and then adds local files. It returns false and
     * leaves the lists as they are when getNetworkType gives 1 or the index text is empty.
     */
    static boolean loadMapIndex(DownloadTopoMap activity)
    {
        activity.viewModel.info = "";
        ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        int networkType = AppUtils.getNetworkType(conManager);
        if( networkType != 1 )
        {
            String mapIndex = AppUtils.downloadTextHttps(loadMapsBaseUrl(activity), INFO_FILE_NAME);
            if( mapIndex.length() != 0 )
            {
                String[] parts = mapIndex.split("[#]");
                if( parts.length > 0 )
                    activity.viewModel.info = parts[0];
                // viewModel.info is set from parts[0] and then replaced by the string resource.
                activity.viewModel.info = activity.getString(R.string.rmpasDownload_Info);

                // Server maps are parsed before the scans, so scanDirectory adds only files that
                // the index does not list.
                activity.viewModel.allMapList.clear();

                // The map list from the server
                if( parts.length > 1 )
                    parseMapList(parts[1], activity.viewModel.allMapList, false);

                // Add the maps found on the device that are not in the server list
                activity.scanDirectory(DataFolders.getRMapDir(), ".sqlitedb");

                // Folder with the .mbtiles map files
                activity.scanDirectory(DataFolders.getMBTilesDir(), ".mbtiles");

                return true;
            }
        }

        return false;
    }

    /**
     * Lines are split on runs of CR/LF and trimmed, and lines of 10 characters or fewer are
     * skipped. Lines with fewer than 8 ';' columns are dropped, and entries that end up without a
     * URL are not added.
     */
    static void parseMapList(String text, ArrayList<MapEntry> mapList, boolean stopAtMarker)
    {
        String[] mapList2 = text.split("[\n\r]+");
        for( int i = 0; i < mapList2.length; i++ )
        {
            String info = mapList2[i].trim();
            if( stopAtMarker && info.startsWith(END_OF_FIF_MAPS_MARKER) )
                break; // Stop on the marker

            if( info.length() > 10 ) // Avoiding empty lines, empty rows, ...
            {
                MapEntry mapInfo = new MapEntry();
                // Columns: file name; size; date; map name; zooms; notes; www path; list path; [style]
                String[] parts = info.split("[;]");
                if( parts.length >= 8 )
                {
                    mapInfo.fileName = parts[0];
                    // A decimal comma is turned into a dot so the size parses with Float.
                    mapInfo.fileSize = parts[1].replaceAll(",", ".");
                    mapInfo.fileTime = parts[2];
                    mapInfo.mapName = parts[3];
                    mapInfo.zooms = parts[4];
                    mapInfo.notes = parts[5];
                    mapInfo.wwwPath = parts[6].trim();
                    // Trailing slashes are removed so the later join with "/" + fileName gives a
                    // single slash.
                    while( mapInfo.wwwPath.endsWith("/") )
                        mapInfo.wwwPath = TextHelper.removeTail(mapInfo.wwwPath, 1, 0);

                    if( mapInfo.wwwPath.isEmpty() )
                    {
                        mapInfo.wwwPath = "";
                    }
                    else
                    {
                        String path = mapInfo.wwwPath.toLowerCase();
                        // A relative path is joined to the server address: a base of mapsBaseUrl +
                        // "/" and a path "/europe" become mapsBaseUrl + "/europe".
                        if( !path.startsWith("https://") && !path.startsWith("http://") )
                        {
                            // Relative path on the maps server:
                            String pureUrl = mapInfo.wwwPath;
                            while( pureUrl.startsWith("/") )
                                pureUrl = pureUrl.substring(1);
                            String baseUrl = mapsBaseUrl;
                            while( baseUrl.endsWith("/") )
                                baseUrl = TextHelper.removeTail(baseUrl, 1, 0);
                            mapInfo.wwwPath = StringUtils.join(baseUrl, "/", pureUrl);
                        }
                    }

                    // "root" in any case means the top level.
                    if( parts[7].equalsIgnoreCase("root") )
                        mapInfo.listBoxPath = "";
                    else
                        mapInfo.listBoxPath = parts[7];

                    // Optional 9th column - map style ("muted", "vivid" or blank); older
                    // lists (without the column) leave the style empty
                    mapInfo.mapStyle = parts.length > 8 ? parts[8].trim().toLowerCase() : "";

                    if( !mapInfo.wwwPath.isEmpty() )
                    {
                        // The downloaded state is checked on the device when the entry is parsed.
                        mapInfo.downloaded = checkMapFileExists(mapInfo.fileName);
                        mapList.add(mapInfo);
                    }
                }
            }
        }
    }

    // Adds the map files of the folder that are not in the list yet
    boolean scanDirectory(String directoryPath, String extension)
    {
        File directory = new File(directoryPath);

        try
        {
            File[] contents = directory.listFiles();
            if( contents != null )
            {
                for( File f : contents )
                {
                    String fileName = f.getName();
                    if( fileName.endsWith(extension) )
                    {
                        boolean exists = false;
                        for( int i = 0; i < viewModel.allMapList.size(); i++ )
                        {
                            MapEntry map = viewModel.allMapList.get(i);
                            if( map.fileName.equalsIgnoreCase(fileName) )
                            {
                                exists = true;
                                break;
                            }
                        }
                        if( !exists )
                        {
                            long fileTime = f.lastModified();
                            Calendar mydate = Calendar.getInstance(TimeZone.getDefault());
                            mydate.setTimeInMillis(fileTime);

                            MapEntry mapInfo = new MapEntry();
                            mapInfo.fileName = fileName;
                            // Size in gigabytes with two decimals, formatted in the default
                            // locale.
                            mapInfo.fileSize = String.format("%.2f", (float) f.length() / 1000000000f);
                            // Year and 1-based month joined with a dot, without zero padding.
                            mapInfo.fileTime = String.format("%d.%d", mydate.get(Calendar.YEAR), mydate.get(Calendar.MONTH) + 1);
                            mapInfo.mapName = fileName.substring(0, fileName.length() - extension.length());
                            mapInfo.zooms = "";
                            mapInfo.notes = "";
                            mapInfo.wwwPath = "";
                            mapInfo.listBoxPath = "";
                            mapInfo.downloaded = true;
                            viewModel.allMapList.add(mapInfo);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The folder comes from DataFolders for this file name, so server and local maps are checked
     * in the same place as the download writes them.
     */
    static boolean checkMapFileExists(String fileName)
    {
        String mapFileDir = DataFolders.getMapFileDir(fileName);
        File file = new File(mapFileDir + "/" + fileName);
        return file.exists();
    }

    /**
     * Builds "file#url" for each checked map, joined with ";". If any checked map is already
     * downloaded, a confirmation dialog holding the string starts the download instead of this
     * method.
     */
    public void onDownloadPressed(View v)
    {
        // List of maps to download - entries separated by semicolon, file name and www path separated by #
        String toDownload = "";
        boolean overwriteWarning = false;
        for( int i = 0; i < viewModel.allMapList.size(); i++ )
        {
            MapEntry mapInfo = viewModel.allMapList.get(i);
            if( mapInfo.isChecked )
            {
                if( toDownload.length() != 0 ) toDownload += ";";
                toDownload = StringUtils.concat(TextBuilder.create(toDownload).append(mapInfo.fileName).toString(), "#");
                toDownload = TextBuilder.create(toDownload).append(mapInfo.wwwPath).toString();
                if( mapInfo.downloaded )
                    overwriteWarning = true;
            }
        }

        if( overwriteWarning )
        {
            ConfirmDialog dialog = new ConfirmDialog(this, new TopoMapDialogCallback(this), new TopoMapFilesListener(this, toDownload), hideUi);
            dialog.setTitle(R.string.dialogs_Download);
            dialog.setMessageRes(R.string.rmpasDownload_AlreadyDownloaded);
            dialog.setIcon(R.drawable.icon_question_white);
            if( !isFinishing() ) dialog.show();
            return;
        }

        startDownload(toDownload);
    }

    /**
     * Posts to the UI thread through runOnUiThread for the error and the summary. Files are
     * downloaded in order and the loop stops at the first failure, so later files are not tried.
     * The summary shows the time split into hours and minutes, e.g. 135 minutes become 2 h 15 min.
     */
    static void downloadSelectedFiles(DownloadTopoMap activity, ProgressDlg progress, String files, long downloadStart, boolean [] cancelled)
    {
        boolean success = true;
        String[] mapList = files.split("[;]");
        String successMapNames = "";

        for( int i = 0; i < mapList.length; i++ )
        {
            // Each entry: file name # www path
            String[] parts = mapList[i].split("[#]");
            // parts[1] is the URL part written by onDownloadPressed.
            String fileName = parts[0];

            progress.notifyPause(activity, 100);

            // Tell the file name
            progress.notifyMessage(activity, activity.getString(R.string.dialogs_Downloading)+" "+fileName);

            // Performs download and updates the progress
            OperationResult result = downloadFile(fileName, parts[1], cancelled, new TopoMapProgressListener(activity, fileName, progress));
            if( result.isSuccess() )
            {
                if( successMapNames.length() != 0 ) successMapNames += "\n";
                // Names of downloaded files are joined with newlines for the summary.
                successMapNames = StringUtils.concat(successMapNames, fileName);
            }
            else
            {
                // Download error
                String errorMsg = "";
                // CANCELED is treated as a user cancel and gets its own message.
                if( result.getCode() == OperationResult.CANCELED )
                    errorMsg = activity.getString(R.string.FIFActivity_CanceledByUser);
                else
                    errorMsg = activity.getString(R.string.dialogs_ImportError)+"\n"+result.getMessage();
                activity.runOnUiThread(new TopoMapMessageRunnable(activity, errorMsg));
                success = false;
                break; // Stop downloading after the first error
            }
        }

        if( success )
        {
            int downloadMinutes = (int) ((SystemClock.elapsedRealtime() - downloadStart) / 60000);
            int minutes = downloadMinutes % 60;
            int hours = downloadMinutes / 60;

            // Show summary of downloaded files
            activity.runOnUiThread(new TopoMapSummaryRunnable(activity, successMapNames, hours, minutes));
        }
    }

    // Downloads the map file; when the maps server answers 404, the same path is tried on the second server
    static OperationResult downloadFile(String fileName, String wwwPath, boolean [] cancelled, PositionListener listener)
    {
        // The file is saved under DataFolders.getMapFileDir(fileName) and fetched from wwwPath +
        // "/" + fileName.
        OperationResult result = FileDownloader.download(DataFolders.getMapFileDir(fileName), fileName, StringUtils.join(wwwPath, "/", fileName), cancelled, listener);
        // ERROR with an "HTTP 404" message means the file is missing on the server; only then,
        // and only for URLs under mapsBaseUrl, is the second server tried.
        if( result.getCode().intValue() == OperationResult.ERROR && result.getMessage() != null )
        {
            String message = result.getMessage();
            if( message.startsWith("HTTP 404") )
            {
                String baseUrl = mapsBaseUrl;
                while( baseUrl.endsWith("/") )
                    baseUrl = TextHelper.removeTail(baseUrl, 1, 0);

                String fallbackUrl = null;
                // The URL must start with mapsBaseUrl, ignoring case, at a path boundary:
                // mapsBaseUrl + "/europe" leaves "/europe" and retries at the second server +
                // "/europe", while mapsBaseUrl + "2/x" leaves "2/x" and gets no retry.
                if( wwwPath.regionMatches(true, 0, baseUrl, 0, baseUrl.length()) )
                {
                    String restPath = wwwPath.substring(baseUrl.length());
                    if( restPath.isEmpty() || restPath.startsWith("/") )
                        fallbackUrl = DEFAULT_S2_MAPS_BASE_URL.concat(restPath);
                }

                if( fallbackUrl != null )
                {
                    Log.d("AAA", StringUtils.build("Map ", fileName, " not found at ", wwwPath, ", trying ").append(fallbackUrl).toString());
                    // The retry result is returned as is; a second failure is not retried again.
                    return FileDownloader.download(DataFolders.getMapFileDir(fileName), fileName, StringUtils.join(fallbackUrl, "/", fileName), cancelled, listener);
                }
            }
        }

        return result;
    }

    // Rank of a map name in MAP_RESOLUTIONS - the higher the better, -1 = no resolution
    static int resolutionRank(String mapName)
    {
        String lower = mapName.toLowerCase();
        for( int i = 0; i < MAP_RESOLUTIONS.length; i++ )
        {
            if( lower.contains(MAP_RESOLUTIONS[i].toLowerCase()) )
                return i;
        }

        return -1;
    }

    // Map name without a resolution word ("Ceu v51b (LoRes)" -> "Ceu v51b ()")
    static String stripResolution(String mapName)
    {
        // Only the first resolution word found is removed, and runs of spaces are collapsed.
        String lower = mapName.toLowerCase();
        for( String resolution : MAP_RESOLUTIONS )
        {
            int pos = lower.indexOf(resolution.toLowerCase());
            if( pos >= 0 )
                return (mapName.substring(0, pos) + mapName.substring(pos + resolution.length()))
                        .replaceAll("\\s+", " ").trim();
        }

        return mapName; // No resolution word in the name
    }

    /**
     * Removes the first version word and collapses spaces: "Alps v12 (HiRes)" becomes "Alps
     * (HiRes)". The word boundary keeps a word such as "Nov5" from matching.
     */
    static String stripVersion(String mapName)
    {
        Matcher m = MAP_VERSION_PATTERN.matcher(mapName);
        if( !m.find() )
            return mapName; // No version in the name

        return (mapName.substring(0, m.start()) + mapName.substring(m.end()))
                .replaceAll("\\s+", " ").trim();
    }

    // Compares only the versions: positive = version1 is newer
    // (similar to String.compareTo)
    // Numerical part first, then the letter suffix (e.g. "Slovenia v48 (LoRes)" >
    // "Slovenia v47c (LoRes)" > "Slovenia v47b (LoRes)").
    // A version without a letter suffix counts as newest: "Croatia v48 (LoRes)" > "Croatia v48a (Lores)"
    static int compareMapVersions(String mapName, String mapName2)
    {
        Matcher v = MAP_VERSION_PATTERN.matcher(mapName);
        Matcher v2 = MAP_VERSION_PATTERN.matcher(mapName2);

        // A name without a version gets -1 and so counts as older than any versioned name.
        int number = v.find() ? Integer.parseInt(v.group(1)) : -1;
        int number2 = v2.find() ? Integer.parseInt(v2.group(1)) : -1;

        String letter = number >= 0 ? v.group(2) : "";
        String letter2 = number2 >= 0 ? v2.group(2) : "";

        if( number != number2 )
            return Integer.compare(number, number2);

        if( letter.isEmpty() != letter2.isEmpty() )
            return letter.isEmpty() ? 1 : -1; // No letter suffix = newer version

        return letter.compareToIgnoreCase(letter2);
    }

    /**
     * Same path rule as containsFolderPath, counting only checked maps.
     */
    boolean isCheckedInside(String folderPath)
    {
        String path = folderPath.toLowerCase();
        for( MapEntry m : viewModel.allMapList )
        {
            if( !m.isChecked )
                continue;
            String p = m.listBoxPath.toLowerCase();
            if( p.equals(path) || p.startsWith(path+"/") )
                return true;
        }
        return false;
    }

    /**
     * Same path rule, counting only downloaded maps.
     */
    boolean isDownloadedInside(String folderPath)
    {
        String path = folderPath.toLowerCase();
        for( MapEntry m : viewModel.allMapList )
        {
            if( !m.downloaded )
                continue;
            String p = m.listBoxPath.toLowerCase();
            if( p.equals(path) || p.startsWith(path+"/") )
                return true;
        }
        return false;
    }

    // Storage that downloading the map still needs: a map already on the device counts
    // only with the size beyond its present file
    static long getMapSizeBytes(MapEntry map)
    {
        long sizeBytes = 0;
        try
        {
            sizeBytes = (long) (Float.parseFloat(map.fileSize.replaceAll(",", ".")) * 1000000000f);
        }
        catch( NumberFormatException e )
        {
            // Unknown size - count it for nothing
        }

        if( map.downloaded )
        {
            File oldFile = new File(DataFolders.getMapFileDir(map.fileName) + "/" + map.fileName);
            sizeBytes = Math.max(0, sizeBytes - oldFile.length());
        }

        return sizeBytes;
    }

    // The recommended map of the list with the given style (any style when null) that fits
    // the budget, or null; prefers the best resolution, then the older version
    static MapEntry pickRecommendedMap(ArrayList<MapEntry> visibleMaps, String style, long budget)
    {
        MapEntry best = null;
        int bestRank = -1;
        for( MapEntry map : visibleMaps )
        {
            if( map.downloaded )
                continue; // Already on this device
            if( style != null && !map.mapStyle.equals(style) )
                continue; // Only the maps of the requested style
            // A checked map already took its own size from the budget
            long mapBudget = budget + (map.isChecked ? getMapSizeBytes(map) : 0);
            long sizeBytes = 0;
            try
            {
                sizeBytes = (long) (Float.parseFloat(map.fileSize.replaceAll(",", ".")) * 1000000000f);
            }
            catch( NumberFormatException e )
            {
                // Unknown size - count it for nothing
            }
            // A size that does not parse counts as 0 and passes both limits.
            if( sizeBytes > (long) (mapBudget * RECOMMEND_MAX_FREE_FRACTION) )
                continue; // Does not fit in the downloading budget
            if( mapBudget - sizeBytes < RECOMMEND_MIN_FREE_BYTES )
                continue; // Would leave the device without a free space

            int rank = resolutionRank(map.mapName);
            // Because best starts as null, the first map that fits is taken whatever its rank,
            // even -1.
            if( best == null || rank > bestRank ||
                    (rank == bestRank && compareMapVersions(map.mapName, best.mapName) < 0) )
            {
                best = map;
                bestRank = rank;
            }
        }

        return best;
    }

    // Recomputes the recommended map of the visible list level (available/used space is read
    // live on every call); returns true when the recommended entry changed
    boolean updateRecommended()
    {
        int recommendedMapInfoPos = -1;

        if( !viewModel.listBoxPath.isEmpty() ) // No map is recommended in the ROOT level
        {
            // A map from this folder that is already on the device means nothing new is suggested
            boolean alreadyHereNewer = false;
            for( MapEntry map : viewModel.allMapList )
            {
                if( map.downloaded && map.show && map.listBoxPath.equalsIgnoreCase(viewModel.listBoxPath) )
                {
                    alreadyHereNewer = true;
                    break;
                }
            }

            if( !alreadyHereNewer )
            {
                long free = AppUtils.getFreeStorageBytes();

                if( free > 0 )
                {
                    // The maps checked for download take their part of the free space
                    long checkedSize = 0;
                    for( MapEntry map : viewModel.allMapList )
                    {
                        if( map.isChecked )
                            checkedSize += getMapSizeBytes(map);
                    }

                    ArrayList<MapEntry> visibleMaps = new ArrayList<>();
                    for( MapEntry map : viewModel.allMapList )
                    {
                        if( map.show && map.listBoxPath.equalsIgnoreCase(viewModel.listBoxPath) )
                            visibleMaps.add(map);
                    }

                    // Free bytes minus what the checked maps still need; this can be negative, and
                    // then no map fits.
                    long budget = free - checkedSize;
                    MapEntry recommendedMap = pickRecommendedMap(visibleMaps, MAP_STYLE_MUTED, budget);
                    if( recommendedMap == null )
                        recommendedMap = pickRecommendedMap(visibleMaps, MAP_STYLE_VIVID, budget);

                    if( recommendedMap != null )
                        recommendedMapInfoPos = viewModel.allMapList.indexOf(recommendedMap);
                }
            }
        }

        // Set the flag on the map items of the level
        boolean changed = false;
        // Only FIF_MAP rows carry the flag, and at most one row matches the chosen index; the
        // result is true when any row's flag changed.
        for( ListItem listItem : viewModel.list )
        {
            if( listItem.type != FIF_MAP )
                continue;

            boolean recommended = listItem.mapInfoPos == recommendedMapInfoPos;
            if( listItem.recommended != recommended )
            {
                listItem.recommended = recommended;
                changed = true;
            }
        }

        return changed;
    }
}
