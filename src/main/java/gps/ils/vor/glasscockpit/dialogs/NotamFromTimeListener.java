/*
 * Carries the From result of the date/time picker into NotamAupTimeDialog through the dialog's
 * static accessors, keeping no state beyond the owner reference. In onDateTimeSet the value and
 * the type are stored before the two update calls, because updateRadioChecks and updateTimeButton
 * read that stored state.
 */
package gps.ils.vor.glasscockpit.dialogs;

/** Date/time callback that stores the chosen From time and refreshes the dialog. */
public final class NotamFromTimeListener implements DateTimeCallback {
    final NotamAupTimeDialog owner;
    public NotamFromTimeListener(NotamAupTimeDialog owner) { this.owner = owner; }
    /**
     * Only forwards the UTC state to the owner; the chosen times are untouched.
     */
    @Override public void onUtcChanged(boolean utc) { NotamAupTimeDialog.selectUtc(owner, utc); }
    /**
     * Picking a From time also switches the range type to 2, then redraws the radio checks and the
     * From button.
     */
    @Override public void onDateTimeSet(long time) {
        NotamAupTimeDialog.setFrom(owner, time);
        NotamAupTimeDialog.setType(owner, 2);
        owner.updateRadioChecks();
        owner.updateTimeButton(NotamAupTimeDialog.getFromSetButton(owner), NotamAupTimeDialog.getFrom(owner));
    }
}
