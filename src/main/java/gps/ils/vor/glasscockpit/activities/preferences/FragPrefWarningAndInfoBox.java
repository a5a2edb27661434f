/*
 * Shows the warnings and info-box preferences page. It posts the page title on the default event
 * bus and attaches a click listener to the airspace-warning-types entry, which opens its own
 * handling outside this XML.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;

// Fragment for preferences in the group "Warnings"
public class FragPrefWarningAndInfoBox extends PreferenceFragmentCompat {

    /**
     * The bus is fetched inline here, while the sibling pages store it in a local first.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        ListUtils.postPageTitle(R.string.prefs_t_warningsSettings, false, EventBus.getDefault());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_warning_and_info_box, rootKey);
        // The entry is looked up by key, and a missing key simply leaves it without a listener.
        Preference prefWarningsTypesPref = getPreferenceManager().findPreference("airspaceWarningTypesDlg");
        if (prefWarningsTypesPref != null)
            prefWarningsTypesPref.setOnPreferenceClickListener(new AirspaceWarningPrefClickListener(this));
    }

}
