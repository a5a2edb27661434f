package gps.ils.vor.glasscockpit;

/**
 * Interface for dynamic copy
 */
interface InfoInterface {
    /**
     * Every implementation shown here returns null.
     */
    InfoInterface clone(InfoInterface ii);
}
