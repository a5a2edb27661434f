/*
 * Draws GraphPath polylines and GraphPoint dots with labels, scaling data coordinates into the
 * view's pixel area. Callers add paths and points, then call setGraphMinMax to set the data range.
 * On each draw, every item without cached pixel geometry is converted once through
 * toGraphX/toGraphY, and sizes are scaled by the canvas diagonal. A resize or a new range clears
 * those caches through resetForDraw, so the next onDraw builds them again. Both passes lock on
 * pathList.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import gps.ils.vor.glasscockpit.tools.XY;

import java.util.ArrayList;

public class SketchView extends View
	{
	/**
	 * Being an inner class, a GraphPoint is created through a SketchView instance, as in view.new
	 * GraphPoint().
	 */
	public class GraphPoint
		{
		public float x = 0;
		public float y = 0;
		public int color = Color.WHITE;
		/**
		 * Radius and textSize are fractions of the canvas diagonal; on a 400x300 canvas (diagonal
		 * 500), 0.03 gives a 15 px radius.
		 */
		public float radius = 0.03F;
		public String label = "";
		public float textSize = 0.02F;
		/**
		 * Only TEXT_RIGHT and TEXT_LEFT move the label; the other positions draw it from the point
		 * centre.
		 */
		public int labelPos = TEXT_RIGHT;
		public static final int TEXT_OVER = 0;
		public static final int TEXT_UNDER = 1;
		public static final int TEXT_LEFT = 2;
		public static final int TEXT_RIGHT = 3;

		private Paint pointPaint = new Paint();
		private float canvasX = 0;
		private float canvasY = 0;
		private float canvasRadius = 0;
		private Paint textPaint = new Paint();
		/**
		 * Set once canvas values are computed; cleared on a resize or new min/max so they are
		 * computed again.
		 */
		private boolean isReadyForDraw = false;
		}
	public class GraphPath
		{
		/**
		 * Points in data units; an empty array adds no segments, and the array is only read once
		 * the view has a range and paths.
		 */
		public XY[] xyArr = null;
		public int color = Color.WHITE;
		/**
		 * Stroke width as a fraction of the canvas diagonal: 0.01 on a 500 px diagonal gives 5 px.
		 */
		public float width = 0.01F;
		public boolean isClosed = false;

		private boolean isReadyForDraw = false;
		private Paint paint = new Paint();
		private Path path = new Path();
		}

	/**
	 * The shared -1000000 start value acts as the "no range set" marker that isReadyForDraw checks
	 * on the X minimum.
	 */
	private float graphValueMinX = -1000000;     			// min value of input data (X)
	private float graphValueMaxX = -1000000;     			// max value of input data (X)
	private float graphValueMinY = -1000000;     			// min value of input data (Y)
	private float graphValueMaxY = -1000000;     			// max value of input data (Y)
	private String notReadyString = "";
	
	/**
	 * Also serves as the lock for the draw and reset passes.
	 */
	protected ArrayList<GraphPath> pathList = new ArrayList<GraphPath>(5);
	protected ArrayList<GraphPoint> pointList = new ArrayList<GraphPoint>(5);

	public SketchView(Context context, AttributeSet attrs) 
		{
		super(context, attrs);
		init();
		}

	private void drawGraph(Canvas canvas)
	  {
		Rect graphArea = getGraphArea(canvas.getWidth(), canvas.getHeight());
		float cornerDiag = getDiagonal(graphArea);

		for (GraphPath path : pathList)
			{
			// Preparation may fail when no range is set, so the flag is checked again before
			// drawing.
			if(path.isReadyForDraw == false)
				{
				setPathForDrawing(path, graphArea, cornerDiag);
				}
			if(path.isReadyForDraw == true)
				{
				canvas.drawPath(path.path, path.paint);
				}
			}

		for (GraphPoint point : pointList)
			{
			if(point.isReadyForDraw == false)
				{
				setPointForDrawing(point, graphArea, cornerDiag);
				}
			if(point.isReadyForDraw == true)
				{
				canvas.drawCircle(point.canvasX, point.canvasY, point.canvasRadius, point.pointPaint);
				if(point.label.isEmpty() == false)
					{
					XY xy = getXyForPointText(canvas, point);
					canvas.drawText(point.label, xy.x, xy.y, point.textPaint);
					}
				}
			}
	  }

	/**
	 * Returns the text baseline position, shifted horizontally so the label clears the dot by
	 * twice its radius.
	 */
	private XY getXyForPointText(Canvas canvas, GraphPoint point)
		{
		XY xy = new XY();

		Rect bounds = new Rect();
		point.textPaint.getTextBounds(point.label, 0, point.label.length(), bounds);

		switch (point.labelPos)
			{
			case GraphPoint.TEXT_RIGHT	:
				xy.x = point.canvasX + 3*point.canvasRadius;
				// bounds.top is above the baseline (negative), so this adds half the text height
				// and centres the label vertically on the point.
				xy.y = point.canvasY - (float) ((bounds.top - bounds.bottom) / 2.0);
				return xy;
			case GraphPoint.TEXT_LEFT	:
				xy.x = point.canvasX - 3*point.canvasRadius - (bounds.right - bounds.left);
				xy.y = point.canvasY - (float) ((bounds.top - bounds.bottom) / 2.0);
				return xy;
			default	:
				xy.x = point.canvasX;
				xy.y = point.canvasY;
				return xy;
			}
		}
	
	private void drawNotReady(Canvas canvas)
	  {
	  }

	private Rect getGraphArea(int canvasWidth, int canvasHeight)
		{
		Rect area = new Rect();
		area.left = 0;
		area.right = canvasWidth;
		area.bottom = canvasHeight;
		area.top = 0;
		return area;
		}

	private float getDiagonal(Rect rect)
		{
		float width = rect.right - rect.left;
		// Top minus bottom is negative, but the value is only squared, so the diagonal is
		// unaffected.
		float height = rect.top - rect.bottom;

		return (float) Math.sqrt(width*width + height*height);
		}

	private void init()
	  {
	  }

	/**
	 * Points alone are never drawn: at least one path must exist as well as a range.
	 */
	private boolean isReadyForDraw()
		{
		if(pathList.size() == 0)							// Data for display are not ready
			{
			return false;
			}
		if(graphValueMinX == -1000000)					// Min/Max values are not ready
			{
			return false;
			}

		return true;
		}

	private boolean setPathForDrawing(GraphPath path, Rect graphArea, float cornerDiag)
		{
		if(isReadyForDraw() == false)
			{
			return false;
			}

		path.paint.setColor(path.color);
		path.paint.setStyle(Paint.Style.STROKE);
		// The paint is set up here because the stroke width depends on the canvas size.
		path.paint.setStrokeWidth(path.width * cornerDiag);
		for (int i=0; i< path.xyArr.length; i++)
			{
			// The first point starts the contour and each later point adds a line to it.
			if(i == 0)
				{
				path.path.moveTo(toGraphX(path.xyArr[i].x, graphArea), toGraphY(path.xyArr[i].y, graphArea));
				}
			else
				{
				path.path.lineTo(toGraphX(path.xyArr[i].x, graphArea), toGraphY(path.xyArr[i].y, graphArea));
				}
			}
		// Closing adds a segment from the last point back to the first.
		if(path.isClosed)
			{
			path.path.close();
			}
		path.isReadyForDraw = true;
		return true;
		}

	private boolean setPointForDrawing(GraphPoint point, Rect ga, float cornerDiag)
		{
		if(isReadyForDraw() == false)
			{
			return false;
			}

		point.pointPaint.setColor(point.color);
		point.pointPaint.setStyle(Paint.Style.FILL);
		point.canvasX = toGraphX(point.x, ga);
		point.canvasY = toGraphY(point.y, ga);
		point.canvasRadius = point.radius * cornerDiag;

		point.textPaint.setColor(point.color);
		point.textPaint.setStyle(Paint.Style.FILL);
		point.textPaint.setAntiAlias(true);
		point.textPaint.setTextSize(point.textSize * cornerDiag);

		point.isReadyForDraw = true;
		return true;
		}

	/**
	 * Linear map from the range to pixels: with range 0..100 and width 400, a value of 25 gives x
	 * = 100.
	 */
	private float toGraphX(float o, Rect graphArea)
	  {
		float graphWidth = graphArea.right - graphArea.left;
		return graphArea.left + ((o-graphValueMinX)/(graphValueMaxX-graphValueMinX)) * graphWidth;
	  }

	private float toGraphY(float o, Rect graphArea)
	  {
		// Height is negative because top is 0, which flips the axis: with range 0..10 and height
		// 300, a value of 0 maps to y = 300 and a value of 10 maps to y = 0.
		float graphHeight = graphArea.top - graphArea.bottom;
		return graphArea.bottom + ((o-graphValueMinY)/(graphValueMaxY-graphValueMinY)) * graphHeight;
	  }

	public void addPath(GraphPath path)
		{
		pathList.add(path);
		}

	public void addPoint(GraphPoint point)
		{
		pointList.add(point);
		}

	/**
	 * Clears cached pixel geometry so the next draw rebuilds it for the current size and range.
	 */
	private void resetForDraw()
		{
		synchronized(pathList)
			{
			for (GraphPath path : pathList)
				{
				// Without the reset, the next preparation would add new segments onto the old
				// contour.
				path.path.reset();
				path.isReadyForDraw = false;
				}
			for (GraphPoint point : pointList)
				{
				point.isReadyForDraw = false;
				}
			}
		}

	
	/////////////////// Overrides ///////////////////////////////

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
		super.onSizeChanged(w, h, oldw, oldh);
		// Pixel positions and diagonal-based sizes depend on the view size.
		resetForDraw();
		}

	@Override
	protected void onDraw(Canvas canvas)
		{
		super.onDraw(canvas);
		Log.d("AAA", "draphGraph, " + isReadyForDraw());
		if(isReadyForDraw() == true)							// Data are ready for display
			{
			 synchronized(pathList) 
				 {
				 drawGraph(canvas);
				 }
			}
		else
			{
			drawNotReady(canvas);
			}
		}
	///////////////// Setters //////////////////////////////////////////////////////////////////////

	public void setGraphMinMax(float minX, float maxX, float minY, float maxY)
		{
		graphValueMinX = minX;
		graphValueMaxX = maxX;
		graphValueMinY = minY;
		graphValueMaxY = maxY;
		// Already prepared items would otherwise keep their positions from the previous range.
		resetForDraw();
		}

	public void setNotReadyString(String st)
		{
		notReadyString = st;
		}

	}
