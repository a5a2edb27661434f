/*
 * A ResultCallback that ignores every result; onResult does not use the DownloadDocs reference it
 * keeps.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class DocsNoOpListener implements ResultCallback {

    final DownloadDocs docs;

    public DocsNoOpListener(DownloadDocs docs) {
        this.docs = docs;
    }

    @Override
    public void onResult(String result) {
    }
}
