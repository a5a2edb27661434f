package gps.ils.vor.glasscockpit.activities;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The app's layout manager of its lists: a LinearLayoutManager in the given orientation. */
public class FIFLinearLayoutManager extends LinearLayoutManager {

    public FIFLinearLayoutManager(Context context, int orientation) {
        // false: items are laid out from the start, not in reverse order.
        super(context, orientation, false);
    }
}
