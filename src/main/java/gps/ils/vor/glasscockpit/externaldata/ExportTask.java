package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * UDP connection of a GDL90 (Stratux) device: listens for datagrams on the port from the settings
 * while the phone is on the Wi-Fi network whose SSID matches the setting, and hands every datagram
 * to the {@link Gdl90Decoder.Callback}.
 */
public final class ExportTask {

    /** Longest time between two datagrams of a live stream, in milliseconds */
    private static final long MAX_DELAY = 5000;
    private static String ssid = "stratux";
    private static int port = 4000;
    /** Address of the GDL90 device for its web commands (calibration) */
    private static String deviceAddress = "192.168.10.1";

    private final Activity activity;
    private final Gdl90Decoder.Callback callback;
    private Thread udpThread = null;
    private DatagramSocket udpSocket = null;
    private volatile boolean keepRunning = false;
    private volatile long lastMessageTime = 0;

    public ExportTask(Activity activity, Gdl90Decoder.Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static void loadPreferences(SharedPreferences sharedPreferences) {
        ssid = sharedPreferences.getString("stratuxSSID", "stratux");
        try {
            // A missing or non-numeric port falls back to 4000.
            port = Integer.valueOf(sharedPreferences.getString("stratuxPort", "4000"));
        } catch (NumberFormatException e) {
            port = 4000;
        }
        deviceAddress = sharedPreferences.getString("stratuxAddress", "192.168.10.1").trim();
    }

    public static String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * SSID of the connected Wi-Fi network without quotes, or "" when not connected
     */
    static String getWifiSsid(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || !wifiManager.isWifiEnabled()) return "";
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null || info.getSSID() == null) return "";
            // getSSID() returns the name in double quotes; they are stripped before the compare.
            return info.getSSID().replaceAll("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts listening when the phone is on the GDL90 network */
    public void startReceiving() {
        // The SSID compare ignores case; leaving the network stops a running listener.
        if (getWifiSsid(activity).equalsIgnoreCase(ssid))
            connect();
        else if (keepRunning)
            disconnect();
    }

    /** Starts the listening thread unless it runs already */
    public synchronized void connect() {
        // Repeated calls while the thread lives start nothing new.
        if (udpThread != null && udpThread.isAlive())
            return;
        udpThread = new Thread("Gdl90Udp") {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket(port);
                    // Published so disconnect() can close it, which is what ends a blocked
                    // receive().
                    udpSocket = socket;
                    // Set only once the port is bound; if binding fails (port taken), the thread
                    // ends and keepRunning stays false.
                    keepRunning = true;
                    while (!isInterrupted() && keepRunning) {
                        // A new buffer for each datagram: the decoder keeps the packet's data.
                        byte[] message = new byte[512];
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        socket.receive(p);
                        lastMessageTime = SystemClock.elapsedRealtime();
                        callback.dataReceived(p);
                    }
                } catch (Exception e) {
                    // After disconnect() the closed socket throws here; keepRunning is then false,
                    // so that expected exception is not logged.
                    if (keepRunning) Log.d("AAA", "Gdl90 UDP: " + e.getMessage());
                }
                if (socket != null) socket.close();
                // Runs on every exit, so isConnected() and isConnectionAlive() turn false when the
                // thread ends.
                keepRunning = false;
                lastMessageTime = 0;
            }
        };
        udpThread.start();
    }

    /** Stops listening; a blocked receive ends by closing the socket */
    public synchronized void disconnect() {
        callback.disconnect();
        keepRunning = false;
        if (udpSocket != null) udpSocket.close();
        udpSocket = null;
        if (udpThread != null) udpThread.interrupt();
        udpThread = null;
    }

    /** True while the stream is listened to (the datagrams may still be missing) */
    public boolean isConnected() {
        return keepRunning;
    }

    /** True while datagrams come in */
    public boolean isConnectionAlive() {
        // elapsedRealtime() never jumps with the wall clock. Example: last datagram at 10 000 ms,
        // now 15 001 ms, 5 001 > 5 000, so false.
        return keepRunning && SystemClock.elapsedRealtime() - lastMessageTime <= MAX_DELAY;
    }
}
