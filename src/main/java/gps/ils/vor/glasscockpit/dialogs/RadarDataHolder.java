package gps.ils.vor.glasscockpit.dialogs;

/** Holds a radar header and its radar object. */
public class RadarDataHolder implements MenuMarker {
    /**
     * The header always starts as a new instance; radarObject stays null until it is set.
     */
    public gps.ils.vor.glasscockpit.tools.InfoMessageHeader header = new gps.ils.vor.glasscockpit.tools.InfoMessageHeader();
    public gps.ils.vor.glasscockpit.data.radar.RadarObject radarObject = null;
}
