/*
 * Same as SetActiveAtisAction except that the last argument to sendRadioCommand is false. The
 * array is read by reference each time the action fires.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;

/**
 * Sends the station at index 1 to the radio. Nothing is sent when that slot is null.
 */
public final class SetStandbyAtisAction implements ActionCallback2
{
	public SetStandbyAtisAction(InfoDialog dlg, VhfStation[] vhfs)
	{
		outer_ = dlg;
		this.vhfs = vhfs;
	}

	final InfoDialog outer_;
	final VhfStation[] vhfs;

	@Override
	public void onAction()
	{
		if (vhfs[1] == null) return;
		
		// A new controller per call, so nothing carries over between actions.
		GarminRadioController grc = new GarminRadioController();
		// The dialog's context must be an Activity, or this cast fails.
		grc.sendRadioCommand((Activity)InfoDialog.getDialogContext(outer_), vhfs[1], false);
	}
}
