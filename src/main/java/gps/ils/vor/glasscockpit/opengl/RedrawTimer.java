package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Self-rescheduling Runnable that keeps the lock indicator redrawing. Each run:
 * <ul>
 *   <li>Stops the ticker when more than 480 ms have passed since the last lock draw.</li>
 *   <li>Requests a redraw so the next frame updates.</li>
 *   <li>Reschedules itself 80 ms later.</li>
 * </ul>
 */
public class RedrawTimer implements Runnable {
    @Override public final void run() {
        // The 480 ms (2 * 240) idle limit ends the self-rescheduling loop once the lock indicator
        // stops drawing.
        if (System.currentTimeMillis() - NorthLockIndicator.getLastLockDrawMs() > 2 * 240L) {
            NorthLockIndicator.stopLockTicker();
            return;
        }
        GlScreenRenderer.requestRenderIfDirty();
        // The ticker re-posts itself every 80 ms until the check above stops it.
        NorthLockIndicator.getLockBlinkHandler().postDelayed(this, 80L);
    }
}
