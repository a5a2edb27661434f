/*
 * Holds a flight briefing dialog reference and implements an action callback whose onAction does
 * nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

// No-op listener.
public final class FlightLogCancelListener implements ActionCallback2 {
    final FlightBriefingDialog owner;

    public FlightLogCancelListener(FlightBriefingDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
