/*
 * Stores the chosen apply-altitude index in RouteWptEdit and shows the matching label from items
 * on the applyAlt button.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Apply altitude dropdown selected
public final class ApplyAltSelectListener implements RangeListener
{
    final String[] items;
    final RouteWptEdit routeWptEdit;

    public ApplyAltSelectListener(RouteWptEdit routeWptEdit, String[] items)
    {
        this.routeWptEdit = routeWptEdit;
        this.items = items;
    }
    @Override
    public void onRangeChanged(int newValue, int maximum)
    {
        // The raw index is stored. The label lookup that follows needs newValue within items, and
        // maximum is not used.
        RouteWptEdit.setApplyAlt(routeWptEdit, newValue);
        ((Button) routeWptEdit.findViewById(R.id.applyAlt)).setText(items[newValue]);
    }
}
