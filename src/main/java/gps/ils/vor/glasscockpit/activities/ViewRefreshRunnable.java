package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Request refresh of the OpenGL display.
 */
public final class ViewRefreshRunnable implements Runnable {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    public ViewRefreshRunnable(FIFActivity owner) {
        this.owner = owner;
    }

    /**
     * Request Open GL render
     */
    @Override
    public final void run() {
        // The call is static, so the refresh does not depend on owner; rendering happens only when
        // marked dirty.
        GlScreenRenderer.requestRenderIfDirty();
    }
}
