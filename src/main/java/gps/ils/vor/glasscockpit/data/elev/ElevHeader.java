/*
 * Holds the header of an elevation grid: a marker string and format version, longitude and
 * latitude bounds, column and row counts, cell size, four reserved values and a path. The copy
 * constructor copies bounds, grid size, cell size, reserved values and path, but leaves test and
 * version at their defaults.
 */
package gps.ils.vor.glasscockpit.data.elev;

public class ElevHeader {

    /**
     * Marker text that test holds by default in every new header, including copies.
     */
    public static final String FILE_BEGIN = "GPSILSVORElevationData";
    public String       test        = FILE_BEGIN;

    public int          version     = 1;

    public double       longitudeFrom;
    public double       longitudeTo;

    public double       latitudeFrom;
    public double       latitudeTo;

    public int          nCols;
    public int          nRows;

    public double       cellSize;
    public double       Res0;           // Reserved
    public double       Res1;           // Reserved
    public int          Res2;           // Reserved
    public int          Res3;           // Reserved

    public String       Path;

    public ElevHeader() {
    }

    public ElevHeader(ElevHeader c) {
        longitudeFrom   = c.longitudeFrom;
        longitudeTo     = c.longitudeTo;

        latitudeFrom    = c.latitudeFrom;
        latitudeTo      = c.latitudeTo;

        nCols           = c.nCols;
        nRows           = c.nRows;

        cellSize        = c.cellSize;
        Res0            = c.Res0;           // Reserved
        Res1            = c.Res1;           // Reserved
        Res2            = c.Res2;           // Reserved
        Res3            = c.Res3;           // Reserved

        Path            = c.Path;
    }
}
