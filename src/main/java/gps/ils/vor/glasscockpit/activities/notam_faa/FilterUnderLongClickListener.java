/*
 * On a long press, plays long-tap feedback and resets the "under" altitude row of the filter
 * screen by passing 0 with that row's unit, button and edit view IDs to updateAltUnit.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FilterUnderLongClickListener implements View.OnLongClickListener {
    final NotamFaaListFilterActivity owner;

    public FilterUnderLongClickListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        AppUtils.playLongTapFeedback(owner, 100);
        owner.updateAltUnit(0, R.id.underUnit, R.id.underButton, R.id.underEdit);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
