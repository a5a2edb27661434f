/*
 * Touch listener that classifies a horizontal drag as a left-to-right or right-to-left swipe once
 * it passes a distance threshold. Each ACTION_DOWN clears the result, and callers read
 * swipeDetected or getAction afterwards. It also carries a touch lock and a non-negative
 * selected-item counter for its users, plus static helpers that colour a list row by its selection
 * state.
 */
package gps.ils.vor.glasscockpit;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener 
{
	public static enum Action 
	{
		LR, // Left to Right 
		RL, // Right to Left
		None // when no action was detected
	}

	private int mHorizontalMinDistance = 70;
	public float downX, upX;
	private Action mSwipeDetected = Action.None;
	private int mSelectedNum = 0;
	private boolean mIsLocked = false;
	
	public static final int NOT_SELECTED = 0;
	public static final int SELECTED = 1;
	
	public SwipeDetector()
	{
		// Replaces the default of 70 with 10% of the diagonal, truncated: a diagonal of 1000 gives
		// 100 pixels.
		mHorizontalMinDistance = (int)(FIFRenderer.mDiagonal * 0.1f);
	}
	
	public void SetSelectedNum( int selNum )
	{
		mSelectedNum = selNum;
	}
	
	public void IncreaseSelectedNum()
	{
		mSelectedNum++;
	}

	public void ResetSelectedNum()
	{
		mSelectedNum = 0;
	}
	
	public void DecreaseSelectedNum()
	{
		mSelectedNum--;
		
		if( mSelectedNum < 0 )
			mSelectedNum = 0;
	}
	
	public int GetSelectedNum()
	{
		return mSelectedNum;
	}
	
	public boolean swipeDetected() 
	{
		return mSwipeDetected != Action.None;
	}
	
	public Action getAction() 
	{
		return mSwipeDetected;
	}
	
	/**
	 * Returns the previous lock state, so a caller can tell whether the lock was already held.
	 */
	public boolean LockTouch()
	{
		boolean prev = mIsLocked;
		mIsLocked = true;
		
		return prev;
	}

	public void UnlockTouch()
	{
		mIsLocked = false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Even ACTION_DOWN is consumed, so downX and the detected action stay as they were.
		if( mIsLocked )
		{
			// consume all touches while locked
			return true;
		}
		
		switch( event.getAction() ) 
		{
			case MotionEvent.ACTION_DOWN: // touch down
				
				downX = event.getX();
				mSwipeDetected = Action.None;
				return false; // Allow other events like Click to be processed
	
			case MotionEvent.ACTION_MOVE: // touch move
				
				upX = event.getX();
				
				// Positive when the finger moved left. For example, down at 300 and now at 150
				// gives 150; past a threshold of 100, that is RL.
				float deltaX = downX - upX;
				
				// swipe horizontal?
				if( Math.abs( deltaX ) > mHorizontalMinDistance )
				{
					// left or right
					if( deltaX < 0 )
					{
						mSwipeDetected = Action.LR;;
						return true;
					}
					if( deltaX > 0 )
					{
						mSwipeDetected = Action.RL;;
						return true;
					}
				}			
				// Short moves fall through and return false. A detected swipe stays set until the
				// next ACTION_DOWN.
				break;
	
			case MotionEvent.ACTION_UP: // touch up
	
			case MotionEvent.ACTION_CANCEL:
				
			case MotionEvent.ACTION_POINTER_DOWN:
				
			case MotionEvent.ACTION_POINTER_UP:				
				// Release, cancel and extra-pointer events leave the detected action for the
				// caller to read.
				break;
		}
		
		return false;
	}
	
	/**
	 * Any value other than SELECTED gets the normal colour.
	 */
	public static void SetBackgroundResource( View row, int selected )
	{
		switch( selected )
		{
			case SELECTED:
				row.setBackgroundResource( R.color.list_row_selected );
				break;
			case NOT_SELECTED:
			default:
				row.setBackgroundResource( R.color.list_row_normal );
				break;
		}
	}
	
	/**
	 * The edited colour applies only to rows that are not selected.
	 */
	public static void setBackgroundResource( View row, int selected, boolean isEdited )
	{
		switch ( selected )
		{
			case SELECTED:
				row.setBackgroundResource( R.color.list_row_selected );
				break;
			default:
				if( isEdited )
				{
					row.setBackgroundResource( R.color.list_row_edited );
				}
				else
				{
					row.setBackgroundResource( R.color.list_row_normal );
				}
				break;
		}
	}
}
