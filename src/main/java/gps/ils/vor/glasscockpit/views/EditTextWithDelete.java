/*
 * Edit field that shows a delete icon as its right compound drawable only while it has text and is
 * enabled. A text watcher and setEnabled keep the icon in step, and touches go to a
 * ClearTouchListener built with this view. The drawable, the delete listener and the keyboard flag
 * are exposed through static accessors that take the view.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import gps.ils.vor.glasscockpit.R;

/**
 * EditText with Delete special action button
 *
 */
public class EditTextWithDelete extends AppCompatEditText {

    private Drawable imgCloseButton;
    private SearchListener listener = null;

    /**
     * true by default; disableOpenKeyboardOnDeleteClick turns it off permanently, since nothing
     * sets it back.
     */
    private boolean openKeyboardOnDeleteClick = true;

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgCloseButton = (Drawable) getResources().getDrawable(R.drawable.text_delete);
        // Bounds are set once because setCompoundDrawables draws a drawable at its existing bounds
        // and does not size it.
        imgCloseButton.setBounds(0, 0, imgCloseButton.getIntrinsicWidth(), imgCloseButton.getIntrinsicHeight());
        updateDeleteIcon();

        this.setOnTouchListener(new ClearTouchListener(this));
        this.addTextChangedListener(new DeleteIconWatcher(this));
    }

    public static Drawable getImgCloseButton(EditTextWithDelete view) {
        return view.imgCloseButton;
    }

    public static SearchListener getListener(EditTextWithDelete view) {
        return view.listener;
    }

    public static boolean isOpenKeyboardOnDeleteClick(EditTextWithDelete view) {
        return view.openKeyboardOnDeleteClick;
    }

    public final void disableOpenKeyboardOnDeleteClick(){
        openKeyboardOnDeleteClick = false;
    }

    public final void updateDeleteIcon() {
        // Only the right slot (index 2) changes; the left, top and bottom drawables are passed
        // back unchanged.
        boolean show = !this.getText().toString().equals("") && this.isEnabled();
        if (show)
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], imgCloseButton, this.getCompoundDrawables()[3]);
        else
            this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], null, this.getCompoundDrawables()[3]);
    }

    @Override
    public void setEnabled(boolean enable){
        super.setEnabled(enable);
        // imgCloseButton is assigned only after the superclass constructor returns, so this guard
        // skips the update for any earlier call.
        if (imgCloseButton != null) updateDeleteIcon();
    }

    public void setOnDeletePressedListener(SearchListener listener) {
        this.listener = listener;
    }
}
