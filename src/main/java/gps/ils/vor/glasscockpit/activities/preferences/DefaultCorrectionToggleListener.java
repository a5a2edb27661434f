/*
 * Enables the correction value field only while its companion switch is off, and disables it while
 * the switch is on. The preference is found by key on each change.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

public final class DefaultCorrectionToggleListener implements Preference.OnPreferenceChangeListener {
    final FragPrefInternalSensors fragment;

    public DefaultCorrectionToggleListener(FragPrefInternalSensors fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isValue;
        try {
            // A null value fails when unboxed, and a non-Boolean fails the cast; either way the
            // change is still accepted and the field is left as it was.
            isValue = (Boolean) newValue;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
        boolean isOppositeValue = !isValue;
        // The key is looked up exactly as spelled; if no preference has it, only the switch value
        // changes.
        EditTextPreference correctionPref = (EditTextPreference)fragment.getPreferenceManager().findPreference("defaltcorrection");
        if (correctionPref != null)
            correctionPref.setEnabled(isOppositeValue);
        return true;
    }
}
