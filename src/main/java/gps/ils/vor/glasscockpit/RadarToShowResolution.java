/*
 * Holds a single display flag, mLabel, which starts as true.
 */
package gps.ils.vor.glasscockpit;

    class RadarToShowResolution {
        boolean mLabel = true;
    }
