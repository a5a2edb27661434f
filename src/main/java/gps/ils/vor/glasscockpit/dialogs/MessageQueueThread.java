/*
 * Shows the next queued info dialog on its own thread while holding the queue's lock. It can first
 * put the last dialog back at the front of the queue with the time it has already been shown taken
 * off.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class MessageQueueThread extends Thread {
    final boolean useLast, forceHandle;

    public MessageQueueThread(final boolean useLast) {
        super();
        this.useLast = useLast;
        // Always false here, so showNextDialog never gets a forced call from this thread.
        this.forceHandle = false;
    }

    @Override
    public final void run() {
        synchronized (InfoDialogManager.getQueue()) {
            if (useLast && InfoDialogManager.getLastUsedObject() != null) {
                // The subtraction changes the stored duration even when the object is not
                // re-queued; for example, 5000 minus 4200 gives 800, which is below 1000, so the
                // object is dropped.
                if ((InfoDialogManager.getHeader(InfoDialogManager.getLastUsedObject()).duration -= InfoDialogManager.getLastObjectElapsedTime()) >= 1000) {
                    InfoDialogManager.getQueue().add(0, InfoDialogManager.getLastUsedObject());
                }
            }
            InfoDialogManager.showNextDialog(forceHandle);
        }
    }
}
