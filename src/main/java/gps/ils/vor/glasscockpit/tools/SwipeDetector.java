/*
 * Detects horizontal swipes on a view and keeps a selection counter for list rows. onTouch stores
 * the X position on ACTION_DOWN, then on each ACTION_MOVE compares the current X with it against a
 * threshold of one tenth of FIFRenderer.diagonal, and records the direction for swipeDetected and
 * getAction to read. LockTouch makes onTouch consume every event until UnlockTouch is called. The
 * static helpers pick a row background from a selection number.
 */
package gps.ils.vor.glasscockpit.tools;

import android.view.MotionEvent;
import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

public class SwipeDetector implements View.OnTouchListener {

	/**
	 * Default threshold in pixels; the constructor replaces it.
	 */
	private int mHorizontalMinDistance = 70;

	private Action mSwipeDetected = Action.None;
	public enum Action {
		LR, // Left to Right
		RL, // Right to Left
		None
	}

	public float downX, upX;

	public static final int NOT_SELECTED = 0;
	public static final int SELECTED = 1;
	private int mSelectedNum = NOT_SELECTED;
	
	private boolean mIsLocked;
	
    public SwipeDetector()
    {
    	mIsLocked = false;
		// For example, a diagonal of 1000 gives a threshold of 100 pixels, with the fraction
		// truncated by the cast; it is computed once, at construction.
		mHorizontalMinDistance = (int) (FIFRenderer.diagonal * 0.1f);
	}

    public void SetSelectedNum( int num )
    {
    	mSelectedNum = num;
    }
    
    public void IncreaseSelectedNum()
    {
    	mSelectedNum++;
    }
    
	public void ResetSelectedNum() {
    	mSelectedNum = NOT_SELECTED;
	}
    
	public void DecreaseSelectedNum( ) {
		mSelectedNum--;
		// Clamps at NOT_SELECTED, so repeated decreases never go below zero.
		if( mSelectedNum < NOT_SELECTED )
			mSelectedNum = NOT_SELECTED;
	}
	
	public int GetSelectedNum() {
    	return mSelectedNum;
	}
	
    public boolean swipeDetected( ) {
    	return ( mSwipeDetected != Action.None ) ? true : false;
    }

    public Action getAction( ) {
    	return mSwipeDetected;
    }
    
    /**
     * Returns the lock state from before this call.
     */
    public boolean LockTouch() {
    	boolean previousState;
    	previousState = mIsLocked;
    	mIsLocked = true;
    	return previousState;
    }
    
    public void UnlockTouch() {
    	mIsLocked = false;
    }

    public boolean onTouch( View v, MotionEvent event ) {
    	if( mIsLocked ) {
    		// While locked, every event is reported as handled, so no click or other handler
    		// receives it.
    		return true;
    	}
    	
        switch ( event.getAction() ) {

        case MotionEvent.ACTION_DOWN: {
        	downX = event.getX();
            // Clears the previous result so each new gesture starts as no swipe.
            mSwipeDetected=Action.None;
            return( false ); // allow other events like Click to be processed
        }

        case MotionEvent.ACTION_MOVE: {
            upX = event.getX();
            // A positive delta means the finger moved left: down at 300 and now at 150 gives 150,
            // which exceeds a threshold of 100 and yields RL.
            float deltaX = downX - upX;
            if( Math.abs(deltaX) > mHorizontalMinDistance ) {
            	if( deltaX < 0 ) { 
            		//LtoR...
            		mSwipeDetected = Action.LR;
            		return true;
            	}
            	if( deltaX > 0 ) {
            		//RtoL...
            		mSwipeDetected = Action.RL; 
            		return true;
            	}
            	else
            		return false; // No filtered move but allow up/down move of the parent scroll view….
             }
            else
            	//Vertical move…
            	return false;
        }

        case MotionEvent.ACTION_UP: {
            // The action is not reset here, so it can still be read after the finger lifts.
            return false;
        }
        }
        return false;
    }

    public static void SetBackgroundResource( View v, int selectedNum ) {
		switch( selectedNum ) {
		case NOT_SELECTED: 	v.setBackgroundResource(R.drawable.list_row_normal); break;
		case SELECTED: 	v.setBackgroundResource(R.drawable.list_row_selected); break;
		// Any other number, such as 2 after IncreaseSelectedNum, shows the normal background.
		default:			v.setBackgroundResource(R.drawable.list_row_normal); break;
		}
    }
    
    /**
     * Unlike SetBackgroundResource, NOT_SELECTED and any unlisted number show the edited
     * background when edited is true.
     */
    public static void setBackgroundResource( View v, int selectedNum, boolean edited ) {
		switch( selectedNum ) {
		case NOT_SELECTED: 	if( edited )
								v.setBackgroundResource(R.drawable.list_row_edited);
							else
								v.setBackgroundResource(R.drawable.list_row_normal);
							break;
		case SELECTED: 	v.setBackgroundResource(R.drawable.list_row_selected); break;
		default:			if( edited )
								v.setBackgroundResource(R.drawable.list_row_edited);
							else
								v.setBackgroundResource(R.drawable.list_row_normal);
							break;
		}
    }
}
