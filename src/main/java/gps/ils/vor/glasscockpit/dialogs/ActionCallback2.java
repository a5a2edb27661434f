/*
 * Single no-argument callback for an action that carries no data.
 */
package gps.ils.vor.glasscockpit.dialogs;

public interface ActionCallback2 {
    void onAction();
}
