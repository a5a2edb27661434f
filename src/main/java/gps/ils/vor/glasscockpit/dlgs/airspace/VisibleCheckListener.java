/*
 * Turns a click on a filter row's visibility check box into that row's isVisible flag. Checking a
 * kind 2 item at the last zoom order is held back until the zoom 14 warning has been accepted.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.opengl.MapZoom;

/**
 * Applies the visibility check box to the row's entry at the current zoom.
 */
public final class VisibleCheckListener implements View.OnClickListener
{
    final FilterItemHolder holder;
    final AirspaceFilterAdapter adapter;


    public VisibleCheckListener(
            FilterItemHolder holder,
            AirspaceFilterAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v)
    {
        // The entry comes from the holder's own adapter, not from the adapter field. A null entry
        // changes nothing and leaves the box as clicked.
        AirspaceSettings.AirspaceTypeConfig set = holder.adapter.getCurrentFilterEntry(holder.item);
        if(set == null)
            return;

        // Kind 2 at the highest zoom level needs the warning to be accepted first
        if(holder.check.isChecked() && holder.item != null
                && holder.item.kind == 2
                && AirspaceFilterAdapter.getOrder(holder.adapter) >= MapZoom.getZoomCount() - 1
                && !AirspaceFilterAdapter.isZoom14WarningAccepted(holder.adapter))
        {
            // Box and flag are both cleared until the warning is accepted; the accept callback
            // sets them again.
            holder.check.setChecked(false);
            set.isVisible = false;
            // The config and the box are passed along, so the warning code can change both later.
            AirspaceFilterAdapter.showControlledZoom14Warning(
                    holder.adapter, set, holder.check);
            return;
        }

        // By the time onClick runs, the box has already toggled, so isChecked is the new state.
        // Unchecking always reaches this line.
        set.isVisible = holder.check.isChecked();
    }
}
