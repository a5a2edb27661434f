package gps.ils.vor.glasscockpit.dialogs;

import android.widget.CompoundButton;

/**
 * Refreshes the weather rows of the briefing dialog when a checkbox changes state.
 */
public final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each checked-state change rebuilds the weather rows at once.
     */
    final FlightBriefingDialog dialog;

    public OptionCheckListener(FlightBriefingDialog dialog) { this.dialog = dialog; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.updateWeatherRows();
    }
}
