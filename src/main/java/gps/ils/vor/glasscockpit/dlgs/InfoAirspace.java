package gps.ils.vor.glasscockpit.dlgs;

import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

/**
 * Class to hold airspace warning information
 *
 */
class InfoAirspace implements InfoInterface
{
    /**
     * This class holds airspace warning information.
     */
    public MsgHeader header;        // Common message header
    public AirspaceWarningItem airspace; // Item to hold airspace warning information

    InfoAirspace()
    {
        header = new MsgHeader();
        airspace = null;
    }

    /**
     * Set information fields in the message
     * @param air Airspace warning item
     * @param duration Duration of the message in milliseconds
     * @param priority Priority of the message
     */
    public void FillMessage(AirspaceWarningItem air, long duration, int priority, int infoType, boolean sound)
    {
        // The header fields are overwritten each time, so one instance can be refilled.
        header.SetPriority(priority);
        header.duration = duration;
        header.infoType = infoType;
        header.sound = sound;

        airspace = air;
    }

    /**
     * Clone this item
     * @param info New data to fill the object
     * @return Always null
     */
    public InfoInterface clone(InfoInterface info)
    {
        // This returns null and never makes a copy.
        return null;
    }
}
