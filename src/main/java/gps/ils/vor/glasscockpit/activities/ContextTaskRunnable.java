/*
 * Runnable that, when run, restarts the app through FIFActivity.restartApp using the context
 * captured at construction.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;

public final class ContextTaskRunnable implements Runnable {
    final Context context;

    public ContextTaskRunnable(Context context) {
        this.context = context;
    }

    @Override public final void run() {
        FIFActivity.restartApp(context);
    }
}
