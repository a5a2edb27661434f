/*
 * Binds a list position to the delete confirmation, so the position captured when the dialog
 * opened is the one passed to DownloadDocs.startDelete.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Any result starts deleting the doc at pos.
 */
public final class DocDeleteConfirmListener implements ResultCallback {
    final DownloadDocs docs;
    final int pos;

    public DocDeleteConfirmListener(DownloadDocs docs, int p) {
        this.docs = docs;
        this.pos = p;
    }

    @Override
    public final void onResult(String input) {
        DownloadDocs.startDelete(docs, pos);
    }
}
