/*
 * Implements ActionCallback2 with an empty onAction, so invoking it has no effect.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NoOpDialogListener implements ActionCallback2
{
	final RouteManager outer;
	
	public NoOpDialogListener(RouteManager routeManager)
	{
		outer = routeManager;
	}
	
	@Override
	public final void onAction()
	{
	}	
}
