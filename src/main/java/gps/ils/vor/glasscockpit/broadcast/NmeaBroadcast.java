/*
 * Builds NMEA 0183 sentences (GSA, GGA, RMC, RMB) from an Android Location plus shared navigation
 * state, and sends them together as one UDP datagram. The constructor reads the enable flags, port
 * and destination from the default shared preferences once. shouldSendNmea gates sending.
 * sendNmeaUdp concatenates the enabled sentences, and each builder ends with an XOR checksum from
 * nmeaChecksum and CRLF. The destination is the configured IP address or, when that is empty, a
 * broadcast address derived from the Wi-Fi DHCP gateway. One GMT Calendar is reused by the time
 * and date formatting.
 */
package gps.ils.vor.glasscockpit.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import geo.NavItem;

import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class NmeaBroadcast {
    /**
     * Used when the port preference is unset or is not a number.
     */
    private static final int DEFAULT_UDP_PORT = 10110;
    /**
     * RMB origin and destination identifiers are cut to this many characters and then trimmed.
     */
    private static final int MAX_WPT_ID_LENGTH = 12;
    private static final String TALKERS_ID = "$GP";
    private Context context;
    private boolean sendFSI = true;
    private boolean sendGGA = true;
    private boolean sendGSA = true;
    private boolean sendRMB = false;
    private boolean sendRMC = true;
    private RouteOpener routeEngine = null;
    private boolean udpActive = false;
    private String udpSSID = "";
    private int udpPort = DEFAULT_UDP_PORT;
    /**
     * Empty selects the Wi-Fi broadcast address from getGatewayAddress instead of a fixed host.
     */
    private String udpAddress = "";
    /**
     * Reused by formatNmeaTime and the RMC date field; each use sets the time first, so no value
     * carries over between calls.
     */
    private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    public NmeaBroadcast(Context context, RouteOpener routeEngine) {
        this.context = context;
        this.routeEngine = routeEngine;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.udpSSID = preferences.getString("broadcastNmeaUdpSSID", "");
        this.udpActive = preferences.getBoolean("broadcastNmeaUdp", false);
        try {
            // The port is stored as a string preference; text that does not parse as an integer
            // falls back to DEFAULT_UDP_PORT.
            this.udpPort = Integer.valueOf(preferences.getString("broadcastNmeaUdpPort", String.valueOf(DEFAULT_UDP_PORT))).intValue();
        } catch (NumberFormatException e) {
            this.udpPort = DEFAULT_UDP_PORT;
        }
        this.udpAddress = preferences.getString("broadcastNmeaUdpAddress", "").trim();
        // A value that isIpAddress rejects is cleared, so a bad entry leads to broadcasting rather
        // than a host-name lookup.
        if (!AppUtils.isIpAddress(this.udpAddress)) {
            this.udpAddress = "";
        }
        this.sendGSA = preferences.getBoolean("broadcastNmeaGSA", true);
        this.sendGGA = preferences.getBoolean("broadcastNmeaGGA", true);
        this.sendRMC = preferences.getBoolean("broadcastNmeaRMC", true);
        this.sendRMB = preferences.getBoolean("broadcastNmeaRMB", false);
        this.sendFSI = preferences.getBoolean("broadcastNmeaFSI", true);
    }

    /**
     * Resolves the destination first, so a failed lookup skips the send. It then concatenates the
     * enabled sentences in GSA, GGA, RMC, RMB order; RMB also needs NavigationState.hasNav1. Any
     * exception is logged and swallowed.
     */
    public static void sendNmeaUdp(NmeaBroadcast nmeaBroadcast, Location location) {
        DatagramSocket datagramSocket = null;
        try {
            InetAddress address = nmeaBroadcast.udpAddress.isEmpty() ? getGatewayAddress(nmeaBroadcast.context) : InetAddress.getByName(nmeaBroadcast.udpAddress);
            // Each send opens a new socket, which is closed when the send finishes.
            datagramSocket = new DatagramSocket();
            String sentences = "";
            if (nmeaBroadcast.sendGSA) {
                sentences = "" + buildGsaSentence(location);
            }
            if (nmeaBroadcast.sendGGA) {
                sentences = sentences + nmeaBroadcast.buildGgaSentence(location);
            }
            if (nmeaBroadcast.sendRMC) {
                sentences = sentences + nmeaBroadcast.buildRmcSentence(location);
            }
            if (nmeaBroadcast.sendRMB && NavigationState.hasNav1()) {
                sentences = sentences + nmeaBroadcast.buildRmbSentence();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(sentences.length());
            sb.append("\n");
            sb.append(sentences);
            Log.d("AAA", sb.toString());
            // When every sentence is disabled or empty, nothing is sent, and the finally block
            // still closes the socket.
            if (!sentences.isEmpty()) {
                byte[] bytes = sentences.getBytes();
                // Keep the datagram within the safe UDP payload size
                if (bytes.length <= 508) {
                    DatagramPacket datagramPacket = new DatagramPacket(bytes, bytes.length, address, nmeaBroadcast.udpPort);
                    datagramSocket.send(datagramPacket);
                }
                return;
            }
        } catch (Exception e) {
            Log.e("AAA", "UDP error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    /**
     * True only when UDP output is enabled and at least one sentence flag is set.
     */
    public static boolean shouldSendNmea(NmeaBroadcast nmeaBroadcast) {
        return nmeaBroadcast.udpActive && (nmeaBroadcast.sendGGA || nmeaBroadcast.sendRMB || nmeaBroadcast.sendRMC || nmeaBroadcast.sendGSA || nmeaBroadcast.sendFSI);
    }

    /**
     * XORs every character after an optional leading '$' up to the first '*' (char 42), or to the
     * end, and returns uppercase hex. For body "AB", 0x41 ^ 0x42 = 0x03 gives "03"; single digits
     * are zero-padded.
     */
    public static String nmeaChecksum(String sentence) {
        String body = sentence.startsWith("$") ? sentence.substring(1, sentence.length()) : sentence;
        int indexOf = body.indexOf(42);
        if (indexOf == -1) {
            indexOf = body.length();
        }
        int checksum = 0;
        for (int i = 0; i < indexOf; i++) {
            checksum ^= body.charAt(i);
        }
        String hexString = Integer.toHexString(checksum);
        if (hexString.length() == 1) {
            hexString = "0".concat(hexString);
        }
        return hexString.toUpperCase();
    }

    // Broadcast address of the Wi-Fi network, derived from the DHCP gateway
    public static InetAddress getGatewayAddress(Context context) throws UnknownHostException {
        // The loop takes the low byte as the first octet and copies three bytes; the last octet is
        // 255 (byte -1). A gateway int of 0x0101A8C0 yields 192, 168, 1 and so 192.168.1.255.
        int gateway = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().gateway;
        byte[] addressBytes = new byte[4];
        for (int i = 0; i < 3; i += 1) {
            addressBytes[i] = (byte) ((gateway >> (i * 8)) & 255);
        }
        addressBytes[3] = -1;
        return InetAddress.getByAddress(addressBytes);
    }

    /**
     * The mode field is 3 when the fix has altitude, else 2. The three DOP slots carry accuracies
     * in metres: the last two hold horizontal and vertical accuracy, and the first holds their
     * root-sum-square, so 3.0 and 4.0 give 5.0. A missing value leaves its field empty.
     */
    public static String buildGsaSentence(Location location) {
        StringBuilder sb = new StringBuilder();
        sb.append("$GPGSA,A,");
        sb.append(location.hasAltitude() ? "3" : "2");
        sb.append(",");
        sb.append(NavigationState.getSatellitePrnList());
        sb.append(",");
        String horizontal = "";
        float accuracy = NavigationState.NONE_FVALUE;
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
            horizontal = String.format(Locale.ROOT, "%.1f", Float.valueOf(accuracy));
        }
        String vertical = "";
        float altitudeAccuracy = NavigationState.NONE_FVALUE;
        // Vertical accuracy is read only on UPSIDE_DOWN_CAKE or later; earlier devices leave the
        // last two DOP-slot values blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ApiCompat.hasMslAccuracy(location)) {
            altitudeAccuracy = ApiCompat.getMslAltitudeAccuracy(location);
            vertical = String.format(Locale.ROOT, "%.1f", Float.valueOf(altitudeAccuracy));
        }
        sb.append(accuracy != NavigationState.NONE_FVALUE && altitudeAccuracy != NavigationState.NONE_FVALUE
                ? String.format(Locale.ROOT, "%.1f", Float.valueOf((float) Math.sqrt(altitudeAccuracy * altitudeAccuracy + accuracy * accuracy))) : "");
        sb.append(",");
        sb.append(horizontal);
        sb.append(",");
        sb.append(vertical);
        sb.append("*");
        String sentence = sb.toString();
        return sentence + nmeaChecksum(sentence) + "\r\n";
    }

    /**
     * Converts decimal degrees to ddmm.mmmm plus a hemisphere field: 48.5 gives "4830.0000,N" and
     * -33.25 gives "3315.0000,S". The sign is removed before the int cast, so degrees and minutes
     * are computed from the absolute value.
     */
    public static String formatLatitude(double latitude) {
        String hemisphere;
        if (latitude >= 0.0) {
            hemisphere = "N";
        } else {
            latitude = -latitude;
            hemisphere = "S";
        }
        int degrees = (int) latitude;
        double minutes = (latitude - degrees) * 60.0;
        return String.format(Locale.ROOT, "%02d%07.4f", Integer.valueOf(degrees), Double.valueOf(minutes)) + "," + hemisphere;
    }

    /**
     * Works like formatLatitude, with three degree digits and E/W; -122.75 gives "12245.0000,W".
     */
    public static String formatLongitude(double longitude) {
        String hemisphere;
        if (longitude >= 0.0) {
            hemisphere = "E";
        } else {
            longitude = -longitude;
            hemisphere = "W";
        }
        int degrees = (int) longitude;
        double minutes = (longitude - degrees) * 60.0;
        return String.format(Locale.ROOT, "%03d%07.4f", Integer.valueOf(degrees), Double.valueOf(minutes)) + "," + hemisphere;
    }

    /**
     * Fix quality is 8 while the simulator runs, else 1. The satellite count is capped at 12 and
     * forced to 00 in simulation. The HDOP slot carries accuracy capped at 99.9, or 99.0 when
     * unknown. A missing altitude leaves an empty field before its M unit.
     */
    public final String buildGgaSentence(Location location) {
        StringBuilder sb = new StringBuilder();
        sb.append("$GPGGA,");
        sb.append(formatNmeaTime(location.getTime()));
        sb.append(",");
        sb.append(formatLatitude(location.getLatitude()));
        sb.append(",");
        sb.append(formatLongitude(location.getLongitude()));
        sb.append(",");
        sb.append(PositionSource.isSimActive() ? "8" : "1");
        sb.append(",");
        sb.append(PositionSource.isSimActive() ? "00" : String.format(Locale.ROOT, "%02d", Integer.valueOf(Math.min(CockpitDisplayRenderer.getSatellitesNum(), 12))));
        sb.append(",");
        sb.append(String.format(Locale.ROOT, "%.1f", Float.valueOf(location.hasAccuracy() ? Math.min(location.getAccuracy(), 99.9f) : 99.0f)));
        sb.append(",");
        float gpsAltitude = AirDataHelper.getGpsAltitude(1);
        sb.append(gpsAltitude != NavigationState.NONE_FVALUE ? String.format(Locale.ROOT, "%.1f", Float.valueOf(gpsAltitude)) + ",M" : ",M");
        sb.append(",0.0,M,,");
        sb.append("0000");
        sb.append("*");
        String sentence = sb.toString();
        return sentence + nmeaChecksum(sentence) + "\r\n";
    }

    /**
     * Returns an empty string, which then adds nothing to the datagram, when nav1 is invalid or
     * either coordinate equals NONE_FVALUE.
     */
    public final String buildRmbSentence() {
        NavItem navItem = NavigationState.nav1;
        String empty = "";
        if (!navItem.isValid()) {
            return empty;
        }
        float latitude = (float) navItem.latitude;
        float longitude = (float) navItem.longitude;
        if (latitude == NavigationState.NONE_FVALUE || longitude == NavigationState.NONE_FVALUE) {
            return empty;
        }
        StringBuilder sb = new StringBuilder("$GPRMB,A,");
        float xtk = NavigationState.xtk_nm;
        String xtkField;
        // Without cross-track data, the extra comma leaves both the distance and L/R fields empty.
        // With a distance but no side, only L/R is empty. A negative xtkPos gives L; anything else
        // gives R.
        if (xtk == NavigationState.NONE_FVALUE) {
            xtkField = ",";
        } else {
            Log.d("AAA", "XTK = " + String.format("%.2f", Float.valueOf(xtk)) + ", Pos = " + NavigationState.xtkPos);
            xtkField = String.format(Locale.ROOT, "%.3f", Float.valueOf(xtk)).concat(",");
            float xtkPos = NavigationState.xtkPos;
            if (xtkPos != NavigationState.NONE_FVALUE) {
                xtkField = xtkField + (xtkPos < 0.0f ? "L" : "R");
            }
        }
        sb.append(xtkField);
        sb.append(",");
        String originId = "";
        // The origin is the waypoint before the active one. An unnamed origin falls back to its
        // two-digit index, so active waypoint 3 gives "02".
        if (RouteOpener.isRouteRunning()) {
            int originIndex = RouteOpener.getActiveWpt() - 1;
            Waypoint waypoint = this.routeEngine.getWpt(originIndex);
            if (waypoint != null) {
                String name = waypoint.navItem.name;
                if (AppUtils.isNullOrEmpty(name)) {
                    name = String.format(Locale.ROOT, "%02d", Integer.valueOf(originIndex));
                }
                originId = name.length() <= MAX_WPT_ID_LENGTH ? name.trim() : name.substring(0, MAX_WPT_ID_LENGTH).trim();
            }
        }
        sb.append(originId);
        sb.append(",");
        NavItem destination = NavigationState.nav1;
        String destinationId;
        // The destination is nav1's name, else the active route index, else empty.
        if (NavigationState.hasNav1() && destination != null) {
            if (!AppUtils.isNullOrEmpty(destination.name)) {
                String name = destination.name;
                destinationId = (name.length() > MAX_WPT_ID_LENGTH ? name.substring(0, MAX_WPT_ID_LENGTH) : name).trim();
            } else if (RouteOpener.isActive()) {
                destinationId = String.format(Locale.ROOT, "%02d", Integer.valueOf(RouteOpener.getActiveWpt()));
            } else {
                destinationId = "";
            }
        } else {
            destinationId = empty;
        }
        sb.append(destinationId);
        sb.append(",");
        sb.append(formatLatitude(latitude));
        sb.append(",");
        sb.append(formatLongitude(longitude));
        sb.append(",");
        float dme = NavigationState.dme1_nm;
        sb.append(dme != NavigationState.NONE_FVALUE ? String.format(Locale.ROOT, "%.3f", Float.valueOf(dme)) : empty);
        sb.append(",");
        float bearing = NavigationState.brg1_true;
        sb.append(bearing != NavigationState.NONE_FVALUE ? String.format(Locale.ROOT, "%.1f", Float.valueOf(bearing)) : empty);
        sb.append(",");
        // The velocity field is filled from ground speed. The arrival flag after it is always V,
        // and the mode is S while simulating, A otherwise.
        float groundSpeed = NavigationState.gs_kt;
        sb.append(groundSpeed != NavigationState.NONE_FVALUE ? String.format(Locale.ROOT, "%.3f", Float.valueOf(groundSpeed)) : empty);
        sb.append(",V,");
        sb.append(PositionSource.isSimActive() ? "S" : "A");
        sb.append("*");
        String sentence = sb.toString();
        String result = sentence + nmeaChecksum(sentence) + "\r\n";
        Log.i("AAA", "RMB OK");
        return result;
    }

    /**
     * Status is always A. Speed in knots has three decimals and true track has one; either field
     * is empty when unknown.
     */
    public final String buildRmcSentence(Location location) {
        StringBuilder sb = new StringBuilder("$GPRMC,");
        sb.append(formatNmeaTime(location.getTime()));
        sb.append(",A,");
        sb.append(formatLatitude(location.getLatitude()));
        sb.append(",");
        sb.append(formatLongitude(location.getLongitude()));
        sb.append(",");
        float groundSpeed = NavigationState.gs_kt;
        sb.append(groundSpeed != NavigationState.NONE_FVALUE ? String.format(Locale.ROOT, "%.3f", Float.valueOf(groundSpeed)) : "");
        sb.append(",");
        float track = NavigationState.trk_true;
        sb.append(track != NavigationState.NONE_FVALUE ? String.format(Locale.ROOT, "%.1f", Float.valueOf(track)) : "");
        sb.append(",");
        // Calendar fields 5, 2 and 1 give day, zero-based month plus one, and year modulo 100,
        // producing ddmmyy in GMT.
        this.calendar.setTimeInMillis(location.getTime());
        sb.append(String.format(Locale.ROOT, "%02d%02d%02d", new Object[]{Integer.valueOf(this.calendar.get(5)), Integer.valueOf(this.calendar.get(2) + 1), Integer.valueOf(this.calendar.get(1) % 100)}));
        sb.append(",");
        // The declination at the fix is written unsigned, with E for zero or positive values and W
        // for negative, so -3.2 gives "3.2,W".
        float magneticDeclination = NavItem.magneticDeclination(location.getLatitude(), location.getLongitude());
        sb.append(magneticDeclination >= 0.0f ? String.format(Locale.ROOT, "%.1f", Float.valueOf(magneticDeclination)) + ",E" : String.format(Locale.ROOT, "%.1f", Float.valueOf(-magneticDeclination)) + ",W");
        sb.append(",");
        // Both trailing mode fields are S while simulating and A otherwise.
        sb.append(PositionSource.isSimActive() ? "S" : "A");
        sb.append(",");
        sb.append(PositionSource.isSimActive() ? "S" : "A");
        sb.append("*");
        String sentence = sb.toString();
        return sentence + nmeaChecksum(sentence) + "\r\n";
    }

    /**
     * Formats hhmmss.ss in GMT from calendar fields 11 to 14. 12:34:56.789 gives "123456.78",
     * because the milliseconds are truncated to hundredths.
     */
    public final String formatNmeaTime(long time) {
        this.calendar.setTimeInMillis(time);
        int hundredths = this.calendar.get(14) / 10;
        if (hundredths > 99 || hundredths < 0) {
            hundredths = 0;
        }
        return String.format(Locale.ROOT, "%02d%02d%02d.%02d", new Object[]{Integer.valueOf(this.calendar.get(11)), Integer.valueOf(this.calendar.get(12)), Integer.valueOf(this.calendar.get(13)), Integer.valueOf(hundredths)});
    }
}
