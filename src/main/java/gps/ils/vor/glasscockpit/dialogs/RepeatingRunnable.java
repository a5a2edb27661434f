/*
 * Runs the listener's action, then reposts itself on the listener's handler 300 ms later, so it
 * repeats until removed from that handler.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class RepeatingRunnable implements Runnable {
    final RepeatTouchListener listener;

    public RepeatingRunnable(RepeatTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.action.run();
        RepeatTouchListener.getHandler(this.listener).postDelayed(this, 300L);
    }
}
