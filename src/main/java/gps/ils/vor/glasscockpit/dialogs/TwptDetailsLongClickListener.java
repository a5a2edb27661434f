package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/** Long-click gives a short feedback and opens the detail dialog for the twpt filter details. */
public final class TwptDetailsLongClickListener implements View.OnLongClickListener {
    final NearestSearchDialog owner;
    public TwptDetailsLongClickListener(NearestSearchDialog owner) { this.owner = owner; }
    @Override public boolean onLongClick(View v) {
        // Feedback plays before the detail dialog opens, so the tap is felt even if building the
        // dialog takes a moment.
        AppUtils.playLongTapFeedback(owner.getContext(), 100);
        new NavItemDetailDialog(owner.getContext(), 6, owner.filter.twptDetails, 0,
                new TwptCheckboxUpdater(owner)).show();
        // Returning true consumes the long click, so no ordinary click fires after it.
        return true;
    }
}
