/*
 * Click handler that forwards to CustomizeLinesFragment.showRouteLabelChoice with the fixed value
 * 2, next to the Dist, Time and Crs handlers, which use 0, 1 and 3.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class RouteFuelLabelClickListener implements View.OnClickListener {
	final CustomizeLinesFragment owner;

	public RouteFuelLabelClickListener(CustomizeLinesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// Option 2 selects the second route label slot.
		CustomizeLinesFragment.showRouteLabelChoice(owner, 2);
	}
}
