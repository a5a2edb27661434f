package gps.ils.vor.glasscockpit.data;

// Header of the elevation data file.
public class ElevHeader
{
	/**
	 * Marker used to recognise the file.
	 */
	public static final String FILE_BEGIN="GPSILSVORElevationData";		// string at the beginning which helps to identify the file.
	public String test=FILE_BEGIN;				// should be equal to FILE_BEGIN
	public int version=1;					// currently version should be 1
	public double longitudeFrom;				// lon from, to are in degrees
	public double longitudeTo;
	public double latitudeFrom;				// lat from, to
	public double latitudeTo;
	public int nCols;							// row and column count
	public int nRows;
	public double cellSize;					// cell size in degrees
	public double Res0;						// reserved for later use
	public double Res1;
	public int Res2;
	public int Res3;
	public String Path;							// path of the data

	public ElevHeader() { }								// default constructor

	public ElevHeader(ElevHeader e)						// copy constructor
	{
		// test and version keep their default values, so copy only the rest
		longitudeFrom=e.longitudeFrom;
		longitudeTo=e.longitudeTo;
		latitudeFrom=e.latitudeFrom;
		latitudeTo=e.latitudeTo;
		nCols=e.nCols;
		nRows=e.nRows;
		cellSize=e.cellSize;
		Res0=e.Res0;
		Res1=e.Res1;
		Res2=e.Res2;
		Res3=e.Res3;
		Path=e.Path;
	}
}
