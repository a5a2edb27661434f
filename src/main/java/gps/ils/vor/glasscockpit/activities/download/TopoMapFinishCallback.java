/*
 * Callback that, when done, sets the first element of an array shared with its creator, so whoever
 * holds that array sees the flag.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

public final class TopoMapFinishCallback implements ActionCallback {
    final boolean[] requestFinish;
    final DownloadTopoMap owner;

    public TopoMapFinishCallback(DownloadTopoMap owner, boolean requestFinish[]) {
        this.owner = owner;
        this.requestFinish = requestFinish;
    }

    @Override
    public final void onDone() {
        requestFinish[0] = true;
    }
}
