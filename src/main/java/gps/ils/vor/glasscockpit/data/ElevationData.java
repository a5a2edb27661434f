package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.InfoEngine;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ElevDownload;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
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
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

// Class containing objects and methods working with Elevation data
public class ElevationData
{
    
    /**
     * This is the upper limit on vertical cut samples after ReduceElevPoints.
     */
    public static final int MAX_ELEV_POINTS = 70;
    public static final int SOURCE_ITEM_NUM = 6000;
    /**
     * Rows and columns per tile for each resolution: 6000*3/resolution.
     */
    private static final int SOURCE_ROW_COL_NUM9=2000; // There are this number lines in 1 tile (and also pixels in 1 line) for 9 seconds resolution
    private static final int SOURCE_ROW_COL_NUM30=600;  // There are this number lines in 1 tile (and also pixels in 1 line) for 30 seconds resolution
    private static final int SOURCE_ROW_COL_NUM60=300;  // There are this number lines in 1 tile (and also pixels in 1 line) for 60 seconds resolution
    private static final int SOURCE_ROW_COL_NUM3=6000; // There are this number lines in 1 tile (and also pixels in 1 line) for 3 seconds resolution

    // Correct sizes of data files (278 bytes of header + 2 bytes per point)
    public static final long CORRECT_FILESIZE3=72000278L;
    /**
     * 9s: 278 + 2000*2000*2. 30s: 278 + 600*600*2. 60s: 278 + 300*300*2.
     */
    public static final long CORRECT_FILESIZE9=8000278L;
    public static final long CORRECT_FILESIZE30=720278L;
    public static final long CORRECT_FILESIZE60=180278L;

    public static final int DATA_3=0;      // Index to 3 seconds tiles data
    public static final int DATA_9=1;      // Index to 9 seconds tiles data
    public static final int DATA_30=2;     // Index to 30 seconds tiles data 
    public static final int DATA_60=3;     // Index to 60 seconds tiles data 
    
    
    //                                          3s            9s           30s          60s
    private static final double CELL_SIZES[] = {1./1200.,     1./400.,     1./120.,     1./60.};
    public static final int MAX_PROGRESS = 6000;

    /**
     * This is returned by GetHeaderDouble for text that is not a number. Callers compare against
     * it exactly.
     */
    public static final double NONE_DVALUE=-1E07;            // Header value which is not a number
    public static final short DATA_ERROR=-10002;             // Data value which is not a number
    
    // Return codes from readLatitudeLineFinal and/or getOnePointElevation (MUST BE NEGATIVE !!)
    public static final short NO_DATA=-9999;                 // We are within scale, but no elevation data
    public static final short READ_ERROR=-10001;             // File I/O problem
    public static final short OUT_OF_RANGE=-10000;           // Elevation data are out of the range of the data files
    /**
     * DISABLED has the same value as DATA_ERROR. TranslateDataLine relies on this to detect a
     * value that is not a number.
     */
    public static final short DISABLED=-10002;               // Terrain is disabled
    public static final short READ_OK=-10003;                // Line has been read
    
    public double mLatStart[]=new double[2];                   // Start latitude of both fields
    public double mLonStart[]=new double[2];                   // Start longitude of both fields
    public int mLatNum;                       // Current dimension of field
    public int mLonNum;                       // Current dimension of field
    public double mDLat;                       // Approximate distance in metres between two points in latitude
    public double mDLon;                       // Approximate distance in metres between two points in longitude
    
    // Two fields - One is usable for reading, the other can be refreshed if needed
    public short mElevFields[][][]; // Two fields to separate drawing and refreshing
    public int mUsableField=0;                                 // Index to previous table, which can be used for reading
    public boolean mFieldInicialized=false;                    // True after a field has been filled with data
    
    private float mLast2DMapLatitude = 0;
    private float mLast2DMapLongitude = 0;
    /**
     * Multiplied by the scale in metres over 1800 to give the shift in degrees that triggers a
     * refill.
     */
    private float mMin2DDiffForReload1Mile = (float) 0.005;     // Relative shift after which the field is refreshed
    
    private volatile boolean mIsInNewLocationThread=false;     // Protection from multiple start of the newLocation Thread
    public volatile boolean mIsInUpdateDigitTexture=false;

    // General data for working with new and old terrains
    private boolean mIsDataReadyStart=false;
    private boolean mIsDataReadyFinish=false;
    
    private float mScaleDiameterMetre=0;
    public boolean mWantResetScale=false;       // Set when the field must be reset, but could not be reset immediately

    public int ResetScaleNum=0;
    public int ResetScaleTryNum=0;
    
    // Parameters of vertical cut
    private int mVCInUse=0;
    private boolean mVCIsReady=false;
    private VerticalCutSet mVC[]=new VerticalCutSet[2];    // Index 0 i 1 of currently data used and calculated data can be different
    
    private OnVerticalCutListener mVCListener=null;        // Informed when the vertical cut changes

    // Terrain on/off
    public static boolean mTerrainEnable=true;
    
    // A region covered by files
    private static ArrayList<ElevHeader> mHeaderList3=new ArrayList<ElevHeader>();   // Headers of all found 3 seconds elevation data files
    private static ArrayList<ElevHeader> mHeaderList9=new ArrayList<ElevHeader>();   // Headers of all found 9 seconds elevation data files
    private static ArrayList<ElevHeader> mHeaderList30=new ArrayList<ElevHeader>();  // Headers of all found 30 seconds elevation data files
    private static ArrayList<ElevHeader> mHeaderList60=new ArrayList<ElevHeader>();  // Headers of all found 60 seconds elevation data files

    /**
     * This cache is shared by all instances. It is reset by readHeaders and by every constructor.
     */
    private static ElevHeader mLastUsedOnePointHeader=null;                          // For getOnePointElevation
    private static ArrayList<ElevHeader> mLastUsedOnePointList=null;                 // For getOnePointElevation

    public static final short HEADERS_OK=0;            // Result from readHeaders if everything is OK
    public static final short HEADERS_READ_ERR=1;      // Result from readHeaders if ReadError occured
    public static final short HEADERS_9_MISSING=2;     // Result from readHeaders if some 9 seconds data are missing
    public static final short HEADERS_30_MISSING=3;    // Result from readHeaders if some 30 seconds data are missing
    public static final short HEADERS_60_MISSING=4;    // Result from readHeaders if some 60 seconds data are missing
    
    private int mOldDataType=-1;  // Data type used in the last newLocation call


    // Interface informing special vieweres when Vertical cut is updated
    public interface OnVerticalCutListener
    {
        void verticalCutChanged();
    }   // interface OnVerticalCutListener
    
    

    // Constructor. Reads headers of data files if not read yet
    public ElevationData(Context context)
    {
        // Headers are static and read once, on the first construction that finds the 3 s list
        // empty.
        if(mHeaderList3.size()==0)
            readHeaders(context);  // Fill headers
        
        mVC[0]=new VerticalCutSet();
        mVC[1]=new VerticalCutSet();
        mLastUsedOnePointHeader=null;
    }

    // Terrain is always enabled
    public static void loadPreferences(SharedPreferences preferences)
    {
        mTerrainEnable=true;
    }

    // **** ELEV HEADER ****
    
    // Writes 2 digit number to 2 characters string in format 03
    private static String F2(double number)
    {
        return String.format("%02d",(int)number);
    }

    
    // Writes 3 digit number to 3 characters string in format 003
    private static  String F3(double number)
    {
        return String.format("%03d",(int)number);
    }
    
    
    // Converts String to short
    private static short GetDataShort(String strnum)
    {
        short number;
        
        if(NavItem.TestNumber(strnum)==true)
        {
            return DATA_ERROR;        // Not a number
        }
        
        number=Short.valueOf(strnum);

        return number;
    }
    
    
    // Returns double out of string with the format from ArcGis
    private static double GetHeaderDouble(String strnum)
    {
        double number;
        
        strnum=strnum.replaceAll(" ", "");    // We delete all spaces
        
        if(NavItem.TestNumber(strnum)==true)
        {
            return NONE_DVALUE;        // Not a number
        }
        
        number=Double.valueOf(strnum);

        return number;
    }
    
    // Reads header of one elevation file into ElevHeader structure
    // Returns false if no error, true otherwise
    private static boolean ReadHeader(ElevHeader headLast, BufferedReader buff) throws IOException
    {
        String line;
        String instr;
        
        // ncols
        line=buff.readLine();
        if(line==null)
        {
            return true;
        }
        // A line shorter than the keyword makes substring throw. The exception propagates to
        // ImportData's caller.
        instr=line.substring(0,5);
        if(instr.equalsIgnoreCase("ncols")==false)
        {
            return true;
        }
        if(line.contains("6000")==false)
        {
            return true;
        }
        headLast.nCols=6000;
        
        // nrows
        line=buff.readLine();
        if(line==null)
        {
            return true;
        }
        instr=line.substring(0,5);
        if(instr.equalsIgnoreCase("nrows")==false)
        {
            return true;
        }
        if(line.contains("6000")==false)
        {
            return true;
        }
        headLast.nRows=6000;
        
        // Longitude from
        line=buff.readLine();
        if(line==null)
        {
            return true;
            
        }
        instr=line.substring(0,9);
        if(instr.equalsIgnoreCase("xllcorner")==false)
        {
            return true;
        }
        instr=line.substring(10,line.length());
        headLast.longitudeFrom=GetHeaderDouble(instr);
        if(headLast.longitudeFrom==NONE_DVALUE)
            return true;
        headLast.longitudeTo=headLast.longitudeFrom+5;
        
        // Latitude from
        line=buff.readLine();
        if(line==null)
        {
            return true;
        }
        instr=line.substring(0,9);
        if(instr.equalsIgnoreCase("yllcorner")==false)
        {
            return true;
        }
        instr=line.substring(10,line.length());
        headLast.latitudeFrom=GetHeaderDouble(instr);
        if(headLast.latitudeFrom==NONE_DVALUE)
            return true;
        headLast.latitudeTo=headLast.latitudeFrom+5;
        
        // Cell size
        line=buff.readLine();
        if(line==null)
        {
            return true;
        }
        instr=line.substring(0,8);
        if(instr.equalsIgnoreCase("cellsize")==false)
        {
            return true;
        }
        instr=line.substring(10,line.length());
        headLast.cellSize=GetHeaderDouble(instr);
        if(headLast.cellSize==NONE_DVALUE)
            return true;
        
        // No data value
        line=buff.readLine();
        if(line==null)
        {
            return true;
        }
        instr=line.substring(0,12);
        if(instr.equalsIgnoreCase("NODATA_value")==false)
        {
            return true;
        }
        
        // The NODATA value itself is not stored. Only the keyword is checked.
        return false;
    }
    
    // Returns a file name according given coordinates
    // Returns file name in format "ed_35S-30N_065W-070W.ged"
    public static String GetNewFileName(ElevTile extent, String ext)
    {
        String name = "";
 
        if(extent.latitudeFrom<0)
            name=name+"ed_"+ElevationData.F2(-extent.latitudeFrom)+"S-";
        else
            name=name+"ed_"+ElevationData.F2(extent.latitudeFrom)+"N-";

        if(extent.latitudeTo<0)
            name=name+ElevationData.F2(-(extent.latitudeTo))+"S_";
        else
            name=name+ElevationData.F2(extent.latitudeTo)+"N_";

        if(extent.longitudeFrom<0)
            name=name+ElevationData.F3(-extent.longitudeFrom)+"W-";
        else
            name=name+ElevationData.F3(extent.longitudeFrom)+"E-";
           
        if(extent.longitudeTo<0)
            name=name+ElevationData.F3(-(extent.longitudeTo))+"W.";
        else
            name=name+ElevationData.F3(extent.longitudeTo)+"E.";

        name=name+ext;
        
        return name;
    }
    
    // Reads coordinates (rectangle) from GED file
    // Returns false
    // Exceptions must be checked in calling SW
    public static boolean ReadCoordinatesFrom(File srcFile, double Ret[])  throws IOException, ClassNotFoundException
    {
        InputStream in = new FileInputStream(srcFile);
        ObjectInput reader = openHeaderReader(in);
        
        reader.readObject(); // test
        reader.readObject(); // version

        Ret[0]=(double) reader.readObject(); // longitudeFrom
        Ret[1]=(double) reader.readObject(); // longitudeTo
        Ret[2]=(double) reader.readObject(); // latitudeFrom
        Ret[3]=(double) reader.readObject(); // latitudeTo
        
        reader.close();
        in.close();
        
        return false;
        
    }
    

    // Reads header from data file
    // Returns false if no error
    // Exceptions must be checked in calling SW
    public static boolean ReadHeader(File srcFile, ElevHeader SourceHeader)  throws IOException, ClassNotFoundException
    {
        InputStream in = new FileInputStream(srcFile);
        ObjectInput reader = openHeaderReader(in);
        
        SourceHeader.test=(String) reader.readObject(); // test
        SourceHeader.version=(int) reader.readObject(); // version
        
        SourceHeader.longitudeFrom=(double) reader.readObject();
        SourceHeader.longitudeTo=(double) reader.readObject();
        SourceHeader.latitudeFrom=(double) reader.readObject();
        SourceHeader.latitudeTo=(double) reader.readObject();
        SourceHeader.nCols=(int) reader.readObject();
        SourceHeader.nRows=(int) reader.readObject();
        SourceHeader.cellSize=(double) reader.readObject();
        SourceHeader.Res0=(double) reader.readObject();
        SourceHeader.Res1=(double) reader.readObject();
        SourceHeader.Res2=(int) reader.readObject();
        SourceHeader.Res3=(int) reader.readObject();
        
        reader.close();
        in.close();
        
        return false;
    }

    // Opens an object stream for a GED header, which holds only strings and boxed numbers
    private static ObjectInput openHeaderReader(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name=desc.getName();
                if(!name.equals("java.lang.String") && !name.equals("java.lang.Integer")
                        && !name.equals("java.lang.Double") && !name.equals("java.lang.Number"))
                    throw new InvalidClassException(name, "Unexpected class in elevation data header");
                return super.resolveClass(desc);
            }
        };
    }

    // "Compresses" elevation points into at most MAX_ELEV_POINTS points, taking the maximum value of each block
    // Source array (Nodes[]) is not modified
    public static short[] ReduceElevPoints(short Nodes[])
    {
        if(Nodes.length<=MAX_ELEV_POINTS)
            return Nodes;
        
        int reductionPos=Nodes.length/MAX_ELEV_POINTS;
        if(Nodes.length%MAX_ELEV_POINTS!=0)
            reductionPos++;
        int reducedlenght=Nodes.length/reductionPos;
        if(Nodes.length%reductionPos!=0)
            reducedlenght++;
        short Reduced[]=new short[reducedlenght];
        
        int reducedPos=0;
        int actReductionPos=0;
        short MaxElevInBlock=Nodes[0];

        // A block is emitted when the counter reaches the block size. The point at that index
        // starts the next block rather than joining the previous one.
        for(int i=1;i<Nodes.length;i++)
        {
            actReductionPos++;
            
            if(actReductionPos==reductionPos)
            {
                Reduced[reducedPos++]=MaxElevInBlock;
                actReductionPos=0;
                MaxElevInBlock=Nodes[i];
                continue;
            }
            
            if(MaxElevInBlock<Nodes[i])
                MaxElevInBlock=Nodes[i];
        }
        // The final, possibly shorter, block is stored only if exactly one slot is left. Otherwise
        // that slot keeps the default 0.
        if(reducedPos==reducedlenght-1)
            Reduced[reducedPos]=MaxElevInBlock;    // Last item
        
        return Reduced;
    }


    // Writes object ElevHeader to a byte array
    // Returns null on error
    public static byte[] SerializeHeader(ElevHeader header)
    {
        // Create an output stream to a byte array    
        byte[] bytes;
      
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ObjectOutput dos = new ObjectOutputStream(baos);
          
            // Serialize the header fields
            dos.writeObject((String)header.test);
            dos.writeObject((int)header.version);
            
            dos.writeObject((double)header.longitudeFrom);
            dos.writeObject((double)header.longitudeTo);
            dos.writeObject((double)header.latitudeFrom);
            dos.writeObject((double)header.latitudeTo);
            dos.writeObject((int)header.nCols);
            dos.writeObject((int)header.nRows);
            dos.writeObject((double)header.cellSize);
            dos.writeObject((double)header.Res0);
            dos.writeObject((double)header.Res1);
            dos.writeObject((int)header.Res2);
            dos.writeObject((int)header.Res3);
            
            // The bytes are taken before close, so they contain only what has been written by
            // then.
            bytes= baos.toByteArray(); 
            dos.close();
        }
        catch(IOException e)
        {
            return null;   
        }
                        
        return bytes;
    }
    

    // Translates line of data elevation source file to the array with 6000 shorts (measuremens in metres)
    // Returns false if correct number of nodes has been read, true otherwise
    private static boolean TranslateDataLine(String line, short Nodes[], String srcFilePathName)
    {
        int len=line.length();
        int startPos=0;
        int endPos;
        int actNumber=0;
        String str;
        
        while(startPos<len)
        {
            endPos=line.indexOf(" ",startPos);       // SPACE is delimeter
            
            if(endPos==-1)
            {
                if(endPos<len)                          // Separator found
                    str=line.substring(startPos,len);   // Add item after last separator
                else
                {
                    return true;
                    
                }
            }
            else
            {
                str=line.substring(startPos, endPos);
            }
                    
            Nodes[actNumber]=GetDataShort(str);
            
            if(Nodes[actNumber]==DISABLED)
            {
                return true;
            }
            startPos=endPos+1;
            // After the 6000th value the rest of the line is ignored and parsing succeeds.
            if(++actNumber<SOURCE_ITEM_NUM)
            {
                if(endPos==-1)
                    return true;                        // Last item of the line, but the line is short
                continue;
            }
            else
            {
                    return false;
            }                
        }
           
        // If we are here, elevation source data are short
        return true;
        
    }

    
    // Rounds coordinate to 3 seconds
    public double TruncCoordinate3Seconds(double degrees)
    {
        // We perform shift to integers to do it without cumulative float and
        // double inaccuracies
        int intPart=(int)degrees;
        double decPart=degrees-intPart;
        
        // 3 seconds is 1/1200 of one degree
        decPart=decPart*1200.;
        
        int round=(int)Math.round(decPart);
        
        // Math.pow(10,0) is 1, so the divisor is 1200.
        int maxRound=(int)(1200./Math.pow(10,0));
        
        return intPart+(double)round/maxRound;
    }

    // Rounds coordinate to the nearest multiple of cell size and then to 4 decimals
    // Otherwise we can get unprecise values like 203.47997
    private static double roundCoordinate(double value, double cellSize)
    {
        double ret=value;
        boolean bminus=false;
        if(ret<0)
        {
            ret=-ret;
            bminus=true;
        }

        // We round to multiple of cell size
        double round = (long)(ret / cellSize + 0.5);
        ret=round*cellSize;
        round=(long)(ret*10000. + 0.5);        // We want 4 decimals
        ret=round/10000.;
        if(bminus==true)
            ret=-ret;
        
        return ret;    
        
    }
    
    // Calculates start coordinates of the field so that the given position is in its middle
    // Returns false if OK, true otherwise
    private boolean calculateFieldStartCoordinates(int elevData, int field, double latitude, double longitude)
    {
        if(mLatNum!=0&&mLonNum!=0)
        {
            // Latitude
            
            double lineLatInterval=CELL_SIZES[elevData];
            mLatStart[field]=latitude-((double)mLatNum*lineLatInterval)/2.00;
            mLatStart[field]=TruncCoordinate3Seconds(mLatStart[field]);
            
            // Longitude
            
            double lineLonInterval=CELL_SIZES[elevData];
            mLonStart[field]=longitude-((double)mLonNum*lineLonInterval)/2.00;
            mLonStart[field]=TruncCoordinate3Seconds(mLonStart[field]);

            
            return false;                   // Everything OK
        }
        
        return true;                        // Error. Must call initElev before calling readLat for filling mElevFields
    }

    
    private void fillAllElevField(int elevData, int field)
    {
        for(int i=0; i<mLatNum; i=i+1)
        {
            readLatitudeLineFinal(elevData, field, i, mLonStart[field],mLonNum, 0);
        }
    }
    
    // Fills latitude with -9999 values in mElevField
    private void FillLatitudeLineNoData(int field, int latitude)
    {
        for(int i=0;i<mLonNum;i++)
            mElevFields[field][latitude][i]=NO_DATA;
    }
    
    // Reads one line of elevation data into mElevFields, starting at index totalLonNum
    // Uses RECURSION if two files must be read
    // Returns READ_OK, READ_ERROR or OUT_OF_RANGE
    private int readLatitudeLineFinal(int elevData, int field, int lineIndex, double lonFrom, int lonNumber,  int totalLonNum)
    {
        Exception Ex=null;
        try
        {
            
            long filePos;
            int lonNumberToRead=lonNumber;

            // We correct the coordinates to move exactly on the data points
            double latitude=mLatStart[field]+(lineIndex*CELL_SIZES[elevData]);
            double longitude=lonFrom;
            
            latitude=roundCoordinate(latitude, CELL_SIZES[elevData]);
            longitude=roundCoordinate(longitude, CELL_SIZES[elevData]);
            
            ArrayList<ElevHeader> headList;

            // Each resolution has its own header list. Any unknown index falls back to the 3 s
            // list.
            switch(elevData)
            {
                case DATA_9: headList=mHeaderList9;       // We want 9s data
                             break;
                             
                case DATA_30: headList=mHeaderList30;     // We want 30s data
                             break;
                             
                case DATA_60: headList=mHeaderList60;     // We want 60s data
                             break;
                             
                case DATA_3:
                default:     headList=mHeaderList3;       // We want 3s data
                             break;
            }   
            
            Iterator<ElevHeader> i=headList.iterator();
            ElevHeader header;
            while(i.hasNext())
            {
                header=i.next();
                if(latitude>=header.latitudeFrom && latitude<header.latitudeTo)
                {
                    if(longitude>=header.longitudeFrom && longitude<header.longitudeTo)
                    {
                        // The top left corner is 0,0 in the data file
                        double lonDiff=(longitude-header.longitudeFrom)/header.cellSize;
                        long xCursor=Math.round(lonDiff);
                        double LatDiff=(latitude-header.latitudeFrom)/header.cellSize;
                        // lineIndex counts northwards from mLatStart, but file rows count
                        // southwards, so the row is flipped. For example, a latitude on the
                        // southern edge gives row nRows-1.
                        long yCursor=header.nRows-Math.round(LatDiff)-1; // nRows-1 and GO UP
                        long startCol=0;                                 // First column read from the file

                        if(xCursor<0)
                            xCursor=0;
                        if(xCursor>header.nCols-1)
                        {
                            FillLatitudeLineNoData(field, lineIndex);
                            return OUT_OF_RANGE;
                        }

                        // If there are not enough lons to load, we must load from more sources
                        if(xCursor+lonNumberToRead>header.nCols)
                        {

                            lonNumberToRead=(int) (header.nCols-xCursor);
                            readLatitudeLineFinal(elevData, field, lineIndex, Math.round(longitude+lonNumberToRead*header.cellSize), lonNumber-lonNumberToRead, totalLonNum+lonNumberToRead);
                        }

                        // startCol stays 0 for a negative row. A row above the tile is reported as
                        // OUT_OF_RANGE on the next check anyway.
                        if(yCursor>=0)
                            startCol=xCursor;
                        
                        if(yCursor>header.nRows-1)
                        {
                            FillLatitudeLineNoData(field, lineIndex);
                            return OUT_OF_RANGE;
                        }
                        // The file layout is a 278-byte header followed by nRows rows of nCols
                        // two-byte values, with row 0 at the north edge. For example, in a 3 s
                        // tile, y=1, x=10 gives 278 + 12000 + 20 = 12298.
                        filePos=278L+(header.nCols*2)*yCursor+(startCol*2);    // 278 bytes of header, 2 bytes per item

                        InputStream in=null;
                        File srcFile=new File(header.Path);
                        
                        // Create whole file filedesciptor, from where data are read
                        try
                        {
                            in=new FileInputStream(srcFile);
                        }
                        catch(FileNotFoundException e)
                        {
                            e.printStackTrace();
                            FillLatitudeLineNoData(field, lineIndex);
                            return READ_ERROR;
                        }

                        // Position file pointer at the longitude start location
                        try
                        {
                            in.skip(filePos);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            FillLatitudeLineNoData(field, lineIndex);
                            try
                            {
                            in.close();
                            }
                            catch(IOException e2)
                            {}
                            return READ_ERROR;
                        }
                        

                        byte Buff[]=new byte[lonNumberToRead*2];
                        try
                        {
                            in.read(Buff);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            FillLatitudeLineNoData(field, lineIndex);
                            try
                            {
                                in.close();
                            }
                            catch(IOException e2)
                            {}
                            return READ_ERROR;
                        }
                        
                        try
                        {
                            in.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            return READ_ERROR;
                        }
                        // We put read bytes shorts at the target position in mElev fields
                        for(int j=0;j<lonNumberToRead;j++)
                        {
                            // The two bytes hold the magnitude split as high*128+low, and both
                            // carry the sign, as written by FillLineByte. For example, bytes 7 and
                            // 104 give 1000, and bytes -7 and -104 give -1000.
                            mElevFields[field][lineIndex][j+totalLonNum]=(short) (Buff[j*2]*128+Buff[j*2+1]);    // Compose short from two bytes
                            
                        }
                        return READ_OK;

                    }
                    
                }
            }
            
        }
        catch(Exception e)
        {
            Ex=e;
        }
        
        if(Ex!=null)
            Ex.printStackTrace();
        // This is reached when no tile covers the point or an exception occurred. The line is
        // filled with NO_DATA so that stale values from an earlier fill are not shown.
        FillLatitudeLineNoData(field, lineIndex);
        return OUT_OF_RANGE;
    }
    

    
    /**
     * This fills the field that is not in use and switches mUsableField only after the fill has
     * finished. Readers therefore always see a complete field, either the old one or the new one.
     */
    private void updateElevField(int elevData, double latitude, double longitude)
    {
        int refreshField=0;                       // Our fields where spare version shall go or where version  mUsableField is refreshed
        
        if(mUsableField==0)
            refreshField=1;
        
        calculateFieldStartCoordinates(elevData, refreshField, latitude, longitude);
        
        fillAllElevField(elevData, refreshField);
        
        // The switch must come after fillAllElevField. Switching earlier would expose a partly
        // filled field.
        mUsableField=refreshField;
        mFieldInicialized=true;
        
    }
    
    // Converts shorts to pairs of bytes
    private static byte[] FillLineByte(short Values[], byte Bytes[])
    {
        int height=Values.length;
        
        for(int i=0;i<height;i++)
        {
            byte b1;    // Lower byte;
            byte b2;    // Higher byte;

            // The value is split into val/128 and its remainder, each stored with the value's
            // sign. For example, 1000 becomes 7 and 104, and -9999 becomes -78 and -15. Both parts
            // fit in a signed byte only while |value| <= 127*128+127 = 16383.
            int val=Values[i];
            if(Values[i]<0)         // Must be done before, otherwise short overflows in calculations
                val=-val;

            b2=(byte) (val/128);
            b1=(byte) (val-b2*128);
            if(Values[i]<0)
            {
                Bytes[i*2]=(byte)((-1)*b2);
                Bytes[i*2+1]=(byte)((-1)*b1);
            }
            else
            {
                Bytes[i*2]=b2;
                Bytes[i*2+1]=b1;
            }
            
        }
        
        return Bytes;
        
    }

    // Reads one line of 6000 items from 3 seconds data file
    // Returns true on success
    private static boolean readLine3(InputStream in, short Values[])
    {
        byte Buff[]=new byte[SOURCE_ITEM_NUM*2];
        int res;
        try
        {
            res=in.read(Buff);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        if(res!=SOURCE_ITEM_NUM*2)
            return false;
        
        for(int i=0;i<SOURCE_ITEM_NUM;i++)
        {
            // This is the inverse of FillLineByte: high*128+low, with the sign carried by both
            // bytes.
            Values[i]=(short) (Buff[i*2]*128+Buff[i*2+1]);
        }
        return true;
    }
    
    // Imports ArcGis ASCII grid file into the binary GED file
    // Returns false on success, true on error
    public static boolean ImportData(String directory, String fileName, int elevData, Handler progressHandler) throws IOException
    {
        File SourceFile;
        ElevHeader Header=new ElevHeader();
        short Values[]=new short[SOURCE_ITEM_NUM];
        
        byte BinaryLine[]=new byte[SOURCE_ITEM_NUM*Short.SIZE/8];   // Buffer for writing the rows
        
    	InputStream instream = null;
    	InputStreamReader inputreader = null;
    	BufferedReader buffreader = null;
        FileOutputStream outstream = null;
        File OutputFile = null;
        
        
        // First we reset the progress
        MyPrefs.SendMessage(1, 0, progressHandler, "");
        
        // Read header of source file to ElevHeader
        SourceFile=new File(directory+"/"+fileName);
        instream = new FileInputStream(SourceFile);
        inputreader = new InputStreamReader(instream);
        buffreader = new BufferedReader(inputreader);

        if(ReadHeader(Header, buffreader)==true)
        {
            instream.close();
            
            MyPrefs.SendMessage(1, 6001, progressHandler, "Import error. Bad file header");
            
            return true;
        }

        // We create the GED file in the 3 seconds data folder
        OutputFile=GetDataFileNameWithPath(Header);
        outstream=new FileOutputStream(OutputFile, false);
        
        // We write a header
        outstream.write(SerializeHeader(Header));
        
        int actItem=0;
        String line;
        int progress=0;
        
        // Read all items
        while((line=buffreader.readLine())!=null)
        {
            if(ElevDownload.mFinishThread==true)
            {
                instream.close();
                outstream.close();
                return true;
            }
            
            if(TranslateDataLine(line, Values,fileName)==true)
            {
                instream.close();
                outstream.close();
                OutputFile.delete();
                String str;
                
                str="Import error. Bad line "+(actItem+1)+", ";
                
                MyPrefs.SendMessage(1, 6001, progressHandler, str);
                
                return true;
            }
            // This branch leaves actItem unchanged.
            if(actItem==24)  // For debugging purposes
            {
                actItem--;
                actItem++;
            }
            actItem++;
            // Lines beyond 6000 are still written, but the count is capped at SOURCE_ITEM_NUM.
            if(actItem>6000)
            {
                actItem=SOURCE_ITEM_NUM;
                
            }
            
            // Progress is sent every 13 lines, so about 460 messages go out over 6000 lines.
            if(actItem%13==0)   // 13 is prime number in order to avoid skipping of some similar values in progress bar dialog
            {
                progress=actItem;
                if(progress>SOURCE_ITEM_NUM)
                    progress=SOURCE_ITEM_NUM;
                MyPrefs.SendMessage(1, progress, progressHandler, "");

                progress=MAX_PROGRESS;
                MyPrefs.SendMessage(5, progress, progressHandler, "");
            }
            
            // Write this line as binary (shorts)
            FillLineByte(Values, BinaryLine);
            outstream.write(BinaryLine);
            
        }
        
        
        instream.close();
        outstream.close();
        
        if(actItem<SOURCE_ITEM_NUM)
        {
            MyPrefs.SendMessage(1, 6002, progressHandler, "Import Error. Only "+actItem+" lines.");
            
            OutputFile.delete();
            return true;
        }
        
        // The header lists are refreshed so the new tile is found at once. A null context means no
        // toast is shown on error.
        readHeaders(null);   // Force refreshing the list of headers
        
        MyPrefs.SendMessage(1, 6002, progressHandler, "Import OK");
            
        return false;     
        
    }

    // Returns gridfile tile containing given latitude and longitude
    private static ElevHeader findFile(ArrayList<ElevHeader> headList, double latitude, double longitude)
    {
        for(ElevHeader elevHeader:headList)
        {
            if(latitude>=elevHeader.latitudeFrom && latitude<elevHeader.latitudeTo)
            {
                    if(longitude>=elevHeader.longitudeFrom && longitude<elevHeader.longitudeTo)
                    {
                        return elevHeader;
                    }                
            }
        }
        
        return null;
    }

    // Returns true, if all 3s GED files exist also as 30s GED files
    public static boolean is30DataOK()
    {
        for(ElevHeader header:mHeaderList3)
        {
            double latitude=header.latitudeFrom;
            double longitude=header.longitudeFrom;
            
            ElevHeader header30=findFile(mHeaderList30, latitude, longitude);
            if(header30==null)
                return false;
        }
        
        return true;
    }

    // Returns true, if all 3s GED files exist also as 60s GED files
    public static boolean is60DataOK()
    {
        for(ElevHeader header:mHeaderList3)
        {
            double latitude=header.latitudeFrom;
            double longitude=header.longitudeFrom;
            
            ElevHeader header60=findFile(mHeaderList60, latitude, longitude);
            if(header60==null)
                return false;
        }
        
        return true;
    }

    // Returns true, if all 3s GED files exist also as 9s GED files
    public static boolean is9DataOK()
    {
        for(ElevHeader header:mHeaderList3)
        {
            double latitude=header.latitudeFrom;
            double longitude=header.longitudeFrom;
            
            ElevHeader header9=findFile(mHeaderList9, latitude, longitude);
            if(header9==null)
                return false;
        }
        
        return true;
    }
    
    // Returns file name and path to it
    private static File GetDataFileNameWithPath(ElevHeader header)
    {
        String str="";
        if(header.latitudeFrom<0)
            str="ed "+String.valueOf((int)(-header.latitudeFrom))+"S-";
        else
            str="ed "+String.valueOf((int)(header.latitudeFrom))+"N-";
       
        if(header.latitudeTo<0)
            str=str+String.valueOf((int)(-header.latitudeTo))+"S ";
        else
            str=str+String.valueOf((int)(header.latitudeTo))+"N ";
        
        if(header.longitudeFrom<0)
            str=str+String.valueOf((int)(-header.longitudeFrom))+"W-";
        else
            str=str+String.valueOf((int)(header.longitudeFrom))+"E-";

        if(header.longitudeTo<0)
            str=str+String.valueOf((int)(-header.longitudeTo))+"W.ged";
        else
            str=str+String.valueOf((int)(header.longitudeTo))+"E.ged";
        
        File path=new File(DataFolderDlg.GetElevDataDirectory3()); // 3 is ok, as we create files here
        path.mkdirs();
        
        return new File(DataFolderDlg.GetElevDataDirectory3()+"/"+str);
    }

    // Creates one new grid file out of 3s resolution. GridFile resolution can be 9s, 30s, 60s ...
    // Returns true on success
    private static boolean createNewGridFile(ElevHeader srcFileHeader, Handler progressHandler, int subProgress, int mainProgress, String directory, int resolution)
    {
        File src=new File(srcFileHeader.Path);
        String filename=src.getName().toLowerCase();
        filename=filename.replace(".ged", "_"+resolution+".ged");
        String pathOut=directory+"/"+filename;
        File dest=new File(pathOut);

        if(mainProgress>-1)
            MyPrefs.SendMessage(mainProgress, (int)6000*3/resolution, progressHandler, "");     // 6000 is divided into as many as full divisible by resolution/3 aggregated pixels
        
        InputStream in=null;
        FileOutputStream out=null;
        try
        {
            in=new FileInputStream(src);

            out=new FileOutputStream(dest, false);
            
            ElevHeader destHeader=new ElevHeader(srcFileHeader);
            destHeader.Path=pathOut;
            destHeader.nCols=6000*3/resolution;   //  Number of aggregated columns in the destination ged file
            destHeader.nRows=6000*3/resolution;
            destHeader.cellSize=(double)resolution/3600.;
            
            out.write(SerializeHeader(destHeader));
            
            short Row[][]=null;
            byte ResultRowByte[];
            short ResultRow[];

            int aggregation=resolution/3;        // Number of agregated source file rows/cols (lons) to the result one
            
            try
            {
                // The source header is a fixed 278 bytes. Rows follow immediately after it.
                in.skip(278L);   // We skip the header of the source file
            }
            catch(IOException e)
            {
                e.printStackTrace();
                in.close();
                out.close();
                return false;
            }
            
            // Reading all rows in source file
            for(int row=0;row<destHeader.nRows;row++)
            {
                if(subProgress>-1&&row%27==0)
                    MyPrefs.SendMessage(subProgress, row, progressHandler, "");

                // This holds one band of aggregation full-width 3 s rows. All of them are needed
                // before any destination cell of the band can be computed.
                Row=new short[aggregation][SOURCE_ROW_COL_NUM3];
                
                ResultRow=new short[destHeader.nCols];
                ResultRowByte=new byte[destHeader.nCols*Short.SIZE/8];
                
                // Read aggregation number of lines from source per one line in destination file
                for (int i=0;i<aggregation;i++)
                {
                    if(readLine3(in,Row[i])==false)
                    {
                        in.close();
                        out.close();
                        return false;
                    }
                }
                
                // Aggregating the data to one line
                for(int i=0;i<destHeader.nCols;i++)
                {
                    ResultRow[i]=NO_DATA;

                    for (int j=0;j<aggregation;j++)
                    {
                        
                        for(int k=0;k<aggregation;k++)
                        {
                            short act=Row[j][i*aggregation+k];
                            // NO_DATA acts as "not yet set", so the first value always replaces
                            // it. If a source value is itself NO_DATA, a later real value replaces
                            // it.
                            if(ResultRow[i]==NO_DATA || ResultRow[i]<act)           // Maximum of the aggregated points
                                ResultRow[i]=act;
                        }
                    }
                    
                }
                
                // Filling the output byte array
                FillLineByte(ResultRow, ResultRowByte);
                out.write(ResultRowByte);
            }   // For row=0 ... nrows
            
            in.close();
            out.close();
            return true;
            
        }
        catch(Exception ex)
        {
            try
            {
                in.close();
            }
            catch(Exception e2){}
            try
            {
                out.close();
            }
            catch(Exception e2){}
            
            return false;
        }   
        
    }   // of new function createNewGridFile
    
    // Sends the progress text with the name of the file being converted
    private static void setProgressText(Context context, Handler progressFooter, int mainProgress, ElevHeader header)
    {
        if(progressFooter!=null&&context!=null)
        {
            MyPrefs.SendMessage(mainProgress, 0, progressFooter, 
                    context.getText(R.string.dialogs_Refactoring)+"\n"+
                    new File(header.Path).getName()+
                    "\n"+
                    context.getText(R.string.dialogs_PleaseWait));
        }
    }

    // Create files with 30 sec resoution
    public static boolean create30Data(Context context, Handler progressFooter, int mainProgress, int subProgress, int lowerProgress)
    {
        boolean bRet=true;
        
        // Only 3 s tiles without a matching 30 s tile are converted. One failure does not stop the
        // others but makes the result false.
        for(ElevHeader header:ElevationData.mHeaderList3)
        {
            ElevHeader header30=findFile(ElevationData.mHeaderList30, header.latitudeFrom, header.longitudeFrom);
            if(header30==null)
            {
                setProgressText(context, progressFooter, mainProgress, header);
                
            
                if(createNewGridFile(header, progressFooter, subProgress, lowerProgress, DataFolderDlg.GetElevDataDirectory30(), 30)==false)
                    bRet=false;
            }
        } 
        
        return bRet;
    }
    
    // Create files with 60 sec resoution
    public static boolean create60Data(Context context, Handler progressFooter, int mainProgress, int subProgress, int lowerProgress)
    {
        boolean bRet=true;
        
        for(ElevHeader header:ElevationData.mHeaderList3)
        {
            ElevHeader header60=findFile(ElevationData.mHeaderList60, header.latitudeFrom, header.longitudeFrom);
            if(header60==null)
            {
                setProgressText(context, progressFooter, mainProgress, header);
                
                if(createNewGridFile(header, progressFooter, subProgress, lowerProgress, DataFolderDlg.GetElevDataDirectory60(),60)==false)
                    bRet=false;
            }
        } 
        
        return bRet;
    }
    // Returns False on error.  Create files with 9 sec resoution
    public static boolean create9Data(Context context, Handler progressFooter, int mainProgress, int subProgress, int lowerProgress)
    {
        boolean bRet=true;
        
        for(ElevHeader header:ElevationData.mHeaderList3)
        {
            ElevHeader header9=findFile(ElevationData.mHeaderList9, header.latitudeFrom, header.longitudeFrom);
            if(header9==null)
            {
                setProgressText(context, progressFooter, mainProgress, header);
                
                if(createNewGridFile(header, progressFooter, subProgress, lowerProgress, DataFolderDlg.GetElevDataDirectory9(),9)==false)
                    bRet=false;
            }
        } 
        
        return bRet;
    }
    
    // Reads headers of all elevation data files of all resolutions
    // Returns HEADERS_OK, HEADERS_READ_ERR or HEADERS_x_MISSING
    // Context is needed for toasts, otherwise null
    public static int readHeaders(Context context)
    {
        // The cached header may belong to a list that is about to be cleared, so it is dropped
        // first.
        mLastUsedOnePointHeader=null;     // Reset cache of getOnePointElevation
        
        int retVal=HEADERS_OK;
        
        // Read headers to 3 s
        if(readHeaders(context, mHeaderList3, DataFolderDlg.GetElevDataDirectory3(), CORRECT_FILESIZE3, SOURCE_ROW_COL_NUM3)==false)
        {
            retVal=HEADERS_READ_ERR;
        }

        // Read headers to 9 s
        if(readHeaders(context, mHeaderList9, DataFolderDlg.GetElevDataDirectory9(), CORRECT_FILESIZE9, SOURCE_ROW_COL_NUM9)==false)
        {
            retVal=HEADERS_READ_ERR;
        }

        // Read headers to 30 s
        if(readHeaders(context, mHeaderList30, DataFolderDlg.GetElevDataDirectory30(), CORRECT_FILESIZE30, SOURCE_ROW_COL_NUM30)==false)
        {
            retVal=HEADERS_READ_ERR;
        }

        // Read headers to 60 s
        if(readHeaders(context, mHeaderList60, DataFolderDlg.GetElevDataDirectory60(), CORRECT_FILESIZE60, SOURCE_ROW_COL_NUM60)==false)
        {
            retVal=HEADERS_READ_ERR;
        }
                
        // Try if all header files for 9, 30 and 60 seconds resolution exist in given folders
        if(retVal==HEADERS_OK)
        {
            if(is9DataOK()==false)
                retVal=HEADERS_9_MISSING;  // Missing some 9s resolutions
            if(is30DataOK()==false)
                retVal=HEADERS_30_MISSING; // Missing some 30s resolutions
            if(is60DataOK()==false)
                retVal=HEADERS_60_MISSING; // Missing some 60s resolutions
        }
        
        return retVal;
    }

    
    // Reads headers of all GED files with correct size and dimensions in the given directory into headerList
    // Returns true if the directory could be read, false otherwise
    // Context is needed for toasts, otherwise null
    public static boolean readHeaders(Context context, ArrayList<ElevHeader> headerList, String dataDirectory, long correctFileSize, int rowColsNum)
    {
        try
        {
            File[] list=null;

            // Create list of GED files in data directory
            headerList.clear();
            File f=new File(dataDirectory);
            // The folder is created if missing, so an absent folder yields an empty list rather
            // than an error.
            f.mkdirs();
            if(f.exists())
            list = f.listFiles();
            else
                return false;
            
            for(File file : list )
            {

                if(file.isFile()) { // Every file NOT DIR
                    
                    ElevHeader header=new ElevHeader();
                    header.Path=file.getAbsolutePath();
                    
                    if(FileOpenActivity.ContaninAppendix(header.Path, ".ged")==true)
                    {
                        if(file.length()!=correctFileSize)          // File size correct
                            continue;

                        
                        if(ReadHeader(file, header)==false)
                        {
                            if(header.test.equalsIgnoreCase("GPSILSVORElevationData")==false)
                                continue;

                            if(header.nCols!=rowColsNum)
                                continue;
                            
                            if(header.nRows!=rowColsNum)
                                continue;
                            
                            headerList.add(header);
                        }
                    }
                }
            }
        }
        catch(IOException e)
    {
        e.printStackTrace();
        
        if(context!=null)
            InfoEngine.Toast(context,R.string.ElevationData_ReadError,Toast.LENGTH_LONG);
        
        return false;
    }
    catch(ClassNotFoundException e)
    {
        e.printStackTrace();
        
        if(context!=null)
            InfoEngine.Toast(context,R.string.ElevationData_ReadError,Toast.LENGTH_LONG);
        
        return false;
    }
    catch(Exception e)
    {
        e.printStackTrace();
        
        if(context!=null)
            InfoEngine.Toast(context,R.string.ElevationData_ReadError,Toast.LENGTH_LONG);
        
        return false;
        
    }
        
        return true;
        
    }

    
    // Returns number of found 3 seconds data files
    public static int getHeaderNum3()
    {
        return mHeaderList3.size();
    }
    
    
    // Returns elevation in metres in one geographical point from 3 seconds data
    // Returns DISABLED, NO_DATA, OUT_OF_RANGE or READ_ERROR if elevation is not available
    public static int getOnePointElevation3(double lat, double lon)
    {
        return getOnePointElevation(mHeaderList3,lat,lon);
    }

    // Returns elevation in metres in one geographical point
    public static int getOnePointElevation9(double lat, double lon)
    {
        return getOnePointElevation(mHeaderList9,lat,lon);
    }
    
    // Returns elevation in metres in one geographical point
    public static int getOnePointElevation30(double lat, double lon)
    {
        return getOnePointElevation(mHeaderList30,lat,lon);
    }
    
    
    
    // Returns elevation in metres in one geographical point from the files in headList
    // Returns DISABLED if terrain is disabled, NO_DATA if there are no files,
    // OUT_OF_RANGE if the point is not covered and READ_ERROR on file error
    public static int getOnePointElevation(ArrayList<ElevHeader> headList, double lat, double lon)
    {
        if(mTerrainEnable==false)
        {
            return DISABLED;
        }
        
        if(headList==null)
            return NO_DATA;
        
        if(headList.isEmpty())
            return NO_DATA;
        
        // Terrain should be quite static. The very last value should give the right one mostly
        if(mLastUsedOnePointHeader!=null)
        {
            if(headList==mLastUsedOnePointList)
            {
                int ret=getOnePointElevation(mLastUsedOnePointHeader, lat, lon);
                if(ret!=OUT_OF_RANGE)
                    return ret;
            }
        }
        
        Iterator<ElevHeader> i=headList.iterator();
        ElevHeader header;
        while(i.hasNext())  // We look for the file covering the point
        {
            header=i.next();

            int ret=getOnePointElevation(header, lat, lon);
            if(ret!=OUT_OF_RANGE)
            {
                mLastUsedOnePointHeader=header;                  // For getOnePointElevation
                mLastUsedOnePointList=headList;                  // For getOnePointElevation
               
                return ret;
            }
        }
     
        return OUT_OF_RANGE;
    }
    
    
    // Returns elevation in metres in one geographical point from one file
    // HEADER must be set correctly including resolution
    public static short getOnePointElevation(ElevHeader header, double lat, double lon)
    {
        double latitude=lat;
        double longitude=lon;
        
        latitude=roundCoordinate(lat, header.cellSize);
        longitude=roundCoordinate(lon, header.cellSize);

        double rowRounded;      // Vertical pixel in the points grid
        double colRounded;      // Horizontal pixel in the points grid
        long xCursor;            // Horizontal pixel in the points grid
        long yCursor;            // Vertical pixel in the points grid
        InputStream in;
        long filePos;            // Byte, from which we read data
        short ret;
        
        
        // Area out of range
        if(latitude<header.latitudeFrom
                ||latitude>=header.latitudeTo
                ||longitude<header.longitudeFrom
                ||longitude>=header.longitudeTo)
        {
            return OUT_OF_RANGE;
        }
        
        // Data have upper left corner as 0,0, rows go from north to south
        byte Buff[]=new byte[2];

        // For example, 3 s tile from 45.0, lat 45.5: 0.5*1200 = 600 rows up, so y = 6000-600-1 =
        // 5399.
        rowRounded=Math.round((latitude-header.latitudeFrom)/header.cellSize);
        yCursor=header.nRows-(long)rowRounded-1;    // Rows are numbered from the top
        colRounded=Math.round((longitude-header.longitudeFrom)/header.cellSize);
        xCursor=(long)colRounded;
        
        // Cursor must be within bounds
        if(xCursor<0)               // These are not also OUT_OF_RANGE, because of possible numerical inaccuracy in value conversion
            xCursor=0;
        if(xCursor>(header.nCols-1))
            xCursor=header.nCols-1;
        if(yCursor<0)
            yCursor=0;
        if(yCursor>(header.nRows-1))
            yCursor=header.nRows-1;
        
        // 278 bytes of header, 2 bytes per item
        filePos=278L;
        // The multiplication is done in long. In a 3 s tile the offset reaches about 72,000,000
        // bytes.
        filePos+=2L*yCursor*(long)header.nCols;
        filePos+=2*xCursor;
        
        File f=new File(header.Path);

        try
        {
            in=new FileInputStream(f);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return READ_ERROR;
        }

        // Position file pointer at the item
        try
        {
            in.skip(filePos);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            try
            {
                in.close();
            }
            catch(IOException e2)
            {}
            
            return READ_ERROR;
        }
        
        
        // Read item from the file
        try
        {
            in.read(Buff);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            try
            {
                in.close();
            }
            catch(IOException e2)
            {}
            return READ_ERROR;
        }
        
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return READ_ERROR;
        }
        
        // Compose short from two bytes
        ret=(short) (Buff[0]*128+Buff[1]);
        
        return ret;
    }


    // Resets the field, so that it is created again
    public boolean resetScale()
    {
        mFieldInicialized=false;
        mLatNum=0; // Because initElevField works only the first time
        mLonNum=0; // Because initElevField works only the first time
        mWantResetScale=false;
        mVCIsReady=false;

        ResetScaleNum++;
        setDataReadyFalse();
        
        return false;
    }

    public float getLastUsedScaleDiametreMetre()
    {
        return mScaleDiameterMetre;
    }

    
    // Resets the last position, so that the next newLocation() call refreshes the field
    public void resetLastPosition()
    {
        mLast2DMapLatitude=0;
        mLast2DMapLongitude=0;
    }
    
    
    // Initialize the array mElevFields
    // Returns false if OK, true otherwise
    private boolean initElevField(int dataResolution, double latitude, double longitude, double cutDiameter)
    {
        if(mTerrainEnable==false)
            return true;
        
        // Field is already initialized
        if(mLatNum!=0)
            return true;
        
        mDLat=getDLat(dataResolution);
        // The longitude spacing shrinks with cos(latitude), so it is fixed at the latitude where
        // the field is created.
        mDLon=getDLon(mDLat, latitude);
        
        mLatNum=(int)Math.round(cutDiameter/mDLat);  // mDLat is the vertical distance between two points in GED ELEV file
        mLonNum=(int)Math.round(cutDiameter/mDLon);  // mDLon is the distance between two points in GED ELEV file
        
        if(mLatNum<=2 ||mLonNum<=2)
        {
            mLatNum=0;
            mLonNum=0;
            return true;
        }
        mElevFields=new short[2][mLatNum][mLonNum];
        
        if(mElevFields==null)
        {
            mLatNum=0;
            mLonNum=0;
            return true;
        }

        updateElevField(dataResolution, latitude, longitude);   
        
        return false;
    }
    
    public void newLocation(final int dataResolution, final float latitude, final float longitude, final float cutLongMetres, final float stepFactor, final float actTRK, final float metresBack, final float metresForward)
    {
        // Variable needed only by this routine
        final float scaleDiametreMetre=cutLongMetres*stepFactor;
        
        
        if(mIsInNewLocationThread==false&&mTerrainEnable==true)
        {        
            // Data type changed - the field must be created again
            if(dataResolution!=mOldDataType)
            {
                if(mIsInUpdateDigitTexture==false)
                {
                    resetScale();
                }
                else
                {
                    mWantResetScale=true;                         // Field is in use, it will be reset later
                }
                mOldDataType=dataResolution;
            }
            mIsDataReadyStart=true;
            mIsInNewLocationThread=true;
            
            Thread t=new Thread(){
                @Override public void run()
                {
                    mIsInNewLocationThread=true;

                    double latDiffDouble=0;
                    double lonDiffDouble=0;
                    double areaSize;

                    if(mFieldInicialized==true)
                    {
                        // Relative change of the distance between two points in longitude
                        lonDiffDouble = 1.0 - mDLon/ getDLon(mDLat, latitude);
                        if ( lonDiffDouble < 0 )
                        {
                            lonDiffDouble = -lonDiffDouble;
                        }

                        if ( lonDiffDouble > 0.003 )
                        {
                            ResetScaleTryNum++;
                            mWantResetScale=true;
                            if(mIsInUpdateDigitTexture==false)
                                resetScale();
                            else
                                mWantResetScale=true;
                        }
                        
                    }

                    
                    if(mFieldInicialized==false)
                    {
                        // The field is made several times wider than the scale so the vertical cut
                        // ahead and behind fits in it.
                        if(scaleDiametreMetre<1000)
                        {
                            initElevField(dataResolution,latitude,longitude,scaleDiametreMetre*6);     // Field is wider, because we need it for vertical cut as well
                        }
                        else
                        {
                            initElevField(dataResolution, latitude, longitude, scaleDiametreMetre*5);
                        }
                        mLast2DMapLatitude=latitude;
                        mLast2DMapLongitude=longitude;
                    }
                    else
                    {
                        latDiffDouble = latitude-mLast2DMapLatitude;
                        lonDiffDouble = longitude-mLast2DMapLongitude;
                        // The threshold is in degrees and grows with the scale. For example, a
                        // scale of 18000 m gives 0.005*18000/1800 = 0.05 degree.
                        areaSize=mMin2DDiffForReload1Mile*scaleDiametreMetre/1800.0f;    // Shift after which the field is refreshed
                        
                        if(latDiffDouble>areaSize||latDiffDouble<-areaSize||lonDiffDouble>areaSize||lonDiffDouble<-areaSize)
                        {
                            updateElevField(dataResolution, latitude, longitude);

                            mLast2DMapLatitude=latitude;
                            mLast2DMapLongitude=longitude;
                        }
                    }
                    

                    // VERTICAL CUT area
                    if(actTRK!=-1000000f)
                    {
                        readVirtualCut(dataResolution,latitude, longitude,actTRK,metresBack,metresForward);
                    }

                    // isDataReady becomes true only after the whole update, including the cut, has
                    // finished.
                    mIsDataReadyFinish=true;
                    mIsInNewLocationThread=false;
                    
                    // The unscaled length is stored, not scaleDiametreMetre.
                    mScaleDiameterMetre=cutLongMetres;
                }
            }
            ;
            t.start();
        }
    }
    // Data are ready to update the model and also draw them on screen
    public boolean  isDataReady()
    {
        return (mIsDataReadyStart==true && mIsDataReadyFinish==true);
    }
    
    public void setDataReadyFalse()
    {
        mIsDataReadyStart=false;
        mIsDataReadyFinish=false;
    }
    
    
    // Calculates vertical cut (elevation points along the track) into the spare VerticalCutSet
    // Returns true on success
    private boolean readVirtualCut(int dataResolution, float latitude, float longitude, float actTRK, float metresBack, float metresForward)
    {
        if(mLatNum==0)
            return false;
        
        if(mFieldInicialized==false)
            return false;
        
        double coordStart[]=new double[2]; 
        double coordEnd[]=new double[2]; 
        NavigationEngine.GetCoord2FromCoord1AndBearing(latitude, longitude, actTRK-180, metresBack, coordStart);
        NavigationEngine.GetCoord2FromCoord1AndBearing(latitude, longitude, actTRK, metresForward, coordEnd);

        int startLatIndex=(int) ((coordStart[1]-mLonStart[mUsableField])/CELL_SIZES[dataResolution]);
        int endLatIndex=(int) ((coordEnd[1]-mLonStart[mUsableField])/CELL_SIZES[dataResolution]);
        
        int startLonIndex=(int) ((coordStart[0]-mLatStart[mUsableField])/CELL_SIZES[dataResolution]);
        int endLonIndex=(int) ((coordEnd[0]-mLatStart[mUsableField])/CELL_SIZES[dataResolution]);
        
        // The number of samples is the straight-line length of the cut in cells plus one, so both
        // ends are included. For example, a shift of 3 cells by 4 cells gives 5 + 1 = 6 points.
        int itemNum = (int)(Math.sqrt((startLatIndex - endLatIndex)*(startLatIndex - endLatIndex) + (startLonIndex - endLonIndex)*(startLonIndex - endLonIndex))+0.5) + 1;   // Number of points along the cut
        
        // The index names are kept as they stand. The "Lat" indices come from coord[1], the
        // longitude, and pick the column. The "Lon" indices come from coord[0], the latitude, and
        // pick the row. Both are counted from the start of the usable field in cells.
        float latInc = ((float)(endLatIndex - startLatIndex))/(itemNum - 1);
        float lonInc = ((float)(endLonIndex - startLonIndex))/(itemNum - 1);
        
        
        if(startLatIndex>mLonNum)
            return false;
        if(endLatIndex>mLonNum)
            return false;
        if(startLonIndex>mLatNum)
            return false;
        if(endLonIndex>mLatNum)
            return false;
        
        int retIndex=0;
        if(mVCInUse==0)
            retIndex=1;
        
        // The cut is written into the set that is not in use, so a viewer reading mVC[mVCInUse]
        // never sees a half-filled set. mVCInUse is switched only after the set is complete.
        VerticalCutSet VC=mVC[retIndex];

        synchronized(VC)
        {
            try
            {
                VC.mLat=latitude;
                VC.mLon=longitude;
                VC.mLatFrom=(float) coordStart[0];
                VC.mLonFrom=(float) coordStart[1];
                VC.mLatTo=(float) coordEnd[0];
                VC.mLonTo=(float) coordEnd[1];
                VC.mTRK=actTRK;
                VC.mMaxElev=-100000;
                VC.mMinElev=1000000;
                VC.mData=new short[itemNum];                    

                float actLatIndex=startLatIndex;
                float actLonIndex=startLonIndex;

                for(int i=0; i<itemNum; i=i+1)
                {
                    
                    // The +0.5 rounds each interpolated index to the nearest cell. The row comes
                    // from the "Lon" index and the column from the "Lat" index.
                    VC.mData[i]=mElevFields[mUsableField][(int)(actLonIndex+0.5f)][(int)(actLatIndex+0.5f)];
                    
                    if(VC.mData[i]>VC.mMaxElev && VC.mData[i]>-500)   // Values below -500 are not used
                        VC.mMaxElev=VC.mData[i];
                    
                    if(VC.mData[i]<VC.mMinElev && VC.mData[i]>-500)
                        VC.mMinElev=VC.mData[i];
                    
                    actLatIndex=actLatIndex+latInc;
                    actLonIndex=actLonIndex+lonInc;
                }
                // If no sample was above -500, the limits are left inverted (max 1000000, min
                // -100000) as a sign that there is no valid data.
                if(VC.mMaxElev==-100000)
                    VC.mMaxElev=1000000;               // No valid data
                if(VC.mMinElev==1000000)
                    VC.mMinElev=-100000;               // No valid data
                
                // The cut is reduced to at most MAX_ELEV_POINTS samples. Each one is the block
                // maximum, so peaks are never lost.
                VC.mData=ReduceElevPoints(VC.mData);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }
                    
            

        }
        
        // The sets are swapped only after a successful fill. On an exception the previous cut
        // stays in use.
        mVCInUse=retIndex;
        mVCIsReady=true;
        
        if(mVCListener!=null)
        {
            mVCListener.verticalCutChanged();
        }
        return true;
    }

    // Returns vertical cut, null if not ready
    public VerticalCutSet GetVerticalCutInUse()
    { 
        if(mVCIsReady==false)
            return null;
        
        return mVC[mVCInUse];
    }

    // Registers the listener informed when the vertical cut changes
    public void RegisterVirtualCutListener(OnVerticalCutListener listener)
    {
        mVCListener=listener;
    }

    
    public static double getDLat(final int dataResolution)
    {
        return CELL_SIZES[dataResolution]*111099.6015625;
    }
    
    /**
     * This is the east-west spacing at the given latitude. For example, at 60 degrees it is half
     * of mDLat.
     */
    public static double getDLon(double mDLat, double latitude)
    {
        return mDLat*Math.cos(latitude*Math.PI/180.0);
    }
    
}
