/*
 * Holds the west, east, north and south limits of an area as package-private fields; nothing
 * checks their order or range.
 */
package gps.ils.vor.glasscockpit.opengl;

public class BoundingBox {

    // ****************************************************************************************************************
    // Members
    // ****************************************************************************************************************
    double west;
    double east;
    double north;
    double south;
}
