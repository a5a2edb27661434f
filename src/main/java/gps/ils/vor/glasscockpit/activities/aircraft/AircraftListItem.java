/*
 * Holds one row of the aircraft list: its Aircraft, selection and highlight flags that both start
 * false, and an item type that starts at 1.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraft.Aircraft;

@SuppressWarnings("all")
public final class AircraftListItem
{

    public AircraftListItem(Aircraft aircraftref)
    {
        isSelected = false;
        isHighlighted = false;
        itemType = 1;
        aircraft = aircraftref;
    }

    public boolean isSelected;
    public boolean isHighlighted;
    public int itemType;
    public Aircraft aircraft;
}
