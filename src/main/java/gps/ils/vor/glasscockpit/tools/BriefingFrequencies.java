package gps.ils.vor.glasscockpit.tools;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Frequency pages of the flight briefing PDF: blocks of the frequencies along the planned route
 * (FIS), at the departure, destination and alternate airports and of the airspaces crossed by the
 * route.
 * <p>
 * Each block ({@link TableSection}) carries its own title, a grey subtitle and a colour-coded
 * header bar.
 */
public class BriefingFrequencies
{
    // ---- typography -----------------------------------------------------------------------

    /** Row frequency and name. */
    private static final float ROW_PT = 10.5f;
    /** Row note (lighter, below the name). */
    private static final float NOTE_PT = 8;
    /** Block header title. */
    private static final float TITLE_PT = 12;
    /** Grey subtitle inside the block header. */
    private static final float SUBTITLE_PT = 8.5f;

    // ---- geometry -------------------------------------------------------------------------

    private static final float PAD_PT = 6;
    /** Top padding of a body row. */
    private static final float ROW_TOP_PT = 6;
    /** Gap between two blocks on the same page. */
    private static final float BLOCK_GAP_PT = 12;
    /** Keep a title with at least this many rows (no header at the page bottom). */
    private static final int KEEP_WITH_TITLE = 2;
    /** Start of the class column in the airspace table, as a share of the content width. */
    private static final float COL_CLASS = 0.4f;
    /** Start of the callsign column in the airspace table, as a share of the content width. */
    private static final float COL_CALLSIGN = 0.52f;
    /** Scales every body row height. */
    private static final float ROW_SCALE = 1.10f;

    // ---- colours --------------------------------------------------------------------------

    /** FIS block (dark grey), also used for the subtitle text. */
    private static final int COLOR_FIS = 0xFF404040;
    /** Controlled airspaces (green). */
    private static final int COLOR_AIRSPACE = 0xFF70AD47;
    /** Departure / destination airport (blue). */
    private static final int COLOR_AIRPORT = 0xFF5B9BD5;
    /** Alternate airports (red). */
    private static final int COLOR_ALTN = 0xFFD9534F;
    /**
     * Blends the header colour toward white so the dark header text stays readable.
     */
    private static final float TITLE_TINT = 0.78f;
    /**
     * Tint of every second body row.
     */
    private static final float ROW_TINT = 0.9f;
    /**
     * Log section of these pages.
     */
    private static final int SECTION = R.string.flightBriefing_Frequencies;


    // ---- the data model -------------------------------------------------------------------

    /**
     * The blocks of the frequency pages, in drawing order.
     */
    public static class BlockList
    {
        final ArrayList<TableSection> blocks = new ArrayList<TableSection>();
    }


    // ===================================================================================
    // PUBLIC ENTRY POINTS
    // ===================================================================================

    /**
     * Builds the frequency blocks: FIS along the route, then the departure airport, the
     * destination and the alternates (one block each) and finally the airspaces crossed by the
     * route (filter from the settings, FIR and FIS excluded).
     */
    public static BlockList buildBriefingFrequencies(FlightBriefing briefing, NavDatabase nav, FlightRoute fplan, Aircraft ac, FlightBriefingLog log)
    {
        // Stays empty with fewer than two waypoints; the departure and destination blocks below
        // read the first and last waypoint, so the guard keeps both lookups in range.
        BlockList r = new BlockList();

        if (fplan.wptList == null || fplan.wptList.size() < 2)
        {
            return r;
        }

        RouteQuery.RouteInfo route = null;
        // A failed profile build is only logged; route stays null and the airport blocks are still
        // built, only the FIS and airspace blocks are skipped.
        try
        {
            route = RouteManager.buildRouteInfo(fplan.wptList, RouteManager.getPlannedTangents(briefing, ac));
        }
        catch (Exception e)
        {
            log.logException(SECTION, e);
        }
        if (route == null)
        {
            log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_NoRouteProfile);
        }

        String freqOff = briefing.getString(R.string.flightBriefing_Atis);

        // FIS first
        try
        {
            if (route != null)
            {
                AirspaceSettings fisOnly = new AirspaceSettings();
                // Everything is hidden first and FIR is switched off explicitly, so whatever the
                // scanner returns with these settings fills the FIS block.
                fisOnly.hideAll();
                fisOnly.fir.isVisible = false;
                TableSection fis = new TableSection(COLOR_FIS, briefing.getString(R.string.flightBriefing_FreqFis), "");
                // Plain rows (no class column), so the ATIS label is not needed here.
                addAirspaceRows(nav, fis, RouteAirspaceScanner.scanRoute(fisOnly, null, route), false, "");
                if (!fis.rows.isEmpty())
                {
                    r.blocks.add(fis);
                }
                else
                {
                    log.addEntry(new Object[0], 1, SECTION, R.string.flightBriefingLog_NoFis);
                }
            }
        }
        catch (Exception e)
        {
            log.logException(SECTION, e);
        }

        // every airport is its own block

        // departure airport
        addAirportBlock(nav, r, fplan.wptList.get(0).navItem, briefing.getString(R.string.flightBriefing_FreqDeparture), COLOR_AIRPORT, freqOff, log);

        // destination airport
        addAirportBlock(nav, r, fplan.wptList.get(fplan.wptList.size() - 1).navItem, briefing.getString(R.string.flightBriefing_FreqDestination), COLOR_AIRPORT, freqOff, log);

        // every alternate airport is its own block
        if (fplan.altnAirports != null)
        {
            for (NavItem a : fplan.altnAirports)
            {
                addAirportBlock(nav, r, a, briefing.getString(R.string.flightBriefing_FreqAlternate), COLOR_ALTN, freqOff, log);
            }
        }

        // airspaces crossed by the route last, as a table with class and ATIS line
        try
        {
            if (route != null)
            {
                AirspaceSettings asp = RouteAirspaceScanner.loadFilterPrefs(briefing);
                // The user's filter settings are loaded, then FIR and FIS are forced off so the
                // FIS block above is not repeated here.
                asp.fir.isVisible = false;
                asp.fis.isVisible = false;
                TableSection air = new TableSection(COLOR_AIRSPACE, briefing.getString(R.string.flightBriefing_FreqAirspaces), "");
                addAirspaceRows(nav, air, RouteAirspaceScanner.scanRoute(asp, null, route), true, freqOff);
                if (!air.rows.isEmpty())
                {
                    r.blocks.add(air);
                }
                else
                {
                    log.addEntry(new Object[0], 1, SECTION, R.string.flightBriefingLog_NoAirspaceFreq);
                }
            }
        }
        catch (Exception e)
        {
            log.logException(SECTION, e);
        }

        return r;
    }


    // ===================================================================================
    // PDF RENDERING
    // ===================================================================================

    /**
     * Draws the frequency blocks onto as many pages as needed: a full-width header bar per block
     * (tinted block colour, repeated on continuation pages), every second row tinted and a rule
     * in the block colour under the block's last row on a page.
     */
    public static void drawFrequencyBlocks(BriefingPdf doc, BlockList r, String headerLeft, String headerCenter, String headerRight)
    {
        if (r.blocks.isEmpty())
        {
            return;
        }
        final float bottom = doc.contentHeight();
        // top of the content area below the page header
        final float top = 48;

        // ---- flow: a block header never ends a page without KEEP_WITH_TITLE rows beneath it,
        //      rows break only at row boundaries --------
        final ArrayList<ArrayList<RowPlacement>> pages = new ArrayList<ArrayList<RowPlacement>>();
        // Pass one only measures and assigns rows to pages; nothing is drawn until the page count
        // is known, because every page frame shows "page p of n".
        ArrayList<RowPlacement> cur = new ArrayList<RowPlacement>();
        pages.add(cur);
        float y = top;
        for (TableSection b : r.blocks)
        {
            // keep-with-title: header plus the first rows must fit on the current page
            float keep = blockHeight(b);
            // Example with an empty subtitle: header 4+12+6 = 22 pt, plus two plain rows at
            // 19.5*1.10 = 21.45 each, gives 64.9 pt that must fit before the block may start on
            // this page.
            for (int k = 0; k < KEEP_WITH_TITLE && k < b.rows.size(); k++)
            {
                keep += rowHeight(b.rows.get(k));
            }
            // The first block on a page never moves on, so a block taller than a page cannot loop
            // forever.
            if (!cur.isEmpty() && y + BLOCK_GAP_PT + keep > bottom)
            {
                cur = new ArrayList<RowPlacement>();
                pages.add(cur);
                y = top;
            }
            else if (!cur.isEmpty())
            {
                y += BLOCK_GAP_PT;
            }
            cur.add(new RowPlacement(b, null, -1, blockHeight(b)));
            y += blockHeight(b);
            for (int k = 0; k < b.rows.size(); k++)
            {
                float h = rowHeight(b.rows.get(k));
                // cur.size() > 1 keeps at least one row under a header that opens a page; a single
                // row taller than the page overflows instead of breaking again.
                if (y + h > bottom && cur.size() > 1)
                {
                    // continue the block on a new page with its header repeated
                    cur = new ArrayList<RowPlacement>();
                    pages.add(cur);
                    // The repeated header has no gap before it, matching the renderer, which adds
                    // the gap only for a header that is not the page's first entry.
                    cur.add(new RowPlacement(b, null, -1, blockHeight(b)));
                    y = top + blockHeight(b);
                }
                cur.add(new RowPlacement(b, b.rows.get(k), k, h));
                y += h;
            }
        }

        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);    // fills and rules
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        final float L = 20;
        final float R = doc.pageWidth - L;

        // ---- render the pages: header bar per block, then its rows --------------------------
        for (int p = 0; p < pages.size(); p++)
        {
            Canvas c = doc.beginPage();
            doc.drawPageFrame(c, headerLeft, p + 1, pages.size(), headerCenter, headerRight);
            ArrayList<RowPlacement> pr = pages.get(p);
            float rowTop = top;
            for (int i = 0; i < pr.size(); i++)
            {
                final RowPlacement pl = pr.get(i);
                if (pl.row == null)
                {
                    // full-width header bar with the subtitle as grey second line
                    if (i > 0)
                    {
                        // Must mirror the flow pass: the gap is added before every header except
                        // the page's first, otherwise drawn rows drift from the measured page
                        // breaks.
                        rowTop += BLOCK_GAP_PT;
                    }
                    final TableSection b = pl.block;
                    bg.setStyle(Paint.Style.FILL);
                    bg.setColor(blendColor(TITLE_TINT, b.color));
                    c.drawRect(L, rowTop, R, rowTop + blockHeight(b), bg);

                    setupPaint(tp, TITLE_PT, true, Color.BLACK);
                    float ty = rowTop + 4 + TITLE_PT;
                    c.drawText(ellipsizeText(b.title, tp, R - L - 2 * PAD_PT), L + PAD_PT, ty, tp);
                    if (!AppUtils.isNullOrEmpty(b.subtitle))
                    {
                        setupPaint(tp, SUBTITLE_PT, false, COLOR_FIS);
                        c.drawText(ellipsizeText(b.subtitle, tp, R - L - 2 * PAD_PT), L + PAD_PT, ty + SUBTITLE_PT + 2, tp);
                    }
                }
                else
                {
                    // tint every second row; fill first so the text and rules stay on top
                    if (pl.rowIndex % 2 == 1)
                    {
                        bg.setStyle(Paint.Style.FILL);
                        bg.setColor(blendColor(ROW_TINT, pl.block.color));
                        c.drawRect(L, rowTop, R, rowTop + pl.height, bg);
                    }

                    final NavRow nr = pl.row;
                    if (nr.table)
                    {
                        // airspace row: name | class | callsign | frequency,
                        // plus an optional ATIS line below
                        final float col0 = R - L;
                        final float tx1 = L + col0 * COL_CLASS;
                        final float tx2 = L + col0 * COL_CALLSIGN;
                        final float rt = rowTop + PAD_PT;
                        final float rb = rt + ROW_PT;
                        setupPaint(tp, ROW_PT, true, Color.BLACK);
                        // Width of the wider of the two frequencies, so the callsign column is cut
                        // to the same width on the main and the ATIS line.
                        final float freqW = Math.max(tp.measureText(nr.frequency),
                                AppUtils.isNullOrEmpty(nr.atisFrequency) ? 0f : tp.measureText(nr.atisFrequency));
                        final float freqR = R - PAD_PT;
                        // Callsign width is what is left between the callsign column start and the
                        // right-aligned frequency, minus one padding.
                        final float noteW = freqR - freqW - PAD_PT - tx2;
                        c.drawText(nr.frequency, freqR - tp.measureText(nr.frequency), rb, tp);
                        c.drawText(ellipsizeText(nr.name, tp, tx1 - L - PAD_PT - 6), L + PAD_PT, rb, tp);
                        setupPaint(tp, ROW_PT, false, Color.BLACK);
                        c.drawText(ellipsizeText(nr.cls, tp, tx2 - tx1 - PAD_PT), tx1, rb, tp);
                        c.drawText(ellipsizeText(nr.callSign, tp, noteW), tx2, rb, tp);
                        if (!AppUtils.isNullOrEmpty(nr.atisFrequency))
                        {
                            // Same 14.5 pt step as the extra ATIS height in rowHeight; the two
                            // must change together.
                            float ab = rb + 14.5f * ROW_SCALE;
                            c.drawText(ellipsizeText(nr.atisLabel, tp, tx2 - tx1 - PAD_PT), tx1, ab, tp);
                            c.drawText(ellipsizeText(nr.atisCallSign, tp, noteW), tx2, ab, tp);
                            setupPaint(tp, ROW_PT, true, Color.BLACK);
                            c.drawText(nr.atisFrequency, freqR - tp.measureText(nr.atisFrequency), ab, tp);
                        }
                    }
                    else
                    {
                        setupPaint(tp, ROW_PT, true, Color.BLACK);
                        float baseR = rowTop + PAD_PT + ROW_PT;
                        float w = tp.measureText(pl.row.frequency);
                        c.drawText(pl.row.frequency, R - PAD_PT - w, baseR, tp);
                        // The 6 pt keeps a gap between an ellipsized name and the right-aligned
                        // frequency; the note uses the same width.
                        float nameW = R - L - 2 * PAD_PT - 6 - w;
                        c.drawText(ellipsizeText(pl.row.name, tp, nameW), L + PAD_PT, baseR, tp);
                        if (!AppUtils.isNullOrEmpty(pl.row.note))
                        {
                            setupPaint(tp, NOTE_PT, false, 0xFF303030);
                            c.drawText(ellipsizeText(pl.row.note, tp, nameW), L + PAD_PT, baseR + NOTE_PT + 2, tp);
                        }
                    }

                    // rule in the block colour under the block's last row on this page
                    if ((i + 1 >= pr.size()) || (pr.get(i + 1).row == null))
                    {
                        bg.setColor(pl.block.color);
                        bg.setStrokeWidth(1.2f);
                        float ry = rowTop + pl.height;
                        c.drawLine(L, ry, R, ry, bg);
                    }
                }
                rowTop += pl.height;
            }
            doc.finishPage();
        }
    }

    /**
     * Adds one block with every non-empty frequency of an airport; airports without an ICAO code
     * are logged and skipped, a null or nameless item is skipped silently.
     */
    public static void addAirportBlock(NavDatabase nav, BlockList r, NavItem airport, String title, int color, String freqOff, FlightBriefingLog log)
    {
        try
        {
            if (airport == null || AppUtils.isNullOrEmpty(airport.name))
            {
                return;
            }
            if (AppUtils.isNullOrEmpty(airport.icao))
            {
                log.addEntry(new Object[]{airport.name}, 1, SECTION, R.string.flightBriefingLog_NotAirport);
                return;
            }
            String head = airport.name + (AppUtils.isNullOrEmpty(airport.notes) ? "" : ("  " + airport.notes));
            TableSection sec = new TableSection(color, head, title);
            Cursor cursor = nav.queryAirportFrequencies(airport.country, airport.icao, false, false, "");
            if (cursor != null)
            {
                // The cursor is closed even if reading a row throws; the exception then reaches
                // the outer catch and is only logged.
                try
                {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        VhfStation fr = new VhfStation();
                        NavDatabase.readFrequency(fr, cursor);
                        if (!AppUtils.isNullOrEmpty(fr.frequency))
                        {
                            // type 7 rows take the ATIS label, all others the type abbreviation
                            String typ = (fr.type == 7) ? freqOff : VhfStation.getAbbreviation(fr.type);
                            String note = AppUtils.isNullOrEmpty(fr.callSign) ? "" : ("  " + fr.callSign);
                            sec.rows.add(new NavRow(typ + note, "", fr.frequency));
                        }
                        cursor.moveToNext();
                    }
                }
                finally
                {
                    cursor.close();
                }
                if (!sec.rows.isEmpty())
                {
                    r.blocks.add(sec);
                }
                else
                {
                    log.addEntry(new Object[]{airport.name}, 1, SECTION, R.string.flightBriefingLog_NoAirportFreq);
                }
            }
        }
        catch (Exception e)
        {
            log.logException(SECTION, e);
        }
    }

    /**
     * Adds one row per crossed airspace that has a frequency. In table form (withClass) the row
     * also carries the airspace class and, when the airspace has a second frequency, an ATIS line
     * below the primary one.
     */
    public static void addAirspaceRows(NavDatabase nav, TableSection sec, ArrayList crossings, boolean withClass, String atisLabel)
    {
        // the same airspace and frequency is listed once
        final HashSet<String> seen = new HashSet<String>();

        for (Object o : crossings)
        {
            RouteAirspaceScanner.AirspaceCrossing c = (RouteAirspaceScanner.AirspaceCrossing) o;
            if (c.airspace == null)
            {
                continue;
            }
            VhfStation[] fr = nav.getAirspaceFrequencies(c.airspace.name, c.airspace.countryCode, c.airspace.code, c.airspace.vhfCode, c.airspace.airspaceClass,
                    c.airspace.type);
            // Only the first frequency decides whether the airspace is listed at all; a second one
            // alone is never shown.
            if (fr == null || fr[0] == null || AppUtils.isNullOrEmpty(fr[0].frequency))
            {
                continue;
            }
            // Key is name plus primary frequency, so an airspace crossed several times is listed
            // once, yet equal names with different frequencies each get a row.
            if (!seen.add(c.airspace.name + "|" + fr[0].frequency))
            {
                continue;
            }

            if (!withClass)
            {
                // simple rows: name, callsign as note, frequency
                sec.rows.add(new NavRow(c.airspace.name,
                             AppUtils.isNullOrEmpty(fr[0].callSign) ? "" : fr[0].callSign,
                             fr[0].frequency));
                continue;
            }

            NavRow ar = new NavRow(c.airspace.name, "", fr[0].frequency);
            ar.table = true;
            ar.cls = AirspaceItem.getSubTypeName(c.airspace.airspaceClass, c.airspace.type);   // class code for the table cell
            ar.callSign = AppUtils.isNullOrEmpty(fr[0].callSign) ? "" : fr[0].callSign;

            // a second frequency is shown as the airspace's ATIS line
            if (fr.length > 1 && fr[1] != null && !AppUtils.isNullOrEmpty(fr[1].frequency))
            {
                ar.atisCallSign = AppUtils.isNullOrEmpty(fr[1].callSign) ? "" : fr[1].callSign;
                ar.atisFrequency = fr[1].frequency;
                ar.atisLabel = atisLabel;
            }
            sec.rows.add(ar);
        }
    }

    /**
     * Blends a colour toward white by the given share (0 = unchanged colour, 1 = white).
     */
    public static int blendColor(float factor, int color)
    {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Example: factor 0.78 on 0x40 (64) gives (255-64)*0.78+64 = 212.98, cast down to 212.
        return Color.rgb((int) ((255 - red) * factor + red), (int) ((255 - green) * factor + green),
                (int) ((255 - blue) * factor + blue));
    }

    // ===================================================================================
    // FLOW / MEASURE
    // ===================================================================================

    /**
     * Configures a text paint for one line.
     */
    public static void setupPaint(TextPaint tp, float pt, boolean bold, int color)
    {
        tp.setTypeface(Typeface.create(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
        tp.setTextSize(pt);
        tp.setColor(color);
    }

    /**
     * Fits a single line into the given width with a trailing ellipsis.
     */
    public static String ellipsizeText(String s, TextPaint tp, float width)
    {
        if (s == null)
        {
            return "";
        }
        // At least 10 px is passed so a negative width from a narrow column still yields text
        // rather than failing.
        return TextUtils.ellipsize(s, tp, Math.max(10, width), TextUtils.TruncateAt.END).toString();
    }

    /**
     * One block header's height (title line plus the optional subtitle line).
     */
    public static float blockHeight(TableSection s)
    {
        // Example with a subtitle: (8.5+2)+4+12+6 = 32.5 pt; the drawing code places the title
        // baseline at +4+TITLE_PT and the subtitle 2 pt lower, so these numbers must stay in step.
        return (AppUtils.isNullOrEmpty(s.subtitle) ? 0 : SUBTITLE_PT + 2) + 4 + TITLE_PT + PAD_PT;
    }

    /**
     * One body row's height (note line when present, second ATIS line for tabular airspace
     * rows).
     */
    public static float rowHeight(NavRow nr)
    {
        float h;
        if (nr.table)
        {
            // Table rows ignore the note; the 14.5 pt extra is the ATIS line.
            h = (AppUtils.isNullOrEmpty(nr.atisFrequency) ? 0 : 14.5f) + 19.5f;
        }
        else
        {
            h = AppUtils.isNullOrEmpty(nr.note) ? 19.5f : 29.5f;
        }
        return h * ROW_SCALE;
    }
}
