/*
 * Long-press handler for one menu row: plays long-tap feedback and passes the stored row id to
 * ListDialog.onItemLongClicked for the adapter's dialog. It returns true so the long press counts
 * as consumed.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LongClickDeleteListener implements View.OnLongClickListener
{
    final CustomMenuAdapter menuAdapter;
    final int id;

    public LongClickDeleteListener(CustomMenuAdapter m, int id)
    {
        menuAdapter = m;
        this.id = id;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        AppUtils.playLongTapFeedback(menuAdapter.getContext(), 100);
        ListDialog.onItemLongClicked(menuAdapter.dialog, id);

        return true;
    }
}
