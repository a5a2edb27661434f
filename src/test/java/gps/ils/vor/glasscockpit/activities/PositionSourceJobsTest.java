/*
 * Tests each position source chosen in the settings: the source's preferences are written first,
 * FIFActivity is started through start(), and data is then fed in by Robolectric's location
 * manager, the Bluetooth socket's input feeder, the simulator dialog or UDP datagrams to
 * 127.0.0.1. Each test then polls the static NavigationState, the nav engine's ExternalData or
 * RouteOpener until the data arrives, and checks the values. Position, route and simulator state
 * stay in statics across tests in the JVM, so tests that set a route or a simulation undo it at
 * their end.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.radar.RadarMerger;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.SimulatorSetDialog;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The position sources chosen in the settings, each started from FIFActivity with data the test
 * makes: the built in GPS (Robolectric's location manager), a Bluetooth GPS (Robolectric's
 * Bluetooth shadows), the simulator (through its dialog), and a Stratux's GDL90 stream over UDP on
 * 127.0.0.1 (traffic for the radar, the ownship position). Fixes of a flown route switch its waypoint.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSourceJobsTest {

    static {
        // The startup's certificate probe is the app's own switch; no request leaves the test
        HttpHelper.removeTestSSL = true;
    }

    /**
     * The Robolectric application that gives the preferences, system services and permission
     * grants of every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
        // Both location permissions are granted before any start, as every source test reads a
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the app as a user does: the disclaimer agreed, the startup run to the trial check. */
    private static FIFActivity start() {
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        // The disclaimer is agreed before the startup runs, matching the order a user sees them
        // in.
        FIFActivityTest.runStartup(activity);
        return activity;
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Location speed is in m/s and altitude in metres; the built in GPS test expects 50 m/s as
        // 180 km/h.
        l.setSpeed(50f);
        l.setBearing(90f);
        l.setAltitude(1000);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void internalGpsPositionReachesNavigationState() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        FIFActivity activity = start();

        shadowOf(lm).simulateLocation(fix(49.5, 17.25));
        // Polls until the fix is processed; the check is above 49 so that an earlier test's
        // position does not pass it.
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude > 49);
        assertEquals(49.5f, NavigationState.currLatitude, 1e-4f);
        assertEquals(17.25f, NavigationState.currLongitude, 1e-4f);
        // 50 m/s times 3.6 is 180 km/h.
        assertEquals(50 * 3.6f, FIFActivity.getNavEngine(activity).gs_kmh, 1e-3f);
        assertFalse(PositionSource.isTimeInvalid());
    }

    @Test
    public void internalGpsFixesSwitchTheRouteWaypoint() throws Exception {
        // A route being flown when the app was closed (as RouteList stores a started route), in a
        // data folder the start keeps: W0 -> W1 to the north, W1 -> W2 to the east, flying to W1
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // nanoTime makes the folder new on every run, so no earlier database or route is reused.
        File root = new File(app.getCacheDir(), "route" + System.nanoTime());
        prefs.edit().putInt("LaunchCount", 1).putString(DataFolders.PATH_KEY, root.getPath())
                .putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT).commit();
        // The data folders are set up before the database opens, so the route is stored under
        // root.
        DataFolders.initDataFolders(app, prefs);
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(app, true));
        ArrayList<Waypoint> wpts = new ArrayList<>();
        wpts.add(waypoint("W0", 49.0, 17.0));
        wpts.add(waypoint("W1", 49.1, 17.0));
        wpts.add(waypoint("W2", 49.1, 17.2));
        assertTrue(db.insertRoute("", "TEST", 0, "", "", "", null, 0, false, "", 26f) >= 0);
        assertTrue(db.insertRouteWaypoints("", "TEST", wpts));
        db.close();
        // Stores TEST as active with waypoint index 1, that is W1, since W0 is at index 0.
        RouteOpener.saveRoutePrefs(app, "", "TEST", RouteOpener.ACTIVE, 1);

        FIFActivity activity = start();
        assertTrue(RouteOpener.isActive());
        assertEquals(1, RouteOpener.getActiveWpt());
        // Flying north up to W1, then east on the next leg
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both fixes are south of W1 at 49.1: 0.006 and 0.003 degrees, about 670 m and 330 m, so
        // the waypoint must stay W1.
        for (double lat : new double[]{49.094, 49.097}) {
            Location north = fix(lat, 17.0);
            north.setBearing(0f);
            shadowOf(lm).simulateLocation(north);
            // Each fix is waited for before the next is sent, so they are processed in order.
            ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - lat) < 1e-4);
        }
        assertEquals(1, RouteOpener.getActiveWpt());
        // Just north of W1 and slightly east, on the way to W2, which makes the active waypoint 2.
        shadowOf(lm).simulateLocation(fix(49.1015, 17.003));
        // Polled on longitude because this fix is the only one east of 17.002.
        ScreenTestSupport.waitUntil(() -> NavigationState.currLongitude > 17.002f);
        assertEquals(2, RouteOpener.getActiveWpt());
        // The route state is static: the next tests begin without a route
        FIFActivity.getNavEngine(activity).routeNavEngine.clearRoute();
    }

    private static Waypoint waypoint(String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        w.source = 2;
        return w;
    }

    @Test
    public void bluetoothGpsPositionReachesNavigationState() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A paired device whose name matches the stored BluetoothDeviceName, so the start connects
        // to it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("GPS Mouse");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // As the Bluetooth GPS settings page stores it: the source and the paired device's name
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(ExternalData.BLUETOOTH_SOURCE_KEY, ExternalData.BLUETOOTH_NMEA)
                .putString("BluetoothDeviceName", "GPS Mouse").commit();
        // Robolectric hands every RFCOMM connection the same socket: the test feeds its input
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ExternalData.DEFAULT_SPP_UUID);
        OutputStream gps = shadowOf(socket).getInputStreamFeeder();

        // The NMEA broadcast to this machine, as its settings page stores it
        java.net.DatagramSocket in = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
        // A 5 s timeout makes receive fail instead of blocking forever if nothing is broadcast.
        in.setSoTimeout(5000);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("broadcastNmeaUdp", true)
                .putString("broadcastNmeaUdpAddress", "127.0.0.1").putString("broadcastNmeaUdpPort", String.valueOf(in.getLocalPort())).commit();
        // Started after the socket feeder and the broadcast settings exist, so the start finds
        // both.
        start();
        assertEquals(1, PositionSource.getSourceType());
        String nmea = "$GPGSA,A,3,01,20,19,13,,,,,,,,,40.4,2.4,3.2*0A\r\n"
                + "$GPGGA,144940.3,5050.3540,N,00545.3390,E,1,7,1.5,116.0,M,47.5,M,,*6B\r\n"
                + "$GPRMC,144940.3,A,5050.3540,N,00545.3390,E,010.0,353.3,101126,000.3,W*77\r\n";
        // Written as one block of three sentences after start, so the app's reader is already
        // connected.
        gps.write(nmea.getBytes(StandardCharsets.US_ASCII));
        gps.flush();
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude > 50);
        // NMEA gives degrees and minutes: 5050.3540 is 50 degrees plus 50.354 minutes, about
        // 50.8392 degrees.
        assertEquals(50 + 50.354 / 60, NavigationState.currLatitude, 1e-4);
        assertEquals(5 + 45.339 / 60, NavigationState.currLongitude, 1e-4);
        // The broadcast GSA carries the numbers of the satellites the GPS used
        java.net.DatagramPacket p = new java.net.DatagramPacket(new byte[1024], 1024);
        // Blocks until the first datagram arrives or the 5 s timeout throws.
        in.receive(p);
        in.close();
        String sent = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
        assertTrue(sent, sent.contains("$GPGSA,A,3,01,20,19,13,,,,,,,,,"));
    }

    // A paired device whose name is not known (null) comes first: the GPS with the stored name is still found
    @Test
    public void bluetoothGpsIsFoundBesideANamelessPairedDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("GPS Mouse");
        // A LinkedHashSet keeps the order, so the device with no name is met first when the paired
        // devices are searched.
        shadowOf(adapter).setBondedDevices(new java.util.LinkedHashSet<>(java.util.Arrays.asList(
                ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"), device)));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(ExternalData.BLUETOOTH_SOURCE_KEY, ExternalData.BLUETOOTH_NMEA)
                .putString("BluetoothDeviceName", "GPS Mouse").commit();
        // The feeder exists before start, as the connection made at start gets this same socket.
        OutputStream gps = shadowOf(device.createRfcommSocketToServiceRecord(ExternalData.DEFAULT_SPP_UUID)).getInputStreamFeeder();
        start();
        gps.write(("$GPGGA,144940.3,5050.3540,N,00545.3390,E,1,7,1.5,116.0,M,47.5,M,,*6B\r\n"
                + "$GPRMC,144940.3,A,5050.3540,N,00545.3390,E,010.0,353.3,101126,000.3,W*77\r\n").getBytes(StandardCharsets.US_ASCII));
        gps.flush();
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude > 50);
        assertEquals(50 + 50.354 / 60, NavigationState.currLatitude, 1e-4);
    }

    @Test
    public void simulatorPositionReachesNavigationState() throws Exception {
        FIFActivity activity = start();
        activity.findViewById(R.id.fifMenuButton).performClick();
        // The latest dialog right after the menu button is the main menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's list fills at its first layout
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(menu.getWindow().getDecorView(), activity.getString(R.string.FIFActivity_fifMenuSimulator)));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof SimulatorSetDialog);
        ((EditText) dlg.findViewById(R.id.editSimLatitude)).setText("48.25");
        ((EditText) dlg.findViewById(R.id.editSimLongitude)).setText("16.5");
        ((EditText) dlg.findViewById(R.id.editaltitude)).setText("3000");
        ((EditText) dlg.findViewById(R.id.editspeed)).setText("100");
        ((EditText) dlg.findViewById(R.id.editvspeed)).setText("0");
        ((EditText) dlg.findViewById(R.id.editSimDirection)).setText("0");
        // Applies the entered position, altitude, speed and direction and starts the simulation.
        dlg.findViewById(R.id.setsimulator).performClick();

        assertTrue(PositionSource.isSimActive());
        // Allows 0.01 degrees, as the simulator flies north at the entered speed and the latitude
        // changes.
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 48.25f) < 0.01f);
        assertEquals(16.5f, NavigationState.currLongitude, 1e-3f);
        // Real fixes are left out while the simulator flies
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A real fix far away; the longitude check that follows must still see the simulator's
        // 16.5.
        shadowOf(lm).simulateLocation(fix(10, 10));
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude > 48);
        assertEquals(16.5f, NavigationState.currLongitude, 1e-3f);
        // Stops the simulation, whose state would otherwise carry on into later tests.
        FIFActivity.getLocationEngine(activity).stopSimulation();
    }

    /** Points the Stratux settings at this machine (as its settings page stores them); the phone is on its Wi-Fi */
    private int useStratux(boolean gps) throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on and connected to an SSID equal to the stored stratuxSSID.
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("stratux");
        shadowOf(wm).setConnectionInfo(info);
        int port;
        // A socket bound to port 0 gets a free port from the system; it is closed at once so the
        // app can bind that port itself.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(ExternalData.WIFI_SOURCE_KEY, ExternalData.WIFI_STRATUX)
                .putString("stratuxSSID", "stratux")
                .putString("stratuxAddress", "127.0.0.1")
                .putString("stratuxPort", String.valueOf(port))
                .putBoolean("GDL90.GPS", gps).commit();
        return port;
    }

    /** Sends the frames to 127.0.0.1:port every 200 ms (running the main looper) until done, at most 8 s */
    private static void sendUntil(int port, BooleanSupplier done, byte[]... frames) throws Exception {
        try (DatagramSocket out = new DatagramSocket()) {
            // At most 40 rounds of 200 ms, which is the 8 s; the frames are sent again each round
            // because datagrams sent before the app's socket is bound are lost without an error.
            for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
                for (byte[] f : frames)
                    out.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), port));
                // A condition that is always true, used to run the main looper once per round.
                ScreenTestSupport.waitUntil(() -> true);
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void stratuxTrafficReachesRadar() throws Exception {
        // GDL90.GPS off: the Stratux gives traffic only, not the position.
        int port = useStratux(false);
        FIFActivity activity = start();
        NavigationState nav = FIFActivity.getNavEngine(activity);

        // Message 20 is traffic; resent until the receive counter shows a first reception.
        sendUntil(port, () -> nav.exData.getReceiveCounter() > 0, report(20, 49.5, 17.25, 3500, 120, "OKABC12"));
        assertTrue("no traffic from the Stratux", nav.exData.getReceiveCounter() > 0);
        assertTrue(nav.exData.hasTrafficData(ExternalData.TRAFFIC));
        @SuppressWarnings("unchecked")
        List<RadarObject> radar = new RadarMerger(nav.internalRadar, nav.exData).getMergedObjects();
        assertEquals(1, radar.size());
        RadarObject target = radar.get(0);
        assertEquals("OKABC12", target.callSign);
        assertEquals(RadarObject.GDL90, target.source);
        assertEquals(49.5f, target.latitude, 1e-4f);
        assertEquals(17.25f, target.longitude, 1e-4f);
    }

    @Test
    public void gdl90OwnshipPositionReachesNavigationState() throws Exception {
        // GDL90.GPS on makes the Stratux the position source, as the next assertion checks.
        int port = useStratux(true);
        FIFActivity activity = start();
        assertEquals(ExternalData.WIFI_STRATUX, PositionSource.getSourceType());

        // Ownship geometric altitude (message 11, 5 ft steps: 3000 ft), then the ownship report (message 10)
        byte[] altitude = {0x7e, 11, 0x02, 0x58, 0x00, 0x0a, 0x11, 0x22, 0x7e};
        // Each round sends the altitude message before the ownship report.
        sendUntil(port, () -> NavigationState.currLatitude > 48, altitude, report(10, 48.75, 16.5, 3000, 100, "OKXYZ"));
        assertEquals(48.75f, NavigationState.currLatitude, 1e-4f);
        assertEquals(16.5f, NavigationState.currLongitude, 1e-4f);
        // 100 kt at 1.85166 km/h per knot is about 185.2 km/h, within 0.1.
        assertEquals(100 * 1.85166f, FIFActivity.getNavEngine(activity).gs_kmh, 0.1f);
    }

    // An Aeolus Sense compass pointing north (readings just below 360 and just above 0) reads north, not
    // south; the GPS timeout setting left empty does not stop the start
    @Test
    public void aeolusCompassNearNorthReadsNorth() throws Exception {
        int port;
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(ExternalData.WIFI_SOURCE_KEY, ExternalData.WIFI_AEOLUS_SENSE)
                .putString("AeolusSensePort", String.valueOf(port))
                .putString("milisecondsToDisableGPS", "").commit();
        NavigationState nav = FIFActivity.getNavEngine(start());
        // Ends once the value read for 122 is no longer -1000000f; both samples are sent each
        // round.
        sendUntil(port, () -> nav.exData.getValue(122) != -1000000f, compass(359f), compass(1f));
        float heading = nav.exData.getValue(122);
        // Accepts both sides of north; a plain mean of 359 and 1 would give 180 and fail.
        assertTrue("heading " + heading, heading < 2 || heading > 358);
    }

    /** An Aeolus Sense compass sample: id 72, payload flags 1, 0, 1, the heading and a time stamp */
    private static byte[] compass(float heading) {
        // 1 + 1 + 3 + 1 + 4 + 8 = 18 bytes, little endian: the heading float starts at offset 6,
        // the double 0 at offset 10.
        return java.nio.ByteBuffer.allocate(18).order(java.nio.ByteOrder.LITTLE_ENDIAN).put((byte) 72).put((byte) 3)
                .put(new byte[]{1, 0, 1}).put((byte) 1).putFloat(heading).putDouble(0).array();
    }

    /** A GDL90 ownship (10) or traffic (20) report framed by flag bytes */
    private static byte[] report(int id, double lat, double lon, int altFeet, int speedKt, String callSign) {
        // 32 bytes, with the 0x7e flag at index 0 and index 31 around the message.
        byte[] m = new byte[32];
        m[0] = 0x7e;
        m[1] = (byte) id;
        m[2] = 0x00;                                   // no alert, ADS-B ICAO address
        m[3] = 0x12; m[4] = 0x34; m[5] = 0x56;         // address
        // Latitude in bytes 6 to 8, longitude in bytes 9 to 11, each as 24 bits, high byte first.
        putCoordinate(m, 6, lat);
        putCoordinate(m, 9, lon);
        // 12 bits in 25 ft steps from minus 1000 ft: 3500 ft gives 4500 / 25 = 180, so m[12] = 11
        // and 4 goes in the high nibble of m[13].
        int alt = (altFeet + 1000) / 25;
        m[12] = (byte) (alt >> 4);
        m[13] = (byte) (((alt & 0x0f) << 4) | 0x08 | 0x01);   // airborne, true track
        m[14] = (byte) 0x88;
        // Speed in 12 bits: 120 kt puts 7 in m[15] and 8 shifted to the high nibble, 0x80, in
        // m[16].
        m[15] = (byte) (speedKt >> 4);
        m[16] = (byte) ((speedKt & 0x0f) << 4);
        m[17] = 0;
        m[18] = 64;                                    // track 90 degrees
        m[19] = 1;                                     // light aircraft
        // Padded with eight spaces and cut to 8 characters, so OKABC12 becomes OKABC12 and a
        // space, and longer names are truncated.
        byte[] cs = (callSign + "        ").substring(0, 8).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(cs, 0, m, 20, 8);
        m[28] = 0;
        m[29] = 0x11; m[30] = 0x22;                    // CRC (not checked)
        m[31] = 0x7e;
        return m;
    }

    private static void putCoordinate(byte[] m, int offset, double deg) {
        // Scales degrees to a 24 bit fraction of a full turn: 49.5 gives 49.5 × 16777215 / 360 =
        // 2306867.06, rounded to 2306867; negative degrees get 360 added first, which puts them in
        // the upper half of the range.
        int v = (int) Math.round((deg < 0 ? deg + 360 : deg) * 16777215 / 360);
        m[offset] = (byte) (v >> 16);
        m[offset + 1] = (byte) (v >> 8);
        m[offset + 2] = (byte) v;
    }
}
