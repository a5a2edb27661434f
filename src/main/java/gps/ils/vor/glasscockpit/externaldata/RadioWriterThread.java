/*
 * Sends a command to a paired classic Bluetooth radio over an RFCOMM socket, guarded by
 * GarminRadioController's sending flag. run picks the result text (no Bluetooth, radio not found,
 * or the text from send) and toasts it on the UI thread after clearing the flag; with Bluetooth
 * turned off it asks the user to enable it and returns instead. send connects, writes the command
 * twice with 100 ms pauses, reads the answers and closes everything whatever happens.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a command to a classic Bluetooth radio (serial port profile): connects to the paired
 * radio whose name contains the name of the settings, writes the command twice, reading the
 * radio's answers in between, and tells the user the result.
 */
public final class RadioWriterThread extends Thread {
    final GarminRadioController owner;
    final Activity activity;
    final String radioName;
    final byte[] data;

    public RadioWriterThread(GarminRadioController owner, Activity activity, String radioName, byte[] data) {
        this.owner = owner;
        this.activity = activity;
        this.radioName = radioName;
        this.data = data;
    }

    /**
     * An interruption only shortens the pause.
     */
    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public final void run() {
        // A run started while another is sending returns at once, without a toast.
        if (GarminRadioController.isSending())
            return;
        GarminRadioController.setSending(true);
        String message;
        BluetoothAdapter adapter;
        try {
            // A null adapter, or an exception from getDefaultAdapter, gives the no-Bluetooth text.
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            adapter = null;
        }
        if (adapter == null) {
            message = activity.getString(R.string.PositionSource_NoBluetooth);
        } else if (!adapter.isEnabled()) {
            // This path returns early, so it clears the sending flag itself; 10125 is the request
            // code of the enable request's result.
            GarminRadioController.setSending(false);
            activity.runOnUiThread(() -> {
                InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, activity.getString(R.string.FIFActivity_BluetoothDisabled));
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10125);
            });
            return;
        } else {
            BluetoothDevice device = GarminRadioController.findBondedDevice(radioName, adapter);
            if (device == null)
                message = activity.getString(R.string.FIFActivity_PairedRadioNotFound);
            else
                message = send(device);
        }
        // Cleared before the toast, so a new send can start while the message is still shown.
        GarminRadioController.setSending(false);
        final String text = message;
        activity.runOnUiThread(() -> InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, text));
    }

    private String send(BluetoothDevice device) {
        BluetoothSocket socket = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            // connect blocks until the radio accepts the connection or throws.
            socket = device.createRfcommSocketToServiceRecord(GarminRadioController.DEFAULT_SPP_UUID);
            socket.connect();
            out = socket.getOutputStream();
            in = socket.getInputStream();
            // At most one read of up to 1024 bytes per answer, and only when available reports
            // data.
            byte[] buffer = new byte[1024];
            out.write(data);
            out.flush();
            pause();
            // The radio's answer is read and dropped before the command is written again.
            if (in.available() > 0) in.read(buffer);
            pause();
            out.write(data);
            out.flush();
            pause();
            if (in.available() > 0) in.read(buffer);
            return activity.getString(R.string.FIFActivity_RadioDataSentOK) + "\n" + device.getName();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from connect to the last read, gives the not-set text with the
            // exception message.
            return activity.getString(R.string.vhfList_VhfWasNotSet) + "\n" + e.getMessage();
        } finally {
            // Each close has its own try, so one failing close does not skip the others.
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (socket != null) socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
