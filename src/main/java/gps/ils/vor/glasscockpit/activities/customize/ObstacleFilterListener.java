/*
 * A FixFlagCallback that sets or clears only the obstacle flag of the NavItemFilter it is given,
 * leaving the filter's other fields untouched.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class ObstacleFilterListener implements FixFlagCallback {
    final ObjectsCustomizeFragment owner;

    public ObstacleFilterListener(ObjectsCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void setFix(NavItemFilter filter, boolean set) {
        filter.obst = set;
    }
}
