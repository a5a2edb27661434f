package gps.ils.vor.glasscockpit.dialogs;

/**
 * A two-method callback for a positive and a negative answer.
 */
public interface DialogCallbacks3 {
    void onPositive();
    void onNegative();
}
