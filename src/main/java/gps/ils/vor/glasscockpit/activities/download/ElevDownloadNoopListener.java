/*
 * Action listener whose onAction does nothing, keeping a reference to ElevDownload.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class ElevDownloadNoopListener implements ActionListener2 {
    final ElevDownload download;

    public ElevDownloadNoopListener(ElevDownload download) {
        this.download = download;
    }

    @Override
    public final void onAction() {
    }
}
