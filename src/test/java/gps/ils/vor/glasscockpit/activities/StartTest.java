/*
 * Starts the launcher activity as a user sees it. The disclaimer dialog and loopback servers are
 * switched on before the build, the disclaimer is agreed, and the startup runs. The screen it ends
 * on is then printed and drawn.
 */
package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The start: launches the launcher activity, lets its startup run, prints the texts the screen
 * shows and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        // All three switches are set before buildActivity, because setup() creates, starts and
        // resumes the activity at once.
        gps.ils.vor.glasscockpit.tools.HttpHelper.removeTestSSL = true;
        FIFActivity.enableShowDisclaimerDlg = true;
        FIFActivityTest.useLoopbackServers();
        ActivityController<FIFActivity> controller = Robolectric.buildActivity(FIFActivity.class).setup();
        FIFActivity activity = controller.get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(activity);
        System.out.println("Screen texts:");
        // The texts are only printed for a reader. The single assertion is that the PNG holds
        // bytes.
        for (String t : ScreenShot.texts(activity)) System.out.println("  " + t);
        File png = ScreenShot.writePng(activity, "target/screenshots/start.png");
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
