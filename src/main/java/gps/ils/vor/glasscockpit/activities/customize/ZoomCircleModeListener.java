/*
 * Receives the chosen zoom circle mode from a range dialog, stores it in the pager and relabels
 * the zoomCircleMode button with the Off, Circle or Arc string. The second range value is not
 * used.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ZoomCircleModeListener implements RangeListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager owner;

    public ZoomCircleModeListener(CustomizeLinesFragment fragment, ScreenCustomizePager owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final void onRangeChanged(int value, int other) {
        // Stored unchanged; the range check below changes only which label is shown.
        owner.zoomCircleMode = value;
        Button btn = ((Button) CustomizeLinesFragment.getRoot(this.fragment).findViewById(R.id.zoomCircleMode));
        String[] options = new String[]{
                this.fragment.getString(R.string.zoomCircleMode_Off),
                this.fragment.getString(R.string.zoomCircleMode_Circle),
                this.fragment.getString(R.string.zoomCircleMode_Arc)};

        // Values outside 0 to 2 fall back to index 2, so both 5 and -1 show the Arc label.
        if (value < 0 || value >= 3) {
            value = 2;
        }

        btn.setText(options[value]);
    }
}
