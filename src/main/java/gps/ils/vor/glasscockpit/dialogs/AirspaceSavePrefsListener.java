/*
 * Saves airspace settings to preferences when the apply action fires. onAction opens an editor on
 * the stored preferences, has the first element of the settings array write into it, then applies
 * the edit.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

/**
 * Saves the airspace settings to the preferences.
 */
public final class AirspaceSavePrefsListener implements AirspaceApplyListener {
    @Override
    public void onAction() {
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Element 0 is read each time onAction runs, so a settings object placed into the shared
        // array after construction is the one that gets saved.
        owner[0].save(prefEditor);
        prefEditor.apply();
    }

    final AltitudeWizardDialog outer;

    final SharedPreferences prefs;

    final AirspaceSettings[] owner;

    public AirspaceSavePrefsListener(AltitudeWizardDialog o, SharedPreferences p, AirspaceSettings[] pp) {
        outer = o;
        prefs = p;
        owner = pp;
    }
}
