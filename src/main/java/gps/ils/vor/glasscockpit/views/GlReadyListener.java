package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.opengl.RouteCallback;

/**
 * Receives a {@link RouteCallback}.
 */
public interface GlReadyListener {
    /**
     * Called with the callback once GL setup is ready.
     */
    void onGlReady(RouteCallback callback);
}
