package gps.ils.vor.glasscockpit.activities;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.clickText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DataBackupDialog;

/** Settings, Backup and restore: the settings written to a file, changed, then restored from the file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PreferencesBackupRestoreTest {

    /** Opens Settings from the main menu, its Backup and restore page, and clicks the entry; the result goes back to the cockpit. */
    private static void runBackupPageEntry(FIFActivity fif, int entryRes) throws Exception {
        // The settings screen opens for a result; the result goes back to the cockpit by hand at
        // the end, because Robolectric does not deliver it on its own.
        EditPreferences settings = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuSettings, EditPreferences.class);
        String page = settings.getString(R.string.prefs_t_backupRestore);
        // the page is at the end of the list: scrolled to, as a user swipes
        androidx.recyclerview.widget.RecyclerView list = findList(settings.getWindow().getDecorView());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForText(settings, page);
        assertTrue(clickText(settings.getWindow().getDecorView(), page));
        String entry = settings.getString(entryRes);
        waitForText(settings, entry);
        assertTrue(clickText(settings.getWindow().getDecorView(), entry));
        // The entry itself finishes the settings screen; if the entry has no effect, the test
        // stops here rather than later.
        assertTrue(settings.isFinishing());
        // The result reaches FIFActivity only through receiveResult, with the intent the main menu
        // started.
        shadowOf(fif).receiveResult(RouteTripSupport.lastStarted, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }

    /**
     * Returns the first RecyclerView found, depth first, or null when the tree has none.
     */
    private static androidx.recyclerview.widget.RecyclerView findList(android.view.View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void backupWrittenAndRestoredBringsTheSettingsBack() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fif);
        // commit() writes at once, so the value is stored before the backup reads the settings.
        prefs.edit().putString("RouteWptLabel", "BACKUP").commit();

        // Backup: the file name is asked, the settings are written to the data folder
        runBackupPageEntry(fif, R.string.prefs_k_backupPreferences);
        ConfirmDialog name = RouteTripSupport.shownDialog(ConfirmDialog.class);
        assertNotNull("the file name is asked", name);
        ((EditText) name.findViewById(R.id.editText)).setText("trip.prefs");
        name.findViewById(R.id.buttonOK).performClick();
        assertTrue(new File(DataFolders.getDataRoot(), "trip.prefs").exists());

        // A value different from the backup: only a real restore brings "BACKUP" back.
        prefs.edit().putString("RouteWptLabel", "CHANGED").commit();

        // Restore: the backup files are listed; one is deleted by its Delete and Confirm taps, the chosen one is
        // read back and the app starts again
        java.nio.file.Files.copy(new File(DataFolders.getDataRoot(), "trip.prefs").toPath(), new File(DataFolders.getDataRoot(), "old.prefs").toPath());
        runBackupPageEntry(fif, R.string.prefs_k_restorePreferences);
        // The row's first icon takes both taps, Delete and then Confirm. The row is looked up
        // again after the looper runs, since the list may be drawn anew between the taps.
        for (int tap = 0; tap < 2; tap++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.view.View row = AirspaceNotamMetarSteps.findText(RouteTripSupport.shownDialog(gps.ils.vor.glasscockpit.dialogs.ListDialog.class)
                    .getWindow().getDecorView(), "old.prefs");
            // The text's row two levels up holds the row's icons.
            android.view.View delete = ((android.view.View) row.getParent().getParent()).findViewById(R.id.submenuIcon0);
            // A width above zero means the icon is laid out, not only set visible.
            assertTrue("Delete shown", delete.isShown() && delete.getWidth() > 0);
            delete.performClick();
        }
        assertFalse(new File(DataFolders.getDataRoot(), "old.prefs").exists());
        RouteTripSupport.clickMenuItem("trip.prefs");
        assertEquals("BACKUP", prefs.getString("RouteWptLabel", ""));
        // The restore finishes the cockpit and starts it again, so that the restored settings take
        // effect.
        assertTrue(fif.isFinishing());
        assertEquals(FIFActivity.class.getName(), shadowOf(fif).getNextStartedActivity().getComponent().getClassName());
    }

    // Backup to Google Drive: the chosen data lead to the sign-in request; its cancel (no sign-in
    // service here) is told as the sign-in error
    @Test
    public void googleDriveBackupRequestsSignIn() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        runBackupPageEntry(fif, R.string.prefs_k_googleDriveDataBackup);
        DataBackupDialog data = RouteTripSupport.shownDialog(DataBackupDialog.class);
        assertNotNull("the data to back up are asked", data);
        ((android.widget.CheckBox) data.findViewById(R.id.logbook)).setChecked(true);
        data.findViewById(R.id.okButton).performClick();
        // The sign-in is started for a result, under the cockpit's request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(fif).getNextStartedActivityForResult();
        assertNotNull("sign-in is requested", signIn);
        assertEquals(FIFActivity.GOOGLE_DRIVE_SIGN_IN, signIn.requestCode);
        shadowOf(fif).receiveResult(signIn.intent, android.app.Activity.RESULT_CANCELED, null);
        // The message is built as the app shows it: the sign-in error, a comma, the error label,
        // then the code 2 for this cancel.
        String error = fif.getString(R.string.GoogleDrive_AccountSignInError) + ", " + fif.getString(R.string.FIFActivity_ErrorCode) + " 2";
        ScreenTestSupport.waitUntil(() -> AirspaceNotamMetarSteps.dialogTexts().contains(error));
    }
}
