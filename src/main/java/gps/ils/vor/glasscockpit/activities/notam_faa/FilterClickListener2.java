package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

/**
 * Click handler that opens the "to" time picker of the filter activity.
 */
public final class FilterClickListener2 implements View.OnClickListener {
    final NotamFaaListFilterActivity owner;

    public FilterClickListener2(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        NotamFaaListFilterActivity.showToPicker(owner);
    }
}
