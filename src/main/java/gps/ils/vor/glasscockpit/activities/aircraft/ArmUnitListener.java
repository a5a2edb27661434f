/*
 * Applies the arm unit chosen in a range dialog to the weight and balance fragment.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

/**
 * Listens to arm unit changes
 */
public final class ArmUnitListener implements RangeListener
{
    final AircraftEditWbFragment fragment;

    public ArmUnitListener(AircraftEditWbFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRangeChanged(int value1, int value2)
    {
        // value1 is taken as the new unit; value2 is not used.
        Button armUnitBtn = AircraftEditWbFragment.getFragmentView(fragment).findViewById(R.id.armUnitBtn);
        AircraftEditWbFragment.setArmUnit(fragment, value1);
        // The label is built from the unit read back from the fragment after it was stored.
        armUnitBtn.setText(UnitConverter.getArmUnitLabel(AircraftEditWbFragment.getArmUnit(fragment)));
        // Refreshes the fragment's views after the new arm unit is stored.
        fragment.refreshViews();
    }
}
