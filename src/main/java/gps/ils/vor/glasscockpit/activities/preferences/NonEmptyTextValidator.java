/*
 * Rejects an empty or blank text change and writes the given default back into the preference
 * instead.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

public final class NonEmptyTextValidator implements Preference.OnPreferenceChangeListener {
    final EditTextPreference editTextPreference;
    final String defaultValue;

    public NonEmptyTextValidator(EditTextPreference editTextPreference, String defaultValue) {
        this.editTextPreference = editTextPreference;
        this.defaultValue = defaultValue;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Whitespace-only input such as "   " trims to empty, so it is rejected just like null.
        if ((newValue != null) && (!newValue.toString().trim().isEmpty()))
            return true;
        editTextPreference.setText(defaultValue);
        // Returning false stops the typed value from being stored; the default set on the line
        // above stays in place.
        return false;
    }
}
