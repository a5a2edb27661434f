/*
 * Turns an aircraft's weight items and balance envelopes into a unit-converted result and draws it
 * as PDF pages. buildResult reads the weight and arm units from UnitConverter and the fuel unit
 * from preferences. It formats one ArmRow per item, sums take-off and zero-fuel weights and
 * moments, converts the envelope polygons and tests both CG points against them. drawPage lays out
 * the title, rows and totals, then calls drawEnvelopeGraph below the table or on a second page,
 * with mapX and mapY placing values in the box. The result holds finished strings and converted
 * numbers, so later unit changes do not affect one already built.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import aircraft.Aircraft;
import aircraft.WeightEnvelope;
import aircraft.WeightItem;
import aircraft.WeightPoint;

import java.util.ArrayList;

public class WeightBalance
  {
  /**
   * Log section id passed with every warning that buildResult writes.
   */
  private static final int SECTION = R.string.aircraftEdit_WeightBalance;

  /**
   * Layout sizes in PDF canvas units. MIN_GRAPH_PT is the least height the graph may have below
   * the table before it moves to its own page. The row and title heights also feed drawPage's
   * table height estimate, so they must match what is drawn.
   */
  private static final float MIN_GRAPH_PT = 170;
  private static final float TITLE_PT = 12;
  private static final float TITLE_HEIGHT_PT = 22;
  private static final float ROW_PT = 10.5f;
  private static final float ROW_HEIGHT_PT = 20.5f;
  private static final float PAD_PT = 6;
  /**
   * Fractions towards white used by lightenBlockColor; the title strip at 0.78 comes out darker
   * than the alternate rows at 0.90.
   */
  private static final float ROW_TINT = 0.90f;
  private static final float TITLE_TINT = 0.78f;
  private static final float AXIS_PT = 8.0f;

  /**
   * Left and right page margin and the top of the table, shared by drawPage and drawTotalRow.
   */
  private static final float HORIZONTAL_MARGIN = 20;
  private static final float TOP_MARGIN = 48;

  /**
   * Level passed to log.addEntry for every message here.
   */
  private static final int LOG_WARNING = 2;
  /**
   * itemType value of a fuel item. Fuel items are left out of the zero-fuel totals and fill the
   * fuel amount column.
   */
  private static final int WEIGHT_ITEM_TYPE_FUEL = 2;

  // Free space around the plotted values of the chart, as fractions of the value range
  private static final float GRAPH_PAD_TOP = 0.08f;
  private static final float GRAPH_PAD_BOTTOM = 0.13f;
  private static final float GRAPH_PAD_LEFT = 0.07f;
  /**
   * The right pad is the widest, and the weight end labels, drawn just right of the maximum
   * envelope arm, fall into it.
   */
  private static final float GRAPH_PAD_RIGHT = 0.20f;

  // The colour of exceeded items and of results outside an envelope
  private static final int COLOR_ATTENTION = 0xFFD00000;
  // Colour of the line below the items; lightened for the title strip and the alternate rows
  private static final int COLOR_BLOCK = 0xFF5B9BD5;


  /**
   * One table line. name may be null, which truncateText handles. arm and weight are finished
   * strings. amount stays empty unless the item is fuel with a weight, and drawPage skips it when
   * empty. exceeded draws the weight in COLOR_ATTENTION.
   */
  public static class ArmRow { String name, arm, weight, amount = ""; boolean exceeded; }

  // A render-ready, unit-converted description of the aircraft weight & balance result
  public static class WeightBalanceResult
    {
    /**
     * The strings are shown as they are; the numeric fields below are in the chosen display units.
     */
    String title = "";
    String weightUnit = "", armUnit = "";
    final ArrayList<ArmRow> rows = new ArrayList<ArmRow>();
    String takeoffLabel = "", zeroFuelLabel = "";
    String takeoffAbbr = "", zeroFuelAbbr = "";
    String takeoffWeight = "", takeoffCog = "", zeroFuelWeight = "", zeroFuelCog = "";
    /**
     * True only when the take-off weight exceeds 1 and the zero-fuel weight is positive. It
     * controls the total rows, the plotted points and the envelope test.
     */
    boolean hasResult;
    /**
     * Take-off and zero-fuel positions as arm (X) and weight (Y), in the same display units as the
     * envelope points.
     */
    float toX, toY, zfX, zfY;
    /**
     * The UnitConverter arm id (ARM_MM, ARM_M or ARM_IN); formatArmValue uses it to pick the
     * number of decimals.
     */
    int armUnitId;

    /**
     * Set only by buildResult's envelope test; they stay false when there is no result or no
     * envelope.
     */
    boolean takeoffOutside, zeroFuelOutside;
    boolean hasFuelItem;
    String fuelItemName = "";
    double fuelOnBoard = -1e6;        // In the selected fuel unit. Only meaningful when hasFuelItem

    /**
     * Three parallel lists. Entry i of envelopes, envelopeColors and envelopeNames belong
     * together, and the drawing code reads all three with the same i. Each envelope is an array of
     * {arm, weight} pairs.
     */
    final ArrayList<float[][]> envelopes = new ArrayList<float[][]>();
    final ArrayList<Integer> envelopeColors = new ArrayList<Integer>();
    final ArrayList<String> envelopeNames = new ArrayList<String>();
    }


  /** Builds a render-ready description of an aircraft weight & balance result. Returns null and logs when there is nothing to
      cite. */
  public static WeightBalanceResult buildResult (FlightBriefing context, Aircraft aircraft, FlightBriefingLog log)
    {
    // A missing aircraft or weight-and-balance block logs a warning and returns null; log must not
    // be null.
    if (aircraft == null || aircraft.weightAndBalance == null)
      { log.addEntry (new Object[0], LOG_WARNING, SECTION, R.string.flightBriefingLog_NoAircraft); return null; }
    // hasWb is false for a null or empty item array; envelopes can still exist without items.
    boolean hasWb = aircraft.weightAndBalance.armItemArr != null && aircraft.weightAndBalance.armItemArr.length > 0;
    // The units are read once here, so every string and number in the result uses the same choice.
    int wu = UnitConverter.getWeightUnit();
    int du = UnitConverter.getArmUnit();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (context);
    int fuelUnit;
    // A missing or non-numeric fuel unit preference falls back to unit 0 instead of failing.
    try { fuelUnit = Integer.valueOf (preferences.getString ("consumptionselect", "0")); } catch (Exception e) { fuelUnit = 0; }
    WeightBalanceResult res = new WeightBalanceResult();
    res.title = aircraft.callSign;
    res.weightUnit = UnitConverter.getWeightUnitLabel (wu);
    res.armUnit = UnitConverter.getArmUnitLabel (du);
    res.armUnitId = du;
    res.takeoffLabel = context.getString (R.string.aircraftEdit_TakeOff);
    res.zeroFuelLabel = context.getString (R.string.aircraftEdit_ZeroFuel);
    res.takeoffAbbr = context.getString (R.string.aircraftEdit_TakeOffAbbreviation);
    res.zeroFuelAbbr = context.getString (R.string.aircraftEdit_ZeroFuelAbbreviation);
    // Running totals in kg and kg·m. mtow and twm cover all weighted items; zfw and zfm cover only
    // non-fuel items.
    float mtow = 0, twm = 0, zfw = 0, zfm = 0;
    if (hasWb)
      for (WeightItem item : aircraft.weightAndBalance.armItemArr)
        {
        // Null entries are skipped and get no row.
        if (item == null)
          continue;
        ArmRow row = new ArmRow();
        row.name = item.name;
        // The arm, kept in metres, is passed with the arm unit du to WeightPoint.formatFuel to get
        // its text.
        row.arm = WeightPoint.formatFuel (item.arm_m, du, true);
        // A weight of -1e6 marks an item with no weight entered: it shows as zero and is left out
        // of every total below.
        row.weight = (item.weight_kg == -1e6f) ? "0 " + res.weightUnit : WeightPoint.formatWeight (item.weight_kg, wu, true);
        // exceeded comes from the item's own isOverweight check. It colours the row but does not
        // affect hasResult or the envelope test.
        row.exceeded = item.isOverweight();
        // The first fuel item names the fuel entry even when its weight is unset, so hasFuelItem
        // can be true while fuelOnBoard stays -1e6.
        if (item.itemType == WEIGHT_ITEM_TYPE_FUEL && !res.hasFuelItem)
          { res.hasFuelItem = true; res.fuelItemName = item.name != null ? item.name : ""; }
        if (item.itemType == WEIGHT_ITEM_TYPE_FUEL && item.weight_kg != -1e6f)
          {
          // Example: two fuel items converting to 40 and 30 give fuelOnBoard 40 after the first
          // and 70 after the second.
          double fuelAmount = Aircraft.convertFuelAmount (item.weight_kg, aircraft.engineType, 2, fuelUnit);
          // Sums the fuel items in the selected fuel unit; the -1e6 starting value means no fuel
          // amount yet, so the first amount replaces it rather than being added to it.
          res.fuelOnBoard = (res.fuelOnBoard == -1e6 ? 0.0 : res.fuelOnBoard) + fuelAmount;
          }
        // The amount column is filled only for fuel items with a weight, rounded to whole units
        // and followed by the fuel unit name.
        if (item.itemType == WEIGHT_ITEM_TYPE_FUEL && item.weight_kg != -1e6f)
          row.amount = String.format ("%.0f", Aircraft.convertFuelAmount (item.weight_kg, aircraft.engineType, 2, fuelUnit)) + " " + Aircraft.fuelAmountUnitName (fuelUnit);
        // Every non-null item gets a row whether or not it has a weight, so the row order follows
        // armItemArr.
        res.rows.add (row);
        // Unset weights (-1e6) are skipped so they add to neither the take-off nor the zero-fuel
        // totals.
        if (item.weight_kg != -1e6f)
          {
          // The moment is weight times arm in metres, so the CG stays in metres until it is
          // converted below.
          mtow += item.weight_kg; twm += item.weight_kg * item.arm_m;
          // Zero-fuel totals leave out every fuel item; take-off totals include them. Example: 700
          // kg at 2.0 m plus 100 kg fuel at 2.4 m gives a take-off CG of (1400 + 240) / 800 = 2.05
          // m and a zero-fuel CG of 2.0 m.
          if (item.itemType != WEIGHT_ITEM_TYPE_FUEL)
            { zfw += item.weight_kg; zfm += item.weight_kg * item.arm_m; }
          }
        }
    // A zero total weight yields a CG of 0 instead of dividing by zero.
    float tocg = (mtow == 0) ? 0 : twm / mtow;
    float zcg = (zfw == 0) ? 0 : zfm / zfw;
    // A result counts only when the take-off weight exceeds 1 and the zero-fuel weight is
    // positive, so an aircraft with only fuel or no weights gets no plotted points or total rows.
    res.hasResult = (mtow > 1 && zfw > 0);
    // The totals are formatted even without a result; drawPage shows them only when hasResult is
    // set.
    res.takeoffWeight = WeightPoint.formatWeight (mtow, wu, true);
    res.takeoffCog = WeightPoint.formatFuel (tocg, du, true);
    res.zeroFuelWeight = WeightPoint.formatWeight (zfw, wu, true);
    res.zeroFuelCog = WeightPoint.formatFuel (zcg, du, true);
    // Arm id 1 and weight id 0 are ARM_M and KG, the stored units, so these calls convert metres
    // and kg into the display units. A CG of 2.05 m with the arm unit in mm gives toX = 2050.
    res.toX = UnitConverter.convertLength (tocg, 1, du); res.toY = UnitConverter.convertWeight (mtow, 0, wu);
    res.zfX = UnitConverter.convertLength (zcg, 1, du); res.zfY = UnitConverter.convertWeight (zfw, 0, wu);
    // The converted envelopes to draw
    if (aircraft.weightAndBalance.envelopeArr != null)
      for (int i = 0; i < aircraft.weightAndBalance.envelopeArr.length; i++)
        {
        WeightEnvelope envelope = aircraft.weightAndBalance.envelopeArr[i];
        // A polygon needs at least three points; shorter or missing envelopes are skipped, so the
        // envelope lists and the colour and name lists stay index-aligned.
        if (envelope == null || envelope.pointArr == null || envelope.pointArr.length < 3)
          continue;
        // Each point becomes {arm, weight} in display units, matching toX and toY, so the inside
        // test and the plot compare like with like.
        float[][] points = new float[envelope.pointArr.length][2];
        for (int j = 0; j < points.length; j++)
          {
          points[j][0] = UnitConverter.convertLength (envelope.pointArr[j].arm_m, 1, du);
          points[j][1] = UnitConverter.convertWeight (envelope.pointArr[j].weight_kg, 0, wu);
          }
        res.envelopes.add (points);
        // The colour is chosen by i, the position in envelopeArr, so a skipped envelope does not
        // shift the colours of the ones after it.
        int color = Aircraft.getBalanceColor (context, i);
        // Each envelope colour is darkened to 75 % of every channel, e.g. a channel of 200 becomes
        // 150.
        res.envelopeColors.add (Color.rgb ((int) (Color.red (color) * 0.75f), (int) (Color.green (color) * 0.75f), (int) (Color.blue (color) * 0.75f)));
        res.envelopeNames.add (envelope.name != null ? envelope.name : "");
        }
    // With neither items nor usable envelopes there is nothing to draw, so the result is dropped;
    // items without envelopes still give a table, with a warning.
    if (!hasWb && res.envelopes.isEmpty())
      { log.addEntry (new Object[] {aircraft.callSign}, LOG_WARNING, SECTION, R.string.flightBriefingLog_NoWbData); return null; }
    // With items but no usable envelopes, the result is still returned for the table, along with a
    // warning.
    if (res.envelopes.isEmpty())
      log.addEntry (new Object[] {aircraft.callSign}, LOG_WARNING, SECTION, R.string.flightBriefingLog_NoEnvelope);
    // Whether the result lies outside the allowed envelope(s) - only relevant when a calculated result exists and there are envelopes to check against
    if (res.hasResult && !res.envelopes.isEmpty())
      {
      // Both positions are tested in the same converted units that the envelope points use.
      res.takeoffOutside = !isInsideEnvelope (res, res.toX, res.toY);
      res.zeroFuelOutside = !isInsideEnvelope (res, res.zfX, res.zfY);
      }
    // The caller gets a result whenever there are items or usable envelopes.
    return res;
    }


  /** Paginated PDF version of the aircraft weight & balance: the table with the results and the envelope graph, on a second
      page if needed. */
  public static void drawPage (BriefingPdf pdfDocument, WeightBalanceResult result, String title, String left, String centre)
    {
    // right is the right edge of the content; textWidth below is the span between the two margins.
    float width = pdfDocument.pageWidth, right = width - HORIZONTAL_MARGIN;
    float contentHeight = pdfDocument.contentHeight();
    // The table height estimate mirrors what is drawn: the title strip, the 8 units after the line
    // (PAD_PT + 2), one height per row, and two total rows plus 6. Example: 5 rows with a result
    // give 22 + 8 + 102.5 + 41 + 6 = 179.5. The graph then moves to page 2 when bottom is below
    // 179.5 + 48 + 170 = 397.5.
    float bottom = contentHeight - 4;
    // The table reserves the top of the first page; the graph goes below it, or on a second page if the page runs out of room
    float tableHeight = TITLE_HEIGHT_PT + 8 + result.rows.size() * ROW_HEIGHT_PT +
      (result.hasResult ? 2 * ROW_HEIGHT_PT + 6 : 0);
    // The graph moves to a second page when less than MIN_GRAPH_PT remains under the table plus a
    // 48 pt gap; with no envelopes there is never a second page.
    boolean graphOnly = !result.envelopes.isEmpty() && (bottom - (tableHeight + 48)) < MIN_GRAPH_PT;
    // The page count is fixed before the first page is drawn, since each page frame shows the
    // total.
    int pages = graphOnly ? 2 : 1;
    // One Paint and one TextPaint serve all the drawing; each step sets the style, colour and size
    // it needs before it draws.
    Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
    TextPaint textPaint = new TextPaint (Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
    // beginPage and finishPage are paired, and the second page begins only after the first is
    // finished.
    Canvas canvas = pdfDocument.beginPage();
    pdfDocument.drawPageFrame (canvas, title, 1, pages, left, centre);
    float textWidth = width - 2 * HORIZONTAL_MARGIN;
    // Title strip filled with a lightened block colour
    paint.setStyle (Paint.Style.FILL);
    paint.setColor (lightenBlockColor (TITLE_TINT));
    canvas.drawRect (HORIZONTAL_MARGIN, TOP_MARGIN, right, TOP_MARGIN + TITLE_HEIGHT_PT, paint);
    setTextStyle (textPaint, TITLE_PT, true, Color.BLACK);
    // The title baseline is 4 units below the strip top plus the font size. The text is cut to the
    // strip width less padding on both sides.
    canvas.drawText (truncateText (result.title, textPaint, textWidth - 2 * PAD_PT), HORIZONTAL_MARGIN + PAD_PT,
      TOP_MARGIN + 4 + TITLE_PT, textPaint);
    // Columns: names fill the left half, arms end at 60 % of the width (armCol plus 10 %), fuel
    // amounts end at 74 %, and weights end at the right edge less padding.
    float armCol = HORIZONTAL_MARGIN + 0.50f * textWidth;
    float amountRight = HORIZONTAL_MARGIN + 0.74f * textWidth;   // Right edge of the fuel amount column
    float y = TOP_MARGIN + TITLE_HEIGHT_PT;
    for (int i = 0; i < result.rows.size(); i++)
      {
      ArmRow row = result.rows.get (i);
      // Odd rows get a lightened background so the rows alternate.
      if (i % 2 == 1)
        {
        paint.setColor (lightenBlockColor (ROW_TINT));
        canvas.drawRect (HORIZONTAL_MARGIN, y, right, y + ROW_HEIGHT_PT, paint);
        }
      // Baseline of the row text, PAD_PT plus the font size below the row top.
      float rowBase = y + PAD_PT + ROW_PT;
      setTextStyle (textPaint, ROW_PT, true, Color.BLACK);
      // Names are clipped to the space left of armCol.
      canvas.drawText (truncateText (row.name, textPaint, armCol - HORIZONTAL_MARGIN - 2 * PAD_PT), HORIZONTAL_MARGIN + PAD_PT, rowBase, textPaint);
      setTextStyle (textPaint, ROW_PT, false, Color.BLACK);
      // The arm values are right-aligned on a column 10 % of the text width right of armCol.
      canvas.drawText (row.arm, 0.10f * textWidth + (armCol - textPaint.measureText (row.arm)), rowBase, textPaint);
      if (!row.amount.isEmpty())
        canvas.drawText (row.amount, amountRight - textPaint.measureText (row.amount), rowBase, textPaint);
      // Only the weight text takes the exceeded colour.
      setTextStyle (textPaint, ROW_PT, true, row.exceeded ? COLOR_ATTENTION : Color.BLACK);
      canvas.drawText (row.weight, right - PAD_PT - textPaint.measureText (row.weight), rowBase, textPaint);
      y += ROW_HEIGHT_PT;
      }
    // The totals, set off from the items by a line
    paint.setColor (COLOR_BLOCK);
    paint.setStrokeWidth (1.2f);
    canvas.drawLine (HORIZONTAL_MARGIN, y, right, y, paint);
    // PAD_PT + 2 matches the 8 counted after the rows in the table height.
    y += PAD_PT + 2;
    if (result.hasResult)
      {
      // Each total row returns the y just below itself.
      y = drawTotalRow (canvas, textPaint, result.takeoffLabel, result.takeoffWeight, result.takeoffCog, result.takeoffOutside, right, y);
      // Six extra points separate the totals from the graph below.
      y = drawTotalRow (canvas, textPaint, result.zeroFuelLabel, result.zeroFuelWeight, result.zeroFuelCog, result.zeroFuelOutside, right, y) + 6;
      }
    // On a one-page layout the graph box runs from 8 units below the totals down to bottom.
    if (!graphOnly && !result.envelopes.isEmpty())
      drawEnvelopeGraph (canvas, paint, textPaint, result, new RectF (HORIZONTAL_MARGIN, y + 8, right, bottom));
    pdfDocument.finishPage();
    if (graphOnly)
      {
      canvas = pdfDocument.beginPage();
      pdfDocument.drawPageFrame (canvas, title, 2, pages, left, centre);
      // A roughly square box at the top of the page, limited to the content height
      float graphTop = TOP_MARGIN;
      // The box height is 1.1 times its width, but never extends below the content bottom.
      float graphBottom = Math.min (bottom, graphTop + textWidth * 1.1f);
      // With enough room, the box is textWidth wide and 1.1 × textWidth tall, e.g. a textWidth of
      // 500 gives a height of 550.
      drawEnvelopeGraph (canvas, paint, textPaint, result, new RectF (HORIZONTAL_MARGIN, graphTop, right, graphBottom));
      pdfDocument.finishPage();
      }
    }


  /** Draws the balance envelopes together with the take-off and zero-fuel positions into a box. The chart axes span the overall
      min/max of the envelope points and the take-off/zero-fuel positions, and a small amount of free space is added on each side
      so the points are not drawn on the box border. The axis labels show the extremes of the envelope points. */
  public static void drawEnvelopeGraph (Canvas canvas, Paint paint, TextPaint textPaint, WeightBalanceResult result, RectF box)
    {
    // The overall value range of all the envelope points
    float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    // The axis labels use only the envelope extremes, while the plotted range may be wider to hold
    // the take-off and zero-fuel points.
    for (float[][] points : result.envelopes)
      for (float[] p : points)
        {
        // drawPage calls this only when envelopes exist, so these loops replace the start values
        // with real extremes.
        minX = Math.min (minX, p[0]); maxX = Math.max (maxX, p[0]);
        minY = Math.min (minY, p[1]); maxY = Math.max (maxY, p[1]);
        }
    // The plotted range also includes the take-off and zero-fuel positions when there is a result
    float rangeMinX = minX, rangeMaxX = maxX, rangeMinY = minY, rangeMaxY = maxY;
    if (result.hasResult)
      {
      // The ranges widen to hold the take-off and zero-fuel points, so a point outside every
      // envelope still lands in the box.
      rangeMinX = Math.min (minX, Math.min (result.toX, result.zfX)); rangeMaxX = Math.max (maxX, Math.max (result.toX, result.zfX));
      rangeMinY = Math.min (minY, Math.min (result.toY, result.zfY)); rangeMaxY = Math.max (maxY, Math.max (result.toY, result.zfY));
      }
    // A minimum span keeps mapX and mapY from dividing by zero when all values are equal, e.g. a
    // single weight level.
    float spanX = Math.max (rangeMaxX - rangeMinX, 0.0001f);
    float spanY = Math.max (rangeMaxY - rangeMinY, 0.0001f);
    // Small free space around the plotted range, so the points are not drawn on the box border
    float plotMinX = rangeMinX - GRAPH_PAD_LEFT * spanX, plotMaxX = rangeMaxX + GRAPH_PAD_RIGHT * spanX;
    // Example: arms from 2.0 to 2.5 give spanX 0.5 and a plotted X range of 1.965 to 2.6. The
    // bottom pad holds the arm labels drawn below the minimum weight.
    float plotMinY = rangeMinY - GRAPH_PAD_BOTTOM * spanY, plotMaxY = rangeMaxY + GRAPH_PAD_TOP * spanY;
    // Box frame
    paint.setStyle (Paint.Style.STROKE);
    paint.setColor (0xFFB0B0B0);
    paint.setStrokeWidth (0.6f);
    // The frame is drawn before clipping, so its full stroke stays visible.
    canvas.drawRect (box, paint);
    // Clip all content to the box so the envelope stroke around a boundary point cannot spill outside the box border
    canvas.save();
    // save and restore are paired around the clipped drawing, so later drawing on the page is not
    // clipped.
    canvas.clipRect (box);
    Path polygon = new Path();
    for (int i = 0; i < result.envelopes.size(); i++)
      {
      float[][] points = result.envelopes.get (i);
      // One Path is reused for every envelope; reset clears the previous polygon.
      polygon.reset();
      for (int j = 0; j < points.length; j++)
        {
        float x = mapX (points[j][0], plotMinX, plotMaxX, box);
        float y = mapY (points[j][1], plotMinY, plotMaxY, box);
        // The first point starts the polygon, and close adds the edge back to it.
        if (j == 0) polygon.moveTo (x, y); else polygon.lineTo (x, y);
        }
      polygon.close();
      paint.setColor (result.envelopeColors.get (i));
      paint.setStrokeWidth (1.8f);
      paint.setStrokeJoin (Paint.Join.ROUND);
      // The paint is still in STROKE style here, so envelopes are drawn as outlines only.
      canvas.drawPath (polygon, paint);
      }
    // Take-off and zero-fuel points - an attention colour when outside an envelope.
    // The take-off label is drawn right of its point, the zero-fuel label left of its point.
    if (result.hasResult)
      {
      // Both points are mapped with the same padded ranges as the envelopes.
      float tox = mapX (result.toX, plotMinX, plotMaxX, box), toy = mapY (result.toY, plotMinY, plotMaxY, box);
      float zfx = mapX (result.zfX, plotMinX, plotMaxX, box), zfy = mapY (result.zfY, plotMinY, plotMaxY, box);
      // A line from the zero-fuel point to the take-off point
      paint.setColor (Color.BLACK);
      paint.setStrokeWidth (1.5f);
      canvas.drawLine (zfx, zfy, tox, toy, paint);
      // From here on the paint fills, which the circles need; the legend switches back to stroke.
      paint.setStyle (Paint.Style.FILL);
      setTextStyle (textPaint, 10.5f, true, Color.BLACK);
      // When take-off and zero-fuel coincide the point is shown only once (with the zero-fuel label)
      if (result.toX != result.zfX || result.toY != result.zfY)
        {
        int toColor = result.takeoffOutside ? COLOR_ATTENTION : Color.BLACK;
        paint.setColor (toColor); textPaint.setColor (toColor);
        canvas.drawCircle (tox, toy, 3, paint);
        // The label baseline drops by 0.35 of the text size so it lines up with the point's
        // middle; takeoffAbbr starts 6 units to the right.
        canvas.drawText (result.takeoffAbbr, tox + 6, toy + textPaint.getTextSize() * 0.35f, textPaint);
        }
      int zfColor = result.zeroFuelOutside ? COLOR_ATTENTION : Color.BLACK;
      paint.setColor (zfColor); textPaint.setColor (zfColor);
      canvas.drawCircle (zfx, zfy, 3, paint);
      // The zero-fuel abbreviation ends 6 units left of its point, on the opposite side from the
      // take-off label.
      canvas.drawText (result.zeroFuelAbbr, zfx - 6 - textPaint.measureText (result.zeroFuelAbbr), zfy + textPaint.getTextSize() * 0.35f, textPaint);
      }
    // Axis labels and end values (no axis names): Y extremes on the right, X extremes below on the left and right
    setTextStyle (textPaint, AXIS_PT, false, 0xFF303030);
    // The X of the envelope minimum arm, where the minimum arm label starts.
    float minArmX = mapX (minX, plotMinX, plotMaxX, box);
    // The X of the envelope maximum arm; the weight labels sit just right of it and the maximum
    // arm label ends at it.
    float maxArmX = mapX (maxX, plotMinX, plotMaxX, box);
    // Canvas heights of the envelope weight extremes; the weight labels are placed at these
    // heights, right of maxArmX.
    float maxWeightY = mapY (maxY, plotMinY, plotMaxY, box);
    float minWeightY = mapY (minY, plotMinY, plotMaxY, box);
    float tick = textPaint.getTextSize() * 0.35f;
    // Weight labels are whole numbers in the result's weight unit, e.g. "1100 kg".
    canvas.drawText (String.format ("%.0f", maxY) + " " + result.weightUnit, maxArmX + 4, maxWeightY + tick, textPaint);
    canvas.drawText (String.format ("%.0f", minY) + " " + result.weightUnit, maxArmX + 4, minWeightY + tick, textPaint);
    String xMinLabel = formatArmValue (result, minX) + " " + result.armUnit;
    // Arm labels sit AXIS_PT plus 4 below the minimum weight line, inside the bottom pad.
    canvas.drawText (xMinLabel, minArmX, minWeightY + 4 + AXIS_PT, textPaint);
    String xMaxLabel = formatArmValue (result, maxX) + " " + result.armUnit;
    canvas.drawText (xMaxLabel, maxArmX - textPaint.measureText (xMaxLabel), minWeightY + 4 + AXIS_PT, textPaint);
    // Legend: the envelope names
    float legendY = box.top + PAD_PT + AXIS_PT;
    // Unnamed envelopes get no legend line, and the next named one takes their place, so the
    // legend has no gaps.
    for (int i = 0; i < result.envelopes.size(); i++)
      if (!result.envelopeNames.get (i).isEmpty())
        {
        paint.setStyle (Paint.Style.STROKE);
        paint.setColor (result.envelopeColors.get (i));
        paint.setStrokeWidth (1.8f);
        // A short sample line in the envelope colour, raised by tick to meet the middle of the
        // text.
        canvas.drawLine (box.left + PAD_PT, legendY - tick, box.left + 20, legendY - tick, paint);
        // Names are cut to 40 % of the box width.
        canvas.drawText (truncateText (result.envelopeNames.get (i), textPaint, 0.4f * box.width()), box.left + 4 * PAD_PT, legendY, textPaint);
        legendY += ROW_PT + 1.5f;
        }
    // Ends the clip begun by save.
    canvas.restore();
    }


  /** Maps X and Y values of the balance charts to box coordinates. */
  public static float mapX (float x, float inMinX, float inMaxX, RectF box) { return box.left + box.width() * ((x - inMinX) / (inMaxX - inMinX)); }
  /**
   * Y grows downward on the canvas, so values are measured up from the bottom of the box. Both
   * mappings need a non-zero input range.
   */
  public static float mapY (float y, float inMinY, float inMaxY, RectF box) { return box.bottom - box.height() * ((y - inMinY) / (inMaxY - inMinY)); }


  /** Draws one weight & balance total row (take-off or zero-fuel). Returns the new vertical offset. */
  public static float drawTotalRow (Canvas canvas, TextPaint textPaint, String label, String weight, String cog, boolean outside, float right, float y)
    {
    // right is the page width less the margin, so this is the full content width.
    float textWidth = right - HORIZONTAL_MARGIN;
    // The text carries the attention colour when the result is outside an envelope
    setTextStyle (textPaint, TITLE_PT, true, outside ? COLOR_ATTENTION : Color.BLACK);
    // Total rows use the larger title font in bold, with the baseline 4 units plus the font size
    // below y.
    float base = y + 4 + TITLE_PT;
    canvas.drawText (label, HORIZONTAL_MARGIN + PAD_PT, base, textPaint);
    // The weight is right-aligned at 62 % of the width and the CG at the right edge.
    canvas.drawText (weight, HORIZONTAL_MARGIN + 0.62f * textWidth - textPaint.measureText (weight), base, textPaint);
    canvas.drawText (cog, right - PAD_PT - textPaint.measureText (cog), base, textPaint);
    // The row advances by ROW_HEIGHT_PT, the same amount counted in drawPage's table height.
    return y + ROW_HEIGHT_PT;
    }


  public static void setTextStyle (TextPaint textPaint, float sizePt, boolean bold, int color)
    {
    // A typeface is created on each call; the size is in canvas units, the same units as the
    // layout constants.
    textPaint.setTypeface (Typeface.create (Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL));
    textPaint.setTextSize (sizePt);
    textPaint.setColor (color);
    }


  /** Lightens the block colour by a fraction of its distance towards white - a flat solid colour in the PDF. */
  public static int lightenBlockColor (float fraction)
    {
    // Each channel moves the given fraction of the way to 255: a channel of 100 with fraction 0.9
    // gives 100 + 155 × 0.9 = 239.5, truncated to 239.
    return Color.rgb ((int) (Color.red (COLOR_BLOCK) + (255 - Color.red (COLOR_BLOCK)) * fraction),
      (int) (Color.green (COLOR_BLOCK) + (255 - Color.green (COLOR_BLOCK)) * fraction),
      (int) (Color.blue (COLOR_BLOCK) + (255 - Color.blue (COLOR_BLOCK)) * fraction));
    }


  /** Formats an arm value with the number of decimals that fits the arm unit id. */
  public static String formatArmValue (WeightBalanceResult result, float arm)
    {
    // Id 1 (ARM_M) shows two decimals, id 2 (ARM_IN) one, and anything else, ARM_MM included,
    // none: 2.05 m, 80.7 in, 2050 mm.
    if (result.armUnitId == 1) return String.format ("%.2f", arm);
    if (result.armUnitId == 2) return String.format ("%.1f", arm);
    return String.format ("%.0f", arm);
    }


  /** Truncates a text with an ellipsis to fit into the given width, using the actual text metrics. */
  public static String truncateText (String text, TextPaint textPaint, float maxWidth)
    {
    // Null texts, e.g. an item without a name, draw as empty.
    if (text == null) return "";
    // The width is at least 10 so a very narrow column still leaves room for the ellipsis.
    return TextUtils.ellipsize (text, textPaint, Math.max (10, maxWidth), TextUtils.TruncateAt.END).toString();
    }


  /** True when the given point lies inside at least one of the envelopes (even-odd ray casting). */
  public static boolean isInsideEnvelope (WeightBalanceResult result, float x, float y)
    {
    // An envelope counts as inside only when the point lies within it; the first containing
    // envelope ends the search.
    for (float[][] points : result.envelopes)
      {
      // Crossings of a horizontal ray extending to high X
      boolean inside = false;
      // j trails i by one, starting at the last point, so the edge from the last point back to the
      // first is also tested.
      for (int i = 0, j = points.length - 1; i < points.length; j = i++)
        if (((points[i][1] > y) != (points[j][1] > y)) &&
          (x < points[i][0] + (y - points[i][1]) * (points[j][0] - points[i][0]) / (points[j][1] - points[i][1])))
          inside = !inside;
      // Example: for the square (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the edges at x =
      // 2 and x = 0 straddle y = 1, and only x = 2 lies right of the point, so one crossing makes
      // it inside. The straddle test also keeps horizontal edges from reaching the division.
      if (inside) return true;
      }
    // No envelopes, or none containing the point, gives false; buildResult calls this only when
    // envelopes are present.
    return false;
    }


  }
