/*
 * Mutable model of one row in the route editor: a type tag, an id drawn from a static counter, an
 * optional waypoint, an order number and selection and highlight flags.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.Waypoint;

// Represents route item. May refer to a route waypoint
//
public final class RouteEditItem {

    /**
     * Both constructors take the next value of the shared static counter, so ids rise 1, 2, 3
     * across all items; the counter is not synchronized.
     */
    public RouteEditItem() {
        // The no-argument form is tagged ALTN_CAPTION and leaves routeWpt null.
        itemType = RouteEditAdapter.ALTN_CAPTION;
        // Both constructors draw from one counter, so after a waypoint item takes id 1 and this
        // form takes id 2, the next item of either kind gets 3.
        ++lastUsedId;
        id = lastUsedId;
    }

    public RouteEditItem(Waypoint routeWpt) {
        itemType = RouteEditAdapter.ROUTE_WPT;
        id = ++lastUsedId;
        this.routeWpt = routeWpt;
    }

    public int id = 0;
    public Waypoint routeWpt = null; // Set for waypoint items only, otherwise null
    public int order = 0;

    public boolean isSelected = false;
    public boolean isHighlighted = false;
    public int itemType = 0; // 1 for waypoint items, 2 otherwise

    /**
     * Shared by every instance and never reset while the class stays loaded.
     */
    static private int lastUsedId = 0;

}
