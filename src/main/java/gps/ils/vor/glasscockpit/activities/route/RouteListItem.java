package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.data.route.SavedRoute;

/**
 * One item of the route list.
 * Stores item type and if the item is currently selected by the user 
 * All properties are public for easier access
 */
public final class RouteListItem
{
    /**
     * One entry of the route list. The fields are public and mutable.
     */
    public int itemType;
    /**
     * Holds a SavedRoute when built with the two-argument constructor. Otherwise it is null until
     * set.
     */
    public Object data; // Data specific to the item type
    public boolean isSelected = false;
    public boolean isHighlighted = false;

    public RouteListItem(int type, SavedRoute rt)
    {
        itemType = type;
        data = rt;
    }

    // Default constructor
    public RouteListItem()
    {
    }
}
