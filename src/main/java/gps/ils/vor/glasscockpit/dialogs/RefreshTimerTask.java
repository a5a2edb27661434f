package gps.ils.vor.glasscockpit.dialogs;

import java.util.TimerTask;

/**
 * Timer callback that hands each tick to VnavDialog so the UI update is posted from there.
 */
public final class RefreshTimerTask extends TimerTask {
    final VnavDialog owner;

    public RefreshTimerTask(VnavDialog actionHolder) {
        owner = actionHolder;
    }

    @Override
    public final void run() {
        // TimerTask runs on the timer's own thread, so the work is posted instead of touching
        // views here.
        VnavDialog.postUiUpdate(owner);
    }
}
