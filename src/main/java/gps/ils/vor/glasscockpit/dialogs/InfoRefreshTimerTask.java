/*
 * TimerTask that asks InfoDialog to refresh each time it fires, so requestRefresh must be safe to
 * call from a thread other than the UI thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

import java.util.TimerTask;

/**
 * Timer callback that asks the info dialog to refresh. It runs on the Timer thread, not the UI
 * thread.
 */
public final class InfoRefreshTimerTask extends TimerTask {
    final InfoDialog infoDialog;
    public InfoRefreshTimerTask(InfoDialog dialogInstance) {
        this.infoDialog = dialogInstance;
    }

    @Override
    public final void run() {
        this.infoDialog.requestRefresh();
    }
}
