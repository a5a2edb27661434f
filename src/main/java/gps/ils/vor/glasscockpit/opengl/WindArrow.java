/*
 * Draws a wind indicator with OpenGL ES: a ring for wind status 1, otherwise a barbed arrow with
 * speed barbs on one side and gust barbs on the other. Geometry is built into GLShape objects by
 * rebuild, called from setArrowParams or when draw finds the wind speed or direction differs from
 * the cached WindInfo. draw then translates, rotates by map view and paints fill before outline.
 * Builders and drawing lock the same fill shape, so a rebuild and a draw of that shape do not
 * interleave.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import javax.microedition.khronos.opengles.GL10;

public final class WindArrow
{
	public static final float LINE_WIDTH_K = 0.084f;
	public static final float OUTLINE_WIDTH_K = 0.026f;

	private float arrowSize;		// size of the whole arrow
	private float shiftX, shiftY;	// shift of the arrow position

	/**
	 * Cached wind in converted speed units, compared on every draw to decide whether to rebuild.
	 */
	private WindInfo speed = new WindInfo();
	private NavigationState navEngine;

	private ColorRgba outlineColor = new ColorRgba(1, 1, 1, 1);
	private ColorRgba fillColor = new ColorRgba(0, 0, 0, 1);
	private GLShape arrowtOutline = new GLShape();
	private GLShape arrowtFill = new GLShape();

	private GLShape circleOutlineOut = new GLShape();
	private GLShape circleOutlineIn = new GLShape();
	private GLShape circleFill = new GLShape();

	public WindArrow(NavigationState ne)
	{
		navEngine = ne;
	}

	public final void draw(GL10 gl, float currentHeading, float prevValidHeading, int mapView)
	{
		// Need to recreate GL object if "static" properties got invalidated
		
		if (speed.speed_ms != NavigationState.convertSpeed(navEngine.windEngine.getCurrentWind().speed_ms, 3, 3) ||
				speed.dir_true != navEngine.windEngine.getWindDirection(false))
		{
			// Wind speed/dir change
			rebuild();
		}

		// Status 0 draws nothing, 1 draws the ring, any other value the arrow.
		int status = WindInfo.getStatus(speed);
		if (status == 0)
			return;

		// Make shift and rotation
		gl.glPushMatrix();
		gl.glTranslatef(shiftX, shiftY, 0);

		switch (mapView)
		{
		case 0:
			// The geometry lies along the Y axis; dir_true 90 gives a 90 degree rotation.
			gl.glRotatef(180 - speed.dir_true, 0, 0, 1);
			break;

		case 1:
			// -1E06 marks an unknown heading: fall back to the last valid one, else 0.
			if (currentHeading == -1E06F)
			{
				if (prevValidHeading == -1E06F)
					currentHeading = 0;			// no last known heading
				else
					currentHeading = prevValidHeading;
			}

			// Example: heading 90 and wind 270 give 180 + 90 - 270 = 0 degrees.
			float rot = 180 + currentHeading - speed.dir_true;
			gl.glRotatef(rot, 0, 0, 1);
			break;

		case 2:
			// Course view rotates by the displayed course instead of the heading.
			float toBearing = (float) NavigationState.getDisplayCourse();
			float rot1 = 180 + toBearing - speed.dir_true;
			gl.glRotatef(rot1, 0, 0, 1);
			break;
		}

		// Draw result
		if (status == 1)
		{
			// Same lock rebuild takes, so the ring is not replaced while being drawn.
			synchronized (circleFill)
			{
				circleFill.draw(gl, fillColor);
				circleOutlineOut.draw(gl, outlineColor);
				circleOutlineIn.draw(gl, outlineColor);
			}
		}
		else
		{
			synchronized (arrowtFill)
			{
				arrowtFill.draw(gl, fillColor);
				arrowtOutline.draw(gl, outlineColor);
			}
		}

		gl.glPopMatrix();
	}

	/**
	 * Stacks pennants (spd25), full barbs (spd5) and half barbs (spd2) upward from yStart along x
	 * = xStart, adding fill triangles to v and outline points to OP from index jPnt; returns the
	 * next free outline index. k = +1 puts barbs toward negative X, k = -1 toward positive X.
	 */
	public static int appendArrowVertices(int spd25, int spd5, int spd2, OffsetPolyline OP, int jPnt,
			float[] v, int[] iStart, float xStart, float yStart, float w, float arrWidth, float lineWidth, float k)
	{
		// This method constructs the arrow shape, step-by-step.
		// The position point moves up along the vertical line.
		// Vertices are added to the "v" array; use "yStart" to specify minimal Y level.

		float delta = w - lineWidth;		// "tail" after a barb
		float barbWidth = k * arrWidth;		// how long is the barb, k selects the side

		float y = yStart;

		// Pennants
		for (int i = 0; i < spd25; i++)
		{
			// Later pennants first step up w/5 to leave a gap; the first starts at the current y.
			if (i != 0)
			{
				y += w / 5;
				OP.setScaledPoint(1, jPnt++, xStart, y);
			}

			float x = xStart - barbWidth;
			float pointWidth = arrWidth * 0.3f;
			float yTip = y + pointWidth;
			// The pennant spans 0.6 * arrWidth in Y, with its tip 0.3 * arrWidth up and barbWidth
			// to the side.
			GLShape.AddTriangle(v, iStart, 1, xStart, y, x, yTip, xStart, y + 2 * arrWidth * 0.3f);

			OP.setScaledPoint(1, jPnt++, x, yTip);
			y = yTip + pointWidth;
			OP.setScaledPoint(1, jPnt++, xStart, y);
		}

		// After any pennant, leave a gap before the first barb.
		if (spd25 != 0)
		{
			y += delta;
			OP.setScaledPoint(1, jPnt++, xStart, y);
		}

		// Full barbs
		for (int i = 0; i < spd5; i++)
		{
			// Each full barb is a slanted band of two triangles, w tall, its outer end 0.3 *
			// arrWidth lower; the outline gets three corners plus the restart point on the shaft,
			// four per barb.
			float yStart1 = y - arrWidth * 0.3f;		// barb bottom
			float yEnd = y + w;
			float xEnd = xStart - barbWidth;

			GLShape.AddTriangle(v, iStart, 1, xStart, y, xEnd, yStart1, xStart, yEnd);
			float yStart2 = yStart1 + w;

			GLShape.AddTriangle(v, iStart, 1, xEnd, yStart1, xEnd, yStart2, xStart, yEnd);

			OP.setScaledPoint(1, jPnt, xEnd, yStart1);
			OP.setScaledPoint(1, jPnt + 1, xEnd, yStart2);
			OP.setScaledPoint(1, jPnt + 2, xStart, yEnd);
			y = yEnd + delta;
			OP.setScaledPoint(1, jPnt + 3, xStart, y);
			jPnt += 4;
		}

		// Half barbs
		for (int i = 0; i < spd2; i++)
		{
			// Half barbs use the same shape at half the length and half the slant.
			float yStart1 = y - arrWidth * 0.3f / 2;	// barb bottom
			float xEnd = xStart - barbWidth / 2;
			float yEnd = y + w;

			GLShape.AddTriangle(v, iStart, 1, xStart, y, xEnd, yStart1, xStart, yEnd);
			float yStart2 = yStart1 + w;

			GLShape.AddTriangle(v, iStart, 1, xEnd, yStart1, xEnd, yStart2, xStart, yEnd);

			OP.setScaledPoint(1, jPnt, xEnd, yStart1);
			OP.setScaledPoint(1, jPnt + 1, xEnd, yStart2);
			OP.setScaledPoint(1, jPnt + 2, xStart, yEnd);
			y = yEnd + delta;
			OP.setScaledPoint(1, jPnt + 3, xStart, y);
			jPnt += 4;
		}

		return jPnt;
	}

	/**
	 * Outline points run from the bottom left up the speed side, across the tip, then down the
	 * gust side to the bottom right, forming one closed loop.
	 */
	public static void buildWindArrow(WindInfo info, float arrowSize, GLShape arrowtFill, GLShape arrowtOutline)
	{
		// NOTES:
		// k = +1 for the wind speed barbs
		// k = -1 for the gust barbs (other side of the arrow)

		OffsetPolyline OP = new OffsetPolyline(128);
		int[] iStart = new int [] {0};
		// iStart is a one-element array so the shared triangle counter can be updated by callees;
		// its final value times 3 is passed as the vertex count.
		float[] v = new float[4 * 3 * 36];

		float w_width = arrowSize * OUTLINE_WIDTH_K;

		float w_length = arrowSize / 2;
		float w_zero = -arrowSize / 2;

		float w_arrWidth = arrowSize * LINE_WIDTH_K;
		float w_arrLength = arrowSize / 2.6f;
		float w_x0 = -w_arrWidth / 2;
		float w_x1 = w_arrWidth / 2;

		final int kLeftSidePrim = 1;		// speed side
		final int kLeftSideHole = -1;		// gust side

		// Main part

		GLShape.AddTriangle(v, iStart, kLeftSidePrim, w_x0, w_zero, w_x1, w_zero, w_x1, w_length);

		GLShape.AddTriangle(v, iStart, kLeftSidePrim, w_x0, w_zero, w_x0, w_length - w_arrWidth * 0.3f, w_x1,
				w_length);

		// Build outline

		OP.setScaledPoint(1, 0, w_x0, w_zero);

		float w = w_arrWidth;
		int jStart = 1;
		// Speed barbs hang off the left edge x0.
		jStart = appendArrowVertices(info.speed25, info.speed5, info.speed2, OP,
				jStart, v, iStart, w_x0, w_zero, w, w_arrLength, w_width, kLeftSidePrim);

		OP.setScaledPoint(1, jStart++, w_x0, w_length - w_arrWidth * 0.3f);
		OP.setScaledPoint(1, jStart++, w_x1, w_length);

		// Gust barbs on the other side
		if (info.gust25 + info.gust5 + info.gust2 > 0)
		{
			OffsetPolyline OP2 = new OffsetPolyline(64);
			int jGust = appendArrowVertices(info.gust25, info.gust5, info.gust2, OP2, 0, v, iStart, w_x1, w_zero, w,
					w_arrLength, w_width, kLeftSideHole);
			// The returned value is the next free index, so step back to the last written point;
			// copying backwards makes the gust side run downward.
			jGust--;

			// Copy points from OP2 in reverse order

			while (jGust >= 0)
			{
				OP.setScaledPoint(1, jStart, OP2.x[jGust], OP2.y[jGust]);
				jGust--;
				jStart++;
			}
		}

		OP.setScaledPoint(1, jStart++, w_x1, w_zero);

		// Offset outline
		OffsetPolyline OPAux = new OffsetPolyline();
		OPAux.turnToLeft = false;
		OPAux.position = 0;
		OPAux.x = new double[jStart];
		OPAux.y = new double[jStart];
		OPAux.headings = new double[jStart];
		OPAux.x1 = new double[jStart];
		OPAux.y1 = new double[jStart];

		OPAux.xS = new double[jStart];
		OPAux.yS = new double[jStart];

		// Copy points from OP
		for (int j = 0; j < jStart; j++)
			OPAux.addPoint(OP.x[j], OP.y[j]);

		OPAux.determineTurnDirection();
		OPAux.turnToLeft = true;
		OPAux.computeOffsetPoints(w_width, w_width);
		// The strip joins the base points to their offset points, w_width away.
		arrowtOutline.makeLineLoopStrip(OPAux.x, OPAux.y, OPAux.x1, OPAux.y1);

		arrowtFill.clear();
		// Fill holds only the triangles collected in v.
		arrowtFill.makeFloatBuffer(v, 4, iStart[0] * 3);
	}

	/**
	 * Example: arrowSize 100 gives outer radius 30, inner radius 21.6 and outline width 2.6.
	 */
	public static void buildCircle(float arrowSize, GLShape circleFill, GLShape circleOutlineOut,
			GLShape circleOutlineIn)
	{
		// Build 24-sided regular polygon

		double delta = 360.0 / 24;
		OffsetPolyline OPIn = new OffsetPolyline(24);
		OffsetPolyline OPOut = new OffsetPolyline(24);

		float lineWidth = arrowSize * OUTLINE_WIDTH_K;
		double r1 = arrowSize * 0.3f;
		double r0 = r1 - arrowSize * LINE_WIDTH_K;

		for (int i = 0; i < 24; i++)
		{
			double a = i * delta;
			// Sine for x and cosine for y start the polygon at (0, r) and step 15 degrees.
			double s = Math.sin(Math.toRadians(a));
			double c = Math.cos(Math.toRadians(a));
			OPOut.addPoint(r1 * s, r1 * c);
			OPIn.addPoint(r0 * s, r0 * c);
		}

		OPOut.determineTurnDirection();
		OPOut.turnToLeft = false;
		OPOut.computeOffsetPoints(lineWidth, lineWidth);
		circleOutlineOut.makeLineLoopStrip(OPOut.x, OPOut.y, OPOut.x1, OPOut.y1);

		OPIn.determineTurnDirection();
		OPIn.turnToLeft = true;
		OPIn.computeOffsetPoints(lineWidth, lineWidth);
		circleOutlineIn.makeLineLoopStrip(OPIn.x, OPIn.y, OPIn.x1, OPIn.y1);

		// Fill joins the base points of the inner and outer polygons, covering the band between
		// them.
		circleFill.makeLineLoopStrip(OPIn.x, OPIn.y, OPOut.x, OPOut.y);
	}

	/**
	 * Until this runs arrowSize is 0, so earlier geometry has zero size; every call rebuilds at
	 * once.
	 */
	public final void setArrowParams(float arrowSize, float shiftX, float shiftY)
	{
		this.arrowSize = arrowSize;
		this.shiftX = shiftX;
		this.shiftY = shiftY;
		rebuild();
	}

	/**
	 * Refreshes the cached wind with the same conversion draw compares against, then builds only
	 * the shape for the new status; status 0 builds nothing.
	 */
	public final void rebuild()
	{
		speed.update(navEngine.windEngine.getWindDirection(false), NavigationState.convertSpeed(navEngine.windEngine.getCurrentWind().speed_ms,
				3, 3), -1000000);
		switch (WindInfo.getStatus(speed))
		{
		case 1:
			synchronized (circleFill)
			{
				buildCircle(arrowSize, circleFill, circleOutlineOut, circleOutlineIn);
			}
			break;

		case 2:
			synchronized (arrowtFill)
			{
				buildWindArrow(speed, arrowSize, arrowtFill, arrowtOutline);
			}
			break;
		}
	}
}
