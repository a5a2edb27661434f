package gps.ils.vor.glasscockpit.activities.aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import aircraft.WeightEnvelope;
import aircraft.WeightItem;
import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.views.WeightAndBalaceGraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AircraftJobsTest {

    private Context context;
    private File root;
    private LogbookDatabase db;

    @Before
    public void openLogbookInTempFolder() {
        context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        root = new File(context.getCacheDir(), "aircraft" + System.nanoTime());
        prefs.edit().putString(DataFolders.PATH_KEY, root.getPath()).putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT).commit();
        DataFolders.initDataFolders(context, prefs);
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    private static WeightItem arm(String name, float arm, float weight, int type) {
        WeightItem item = new WeightItem();
        item.name = name;
        item.arm_m = arm;
        item.weight_kg = weight;
        item.itemType = type;
        return item;
    }

    // Saved in the logbook database, exported to the aircraft file and imported back from it
    @Test
    public void aircraftSavedExportedAndReadBack() throws Exception {
        Aircraft a = new Aircraft();
        a.callSign = "OK-ABC";
        a.name = "Cessna";
        a.designator = "C172";
        a.cruiseTAS_kt = 110;
        a.weightAndBalance.armItemArr = new WeightItem[] {
                arm("Empty", 1.0f, 650, WeightItem.EMPTY_WEIGHT), arm("Pilot", 0.95f, 80, WeightItem.LOAD) };
        assertEquals(LogbookDatabase.ERROR_OK, db.insertAircraft(a));

        Aircraft stored = db.findAircraftByRegistration("OK-ABC");
        assertNotNull(stored);
        assertEquals("Cessna", stored.name);
        assertEquals(110f, stored.cruiseTAS_kt, 0.01f);
        assertEquals(2, stored.weightAndBalance.armItemArr.length);

        File file = new File(root, "aircraft.xml");
        ArrayList<Aircraft> list = new ArrayList<>();
        list.add(stored);
        try (FileOutputStream os = new FileOutputStream(file)) {
            AircraftList.writeXml(list, os);
        }
        db.deleteAircraft(stored.id);
        assertNull(db.findAircraftByRegistration("OK-ABC"));

        XmlPullParser parser = Xml.newPullParser();
        try (FileInputStream is = new FileInputStream(file)) {
            parser.setInput(is, "UTF-8");
            int read = 0;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next())
                if (e == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("aircraft")) {
                    assertTrue(AircraftList.readAircraft(parser, db, false));
                    read++;
                }
            assertEquals(1, read);
        }
        Aircraft back = db.findAircraftByRegistration("OK-ABC");
        assertNotNull(back);
        assertEquals("Cessna", back.name);
        assertEquals("C172", back.designator);
        assertEquals(110f, back.cruiseTAS_kt, 0.01f);
        assertEquals(0.95f, back.weightAndBalance.armItemArr[1].arm_m, 0.001f);
    }

    private static WeightPoint point(float arm, float weight) {
        WeightPoint p = new WeightPoint();
        p.arm_m = arm;
        p.weight_kg = weight;
        return p;
    }

    // The graph of the weight and balance page flags (attention colour) a point outside the envelope
    @Test
    public void weightAndBalanceInsideAndOutsideEnvelope() {
        WeightAndBalaceGraph graph = new WeightAndBalaceGraph(context, null);
        graph.setWeights(800, 1.0f, 700, 0.95f);
        // No envelope of three points or more: nothing to check against
        assertFalse(graph.isTotalInside());

        WeightEnvelope env = new WeightEnvelope();
        ArrayList<WeightPoint> points = new ArrayList<>();
        points.add(point(0.8f, 500));
        points.add(point(1.2f, 500));
        points.add(point(1.2f, 1000));
        points.add(point(0.8f, 1000));
        env.setPointArr(points);
        graph.setEnvelope(env, 0);

        // Both points inside: no attention
        assertFalse(graph.isTotalInside());
        assertFalse(graph.isZeroFuelInside());
        // Overweight take-off, zero fuel still inside
        graph.setWeights(1100, 1.0f, 700, 0.95f);
        assertTrue(graph.isTotalInside());
        assertFalse(graph.isZeroFuelInside());
        // Centre of gravity behind the envelope
        graph.setWeights(800, 1.3f, 700, 1.25f);
        assertTrue(graph.isTotalInside());
        assertTrue(graph.isZeroFuelInside());
    }
}
