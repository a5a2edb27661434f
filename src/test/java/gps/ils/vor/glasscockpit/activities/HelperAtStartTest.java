package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;

/** The helper's "Show at start up" / "Hide at start up": the next start opens the helper after the disclaimer, or not. */
@RunWith(RobolectricTestRunner.class)
public class HelperAtStartTest {

    @Test
    public void helperOpensAfterTheDisclaimerWhenShownAtStartUp() {
        chooseInHelperMenu(R.string.HelperView_HideAtStartUp);
        // After Hide, a new start opens nothing after the disclaimer.
        assertNull(helperOpenedAtNewStart());
        chooseInHelperMenu(R.string.HelperView_ShowAtStartUp);
        Intent helper = helperOpenedAtNewStart();
        assertNotNull("the helper opens after the disclaimer", helper);
        // The helper opens at its first page; the default of -1 makes a missing extra fail.
        assertEquals(0, helper.getIntExtra(HelperActivity.STARTING_PAGE_KEY, -1));
        // a later start of the same process (Exit only finishes the screen) shows no disclaimer: the helper opens at once
        FIFActivity later = Robolectric.buildActivity(FIFActivity.class).setup().get();
        assertEquals(helper.getComponent(), shadowOf(later).getNextStartedActivity().getComponent());
        // Runs this start's trial check here, so it does not fall into the next test's setup.
        FIFActivityTest.runStartup(later);   // its trial check runs in this test, not in the next one's setup
    }

    /** Starts the app, opens the helper from the main menu and picks the item in the helper's menu. */
    private static void chooseInHelperMenu(int item) {
        FIFActivity app = RouteTripSupport.startApp();
        HelperActivity helper = RouteTripSupport.openFromMainMenu(app, R.string.FIFActivity_fifMenuHelp, HelperActivity.class);
        // the menu key opens the helper's menu
        View window = helper.getWindow().getDecorView();
        // A menu key press is sent as a down and an up, as the real key delivers it.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        RouteTripSupport.clickMenuItem(helper.getString(item));
    }

    /** A new start of the app: nothing opens before the disclaimer is agreed; the helper screen opened after it, or null. */
    private static Intent helperOpenedAtNewStart() {
        RouteTripSupport.freshProcess();
        FIFActivity.enableShowDisclaimerDlg = true;
        // Started activities left over from the helper's menu are cleared, so the check below sees
        // only what this start opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        FIFActivity app = Robolectric.buildActivity(FIFActivity.class).setup().get();
        // Nothing may open before the disclaimer is agreed; the peek leaves the queue as it is.
        assertNull(shadowOf(app).peekNextStartedActivity());
        FIFActivityTest.agreeDisclaimer();
        return FIFActivityTest.helperAtStart;
    }
}
