/*
 * A long press on a parent row plays long-tap feedback and then asks the nav item list to go back
 * with true.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FrameLongClickListener implements View.OnLongClickListener {

    final BackViewHolder holder;
    final NavItemAdapter adapter;

    public FrameLongClickListener(BackViewHolder holder, NavItemAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Feedback comes first, so the user feels the press before the list changes.
        AppUtils.playLongTapFeedback(NavItemAdapter.getContext(holder.adapter), 100);
        ((NavItemListListener) NavItemAdapter.getClickListener(holder.adapter)).navItemList.goBackToParent(true);
        // Returning true consumes the long press, so the normal click, which calls
        // goBackToParent(false), does not also fire.
        return true;
    }
}
