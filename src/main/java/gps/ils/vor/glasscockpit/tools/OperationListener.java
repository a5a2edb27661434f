/*
 * Callback receiving a wind calculation result, a picked altitude and two flags.
 */
package gps.ils.vor.glasscockpit.tools;

public interface OperationListener
{
    void onFinished( RouteWindCalculator.WindResult result, int pickedAltM, boolean isLongRoute, boolean allowRecalculate );
}
