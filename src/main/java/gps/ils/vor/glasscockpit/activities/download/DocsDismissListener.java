/*
 * Gives DownloadDocs a callback whose action is empty, so invoking it leaves the screen unchanged.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class DocsDismissListener implements ActionCallback2 {
    final DownloadDocs owner;

    public DocsDismissListener(DownloadDocs owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
