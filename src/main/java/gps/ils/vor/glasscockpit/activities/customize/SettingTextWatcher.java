/*
 * Watches an altitude text field in the airspace settings and, after each edit, passes the value
 * to the given AltToHideSetterBase. Only afterTextChanged does any work. It does nothing while
 * AirspaceSettingsFragment.isSettingUi returns true or while the fragment has no activity.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.text.Editable;
import android.text.TextWatcher;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class SettingTextWatcher implements TextWatcher {
    final AirspaceSettingsFragment fragment;
    final AltToHideSetterBase setter;

    public SettingTextWatcher(AirspaceSettingsFragment fragment, AltToHideSetterBase setter) {
        this.fragment = fragment;
        this.setter = setter;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!AirspaceSettingsFragment.isSettingUi(fragment)) {
            ScreenCustomizePager owner = (ScreenCustomizePager) fragment.getActivity();

            if (owner != null) {
                String value = editable.toString().trim();
                // The trimmed text is parsed as a float, passed to NavigationState.convertAltitude
                // with the current altitude unit and 0, and rounded to a whole number before it is
                // stored as text.
                try {
                    value = String.valueOf(Math.round(NavigationState.convertAltitude(
                            Float.parseFloat(value.trim()), NavigationState.getAltUnit(), 0)));
                } catch (Exception ex) {
                    if (value == null) {
                        value = "";
                    }
                }

                setter.setValue(owner, value);
            }
        }
    }
}
