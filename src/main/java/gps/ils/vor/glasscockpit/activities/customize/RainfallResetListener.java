/*
 * Long-press reset for rainfall. It plays tap feedback, sets the pager's rainfall mode to 0 and
 * disables it, then refreshes the mode label.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/** Long-press → set rainfall mode to 0 and disable it. */
public final class RainfallResetListener implements View.OnLongClickListener {
    final WeatherCustomizeFragment fragment;
    public RainfallResetListener(WeatherCustomizeFragment fragment) { this.fragment = fragment; }
    @Override
    public boolean onLongClick(View view) {
        // Each step resolves the activity again through requireActivity, which throws if the
        // fragment is detached.
        AppUtils.playLongTapFeedback((ScreenCustomizePager) fragment.requireActivity(), 100);
        ((ScreenCustomizePager) fragment.requireActivity()).rainfallSet.mode = 0;
        ((ScreenCustomizePager) fragment.requireActivity()).rainfallSet.isEnabled = false;
        // The label refresh comes last, so it shows mode 0 and the disabled state.
        fragment.updateRainfallModeLabel();
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
