/*
 * Action callback whose onAction does nothing; it only holds the DownloadDocs activity.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class DownloadDocsEmptyCallback implements ActionListener2 {
    final DownloadDocs docs;

    public DownloadDocsEmptyCallback(DownloadDocs docs) {
        this.docs = docs;
    }

    @Override
    public final void onAction() {
    }
}
