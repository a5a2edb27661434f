/*
 * Watches a text field and, on each text change, calls FlightPlanEditActivity.enableDinghies with
 * the view of the given AircraftFplFragment; the before and after callbacks do nothing.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.text.Editable;
import android.text.TextWatcher;

import gps.ils.vor.glasscockpit.activities.flightplan.FlightPlanEditActivity;

public final class DinghiesTextWatcher implements TextWatcher
    {
    private final AircraftFplFragment helper;

    public DinghiesTextWatcher(AircraftFplFragment helper)
        {
        this.helper = helper;
        }

    public void afterTextChanged(Editable arg0) {}
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {
        FlightPlanEditActivity.enableDinghies(helper.getFragmentView());
        }
    }
