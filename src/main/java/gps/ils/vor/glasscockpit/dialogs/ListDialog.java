/*
 * Shows a hierarchical menu from a ContextMenuBuilder as a grid inside a ListView, one list entry
 * per grid row. A click on an item with children descends one level and records the item's id and
 * title in a fixed history, so the back button can reload the parent. A click on a leaf either
 * reports its id to the click listener and closes the dialog or, in multi-select menus, toggles
 * the item and redraws. The grid, the per-row column counts and the armed-delete id live in fields
 * that static accessors hand to code holding the dialog. Two statics are shared by all instances:
 * a single flag that tracks whether any menu is open, and the hide-UI setting last passed to a
 * constructor.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.notam_faa.FilterDeleteChoiceListener;

import java.util.ArrayList;

public final class ListDialog extends Dialog implements View.OnClickListener {
    /**
     * Visibility modes for the title bar and the custom title, applied by loadItems at every
     * level. The bar is hidden everywhere, shown everywhere, or toggled by whether the root level
     * is on display.
     */
    public static final int HIDE_ALWAYS = 0;
    public static final int SHOW_ALWAYS = 1;
    public static final int HIDE_AT_ROOT = 2;
    public static final int SHOW_AT_ROOT = 3;
    /**
     * Shared by every instance: set when any dialog is constructed, cleared on detach or by
     * markClosed.
     */
    private static boolean isOpened = false;
    /**
     * Also shared: each constructor overwrites it, so show() on any instance uses the value most
     * recently passed.
     */
    private static boolean hideUi = true;
    private static final int MAX_HISTORY = 10;
    /**
     * menuHistory[level] holds the id and title of the menu on display; slot 0 is the root, with
     * id -1.
     */
    private IdTitleHolder[] menuHistory = new IdTitleHolder[MAX_HISTORY];
    private int level = 0;
    private int showTitleBar = HIDE_ALWAYS;
    private int showCustomTitle = HIDE_ALWAYS;
    /**
     * Passed back unchanged as the second argument of each click callback.
     */
    private int contextItemPos = -1;
    /**
     * Set from the configuration in onCreate; while it is still 0, loadItems never applies the
     * landscape column rule.
     */
    private int orientation = 0;
    private int normalTextSizeInPixels = 0;
    private ContextMenuBuilder menu = null;
    /**
     * Default column count; onCreate replaces it with the menu's portrait or landscape count.
     */
    private int columns = 2;
    /**
     * Grid of the current level's items, one inner array per displayed row.
     */
    private MenuItem[][] items = null;
    private CustomMenuAdapter adapter = null;
    /**
     * One ColumnHolder per grid row, holding how many cells that row actually fills.
     */
    private ArrayList<ColumnHolder> list = new ArrayList<>();
    private RangeListener clickListener;
    private ActionCallback2 detachListener;
    private DialogMarker longClickListener = null;
    private IndexCallback deleteListener = null;
    /**
     * Id of the item whose deletion a first click has armed; -1 when none is armed.
     */
    private int deleteArmedId = -1;

    public ListDialog(Context context, ContextMenuBuilder menu, int contextItemPos, RangeListener clickListener,
                      ActionCallback2 detachListener, boolean hideUi) {
        super(context);
        isOpened = true;
        ListDialog.hideUi = hideUi;
        this.menu = menu;
        this.contextItemPos = contextItemPos;
        this.clickListener = clickListener;
        this.detachListener = detachListener;
        // Every history slot is filled up front, so deeper levels only overwrite the id and title.
        for (int i = 0; i < MAX_HISTORY; i++)
            menuHistory[i] = new IdTitleHolder(this);
        level = 0;
        menuHistory[0].mID = -1;
        menuHistory[0].mTitle = menu.getRootTitle();
        // Because the content view is set in the constructor, findViewById already works before
        // show(), which setCustomTitleView relies on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_custom_menu);
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.CustomTitleLayout);
        // The custom title starts hidden; setCustomTitleView switches it to show at the root.
        ll.setVisibility(View.GONE);
        Resources r = getContext().getResources();
        // The dimension resolves to pixels and is truncated to an int.
        normalTextSizeInPixels = (int) r.getDimension(R.dimen.dimenNormalTextSize);
    }

    /**
     * The same dialog for callers that take the chosen item id (the position of the item added to the
     * menu) and the close as ListDialog listeners; an id of -1 means no choice.
     */
    public ListDialog(Context context, ContextMenuBuilder menu, int contextItemPos, final ListDialogListener listener,
                      final ListDialogCancelListener closeListener, boolean hideUi) {
        // Chains with null listeners, then installs adapters. Id -1, which the back button sends
        // in multi-select menus, maps to onListDialogCancelled. Any other id goes to
        // onListItemSelected, passed as both id arguments. Detaching the window maps to the close
        // listener.
        this(context, menu, contextItemPos, (RangeListener) null, (ActionCallback2) null, hideUi);
        this.clickListener = new RangeListener() {
            public void onRangeChanged(int id, int pos) {
                if (id == -1) listener.onListDialogCancelled(ListDialog.this);
                else listener.onListItemSelected(ListDialog.this, null, id, id, true);
            }
        };
        this.detachListener = new ActionCallback2() {
            public void onAction() {
                closeListener.onListDialogCancelled(ListDialog.this);
            }
        };
    }

    /**
     * These static accessors hand private state to code that holds the dialog instance.
     */
    public static int getDeleteArmedId(ListDialog dialog) {
        return dialog.deleteArmedId;
    }

    public static MenuItem[][] getItems(ListDialog dialog) {
        return dialog.items;
    }

    public static ArrayList getList(ListDialog dialog) {
        return dialog.list;
    }

    public static DialogMarker getLongClickListener(ListDialog dialog) {
        return dialog.longClickListener;
    }

    public static ContextMenuBuilder getMenu(ListDialog dialog) {
        return dialog.menu;
    }

    public static int getNormalTextSizeInPixels(ListDialog dialog) {
        return dialog.normalTextSizeInPixels;
    }

    // the first click arms deletion of an item, a second click on the same item deletes it
    public static void onDeleteClicked(ListDialog dialog, int id) {
        if (dialog.deleteArmedId != id) {
            dialog.deleteArmedId = id;
            // Redraws so the armed row can show its state; clicking a different item moves the arm
            // to that item.
            dialog.refreshAdapter();
            return;
        }
        // The arm is cleared before calling out, so a further click on the same item arms it again
        // instead of deleting a second time.
        dialog.deleteArmedId = -1;
        if (dialog.deleteListener != null)
            dialog.deleteListener.onIndexSelected(id);
    }

    public static void onItemClicked(ListDialog dialog, int id) {
        if (dialog.hasSubmenu(id)) {
            // Descent stops at level 8, which keeps the history index inside its 10 slots; a click
            // on a submenu past that depth does nothing.
            if (dialog.level < 8) {
                dialog.level++;
                dialog.menuHistory[dialog.level].mTitle = dialog.menu.findItemById(id).title;
                dialog.menuHistory[dialog.level].mID = dialog.menu.findItemById(id).id;
                dialog.loadItems(id);
            }
        } else if (!dialog.menu.isMultiSelect()) {
            // A single-select leaf is reported, saved as the builder's last choice, and then the
            // dialog closes.
            if (dialog.clickListener != null)
                dialog.clickListener.onRangeChanged(id, dialog.contextItemPos);
            dialog.menu.saveLastChoice(id);
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        } else {
            // In multi-select menus the dialog stays open after a toggle; the back header button
            // ends the selection.
            MenuItem item = dialog.menu.findItemById(id);
            if (item != null) {
                item.selected = !item.selected;
                dialog.refreshAdapter();
            }
        }
    }

    public static void onItemLongClicked(ListDialog dialog, int id) {
        // Long clicks act only when a listener is set; the stored marker is cast back to
        // FilterDeleteChoiceListener, the only type setLongClickListener accepts.
        if (dialog.longClickListener != null) {
            ((FilterDeleteChoiceListener) dialog.longClickListener).onItemSelected(id);
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isMenuOpened() {
        return isOpened;
    }

    /**
     * Clears the shared open flag directly, independent of onDetachedFromWindow.
     */
    public static void markClosed() {
        ListDialog.isOpened = false;
    }

    /**
     * Rebuilds the grid and row list for the children of parentId and reapplies header and
     * custom-title visibility for the current level. If the builder returns no grid, the previous
     * rows and header state stay as they were.
     */
    public final void loadItems(int parentId) {
        int i;
        int numItems;
        int colCount = 1;
        deleteArmedId = -1;
        int numChildren = menu.countChildren(parentId);
        numItems = numChildren;
        colCount = columns;
        items = menu.buildSubmenuGrid(parentId, colCount);
        if (items != null) {
            list.clear();

            // In landscape, menus flagged for it that have at most 8 children pick the column
            // count from the child count. For example, 5 children give 3 columns, and the grid is
            // rebuilt if its first row has a different width.
            if ((orientation == Configuration.ORIENTATION_LANDSCAPE) &&
                    menu.isIntelligentLandscape() && (numChildren <= 8)) {
                switch (numChildren) {
                    case 1:
                        colCount = 1;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        colCount = 2;
                        break;
                    case 5:
                    case 6:
                        colCount = 3;
                        break;
                    case 7:
                    case 8:
                        colCount = 4;
                        break;
                }
                // rebuild the grid when it does not have the chosen column count
                int rowCount = items.length;
                int columnCount = (rowCount > 0) ? items[0].length : colCount;
                if (columnCount != colCount) {
                    // The grid is built again with colCount columns, keeping the item order.
                    items = menu.buildSubmenuGrid(parentId, colCount);
                }
            }
            // numItems counts down by the column count, so each row gets the full count until the
            // remainder. With 5 children in 3 columns, the first row gets 3 cells and the second
            // gets 2.
            for (i = 0; i < items.length; i++) {
                ColumnHolder ch = new ColumnHolder(this);
                if (numItems >= colCount)
                    ch.mColumns = colCount;
                else
                    ch.mColumns = numItems;
                numItems -= colCount;
                list.add(ch);
            }
            refreshAdapter();

            // Applies the title-bar mode; updateHeader also sets the back button and title for
            // this level.
            switch (showTitleBar) {
                case HIDE_ALWAYS:
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayoutHeader);
                    rl.setVisibility(View.GONE);
                    break;
                case SHOW_ALWAYS:
                    updateHeader();
                    break;
                case HIDE_AT_ROOT:
                    if (level == 0) {
                        rl = (RelativeLayout) findViewById(R.id.RelativeLayoutHeader);
                        rl.setVisibility(View.GONE);
                    } else
                        updateHeader();
                    break;
                case SHOW_AT_ROOT:
                    if (level == 0)
                        updateHeader();
                    else {
                        rl = (RelativeLayout) findViewById(R.id.RelativeLayoutHeader);
                        rl.setVisibility(View.GONE);
                    }
                    break;
            }

            // The custom title follows the same four modes, independently of the title bar.
            switch (showCustomTitle) {
                case HIDE_ALWAYS:
                    LinearLayout ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
                    ll.setVisibility(View.GONE);
                    break;
                case SHOW_ALWAYS:
                    ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
                    ll.setVisibility(View.VISIBLE);
                    break;
                case HIDE_AT_ROOT:
                    if (level == 0) {
                        ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
                        ll.setVisibility(View.GONE);
                    } else {
                        ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
                        ll.setVisibility(View.VISIBLE);
                    }
                    break;
                case SHOW_AT_ROOT:
                    if (level == 0) {
                        ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
                        ll.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * An id has a submenu when the builder counts at least one child under it.
     */
    public final boolean hasSubmenu(int id) {
        return (menu.countChildren(id) > 0);
    }

    public final void refreshAdapter() {
        // The adapter is created and attached to the list only once; later calls just notify it
        // that the grid changed.
        if (adapter == null) {
            adapter = new CustomMenuAdapter(this, getContext());
            ListView lv = (ListView) findViewById(R.id.customMenuList);
            lv.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        // The list is narrowed to the width of the first row, measured with unspecified size in
        // both directions, and at most the screen's width (a long row wraps its text instead of
        // pushing its delete button off the screen). This is skipped when there are no rows.
        if (items.length > 0) {
            FrameLayout tempView = new FrameLayout(this.getContext());
            View child = adapter.getView(0, null, tempView);
            child.measure(0, 0);
            int w = child.getMeasuredWidth();
            ListView lv = (ListView) findViewById(R.id.customMenuList);
            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            lp.width = Math.min(w, getContext().getResources().getDisplayMetrics().widthPixels);
        }
    }

    public final void reloadCurrentLevel() {
        // Reloads the level on display from the builder; like any loadItems call, this also clears
        // an armed delete.
        loadItems(menuHistory[level].mID);
    }

    @Override
    public final void onClick(View v) {
        // Cancel and the custom title close the dialog without calling the click listener. In
        // multi-select menus, back reports -1 and closes. Otherwise back goes up one level and
        // does nothing at the root.
        int id = v.getId();
        switch (id) {
            case R.id.cancelHeaderButton:
            case R.id.CustomTitleLayout:
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
                break;
            case R.id.backHeaderButton:
                if (menu.isMultiSelect()) {
                    if (clickListener != null)
                        clickListener.onRangeChanged(-1, contextItemPos);
                    try {
                        dismiss();
                    } catch (Exception ignored) {
                    }
                    break;
                }
                if (level <= 0)
                    break;
                level--;
                loadItems(menuHistory[level].mID);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets only the layout's own shapes show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button b = (Button) findViewById(R.id.cancelHeaderButton);
        b.setOnClickListener(this);
        b = (Button) findViewById(R.id.backHeaderButton);
        b.setOnClickListener(this);
        Resources r = getContext().getResources();
        Configuration config = r.getConfiguration();
        orientation = config.orientation;
        // The saved orientation also decides whether loadItems applies the landscape column rule.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            columns = menu.getPortraitColumnCount();
        else
            columns = menu.getLandscapeColumnCount();
        ListView ListViewMenu = (ListView) findViewById(R.id.customMenuList);
        ListViewMenu.setDividerHeight(0);
        // Item clicks on the list rows go through DismissOnItemClickListener.
        ListViewMenu.setOnItemClickListener(new DismissOnItemClickListener(this));
        // Loads the root level, whose id is -1.
        loadItems(-1);
        try {
            if (list.size() != 0) {
                int select = -1;
                // Except for menu type 1, the list scrolls to the first row holding a selected
                // item: if the only selected item sits in the third row, setSelection(2) runs. Any
                // exception in this search is ignored, so the window settings below still apply.
                if ((menu.getType() != 1)) {
                    for (int c = 0; c < items.length; c++) {
                        for (int d = 0; d < items[c].length; d++) {
                            MenuItem mi = items[c][d];
                            if (mi.selected) {
                                select = c;
                                break;
                            }
                        }
                        if (select >= 0)
                            break;
                    }
                    if (select >= 0) {
                        ListView lv = (ListView) findViewById(R.id.customMenuList);
                        lv.setSelection(select);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Dims the activity behind the dialog to 40% and keeps the dialog itself fully opaque.
        wlp.dimAmount = 0.4f;
        wlp.alpha = 1.0f;
        getWindow().setAttributes(wlp);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every way the dialog closes (cancel, choice, back or long click), so the shared
        // flag and the detach listener always see the close.
        ListDialog.isOpened = false;
        if (detachListener != null)
            detachListener.onAction();
    }

    public final void setCustomTitleView(View customTitleView) {
        // From the next loadItems on, the view shows only at the root, and a tap on it closes the
        // dialog through onClick.
        showCustomTitle = SHOW_AT_ROOT;
        LinearLayout ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
        ll.addView(customTitleView);
        ll = (LinearLayout) findViewById(R.id.CustomTitleLayout);
        ll.setOnClickListener(this);
    }

    public final void setLongClickListener(FilterDeleteChoiceListener listener) {
        this.longClickListener = listener;
    }

    public final void setDeleteListener(IndexCallback listener) {
        this.deleteListener = listener;
    }

    public final void setMode(int showOption) {
        // The title-bar mode takes effect at the next loadItems; set it before the dialog is
        // created for it to apply to the root level.
        showTitleBar = showOption;
    }

    // The same title-bar mode and open check under the names the callers in the other screens use.
    public final void setStyle(int showOption) {
        setMode(showOption);
    }

    public final void setSelectionMode(int showOption) {
        setMode(showOption);
    }

    public final void setSelectMode(int showOption) {
        setMode(showOption);
    }

    public final void setChoiceMode(int showOption) {
        setMode(showOption);
    }

    public final void setMenuType(int showOption) {
        setMode(showOption);
    }

    public final void setDisplayMode(int showOption) {
        setMode(showOption);
    }

    public final void setLayout(int showOption) {
        setMode(showOption);
    }

    public static boolean isOpen() {
        return isMenuOpened();
    }

    public static boolean isAnyOpen() {
        return isMenuOpened();
    }

    public static boolean isAnyShowing() {
        return isMenuOpened();
    }

    public static boolean isAnyShown() {
        return isMenuOpened();
    }

    public static boolean isDialogOpen() {
        return isMenuOpened();
    }

    @Override
    public final void show() {
        // Same sequence as the About dialog: shown non-focusable, system UI hidden, then made
        // focusable, so the system bars stay hidden.
        if (hideUi) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

    /**
     * Makes the header visible. In multi-select menus it hides the back icon but leaves the OK
     * icon, so the back button acts as "done". Otherwise it hides the OK icon and shows the back
     * button and icon only below the root. The title is the current level's history title, or
     * empty when the level falls outside the history.
     */
    public final void updateHeader() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayoutHeader);
        rl.setVisibility(View.VISIBLE);
        if (menu.isMultiSelect()) {
            ImageView iv = (ImageView) findViewById(R.id.backHeaderIcon);
            iv.setVisibility(View.GONE);
        } else {
            ImageView iv = (ImageView) findViewById(R.id.okIcon);
            iv.setVisibility(View.GONE);
            if (level == 0) {
                Button b = (Button) findViewById(R.id.backHeaderButton);
                b.setVisibility(View.INVISIBLE);
                iv = (ImageView) findViewById(R.id.backHeaderIcon);
                iv.setVisibility(View.GONE);
            } else {
                Button b = (Button) findViewById(R.id.backHeaderButton);
                b.setVisibility(View.VISIBLE);
                iv = (ImageView) findViewById(R.id.backHeaderIcon);
                iv.setVisibility(View.VISIBLE);
            }
        }
        if ((level >= MAX_HISTORY) || (level < 0)) {
            TextView tv = (TextView) findViewById(R.id.titleTextView);
            tv.setText("");
        } else {
            TextView tv = (TextView) findViewById(R.id.titleTextView);
            tv.setText(menuHistory[level].mTitle);
        }
    }
}
