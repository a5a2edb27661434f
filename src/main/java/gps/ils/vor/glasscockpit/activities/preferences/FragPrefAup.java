/*
 * Settings page built from the preferences_aup XML with no extra wiring. It announces its title
 * through ListUtils.postPageTitle on the default EventBus, passing false as the flag argument,
 * before the base class builds the list.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FragPrefAup extends PreferenceFragmentCompat {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_aupSettings, false, EventBus.getDefault());
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_aup, rootKey);
    }
}
