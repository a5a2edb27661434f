/*
 * Implements FixFlagCallback so a caller can set the METAR flag of any NavItemFilter through the
 * common setFix call.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

/** Callback that sets the METAR flag on a NavItemFilter. */
public final class MetarFlagSetter implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;
    public MetarFlagSetter(ObjectsCustomizeFragment fragment) { this.fragment = fragment; }
    /**
     * Writes the metar field of the filter it is given; this class never touches marker.
     */
    @Override public void setFix(NavItemFilter filter, boolean value) {
        filter.metar = value;
    }
}
