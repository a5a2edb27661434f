package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/** A saved route exported into a flight log template (.xls, HSSF) and read back with POI. */
@RunWith(RobolectricTestRunner.class)
public class RouteXlsExportTest {

    @Before
    public void useTempDataFolders() {
        // the data folders are set at start (FIFActivity); without them the database would lie in /Database
        ScreenTestSupport.useTempDataFolders();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Waypoint wpt(String name, double lat, double lon) {
        Waypoint w = new Waypoint();
        w.navItem = new NavItem();
        w.navItem.name = name;
        w.navItem.latitude = lat;
        w.navItem.longitude = lon;
        return w;
    }

    @Test
    public void exportedWorkbookHoldsTheWaypoints() throws Exception {
        RouteList list = Robolectric.buildActivity(RouteList.class).setup().get();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(list, true));
        ArrayList<Waypoint> wpts = new ArrayList<>();
        wpts.add(wpt("LKPR", 50.1008, 14.26));
        wpts.add(wpt("LKMT", 49.6963, 18.1111));
        assertTrue(list.saveImportedRoute(db, "", "PRG-OSR", wpts, false, "", "", null));
        db.close();

        // the user's template: a workbook with the sheet the exporter fills
        File templates = new File(DataFolders.getRouteTemplatesDir());
        templates.mkdirs();
        try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(templates, "log.xls"))) {
            wb.createSheet("raw_data");
            wb.write(out);
        }
        FlightLogTemplate template = new FlightLogTemplate();
        template.mType = FlightLogTemplate.TYPE_DATA;
        template.mFileName = "log.xls";

        RouteEdit edit = Robolectric.buildActivity(RouteEdit.class).setup().get();
        Aircraft aircraft = new Aircraft();
        aircraft.callSign = "OK-ABC";
        aircraft.cruiseTAS_kt = 100f;
        aircraft.cruiseFuelFlow_l = 20f;
        ProgressDlg dlg = ProgressDlg.showWithoutListener(edit, "", "", false);
        OperationResult result = RouteEdit.exportRouteFile(edit, dlg, tmp.getRoot().getPath(), "out.xls", "",
                "PRG-OSR", aircraft, template);
        assertEquals(result.getMessage(), 0, result.getCode().intValue());

        StringBuilder cells = new StringBuilder();
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(new File(tmp.getRoot(), "out.xls")))) {
            HSSFSheet sheet = wb.getSheet("raw_data");
            for (Row row : sheet)
                for (Cell cell : row)
                    cells.append(cell.toString()).append('|');
        }
        assertTrue(cells.toString(), cells.indexOf("LKPR") >= 0 && cells.indexOf("LKMT") >= 0);
    }
}
