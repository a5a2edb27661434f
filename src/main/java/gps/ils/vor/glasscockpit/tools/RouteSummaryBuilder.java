/*
 * Turns a flight route and the chosen aircraft into labelled rows for a briefing report, then
 * draws them as coloured blocks on PDF pages. buildSummary checks the route and aircraft and reads
 * unit and reserve preferences. It runs a RouteCalculator with fuel flow, TAS and reserves, then
 * fills two to four RowGroup blocks: inputs, route, totals with reserves, and totals with
 * alternates. buildSummaryBlock and the format and shortage helpers supply row text and attention
 * flags. drawSummary measures those blocks against an optional checklist and draws them on one or
 * two pages; -1000000 marks an unknown number throughout.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.activities.route.RouteSummary;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.tools.TextJoiner;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Builds the Route Summary section of the flight briefing report from a
 * FlightRoute and the selected aircraft, and draws it onto the report pages.
 */
public class RouteSummaryBuilder
{
    /**
     * Text shown in place of any value that is unknown.
     */
    private static final String NONE_STRING = "-";

    /**
     * Horizontal gap, in points, between the block edge and its text on both sides.
     */
    private static final float PAD_PT = 6f;

    /**
     * These heights are used both to measure blocks in drawSummary and to advance y while drawing,
     * so the page-break decision matches what is drawn.
     */
    private static final float TITLE_HEIGHT_PT = 22f;
    private static final float ROW_HEIGHT_PT = 20.5f;
    private static final float BLOCK_GAP_PT = 12f;

    /**
     * Title text sits at y + 4 + 12 = 16 pt inside the 22-pt header; row text sits at y + 6 + 10.5
     * = 16.5 pt inside a 20.5-pt row.
     */
    private static final float TITLE_PT = 12f;
    private static final float ROW_PT = 10.5f;

    /**
     * Fractions toward white passed to tintColor: headers use 0.78, striped rows 0.90.
     */
    private static final float TITLE_TINT = 0.78f;
    private static final float ROW_TINT = 0.90f;

    /**
     * Base block colours: tinted for headers and stripes, drawn at full strength for each block's
     * closing line.
     */
    private static final int COLOR_INPUT = 0xFF404040;
    private static final int COLOR_ROUTE = 0xFF5B9BD5;
    private static final int COLOR_TOTAL = 0xFF70AD47;
    private static final int COLOR_ALTN = 0xFFD9534F;

    /** Value color for rows flagged as attention (fuel exceeds usable capacity). */
    private static final int COLOR_ATTENTION = 0xFFD00000;

    /**
     * Report section id attached to every log entry written by buildSummary.
     */
    private static final int SECTION = R.string.routeeditmenu_n_routeSummary;

    /** All data for the Route Summary section of the report. */
    public static class BriefingSummary
    {
        /**
         * Blocks in the order they are drawn.
         */
        final ArrayList<RowGroup> blocks;

        /** Fuel calculated for the totals, in fuelUnit; -1E6 if unknown. */
        double needFuel;
        /** Fuel incl. alternates, in fuelUnit; -1E6 if unknown. */
        double needFuelAltn;
        /** Usable fuel capacity, in fuelUnit; -1E6 if unknown. */
        double usableFuel;
        String fuelUnit;
        /**
         * True only when the aircraft has a cruise fuel flow; needFuel and needFuelAltn stay
         * unknown otherwise.
         */
        boolean hasFuelFlow;

        /**
         * Starts with no blocks, every fuel amount unknown and an empty unit.
         */
        public BriefingSummary()
        {
            blocks = new ArrayList<>();
            needFuel = -1000000.;
            needFuelAltn = -1000000.;
            usableFuel = -1000000.;
            fuelUnit = "";
        }
    }

    /**
     * Builds the Route Summary block, or null (with a report log entry added
     * via log) if there isn't a usable route/aircraft to build it from.
     */
    public static BriefingSummary buildSummary(FlightBriefing briefing, FlightRoute route,
                 Aircraft aircraft, FlightBriefingLog log)
    {
        // Fewer than two waypoints leave no leg to calculate, so this logs at level 2 and returns
        // null before any preference is read.
        if ((route.wptList == null) || (route.wptList.size() < 2))
        {
            log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_RouteTooShort);
            return null;
        }
        // Cruise TAS is required because it drives every time and fuel figure.
        if ((aircraft == null) || (aircraft.cruiseTAS_kt == -1000000.))
        {
            log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_NoCruiseTas);
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(briefing);
        int consUnitSelect;
        try
        {
            // The unit choice is stored as a string; a non-numeric value or a value of another
            // type falls back to 0.
            consUnitSelect = Integer.valueOf(prefs.getString("consumptionselect", "0"));
        }
        catch (Exception e)
        {
            consUnitSelect = 0;
        }
        String fuelUnit = Aircraft.fuelAmountUnitName(consUnitSelect);
        String fuelFlowUnit = Aircraft.fuelFlowUnitName(consUnitSelect);
        String minuteUnit = briefing.getString(R.string.unit_minute);

        // Missing preferences keep the sentinel; a set value is turned into hours, e.g. 30 minutes
        // becomes 0.5.
        float extraMinutes = prefs.getFloat("RouteSummaryRouteExtraTime", -1000000.f);
        float extraFollowLegsMinutes = prefs.getFloat("RouteSummaryReserveMinute", -1000000.f);
        double extraHours = extraMinutes == -1000000.f ? -1000000. : extraMinutes / 60f;
        double extraFollowLegsHours = extraFollowLegsMinutes == -1000000.f ? -1000000. : (extraFollowLegsMinutes / 60f);

        // TAS goes into the calculator in km/h, matching its distances in km.
        double cruiseTasKmh = UnitConverter.convertSpeedBasic(aircraft.cruiseTAS_kt, UnitConverter.KNOT, UnitConverter.KMH);

        // Fuel flow and minimum fuel are divided by the factor for the selected unit and engine
        // type; each stays unknown when the aircraft lacks it.
        double fuelFlow = -1000000.;
        if (aircraft.cruiseFuelFlow_l != -1000000.f)
            fuelFlow = aircraft.cruiseFuelFlow_l / Aircraft.fuelConversionFactor(consUnitSelect, aircraft.engineType);
        double minFuel = -1000000.;
        if (aircraft.fuelExtra != -1000000.f)
            minFuel = aircraft.fuelExtra / Aircraft.fuelConversionFactor(consUnitSelect, aircraft.engineType);

        NavItem altn1 = null;
        // The first alternate is used only if present and valid. The second is checked only after
        // the first is accepted, so an invalid first alternate drops both.
        if ((route.altnAirports != null) && (route.altnAirports.length > 0) && (route.altnAirports[0] != null) && route.altnAirports[0].isValid())
            altn1 = route.altnAirports[0];
        NavItem altn2 = null;
        if ((altn1 != null) && (route.altnAirports.length > 1) && (route.altnAirports[1] != null) && route.altnAirports[1].isValid())
            altn2 = route.altnAirports[1];
        boolean calcAltn = (altn1 != null);

        RouteCalculator calcFP = new RouteCalculator();
        // If legs cannot be built from the waypoints, this logs and returns null with no summary.
        if (!calcFP.setRouteLegsFromList(route.wptList))
        {
            log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_RouteNotCalculated);
            return null;
        }
        // Always true here; it is the first argument to the two getTotalFuel calls below that fill
        // needFuel and needFuelAltn.
        boolean calcCorrectedVariation = true;
        calcFP.setAltnAirports(altn1, altn2);
        // Alternates are set before recalculating. Fuel flow, final-reserve hours, TAS, minimum
        // fuel and extra route hours go in as derived above, with the sentinel wherever unknown.
        calcFP.recalculate(1, -1000000., -1000000., fuelFlow, extraFollowLegsHours, cruiseTasKmh, minFuel, extraHours);

        BriefingSummary summary = new BriefingSummary();
        summary.fuelUnit = fuelUnit;
        summary.hasFuelFlow = (fuelFlow != -1000000.);
        if (summary.hasFuelFlow)
        {
            summary.needFuel = calcFP.getTotalFuel(calcCorrectedVariation, true, false);
            if (calcAltn)
                summary.needFuelAltn = calcFP.getTotalFuel(calcCorrectedVariation, true, true);
        }
        // Usable fuel is capacity minus unusable fuel when that is known, e.g. 100 − 10 = 90, then
        // converted to the display unit.
        if (aircraft.fuelTankCapacity != -1000000.f)
        {
            float capacity = aircraft.fuelTankCapacity;
            if (aircraft.fuelUnusable != -1000000.f)
                capacity -= aircraft.fuelUnusable;
            summary.usableFuel = capacity / Aircraft.fuelConversionFactor(consUnitSelect, aircraft.engineType);
        }

        // A route without a name gets the generic heading as the input block title.
        String routeName = (AppUtils.isNullOrEmpty(route.name)) ? briefing.getString(R.string.routeSummary_Heading) : route.name;
        // The aircraft and TAS rows are always added; each later input row appears only when its
        // value is known.
        RowGroup inputBlock = new RowGroup(routeName, COLOR_INPUT);
        inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_Aircraft), aircraft.callSign, false));
        // TAS is shown in the user's current speed unit, rounded to a whole number.
        inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_CruiseTAS),
                                            String.format("%.0f", UnitConverter.convertToCurrentSpeed(aircraft.cruiseTAS_kt, UnitConverter.KNOT)) + " " + UnitConverter.getSpeedUnitLabel(),
                                            false));
        if (fuelFlow != -1000000.)
            inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_FuelFlow), String.format("%.1f", fuelFlow) + " " + fuelFlowUnit, false));
        if (extraMinutes != -1000000.)
            inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_RouteExtraTime), String.format("%.0f", extraMinutes) + " " + minuteUnit, false));
        if (extraFollowLegsMinutes != -1000000.)
            inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_FinalReserveFuel), String.format("%.0f", extraFollowLegsMinutes) + " " + minuteUnit, false));
        if (minFuel != -1000000.)
            inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_MinFuel), String.format("%.0f", minFuel) + " " + fuelUnit, false));

        // showUTC selects both the GMT zone and the UTC label; otherwise the device zone and the
        // local-time label are used.
        TimeZone timeZone = (route.showUTC) ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
        String utcLabel = briefing.getString((route.showUTC) ? R.string.unit_UTC : R.string.unit_LT);

        // A departure time of 0 means none is set, so the row is skipped.
        if (route.departureTime != 0)
            inputBlock.rows.add(new BriefingRow(briefing.getString(R.string.logbookEdit_From), AppUtils.formatDateTimeLong(route.departureTime, timeZone) + " " + utcLabel, false));
        summary.blocks.add(inputBlock);

        // The title depends on whether wind data was available; the extra-time label is appended
        // without its colon.
        String routeTitle = briefing.getString(calcFP.hasWindData() ? R.string.routeSummary_RouteCalcInfo : R.string.routeSummary_RouteCalcInfoNoWind);
        if (extraMinutes != -1000000.)
            routeTitle = TextJoiner.join(routeTitle, " + ").append(briefing.getString(R.string.routeSummary_RouteExtraTime).replace(":", "").trim()).toString();
        RowGroup routeBlock = new RowGroup(routeTitle, COLOR_ROUTE);

        // The route block covers the main route only: length is the cumulative distance at its
        // last leg, or "-" when there is no leg.
        NavLegData calcLegData = calcFP.getLastLeg(false);
        double calcDist = (calcLegData == null) ? -1000000. : calcLegData.totalDistance_km;
        double calcTimeH = calcFP.getTotalTimeHours(true, false, false);
        double calcFuel = calcFP.getTotalFuel(false, false, false);
        routeBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_Length), formatDistance(calcDist), false));
        routeBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_EstimatedDuration), (calcTimeH == -1000000.) ? NONE_STRING : RouteSummary.formatHoursMinutes(calcTimeH), false));
        // The fuel value is drawn in red when it exceeds usable capacity.
        routeBlock.rows.add(new BriefingRow(briefing.getString(R.string.routeSummary_Fuel), formatFuel(fuelUnit, calcFuel), isFuelShortage(aircraft, calcFuel, consUnitSelect)));
        // ETA needs a known duration and a departure above 1000 ms; e.g. 1.5 h adds 5,400,000 ms
        // to the departure time.
        if ((calcTimeH != -1000000.) && (route.departureTime > 1000))
            routeBlock.rows.add(new BriefingRow(briefing.getString(R.string.flightBriefing_Eta), AppUtils.formatTimeHourMinute(route.departureTime + Math.round(calcTimeH * 3600000.), timeZone) + " " + utcLabel, false));
        summary.blocks.add(routeBlock);

        // The suffix lists the reserves in force, e.g. "+ A + B" when both final reserve (A) and
        // minimum fuel (B) are set, or "+ B" alone.
        String totalsSuffix = "";
        if (extraFollowLegsMinutes != -1000000.)
            totalsSuffix += "+ " + briefing.getString(R.string.routeSummary_FinalReserveFuel).replace(":", "").trim();
        if (minFuel != -1000000.)
            totalsSuffix = TextJoiner.start(totalsSuffix).append((totalsSuffix.isEmpty()) ? "+ " : " + ").append(briefing.getString(R.string.routeSummary_MinFuel).replace(":", "").trim()).toString();

        // The totals block appears only when at least one reserve is set.
        if (!totalsSuffix.isEmpty())
        {
            String blockTitle = totalsSuffix;
            summary.blocks.add(buildSummaryBlock(briefing, calcFP, aircraft, blockTitle, COLOR_TOTAL, false, calcFuel, fuelUnit, consUnitSelect));
        }
        if (calcAltn)
        {
            // The alternate title extends the reserve suffix, e.g. "+ A + Altn X, Y", or "+ Altn
            // X" with no reserves and one alternate.
            String blockTitle = TextJoiner.start(totalsSuffix).append((totalsSuffix.isEmpty()) ? "+ " : " + ")
                                .append(briefing.getString(R.string.routeSummary_Altn)).append(" ").append(altn1.name)
                                .append((altn2 != null) ? ", " + altn2.name : "").toString();
            summary.blocks.add(buildSummaryBlock(briefing, calcFP, aircraft, blockTitle, COLOR_ALTN, true, calcFuel, fuelUnit, consUnitSelect));
        }

        return summary;
    }

    /**
     * Builds a three-row block of length, endurance and fuel from calculator totals that include
     * reserves, and includes the alternate legs when calcAltn is true.
     */
    public static RowGroup buildSummaryBlock(Context context, RouteCalculator calcFP, Aircraft aircraft,
               String title, int color, boolean calcAltn, double calcFuel,
               String fuelUnit, int consUnitSelect)
    {
        RowGroup block = new RowGroup(title, color);
        double calcFuelSum = calcFP.getTotalFuel(true, true, calcAltn);
        NavLegData calcLegData = calcFP.getLastLeg(calcAltn);
        // Distance is the cumulative total at the last leg of the chosen chain, main route or
        // through the alternates.
        double calcDist2 = (calcLegData == null) ? -1000000. : calcLegData.totalDistance_km;
        double calcTimeH2 = calcFP.getTotalTimeHours(true, true, calcAltn);
        block.rows.add(new BriefingRow(context.getString(R.string.routeSummary_Length), formatDistance(calcDist2), false));
        block.rows.add(new BriefingRow(context.getString(R.string.routeSummary_Endurance), (calcTimeH2 == -1000000.) ? NONE_STRING : RouteSummary.formatHoursMinutes(calcTimeH2), false));
        // The fuel row shows "-" whenever the route-only calcFuel is unknown; otherwise it shows
        // the summed total, flagged if it exceeds usable capacity.
        block.rows.add(new BriefingRow(context.getString(R.string.routeSummary_Fuel), (calcFuel != -1000000.) ? formatFuel(fuelUnit, calcFuelSum) : NONE_STRING, isFuelShortage(aircraft, calcFuelSum, consUnitSelect)));
        return block;
    }

    public static String formatDistance(double distKm)
    {
        // Unknown distance gives "-"; otherwise km are converted to the current unit and shown
        // with one decimal.
        if (distKm == -1000000.)
            return NONE_STRING;
        double dispDist = UnitConverter.convertToCurrentDistance(distKm, UnitConverter.KM);
        return String.format("%.1f", dispDist) + " " + UnitConverter.getCurrentDistUnitLabel();
    }

    public static String formatFuel(String fuelUnit, double fuel)
    {
        // Unknown fuel gives "-"; otherwise one decimal plus the unit.
        if (fuel == -1000000.)
            return NONE_STRING;
        return String.format("%.1f", fuel) + " " + fuelUnit;
    }

    /** True if the fuel, converted with the unit factor, exceeds the usable tank capacity. */
    public static boolean isFuelShortage(Aircraft aircraft, double fuel, int consUnitSelect)
    {
        // Without a known capacity or fuel amount, nothing is ever flagged.
        if ((aircraft.fuelTankCapacity == -1000000.f) || (fuel == -1000000.))
            return false;
        // The display-unit amount is multiplied back by the factor so it compares in the
        // capacity's unit; e.g. with factor 1, a need of 95 against 100 − 10 unusable = 90 gives
        // true.
        double needFuel = fuel * Aircraft.fuelConversionFactor(consUnitSelect, aircraft.engineType);
        float capacity = aircraft.fuelTankCapacity;
        if (aircraft.fuelUnusable != -1000000.f)
            capacity -= aircraft.fuelUnusable;
        return needFuel > capacity;
    }

    /** Blends color toward white by amount (0..1). */
    public static int tintColor(float amount, int color)
    {
        // Each channel moves the given fraction of its distance to 255, truncated; e.g. red 91 at
        // 0.78 becomes 91 + (int)127.92 = 218.
        int r = Color.red(color) + (int) ((255 - Color.red(color)) * amount);
        int g = Color.green(color) + (int) ((255 - Color.green(color)) * amount);
        int b = Color.blue(color) + (int) ((255 - Color.blue(color)) * amount);
        return Color.rgb(r, g, b);
    }

    /**
     * Draws the optional checklist and the summary blocks. If the checklist
     * and the summary together don't fit on one page, the blocks are drawn
     * on a second page.
     */
    public static void drawSummary(BriefingPdf pdf, BriefingSummary summary,
                BriefingChecks.BriefingReport checkReport, String brand, String sectionTitle, String planLabel)
    {
        // With no blocks and no checklist, no page is started at all.
        if (summary.blocks.isEmpty() && (checkReport == null))
            return;

        // Blocks span from a 20-pt left margin to 20 pt short of the page's right edge.
        float rightEdge = pdf.pageWidth - 20f;
        float usableWidth = rightEdge - 20f;
        float contentBottom = pdf.contentHeight() - 4f;

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        // --- Measure the summary's own height ---
        float summaryHeight = 0;
        // Each block adds its header, its rows and the trailing gap, the same amounts y advances
        // by while drawing.
        for (RowGroup block : summary.blocks)
            summaryHeight += TITLE_HEIGHT_PT + block.rows.size() * ROW_HEIGHT_PT + BLOCK_GAP_PT;

        // --- Measure the checklist's own height ---
        float checkHeight = 0;
        if (checkReport != null)
        {
            float checkUsableWidth = usableWidth;
            // The checklist is measured with an 8.5-pt sans-serif paint at the full usable width.
            TextPaint checkTp = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            checkTp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            checkTp.setTextSize(8.5f);
            // Checklist height is its title, plus each item's measured height, plus one gap.
            checkHeight = TITLE_HEIGHT_PT;
            for (ChecklistItem it : checkReport.checks)
                checkHeight += BriefingChecks.measureCheckHeight(it, checkTp, checkUsableWidth);
            checkHeight += BLOCK_GAP_PT;
        }

        // --- Page 1/page 2 decision ---
        float floorY = 48f;   // content top below the page frame
        float checklistHeight = checkHeight;

        // A second page is used only when both a checklist and blocks exist and together pass the
        // content bottom; e.g. 48 + 500 + 300 = 848 > 760 splits them. Blocks alone that overflow
        // do not trigger a break.
        boolean continuesOnPage2 = (checkReport != null) && !summary.blocks.isEmpty()
                   && (floorY + checklistHeight + summaryHeight > contentBottom);
        // The page count is passed to each page frame with the current page number.
        int xofyTotalPages = continuesOnPage2 ? 2 : 1;

        Canvas canvas = pdf.beginPage();
        pdf.drawPageFrame(canvas, brand, 1, xofyTotalPages, sectionTitle, planLabel);
        float y = floorY;
        // The blocks start one gap below where the checklist drawing ended.
        if (checkReport != null)
            y = BriefingChecks.drawChecks(canvas, checkReport, rightEdge) + BLOCK_GAP_PT;
        // On a split, the checklist page is closed and y resets to the top of a new framed page.
        if (continuesOnPage2)
        {
            y = floorY;
            pdf.finishPage();
            canvas = pdf.beginPage();
            pdf.drawPageFrame(canvas, brand, 2, xofyTotalPages, sectionTitle, planLabel);
        }

        // --- Render the blocks (after the checklist on page 1 when it fits; on page 2 otherwise) ---
        for (RowGroup block : summary.blocks)
        {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(tintColor(TITLE_TINT, block.color));
            // The header band uses the lighter title tint of the block colour.
            canvas.drawRect(20f, y, rightEdge, y + TITLE_HEIGHT_PT, fillPaint);
            tp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            tp.setTextSize(TITLE_PT);
            tp.setColor(Color.BLACK);   // dark text over the tinted block header
            String title = (block.title == null) ? "" : block.title;
            // The title is cut with an ellipsis to fit between the paddings, never narrower than
            // 10 pt.
            String drawnTitle = TextUtils.ellipsize(title, tp, Math.max(10f, usableWidth - 2 * PAD_PT), TextUtils.TruncateAt.END).toString();
            canvas.drawText(drawnTitle, 20f + PAD_PT, y + 4f + TITLE_PT, tp);
            y += TITLE_HEIGHT_PT;
            for (int i = 0; i < block.rows.size(); i ++)
            {
                BriefingRow row = block.rows.get(i);
                // Odd rows get a tinted stripe; even rows keep the page background.
                if ((i % 2) == 1)
                {
                    fillPaint.setColor(tintColor(ROW_TINT, block.color));
                    canvas.drawRect(20f, y, rightEdge, y + ROW_HEIGHT_PT, fillPaint);
                }
                float textBase = y + 6f + ROW_PT;
                int valueColor = (row.attention) ? COLOR_ATTENTION : Color.BLACK;
                tp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                tp.setTextSize(ROW_PT);
                tp.setColor(valueColor);
                // The value is measured and right-aligned first, so its width limits the space
                // left for the label.
                float valueWidth = tp.measureText(row.value);
                canvas.drawText(row.value, rightEdge - PAD_PT - valueWidth, textBase, tp);
                tp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                tp.setTextSize(ROW_PT);
                tp.setColor(Color.BLACK);
                String label = (row.label == null) ? "" : row.label;
                // The label gets the usable width minus the value and three paddings, at least 10
                // pt, and is ellipsized to fit.
                String drawnLabel = TextUtils.ellipsize(label, tp, Math.max(10f, usableWidth - 3 * PAD_PT - valueWidth), TextUtils.TruncateAt.END).toString();
                canvas.drawText(drawnLabel, 20f + PAD_PT, textBase, tp);
                y += ROW_HEIGHT_PT;
            }
            // Each block is closed by a 1.2-pt line in its full colour, followed by a gap.
            fillPaint.setColor(block.color);
            fillPaint.setStrokeWidth(1.2f);
            canvas.drawLine(20f, y, rightEdge, y, fillPaint);
            y += BLOCK_GAP_PT;
        }
        // Closes whichever page is open: page 1, or page 2 after a split.
        pdf.finishPage();
    }
}
