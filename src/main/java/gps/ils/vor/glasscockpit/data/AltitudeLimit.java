package gps.ils.vor.glasscockpit.data;

/**
 * An altitude limit of an airspace, AUP or NOTAM: an Altitude (value and type: 0 not defined,
 * 1 MSL, 2 flight level, 3 AGL) that tells whether it is set and compares with another limit.
 */
public class AltitudeLimit extends Altitude
{
    public AltitudeLimit(float alt, int type)
    {
        super(alt, type);
    }

    public final boolean isDefined()
    {
        // Type 0 means "not defined"; the value is then not used.
        return type != 0;
    }

    /** Negative when this limit is lower than other, 0 when equal or not comparable, positive when higher. */
    public final int compareAltitude(AltitudeLimit other)
    {
        // The comparison itself is Altitude.compareTo; this method only narrows the argument type.
        return compareTo(other);
    }
}
