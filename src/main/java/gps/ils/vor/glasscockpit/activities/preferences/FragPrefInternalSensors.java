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

import util.ListUtils;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import app.ActivityProvider;

/**
 * Internal sensors screen. Options that depend on hardware or the OS version are removed at build
 * time, and the sensor options follow the sensors switch.
 */
public class FragPrefInternalSensors extends PreferenceFragmentCompat {

	/**
	 * Values for the background GPS setting: never, only while active, always.
	 */
	public static final int BACKGROUND_GPS_NEVER = 0, BACKGROUND_GPS_IF_ACTIVE = 1, BACKGROUND_GPS_ALWAYS = 2;

	/**
	 * Removes the keyed preference from the root group; it does nothing if either is null. Nested
	 * items can only be removed this way when they sit directly under the root.
	 */
	public final void removePreferenceByKey(String key)
	{
		PreferenceGroup parent = x0();
		Preference pref = w0().a(key);
		if(parent != null && pref != null)
			parent.p0(pref);
	}

	/**
	 * Enables or disables the compass and heading averaging options together. Disabling also
	 * forces the compass switch off, so it cannot stay on while greyed out.
	 */
	public final void setSensorOptionsEnabled(boolean enabled)
	{
		SwitchPreferenceCompat enableCompass = (SwitchPreferenceCompat) w0().a("enableCompass");
		if(enableCompass != null)
		{
			enableCompass.V(enabled);
			if(!enabled)
				enableCompass.k0(false);
		}

		ListPreference avgHeadingPref = (ListPreference) w0().a("aveHeadingValues");
		if(avgHeadingPref != null)
		{
			avgHeadingPref.V(enabled);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_sensorsScreen, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	/**
	 * Listeners are attached first; then the enabled states are set from stored values so the
	 * screen matches the settings on first display.
	 */
	@Override
	public final void y0(final String str) {
		setPreferencesFromResource(R.xml.preferences_internal_sensors, str);

		// Calibration function
	    Preference calibrate = w0().a("InternalPressureCalibrating");
	    if(calibrate != null)
	    	calibrate.c0(new InternalBaroCalibrationClickListener(this));

	    // Automatic correction setting
		SwitchPreferenceCompat autoaltitudecorrectionPref = w0().a("autoaltitudecorrection");
		if(autoaltitudecorrectionPref != null)
			autoaltitudecorrectionPref.b0(new DefaultCorrectionToggleListener(this));

		// On/off setting
		SwitchPreferenceCompat useInternalSensors = (SwitchPreferenceCompat) w0().a("enableAccelerometer");
		if (useInternalSensors != null)
		useInternalSensors.b0(new InternalSensorsSwitchListener(this));



		/* The default correction preference is enabled/disabled by its parent auto correction preference */
		boolean autoaltitudecorrection = PreferenceManager.getDefaultSharedPreferences(p()).getBoolean("autoaltitudecorrection", true);
		final EditTextPreference correction = w0().a("defaltcorrection");
		if (correction!=null) {
			// The manual correction can be edited only while automatic correction is off.
			correction.V(!autoaltitudecorrection);
		}

		/* Setup "Sensors" preferences enabling and visibility */
		boolean sensorsEnabled = PreferenceManager.getDefaultSharedPreferences(p()).getBoolean("enableAccelerometer", true);
		setSensorOptionsEnabled(sensorsEnabled);

		// Categories for sensors the device lacks are removed rather than disabled.
		if(!AirDataHelper.mHasBarometer)
			removePreferenceByKey("baroCategory");

		if(!AirDataHelper.mHasTemperature)
			removePreferenceByKey("temperatureCategory");

		if(!AirDataHelper.mHasHumidity)
			removePreferenceByKey("humidityCategory");

		// Below API 29 the background GPS choice is removed from its category, since the location
		// permission model differs there.
		if(Build.VERSION.SDK_INT < 29) {
			PreferenceCategory gpsCategory = (PreferenceCategory) v0("gpsCategory");
			ListPreference useGPSBackground = (ListPreference) v0("useGpsAtBackground");
			if((gpsCategory != null) && (useGPSBackground != null))
				gpsCategory.p0(useGPSBackground);
		}
	}

}
