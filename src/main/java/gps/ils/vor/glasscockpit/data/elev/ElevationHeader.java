/*
 * Holds the header of an elevation data file: a marker string and version, longitude and latitude
 * bounds, the grid as columns, rows and cell size, four Res values and the data path.
 */
package gps.ils.vor.glasscockpit.data.elev;

public class ElevationHeader {
	public static final String FILE_BEGIN = "GPSILSVORElevationData";
	
	// ******************** Header data elements
	public String test = FILE_BEGIN;
	public int version = 1;
	public double longitudeFrom;
	public double longitudeTo;
	public double latitudeFrom;
	public double latitudeTo;
	public int nCols;
	public int nRows;
	public double cellSize;
	public double Res0;
	public double Res1;
	public int Res2;
	public int Res3;
	// ******************** Data path
	public String Path;	
	
	public ElevationHeader(){
		
	}

	/**
	 * Copies bounds, grid, Res values and path; test and version are not taken from src and keep
	 * FILE_BEGIN and 1 from their initializers.
	 */
	public ElevationHeader(ElevationHeader src){
		longitudeFrom = src.longitudeFrom;
		longitudeTo = src.longitudeTo;
		latitudeFrom = src.latitudeFrom;
		latitudeTo = src.latitudeTo;
		nCols = src.nCols;
		nRows = src.nRows;
		cellSize = src.cellSize;
		Res0 = src.Res0;
		Res1 = src.Res1;
		Res2 = src.Res2;
		Res3 = src.Res3;
		Path = src.Path;
	}
}
