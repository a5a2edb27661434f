package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * No-operation {@link ActionCallback2} used by {@link AirspaceEdit}.
 */
public final class NoOpEditListener implements ActionCallback2
{
    /** Reference to the {@link AirspaceEdit} that owns this listener. */
    final AirspaceEdit airspaceEdit;

    /**
     * Creates the listener.
     *
     * @param airspaceEdit The {@link AirspaceEdit} instance.
     */
    public NoOpEditListener(AirspaceEdit airspaceEdit) {
        // The reference is kept, but onAction never uses it; the listener exists only to satisfy
        // the callback interface.
        this.airspaceEdit = airspaceEdit;
    }

    /** Does nothing. */
    @Override
    public void onAction() {

    }
}
