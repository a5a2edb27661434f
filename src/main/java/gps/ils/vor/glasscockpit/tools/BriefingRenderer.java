/*
 * Builds and draws the weather charts of the flight briefing PDF. buildBriefing takes the bounding
 * box of the route waypoints plus a margin and opens the forecast through openSampler. It
 * estimates the arrival with estimateArrivalTime, then fills a 24 by 24 grid of rainfall or
 * ceiling values for each chosen kind and time. drawBriefingPages lays the resulting BriefingData
 * out chartsPerPage to a page through drawChart and cellColor. The fetching methods poll with
 * Thread.sleep, so they block the calling thread for seconds. The caller frees the shared map
 * bitmap with recycleBitmaps after drawing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.TimeZone;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.wind.RainIntensityPalette;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;

/**
 * Forecast charts of the flight briefing: rainfall (mm/h) and cloud base (ceiling, ft) over the area
 * of the route at departure and at the estimated arrival, drawn over the installed offline map, plus
 * the estimated arrival time and the surface winds the airport pages use. The forecast comes from the
 * wind forecast grids (WindRepository / WindSampler).
 */
public final class BriefingRenderer
{
    /**
     * Sampling and drawing both use this size: 24 × 24 = 576 cells per chart, each sampled at its
     * cell centre.
     */
    private static final int GRID = 24;                       // forecast cells per chart side
    /**
     * Added on every side of the waypoints' bounding box; buildBriefing converts it to degrees.
     */
    private static final double MARGIN_M = 20000;              // area around the route
    /**
     * Longest wait for a usable manifest in openSampler, polled every POLL_MS.
     */
    private static final long MANIFEST_WAIT_MS = 5000;
    /**
     * Longest wait for the grids of one point in waitForData; buildBriefing stops waiting for a
     * chart's remaining cells after the first timeout.
     */
    private static final long TILE_WAIT_MS = 20000;
    private static final long POLL_MS = 250;
    /**
     * Compared with arrival minus departure; a failed estimate returns 0, which gives a negative
     * difference and so only the departure chart.
     */
    private static final long SECOND_CHART_MIN_MS = 1800000;   // an arrival chart only if 30 min after departure
    /**
     * Top of the chart area in PDF points; the first chart slot starts here.
     */
    private static final float TOP_PT = 48f;
    /**
     * Caption font size, also used as the caption's baseline offset from the top of the chart
     * area.
     */
    private static final float CAPTION_PT = 10f;
    /**
     * Legend font size, also the side of each legend colour square.
     */
    private static final float LEGEND_PT = 7.5f;

    /** One chart: a forecast field over the route area at one time. */
    public static final class Chart
    {
        /**
         * Chooses rainfall in mm/h over ceiling in metres for sampling, colours and legend.
         */
        boolean rainfall;
        long time;
        /**
         * Bounds including the margin; drawChart maps longitude and latitude linearly between
         * them.
         */
        double latFrom, latTo, lonFrom, lonTo;
        float[][] values;                                      // [row from north][column from west], NaN = no data
        /**
         * The same snapshot object for every chart of one briefing.
         */
        MapSnapshot map;
        /**
         * The waypoint arrays are shared by every chart, not copied.
         */
        double[] routeLat, routeLon;
    }

    /**
     * The charts plus the time zone and titles that drawChart uses for captions; filled by
     * buildBriefing.
     */
    public static final class BriefingData
    {
        final ArrayList<Chart> charts = new ArrayList<>();
        TimeZone zone;
        String zoneLabel = "";
        String rainfallTitle = "";
        String cloudBaseTitle = "";

        /** Releases the map bitmaps of the charts once the PDF is written (or building failed). */
        public final void recycleBitmaps()
        {
            for (Chart c : charts)
            {
                if (c.map != null && c.map.bitmap != null)
                {
                    c.map.bitmap.recycle();
                    // All charts hold the same snapshot, so nulling the field after recycling
                    // keeps the next chart from recycling it again.
                    c.map.bitmap = null;
                }
            }
        }
    }

    /** Opens the forecast grids; null when no forecast manifest can be had. */
    private static WindSampler openSampler(Context context)
    {
        WindRepository repo = WindRepository.getInstance(context);
        if (!repo.isRunning())
            repo.start();
        repo.onForegroundChanged(true);
        repo.requestManifestCheck();
        long deadline = AppUtils.getUtcNowMillis() + MANIFEST_WAIT_MS;
        WindManifest manifest = repo.getManifest();
        try {
            // Polls every 250 ms until a manifest exists with problem code 0 or 5 s pass; a
            // manifest still flagged with a problem at the deadline also yields null.
            while ((manifest == null || repo.getManifestProblem() != 0) && AppUtils.getUtcNowMillis() < deadline) {
                Thread.sleep(POLL_MS);
                manifest = repo.getManifest();
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait gives up at once with null, the same result as a
            // timeout.
            return null;
        }
        if (manifest == null || repo.getManifestProblem() != 0)
            return null;
        return new WindSampler(manifest, repo);
    }

    /** Requests the grids of a point and waits for them a bounded time. */
    private static boolean waitForData(WindSampler sampler, double lat, double lon, long time)
    {
        long deadline = AppUtils.getUtcNowMillis() + TILE_WAIT_MS;
        try {
            // ensureData is tried before any network check, so grids already held return true at
            // once even offline; otherwise the loop gives up after 20 s or as soon as the network
            // is unusable.
            while (!sampler.ensureData(lat, lon, time, true)) {
                if (AppUtils.getUtcNowMillis() > deadline || !WindRepository.isNetworkUsable())
                    return false;
                Thread.sleep(POLL_MS);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    /** Estimated arrival (UTC ms) at the last waypoint when leaving at fromTime; 0 when it cannot be computed. */
    public static long estimateArrivalTime(FlightRoute route, Aircraft aircraft, long fromTime, FlightBriefingLog log)
    {
        if (route == null || route.wptList == null || route.wptList.size() < 2)
            return 0;
        // Without an aircraft that has a call sign and a cruise TAS other than -1e6, the reason is
        // logged and 0 returned.
        if (aircraft == null || !Aircraft.hasCallSign(aircraft) || aircraft.cruiseTAS_kt == -1e6f) {
            log.addEntry(new Object[0], 1, R.string.screen_TabWeather, R.string.flightBriefingLog_NoCruiseTas);
            return 0;
        }
        RouteCalculator calculator = new RouteCalculator();
        // Legs are built from the waypoint list first; if that fails, 0 is returned without a log
        // entry, unlike the other failures here.
        if (!calculator.setRouteLegsFromList(route.wptList))
            return 0;
        // Each leg with the wind of its end waypoint, without a global wind.
        calculator.recalculate(RouteCalculator.GLOBAL_WIND_NOT_USED, -1E06, -1E06, -1E06, -1E06,
                NavigationState.convertSpeedBasic(aircraft.cruiseTAS_kt, NavigationState.KNOT, NavigationState.KMH), -1E06, -1E06);
        double hours = calculator.getTotalTimeHours(false, false, false);
        // A total of -1E06 from the calculator is logged as a route that could not be calculated.
        if (hours == -1E06) {
            log.addEntry(new Object[0], 1, R.string.screen_TabWeather, R.string.flightBriefingLog_RouteNotCalculated);
            return 0;
        }
        // Hours become rounded milliseconds; for example, 1.5 h adds 5,400,000 ms to fromTime.
        return fromTime + Math.round(hours * 3600000d);
    }

    /**
     * Surface (10 m) wind at each point and time: {direction true, speed m/s, gust m/s or NaN}, null
     * for a point without forecast.
     */
    public static float[][] fetchSurfaceWinds(Context context, double[] lats, double[] lons, long[] times)
    {
        // One slot per point, all null at first. A point keeps null when the sampler cannot be
        // opened, its grids never arrive or fillWind fails, so callers must check each entry. lons
        // and times must be at least as long as lats.
        float[][] winds = new float[lats.length][];
        WindSampler sampler = openSampler(context);
        if (sampler == null)
            return winds;
        // One buffer is reused for every point; its u, v and gust are copied into a new array
        // before the next fillWind overwrites them.
        float[] uvg = new float[3];
        for (int i = 0; i < lats.length; i++) {
            if (!waitForData(sampler, lats[i], lons[i], times[i]))
                continue;
            if (!sampler.fillWind(lats[i], lons[i], times[i], 0, true, uvg))
                continue;
            // Speed is the length of the (u, v) vector; for example, u 3 and v 4 m/s give 5 m/s.
            // The gust in uvg[2] is passed through as is.
            float speed = (float) Math.hypot(uvg[0], uvg[1]);
            winds[i] = new float[] {WindSampler.windDirection(uvg[0], uvg[1]), speed, uvg[2]};
        }
        return winds;
    }

    /**
     * Samples the selected charts over the route area at departure and, when known and later, at the
     * arrival. Returns null (reason in the log) when there is nothing to draw.
     */
    public static BriefingData buildBriefing(FlightBriefing activity, FlightRoute route, Aircraft aircraft, BriefingPdf pdf,
                                             int chartsPerPage, boolean rainfall, boolean cloudBase, FlightBriefingLog log)
    {
        // Neither kind chosen and fewer than two waypoints are both logged as a route too short.
        if ((!rainfall && !cloudBase) || route == null || route.wptList == null || route.wptList.size() < 2) {
            log.addEntry(new Object[0], 2, R.string.screen_TabWeather, R.string.flightBriefingLog_RouteTooShort);
            return null;
        }
        int n = route.wptList.size();
        double[] lats = new double[n], lons = new double[n];
        // Starting from the opposite extremes lets the first waypoint set both ends of each range.
        double latFrom = 90, latTo = -90, lonFrom = 180, lonTo = -180;
        for (int i = 0; i < n; i++) {
            NavItem item = route.wptList.get(i).navItem;
            lats[i] = item.latitude;
            lons[i] = item.longitude;
            latFrom = Math.min(latFrom, lats[i]);
            latTo = Math.max(latTo, lats[i]);
            lonFrom = Math.min(lonFrom, lons[i]);
            lonTo = Math.max(lonTo, lons[i]);
        }
        double midLat = (latFrom + latTo) / 2;
        // The metre margin becomes degrees of latitude as an arc on the sphere. A degree of
        // longitude shrinks with cos(latitude), so the longitude margin is divided by it. At 60°
        // it is twice the latitude margin, and the 0.1 floor caps the growth at tenfold near the
        // poles.
        double marginLat = Math.toDegrees(MARGIN_M / GeoMath.EARTH_RADIUS);
        double marginLon = marginLat / Math.max(0.1, Math.cos(Math.toRadians(midLat)));
        latFrom -= marginLat;
        latTo += marginLat;
        lonFrom -= marginLon;
        lonTo += marginLon;

        WindSampler sampler = openSampler(activity);
        if (sampler == null) {
            log.addEntry(new Object[] {activity.getString(R.string.screen_TabWeather)}, 2, R.string.screen_TabWeather,
                    R.string.flightBriefingLog_DownloadFailed);
            return null;
        }

        BriefingData data = new BriefingData();
        // Captions use UTC or the device zone, as the route is set to show.
        data.zone = route.showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
        data.zoneLabel = activity.getString(route.showUTC ? R.string.unit_UTC : R.string.unit_LT);
        data.rainfallTitle = activity.getString(R.string.screen_RainfallForecast);
        data.cloudBaseTitle = activity.getString(R.string.briefingChart_CloudBase);

        // A departure time of 0 means now; the arrival estimate may be 0 too, which leaves only
        // the departure chart.
        long departure = route.departureTime == 0 ? AppUtils.getUtcNowMillis() : route.departureTime;
        long arrival = estimateArrivalTime(route, aircraft, departure, log);
        ArrayList<Long> times = new ArrayList<>();
        times.add(departure);
        if (arrival - departure >= SECOND_CHART_MIN_MS)
            times.add(arrival);

        // The snapshot half extents are in metres, measured across at the middle latitude and down
        // along the western edge.
        double halfWidth_m = GeoMath.distance(midLat, lonFrom, midLat, lonTo) / 2;
        double halfHeight_m = GeoMath.distance(latFrom, lonFrom, latTo, lonFrom) / 2;
        String[] errors = new String[1];
        MapSnapshot map = MapSnapshot.createSnapshot(midLat, (lonFrom + lonTo) / 2, halfWidth_m, halfHeight_m,
                activity.getResources().getDisplayMetrics().density, errors);

        boolean anyValue = false;
        // Charts are added rainfall first, then cloud base, each at departure then arrival, and
        // are printed in that order.
        for (int kind = 0; kind < 2; kind++) {
            boolean isRain = kind == 0;
            if ((isRain && !rainfall) || (!isRain && !cloudBase))
                continue;
            for (long time : times) {
                // A stop request discards everything built so far and returns null; it is checked
                // before each chart and each cell.
                if (log.isStopRequested())
                    return null;
                Chart chart = new Chart();
                chart.rainfall = isRain;
                chart.time = time;
                chart.latFrom = latFrom;
                chart.latTo = latTo;
                chart.lonFrom = lonFrom;
                chart.lonTo = lonTo;
                chart.map = map;
                chart.routeLat = lats;
                chart.routeLon = lons;
                chart.values = new float[GRID][GRID];
                // Reset per chart, so each chart may wait up to 20 s on the first cell whose grids
                // are missing.
                boolean waitTiles = true;
                for (int row = 0; row < GRID; row++)
                    for (int col = 0; col < GRID; col++) {
                        if (log.isStopRequested())
                            return null;
                        // Samples are taken at cell centres, row 0 at the north; with a 2°
                        // latitude span each row is 1/12°, and row 0 sits 1/24° below latTo.
                        double lat = latTo - (row + 0.5) * (latTo - latFrom) / GRID;
                        double lon = lonFrom + (col + 0.5) * (lonTo - lonFrom) / GRID;
                        float value = Float.NaN;
                        // After one timed-out cell, the rest of this chart only checks ensureData
                        // without waiting, so an unreachable forecast costs one 20 s wait instead
                        // of up to 576.
                        boolean ready = waitTiles ? waitForData(sampler, lat, lon, time) : sampler.ensureData(lat, lon, time, true);
                        if (!ready)
                            waitTiles = false;
                        if (ready)
                            value = isRain ? sampler.getPrecipitation(lat, lon, time) : sampler.getCeiling(lat, lon, 0, time);
                        chart.values[row][col] = value;
                        // A single sampled value in any chart is enough for the briefing to be
                        // returned.
                        anyValue |= !Float.isNaN(value);
                    }
                data.charts.add(chart);
            }
        }
        if (!anyValue) {
            log.addEntry(new Object[] {activity.getString(R.string.screen_TabWeather)}, 2, R.string.screen_TabWeather,
                    R.string.flightBriefingLog_DownloadFailed);
            return null;
        }
        return data;
    }

    /** Pages the charts take, chartsPerPage on each page. */
    public static int countChartPages(BriefingData data, int chartsPerPage)
    {
        if (data == null || data.charts.isEmpty())
            return 0;
        int perPage = Math.max(1, chartsPerPage);
        // Ceiling division: 4 charts at 3 per page take (4 + 2) / 3 = 2 pages; a chartsPerPage
        // below 1 counts as 1.
        return (data.charts.size() + perPage - 1) / perPage;
    }

    /** Draws the chart pages as the first pages of the weather section of pageCount pages. */
    public static void drawBriefingPages(BriefingPdf pdf, BriefingData data, int chartsPerPage, String title, String subtitle,
                                         int pageCount, String footerLeft, String footerRight)
    {
        int perPage = Math.max(1, chartsPerPage);
        int pages = countChartPages(data, perPage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int page = 0; page < pages; page++) {
            Canvas canvas = pdf.beginPage();
            // Page numbers run from 1 to pages out of pageCount, so the chart pages come first in
            // the numbering.
            pdf.drawPageFrame(canvas, title + " - " + subtitle, page + 1, pageCount, footerLeft, footerRight);
            float bottom = pdf.contentHeight() - 4;
            // The height below TOP_PT is split evenly; with bottom 796 and 2 per page, each slot
            // is 374 pt, and each chart area ends 6 pt above the next slot.
            float slot = (bottom - TOP_PT) / perPage;
            for (int i = 0; i < perPage; i++) {
                int index = page * perPage + i;
                // The last page may hold fewer charts than perPage.
                if (index >= data.charts.size())
                    break;
                RectF area = new RectF(BriefingPdf.MARGIN_PT, TOP_PT + i * slot, pdf.pageWidth - BriefingPdf.MARGIN_PT,
                        TOP_PT + (i + 1) * slot - 6);
                drawChart(canvas, paint, data, data.charts.get(index), area);
            }
            pdf.finishPage();
        }
    }

    private static void drawChart(Canvas canvas, Paint paint, BriefingData data, Chart chart, RectF area)
    {
        // caption
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(CAPTION_PT);
        canvas.drawText((chart.rainfall ? data.rainfallTitle : data.cloudBaseTitle) + "   "
                + AppUtils.formatDateTimeHourMinute(chart.time, data.zone) + " " + data.zoneLabel,
                area.left, area.top + CAPTION_PT, paint);

        // the chart keeps the proportions of the area (east-west scaled by the latitude)
        RectF box = new RectF(area.left, area.top + CAPTION_PT + 4, area.right, area.bottom - LEGEND_PT - 6);
        double midLat = (chart.latFrom + chart.latTo) / 2;
        // Width over height of the area in ground terms; 2° of longitude by 1° of latitude at 60°
        // gives 1.0.
        double aspect = (chart.lonTo - chart.lonFrom) * Math.cos(Math.toRadians(midLat)) / (chart.latTo - chart.latFrom);
        // A box wider than the aspect is narrowed and centred, so 500 by 300 at aspect 1.0 becomes
        // 300 wide starting 100 in. Otherwise the box is shortened from the bottom and keeps its
        // top.
        if (box.width() / box.height() > aspect) {
            float w = (float) (box.height() * aspect);
            box.left += (box.width() - w) / 2;
            box.right = box.left + w;
        } else {
            float h = (float) (box.width() / aspect);
            box.bottom = box.top + h;
        }
        // The whole map bitmap is stretched into the box; a chart whose bitmap is missing or
        // already recycled gets cells and route without a map beneath.
        if (chart.map != null && chart.map.bitmap != null)
            canvas.drawBitmap(chart.map.bitmap, null, box, null);

        // forecast cells
        float cellW = box.width() / GRID, cellH = box.height() / GRID;
        for (int row = 0; row < GRID; row++)
            for (int col = 0; col < GRID; col++) {
                // Cells are drawn in the same row-from-north order they were sampled in, so
                // values[row][col] lands at that cell's place on the map.
                int color = cellColor(chart.rainfall, chart.values[row][col]);
                if (color == 0)
                    continue;
                paint.setColor(color);
                canvas.drawRect(box.left + col * cellW, box.top + row * cellH, box.left + (col + 1) * cellW,
                        box.top + (row + 1) * cellH, paint);
            }

        // route
        Path path = new Path();
        for (int i = 0; i < chart.routeLat.length; i++) {
            // Waypoints use the same linear longitude and latitude scale as the cells, so the
            // route lines up with them.
            float x = box.left + (float) ((chart.routeLon[i] - chart.lonFrom) / (chart.lonTo - chart.lonFrom) * box.width());
            float y = box.top + (float) ((chart.latTo - chart.routeLat[i]) / (chart.latTo - chart.latFrom) * box.height());
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.2f);
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(0.6f);
        paint.setColor(0xFF909090);
        canvas.drawRect(box, paint);

        // legend
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(LEGEND_PT);
        float x = area.left;
        float y = area.bottom - 2;
        // The cloud base steps in feet match the bands of cellColor.
        float[] steps = chart.rainfall ? RainIntensityPalette.THRESHOLDS_MMH : new float[] {500f, 1000f, 3000f};
        // Cloud base swatches sample one foot below each step: 500 gives 499 ft, about 152.1 m,
        // which cellColor turns back into 499 ft and the colour under 500.
        for (float step : steps) {
            // cloud base steps are feet, the cells hold metres
            paint.setColor(cellColor(chart.rainfall, chart.rainfall ? step : (step - 1) * 0.3048f));
            canvas.drawRect(x, y - LEGEND_PT, x + LEGEND_PT, y, paint);
            paint.setColor(Color.BLACK);
            // Whole steps print without a decimal, so 2.0 shows as 2; cloud base labels get a "< "
            // prefix.
            String label = (chart.rainfall ? "" : "< ") + (step == (int) step ? String.valueOf((int) step) : String.valueOf(step));
            canvas.drawText(label, x + LEGEND_PT + 2, y - 1, paint);
            // Each entry advances by the swatch, its gaps and the measured label width, so the
            // unit text follows the last label.
            x += LEGEND_PT + 4 + paint.measureText(label) + 6;
        }
        canvas.drawText(chart.rainfall ? "mm/h" : NavigationState.unitStr_feet, x, y - 1, paint);
    }

    /** Half transparent colour of a forecast cell (mm/h, or ceiling in metres), 0 when nothing is shown. */
    private static int cellColor(boolean rainfall, float value)
    {
        if (Float.isNaN(value))
            return 0;
        int rgb = 0;
        if (rainfall) {
            // The last threshold the value reaches sets the colour; a value below the first leaves
            // 0, and nothing is drawn.
            for (int i = 0; i < RainIntensityPalette.THRESHOLDS_MMH.length; i++)
                if (value >= RainIntensityPalette.THRESHOLDS_MMH[i])
                    rgb = RainIntensityPalette.COLORS[i];
        } else {
            // Metres go back to feet; 3000 ft and above gets no colour, the same as no data.
            float feet = value / 0.3048f;
            if (feet < 500) rgb = 0xC01818;
            else if (feet < 1000) rgb = 0xF8A020;
            else if (feet < 3000) rgb = 0xF8E040;
        }
        // Alpha 0x90 (144 of 255) lets the map show through; 0 stays 0 so drawChart skips the
        // cell.
        return rgb == 0 ? 0 : (0x90000000 | rgb);
    }
}
