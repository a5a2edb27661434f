package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rows.ItemSelectable;
import rows.NormalStyle;
import rows.RowStyle;

/**
 * ViewHolder for one row of the route editor list.
 */
public final class RouteItemViewHolder extends RecyclerView.ViewHolder implements ItemSelectable {
    /**
     * Route item bound to this row.
     */
    RouteEditItem item;

    @Override
    public final NormalStyle getNormalStyle() {
        // This row defines no own style and returns null for both style getters.
        return null;
    }

    @Override
    public final RowStyle getRowStyle() {
        return null;
    }

    @Override
    public final void onItemSelectedChanged(int position) {

    }

    final RouteEditAdapter adapter;

    public RouteItemViewHolder(RouteEditAdapter adapter, View viewItem) {
        super(viewItem);
        this.adapter = adapter;
    }
}
