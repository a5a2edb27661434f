/*
 * Handles title-bar actions for the DME alert dialog: back dismisses it and ignores any exception,
 * while the right action does nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class DismissCallback implements TitleBarActions
{
    public DismissCallback(DmeAlertDialog dlg)
	{
		outer_ = dlg;
	}

	final DmeAlertDialog outer_;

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
	}
}
