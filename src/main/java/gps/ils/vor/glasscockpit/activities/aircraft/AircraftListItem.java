package gps.ils.vor.glasscockpit.activities.aircraft;

import aircraftdata.AircraftRef;

@SuppressWarnings("all")
public final class AircraftListItem
{

    public AircraftListItem(AircraftRef aircraftref)
    {
        isSelected = false;
        isHighlighted = false;
        itemType = 1;
        aircraft = aircraftref;
    }

    public boolean isSelected;
    public boolean isHighlighted;
    public int itemType;
    public AircraftRef aircraft;
}
