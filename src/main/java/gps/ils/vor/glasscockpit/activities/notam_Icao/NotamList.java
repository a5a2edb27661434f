package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.widget.Toast;
import base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.NotamAdapter;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ImportTask;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.TimeZone;

public class NotamList extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Request code that matches the filter result in onActivityResult.
     */
    private static final int NOTAM_FILTER_ACTIVITY = 10350;

    private boolean hideUi = false;

    private NotamFilter notamQuery = new NotamFilter();  // Notam filter

    private NotamAdapter adapter = null;

    /**
     * The adapter shows NOTAM times in GMT, the same zone the filter screen uses.
     */
    private TimeZone timeZone = TimeZone.getTimeZone ("GMT");


    /*********************************************************************
     *                             METHODS
     *********************************************************************/

    /** Returns the list adapter of the given activity. */
    public static NotamAdapter getAdapter (NotamList list) {
        return list.adapter;
    }


    /** Returns the hideUi flag of the given activity. */
    public static boolean isHideUi (NotamList list) {
        return list.hideUi;
    }


    /** Returns the NOTAM filter of the given activity. */
    public static NotamFilter getNotamQuery (NotamList list) {
        return list.notamQuery;
    }


    /**
     * Processes the item selected in the menu. For "delete all" asks
     * for confirmation.
     *
     * @param list Activity showing the menu
     * @param itemId Id of the selected menu item
     */
    public static void onMenuItemSelected (NotamList list, int itemId) {
        // Only "delete all" is handled; other menu item ids are ignored here.
        if (itemId != R.id.deleteAll) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog (list, new NotamListDialogCancelListener (list),
                new NotamListDatabaseInputListener (list), list.hideUi);
        dialog.setTitle (R.string.dialogs_Delete);
        dialog.setMessageResource (R.string.NotamList_DeleteAll);
        dialog.setIconResource (R.drawable.icon_delete_red);
        dialog.show();
    }


    /**
     * Updates the color and fill mode of filter button. Reads the current filter settings from
     * NotamQuery. This updates the filter button in UI. Does not update or change the query.
     */
    public final void updateFilterButton() {
        ImageButton button = (ImageButton) findViewById (R.id.filterButton);

        // ICAO code filters and the other criteria are shown separately: orange fill whenever text
        // or an active time range is set, orange outline for code filters alone, black for no
        // filter.
        boolean hasCodeFilters = notamQuery.hasFilters();
        boolean hasText = ! notamQuery.text.isEmpty();
        // A checked time filter counts only if at least one end is set.
        boolean hasTimeFilter = notamQuery.useTimeFilter && (notamQuery.timeFrom > 0 || notamQuery.timeTo > 0);
        boolean hasOtherFilters = hasText || hasTimeFilter;

        if (hasCodeFilters && hasOtherFilters) button.setImageResource (R.drawable.icon_filter_orange_fill);

        else if (hasCodeFilters && ! hasOtherFilters) button.setImageResource (R.drawable.icon_filter_orange_outline);

        else if (! hasCodeFilters && hasOtherFilters) button.setImageResource (R.drawable.icon_filter_orange_fill);

        else button.setImageResource (R.drawable.icon_filter_black);
    }


    /*********************************************************************
     *                          EVENT HANDLERS
     *********************************************************************/

    /**
     * Called before loading the context. Sets the BaseContext.
     *
     * @param baseContext BaseContext
     */
    @Override
    public final void attachBaseContext (Context baseContext) {
        super.attachBaseContext (ActivityHelper.applyLocale (baseContext));
    }


    /**
     * Called when results of child activity are received.
     *
     * @param requestCode Request code with which the child activity was called.
     * @param resultCode RESULT_OK or RESULT_CANCELED
     * @param data Data returned by child activity
     */
    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // A cancelled filter screen leaves the current query and list unchanged.
        if (resultCode == RESULT_OK) {
            try {
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // getCurrentFocus can return null; the exception is swallowed so the new query is
                // still applied.
                imm.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            catch (Exception e) { }

            if (requestCode == NOTAM_FILTER_ACTIVITY) {
                // data is non-null for RESULT_OK from the filter screen, which always attaches the
                // query.
                if (data.hasExtra ("NotamQueryCreator.queryKey")) {
                    NotamFilter newQuery = NotamFilter.fromJson (
                            data.getExtras().getString ("NotamQueryCreator.queryKey"));

                    // An unparsable result leaves the previous query and list untouched.
                    if (newQuery != null) {
                        notamQuery = newQuery;
                        updateFilterButton();
                        // Load new notams for the new query and show them in list
                        AsyncTask loadTask = new NotamListLoadTask (this);
                        // The list is reloaded for the new query without downloading again.
                        loadTask.execute (new Void[0]);
                    }
                }
            }
        }
    }


    /**
     * Called when activity is about to be created
     *
     * @param savedInstanceState State data from last activity invocation
     */
    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        hideUi = ActivityHelper.setupActivity (getClass().getName(), this,
                R.layout.activity_notam_list, R.id.mainLayout, true);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        // Get passed notamQuery
        Intent intent = getIntent();

        if (intent.hasExtra ("NotamQueryCreator.queryKey")) {
            Bundle bundle = intent.getExtras();

            String s = bundle.getString ("NotamQueryCreator.queryKey");
            NotamFilter newQuery = NotamFilter.fromJson (s);

            // A missing or unparsable query keeps the default empty filter, but the button is
            // still refreshed.
            if (newQuery != null) notamQuery = newQuery;

            updateFilterButton();
        }

        // The adapter must exist before the load task runs, since the task presumably fills it.
        adapter = new NotamAdapter (this, timeZone);
        ListView view = (ListView)findViewById (R.id.list);
        view.setAdapter (adapter);
        AppUtils.setDividerStyle (this, view);

        ImageButton filterButton = (ImageButton) findViewById (R.id.filterButton);
        filterButton.setOnLongClickListener (new NotamListLongClickListener (this));

        // Load notams for the query and show them
        AsyncTask loadTask = new NotamListLoadTask (this);
        loadTask.execute (new Void[0]);

        TitleBarView titleBarView = findViewById (R.id.titleBar);
        titleBarView.setListener (new NotamListButtonsListener (this));

        // The back press is handled by NotamListBackCallback.
        getOnBackPressedDispatcher().addCallback(this, new NotamListBackCallback(this));
    }


    /**
     * Called when the Close button is tapped to close the activity.
     *
     * @param view View that triggered the event
     */
    public void onCancelPressed (View view) {
        finish();
    }


    /**
     * Called when Download button is pressed.
     *
     * @param view View (button) that triggered the event.
     */
    public void onDownloadPressed (View view) {
        // A download needs at least one code filter; text and time criteria alone are not enough.
        if (! notamQuery.hasFilters()) {
            InfoDialogManager.showToastResource (this, R.string.NotamList_NoIcaoCode, Toast.LENGTH_LONG);
            return;
        }

        // The orientation is locked while the download runs so that a rotation does not recreate
        // the activity mid-task; the callback presumably unlocks it.
        ActivityHelper.lockOrientation (this);

        new ImportTask (this,
                this, notamQuery,
                new NotamListTaskCallback(this)).execute (new Void[0]);
    }


    /**
     * Called when Filter button is pressed.
     * Calls the ICAO filter dialog.
     *
     * @param view View (button) that triggered the event.
     */
    public void onFilterPressed (View view) {
        Intent intent = new Intent (this, NotamFilterActivity.class);
        intent.putExtra ("NotamQueryCreator.queryKey", NotamFilter.toJson (notamQuery));
        // The result comes back in onActivityResult under NOTAM_FILTER_ACTIVITY.
        startActivityForResult (intent, NOTAM_FILTER_ACTIVITY);
    }


    /**
     * Called when Find button is pressed. Does nothing.
     *
     * @param view View (button) that triggered the event.
     */
    public void onFindPressed (View view) {
    }


    /**
     * Click handler for the menu button. Shows and processes the menu.
     *
     * @param view View (button) that triggered the event.
     */
    public void onMenuPressed (View view) {
        showMenu (false);
    }


    /**
     * Called when user presses the "more options" button. Integration with ActionBar.
     * Shows our own menu instead of the options menu.
     *
     * @param menu Menu to be prepared
     *
     * @return Always false, the options menu is not shown.
     */
    @Override
    public final boolean onPrepareOptionsMenu (Menu menu) {
        // The menu key shows the custom list dialog, and returning false suppresses the system
        // options menu.
        showMenu (true);

        // We return false so that the menu does not show
        return false;
    }

    /**
     * Shows the NOTAM list menu.
     *
     * @param FromMenuKey True if the options menu was invoked from
     *                    the Menu key. False if invoked programmatically.
     */
    public final void showMenu (boolean FromMenuKey) {
        // Haptic feedback is given only for the menu key, not for the on-screen button.
        if (FromMenuKey) AppUtils.playLongTapFeedback (this, 100);

        ContextMenuBuilder builder = new ContextMenuBuilder (this);
        builder.setType (1);
        builder.setColumns (2, 2);
        builder.enableIntelligentLandscape();
        boolean r = builder.loadMenu (R.menu.notam_list_menu);

        // Show the menu if it is not empty
        if (r && builder.getItemCount() > 0) {
            // Prevents stacking a second menu while one is already open.
            if (! ListDialog.isOpen()) {
                ListDialog dialog = new ListDialog (this, builder, -1,
                        new NotamListItemSelectListener (this),
                        new NotamListEmptyDialogListener (this), hideUi);
                dialog.setMode (1);

                // Showing a dialog on a finishing activity would fail, so the menu is skipped
                // then.
                if (! isFinishing()) dialog.show();
            }
        }
    }


}
