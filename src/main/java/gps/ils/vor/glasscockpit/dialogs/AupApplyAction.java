/*
 * Saves the first AirspaceSettings entry to shared preferences when an airspace apply action
 * fires. It then copies that entry's restricted-activated-only flag into the AUP row of the
 * position info dialog and asks the activity listener to refresh everything. The settings array is
 * held by reference, so whatever is in element 0 when onAction runs is what gets saved.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FifActivityListener;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;
import gps.ils.vor.glasscockpit.views.AupInfoView;

public final class AupApplyAction implements AirspaceApplyListener {
    final PositionInfoDialog owner;
    final SharedPreferences prefs;
    final AirspaceSettings[] settings;

    public AupApplyAction(PositionInfoDialog owner, SharedPreferences prefs, AirspaceSettings[] settings) {
        this.owner = owner;
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override
    public final void onAction() {
        SharedPreferences.Editor editor = prefs.edit();
        settings[0].save(editor);
        editor.apply();
        AupInfoView aupView = (AupInfoView) owner.findViewById(R.id.aupRow);
        // The null check skips the row update when findViewById finds no aupRow view in the
        // dialog's layout.
        if (aupView != null) aupView.setActivatedOnly(settings[0].isRestrictedActivatedOnly());
        FifActivityListener listener = (FifActivityListener) PositionInfoDialog.getListener(owner);
        if (listener != null) listener.refreshAll();
    }
}
