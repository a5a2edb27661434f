/*
 * Updates the aircraft edit fragment after a plane type is picked. It sets the type button's
 * caption and refreshes the engine controls.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class PlaneTypeSelectionListener implements RangeListener {
    private final AircraftEditFragment outer;

    public PlaneTypeSelectionListener(AircraftEditFragment outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void onRangeChanged(int currentId,int positionId) {
        // The button is looked up in the fragment's view on each change, so that view must exist
        // when the callback fires.
        Button planeType = (Button) AircraftEditFragment.getFragmentView(outer).findViewById(R.id.planeType);
        planeType.setText(Aircraft.planeTypeToString(currentId));
        // The engine controls are refreshed after the caption is set, once the new type has been
        // chosen.
        AircraftEditFragment.updateEngineControls(outer);
    }
}
