/*
 * Parses the autozoom hysteresis text field into a float on every edit and writes it to the
 * pager's autozoom settings.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.text.Editable;

public final class AutozoomHysteresisWatcher extends AutozoomSettingsFragment.NoOpTextWatcher {

    final AutozoomSettingsFragment owner;

    public AutozoomHysteresisWatcher(final AutozoomSettingsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Edits made while the fragment fills its own fields are skipped, so loading a value does
        // not write it straight back.
        if (AutozoomSettingsFragment.isSettingUi(this.owner)) {
            return;
        }
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        if (page == null) {
            return;
        }
        // A comma counts as the decimal point, so "2,5" gives 2.5, and an empty field gives 0.
        // Text that fails to parse leaves the stored value unchanged.
        final String value = s.toString().trim().replace(',', '.');
        // -1000000 marks an unparsable value
        float r;
        if (value.isEmpty()) {
            r = 0;
        } else {
            r = -1000000;
            try {
                r = Float.parseFloat(value);
            } catch (Exception ignored) { }
        }
        if (r != -1000000) {
            page.autozoom.hysteresisPct = r;
        }
    }
}
