/*
 * Copies the show-gusts switch state into the pager's wind grid settings on each click.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/** Show-gusts switch ↔ {@link ScreenCustomizePager#windGridSet}.showGusts. */
public final class WindShowGustsListener implements View.OnClickListener {
    final WeatherCustomizeFragment fragment;
    public WindShowGustsListener(WeatherCustomizeFragment fragment) { this.fragment = fragment; }
    /**
     * The view must be a SwitchCompat; any other view fails the cast.
     */
    @Override public void onClick(View view) {
        ((ScreenCustomizePager) fragment.requireActivity()).windGridSet.showGusts = ((SwitchCompat) view).isChecked();
    }
}
