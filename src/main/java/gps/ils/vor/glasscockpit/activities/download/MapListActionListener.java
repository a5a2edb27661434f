package gps.ils.vor.glasscockpit.activities.download;

/** Call-back from {@link TopoMapListAdapter} to {@link DownloadTopoMap}. */
public interface MapListActionListener {
}
