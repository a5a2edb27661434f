/*
 * Long-click reset for the wind grid. It sets mode to 0, disables the grid on the pager's shared
 * settings object, and refreshes the forecast-mode button.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/** Long-click: sets the wind grid mode to 0 and disables it. */
public final class WindGridResetListener implements View.OnLongClickListener {
    public final WeatherTerrainFragment owner;

    public WindGridResetListener(WeatherTerrainFragment owner) { this.owner = owner; }

    @Override
    public boolean onLongClick(View view) {
        // Feedback uses the fragment's context rather than the activity cast.
        AppUtils.playLongTapFeedback(owner.requireContext(), 100);
        WindGridSettings wgs = ((ScreenCustomizePager) owner.requireActivity()).windGridSet;
        wgs.mode = 0;
        wgs.isEnabled = false;
        // The button refresh comes after both fields change, so it reflects the reset state.
        owner.updateForecastModeButton();
        return true;
    }
}
