/*
 * Range listener for VhfEditDialog that puts the station type's abbreviation, looked up by the
 * filtered index, on the dialog's VHF type button.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.VhfStation;

public final class VhfTypeSelectionListener implements RangeListener {
    final VhfEditDialog outer;

	public VhfTypeSelectionListener(VhfEditDialog dialog) {
        this.outer = dialog;
    }

	@Override
	public final void onRangeChanged(int indexFiltered, int indexTrue) {
        ((Button)this.outer.findViewById(R.id.vhftypebutton)).setText(VhfStation.getAbbreviation(indexFiltered));
    }
}
