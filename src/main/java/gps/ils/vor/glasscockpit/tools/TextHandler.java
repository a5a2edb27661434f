package gps.ils.vor.glasscockpit.tools;

import android.widget.EditText;

/** The text of a text field. */
public final class TextHandler {

    private TextHandler() {
    }

    public static String readText(EditText edit) {
        // The Editable becomes a String, so later typing in the field does not change the result.
        return edit.getText().toString();
    }
}
