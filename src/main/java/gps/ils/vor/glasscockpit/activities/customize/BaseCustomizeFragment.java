package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Base class for tab content fragments of the customize pager.
 * Subclasses override refreshControls() to update button text from values.
 */
public abstract class BaseCustomizeFragment extends androidx.fragment.app.Fragment {

    /** Update controls from current values. */
    public abstract void refreshControls();

    /** Set up percentage seekbar/label pair. */
    public static void setupPercentSeekBar(View root, 
            int seekId, int txtId, float value) {
        // Values are rounded to whole percent and clamped to 60..180; the seek bar runs 0..120
        // with an offset of 60, so 1.0 shows 100% at progress 40 and 2.5 shows 180%.
        int pct = (int)(value * 100 + 0.5f);
        if (pct < 60) pct = 60;
        if (pct > 180) pct = 180;
        
        SeekBar sb = root.findViewById(seekId);
        TextView tv = root.findViewById(txtId);

        tv.setText(pct + "%");
        sb.setMax(120);
        sb.setProgress(pct - 60);
    }

    /** Bind a percentage seekbar to its text view with a callback. */
    public final void bindSeekBar(View root, int seekId, int txtId, 
            PagerValueCallback callback) {
        SeekBar sb = root.findViewById(seekId);
        sb.setOnSeekBarChangeListener(new SeekBarPercentListener(
                this, root, txtId, callback));
    }
}
