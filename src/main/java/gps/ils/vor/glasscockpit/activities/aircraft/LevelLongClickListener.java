/*
 * Clears the cruising level type on a long click, then updates the level fields and the level text
 * for the cleared type.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;
import android.widget.EditText;

import app.flightplan.FlightPlan;
import app.flightplan.FplAircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Listens for a long click on the route level button to clear the value
 */
public final class LevelLongClickListener implements View.OnLongClickListener
{
    final AircraftFplFragment fragment;

    public LevelLongClickListener(AircraftFplFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v)
    {
        AppUtils.playLongTapFeedback(fragment.requireContext(), 100);
        // Only the type is set to -1; levelValue is kept and reformatted below with the cleared
        // type.
        fragment.getAircraftItem().FPL_AFCT.levelType = -1;
        FplAircraft.updateLevelFields(
                fragment.getFragmentView(), fragment.getAircraftItem().FPL_AFCT.levelType);
        EditText levelEdit = fragment.getFragmentView().findViewById(R.id.levelEdit);
        levelEdit.setText(FlightPlan.formatLevelValue(
                fragment.getAircraftItem().FPL_AFCT.levelType, fragment.getAircraftItem().FPL_AFCT.levelValue));
        // Returning true consumes the long click.
        return true;
    }
}
