/*
 * System back handler for the TAF screen, enabled from creation, that closes the screen through
 * finishWithoutResult with no state check.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

public final class TafBackCallback extends androidx.activity.OnBackPressedCallback {
    final TafActivity activity;

    public TafBackCallback(TafActivity tafActivity) {
        super(true);
        activity = tafActivity;
    }
    @Override
    public final void handleOnBackPressed() {
        activity.finishWithoutResult();
    }
}
