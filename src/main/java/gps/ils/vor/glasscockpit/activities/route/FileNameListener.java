/*
 * Result callback for FlightBriefing. onResult ignores the string, and the stored briefing
 * reference is not read.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class FileNameListener implements ResultCallback
{
    final FlightBriefing flightBriefing;

    public FileNameListener(FlightBriefing flightBriefing)
    {
        this.flightBriefing = flightBriefing;
    }

    @Override
    public void onResult(String result)
    {
    }
}
