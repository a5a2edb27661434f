/*
 * Writes one command twice through BLEManager.sendBytesToBLEDevice, starting the second write from
 * the first write's success callback after a 150 ms sleep. A toast names the device when the
 * second write succeeds; a failure of either write is logged and toasted with the device and the
 * error code.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

/**
 * Sends a command to a Bluetooth LE radio through the {@link BLEManager}: the command is written
 * twice, 150 ms apart, and the user is told the result.
 */
public final class RadioSocketWriter extends Thread {
    final BLEManager manager;
    final byte[] data;
    final BluetoothDevice device;
    final Activity activity;

    public RadioSocketWriter(BLEManager manager, byte[] data, BluetoothDevice device, Activity activity) {
        this.manager = manager;
        this.data = data;
        this.device = device;
        this.activity = activity;
    }

    /**
     * Shared by both failure callbacks, so a failed first write gives the same report as a failed
     * second one.
     */
    private void showFailure(String errorMessage, int errorCode) {
        Log.e("AAA", "Send Failure: " + errorMessage);
        InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity, activity.getString(R.string.FIFActivity_RadioDataSentError) + "\n"
                + device.getName() + "\n\n" + activity.getString(R.string.FIFActivity_ErrorCode) + ": " + errorCode);
    }

    @Override
    public final void run() {
        manager.sendBytesToBLEDevice(data, device, new BLEManager.BLECallback() {
            @Override
            public void onSuccess() {
                // The sleep runs inside the first write's callback; if it is interrupted the
                // second write follows at once.
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ignored) {
                }
                // Reached only after the first write succeeds, so a failed first write ends the
                // run with no second attempt.
                manager.sendBytesToBLEDevice(data, device, new BLEManager.BLECallback() {
                    @Override
                    public void onSuccess() {
                        InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, activity,
                                activity.getString(R.string.FIFActivity_RadioDataSentOK) + "\n" + device.getName());
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        showFailure(errorMessage, errorCode);
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                showFailure(errorMessage, errorCode);
            }
        });
    }
}
