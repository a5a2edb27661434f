/*
 * Timer task that checks how long the nearest-objects dialog has been idle; once that time exceeds
 * the dismiss time, it cancels the timer and posts a dispatch runnable with code 0.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.TimerTask;

public final class ElapsedTimerTask extends TimerTask
{
	public ElapsedTimerTask(NearestObjectsDialog dlg)
	{
		outer_ = dlg;
	}

	final NearestObjectsDialog outer_;

	@Override
	public void run()
	{
		if (SystemClock.elapsedRealtime() - NearestObjectsDialog.getLastUsedTime(outer_) 
				> NearestObjectsDialog.getDismissTime())
		{
			outer_.cancelTimer();
			
			// The runnable runs on the main thread rather than on the timer thread.
			new Handler(Looper.getMainLooper()).post(new DialogDispatchRunnable(0, this));
		}
	}
}
