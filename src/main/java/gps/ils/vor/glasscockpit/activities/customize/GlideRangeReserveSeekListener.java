/*
 * Turns user drags of the glide-range reserve slider into a shown label and a reserve altitude
 * stored in meters. The step size and conversion depend on UnitConverter.getAltUnit().
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.GlideRangeRenderer;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class GlideRangeReserveSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CustomizeLinesFragment fragment;

    public GlideRangeReserveSeekListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user are ignored, so setting progress from code leaves the
        // stored reserve untouched.
        if (!fromUser)
            return;
        TextView label = CustomizeLinesFragment.getRoot(fragment).findViewById(R.id.glideRangeReserveValue);
        // The label is formatted from the raw progress value, not from the converted meters.
        label.setText(GlideRangeRenderer.formatReserveLabel(progress));
        ScreenCustomizePager c = (ScreenCustomizePager) fragment.requireActivity();
        // Altitude unit 0 uses 50 ft steps, stored converted to meters
        float loM = progress * (UnitConverter.getAltUnit() == 0 ? 50 : 10);
        // Progress 4 with unit 0 gives 4 × 50 = 200 ft, stored as 60.96 m. With any other unit it
        // gives 4 × 10 = 40, stored unchanged.
        c.glideRangeReserveM = (UnitConverter.getAltUnit() == 0) ? loM * 0.3048f : loM;
    }
}
