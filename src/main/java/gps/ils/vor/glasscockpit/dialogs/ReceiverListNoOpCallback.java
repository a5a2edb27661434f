/*
 * Fills the ActionCallback2 contract for BluetoothReceiverDialog with an empty onAction, so
 * triggering it changes nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Action callback that does nothing; the stored owner is never used.
 */
public final class ReceiverListNoOpCallback implements ActionCallback2 {
    final BluetoothReceiverDialog owner;

    public ReceiverListNoOpCallback(BluetoothReceiverDialog bluetoothReceiverDialog) {
        this.owner = bluetoothReceiverDialog;
    }

    @Override
    public final void onAction() {
    }
}
