/*
 * Receives a new envelope point from the point dialog and appends it to the envelope edit screen's
 * point list. It then refreshes the adapter, hides the keyboard and redraws the envelope graph.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.dialogs.EnvelopePointCallback;

public final class EnvelopeAddListener implements EnvelopePointCallback {
    private final EnvelopeEdit outer;

    public EnvelopeAddListener(EnvelopeEdit outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void onItemAdded(WeightPoint weightPoint) {
        EnvelopeEdit.getEnvelopePoints(outer).add(weightPoint);  // inserts new point
        // Notifying after the add makes the list show the new point. The keyboard hide that
        // follows swallows any exception, including one from a null current focus, so the graph
        // refresh still runs.
        EnvelopeEdit.getAdapter(outer).notifyDataSetChanged();
        // hide keyboard
        try {
            ((InputMethodManager) outer.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(outer.getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
        }
        // update graph
        outer.refreshGraph(true);
    }
}
