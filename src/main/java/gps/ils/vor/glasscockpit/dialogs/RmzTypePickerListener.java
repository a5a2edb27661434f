/*
 * Click handler for VhfPriorityDialog; getRmz is evaluated at click time and passed to
 * showTypePicker, whichever view was clicked.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Opens the type picker with the dialog's current rmz value each time it is clicked.
 */
public final class RmzTypePickerListener implements View.OnClickListener
{
	public RmzTypePickerListener(VhfPriorityDialog dlg)
	{
		outer_ = dlg;
	}

	final VhfPriorityDialog outer_;

	@Override
	public void onClick(View v)
	{
		VhfPriorityDialog.showTypePicker(outer_, VhfPriorityDialog.getRmz(outer_));
	}
}
