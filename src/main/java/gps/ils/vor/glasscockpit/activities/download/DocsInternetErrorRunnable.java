/*
 * Runnable so the internet error dialog can be posted; DownloadDocs is both the dialog's context
 * and the source of its hide-UI setting.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Shows the internet error dialog, passing DownloadDocs' hide-UI flag.
 */
public final class DocsInternetErrorRunnable implements Runnable {
    final DownloadDocs owner;

    public DocsInternetErrorRunnable(DownloadDocs owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DownloadDocs docs = owner;
        AppUtils.showInternetErrorDialog(docs, DownloadDocs.isHideUi(docs));
    }
}
