/*
 * Classifies a visible area by the ratio of its long side to its short side. Static helpers move
 * the bottom or top of a box so its width-to-height ratio reaches a target.
 */
package gps.ils.vor.glasscockpit.opengl;

public class ScreenRatioHelper {
    public static final int LONG = 1;
    public static final int NORMAL = 2;
    public static final int CLASSIC = 3;

    public static final float MIN_ROUTE_NEXT_WPT_RATIO = 3.5f;

    private float ratio = 1;
    private boolean isPortrait = true;
    private int screenType = NORMAL;
    private float maxVisibleX;
    private float maxVisibleY;

    public ScreenRatioHelper(float maxVisibleWidth, float maxVisibleHeight) {
        maxVisibleX = maxVisibleWidth;
        maxVisibleY = maxVisibleHeight;

        calculate();
    }

    /**
     * The longer side is divided by the shorter: 1920 by 1080 gives about 1.78, NORMAL; 2400 by
     * 1080 gives 2.22, LONG; 4 by 3 gives 1.33, CLASSIC.
     */
    private void calculate() {
        if (maxVisibleX > maxVisibleY) {
            ratio = maxVisibleX / maxVisibleY;
            isPortrait = false;
        } else {
            ratio = maxVisibleY / maxVisibleX;
            isPortrait = true;
        }
        if (ratio > 1.8) {
            screenType = LONG;
        } else if (ratio > 1.5) {
            screenType = NORMAL;
        } else {
            screenType = CLASSIC;
        }
    }

    public int getScreenType() {
        return screenType;
    }

    /**
     * Results above 1 mean the box is wider than tall.
     */
    public static float getRatio(float left, float bottom, float right, float top) {
        float xGap = right - left;
        float yGap = top - bottom;
        return xGap / yGap;
    }

    /**
     * When the box is narrower than ratio, returns the bottom that makes width over height equal
     * ratio, keeping top. For example, width 10 with ratio 2 gives top minus 5. Otherwise bottom is
     * returned unchanged.
     */
    public static float calculateBottom(float left, float bottom, float right, float top, float ratio) {
        float sr = getRatio(left, bottom, right, top);
        if (sr >= ratio) {
            return bottom;
        }
        float xGap = right - left;
        float xRes = xGap / ratio;
        return top - xRes;
    }

    /**
     * Counterpart to calculateBottom that keeps bottom and raises top; width 10 with ratio 2 gives
     * bottom plus 5, and a box already at least that wide comes back unchanged.
     */
    public static float calculateTop(float left, float bottom, float right, float top, float ratio) {
        float sr = getRatio(left, bottom, right, top);
        if (sr >= ratio) {
            return top;
        }
        float xGap = right - left;
        float xRes = xGap / ratio;
        return bottom + xRes;
    }

}
