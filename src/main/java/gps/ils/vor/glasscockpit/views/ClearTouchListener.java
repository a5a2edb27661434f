/*
 * Acts as the clear button of an EditTextWithDelete: a touch released over the right compound
 * drawable empties the text, refreshes the icon and tells the listener the search was cleared.
 */
package gps.ils.vor.glasscockpit.views;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public final class ClearTouchListener implements View.OnTouchListener {

    private final EditTextWithDelete V;

    public ClearTouchListener(EditTextWithDelete v) { V = v; }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;

        // Index 2 is the right compound drawable (the delete icon)
        Drawable deleteIcon = V.getCompoundDrawables()[2];
        if (deleteIcon == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        // The hit zone is an icon-wide strip inside the right padding: a width of 400, padding of
        // 16 and a 48 px icon accept x > 336.
        if(event.getX() >
                (V.getWidth() - V.getPaddingRight()
                        - EditTextWithDelete.getImgCloseButton(V).getIntrinsicWidth())) {

            V.setText("");
            V.updateDeleteIcon();

            if (EditTextWithDelete.getListener(V) != null) {
                EditTextWithDelete.getListener(V).onSearchCleared();
            }

            // True consumes the touch so the field's own handling never sees it, which happens
            // only when isOpenKeyboardOnDeleteClick is false; touches outside the zone always
            // return false.
            result = !EditTextWithDelete.isOpenKeyboardOnDeleteClick(V);
        }
        Log.i("AAA", "result = " + result);
        return result;
    }
}
