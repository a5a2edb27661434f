/*
 * Runs a Bluetooth link for an ExternalData owner on its own thread. It connects the owner's
 * socket, then reads text lines until the stream fails or ends, handing each line to
 * ExternalData.processLine and marking data as incoming. If the connect or the stream open fails,
 * it closes the socket and calls onConnectFailed. When a live link drops, the user gets a message
 * and the owner is told of the loss and put back in normal mode. The streams and socket are then
 * closed and the owner's reader thread reference is cleared.
 */
package gps.ils.vor.glasscockpit.externaldata;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread reading data from bluetooth
 */
public final class BluetoothReaderThread extends Thread {

    final ExternalData owner;

    public BluetoothReaderThread(ExternalData externalData)
    {
        super();
        owner = externalData;
    }

    @Override
    public final void run() {

        // Connect to the remote device through the socket.
        try {
            // connect blocks until it succeeds or fails, which is why it runs on this thread and
            // not on the caller's.
            owner.bluetoothSocket.connect();
        }
        catch (IOException connectException) {

            // Unable to connect; close the socket and return
            try {
                owner.bluetoothSocket.close();
            }
            catch (IOException closeException) { }

            // Notify
            owner.onConnectFailed();

            return;
        }

        // Get a stream for reading the device
        InputStream inputStream;
        try {
            inputStream = owner.bluetoothSocket.getInputStream();
        }
        catch (IOException ex) {
            // Unable to connect; close the socket and return
            try {
                owner.bluetoothSocket.close();
            }
            catch (IOException closeException) { }

            // Notify
            owner.onConnectFailed();
            
            return;
        }

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        try {
            // Read lines from the remote device
            while (true) {
                String line = bufferedReader.readLine();
                // End of stream is turned into an IOException, so it takes the same
                // lost-connection path as a read error.
                if (line == null)
                    throw new IOException("End of stream");
                // Get message
                ExternalData.processLine(owner, line);
                // Show that there is some incoming data
                ExternalData.setDataIncoming(true);
            }
        }
        // Connection lost
        catch (IOException e) {
            // The message and callbacks fire only when data had been arriving; clearing the flag
            // stops them from firing again until data has arrived once more.
            if (ExternalData.isDataIncoming()) {
                String title = ExternalData.getContext(owner).getString(R.string.PositionSource_BluetoothError);
                String text = ExternalData.getContext(owner).getString(R.string.PositionSource_BluetoothLost);
                InfoDialogManager.addMessage(title, text, "",
                        MsgHeader.gpsLossDuration, 11, 2, true, null);
                ExternalData.setDataIncoming(false);
                owner.onConnectionLost();
                owner.restoreNormalMode();
            }
        }

        // Close streams
        try {
            bufferedReader.close();
        } catch (IOException e) { }
        try {
            inputStreamReader.close();
        } catch (IOException e) { }
        try {
            inputStream.close();
        } catch (IOException e) { }

        // Close socket, we are done
        try {
            owner.bluetoothSocket.close();
        } catch (IOException e) {
        }
        ExternalData.clearReaderThread(owner);
    }
}
