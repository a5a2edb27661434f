/*
 * Counterpart of the From listener for the end of the range. Both listeners write type 2, so
 * picking either bound selects the range mode, and each one redraws only its own button.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Date/time callback that stores the chosen To time and refreshes the dialog. */
public final class NotamToTimeListener implements DateTimeCallback {
    final NotamAupTimeDialog owner;
    public NotamToTimeListener(NotamAupTimeDialog owner) { this.owner = owner; }
    /**
     * Only the UTC flag changes here.
     */
    @Override public void onUtcChanged(boolean utc) { NotamAupTimeDialog.selectUtc(owner, utc); }
    /**
     * Picking a To time also switches the range type to 2, then redraws the radio checks and the
     * To button.
     */
    @Override public void onDateTimeSet(long time) {
        NotamAupTimeDialog.setTo(owner, time);
        NotamAupTimeDialog.setType(owner, 2);
        owner.updateRadioChecks();
        owner.updateTimeButton(NotamAupTimeDialog.getToSetButton(owner), NotamAupTimeDialog.getTo(owner));
    }
}
