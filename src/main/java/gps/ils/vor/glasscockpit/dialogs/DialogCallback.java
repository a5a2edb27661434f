/*
 * Handles title-bar actions for the point-info dialog: back dismisses it and ignores any
 * exception, and the right action opens the airspace dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DialogCallback implements TitleBarActions
{
	public DialogCallback(PointInfoDialog dlg)
	{
		outer_ = dlg;
	}

	final PointInfoDialog outer_;

	@Override
	public void onBackClick()
	{
		try
		{
			outer_.dismiss();
		}
		catch (Exception e)
		{	}
	}

	@Override
	public void onRightClick()
	{
		outer_.showAirspaceDialog();
	}
}
