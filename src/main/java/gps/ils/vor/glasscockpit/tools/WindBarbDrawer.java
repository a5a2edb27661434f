/*
 * Renders a wind barb centred on a given point. drawWindArrow first rounds speed and gust into 2.5
 * m/s buckets and passes them to a reused WindInfo. If its isArrow result is false, a calm circle
 * is stroked. Otherwise one Path is built, holding the shaft rectangle plus the flag triangles and
 * barb parallelograms that addBarbs places through addArrowShaft. That path is stroked with the
 * outline paint and then filled, so a rim of the outline colour frames the shape. The path and the
 * WindInfo are instance state reused on every call, so two drawWindArrow calls on one drawer must
 * not overlap.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import gps.ils.vor.glasscockpit.opengl.WindInfo;

/**
 * Draws a wind barb (or a circle for calm wind) with a contrasting outline onto a canvas.
 */
public class WindBarbDrawer
{
    /**
     * Paint for the barb body and the calm circle; the circle branch switches it to STROKE and
     * back, and the arrow branch depends on it being FILL when drawPath runs.
     */
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint stroked under the fill to give the contrasting rim; its stroke width is set anew on
     * each draw, since the two branches need different widths.
     */
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Temporary objects - created once, reused at each redraw
    private final Path path = new Path();
    /**
     * Reused on every call; after update its speed25/speed5/speed2 and gust25/gust5/gust2 counts
     * choose how many flags, full barbs and half barbs are drawn on each side.
     */
    private final WindInfo speed = new WindInfo();

    public WindBarbDrawer()
    {
        fill.setColor(Color.BLACK);
        fill.setStyle(Paint.Style.FILL);
        outline.setColor(Color.WHITE);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeJoin(Paint.Join.ROUND);
    }

    // Constants relative to 'size' - the display size of the arrow in pixels:
    private static final float LINE_WIDTH_K = 0.084f;
    /**
     * Rim width as a fraction of size; the arrow outline is stroked at twice this, and the fill
     * covers the inner half of that stroke, so about this much shows outside the shape.
     */
    private static final float OUTLINE_WIDTH_K = 0.026f;
    private static final float BUCKET_MS = 2.5f;    // speeds are rounded to multiples of this


    // Add the barbs of one side, towards the left (sign = -1) or the right (sign = +1):
    // first the flags (speed25), then the full barbs (speed5), then the half barbs (speed2)
    public final void addBarbs(float sign, int speed25, int speed5, int speed2, float lineWidth, float max, float width, float width3)
    {
        // Half barbs are drawn with half the width and half the drop.
        final float ah = width*0.3f;                        // vertical drop of a barb
        // The parameter names are reused: width is the full barb length and width3 the gap between
        // marks. Example with size 60 from drawWindArrow: width 23.08 gives ah 6.92, so a flag
        // spans 13.85 px along the shaft.
        float x = sign*lineWidth/2;

        // Flags: triangles
        float y = max;
        // y starts at max, the end of the shaft, and decreases, so marks are stacked from that end
        // toward the centre, flags first.
        for(int i = 0; i < speed25; i++)
        {
            // Small gap between consecutive flags
            if (i != 0)
                y -= lineWidth/5;

            // Each flag is its own closed subpath in the shared path and overlaps the shaft
            // rectangle already in it; the fill covers both as one shape.
            path.moveTo(x, y);
            path.lineTo(x + sign*width, y - ah);
            // Each flag is 2*0.3*width tall, which is twice the barb drop ah, so the triangle's
            // tip lies halfway down.
            y -= width*2*0.3f;
            path.lineTo(x, y);
            path.close();
        }

        // Space between the flags and the barbs
        if (speed25 != 0)
            y -= width3;

        // Full barbs
        for(int i = 0; i < speed5; i++)
        {
            // Each full barb moves the next mark by its own thickness plus the gap.
            addArrowShaft(x, y, sign*width, ah, lineWidth);
            y -= (lineWidth + width3);
        }

        // Half barbs
        for(int i = 0; i < speed2; i++)
        {
            addArrowShaft(x, y, sign*width/2, ah/2, lineWidth);
            y -= (lineWidth + width3);
        }
    }


    // Add one barb as a parallelogram. x/y is its start on the shaft.
    // "lineWeight" defines the thickness of the barb.
    public final void addArrowShaft(float x, float y, float width_, float height, float lineWeight)
    {
        // The barb leans toward larger y by height while moving out by width_, and lineWeight is
        // taken off y at both ends, so its inner and outer edges stay parallel to the shaft.
        path.moveTo(x, y);
        path.lineTo(x + width_, y + height);
        path.lineTo(x + width_, y + height - lineWeight);
        path.lineTo(x, y - lineWeight);
        path.close();
    }

    // The wind arrow at x/y: a shaft rotated by direction + 180 degrees with barbs for the speed on one side
    // and, if there is a gust, barbs for the gust on the other side. Without an arrow (calm) a circle is drawn.
    // Speed and gust are rounded to multiples of BUCKET_MS.
    public final void drawWindArrow(Canvas canvas, float x, float y, float size, float direction, float speedMS, float gustMS)
    {
        // "Discretize" the speed into buckets
        float max = BUCKET_MS;
        // The speed is rounded to the nearest bucket. For example, 6.4 m/s becomes 2.5*3 = 7.5,
        // and 6.2 m/s becomes 5.0.
        speedMS = Math.round(speedMS/max)*max;
        // A gust of -1E06 means none, and it is left as it is so it is not rounded into a value.
        if (gustMS != -1E06f)
            gustMS = Math.round(gustMS/max)*max;

        // isArrow and the count fields read below depend on this call having been made with the
        // rounded values.
        speed.update(0, speedMS, gustMS);

        // Move to the center of the object
        canvas.save();
        // The translate and later rotate are undone by the restore at the end, so the caller's
        // canvas matrix is unchanged afterwards.
        canvas.translate(x, y);

        // Calm: the circle with the outer contour
        if (speed.isArrow() == false)
        {
            float radius = size*0.30f;

            // Outline width increased by size of outline on both sides
            float dimLine = size*LINE_WIDTH_K + 2*(size*OUTLINE_WIDTH_K);
            // The outline is the line width plus one outline width on each side, so a white rim
            // shows around the black circle.
            outline.setStrokeWidth(dimLine);                // wider than line
            canvas.drawCircle(0, 0, radius, outline);       // outline - for visibility on any background
            fill.setStyle(Paint.Style.STROKE);
            fill.setStrokeWidth(size*LINE_WIDTH_K);
            canvas.drawCircle(0, 0, radius, fill);
            // Puts FILL back, because the arrow branch of a later call fills its path with this
            // same paint.
            fill.setStyle(Paint.Style.FILL);
        }

        // else: the arrow with barbs
        else
        {
            // The shaft is turned by direction + 180 so the barbs sit at the end the wind comes
            // from.
            canvas.rotate(direction + 180);
            float lineWidth = size*LINE_WIDTH_K;                // Width of the main shaft
            float outlineWidth = size*OUTLINE_WIDTH_K;          // Outline width
            float width = size/2;                               // Half length of the main shaft
            float barbLength = size/2.6f;                       // Length of a full barb
            float height = lineWidth - outlineWidth;	        // Space between barbs

            // Shaft, then speed barbs on one side
            path.rewind();
            // The shaft runs from -size/2 to +size/2 along y around the point; the barbs start at
            // the +size/2 end, which is passed to addBarbs as max.
            path.addRect(-lineWidth/2, -size/2, lineWidth/2, width, Path.Direction.CW);
            addBarbs(-1, speed.speed25, speed.speed5, speed.speed2, lineWidth, width, barbLength, height);

            // Gust barbs on the other side, only if present
            if (speed.gust25 + speed.gust5 + speed.gust2 > 0)
                addBarbs(+1, speed.gust25, speed.gust5, speed.gust2, lineWidth, width, barbLength, height);

            // Draw the outline, then the fill over it
            outline.setStrokeWidth(2*outlineWidth);
            // The stroke is centred on the path edge, so the fill drawn next hides its inner half
            // and leaves a rim of outlineWidth outside.
            canvas.drawPath(path, outline);
            canvas.drawPath(path, fill);
        }
        canvas.restore();
    }


    // Swap line and outline colors
    public final void swapColors()
    {
        // Sets fixed colours rather than toggling, so calling it twice still gives a white fill
        // and a black outline.
        fill.setColor(Color.WHITE);
        outline.setColor(Color.BLACK);
    }
}
