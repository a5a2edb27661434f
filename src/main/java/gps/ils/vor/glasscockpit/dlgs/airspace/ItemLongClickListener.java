/*
 * On a long press on a filter row, opens the dialog for applying that row to all zoom levels. This
 * happens only when more than one filter exists.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener
{
    final FilterItemHolder holder;
    final AirspaceFilterAdapter adapter;


    public ItemLongClickListener(
            FilterItemHolder holder,
            AirspaceFilterAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }


    @Override
    public boolean onLongClick(View view)
    {
        FilterListItem item = holder.item;
        // Returning false leaves the press unconsumed for rows with no item or of kind 0.
        if(item == null || item.kind == 0)
            return false;

        // With a single filter the dialog is skipped and false is returned, so the press is not
        // consumed.
        if(AirspaceFilterAdapter.getFilters(holder.adapter)
                .length > 1)
        {
            AirspaceFilterAdapter.showApplyToAllZoomsDialog(holder.adapter, holder.item);
            return true;
        }
        return false;
    }
}
