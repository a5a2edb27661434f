package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;

/**
 * Receives the "to" time chosen in the date/time dialog and passes on the UTC display toggle.
 */
public final class FilterToDateListener implements DateTimeCallback {
    final NotamFaaListFilterActivity owner;

    public FilterToDateListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onUtcChanged(boolean utc) {
        NotamFaaListFilterActivity.setUtcMode(owner, utc);
    }

    @Override
    public void onDateTimeSet(long toTime) {
        // Stores the new time before the button is redrawn, because the button text is read back
        // from the stored value.
        NotamFaaListFilterActivity.getDisplayTime(owner).to = toTime;
        owner.updateTimeButton(NotamFaaListFilterActivity.getToSetButton(owner),
                NotamFaaListFilterActivity.getDisplayTime(owner).to);
    }
}
