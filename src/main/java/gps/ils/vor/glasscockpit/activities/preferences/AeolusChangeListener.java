/*
 * Keeps the AeolusSense switch and the stored Wi-Fi source in step whenever the switch is flipped.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.externaldata.ExternalData;

/**
 * Switching AeolusSense on makes it the Wi-Fi source (the other Wi-Fi sources go off); switching it off
 * leaves no Wi-Fi source.
 */
public final class AeolusChangeListener implements Preference.OnPreferenceChangeListener {
    final FragPrefExternalDataSourcesWifiAeolus fragment;

    public AeolusChangeListener(FragPrefExternalDataSourcesWifiAeolus fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int source = Boolean.TRUE.equals(newValue) ? ExternalData.WIFI_AEOLUS_SENSE : ExternalData.WIFI_OFF;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        EditPreferences.saveWiFiSource(prefs, source);
        // The source is also written directly with a synchronous commit. useWiFiNmea is stored as
        // false in both cases, since neither possible source is WIFI_NMEA.
        prefs.edit().putInt(ExternalData.WIFI_SOURCE_KEY, source).putBoolean("useWiFiNmea", source == ExternalData.WIFI_NMEA).commit();
        // Returning true lets the switch keep its new value.
        return true;
    }
}
