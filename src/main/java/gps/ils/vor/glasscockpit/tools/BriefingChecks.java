/*
 * Builds a pre-flight briefing report of six checks (fuel, weight and balance, terrain clearance,
 * crosswind, runway length and daylight) and draws it as a table onto a Canvas. buildChecks turns
 * the route, aircraft, route summary, weight and balance result and airport data into
 * ChecklistItem entries, each holding StatusResult details tagged OK, UNKNOWN, WARNING or PROBLEM.
 * Missing inputs yield UNKNOWN details that say what data to supply, rather than stopping the
 * report. drawChecks then lays out the BriefingReport, using measureCheckHeight and createLayout
 * so each row's background matches its wrapped detail text. Throughout, the value -1E06 is treated
 * as an unset number and skipped.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;

import java.util.ArrayList;

public class BriefingChecks {

    /**
     * Status codes for each detail. drawChecks colours OK green and PROBLEM red, while UNKNOWN and
     * WARNING share orange and differ only in their "?" or "!" icon.
     */
    public static final int OK = 0;
    public static final int UNKNOWN = 1;
    public static final int WARNING = 2;
    public static final int PROBLEM = 3;

    /**
     * Layout sizes in canvas units for the drawn table. NAME_WIDTH_K is the share of the table
     * width reserved for the item-name column, and the two tints are inputs to blendColor.
     */
    private static final float TITLE_HEIGHT_PT = 22f;
    private static final float TITLE_PT = 12f;
    private static final float NAME_PT = 9.5f;
    private static final float DETAIL_PT = 8.5f;
    private static final float PAD_PT = 6f;
    private static final float ROW_PAD_PT = 4f;
    private static final float ICON_PT = 10f;
    private static final float NAME_WIDTH_K = 0.30f;
    private static final float ROW_TINT = 0.93f;
    private static final float TITLE_TINT = 0.78f;

    /**
     * Base dark grey that blendColor lightens toward white for the title bar and the alternate-row
     * shading; it is also the colour of the closing line.
     */
    private static final int COLOR_BLOCK = Color.rgb(0x40, 0x40, 0x40);
    private static final int COLOR_OK = Color.rgb(0x2E, 0x9E, 0x3E);
    private static final int COLOR_PROBLEM = Color.rgb(0xD0, 0x00, 0x00);
    private static final int COLOR_WARNING = Color.rgb(0xE0, 0x80, 0x00);

    /**
     * Requires non-null fb and route, since route.wptList is read unconditionally, and a non-null
     * log whenever the route has at least two waypoints. Other inputs may be null and lead to
     * UNKNOWN details. Always returns six items in the fixed order fuel, weight and balance,
     * terrain, crosswind, runway length, daylight.
     */
    public static BriefingReport buildChecks(FlightBriefing fb, FlightRoute route,
                                             Aircraft aircraft,
                                             RouteSummaryBuilder.BriefingSummary summary,
                                             WeightBalance.WeightBalanceResult wb,
                                             AirportBriefing.BriefingData airportData,
                                             FlightBriefingLog log) {
        BriefingReport out = new BriefingReport();
        out.title = fb.getString(R.string.briefingCheck_Title);

        ChecklistItem fuelItem = new ChecklistItem(fb.getString(R.string.briefingCheck_Fuel));
        // Without a known cruise speed or a summary, no fuel figure can be compared, so the check
        // stops at a single UNKNOWN note.
        if (aircraft == null || aircraft.cruiseTAS_kt == -1E06F ||
                summary == null)
            fuelItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoCruise));
        else if (!summary.hasFuelFlow)
            fuelItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoFuelFlow));
        else {
            // Prefers fuel on board from weight and balance. If that is unset, the else branch
            // explains why and falls back to comparing against usable tank fuel.
            double fuelOnBoard = wb == null ? -1E06 : wb.fuelOnBoard;
            if (fuelOnBoard != -1E06) {
                addFuelCheck(fb, fuelItem, summary, summary.needFuel, fuelOnBoard,
                        R.string.briefingCheck_FuelOnBoardSpare, R.string.briefingCheck_FuelOnBoardOver);
                // The alternate comparison is skipped when no alternate fuel requirement was
                // computed.
                if (summary.needFuelAltn != -1E06)
                    addFuelCheck(fb, fuelItem, summary, summary.needFuelAltn, fuelOnBoard,
                            R.string.briefingCheck_FuelAltnOnBoardSpare, R.string.briefingCheck_FuelAltnOnBoardOver);
            } else {
                // aircraft cannot be null here because the first branch already caught that case;
                // a blank call sign is shown as "?" in the fix instructions.
                String callSign = AppUtils.isNullOrEmpty(aircraft.callSign) ? "?" : aircraft.callSign;
                String wbMgmt = fb.getString(R.string.aircraftEdit_WeightBalance);
                String armsMgmt = fb.getString(R.string.aircraftEdit_Arms);
                String unknown;
                // Picks the most specific reason that fuel on board is unknown: no weight and
                // balance rows at all, no fuel row, or a fuel row without an amount.
                if (wb == null || wb.rows.isEmpty())
                    unknown = fb.getString(R.string.briefingCheck_FixNoWb, callSign, wbMgmt, armsMgmt);
                else if (!wb.hasFuelItem)
                    unknown = fb.getString(R.string.briefingCheck_FixNoFuelItem, callSign, wbMgmt, armsMgmt);
                else
                    unknown = fb.getString(R.string.briefingCheck_FixNoFuelAmount, callSign, wbMgmt, wb.fuelItemName);
                fuelItem.addDetail(UNKNOWN, fb.getString(R.string.briefingCheck_NotChecked, unknown));

                // Fallback path: the requirement is checked against usable tank fuel, so the fuel
                // item still gives a verdict when the load sheet is incomplete.
                if (summary.usableFuel == -1E06)
                    fuelItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoTank));
                else {
                    addFuelCheck(fb, fuelItem, summary, summary.needFuel, summary.usableFuel,
                            R.string.briefingCheck_FuelSpare, R.string.briefingCheck_FuelOver);
                    if (summary.needFuelAltn != -1E06)
                        addFuelCheck(fb, fuelItem, summary, summary.needFuelAltn, summary.usableFuel,
                                R.string.briefingCheck_FuelAltnSpare, R.string.briefingCheck_FuelAltnOver);
                }
            }
        }
        out.checks.add(fuelItem);

        ChecklistItem wbItem = new ChecklistItem(fb.getString(R.string.briefingCheck_Wb));
        // Weight and balance is evaluated only when a result exists with at least one envelope.
        // Otherwise a single UNKNOWN note says where to enter the data.
        if (wb == null || !wb.hasResult || wb.envelopes.isEmpty()) {
            String callSign = (aircraft != null && !AppUtils.isNullOrEmpty(aircraft.callSign)) ? aircraft.callSign : "?";
            String wbMgmt = fb.getString(R.string.aircraftEdit_WeightBalance);
            wbItem.addDetail(UNKNOWN,
                    fb.getString(R.string.briefingCheck_NotChecked,
                            fb.getString(R.string.briefingCheck_FixWbData, callSign, wbMgmt)));
        } else {
            // Each arm row that exceeded its limit adds its own PROBLEM line. The takeoff and
            // zero-fuel envelope violations follow.
            for (WeightBalance.ArmRow row : wb.rows)
                if (row.exceeded)
                    wbItem.addDetail(PROBLEM,
                            fb.getString(R.string.briefingCheck_WbItem, row.name));
            if (wb.takeoffOutside)
                wbItem.addDetail(PROBLEM, fb.getString(R.string.briefingCheck_WbTakeoff));
            if (wb.zeroFuelOutside)
                wbItem.addDetail(PROBLEM, fb.getString(R.string.briefingCheck_WbZeroFuel));
            // The takeoff weight and centre of gravity summary is added only when the item's
            // status is still OK after the checks above.
            if (wbItem.status == OK)
                wbItem.addDetail(OK, wb.takeoffLabel + ": " + wb.takeoffWeight + ", " + wb.takeoffCog);
        }
        out.checks.add(wbItem);

        ChecklistItem terrainItem = new ChecklistItem(fb.getString(R.string.briefingCheck_Terrain));
        // Terrain clearance needs at least one leg, meaning two waypoints.
        if (route.wptList == null || route.wptList.size() < 2)
            terrainItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoAirport));
        else {
            SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(fb);
            // Strip width and overlap for the terrain search come from preferences, defaulting to
            // 2000 m and 1000 m.
            float stripW = prefs.getFloat("MaxTerrainStripWidthMetre", 2000f);
            float stripO = prefs.getFloat("MaxTerrainStripOverlapMetre", 1000f);
            // Tracks the smallest clearance over all evaluated legs; Float.MAX_VALUE means no leg
            // has been evaluated yet.
            float minHeightOverTerrain = Float.MAX_VALUE;
            String minFromName = "", minToName = "";
            for (int i = 1; i < route.wptList.size(); i++) {
                // Leaves the loop early on a stop request, keeping the results of the legs already
                // checked.
                if (log.isStopRequested()) break;
                Waypoint fromWpt = route.wptList.get(i - 1), toWpt = route.wptList.get(i);
                String fromName = fromWpt.navItem.name, toName = toWpt.navItem.name;

                // Each leg is judged by the altitude stored on its destination waypoint. An
                // altitude type of 0 or a non-positive altitude skips the leg with an UNKNOWN
                // note.
                if (toWpt.altitudeType == 0 || toWpt.altitude <= 0f) {
                    terrainItem.addDetail(UNKNOWN,
                            fb.getString(R.string.briefingCheck_TerrainNoAlt, fromName, toName));
                    continue;
                }

                StripClearanceChecker checker = new StripClearanceChecker();
                checker.fromLatitude = (float) fromWpt.navItem.latitude;
                checker.fromLongitude = (float) fromWpt.navItem.longitude;
                checker.toLatitude = (float) toWpt.navItem.latitude;
                checker.toLongitude = (float) toWpt.navItem.longitude;
                checker.stripWidth_m = stripW;
                checker.stripOverlap_m = stripO;
                checker.isTerrainUsed = true;
                checker.isObstaclesUsed = true;
                // Searches terrain and obstacles inside the strip between the two waypoints, and
                // the higher of the two maxima is what the leg must clear. A failed search or an
                // unset maximum makes the leg UNKNOWN.
                boolean elevOk = checker.checkRoute("", null);
                float terrainMax = Math.max(checker.maxTerrainAltitude, checker.maxObstacleAltitude);
                if (!elevOk || terrainMax == -1E06F) {
                    terrainItem.addDetail(UNKNOWN,
                            fb.getString(R.string.briefingCheck_TerrainNoElev, fromName, toName));
                    continue;
                }

                float legAlt;
                float heightOverTerrain;
                // For type 3, the clearance is given, so the leg altitude is derived from it. For
                // example, 1000 ft becomes 304.8 m above a 500 m maximum, giving a leg altitude of
                // 804.8 m. Other types yield an absolute altitude, and the maximum is subtracted
                // from it.
                if (toWpt.altitudeType == 3) {
                    // altitude given as height above terrain, in feet
                    heightOverTerrain = toWpt.altitude * 0.3048f;
                    legAlt = terrainMax + heightOverTerrain;
                } else {
                    legAlt = RouteWindCalculator.legAltitudeM(toWpt, toWpt.navItem.latitude,
                            toWpt.navItem.longitude, -1);
                    heightOverTerrain = legAlt - terrainMax;
                }

                // Strict less-than keeps the earlier leg as the reported minimum on ties.
                if (heightOverTerrain < minHeightOverTerrain) {
                    minHeightOverTerrain = heightOverTerrain;
                    minFromName = fromName;
                    minToName = toName;
                }
                // Clearance below the yellow threshold is a PROBLEM and below the green one a
                // WARNING. Only non-OK legs get their own line.
                int status = heightOverTerrain < AirDataHelper.mYellowHeightOverTerrain ? PROBLEM :
                        heightOverTerrain < AirDataHelper.mGreenHeightOverTerrain ? WARNING : OK;
                if (status != OK)
                    terrainItem.addDetail(status, fb.getString(R.string.briefingCheck_TerrainLow,
                            fromName, toName, formatAltitude(heightOverTerrain),
                            formatAltitude(legAlt), formatAltitude(terrainMax)));
            }
            // The minimum-clearance line goes in at index 0 so it reads first, above the per-leg
            // lines. It is inserted straight into details rather than through addDetail.
            if (minHeightOverTerrain != Float.MAX_VALUE) {
                terrainItem.details.add(0, new StatusResult(OK,
                        fb.getString(R.string.briefingCheck_TerrainMin, formatAltitude(minHeightOverTerrain),
                                minFromName, minToName)));
            }
        }
        out.checks.add(terrainItem);

        ChecklistItem xwItem = new ChecklistItem(fb.getString(R.string.briefingCheck_Crosswind));
        // A missing aircraft or a non-positive limit leaves crosswind unchecked.
        float xwLimit = aircraft == null ? -1E06F : aircraft.crosswindLimit_kt;
        if (xwLimit == -1E06F || xwLimit <= 0f)
            xwItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoXwLimit));
        else if (airportData == null || airportData.allAirports.isEmpty())
            xwItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoAirport));
        else for (AirportBriefing.AirportEntry ap : airportData.allAirports) {
            if (ap.runways.isEmpty()) {
                xwItem.addDetail(UNKNOWN,
                        fb.getString(R.string.briefingCheck_NoRunways, ap.name));
                continue;
            }
            // Chooses the runway with the least crosswind, ignoring runways whose crosswind is
            // NaN.
            AirportBriefing.RunwayEntry best = null;
            for (AirportBriefing.RunwayEntry rwy : ap.runways)
                if (!Float.isNaN(rwy.crosswind_kt) &&
                        (best == null || rwy.crosswind_kt < best.crosswind_kt))
                    best = rwy;
            // No usable runway means the airport's wind is unknown. A best crosswind exactly equal
            // to the limit still counts as OK, because only a strictly greater value is a PROBLEM.
            if (best == null)
                xwItem.addDetail(UNKNOWN,
                        fb.getString(R.string.briefingCheck_XwNoWind, ap.name));
            else if (best.crosswind_kt > xwLimit)
                xwItem.addDetail(PROBLEM,
                        fb.getString(R.string.briefingCheck_XwOver, ap.name, best.name,
                                formatSpeed(best.crosswind_kt), formatSpeed(xwLimit)));
            else
                xwItem.addDetail(OK,
                        fb.getString(R.string.briefingCheck_XwOk, ap.name, best.name,
                                best.crosswindText, formatSpeed(xwLimit)));
        }
        out.checks.add(xwItem);

        ChecklistItem rwyItem = new ChecklistItem(fb.getString(R.string.briefingCheck_RwyLength));
        // The minimum length is in feet and is compared with runway lengths in feet; formatLength
        // converts both only for display.
        float minRwy = aircraft == null ? -1E06F : aircraft.minRwyLength_ft;
        if (minRwy == -1E06F || minRwy <= 0f)
            rwyItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoMinRwy));
        else if (airportData == null || airportData.allAirports.isEmpty())
            rwyItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoAirport));
        else for (AirportBriefing.AirportEntry ap : airportData.allAirports) {
            if (ap.runways.isEmpty()) {
                rwyItem.addDetail(UNKNOWN,
                        fb.getString(R.string.briefingCheck_NoRunways, ap.name));
                continue;
            }
            // Only the longest runway matters. Starting from 0 means an airport whose runway
            // lengths are all zero or negative reports 0 and fails the check.
            float longest = 0f;
            for (AirportBriefing.RunwayEntry rwy : ap.runways)
                longest = Math.max(longest, rwy.length_ft);
            int status = longest < minRwy ? PROBLEM : OK;
            rwyItem.addDetail(status, fb.getString(status == OK ?
                            R.string.briefingCheck_RwyOk : R.string.briefingCheck_RwyShort,
                    ap.name, formatLength(longest), formatLength(minRwy)));
        }
        out.checks.add(rwyItem);

        ChecklistItem dlItem = new ChecklistItem(fb.getString(R.string.briefingCheck_Daylight));
        if (airportData == null || airportData.allAirports.isEmpty())
            dlItem.addDetail(UNKNOWN, formatReason(fb, R.string.briefingCheck_ReasonNoAirport));
        else {
            // Departures are always reported, day or night. Arrivals are reported only when the
            // arrival time is known; otherwise one note covers all of them.
            boolean notArrivedNoted = false;
            for (AirportBriefing.AirportEntry ap : airportData.allAirports) {
                // Missing sunrise or sunset text is shown as "--".
                String rise = AppUtils.isNullOrEmpty(ap.riseText) ? "--" : ap.riseText;
                String set = AppUtils.isNullOrEmpty(ap.setText) ? "--" : ap.setText;
                if (ap.isDeparture) {
                    int status = ap.atNight ? PROBLEM : OK;
                    dlItem.addDetail(status, ap.atNight ?
                            fb.getString(R.string.briefingCheck_NightDep, ap.name, ap.timeText, rise, set) :
                            fb.getString(R.string.briefingCheck_DayDep, ap.name, ap.timeText, set));
                } else if (!airportData.arrivalKnown) {
                    // show the "time unknown" note only once, not for each destination
                    if (!notArrivedNoted) {
                        dlItem.addDetail(UNKNOWN,
                                formatReason(fb, R.string.briefingCheck_ReasonNoArrival));
                        notArrivedNoted = true;
                    }
                } else {
                    int status = ap.atNight ? PROBLEM : OK;
                    dlItem.addDetail(status, ap.atNight ?
                            fb.getString(R.string.briefingCheck_NightArr, ap.name, ap.timeText, rise, set) :
                            fb.getString(R.string.briefingCheck_DayArr, ap.name, ap.timeText, set));
                }
            }
        }
        out.checks.add(dlItem);
        return out;
    }

    /**
     * Adds nothing when the need is unset. A need above the available fuel is a PROBLEM showing
     * both amounts. A need at or below it is OK and also shows the spare; for example, a need of
     * 80 with 100 available shows 20 spare. okRes therefore takes three format arguments and
     * probRes takes two.
     */
    public static void addFuelCheck(Context fb, ChecklistItem item,
                                    RouteSummaryBuilder.BriefingSummary summary,
                                    double need, double onBoard, int okRes, int probRes) {
        if (need == -1E06) return;
        if (need > onBoard)
            item.addDetail(PROBLEM, fb.getString(probRes,
                    formatFuel(need, summary), formatFuel(onBoard, summary)));
        else
            item.addDetail(OK, fb.getString(okRes, formatFuel(need, summary),
                    formatFuel(onBoard, summary), formatFuel(onBoard - need, summary)));
    }

    public static String formatFuel(double value, RouteSummaryBuilder.BriefingSummary summary) {
        // Rounds to whole units using default-locale formatting and appends the summary's unit, so
        // 12.6 becomes "13" followed by the unit.
        return String.format("%.0f", value) + " " + summary.fuelUnit;
    }

    public static String formatAltitude(float metres) {
        // Converts metres to the currently selected altitude unit, rounds to a whole number and
        // appends that unit's label.
        return Math.round(NavigationState.convertAltitudeToCurrentUnit(metres, NavigationState.M))
                + " " + NavigationState.getCurrentAltUnitLabel();
    }

    public static String formatSpeed(float kt) {
        // Converts knots to the selected wind speed unit, rounded to a whole number.
        return Math.round(NavigationState.convertWindSpeed(kt, NavigationState.WS_KNOT))
                + " " + NavigationState.getWindSpeedUnitLabel();
    }

    public static String formatLength(float ft) {
        // Converts feet to the selected runway length unit, rounded to a whole number.
        return Math.round(NavigationState.convertToRwyLength(ft, NavigationState.RWY_LENGTH_FEET))
                + " " + NavigationState.getRwyLengthUnitLabel();
    }

    public static String formatReason(Context c, int explanationRes) {
        // Wraps an explanation into the shared "not checked" message used for UNKNOWN details.
        return c.getString(R.string.briefingCheck_NotChecked, c.getString(explanationRes));
    }

    /**
     * Mixes COLOR_BLOCK linearly toward white, where amount 0 gives the base grey and 1 gives
     * white. For the red channel of 64, TITLE_TINT 0.78 gives 64 + 0.78 × 191, truncated to 212,
     * and ROW_TINT 0.93 gives 241.
     */
    public static int blendColor(float amount) {
        int red = (int) (Color.red(COLOR_BLOCK) + amount * (255 - Color.red(COLOR_BLOCK)));
        int green = (int) (Color.green(COLOR_BLOCK) + amount * (255 - Color.green(COLOR_BLOCK)));
        int blue = (int) (Color.blue(COLOR_BLOCK) + amount * (255 - Color.blue(COLOR_BLOCK)));
        return Color.rgb(red, green, blue);
    }

    /**
     * Draws a title bar and then one row per check, starting at y = 48. Returns the y of the
     * closing line so callers can place content below the table. The name column takes
     * NAME_WIDTH_K of the width, and the details start PAD_PT to its right.
     */
    public static float drawChecks(Canvas c, BriefingReport report, float right) {
        float left = 20f;
        float width = right - left;
        float y = 48f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);

        float nameWidth = width * NAME_WIDTH_K;
        float detailsLeft = left + nameWidth + PAD_PT;

        // section title
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendColor(TITLE_TINT));
        c.drawRect(left, y, right, y + TITLE_HEIGHT_PT, paint);
        // The title baseline sits 6 units above the bottom edge of the bar.
        float baseline = y + TITLE_HEIGHT_PT - 6f;
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextSize(TITLE_PT);
        textPaint.setColor(Color.BLACK);
        c.drawText(report.title, left + PAD_PT, baseline, textPaint);
        y += TITLE_HEIGHT_PT;

        // textPaint keeps the bold typeface set for the title, so item names are drawn bold at
        // NAME_PT.
        textPaint.setTextSize(NAME_PT);
        for (int i = 0; i < report.checks.size(); i++) {
            ChecklistItem fact = report.checks.get(i);
            TextPaint detailsPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            detailsPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            detailsPaint.setTextSize(DETAIL_PT);
            // The row height is measured before drawing so the alternate-row background covers all
            // of the wrapped detail text.
            float height = measureCheckHeight(fact, detailsPaint, width);

            // Odd rows get a light background so adjacent rows are easy to tell apart.
            if (i % 2 == 1) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(blendColor(ROW_TINT));
                c.drawRect(left, y, right, y + height, paint);
            }

            int status = fact.status;
            float ix = left + PAD_PT + ICON_PT * 0.5f;
            // The icon centre sits one unit below the row padding plus half the icon size.
            float iy = y + ROW_PAD_PT + ICON_PT * 0.5f + 1f;

            paint.setStyle(Paint.Style.FILL);
            int statusColor;
            switch (status) {
                // default shares the OK branch, so any unexpected status value is drawn green.
                default:
                case OK:
                    statusColor = COLOR_OK;
                    break;
                case PROBLEM:
                    statusColor = COLOR_PROBLEM;
                    break;
                case UNKNOWN:
                case WARNING:
                    statusColor = COLOR_WARNING;
                    break;
            }
            paint.setColor(statusColor);
            c.drawCircle(ix, iy, ICON_PT * 0.5f, paint);
            paint.setColor(Color.WHITE);
            // OK draws a white tick and PROBLEM a white cross as stroked paths; UNKNOWN and
            // WARNING draw a centred "?" or "!" instead.
            if (status == OK || status == PROBLEM) {
                Path p = new Path();
                if (status == OK) {
                    p.moveTo(ix - 2.25f, iy + 0.099999994f);
                    p.lineTo(ix - 0.5f, iy + 1.9f);
                    p.lineTo(ix + 2.4f, iy - 1.75f);
                } else {
                    p.moveTo(ix - 1.9f, iy - 1.9f);
                    p.lineTo(ix + 1.9f, iy + 1.9f);
                    p.moveTo(ix + 1.9f, iy - 1.9f);
                    p.lineTo(ix - 1.9f, iy + 1.9f);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5999999f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                c.drawPath(p, paint);
                // Resets the cap to butt so the closing line drawn after the loop does not inherit
                // rounded ends.
                paint.setStrokeCap(Paint.Cap.BUTT);
            } else {
                TextPaint iconPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                iconPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                iconPaint.setTextSize(DETAIL_PT);
                iconPaint.setColor(Color.WHITE);
                iconPaint.setTextAlign(Paint.Align.CENTER);
                c.drawText(status == WARNING ? "!" : "?", ix, iy + 3f, iconPaint);
            }

            // item name
            textPaint.setColor(Color.BLACK);
            c.drawText(fact.name, left + PAD_PT + ICON_PT + 5f,
                    y + ROW_PAD_PT + NAME_PT, textPaint);
            // item details
            float detailsY = y + ROW_PAD_PT;
            // Details stack in the right-hand column, each moving down by its wrapped layout
            // height. PROBLEM text is also drawn fake-bold.
            for (StatusResult detail : fact.details) {
                switch (detail.status) {
                    default:
                    case OK:
                        detailsPaint.setColor(Color.BLACK);
                        break;
                    case PROBLEM:
                        detailsPaint.setColor(COLOR_PROBLEM);
                        break;
                    case UNKNOWN:
                    case WARNING:
                        detailsPaint.setColor(COLOR_WARNING);
                        break;
                }
                detailsPaint.setFakeBoldText(detail.status == PROBLEM);
                StaticLayout layout = createLayout(detail, detailsPaint, width);
                // save and restore undo the translate, so the next detail and the next row use
                // untranslated coordinates.
                c.save();
                c.translate(detailsLeft, detailsY);
                layout.draw(c);
                c.restore();
                detailsY += layout.getHeight();
            }
            // Moves down by the measured height, which includes ROW_PAD_PT above and below the
            // details.
            y += height;
        }
        // closing line under the table
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_BLOCK);
        paint.setStrokeWidth(1.2f);
        c.drawLine(left, y, right, y, paint);
        return y;
    }

    /**
     * Wraps a detail to the right column. For a width of 500, the name column takes 150 and the
     * layout is 500 − 150 − 12 = 338 wide, ending PAD_PT before the right edge. The width is never
     * less than 10 for very narrow tables.
     */
    public static StaticLayout createLayout(StatusResult detail, TextPaint paint, float width) {
        float nameWidth = width * NAME_WIDTH_K;
        return new StaticLayout(detail.text, paint, Math.max(10, (int) (width - nameWidth - 2f * PAD_PT)),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    /**
     * Sums the wrapped heights of all details and enforces a minimum of 12, so an item with no
     * details still fits its name and icon. It then adds ROW_PAD_PT top and bottom; for example,
     * two 10-unit details give 20 + 8 = 28.
     */
    public static float measureCheckHeight(ChecklistItem map, TextPaint paint, float width) {
        float detailsHeight = 0;
        for (StatusResult detail : map.details)
            detailsHeight += createLayout(detail, paint, width).getHeight();
        return Math.max(12f, detailsHeight) + 2 * ROW_PAD_PT;
    }

    /**
     * Holds buildChecks' result for drawChecks: a title plus the checks in display order. The list
     * starts empty and is filled by buildChecks.
     */
    public static class BriefingReport {
        String title;
        final ArrayList<ChecklistItem> checks;

        public BriefingReport() {
            title = "";
            checks = new ArrayList<>();
        }
    }

}
