/*
 * Supplies a dismiss callback whose onAction is empty, so the dismissal runs no code through this
 * listener.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class DownloadDocsDismissListener implements ActionCallback2 {
    final DownloadDocs docs;
    public DownloadDocsDismissListener(DownloadDocs d) {
        docs = d;
    }
    @Override
    public final void onAction() {
    }
}
