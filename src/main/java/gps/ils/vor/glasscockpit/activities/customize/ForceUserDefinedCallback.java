/*
 * Flag setter that copies the given boolean into the forceUserDefined field of whichever
 * navigation item filter it is handed.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class ForceUserDefinedCallback implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;

    public ForceUserDefinedCallback(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setFix(NavItemFilter navItemFilter, boolean fix) {
        navItemFilter.forceUserDefined = fix;
    }
}
