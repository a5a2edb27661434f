/*
 * FixFlagCallback that sets the ndb flag of the given NavItemFilter to the selected state; the
 * fragment is only stored.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class NdbToggleListener implements FixFlagCallback {
    final ObjectsCustomizeFragment fragment;

    public NdbToggleListener(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setFix(NavItemFilter filter, boolean isSelected) {
        filter.ndb = isSelected;
    }
}
