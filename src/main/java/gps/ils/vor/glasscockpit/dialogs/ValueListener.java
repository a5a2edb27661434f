package gps.ils.vor.glasscockpit.dialogs;

/**
 * Callback that receives a selected long value.
 */
public interface ValueListener {
    void onValueSelected(long l);
}
