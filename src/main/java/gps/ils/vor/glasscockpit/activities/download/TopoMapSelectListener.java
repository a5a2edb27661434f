/*
 * Passes each range callback's request code to DownloadTopoMap.handleBarAction and drops the
 * button id.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class TopoMapSelectListener implements RangeListener {

    final DownloadTopoMap topoMap;

    public TopoMapSelectListener(DownloadTopoMap topoMap) {
        this.topoMap = topoMap;
    }

    @Override
    public void onRangeChanged(int requestCode, int buttonId) {
        this.topoMap.handleBarAction(requestCode);
    }
}
