package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

/** Callback that sets the marker flag on a NavItemFilter. */
public final class MarkerFlagSetterAlt implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;
    public MarkerFlagSetterAlt(ObjectsCustomizeFragment fragment) { this.fragment = fragment; }
    /**
     * Writes marker only; the metar flag is set by MarkerFlagSetter.
     */
    @Override public void setFix(NavItemFilter filter, boolean value) {
        filter.marker = value;
    }
}
