/*
 * Holds a duration, a context and a text, and when run shows them through
 * InfoDialogManager.showToastView at the bottom toast offset, so a toast can be posted to run
 * later.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;

public final class DelayedToastRunnable implements Runnable {

    final int duration;
    final Context context;
    final String text;

    public DelayedToastRunnable(int duration, Context context, String text) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        InfoDialogManager.showToastView(duration, InfoDialogManager.getToastYOffsetBottom(),
                context, text);
    }
}
