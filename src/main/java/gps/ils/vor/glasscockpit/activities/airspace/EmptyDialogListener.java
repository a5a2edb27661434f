package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

/**
 * No-operation {@link ActionListener2} used by {@link AirspaceList}.
 */
public final class EmptyDialogListener implements ActionListener2
{
    /** Reference to the {@link AirspaceList} that owns this listener. */
    final AirspaceList airspaceList;

    /**
     * Creates the listener.
     *
     * @param airspaceList The {@link AirspaceList} instance.
     */
    public EmptyDialogListener(AirspaceList airspaceList) {
        // The reference is kept, but onAction never uses it; the listener exists only to satisfy
        // the interface.
        this.airspaceList = airspaceList;
    }

    /** Does nothing. */
    @Override
    public void onAction() {

    }
}
