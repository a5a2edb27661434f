package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told when the terrain colours were saved (implemented by activities.preferences.TerrainChangeCallback).
 */
public interface ActionHandler {
    void onChanged();
}
