package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import util.ListUtils;
import gps.ils.vor.glasscockpit.R;
import app.ActivityProvider;

/**
 * METAR settings screen: colour scheme picker and download range.
 */
public class FragPrefMetars extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_metarSettings, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void y0(final String str) {
		setPreferencesFromResource(R.xml.preferences_metars, str);

		// METAR display scheme
	    Preference metarColorScheme = w0().a("metarColorScheme");
		if (metarColorScheme != null) {
			metarColorScheme.c0(new MetarsClickListener(this));
		}

		// Download range
		EditTextPreference meterrangePref = (EditTextPreference) v0("metarrange");
		if (meterrangePref != null) {
			// The range is checked for empty input, with "50" as its fallback value.
			meterrangePref.b0(new NonEmptyTextValidator(meterrangePref, "50"));
		}
	}

}
