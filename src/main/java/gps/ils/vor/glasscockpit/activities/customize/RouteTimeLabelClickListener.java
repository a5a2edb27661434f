/*
 * Click handler that forwards to CustomizeLinesFragment.showRouteLabelChoice with the fixed value
 * 1; it keeps only the fragment reference that call needs.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class RouteTimeLabelClickListener implements View.OnClickListener {
	final CustomizeLinesFragment owner;

	public RouteTimeLabelClickListener(CustomizeLinesFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// Option 1 selects the first route label slot.
		CustomizeLinesFragment.showRouteLabelChoice(owner, 1);
	}
}
