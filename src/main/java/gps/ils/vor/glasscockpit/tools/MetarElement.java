package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * The METAR block of one airport on the weather briefing page: the report type, time and flight
 * category badges with the decoded rows and the raw report in the left column, and the cloud chart of
 * the airport in the right column.
 */
public final class MetarElement extends WeatherBriefing.PageElement
{
    private static final float LEFT = 20.0f;
    private static final float GAP = 8.0f;
    private static final float CHART_RATIO = 0.60f;

    final MetarInfoLayout info;
    final Paint paint;
    final TextPaint text;
    final WeatherBriefing.AirportWeather airport;
    final float columnWidth;
    final float right;
    final WeatherBriefing.BriefingResult result;

    public MetarElement(MetarInfoLayout info, Paint paint, TextPaint text, float height, WeatherBriefing.AirportWeather airport,
                        float columnWidth, float right, WeatherBriefing.BriefingResult result)
    {
        // The super constructor gets 0 and height is set just below, from the value computed by
        // MetarInfoLayout.
        super(0);
        this.info = info;
        this.paint = paint;
        this.text = text;
        this.height = height;
        this.airport = airport;
        this.columnWidth = columnWidth;
        this.right = right;
        this.result = result;
    }

    @Override
    public void draw(Canvas canvas, float top)
    {
        // badges: report type, observation time and flight category
        float baseline = top + MetarInfoLayout.HEADER_PT - 4.0f;
        float x = LEFT;
        // drawTextBadge returns the width it used, so adding it moves x past the badge.
        x += WeatherBriefing.drawTextBadge(canvas, paint, text, airport.metarType, 0xFFE0E0E0, x, baseline);
        WeatherBriefing.setupPaint(text, 8.5f, false, Color.BLACK, Paint.Align.LEFT);
        canvas.drawText(airport.metarTime, x, baseline, text);
        // The 5-point gap keeps the time apart from the category badge that follows.
        x += text.measureText(airport.metarTime) + 5.0f;
        WeatherBriefing.drawTextBadge(canvas, paint, text, airport.category, airport.categoryColor, x, baseline);

        // save and restore keep these translations off the chart below, which is drawn in page
        // coordinates.
        canvas.save();
        canvas.translate(LEFT, top + MetarInfoLayout.HEADER_PT);
        info.rows.draw(canvas);
        if (info.raw != null)
        {
            // The raw report starts below the rows plus GAP_PT, the same gap MetarInfoLayout
            // counts in its height.
            canvas.translate(0, info.rows.getHeight() + MetarInfoLayout.GAP_PT);
            info.raw.draw(canvas);
        }
        canvas.restore();

        // cloud chart in the right column
        if (airport.charts != null && airport.charts[0] != null)
        {
            float chartLeft = LEFT + columnWidth + GAP;
            // The chart is at most 0.6 of the column width tall and never taller than the block.
            // For example, a column of 300 and a height of 150 give min(150, 180) = 150.
            float chartHeight = Math.min(height, CHART_RATIO * columnWidth);
            WeatherBriefing.drawChart(canvas, paint, text, airport.charts[0],
                    new RectF(chartLeft, top, right, top + chartHeight), result.zone);
        }
    }
}
