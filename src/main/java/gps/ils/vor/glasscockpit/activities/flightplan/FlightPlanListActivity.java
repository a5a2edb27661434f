/*
 * Shows the stored flight plans in a RecyclerView and runs their loading, adding, deleting,
 * exporting and sharing. Each database or file operation first locks screen orientation, then
 * shows a progress dialog, then starts a worker thread that is given the activity and that dialog.
 * loadFplList reads the plans in the adapter's sort order and drops those that fail the search
 * filter, while findInsertPos places a single added plan by date of flight. Context-menu choices
 * come back through handleContextMenuAction. The adapter items, scroll position, posForExport and
 * editedPos survive recreation as Gson JSON stored in the saved-state bundle.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import app.flightplan.FlightPlan;
import app.flightplan.FlightPlanDb;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.SearchView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.ArrayList;

public class FlightPlanListActivity extends BaseActivity {

    /**
     * Ids for the item and selection context menus. showContextMenu adds them and
     * handleContextMenuAction switches on the same values, so each must stay distinct.
     */
    final private static int MENUITEM_DELETE = 10000;
    final private static int MENUITEM_EDIT = 10001;
    final private static int MENUITEM_EXPORT = 10002;
    final private static int MENUITEM_SEND = 10003;
    final private static int MENUITEM_INVERT_SEL = 10021;
    final private static int MENUITEM_DELETE_SEL = 10020;
    public static final int FPL_PROFORMA_XML = 1;
    public static final int PLAIN_TEXT_TXT = 0;

    /**
     * Screen components.
     */
    private RecyclerView recyclerView;
    /**
     * Owns the displayed FlightPlanItem list, the selection and the sort direction used by
     * loadFplList and findInsertPos.
     */
    private FlightPlanListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter position of the plan chosen for Export. It is stored before the file picker opens
     * and is -1 until then.
     */
    private int posForExport = -1;
    /**
     * Returned by ActivityHelper.setupActivity in onCreate and passed to every dialog this
     * activity opens.
     */
    private boolean hideUi = false;
    /**
     * Position given to editFpl; it is -1 when a new plan is being created.
     */
    private int editedPos = -1;
    /**
     * Search text; while it is empty, loadFplList applies no filter.
     */
    private String textToFind = "";
    private SearchView searchView = null;

    /**
     * These static accessors let other classes of the package read and set the activity's private
     * fields.
     */
    public static FlightPlanListAdapter getAdapter(FlightPlanListActivity activity) {
        return activity.adapter;
    }

    public static int getEditedPos(FlightPlanListActivity activity) {
        return activity.editedPos;
    }

    public static int getPosForExport(FlightPlanListActivity activity) {
        return activity.posForExport;
    }

    public static RecyclerView getRecyclerView(FlightPlanListActivity activity) {
        return activity.recyclerView;
    }

    public static SearchView getSearchView(FlightPlanListActivity activity) {
        return activity.searchView;
    }

    public static void setTextToFind(FlightPlanListActivity activity, String textToFind) {
        activity.textToFind = textToFind;
    }

    /**
     * Adds the plan the editor saved. Orientation is locked, a progress dialog is shown, and a
     * FlightPlanReadThread that receives the dialog reads plan id.
     */
    public static void addFlightPlanById(FlightPlanListActivity activity, long id) {
        ActivityHelper.lockOrientation(activity);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Adding),
                activity.getString(R.string.dialogs_PleaseWait),
                activity.hideUi);
        new FlightPlanReadThread(activity, id, dlg).start();
    }

    /**
     * Deletes the plan at adapter position pos by its database id. It returns ERROR with the
     * opening-error text if the database can't be opened, ERROR with the write-error text if no
     * row was deleted, and OK with an empty message otherwise.
     */
    public static OperationResult deleteFplFromDb(FlightPlanListActivity activity, int pos) {
        Integer errorCode = OperationResult.ERROR;
        FlightPlanDb database = new FlightPlanDb();
        if (database.openOrCreate() != 0) {
            return new OperationResult(activity.getString(R.string.dialogs_DatabaseOpeningError), errorCode);
        }
        int deleted = database.delete(activity.adapter.getFlightPlan(pos).id);
        // The database is closed before the count is checked, so both outcomes release it.
        database.close();
        if (deleted > 0) {
            return new OperationResult("", OperationResult.OK);
        }
        return new OperationResult(activity.getString(R.string.dialogs_DatabaseWriteError), errorCode);
    }

    public static void startDeleteFpl(FlightPlanListActivity activity, int pos) {
        ActivityHelper.lockOrientation(activity);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Deleting),
                activity.getString(R.string.dialogs_PleaseWait),
                activity.hideUi);
        // The thread receives the position, not the plan itself.
        Thread thread = new FlightPlanDeleteThread(activity, pos, dlg);
        thread.start();
    }

    public static void startDeleteSelected(FlightPlanListActivity activity) {
        ActivityHelper.lockOrientation(activity);
        // A shallow copy: items added to or removed from the adapter's list afterwards don't
        // change what the thread receives, but the FlightPlanItem objects are shared.
        ArrayList<FlightPlanItem> items = new ArrayList<>(activity.adapter.getItemList());
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Deleting),
                activity.getString(R.string.dialogs_PleaseWait),
                activity.hideUi);
        new FlightPlanDeleteSelectedThread(activity, items, dlg).start();
    }

    public static void startExportFpl(FlightPlanListActivity activity, String folder, String fileName, int format) {
        ActivityHelper.lockOrientation(activity);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Exporting),
                activity.getString(R.string.dialogs_PleaseWait),
                activity.hideUi);
        // The same lock, dialog and thread pattern, with the chosen folder, file name and format
        // handed to the export thread.
        new ExportFlightPlanFileThread(activity, folder, fileName, format, dlg).start();
    }

    /**
     * Reads every plan from the database in the adapter's current sort order and wraps each one
     * that matches textToFind in a FlightPlanItem. It only builds the result and does not touch
     * the adapter.
     */
    public static OperationResult loadFplList(FlightPlanListActivity activity) {
        FlightPlanDb database = new FlightPlanDb();
        if (database.openOrCreate() != 0) {
            Integer errorCode = OperationResult.ERROR;
            String message = activity.getString(R.string.dialogs_DatabaseOpeningError);
            return new OperationResult(message, errorCode);
        }
        Cursor cursor = database.queryFlightPlans(activity.adapter.isSortAsc());
        try {
            // A null cursor gives an empty list with an OK result rather than an error.
            int count = cursor != null ? cursor.getCount() : 0;
            ArrayList<FlightPlanItem> list = new ArrayList<>(count);
            if (cursor != null) {
                // On an empty cursor isAfterLast is already true here, so the loop body never
                // runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FlightPlan fpl = new FlightPlan();
                    FlightPlanDb.fromCursor(fpl, cursor);
                    // Skip plans not matching the search text
                    if (!activity.textToFind.isEmpty() && !matchesFilter(fpl, activity.textToFind)) {
                        // The cursor must be advanced before continue; otherwise the loop would
                        // read the same row forever.
                        cursor.moveToNext();
                        continue;
                    }
                    FlightPlanItem item = new FlightPlanItem();
                    item.fpl = fpl;
                    list.add(item);
                    cursor.moveToNext();
                }
            }
            Integer resultCode = OperationResult.OK;
            return new OperationResult(resultCode, "", list);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
    }

    /**
     * Finds the list position where the flight plan belongs by its date of flight.
     */
    public static int findInsertPos(FlightPlanListActivity activity, FlightPlan fpl) {
        ArrayList<FlightPlanItem> list = activity.adapter.getItemList();
        int size = list.size();
        int i;
        // Returns the index of the first item the new plan should come before. Ascending example:
        // dates 10, 20, 30 and a new date of 25 give 2. Descending example: 30, 20, 10 and 25 give
        // 1. A plan with a date equal to existing ones goes after them.
        for (i = 0; i < size; i++) {
            FlightPlan other = list.get(i).fpl;
            if (activity.adapter.isSortAsc()) {
                if (fpl.dateOfFlight < other.dateOfFlight) {
                    return i;
                }
            } else {
                if (fpl.dateOfFlight > other.dateOfFlight) {
                    return i;
                }
            }
        }
        // When no item qualifies, the loop ends with i equal to size, so the plan is appended; an
        // empty list gives 0.
        return i;
    }

    /**
     * Sends one plan in the given format through a ShareFlightPlanThread. It is reached from the
     * Send format list, not the file export.
     */
    public static void exportOneFpl(FlightPlanListActivity activity, int format, FlightPlan fpl) {
        ActivityHelper.lockOrientation(activity);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Exporting),
                activity.getString(R.string.dialogs_PleaseWait),
                activity.hideUi);
        new ShareFlightPlanThread(activity, fpl, format, dlg).start();
    }

    /**
     * Case-insensitive substring match across seven text fields. For example, "abc" matches a plan
     * whose notes contain "XABCY". Every field is dereferenced, so each must be non-null.
     */
    public static boolean matchesFilter(FlightPlan fpl, String text) {
        return fpl.depApt.toUpperCase().contains(text.toUpperCase())
                || fpl.destApt.toUpperCase().contains(text.toUpperCase())
                || fpl.otherInfoDEP.toUpperCase().contains(text.toUpperCase())
                || fpl.otherInfoDEST.toUpperCase().contains(text.toUpperCase())
                || fpl.aircraftIdent.toUpperCase().contains(text.toUpperCase())
                || fpl.pic.toUpperCase().contains(text.toUpperCase())
                || fpl.notes.toUpperCase().contains(text.toUpperCase());
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The locale is applied to the context before super receives it, so resources are loaded
        // in the chosen language.
        super.attachBaseContext(ActivityHelper.applyLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout; the returned flag is stored for every dialog opened later.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_flight_plan_list, R.id.mainLayout, true);
        TitleBarView titleBarView = findViewById(R.id.titleBar);
        titleBarView.setListener(new FlightPlanListBarListener(this));
        searchView = findViewById(R.id.searchView);
        searchView.setCallbacks(new FlightPlanSearchListener(this), true);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new FlightPlanListAdapter(this, layoutManager, new FlightPlanListCallback(this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Turns on the swipe gestures of the multiswipe library for the list rows.
        com.github.ygngy.multiswipe.MultiSwipeAdapterKt.multiSwiping(recyclerView, null, false, true, SwipeHelper.getSwipeIconWidthRatio(this));
        DividerItemDecoration decorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decorator.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider_vertical));
        recyclerView.addItemDecoration(decorator);
        // Restoring from JSON puts the previous list and scroll position back without querying the
        // database again.
        SavedState bundleState = null;
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString(KEY_SAVED_STATE);
            try {
                if (!AppUtils.isNullOrEmpty(json)) {
                    bundleState = (SavedState) new Gson().fromJson(json, SavedState.class);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (bundleState == null) {
            fillFplList();
        } else {
            adapter.updateItems(bundleState.items, bundleState.recyclerViewState);
            posForExport = bundleState.posForExport;
            editedPos = bundleState.editedPos;
        }
    }

    /**
     * Called when the user presses the "Delete Selected" button.
     *
     * @param view Calling view (logic from button - do nothing here).
     */
    public void onDeleteSelectedPressed(View view) {
        confirmDeleteSelected();
    }

    /**
     * Called when the user presses the New FPL button.
     *
     * @param view Calling view (button - do nothing here).
     */
    public void onNewFPLPressed(View view) {
        // Position -1 and id -1 open the editor for a new plan.
        editFpl(-1, -1);
    }

    public final void setSortAscending(boolean isAsc) {
        // The sort flag is changed first because loadFplList reads it when it builds the database
        // query.
        adapter.setSortAsc(isAsc);
        fillFplList();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Shows this activity's own sort menu instead. Returning false keeps the system options
        // menu from appearing.
        showSortMenu(true);
        return false;
    }

    public final void confirmDeleteSelected() {
        ConfirmDialog dlg = new ConfirmDialog(this, new FlightPlanListDismissListener(this),
                new FlightPlanListDialogCallback(this), hideUi);
        dlg.setTitle(R.string.dialogs_Delete);
        int selCount = adapter.getSelectedCount();
        // The confirmation text is built from the current number of selected items.
        dlg.setMessage(AppUtils.getDeleteConfirmMessage(this, selCount));
        dlg.setIcon(R.drawable.icon_stop_red);
        // A dialog shown on a finishing activity can fail, so it is shown only while the activity
        // is still running.
        if (!isFinishing()) {
            dlg.show();
        }
    }

    /**
     * Updates Selection Bar according to actual number of selected items.
     *
     * @param count Number of selected items.
     */
    public final void updateSelectionBar(int count) {
        View v = findViewById(R.id.layoutSelection);
        // The selection bar is visible only while at least one item is selected.
        v.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reloads the whole list in a FlightPlanLoadThread under a progress dialog and an orientation
     * lock.
     */
    public final void fillFplList() {
        ActivityHelper.lockOrientation(this);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(this,
                getString(R.string.dialogs_FillingListBox),
                getString(R.string.dialogs_PleaseWait),
                hideUi);
        FlightPlanLoadThread thread = new FlightPlanLoadThread(this, dlg);
        thread.start();
    }

    public final void showContextMenu(FlightPlan fpl, int position) {
        int selCount = adapter.getSelectedCount();
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setType(1);
        menuBuilder.enableIntelligentLandscape();
        // With nothing selected the menu acts on the pressed plan; with a selection it offers only
        // the bulk actions.
        if (selCount == 0) {
            menuBuilder.setRootTitle(FlightPlanListAdapter.formatRoute(this, fpl));
            menuBuilder.addItem(getString(R.string.ContextMenu_Export), MENUITEM_EXPORT, -1, R.drawable.icon_export_white, "");
            menuBuilder.addItem(getString(R.string.ContextMenu_Send), MENUITEM_SEND, -1, R.drawable.icon_share_white, "");
            menuBuilder.addItem(getString(R.string.ContextMenu_Edit), MENUITEM_EDIT, -1, R.drawable.icon_edit_white, "");
            menuBuilder.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
        } else {
            if (selCount == 1) {
                menuBuilder.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            } else {
                menuBuilder.setRootTitle(AppUtils.formatItemCount(this, selCount));
            }
            menuBuilder.addItem(getString(R.string.ContextMenu_InvertSelection), MENUITEM_INVERT_SEL, -1, R.drawable.icon_invert_selection, "");
            menuBuilder.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_SEL, -1, R.drawable.icon_delete_red, "");
        }
        int count = menuBuilder.getItemCount();
        if (count > 0) {
            // Returns without a second menu if a list dialog is already open, so menus don't
            // stack.
            if (ListDialog.isOpen()) {
                return;
            }
            ListDialog dlg = new ListDialog(this, menuBuilder, position,
                    new FlightPlanListChoiceListener(this), new FlightPlanListCancelListener(this), hideUi);
            // position goes into the dialog and comes back as the index in
            // handleContextMenuAction.
            dlg.setMode(1);
            if (!isFinishing()) {
                dlg.show();
            }
        }
    }

    public final void editFpl(int pos, long id) {
        // Saved before the launch; the result callback reads only the returned itemID.
        editedPos = pos;
        Intent activity = new Intent(this, FlightPlanEditActivity.class);
        activity.putExtra("OpenedFrom", 2);
        activity.putExtra("FPL_ID", id);
        editLauncher.launch(activity, null);
    }

    /**
     * Registered in a field initializer, which runs during construction and so before the activity
     * starts, as the Activity Result API requires. Editor results go to EditResultCallback.
     */
    private ActivityResultLauncher editLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new EditResultCallback(this));

    /**
     * File picker results for Export go to FileResultCallback.
     */
    private ActivityResultLauncher exportLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new FileResultCallback(this));

    public final void showSortMenu(boolean bFromOptionsButton) {
        if (bFromOptionsButton) {
            // Haptic feedback plays only when the menu is opened from the options button.
            AppUtils.playLongTapFeedback(this, 100);
        }
        ContextMenuBuilder menuBuilder = new ContextMenuBuilder(this);
        menuBuilder.setType(1);
        menuBuilder.setColumns(2, 2);
        menuBuilder.enableIntelligentLandscape();
        if (!menuBuilder.loadMenu(R.menu.flight_plan_list)) {
            return;
        }
        int count = menuBuilder.getItemCount();
        if (count == 0) {
            return;
        }
        MenuItem item = menuBuilder.findItemById(R.id.sortAscent);
        // Marks whichever of the two sort items matches the adapter's current direction.
        item.selected = adapter.isSortAsc() ? true : false;
        item = menuBuilder.findItemById(R.id.sortDescent);
        item.selected = !adapter.isSortAsc() ? true : false;
        if (ListDialog.isOpen()) {
            return;
        }
        // A chosen sort item goes to FlightPlanListSortListener, and cancelling goes to
        // ListIgnoreListener.
        ListDialog dlg = new ListDialog(this, menuBuilder, -1,
                new FlightPlanListSortListener(this), new ListIgnoreListener(this), hideUi);
        dlg.setMode(1);
        if (!isFinishing()) {
            dlg.show();
        }
    }

    public static void handleContextMenuAction(FlightPlanListActivity activity, int actionId, int index) {
        // The plan is fetched for every action, including the bulk actions that don't use it.
        FlightPlan fpl = activity.adapter.getFlightPlan(index);
        switch (actionId) {
            case MENUITEM_SEND:
                // Format labels are built in the order of EXPORT_ONE_FPL_AS, because
                // ListExportFormatListener maps the picked row back through the same array.
                String[] menuItems = new String[FileOpenActivity.EXPORT_ONE_FPL_AS.length];
                for (int i = 0; i < menuItems.length; i++) {
                    menuItems[i] = FileOpenActivity.getSuffixLabel(FileOpenActivity.EXPORT_ONE_FPL_AS[i]);
                }
                ContextMenuBuilder menuBuilder = new ContextMenuBuilder(activity);
                menuBuilder.setColumns(1, 1);
                menuBuilder.setType(3);
                menuBuilder.setRootTitle(activity.getString(R.string.ContextMenu_SelectFormat));
                menuBuilder.addItems(menuItems);
                ListDialog dlg = new ListDialog(activity, menuBuilder, -1,
                        new ListExportFormatListener(activity, fpl),
                        new ListDialogDismissListener(activity),
                        activity.hideUi);
                dlg.setMode(1);
                if (activity.isFinishing()) {
                    return;
                }
                dlg.show();
                break;

            case MENUITEM_EDIT:
                activity.editFpl(index, fpl.id);
                break;

            case MENUITEM_EXPORT:
                // The position is remembered so it can be read back through getPosForExport after
                // the file picker returns.
                activity.posForExport = index;
                Intent intent = new Intent(activity, FileOpenActivity.class);
                intent.putExtra("Type", 19);
                activity.exportLauncher.launch(intent, null);
                break;

            case MENUITEM_DELETE:
                // FlightPlanItemListener is given the index of the plan to delete if the user
                // confirms.
                ConfirmDialog dlg2 = new ConfirmDialog(activity, new FlightPlanListDialogListener(activity),
                        new FlightPlanItemListener(activity, index), activity.hideUi);
                dlg2.setTitle(R.string.dialogs_Delete);
                String route = FlightPlanListAdapter.formatRoute(activity, fpl);
                dlg2.setMessage(activity.getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + route + "?");
                dlg2.setIcon(R.drawable.icon_stop_red);
                if (!activity.isFinishing()) {
                    dlg2.show();
                }
                break;

            case MENUITEM_DELETE_SEL:
                activity.confirmDeleteSelected();
                break;

            case MENUITEM_INVERT_SEL:
                // Inverting the selection changes the count, so the selection bar is refreshed
                // from the adapter afterwards.
                activity.adapter.toggleSelectAll();
                activity.updateSelectionBar(activity.adapter.getSelectedCount());
                break;
        }
    }

    /**
     * Bundle key under which onSaveInstanceState stores the JSON and onCreate reads it back.
     */
    private static final String KEY_SAVED_STATE = "FlightPlanListActivity.SavedState";

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SavedState bundleState = new SavedState();
        bundleState.recyclerViewState = ScrollState.capture(recyclerView, layoutManager);
        // The adapter's own list is stored as it stands, with no copy made.
        bundleState.items = adapter.getItemList();
        bundleState.posForExport = posForExport;
        bundleState.editedPos = editedPos;
        GsonBuilder builder = new GsonBuilder();
        // Allows NaN and infinite values to be written, since a default Gson throws when it meets
        // them.
        builder.serializeSpecialFloatingPointValues();
        String json = builder.create().toJson(bundleState);
        outState.putString(KEY_SAVED_STATE, json);
    }

    /**
     * Gson serialises this class to JSON, so field names and types must match on both save and
     * restore. Position fields default to -1.
     */
    public static class SavedState {
        ArrayList<FlightPlanItem> items;
        ScrollState recyclerViewState;
        int posForExport = -1;
        int editedPos = -1;
    }
}
