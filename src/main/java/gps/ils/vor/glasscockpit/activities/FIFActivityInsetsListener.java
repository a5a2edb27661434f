/*
 * Window insets listener that passes each new set of insets to FIFActivity.handleWindowInsets so
 * the activity can adapt its layout to bars and cutouts.
 */
package gps.ils.vor.glasscockpit.activities;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import gps.ils.vor.glasscockpit.dialogs.Marker;

public final class FIFActivityInsetsListener implements Marker, OnApplyWindowInsetsListener {
    public final FIFActivity activity;

    public FIFActivityInsetsListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        FIFActivity.handleWindowInsets(activity, insets);
        // The insets are returned as received, not consumed, so child views still get them.
        return insets;
    }

}
