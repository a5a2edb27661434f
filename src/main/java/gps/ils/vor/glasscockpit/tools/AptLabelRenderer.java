/*
 * Draws one airport heading bar on a weather briefing page: a filled band 20 units high from x=20
 * to the given right edge, with the airport subtitle right-aligned and the airport name
 * left-aligned and cut with an ellipsis so the two never overlap.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

public final class AptLabelRenderer extends WeatherBriefing.PageElement
{
 final Paint paint;
 final TextPaint text;
 final WeatherBriefing.AirportWeather apt;
 final float right;

  public AptLabelRenderer (Paint paint, TextPaint text, WeatherBriefing.AirportWeather apt, float right)
    {
     super (0);
     this.paint = paint;
     this.text = text;
     this.apt = apt;
     this.right = right;
    }

@Override
public final void draw (Canvas canvas, float top)
  {Paint p = this.paint;
   TextPaint tp = this.text;
   final int H = 20;
   final float margin = 5.0f;
   WeatherBriefing.AirportWeather a = this.apt;

    RectF r = new RectF (margin * 4, top, right, top + H);
    p.setStyle (Paint.Style.FILL);
    int c = -10773547;  // base label colour
    int red = Color.red (c), green = Color.green (c), blue = Color.blue (c);
    float d = 0.78f;  // lighten towards white
    // Each channel moves 78% of the way towards 255; e.g. a channel of 100 becomes round(100 +
    // 0.78 × 155) = 221.
    red = Math.round (red + d * (255 - red));
    green = Math.round (green + d * (255 - green));
    blue = Math.round (blue + d * (255 - blue));
    p.setColor (Color.rgb (red, green, blue));
    canvas.drawRect (r, p);
    float rt = r.right - 5.0f;
    float x = r.left + 5.0f;
    // Both text sizes share this one baseline, 13.46 below the band top.
    float y = r.top + 4.0f + 9.46f;
    WeatherBriefing.setupPaint (tp, 8.8f, false, Color.BLACK, Paint.Align.RIGHT);
    canvas.drawText (a.subtitle, rt, y, tp);
    // Measured before the paint switches to the 11-unit bold name style, so the width matches the
    // drawn subtitle.
    float w = tp.measureText (a.subtitle);
    WeatherBriefing.setupPaint (tp, 11.0f, true, Color.BLACK, Paint.Align.LEFT);
    // Space for the name is the band width minus the subtitle width minus 20 (four margins); e.g.
    // a 300-wide band and a 60-wide subtitle leave 220.
    String s = TextUtils.ellipsize (a.name, tp, r.width() - w - 4 * margin, TextUtils.TruncateAt.END).toString();
    canvas.drawText (s, x, y, tp);
  }

}
