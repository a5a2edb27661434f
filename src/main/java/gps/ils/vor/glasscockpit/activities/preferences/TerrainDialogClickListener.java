/*
 * Opens the terrain-colors dialog on click and passes it a callback that refreshes the page
 * summary when colors change.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.TerrainColorsDialog;

// dialog for terrain colors setup
public final class TerrainDialogClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefTerrain fragment;

    public TerrainDialogClickListener(FragPrefTerrain fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A new callback is made for each click, tied to this listener and through it to the
        // fragment.
        new TerrainColorsDialog(this.fragment.requireContext(), false, new TerrainChangeCallback(this)).show();
        return true;
    }
}
