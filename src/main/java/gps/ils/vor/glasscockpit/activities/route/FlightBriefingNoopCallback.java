/*
 * Supplies FlightBriefing with an ActionCallback2 whose onAction is empty; the stored briefing
 * reference is kept but never read here.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * Dialog callback of FlightBriefing that needs no action.
 */
public final class FlightBriefingNoopCallback implements ActionCallback2 {
    final FlightBriefing briefing;

    public FlightBriefingNoopCallback(FlightBriefing briefing) {
        this.briefing = briefing;
    }

    @Override
    public final void onAction() {
    }
}
