/*
 * SeekBar listener for a NotepadSettingsDialog that ignores every event: progress changes and the
 * start and end of touches do nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;

public final class EmptySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * The dialog reference is stored but not read by any of these methods.
     */
    final NotepadSettingsDialog notepadSettingsDialog;
    public EmptySeekBarListener(NotepadSettingsDialog dialogInstance) {
        this.notepadSettingsDialog = dialogInstance;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
