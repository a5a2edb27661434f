package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.CheckingListener;

public final class ActivityCallback implements CheckingListener
{
	final FIFActivity owner;
	
	public ActivityCallback(FIFActivity owner)
	{
		this.owner = owner;
	}

	public final void onCheckDone()
	{
		// The check may finish off the UI thread, so the follow-up task is posted to it.
		owner.runOnUiThread(new TrialCheckTask(owner));
	}
}
