package gps.ils.vor.glasscockpit.dialogs;

// Refreshes the info-button tint of the owning dialog.
public final class InfoTintRunnable implements Runnable {
    final NotamAupTimeDialog owner;

    public InfoTintRunnable(NotamAupTimeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.updateInfoButtonTint();
    }
}
