/*
 * Builds the route settings screen and customises three entries: the default leg height text entry
 * and the default climb and descent angle lists. The height entry gets a dialog message formatted
 * with the current altitude unit label, a summary provider, an edit-field binder and a change
 * listener, each created with this fragment. Both angle lists get their own
 * RouteAngleSummaryProvider instance, which replaces the static summary from the XML.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import app.ActivityProvider;

public class FragPrefRoute extends PreferenceFragmentCompat {

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Main activity title
		ListUtils.showTitle(R.string.prefs_t_routeDetail, false, ActivityProvider.get());

		return super.onCreateView(layoutInflater, container, savedInstanceState);
	}
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
		setPreferencesFromResource(R.xml.preferences_route, rootKey);

		final EditTextPreference defaultRouteLegHeight = (EditTextPreference) findPreference("defaultRouteLegHeightAboveGround");
		if (defaultRouteLegHeight!=null) {
			// The unit label is read once while the screen is built and inserted as the format
			// argument of the message string, so the message reflects the unit in effect when the
			// screen was created.
			final Object defaultRouteLegHeightUnit = UnitConverter.getCurrentAltUnitLabel() ;
			String t_defaultRouteLegHeight = getResources().getString(R.string.prefs_m_DefaultRouteLegHeight, defaultRouteLegHeightUnit);
			defaultRouteLegHeight.setDialogMessage(t_defaultRouteLegHeight);
			defaultRouteLegHeight.setSummaryProvider(new RouteLegHeightSummaryProvider(this));
			defaultRouteLegHeight.setOnBindEditTextListener(new RouteLegHeightBinder(this));
			defaultRouteLegHeight.setOnPreferenceChangeListener(new RouteLegHeightChangeListener(this));
		}

		// Separate provider instances are created for the climb and descent lists, each also given
		// this fragment.
		final ListPreference defaultRouteClimbAngle = (ListPreference) findPreference("defaultRouteClimbAngle");
	    if (defaultRouteClimbAngle!=null) {
			defaultRouteClimbAngle.setSummaryProvider(new RouteAngleSummaryProvider(this));
		}
	    final ListPreference defaultRouteDescentAngle = (ListPreference) findPreference("defaultRouteDescentAngle");
	    if (defaultRouteDescentAngle!=null) {
			defaultRouteDescentAngle.setSummaryProvider(new RouteAngleSummaryProvider(this));
		}

	}

}
