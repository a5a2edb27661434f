/*
 * Draws one forecast row on a canvas: a category badge, then the title beside it, an optional
 * multi-line body under the title, and a thin grey separator along the row's bottom edge. Paint
 * objects and the body layout are supplied by the caller, and draw works from the inherited height
 * to place the separator.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class ChartLabelItem extends WeatherBriefing.PageElement
{
    final StaticLayout body;
    final WeatherBriefing.ForecastEntry forecast;
    final int color;
    final Paint paint;
    final TextPaint text;
    static final float left = 20.0f;
    final float width;

    public ChartLabelItem(Paint paint, TextPaint text, WeatherBriefing.ForecastEntry forecast, int color, StaticLayout body, float width)
    {
        super(0);
        this.paint = paint;
        this.text = text;
        this.forecast = forecast;
        this.color = color;
        this.body = body;
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas, float top)
    {
        // Layout constants are in canvas units, and the 5.0 indent is added to the fixed left
        // margin, so with top 0 the badge starts at x 25 and its baseline is at 12.17.
        float outerMargin = 4.0f;
        float w = 5.0f;
        float lineHeight = 9.5f;
        float interLineSpacing = 3.0f;

        float x = left + w;
        float y = top + outerMargin;

        float textY = y + 8.17f;

        // Category badge
        x += WeatherBriefing.drawTextBadge(canvas, paint, text, forecast.category, forecast.color, x, textY);
        // The badge call returns its width and x advances by it, so the title starts right after
        // the badge whatever its text length.
        WeatherBriefing.setupPaint(text, lineHeight, true, color, Paint.Align.LEFT);
        canvas.drawText(forecast.title, x, textY, text);
        if (body != null)
        {
            canvas.save();
            // The body origin is 6 units right of the badge start and one line plus spacing below
            // the row top; with top 0 that is (31, 16.5). The save/restore pair keeps this
            // translation from leaking into later elements drawn on the same canvas.
            canvas.translate(left + w + 6, y+lineHeight+interLineSpacing);
            body.draw(canvas);
            canvas.restore();
        }
        float lineEndX = left + width;
        float lineY = top + height - 0.3f;
        // The shared paint is left in stroke mode with this width and colour after drawing, so
        // anything reusing it must set its own style.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setColor(0xffd8d8d8);
        canvas.drawLine(left, lineY, lineEndX, lineY, paint);
    }
}
