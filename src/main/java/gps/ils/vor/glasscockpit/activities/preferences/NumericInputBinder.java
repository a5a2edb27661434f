/*
 * Switches a preference text box to the numeric keyboard, which accepts plain digits only.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.EditTextPreference;

import android.text.InputType;
import android.widget.EditText;

public class NumericInputBinder implements EditTextPreference.OnBindEditTextListener
{

    @Override
    public final void onBindEditText(EditText editText)
    {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
