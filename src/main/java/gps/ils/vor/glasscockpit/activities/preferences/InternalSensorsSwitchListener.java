/*
 * Forwards the internal-sensors switch value to the fragment, which enables or disables the
 * dependent sensor options.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.Preference;

public final class InternalSensorsSwitchListener implements Preference.OnPreferenceChangeListener {
    final FragPrefInternalSensors fragment;

    public InternalSensorsSwitchListener(FragPrefInternalSensors fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isValue;
        try {
            // A null or non-Boolean value leaves the options as they were, but the change is still
            // accepted.
            isValue = (Boolean) newValue;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
        this.fragment.setSensorOptionsEnabled(isValue);
        return true;
    }
}
