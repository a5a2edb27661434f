/*
 * Supplies an ActionListener2 whose onAction body is empty, so firing it leaves the filter
 * activity and all of its state exactly as they were.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Listener that holds the filter activity but does nothing when the action fires.
 */
public final class FilterDeleteCancelListener implements ActionListener2
{
    final NotamFaaListFilterActivity filterActivity;

    public FilterDeleteCancelListener( NotamFaaListFilterActivity f )
    {
        filterActivity = f;
    }

    @Override
    public final void onAction()
    {
    }
}
