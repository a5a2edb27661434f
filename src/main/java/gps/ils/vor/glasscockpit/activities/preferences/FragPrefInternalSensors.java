/*
 * Builds the internal sensors settings screen and adapts it to the device and to the stored
 * settings. onCreatePreferences inflates the XML, attaches handlers to the calibration entry and
 * two switches, then sets the initial enabled state of dependent entries from the default
 * SharedPreferences. After that it removes the barometer, temperature and humidity categories when
 * AirDataHelper reports the matching flag false, and hides the background-GPS choice below Android
 * 10. setSensorOptionsEnabled is public so other code holding this fragment can reapply the
 * sensor-dependent state later.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import app.ActivityProvider;

public class FragPrefInternalSensors extends PreferenceFragmentCompat {

	public static final int BACKGROUND_GPS_NEVER = 0, BACKGROUND_GPS_IF_ACTIVE = 1, BACKGROUND_GPS_ALWAYS = 2;

	/**
	 * Removes only a direct child of the root screen, because PreferenceGroup.removePreference
	 * does not search nested groups; when either the screen or the key is missing nothing happens.
	 */
	public final void removePreferenceByKey(String key)
	{
		PreferenceGroup parent = getPreferenceScreen();
		Preference pref = getPreferenceManager().findPreference(key);
		if(parent != null && pref != null)
			parent.removePreference(pref);
	}

	/**
	 * Disabling also unchecks the compass switch, which persists false, whereas enabling only
	 * re-enables it and leaves it unchecked. The averaging list is only enabled or disabled and
	 * keeps its stored value.
	 */
	public final void setSensorOptionsEnabled(boolean enabled)
	{
		SwitchPreferenceCompat enableCompass = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enableCompassHeading");
		if(enableCompass != null)
		{
			enableCompass.setEnabled(enabled);
			if(!enabled)
				enableCompass.setChecked(false);
		}

		ListPreference avgHeadingPref = (ListPreference) getPreferenceManager().findPreference("aveHeadingValues");
		if(avgHeadingPref != null)
		{
			avgHeadingPref.setEnabled(enabled);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_sensorsScreen, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_internal_sensors, rootKey);

		// Calibration function
	    Preference calibrate = getPreferenceManager().findPreference("InternalPressureCalibrating");
	    if(calibrate != null)
	    	calibrate.setOnPreferenceClickListener(new InternalBaroCalibrationClickListener(this));

	    // Automatic correction setting
		SwitchPreferenceCompat autoaltitudecorrectionPref = getPreferenceManager().findPreference("autoaltitudecorrection");
		if(autoaltitudecorrectionPref != null)
			autoaltitudecorrectionPref.setOnPreferenceChangeListener(new DefaultCorrectionToggleListener(this));

		// On/off setting
		SwitchPreferenceCompat useInternalSensors = (SwitchPreferenceCompat) getPreferenceManager().findPreference("enableAccelerometer");
		if (useInternalSensors != null)
		useInternalSensors.setOnPreferenceChangeListener(new InternalSensorsSwitchListener(this));



		/* The default correction preference is enabled/disabled by its parent auto correction preference */
		boolean autoaltitudecorrection = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("autoaltitudecorrection", true);
		final EditTextPreference correction = getPreferenceManager().findPreference("defaltcorrection");
		if (correction!=null) {
			correction.setEnabled(!autoaltitudecorrection);
		}

		/* Setup "Sensors" preferences enabling and visibility */
		boolean sensorsEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("enableAccelerometer", true);
		setSensorOptionsEnabled(sensorsEnabled);

		// Categories are removed after the enabling steps above; the removal needs these keys to
		// be direct children of the root screen, as removePreferenceByKey only looks there.
		if(!AirDataHelper.mHasBarometer)
			removePreferenceByKey("baroCategory");

		if(!AirDataHelper.mHasTemperature)
			removePreferenceByKey("temperatureCategory");

		if(!AirDataHelper.mHasHumidity)
			removePreferenceByKey("humidityCategory");

		// Below Android 10 (API 29) the background-GPS list is removed from its own category
		// rather than from the root screen, since it is nested inside gpsCategory.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			PreferenceCategory gpsCategory = (PreferenceCategory) findPreference("gpsCategory");
			ListPreference useGPSBackground = (ListPreference) findPreference("useGpsAtBackground");
			if((gpsCategory != null) && (useGPSBackground != null))
				gpsCategory.removePreference(useGPSBackground);
		}
	}

}
