/*
 * Shows the virtual-radar preferences page. It posts its page title on the default event bus and
 * hooks the delete-all-data entry to a listener that starts a background delete.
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

public class FragPrefVirtualRadar extends PreferenceFragmentCompat {

    /**
     * The title goes onto the shared default bus before the superclass builds the list view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        EventBus bus = EventBus.getDefault();
        ListUtils.postPageTitle(R.string.prefs_t_virtualRadarSettings, false, bus);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_virtual_radar, rootKey);
        // The listener is attached only if the XML contains the delete-all-data key; otherwise
        // clicking has no custom action.
        Preference deleteDataPref = getPreferenceManager().findPreference("deleteAllVirtualRadarData");
        if (deleteDataPref != null) {
            deleteDataPref.setOnPreferenceClickListener(new VirtualRadarDeleteClickListener(this));
        }
    }

}
