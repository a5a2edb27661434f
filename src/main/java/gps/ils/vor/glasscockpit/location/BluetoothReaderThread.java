/*
 * Runs one Bluetooth GPS session on its own thread. It connects the socket, opens its input stream
 * and reads NMEA lines one at a time, handing each to BluetoothGpsReader until the reader asks to
 * close or reading fails. A failure closes the socket, schedules a retry through the reader and
 * calls resetInitBluetoothConnection before returning. A static error flag keeps the
 * lost-connection message to one per run of failures.
 */
package gps.ils.vor.glasscockpit.location;

import android.bluetooth.BluetoothSocket;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.MsgHeader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Bluetooth reader
public final class BluetoothReaderThread extends Thread {
    final BluetoothGpsReader gpsReader;
    final BluetoothSocket bluetoothSocket;

    public BluetoothReaderThread(
        BluetoothGpsReader reader,
        BluetoothSocket bluetoothSocket
    ) {
        super();
        this.gpsReader = reader;
        this.bluetoothSocket = bluetoothSocket;
    }

    @Override
    public final void run (
    ) {
        // Connect
        try {
            // connect() blocks this thread until the link is up or fails; on failure the method
            // returns before any stream is opened.
            bluetoothSocket.connect();
        } catch (IOException e) {

            try {
                bluetoothSocket.close();
            } catch (IOException ex) {
            }

            // Schedule a reader restart
            gpsReader.scheduleBluetoothRetry();

            BluetoothGpsReader.resetInitBluetoothConnection(gpsReader);
            return;
        }

        // Open input stream
        InputStream inputStream;
        try {
            inputStream = bluetoothSocket.getInputStream();
        } catch (IOException e) {

            try {
                bluetoothSocket.close();
            } catch (IOException ex) {
            }

            // Schedule a reader restart
            gpsReader.scheduleBluetoothRetry();

            BluetoothGpsReader.resetInitBluetoothConnection(gpsReader);
            return;
        }

        // Reader loop while there is a connection
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        // The close flag is checked only between lines, so a stop request takes effect after the
        // current readLine returns.
        while (!BluetoothGpsReader.isCloseConnection(gpsReader)) {
            try {

                // Wait for a new NMEA sentence
                String line = bufferedReader.readLine();
                // readLine returns null at end of stream, which is turned into an IOException so a
                // closed link takes the same retry path as a read error.
                if (line == null)
                    throw new IOException();

                // Parse NMEA sentence
                BluetoothGpsReader.parseNmeaSentence(gpsReader, line);
                // Clearing the flag after each good sentence lets the next failure show the
                // message again.
                BluetoothGpsReader.setBluetoothErrorNoticed(false);
            } catch (IOException e) {
                // Only the first failure since the last good sentence adds the info message,
                // because the flag stays set until a line parses.
                if (!BluetoothGpsReader.isBluetoothErrorNoticed()) {

                    // Add info message
                    String title = BluetoothGpsReader.getActivity(gpsReader).getString(R.string.PositionSource_BluetoothError);
                    String text = BluetoothGpsReader.getActivity(gpsReader).getString(R.string.PositionSource_BluetoothLost);
                    InfoDialogManager.addMessage(title, text, "", MsgHeader.gpsLossDuration,
                        11, 2, true, null);
                    BluetoothGpsReader.setBluetoothErrorNoticed(true);
                }

                // Refresh navigation to reflect broken connection
                BluetoothGpsReader.refreshNavigation(gpsReader);

                // Schedule a reader restart
                gpsReader.scheduleBluetoothRetry();
                // Breaking out rather than returning lets the cleanup below release the streams
                // and socket.
                break;
            }
        }

        // Close the buffer
        try {
            // Each close has its own try, so a failure closing one layer still lets the socket be
            // closed.
            bufferedReader.close();
        } catch (IOException e) {
        }

        // Close the input stream
        try {
            inputStreamReader.close();
        } catch (IOException e) {
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        try {
            // The socket is closed last, and resetInitBluetoothConnection follows only after every
            // resource has been released.
            bluetoothSocket.close();
        } catch (IOException e) {
        }

        // Remember reader is not active
        BluetoothGpsReader.resetInitBluetoothConnection(gpsReader);
    }
}
