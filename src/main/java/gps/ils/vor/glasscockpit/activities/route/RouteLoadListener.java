/*
 * Receives the end of an auto-wind calculation for RouteEdit and decides whether to drop it,
 * retry, record a failure or apply the winds. A result counts only if its CancelFlag is still the
 * editor's current token. The signature captured when the task started is then compared with the
 * route's present signature.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OperationListener;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;

public final class RouteLoadListener implements OperationListener
{
    final RouteEdit routeEdit;
    final RouteWindCalculator.CancelFlag cancelFlag;
    final String signature;

    public RouteLoadListener(RouteEdit routeEdit, RouteWindCalculator.CancelFlag cancelFlag, String signature)
    {
        this.routeEdit = routeEdit;
        this.cancelFlag = cancelFlag;
        this.signature = signature;
    }

    @Override
    public void onFinished(RouteWindCalculator.WindResult result, int totalCount, boolean success, boolean canceled)
    {
        // Ignore results of a task that is no longer the current one
        if (cancelFlag != RouteEdit.getAutoWindToken(routeEdit))
            return;

        // Token and running signature are cleared before any later early return, so no task stays
        // marked as running past this point.
        RouteEdit.clearAutoWindToken(routeEdit);
        RouteEdit.clearAutoWindRunningSig(routeEdit);

        if (success || routeEdit.isFinishing() || routeEdit.isDestroyed())
            return;

        // The route changed meanwhile, so calculate again
        if (!signature.equals(routeEdit.getRouteSignature()))
        {
            // The route changed while the task ran, so a fresh calculation is scheduled instead of
            // applying old winds.
            routeEdit.scheduleAutoWind();
            return;
        }

        // The announce flag is read and then cleared, so only the first result after it was set
        // can show the toast.
        boolean wasAnnounce = RouteEdit.isAutoWindAnnounce(routeEdit);
        RouteEdit.setAutoWindAnnounce(routeEdit, false);

        // A null result or zero usable legs records this signature as failed and applies nothing.
        if (result == null || result.legsOk == 0)
        {
            RouteEdit.setAutoWindFailedSig(routeEdit, signature);
            return;
        }

        // The applied signature is recorded before applyWindUpdate, even if that call then returns
        // false.
        RouteEdit.setAutoWindAppliedSig(routeEdit, signature);

        if (!RouteEdit.applyWindUpdate(routeEdit, result, false))
            return;

        // The toast needs both the saved announce flag and a true return from markAnnouncedOnce.
        if (wasAnnounce && RouteMapAutoWind.markAnnouncedOnce())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, routeEdit, routeEdit.getString(R.string.routeWind_AddedOnEditStart));
    }
}
