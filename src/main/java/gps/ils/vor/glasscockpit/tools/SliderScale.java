/*
 * One stateless static function that turns a value into a slider position, e.g. value 15, min 10,
 * scale 2, offset 3 gives (15 - 10) * 2 + 3 = 13.
 */
package gps.ils.vor.glasscockpit.tools;

/** Maps a value onto a slider position. */
public final class SliderScale {

    private SliderScale() {
    }

    /** (value - min) * scale + offset. */
    public static float scaleAndOffset(float value, float min, float scale, float offset) {
        return (value - min) * scale + offset;
    }
}
