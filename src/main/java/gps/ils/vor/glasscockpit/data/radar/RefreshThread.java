/*
 * Performs one refresh off the timer thread; the finally block clears the running flag even if
 * refreshFromServer throws.
 */
package gps.ils.vor.glasscockpit.data.radar;

import android.os.SystemClock;

public final class RefreshThread extends Thread
	{
	final InternalRadar radar;

	public  RefreshThread (InternalRadar r) { radar = r; }

	@Override
	public final void run() {
		try
			{
			InternalRadar.refreshFromServer(radar);
			// This is skipped if an exception is thrown, so the next timer tick retries at once.
			InternalRadar.setLastRefreshTime(radar,SystemClock.elapsedRealtime());
			}
		finally
			{
			InternalRadar.onRefreshFinished(radar);
			}
		}
	}
