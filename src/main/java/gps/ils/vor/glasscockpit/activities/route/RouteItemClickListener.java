/*
 * On a tap, reports the holder's SavedRoute and its index within the holder's adapter to that
 * adapter's click listener as a route click, with false as the third argument.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/**
 * Tap on a route row.
 */
public final class RouteItemClickListener implements View.OnClickListener {
    private final RouteListAdapter adapter;
    private final RouteRowViewHolder holder;

    public RouteItemClickListener(RouteRowViewHolder holder, RouteListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Any exception, such as a failed cast of the row data or of the listener, is printed and
        // the tap is dropped.
        try {
            RouteRowViewHolder vh = holder;
            ((RouteListItemListener) RouteListAdapter.getClickListener(vh.adapter)).onRouteClick(
                    (SavedRoute) vh.item.data, RouteListAdapter.indexOfItem(vh.adapter, vh.item), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
