/*
 * Persists the first airspace settings entry when an apply action fires. It then refreshes the
 * dialog's AUP row to match that entry's activated-only flag and hands the dialog to its filter
 * listener, if one is set.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceLoadCallback;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;
import gps.ils.vor.glasscockpit.views.AupInfoView;

public final class AupSettingsListener implements AirspaceApplyListener {
    final SharedPreferences prefs;
    final AirspaceListDialog dialog;
    /**
     * Only index 0 is read, so the array must hold at least one element when onAction runs.
     */
    final AirspaceSettings[] settings;
    public AupSettingsListener(AirspaceListDialog dialog, SharedPreferences prefs,
    AirspaceSettings[] settings) {
        this.prefs = prefs;
        this.dialog = dialog;
        this.settings = settings;
    }

    @Override
    public void onAction() {
        SharedPreferences.Editor ed = prefs.edit();
        settings[0].save(ed);
        // apply() commits asynchronously, so the row update below does not wait for the write to
        // reach storage.
        ed.apply();
        AupInfoView aupRow = dialog.findViewById(R.id.aupRow);
        aupRow.setActivatedOnly(settings[0].isRestrictedActivatedOnly());

        // Notify the dialog's filter listener
        if (AirspaceListDialog.getFilterListener(dialog) != null) {
            // The filter listener is cast without a check, so it must implement
            // AirspaceLoadCallback or this throws ClassCastException.
            AirspaceLoadCallback loadCallback = (AirspaceLoadCallback) AirspaceListDialog.getFilterListener(dialog);
            loadCallback.onDialogReady(dialog);
        }
    }
}
