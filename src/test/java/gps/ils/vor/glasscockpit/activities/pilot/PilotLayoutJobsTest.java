package gps.ils.vor.glasscockpit.activities.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;

/** A new pilot saved through the views of the pilot list and the pilot screen. */
@RunWith(RobolectricTestRunner.class)
public class PilotLayoutJobsTest {

    /**
     * Opened in the test and closed after it; stays null if the test fails before opening it.
     */
    private LogbookDatabase db;

    @After
    public void close() {
        if (db != null)
            db.closeDatabase();
    }

    // New pilot: a new logbook entry's first pilot opens the pilot list; Add pilot on the empty list,
    // name and home airport typed, Save: the pilot is stored
    @Test
    public void pilotIsAdded() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        PilotList list = PilotJobsTest.openPilotList(fif);
        // On an empty list the row reads "Add pilot". The test taps it by that English text, not
        // by a string resource.
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "Add pilot"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PilotEdit.class.getName(), intent.getComponent().getClassName());

        PilotEdit edit = Robolectric.buildActivity(PilotEdit.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editName)).setText("Anna");
        ((EditText) edit.findViewById(R.id.editSurname)).setText("Novak");
        ((EditText) edit.findViewById(R.id.editAirport)).setText("LKPR");
        // Save is found by its English label; a different default locale would break the tap.
        assertTrue(ScreenTestSupport.clickText(edit.getWindow().getDecorView(), "Save"));
        // Save sets RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        long[] id = new long[1];
        // No wait is needed: the pilot is stored by the time Save returns.
        assertTrue(db.pilotExists("Anna", "Novak", -1, id));
        Pilot stored = db.getPilot(id[0]);
        assertEquals("LKPR", stored.airportCode);
    }
}
