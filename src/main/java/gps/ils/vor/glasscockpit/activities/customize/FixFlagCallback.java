/*
 * Callback type that sets the fix flag on a NavItemFilter.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public interface FixFlagCallback {
    void setFix(NavItemFilter navItemFilter, boolean fix);
}
