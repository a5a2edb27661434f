/*
 * Rebinds one adapter row at a stored position; it is posted after a swipe toggles that row's
 * selection.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

public final class RowRefreshRunnable implements Runnable {

    final LogbookRowHolder rowHolder;
    final int position;

    public RowRefreshRunnable(final LogbookRowHolder rowHolder, final int position) {
        super();
        this.rowHolder = rowHolder;
        this.position = position;
    }

    @Override
    public final void run() {
        rowHolder.adapter.notifyItemChanged(position);
    }
}
