/*
 * Settings page for a Bluetooth NMEA altimeter source, built from its XML. It attaches a change
 * listener to the switch stored under useBluetoothNMEA_Altimeter, the same key
 * EditPreferences.saveBluetoothSource writes, and a click listener to the device name entry; both
 * listeners receive this fragment. Its title is announced on the default EventBus when its view is
 * created.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.greenrobot.eventbus.EventBus;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FragPrefExternalDataSourcesBtAltimeter extends PreferenceFragmentCompat {
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ListUtils.postPageTitle(R.string.prefs_t_BluetoothNMEA_Altimeter, false, EventBus.getDefault());
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_external_data_sources_bt_altimeter, rootKey);
        // The cast requires this key to be a switch in the XML; a missing key yields null and
        // leaves the switch without its change listener.
        SwitchPreferenceCompat useAltimeterSwitch = (SwitchPreferenceCompat) getPreferenceManager().findPreference("useBluetoothNMEA_Altimeter");
        if (useAltimeterSwitch != null) {
            useAltimeterSwitch.setOnPreferenceChangeListener(new BtAltimeterChangeListener(this));
        }
        Preference deviceNamePreference = getPreferenceManager().findPreference("bluetoothNameNMEA_Altimeter");
        if (deviceNamePreference != null) {
            deviceNamePreference.setOnPreferenceClickListener(new BtAltimeterClickListener(this));
        }
    }
}
