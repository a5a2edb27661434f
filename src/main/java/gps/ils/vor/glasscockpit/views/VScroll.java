package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical half of a view that scrolls both ways (the elevation map picker): the activity moves it with
 * scrollBy/scrollTo from its own touch handling, so it takes no touches itself.
 */
public class VScroll extends ScrollView {
    public VScroll(Context context) {
        super(context);
    }

    public VScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means this view never consumes a touch, so a drag does not scroll it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the child views.
        return false;
    }
}
