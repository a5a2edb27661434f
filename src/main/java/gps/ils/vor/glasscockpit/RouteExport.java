/*
 * Exports a stored flight route into a copy of an Excel (.xls) template and writes it to a file. A
 * template is picked from bundled assets or from the route template folder, then parsed with
 * Apache POI. The route's waypoints, alternate airports and radio frequencies are read from the
 * database, and leg distances, bearings, times and fuel are computed. Everything is written into
 * the template's "raw_data" sheet. All formulas are then recalculated so other sheets can draw on
 * those cells, and the workbook is saved. The route, the computed legs and the frequency arrays
 * are kept in instance fields shared by these steps, so the export order matters.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class RouteExport
{
	/**
	 * Preference key prefix passed to Template.getDefaultTemplate to look up the stored default
	 * template.
	 */
	public static final String DEFAULT_XLS_EXPORT_PREFFIX_KEY = "RouteXLSExport";
	/**
	 * These three are set by the Template-based export before any reading starts, because
	 * readRoute, fillRouteXLS and fillSunset read them from the instance rather than from
	 * parameters.
	 */
	public String mRoutePath = "";
	public String mRouteName = "";
	public Date mSunsetDate = null;
	private RouteSummaryData mSummaryData = null;
	private AircraftItem mAircraft = null;
	/**
	 * Exactly two entries are expected, since fillRouteXLS and readRoute index [0] and [1]. The
	 * constructor fills it with empty placeholders so those indexes exist even when no alternates
	 * were stored.
	 */
	private NavItem[]mAltnAirports=null;
	
	/**
	 * Each array has one slot per VHF type and is indexed by VHF.mType in readVHFs. A slot left
	 * null means no frequency of that type, and fillVHFs then leaves that cell untouched.
	 */
	private String []mDepVHFs = new String[VHF.GetVHFsTypeNum()];
	private String []mDestVHFs = new String[VHF.GetVHFsTypeNum()];
	private String []mALTN1VHFs = new String[VHF.GetVHFsTypeNum()];
	private String []mALTN2VHFs = new String[VHF.GetVHFsTypeNum()];

	
	/**
	 * Filled and run by calculateRoute. Its legs are read by index in fillRouteXLS, where leg i-1
	 * ends at waypoint i.
	 */
	private RouteCalculator mCalculator = new RouteCalculator();
	/**
	 * Holds the lookup results for the two alternates, parallel to mAltnAirports. Waypoints carry
	 * the same strings in their own RouteWPT fields.
	 */
	private AirportInfo[]mAltnInfo = new AirportInfo[2];
	/**
	 * Pre-creates both AirportInfo objects so fillAirportInfo can write them even when
	 * fillAltnAirportinfo returns early and sets nothing.
	 */
	public RouteExport()
	{
		mAltnAirports= RouteEdit.getEmptyAltnAirports();
		mAltnInfo[0]=new AirportInfo();
		mAltnInfo[1]=new AirportInfo();
	}
		
	/**
	 * Nearest-airport, VOR and NDB descriptions plus a frequency list for one alternate. The
	 * empty-string defaults let fillAirportInfo call replace on mVHFs without a null check.
	 */
	private class AirportInfo
	{
		public String mVHFs = ""; 
		public String mNearestVORString = ""; 
		public String mNearestAPTString = ""; 
		public String mNearestNDBString = ""; 
	}
	/**
	 * Waypoints in route order, appended by readRoute. Index 0 is used as departure and the last
	 * index as destination.
	 */
	private ArrayList<RouteWPT>mWPTs = new ArrayList<RouteWPT>();
	
	/**
	 * Exports straight away only when exactly one template exists. With none it returns false.
	 * With two or more it returns true without writing any file.
	 */
	public boolean exportRouteXLS(Context c, Handler handler, FIFDatabase db, String fullPath, String fileName, 
			String routePath, String routeName, Date sunsetDate, RouteSummaryData sd, AircraftItem ai)
	{
		Template []templates = getAvailableTemplates(c);
		if (templates==null || templates.length<=0) return false;
		else if (templates.length==1) 
			return exportRouteXLS(templates[0], c, handler, db, fullPath, fileName, routePath, routeName, 
								  sunsetDate, sd, ai);
		else return true;
	}
	/**
	 * Opens the template stream by type: 1 is a bundled asset and 2 is a file in the route
	 * template folder, matching the types assigned in getAvailableTemplates. Any other type, or
	 * any open failure, returns false before a workbook is touched.
	 */
	public boolean exportRouteXLS(Template 	t, Context c, Handler handler, FIFDatabase db, String fullPath, String fileName, 
			String routePath, String routeName, Date sunsetDate, RouteSummaryData sd, AircraftItem ai)
	{
		mRoutePath = routePath;
		mRouteName = routeName;
		mSunsetDate = sunsetDate;
		mSummaryData = sd;
		mAircraft = ai;
		
		InputStream in;
        switch(t.mType)
   	    {
        case 1:
        	try {
				in = c.getResources().getAssets().open("Templates/Routes/"+t.mFileName);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		case 2:
			try {
				File f = new File(DataFolderDlg.GetRouteTemplateDirectory()+"/"+t.mFileName);
				in = new FileInputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		default:
			return false;
		}
        // The stream is closed here after the export whether it succeeded or not. A failure while
        // closing is ignored, so the result depends only on the export.
        boolean rv = exportRouteXLS(in, c, handler, db, fullPath, fileName);
        try {
			in.close();
		} catch (IOException e) {
		}
        return rv;
	}

	/**
	 * Returns the available template whose file name matches the saved default, ignoring case.
	 * Custom templates are listed before assets, so a custom file with the same name as an asset
	 * wins. With no match it falls back to the first entry, and it returns null when none exist.
	 */
	static public Template getDefaultTemplate(Context c)
	{
		Template []templates = getAvailableTemplates(c);
		Template def = Template.getDefaultTemplate(c, DEFAULT_XLS_EXPORT_PREFFIX_KEY);
		if (templates!=null && templates.length>0)
		{
			for (int i=0;i<templates.length;i++)
			{
				if (templates[i].mFileName.equalsIgnoreCase(def.mFileName))
					return templates[i];
			}
			return templates[0]; 
		}
		else return null;
	}
	/**
	 * Builds the list in two passes over the folder: the first only counts, to size the array, and
	 * the second fills it. Folder files get type 2 and every asset under Templates/Routes gets
	 * type 1, unfiltered.
	 */
	static public Template[] getAvailableTemplates(Context c)
	{
		int len = 0;
		
    	String dir = DataFolderDlg.GetRouteTemplateDirectory();
    	File f = new File(dir);
    	// Creates the template folder if it is absent so listFiles has a directory to read.
    	f.mkdirs();
		for (File d:f.listFiles())
		{
			// The upper-cased name only has to end in XLS, so both route.xls and ROUTE.XLS count.
			if (d.isFile() && d.getName().toUpperCase().endsWith("XLS"))
			{
				len++;
			}
		}
       	AssetManager am1 = c.getResources().getAssets();
        String assetNames[]=null;
        try 
        {
			assetNames = am1.list("Templates/Routes");
			len  += assetNames.length;
			// Nothing in either source means null rather than an empty array, which both callers
			// check.
			if (len<=0) return null;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
        
        // Custom templates from the data folder first, then the bundled ones
        Template[] paths = new Template[len];
        int idx=0;
		for (File d:f.listFiles())
		{
			if (d.isFile() && d.getName().toUpperCase().endsWith("XLS"))
			{
				paths[idx]= new Template();
				paths[idx].mType = 2;
				paths[idx].mFileName = d.getName();
				idx++;
			}
		}
		
		for (int i = 0; i < assetNames.length; i++)
		{
			paths[idx] = new Template();
			paths[idx].mType = 1;
			paths[idx].mFileName = assetNames[i];
			idx++;
		}        
        return paths;
	}
	/**
	 * Fills only the first sheet named raw_data (any case). A template without such a sheet, or
	 * one POI cannot parse as an .xls workbook, yields false and no file.
	 */
	private boolean exportRouteXLS(InputStream inp, Context c, Handler handler, FIFDatabase db, String fullPath, String fileName)
	{
		HSSFWorkbook wb = null;
		try
		{
			wb = new HSSFWorkbook(inp);
		}
		catch(Exception e)
		{
			try {
				inp.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		for (int k=0;k<wb.getNumberOfSheets();k++)
		{
			HSSFSheet sheet = wb.getSheetAt(k);
			String sn = sheet.getSheetName();
			// The route is read and calculated only once a raw_data sheet is found, so a template
			// without one causes no database work.
			if (sn.equalsIgnoreCase("raw_data"))
			{
				if (readRoute(c, handler, db, mRoutePath, mRouteName)==false)
					return false;
				// A route with fewer than two points leaves the calculator unfilled, so the export
				// stops before fillRouteXLS reads its legs.
				if (calculateRoute()==false)
					return false;
				if (fillRouteXLS(c, handler, sheet)==true)
				{
					try
					{
							// Recalculates every formula in the workbook so cells that depend on
							// the raw data hold fresh cached values in the saved file.
							HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return false;
					}
					return writeExcelToFileXLS(handler, wb, fullPath, fileName);
				}
				else return false;
			}
		}
		return false;
	}
	/**
	 * Stores each leg's length in kilometres and its bearing on the leg's end waypoint, and keeps
	 * a running total. With legs of 10 and 15, the second and third waypoints get WholeDistance 10
	 * and 25, while waypoint 0 keeps its own values.
	 */
	private boolean calculateRoute()
	{
		if (mWPTs.size()>=2)
		{
			float wholedist=0;
			for (int i=0;i<mWPTs.size()-1;i++)
			{
				RouteWPT wpi1=mWPTs.get(i);
				RouteWPT wpi2=mWPTs.get(i+1);
				wpi2.Distance=(float)(NavigationEngine.GetDistanceBetween(wpi1.vi.Latitude, wpi1.vi.Longitude, wpi2.vi.Latitude, wpi2.vi.Longitude)/1000.0);
				wholedist += wpi2.Distance;
				wpi2.WholeDistance=wholedist;
				wpi2.Direction=(float)NavigationEngine.RepairCourse(NavigationEngine.GetBearingTo(wpi1.vi.Latitude, wpi1.vi.Longitude, wpi2.vi.Latitude, wpi2.vi.Longitude));
			}
			// The calculator reads the distances and bearings just stored, so this must come after
			// the loop.
			mCalculator.fillArray(mWPTs, null);
			mCalculator.calculate(2,-1E06, -1E06, mSummaryData.mCruiseFuelFlow, mSummaryData.mReserveTime_h, 
					NavigationEngine.convertSpeed(mSummaryData.mCruiseSpeed_kt, 0, 1), mSummaryData.mMinRestFuel, mSummaryData.mRouteExtraTime_h);
			
			return true;
		}
		else return false;
	}
	/**
	 * Returns false for an unnamed placeholder and leaves ai as it was. Nearest-facility strings
	 * are looked up only when both coordinates differ from the -1E06 unknown marker.
	 */
	private boolean fillAltnAirportinfo(FIFDatabase db, NavItem ni, AirportInfo ai, float nearestRangeMetre)
	{
        if (ni.Name.isEmpty()) return false;
    	if (!ni.ICAOCode.isEmpty())
        	ai.mVHFs = db.GetVHFsToListBox(ni.countryCode, ni.ICAOCode);
    	else
    		ai.mVHFs = "";
        if (ni.Latitude!=-1E06 &&
        	ni.Longitude!=-1E06)
        {
    		ai.mNearestAPTString = RouteEdit.getNearestAPTString(db, nearestRangeMetre, ni.ItemType, ni.ICAOCode, ni.Latitude, ni.Longitude);
    		ai.mNearestVORString = RouteEdit.getNearestVORString(db, nearestRangeMetre, ni.ItemType, ni.Latitude, ni.Longitude);
    		ai.mNearestNDBString = RouteEdit.getNearestNDBString(db, nearestRangeMetre, ni.ItemType, ni.Latitude, ni.Longitude);
        }
		
		return true;
	}
	/**
	 * Builds mWPTs from the route's database rows, attaching nearest airport, VOR and NDB strings
	 * and a frequency list to each one. It then loads the alternates and the per-type frequencies
	 * for departure, destination and both alternates.
	 */
	private boolean readRoute(Context c,  Handler handler, FIFDatabase db, String routePath, String routeName)
	{
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(c);
        String s = SP.getString("maxnearestdistance", "100.0");
        // The preference value is scaled by 1851.66, so the default "100.0" gives a search range
        // of 185166 metres.
        float nearestRangeMetre = 1851.66f*Float.valueOf(s); 
		
		Cursor ci=db.GetRouteItemCursor(routePath, routeName);
		if (ci!=null)
		{
			ci.moveToFirst();
			while (ci.isAfterLast()==false)
			{
				RouteWPT wpi=new RouteWPT();
				// A row that cannot be decoded aborts the whole read, closing the cursor and
				// posting a read-error message to the handler.
				if (db.FillWPItemForListBox(wpi, ci,true)==false)
				{
					ci.close();
					MyPrefs.SendMessage(47, R.string.dialogs_DatabaseReadError, handler, "");
					return false;					
				}
				wpi.mNearestAPTString = RouteEdit.getNearestAPTString(db, nearestRangeMetre, wpi.vi.ItemType, wpi.vi.ICAOCode, wpi.vi.Latitude, wpi.vi.Longitude);
				wpi.mNearestVORString = RouteEdit.getNearestVORString(db, nearestRangeMetre, wpi.vi.ItemType, wpi.vi.Latitude, wpi.vi.Longitude);
				wpi.mNearestNDBString = RouteEdit.getNearestNDBString(db, nearestRangeMetre, wpi.vi.ItemType, wpi.vi.Latitude, wpi.vi.Longitude);
				wpi.VHF=db.GetVHFsToListBox(wpi.vi.countryCode, wpi.vi.ICAOCode); 
				mWPTs.add(wpi);
				ci.moveToNext();
			}
			
			ci.close();
			// With no stored alternates, empty placeholders keep both indexes valid and the
			// alternate VHF arrays stay all null.
			mAltnAirports = db.getAltnAirports(routePath, routeName);
			if (mAltnAirports==null)
			{
				mAltnAirports=RouteEdit.getEmptyAltnAirports();
			}
			else
			{
				fillAltnAirportinfo(db, mAltnAirports[0], mAltnInfo[0], nearestRangeMetre);
				fillAltnAirportinfo(db, mAltnAirports[1], mAltnInfo[1], nearestRangeMetre);
				readVHFs(db, mALTN1VHFs, mAltnAirports[0].countryCode, mAltnAirports[0].ICAOCode); 
				readVHFs(db, mALTN2VHFs, mAltnAirports[1].countryCode, mAltnAirports[1].ICAOCode);
			}
			// An empty route ends here, after the alternates were read, and the export stops
			// before any cell is written.
			if (mWPTs.isEmpty())
				return false;
			// Departure uses the first waypoint and destination the last. For a single-waypoint
			// route both refer to the same point.
			readVHFs(db, mDepVHFs, mWPTs.get(0).vi.countryCode, mWPTs.get(0).vi.ICAOCode);
			readVHFs(db, mDestVHFs, mWPTs.get(mWPTs.size()-1).vi.countryCode, mWPTs.get(mWPTs.size()-1).vi.ICAOCode);
			
			return true;
		}
		else
		{
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handler, "");
			return false;
		}
	}
	// Keeps the first frequency found for each VHF type
	private boolean readVHFs(FIFDatabase db, String []items, String countryCode, String id)
	{
		// An empty identifier, a null cursor or any exception returns false and leaves items as
		// they were.
		if (id.isEmpty()) return false;
		try
		{
			Cursor ci = db.getVHFCursor(countryCode, id, false, false);
			if (ci!=null)
			{
				ci.moveToFirst();
				while (ci.isAfterLast()==false)
				{
					VHF v= new VHF();
					if (db.FillCommItemForListBox(v, ci))
						if (items[v.mType] ==null)
							items[v.mType]=v.mFrequency;
					ci.moveToNext();
				}
				ci.close();
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}
	/**
	 * Writes the workbook to the path from FileOpenActivity.GetPath, replacing any existing file
	 * because append is false.
	 */
	private boolean writeExcelToFileXLS(Handler handler, HSSFWorkbook wb, String fullPath, String fileName)
	{
	    FileOutputStream fileOut=null; 
	    try
	    {
	    	File f = new File(FileOpenActivity.GetPath(fullPath, fileName, 15));
	        fileOut = new FileOutputStream(f,false);
		    wb.write(fileOut);
		    fileOut.close();
		    return true;
	     }
	     catch ( Exception ex )
	     {
	    	 ex.printStackTrace();
	    	 try {
				fileOut.close();
			} catch (Exception e) {
				ex.printStackTrace();
			}
	     }
	     return false;
	}
	/**
	 * Converts the sheet coordinates through FlightPlanDef and creates the row and cell only when
	 * absent, so an existing template cell keeps its formatting and only its value changes.
	 */
	private static Cell getCell(HSSFSheet sheet, int row, String col)
	{
		int r = FlightPlanDef.getRow(row);
		int c = FlightPlanDef.getCol(col);
		Row excelRow = sheet.getRow(r);
    	if (excelRow == null) excelRow = sheet.createRow(r);
    	Cell excelCell = excelRow.getCell(c);
    	if ( excelCell == null )
		{
			excelCell = excelRow.createCell(c);
		}
		return excelCell;		
	}	
	/**
	 * A null value writes nothing, so the template's own cell content stays.
	 */
	private static boolean setStringToCell(HSSFSheet sheet, int row, String col, String value)
	{
		if (value==null) return false;
		try
		{
			Cell c = getCell(sheet, row, col);
	        c.setCellValue(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}	
	/**
	 * -1E06 is the shared unknown-value marker here; passing it leaves the cell untouched and
	 * returns false.
	 */
	private static boolean setDoubleToCell(HSSFSheet sheet, int row, String col, double d)
	{
		if (d==-1E06) return false;
		try
		{
			Cell c = getCell(sheet, row, col);
	        c.setCellValue(d);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}	
	/**
	 * Writes one navigation item across columns B to N of the given row. An item with an empty
	 * name writes nothing, which is how unused alternate rows stay blank.
	 */
	private boolean fillNavItem(HSSFSheet sheet, int row, NavItem ni, boolean showUTC)
	{
		if (ni.Name.isEmpty())return false;
		setStringToCell(sheet, row, "B", NavItem.GetDescription(ni.ItemType));
		setStringToCell(sheet, row, "C", NavItem.GetDetailString(ni.ItemType, ni.Detail));
		setStringToCell(sheet, row, "D", ni.Name);
		setStringToCell(sheet, row, "E", ni.Notes);
		setStringToCell(sheet, row, "F", ni.Description);
		setStringToCell(sheet, row, "G", ni.ICAOCode);
		// A stored elevation of -1E06 means unknown, so terrain elevation is looked up at the
		// coordinates instead. A result of -9999 or lower leaves column H empty.
		if (ni.Elev==-1E06F)
		{
		      float alt = ElevationData.getOnePointElevation3(ni.Latitude, ni.Longitude);
		      if (alt>-9999) setDoubleToCell(sheet, row, "H", NavigationEngine.convertAltitude(alt, 1));
		}
		else setDoubleToCell(sheet, row, "H", NavigationEngine.convertAltitude(ni.Elev, 0));
		setDoubleToCell(sheet, row, "I", ni.Latitude);
		setDoubleToCell(sheet, row, "J", ni.Longitude);
		setStringToCell(sheet, row, "K", MyPrefs.ConvertCoordinate(ni.Latitude, FIFActivity.mCoordinateUnit, true));
		setStringToCell(sheet, row, "L", MyPrefs.ConvertCoordinate(ni.Longitude, FIFActivity.mCoordinateUnit, false));
		fillSunset(sheet, row, "M", showUTC, ni);
        setDoubleToCell(sheet, row, "N", ni.GetDeclination()); 		
		return true;
	}
	/**
	 * Computes the sunset for the item's position on mSunsetDate. The hour and minute are written
	 * in UTC or in the device time zone, depending on showUTC.
	 */
	private boolean fillSunset(HSSFSheet sheet, int row, String col, boolean showUTC, NavItem ni)
	{
		if (ni.Latitude==-1E06 ||
			ni.Longitude==-1E06)
			return false;
		SunriseSunset SunSet=new SunriseSunset(ni.Latitude, ni.Longitude, mSunsetDate, 0.000);
		// Where no sunset occurs on that date, nothing is written but the method still returns
		// true.
		if (SunSet.isSunset())
		{
			TimeZone tz;
			if (showUTC)
				tz = TimeZone.getTimeZone("GMT");
			else tz = TimeZone.getDefault();
        	Calendar cal = Calendar.getInstance(tz);
        	cal.setTimeInMillis(SunSet.getSunset().getTime());
            int Hour = cal.get(Calendar.HOUR_OF_DAY);
            int Minute = cal.get(Calendar.MINUTE);
			setStringToCell(sheet, row, col, "" + Hour + ":" + Minute);
		}
		return true;
	}	
	/**
	 * Alternate version of the columns O to R fill, reading from AirportInfo. The RouteWPT
	 * overload below writes the same columns for waypoints.
	 */
	private boolean fillAirportInfo(HSSFSheet sheet, int row, AirportInfo ai)
	{
		setStringToCell(sheet, row, "O", ai.mNearestAPTString);
		setStringToCell(sheet, row, "P", ai.mNearestNDBString);
		setStringToCell(sheet, row, "Q", ai.mNearestVORString);
		// Line breaks in the frequency list become three spaces so the list fits on one cell line.
		setStringToCell(sheet, row, "R", ai.mVHFs.replace("\n", "   "));
		return true;
	}	
	private boolean fillAirportInfo(HSSFSheet sheet, int row, RouteWPT wpt)
	{
		setStringToCell(sheet, row, "O", wpt.mNearestAPTString);
		setStringToCell(sheet, row, "P", wpt.mNearestNDBString);
		setStringToCell(sheet, row, "Q", wpt.mNearestVORString);
		setStringToCell(sheet, row, "R", wpt.VHF.replace("\n", "   "));
		return true;
	}
	// Returns the spreadsheet column following col (A -> B, Z -> AA, AZ -> BA)
	static public String getNextCol(String col)
	{
		String c = col.toUpperCase();
		String strz= "Z";
		switch (c.length())
		{
		case 1:
			char c1 = c.charAt(0);
			if (c1==strz.charAt(0))
				return "AA";
			else return ""+Character.toString((char)(c1+1));
		case 2: 
			c1 = c.charAt(0);
			char c2 =c.charAt(1);
			if (c2==strz.charAt(0))
				return Character.toString((char)(c1+1))+"A";
			else return c1+Character.toString((char)(c2+1));
		// An empty string or a name of three or more letters yields "A".
		default:
			return "A";
		}
	}
	/**
	 * Writes one cell per VHF type from startCol rightwards. With S as the start, slots 0, 1 and 2
	 * land in S, T and U, and null slots are skipped.
	 */
	private void fillVHFs(HSSFSheet sheet, int row, String startCol, String []vhfs)
	{
		String col = startCol;
		int size = vhfs.length;
		for (int i=0;i<size;i++)
		{
			setStringToCell(sheet, row, col, vhfs[i]);
			col = getNextCol(col);
		}
	}
	/**
	 * mSunsetDate is dereferenced here, so the export needs a non-null date.
	 */
	private void setSunsetDate(HSSFSheet sheet, int row, String col, boolean showUTC)
	{
		TimeZone tz;
		if (showUTC)
			tz = TimeZone.getTimeZone("GMT");
		else tz = TimeZone.getDefault();
    	Calendar cal = Calendar.getInstance(tz);
    	cal.setTimeInMillis(mSunsetDate.getTime());
		setStringToCell(sheet, row, col, MyPrefs.FormatDate(cal));		
	}
	/**
	 * Times of zero or less leave the cell empty. Positive times are rounded to whole minutes
	 * first, so 0.5 h is written from 1,800,000 ms.
	 */
	private void setEET(HSSFSheet sheet, int row, String col, double eet)
	{
		if (eet>0)
		{
			String str = MyPrefs.FormatHourAndMinute(truncateTimeToMinutes_milis(eet));
			setStringToCell(sheet, row, col, str);
		}		
	}
	/**
	 * Fills the raw_data sheet: unit labels in rows 3–12, totals and aircraft data in rows 20–39,
	 * and departure, destination and the two alternates in rows 50–53. Waypoint i goes in row
	 * 63+i. It needs at least two waypoints and a completed calculation, both ensured by the
	 * caller.
	 */
	private boolean fillRouteXLS(Context c, Handler handler, HSSFSheet sheet)
	{
		RouteWPT dep = mWPTs.get(0);
		RouteWPT dest = mWPTs.get(mWPTs.size()-1);
		// With n waypoints the legs are indexed 0 to n-2, so the last leg carries the route totals
		// used for remaining time and fuel.
		RouteCalculator.RouteLeg destLeg = mCalculator.getLeg(mWPTs.size()-2);
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(c);
        boolean showUTC = SP.getBoolean("RouteEditShowUTC" , true);
        
		setStringToCell(sheet, 3, "C", NavigationEngine.getSpeedUnitStr());
		setStringToCell(sheet, 4, "C", NavigationEngine.getWindSpeedUnitStr());
		setStringToCell(sheet, 5, "C", NavigationEngine.getAltUnitStr());
		setStringToCell(sheet, 6, "C", NavigationEngine.getDistUnitStr());
		setStringToCell(sheet, 7, "C", NavigationEngine.getDirectionUnitString());
		setStringToCell(sheet, 8, "C", FIFActivity.GetCoordintesFormat(false));
		setStringToCell(sheet, 9, "C", NavigationEngine.getVisibilityUnitStr());
		int FuelFlowUnit = AircraftItem.getFuelFlowUnit(mAircraft);
		
		// Fuel amounts are divided by this factor to give the aircraft's display unit. Without an
		// aircraft, engine type 1 is assumed when computing it.
		float FuelFlowUnitConst = 1;
		if (mAircraft!=null )
			 FuelFlowUnitConst = AircraftItem.LitreTo(FuelFlowUnit, mAircraft.mEngineType);
		else FuelFlowUnitConst = AircraftItem.LitreTo(FuelFlowUnit, 1);
		
		setStringToCell(sheet, 10, "C", AircraftItem.GetFuelFlowUnitStr(FuelFlowUnit));
		setStringToCell(sheet, 11, "C", AircraftItem.GetFuelAmountUnitStr(FuelFlowUnit));
		if (showUTC)
			setStringToCell(sheet, 12, "C", c.getString(R.string.unit_UTC));
		else setStringToCell(sheet, 12, "C", c.getString(R.string.unit_LT));
		
		setStringToCell(sheet, 20, "B", mRouteName);
		setStringToCell(sheet, 20, "E", mRoutePath);
		// Distances at or below 0.0001 are treated as zero and left empty.
		if (dest.WholeDistance>0.0001)
			setDoubleToCell(sheet, 21, "B", NavigationEngine.convertDist(dest.WholeDistance, 1));
		setEET(sheet, 22, "B", destLeg.mTotalEET_h);
		if (destLeg.mTotalFuel>0)
		{
			setDoubleToCell(sheet, 23, "B", destLeg.mTotalFuel/FuelFlowUnitConst);
		}
		setSunsetDate(sheet, 28, "B", showUTC);
		if (mAircraft!=null)
		{
			setStringToCell(sheet, 33, "B", mAircraft.mRegistration);
			setStringToCell(sheet, 34, "B", mAircraft.mDesignator);
			setStringToCell(sheet, 35, "B", mAircraft.mName);
			if (mSummaryData.mCruiseSpeed_kt>0)
				setDoubleToCell(sheet, 34, "E", NavigationEngine.convertSpeed(mSummaryData.mCruiseSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
			if (mSummaryData.mClimbSpeed_kt>0)
				setDoubleToCell(sheet, 34, "F", NavigationEngine.convertSpeed(mSummaryData.mClimbSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
			if (mSummaryData.mDescendSpeed_kt>0)
				setDoubleToCell(sheet, 34, "G", NavigationEngine.convertSpeed(mSummaryData.mDescendSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
			
			if (mSummaryData.mCruiseFuelFlow>0)
				setDoubleToCell(sheet, 35, "E", mSummaryData.mCruiseFuelFlow/FuelFlowUnitConst);
			if (mSummaryData.mClimbFuelFlow>0)
				setDoubleToCell(sheet, 35, "F", mSummaryData.mClimbFuelFlow/FuelFlowUnitConst);
			if (mSummaryData.mDescendFuelFlow>0)
				setDoubleToCell(sheet, 35, "G", mSummaryData.mDescendFuelFlow/FuelFlowUnitConst);

			// Usable fuel is derived from tank capacity, unusable fuel and taxi fuel. The same
			// value goes to row 39 here and to row 31 after being recomputed below.
			float fff = AircraftEdit.getMaxFuelForFlight(mSummaryData.mFuelTankCapacity, mSummaryData.mFuelUnusable, mSummaryData.mFuelTaxi);
			if (mSummaryData.mFuelTankCapacity>0)
				setDoubleToCell(sheet, 36, "B", mSummaryData.mFuelTankCapacity/FuelFlowUnitConst);
			if (mSummaryData.mFuelUnusable>0)
				setDoubleToCell(sheet, 37, "B", mSummaryData.mFuelUnusable/FuelFlowUnitConst);
			if (mSummaryData.mFuelTaxi>0)
				setDoubleToCell(sheet, 38, "B", mSummaryData.mFuelTaxi/FuelFlowUnitConst);
			if (fff>0)
				setDoubleToCell(sheet, 39, "B", fff/FuelFlowUnitConst);
			
			fff = AircraftEdit.getMaxFuelForFlight(mSummaryData.mFuelTankCapacity, mSummaryData.mFuelUnusable, mSummaryData.mFuelTaxi);
			if (fff>0)
				setDoubleToCell(sheet, 31, "C", fff/FuelFlowUnitConst);
		}
		
		// Rows 50–53 use one layout, with frequencies from column S. An alternate placeholder with
		// an empty name fills only columns O onward.
		fillNavItem(sheet, 50, dep.vi, showUTC);
		fillAirportInfo(sheet, 50, dep);
		fillVHFs(sheet, 50, "S", mDepVHFs);
		
		fillNavItem(sheet, 51, dest.vi, showUTC);
		fillAirportInfo(sheet, 51, dest);
		fillVHFs(sheet, 51, "S", mDestVHFs);
		
		fillNavItem(sheet, 52, mAltnAirports[0], showUTC);
		fillAirportInfo(sheet, 52, mAltnInfo[0]);
		fillVHFs(sheet, 52, "S", mALTN1VHFs);
		
		fillNavItem(sheet, 53, mAltnAirports[1], showUTC);
		fillAirportInfo(sheet, 53, mAltnInfo[1]);
		fillVHFs(sheet, 53, "S", mALTN2VHFs);
		
		// Every waypoint gets its index, nav data and nearby-facility columns. Leg columns S to AR
		// are filled only from the second waypoint on, since waypoint 0 ends no leg.
		for (int i=0;i<mWPTs.size();i++)
		{
			RouteWPT wpt=mWPTs.get(i);
			setStringToCell(sheet, 63+i, "A", ""+i);
			fillNavItem(sheet, 63+i, wpt.vi, showUTC);
			fillAirportInfo(sheet, 63+i, wpt);
			if (i!=0)
			{
				if (wpt.TimeOverWPT>1000)
				{
					String s = RouteWPT.FormatTimeToString(wpt.TimeOverWPT, showUTC);
					if (s.isEmpty()==false)
						setStringToCell(sheet, 63+i, "S", s.split("[ ]")[0]);
				}
				// Column V gets the higher of terrain elevation and obstacle height, using
				// whichever is known. For example, elevation 300 and obstacle 450 give 450, and an
				// unknown elevation with obstacle 200 gives 200.
				float alt=wpt.mlegElev;
				if (wpt.mlegObst!=-1E06F)
				{
					if (alt==-1E06F)
						alt = wpt.mlegObst;
					else if (wpt.mlegObst>alt) alt = wpt.mlegObst;
				}
				if (wpt.mlegElev!=-1E06F)
					setDoubleToCell(sheet, 63+i, "T",
							NavigationEngine.convertAltitude(wpt.mlegElev, 1));
				if (wpt.mlegObst!=-1E06F)
					setDoubleToCell(sheet, 63+i, "U", 
							NavigationEngine.convertAltitude(wpt.mlegObst, 1));
				if (alt!=-1E06F)
					setDoubleToCell(sheet, 63+i, "V", 
							NavigationEngine.convertAltitude(alt, 1));
				if (wpt.mWindDir_true!=-1E06F)
					setDoubleToCell(sheet, 63+i, "W", NavigationEngine.getTruncatedDirection(wpt.mWindDir_true, wpt.vi.Latitude, wpt.vi.Longitude)); 
				if (wpt.mWindSpeed_kmh!=-1E06F)
					setDoubleToCell(sheet, 63+i, "X", 
							NavigationEngine.convertWindSpeed(wpt.mWindSpeed_kmh, 1));
		        setDoubleToCell(sheet, 63+i, "Y", NavigationEngine.getTruncatedDirection(wpt.Direction, wpt.vi.Latitude, wpt.vi.Longitude)); 
				setDoubleToCell(sheet, 63+i, "Z", NavigationEngine.getTruncatedDirection(wpt.Direction, wpt.vi.Latitude, wpt.vi.Longitude, true));
				setDoubleToCell(sheet, 63+i, "AA", NavigationEngine.getTruncatedDirection(wpt.Direction, wpt.vi.Latitude, wpt.vi.Longitude, false));
				
				if (mSummaryData.mCruiseSpeed_kt>0)
					setDoubleToCell(sheet, 63+i, "AE", 
							NavigationEngine.convertSpeed(mSummaryData.mCruiseSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
				if (wpt.Distance>0.0001)
					setDoubleToCell(sheet, 63+i, "AG", 
							NavigationEngine.convertDist(wpt.Distance, 1));
		        if (wpt.WholeDistance>0.0001)
		        {
					setDoubleToCell(sheet, 63+i, "AH", 
							NavigationEngine.convertDist(wpt.WholeDistance, 1));
					if (dest.WholeDistance>0.0001)
						setDoubleToCell(sheet, 63+i, "AI", 
								NavigationEngine.convertDist(dest.WholeDistance-wpt.WholeDistance, 1));
		        }
		        String altitude = AirspaceItem.GetAltitudeStringForDisplaying(wpt.Altitude, 
		        		wpt.AltitudeType, NavigationEngine.getAltUnit(), false);
		        if (altitude.startsWith("?")==false)
		        	setStringToCell(sheet, 63+i, "AJ", altitude); 
				// Leg i-1 ends at waypoint i. A null leg skips all the calculator-based columns
				// but still writes the FIR in AR.
				RouteCalculator.RouteLeg leg = mCalculator.getLeg(i-1);
				if (leg!=null)
				{
					double hdgTrue;
					// A calculated true heading is used only when positive; otherwise the leg
					// track is used, so a heading of exactly 0 also falls back to the track.
					if (leg.mHeading_true>0)
						hdgTrue = leg.mHeading_true;
					else hdgTrue  = wpt.Direction;
					setDoubleToCell(sheet, 63+i, "AB", NavigationEngine.getTruncatedDirection((float)hdgTrue, wpt.vi.GetDeclination())); 
					setDoubleToCell(sheet, 63+i, "AC", NavigationEngine.getTruncatedDirection((float)hdgTrue, wpt.vi.GetDeclination(), true));
					setDoubleToCell(sheet, 63+i, "AD", NavigationEngine.getTruncatedDirection((float)hdgTrue, wpt.vi.GetDeclination(), false));
					if (leg.mGS_kmh>0)
						setDoubleToCell(sheet, 63+i, "AF", 
									NavigationEngine.convertSpeed(leg.mGS_kmh, 1, NavigationEngine.getSpeedUnit()));
					setEET(sheet, 63+i, "AK", leg.mLegEET_h);
					setEET(sheet, 63+i, "AL", leg.mTotalEET_h);
					// The 0.00027 h threshold is just under one second (0.00027 × 3600 = 0.972 s).
					// Smaller remaining times are written as "00:00" rather than skipped by
					// setEET.
					if (Math.abs(destLeg.mTotalEET_h - leg.mTotalEET_h)>0.00027)
						setEET(sheet, 63+i, "AM", destLeg.mTotalEET_h - leg.mTotalEET_h);
					else setStringToCell(sheet, 63+i, "AM", "00:00");
					if (leg.mLegFuel>0)
						setDoubleToCell(sheet, 63+i, "AO", leg.mLegFuel/FuelFlowUnitConst);
					if (leg.mTotalFuel>0)
					{
						setDoubleToCell(sheet, 63+i, "AP", leg.mTotalFuel/FuelFlowUnitConst);
						// Remaining fuel is the destination total minus this leg's total,
						// converted like every other fuel figure.
						if (destLeg.mTotalFuel>0)
							setDoubleToCell(sheet, 63+i, "AQ", (destLeg.mTotalFuel-leg.mTotalFuel)/FuelFlowUnitConst);
					}
				}
				
				setStringToCell(sheet, 63+i, "AR", wpt.mFIR);
			}
		}
		return true;
	}
	/**
	 * Rounds hours to whole seconds in milliseconds, so 0.5 h gives 1800 s and 1,800,000 ms.
	 */
	public static long truncateTimeToSeconds_milis(double time_h)
	{
		double sec = time_h*3600;
		sec = Math.round(sec);
		return (long)sec*1000;
	}
	/**
	 * Rounds to whole minutes: 1.26 h is 75.6 min, which rounds to 76 and returns 4,560,000 ms.
	 */
	public static long truncateTimeToMinutes_milis(double time_h)
	{
		double min = time_h*60;
		min = Math.round(min);
		return (long)min*60*1000;
	}
}
