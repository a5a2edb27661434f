/*
 * Wraps a PositionInfoActivity as a Runnable that calls the static runFirstTask on it each time
 * run is invoked.
 */
package gps.ils.vor.glasscockpit.activities;

public final class PositionInfoActivityLambda0 implements Runnable {
    /**
     * Set once by the constructor, so every run acts on this same activity.
     */
    public final PositionInfoActivity activity;

    public PositionInfoActivityLambda0(PositionInfoActivity positionInfoActivity) {
        this.activity = positionInfoActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PositionInfoActivity.runFirstTask(this.activity);
    }
}
