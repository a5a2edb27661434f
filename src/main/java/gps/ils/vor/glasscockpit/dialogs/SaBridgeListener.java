package gps.ils.vor.glasscockpit.dialogs;

/** Callback bound to the route edit dialog; it adds no behaviour of its own. */
public final class SaBridgeListener implements Callback {
    final RouteEditDialog owner;
    /**
     * Holds only the owner; the callback adds no methods of its own.
     */
    public SaBridgeListener(RouteEditDialog owner) { this.owner = owner; }
}
