package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

/** Callback that sets the marker flag on a NavItemFilter. */
public final class MarkerFlagSetter implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;
    public MarkerFlagSetter(ObjectsCustomizeFragment fragment) { this.fragment = fragment; }
    /**
     * Writes marker only; the metar flag is set by MetarFlagSetter.
     */
    @Override public void setFix(NavItemFilter filter, boolean value) {
        filter.marker = value;
    }
}
