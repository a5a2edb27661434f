package gps.ils.vor.glasscockpit;

//***********************************************************************************************************
// Elevation tile header class, stored in the begin of the file
//***********************************************************************************************************
class ElevHeader {
	public static final String FILE_BEGIN="GPSILSVORElevationData";

	/**
	 * The marker text stored at the beginning of the file, together with the format version below.
	 */
	String test=FILE_BEGIN;                             // file beginning
	int    version =1;                               // Version
	double longitudeFrom;                               // Longitude from
	double longitudeTo;                                 // Longitude to
	double latitudeFrom;                                // Latitude from
	double latitudeTo;                                  // Latitude to
	int    nCols;                                       // Columns count
	int    nRows;                                       // Rows count
	double cellSize;                                    // Size of the cell
	double Res0;                                        // Reserved
	double Res1;                                        // Reserved
	int    Res2;                                        // Reserved
	int    Res3;                                        // Reserved
	String Path;                                        // Path as string



	public ElevHeader() {};

	public ElevHeader(ElevHeader hd) {
		// The copy always takes the current marker and version 1 rather than those of hd. Only the
		// grid extent, the cell data, the reserved fields and the path are copied.
		test        = FILE_BEGIN;
		version     = 1;
		longitudeFrom = hd.longitudeFrom;
		longitudeTo = hd.longitudeTo;
		latitudeFrom = hd.latitudeFrom;
		latitudeTo = hd.latitudeTo;
		nCols = hd.nCols;
		nRows = hd.nRows;
		cellSize = hd.cellSize;
		Res0 = hd.Res0;
		Res1 = hd.Res1;
		Res2 = hd.Res2;
		Res3 = hd.Res3;
		Path = hd.Path;
		}
}
//***********************************************************************************************************
//***********************************************************************************************************
