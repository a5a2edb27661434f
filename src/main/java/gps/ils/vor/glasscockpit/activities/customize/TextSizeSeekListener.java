/*
 * Seek bar listener that maps progress to a percentage, shows it in a text view and hands it to a
 * PagerFloatCallback as a scale factor; touch start and stop do nothing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seek bar listener for a text size setting. Only user drags update the label and the pager;
 * programmatic progress changes are ignored.
 */
public final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final TerrainFragment owner;
    /**
     * Id of the text view showing the seek bar value.
     */
    final int textId;
    /**
     * Receives the pager and the resulting factor, so one listener class can serve several text
     * size settings.
     */
    final PagerFloatCallback setter;

    public TextSizeSeekListener(TerrainFragment owner, int textId, PagerFloatCallback setter) {
        this.owner = owner;

        this.textId = textId;
        this.setter = setter;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress 0 stands for 60 %
        final int value = progress + 60;
        ((TextView) TerrainFragment.getRoot(this.owner).findViewById(textId)).setText(value + "%");
        // The setter gets the fraction rather than the percent. For example, progress 40 shows
        // 100% and passes 1.0.
        setter.apply((ScreenCustomizePager) this.owner.requireActivity(), value / 100.0F);
    }

    @Override public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override public final void onStopTrackingTouch(SeekBar seekBar) { }
}
