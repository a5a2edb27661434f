/*
 * Turns the menu's multi-selection into the activity's equipment id array and the equipment button
 * text, both rebuilt from scratch on each range callback; from and to are not read.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

//   ===========================
// class EquipmentSelectListener :
//   ===========================

public final class EquipmentSelectListener implements RangeListener {
   final FlightPlanEditActivity activity;
   final ContextMenuBuilder menuBuilder;
   public EquipmentSelectListener(FlightPlanEditActivity act, ContextMenuBuilder mb) {
      activity = act;
      menuBuilder = mb;
   }
   @Override
   public void onRangeChanged(int from, int to) {
      // A null selection clears the equipment array and leaves the button text empty.
      int [] selIds = menuBuilder.getSelectedIds();
      String s = "";
      if (selIds != null) {
         // The array is sized to the whole selection and filled by index; ids {3, 5} give [3, 5]
         // and the text code 3 followed by code 5.
         activity.setEquipments(new int[selIds.length]);
         for (int i = 0; i < selIds.length; i++)
            if (selIds[i] == 0) {      // code 0 replaces all others
               s = FlightPlan.equipmentCode(0);
               // Id 0 at any index throws away the text and entries gathered so far and leaves the
               // one-element array [0].
               activity.setEquipments(new int[1]);
               activity.getEquipments()[0] = 0;
               break;
            }
            else {
               s = TextBuilder.of(s).append(FlightPlan.equipmentCode(selIds[i])).toString();
               activity.getEquipments()[i] = selIds[i];
            }
      }
      else
         activity.setEquipments(null);
      Button butt = activity.findViewById(R.id.equipmentButton);
      butt.setText(s);
   }
}
