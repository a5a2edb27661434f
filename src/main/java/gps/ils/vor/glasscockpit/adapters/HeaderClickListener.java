/*
 * Toggles a group header between collapsed and expanded on tap, using the key the holder stored
 * during bind.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

public final class HeaderClickListener implements View.OnClickListener
{
    final MapOverlayAdapter adapter;
    final HeaderViewHolder holder;

    public HeaderClickListener(HeaderViewHolder headerViewHolder, MapOverlayAdapter mapOverlayAdapter)
    {
        this.holder = headerViewHolder;
        this.adapter = mapOverlayAdapter;
    }

    @Override
    public void onClick(View view)
    {
        // headerKey stays null until the first bind, so taps before binding do nothing.
        if (this.holder.headerKey != null)
        {
            MapOverlayAdapter.toggleCollapsed(this.holder.adapter, this.holder.headerKey);
        }
    }
}
