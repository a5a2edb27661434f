/*
 * Forwards a dialog cancel to the wizard listener at most once, using a finished flag kept on the
 * start-route dialog, so later or repeated cancels are ignored.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener
{
    public CancelListener(StartRouteNavigationDialog dlg, WizardListener listener)
	{
		outer_ = dlg;
		this.listener = listener;
	}

	final StartRouteNavigationDialog outer_;
	final WizardListener listener;

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (StartRouteNavigationDialog.isFinished(outer_))
			return;
		// The flag is set before the listener runs, so a cancel raised from inside onCancel
		// returns early.
		StartRouteNavigationDialog.markFinished(outer_);
		
		listener.onCancel();
	}
}
