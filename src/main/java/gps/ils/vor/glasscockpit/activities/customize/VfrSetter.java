/*
 * Writes the given value into a NavItemFilter's vfr flag, serving as the FixFlagCallback for the
 * VFR option.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class VfrSetter implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;

    public VfrSetter(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setFix(NavItemFilter filter, boolean val) {
        filter.vfr = val;
    }
}
