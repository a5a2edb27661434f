/*
 * A tap on a parent row asks the nav item list to go back one level with false.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

public final class FrameClickListener implements View.OnClickListener {

    final BackViewHolder holder;
	final NavItemAdapter adapter;

	public FrameClickListener(BackViewHolder holder, NavItemAdapter adapter) {
		this.holder = holder;
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v) {
		((NavItemListListener) NavItemAdapter.getClickListener(holder.adapter)).navItemList.goBackToParent(false);
	}
}
