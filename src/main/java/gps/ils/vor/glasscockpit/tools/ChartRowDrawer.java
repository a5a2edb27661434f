/*
 * Draws the second and third entries of an airport's chart array side by side in one row, passing
 * each to WeatherBriefing.drawChart with the briefing's zone.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

/** Renders the two side-by-side charts row. */
public final class ChartRowDrawer extends WeatherBriefing.PageElement
{
    final Paint paint;
    final TextPaint text;
    final WeatherBriefing.AirportWeather apt;
    final float chartH, cell, right;
    final WeatherBriefing.BriefingResult data;

    public ChartRowDrawer(Paint paint, TextPaint text, WeatherBriefing.AirportWeather apt, float cell, float chartH,
                          WeatherBriefing.BriefingResult data, float right)
    {
        super(0);
        this.paint = paint;
        this.text = text;
        this.apt = apt;
        this.chartH = chartH;
        this.cell = cell;
        this.data = data;
        this.right = right;
    }

    @Override
    public void draw(Canvas canvas, float top)
    {
        // The first chart starts at a fixed left margin of 20, is cell wide and chartH tall below
        // top.
        WeatherBriefing.drawChart(canvas, paint, text, apt.charts[1], new RectF(20.0f, top, cell + 20.0f, chartH + top), data.zone);
        // The second chart starts 8 units right of the first chart's edge (cell + 20) and reaches
        // to right, so its width is whatever room right leaves.
        WeatherBriefing.drawChart(canvas, paint, text, apt.charts[2], new RectF(cell + 20.0f + 8.0f, top, right, chartH + top), data.zone);
    }
}
