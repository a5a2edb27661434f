/*
 * One of four route label click handlers that share CustomizeLinesFragment.showRouteLabelChoice;
 * this one passes 0, and the clicked view is not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Opens the route label choice for index 0.
 */
public final class RouteDistLabelClickListener implements View.OnClickListener {

    final CustomizeLinesFragment owner;

    public RouteDistLabelClickListener(CustomizeLinesFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        CustomizeLinesFragment.showRouteLabelChoice(this.owner, 0);
    }
}
