/*
 * Builds the NMEA Wi-Fi settings screen from its XML resource, attaches a change listener to the
 * on/off switch and configures the edit field of the UDP port entry. onCreatePreferences runs
 * during fragment creation, so this wiring is in place before onCreateView sets the activity title
 * and builds the list.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefExternalDataSourcesWifiNmea extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_NMEA, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_external_data_sources_wifi_nmea, rootKey);

		// On/off setting
		SwitchPreferenceCompat useNMEA = (SwitchPreferenceCompat) getPreferenceManager().findPreference("useWiFiNmea");
		if (useNMEA != null)
		useNMEA.setOnPreferenceChangeListener(new NmeaChangeListener(this));

		// UDP port
		EditTextPreference wifiNmeaPort = (EditTextPreference) findPreference("wifiNmeaPort");
		// setOnBindEditTextListener is applied whenever the port dialog binds its EditText, so the
		// NumericInputBinder setup repeats on every opening of the dialog.
		if(wifiNmeaPort!=null) {
			wifiNmeaPort.setOnBindEditTextListener(new NumericInputBinder());
		}
	}

}
