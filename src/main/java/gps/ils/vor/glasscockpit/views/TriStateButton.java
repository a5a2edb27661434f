/*
 * Image button that steps through a ring of icons, three by default, moving one step on each click
 * and wrapping to the first. state indexes icons and is read back with getState, and setIcons and
 * setState keep it within the array.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import gps.ils.vor.glasscockpit.R;

public class TriStateButton extends AppCompatImageView {
    private static final int[] DEFAULT_ICONS = new int[]{
            R.drawable.icon_fill_switch_line,
            R.drawable.icon_fill_switch_full,
            R.drawable.icon_fill_switch_strips
    };
    private int state = 0;
    private int[] icons = DEFAULT_ICONS;

    public TriStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setImageResource(icons[state]);
    }

    public int getState() {
        return state;
    }

    @Override
    public final boolean performClick() {
        // The modulo wraps the index; e.g. with three icons, 2 + 1 = 3 becomes 0.
        state++;
        state = state % icons.length;
        setImageResource(icons[state]);
        return super.performClick();
    }

    public void setButtonTintList(ColorStateList list) {
        setImageTintList(list);
    }

    public void setIcons(int... iconsArray) {
        if ((iconsArray == null) || (iconsArray.length == 0)) {
            return;
        }
        icons = iconsArray;
        // A shorter icon set resets the state to 0 rather than leaving it past the end.
        if (state >= icons.length) {
            state = 0;
        }
        setImageResource(icons[state]);
    }

    public void setState(int newState) {
        // Out-of-range states are ignored, and the current icon stays.
        if (newState < 0 || newState >= icons.length) {
            return;
        }
        state = newState;
        setImageResource(icons[state]);
    }
}
