/*
 * Stores one altitude value with a type code and orders altitude limits across type codes. The
 * values -100000 and 1000000 are sentinels for an undefined lowest limit and an unlimited one.
 * compareLowerLimit and compareUpperLimit deal with those sentinels first and then call compareTo,
 * which only converts between types 1 and 2.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

public class Altitude {
    public float alt;
    public int type;
    public String typeStr = "";

    public Altitude(float alt, int type) {
        this.alt = alt;
        this.type = type;
        this.typeStr = AirspaceItem.getAltTypeName(type);
    }

    // -100000 marks an undefined (lowest) altitude, 1000000 an unlimited one
    public void check() {
        // A sentinel value drops its type to 0, which compareTo treats as equal to every other
        // type except another type 0.
        if ((alt == -100000.0f) || (alt == 1000000.0f))
            type = 0;
    }

    /**
     * An undefined lower limit sorts below any defined one, and two undefined limits are equal.
     */
    public int compareLowerLimit(Altitude upper) {
        if ((alt == -100000.0f) && (upper.alt == -100000.0f))
            return 0;
        if (alt == -100000.0f)
            return -1;
        if (upper.alt == -100000.0f)
            return 1;
        return compareTo(upper);
    }

    /**
     * The same type compares raw values. Types 1 and 2 are compared after scaling type 2 by 100,
     * so type 2 at 50 becomes 5000 and ranks above type 1 at 4500, returning 1. Any other mix of
     * types returns 0.
     */
    public int compareTo(Altitude a) {
        if (type == a.type) {
            if (alt < a.alt)
                return -1;
            else if (alt > a.alt)
                return 1;
            else
                return 0;
        }

        // type 3 is not comparable with other types
        if ((type == 3) || (a.type == 3))
            return 0;

        // type 2 values are in hundreds of type 1 units
        if ((type == 1) || (type == 2)) {
            if ((a.type == 1) || (a.type == 2)) {
                float thisAlt, otherAlt;
                if (type == 1)
                    thisAlt = alt;
                else
                    thisAlt = 100.0f*alt;

                otherAlt = a.alt;
                if (a.type != 1)
                    otherAlt = 100.0f*otherAlt;

                if (thisAlt < otherAlt)
                    return -1;
                else if (thisAlt > otherAlt)
                    return 1;
                else
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Two unlimited values are equal. A single unlimited value ranks above the other only when
     * compareTo gets to compare the numbers.
     */
    public int compareUpperLimit(Altitude lower) {
        if ((alt == 1000000.0f) && (lower.alt == 1000000.0f))
            return 0;
        return compareTo(lower);
    }

    @Override
    public String toString() {
        return AirspaceItem.getAltTypeName(type) + " " + String.format("%.2f", alt);
    }

    /**
     * True only for types 1, 2 or 3 with a value that is not a sentinel.
     */
    public boolean validate() {
        if ((type != 2) && (type != 1) &&
                (type != 3)) {
            return false;
        }
        if ((alt == -100000.0f) || (alt == 1000000.0f))
            return false;
        return true;
    }
}
