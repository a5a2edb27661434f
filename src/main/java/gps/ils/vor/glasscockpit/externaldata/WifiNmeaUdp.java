package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

// Wifi NMEA connection / UDP

public class WifiNmeaUdp
{
    /**
     * Callbacks from the UDP listening thread. dataReceived runs on that thread, once for each
     * received datagram
     */
    public interface OnDataReceivedListener
    {
        void disconnect();
        void dataReceived(DatagramPacket packet);
    }

    /**
     * In milliseconds, compared against SystemClock.elapsedRealtime() deltas, so a stream silent
     * for more than 5 s is reported as not alive
     */
    private final static long MAX_DELAY = 5000; // Maximum time between two packets in UDP stream
    private static int port = 4000; // Port for UPD connection
    private static String preferenceSSID = ""; // Name of Wifi NMEA network from preferences
    private final static String ALWAYS_CONNECT_SSID = "AlwaysListen"; // SSID to always listen if selected
    private static boolean isLocalHost = false; // true to listen on local host address

    private Activity appActivity = null; // The application activity
    private boolean isWifiNmea = false; // true if this connection was started
                                        //   -> if this is NMEA network
    private volatile Thread udpThread = null; // Thread listening on UDP socket
    private volatile DatagramSocket activeSocket = null; // Socket of the listening thread
    private boolean keepRunning = false; // false stops the thread listening on the socket
    private long lastMessageTime = 0; // Time of the last message in UPD connection
    private OnDataReceivedListener listener; // Listener offering disconnect() and dataReceived(..)

    public WifiNmeaUdp(
            Activity activity,
            OnDataReceivedListener listener)
    {
        appActivity = activity;
        this.listener = listener;
    }

    // Close the socket. Exceptions, also for a socket that is not
    //   initialized, are ignored
    private void clearConnection(DatagramSocket udpSocket)
    {
        try {
            udpSocket.disconnect();
        } catch (Exception ignored) {}
        try {
            udpSocket.close();
        } catch (Exception ignored) {}
        // Only the current listening thread resets the shared state
        if (Thread.currentThread() == udpThread)
            onDisconnect();
    }

    // Connect the data stream
    private void connect()
    {
        // keepRunning is only set true inside the thread after the socket is bound, so a second
        // call within that first second can start a second thread
        if (!keepRunning)
            // The connection not yet running
            initConnection();
    }

    // Disconnect the data stream
    private void disconnect()
    {
        Log.d("AAA", "StratuxUDP.disconnect");
        listener.disconnect();
        keepRunning = false;
        // Closing the socket releases the thread blocked in receive()
        DatagramSocket socket = activeSocket;
        if (socket != null)
            socket.close();
    }

    // Check if this device is connected to the NMEA network
    private boolean isNmeaNetwork()
    {
        // The special SSID skips the Wifi name check, so the stream is listened to on any network
        if (preferenceSSID.equalsIgnoreCase(ALWAYS_CONNECT_SSID))
            return true;
        // An empty SSID means none could be read, which counts as not the NMEA network
        String ssid = ExportTask.getWifiSsid(appActivity);
        return !ssid.isEmpty() && ssid.equalsIgnoreCase(preferenceSSID);
    }

    // Load preferences data
    public static void loadPreferences(SharedPreferences sharedPrefs)
    {
        preferenceSSID = sharedPrefs.getString("wifiNmeaSSID", "");
        try {
            // A non-numeric port in the preferences falls back to 4000
            port = Integer.valueOf(sharedPrefs.getString("wifiNmeaPort", "4000"));
        } catch (NumberFormatException e) {
            port = 4000;
        }
    }

    private void onDisconnect()
    {
        Log.d("AAA", "WiFiNmeaUdp.onDisconnect");
        // Runs on the listening thread after the socket is closed, so the state is reset before a
        // later initConnection
        keepRunning = false;
        lastMessageTime = 0;
        isWifiNmea = false;
        InfoDialogManager.showToastResourceOnUi(appActivity, R.string.ExternalDataSource_WifiNmea_Disconnected,
                Toast.LENGTH_LONG);
    }

    // Start listening on the port of the UDP connection. The socket is bound to the
    //   local host address if isLocalHost is set, otherwise to the wildcard address
    // The thread waits 1000 millisec before opening the socket
    public void initConnection()
    {
        Log.d("AAA", "WifiNmeaUdp.initConnection");
        udpThread = new Thread()
        {
            @Override
            public void run()
            {
                try {sleep(1000);} catch (InterruptedException e) {}
                DatagramSocket udpSocket = null;
                try {
                    Log.d("AAA", "WifiNmeaUdp init connection");
                    if (isLocalHost) {
                        udpSocket = new DatagramSocket(null);
                        // Address reuse is set before binding so that a restart can bind the same
                        // port while the old socket is still closing
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(InetAddress.getLocalHost(), port));
                        Log.d("AAA", "Opening local host datagram socket: " + InetAddress.getLocalHost().toString());
                    } else {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(port));
                        Log.d("AAA", "Opening datagram socket");
                    }
                    // Set only after a successful bind. A bind failure goes to the catch block and
                    // never marks the link as running
                    activeSocket = udpSocket;
                    keepRunning = true; // Link is running
                    InfoDialogManager.showToastResourceOnUi(appActivity, R.string.ExternalDataSource_WifiNmea_Connected,
                            Toast.LENGTH_LONG);
                    while (!isInterrupted() && keepRunning && udpThread == this) {
                        // Datagrams longer than 512 bytes are truncated. The receiver must use
                        // packet.getLength(), not buf.length
                        byte[] buf = new byte[512];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        // Blocks until a datagram arrives, so clearing keepRunning only takes
                        // effect after the next packet or a socket error
                        udpSocket.receive(packet);
                        lastMessageTime = SystemClock.elapsedRealtime();
                        listener.dataReceived(packet);
                    }
                    clearConnection(udpSocket);
                } catch (Exception e) {
                    Log.d("AAA", "WiFiNmeaUdp.initConnection.Exception " +
                            e.getMessage());
                    e.printStackTrace();
                    // udpSocket may still be null here if the constructor threw. clearConnection
                    // swallows the resulting exception
                    clearConnection(udpSocket);
                }
            }
        };
        udpThread.start();
    }

    // Check if the connection is alive by the time of the last
    //   message
    public boolean isConnectionAlive()
    {
        if (!keepRunning)
            // The connection not yet alive
            return false;
        else {
            // lastMessageTime is 0 before the first packet, so the delay is the whole uptime and
            // the link is reported dead until data arrives
            long messageDelay = SystemClock.elapsedRealtime() - lastMessageTime;
            return messageDelay <= MAX_DELAY;
        }
    }

    // Has to be called when the appActivity starts
    public void onCreate()
    {
        Log.d("AAA", "WifiNmeaUdp.onCreate ***********************************");
        onNetworkChanged();
    }

    // Has to be called when the appActivity finishes.
    public void onDestroy()
    {
        // disconnect() informs the listener, and onDisconnect() resets the flags at once without
        // waiting for the thread to leave receive()
        disconnect();
        onDisconnect();
    }

    // Has to be called when the Wifi network is changed
    // Connect if this is the NMEA network. Disconnect otherwise
    public void onNetworkChanged()
    {
        boolean isNmea = isNmeaNetwork();
        Log.d("AAA", "WifiNmeaUdp.onNetworkChanged");
        Log.d("AAA", "isNmea = " + isNmea  + ", isWifiNmea " + isWifiNmea);
        // isWifiNmea records the last decision, so repeated network change events with the same
        // result do nothing
        if (isNmea && !isWifiNmea) {
            isWifiNmea = true;
            connect();
        }
        else if (!isNmea && isWifiNmea) {
            isWifiNmea = false;
            disconnect();
        }
    }

}
