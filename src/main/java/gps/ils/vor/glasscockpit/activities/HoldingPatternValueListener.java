package gps.ils.vor.glasscockpit.activities;

import android.widget.Button;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * User changed a holding pattern detail - detail number
 */
public final class HoldingPatternValueListener implements RangeListener {

    /**
     * Owner holding pattern edit activity
     */
    final HoldingPatternEdit owner;

    public HoldingPatternValueListener(HoldingPatternEdit owner) {
        this.owner = owner;
    }

    /**
     * User changed a holding pattern detail - detail number
     * @param value New detail number
     * @param id View id
     */
    @Override
    public final void onRangeChanged(int value, int id){
        // The id argument is not consulted; the detail button is looked up by its fixed id on
        // every change, and its text comes from getDetailName with 50 and the new value.
        Button b = (Button) owner.findViewById(R.id.detail);
        b.setText(NavItem.getDetailName(50, value));
    }
}
