/*
 * Fills the leg-height text box as it opens with the stored default, converted from feet into the
 * current display unit. It also sets a numeric keyboard and puts the cursor at the end. It pairs
 * with RouteLegHeightChangeListener, which converts edits back to feet.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.EditTextPreference;

import android.content.Context;
import android.text.InputType;
import android.content.SharedPreferences;
import android.widget.EditText;

import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class RouteLegHeightBinder implements EditTextPreference.OnBindEditTextListener {
    final FragPrefRoute fragment;

    public RouteLegHeightBinder(FragPrefRoute fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onBindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        Context context = editText.getContext();

        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // The stored height is in feet and is converted to whatever unit is currently chosen.
        float displayHeight = UnitConverter.convertHeight(RouteManager.getDefaultLegHeight(prefs), UnitConverter.FEET, UnitConverter.getHeightUnit());

        // Adding 0.5 before truncating rounds to the nearest whole number for non-negative values,
        // for example 328.4 to 328 and 328.5 to 329.
        int heightInt = (int) (displayHeight + 0.5F);

        editText.setText("" + heightInt);

        int length = editText.getText().length();
        // Placing the cursor after the last digit lets the user edit from the end without clearing
        // the text.
        editText.setSelection(length);
    }
}
