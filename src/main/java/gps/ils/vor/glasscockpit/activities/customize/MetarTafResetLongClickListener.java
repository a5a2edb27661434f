/*
 * Long-press handler on the METAR/TAF control: it gives haptic feedback, clears the pager's
 * switcher index and then has the fragment redraw the switch.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * A long press resets the METAR/TAF switcher to 0 and refreshes its control.
 */
public final class MetarTafResetLongClickListener implements View.OnLongClickListener {

    final WeatherCustomizeFragment fragment;

    public MetarTafResetLongClickListener(WeatherCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback((ScreenCustomizePager) fragment.requireActivity(), 100);
        ((ScreenCustomizePager) fragment.requireActivity()).metarTafSwitcher = 0;
        // Called after the switcher is set to 0, so any value the fragment reads from the pager is
        // already reset.
        fragment.updateMetarTafSwitch();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
