/*
 * Forwards a view click to the static NotamFaaListFilterActivity.showToPicker, passing the
 * activity captured at construction; the clicked View argument is not consulted.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

/**
 * Click handler that opens the "to" time picker of the filter activity.
 */
public final class FilterToTimeClickListener implements View.OnClickListener {
    final NotamFaaListFilterActivity owner;

    public FilterToTimeClickListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        NotamFaaListFilterActivity.showToPicker(owner);
    }
}
