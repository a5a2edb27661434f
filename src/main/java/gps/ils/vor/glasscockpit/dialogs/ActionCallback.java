package gps.ils.vor.glasscockpit.dialogs;

/** Simple no-arg callback interface. */
public interface ActionCallback {
    /**
     * Called once the awaited work has finished.
     */
    void onDone();
}
