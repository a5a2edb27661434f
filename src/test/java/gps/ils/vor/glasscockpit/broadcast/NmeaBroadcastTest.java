/*
 * Checks the UDP NMEA output end to end. The settings are switched on and pointed at a loopback
 * socket on a free port, a location is pushed through DataBroadcast, and then one datagram is read
 * and parsed. Every sentence's checksum is recomputed, and the RMC coordinates are parsed back
 * with the app's own NMEA reader, closing the loop between sender and receiver.
 */
package gps.ils.vor.glasscockpit.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.location.BluetoothGpsReader;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * A new position given to the data broadcast (as NavigationState does) goes out as NMEA sentences over UDP to the address and port of the settings
 * (here 127.0.0.1) and is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class NmeaBroadcastTest {

    @Test
    public void positionIsSentAsNmeaOverUdp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is then written into the settings; the 5
        // s timeout makes receive fail instead of hanging if nothing is sent.
        try (DatagramSocket in = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            in.setSoTimeout(5000);
            // commit() writes synchronously, so the broadcast below already sees these values.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("broadcastNmeaUdp", true)
                    .putString("broadcastNmeaUdpAddress", "127.0.0.1")
                    .putString("broadcastNmeaUdpPort", String.valueOf(in.getLocalPort()))
                    .commit();

            Location loc = new Location("gps");
            loc.setLatitude(49.5);
            // A negative longitude checks that a western position survives the round trip through
            // the hemisphere letter.
            loc.setLongitude(-17.25);
            loc.setAltitude(300);
            loc.setSpeed(50f);
            loc.setBearing(270f);
            loc.setAccuracy(4f);
            loc.setTime(System.currentTimeMillis());
            new DataBroadcast(context, new RouteOpener(context)).broadcastLocation(loc);

            DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
            // Only one datagram is read, so all sentences for one position must arrive in it.
            in.receive(p);
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);

            String rmc = null;
            int sentences = 0;
            for (String line : text.split("[\r\n]+")) {
                if (line.isEmpty()) continue;
                sentences++;
                int star = line.indexOf('*');
                assertTrue(line, line.startsWith("$GP") && star > 0);
                // The checksum is computed over everything before '*' and must match the text
                // after it.
                assertEquals(line, NmeaBroadcast.nmeaChecksum(line.substring(0, star)), line.substring(star + 1).trim());
                if (line.startsWith("$GPRMC")) rmc = line;
            }
            assertEquals(3, sentences);   // GSA, GGA and RMC by default
            // Splitting on commas and '*' puts the status at index 2, latitude and N/S at 3 and 4,
            // and longitude and E/W at 5 and 6; "A" marks a valid fix.
            String[] f = rmc.split("[,*]");
            assertEquals("A", f[2]);
            assertEquals(49.5, BluetoothGpsReader.parseNmeaCoordinate(f[3], f[4]), 1e-4);
            assertEquals(-17.25, BluetoothGpsReader.parseNmeaCoordinate(f[5], f[6]), 1e-4);
        }
    }
}
