/*
 * Runnable bound to a RadarRefreshTask; when run it reaches the RadarTrafficDialog through the
 * task's owner field and calls sortAndRefresh on it.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Runs the owner's sort and refresh, printing any error. */
public final class RadarSortRunnable implements Runnable {
    final RadarRefreshTask host;
    public RadarSortRunnable(RadarRefreshTask host) { this.host = host; }
    @Override public void run() {
        // Errors are printed rather than thrown, so a failed refresh does not stop the calling
        // thread.
        try {
            // owner is read at run time, not at construction.
            RadarTrafficDialog dialog = host.owner;
            dialog.sortAndRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
