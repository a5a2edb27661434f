/*
 * Tests AppUtils' text helpers: dates in each of the three day, month and year orders, times in a
 * given zone, elapsed durations, and coordinates written and parsed as degrees, minutes, seconds
 * or MGRS. Also tests the byte splitter used for GDL90 frames and the file helpers: writing,
 * reading, listing by suffix, unzipping, recursive delete and path joining. AppUtils.dateFormat is
 * static state that one test changes, and @After puts back DD_MM_YY. The TemporaryFolder rule
 * gives each test a fresh folder.
 */
package gps.ils.vor.glasscockpit.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * "GMT" is a zero-offset zone, so the calendar fields read directly as UTC.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("GMT");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void resetDateFormat() {
        // Runs even when an assertion fails partway through, so later tests never inherit another
        // date order.
        AppUtils.dateFormat = AppUtils.DD_MM_YY;
    }

    @Test
    public void datesTimesAndDurationsAreFormattedAsShown() {
        Calendar c = Calendar.getInstance(UTC);
        // clear() zeroes the milliseconds, which set() would leave at the current time's value, so
        // t is an exact second.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
        long t = c.getTimeInMillis();

        // The default order is day.month.two-digit year.
        assertEquals("05.03.24", AppUtils.formatDate(c));
        AppUtils.dateFormat = AppUtils.MM_DD_YY;
        assertEquals("03.05.24", AppUtils.formatDate(c));
        AppUtils.dateFormat = AppUtils.YY_MM_DD;
        assertEquals("24.03.05", AppUtils.formatDate(c));
        assertEquals("YY.MM.DD", AppUtils.getDateFormatPattern());
        AppUtils.dateFormat = AppUtils.DD_MM_YY;

        assertEquals("05.03.24 14:07", AppUtils.formatDateTimeHourMinute(t, UTC));
        assertEquals("05.03.24 14:07:09", AppUtils.formatUtcDateTime(t));
        // An offset of +01:00 turns 14:07 UTC into 15:07.
        assertEquals("15:07", AppUtils.formatTimeHourMinute(t, TimeZone.getTimeZone("GMT+01:00")));
        // 7200000 ms is two hours, so the range ends at 16:07. The next range adds 86400000 ms,
        // one day, and each end carries its date.
        assertEquals("14:07 - 16:07", AppUtils.formatTimeRange(t, t + 7200000L, UTC));
        assertEquals("05.03.24 14:07 - 06.03.24 14:07", AppUtils.formatDateTimeRange(t, t + 86400000L, UTC));

        // Durations keep counting hours past a day; a negative one cannot be shown.
        assertEquals("25:01", AppUtils.formatElapsedMinutes(90061000L));
        // 90061000 ms is 25 h 1 min 1 s, which shows as 25:01 in minutes. 3723000 ms is 1 h 2 min
        // 3 s.
        assertEquals("01:02:03", AppUtils.formatElapsedSeconds(3723000L));
        // Negative durations give "?" in both forms, not a negative time.
        assertEquals("?", AppUtils.formatElapsedMinutes(-1));
        assertEquals("?", AppUtils.formatElapsedSeconds(-1));
        assertEquals("07:05", AppUtils.formatHourMinute(7, 5));
    }

    @Test
    public void coordinatesAreWrittenAndReadInEachFormat() {
        // The boolean chooses latitude (N/S) when true and longitude (E/W) when false. Longitude
        // degrees are padded to three digits.
        assertEquals("N 48:30.00000", AppUtils.formatCoordinate(48.5, AppUtils.COORD_FORMAT_MINUTES, true));
        assertEquals("W 017:15:00.00", AppUtils.formatCoordinate(-17.25, AppUtils.COORD_FORMAT_SECONDS, false));
        assertEquals("48.50000", AppUtils.formatCoordinate(48.5, AppUtils.COORD_FORMAT_DEGREES, true));
        // The pair is rounded to whole minutes and written latitude first.
        assertEquals("48 30 N 017 15 W", AppUtils.formatDegreeMinutePair(48.5, -17.25));

        // The hemisphere letter sets the sign, and 30 minutes is 0.5 degree.
        assertEquals(48.5, AppUtils.parseCoordinate("N 48:30.000", true), 1e-9);
        assertEquals(-17.25, AppUtils.parseCoordinate("W 017:15:00.00", false), 1e-9);
        // A plain decimal with a comma is also accepted, and a minus sign gives a negative value.
        assertEquals(-17.25, AppUtils.parseCoordinate("-17,25", false), 1e-9);
        // Bad input gives NaN, not an exception: 95 is out of latitude range, 61 minutes is not a
        // valid minute value, and letters are not a number.
        assertTrue(Double.isNaN(AppUtils.parseCoordinate("95", true)));
        assertTrue(Double.isNaN(AppUtils.parseCoordinate("48:61", true)));
        assertTrue(Double.isNaN(AppUtils.parseCoordinate("abc", false)));

        // MGRS is one value for the whole position and reads back to the same place.
        String mgrs = AppUtils.formatCoordinate(48.1486, 17.1077, AppUtils.COORD_FORMAT_MGRS5);
        assertEquals("33U XP 56769 34965", mgrs);
        gps.ils.vor.glasscockpit.coords.MGRSCoord back = gps.ils.vor.glasscockpit.coords.MGRSCoord.fromString(mgrs);
        assertEquals(48.1486, back.getLatitude().getDegrees(), 1e-4);
        assertEquals(17.1077, back.getLongitude().getDegrees(), 1e-4);
        assertTrue(AppUtils.isMgrsFormat(AppUtils.COORD_FORMAT_MGRS3));
        assertFalse(AppUtils.isMgrsFormat(AppUtils.COORD_FORMAT_SECONDS));
        // The two-value overload gives an empty string for a format that is not MGRS.
        assertEquals("", AppUtils.formatCoordinate(48.1, 17.1, AppUtils.COORD_FORMAT_MINUTES));
    }

    @Test
    public void gdl90PacketsAreSplitAtTheDoubleFlag() {
        byte[] packet = {0x7E, 0, 1, 2, 0x7E, 0x7E, 10, 5, 0x7E, 99};
        // Only the first 9 bytes are used, so the trailing 99 is ignored. The split happens at the
        // 7E 7E pair at index 4, which is dropped, while single 7E bytes stay inside the frames.
        LinkedList<byte[]> frames = AppUtils.splitBytes(9, packet, new byte[]{0x7E, 0x7E});
        assertEquals(2, frames.size());
        assertArrayEquals(new byte[]{0x7E, 0, 1, 2}, frames.get(0));
        assertArrayEquals(new byte[]{10, 5, 0x7E}, frames.get(1));
    }

    @Test
    public void filesAreWrittenReadUnzippedAndDeleted() throws Exception {
        File dir = tmp.newFolder("data");
        // The folder "sub" does not exist yet, so writeTextFile must create it.
        assertTrue(AppUtils.writeTextFile(dir.getPath() + "/sub", "a.txt", "line1\nline2"));
        assertEquals("line1\nline2", AppUtils.readFileText(dir.getPath() + "/sub/a.txt"));
        // A missing file reads as an empty string.
        assertEquals("", AppUtils.readFileText(dir.getPath() + "/missing.txt"));
        // The suffix match ignores case. No match gives null, not an empty array.
        assertArrayEquals(new String[]{"a.txt"}, AppUtils.listFilesWithSuffix(dir.getPath() + "/sub", ".TXT"));
        assertNull(AppUtils.listFilesWithSuffix(dir.getPath() + "/sub", ".pdf"));

        File zip = new File(dir, "docs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("charts/LKPR.pdf"));
            out.write("pdf".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        String[] info = new String[1];
        File target = new File(dir, "out");
        // The one-element boolean array is the cancel flag, left false. info[0] receives the
        // extracted entry names, each followed by a newline.
        assertTrue(AppUtils.unzip(null, null, zip.getPath(), target.getPath(), new boolean[1], info));
        assertEquals("pdf", AppUtils.readFileText(target.getPath() + "/charts/LKPR.pdf"));
        assertEquals("charts/LKPR.pdf\n", info[0]);
        // An entry that would leave the target folder stops the unzipping.
        File evil = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        // The "../" entry makes unzipFile return false, and nothing is written outside the target.
        assertFalse(AppUtils.unzipFile(evil, target));
        assertFalse(new File(dir, "escaped.txt").exists());
        // A cancelled unzip stops before the first entry.
        assertFalse(AppUtils.unzip(null, null, zip.getPath(), new File(dir, "out2").getPath(), new boolean[]{true}, null));

        // Removes the folder together with everything written into it above.
        assertTrue(AppUtils.deleteRecursive(dir));
        assertFalse(dir.exists());
        assertNotNull(AppUtils.joinPath("a/", "/b"));
        // The slash at the end of "a/" and the slash at the start of "/b" join as a single
        // separator.
        assertEquals("a/b", AppUtils.joinPath("a/", "/b"));
    }
}
