/*
 * Back-press handler, enabled from creation, that ends the edit activity through
 * finishWithResult(0,-1), as the title bar back button does.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

public final class FlightPlanEditBackCallback extends androidx.activity.OnBackPressedCallback
{
    final FlightPlanEditActivity activity;

    public FlightPlanEditBackCallback(FlightPlanEditActivity fp_edit)
    {
        super(true);
        activity=fp_edit;
    }
    @Override
    public final void handleOnBackPressed()
    {
        activity.finishWithResult(0,-1);
    }
}
