package gps.ils.vor.glasscockpit.externaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A GDL90 traffic report sent over UDP to 127.0.0.1, on the port of the settings and while the
 * phone is on the Stratux Wi-Fi of the settings, is decoded into a traffic target.
 */
@RunWith(RobolectricTestRunner.class)
public class Gdl90UdpTest {

    private Gdl90Decoder decoder;

    private final DataChangedListener listener = new DataChangedListener() {
        @Override public void onFixLost() { }
        @Override public void onStatusTick() { }
        @Override public void onAltitudeChanged(float alt, int altAlg) { }
        @Override public void onLocationChanged(Location loc) { }
        @Override public void onNewFix() { }
        @Override public void onSensorUpdate(float pressure, float altitude, float temperature, long baroTime) { }
    };

    @After
    public void tearDown() {
        if (decoder != null) decoder.stop();
    }

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends the datagram to 127.0.0.1:port every 200 ms until done, at most 8 s */
    private static void sendUntil(byte[] data, int port, BooleanSupplier done) throws Exception {
        try (DatagramSocket out = new DatagramSocket()) {
            DatagramPacket p = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port);
            for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
                out.send(p);
                Thread.sleep(200);
            }
        }
    }

    /** A GDL90 traffic report (message 20) framed by flag bytes */
    private static byte[] trafficReport(double lat, double lon, int altFeet, int speedKt, String callSign) {
        // 32 bytes: flag, 28 message bytes (id 20 and 27 data bytes), two CRC bytes, flag.
        byte[] m = new byte[32];
        m[0] = 0x7e;
        m[1] = 20;
        m[2] = 0x00;                                   // no alert, ADS-B ICAO address
        m[3] = 0x12; m[4] = 0x34; m[5] = 0x56;         // address
        putCoordinate(m, 6, lat);
        putCoordinate(m, 9, lon);
        // 12-bit altitude in 25 ft steps from -1000 ft: 3500 ft gives 4500 / 25 = 180 (0xB4),
        // split as 0x0B in byte 12 and 0x4 in the top half of byte 13.
        int alt = (altFeet + 1000) / 25;
        m[12] = (byte) (alt >> 4);
        m[13] = (byte) (((alt & 0x0f) << 4) | 0x08 | 0x01);   // airborne, true track
        m[14] = (byte) 0x88;
        // 12-bit speed in knots: 120 (0x078) gives 0x07 in byte 15 and 0x8 in the top half of byte
        // 16; the vertical speed bits stay 0.
        m[15] = (byte) (speedKt >> 4);
        m[16] = (byte) ((speedKt & 0x0f) << 4);
        m[17] = 0;
        // Track in 360/256 degree steps: 64 × 1.40625 = 90.
        m[18] = 64;                                    // track 90 degrees
        m[19] = 1;                                     // light aircraft
        // The call sign is padded with spaces and cut to exactly 8 ASCII bytes; "OKABC12" is sent
        // as "OKABC12 ".
        byte[] cs = (callSign + "        ").substring(0, 8).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(cs, 0, m, 20, 8);
        m[28] = 0;
        m[29] = 0x11; m[30] = 0x22;                    // CRC (not checked)
        m[31] = 0x7e;
        return m;
    }

    private static void putCoordinate(byte[] m, int offset, double deg) {
        // 24 bits over 360 degrees, a negative angle first wrapped into 0..360: 49.5 × 16777215 /
        // 360 = 2306867 (0x233333), high byte first.
        int v = (int) Math.round((deg < 0 ? deg + 360 : deg) * 16777215 / 360);
        m[offset] = (byte) (v >> 16);
        m[offset + 1] = (byte) (v >> 8);
        m[offset + 2] = (byte) v;
    }

    @Test
    public void gdl90OverUdpGivesTraffic() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The report is taken only while the phone is on the Wi-Fi named in stratuxSSID, so the
        // shadow WifiManager reports that network as connected.
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("stratux");
        shadowOf(wm).setConnectionInfo(info);
        int port = freePort();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString("stratuxSSID", "stratux")
                .putString("stratuxPort", String.valueOf(port))
                .putString("stratuxUpperLimit", "10000").commit();

        // The settings are read statically, before the decoder is built.
        Gdl90Decoder.loadPreferences(prefs);
        decoder = new Gdl90Decoder(listener, activity);
        decoder.startReceiving();
        sendUntil(trafficReport(49.5, 17.25, 3500, 120, "OKABC12"), port, () -> decoder.getTrafficReceivedNum() > 0);

        assertTrue("no traffic from the GDL90 stream", decoder.getTrafficReceivedNum() > 0);
        assertTrue(decoder.isUdpConnected());
        @SuppressWarnings("unchecked")
        List<TrafficTarget> targets = decoder.getTrafficList();
        assertNotNull(targets);
        TrafficTarget t;
        synchronized (targets) {
            assertEquals(1, targets.size());
            t = targets.get(0);
        }
        assertEquals(49.5, t.latitude, 1e-4);
        assertEquals(17.25, t.longitude, 1e-4);
        // 3500 ft comes back exactly because 4500 is a multiple of 25.
        assertEquals(3500, t.altitudeFeet, 1e-6);
        assertEquals(120, t.speedKt, 1e-6);
        assertEquals(90, t.trackTrue, 1e-6);
        assertEquals("OKABC12", t.callSign);
        assertEquals(0x123456, t.address);
        assertTrue(t.airborne);

        // A report above the upper limit from the settings is left out
        int before = decoder.getTrafficReceivedNum();
        // The report above the limit never raises the traffic count, so the wait uses the count of
        // parsed messages to know it arrived.
        int parsed = Gdl90Decoder.getMessageCounter(decoder);
        sendUntil(trafficReport(49.6, 17.3, 12000, 120, "OKABC13"), port,
                () -> Gdl90Decoder.getMessageCounter(decoder) > parsed);
        assertTrue(Gdl90Decoder.getMessageCounter(decoder) > parsed);
        assertEquals(before, decoder.getTrafficReceivedNum());
    }
}
