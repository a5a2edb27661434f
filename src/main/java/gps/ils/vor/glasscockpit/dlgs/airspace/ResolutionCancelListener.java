/*
 * ActionCallback2 implementation that keeps a reference to its AirspaceFilterDialog and does no
 * work when onAction is invoked.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ResolutionCancelListener implements ActionCallback2
{
    final AirspaceFilterDialog dialog;

    public ResolutionCancelListener(AirspaceFilterDialog dlg)
    {
        dialog = dlg;
    }

    @Override
    public void onAction()
    {
        // nothing to do
    }
}
