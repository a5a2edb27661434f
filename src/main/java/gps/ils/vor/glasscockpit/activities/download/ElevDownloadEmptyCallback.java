/*
 * Action callback with an empty onAction; it only stores the ElevDownload activity.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class ElevDownloadEmptyCallback implements ActionListener2 {
    final ElevDownload download;

    public ElevDownloadEmptyCallback(ElevDownload download) {
        this.download = download;
    }

    @Override
    public final void onAction() {
    }
}
