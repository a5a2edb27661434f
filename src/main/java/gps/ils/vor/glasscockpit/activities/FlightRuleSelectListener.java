/*
 * Listener for the holding pattern editor's flight rule picker: on each selection it shows the
 * name NavItem gives for that index on the flight rule button.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import geo.NavItem;

public final class FlightRuleSelectListener implements RangeListener {
  final HoldingPatternEdit editor;

  public FlightRuleSelectListener(HoldingPatternEdit holdingPatternEdit) {
		editor = holdingPatternEdit;
	}

	@Override
	public void onRangeChanged(int selectedIndex, int indexDeprecated) {
		final Button flightRuleButton = (Button)editor.findViewById(R.id.flightRuleSelect);
		flightRuleButton.setText(NavItem.flightRuleName(selectedIndex));
	}
}
