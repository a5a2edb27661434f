package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback that does nothing when triggered.
 */
public final class EmptyCallback3 implements ActionCallback2 {
    final VhfPriorityDialog dialog;
    public EmptyCallback3(VhfPriorityDialog dialog) {
        this.dialog = dialog;
    }
    public void onAction() {}
}
