/*
 * Drives the app through its own screens to change where the aircraft position comes from. Each
 * test starts the cockpit activity and checks that a simulated location from the platform location
 * service reaches NavigationState. It then walks the preference pages by tapping rows and typing
 * into their dialogs, closes settings and hands their result back to the cockpit. The Wi-Fi test
 * sends NMEA datagrams to a free loopback port, and the Bluetooth test writes NMEA into the socket
 * of a bonded device. The settings helpers share the fif, settingsIntent and settings fields, so
 * openSettings runs before any row is tapped and closeSettings runs last.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The position source switched on the settings pages while the app runs: started with the built in
 * GPS, then NMEA over Wi-Fi (UDP on 127.0.0.1) or a paired Bluetooth GPS chosen on its page; back in
 * the cockpit the positions come from the chosen source.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSourceSwitchTest {

    static {
        // The startup's certificate probe is the app's own switch; no request leaves the test
        HttpHelper.removeTestSSL = true;
    }

    /**
     * Robolectric's application context: its shadow grants permissions, and its location and Wi-Fi
     * services are the ones the app reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FIFActivity fif;
    /**
     * Intent the cockpit started for the settings screen, kept by openSettings so closeSettings
     * can return the result against it.
     */
    private Intent settingsIntent;
    /**
     * Settings activity built from that intent; page() and every row helper look up the page
     * currently shown in it.
     */
    private EditPreferences settings;

    @Before
    public void freshStart() {
        // Set before each start so the cockpit shows its disclaimer, which each test then accepts
        // through FIFActivityTest.agreeDisclaimer.
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
        // Location permissions are granted up front so the built in GPS can deliver the simulated
        // location before any switch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The position and the Wi-Fi stream are static: the tests after this one start without them. */
    @After
    public void noPositionNorStream() {
        // Stops the external stream the test switched on (UDP listener or Bluetooth reader);
        // skipped when the test failed before the cockpit existed.
        if (fif != null) FIFActivity.getNavEngine(fif).exData.stop();
        // -1000000f is the value the Bluetooth test waits for once its stream ends, i.e. no
        // position; both coordinates go back to it.
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
    }

    @Test
    public void wifiNmeaChosenInTheSettingsGivesThePosition() throws Exception {
        // setup() runs the activity up to resume; the calls that follow get past the disclaimer,
        // the startup and the trial dialog in the order the app shows them.
        fif = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(fif);
        FIFActivity.getTrialDlg(fif).findViewById(R.id.trialButton).performClick();
        // Runs the main looper's queued tasks so the trial dialog's click is handled before
        // positions are checked.
        ShadowLooper.idleMainLooper();

        // The built in GPS gives the position
        assertEquals(0, PositionSource.getSourceType());
        // A location at 49.5 N 17.25 E; the wait compares within 1e-4 deg because currLatitude is
        // a float.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(49.5, 17.25));
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.5f) < 1e-4f);

        // The phone is on the NMEA box's Wi-Fi
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // The phone reports a Wi-Fi connection with SSID nmeabox, the same name typed below as the
        // source's network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("nmeabox");
        shadowOf(wm).setConnectionInfo(info);
        int port;
        // Port 0 lets the system pick a free UDP port; the socket closes at the end of the try,
        // leaving the port free for the app's listener.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }

        // Settings, external data sources, NMEA over Wi-Fi: switched on, its port and network
        openSettings();
        // Root page, then the external data sources page, then the Wi-Fi NMEA page: each key is
        // looked up on the page shown at that moment, so the order of the taps matters.
        openRootPage(R.string.prefs_t_ExternalDataSource);
        clickRow("externalSourceWiFiNmea");
        clickRow("useWiFiNmea");
        typeInto("wifiNmeaPort", String.valueOf(port));
        typeInto("wifiNmeaSSID", "nmeabox");
        // Leaving settings delivers their result to the cockpit, which then changes its position
        // source, as the next assert checks.
        closeSettings();

        assertEquals(ExternalData.WIFI_NMEA, PositionSource.getSourceType());
        // One GGA and one RMC sentence, each ending in CR LF: 5050.3540,N is degrees and minutes,
        // 50 + 50.354/60 = 50.8392 N, and 00545.3390,E is 5 + 45.339/60 = 5.7557 E, the values
        // asserted below.
        byte[] nmea = ("$GPGGA,144940.3,5050.3540,N,00545.3390,E,1,7,1.5,116.0,M,47.5,M,,*6B\r\n"
                + "$GPRMC,144940.3,A,5050.3540,N,00545.3390,E,010.0,353.3,101126,000.3,W*77\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        // The stream's listener opens its port a second after the start
        try (DatagramSocket out = new DatagramSocket()) {
            // Resends at most 40 times, 200 ms apart, because datagrams sent before the listener
            // binds are lost; the loop ends once latitude passes 50, above the built in GPS's
            // 49.5.
            for (int i = 0; i < 40 && NavigationState.currLatitude < 50; i++) {
                out.send(new DatagramPacket(nmea, nmea.length, InetAddress.getLoopbackAddress(), port));
                ScreenTestSupport.waitUntil(() -> true);
                Thread.sleep(200);
            }
        }
        // The 1e-4 deg tolerance covers the float stored in currLatitude.
        assertEquals(50 + 50.354 / 60, NavigationState.currLatitude, 1e-4);
        assertEquals(5 + 45.339 / 60, NavigationState.currLongitude, 1e-4);
    }

    @Test
    public void bluetoothGpsChosenInTheSettingsGivesThePosition() throws Exception {
        // A paired GPS mouse; Robolectric hands every RFCOMM connection the same socket: the test feeds its input
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        // Bluetooth permissions, an enabled adapter and one bonded device named GPS Mouse, the
        // device the settings list offers.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("GPS Mouse");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The feeder is an OutputStream whose bytes come out of the socket's input stream, so what
        // the test writes is what the app reads; it is taken before the cockpit starts.
        OutputStream gps = shadowOf(device.createRfcommSocketToServiceRecord(ExternalData.DEFAULT_SPP_UUID)).getInputStreamFeeder();

        fif = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(fif);
        FIFActivity.getTrialDlg(fif).findViewById(R.id.trialButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PositionSource.getSourceType());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix(49.5, 17.25));
        ScreenTestSupport.waitUntil(() -> Math.abs(NavigationState.currLatitude - 49.5f) < 1e-4f);

        // Settings, external data sources, Bluetooth GPS: switched on, the paired device picked from the list
        openSettings();
        openRootPage(R.string.prefs_t_ExternalDataSource);
        clickRow("externalSourceBluetoothGPS");
        clickRow("useBluetoothGPS");
        // bluetoothNameGPS opens a picker dialog, and its receiverName view opens a ListDialog of
        // devices.
        clickRow("bluetoothNameGPS");
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.receiverName).performClick();
        // Retried until the newest dialog is the device list and clickText has found and clicked
        // the GPS Mouse row.
        ScreenTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ListDialog
                && ScreenTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "GPS Mouse"));
        // OK on the picker, still the dialog taken before the list opened.
        picker.findViewById(R.id.buttonOK).performClick();
        closeSettings();

        assertEquals(ExternalData.BLUETOOTH_NMEA, PositionSource.getSourceType());
        // The same two sentences as the Wi-Fi test, written once and flushed so the bytes reach
        // the socket's input.
        gps.write(("$GPGGA,144940.3,5050.3540,N,00545.3390,E,1,7,1.5,116.0,M,47.5,M,,*6B\r\n"
                + "$GPRMC,144940.3,A,5050.3540,N,00545.3390,E,010.0,353.3,101126,000.3,W*77\r\n").getBytes(StandardCharsets.US_ASCII));
        gps.flush();
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude > 50);
        assertEquals(50 + 50.354 / 60, NavigationState.currLatitude, 1e-4);
        assertEquals(5 + 45.339 / 60, NavigationState.currLongitude, 1e-4);
        // The built in GPS no longer gives the position
        shadowOf(lm).simulateLocation(fix(10, 10));
        // A wait whose condition already holds, giving the simulated location time to be handled
        // before latitude is checked again.
        ScreenTestSupport.waitUntil(() -> true);
        assertEquals(50 + 50.354 / 60, NavigationState.currLatitude, 1e-4);
        // The GPS mouse switched off ends its stream: the position is shown lost
        gps.close();
        // Closing the feeder ends the socket's input stream; the wait passes only when latitude is
        // back at -1000000f.
        ScreenTestSupport.waitUntil(() -> NavigationState.currLatitude == -1000000f);
    }

    /**
     * Builds a GPS provider location at the given coordinates, stamped with the current time;
     * altitude, speed and accuracy stay unset.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    // ---------------------------------------------------------------------------------------------

    /** The app's menu button, then "Settings" in the menu it opens. */
    private void openSettings() {
        // The click is followed by idling the looper so the menu dialog is shown; getShownDialogs
        // keeps dismissed dialogs too, so only a ListDialog still showing counts as the menu.
        fif.findViewById(R.id.fifMenuButton).performClick();
        ShadowLooper.idleMainLooper();
        Dialog menu = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ListDialog && d.isShowing()) menu = d;
        assertNotNull("the menu is shown", menu);
        assertTrue(ScreenTestSupport.clickText(menu.getWindow().getDecorView(), fif.getString(R.string.FIFActivity_fifMenuSettings)));
        ShadowLooper.idleMainLooper();
        // The started activity is not launched by Robolectric: its intent is read from the
        // cockpit's shadow and the settings activity is built from it by hand.
        settingsIntent = shadowOf(fif).getNextStartedActivity();
        assertEquals(EditPreferences.class.getName(), settingsIntent.getComponent().getClassName());
        settings = Robolectric.buildActivity(EditPreferences.class, settingsIntent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Back until the settings screen closes; the app gets its result. */
    private void closeSettings() {
        // At most five back presses, one per nested page, stopping once the activity finishes; the
        // assert after the loop fails if five were not enough.
        for (int i = 0; i < 5 && !settings.isFinishing(); i++) {
            settings.getOnBackPressedDispatcher().onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settings.isFinishing());
        // Gives the cockpit the settings result code and data, as the system would for
        // settingsIntent.
        shadowOf(fif).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private PreferenceFragmentCompat page() {
        // The fragment in settings_container is the page shown now; opening a sub page replaces
        // it, so it is looked up again on every call.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Scrolls the page's list to the preference's row and taps the row. */
    private void tapRow(Preference pref) {
        RecyclerView list = page().getListView();
        // Adapter position of the preference's row; negative when the preference has no row on
        // this page.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(pref);
        assertTrue("row of " + pref.getTitle(), pos >= 0);
        // Scrolling only requests a layout. Measuring and laying out the list at its current size
        // binds the row so its view holder can be found; OR-ing a size with EXACTLY makes a
        // measure spec of that size.
        list.scrollToPosition(pos);
        list.measure(list.getWidth() | android.view.View.MeasureSpec.EXACTLY, list.getHeight() | android.view.View.MeasureSpec.EXACTLY);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("row of " + pref.getTitle() + " shown", row);
        // Clicks the row's view as a finger would, so the preference runs its own click handling.
        row.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the root page's row with this title. */
    private void openRootPage(int titleRes) {
        PreferenceFragmentCompat root = page();
        String title = settings.getString(titleRes);
        Preference target = null;
        // Scans only the root screen's direct children; if two rows share the title, the last one
        // wins.
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = root.getPreferenceScreen().getPreference(i);
            if (title.contentEquals(p.getTitle())) target = p;
        }
        assertNotNull(title, target);
        tapRow(target);
    }

    private void clickRow(String key) {
        // findPreference searches the page's whole preference tree by key; a missing key fails
        // with the key in the message.
        Preference pref = page().findPreference(key);
        assertNotNull(key + " on the page", pref);
        tapRow(pref);
    }

    /** Taps the row, types into the dialog's field and confirms. */
    private void typeInto(String key, String text) {
        clickRow(key);
        // PreferenceFragmentCompat shows its preference dialogs under this tag in its parent
        // fragment manager, so the dialog the row opened is found there.
        DialogFragment df = (DialogFragment) page().getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull("the row opens its dialog", df);
        AlertDialog dialog = (AlertDialog) df.getDialog();
        // android.R.id.edit is the text field of an edit text preference dialog; the positive
        // button stores the typed text in the preference.
        EditText edit = dialog.findViewById(android.R.id.edit);
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
