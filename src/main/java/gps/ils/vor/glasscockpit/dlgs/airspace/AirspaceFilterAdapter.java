/*
 * Feeds a sticky-header RecyclerView with the rows of the airspace filter dialog. The constructor
 * builds a flat list of section titles and checkable type rows, and each row remembers the
 * position of its title so that title can stick as a header. The settings array holds one
 * AirspaceSettings per zoom order; order and filter name the one being edited, and setOrder
 * switches both and rebinds. findFilterEntry turns a row's kind and index into the matching entry
 * of a settings object. The static helpers let the row holders and dialog listeners read state,
 * check availability, show the confirmation dialogs and copy a row's settings to other zooms.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;

public final class AirspaceFilterAdapter extends com.shuhart.stickyheader.StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * Shared-preference key read by isZoom14WarningAccepted; when the key is absent, the warning
     * counts as not accepted.
     */
    private static final String PREF_ZOOM14_WARNING_ACCEPTED = "airspaceControlledZoom14WarningAccepted";

    /**
     * Row view types returned by getItemViewType: title rows use TYPE_TITLE and every airspace
     * type row uses TYPE_CHECK.
     */
    private static final int TYPE_TITLE = 0;

    private static final int TYPE_CHECK = 1;

    /**
     * Row kinds that findFilterEntry maps to a settings field. KIND_NONE marks title rows and maps
     * to null, which the helpers treat as having no entry.
     */
    private static final int KIND_NONE = 0;

    private static final int KIND_ZONE_CLASS = 2;

    private static final int KIND_ZODAN_SUB = 4;

    private static final int KIND_UNDEFINED = 5;

    private static final int KIND_PATTERN = 6;

    private static final int KIND_TMZ = 7;

    private static final int KIND_RMZ = 8;

    private static final int KIND_PARK = 9;

    private static final int KIND_FIR = 10;

    private static final int KIND_PARA = 11;

    private static final int KIND_GOLF = 12;

    private static final int KIND_ARA = 13;

    private static final int KIND_GLIDER = 14;

    private static final int KIND_FIS = 15;

    private static final int KIND_NOTAM = 16;

    private static final int EXPAND_ANIM_MS = 200;


    /**
     * Flat row list in display order, filled by the constructor through addTitle and addItem.
     */
    private final ArrayList<FilterListItem> items = new ArrayList<>(40);

    private final Context context;

    /**
     * One settings object per zoom order, indexed by order; entries are edited in place by the
     * holders and by copyFilterToOtherZooms.
     */
    private final AirspaceSettings[] filters;

    private final boolean hidePattern;

    private final boolean hideOther;

    private final boolean showNotam;

    /**
     * Settings whose visible entries force the matching rows on and disable them; when null,
     * nothing is forced.
     */
    private final AirspaceSettings forcedBy;

    private final boolean showLabelIcons;

    private final boolean showControlledUnknown;

    /**
     * Current zoom order and its settings object, kept in step by the constructor and setOrder.
     */
    private int order;

    private AirspaceSettings filter;


    public AirspaceFilterAdapter(Context context, AirspaceSettings[] filters, int order, boolean hidePattern, boolean hideOther, boolean showNotam, AirspaceSettings forcedBy, boolean showLabelIcons, boolean showControlledUnknown)
    {
        this.context = context;
        this.filters = filters;
        this.order = order;
        filter = filters[order];
        this.hidePattern = hidePattern;
        this.hideOther = hideOther;
        this.showNotam = showNotam;
        this.forcedBy = forcedBy;
        this.showLabelIcons = showLabelIcons;
        this.showControlledUnknown = showControlledUnknown;

        items.clear();
        addTitle(context.getString(R.string.AirspaceType_Controlled));
        // Controlled classes start at index 1 unless showControlledUnknown adds index 0. The index
        // selects both the class name and the zoneCont entry, so without index 0 this adds eight
        // rows at positions 1 to 8 under the title at 0.
        for (int i = showControlledUnknown ? 0 : 1; i < 9; i++)
        {
            addItem(AirspaceItem.getClassName(i), KIND_ZONE_CLASS, i, true);
        }

        addTitle(this.context.getString(R.string.AirspaceType_SpecialUse));
        // Ten special-use rows. The name comes from type 20 + i while the zodan entry uses i
        // itself, so row 3 shows the name of type 23 and edits zodan[3].
        for (int i = 0; i < 10; i++)
        {
            addItem(AirspaceItem.getZodanTypeName(20 + i), KIND_ZODAN_SUB, i, true);
        }

        // The rows from here on start collapsed, unlike the class and special-use rows above.
        addItem(this.context.getString(R.string.AirspaceType_TMZ), KIND_TMZ, 0, false);
        addItem(this.context.getString(R.string.AirspaceType_RMZ), KIND_RMZ, 0, false);
        addItem(this.context.getString(R.string.AirspaceType_Park), KIND_PARK, 0, false);
        addItem(this.context.getString(R.string.AirspaceType_Para), KIND_PARA, 0, false);
        addItem(this.context.getString(R.string.AirspaceType_Golf), KIND_GOLF, 0, false);
        addItem(this.context.getString(R.string.AirspaceType_ABA), KIND_ARA, 0, false);
        addItem(this.context.getString(R.string.AirspaceType_Glider), KIND_GLIDER, 0, false);
        if (this.showNotam)
        {
            addItem(this.context.getString(R.string.AirspaceType_NOTAM), KIND_NOTAM, 0, false);
        }

        // The Other and miscellaneous sections are left out entirely, titles included, when their
        // hide flag is set.
        if (this.hideOther == false)
        {
            addTitle(this.context.getString(R.string.AirspaceType_Other));
            addItem(this.context.getString(R.string.AirspaceType_NotSpecified), KIND_UNDEFINED, 0, false);
            addItem(this.context.getString(R.string.term_FIR), KIND_FIR, 0, false);
            addItem(this.context.getString(R.string.term_FIS), KIND_FIS, 0, false);
        }

        if (this.hidePattern == false)
        {
            addTitle(this.context.getString(R.string.NotamFaaList_miscellaneous));
            addItem(this.context.getString(R.string.AirspaceType_Pattern), KIND_PATTERN, 0, false);
        }
    }


    @Override
    public final int getItemCount()
    {
        return items.size();
    }


    @Override
    public final int getItemViewType(int position)
    {
        return items.get(position).itemType;
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        FilterListItem item = items.get(position);
        // A failure while binding one row is printed and leaves that row as it was, instead of
        // propagating out of the RecyclerView.
        try
        {
            switch (item.itemType)
            {
                case TYPE_TITLE:
                    TitleHolder titleHolder = (TitleHolder) holder;
                    titleHolder.title.setText(item.title);
                    // Title rows keep the checkbox hidden and without a listener, so a recycled
                    // title view does not react to clicks.
                    titleHolder.check.setOnClickListener(null);
                    titleHolder.check.setVisibility(View.GONE);
                    break;
                case TYPE_CHECK:
                    FilterItemHolder filterHolder = (FilterItemHolder) holder;
                    filterHolder.bind(item);
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header positions come from getHeaderPositionForItem, which in the constructor's list
        // points at a title row, so this takes the title branch.
        onBindViewHolder(holder, position);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        return onCreateViewHolder(parent, TYPE_TITLE);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any view type other than the two row types leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater inflaterFactory;

        inflaterFactory = LayoutInflater.from(parent.getContext());
        switch(viewType)
        {
            case TYPE_TITLE:
                view = inflaterFactory.inflate(R.layout.row_airspace_filter_title, parent, false);
                holder = new TitleHolder(this, view);
                break;
            case TYPE_CHECK:
                view = inflaterFactory.inflate(R.layout.row_airspace_filter_item, parent, false);
                holder = new FilterItemHolder(this, view);
                break;
        }

        return holder;
    }


    @Override
    public final int getHeaderPositionForItem(int position)
    {
        return items.get(position).headerPos;
    }


    public final void addTitle(String label)
    {
        // A title is its own header, so its headerPos is the index it is about to take.
        items.add(new FilterListItem(TYPE_TITLE, label, items.size(), KIND_NONE, 0, false));
    }


    public final void addItem(String label, int kind, int index, boolean expanded)
    {
        int headerPos = 0;
        int size = items.size();

        // On an empty list the row gets header 0. Otherwise the scan below finds the last title;
        // for example, a TMZ row added after the special-use title at position 9 gets headerPos 9.
        if (!items.isEmpty())
        {
            headerPos = items.get(items.size() - 1).headerPos;
            // the header is the nearest title above the new item
            for (int i = size - 1; i >= 0; i--)
            {
                if (items.get(i).itemType == TYPE_TITLE)
                {
                    headerPos = i;
                    break;
                }
            }
        }

        items.add(new FilterListItem(TYPE_CHECK, label, headerPos, kind, index, expanded));
    }


    public final AirspaceSettings.AirspaceTypeConfig getCurrentFilterEntry(FilterListItem item)
    {
        return findFilterEntry(filter, item.kind, item.index);
    }


    /**
     * True when either the contain text or the exclude text holds non-blank content.
     * FilterItemHolder shows such rows expanded and hides their expand arrow.
     */
    public final boolean hasFilterText(FilterListItem item)
    {
        AirspaceSettings.AirspaceTypeConfig activeFilter = getCurrentFilterEntry(item);
        if (activeFilter == null)
        {
            return false;
        }
        return (activeFilter.contain != null) && (activeFilter.contain.trim().isEmpty() == false) || (activeFilter.exclude != null) && (activeFilter.exclude.trim().isEmpty() == false);
    }


    /**
     * Switches editing to another zoom's settings and rebinds every row, so checks, texts and
     * enabled states follow. order must be a valid index into filters.
     */
    public final void setOrder(int order)
    {
        this.order = order;
        this.filter = filters[order];
        notifyDataSetChanged();
    }


    /**
     * Static accessors let the holders and listeners in this package read the adapter's private
     * fields.
     */
    public static Context getContext(AirspaceFilterAdapter adapter)
    {
        return adapter.context;
    }


    public static AirspaceSettings[] getFilters(AirspaceFilterAdapter adapter)
    {
        return adapter.filters;
    }


    public static int getOrder(AirspaceFilterAdapter adapter)
    {
        return adapter.order;
    }


    public static boolean getShowLabelIcons(AirspaceFilterAdapter adapter)
    {
        return adapter.showLabelIcons;
    }


    /**
     * Read fresh from the default shared preferences on each call; the value defaults to false.
     */
    public static boolean isZoom14WarningAccepted(AirspaceFilterAdapter adapter)
    {
        return PreferenceManager.getDefaultSharedPreferences(adapter.context).getBoolean(PREF_ZOOM14_WARNING_ACCEPTED, false);
    }


    /**
     * A row is editable only if its entry exists and reports itself available at the current zoom
     * order; title rows have no entry and so read as disabled.
     */
    public static boolean isFilterEnabled(AirspaceFilterAdapter adapter, FilterListItem item)
    {
        AirspaceSettings.AirspaceTypeConfig filter;

        filter = findFilterEntry(adapter.filter, item.kind, item.index);

        return (filter != null) && (filter.isAvailableAtZoom(adapter.order));
    }


    /**
     * True when forcedBy exists and its entry for this row is visible; bind then shows the box
     * checked and disables it.
     */
    public static boolean isForcedVisible(AirspaceFilterAdapter adapter, FilterListItem item)
    {
        AirspaceSettings.AirspaceTypeConfig forcedFilter;

        if ((adapter.forcedBy == null) || (item.kind == KIND_NONE))
        {
            return false;
        }

        forcedFilter = findFilterEntry(adapter.forcedBy, item.kind, item.index);
        return (forcedFilter != null) && (forcedFilter.isVisible);
    }


    /**
     * Asks the user to confirm the controlled-airspace zoom warning. The filter entry and checkbox
     * go to the positive listener, the adapter goes to the cancel listener, and the dialog is
     * shown at once.
     */
    public static void showControlledZoom14Warning(final AirspaceFilterAdapter adapter, final AirspaceSettings.AirspaceTypeConfig filter, final AppCompatCheckBox check)
    {
        ConfirmDialog dialog = new ConfirmDialog(adapter.context, new AirspaceFilterCancelListener(adapter), new ZoomWarningListener(adapter, filter, check), false);

        dialog.setTitle(R.string.screen_ControlledZoom14WarningTitle);
        dialog.setMessageResource(R.string.screen_ControlledZoom14Warning);
        dialog.setIconResource(R.drawable.icon_stop_red);
        dialog.show();
    }


    /**
     * The question names the range label of the highest zoom index in the current distance unit;
     * confirming hands the row to AirspaceFilterItemListener.
     */
    public static void showApplyToAllZoomsDialog(AirspaceFilterAdapter adapter, FilterListItem item)
    {

        ConfirmDialog dialog = new ConfirmDialog(adapter.context, new AirspaceFilterNoopListener(adapter), new AirspaceFilterItemListener(adapter, item), false);

        dialog.setTitle(R.string.screen_ApplyToAllZoomsTitle);
        String maxRange = MapZoom.getZoomLabel(UnitConverter.getDistUnit(), MapZoom.getZoomCount() - 1);
        String question = adapter.context.getString(R.string.screen_ApplyToAllZoomsQuestion, maxRange);
        dialog.setMessage(question);
        dialog.setIconResource(R.drawable.icon_question_white);
        dialog.show();
    }


    /**
     * Copies the row's visibility, activated-only flag, label flag and texts from the current zoom
     * to each zoom index below the last one whose entry exists and is available there. The current
     * zoom's own entry is rewritten with its own values. Title rows and a missing source entry
     * make this return without changes.
     */
    public static void copyFilterToOtherZooms(AirspaceFilterAdapter adapter, FilterListItem item)
    {
        if ((item == null) || (item.kind == KIND_NONE))
        {
            return;
        }

        AirspaceSettings.AirspaceTypeConfig source;
        AirspaceSettings.AirspaceTypeConfig target;

        source = findFilterEntry(adapter.filter, item.kind, item.index);
        if (source == null)
        {
            return;
        }

        int lastZoom = MapZoom.getZoomCount() - 1;

        for (int i = 0; i < adapter.filters.length; i++)
        {
            // The last zoom index and any beyond it are never written; with 15 zooms, only indices
            // 0 to 13 are updated.
            if (i >= lastZoom)
            {
                continue;
            }

            target = findFilterEntry(adapter.filters[i], item.kind, item.index);
            if ((target == null) || (target.isAvailableAtZoom(i) == false))
            {
                continue;
            }

            target.isVisible = source.isVisible;
            target.activatedOnly = source.activatedOnly;
            // The label flag follows the same limits as the label icon in FilterItemHolder: off
            // above order 9, and off above order 4 for the pattern row. For example, a pattern
            // source with labels on gives showLabel true at index 4 but false at 5.
            target.showLabel = ((source.showLabel) && ((item.kind != KIND_PATTERN) || (i <= 4)) && (i <= 9));
            target.contain = source.contain;
            target.exclude = source.exclude;
        }
    }


    /**
     * Maps a row kind to its entry in the given settings. Class and special-use kinds index an
     * array by the row index; any other kind, KIND_NONE included, gives null.
     */
    public static AirspaceSettings.AirspaceTypeConfig findFilterEntry(AirspaceSettings filter, int kind, int index)
    {
        switch (kind)
        {
            case KIND_ZONE_CLASS: return filter.zoneCont[index];
            case KIND_ZODAN_SUB: return filter.zodan[index];
            case KIND_UNDEFINED: return filter.undefined;
            case KIND_PATTERN: return filter.pattern;
            case KIND_TMZ: return filter.tmz;
            case KIND_RMZ: return filter.rmz;
            case KIND_PARK: return filter.park;
            case KIND_FIR: return filter.fir;
            case KIND_PARA: return filter.para;
            case KIND_GOLF: return filter.golf;
            case KIND_ARA: return filter.ara;
            case KIND_GLIDER: return filter.glider;
            case KIND_FIS: return filter.fis;
            case KIND_NOTAM: return filter.notam;
        }
        return null;
    }

}
