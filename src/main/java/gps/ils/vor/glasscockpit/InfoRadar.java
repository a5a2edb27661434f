/*
 * Wraps one radar target as a queued info message, pairing the RadarObject with a MsgHeader that
 * the engine reads to order, time and sound it.
 */
package gps.ils.vor.glasscockpit;

import gps.ils.vor.glasscockpit.data.RadarObject;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

class InfoRadar implements InfoInterface {
    /**
     * General purpose message header
     */
    public MsgHeader mHeader = new MsgHeader();

    /**
     * Radar object
     */
    public RadarObject mRadarObject = null;

    public InfoRadar() {
    }

    /**
     * Fill the message with parameters
     */
    public void FillMessage(RadarObject ro, long duration, int priority, int infoType, boolean sound) {
        mHeader.SetPriority(priority);
        mHeader.mDuration = duration;
        mHeader.mInfoType = infoType;
        mHeader.mSound = sound;
        // Keeps the caller's RadarObject reference itself; no copy is made here.
        mRadarObject = ro;
    }

    @Override
    public InfoInterface clone(InfoInterface ii) {
        return null;
    }
}
