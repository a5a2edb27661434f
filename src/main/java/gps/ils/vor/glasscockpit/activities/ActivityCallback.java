package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.CheckingListener;

public final class ActivityCallback implements CheckingListener
{
	final FIFActivity owner;
	private boolean checkDone = false;
	
	public ActivityCallback(FIFActivity owner)
	{
		this.owner = owner;
	}

	public final synchronized void onCheckDone()
	{
		// The billing client may end one check twice (a failed setup, then the disconnect of its
		// service); the trial check follows it once.
		if (checkDone)
			return;
		checkDone = true;
		// The check may finish off the UI thread, so the follow-up task is posted to it.
		owner.runOnUiThread(new TrialCheckTask(owner));
	}
}
