/*
 * Hands each enabled-state change of a marker straight to TerrainColorsDialog.showColorPicker,
 * together with the owner and the new checked value.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.MarkerListener;

/**
 * Forwards toggle changes to the owning TerrainColorsDialog.
 */
public final class ToggleListener implements MarkerListener {
    final TerrainColorsDialog owner;
    public ToggleListener(TerrainColorsDialog owner) { this.owner = owner; }

    public final void onEnabledChanged(boolean checked) {
        TerrainColorsDialog.showColorPicker(owner, checked);
    }
}
