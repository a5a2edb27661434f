/*
 * Handles the result of the approach settings dialog by writing the new descent angle and
 * threshold crossing altitude into the chosen item, then handing it back to the list in serialized
 * form.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ApproachSettingsCallback;
import geo.NavItem;

public final class ApproachSettingsListener implements ApproachSettingsCallback
{
    final NavItemList list;

    public ApproachSettingsListener(NavItemList list)
    {
        this.list = list;
    }

    @Override
    public final void onApproachSettingsSaved(NavItem navItem, float newDescentAngle, float newThrCrossAltitude)
    {
        navItem.descentAngle = newDescentAngle;
        navItem.thrCrossAltitude = newThrCrossAltitude;
        // itemType is reset to 0 before serializing, so the text sent back carries that type and
        // the item's own itemId.
        navItem.itemType = 0;
        String item = navItem.serialize();
        list.finishWithNavItem(navItem.itemId, item, false);
    }
}
