package gps.ils.vor.glasscockpit.activities.flightplan;

import android.text.Editable;
import android.text.TextWatcher;

//   ==========================
// class FlightPlanEditTextWatcher :
//   ==========================
//
// Any text other than ZZZZ clears the ALTN1 other-info value
// and refreshes the other-info field.

public final class FlightPlanEditTextWatcher implements TextWatcher {
   final FlightPlanEditActivity activity;
   public FlightPlanEditTextWatcher(FlightPlanEditActivity act) {
      activity = act;
   }
   /**
    * Called on every edit; any text other than ZZZZ, compared case-insensitively, discards the
    * ALTN1 other-info value.
    */
   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (!s.toString().equalsIgnoreCase("ZZZZ")) {
         // The value is cleared before the field is refreshed, so the refreshed field no longer
         // shows it.
         activity.clearOtherInfoALTN1();
         activity.updateOtherInfoField();
      }
   }
   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
   @Override
   public void afterTextChanged(Editable s) { }
}
