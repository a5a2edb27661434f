/*
 * Plain record for one elevation tile: its source file, two file names, size, a status code and
 * whole-degree latitude and longitude bounds.
 */
package gps.ils.vor.glasscockpit.data.elev;

import java.io.File;

public class ElevTile {
    public File     importedFile;
    public String    fileNameSrtm    = "";
    public String    fileNameNew     = "";
    public long      size;
    public int       status;
    public int latitudeFrom;  // Signed !!!
    public int latitudeTo;
    public int longitudeFrom;
    public int longitudeTo;
}
