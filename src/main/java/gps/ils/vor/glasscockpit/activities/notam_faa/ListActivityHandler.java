/*
 * Keeps a NotamFaaListActivity as a NotamListHost, with no methods of its own.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

public final class ListActivityHandler implements NotamListHost {

    final NotamFaaListActivity activity;

    public ListActivityHandler(NotamFaaListActivity argActivity) {
        this.activity = argActivity;
    }
}
