package gps.ils.vor.glasscockpit.activities.download;

/** Call-back from {@link ElevListAdapter} to {@link ElevDownload}. */
public interface ElevListActionListener {
}
