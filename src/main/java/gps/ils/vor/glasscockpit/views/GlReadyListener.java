/*
 * Callback that hands a WindGridSettings to its implementer through onGlReady.
 */
package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.opengl.WindGridSettings;

/**
 * Receives a {@link WindGridSettings}.
 */
public interface GlReadyListener {
    void onGlReady(WindGridSettings callback);
}
