/*
 * Empty action for a NOTAM list dialog. Choosing it changes nothing on the list screen.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NotamListEmptyDialogListener implements ActionCallback2
{
	final NotamList owner;
	public NotamListEmptyDialogListener(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onAction() {}
}
