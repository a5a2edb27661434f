package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal half of a view that scrolls both ways (the elevation map picker): the activity moves it with
 * scrollBy/scrollTo from its own touch handling, so it takes no touches itself.
 */
public class HScroll extends HorizontalScrollView {
    public HScroll(Context context) {
        super(context);
    }

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both touch methods return false, so the view never consumes a touch or takes one from
        // its children; it moves only when code scrolls it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
