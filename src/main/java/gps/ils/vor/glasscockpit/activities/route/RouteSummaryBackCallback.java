/*
 * Sends a back press on the route summary screen to finishWithResult with RESULT_CANCELED.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import androidx.activity.OnBackPressedCallback;

public final class RouteSummaryBackCallback extends OnBackPressedCallback {
    final RouteSummary routeSummary;

    public RouteSummaryBackCallback(RouteSummary routeSummary) {
        // Enabled at creation, so back presses are handled here from the start.
        super(true);
        this. routeSummary = routeSummary;
    }

    @Override
    public final void handleOnBackPressed() {
        routeSummary.finishWithResult(Activity.RESULT_CANCELED);
    }
}
