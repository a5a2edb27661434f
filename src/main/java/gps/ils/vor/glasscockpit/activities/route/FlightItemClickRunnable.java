package gps.ils.vor.glasscockpit.activities.route;

/**
 * Task that passes a click on an item at the given position to the adapter
 */
public final class FlightItemClickRunnable implements Runnable {
    final RouteWptViewHolder holder;
    final int position;

    public FlightItemClickRunnable(RouteWptViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void run() {
        // Rebinds the swiped row so it shows its new selection state.
        holder.adapter.notifyItemChanged(position);
    }
}
