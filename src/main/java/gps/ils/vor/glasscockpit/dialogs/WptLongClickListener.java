package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * On a long press, plays tap feedback and opens a detail dialog for the owner's filter waypoint
 * details, synced through WptFilterSync. It returns true so the press is consumed.
 */
public final class WptLongClickListener implements View.OnLongClickListener {
    final NearestSearchDialog owner;

    public WptLongClickListener(NearestSearchDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        AppUtils.playLongTapFeedback(owner.getContext(), 100);
        NearestSearchDialog dlg = owner;
        new NavItemDetailDialog(dlg.getContext(), 5, dlg.filter.wptDetails, 0,
                new WptFilterSync(owner)).show();
        return true;
    }
}
