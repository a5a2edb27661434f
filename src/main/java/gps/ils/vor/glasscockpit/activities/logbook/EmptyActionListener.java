/*
 * Dialog callback whose action does nothing; the editor it keeps is never read here.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class EmptyActionListener implements ActionCallback2
{
	final LogbookEdit logbookEdit;

	public EmptyActionListener(LogbookEdit editor)
	{
		this.logbookEdit = editor;
	}

	@Override
	public final void onAction()
	{
	}
}
