package gps.ils.vor.glasscockpit.data.aup;

import gps.ils.vor.glasscockpit.data.NavDatabase;

/**
 * Background poller that refreshes AUP data until the helper stops running.
 */
public final class AupRefreshThread extends Thread {
	final AupHelper helper;

	public AupRefreshThread(AupHelper _helper) {
		helper = _helper;
	}

	@Override
	public final void run() {
		// Sleep little bit
		try {
			// Short delay before opening the database and initializing the helper.
			Thread.sleep(1000L);
		} catch (InterruptedException interruptedexception) {
		}
		NavDatabase.initialize();
		helper.init();

		// Main cycle
		while (helper.isRunning()) {

			// Get AUP status
			AupStatus status = helper.getAupStatus();
			// A null status ends the thread for good; it is not retried.
			if (status == null)
				break;

			// Wait period dependent on AUP status
			long period = 1000 * 60 * 30; // 30 minute
			try {
				boolean lkTime = AupHelper.isLkAupTime();
				if (lkTime && !status.lkAupToday) {
					// LK AUP not exists
					period = 1000 * 60 * 10;  // 10 minutes
				} else {
					long lkPeriod;
					if (lkTime && !status.lkAupTomorrow)
						// LK AUP for tomorrow not exists
						lkPeriod = 1000 * 60 * 30;  // 30 minutes
					else
						// LK AUP exists or outside LK AUP time
						lkPeriod = 1000 * 60 * 60;  // 60 minutes
					if (AupHelper.isLzAupTime() && !status.lzAup)
						// No LZ AUP
						period = 1000 * 60 * 10;  // 10 minutes
					else if (AupHelper.isEpAupTime()) {
						if (!status.epAupToday)
							// EP AUP not exists
							period = 1000 * 60 * 10;  // 10 minutes
						else if (status.epAupTomorrow)
							period = lkPeriod;
					} else
						period = lkPeriod;
				}
				// An interrupt only cuts the wait short; the loop then checks isRunning() again.
				Thread.sleep(period);
			} catch (InterruptedException ex) {
			}
		}
	}
}
