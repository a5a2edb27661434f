package gps.ils.vor.glasscockpit.externaldata;

import android.content.SharedPreferences;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * UDP receiver of the Aeolus Sense sensor: listens on the port from the settings and passes
 * every datagram as a {@link Sample} to its {@link OuterReferenceHolder}.
 * <p>
 * The device's own datagram layout is not described anywhere in this project; this receiver
 * reads the fields of {@link Sample} in order, little endian: id (1 byte), number of payload
 * bytes (1 byte), the payload bytes, number of floats (1 byte), the floats (4 bytes each) and the
 * time stamp in seconds (8 bytes).
 */
public final class UdpThread extends Thread {

    /**
     * This port is static and read once, when run() opens the socket. loadPreferences must run
     * before startListening for a new port to take effect.
     */
    private static int port = 5005;

    private final OuterReferenceHolder holder;
    private volatile boolean keepRunning = false;
    private DatagramSocket socket = null;

    public UdpThread(OuterReferenceHolder holder) {
        super("AeolusUdp");
        this.holder = holder;
    }

    public static void loadPreferences(SharedPreferences prefs) {
        try {
            port = Integer.parseInt(prefs.getString("AeolusSensePort", "5005").trim());
        } catch (NumberFormatException e) {
            port = 5005;
        }
    }

    public void startListening() {
        keepRunning = true;
        start();
    }

    public void stopListening() {
        // Closing the socket unblocks receive() with a SocketException. keepRunning is already
        // false then, so the exception is not logged.
        keepRunning = false;
        if (socket != null) socket.close();
        interrupt();
    }

    /**
     * Reads one datagram into a sample, or null when it is too short
     */
    public Sample parse(byte[] data, int length) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
            Sample s = new Sample(this);
            s.id = buf.get();
            // "& 0xff" reads the count as 0 to 255 and not as a negative byte.
            s.payload = new byte[buf.get() & 0xff];
            buf.get(s.payload);
            s.floats = new float[buf.get() & 0xff];
            for (int i = 0; i < s.floats.length; i++) s.floats[i] = buf.getFloat();
            // A datagram with no payload and no floats needs 11 bytes; 3 payload bytes and 2
            // floats need 22. A shorter datagram throws an underflow, and this method returns
            // null.
            s.ts = buf.getDouble();
            return s;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void run() {
        try {
            socket = new DatagramSocket(port);
            while (keepRunning && !isInterrupted()) {
                // DatagramSocket cuts datagrams longer than 512 bytes to fit the buffer.
                byte[] message = new byte[512];
                DatagramPacket p = new DatagramPacket(message, message.length);
                socket.receive(p);
                Sample s = parse(p.getData(), p.getLength());
                if (s != null) holder.onSample(s);
            }
        } catch (SocketException e) {
            if (keepRunning) Log.d("AAA", "Aeolus UDP: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (socket != null) socket.close();
        // A Thread can be started only once, so listening again needs a new UdpThread.
        keepRunning = false;
    }
}
