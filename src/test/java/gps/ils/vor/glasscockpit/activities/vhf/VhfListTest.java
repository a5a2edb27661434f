package gps.ils.vor.glasscockpit.activities.vhf;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;

@RunWith(RobolectricTestRunner.class)
public class VhfListTest {

    private static VhfStation station(String icao, String callSign, int type, String frequency) {
        VhfStation s = new VhfStation();
        s.countryCode = "LK";
        s.icaoCode = icao;
        s.callSign = callSign;
        s.type = type;
        s.frequency = frequency;
        return s;
    }

    // Opened as NavItemList.startVhfList opens it: the stations of that airport only
    @Test
    public void listsTheStationsOfTheAirport() throws Exception {
        Context context = ScreenTestSupport.useTempDataFolders();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(context, true));
        assertTrue(db.insertVhf(station("LKPR", "PRAHA TOWER", VhfStation.TYPE_TWR, "118.105")));
        assertTrue(db.insertVhf(station("LKPR", "PRAHA GROUND", VhfStation.TYPE_GND, "121.905")));
        assertTrue(db.insertVhf(station("LKTB", "BRNO TOWER", VhfStation.TYPE_TWR, "119.605")));
        db.close();

        Intent intent = new Intent(context, VhfList.class).putExtra("FilterCountryCode", "LK").putExtra("FilterICAO", "LKPR");
        VhfList list = Robolectric.buildActivity(VhfList.class, intent).setup().get();
        waitForText(list, "118.105");
        String shown = shownText(list);
        assertTrue(shown, shown.contains("PRAHA GROUND") && shown.contains("121.905"));
        assertFalse(shown, shown.contains("119.605"));
    }

    // A station set as default from its menu shows priority D, and N again once its default is removed
    @Test
    public void stationIsSetAndRemovedAsDefault() throws Exception {
        RouteTripSupport.freshProcess();
        Context context = ScreenTestSupport.useTempDataFolders();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(context, true));
        assertTrue(db.insertVhf(station("LKPR", "PRAHA TOWER", VhfStation.TYPE_TWR, "118.105")));
        db.close();

        Intent intent = new Intent(context, VhfList.class).putExtra("FilterCountryCode", "LK").putExtra("FilterICAO", "LKPR");
        VhfList list = Robolectric.buildActivity(VhfList.class, intent).setup().get();
        waitForText(list, "118.105");
        assertEquals("N", ((TextView) list.findViewById(R.id.priority)).getText().toString());
        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PRAHA TOWER"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.VHFList_SetDefault));
        ScreenTestSupport.waitUntil(() -> "D".contentEquals(((TextView) list.findViewById(R.id.priority)).getText()));

        assertTrue(RouteTripSupport.longClickText(list.getWindow().getDecorView(), "PRAHA TOWER"));
        RouteTripSupport.clickMenuItem(list.getString(R.string.VHFList_RemoveDefault));
        ScreenTestSupport.waitUntil(() -> "N".contentEquals(((TextView) list.findViewById(R.id.priority)).getText()));
    }
}
