/*
 * Keeps the owning notepad settings dialog's pagesValue label in step with a seek bar, showing the
 * progress plus one.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class PagesSeekListener implements SeekBar.OnSeekBarChangeListener {
    final NotepadSettingsDialog owner;

    public PagesSeekListener(NotepadSettingsDialog notepadSettingsDialog) {
        this.owner = notepadSettingsDialog;
    }

    /**
     * Runs for user and programmatic changes alike (fromUser is ignored), so progress 0 shows "1"
     * and progress 4 shows "5".
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
        ((TextView) this.owner.findViewById(R.id.pagesValue)).setText(String.valueOf(val + 1));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
