package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.dialogs.PressureCorrectionDialog;

/**
 * Opens the pressure correction dialog for the AeolusSense static pressure; the result is stored
 * under "AeolusSensePressureCorrection".
 */
public final class AeolusClickListener implements Preference.OnPreferenceClickListener {
    final FragPrefExternalDataSourcesWifiAeolus fragment;

    public AeolusClickListener(FragPrefExternalDataSourcesWifiAeolus fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The key tells the dialog where to store the correction.
        new PressureCorrectionDialog(fragment.requireContext(), "AeolusSensePressureCorrection").show();
        // true marks the click as handled.
        return true;
    }
}
