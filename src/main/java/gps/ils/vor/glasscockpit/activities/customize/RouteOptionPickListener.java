/*
 * Writes the lower value of a range picker's choice into one of the pager's four route label
 * settings, then relabels the button with id buttonId using the text for that value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Stores a chosen display option for one route leg label field, selected by which: 0 distances,
 * 1 times, 2 fuel, 3 course.
 */
public final class RouteOptionPickListener implements RangeListener {
    final CustomizeLinesFragment owner;
    final int which;
    final ScreenCustomizePager pager;
    final int buttonId;

    public RouteOptionPickListener(CustomizeLinesFragment owner, int which, ScreenCustomizePager pager, int buttonId) {
        this.owner = owner;
        this.which = which;
        this.pager = pager;
        this.buttonId = buttonId;
    }

    @Override
    public final void onRangeChanged(int min, int max) {
        // Only min is used. A which outside 0 to 3 stores nothing, but the button label is still
        // updated.
        switch (which) {
            case 0:
                pager.showRouteDistances = min;
                break;
            case 1:
                pager.showRouteTimes = min;
                break;
            case 2:
                pager.showRouteFuel = min;
                break;
            case 3:
                pager.showRouteCrs = min;
                break;
            default:
                break;
        }
        // For example, which 1 with min 2 sets showRouteTimes to 2, and the button shows
        // getRouteLabelText(2).
        CustomizeLinesFragment f = owner;
        ((Button) CustomizeLinesFragment.getRoot(f).findViewById(buttonId)).setText(f.getRouteLabelText(min));
    }
}
