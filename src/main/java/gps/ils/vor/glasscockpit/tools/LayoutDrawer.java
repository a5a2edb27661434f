/*
 * Draws a prepared StaticLayout as a page element, shifted 25 pixels right and 4 pixels below the
 * given y.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.text.StaticLayout;

public final class LayoutDrawer extends WeatherBriefing.PageElement {

    final android.text.StaticLayout raw;

    final float left = 20.0f;

    public LayoutDrawer(android.text.StaticLayout raw) { super(0); this.raw = raw; }

    @Override
    public final void draw(android.graphics.Canvas canvas, float y) {

        // Save and restore keep the translation from moving anything drawn on the canvas later.
        canvas.save();
        canvas.translate(left + 5.0f, y + 4.0f);
        raw.draw(canvas);
        canvas.restore();
    }
}
