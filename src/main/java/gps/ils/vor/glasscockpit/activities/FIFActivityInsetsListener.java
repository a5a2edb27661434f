package gps.ils.vor.glasscockpit.activities;

import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.Marker;

/**
 * Forwards window inset changes to the activity and passes the same insets on unchanged.
 */
public final class FIFActivityInsetsListener implements Marker, k0.o_2 {
    public final FIFActivity activity;

    public FIFActivityInsetsListener(FIFActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the insets as received, so they are not consumed here.
     */
    @Override public final k0.r1_2 g(View v, k0.r1_2 insets) {
        FIFActivity.handleWindowInsets(activity, insets);
        return insets;
    }

}
