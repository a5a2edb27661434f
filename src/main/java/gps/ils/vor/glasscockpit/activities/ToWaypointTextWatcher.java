/*
 * Mirrors the FROM watcher for the TO waypoint input of MaxTerrainElevCalculator. Any text change
 * clears and hides the wptNameTo label, so it no longer refers to the earlier text.
 */
package gps.ils.vor.glasscockpit.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

/**
 * Text watcher for TO waypoint input in max-terrain calculator.
 */
public final class ToWaypointTextWatcher implements TextWatcher {
    final MaxTerrainElevCalculator calculator;

    public ToWaypointTextWatcher(MaxTerrainElevCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextView wpt = (TextView) calculator.findViewById(R.id.wptNameTo);
        // A null lookup, when the view is not in the current layout, skips the reset.
        if (wpt != null) {
            wpt.setText("");
            // Setting GONE removes the label from layout as well as from sight.
            wpt.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
