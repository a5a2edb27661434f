/*
 * Describes one elevation tile file: integer longitude and latitude bounds, a status, source and
 * new file names, the imported file and its size.
 */
package gps.ils.vor.glasscockpit.data.elev;

import java.io.File;

public class ElevationFileInfo {
	public int longitudeFrom;
	public int longitudeTo;
	public int latitudeFrom;
	public int latitudeTo;
	
	public int status;
	public String fileNameSrtm = "";
	public String fileNameNew = "";
	public File importedFile;
	public long size;             // File size
}
