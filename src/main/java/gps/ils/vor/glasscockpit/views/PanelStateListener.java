/*
 * Callbacks for a panel opening, closing, or toggling to a new active state.
 */
package gps.ils.vor.glasscockpit.views;

public interface PanelStateListener {
    void onOpen();

    void onClose();

    void onToggled(boolean active);
}
