/*
 * Plots up to three weight-and-balance envelopes as closed polygons, plus a line from the take-off
 * point to the zero fuel point. It builds on the GraphView base class, which holds the path and
 * point lists. setEnvelope and setWeights only store values. setUnits then converts every envelope
 * vertex and the result line into the chosen units, gathers their bounding box, pads it into the
 * graph range and rebuilds the lists under the pathList lock. isInsideEnvelope tests a point
 * against the stored envelopes by ray casting to pick the two point colors, and onDraw adds axis
 * labels at the envelope bounds.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import gps.ils.vor.glasscockpit.R;
import aircraft.Aircraft;
import aircraft.WeightEnvelope;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.tools.ChartPoint;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class WeightAndBalaceGraph extends GraphView
{
	/**
	 * Length of the upward test ray in isInsideEnvelope; the ray must reach past every vertex
	 * weight for its edge crossings to be counted.
	 */
	private final static float RAY_LEN = 1E6F;
	private final Paint axisPaint;
	/**
	 * Axis text size as a fraction of the view diagonal, so the labels scale with the view.
	 */
	private final static float AXIS_TEXT_SIZE = 0.027f;
	private WeightEnvelope[] envelopeArr;
	private WeightBalanceLine[] pathArr;
	private WeightBalanceLine resultPath;
	private float totalWeight_kg;
	private float zeroFuelWeight_kg;
    private float totalCOG_m;
    private float zeroFuelCOG_m;
    private int weightUnit;
    private int armUnit;
    
    /**
     * Bounding box gathered by expandEnvelope in display units; -1E6 marks a bound that has not
     * been set yet.
     */
    private float envelopeMinX;
    private float envelopeMaxX;
    private float envelopeMinY;
    private float envelopeMaxY;
    
    /**
     * Padded drawing range passed to setGraphRange; all four values stay -1E6 when nothing could
     * be plotted.
     */
    private float graphMinX;
    private float graphMaxX;
    private float graphMinY;
    private float graphMaxY;
    
	// Graph range including only envelopes and not lines or padding.
	// We display axes at this range.
	private float envOnlyMinX;
	private float envOnlyMaxX;
	private float envOnlyMinY;
	private float envOnlyMaxY;
	
	/**
	 * Fractions of the data span added on each side; the right side gets the most room because the
	 * weight labels are drawn to the right of the envelope.
	 */
	private static final float PADDING_LEFT = 0.07f;
    private static final float PADDING_RIGHT = 0.2f;
    private static final float PADDING_TOP = 0.08f;
	private static final float PADDING_BOTTOM = 0.13f;
    private static final float PATH_WIDTH = 0.006f;
    private static final float POINT_RADIUS = 0.008f;
    private static final float POINT_TEXT_SIZE = 0.04f;
    
	public WeightAndBalaceGraph(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		envelopeArr = new WeightEnvelope[3];
		pathArr = new WeightBalanceLine[3];
		resultPath = null;
		axisPaint = new Paint();
		totalWeight_kg = 0.0F;
		zeroFuelWeight_kg = 0.0F;
		totalCOG_m = 0.0F;
		zeroFuelCOG_m = 0.0F;
		weightUnit = 0;
		armUnit = 0;
		envelopeMinX = -1E6F;
		envelopeMaxX = -1E6F;
		envelopeMinY = -1E6F;
		envelopeMaxY = -1E6F;
		graphMinX = -1E6F;
		graphMaxX = -1E6F;
		graphMinY = -1E6F;
		graphMaxY = -1E6F;
		envOnlyMinX = -1E6F;
		envOnlyMaxX = -1E6F;
		envOnlyMinY = -1E6F;
		envOnlyMaxY = -1E6F;
		setNotReadyString(context.getString(R.string.term_NoData));
	}
	
	// Build result line
	private WeightBalanceLine getResultPath()
	{
		WeightBalanceLine path = new WeightBalanceLine(this);
		// A line is built only for a total above 1 and a positive zero fuel weight. Index 0 holds
		// the take-off point and index 1 the zero fuel point, and rebuildPaths relies on that
		// order.
		if(!(totalWeight_kg > 1.0F && zeroFuelWeight_kg > 0.0F))
			return null;
		path.color = 0xFFFFFFFF;
		path.width = PATH_WIDTH;
		path.isClosed = false;
		path.xyArr = new ChartPoint[2];
		path.xyArr[0] = toPoint(totalCOG_m, totalWeight_kg);
		path.xyArr[1] = toPoint(zeroFuelCOG_m, zeroFuelWeight_kg);
		return path;
	}
	
	public final void expandEnvelope(WeightBalanceLine path)
	{
		if(path == null || path.xyArr == null)
			return;
		for(int i = 0; i < path.xyArr.length; i++)
		{
			ChartPoint pt = path.xyArr[i];
			// Each bound takes the point's coordinate when it is unset or when the point extends
			// it: a minimum of 5 and a point at 3 give 3, while a point at 7 keeps 5.
			float x = envelopeMinX;
			if(envelopeMinX == -1E6F || !(x < pt.x))
				x = pt.x;
			envelopeMinX = x;
			x = envelopeMinY;
			if(envelopeMinY == -1E6F || !(x < pt.y))
				x = pt.y;
			envelopeMinY = x;
			x = envelopeMaxX;
			if(envelopeMaxX == -1E6F || !(x > pt.x))
				x = pt.x;
			envelopeMaxX = x;
			x = envelopeMaxY;
			if(envelopeMaxY == -1E6F || !(x > pt.y))
				x = pt.y;
			envelopeMaxY = x;
		}
	}
	
	public final String formatArm(float arm)
	{
		// Decimal places follow the arm unit: unit 1 shows two, unit 2 shows one, and any other
		// unit shows none.
		if(armUnit == 1)
			return String.format("%.2f", arm);
		if(armUnit == 2)
			return String.format("%.1f", arm);
		return String.format("%.0f", arm);
	}
	
	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Graph is initialized, draw axes
		if(envOnlyMinX == -1E6F || graphMaxX <= graphMinX || graphMaxY <= graphMinY)
			return;
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Text size follows the diagonal, e.g. a 300 by 400 px view has a 500 px diagonal and gets
		// 13.5 px text.
		float diag = (float)Math.sqrt((float)width * width + (float)height * height);
		float textSize = AXIS_TEXT_SIZE * diag;
		float textPadding = textSize * 0.3f;
		axisPaint.setColor(0xFFFFFFFF);
		axisPaint.setStyle(Paint.Style.FILL);
		axisPaint.setAntiAlias(true);
		axisPaint.setTextSize(textSize);
		int totalWidth = width;
		String wUnit = UnitConverter.getWeightUnitLabel(weightUnit);
		String aUnit = UnitConverter.getArmUnitLabel(armUnit);
		// Maps each value to pixels by its fraction of the graph range. Y is flipped because
		// screen y grows downward: with a range of 500 to 1000, the value 900 lands at 1 - 0.8 =
		// 0.2 of the height.
		float envMinX = ((envOnlyMinX - graphMinX) / (graphMaxX - graphMinX)) * totalWidth;
		float envMaxX = ((envOnlyMaxX - graphMinX) / (graphMaxX - graphMinX)) * totalWidth;
		float envMinY = 1 - ((envOnlyMinY - graphMinY) / (graphMaxY - graphMinY));
		envMinY *= height;
		float envMaxY = 1 - ((envOnlyMaxY - graphMinY) / (graphMaxY - graphMinY));
		envMaxY *= height;
		Paint.FontMetrics fm = axisPaint.getFontMetrics();
		// This offset puts the vertical middle of the text on the given y, so the weight labels
		// center on the envelope's top and bottom edges.
		float textPivotFix = -(fm.ascent + fm.descent) / 2f;
		
		// Draw Y labels
		float y;
		float yTop = envMaxY + textPivotFix;
		float yBot = envMinY + textPivotFix;
		float x = envMaxX + textPadding;
		axisPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(String.format("%.0f", envOnlyMaxY) + " " + wUnit, x, yTop, axisPaint);
		canvas.drawText(String.format("%.0f", envOnlyMinY) + " " + wUnit, x, yBot, axisPaint);
		
		// Draw X labels under X axis
		y = envMinY + textPadding + textSize;
		// The minimum arm label starts at the left bound and the maximum ends at the right bound,
		// keeping both within the envelope's width.
		canvas.drawText(formatArm(envOnlyMinX) + " " + aUnit, envMinX, y, axisPaint);
		axisPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(formatArm(envOnlyMaxX) + " " + aUnit, envMaxX, y, axisPaint);
	}
	
	public final ChartPoint toPoint(float x, float y)
	{
		ChartPoint record = new ChartPoint();
		// Stored values are converted from length unit 1 and weight unit 0 into the selected
		// units, so plotted points follow the display units while the stored fields stay
		// unchanged.
		record.x = UnitConverter.convertLength(x, 1, armUnit);
		record.y = UnitConverter.convertWeight(y, 0, weightUnit);
		return record;
	}
	
	public final void setUnits(int weightUnit, int armUnit)
	{
		this.weightUnit = weightUnit;
		this.armUnit = armUnit;
		// The bounds are reset so the box reflects only this rebuild.
		envelopeMinX = -1E6F;
		envelopeMinY = -1E6F;
		envelopeMaxX = -1E6F;
		envelopeMaxY = -1E6F;
		// Build lines from envelopes
		for(int i = 0; i < 3; i++)
		{
			WeightEnvelope env = envelopeArr[i];
			if(env == null)
				pathArr[i] = null; // null envelope produces null line
			else if(env.pointArr != null)
			{
				WeightBalanceLine path = new WeightBalanceLine(this);
				pathArr[i] = path;
				path.color = Aircraft.getBalanceColor(getContext(), i);
				path.width = PATH_WIDTH;
				path.isClosed = true;
				path.xyArr = new ChartPoint[env.pointArr.length];
				for(int j = 0; j < env.pointArr.length; j++)
				{
					WeightPoint ptW = env.pointArr[j];
					path.xyArr[j] = toPoint(ptW.arm_m, ptW.weight_kg);
				}
				// Only envelopes that have points extend the bounding box; a null envelope or one
				// without points leaves its slot null.
				expandEnvelope(pathArr[i]);
			}
			else
				pathArr[i] = null; // envelope without points produces null line
		}
		envOnlyMinX = envelopeMinX;
		envOnlyMaxX = envelopeMaxX;
		envOnlyMinY = envelopeMinY;
		envOnlyMaxY = envelopeMaxY;
		// Add total balance result line to the graph
		resultPath = getResultPath();
		expandEnvelope(resultPath);
		// Set range of graph from accumulated min and max values plus padding
		graphMinX = -1E6F;
		graphMaxX = -1E6F;
		graphMinY = -1E6F;
		graphMaxY = -1E6F;
		if(envelopeMinX != -1E6F && envelopeMaxX != -1E6F && envelopeMinY != -1E6F && envelopeMaxY != -1E6F)
		{
			// Example: an arm span of 100 puts graphMinX 7 below the minimum and graphMaxX 20
			// above the maximum. A zero span, such as a single point, leaves an empty range, and
			// onDraw then skips the axes.
			float dx = envelopeMaxX - envelopeMinX;
			float dy = envelopeMaxY - envelopeMinY;
			graphMinX = envelopeMinX - dx * PADDING_LEFT;
			graphMaxX = envelopeMaxX + dx * PADDING_RIGHT;
			graphMinY = envelopeMinY - dy * PADDING_BOTTOM;
			graphMaxY = envelopeMaxY + dy * PADDING_TOP;
		}
		// The range and the lists are changed together while holding the base class's pathList
		// lock.
		synchronized(pathList)
		{
			setGraphRange(graphMinX, graphMaxX, graphMinY, graphMaxY);
			rebuildPaths();
		}
		invalidate();
	}
	
	// Returns true when the point lies outside every usable envelope
	public final boolean isInsideEnvelope(float x, float y)
	{
		// Invalid weights return false before any envelope is checked.
		if(totalWeight_kg <= 1.0F || zeroFuelWeight_kg <= 0.0F)
			return false;
		boolean hasEnvelope = false;
		for(int envIdx = 0; envIdx < 3; envIdx++)
		{
			WeightEnvelope env = envelopeArr[envIdx];
			if(env == null)
				continue;
			// Envelopes with fewer than three vertices enclose no area; they are skipped and do
			// not count as present.
			if(env.pointArr == null || env.pointArr.length < 3)
				continue;
			hasEnvelope = true;
			WeightPoint pt = null;
			// Send a ray to the north direction from the point
			// Go through all envelope vertices
			int n = 0;
			// Starting from the last vertex closes the polygon, so the first edge tested joins the
			// last vertex to the first.
			WeightPoint ptPrev = env.pointArr[env.pointArr.length - 1];
			for(int v = 0; v < env.pointArr.length; v++)
			{
				pt = env.pointArr[v];
				// Count edge and ray crosses
				if(AirspaceItem.lineIntersection(x, y, x, y + RAY_LEN,
					pt.arm_m, pt.weight_kg, ptPrev.arm_m, ptPrev.weight_kg, null))
					n++;
				ptPrev = pt;
			}
			// An odd crossing count ends the search with false. The method returns true only when
			// at least one usable envelope exists and none of them contains the point.
			if(n % 2 != 0) // Odd number of crosses
				return false; // Point is inside the envelope
		}
		return hasEnvelope;
	}
	
	public final boolean isTotalInside()
	{
		return isInsideEnvelope(totalCOG_m, totalWeight_kg);
	}
	
	public final boolean isZeroFuelInside()
	{
		return isInsideEnvelope(zeroFuelCOG_m, zeroFuelWeight_kg);
	}
	
	public final void setEnvelope(WeightEnvelope env, int index)
	{
		// The index, 0 to 2, picks the slot and, through Aircraft.getBalanceColor, the line color;
		// nothing is rebuilt or redrawn until setUnits runs.
		envelopeArr[index] = env;
	}
	
	public final void rebuildPaths()
	{
		// setUnits calls this while holding the pathList lock.
		pathList.clear();
		pointList.clear();
		for(int i = 0; i < 3; i++)
		{
			WeightBalanceLine path = pathArr[i];
			if(path != null)
				pathList.add(path);
		}
		if(resultPath != null && resultPath.xyArr != null)
		{
			pathList.add(resultPath);
			// Add total and zero fuel balance points
			// If total and zero fuel weights are equal, only the zero fuel point is shown
			WeightBalancePoint ptTakeOff = null;
			WeightBalancePoint ptZeroFuel = null;
			if(totalWeight_kg != zeroFuelWeight_kg)
			{
				ptTakeOff = new WeightBalancePoint(this);
				ptTakeOff.radius = POINT_RADIUS;
				// The attention color is used when isTotalInside returns true, which by its code
				// means the point lies in no usable envelope; the zero fuel point below follows
				// the same rule.
				ptTakeOff.color = isTotalInside()
					? getContext().getColor(R.color.textview_text_attention)
					: getContext().getColor(R.color.weighBalanceTotal);
				// Point coordinates come from the already converted result line, so they match the
				// graph units.
				ptTakeOff.x = resultPath.xyArr[0].x;
				ptTakeOff.y = resultPath.xyArr[0].y;
				ptTakeOff.label = getContext().getString(R.string.aircraftEdit_TakeOffAbbreviation);
				ptTakeOff.labelPos = 3;
				ptTakeOff.textSize = POINT_TEXT_SIZE;
				pointList.add(ptTakeOff);
			}
			ptZeroFuel = new WeightBalancePoint(this);
			ptZeroFuel.radius = POINT_RADIUS;
			ptZeroFuel.color = isZeroFuelInside()
				? getContext().getColor(R.color.textview_text_attention)
				: getContext().getColor(R.color.weighBalanceZeroFuel);
			ptZeroFuel.x = resultPath.xyArr[1].x;
			ptZeroFuel.y = resultPath.xyArr[1].y;
			ptZeroFuel.label = getContext().getString(R.string.aircraftEdit_ZeroFuelAbbreviation);
			ptZeroFuel.labelPos = 2;
			ptZeroFuel.textSize = POINT_TEXT_SIZE;
			pointList.add(ptZeroFuel);
		}
	}
	
	public final void setWeights(float weight, float cog, float zfWeight, float zfCog)
	{
		// Only stores the values; the result line, ranges and point colors are rebuilt by the next
		// setUnits call.
		totalWeight_kg = weight;
		totalCOG_m = cog;
		zeroFuelWeight_kg = zfWeight;
		zeroFuelCOG_m = zfCog;
	}
}
