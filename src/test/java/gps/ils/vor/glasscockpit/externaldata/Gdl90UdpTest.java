/*
 * Tests the GDL90 decoder in two ways. The first test sends a hand-built traffic report over real
 * UDP on loopback, with the Wi-Fi name and port in the settings set to match, and resends it until
 * the decoder has counted traffic. It then checks every decoded field and that a report above the
 * altitude limit is parsed but not added. The other tests skip the socket and hand frames straight
 * to parsePacket, as the receiving thread would, checking attitude from an escaped AHRS frame and
 * the speed of ownship fixes. Fixes are collected through a listener, and the decoder is stopped
 * after each test.
 */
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
    /**
     * Holds the fixes handed to onLocationChanged; each is copied into a new Location so the list
     * keeps the values of that moment.
     */
    private final List<Location> fixes = new java.util.ArrayList<>();

    private final DataChangedListener listener = new DataChangedListener() {
        @Override public void onFixLost() { }
        @Override public void onStatusTick() { }
        @Override public void onAltitudeChanged(float alt, int altAlg) { }
        @Override public void onLocationChanged(Location loc) { fixes.add(new Location(loc)); }
        @Override public void onNewFix() { }
        @Override public void onSensorUpdate(float pressure, float altitude, float temperature, long baroTime) { }
    };

    @After
    public void tearDown() {
        // Stopping the decoder ends its receiving so the next test can start a new one; decoder
        // stays null if a test failed before creating it.
        if (decoder != null) decoder.stop();
    }

    private static int freePort() throws Exception {
        // Binding to port 0 yields a free port number, and the socket is closed again so the
        // decoder can bind that port.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends the datagram to 127.0.0.1:port every 200 ms until done, at most 8 s */
    private static void sendUntil(byte[] data, int port, BooleanSupplier done) throws Exception {
        try (DatagramSocket out = new DatagramSocket()) {
            DatagramPacket p = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port);
            // UDP gives no delivery guarantee and the decoder's thread may not be listening yet,
            // so the packet is resent: 40 tries 200 ms apart make up the 8 s limit.
            for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
                out.send(p);
                Thread.sleep(200);
            }
        }
    }

    /** A GDL90 traffic report (message 20) framed by flag bytes */
    private static byte[] trafficReport(double lat, double lon, int altFeet, int speedKt, String callSign) {
        byte[] m = new byte[32];
        m[0] = 0x7e;
        // Byte 1 is the message id; the ownship test later overwrites it with 10.
        m[1] = 20;
        m[2] = 0x00;                                   // no alert, ADS-B ICAO address
        m[3] = 0x12; m[4] = 0x34; m[5] = 0x56;         // address
        putCoordinate(m, 6, lat);
        putCoordinate(m, 9, lon);
        // Altitude counts 25 ft steps from -1000 ft in 12 bits, spread over byte 12 and the high
        // nibble of byte 13: 3500 ft gives (3500 + 1000) / 25 = 180, so byte 12 is 11 and the high
        // nibble of byte 13 is 4.
        int alt = (altFeet + 1000) / 25;
        m[12] = (byte) (alt >> 4);
        m[13] = (byte) (((alt & 0x0f) << 4) | 0x08 | 0x01);   // airborne, true track
        m[14] = (byte) 0x88;
        // Speed is 12 bits in knots, over byte 15 and the high nibble of byte 16: 120 kt gives 7
        // and 0x80, and 4095 sets all 12 bits.
        m[15] = (byte) (speedKt >> 4);
        m[16] = (byte) ((speedKt & 0x0f) << 4);
        m[17] = 0;
        m[18] = 64;                                    // track 90 degrees
        m[19] = 1;                                     // light aircraft
        // The call sign is padded with spaces and cut to exactly 8 ASCII bytes.
        byte[] cs = (callSign + "        ").substring(0, 8).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(cs, 0, m, 20, 8);
        m[28] = 0;
        m[29] = 0x11; m[30] = 0x22;                    // CRC (not checked)
        m[31] = 0x7e;
        return m;
    }

    private static void putCoordinate(byte[] m, int offset, double deg) {
        // Degrees become a 24-bit fraction of a full turn, with negative angles taken as 360 plus
        // the angle: 49.5 gives round(49.5 * 16777215 / 360) = 2306867, stored high byte first.
        int v = (int) Math.round((deg < 0 ? deg + 360 : deg) * 16777215 / 360);
        m[offset] = (byte) (v >> 16);
        m[offset + 1] = (byte) (v >> 8);
        m[offset + 2] = (byte) v;
    }

    @Test
    public void gdl90OverUdpGivesTraffic() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The shadow Wi-Fi reports the SSID "stratux", matching the stratuxSSID setting below,
        // which the decoder needs in order to take the stream.
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("stratux");
        shadowOf(wm).setConnectionInfo(info);
        int port = freePort();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString("stratuxSSID", "stratux")
                .putString("stratuxPort", String.valueOf(port))
                .putString("stratuxUpperLimit", "10000").commit();

        // The settings are loaded into the decoder class before the decoder is created and
        // started.
        Gdl90Decoder.loadPreferences(prefs);
        decoder = new Gdl90Decoder(listener, activity);
        decoder.startReceiving();
        // Sending stops as soon as a traffic target has been counted.
        sendUntil(trafficReport(49.5, 17.25, 3500, 120, "OKABC12"), port, () -> decoder.getTrafficReceivedNum() > 0);

        assertTrue("no traffic from the GDL90 stream", decoder.getTrafficReceivedNum() > 0);
        assertTrue(decoder.isUdpConnected());
        @SuppressWarnings("unchecked")
        List<TrafficTarget> targets = decoder.getTrafficList();
        assertNotNull(targets);
        TrafficTarget t;
        // The list is locked while it is read, because the decoder's thread also uses it.
        synchronized (targets) {
            assertEquals(1, targets.size());
            t = targets.get(0);
        }
        assertEquals(49.5, t.latitude, 1e-4);
        assertEquals(17.25, t.longitude, 1e-4);
        // 3500 ft is a whole number of 25 ft steps above -1000 ft, so the altitude comes back
        // exactly.
        assertEquals(3500, t.altitudeFeet, 1e-6);
        assertEquals(120, t.speedKt, 1e-6);
        assertEquals(90, t.trackTrue, 1e-6);
        assertEquals("OKABC12", t.callSign);
        assertEquals(0x123456, t.address);
        assertTrue(t.airborne);

        // A report above the upper limit from the settings is left out
        int before = decoder.getTrafficReceivedNum();
        // The count of parsed messages is the signal here: it must rise, showing the 12000 ft
        // report arrived and was parsed, while the traffic count stays the same because 12000 ft
        // is above the 10000 ft limit.
        int parsed = Gdl90Decoder.getMessageCounter(decoder);
        sendUntil(trafficReport(49.6, 17.3, 12000, 120, "OKABC13"), port,
                () -> Gdl90Decoder.getMessageCounter(decoder) > parsed);
        assertTrue(Gdl90Decoder.getMessageCounter(decoder) > parsed);
        assertEquals(before, decoder.getTrafficReceivedNum());
    }

    /** A decoder with the settings of the app (GDL90 as GPS as given), fed frames as the UDP thread does */
    private Gdl90Decoder decoderFed(boolean gps, byte[]... frames) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // GDL90.GPS decides whether GDL90 serves as the GPS source, which the ownship test needs
        // on and the attitude test leaves off.
        prefs.edit().putBoolean("GDL90.GPS", gps).commit();
        Gdl90Decoder.loadPreferences(prefs);
        decoder = new Gdl90Decoder(listener, activity);
        for (byte[] f : frames)
            Gdl90Decoder.parsePacket(decoder, new DatagramPacket(f, f.length));
        return decoder;
    }

    // An AHRS report whose roll holds the flag byte's value (sent escaped) gives the roll and pitch sent
    @Test
    public void escapedAttitudeIsRead() {
        byte[] heartbeat = {0x7e, 0, (byte) 0x81, 0, 0, 0, 0, 0, 0x11, 0x22, 0x7e};    // GPS position valid
        // roll raw 126 = 0x007e (escaped 0x7d 0x5e), pitch raw 50: 5.0 degrees, load 1.0 G
        byte[] ahrs = {0x7e, 0x4c, 0x45, 1, 1, 0, 0x7d, 0x5e, 0, 50, 0, 0, 0, 0, 0, 0, 0, 10,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0x11, 0x22, 0x7e};
        // Frames are parsed in the order given, the heartbeat before the AHRS report.
        Gdl90Decoder d = decoderFed(false, heartbeat, ahrs);
        assertEquals(-12.6f, d.getRoll(), 1e-4f);
        assertEquals(5.0f, d.getPitch(), 1e-4f);
    }

    // An ownship report whose speed is marked not available gives no fix with a made-up speed; one with speed does
    @Test
    public void ownshipReportWithoutSpeedGivesNoMadeUpSpeed() {
        byte[] altitude = {0x7e, 11, 0x02, 0x58, 0x00, 0x0a, 0x11, 0x22, 0x7e};       // 3000 ft
        byte[] noSpeed = trafficReport(48.75, 16.5, 3000, 4095, "OKXYZ");
        byte[] withSpeed = trafficReport(48.75, 16.5, 3000, 100, "OKXYZ");
        // Both frames become ownship reports by setting their message id byte to 10.
        noSpeed[1] = withSpeed[1] = 10;                                                  // ownship report
        // Each ownship report follows an altitude frame; the first carries speed 4095, the second
        // 100 kt.
        decoderFed(true, altitude, noSpeed, altitude, withSpeed);
        assertTrue(fixes.size() > 0);
        for (Location l : fixes)
            assertTrue("speed " + l.getSpeed(), l.getSpeed() >= 0);
        // The last fix comes from the 100 kt report: 100 * 1.85166 / 3.6 is about 51.44 m/s.
        assertEquals(100 * 1.85166 / 3.6, fixes.get(fixes.size() - 1).getSpeed(), 0.01);
    }
}
