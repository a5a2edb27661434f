package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

/**
 * Sets the VOR flag of a navigation item filter.
 */
public final class VorFilterToggleListener implements FixFlagCallback {
    final ObjectsCustomizeFragment owner;

    public VorFilterToggleListener(ObjectsCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void setFix(NavItemFilter f, boolean s) { f.vor = s; }
}
