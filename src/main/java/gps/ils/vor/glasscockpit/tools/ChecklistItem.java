package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

/**
 * One check of the flight briefing (fuel, weight and balance, terrain, crosswind, runway length,
 * daylight): its name, its detail lines and its status, which is the worst status of the details
 * added through addDetail (BriefingChecks.OK < UNKNOWN < WARNING < PROBLEM).
 */
public final class ChecklistItem
{
    public final String name;
    public int status = BriefingChecks.OK;
    public final ArrayList<StatusResult> details = new ArrayList<>();

    public ChecklistItem(String name)
    {
        this.name = name;
    }

    public void addDetail(int detailStatus, String text)
    {
        details.add(new StatusResult(detailStatus, text));
        if (detailStatus > status)
            status = detailStatus;
    }
}
