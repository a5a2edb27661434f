package gps.ils.vor.glasscockpit.activities.route;

/**
 * Builds the briefing in the background and reports back on the UI thread.
 */
public final class FlightBriefingLoadThread extends Thread {
    final FlightBriefing briefing;
    final FlightBriefing.BriefingJob started;

    public FlightBriefingLoadThread(FlightBriefing briefing, FlightBriefing.BriefingJob started) {
        this.briefing = briefing;
        this.started = started;
    }

    @Override
    public final void run() {
        // The error id is stored before done is set, so a reader that sees done also finds the
        // error id.
        started.errorMsgId = FlightBriefing.buildBriefing(briefing);
        started.done = true;
        // The refresh runs on the UI thread because showing the result touches views.
        briefing.runOnUiThread(new FlightBriefingLogRefresher(this));
    }
}
