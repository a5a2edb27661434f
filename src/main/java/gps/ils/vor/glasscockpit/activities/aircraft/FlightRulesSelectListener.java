package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Stores the chosen flight rule and shows its code on the button.
 */
public final class FlightRulesSelectListener implements RangeListener {
    final AircraftFplFragment fragment;

    public FlightRulesSelectListener(AircraftFplFragment fragment) {
        this.fragment = fragment;
    }

    public final void onRangeChanged(int index, int unused) {
        // The index is mapped to a rule; the label is taken from the stored value, so the two
        // always match.
        fragment.getAircraftItem().FPL_AFCT.flightRules = FlightPlan.flightRuleAt(index);
        ((Button) fragment.getFragmentView().findViewById(R.id.flightRulesButton)).setText(FlightPlan.flightRuleCode(fragment.getAircraftItem().FPL_AFCT.flightRules));
    }
}
