/*
 * Shows the user's stored aircraft in a swipeable list and lets them choose the aircraft in use,
 * edit, duplicate and delete entries, and move aircraft in and out of XML files. On a fresh start
 * a background thread fills the list from the logbook database; after recreation the list is
 * rebuilt from JSON kept in the instance-state bundle. Options and context menus pass the chosen
 * item ids to static handlers, which call back into the activity. Editing, importing and exporting
 * run through activity-result launchers registered in the constructor. Fields such as editedPos,
 * exportSelected and copyId carry state from a menu action to the code that later completes it.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;
import com.google.gson.Gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import base.BaseActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.WeightAndBalance;
import app.flightplan.FlightPlan;
import app.flightplan.FplAircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AircraftList extends BaseActivity
{

    /**
     * Intent extra key for a call sign that onCreate passes to the adapter through
     * setUsedCallSign; an empty string is used when the extra is absent.
     */
    public static final String USED_CALL_SIGN = "AircraftList.usedCallSign";
    public static final String OPEN_NEW_KEY = "OpenNew";
    /**
     * Bundle key under which onSaveInstanceState stores the SavedState JSON and onCreate reads it
     * back.
     */
    private static final String KEY_SAVED_STATE = "AircraftList.SavedState";
    /**
     * With the hidden state, the selection bar shows only while at least one row is selected; with
     * the import state, the import bar shows and the selection bar is always hidden (see
     * updateBottomButtons).
     */
    private static final int BOTTOM_BUTTON_HIDEN = 0;
    private static final int BOTTOM_BUTTOM_IMPORT_FILE = 1;


    /**
     * Context-menu item ids dispatched in onContextItemSelected; the _SEL variants act on the
     * selected rows through the -2 marker, and the others act on the long-pressed row.
     * MENUITEM_SHARE_ROOT is only a parent entry that groups Export and Send.
     */
    private static final int MENUITEM_EDIT = 10001;
    private static final int MENUITEM_EXPORT = 10006;
    private static final int MENUITEM_SHARE_ROOT = 10009;
    private static final int MENUITEM_EXPORT_SEL = 10007;
    private static final int MENUITEM_SEND = 10012;
    private static final int MENUITEM_SEND_SEL = 10013;
    private static final int MENUITEM_SET_IN_USE = 10002;

    private static final int MENUITEM_SELECT_ALL = 10010;
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_DELETE_SEL = 10005;
    private static final int MENUITEM_DUPLICATE = 10011;
    private static final int MENUITEM_COPY = 10003;
    private static final int MENUITEM_PASTE = 10004;


    private RecyclerView recyclerView;
    /**
     * Replaced by refreshActiveAircraft, which substitutes an empty Aircraft when nothing is
     * stored, so code that reads its callSign does not meet a null aircraft.
     */
    private Aircraft activeAircraft = new Aircraft();
    /**
     * Row index recorded by openEditor and removed by insertIntoList when deleteFirst is set; -1
     * when the editor was opened for a new aircraft.
     */
    private int editedPos = -1;
    private long highlightId = -1;
    /**
     * Row to export or send: an index for a single row, -1 from the options-menu export, and -2
     * for the selected rows only. startExport and sendAircraft set it, and exportToFile reads it
     * later, so it must already hold the right value when the file chooser result arrives.
     */
    private int exportSelected = -1;
    /**
     * Database id of the aircraft that pasteAircraft reads; set by the copy and duplicate menu
     * items and -1 until then.
     */
    private long copyId = -1;
    /**
     * Call sign shown as in use, and whether it comes from a running route; refreshActiveAircraft
     * recomputes both and hands them to the adapter.
     */
    private String inUseCallSign = "";
    private boolean inUseIsRoute = false;
    private AircraftListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int bottomButtonsState = BOTTOM_BUTTON_HIDEN;
    /**
     * Path from the "ImportExternalFile" intent extra; a non-empty value switches the bottom bar
     * to the import state.
     */
    private String fileForImport = "";
    private androidx.activity.result.ActivityResultLauncher editLauncher;
    private androidx.activity.result.ActivityResultLauncher importLauncher;
    private androidx.activity.result.ActivityResultLauncher exportLauncher;
    /**
     * True only when the launching intent carries the "SelectItemPossible" extra; it is kept in
     * SavedState as well.
     */
    private boolean selectItemPossible = false;
    /**
     * Result of ActivityHelper.setupActivity, passed on to every progress, confirm and list dialog
     * this activity opens.
     */
    private boolean hideUi = false;

    /** List state kept across activity recreation, stored as JSON. */
    public static class SavedState {
        boolean selectItemPossible;
        ScrollState recyclerViewState;
        /**
         * The full row list, including each row's aircraft and its selection and highlight flags
         * as far as Gson serializes them.
         */
        ArrayList<AircraftListItem> items;
    }


    /**
     * The launchers are registered in the constructor because AndroidX requires
     * registerForActivityResult to be called before the activity reaches the created state;
     * registering later throws.
     */
    public AircraftList()
    {
        editLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new AircraftResultListener(this));
        importLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ImportResultListener(this));
        exportLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ExportResultListener(this));
    }

    /**
     * These static accessors let listener and thread classes that hold the activity read its
     * private fields.
     */
    public static AircraftListAdapter getAdapter(AircraftList activity)
    {
        return activity.adapter;
    }

    public static int getExportSelected(AircraftList activity)
    {
        return activity.exportSelected;
    }

    public static boolean isSelectItemPossible(AircraftList activity)
    {
        return activity.selectItemPossible;
    }

    public static boolean hasBottomButtons(AircraftList activity)
    {
        return activity.bottomButtonsState != BOTTOM_BUTTON_HIDEN;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's locale before any resources are resolved, so
        // strings in this activity follow that locale.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_aircraft_list, R.id.mainLayout, true);
        refreshActiveAircraft();

        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new AircraftListListener(this));

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        adapter = new AircraftListAdapter(this, layoutManager, new AircraftSelectionListener(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Turns on multi-swipe actions for the rows, with the icon width taken as a ratio from
        // SwipeHelper.
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
        adapter.setInUse(inUseCallSign, inUseIsRoute);
        adapter.setActiveAircraft(activeAircraft);


        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(divider);



        findViewById(R.id.btninfo).setOnClickListener(new AircraftListHelpClickListener(this));
        android.view.View emptyAdd = findViewById(R.id.emptyStateAdd);
        emptyAdd.setOnClickListener(new AircraftListClickListener(this));

        // The observer is registered before the first updateEmptyState call, so later changes to
        // the item count also update the empty-state view.
        adapter.registerAdapterDataObserver(new AircraftListDataObserver(this));
        updateEmptyState();

        android.content.Intent intent = getIntent();
        if (intent.hasExtra("SelectItemPossible")) {
            selectItemPossible = true;
        }
        // getExtras is read only after hasExtra has confirmed the key, so it is not null here.
        String usedCallSign = intent.hasExtra(USED_CALL_SIGN) ? intent.getExtras().getString(USED_CALL_SIGN, "") : "";
        adapter.setUsedCallSign(usedCallSign);

        SavedState savedState = null;
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString(KEY_SAVED_STATE);
            // Malformed JSON is logged and treated like no saved state, so the list falls back to
            // a fresh database load.
            try {
                if (!AppUtils.isNullOrEmpty(json)) savedState = new Gson().fromJson(json, SavedState.class);
            } catch (JsonSyntaxException e) { e.printStackTrace(); }
        }

        if (savedState == null)
        {
            // Orientation is locked while the progress dialog and refresh thread run; a rotation
            // at this point would recreate the activity while the load is still in flight.
            ActivityHelper.lockOrientation(this);
            ProgressDlg filling = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
            new AircraftListRefreshThread(this, filling).start();
        }
        else
        {
            // Restores the rows and scroll position directly from the bundle without touching the
            // database, then sizes the bottom bar to the restored selection count.
            adapter.setItems(savedState.items, savedState.recyclerViewState);
            updateBottomButtons(adapter.getSelectedCount());
        }

        if (intent.hasExtra("ImportExternalFile")) {
            fileForImport = intent.getExtras().getString("ImportExternalFile");
        }
        // A restored instance drops the import path, so a recreated activity does not offer the
        // same external file again.
        if (savedState != null) fileForImport = "";
        if (fileForImport.length() == 0) setBottomButtonsState(BOTTOM_BUTTON_HIDEN);
        else setBottomButtonsState(BOTTOM_BUTTOM_IMPORT_FILE);


        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));
    }

    public final void updateEmptyState() {
        android.view.View empty = findViewById(R.id.emptyStateAdd);
        // The lookup result is null-checked; the empty-state view is shown only when the adapter
        // has no rows.
        if (empty != null) empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void onCancelPressed(View v)
    {
        finish();
    }

    /**
     * Returning false keeps the system options menu from appearing; the hardware menu key opens
     * the custom ListDialog menu instead, with haptic feedback.
     */
    @Override
    public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
        showOptionMenu(true);
        return false;
    }


    public void onOptionMenuPressed(View v)
    {
        showOptionMenu(false);
    }

    /**
     * Loads R.menu.aircraft_menu into a two-column list dialog. The dialog is shown only if the
     * menu loaded with items, no other ListDialog is open (so dialogs never stack) and the
     * activity is not finishing. The item ids it handles in onMenuItemSelected are additem,
     * importAircraft and exportAircraft.
     */
    public final void showOptionMenu(boolean fromKey)
    {
        if (fromKey) AppUtils.playLongTapFeedback(this, 100);
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(1);
        menu.setColumns(2, 2);
        menu.enableIntelligentLandscape();
        boolean ok = menu.loadMenu(R.menu.aircraft_menu);
        if (ok && (menu.getItemCount() > 0) && !ListDialog.isAnyOpen())
        {
            ListDialog dlg = new ListDialog(this, menu, -1, new AircraftListSelectListener(this),
                                            new AircraftListDialogCancelListener(this), hideUi);
            dlg.setStyle(1);
            if (!isFinishing()) dlg.show();
        }
    }





    public void onDeleteSelectedPressed(View v)
    {
        confirmDelete();
    }


    /**
     * Asks before deleting the selected rows; the message is built from the current selection
     * count, and DeleteAircraftConfirmCallback receives the user's answer.
     */
    public final void confirmDelete()
    {
        ConfirmDialog confirmDlg = new ConfirmDialog(
                this,
                new AircraftListCallback(this),
                new DeleteAircraftConfirmCallback(this),
                hideUi
        );
        confirmDlg.setTitle(R.string.dialogs_Delete);
        confirmDlg.setMessage(AppUtils.getDeleteConfirmMessage(this, adapter.getSelectedCount()));
        confirmDlg.setIconResource(R.drawable.icon_stop_red);
        
        if (!isFinishing()) {
            confirmDlg.show();
        }
    }


    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        SavedState state = new SavedState();
        state.selectItemPossible = selectItemPossible;
        state.recyclerViewState = ScrollState.capture(recyclerView, layoutManager);
        state.items = adapter.getItems();
        GsonBuilder b = new GsonBuilder();
        // Gson by default rejects NaN and infinite float values; enabling them keeps an aircraft
        // with such a performance value from making the save throw.
        b.serializeSpecialFloatingPointValues();
        savedInstanceState.putString(KEY_SAVED_STATE, b.create().toJson(state));
    }


    public void onExportSelectedPressed(View v)
    {
        // -2 exports only the selected items
        startExport(-2);
    }





    /**
     * Splits fileForImport at its last slash into a directory and a file name; for example,
     * "/storage/Download/fleet.xml" becomes "/storage/Download" and "fleet.xml". A path with no
     * slash imports nothing, and errors are only logged. The import bar is hidden in every case.
     */
    public void onImportExternalFilePressed(View v)
    {
        try
        {
            File file = new File(fileForImport);
            String pathWithoutName = file.getPath();
            int index = fileForImport.lastIndexOf('/');
            if (index != -1)
            {
                String fileName = file.getPath().substring(index + 1);
                pathWithoutName = pathWithoutName.substring(0, index);
                importFile(pathWithoutName, fileName, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        setBottomButtonsState(BOTTOM_BUTTON_HIDEN);
    }


    /**
     * Locks orientation, shows a progress dialog and runs the import on an ImportThread;
     * showSummary is passed through to that thread unchanged.
     */
    public final void importFile(String directory, String fileName, boolean showSummary)
    {
        ActivityHelper.lockOrientation(this);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), hideUi);
        ImportThread importThread = new ImportThread(this, directory, fileName, showSummary, dlg);
        importThread.start();
    }


    /**
     * Stores the registration as the active one and reloads it so the header labels and in-use
     * marker are updated. The adapter then receives the passed aircraft itself, which replaces the
     * reloaded copy that refreshActiveAircraft set.
     */
    public final void setInUse(Aircraft aircraft)
    {
        aircraft.saveActiveRegistration(this);
        refreshActiveAircraft();
        adapter.setActiveAircraft(aircraft);
    }


    /**
     * Reads the aircraft stored under copyId, prefixes its call sign with the localized "Copy"
     * word plus a space (so "OK-ABC" becomes "Copy OK-ABC") and inserts it as a new row. A
     * non-zero insert code is turned into a message through errorToStringRes. If no aircraft has
     * that id, nothing happens. The database is closed on every path after it has opened.
     */
    public final void pasteAircraft()
    {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.dialogs_DatabaseOpeningError));
            return;
        }
        Aircraft aircraft = db.getAircraft(copyId);
        if (aircraft != null)
        {
            aircraft.callSign = getString(R.string.dialogs_Copy) + " " + aircraft.callSign;
            int dbErrorCode = db.insertAircraft(aircraft);
            if (dbErrorCode != 0)
            {
                int strId = LogbookDatabase.errorToStringRes(dbErrorCode);
                InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(strId));
            }
            else
            {
                insertIntoList(aircraft, false);
            }
        }
        db.closeDatabase();
    }


    /**
     * Adds an aircraft in sorted order, optionally after removing the row at editedPos. The new
     * row goes before the first row whose call sign compares greater, ignoring case. With rows
     * "ALPHA" and "DELTA", "charlie" compares greater than ALPHA and less than DELTA, so index is
     * 1. A call sign that sorts after every row, or an empty list, gives index equal to the count,
     * which appends it. Equal call signs are placed after the existing ones.
     */
    public final void insertIntoList(Aircraft aircraft, boolean deleteFirst)
    {
        ArrayList<AircraftListItem> items = adapter.getItems();

        if (deleteFirst)
        {
            // A failed removal, for example with editedPos -1 for a new aircraft, is logged and
            // ignored so the insert still happens.
            try
            {
                items.remove(editedPos);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        int index = adapter.getItemCount();
        for (int i = 0; i < adapter.getItemCount(); i++)
        {
            Aircraft listAircraft = adapter.getAircraft(i);
            if (aircraft.callSign.compareToIgnoreCase(listAircraft.callSign) < 0)
            {
                index = i;
                break;
            }
        }
        items.add(index, new AircraftListItem(aircraft));
        // The new row is flagged as highlighted, the list is redrawn and scrolled to it, and a
        // java.util.Timer then runs HighlightTimerTask for that same index on its own background
        // thread after 2000 ms.
        items.get(index).isHighlighted = true;

        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(index);

        new Timer().schedule(new HighlightTimerTask(adapter, index), 2000);
    }


    /**
     * Reloads the stored active aircraft and shows it in the header. While a route is running, the
     * header uses the route colour and shows the route's aircraft if it has one, otherwise the
     * stored one, and the in-use call sign is read back from the label. Without a route, the
     * stored aircraft is shown in the normal OK colour.
     */
    public final void refreshActiveAircraft()
    {
        activeAircraft = Aircraft.loadActiveAircraft(this);
        if (activeAircraft == null) activeAircraft = new Aircraft();

        TextView tvActiveRegistration = (TextView)findViewById(R.id.activeRegistration);
        TextView tvActiveName = (TextView)findViewById(R.id.activeName);

        if (RouteOpener.isRouteRunning())
        {
            tvActiveRegistration.setTextColor(GlScreenRenderer.COLOR_ROUTE_INT);
            tvActiveName.setTextColor(GlScreenRenderer.COLOR_ROUTE_INT);

            Aircraft routeAircraft = RouteOpener.getRouteAircraft();
            if (routeAircraft == null) {
                tvActiveRegistration.setText(activeAircraft.callSign);
                tvActiveName.setText(activeAircraft.name);
            } else {
                tvActiveRegistration.setText(routeAircraft.callSign);
                tvActiveName.setText(routeAircraft.name);
            }
            inUseCallSign = tvActiveRegistration.getText().toString();
            inUseIsRoute = true;
        }
        else
        {
            tvActiveRegistration.setTextColor(gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer.getOkTextColor());
            tvActiveName.setTextColor(gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer.getOkTextColor());

            tvActiveRegistration.setText(activeAircraft.callSign);
            tvActiveName.setText(activeAircraft.name);
            inUseCallSign = activeAircraft.callSign;
            inUseIsRoute = false;
        }
        // Aircraft.notifyChanged is called on every refresh, whichever branch above ran.
        Aircraft.notifyChanged(this);


        // The adapter is null when this is called from onCreate, before the list is built.
        if (adapter != null) adapter.setInUse(inUseCallSign, inUseIsRoute);
        if (adapter != null) adapter.setActiveAircraft(activeAircraft);
    }


    /**
     * The adapter must already exist, because the new state is applied at once using the current
     * selection count.
     */
    public final void setBottomButtonsState(int newState)
    {
        bottomButtonsState = newState;
        updateBottomButtons(adapter.getSelectedCount());
    }

    public final void updateBottomButtons(int selectedCount)
    {
        // In the import state the import bar replaces the selection bar regardless of the
        // selection; otherwise the selection bar tracks whether selectedCount is non-zero.
        if (bottomButtonsState==BOTTOM_BUTTOM_IMPORT_FILE)
        {
            ((LinearLayout)findViewById(R.id.layoutImportMain)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
        }
        else
        {
            ((LinearLayout)findViewById(R.id.layoutImportMain)).setVisibility(View.GONE);
            if (selectedCount == 0) ((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
            else ((LinearLayout)findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Static entry point that runs a file export in the background: it locks orientation, shows a
     * progress dialog and hands the directory, file name and export scope to an ExportThread.
     */
    public static void startExportThread(AircraftList activity, String directory, String fileName, int exportSelected)
    {
        ActivityHelper.lockOrientation(activity);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Exporting), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        ExportThread exportThread = new ExportThread(activity, directory, fileName, exportSelected, dlg);
        exportThread.start();
    }


    /**
     * Opens FileOpenActivity with type 17 to pick the export target, and its result is handled
     * through exportLauncher. For a valid single row, the trimmed call sign is suggested as the
     * file name, unless it is empty. For -1 or -2 the list header string is suggested.
     */
    public final void startExport(int exportSelected)
    {
        this.exportSelected = exportSelected;

        Intent intent = new Intent(this, FileOpenActivity.class);
        intent.putExtra("Type", 17);
        if ((exportSelected >= 0) && (exportSelected < adapter.getItemCount()))
        {
            Aircraft aircraft = adapter.getAircraft(exportSelected);
            if (!aircraft.callSign.isEmpty()) intent.putExtra("NameHint", aircraft.callSign.trim());
        }
        else
        {
            intent.putExtra("NameHint", getString(R.string.aircraftList_Header));
        }

        exportLauncher.launch(intent, null);
    }


    /**
     * Exports synchronously with file type 12 into the temp directory and then shares that file as
     * text. The path is rebuilt with the same type, directory and name as the export, so it names
     * the file just written. After a successful share of the selected rows (-2), the selection is
     * cleared. On failure nothing is sent and no message is shown here.
     */
    public final void sendAircraft(int exportSelected)
    {
        this.exportSelected = exportSelected;
        String directory = DataFolders.getTempDir();
        String nameHint = getString(R.string.aircraftList_Header);
        if ((exportSelected >= 0) && (exportSelected < adapter.getItemCount()))
        {
            Aircraft aircraft = adapter.getAircraft(exportSelected);
            if (!aircraft.callSign.isEmpty()) nameHint = aircraft.callSign;
        }

        OperationResult result = exportToFile(12, directory, nameHint);
        if (result.isSuccess())
        {
            if (this.exportSelected == -2) adapter.setAllSelected(false);
            String fileName = FileOpenActivity.buildFilePath(12, directory, nameHint);
            AppUtils.sendFileAsText(this, fileName, nameHint);
        }
    }


    /**
     * Writes the aircraft chosen by exportSelected to a file named by buildFilePath, overwriting
     * any existing file because append is false. It returns code 2 with a localized message if the
     * file cannot be opened or written, and code 0 with an empty message otherwise.
     */
    public final OperationResult exportToFile(int fileType, String directoryPath, String fileName)
    {
        File file = new File(FileOpenActivity.buildFilePath(fileType, directoryPath, fileName));
        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream(file, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new OperationResult(getString(R.string.dialogs_FileOpenError), Integer.valueOf(2));
        }
        try
        {
                ArrayList<Aircraft> aircrafts = new ArrayList<>();
                ArrayList<AircraftListItem> items = adapter.getItems();
                int itemsCount = items.size();
                // The row range comes from the same helpers LogbookList uses for its own export
                // scope. The loop includes lastIndex, and with -2 it skips unselected rows inside
                // that range.
                int firstIndex = LogbookList.resolveFirstIndex(this.exportSelected, itemsCount);
                int lastIndex = LogbookList.resolveLastIndex(this.exportSelected, itemsCount);
                for (int i = firstIndex; i <= lastIndex; i++)
                {
                    AircraftListItem item = items.get(i);
                    if ((this.exportSelected == -2) && !item.isSelected) continue;
                    aircrafts.add(item.aircraft);
                }
                // writeXml catches its own serializer exceptions, so the IOException handled below
                // comes from closing the stream.
                writeXml(aircrafts, stream);
                stream.close();
                // Setting the stream to null after a successful close keeps the finally block from
                // closing it a second time.
                stream = null;
            return new OperationResult("", 0);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return new OperationResult(getString(R.string.dialogs_FileWriteError), Integer.valueOf(2));
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (Exception e) {}
            }
        }
    }



    /**
     * Deletes one row's aircraft by database id and removes the row only if the database reports
     * at least one deleted record. The database is closed before the list changes. If the database
     * cannot be opened, it returns without a message.
     */
    public static void deleteAircraft(AircraftList activity, int position)
    {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
        {
            return;
        }

        Aircraft aircraft = activity.adapter.getAircraft(position);
        int deleteCount = db.deleteAircraft(aircraft.id);
        db.closeDatabase();
        if (deleteCount > 0)
        {
            activity.adapter.removeItem(position);
            // When the deleted aircraft was the active one (call signs compared ignoring case), an
            // empty Aircraft is saved as the active registration and the header is refreshed. The
            // non-empty check keeps an aircraft with an empty call sign from matching an empty
            // active slot.
            if (!activity.activeAircraft.callSign.isEmpty())
            {
                if (aircraft.callSign.equalsIgnoreCase(activity.activeAircraft.callSign))
                {
                    Aircraft dummyAircraft = new Aircraft();
                    dummyAircraft.saveActiveRegistration(activity);
                    activity.refreshActiveAircraft();
                }
            }
        }
        else
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, activity.getString(R.string.dialogs_DeletingError));
        }
    }

    /**
     * Collects the ids of the selected rows on the calling thread, then locks orientation and
     * hands the list to DeleteAircraftThread behind a progress dialog.
     */
    public static void deleteSelected(AircraftList activity)
    {
        ActivityHelper.lockOrientation(activity);
        ArrayList<Long> ids = new ArrayList<>();
        ArrayList<AircraftListItem> items = activity.adapter.getItems();
        for (int i = 0; i < items.size(); i++)
        {
            AircraftListItem item = items.get(i);
            if (item.isSelected) ids.add(item.aircraft.id);
        }
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Deleting), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        new DeleteAircraftThread(activity, ids, dlg).start();
    }

    /**
     * Removes every row whose aircraft id is in ids. A null or empty list returns before anything
     * changes.
     */
    public static void removeAircraftIds(AircraftList activity, ArrayList<Long> ids)
    {
        boolean activeAircraftRemoved = false;
        if (ids == null) return;
        if (ids.isEmpty()) return;
        ArrayList<AircraftListItem> items = activity.adapter.getItems();
        // The loop runs backwards so that removing row j does not shift rows that have not been
        // checked yet.
        for (int j = items.size() - 1; j >= 0; j--)
        {
            Long listId = items.get(j).aircraft.id;
            if (ids.contains(listId))
            {
                Aircraft aircraft = items.get(j).aircraft;
                if (aircraft != null)
                {
                    if (!activity.activeAircraft.callSign.isEmpty())
                    {
                        if (aircraft.callSign.equalsIgnoreCase(activity.activeAircraft.callSign))
                        {
                            activeAircraftRemoved = true;
                        }
                    }
                }
                items.remove(j);
            }
        }

        // A single full refresh follows all removals; afterwards, if any removed aircraft matched
        // the active call sign, the active registration is reset to an empty Aircraft.
        activity.adapter.notifyDataSetChanged();

        if (activeAircraftRemoved)
        {
            Aircraft dummyAircraft = new Aircraft();
            dummyAircraft.saveActiveRegistration(activity);
            activity.refreshActiveAircraft();
        }
    }


    /**
     * Loads the aircraft with the given id on an AircraftLoadThread behind a progress dialog,
     * passing isBringToFront along; orientation stays locked for the load.
     */
    public static void startAdding(AircraftList activity, long id, boolean isBringToFront)
    {
        ActivityHelper.lockOrientation(activity);

        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.dialogs_Adding), activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
        AircraftLoadThread refreshThread = new AircraftLoadThread(activity, id, dlg, isBringToFront);
        refreshThread.start();
    }

    /**
     * Reads every aircraft row into list items. On success the result carries code 0 and the list;
     * a database that cannot be opened, or a null cursor, gives code 2 with a localized message.
     * The finally block closes the cursor and the database even on the return paths.
     */
    public static OperationResult loadAircraft(AircraftList aircraftList)
    {
        LogbookDatabase db = new LogbookDatabase();

        if (!db.openAndUpgrade(false))
        {
            return new OperationResult(aircraftList.getString(R.string.dialogs_DatabaseOpeningError), Integer.valueOf(2));
        }

        Cursor cursor = db.queryAllAircraft();
        try
        {
            if (cursor != null)
            {
                // The list is sized from the cursor count, and rows keep the order in which
                // queryAllAircraft returns them.
                ArrayList<AircraftListItem> allAircrafts = new ArrayList<>(cursor.getCount());
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    Aircraft aircraft = new Aircraft();
                    LogbookDatabase.readAircraft(aircraft, cursor);

                    allAircrafts.add(new AircraftListItem(aircraft));
                }
                return new OperationResult(Integer.valueOf(0), "", allAircrafts);
            }
            return new OperationResult(aircraftList.getString(R.string.dialogs_DatabaseReadError), Integer.valueOf(2));
        }
        finally
        {
            if (cursor != null) cursor.close();
            db.closeDatabase();
        }
    }


    /**
     * Remembers the row so that insertIntoList can replace it after editing; an id of -1 with pos
     * -1 opens the editor for a new aircraft.
     */
    public final void openEditor(int pos, long id)
    {
        editedPos = pos;
        android.content.Intent intent = new android.content.Intent(this, AircraftEditPager.class);
        intent.putExtra("AircraftID", id);
        editLauncher.launch(intent, null);
    }


    public void onSendSelectedPressed(View v)
    {
        sendAircraft(-2);

    }


    /**
     * Builds the long-press menu. With nothing selected it shows per-row actions titled with the
     * aircraft designator, and "Set in use" appears only while no route aircraft exists. With rows
     * selected, it shows actions on the whole selection, titled with the count. pos is handed to
     * the dialog along with the menu.
     */
    public final void showContextMenu(int pos)
    {
        Aircraft aircraft = adapter.getAircraft(pos);
        int selectedCount = adapter.getSelectedCount();

        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(1);
        menu.enableIntelligentLandscape();

        if (selectedCount == 0)
        {
            menu.setRootTitle(aircraft.designator);
            if (RouteOpener.getRouteAircraft() == null)
            {
                menu.addItem(getString(R.string.AircraftList_SetInUse), MENUITEM_SET_IN_USE, -1, R.drawable.icon_ok_green, "");
            }

            menu.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT, -1, R.drawable.icon_edit_white, "");
            menu.addItem(getString(R.string.ContextMenu_Duplicate), MENUITEM_DUPLICATE, -1, R.drawable.icon_copy_white, "");
            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");
            menu.addItem(getString(R.string.ContextMenu_Share), MENUITEM_SHARE_ROOT, -1, R.drawable.icon_share_filled_white, "");
            // The third argument names the parent entry, so Export and Send appear inside the
            // Share submenu rather than at the root.
            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, MENUITEM_SHARE_ROOT, R.drawable.icon_share_white, "");

            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
        }
        else
        {
            if (selectedCount == 1) menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            else menu.setRootTitle(AppUtils.formatItemCount(this, selectedCount));

            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT_SEL, -1, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND_SEL, -1, R.drawable.icon_export_white, "");

            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_SEL, -1, R.drawable.icon_delete_red, "");

        }

        if (menu.getItemCount() > 0)
        {
            if (!ListDialog.isAnyOpen())
            {
                ListDialog dlg = new ListDialog(this, menu, pos, new AircraftListSortListener(this),  new AircraftListDialogCloseListener(this), hideUi);
                dlg.setStyle(1);
                if (!this.isFinishing()) dlg.show();
            }
        }
    }


    /**
     * Writes a UTF-8 XML document with a standalone declaration and indented output, with a
     * Document root wrapping the Aircrafts element. Serializer errors are logged and not passed
     * back to the caller.
     */
    public static void writeXml(ArrayList<Aircraft> aircraftList, FileOutputStream stream)
    {
        XmlSerializer serializer = Xml.newSerializer();
        try
        {
            serializer.setOutput(stream, "UTF-8");
            String ns = "";
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(ns, "Document");
            writeAircrafts(serializer, aircraftList);
            serializer.endTag(ns, "Document");
            serializer.endDocument();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes one aircraft element per list entry, with every value as an attribute, and returns
     * how many were written. Text fields pass through AppUtils.stripHtmlChars. Numbers are written
     * through string concatenation, so a float of 120 becomes "120.0". cruisevs and noenginec are
     * always written as 0.0, and readAircraft does not read them back.
     */
    public static int writeAircrafts(XmlSerializer serializer, ArrayList<Aircraft> aircraftList) throws IOException {
        serializer.startTag("", "Aircrafts");
        String ns = "";
        int count = aircraftList.size();
        for (int i = 0; i < count; i++)
        {
            Aircraft aircraft = aircraftList.get(i);
            serializer.startTag(ns, "aircraft");
            serializer.attribute(ns, "registration", AppUtils.stripHtmlChars(aircraft.callSign));
            serializer.attribute(ns, "mame", AppUtils.stripHtmlChars(aircraft.name));
            serializer.attribute(ns, "designator", AppUtils.stripHtmlChars(aircraft.designator));
            serializer.attribute(ns, "notes", AppUtils.stripHtmlChars(aircraft.notes));
            serializer.attribute(ns, "checkList", AppUtils.stripHtmlChars(aircraft.checkList));
            serializer.attribute(ns, "baroCorrCruise", AppUtils.stripHtmlChars(aircraft.baroCalibration));
            int planeType = aircraft.planeType;
            serializer.attribute(ns, "planetype", "" +  planeType);
            serializer.attribute(ns, "enginetype", "" + aircraft.engineType);
            serializer.attribute(ns, "enginenum", "" + aircraft.engineNum);
            float cruiseTAS_kt = aircraft.cruiseTAS_kt;
            serializer.attribute(ns, "cruises", "" + cruiseTAS_kt);
            serializer.attribute(ns, "cruisevs", "" + 0.0f);
            serializer.attribute(ns, "cruisec", "" + aircraft.cruiseFuelFlow_l);
            serializer.attribute(ns, "climbs", "" + aircraft.climbTAS_kt);
            float climbVS_feetmin = aircraft.climbVS_feetmin;
            serializer.attribute(ns, "climbvs", "" + climbVS_feetmin);
            serializer.attribute(ns, "climbc", "" + aircraft.climbFuelFlow_l);
            serializer.attribute(ns, "descends", "" + aircraft.descendTAS_kt);
            serializer.attribute(ns, "descendvs", "" + aircraft.descendVS_feetmin);
            serializer.attribute(ns, "descendc", "" + aircraft.descendFuelFlow_l);
            serializer.attribute(ns, "mnoengines", "" + aircraft.noEngineTAS_kt);
            serializer.attribute(ns, "mnoenginevs", "" + aircraft.noEngineVS_feetmin);
            serializer.attribute(ns, "noenginec", "" + 0.0f);
            serializer.attribute(ns, "fuelTankCapacity", "" + aircraft.fuelTankCapacity);
            serializer.attribute(ns, "fuelTankUnusable", "" + aircraft.fuelUnusable);
            serializer.attribute(ns, "fuelTankTaxi", "" + aircraft.fuelExtra);
            serializer.attribute(ns, "minRwyLength", "" + aircraft.minRwyLength_ft);
            serializer.attribute(ns, "crosswindLimit", "" + aircraft.crosswindLimit_kt);
            // Weight and balance is embedded as one JSON string attribute.
            serializer.attribute(ns, "weightAndBalance", WeightAndBalance.toJson(aircraft.weightAndBalance));

            // Flight-plan attributes are written only when the aircraft has FPL data. They share
            // one try block, so an exception stops the remaining flight-plan attributes from being
            // added while the aircraft element is still closed below.
            FplAircraft fplAircraft = aircraft.FPL_AFCT;
            if (fplAircraft != null)
            {
                try
                {
                    serializer.attribute(ns, "wakeTurbulence", "" + fplAircraft.wakeTurbulence);
                    serializer.attribute(ns, "equipments", FlightPlan.listToString(fplAircraft.equipments));
                    serializer.attribute(ns, "surveillances", FlightPlan.listToString(fplAircraft.surveillances));
                    serializer.attribute(ns, "emergncyRadioUHF", "" + fplAircraft.emergencyRadioUHF);
                    serializer.attribute(ns, "emergncyRadioVHF", "" + fplAircraft.emergencyRadioVHF);
                    serializer.attribute(ns, "emergncyRadioELBA", "" + fplAircraft.emergencyRadioELBA);
                    serializer.attribute(ns, "survival", "" + fplAircraft.survival);
                    serializer.attribute(ns, "survivalPolar", "" + fplAircraft.survivalPolar);
                    serializer.attribute(ns, "survivalDesert", "" + fplAircraft.survivalDesert);
                    serializer.attribute(ns, "survivalMaritime", "" + fplAircraft.survivalMaritime);
                    serializer.attribute(ns, "survivalJungle", "" + fplAircraft.survivalJungle);
                    serializer.attribute(ns, "jackets", "" + fplAircraft.jackets);
                    serializer.attribute(ns, "jacketsLight", "" + fplAircraft.jacketsLight);
                    serializer.attribute(ns, "jacketsFluores", "" + fplAircraft.jacketsFluores);
                    serializer.attribute(ns, "jacketsUHF", "" + fplAircraft.jacketsUHF);
                    serializer.attribute(ns, "jacketsVHF", "" + fplAircraft.jacketsVHF);
                    serializer.attribute(ns, "dinghiesNumber", "" + fplAircraft.dinghiesNumber);
                    serializer.attribute(ns, "dinghiesCapacity", "" + fplAircraft.dinghiesCapacity);
                    serializer.attribute(ns, "dinghiesCover", "" + fplAircraft.dinghiesCover);
                    serializer.attribute(ns, "dinghiesColor", fplAircraft.dinghiesColor);
                    serializer.attribute(ns, "aircraftColor", fplAircraft.aircraftColor);
                    serializer.attribute(ns, "flighRules", "" + fplAircraft.flightRules);
                    serializer.attribute(ns, "typeOfFlight", "" + fplAircraft.typeOfFlight);
                    serializer.attribute(ns, "levelType", "" + fplAircraft.levelType);
                    serializer.attribute(ns, "levelValue", "" + fplAircraft.levelValue);
                    serializer.attribute(ns, "aircraftRemarks", fplAircraft.remarks);
                    serializer.attribute(ns, "aircraftOtherInfo", fplAircraft.otherInfo);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            serializer.endTag(ns, "aircraft");
        }

        serializer.endTag("", "Aircrafts");
        return count;
    }

    /**
     * Builds one Aircraft from the attributes of the element the parser is currently on, then
     * stores it. Names are matched ignoring case, unknown attributes are skipped, and missing ones
     * keep the defaults of a new Aircraft. Numbers go through Integer.valueOf or Float.valueOf
     * after trimming; "3" gives 3, while "3.0" in an integer field throws. A NumberFormatException
     * in this first loop is not caught here and propagates to the caller.
     */
    public static boolean readAircraft(XmlPullParser parser, LogbookDatabase db, boolean replaceExisting)
    {
        int count = parser.getAttributeCount();
        Aircraft aircraft = new Aircraft();
        for (int i = 0; i < count; i++)
        {
            if (parser.getAttributeName(i).equalsIgnoreCase("registration"))
            {
                aircraft.callSign = parser.getAttributeValue(i).trim();
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("mame"))
            {
                aircraft.name = parser.getAttributeValue(i).trim();
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("designator"))
            {
                aircraft.designator = parser.getAttributeValue(i).trim();
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("notes"))
            {
                aircraft.notes = parser.getAttributeValue(i).trim();
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("checkList"))
            {
                aircraft.checkList = parser.getAttributeValue(i).trim();
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("baroCorrCruise"))
            {
                aircraft.baroCalibration = parser.getAttributeValue(i).trim();
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("planetype"))
            {
                aircraft.planeType = Integer.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("enginetype"))
            {
                aircraft.engineType = Integer.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("enginenum"))
            {
                aircraft.engineNum = Integer.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("cruises"))
            {
                aircraft.cruiseTAS_kt = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("cruisec"))
            {
                aircraft.cruiseFuelFlow_l = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("climbs"))
            {
                aircraft.climbTAS_kt = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("climbvs"))
            {
                aircraft.climbVS_feetmin = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("climbc"))
            {
                aircraft.climbFuelFlow_l = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("descends"))
            {
                aircraft.descendTAS_kt = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("descendvs"))
            {
                aircraft.descendVS_feetmin = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("descendc"))
            {
                aircraft.descendFuelFlow_l = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("mnoengines"))
            {
                aircraft.noEngineTAS_kt = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("mnoenginevs"))
            {
                aircraft.noEngineVS_feetmin = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("fuelTankCapacity"))
            {
                aircraft.fuelTankCapacity = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("fuelTankUnusable"))
            {
                aircraft.fuelUnusable = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("fuelTankTaxi"))
            {
                aircraft.fuelExtra = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("minRwyLength"))
            {
                aircraft.minRwyLength_ft = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("crosswindLimit"))
            {
                aircraft.crosswindLimit_kt = Float.valueOf(parser.getAttributeValue(i).trim());
            }

            if (parser.getAttributeName(i).equalsIgnoreCase("weightAndBalance"))
            {
                // The weight and balance JSON is passed to WeightAndBalance.fromJson as it stands,
                // without trimming.
                aircraft.weightAndBalance = WeightAndBalance.fromJson(parser.getAttributeValue(i));
            }
        }

        // Flight-plan data is always attached, even when the element has no such attributes. In
        // this second pass a malformed number is caught, and the values read before it are kept.
        FplAircraft fpl = new FplAircraft();
        aircraft.FPL_AFCT = fpl;
        try
        {
            count = parser.getAttributeCount();
            for (int i = 0; i < count; i++)
            {
                if (parser.getAttributeName(i).equalsIgnoreCase("wakeTurbulence"))
                {
                    fpl.wakeTurbulence = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("equipments"))
                {
                    fpl.equipments = FlightPlan.stringToList(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("surveillances"))
                {
                    fpl.surveillances = FlightPlan.stringToList(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("emergncyRadioUHF"))
                {
                    fpl.emergencyRadioUHF = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("emergncyRadioVHF"))
                {
                    fpl.emergencyRadioVHF = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("emergncyRadioELBA"))
                {
                    fpl.emergencyRadioELBA = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("survival"))
                {
                    fpl.survival = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("survivalPolar"))
                {
                    fpl.survivalPolar = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("survivalDesert"))
                {
                    fpl.survivalDesert = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("survivalMaritime"))
                {
                    fpl.survivalMaritime = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("survivalJungle"))
                {
                    fpl.survivalJungle = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("jackets"))
                {
                    fpl.jackets = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("jacketsLight"))
                {
                    fpl.jacketsLight = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("jacketsFluores"))
                {
                    fpl.jacketsFluores = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("jacketsUHF"))
                {
                    fpl.jacketsUHF = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("jacketsVHF"))
                {
                    fpl.jacketsVHF = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesNumber"))
                {
                    fpl.dinghiesNumber = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesCapacity"))
                {
                    fpl.dinghiesCapacity = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesCover"))
                {
                    fpl.dinghiesCover = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("dinghiesColor"))
                {
                    fpl.dinghiesColor = parser.getAttributeValue(i).trim();
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("aircraftColor"))
                {
                    fpl.aircraftColor = parser.getAttributeValue(i).trim();
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("flighRules"))
                {
                    fpl.flightRules = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("typeOfFlight"))
                {
                    fpl.typeOfFlight = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("levelType"))
                {
                    fpl.levelType = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("levelValue"))
                {
                    fpl.levelValue = Integer.valueOf(parser.getAttributeValue(i).trim());
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("aircraftRemarks"))
                {
                    fpl.remarks = parser.getAttributeValue(i).trim();
                }

                if (parser.getAttributeName(i).equalsIgnoreCase("aircraftOtherInfo"))
                {
                    fpl.otherInfo = parser.getAttributeValue(i).trim();
                }
            }

        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }


        // An aircraft without a call sign (blank after trimming) or without a name is rejected,
        // and the method returns false without touching the database.
        if (aircraft.callSign.trim().length() == 0 || aircraft.name.length() == 0) aircraft = null;

        if (aircraft != null)
        {
            long[] replaceID = new long[1];
            if (replaceExisting)
            {
                // With replaceExisting, aircraftExists looks up the call sign (excluding no id,
                // -1) and fills replaceID[0], so an existing record is updated in place instead of
                // duplicated. Otherwise, or when no match exists, a new record is inserted. The
                // result is true only for database code 0.
                boolean exists = db.aircraftExists(aircraft.callSign, -1, replaceID);
                if (exists)
                {
                    int dbError = db.updateAircraft(aircraft, replaceID[0]);
                    return (dbError == 0);
                }
            }

            int dbError = db.insertAircraft(aircraft);
            return (dbError == 0);
        }

        return false;
    }

    public static void onContextItemSelected(AircraftList activity, int itemId, int selection)
    {
        // The row's aircraft is fetched before the switch, so every branch, including those acting
        // on the selection, reads the aircraft at the given selection index first.
        Aircraft aircraft = activity.adapter.getAircraft(selection);
        switch (itemId)
        {
            case MENUITEM_EDIT:
               activity.openEditor(selection, aircraft.id);
                break;
            case MENUITEM_DELETE:
                // A single-row delete asks for confirmation, naming the call sign;
                // AircraftListDialogResultListener receives the row index for the delete.
                ConfirmDialog confirmDlg = new ConfirmDialog(
                        activity,
                        new AircraftListDialogListener(activity),
                        new AircraftListDialogResultListener(activity, selection),
                        activity.hideUi
                );
                confirmDlg.setTitle(R.string.dialogs_Delete);
                confirmDlg.setMessage(activity.getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + aircraft.callSign + "?");
                confirmDlg.setIconResource(R.drawable.icon_stop_red);
                
                if (!activity.isFinishing()) {
                    confirmDlg.show();
                }
                break;
            case MENUITEM_DELETE_SEL:
                activity.confirmDelete();
                break;
            case MENUITEM_SET_IN_USE:
                activity.setInUse(aircraft);
                break;
            case MENUITEM_COPY:
                activity.copyId = aircraft.id;
                break;
            case MENUITEM_PASTE:
                activity.pasteAircraft();
                break;
            // Duplicating is a copy followed at once by a paste of the same id.
            case MENUITEM_DUPLICATE:
                activity.copyId = aircraft.id;
                activity.pasteAircraft();
                break;
            case MENUITEM_EXPORT:
                activity.startExport(selection);
                break;
            case MENUITEM_EXPORT_SEL:
                activity.startExport(-2);
                break;
            case MENUITEM_SEND:
                activity.sendAircraft(selection);
                break;
            case MENUITEM_SEND_SEL:
                activity.sendAircraft(-2);
                break;
            case MENUITEM_SELECT_ALL:
                activity.adapter.setAllSelected(true);
                break;
        }
    }

    /**
     * Handles the options-menu ids: additem opens the editor for a new aircraft, importAircraft
     * opens FileOpenActivity with type 18 through importLauncher, and exportAircraft starts an
     * export of the whole list with scope -1.
     */
    public static void onMenuItemSelected(AircraftList activity, int itemId)
    {
        if (itemId == R.id.additem)
        {
            activity.openEditor(-1, -1);
        }
        else if (itemId == R.id.importAircraft)
        {
            Intent intent = new Intent(activity, FileOpenActivity.class);
            intent.putExtra("Type", 18);
            activity.importLauncher.launch(intent, null);
        }
        else if (itemId == R.id.exportAircraft)
        {
            activity.startExport(-1);
        }
    }

}
