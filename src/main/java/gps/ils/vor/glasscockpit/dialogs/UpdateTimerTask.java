package gps.ils.vor.glasscockpit.dialogs;

import java.util.TimerTask;

/**
 * Periodic task that, once the dialog has finished creating, updates the nearest
 * airport and the next waypoint and then posts a refresh.
 */
public final class UpdateTimerTask extends TimerTask {
    final PositionInfoDialog dialog;

    public UpdateTimerTask(PositionInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Ticks that arrive before onCreate has finished do nothing, because the views the updates
        // need may not exist yet.
        if (!PositionInfoDialog.isOnCreateFinish(dialog)) {
            return;
        }
        dialog.updateNearestAirport();
        dialog.checkNextWaypoint();
        // UI work goes through the main thread; this task itself runs on the timer thread.
        PositionInfoDialog.getMainHandler(dialog).post(new DelayedDialogAction(dialog, 0));
    }
}
