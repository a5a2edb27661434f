/*
 * When run, clears the ruler long-press runnable, plays long-tap feedback with the value 100, then
 * hands the touch selection to FIFActivity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class TouchSelectionRunnable implements Runnable
{
	final FIFActivity owner;

	public TouchSelectionRunnable(FIFActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		FIFActivity.clearRulerLongPressRunnable(owner);
		AppUtils.playLongTapFeedback(owner, 100);
		FIFActivity.handleTouchSelection(owner);
	}
}
