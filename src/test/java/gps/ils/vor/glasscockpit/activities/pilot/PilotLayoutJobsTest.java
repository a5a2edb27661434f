package gps.ils.vor.glasscockpit.activities.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** A new pilot saved through the views of the pilot list and the pilot screen. */
@RunWith(RobolectricTestRunner.class)
public class PilotLayoutJobsTest {

    private LogbookDatabase db;

    @Before
    public void logbookInTempFolder() {
        // the menus' open flag is shared by all dialogs: one left open by an earlier test would keep menus shut
        ListDialog.markClosed();
        ScreenTestSupport.useTempDataFolders();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    // New pilot: Add pilot on the empty list, name and home airport typed, Save: the pilot is stored
    @Test
    public void pilotIsAdded() {
        PilotList list = Robolectric.buildActivity(PilotList.class).setup().get();
        Dialog menu = ShadowDialog.getLatestDialog();
        if (menu instanceof ListDialog && menu.isShowing())
            assertTrue(ScreenTestSupport.clickText(menu.getWindow().getDecorView(), list.getString(R.string.dialogs_Cancel)));
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "Add pilot"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PilotEdit.class.getName(), intent.getComponent().getClassName());

        PilotEdit edit = Robolectric.buildActivity(PilotEdit.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editName)).setText("Anna");
        ((EditText) edit.findViewById(R.id.editSurname)).setText("Novak");
        ((EditText) edit.findViewById(R.id.editAirport)).setText("LKPR");
        assertTrue(ScreenTestSupport.clickText(edit.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        long[] id = new long[1];
        assertTrue(db.pilotExists("Anna", "Novak", -1, id));
        Pilot stored = db.getPilot(id[0]);
        assertEquals("LKPR", stored.airportCode);
    }
}
