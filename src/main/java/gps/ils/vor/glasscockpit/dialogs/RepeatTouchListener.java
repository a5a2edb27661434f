/*
 * Repeats an action while a view is held down. The action runs once on press, then a
 * RepeatingRunnable posted on a Handler takes over after 300 ms, and release or cancel removes it.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatTouchListener
implements View.OnTouchListener {
    final Runnable action;
    private final Handler handler;
    final FlySimDialog owner;
    private final Runnable repeater;

    public RepeatTouchListener(FlySimDialog flySimDialog, Runnable runnable) {
        this.owner = flySimDialog;
        this.action = runnable;
        // The no-argument Handler binds to the Looper of the thread that builds this listener,
        // normally the UI thread.
        this.handler = new Handler();
        this.repeater = new RepeatingRunnable(this);
    }

    /**
     * A static accessor for the private handler, so code outside this class can reach the same
     * queue the repeat chain uses.
     */
    public static Handler getHandler(RepeatTouchListener listener) {
        return listener.handler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            default: {
                return false;
            }
            // Removing pending callbacks first stops a second press from starting a second repeat
            // chain.
            case MotionEvent.ACTION_DOWN: {
                this.action.run();
                this.handler.removeCallbacks(this.repeater);
                this.handler.postDelayed(this.repeater, 300L);
                view.setPressed(true);
                return true;
            }
            // Up and cancel fall through to stop repeating and clear the pressed state.
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_CANCEL: 
        }
        // Other masked actions return false early, so only up and cancel reach this cleanup.
        this.handler.removeCallbacks(this.repeater);
        view.setPressed(false);
        return true;
    }
}
