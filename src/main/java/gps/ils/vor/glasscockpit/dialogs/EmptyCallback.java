/*
 * Supplies an action callback whose onAction does nothing, bound to a route-leg altitude dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class EmptyCallback implements ActionCallback2
{
	public EmptyCallback(RouteLegAltitudeDialog dlg)
	{
		outer_ = dlg;
	}

	final RouteLegAltitudeDialog outer_;

	@Override
	public void onAction()
	{
	}
}
