/*
 * Stores the equipment codes picked in a multi-choice menu on the flight plan aircraft and shows
 * them on the equipment button. The range values are ignored; the chosen ids come from the menu
 * builder.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public final class EquipmentSelectionListener implements RangeListener
{
    final AircraftFplFragment fragment;
    final ContextMenuBuilder menuBuilder;

    public EquipmentSelectionListener(AircraftFplFragment fragment, ContextMenuBuilder menuBuilder)
    {
        this.fragment = fragment;
        this.menuBuilder = menuBuilder;
    }

    @Override
    public void onRangeChanged(int value1, int value2)
    {
        String equipmentString = "";
        int[] ids = menuBuilder.getSelectedIds();
        // Without a selection the equipment array becomes null and the button text is empty.
        if (ids != null)
        {
            // One slot per chosen id; an empty selection gives an empty array and empty text.
            fragment.getAircraftItem().FPL_AFCT.equipments = new int[ids.length];
            for (int i = 0; i < ids.length; ++i)
            {
                // Code 0 replaces all other equipment
                if (ids[i] == 0)
                {
                    equipmentString = FlightPlan.equipmentCode(0);
                    fragment.getAircraftItem().FPL_AFCT.equipments = new int[1];
                    fragment.getAircraftItem().FPL_AFCT.equipments[0] = 0;
                    break;
                }

                // Process the options
                equipmentString = TextBuilder.from(equipmentString).
                        append(FlightPlan.equipmentCode(ids[i])).toString();
                fragment.getAircraftItem().FPL_AFCT.equipments[i] = ids[i];
            }
        }
        else
            fragment.getAircraftItem().FPL_AFCT.equipments = null;

        // Update button text
        Button equipmentBtn = fragment.getFragmentView().findViewById(R.id.equipmentButton);
        equipmentBtn.setText(equipmentString);
    }
}
