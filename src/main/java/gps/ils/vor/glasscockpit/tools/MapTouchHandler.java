/*
 * Maps Android touch events onto rectangular action regions laid out in GL coordinates, and tracks
 * one gesture at a time. Regions are registered with addAction or addActionFirst, and findActionAt
 * converts a screen point to GL space and returns the first region that contains it. A gesture
 * runs onTouchDown, then onTouchMove for each move, optionally onSecondPointerDown, then
 * onTouchUp; after that, getReleaseAction and getSwitchScreenDirection read the recorded down and
 * up points. Down starts a long-press timer for a set list of actions, and up or a drag checked by
 * checkMoveCancelsTap cancels it. Two-finger moves over the map or vertical-cut regions produce
 * pan, rotation and pinch values that the getters read, and the tapped-region ids and the id
 * counter are static, shared by every instance.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.MapLongTapListener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.Timer;

public class MapTouchHandler
{
    // touch coordinates in gl
    private float maxX_gl = 0;
    /**
     * Half extents of the GL viewport: x runs from -maxX_gl to +maxX_gl and y from -maxY_gl to
     * +maxY_gl, with y pointing up. Both stay 0 until setMaxGl is called, and until then every
     * screen point maps to GL (0, 0).
     */
    private float maxY_gl = 0;

    /**
     * Screen size in pixels, used as the divisor in every screen/GL conversion; these defaults
     * hold until setScreenSize replaces them.
     */
    private float screenWidth = 1920;
    private float screenHeight = 1080;

    /**
     * Static, so one status-bar mode (one of the TRIM_SB_ values) applies to every handler;
     * adjustForStatusBar reads it.
     */
    public static int trimStatusBar = MapTouchHandler.TRIM_SB_AUTO;
    /**
     * Pixels subtracted from raw event Y in TRIM_SB_AUTO mode: 0 in full screen, otherwise the
     * renderer's status-bar height, as set by setScreenSize.
     */
    public float statusBarCorrection = 0;

    /**
     * Elapsed-realtime milliseconds at the last down or reset; getDownDuration subtracts it from
     * the current time.
     */
    private long dDownTime = 0;
    private int downAction = 0;
    /**
     * Starts equal to downAction on each down, but callers may overwrite it with
     * setDownActionRemapped; only this copy decides whether two fingers pan, zoom and rotate the
     * map.
     */
    private int downActionRemapped = 0;
    private float downTouchX = 0;
    private float downTouchY = 0;
    private float upTouchX = 0;
    private float upTouchY = 0;
    public float downUpDX = 0;
    public float downUpDY = 0;
    /**
     * Largest straight-line distance in pixels the pointer has reached from the down point during
     * the gesture. It is never reduced when the finger comes back.
     */
    private float maxMoveFromDownDist = 0;
    private boolean isMultiTouch = false;
    /**
     * Cleared by a second finger or by a drag beyond MIN_MOVE_RESET_UP; while false,
     * getReleaseAction reports NOTHING.
     */
    private boolean enableActionUp = true;

    public float prevX = 0;
    public float prevY = 0;
    /**
     * Pixel step between the last two single-finger move events, not the total since down;
     * getMoveDeltaGl converts it to GL units.
     */
    public float moveDX = 0;
    public float moveDY = 0;

    /**
     * -1000000 marks "no previous two-finger sample yet", so the first sample sets a baseline
     * instead of producing a jump.
     */
    private float multiPrevCenterX = -1000000;
    private float multiPrevCenterY = -1000000;
    private float multiPrevAngle = -1000000;

    private float multiMoveDX = 0;
    private float multiMoveDY = 0;
    private float multiMoveDA = 0;
    /**
     * Finger separation at the first two-finger map sample, or the value given by
     * resetMultiDistStart; getMultiDistRatio divides the current separation by it.
     */
    private float multiDistStart = -1000000;
    private float multiDistActual = -1000000;

    private float vcPinchPrevDist = -1000000; // -1000000 reserved for uninitialized start
    /**
     * Ratio of the current to the previous two-finger distance on a vertical cut; it is 1 on the
     * first sample and after each reset.
     */
    private float vcPinchRatio = 1;
    private int vcPinchAxis = VC_PINCH_NONE;
    /**
     * Horizontal-only separation of the two fingers at the first vertical-cut pinch sample, the
     * baseline for getVcPinchDistRatioX.
     */
    private float vcPinchDistStartX = -1000000;
    private float vcPinchDistActualX = -1000000;

    /**
     * Screen positions of both pointers as recorded by onSecondPointerDown, read back in GL units
     * through getMultiTouch1Gl and getMultiTouch2Gl.
     */
    private float multiX0 = -1000000; // -1000000 reserved for uninitialized state
    private float multiY0 = -1000000;
    private float multiX1 = -1000000;
    private float multiY1 = -1000000;

    /**
     * Static counter, so region ids increase across all handlers and are not reused after
     * clearActions.
     */
    private static int nextId = 0;
    private static int tappedId = MapTouchHandler.NO_TAPPED_ID; // id of the region under the pointer if it is still the region tapped at down
    private static int downTappedId = MapTouchHandler.NO_TAPPED_ID; // id of the region tapped at down

    public static final int INVALID_POINTER_ID = -1;
    public static final int NO_TAPPED_ID = -1;
    public static boolean mLongTapBeep;
    public static boolean mLongTapVibrate = true;
    public static boolean mMapFingerRotating = true;

    public static final long CHANGE_SCREEN_TIME = 300;
    private static final float MIN_SWITCH_SCREEN_SWIPE_LENGTH_CM = 1.5f;
    private static final float MIN_SWITCH_SCREEN_SWIPE_LENGTH_NOTEPAD_CM = 2.5f;
    private static final float MIN_MOVE_RESET_UP = 35; // [pix] drag by this distance from initial down position: eliminate potential release

    /**
     * Searched in list order by findActionAt, so an earlier region wins where regions overlap;
     * addActionFirst puts a region at the front.
     */
    private ArrayList<TouchRegion> actionList = new ArrayList<TouchRegion>();
    public static final long LONG_PRESS_TIME = 600; // [msec]
    public static final int LONG_PRESS_VIBRATE_TIME = 100;
    public static final float MAX_MAP_DRAG_FOR_DISPLAYING_INFO_CM = 0.5f; // [cm]

    private Timer downTimer = null;
    private LongTapListener longTapListener = null;
    private final float[] getActionGlXY = new float[2];
    /**
     * Returned by findActionAt when no region contains the point, so callers always receive a
     * region with action NOTHING and id NO_TAPPED_ID instead of null.
     */
    private final TouchRegion nothingEvent = new TouchRegion ( this, 0, 0, 0, 0, NOTHING, NO_TAPPED_ID );

    /**
     * Action codes stored in regions and returned by the touch callbacks; onTouchDown starts the
     * long-press timer only for the codes listed in its switch.
     */
    public static final int NOTHING = 0;
    public static final int HEADING_BUG = 2;
    public static final int COURSE_SET = 3;
    public static final int LEFT_MAP_BUTTON = 4;
    public static final int RIGHT_MAP_BUTTON = 5;
    public static final int NAV_INFO = 6;
    public static final int COMPASS_CIRCLE = 7;
    public static final int AIRCRAFT_SYMBOL = 8;
    public static final int GEO_MAP = 9;
    public static final int TERRAIN_MAP = 10;
    public static final int ALTITUDE_STRIP = 11;
    public static final int GROUND_SPEED = 12;
    public static final int NORTH = 13;
    public static final int SW1 = 14;
    public static final int SW2 = 15;
    public static final int LOG = 16;
    public static final int QNH = 17;
    public static final int DTA_UTC = 18;
    public static final int DTA_LT = 19;
    public static final int ROUTE = 20;
    public static final int MGS = 21;
    public static final int SR_SS_LT = 22;
    public static final int AGL = 23;
    public static final int INFO_BOX = 24;
    public static final int MAP_SCALE_CHANGE = 25;
    public static final int GPS_ACC = 26;
    public static final int NAV1_DME = 27;
    public static final int NAV2_DME = 28;
    public static final int TIME_UTC = 29;
    public static final int TIME_LT = 30;
    public static final int SLIP_INDICATOR = 31;
    public static final int ACM = 32;
    public static final int VERTICAL_CUT = 33;
    public static final int DAL = 34;
    public static final int SHOW_WPT_INFO_NAV1 = 35;
    public static final int SHOW_WPT_INFO_NAV2 = 36;
    public static final int SPEED_STRIP = 37;
    public static final int MAP_SECOND_FINGER_DOWN = 38;
    public static final int GPS_FL = 39;
    public static final int NOTEPAD = 40;
    public static final int WIND = 41;
    public static final int METAR_TAF_SWITCHER = 42;
    public static final int RAINFALL_RADAR = 43;
    public static final int SR_SS_UTC = 44;
    public static final int SR_SS_ROUTE_LT = 45;
    public static final int SR_SS_ROUTE_UTC = 46;
    public static final int FUEL = 47;
    public static final int TRAFFIC_RADAR = 48;
    public static final int FIS = 49;
    public static final int TANK = 50;
    public static final int NTM_AUP = 51;
    public static final int VERTICAL_CUT_SCALE = 52;
    public static final int VERTICAL_CUT_SIZE = 53;
    public static final int VERTICAL_CUT_SCROLL = 54;
    public static final int VERTICAL_CUT_GUIDE = 55;
    public static final int COURSE_SET_MAP = 56;
    public static final int WIND_FORECAST = 57;

    /**
     * Codes from 2000 upward form a separate block; of these, only BTN_PAGE appears in the
     * long-press list.
     */
    public static final int BTN_PEN = 2000;
    public static final int BTN_RUBBER = 2001;
    public static final int BTN_UNDO = 2002;
    public static final int BTN_DELETE = 2003;
    public static final int BTN_SETTINGS = 2004;
    public static final int BTN_PAGE = 2005;

    /**
     * Values for trimStatusBar, interpreted by adjustForStatusBar.
     */
    public static final int TRIM_SB_NEVER = 0;
    public static final int TRIM_SB_AUTO = 1;
    public static final int TRIM_SB_ALWAYS = 2;

    /**
     * Values for vcPinchAxis, chosen at the first sample of a two-finger vertical-cut pinch
     * according to which separation is larger.
     */
    public static final int VC_PINCH_NONE = 0;
    public static final int VC_PINCH_VERTICAL = 1;
    public static final int VC_PINCH_HORIZONTAL = 2;

    // ======================================================================
    public static int getTappedId()
    {
        return tappedId;
    }

    // ======================================================================
    public static boolean isActionUpEnabled ( MapTouchHandler eventHandler )
    {
        return eventHandler.enableActionUp;
    }

    // ======================================================================
    public static LongTapListener getLongTapListener ( MapTouchHandler eventHandler )
    {
        return eventHandler.longTapListener;
    }

    // ======================================================================
    public final float getVcPinchRatio()
    {
        return vcPinchRatio;
    }

    // ======================================================================
    public final int getVcPinchAxis()
    {
        return vcPinchAxis;
    }

    // ======================================================================
    public final float getVcPinchDistRatioX()
    {
        // Returns the sentinel -1000000 when no pinch has started or a separation is zero, which
        // keeps a zero start from being used as a divisor. Otherwise the result is, for example,
        // 300 / 150 = 2 when the fingers spread from 150 to 300 pixels apart horizontally.
        if (vcPinchDistStartX <= 0 || vcPinchDistActualX <= 0)
            return -1000000;
        return vcPinchDistActualX / vcPinchDistStartX;
    }

    // ======================================================================
    public final void markMultiTouch()
    {
        // Turning release off here means a gesture that ever had two fingers cannot end as a tap.
        isMultiTouch = true;
        enableActionUp = false;
    }

    // ======================================================================
    public final void setDownActionRemapped ( int newDownAction )
    {
        downActionRemapped = newDownAction;
    }

    // ======================================================================
    public final void removeActionsWithId ( int id )
    {
        if (id < 0 )
            return; // id is not valid
        // Walks backwards so that removing an element does not shift the elements still to be
        // checked; every region carrying the id is removed.
        for (int i = actionList.size() - 1; i >= 0; i--)
        {
            if (actionList.get ( i ).id == id)
                actionList.remove ( i );
        }
    }

    // ======================================================================
    public final void resetMultiDistStart()
    {
        // Takes the current separation as the new baseline, so getMultiDistRatio returns 1 until
        // the fingers move again; before any sample, both values are the sentinel.
        multiDistStart = multiDistActual;
    }

    // ======================================================================
    public final void resetTouchState ( MotionEvent event )
    {
        // Makes the event's first pointer the new down point and sets the previous point there
        // too, so the next move delta is measured from here. All multi-touch values return to
        // their sentinels and the down time restarts.
        downTouchX = event.getX();
        downTouchY = adjustForStatusBar ( event.getY() );
        prevX = event.getX();
        prevY = adjustForStatusBar ( event.getY() );
        moveDX = 0;
        moveDY = 0;
        maxMoveFromDownDist = 0;
        dDownTime = SystemClock.elapsedRealtime();
        multiPrevCenterX = -1000000;
        multiPrevCenterY = -1000000;
        multiPrevAngle = -1000000;
        multiMoveDX = 0;
        multiMoveDY = 0;
        multiMoveDA = 0;
        multiDistStart = -1000000;
        multiDistActual = -1000000;
        vcPinchPrevDist = -1000000;
        vcPinchRatio = 1;
        vcPinchAxis = VC_PINCH_NONE;
        vcPinchDistStartX = -1000000;
        vcPinchDistActualX = -1000000;
        // Tap tracking is cleared here; onTouchDown sets it again after the region lookup.
        tappedId = NO_TAPPED_ID;
        downTappedId = NO_TAPPED_ID;
    }

    // ======================================================================
    public final void resetVcPinchDistStart()
    {
        // Same as resetMultiDistStart, but for the horizontal pinch distance on the vertical cut.
        vcPinchDistStartX = vcPinchDistActualX;
    }

    // ======================================================================
    public final void setMaxGl ( float maxX, float maxY )
    {
        maxX_gl = maxX;
        maxY_gl = maxY;
    }

    // ======================================================================
    public static void loadPreferences ( SharedPreferences pref )
    {
        mLongTapVibrate = pref.getBoolean ( "longTapVibrate", true );
        mLongTapBeep = pref.getBoolean ( "longTapBeep", false );
    }

    // ======================================================================
    public final void setLongTapListener ( MapLongTapListener listener )
    {
        longTapListener = listener;
    }

    // ======================================================================
    public final void setScreenSize ( Context context, int screenWidth, int screenHeight )
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Reads the fullScreen preference, which defaults to true; outside full screen the
        // status-bar height becomes the correction that AUTO mode subtracts.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences ( context );
        boolean fullScreen = prefs.getBoolean ( "fullScreen", true );
        if (fullScreen)
            statusBarCorrection = 0;
        else
            statusBarCorrection = GlScreenRenderer.getStatusBarHeight();
    }

    // ======================================================================
    public final void getDownTouchGl ( float[] rv )
    {
        screenToGl ( downTouchX, downTouchY, rv );
    }

    // ======================================================================
    public final void getMoveDeltaGl ( float[] rv )
    {
        // Scales a pixel step by the GL span per pixel and flips Y. For example, with width 1920
        // and maxX_gl 1.6, a 96-pixel step gives 96 / 1920 * 3.2 = 0.16.
        float totalX_gl = maxX_gl * 2;
        float totalY_gl = maxY_gl * 2;
        float dx_gl = (moveDX / screenWidth) * totalX_gl;
        float dy_gl = -(moveDY / screenHeight) * totalY_gl; // direction of Y-axis is inverted
        rv[0] = dx_gl;
        rv[1] = dy_gl;
    }

    // ======================================================================
    public final void getMultiMoveDeltaGl ( float[] rv )
    {
        // Same scaling as getMoveDeltaGl, applied to the two-finger centre shift.
        float totalX_gl = maxX_gl * 2;
        float totalY_gl = maxY_gl * 2;
        float dx_gl = (multiMoveDX / screenWidth) * totalX_gl;
        float dy_gl = -(multiMoveDY / screenHeight) * totalY_gl; // direction of Y-axis is inverted
        rv[0] = dx_gl;
        rv[1] = dy_gl;
    }

    // ======================================================================
    public final void getUpTouchGl ( float[] rv )
    {
        screenToGl ( upTouchX, upTouchY, rv );
    }

    // ======================================================================
    public final void glToScreen ( float px, float py, float[] rv )
    {
        // Inverse of screenToGl: GL x = -maxX_gl maps to pixel 0, and GL y = +maxY_gl maps to the
        // top row, pixel 0.
        float totalX_gl = maxX_gl * 2;
        float totalY_gl = maxY_gl * 2;
        rv[0] = ((px + maxX_gl) / totalX_gl) * screenWidth;
        rv[1] = ((maxY_gl - py) / totalY_gl) * screenHeight;
    }

    // ======================================================================
    public final void getMultiTouch1Gl ( float[] rv )
    {
        screenToGl ( multiX0, multiY0, rv );
    }

    // ======================================================================
    public final void getMultiTouch2Gl ( float[] rv )
    {
        screenToGl ( multiX1, multiY1, rv );
    }

    // ======================================================================
    public final void getMultiPrevCenterGl ( float[] rv )
    {
        // Leaves rv unchanged until a two-finger map sample has set a centre, so callers must
        // pre-fill it or check for themselves.
        if (multiPrevCenterX == -1000000)
            return;
        screenToGl ( multiPrevCenterX, multiPrevCenterY, rv );
    }

    // ======================================================================
    public final void screenToGl ( float screenX, float screenY, float[] rv )
    {
        float totalX_gl = maxX_gl * 2;
        float totalY_gl = maxY_gl * 2;
        // Linear map from pixels to GL. For example, with width 1920 and maxX_gl 1.6, pixel 960
        // maps to 0 and pixel 0 to -1.6. Y is subtracted from maxY_gl, so pixel row 0 maps to the
        // top edge.
        rv[0] = (-maxX_gl) + totalX_gl * (screenX / screenWidth);
        rv[1] = maxY_gl - totalY_gl * (screenY / screenHeight);
    }

    // ======================================================================
    public final void updateMaxMoveFromDown ( float x, float y )
    {
        // Takes the distance to the fixed down point, not to the previous point, so a path that
        // wanders away and returns still records its farthest excursion.
        float dx = x - downTouchX;
        float dy = y - downTouchY;
        float length = (float) Math.sqrt ( dx * dx + dy * dy );
        if (length > maxMoveFromDownDist)
            maxMoveFromDownDist = length;
    }

    // ======================================================================
    public final int onTouchDown ( MotionEvent event )
    {
        // Flags are reset before the lookup, so state left from the previous gesture cannot block
        // this gesture's release.
        enableActionUp = true;
        isMultiTouch = false;
        resetTouchState ( event );
        TouchRegion region = findActionAt ( downTouchX, downTouchY );
        downAction = region.action;
        downActionRemapped = downAction;
        // Both ids start at the region under the finger; onTouchMove then clears tappedId while
        // the finger is outside that region.
        tappedId = downTappedId = region.id;
        switch (downAction)
        {
            // these actions support long tap
            case LEFT_MAP_BUTTON:
            case RIGHT_MAP_BUTTON:
            case NAV_INFO:
            case COMPASS_CIRCLE:
            case AIRCRAFT_SYMBOL:
            case GEO_MAP:
            case TERRAIN_MAP:
            case ALTITUDE_STRIP:
            case NORTH:
            case SW1:
            case SW2:
            case LOG:
            case DTA_UTC:
            case DTA_LT:
            case ROUTE:
            case MGS:
            case AGL:
            case INFO_BOX:
            case GPS_ACC:
            case NAV1_DME:
            case NAV2_DME:
            case TIME_UTC:
            case TIME_LT:
            case SLIP_INDICATOR:
            case ACM:
            case VERTICAL_CUT:
            case SPEED_STRIP:
            case GPS_FL:
            case METAR_TAF_SWITCHER:
            case RAINFALL_RADAR:
            case TRAFFIC_RADAR:
            case NTM_AUP:
            case COURSE_SET_MAP:
            case WIND_FORECAST:
            case BTN_PAGE:
                // Any timer still pending from an earlier down is cancelled first, so only one
                // long-press task is ever scheduled.
                if (downTimer != null)
                {
                    downTimer.cancel();
                    downTimer = null;
                }
                downTimer = new Timer();
                // PeriodicRefreshTask runs on the Timer's own thread, not the UI thread, after
                // LONG_PRESS_TIME ms unless up or a long drag cancels it.
                downTimer.schedule ( new PeriodicRefreshTask ( this ), LONG_PRESS_TIME );
                break;
        }
        return downAction;
    }

    // ======================================================================
    public final int onTouchMove ( MotionEvent event )
    {
        float x;
        float y;
        if (event.getPointerCount() > 1)
        {
            // Any move with two or more pointers disables the tap, even when neither special case
            // below applies; those moves then return NOTHING.
            markMultiTouch();
            if (event.getPointerCount() == 2 && downActionRemapped == GEO_MAP)
            {
                // The midpoint of both fingers gives the pan, and the vector from finger 0 to
                // finger 1 gives the angle and the separation.
                x = (event.getX ( 0 ) + event.getX ( 1 )) / 2;
                y = (getAdjustedY ( event, 0 ) + getAdjustedY ( event, 1 )) / 2;
                float dx = event.getX ( 1 ) - event.getX ( 0 );
                float dy = getAdjustedY ( event, 1 ) - getAdjustedY ( event, 0 );
                // atan2 is called with (dx, dy), so the angle is measured from the screen's Y
                // axis, in degrees from -180 to 180.
                float angle = (float) Math.toDegrees ( Math.atan2 ( dx, dy ) );
                float dist = (float) Math.sqrt ( dx * dx + dy * dy );
                multiDistActual = dist;
                // Pan is computed only once a previous centre exists; on the first two-finger
                // sample, multiMoveDX/DY keep their reset value of 0.
                if (multiPrevCenterX != -1000000)
                {
                    multiMoveDX = x - multiPrevCenterX;
                    multiMoveDY = y - multiPrevCenterY;
                }
                // When finger rotation is off, multiMoveDA is not updated, so getMultiRotation
                // keeps returning whatever it last held, which is 0 after a reset.
                if (mMapFingerRotating)
                {
                    if (multiPrevAngle != -1000000)
                        multiMoveDA = multiPrevAngle - angle;
                }
                if (multiDistStart == -1000000)
                    multiDistStart = dist;
                multiPrevCenterX = x;
                multiPrevCenterY = y;
                multiPrevAngle = angle;
                return MAP_SCALE_CHANGE;
            }
            // This test uses the original downAction, not the remapped one, so only a gesture that
            // started on the vertical cut or its scroll area scales it.
            if (event.getPointerCount() == 2 && (downAction == VERTICAL_CUT || downAction == VERTICAL_CUT_SCROLL))
            {
                x = event.getX ( 0 );
                y = getAdjustedY ( event, 0 );
                float x1 = event.getX ( 1 );
                float y1 = getAdjustedY ( event, 1 );
                float dx = x1 - x;
                float dy = y1 - y;
                float dist = (float) Math.sqrt ( dx * dx + dy * dy );
                float distX = Math.abs ( x1 - x );
                // On the first sample, the axis is fixed for the whole pinch. For example, fingers
                // 200 pixels apart sideways and 50 pixels apart vertically give
                // VC_PINCH_HORIZONTAL.
                if (vcPinchPrevDist == -1000000)
                {
                    float distY = Math.abs ( y1 - y );
                    vcPinchAxis = (distX > distY) ? VC_PINCH_HORIZONTAL : VC_PINCH_VERTICAL;
                    vcPinchDistStartX = distX;
                }
                vcPinchDistActualX = distX;
                // The ratio compares consecutive samples. For example, a distance going from 200
                // to 220 gives 1.1, so callers must apply it on each move rather than against the
                // start.
                if (vcPinchPrevDist > 0 && dist > 0)
                    vcPinchRatio = dist / vcPinchPrevDist;
                else
                    vcPinchRatio = 1;
                vcPinchPrevDist = dist;
                return VERTICAL_CUT_SCALE;
            }
        }
        else if (event.getPointerCount() == 1)
        {
            // When one finger is lifted after a multi-touch, the remaining finger becomes a fresh
            // down point, so its next delta does not jump from the old position.
            if (isMultiTouch)
            {
                isMultiTouch = false;
                resetTouchState ( event );
            }
        }
        if (isMultiTouch)
            return NOTHING;
        // Both the delta and the new previous point use the status-bar-adjusted Y, which keeps
        // them in the same space as downTouchY.
        moveDX = event.getX() - prevX;
        moveDY = adjustForStatusBar ( event.getY() ) - prevY;
        prevX = event.getX();
        prevY = adjustForStatusBar ( event.getY() );
        updateMaxMoveFromDown ( prevX, prevY );
        TouchRegion region = findActionAt ( prevX, prevY );
        // tappedId is restored whenever the finger returns to the down region, so highlighting can
        // follow the finger in and out.
        if (region.id == downTappedId)
            tappedId = downTappedId;
        else
            tappedId = NO_TAPPED_ID;
        // The region lookup at the down point is repeated on every move, so the returned action
        // reflects the current region list rather than the one in place at down time.
        return findActionAt ( downTouchX, downTouchY ).action;
    }

    // ======================================================================
    public final int onSecondPointerDown ( MotionEvent event )
    {
        // The raw positions of both fingers are stored only when the gesture is on the map (by its
        // remapped action); otherwise nothing is recorded.
        if (event.getPointerCount() == 2 && downActionRemapped == GEO_MAP)
        {
            multiX0 = event.getX ( 0 );
            multiY0 = event.getY ( 0 );
            multiX1 = event.getX ( 1 );
            multiY1 = event.getY ( 1 );
            return MAP_SECOND_FINGER_DOWN;
        }
        return NOTHING;
    }

    // ======================================================================
    public final void onTouchUp ( MotionEvent event )
    {
        upTouchX = event.getX();
        upTouchY = adjustForStatusBar ( event.getY() );
        // The total displacement from down to up is what the screen-swipe test in
        // getSwitchScreenDirection uses.
        downUpDX = upTouchX - downTouchX;
        downUpDY = upTouchY - downTouchY;
        updateMaxMoveFromDown ( upTouchX, upTouchY );
        tappedId = NO_TAPPED_ID;
        downTappedId = NO_TAPPED_ID;
        // Lifting the finger before LONG_PRESS_TIME cancels the pending long-press task.
        if (downTimer != null)
        {
            downTimer.cancel();
            downTimer = null;
        }
    }

    // ======================================================================
    /**
     * After onTouchUp: a one-finger swipe sideways, quicker than CHANGE_SCREEN_TIME and at least
     * MIN_SWITCH_SCREEN_SWIPE_LENGTH_CM long (the notepad's longer, as its pen draws with moves),
     * switches the screen. Returns 1 for the next screen (swipe to the left), -1 for the one
     * before (to the right), 0 for no switch.
     */
    public final int getSwitchScreenDirection ( boolean notepad )
    {
        if (isMultiTouch || getDownDuration() > CHANGE_SCREEN_TIME)
            return 0;
        // Converts centimetres to pixels through the horizontal DPI. For example, at 400 dpi, 1.5
        // cm needs about 1.5 * 400 / 2.54 ≈ 236 pixels.
        float minLengthPx = (notepad ? MIN_SWITCH_SCREEN_SWIPE_LENGTH_NOTEPAD_CM : MIN_SWITCH_SCREEN_SWIPE_LENGTH_CM) * GlScreenRenderer.xDpi / 2.54f;
        // The swipe must also be more horizontal than vertical; a diagonal with |dy| above |dx|
        // never switches the screen.
        if (Math.abs ( downUpDX ) < minLengthPx || Math.abs ( downUpDX ) < Math.abs ( downUpDY ))
            return 0;
        return downUpDX < 0 ? 1 : -1;
    }

    // ======================================================================
    public final void resetDownTime()
    {
        // With the down time at 0, getDownDuration returns the whole elapsed realtime, which
        // exceeds CHANGE_SCREEN_TIME and so blocks a screen switch for the rest of the gesture.
        // The route manager's long-press action is also cleared.
        dDownTime = 0;
        RouteManager.clearLongPressAction();
    }

    // ======================================================================
    public final int addAction ( float left, float top, float right, float bottom, int action )
    {
        // Edges are given in GL units; findActionAt accepts a point only when left <= x <= right
        // and bottom <= y <= top, so bottom must be the smaller y.
        TouchRegion region = new TouchRegion ( this, left, top, right, bottom, action, nextId );
        actionList.add ( region );
        nextId++;
        return region.id;
    }

    // ======================================================================
    public final int addActionFirst ( float left, float top, float right, float bottom, int action )
    {
        TouchRegion region = new TouchRegion ( this, left, top, right, bottom, action, nextId );
        // Inserting at index 0 puts this region ahead of all existing ones in lookups where
        // regions overlap.
        actionList.add ( 0, region );
        nextId++;
        return region.id;
    }

    // ======================================================================
    public final void clearActions()
    {
        // The id counter is not reset, so regions added later still get new ids.
        actionList.clear();
    }

    // ======================================================================
    public final void checkMoveCancelsTap()
    {
        // Measures from down to the last point seen by onTouchMove, so it is meaningful only after
        // a move has been processed; more than 35 pixels disables both the tap and the long press.
        double dist = Math.sqrt ( (downTouchX - prevX) * (downTouchX - prevX) + (downTouchY - prevY) * (downTouchY - prevY) );
        if (dist > MIN_MOVE_RESET_UP)
        {
            enableActionUp = false;
            if (downTimer != null)
            {
                downTimer.cancel();
                downTimer = null;
            }
        }
    }

    // ======================================================================
    public final TouchRegion findActionAt ( float screenX, float screenY )
    {
        // The result goes into a shared field array, so this method allocates nothing per call.
        screenToGl ( screenX, screenY, getActionGlXY );
        int count = actionList.size();
        for (int i = 0; i < count; i++)
        {
            TouchRegion region = actionList.get ( i );
            FloatRect rect = region.rect;
            float glX = getActionGlXY[0];
            float glY = getActionGlXY[1];
            // Edges count as inside, and the y test expects top above bottom, as in GL space.
            if (glX >= rect.left && glX <= rect.right && glY >= rect.bottom && glY <= rect.top)
                return region;
        }
        return nothingEvent;
    }

    // ======================================================================
    public final TouchRegion findActionAtDown()
    {
        return findActionAt ( downTouchX, downTouchY );
    }

    // ======================================================================
    public final int getReleaseAction()
    {
        if (enableActionUp)
        {
            // The tap fires only if the release lands on a region with the same action code as the
            // down region. The id need not match, so two separate regions sharing an action still
            // count.
            int action = findActionAt ( upTouchX, upTouchY ).action;
            if (action == downAction)
                return action;
        }
        return NOTHING;
    }

    // ======================================================================
    public final float getMultiRotation()
    {
        return multiMoveDA;
    }

    // ======================================================================
    // remove status bar height from Y-coordinate according to trimStatusBar
    public final float adjustForStatusBar ( float y )
    {
        // Applies the configured mode to a raw event Y before any region test or delta.
        switch(trimStatusBar)
        {
            case TRIM_SB_NEVER:
                return y;
            case TRIM_SB_ALWAYS:
                // ALWAYS mode subtracts a status bar even in full screen, where the stored
                // correction is 0, by asking the renderer for its height.
                if (statusBarCorrection > 0)
                    return y - statusBarCorrection;
                else
                    return y - GlScreenRenderer.getStatusBarHeight();
            case TRIM_SB_AUTO:
            default:
                return y - statusBarCorrection;
        }
    }

    // ======================================================================
    public final float getAdjustedY ( MotionEvent event, int n )
    {
        float y = event.getY ( n );
        return adjustForStatusBar ( y );
    }

    // ======================================================================
    public final float getDownTouchY()
    {
        return downTouchY;
    }

    // ======================================================================
    public final float getUpTouchX()
    {
        return upTouchX;
    }

    // ======================================================================
    public final float getUpTouchY()
    {
        return upTouchY;
    }

    // ======================================================================
    public final long getDownDuration()
    {
        // Counts from the last down, resetTouchState or resetDownTime, using elapsedRealtime,
        // which is not affected by changes to the wall clock.
        return SystemClock.elapsedRealtime() - dDownTime;
    }

    // ======================================================================
    public final float getMaxMoveFromDown()
    {
        return maxMoveFromDownDist;
    }

    // ======================================================================
    public final float getDragDistance()
    {
        // The current distance from down to the latest point; unlike getMaxMoveFromDown, it
        // shrinks when the finger comes back.
        float dx = prevX - downTouchX;
        float dy = prevY - downTouchY;
        return (float) Math.sqrt ( dx * dx + dy * dy );
    }

    // ======================================================================
    public final float[] getMultiPrevCenter()
    {
        float[] rv = new float[2];
        // Unlike getMultiPrevCenterGl, this does not check for the sentinel, so before any
        // two-finger sample it converts the -1000000 values.
        screenToGl ( multiPrevCenterX, multiPrevCenterY, rv );
        return rv;
    }

    // ======================================================================
    public final float getMultiDistRatio()
    {
        // Returns the sentinel until both separations are positive. For example, fingers that
        // started 200 pixels apart and are now 300 apart give 1.5.
        if (multiDistStart <= 0 || multiDistActual <= 0)
            return -1000000;
        return multiDistActual / multiDistStart;
    }
}
