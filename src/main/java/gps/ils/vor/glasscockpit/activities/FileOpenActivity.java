/*
 * Full-screen file picker used both to choose a file to import and to name a file to export,
 * configured by the dialog-type extra in the starting intent. onCreate picks the allowed format
 * list for that type, restores the last folder from shared preferences and fills a RecyclerView
 * through refreshFileList, which lists subfolders (marked with a prefix) and files matching the
 * allowed suffixes. Row taps go through handleEntryClick, which walks up or down folders, fills
 * the name field when exporting, or returns the chosen file when importing, unpacking a .kmz to a
 * temporary .kml first. Export ends in onSavePressed, which returns the stripped name, folder and
 * chosen suffix index. Several static methods take the activity as a parameter and read or change
 * its private list, folder and adapter.
 */
package gps.ils.vor.glasscockpit.activities;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.FileListAdapter;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.PathUtils;
import gps.ils.vor.glasscockpit.tools.FileTools;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.ActivityHelper; // LocaleHelper is the older form of ActivityHelper
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds one picker session: mDlgType chooses the mode, mAvailableSuffixes the SUFFIXES indices
 * allowed, and currentDirectory with directoryLevel the folder being shown; fileList is the list
 * the adapter draws, so every change to it is followed by a notify call.
 */
public class FileOpenActivity extends BaseActivity {
    /**
     * Intent extra keys: DLG_TYPE_KEY is read in onCreate to select the mode and is sent back in
     * the export result together with FILE_TYPE_KEY, the SUFFIXES index of the chosen format;
     * NAME_HINT prefills the file name field.
     */
    public static final String FILE_TYPE_KEY = "FileType";
    public static final String DLG_TYPE_KEY = "Type";
    public static final String NAME_HINT = "NameHint";

    /**
     * Dialog types passed under DLG_TYPE_KEY; onCreate switches on them to choose the heading,
     * allowed formats and import or export layout.
     */
    public static final int IMPORT_NAV_ITEMS = 0;
    public static final int EXPORT_NAV_ITEMS = 1;
    public static final int EXPORT_ROUTE = 2;
    public static final int IMPORT_ROUTE = 3;
    public static final int EXPORT_AIRSPACE = 4;
    public static final int IMPORT_AIRSPACE = 5;
    public static final int EXPORT_VHF = 6;
    public static final int IMPORT_VHF = 7;
    public static final int EXPORT_LOGBOOK_HEADER = 8;
    public static final int EXPORT_LOGBOOK_TRACK_KML = 9;
    public static final int EXPORT_LOGBOOK_TRACK_GPX = 10;
    public static final int EXPORT_LOGBOOK = 11;
    public static final int IMPORT_LOGBOOK = 12;
    public static final int EXPORT_DEFAULT_VHF = 13;
    public static final int IMPORT_DEFAULT_VHF = 14;
    public static final int EXPORT_PILOT = 15;
    public static final int IMPORT_PILOT = 16;
    public static final int EXPORT_AIRCRAFT = 17;
    public static final int IMPORT_AIRCRAFT = 18;
    public static final int EXPORT_ONE_FPL = 19;
    public static final int EXPORT_ONE_ROUTE = 20;
    public static final int EXPORT_FLIGHT_LOG = 21;
    public static final int EXPORT_FLIGHT_BRIEFING = 22;
    /**
     * A value matched by no case in onCreate leaves mAvailableSuffixes null, so only folders are
     * listed and pressing the format button sets it to UNKNOWN_SUFFIX.
     */
    private int mDlgType = 0;

    /**
     * mIsExport decides in handleEntryClick whether a file tap fills the name field or returns the
     * file as an import result. mSelectedSuffixType is a SUFFIXES index, -1 until selectSuffixType
     * succeeds; onSavePressed does nothing while it is negative.
     */
    private boolean mIsExport = true;
    private int mAvailableSuffixes[] = null;
    private int mSelectedSuffixType = -1;

    /**
     * Number of '/' characters in currentDirectory, updated with every move; while above zero
     * refreshFileList puts the '[..]' row at the top. DIRECTORY_CHAR prefixes folder names in
     * fileList, and its three characters are what handleEntryClick cuts off to get the folder name
     * back.
     */
    private int directoryLevel = 0;
    public static final String DIRECTORY_CHAR = "[%]";

    /**
     * Display names drawn by the adapter: folders as '[%]name', files as plain names, and '[..]'
     * first when a parent exists. Positions passed to the static helpers index this list.
     */
    private ArrayList<String> fileList = new ArrayList<String>();
    private boolean hideUi;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;

    /**
     * Absolute folder path without a trailing slash, except the filesystem root, which is '/';
     * saved under LAST_DIR_KEY only when an export is confirmed.
     */
    private String currentDirectory = "";
    public final static String LAST_DIR_KEY = "FileOpenActivity.LastDirKey";
    private static final String UNKNOWN_SUFFIX = "???";
    /**
     * Parallel to SUFFIXES_DECRIPTION: both have 19 entries and the constants below index them.
     * 'txt' and 'xls' each appear twice, so filtering and stripSuffix treat those pairs alike and
     * only the description in getSuffixLabel tells them apart.
     */
    public static final String[] SUFFIXES = {"kml", "kmz", "gpx", "csv", "wpt", "txt", "giw", "gir", "gia", "gic", "gil", "gip", "git", "xls", "txt", "xls", "xml", "fpl", "pdf"};
    public static final String[] SUFFIXES_DECRIPTION = {"", "", "", "", "", "", " - Internal", " - Internal", " - Internal", " - Internal",
            " - Internal", " - Internal", " - Internal", " - FPL proforma", " - Plain text", " - Flight log", "", " - Garmin format", " - Flight briefing"};
    // Indices into SUFFIXES
    public static final int KML = 0;
    public static final int KMZ = 1;
    public static final int GPX = 2;
    public static final int CSV = 3;
    public static final int WPT = 4;
    public static final int TXT = 5;
    public static final int GIW = 6;
    public static final int GIR = 7;
    public static final int GIA = 8;
    public static final int GIC = 9;
    public static final int GIL = 10;
    public static final int GIP = 11;
    public static final int GIT = 12;
    public static final int FPL_XLS = 13;
    public static final int FPL_TXT = 14;
    public static final int ROUTE_XLS = 15;
    public static final int XML = 16;
    public static final int ROUTE_FPL = 17;
    public static final int PDF = 18;

    /**
     * Allowed formats per dialog type as SUFFIXES indices. The first element is the default export
     * format when no earlier choice was saved, and the order is the order shown in the format
     * menu. The list with XML is used only when LicenceManager.isWhitelisted() returns true.
     */
    private static final int IMPORT_NAV_ITEMS_AS[] = {GIW, WPT, KML, KMZ, GPX};
    private static final int IMPORT_NAV_ITEMS_PETR_AS[] = {GIW, WPT, KML, KMZ, GPX, XML};
    private static final int EXPORT_NAV_ITEMS_AS[] = {GIW, KML, GPX};
    public static final int EXPORT_ROUTE_AS[] = {GIR, KML, GPX};
    private static final int IMPORT_ROUTE_AS[] = {GIR, KML, KMZ, GPX};
    public static final int EXPORT_AIRSPACE_AS[] = {GIA, KML};
    private static final int IMPORT_AIRSPACE_AS[] = {GIA, KML, KMZ, TXT};
    private static final int EXPORT_VHF_AS[] = {GIC};
    private static final int IMPORT_VHF_AS[] = {GIC};
    private static final int EXPORT_LOGBOOK_HEADER_AS[] = {CSV};
    private static final int EXPORT_LOGBOOK_TRACK_KML_AS[] = {KML};
    private static final int EXPORT_LOGBOOK_TRACK_GPX_AS[] = {GPX};
    private static final int EXPORT_LOGBOOK_AS[] = {GIL};
    private static final int IMPORT_LOGBOOK_AS[] = {GIL};
    private static final int EXPORT_DEFAULT_VHF_AS[] = {CSV};
    private static final int IMPORT_DEFAULT_VHF_AS[] = {CSV};
    private static final int EXPORT_PILOT_AS[] = {GIP};
    private static final int IMPORT_PILOT_AS[] = {GIP};
    private static final int EXPORT_AIRCRAFT_AS[] = {GIT};
    private static final int IMPORT_AIRCRAFT_AS[] = {GIT};
    public static final int EXPORT_ONE_FPL_AS[] = {FPL_TXT, FPL_XLS};
    public static final int EXPORT_ONE_ROUTE_AS[] = {GIR, KML, GPX, ROUTE_XLS, ROUTE_FPL};
    public static final int EXPORT_FLIGHT_LOG_AS[] = {FileOpenActivity.ROUTE_XLS};
    public static final int EXPORT_FLIGHT_BRIEFING_AS[] = {FileOpenActivity.PDF};

    /**
     * Id of the single item in the long-press menu; showDeleteConfirm acts only on this id.
     */
    private static final int MENUITEM_DELETE = 10001;

    /**
     * Fixed name of the .kml extracted from a .kmz into the temp folder, so each kmz import
     * replaces the previous extraction.
     */
    private static final String KML_FILE_NAME = "doc.kml";

    public static int[] getAvailableSuffixes (FileOpenActivity activity) {
        return activity.mAvailableSuffixes;
    }

    /**
     * Deletes the file at a list position and removes its row only when File.delete succeeds; a
     * failed delete leaves the list unchanged and shows a toast. The position has to be a file
     * row, since the path is built from the displayed name with no marker removed.
     */
    public static void deleteFileAt(FileOpenActivity activity, int positionToDelete) {
        File file = new File(activity.currentDirectory + "/" + activity.fileList.get(positionToDelete));
        if (file.delete()) {
            activity.fileList.remove(positionToDelete);
            activity.adapter.notifyDataSetChanged();
        }
        else {
            InfoDialogManager.showToastResource(activity, R.string.dialogs_DeletingError, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks before deleting; the accept listener is given the list position to act on. Any itemID
     * other than MENUITEM_DELETE does nothing, and the dialog is not shown while the activity is
     * finishing.
     */
    public static void showDeleteConfirm(FileOpenActivity activity, int itemID, int position) {
        String filename = activity.fileList.get(position);
        switch (itemID) {
            case MENUITEM_DELETE:
                ConfirmDialog dlg = new ConfirmDialog(activity, new FileOpenNoOpAction(activity), new FileOpenAcceptListener(activity, position),activity.hideUi);
                dlg.setTitle(R.string.dialogs_Delete);
                String text = activity.getString(R.string.dialogs_DoYouReallyWantToDelete) + " " +
                        filename + "?";
                dlg.setMessage(text);
                dlg.setIconResource(R.drawable.icon_stop_red);
                if (!activity.isFinishing()) {
                    dlg.show();
                }
                break;
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the base context with ActivityHelper.applyLocale before any resources are loaded,
        // so strings resolve against the context it returns.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getClass().getName();
        // setupActivity sets the content layout, and its result decides whether the dialogs opened
        // here hide system UI.
        hideUi = ActivityHelper.setupActivity(className, this, R.layout.activity_file_open, R.id.mainLayout, true);

        recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(FileOpenActivity.this, DividerItemDecoration.VERTICAL));

        Intent intent = getIntent();
        // Without the extra mDlgType stays 0, the nav item import mode.
        if (intent.hasExtra(DLG_TYPE_KEY))
            mDlgType = getIntent().getExtras().getInt(DLG_TYPE_KEY);
        // Prefills the name field as given; any suffix is removed only when saving.
        if (intent.hasExtra(NAME_HINT))
            ((EditTextWithDelete) findViewById(R.id.editfilename)).setText(getIntent().getExtras().getString(NAME_HINT));

        ((RadioButton) findViewById(R.id.rboverwrite)).setChecked(true);

        // Each mode sets the title, allowed formats and which layout parts are hidden; export
        // modes also restore the last format used for that dialog type. This has to run before
        // refreshFileList, which filters by mAvailableSuffixes.
        switch (mDlgType) {
            case IMPORT_NAV_ITEMS:
                if (LicenceManager.isWhitelisted()) {
                    setupImportMode(R.string.fileOpen_Heading2, IMPORT_NAV_ITEMS_PETR_AS, R.string.fileOpen_OverwriteLabel1);
                }
                else {
                    setupImportMode(R.string.fileOpen_Heading2, IMPORT_NAV_ITEMS_AS, R.string.fileOpen_OverwriteLabel1);
                }
                break;
            case EXPORT_NAV_ITEMS:
                setupExportMode(EXPORT_NAV_ITEMS_AS, R.string.fileOpen_Heading3);
                break;
            case EXPORT_ROUTE:
                setupExportMode(EXPORT_ROUTE_AS, R.string.fileOpen_Heading8);
                break;
            case IMPORT_ROUTE:
                setupImportMode(R.string.fileOpen_Heading7, IMPORT_ROUTE_AS, R.string.fileOpen_OverwriteLabel2);
                break;
            case EXPORT_AIRSPACE:
                setupExportMode(EXPORT_AIRSPACE_AS, R.string.fileOpen_Heading9);
                break;
            case IMPORT_AIRSPACE:
                setupImportMode(R.string.fileOpen_Heading10, IMPORT_AIRSPACE_AS, R.string.fileOpen_OverwriteLabel3);
                break;
            case EXPORT_VHF:
                setupExportMode(EXPORT_VHF_AS, R.string.fileOpen_Heading11);
                break;
            case IMPORT_VHF:
                setupImportMode(R.string.fileOpen_Heading12, IMPORT_VHF_AS, R.string.fileOpen_OverwriteLabel4);
                break;
            case EXPORT_LOGBOOK_HEADER:
                setupExportMode(EXPORT_LOGBOOK_HEADER_AS, R.string.fileOpen_Heading5);
                break;
            case EXPORT_LOGBOOK_TRACK_KML:
                setupExportMode(EXPORT_LOGBOOK_TRACK_KML_AS, R.string.fileOpen_Heading4);
                break;
            case EXPORT_LOGBOOK_TRACK_GPX:
                setupExportMode(EXPORT_LOGBOOK_TRACK_GPX_AS, R.string.fileOpen_Heading4);
                break;
            case EXPORT_LOGBOOK:
                setupExportMode(EXPORT_LOGBOOK_AS, R.string.fileOpen_Heading19);
                break;
            case IMPORT_LOGBOOK:
                setupImportMode(R.string.fileOpen_Heading20, IMPORT_LOGBOOK_AS, R.string.fileOpen_OverwriteLabel7);
                break;
            case EXPORT_DEFAULT_VHF:
                setupExportMode(EXPORT_DEFAULT_VHF_AS, R.string.fileOpen_Heading13);
                break;
            case IMPORT_DEFAULT_VHF:
                setupImportMode(R.string.fileOpen_Heading14, IMPORT_DEFAULT_VHF_AS, R.string.fileOpen_OverwriteLabel4);
                break;
            case EXPORT_PILOT:
                setupExportMode(EXPORT_PILOT_AS, R.string.fileOpen_Heading15);
                break;
            case IMPORT_PILOT:
                setupImportMode(R.string.fileOpen_Heading16, IMPORT_PILOT_AS, R.string.fileOpen_OverwriteLabel5);
                break;
            case EXPORT_AIRCRAFT:
                setupExportMode(EXPORT_AIRCRAFT_AS, R.string.fileOpen_Heading17);
                break;
            case IMPORT_AIRCRAFT:
                setupImportMode(R.string.fileOpen_Heading18, IMPORT_AIRCRAFT_AS, R.string.fileOpen_OverwriteLabel6);
                break;
            case EXPORT_ONE_FPL:
                setupExportMode(EXPORT_ONE_FPL_AS, R.string.fileOpen_Heading21);
                break;
            case EXPORT_ONE_ROUTE:
                setupExportMode(EXPORT_ONE_ROUTE_AS, R.string.fileOpen_Heading22);
                break;
            case EXPORT_FLIGHT_LOG:
                setupExportMode(EXPORT_FLIGHT_LOG_AS, R.string.fileOpen_Heading8);
                break;
            case EXPORT_FLIGHT_BRIEFING:
                setupExportMode(EXPORT_FLIGHT_BRIEFING_AS, R.string.flightBriefing_ExportBriefing);
                break;
        }

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(FileOpenActivity.this);

        // read saved last directory
        currentDirectory = p.getString(LAST_DIR_KEY, "");
        // A saved folder that was deleted or is now a plain file is dropped, falling back to the
        // current data root.
        if (!currentDirectory.isEmpty()) {
            File f = new File(currentDirectory);
            if (!(f.exists() && f.isDirectory())) {
                currentDirectory = "";
            }
        }
        if (currentDirectory.isEmpty()) {
            currentDirectory = DataFolders.getCurrentRootLocation();
        }

        // Example: '/storage/emulated/0' has three slashes, so the level is 3 and the list gets a
        // '[..]' row.
        directoryLevel = countDirectoryLevels(currentDirectory);

        // The adapter must exist before refreshFileList, which ends by notifying it; it holds this
        // same fileList instance, so the list is cleared and refilled rather than replaced.
        adapter = new FileListAdapter(fileList, new FileOpenItemListener(this));
        recyclerView.setAdapter(adapter);
        refreshFileList();

        // Each root shortcut button is disabled when its data root is an empty string.
        if (DataFolders.getInternalDataRoot().isEmpty())
            findViewById(R.id.internalPath).setEnabled(false);
        if (DataFolders.getExternalDataRoot().isEmpty())
            findViewById(R.id.externalPath).setEnabled(false);

        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new FileOpenButtonListener(this));
    }

    /**
     * Counts '/' characters, so '/data/app' gives 2 and a trailing slash adds one more; null and
     * '/' both give 0.
     */
    public static int countDirectoryLevels(String path) {
        if (path == null)
            return 0;
        int ret = 0;

        if (path.equalsIgnoreCase("/"))
            return 0;


        for (int i = 0; i < path.length(); i++) {
            char ch = path.charAt(i);
            if (ch == '/') ret ++;
        }
        return ret;
    }

    /**
     * Case-insensitive suffix test, e.g. 'Map.KMZ' ends with '.kmz'.
     */
    public static boolean endsWithIgnoreCase(String str, String sufix) {
        return str.toLowerCase().endsWith(sufix.toLowerCase());
    }

    /**
     * Builds folder + '/' + name + '.' + suffix after removing any known suffix from the name:
     * index GPX, '/data' and 'trip.kml' give '/data/trip.gpx'. An index outside SUFFIXES throws
     * inside the try and yields an empty string.
     */
    public static String buildFilePath (int suffixIndex, String currentDirectory, String baseName) {
        try {
            return currentDirectory + "/" + stripSuffix(baseName) + "." + SUFFIXES[suffixIndex];
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Example: GIW gives 'giw' followed by a space and ' - Internal'; entries with an empty
     * description return the bare suffix.
     */
    public static String getSuffixLabel (int suffix) {
        String s = SUFFIXES[suffix];
        if (!SUFFIXES_DECRIPTION[suffix].isEmpty()) {
            s = s + " " + SUFFIXES_DECRIPTION[suffix];
        }
        return s;
    }

    /**
     * Removes at most one known suffix, checking SUFFIXES in order, case-insensitively:
     * 'route.GPX' matches 'gpx', and 9 - 3 - 1 keeps the first 5 characters, 'route'. 'a.b.kml'
     * becomes 'a.b'; names without a known suffix come back unchanged.
     */
    public static String stripSuffix(String fileBaseName) {
        for (int i = 0; i < SUFFIXES.length; i++) {
            String suffix = "." + SUFFIXES[i];
            if (fileBaseName.toLowerCase().endsWith(suffix.toLowerCase())) {
                return fileBaseName.substring(0, fileBaseName.length() - SUFFIXES[i].length() - 1);
            }
        }
        return fileBaseName;
    }

    /** Extract kml from zip file
     * @param zipFilename  zip file name
     * @param outPath destination path
     * @param outFilename destination file name
     * @return boolean for success/fail
     */
    public static boolean extractKmlFromZip(String zipFilename, String outPath, String outFilename) {
        // Decompress
        int size;
        // 32 KiB copy buffer reused for every entry.
        byte[] buffer = new byte[32 * 1024];
        FileInputStream fis = null;
        try {
            // An unopenable zip path returns false before the zip stream is created.
            fis = new FileInputStream(zipFilename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        ZipInputStream zipInputStream = new ZipInputStream(fis);
        try {
            // get a list of entries in ZIP
            ZipEntry zipEntry;
            // iterate through entries
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Entries are matched by a name ending in .kml regardless of case; all other
                // entries are skipped but still closed.
                String entry = zipEntry.getName();
                // extract only .kml entries
                if (endsWithIgnoreCase(entry, ".KML")) {
                    // Every matching entry is written to the same outPath/outFilename file, so a
                    // later .kml entry replaces an earlier one.
                    final String output = outPath + "/" + outFilename;
                    FileOutputStream outputStream = null;
                    File newFile = new File(output);
                    FileTools.validateZipEntryPath(outPath, outFilename);
                    outputStream = new FileOutputStream(newFile);
                    try {
                        // Reading a ZipInputStream returns -1 at the end of the current entry, so
                        // this loop copies just that entry.
                        while ((size = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, size);
                        }
                    } finally {
                        // Closing in finally releases the output file even when a read or write
                        // throws.
                        outputStream.close();
                    }
                }
                // close current entry
                zipInputStream.closeEntry();
            }
            // True once all entries are read, including when no .kml entry was present.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the zip stream also closes the file stream it wraps, on every path after it
            // was created.
            try {
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a single-column list of the allowed formats; each item id is the position in
     * mAvailableSuffixes, not a SUFFIXES index, and the current format is pre-marked. With no
     * format list the button is set to UNKNOWN_SUFFIX and no menu opens.
     */
    public void onFileSuffixPressed(View v) {
        if (mAvailableSuffixes == null) {
            ((Button) findViewById(R.id.fileSuffix)).setText(UNKNOWN_SUFFIX);
            return;
        }

        ContextMenuBuilder cm = new ContextMenuBuilder(this);
        cm.setColumns(1,2);
        cm.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        cm.setRootTitleRes(R.string.fileOpen_SelectFormat);
        for (int i = 0; i < mAvailableSuffixes.length; i++) {
            MenuItem item = cm.addItem(getSuffixLabel(mAvailableSuffixes[i]), i, -1, -1, "");
            if (mAvailableSuffixes[i] == mSelectedSuffixType) {
                item.selected = true;
            }
        }
        ListDialog dlg = new ListDialog(this, cm, -1, new FileOpenSelectListener(this), new FileOpenDismissListener(this), hideUi);
        dlg.setSelectionMode(1);
        if (!isFinishing()) {
            dlg.show();
        }
    }

    /**
     * Takes a SUFFIXES index; -1 or an index past the end falls back to the first allowed format.
     * If mAvailableSuffixes is null or the lookup throws, the button shows UNKNOWN_SUFFIX and the
     * previous selection is kept.
     */
    public final void selectSuffixType(int type) {
        try {
            if ((type == -1) || (type >= SUFFIXES.length))
                type = mAvailableSuffixes[0];
            String ext = SUFFIXES[type];
            ((Button) findViewById(R.id.fileSuffix)).setText("." + ext);
            mSelectedSuffixType = type;
        } catch (Exception e) {
            ((Button) findViewById(R.id.fileSuffix)).setText(UNKNOWN_SUFFIX);
        }
    }

    /**
     * Import layout: hides the name field and save button row, labels the overwrite options for
     * the mode and clears the right title-bar icon. No format is selected, since import only
     * filters the list.
     */
    public final void setupImportMode(int dlgNameId, int[] allowedSuffixes, int overwriteTextId) {
        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setName(dlgNameId);
        titleBar.setRightIcon(-1);
        ((TextView) findViewById(R.id.infodelete)).setText(overwriteTextId);

        (findViewById(R.id.textfilenameLayout)).setVisibility(View.GONE);
        (findViewById(R.id.linearLayoutButton)).setVisibility(View.GONE);
        mAvailableSuffixes = allowedSuffixes;
        mIsExport = false;
    }

    /**
     * Export layout: hides the overwrite options and restores the format saved per dialog type,
     * e.g. key 'FileOpenActivity.LastFileFormat_21' for EXPORT_FLIGHT_LOG.
     */
    public final void setupExportMode(int allowedSuffixes[], int dlgNameId) {
        ((TitleBarView) findViewById(R.id.titleBar)).setName(dlgNameId);
        findViewById(R.id.overwriteLayout).setVisibility(View.GONE);

        mAvailableSuffixes = allowedSuffixes;
        mIsExport = true;

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(FileOpenActivity.this);
        selectSuffixType(p.getInt("FileOpenActivity.LastFileFormat_" + mDlgType, -1));
    }

    /**
     * The radio choice is read when a file is picked or saved, so a click needs no handling here.
     */
    public void onRadioClick(View v) {

    }

    /**
     * Leaves without setResult, so the caller gets the default RESULT_CANCELED.
     */
    public void onCancelPressed(View v) {
        hideKeyboard();
        finish();
    }

    /**
     * The chosen format is stored before the name is checked, so it is remembered even when the
     * save is refused for an empty name.
     */
    public void onSavePressed(View v) {
	    if (mSelectedSuffixType < 0) return;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(FileOpenActivity.this);
        SharedPreferences.Editor e = p.edit();
        e.putInt("FileOpenActivity.LastFileFormat_" + mDlgType, mSelectedSuffixType);
        e.commit();

        // Only an exactly empty string is refused; a name of spaces passes.
        String name = ((EditTextWithDelete) findViewById(R.id.editfilename)).getText().toString();
        if (name.equals("")) {
	        InfoDialogManager.showToastResource(this, R.string.fileOpen_NoFileName, Toast.LENGTH_SHORT);
            return;
        }
        // In export mode the radio group is hidden but still holds the overwrite choice checked in
        // onCreate.
        RadioGroup buttonGroup = findViewById(R.id.rbuttons);
        int id = buttonGroup.getCheckedRadioButtonId();
        if (id != -1) {
            String strippedName = stripSuffix(name);
            Intent intent = new Intent();
            // The name goes back without its suffix, and the format comes separately as a SUFFIXES
            // index: 'trip.gpx' with GPX chosen returns 'trip' and 2.
            intent.putExtra("FileName", strippedName);
            intent.putExtra("Directory", currentDirectory);
            intent.putExtra(FILE_TYPE_KEY, mSelectedSuffixType);
            intent.putExtra(DLG_TYPE_KEY, mDlgType);
            setResult(RESULT_OK, intent);
            // The folder is remembered only on a confirmed save, for the next time the picker
            // opens.
            p.edit().putString(FileOpenActivity.LAST_DIR_KEY, currentDirectory).commit();
            hideKeyboard();
            finish();
        }
    }

    /**
     * Rebuilds fileList from disk for currentDirectory and updates the path label; a null path or
     * one that is not a folder returns early, leaving the old list and label shown.
     */
    public final void refreshFileList() {
        if (currentDirectory == null) return;
        File f = new File(currentDirectory);
        if (!f.isDirectory()) return;

        TextView cdLabel = findViewById(R.id.directoryCurrentFolder);
        cdLabel.setText(currentDirectory);

        fileList.clear();
        File[] files = f.listFiles();

        // listFiles returns null on an I/O error, which leaves only the '[..]' row when a parent
        // exists.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // excluded folders
                    if (currentDirectory.equals(DataFolders.getDataRoot())) {
                        if (file.getName().equalsIgnoreCase("ElevationData")) continue; // Elevation data
                        if (file.getName().equalsIgnoreCase("Weather")) continue; // Weather data
                        if (file.getName().equalsIgnoreCase("Maps")) continue; // Map data
                        if (file.getName().equalsIgnoreCase("Templates")) continue; // Templates
                        if (file.getName().equalsIgnoreCase("Sounds")) continue; // Sounds
                        if (file.getName().equalsIgnoreCase("Database")) continue; // Internal database
                        if (file.getName().equalsIgnoreCase("AirspaceThumbnails")) continue; // Airspace thumbnails
                        if (file.getName().equalsIgnoreCase("MapPictureOverlay")) continue; // Map overlay
                        if (file.getName().equalsIgnoreCase("PDF")) continue; // charts PDF
                        if (file.getName().equalsIgnoreCase("PDF_system")) continue; // charts PDF internal
                        if (file.getName().equalsIgnoreCase("Documents")) continue; // Documents
                        if (file.getName().equalsIgnoreCase("Documents_system")) continue; // Documents internal
                        if (file.getName().equalsIgnoreCase("Temp")) continue; // Temp files

                    }

                    // Folders are listed in every mode, marked with DIRECTORY_CHAR.
                    fileList.add(DIRECTORY_CHAR + file.getName());
                } else {
                    String name = file.getName();
                    // Files appear only if their name ends with '.' plus an allowed suffix,
                    // case-insensitively; with no allowed list no files are shown.
                    if (mAvailableSuffixes != null) {
                        // select only files with suffixes in mAvailableSuffixes
                        for (int i = 0; i < mAvailableSuffixes.length; i++) {
                            String suffix = "." + SUFFIXES[mAvailableSuffixes[i]];
                            if (name.toLowerCase().endsWith(suffix.toLowerCase())) {
                                fileList.add(file.getName());
                                break;
                            }
                        }
                    }
                }
            }
        }
        // '[..]' is inserted after sorting so it stays first, shifting every other position by
        // one.
        Collections.sort(fileList, new CaseInsensitiveComparator(this));
        if (directoryLevel > 0)
            fileList.add(0, "[..]");
        adapter.notifyDataSetChanged();
    }

    /**
     * Long-press menu with Delete only, offered just for file rows; '[..]' and folder rows return
     * early. No second menu opens while a ListDialog is already showing.
     */
    public final void showItemMenu(int position) {
        String menuItemID = fileList.get(position);
        if (menuItemID.contains("[..]") || menuItemID.contains(DIRECTORY_CHAR))
            return;

        ContextMenuBuilder menu = new ContextMenuBuilder(FileOpenActivity.this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.clearItems();
        menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
        if (menu.getItemCount() > 0) {
            if (!ListDialog.isOpen()) {
                ListDialog dlg = new ListDialog(FileOpenActivity.this,
                        menu, position, new FileOpenSelectionListener(FileOpenActivity.this),
                        new UnusedFileOpenConfirmListener(FileOpenActivity.this), hideUi);
                dlg.setSelectionMode(1);
                if (!isFinishing()) {
                    dlg.show();
                }
            }
        }
    }

    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught, so
     * the call then has no effect.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getCurrentFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // no focused view, nothing to hide
        }
    }

    /**
     * Jumps to a root location from DataFolders; the stored path is normalized and the depth is
     * recounted from the path before the list is rebuilt.
     */
    public void onInternalPathPressed(View v) {
        String path = DataFolders.getRootLocation(2);
        currentDirectory = PathUtils.normalizePath(path);
        directoryLevel = countDirectoryLevels(path);
        refreshFileList();
    }

    public void onExternalPathPressed(View v) {
        String path = DataFolders.getRootLocation(3);
        currentDirectory = PathUtils.normalizePath(path);
        directoryLevel = countDirectoryLevels(path);
        refreshFileList();
    }

    /**
     * The filesystem root has level 0, so no '[..]' row is shown there.
     */
    public void onRootPathPressed(View v) {
        currentDirectory = PathUtils.normalizePath("/");
        directoryLevel = countDirectoryLevels("/");
        refreshFileList();
    }

    /**
     * Handles a row tap by its display text: '[..]' goes up, a DIRECTORY_CHAR row goes down, and
     * any other row is a file.
     */
    public static void handleEntryClick(FileOpenActivity act, int position) {
        String file = act.fileList.get(position);

    	if (file.contains("[..]")) // dir up
		{
			// Finds the last '/' to split the path: '/storage/emulated/0' gives tag '0' and parent
			// '/storage/emulated'; '/storage' splits at index 0, leaving an empty parent that
			// becomes '/'.
			int len = act.currentDirectory.length();
		    int x = -1;
		    String tag = "";
		    for (int i=0; i<len; i++) {
		    	char c = act.currentDirectory.charAt(i);
		    	if (c == '/')
		    		x = i;
		    }
		    
		    if (x != -1) { // we found last '/'
		    	tag = act.currentDirectory.substring(x + 1, len);
		    	act.currentDirectory = act.currentDirectory.substring(0, x);
                if (act.currentDirectory.length() == 0)
                    act.currentDirectory = "/";
	            act.directoryLevel --;
		        act.refreshFileList();
		    	
		    	// search for position
		    	len = act.fileList.size();
		    	// After refreshing, scrolls to the folder just left: each entry longer than three
		    	// characters loses its first three, which removes the '[%]' marker, and is
		    	// compared with tag.
		    	for (int i=0; i<len; i++) {
		    		file = act.fileList.get(i);
		    		if (file.length() > 3) {
		    			file = file.substring(3);
		    		}
		    		if (file.equals(tag)) {
		    			act.recyclerView.scrollToPosition(i);
		    			break;
		    		}
		    	}
		    }
		}
		else if (file.contains(DIRECTORY_CHAR)) {
			// At the root the new path is '/name' rather than '//name'; elsewhere the folder is
			// appended after a slash.
			if (act.currentDirectory.equalsIgnoreCase("/"))
				act.currentDirectory = "/" + file.substring(DIRECTORY_CHAR.length());
			else
				act.currentDirectory += "/" + file.substring(DIRECTORY_CHAR.length());
	        act.directoryLevel ++;
			act.refreshFileList();
			if (act.fileList.size() > 0)
				act.recyclerView.scrollToPosition(0); 
		}
        else {
            // Export: tapping a file only copies its name, minus any known suffix, into the name
            // field; nothing is returned until Save.
            if (act.mIsExport) {
                String fileWithOutSuffix = stripSuffix(file);
                ((EditTextWithDelete) act.findViewById(R.id.editfilename)).setText(fileWithOutSuffix);
            }
            else {
                RadioGroup radioGroup = (RadioGroup) act.findViewById(R.id.rbuttons);
                int id = radioGroup.getCheckedRadioButtonId();
                // Import needs a checked option; onCreate checks overwrite, so a file is returned
                // on the first tap.
                if ((id != -1)) {
                    String newFilename = file;
                    String newDirectory = act.currentDirectory;
                    Intent intent = new Intent();

                    // A .kmz is unpacked into the temp folder as doc.kml and that file is returned
                    // instead; if extraction fails the tap is ignored and the picker stays open.
                    if (endsWithIgnoreCase(file, ".KMZ") ) {
                        String kmlFilePath = act.currentDirectory + "/" + file;
                        String destinationFolderPath = DataFolders.getTempDir();
                        if (extractKmlFromZip(kmlFilePath, destinationFolderPath, KML_FILE_NAME))
                        {
                            newFilename = KML_FILE_NAME;
                            newDirectory = DataFolders.getTempDir();
                        }
                        else
                        {
                            return;
                        }


                    }
                    intent.putExtra("FileName", newFilename);
                    intent.putExtra("Directory", newDirectory);
                    // The overwrite option sets the 'Overwrite' and 'Internal' extras, the other
                    // option 'DoNotUse' and 'KML', each to '1'.
                    if (id == R.id.rboverwrite) {
                        intent.putExtra("Overwrite", "1");
                        intent.putExtra("Internal", "1");
                    }
                    else {
                        intent.putExtra("DoNotUse", "1");
                        intent.putExtra("KML", "1");
                    }
                    // The import result carries only the file name, folder and option flags; no
                    // format index is sent.
                    act.setResult(RESULT_OK, intent);
                    act.hideKeyboard();
                    act.finish();
                }
            }
        }
    }
}
