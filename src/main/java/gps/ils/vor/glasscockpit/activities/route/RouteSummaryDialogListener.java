/*
 * Forwards title bar clicks to the route summary. Back acts as cancel and the right button as OK,
 * each called with a null argument.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class RouteSummaryDialogListener implements TitleBarActions
{
    final RouteSummary routeSummary;

    public RouteSummaryDialogListener(RouteSummary rSum)
    {
        routeSummary = rSum;
    }

    @Override
    public void onBackClick() { routeSummary.onCancelPressed(null); }

    @Override
    public void onRightClick() { routeSummary.onOkPressed(null); }
}
