package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/** Resets the NOTAM list filter on long click */
public final class NotamListResetLongClickListener implements View.OnLongClickListener {
    /**
     * Long-click that resets the filter and refills the list; returns true to consume the event.
     */
    final NotamFaaListActivity owner;

    public NotamListResetLongClickListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        // Provide some feedback
        AppUtils.playLongTapFeedback(owner, 100);

        // Reset and refresh the list
        NotamSearchSettings s = NotamFaaListActivity.getFilter(owner);
        // Resets the shared filter object in place, so the list sees the change without a
        // setFilter call.
        s.resetFilter();
        owner.fillList();

        return true;
    }
}
