package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.externaldata.ExternalData;

/**
 * Switching the Bluetooth NMEA altimeter on makes it the Bluetooth source (any other Bluetooth source goes off, permissions
 * are asked for); switching it off leaves no Bluetooth source.
 */
public final class BtAltimeterChangeListener implements Preference.OnPreferenceChangeListener {
    final FragPrefExternalDataSourcesBtAltimeter fragment;

    public BtAltimeterChangeListener(FragPrefExternalDataSourcesBtAltimeter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Any value other than Boolean.TRUE, null included, switches Bluetooth off.
        int source = Boolean.TRUE.equals(newValue) ? ExternalData.BLUETOOTH_NMEA_ALTIMETER : ExternalData.BLUETOOTH_OFF;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        // Both saves receive the same source. The second also needs the activity.
        ExternalData.saveSource(prefs, source);
        EditPreferences.saveBluetoothSource(prefs, source, fragment.requireActivity());
        return true;
    }
}
