/*
 * Reacts when the colour-scheme selection is confirmed. It compares the stored preference with the
 * scheme that was active when the listener was built. If they differ, it applies the new scheme to
 * the activity's rules, posts a caption refresh to the UI thread and reloads the list.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.dialogs.SelectionListener;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;

public final class ColorSchemeListener implements SelectionListener {
    final MetarActivity activity;
    final int origColorScheme;

    public ColorSchemeListener(MetarActivity metarActivity, int origColorScheme) {
        activity = metarActivity;
        this.origColorScheme = origColorScheme;
    }
    public final void onConfirm() {
        // The key is read with WeatherColorRules.FIF as default, so an unset preference compares
        // as FIF. An unchanged choice does nothing at all.
        if (origColorScheme != PreferenceManager.getDefaultSharedPreferences(activity).getInt("WeatherCondColorScheme.colorScheme", WeatherColorRules.FIF)) {
            WeatherColorRules colorScheme = MetarActivity.getColorScheme(activity);
            MetarActivity metarActivity = activity;
            colorScheme.getClass();
            colorScheme.setColorScheme(PreferenceManager.getDefaultSharedPreferences(metarActivity).getInt("WeatherCondColorScheme.colorScheme", WeatherColorRules.FIF));
            metarActivity.runOnUiThread(new ColorSchemeInfoUpdater(metarActivity));
            metarActivity.loadList();
        }
    }
}
