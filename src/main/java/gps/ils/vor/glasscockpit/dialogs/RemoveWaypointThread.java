package gps.ils.vor.glasscockpit.dialogs;

/**
 * Removes the first queued entry whose header id matches; other matches stay.
 */
public final class RemoveWaypointThread
extends Thread {
    final int id;

    public RemoveWaypointThread(int n2) {
        this.id = n2;
    }

    @Override
    public final void run() {
        // Holds the queue lock so the size read stays valid while removing.
        synchronized (InfoDialogManager.getQueue()) {
            int n2 = InfoDialogManager.getQueue().size();
            for (int i2 = 0; i2 < n2; ++i2) {
                if (InfoDialogManager.getHeader((MenuMarker)InfoDialogManager.getQueue().get(i2)).getId() != this.id) continue;
                InfoDialogManager.getQueue().remove(i2);
                // Stops after one removal, since indexes after it have shifted.
                break;
            }
            return;
        }
    }
}
