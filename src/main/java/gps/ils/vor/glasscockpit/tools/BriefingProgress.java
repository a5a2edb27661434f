/*
 * Reports briefing progress through the shared log: isFinished mirrors the log's stop request, and
 * showProgress sends the NOTAM and area counts as a titled message.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.R;

public final class BriefingProgress {
    final FlightBriefingLog log;

    public BriefingProgress(FlightBriefingLog aLog) {
        log = aLog;
    }

    public final boolean isFinished() {
        return log.isStopRequested();
    }

    public final void showProgress(final int _notamCount, final int _areasCount) {
        log.sendTitledMessage(R.string.flightBriefing_ProgressNotams,
                R.string.flightBriefing_ProgressAreasDone, _notamCount, _areasCount);
    }
}
