package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.externaldata.ExternalData;

/**
 * Switching NMEA over Wi-Fi on makes it the Wi-Fi source (the other Wi-Fi sources go off); switching it off
 * leaves no Wi-Fi source.
 */
public final class NmeaChangeListener implements Preference.OnPreferenceChangeListener {
    final FragPrefExternalDataSourcesWifiNmea fragment;

    public NmeaChangeListener(FragPrefExternalDataSourcesWifiNmea fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Anything but Boolean.TRUE, null included, counts as switched off.
        int source = Boolean.TRUE.equals(newValue) ? ExternalData.WIFI_NMEA : ExternalData.WIFI_OFF;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        // The helper runs first; the edit below then writes the source key and the NMEA flag
        // itself.
        EditPreferences.saveWiFiSource(prefs, source);
        // useWiFiNmea is true only for the NMEA source; commit() writes at once, so the next read
        // sees the change.
        prefs.edit().putInt(ExternalData.WIFI_SOURCE_KEY, source).putBoolean("useWiFiNmea", source == ExternalData.WIFI_NMEA).commit();
        return true;
    }
}
