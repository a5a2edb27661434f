/*
 * FixFlagCallback that writes the flag straight into the given NavItemFilter. The stored fragment
 * is not consulted.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class FixChangeListener implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;

    public FixChangeListener(ObjectsCustomizeFragment objectsCustomizeFragment) {
        this.fragment = objectsCustomizeFragment;
    }

    @Override
    public final void setFix(NavItemFilter navItemFilter, boolean fix) {
        // Mutates the caller's filter object in place and returns nothing.
        navItemFilter.fix = fix;
    }
}
