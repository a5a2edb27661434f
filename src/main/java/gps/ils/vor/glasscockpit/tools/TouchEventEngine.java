/*
 * Turns raw Android touch events into widget action codes and converts screen pixels into GL
 * coordinates for the renderer. Widgets register rectangles in GL units with an action code, and
 * getAction returns the first rectangle in list order that contains the touch. The host calls
 * actionDown, then actionMove repeatedly, then actionUpBegin, reads results such as getActionUp or
 * getDownUpTime, and finally calls actionUpEnd. A second finger that lands after the touch began
 * on GEO_MAP produces centre, angle and distance changes for panning, rotating and zooming the
 * map. For selected widgets a Timer fires a long-press callback, and the tapped widget ids, id
 * counter and preferences are static, so every engine instance shares them.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TouchEventEngine {
    public static final int NOTHING = 0;
    public static final int BTN_PEN = 2000, BTN_RUBBER = 2001, BTN_UNDO = 2002, BTN_DELETE = 2003, BTN_SETTINGS = 2004;
    public static  final int TRIM_SB_NEVER = 0, TRIM_SB_AUTO = 1, TRIM_SB_ALWAYS = 2;
    /**
     * Chooses how getCorrectedY trims the status bar from Y; loadPreferences parses it from a
     * string and falls back to 1 (TRIM_SB_AUTO) when parsing fails.
     */
    public static int trimStatusBar = TRIM_SB_AUTO;
    public static final int INVALID_POINTER_ID = -1;
    /**
     * Distance in screen pixels between the down point and the latest move point; disableActionUp
     * cancels the tap and the long press only beyond it.
     */
    private static final float MIN_MOVE_RESET_UP = 35;
    private static final float MIN_SWITCH_SCREEN_SWIPE_LENGTH_CM = 1.5F, MIN_SWITCH_SCREEN_SWIPE_LENGTH_NOTEPAD_CM = 2.5F;
    /**
     * NOTEPAD needs a 2.5 cm swipe to switch screens, every other action 1.5 cm.
     */
    public static float getMinSwipeLengthForSwitchScreen_cm(int action){
        if (action == NOTEPAD)
            return MIN_SWITCH_SCREEN_SWIPE_LENGTH_NOTEPAD_CM;
        else
            return MIN_SWITCH_SCREEN_SWIPE_LENGTH_CM;
    }
    public static final long CHANGE_SCREEN_TIME = 300;
    public static final long LONG_PRESS_TIME = 600; // ms
    public static final int LONG_PRESS_VIBRATE_TIME = 100;
    public static final int NO_TAPPED_ID = -1; // Not (yet) technically tapped on screen
    public static boolean mLongTapVibrate = true; // set in loadPreferences
    public static boolean mLongTapBeep = false; // set in loadPreferences
    public static boolean mMapFingerRotating = true; // set in loadPreferences

    public static final float MAX_MAP_DRAG_FOR_DISPLAYING_INFO_CM = 0.5F;

    // Constants for ActionEvents.action
    public static  final int HEADING_BUG = 2, COURSE_SET = 3, LEFT_MAP_BUTTON = 4,
                                RIGHT_MAP_BUTTON = 5, NAV_INFO = 6, COMPASS_CIRCLE = 7, AIRCRAFT_SYMBOL = 8,
                                GEO_MAP = 9, TERRAIN_MAP = 10, ALTITUDE_STRIP = 11,
                                GROUND_SPEED = 12, NORTH = 13, SW1 = 14, SW2 = 15, LOG = 16, QNH = 17, DTA_UTC = 18, DTA_LT = 19, ROUTE = 20, MGS = 21,
                                SR_SS_LT = 22, AGL = 23, INFO_BOX = 24, MAP_SCALE_CHANGE = 25, GPS_ACC = 26, NAV1_DME = 27, NAV2_DME = 28,
                                TIME_UTC = 29, TIME_LT = 30, SLIP_INDICATOR = 31, ACM = 32, VERTICAL_CUT = 33, DAL = 34,
                                SHOW_WPT_INFO_NAV1 = 35, SHOW_WPT_INFO_NAV2 = 36, SPEED_STRIP = 37, MAP_SECOND_FINGER_DOWN = 38, GPS_FL = 39,
                                NOTEPAD = 40, WIND = 41, METAR_TAF_SWITCHER = 42, RAINFALL_RADAR = 43, SR_SS_UTC = 44, SR_SS_ROUTE_LT = 45,
                                SR_SS_ROUTE_UTC = 46, FUEL = 47, TRAFFIC_RADAR = 48, FIS = 49, TANK = 50, NTM_AUP = 51;

    /**
     * Static counter, so ids stay unique across all engines and after clearList, which does not
     * reset it.
     */
    private static int nextId = 0;
    /**
     * Static, so getTappedID can read it without an engine instance.
     */
    private static int tappedId = NO_TAPPED_ID; // Tapped widget's instance ID in ActionEvent
    private static int downTappedId = NO_TAPPED_ID; // Tapped widget's instance ID in ActionEvent when the down (start-of-finger) happened

    /**
     * Inner class, so it can only be created through an engine instance; both constructors copy
     * the coordinates into a new FloatRect instead of keeping the caller's object.
     */
    public class ActionEvent {
        public ActionEvent(float left, float right, float bottom, float top, int action, int id) {
            rect = new FloatRect();
            this.rect.left = left;
            this.rect.right = right;
            this.rect.top = top;
            this.rect.bottom = bottom;
            this.action = action;
            this.id = id;
        }
        public ActionEvent(FloatRect rect, int action, int id) {
            this.rect = new FloatRect();
            this.rect.left = rect.left;
            this.rect.right = rect.right;
            this.rect.top = rect.top;
            this.rect.bottom = rect.bottom;
            this.action = action;
            this.id = id;
        }

        FloatRect rect;
        public int action;
        int id;
    }

    /**
     * Half-extents of the GL viewport, so GL x spans -maxX_gl to +maxX_gl; until setGlDimensions
     * is called every translation yields 0.
     */
    private float maxX_gl = 0, maxY_gl = 0;
    /**
     * Pixel size used by the translations until setWidthAndHeight replaces it.
     */
    private float screenWidth = 1920, screenHeight = 1080;
    /**
     * elapsedRealtime at the last resetValues; actionUpEnd sets it back to 0.
     */
    private long dDownTime = 0;

    private int downAction = 0;
    private float downTouchX = 0, downTouchY = 0;
    private float upTouchX = 0, upTouchY = 0;
    public float downUpDX = 0, downUpDY = 0; // touch up - touch down (dX's)
    private boolean isMultiTouch = false;
    /**
     * Cleared by a second finger or by a move beyond MIN_MOVE_RESET_UP; getActionUp then returns
     * NOTHING, and the long-press callback receives the value it has when the timer fires.
     */
    private boolean enableActionUp = true;
    public float prevX = 0, prevY = 0; // Previous actionMove event X, Y
    public float moveDX = 0, moveDY = 0; // Move X, Y between consecutive actionMove
    public float statusBarCorrection = 0; // Status bar height subtracted from Y
    /**
     * -1E06F is the sentinel for "no two-finger sample yet"; the code compares against it before
     * using these values.
     */
    private float multiPrevCenterX = -1E06F, multiPrevCenterY = -1E06F, multiPrevAngle = -1E06F;
    private float multiMoveDX = 0, multiMoveDY = 0, multiMoveDA = 0, multiDistStart = -1E06F, multiDistActual = -1E06F;
    private float multiX0 = -1E06F, multiY0 = -1E06F, multiX1 = -1E06F, multiY1 = -1E06F;

    private ArrayList<ActionEvent> actionList = new ArrayList<ActionEvent>();

    public interface onLongPressListener {
        void longTap(boolean enableActionUp);
    }

    private Timer downTimer = null;
    private onLongPressListener longTapListener = null;

    public void actionCancel(MotionEvent event) {
    }

	/**
	 * Records the lift point and the total drag, clears both tapped ids and cancels a pending long
	 * press, so the long-press callback cannot fire after the finger is up.
	 */
	public void actionUpBegin(MotionEvent event) {
        upTouchX = event.getX();
        // Uses the same status-bar correction as the down point, so downUpDY measures within one
        // coordinate frame.
        upTouchY = getCorrectedY(event, 0);
        downUpDX = upTouchX - downTouchX;
        downUpDY = upTouchY - downTouchY;
        tappedId = NO_TAPPED_ID;
        downTappedId = NO_TAPPED_ID;
        removeDownTimer();
    }

    /**
     * getDownUpTime must be read before this call, because dDownTime is cleared here.
     */
    public void actionUpEnd(MotionEvent event) {
        dDownTime = 0;
        RouteMapEdit.resetTapAction(); // Cancel all edit states
    }
    
	/**
	 * Resets all gesture state, hit-tests the down point and remembers its action and widget id;
	 * getActionUp later compares the lift point against downAction.
	 */
	public int actionDown(MotionEvent event) {
        enableActionUp = true;
        isMultiTouch = false;
        resetValues(event);
        // Store id and action of the widget under the finger
        ActionEvent ae = getAction(downTouchX, downTouchY);
        downAction = ae.action;
        downTappedId = ae.id;
        tappedId = ae.id;
        // Only these actions start the long-press timer; any other action, NOTEPAD for example,
        // never triggers longTap.
        switch (downAction) {
            case TRAFFIC_RADAR:
            case METAR_TAF_SWITCHER:
            case LOG:
            case ROUTE:
            case COMPASS_CIRCLE:
            case ALTITUDE_STRIP:
            case AGL:
            case SPEED_STRIP:
            case GEO_MAP:
            case TERRAIN_MAP:
            case INFO_BOX:
            case LEFT_MAP_BUTTON:
            case RIGHT_MAP_BUTTON:
            case DTA_UTC:
            case DTA_LT:
            case NAV_INFO:
            case GPS_ACC:
            case GPS_FL:
            case NORTH:
            case ACM:
            case SW1:
            case SW2:
            case MGS:
            case NAV1_DME:
            case NAV2_DME:
            case TIME_UTC:
            case TIME_LT:
            case SLIP_INDICATOR:
            case AIRCRAFT_SYMBOL:
            case NTM_AUP:
                    setTouchDownTimer();
                    break;
            default: // Nothing to do
        }

        return downAction;
	}

	public void actionPointerDown(MotionEvent event) {
        // Any additional finger marks the gesture as multi-touch, which also disables the tap
        // action on lift.
        multiTouchedStart();
	}

    public void actionPointerUp(MotionEvent event) {
    }

    /**
     * Only when exactly two fingers are down and the gesture began on GEO_MAP are both finger
     * positions stored, for translateMulti0ToGL and translateMulti1ToGL.
     */
    public int actionPointer2Down(MotionEvent event) {
        if ((event.getPointerCount() == 2) && (downAction == GEO_MAP)) {
            multiX0 = event.getX(0);
            multiY0 = event.getY(0);
            multiX1 = event.getX(1);
            multiY1 = event.getY(1);
            return MAP_SECOND_FINGER_DOWN;
        } else
            return NOTHING;
    }

    /**
     * With two fingers on GEO_MAP it updates the pinch state and returns MAP_SCALE_CHANGE; with
     * one finger it updates the move delta and the tapped id and returns the action found under
     * the down point.
     */
    public int actionMove(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            multiTouchedStart();
            if ((event.getPointerCount() == 2) && (downAction == GEO_MAP)) {
                // Centre, angle and distance of the two fingers
                float newMultiX0 = event.getX(0);
                float newMultiY0 = getCorrectedY(event, 0);
                float newMultiX1 = event.getX(1);
                float newMultiY1 = getCorrectedY(event, 1);
                float x = (newMultiX0 + newMultiX1) / 2.0F;
                float y = (newMultiY0 + newMultiY1) / 2.0F;
                float distX = newMultiX1 - newMultiX0;
                float distY = newMultiY1 - newMultiY0;
                // atan2 is given (x, y), so the angle is measured from the Y axis: fingers one
                // above the other (distX 0, distY 100) give 0°, fingers side by side (distX 100,
                // distY 0) give 90°.
                double angleD = Math.toDegrees( Math.atan2(distX, distY) );
                float dist = (float) Math.sqrt(distX * distX + distY * distY);
                multiDistActual = dist;
                // The first two-finger sample has no previous centre, so the pan delta keeps its
                // reset value of 0 instead of jumping from the sentinel.
                if(multiPrevCenterX != -1E06F) {
                    multiMoveDX = x - multiPrevCenterX;
                    multiMoveDY = y - multiPrevCenterY;
                }
                // The rotation delta is previous minus current, e.g. 30° then 25° gives +5; when
                // finger rotating is off it stays at 0 after the reset.
                if( (mMapFingerRotating) && (multiPrevAngle != -1E06F) ) {
                    multiMoveDA = multiPrevAngle - (float)angleD;
                }
                // The start spacing is captured once per gesture, so getMultiDistChange reports
                // the total pinch until resetMultiDistStart rebases it.
                if(multiDistStart == -1E06F)
                    multiDistStart = dist;
                multiPrevCenterX = x; // Save for later usage
                multiPrevCenterY = y;
                multiPrevAngle = (float)angleD;
                return MAP_SCALE_CHANGE;
            }
        } else if( (event.getPointerCount() == 1) && (isMultiTouch) ) {
            isMultiTouch = false; // Not any more
            resetValues(event);
        }

        // Reached with more than two fingers or with two fingers off GEO_MAP; no single-finger
        // handling is done then.
        if(isMultiTouch) // In case the movement doesn't bring to the situation above
            return NOTHING;

        // Find tapped widget's ID in ActionEvent by current XY
        moveDX = event.getX() - prevX;
        moveDY = getCorrectedY(event, 0) - prevY; // Possibly correct lower due to a status bar
        prevX = event.getX();
        prevY = getCorrectedY(event, 0);
        ActionEvent ae = getAction(prevX, prevY);
        // The tapped id survives only while the finger stays over the widget where the touch
        // began; elsewhere getTappedID reports NO_TAPPED_ID.
        if( ae.id == downTappedId )
            tappedId = downTappedId;
        else
            tappedId = NO_TAPPED_ID;

        // Action of the widget where the touch started
        ae = getAction(downTouchX, downTouchY);
        return ae.action;
    }

    private void removeDownTimer() {
        if(downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    private void setTouchDownTimer() {
        // Cancels any pending timer first so at most one long press is scheduled per touch.
        removeDownTimer();
        downTimer = new Timer();
        downTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread after LONG_PRESS_TIME ms unless actionUpBegin or
                // disableActionUp cancelled it first.
                if(longTapListener != null) {
                    // Called not from ui thread
                    longTapListener.longTap(enableActionUp);
                }
            }
        }, LONG_PRESS_TIME);
    }

    private void multiTouchedStart() {
        isMultiTouch = true;
        enableActionUp = false;
    }

    // Called also from actionDown
    private void resetValues(MotionEvent event) {
        // Also called when a gesture drops back to one finger, so the down point, timing and pinch
        // sentinels all restart from the current position.
        downTouchX = event.getX();
        downTouchY = getCorrectedY(event, 0);
        prevX = event.getX();
        prevY = getCorrectedY(event, 0);
        moveDX = 0;
        moveDY = 0;
        dDownTime = SystemClock.elapsedRealtime();
        multiPrevCenterX = -1E06F;
        multiPrevCenterY = -1E06F;
        multiPrevAngle = -1E06F;
        multiMoveDX = 0;
        multiMoveDY = 0;
        multiMoveDA = 0;
        multiDistStart = -1E06F;
        multiDistActual = -1E06F;
        tappedId = NO_TAPPED_ID;
        downTappedId = NO_TAPPED_ID;
    }

    private float getCorrectedY(MotionEvent event, int touchIndex){
        return getCorrectedY(event.getY(touchIndex), event, touchIndex);
    }

    private float getCorrectedY(float y, MotionEvent event, int touchIndex){
        // NEVER leaves Y unchanged; ALWAYS subtracts the stored correction, or the renderer's
        // status bar height when the correction is 0 (hidden UI), e.g. y 500 with height 60 gives
        // 440; AUTO and any unknown value subtract only the stored correction.
        switch( TouchEventEngine.trimStatusBar ) {
            case TouchEventEngine.TRIM_SB_NEVER:
                break;
            case TouchEventEngine.TRIM_SB_ALWAYS:
                y -= ((statusBarCorrection > 0) ? statusBarCorrection : FIFRenderer.getStatusBarHeight());
                break;
            default:
                y -= statusBarCorrection;
        }
        return y;
    }

    /**
     * Unknown numeric values are stored as they are and behave like TRIM_SB_AUTO in getCorrectedY.
     */
    public static void loadPreferences(SharedPreferences pref) {
        mLongTapVibrate = pref.getBoolean("longTapVibrate", true);
        mLongTapBeep = pref.getBoolean("longTapBeep", false);
        mMapFingerRotating = pref.getBoolean("mapFingerRotating", true);
        String tmp = pref.getString("trimStatusBar", "1");
        try {
            trimStatusBar = Integer.valueOf(tmp);
        } catch (NumberFormatException e) {
            e.printStackTrace(); // Just show in log
            trimStatusBar = 1;
        }
    }

    public static int getTappedID() { return tappedId; }

    /***************************************************************************************************
     * Functions for validating actionUp
     ***************************************************************************************************/
    public long getDownUpTime() {
        // Milliseconds since the touch went down, or since it dropped back to one finger.
        return SystemClock.elapsedRealtime() - dDownTime;
    }

    public float getUpTouchX() { return upTouchX; }
    public float getUpTouchY() { return upTouchY; }
    public float getDownTouchX() { return downTouchX; }
    public float getDownTouchY() { return downTouchY; }

    public float[] getMultiCentreXYgl() {
        // Before any two-finger move the sentinel is translated, giving values far outside the GL
        // range; translateMultiCenterToGl reports that case instead.
        float[] gl = new float[2];
        translateXyToGl(multiPrevCenterX, multiPrevCenterY, gl);
        return gl;
    }

    public float getAngleChange() { return multiMoveDA; }
    public float getMultiDistChange() {
        // Ratio of the current spacing to the start spacing, e.g. 200 px growing to 300 px gives
        // 1.5; -1E06F while either value is still unset.
        if( (multiDistStart > 0) && (multiDistActual > 0) ) {
            return multiDistActual / multiDistStart;
        }
        return -1E06F;
    }

    /**
     * Makes the next ratio relative to the current spacing, so a caller can apply the zoom step by
     * step.
     */
    public void resetMultiDistStart() { multiDistStart = multiDistActual; }

    /***************************************************************************************************
    * Translation to GL
    ***************************************************************************************************/
    public void setGlDimensions(float maxX, float maxY) {
        this.maxX_gl = maxX;
        this.maxY_gl = maxY;
        return;
    }

    public void translateXyToGl(float x, float y, float[] out) {
        // Linear map with Y flipped: with width 1920 and maxX_gl 1.6, x 0 gives -1.6, x 960 gives
        // 0 and x 1920 gives 1.6, while y 0 gives +maxY_gl.
        out[0] = -maxX_gl + x / screenWidth * (maxX_gl * 2.0f);
        out[1] = maxY_gl - y / screenHeight * (maxY_gl * 2.0f);
        return;
    }

    public void translateActionDownToGL(float[] out) {
        translateXyToGl(downTouchX, downTouchY, out);
    }

    public void translateActionUpToGl(float[] out) {
        translateXyToGl(upTouchX, upTouchY, out);
    }

    public void translateActionMoveTo_GL(float[] out) {
        translateXyToGl(prevX, prevY, out);
    }

    public void translateActionMoveTo_dGl(float[] out) {
        // Scales a pixel delta without an offset and negates Y because screen Y grows downward;
        // moveDX 96 px on 1920 px with maxX_gl 1 gives 0.1.
        float baseX = maxX_gl * 2.0F;
        float baseY = maxY_gl * 2.0F;
        out[0] = baseX * moveDX / screenWidth;
        out[1] = baseY * (-moveDY) / screenHeight;
    }

    public boolean translateMultiCenterToGl(float[] out) {
        // Returns false while no two-finger centre has been recorded since the last reset.
        if( multiPrevCenterX == -1E06F)
            return false;
        translateXyToGl(multiPrevCenterX, multiPrevCenterY, out);
        return true;
    }

    public void translateMulti0ToGL(float[] out) {
        translateXyToGl(multiX0, multiY0, out);
    }

    public void translateMulti1ToGL(float[] out) {
        translateXyToGl(multiX1, multiY1, out);
    }

    public void translateActionScaleChangeTo_dGL(float[] out) {
        // Same scaling as the move delta, applied to the movement of the two-finger centre between
        // samples.
        float baseX = maxX_gl * 2.0F;
        float baseY = maxY_gl * 2.0F;
        out[0] = baseX * multiMoveDX / screenWidth;
        out[1] = baseY * (-multiMoveDY) / screenHeight;
    }

    /***************************************************************************************************
     * Widget management - action and rectangle (mostly buttons or switches)
     ***************************************************************************************************/
    public void setListener(onLongPressListener listener) {
        longTapListener = listener;
    }

    public void disableActionUp() {
        // Compares the down point with the latest move point; moving 30 px on both axes gives
        // about 42.4 px, which exceeds 35 and cancels both the tap and the long press.
        if( Math.sqrt( (downTouchX-prevX)*(downTouchX-prevX) + (downTouchY-prevY)*(downTouchY-prevY) ) > MIN_MOVE_RESET_UP  ) {
            enableActionUp = false;
            if (downTimer != null) {
                downTimer.cancel();
                downTimer = null;
            }
        }
    }

    // Find action by rectangle
    private ActionEvent getAction(float x, float y) {
        // Rectangles are held in GL units, so the pixel point is converted first; the first match
        // in list order wins, and a miss returns a new NOTHING event whose id -1 equals
        // NO_TAPPED_ID.
        float[] gl = new float[2];
        translateXyToGl(x, y, gl);
        for( int i=0; i<actionList.size(); i++ ) {
            ActionEvent ae = actionList.get(i);
            if( ae.rect.ContainsCoord(gl[0], gl[1]) ) {
                return ae;
            }
        }
        return new ActionEvent(0, 0, 0, 0, NOTHING, -1);
    }

    public ActionEvent getActionDown() { return getAction(downTouchX, downTouchY); }

    public int getActionUp() {
        // A tap counts only while still enabled and when the lift point lies in a widget with the
        // same action as the down point; the widget id is not compared.
        if( enableActionUp ) {
            ActionEvent ae = getAction(upTouchX, upTouchY);
            if (ae.action == downAction)
                return ae.action;
        }
		return NOTHING;
	}

    public int addEvent(float left, float right, float bottom, float top, int action) {
        // Appends the widget, so anything registered earlier at the same spot is matched before
        // it.
        ActionEvent ae = new ActionEvent(left, right, bottom, top, action, nextId);
        actionList.add(ae);
        nextId++;
        return ae.id;
    }

    public int addEvent(FloatRect rect, int action) {
        ActionEvent ae = new ActionEvent(rect, action, nextId);
        actionList.add(ae);
        nextId++;
        return ae.id;
    }

    public int addEventOnTop(float left, float right, float bottom, float top, int action) {
        // Inserts the widget at the front, so its rectangle is matched before every widget already
        // registered.
        ActionEvent ae = new ActionEvent(left, right, bottom, top, action, nextId);
        actionList.add(0, ae);
        nextId++;
        return ae.id;
    }

    public int addEventOnTop(FloatRect rect, int action) {
        ActionEvent ae = new ActionEvent(rect, action, nextId);
        actionList.add(0, ae);
        nextId++;
        return ae.id;
    }

    /**
     * Removes all widgets, but ids keep counting up from nextId.
     */
    public void clearList() { actionList.clear(); }

    /***************************************************************************************************
     * Screen dimensions
     ***************************************************************************************************/

    public void setWidthAndHeight(Context context, int w, int h, View rendererView) {
        // The pixel size feeds every translation; the correction is 0 when the hide-UI preference
        // is set, otherwise the renderer's status bar height.
        screenWidth = w;
        screenHeight = h;
        if( FIFActivity.loadHideUi(PreferenceManager.getDefaultSharedPreferences(context))) {
            statusBarCorrection = 0.0F;
        } else {
            statusBarCorrection = FIFRenderer.getStatusBarHeight();
        }
    }

}
