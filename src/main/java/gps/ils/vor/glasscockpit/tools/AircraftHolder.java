package gps.ils.vor.glasscockpit.tools;

import aircraft.Aircraft;

/**
 * Holds the active aircraft object, set when the aircraft profiles change (Aircraft.notifyChanged).
 */
public class AircraftHolder
{
    private static Aircraft active = null;

    public static void setActive(Aircraft aircraft)
    {
        active = aircraft;
    }

    public static Aircraft getActive()
    {
        return active;
    }
}
