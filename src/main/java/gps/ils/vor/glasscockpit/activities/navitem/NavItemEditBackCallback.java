package gps.ils.vor.glasscockpit.activities.navitem;

import androidx.activity.OnBackPressedCallback;

/**
 * Back in the item editor works like its cancel button: the keyboard is hidden and the editor
 * closes without saving.
 */
public final class NavItemEditBackCallback extends OnBackPressedCallback {
	final NavItemEdit edit;

	public NavItemEditBackCallback(NavItemEdit edit) {
		// true enables the callback from the start, so back always takes the cancel path.
		super(true);
		this.edit = edit;
	}

	@Override
	public final void handleOnBackPressed() {
		// No view is passed, since no button was tapped.
		edit.onCancelPressed(null);
	}
}
