/*
 * Checks ExternalData's decoding: a real UDP round trip for the Wi-Fi NMEA source, and direct
 * processLine calls for two Bluetooth device formats. The listener collects the locations and
 * pressures the engine reports. Locations arrive on the engine's receiving thread, so every access
 * to that list goes through synchronized(locations). Source, SSID and port are saved in default
 * preferences before ExternalData is constructed, since getPositionSource already reflects them
 * right after construction. tearDown stops the engine started by the UDP test so it does not run
 * on into later tests.
 */
package gps.ils.vor.glasscockpit.externaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The external data engine: NMEA sentences sent over UDP to 127.0.0.1 (Wi-Fi NMEA source) are
 * decoded into a position; lines of the Bluetooth devices (NMEA altimeter, Skylab Flybox) into
 * their values.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDataUdpTest {

    /**
     * Written by the engine's thread and read by the test thread, always under its own lock.
     */
    private final List<Location> locations = new ArrayList<>();
    /**
     * Filled only through the direct processLine calls of the second test, on the test thread.
     */
    private final List<Float> pressures = new ArrayList<>();
    private ExternalData exData;

    private final DataChangedListener listener = new DataChangedListener() {
        @Override public void onFixLost() { }
        @Override public void onStatusTick() { }
        @Override public void onAltitudeChanged(float alt, int altAlg) { }
        @Override public void onLocationChanged(Location loc) { synchronized (locations) { locations.add(loc); } }
        @Override public void onNewFix() { }
        @Override public void onSensorUpdate(float pressure, float altitude, float temperature, long baroTime) { pressures.add(pressure); }
    };

    @After
    public void tearDown() {
        // Only the UDP test assigns exData; the Bluetooth test's engines are never started.
        if (exData != null) exData.stop();
    }

    /**
     * Binding port 0 lets the system pick a free port; the socket is closed so the engine can bind
     * the same number.
     */
    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends the datagram to 127.0.0.1:port every 200 ms until done, at most 8 s */
    private static void sendUntil(byte[] data, int port, BooleanSupplier done) throws Exception {
        try (DatagramSocket out = new DatagramSocket()) {
            DatagramPacket p = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port);
            // At most 40 sends, 200 ms apart, give the 8 s limit. The datagram is resent because
            // the engine may not be listening yet, and a UDP datagram sent before then is lost.
            for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
                out.send(p);
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void nmeaOverUdpGivesPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        int port = freePort();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt(ExternalData.WIFI_SOURCE_KEY, ExternalData.WIFI_NMEA)
                .putString("wifiNmeaSSID", "AlwaysListen")
                .putString("wifiNmeaPort", String.valueOf(port)).commit();

        exData = new ExternalData(activity, listener);
        assertEquals(ExternalData.WIFI_NMEA, exData.getPositionSource());
        exData.start();

        // GGA, GSA and RMC sentences in one datagram, each ended by CRLF.
        String text = "$GPGGA,144940.3,5050.3540,N,00545.3390,E,1,7,1.5,116.0,M,47.5,M,,*6B\r\n"
                + "$GPGSA,A,3,01,20,19,13,,,,,,,,,40.4,24.4,32.2*0A\r\n"
                + "$GPRMC,144940.3,A,5050.3540,N,00545.3390,E,010.0,353.3,101126,000.3,W*77\r\n";
        sendUntil(text.getBytes(StandardCharsets.US_ASCII), port, () -> { synchronized (locations) { return !locations.isEmpty(); } });

        Location l;
        synchronized (locations) {
            assertFalse("no position from the NMEA stream", locations.isEmpty());
            l = locations.get(0);
        }
        // NMEA gives ddmm.mmmm: 5050.3540 is 50° plus 50.354 minutes, and 00545.3390 is 5° plus
        // 45.339 minutes.
        assertEquals(50 + 50.354 / 60, l.getLatitude(), 1e-4);
        assertEquals(5 + 45.339 / 60, l.getLongitude(), 1e-4);
        // RMC speed is in knots: 10 × 1.852 / 3.6 ≈ 5.144 m/s.
        assertEquals(10 * 1.852 / 3.6, l.getSpeed(), 1e-3);
        assertEquals(353.3f, l.getBearing(), 1e-3f);
        // Altitude comes from the GGA field 116.0, in metres.
        assertEquals(116.0, l.getAltitude(), 1e-6);
        // The GSA satellite slots are kept as text: four PRNs and eight empty slots, 12 fields in
        // all. The list is read from ExternalDataSink's static getter.
        assertEquals("01,20,19,13,,,,,,,,", ExternalDataSink.getPrnList());
        assertTrue(exData.isConnected());
    }


    @Test
    public void bluetoothDeviceLinesGiveValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // NMEA altimeter: $LK8EX1,pressure in Pa,altitude,vario in cm/s,...
        ExternalData.saveSource(prefs, ExternalData.BLUETOOTH_NMEA_ALTIMETER);
        ExternalData altimeter = new ExternalData(activity, listener);
        // 98765 Pa is 987.65 hPa, stored as value 40; the vario of -150 cm/s is -1.5 m/s, stored
        // as value 43.
        ExternalData.processLine(altimeter, "$LK8EX1,98765,99999,-150,25,999,*3C");
        assertTrue(altimeter.hasValue(40));
        assertEquals(987.65f, altimeter.getValue(40), 1e-3f);
        assertEquals(-1.5f, altimeter.getValue(43), 1e-3f);
        // The pressure also reaches the listener once, through onSensorUpdate.
        assertEquals(1, pressures.size());
        assertEquals(987.65f, pressures.get(0), 1e-3f);
        // A pressure out of range invalidates the value
        ExternalData.processLine(altimeter, "$LK8EX1,5000,99999,0,25,999,*00");
        // 5000 Pa is only 50 hPa; the value is set to -1000000.
        assertEquals(-1000000f, altimeter.getValue(40), 0f);

        // Skylab Flybox engine data: Dx=value
        ExternalData.saveSource(prefs, ExternalData.BLUETOOTH_SKYLAB_FLYBOX);
        ExternalData flybox = new ExternalData(activity, listener);
        // The Flybox source gives no position source, so getPositionSource returns 0.
        assertEquals(0, flybox.getPositionSource());
        ExternalData.processLine(flybox, "D2=2400");
        ExternalData.processLine(flybox, "D12=1013.2");
        // D2 fills value 100 and D12 fills value 40, the same slot the altimeter's pressure uses.
        assertEquals(2400f, flybox.getValue(100), 1e-3f);
        assertEquals(1013.2f, flybox.getValue(40), 1e-3f);
        assertTrue(flybox.hasValue(100));
        // No line filled value 42, so it has no value.
        assertFalse(flybox.hasValue(42));
    }
}
