/*
 * Copies the TimePicker's hour and minute into DateTimeDialog through static setters, gated by the
 * dialog's time-change flag.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.TimePicker;

/**
 * Copies picker changes into the date/time dialog only while it allows time changes.
 */
public final class DateTimeTimeListener
        implements TimePicker.OnTimeChangedListener
{
    final DateTimeDialog owner;

    public DateTimeTimeListener(DateTimeDialog dateTimeDialog)
    {
        owner = dateTimeDialog;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute)
    {
        // While this is disabled, programmatic picker updates do not overwrite the stored hour and
        // minute.
        if (DateTimeDialog.isTimeChangeEventEnabled(owner)) {
            // Both values come from the same callback, so the stored hour and minute always change
            // together.
            DateTimeDialog.setMinute(owner, minute);
            DateTimeDialog.setHour(owner, hour);
        }
    }
}
