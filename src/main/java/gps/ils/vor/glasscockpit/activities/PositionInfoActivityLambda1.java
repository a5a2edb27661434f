/*
 * Wraps a PositionInfoActivity as a Runnable that calls the static runSecondTask on it each time
 * run is invoked.
 */
package gps.ils.vor.glasscockpit.activities;

public final class PositionInfoActivityLambda1 implements Runnable {
    /**
     * Set once by the constructor, so every run acts on this same activity.
     */
    public final PositionInfoActivity activity;

    public PositionInfoActivityLambda1(PositionInfoActivity positionInfoActivity) {
        this.activity = positionInfoActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PositionInfoActivity.runSecondTask(this.activity);
    }
}
