/*
 * Handles the title-bar buttons of the aircraft edit pager. Back closes the keyboard and finishes
 * the pager. The right button saves the aircraft and returns the result.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class AircraftEditPagerListener implements TitleBarActions {
    private final AircraftEditPager outer;

    public AircraftEditPagerListener(AircraftEditPager outerInstance) { outer = outerInstance; }

    @Override
    public void onBackClick() {
        // Set result
        outer.closeKeyboardAndFinish();
    }

    @Override
    public void onRightClick() {
        // Validate FPL part
        AircraftEditPagerAdapter pagerAdapter = AircraftEditPager.getPagerAdapter(outer);
        // Saving is tried only when the adapter reports every page complete. The result is
        // returned only if saveAircraft reports success. Otherwise the pager stays open.
        if (pagerAdapter.isComplete())
            // Save all data and return the result if saving succeeded
            if (AircraftEditPager.saveAircraft(outer))
                AircraftEditPager.returnResult(outer);
    }
}
