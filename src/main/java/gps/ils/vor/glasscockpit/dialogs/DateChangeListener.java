/*
 * Passes every date change from a date picker to the sunrise/sunset dialog, which then recomputes
 * its sun times for the chosen day.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.DatePicker;

public final class DateChangeListener implements DatePicker.OnDateChangedListener {
    final SunriseSunsetDialog dialog;

    public DateChangeListener(SunriseSunsetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Daylight saving is re-synced only while the dialog is not showing UTC, and that happens
        // before updateSunTimes so the update uses it.
        if (!SunriseSunsetDialog.isShowingUtc(dialog)) {
            dialog.syncDaylightSaving();
        }
        dialog.updateSunTimes();
    }
}
