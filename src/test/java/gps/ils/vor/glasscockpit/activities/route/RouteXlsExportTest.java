package gps.ils.vor.glasscockpit.activities.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/** A saved route exported into a flight log template (.xls, HSSF) and read back with POI. */
@RunWith(RobolectricTestRunner.class)
public class RouteXlsExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportedWorkbookHoldsTheWaypoints() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        NavDatabase db = new NavDatabase();
        assertTrue(db.open(fif, true));
        RouteTripSupport.storeRoute(db, "", "PRG-OSR", RouteTripSupport.item("LKPR", 1, 50.1008, 14.26),
                RouteTripSupport.item("LKMT", 1, 49.6963, 18.1111));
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

        // the saved route opened in the editor, whose export writes the file
        RouteEdit edit = RouteLayoutJobsTest.editRoute(
                RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuRoutesList, RouteList.class), "PRG-OSR");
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
