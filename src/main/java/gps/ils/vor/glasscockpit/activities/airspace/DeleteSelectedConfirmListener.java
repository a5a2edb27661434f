package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * {@link ResultCallback} implementation used by {@link AirspaceList}.
 *
 * The result string is ignored; the callback only notifies the
 * {@link AirspaceList}.
 */
public final class DeleteSelectedConfirmListener implements ResultCallback
{
    /** Reference to the {@link AirspaceList} that owns this listener. */
    final AirspaceList airspaceList;

    /**
     * Creates the listener.
     *
     * @param airspaceList The {@link AirspaceList} to notify.
     */
    public DeleteSelectedConfirmListener(AirspaceList airspaceList) {
        // Kept only to be handed to the static AirspaceList.deleteSelected once the confirmation
        // dialog reports a result.
        this.airspaceList = airspaceList;
    }

    /**
     * Called with the dialog result.
     *
     * @param result The result string (not used).
     */
    @Override
    public void onResult(String result) {
        // The result string is ignored; only the fact that the dialog returned is reported to the
        // list.
        AirspaceList.deleteSelected(airspaceList);
    }
}
