/*
 * Bridges a RangeListener to DownloadDocs: every range change hands the bound DownloadDocs
 * instance and both bounds, unchanged, to the static DownloadDocs.onItemMenuSelected.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Passes the selected range on to DownloadDocs.
 *
 */
public final class DownloadDocsListener implements RangeListener {
    final DownloadDocs docs;

    public DownloadDocsListener(DownloadDocs docs) {
        this.docs = docs;
    }

    @Override
    public final void onRangeChanged(int from, int to) {
        DownloadDocs.onItemMenuSelected(docs, from, to);
    }
}
