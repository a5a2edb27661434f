/*
 * Draws a wind barb from a WindInfo, rotated by the wind's true direction relative to the map's
 * direction. The barb is a shaft with pennants, full barbs and half barbs, whose counts come from
 * the WindInfo. It draws a ring instead when the wind is variable, and nothing when the wind is
 * undefined. setWind updates the data and invalidates the view. onDraw reuses one Path and two
 * Paints, drawing the black outline first with a wider stroke and the white fill over it.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import gps.ils.vor.glasscockpit.opengl.WindInfo;

public class WindArrowView extends View {
    /**
     * The speed25, speed5 and speed2 counts of this WindInfo decide how many pennants, full barbs
     * and half barbs are drawn.
     */
    private final WindInfo speed;

    private final Paint fill;
    private final Paint outline;
    private final Path path;
    /**
     * Subtracted from the wind direction so the barb turns with the map.
     */
    private float mapDirTrue;

    public WindArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.speed = new WindInfo();

        this.fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        this.mapDirTrue = 0;

        // Configure fill paint
        fill.setColor(Color.WHITE);
        fill.setStyle(Paint.Style.FILL);

        // Configure outline paint
        outline.setColor(Color.BLACK);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeJoin(Paint.Join.ROUND);
    }

    public final void addArrowHead(float x, float y, float length, float lengthDivider, float wid)  { // barb from (x,y) to the left and down by the given lengths
        // The quadrilateral runs from (x,y) out to (x-length, y+lengthDivider), up by wid, and
        // back to (x, y-wid). The shape is wid thick along the shaft.
        path.moveTo(x, y);
        path.lineTo(x - length, y + lengthDivider);
        path.lineTo(x - length, y + lengthDivider - wid);
        path.lineTo(x, y - wid);
        path.close();
    }

    public final void setWind(float dir_true, float speed, float mapDirTrue) {
        this.mapDirTrue = mapDirTrue;
        this.speed.update(dir_true, speed, -1000000);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!speed.isDefined())
            return;
        // The barb spans 72% of the smaller side. For a 200x100 view that is 72.
        float max_len = Math.min(getWidth(), getHeight()) * 0.72f;

        canvas.save();
        // Drawing is centered so that the rotation turns around the middle of the view.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);

        if (!speed.isVariable()) {
            // Canvas rotation is clockwise in degrees. With direction 0 and map 0, the 180° turn
            // puts the feathered end, drawn at positive y, at the top. Direction 90 gives 270°.
            canvas.rotate(speed.dir_true + 180.0f - this.mapDirTrue);

            // For max_len 72: width 5.04, outline 1.44, full barb 27.7. Each pennant covers about
            // 16.6 along the shaft.
            float wid_arrow_low = max_len * 0.07f; // width of the shaft and barbs
            float body_outline = max_len * 0.02f; // outline arrow body
            float max_len_arrow = max_len / 2.0f; // lower end of the shaft
            float barb_len = max_len / 2.6f; // length of a full barb
            float arrow_ratio = 0.3f; // barb drop relative to its length
            float wid_balance = wid_arrow_low - body_outline;

            // first the shaft
            path.rewind();
            // The shaft runs from -max_len/2 to +max_len/2 on the y axis. Its feathered end is at
            // the positive end.
            path.addRect(-wid_arrow_low / 2.0f,  -max_len / 2.0f, wid_arrow_low / 2.0f, max_len_arrow, Path.Direction.CW);
            float len_arrow = max_len_arrow;
            // Each pennant is a triangle that starts at the shaft's left edge and moves toward the
            // head by 2·barb_len·0.3. After the first pennant, a wid/5 gap comes before each one.
            for (int i = 0; i < speed.speed25; i++) {
                if (i != 0)
                    len_arrow -= wid_arrow_low / 5.0f; // gap between pennants
                path.moveTo(-wid_arrow_low / 2.0f, len_arrow);
                path.lineTo(-wid_arrow_low / 2.0f - barb_len, len_arrow - barb_len * arrow_ratio); // diagonal
                len_arrow -= barb_len * 2.0f * arrow_ratio;
                path.lineTo(-wid_arrow_low / 2.0f, len_arrow);
                path.close();
            }
            // The extra gap is added only when pennants exist. That way barbs start at the tip
            // when the speed25 count is zero.
            if (speed.speed25 != 0)
                len_arrow -= wid_balance; // gap after the pennants

            float row_pos = len_arrow;
            for (int i = 0; i < speed.speed5; i++) {
                addArrowHead(-wid_arrow_low / 2.0f, row_pos, barb_len, barb_len * arrow_ratio, wid_arrow_low);
                // Each barb steps wid plus wid_balance toward the head. For max_len 72 that is
                // 5.04 + 3.6 = 8.64.
                row_pos -= wid_arrow_low + wid_balance; // next arrow has fixed gap
            }
            for (int i = 0; i < speed.speed2; i++) {
                // Half barbs have half the length and half the drop of full barbs, with the same
                // step.
                addArrowHead(-wid_arrow_low / 2.0f, row_pos, barb_len / 2.0f, barb_len * arrow_ratio / 2.0f, wid_arrow_low);
                row_pos -= wid_arrow_low + wid_balance; // next arrow has fixed gap
            }

            // Draw the outlined arrow
            outline.setStrokeWidth(body_outline * 2.0f);
            // The stroke is twice the outline width because its inner half is covered by the fill
            // drawn next. That leaves body_outline visible outside the path.
            canvas.drawPath(path, outline);

            // Draw the filled arrow
            canvas.drawPath(path, fill);
        } else { // variable speed -> draw circle
            float r = max_len * 0.30f;
            float wid_arrow_full = max_len * 0.07f;
            float arrow_outline = max_len * 0.02f;

            // Draw the outlined circle
            outline.setStrokeWidth(wid_arrow_full + 2*arrow_outline);
            // The outline ring is the fill ring's width plus one outline width on each side.
            canvas.drawCircle(0, 0, r, outline);

            // Draw the filled circle
            fill.setStyle(Paint.Style.STROKE);
            // The shared fill paint is switched to a stroke for the ring and set back to FILL
            // below, because the arrow branch relies on FILL.
            fill.setStrokeWidth(wid_arrow_full);
            canvas.drawCircle(0, 0, r, fill);
            fill.setStyle(Paint.Style.FILL);
        }

        // Undoes the translate and rotate, so later drawing is unaffected.
        canvas.restore();
    }
}
