/*
 * Settings page holding a UDP port entry and a UDP address entry, built from its XML. It attaches
 * an input binder to each edit-text entry so its dialog gets a suited editor, and it announces its
 * title on the default EventBus when its view is created.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FragPrefBroadcast extends PreferenceFragmentCompat {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_dataBroadcasting, false, EventBus.getDefault());
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_broadcast_wifi_nmea, rootKey);
        // Binders run each time the edit dialog binds its text field, not here; the port gets
        // NumericInputBinder and the address gets a BroadcastHostBinder holding this fragment.
        EditTextPreference portPreference = (EditTextPreference) findPreference("broadcastNmeaUdpPort");
        if (portPreference != null) {
            portPreference.setOnBindEditTextListener(new NumericInputBinder());
        }
        EditTextPreference addressPreference = (EditTextPreference) getPreferenceManager().findPreference("broadcastNmeaUdpAddress");
        if (addressPreference != null) {
            addressPreference.setOnBindEditTextListener(new BroadcastHostBinder(this));
        }
    }
}
