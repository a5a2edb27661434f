/*
 * Back on the logbook list works in two steps: the first press with entries selected only clears
 * the selection, and a later press closes the screen.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
	final LogbookList list;

	public BackPressCallback(LogbookList list) {
		super(true);
		this.list = list;
	}

	@Override
	public final void handleOnBackPressed() {
		if (LogbookList.getAdapter(list).countSelected() > 0) {
			/* First remove selection */
			LogbookList.getAdapter(list).setAllSelected(false);
			list.updateSelectionLayout(0);
		} else { /* Go back and close */
			// Disabled first so the dispatcher skips this callback and runs the next handler
			// instead of calling it again.
			setEnabled(false);
			list.getOnBackPressedDispatcher().onBackPressed();
		}
	}
}
