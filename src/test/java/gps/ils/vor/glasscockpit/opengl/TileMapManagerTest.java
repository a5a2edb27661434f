package gps.ils.vor.glasscockpit.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Map tiles read from an MBTiles file made here: zoom levels, the tile grid of an area. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapManagerTest {

    // Prague; at zoom 11 a 5 km radius covers tile columns 1105-1106 and rows 693-694 (XYZ rows).
    private static final float LAT = 50.0755f, LON = 14.4378f;
    /**
     * A new file is made for each test by makeTilesFile.
     */
    private File file;

    /**
     * An 8 x 8 opaque tile. The width of 8 is checked after loading.
     */
    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void tile(SQLiteDatabase db, int z, int x, int xyzRow) {
        ContentValues cv = new ContentValues();
        cv.put("zoom_level", z);
        cv.put("tile_column", x);
        // For example, z 11 and XYZ row 693 are stored as 2048 - 1 - 693 = 1354.
        cv.put("tile_row", (1 << z) - 1 - xyzRow);   // MBTiles rows count from the south
        cv.put("tile_data", png());
        db.insertOrThrow("tiles", null, cv);
    }

    @Before
    public void makeTilesFile() throws Exception {
        file = new File(Files.createTempDirectory("tiles").toFile(), "Test-ZL11.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        tile(db, 11, 1105, 693);
        tile(db, 11, 1106, 693);
        // The grid below has 1106/694 at mBitmap[1][1], indexed [column - start][row - start].
        // That cell stays null.
        tile(db, 11, 1105, 694);          // 1106/694 is missing
        // 4424 is 1106 * 4. This second zoom makes the file hold {11, 13}.
        tile(db, 13, 4424, 2775);
        db.close();
        // mapZoomLevels is static. Resetting it to the hi-res defaults keeps the mapping asserted
        // below the same whatever earlier tests did.
        System.arraycopy(MapZoom.MAP_ZOOM_DEF_LEVELS_HI_RES, 0, MapZoom.mapZoomLevels, 0, MapZoom.mapZoomLevels.length);
    }

    @Test
    public void zoomLevelsOfTheFileAreMappedToTheMapZoomsAndCached() {
        TileMapManager mgr = new TileMapManager();
        assertTrue(mgr.setSelectedMap(new MapSource("Test-ZL11", file.getName(), file.getPath(), 3)));
        assertTrue(mgr.hasSelectedMap());
        // Map zooms {15,14,14,13,12,12,11,11,10,...}: a zoom the file lacks takes the next one
        // present further down the list, none below 11.
        assertArrayEquals(new int[]{13, 13, 13, 13, 11, 11, 11, 11, -1, -1, -1, -1, -1, -1, -1}, mgr.mMapZoomLevels);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The zoom levels are read from the file in ascending order, each once.
        assertArrayEquals(new int[]{11, 13}, TileMapManager.readZoomLevelsFromInfo(db));
        db.close();

        // A file that is not a tiles database selects nothing.
        assertFalse(mgr.setSelectedMap(new MapSource("x", "x.mbtiles", new File(file.getParent(), "none.mbtiles").getPath(), 3)));
        assertFalse(mgr.hasSelectedMap());
    }

    @Test
    public void tileGridOfAnAreaIsLoadedAndReusedAndCounted() {
        TileMapManager mgr = new TileMapManager();
        assertTrue(mgr.setSelectedMap(new MapSource("Test-ZL11", file.getName(), file.getPath(), 3)));

        // empty is a reuse source with nothing loaded in it.
        TileCache first = new TileCache(), second = new TileCache(), empty = new TileCache();
        first.mScaleOrder = 7;                                   // zoom 11
        // The radius is in metres.
        assertTrue(mgr.loadTileGrid(LAT, LON, 5000, first, empty));
        assertEquals(1105, first.mStartColumn);
        assertEquals(693, first.mStartRow);
        assertEquals(2, first.mColumns);
        assertEquals(2, first.mRows);
        assertEquals(file.getName(), first.mMapSource);
        assertNotNull(first.mBitmap[0][0]);
        assertEquals(8, first.mBitmap[0][0].getWidth());
        assertNotNull(first.mBitmap[1][0]);
        assertNotNull(first.mBitmap[0][1]);
        assertNull(first.mBitmap[1][1]);                          // not in the file

        // The same area again takes the bitmaps already loaded in the other grid.
        second.mScaleOrder = 7;
        assertTrue(mgr.loadTileGrid(LAT, LON, 5000, second, first));
        assertSame(first.mBitmap[0][0], second.mBitmap[0][0]);
        // 1106/694 belongs to the grid even though the file has no tile there.
        assertTrue(first.matches(1106, 694, 7, file.getName()));
        assertFalse(first.matches(1107, 694, 7, file.getName()));

        // No tiles for map zooms the file cannot serve, nor near the poles.
        TileCache none = new TileCache();
        none.mScaleOrder = 10;
        assertFalse(mgr.loadTileGrid(LAT, LON, 5000, none, empty));
        none.mScaleOrder = 7;
        // 86 N lies beyond the Web Mercator latitude limit of about 85.05.
        assertFalse(mgr.loadTileGrid(86f, LON, 5000, none, empty));

        // Points on a tile of the file: Prague yes, (0,0) no, 89 N is outside the projection.
        assertEquals(1, mgr.countAvailableTiles(new double[][]{{LAT, LON}, {0, 0}, {89, 0}}, 7));
        // -1 means the scale order has no zoom in the file, which is not the same as 0 tiles
        // found.
        assertEquals(-1, mgr.countAvailableTiles(new double[][]{{LAT, LON}}, 10));
    }
}
