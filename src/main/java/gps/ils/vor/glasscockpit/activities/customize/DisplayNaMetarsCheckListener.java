/*
 * Copies a checkbox's checked state into the hosting ScreenCustomizePager's displayNaMetars flag
 * each time the box is clicked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

public final class DisplayNaMetarsCheckListener implements View.OnClickListener {
    final WeatherCustomizeFragment owner;

    public DisplayNaMetarsCheckListener(WeatherCustomizeFragment owner) {
        this.owner = owner;
    }

    /**
     * The clicked view must be a CheckBox, or the cast fails.
     */
    @Override
    public final void onClick(View v) {
        ((ScreenCustomizePager) owner.requireActivity()).displayNaMetars = ((CheckBox) v).isChecked();
    }
}
