/*
 * A FixFlagCallback that sets the ils flag of a NavItemFilter to the given value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class IlsFlagSetter implements FixFlagCallback {
	final ObjectsCustomizeFragment owner;

	public IlsFlagSetter(ObjectsCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override public final void setFix(NavItemFilter filter, boolean val) {
		filter.ils = val;
	}
}
