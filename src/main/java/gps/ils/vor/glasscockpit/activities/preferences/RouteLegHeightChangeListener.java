/*
 * Checks and converts a typed leg height from the display unit into feet, and stores the result
 * only when it falls between 0 and 5000 feet. Otherwise it shows an error toast. It always refuses
 * the framework's own save, so the raw text in display units is never stored.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.widget.Toast;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class RouteLegHeightChangeListener implements Preference.OnPreferenceChangeListener {
    final FragPrefRoute fragment;

    public RouteLegHeightChangeListener(FragPrefRoute fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            String rawString = ((String) newValue).trim();
            // parseInt accepts only whole numbers, so input such as "12.5", an empty string or a
            // null value jumps to the error toast.
            float height = Integer.parseInt(rawString);
            height = UnitConverter.convertHeight(height, UnitConverter.getHeightUnit(), UnitConverter.FEET);
            int heightInt = (int) (height + 0.5F);

            // The limit applies after rounding to feet, so 4999.6 rounds to 5000 and passes, while
            // 5000.5 rounds to 5001 and fails.
            if (heightInt < 0 || heightInt > 5000.0F)
                throw new Exception();

            EditTextPreference pref = (EditTextPreference) preference;
            // Writes the feet value directly, which stores it and refreshes the summary.
            pref.setText("" + heightInt);
        } catch (Exception ex) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.fragment.requireContext(), this.fragment.getString(R.string.error_MissingOrBadValue));
        }
        // Returning false blocks the framework from saving the display-unit text over the feet
        // value written above.
        return false;
    }
}
