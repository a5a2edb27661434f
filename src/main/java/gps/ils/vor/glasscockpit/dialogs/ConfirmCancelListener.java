package gps.ils.vor.glasscockpit.dialogs;

// Calls closeAndLeave on the owning dialog; the result is ignored.
public final class ConfirmCancelListener implements ResultCallback {
    final RouteEditDialog owner;

    public ConfirmCancelListener(RouteEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(String result) {
        owner.cancelEditing();
    }
}
