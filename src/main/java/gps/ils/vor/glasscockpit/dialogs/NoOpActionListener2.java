package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback whose onAction does nothing.
 */
public final class NoOpActionListener2 implements ActionCallback2 {
    final EditNavItemDialog dialog;

    public NoOpActionListener2(EditNavItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAction() {
        // no action
    }
}
