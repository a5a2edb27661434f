/*
 * Callback for the single-time picker of NotamAupTimeDialog; it writes the picked time into the
 * owner and passes the UTC toggle through unchanged.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NotamTimeListener implements DateTimeCallback {

   final NotamAupTimeDialog owner;

   public NotamTimeListener( NotamAupTimeDialog dialog ) {
        owner=dialog;
    }

    @Override
    public final void onUtcChanged( boolean utc )
    {
        NotamAupTimeDialog.selectUtc( owner,utc );
    }

    @Override
    public final void onDateTimeSet(long value) {
        // Setting a time switches the dialog to type 1 and then refreshes the radio buttons
        // and time button to match.
        NotamAupTimeDialog.setTime(owner,value);
        NotamAupTimeDialog.setType(owner,1);
        owner.updateRadioChecks();
        // The time is read back from the owner after setTime, so the button shows the value as the
        // dialog stored it.
        owner.updateTimeButton(NotamAupTimeDialog.getTimeSetButton(owner ), NotamAupTimeDialog.getTime(owner ) );
    }
}
