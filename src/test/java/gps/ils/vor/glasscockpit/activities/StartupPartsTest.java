package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ChangeDataLocationDialog;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DisplayPrefsImportDialog;
import gps.ils.vor.glasscockpit.dialogs.GroupColorsUpgradeDialog;
import gps.ils.vor.glasscockpit.tools.AccessControl;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

/** The checks after the disclaimer, and settings files opened from another app. */
@RunWith(RobolectricTestRunner.class)
public class StartupPartsTest {

    static {
        HttpHelper.removeTestSSL = true;
    }

    @Before
    public void freshStart() {
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A new start (opened with this intent, or none), the disclaimer agreed: the app. */
    private static FIFActivity start(Intent intent) {
        // Each start clears the dialogs of the start before, so shownDialog finds only this
        // start's.
        RouteTripSupport.freshProcess();
        FIFActivity app = Robolectric.buildActivity(FIFActivity.class, intent).setup().get();
        FIFActivityTest.agreeDisclaimer();
        return app;
    }

    private static void click(View v) {
        // isShown needs the view and all its parents visible, as a tap by a user does.
        assertTrue("shown: " + v, v.isShown());
        assertTrue("enabled: " + v, v.isEnabled());
        v.performClick();
    }

    // An older install with its data in the shared folder: the move is offered until "do not show again";
    // the group colours upgrade follows at the next start, until a choice is made
    @Test
    public void startupOffersShowUntilTheirKeysSayDone() throws Exception {
        // a new install has nothing to move or upgrade: neither is offered
        start(null);
        assertNull(RouteTripSupport.shownDialog(ChangeDataLocationDialog.class));
        assertNull(RouteTripSupport.shownDialog(GroupColorsUpgradeDialog.class));

        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "GPS_ILS_VOR");
        shared.mkdirs();
        // A launch count of 5 marks an older install. Removing the done key lets the colours
        // upgrade be offered, and the user-defined path points at the shared folder.
        prefs().edit().putInt("LaunchCount", 5).remove("GroupColorsUpgradeDlgDone").putInt(DataFolders.PATH_TYPE_KEY, DataFolders.USER_DEFINED)
                .putString(DataFolders.PATH_KEY, shared.getPath()).commit();
        start(null);
        ChangeDataLocationDialog move = RouteTripSupport.shownDialog(ChangeDataLocationDialog.class);
        assertNotNull("the move of the data is offered", move);
        // Do not show again ends the move offer for later starts.
        click(move.findViewById(R.id.doNotShowItAgain));

        start(null);
        assertNull(RouteTripSupport.shownDialog(ChangeDataLocationDialog.class));
        GroupColorsUpgradeDialog colours = RouteTripSupport.shownDialog(GroupColorsUpgradeDialog.class);
        assertNotNull("the group colours upgrade is offered", colours);
        // A choice ends the upgrade offer.
        click(colours.findViewById(R.id.keepSettingsButton));

        start(null);
        assertNull(RouteTripSupport.shownDialog(ChangeDataLocationDialog.class));
        assertNull(RouteTripSupport.shownDialog(GroupColorsUpgradeDialog.class));
    }

    /** The app opened with a file of another app (a content uri), the file copied by the app. */
    private static FIFActivity openWith(String name, byte[] content) {
        Uri uri = Uri.parse("content://files.example/" + name);
        // The cursor answers every column with the file name, so the app's name query for the uri
        // gets this name.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return name; }
            @Override public void close() { }
        });
        // Each call registers a new stream, since a stream can be read only once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // resolved as Android resolves a file manager's VIEW (no component): through the manifest's filters
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream");
        java.util.List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity must take the VIEW, and it must be FIFActivity.
        assertEquals(1, found.size());
        assertEquals(FIFActivity.class.getName(), found.get(0).activityInfo.name);
        return start(view);
    }

    // Display settings (.dprefs) and a settings file (.prefs) opened from another app: each is imported as such
    @Test
    public void settingsFilesOpenedFromAnotherAppAreImported() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Both values are set before the two exports, so the files carry them. They are then
        // changed, so each import shows what it restores.
        prefs().edit().putBoolean("showallairspaces", true).putString("RouteWptLabel", "BACKUP").commit();
        CustomizeDisplayPrefs.backupDisplayPrefs(RuntimeEnvironment.getApplication(), new File(dir, "night.dprefs").getPath());
        FIFActivity.exportPreferences(RuntimeEnvironment.getApplication(), dir.getPath(), "trip.prefs", null);
        prefs().edit().putBoolean("showallairspaces", false).putString("RouteWptLabel", "CHANGED").commit();

        openWith("night.dprefs", Files.readAllBytes(new File(dir, "night.dprefs").toPath()));
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(DisplayPrefsImportDialog.class) != null);
        click(RouteTripSupport.shownDialog(DisplayPrefsImportDialog.class).findViewById(R.id.okButton));
        assertTrue(prefs().getBoolean("showallairspaces", false));
        // The display settings import leaves RouteWptLabel as it was.
        assertEquals("CHANGED", prefs().getString("RouteWptLabel", ""));

        FIFActivity app = openWith("trip.prefs", Files.readAllBytes(new File(dir, "trip.prefs").toPath()));
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ConfirmDialog.class) != null);
        click(RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK));
        // The full settings file brings back the value it was exported with.
        assertEquals("BACKUP", prefs().getString("RouteWptLabel", ""));
        assertTrue("the app starts again with them", app.isFinishing());
    }

    /** The settings of another install (its own new trial, these values) saved to a file: the install's own values follow. */
    private static byte[] otherInstallsSettings(SharedPreferences.Editor otherValues) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The other install's trial starts now with a launch count of 1, and the file carries
        // both.
        otherValues.putLong(AccessControl.TRIAL_FIRST_LAUNCH_KEY, System.currentTimeMillis()).putInt("LaunchCount", 1).commit();
        FIFActivity.exportPreferences(RuntimeEnvironment.getApplication(), dir.getPath(), "other.prefs", null);
        // Cleared, so this install starts with no values and the caller sets its own.
        prefs().edit().clear().commit();
        return Files.readAllBytes(new File(dir, "other.prefs").toPath());
    }

    /** The settings file opened from another app and confirmed; the app as it starts again. */
    private static FIFActivity openConfirmAndRestart(byte[] content) throws Exception {
        FIFActivity app = openWith("other.prefs", content);
        ScreenTestSupport.waitUntil(() -> RouteTripSupport.shownDialog(ConfirmDialog.class) != null);
        click(RouteTripSupport.shownDialog(ConfirmDialog.class).findViewById(R.id.buttonOK));
        assertTrue("the app starts again with them", app.isFinishing());
        FIFActivity again = start(null);
        FIFActivityTest.runStartup(again);
        return again;
    }

    // An expired trial (started 10 days ago) stays expired after a settings file is opened from another app
    @Test
    public void settingsFileFromAnotherAppKeepsTheExpiredTrial() throws Exception {
        byte[] file = otherInstallsSettings(prefs().edit());
        // 10 days in ms: 10 x 24 x 3600 x 1000 = 864,000,000.
        long started = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
        prefs().edit().putLong(AccessControl.TRIAL_FIRST_LAUNCH_KEY, started).commit();
        openConfirmAndRestart(file);
        // The file's first launch (now) must not replace the install's own.
        assertEquals("the trial's first launch is the install's own", started, prefs().getLong(AccessControl.TRIAL_FIRST_LAUNCH_KEY, 0));
    }

    // A settings file carrying a subscription level (as a subscriber's export does) leaves the app in trial
    @Test
    public void settingsFileWithSubscriptionLevelLeavesTheAppInTrial() throws Exception {
        // The file carries subscription level 1. After the import and restart there is still no
        // access and the trial dialog shows.
        FIFActivity app = openConfirmAndRestart(otherInstallsSettings(prefs().edit().putInt("BillingController.SubscriptionLevel", 1)));
        assertFalse(LicenceManager.hasAccess());
        assertNotNull(FIFActivity.getTrialDlg(app));
        assertTrue(FIFActivity.getTrialDlg(app).isShowing());
    }
}
