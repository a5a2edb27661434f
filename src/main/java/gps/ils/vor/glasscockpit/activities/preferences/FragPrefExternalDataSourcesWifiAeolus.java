/*
 * Builds the Aeolus Sense Wi-Fi settings screen from its XML resource and attaches handlers to the
 * on/off switch and the static-pressure calibration entry. Preferences are inflated in
 * onCreatePreferences, which the framework runs during fragment creation and therefore before
 * onCreateView sets the activity title and builds the list view.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

public class FragPrefExternalDataSourcesWifiAeolus extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_AeolusSense, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_external_data_sources_wifi_aeolus, rootKey);

		// On/off setting
		SwitchPreferenceCompat useAeolus = (SwitchPreferenceCompat) getPreferenceManager().findPreference("useWiFiAeolusSense");
		// Both listeners are constructed with this fragment; each is attached only when its key is
		// found in the inflated resource, since findPreference returns null for a missing key.
		if (useAeolus != null)
		useAeolus.setOnPreferenceChangeListener(new AeolusChangeListener(this));

		// Calibrate static pressure
		Preference calibrateAeolusStaticPressure = getPreferenceManager().findPreference("AeolusSenseStaticPressureCalibrating");
		if (calibrateAeolusStaticPressure != null)
		calibrateAeolusStaticPressure.setOnPreferenceClickListener(new AeolusClickListener(this));



	}

}
