/*
 * Fills a spreadsheet flight-log template with a route's data, then either returns the workbook or
 * saves it to a file. Templates come from a user folder or from the app's bundled assets. Only a
 * sheet named raw_data is written, at fixed rows and column letters, and the workbook's formulas
 * are then recalculated so other sheets pick up the values. Both entry points follow the same
 * order: load waypoints, alternates and frequencies into instance fields, compute leg distances
 * and the route calculation, then write the summary. exportRoute reads the waypoints from the
 * navigation database, while buildWorkbook takes them from a list passed in.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;

import base.BaseActivity;

import app.flightplan.FlightPlan;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.route.AircraftPerformance;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import geo.NavItem;

import gps.ils.vor.glasscockpit.tools.StringUtils;

import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * Holds the per-export state that writeSummary reads: the waypoint list, the alternate airports
 * and their nearest-navaid notes, four frequency tables and the route calculator. The load steps
 * must fill these before calculateRoute and writeSummary run.
 */
@SuppressWarnings("SpellCheckingInspection")
public class RouteXlsExporter {
    /**
     * One-based sheet rows for the departure, destination and two alternate airports; writeString
     * and writeNumber subtract one before addressing the sheet.
     */
    private static final int DEP_ROW = 50;
    private static final int DEST_ROW = 51;
    private static final int ALTN1_ROW = 52;
    private static final int ALTN2_ROW = 53;
    /**
     * First one-based row of the waypoint table. Waypoint i goes to row WPT_ROW + i, so index 0,
     * the departure, lands on row 63.
     */
    private static final int WPT_ROW = 63;
    /**
     * Prefix for the preference keys that store the selected template's name and type, which
     * findSelectedTemplate reads back.
     */
    public static final String DEFAULT_XLS_EXPORT_PREFFIX_KEY = "RouteXLSExport";
    public static final String RAW_DATA_SHEET = "raw_data";
    /**
     * Matches a formula reference into the raw_data sheet, with an optional quote and optional
     * dollar signs, and captures the row number. For example, raw_data'!$B$65 yields 65. Case is
     * ignored.
     */
    private static final Pattern RAW_DATA_REF = Pattern.compile("raw_data'?!\\$?[A-Z]+\\$?(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Computes per-leg and running times and fuel from mWPTs; writeSummary reads its legs by
     * index, using leg i - 1 for waypoint i.
     */
    private RouteCalculator mCalculator;
    private AircraftPerformance mSummaryData;
    private ArrayList<Waypoint> mWPTs;
    /**
     * Always two entries, alternate 1 and alternate 2; entries with an empty name are skipped when
     * writing.
     */
    private NavItem[] mAltnAirports;
    private Aircraft mAircraft;
    /**
     * Each frequency array is indexed by VhfStation type and sized by the abbreviation count;
     * loadFrequencies fills a slot only while it is still null.
     */
    private String[] mDepVHFs;
    private String[] mDestVHFs;
    private String[] mALTN1VHFs;
    private String[] mALTN2VHFs;
    /**
     * Nearest-navaid notes and VHF text for the two alternates, in the same order as
     * mAltnAirports.
     */
    private AlternateInfo[] mAltnInfo;
    /**
     * Time used for the sun event in column M: the departure time, or the current time when no
     * departure time is given.
     */
    public Date mTimeForSunset;
    public Date mDepartureTime;
    public String mRoutePath;

    public String mRouteName;


    /**
     * Puts every field into an empty but usable state, so writeSummary can run on placeholder
     * alternates. The alternate array set to null above is replaced by RouteEdit's empty
     * placeholders before the constructor ends.
     */
    public RouteXlsExporter()  {
        mRoutePath = "";
        mRouteName = "";
        mTimeForSunset = null;
        mDepartureTime = null;
        mSummaryData = null;
        mAircraft = null;
        mAltnAirports = null;
        mDepVHFs = new String[VhfStation.getAbbreviationCount()];
        mDestVHFs = new String[VhfStation.getAbbreviationCount()];
        mALTN1VHFs = new String[VhfStation.getAbbreviationCount()];
        mALTN2VHFs = new String[VhfStation.getAbbreviationCount()];
        mCalculator = new RouteCalculator();
        mAltnInfo = new AlternateInfo[2];
        mWPTs = new ArrayList<Waypoint>();
        mAltnAirports = RouteEdit.createEmptyAltnAirports();
        mAltnInfo[0] = new AlternateInfo(this);
        mAltnInfo[1] = new AlternateInfo(this);
    }

    /**
     * Writes a waypoint's nearest airport, NDB and VOR notes to columns O, P and Q, and its VHF
     * text to R. Line breaks in the VHF text become three spaces, so the text is written as one
     * line.
     */
    public static void writeNearestNavaids(HSSFSheet sheet, final int row, final Waypoint wpt) {
        writeString(sheet, row, "O", wpt.nearestAPTString);
        writeString(sheet, row, "P", wpt.nearestNDBString);
        writeString(sheet, row, "Q", wpt.nearestVORString);
        writeString(sheet, row, "R", wpt.vhfString.replace("\n", "   "));
    }

    /**
     * Uses the same column layout as writeNearestNavaids, but reads the strings stored in an
     * AlternateInfo.
     */
    public static void writeAltnNavaids(HSSFSheet sheet, final int row, final AlternateInfo altn) {
        writeString(sheet, row, "O", altn.mNearestAPTString);
        writeString(sheet, row, "P", altn.mNearestNDBString);
        writeString(sheet, row, "Q", altn.mNearestVORString);
        writeString(sheet, row, "R", altn.mVHFs.replace("\n", "   "));
    }

    /**
     * Fills the AlternateInfo for one alternate. Nothing is set when the name is empty, so empty
     * placeholders keep their previous strings. The VHF text needs an ICAO code. The
     * nearest-airport, VOR and NDB notes need both coordinates to differ from -1000000.
     */
    public static void fillAltnInfo(final NavDatabase navDB, final NavItem alt, final AlternateInfo altInfo, final float notifyDistance) {
        if (alt.name.isEmpty()) return;
        if (!alt.icao.isEmpty()) {
            altInfo.mVHFs = navDB.getVhfString(alt.country, alt.icao, GlScreenRenderer.isPortrait);
        } else {
            altInfo.mVHFs = "";
        }
        if (alt.latitude != -1000000 && alt.longitude != -1000000) {
            altInfo.mNearestAPTString = RouteEdit.nearestAirportNote(navDB, notifyDistance, alt.itemType, alt.icao,
                    alt.latitude, alt.longitude);
            altInfo.mNearestVORString = RouteEdit.nearestVorNote(navDB, notifyDistance, alt.itemType,
                    alt.latitude, alt.longitude);
            altInfo.mNearestNDBString = RouteEdit.nearestNdbNote(navDB, notifyDistance, alt.itemType,
                    alt.latitude, alt.longitude);
        }
    }

    /**
     * Writes each frequency in its own cell, starting at column S and moving one column right per
     * entry. Null entries also advance the column, even though writeString skips them. The next
     * column is built by hand: a single letter is incremented, and Z is followed by AA. With two
     * letters the second is incremented; once it reaches Z, the first advances and the second
     * resets to A. For example: S, T, ..., Z, AA, AB, ..., AZ, BA.
     */
    public static void writeFrequencies(HSSFSheet sheet, final int row, String[] frequencies) {
        String startColumnName = "S";
        for (String f : frequencies) {
            writeString(sheet, row, startColumnName, f);
            String upper = startColumnName.toUpperCase();
            switch (upper.length()) {
                case 1:
                    int chr = upper.charAt(0);
                    // 90 is the character code of Z.
                    if (chr == 90) {
                        startColumnName  = "AA";
                    } else {
                        ++chr;
                        startColumnName = "" + Character.toString((char)chr);
                    }
                    break;
                case 2:
                    char chr1 = upper.charAt(0);
                    char chr2 = upper.charAt(1);
                    if (chr2 == 90) {
                        ++chr1;
                        startColumnName = Character.toString(chr1) + "A";
                    } else {
                        ++chr2;
                        startColumnName = chr1 + Character.toString(chr2);
                    }
                    break;
                default:
                    startColumnName = "A";
            }
        }
    }

    /**
     * Lists the .xls templates from the templates folder first, marked type 2, then every entry of
     * the Templates/Routes assets folder, marked type 1. The folder is created if it is missing.
     * Folder files are matched by a name ending in XLS in any case; assets are taken without a
     * name check. Returns null when the asset listing throws or when both sources are empty.
     */
    public static FlightLogTemplate[] listTemplates(Context context) {
        int idx;
        String templatesDboPath = DataFolders.getRouteTemplatesDir();
        // noinspection ResultOfMethodCallIgnored
        new File(templatesDboPath).mkdirs();
        // This first pass only counts, so the array can be sized before it is filled.
        File[] templatesDbo = new File(templatesDboPath).listFiles();
        int countFile = 0;
        for (File file : templatesDbo) {
            if (file.isFile()) {
                if (file.getName().toUpperCase().endsWith("XLS")) {
                    ++countFile;
                }
            }
        }
        AssetManager assetManager = context.getResources().getAssets();
        String[] assets;
        int countAssets = 0;
        try {
            assets = assetManager.list("Templates/Routes");
            countAssets = assets.length;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int totalCount = countAssets + countFile;
        if (totalCount <= 0) return null;
        FlightLogTemplate[] templates = new FlightLogTemplate[totalCount];
        idx = 0;
        // A second listing of the same folder fills the array in the same order as the count
        // above.
        for (File file: new File(templatesDboPath).listFiles()) {
            if (file.isFile()) {
                if (file.getName().toUpperCase().endsWith("XLS")) {
                    templates[idx] = new FlightLogTemplate();
                    // template from the templates folder
                    templates[idx].mType = 2;
                    templates[idx].mFileName = file.getName();
                    ++idx;
                }
            }
        }
        for (int i = 0; i < countAssets; ++i) {
            templates[idx] = new FlightLogTemplate();
            // template bundled in the assets
            templates[idx].mType = 1;
            templates[idx].mFileName = assets[i];
            ++idx;
        }
        return templates;
    }

    /**
     * Returns the template whose file name matches the saved preference, ignoring case. When none
     * matches, it returns the first listed template, which is a folder template whenever the
     * folder holds any. Returns null when there are no templates.
     */
    public static FlightLogTemplate findSelectedTemplate(Context context) {
        FlightLogTemplate[] allTemplates = RouteXlsExporter.listTemplates(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        FlightLogTemplate selectedTemplate = new FlightLogTemplate();
        selectedTemplate.mFileName = prefs.getString(DEFAULT_XLS_EXPORT_PREFFIX_KEY + "_templateName", "");
        selectedTemplate.mType = prefs.getInt(DEFAULT_XLS_EXPORT_PREFFIX_KEY + "_templateType", 0);
        if (null == allTemplates || allTemplates.length <= 0) return null;
        FlightLogTemplate defaultTemplate = null;
        for (int i = 0; i < allTemplates.length; ++i) {
            FlightLogTemplate template = allTemplates[i];
            if (template.mFileName.equalsIgnoreCase(selectedTemplate.mFileName)) {
                return allTemplates[i];
            }
        }
        if (null == defaultTemplate) {
            defaultTemplate = allTemplates[0];
        }
        return defaultTemplate;
    }

    /**
     * Decides whether the template's formulas read a block of consecutive raw_data rows starting
     * below the given number of template rows. Every formula cell is scanned for raw_data
     * references; rows below WPT_ROW are ignored and the rest are collected in sorted order. The
     * longest run of consecutive row numbers is then found, with the earliest winning ties. For
     * example, rows 63, 64, 65, 70, 71, 72, 73 give runs of 3 and 4. The best run starts at 70,
     * and with templateRowCount 5 the check 70 > 67 returns true.
     */
    public static boolean hasRowRefRun(HSSFSheet sheet, int templateRowCount) {
        TreeSet<Integer> referencedRows = new TreeSet<Integer>();
        Iterator<Row> rowIter = sheet.iterator();
        while (rowIter.hasNext()) {
            Row row = rowIter.next();
            for (Cell cell : row) {
                if (cell.getCellType() != Cell.CELL_TYPE_FORMULA) continue;
                // A cell whose formula cannot be read or parsed is skipped rather than stopping
                // the scan.
                try {
                    String formula = cell.getCellFormula();
                    Matcher matcher = RAW_DATA_REF.matcher(formula);
                    while (matcher.find()) {
                        int rowNumber = Integer.parseInt(matcher.group(1));
                        if (rowNumber < WPT_ROW) continue;
                        referencedRows.add(rowNumber);
                    }
                } catch (Exception e) {
                }
            }
        }
        int bestRunLength = 0;
        int runLength = 0;
        // Starts at -2 so the first row number never counts as continuing a run.
        int previousRow = -2;
        int runStart = -1;
        int bestRunStart = -1;
        for (int rowNumber : referencedRows) {
            if (rowNumber == previousRow + 1) {
                ++runLength;
            } else {
                runLength = 1;
                runStart = rowNumber;
            }
            if (runLength > bestRunLength) {
                bestRunLength = runLength;
                bestRunStart = runStart;
            }
            previousRow = rowNumber;
        }
        // At least three consecutive rows are required, and the run must start after row
        // templateRowCount + 62, that is, after the first templateRowCount rows counted from
        // WPT_ROW.
        return bestRunLength >= 3 && bestRunStart > templateRowCount + 62;
    }

    /**
     * Fills the frequency array for one airport from the database cursor, keeping the first
     * frequency found for each station type. Slots that are already filled are left as they are.
     * Does nothing for an empty ICAO code. Any exception, such as a type outside the array, is
     * printed and ends the loading.
     */
    public static void loadFrequencies(final NavDatabase navDB, String[] frequencies, final String country, final String icao) {
        if (icao.isEmpty()) return;
        try {
            Cursor cursor = navDB.queryNavItems(country, icao, false,
                    false, "");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VhfStation freq = new VhfStation();
                    NavDatabase.readVhfStation(freq, cursor);
                    if (frequencies[freq.type] == null) {
                        frequencies[freq.type] = freq.frequency;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***** Write methods ********/

    public static void writeDate(HSSFSheet sheet, final int row, final Date date, boolean writeAsUtc) {
        // Writes the date alone into column B of the given row, in UTC or in the device time zone.
        if (null == date) return;
        Calendar calendar = Calendar.getInstance(writeAsUtc
                ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        calendar.setTimeInMillis(date.getTime());
        writeString(sheet, row, "B", AppUtils.formatDate(calendar));
    }

    /**
     * Writes a numeric cell, creating the row and cell only if the template lacks them, so an
     * existing cell keeps its formatting. The row is one-based, as shown in the spreadsheet, and
     * the column is a letter name. A value of -1000000 writes nothing. Errors are printed and the
     * cell is left unchanged.
     */
    public static void writeNumber(HSSFSheet sheet, final int row, final String startColumn, final double value) {
        if (value == -1000000) return;
        try {
            int rowIdx = row - 1;
            int colIdx = FlightPlan.columnIndex(startColumn);
            Row rowAt = sheet.getRow(rowIdx);
            if (null == rowAt) {
                rowAt = sheet.createRow(rowIdx);
            }
            Cell cell = rowAt.getCell(colIdx);
            if (null == cell) {
                cell = rowAt.createCell(colIdx);
            }
            cell.setCellValue(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a duration as text after rounding it to whole minutes. For example, 1.26 h is 75.6
     * minutes, rounded to 76, passed on as 4,560,000 ms. Zero, negative and NaN values write
     * nothing.
     */
    public static void writeDuration(HSSFSheet sheet, final int row, final String startColumn, final double hours) {
        if (!(hours > 0)) return;
        writeString(sheet, row, startColumn,
                AppUtils.formatElapsedMinutes(Math.round(hours*60) * 60000l));
    }

    /**
     * Text counterpart of writeNumber, with the same row, column and creation rules; a null string
     * writes nothing.
     */
    public static void writeString(HSSFSheet sheet, final int row, final String startColumn, String string) {
        if (string == null) return;
        try {
            int rowIdx = row - 1;
            int colIdx = FlightPlan.columnIndex(startColumn);
            Row rowAt = sheet.getRow(rowIdx);
            if (null == rowAt) {
                rowAt = sheet.createRow(rowIdx);
            }
            Cell cell = rowAt.getCell(colIdx);
            if (null == cell) {
                cell = rowAt.createCell(colIdx);
            }
            cell.setCellValue(string);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the time of day of the given date, in UTC or the device zone, with or without
     * seconds.
     */
    public static void writeTime(HSSFSheet sheet, final int row, final String column, final Date ms, boolean writeAsUtc, boolean withSeconds)  {
        if (null == ms) return;
        Calendar calendar = Calendar.getInstance(writeAsUtc
                ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        calendar.setTimeInMillis(ms.getTime());
        if (withSeconds) {
            writeString(sheet, row, column, AppUtils.formatHms(
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)));
        } else {
            writeString(sheet, row, column, AppUtils.formatHourMinute(
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));
        }

    }

    /**
     * Writes the workbook to the path built by FileOpenActivity.buildFilePath, replacing any
     * existing file. Returns true only when both the write and the close succeed; on failure a
     * close is attempted before returning false.
     */
    public static boolean saveWorkbook(HSSFWorkbook wb, final String filePath, final String fileName) {
        FileOutputStream fileOutputStream = null;
        boolean result  = false;
        try {
            fileOutputStream = new FileOutputStream(new File(FileOpenActivity.buildFilePath(15, filePath, fileName)), false);
            wb.write(fileOutputStream);
            fileOutputStream.close();
            result = true;
        } catch (Exception ey) {
            ey.printStackTrace();
            try {
                fileOutputStream.close();
            } catch (Exception ez) {
                ey.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Needs at least two waypoints and mSummaryData set. Each pass handles the leg from waypoint j
     * to j + 1 and stores its results on the later waypoint: the leg distance, the running total
     * distance and the normalized bearing from the previous point. The first waypoint's values are
     * left as they are. The legs are then handed to mCalculator, which works out times and fuel
     * from the cruise fuel flow, reserve time, cruise speed, minimum remaining fuel and extra
     * time.
     */
    public final void calculateRoute() {
        if (mWPTs.size() < 2) return;
        float totalDist = 0;
        for (int j = 0; j < mWPTs.size() - 1; ++j) {
            Waypoint wpt1 = mWPTs.get(j);
            Waypoint wpt2 = mWPTs.get(j + 1);
            // The distance is divided by 1000 before it is stored, and writeSummary converts these
            // values from kilometres. Example: legs of 12.5 and 30 km give running totals of 12.5
            // and 42.5 on the second and third waypoints.
            totalDist += wpt2.legDistance = (float)(NavigationState.calculateDistance(
                    wpt1.navItem.latitude, wpt1.navItem.longitude,
                    wpt2.navItem.latitude, wpt2.navItem.longitude) / 1000.0);
            wpt2.totalDistance = totalDist;
            wpt2.direction = (float)NavigationState.normalizeBearing(
                    NavigationState.calculateBearing(
                            wpt1.navItem.latitude, wpt1.navItem.longitude,
                            wpt2.navItem.latitude, wpt2.navItem.longitude));
        }
        mCalculator.setRouteLegsFromList(mWPTs);
        mCalculator.recalculate(
                2, -1e6, -1e6,
                mSummaryData.mCruiseFuelFlow,
                mSummaryData.mReserveTime_h, NavigationState.convertSpeedBasic(
                        mSummaryData.mCruiseSpeed_kt, 0, 1),
                mSummaryData.mMinRestFuel, mSummaryData.mRouteExtraTime_h);
    }

    /**
     * Builds the filled workbook in memory from a waypoint list the caller already has, without
     * saving it. Returns null when no template is given, fewer than two waypoints are passed, the
     * template type is neither 1 nor 2, the file cannot be opened or parsed, or no raw_data sheet
     * exists. Only the first raw_data sheet is filled.
     */
    public final HSSFWorkbook buildWorkbook(
            final FlightLogTemplate selectedTemplate,
            final FlightBriefing activity,
            final NavDatabase navDB,
            final ArrayList waypoints,
            final NavItem[] altnAirports,
            final String routePath,
            final String routeName,
            final Date departureTime,
            final AircraftPerformance summary,
            final Aircraft acft) {
        if (    (null == selectedTemplate)
                ||
                (null == waypoints) || waypoints.size() < 2
        ) {
            return null;
        }
        mRoutePath = routePath;
        mRouteName = routeName;
        mSummaryData = summary;
        mAircraft = acft;
        mDepartureTime = departureTime;
        // With no departure time, sun events are computed for the current moment.
        if (null == mDepartureTime) {
            mTimeForSunset = new Date();
        } else {
            mTimeForSunset = mDepartureTime;
        }
        InputStream filestream = null;
        try {
            if (selectedTemplate.mType == 1) {
                filestream = activity.getResources().getAssets().open("Templates/Routes/" + selectedTemplate.mFileName);
            } else if (selectedTemplate.mType == 2) {
                filestream = new FileInputStream(new File(DataFolders.getRouteTemplatesDir() + "/" + selectedTemplate.mFileName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (null == filestream) return null;
        try {
            HSSFWorkbook workbook = new HSSFWorkbook(filestream);
            for (int j = 0; j < workbook.getNumberOfSheets(); ++j) {
                HSSFSheet sheet = workbook.getSheetAt(j);
                if (!sheet.getSheetName().equalsIgnoreCase(RAW_DATA_SHEET)) continue;
                // These steps must run in this order: calculateRoute reads mWPTs, writeSummary
                // reads the calculator's legs, and formulas see the values only once they are
                // written.
                loadWaypoints(activity, navDB, waypoints, altnAirports);
                calculateRoute();
                writeSummary(activity, sheet, navDB);
                HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
                return workbook;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                filestream.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Follows the same steps as buildWorkbook, but the waypoints and alternates come from the
     * database entry for routePath and routeName, and the result is saved to
     * outDboPath/outFileName. Returns true only after a successful save. Returns false when the
     * template cannot be opened or parsed, the cursor is null, the route has fewer than two
     * waypoints, formula evaluation throws, or no raw_data sheet exists.
     */
    public final boolean exportRoute(
            final FlightLogTemplate selectedTemplate,
            final BaseActivity context,
            final ProgressDlg progressDlg,
            final NavDatabase navDB,
            final String outDboPath, final String outFileName,
            final String routePath,
            final String routeName,
            final Date departureTime,
            final AircraftPerformance summary,
            final Aircraft acft) {
        mRoutePath = routePath;
        mRouteName = routeName;
        mSummaryData = summary;
        mAircraft = acft;
        mDepartureTime = departureTime;
        if (null == mDepartureTime) {
            mTimeForSunset = new Date();
        } else {
            mTimeForSunset = mDepartureTime;
        }
        InputStream filestream = null;
        switch (selectedTemplate.mType) {
            case 1: // template bundled in the assets
                try {
                    filestream = context.getResources().getAssets()
                            .open("Templates/Routes/" + selectedTemplate.mFileName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                break;
            case 2: // template from the templates folder
                try {
                    File templateFile = new File(DataFolders.getRouteTemplatesDir()
                            + "/" + selectedTemplate.mFileName);
                    filestream = new FileInputStream(templateFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                break;
            default:
                return false;
        }
        try {
            boolean result = false;
            HSSFWorkbook workbook = null;
            // A template that cannot be parsed leaves workbook null, so the method returns false
            // below after the stream is closed.
            try {
                workbook = new HSSFWorkbook(filestream);
            } catch (Exception exf) {
                try {
                    filestream.close();
                    filestream = null;
                } catch (Exception exc) {
                    exc.printStackTrace();
                    return false;
                }
            }
            if (null == workbook) return false;
            for (int j = 0; j < workbook.getNumberOfSheets(); ++j) {
                HSSFSheet sheet = workbook.getSheetAt(j);
                if (!sheet.getSheetName().equalsIgnoreCase(RAW_DATA_SHEET)) continue;
                {
                    Cursor cursor = navDB.queryRouteWaypoints(mRoutePath, mRouteName);
                    if (null == cursor) {
                        // A null cursor is reported through the progress dialog before giving up.
                        progressDlg.notifyMessage(context, context.getString(R.string.dialogs_DatabaseOpeningError));
                        return false;
                    }
                    cursor.moveToFirst();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // The preference distance is scaled by 1851.66 to give the radius passed to
                    // the nearest-navaid lookups.
                    float notifyDistance = NavigationState.readMaxNearestDistance(preferences) * 1851.66f;
                    // Each database waypoint gets its nearest airport, VOR and NDB notes and its
                    // VHF text here, because writeSummary only reads the stored strings.
                    while (!cursor.isAfterLast()) {
                        Waypoint wpt = new Waypoint();
                        navDB.loadWaypoint(wpt, cursor, true);
                        wpt.nearestAPTString = RouteEdit.nearestAirportNote(navDB, notifyDistance, wpt.navItem.itemType, wpt.navItem.icao,
                                wpt.navItem.latitude, wpt.navItem.longitude);
                        wpt.nearestVORString = RouteEdit.nearestVorNote(navDB, notifyDistance, wpt.navItem.itemType,
                                wpt.navItem.latitude, wpt.navItem.longitude);
                        wpt.nearestNDBString = RouteEdit.nearestNdbNote(navDB, notifyDistance, wpt.navItem.itemType,
                                wpt.navItem.latitude, wpt.navItem.longitude);
                        wpt.vhfString = navDB.getVhfString(wpt.navItem.country, wpt.navItem.icao, GlScreenRenderer.isPortrait);
                        mWPTs.add(wpt);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    if (mWPTs.size() < 2) return false;
                    // When no alternates are stored, two empty placeholders are used, and every
                    // later writer skips them because their names are empty.
                    mAltnAirports = navDB.loadAltnAirports(mRoutePath, mRouteName);
                    if (null == mAltnAirports) mAltnAirports = RouteEdit.createEmptyAltnAirports();
                    else {
                        fillAltnInfo(navDB, mAltnAirports[0], mAltnInfo[0], notifyDistance);
                        fillAltnInfo(navDB, mAltnAirports[1], mAltnInfo[1], notifyDistance);
                        loadFrequencies(navDB, mALTN1VHFs, mAltnAirports[0].country, mAltnAirports[0].icao);
                        loadFrequencies(navDB, mALTN2VHFs, mAltnAirports[1].country, mAltnAirports[1].icao);
                    }
                    // Departure frequencies come from the first waypoint. Destination frequencies
                    // come from the item ListUtils.getItem returns for argument 1, the same item
                    // writeSummary treats as the destination.
                    loadFrequencies(navDB, mDepVHFs, mWPTs.get(0).navItem.country, mWPTs.get(0).navItem.icao);
                    loadFrequencies(navDB, mDestVHFs, ListUtils.getItem(mWPTs, 1).navItem.country, ListUtils.getItem(mWPTs, 1).navItem.icao);
                    calculateRoute();
                }
                writeSummary(context, sheet, navDB);
                try {
                    // Recalculates every formula so the cached results in the saved file match the
                    // values just written.
                    HSSFFormulaEvaluator.evaluateAllFormulaCells(workbook);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                result = saveWorkbook(workbook, outDboPath, outFileName);
                break;
            }
            return result;
        } finally {
            if (null != filestream) {
                try {
                    filestream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes one airport or waypoint row in columns B to N. These hold type and detail text, name,
     * notes, description, ICAO code, elevation, raw latitude and longitude, the same coordinates
     * formatted, a sun event time and the magnetic variation. A NavItem with an empty name writes
     * nothing.
     */
    public final void writeAirportRow(HSSFSheet sheet, final int row, final NavItem navItem, boolean writeAsUtc) {
        if (navItem.name.isEmpty()) return;
        writeString(sheet, row, "B", NavItem.getItemTypeDescr(navItem.itemType));
        writeString(sheet, row, "C", NavItem.getDetailName(navItem.itemType, navItem.detail));
        writeString(sheet, row, "D", navItem.name);
        writeString(sheet, row, "E", navItem.notes);
        writeString(sheet, row, "F", navItem.description);
        writeString(sheet, row, "G", navItem.icao);
        // A stored elevation is converted from feet. When it equals -1000000, the terrain lookup
        // is converted from metres instead, and a lookup result of -9999 or lower writes nothing.
        if (navItem.elev == -1000000) {
            float elevation = ElevationField.lookupElevation3(navItem.latitude, navItem.longitude);
            if (elevation > -9999) {
                writeNumber(sheet, row, "H", NavigationState.convertAltitudeToCurrentUnit(elevation, NavigationState.M));
            }
        } else {
            writeNumber(sheet, row, "H",
                    NavigationState.convertAltitudeToCurrentUnit(navItem.elev, NavigationState.FEET));
        }
        writeNumber(sheet, row, "I", navItem.latitude);
        writeNumber(sheet, row, "J", navItem.longitude);
        writeString(sheet, row, "K", AppUtils.formatCoordinate(navItem.latitude, FIFActivity.coordinateUnit, true));
        writeString(sheet, row, "L", AppUtils.formatCoordinate(navItem.longitude, FIFActivity.coordinateUnit, false));
        // The sun event time is computed for mTimeForSunset at this position and written as hours
        // and minutes, e.g. 19:05, only when the calculator reports an event.
        if (navItem.latitude != -1000000 && navItem.longitude != -1000000) {
            SunCalculator sunCalc = new SunCalculator(navItem.latitude, navItem.longitude, mTimeForSunset, 0.0);
            if (sunCalc.hasEvent()) {
                Calendar calendar = Calendar.getInstance(writeAsUtc
                        ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
                calendar.setTimeInMillis(sunCalc.getEventTime().getTime());
                writeString(sheet, row, "M", String.format(Locale.US, "%d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            }
        }
        writeNumber(sheet, row, "N", navItem.getMagVariation());
    }

    /**
     * Writes the whole raw_data sheet. Rows 3 to 12 of column C get the unit labels; rows 20 to 23
     * the route name, path, distance, total time and fuel; rows 26 to 28 the dates and departure
     * time; and rows 31 to 39 the aircraft and fuel data. The four airport rows 50 to 53 follow,
     * then one row per waypoint from WPT_ROW. Requires mWPTs with at least two entries, a
     * calculated route and mSummaryData.
     */
    public final void writeSummary(Context activity, HSSFSheet sheet, final NavDatabase navDB) {
        final Waypoint departure = mWPTs.get(0);
        final Waypoint destination = ListUtils.getItem(mWPTs, 1);
        // Legs are indexed from zero, with leg i - 1 ending at waypoint i. Index size - 2 is
        // therefore the leg ending at the last waypoint, and its running totals serve as the route
        // totals.
        NavLegData totals = mCalculator.getLeg(mWPTs.size() - 2);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean writeAsUtc = TimeDisplayPrefs.loadUtcSetting(preferences);
        writeString(sheet, 3, "C", NavigationState.getSpeedUnitLabel());
        writeString(sheet, 4, "C", NavigationState.getWindSpeedUnitLabel());
        writeString(sheet, 5, "C", NavigationState.getCurrentAltUnitLabel());
        writeString(sheet, 6, "C", NavigationState.getCurrentDistUnitLabel());
        writeString(sheet, 7, "C", NavigationState.getDirectionModeLabel());
        writeString(sheet, 8, "C", FIFActivity.getCoordinateUnitLabel(false));
        writeString(sheet, 9, "C", NavigationState.getVisibilityUnitLabel());
        // Every fuel amount and flow below is divided by fuelFactor, which is derived from the
        // fuel-flow unit and the aircraft's engine type; without an aircraft, engine type 1 is
        // passed.
        int fuelFlowUnit = Aircraft.validFuelFlowUnit(mAircraft);
        float fuelFactor = (null != mAircraft)
                ? Aircraft.fuelConversionFactor(fuelFlowUnit, mAircraft.engineType)
                : Aircraft.fuelConversionFactor(fuelFlowUnit, 1);
        writeString(sheet, 10, "C", Aircraft.fuelFlowUnitName(fuelFlowUnit));
        writeString(sheet, 11, "C", Aircraft.fuelAmountUnitName(fuelFlowUnit));
        if (writeAsUtc) {
            writeString(sheet, 12, "C", activity.getString(R.string.unit_UTC));
        } else {
            writeString(sheet, 12, "C", activity.getString(R.string.unit_LT));
        }
        writeString(sheet, 20, "B", mRouteName);
        writeString(sheet, 20, "E", mRoutePath);
        // Distances near zero are left blank rather than written as 0.
        if (destination.totalDistance > 0.0001) {
            writeNumber(sheet, 21, "B",
                    NavigationState.convertToCurrentDistance(destination.totalDistance, NavigationState.KM));
        }
        writeDuration(sheet, 22, "B", totals.totalEET_h);
        if (totals.totalFuel > 0) {
            writeNumber(sheet, 23, "B", totals.totalFuel / fuelFactor);
        }
        writeDate(sheet, 26, mDepartureTime, writeAsUtc);
        writeTime(sheet, 27, "B", mDepartureTime, writeAsUtc, false);
        writeDate(sheet, 28, mTimeForSunset, writeAsUtc);
        if (mAircraft != null) {
            writeString(sheet, 33, "B", mAircraft.callSign);
            writeString(sheet, 34, "B", mAircraft.designator);
            writeString(sheet, 35, "B", mAircraft.name);
            if (mSummaryData.mCruiseSpeed_kt > 0)
                writeNumber(sheet, 34, "E",
                        NavigationState.convertSpeedBasic(mSummaryData.mCruiseSpeed_kt, 0, NavigationState.getSpeedUnit()));
            if (mSummaryData.mClimbSpeed_kt > 0)
                writeNumber(sheet, 34, "F",
                        NavigationState.convertSpeedBasic(mSummaryData.mClimbSpeed_kt, 0, NavigationState.getSpeedUnit()));
            if (mSummaryData.mDescendSpeed_kt > 0)
                writeNumber(sheet, 34, "G",
                        NavigationState.convertSpeedBasic(mSummaryData.mDescendSpeed_kt, 0, NavigationState.getSpeedUnit()));
            if (mSummaryData.mCruiseFuelFlow > 0)
                writeNumber(sheet, 35, "E", mSummaryData.mCruiseFuelFlow / fuelFactor);
            if (mSummaryData.mClimbFuelFlow > 0)
                writeNumber(sheet, 35, "F", mSummaryData.mClimbFuelFlow / fuelFactor);
            if (mSummaryData.mDescendFuelFlow > 0)
                writeNumber(sheet, 35, "G", mSummaryData.mDescendFuelFlow / fuelFactor);
            // Usable fuel is worked out by Aircraft.remainingFuel from tank capacity, unusable
            // fuel and taxi fuel, and is written to both B39 and C31.
            float usableFuel = Aircraft.remainingFuel(
                    mSummaryData.mFuelTankCapacity, mSummaryData.mFuelUnusable, mSummaryData.mFuelTaxi);
            if (mSummaryData.mFuelTankCapacity > 0) writeNumber(sheet, 36, "B", mSummaryData.mFuelTankCapacity / fuelFactor);
            if (mSummaryData.mFuelUnusable > 0) writeNumber(sheet, 37, "B", mSummaryData.mFuelUnusable / fuelFactor);
            if (mSummaryData.mFuelTaxi > 0) writeNumber(sheet, 38, "B", mSummaryData.mFuelTaxi / fuelFactor);
            if (usableFuel > 0) writeNumber(sheet, 39, "B", usableFuel / fuelFactor);
            usableFuel = Aircraft.remainingFuel(
                    mSummaryData.mFuelTankCapacity, mSummaryData.mFuelUnusable, mSummaryData.mFuelTaxi);
            if (usableFuel > 0) writeNumber(sheet, 31, "C", usableFuel / fuelFactor);
        }
        // Airport rows use the same B to N layout as waypoint rows, with nearest navaids in O to R
        // and frequencies from S onward.
        writeAirportRow(sheet, DEP_ROW, departure.navItem, writeAsUtc);
        writeNearestNavaids(sheet, DEP_ROW, departure);
        writeFrequencies(sheet, DEP_ROW, mDepVHFs);
        writeAirportRow(sheet, DEST_ROW, destination.navItem, writeAsUtc);
        writeNearestNavaids(sheet, DEST_ROW, destination);
        writeFrequencies(sheet, DEST_ROW, mDestVHFs);
        writeAirportRow(sheet, ALTN1_ROW, mAltnAirports[0], writeAsUtc);
        writeAltnNavaids(sheet, ALTN1_ROW, mAltnInfo[0]);
        writeFrequencies(sheet, ALTN1_ROW, mALTN1VHFs);
        writeAirportRow(sheet, ALTN2_ROW, mAltnAirports[1], writeAsUtc);
        writeAltnNavaids(sheet, ALTN2_ROW, mAltnInfo[1]);
        writeFrequencies(sheet, ALTN2_ROW, mALTN2VHFs);
        // The row for waypoint i is WPT_ROW + i, with i written to column A. The departure row (i
        // = 0) gets no leg data, so only columns A to R, AS and, for items of type 8, AT are
        // filled for it.
        for (int i = 0; i < mWPTs.size(); ++i) {
            Waypoint wpt = mWPTs.get(i);
            int idx = i + WPT_ROW;
            writeString(sheet, idx, "A", "" + i);
            writeAirportRow(sheet, idx, wpt.navItem, writeAsUtc);
            writeNearestNavaids(sheet, idx, wpt);
            if (i != 0) {
                // Times of 1000 or less are treated as unset. Only the part of the formatted text
                // before the first space goes to column S.
                if (wpt.timeOverWPT > 1000) {
                    String wtoStr = Waypoint.formatTime(wpt.timeOverWPT, writeAsUtc);
                    if (!wtoStr.isEmpty()) writeString(sheet, idx, "S", wtoStr.split("[ ]")[0]);
                }
                float terrain = wpt.legElev_m;
                float obstacle = wpt.legObst_m;

                // Column V takes the higher of terrain and obstacle: the obstacle is replaced by
                // terrain when it is unset, or when terrain is known and the obstacle is not above
                // it. For example, terrain 300 m with obstacle 250 m gives 300, while obstacle 420
                // m gives 420. Column U still holds the raw obstacle.
                if (obstacle == -1000000 || (terrain != -1000000 && !(obstacle > terrain))) {
                    obstacle = terrain;
                }
                if (terrain != -1000000)
                    writeNumber(sheet, idx, "T", NavigationState.convertAltitudeToCurrentUnit(terrain, NavigationState.M));
                if (wpt.legObst_m != -1000000)
                    writeNumber(sheet, idx, "U", NavigationState.convertAltitudeToCurrentUnit(wpt.legObst_m, NavigationState.M));
                if (obstacle != -1000000)
                    writeNumber(sheet, idx, "V", NavigationState.convertAltitudeToCurrentUnit(obstacle, NavigationState.M));
                if (wpt.windDir_true != -1000000)
                    writeNumber(sheet, idx, "W",
                            NavigationState.getRoundedBearing(wpt.windDir_true,
                                    NavigationState.calculateMagneticDeclination((float)wpt.navItem.latitude, (float)wpt.navItem.longitude),
                                    NavigationState.isDirMagnetic));
                if (wpt.windSpeed_kmh != -1000000)
                    writeNumber(sheet, idx, "X", NavigationState.convertWindSpeed(wpt.windSpeed_kmh, NavigationState.WS_KMH));
                // Y holds the course in the user's direction mode, while Z and AA pass true and
                // false as the mode flag, so both variants are always present.
                writeNumber(sheet, idx, "Y",
                        NavigationState.getRoundedBearing(wpt.direction,
                                NavigationState.calculateMagneticDeclination((float)wpt.navItem.latitude, (float)wpt.navItem.longitude),
                                NavigationState.isDirMagnetic));
                writeNumber(sheet, idx, "Z",
                        NavigationState.getRoundedBearing(wpt.direction,
                                NavigationState.calculateMagneticDeclination((float)wpt.navItem.latitude, (float)wpt.navItem.longitude),
                                true));
                writeNumber(sheet, idx, "AA",
                        NavigationState.getRoundedBearing(wpt.direction,
                                NavigationState.calculateMagneticDeclination((float)wpt.navItem.latitude, (float)wpt.navItem.longitude),
                                false));
                // The planned cruise speed is repeated on each row, while AF holds the ground
                // speed of the leg.
                if (mSummaryData.mCruiseSpeed_kt > 0)
                    writeNumber(sheet, idx, "AE",
                            NavigationState.convertSpeedBasic(mSummaryData.mCruiseSpeed_kt, 0,
                                    NavigationState.getSpeedUnit()));
                if (wpt.legDistance > 0.0001)
                    writeNumber(sheet, idx, "AG",
                            NavigationState.convertToCurrentDistance(wpt.legDistance, NavigationState.KM));
                // AI, the remaining distance, is the destination's running total minus this
                // waypoint's, e.g. 42.5 - 12.5 = 30 km before unit conversion.
                if (wpt.totalDistance > 0.0001) {
                    writeNumber(sheet, idx, "AH",
                            NavigationState.convertToCurrentDistance(wpt.totalDistance, NavigationState.KM));
                    if (destination.totalDistance > 0.0001)
                        writeNumber(sheet, idx, "AI",
                                NavigationState.convertToCurrentDistance(destination.totalDistance - wpt.totalDistance, NavigationState.KM));
                }
                String airspaceStart = AirspaceItem.formatAltitudeWithUnit(
                        wpt.altitude, wpt.altitudeType, NavigationState.getAltUnit(), false, "");
                if (!airspaceStart.startsWith("?")) writeString(sheet, idx, "AJ", airspaceStart);
                // A null leg leaves the heading, time and fuel columns of this row empty.
                NavLegData leg = mCalculator.getLeg(i - 1);
                if (leg != null) {
                    // A heading of 0 or less falls back to the course from calculateRoute. AB to
                    // AD repeat the mode, true-flag and false-flag pattern of Y to AA, but use the
                    // item's magnetic variation.
                    float dir = (leg.heading_true > 0) ? (float)leg.heading_true : wpt.direction;
                    writeNumber(sheet, idx, "AB",
                            NavigationState.getRoundedBearing(dir, wpt.navItem.getMagVariation(), NavigationState.isDirMagnetic));
                    writeNumber(sheet, idx, "AC",
                            NavigationState.getRoundedBearing(dir, wpt.navItem.getMagVariation(), true));
                    writeNumber(sheet, idx, "AD",
                            NavigationState.getRoundedBearing(dir, wpt.navItem.getMagVariation(), false));
                    if (leg.gs_kmh > 0)
                        writeNumber(sheet, idx, "AF", NavigationState.convertSpeedBasic(
                                leg.gs_kmh, 1, NavigationState.getSpeedUnit()));
                    writeDuration(sheet, idx, "AK", leg.legEET_h);
                    writeDuration(sheet, idx, "AL", leg.totalEET_h);
                    // The time over the waypoint is the departure time plus the running time in
                    // hours times 3.6E06 ms; for example, 1.5 h adds 5,400,000 ms.
                    if (null != mDepartureTime) {
                        writeTime(sheet, idx, "AN", new Date(mDepartureTime.getTime()
                                + (long)(leg.totalEET_h * 3.6E06)), writeAsUtc, true);
                    }
                    // The remaining time is written only when it exceeds 0.00027 h, just under one
                    // second; otherwise the cell shows 00:00.
                    if (Math.abs(totals.totalEET_h - leg.totalEET_h) > 0.00027)
                        writeDuration(sheet, idx, "AM",
                                (totals.totalEET_h - leg.totalEET_h));
                    else writeString(sheet, idx, "AM", "00:00");
                    if (leg.legFuel > 0) writeNumber(sheet, idx, "AO", leg.legFuel / fuelFactor);
                    if (leg.totalFuel > 0) {
                        writeNumber(sheet, idx, "AP", leg.totalFuel / fuelFactor);
                        // Remaining fuel is the route total minus the fuel used up to this
                        // waypoint.
                        if (totals.totalFuel > 0)
                            writeNumber(sheet, idx, "AQ", (totals.totalFuel - leg.totalFuel) / fuelFactor);
                    }
                }
                writeString(sheet, idx, "AR", wpt.fir);
            }
            // Coordinates with five decimals, written for every row, including the departure.
            writeString(sheet, idx, "AS", AppUtils.formatCoordinatePair(wpt.navItem.latitude, wpt.navItem.longitude, 5));
            // For items of type 8, each runway name from the database is upper-cased, stripped of
            // RWY and spaces, and joined with single spaces, so RWY 09 and RWY 27 become 09 27.
            if (wpt.navItem.itemType == 8) {
                NavItem[] runways = navDB.getRunways(wpt.navItem.country, wpt.navItem.icao);
                if (null != runways) {
                    String allRunways = "";
                    for (int iRwy = 0; iRwy < runways.length; ++iRwy) {
                        allRunways = StringUtils.joinWithSeparator(allRunways,
                                runways[iRwy].name.toUpperCase().replaceAll("RWY", "").replaceAll(" ", ""), " ");
                    }
                    Log.d("AAA", "RWYs = " + allRunways);
                    writeString(sheet, idx, "AT", allRunways.trim());
                }
            }
        }
    }

    /**
     * Prepares the state for buildWorkbook from the caller's waypoint list. mWPTs is cleared and
     * refilled with RouteManager.copyWaypoint results, and each entry gets its nearest-navaid
     * notes and VHF text. The alternates are taken only when the array has two non-null entries;
     * otherwise two empty placeholders are used. Departure and destination frequencies are loaded
     * last and rely on buildWorkbook having checked for at least two waypoints.
     */
    public final void loadWaypoints(
            final FlightBriefing activity,
            final NavDatabase navDB,
            final ArrayList waypoints,
            final NavItem[] altnAirports) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The same scaled radius as in exportRoute.
        float notifyDistance = NavigationState.readMaxNearestDistance(preferences) * 1851.66f;
        mWPTs.clear();
        for (Object o: waypoints) {
            Waypoint wpt = RouteManager.copyWaypoint((Waypoint)o);
            wpt.nearestAPTString = RouteEdit.nearestAirportNote(navDB, notifyDistance, wpt.navItem.itemType, wpt.navItem.icao,
                    wpt.navItem.latitude, wpt.navItem.longitude);
            wpt.nearestVORString = RouteEdit.nearestVorNote(navDB, notifyDistance, wpt.navItem.itemType,
                    wpt.navItem.latitude, wpt.navItem.longitude);
            wpt.nearestNDBString = RouteEdit.nearestNdbNote(navDB, notifyDistance, wpt.navItem.itemType,
                    wpt.navItem.latitude, wpt.navItem.longitude);
            wpt.vhfString = navDB.getVhfString(wpt.navItem.country, wpt.navItem.icao, GlScreenRenderer.isPortrait);
            mWPTs.add(wpt);
        }
        if ((null == altnAirports)
                || (altnAirports.length < 2)
                || (null == altnAirports[0]) || (null == altnAirports[1])) {
            mAltnAirports = RouteEdit.createEmptyAltnAirports();
        } else {
            mAltnAirports = altnAirports;
            fillAltnInfo(navDB, mAltnAirports[0], mAltnInfo[0], notifyDistance);
            fillAltnInfo(navDB, mAltnAirports[1], mAltnInfo[1], notifyDistance);
            loadFrequencies(navDB, mALTN1VHFs, mAltnAirports[0].country, mAltnAirports[0].icao);
            loadFrequencies(navDB, mALTN2VHFs, mAltnAirports[1].country, mAltnAirports[1].icao);
        }
        loadFrequencies(navDB, mDepVHFs, mWPTs.get(0).navItem.country, mWPTs.get(0).navItem.icao);
        loadFrequencies(navDB, mDestVHFs, ListUtils.getItem(mWPTs, 1).navItem.country, ListUtils.getItem(mWPTs, 1).navItem.icao);
    }

}
