package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

/** Status report with details; its status is the worst status of its details */
public final class StatusReport {
    /**
     * Status values are ordered so that a higher number is worse; the report starts at 0.
     */
    String name;   // Name of the object whose status is part of the report
    int status = 0;
    final ArrayList<StatusResult> details = new ArrayList<>();  // All details with various statuses

    /** @param  name   name of the reported object */
    public StatusReport(String name)
    {
        this.name = name;
    }

    /**
     * Status only rises, so adding a milder detail never improves the report.
     */
    public final void addDetail(int detailStatus, String detail)
    {
        details.add(new StatusResult(detailStatus, detail));

        // Calculate the worst status as numerically the highest
        if (detailStatus > status) status = detailStatus;
    }
}
