package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The instrument labels of the cockpit screen.
 * <p>
 * Written so far (position part): the satellites state that the position sources feed and that
 * the GPS label shows. The drawing members are for the map part to add.
 */
public class CockpitDisplayRenderer extends TextLabel {

    /** Signal strength classes go from 0 (none) to 5 (best) */
    public static final int MAX_SIGNAL_CLASS = 5;

    /** Satellites of the last report, strongest first as the sources give them */
    private static ArrayList<SignalInfo> satellites = new ArrayList<>();

    /** Source of the last report: 0 built in GPS, 1 Bluetooth GPS, 101 Aeolus Sense */
    public static int satellitesSource = 0;

    /** True when the position source itself stopped (no listener, connection lost) */
    public static boolean satellitesUnavailable = true;

    /**
     * Signal strength class of a signal to noise ratio in dB: 8 dB for each class, so
     * 0-7 dB is 0 and 40 dB or more is 5 (SignalInfo(int) turns a class back into 8 dB each).
     */
    public static int getSpeedBucket(int snr) {
        if (snr < 0) return 0;
        return Math.min(MAX_SIGNAL_CLASS, snr / 8);
    }

    public static int iGetSpeedBucket(float snr) {
        return getSpeedBucket((int) snr);
    }

    /** New satellites from a position source */
    public static synchronized void updateSatellites(ArrayList satellites, int source) {
        ArrayList<SignalInfo> list = new ArrayList<>();
        if (satellites != null)
            for (Object o : satellites)
                if (o instanceof SignalInfo) list.add((SignalInfo) o);
        CockpitDisplayRenderer.satellites = list;
        satellitesSource = source;
        satellitesUnavailable = false;
    }

    /**
     * No satellites any more; unavailable tells that the source itself stopped, not just the
     * signal.
     */
    public static synchronized void resetSatellites(boolean unavailable) {
        satellites = new ArrayList<>();
        satellitesUnavailable = unavailable;
    }

    /** Number of satellites used in the fix */
    public static synchronized int getSatellitesNum() {
        int n = 0;
        for (SignalInfo s : satellites)
            if (s.isUsed) n++;
        return n;
    }

    // Text colours of values in the labels and lists (map part): ok green, middle (near a
    // limit) orange, warning yellow, error red as TextLabel's.
    public static int getOkTextColor() {
        return Color.rgb(0, 255, 0);
    }

    public static int getMiddleTextColor() {
        return Color.rgb(255, 128, 0);
    }

    public static int getWarningTextColor() {
        return Color.rgb(246, 200, 29);
    }

    public static int getErrorTextColor() {
        return TextLabel.getErrorTextColor();
    }
    // Vertical speed label settings (AirDataHelper.loadPreferences, "vsiRound" / "vsiAlertThreshold"):
    // the averaging index of the shown value and the speed from which the indicator turns to alert colour.
    private static int vsAveIndex = 2;
    private static float vsColorThreshold = 100000000f;

    public static void setVsAveIndex(int index) {
        vsAveIndex = index;
    }

    public static void setVsColorThreshold(float threshold) {
        vsColorThreshold = threshold;
    }

    public static float getVsColorThreshold() {
        return vsColorThreshold;
    }

    // Drawing members (map part): the label itself is TextLabel's; this is its form on the newer screens.
    public CockpitDisplayRenderer() {
    }

    public CockpitDisplayRenderer(Object navEngine, android.content.Context context, int charNum, Object touchEngine, float textScale, Object settings) {
        super(navEngine, context, charNum, touchEngine, textScale, settings);
    }
}
