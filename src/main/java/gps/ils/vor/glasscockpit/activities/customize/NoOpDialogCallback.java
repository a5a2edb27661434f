/*
 * An ActionCallback2 for the lines fragment whose onAction does nothing; pass it where a callback
 * is required but no follow-up step is needed.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NoOpDialogCallback implements ActionCallback2
{
	final CustomizeLinesFragment fragment;

	public NoOpDialogCallback(CustomizeLinesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onAction()
	{
	}
}
