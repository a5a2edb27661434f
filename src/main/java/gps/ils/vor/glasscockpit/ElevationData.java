/*
 * Reads and builds tiled terrain elevation grids in .ged files (a serialized header followed by
 * rows of two-byte values) at 3, 9, 30 and 60 arc-second resolutions, and samples them for
 * display. One static header list per resolution is filled by readHeaders from the data folders
 * and shared by all instances, and lookups only see tiles listed there. ImportData turns ASCII
 * grid text into 3-second files, and create9Data, create30Data and create60Data derive coarser
 * files from those. Each instance keeps two elevation fields and two vertical-cut sets;
 * newLocation fills the idle one on a worker thread and then switches the in-use index, so readers
 * get a complete buffer.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class ElevationData {
	/**
	 * When false, point lookups return DISABLED and newLocation and initElevField return without
	 * doing anything.
	 */
	public static boolean mTerrainEnable = true;
	/**
	 * Headers of accepted tiles per resolution; the 3-second list is the reference set that the
	 * coverage checks and the coarse-grid generators walk, and readHeaders clears and refills
	 * every list.
	 */
	private static ArrayList<ElevHeader> mHeaderList3 = new ArrayList<ElevHeader>();
	private static ArrayList<ElevHeader> mHeaderList9 = new ArrayList<ElevHeader>();
	private static ArrayList<ElevHeader> mHeaderList30 = new ArrayList<ElevHeader>();
	private static ArrayList<ElevHeader> mHeaderList60 = new ArrayList<ElevHeader>();

	/**
	 * Indexes into CELL_SIZES, and selectors of the header list in readLatitudeLineFinal, where
	 * any other value falls back to the 3-second list.
	 */
	public static final int DATA_3 = 0;
	public static final int DATA_9 = 1;
	public static final int DATA_30 = 2;
	public static final int DATA_60 = 3;

	/**
	 * Grid points per row and per column of one tile: 6000, 2000, 600 and 300 for 3, 9, 30 and 60
	 * seconds.
	 */
	private static final int SOURCE_ROW_COL_NUM3 = 6000;
	private static final int SOURCE_ROW_COL_NUM9 = SOURCE_ROW_COL_NUM3/3;
	private static final int SOURCE_ROW_COL_NUM30 = SOURCE_ROW_COL_NUM3/10;
	private static final int SOURCE_ROW_COL_NUM60 = SOURCE_ROW_COL_NUM3/20;

	public final static int SOURCE_ITEM_NUM = SOURCE_ROW_COL_NUM3;

	// 2 bytes per grid point plus the serialized header
	public static final long CORRECT_FILESIZE3 = 2*SOURCE_ROW_COL_NUM3*SOURCE_ROW_COL_NUM3+278;
	/**
	 * For 9 seconds this is 2*2000*2000+278 = 8,000,278 bytes; readHeaders skips any .ged file
	 * whose length differs from the figure for its folder.
	 */
	public static final long CORRECT_FILESIZE9 = 2*SOURCE_ROW_COL_NUM9*SOURCE_ROW_COL_NUM9+278;
	public static final long CORRECT_FILESIZE30 = 2*SOURCE_ROW_COL_NUM30*SOURCE_ROW_COL_NUM30+278;
	public static final long CORRECT_FILESIZE60 = 2*SOURCE_ROW_COL_NUM60*SOURCE_ROW_COL_NUM60+278;

	/**
	 * Sentinels returned in place of an elevation; all lie below -500, the limit readVirtualCut
	 * uses to keep them out of the profile minimum and maximum.
	 */
	public final static short NO_DATA =  (short) -9999;
	public final static short OUT_OF_RANGE =  (short) -10000;
	public final static short READ_ERROR = (short) (-10000-1);
	public final static short DATA_ERROR =  (short) (-10000-2);
	public final static short DISABLED = (short) (-10000-2);
	public final static short READ_OK = (short) (-10000-3);

	/**
	 * One progress step per source row during import; values above it go with the final error or
	 * completion messages.
	 */
	public static final int MAX_PROGRESS = SOURCE_ROW_COL_NUM3;
	
	/**
	 * Field index (0 or 1) that readers should use; updateElevField fills the other field first
	 * and only then switches this value.
	 */
	public int mUsableField = 0;
	public boolean mFieldInicialized = false;
	
	/**
	 * Upper bound ReduceElevPoints aims for on the length of a vertical-cut profile.
	 */
	public static final int MAX_ELEV_POINTS = 70;

	/**
	 * Tile that answered the last one-point lookup and the list it came from; getOnePointElevation
	 * tries it first on the next call.
	 */
	static private ElevHeader mLastUsedOnePointHeader = null;
	static private ArrayList<ElevHeader> mLastUsedOnePointList = null;
	
	public double mDLat, mDLon;		// horizontal grid step in metres
	
	/**
	 * Field size in grid cells; mLatNum of zero means no field is allocated, which is what lets
	 * initElevField build one.
	 */
	public int mLatNum, mLonNum;
	/**
	 * South-west corner in degrees of each of the two fields, indexed by field number like
	 * mElevFields.
	 */
	public double[] mLatStart = new double[2];
	public double[] mLonStart = new double[2];
	
	/**
	 * Two fields laid out as [field][latitude row][longitude column], with row 0 at the southern
	 * edge and column 0 at the western edge.
	 */
	public short mElevFields[][][];

	private float mLast2DMapLatitude=0;
	private float mLast2DMapLongitude=0;

	/**
	 * Sentinel from GetHeaderDouble for text it does not parse.
	 */
	public final static double NONE_DVALUE =  -10000000.0;
	
	/**
	 * Result codes of readHeaders(Context); the coverage checks run in order and each overwrites
	 * the last, so only the last missing resolution is reported.
	 */
	public static final short HEADERS_OK = 0;
	public static final short HEADERS_READ_ERR = 1;
	public static final short HEADERS_9_MISSING = 2;
	public static final short HEADERS_30_MISSING = 3;
	public static final short HEADERS_60_MISSING = 4;
	/**
	 * Reload distance in degrees for a scaled diameter of 1800; newLocation scales it linearly
	 * with the diameter.
	 */
	private float mMin2DDiffForReload1Mile = 0.005f;
	/**
	 * Set while a worker from newLocation runs, so calls arriving meanwhile return at once.
	 */
	private volatile boolean mIsInNewLocationThread = false;
	/**
	 * Set from outside while the fields are being rendered; while true, a reset is only requested
	 * through mWantResetScale instead of done at once.
	 */
	public volatile boolean mIsInUpdateDigitTexture = false;
	/**
	 * With mIsDataReadyFinish, tells isDataReady that a worker was started and has completed since
	 * the last reset.
	 */
	private boolean mIsDataReadyStart = false;
	private boolean mIsDataReadyFinish = false;
	private float mScaleDiameterMetre = 0;
	public boolean mWantResetScale = false;
	/**
	 * Counts resets done and resets requested by latitude drift in newLocation.
	 */
	public int ResetScaleNum = 0;
	public int ResetScaleTryNum = 0;

	/**
	 * Called on the worker thread after a freshly computed vertical cut has been switched in.
	 */
	static public interface OnVerticalCutListener {
		public void verticalCutChanged();
	}
	
	/**
	 * Terrain profile along the track with its end points, centre, track and elevation bounds; the
	 * initial values are sentinels meaning nothing computed yet.
	 */
	class VerticalCutSet
	{
		short mData[] = null;
		float mTRK = -1000000;
		float mLat = -1000000;
		float mLon = -1000000;
		float mMaxElev = 1000000;
		float mMinElev = -100000;
		float mLatFrom = -1000000;
		float mLonFrom = -1000000;
		float mLatTo = -1000000;
		float mLonTo = -1000000; 
	}

	/**
	 * mVCInUse selects the set readers get; readVirtualCut writes the other one and then switches.
	 */
	private int mVCInUse = 0;
	private boolean mVCIsReady = false;
	private VerticalCutSet [] mVC = new VerticalCutSet[2];
	private OnVerticalCutListener mVCListener = null;

	// cell size in degrees for 3, 9, 30 and 60 arc seconds
	private static final double [] CELL_SIZES = new double[]
	                   {0.0008333333333333334, 0.0025, 0.008333333333333333, 0.016666666666666666};


	/**
	 * Sets mTerrainEnable to true; the preferences argument is not read.
	 */
	static public void loadPreferences( SharedPreferences preferences )
	{
		mTerrainEnable = true;
	}
	
	/**
	 * Headers are loaded only while the shared 3-second list is empty, so later instances reuse
	 * the lists already read.
	 */
	public ElevationData( Context context )
	{
		super();
		
		if (mHeaderList3.size() == 0 )
			readHeaders(context);
		mVC[0] = new VerticalCutSet();
		mVC[1] = new VerticalCutSet();

		mLastUsedOnePointHeader = null;
	}
	
	static public int getHeaderNum3()
	{
		return mHeaderList3.size(); 
	}
	
	/**
	 * Reloads all four header lists and returns HEADERS_READ_ERR if any folder failed, otherwise a
	 * coverage code; with both 9- and 60-second tiles missing for some 3-second tile the result is
	 * HEADERS_60_MISSING.
	 */
	static public int readHeaders( Context context )
	{
		int ret;
		
		// The cached header belongs to lists that are about to be cleared, so the cache is dropped
		// first.
		mLastUsedOnePointHeader = null;
		
        ret = HEADERS_OK;

        if (readHeaders( context, mHeaderList3, DataFolderDlg.GetElevDataDirectory3(), CORRECT_FILESIZE3, SOURCE_ROW_COL_NUM3 )) 
        {
        }
        else
        	ret =  HEADERS_READ_ERR;
        
        if (readHeaders( context, mHeaderList9, DataFolderDlg.GetElevDataDirectory9(), CORRECT_FILESIZE9, SOURCE_ROW_COL_NUM9 )) 
        {
        }
        else
        	ret =  HEADERS_READ_ERR;
        	
        if (readHeaders( context, mHeaderList30, DataFolderDlg.GetElevDataDirectory30(), CORRECT_FILESIZE30, SOURCE_ROW_COL_NUM30 )) 
        {
        }
        else
        	ret =  HEADERS_READ_ERR;
        
        if (readHeaders( context, mHeaderList60, DataFolderDlg.GetElevDataDirectory60(), CORRECT_FILESIZE60, SOURCE_ROW_COL_NUM60 )) 
        {
        }
        else
        	ret =  HEADERS_READ_ERR;
        	        	
        if ( ret == HEADERS_OK )
        {
	        if ( !is9DataOK())
	            ret =  HEADERS_9_MISSING;
	        
	        if ( !is30DataOK())
	            ret =  HEADERS_30_MISSING;

	        if ( !is60DataOK())
	            ret =  HEADERS_60_MISSING;
        }

        return ret;
	}

    /**
     * True when the south-west corner of every 3-second tile lies inside some 9-second tile; also
     * true when no 3-second tile is loaded. The 30 and 60 variants below work the same way.
     */
    static public boolean is9DataOK()
    {
        for (ElevHeader e3 : mHeaderList3) 
        {
        	ElevHeader e9 = findFile(mHeaderList9, e3.latitudeFrom, e3.longitudeFrom);
        	if ( e9 == null )
        		return false;
        }
        
        return true;
    } 
       
    static public boolean is30DataOK()
    {
        for (ElevHeader e3 : mHeaderList3) 
        {
        	ElevHeader e30 = findFile(mHeaderList30, e3.latitudeFrom, e3.longitudeFrom);
        	if ( e30 == null )
        		return false;
        }
        
        return true;
    } 
    
    static public boolean is60DataOK()
    {
        for (ElevHeader e3 : mHeaderList3) 
        {
        	ElevHeader e60 = findFile(mHeaderList60, e3.latitudeFrom, e3.longitudeFrom);
        	if ( e60 == null )
        		return false;
        }
        
        return true;
    } 
    
    /**
     * Returns the first header in list order whose half-open box, from inclusive and to exclusive,
     * holds the point, or null.
     */
    static private ElevHeader findFile( ArrayList<ElevHeader> list, double lat, double lon )
    {
        for (ElevHeader e : list) 
        {
            if ( lat >= e.latitudeFrom )
                if ( lat < e.latitudeTo )
                    if ( lon >= e.longitudeFrom )
                        if ( lon < e.longitudeTo )
                        	return e;
        }
        return null;
    }

    /**
     * Creates the folder if needed, then adds each .ged file whose length equals correctFileSize
     * and whose header has the expected tag and grid size. Any exception stops the scan, leaves
     * the entries added so far in the list, shows a read-error toast when context is non-null, and
     * returns false.
     */
    static public boolean readHeaders( Context context, ArrayList<ElevHeader> headerList, String folder, long correctFileSize, int srcRowColNum )
    {
    	try
    	{
	        headerList.clear();
	            
	        File rootFolder = new File( folder );
	        rootFolder.mkdirs();
	        if (!rootFolder.exists()) 
	            return false;
	        
	        for (File file : rootFolder.listFiles()) 
	        {
	            if (file.isFile()) 
	            {
	                ElevHeader header = new ElevHeader();
	                header.Path = file.getAbsolutePath();
	                // Length is checked before the header is opened, so files of the wrong size
	                // are never deserialized.
	                if ( FileOpenActivity.ContaninAppendix(header.Path, ".ged") && file.length() == correctFileSize )
	                {
	                
		                ReadHeader(file, header);
		                if ( header.test.equalsIgnoreCase("GPSILSVORElevationData") )
		                	if ( header.nCols == srcRowColNum )
		                		if ( header.nRows == srcRowColNum )
			                    	headerList.add(header);
	                }
	            }
	        }
    	} catch (IOException ex) {
            ex.printStackTrace();
            if ( context != null )
            	InfoEngine.Toast( context, R.string.ElevationData_ReadError, Toast.LENGTH_LONG);
            return false;
       	} catch (ClassNotFoundException cnf) {
            cnf.printStackTrace();
            if ( context != null )
            	InfoEngine.Toast( context, R.string.ElevationData_ReadError, Toast.LENGTH_LONG);
            return false;
       	} catch (Exception ex) {
            ex.printStackTrace();
            if ( context != null )
            	InfoEngine.Toast( context, R.string.ElevationData_ReadError, Toast.LENGTH_LONG);
            return false;
       	}
    	
        return true;
    }

    /**
     * Reads the thirteen values in the order SerializeHeader writes them; a refused class raises
     * InvalidClassException and a value of the wrong type raises ClassCastException, both caught
     * in readHeaders. readHeaders ignores the returned boolean.
     */
    static public boolean ReadHeader( File file, ElevHeader eHeader )
              throws IOException, ClassNotFoundException
    {
        InputStream file3 = new FileInputStream(file);
        ObjectInput input = openHeaderInput(file3);

        eHeader.test = (String)input.readObject();
        eHeader.version = (Integer)input.readObject();
        eHeader.longitudeFrom = (Double)input.readObject();
        eHeader.longitudeTo = (Double)input.readObject();
        eHeader.latitudeFrom = (Double)input.readObject();
        eHeader.latitudeTo = (Double)input.readObject();
        eHeader.nCols =(Integer) input.readObject();
        eHeader.nRows = (Integer)input.readObject();
        eHeader.cellSize = (Double)input.readObject();
        eHeader.Res0 = (Double)input.readObject();
        eHeader.Res1 = (Double)input.readObject();
        eHeader.Res2 =(Integer) input.readObject();
        eHeader.Res3 =(Integer) input.readObject();
        input.close();
        file3.close();
        return false;
    }

    /**
     * Skips the tag and version and stores the next four values in header order: [0]
     * longitudeFrom, [1] longitudeTo, [2] latitudeFrom, [3] latitudeTo, so the array needs at
     * least four slots.
     */
    static public boolean ReadCoordinatesFrom( File file, double [] FromCoordinates )
            throws IOException, ClassNotFoundException
    {
      InputStream file3 = new FileInputStream(file);
      ObjectInput input = openHeaderInput(file3);

      // skip test string and version
      input.readObject();
      input.readObject();
      FromCoordinates[0] = (Double)input.readObject();
      FromCoordinates[1] = (Double)input.readObject();
      FromCoordinates[2] = (Double)input.readObject();
      FromCoordinates[3] = (Double)input.readObject();

      input.close();
      file3.close();

      return false;
    }


    // the header holds only strings, integers and doubles
    static private ObjectInputStream openHeaderInput( InputStream in ) throws IOException
    {
        // resolveClass is called for each class descriptor in the stream; strings are read without
        // it, Integer and Double pass together with their superclass Number, and any other class
        // is refused before an instance of it is created.
        return new ObjectInputStream( in )
        {
            @Override
            protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                if ( !name.equals("java.lang.Integer") && !name.equals("java.lang.Double") && !name.equals("java.lang.Number") )
                    throw new InvalidClassException(name, "Unexpected class in elevation header");
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Serializes the header fields in the order ReadHeader and ReadCoordinatesFrom expect; data
     * offsets elsewhere assume the result is 278 bytes long. Returns null on IOException.
     */
    static public byte[] SerializeHeader( ElevHeader eHeader)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] bBytes = null;
        try 
        {
          out = new ObjectOutputStream(bos);
          out.writeObject(eHeader.test);
          out.writeObject(eHeader.version);
          out.writeObject(eHeader.longitudeFrom);
          out.writeObject(eHeader.longitudeTo);
          out.writeObject(eHeader.latitudeFrom);
          out.writeObject(eHeader.latitudeTo);
          out.writeObject(eHeader.nCols);
          out.writeObject(eHeader.nRows);
          out.writeObject(eHeader.cellSize);
          out.writeObject(eHeader.Res0);
          out.writeObject(eHeader.Res1);
          out.writeObject(eHeader.Res2);
          out.writeObject(eHeader.Res3);
          bBytes = bos.toByteArray();
          out.close();
        } 
        catch (IOException ex) {
          bBytes = null;
        } 
        return bBytes;
     }
    
    /**
     * These wrappers pick the header list of one resolution; the 60-second list has none.
     */
    static public int getOnePointElevation3( double latitude, double longitude )
    {
    	return getOnePointElevation( mHeaderList3, latitude, longitude );
    }
    
    static public int getOnePointElevation9( double latitude, double longitude )
    {
    	return getOnePointElevation( mHeaderList9, latitude, longitude );
    }

    static public int getOnePointElevation30( double latitude, double longitude )
    {
    	return getOnePointElevation( mHeaderList30, latitude, longitude );
    }
    
    /**
     * Returns DISABLED when terrain is off, NO_DATA for a null or empty list, otherwise the first
     * answer other than OUT_OF_RANGE, trying the cached tile before scanning.
     */
    static public int getOnePointElevation( ArrayList<ElevHeader> headerList, double latitude, double longitude )
    {
    	short elev = NO_DATA;

    	if ( !mTerrainEnable )
    		return DISABLED;
    	
    	if (headerList == null || headerList.isEmpty())
    		return elev;
    	
    	// The list is compared by identity, so a tile cached from the 3-second list is not reused
    	// for a 9-second query.
    	if ( mLastUsedOnePointHeader != null && headerList == mLastUsedOnePointList)
    	{
    		elev = getOnePointElevation(mLastUsedOnePointHeader, latitude, longitude);
    		if ( elev != OUT_OF_RANGE )
    			return elev;
    	}

    	for( ElevHeader eh : headerList )
    	{
    		elev = getOnePointElevation(eh, latitude, longitude);
    		if ( elev != OUT_OF_RANGE )
    		{
    			mLastUsedOnePointHeader = eh;
    			mLastUsedOnePointList = headerList;
    			
    			return elev;
    		}
    	}
    	
    	return OUT_OF_RANGE;
    }
    
    /**
     * Snaps the magnitude to the nearest multiple of cellSize, then to four decimals, restoring
     * the sign, so halves round away from zero. Example: 50.00049 with cell 1/1200 gives 60000.59
     * cells, rounded to 60001, which is 50.000833 and then 50.0008.
     */
    static private double roundCoordinate( double coord, double cellSize )
    {
    	boolean neg = false;
    	
    	if ( coord < 0 )
    	{
    		coord = -coord;
    		neg = true;
    	}
    	coord = (long)((coord/cellSize)+0.5);
    	coord *= cellSize;
    	coord = (long)((coord*10000)+0.5);
    	coord /= 10000;
    	
    	if ( neg )
    		coord = -coord;
    	
    	return coord;
    }  
    
    /**
     * Snaps the point to the tile grid, then reads one value straight from the file. A point
     * within half a cell of the north or east edge snaps onto the edge, falls outside this tile
     * and is left for a neighbouring tile.
     */
    static public short getOnePointElevation( ElevHeader eHeader, double latitude, double longitude )
    {
    	short elev;

    	latitude = roundCoordinate(latitude,eHeader.cellSize);
    	longitude = roundCoordinate(longitude,eHeader.cellSize);
    	
    	if ( latitude < eHeader.latitudeFrom || latitude >= eHeader.latitudeTo || longitude < eHeader.longitudeFrom || longitude >= eHeader.longitudeTo )
    		return OUT_OF_RANGE;
    	else
    	{
    		byte [] buff = new byte[2];
    		long StartPosition = 278;
    		// Rows are stored from north to south, so the index is flipped: latitudeFrom 45, cell
    		// 1/1200 and 6000 rows put latitude 45.5 at dY 600, which becomes row 5399.
    		long dY = Math.round( ( latitude - eHeader.latitudeFrom ) / eHeader.cellSize );
    		long dX = Math.round( ( longitude - eHeader.longitudeFrom ) / eHeader.cellSize );
    		dY = (eHeader.nRows - dY - 1);
    		// Clamps keep the offset inside this tile when rounding lands on an edge.
    		if ( dX < 0 )
    			dX = 0;
    		if ( dX > eHeader.nCols-1 )
    			dX = eHeader.nCols-1;
    		if ( dY < 0 )
    			dY = 0;
    		if ( dY > eHeader.nRows-1)
    			dY = eHeader.nRows-1;
    		
    		// Header plus two bytes per value: row 5399, column 10 gives 278 + 2*6000*5399 + 2*10
    		// = 64,788,298.
    		StartPosition += 2*eHeader.nCols*dY + 2*dX;
    		
    		File file = new File(eHeader.Path);
    		
            InputStream is;
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
                e.printStackTrace();
                return READ_ERROR;
			}
			try {
				is.skip(StartPosition);
			} catch (IOException e) {
	               e.printStackTrace();
	               try {
					is.close();
				} catch (IOException e1) {
				}
	               return READ_ERROR;
			}
			 
			try {
				is.read(buff);
			} catch (IOException e) {
	               e.printStackTrace();
	               try {
					is.close();
				} catch (IOException e1) {
				}
	               return READ_ERROR;
			}

    		try {
				is.close();
			} catch (IOException e) {
                e.printStackTrace();
                return READ_ERROR;
			} 
    		
            // Reverses FillLineByte: bytes 7 and 104 give 7*128+104 = 1000, bytes -78 and -15 give
            // -9999.
            elev = (short) (buff[0] * 128 + buff[1]);
    	}
    	return elev;
    }

    /**
     * Strips spaces and parses the number only when NavItem.TestNumber returns false; otherwise
     * returns NONE_DVALUE, which the caller checks.
     */
    static private double GetHeaderDouble( String str )
    {
    	double ret = NONE_DVALUE;
    	String num = str.replaceAll(" ","");
    	
    	if ( !NavItem.TestNumber( num ))
    	{
    		ret = Double.valueOf(num);
    	}

    	return ret;
    } 


    /**
     * Parses the six text header lines (ncols, nrows, xllcorner, yllcorner, cellsize,
     * NODATA_value) in that order and returns true on the first mismatch. Each tile is taken to
     * span 5 degrees from its lower-left corner.
     */
    static private boolean ReadHeader( ElevHeader eHeader, BufferedReader buffreader )
    	               throws IOException
    {
    	String str;
    	
    	str = buffreader.readLine();
    	if ( str == null )
    		return true;

    	if ( !str.substring(0,5).equalsIgnoreCase("ncols") )
    		return true;
    	// The line only has to contain 6000 somewhere; the stored size is set to 6000, not parsed.
    	if ( !str.contains("6000"))
    		return true;

    	eHeader.nCols = 6000;
    	
    	str = buffreader.readLine();
    	if ( str == null )
    		return true;

    	if ( !str.substring(0,5).equalsIgnoreCase("nrows") )
    		return true;
    	if ( !str.contains("6000"))
    		return true;
    	
    	eHeader.nRows = 6000;

    	str = buffreader.readLine();
    	if ( str == null )
    		return true;

    	if ( !str.substring(0,9).equalsIgnoreCase("xllcorner") )
    		return true;

    	// Values begin at column 10, right after the keyword and one separator: "xllcorner 10"
    	// yields 10, giving a tile from longitude 10 to 15.
    	eHeader.longitudeFrom = GetHeaderDouble(str.substring(10, str.length()));
    	if ( eHeader.longitudeFrom == NONE_DVALUE )
    		return true;

    	eHeader.longitudeTo = eHeader.longitudeFrom + 5;
    	
    	str = buffreader.readLine();
    	if ( str == null )
    		return true;

    	if ( !str.substring(0,9).equalsIgnoreCase("yllcorner") )
    		return true;

    	eHeader.latitudeFrom = GetHeaderDouble(str.substring(10, str.length()));
    	if ( eHeader.latitudeFrom == NONE_DVALUE )
    		return true;
    	
    	eHeader.latitudeTo = eHeader.latitudeFrom + 5;

    	str = buffreader.readLine();
    	if ( str == null )
    		return true;

    	if ( !str.substring(0,8).equalsIgnoreCase("cellsize") )
    		return true;

    	eHeader.cellSize = GetHeaderDouble(str.substring(10, str.length()));
    	if ( eHeader.cellSize == NONE_DVALUE )
    		return true;

    	str = buffreader.readLine();
    	if ( str == null )
    		return true;

    	// Only the keyword of the NODATA line is checked; its value is not used, and data values
    	// are stored as they appear.
    	if ( !str.substring(0,12).equalsIgnoreCase("NODATA_value") )
    		return true;
    	
    	return false;
    }

    /**
     * DATA_ERROR is both the failure marker and a possible short, so a source value of -10002
     * would be reported as a bad item.
     */
    static private short GetDataShort( String str )
    {
    	short ret = DATA_ERROR;
    	
    	if ( !NavItem.TestNumber(str) )
    	{
    		ret = Short.valueOf(str);
    	}

    	return ret;
    } 
    
    // returns true on error; a valid line must contain exactly SOURCE_ITEM_NUM items
    static private boolean TranslateDataLine( String str, short [] line, String msg )
    {
        int pos, posOld;

    	pos = posOld = 0;
    	
    	int len = str.length();
    	int lineNum = 0;
    	
    	// Walks tokens separated by single spaces; the method returns success as soon as
    	// SOURCE_ITEM_NUM values are stored, so anything after the 6000th token is ignored.
    	while( posOld < len )
    	{
    		pos = str.indexOf(" ", posOld);
    		// No further space: the rest of the line is the last token, and the line passes only
    		// if that token is exactly the 6000th value.
    		if ( pos == -1 )
    		{
    			if ( posOld < len )
    			{
    	    		line[lineNum] = GetDataShort(str.substring(posOld, len));
    	    		if ( line[lineNum] == DATA_ERROR )
    	    			return true;
    	    		lineNum++;
    	    		if ( lineNum >= SOURCE_ITEM_NUM )
    	    			return false;
    	    		msg = "only " + String.valueOf(lineNum) + " items in this line.";
    			}
    			else
    			{
    				msg = "only " + String.valueOf(lineNum) + " items in this line.";
    			}
    			return true;
    		}
    		
    		line[lineNum] = GetDataShort(str.substring(posOld, pos));

    		if ( line[lineNum] == DATA_ERROR )
    			return true;

    		posOld = pos + 1;
    		lineNum++;
    		if ( lineNum >= SOURCE_ITEM_NUM )
    			return false;
    	}
    	msg = "only " + String.valueOf(lineNum) + " items in this line.";
    	return true;
    }

    /**
     * Builds the 3-second file name from whole degrees: a tile from 45 to 50 north and 10 to 15
     * east becomes "ed 45N-50N 10E-15E.ged", with S and W for negative values. The folder is
     * created if needed.
     */
    static private File GetDataFileNameWithPath( ElevHeader eHeader )
    {
    	String fileName;
    	
    	if ( eHeader.latitudeFrom < 0 )
    		fileName = "ed " + String.valueOf((int)-eHeader.latitudeFrom) + "S-";
    	else
    		fileName = "ed " + String.valueOf((int)eHeader.latitudeFrom) + "N-";

    	if ( eHeader.latitudeTo < 0 )
    		fileName += String.valueOf((int)-eHeader.latitudeTo) + "S ";
    	else
    		fileName += String.valueOf((int)eHeader.latitudeTo) + "N ";


    	if ( eHeader.longitudeFrom < 0 )
    		fileName += String.valueOf((int)-eHeader.longitudeFrom) + "W-";
    	else
    		fileName += String.valueOf((int)eHeader.longitudeFrom) + "E-";
    		
    	if ( eHeader.longitudeTo < 0 )
    		fileName += String.valueOf((int)-eHeader.longitudeTo) + "W.ged";
    	else
    		fileName += String.valueOf((int)eHeader.longitudeTo) + "E.ged";


    	File rootFolder = new File(DataFolderDlg.GetElevDataDirectory3());
        rootFolder.mkdirs();

        File file = new File( DataFolderDlg.GetElevDataDirectory3() + "/" + fileName);
        
    	return file;
    }
    
    /**
     * Truncates toward zero and pads to two digits: 5.7 gives "05". F3 below pads to three.
     */
    static private String F2( double num )
    {
    	String ret;
    	
    	ret = String.format("%02d", (int) num);
    	
    	return ret;
    }

    static private String F3( double num )
    {
    	String ret;
    	
    	ret = String.format("%03d", (int) num);
    	
    	return ret;
    }
    
    /**
     * Latitudes 5 to 10 and longitudes -15 to -10 with appendix "ged" give
     * "ed_05N-10N_015W-010W.ged".
     */
    static public String GetNewFileName( ElevDownload.ElevData eHeader, String appendix )
    {
    	String fileName;
    	
    	if ( eHeader.latitudeFrom < 0 )
    		fileName = "ed_" + F2(-eHeader.latitudeFrom) + "S-";
    	else
    		fileName = "ed_" + F2(eHeader.latitudeFrom) + "N-";

    	if ( eHeader.latitudeTo < 0 )
    		fileName += F2(-eHeader.latitudeTo) + "S_";
    	else
    		fileName += F2(eHeader.latitudeTo) + "N_";


    	if ( eHeader.longitudeFrom < 0 )
    		fileName += F3(-eHeader.longitudeFrom) + "W-";
    	else
    		fileName += F3(eHeader.longitudeFrom) + "E-";
    		
    	if ( eHeader.longitudeTo < 0 )
    		fileName += F3(-eHeader.longitudeTo) + "W." + appendix;
    	else
    		fileName += F3(eHeader.longitudeTo) + "E." + appendix;

    	return fileName;
    }
 
    /**
     * Encodes each of the 6000 values as magnitude/128 and magnitude%128, both negated for
     * negative values: 1000 gives 7 and 104, -50 gives 0 and -50. Magnitudes up to 127*128+127 =
     * 16383 fit the signed bytes.
     */
    static private void FillLineByte( short [] line, byte[] lineByte )
    {
    	for ( int x=0; x<SOURCE_ROW_COL_NUM3; x++ )
    	{
    		int val = line[x];
        	if ( line[x] < 0 )
        		val = -val;

        	byte bVal = (byte) (val/128);
        	byte bVal0 = (byte) (val - bVal*128);
   			if (line[x]<0)
	        {
   				lineByte[x*2] = (byte) -bVal;
   				lineByte[x*2+1] = (byte) -bVal0;
	        }
    		else
    		{
    			lineByte[x*2] = bVal;
    			lineByte[x*2+1] = bVal0;
    		}
    	}
    }

    
    /**
     * Converts one ASCII grid text file into a 3-second .ged file: parsed header, its serialized
     * form, then 6000 rows of 12000 bytes. Returns true on failure or cancellation and false after
     * a complete import, then reloads all header lists.
     */
    static public boolean ImportData( String rootFolder, String fileName, int num, Handler handle ) throws IOException
    {
    	String str;
    	
    	ElevHeader eHeader = new ElevHeader();
        short [] line = new short[SOURCE_ROW_COL_NUM3];
        byte [] lineByte = new byte[SOURCE_ROW_COL_NUM3*2];

    	MyPrefs.SendMessage(1, 0, handle, "");

    	File file = new File(rootFolder + "/" + fileName);

        InputStream is;
        is = new FileInputStream(file);
        
        InputStreamReader inputreader = new InputStreamReader(is);
        BufferedReader buffreader = new BufferedReader(inputreader);
        
    	//read header 
    	if ( ReadHeader( eHeader, buffreader ) )
    	{
    		is.close();
        	MyPrefs.SendMessage(1, MAX_PROGRESS+1, handle, "Import error. Bad file header" );
    		return true;
    	}

    	// Output goes to the 3-second folder under a name derived from the parsed corners; an
    	// existing file of that name is overwritten.
    	File newFile = GetDataFileNameWithPath( eHeader );

    	FileOutputStream os;
        os = new FileOutputStream(newFile, false);
        	
    	byte[] bBytes = ElevationData.SerializeHeader( eHeader );
    	os.write(bBytes);

        boolean error = false;
    	int lineNum = 0;
    	while ((str = buffreader.readLine()) != null) 
    	{
        	// Checked before each data row, so setting ElevDownload.mFinishThread stops the import
        	// within one row.
        	if ( ElevDownload.mFinishThread )
        	{
        		is.close();
        		os.close();
        		return true;
        	}

        	String msg = "";
    		if ( TranslateDataLine( str, line, msg ) )
    		{
        		is.close();
        		os.close();
        		
        		newFile.delete();
        		MyPrefs.SendMessage(1, MAX_PROGRESS+1, handle, 
        				"Import error. Bad line " + String.valueOf(lineNum+1) + ", " + msg );
        		return true;
    		}
   				
    		if ( lineNum == 24 )
    		{
    			lineNum -= 1;
    			lineNum += 1;
    		}
    		lineNum++;
    		
    		// Clamped so the reported progress never passes MAX_PROGRESS.
    		if ( lineNum > SOURCE_ROW_COL_NUM3 )
    			lineNum = SOURCE_ROW_COL_NUM3;
    		
    		// Progress goes out only on every 13th row.
    		if ( lineNum % 13 == 0)
    		{
    			MyPrefs.SendMessage(1, lineNum, handle, "" );
               	MyPrefs.SendMessage( 5, MAX_PROGRESS, handle, "");
    		}

    		// Convert line of short data to byte array (2 bytes for each num)

    		FillLineByte( line, lineByte );
    		
    		os.write(lineByte);
    	}
        is.close();
        os.close();
        
        // With fewer than 6000 rows the file would not have CORRECT_FILESIZE3 bytes, so it is
        // deleted and the import reported as failed.
        if ( lineNum < SOURCE_ROW_COL_NUM3 )
        {
        	MyPrefs.SendMessage(1, MAX_PROGRESS+2, handle, "Import Error. Only " + lineNum + " lines." );
        	newFile.delete();
        	return true;
        }
        
        // Reloads with a null context, so read failures here show no toast.
        readHeaders(null);
        
    	MyPrefs.SendMessage(1, MAX_PROGRESS+2, handle, "Import OK" );
        
    	return error;
    }
    


    /**
     * Clearing mLatNum makes the next initElevField allocate a new field, and clearing
     * mFieldInicialized makes newLocation take that path; the cut and ready flags are cleared too.
     */
    public boolean resetScale()
    {
		mFieldInicialized = false;
		mLatNum = 0;
		mLonNum = 0;
		mWantResetScale = false;
		mVCIsReady = false;
		
		ResetScaleNum++;
		
		setDataReadyFalse();
		return false;
    }
    
    public void setDataReadyFalse()
    {
		mIsDataReadyStart = false;
		mIsDataReadyFinish = false;
    }
    
    public boolean isDataReady()
    {
		if ( mIsDataReadyStart && mIsDataReadyFinish )
			return true;
		return false;
    }
    
    /**
     * Grid step of one cell along latitude: a fixed factor times the cell size, about 92.58 for
     * DATA_3.
     */
    static public double getDLat( int dataType )
    {
    	return (111099.6015625 * CELL_SIZES[dataType]);
    }
    
    /**
     * The longitude step shrinks with the cosine of latitude: at 60 degrees it is half of dlat.
     */
    static public double getDLon( double dlat, double cLatitude )
    {
		return dlat * Math.cos(cLatitude*Math.PI/180);	//  cosine of C_lat
    }

    /**
     * Allocates both fields for a square of side size and fills one. With DATA_3, size 6000 at
     * latitude 60: mDLat 92.58 gives 65 rows and mDLon 46.29 gives 130 columns. Returns true when
     * nothing was built.
     */
    private boolean initElevField( int dataType, double cLatitude, double cLongitude, double size )
    {
    	if ( !mTerrainEnable )
    		return true;
    	
    	if ( mLatNum != 0 )
    		return true;
		
    	mDLat = getDLat(dataType);
		mDLon = getDLon(mDLat, cLatitude);

		mLatNum = (int) Math.round(size/mDLat);
		mLonNum = (int) Math.round(size/mDLon);

		// Two cells or fewer in either direction is refused, and the sizes are cleared so a later
		// call tries again.
		if ( mLatNum <= 2 || mLonNum <= 2 )
		{
			mLatNum = 0;
			mLonNum = 0;
			return true;
		}
			
		mElevFields = new short[2][mLatNum][mLonNum];
		if ( mElevFields == null )
		{
			mLatNum = 0;
			mLonNum = 0;
			return true;
		}
		
		updateElevField( dataType, cLatitude, cLongitude );
		return false;
    }

    /**
     * Fills the field not in use and only then switches mUsableField, so a reader never sees a
     * field while it is being filled.
     */
    private void updateElevField( int dataType, double cLatitude, double cLongitude )
    {
    	int	FieldOrder;

    	if ( mUsableField == 0)
    		FieldOrder = 1;
    	else
    		FieldOrder = 0;
    	
    	calculateFieldStartCoordinates( dataType, FieldOrder, cLatitude, cLongitude );

    	fillAllElevField( dataType, FieldOrder );

    	mUsableField = FieldOrder;
    	mFieldInicialized = true;
    }
    
    /**
     * The start is the centre minus half the field extent, snapped to the 3-second grid: 64 rows
     * of 1/1200 degree around 45.0 start at 45 - 64/2400 = 44.973333.
     */
    private boolean calculateFieldStartCoordinates( int dataType, int fieldOrder, double cLatitude, double cLongitude )
    {
    	if ( mLatNum == 0 || mLonNum == 0 )
    		return true;

    	mLatStart[fieldOrder] = TruncCoordinate3Seconds( cLatitude - ((CELL_SIZES[dataType] * mLatNum)/2) );
    	mLonStart[fieldOrder] = TruncCoordinate3Seconds( cLongitude - ((CELL_SIZES[dataType] * mLonNum)/2) );
    	
    	return false;
    }

    /**
     * Rounds the fraction to the nearest 1/1200 degree, the DATA_3 cell size. The integer part
     * truncates toward zero, so for -10.0004 the fraction -0.0004 is 0.48 of a cell, rounds to 0,
     * and the result is -10.0.
     */
    public double TruncCoordinate3Seconds( double c )
    {
    	int integ = (int) c;
    	double frac = c - integ;
    	frac = Math.round(frac*1200)/1200.0;
    	return integ + frac;
    }

    /**
     * Rows go from south to north, each read independently, so a row without a covering tile
     * becomes NO_DATA without affecting its neighbours.
     */
    private void fillAllElevField( int dataType, int fieldOrder )
    {
		for ( int latIndex = 0; latIndex < mLatNum; latIndex++ ) 
		{
			readLatitudeLineFinal( dataType, fieldOrder, latIndex, mLonStart[fieldOrder], mLonNum, 0 );
		}
    }
    
    private void FillLatitudeLineNoData( int fieldOrder, int LatIndex )
    {
		for ( int i=0; i<mLonNum; i++ )
			mElevFields[fieldOrder][LatIndex][i] = NO_DATA;
    }

    /**
     * Reads lonNum values of one field row into columns from xStart on, using the tile that holds
     * the row's first point. Returns READ_OK, or READ_ERROR or OUT_OF_RANGE after filling the
     * whole row with NO_DATA.
     */
    private int readLatitudeLineFinal( int dataType, int fieldOrder, int LatIndex, double lonStart, int lonNum, int xStart )
    {
        int NumToRead = lonNum;

   		double latitude = mLatStart[fieldOrder] + LatIndex * CELL_SIZES[dataType];	
    	double longitude = lonStart;

		latitude = roundCoordinate(latitude,CELL_SIZES[dataType]);
		longitude = roundCoordinate(longitude,CELL_SIZES[dataType]);

    	ArrayList<ElevHeader> list;

    	switch (dataType)
    	{
    	case DATA_9: list = mHeaderList9; break;
    	case DATA_30: list = mHeaderList30; break;
    	case DATA_60: list = mHeaderList60; break;
    	case DATA_3: 
		default: list = mHeaderList3;
    	}
    	for ( ElevHeader eHeader : list )
    	{
	    	if ( latitude >= eHeader.latitudeFrom )
	    		if ( latitude < eHeader.latitudeTo )
	    	    	if ( longitude >= eHeader.longitudeFrom )
	    	    		if ( longitude < eHeader.longitudeTo )
    	    		{
			    		long StartPosition = 278;
			    		long dY = Math.round( ( latitude - eHeader.latitudeFrom ) / eHeader.cellSize );
			    		long dX = Math.round( ( longitude - eHeader.longitudeFrom ) / eHeader.cellSize );
			    	
			    		dY = eHeader.nRows - dY - 1;
			    		if ( dX < 0 )
			    			dX = 0;
			    		if ( dX > eHeader.nCols-1 )
			    		{
			    			FillLatitudeLineNoData(fieldOrder, LatIndex);
			    			return OUT_OF_RANGE;
			    		}
			    		// the line continues in the neighbouring file
			    		if ( lonNum + dX > eHeader.nCols )
			    		{
			    			// With 6000 columns, dX 5950 and lonNum 130, this tile supplies 50
			    			// values and the recursive call fills columns 50 to 129 from the tile
			    			// starting at the whole-degree longitude returned by Math.round.
			    			int otherReadNum = (int) (eHeader.nCols - dX);
			    			
							readLatitudeLineFinal( dataType, fieldOrder, LatIndex, Math.round(otherReadNum * eHeader.cellSize + longitude), lonNum-otherReadNum, otherReadNum );
			    			NumToRead = otherReadNum;
			    		}
			    		if ( dY < 0 )
			    			dX = 0;
			    		if ( dY > eHeader.nRows-1 )
			    		{
			    			FillLatitudeLineNoData(fieldOrder, LatIndex);
			    			return OUT_OF_RANGE;
			    		}
			    		
			    		StartPosition += 2*eHeader.nCols*dY + 2*dX;
			    		
			    		File file = new File(eHeader.Path);
			    		
			            InputStream is;
						try {
							is = new FileInputStream(file);
						} catch (FileNotFoundException e) {
			                e.printStackTrace();
							FillLatitudeLineNoData(fieldOrder, LatIndex);
			                return READ_ERROR;
						}
						
						try {
							is.skip(StartPosition);
						} catch (IOException e) {
			               e.printStackTrace();
							FillLatitudeLineNoData(fieldOrder, LatIndex);
			               try {
							is.close();
						} catch (IOException e1) {
						}
			               return READ_ERROR;
						}
						 
			    		byte [] buff = new byte[2*NumToRead];
						try {
							is.read(buff);
						} catch (IOException e) {
			               e.printStackTrace();
							FillLatitudeLineNoData(fieldOrder, LatIndex);
			               try {
							is.close();
						} catch (IOException e1) {
						}
			               return READ_ERROR;
						}
	
			    		try {
							is.close();
						} catch (IOException e) {
		                    e.printStackTrace();
		                    return READ_ERROR;
						} 
			    		
			    		// Values are written from xStart, so a continuation read lands just after
			    		// the part taken from the western tile.
			    		for ( int x=0; x<NumToRead; x++ )
			    		{
			    			mElevFields[fieldOrder][LatIndex][x+xStart] =  (short) (buff[x*2] * 128 + buff[x*2+1]);
			    		}
			    		return READ_OK;
        		}
        }
    	// No tile holds the first point, so the whole row becomes NO_DATA; in a continuation call
    	// the caller then overwrites the western part, leaving NO_DATA only east of the tile edge.
    	FillLatitudeLineNoData(fieldOrder, LatIndex);
        return OUT_OF_RANGE;
    }
    
    /**
     * Starts a worker that builds or shifts the elevation field around the position and, unless
     * track is -1000000, recomputes the vertical cut. Calls while a worker runs, or while terrain
     * is off, are dropped.
     */
    public void newLocation( final int dataType, final float latitude, final float longitude, final float scaleDiameterMetre, final float distK,
    		final float track, final float backLen, final float frontLen )
    {
    	final float scaleDiameterMetreK = scaleDiameterMetre * distK;

    	if ( mIsInNewLocationThread || !mTerrainEnable )
    		return;

    	// A different resolution makes the current field unusable, so it is reset now, or a reset
    	// is requested when rendering is in progress.
    	if ( mOldDataType != dataType )
    	{
    		if ( !mIsInUpdateDigitTexture )
    			resetScale();
    		else
    			mWantResetScale = true;
    		mOldDataType = dataType;
    	}
    	
    	// Set before the worker starts, so isDataReady stays false until this worker finishes.
    	mIsDataReadyStart = true;
    	mIsInNewLocationThread = true;
        Thread elevThread = new Thread()
        {
        	@Override
            public void run()
            {
            	mIsInNewLocationThread = true;
            	if ( mFieldInicialized )
            	{
            		// Resets when the longitude step no longer fits the latitude: a field built at
            		// 45 degrees used at 45.2 gives 1 - cos45/cos45.2, about 0.0035, above the
            		// 0.003 limit.
            		double diff = ( 1.0 - mDLon / getDLon(mDLat, latitude));
            		if ( diff < 0 )
            			diff = -diff;
            		if ( diff > 0.003 )
            		{
            			ResetScaleTryNum++;
            			mWantResetScale = true;
            			if ( !mIsInUpdateDigitTexture )
            				resetScale();
            		}
            	}
            		

            	if ( !mFieldInicialized )
            	{
            		// The field side is six scaled diameters below 1000 and five from there on.
            		if ( scaleDiameterMetreK < 1000.0f )
                		initElevField( dataType, latitude, longitude, 6*scaleDiameterMetreK );
                	else
                		initElevField( dataType, latitude, longitude, 5*scaleDiameterMetreK );
                	mLast2DMapLatitude = latitude;
                	mLast2DMapLongitude = longitude;

            	}
            	else
            	{
                	float LatDiff = latitude - mLast2DMapLatitude;
                	float LonDiff = longitude - mLast2DMapLongitude;
                	// At a scaled diameter of 3600 this is 0.005*3600/1800 = 0.01 degrees of
                	// movement in latitude or longitude before the idle field is refilled.
                	float Min2DDiffForReload = mMin2DDiffForReload1Mile * scaleDiameterMetreK / 1800;
                	
                	if ( LatDiff > Min2DDiffForReload || LatDiff < -Min2DDiffForReload 
                				|| LonDiff > Min2DDiffForReload || LonDiff < -Min2DDiffForReload )
                	{
                		updateElevField( dataType, latitude, longitude );
                    	mLast2DMapLatitude = latitude;
                    	mLast2DMapLongitude = longitude;
                	}
            	}
            	
            	if ( track != -1000000 )
            		readVirtualCut( dataType, latitude, longitude, track, backLen, frontLen );
		
            	mIsDataReadyFinish = true;
            	mIsInNewLocationThread = false;
            	// Stores the unscaled diameter for getLastUsedScaleDiametreMetre.
            	mScaleDiameterMetre = scaleDiameterMetre;
           	}
        };
        elevThread.start();
    }
	
    /**
     * Samples the usable field along a straight line from backLen behind, on bearing track-180, to
     * frontLen ahead on track, and stores the profile in the idle cut set. Returns false when no
     * field exists, an end point lies beyond the field, or sampling throws.
     */
    private boolean readVirtualCut( int dataType, float latitude, float longitude, float track, float backLen, float frontLen )
    {
    	if ( mLatNum == 0 )
    		return false;
    	if ( !mFieldInicialized )
    		return false;
    	
		double [] latlon1 = new double[2];
    	NavigationEngine.GetCoord2FromCoord1AndBearing( latitude, longitude, track-180, backLen, latlon1 );

		double [] latlon2 = new double[2];
    	NavigationEngine.GetCoord2FromCoord1AndBearing( latitude, longitude, track, frontLen, latlon2 );
 
    	int x1 = (int) ((latlon1[1] - mLonStart[mUsableField])/CELL_SIZES[dataType]);
    	int x2 = (int) ((latlon2[1] - mLonStart[mUsableField])/CELL_SIZES[dataType]);
    	int y1 = (int) ((latlon1[0] - mLatStart[mUsableField])/CELL_SIZES[dataType]);
    	int y2 = (int) ((latlon2[0] - mLatStart[mUsableField])/CELL_SIZES[dataType]);
    	// One sample per cell of distance plus one: ends at (10,10) and (40,50) are 50 cells
    	// apart, giving 51 samples with steps dx 0.6 and dy 0.8.
    	int num = (int) ( Math.sqrt( ((x1 - x2) * (x1 - x2)) +  ((y1 - y2) * (y1 - y2))) + 0.5 ) + 1;
    	
    	float xFrom = x1;
    	float yFrom = y1;
    	float xTo = x2;
    	float yTo = y2;
    	float dx = (float) (xTo - xFrom)/(num-1);
    	float dy = (float) (yTo - yFrom)/(num-1);
    	
    	if ( x1 > mLonNum )
    		return false;
    	if ( x2 > mLonNum )
    		return false;
    	if ( y1 > mLatNum )
    		return false;
    	if ( y2 > mLatNum )
    		return false;
    	
    	// Writes the set not in use under its lock; mVCInUse switches only after the profile is
    	// complete.
    	int vcNum = 0;
    	if (mVCInUse == 0)
    		vcNum = 1;
    	VerticalCutSet vc = mVC[vcNum];
    	synchronized(vc)
    	{
    		try
    		{
				vc.mLat = latitude;
				vc.mLon = longitude;
				vc.mLatFrom = (float) latlon1[0];
				vc.mLonFrom = (float) latlon1[1];
				vc.mLatTo = (float) latlon2[0];
				vc.mLonTo = (float) latlon2[1];
				
				vc.mTRK = track;
				vc.mMaxElev = -100000;
				vc.mMinElev = 1000000;
				
				vc.mData = new short[num];
				
				float xx = xFrom;
				float yy = yFrom;
				for ( int i=0; i<num; i++ )
				{
					vc.mData[i] = mElevFields[mUsableField][(int) (yy+0.5f)][(int) (xx+0.5f)];
					// Values at or below -500, which include every sentinel, are kept out of the
					// minimum and maximum.
					if ( vc.mData[i] > vc.mMaxElev && vc.mData[i] > -500 )
						vc.mMaxElev = vc.mData[i];
					if ( vc.mData[i] < vc.mMinElev && vc.mData[i] > -500 )
						vc.mMinElev = vc.mData[i];

					xx += dx;
					yy += dy;
				}
				// With no valid sample the bounds go back to the VerticalCutSet defaults.
				if ( vc.mMaxElev == -100000 )
					vc.mMaxElev = 1000000;
				if ( vc.mMinElev == 1000000 )
					vc.mMinElev = -100000;
					
				vc.mData = ReduceElevPoints(vc.mData);
			} catch (Exception e) { e.printStackTrace(); return false; }
    	}
    	mVCInUse = vcNum;
    	mVCIsReady = true;
    	
    	if ( mVCListener != null )
    		mVCListener.verticalCutChanged();

    	
    	return true;
    }
    
    // keeps at most about MAX_ELEV_POINTS points, each the maximum of its interval
    static public short [] ReduceElevPoints( short [] data )
    {
    	// Keeps each block's maximum. For 200 points: 200/70 = 2 leaves a remainder, so the block
    	// size is 3; 200/3 = 66 leaves 2, so 67 outputs, the last holding the maximum of points
    	// 198 and 199. Arrays of 70 or fewer are returned unchanged.
    	if ( data.length > MAX_ELEV_POINTS)
    	{
	    	int interval = data.length/MAX_ELEV_POINTS;
	    	int rest = data.length - (interval * MAX_ELEV_POINTS);
	    	if (rest != 0)
	    		interval++;
	    	
	    	int newnum = data.length/interval;
	    	rest = data.length - (interval * newnum);
	    	if (rest != 0)
	    		newnum++;
	    	
	    	short [] newdata = new short[newnum];

	    	int num = 0;
	    	short el = data[0];
	    	for ( int i=1; i<data.length; i++ )
	    	{
	    		if ( i % interval == 0 )
	    		{
	    			newdata[num++] = el;
	    			el = data[i];
	    		}
	    		else if ( el < data[i] )
	    				el = data[i]; 
	    	}
			// The final partial block is stored only when exactly one slot is left.
			if (num == newdata.length-1)
			{
				newdata[num] = el;
			}

			data = newdata;
    	}
		
		return data;
    }

    /**
     * Null until a cut has been computed since the last resetScale.
     */
    public VerticalCutSet GetVerticalCutInUse()
    {
    	if ( !mVCIsReady )
    		return null;
		return mVC [mVCInUse];
    }
    
    public void RegisterVirtualCutListener(  OnVerticalCutListener l )
    {
    	mVCListener = l;
    }
    
    private int mOldDataType = -1;

    /**
     * Sends a status text naming the source tile; does nothing when handle or context is null.
     */
    static private void setProgressText( Context context, Handler handle, int progressBar, ElevHeader eHeader )
    {
		if ( handle == null || context == null )
			return;

		File file = new File(eHeader.Path);
		String status = context.getText(R.string.dialogs_Refactoring) + "\n" + file.getName() + "\n" + context.getText(R.string.dialogs_PleaseWait);
    	MyPrefs.SendMessage(progressBar, 0, handle, status );
    }
    
    /**
     * Reads one full 3-second row of 12000 bytes; a single read returning fewer bytes counts as
     * failure.
     */
    static private boolean readLine3(final InputStream is, short [] elev3Line)
    {
		byte [] buff = new byte[SOURCE_ROW_COL_NUM3*2];
		try {
			int readed = is.read(buff);
			if ( readed != SOURCE_ROW_COL_NUM3*2 )
			{
				return false;
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		
		for ( int i=0; i<SOURCE_ITEM_NUM; i++ )
		{
			elev3Line[i] = (short) (buff[i*2] * 128 + buff[i*2+1]);
		}
		return true;
    }
   
	/**
	 * Builds a 9-second file for each 3-second tile whose south-west corner no 9-second tile
	 * covers; returns false if any build reported failure. The 30 and 60 versions differ only in
	 * folder and resolution.
	 */
	static public boolean create9Data( Context context, Handler handle, int progressBar, int progressStep, int progressLine )
	{
        boolean onlyExisting = true;

        for (ElevHeader e3 : mHeaderList3) 
        {
        	ElevHeader e9 = findFile( mHeaderList9, e3.latitudeFrom, e3.longitudeFrom );
        	if ( e9 == null )
        	{
        		setProgressText(context, handle, progressBar, e3 );
            	if ( !createNewGridFile(e3, handle, progressStep, progressLine, DataFolderDlg.GetElevDataDirectory9(), 9) )
            		onlyExisting = false;
        	}
        }
        return onlyExisting;
	}

	static public boolean create30Data( Context context, Handler handle, int progressBar, int progressStep, int progressLine )
	{
        boolean onlyExisting = true;

        for (ElevHeader e3 : mHeaderList3) 
        {
        	ElevHeader e30 = findFile( mHeaderList30, e3.latitudeFrom, e3.longitudeFrom );
        	if ( e30 == null )
        	{
        		setProgressText(context, handle, progressBar, e3 );
            	if ( !createNewGridFile(e3, handle, progressStep, progressLine, DataFolderDlg.GetElevDataDirectory30(), 30) )
            		onlyExisting = false;
        	}
        }
        return onlyExisting;
	}
	
	static public boolean create60Data( Context context, Handler handle, int progressBar, int progressStep, int progressLine )
	{
        boolean onlyExisting = true;

        for (ElevHeader e3 : mHeaderList3) 
        {
        	ElevHeader e60 = findFile( mHeaderList60, e3.latitudeFrom, e3.longitudeFrom );
        	if ( e60 == null )
        	{
        		setProgressText(context, handle, progressBar, e3 );
            	if ( !createNewGridFile(e3, handle, progressStep, progressLine, DataFolderDlg.GetElevDataDirectory60(), 60) )
            		onlyExisting = false;
        	}
        }
        return onlyExisting;
	}

	// builds a coarser grid from 3-second data, each new cell holding the maximum of the source cells
	private static boolean createNewGridFile( ElevHeader eHeader3, Handler handle, int progressStep, int progressLine, String folder, int seconds )
	{
		File file3 = new File(eHeader3.Path);
		
		// The new name is the source name lowercased with the resolution added: "ed 45N-50N
		// 10E-15E.ged" becomes "ed 45n-50n 10e-15e_9.ged".
		String newPath = folder + "/" + file3.getName().toLowerCase().replace(".ged", "_"+seconds+".ged");
		File newFile = new File( newPath );

		if ( progressLine > -1 )
			MyPrefs.SendMessage(progressLine, 18000/seconds, handle, "" );

		InputStream is = null;
		FileOutputStream os = null;
		try
		{
			is = new FileInputStream(file3);
			os = new FileOutputStream(newFile, false);

	        ElevHeader newEH  = new ElevHeader(eHeader3);
	        newEH.Path = newPath;
	        // 18000/seconds gives 2000, 600 or 300 points per side, matching the
	        // SOURCE_ROW_COL_NUM of that resolution, so with a 278-byte header the file length
	        // equals its CORRECT_FILESIZE.
	        newEH.nCols = 18000/seconds;
	        newEH.nRows = 18000/seconds;
	        newEH.cellSize = seconds / 3600.0;
	        
	    	byte[] bBytes = ElevationData.SerializeHeader( newEH );
	    	os.write(bBytes);
	    	
			// Each output cell covers DIVIDER by DIVIDER source cells: 3, 10 or 20.
			final int DIVIDER = seconds/3;
			
			// skip header	
			try {
				// Skips the 278-byte source header so reading starts at the first data row.
				is.skip(278);
			} catch (IOException e) {
				e.printStackTrace();
				is.close();
				os.close();
				return false;
			}
		
			for ( int y=0; y<newEH.nCols; y++ )
			{
				if ( progressStep > -1 )
					if ( y % 27 == 0 )
						MyPrefs.SendMessage(progressStep, y, handle, "" );

				// Each output row consumes DIVIDER source rows: 2000 rows of 3 use all 6000.
				short[][] elev3Line = new short[DIVIDER][6000];
				for ( int l=0; l<DIVIDER; l++ )
				{
					if ( !readLine3( is, elev3Line[l] ) )
					{
						is.close();
						os.close();
						return false;
					}
				}
				
				short[] lineNew = new short[newEH.nCols];
				
				for ( int x=0; x<newEH.nCols; x++ )
				{
					lineNew[x] = NO_DATA;
					
					for ( int dY=0; dY<DIVIDER; dY++ )
					{
						for ( int dX=0; dX<DIVIDER; dX++ )
						{
							// Block x covers source columns x*DIVIDER to x*DIVIDER+DIVIDER-1; the
							// first value replaces the NO_DATA start and later ones only raise it,
							// so the cell holds the block maximum.
							short elev = elev3Line[dY][x*DIVIDER + dX];
							if ( lineNew[x] == NO_DATA || lineNew[x] < elev )
								lineNew[x] = elev;
						}
					}
				}
				
				// Convert line of short data to byte array (2 bytes for each num)

				byte[] lineByte = new byte[newEH.nCols*2];
				
		    	// Same two-byte encoding as FillLineByte, so the point readers decode these rows
		    	// the same way.
		    	for ( int x=0; x<newEH.nCols; x++ )
		    	{
		    		int val = lineNew[x];
		        	if ( lineNew[x] < 0 )
		        		val = -val;

		        	byte bVal = (byte) (val/128);
		        	byte bVal0 = (byte) (val - bVal*128);
		   			if (lineNew[x]<0)
			        {
		   				lineByte[x*2] = (byte) -bVal;
		   				lineByte[x*2+1] = (byte) -bVal0;
			        }
		    		else
		    		{
		    			lineByte[x*2] = bVal;
		    			lineByte[x*2+1] = bVal0;
		    		}
		    	}

		    	os.write(lineByte);
			}
		} catch (Exception e) {
		} finally {
			// Both streams are closed in every case; errors while closing are ignored.
			try {
				is.close();
			} catch (Exception e) {};
			try {
				os.close();
			} catch (Exception e) {};
		}

    	return true;
	}
	
	
	/**
	 * With the reference at (0,0), the next newLocation at any position farther away than the
	 * reload distance refills the field.
	 */
	public void resetLastPosition()
	{
		mLast2DMapLatitude = 0;
		mLast2DMapLongitude = 0;
	}

	public float getLastUsedScaleDiametreMetre()
	{
		return mScaleDiameterMetre;
	}

}
