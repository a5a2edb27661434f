/*
 * Activity that shows the pilots stored in the logbook database and lets the user mark two pilots
 * as in use, each with a position, and add, edit, delete, import and export pilots as XML.
 * onCreate builds the RecyclerView and its adapter, then either restores the rows from a
 * Gson-serialized SavedState or starts a PilotLoadThread, which gets its rows through loadPilots.
 * Menu and toolbar picks are routed through the static handleContextAction and
 * handleToolbarAction, and helper classes reach private state through the static accessors.
 * Results from the edit, import and export screens come back through the three launchers
 * registered in the constructor. editedPos and exportSelected hold context between starting an
 * edit or export and finishing it, and updateActivePilotViews and updateActiveColors keep the two
 * in-use slots in step with their stored values.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PilotList extends BaseActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the JSON state and onCreate reads it back.
     */
    private final static String KEY_SAVED_STATE = "PilotList.SavedState";

    // Intent extra keys
    public static final String SELECTED_NAME_KEY = "selectedPilotName";
    /**
     * Optional extras naming the pilot currently in use; onCreate passes them to
     * adapter.setUsedPilot, using empty strings when an extra is absent.
     */
    public static final String SELECTED_SURNAME_KEY = "selectedPilotSurname";

    /**
     * Action ids given to ContextMenuBuilder items and dispatched in handleContextAction;
     * MENUITEM_SHARE_ROOT has no case there and serves only as the parent id grouping the Export
     * and Send items in showItemMenu.
     */
    private final static int MENUITEM_DELETE = 10000;
    private final static int MENUITEM_EDIT = 10001;
    private final static int MENUITEM_SET_ACTIVE1 = 10002;
    private final static int MENUITEM_SET_ACTIVE2 = 10003;
    private final static int MENUITEM_DELETE_SEL = 10004;
    private final static int MENUITEM_EXPORT_SEL = 10005;
    private final static int MENUITEM_EXPORT = 10006;
    private final static int MENUITEM_SHARE_ROOT = 10008;
    private final static int MENUITEM_SELECT_ALL = 10009;
    private final static int MENUITEM_SEND = 10010;
    private final static int MENUITEM_SEND_SEL = 10011;

    /**
     * In-use pilot slots, filled from stored settings by Pilot.loadActivePilot in
     * updateActivePilotViews; the same objects are handed to the adapter through setActivePilots.
     */
    private Pilot activePilot1 = new Pilot();
    private Pilot activePilot2 = new Pilot();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PilotListAdapter adapter;

    /**
     * Adapter row opened for editing by editPilot, -1 before any edit; insertPilot removes this
     * row when it replaces an edited pilot, and chooses between a single-item insert notification
     * and a full refresh depending on whether it is set.
     */
    private int editedPos = -1;
    /**
     * Export scope shared between launchExportFile or exportPilot and writeExportFile: a row index
     * for one pilot, -2 for the selected rows (unselected rows are skipped), or -1 as passed by
     * the toolbar export.
     */
    private int exportSelected = -1;

    // Indicates if selecting items is possible
    private boolean selectItemPossible = false;
    /**
     * Value returned by ActivityHelper.setupActivity and passed to every progress and list dialog
     * this activity creates.
     */
    private boolean hideUi = false;

    /** Activity state which can be saved/restored to survive system-initiated kills. */
    public static class SavedState {
        /**
         * Rows, scroll position and selection flag written as JSON in onSaveInstanceState and read
         * by onCreate in place of a database reload.
         */
        ArrayList<PilotListItem> items;
        ScrollState recyclerViewState;
        boolean selectItemPossible;
    }

    /**
     * Launchers for the pilot edit screen, the import file picker and the export file picker; each
     * result goes to the callback registered with it in the constructor.
     */
    private androidx.activity.result.ActivityResultLauncher editLauncher;

    private androidx.activity.result.ActivityResultLauncher importLauncher;

    private androidx.activity.result.ActivityResultLauncher exportLauncher;

    public PilotList() {
        // Registration is done in the constructor so it happens before the activity is started,
        // which the Activity Result API requires; each callback gets this activity so it can call
        // back into it.
        editLauncher = registerForActivityResult(new StartActivityForResult(), new PilotEditResultCallback(this));
        importLauncher = registerForActivityResult(new StartActivityForResult(), new ImportResultCallback(this));
        exportLauncher = registerForActivityResult(new StartActivityForResult(), new ExportResultCallback(this));
    }

    /**
     * Static accessors give the separate callback, listener and thread classes access to this
     * activity's private fields.
     */
    public static Pilot getActivePilot1(PilotList host) {
        return host.activePilot1;
    }

    public static Pilot getActivePilot2(PilotList host) {
        return host.activePilot2;
    }

    public static PilotListAdapter getAdapter(PilotList host) {
        return host.adapter;
    }

    public static int getExportSelected(PilotList host) {
        return host.exportSelected;
    }

    public static boolean isSelectItemPossible(PilotList host) {
        return host.selectItemPossible;
    }

    /**
     * Places the pilot in the list sorted by surname and then name, ignoring case: the loop stops
     * at the first row that sorts after the new pilot, otherwise the pilot is appended. Example:
     * rows Adams, Brown, Clark and new surname Baker: against Adams the comparison is positive,
     * against Brown it is negative, so the pilot goes in at position 1. A pilot whose surname and
     * name equal an existing row compares as 0 and so goes after it.
     */
    public static void insertPilot(PilotList host, Pilot pilot, boolean replaceExistingAfterEdit) {
        if (replaceExistingAfterEdit) {
            try {
                host.adapter.getItems().remove(host.editedPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int position = host.adapter.getItemCount();
        for (int i = 0; i < host.adapter.getItemCount(); i++) {
            Pilot item = host.adapter.getPilot(i);
            int res = pilot.surname.compareToIgnoreCase(item.surname);
            if (res == 0) {
                res = pilot.name.compareToIgnoreCase(item.name);
            }
            if (res < 0) {
                position = i;
                break;
            }
        }

        // The new row is highlighted so the user can see where it landed; the timer below removes
        // the highlight.
        host.adapter.getItems().add(position, new PilotListItem(pilot));
        host.adapter.getItems().get(position).isHighlighted = true;
        // When an edited row was also removed, positions have shifted, so the whole list is
        // refreshed instead of notifying one insertion.
        if (host.editedPos < 0) {
            host.adapter.notifyItemInserted(position);
        } else {
            host.adapter.notifyDataSetChanged();
        }
        host.recyclerView.scrollToPosition(position);

        // Remove the highlight after a while
        new Timer().schedule(new HighlightTimerTask(host.adapter, position), 2000L);
    }

    /**
     * Reads every pilot row into a new PilotListItem list and returns it inside an OperationResult
     * with code 0; a failed open or a null cursor yields code 2 with an error message. The
     * database is closed on both cursor paths, while a failed open returns before any close.
     */
    public static OperationResult loadPilots(PilotList host) {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false)) {
            return new OperationResult(host.getString(R.string.dialogs_DatabaseOpeningError), 2);
        }

        host.getString(R.string.error_Internal);
        OperationResult operationResult;
        Cursor result = db.queryAllPilots();
        if (result != null) {
            // Read the data from the cursor
            ArrayList<PilotListItem> items = new ArrayList<PilotListItem>(result.getCount());
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // an empty list is returned.
            result.moveToFirst();
            while (!result.isAfterLast()) {
                Pilot pilot = new Pilot();
                LogbookDatabase.readPilot(pilot, result);
                items.add(new PilotListItem(pilot));

                result.moveToNext();
            }
            result.close();
            operationResult = new OperationResult(0, "", items);
        } else {
            operationResult = new OperationResult(host.getString(R.string.dialogs_DatabaseReadError), 2);
        }
        db.closeDatabase();
        return operationResult;
    }

    /**
     * Writes a complete UTF-8, indented XML document whose Document root wraps the Pilots block
     * from writePilots; exceptions are caught and printed here rather than passed to the caller.
     */
    public static void writePilotsXml(ArrayList<Pilot> pilots, FileOutputStream fos) {
        XmlSerializer serializer = Xml.newSerializer();

        try {
            // we set the FileOutputStream as output for the serializer, using UTF-8 encoding
            serializer.setOutput(fos, "UTF-8");

            // Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
            serializer.startDocument("UTF-8", Boolean.TRUE);

            // enable indented output
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // a tag without namespace
            serializer.startTag("", "Document");
            writePilots(serializer, pilots);
            serializer.endTag("", "Document");

            // Close the document
            serializer.endDocument();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits a Pilots element with one pilot element per entry, each carrying seven attributes
     * passed through AppUtils.stripHtmlChars, and returns the number written; an empty list gives
     * an empty Pilots element and returns 0. The caller owns the serializer and the surrounding
     * document.
     */
    public static int writePilots(XmlSerializer serializer, ArrayList<Pilot> pilots) throws IOException {
        serializer.startTag("", "Pilots");
        for (int i = 0; i < pilots.size(); i++) {
            Pilot pilot = pilots.get(i);
            serializer.startTag("", "pilot");
            serializer.attribute("", "name", AppUtils.stripHtmlChars(pilot.name));
            serializer.attribute("", "surname", AppUtils.stripHtmlChars(pilot.surname));
            serializer.attribute("", "airportCode", AppUtils.stripHtmlChars(pilot.airportCode));
            serializer.attribute("", "telephone", AppUtils.stripHtmlChars(pilot.telephone));
            serializer.attribute("", "email", AppUtils.stripHtmlChars(pilot.email));
            serializer.attribute("", "www", AppUtils.stripHtmlChars(pilot.www));
            serializer.attribute("", "address", AppUtils.stripHtmlChars(pilot.address));
            serializer.endTag("", "pilot");
        }
        serializer.endTag("", "Pilots");
        return pilots.size();
    }

    /**
     * Builds a Pilot from the attributes of the parser's current element, matching attribute names
     * without regard to case, trimming values and ignoring unknown names. A pilot for which
     * hasName is false is rejected. With updateExisting, a pilot found by name and surname is
     * updated under its stored id; otherwise, including when updateExisting is false and a match
     * exists, a new row is inserted. Returns true only when the database call returns 0.
     */
    public static boolean importPilotXml(XmlPullParser parser, LogbookDatabase db, boolean updateExisting) {
        int attributeCount = parser.getAttributeCount();
        Pilot pilot = new Pilot();
        for (int j = 0; j < attributeCount; j++) {
            if (parser.getAttributeName(j).equalsIgnoreCase("name")) {
                pilot.name = parser.getAttributeValue(j).trim();
            }
            if (parser.getAttributeName(j).equalsIgnoreCase("surname")) {
                pilot.surname = parser.getAttributeValue(j).trim();
            }
            if (parser.getAttributeName(j).equalsIgnoreCase("airportCode")) {
                pilot.airportCode = parser.getAttributeValue(j).trim();
            }
            if (parser.getAttributeName(j).equalsIgnoreCase("telephone")) {
                pilot.telephone = parser.getAttributeValue(j).trim();
            }
            if (parser.getAttributeName(j).equalsIgnoreCase("email")) {
                pilot.email = parser.getAttributeValue(j).trim();
            }
            if (parser.getAttributeName(j).equalsIgnoreCase("www")) {
                pilot.www = parser.getAttributeValue(j).trim();
            }
            if (parser.getAttributeName(j).equalsIgnoreCase("address")) {
                pilot.address = parser.getAttributeValue(j).trim();
            }
        }
        if (!pilot.hasName()) pilot = null;
        if (pilot != null) {
            // Perform database operation
            long[] pilotID = new long[1];
            boolean ok;
            if (updateExisting && db.pilotExists(pilot.name, pilot.surname, -1L, pilotID)) {
                ok = db.updatePilot(pilot, pilotID[0]) == 0;
            } else {
                ok = db.insertPilot(pilot) == 0;
            }
            if (ok) return true;
        }
        return false;
    }

    /**
     * Clears each stored in-use slot whose pilot has the same name and surname as the given pilot,
     * ignoring case, and returns whether any slot was cleared. A slot with an empty name is never
     * matched, and null returns false. Only the stored value is cleared here; callers reload the
     * fields and views with updateActivePilotViews afterwards.
     */
    public final boolean clearActivePilotIfMatch(Pilot pilot) {
        boolean cleared = false;

        if (pilot == null) return cleared;

        if (!activePilot1.name.isEmpty()
                && activePilot1.name.equalsIgnoreCase(pilot.name)
                && activePilot1.surname.equalsIgnoreCase(pilot.surname)) {
            Pilot.clearActivePilot(this, 1);
            cleared = true;
        }

        if (!activePilot2.name.isEmpty()
                && activePilot2.name.equalsIgnoreCase(pilot.name)
                && activePilot2.surname.equalsIgnoreCase(pilot.surname)) {
            Pilot.clearActivePilot(this, 2);
            cleared = true;
        }

        return cleared;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The base context is wrapped with the app's locale before the activity uses it, so its
        // resources load in that language.
        super.attachBaseContext(ActivityHelper.applyLocale(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout and applies common setup; the returned flag is kept for the dialogs.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_pilot_list, R.id.mainLayout, true);

        // Both slots are loaded before the adapter is built so setActivePilots below receives
        // filled objects.
        updateActivePilotViews(1);
        updateActivePilotViews(2);

        // Add to titlebar
        TitleBarView titler = findViewById(R.id.titleBar);
        titler.setListener(new PilotListBarListener(this));

        // Add the RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        adapter = new PilotListAdapter(this, layoutManager, new PilotClickHandler(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Turns on multi-swipe handling for the list, with the swipe icon width taken from
        // SwipeHelper.
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));

        adapter.setActivePilots(activePilot1, activePilot2);

        // Add divider between items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Empty state click - open add pilot
        findViewById(R.id.emptyStateAdd).setOnClickListener(new PilotListAddClickListener(this));

        adapter.registerAdapterDataObserver(new PilotDataObserver(this));

        // The adapter is still empty at this point, so the empty-state view shows until rows
        // arrive.
        updateEmptyState();

        // Get intent with parameters
        Intent intent = getIntent();

        // Parameter - selecting items possible
        if (intent.hasExtra("SelectItemPossible"))
            selectItemPossible = true;

        // Parameter - pilot in use name/surname
        String name = intent.hasExtra(SELECTED_NAME_KEY) ? intent.getExtras().getString(SELECTED_NAME_KEY, "") : "";
        String surname = intent.hasExtra(SELECTED_SURNAME_KEY) ? intent.getExtras().getString(SELECTED_SURNAME_KEY, "") : "";
        adapter.setUsedPilot(name, surname);

        // Get the saved state (after orientation change)
        SavedState savedState = null;
        // Malformed JSON is printed and treated as no saved state, which leads to a fresh database
        // load below.
        if (savedInstanceState != null) {
            String savedStateStr = savedInstanceState.getString(KEY_SAVED_STATE);
            try {
                if (!AppUtils.isNullOrEmpty(savedStateStr))
                    savedState = (SavedState) new Gson().fromJson(savedStateStr, SavedState.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        // Fill the list
        if (savedState == null) {
            // Orientation is locked before the progress dialog and load thread start, so a
            // rotation cannot recreate the activity while they refer to this instance.
            ActivityHelper.lockOrientation(this);

            ProgressDlg progress = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
            new PilotLoadThread(this, progress).start();
        } else {
            // Restored rows already carry their selection flags, so the selection bar visibility
            // is recomputed from them.
            adapter.setItemsAndScroll(savedState.items, savedState.recyclerViewState);
            setSelectionLayoutVisible(adapter.getSelectedCount());
        }
        // Colors depend on the slots loaded above, so this runs after both updateActivePilotViews
        // calls.
        updateActiveColors();

        // Back presses go to PilotBackPressCallback, registered with this activity as its
        // lifecycle owner.
        getOnBackPressedDispatcher().addCallback(this, new PilotBackPressCallback(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The adapter's own row list is stored and serialized at once; the selection flag is saved
        // along with the rows and scroll state.
        SavedState state = new SavedState();
        state.selectItemPossible = selectItemPossible;
        state.recyclerViewState = ScrollState.capture(recyclerView, layoutManager);
        state.items = adapter.getItems();

        // Save into JSON
        GsonBuilder builder = new GsonBuilder();
        // Gson refuses NaN and infinite values unless this is enabled, which would make the save
        // throw if the scroll state or a row held one.
        builder.serializeSpecialFloatingPointValues();
        Gson gson = builder.create();
        outState.putString(KEY_SAVED_STATE, gson.toJson(state));
    }

    /**
     * Asks for confirmation before deleting the selected pilots; the message wording comes from
     * the selected count and PilotDeleteConfirmListener handles the yes answer.
     */
    public final void showDeleteDialog() {
        //Create confirm dialog and show it
        ConfirmDialog dlg = new ConfirmDialog(this, new PilotDialogNoOpListener(this), new PilotDeleteConfirmListener(this), hideUi);
        dlg.setTitle(R.string.dialogs_Delete);
        String message = AppUtils.getDeleteConfirmMessage(this, adapter.getSelectedCount());

        dlg.setMessage(message);
        dlg.setIcon(R.drawable.icon_stop_red);
        if (!isFinishing()) dlg.show();
    }

    /**
     * The selection action bar is shown only while at least one row is selected.
     */
    public final void setSelectionLayoutVisible(int selectedCount) {
        if (selectedCount == 0) {
            findViewById(R.id.layoutSelection).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutSelection).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row index is stored before the edit screen opens because the result arrives later
     * through editLauncher.
     */
    public final void editPilot(Pilot pilot, int editIndex) {
        // Store the item index, used to update it later (if needed)
        editedPos = editIndex;

        // Open edit activity
        openPilotEdit(pilot.id);
    }

    /**
     * Shows a progress dialog and fetches the pilot by id on a PilotFetchThread, passing on the
     * replace flag that insertPilot takes.
     */
    public static void startAddPilot(PilotList host, long pilotId, boolean replaceExistingAfterEdit) {
        ActivityHelper.lockOrientation(host);
        ProgressDlg progress = ProgressDlg.showWithoutListener(host, host.getString(R.string.dialogs_Adding), host.getString(R.string.dialogs_PleaseWait), host.hideUi);
        new PilotFetchThread(host, pilotId, progress, replaceExistingAfterEdit).start();
    }

    /**
     * Deletes one pilot synchronously: if the database will not open the method returns with no
     * message, a positive row count removes the row from the list, and any other count shows an
     * error toast. The Pilot object is taken before the row is removed so it can still be matched
     * against the in-use slots.
     */
    public static void deletePilot(PilotList host, int itemIndex) {
        LogbookDatabase logDb = new LogbookDatabase();
        if (!logDb.openAndUpgrade(false)) return;

        // Delete in the DB
        Pilot pilot = host.adapter.getPilot(itemIndex);
        int rc = logDb.deletePilot(pilot.id);
        logDb.closeDatabase();

        if (rc > 0) {
            // Remove from the list
            host.adapter.removeItem(itemIndex);

            // When a deleted pilot was in use, both slots are reloaded from storage, recolored and
            // pushed to the adapter again.
            if (host.clearActivePilotIfMatch(pilot)) {
                host.updateActivePilotViews(1);
                host.updateActivePilotViews(2);
                host.updateActiveColors();
                host.adapter.setActivePilots(host.activePilot1, host.activePilot2);
            }
        } else {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, host, host.getString(R.string.dialogs_DeletingError));
        }
    }

    /**
     * Collects the ids of the selected rows on the UI thread, then deletes them on a DeleteThread
     * while a progress dialog shows.
     */
    public static void deleteSelectedPilots(PilotList host) {
        ActivityHelper.lockOrientation(host);
        ArrayList<Long> ids = new ArrayList<Long>();
        for (PilotListItem item : host.adapter.getItems()) {
            if (item.isSelected) ids.add(item.pilot.id);
        }
        ProgressDlg logDlg = ProgressDlg.showWithoutListener(host, host.getString(R.string.dialogs_Deleting), host.getString(R.string.dialogs_PleaseWait), host.hideUi);
        new DeleteThread(host, ids, logDlg).start();
    }

    /**
     * Writes the export file on an ExportThread; folder, file name and type come from the file
     * picker result.
     */
    public static void startExportPilots(PilotList host, String folder, String fileName, int type) {
        ActivityHelper.lockOrientation(host);

        // Show the progress dialog
        ProgressDlg progress = ProgressDlg.showWithoutListener(host, host.getString(R.string.dialogs_Exporting), host.getString(R.string.dialogs_PleaseWait), host.hideUi);

        // Send the file to the thread
        ExportThread thread = new ExportThread(host, folder, fileName, type, progress);
        thread.start();
    }

    /**
     * Sends pilots as a text share: a file of type 11 is written to the temp folder and handed to
     * AppUtils.sendFileAsText. The file is named after the pilot when the index is a valid row
     * (for a pilot named Jane Doe, "Jane Doe"); for -1 or -2 it takes the list heading string.
     */
    public final void exportPilot(int itemIndex) {
        exportSelected = itemIndex;

        String tempFolder = DataFolders.getTempDir();
        String fileName = getString(R.string.pilotList_Heading);
        if (itemIndex >= 0 && itemIndex < adapter.getItemCount()) {
            Pilot pilot = adapter.getPilot(itemIndex);
            fileName = pilot.name + " " + pilot.surname;
        }

        OperationResult rc = writeExportFile(11, tempFolder, fileName);

        // After a successful send of the selected rows (-2) the selection is cleared before the
        // file goes out.
        if (rc.isSuccess()) {
            // if exporting items check - uncheck them finally
            if (exportSelected == -2) {
                adapter.setAllSelected(false);
            }

            // Send the file
            AppUtils.sendFileAsText(this, FileOpenActivity.buildFilePath(11, tempFolder, fileName), fileName);
        }
    }

    /**
     * Opens the target file for overwrite and writes the pilots in the range that
     * LogbookList.resolveFirstIndex and resolveLastIndex give for exportSelected, skipping
     * unselected rows when it is -2. Returns code 0 on success, or code 2 with a message when the
     * file cannot be opened or written.
     */
    public final OperationResult writeExportFile(int fileType, String folder, String fileName) {
        File file = new File(FileOpenActivity.buildFilePath(fileType, folder, fileName));
        FileOutputStream os;
        try {
            os = new FileOutputStream(file, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new OperationResult(getString(R.string.dialogs_FileOpenError), 2);
        }

        OperationResult result;
        try {
            // build the main file XML
            ArrayList<Pilot> pilots = new ArrayList<>();
            ArrayList<PilotListItem> items = adapter.getItems();
            int listEnd = items.size();

            int firstIndex = LogbookList.resolveFirstIndex(exportSelected, listEnd);
            int lastIndex = LogbookList.resolveLastIndex(exportSelected, listEnd);
            for (int i = firstIndex; i <= lastIndex; i++) {
                PilotListItem item = items.get(i);
                if (exportSelected == -2 && !item.isSelected) continue;

                Pilot pilot = item.pilot;
                pilots.add(pilot);
            }

            // Write XML
            writePilotsXml(pilots, os);
            // After the explicit close the stream is set to null so the finally block does not
            // close it a second time.
            os.close();
            os = null;
            result = new OperationResult("", 0);
        } catch (Exception e) {
            e.printStackTrace();
            result = new OperationResult(getString(R.string.dialogs_FileWriteError), 2);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Runs the import on an ImportThread while a progress dialog shows; updateDuplicates is passed
     * through for importPilotXml.
     */
    public static void startImportPilots(PilotList host, String folder, String fileName, boolean updateDuplicates) {
        ActivityHelper.lockOrientation(host);

        ProgressDlg progress = ProgressDlg.showWithoutListener(host, host.getString(R.string.dialogs_Importing), host.getString(R.string.dialogs_PleaseWait), host.hideUi);

        // Send the file to the thread
        ImportThread thread = new ImportThread(host, folder, fileName, updateDuplicates, progress);
        thread.start();
    }

    /**
     * The position choices for either slot are worked out from the stored pilot 1, which is loaded
     * fresh here instead of using the activePilot1 field. A null result means there is no pilot 1,
     * so the user is told to set one first and no menu is shown. PilotPositionSelectListener
     * receives the pilot, the option names and the slot number.
     */
    public final void selectActivePosition(Pilot pilot, int position) {
        // Position names depend on pilot 1
        Pilot otherPilot = new Pilot();
        Pilot.loadActivePilot(otherPilot, this, 1);
        String[] names = Pilot.getPositionOptions(otherPilot, position, false);

        // If null then no pilot 1 exists
        if (names == null) {
            InfoDialogManager.showToastResource(this, R.string.pilotList_SelectPilot1First, Toast.LENGTH_LONG);
            return;
        }

        ContextMenuBuilder menu = new ContextMenuBuilder(this);

        // Create menu with responsive conditions
        menu.setColumns(1, 2);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectPilotPosition);
        menu.addItems(names);

        ListDialog dlg = new ListDialog(this, menu, -1, new PilotPositionSelectListener(this, pilot, names, position),
                new PilotListCancelListener(this), hideUi);
        dlg.setMenuType(1);
        if (!this.isFinishing()) dlg.show();
    }

    /**
     * Opens the file picker in save mode (type 15) with a suggested name: "name surname" for a
     * single pilot with a non-empty surname, no hint for a single pilot without a surname, and the
     * list heading for -1 or -2. The chosen file comes back through exportLauncher.
     */
    public final void launchExportFile(int itemIndex) {
        exportSelected = itemIndex;

        // Create the file name
        Intent intent = new Intent(this, FileOpenActivity.class);
        intent.putExtra("Type", 15);
        if (itemIndex >= 0 && itemIndex < adapter.getItemCount()) {
            Pilot pilot = adapter.getPilot(itemIndex);
            if (!pilot.surname.isEmpty())
                intent.putExtra("NameHint", pilot.name + " " + pilot.surname);
        } else {
            intent.putExtra("NameHint", getString(R.string.pilotList_Heading));
        }

        exportLauncher.launch(intent, null);
    }

    /**
     * Dispatches a context-menu action id for the row at itemIndex; the pilot is read first for
     * every action, even those that do not use it. The -2 cases pass the selected-rows scope on to
     * export and send.
     */
    public static void handleContextAction(PilotList host, int actionId, int itemIndex) {
        // Get pilot
        Pilot pilot = host.adapter.getPilot(itemIndex);

        switch (actionId) {
            case MENUITEM_EDIT: {
                host.editPilot(pilot, itemIndex);
                return;
            }

            case MENUITEM_EXPORT: {
                host.launchExportFile(itemIndex);
                return;
            }

            case MENUITEM_EXPORT_SEL: {
                host.launchExportFile(-2);
                return;
            }

            case MENUITEM_SEND: {
                host.exportPilot(itemIndex);
                return;
            }

            case MENUITEM_SEND_SEL: {
                host.exportPilot(-2);
                return;
            }

            case MENUITEM_DELETE: {
                //Create confirm dialog and show it
                ConfirmDialog dlg = new ConfirmDialog(host, new PilotListNoopListener(host), new PilotListConfirmListener(host, itemIndex), host.hideUi);
                dlg.setTitle(R.string.dialogs_Delete);
                String message = AppUtils.getDeleteConfirmMessage(host, host.adapter.getSelectedCount());
                dlg.setMessage(message);
                dlg.setIcon(R.drawable.icon_stop_red);
                if (!host.isFinishing()) dlg.show();
                return;
            }
            case MENUITEM_DELETE_SEL: {
                host.showDeleteDialog();
                return;
            }

            case MENUITEM_SELECT_ALL: {
                host.adapter.setAllSelected(true);
                return;
            }

            case MENUITEM_SET_ACTIVE1: {
                host.selectActivePosition(pilot, 1);
                return;
            }

            case MENUITEM_SET_ACTIVE2: {
                host.selectActivePosition(pilot, 2);
                return;
            }


        }
    }

    /**
     * Toolbar actions: add opens the editor with id -1 for a new pilot, import opens the file
     * picker with type 16, and export starts the save flow with scope -1.
     */
    public static void handleToolbarAction(PilotList host, int itemId) {
        // See which item has been clicked
        switch (itemId) {
            case R.id.addItem: {
                host.openPilotEdit(-1);
                return;
            }

            case R.id.importPilot: {
                Intent intent = new Intent(host, FileOpenActivity.class);
                intent.putExtra("Type", 16);
                host.importLauncher.launch(intent, null);
                return;
            }

            case R.id.exportPilot: {
                host.launchExportFile(-1);
                return;
            }
        }
    }

    /**
     * Builds one of two menus. With nothing selected, it shows actions for the tapped pilot, with
     * Export and Send grouped under Share. With a selection, it shows actions on the selected
     * rows, titled with a fixed text for one row or a formatted count for several.
     */
    public final void showItemMenu(int itemIndex) {
        Pilot pilot = adapter.getPilot(itemIndex);
        int selectedCount = adapter.getSelectedCount();

        // Create menu with responsive conditions
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.enableIntelligentLandscape();

        // Standard menu
        if (selectedCount == 0) {
            menu.setRootTitle(pilot.name + " " + pilot.surname);
            menu.addItem(getString(R.string.PilotList_SetInUse1), MENUITEM_SET_ACTIVE1, -1, R.drawable.icon_ok_green, "");
            menu.addItem(getString(R.string.PilotList_SetInUse2), MENUITEM_SET_ACTIVE2, -1, R.drawable.icon_ok_green, "");
            menu.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT, -1, R.drawable.icon_edit_white, "");
            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");

            int parent = MENUITEM_SHARE_ROOT;
            menu.addItem(getString(R.string.ContextMenu_Share), parent, -1, R.drawable.icon_share_filled_white, "");
            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, parent, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, parent, R.drawable.icon_share_white, "");

            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
        }
        // Selection menu
        else {
            if (selectedCount == 1) {
                menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            } else {
                menu.setRootTitle(AppUtils.formatItemCount(this, selectedCount));
            }

            menu.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT_SEL, -1, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND_SEL, -1, R.drawable.icon_export_white, "");
            menu.addItem(getString(R.string.ContextMenu_SelectAll), MENUITEM_SELECT_ALL, -1, R.drawable.icon_select_all_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_SEL, -1, R.drawable.icon_delete_red, "");
        }

        // A menu with no items is not shown.
        if (menu.getItemCount() <= 0) return;
        showMenuDialog(menu, itemIndex);
    }

    /**
     * Only one list dialog may be open at a time; itemIndex is handed to the dialog so the chosen
     * action can be applied to that row.
     */
    public final void showMenuDialog(ContextMenuBuilder menu, int itemIndex) {
        if (ListDialog.isMenuOpened()) return;

        ListDialog dlg = new ListDialog(this, menu, itemIndex, new PilotListReorderListener(this),
                new PilotListDialogListener(this), hideUi);
        dlg.setMenuType(1);
        if (!this.isFinishing()) dlg.show();
    }

    /**
     * Short menu holding only the two set-in-use actions for the given row.
     */
    public final void showSetActiveMenu(int itemIndex) {
        Pilot pilot = adapter.getPilot(itemIndex);

        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.enableIntelligentLandscape();
        menu.setRootTitle(pilot.name + " " + pilot.surname);
        menu.addItem(getString(R.string.PilotList_SetInUse1), MENUITEM_SET_ACTIVE1, -1, R.drawable.icon_ok_green, "");
        menu.addItem(getString(R.string.PilotList_SetInUse2), MENUITEM_SET_ACTIVE2, -1, R.drawable.icon_ok_green, "");
        if (menu.getItemCount() <= 0) return;
        showMenuDialog(menu, itemIndex);
    }

    /**
     * Shows the main pilot menu loaded from R.menu.pilotmenu in two columns; a long press first
     * plays 100 ms of tap feedback. Nothing is shown if the resource fails to load, is empty, or
     * another menu is already open.
     */
    public final void showPilotMenu(boolean longPress) {
        if (longPress) AppUtils.playLongTapFeedback(this, 100);

        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.setColumns(2, 2);
        menu.enableIntelligentLandscape();
        if (menu.loadMenu(R.menu.pilotmenu)) {
            if (menu.getItemCount() <= 0) return;
            if (ListDialog.isMenuOpened()) return;
            ListDialog dlg = new ListDialog(this, menu, -1, new PilotItemMoveListener(this), new PilotDialogDismissListener(this), hideUi);
            dlg.setMenuType(1);
            if (!this.isFinishing()) dlg.show();
        }
    }

    /**
     * The add-pilot placeholder is visible only while the list has no rows; a layout without that
     * view is tolerated.
     */
    public final void updateEmptyState() {
        View emptyView = findViewById(R.id.emptyStateAdd);
        int emptyViewVisible = adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
        if (emptyView != null) {
            emptyView.setVisibility(emptyViewVisible);
        }
    }

    /**
     * Reloads the given slot (1 or 2, any other value is treated as 2) from storage into its
     * field, then shows its name, surname and position label.
     */
    public final void updateActivePilotViews(int position) {
        Pilot pilot = position == 1 ? activePilot1 : activePilot2;
        Pilot.loadActivePilot(pilot, this, position);

        if (position == 1) {
            ((AppCompatTextView) findViewById(R.id.activeName1)).setText(activePilot1.name);
            ((AppCompatTextView) findViewById(R.id.activeSurname1)).setText(activePilot1.surname);
            ((AppCompatTextView) findViewById(R.id.activePosition1)).setText(Pilot.positionLabel(activePilot1.position));
        } else {
            ((AppCompatTextView) findViewById(R.id.activeName2)).setText(activePilot2.name);
            ((AppCompatTextView) findViewById(R.id.activeSurname2)).setText(activePilot2.surname);
            ((AppCompatTextView) findViewById(R.id.activePosition2)).setText(Pilot.positionLabel(activePilot2.position));
        }
    }

    /**
     * Colors the slots in two passes. Names use the error color when both slots hold the same name
     * and surname ignoring case, which includes both being empty. Position lines are green only
     * for pilot 1 in position 1 with pilot 2 in position 0 or 2, or pilot 1 in 3 with pilot 2 in
     * 4. Example: positions 1 and 2 give green, 1 and 1 give the error color, and 4 and 3 give the
     * error color.
     */
    public final void updateActiveColors() {
        int color1, color2, error, ok;
        ok = Color.GREEN;
        error = CockpitDisplayRenderer.getErrorTextColor();

        if (activePilot1.name.equalsIgnoreCase(activePilot2.name)
                && activePilot1.surname.equalsIgnoreCase(activePilot2.surname))
            color1 = color2 = error;
        else
            color1 = color2 = ok;
        ((AppCompatTextView) findViewById(R.id.activeName1)).setTextColor(color1);
        ((AppCompatTextView) findViewById(R.id.activeSurname1)).setTextColor(color1);
        ((AppCompatTextView) findViewById(R.id.activeName2)).setTextColor(color2);
        ((AppCompatTextView) findViewById(R.id.activeSurname2)).setTextColor(color2);

        // Check that the two positions are compatible
        if (activePilot1.position == 1) {
            if (activePilot2.position == 0
                    || activePilot2.position == 2)
                color1 = color2 = ok;
            else
                color1 = color2 = error;
        } else if (activePilot1.position == 3 && activePilot2.position == 4) {
            color1 = color2 = ok;
        } else {
            color1 = color2 = error;
        }
        ((AppCompatTextView) findViewById(R.id.activeLine1)).setTextColor(color1);
        ((AppCompatTextView) findViewById(R.id.activePosition1)).setTextColor(color1);
        ((AppCompatTextView) findViewById(R.id.activeLine2)).setTextColor(color2);
        ((AppCompatTextView) findViewById(R.id.activePosition2)).setTextColor(color2);
    }

    /**
     * Opens the editor for an existing pilot id; the result is handled by PilotEditResultCallback
     * through editLauncher.
     */
    public final void openPilotEdit(long pilotId) {
        // Open edit activity
        Intent intent = new Intent(this, PilotEdit.class);
        // In case of new item -1.
        intent.putExtra("PilotID", pilotId);
        editLauncher.launch(intent, null);
    }

    /**
     * Removes the rows whose pilot id is in the list, walking backwards so each removal does not
     * shift rows not yet visited; contains relies on Long.equals, so boxed ids match by value. One
     * full refresh follows, and the in-use slots are reloaded only when a removed pilot was in
     * use. Null or empty input does nothing.
     */
    public static void removePilotsByIds(PilotList host, ArrayList<Long> pilotIds) {
        if (pilotIds == null || pilotIds.isEmpty()) return;

        ArrayList<PilotListItem> items = host.adapter.getItems();
        boolean clearedActivePilot = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!pilotIds.contains(items.get(i).pilot.id)) continue;

            Pilot pilot = items.get(i).pilot;
            clearedActivePilot |= host.clearActivePilotIfMatch(pilot);
            items.remove(i);
        }
        host.adapter.notifyDataSetChanged();

        if (clearedActivePilot) {
            host.updateActivePilotViews(1);
            host.updateActivePilotViews(2);
            host.updateActiveColors();
            host.adapter.setActivePilots(host.activePilot1, host.activePilot2);
        }
    }

    /**
     * Finish this activity.
     */
    public void onCancelPressed(View view) {
        // Closes the screen without returning a result.
        finish();
    }

    // Delete button
    public void onDeleteSelectedPressed(View view) {
        // Asks for confirmation before deleting the selected rows.
        showDeleteDialog();
    }

    // Export button
    public void onExportSelectedPressed(View view) {
        // Starts the save-to-file flow for the selected rows.
        launchExportFile(-2);
    }

    // Send button
    public void onSendSelectedPressed(View view) {
        // Shares the selected rows as a file.
        exportPilot(-2);
    }

    /**
     * Opening the options menu shows the custom pilot menu instead, and returning false keeps the
     * system options menu from appearing.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        showPilotMenu(true);
        return false;
    }

}
