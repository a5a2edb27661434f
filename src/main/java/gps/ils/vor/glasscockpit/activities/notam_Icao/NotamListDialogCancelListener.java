/*
 * Cancel action for a NOTAM list dialog that does nothing. Dismissing the dialog leaves the list
 * and the database as they were.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NotamListDialogCancelListener implements ActionListener2
{
	final NotamList owner;
	public NotamListDialogCancelListener(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onAction() {}
}
