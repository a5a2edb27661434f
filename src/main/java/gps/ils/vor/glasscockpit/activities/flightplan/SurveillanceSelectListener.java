/*
 * Turns the menu's multi-selection into the activity's surveillance id array and the surveillance
 * button text, both rebuilt on each range callback; from and to are not read.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

//   ===========================
// class SurveillanceSelectListener :
//   ===========================

public final class SurveillanceSelectListener implements RangeListener {
   final FlightPlanEditActivity activity;
   final ContextMenuBuilder menuBuilder;
   public SurveillanceSelectListener(FlightPlanEditActivity act, ContextMenuBuilder mb) {
      activity = act;
      menuBuilder = mb;
   }
   @Override
   public void onRangeChanged(int from, int to) {
      int [] selIds = menuBuilder.getSelectedIds();
      String s = "";
      // A null selection clears the array and leaves the button text empty.
      if (selIds == null)
         activity.setSurveillances(null);
      else {
         // Every id is kept in order with no special value; ids {2, 4} give [2, 4] and the text
         // code 2 followed by code 4.
         activity.setSurveillances(new int[selIds.length]);
         for (int i = 0; i < selIds.length; i++) {
            s = TextBuilder.of(s).append(FlightPlan.surveillanceCode(selIds[i])).toString();
            activity.getSurveillances()[i] = selIds[i];
         }
      }
      Button butt = activity.findViewById(R.id.surveillanceButton);
      butt.setText(s);
   }
}
