package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItem;

/** Told by ApproachDialog the glide slope angle and threshold crossing height (feet) the user saved for an item. */
public interface ApproachSettingsCallback {
    /**
     * navItem is the item the two saved values belong to.
     */
    void onApproachSettingsSaved(NavItem navItem, float newDescentAngle, float newThrCrossAltitude);
}
