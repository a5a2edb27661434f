package gps.ils.vor.glasscockpit.dlgs;

import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

/**
 * Class to hold radar object information
 *
 */
class InfoRadar implements InfoInterface
{
    /**
     * This class holds radar object information.
     */
    public MsgHeader header;           // Common message header
    public RadarObject radarObject ;   // Item to hold radar object

    InfoRadar()
    {
        header = new MsgHeader();
        radarObject = null;
    }

    /**
     * Set information fields in the message
     * @param ro Radar object
     * @param duration Duration of the message in milliseconds
     * @param priority Priority of the message
     */
    public void FillMessage(RadarObject ro, long duration, int priority, int infoType, boolean sound)
    {
        // The fields are overwritten on each call, and ro is stored by reference.
        header.SetPriority(priority);
        header.duration = duration;
        header.infoType = infoType;
        header.sound = sound;

        radarObject = ro;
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
