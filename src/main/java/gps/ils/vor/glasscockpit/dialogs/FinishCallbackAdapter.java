package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback for a {@link RouteLegAltitudeDialog} that does nothing.
 */
public final class FinishCallbackAdapter implements ActionCallback2 {
    /**
     * Held but never read.
     */
    final RouteLegAltitudeDialog owner;

    public FinishCallbackAdapter(RouteLegAltitudeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
    }
}
