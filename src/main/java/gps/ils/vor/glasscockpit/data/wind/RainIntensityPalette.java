package gps.ils.vor.glasscockpit.data.wind;

/**
 * Color ramp for precipitation rate (mm/h).
 *
 * Very strong rain saturates the scale, so dark red.
 */
public final class RainIntensityPalette {
    // Level boundaries (in mm/h)
    public static final float[] THRESHOLDS_MMH = {
            0.2f, 0.5f,
            1f, 2f, 4f, 6f, 10f, 16f, 30f
    };

    /**
     * One color per threshold, in the same order as THRESHOLDS_MMH.
     */
    public static final int[] COLORS = {
            0xA8E4FF, 0x6CC8F2, 0x3C96E0,
            0x2468C8, 0xF8E040, 0xF8A020,
            0xE05A10, 0xC01818, 0x800000
    };

    private RainIntensityPalette() {
    }
}
