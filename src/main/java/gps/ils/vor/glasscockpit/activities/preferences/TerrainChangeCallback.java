/*
 * Lets the terrain-colors dialog refresh the terrain page's summary after it changes settings.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import gps.ils.vor.glasscockpit.dialogs.ActionHandler;

public final class TerrainChangeCallback implements ActionHandler {
    final TerrainDialogClickListener listener;

    public TerrainChangeCallback(TerrainDialogClickListener listener) {
        this.listener = listener;
    }

    // When terrain prefs change, update preference's summary.
    public final void onChanged() {
        // Reaches the fragment through the listener that created this callback.
        this.listener.fragment.updateColorSummary();
    }
}
