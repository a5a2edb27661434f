/*
 * Classifies a screen by its aspect ratio, always taken as the long side over the short side so it
 * is at least 1. Orientation comes from which side is longer, squareness from a ratio at most
 * SQUARE_MAX_RATIO, and the type from fixed cut-offs. isSquareScreen applies the same square test
 * to an activity's real display size.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/* ScreenInfo -- Cached screen geometry and classification. */
public final class ScreenInfo {
    public static final int CLASSIC = 3, NORMAL = 2, LONG = 1;
    private float maxVisibleX;
    private float maxVisibleY;
    private float ratio = 1.0f;
    private boolean isPortrait = true;
    private boolean isSquare = false;
    private int screenType = NORMAL;
    /**
     * SQUARE_MAX_RATIO is not final, so a change affects later constructions and isSquareScreen
     * calls.
     */
    public static float SQUARE_MAX_RATIO = 1.21f;
    public static final float MIN_ROUTE_NEXT_WPT_RATIO = 3.5f;

    public ScreenInfo(float maxVisibleX, float maxVisibleY){
        this.maxVisibleX = maxVisibleX;
        this.maxVisibleY = maxVisibleY;
        // Equal sides take the portrait branch with ratio 1.
        if(maxVisibleX > maxVisibleY){
            ratio = maxVisibleX/maxVisibleY;
            isPortrait = false;
        }else{
            ratio = maxVisibleY/maxVisibleX;
            isPortrait = true;
        }
        isSquare = (ratio <= SQUARE_MAX_RATIO);
        // Examples: 1080x2400 gives 2.22, LONG; 1080x1920 gives 1.78, NORMAL; 1536x2048 gives
        // 1.33, CLASSIC. Exactly 1.8 is NORMAL and exactly 1.5 is CLASSIC.
        if(ratio > 1.8)
            screenType = LONG;
        else if(ratio > 1.5)
            screenType = NORMAL;
        else
            screenType = CLASSIC;
    }

    public final int getScreenType() {
        return screenType;
    }

    public final boolean isSquare(){
        return isSquare;
    }

    public static boolean isSquareScreen(Activity activity){
        try {
            Point size = new Point();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);

            //Get biggest dimension
            if ((size.x > 0) && (size.y > 0)) {
                // A zero or negative dimension, or any exception, makes the method return false.
                float ratio = size.x > size.y ? (float) size.x / size.y : (float) size.y / size.x;
                return ratio <= SQUARE_MAX_RATIO;
            }
        } catch (Exception ignore) {}
        return false;
    }

}
