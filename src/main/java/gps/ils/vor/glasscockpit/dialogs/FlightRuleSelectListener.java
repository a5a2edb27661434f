/*
 * Range callback that writes NavItem's flight rule name for the first argument onto the edit
 * dialog's flight rule button; the second argument is ignored.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import geo.NavItem;

public final class FlightRuleSelectListener implements RangeListener {
	
	final EditNavItemDialog dialog;
	
	public FlightRuleSelectListener(EditNavItemDialog editNavItemDialog) {
		
		dialog = editNavItemDialog;
	}

	@Override
	public final void onRangeChanged(int pMonth, int pDay) {
		((Button) dialog.findViewById(R.id.flightRuleSelect)).setText(NavItem.flightRuleName(pMonth));
	}
}
