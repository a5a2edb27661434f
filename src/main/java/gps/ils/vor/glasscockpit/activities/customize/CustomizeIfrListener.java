/*
 * Sets the ifr flag of the NavItemFilter it is given to the passed value, acting as a
 * FixFlagCallback that keeps the ObjectsCustomizeFragment it was built with.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;

public final class CustomizeIfrListener implements FixFlagCallback {

   final ObjectsCustomizeFragment fragment;



   /* ---------- Constructor ---------- */

   public CustomizeIfrListener(ObjectsCustomizeFragment f) {
      fragment = f;
   }



   @Override
   public final void setFix(NavItemFilter f, boolean fix) {
      f.ifr = fix;
   }
}
