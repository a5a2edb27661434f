package gps.ils.vor.glasscockpit.activities.route;

/**
 * Recycler view click runnable. Opens the waypoint editor for a route waypoint,
 * otherwise the alternate airports.
 */
public final class AlternateAirportClickRunnable implements Runnable {
    final RouteWptViewHolder holder;
    final int position;

    public AlternateAirportClickRunnable(RouteWptViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void run() {
        // Positions below the waypoint count are route waypoints; higher positions are alternate
        // airports.
        if (position < holder.adapter.getRouteWptCount()) {
            RouteEdit routeEdit = RouteEditAdapter.getClickListener(holder.adapter).routeEdit;
            routeEdit.openWptEdit(position, RouteEdit.isActive(routeEdit));
            return;
        }
        RouteEditItemListener clickListener = RouteEditAdapter.getClickListener(holder.adapter);
        // The swiped row is rebound (back from its swipe) before the alternates are opened.
        holder.adapter.notifyItemChanged(position);
        clickListener.routeEdit.onAlternateAirportsPressed(null);
    }
}
