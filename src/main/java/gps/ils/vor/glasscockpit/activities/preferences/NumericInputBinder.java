package gps.ils.vor.glasscockpit.activities.preferences;

import android.text.InputType;
import android.widget.EditText;

/**
 * Restricts an edit-text preference to plain digits, so no sign or decimal point can be typed.
 */
public class NumericInputBinder implements androidx.preference.c_2
{

    @Override
    public final void a(EditText editText)
    {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
