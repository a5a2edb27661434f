/*
 * Long-press handler for the nearest-search runway filter. It plays long-tap feedback, then opens
 * a detail dialog on the filter's runway details, which reports back through a RunwayCheckUpdater
 * bound to the same search dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class RunwayFilterLongClickListener
        implements View.OnLongClickListener
{
    final NearestSearchDialog owner;

    public RunwayFilterLongClickListener(NearestSearchDialog nearestSearchDialog)
    {
        owner = nearestSearchDialog;
    }

    @Override
    public boolean onLongClick(View view)
    {
        AppUtils.playLongTapFeedback(owner.getContext(), 100);
        final NavItemDetailDialog dlg = new NavItemDetailDialog(
                owner.getContext(),
                7,
                owner.filter.rwyDetails,
                0,
                new RunwayCheckUpdater(owner));

        dlg.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
