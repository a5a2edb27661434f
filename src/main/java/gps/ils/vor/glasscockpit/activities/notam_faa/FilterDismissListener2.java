package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * Listener that holds the filter activity but does nothing when the action fires.
 */
public final class FilterDismissListener2 implements ActionListener2
{
    final NotamFaaListFilterActivity filterActivity;

    public FilterDismissListener2( NotamFaaListFilterActivity f )
    {
        filterActivity = f;
    }

    @Override
    public final void onAction()
    {
    }
}
