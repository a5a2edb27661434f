/*
 * Maps the look-ahead SeekBar to NotamAupTimeDialog. Each change stores the value in minutes, then
 * refreshes the "now" text and the info button tint.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

public final class LookAheadSeekListener implements SeekBar.OnSeekBarChangeListener {

    final NotamAupTimeDialog owner;

    public LookAheadSeekListener(NotamAupTimeDialog owner) {
        this.owner = owner;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each seek step is 5 minutes, e.g. progress 12 sets a 60-minute look-ahead.
        NotamAupTimeDialog.setLookAheadMin(owner, progress*5);
        // Runs for programmatic changes too, since fromUser is not checked.
        owner.updateNowText();
        // The tint is updated after the look-ahead value is stored.
        owner.updateInfoButtonTint();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
