/*
 * Opens a logbook entry after a swipe: run later on the UI thread, it passes the row position and
 * the entry id to the list screen.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;

public final class OpenEntryRunnable implements Runnable {

    final LogbookRowHolder rowHolder;
    final int position;

    public OpenEntryRunnable(final LogbookRowHolder rowHolder, final int position) {
        super();
        this.rowHolder = rowHolder;
        this.position = position;
    }

    @Override
    public final void run() {
        // The adapter's click listener must be a LogbookListSelectionListener for the cast below
        // to succeed.
        final LogbookMarker listener = LogbookAdapter.getClickListener(rowHolder.adapter);
        final LogbookEntry logbook = rowHolder.item.logbook;
        ((LogbookListSelectionListener) listener).list.openItem(position, logbook.id);
    }
}
