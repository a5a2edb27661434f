package gps.ils.vor.glasscockpit.dialogs;

/** No-op action listener for the route edit dialog. */
public final class SaEmptyCallback implements ActionListener2 {
    final RouteEditDialog owner;
    public SaEmptyCallback(RouteEditDialog owner) { this.owner = owner; }
    /**
     * Intentionally empty.
     */
    @Override public void onAction() { /* no-op */ }
}
