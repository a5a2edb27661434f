/*
 * Watches the maximum altitude edit field. On each edit it converts the typed value from the
 * current altitude unit and stores the result as the pager's maximum displayed altitude.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.text.Editable;
import android.text.TextWatcher;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class MaxAltTextWatcher implements TextWatcher {
    final TerrainFragment fragment;

    public MaxAltTextWatcher(TerrainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
    }

    @Override
    public final void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Changes made while the fragment fills the field itself are skipped, so filling the field
        // does not write back into the pager.
        if (TerrainFragment.isFillingMaxAltEdit(this.fragment)) {
            return;
        }
        ScreenCustomizePager pager = (ScreenCustomizePager) this.fragment.requireActivity();
        if (pager == null) {
            return;
        }
        try {
            // Blank, unparsable or non-positive input leaves the stored value untouched; for
            // example, "0" or "abc" change nothing.
            float value = Float.parseFloat(s.toString().trim());
            if (value > 0.0f) {
                pager.maxDisplayedAltFt = NavigationState.convertAltitude(value, NavigationState.getAltUnit(), 0);
            }
        } catch (Exception ignored) {
        }
    }
}
