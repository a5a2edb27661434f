package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.AirspaceListItem;
import gps.ils.vor.glasscockpit.dialogs.InfoDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDialog;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/** The airspace types of the warnings page decide which airspaces around the position are warned of. */
@RunWith(RobolectricTestRunner.class)
public class AirspaceWarningFilterTest {

    /**
     * The position fields are static and outlive this test. They are set back to the value used
     * here for no position, so the next test does not start beside these zones.
     */
    @After
    public void noPosition() {
        NavigationState.currLatitude = -1000000f;
        NavigationState.currLongitude = -1000000f;
    }

    // Class A switched off on the warnings page, class B left on: flying towards both, only the class B zone is warned of
    @Test
    public void typeSwitchedOffOnTheWarningsPageIsNotWarnedOf() throws Exception {
        // a new process starts with no info dialog open (an earlier test of this JVM may have left one)
        InfoDialogManager.resetDialogOpened();
        Context app = RuntimeEnvironment.getApplication();
        // The simulated fixes below reach the app only with the location permission granted and
        // the GPS provider enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FIFActivity fif = RouteTripSupport.startApp();
        FIFActivity.getTrialDlg(fif).findViewById(R.id.trialButton).performClick();
        ShadowLooper.idleMainLooper();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        // Both zones have the same shape and limits. They differ only in class, which is what the
        // filter acts on.
        assertTrue(db.insertAirspace(zone("SILENT A ZONE", 1), true));
        assertTrue(db.insertAirspace(zone("WARNED B ZONE", 2), true));
        db.close();

        // Settings, warnings page, airspace types to warn of: class A unticked, OK
        Intent settingsIntent = AirspaceNotamMetarSteps.openFromMainMenu(fif, R.string.FIFActivity_fifMenuSettings);
        EditPreferences settings = Robolectric.buildActivity(EditPreferences.class, settingsIntent).setup().get();
        Preference page = null;
        PreferenceGroup root = page(settings).getPreferenceScreen();
        // The warnings page is found among the root's rows by its title.
        for (int i = 0; i < root.getPreferenceCount(); i++)
            if (settings.getString(R.string.prefs_t_warningsSettings).contentEquals(root.getPreference(i).getTitle()))
                page = root.getPreference(i);
        tapRow(settings, page);
        tapRow(settings, page(settings).findPreference("airspaceWarningTypesDlg"));
        AirspaceFilterDialog filter = AirspaceNotamMetarSteps.showingDialog(AirspaceFilterDialog.class);
        TextView classA = AirspaceNotamMetarSteps.findText(filter.getWindow().getDecorView(), AirspaceItem.getClassName(1));
        // On failure the message lists the dialog's texts, so it shows what the filter offered in
        // place of class A.
        assertNotNull(AirspaceNotamMetarSteps.dialogTexts(), classA);
        ((android.view.View) classA.getParent()).findViewById(R.id.check).performClick();
        filter.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        // Each back press leaves one level of the settings. Five is only a bound, so a page that
        // never finishes cannot loop forever.
        for (int i = 0; i < 5 && !settings.isFinishing(); i++) {
            settings.getOnBackPressedDispatcher().onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // Robolectric does not pass the settings' result back on its own. It is handed to the main
        // activity here, so the activity reads the changed types.
        shadowOf(fif).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // GPS fixes south of both zones, flying north at 180 km/h: the class B zone is warned of, and no
        // other airspace warning waits behind it
        ScreenTestSupport.waitUntil(() -> {
            // Each round moves the clock on 4 s and stamps the fix with that time, so the fixes
            // come 4 s apart.
            ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(4));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(50.0);   // 1 km south of the zones
            fix.setLongitude(14.0);
            // 300 m is about 980 ft, inside the zones' band from the ground to 5000 ft.
            fix.setAltitude(300);
            fix.setAccuracy(5f);
            // 50 m/s is 180 km/h. Due north (bearing 0), the 1.1 km to the zones' south edge take
            // about 22 s, some six rounds.
            fix.setSpeed(50f);
            fix.setBearing(0f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(fix);
            // The wait also needs an empty queue of airspace warnings. Otherwise the class A check
            // below could pass while that warning still waits behind the shown one.
            return warned().contains("WARNED B ZONE") && !queuedWarning();
        });
        assertFalse(warned().contains("SILENT A ZONE"));
    }

    /** A zone of the class 1 to 5 km north of 50 N 14 E, from the ground to 5000 ft. */
    private static AirspaceItem zone(String name, int zoneClass) {
        AirspaceItem a = new AirspaceItem();
        a.name = name;
        a.code = a.vhfCode = a.squawk = "";
        a.countryCode = "LK";
        a.type = 2;
        a.airspaceClass = zoneClass;
        a.bottomType = a.topType = AirspaceItem.MSL;
        a.top = 5000f;
        a.coordsList = new ArrayList<>();
        // Latitudes 50.01 to 50.05 lie about 1.1 to 5.6 km north of 50 N. Longitudes 13.95 to
        // 14.05 put 14 E in the middle, under the fixes' track.
        for (float[] p : new float[][] {{50.01f, 13.95f}, {50.05f, 13.95f}, {50.05f, 14.05f}, {50.01f, 14.05f}})
            a.coordsList.add(new gps.ils.vor.glasscockpit.tools.Coordinate(p[0], p[1]));
        return a;
    }

    /** Names of the airspaces that the shown warnings told of. */
    private static String warned() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof InfoDialog && d.findViewById(R.id.name) != null)
                sb.append(((TextView) d.findViewById(R.id.name)).getText()).append('\n');
        return sb.toString();
    }

    /** An airspace warning still waits to be shown. */
    private static boolean queuedWarning() {
        // The queue is iterated under its own lock, so the loop does not overlap other code
        // holding that lock.
        synchronized (InfoDialogManager.getQueue()) {
            for (Object o : InfoDialogManager.getQueue())
                if (o instanceof AirspaceListItem)
                    return true;
        }
        return false;
    }

    private static PreferenceFragmentCompat page(EditPreferences settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Scrolls the page's list to the preference's row and taps it. */
    private static void tapRow(EditPreferences settings, Preference pref) {
        RecyclerView list = page(settings).getListView();
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(pref);
        // scrollToPosition takes effect only at the next layout. The list is measured and laid out
        // at once, or the row's view holder may still be missing below.
        list.scrollToPosition(pos);
        // OR-ing the size with EXACTLY builds the measure spec directly. This holds while the size
        // fits below the mode bits.
        list.measure(list.getWidth() | android.view.View.MeasureSpec.EXACTLY, list.getHeight() | android.view.View.MeasureSpec.EXACTLY);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
