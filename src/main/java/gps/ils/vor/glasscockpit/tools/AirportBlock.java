/*
 * Measures one airport's weather block for drawing. It sizes a label column from the widest row
 * label, wraps each row value into a StaticLayout beside that column, and optionally wraps the raw
 * METAR across the full width. Every height is summed into height, and each entry of apt.rows is
 * read as the label at index 0 and the value at index 1.
 */
package gps.ils.vor.glasscockpit.tools;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

public final class AirportBlock {
    final float width;
    final float labelWidth;
    float height;

    final ArrayList<StaticLayout> values = new ArrayList<>();
    final WeatherBriefing.AirportWeather apt;
    StaticLayout raw;

    public AirportBlock(WeatherBriefing.AirportWeather aApt, float aWidth) {
        apt = aApt;
        width = aWidth;
        TextPaint labelPaint =
                WeatherBriefing.createTextPaint(7.5f, false, 0xFF606060, false);
        float textWidth = 0;
        for (String row[] : apt.rows)
            textWidth = Math.max(textWidth, labelPaint.measureText(row[0]));
        // Example: width 200 and a widest label of 120 give min(128, 108) = 108, which leaves the
        // values 200 - 10 - 108 = 82 units.
        labelWidth = Math.min(textWidth + 8, aWidth * 0.54f); // max 54% of block width
        TextPaint valuePaint =
                WeatherBriefing.createTextPaint(8.5f, true, 0xFF000000, false);
        height = 21.5f;
        for (String row[] : apt.rows) {
            StaticLayout layout = new StaticLayout(row[1], valuePaint,
                    (int) (aWidth - 10 - labelWidth), Layout.Alignment.ALIGN_NORMAL,
                    1, 0, false);
            values.add(layout);
            height += layout.getHeight() + 2.5f;
        }
        if (!AppUtils.isNullOrEmpty(apt.metarRaw)) {
            TextPaint rawPaint = WeatherBriefing.createTextPaint(7.5f, false, 0xFF000000, true);
            raw = new StaticLayout(apt.metarRaw, rawPaint, (int) (aWidth - 10), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            height += 5 + raw.getHeight();
        }
        height += 5;
    }
}
