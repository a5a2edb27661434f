package gps.ils.vor.glasscockpit.dialogs;

import java.util.HashMap;

import app.overlay.OverrideStore;

/**
 * Host of the map overlay edit dialog: reads the stored override of an overlay and takes back the
 * overrides edited in the dialog.
 */
public interface MapOverlayEditListener {
    OverrideStore.Override getMapOverlayOverride(String overlayKey);

    /**
     * batch maps overlay keys to the overrides edited in the dialog.
     */
    void applyMapOverlayOverrides(HashMap<String, OverrideStore.Override> batch);
}
