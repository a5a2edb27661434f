/*
 * Marks the elevation download as finished when an action completes, by setting the first element
 * of the finish-flag array ElevDownload exposes.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

// Raises the finish flag of the elevation download
public final class ElevDownloadFlagListener implements ActionCallback {

    final ElevDownload elevDownload;

    public ElevDownloadFlagListener(ElevDownload elevDownload) {
        this.elevDownload = elevDownload;
    }

    @Override
    public void onDone() {
        ElevDownload.getFinishThreadArr(elevDownload)[0] = true;
    }
}
