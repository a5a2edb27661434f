/*
 * Runs once a second on the Timer and only asks InternalRadar whether a refresh is due.
 */
package gps.ils.vor.glasscockpit.data.radar;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask
	{
	final InternalRadar radar;

	public  RefreshTimerTask (InternalRadar r) { radar = r; }
	@Override
	public final void run() {
		InternalRadar.startRefreshIfDue(radar);
		}
	}
