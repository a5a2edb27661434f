package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.view.View;

/**
 * Back press on the METAR screen, enabled when created.
 */
public final class MetarBackCallback extends androidx.activity.OnBackPressedCallback {
    final MetarActivity activity;

    public MetarBackCallback(MetarActivity metarActivity) {
        super(true);
        activity = metarActivity;
    }
    @Override
    public final void handleOnBackPressed() {
        // Outside the history state, back finishes with a result; in the history state it only
        // steps back within the screen.
        if (MetarActivity.getViewModel(activity).whatIsDisplaying != MetarActivity.METAR_HISTORY) {
            activity.finishWithResult();
            return;
        }
        activity.onBackButtonPressed((View) null);
    }
}
