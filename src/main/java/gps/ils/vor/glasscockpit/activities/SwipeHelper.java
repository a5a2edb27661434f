/*
 * Builds the styles for the list swipe gestures of the multiswipe library and computes how wide
 * the swipe icon is relative to the screen. Each builder makes one DirectionStyle: a normal and an
 * activated IconColorStyle sharing one icon and one SwipeState, differing only in background
 * colour. The builders differ in icon, action id, activated colour and list type. The left and
 * right builders use fixed colour resources, while createSwipeWithColor takes the activated colour
 * from the caller.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.DirectionStyle;
import com.github.ygngy.multiswipe.DrawableIcon;
import com.github.ygngy.multiswipe.IconColorStyle;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;
import com.github.ygngy.multiswipe.SwipeState;

/** Helpers for swipe-left and swipe-right menus/styles */
public class SwipeHelper {

    /**
     * Action ids given to DirectionStyle. SELECT tags the select styles built from the right-swipe
     * icon, and EDIT tags the edit style of createSwipeLeft.
     */
    public static final int SELECT = 1;
    public static final int EDIT = 2;

    /**
     * Edit style with the EDIT id, using the normal background at rest and the activated
     * background once the swipe is activated.
     */
    public static LeftSwipeList createSwipeLeft( Context context ) {
        // Edit cell
        SwipeState swipeState = new SwipeState();
        Drawable editIcon = context.getDrawable( R.drawable.swipe_left_layout );
        DrawableIcon icon = new DrawableIcon( editIcon );
        // Both styles share the same icon and SwipeState object, so only the background colour
        // changes between the normal and activated looks.
        IconColorStyle editNormal = new IconColorStyle( icon, swipeState,
                 context.getResources().getColor( R.color.swipe_background_normal, null ) );
        IconColorStyle editActivated = new IconColorStyle( icon, swipeState,
                 context.getResources().getColor( R.color.swipe_background_activated, null ) );
        DirectionStyle left = new DirectionStyle( EDIT, editNormal, editActivated );
        return new LeftSwipeList( new DirectionStyle[]{ left } );
    }

    /**
     * Select style with the SELECT id and the selected activated colour, returned in a
     * LeftSwipeList like the edit style.
     */
    public static LeftSwipeList createSwipeRight( Context context ) {
        // Select cell
        SwipeState swipeState = new SwipeState();
        Drawable selectIcon = context.getDrawable( R.drawable.swipe_right_layout );
        DrawableIcon icon = new DrawableIcon( selectIcon );
        IconColorStyle selectNormal = new IconColorStyle( icon, swipeState,
                context.getResources().getColor( R.color.swipe_background_normal, null ) );
        IconColorStyle selectActivated = new IconColorStyle( icon, swipeState,
                 context.getResources().getColor( R.color.swipe_background_activated_selected, null ) );
        DirectionStyle right = new DirectionStyle( SELECT, selectNormal, selectActivated );
        return new LeftSwipeList( new DirectionStyle[]{ right } );
    }

    /**
     * Like createSwipeRight but returns a RightSwipeList, and the activated background comes from the
     * caller's colour resource id, not a colour value.
     */
    public static RightSwipeList createSwipeWithColor( Context context, int bgCurrentColor ) {
        SwipeState swipeState = new SwipeState();
        Drawable selectIcon = context.getDrawable( R.drawable.swipe_right_layout );
        DrawableIcon icon = new DrawableIcon( selectIcon );
        IconColorStyle selectNormal = new IconColorStyle( icon, swipeState,
                 context.getResources().getColor( R.color.swipe_background_normal, null ) );
        IconColorStyle selectActivated = new IconColorStyle( icon, swipeState,
                context.getResources().getColor( bgCurrentColor, null ) );
        DirectionStyle right = new DirectionStyle( SELECT, selectNormal, selectActivated );
        return new RightSwipeList( new DirectionStyle[]{ right } );
    }

    /**
     * Returns the icon plus its margin on both sides as a fraction of the display width in pixels.
     * For example, a 48 px icon with 8 px margins on a 1080 px wide display gives (48 + 16) /
     * 1080, about 0.059.
     */
    public static float getSwipeIconWidthRatio( Activity activity ) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics( metrics );
        float wininfoWidth = metrics.widthPixels;           // Width of the display
        // getDimension returns the dimension already converted to pixels, so it matches
        // widthPixels in the ratio.
        float swipeIconWidth = activity.getResources().getDimension( R.dimen.swipeIconSize );   // Size of swipe icon
        float iconMargin = activity.getResources().getDimension( R.dimen.swipeIconMargin );     // Margin from both side
        return (swipeIconWidth + 2 * iconMargin) / wininfoWidth;
    }

}
