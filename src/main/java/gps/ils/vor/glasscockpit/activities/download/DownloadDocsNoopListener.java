/*
 * Action listener with an empty onAction that keeps a reference to DownloadDocs.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class DownloadDocsNoopListener implements ActionListener2 {
    final DownloadDocs docs;

    public DownloadDocsNoopListener(DownloadDocs docs) {
        this.docs = docs;
    }

    @Override
    public final void onAction() {
    }
}
