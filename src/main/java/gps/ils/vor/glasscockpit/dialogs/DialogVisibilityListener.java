/*
 * Implements DismissListener for an AirspaceListDialog, acting on its window only when one exists
 * and swallowing any exception.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.Window;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.adapters.DismissListener;

// Shows or hides the dialog (with its dimmed background) while pressed, and closes it on request.
public final class DialogVisibilityListener implements DismissListener
{
	final AirspaceListDialog dialog;
	public DialogVisibilityListener(AirspaceListDialog aDialog) {dialog = aDialog;}
	public void onPressChanged(boolean on)
	{
		try
		{
			Window window = dialog.getWindow();
			if (window != null)
			{
				// Off makes the decor fully transparent and removes the dimming while the dialog
				// stays shown; on restores full opacity and the dimming.
				window.getDecorView().setAlpha(on ? 1.0f : 0.0f);
				if (on)
				{
					window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					return;
				}
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}
		catch (Exception e) {}
	}
	public void onDismiss()
	{
		try
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
		catch (Exception e) {}
	}
}
