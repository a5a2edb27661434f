/*
 * Saves the "activated only" airspace filter flag when the toggle changes, then tells the dialog's
 * filter listener so the list can reload. It loads the current filter settings, changes that one
 * flag and writes all settings back through a single default-preferences editor. The editor is
 * applied before the listener is called, so a reload that reads preferences sees the new value.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.activities.AirspaceLoadCallback;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.views.AirspaceToggleListener;

public final class ActivatedOnlyToggleHandler implements AirspaceToggleListener {
    final AirspaceListDialog dialog;

    public ActivatedOnlyToggleHandler(AirspaceListDialog dialog) {
        this.dialog = dialog;
    }

    public void onToggled(boolean newState) {
        AirspaceSettings filter = RouteAirspaceScanner.loadFilterPrefs(dialog.getContext());
        filter.setActivatedOnly(newState);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).edit();
        filter.save(editor);
        editor.apply();
        // The listener is optional; when one is set it is cast to AirspaceLoadCallback, so it must
        // implement that interface.
        if (AirspaceListDialog.getFilterListener(dialog) != null) {
            ((AirspaceLoadCallback) AirspaceListDialog.getFilterListener(dialog)).onDialogReady(dialog);
        }

    }
}
