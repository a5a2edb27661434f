/*
 * Shows the unit preferences page. It posts the page title on the default event bus as its view is
 * created and loads the units XML with no extra listeners.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gps.ils.vor.glasscockpit.R;

// Fragment for preferences in the group "Units"
public class FragPrefUnits extends PreferenceFragmentCompat {
    /**
     * The false flag passed with the title is the same one used by every page in these fragments.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        EventBus bus = EventBus.getDefault();
        ListUtils.postPageTitle(R.string.prefs_t_unitdetail, false, bus);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads only the subtree named by rootKey, or the whole XML when rootKey is null.
        setPreferencesFromResource(R.xml.preferences_units, rootKey);
    }

}
