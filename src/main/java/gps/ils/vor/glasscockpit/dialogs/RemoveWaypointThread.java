/*
 * Thread that removes from the InfoDialogManager queue the first entry whose header id equals the
 * given id, holding the queue's lock for the whole scan.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class RemoveWaypointThread
extends Thread {
    final int id;

    public RemoveWaypointThread(int id) {
        this.id = id;
    }

    @Override
    public final void run() {
        // Holding the queue's lock keeps its size from changing between the size read and the
        // removal, against code that also locks it; breaking right after the removal keeps the
        // cached size from running past the shortened list.
        synchronized (InfoDialogManager.getQueue()) {
            int size = InfoDialogManager.getQueue().size();
            for (int i = 0; i < size; ++i) {
                if (InfoDialogManager.getHeader((MenuMarker)InfoDialogManager.getQueue().get(i)).getId() != this.id) continue;
                InfoDialogManager.getQueue().remove(i);
                break;
            }
            return;
        }
    }
}
