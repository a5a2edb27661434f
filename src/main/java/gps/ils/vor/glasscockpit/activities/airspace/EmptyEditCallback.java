package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * No-operation {@link ActionCallback2} used by {@link AirspaceEdit}.
 */
public final class EmptyEditCallback implements ActionCallback2
{
    /** Reference to the {@link AirspaceEdit} that owns this callback. */
    final AirspaceEdit airspaceEdit;

    /**
     * Creates the callback.
     *
     * @param airspaceEdit The {@link AirspaceEdit} instance.
     */
    public EmptyEditCallback(AirspaceEdit airspaceEdit) {
        // The reference is kept, but onAction never uses it; the callback exists only to satisfy
        // the interface.
        this.airspaceEdit = airspaceEdit;
    }

    /** Does nothing. */
    @Override
    public void onAction() {

    }
}
