/*
 * Single-method callback: implementers run their action when onAction is called.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface Callback2 {
    public void onAction();
}
