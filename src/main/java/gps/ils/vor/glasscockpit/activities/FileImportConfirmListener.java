/*
 * Once an import is confirmed, passes the chosen file kind and the PathHolder's path to
 * FIFActivity.onImportRequest.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.FileImportCallback;
import gps.ils.vor.glasscockpit.dialogs.PathHolder;

public final class FileImportConfirmListener implements FileImportCallback {
    final FIFActivity activity;
    final PathHolder fileImportData;

    public FileImportConfirmListener(FIFActivity activity, PathHolder fileImportData) {
        this.activity = activity;
        this.fileImportData = fileImportData;
    }

    @Override
    public void onFileImportConfirmed(int fileKind) {
        // The path is read at confirmation time, so it reflects the holder's latest value.
        activity.onImportRequest(fileKind, fileImportData.path);
    }
}
