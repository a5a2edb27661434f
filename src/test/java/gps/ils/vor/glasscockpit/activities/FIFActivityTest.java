package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DisclaimerDialog;
import gps.ils.vor.glasscockpit.opengl.GeoMap;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.InfoChecker;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Statics of FIFActivity outlast a test, so each test sets the flags it relies on again.
 */
@RunWith(RobolectricTestRunner.class)
public class FIFActivityTest {

    static {
        // The startup's certificate probe is the app's own switch; no request leaves the test
        HttpHelper.removeTestSSL = true;
    }

    /** Each start begins as a fresh process would: the disclaimer is still to be answered. */
    @Before
    public void freshStart() {
        // Set before every test so that agreeDisclaimer finds the disclaimer dialog.
        FIFActivity.enableShowDisclaimerDlg = true;
        useLoopbackServers();
    }

    /** The startup's downloads (airspace use plans, app info) and the wind forecast go to this machine, where nothing answers. */
    static void useLoopbackServers() {
        // commit, not apply, so the settings are written before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AupHelper.SERVER_URL_KEY, "https://127.0.0.1:1")
                .putString(InfoChecker.SERVER_URL_KEY, "https://127.0.0.1:1")
                .putString(gps.ils.vor.glasscockpit.data.wind.WindRepository.SERVER_URL_KEY, "https://127.0.0.1:1").commit();
    }

    /** Answers the disclaimer that the start shows, as a user would. */
    static void agreeDisclaimer() {
        // The trial check may already have shown its dialog over the disclaimer
        Dialog dlg = null;
        // Dialogs are listed in the order shown. The last disclaimer is taken even when another
        // dialog lies over it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof DisclaimerDialog) dlg = d;
        assertNotNull("the disclaimer is shown at start", dlg);
        dlg.findViewById(R.id.agreeButton).performClick();
        // Runs what the agree button posted, so the screen it starts is in the queue below.
        ShadowLooper.idleMainLooper();
        // The helper that a new install opens after the disclaimer is left for the map at once
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The helper's intent is taken off the started queue, so later reads of the next started
        // screen get the one after it. helperAtStart is null when the next screen is another or
        // there is none.
        helperAtStart = next != null && next.getComponent().getClassName().endsWith(".helper.HelperActivity")
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
    }

    /** The helper screen that the last agreed disclaimer opened, or null. */
    static Intent helperAtStart;

    /** Runs the main looper until the startup threads have reached the trial check (30 s at most, for slow machines). */
    static void runStartup(FIFActivity activity) {
        // Polls every 50 ms, idling the looper between polls, since the startup threads post to
        // it. After 30 s it returns without failing; the caller's asserts then decide.
        long end = System.currentTimeMillis() + 30000;
        while (FIFActivity.getTrialDlg(activity) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(50);
        }
        // One more idle for what the trial check posted as the loop ended.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startupReachesTrialCheck() {
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        agreeDisclaimer();
        assertTrue(FIFActivity.disclamerOK);
        runStartup(activity);
        // Without a licence, the trial check shows the trial dialog
        assertNotNull(FIFActivity.getTrialDlg(activity));
        assertTrue(FIFActivity.getTrialDlg(activity).isShowing());
    }

    @Test
    public void backKeyAsksBeforeFinishing() {
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        agreeDisclaimer();
        // The back press goes through the dispatcher, as the back key does.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The back key only asks: a confirmation is shown and the activity stays
        ConfirmDialog ask = null;
        // The last showing ConfirmDialog is the one the back press opened.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ConfirmDialog && d.isShowing()) ask = (ConfirmDialog) d;
        assertNotNull(ask);
        assertFalse(activity.isFinishing());
        // Confirming it finishes the app
        ask.findViewById(R.id.buttonOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customizeEditsTheShownScreenAndRestartsWhenAsked() throws Exception {
        FIFActivity activity = RouteTripSupport.startApp();
        ScreenCustomizePager pager = RouteTripSupport.openFromMainMenu(activity, R.string.FIFActivity_fifMenuCustomize, ScreenCustomizePager.class);
        // The intent that opened the customize screen; the pager's result is sent back against it
        // below.
        Intent started = RouteTripSupport.lastStarted;
        // The start screen is the geo map: its screen code, zoom levels and preference suffix
        assertEquals(GlScreenRenderer.SCREEN_GEO_MAP, started.getIntExtra("CustomizeScreenDisplaying", -1));
        assertEquals(GeoMap.MAX_MAP_SCALE, started.getIntExtra("MaxScaleOrder", -1));
        assertEquals(GeoMap.OBJECTS_NAME_APPEND, started.getStringExtra("ObjectsNameAppeng"));
        // The vertical cut switched off on the terrain tab and saved asks for a restart: the app starts again
        String tab = pager.getString(R.string.screen_TabTerrainCut);
        ScreenTestSupport.waitUntil(() -> ScreenTestSupport.clickText(pager.findViewById(R.id.tabLayout), tab));
        ScreenTestSupport.waitUntil(() -> pager.findViewById(R.id.TerrainMapDisplayVerticalCut) != null);
        pager.findViewById(R.id.TerrainMapDisplayVerticalCut).performClick();
        pager.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();
        assertTrue(pager.isFinishing());
        // The pager's result goes back to FIFActivity by hand. The app then finishes and starts a
        // new FIFActivity, which is the restart.
        shadowOf(activity).receiveResult(started, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(FIFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
