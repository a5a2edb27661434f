/*
 * Builds the route leg-height summary from the stored default, which is kept in feet, converted to
 * the current height unit, rounded and labelled with the unit name.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import android.content.SharedPreferences;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class RouteLegHeightSummaryProvider implements Preference.SummaryProvider {
    final FragPrefRoute fragment;

    public RouteLegHeightSummaryProvider(FragPrefRoute fragment) {
        this.fragment = fragment;
    }

    @Override
    public final CharSequence provideSummary(Preference preference) {
        EditTextPreference legHeightPref = (EditTextPreference) preference;
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(legHeightPref.getContext());
        // The value is read from shared preferences rather than from the preference's text, so it
        // is recomputed in the current unit each time; 0.5 is added before truncating to round to
        // the nearest whole number.
        int currentValue = (int) (UnitConverter.convertHeight(RouteManager.getDefaultLegHeight(prefs), UnitConverter.FEET, UnitConverter.getHeightUnit()) + 0.5F);
        return fragment.getString(R.string.prefs_s_DefaultRouteLegHeight) + ": " + currentValue + " " + UnitConverter.getHeightUnitName();
    }
}
