/*
 * Runnable that asks the GL screen renderer to redraw, and only when its content is marked dirty.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class FIFActivityRefreshRunnable implements Runnable {
    final FIFActivity activity;

    public FIFActivityRefreshRunnable(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        GlScreenRenderer.requestRenderIfDirty();
    }
}
