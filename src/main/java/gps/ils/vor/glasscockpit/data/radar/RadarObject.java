/*
 * Carries one traffic target as shown by the radar, whether built from a virtual radar reply or
 * from an external TrafficTarget. Unset numeric fields hold -1000000, which InternalRadar's speed
 * filter checks for. copy gives RadarRadarMerger independent objects, so later changes to the
 * sources don't reach the merged list.
 */
package gps.ils.vor.glasscockpit.data.radar;

import gps.ils.vor.glasscockpit.externaldata.TrafficTarget;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class RadarObject
{
    public static final int NOT_SPECIFIED=0;
    public static final int VIRTUAL_RADAR=1;
    public static final int GDL90=2;

    public String groupName="";
    public String callSign="";
    public String description="";
    public String designation="";
    public int source=NOT_SPECIFIED; // NOT_SPECIFIED, VIRTUAL_RADAR, GDL90, ..
    /**
     * -1000000 marks a value as unknown; InternalRadar keeps planes whose gs_kmh still holds it.
     */
    public float latitude=-1000000;
    public float longitude=-1000000;
    public float altitude_m=-1000000;
    public float gs_kmh=-1000000;
    public float vs_ms=-1000000;
    public float trk_true=-1000000;
    /**
     * Seconds; the TrafficTarget constructor divides milliseconds by 1000 with integer division,
     * so 12345 ms becomes 12.
     */
    public long time=0; // seconds
    public boolean airborne=false;
    public int xpdr_address=0;
    public int emitter=0;

    /**
     * Not set by either constructor or by copy, so every new object starts at the sentinel.
     */
    public double distance_m = -1000000;


    public RadarObject()
        {
        }

    public RadarObject(TrafficTarget origin)
        {
        groupName="";
        callSign=origin.callSign;
        description="";
        // The same value as InternalRadar.UNKNOWN_DESIGNATOR, since TrafficTarget supplies no type
        // designator here.
        designation="ZZZZ";
        source=origin.source;
        latitude=(float)origin.latitude;
        longitude=(float)origin.longitude;
        altitude_m= UnitConverter.convertAltitude(origin.altitudeFeet, 0, 1);
        gs_kmh=UnitConverter.convertSpeedBasic(origin.speedKt, 0, 1);
        // TrafficTarget gives no vertical speed here, so it stays unknown.
        vs_ms=-1000000;
        trk_true=(float)origin.getBestHeading();
        time=origin.timeStampMilis/1000;
        airborne=origin.airborne;
        xpdr_address=origin.address;
        emitter=origin.emitter;
        }

    /**
     * Copies every field except distance_m, which stays at the sentinel in the copy.
     */
    public static RadarObject copy(RadarObject original)
        {
        RadarObject n = new RadarObject();
        n.groupName=original.groupName;
        n.callSign=original.callSign;
        n.description=original.description;
        n.designation=original.designation;
        n.source=original.source;
        n.latitude=original.latitude;
        n.longitude=original.longitude;
        n.altitude_m=original.altitude_m;
        n.gs_kmh=original.gs_kmh;
        n.vs_ms=original.vs_ms;
        n.trk_true=original.trk_true;
        n.time=original.time;
        n.airborne=original.airborne;
        n.xpdr_address=original.xpdr_address;
        n.emitter=original.emitter;
        return n;
        }

    /** Short label of the source, as the radar lists show it: "FIF", "GDL", or empty. */
    public String getSourceName()
    {
        return source == VIRTUAL_RADAR ? "FIF" : source == GDL90 ? "GDL" : "";
    }
}
