package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;

/**
 * Receives the "from" time chosen in the date/time dialog and passes on the UTC display toggle.
 */
public final class FilterFromDateListener implements DateTimeCallback {
    final NotamFaaListFilterActivity owner;

    public FilterFromDateListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onUtcChanged(boolean utc) {
        NotamFaaListFilterActivity.setUtcMode(owner, utc);
    }

    @Override
    public void onDateTimeSet(long fromTime) {
        // Stores the new time before the button is redrawn, because the button text is read back
        // from the stored value.
        NotamFaaListFilterActivity.getDisplayTime(owner).from = fromTime;
        owner.updateTimeButton(NotamFaaListFilterActivity.getFromSetButton(owner),
                NotamFaaListFilterActivity.getDisplayTime(owner).from);
    }
}
