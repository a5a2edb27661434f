package gps.ils.vor.glasscockpit.tools;

import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;

/**
 * Text of the METAR column of one airport on the weather briefing page: the decoded rows
 * ("label: value") and the raw report below them, laid out to the column width. height is the whole
 * column including the badge line at its top.
 */
public final class MetarInfoLayout
{
    static final float HEADER_PT = 14.0f;
    static final float GAP_PT = 4.0f;

    final StaticLayout rows;
    final StaticLayout raw;
    final float height;

    public MetarInfoLayout(WeatherBriefing.AirportWeather airport, float columnWidth)
    {
        StringBuilder sb = new StringBuilder();
        for (String[] row : airport.rows)
        {
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(row[0]).append(": ").append(row[1]);
        }
        // StaticLayout needs a positive width, so a column narrower than 1 is clamped to 1.
        int width = Math.max(1, (int) columnWidth);
        rows = new StaticLayout(sb.toString(), WeatherBriefing.createTextPaint(8.5f, false, Color.BLACK, false), width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // With no raw report there is no layout, and the height adds no gap for it.
        raw = AppUtils.isNullOrEmpty(airport.metarRaw) ? null
                : new StaticLayout(airport.metarRaw, WeatherBriefing.createTextPaint(7.5f, false, Color.BLACK, true), width,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // For example, rows of 40 and raw of 20 give 14+40+4+20+4 = 82. Without raw it is 14+40+4
        // = 58.
        height = HEADER_PT + rows.getHeight() + (raw != null ? GAP_PT + raw.getHeight() : 0.0f) + GAP_PT;
    }
}
