package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

// Starts downloading the given files when the dialog reports a result
public final class TopoMapFilesListener implements ResultCallback {

    final DownloadTopoMap topoMap;
    final String files;

    /**
     * The file list is captured when the dialog is built and used as given on confirmation.
     */
    public TopoMapFilesListener(DownloadTopoMap topoMap, String files)
    {
        this.topoMap = topoMap;
        this.files = files;
    }

    /**
     * The dialog's own value is ignored; only the captured files are downloaded.
     */
    @Override
    public void onResult(String value)
    {
        topoMap.startDownload(files);
    }
}
