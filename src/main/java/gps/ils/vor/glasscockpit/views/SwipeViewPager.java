/*
 * A ViewPager subclass that adds only the constructor used when inflating it from XML.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SwipeViewPager extends ViewPager {

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
