package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner.AirspaceCrossing;
import gps.ils.vor.glasscockpit.data.RouteQuery.RouteInfo;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.notam.faa.Notam;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import geo.NavItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * Renders the NOTAM section of the flight briefing to PDF. Collects the NOTAMs valid within
 * the flight time for the departure and destination airports separately and for the airspaces
 * crossed by the route, then lays them out on pdf pages.
 */
public class NotamBriefingPdf
{
    private static final String TAG = "NotamsPdf";
    private static final int SECTION = R.string.term_NOTAM;

    // Tuning values of the NOTAM briefing pdf layout.
    // If the arrival time cannot be estimated, it is estimated as 3 hours after the departure.
    private static final long NO_ARRIVAL_MS = 10800000L;
    // The arrival time used for the time filter is increased by this margin.
    private static final long ARRIVAL_MARGIN_MS = 3600000L;
    private static final float TITLE_HEIGHT_PT = 20;    // height of the airport title bar
    private static final float TEXT_PT = 8;             // font size of the NOTAM text
    private static final float NOTE_PT = 8;             // font size of the notes
    private static final float TITLE_PT = 11;           // font size of the airport name in the title bar
    private static final int COLOR_BLOCK = 0xff5B9BD5;  // base color of the airport title bar
    private static final int COLOR_LINE = 0xffB0B0B0;   // color of the break lines
    private static final int COLOR_NOTE = 0xff606060;   // color of the notes
    private static final float TITLE_TINT = 0.78f;      // tint of the title bar towards white
    private static final float HEAD_PT = 8.5f;          // NOTAM number / location and date
    private static final float ITEM_GAP_PT = 5;         // gap between NOTAM items
    private static final float BLOCK_GAP_PT = 14;       // gap between airport blocks
    // Minimum number of text lines of a NOTAM that must fit on the page together with its head,
    // otherwise the NOTAM starts on a new page.
    private static final int KEEP_LINES = 2;

    /** A collected NOTAM item text. */
    public static class NotamItem
    {
        String head = "";       // NOTAM number and the locations it applies to
        String validity = "";   // time during which the NOTAM is valid
        String text = "";       // NOTAM text including schedule and altitude limits
    }

    /** The NOTAMs collected for a single airport. */
    public static class Airport
    {
        String name = "";           // name of the airport, or its ICAO code
        String subtitle = "";       // role of the airport, e.g. departure or destination
        final ArrayList<NotamItem> items = new ArrayList<>();
    }

    /** One rendered element of the NOTAM pdf. */
    public static class PageElement
    {
        static final int TITLE = 0;     // the airport title bar
        static final int TEXT = 1;      // single line of text
        static final int LAYOUT = 2;    // part of a NOTAM text
        static final int LINE = 3;      // horizontal break line

        int type;
        String text = "";       // text; airport name for TITLE
        String text2 = "";      // airport subtitle for TITLE
        float x, y;             // anchor point
        float size;
        boolean bold;
        boolean right;          // text is right-aligned to x
        int color = Color.BLACK;

        RectF rect;             // title rectangle
        StaticLayout layout;    // NOTAM text layout and the line range drawn from it
        int fromLine, toLine;
    }

    /** The NOTAMs collected for the whole route. */
    public static class Briefing
    {
        final ArrayList<Airport> airports = new ArrayList<>();
        String period = "";     // the time used for the NOTAM filter
        String noNotams = "";   // text shown when there are no NOTAMs
        final HashSet<String> usedIds = new HashSet<>();    // duplicate detection: number|location
    }

    /**
     * Adds the given airport to the briefing if it has a four-letter ICAO code, otherwise notes
     * in the log that it is not an airport. Points with neither name nor ICAO code are skipped.
     */
    public static void addAirport(Context mContext, Briefing briefing, ArrayList<String> airportICAOs, NavItem airport,
                                  int subtitle, FlightBriefingLog log)
    {
        if (airport == null) return;
        if (AppUtils.isNullOrEmpty(airport.name) && AppUtils.isNullOrEmpty(airport.icao)) return;
        // Only codes of exactly four characters after trimming count as airports. Anything else is
        // logged and not added.
        if (AppUtils.isNullOrEmpty(airport.icao) || airport.icao.trim().length() != 4)
        {
            log.addEntry(new Object[]{ airport.name }, 1,
                    SECTION, R.string.flightBriefingLog_NotAirport);
            return;
        }
        String icao = airport.icao.trim().toUpperCase();
        // At most one set of NOTAMs for each of the airports (route list may duplicate the airport).
        if (airportICAOs.contains(icao)) return;
        Airport item = new Airport();
        // Falls back to the ICAO code when the point has no name.
        item.name = AppUtils.isNullOrEmpty(airport.name) ? icao : airport.name;
        item.subtitle = mContext.getString(subtitle);
        briefing.airports.add(item);
        airportICAOs.add(icao);
    }

    /**
     * Collects the NOTAMs for the entire flight route. Downloads the NOTAMs from the FAA service
     * first, so it can take some time.
     *
     * @return the briefing, or null if nothing could be collected
     */
    public static Briefing buildBriefing(FlightBriefing mContext, FlightRoute flightRoute, Aircraft aircraft, FlightBriefingLog log)
    {
        try
        {
            if (flightRoute.wptList == null || flightRoute.wptList.isEmpty()) return null;
            Briefing briefing = new Briefing();
            ArrayList<String> airportICAOs = new ArrayList<>();
            addAirport(mContext, briefing, airportICAOs, flightRoute.wptList.get(0).navItem,
                    R.string.flightBriefing_FreqDeparture, log);
            addAirport(mContext, briefing, airportICAOs, flightRoute.wptList.get(flightRoute.wptList.size() - 1).navItem,
                    R.string.flightBriefing_FreqDestination, log);

            // Route NOTAMs need at least two points. A single point still gives its airport at
            // both ends, and addAirport drops the duplicate.
            boolean enoughPoints = flightRoute.wptList.size() >= 2;
            // Nothing to brief: no valid airport and no route.
            if (briefing.airports.isEmpty() && !enoughPoints)
                return null;

            // The time used for the NOTAM filter - use the departure time of the route and when
            // it is missing then the current time.
            long fromTime = flightRoute.departureTime == 0 ? AppUtils.getUtcNowMillis() : flightRoute.departureTime;
            // A separate log is passed, so estimation messages do not reach the briefing log.
            long arrivalTime = BriefingRenderer.estimateArrivalTime(flightRoute, aircraft, fromTime, new FlightBriefingLog(mContext));
            // Without an estimate the window is departure plus 3 hours (10,800,000 ms). With one
            // it is arrival plus 1 hour (3,600,000 ms).
            long toTime = arrivalTime > 0 ? arrivalTime + ARRIVAL_MARGIN_MS : fromTime + NO_ARRIVAL_MS;
            TimeZone tz = flightRoute.showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
            String sym = mContext.getString(flightRoute.showUTC ? R.string.unit_UTC : R.string.unit_LT);
            briefing.period = mContext.getString(R.string.flightBriefing_NotamPeriod,
                    AppUtils.formatDateTimeHourMinute(fromTime, tz), AppUtils.formatDateTimeHourMinute(toTime, tz) + " " + sym);

            // Download the NOTAMs from the FAA service and load the collected NOTAMs from the
            // local database. A refresh failure should not prevent the NOTAMs already cached
            // locally from being used - the problem is noted in the briefing log instead.
            briefing.noNotams = mContext.getString(R.string.flightBriefing_NoNotams);
            // Without a usable network the download is skipped, and the NOTAMs already in the
            // local database are still used below.
            if (!WindRepository.isNetworkUsable())
                log.addEntry(new Object[] { mContext.getString(R.string.term_NOTAM) }, 2,
                        SECTION, R.string.flightBriefingLog_DownloadFailed);
            else
            {
                log.sendMessage(R.string.flightBriefing_ProgressNotams);
                double[] fromLatitudeDegree = null, fromLongitudeDegree = null;
                // Coordinates are sent only when the route has two or more points. Otherwise null
                // arrays are passed and only the airports are requested.
                if (enoughPoints)
                {
                    fromLatitudeDegree = new double[flightRoute.wptList.size()];
                    fromLongitudeDegree = new double[flightRoute.wptList.size()];
                    for (int i = 0; i < fromLatitudeDegree.length; i++)
                    {
                        fromLatitudeDegree[i] = flightRoute.wptList.get(i).navItem.latitude;
                        fromLongitudeDegree[i] = flightRoute.wptList.get(i).navItem.longitude;
                    }
                }
                OperationResult result = NotamFaaHelper.downloadRouteNotams(mContext, airportICAOs, fromLatitudeDegree,
                        fromLongitudeDegree, NotamFaaHelper.maxMapNotamAgeMillis, new BriefingProgress(log));
                if (!result.isSuccess()) logDownloadFailure(log, mContext.getString(R.string.term_NOTAM), result);
            }
            // Checked after the download, which can take long, so a stop request ends the briefing
            // before the database work.
            if (log.isStopRequested()) return null;

            // Collect the NOTAMs from the local database for each airport and for the route.
            log.sendMessage(R.string.flightBriefing_ProgressNotamRoute);
            NotamDatabase database = new NotamDatabase();
            // Without an existing database nothing can be listed, so the section is dropped rather
            // than showing every airport as empty.
            if (!database.openWithoutCreate())
            {
                log.addEntry(new Object[0], 3, SECTION, R.string.flightBriefingLog_NotamDb);
                return null;
            }
            try
            {
                // Airports
                for (int j = 0; j < briefing.airports.size(); j++)
                {
                    Airport airport = briefing.airports.get(j);
                    // The index into airportICAOs matches the airport index because addAirport
                    // adds to both lists together. The route block is added to airports later,
                    // after this loop.
                    String icao = airportICAOs.get(j);
                    NotamQuery query = new NotamQuery(0);
                    query.icao = icao;
                    NotamSearchSettings search = new NotamSearchSettings();
                    search.applyQuery(query);
                    search.resetFilter();
                    // Cancelled NOTAMs are excluded, and only those overlapping the flight window
                    // are kept.
                    search.notamFilter.typeCancelled = false;
                    search.notamFilter.displayTime = new TimeRange(fromTime, toTime);
                    search.sortBy = 1;
                    addNotamItems(database, search, airport, tz, sym, briefing.usedIds, false);
                }
                // Route and the surroundings
                if (enoughPoints)
                    addRouteNotams(mContext, database, briefing, flightRoute, aircraft, fromTime, toTime, tz, sym, log);
            }
            finally
            {
                // Closed on every path, including when an exception is caught by the outer
                // handler.
                database.close();
            }
            return briefing;
        }
        catch (Throwable e) { log.logException(SECTION, e); return null; }
    }

    /** Logs failure to download the NOTAMs - used for the airports and for the whole route. */
    public static void logDownloadFailure(FlightBriefingLog log, String source, OperationResult result)
    {
        // Line breaks are replaced so the message fits on a single log line. An empty message is
        // shown as "?".
        String message = AppUtils.isNullOrEmpty(result.getMessage()) ? "?" : result.getMessage().replace('\n', ' ').trim();
        Log.w(TAG, "NOTAM download " + source + ": " + message);
        log.addEntry(new Object[] { source, message }, 2,
                SECTION, R.string.flightBriefingLog_DownloadFailedReason);
    }

    /**
     * Collects the NOTAMs that match the given settings and adds them to the airport. NOTAMs
     * already added for the same location are skipped.
     *
     * @param getLocation  if true then the locations of the NOTAM are looked up in the database,
     *                     otherwise only the location stored with the NOTAM is used
     */
    public static void addNotamItems(NotamDatabase database, NotamSearchSettings search, Airport airport,
                                     TimeZone tz, String sym, HashSet<String> usedKeys, boolean getLocation)
    {
        Cursor cursor = database.queryNotams(search);
        if (cursor == null) return;
        try
        {
            // With an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                Notam notam = new Notam();
                // NOTAMs for which hasDifferentLinkedNotam() is true, and rows that fail to read,
                // are skipped and not added.
                if (NotamDatabase.readNotamFromCursor(cursor, notam) && !notam.hasDifferentLinkedNotam())
                {
                    // Locations the NOTAM applies to, also used for the duplicate detection.
                    ArrayList<String> locations = getLocation ? database.getGroupLocations(notam.id) : null;
                    if (locations == null || locations.isEmpty())
                    {
                        locations = new ArrayList<>();
                        // With no group locations, one location is used: the first non-empty of
                        // the ICAO location, location and affected FIR.
                        locations.add(Notam.firstNonEmpty(notam.icaoLocation, notam.location, notam.affectedFir));
                    }
                    boolean duplicate = false;
                    for (String location : locations)
                        if (usedKeys.contains(notam.number + "|" + location)) { duplicate = true; break; }
                    // The cursor must still be advanced here, because continue skips the
                    // moveToNext at the end of the loop.
                    if (duplicate) { cursor.moveToNext(); continue; }
                    // Every location is recorded, not only the one that matched, so later queries
                    // with other location sets still find it.
                    for (String location : locations) usedKeys.add(notam.number + "|" + location);

                    NotamItem item = new NotamItem();
                    item.head = (notam.number + "   " + TextUtils.join(" ", locations)).trim();
                    // This end time marks a permanent NOTAM.
                    item.validity = AppUtils.formatDateTimeHourMinute(notam.start, tz) + " - " +
                            (notam.end == 32506358400444L ? "PERM" : AppUtils.formatDateTimeHourMinute(notam.end, tz)) + " " + sym;
                    StringBuilder text = new StringBuilder(notam.text.trim());
                    if (!AppUtils.isNullOrEmpty(notam.schedule)) text.append("\n").append(notam.schedule.trim());
                    // The altitude range is added only when both limits have a type. A single
                    // limit alone is not printed.
                    if (notam.upperLimit.type != 0 && notam.lowerLimit.type != 0)
                        text.append("\n").append(AirspaceItem.formatAltitudeWithUnit(notam.lowerLimit.alt, notam.lowerLimit.type, NavigationState.getAltUnit(), true, ""))
                                .append(" - ").append(AirspaceItem.formatAltitudeWithUnit(notam.upperLimit.alt, notam.upperLimit.type, NavigationState.getAltUnit(), true, ""));
                    item.text = text.toString();
                    airport.items.add(item);
                }
                cursor.moveToNext();
            }
        }
        finally { cursor.close(); }
    }

    /** Collects the NOTAMs assigned to the airspaces crossed by the flight route. */
    public static void addRouteNotams(Context mContext, NotamDatabase database, Briefing briefing, FlightRoute flightRoute,
                                      Aircraft aircraft, long fromTime, long toTime, TimeZone tz, String sym, FlightBriefingLog log)
    {
        // The route block has no subtitle, so its title bar shows only the name.
        Airport airport = new Airport();
        airport.name = mContext.getString(R.string.flightBriefing_NotamRoute);
        try
        {
            RouteInfo profile = RouteManager.buildRouteInfo(flightRoute.wptList, RouteManager.getPlannedTangents(mContext, aircraft));
            // Without a profile the route block is not added at all, not even as empty.
            if (profile == null) { log.addEntry(new Object[0], 2, SECTION, R.string.flightBriefingLog_NoRouteProfile); return; }
            AirspaceSettings settings = new AirspaceSettings();
            // Only NOTAM airspaces are scanned: all other layers, including FIRs, are hidden.
            settings.hideAll();
            settings.fir.isVisible = false;
            settings.notam.isVisible = true;
            settings.notamFilter = new NotamSearchSettings();
            settings.notamFilter.resetFilter();
            settings.notamFilter.notamFilter.typeCancelled = false;

            // The airspaces with assigned NOTAMs crossed by the flight route are taken from the
            // route airspace scan (single flight time window for all airspaces).
            ArrayList<AirspaceCrossing> crossings = RouteAirspaceScanner.scanRoute(
                    settings, new TimeRange(fromTime, toTime), profile);
            for (AirspaceCrossing crossing : crossings)
            {
                // Only crossings that have an airspace with a NOTAM id yield NOTAMs.
                if (crossing.airspace == null || AppUtils.isNullOrEmpty(crossing.airspace.notamId)) continue;
                NotamQuery query = new NotamQuery(4);
                query.notamId = crossing.airspace.notamId;
                NotamSearchSettings search = new NotamSearchSettings();
                search.applyQuery(query);
                // Group locations are looked up here, so a route NOTAM covering several locations
                // is matched against all of them for duplicates.
                addNotamItems(database, search, airport, tz, sym, briefing.usedIds, true);
            }
            // Added even when empty, so the route block then shows the "no NOTAMs" note. It is
            // skipped only on an exception before this line.
            briefing.airports.add(airport);
        }
        catch (Throwable e) { log.logException(SECTION, e); }
    }

    /**
     * Lays out the NOTAMs and renders them to PDF pages. Long NOTAM texts are split between the
     * pages in whole lines.
     */
    public static void renderPages(BriefingPdf document, Briefing briefing, String title1, String title2, String footerLeft)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        ArrayList<ArrayList<PageElement>> pages = new ArrayList<>();
        // Keeps 4 pt clear above the content bottom.
        float maxY = document.contentHeight() - 4;
        float x = 20;
        float right = document.pageWidth - 20;

        // NOTAM text
        float indentWidth = right - x - 4;
        TextPaint notamPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        notamPaint.setColor(Color.BLACK);
        notamPaint.setTextSize(TEXT_PT);
        notamPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        ArrayList<PageElement> page = new ArrayList<>();
        pages.add(page);
        // 48 is the top of the content on every page, and the page-break tests compare y against
        // it.
        float y = 48;
        // NOTAM period for reference
        page.add(createTextElement(briefing.period, x, y + 8, NOTE_PT, false, false, COLOR_NOTE));
        y += 16;

        // Airports
        for (int i = 0; i < briefing.airports.size(); i++)
        {
            Airport airport = briefing.airports.get(i);
            // The block gap is left out before the first airport so it follows the period line
            // directly.
            if (i > 0) y += BLOCK_GAP_PT;
            // Do not leave the airport title at the bottom of the page.
            if (y + TITLE_HEIGHT_PT + 4 + HEAD_PT + 3 + KEEP_LINES * TEXT_PT * 1.2f > maxY)
            {
                page = new ArrayList<>();
                pages.add(page);
                y = 48;
            }
            {
                PageElement item = new PageElement();
                item.type = PageElement.TITLE;
                item.rect = new RectF(x, y, right, y + TITLE_HEIGHT_PT);
                item.text = airport.name;
                item.text2 = airport.subtitle;
                page.add(item);
            }
            y += TITLE_HEIGHT_PT + 5;

            if (airport.items.isEmpty())
            {
                page.add(createTextElement(briefing.noNotams, x + 2, y + TEXT_PT, NOTE_PT, false, false, COLOR_NOTE));
                // An empty airport advances by 1.5 text lines and then moves on to the next
                // airport.
                y += TEXT_PT * 1.5f;
                continue;
            }
            for (int itemNo = 0; itemNo < airport.items.size(); itemNo++)
            {
                NotamItem itemNotam = airport.items.get(itemNo);
                // The spacing multiplier is 1 and no extra space is added, so getLineTop gives the
                // raw line heights that the page-break arithmetic uses.
                StaticLayout layout = new StaticLayout(itemNotam.text, notamPaint, (int) indentWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                int lineCount = layout.getLineCount();
                // Do not leave the NOTAM number and only the first line of the text at the bottom of the page.
                if (y + HEAD_PT + 3 + layout.getLineTop(Math.min(KEEP_LINES, lineCount)) > maxY && y > 48)
                {
                    page = new ArrayList<>();
                    pages.add(page);
                    y = 48;
                }
                // A break line goes only between items, not above the first one under the title.
                if (itemNo > 0)
                {
                    PageElement item = new PageElement();
                    item.type = PageElement.LINE;
                    item.rect = new RectF(x, y, right, y);
                    page.add(item);
                    y += ITEM_GAP_PT;
                }

                // NOTAM number and dates
                page.add(createTextElement(itemNotam.head, x + 2, y + HEAD_PT, HEAD_PT, true, false, Color.BLACK));
                page.add(createTextElement(itemNotam.validity, right - 2, y + HEAD_PT, HEAD_PT, false, true, Color.BLACK));
                y += HEAD_PT + 3;

                // NOTAM text - moved to a new page in whole lines.
                int fromLine = 0;
                while (fromLine < lineCount)
                {
                    int toLine = fromLine;
                    // Extends the slice while the next line's bottom, measured from the slice top,
                    // still fits above maxY. toLine is exclusive, so getLineTop(toLine) is the
                    // bottom of the last line taken.
                    while (toLine < lineCount && y + layout.getLineTop(toLine + 1) - layout.getLineTop(fromLine) <= maxY)
                        toLine++;
                    // No line fits here. On a fresh page (y at 48) one line is forced so the loop
                    // always advances even if a single line is taller than the page; otherwise a
                    // new page is started and the same fromLine is retried.
                    if (toLine == fromLine)
                    {
                        if (y <= 48) toLine = fromLine + 1;
                        else { page = new ArrayList<>(); pages.add(page); y = 48; continue; }
                    }
                    PageElement item = new PageElement();
                    item.type = PageElement.LAYOUT;
                    item.layout = layout;
                    item.fromLine = fromLine;
                    item.toLine = toLine;
                    item.x = x + 2;
                    item.y = y;
                    page.add(item);
                    // Advances by the height of the lines drawn, not the whole layout.
                    y += layout.getLineTop(toLine) - layout.getLineTop(fromLine);
                    // Lines are left over, so the rest of this NOTAM continues at the top of a new
                    // page.
                    if (toLine < lineCount)
                    {
                        page = new ArrayList<>();
                        pages.add(page);
                        y = 48;
                    }
                    fromLine = toLine;
                }
                y += ITEM_GAP_PT;
            }
        }

        // Render the pages to PDF pages.
        for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
        {
            Canvas canvas = document.beginPage();
            // The page total is known only now, because every page was laid out before drawing
            // started.
            document.drawPageFrame(canvas, title1, pageIndex + 1, pages.size(), title2, footerLeft);
            for (PageElement item : pages.get(pageIndex))
            {
                switch (item.type)
                {
                case PageElement.LINE:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(0.4f);
                    paint.setColor(COLOR_LINE);
                    canvas.drawLine(item.rect.left, item.rect.top, item.rect.right, item.rect.top, paint);
                    break;
                case PageElement.TITLE:
                    paint.setStyle(Paint.Style.FILL);
                    int r = Color.red(COLOR_BLOCK), g = Color.green(COLOR_BLOCK), b = Color.blue(COLOR_BLOCK);
                    // Blends COLOR_BLOCK 78 % of the way towards white, per channel, as c + (255 -
                    // c) * TITLE_TINT. A channel of 91 becomes 91 + 164 * 0.78 = 218.9, rounded to
                    // 219.
                    paint.setColor(Color.rgb(Math.round((255 - r) * TITLE_TINT + r), Math.round((255 - g) * TITLE_TINT + g), Math.round((255 - b) * TITLE_TINT + b)));
                    canvas.drawRect(item.rect, paint);
                    // Fixed baseline inside the 20 pt title bar.
                    float ty = item.rect.top + 4 + 9.46f;
                    textPaint.setColor(Color.BLACK);
                    textPaint.setTextSize(TEXT_PT * 1.1f);
                    textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(item.text2, item.rect.right - 5, ty, textPaint);
                    // Measured at the subtitle size and before the font change, so the airport
                    // name gets the rest of the width less 20 pt of padding.
                    float junctionWidth = textPaint.measureText(item.text2);
                    textPaint.setTextSize(TITLE_PT);
                    textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    // The name is cut with an ellipsis so it cannot run into the right-aligned
                    // subtitle.
                    canvas.drawText(TextUtils.ellipsize(item.text, textPaint, item.rect.width() - junctionWidth - 20, TextUtils.TruncateAt.END).toString(),
                            item.rect.left + 5, ty, textPaint);
                    break;
                case PageElement.LAYOUT:
                    canvas.save();
                    // The whole layout is shifted up by the top of fromLine, so that line lands at
                    // item.y. The clip then hides the lines before fromLine and from toLine on,
                    // which belong to other pages.
                    canvas.translate(item.x, item.y - item.layout.getLineTop(item.fromLine));
                    canvas.clipRect(0, item.layout.getLineTop(item.fromLine), item.layout.getWidth(), item.layout.getLineTop(item.toLine));
                    item.layout.draw(canvas);
                    canvas.restore();
                    break;
                case PageElement.TEXT:
                    textPaint.setColor(item.color);
                    textPaint.setTextSize(item.size);
                    textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, item.bold ? Typeface.BOLD : Typeface.NORMAL));
                    textPaint.setTextAlign(item.right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(item.text, item.x, item.y, textPaint);
                    break;
                }
            }
            document.finishPage();
        }
    }

    /**
     * Creates a single-line text element. The y value is the baseline, and when right-aligned is
     * set, x is the right edge.
     */
    public static PageElement createTextElement(String pToText, float pToX, float pToBaseline, float pToSize, boolean pToBold, boolean pToRightAligned, int color)
    {
        PageElement item = new PageElement();
        item.type = PageElement.TEXT;
        item.text = pToText;
        item.x = pToX;
        item.y = pToBaseline;
        item.size = pToSize;
        item.bold = pToBold;
        item.right = pToRightAligned;
        item.color = color;
        return item;
    }
}
