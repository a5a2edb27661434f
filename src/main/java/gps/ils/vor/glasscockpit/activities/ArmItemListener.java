/*
 * Reads the value, unit choice and checkbox state from a radio-row dialog and applies them as
 * route altitudes. It then stores the value, the choice and the checkbox in preferences.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.RadioRowState;
import gps.ils.vor.glasscockpit.dialogs.ValueResultCallback;

/** Applies the altitude entered in the dialog to the route */
public final class ArmItemListener implements ValueResultCallback {

    final FIFActivity fifActivity;

    public ArmItemListener(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }

    @Override
    public final void onResult(RadioRowState state) {

        try {
        	// A blank or non-numeric value1 throws NumberFormatException, which skips applying and
        	// saving and shows the error toast instead.
        	float value = Float.valueOf(state.value1);

			int order = state.radioOrder;

			// A negative radioOrder means no radio choice, so the unit stays 0 instead of indexing
			// the rounding table.
			int unit = 0;
			if (order >= 0)
				unit = AirspaceItem.getAltRoundValues()[order];

			// The checkbox state is passed as the only-raise flag here and is also stored under
			// RouteEdit.onlyRaiseAltitude below.
			FIFActivity.applyAltitudes(fifActivity, value, unit, state.checkBoxChecked);

			// Save new altitude
			FIFActivity.saveAltitudePrefs(fifActivity, value, order);

			// Only raise altitude
			PreferenceManager.getDefaultSharedPreferences(fifActivity).edit()
					.putBoolean("RouteEdit.onlyRaiseAltitude", state.checkBoxChecked).commit();

		} catch (NumberFormatException e) {
        	InfoDialogManager.showToast(Toast.LENGTH_LONG, fifActivity,
					fifActivity.getString(R.string.error_MissingOrBadValue));
		}
    }
}
