/*
 * Receives UDP datagrams on a configurable port while the device is on the Wi-Fi network whose
 * SSID matches the configured name, and passes each packet to a listener. onNetworkChanged
 * compares the current SSID with the isStratuxWifi flag: joining that network starts a background
 * receive thread, and leaving it closes that thread's socket. The caller's thread and the receive
 * thread share keepRunning, activeSocket, udpThread and lastMessageTime. SSID and port are static,
 * so a change applies at the next network check or connection.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class StratuxUDP {
    /**
     * In milliseconds. For example, if the last packet arrived at 10000 ms and now is 15001 ms,
     * the gap is 5001, so the connection counts as dead.
     */
    private static final long MAX_DELAY = 5000L;

    private static String SSID = "";
    private static int port = 4000;

    private Activity ownerActivity = null;
    private OnDataReceivedListener listener = null;

    private boolean isStratuxWifi = false;
    private volatile Thread udpThread = null;
    private volatile DatagramSocket activeSocket = null; // Socket of the listening thread
    private boolean keepRunning = false;
    /**
     * Comes from SystemClock.elapsedRealtime, so changes to the wall clock do not affect the age
     * check.
     */
    private long lastMessageTime = 0;

    public StratuxUDP(Activity ownerActivity, OnDataReceivedListener listener) {
        this.ownerActivity = ownerActivity;
        this.listener = listener;
    }

    // To be called from activity's onCreate()
    public void onCreate() {
        onNetworkChanged();
    }

    // To be called from activity's onDestroy()
    public void onDestroy() {
        disconnect();
        onDisconnect();
    }

    public void onNetworkChanged() {
        boolean isStratux = isStratuxNetwork();
        Log.d("AAA", "StratuxUDP.onNetworkChanged");
        Log.d("AAA", "isStratux = " + isStratux + ", isStratuxWifi " + isStratuxWifi);

        // Only a change of network does anything, so repeated calls on the same network neither
        // start a second thread nor call the listener again.
        if (isStratux) {
            if (isStratuxWifi == false) {
                isStratuxWifi = true;
                connect();
            }
        } else {
            if (isStratuxWifi == true) {
                isStratuxWifi = false;
                disconnect();
            }
        }
    }

    public static void loadPreferences(SharedPreferences sharedPreferences){
        SSID = sharedPreferences.getString("stratuxSSID","stratux");
        try{
           port= Integer.valueOf(sharedPreferences.getString("stratuxPort", "4000"));
        } catch(NumberFormatException nfe){
           port = 4000;
        }
    }

    private boolean isStratuxNetwork() {
        Result result = Tools.getWifiSSID(ownerActivity);
        if (result.getCode() != 0) return false;

        String ssid = (String) result.getData();
        return (ssid.equalsIgnoreCase(SSID));
    }

    private void connect() {
        // keepRunning turns true only after the thread has slept and opened its socket, so this
        // guard works only once a thread is listening.
        if (keepRunning == false) initConnection();
    }

    private void disconnect() {
        // The listener is told before the socket closes.
        listener.disconnect();
        keepRunning = false;
        // Closing the socket releases the thread blocked in receive()
        DatagramSocket socket = activeSocket;
        if (socket != null) socket.close();
    }

    /**
     * Starts a thread which listens for UDP packets
     */
    public void initConnection() {
        udpThread = new Thread() {
            @Override
            public void run() {
                // Short delay before opening the socket
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                }

                DatagramSocket udpSocket = null;
                try {
                    udpSocket = new DatagramSocket(port);
                    activeSocket = udpSocket;
                    keepRunning = true;

                    // The udpThread == this check makes this thread stop after its current receive
                    // returns if initConnection has since started a newer thread.
                    while (!isInterrupted() && keepRunning && udpThread == this) {
                        // Each packet gets a new buffer so its data belongs to that packet alone.
                        // A longer datagram is cut to 512 bytes.
                        byte[] message = new byte[512];
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        udpSocket.receive(p);
                        lastMessageTime = SystemClock.elapsedRealtime();

                        listener.dataReceived(p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the DatagramSocket constructor threw, udpSocket is null, and the
                    // exception here is ignored.
                    udpSocket.close();
                } catch (Exception e) {
                }
                // Only the current listening thread resets the shared state
                if (udpThread == this) onDisconnect();
            }
        };
        udpThread.start();
    }

    /**
     * The connection may persist while no traffic is incoming over UDP.
     * Therefore we check when the last message was received. If that time is too old, we declare the connection to be over.
     **/
    public boolean isConnectionAlive() {
        if (!keepRunning) return false;

        long now = SystemClock.elapsedRealtime();
        return (now - lastMessageTime <= MAX_DELAY);
    }

    private void onDisconnect() {
        // Clearing isStratuxWifi lets the next onNetworkChanged on the Stratux network connect
        // again.
        keepRunning = false;
        lastMessageTime = 0;
        isStratuxWifi = false;
    }

    public interface OnDataReceivedListener {
        void dataReceived(DatagramPacket packet);

        void disconnect();
    }

}
