/*
 * Holds only the VhfPriorityDialog it closes; unlike PrioritySaveListener it never calls
 * savePriorities, so edits made in the dialog are not saved by this button.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

// Dismiss button was clicked, close the dialog without any reaction
public final class PriorityCancelListener implements View.OnClickListener
{
	final VhfPriorityDialog dialog;
	public PriorityCancelListener(VhfPriorityDialog aDialog) {dialog = aDialog;}
	@Override
	public void onClick(View v)
	{
		// Failures are ignored, so closing an already closed dialog is harmless.
		try { dialog.dismiss(); } catch (Exception e) {}
	}
}
