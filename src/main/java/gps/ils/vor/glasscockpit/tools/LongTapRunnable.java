/*
 * Binds an int and an activity so the long-tap action can be handed around as a Runnable and
 * forwarded later to Tools.runLongTapAction. Both fields are final and public.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;

public final class LongTapRunnable implements Runnable {
    public final int millis;
    public final Activity activity;

    public LongTapRunnable(int millis, Activity activity) {
        this.millis = millis;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Passes the captured int and activity in that order, unchanged, each time run is called.
        Tools.runLongTapAction(this.millis, this.activity);
    }
}
