/*
 * Drives the seek bar that sets the glide-range reserve altitude. While the user drags, the label
 * shows the text GlideRangeRenderer builds from the raw progress. When the drag ends, the progress
 * is scaled to an altitude and saved through GlideRangeRenderer in meters.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.opengl.GlideRangeRenderer;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class AltitudeSeekBarListener
        implements SeekBar.OnSeekBarChangeListener
{
    final PositionInfoDialog owner;
    final TextView valueText;

    public AltitudeSeekBarListener(PositionInfoDialog positionInfoDialog,
                                   TextView textView)
    {
        owner = positionInfoDialog;
        valueText = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress changes made from code, rather than by the user, leave the label as it is.
        if (fromUser) {
            valueText.setText(GlideRangeRenderer.formatReserveLabel(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        final int progress = seekBar.getProgress();
        // Each step is worth 50 when the altitude unit is 0 and 10 otherwise. For example,
        // progress 20 with unit 0 gives 1000, which is saved as 1000 * 0.3048 = 304.8; with any
        // other unit the same progress gives 200, saved unchanged.
        final float altM = progress * ((NavigationState.getAltUnit() == 0) ? 50f :
                10f);
        // Feet are converted to meters before saving
        GlideRangeRenderer.saveReserveM((NavigationState.getAltUnit() == 0) ?
                                                altM * 0.3048F :
                                                altM, owner.getContext());
    }
}
