/*
 * Hit-tests touches against rectangles registered in OpenGL coordinates and turns down, move and
 * up events into action codes. Callers register rectangles with AddEvent or AddEventOnTop.
 * GetAction converts a screen point to GL space and returns the first list entry that contains it.
 * A gesture runs ActionDown, then ActionMove and the pointer calls, then ActionUpBegin,
 * GetActionUp and ActionUpEnd. Fields recorded at down time decide whether the up reports an
 * action: it must land on the same action as the down, with no drag past 35 px and no second
 * finger. Some actions start a 600 ms long-press timer on down, and two-finger moves on GEO_MAP
 * track centre, angle and spread for panning, rotation and scaling.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TouchEventEngine
	{
	public static interface onLongPressListener 
		{
		public void longTap(boolean enableActionUp);
		}
    
	public static float minMapDragLen = 1.5f;
	public static float maxMapDragForDisplayingInfo = 0.5f;
	
	/**
	 * Action codes stored in ActionEvent.mAction; NOTHING (0) means no rectangle was hit.
	 */
	public static final int 	LABEL_HELP 					= 1;
	public static final int 	HEADING_BUG 				= 2;
	public static final int 	COURSE_SET 					= 3;
	public static final int 	LEFT_MAP_BUTTON 			= 4;
	public static final int 	RIGHT_MAP_BUTTON 			= 5;
	public static final int 	NAV_INFO 					= 6;
	public static final int 	COMPASS_CIRCLE 				= 7;
	public static final int 	AIRCRAFT_SYMBOL 			= 8;
	public static final int 	GEO_MAP 					= 9;
	public static final int 	TERRAIN_MAP 				= 10;
	public static final int 	ALTITUDE_STRIP 				= 11;	
	public static final int 	GROUND_SPEED 				= 12;
	public static final int 	NORTH 						= 13;
	public static final int 	SW1 						= 14;
	public static final int 	SW2 						= 15;
	public static final int 	LOG 						= 16;
	public static final int 	QNH 						= 17;
	public static final int 	DTA_UTC 					= 18;
	public static final int 	DTA_LT 						= 19;
	public static final int 	ROUTE 						= 20;
	public static final int 	MGS 						= 21;
	public static final int 	SR_SS 						= 22;
	public static final int 	AGL 						= 23;
	public static final int 	INFO_BOX 					= 24;
	public static final int 	MAP_SCALE_CHANGE 			= 25;
	public static final int 	GPS_ACC	 					= 26;
	public static final int 	NAV1_DME 					= 27;
	public static final int 	NAV2_DME 					= 28;
	public static final int 	TIME_UTC 					= 29;
	public static final int 	TIME_LT 					= 30;
	public static final int 	SLIP_INICATOR 				= 31;
	public static final int 	ACM 						= 32;
	public static final int 	VERTICAL_CUT 				= 33;
	public static final int 	DAL 						= 34;
	public static final int 	SHOW_WPT_INFO_NAV1			= 35;
	public static final int 	SHOW_WPT_INFO_NAV2			= 36;
	public static final int 	SPEED_STRIP 				= 37;
	public static final int 	MAP_SECOND_FINGER_DOWN 		= 38;

	public static final int NO_TAPPED_ID					= -1;
	/**
	 * ID of the rectangle under the finger, kept only while the finger stays on the rectangle
	 * first pressed; static, so it is shared by all engines.
	 */
	private static int mTappedID							= NO_TAPPED_ID;
	public static int getTappedID()
		{
		return mTappedID;
		}
	private static int mDownTappedID	= NO_TAPPED_ID;
		
	public static boolean mLongTapVibrate = true;
	public static boolean mLongTapBeep = false;
	public static boolean mMapFingerRotating = true;
	
	/**
	 * Missing keys fall back to the same defaults as the field initialisers.
	 */
	public static void LoadPreferences(SharedPreferences sp)
		{
		mLongTapVibrate = sp.getBoolean("longTapVibrate", true);
		mLongTapBeep = sp.getBoolean("longTapBeep", false);
		mMapFingerRotating = sp.getBoolean("mapFingerRotating", true);
		}
    
	public static final int NOTHING = 0;
	
	public static final int INVALID_POINTER_ID = -1;
	/**
	 * Screen-pixel distance from the down point beyond which DisableActionUp cancels the short tap
	 * and the long-press timer.
	 */
	private static final float MIN_MOVE_RESET_UP = 35f;
	public static final long LONG_PRESS_TIME = 600l;
	public static final int LONG_PRESS_VIBRATE_TIME = 100;
	
	private onLongPressListener mLongTapListener = null;
	
	public void setListener(onLongPressListener listener)
		{
		mLongTapListener = listener;
		}
	
	/**
	 * A hit rectangle in GL coordinates with its action code and ID; the four-float constructor
	 * takes left, right, bottom, top in that order.
	 */
	public class ActionEvent
		{
		FloatRect mRect = new FloatRect();
		int mAction;
		int mID;
		
		public ActionEvent(float le, float ri, float bo, float to, int act, int id) 
			{
			mRect.left = le;
			mRect.right = ri;
			mRect.top = to;
			mRect.bottom = bo;
			mAction = act;
			mID = id;
			}
		public ActionEvent(FloatRect r, int act, int id) 
			{
			mRect.left = r.left;
			mRect.right = r.right;
			mRect.top = r.top;
			mRect.bottom = r.bottom;
			mAction = act;
			mID = id;
			}
		}
	
	/**
	 * Half the GL width and height; TranslateXYToGL maps the screen onto the range -max to +max.
	 */
	private float mMaxGL_X = 0;
	private float mMaxGL_Y = 0;
	/**
	 * Defaults used until setWidthAndHeight supplies the real size.
	 */
	private float mScreenWidth = 1920;
	private float mScreenHeight = 1080;
	
	private long mDownTime = 0;
	
	// DOWN AND UP EVENTS
	private int mDownAction = NOTHING;
	private float mDownTouchX = 0;
	private float mDownTouchY = 0;
	private float mUpTouchX = 0;
	private float mUpTouchY = 0;
	/**
	 * Total displacement from down to up, set in ActionUpBegin.
	 */
	public float mDownUpDX = 0;
	public float mDownUpDY = 0;
	
	// TOUCH MOVE VARIABLES
	private boolean mIsMultiTouch = false;
	
	// ALSO CHECKS IF IT ISN'T A LONG TAP
	private boolean mEnableActionUp = true;
	
	public float mPrevX = 0;
	public float mPrevY = 0;
	
	public float mMoveDX = 0;
	public float mMoveDY = 0;
	
	/**
	 * -1000000f is a sentinel meaning no previous two-finger sample yet.
	 */
	private float mMultiPrevCenterX = -1000000f;
	private float mMultiPrevCenterY = -1000000f;
	private float mMultiPrevAngle = -1000000f;
	
	private float mMultiMoveDX = 0;
	private float mMultiMoveDY = 0;
	private float mMultiMoveDA = 0;
	
	private float mMultiDistStart = -1000000f;
	private float mMultiDistActual = -1000000f;
	
	/**
	 * Pointer positions captured only by ActionPointer2Down; ResetValues does not clear them.
	 */
	private float mMultiX0 = -1000000f;
	private float mMultiY0 = -1000000f;
	private float mMultiX1 = -1000000f;
	private float mMultiY1 = -1000000f;
	
	private ArrayList<ActionEvent> mActionList;
	
    // TIMER
	private Timer mDownTimer = null;
    
	public TouchEventEngine()
		{
		mActionList = new ArrayList<ActionEvent>();
		}
	
	// START ACTION
	private void ResetValues(MotionEvent event)
		{
		// Starts a new gesture at the event position and clears the multi-touch sentinels and
		// tapped IDs; this is also used when multi-touch drops back to one finger.
		mDownTouchX = event.getX();
		mDownTouchY = event.getY();
		mPrevX = event.getX();
		mPrevY = event.getY();
		mMoveDX = 0;
		mMoveDY = 0;
		mDownTime = SystemClock.elapsedRealtime();
		
		mMultiPrevCenterX = -1000000f;
		mMultiPrevCenterY = -1000000f;
		mMultiPrevAngle = -1000000f;
		
		mMultiMoveDX = 0;
		mMultiMoveDY = 0;
		mMultiMoveDA = 0;
		
		mMultiDistStart = -1000000f;
		mMultiDistActual = -1000000f;

		mTappedID = NO_TAPPED_ID;
		mDownTappedID = NO_TAPPED_ID;
		}
	
	/**
	 * Returns the action under the down point. Only the listed actions arm the long-press timer,
	 * and any other action gets no long tap.
	 */
	public int ActionDown(MotionEvent event)
		{
		mEnableActionUp = true;
		mIsMultiTouch = false;
		ResetValues(event);
		
		ActionEvent ae = GetAction(mDownTouchX, mDownTouchY);
		mDownAction = ae.mAction;
		mDownTappedID = ae.mID;
		mTappedID = ae.mID;
		
		switch(mDownAction)
			{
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
			case MGS: 
			case INFO_BOX: 
			case GPS_ACC: 
			case NAV1_DME: 
			case NAV2_DME: 
			case TIME_UTC: 
			case TIME_LT: 
			case SLIP_INICATOR: 
			case ACM:
			case SPEED_STRIP:
				SetTouchDownTimer();
				break;
			}
		return mDownAction;
		}
	
	private void MultiTouchedStart()
		{
		mIsMultiTouch = true;
		mEnableActionUp = false;
		}
	
	// Ratio of the current to the starting distance between two pointers (> 1 enlarge, < 1 shrink)
	public float GetMultiDistChange()
		{
		// Example: a start spread of 200 px and a current spread of 300 px gives 1.5. If either
		// spread is still the sentinel, the sentinel is returned instead.
		if(mMultiDistStart <= 0 || mMultiDistActual <= 0)
			return -1000000f;
		
		return mMultiDistActual/mMultiDistStart;
		}
	
	public void ResetMultiDistStart()
		{
		// Rebases the ratio so that later GetMultiDistChange calls measure from the current
		// spread.
		mMultiDistStart = mMultiDistActual;
		}
	
	public int ActionPointer2Down(MotionEvent event)
		{
		int ret = NOTHING;
		
		// Records pointer positions only for a second finger added to a gesture that began on
		// GEO_MAP.
		if(event.getPointerCount() == 2)
			{
			if(mDownAction == GEO_MAP)
				{
				mMultiX0 = event.getX(0);
				mMultiY0 = event.getY(0);
				mMultiX1 = event.getX(1);
				mMultiY1 = event.getY(1);
				ret = MAP_SECOND_FINGER_DOWN;
				}
			}
		
		return ret;
		}
	
	public int ActionMove(MotionEvent event)
		{
		// Any extra pointer disables the short tap for the rest of the gesture; only exactly two
		// pointers on GEO_MAP produce MAP_SCALE_CHANGE.
		if(event.getPointerCount() > 1)
			{
			MultiTouchedStart();
			if(event.getPointerCount() == 2)
				{
				if(mDownAction == GEO_MAP)
					{
					float x0 = event.getX(0);
					float y0 = event.getY(0);
					float x1 = event.getX(1);
					float y1 = event.getY(1);
					
					float x = (x0+x1)/2f;
					float y = (y0+y1)/2f;
					// The angle is measured with atan2(dx, dy), and the rotation delta is previous
					// minus current. The first sample only stores values, so its deltas stay at
					// the 0 left by ResetValues.
					float a = (float)Math.toDegrees(Math.atan2(x1-x0, y1-y0));
					mMultiDistActual = (float)Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
					
					if(mMultiPrevCenterX != -1000000f)
						{
						mMultiMoveDX = x-mMultiPrevCenterX;
						mMultiMoveDY = y-mMultiPrevCenterY;
						}
					
					if(mMapFingerRotating)
						{
						if(mMultiPrevAngle != -1000000f)
							mMultiMoveDA = mMultiPrevAngle-a;
						}
					
					// The start spread is taken from the first two-finger sample after
					// ResetValues.
					if(mMultiDistStart == -1000000f)
						mMultiDistStart = mMultiDistActual;

					mMultiPrevCenterX = x;
					mMultiPrevCenterY = y;
					mMultiPrevAngle = a;
					return MAP_SCALE_CHANGE;
					}
				}
			} 
		else
			{
			// Returning to one finger restarts tracking at the current point so the single-finger
			// delta does not jump; mEnableActionUp stays false.
			if(event.getPointerCount() == 1)
				if(mIsMultiTouch)
					{
					mIsMultiTouch = false;
					ResetValues(event);
					}
			}

		// Single-finger move only
		if(!mIsMultiTouch)
			{
			// Deltas are measured from the previous event. The returned action is the one under
			// the down point, not under the current point.
			mMoveDX = event.getX()-mPrevX;
			mMoveDY = event.getY()-mPrevY;
			mPrevX = event.getX();
			mPrevY = event.getY();
			
			// POSITION
			ActionEvent ae = GetAction(mPrevX, mPrevY);
			// Shows the tap as active only while the finger is back over the originally pressed
			// rectangle.
			if(ae.mID == mDownTappedID)
				mTappedID = mDownTappedID;
			else
				mTappedID = NO_TAPPED_ID;
			
			// ACTION
			return GetAction(mDownTouchX, mDownTouchY).mAction;
			}
		return NOTHING;
		}

	// START ACTION
	public void ActionUpBegin(MotionEvent event)
		{
		mUpTouchX = event.getX();
		mUpTouchY = event.getY();
		
		mDownUpDX = mUpTouchX-mDownTouchX;
		mDownUpDY = mUpTouchY-mDownTouchY;
		
		mTappedID = NO_TAPPED_ID;
		mDownTappedID = NO_TAPPED_ID;
		
		// An up before 600 ms cancels the timer, so no long tap fires.
		RemoveDownTimer();
		}
	
	public void ActionPointerDown(MotionEvent event)
		{
		MultiTouchedStart();
		}
	
	public void ActionPointerUp(MotionEvent event)
		{
		}
	
	// END CALLS
	public void ActionUpEnd(MotionEvent event)
		{
		mDownTime = 0;
		RouteMapEdit.resetTapAction();
		}
	
	public long GetDownUpTime()
		{
		// Measured from the stamp set in ResetValues, so it must be read before ActionUpEnd zeroes
		// mDownTime.
		return SystemClock.elapsedRealtime()-mDownTime;
		}
	
	public void ActionCancel(MotionEvent event)
		{
		}
 	
	public int AddEvent(FloatRect r, int act)
		{
		// Appended entries are tested after earlier ones, while the OnTop variants insert at index
		// 0 and win overlaps. IDs come from the static mNextID, which is shared by all engines and
		// is not reset by ClearList.
		ActionEvent ri = new ActionEvent(r, act, mNextID);
		mActionList.add(ri);
		mNextID ++;
		return ri.mID;
		}
	
	private static int mNextID = 0;
	public int AddEventOnTop(FloatRect r, int act)
		{
		ActionEvent ri = new ActionEvent(r, act, mNextID);
		mActionList.add(0, ri);
		mNextID ++;
		return ri.mID;
		}
	
	public int AddEvent(float le, float ri, float bo, float to, int act)
		{
		ActionEvent a = new ActionEvent(le, ri, bo, to, act, mNextID);
		mActionList.add(a);
		mNextID ++;
		return a.mID;
		}
	
	public int AddEventOnTop(float le, float ri, float bo, float to, int act)
		{
		ActionEvent a = new ActionEvent(le, ri, bo, to, act, mNextID);
		mActionList.add(0, a);
		mNextID ++;
		return a.mID;
		}
	
	public void ClearList()
		{
		mActionList.clear();
		}
	
	public void SetGLDimensions(float maxX, float maxY)
		{
		mMaxGL_X = maxX;
		mMaxGL_Y = maxY;
		}
	
	public void setWidthAndHeight(int screenWidth, int screenHeight)
		{
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		}

	public void TranslateActionUpToGL(float glXY[])
		{
		TranslateXYToGL(mUpTouchX, mUpTouchY, glXY);
		}
	public void TranslateActionDownToGL(float glXY[])
		{
		TranslateXYToGL(mDownTouchX, mDownTouchY, glXY);
		}
	public void translateMulti0ToGL(float glXY[])
		{
		TranslateXYToGL(mMultiX0, mMultiY0, glXY);
		}
	public void translateMulti1ToGL(float glXY[])
		{
		TranslateXYToGL(mMultiX1, mMultiY1, glXY);
		}
	public boolean TranslateMultiCenterToGL(float glXY[])
		{
		// Returns false, leaving glXY untouched, until a two-finger sample has set the centre.
		if(mMultiPrevCenterX == -1000000.0f)
			return false;
		TranslateXYToGL(mMultiPrevCenterX, mMultiPrevCenterY, glXY);
		return true;
		}
	
	/**
	 * Flips Y. Example: with a 1920x1080 screen and maxX 1.6, maxY 0.9, the point (960, 0) maps to
	 * (0, 0.9).
	 */
	private void TranslateXYToGL(float x, float y, float glXY[])
		{
		float GLwidth = 2f*mMaxGL_X;
		float GLheight = 2f*mMaxGL_Y;
		glXY[0] = -mMaxGL_X+(x/mScreenWidth)*GLwidth;
		glXY[1] = mMaxGL_Y-(y/mScreenHeight)*GLheight;
		}
	
	// OpenGL interpret needs negative for GL moves Y!!!
	public void TranslateActionMoveTo_dGL(float glXY[])
		{
		float GLwidth = 2f*mMaxGL_X;
		float GLheight = 2f*mMaxGL_Y;
		// Example: a 96 px move right with width 1920 and maxX 1.6 gives 0.16.
		glXY[0] = (mMoveDX/mScreenWidth)*GLwidth;
		glXY[1] = -(mMoveDY/mScreenHeight)*GLheight;
		}
	
	public void TranslateActionMoveTo_GL(float glXY[])
		{
		TranslateXYToGL(mPrevX, mPrevY, glXY);
		}
	
	public void TranslateActionScaleChangeTo_dGL(float glXY[])
		{
		float GLwidth = 2f*mMaxGL_X;
		float GLheight = 2f*mMaxGL_Y;
		glXY[0] = (mMultiMoveDX/mScreenWidth)*GLwidth;
		glXY[1] = -(mMultiMoveDY/mScreenHeight)*GLheight;
		}
	
	public float[] GetMultiCentreXYgl()
		{
		float ret[] = new float[2];
		TranslateXYToGL(mMultiPrevCenterX, mMultiPrevCenterY, ret);
		return ret;
		}
	
	public float GetAngleChange()
		{
		return mMultiMoveDA;
		}
	
	// GET ACTIONS
	public int GetActionUp()
		{
		// A short tap counts only if it is still enabled and the up point hits the same action
		// code as the down point.
		if(mEnableActionUp)
			{
			ActionEvent ae = GetAction(mUpTouchX, mUpTouchY);
			if(ae.mAction == mDownAction)
				return ae.mAction;
			}
		return NOTHING;
		}
	
	public ActionEvent GetActionDown()
		{
		return GetAction(mDownTouchX, mDownTouchY);
		}
	
	// FINALLY CALL POSITION
	private ActionEvent GetAction(float x, float y)
		{
		float glXY[] = new float[2];
		TranslateXYToGL(x, y, glXY);

		// FOR ALL ACTIONS
		for(int i = 0; i < mActionList.size(); i ++)
			{
			ActionEvent ri = mActionList.get(i); 

			if(ri.mRect.ContainsCoord(glXY[0], glXY[1]))
				{
				return ri;
				}
			}
		

		// A fresh miss entry with action 0 and ID NO_TAPPED_ID, so callers never get null.
		ActionEvent ae = new ActionEvent(0, 0, 0, 0, 0, NO_TAPPED_ID);
		return ae;
		}
	
	///////////////////////////////////////
	// DOWN TIMER \\ SHORT TAP ABORTS IT //
	///////////////////////////////////////
	
	private void RemoveDownTimer()
		{
		if(mDownTimer != null)
			{
			mDownTimer.cancel();
			mDownTimer = null;
			}
		}
    
	/**
	 * The task runs on the Timer's own thread, not the UI thread, and passes the value
	 * mEnableActionUp has when it fires.
	 */
	private void SetTouchDownTimer()
		{
		RemoveDownTimer();
    
		mDownTimer = new Timer();
		mDownTimer.schedule
			(
			new TimerTask()
				{
				@Override
				public void run()
					{
					if(mLongTapListener != null)
						mLongTapListener.longTap(mEnableActionUp);
					}
				}, 
			LONG_PRESS_TIME);
		}

	////////////////////////////////
	// CALCULATED INFO FROM INPUT //
	////////////////////////////////
  
  // DISABLES SHORT TAP ACTION WHEN MOVING
	public void DisableActionUp()
		{
		// Example: a dx of 30 and a dy of 20 gives about 36.06, which exceeds 35, so the tap is
		// disabled and the timer is cancelled.
		if(Math.sqrt((mDownTouchX-mPrevX)*(mDownTouchX-mPrevX)+(mDownTouchY-mPrevY)*(mDownTouchY-mPrevY)) > MIN_MOVE_RESET_UP)
			{
			mEnableActionUp = false;
			if(mDownTimer != null)
				{
				mDownTimer.cancel();
				mDownTimer = null;
				}
			}
		}
	
	public float GetDownTouchY()
		{
		return mDownTouchY;
		}
}
