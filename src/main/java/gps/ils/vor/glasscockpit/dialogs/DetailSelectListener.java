/*
 * Puts the detail name for the chosen value and this listener's item type on the detail-select
 * button of an EditNavItemDialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import geo.NavItem;

public final class DetailSelectListener implements RangeListener {
    final EditNavItemDialog editNavItemDialog;
    final int itemType;
    public DetailSelectListener(EditNavItemDialog editNavItemDialog, int itemType) {
        this.editNavItemDialog = editNavItemDialog;
        this.itemType = itemType;
    }

    /**
     * Only the to value is used; from is ignored.
     */
    @Override
    public final void onRangeChanged(int to, int from) {
        ((Button)this.editNavItemDialog.findViewById(R.id.detatilSelect)).setText(NavItem.getDetailName(itemType, to));
    }
}
