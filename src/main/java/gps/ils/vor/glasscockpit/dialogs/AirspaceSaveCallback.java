/*
 * Saves airspace settings to SharedPreferences when the apply action fires, then refreshes the
 * owning dialog's airspace view.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceApplyListener;

public final class AirspaceSaveCallback implements AirspaceApplyListener {
    final PointInfoDialog owner;
    final SharedPreferences prefs;
    /**
     * Shared array; only element 0 is read, at onAction time, so it must be filled before then.
     */
    final AirspaceSettings[] settings;

    public AirspaceSaveCallback(PointInfoDialog pointInfoDialog, SharedPreferences sp, AirspaceSettings[] as) {
        owner = pointInfoDialog;
        prefs = sp;
        settings = as;
    }

    @Override
    public final void onAction() {
        SharedPreferences.Editor spe = prefs.edit();
        settings[0].save(spe);
        spe.apply();
        owner.updateAirspaceView();
    }
}
