package gps.ils.vor.glasscockpit.tools;

import android.widget.EditText;

/** The text of a text field. */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    public static String getText(EditText edit) {
        // A field with no text gives an empty string.
        return edit.getText().toString();
    }
}
