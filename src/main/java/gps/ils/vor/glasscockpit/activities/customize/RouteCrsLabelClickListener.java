/*
 * Click handler that opens CustomizeLinesFragment.showRouteLabelChoice with 3; the Dist, Time and
 * Fuel listeners differ only in passing 0, 1 and 2.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Mode button; shows the route label choice.
 */
public final class RouteCrsLabelClickListener implements View.OnClickListener {
    final CustomizeLinesFragment owner;

    public RouteCrsLabelClickListener(CustomizeLinesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Mode 3 selects which route label choice is shown.
        CustomizeLinesFragment.showRouteLabelChoice(owner, 3);
    }
}
