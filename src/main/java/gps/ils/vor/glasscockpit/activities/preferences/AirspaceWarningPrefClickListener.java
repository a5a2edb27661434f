package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningEngine;

/**
 * Opens the airspace filter dialog on the airspace types that raise warnings (the warning engine's
 * filter, saved under AirspaceWarningEngine.MASTER_PREFS_KEY); OK saves it and reloads the engine.
 */
public final class AirspaceWarningPrefClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefWarningAndInfoBox fragment;

    public AirspaceWarningPrefClickListener(FragPrefWarningAndInfoBox fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        // The engine writes its default warning types the first time it loads.
        AirspaceWarningEngine.loadPreferences(prefs);
        // The dialog takes an array; its single element is the warning filter it edits and the OK
        // callback saves.
        final AirspaceSettings[] settings = new AirspaceSettings[]{new AirspaceSettings(prefs, AirspaceWarningEngine.MASTER_PREFS_KEY, 0)};
        // Defaults to true when it has never been saved.
        settings[0].setActivatedOnly(prefs.getBoolean(AirspaceWarningEngine.ACTIVATED_ONLY_KEY, true));
        AirspaceFilterDialog dialog = new AirspaceFilterDialog(fragment.requireContext(), settings, 0, 0, () -> {
            SharedPreferences.Editor editor = prefs.edit();
            settings[0].save(editor);
            editor.putBoolean(AirspaceWarningEngine.ACTIVATED_ONLY_KEY, settings[0].isRestrictedActivatedOnly());
            // apply updates the in-memory values at once, so the reload below already reads the
            // new filter.
            editor.apply();
            AirspaceWarningEngine.loadPreferences(prefs);
        }, false);
        dialog.show();
        return true;
    }
}
