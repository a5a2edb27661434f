/*
 * Wraps GlScreenRenderer.requestRenderIfDirty in a Runnable so it can be handed to code that takes
 * one.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class ClearViewsRunnable implements Runnable {
    final FIFActivity activity;

    public ClearViewsRunnable(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {  GlScreenRenderer.requestRenderIfDirty(); }
}
