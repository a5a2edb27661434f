/*
 * Clears RenderView's delayed-render pending mark, then asks it to render if dirty.
 */
package gps.ils.vor.glasscockpit.views;

public class DelayedRenderRunnable implements Runnable {
    @Override
    public final void run() {
        RenderView.clearDelayedRenderPending();
        RenderView.requestRenderIfDirty();
    }
}
