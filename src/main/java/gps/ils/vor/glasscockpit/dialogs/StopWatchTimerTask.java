/*
 * TimerTask run on the java.util.Timer thread; it touches no views itself and leaves all UI work
 * to StopWatchDialog.updateOnUiThread.
 */
package gps.ils.vor.glasscockpit.dialogs;

import java.util.TimerTask;

/**
 * Timer tick that hands the stopwatch refresh to the UI thread.
 */
public final class StopWatchTimerTask extends TimerTask {

    final StopWatchDialog owner;

    public StopWatchTimerTask(StopWatchDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StopWatchDialog.updateOnUiThread(this.owner);
    }
}
