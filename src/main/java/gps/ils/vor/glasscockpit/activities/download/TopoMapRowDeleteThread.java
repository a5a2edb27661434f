package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;

/**
 * Background worker that deletes one downloaded map file and removes its row from the visible
 * list.
 */
public final class TopoMapRowDeleteThread extends Thread {
    final DownloadTopoMap owner;
    final int position;
    final ProgressDlg progressDlg;

    public TopoMapRowDeleteThread(DownloadTopoMap owner, int position, ProgressDlg progressDlg) {
        super();
        this.owner = owner;
        this.position = position;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // The visible row holds an index into the full map list, so the MapEntry is looked up
        // through that index.
        int mapInfoPos = DownloadTopoMap.getViewModel(owner).list.get(position).mapInfoPos;
        DownloadTopoMap.MapEntry map = DownloadTopoMap.getViewModel(owner).allMapList.get(mapInfoPos);
        File file = new File(DataFolders.getMapFileDir(map.fileName) + "/" + map.fileName);
        // The flags are reset and the row removed only if the file was actually deleted, so a
        // failed delete leaves the list unchanged. The removal runs on the UI thread together
        // with the adapter's notification.
        if (file.delete()) {
            map.downloaded = false;
            map.show = false;
            owner.runOnUiThread(() -> {
                DownloadTopoMap.getViewModel(owner).list.remove(position);
                owner.updateAdapter();
            });
        }

        // The finish runnable is posted whether or not the delete succeeded, so the dialog is
        // always closed.
        this.owner.runOnUiThread(new TopoMapFinishRunnable(owner, this.progressDlg));
    }
}
