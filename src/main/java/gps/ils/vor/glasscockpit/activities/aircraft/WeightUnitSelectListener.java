/*
 * Applies a weight unit chosen in a range dialog to an AircraftEditWbFragment, updates the unit
 * button label and refreshes the fragment's views.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class WeightUnitSelectListener implements RangeListener {
    final AircraftEditWbFragment fragment;

    public WeightUnitSelectListener(AircraftEditWbFragment fragment) {
        this.fragment = fragment;
    }

    public final void onRangeChanged(int unit, int unused) {
        Button button = (Button) AircraftEditWbFragment.getFragmentView(fragment).findViewById(R.id.weightUnitBtn);
        AircraftEditWbFragment.setWeightUnit(fragment, unit);
        // The label is read back from the fragment after setting it, so it shows the stored unit.
        button.setText(UnitConverter.getWeightUnitLabel(AircraftEditWbFragment.getWeightUnit(fragment)));
        // refreshViews runs after the unit is stored, so it sees the new unit.
        fragment.refreshViews();
    }
}
