/*
 * Flips the show-label flag of the row's current filter entry on click and redraws the label icon
 * to match.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

public final class LabelToggleListener implements View.OnClickListener
{
    final FilterItemHolder holder;
    final AirspaceFilterAdapter adapter;


    public LabelToggleListener(
            FilterItemHolder holder,
            AirspaceFilterAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v)
    {
        AirspaceSettings.AirspaceTypeConfig set = holder.adapter.getCurrentFilterEntry(holder.item);
        // No current entry means nothing to toggle.
        if(set == null)
            return;

        // A disabled label icon leaves the flag unchanged even when this listener fires.
        if(!holder.labelIcon.isEnabled())
            return;

        set.showLabel = !set.showLabel;
        holder.updateLabelIcon(set, true);
    }
}
