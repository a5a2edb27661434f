/*
 * Stores the aircraft height chosen on a seek bar into the customize activity, acting only on
 * user-made changes.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

public final class AircraftHeightSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ObjectsCustomizeFragment fragment;

    public AircraftHeightSeekListener(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            ScreenCustomizePager screenCustomizePager = (ScreenCustomizePager) this.fragment.requireActivity();
            // The bar's progress is offset by 5, so progress 0 stores 5 and progress 20 stores 25.
            // Programmatic setProgress calls, which pass fromUser false, leave the stored height
            // untouched.
            screenCustomizePager.aircraftHeightMm = progress + 5;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
