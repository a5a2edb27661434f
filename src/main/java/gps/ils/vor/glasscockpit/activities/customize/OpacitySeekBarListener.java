package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

/**
 * Listener for opacity seek bar. Updates the opacity label and applies the selected 
 * opacity to the rainfall set when the user drags the seek bar.
 */
public final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final WeatherCustomizeFragment owner;
    
    public OpacitySeekBarListener(WeatherCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
        // Changes made in code are ignored, so setting the progress while filling the controls
        // does not overwrite the rainfall opacity.
        if (fromUser) {
            owner.updateRainfallOpacityLabel();
            // Apply opacity to current rainfall set
            ScreenCustomizePager cp = (ScreenCustomizePager)owner.requireActivity();
            cp.rainfallSet.opacity = owner.getRainfallOpacity();
        }
    }        
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {  }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {   }            
}
