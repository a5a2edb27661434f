package gps.ils.vor.glasscockpit.data;

import java.io.File;

// This class is used for holding data about imported elevation tiles.
public class ElevTile
{
	/**
	 * SRTM tile name. In the example, the latitude and longitude digits encode the tile origin.
	 */
	public String fileNameSrtm;      // Path to file which corresponds with this item, like "N51E06.hgt"
	public String fileNameNew;       // Path to newly created file
	public int latitudeFrom;			//lat and lon limits
	public int latitudeTo;
	public int longitudeFrom;
	public int longitudeTo;
	/**
	 * Size of the file in bytes.
	 */
	public long size;                // File size in bytes
	public int status;				// Status of import
	public File importedFile;		// Imported file

	public ElevTile()
	{
		fileNameSrtm = "";
		fileNameNew = "";
	}
}
