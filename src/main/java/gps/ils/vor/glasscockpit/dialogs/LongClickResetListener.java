/*
 * Long-press listener for a StartRouteNavigationDialog. It plays long-tap feedback and clears the
 * aircraft by passing null. It returns true, so the long press is consumed and no click follows.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Long-tap resets aircraft to none.
 */
public final class LongClickResetListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        AppUtils.playLongTapFeedback(outer.getContext(), 100);
        outer.setAircraft(null);
        return true;
    }

    final StartRouteNavigationDialog outer;

    public LongClickResetListener(StartRouteNavigationDialog o) {
        outer = o;
    }
}
