/*
 * Opens the pressure-correction dialog for the internal barometer when its preference is clicked,
 * and writes a debug log line first.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.util.Log;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.PressureCorrectionDialog;

public final class InternalBaroCalibrationClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefInternalSensors fragment;

    public InternalBaroCalibrationClickListener(FragPrefInternalSensors fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Log.d("AAA", "Internal baro calibrating");
        // The dialog is given the preference key it should read and write, so it edits the stored
        // pressure correction.
        PressureCorrectionDialog dialog = new PressureCorrectionDialog(fragment.requireContext(), "pressurecorrection");
        dialog.show();
        return true;
    }
}
