/*
 * Fills an Excel (.xls) route template with a stored route's data, using Apache POI's HSSF
 * classes, and writes the result to a file. A template is found either in the app assets or in the
 * route template directory. The template-based exportRouteXls stores the route key, summary data,
 * aircraft and departure time in fields and opens the template stream. The stream-based
 * exportRouteXls then loads the workbook and finds the sheet named "raw_data". After that,
 * readRoute loads the waypoints and alternates from the database, calculateRoute derives legs,
 * distances, fuel and times, and fillRouteXls writes them into fixed template cells. Finally all
 * formulas are evaluated and the workbook is saved. The fields are the shared state between these
 * steps.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteSummaryData;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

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

/**
 * One instance holds the state of an export. The fields are filled in the order: template-based
 * exportRouteXls, then readRoute, then calculateRoute. fillRouteXls then reads them all.
 */
public class RouteExport {

    /*** CONSTANTS ***/
    private static final int DEP_ROW = 50;
    /**
     * Row numbers here are template row numbers, not POI indexes; getCell maps them through
     * FlightPlanDef.getRow. Departure, destination and the two alternates use rows 50 to 53.
     */
    private static final int DEST_ROW = 51;
    private static final int ALTN1_ROW = 52;
    private static final int ALTN2_ROW = 53;
    /**
     * Waypoint i goes to row WPT_ROW + i, so a route of 10 waypoints fills rows 63 to 72.
     */
    private static final int WPT_ROW = 63;

    // Preference key prefix used to look up the default XLS export template

    public static final String DEFAULT_XLS_EXPORT_PREFFIX_KEY = "RouteXLSExport";

    /*** ATTRIBUTES ***/
    private class AirportInfo{
        /**
         * The defaults are empty strings, not null, so fillAirportInfo writes empty cells for an
         * alternate whose lookups were skipped instead of leaving the template value.
         */
        public String mVHFs = "";
        public String mNearestVORString = "";
        public String mNearestAPTString = "";
        public String mNearestNDBString = "";
    }
    /**
     * Index 0 holds the first alternate (ALTN1) and index 1 the second (ALTN2); both entries are
     * created in the constructor.
     */
    private AirportInfo mAltnInfo[];

    /**
     * The route path and name are the database key readRoute uses to load the route; they are also
     * written to row 20.
     */
    public String mRoutePath = "";
    public String mRouteName = "";

    // Data needed for the export
    public Date mTimeForSunset = null;
    /**
     * This may be null. The departure date and time cells and the per-waypoint ETA are then
     * skipped, and mTimeForSunset falls back to the current time.
     */
    public Date mDepartureTime = null;
    /**
     * This is dereferenced without a null check in calculateRoute and fillRouteXls, so it must be
     * set before readRoute and calculateRoute run.
     */
    private RouteSummaryData mSummaryData = null;
    /**
     * When this is null, the aircraft and fuel block is skipped and the fuel unit factor is
     * computed with engine type 1.
     */
    private AircraftItem mAircraft = null;
    /**
     * fillRouteXls and readRoute index this at 0 and 1, so it must hold at least two entries.
     */
    private NavItem[] mAltnAirports = null;

    /**
     * Each array is indexed by Vhf type; readVHFs stores the first frequency found for each type.
     * Null entries are skipped by setStringToCell but still take up a column in fillVHFs.
     */
    private String[] mDepVHFs = new String[Vhf.getVhfsTypeNum()];
    private String[] mDestVHFs = new String[Vhf.getVhfsTypeNum()];
    private String[] mALTN1VHFs = new String[Vhf.getVhfsTypeNum()];
    private String[] mALTN2VHFs = new String[Vhf.getVhfsTypeNum()];

    // Route calculator
    private RouteCalculator mCalculator = new RouteCalculator();

    // Waypoints in route
    private ArrayList<RouteWpt> mWPTs = new ArrayList<>();

    /**
     * Starts with placeholder alternates and empty AirportInfo objects, so fillRouteXls can run
     * its alternate rows even when the database has no alternates.
     */
    public RouteExport()
    {
        // fillNavItem skips items with an empty name, so placeholder alternates write nothing to
        // their rows.
        mAltnAirports = RouteEdit.getEmptyAltnAirports();

        mAltnInfo = new AirportInfo[2];
        mAltnInfo[0] = new AirportInfo();
        mAltnInfo[1] = new AirportInfo();
    }


    /*** PRIVATE METHODS ***/
    // Calculation of distances, courses, times and fuels
    private boolean calculateRoute()
    {
        // At least two points are needed to form a leg. exportRouteXls ignores this result.
        if (mWPTs.size() < 2)
            return false;
        float dist = 0;
        for (int i = 0; i < mWPTs.size() - 1; i++)
        {
            RouteWpt wpt1 = mWPTs.get(i);
            RouteWpt wpt2 = mWPTs.get(i+1);
            // Each leg's values are stored on its end waypoint, so waypoint 0 keeps its defaults.
            // The raw distance is divided by 1000 before storing. Example: legs of 10 and 15 give
            // totalDistance 10 at waypoint 1 and 25 at waypoint 2.
            wpt2.legDistance = (float)(NavigationEngine.getDistanceBetween(wpt1.navItem.latitude, wpt1.navItem.longitude, wpt2.navItem.latitude, wpt2.navItem.longitude)/1000f);
            dist += wpt2.legDistance;
            wpt2.totalDistance = dist;
            // direction is the course from the previous waypoint to this one, normalised by
            // repairCourse.
            wpt2.direction = (float)NavigationEngine.repairCourse(NavigationEngine.getBearingTo(wpt1.navItem.latitude, wpt1.navItem.longitude, wpt2.navItem.latitude, wpt2.navItem.longitude));
        }
        // The calculator gets the waypoints only after their leg distance and direction are set.
        // The -1E06 arguments use this code's "no value" marker, and the cruise speed is converted
        // with convertSpeed(..., 0, 1) first.
        mCalculator.fillArray(mWPTs, null);
        mCalculator.calculate(2, -1E06, -1E06, mSummaryData.mCruiseFuelFlow,
                mSummaryData.mReserveTime_h, NavigationEngine.convertSpeed(mSummaryData.mCruiseSpeed_kt, 0, 1),
                mSummaryData.mMinRestFuel, mSummaryData.mRouteExtraTime_h);
        return true;
    }

    /**
     * Runs the export pipeline on an open template stream. It returns false as soon as any step
     * fails. The stream is not closed on success; the caller closes it.
     */
    private boolean exportRouteXls(InputStream is, Context context, ProgressDlg pd, FIFDatabase db, String dirPath, String fileName)
    {
        // Stays null if the stream cannot be parsed; that case is caught by the null check below.
        HSSFWorkbook wb = null;
        HSSFSheet sheet = null;

        try {
            // On a parse failure the stream is closed here and wb stays null. Only a failure while
            // closing returns at once.
            wb = new HSSFWorkbook(is);
        } catch (Exception e) {
            try {
                is.close();
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }

        // Template could not be read
        if (wb == null)
            return false;

        boolean rawDataFound =  false;
        // The first sheet named raw_data, in any letter case, receives all data; other sheets are
        // expected to reference it through formulas.
        for (int i = 0; i < wb.getNumberOfSheets(); i++)
        {
            HSSFSheet sheetTmp = wb.getSheetAt(i);
            if (sheetTmp.getSheetName().equalsIgnoreCase("raw_data"))
            {
                rawDataFound = true;
                sheet = sheetTmp;
                break;
            }
        }

        if ( rawDataFound == false)
            return false;

        // Read the route and calculate
        if ( readRoute(context, pd, db, mRoutePath, mRouteName) == false)
            return false;
        // The boolean result is not checked. A one-waypoint route still goes on to fillRouteXls.
        calculateRoute();

        // Fill data
        if ( fillRouteXls(context, pd, sheet, db) == false)
            return false;

        // Evaluate all formulas
        try {
            // Recomputes every formula cell so that cached values saved in the file reflect the
            // newly written raw data.
            HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Write to disk
        return writeExcelToFileXls(pd, wb, dirPath, fileName);
    }


    /**
     * Writes the nearest airport, NDB, VOR and the VHF list into columns O to R. Line breaks in
     * the VHF list become three spaces so the list fits on one cell line.
     */
    private boolean fillAirportInfo(HSSFSheet sheet, int row, RouteWpt r)
    {
        setStringToCell(sheet, row, "O", r.nearestAPTString);
        setStringToCell(sheet, row, "P", r.nearestNDBString);
        setStringToCell(sheet, row, "Q", r.nearestVORString);
        setStringToCell(sheet, row, "R", r.vhfString.replace("\n", "   "));
        return true;
    }

    /**
     * Same columns as the RouteWpt overload, but takes the strings gathered by fillAltnAirportinfo
     * for an alternate.
     */
    private boolean fillAirportInfo(HSSFSheet sheet, int row, AirportInfo a)
    {
        setStringToCell(sheet, row, "O", a.mNearestAPTString);
        setStringToCell(sheet, row, "P", a.mNearestNDBString);
        setStringToCell(sheet, row, "Q", a.mNearestVORString);
        setStringToCell(sheet, row, "R", a.mVHFs.replace("\n", "   "));
        return true;
    }

    /**
     * Gathers the display strings for one alternate into ai. A nameless placeholder returns false
     * and leaves ai at its empty defaults.
     */
    private boolean fillAltnAirportinfo(FIFDatabase db, NavItem ni, AirportInfo ai, float nearestDistance_m)
    {
        // The name check comes first, so placeholder alternates trigger no database lookups.
        if (ni.name.isEmpty())
            return false;

        // 1. Country + ICAO
        if (ni.icao.isEmpty() == false)
            ai.mVHFs = db.getVhfsToListBox(ni.country, ni.icao, FIFRenderer.isPortrait);
        else
            ai.mVHFs = "";

        // 2. Nearest item
        if ((ni.latitude != -1E06) && (ni.longitude != -1E06))
        {
            // This runs only when both coordinates differ from the -1E06 marker; otherwise the
            // nearest strings keep their previous values.
            ai.mNearestAPTString = RouteEdit.getNearestAptString(db, nearestDistance_m, ni.itemType, ni.icao, ni.latitude, ni.longitude);
            ai.mNearestVORString = RouteEdit.getNearestVorString(db, nearestDistance_m, ni.itemType, ni.latitude, ni.longitude);
            ai.mNearestNDBString = RouteEdit.getNearestNdbString(db, nearestDistance_m, ni.itemType, ni.latitude, ni.longitude);
        }
        return true;
    }

    /**
     * Writes columns B to N for one nav item. It writes nothing and returns false when the name is
     * empty, which is how placeholder alternates are left blank.
     */
    private boolean fillNavItem(HSSFSheet sheet, int row, NavItem ni, boolean UTC)
    {
        if (ni.name.isEmpty())
            return false;

        // Columns B-N
        setStringToCell(sheet, row, "B", NavItem.getDescription(ni.itemType));
        setStringToCell(sheet, row, "C", NavItem.getDetailString(ni.itemType,ni.detail));
        setStringToCell(sheet, row, "D", ni.name);
        setStringToCell(sheet, row, "E", ni.notes);
        setStringToCell(sheet, row, "F", ni.description);
        setStringToCell(sheet, row, "G", ni.icao);
        // -1E06F marks an unknown stored elevation; the terrain model is queried instead.
        if (ni.elev == -1E06F) {
            float fAlt= ElevationData.getOnePointElevation3(ni.latitude, ni.longitude);
            // Model results at or below -9999 are treated as no data, and column H is left
            // untouched.
            if (fAlt > -9999)
                setDoubleToCell(sheet, row, "H", NavigationEngine.convertAlt(fAlt, 1));
        }
        else
            setDoubleToCell(sheet, row, "H", NavigationEngine.convertAlt(ni.elev, 0));
        setDoubleToCell(sheet, row, "I", ni.latitude);
        setDoubleToCell(sheet, row, "J", ni.longitude);
        setStringToCell(sheet, row, "K", AppUtils.formatCoordinate(ni.latitude, FIFActivity.coordinateUnit, true));
        setStringToCell(sheet, row, "L", AppUtils.formatCoordinate(ni.longitude, FIFActivity.coordinateUnit, false));
        // Column M gets the sunset time at this point for mTimeForSunset, in UTC or local time.
        fillSunset(sheet, row, "M", UTC, ni);
        setDoubleToCell(sheet, row,"N", ni.calculateMagVar());
        return true;
    }

    /**
     * Writes the whole route into the sheet. It needs readRoute and calculateRoute to have run,
     * because it takes the first and last waypoints and the last calculated leg without range
     * checks.
     */
    private boolean fillRouteXls(Context context, ProgressDlg pd, HSSFSheet sheet, FIFDatabase db)
    {
        // Route first and last point
        RouteWpt wptFirst = mWPTs.get(0);
        // The last leg's totals (EET and fuel) are used below for the route totals and for the
        // remaining values per waypoint.
        RouteWpt wptLast = mWPTs.get(mWPTs.size()-1);

        // Route calculation
        RouteLeg rLast = mCalculator.getLeg(mWPTs.size()-2);

        // Time in UTC ?
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        // This preference selects UTC or local time for all dates and times in the sheet; it
        // defaults to UTC.
        boolean UTC = SP.getBoolean("RouteEditShowUTC", true);

        // 0. Units
        setStringToCell(sheet, 3, "C", NavigationEngine.getSpeedUnitStr());
        setStringToCell(sheet, 4, "C", NavigationEngine.getWindSpeedUnitStr());
        setStringToCell(sheet, 5, "C", NavigationEngine.getAltUnitStr());
        setStringToCell(sheet, 6, "C", NavigationEngine.getDistUnitStr());
        setStringToCell(sheet, 7, "C", NavigationEngine.getDirectionUnitString());
        setStringToCell(sheet, 8, "C", FIFActivity.GetCoordintesFormat(false));
        setStringToCell(sheet, 9, "C", NavigationEngine.getVisibilityUnitStr());
        // Fuel values are kept in one internal unit and divided by fuelUnitFactor before writing.
        // Example: a factor of 0.5 turns a stored 100 into 200 in the sheet.
        int fuelFlowUnit = AircraftItem.getFuelFlowUnit(mAircraft);
        float fuelUnitFactor = mAircraft != null ? AircraftItem.litreTo(fuelFlowUnit, mAircraft.engineType) : AircraftItem.litreTo(fuelFlowUnit, 1);
        setStringToCell(sheet, 10, "C", AircraftItem.getFuelFlowUnitStr(fuelFlowUnit));
        setStringToCell(sheet, 11, "C", AircraftItem.getFuelAmountUnitStr(fuelFlowUnit));
        if (UTC)
            setStringToCell(sheet, 12, "C", context.getString(R.string.unit_UTC));
        else
            setStringToCell(sheet, 12, "C", context.getString(R.string.unit_LT));

        // 1. General data
        setStringToCell(sheet, 20, "B", mRouteName);
        setStringToCell(sheet, 20, "E", mRoutePath);
        // The 0.0001 threshold keeps a zero total distance from being written.
        if (wptLast.totalDistance > 0.0001)
            setDoubleToCell(sheet, 21, "B", NavigationEngine.convertDist(wptLast.totalDistance, 1));
        // setEET writes only positive values, so a route without a calculated time leaves the cell
        // empty.
        setEET(sheet, 22, "B", rLast.totalEET_h);
        if (rLast.totalFuel > 0)
            setDoubleToCell(sheet, 23, "B", rLast.totalFuel/fuelUnitFactor);

        // Departure
        setDate(sheet, 26, "B", mDepartureTime, UTC);
        // The departure time is written without seconds; per-waypoint ETAs below include seconds.
        setTime(sheet, 27, "B", mDepartureTime, UTC, false);
        // This date is what the sunset times in column M are computed for: the departure date, or
        // today when there is no departure time.
        setDate(sheet, 28, "B", mTimeForSunset, UTC);

        // 2. Aircraft & fuel
        if (mAircraft != null)
        {
            setStringToCell(sheet, 33, "B", mAircraft.callSign);
            setStringToCell(sheet, 34, "B", mAircraft.designator);
            setStringToCell(sheet, 35, "B", mAircraft.name);
            // Speeds are stored in knots and converted to the user's speed unit. Zero or negative
            // values are skipped so the template cell keeps its content.
            if (mSummaryData.mCruiseSpeed_kt > 0)
                setDoubleToCell(sheet, 34, "E", NavigationEngine.convertSpeed(mSummaryData.mCruiseSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
            if (mSummaryData.mClimbSpeed_kt > 0)
                setDoubleToCell(sheet, 34, "F", NavigationEngine.convertSpeed(mSummaryData.mClimbSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
            if (mSummaryData.mDescendSpeed_kt > 0)
                setDoubleToCell(sheet, 34, "G", NavigationEngine.convertSpeed(mSummaryData.mDescendSpeed_kt, 0, NavigationEngine.getSpeedUnit()));
            if (mSummaryData.mCruiseFuelFlow > 0)
                setDoubleToCell(sheet, 35, "E", mSummaryData.mCruiseFuelFlow/fuelUnitFactor);
            if (mSummaryData.mClimbFuelFlow > 0)
                setDoubleToCell(sheet, 35, "F", mSummaryData.mClimbFuelFlow/fuelUnitFactor);
            if (mSummaryData.mDescendFuelFlow > 0)
                setDoubleToCell(sheet, 35, "G", mSummaryData.mDescendFuelFlow/fuelUnitFactor);

            // Max Fuel
            float maxFuel = AircraftItem.getMaxFuelForFlight(mSummaryData.mFuelTankCapacity, mSummaryData.mFuelUnusable, mSummaryData.mFuelTaxi);
            // Capacity, unusable fuel and taxi fuel are each written only when positive. Their
            // derived maximum fuel goes to row 39.
            if (mSummaryData.mFuelTankCapacity > 0)
                setDoubleToCell(sheet, 36, "B", mSummaryData.mFuelTankCapacity / fuelUnitFactor);
            if (mSummaryData.mFuelUnusable > 0)
                setDoubleToCell(sheet, 37, "B", mSummaryData.mFuelUnusable / fuelUnitFactor);
            if (mSummaryData.mFuelTaxi > 0)
                setDoubleToCell(sheet, 38, "B", mSummaryData.mFuelTaxi / fuelUnitFactor);
            if (maxFuel > 0)
                setDoubleToCell(sheet, 39, "B", maxFuel/fuelUnitFactor);

            // The same value is computed again from the same inputs and also written to row 31,
            // column C.
            maxFuel = AircraftItem.getMaxFuelForFlight(mSummaryData.mFuelTankCapacity, mSummaryData.mFuelUnusable, mSummaryData.mFuelTaxi);
            if (maxFuel > 0)
                setDoubleToCell(sheet, 31, "C", maxFuel/fuelUnitFactor);
        }

        // 3. Airports & VHFs
        // Departure
        fillNavItem(sheet, DEP_ROW, wptFirst.navItem, UTC);
        // Departure and destination use the waypoint's own nearest and VHF strings from readRoute.
        // Alternates use AirportInfo filled by fillAltnAirportinfo.
        fillAirportInfo(sheet, DEP_ROW, wptFirst);
        // VHF frequencies spread from column S to the right, one column per Vhf type.
        fillVHFs(sheet, DEP_ROW, "S", mDepVHFs);

        // Destination
        fillNavItem(sheet, DEST_ROW, wptLast.navItem, UTC);
        fillAirportInfo(sheet, DEST_ROW, wptLast);
        fillVHFs(sheet, DEST_ROW, "S", mDestVHFs);

        // ALTN1
        fillNavItem(sheet, ALTN1_ROW, mAltnAirports[0], UTC);
        fillAirportInfo(sheet, ALTN1_ROW, mAltnInfo[0]);
        fillVHFs(sheet, ALTN1_ROW, "S", mALTN1VHFs);

        // ALTN2
        fillNavItem(sheet, ALTN2_ROW, mAltnAirports[1], UTC);
        fillAirportInfo(sheet, ALTN2_ROW, mAltnInfo[1]);
        fillVHFs(sheet, ALTN2_ROW, "S", mALTN2VHFs);

        // 4. Waypoints
        for (int i = 0; i < mWPTs.size(); i++)
        {
            // Waypoint
            RouteWpt wpt = mWPTs.get(i);

            // Row
            int row = WPT_ROW + i;

            // ID
            setStringToCell(sheet, row, "A", ""+i);

            // Nav item
            fillNavItem(sheet, row, wpt.navItem, UTC);

            // Nearest items
            fillAirportInfo(sheet, row, wpt);

            // Waypoint 0 has no incoming leg, so only the later waypoints get the leg columns S to
            // AR. Coordinates and runways are written for every waypoint.
            if (i != 0)
            {
                // A. Time over this waypoint
                if (wpt.timeOverWPT > 1000)
                {
                    // A timeOverWPT of 1000 or less is treated as not set. Only the part of the
                    // formatted string before the first space goes to column S.
                    String tmpStr = RouteWpt.formatTimeToString(wpt.timeOverWPT, UTC);
                    if (tmpStr.isEmpty() == false)
                    {
                        String [] date = tmpStr.split("[ ]");
                        setStringToCell(sheet, row, "S", date[0]);
                    }
                }

                // B. Max and save obstacle and leg elevation
                float fLegMaxObstacleElev_m = wpt.legElev_m;
                // Column V takes the higher of the leg terrain and the leg obstacle elevation,
                // ignoring the -1E06F marker. Example: terrain 300 and obstacle 450 give 450; no
                // terrain and obstacle 200 give 200.
                if (wpt.legObst_m != -1E06F) {
                    if (fLegMaxObstacleElev_m == -1E06F)
                        fLegMaxObstacleElev_m = wpt.legObst_m;
                    else if (wpt.legObst_m > fLegMaxObstacleElev_m)
                        fLegMaxObstacleElev_m = wpt.legObst_m;
                }
                // Terrain (T) and obstacle (U) are each written only when known; the maximum may
                // come from either one.
                if (wpt.legElev_m != -1E06F)
                    setDoubleToCell(sheet, row, "T", NavigationEngine.convertAlt(wpt.legElev_m, 1));
                if (wpt.legObst_m != -1E06F)
                    setDoubleToCell(sheet, row, "U", NavigationEngine.convertAlt(wpt.legObst_m, 1));
                if (fLegMaxObstacleElev_m != -1E06F)
                    setDoubleToCell(sheet, row, "V", NavigationEngine.convertAlt(fLegMaxObstacleElev_m, 1));

                // C. Wind direction and speed
                if (wpt.windDir_true != -1E06F)
                {
                    // The true wind direction is converted through getTruncatedDirection at this
                    // waypoint's position.
                    setDoubleToCell(sheet, row, "W", NavigationEngine.getTruncatedDirection(wpt.windDir_true, wpt.navItem.latitude, wpt.navItem.longitude));
                }
                if (wpt.windSpeed_kmh != -1E06F)
                    setDoubleToCell(sheet, row, "X",NavigationEngine.convertWindSpeed(wpt.windSpeed_kmh, 1));

                // D. Courses
                setDoubleToCell(sheet, row, "Y", NavigationEngine.getTruncatedDirection(wpt.direction, wpt.navItem.latitude, wpt.navItem.longitude));
                // The course is written in three forms: Y without the extra flag, Z with true and
                // AA with false.
                setDoubleToCell(sheet, row, "Z", NavigationEngine.getTruncatedDirection(wpt.direction, wpt.navItem.latitude, wpt.navItem.longitude, true));
                setDoubleToCell(sheet, row, "AA", NavigationEngine.getTruncatedDirection(wpt.direction, wpt.navItem.latitude, wpt.navItem.longitude, false));

                // E. Cruise speed
                if (mSummaryData.mCruiseSpeed_kt > 0)
                    setDoubleToCell(sheet, row, "AE", NavigationEngine.convertSpeed(mSummaryData.mCruiseSpeed_kt, 0, NavigationEngine.getSpeedUnit()));

                // F. Leg/Total distances
                if (wpt.legDistance > 0.0001)
                    setDoubleToCell(sheet, row, "AG", NavigationEngine.convertDist(wpt.legDistance, 1));
                // The remaining distance is the route total minus this waypoint's total. Example:
                // a total of 120 at this waypoint's 45 gives 75 in column AI.
                if (wpt.totalDistance > 0.0001)
                {
                    setDoubleToCell(sheet, row, "AH", NavigationEngine.convertDist(wpt.totalDistance, 1));
                    if (wptLast.totalDistance > 0.0001)
                        setDoubleToCell(sheet, row, "AI", NavigationEngine.convertDist(wptLast.totalDistance - wpt.totalDistance, 1));
                }

                // G. Altitude
                String tmpStr = AirspaceItem.getAltitudeStringForDisplaying(wpt.altitude, wpt.altitudeType, NavigationEngine.getAltUnit(), false);
                // Altitude strings starting with "?" are not written.
                if (tmpStr.startsWith("?") == false)
                    setStringToCell(sheet, row, "AJ", tmpStr);

                // Calculated leg values
                RouteLeg r = mCalculator.getLeg(i-1);
                // Leg i-1 ends at waypoint i, because legs are counted from the first pair of
                // waypoints.
                if (r != null)
                {
                    // Heading (true heading from calculation, course if not available)
                    float heading = (float)(r.heading_true > 0 ? r.heading_true : wpt.direction);
                    // A true heading of 0 or less falls back to the plain course. The magnetic
                    // variation comes from this waypoint.
                    setDoubleToCell(sheet, row, "AB", NavigationEngine.getTruncatedDirection(heading, wpt.navItem.calculateMagVar()));
                    setDoubleToCell(sheet, row, "AC", NavigationEngine.getTruncatedDirection(heading, wpt.navItem.calculateMagVar(), true));
                    setDoubleToCell(sheet, row, "AD", NavigationEngine.getTruncatedDirection(heading, wpt.navItem.calculateMagVar(), false));

                    // H. Ground speed and EET
                    if (r.gs_kmh > 0)
                        setDoubleToCell(sheet, row, "AF", NavigationEngine.convertSpeed(r.gs_kmh, 1, NavigationEngine.getSpeedUnit()));
                    setEET(sheet, row, "AK", r.legEET_h);
                    setEET(sheet, row, "AL", r.totalEET_h);
                    // The ETA is departure plus the total EET in milliseconds. Example: 1.5 h adds
                    // 5,400,000 ms.
                    if (mDepartureTime != null)
                        setTime(sheet, row, "AN", new Date(mDepartureTime.getTime() + (long)(3600000 * r.totalEET_h)), UTC, true);
                    // The 0.00027 h limit is just under one second (0.972 s). Below it, the
                    // remaining time is written as "00:00" because setEET would write nothing for
                    // zero.
                    if (Math.abs(rLast.totalEET_h - r.totalEET_h) > 0.00027)
                        setEET(sheet, row, "AM", rLast.totalEET_h - r.totalEET_h);
                    else
                        setStringToCell(sheet, row, "AM", "00:00");

                    // I. Fuel
                    if (r.legFuel > 0)
                        setDoubleToCell(sheet, row, "AO", (r.legFuel/fuelUnitFactor));
                    // Remaining fuel (AQ) is the last leg's total minus this leg's total, written
                    // only when both are positive.
                    if (r.totalFuel > 0)
                    {
                        setDoubleToCell(sheet, row, "AP", (r.totalFuel/fuelUnitFactor));
                        if (rLast.totalFuel > 0)
                            setDoubleToCell(sheet, row, "AQ", ((rLast.totalFuel - r.totalFuel)/fuelUnitFactor));
                    }
                }

                // J. FIR
                setStringToCell(sheet, row, "AR", wpt.fir);
            }

            // K. Coordinates
            setStringToCell(sheet, row, "AS", AppUtils.formatCoordinate(wpt.navItem.latitude, wpt.navItem.longitude, 5));

            // L. RWYs
            if (wpt.navItem.itemType == 8)
            {
                // For items of type 8, runways are looked up by country and ICAO and written as
                // one space-separated string.
                NavItem rwys[] = db.getAllAptRwys(wpt.navItem.country, wpt.navItem.icao);
                if (rwys != null)
                    setStringToCell(sheet, row, "AT", getRwyString(rwys));
            }
        }

        return true;
    }

    /**
     * Writes the sunset time only when the sun sets on that date at that place. It returns false
     * for items whose coordinates hold the -1E06 marker.
     */
    private boolean fillSunset(HSSFSheet sheet, int row, String col, boolean UTC, NavItem ni)
    {
        if ((ni.latitude == -1E06) || (ni.longitude == -1E06))
            return false;

        SunriseSunset sRiseSet = new SunriseSunset(ni.latitude, ni.longitude, mTimeForSunset, 0);

        if ( sRiseSet.isSunset() )
        {
            // The same calendar time zone choice as setDate and setTime keeps sunset consistent
            // with the other time cells.
            Calendar c = Calendar.getInstance(UTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
            c.setTimeInMillis(sRiseSet.getSunset().getTime());
            setStringToCell(sheet, row, col, c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE));
        }
        return true;
    }

    /**
     * Writes one array entry per column, starting at col. The column advances even for null
     * entries, so each Vhf type always lands in the same column.
     */
    private void fillVHFs(HSSFSheet sheet, int row, String col, String vhfs[])
    {
        for (String vhf: vhfs)
        {
            setStringToCell(sheet, row, col, vhf);
            col = RouteExport.getNextCol(col);
        }
    }

    /**
     * Lists the templates: XLS files in the route template directory first, as type 2, then every
     * asset under Templates/Routes, as type 1. Returns null when the asset listing fails or
     * nothing is found.
     */
    public static Template[] getAvailableTemplates(Context context)
    {
        // Files in the default directory
        File dirFile = new File(DataLocation.getRouteTemplateDirectory());
        // Creating the directory first means a fresh install still gets a directory to list.
        dirFile.mkdirs();
        File files[] = dirFile.listFiles();
        int numOfFiles = 0;
        for (File FILE : files)
        {
            if (FILE.isFile())
            {
                String fileName = FILE.getName();
                // The first pass only counts matches to size the array; the second listing below
                // fills it in the same order.
                if (fileName.toUpperCase().endsWith("XLS"))
                    numOfFiles++;
            }
        }

        // Templates in the assets directory
        AssetManager assets = context.getResources().getAssets();
        String[] fileNamesAssets = null;
        int numOfAssets = 0;

        try {
            fileNamesAssets = assets.list("Templates/Routes"); // Reading the specific set of extensions not possible
            numOfAssets = fileNamesAssets.length;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Create the return array
        int size = numOfFiles+numOfAssets;
        if ( size <= 0)
            return null;
        Template[] ret = new Template[size];

        // Dir/sdcard first
        int i = 0;
        // The directory is listed again here and filtered with the same name test as the counting
        // pass.
        files = dirFile.listFiles();
        for (File FILE : files)
        {
            if (FILE.isFile())
            {
                String fileName = FILE.getName();
                if (fileName.toUpperCase().endsWith("XLS"))
                {
                    ret[i] = new Template();
                    ret[i].mType = 2;
                    ret[i].mFileName = fileName;
                    i++;
                }
            }
        }

        // Then assets
        for (int j = 0; j< fileNamesAssets.length; j++)
        {
            ret[i] = new Template();
            ret[i].mType = 1;
            ret[i].mFileName = fileNamesAssets[j];
            i++;
        }

        return ret;
    }

    /**
     * Maps template row and column labels to POI indexes through FlightPlanDef. It creates the row
     * and cell when absent, so writes also work on blank parts of the template.
     */
    private static Cell getCell(HSSFSheet sheet, int row, String col)
    {
        int fifRow = FlightPlanDef.getRow(row);
        int fifCol = FlightPlanDef.getCol(col);
        Row r = sheet.getRow(fifRow);  // Row index is 0-base
        if (r == null)
            r = sheet.createRow(fifRow);
        Cell cell = r.getCell(fifCol);
        if (cell == null)
            cell = r.createCell(fifCol);
        return cell;
    }

    /**
     * Returns the available template whose file name matches the saved default, ignoring case.
     * Otherwise it returns the first entry, which is a directory template when any exist. Returns
     * null when there are none.
     */
    public static Template getDefaultTemplate(Context context)
    {
        Template[] templates = RouteExport.getAvailableTemplates(context);
        Template defTemplate = Template.getDefaultTemplate(context,DEFAULT_XLS_EXPORT_PREFFIX_KEY);
        if ((templates == null) || (templates.length <= 0))
            return null;
        else
        {
            for (int i = 0; i < templates.length; i++)
            {
                Template template = templates[i];
                if (template.mFileName.equalsIgnoreCase(defTemplate.mFileName))
                    return template;
            }
            return templates[0]; // Default not found, return first
        }
    }

    /**
     * Steps a column label one to the right. Examples: "C" becomes "D", "Z" becomes "AA", "AB"
     * becomes "AC" and "AZ" becomes "BA". Lowercase input is uppercased first, and labels longer
     * than two letters restart at "A".
     */
    public static String getNextCol(String col)
    {
        String C = col.toUpperCase();
        int strLen = C.length();

        // Finish if more than AZ or invalid length
        if ((strLen != 1) && (strLen != 2))
        {
            return "A";
        }
        else if (strLen == 1)
        {
            char c = C.charAt(0);
            if (c == 'Z')
                return "AA";
            else
                return ""+ Character.toString((char)((int)c+1));
        }
        else // strLen == 2
        {
            char c1 = C.charAt(0);
            char c2 = C.charAt(1);
            if (c2 == 'Z')
                return Character.toString((char)((int)c1+1)) + "A";
            else
                return ""+c1 + Character.toString((char)((int)c2+1));
        }
    }

    /**
     * Builds one string from the runway names: each is uppercased, loses "RWY" and all spaces, and
     * the names are joined with single spaces. Example: "RWY 09/27" and "rwy 18/36" give "09/27
     * 18/36".
     */
    private String getRwyString(NavItem rwys[])
    {
        String rwyStr = "";
        for (int i = 0; i < rwys.length; i++)
            rwyStr += rwys[i].name.toUpperCase().replaceAll("RWY","").replaceAll(" ","") + " ";
        Log.d("AAA", "RWYs = "+rwyStr);
        return rwyStr.trim();
    }

    /**
     * Loads the route from the database into mWPTs, adding nearest-item and VHF strings to each
     * waypoint, then loads the alternates and the VHF arrays. Waypoints are appended, not
     * replaced. Context must be an Activity, because error texts are posted through pd.
     */
    private boolean readRoute(Context context, ProgressDlg pd, FIFDatabase db, String path, String name)
    {
        // Reading parameters
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        String s1 = SP.getString("maxnearestdistance", "100.0");
        // The preference value is multiplied by 1851.66 to give nearestDistance_m. Example: the
        // default "100.0" gives 185166.
        float nearestDistance_m = Float.valueOf(s1) * 1851.66F;

        // Read waypoints from DB
        Cursor c = db.getRouteItemCursor(path, name);
        if (c == null)
        {
            pd.setTextAsync((Activity) context, context.getString(R.string.dialogs_DatabaseOpeningError));
            return false;
        }
        // An empty cursor skips the loop, leaves mWPTs empty and makes the method return false
        // below.
        c.moveToFirst();

        // Loop through all DB entries
        while (c.isAfterLast() == false)
        {
            // Next point
            RouteWpt r = new RouteWpt();

            // General part
            if (db.fillWptItemForListBox(r, c, true) == false)
            {
                // The cursor is closed before returning so a failed row does not leave it open.
                c.close();
                pd.setTextAsync((Activity) context, context.getString(R.string.dialogs_DatabaseReadError));
                return false;
            }

            // Get nearest + Vhf string
            r.nearestAPTString = RouteEdit.getNearestAptString(db, nearestDistance_m, r.navItem.itemType, r.navItem.icao, r.navItem.latitude, r.navItem.longitude);
            r.nearestVORString = RouteEdit.getNearestVorString(db, nearestDistance_m, r.navItem.itemType, r.navItem.latitude, r.navItem.longitude);
            r.nearestNDBString = RouteEdit.getNearestNdbString(db, nearestDistance_m, r.navItem.itemType, r.navItem.latitude, r.navItem.longitude);
            r.vhfString = db.getVhfsToListBox(r.navItem.country, r.navItem.icao, FIFRenderer.isPortrait);

            // Add to the array
            mWPTs.add(r);

            // Move to the next item
            c.moveToNext();
        }

        // Close the cursor
        c.close();
        if (mWPTs.isEmpty())
            return false;

        // Read ALTN airports
        mAltnAirports = db.getAltnAirports(path, name);
        // Without stored alternates, placeholders are used and their AirportInfo and VHF arrays
        // stay empty.
        if (mAltnAirports == null)
            mAltnAirports = RouteEdit.getEmptyAltnAirports();
        else
        {
            // Altn1
            fillAltnAirportinfo(db, mAltnAirports[0], mAltnInfo[0], nearestDistance_m);

            // Altn2
            fillAltnAirportinfo(db, mAltnAirports[1], mAltnInfo[1], nearestDistance_m);

            // VHFs for altn airports
            readVHFs(db, mALTN1VHFs, mAltnAirports[0].country, mAltnAirports[0].icao);
            // Alternates with an empty ICAO leave their VHF array untouched, because readVHFs
            // returns early.
            readVHFs(db, mALTN2VHFs, mAltnAirports[1].country, mAltnAirports[1].icao);

        }

        // Get VHFs for departure
        readVHFs(db, mDepVHFs, mWPTs.get(0).navItem.country, mWPTs.get(0).navItem.icao);

        // Get VHFs for Destination
        readVHFs(db, mDestVHFs, mWPTs.get(mWPTs.size()-1).navItem.country, mWPTs.get(mWPTs.size()-1).navItem.icao);

        return true;
    }

    /**
     * Fills vhfs with the first frequency of each Vhf type at the given airport. Later frequencies
     * of the same type are ignored. It returns false for an empty ICAO, a null cursor or any
     * exception.
     */
    private boolean readVHFs(FIFDatabase db, String []vhfs, String country, String icao)
    {
        if (icao.isEmpty())
            return false;

        try {
            Cursor c = db.getVhfCursor(country, icao, false, false, "");
            if (c != null) {
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    // VHF
                    Vhf v = new Vhf();
                    if (db.fillVhfItemForListBox(v, c) == true) {
                        // Only empty slots are filled, so the first frequency seen for a type
                        // wins.
                        if (vhfs[v.type] == null)
                            vhfs[v.type] = v.frequency;
                    }
                    c.moveToNext();
                }
                c.close();
            }
            else
                return false;
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes the date of d in UTC or the device time zone; a null date writes nothing.
     */
    private void setDate(HSSFSheet sheet, int row, String col, Date d, boolean UTC)
    {
        if (d == null)
            return;
        Calendar c = Calendar.getInstance(UTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        c.setTimeInMillis(d.getTime());
        setStringToCell(sheet, row, col, AppUtils.formatDate(c));
    }

    /**
     * Values equal to -1E06 are treated as "no value" and not written. Write errors are logged and
     * reported as false.
     */
    private static boolean setDoubleToCell(HSSFSheet sheet, int row, String col, double d)
    {
        if (d == -1E06)
            return false;
        else {
            try{
                getCell(sheet, row, col).setCellValue(d);
            }catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Writes a positive duration given in hours as hours and minutes, rounded to whole minutes;
     * zero and negative values leave the cell alone.
     */
    private void setEET(HSSFSheet sheet, int row, String col, double EET_h)
    {
        if (EET_h > 0)
            setStringToCell(sheet, row, col, Tools.FormatHourAndMinute(truncateTimeToMinutes_milis(EET_h)));
    }

    /**
     * A null string is skipped, but an empty string is written and clears the cell.
     */
    private static boolean setStringToCell(HSSFSheet sheet, int row, String col, String s)
    {
        if (s == null)
            return false;
        else {
            try{
                getCell(sheet, row, col).setCellValue(s);
            }catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Converts d to UTC or local time and writes it with or without seconds; a null date writes
     * nothing.
     */
    private void setTime(HSSFSheet sheet, int row, String col, Date d, boolean UTC, boolean includeSeconds)
    {
        if (d == null)
            return;
        Calendar c = Calendar.getInstance(UTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        c.setTimeInMillis(d.getTime());
        if (includeSeconds == true)
            setStringToCell(sheet, row, col, Tools.formatHourMinuteSecond(c));
        else
            setStringToCell(sheet, row, col, Tools.formatHourMinute(c));
    }

    /**
     * Rounds, rather than truncates, hours to the nearest whole minute and returns milliseconds.
     * Example: 1.26 h is 75.6 min, which becomes 76 min, or 4,560,000 ms.
     */
    public static long truncateTimeToMinutes_milis(double t)
    {
        return (long)(Math.round(t*60)*60*1000);
    }

    /**
     * Rounds hours to the nearest whole second and returns milliseconds. Example: 0.001 h is 3.6
     * s, which becomes 4000 ms.
     */
    public static long truncateTimeToSeconds_milis(double t)
    {
        return (long)(Math.round(t*3600)*1000);
    }

    /**
     * Overwrites the target file with the workbook. If opening the file fails, fileOut is still
     * null; the close in the catch block then throws, is caught, and the method returns false.
     */
    private boolean writeExcelToFileXls(ProgressDlg pd, HSSFWorkbook wb, String dirPath, String fileName )
    {
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(new File(FileOpenActivity.GetPath(dirPath, fileName, 15)), false);
            wb.write(fileOut);
            fileOut.close();
        } catch ( Exception e ) {
            e.printStackTrace();
            try{
                fileOut.close();
            }catch (Exception e1)
            {
                e.printStackTrace();
                return false;
            }
            return false;
        }
        return true;
    }


    /*** PUBLIC METHODS ***/
    public boolean exportRouteXls(Context context, ProgressDlg pd, FIFDatabase db, String dirPath, String fileName, String routePath, String routeName, Date departureTime,
                                  RouteSummaryData r, AircraftItem acft)
    {
        // Input stream
        Template[] templates = RouteExport.getAvailableTemplates(context);

        // No templates available
        if ((templates == null) || (templates.length <= 0))
            return false;

        // One template available
        if (templates.length == 1)
            return exportRouteXls(templates[0], context, pd, db, dirPath, fileName, routePath, routeName, departureTime, r, acft);

        // More then one templates available
        return true;
    }

    /**
     * Stores the export inputs in the fields, opens the template stream by template type and runs
     * the stream-based export. It closes the stream afterwards, whether or not the export
     * succeeds.
     */
    public boolean exportRouteXls(Template template, Context context, ProgressDlg pd, FIFDatabase db, String dirPath, String fileName, String routePath, String routeName,
                                  Date departureTime, RouteSummaryData r, AircraftItem acft)
    {
        // Input stream
        InputStream inStream = null;
        mRoutePath = routePath;
        mRouteName = routeName;
        mSummaryData = r;
        mAircraft = acft;
        mDepartureTime = departureTime;
        // Without a departure time, sunset times are computed for the moment of export.
        if (mDepartureTime == null)
            mTimeForSunset = new Date(); // now
        else
            mTimeForSunset = mDepartureTime;

        // Type 1 reads from the Templates/Routes assets and type 2 from the template directory.
        // Any other type fails before a stream is opened.
        switch (template.mType) {
            case 1: // Asset
                try {
                    inStream = context.getResources().getAssets().open("Templates/Routes/" + template.mFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                break;
            case 2: // Template directory
                try {
                    File f = new File(DataLocation.getRouteTemplateDirectory() + "/" + template.mFileName);
                    inStream = new FileInputStream(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                break;
            default:
                return false;
        }

        // Call export
        boolean ret = exportRouteXls(inStream, context, pd, db, dirPath, fileName);
        // The stream is closed here for both template types; errors on close are ignored and do
        // not change the result.
        try{inStream.close();}catch (IOException e){};

        return ret;
    }
}
