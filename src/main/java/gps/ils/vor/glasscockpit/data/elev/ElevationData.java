/*
 * Loads and queries terrain elevation grids stored as 5-degree tiles at 3, 9, 30 and 60 arcsecond
 * resolution. Static code imports 6000-line text grids into binary tile files, each a serialized
 * header followed by rows of two-byte values. It derives the coarser tiles from the 3'' tiles by
 * taking block maxima, keeps one header list per resolution filled by readHeaders, and answers
 * single-point lookups straight from the files. Each instance keeps a double-buffered elevation
 * window around the given position: newLocation runs a worker thread that builds or moves the
 * window with readLatitudeLineFinal, then samples a vertical profile along the track into one of
 * two VerticalCutSet buffers. Readers use usableField and vertCutInUse, which switch only after
 * the other buffer has been filled. The lists stay empty until readHeaders runs, which the
 * constructor triggers when the 3'' list is empty.
 */
package gps.ils.vor.glasscockpit.data.elev;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.VerticalCutSet;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.LatitudeLongitude;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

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
		 * Status codes returned in place of an elevation; they lie below NO_DATA (-9999), so they
		 * do not collide with it.
		 */
		public static final short OUT_OF_RANGE = -10000;
		public static final short READ_ERROR = -10001;
		public static final short DATA_ERROR = -10002;
		public static final short READ_OK = -10003;
		
		/**
		 * Sentinel from getHeaderDouble for a non-numeric header field; readHeader(ElevHeader,
		 * BufferedReader) compares against it exactly.
		 */
		public static final double NONE_DVALUE = -10000000.;

		public static final short NO_DATA = -9999;  //missing data from HGT file
		/**
		 * DISABLED has the same value as DATA_ERROR, so a caller of getOnePointElevation cannot
		 * tell a disabled lookup from a data error by value alone.
		 */
		public static final short DISABLED = DATA_ERROR;
		
		/** Results of readHeaders(Context) */
		public static final short HEADERS_OK = 0;
		/**
		 * READ_ERR means at least one directory failed to load; the MISSING codes mean some 3''
		 * tile has no derived tile at that resolution.
		 */
		public static final short HEADERS_READ_ERR = 1;
		public static final short HEADERS_9_MISSING = 2;
		public static final short HEADERS_30_MISSING = 3;
		public static final short HEADERS_60_MISSING = 4;
		
		/**
		 * Rows and columns per 5-degree tile: 5*3600 seconds divided by 3, 9, 30 or 60 seconds per
		 * cell.
		 */
		private static final int SOURCE_ROW_COL_NUM_3=6000;
		private static final int SOURCE_ROW_COL_NUM_9=2000;
		private static final int SOURCE_ROW_COL_NUM_30=600;
		private static final int SOURCE_ROW_COL_NUM_60=300;

		public static final int MAX_ELEV_POINTS=70; //Max points for one vertical display

		/**
		 * The 3'' row width, used both as the value count required in each imported text line and
		 * in the 3'' file size check.
		 */
		public static final int SOURCE_ITEM_NUM=SOURCE_ROW_COL_NUM_3;
		
		/**
		 * Progress maximum during import, one step per imported row; the values big+1 and big+2
		 * carry error or completion messages.
		 */
		public static final int MAX_PROGRESS=6000;
	    
		/** 3'' file size: 6000*6000 shorts */
		public final static long CORRECT_FILE_SIZE_3=SOURCE_ITEM_NUM*SOURCE_ITEM_NUM*2+278;

		/** 9'' file size: 2000*2000 shorts */
		public final static long CORRECT_FILE_SIZE_9=(SOURCE_ROW_COL_NUM_9)*(SOURCE_ROW_COL_NUM_9)*2+278;
		
		/** 30'' file size: 600*600 shorts */
		public final static long CORRECT_FILE_SIZE_30=(SOURCE_ROW_COL_NUM_30)*(SOURCE_ROW_COL_NUM_30)*2+278;
		
		/** 60'' file size: 300*300  shorts */
		public final static long CORRECT_FILE_SIZE_60=(SOURCE_ROW_COL_NUM_60)*(SOURCE_ROW_COL_NUM_60)*2+278;
		
		/** Resolution types. Acessed now as an index  to file header lists. */
		public static final int DATA_3=0,DATA_9=1,DATA_30=2,DATA_60=3;

		/**
		 * Cell size in degrees, indexed by DATA_3..DATA_60; for DATA_3 it is 5/6000 = 1/1200
		 * degree, which is 3 arcseconds.
		 */
		private static final double[] CELL_SIZES={5.0/SOURCE_ITEM_NUM,5.0/SOURCE_ROW_COL_NUM_9,
						 5.0/SOURCE_ROW_COL_NUM_30, 5.0/SOURCE_ROW_COL_NUM_60};

		/** Variable to enable or disable elevation data */
		public static boolean terrainEnable = true;
				
		/** File header lists for 3' data sizes. */
		private static ArrayList<ElevHeader> headerList3=new ArrayList<ElevHeader>();
		
		/** File header lists for 9, 30 and 60' data sizes. */
		private static ArrayList<ElevHeader> headerList9=new ArrayList<ElevHeader>();
		/**
		 * The lists are static, so every instance and all static lookups share them; readHeaders
		 * clears and refills them.
		 */
		private static ArrayList<ElevHeader> headerList30=new ArrayList<ElevHeader>();
		private static ArrayList<ElevHeader> headerList60=new ArrayList<ElevHeader>();
		
		/**
		 * One-entry cache for getOnePointElevation: the header that last matched and the list it
		 * came from, compared by reference. readHeaders and the constructor clear the header
		 * because the lists may have been rebuilt.
		 */
		private static ElevHeader lastUsedOnePointHeader=null;
		private static ArrayList<ElevHeader> lastUsedOnePointList=null;
		
		/** cell size */
		public double dLat;
		/**
		 * dLat and dLon are metres per cell, not degrees; dLon is fixed for the latitude at which
		 * the window was sized, and newLocation compares it with the spacing needed at the current
		 * latitude.
		 */
		public double dLon;
		/** number of latitude points */
		public int latNum;
		/** number of longitude points */
		public int lonNum;
		
		/**
		 * Two elevation windows indexed [field][row][column]; row 0 is the southern edge at
		 * latStart and column 0 the western edge at lonStart. One field is read through
		 * usableField while the other is refilled.
		 */
		public short[][][] elevFields;
		//fields for two data with different start coordinates
		
		public int usableField=0;
		/**
		 * fieldInitialized becomes true once a field has been filled and false again in
		 * resetScale; latStart and lonStart hold the south-west corner, in degrees, of each of the
		 * two fields and are set just before that field is refilled.
		 */
		public boolean fieldInitialized=false;
		public double[] latStart=new double[2];
		public double[] lonStart=new double[2];
		
		/** position of the last map reload; a move bigger than min2DDiffForReload1Mile (scaled) reloads the map */
		private float last2DMapLatitude=0;
		/**
		 * Position at which the window was last built or moved; newLocation rebuilds the window
		 * when the position moves further than the scaled threshold along either axis.
		 */
		private float last2DMapLongitude=0;
		/**
		 * Degrees per 1800 m of scaled diameter: a scaled diameter of 18000 m gives a rebuild
		 * threshold of 0.005*18000/1800 = 0.05 degree.
		 */
		private float min2DDiffForReload1Mile=0.005F;
		
		/**
		 * isInNewLocationThread keeps newLocation to one worker at a time. isInUpdateDigitTexture
		 * is only read in this class; while it is true, scale resets are deferred through
		 * wantResetScale.
		 */
		private volatile boolean isInNewLocationThread=false;
		public volatile boolean isInUpdateDigitTexture=false;
		
		/**
		 * isDataReady needs both flags: Start is set when newLocation launches a worker and Finish
		 * when that worker ends; setDataReadyFalse clears both. scaleDiameterMetre keeps the
		 * unscaled diameter passed to the last worker.
		 */
		private boolean isDataReadyStart=false;
		private boolean isDataReadyFinish=false;
		private float scaleDiameterMetre=0;
		
		/** Indicates that the map scale has been altered, but scale cannot be  reset until the texture update is finished */
		public boolean wantResetScale=false;
		
		/** Number of times we have reset the scale */
		public int resetScaleNum=0;
		
		/** Number of times we have pressed to reset the scale. Some may be aborted */
		public int resetScaleTryNum=0;
		
		/** Virtual cut handling */
		private int vertCutInUse=0;		//0 or 1, used with vertCutIsReady
		/**
		 * vertCuts is a double buffer: readVirtualCut writes the entry that is not in use, then
		 * switches vertCutInUse and sets vertCutIsReady, which resetScale clears.
		 */
		private boolean vertCutIsReady=false;
		private VerticalCutSet[] vertCuts=new VerticalCutSet[2];
		/**
		 * Called on the worker thread each time a new vertical profile becomes current.
		 */
		public interface OnVerticalCutListener{
			void verticalCutChanged();
			}
		/**
		 * A single listener; registerVirtualCutListener replaces any earlier one.
		 */
		private OnVerticalCutListener vertCutListener=null;
		
		/**
		 * Resolution used by the previous newLocation call; the initial -1 makes the first call
		 * count as a change and reset the window.
		 */
		private int mOldDataType=-1;
		
		//-------------------------------------------------------------------------------
		/* Constructor: Initializes all entities */
		public ElevationData(Context context){

			// Headers are read only while the 3'' list is empty. Because the lists are static,
			// later instances reuse them, and when no 3'' tiles exist the directories are scanned
			// again on every construction.
			if(headerList3.size()==0)
				readHeaders(context);

			// Both profile buffers exist from the start so readVirtualCut can always lock and fill
			// either of them.
			vertCuts[0]=new VerticalCutSet();
			vertCuts[1]=new VerticalCutSet();
			lastUsedOnePointHeader=null;
			}
		
		/** Constructs a file name of a data block for the given tile
		 * 
		 * @param newFiff
		 * @param suffix
		 * @return file name
		 */
		public static String GetNewFileName(ElevTile newFiff, String suffix)
			{
			// Builds names such as ed_45N-50N_010E-015E.suffix: latitudes padded to two digits and
			// longitudes to three, each with its hemisphere letter. A tile from -5 to 0 latitude
			// gives 05S-00N.
			String name="ed_";

			if(newFiff.latitudeFrom<0)
				name=name+pad2(-newFiff.latitudeFrom)+"S-";
			else
				name=name+pad2(newFiff.latitudeFrom)+"N-";
			
			if(newFiff.latitudeTo<0)
				name=name+pad2(-newFiff.latitudeTo)+"S_";
			else
				name=name+pad2(newFiff.latitudeTo)+"N_";
			
			if(newFiff.longitudeFrom<0)
				name=name+pad3(-newFiff.longitudeFrom)+"W-";
			else
				name=name+pad3(newFiff.longitudeFrom)+"E-";
			
			if(newFiff.longitudeTo<0)
				name=name+pad3(-newFiff.longitudeTo)+"W."+suffix;
			else
				name=name+pad3(newFiff.longitudeTo)+"E."+suffix;
			
			return name;
			}
		
		/** Calculates corners, rows and columns count */
		private boolean calculateFieldStartCoordinates(int tileWidth, int indexInList, double latitude, double longitude)
			{

			// Without a window size there is nothing to place, so the old start is kept. Otherwise
			// the field is centred on the position and snapped to the 3'' grid. Example: 3''
			// cells, latNum 324 and latitude 45.5 give 45.5 - 324/1200/2 = 45.365.
			if(latNum==0 || lonNum==0)
				return true;

			latStart[indexInList]=truncCoordinate3Seconds((latitude-latNum*CELL_SIZES[tileWidth]/2.0));
			lonStart[indexInList]=truncCoordinate3Seconds((longitude-lonNum*CELL_SIZES[tileWidth]/2.0));

			return true;
			}
		
		/** Create 30'' terrain data for all 3'' HGT files which are available
		 * 
		 * @param context
		 * @param dlgProgress
		 * @return True if no error occurred
		 */
		public static boolean create30Data(Activity context, ProgressDlg dlgProgress){
			
			// Creates only the 30'' tiles that are not found at a 3'' tile's south-west corner, so
			// a rerun finishes an interrupted pass. A failing tile does not stop the others. The
			// new files are not added to headerList30 here; readHeaders must run before they are
			// used.
			try{
				boolean noError=true;
				
				for(ElevHeader eh: headerList3){
					
					if(findFile(headerList30,eh.latitudeFrom,eh.longitudeFrom)==null){
						
						setProgressText(context, dlgProgress, eh);
						
						if(!createNewGridFile(context,dlgProgress,eh,DataLocation.getElevDataDirectory30(),5*3600/SOURCE_ROW_COL_NUM_30))
							noError=false;
						}
					}
				return noError;
				}catch(Exception e){
					e.printStackTrace();
					return false;
					}
			}
		
		/** Create 60'' terrain data for all 3'' HGT files which are available
		 * 
		 * @param context
		 * @param dlgProgress
		 * @return True if no error occurred
		 */
		public static boolean create60Data(Activity context, ProgressDlg dlgProgress){
			
			// Same pass as create30Data, writing 60'' tiles into their own directory.
			try{
				boolean noError=true;
				
				for(ElevHeader eh: headerList3){
					
					if(findFile(headerList60,eh.latitudeFrom,eh.longitudeFrom)==null){
						
						setProgressText(context, dlgProgress, eh);

						if(!createNewGridFile(context,dlgProgress,eh,DataLocation.getElevDataDirectory60(),5*3600/SOURCE_ROW_COL_NUM_60))
							noError=false;
						}
					}
				return noError;
				}catch(Exception e){
					e.printStackTrace();
					return false;
					}
			}
		
		/** Create 9'' terrain data for all 3'' HGT files which are available
		 * 
		 * @param context
		 * @param dlgProgress
		 * @return True if no error occurred
		 */
		public static boolean create9Data(Activity context, ProgressDlg dlgProgress){
			
			// Same pass as create30Data, writing 9'' tiles into their own directory.
			try{
				boolean noError=true;
				
				for(ElevHeader eh: headerList3){
					
					if(findFile(headerList9,eh.latitudeFrom,eh.longitudeFrom)==null){
						
						setProgressText(context, dlgProgress, eh);

						if(!createNewGridFile(context,dlgProgress,eh,DataLocation.getElevDataDirectory9(),5*3600/SOURCE_ROW_COL_NUM_9))
							noError=false;
					}
				}
				
				return noError;
			}catch(Exception e){
				e.printStackTrace();
				return false;
				}
			}
		
		/** Create a data file with a new grid size from the given 3'' HGT file
		 * 	
		 * @param context
		 * @param dlgProgress
		 * @param eh The HGT header
		 * 
		 * @dataSubdir Data subdirectory
		 * @rowDecimator New grid step, in seconds
		 * 
		 * @return True if no error occurred
		 */
		private static boolean createNewGridFile(Activity context, ProgressDlg dlgProgress, ElevHeader eh, String dataSubdir, int rowDecimator){
			
			// The destination is the lowercased source name with _rowDecimator inserted before
			// .ged, placed in dataSubdir; an existing file there is overwritten.
			File fnSource=new File(eh.Path);
			String lower=getGridFileNameFrom3SecondsFileName(fnSource.getName(),rowDecimator);
			File fnDest=new File(dataSubdir+"/"+lower);
			
			// Example for rowDecimator 30: rows = 18000/30 = 600 output rows and columns, and
			// sourceLines = 10, so each output cell covers a 10x10 block of 3'' cells.
			int rows=5*3600/rowDecimator;
			
			/* number of 3'' source lines and columns combined into one new grid point */
			int sourceLines=rowDecimator/3;
			
			if(dlgProgress!=null)
				dlgProgress.setMaxAsync(context, rows);
			
			InputStream input = null;
	        FileOutputStream output = null;
	       
	        short[] line=new short[rows];

			try {
				
				input = new FileInputStream(fnSource);
				
				output = new FileOutputStream(fnDest,false);
				
				// The header is copied from the source with new path, grid size and cell size in
				// degrees (30/3600 for 30''). Readers look for the data at byte 278, and
				// readHeaders checks the file size with that header length, so the serialized
				// header must take exactly 278 bytes.
				ElevHeader newHeader=new ElevHeader(eh);
				
				newHeader.Path=dataSubdir+"/"+lower;
				newHeader.nCols=rows;
				newHeader.nRows=newHeader.nCols;
				newHeader.cellSize=rowDecimator/3600.0;
				
				byte[] buf=serializeHeader(newHeader);
				
				output.write(buf);
				
				/* Skip the source file header */
				int hsize=278;
				// The source grid also begins after a 278-byte header.
				try {
		    		input.skip(hsize);
				} catch (IOException e) {
					e.printStackTrace();
					input.close();
					output.close();
					return false;
				}
				
				for(int row=0;row<newHeader.nCols;row++){
					
					// Progress is posted every 27 output rows.
					if((row%27)==0 && dlgProgress!=null)
						dlgProgress.setProgressAsync(context, row);
					
					// Each output row reads the next sourceLines full 3'' rows, so the source file
					// is consumed from top to bottom in step with the output.
					short[][] buffers=new short[sourceLines][SOURCE_ROW_COL_NUM_3];
					
					for(int i=0;i<sourceLines;i++)
						if(!readLine3(input, buffers[i])){
							input.close();
							output.close();
							return false;
								}
					
					for(int col=0;col<newHeader.nCols;col++)
					{
						// Each output cell starts at NO_DATA and takes the highest value in its
						// block. The first value seen always replaces NO_DATA, so a cell ends as
						// NO_DATA only when its whole block is NO_DATA. Example: 120, -9999 and
						// 340 give 340.
						line[col]=NO_DATA;
						
						/** Use maximum from 3 seconds point */
						for(int i=0;i<sourceLines;i++)
							for(int j=0;j<sourceLines;j++)
							if(line[col]==NO_DATA || line[col]<buffers[i][col*sourceLines+j]){
								line[col]=buffers[i][col*sourceLines+j];
								}
						}
					// Encodes each value with the scheme fillLineByte uses: the high byte is
					// magnitude/128 and the low byte the remainder, both negated for negative
					// values. Example: 1000 becomes 7 and 104, read back as 7*128+104.
					byte[] buff=new byte[newHeader.nCols*2];
					for(int col=0;col<newHeader.nCols;col++)
						{
						int value=line[col];
						if(value<0)
							value=-value;
						byte b1=(byte)(value/128);
						byte b2=(byte)(value-128*b1);
						if(line[col]<0)
							{
							buff[2*col]=(byte)(-b1);
							buff[2*col+1]=(byte)(-b2);
							}else{
								buff[2*col]=b1;
								buff[2*col+1]=b2;
								}
						}
					output.write(buff);
					}
				}catch (Exception e) {
					// Any exception returns false; the finally block closes both streams,
					// including after the early returns above.
					return false;
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (Exception e) {
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (Exception e) {
						}
					}
				}
				return true;
			}
		
		/**
		 * pad2 and pad3 cast to int, so any fraction is dropped toward zero before the value is
		 * zero-padded.
		 */
		private static String pad2(double d){
			return String.format("%02d",(int)d);
			}
		private static String pad3(double d){
			return String.format("%03d",(int)d);
			}
		
		//-------------------------------------------------------------------------------
		private void fillAllElevField(int tileWidth, int newFieldIndex)
			{
			// Refills every row of the field from that field's lonStart across the full width, so
			// the field must already have latNum rows of lonNum cells.
			for(int row=0;row<latNum;row++)
				readLatitudeLineFinal(tileWidth, newFieldIndex, row,
						lonStart[newFieldIndex], lonNum, 0);
			}
		
		//-------------------------------------------------------------------------------
		private void fillLatitudeLineNoData(int newFieldIndex, int line)
			{
			// Marks a whole row NO_DATA; a missing or too small array is reported for each cell
			// and skipped.
			for(int i=0; i<lonNum; i++)
				try
					{
					elevFields[newFieldIndex][line][i]=NO_DATA;
					}catch(Exception e) { e.printStackTrace(); }
			}

		//-------------------------------------------------------------------------------
		private static void fillLineByte(short[] shorts, byte[] buf)
			{
			// Encodes a full 3'' row of 6000 values into buf, which must hold 12000 bytes.
			// Example: -9999 has magnitude 9999 = 78*128 + 15 and is written as -78 and -15, which
			// decode to -78*128-15.
			for(int i=0; i<SOURCE_ROW_COL_NUM_3; i++)
				{
				short value=shorts[i];
				
				boolean isNegative;
				if(shorts[i]<0)
					{
					isNegative=true;
					value=(short)-shorts[i];
					}else{
						isNegative=false;
						}
				byte b1=(byte)(value/128);
				byte b2=(byte)(value-128*b1);
				if(isNegative)
					{
					buf[2*i]=(byte)(-b1);
					buf[2*i+1]=(byte)(-b2);
					}else{
						buf[2*i]=(byte)b1;
						buf[2*i+1]=(byte)b2;
						}
				}
			}
		
		//-------------------------------------------------------------------------------
		private static ElevHeader findFile(ArrayList<ElevHeader> list, double lat, double lon)
			{
			
			// Returns the first header whose half-open range contains the point, so a point on a
			// tile's north or east edge belongs to the neighbour. Null when no tile matches.
			for(ElevHeader eh: list){
				if(lat>=eh.latitudeFrom && lat<eh.latitudeTo && lon>=eh.longitudeFrom && lon<eh.longitudeTo)
					return eh;
				}
			return null;
			}

		//-------------------------------------------------------------------------------
        /** 
        Distance between elevation points is not constant. It is here  an average for given latitude
        */
		public static double getDLat(int tileWidth)
			{
			// Metres per cell north to south at 111229.8359375 metres per degree; 3'' cells give
			// 111229.84/1200, about 92.7 m.
			return CELL_SIZES[tileWidth]*111229.8359375;
			}
		
		/**
		 * East-west spacing shrinks with the cosine of the latitude: 92.7 m at 60 degrees becomes
		 * about 46.3 m.
		 */
		public static double getDLon(double dLat, double latitude)
			{
			double radian=latitude*Math.PI/180.0;
			return dLat*Math.cos(radian);
			}

		//-------------------------------------------------------------------------------
		private static File getDataFileNameWithPath(ElevHeader header)
			{
			// Names the imported 3'' file like ed 45N-50N 10E-15E.ged, with spaces and without
			// zero padding, a different format from GetNewFileName. The directory is created
			// before the path is returned.
			String fName;
			if(header.latitudeFrom<0.0)
				fName="ed "+String.valueOf((int)-header.latitudeFrom)+"S-";
			else
				fName="ed "+String.valueOf((int)header.latitudeFrom)+"N-";
			
			if(header.latitudeTo<0.0)
				fName=fName+String.valueOf((int)-header.latitudeTo)+"S ";
			else
				fName=fName+String.valueOf((int)header.latitudeTo)+"N ";
			
			if(header.longitudeFrom<0.0)
				fName=fName+String.valueOf((int)-header.longitudeFrom)+"W-";
			else
				fName=fName+String.valueOf((int)header.longitudeFrom)+"E-";
			
			if(header.longitudeTo<0.0)
				fName=fName+String.valueOf((int)-header.longitudeTo)+"W.ged";
			else
				fName=fName+String.valueOf((int)header.longitudeTo)+"E.ged";
			
			new File(DataLocation.getElevDataDirectory3()).mkdirs();
			
			return new File(DataLocation.getElevDataDirectory3()+"/"+fName);
			}

		//-------------------------------------------------------------------------------
		private static short getDataShort(String data)
			{
			// A non-numeric token yields DATA_ERROR, which translateDataLine treats as failure; a
			// grid value of exactly -10002 is rejected the same way.
			if(NavItem.testNumber(data))
				return Short.valueOf(data);
			else
				return DATA_ERROR;
			}
		
		/**From a 3 seconds data file name creates a file name for lower resolution
		 * 
		 * For example: N48E000.ged -> n48e000_30.ged
		 * @param f3hgt 3 seconds data file
		 * @return
		 */
		public static String getGridFileNameFrom3SecondsFileName(String f3hgt,int decimator){
			
			// Lowercasing first lets .ged in any case match; a name without .ged comes back only
			// lowercased.
			String lower=f3hgt.toLowerCase();
			
			return lower.replace(".ged", "_"+decimator+".ged");
			}
		
		/**
		 * Spaces are removed first because the substring taken after the keyword may include
		 * separating spaces.
		 */
		private static double getHeaderDouble(String data)
			{
			data=data.replaceAll(" ", "");
			if(NavItem.testNumber(data))
				return Double.valueOf(data);
			else
				return NONE_DVALUE;
			}
		
		//-------------------------------------------------------------------------------
		public static int getHeaderNum3()
			{
			// Count of usable 3'' tiles found by the last readHeaders.
			return headerList3.size();
			}

		/**
		 * 
		 * Calculate elevation for a single point. Suitable to control the small lists of digit map
		 * holdings only.
		 * 
		 * @param headerList
		 * @param latitude
		 * @param longitude
		 * @return elevation, or DISABLED, NO_DATA, OUT_OF_RANGE or READ_ERROR
		 */
		public static int getOnePointElevation(ArrayList<ElevHeader> headerList,double latitude, double longitude){
			
			// The cached header is tried first only when the same list object is passed again;
			// otherwise the headers are tried in order and a hit updates the cache. Only
			// OUT_OF_RANGE moves on to the next header, so NO_DATA or READ_ERROR from a matching
			// tile is returned as it is.
			if(!terrainEnable)
				return DISABLED;
			
			/**
			 * 
			 *  This should not occur
			 */
			if(headerList==null)
				return NO_DATA;
			
			if(headerList.isEmpty())
				return NO_DATA;
			
			short elev;
			
			if(lastUsedOnePointHeader!=null && headerList==lastUsedOnePointList)
				{ //use cached holder firstly
				elev=getOnePointElevation(lastUsedOnePointHeader, latitude, longitude);
			    if(elev!=OUT_OF_RANGE)
			    	return elev;
				}
			
			for(ElevHeader header: headerList){
				elev=getOnePointElevation(header, latitude, longitude);
				if(elev!=OUT_OF_RANGE){
					lastUsedOnePointHeader=header;
					lastUsedOnePointList=headerList;
					return elev;
					}
			}
				return OUT_OF_RANGE;
			}

		/**
		 * Calculate elevation for a single point. Suitable to control the small lists of digit map
		 * holdings only.
		 * 
		 * @param header
		 * @param latitude
		 * @param longitude
		 * @return elevation in metres, or OUT_OF_RANGE or READ_ERROR
		 */
		public static short getOnePointElevation(ElevHeader header,double latitude, double longitude){
			
			// Both coordinates are snapped to the tile's cell grid before the range test, so the
			// nearest cell's value is returned.
			double newLat=roundCoordinate(latitude, header.cellSize);
			double newLon=roundCoordinate(longitude, header.cellSize);
			
			if(newLat<header.latitudeFrom || newLat>=header.latitudeTo || newLon<header.longitudeFrom || newLon>=header.longitudeTo)
				return OUT_OF_RANGE;
			
			byte[] buf=new byte[2];
			
			// Indices count from the tile's south-west corner, and the flip to a file row follows
			// because rows are stored north to south. Example: tile 45-50N, 10-15E at 3'', point
			// 45.5N 10.25E: latPosition 600, row 6000-600-1 = 5399, lonPosition 300, offset 278 +
			// 12000*5399 + 600 = 64788878.
			long latPosition=(long)Math.round((newLat-header.latitudeFrom)/header.cellSize);
			long lonPosition=(long)Math.round((newLon-header.longitudeFrom)/header.cellSize);
			
			/* rows are stored from north to south */
			long row=header.nRows-latPosition-1;
			
			// Clamping keeps positions rounded onto an edge inside the grid.
			if(lonPosition<0)
				lonPosition=0;
			if(lonPosition>header.nCols-1)
				lonPosition=header.nCols-1;
			if(row<0)
				row=0;
			if(row>header.nRows-1)
				row=header.nRows-1;
			
			long pos=278 + header.nCols*2L*row + lonPosition*2;
		
			// Every call opens, seeks and closes the tile file on its own.
			InputStream is = null;
			
			File f=new File(header.Path);
			
			try {
				
				is=new FileInputStream(f);
	        	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return READ_ERROR;
				}
			
			try {
				is.skip(pos);
			} catch (IOException e1) {
				e1.printStackTrace();
				try {
					is.close();
				} catch (IOException e) {}
				return READ_ERROR;
				}
			
			try {
				is.read(buf);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (IOException e2) {}
				return READ_ERROR;
				}
			
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return READ_ERROR;
				}
			
			// Decodes the two-byte pair written by fillLineByte or createNewGridFile.
			short data=(short)(buf[0]*128+buf[1]);
			
			return data;
			}
		
		
		/**
		 * Returns the elevation for the given 3 seconds point
		 * 
		 * @param latitude
		 * @param longitude
		 * 
		 * @return the elevation for the given point, or an error code
		 */
		public static int getOnePointElevation3(double latitude, double longitude){

			// Each of the three wrappers passes the static list for its resolution, so they share
			// the one-entry cache.
			return getOnePointElevation(headerList3, latitude, longitude);
		}
		
		/**
		 * Returns the elevation for the given 30 seconds point
		 * 
		 * @param latitude
		 * @param longitude
		 * 
		 * @return the elevation for the given point, or an error code
		 */
		public static int getOnePointElevation30(double latitude, double longitude){

			return getOnePointElevation(headerList30, latitude, longitude);
		}
		
		
		/**
		 * Returns the elevation for the given 9 seconds point
		 * 
		 * @param latitude
		 * @param longitude
		 * 
		 * @return the elevation for the given point, or an error code
		 */
		public static int getOnePointElevation9(double latitude, double longitude){

			return getOnePointElevation(headerList9, latitude, longitude);
		}
		
		//-------------------------------------------------------------------------------
		public static void importData(Activity context, ProgressDlg dlgProgress, String sourceDir, String sourceFile, int tileWidth, boolean[] cancel) throws IOException
			{
			// Imports one text grid. readHeader checks the six header lines and returns true on
			// failure; then the binary header is written and each following text line must carry
			// 6000 values, encoded as one file row.
			ElevHeader header=new ElevHeader();

			// Progress values above big are status reports: big+1 marks a header or line parse
			// error and big+2 a short file or success, each with its message text.
			final int big=MAX_PROGRESS;		//max. progress number ... for import from HGT
			
			int out=0;
			short[] line=new short[SOURCE_ROW_COL_NUM_3];
			byte[] buf=new byte[SOURCE_ROW_COL_NUM_3*2];
			
			if(dlgProgress!=null)
				dlgProgress.setProgressAsync(context, 0);
			
			File fIn = new File(sourceDir+"/"+sourceFile);
        	InputStream is = null;
        	FileOutputStream os = null;
	        
        	try
				{
	        	
				is = new FileInputStream(fIn);
				InputStreamReader isreader = new InputStreamReader(is);
				BufferedReader bufreader = new BufferedReader(isreader);
				
				if(readHeader(header,bufreader))
					{
					is.close();
					if(dlgProgress!=null)
						dlgProgress.setProgressAsync(context, big+1, context.getString(R.string.dialogs_ImportError)+" 1");
					return;
					}
				
				File fOut=getDataFileNameWithPath(header);
					
				os=new FileOutputStream(fOut,false); //overwrite an existing file
				
				byte[] buffer=serializeHeader(header);
				os.write(buffer);
				
				String st;
				out=0;
				
				while((st=bufreader.readLine())!=null)
				    {
					// cancel is polled once per line, so cancelling takes effect between rows.
					if(cancel[0])
						{
						is.close();
						os.close();
						return;
						}
					// translateDataLine returns true on failure; the output file is then deleted
					// and the message gives the 1-based line number.
					if(translateDataLine(st,line,""))
						{
						is.close();
						os.close();
						fOut.delete();
						if(dlgProgress!=null)
							dlgProgress.setProgressAsync(context, big+1,context.getString(R.string.dialogs_ImportError)+" 2, "+String.valueOf(out+1)+", ");
						return;
						}
				    
					out++;
					
					// out is capped at 6000 so the progress value stays within big; any extra
					// lines are still written.
					if(out>SOURCE_ROW_COL_NUM_3)
						out=SOURCE_ROW_COL_NUM_3;
					
					// Every 13 rows the progress value and its maximum are posted.
					if(out%13==0)
						{
						if(dlgProgress!=null)
							dlgProgress.setProgressAsync(context, out);
						if(dlgProgress!=null)
							dlgProgress.setMaxAsync(context, big);
						}
					fillLineByte(line, buf);
					os.write(buf);
					}
				is.close();
				
				os.close();
				
				// Fewer than 6000 rows means a truncated grid and the file is deleted; a source
				// with 5990 data lines reports error 3 with 5990 lines.
				if(out<MAX_PROGRESS)
					{
					if(dlgProgress!=null)
						dlgProgress.setProgressAsync(context, big+2,context.getString(R.string.dialogs_ImportError)+" 3, "+String.valueOf(out)+" lines.");
					fOut.delete();
					return;
					}
				
				// Reloads all header lists so the new tile is usable immediately; the null context
				// suppresses the read-error toast.
				readHeaders(null);
				if(dlgProgress!=null)
					dlgProgress.setProgressAsync(context,big+2,context.getString(R.string.FIFActivity_ImportOK));
				
				} finally {
						if (is != null) {
								try {
										is.close();
									} catch (Exception e) {
										}
							    }
						if (os!= null) {
								try {
										os.close();
									} catch (Exception e) {
										}
						    }
				}
			}
		
		//-------------------------------------------------------------------------------
		/** Initialize elevation fields, initialize or modify their lists
		 * to meet the new scale and coordinates.
		 * 
		 * @param tileWidth  four possible widths (0=3 seconds, 1=9 seconds, 2= 30 seconds, 3=60 seconds
		 * 
		 * @param latitude in decimal degrees, -90 to +90 (N)
		 * @param longitude in decimal degrees,  -180 to +180 (E)
		 * @param scaleDiameterMetre diameter of scale, in metres
		 * @return false if terrain is disabled or the field is already initialized, true otherwise
		 */
		private boolean initElevField(int tileWidth, double latitude, double longitude, double scaleDiameterMetre) {
			// Runs only while the window has no size; resetScale sets latNum back to zero so a new
			// size can be chosen.
			if(!terrainEnable)
				return false;

			if (latNum != 0)
				return false;

			try {

				// Example: 3'' cells and 30000 m at 50 degrees give dLat 92.69 m and dLon 59.58 m,
				// so latNum = 324 and lonNum = 504.
				dLat = getDLat(tileWidth);
				dLon = getDLon(dLat, latitude);

				latNum = (int) (Math.round(scaleDiameterMetre / dLat));
				lonNum = (int) (Math.round(scaleDiameterMetre / dLon));

				// A window of two cells or fewer in either axis is dropped: both counts go back to
				// zero, nothing is allocated and fieldInitialized stays false, so the next worker
				// tries again.
				if (latNum <= 2 || lonNum <= 2) {
					latNum = 0;
					lonNum = 0;
					return true;
				}

				// Both fields get the same size, so updateElevField can fill either one and then
				// switch to it.
				elevFields = new short[2][latNum][lonNum];

				if (elevFields == null) {
					latNum = 0;
					lonNum = 0;
					return true;
				}

				updateElevField(tileWidth, latitude, longitude);
			} catch (Exception e) {
				e.printStackTrace();
				latNum = 0;
				lonNum = 0;
				return true;
			}
			return true;
		}
		
		//-------------------------------------------------------------------------------
		public static boolean is30DataOK()
			{
			// True when every 3'' tile has a 30'' tile containing its south-west corner, and also
			// when there are no 3'' tiles.
			for(ElevHeader eh: headerList3){
				if(findFile(headerList30, eh.latitudeFrom,eh.longitudeFrom)==null)
					return false;
				}
			return true;
			}
		
		//-------------------------------------------------------------------------------
		public static boolean is60DataOK()
			{
			// Same check as is30DataOK against the 60'' list.
			for(ElevHeader eh: headerList3){
				if(findFile(headerList60, eh.latitudeFrom,eh.longitudeFrom)==null)
					return false;
				}
			return true;
			}
		
		//-------------------------------------------------------------------------------
		public static boolean is9DataOK(){
			// Same check as is30DataOK against the 9'' list.
			for(ElevHeader eh: headerList3){
				if(findFile(headerList9, eh.latitudeFrom,eh.longitudeFrom)==null)
					return false;
				}
			return true;
			}

		//-------------------------------------------------------------------------------
		public static void loadPreferences(SharedPreferences prefs)
			{
			// prefs is not read; terrain is always enabled here.
			terrainEnable=true;
			}

		//-------------------------------------------------------------------------------
		private static ObjectInputStream openHeaderStream(InputStream in) throws IOException
			{
			// The header stream may resolve only String, Integer, Double and Number. Number is
			// allowed because the Integer and Double class descriptors name it as their
			// superclass. Any other class in the stream throws InvalidClassException.
			return new ObjectInputStream(in){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name=desc.getName();
					if(!name.equals(String.class.getName()) && !name.equals(Integer.class.getName())
							&& !name.equals(Double.class.getName()) && !name.equals(Number.class.getName()))
						throw new InvalidClassException(name, "Unexpected class in elevation header");
					return super.resolveClass(desc);
					}
				};
			}

		//-------------------------------------------------------------------------------
		public static void readCoordinatesFrom(File f,double[] latlon) throws IOException, ClassNotFoundException
	    	{

			// Reads only the first six header objects. latlon needs four slots and receives
			// longitudeFrom, longitudeTo, latitudeFrom and latitudeTo, longitudes first.
			InputStream fileIn = new FileInputStream(f);
			ObjectInput objIn = openHeaderStream(fileIn);
			
			try{
				objIn.readObject(); //test
				objIn.readObject(); //version
				latlon[0]=(Double) objIn.readObject(); //longitudeFrom
				latlon[1]=(Double) objIn.readObject(); //longitudeTo
				latlon[2]=(Double) objIn.readObject(); //latitudeFrom
				latlon[3]=(Double) objIn.readObject(); //latitudeTo
				}finally{
					try{objIn.close();}catch(Exception e){};
		    		try{fileIn.close();}catch(Exception e){};
					}
	    	}

		//-------------------------------------------------------------------------------
		public static void readHeader(File f,ElevHeader header) throws IOException, ClassNotFoundException
	    	{

			// Reads the thirteen header objects in the order serializeHeader writes them; a
			// different type at any position fails with ClassCastException. Both streams are
			// closed even on failure.
			InputStream fileIn = new FileInputStream(f);
			ObjectInput objIn = openHeaderStream(fileIn);
			
			try{
				header.test=(String) objIn.readObject();
				header.version=(Integer) objIn.readObject();
				header.longitudeFrom=(Double) objIn.readObject();
				header.longitudeTo=(Double) objIn.readObject();
				header.latitudeFrom=(Double) objIn.readObject();
				header.latitudeTo=(Double) objIn.readObject();
				header.nCols=(Integer) objIn.readObject();
				header.nRows=(Integer) objIn.readObject();
				header.cellSize=(Double) objIn.readObject();
				header.Res0=(Double) objIn.readObject();
				header.Res1=(Double) objIn.readObject();
				header.Res2=(Integer) objIn.readObject();
				header.Res3=(Integer) objIn.readObject();
				}finally{
					try{objIn.close();}catch(Exception e){};
		    		try{fileIn.close();}catch(Exception e){};
					}
	    	}
		
		//-------------------------------------------------------------------------------
		private static boolean readHeader(ElevHeader header, BufferedReader bufreader) throws IOException
			{
			
			// Expects six lines in fixed order: ncols and nrows containing 6000, xllcorner,
			// yllcorner, cellsize, then NODATA_value. It returns true at the first mismatch and
			// false when all match. Values are read from column 10 on, and each tile spans 5
			// degrees from its lower-left corner, so xllcorner 10 gives longitudes 10 to 15.
			String str=bufreader.readLine();

			if(str==null)
				return true;
			
			if(!str.substring(0, 5).equalsIgnoreCase("ncols"))
				return true;
			if(!str.contains("6000"))
				return true;
			header.nCols=6000;
			
			str=bufreader.readLine();
			if(str==null)
				return true;
			if(!str.substring(0, 5).equalsIgnoreCase("nrows"))
				return true;
			if(!str.contains("6000"))
				return true;
			header.nRows=6000;
			
			str=bufreader.readLine();
			if(str==null)
				return true;
			if(!str.substring(0, 9).equalsIgnoreCase("xllcorner"))
				return true;
			header.longitudeFrom=getHeaderDouble(str.substring(10,str.length()));
			
			if(header.longitudeFrom==NONE_DVALUE)
				return true;
			header.longitudeTo=header.longitudeFrom+5.0;
			
			str=bufreader.readLine();
			if(str==null)
				return true;
			if(!str.substring(0, 9).equalsIgnoreCase("yllcorner"))
				return true;
			header.latitudeFrom=getHeaderDouble(str.substring(10,str.length()));
			
			if(header.latitudeFrom==NONE_DVALUE)
				return true;
			header.latitudeTo=header.latitudeFrom+5.0;
			
			str=bufreader.readLine();
			if(str==null)
				return true;
			if(!str.substring(0, 8).equalsIgnoreCase("cellsize"))
				return true;
			header.cellSize=getHeaderDouble(str.substring(10,str.length()));
			
			if(header.cellSize==NONE_DVALUE)
				return true;
			
			str=bufreader.readLine();
			if(str==null)
				return true;
			if(!str.substring(0, 12).equalsIgnoreCase("NODATA_value"))
				return true;
			return false;
			}
		
		//-------------------------------------------------------------------------------
		public static int readHeaders(Context context)
			{

			// The cache is cleared because its header may not be in the rebuilt lists.
			int result=HEADERS_OK;
			
			lastUsedOnePointHeader=null;
			
			if(!readHeaders(context,headerList3,DataLocation.getElevDataDirectory3(),CORRECT_FILE_SIZE_3,SOURCE_ROW_COL_NUM_3))
				result=HEADERS_READ_ERR;
			if(!readHeaders(context,headerList9,DataLocation.getElevDataDirectory9(),CORRECT_FILE_SIZE_9,SOURCE_ROW_COL_NUM_9))
				result=HEADERS_READ_ERR;
			if(!readHeaders(context,headerList30,DataLocation.getElevDataDirectory30(),CORRECT_FILE_SIZE_30,SOURCE_ROW_COL_NUM_30))
				result=HEADERS_READ_ERR;
			if(!readHeaders(context,headerList60,DataLocation.getElevDataDirectory60(),CORRECT_FILE_SIZE_60,SOURCE_ROW_COL_NUM_60))
				result=HEADERS_READ_ERR;
			
			/*Check that lower resolution data exist for all 3'' tiles*/
			if(result==HEADERS_OK){
				
				// These checks run only when all four lists loaded. Later assignments overwrite
				// earlier ones and a missing 60'' set returns at once, so with both 9'' and 30''
				// tiles missing the result is HEADERS_30_MISSING.
				if(!is9DataOK())
					result=HEADERS_9_MISSING;
				if(!is30DataOK())
					result=HEADERS_30_MISSING;
				if(!is60DataOK())
					return HEADERS_60_MISSING;
				}
			
			return result;
			}
		
		//-------------------------------------------------------------------------------
		public static boolean readHeaders(Context context, ArrayList<ElevHeader> headerList, String directory, long correctFileSize, int correctNRowCols)
			{
			// The list is cleared first, so after a failure it holds only the headers accepted
			// before the error.
			try{
				headerList.clear();
				
				File dir=new File(directory);
				dir.mkdirs();
				
				if(!dir.exists())
					return false;
				
				File[] files=dir.listFiles();
				if(files==null)
					return false;
				
				for(File f: files)
					if(f.isFile())
						{
						ElevHeader newHeader = new ElevHeader();
						newHeader.Path = f.getAbsolutePath();
						// A file is accepted only with a .ged name, the exact size for this
						// resolution, the expected test string and matching row and column counts.
						// Other files are skipped, but an exception while reading any header ends
						// the whole scan with false.
						if (FileOpenActivity.endsWithIgnoreCase(newHeader.Path, ".ged"))
							if(f.length()==correctFileSize){
								readHeader(f, newHeader);
								if(newHeader.test.equalsIgnoreCase("GPSILSVORElevationData")
										&& newHeader.nCols==correctNRowCols && newHeader.nRows==correctNRowCols)
									headerList.add(newHeader);
								}
							}
				}catch(Exception e){
					e.printStackTrace();
					if(context!=null)
						InfoEngine.toast(context, R.string.ElevationData_ReadError, Toast.LENGTH_LONG);
					return false;
					}
					
			return true;
			}
		
		//-------------------------------------------------------------------------------
		/* Reads a single coordinate(column) line, part of it or the rest of it, depending of requested start and count. If the
		 * range is greater than declared by a map, NO_DATA is set to all positions
		 * 
		 * @param tileWidth  four possible widths (0=3 seconds, 1=9 seconds, 2= 30 seconds, 3=60 seconds)
			 *
		 * @param newFieldIndex The field index (0 or 1) where the result will be stored
		 * @param line Line number, from zero
		 * @param lonStart longitude to start from
		 * @param count  number of items to read (stored at 'offset' position)
		 * @param offset  integer specifying which position in a line start to fill, counted from zero
		 * @return READ_OK, READ_ERROR or OUT_OF_RANGE
		 * 
		 */
		private int readLatitudeLineFinal(int tileWidth, int newFieldIndex, int line, double lonStart, int count, int offset)
			{
			
			try
				{
				// The row's latitude is latStart plus line cells, so row 0 is the southern edge of
				// the field; both coordinates are snapped to the cell grid.
				double newLatitude=roundCoordinate(latStart[newFieldIndex]+line*CELL_SIZES[tileWidth], CELL_SIZES[tileWidth]);
				double newLongitude=roundCoordinate(lonStart, CELL_SIZES[tileWidth]);
				
				// A tileWidth other than DATA_9, DATA_30 or DATA_60 reads the 3'' list.
				ArrayList<ElevHeader> headerList=(tileWidth==DATA_9)?headerList9:((tileWidth==DATA_30)?headerList30:((tileWidth==DATA_60)?headerList60:headerList3));
			
				for(ElevHeader header: headerList){

					// Only the tile that contains the row's first point is read here; cells past
					// its east edge come from the recursive call below.
					if(newLatitude>=header.latitudeFrom && newLatitude<header.latitudeTo && newLongitude>=header.longitudeFrom && newLongitude<header.longitudeTo){
						
						long latPosition=(long)Math.round((newLatitude-header.latitudeFrom)/header.cellSize);
						long lonPosition=(long)Math.round((newLongitude-header.longitudeFrom)/header.cellSize);
						
						/** flipping data file*/
						latPosition=header.nRows-latPosition-1;
						
						if(lonPosition<0)
							lonPosition=0;
						if(lonPosition>header.nCols-1) //Suitable for initial zoom levels, otherwise data loss !
							{
							fillLatitudeLineNoData(newFieldIndex, line);
							return OUT_OF_RANGE;
							}
						// The run crosses the tile's east edge. Example: 3'' tile 10-15E, start
						// 14.9E and count 504 give lonPosition 5880, count1 120 and count2 384,
						// read from 15.0E into offset 120. The neighbour's start longitude is
						// rounded to a whole degree.
						if(lonPosition+count>header.nCols) //stretch over two datasets
							{
							int count1=(int)(header.nCols-lonPosition);
							int count2=count-count1;
							// The neighbour is read first: if that read fails it blanks the whole
							// row, and the read below then overwrites the first count1 cells, so
							// only the missing part stays NO_DATA.
							readLatitudeLineFinal(tileWidth, newFieldIndex, line,
									Math.round(newLongitude+count1*header.cellSize), count2, count1);
							count=count1;
							}
						if(latPosition<0)
							latPosition=0;
						// A row index that still falls outside the tile leaves the row blank.
						if(latPosition>header.nRows-1)
							{
							fillLatitudeLineNoData(newFieldIndex, line);
							return OUT_OF_RANGE;
							}
						
						// Byte offset of the first cell: the 278-byte header, then 2*nCols bytes
						// per row and 2 bytes per column.
						long fileDataPosition=278+latPosition*header.nCols*2 + lonPosition*2;
						byte[] buf=new byte[count*2];
	
						InputStream is=null;
						
						File f=new File(header.Path);
						
						try {
							
							is=new FileInputStream(f);
				        	
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							fillLatitudeLineNoData(newFieldIndex, line);
							return READ_ERROR;
							}
						
						try {
							is.skip(fileDataPosition);
						} catch (IOException e1) {
							e1.printStackTrace();
							fillLatitudeLineNoData(newFieldIndex, line);
							try {
								is.close();
							} catch (IOException e) {}
							return READ_ERROR;
							}
						
						try {
							is.read(buf);
						} catch (IOException e) {
							e.printStackTrace();
							fillLatitudeLineNoData(newFieldIndex, line);
							try {
								is.close();
							} catch (IOException e2) {}
							return READ_ERROR;
							}
						
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
							return READ_ERROR;
							}
						
						// Cells are stored from offset, so the two parts of a split row land at
						// their own positions.
						for(int i=0; i<count;i++)
							elevFields[newFieldIndex][line][i+offset]=(short)(
									buf[2*i]*128+buf[2*i+1]);
						
						return READ_OK;
						}
					}
				}catch(Exception e){ e.printStackTrace(); }
			
			// Reached when no tile contains the start point or an exception occurred; the whole
			// row becomes NO_DATA.
			fillLatitudeLineNoData(newFieldIndex, line);
			
			return OUT_OF_RANGE;
			}

		//-------------------------------------------------------------------------------
		private static boolean readLine3(InputStream input, short[] posBuffer)
			{
			// Reads one 3'' row of 12000 bytes, and any shorter read counts as failure. Shifting
			// the signed high byte left by 7 equals multiplying it by 128, so this decodes the
			// pairs fillLineByte writes.
			byte[] buffer1=new byte[SOURCE_ROW_COL_NUM_3*2];
			int r;
			try
				{
				r=input.read(buffer1); //SOURCE_ROW_COL_NUM_3*2=12000
				}catch(IOException e1)
					{
					e1.printStackTrace();
					return false;
					}
			
			if(r!=SOURCE_ROW_COL_NUM_3*2)
				return false;
			
			for(int posBuffer1=0; posBuffer1<SOURCE_ROW_COL_NUM_3; posBuffer1++)
				posBuffer[posBuffer1]=(short)((int)(buffer1[posBuffer1*2]<<7)+(int)buffer1[posBuffer1*2+1]); //128
			
			return true;
			}
		//-------------------------------------------------------------------------------
		
	    /** Read a vertical cut profile.
	     * 
	     * @param tileWidth
	     * @param latitude
	     * @param longitude
	     * @param track
	     * @param distanceFrom distance behind the position
	     * @param distanceTo distance ahead of the position
	     * @return true if OK, false otherwise
	     */
	private boolean readVirtualCut(int tileWidth, float latitude, float longitude, float track, float distanceFrom, float distanceTo)
		{
		
		// Needs a sized and filled window; latNum is zero before initElevField succeeds and after
		// resetScale.
		if(latNum==0)
			return false;
		
		if(!fieldInitialized)
			return false;
		
		// The profile runs from distanceFrom behind the position, on bearing track-180, to
		// distanceTo ahead, converted to cell indices of the usable field.
		LatitudeLongitude laloFrom=NavigationEngine.getCoord2FromCoord1AndBearing(latitude, longitude, track-180f, distanceFrom);
		LatitudeLongitude laloTo=NavigationEngine.getCoord2FromCoord1AndBearing(latitude, longitude, track, distanceTo);
		
		int indexLon1=(int)((laloFrom.longitude-lonStart[usableField])/CELL_SIZES[tileWidth]);
		int indexLon2=(int)((laloTo.longitude-lonStart[usableField])/CELL_SIZES[tileWidth]);
		
		int indexLat1=(int)((laloFrom.latitude-latStart[usableField]) /CELL_SIZES[tileWidth]);
		int indexLat2=(int)((laloTo.latitude-latStart[usableField]) /CELL_SIZES[tileWidth]);
		
		int difLon=indexLon1-indexLon2;
		int difLat=indexLat1-indexLat2;
		
		// The sample count is the straight-line distance in cells, rounded, plus one so both ends
		// are sampled. Example: indices from (10,10) to (40,50) differ by 30 and 40, giving 50
		// steps, 51 samples and steps of 0.6 and 0.8 cells.
		int pointsNum=(int)(Math.sqrt(difLon*difLon+difLat*difLat)+0.5);
		int nez=pointsNum+1;
		
		float firstLon=indexLon1;
		float firstLat=indexLat1;
		float lastLon=indexLon2;
		float lastLat=indexLat2;
		
		float difLonF=(lastLon-firstLon)/(float)pointsNum;
		float difLatF=(lastLat-firstLat)/(float)pointsNum;
		
		if(indexLon1>lonNum) return false;
		if(indexLon2>lonNum) return false;
		if(indexLat1>latNum) return false;
		if(indexLat2>latNum) return false;
		
		// Writes into the buffer that is not current, so getVerticalCutInUse keeps returning a
		// complete profile until the switch below.
		int field=(vertCutInUse==0)?1:0;
		
		VerticalCutSet cut=vertCuts[field];
		
		synchronized (cut)
			{
			try
				{
				cut.lat=latitude;
				cut.lon=longitude;
				
				cut.latFrom=(float)laloFrom.latitude;
				cut.lonFrom=(float)laloFrom.longitude;
				
				cut.latTo=(float)laloTo.latitude;
				cut.lonTo=(float)laloTo.longitude;
				
				cut.trk=track;
				// The extremes skip values of -500 or lower, so NO_DATA cells do not set the
				// range.
				cut.maxElev=-100000.0F;
				cut.minElev=1000000.0F;
				
				cut.data=new short[nez];
				
				float fLon=firstLon;
				float fLat=firstLat;
				for(int i=0;i<nez;i++){
					
					// Each sample is the cell nearest to the interpolated index, with the row from
					// latitude and the column from longitude.
					cut.data[i]=elevFields[usableField][(int)(fLat+0.5F)][(int)(fLon+0.5F)];
					
					if(cut.data[i]>cut.maxElev && cut.data[i]>-500)
						cut.maxElev=cut.data[i];
					
					if(cut.data[i]<cut.minElev && cut.data[i]>-500)
						cut.minElev=cut.data[i];
					
					fLon=fLon+difLonF;
					fLat=fLat+difLatF;
					}
				
				if(cut.maxElev==-100000.0F)
					cut.maxElev=1000000.0F;
				if(cut.minElev==1000000.0F)
					cut.minElev=-100000.0F; //these values make no data verticals
				
				// Long profiles are thinned to at most MAX_ELEV_POINTS, keeping the block maxima.
				cut.data=reduceElevPoints(cut.data);
				}catch(Exception e){
					e.printStackTrace();
					Log.d("AAA","ReadVirtualCut Exception "+e.getMessage());
					return false;
					}
				}
			
			// The switch happens only after the buffer has been filled; the listener runs on this
			// worker thread.
			vertCutInUse=field;
			vertCutIsReady=true;
			if(vertCutListener!=null)
				vertCutListener.verticalCutChanged();
			return true;
		}
		
		/**
		 * Splits the input into windows of srcStep points and keeps the maximum of each. Example:
		 * 150 points give srcStep 3 (150/70 = 2, plus one for the remainder) and 50 outputs; 71
		 * points give srcStep 2 and 36 outputs, the last holding only the final point.
		 */
		public static short[] reduceElevPoints(short[] inData){
			
			if(inData.length<=MAX_ELEV_POINTS)
				return inData;

			/** Each destination point is the maximum of its source points */
			
			int srcStep=inData.length/MAX_ELEV_POINTS;
			
			if(inData.length%MAX_ELEV_POINTS!=0)
				srcStep++;
			
			int dstNum=inData.length/srcStep;
			
			
			if(inData.length%srcStep!=0)
				dstNum++;
			
			short[] dstData=new short[dstNum];
			
			int j=0;
			// A window's maximum is stored when the loop reaches the first index of the next
			// window, so the final window is stored after the loop.
			short max=inData[0];
			
			for(int i=1;i<inData.length;i++){
				
				/**we have passed over source points for a one destination point*/
				if((i%srcStep)==0){
					dstData[j]=max;	//store max value into destination point
					j++;
					max=inData[i];	//next point maximum is this one
					}
				else if(max<inData[i])
					max=inData[i];
				}
			
			/** fill the last point, if was not filled yet */
			if(j==dstData.length-1)
				dstData[j]=max;
			
			return dstData;
			}
		

		//-------------------------------------------------------------------------------
		private static double roundCoordinate(double coord, double diff)
			{
			
			// Rounds the magnitude to the nearest multiple of diff and then to four decimals,
			// restoring the sign at the end so both hemispheres round alike. Example: 45.5004 with
			// diff 1/1200 gives 54600.48 + 0.5, truncated to 54600, which is 45.5.
			boolean negative=false;
			if(coord<0)
				{
				coord=-coord;
				negative=true;
				}
			
			/* round to the grid, then to 4 decimal places */
			double coord2=(long)((((long)(coord/diff+0.5))*diff)*10000+0.5)/10000.0;

			if(negative)
				return -coord2;
			else
				return coord2;
			}

		//-------------------------------------------------------------------------------
		public static byte[] serializeHeader(ElevHeader header)
			{
			// Writes the thirteen header fields as objects in the order readHeader reads them;
			// returns null if serialization fails. Readers expect the data to begin at byte 278
			// after this header.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		    ObjectOutput out = null; 
		      
		    try
				{
		    	out = new ObjectOutputStream(bos);
		    	 out.writeObject(header.test);
		    	 out.writeObject(header.version);
				out.writeObject(header.longitudeFrom);
				out.writeObject(header.longitudeTo);
				out.writeObject(header.latitudeFrom);
				out.writeObject(header.latitudeTo);
				out.writeObject(header.nCols);
				out.writeObject(header.nRows);
				out.writeObject(header.cellSize);
				out.writeObject(header.Res0);
				out.writeObject(header.Res1);
				out.writeObject(header.Res2);
				out.writeObject(header.Res3);
				
		    	 byte[] yourBytes = bos.toByteArray(); 
				
	    		 out.close();
	    		 
	    		 return yourBytes;
				}catch(IOException e){
					
		    		return null;
					}
		    }
		
		/**
		 * Shows the name of the file being converted; does nothing without both a dialog and an
		 * activity.
		 */
		private static void setProgressText(Activity context, ProgressDlg dlgProgress, ElevHeader eh) {
			if(dlgProgress!=null && context!=null)
			{
				File fnSource=new File(eh.Path);
				
				String progressText=context.getString(R.string.dialogs_Refactoring)+"\n"+fnSource.getName()+"\n"+context.getString(R.string.dialogs_PleaseWait);
				
				if(dlgProgress!=null)
					dlgProgress.setTextAsync(context,progressText);
				}
			}

		/**
		 * Splits a line on single spaces into target. It returns false as soon as 6000 values are
		 * stored, ignoring anything after them. It returns true, meaning failure, for a
		 * non-numeric token or a line that ends with fewer values.
		 */
		private static boolean translateDataLine(String line, short[] target, String lineNum)
			{
			
			int end=line.length();
			int outIndex=0;
			int startIndex=0;
			int endIndex;
			String value;
			
			while(startIndex<end)
				{
				endIndex=line.indexOf(" ", startIndex);

				// With no further space, the rest of the line is the last token, and the line
				// passes only if that token is the 6000th value.
				if(endIndex==-1)
					{
					if(endIndex<end)
						{
						value=line.substring(startIndex, end);
						target[outIndex]=getDataShort(value);
						if(target[outIndex]==DATA_ERROR)
							{
							return true;
							}
						outIndex++;
						if(outIndex>=SOURCE_ITEM_NUM)
							{
							return false;
							}else{
								String a=String.valueOf(outIndex);
								return true;
								}
						}
					String a=String.valueOf(outIndex);
					return true;
					}
				
				value=line.substring(startIndex, endIndex);
				target[outIndex]=getDataShort(value);
				if(target[outIndex]==DATA_ERROR)
					{
					return true;
					}
				startIndex=endIndex+1;
				outIndex++;
				if(outIndex>=SOURCE_ITEM_NUM)
					{
					return false;
					}
				}
			String a=String.valueOf(outIndex);
			return true;
			}
		
		//-------------------------------------------------------------------------------
		private void updateElevField(int tileWidth, double latitude, double longitude)
			{
			// Fills the field not in use and switches usableField only afterwards, so readers keep
			// the previous field until the new one is complete.
			int newFieldIndex=(usableField==0)?1:0;
			calculateFieldStartCoordinates(tileWidth, newFieldIndex, latitude, longitude);
			fillAllElevField(tileWidth, newFieldIndex);
			usableField=newFieldIndex;
			fieldInitialized=true;
			}

		//-------------------------------------------------------------------------------
		/**Just the last value used for setting up new scale size, for a limited move control of the elevation data.
		 * @return
		 */
		public float getLastUsedScaleDiameterMetre(){
			return scaleDiameterMetre;
			}
		
		/**
		 * Null until the first profile is ready, and again after resetScale.
		 */
		public VerticalCutSet getVerticalCutInUse()
			{
			if(!vertCutIsReady)
				return null;
			return vertCuts[vertCutInUse];
			}
		
		public boolean isDataReady(){
			return isDataReadyStart && isDataReadyFinish;
			}
		
		/**
		 * Ignored while a worker runs or terrain is disabled, so positions arriving meanwhile are
		 * dropped, not queued. A change of tileWidth resets the window at once, or sets
		 * wantResetScale while a texture update is in progress.
		 */
		public void newLocation(final int tileWidth, final float latitude, final float longitude,
				final float scaleDiameterMetre,float scaleFactor, final float track, final float trackLenFrom, final float trackLenTo){
			
			final float scaleDiameterMetreK=scaleDiameterMetre*scaleFactor;
			
			if(!isInNewLocationThread && terrainEnable){
				
				if(mOldDataType!=tileWidth){
					
					if(!isInUpdateDigitTexture)
						resetScale();
					else
						wantResetScale=true;
				
					mOldDataType=tileWidth;
					}

				// Both flags are set on the caller's thread before the worker starts, so a second
				// call arriving meanwhile is turned away.
				isDataReadyStart=true;
				isInNewLocationThread=true;
				
				new Thread(){
					@Override
					public void run()
						{
						
						isInNewLocationThread=true;

						/**Check if our lonStart is near the one which would be optimal for the given latitude*/
						
						if(fieldInitialized){
							
							// dLon belongs to the latitude at which the window was sized; if the
							// current latitude needs a spacing more than 0.3% different, the
							// window is reset and rebuilt below. Example: sized at 50 degrees and
							// now at 50.2 degrees, the spacings differ by about 0.42%.
							double optimalDlon=getDLon(dLat, latitude);
							
						    double difLonPercent=1.0-dLon/optimalDlon;
						    
						    if(difLonPercent<0)
						    	difLonPercent=-difLonPercent;
						    
						    if(difLonPercent>0.003){
						    	resetScaleTryNum++;
						    	wantResetScale=true;
								if(!isInUpdateDigitTexture)
									resetScale();
						    	}
							}

						
						if(!fieldInitialized){

							// The window spans six times the scaled diameter below 1000 m and five
							// times above it, so 10000 m gives a 50000 m window.
							if(scaleDiameterMetreK<1000)
								initElevField(tileWidth, latitude, longitude, scaleDiameterMetreK*6);
							else
								initElevField(tileWidth, latitude, longitude, scaleDiameterMetreK*5);
							
							last2DMapLatitude=latitude;
							last2DMapLongitude=longitude;
							}else	//reload tile eventually
								{
								float latDif=latitude-last2DMapLatitude;
								float lonDif=longitude-last2DMapLongitude;
								
								// Example: a scaled diameter of 36000 m gives a threshold of 0.1
								// degree in latitude or longitude.
								float maxDifLatLon=min2DDiffForReload1Mile*scaleDiameterMetreK/1800.0f;
								
								if(latDif>maxDifLatLon ||
										latDif<-maxDifLatLon || lonDif>maxDifLatLon || lonDif<-maxDifLatLon){
									
									updateElevField(tileWidth, latitude, longitude);
									
									last2DMapLatitude=latitude;
									last2DMapLongitude=longitude;
									}
								}
						
						// Stores the unscaled diameter, not scaleDiameterMetreK.
						ElevationData.this.scaleDiameterMetre=scaleDiameterMetre;
						
						// A track of -1000000 means no profile is wanted.
						if(track!=-1000000.0f)
							ElevationData.this.readVirtualCut(tileWidth, latitude, longitude, track, trackLenFrom,trackLenTo);
						
						isDataReadyFinish=true;
						isInNewLocationThread=false;
						}
					}.start();
				}
			}
		
		public void registerVirtualCutListener(OnVerticalCutListener vertCutListener){
			this.vertCutListener=vertCutListener;
			}
	
		/**
		 * Resets the last map position
		 */
		public void resetLastPosition()
			{
			// The next move check then compares against 0,0, so unless the position is near 0,0
			// the window is rebuilt.
			last2DMapLatitude=0;
			last2DMapLongitude=0;
			}
		
		/** Reset scale means we interrupt elevation fulfillment
		 */
		public void resetScale()
			{
			// Clearing latNum lets initElevField size a new window on the next worker run; the
			// existing arrays are kept until then.
			fieldInitialized=false;
			latNum=0;
			lonNum=0;
			wantResetScale=false;
			vertCutIsReady=false;
			resetScaleNum++;
			setDataReadyFalse();
			}
		
		public void setDataReadyFalse(){
			isDataReadyStart=false;
			isDataReadyFinish=false;
			}

		/**
		 * Rounds the fractional degrees to the nearest 1/1200, which is 3 arcseconds. The
		 * whole-degree part is cast toward zero, so a negative value has a negative fraction that
		 * rounds the same way. Example: 45.50041 gives 45.5.
		 */
		public double truncCoordinate3Seconds(double d){

			double low=(int)d;
			
			double frac=d-low;
			
			frac=(double)Math.round(frac*1200.0)/1200.0;
			
			return low+frac;
			}
	}
