/*
 * Result callback for the topo map screen that ignores the value it receives and does nothing.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class TopoMapNoOpCallback implements ResultCallback {
    final DownloadTopoMap owner;

    public TopoMapNoOpCallback(DownloadTopoMap owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(String value) {
    }
}
