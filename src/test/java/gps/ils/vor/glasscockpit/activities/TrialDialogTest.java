/*
 * Drives the app's start in Robolectric up to the trial dialog and checks the dialog's labels, its
 * promo code path and its purchase path. Each test starts with startToTrialDialog, which builds
 * the main activity, agrees the disclaimer, runs startup and reads the dialog the activity holds.
 * shownTrialDialogs counts the recorded trial dialogs that are still showing. Before each test the
 * disclaimer flag is switched on and the servers are pointed at loopback; the static HttpHelper
 * flag is set once, when the class loads.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.dialogs.TrialDialog;
import gps.ils.vor.glasscockpit.tools.HttpHelper;

/** The trial dialog of the start: its labels, a promo code, a purchase (billing answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class TrialDialogTest {

    static {
        // A static initializer sets the flag when the class loads, before the runner sets up any
        // test method.
        HttpHelper.removeTestSSL = true;
    }

    @Before
    public void freshStart() {
        // These are static flags that outlive a single test in the same JVM, so each test sets
        // them again instead of relying on an earlier test's state.
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
    }

    /**
     * Robolectric keeps every dialog ever shown in its list, dismissed ones too. The isShowing
     * check means a trial dialog that was replaced is not counted next to its replacement.
     */
    private static int shownTrialDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof TrialDialog && d.isShowing()) n++;
        return n;
    }

    /** Unpaid: the trial check comes back, with one trial dialog; the billing that cannot be set up closes the app. */
    @Test
    public void unpaidPurchaseShowsTheTrialDialogOnceAgain() throws Exception {
        TrialDialog first = startToTrialDialog();
        FIFActivity activity = (FIFActivity) TrialDialog.getActivity(first);
        assertEquals(1, shownTrialDialogs());
        first.findViewById(R.id.purchaseButton).performClick();
        // After the failed purchase the activity puts a new trial dialog in place of the first, so
        // the wait ends when the held reference changes, not after a fixed delay.
        ScreenTestSupport.waitUntil(() -> FIFActivity.getTrialDlg(activity) != first);
        // the billing service's disconnect that follows the failed setup
        ShadowLooper.idleMainLooper();
        // The count must still be one: the first dialog has stopped showing and the replacement
        // shows, so a second dialog left open on top would fail here.
        assertEquals(1, shownTrialDialogs());
        assertTrue(FIFActivity.getTrialDlg(activity) != first && FIFActivity.getTrialDlg(activity).isShowing());
        assertFalse(LicenceManager.hasAccess());
        // the purchase that cannot be set up is told to the app, which closes
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a fresh FIFActivity through its whole lifecycle; the non-null trial dialog is the
     * precondition every test here depends on.
     */
    private static TrialDialog startToTrialDialog() {
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(activity);
        TrialDialog dlg = FIFActivity.getTrialDlg(activity);
        assertNotNull(dlg);
        return dlg;
    }

    @Test
    public void labelsSayWhatTheyDo() {
        TrialDialog dlg = startToTrialDialog();
        assertEquals("Exit", ((TextView) dlg.findViewById(R.id.cancelTitleButton)).getText().toString());
        assertEquals("Enter promo code", ((TextView) dlg.findViewById(R.id.promoButton)).getText().toString());
        assertEquals("Subscribe", ((TextView) dlg.findViewById(R.id.purchaseButton)).getText().toString());
        assertEquals("Continue trial", ((TextView) dlg.findViewById(R.id.trialButton)).getText().toString());
        assertEquals("Manage subscription", ((TextView) dlg.findViewById(R.id.manageSubscription)).getText().toString());
        assertFalse(((TextView) dlg.findViewById(R.id.infoSubscriptionLabel)).getText().toString().isEmpty());
        assertFalse(((TextView) dlg.findViewById(R.id.wwwInfo)).getText().toString().isEmpty());
    }

    /** A typed code too short for a promo code is refused here, before any request. */
    @Test
    public void typedPromoCodeIsRefused() {
        TrialDialog dlg = startToTrialDialog();
        dlg.findViewById(R.id.promoButton).performClick();
        ShadowLooper.idleMainLooper();
        // The promo button's dialog is taken as the newest one after the main looper idles, so any
        // other dialog shown in between would make this cast fail.
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        EditText code = ask.findViewById(R.id.editText);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("ABCD-1234");
        ask.findViewById(R.id.buttonOK).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal comes up as a dialog with a message view and is read as the newest dialog.
        Dialog toast = ShadowDialog.getLatestDialog();
        assertEquals("Bad promo code", ((TextView) toast.findViewById(R.id.message)).getText().toString());
        assertFalse(LicenceManager.hasAccess());
        // The trial dialog is still up after the refusal, so the other choices stay open to the
        // user.
        assertTrue(dlg.isShowing());
    }
}
