package gps.ils.vor.glasscockpit.activities.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Xml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PilotJobsTest {

    private File root;
    private LogbookDatabase db;

    @Before
    public void openLogbookInTempFolder() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        root = new File(context.getCacheDir(), "pilots" + System.nanoTime());
        prefs.edit().putString(DataFolders.PATH_KEY, root.getPath()).putInt(DataFolders.PATH_TYPE_KEY, DataFolders.FIF_DEFAULT).commit();
        DataFolders.initDataFolders(context, prefs);
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
    }

    @After
    public void close() {
        db.closeDatabase();
    }

    private int importAll(File file, boolean updateExisting) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        int added = 0;
        try (FileInputStream is = new FileInputStream(file)) {
            parser.setInput(is, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next())
                if (e == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("pilot")
                        && PilotList.importPilotXml(parser, db, updateExisting))
                    added++;
        }
        return added;
    }

    private int pilotCount() {
        Cursor c = db.queryAllPilots();
        int n = c.getCount();
        c.close();
        return n;
    }

    // A pilot added through the pilot file; the same name again updates it, a pilot without a
    // surname is refused
    @Test
    public void pilotAddedUpdatedAndRefused() throws Exception {
        Pilot anna = new Pilot();
        anna.name = "Anna";
        anna.surname = "Novak";
        anna.airportCode = "LKPR";
        Pilot nameless = new Pilot();
        nameless.name = "Bob";
        ArrayList<Pilot> pilots = new ArrayList<>();
        pilots.add(anna);
        pilots.add(nameless);
        File file = new File(root, "pilots.xml");
        try (FileOutputStream os = new FileOutputStream(file)) {
            PilotList.writePilotsXml(pilots, os);
        }

        assertEquals(1, importAll(file, false));
        long[] id = new long[1];
        assertTrue(db.pilotExists("anna", "NOVAK", -1, id));
        Pilot stored = db.getPilot(id[0]);
        assertEquals("LKPR", stored.airportCode);

        assertEquals(1, importAll(file, true));
        assertEquals(1, pilotCount());
        assertFalse(db.pilotExists("Bob", "", -1, null));
    }
}
