/*
 * Sends the title bar's back button to the editor's cancel handler and its right button to save,
 * passing null in place of a view.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class EditActionListener implements TitleBarActions
{
	final LogbookEdit logbookEdit;

	public EditActionListener(LogbookEdit editor)
	{
		this.logbookEdit = editor;
	}

	@Override
	public final void onBackClick()
	{
		logbookEdit.onCancelPressed(null);
	}

	@Override
	public final void onRightClick()
	{
		logbookEdit.onSavePressed(null);
	}
}
