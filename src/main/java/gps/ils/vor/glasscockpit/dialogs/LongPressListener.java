/*
 * On a long press, plays long-tap feedback through AppUtils and calls onReset on the
 * FlightBriefingDialog's listener; returning true marks the long click as consumed.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LongPressListener implements View.OnLongClickListener {

    final FlightBriefingDialog owner;

    public LongPressListener(FlightBriefingDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(owner.getContext(), 100);
        FlightBriefingDialog.getListener(owner).onReset();
        return true;
    }
}
