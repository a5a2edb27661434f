/*
 * Builds a weather briefing for a flight route and draws it as PDF pages. buildBriefing collects
 * the departure, destination and alternate airports, may download METAR and TAF data, then fills
 * each AirportWeather through fillMetarData and addForecasts, and uses findNearbyAirport to add a
 * substitute station when data are missing. buildPages turns the result into PageElement objects
 * with fixed heights and splits them into pages without separating keepWithNext groups; drawPages
 * then renders those pages in order. drawChart and its helpers draw the ChartData series built by
 * fillMetarData. All formatting reads unit settings from NavigationState and AirDataHelper, so
 * output follows the user's current units.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarListItem;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.adapters.TafAdapter;
import gps.ils.vor.glasscockpit.data.metar_taf.FlightCategory;
import gps.ils.vor.glasscockpit.data.metar_taf.Forecast;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarDecoder;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarQuery;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.SkyCondition;
import gps.ils.vor.glasscockpit.data.metar_taf.TafReport;
import gps.ils.vor.glasscockpit.data.metar_taf.WxIntensityRange;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherTimeline;
import gps.ils.vor.glasscockpit.data.route.FlightRoute;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.views.WeatherChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import geo.NavItem;

/**
 * Holds only static members; the shared BARB drawer and the unit settings read from
 * NavigationState and AirDataHelper are the only state its methods have in common.
 */
public class WeatherBriefing {

	private static final int SECTION = R.string.screen_TabWeather;

	private static final int TAF_HOURS = 24;

	/**
	 * Passed as hoursBeforeNow in the history query of fillMetarData, so charts cover at most this
	 * many hours of reports.
	 */
	private static final int HISTORY_HOURS = 5;                       // pocet hodin historie METAR pre grafy

	/**
	 * Equals 10,800,000 ms and is compared with departure minus now in buildBriefing; a departure
	 * 2 hours ahead (7,200,000) enables METARs, one 4 hours ahead (14,400,000) disables them.
	 */
	private static final long METAR_DEPARTURE_MS = 3 * 60 * 60 * 1000;// METAR sa stahuje len ak odlet je o 3 hodiny a menej

	/**
	 * Used both as the half-size of the search box and as the starting best distance in
	 * findNearbyAirport, so a station is accepted only when calculateDistance returns strictly
	 * less than this value.
	 */
	private static final float NEARBY_RANGE_M = 27774.9f;             // polomer vyhladavania najblizsieho letiska

	private static final float TITLE_TINT = 0.78f;

	/**
	 * Chart height is this fraction of the column width; a 273.5 pt column gives a 164.1 pt chart.
	 */
	private static final float CHART_RATIO = 0.60f;                   // pomer vysky grafu k sirke stlpca
	private static final float AXIS_PT = 6.5f;                        // velkost pisma osi grafu

	private static final float BLOCK_GAP_PT = 14.0f;                  // medzera medzi letiskami

	private static final float TITLE_HEIGHT_PT = 20.0f;               // vyska titulku letiska
	private static final float X_INSET_PT = 10.0f;
	private static final float Y_INSET_PT = 7.0f;                     // vertikalne odsadenie v grafe
	private static final float PAD_PT = 5.0f;
	private static final float GAP_PT = 8.0f;                         // medzera medzi stlpcami
	private static final float TITLE_PT = 11.0f;
	private static final float HEAD_PT = 9.5f;
	private static final float TEXT_PT = 8.5f;                        // textovy obsah (TAF)
	private static final float LABEL_PT = 7.5f;
	private static final float RAW_PT = 7.5f;                         // surovy text TAF
	private static final float BARB_SIZE_PT = 12f;                    // vyska sipu
	private static final float BARB_MIN_SIZE_PT = 6f;                 // minimalna velkost sipu
	/**
	 * drawChart multiplies the on-page gap between the two closest reports by this factor to size
	 * the barbs, keeping neighbouring arrows from touching.
	 */
	private static final float BARB_SPACING_K = 0.72f;                // pomer medzi velkostou sipu a rozstupom

	/**
	 * Colours are ARGB with a full alpha byte so they draw opaque without further masking.
	 */
	private static final int COLOR_FRAME = 0xFF909090;                // okraje blokov a grafu
	private static final int COLOR_GRID = 0xFFD8D8D8;
	private static final int COLOR_DARK = 0xFF202020;
	private static final int COLOR_GREY = 0xFF8A8A8A;
	private static final int COLOR_LABEL = 0xFF606060;
	private static final int COLOR_BLUE = 0xFF1F6FB5;
	private static final int COLOR_BLOCK = 0xFF5B9BD5;
	private static final int COLOR_CLOUD = 0xFF0C1E81;
	private static final int COLOR_PAST = 0xFF909090;                 // uz minula predpoved

	public static final int DEFAULT_MODE = 0;

	/**
	 * One drawer instance serves every wind arrow in every chart, since drawChart is static and
	 * creates no drawer of its own.
	 */
	private static final WindBarbDrawer BARB = new WindBarbDrawer();

	/**
	 * zone is set once in buildBriefing and used for every displayed time; airports holds the
	 * final display order, including substitute stations placed right after the airport they stand
	 * in for.
	 */
	public static class BriefingResult {
		TimeZone zone;                                  // casove pasmo zobrazovanych casov
		final ArrayList<AirportWeather> airports = new ArrayList<>();
	}

	/**
	 * Filled in three stages: addAirportEntry sets identity and position, fillMetarData sets the
	 * metar fields, rows, category and charts, and addForecasts sets the taf fields and forecasts.
	 * hasMetar and hasTaf become true only when their stage finds data, and buildPages adds the
	 * matching sections only for flags that are true. fromId keeps a string resource id that
	 * findNearbyAirport uses as a format string for a substitute's subtitle.
	 */
	public static class AirportWeather {
		int categoryColor;
		ChartData[] charts;
		int fromId;
		boolean hasMetar;
		boolean hasTaf;
		double latitude;
		double longitude;
		String name = "";
		String subtitle = "";
		String icao = "";
		String metarType = "";
		String metarTime = "";
		String metarRaw = "";
		String category = "";
		/**
		 * Each array is a label/value pair of length two; addRow adds a pair only when both parts
		 * are non-empty.
		 */
		final ArrayList<String[]> rows = new ArrayList<>();
		String tafInfo = "";
		String tafRemarks = "";
		String tafRaw = "";
		final ArrayList<ForecastEntry> forecasts = new ArrayList<>();
	}

	/**
	 * Every per-sample array is parallel to times, which runs oldest first; drawChart indexes
	 * topColors, topDirs, topSpeeds and topGusts with the same index as times, so they must have
	 * the same length when present.
	 */
	public static class ChartData {
		ChartSeries left;
		ChartSeries left2;
		ChartSeries right;
		long[] times;
		int[] topColors;                                // kategoria letu
		float[] topDirs;                                // smer vetra
		float[] topGusts;
		float[] topSpeeds;
		/**
		 * The time index is stored as a float and cast back to int when drawn or filtered.
		 */
		final ArrayList<float[]> clouds = new ArrayList<>();   // [casovyIndex, vyska podstavy, pokrytie]
	}

	public static class ChartSeries {
		/**
		 * A series with null values is allowed; drawSeries then draws nothing and the range comes
		 * from other data.
		 */
		float[] values;                                 // hodnoty v case (NaN = chyba)
		String name = "";
		String unit = "";
		int color = COLOR_DARK;
	}

	/**
	 * color stays 0 and category empty when no flight category could be found for the forecast.
	 */
	public static class ForecastEntry {
		int color;
		boolean past;
		String title = "";
		String body = "";
		String category = "";
	}

	/**
	 * height and gapBefore are in points and must be set by the builder before pagination; draw
	 * receives the absolute top y chosen by buildPages.
	 */
	public abstract static class PageElement {
		float gapBefore;
		float height;
		boolean keepWithNext;                           // prvok sa nesmie oddelit od nasledujuceho

		public PageElement(int unused) {
		}

		public abstract void draw(Canvas canvas, float y);
	}

	/**
	 * Each inner list is one page whose elements already carry their final y position.
	 */
	public static class PagedLayout {
		final ArrayList<ArrayList<PlacedElement>> pages = new ArrayList<>();

		public final int getPageCount() {
			return pages.size();
		}
	}

	public static class PlacedElement {
		PageElement element;
		float y;
	}

	/**
	 * Returns an empty string when direction or speed is invalid. The direction value 0.001 marks
	 * variable wind: with speed 0 it reads as calm, otherwise as variable, and in both cases the
	 * number part is added only when speed exceeds 0.1. The variation range is added only when
	 * both ends differ from the -1.0e6f missing marker. Speeds are converted from the WS_MS unit
	 * and rounded, so 7.4 with gust 12.6 gives "7 G13" plus the unit label in a m/s display.
	 */
	public static String formatWind(Context context, float dir, float speed, float gust, float lat, float lon,
			float dirMin, float dirMax) {
		if (NavigationState.isInvalid(dir) || NavigationState.isInvalid(speed))
			return "";

		String s;
		if (dir == 0.001f)                                      // VRB (variabilny)
			s = speed != 0.0f ? context.getString(R.string.metarList_Variable) : context.getString(R.string.metarList_Calm);
		else
			s = formatWindDir(dir, lat, lon);

		// rozsah premennosti smeru
		if (dirMin != -1.0e6f && dirMax != -1.0e6f)
			s += " (" + TafAdapter.formatDirection(TafAdapter.adjustDirection(dirMin, lat, lon, NavigationState.isDirMagnetic)) + " - "
					+ TafAdapter.formatDirection(TafAdapter.adjustDirection(dirMax, lat, lon, NavigationState.isDirMagnetic)) + ")";

		// A speed of 0.1 or less adds no number, so a calm report shows only the calm text.
		if (speed > 0.1f) {
			s += "  " + Math.round(NavigationState.convertWindSpeed(speed, NavigationState.WS_MS));
			if (gust > 0.0f)
				s += " G" + Math.round(NavigationState.convertWindSpeed(gust, NavigationState.WS_MS));
			s += " " + NavigationState.getWindSpeedUnitLabel();
		}
		return s;
	}

	// Nakresli text do zaobleneho obdlznika s farebnym pozadim
	public static float drawTextBadge(Canvas canvas, Paint paint, TextPaint tpaint,
									  String text, int color, float x, float cy) {
		// Returns the badge width plus 5 points so a caller can place the next badge after it;
		// empty text returns 0 and draws nothing, consuming no space.
		float h = LABEL_PT;
		if (AppUtils.isNullOrEmpty(text))
			return 0;
		setupPaint(tpaint, h, true, Color.BLACK, Paint.Align.CENTER);
		float hPad = 4.0f;
		float w = tpaint.measureText(text) + 2 * hPad;
		// The rectangle surrounds the text baseline cy: with h = 7.5 it spans from cy - 8.5 to cy
		// + 2.5.
		RectF r = new RectF(x, cy - h - 1.0f, x + w, cy + h / 3.0f);

		// vyplnenie
		color = color | 0xFF000000;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRoundRect(r, h / 3, h / 3, paint);

		// ram
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		paint.setColor(COLOR_DARK);
		canvas.drawRoundRect(r, h / 3, h / 3, paint);

		// Text: biely na tmavom pozadi, cierny na svetlom
		double intensity = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		tpaint.setColor((intensity > 140) ? Color.BLACK : Color.WHITE);
		canvas.drawText(text, r.centerX(), cy, tpaint);

		return w + 5.0f;
	}

	/**
	 * Draws the frame, computes the plot area, then title, ticks, grid, time axis, Y axes, curves,
	 * cloud markers and the top row of category dots and wind barbs. Requires data.times to be
	 * non-empty and data.left to be set; when topDirs is set, topSpeeds and topGusts must be too,
	 * since they are indexed together. The same paint and tpaint are reconfigured before each
	 * drawing step.
	 */
	public static void drawChart(Canvas canvas, Paint paint, TextPaint tpaint, ChartData data, RectF box,
			TimeZone zone) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.6f);
		paint.setColor(COLOR_FRAME);
		canvas.drawRect(box, paint);

		boolean hasRight = (data.right != null);
		boolean showConv = (data.topColors != null) || (data.topDirs != null);
		// Extra right margin leaves room for the right axis tick labels.
		float rightMargin = (hasRight ? 28.0f : 10.0f);          // kvoli pravej osi

		float barbSize = 0;
		// Barb size is fitted to the smallest time gap between consecutive reports that have a
		// speed, so closely spaced reports get smaller arrows.
		if (data.topDirs != null) {
			float availableW = box.width() - 30.0f - rightMargin;
			long totalDur = data.times[data.times.length - 1] - data.times[0];

			// najmensi casovy rozostup medzi sipmi (NaN sa nezratava)
			long minDur = Long.MAX_VALUE;
			long startT = -1;
			for (int i = 0; i < data.times.length; i++) {
				if (Float.isNaN(data.topSpeeds[i]))
					continue;
				// The first valid report only sets startT, and equal timestamps are ignored so a
				// zero gap cannot shrink the barbs.
				if (startT >= 0 && data.times[i] > startT)
					minDur = Math.min(minDur, data.times[i] - startT);
				startT = data.times[i];
			}

			barbSize = BARB_SIZE_PT;
			// Example: with availableW 200, totalDur 5 h and minDur 30 min, 180 * 0.1 * 0.72 =
			// 12.96, capped to 12; with minDur 10 min the result 4.32 is raised to 6. With a
			// single valid report minDur stays at its maximum and the full size is kept.
			if (totalDur > 0 && minDur != Long.MAX_VALUE)
				barbSize = Math.max(BARB_MIN_SIZE_PT,
						Math.min(BARB_SIZE_PT, (availableW - 20.0f) * minDur / totalDur * BARB_SPACING_K));
		}

		// The top offset reserves 17 points for the title plus either the barb row, an 11-point
		// row for category dots, or 4 points when the chart has neither.
		RectF area = new RectF(box.left + 30.0f,             	// sirka popisov osi Y
				box.top + 17.0f + (data.topDirs != null ? 5.0f + barbSize : (showConv ? 11.0f : 4.0f)),
				box.right - rightMargin,
				box.bottom - 16.0f);            			// dole miesto pre os X

		// nazov grafu - lava a prava (alebo druha lava) hodnota
		ChartSeries most = hasRight ? data.right : data.left2;
		String sdd = (most != null) ? "  &  " : "";
		setupPaint(tpaint, TEXT_PT, true, Color.BLACK, Paint.Align.LEFT);
		float lenLeft = tpaint.measureText(data.left.name);
		float len2 = (most != null) ? tpaint.measureText(most.name) : 0.0f;
		float titleLen = tpaint.measureText(sdd) + lenLeft + len2;
		// The title is centred by measuring all three parts in the bold text size first.
		float x = box.centerX() - titleLen / 2.0f;                  // zaciatok textu
		float yText = box.top + 4.0f + 7.31f;
		tpaint.setColor(data.left.color);
		canvas.drawText(data.left.name, x, yText, tpaint);
		x += tpaint.measureText(data.left.name);
		if (most != null) {
			tpaint.setColor(COLOR_LABEL);
			canvas.drawText(sdd, x, yText, tpaint);				// oddelovac
			x += tpaint.measureText(sdd);
			tpaint.setColor(most.color);
			canvas.drawText(most.name, x, yText, tpaint);
		}

		long tMin = data.times[0];
		long tMax = data.times[data.times.length - 1];
		// A chart with one report, or all at one time, is widened by 30 minutes on each side so
		// timeToX never divides by zero and the point sits in the middle.
		if (tMax <= tMin) {
			tMin -= 30 * 60 * 1000;
			tMax += 30 * 60 * 1000;
		}

		// Ranges start inverted so that with no finite values niceTicks sees min > max and returns
		// null.
		float[] rangeLeft = {Float.MAX_VALUE, -Float.MAX_VALUE};
		float[] rangeRight = {Float.MAX_VALUE, -Float.MAX_VALUE};
		updateRange(rangeLeft, data.left.values);
		if (data.left2 != null)
			updateRange(rangeLeft, data.left2.values);
		// Cloud bases share the left axis; in the cloud chart the left series has no values, so
		// its range comes only from these entries.
		for (float[] cloudEntry : data.clouds) {
			rangeLeft[0] = Math.min(rangeLeft[0], cloudEntry[1]);
			rangeLeft[1] = Math.max(rangeLeft[1], cloudEntry[1]);
		}
		if (hasRight)
			updateRange(rangeRight, data.right.values);

		float[] leftTics = niceTicks(rangeLeft);
		float[] rightTics = hasRight ? niceTicks(rangeRight) : null;

		// vodorovna mriezka
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.4f);
		paint.setColor(COLOR_GRID);
		int nGrid = (leftTics != null) ? leftTics.length : ((rightTics != null) ? rightTics.length : 0);
		for (int i = 0; i < nGrid; i++) {
			float yGrid = area.bottom - Y_INSET_PT - (area.height() - 2f * Y_INSET_PT) * i / Math.max(1, nGrid - 1);
			canvas.drawLine(area.left, yGrid, area.right, yGrid, paint);
		}

		// os X v case - krok cele hodiny, najviac okolo 5 znaciek
		long hours = Math.max(1, (long) Math.ceil((tMax - tMin) / 3600000.0 / 5.0)) * 3600000L;
		Calendar cal = Calendar.getInstance(zone);
		setupPaint(tpaint, AXIS_PT, false, COLOR_LABEL, Paint.Align.CENTER);
		// Ticks fall on multiples of the step counted from the epoch in UTC, so with a 3-hour step
		// in a UTC+1 zone labels read 01:00, 04:00 and so on, and a tMin lying exactly on a
		// multiple gets no tick of its own.
		for (long tick = tMin - tMin % hours + hours; tick <= tMax; tick += hours) {
			x = timeToX(tick, tMin, tMax, area);
			// The vertical lines reuse the grid colour and width still set on paint.
			canvas.drawLine(x, area.top, x, area.bottom, paint);
			cal.setTimeInMillis(tick);
			canvas.drawText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)),
					x, area.bottom + AXIS_PT + 4.5f, tpaint);
		}

		// ram plochy a osi Y
		paint.setColor(COLOR_FRAME);
		paint.setStrokeWidth(0.6f);
		canvas.drawRect(area, paint);
		// Each axis prints its unit on the title baseline, outside the plot on its own side, in
		// the series colour.
		drawAxis(canvas, tpaint, leftTics, area, area.left - 3.0f, Paint.Align.RIGHT, data.left.color, data.left.unit, yText);
		if (hasRight)
			drawAxis(canvas, tpaint, rightTics, area, area.right + 3.0f, Paint.Align.LEFT, data.right.color, data.right.unit, yText);

		// krivky
		if (data.left2 != null)
			drawSeries(canvas, paint, data, data.left2, leftTics, area, tMin, tMax);
		if (hasRight)
			drawSeries(canvas, paint, data, data.right, rightTics, area, tMin, tMax);
		drawSeries(canvas, paint, data, data.left, leftTics, area, tMin, tMax);

		// podstavy oblacnosti
		if (leftTics != null) {
			for (float[] cloudEntry : data.clouds) {
				float xc = timeToX(data.times[(int) cloudEntry[0]], tMin, tMax, area);
				float yc = valueToY(cloudEntry[1], leftTics, area);
				RectF rect = new RectF(xc - 3.0f, yc - 3.0f, xc + 3.0f, yc + 3.0f);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.WHITE);
				canvas.drawOval(rect, paint);
				paint.setColor(data.left.color);
				// The sweep starts at the top and runs clockwise: FEW fills 90 degrees, BKN 270,
				// OVC a full circle.
				canvas.drawArc(rect, -90, cloudEntry[2] * 360.0f, true, paint); // klin pokrytia oblacnosti
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(0.7f);
				canvas.drawOval(rect, paint);
			}
		}

		// horny riadok - kategorie letu a sipy vetra
		float yTop = area.top - 6.0f;
		// Each report gets its category dot at a fixed height above the plot and its barb centred
		// in the reserved row above it; a zero colour means no dot.
		for (int i = 0; i < data.times.length; i++) {
			float x2 = timeToX(data.times[i], tMin, tMax, area);
			if (data.topColors != null && data.topColors[i] != 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(data.topColors[i]);
				canvas.drawCircle(x2, yTop, 2.6f, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(0.5f);
				paint.setColor(COLOR_DARK);
				canvas.drawCircle(x2, yTop, 2.6f, paint);
			}
			if (data.topDirs != null && !Float.isNaN(data.topSpeeds[i])) {
				boolean missingDir = Float.isNaN(data.topDirs[i]);
				float yBarb = area.top - 3.0f - barbSize / 2.0f;
				// A missing direction draws the arrow with zero direction and speed; -1.0e6f tells
				// the drawer there is no gust.
				BARB.drawWindArrow(canvas, x2, yBarb, barbSize,
						missingDir ? 0.0f : data.topDirs[i], missingDir ? 0.0f : data.topSpeeds[i],
						!missingDir && !Float.isNaN(data.topGusts[i]) ? data.topGusts[i] : -1.0e6f);
			}
		}
	}

	/**
	 * Skips null items, items without an ICAO code and codes already listed. The airport and its
	 * code are added to result.airports and ids together, so index i of ids always names index i
	 * of the airports list, which buildBriefing relies on. titleRole becomes the subtitle text,
	 * while subtitleRole is kept in fromId for a later substitute station.
	 */
	public static void addAirportEntry(Context ctx, BriefingResult result, ArrayList<String> ids, NavItem navItem,
										int titleRole, int subtitleRole) {
		if (navItem == null || AppUtils.isNullOrEmpty(navItem.icao) || ids.contains(navItem.icao))
			return;
		AirportWeather airport = new AirportWeather();
		airport.name = AppUtils.isNullOrEmpty(navItem.name) ? navItem.icao : navItem.name;
		airport.icao = navItem.icao;
		airport.subtitle = ctx.getString(titleRole);
		airport.latitude = navItem.latitude;
		airport.longitude = navItem.longitude;
		airport.fromId = subtitleRole;
		result.airports.add(airport);
		ids.add(navItem.icao);
	}

	public static void addRow(AirportWeather airport, String label, String value) {
		if (!AppUtils.isNullOrEmpty(label) && !AppUtils.isNullOrEmpty(value))
			airport.rows.add(new String[]{label, value});
	}

	/**
	 * Unit 0 truncates feet; unit 1 converts to metres rounded to tens, e.g. 2500 ft gives 762 m,
	 * round(76.2) = 76, shown as 760. Any other unit returns an empty string.
	 */
	public static String formatAltitude(float feet) {
		switch (NavigationState.getAltUnit()) {
			case 0: return (int) feet + " " + NavigationState.getCurrentAltUnitLabel();
			case 1: return (Math.round(feet * 0.3048f / 10.0f) * 10) + " " + NavigationState.getCurrentAltUnitLabel();
			default: return "";
		}
	}

	/**
	 * Parts are joined with a spaced bar, and empty parts are dropped so no double separators
	 * appear.
	 */
	public static void appendPart(StringBuilder sb, String part) {
		if (AppUtils.isNullOrEmpty(part))
			return;
		if (sb.length() > 0)
			sb.append("   |   ");
		sb.append(part);
	}

	/**
	 * Decimals depend on the tick step: a step of 1 or more prints integers, 0.1 or more one
	 * decimal, smaller steps two. niceTicks returns at least two ticks when it returns an array,
	 * so reading ticks[1] is within bounds.
	 */
	public static void drawAxis(Canvas canvas, TextPaint tpaint, float[] ticks, RectF plot,
			float xText, Paint.Align align, int color, String unit, float y) {
		setupPaint(tpaint, AXIS_PT, false, color, align);
		canvas.drawText(unit, xText, y, tpaint);                     			// jednotka osi
		if (ticks == null)
			return;
		float step = ticks[1] - ticks[0];
		for (float val : ticks) {
			String s;
			if (step >= 1.0f)
				s = String.valueOf(Math.round(val));
			else
				s = String.format((step >= 0.1f) ? "%.1f" : "%.2f", val);
			// Lowering the baseline by about a third of the text size centres the label on its
			// grid line.
			canvas.drawText(s, xText, valueToY(val, ticks, plot) + AXIS_PT * 0.36f, tpaint);
		}
	}

	/**
	 * Layers without a cover code are skipped; base and type are added only when present, giving
	 * for example "BKN" plus the formatted base, then ",  OVC" plus its base and a type such as
	 * CB.
	 */
	public static String formatClouds(SkyCondition[] sky) {
		if (sky == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (SkyCondition sc : sky) {
			if (sc == null || AppUtils.isNullOrEmpty(sc.skyCover))
				continue;
			if (sb.length() > 0)
				sb.append(",  ");
			sb.append(sc.skyCover.toUpperCase());
			if (sc.cloudBase_ft != -1.0e6f)
				sb.append(" ").append(formatAltitude(sc.cloudBase_ft));
			if (!AppUtils.isNullOrEmpty(sc.cloudType))
				sb.append(" ").append(sc.cloudType);
		}
		return sb.toString();
	}

	/**
	 * Returns null when the route has no waypoints, when no airport has an ICAO code, when no
	 * airport ends up with data, or when anything throws, in which case the exception is logged.
	 * METARs are used only when departure is within METAR_DEPARTURE_MS; TAFs are always looked up
	 * in the database.
	 */
	public static BriefingResult buildBriefing(FlightBriefing activity, FlightRoute route, FlightBriefingLog log) {
		try {
			if (route.wptList == null || route.wptList.isEmpty())
				return null;

			BriefingResult result = new BriefingResult();
			// Every time in the briefing uses this zone, and suffix labels them as UTC or local.
			result.zone = route.showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
			String suffix = activity.getString(route.showUTC ? R.string.unit_UTC : R.string.unit_LT);

			// zoznam letisk: odlet, ciel, alternativy
			ArrayList<String> ids = new ArrayList<>();
			addAirportEntry(activity, result, ids, route.wptList.get(0).navItem,
					R.string.flightBriefing_FreqDeparture, R.string.flightBriefing_WxFromDeparture);
			addAirportEntry(activity, result, ids, route.wptList.get(route.wptList.size() - 1).navItem,
					R.string.flightBriefing_FreqDestination, R.string.flightBriefing_WxFromDestination);
			if (route.altnAirports != null) {
				for (NavItem alt : route.altnAirports)
					addAirportEntry(activity, result, ids, alt, R.string.flightBriefing_FreqAlternate,
							R.string.flightBriefing_WxFromAlternate);
			}
			if (result.airports.isEmpty())
				return null;

			// Download METAR/TAF podla dostupnosti a casu odletu
			long now = AppUtils.getUtcNowMillis();
			// A departure time of 0 means now, so METARs are always used for an undated route; a
			// departure already past also gives a non-positive difference.
			long departure = route.departureTime == 0L ? now : route.departureTime;
			boolean downloadMetar = (departure - now <= METAR_DEPARTURE_MS);

			boolean metarsOk = false;
			boolean tafsOk = false;
			if (WindRepository.isNetworkUsable()) {
				// These flags are true only when the network is usable and the fetch returned a
				// non-zero code; they are used solely for the failure log at the end.
				metarsOk = downloadMetar && MetarTafHelper.fetchMetarsByIds(ids).getCode().intValue() != 0;
				tafsOk = MetarTafHelper.fetchTafsByIds(ids).getCode().intValue() != 0;
			}

			// kategorie letu podla viditelnosti a podstav oblacnosti
			WeatherColorRules rules = new WeatherColorRules(activity);
			int scheme = rules.getColorScheme();
			ArrayList<FlightCategory> flightCategories = new ArrayList<>();
			WeatherColorRules.applyScheme(flightCategories, scheme);

			MetarDecoder decoder = new MetarDecoder();
			// The list is rebuilt so airports without data are dropped and each substitute station
			// is inserted right after the airport it replaces.
			ArrayList<AirportWeather> airports = new ArrayList<>(result.airports);
			result.airports.clear();
			HashSet<String> shown = new HashSet<>();
			for (int i = 0; i < airports.size(); i++) {
				AirportWeather airport = airports.get(i);
				// Valid because addAirportEntry adds to ids and result.airports in the same step.
				String icao = ids.get(i);
				// shown holds upper-case codes, so an airport already added as another airport's
				// substitute is not listed twice.
				if (shown.contains(icao.toUpperCase()))
					continue;

				if (downloadMetar)
					fillMetarData(activity, airport, icao, rules, flightCategories, decoder, result.zone, suffix);

				TafReport taf = MetarTafDatabase.getLatestTaf(icao);
				// A TAF is used only while still valid and only when it holds at least one
				// forecast.
				if (taf != null && taf.validTo > now && !taf.forecastList.isEmpty())
					addForecasts(activity, airport, taf, rules, flightCategories, decoder, result.zone, suffix, now);

				if (airport.hasMetar || airport.hasTaf) {
					result.airports.add(airport);
					shown.add(icao.toUpperCase());
				}

				// pre chybajuce udaje sa hlada najblizsie letisko
				boolean needMetar = downloadMetar && !airport.hasMetar;
				boolean needTaf = !airport.hasTaf;
				AirportWeather nearby = (needMetar || !airport.hasTaf)
						? findNearbyAirport(activity, airport, icao, shown, needMetar, needTaf, rules, flightCategories,
							decoder, result.zone, suffix, now, log)
						: null;
				if (nearby != null) {
					result.airports.add(nearby);
					shown.add(nearby.icao.toUpperCase());

					String wxType = nearby.hasMetar && nearby.hasTaf ? "METAR / TAF" :
							(nearby.hasMetar ? "METAR" : "TAF");

					// The log names the airport, which reports the substitute supplies and the
					// substitute's name.
					log.addEntry(new Object[]{airport.name, wxType, nearby.name}, 1, R.string.screen_TabWeather,
							R.string.flightBriefingLog_WxFromNearby);
				}
				else if (!airport.hasMetar && !airport.hasTaf)
					log.addEntry(new Object[]{airport.name}, 1, R.string.screen_TabWeather,
							R.string.flightBriefingLog_NoAirportWx);
			}

			// Log neuspesneho stiahnutia METARu a TAFu
			boolean anyMetar = false;
			boolean anyTaf = false;
			for (AirportWeather airport : result.airports) {
				anyMetar |= airport.hasMetar;
				anyTaf |= airport.hasTaf;
			}
			if (metarsOk && !anyMetar)
				log.addEntry(new Object[]{"METAR"}, 2, R.string.screen_TabWeather, R.string.flightBriefingLog_DownloadFailed);
			if (tafsOk && !anyTaf)
				log.addEntry(new Object[]{"TAF"}, 2, R.string.screen_TabWeather, R.string.flightBriefingLog_DownloadFailed);

			return result.airports.isEmpty() ? null : result;
		}
		catch (Throwable ex) {
			log.logException(R.string.screen_TabWeather, ex);
			return null;
		}
	}

	// dekodovany text hlasenia bez HTML, riadky oddelene ";"
	public static String htmlToText(Context ctx, MetarDecoder decoder, String rawReport) {
		if (AppUtils.isNullOrEmpty(rawReport))
			return "";
		try {
			String html = decoder.decodeToText(ctx, rawReport);
			if (AppUtils.isNullOrEmpty(html))
				return "";
			html = html.replace("\n", "<br>");
			String text = Html.fromHtml(html).toString();
			return text.replace("\n", ";  ").trim();
		}
		catch (Exception ex) {
			return "";
		}
	}

	/**
	 * The direction is turned to magnetic or kept true according to the global setting, and the
	 * matching unit string follows the degree sign.
	 */
	public static String formatWindDir(float dirTrue, float lat, float lon) {
		StringBuilder sb = new StringBuilder();
		float dir = TafAdapter.adjustDirection(dirTrue, lat, lon, NavigationState.isDirMagnetic);
		sb.append(TafAdapter.formatDirection(dir)).append("\u00B0 ").append(NavigationState.isDirMagnetic ? NavigationState.unitStr_dir_mag : NavigationState.unitStr_dir_true);
		return sb.toString();
	}

	/**
	 * Reports with NaN values are skipped, and the line joins the remaining points directly across
	 * any gap; a dot marks each real report. Nothing is drawn when the values or ticks are
	 * missing.
	 */
	public static void drawSeries(Canvas canvas, Paint paint, ChartData data, ChartSeries series, float[] ticks,
			RectF area, long t0, long t1) {
		if (series.values == null || ticks == null)
			return;
		Path path = new Path();
		boolean first = true;
		for (int i = 0; i < series.values.length; i++) {
			if (Float.isNaN(series.values[i]))
				continue;
			float x = timeToX(data.times[i], t0, t1, area);
			float y = valueToY(series.values[i], ticks, area);
			if (first)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
			first = false;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.2f);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(series.color);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < series.values.length; i++) {
			if (Float.isNaN(series.values[i]))
				continue;
			float xf = timeToX(data.times[i], t0, t1, area);
			float yf = valueToY(series.values[i], ticks, area);
			canvas.drawCircle(xf, yf, 1.6f, paint);
		}
	}

	/**
	 * Widens range in place, ignoring NaN, so several series can be folded into one axis.
	 */
	public static void updateRange(float[] range, float[] arr) {
		if (arr == null)
			return;
		for (float v : arr) {
			if (Float.isNaN(v))
				continue;
			range[0] = Math.min(range[0], v);
			range[1] = Math.max(range[1], v);
		}
	}

	/**
	 * Sets hasTaf, builds the issue and validity header, then one ForecastEntry per forecast in
	 * TAF order. setInitialWeatherIndicator runs on the report before the loop so each forecast is
	 * read after it.
	 */
	public static void addForecasts(Context ctx, AirportWeather airport, TafReport taf,
			WeatherColorRules rules, ArrayList<FlightCategory> flightCategories,
			MetarDecoder decoder, TimeZone zone, String suffix, long now) {
		airport.hasTaf = true;

		StringBuilder sb = new StringBuilder();
		sb.append(ctx.getString(R.string.Taf_Issued)).append(" ")
				.append(AppUtils.formatDateTimeHourMinute(taf.issueTime, zone))
				.append(" ").append(suffix)
				.append("     ").append(ctx.getString(R.string.Taf_ValidFrom)).append(" ")
				.append(AppUtils.formatDateTimeHourMinute(taf.validFrom, zone)).append("     ");
		sb.append(ctx.getString(R.string.Taf_ValidTo)).append(" ")
				.append(AppUtils.formatDateTimeHourMinute(taf.validTo, zone))
				.append(" ").append(suffix);
		airport.tafInfo = sb.toString();
		airport.tafRemarks = (taf.remarks == null) ? "" : taf.remarks.trim();
		airport.tafRaw = (taf.raw == null) ? "" : taf.raw.trim();

		taf.setInitialWeatherIndicator();

		for (int i = 0; i < taf.forecastList.size(); i++) {
			Forecast fc = taf.forecastList.get(i);
			ForecastEntry entry = new ForecastEntry();
			// A forecast counts as past only once now is after its end, and buildPages then prints
			// it grey.
			entry.past = (now > fc.timeTo);

			// Example: probability 30 with TEMPO gives "PROB30 TEMPO" followed by the start and
			// the end from getChangeEnd; an FM group is shown as "FROM". Probabilities outside
			// 1..100 are not shown.
			String title = (fc.probability > 0 && fc.probability <= 100) ? ("PROB" + fc.probability + " ") : "";
			title += (fc.changeIndicator.equalsIgnoreCase("FM") ? "FROM" : fc.changeIndicator);
			title = title.trim();
			title += "   " + AppUtils.formatDateTimeHourMinute(fc.timeFrom, zone)
					+ " - " + AppUtils.formatDateTimeHourMinute(WeatherTimeline.getChangeEnd(taf, fc), zone) + " " + suffix;
			entry.title = title.trim();

			// zmenova skupina bez viditelnosti alebo oblacnosti preberie hodnoty z poslednej zakladnej skupiny
			float viz = fc.visibility;
			SkyCondition[] sky = fc.skyConditionArr;
			if (!Forecast.isTrendIndicator(fc.changeIndicator) &&
					(fc.visibility == -1.0e6f || fc.skyConditionsNum <= 0)) {
				Forecast base = null;
				for (int j = i - 1; j >= 0 && base == null; j--) {
					if (Forecast.isTrendIndicator(taf.forecastList.get(j).changeIndicator))
						base = taf.forecastList.get(j);
				}
				if (base == null)
					viz = -1.0e6f;
				else {
					if (fc.visibility == -1.0e6f)
						viz = base.visibility;
					// Sky is taken from the earlier forecast only when hasSkyCover is false, even
					// when the visibility was inherited.
					if (!fc.hasSkyCover())
						sky = base.skyConditionArr;
				}
			}

			// A category is chosen only with known visibility and a sky array, and the index is
			// bounds-checked against the category list.
			int categoryIdx = (viz != -1.0e6f && sky != null)
					? rules.findRuleIndex(viz, sky, fc.verticalVisibility) : -1;
			if (categoryIdx >= 0 && categoryIdx < flightCategories.size()) {
				entry.category = flightCategories.get(categoryIdx).name;
				entry.color = flightCategories.get(categoryIdx).getColor();
			}

			// The body lists only the forecast's own values; inherited visibility and clouds
			// affect the category alone.
			StringBuilder body = new StringBuilder();
			if (!NavigationState.isInvalid(fc.visibility))
				appendPart(body, ctx.getString(R.string.term_Visibility) + " " + formatVisibility(fc.visibility));
			appendPart(body, formatWind(ctx, fc.windDir, fc.windSpeed, fc.windGustSpeed, taf.latitude, taf.longitude, -1.0e6f, -1.0e6f));
			appendPart(body, formatClouds(fc.skyConditionArr));
			if (!AppUtils.isNullOrEmpty(fc.wxString)) {
				String decoded = htmlToText(ctx, decoder, fc.wxString);
				appendPart(body, AppUtils.isNullOrEmpty(decoded) ? fc.wxString : decoded);
			}

			String windShear = "";

			float lat = taf.latitude;
			float lon = taf.longitude;
			// The shear text adds height, direction and speed only where each is present, with a
			// slash between direction and speed, e.g. height AGL, then 270 degrees, then " / 40"
			// and the speed unit.
			if (fc.windShearAgl != -1.0e6f || fc.windShearDir != -1.0e6f || fc.windShearSpeed != -1.0e6f) {
				windShear = ctx.getString(R.string.term_WindShear);
				if (fc.windShearAgl != -1.0e6f)
					windShear += " " + formatAltitude(fc.windShearAgl) + " " + ctx.getString(R.string.unit_AGL);
				if (fc.windShearDir != -1.0e6f)
					windShear += "  " + formatWindDir(fc.windShearDir, lat, lon);
				if (fc.windShearSpeed != -1.0e6f)
					windShear += (fc.windShearDir != -1.0e6f ? " / " : " ") + Math.round(NavigationState.convertWindSpeed(fc.windShearSpeed, NavigationState.WS_MS)) + " " + NavigationState.getWindSpeedUnitLabel();
			}
			appendPart(body, windShear);
			// Turbulence and icing each give one part, or nothing when the forecast lists none.
			appendPart(body, formatHazards(ctx, R.string.Taf_Turbulence, fc.turbulenceArr, fc.turbulenceNum));
			appendPart(body, formatHazards(ctx, R.string.Taf_Icing, fc.icingArr, fc.icingNum));
			if (fc.qnh != -1.0e6f)
				appendPart(body, ctx.getString(R.string.term_QNH) + " " + AirDataHelper.formatPressure(fc.qnh, AirDataHelper.mPressureUnit, true));
			entry.body = body.toString();

			airport.forecasts.add(entry);
		}
	}

	// Najblizsie letisko s METAR alebo TAF v okruhu NEARBY_RANGE_M
	public static AirportWeather findNearbyAirport(Context ctx, AirportWeather airport, String excludedIcao,
													HashSet<String> shown, boolean needMetar, boolean needTaf,
													WeatherColorRules rules, ArrayList<FlightCategory> flightCategories,
													MetarDecoder decoder, TimeZone zone, String suffix, long now, FlightBriefingLog log) {
		try {
			BoundingBox area = BoundingBox.fromCenter((float) airport.latitude, (float) airport.longitude, NEARBY_RANGE_M);
			if (area == null)
				return null;

			if (WindRepository.isNetworkUsable()) {
				if (needMetar)
					MetarTafHelper.fetchMetarsByRange(area, 5);
				if (needTaf)
					MetarTafHelper.fetchTafsByRange(area);
			}

			// metar
			String icao = null;
			String name = "";
			double bestLat = 0.0;
			double bestLon = 0.0;
			// Starting at the search radius means a station exactly at or beyond it is never
			// chosen.
			double bestDist = NEARBY_RANGE_M;
			if (needMetar) {
				MetarQuery query = new MetarQuery();
				query.type = 6;
				query.coordArea = area;
				ArrayList<Metar> metars = new ArrayList<>();
				if (MetarTafDatabase.fillMetars(ctx, query, metars, true)) {
					for (Metar metar : metars) {
						if (metar.icao != null && !metar.icao.equalsIgnoreCase(excludedIcao)
								&& !shown.contains(metar.icao.toUpperCase())
								&& metar.metarType != -1 && now - metar.observationTime <= 5 * 3600000L) {
							double dist = NavigationState.calculateDistance(airport.latitude, airport.longitude, metar.latitude, metar.longitude);
							if (dist < bestDist) {
								bestDist = dist;
								icao = metar.icao;
								name = metar.airportName;
								bestLat = metar.latitude;
								bestLon = metar.longitude;
							}
						}
					}
				}
			}
			// Because TAF candidates are searched only when no METAR station was found, a METAR
			// station that also has a TAF gets both parts.
			if (icao == null && needTaf) {								// TAF
				ArrayList<TafReport> tafs = new ArrayList<>();
				if (MetarTafDatabase.loadTafsInArea(area, tafs)) {
					for (TafReport taf : tafs) {
						if (taf.icao != null && !taf.icao.equalsIgnoreCase(excludedIcao)
								&& !shown.contains(taf.icao.toUpperCase()) && taf.validTo > now) {
							double dist = NavigationState.calculateDistance(airport.latitude, airport.longitude, taf.latitude, taf.longitude);
							if (dist < bestDist) {
								bestDist = dist;
								icao = taf.icao;
								name = taf.airportName;
								bestLat = taf.latitude;
								bestLon = taf.longitude;
							}
						}
					}
				}
			}
			if (icao == null)
				return null;

			AirportWeather nearest = new AirportWeather();
			if (needMetar)
				fillMetarData(ctx, nearest, icao, rules, flightCategories, decoder, zone, suffix);
			if (needTaf) {
				TafReport taf = MetarTafDatabase.getLatestTaf(icao);
				if (taf != null && taf.validTo > now && !taf.forecastList.isEmpty()) {
					addForecasts(ctx, nearest, taf, rules, flightCategories, decoder, zone, suffix, now);
					if (AppUtils.isNullOrEmpty(name))
						name = taf.airportName;
				}
			}

			if (!nearest.hasMetar && !nearest.hasTaf)
				return null;

			nearest.icao = icao;
			// The display name is the code, followed by the airport name when one is known.
			nearest.name = icao + (AppUtils.isNullOrEmpty(name) ? "" : "  " + name);

			// The subtitle uses the format id kept from the original airport with the distance and
			// the compass direction from it to the substitute; 12,000 m becomes 12 km, then
			// converted to the display unit.
			float dirTheta = (float) NavigationState.calculateBearing(airport.latitude, airport.longitude, bestLat, bestLon);

			String distText = Math.round(NavigationState.convertToCurrentDistance(bestDist / 1000.0, NavigationState.KM)) + " " + NavigationState.getCurrentDistUnitLabel();
			nearest.subtitle = ctx.getString(airport.fromId, distText, NavigationState.getCompassDirection(NavigationState.normalizeCourse(dirTheta)));
			return nearest;
		}
		catch (Throwable ex) {
			log.logException(R.string.screen_TabWeather, ex);
			return null;
		}
	}

	/**
	 * With a 595-point page, width is 575, inner width 555 and each of the two columns 273.5,
	 * giving 164.1-point charts. Every element gets its height here, because pagination below uses
	 * only these heights.
	 */
	public static PagedLayout buildPages(BriefingPdf writer, BriefingResult result) {
		float width = writer.pageWidth - 20.0f;
		float innerWidth = width - 20.0f;
		float columnWidth = (innerWidth - GAP_PT) / 2.0f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		TextPaint tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		ArrayList<PageElement> elements = new ArrayList<>();
		for (int i = 0; i < result.airports.size(); i++) {
			AirportWeather airport = result.airports.get(i);
			// The title is kept with the next element so it never ends a page alone.
			PageElement title = new AptLabelRenderer(paint, tpaint, airport, width);
			title.height = TITLE_HEIGHT_PT;
			title.keepWithNext = true;
			title.gapBefore = i > 0 ? BLOCK_GAP_PT : 0.0f;
			elements.add(title);
			if (airport.hasMetar) {
				float chartHeight = CHART_RATIO * columnWidth;
				MetarInfoLayout info = new MetarInfoLayout(airport, columnWidth);
				// The METAR block is at least as tall as a chart so the text column and chart
				// column line up.
				float metarHeight = Math.max(info.height, chartHeight);
				PageElement metar = new MetarElement(info, paint, tpaint, metarHeight, airport, columnWidth, width, result);
				metar.height = metarHeight;
				metar.gapBefore = PAD_PT;
				elements.add(metar);
				PageElement charts = new ChartRowDrawer(paint, tpaint, airport, columnWidth, chartHeight, result, width);
				charts.height = chartHeight;
				charts.gapBefore = GAP_PT;
				elements.add(charts);
			}
			if (airport.hasTaf) {
				float tafWidth = innerWidth - 10.0f;
				int layoutWidth = (int) tafWidth;
				StaticLayout infoLayout = new StaticLayout(airport.tafInfo
						+ (AppUtils.isNullOrEmpty(airport.tafRemarks) ? "" : "\n" + airport.tafRemarks),
						createTextPaint(TEXT_PT, false, Color.BLACK, false), layoutWidth,
						Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				// The TAF header is kept with its first forecast.
				PageElement tafHeader = new TafDrawer(tpaint, infoLayout, paint, innerWidth);
				tafHeader.height = infoLayout.getHeight() + 12.5f + 4.0f;
				tafHeader.keepWithNext = true;
				tafHeader.gapBefore = 10.0f;
				elements.add(tafHeader);
				for (int j = 0; j < airport.forecasts.size(); j++) {
					ForecastEntry forecast = airport.forecasts.get(j);
					int textColor = forecast.past ? COLOR_PAST : Color.BLACK;
					StaticLayout bodyLayout = AppUtils.isNullOrEmpty(forecast.body) ? null
							: new StaticLayout(forecast.body, createTextPaint(TEXT_PT, false, textColor, false),
							(int) (tafWidth - 6.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					PageElement element = new ChartLabelItem(paint, tpaint, forecast, textColor, bodyLayout, innerWidth);
					// Each forecast element is its text height plus a fixed 16.5-point title line
					// and 4 points of padding; an empty body gives only the fixed part.
					element.height = (bodyLayout != null ? bodyLayout.getHeight() : 0.0f) + 16.5f + 4.0f;
					elements.add(element);
				}
				if (!AppUtils.isNullOrEmpty(airport.tafRaw)) {
					StaticLayout rawLayout = new StaticLayout(airport.tafRaw, createTextPaint(RAW_PT, false, Color.BLACK, true),
							layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					PageElement raw = new LayoutDrawer(rawLayout);
					raw.height = rawLayout.getHeight() + 4.0f + 2.0f;
					elements.add(raw);
				}
			}
		}

		// rozdelenie prvkov na strany, skupiny s keepWithNext sa nedelia
		PagedLayout layout = new PagedLayout();
		float bottom = writer.contentHeight() - 4.0f;
		ArrayList<PlacedElement> page = new ArrayList<>();
		layout.pages.add(page);
		float y = 48.0f;
		for (int i = 0; i < elements.size(); i++) {
			PageElement element = elements.get(i);
			float height = element.height;
			float gap = page.isEmpty() ? 0.0f : element.gapBefore;
			int last = i;
			while (last + 1 < elements.size() && elements.get(last).keepWithNext) {
				height += elements.get(last + 1).gapBefore + elements.get(last + 1).height;
				last++;
			}
			if (!page.isEmpty() && y + gap + height > bottom) {
				page = new ArrayList<>();
				layout.pages.add(page);
				y = 48.0f;
				gap = 0.0f;
			}
			PlacedElement placed = new PlacedElement();
			placed.element = element;
			placed.y = y + gap;
			page.add(placed);
			y = placed.y + element.height;
		}
		return layout;
	}

	/**
	 * Walks the first min(n, length) entries from last to first, each as intensity and height
	 * band, separated by ";". A missing lower bound prints the ground text and a missing upper
	 * bound the unlimited text without the AGL unit.
	 */
	public static String formatHazards(Context ctx, int title, WxIntensityRange[] entries, int n) {
		if (n <= 0 || entries == null)
			return "";
		StringBuilder sb = new StringBuilder(ctx.getString(title));
		for (int i = Math.min(n, entries.length) - 1; i >= 0; i--) {
			WxIntensityRange entry = entries[i];
			sb.append(" ");
			sb.append(ctx.getString(R.string.term_Intensity));
			sb.append(" ");
			sb.append(entry.intensity);
			sb.append(", ");
			sb.append(entry.minAgl_ft == -1.0e6f ? ctx.getString(R.string.term_GND) : formatAltitude(entry.minAgl_ft));
			sb.append(" - ");
			sb.append(entry.maxAgl_ft == -1.0e6f ? ctx.getString(R.string.term_UNL)
					: formatAltitude(entry.maxAgl_ft) + " " + ctx.getString(R.string.unit_AGL));
			if (i > 0)
				sb.append(";");
		}
		return sb.toString();
	}

	// Data z nacitanych METARov (poslednych HISTORY_HOURS hodin) a grafy z nich
	public static void fillMetarData(Context ctx, AirportWeather airport, String icao,
									  WeatherColorRules rules, ArrayList<FlightCategory> flightCategories,
									  MetarDecoder decoder, TimeZone zone, String suffix) {
		MetarQuery query = new MetarQuery();
		query.type = 4;
		query.historyIcaoCode = icao;
		query.hoursBeforeNow = HISTORY_HOURS;
		ArrayList<MetarListItem> items = new ArrayList<>();
		items.clear();
		MetarTafDatabase db = new MetarTafDatabase();
		boolean loaded;
		if (db.open()) {
			loaded = MetarTafDatabase.cursorToMetarList(ctx, db.queryMetarHistory(query), items, false);
			db.close();
		}
		else
			loaded = false;
		if (!loaded)
			return;

		ArrayList<Metar> metars = new ArrayList<>();
		for (MetarListItem item : items) {
			Object data = item.data;
			if (data instanceof Metar) {
				Metar metar = (Metar) data;
				if (metar.metarType != -1)
					metars.add(metar);
			}
		}
		if (metars.isEmpty())
			return;

		Metar latest = metars.get(0);                   // najnovsi METAR
		airport.hasMetar = true;
		// AUTO is detected only as a separate word surrounded by spaces in the raw text.
		airport.metarType = ctx.getString(latest.metarType == 1 ? R.string.metarList_SPECI : R.string.metarList_METAR)
				+ (latest.raw != null && latest.raw.toUpperCase().contains(" AUTO ") ? " AUTO" : "");
		airport.metarTime = AppUtils.formatDateTimeHourMinute(latest.observationTime, zone) + " " + suffix;
		airport.metarRaw = latest.raw != null ? latest.raw.trim() : "";

		// Category is chosen only when the visibility is valid for the rules, and the index is
		// bounds-checked.
		int categoryIdx = WeatherColorRules.isValid(latest.visibility)
				? rules.findRuleIndex(latest.visibility, latest.skyConditionArr, latest.verticalVisibility) : -1;
		if (categoryIdx >= 0 && categoryIdx < flightCategories.size()) {
			airport.category = flightCategories.get(categoryIdx).name;
			airport.categoryColor = flightCategories.get(categoryIdx).getColor();
		}
		if (latest.qnh != -1.0e6f)
			addRow(airport, ctx.getString(R.string.term_QNH), AirDataHelper.formatPressure(latest.qnh, AirDataHelper.mPressureUnit, true));
		if (latest.visibility != -1.0e6f)
			addRow(airport, ctx.getString(R.string.term_Visibility), formatVisibility(latest.visibility));
		addRow(airport, ctx.getString(R.string.term_Wind),
				formatWind(ctx, latest.windDir, latest.windSpeed, latest.windGustSpeed, latest.latitude, latest.longitude,
						latest.windDirMin, latest.windDirMax));
		addRow(airport, ctx.getString(R.string.term_Clouds), formatClouds(latest.skyConditionArr));
		if (latest.verticalVisibility != -1.0e6f)
			addRow(airport, ctx.getString(R.string.wx_VV), formatAltitude(latest.verticalVisibility));
		if (latest.temperature != -1.0e6f && latest.dewPoint != -1.0e6f) {
			String label = ctx.getString(R.string.term_Temperature) + " / " + ctx.getString(R.string.term_DewPoint);
			float temperature = latest.temperature;
			float dewPoint = latest.dewPoint;
			addRow(airport, label,
					Math.round(!AirDataHelper.mShowCelsiusUnit ? MetarActivity.celsiusToFahrenheit(temperature) : temperature) + " / "
					+ Math.round(!AirDataHelper.mShowCelsiusUnit ? MetarActivity.celsiusToFahrenheit(dewPoint) : dewPoint) + " "
					+ ctx.getString(AirDataHelper.mShowCelsiusUnit ? R.string.unit_C : R.string.unit_F));
		}
		if (!AppUtils.isNullOrEmpty(latest.wxString)) {
			String decoded = htmlToText(ctx, decoder, latest.wxString);
			addRow(airport, ctx.getString(R.string.screen_TabWeather), AppUtils.isNullOrEmpty(decoded) ? latest.wxString : decoded);
		}
		if (latest.elev_m != -1.0e6f) {
			String label = ctx.getString(R.string.term_Elevation).trim();
			addRow(airport, label.endsWith(":") ? label.substring(0, label.length() - 1) : label,
					(int) NavigationState.convertElevation(latest.elev_m, NavigationState.M) + " " + NavigationState.getCurrentAltUnitLabel());
		}
		// A density altitude of -1.0e6f means none could be derived, and the row is then omitted.
		float densityAlt = latest.getDensityAltitude(NavigationState.getAltUnit());
		if (densityAlt != -1.0e6f)
			addRow(airport, ctx.getString(R.string.DensityAltitude_Header), (int) densityAlt + " " + NavigationState.getCurrentAltUnitLabel());

		// udaje pre grafy v casovom poradi (od najstarsieho)
		int n = metars.size();
		long[] times = new long[n];
		float[] visibility = new float[n];
		float[] qnhValues = new float[n];
		float[] windSpeeds = new float[n];
		float[] windDirs = new float[n];
		float[] temperatures = new float[n];
		float[] dewPoints = new float[n];
		float[] barbSpeeds = new float[n];
		float[] gusts = new float[n];
		boolean[] speci = new boolean[n];
		int[] colors = new int[n];
		ChartData cloudChart = new ChartData();
		for (int i = 0; i < n; i++) {
			// Index i reads from the end of the newest-first list, so times ascend as drawChart
			// expects.
			Metar metar = metars.get(n - 1 - i);
			times[i] = metar.observationTime;
			visibility[i] = metar.visibility == -1.0e6f ? Float.NaN : NavigationState.convertVisibility(metar.visibility);

			// QNH v zobrazovanych jednotkach
			float qnh = metar.qnh;
			if (qnh == -1.0e6f)
				qnh = Float.NaN;
			else {
				// Unit 0 keeps the stored value; units 1 and 2 divide by fixed factors so the
				// chart matches the pressure unit chosen in AirDataHelper.
				int unit = AirDataHelper.mPressureUnit;
				if (unit != 0) {
					if (unit == 1)
						qnh /= 33.863888f;
					else if (unit == 2)
						qnh /= 1.3332239f;
					else
						qnh = -1.0e6f;
				}
			}
			qnhValues[i] = qnh;

			windSpeeds[i] = metar.windSpeed == -1.0e6f ? Float.NaN : NavigationState.convertWindSpeed(metar.windSpeed, NavigationState.WS_MS);

			float temperature = metar.temperature;
			if (temperature == -1.0e6f)
				temperature = Float.NaN;
			else if (!AirDataHelper.mShowCelsiusUnit)
				temperature = MetarActivity.celsiusToFahrenheit(temperature);
			temperatures[i] = temperature;

			float dewPoint = metar.dewPoint;
			if (dewPoint == -1.0e6f)
				dewPoint = Float.NaN;
			else if (!AirDataHelper.mShowCelsiusUnit)
				dewPoint = MetarActivity.celsiusToFahrenheit(dewPoint);
			dewPoints[i] = dewPoint;

			// No direction is kept for missing, variable or zero directions or for speeds of 0.1
			// or less, so such reports draw an arrow with zero direction and speed.
			float windDir = metar.windDir;
			if (windDir != -1.0e6f && windDir != 0.001f && windDir != 0.0f
					&& metar.windSpeed != -1.0e6f && !(metar.windSpeed <= 0.1f))
				windDirs[i] = TafAdapter.adjustDirection(windDir, metar.latitude, metar.longitude, NavigationState.isDirMagnetic);
			else
				windDirs[i] = Float.NaN;

			// Barb speeds keep the stored unit, unlike the converted windSpeeds used for the
			// curve.
			barbSpeeds[i] = metar.windSpeed == -1.0e6f ? Float.NaN : metar.windSpeed;
			speci[i] = metar.metarType == 1;
			gusts[i] = (metar.windGustSpeed != -1.0e6f && !(metar.windGustSpeed <= 0.0f)) ? metar.windGustSpeed : Float.NaN;
			// A zero colour tells drawChart to draw no category dot for that report.
			colors[i] = WeatherColorRules.isValid(metar.visibility) ? rules.getObservationColor(metar) | 0xFF000000 : 0;

			if (metar.skyConditionArr != null) {
				for (SkyCondition layer : metar.skyConditionArr) {
					if (layer == null || layer.cloudBase_ft == -1.0e6f)
						continue;
					float coverage;
					// Coverage is a fraction of the pie marker; any other cover code yields 0 and
					// the layer is not charted.
					switch (layer.skyCover.toUpperCase()) {
						case "BKN":
							coverage = 0.75f;
							break;
						case "FEW":
							coverage = 0.25f;
							break;
						case "OVC":
						case "OVX":
							coverage = 1.0f;
							break;
						case "SCT":
							coverage = 0.5f;
							break;
						default:
							coverage = 0.0f;
							break;
					}
					if (coverage > 0.0f)
						cloudChart.clouds.add(new float[]{i, NavigationState.convertAltitude(layer.cloudBase_ft, 0, NavigationState.getAltUnit()), coverage});
				}
			}
		}

		// Three charts share one time array: clouds with visibility and category dots, QNH with
		// wind speed and barbs, and temperature with dew point.
		cloudChart.times = times;
		cloudChart.left = createSeries(ctx.getString(R.string.term_Clouds), NavigationState.getCurrentAltUnitLabel(), COLOR_CLOUD, null);
		cloudChart.right = createSeries(ctx.getString(R.string.term_Visibility), NavigationState.getVisibilityUnitLabel(), COLOR_DARK, visibility);
		cloudChart.topColors = colors;

		ChartData windChart = new ChartData();
		windChart.times = times;
		windChart.left = createSeries(ctx.getString(R.string.term_QNH), AirDataHelper.getPressureUnit(AirDataHelper.mPressureUnit), COLOR_BLUE, qnhValues);
		windChart.right = createSeries(ctx.getString(R.string.term_Wind), NavigationState.getWindSpeedUnitLabel(), COLOR_DARK, windSpeeds);
		windChart.topDirs = windDirs;

		// sipy a oblacnost len pre vybrane hlasenia
		boolean[] barbShown = WeatherChart.filterSpeciGap(speci, times);
		for (int i = 0; i < n; i++) {
			if (!barbShown[i])
				barbSpeeds[i] = Float.NaN;
		}
		for (int i = cloudChart.clouds.size() - 1; i >= 0; i--) {
			if (!barbShown[(int) cloudChart.clouds.get(i)[0]])
				cloudChart.clouds.remove(i);
		}
		windChart.topSpeeds = barbSpeeds;
		windChart.topGusts = gusts;

		ChartData tempChart = new ChartData();
		String tempUnit = ctx.getString(AirDataHelper.mShowCelsiusUnit ? R.string.unit_C : R.string.unit_F);
		tempChart.times = times;
		tempChart.left = createSeries(ctx.getString(R.string.term_Temperature), tempUnit, COLOR_DARK, temperatures);
		tempChart.left2 = createSeries(ctx.getString(R.string.term_DewPoint), tempUnit, COLOR_GREY, dewPoints);
		airport.charts = new ChartData[]{cloudChart, windChart, tempChart};
	}

	/**
	 * Page numbers start after pageOffset so these pages can follow others in one document with a
	 * shared total; every beginPage is matched by finishPage.
	 */
	public static void drawPages(BriefingPdf writer, PagedLayout layout, String title, int pageOffset, int pageCount,
			String leftText, String rightText) {
		for (int i = 0; i < layout.pages.size(); i++) {
			Canvas canvas = writer.beginPage();
			writer.drawPageFrame(canvas, title, pageOffset + i + 1, pageCount, leftText, rightText);
			for (PlacedElement placed : layout.pages.get(i))
				placed.element.draw(canvas, placed.y);
			writer.finishPage();
		}
	}

	public static ChartSeries createSeries(String name, String unit, int color, float[] values) {
		ChartSeries series = new ChartSeries();
		series.name = name;
		series.unit = unit;
		series.color = color;
		series.values = values;
		return series;
	}

	/**
	 * Changes the shared tpaint in place, so each drawing step sets size, weight, colour and
	 * alignment again before drawing text.
	 */
	public static void setupPaint(TextPaint tpaint, float size, boolean bold, int color, Paint.Align align) {
		tpaint.setTextSize(size);
		tpaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
		tpaint.setColor(color);
		tpaint.setTextAlign(align);
	}

	/**
	 * Each StaticLayout gets its own paint, separate from the shared tpaint that setupPaint keeps
	 * changing.
	 */
	public static TextPaint createTextPaint(float size, boolean bold, int color, boolean monospace) {
		TextPaint tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		tpaint.setTextSize(size);
		Typeface family = monospace ? Typeface.MONOSPACE : Typeface.SANS_SERIF;
		tpaint.setTypeface(Typeface.create(family, bold ? Typeface.BOLD : Typeface.NORMAL));
		tpaint.setColor(color);
		return tpaint;
	}

	// znacky osi s krokom 1, 2 alebo 5 x 10^n, priblizne 4 intervaly
	public static float[] niceTicks(float[] range) {
		float min = range[0];
		float max = range[1];
		if (min > max)
			return null;
		double lo = min;
		double hi = max;
		if (hi - lo < 1e-6) {
			lo -= 1.0;
			hi += 1.0;
		}
		double rough = (hi - lo) / 4.0;
		double magnitude = Math.pow(10.0, Math.floor(Math.log10(rough)));
		double norm = rough / magnitude;
		double nice;
		if (norm <= 1.0)
			nice = 1.0;
		else if (norm <= 2.0)
			nice = 2.0;
		else if (norm <= 5.0)
			nice = 5.0;
		else
			nice = 10.0;
		double step = nice * magnitude;
		double start = Math.floor(lo / step) * step;
		int count = (int) Math.round((Math.ceil(hi / step) * step - start) / step) + 1;
		float[] ticks = new float[count];
		for (int i = 0; i < count; i++)
			ticks[i] = (float) (i * step + start);
		return ticks;
	}

	/**
	 * Maps time linearly into the plot, leaving X_INSET_PT free at each side; tMax must exceed
	 * tMin, which drawChart ensures.
	 */
	public static float timeToX(long time, long tMin, long tMax, RectF plot) {
		return (plot.width() - 2.0f * X_INSET_PT) * (time - tMin) / (tMax - tMin) + (plot.left + X_INSET_PT);
	}

	/**
	 * The first tick maps to the bottom inset and the last tick to the top inset, so values
	 * outside the ticks fall outside those lines.
	 */
	public static float valueToY(float val, float[] ticks, RectF plot) {
		float lo = ticks[0];
		float hi = ticks[ticks.length - 1];
		return plot.bottom - Y_INSET_PT - (val - lo) * (plot.height() - 2.0f * Y_INSET_PT) / (hi - lo);
	}

	/**
	 * The unit label is added only at or above the fixed threshold; smaller values return the
	 * TafAdapter text as it is.
	 */
	public static String formatVisibility(float vis) {
		String s = TafAdapter.formatVisibility(vis);
		if (vis >= 9.656064f)
			return s + " " + NavigationState.getVisibilityUnitLabel();
		return s;
	}
}
