/*
 * Static helpers: the current text of an EditText as a String, and layout inflation with a parent
 * view's inflater.
 */
package gps.ils.vor.glasscockpit.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** Row inflation and text fields. */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static String textOf(EditText edit) {
        return edit.getText().toString();
    }

    /**
     * Only context's Context is used; root and attachToRoot pass to LayoutInflater.inflate
     * unchanged.
     */
    public static View inflate(ViewGroup context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
