/*
 * Forwards the index picked in a range dialog to NavItemEdit.setFlightRule, passing newTo as the
 * rule and ignoring newFrom.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NavItemEditSelectListener implements RangeListener
{
    final NavItemEdit edit;

    public NavItemEditSelectListener(NavItemEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public final void onRangeChanged(int newTo, int newFrom)
    {
        edit.setFlightRule(newTo);
    }
}
