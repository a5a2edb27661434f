/*
 * Adapts a Runnable to a click listener: each click runs the stored action, and owner is kept but
 * unused.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
	final CustomizeLinesFragment owner;
	final Runnable action;

	public RunnableClickListener(CustomizeLinesFragment owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		action.run();
	}
}
