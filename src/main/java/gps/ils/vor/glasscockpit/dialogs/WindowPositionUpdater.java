/*
 * Runnable that moves a window so its decor view sits at a target screen location: it measures
 * where the decor is and shifts the layout x and y by the difference.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.WindowManager;

public final class WindowPositionUpdater implements Runnable
{
	public WindowPositionUpdater(WindowPositioner dlg, int[] loc)
	{
		outer_ = dlg;
		this.loc = loc;
	}

	final WindowPositioner outer_;
	final int[] loc;

	public void run()
	{
		int[] actual = new int[2];
		outer_.decor.getLocationOnScreen(actual);
		// Nothing is written when the window is already in place.
		if (actual[0] == loc[0] && actual[1] == loc[1])
			return;
		WindowManager.LayoutParams params = outer_.window.getAttributes();
		// Example: target (100, 200) and actual (90, 230) add 10 to x and -30 to y.
		params.x += loc[0] - actual[0];
		params.y += loc[1] - actual[1];
		outer_.window.setAttributes(params);
	}
}
