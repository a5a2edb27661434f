/*
 * A FixFlagCallback that sets the loc flag of a NavItemFilter to the given value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class LocFlagSetter implements FixFlagCallback {
	final ObjectsCustomizeFragment owner;

	public LocFlagSetter(ObjectsCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override public final void setFix(NavItemFilter filter, boolean val) {
		filter.loc = val;
	}
}
