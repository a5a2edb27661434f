package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;

/**
 * Dialog with custom menu
 */
public class CustomMenuDlg extends Dialog implements View.OnClickListener {

    public final static int HIDE_ALWAYS = 0, SHOW_ALWAYS = 1, HIDE_AT_ROOT = 2, SHOW_AT_ROOT = 3;
    private final static int MAX_HISTORY = 10;

    private MenuHistory[] menuHistory = new MenuHistory[MAX_HISTORY];   // History of menu titles (to display subtitles)
    private int                     level = 0,
                                    showTitleBar = HIDE_ALWAYS,
                                    showCustomTitle = HIDE_ALWAYS,
                                    contextItemPos = -1,   // Position clicked object
                                    orientation = Configuration.ORIENTATION_UNDEFINED,
                                    normalTextSizeInPixels = 0,
                                    columns = 2;             // Number of displayed columns
    private CustomMenu              menu = null;            // Custom menu to be displayed
    private CustomMenu.Item[][]     items = null;            // cached elements from menu


    // Adapter and array for list of items
    private CustomMenuAdapter       adapter = null;
    private ArrayList<MenuRow>      list = new ArrayList<>();
    private OnMenuItemClickListener        clickListener = null;
    private OnMenuItemLongClickListener    longClickListener = null;
    private OnDetachedFromWindow    detachListener = null;
    private static boolean hideUi = true; // Use full-screen mode for dialog
    private static boolean isOpened = false;  // true, if dialog already shown on screen


    /**
     * Dialog constructor
     *
     * @param context      Application or activity context
     * @param menu         Menu to be displayed
     * @param contextItemPos Context (position of clicked item)
     * @param listener     Listener to menu events or null
     * @param detachListener Listener to detached from window event
     * @param hideUi       if true, hide Android User Interface (fullscreen) while shown
     */
    public CustomMenuDlg(Context context, CustomMenu menu, int contextItemPos, OnMenuItemClickListener listener,
                         OnDetachedFromWindow detachListener, boolean hideUi) {
        super(context);

        initMenu(context, menu, contextItemPos, listener, detachListener, hideUi);
        normalTextSizeInPixels = (int)getContext().getResources().getDimension(R.dimen.dimenNormalTextSize);
    }


    /**
     * Simply dismiss dialog
     */
    private void dismissDlg() {
        // Dismiss can throw when the window is already gone; the failure is ignored so the callers
        // can still finish.
        try {
            dismiss();
        } catch (Exception ignored) { }
    }


    /**
     * Fill list box with new set of items for submenu id
     *
     * @param id   ID of submenu to display or -1 for main menu
     */
    private void fillListBox(int id) {
        // The item count is taken before the grid is built, because it drives the landscape column
        // choice and the per-row column count below.
        int num = menu.getItemNum(id);  // Get number of items in submenu id
        int cols = columns;

        // The item array is fetched with the configured column count first; a null result leaves
        // the list, adapter and titles unchanged.
        if ((items = menu.getItemArray(id, cols)) == null) {
            return;     // No object in menu
        }

        list.clear();

        // In landscape with at most 8 items, the column count is picked from the item count, e.g.
        // 5 or 6 items give 3 columns, so that the rows come out roughly balanced.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && menu.getInteligentLandscapeNum() && num <= 8) {
            switch (num) {
                case 1: cols = 1; break;
                case 2:case 4:case 3: cols = 2; break;
                case 5:case 6: cols = 3; break;
                case 7:case 8: cols = 4; break;
            }
            // The item grid is rebuilt for the new column count; items must be reassigned because
            // the row count in list follows items.length.
            items = menu.turnArray90(items, cols);
        }

        for (int index = 0; index < items.length; index++) {
            MenuRow mr = new MenuRow();

            // Last row may be partial: e.g. num=5, cols=2 gives rows of 2, 2, 1, since num drops
            // by cols after each row and the remainder sets the last row's width.
            if (num >= cols) {
                mr.mColumns = cols;
            } else {
                mr.mColumns = num;
            }

            num -= cols;
            list.add(mr);
        }

        notifyDataChanged();
        showHideTitleBar();
        showHideCustomTitle();
    }


    /**
     * Fill title array with path titles
     */
    private void fillTitle() {
        // Multi-select hides the Back icon and keeps the OK icon, while normal menus hide OK and
        // show Back only below the root.
        if (menu.getMultiSelect()) {         // Multi-select always hide Back
            ((ImageView)findViewById(R.id.backHeaderIcon)).setVisibility(View.GONE);
        } else {                           // Back button
            ((ImageView)findViewById(R.id.okIcon)).setVisibility(View.GONE);
            if (level == 0) {              // Root, hide Back button
                ((Button) findViewById(R.id.backHeaderButton)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.backHeaderIcon)).setVisibility(View.GONE);
            } else {                        // Show back button
                ((Button) findViewById(R.id.backHeaderButton)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.backHeaderIcon)).setVisibility(View.VISIBLE);
            }
        }

        // Out-of-range levels show an empty title rather than indexing past the history array.
        if (level >= MAX_HISTORY || level < 0) {
            ((TextView)findViewById(R.id.titleTextView)).setText("");
        } else {
            ((TextView)findViewById(R.id.titleTextView)).setText(menuHistory[level].mTitle);
        }
    }


    /**
     * Hide custom title layout
     */
    private void hideCustomTitle() {
        ((LinearLayout)findViewById(R.id.CustomTitleLayout)).setVisibility(View.GONE);
    }


    /**
     * Hide title bar
     */
    private void hideTitleBar() {
        ((RelativeLayout)findViewById(R.id.RelativeLayoutHeader)).setVisibility(View.GONE);
    }


    /**
     * Init menu and local variables
     *
     * @param context        Application or activity context
     * @param menu           Menu to be displayed
     * @param contextItemPos Context (position of clicked item)
     * @param listener       Listener to menu events or null
     * @param detachListener Listener to detached from window event
     * @param hideUi         if true, hide Android User Interface (fullscreen) while shown
     */
    private void initMenu(Context context, CustomMenu menu, int contextItemPos,
                          OnMenuItemClickListener listener, OnDetachedFromWindow detachListener,
                          boolean hideUi) {
        // The opened flag is static, so it is shared by all instances; it is cleared in
        // onDetachedFromWindow or by resetOpened().
        isOpened = true;
        // hideUi is static too, so the latest constructed dialog's setting applies to every
        // instance.
        CustomMenuDlg.hideUi = hideUi;
        this.menu = menu;
        this.contextItemPos = contextItemPos;
        clickListener = listener;
        this.detachListener = detachListener;

        // All history slots are allocated up front so that submenu navigation only overwrites
        // fields.
        for (int index = 0; index < MAX_HISTORY; index++) {
            menuHistory[index] = new MenuHistory();
        }

        level = 0;
        // Root is stored as id -1, the id that fillListBox takes for the main menu.
        menuHistory[0].mID = -1;
        menuHistory[0].mTitle = this.menu.getRootTitle();

        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_custom_menu);
        ((LinearLayout) findViewById(R.id.CustomTitleLayout)).setVisibility(View.GONE);
    }


    /**
     * Return true, if dialog is already opened
     *
     * @return   true, if dialog is already opened
     */
    public static boolean isAlreadyOpened() {
        return isOpened;
    }


    /**
     * Return true, if menu item id is submenu, false for object
     *
     * @param id  Menu item id
     * @return  true if element is submenu.
     */
    private boolean isSubmenu(int id) {
        return menu.getItemNum(id) > 0;
    }


    /**
     * Action when multi-select dialog is dismissed with OK
     */
    private void multiSelectDismissOK() {
        if (clickListener != null) {
            // A choice of -1 signals that the multi-select menu was confirmed; the chosen items
            // are read from their selected flags.
            clickListener.menuItemPressed(-1, contextItemPos);
        }
        dismissDlg();
    }


    /**
     * Notify that there already is a new data for Adapter
     */
    private void notifyDataChanged() {
        // The adapter is created once on first fill; later fills reuse it because it wraps the
        // same list instance.
        if (adapter == null) {
            adapter = new CustomMenuAdapter(getContext());      // Create adapter
            ((ListView)findViewById(R.id.customMenuList)).setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The list width is set to the measured width of the first row, so the dialog fits its
        // content instead of filling the screen.
        if (items.length > 0) {     // Set the real width of elements (depends on content)
            FrameLayout fl = new FrameLayout(getContext());
            View view = adapter.getView(0, null, fl);
            // Measuring with unspecified specs (0, 0) gives the row's natural, unconstrained
            // width.
            view.measure(0, 0);
            int viewWidth = view.getMeasuredWidth();
            ((ListView) findViewById(R.id.customMenuList)).getLayoutParams().width = viewWidth;
        }
    }


    /**
     * Called when back button is pressed (multi-select OK too)
     */
    private void onBackButtonPressed() {
        // In multi-select menus the Back button acts as OK and reports choice -1 to the click
        // listener.
        if (menu.getMultiSelect()) {
            multiSelectDismissOK();
        } else {
            if (level <= 0)
                return;
            // Level is decremented before refilling, so the list shows the parent menu whose id
            // was stored at that level; at root, Back does nothing.
            --level;
            fillListBox(menuHistory[level].mID);
        }
    }


    /**
     * Menu item has been clicked. Go down in hierarchy or return choice
     *
     * @param id  ID of menu item clicked.
     */
    private void onMenuItemClicked(int id) {
        if (isSubmenu(id)) {              // Clicked object is submenu
            // Submenu depth is capped two below MAX_HISTORY, so level never exceeds MAX_HISTORY -
            // 2 and menuHistory[level] stays in range; deeper clicks are ignored.
            if (level >= MAX_HISTORY - 2) {     // Ignore, stack full!
                return;
            } else {
                ++level;
                // The history entry stores both title and id so that Back can refill the parent
                // level and show its title.
                menuHistory[level].mTitle = menu.findItem(id).title;
                menuHistory[level].mID = menu.findItem(id).id;
                fillListBox(id);
                return;
            }
        }

        if (menu.getMultiSelect()) {    // Multi-select, switch item
            switchSelect(id);
        } else {
            // The listener runs before the last choice is saved and before the dialog is
            // dismissed.
            if (clickListener != null) {
                clickListener.menuItemPressed(id, contextItemPos);
            }
            menu.setLastChoice(id);         // Save last choice
            dismissDlg();
        }
    }


    /**
     * Menu item has been long clicked. Return choice by long click
     *
     * @param id  ID of menu item clicked.
     */
    private void onMenuItemLongClicked(int id) {
        if (longClickListener != null) {
            longClickListener.menuItemLongClicked(id);
            dismissDlg();
        }
    }


    /**
     * Set dialog as not opened
     */
    public static void resetOpened() {
        isOpened = false;
    }


    /**
     * Set first visible line, first found item with selected flag set
     */
    private void setFirstVisibleLine() {
        // Icon-top menus (type 1) do not scroll to the selected item.
        if (list.size() == 0 || menu.getType() == 1)    // Not for icon-top menu type
            return;

        // Any failure while scanning, such as a null cell in a partial row, just leaves the list
        // at the top.
        try {
            int limit = items.length;
            for (int i = 0; i < limit; i++) {
                for (int j = 0; j < items[i].length; j++) {
                    if (items[i][j].selected) {
                        ((ListView) findViewById(R.id.customMenuList)).setSelection(i);
                        return;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Show custom title layout
     */
    private void showCustomTitle() {
        ((LinearLayout)findViewById(R.id.CustomTitleLayout)).setVisibility(View.VISIBLE);
    }


    /**
     * Show or hide custom title based on flag
     */
    private void showHideCustomTitle() {
        // Values outside the four constants leave the custom title as it is.
        switch (showCustomTitle) {
            case SHOW_ALWAYS: showCustomTitle(); break;
            case SHOW_AT_ROOT:
                if (level == 0) {
                    showCustomTitle();
                } else {
                    hideCustomTitle();
                }
                break;
            case HIDE_AT_ROOT:
                if (level == 0) {
                    hideCustomTitle();
                } else {
                    showCustomTitle();
                }
                break;
            case HIDE_ALWAYS: hideCustomTitle(); break;
        }
    }


    /**
     * Show or hide title bar based on flag
     */
    private void showHideTitleBar() {
        // Values outside the four constants leave the title bar as it is.
        switch (showTitleBar) {
            case SHOW_ALWAYS: showTitleBar(); break;
            case SHOW_AT_ROOT:
                if (level == 0) {
                    showTitleBar();
                } else {
                    hideTitleBar();
                }
                break;
            case HIDE_AT_ROOT:
                if (level == 0) {
                    hideTitleBar();
                } else {
                    showTitleBar();
                }
                break;
            case HIDE_ALWAYS: hideTitleBar(); break;
        }
    }


    /**
     * Show title bar
     */
    private void showTitleBar() {
        ((RelativeLayout) findViewById(R.id.RelativeLayoutHeader)).setVisibility(View.VISIBLE);
        // The title is refreshed only when the bar is shown, since a hidden bar needs no title or
        // Back state.
        fillTitle();
    }


    /**
     * Switch menu item selected flag. Notify that data changed after flip.
     * Can be called only on multi-select menu!
     *
     * @param id   Menu item id
     */
    private void switchSelect(int id) {
        CustomMenu.Item item = menu.findItem(id);
        if (item == null)
            return;
        // Flipping the flag and notifying the adapter recolours the item, because selected items
        // are drawn in green.
        item.selected = !item.selected;
        notifyDataChanged();
    }


    /**
     * Handle clicks on header buttons and custom title
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHeaderButton: onBackButtonPressed(); break;
            // Tapping the custom title closes the dialog the same way Cancel does.
            case R.id.CustomTitleLayout:
            case R.id.cancelHeaderButton: dismissDlg(); break;
        }
    }


    /**
     * Set up header buttons, columns and the list with the main menu.
     *
     * @param savedInstanceState bundle with saved values
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((Button)findViewById(R.id.cancelHeaderButton)).setOnClickListener(this);
        ((Button)findViewById(R.id.backHeaderButton)).setOnClickListener(this);

        // Column count is fixed from the orientation at creation; fillListBox may still narrow it
        // in landscape.
        orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = menu.getPortraitColumns();
        } else {
            columns = menu.getLandscapeColumns();
        }

        ListView lv = (ListView) findViewById(R.id.customMenuList);
        lv.setDividerHeight(0);    // Remove divider in list
        // Row clicks dismiss the dialog; item clicks are handled by the listeners set on each cell
        // layout.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissDlg();
            }
        });

        // The main menu is filled before setFirstVisibleLine, which needs items and list
        // populated.
        fillListBox(-1);        // Fill list box with main menu
        setFirstVisibleLine();  // Set first visible line in menu

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applied after the content is set up; the window's attributes are read, changed and
        // written back as one object.
        lp.dimAmount=0.4f;      // Dim to 40% brightness
        lp.alpha = 1.0f;        // Do not set window transparency
        getWindow().setAttributes(lp);
    }


    /**
     * Dialog detached from window
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag here lets a new dialog open once this one has left the window.
        isOpened = false;
        if (detachListener != null) {
            detachListener.detachedFromWindow();
        }
    }


    /**
     * Set custom title layout, shown or hidden according to showCustomTitle.
     *
     * @param customTitleView Custom Title view (will be added to dialog)
     * @param showCustomTitle  Constant to show or hide custom title
     */
    public void setCustomTitle(View customTitleView, int showCustomTitle) {
        // Only the mode is stored here; the title's visibility is applied on the next fillListBox.
        this.showCustomTitle = showCustomTitle;
        ((LinearLayout)findViewById(R.id.CustomTitleLayout)).addView(customTitleView);
        ((LinearLayout)findViewById(R.id.CustomTitleLayout)).setOnClickListener(this);
    }


    /**
     * Set long click Listener - called when item is long clicked
     *
     * @param listener  listener to set
     */
    public void setOnLongClickListener(OnMenuItemLongClickListener listener) {
        longClickListener = listener;
    }


    /**
     * Set visibility for title bar (Back, Title, Cancel/OK...)
     * Can have different behaviour at root menu and inside submenus.
     * Default value is HIDE_ALWAYS.
     *
     * @param visibility Type of title bar visibility - HIDE_ALWAYS, SHOW_ALWAYS,
     *                   HIDE_AT_ROOT, SHOW_AT_ROOT
     */
    public void setTitleBarVisibility(int visibility) {
        // Takes effect on the next fillListBox, as it only stores the mode.
        showTitleBar = visibility;
    }


    /**
     * Show dialog (with or without hidden Android UI)
     */
    @Override
    public void show() {
        if (hideUi) {
            // The window is made non-focusable while shown so that showing it does not bring back
            // the system bars; hiding the UI on the decor view before clearing the flag keeps
            // fullscreen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }


    /**
     * If set, called when menu item is clicked
     */
    public interface OnMenuItemClickListener {

        /**
         * Called when menu item was chosen
         *
         * @param choice    choice from menu
         * @param context   context of dialog
         */
        void menuItemPressed(int choice, int context);
    }


    /**
     * If set, called when menu item is long clicked
     */
    public interface OnMenuItemLongClickListener {

        /**
         * Called when menu item was chosen
         *
         * @param choice    choice from menu
         */
        void menuItemLongClicked(int choice);
    }


    /**
     * Called when dialog were detached from window
     */
    public interface OnDetachedFromWindow {

        /**
         * Dialog were detached from window
         */
        void detachedFromWindow();
    }


    /**
     * Row containing menu items
     */
    class MenuRow {
        /**
         * The number of cells to show in this row, from 1 to the column count; the last row may
         * hold fewer.
         */
        int mColumns;         // Number of columns to show
    }


    /**
     * Class to save menu history
     */
    private class MenuHistory {
        /**
         * -1 is the id of the root menu.
         */
        int mID = -1;
        String mTitle = "";
    }


    /**
     * Adapter for items array, redefine getView() function
     */
    class CustomMenuAdapter extends ArrayAdapter<MenuRow> {

        /**
         * Custom array adapter constructor
         *
         * @param context Context
         */
        CustomMenuAdapter(Context context) {
            // The adapter wraps the dialog's list, so list.clear() and add() in fillListBox change
            // its data directly.
            super(context, R.layout.row_custom_menu, list);
        }


        /**
         * Resize text in text view
         *
         * @param tv  text view
         */
        private void adjustTextSize(TextView tv) {
            // Text wrapping to 3 lines is shrunk to 80 % of normal size, and to 4 or more lines to
            // 70 %; e.g. a 20 px normal size becomes 16 px or 14 px.
            switch (tv.getLineCount()) {
                case 0:
                case 1:
                case 2:
                    // No need to resize
                    break;

                case 3:
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSizeInPixels * 0.8f);
                    break;

                default:
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSizeInPixels * 0.7f);
                    break;
            }
        }


        /**
         * Check if text is wide covering 2 objects
         *
         * @param tv  text view
         */
        private void checkWideText(final TextView tv) {

            // If wide, then try to fit to 2 lines
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSizeInPixels);
            // A nonzero line count means the text is already laid out and can be sized now.
            if (tv.getLineCount() != 0) {
                adjustTextSize(tv);
                return;
            }

            // If we retrieved zero lines, schedule a check to happen after layout
            if (tv.getLineCount() == 0 && tv.getText().length() != 0) {
                // Before layout the line count is 0, so the check runs once after the next layout
                // and then removes itself.
                tv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        tv.removeOnLayoutChangeListener(this);
                        adjustTextSize(tv);
                    }
                });
            }
        }


        /**
         * Fill item in View view with name, icon and selected state
         *
         * @param item  Menu item structure
         * @param view  row view
         * @param ll    ID of linear layout with name & icon
         * @param name  ID of name text view to set
         * @param icon  ID of icon image view to set
         * @param subIcon ID of submenu icon for inline icons
         */
        private void fillItem(CustomMenu.Item item, View view, int ll, int name, int icon, int subIcon) {
            TextView tv = (TextView)view.findViewById(name);
            ImageView iv = (ImageView)view.findViewById(icon);
            LinearLayout l = (LinearLayout)view.findViewById(ll);
            ImageView imgv = (ImageView)view.findViewById(subIcon);

            // -1 means no gravity was set, so the layout's own gravity is kept.
            if (menu.getItemsGravity() != -1) {    // -1 means gravity not set
                 tv.setGravity(menu.getItemsGravity());
            }

            // Fill name and icon
            if (menu.hasHtmlTag()) {
                tv.setText(Html.fromHtml(item.title));
            } else {
                tv.setText(item.title);
            }
            tv.setEnabled(item.enabled);

            // Selected items are drawn in opaque green and others in opaque white.
            if (item.selected) { // Set item color
                tv.setTextColor(0xff00ff00);
            } else {
                tv.setTextColor(0xffffffff);
            }

            l.setEnabled(item.enabled);      // Set enabled
            iv.setEnabled(item.enabled);

            // A resource id of 0 or less means the item has no icon, and the icon view is removed
            // from the layout.
            if (item.iconResId > 0) {        // Draw icon, if there is one
                iv.setImageResource(item.iconResId);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }

            // Draw submenu icon
            if (item.hasSubmenu) {
                imgv.setVisibility(View.VISIBLE);
            } else {
                // The submenu marker is INVISIBLE rather than GONE, so cells keep the same width
                // with or without it.
                imgv.setVisibility(View.INVISIBLE);
            }
        }


        /**
         * Fill item in View view with name, icon and selected state. Wide text customized
         *
         * @param item  Menu item structure
         * @param view  row view
         * @param ll    ID of linear layout with name & icon
         * @param name  ID of view to set
         * @param icon  ID of icon image view to set
         * @param subIcon  ID of submenu icon for inline icons
         * @param visibleIfIcon View.VISIBLE to show the icon column, otherwise the icon view is gone
         */
        private void fillWideItem(CustomMenu.Item item, View view, int ll, int name, int icon, int subIcon, int visibleIfIcon) {
            TextView tv = (TextView)view.findViewById(name);
            ImageView iv = (ImageView)view.findViewById(icon);
            LinearLayout l = (LinearLayout)view.findViewById(ll);
            ImageView imgv = (ImageView)view.findViewById(subIcon);

            if (menu.getItemsGravity() != -1) {    // -1 means gravity not set
                tv.setGravity(menu.getItemsGravity());
            }

            // Fill name and icon
            if (menu.hasHtmlTag()) {
                tv.setText(Html.fromHtml(item.title));
            } else {
                tv.setText(item.title);
            }
            // Sizing happens after the text is set, since it depends on the wrapped line count.
            checkWideText(tv);
            tv.setEnabled(item.enabled);

            if (item.selected) { // Set item color
                tv.setTextColor(0xff00ff00);
            } else {
                tv.setTextColor(0xffffffff);
            }

            l.setEnabled(item.enabled);      // Set enabled
            iv.setEnabled(item.enabled);

            if (visibleIfIcon == View.VISIBLE) {
                if (item.iconResId > 0) {        // Draw icon, if there is one
                    iv.setImageResource(item.iconResId);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    // Items without an icon keep an empty icon slot, so names line up with those
                    // that have icons.
                    iv.setVisibility(View.INVISIBLE);   // Show empty view only
                }
            } else {
                iv.setVisibility(View.GONE);
            }

            // Draw submenu icon
            if (item.hasSubmenu) {
                imgv.setVisibility(View.VISIBLE);
            } else {
                imgv.setVisibility(View.INVISIBLE);
            }
        }


        /**
         * Returns view to the adapter. Each row return with icon on top
         *
         * @param position current position of new object to create
         * @param convertView   recycled view or null
         * @param parent   parent view
         * @return   view to return
         */
        private View getIconTopView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (convertView == null) {
                // New rows are inflated only when no recycled view is given; recycled rows are
                // fully reset below.
                v = getLayoutInflater().inflate(R.layout.row_custom_menu, parent, false);
                v.setBackgroundResource(R.drawable.custom_menu_row_color_selector); // Add row focus color change
            }

            RelativeLayout r0 = (RelativeLayout)v.findViewById(R.id.relLayout0);
            RelativeLayout r1 = (RelativeLayout)v.findViewById(R.id.relLayout1);
            RelativeLayout r2 = (RelativeLayout)v.findViewById(R.id.relLayout2);
            RelativeLayout r3 = (RelativeLayout)v.findViewById(R.id.relLayout3);

            LinearLayout l0 = (LinearLayout)v.findViewById(R.id.linLayout0);
            LinearLayout l1 = (LinearLayout)v.findViewById(R.id.linLayout1);
            LinearLayout l2 = (LinearLayout)v.findViewById(R.id.linLayout2);
            LinearLayout l3 = (LinearLayout)v.findViewById(R.id.linLayout3);

            int cols = list.get(position).mColumns;    // Get number of colums
            // Listeners are set from items[position][k].id without a null check, so every cell up
            // to mColumns must hold an item.
            switch (cols) {
                case 1:
                    r0.setVisibility(View.VISIBLE);
                    r1.setVisibility(View.GONE);          // Show and hide columns
                    r2.setVisibility(View.GONE);
                    r3.setVisibility(View.GONE);
                    setOnClickListener(l0, items[position][0].id);
                    break;

                case 2:
                    r0.setVisibility(View.VISIBLE);       // Show and hide columns
                    r1.setVisibility(View.VISIBLE);
                    r2.setVisibility(View.GONE);
                    r3.setVisibility(View.GONE);
                    setOnClickListener(l1, items[position][1].id);
                    setOnClickListener(l0, items[position][0].id);
                    break;

                case 3:
                    r0.setVisibility(View.VISIBLE);
                    r1.setVisibility(View.VISIBLE);      // Show and hide columns
                    r2.setVisibility(View.VISIBLE);
                    r3.setVisibility(View.GONE);
                    setOnClickListener(l2, items[position][2].id);
                    setOnClickListener(l1, items[position][1].id);
                    setOnClickListener(l0, items[position][0].id);
                    break;

                case 4:
                    r0.setVisibility(View.VISIBLE);        // Show all columns
                    r1.setVisibility(View.VISIBLE);
                    r2.setVisibility(View.VISIBLE);
                    r3.setVisibility(View.VISIBLE);
                    setOnClickListener(l3, items[position][3].id);
                    setOnClickListener(l2, items[position][2].id);
                    setOnClickListener(l1, items[position][1].id);
                    setOnClickListener(l0, items[position][0].id);
                    break;
            }

            // If set, fill data
            switch (cols) { // Items don't have to be all there!
                case 4:
                    if (items[position][3] != null)
                        fillItem(items[position][3], v, R.id.linLayout3, R.id.name3, R.id.icon3, R.id.submenuIcon3);

                case 3:
                    if (items[position][2] != null)
                        fillItem(items[position][2], v, R.id.linLayout2, R.id.name2, R.id.icon2, R.id.submenuIcon2);

                case 2:
                    if (items[position][1] != null)
                        fillItem(items[position][1], v, R.id.linLayout1, R.id.name1, R.id.icon1, R.id.submenuIcon1);

                case 1:
                    if (items[position][0] != null)
                        fillItem(items[position][0], v, R.id.linLayout0, R.id.name0, R.id.icon0, R.id.submenuIcon0);
                    break;
            }

            return v;
        }


        /**
         * Returns view to the adapter. Each row return with icon in left (wide name)
         *
         * @param position current position of new object to create
         * @param convertView   recycled view or null
         * @param parent   parent view
         * @param visibleIfIcon View.VISIBLE to show the icon column, otherwise the icon view is gone
         * @return   view to return
         */
        private View getWideView(int position, View convertView, ViewGroup parent, int visibleIfIcon) {
            View v = convertView;

            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.row_custom_menu_wide, parent, false);
                v.setBackgroundResource(R.drawable.custom_menu_row_color_selector); // Add row focus color change
            }

            int cols = list.get(position).mColumns;    // Get number of columns
            // Wide rows support only 1 or 2 columns; other counts leave the row's cell visibility
            // and listeners as they were.
            switch (cols) {
                case 1:
                    ((RelativeLayout)v.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
                    ((RelativeLayout)v.findViewById(R.id.relLayout1)).setVisibility(View.GONE);
                    setOnClickListener((LinearLayout)v.findViewById(R.id.linLayout0), items[position][0].id);
                    break;

                case 2:
                    ((RelativeLayout)v.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
                    ((RelativeLayout)v.findViewById(R.id.relLayout1)).setVisibility(View.VISIBLE);
                    setOnClickListener((LinearLayout)v.findViewById(R.id.linLayout0), items[position][0].id);
                    setOnClickListener((LinearLayout)v.findViewById(R.id.linLayout1), items[position][1].id);
                    break;
            }

            // If set, fill data
            switch (cols) { // Items don't have to be all there!
                case 2:
                    if (items[position][1] != null) {
                        fillWideItem(items[position][1], v, R.id.linLayout1, R.id.name1, R.id.icon1, R.id.submenuIcon1, visibleIfIcon);
                    }

                case 1:
                    if (items[position][0] != null) {
                        fillWideItem(items[position][0], v, R.id.linLayout0, R.id.name0, R.id.icon0, R.id.submenuIcon0, visibleIfIcon);
                    }
                    break;
            }

            return v;
        }


        /**
         * Set on click listener for view in command id
         *
         * @param view  view
         * @param id    command id
         */
        private void setOnClickListener(LinearLayout view, final int id) {
            // Each cell gets a new listener that holds its item id, replacing any listener left on
            // a recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClicked(id);
                }
            });

            // Install long click listener, if wanted
            if (longClickListener != null && !isSubmenu(id)) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long tap gives feedback for 100 before the long-click callback runs and
                        // the dialog is dismissed.
                        Tools.longTapAction(100, getContext());
                        onMenuItemLongClicked(id);
                        return true;
                    }
                });
            } else {
                view.setOnLongClickListener(null);
            }
        }


        /**
         * Returns view to the adapter
         *
         * @param position current position of new object to create
         * @param convertView   recycled view or null
         * @param parent   parent view
         * @return   view to return, null for unknown menu type
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unknown menu types return null, which a ListView does not accept.
            switch (menu.getType()) {
                case 1:     // Icon on top
                    return getIconTopView(position, convertView, parent);

                case 2:     // Wide row with icon column
                    return getWideView(position, convertView, parent, View.VISIBLE);

                case 3:     // Wide row without icon column
                    return getWideView(position, convertView, parent, View.GONE);
            }

            return null;
        }
    };
}
