/*
 * Recomputes and redraws the route summary on each text change in a watched field; the before and
 * after hooks do nothing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.text.Editable;
import android.text.TextWatcher;

public final class RouteSummaryTextWatcher implements TextWatcher {
    final RouteSummary routeSummary;

    public RouteSummaryTextWatcher(RouteSummary routeSummary) {
        this.routeSummary = routeSummary;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The route is recalculated before the summary is refreshed, so the summary shows values
        // based on the new text.
        routeSummary.recalculateRoute();
        routeSummary.refreshSummary();
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
