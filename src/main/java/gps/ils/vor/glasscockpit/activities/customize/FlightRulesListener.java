/*
 * Writes the given value into a NavItemFilter's flightRulesNotSpec flag, serving as the
 * FixFlagCallback for that option.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class FlightRulesListener implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;

    public FlightRulesListener(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setFix(NavItemFilter filter, boolean val) {
        filter.flightRulesNotSpec = val;
    }
}
