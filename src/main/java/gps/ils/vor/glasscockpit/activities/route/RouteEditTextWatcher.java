package gps.ils.vor.glasscockpit.activities.route;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the speed field.
 */
public final class RouteEditTextWatcher implements TextWatcher {

    final CruiseSpeedWatcherRunnable holder;

    public RouteEditTextWatcher(CruiseSpeedWatcherRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Changes made by code while the speed edit is locked are ignored; every other change marks
        // the route edited and applies the trimmed speed.
        if (!RouteEdit.isSpeedEditLocked(holder.routeEdit)) {
            RouteEdit.setWasEdited(holder.routeEdit, true);
            RouteEdit.applySpeed(holder.routeEdit, sequence.toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
