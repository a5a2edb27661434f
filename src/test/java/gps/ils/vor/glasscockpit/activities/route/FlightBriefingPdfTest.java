package gps.ils.vor.glasscockpit.activities.route;

import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.clickMenuItem;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.item;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.longClickText;
import static gps.ils.vor.glasscockpit.activities.RouteTripSupport.storeRoute;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.FlightBriefingDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** The route's "Flight briefing": the section dialog, then the briefing screen writes the PDF with its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FlightBriefingPdfTest {

    @Test
    public void briefingPdfIsWritten() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        storeRoute(db, "", "PRAGUE-BRNO", item("LKPR", 1, 50.10, 14.26), item("LKTB", 1, 49.15, 16.69));
        db.close();
        RouteList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class);
        waitForText(list, "PRAGUE-BRNO");

        assertTrue(longClickText(list.getWindow().getDecorView(), "PRAGUE-BRNO"));
        clickMenuItem(list.getString(R.string.flightBriefing_Title));
        FlightBriefingDialog dlg = RouteTripSupport.shownDialog(FlightBriefingDialog.class);
        assertNotNull("the briefing dialog is shown", dlg);
        // the sections that download (NOTAM, weather) are switched off: nothing here answers
        ((SwitchCompat) dlg.findViewById(R.id.switchNotam)).setChecked(false);
        dlg.findViewById(R.id.switchWeather).performClick();
        dlg.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull("the briefing screen is started", started);
        FlightBriefing briefing = Robolectric.buildActivity(FlightBriefing.class, started).setup().get();
        File pdf = FlightBriefing.getPdfFile(briefing);
        for (int i = 0; i < 100 && !FlightBriefing.getJob(briefing).done; i++) { Thread.sleep(100); org.robolectric.shadows.ShadowLooper.idleMainLooper(); }
        System.out.println("DBG done=" + FlightBriefing.getJob(briefing).done + " err=" + FlightBriefing.getJob(briefing).errorMsgId);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey().getName().startsWith("Thread-")) { System.out.println("DBG " + e.getKey()); for (StackTraceElement el : e.getValue()) System.out.println("DBG   " + el); }
        waitUntil(() -> pdf.exists() && pdf.length() > 0 && briefing.findViewById(R.id.btnshare).isEnabled());
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))) {
            assertTrue("pages: " + renderer.getPageCount(), renderer.getPageCount() >= 1);
        }

        // back in the list, the route's menu opens again
        briefing.finish();
        assertTrue(longClickText(list.getWindow().getDecorView(), "PRAGUE-BRNO"));
        assertNotNull(RouteTripSupport.shownDialog(ListDialog.class));
    }
}
