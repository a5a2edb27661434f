/*
 * On a click, reads the track radio group and sets the pager's displayDots flag to true only when
 * the dot track button is the one checked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.RadioGroup;

import gps.ils.vor.glasscockpit.R;

public final class TrackSwitchClickListener implements View.OnClickListener {
    final CustomizeLinesFragment fragment;

    public TrackSwitchClickListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Any other checked button, or none (-1), gives false.
        RadioGroup track_switch = CustomizeLinesFragment.getRoot(this.fragment).findViewById(R.id.trackSwitch);
        ((ScreenCustomizePager) this.fragment.requireActivity()).displayDots = track_switch.getCheckedRadioButtonId() == R.id.dotTrack;
    }
}
