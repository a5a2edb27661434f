package gps.ils.vor.glasscockpit.activities.navitem;

import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.shownText;
import static gps.ils.vor.glasscockpit.activities.ScreenTestSupport.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.NavigationState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NavItemListTest {

    private static final String AIRPORTS = "World database/Czech Republic/Airports";

    private static NavItem airport(String name, String icao, double lat, double lon) {
        NavItem it = new NavItem();
        it.name = name;
        it.itemType = NavItem.ITEMTYPE_APT;
        it.icao = icao;
        it.country = "LK";
        it.latitude = lat;
        it.longitude = lon;
        it.notes = name;
        return it;
    }

    private static NavItemList open(Context context, NavSettings settings) {
        // As FIFActivity.openNavItemList and RouteEdit.openNavItemList pass it
        Intent intent = new Intent(context, NavItemList.class).putExtra("NavItemList.settings", settings.toJson());
        return Robolectric.buildActivity(NavItemList.class, intent).setup().get();
    }

    // The items of a folder, and the items a text search finds
    @Test
    public void showsTheItemsOfAFolderAndTheFoundItems() throws Exception {
        Context context = ScreenTestSupport.useTempDataFolders();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(context, true));
        assertTrue(db.insertItem(AIRPORTS, airport("Praha Ruzyne", "LKPR", 50.1008, 14.26)));
        assertTrue(db.insertItem(AIRPORTS, airport("Brno Turany", "LKTB", 49.1513, 16.6944)));
        assertTrue(db.insertItem("World database/Slovakia/Airports", airport("Bratislava", "LZIB", 48.17, 17.21)));
        db.close();
        // set by FIFActivity (NavigationState) before any list opens
        NavigationState.nav1 = new NavItem();
        NavigationState.nav2 = new NavItem();

        NavSettings folder = new NavSettings(context);
        folder.showDirectory(context, AIRPORTS, -1);
        NavItemList list = open(context, folder);
        waitForText(list, "LKPR\nPraha Ruzyne");
        assertTrue(shownText(list).contains("LKTB\nBrno Turany"));
        assertFalse(shownText(list).contains("LZIB"));

        NavSettings search = new NavSettings(context);
        search.showSearch("Turany", false);
        NavItemList found = open(context, search);
        waitForText(found, "LKTB\nBrno Turany");
        assertFalse(shownText(found).contains("LKPR"));
    }
}
