/*
 * Dialog callback that does nothing when its action fires; the list it stores is not read here.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NoOpDialogListener implements ActionCallback2
{
	final LogbookList logbookList;

	public NoOpDialogListener(LogbookList list)
	{
		logbookList = list;
	}

	@Override public final void onAction()
	{
	}
}
