/*
 * Holds the DownloadTopoMap activity, which click handlers reach by casting the adapter's
 * listener.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class DownloadTopoMapListener implements MapListActionListener {
    final DownloadTopoMap topoMap;

    public DownloadTopoMapListener(DownloadTopoMap dl) {
        this.topoMap = dl;
    }
}
