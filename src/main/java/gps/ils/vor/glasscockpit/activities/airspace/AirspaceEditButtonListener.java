package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * {@link TitleBarActions} implementation that wires the two buttons
 * in the {@link AirspaceEdit} title bar to the activity's own
 * {@link AirspaceEdit#onSaveButtonPressed} and
 * {@link AirspaceEdit#onCancelButtonPressed} handlers.
 */
public final class AirspaceEditButtonListener implements TitleBarActions {

    /** The hosting {@link AirspaceEdit} activity. */
    final AirspaceEdit airspaceEdit;

    /**
     * Creates the listener.
     *
     * @param airspaceEdit The activity whose save/cancel handlers are invoked.
     */
    public AirspaceEditButtonListener(AirspaceEdit airspaceEdit) {
        // Both title-bar buttons pass null as the view, so the activity handlers must not depend
        // on that argument.
        super();
        this.airspaceEdit = airspaceEdit;
    }

    /**
     * Called when the user taps the back button in the title bar.
     * Delegates to {@link AirspaceEdit#onCancelButtonPressed}.
     */
    @Override
    public void onBackClick() {
        // The back button behaves exactly like the cancel button.
        airspaceEdit.onCancelButtonPressed(null);
    }

    /**
     * Called when the user taps the right button in the title bar.
     * Delegates to {@link AirspaceEdit#onSaveButtonPressed}.
     */
    @Override
    public void onRightClick() {
        airspaceEdit.onSaveButtonPressed(null);
    }
}
