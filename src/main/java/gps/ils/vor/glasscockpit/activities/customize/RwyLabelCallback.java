/*
 * Flag setter that writes the given boolean into the rwyLabel field of the navigation item filter
 * passed in.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class RwyLabelCallback implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;

    public RwyLabelCallback(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setFix(NavItemFilter navItemFilter, boolean flag) {
        navItemFilter.rwyLabel = flag;
    }
}
