package gps.ils.vor.glasscockpit.activities.airspace;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

@RunWith(RobolectricTestRunner.class)
public class AirspaceJobsTest {

    private Context context;
    private long ctrId;

    @Before
    public void storeAirspace() {
        context = ScreenTestSupport.useTempDataFolders();
        AirspaceItem a = new AirspaceItem();
        a.name = "PRAHA CTR";
        a.code = "LKPRCTR";
        a.countryCode = "LK";
        a.vhfCode = "LKPR";
        a.squawk = "";
        a.type = 2;
        a.airspaceClass = 3;
        a.bottomType = 1;
        a.bottom = -100000f;
        a.topType = 0;
        a.top = 4000f;
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(context, true));
        assertTrue(db.insertAirspace(a, false));
        db.close();
        ctrId = a.id;
    }

    // Opened from the main menu with an empty intent: the country, and after a tap on it, its airspaces
    @Test
    public void listShowsTheCountryThenItsAirspaces() throws Exception {
        AirspaceList list = Robolectric.buildActivity(AirspaceList.class, new Intent()).setup().get();
        waitForText(list, "LK\n");
        assertTrue(ScreenTestSupport.clickText(list.getWindow().getDecorView(), "LK"));
        waitForText(list, "PRAHA CTR");
        assertTrue(shownText(list).contains("LKPRCTR"));
    }

    // Opened as AirspaceList.openEditor opens it; a changed name and top are stored, RESULT_OK returned
    @Test
    public void editStoresTheChangedAirspace() {
        Intent intent = new Intent(context, AirspaceEdit.class).putExtra("AirspaceID", ctrId);
        AirspaceEdit edit = Robolectric.buildActivity(AirspaceEdit.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.editname);
        assertEquals("PRAHA CTR", name.getText().toString());
        name.setText("RUZYNE CTR");
        ((EditText) edit.findViewById(R.id.edittop)).setText("5500");
        edit.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(context, false));
        AirspaceItem stored = db.getAirspace(ctrId, false);
        db.close();
        assertEquals("RUZYNE CTR", stored.name);
        assertEquals(5500f, stored.top, 1f);
    }
}
