/*
 * When a range selection changes, shows the string at the range's start index on the dialog's
 * receiver name button; the end index is ignored.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class SplitTextListener implements RangeListener {
    final String[] splitted;

    final BluetoothReceiverDialog dialog;

    public SplitTextListener(BluetoothReceiverDialog dialog, String[] splitted) {
        this.dialog = dialog;
        this.splitted = splitted;
    }

    @Override
    public void onRangeChanged(int fromIndex, int toIndex) {
        BluetoothReceiverDialog.getReceiverNameButton(dialog).setText(splitted[fromIndex]);
    }
}
