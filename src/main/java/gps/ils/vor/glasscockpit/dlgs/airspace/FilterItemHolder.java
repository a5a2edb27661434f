/*
 * Holds the views of one airspace type row and binds them to the adapter's current zoom settings.
 * The constructor wires every listener once, and each listener gets this holder and the adapter.
 * bind stores the row's item first, so those listeners and the icon updates act on whichever row
 * the recycled view now shows.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

public final class FilterItemHolder extends RecyclerView.ViewHolder {

    final AppCompatTextView title;

    final AppCompatCheckBox check;

    final View labelIcon;

    final AppCompatImageView labelIconImage;

    final AppCompatTextView labelIconText;

    final AppCompatImageView expandIcon;

    final View filterArea;

    final AppCompatEditText contain;

    final AppCompatEditText exclude;

    final AirspaceFilterAdapter adapter;

    /**
     * Row currently bound; null until the first bind.
     */
    FilterListItem item;


    public FilterItemHolder(AirspaceFilterAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        title = view.findViewById(R.id.title);
        check = view.findViewById(R.id.check);
        labelIcon = view.findViewById(R.id.labelIcon);
        labelIconImage = view.findViewById(R.id.labelIconImage);
        labelIconText = view.findViewById(R.id.labelIconText);
        expandIcon = view.findViewById(R.id.expandIcon);
        filterArea = view.findViewById(R.id.filterArea);
        contain = view.findViewById(R.id.contain);
        exclude = view.findViewById(R.id.exclude);

        view.setOnClickListener(new ExpandClickListener(this, adapter));
        view.setOnLongClickListener(new ItemLongClickListener(this, adapter));
        labelIcon.setOnClickListener(new LabelToggleListener(this, adapter));
        check.setOnClickListener(new VisibleCheckListener(this, adapter));
        contain.addTextChangedListener(new ContainTextWatcher(this, adapter));
        exclude.addTextChangedListener(new ExcludeTextWatcher(this, adapter));
    }


    /**
     * The item is stored before anything else because updateExpandIcon and updateLabelIcon read
     * it.
     */
    public final void bind(FilterListItem item)
    {
        AirspaceSettings.AirspaceTypeConfig activeFilter;

        this.item = item;
        title.setText(item.title);
        boolean forcedVisible = AirspaceFilterAdapter.isForcedVisible(adapter, item);
        boolean enabled = AirspaceFilterAdapter.isFilterEnabled(adapter, item) && (!forcedVisible);

        // Checked when the zoom's entry is visible or the row is forced on; a forced row is also
        // disabled just above.
        check.setChecked(((activeFilter = adapter.getCurrentFilterEntry(item)) != null) && (activeFilter.isVisible) || (forcedVisible));

        activeFilter = adapter.getCurrentFilterEntry(item);
        contain.setText(activeFilter != null ? activeFilter.contain : "");
        exclude.setText(activeFilter != null ? activeFilter.exclude : "");

        // The filter area opens for rows marked expanded or rows that already hold filter text.
        // Resetting the height to WRAP_CONTENT keeps a fixed height left on a recycled view from
        // clipping the area.
        boolean expand = item.expanded || adapter.hasFilterText(item);
        ViewGroup.LayoutParams lp = filterArea.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        filterArea.setLayoutParams(lp);
        filterArea.setVisibility(expand ? View.VISIBLE : View.GONE);
        expandIcon.setRotation(expand ? 180f : 0f);
        updateExpandIcon();

        // Controls are enabled only when the entry is available at this zoom and the row is not
        // forced.
        check.setEnabled(enabled);
        title.setEnabled(enabled);
        contain.setEnabled(enabled);
        exclude.setEnabled(enabled);

        updateLabelIcon(activeFilter, enabled);
    }


    /**
     * Shows the label toggle only when icons are switched on, an entry and an item exist, and the
     * zoom is within the label limits that copyFilterToOtherZooms also applies.
     */
    public final void updateLabelIcon(AirspaceSettings.AirspaceTypeConfig activeFilter, boolean enabled)
    {
        int context;
        int labelColor;

        if ((!AirspaceFilterAdapter.getShowLabelIcons(adapter)) || (activeFilter == null) || (item == null))
        {
            labelIcon.setVisibility(View.GONE);
            return;
        }

        int typeKind = item.kind;
        int order = AirspaceFilterAdapter.getOrder(adapter);

        // kind 6 is the traffic pattern
        if ((order > 9) || ((typeKind == 6) && (order > 4)))
        {
            labelIcon.setVisibility(View.GONE);
            return;
        }

        labelIcon.setVisibility(View.VISIBLE);
        labelIcon.setEnabled(enabled);

        // The icon shows the on colour only when the row is enabled and its entry has labels on;
        // otherwise it shows the off colour.
        context = enabled && (activeFilter.showLabel) ? R.color.airspace_label_icon_on : R.color.airspace_label_icon_off;
        labelColor = AirspaceFilterAdapter.getContext(adapter).getColor(context);
        labelIconImage.setColorFilter(labelColor);
        labelIconText.setTextColor(labelColor);
    }


    /**
     * The arrow is hidden while filter text exists, since bind keeps such rows open anyway.
     */
    public final void updateExpandIcon()
    {
        expandIcon.setVisibility((item != null) && (adapter.hasFilterText(item)) ? View.INVISIBLE : View.VISIBLE);
    }

}
