/*
 * Holds flags for whether each kind of AUP is present, with today and tomorrow kept apart for two
 * kinds; the fields are package-private so AupRefreshThread reads them directly to pick its wait.
 */
package gps.ils.vor.glasscockpit.data.aup;

public class AupStatus {
	boolean lkAupToday = false;
	boolean lkAupTomorrow = false;
	boolean lkUup = false;
	boolean lzAup = false;
	boolean epAupToday = false;
	boolean epAupTomorrow = false;


	private static final long    OK_PERIOD = 1000 * 60 * 60;     // 60 minutes
	private static final long    TODAY_OK_PERIOD = 1000 * 60 * 30;     // 30 minutes
	private static final long    FAIL_PERIOD = 1000 * 60 * 10;   // 10 minutes

	private AupStatus() {
	}

	public AupStatus(int i) {
		this();
	}
}
