/*
 * Watches a text field of the aircraft edit fragment and copies each edit into the pager's title
 * as the user types.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.text.Editable;
import android.text.TextWatcher;

public final class AircraftOtherInfoWatcher implements TextWatcher {
    private final AircraftEditFragment outer;

    public AircraftOtherInfoWatcher(AircraftEditFragment outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * requireActivity throws if the fragment is detached. The instanceof check skips the title
     * update when the host is not an AircraftEditPager.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // update caption when first page is changed
        if(outer.requireActivity() instanceof AircraftEditPager)
            ((AircraftEditPager)outer.requireActivity()).setTitleName(s.toString());
    }
}
