/*
 * Text watcher for the edit screen that asks the activity to recolour the endurance display on
 * every text change; the before and after hooks are empty.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

//   ===========================
// class FlightPlanEditChangeWatcher :
//   ===========================

public final class FlightPlanEditChangeWatcher implements TextWatcher {
   final FlightPlanEditActivity activity;
   public FlightPlanEditChangeWatcher(FlightPlanEditActivity act) {
      activity = act;
   }
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Android calls this for each edit, whether typed or set from code, so the colour follows
      // the current text.
      activity.updateEnduranceColor();
   }
   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
   @Override
   public void afterTextChanged(Editable s) { }
}
