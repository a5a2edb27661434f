/*
 * Turns a range callback into an option choice for DownloadDocs.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class DocsItemClickListener implements RangeListener {
    final DownloadDocs owner;

    public DocsItemClickListener(DownloadDocs owner) {
        this.owner = owner;
    }

    @Override
    public final void onRangeChanged(int start, int end) {
        // Only start is used, as the chosen option index; end is ignored.
        DownloadDocs.onOptionsItemChosen(owner, start);
    }
}
