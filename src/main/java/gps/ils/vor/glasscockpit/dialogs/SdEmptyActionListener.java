package gps.ils.vor.glasscockpit.dialogs;

/** No-op action callback for the VHF edit dialog. */
public final class SdEmptyActionListener implements ActionCallback2 {
    final VhfEditDialog owner;
    public SdEmptyActionListener(VhfEditDialog owner) { this.owner = owner; }
    /**
     * Intentionally empty; only the owner reference is stored.
     */
    @Override public void onAction() { /* no-op */ }
}
