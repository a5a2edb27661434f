/*
 * Holds a mutable RGBA colour as float components, normally 0..1, for OpenGL drawing. It converts
 * from 0..255 components, to a clamped byte value, to an opaque Android ARGB int and to a readable
 * string. It persists each component in SharedPreferences under the key plus "_r", "_g", "_b" or
 * "_a", so load, loadFrom and saveTo all use the same four entries.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;
import android.graphics.Color;

import gps.ils.vor.glasscockpit.tools.GeometryUtil;

import java.io.Serializable;

public final class ColorRgba implements Serializable {
    public float r;
    public float g;
    public float b;
    public float a;

    public ColorRgba(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public ColorRgba(ColorRgba copy) {
        a = 1.0f;
        r = copy.r;
        g = copy.g;
        b = copy.b;
        a = copy.a;
    }

    public static ColorRgba load(SharedPreferences pref, String key, ColorRgba def) {
        key.equalsIgnoreCase("airspaceColor.Hovno.undef.notActivated.outline");
        return new ColorRgba(
                pref.getFloat(key + "_r", def.r),
                pref.getFloat(key + "_g", def.g),
                pref.getFloat(key + "_b", def.b),
                pref.getFloat(key + "_a", def.a));
    }

    /**
     * Scales each 0..255 input to 0..1, for example (255, 128, 0, 255) gives about (1.0, 0.502,
     * 0.0, 1.0); values outside 0..255 are not clamped.
     */
    public static ColorRgba fromComponents255(float r, float g, float b, float a) {
        float red = r / 255.0f;
        float green = g / 255.0f;
        float blue = b / 255.0f;
        return new ColorRgba(red, green, blue, a / 255.0f);
    }

    /**
     * Adds 0.5 before the cast so the result rounds instead of truncating, for example 0.5 gives
     * 128, then clamps to 0..255 so -0.1 gives 0 and 1.2 gives 255.
     */
    public static int toByteComponent(float val) {
        int iv = (int) (val * 255.0f + 0.5f);
        if (iv < 0)
            iv = 0;
        if (iv > 255)
            iv = 255;
        return iv;
    }

    public final void copyFrom(ColorRgba c) {
        r = c.r;
        g = c.g;
        b = c.b;
        a = c.a;
    }

    /**
     * The result is always fully opaque because alpha is ignored; a colour with every component
     * under 0.2, such as (0.1, 0.15, 0.05), comes back as grey 50,50,50.
     */
    public final int toArgb() {
        // Very dark colors are lifted to dark grey
        if (r < 0.2 && g < 0.2 && b < 0.2)
            return Color.argb(255, 50, 50, 50);
        // This cast truncates rather than rounds, so 0.5 gives 127 here while toByteComponent
        // gives 128.
        return Color.argb(255, (int) (r * 255.0f), (int) (g * 255.0f), (int) (b * 255.0f));
    }

    public final void loadFrom(SharedPreferences pref, String key, float rRed, float rGreen, float rBlue) {
        r = pref.getFloat(key + "_r", rRed);
        g = pref.getFloat(key + "_g", rGreen);
        b = pref.getFloat(key + "_b", rBlue);
        // Alpha falls back to 1.0 (opaque) when no "_a" entry has been saved.
        a = pref.getFloat(key + "_a", 1.0f);
    }

    public final void saveTo(SharedPreferences.Editor edit, String key) {
        edit.putFloat(GeometryUtil.concat(key, "_r"), r);
        edit.putFloat(key + "_g", g);
        edit.putFloat(key + "_b", b);
        edit.putFloat(key + "_a", a);
    }

    public final void set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public final String toString() {
        return String.format("r=%d g=%d b=%d a=%d", Math.round(r * 255.0f), Math.round(g * 255.0f), Math.round(b * 255.0f), Math.round(a * 255.0f));
    }
}
