/*
 * Draws the element at the given top offset and resets the caption paint on each call, so earlier
 * changes to the shared TextPaint do not leak into it.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;

/** "TAF" block: caption, the pre-laid-out text below it and a grey underline. */
public final class TafDrawer extends WeatherBriefing.PageElement
{
    final TextPaint text;
    final StaticLayout info;
    final Paint paint;
    final float left, width;

    public TafDrawer(TextPaint text, StaticLayout info, Paint paint, float width) //left is fixed at 20
    {
        super(0);
        this.text = text;
        this.left = 20.0f;
        this.info = info;
        this.paint = paint;
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas, float top)
    {
        WeatherBriefing.setupPaint(text, 9.5f, true, 0xff000000, Paint.Align.LEFT);
        canvas.drawText("TAF", left + 5, top + 8.17f, text);
        // Save and restore undo the translate, so later drawing on the same canvas is not shifted.
        canvas.save();
        // The laid-out text starts 3 units below the 9.5-point caption and is indented 5 from
        // left.
        canvas.translate(left + 5, top + 9.5f + 3);
        info.draw(canvas);
        canvas.restore();
        // height is inherited, so the line sits half a unit above the element's bottom edge.
        float lineY = top + height - 0.5f;
        // The shared paint keeps this stroke style, width and colour after draw returns.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.6f);
        paint.setColor(0xff909090);
        canvas.drawLine(left, lineY, left + width, lineY, paint);
    }
}
