/*
 * Activity that shows logbook entries in a RecyclerView, narrowed by aircraft, pilot and date
 * filters, and runs menus for edit, merge, delete, summary, pilot and aircraft assignment, export,
 * send and import. Every slow step follows one pattern: a start method locks orientation, shows a
 * ProgressDlg and starts a worker Thread; the worker calls a static method here that opens its own
 * LogbookDatabase and returns an OperationResult, and a runnable handles that result on the UI
 * thread. The filters and exportSelected are plain fields the workers read, so they must be set
 * before a worker starts. Export and summary skip rows that LicenceManager.canShowListItem
 * rejects.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.Aircraft;
import aircraft.FlightTotals;
import aircraft.LogbookDatabase;
import aircraft.Pilot;
import aircraft.TrackPoint;
import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DateTimeDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.dialogs.OwnerPanel;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.TrackDisplay;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The logbook: list of flights with filters (aircraft, pilot, from/to date), summary, export,
 * import, merge, pilot/aircraft assignment and display of a flight's track on the map.
 * The worker threads and callbacks of this package call into it through the static members.
 */
public class LogbookList extends BaseActivity {
    // Value read by some callers before they start; it carries no meaning of its own
    public static final int EMPTY_CODE = -1;

    /**
     * Action ids that handleContextAction switches on; the _SEL ids act on the selected rows, the
     * others on the single row that was pressed.
     */
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_EDIT = 10001;
    private static final int MENUITEM_EXPORT = 10002;
    private static final int MENUITEM_SEND = 10003;
    private static final int MENUITEM_MERGE = 10004;
    private static final int MENUITEM_SHOW_TRACK = 10005;
    private static final int MENUITEM_HIDE_TRACK = 10006;
    private static final int MENUITEM_DELETE_SEL = 10007;
    private static final int MENUITEM_EXPORT_SEL = 10008;
    private static final int MENUITEM_SEND_SEL = 10009;
    private static final int MENUITEM_SUMMARY_SEL = 10010;
    private static final int MENUITEM_SELECT_ALL = 10011;
    private static final int MENUITEM_ASSIGN_AIRCRAFT_SEL = 10014;
    private static final int MENUITEM_ASSIGN_PILOTS_SEL = 10015;

    /**
     * Semicolon used between CSV fields by csvLine and csvDateTime; csvField quotes any text that
     * contains it.
     */
    private static final String CSV_SEPARATOR = ";";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LogbookAdapter adapter;
    /**
     * Set by setupActivity in onCreate and passed to every dialog and ProgressDlg this activity
     * opens.
     */
    private boolean hideUi = false;

    // Filters; an empty text or a time of 0 means no filter
    private String aircraftFilter = "";
    private String pilotNameFilter = "";
    private String pilotSurnameFilter = "";
    private long fromFilter = 0;
    private long toFilter = 0;
    private boolean utcMode = true;

    /**
     * Row opened in the editor by openItem, -1 for a new entry; insertEntry removes this row
     * before placing an edited entry again.
     */
    private int editedPos = -1;
    // Rows to export: an index is that row, -1 the whole list, -2 the selected rows
    private int exportSelected = -1;

    /**
     * Created in the constructor because activity result launchers must be registered before the
     * activity starts; the three callbacks take the results of the editor, the import picker and
     * the export picker.
     */
    private final ActivityResultLauncher editLauncher;
    private final ActivityResultLauncher importLauncher;
    private final ActivityResultLauncher exportLauncher;

    public LogbookList() {
        editLauncher = registerForActivityResult(new StartActivityForResult(), new LogbookEditResultCallback(this));
        importLauncher = registerForActivityResult(new StartActivityForResult(), new LogbookImportListener(this));
        exportLauncher = registerForActivityResult(new StartActivityForResult(), new ExportResultCallback(this));
    }

    /**
     * These static accessors let the package's threads and callbacks reach the private fields;
     * they return the fields as they are, so a call before onCreate gets null.
     */
    public static LogbookAdapter getAdapter(LogbookList list) {
        return list.adapter;
    }

    public static LinearLayoutManager getLayoutManager(LogbookList list) {
        return list.layoutManager;
    }

    public static RecyclerView getRecyclerView(LogbookList list) {
        return list.recyclerView;
    }

    public static String getPilotNameFilter(LogbookList list) {
        return list.pilotNameFilter;
    }

    public static String getPilotSurnameFilter(LogbookList list) {
        return list.pilotSurnameFilter;
    }

    public static boolean isHideUi(LogbookList list) {
        return list.hideUi;
    }

    // Rows -2 (selected) and -1 (all) run over the whole list; a single row index runs over that
    // row only; an index out of range gives first > last, so export loops run zero times.
    public static int resolveFirstIndex(int exportSelected, int listSize) {
        if ((exportSelected == -2) || (exportSelected == -1)) return 0;
        if ((exportSelected >= 0) && (exportSelected < listSize)) return exportSelected;
        // Example: exportSelected 7 with 5 rows gives first 100000000 and last -100000000, so a
        // loop from first to last never enters.
        return 100000000;
    }

    public static int resolveLastIndex(int exportSelected, int listSize) {
        // With 5 rows, -1 or -2 give 0..4 and 3 gives 3..3; an empty list with -1 or -2 gives
        // 0..-1, which is also an empty run.
        if ((exportSelected == -2) || (exportSelected == -1)) return listSize - 1;
        if ((exportSelected >= 0) && (exportSelected < listSize)) return exportSelected;
        return -100000000;
    }

    /**
     * Adds the attributes of the gpx root; it must come right after startTag of gpx and before any
     * child tag, since XmlSerializer attributes belong to the latest open tag.
     */
    public static void writeGpxHeader(XmlSerializer serializer) throws IOException {
        serializer.attribute("", "creator", "www.glasscockpit.example");
        serializer.attribute("", "version", "1.1");
        serializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
        serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute("", "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The activity is built on the context returned by ActivityHelper.applyLocale instead of
        // the one passed in.
        super.attachBaseContext(ActivityHelper.applyLocale(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below depend on this call having applied activity_logbook_list;
        // the returned flag is kept for every dialog opened later.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_logbook_list, R.id.mainLayout, true);

        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new LogbookNavListener(this));

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        adapter = new LogbookAdapter(this, layoutManager, new LogbookListSelectionListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // utcMode starts as the adapter's UTC setting; it decides the zone in which setFromFilter
        // and setToFilter cut a day.
        utcMode = adapter.isShowUtc();

        // Each filter button gets its own long-press listener; the aircraft one empties its filter
        // and reloads the list.
        findViewById(R.id.aircraftFilter).setOnLongClickListener(new AircraftFilterResetLongClickListener(this));
        findViewById(R.id.pilotFilter).setOnLongClickListener(new LogbookListClearLongClickListener(this));
        findViewById(R.id.fromFilter).setOnLongClickListener(new LogbookListResetLongClickListener(this));
        findViewById(R.id.toFilter).setOnLongClickListener(new LogbookListLongClickListener(this));
        // Labels the buttons before the first load, so the empty filters show as logbookList_All.
        updateFilterButtons();

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));

        // Opening the list from the map scrolls to the track shown there
        refreshList(null, true);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is shown as a ListDialog instead; returning false keeps the system options menu
        // from opening.
        showOptionsMenu(this);
        return false;
    }

    // Loads the list again in the background with the present filters
    public final void refreshList(ScrollState state, boolean scrollToDisplayedTrack) {
        // Orientation stays locked while the worker runs, so a rotation does not recreate the
        // activity while the thread holds it and its dialog.
        ActivityHelper.lockOrientation(this);
        ProgressDlg progress = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        // The scroll state and the flag go to DatabaseOpenThread unchanged, to be applied once the
        // rows arrive.
        new DatabaseOpenThread(this, progress, state, scrollToDisplayedTrack).start();
    }

    // Reads the entries that pass the filters into a list of rows (runs off the UI thread)
    public static OperationResult loadEntries(LogbookList list) {
        // Each call opens its own LogbookDatabase and closes it on every path that opened it.
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
            return new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        // All five filters go to the query as they are, so an empty text or a zero time reaches
        // the database too; the sort order is the adapter's current preference.
        Cursor cursor = db.queryEntries(list.aircraftFilter, list.pilotNameFilter, list.pilotSurnameFilter,
                list.fromFilter, list.toFilter, list.adapter.isSortAsc());
        // A null cursor still leaves the database open, so it is closed before the error is
        // returned.
        if (cursor == null) {
            db.closeDatabase();
            return new OperationResult(list.getString(R.string.dialogs_DatabaseReadError), OperationResult.ERROR);
        }
        // The list is sized from the cursor count; on an empty cursor moveToFirst leaves it after
        // the last row, so the loop runs zero times and an empty list comes back as success.
        ArrayList<LogbookItem> items = new ArrayList<LogbookItem>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LogbookEntry entry = new LogbookEntry();
            db.readEntry(entry, cursor);
            items.add(new LogbookItem(entry));
            cursor.moveToNext();
        }
        cursor.close();
        db.closeDatabase();
        // The rows travel as the result's data object for the UI-side handler to take with
        // getData.
        return new OperationResult(0, "", items);
    }

    /**
     * A negative position skips the scroll; posting to the RecyclerView defers the scroll to a
     * later pass of the UI thread's queue, after the current work.
     */
    public static void scrollToSelected(LogbookList list) {
        int position = list.adapter.findLogbookToShowPosition();
        if (position >= 0)
            list.recyclerView.post(new ScrollPositionRunnable(list, position));
    }

    /**
     * The selection bar shows only while at least one row is selected; the null check covers a
     * layout that lacks that view.
     */
    public final void updateSelectionLayout(int selectedCount) {
        View layout = findViewById(R.id.layoutSelection);
        if (layout != null)
            layout.setVisibility(selectedCount == 0 ? View.GONE : View.VISIBLE);
    }

    //------------------------------------------------------------------------------------------
    // Filters
    //------------------------------------------------------------------------------------------

    public final void setUtcMode(boolean utc) {
        // Only later setFromFilter and setToFilter calls use the new zone; stored filter times are
        // not recomputed.
        utcMode = utc;
    }

    public final void setAircraftFilter(String callSign) {
        // Each filter setter relabels the buttons and reloads the list at once, without keeping
        // the scroll position.
        aircraftFilter = callSign;
        updateFilterButtons();
        refreshList(null, false);
    }

    public static void setPilotFilter(LogbookList list, String name, String surname) {
        list.pilotNameFilter = name;
        list.pilotSurnameFilter = surname;
        list.updateFilterButtons();
        list.refreshList(null, false);
    }

    // As the older list, the filter takes From at 00:00 and To at 23:59:59 of the chosen day, in the
    // dialog's zone
    public static void setFromFilter(LogbookList list, long time) {
        // Example: with utcMode on, a pick at 14:30 UTC gives 00:00:00 UTC of that day; this
        // setter only stores the value and leaves relabeling and reloading to its caller.
        list.fromFilter = list.dayTime(time, 0, 0, 0);
    }

    public static void setToFilter(LogbookList list, long time) {
        list.toFilter = list.dayTime(time, 23, 59, 59);
    }

    /**
     * Keeps the calendar date of time in the chosen zone and sets the clock to hour:minute:second;
     * Calendar.set with six fields does not touch MILLISECOND, so a time of 14:30:12.345 gives
     * 23:59:59.345 for the To bound.
     */
    private long dayTime(long time, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(utcMode ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        cal.setTimeInMillis(time);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hour, minute, second);
        return cal.getTimeInMillis();
    }

    public final void clearFromFilter() {
        // Zero turns the From bound off; only the labels change here, and the rows are not
        // reloaded.
        fromFilter = 0;
        updateFilterButtons();
    }

    // Long tap on the "to" button: the "to" date no longer limits the list
    public final void resetFilters() {
        toFilter = 0;
        updateFilterButtons();
    }

    private String filterText(String text) {
        // Blank or spaces-only text shows as logbookList_All, matching the rule that an empty
        // filter means no filter.
        return text.trim().isEmpty() ? getString(R.string.logbookList_All) : text;
    }

    private String dateText(long time) {
        // Zero means no date bound; other times are formatted as dates in UTC or the local zone,
        // following the adapter's current setting.
        if (time == 0) return getString(R.string.logbookList_All);
        Calendar cal = Calendar.getInstance(adapter.isShowUtc() ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        cal.setTimeInMillis(time);
        return AppUtils.formatDate(cal);
    }

    /**
     * The aircraft label shows NO_NAME as dialogs_Unknown; the pilot label drops a NO_NAME surname
     * and shows only the first name, otherwise it shows "name surname".
     */
    public final void updateFilterButtons() {
        ((Button) findViewById(R.id.aircraftFilter)).setText(filterText(LogbookDatabase.NO_NAME.equals(aircraftFilter) ? getString(R.string.dialogs_Unknown) : aircraftFilter));
        ((Button) findViewById(R.id.pilotFilter)).setText(filterText(LogbookDatabase.NO_NAME.equals(pilotSurnameFilter) ? pilotNameFilter : (pilotNameFilter + " " + pilotSurnameFilter)));
        ((Button) findViewById(R.id.fromFilter)).setText(dateText(fromFilter));
        ((Button) findViewById(R.id.toFilter)).setText(dateText(toFilter));
    }

    /**
     * A failed load shows its message as a long toast; aircraft without a call sign show as
     * dialogs_Unknown, and RegistrationSelectListener gets the items array in the same order as
     * the names.
     */
    public void onAircraftFilterPressed(View view) {
        // Nothing happens while another list menu is open, so taps cannot stack two menus.
        if (ListDialog.isMenuOpened()) return;
        OperationResult result = LogbookDatabase.loadAircraftList(this);
        if (!result.isSuccess()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, result.getMessage());
            return;
        }
        LogbookDatabase.AircraftSummary[] items = (LogbookDatabase.AircraftSummary[]) result.getData();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++)
            names[i] = AppUtils.isNullOrEmpty(items[i].callSign) ? getString(R.string.dialogs_Unknown) : items[i].callSign;
        showChoice(names, new RegistrationSelectListener(this, items));
    }

    /**
     * Same flow as the aircraft picker; a pilot with both names empty shows as dialogs_Unknown,
     * the others as "name surname".
     */
    public void onPilotFilterPressed(View view) {
        if (ListDialog.isMenuOpened()) return;
        OperationResult result = LogbookDatabase.loadPilotNames(this);
        if (!result.isSuccess()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, result.getMessage());
            return;
        }
        LogbookDatabase.PilotName[] items = (LogbookDatabase.PilotName[]) result.getData();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++)
            names[i] = (items[i].name.isEmpty() && items[i].surname.isEmpty()) ? getString(R.string.dialogs_Unknown) : items[i].name + " " + items[i].surname;
        showChoice(names, new PilotChoiceListener(this, items));
    }

    public void onFromFilterPressed(View view) {
        // The date dialog starts at the current filter, or at the current time when the filter is
        // off (0), and uses utcMode as its zone.
        new DateTimeDialog(this, R.string.logbookList_From, fromFilter == 0 ? System.currentTimeMillis() : fromFilter, utcMode, false, hideUi, new FromFilterListener(this)).show();
    }

    public void onToFilterPressed(View view) {
        new DateTimeDialog(this, R.string.logbookList_To, toFilter == 0 ? System.currentTimeMillis() : toFilter, utcMode, false, hideUi, new ToFilterListener(this)).show();
    }

    /**
     * Shared single-choice list for the filter pickers; the dialog is not shown once the activity
     * is finishing, since showing a dialog on a finishing activity can fail.
     */
    private void showChoice(String[] names, gps.ils.vor.glasscockpit.dialogs.RangeListener listener) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 2);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.addItems(names);
        ListDialog dlg = new ListDialog(this, menu, -1, listener, new LogbookListEmptyListener(this), hideUi);
        dlg.setMenuType(1);
        if (!isFinishing()) dlg.show();
    }

    //------------------------------------------------------------------------------------------
    // Menus
    //------------------------------------------------------------------------------------------

    public static void showOptionsMenu(LogbookList list) {
        // Builds the main menu from R.menu.logbooklist_menu; no dialog opens if the menu fails to
        // load or has no items.
        if (ListDialog.isMenuOpened()) return;
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.setColumns(2, 2);
        menu.enableIntelligentLandscape();
        if (menu.loadMenu(R.menu.logbooklist_menu) && menu.getItemCount() > 0) {
            ListDialog dlg = new ListDialog(list, menu, -1, new ItemIndexChoiceListener(list), new LogbookListCancelListener(list), list.hideUi);
            dlg.setMenuType(1);
            if (!list.isFinishing()) dlg.show();
        }
    }

    /**
     * Handles the main menu ids: add opens the editor with id -1, import starts FileOpenActivity,
     * and export offers the format menu for the whole list (-1).
     */
    public static void handleToolbarAction(LogbookList list, int itemId) {
        if (itemId == R.id.logbookAdd) {
            list.openItem(-1, -1);
        } else if (itemId == R.id.logbookSummary) {
            list.showSummary(false);
        } else if (itemId == R.id.logbookImport) {
            Intent intent = new Intent(list, FileOpenActivity.class);
            intent.putExtra("Type", FileOpenActivity.IMPORT_LOGBOOK);
            list.importLauncher.launch(intent, null);
        } else if (itemId == R.id.logbookExport) {
            list.showExportMenu(-1);
        } else if (itemId == R.id.logbookSortAsc || itemId == R.id.logbookSortDesc) {
            // The sort choice is stored as the LogbookSortBy preference, true for ascending;
            // commit writes it at once, so loadPreferences sees the new value before the reload.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(list).edit();
            editor.putBoolean("LogbookSortBy", itemId == R.id.logbookSortAsc);
            editor.commit();
            list.adapter.loadPreferences();
            list.refreshList(null, false);
        }
    }

    /**
     * With no rows selected the menu acts on the pressed row; with any selection it acts on the
     * selected rows, and position is only passed through to the dialog.
     */
    public final void showContextMenu(int position) {
        if (ListDialog.isMenuOpened()) return;
        int selectedCount = adapter.countSelected();
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.enableIntelligentLandscape();
        if (selectedCount == 0) {
            LogbookEntry entry = adapter.getLogbook(position);
            menu.setRootTitle(entry.dep + " - " + entry.dest);
            menu.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT, -1, R.drawable.icon_edit_white, "");
            // The track item toggles: the row whose id equals TrackDisplay.logbookToShowID gets
            // Hide, all others get Show.
            if (entry.id == TrackDisplay.logbookToShowID)
                menu.addItem(getString(R.string.logbookList_HideTrack), MENUITEM_HIDE_TRACK, -1, R.drawable.icon_ok_green, "");
            else
                menu.addItem(getString(R.string.logbookList_ShowTrack), MENUITEM_SHOW_TRACK, -1, R.drawable.icon_ok_green, "");
            menu.addItem(getString(R.string.logbookList_Merge), MENUITEM_MERGE, -1, R.drawable.icon_edit_white, "");
            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");
            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, -1, R.drawable.icon_share_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
        } else {
            menu.setRootTitle(AppUtils.formatItemCount(this, selectedCount));
            menu.addItem(getString(R.string.logbookList_Summary), MENUITEM_SUMMARY_SEL, -1, R.drawable.icon_ok_green, "");
            menu.addItem(getString(R.string.logbookList_AssignAircraft), MENUITEM_ASSIGN_AIRCRAFT_SEL, -1, R.drawable.icon_edit_white, "");
            menu.addItem(getString(R.string.logbookList_AssignPilots), MENUITEM_ASSIGN_PILOTS_SEL, -1, R.drawable.icon_edit_white, "");
            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");
            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT_SEL, -1, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND_SEL, -1, R.drawable.icon_share_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_SEL, -1, R.drawable.icon_delete_red, "");
        }
        ListDialog dlg = new ListDialog(this, menu, position, new ItemPairChoiceListener(this), new LogbookListNoopCallback(this), hideUi);
        dlg.setMenuType(1);
        if (!isFinishing()) dlg.show();
    }

    /**
     * Export and send pass -2 for the selection and the row index for a single row; that value
     * ends up in exportSelected and picks the rows written.
     */
    public static void handleContextAction(LogbookList list, int actionId, int position) {
        switch (actionId) {
            case MENUITEM_EDIT:
                list.openItem(position, list.adapter.getLogbook(position).id);
                return;
            case MENUITEM_SHOW_TRACK:
                list.showTrack(position);
                return;
            case MENUITEM_HIDE_TRACK:
                // Setting the shared id to -1 means no logbook track is chosen for display; the
                // adapter redraws all rows so they reflect this.
                TrackDisplay.logbookToShowID = -1;
                list.adapter.notifyDataSetChanged();
                return;
            case MENUITEM_MERGE:
                list.confirmMerge(position);
                return;
            case MENUITEM_SELECT_ALL:
                // Select all also brings up the selection bar through updateSelectionLayout.
                list.adapter.setAllSelected(true);
                list.updateSelectionLayout(list.adapter.countSelected());
                return;
            case MENUITEM_EXPORT:
                list.showExportMenu(position);
                return;
            case MENUITEM_EXPORT_SEL:
                list.showExportMenu(-2);
                return;
            case MENUITEM_SEND:
                list.showSendMenu(position);
                return;
            case MENUITEM_SEND_SEL:
                list.showSendMenu(-2);
                return;
            case MENUITEM_SUMMARY_SEL:
                list.showSummary(true);
                return;
            case MENUITEM_ASSIGN_AIRCRAFT_SEL:
                list.showRegistrationChoice();
                return;
            case MENUITEM_ASSIGN_PILOTS_SEL: {
                OwnerPanel dlg = new OwnerPanel(list, new PilotFilterListener(list), list.hideUi);
                if (!list.isFinishing()) dlg.show();
                return;
            }
            case MENUITEM_DELETE:
            case MENUITEM_DELETE_SEL: {
                // Both delete ids share one confirm dialog; the single form counts 1 row for the
                // message, the selection form counts the selected rows, and each has its own
                // confirm listener.
                ConfirmDialog dlg = actionId == MENUITEM_DELETE
                        ? new ConfirmDialog(list, new LogbookListDismissListener(list), new DeleteConfirmListener(list, position), list.hideUi)
                        : new ConfirmDialog(list, new LogbookListConfirmListener(list), new DeleteAllConfirmListener(list), list.hideUi);
                dlg.setTitle(R.string.dialogs_Delete);
                dlg.setMessage(AppUtils.getDeleteConfirmMessage(list, actionId == MENUITEM_DELETE ? 1 : list.adapter.countSelected()));
                dlg.setIcon(R.drawable.icon_stop_red);
                if (!list.isFinishing()) dlg.show();
                return;
            }
        }
    }

    /**
     * Reads the registrations straight from the database on the UI thread; a null or empty result
     * returns with no message, and a pick goes to RegistrationChoiceListener along with the same
     * array.
     */
    private void showRegistrationChoice() {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false)) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.dialogs_DatabaseOpeningError));
            return;
        }
        String[] registrations = db.getRegistrations();
        db.closeDatabase();
        if (registrations == null || registrations.length == 0) return;
        showChoice(registrations, new RegistrationChoiceListener(this, registrations));
    }

    /**
     * Four export kinds; selected goes to the callback unchanged, so the same menu serves one row
     * (its index), the whole list (-1) and the selection (-2).
     */
    private void showExportMenu(int selected) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setRootTitleRes(R.string.ContextMenu_Export);
        menu.addItems(new String[] {getString(R.string.logbookList_ExportLogbook), getString(R.string.logbookList_ExportHeaders),
                getString(R.string.logbookList_ExportTracksKML), getString(R.string.logbookList_ExportTracksGPX)});
        ListDialog dlg = new ListDialog(this, menu, -1, new LogbookListExportMenuCallback(this, selected), new LogbookListEmptyCancelListener(this), hideUi);
        dlg.setMenuType(1);
        if (!isFinishing()) dlg.show();
    }

    /**
     * The send menu has no whole-logbook item; its three items match the last three of the export
     * menu.
     */
    private void showSendMenu(int selected) {
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setColumns(1, 1);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setRootTitleRes(R.string.ContextMenu_Send);
        menu.addItems(new String[] {getString(R.string.logbookList_ExportHeaders),
                getString(R.string.logbookList_ExportTracksKML), getString(R.string.logbookList_ExportTracksGPX)});
        ListDialog dlg = new ListDialog(this, menu, -1, new LogbookListActionMenuCallback(this, selected), new ActionMenuNoopCallback(this), hideUi);
        dlg.setMenuType(1);
        if (!isFinishing()) dlg.show();
    }

    //------------------------------------------------------------------------------------------
    // Edit, add, delete, merge
    //------------------------------------------------------------------------------------------

    // Opens the entry editor; id -1 adds a new entry
    public final void openItem(int position, long id) {
        // The position is kept so that insertEntry can replace the old row after an edit.
        editedPos = position;
        Intent intent = new Intent(this, LogbookEdit.class);
        // A negative id sends no LogbookID extra, which opens the editor for a new entry.
        if (id >= 0)
            intent.putExtra("LogbookID", id);
        editLauncher.launch(intent, null);
    }

    /**
     * isEdit travels with the reload, so that insertEntry can replace the old row instead of
     * adding a second one.
     */
    public static void startAddingEntry(LogbookList list, long id, boolean isEdit) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Adding), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new LogbookLoadThread(list, id, progress, isEdit).start();
    }

    // Puts an added or edited entry at its place in the time order and highlights it for a while
    public static void insertEntry(LogbookList list, LogbookEntry entry, boolean isEdit) {
        ArrayList<LogbookItem> items = list.adapter.getItems();
        // A list that was never loaded gets an empty one, so the new entry can still be shown.
        if (items == null) {
            items = new ArrayList<LogbookItem>();
            list.adapter.setItems(items, null);
        }
        // The old row is removed only for an edit with an editedPos inside the list; any other
        // value gives a plain insert.
        if (isEdit && list.editedPos >= 0 && list.editedPos < items.size())
            items.remove(list.editedPos);
        boolean asc = list.adapter.isSortAsc();
        // The entry goes before the first row it precedes in the sort order, or at the end.
        // Example: ascending takeoff times 10, 20, 30 and a new 25 stop the loop at i 2, so it
        // lands between 20 and 30. Equal times go after the rows already there.
        int position = items.size();
        for (int i = 0; i < items.size(); i++) {
            long t = items.get(i).logbook.takeoffTime;
            if (asc ? entry.takeoffTime < t : entry.takeoffTime > t) {
                position = i;
                break;
            }
        }
        LogbookItem item = new LogbookItem(entry);
        item.isHighlighted = true;
        items.add(position, item);
        list.adapter.notifyDataSetChanged();
        list.recyclerView.post(new ScrollPositionRunnable(list, position));
        // After 2000 ms the task clears the highlight at the position fixed now; TimerTask runs on
        // the Timer's own thread, not on the UI thread.
        new Timer().schedule(new HighlightResetTask(list.adapter, position), 2000L);
    }

    public static void startDeletingEntry(LogbookList list, int position) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Deleting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new DeleteThread(list, position, progress).start();
    }

    // Deletes the entry of the row in the database (runs off the UI thread)
    public static OperationResult deleteEntry(LogbookList list, int position) {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
            return new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        // The row's id is read from the adapter on the worker thread, so the list must not change
        // while it runs; only a negative count is a failure, and zero deleted rows still count as
        // success.
        int deleted = db.deleteEntry(list.adapter.getLogbook(position).id, true);
        db.closeDatabase();
        if (deleted < 0)
            return new OperationResult(list.getString(R.string.dialogs_DeletingError), OperationResult.ERROR);
        return new OperationResult("", OperationResult.OK);
    }

    /**
     * Ids of the selected rows are collected first, so the worker deletes by id and removeDeleted
     * matches rows by id, not by position.
     */
    public static void deleteSelected(LogbookList list) {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (Object o : list.adapter.getItems()) {
            LogbookItem item = (LogbookItem) o;
            if (item.isSelected) ids.add(item.logbook.id);
        }
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Deleting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new DeleteLogbookThread(list, ids, progress).start();
    }

    public static void removeDeleted(LogbookList list, ArrayList<Long> ids) {
        ArrayList<LogbookItem> items = list.adapter.getItems();
        // Walks backwards, so removing a row does not shift the indexes still to visit;
        // ids.contains scans the id list for each row.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (ids.contains(items.get(i).logbook.id)) items.remove(i);
        }
        list.adapter.notifyDataSetChanged();
    }

    // Checks that the row and the next one in time can be merged, then asks
    private void confirmMerge(int pos) {
        ArrayList<LogbookItem> items = adapter.getItems();
        // The last row has no next row, so a merge there does nothing.
        if (pos >= items.size() - 1) return;
        // In ascending order the earlier flight is at pos and the later one at pos+1; descending
        // order swaps them, so line1 is the row earlier in the sort.
        LogbookEntry line1 = items.get(adapter.isSortAsc() ? pos : pos + 1).logbook;
        LogbookEntry line2 = items.get(adapter.isSortAsc() ? pos + 1 : pos).logbook;
        // Checks run in this order and report the first failure: an active recording, takeoff or
        // landing out of order, any pilot name or position difference (names compared
        // case-sensitively), then a different call sign.
        int error = 0;
        if (LogbookAdapter.isActiveLogbook(line1) || LogbookAdapter.isActiveLogbook(line2)) error = R.string.logbookList_MergeRecording;
        else if (line1.takeoffTime > line2.takeoffTime || line1.landingTime > line2.landingTime) error = R.string.logbookList_MergeOrder;
        else if (!line1.pilot1.name.equals(line2.pilot1.name) || !line1.pilot1.surname.equals(line2.pilot1.surname)
                || !line1.pilot2.name.equals(line2.pilot2.name) || !line1.pilot2.surname.equals(line2.pilot2.surname)
                || line1.pilot1.position != line2.pilot1.position || line1.pilot2.position != line2.pilot2.position)
            error = R.string.logbookList_MergePilots;
        else if (!line1.aircraft.callSign.equals(line2.aircraft.callSign)) error = R.string.logbookList_MergeAircraft;
        if (error != 0) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(error));
            return;
        }
        ConfirmDialog dlg = new ConfirmDialog(this, new LogbookListEmptyActionCallback(this), new MergeConfirmListener(this, pos), hideUi);
        dlg.setTitle(R.string.logbookList_Merge);
        dlg.setMessage(getString(R.string.logbookList_MergeQuestion));
        dlg.setIcon(R.drawable.icon_stop_red);
        if (!isFinishing()) dlg.show();
    }

    public static void startMerge(LogbookList list, int position) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Merging), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new RowMergeThread(list, position, progress).start();
    }

    // Merges the row with the next one in time; the later row goes away (runs off the UI thread)
    public static OperationResult mergeRows(LogbookList list, int pos) {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
            return new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        ArrayList<LogbookItem> items = list.adapter.getItems();
        boolean asc = list.adapter.isSortAsc();
        // The pair is picked as in confirmMerge, from the list as it is when the worker runs.
        LogbookEntry line1 = items.get(asc ? pos : pos + 1).logbook;
        LogbookEntry line2 = items.get(asc ? pos + 1 : pos).logbook;
        boolean ok = db.mergeEntries(line1, line2);
        db.closeDatabase();
        if (!ok)
            return new OperationResult(list.getString(R.string.dialogs_DatabaseWriteError), OperationResult.ERROR);
        // The state tells the UI side which row to drop and which to redraw. Example: ascending
        // with pos 3 removes row 4 and changes row 3; descending with pos 3 removes row 3 and
        // changes row 4.
        ListChangeState state = new ListChangeState(list);
        state.removedPos = asc ? pos + 1 : pos;
        state.changedPos = asc ? pos : pos + 1;
        return new OperationResult(0, "", state);
    }

    public static void startUpdatingEntry(LogbookList list, int selected, String callSign) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Update), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new CallSignUpdateThread(list, selected, callSign, progress).start();
    }

    public static void startUpdatingPilots(LogbookList list, int selected, Pilot pilot1, Pilot pilot2) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Update), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new PilotUpdateThread(list, selected, pilot1, pilot2, progress).start();
    }

    // Shows the row's track on the map and goes back there
    private void showTrack(int position) {
        LogbookEntry entry = adapter.getLogbook(position);
        LogbookDatabase db = new LogbookDatabase();
        TrackPoint first = null;
        if (db.openAndUpgrade(false)) {
            // Only the first track point is read, as the place for the map to go to; an empty
            // track and a failed open both end in the logbookList_NoTrack toast.
            Cursor cursor = db.queryTrackColumns(entry.id, "*", "LIMIT 1");
            if (cursor != null) {
                if (cursor.moveToFirst()) first = LogbookDatabase.readTrackPoint(cursor);
                cursor.close();
            }
            db.closeDatabase();
        }
        if (first == null) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.logbookList_NoTrack));
            return;
        }
        // The shared id tells the map which track to draw; the result carries ActivityAction 1 and
        // the first point's coordinates before the activity closes.
        TrackDisplay.logbookToShowID = entry.id;
        Intent intent = new Intent();
        intent.putExtra("ActivityAction", 1);
        intent.putExtra("latitude", first.mLatitude);
        intent.putExtra("longitude", first.mLongitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    //------------------------------------------------------------------------------------------
    // Summary
    //------------------------------------------------------------------------------------------

    private void showSummary(boolean selectedOnly) {
        ActivityHelper.lockOrientation(this);
        ProgressDlg progress = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Calculating), getString(R.string.dialogs_PleaseWait), hideUi);
        new FlightTotalsLoadThread(this, selectedOnly, progress).start();
    }

    /**
     * Adds one flight to a role's cells only when the pilot slot's names match the filter,
     * ignoring case; positions other than the four roles add nothing. Each role array gets the
     * TOTAL cell plus the cell at n.
     */
    private static void addPilotTotals(FlightTotals totals, Pilot pilot, String name, String surname, long duration, int landings, int n) {
        if (!name.equalsIgnoreCase(pilot.name) || !surname.equalsIgnoreCase(pilot.surname)) return;
        long[] d;
        int[] l;
        switch (pilot.position) {
            case Pilot.PIC: d = totals.durationPIC; l = totals.landingsPIC; break;
            case Pilot.CO_PILOT: d = totals.durationCoPilot; l = totals.landingsCoPilot; break;
            case Pilot.INSTRUCTOR: d = totals.durationInstructor; l = totals.landingsInstructor; break;
            case Pilot.DUAL: d = totals.durationDual; l = totals.landingsDual; break;
            default: return;
        }
        d[FlightTotals.TOTAL] += duration;
        l[FlightTotals.TOTAL] += landings;
        d[n] += duration;
        l[n] += landings;
    }

    // Sums the rows of the list (or the selected ones); the pilot columns count only for the
    // pilot of the filter and stay unknown (-1) without one (runs off the UI thread)
    public static OperationResult loadFlightTotals(LogbookList list, boolean selectedOnly) {
        FlightTotals totals = new FlightTotals();
        ArrayList<LogbookItem> items = list.adapter.getItems();
        // Role columns count only with a surname filter that is neither empty nor NO_NAME; a first
        // name alone leaves them unknown.
        boolean pilotKnown = !list.pilotSurnameFilter.isEmpty() && !LogbookDatabase.NO_NAME.equals(list.pilotSurnameFilter);
        for (int pos = 0; items != null && pos < items.size(); pos++) {
            // Rows beyond the trial limit are not counted
            if (!LicenceManager.canShowListItem(pos)) continue;
            LogbookItem item = items.get(pos);
            if (selectedOnly && !item.isSelected) continue;
            LogbookEntry e = item.logbook;
            totals.durationTotal += e.durationTotal;
            totals.durationNight += e.durationNight;
            totals.durationIFR += e.durationIfr;
            totals.landingsTotal += e.landingsTotal;
            totals.landingsNight += e.landingsNight;
            // n starts at POWER and only gliders switch it to GLIDER, so single- and multi-engine
            // flights share the POWER cell of the role columns.
            int n = FlightTotals.POWER;
            if (e.engineType == LogbookEntry.TYPE_GL) {
                totals.durationGlider += e.durationTotal;
                totals.landingsGlider += e.landingsTotal;
                n = FlightTotals.GLIDER;
            } else if (e.engineType == LogbookEntry.TYPE_SE) {
                totals.durationSE += e.durationTotal;
                totals.landingsSE += e.landingsTotal;
            } else if (e.engineType == LogbookEntry.TYPE_ME) {
                totals.durationME += e.durationTotal;
                totals.landingsME += e.landingsTotal;
            } else {
                // An engine type other than GL, SE and ME stops the whole summation with an error
                // that names the call sign, empty when the entry has no aircraft.
                String callSign = e.aircraft == null ? "" : e.aircraft.callSign;
                return new OperationResult(list.getString(R.string.logbookList_UnknownEngineType, callSign), OperationResult.ERROR);
            }
            // Multi-crew counts flights with a PIC in slot 1 and a co-pilot in slot 2; the reverse
            // order is not counted.
            if (e.pilot1.position == Pilot.PIC && e.pilot2.position == Pilot.CO_PILOT) {
                totals.durationMultiCrew += e.durationTotal;
                totals.landingsMultiCrew += e.landingsTotal;
            }
            if (pilotKnown) {
                addPilotTotals(totals, e.pilot1, list.pilotNameFilter, list.pilotSurnameFilter, e.durationTotal, e.landingsTotal, n);
                addPilotTotals(totals, e.pilot2, list.pilotNameFilter, list.pilotSurnameFilter, e.durationTotal, e.landingsTotal, n);
            }
        }
        // Without a pilot filter, the first three cells of every role array become -1 to mark them
        // unknown instead of zero.
        if (!pilotKnown) {
            for (int i = 0; i < 3; i++) {
                totals.durationPIC[i] = totals.durationCoPilot[i] = totals.durationInstructor[i] = totals.durationDual[i] = -1;
                totals.landingsPIC[i] = totals.landingsCoPilot[i] = totals.landingsInstructor[i] = totals.landingsDual[i] = -1;
            }
        }
        return new OperationResult(0, "", totals);
    }

    //------------------------------------------------------------------------------------------
    // Export and import
    //------------------------------------------------------------------------------------------

    // File name offered for the rows to export: one row gives "date dep-dest", more rows the kind
    public final String getFileNameHint(int row, String kind) {
        if (row >= 0 && row < adapter.getItemCount()) {
            LogbookEntry e = adapter.getLogbook(row);
            Calendar cal = Calendar.getInstance(adapter.getTimeZone());
            cal.setTimeInMillis(e.takeoffTime);
            // Backslash, slash, colon, star, question mark, double quote, angle brackets and bar
            // become underscores; the takeoff date is formatted in the adapter's zone.
            return (AppUtils.formatDate(cal) + " " + e.dep + "-" + e.dest).replaceAll("[\\\\/:*?\"<>|]", "_");
        }
        // Rows out of range, including -1 and -2, give the kind text instead.
        return kind;
    }

    public static void launchExportPicker(LogbookList list, int selected, int type) {
        // Stored before the picker starts, because the writers read exportSelected through
        // exportEntries rather than taking an argument.
        list.exportSelected = selected;
        Intent intent = new Intent(list, FileOpenActivity.class);
        intent.putExtra("Type", type);
        // The hint kind follows the type: header, logbook, or tracks for any other type.
        intent.putExtra("NameHint", list.getFileNameHint(selected, type == FileOpenActivity.EXPORT_LOGBOOK_HEADER ? "header" : (type == FileOpenActivity.EXPORT_LOGBOOK ? "logbook" : "tracks")));
        list.exportLauncher.launch(intent, null);
    }

    // Send the header of the rows as CSV
    public static void startExportAll(LogbookList list, int selected) {
        // Stored here as well, since the writers choose rows through exportEntries.
        list.exportSelected = selected;
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Exporting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new ExportThread(list, selected, progress).start();
    }

    // Send the tracks of the rows as KML (0) or GPX (2)
    public static void startExportWithType(LogbookList list, int selected, int format) {
        list.exportSelected = selected;
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Exporting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new TracksExportThread(list, selected, format, progress).start();
    }

    // Whole logbook file (internal format)
    public static void startExportKml(LogbookList list, String directory, String fileName, int format) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Exporting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new LogbookExportThread(format, list, progress, directory, fileName).start();
    }

    public static void startExportCsv(LogbookList list, String directory, String fileName, int format) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Exporting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new ExportLogbookFileThread(format, list, progress, directory, fileName).start();
    }

    public static void startExportGpx(LogbookList list, String directory, String fileName, int format) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.logbookList_Exporting), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        new TrackFileExportThread(format, list, progress, directory, fileName).start();
    }

    public static void startImport(LogbookList list, String directory, String fileName, boolean overwrite) {
        ActivityHelper.lockOrientation(list);
        ProgressDlg progress = ProgressDlg.showWithoutListener(list, list.getString(R.string.dialogs_Importing), list.getString(R.string.dialogs_PleaseWait), list.hideUi);
        // overwrite is passed on to importFile, which hands it to insertEntryWithTrack for every
        // row.
        new ImportThread(list, progress, directory, fileName, overwrite).start();
    }

    // The rows chosen by exportSelected, within the trial limit
    private ArrayList<LogbookEntry> exportEntries() {
        ArrayList<LogbookEntry> out = new ArrayList<LogbookEntry>();
        ArrayList<LogbookItem> items = adapter.getItems();
        // A list that was never loaded counts as empty, which makes the range empty for every
        // choice.
        int size = items == null ? 0 : items.size();
        int last = resolveLastIndex(exportSelected, size);
        for (int pos = resolveFirstIndex(exportSelected, size); pos <= last; pos++) {
            if (!LicenceManager.canShowListItem(pos)) continue;
            LogbookItem item = items.get(pos);
            // With -2 only selected rows pass; with -1 or a single index every row in the range
            // passes.
            if (exportSelected == -2 && !item.isSelected) continue;
            out.add(item.logbook);
        }
        return out;
    }

    /**
     * Gives two fields, date and hour:minute, in the adapter's zone; a zero time still yields two
     * empty fields (one separator), so the column count stays fixed.
     */
    private String csvDateTime(long time) {
        if (time == 0) return CSV_SEPARATOR;
        Calendar cal = Calendar.getInstance(adapter.getTimeZone());
        cal.setTimeInMillis(time);
        return AppUtils.formatDate(cal) + CSV_SEPARATOR + AppUtils.formatHourMinute(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    // A text field with the separator, a quote or a line break goes in quotes, inner quotes doubled
    private static String csvField(String text) {
        // Example: a;b becomes "a;b" and say "hi" becomes "say ""hi"""; null passes through and
        // prints as null in csvLine.
        if (text != null && (text.contains(CSV_SEPARATOR) || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0))
            return "\"" + text.replace("\"", "\"\"") + "\"";
        return text;
    }

    /**
     * One CSV record of 21 fields ended by CRLF: each pilot's name, surname and position, then
     * call sign, designator and engine type, departure and its date and time, destination and its
     * date and time, total duration and landings, night duration and landings, IFR duration and
     * notes. A missing aircraft or missing notes leave their field empty.
     */
    public final String csvLine(LogbookEntry e) {
        Aircraft a = e.aircraft;
        return csvField(e.pilot1.name) + CSV_SEPARATOR + csvField(e.pilot1.surname) + CSV_SEPARATOR + Pilot.positionLabel(e.pilot1.position) + CSV_SEPARATOR
                + csvField(e.pilot2.name) + CSV_SEPARATOR + csvField(e.pilot2.surname) + CSV_SEPARATOR + Pilot.positionLabel(e.pilot2.position) + CSV_SEPARATOR
                + (a == null ? "" : csvField(a.callSign)) + CSV_SEPARATOR + csvField(e.designator) + CSV_SEPARATOR + LogbookEntry.getEngineTypeName(e.engineType) + CSV_SEPARATOR
                + csvField(e.dep) + CSV_SEPARATOR + csvDateTime(e.takeoffTime) + CSV_SEPARATOR
                + csvField(e.dest) + CSV_SEPARATOR + csvDateTime(e.landingTime) + CSV_SEPARATOR
                + AppUtils.formatElapsedMinutes(e.durationTotal) + CSV_SEPARATOR + e.landingsTotal + CSV_SEPARATOR
                + AppUtils.formatElapsedMinutes(e.durationNight) + CSV_SEPARATOR + e.landingsNight + CSV_SEPARATOR
                + AppUtils.formatElapsedMinutes(e.durationIfr) + CSV_SEPARATOR
                + (e.notes == null ? "" : csvField(e.notes)) + "\r\n";
    }

    // Header lines of the rows as CSV (runs off the UI thread)
    public static OperationResult writeLogbookFile(LogbookList list, String directory, String fileName) {
        OutputStream os = null;
        try {
            // false opens the file to overwrite it rather than append.
            os = new FileOutputStream(new File(FileOpenActivity.buildFilePath(FileOpenActivity.CSV, directory, fileName)), false);
            for (LogbookEntry e : list.exportEntries())
                os.write(list.csvLine(e).getBytes("UTF-8"));
            os.close();
            return new OperationResult("", OperationResult.OK);
        } catch (IOException e) {
            e.printStackTrace();
            // A null stream means the open failed; otherwise a write or the close failed.
            return new OperationResult(list.getString(os == null ? R.string.dialogs_FileOpenError : R.string.dialogs_FileWriteError), OperationResult.ERROR);
        }
    }

    /**
     * Reads all points of one entry and drops those isValid rejects; a null cursor gives an empty
     * list, so a failed query exports as an empty track.
     */
    private static ArrayList<TrackPoint> readTrack(LogbookDatabase db, long id) {
        ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
        Cursor cursor = db.queryTrackColumns(id, "*", "");
        if (cursor == null) return points;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TrackPoint p = LogbookDatabase.readTrackPoint(cursor);
            if (p.isValid()) points.add(p);
            cursor.moveToNext();
        }
        cursor.close();
        return points;
    }

    /**
     * Formats as yyyy-MM-ddTHH:mm:ssZ, with .SSS before the Z when millis is true; the month gets
     * +1 because Calendar months count from 0, and Locale.US keeps the digits ASCII.
     */
    private static String utcTime(long time, boolean millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(time);
        String s = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        return millis ? s + String.format(Locale.US, ".%03dZ", cal.get(Calendar.MILLISECOND)) : s + "Z";
    }

    /**
     * Reverses utcTime: a dot in the text picks the millisecond pattern; null, empty or unparsable
     * text gives 0, the value used for no time.
     */
    private static long parseUtcTime(String text) {
        if (text == null || text.isEmpty()) return 0;
        SimpleDateFormat sdf = new SimpleDateFormat(text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date d = sdf.parse(text);
            return d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // Tracks of the rows as KML (format 0) or GPX (format 2) (runs off the UI thread)
    public static OperationResult writeTrackFile(LogbookList list, String directory, String fileName, int format) {
        LogbookDatabase db = new LogbookDatabase();
        // Each row's track is read from the database while the file is written, so the database
        // stays open until the end and is closed on both paths.
        if (!db.openAndUpgrade(false))
            return new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        OutputStream os = null;
        try {
            os = new FileOutputStream(new File(FileOpenActivity.buildFilePath(format, directory, fileName)), false);
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(os, "UTF-8");
            xml.startDocument("UTF-8", Boolean.TRUE);
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Any format other than GPX is written as KML.
            boolean gpx = format == FileOpenActivity.GPX;
            if (gpx) {
                xml.startTag("", "gpx");
                writeGpxHeader(xml);
            } else {
                xml.startTag("", "kml");
                xml.attribute("", "xmlns", "http://www.opengis.net/kml/2.2");
                xml.startTag("", "Document");
            }
            for (LogbookEntry e : list.exportEntries()) {
                String name = e.dep + " - " + e.dest;
                ArrayList<TrackPoint> points = readTrack(db, e.id);
                if (gpx) {
                    xml.startTag("", "trk");
                    xml.startTag("", "name").text(AppUtils.stripHtmlChars(name)).endTag("", "name");
                    xml.startTag("", "trkseg");
                    for (TrackPoint p : points) {
                        xml.startTag("", "trkpt");
                        xml.attribute("", "lat", String.valueOf(p.mLatitude));
                        xml.attribute("", "lon", String.valueOf(p.mLongitude));
                        xml.startTag("", "ele").text(String.valueOf(p.mAltitude_M)).endTag("", "ele");
                        xml.startTag("", "time").text(utcTime(p.mDateTime, false)).endTag("", "time");
                        xml.endTag("", "trkpt");
                    }
                    xml.endTag("", "trkseg");
                    xml.endTag("", "trk");
                } else {
                    xml.startTag("", "Placemark");
                    xml.startTag("", "name").text(AppUtils.stripHtmlChars(name)).endTag("", "name");
                    xml.startTag("", "LineString");
                    xml.startTag("", "altitudeMode").text("absolute").endTag("", "altitudeMode");
                    StringBuilder coords = new StringBuilder();
                    // KML puts longitude first: each point becomes lon,lat,alt followed by a
                    // space, and trim drops the last space; a row with no points gets an empty
                    // coordinates element.
                    for (TrackPoint p : points)
                        coords.append(p.mLongitude).append(',').append(p.mLatitude).append(',').append(p.mAltitude_M).append(' ');
                    xml.startTag("", "coordinates").text(coords.toString().trim()).endTag("", "coordinates");
                    xml.endTag("", "LineString");
                    xml.endTag("", "Placemark");
                }
            }
            if (gpx) {
                xml.endTag("", "gpx");
            } else {
                xml.endTag("", "Document");
                xml.endTag("", "kml");
            }
            xml.endDocument();
            os.close();
            db.closeDatabase();
            return new OperationResult("", OperationResult.OK);
        } catch (Exception e) {
            e.printStackTrace();
            db.closeDatabase();
            return new OperationResult(list.getString(os == null ? R.string.dialogs_FileOpenError : R.string.dialogs_FileWriteError), OperationResult.ERROR);
        }
    }

    /**
     * The position goes out as its int code, which importFile reads back with longAttr.
     */
    private static void writePilot(XmlSerializer xml, Pilot pilot, String tag) throws IOException {
        xml.startTag("", tag);
        xml.attribute("", "name", AppUtils.stripHtmlChars(pilot.name));
        xml.attribute("", "surname", AppUtils.stripHtmlChars(pilot.surname));
        xml.attribute("", "position", String.valueOf(pilot.position));
        xml.endTag("", tag);
    }

    /**
     * The time carries milliseconds, so parseUtcTime picks the millisecond pattern on import.
     */
    private static void writePlace(XmlSerializer xml, String name, long time, String tag) throws IOException {
        xml.startTag("", tag);
        xml.attribute("", "name", AppUtils.stripHtmlChars(name));
        xml.attribute("", "time", utcTime(time, true));
        xml.endTag("", tag);
    }

    // The rows with their tracks in the internal logbook format (runs off the UI thread)
    public static OperationResult writeLogbookExport(LogbookList list, ProgressDlg progress, LogbookDatabase db, String directory, String fileName, int format) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(new File(FileOpenActivity.buildFilePath(FileOpenActivity.GIL, directory, fileName)), false);
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(os, "UTF-8");
            xml.startDocument("UTF-8", Boolean.TRUE);
            xml.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xml.startTag("", "Document");
            xml.startTag("", "Logbook");
            // The element and attribute names written for each row must match the ones importFile
            // looks for, or that data is lost on import.
            for (LogbookEntry e : list.exportEntries()) {
                xml.startTag("", "row");
                xml.startTag("", "issue").text(String.valueOf(e.issueType)).endTag("", "issue");
                xml.startTag("", "aircraft");
                xml.attribute("", "registration", AppUtils.stripHtmlChars(e.aircraft == null ? "" : e.aircraft.callSign));
                xml.attribute("", "designator", AppUtils.stripHtmlChars(e.designator == null ? "" : e.designator));
                xml.attribute("", "engineType", String.valueOf(e.engineType));
                xml.endTag("", "aircraft");
                writePilot(xml, e.pilot1, "pilot1");
                writePilot(xml, e.pilot2, "pilot2");
                writePlace(xml, e.dep, e.takeoffTime, "origin");
                writePlace(xml, e.dest, e.landingTime, "destination");
                xml.startTag("", "notes").text(AppUtils.stripHtmlChars(e.notes == null ? "" : e.notes)).endTag("", "notes");
                xml.startTag("", "landings");
                xml.attribute("", "total", String.valueOf(e.landingsTotal));
                xml.attribute("", "night", String.valueOf(e.landingsNight));
                xml.endTag("", "landings");
                xml.startTag("", "duration");
                xml.attribute("", "total", String.valueOf(e.durationTotal));
                xml.attribute("", "night", String.valueOf(e.durationNight));
                xml.attribute("", "ifr", String.valueOf(e.durationIfr));
                xml.endTag("", "duration");
                xml.startTag("", "track");
                for (TrackPoint p : readTrack(db, e.id)) {
                    xml.startTag("", "fix");
                    // Locale.US keeps a dot as the decimal mark: six places for coordinates, one
                    // for altitude and speed.
                    xml.attribute("", "lat", String.format(Locale.US, "%.6f", p.mLatitude));
                    xml.attribute("", "lon", String.format(Locale.US, "%.6f", p.mLongitude));
                    xml.attribute("", "alt", String.format(Locale.US, "%.1f", p.mAltitude_M));
                    xml.attribute("", "gs", String.format(Locale.US, "%.1f", p.mSpeed_kmh));
                    xml.attribute("", "time", utcTime(p.mDateTime, true));
                    xml.endTag("", "fix");
                }
                xml.endTag("", "track");
                xml.endTag("", "row");
            }
            xml.endTag("", "Logbook");
            xml.endTag("", "Document");
            xml.endDocument();
            os.close();
            return new OperationResult("", OperationResult.OK);
        } catch (Exception e) {
            e.printStackTrace();
            return new OperationResult(list.getString(os == null ? R.string.dialogs_FileOpenError : R.string.dialogs_FileWriteError), OperationResult.ERROR);
        }
    }

    /**
     * A missing attribute gives -1e6; a comma decimal mark becomes a dot first, and other
     * malformed text throws NumberFormatException out of importFile.
     */
    private static float floatAttr(XmlPullParser parser, String name) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? (float) -1e6 : Float.parseFloat(v.replace(',', '.'));
    }

    /**
     * A missing attribute gives 0; Long.parseLong takes no decimals or spaces, so such text
     * throws.
     */
    private static long longAttr(XmlPullParser parser, String name) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? 0 : Long.parseLong(v);
    }

    /**
     * A missing attribute gives an empty string; present values are trimmed.
     */
    private static String textAttr(XmlPullParser parser, String name) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? "" : v.trim();
    }

    // Reads a file of the internal logbook format into the database; the data of the result is
    // the number of rows imported (runs off the UI thread)
    public static OperationResult importFile(LogbookList list, ProgressDlg progress, LogbookDatabase db, String directory, String fileName, boolean overwrite) throws Exception {
        // Failing to open the file returns an error result; parse errors and bad numbers are
        // thrown to the caller instead.
        FileInputStream is;
        try {
            is = new FileInputStream(FileOpenActivity.buildFilePath(FileOpenActivity.GIL, directory, fileName));
        } catch (IOException e) {
            return new OperationResult(list.getString(R.string.dialogs_FileOpenError), OperationResult.ERROR);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int imported = 0;
        int failed = 0;
        LogbookEntry entry = null;
        ArrayList<TrackPoint> track = null;
        String text = "";
        // Pull loop: entry, track and text carry state across events, and entry is non-null only
        // between a row's start and end tags.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                // Cleared at every start tag, so an element with no text does not inherit the text
                // of the one before it.
                text = "";
                if (tag.equalsIgnoreCase("row")) {
                    entry = new LogbookEntry();
                    track = new ArrayList<TrackPoint>();
                } else if (entry == null) {
                    continue;
                } else if (tag.equalsIgnoreCase("aircraft")) {
                    entry.aircraft.callSign = textAttr(parser, "registration");
                    entry.designator = textAttr(parser, "designator");
                    entry.engineType = (int) longAttr(parser, "engineType");
                } else if (tag.equalsIgnoreCase("pilot1") || tag.equalsIgnoreCase("pilot2")) {
                    Pilot pilot = tag.equalsIgnoreCase("pilot1") ? entry.pilot1 : entry.pilot2;
                    pilot.name = textAttr(parser, "name");
                    pilot.surname = textAttr(parser, "surname");
                    pilot.position = (int) longAttr(parser, "position");
                } else if (tag.equalsIgnoreCase("origin")) {
                    entry.dep = textAttr(parser, "name");
                    entry.takeoffTime = parseUtcTime(textAttr(parser, "time"));
                } else if (tag.equalsIgnoreCase("destination")) {
                    entry.dest = textAttr(parser, "name");
                    entry.landingTime = parseUtcTime(textAttr(parser, "time"));
                } else if (tag.equalsIgnoreCase("landings")) {
                    entry.landingsTotal = (int) longAttr(parser, "total");
                    entry.landingsNight = (int) longAttr(parser, "night");
                } else if (tag.equalsIgnoreCase("duration")) {
                    entry.durationTotal = longAttr(parser, "total");
                    entry.durationNight = longAttr(parser, "night");
                    entry.durationIfr = longAttr(parser, "ifr");
                } else if (tag.equalsIgnoreCase("fix")) {
                    TrackPoint p = new TrackPoint();
                    p.mLatitude = floatAttr(parser, "lat");
                    p.mLongitude = floatAttr(parser, "lon");
                    p.mAltitude_M = floatAttr(parser, "alt");
                    p.mSpeed_kmh = floatAttr(parser, "gs");
                    p.mDateTime = parseUtcTime(textAttr(parser, "time"));
                    // Points that fail isValid are dropped, as on export.
                    if (p.isValid()) track.add(p);
                }
            } else if (event == XmlPullParser.TEXT) {
                // Element text is held here until the end tag uses it; whitespace between tags
                // also lands here and is cleared by the next start tag.
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG && entry != null) {
                if (tag.equalsIgnoreCase("notes")) {
                    entry.notes = text.trim();
                } else if (tag.equalsIgnoreCase("issue")) {
                    try {
                        entry.issueType = Integer.parseInt(text.trim());
                    } catch (NumberFormatException e) {
                        entry.issueType = LogbookEntry.USER_CREATED;
                    }
                } else if (tag.equalsIgnoreCase("row")) {
                    // Each row is written as soon as it ends; a failed insert is counted and the
                    // import goes on with the next row.
                    if (db.insertEntryWithTrack(entry, track, overwrite) == LogbookDatabase.ERROR_OK) imported++;
                    else failed++;
                    entry = null;
                }
            }
        }
        is.close();
        // Only a run in which every row failed is an error; a file with no rows gives success with
        // 0. Example: 3 good rows and 1 bad one give success with 3.
        if (imported == 0 && failed > 0)
            return new OperationResult(list.getString(R.string.dialogs_ImportError), OperationResult.ERROR);
        return new OperationResult(0, "", Integer.valueOf(imported));
    }

    // Bottom bar of the selection
    public void onDeleteSelectedPressed(View view) {
        // -1 as the position, since the selected form of delete does not use it.
        handleContextAction(this, MENUITEM_DELETE_SEL, -1);
    }

    public void onExportSelectedPressed(View view) {
        showExportMenu(-2);
    }

    public void onSendSelectedPressed(View view) {
        showSendMenu(-2);
    }

    public void onSummarySelectedPressed(View view) {
        showSummary(true);
    }

    public void onCancelPressed(View view) {
        finish();
    }
}
