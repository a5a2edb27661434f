/*
 * Reacts to the airspace toggle by reloading the stored airspace filter settings and recording
 * whether only activated airspaces are shown. It then writes the settings back to the default
 * shared preferences and asks the position info dialog's listener to refresh all views.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Persists the airspace filter setting and notifies the owner's listener. */
public final class AirspaceFilterListener implements gps.ils.vor.glasscockpit.views.AirspaceToggleListener {
    final PositionInfoDialog owner;
    public AirspaceFilterListener(PositionInfoDialog owner) { this.owner = owner; }
    @Override public void onToggled(boolean mode) {
        gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings settings =
            gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.loadFilterPrefs(owner.getContext());
        settings.setActivatedOnly(mode);
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(owner.getContext());
        android.content.SharedPreferences.Editor ed = prefs.edit();
        settings.save(ed);
        ed.apply();
        // The listener is fetched through PositionInfoDialog and cast to FifActivityListener; when
        // it is null the refresh is skipped and only the preference is saved.
        if (PositionInfoDialog.getListener(owner) != null) {
            ((gps.ils.vor.glasscockpit.activities.FifActivityListener) PositionInfoDialog.getListener(owner)).refreshAll();
        }
    }
}
