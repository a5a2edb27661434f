/*
 * Keeps a double-buffered grid of terrain heights around the current position and builds vertical
 * terrain profiles from it, reading square tile files at six resolutions. A tile file holds a
 * Java-serialized header padded to HEADER_SIZE bytes, then nRows×nCols two-byte cells stored north
 * row first. reloadHeaders rebuilds one static header list per resolution, and findHeader picks
 * the tile for a point. requestNewLocation starts an ElevationLoadThread; initElevField sizes the
 * grid and fillField fills the spare buffer through readRows before switching usableField.
 * readVirtualCut and readVirtualCutRoute fill the spare of two RouteQuery slots, switch
 * vertCutInUse and then notify the listener.
 */
package gps.ils.vor.glasscockpit.data.elev;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.activities.download.ElevDownload;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.DoubleGeoPoint;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import geo.NavItem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Instance state is the height grid and the cut slots; the static part holds the tile lists and
 * file helpers. Several static methods take the instance as an explicit parameter and read or
 * write its fields directly.
 */
public final class ElevationField {
    /**
     * Bytes reserved at the start of every .ged file for the serialized header, so each cell
     * offset adds this value. For example the 3" file size is 6000·6000·2 + 278 = 72,000,278
     * bytes.
     */
    private static final int HEADER_SIZE = 278;
    /**
     * Upper limit on latNum·lonNum for fillElevations. A larger request returns false only after
     * the buffer has already been set to the init value.
     */
    private static final long MAX_GRID_CELLS = 8000000L;
    /**
     * Progress range reported during ASCII import; the row counter is capped at this value.
     */
    public static final int MAX_PROGRESS = 6000;
    /**
     * Sentinel heights, all at or below -9999. Stored cells are decoded as plain numbers, so code
     * that shows terrain tells real heights from these markers by their value.
     */
    public static final short NO_DATA = -9999;
    public static final short NO_FILE = -10004;
    public static final short OUT_OF_RANGE = -10000;
    public static final short READ_ERROR = -10001;
    public static final short READ_OK = -10003;

    /**
     * Result codes of reloadHeaders. Only one code is returned, and a later missing resolution
     * overwrites an earlier one.
     */
    public static final short HEADERS_OK = 0;
    public static final short HEADERS_READ_ERR = 1;
    public static final short HEADERS_9_MISSING = 2;
    public static final short HEADERS_30_MISSING = 3;
    public static final short HEADERS_60_MISSING = 4;
    public static final short HEADERS_120_MISSING = 5;
    public static final short HEADERS_240_MISSING = 6;

    /**
     * Number of values per line, and of lines, that an ASCII import file must supply.
     */
    public static final int SOURCE_ITEM_NUM = 6000;
    /**
     * Cells per side for each resolution. Each equals 6000·3/resolution, the size
     * writeResampledFile produces, e.g. 6000·3/60 = 300; scanDirectory requires exactly this
     * count.
     */
    private static final int SOURCE_ROW_COL_NUM_120 = 150;
    private static final int SOURCE_ROW_COL_NUM_240 = 75;
    private static final int SOURCE_ROW_COL_NUM_3 = 6000;
    private static final int SOURCE_ROW_COL_NUM_30 = 600;
    private static final int SOURCE_ROW_COL_NUM_60 = 300;
    private static final int SOURCE_ROW_COL_NUM_9 = 2000;

    /**
     * Cell size in degrees, indexed by the DATA_ constants. 1/1200° is 3 arc-seconds and 1/15° is
     * 240; this matches the resolution/3600 that writeResampledFile writes into its headers.
     */
    private static final double[] CELL_SIZES = {1.0 / 1200.0, 1.0 / 400.0, 1.0 / 120.0,
            1.0 / 60.0, 1.0 / 30.0, 1.0 / 15.0};
    /**
     * Indices into CELL_SIZES. They also choose the header list in fillElevations, readRows and
     * readVirtualCutRoute.
     */
    public static final int DATA_3 = 0;
    public static final int DATA_9 = 1;
    public static final int DATA_30 = 2;
    public static final int DATA_60 = 3;
    public static final int DATA_120 = 4;
    public static final int DATA_240 = 5;

    /**
     * scanDirectory accepts a tile only when its length equals the size for its folder exactly.
     * For 240" that is 75·75·2 + 278 = 11,528 bytes.
     */
    public static final long CORRECT_FILE_SIZE_3 = SOURCE_ROW_COL_NUM_3 * SOURCE_ROW_COL_NUM_3 * 2L + HEADER_SIZE;
    public static final long CORRECT_FILE_SIZE_9 = SOURCE_ROW_COL_NUM_9 * SOURCE_ROW_COL_NUM_9 * 2L + HEADER_SIZE;
    public static final long CORRECT_FILE_SIZE_30 = SOURCE_ROW_COL_NUM_30 * SOURCE_ROW_COL_NUM_30 * 2L + HEADER_SIZE;
    public static final long CORRECT_FILE_SIZE_60 = SOURCE_ROW_COL_NUM_60 * SOURCE_ROW_COL_NUM_60 * 2L + HEADER_SIZE;
    public static final long CORRECT_FILE_SIZE_120 = SOURCE_ROW_COL_NUM_120 * SOURCE_ROW_COL_NUM_120 * 2L + HEADER_SIZE;
    public static final long CORRECT_FILE_SIZE_240 = SOURCE_ROW_COL_NUM_240 * SOURCE_ROW_COL_NUM_240 * 2L + HEADER_SIZE;

    /**
     * Limit on latNum·lonNum in initElevField; above it the area is halved and sizing is tried
     * again.
     */
    private static final long MAX_ELEV_FIELD_CELLS = 32000000L;

    /**
     * Two grids indexed [buffer][row from south][column from west]. fillField writes the buffer
     * not named by usableField, so readers of the current one never see a half-filled grid.
     */
    public short[][][] elevFields;
    /**
     * Index of the buffer that fillField completed last; the cut methods read only this one.
     */
    public int usableField = 0;
    /**
     * Set by fillField once a full grid exists and cleared by resetField; both cut methods return
     * early while it is false.
     */
    public boolean fieldInitialized = false;
    /**
     * True while a load thread runs. requestNewLocation stores new requests as pending instead of
     * starting a second thread.
     */
    private volatile boolean isInNewLocationThread;

    /**
     * While set, a change of data type does not reset the grid at once; wantResetScale is raised
     * instead.
     */
    public volatile boolean isInUpdateDigitTexture;

    /**
     * isDataReady needs both flags: the start flag is set by requestNewLocation and the finish
     * flag by setDataReadyFinish.
     */
    private boolean isDataReadyStart;
    private boolean isDataReadyFinish;
    // Set when a load has finished and the terrain bitmap has not been built from it yet.
    private volatile boolean newDataLoaded;
    /**
     * Grid row count. 0 means no grid is sized: initElevField only works then, and the cut methods
     * skip.
     */
    public int latNum;

    /**
     * Grid column count; set and cleared together with latNum.
     */
    public int lonNum;

    /**
     * South edge of each buffer in degrees, aligned to a multiple of the cell size by fillField.
     */
    public double[] latStart = new double[2];

    /**
     * West edge of each buffer in degrees, aligned like latStart.
     */
    public double[] lonStart = new double[2];

    /**
     * Grid spacing set by initElevField as the cell size times a fixed factor; used to turn the
     * requested area into a row count.
     */
    public double dLat;

    /**
     * dLat scaled by the cosine of the latitude, so columns get more numerous toward the poles for
     * the same area.
     */
    public double dLon;

    /**
     * Stored and read through the static accessors; resetLast2DMap sets it to 0.
     */
    private float last2DMapLatitude;

    private float last2DMapLongitude;

    /**
     * Only read through getMin2DDiffForReload1Mile; nothing in this class changes it.
     */
    private float min2DDiffForReload1Mile = 0.005f;

    /**
     * Set through setScaleDiameterMetre and returned by getScaleDiameterMetre.
     */
    private float scaleDiameterMetre;

    /**
     * Profiles longer than this are shrunk by downsample.
     */
    public static final int MAX_ELEV_POINTS = 70;

    /**
     * Returned by parseCoordinate for non-numeric text; parseAsciiHeader compares with it to
     * reject a header.
     */
    public static final double NONE_DVALUE = -10000000.0;

    /**
     * Raised when the data type changes while isInUpdateDigitTexture is set; resetField clears it
     * and increments resetScaleNum.
     */
    public boolean wantResetScale = false;
    public int resetScaleNum = 0;
    public int resetScaleTryNum = 0;

    /**
     * DISABLED and DATA_ERROR share -10002. lookupElevation returns DISABLED when terrain is off,
     * and importAsciiFile uses DATA_ERROR to mark an unparsable token.
     */
    public static final short DISABLED = -10002;
    public static final short DATA_ERROR = -10002;

    /**
     * Slot that getVertCut returns. Writers fill the other slot and only then switch this index.
     */
    private volatile int vertCutInUse = 0;

    /**
     * Set after each completed cut; clearVertCutReady clears it, and getVertCut returns null while
     * it is false.
     */
    private volatile boolean vertCutIsReady = false;

    /**
     * Two profile slots for double buffering, created in the constructor.
     */
    private RouteQuery[] vertCuts = new RouteQuery[2];

    /**
     * Called on the thread that finished a cut, after the slot index has been switched.
     */
    private ElevationListener vertCutListener = null;

    /**
     * Global switch. When false, lookups return DISABLED and no grid is sized or loaded.
     */
    public static boolean terrainEnable = true;


    /**
     * Only the latest deferred request is kept; a newer one replaces an older one before it runs.
     */
    private volatile Runnable pendingNewLocationRequest = null;

    /**
     * Starts at -1, so the first requestNewLocation always counts as a data type change.
     */
    private int mOldDataType = -1;

    /**
     * Both slots are created here so cut writers always have a target. The static single-point
     * tile cache, which all instances share, is also cleared.
     */
    public ElevationField() {
        vertCuts[0] = new RouteQuery();
        vertCuts[1] = new RouteQuery();
        lastUsedOnePoint = null;
    }

    /**
     * Degrees per cell for a DATA_ index; an index outside 0..5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static double getCellSize(int dataType) {
        return CELL_SIZES[dataType];
    }

    /**
     * Builds the name from the integer parts of the header bounds. For lat 45..50 and lon -10..-5
     * it gives "ed 45N-50N 10W-5W.ged" in the 3" folder, which is created if missing.
     */
    public static File buildGedFile(ElevationHeader header) {
        String filename = "ed ";

        if (header.latitudeFrom < 0) {
            filename += String.valueOf((int) -header.latitudeFrom) + "S-";
        } else {
            filename += String.valueOf((int) header.latitudeFrom) + "N-";
        }

        if (header.latitudeTo < 0) {
            filename += String.valueOf((int) -header.latitudeTo) + "S ";
        } else {
            filename += String.valueOf((int) header.latitudeTo) + "N ";
        }

        if (header.longitudeFrom < 0) {
            filename += String.valueOf((int) -header.longitudeFrom) + "W-";
        } else {
            filename += String.valueOf((int) header.longitudeFrom) + "E-";
        }

        if (header.longitudeTo < 0) {
            filename += String.valueOf((int) -header.longitudeTo) + "W.ged";
        } else {
            filename += String.valueOf((int) header.longitudeTo) + "E.ged";
        }

        File pathFile = new File(DataFolders.getElevationDataDir());
        pathFile.mkdirs();
        return new File(DataFolders.getElevationDataDir() + "/" + filename);
    }

    /**
     * Spaces are removed before the numeric check, so " 7.5" gives 7.5; text that NavItem.isFloat
     * rejects gives NONE_DVALUE.
     */
    public static double parseCoordinate(String data) {
        String compact = data.replaceAll(" ", "");
        if (NavItem.isFloat(compact)) {
            return Double.valueOf(compact);
        }
        return NONE_DVALUE;
    }

    /**
     * reloadHeaders fills fresh lists and then swaps these references. A reader that copies a
     * reference keeps iterating a list the reload no longer changes.
     */
    private static volatile ArrayList<ElevationHeader> headerList3 = new ArrayList<>();

    public static int getHeader3Count() {
        return headerList3.size();
    }

    private static volatile ArrayList<ElevationHeader> headerList9 = new ArrayList<>();

    private static volatile ArrayList<ElevationHeader> headerList30 = new ArrayList<>();

    private static volatile ArrayList<ElevationHeader> headerList60 = new ArrayList<>();

    private static volatile ArrayList<ElevationHeader> headerList120 = new ArrayList<>();

    private static volatile ArrayList<ElevationHeader> headerList240 = new ArrayList<>();

    /**
     * Incremented by every reloadHeaders. An instance keeps a copy in fieldHeadersGeneration
     * through the static setter, so a different value shows the lists have been replaced since.
     */
    private static volatile int headersGeneration = 0;

    public static int getHeadersGeneration() {
        return headersGeneration;
    }

    /**
     * Starts at -1, below the counter's first value of 0.
     */
    private int fieldHeadersGeneration = -1;

    public static int getFieldHeadersGeneration(ElevationField instance) {
        return instance.fieldHeadersGeneration;
    }

    public static void setFieldHeadersGeneration(ElevationField instance, int fieldHeadersGeneration) {
        instance.fieldHeadersGeneration = fieldHeadersGeneration;
    }

    public static float getLast2DMapLatitude(ElevationField instance) {
        return instance.last2DMapLatitude;
    }

    public static void setLast2DMapLatitude(ElevationField instance, float last2DMapLatitude) {
        instance.last2DMapLatitude = last2DMapLatitude;
    }

    public static float getLast2DMapLongitude(ElevationField instance) {
        return instance.last2DMapLongitude;
    }

    public static void setLast2DMapLongitude(ElevationField instance, float last2DMapLongitude) {
        instance.last2DMapLongitude = last2DMapLongitude;
    }

    public static float getMin2DDiffForReload1Mile(ElevationField instance) {
        return instance.min2DDiffForReload1Mile;
    }

    /**
     * Also raises newDataLoaded, so needsUpdate turns true once the start flag is set too.
     */
    public static void setDataReadyFinish(ElevationField instance) {
        instance.isDataReadyFinish = true;
        instance.newDataLoaded = true;
    }

    public static void setInNewLocationThread(ElevationField instance, boolean isInNewLocationThread) {
        instance.isInNewLocationThread = isInNewLocationThread;
    }

    public static void setScaleDiameterMetre(ElevationField instance, float scaleDiameterMetre) {
        instance.scaleDiameterMetre = scaleDiameterMetre;
    }

    /**
     * Last tile that answered a lookup, together with the list it came from. It is replaced as a
     * whole reference, so a reader sees a matching pair.
     */
    private static volatile ElevationIndex lastUsedOnePoint = null;

    /**
     * Returns DISABLED when terrain is off and NO_DATA for a null or empty list. It tries the
     * cached tile first, then scans the list in order, caching the first tile whose answer is not
     * OUT_OF_RANGE. A READ_ERROR counts as an answer and ends the search; OUT_OF_RANGE means no
     * tile holds the point.
     */
    public static int lookupElevation(ArrayList<ElevationHeader> headers, double lat, double lon) {
        short elev;
        ElevationHeader header;

        if (!terrainEnable) {
            return DISABLED;
        }

        if (headers == null || headers.isEmpty()) {
            return NO_DATA;
        }

        ElevationIndex index = lastUsedOnePoint;
        if (index != null) {
            // Compares list identity. Lists replaced by reloadHeaders never match, so a cached
            // tile from an old scan is not reused for another resolution or a newer list.
            if (headers == index.list) {
                elev = readElevationFromFile(index.header, lat, lon);
                if (elev != OUT_OF_RANGE) {
                    return elev;
                }
            }
        }

        for (ElevationHeader it : headers) {
            header = it;
            elev = readElevationFromFile(header, lat, lon);
            if (elev != OUT_OF_RANGE) {
                lastUsedOnePoint = new ElevationIndex(header, headers);
                return elev;
            }
        }

        return OUT_OF_RANGE;
    }

    /**
     * Snaps the point to the tile grid, maps it to a cell and reads that cell's two bytes. The
     * file is opened and closed on every call. FileNotFoundException and I/O failures give
     * READ_ERROR.
     */
    public static short readElevationFromFile(ElevationHeader pHeader, double lat, double lon) {
        byte[] buffer = new byte[2];
        double snappedLat = snapToCell(lat, pHeader.cellSize);
        double snappedLon = snapToCell(lon, pHeader.cellSize);
        // Bounds are half-open, so a point on an edge shared by two tiles belongs only to the tile
        // north or east of the edge.
        if (snappedLat < pHeader.latitudeFrom || snappedLat >= pHeader.latitudeTo
                || snappedLon < pHeader.longitudeFrom || snappedLon >= pHeader.longitudeTo) {
            return OUT_OF_RANGE;
        }
        // Row counts from the south edge and is mirrored because file rows start at the north.
        // With 6000 rows, a point on latitudeFrom gives row 0 and file row 5999.
        long row = Math.round((snappedLat - pHeader.latitudeFrom) / pHeader.cellSize);
        long col = Math.round((snappedLon - pHeader.longitudeFrom) / pHeader.cellSize);
        long row2 = (pHeader.nRows - row) - 1;
        // The clamps keep rounding at a tile edge inside the file; for example col 6000 becomes
        // 5999.
        if (col < 0) {
            col = 0;
        }
        if (col > pHeader.nCols - 1) {
            col = pHeader.nCols - 1;
        }
        if (row2 < 0) {
            row2 = 0;
        }
        if (row2 > pHeader.nRows - 1) {
            row2 = pHeader.nRows - 1;
        }
        // Offset example: 6000 columns, row2 10, col 5 gives 278 + 12000·10 + 5·2 = 120,288.
        long filepos = HEADER_SIZE + ((pHeader.nCols * 2L) * row2) + (col * 2);
        InputStream inStream = null;
        File inFile = new File(pHeader.Path);
        try {
            inStream = new FileInputStream(inFile);
            try {
                inStream.skip(filepos);
                try {
                    inStream.read(buffer);
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return READ_ERROR;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                    try {
                        inStream.close();
                    } catch (IOException e3) {
                    }
                    return READ_ERROR;
                }
            } catch (IOException e4) {
                e4.printStackTrace();
                try {
                    inStream.close();
                } catch (IOException e5) {
                }
                return READ_ERROR;
            }
            // Decodes the two-byte form written by the import: bytes 7,104 give 7·128 + 104 =
            // 1000, and -78,-15 give -9999.
            return (short) ((buffer[0] * 128) + buffer[1]);
        } catch (FileNotFoundException e6) {
            e6.printStackTrace();
            return READ_ERROR;
        }
    }

    /**
     * Lookup in the 3" tiles through the shared single-point cache.
     */
    public static int lookupElevation3(double lat, double lon) {
        return lookupElevation(headerList3, lat, lon);
    }

    /**
     * Same lookup as lookupElevation3, in the 30" tiles.
     */
    public static int lookupElevation30(double lat, double lon) {
        return lookupElevation(headerList30, lat, lon);
    }


    /**
     * Same lookup as lookupElevation3, in the 9" tiles.
     */
    public static int lookupElevation9(double lat, double lon) {
        return lookupElevation(headerList9, lat, lon);
    }


    /**
     * Converts an ASCII grid of 6000×6000 values into a .ged tile in the 3" folder: header check,
     * serialized header, then one encoded row per text line. A bad header, bad line or too few
     * lines is reported through progress, and the last two delete the output. On success the
     * headers are reloaded so the new tile can be found.
     */
    public static void importAsciiFile(ElevDownload service, ProgressDlg progress,
                                       String sourcePath, String sourceName, boolean[] interruptRequested) throws IOException {
        ElevationHeader header = new ElevationHeader();
        FileOutputStream bynStream = null;
        InputStream inStream = null;
        // One parse buffer and one byte buffer are reused for every line.
        short[] arrShortRow = new short[SOURCE_ITEM_NUM];
        byte[] arrByteRow = new byte[SOURCE_ITEM_NUM * 2];
        if (progress != null) {
            progress.notifyStart(service, 0);
        }
        File file = new File(sourcePath + "/" + sourceName);
        try {
            inStream = new FileInputStream(file);
            InputStreamReader inStreamInputStreamReader = new InputStreamReader(inStream);
            BufferedReader objStream = new BufferedReader(inStreamInputStreamReader);
            // parseAsciiHeader returns true when it rejects the header; the reader is then
            // positioned at the first data line.
            if (parseAsciiHeader(header, objStream)) {
                inStream.close();
                inStream = null;
                if (progress != null) {
                    String strErr = service.getString(R.string.dialogs_ImportError);
                    progress.notifyResult(6001, service, strErr + " 1");
                }
                return;
            }
            // FileOutputStream with append false truncates an existing tile of the same name.
            File tmpOutFile = buildGedFile(header);
            bynStream = new FileOutputStream(tmpOutFile, false);
            // The header goes first so data rows begin at HEADER_SIZE, where the readers look for
            // them.
            bynStream.write(serializeHeader(header));
            int row = 0;
            while (true) {
                String line = objStream.readLine();
                if (line == null) {
                    break;
                }
                // The interrupt flag is checked once per line; both streams are closed and the
                // method returns without a result message.
                if (interruptRequested[0]) {
                    inStream.close();
                    inStream = null;
                    bynStream.close();
                    bynStream = null;
                    return;
                }
                int length = line.length();
                int offs = 0;
                int idx = 0;
                boolean lineOk = false;
                // Splits on single spaces. The loop ends at the last token, after 6000 values or
                // at the first unparsable token.
                while (offs < length) {
                    int posCr = line.indexOf(" ", offs);
                    String num = posCr == -1 ? line.substring(offs, length) : line.substring(offs, posCr);
                    // A token that fails the numeric check becomes DATA_ERROR and breaks out with
                    // lineOk still false.
                    arrShortRow[idx] = NavItem.isFloat(num) ? Short.valueOf(num) : DATA_ERROR;
                    if (arrShortRow[idx] == DATA_ERROR) {
                        break;
                    }
                    if (posCr == -1) {
                        // the last value of the line has to complete the row
                        lineOk = idx + 1 >= SOURCE_ITEM_NUM;
                        break;
                    }
                    offs = posCr + 1;
                    idx++;
                    // After 6000 values the line counts as complete, and any further tokens are
                    // ignored.
                    if (idx >= SOURCE_ITEM_NUM) {
                        lineOk = true;
                        break;
                    }
                }
                // A short or bad line deletes the output and reports the 1-based line number,
                // because row is incremented before the message.
                if (!lineOk) {
                    inStream.close();
                    inStream = null;
                    bynStream.close();
                    bynStream = null;
                    tmpOutFile.delete();
                    if (progress != null) {
                        String strErr = service.getString(R.string.dialogs_ImportError);
                        row++;
                        progress.notifyResult(6001, service, strErr + " 2, " + String.valueOf(row) + ", ");
                    }
                    return;
                }
                row++;
                // Caps the progress value at MAX_PROGRESS. The later row count check still sees the
                // capped value.
                if (row > MAX_PROGRESS) {
                    row = MAX_PROGRESS;
                }
                // Progress is updated every 13 rows, which limits calls into the dialog.
                if (row % 13 == 0) {
                    if (progress != null) {
                        progress.notifyStart(service, row);
                    }
                    if (progress != null) {
                        progress.notifyPause(service, MAX_PROGRESS);
                    }
                }
                // Splits the magnitude into value/128 and the remainder, negating both parts for
                // negative values. 1000 gives 7,104 and -9999 gives -78,-15. Both parts stay
                // within a signed byte while the magnitude is at most 127·128 + 127 = 16383.
                for (int col = 0; col < SOURCE_ITEM_NUM; col++) {
                    int value = arrShortRow[col] >= 0 ? arrShortRow[col] : -arrShortRow[col];
                    byte valCrcR = (byte) (value / 128);
                    byte valCrcY = (byte) (value - (valCrcR * 128));
                    if (arrShortRow[col] < 0) {
                        arrByteRow[col * 2] = (byte) (-valCrcR);
                        arrByteRow[(col * 2) + 1] = (byte) (-valCrcY);
                    } else {
                        arrByteRow[col * 2] = valCrcR;
                        arrByteRow[(col * 2) + 1] = valCrcY;
                    }
                }
                bynStream.write(arrByteRow);
            }
            inStream.close();
            inStream = null;
            bynStream.close();
            bynStream = null;
            // Because row is capped at MAX_PROGRESS, which equals SOURCE_ITEM_NUM, a file of 6000
            // or more lines passes this check and fewer lines delete the tile.
            if (row < SOURCE_ITEM_NUM) {
                if (progress != null) {
                    String strErr2 = service.getString(R.string.dialogs_ImportError);
                    progress.notifyResult(6002, service, strErr2 + " 3, " + row + " lines.");
                }
                tmpOutFile.delete();
                return;
            }
            // Rescans every folder without a context, so a scan error shows no toast here.
            reloadHeaders(null);
            if (progress != null) {
                String sres = service.getString(R.string.FIFActivity_ImportOK);
                progress.notifyResult(6002, service, sres);
            }
        } finally {
            // Only streams not already closed and nulled on an earlier path are closed here; close
            // errors are ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ex1) {
                }
            }
            if (bynStream != null) {
                try {
                    bynStream.close();
                } catch (Exception ex2) {
                }
            }
        }
    }

    /**
     * True when every 3" tile has a 120" tile containing its south-west corner. An empty 3" list
     * gives true.
     */
    public static boolean areAll120Present() {
        double latFrom;
        double lonFrom;
        ArrayList<ElevationHeader> headers3 = headerList3;
        for (ElevationHeader header3 : headers3) {
            latFrom = header3.latitudeFrom;
            lonFrom = header3.longitudeFrom;
            if (findHeader(headerList120, latFrom, lonFrom) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same corner check as areAll120Present, against the 240" list.
     */
    public static boolean areAll240Present() {
        double latFrom;
        double lonFrom;
        ArrayList<ElevationHeader> headers3 = headerList3;
        for (ElevationHeader header3 : headers3) {
            latFrom = header3.latitudeFrom;
            lonFrom = header3.longitudeFrom;
            if (findHeader(headerList240, latFrom, lonFrom) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same corner check as areAll120Present, against the 30" list.
     */
    public static boolean areAll30Present() {
        double latFrom;
        double lonFrom;
        ArrayList<ElevationHeader> headers3 = headerList3;
        for (ElevationHeader header3 : headers3) {
            latFrom = header3.latitudeFrom;
            lonFrom = header3.longitudeFrom;
            if (findHeader(headerList30, latFrom, lonFrom) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same corner check as areAll120Present, against the 60" list.
     */
    public static boolean areAll60Present() {
        double latFrom;
        double lonFrom;
        ArrayList<ElevationHeader> headers3 = headerList3;
        for (ElevationHeader header3 : headers3) {
            latFrom = header3.latitudeFrom;
            lonFrom = header3.longitudeFrom;
            if (findHeader(headerList60, latFrom, lonFrom) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same corner check as areAll120Present, against the 9" list.
     */
    public static boolean areAll9Present() {
        double latFrom;
        double lonFrom;
        ArrayList<ElevationHeader> headers3 = headerList3;
        for (ElevationHeader header3 : headers3) {
            latFrom = header3.latitudeFrom;
            lonFrom = header3.longitudeFrom;
            if (findHeader(headerList9, latFrom, lonFrom) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills bounds in header order: [0] longitudeFrom, [1] longitudeTo, [2] latitudeFrom, [3]
     * latitudeTo. bounds needs at least four elements.
     */
    public static void readBounds(File pFile, double[] bounds) throws IOException, ClassNotFoundException {
        InputStream inPreviewStream = null;
        ObjectInputStream inPreviewStr = null;
        inPreviewStream = new FileInputStream(pFile);
        inPreviewStr = new ObjectInputStream(inPreviewStream);
        try {
            // Skips the identifying string and the version, the first two objects serializeHeader
            // writes.
            inPreviewStr.readObject();
            inPreviewStr.readObject();
            bounds[0] = (Double) inPreviewStr.readObject();
            bounds[1] = (Double) inPreviewStr.readObject();
            bounds[2] = (Double) inPreviewStr.readObject();
            bounds[3] = (Double) inPreviewStr.readObject();
        } finally {
            if (inPreviewStr != null) {
                try {
                    inPreviewStr.close();
                } catch (Exception ex1) {
                }
            }
            if (inPreviewStream != null) {
                try {
                    inPreviewStream.close();
                } catch (Exception ex2) {
                }
            }
        }
    }

    /**
     * Fills a caller-owned latNum×lonNum block starting at the south-west point, one row per
     * latitude step. Cells outside every tile, or after a failed read, keep init. Returns false
     * for an oversized block or an empty header list.
     */
    public static boolean fillElevations(int dataType, double latStart, double lonStart, int latNum, int lonNum, short[][] buffer, short init) {
        for (int i = 0; i < latNum; i++) {
            for (int j = 0; j < lonNum; j++) {
                buffer[i][j] = init;
            }
        }
        // This check runs after the init pass, so even a rejected request leaves the buffer set to
        // init.
        if ((long) latNum * lonNum > MAX_GRID_CELLS) {
            return false;
        }

        ArrayList<ElevationHeader> headers;
        // Case numbers match DATA_9..DATA_240; default covers DATA_3 and any other value.
        switch (dataType) {
            case 1:
                headers = headerList9;
                break;
            case 2:
                headers = headerList30;
                break;
            case 3:
                headers = headerList60;
                break;
            case 4:
                headers = headerList120;
                break;
            case 5:
                headers = headerList240;
                break;
            default:
                headers = headerList3;
                break;
        }

        if (headers == null || headers.isEmpty()) {
            return false;
        }

        double cs = getCellSize(dataType);
        // The start longitude is snapped once; each column's longitude is then recomputed from it
        // and snapped again, so rounding does not add up across the row.
        double anaStartLon = snapToCell(lonStart, cs);

        ElevationFileReader fileReader = new ElevationFileReader(0);

        try {
            byte[] bufferGedRead;

            for (int row = 0; row < latNum; row++) {
                double lat = snapToCell(latStart + row * cs, cs);

                // col has no increment here: it moves by the length of each read run or by a jump
                // over a gap.
                for (int col = 0; col < lonNum; ) {
                    double lon = snapToCell(anaStartLon + col * cs, cs);
                    ElevationHeader pHeader = findHeader(headers, lat, lon);

                    if (pHeader != null) {
                        // Same mirrored row and clamped column mapping as readElevationFromFile.
                        long rowInFile = Math.round((lat - pHeader.latitudeFrom) / pHeader.cellSize);
                        long colInFile = Math.round((lon - pHeader.longitudeFrom) / pHeader.cellSize);

                        long actualRowInFile = pHeader.nRows - rowInFile - 1;
                        if (colInFile < 0) {
                           colInFile = 0;
                        }
                        if (colInFile > pHeader.nCols - 1) {
                            colInFile = pHeader.nCols - 1;
                        }
                        if (actualRowInFile < 0) {
                            actualRowInFile = 0;
                        }
                        if (actualRowInFile > pHeader.nRows - 1) {
                            actualRowInFile = pHeader.nRows - 1;
                        }

                        long filepos = HEADER_SIZE + ((pHeader.nCols * 2L) * actualRowInFile) + colInFile * 2;
                        // A run stops at the end of the tile row or at the last requested column.
                        // For example colInFile 5990 of 6000 with 50 columns left reads 10 cells,
                        // and the next pass finds the tile to the east.
                        long toRead = pHeader.nCols - colInFile;
                        int elemsCount = (int) Math.min(lonNum - col, toRead);

                        bufferGedRead = new byte[elemsCount * 2];

                        try {
                            RandomAccessFile randomAccessFile = fileReader.open(pHeader.Path);
                            randomAccessFile.seek(filepos);
                            randomAccessFile.read(bufferGedRead);
                            for (int k = 0; k < elemsCount; k++) {
                                buffer[row][col + k] = (short) (bufferGedRead[k * 2] * 128 + bufferGedRead[(k * 2) + 1]);
                            }

                            col += elemsCount;
                        } catch (IOException ex3) {
                            ex3.printStackTrace();
                            fileReader.close();
                            break;
                        }
                    } else {
                        // Skips straight to the nearest tile east; the skipped cells keep init.
                        // With lon 9.0, a next tile at 10.0 and 1/120° cells, col moves by 120.
                        ElevationHeader nextHeader = findNearestEastHeader(headers, lat, lon);

                        if (nextHeader != null) {
                            int jumpStep = (int) Math.round((nextHeader.longitudeFrom - lon) / cs);
                            if (jumpStep < 1) {
                                jumpStep = 1;
                            }
                            col = Math.min(col + jumpStep, lonNum);
                            continue;
                        }

                        // No tile lies east in this latitude band, so the rest of the row keeps
                        // init.
                        break;
                    }
                }
            }
            return true;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return true;
        } finally {
            fileReader.close();
        }
    }

    /**
     * Reads the objects in the exact order serializeHeader writes them; a type mismatch throws
     * ClassCastException.
     */
    public static void readHeader(File pFile, ElevationHeader pHeader) throws IOException, ClassNotFoundException {
        InputStream fileStream = null;
        ObjectInputStream inPreviewStr = null;
        fileStream = new FileInputStream(pFile);
        inPreviewStr = new ObjectInputStream(fileStream);
        try {
            pHeader.test = (String) inPreviewStr.readObject();
            pHeader.version = (Integer) inPreviewStr.readObject();
            pHeader.longitudeFrom = (Double) inPreviewStr.readObject();
            pHeader.longitudeTo = (Double) inPreviewStr.readObject();
            pHeader.latitudeFrom = (Double) inPreviewStr.readObject();
            pHeader.latitudeTo = (Double) inPreviewStr.readObject();
            pHeader.nCols = (Integer) inPreviewStr.readObject();
            pHeader.nRows = (Integer) inPreviewStr.readObject();
            pHeader.cellSize = (Double) inPreviewStr.readObject();
            pHeader.Res0 = (Double) inPreviewStr.readObject();
            pHeader.Res1 = (Double) inPreviewStr.readObject();
            pHeader.Res2 = (Integer) inPreviewStr.readObject();
            pHeader.Res3 = (Integer) inPreviewStr.readObject();
        } finally {
            if (inPreviewStr != null) {
                try {
                    inPreviewStr.close();
                } catch (Exception ex2) {
                }
            }
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception ex3) {
                }
            }
        }
    }

    /**
     * Returns true when the header is rejected and false when accepted. It consumes exactly six
     * lines in a fixed order, and numeric values are read from character 10 to the end of the
     * line.
     */
    public static boolean parseAsciiHeader(ElevationHeader header, BufferedReader objStream) throws IOException {
        String line = objStream.readLine();
        // Accepts any ncols line that contains "6000" somewhere; a line shorter than 5 characters
        // throws StringIndexOutOfBoundsException.
        if (line == null || !line.substring(0, 5).equalsIgnoreCase("ncols") || !line.contains(String.valueOf(6000))) {
            return true;
        }
        header.nCols = 6000;

        line = objStream.readLine();
        if (line == null || !line.substring(0, 5).equalsIgnoreCase("nrows") || !line.contains(String.valueOf(6000))) {
            return true;
        }
        header.nRows = 6000;

        line = objStream.readLine();
        if (line == null || !line.substring(0, 9).equalsIgnoreCase("xllcorner")) {
            return true;
        }
        int ls = line.length();
        header.longitudeFrom = parseCoordinate(line.substring(10, ls));
        if (header.longitudeFrom == NONE_DVALUE) {
            return true;
        }
        // Every imported tile spans 5 degrees; with 1/1200° cells, 6000 cells give 5°.
        header.longitudeTo = header.longitudeFrom + 5.0;

        line = objStream.readLine();
        if (line == null || !line.substring(0, 9).equalsIgnoreCase("yllcorner")) {
            return true;
        }
        int ls2 = line.length();
        header.latitudeFrom = parseCoordinate(line.substring(10, ls2));
        if (header.latitudeFrom == NONE_DVALUE) {
            return true;
        }
        header.latitudeTo = header.latitudeFrom + 5.0;

        line = objStream.readLine();
        if (line == null || !line.substring(0, 8).equalsIgnoreCase("cellsize")) {
            return true;
        }
        int ls3 = line.length();
        // cellSize is stored as parsed; only its numeric form is checked.
        header.cellSize = parseCoordinate(line.substring(10, ls3));
        if (header.cellSize == NONE_DVALUE) {
            return true;
        }

        line = objStream.readLine();
        // Only the keyword is checked; the NODATA value itself is not used.
        if (line == null || !line.substring(0, 12).equalsIgnoreCase("NODATA_value")) {
            return true;
        }
        return false;
    }

    /**
     * Rescans all six folders, publishes the new lists and bumps headersGeneration. Returns
     * HEADERS_READ_ERR if any scan failed; otherwise it returns a missing-resolution code or
     * HEADERS_OK. With a null context, scan errors show no toast.
     */
    public static int reloadHeaders(Context context) {
        // Cleared first, so a lookup that runs during the rescan cannot reuse a tile from the old
        // lists.
        lastUsedOnePoint = null;
        boolean allOK = true;
        ArrayList<ElevationHeader> list3 = new ArrayList<ElevationHeader>();
        ArrayList<ElevationHeader> list9 = new ArrayList<ElevationHeader>();
        ArrayList<ElevationHeader> list30 = new ArrayList<ElevationHeader>();
        ArrayList<ElevationHeader> list60 = new ArrayList<ElevationHeader>();
        ArrayList<ElevationHeader> list120 = new ArrayList<ElevationHeader>();
        ArrayList<ElevationHeader> list240 = new ArrayList<ElevationHeader>();
        // &= does not short-circuit, so each folder is scanned even after an earlier scan fails.
        allOK &= scanDirectory(context, list3, DataFolders.getElevationDataDir(),
                CORRECT_FILE_SIZE_3, SOURCE_ROW_COL_NUM_3);
        allOK &= scanDirectory(context, list9, DataFolders.getElevationData9Dir(),
                CORRECT_FILE_SIZE_9, SOURCE_ROW_COL_NUM_9);
        allOK &= scanDirectory(context, list30, DataFolders.getElevationData30Dir(),
                CORRECT_FILE_SIZE_30, SOURCE_ROW_COL_NUM_30);
        allOK &= scanDirectory(context, list60, DataFolders.getElevationData60Dir(),
                CORRECT_FILE_SIZE_60, SOURCE_ROW_COL_NUM_60);
        allOK &= scanDirectory(context, list120, DataFolders.getElevationData120Dir(),
                CORRECT_FILE_SIZE_120, SOURCE_ROW_COL_NUM_120);
        allOK &= scanDirectory(context, list240, DataFolders.getElevationData240Dir(),
                CORRECT_FILE_SIZE_240, SOURCE_ROW_COL_NUM_240);
        // Lists are published only after all scans finish, so readers never see a partly filled
        // list.
        headerList3 = list3;
        headerList9 = list9;
        headerList30 = list30;
        headerList60 = list60;
        headerList120 = list120;
        headerList240 = list240;
        ++headersGeneration;
        int ret = HEADERS_OK;
        if (!allOK) {
            ret = HEADERS_READ_ERR;
        }
        else {
            // the last missing resolution wins
            if (!areAll9Present()) {
                ret = HEADERS_9_MISSING;
            }
            if (!areAll30Present()) {
                ret = HEADERS_30_MISSING;
            }
            if (!areAll60Present()) {
                ret = HEADERS_60_MISSING;
            }
            if (!areAll120Present()) {
                ret = HEADERS_120_MISSING;
            }
            if (!areAll240Present()) {
                ret = HEADERS_240_MISSING;
            }
        }
        return ret;
    }

    // true if the folder could be listed and all its headers were read
    public static boolean scanDirectory(Context context,
                                        ArrayList<ElevationHeader> list,
                                        String path, long correctFileSize, int elevNumRowCol) {
        // Keeps a regular file only if it ends in .ged, has the exact expected size, starts with
        // the expected identifier and has matching row and column counts. Any exception, such as a
        // corrupt header, stops the whole folder.
        try {

            // The list is cleared first, so after a failure it holds only the tiles accepted
            // before the error.
            list.clear();
            File pFolder = new File(path);

            // The folder is created when missing; if creation fails, exists() is false and the
            // method returns false.
            pFolder.mkdirs();
            if (pFolder.exists()) {
                File[] arrFile = pFolder.listFiles();
                if (arrFile != null) {
                    for (File pFile : arrFile) {
                        if (pFile.isFile()) {
                            ElevationHeader header = new ElevationHeader();
                            header.Path = pFile.getAbsolutePath();
                            if (FileOpenActivity.endsWithIgnoreCase(header.Path, ".ged") &&
                                    pFile.length() == correctFileSize) {
                                // The header is parsed only after the cheap name and size checks
                                // pass.
                                readHeader(pFile, header);
                                if (header.test.equalsIgnoreCase("GPSILSVORElevationData") &&
                                        header.nCols == elevNumRowCol && header.nRows == elevNumRowCol) {
                                    list.add(header);
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                InfoDialogManager.showToastResource(context,
                        R.string.ElevationData_ReadError, Toast.LENGTH_LONG);
            }
        }

        return false;
    }

    /**
     * Rounds the magnitude to the nearest cell, then to 0.0001°, and restores the sign, so halves
     * round away from zero. For 10.00123 with 1/1200° cells: 12001.476 + 0.5 truncates to 12001,
     * 12001/1200 = 10.000833, which rounds to 10.0008.
     */
    public static double snapToCell(double value, double cellSize) {

        boolean negatived = false;
        if (value < 0) {
            value = -value;
            negatived = true;
        }

        // Working on the magnitude makes -10.00123 snap to exactly -10.0008.
        double gridNumber = (long)(value / cellSize + 0.5);
        double gridCoordinate = gridNumber * cellSize;

        // Round to 0.0001 degree
        gridCoordinate = (long)(gridCoordinate * 10000.0 + 0.5) / 10000.0;
        if (negatived) {
            gridCoordinate = -gridCoordinate;
        }

        return gridCoordinate;
    }


    /**
     * Sizes and fills the first grid around a position, only when latNum is 0. It tries up to four
     * times, halving the area each time after a size over MAX_ELEV_FIELD_CELLS or a failure. A
     * grid of 2 or fewer rows or columns stops it with latNum left at 0.
     */
    public static void initElevField(ElevationField thiz, int typeERType, double argCurLocationER2,
                                     double argCurLongitude, double argDiffAverageLatER2) {
        if(!terrainEnable) return;
        if (thiz.latNum != 0) return;
        double diffAverageLat = argDiffAverageLatER2;
        // each retry halves the area
        for (int i = 0; i < 4; i++, diffAverageLat /= 2.0) {
            try {
                // For DATA_30 the cell is 1/120°, so dLat is about 926.9. At latitude 60 the
                // cosine is 0.5, so dLon is about 463.5.
                thiz.dLat = ElevationField.getCellSize(typeERType) * 111229.8359375d;
                thiz.dLon = Math.cos((3.141592653589793d * argCurLocationER2) / 180.0d) * thiz.dLat;

                // With area 100000 and the spacings above, latNum = round(107.9) = 108 and lonNum
                // = round(215.8) = 216.
                thiz.latNum = (int) Math.round(diffAverageLat / thiz.dLat);
                thiz.lonNum = (int) Math.round(diffAverageLat / thiz.dLon);

                // Halving would only make the grid smaller, so a too-small grid ends the attempts
                // instead of retrying.
                if (thiz.latNum <= 2 || thiz.lonNum <= 2) {
                    thiz.latNum = 0;
                    thiz.lonNum = 0;
                    return;
                }

                if ((long) thiz.latNum * thiz.lonNum > MAX_ELEV_FIELD_CELLS) {
                    Log.e("AAA", "initElevField: field too large " + thiz.latNum + "x" + thiz.lonNum
                            + ", dataType = " + typeERType + ", size = " + diffAverageLat
                            + ", attempt = " + i);
                    thiz.latNum = 0;
                    thiz.lonNum = 0;
                    continue;
                }

                // The old grids are dropped before allocating, so both sets of arrays are not held
                // at the same time.
                thiz.elevFields = null;
                thiz.elevFields = new short[2][thiz.latNum][thiz.lonNum];
                long t0 = System.currentTimeMillis();
                thiz.fillField(argCurLocationER2, argCurLongitude, typeERType);
                long dt = System.currentTimeMillis() - t0;
                Log.i("AAA", "initElevField OK: " + thiz.latNum + "x" + thiz.lonNum
                        + ", dataType = " + typeERType + ", fill ms = " + dt);
                return;

            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                Log.e("AAA", "initElevField failed: " + e + ", dataType = " + typeERType
                        + ", size = " + diffAverageLat
                        + ", attempt = " + i);
                thiz.latNum = 0;
                thiz.lonNum = 0;
            }
        }
    }

    /**
     * Builds a straight profile from backDist behind to forwDist ahead of the position along
     * refBearing. It samples the usable grid at about one cell per step and keeps at most
     * MAX_ELEV_POINTS values. Both end points must lie inside the grid, or only an error is
     * logged.
     */
    public static void readVirtualCut(float lat, float lon, float refBearing,
                                      float backDist, float forwDist,
                                      int dataType, ElevationField thiz) {
        if (thiz.latNum == 0) {
            Log.i("AAA", "readVirtualCut skip: latNum == 0");
            return;
        }
        if (!thiz.fieldInitialized) {
            Log.i("AAA", "readVirtualCut skip: field not initialized");
            return;
        }
        double[] ll = new double[2];
        // The back point is projected along the reverse bearing.
        UnitConverter.computeDestination(lat, lon, refBearing - 180, backDist, ll);
        DoubleGeoPoint backPnt = new DoubleGeoPoint(ll[0], ll[1]);
        double[] ll2 = new double[2];
        UnitConverter.computeDestination(lat, lon, refBearing, forwDist, ll2);
        DoubleGeoPoint forwPnt = new DoubleGeoPoint(ll2[0], ll2[1]);

        double backLon = backPnt.longitude;
        // Grid indices are truncated toward zero, so a point just west of or south of the grid
        // gives index 0 and passes the bounds check.
        int backX = (int) ((backLon - thiz.lonStart[thiz.usableField])
                / ElevationField.getCellSize(dataType));
        double forwLon = forwPnt.longitude;
        int forwX = (int) ((forwLon - thiz.lonStart[thiz.usableField])
                / ElevationField.getCellSize(dataType));
        double backLat = backPnt.latitude;
        int backY = (int) ((backLat - thiz.latStart[thiz.usableField])
                / ElevationField.getCellSize(dataType));
        double forwLat = forwPnt.latitude;
        int forwY = (int) ((forwLat - thiz.latStart[thiz.usableField])
                / ElevationField.getCellSize(dataType));
        int dX = backX - forwX;
        int dY = backY - forwY;
        // Step count is the straight index distance: dX 30 and dY 40 give 50 steps and 51 samples,
        // both ends included.
        int idist = (int) (Math.sqrt(dX * dX + dY * dY) + 0.5);
        int maxIndex = idist + 1;
        float stepX = (forwX - backX) / (float) idist;
        float stepY = (forwY - backY) / (float) idist;

        // Both ends inside the grid means every sample on the line between them is inside too; the
        // per-sample clamps only absorb rounding.
        if (!(backX < 0 || backX >= thiz.lonNum || forwX < 0 || forwX >= thiz.lonNum
                || backY < 0 || backY >= thiz.latNum || forwY < 0 || forwY >= thiz.latNum)) {
            // The slot not currently published is written, so getVertCut callers keep a complete
            // profile meanwhile.
            int idxTarget = thiz.vertCutInUse == 0 ? 1 : 0;
            RouteQuery vertCut = thiz.vertCuts[idxTarget];
            // Locking the slot keeps code that locks the same RouteQuery from seeing it
            // half-written.
            synchronized (vertCut) {
                try {
                    vertCut.lat = lat;
                    vertCut.lon = lon;
                    vertCut.latFrom = (float) backPnt.latitude;
                    vertCut.lonFrom = (float) backPnt.longitude;
                    vertCut.latTo = (float) forwPnt.latitude;
                    vertCut.lonTo = (float) forwPnt.longitude;
                    vertCut.trk = refBearing;
                    vertCut.routeInfo = null;
                    // Route-only fields get marker values, so a straight cut can be told apart
                    // from a route cut.
                    vertCut.cutStartDist_m = -1000000.0f;
                    vertCut.cutStep_m = -1000000.0f;
                    vertCut.maxElev = -100000.0f;
                    vertCut.minElev = 1000000.0f;
                    vertCut.data = new short[maxIndex];
                    float cutX = backX;
                    float cutY = backY;
                    for (int i = 0; i < maxIndex; i++) {
                        // Adds 0.5 to round the fractional position to the nearest cell, then
                        // clamps it into the grid.
                        int x = (int) (cutX + 0.5f);
                        int y = (int)(cutY + 0.5f);
                        if (x < 0) x = 0;
                        if (x >= thiz.lonNum) x = thiz.lonNum - 1;
                        if (y < 0) y = 0;
                        if (y >= thiz.latNum) y = thiz.latNum - 1;
                        vertCut.data[i] = thiz.elevFields[thiz.usableField][y][x];
                        // Values at or below -500, which include every sentinel, are left out of
                        // the min/max range.
                        if (vertCut.data[i] > vertCut.maxElev && vertCut.data[i] > -500) {
                            vertCut.maxElev = vertCut.data[i];
                        }
                        if (vertCut.data[i] < vertCut.minElev && vertCut.data[i] > -500) {
                            vertCut.minElev = vertCut.data[i];
                        }
                        cutX += stepX;
                        cutY += stepY;
                    }
                    // When no sample was valid, the start values are swapped, leaving max 1000000
                    // and min -100000.
                    if (vertCut.maxElev == -100000.0f) {
                        vertCut.maxElev = 1000000.0f;
                    }
                    if (vertCut.minElev == 1000000.0f) {
                        vertCut.minElev = -100000.0f;
                    }
                    // Shrinks long profiles while keeping the highest value of each interval.
                    vertCut.data = ElevationField.downsample(vertCut.data);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AAA", "readVirtualCut Exception " + e);
                    return;
                }
            }
            // The slot index is switched only after the slot is complete and the lock is released.
            thiz.vertCutInUse = idxTarget;
            thiz.vertCutIsReady = true;
            ElevationListener listener = thiz.vertCutListener;
            if (listener != null) {
                listener.onElevationUpdated();
            }

        } else {
            String sMessage = "readVirtualCut out of field: fromX = " + backX
                    + ", toX = " + forwX + ", lonNum = " + thiz.lonNum
                    + ", fromY = " + backY + ", toY = " + forwY + ", latNum = " + thiz.latNum;
            Log.e("AAA", sMessage);
        }
    }

    /**
     * Samples 72 points along a route at a fixed step, from backDist before to forwDist after the
     * reference distance. Points inside the grid come from it; others come from the tile files. It
     * stores the samples' bounding box and reference position, then publishes the slot like
     * readVirtualCut.
     */
    public static void readVirtualCutRoute(ElevationField thiz,
                                           int dataType, RouteQuery.RouteInfo routeInfo,
                                           float backDist, float forwDist) {

        if (routeInfo == null) return;
        if (thiz.latNum == 0) {
            Log.i("AAA", "readVirtualCutRoute skip: latNum == 0");
            return;
        }
        if (!thiz.fieldInitialized) {
            Log.i("AAA", "readVirtualCutRoute skip: field not initialized");
            return;
        }

        final int nPoints = 72;
        float cutLen = backDist + forwDist;
        // The step is the length divided by 69, e.g. 5000 + 64000 m gives 1000 m.
        float cutStep = cutLen / (nPoints - 3);
        // The start is floored to a multiple of the step, so repeated calls sample the same route
        // distances. refDist 12345 with back 5000 gives index 7, so samples run 7000..78000 m.
        int cutStartIndex = (int) Math.floor((routeInfo.refDist_m - backDist) / cutStep);

        int idxTarget = thiz.vertCutInUse == 0 ? 1 : 0;
        RouteQuery vertCut = thiz.vertCuts[idxTarget];
        synchronized (vertCut) {
            try {
                vertCut.trk = -1000000f;
                vertCut.routeInfo = routeInfo;
                vertCut.cutStartDist_m = cutStartIndex * cutStep;
                vertCut.cutStep_m = cutStep;
                vertCut.maxElev = -100000.0f;
                vertCut.minElev = 1000000.0f;
                vertCut.data = new short[nPoints];

                // An unknown dataType leaves headers null, and every sample then becomes NO_FILE.
                ArrayList<ElevationHeader> headers = null;
                switch (dataType) {
                    case DATA_3: headers = headerList3; break;
                    case DATA_9: headers = headerList9; break;
                    case DATA_30: headers = headerList30; break;
                    case DATA_60: headers = headerList60; break;
                    case DATA_120: headers = headerList120; break;
                    case DATA_240: headers = headerList240; break;
                }

                double[] outLatLon = new double[2];
                int prevLeg = -1;
                double bbLatTo = -10000, bbLonTo = -10000;
                double bbLatFrom = 10000, bbLonFrom = 10000;
                // These hold the walk position on the current leg and carry over between samples,
                // so each sample continues from the last one.
                double legLat0 = 0, legLon0 = 0, legTrk = 0; // lat0, lon0, track of current leg
                double distFromLeg0 = 0; // distance from leg start in meters
                for (int i = 0; i < nPoints; i++) {

                    float curDist = (cutStartIndex + i) * cutStep;
                    int leg = routeInfo.segmentIndex(curDist);

                    double nextLat, nextLon;
                    // A negative distance lies before the route start: it is projected from the
                    // first waypoint opposite the first leg's bearing.
                    if (curDist < 0) {
                        double legTrk0 = UnitConverter.calculateBearing(routeInfo.lat[0], routeInfo.lon[0],
                                routeInfo.lat[1], routeInfo.lon[1]);
                        NavItem.projectPoint(routeInfo.lat[0], routeInfo.lon[0],
                                (float)(legTrk0 + 180), -curDist, outLatLon);
                        // projectPoint fills longitude in [0] and latitude in [1], as read here.
                        nextLat = outLatLon[1];
                        nextLon = outLatLon[0];
                    }
                    else {
                        // On a new leg the walk restarts at that leg's start waypoint.
                        if (leg != prevLeg) {
                            legLat0 = routeInfo.lat[leg];
                            legLon0 = routeInfo.lon[leg];
                            legTrk = UnitConverter.calculateBearing(legLat0, legLon0,
                                    routeInfo.lat[leg + 1], routeInfo.lon[leg + 1]);
                            prevLeg = leg;
                            distFromLeg0 = 0;
                        }
                        double distInLeg = curDist - routeInfo.cumDist_m[leg];
                        // The walk target is capped at the leg's length, so the stepping never
                        // goes past the leg end.
                        double legLen_m = Math.min(distInLeg,
                                routeInfo.cumDist_m[leg + 1] - routeInfo.cumDist_m[leg]);
                        final double maxStep_m = 10000.0;
                        // advance along the leg in limited steps, re-aiming at the leg end
                        while (legLen_m - distFromLeg0 > maxStep_m) {
                            NavItem.projectPoint(legLat0, legLon0,
                                    (float)legTrk, (float)maxStep_m, outLatLon);
                            legLat0 = outLatLon[1];
                            legLon0 = outLatLon[0];
                            distFromLeg0 += maxStep_m;
                            legTrk = UnitConverter.calculateBearing(legLat0, legLon0,
                                    routeInfo.lat[leg + 1], routeInfo.lon[leg + 1]);
                        }
                        NavItem.projectPoint(legLat0, legLon0,
                                (float)legTrk, (float)(distInLeg - distFromLeg0), outLatLon);
                        nextLat = outLatLon[1];
                        nextLon = outLatLon[0];
                    }
                    // Brings projected longitudes back into -180..180 before indexing or lookup.
                    if (nextLon > 180.0) nextLon -= 360;
                    if (nextLon < -180.0) nextLon += 360;

                    int elev;
                    // Rounds to the nearest cell here, whereas readVirtualCut truncates.
                    int ix = (int) ((nextLon - thiz.lonStart[thiz.usableField])
                            / ElevationField.getCellSize(dataType) + 0.5);
                    int iy = (int) ((nextLat - thiz.latStart[thiz.usableField])
                            / ElevationField.getCellSize(dataType) + 0.5);
                    if (ix >= 0 && ix < thiz.lonNum && iy >= 0 && iy < thiz.latNum) {
                        elev = thiz.elevFields[thiz.usableField][iy][ix];
                    } else {
                        elev = lookupElevation(headers, nextLat, nextLon);
                    }
                    // Lookup failures and missing tiles become NO_FILE. Any other value at or
                    // below NO_DATA, such as READ_ERROR or DISABLED, becomes NO_DATA.
                    if (elev != NO_FILE && elev != OUT_OF_RANGE && headers != null && !headers.isEmpty()) {
                        if (elev <= NO_DATA) {
                            elev = NO_DATA;
                        }
                    } else {
                        elev = NO_FILE;
                    }

                    vertCut.data[i] = (short)elev;
                    if (vertCut.data[i] > vertCut.maxElev && vertCut.data[i] > -500) {
                        vertCut.maxElev = vertCut.data[i];
                    }
                    if (vertCut.data[i] < vertCut.minElev && vertCut.data[i] > -500) {
                        vertCut.minElev = vertCut.data[i];
                    }

                    // The box covers the sample points, not the whole route.
                    if (nextLat < bbLatFrom) bbLatFrom = nextLat;
                    if (nextLat > bbLatTo) bbLatTo = nextLat;
                    if (nextLon < bbLonFrom) bbLonFrom = nextLon;
                    if (nextLon > bbLonTo) bbLonTo = nextLon;
                }
                if (vertCut.maxElev == -100000.0f) {
                    vertCut.maxElev = 1000000.0f;
                }
                if (vertCut.minElev == 1000000.0f) {
                    vertCut.minElev = -100000.0f;
                }
                // When no sample updated the box, it collapses to the first waypoint.
                if (bbLatFrom > bbLatTo) {
                    bbLatTo = bbLatFrom = routeInfo.lat[0];
                    bbLonTo = bbLonFrom = routeInfo.lon[0];
                }
                vertCut.latFrom = (float) bbLatFrom;
                vertCut.lonFrom = (float) bbLonFrom;
                vertCut.latTo = (float) bbLatTo;
                vertCut.lonTo = (float) bbLonTo;
                double[] refLatLon = new double[2];
                RouteManager.getPositionAtDistance(routeInfo, routeInfo.refDist_m, refLatLon);
                vertCut.lat = (float) refLatLon[0];
                vertCut.lon = (float) refLatLon[1];

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AAA", "readVirtualCutRoute Exception " + e.getMessage());
                return;
            }
        }

        thiz.vertCutInUse = idxTarget;
        thiz.vertCutIsReady = true;
        ElevationListener listener = thiz.vertCutListener;
        if (listener != null) {
            listener.onElevationUpdated();
        }
    }


    /**
     * Returns the first tile in list order whose half-open bounds contain the point, or null.
     */
    public static ElevationHeader findHeader(ArrayList<ElevationHeader> list, double latitude, double longitude) {
        for (ElevationHeader pHeader : list) {
            if (latitude >= pHeader.latitudeFrom && latitude < pHeader.latitudeTo &&
                    longitude >= pHeader.longitudeFrom && longitude < pHeader.longitudeTo) {
                return pHeader;
            }
        }
        return null;
    }

    /**
     * Returns the tile in the point's latitude band with the smallest western edge strictly east
     * of the point, or null. A tile that already contains the point does not count.
     */
    public static ElevationHeader findNearestEastHeader(ArrayList<ElevationHeader> list, double latitude, double longitude) {
        ElevationHeader nearest = null;
        for (ElevationHeader pHeader : list) {
            if (latitude >= pHeader.latitudeFrom && latitude < pHeader.latitudeTo &&
                    pHeader.longitudeFrom > longitude) {
                if (nearest == null || pHeader.longitudeFrom < nearest.longitudeFrom) {
                    nearest = pHeader;
                }
            }
        }
        return nearest;
    }

    public final float getScaleDiameterMetre() {
        return scaleDiameterMetre;
    }

    /**
     * Returns the published slot, or null until a cut completes after the last clearVertCutReady.
     */
    public final RouteQuery getVertCut() {
        if (!vertCutIsReady) return null;
        return vertCuts[vertCutInUse];
    }

    /**
     * getVertCut returns null until the next cut is published.
     */
    public final void clearVertCutReady() {
        vertCutIsReady = false;
    }

    public final boolean isDataReady() {
        return isDataReadyStart && isDataReadyFinish;
    }

    /**
     * True when a finished load has not been turned into a terrain bitmap yet.
     */
    public final boolean needsUpdate() {
        return newDataLoaded && isDataReady();
    }

    /**
     * The data loaded so far counts as shown; needsUpdate stays false until the next load finishes.
     */
    public final void markUpToDate() {
        newDataLoaded = false;
    }

    /**
     * When no load thread runs and terrain is on, it handles a data type change, then starts a
     * load thread with the area product scaleM. Otherwise the pending request is stored.
     */
    public final void requestNewLocation(int newDataType, float lat, float lon, float maxLatDistM, float maxLonDistM,
                                         Runnable currentNewLocationRequest, Runnable pendingRequest) {
        float scaleM = maxLatDistM * maxLonDistM;

        if (!isInNewLocationThread && terrainEnable) {
            if (mOldDataType != newDataType) {
                // While a texture update is in progress, the reset is left to that code through
                // wantResetScale.
                if (!isInUpdateDigitTexture) {
                    resetField();
                } else {
                    wantResetScale = true;
                }
                mOldDataType = newDataType;
            }
            isDataReadyStart = true;
            isInNewLocationThread = true;
            new ElevationLoadThread(this, lat, scaleM, newDataType, lon, maxLatDistM, currentNewLocationRequest).start();
            return;
        }

        if (!terrainEnable) {
            return;
        }

        // Stores the request to run after the current load; a newer call overwrites it.
        pendingNewLocationRequest = pendingRequest;
        // The thread may have finished since the first check, so the pending request runs now
        // instead of waiting.
        if (!isInNewLocationThread) {
            runPendingNewLocation();
        }
    }

    /**
     * Fills grid row y of buffer useField with ideltaXI2 cells from rowLonStart eastward. It reads
     * runs of cells from each tile, marks gaps up to the next tile and the part past the last tile
     * as NO_FILE. A read failure marks the rest of the row NO_DATA.
     */
    public final void readRows(int dataType, int useField, int y, double rowLonStart, int ideltaXI2,
                               ElevationFileReader fileReader) {
        double lon1;
        int ideltaX;
        long filepos;
        byte[] bufferGedRead;
        RandomAccessFile randomAccessFile;
        try {
            double cellSize = getCellSize(dataType);
            // Row y lies y cells north of the buffer's south edge, snapped so it matches tile cell
            // positions.
            double lat = (y * cellSize) + latStart[useField];
            lat = snapToCell(lat, cellSize);

            ArrayList<ElevationHeader> headers;
            switch (dataType) {
                case DATA_9: headers = headerList9; break;
                case DATA_30: headers = headerList30; break;
                case DATA_60: headers = headerList60; break;
                case DATA_120: headers = headerList120; break;
                case DATA_240: headers = headerList240; break;
                default: headers = headerList3; break;
            }

            int x = 0;
            while (x < ideltaXI2) {
                lon1 = snapToCell((x * cellSize) + rowLonStart, cellSize);

                ElevationHeader pHeader = findHeader(headers, lat, lon1);

                // A NO_FILE mark lets drawing code tell missing tiles from void cells inside a
                // tile.
                if (pHeader == null) {
                    ElevationHeader nextHeader = findNearestEastHeader(headers, lat, lon1);
                    if (nextHeader == null) {
                        // No file east of this point
                        fillRange(useField, y, x, ideltaXI2, NO_FILE);
                        return;
                    }
                    // With lon1 9.0, the next tile at 10.0 and 1/120° cells, skip is 120 columns,
                    // capped at the row end.
                    int skip = (int) Math.round((nextHeader.longitudeFrom - lon1) / cellSize);
                    if (skip < 1) skip = 1;
                    skip = Math.min(skip + x, ideltaXI2);
                    // Mark the gap up to the next file
                    fillRange(useField, y, x, skip, NO_FILE);
                    x = skip;
                    continue;
                }

                // Same mirrored row and clamped column mapping as readElevationFromFile.
                long rowInFile = Math.round((lat - pHeader.latitudeFrom) / pHeader.cellSize);
                long colInFile = Math.round((lon1 - pHeader.longitudeFrom) / pHeader.cellSize);
                rowInFile = (pHeader.nRows - rowInFile) - 1;

                if (colInFile < 0) {
                    colInFile = 0;
                }
                if (colInFile > pHeader.nCols - 1) {
                    colInFile = pHeader.nCols - 1;
                }
                if (rowInFile < 0) {
                    rowInFile = 0;
                }
                if (rowInFile > pHeader.nRows - 1) {
                    rowInFile = pHeader.nRows - 1;
                }
                filepos = HEADER_SIZE + ((pHeader.nCols * 2L) * rowInFile) + (colInFile * 2);
                long toRead = pHeader.nCols - colInFile;
                // A run ends at the tile's east edge or at the end of the row, whichever comes
                // first.
                ideltaX = (int) Math.min(ideltaXI2 - x, toRead);
                bufferGedRead = new byte[ideltaX * 2];
                try {
                    randomAccessFile = fileReader.open(pHeader.Path);
                    randomAccessFile.seek(filepos);
                    randomAccessFile.read(bufferGedRead);
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                    fileReader.close();
                    fillRange(useField, y, x, ideltaXI2, NO_DATA);
                    return;
                }
                for (int k = 0; k < ideltaX; k++) {
                    this.elevFields[useField][y][x + k] = (short) (bufferGedRead[k * 2] * 128 + bufferGedRead[(k * 2) + 1]);
                }

                x += ideltaX;
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
            fillRange(useField, y, 0, ideltaXI2, NO_DATA);
        }
    }

    public final void setVertCutListener(ElevationListener listener) {
        vertCutListener = listener;
    }

    /**
     * The field is cleared before running, so a request cannot run twice and one stored during the
     * run waits for the next call.
     */
    public final void runPendingNewLocation() {
        Runnable runnable = pendingNewLocationRequest;
        pendingNewLocationRequest = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Sets both stored 2D map coordinates to 0.
     */
    public final void resetLast2DMap() {
        last2DMapLatitude = 0.0f;
        last2DMapLongitude = 0.0f;
    }

    /**
     * With latNum 0, the next initElevField sizes a new grid and the cut methods skip until it is
     * filled.
     */
    public final void resetField() {
        fieldInitialized = false;
        latNum = 0;
        lonNum = 0;
        wantResetScale = false;
        resetScaleNum++;
        resetDataReady();
    }

    /**
     * isDataReady and needsUpdate stay false until a new load starts and finishes.
     */
    public final void resetDataReady() {
        isDataReadyStart = false;
        isDataReadyFinish = false;
    }

    /**
     * Fills the buffer not in use with a grid centred on the position, row by row through one
     * shared file reader, then makes it the usable one. The reader is closed even if a row throws.
     */
    public final void fillField(double curLocationER2, double curLongitude, int dataType) {
        double cellSize;

        int useField = (usableField == 0 ? 1 : 0);

        // The south-west corner is half the grid size from the position, floored to a cell
        // multiple. With 108 rows of 1/120° at latitude 50.0, 50.0 - 0.45 = 49.55.
        if (latNum != 0 && lonNum != 0) {
            cellSize = getCellSize(dataType);
            latStart[useField] = Math.floor((curLocationER2 - ((latNum * cellSize) / 2.0))
                    / cellSize) * cellSize;
            lonStart[useField] = Math.floor((curLongitude - ((lonNum * cellSize) / 2.0))
                    / cellSize) * cellSize;
        }

        ElevationFileReader fileReader = new ElevationFileReader(0);
        try {
            for (int y = 0; y < latNum; y++) {
                readRows(dataType, useField, y, lonStart[useField], this.lonNum, fileReader);
            }
        } finally {
            fileReader.close();
        }

        // The buffer is published only after every row is written.
        usableField = useField;
        fieldInitialized = true;
    }

    /**
     * Writes val into cells x up to, but not including, ideltaXI2. Each write has its own catch,
     * so an out-of-range index skips only that cell.
     */
    public final void fillRange(int useField, int y, int x, int ideltaXI2, short val) {
        while (x < ideltaXI2) {
            try {
                this.elevFields[useField][y][x] = val;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            x++;
        }
    }

    /**
     * Writes the header objects in the order readHeader reads them, then pads with zero bytes to
     * HEADER_SIZE. Returns null on IOException.
     */
    public static byte[] serializeHeader(ElevationHeader pHeader) {

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(byteOutputStream);
            oos.writeObject(pHeader.test);
            oos.writeObject(pHeader.version);
            oos.writeObject(pHeader.longitudeFrom);
            oos.writeObject(pHeader.longitudeTo);
            oos.writeObject(pHeader.latitudeFrom);
            oos.writeObject(pHeader.latitudeTo);
            oos.writeObject(pHeader.nCols);
            oos.writeObject(pHeader.nRows);
            oos.writeObject(pHeader.cellSize);
            oos.writeObject(pHeader.Res0);
            oos.writeObject(pHeader.Res1);
            oos.writeObject(pHeader.Res2);
            oos.writeObject(pHeader.Res3);

            byte[] res = byteOutputStream.toByteArray();
            oos.close();
            // A result longer than HEADER_SIZE is returned unpadded and at its full length.
            if (res.length < ElevationField.HEADER_SIZE) {
                byte[] bufferNew = new byte[ElevationField.HEADER_SIZE];
                System.arraycopy(res, 0, bufferNew, 0, res.length);
                return bufferNew;
            }
            return res;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Splits the profile into intervals of step values and keeps each interval's maximum, so peaks
     * survive. 150 values give step 3 and 50 results; 71 values give step 2 and 36 results.
     */
    public static short[] downsample(short[] elev) {
        if (elev.length <= MAX_ELEV_POINTS) {
            return elev;
        }
        int step = elev.length / MAX_ELEV_POINTS;
        if (elev.length % MAX_ELEV_POINTS != 0) step++;
        int nElems = elev.length / step;
        if(elev.length % step != 0) nElems++;

        short[] newElev = new short[nElems];
        int iIntervalStart = 0;
        int iNewElev = 0;
        short maxElev = elev[iIntervalStart];
        for (int i = 1; i < elev.length; i++) {
            // Reaching an interval start stores the previous interval's maximum and starts a new
            // one at this value.
            if (i % step == 0) {
                newElev[iNewElev] = maxElev;
                iNewElev++;
                iIntervalStart = i;
                maxElev = elev[iIntervalStart];
            } else {
                // Set maximum elevation inside interval
                if (maxElev < elev[i]) {
                    maxElev = elev[i];
                }
            }
        }
        // The last interval ends with the array, so its maximum is stored after the loop.
        if (iNewElev == nElems - 1) newElev[iNewElev] = maxElev;
        return newElev;
    }

    public static void showRefactoringProgress(Activity activity, ActivityActions progress,
                                               ElevationHeader pHeader) {
        if (progress == null || activity == null) {
            return;
        }
        File fileGed = new File(pHeader.Path);
        String sMessage = activity.getString(R.string.dialogs_Refactoring)
                + "\n" + fileGed.getName() + "\n"
                + activity.getString(R.string.dialogs_PleaseWait);
        progress.notifyMessage(activity, sMessage);
    }


    /**
     * Builds a zero-padded name from truncated bounds: lat 45..50, lon -10..-5 gives
     * "ed_45N-50N_010W-005W.zip".
     */
    public static String buildZipName(ElevationFileInfo info) {

        String filename = "ed" + "_";

        if (info.latitudeFrom < 0) {
            filename += ElevationField.pad2Digits(-info.latitudeFrom) + "S-";
        } else {
            filename += ElevationField.pad2Digits(info.latitudeFrom) + "N-";
        }

        if (info.latitudeTo < 0) {
            filename += ElevationField.pad2Digits(-info.latitudeTo) + "S_";
        } else {
            filename += ElevationField.pad2Digits(info.latitudeTo) + "N_";
        }

        if (info.longitudeFrom < 0) {
            filename += ElevationField.pad3Digits(-info.longitudeFrom) + "W-";
        } else {
            filename += ElevationField.pad3Digits(info.longitudeFrom) + "E-";
        }

        if (info.longitudeTo < 0) {
            filename += ElevationField.pad3Digits(-info.longitudeTo) + "W.zip";
        } else {
            filename += ElevationField.pad3Digits(info.longitudeTo) + "E.zip";
        }

        return filename;
    }

    /**
     * Writes a 9" tile for every 3" tile whose south-west corner has none. An exception stops the
     * loop, and the header lists are not reloaded here.
     */
    public static void convert9Headers(Activity activity, ActivityActions progress) {
        try {
            for (ElevationHeader pHeader3 : headerList3) {
                ElevationHeader pHeader9 = findHeader(headerList9,
                        pHeader3.latitudeFrom, pHeader3.longitudeFrom);
                if (pHeader9 == null) {
                    showRefactoringProgress(activity, progress, pHeader3);
                    writeResampledFile(activity, progress, pHeader3, DataFolders.getElevationData9Dir(), 9);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as convert9Headers, producing 30" tiles in their own folder.
     */
    public static void convert30Headers(Activity activity, ActivityActions progress) {
        try {
            for (ElevationHeader pHeader3 : headerList3) {
                ElevationHeader pHeader30 = findHeader(headerList30,
                        pHeader3.latitudeFrom, pHeader3.longitudeFrom);
                if (pHeader30 == null) {
                    showRefactoringProgress(activity, progress, pHeader3);
                    writeResampledFile(activity, progress, pHeader3, DataFolders.getElevationData30Dir(), 30);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as convert9Headers, producing 60" tiles.
     */
    public static void convert60Headers(Activity activity, ActivityActions progress) {
        try {
            for (ElevationHeader pHeader3 : headerList3) {
                ElevationHeader pHeader60 = findHeader(headerList60,
                        pHeader3.latitudeFrom, pHeader3.longitudeFrom);
                if (pHeader60 == null) {
                    showRefactoringProgress(activity, progress, pHeader3);
                    writeResampledFile(activity, progress, pHeader3, DataFolders.getElevationData60Dir(), 60);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as convert9Headers, producing 120" tiles.
     */
    public static void convert120Headers(Activity activity, ActivityActions progress) {
        try {
            for (ElevationHeader pHeader3 : headerList3) {
                ElevationHeader pHeader120 = findHeader(headerList120,
                        pHeader3.latitudeFrom, pHeader3.longitudeFrom);
                if (pHeader120 == null) {
                    showRefactoringProgress(activity, progress, pHeader3);
                    String dir = DataFolders.getElevationData120Dir();
                    writeResampledFile(activity, progress, pHeader3, dir, 120);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as convert9Headers, producing 240" tiles.
     */
    public static void convert240Headers(Activity activity, ActivityActions progress) {
        try {
            for (ElevationHeader pHeader3 : headerList3) {
                ElevationHeader pHeader240 = findHeader(headerList240,
                        pHeader3.latitudeFrom, pHeader3.longitudeFrom);
                if (pHeader240 == null) {
                    showRefactoringProgress(activity, progress, pHeader3);
                    String dir = DataFolders.getElevationData240Dir();
                    writeResampledFile(activity, progress, pHeader3, dir, 240);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Writes a lower resolution copy of a 3" file, every cell keeps the maximum of its source cells
    public static boolean writeResampledFile(Activity activity, ActivityActions progress,
                                             ElevationHeader pHeader3, String folderPath, int resolution) {
        // Returns true only when all output rows were written; any read shortfall or exception
        // returns false.
        int flen;
        byte[] bufcrc;
        File fileGed3 = new File(pHeader3.Path);

        // The output is named from the 3" name lowercased, with "_<resolution>" added before
        // ".ged", e.g. "ed 45n-50n 10w-5w_60.ged".
        String pathLow = folderPath + "/"
                + fileGed3.getName().toLowerCase().replace(".ged", "_" + resolution + ".ged");
        File fileGedLow = new File(pathLow);
        if (progress != null) {
            // Progress maximum is the output row count, e.g. 300 for 60".
            progress.notifyPause(activity, SOURCE_ROW_COL_NUM_3 * 3 / resolution);
        }
        InputStream inStream = null;
        FileOutputStream bynStream = null;
        try {
            inStream = new FileInputStream(fileGed3);
            bynStream = new FileOutputStream(fileGedLow, false);
            ElevationHeader pHeaderLow = new ElevationHeader(pHeader3);
            pHeaderLow.Path = pathLow;
            pHeaderLow.nCols = SOURCE_ROW_COL_NUM_3 * 3 / resolution; // = 300 for 60"
            pHeaderLow.nRows = SOURCE_ROW_COL_NUM_3 * 3 / resolution;
            pHeaderLow.cellSize = resolution / 3600.0;

            byte[] bufferHeaderLow = ElevationField.serializeHeader(pHeaderLow);
            bynStream.write(bufferHeaderLow);

            // Source cells per output cell along each axis, e.g. 60/3 = 20, so each output cell
            // covers a 20×20 block.
            int shift = resolution / 3;
            try {
                inStream.skip(ElevationField.HEADER_SIZE);
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            // Tiles are square, so the column count also serves as the row count.
            for (int outRow = 0; outRow < pHeaderLow.nCols; outRow++) {

                if (outRow % 27 == 0 && progress != null) {
                    progress.notifyStart(activity, outRow);
                }
                int j;
                short[][] buffer72000 = new short[shift][SOURCE_ROW_COL_NUM_3];
                for (int k = 0; k < shift; k++) {
                    bufcrc = new byte[2 * SOURCE_ROW_COL_NUM_3];
                    try {
                        int numRead = inStream.read(bufcrc);
                        // Every source row must arrive in full; a short read returns false.
                        if (numRead != 2 * SOURCE_ROW_COL_NUM_3) {
                            return false;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                    for (j = 0; j < SOURCE_ROW_COL_NUM_3; j++) {
                        int index = 2 * j;
                        buffer72000[k][j] = (short) (bufcrc[index] * 128 + bufcrc[index + 1]);
                    }
                }
                short[] lower = new short[pHeaderLow.nCols];
                for (int col = 0; col < pHeaderLow.nCols; col++) {
                    // -9999 marks "no value yet", so the first value of the block always replaces
                    // it.
                    short maxz = -9999;
                    for (j = 0; j < shift; j++) {
                        for (int k = 0; k < shift; k++) {
                            if (maxz == -9999 || maxz < buffer72000[j][col * shift + k]) {
                                maxz = buffer72000[j][col * shift + k];
                            }
                        }
                    }
                    lower[col] = maxz;

                }
                flen = 2 * pHeaderLow.nCols;
                bufcrc = new byte[flen];
                for (int col = 0; col < pHeaderLow.nCols; col++) {
                    int iVal = lower[col];
                    if (iVal < 0) {
                        iVal = -iVal;
                    }
                    // Uses the same value/128 and remainder split as importAsciiFile, with both
                    // parts negated for negative heights.
                    byte ch1 = (byte) ((iVal / 128) % 256);
                    byte ch2 = (byte) ((iVal - (ch1 * 128)) % 256);
                    if (lower[col] < 0) {
                        int pos = col * 2;
                        bufcrc[pos + 0] = (byte) (-ch1);
                        bufcrc[pos + 1] = (byte) (-ch2);
                    } else {
                        int pos = col * 2;
                        bufcrc[pos + 0] = ch1;
                        bufcrc[pos + 1] = ch2;
                    }
                }
                bynStream.write(bufcrc);
            }
            return true;
        } catch (Exception ex3) {
            return false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
            if (bynStream != null) {
                try {
                    bynStream.close();
                } catch (Exception e4) {
                }
            }
        }
    }

    /**
     * Truncates before formatting, e.g. 5.9 gives "05" and 45 gives "45".
     */
    public static String pad2Digits(double num){
        Integer n = (int)num;
        return String.format("%02d", n);
    }

    /**
     * Truncates and pads to three digits, e.g. 10 gives "010".
     */
    public static String pad3Digits(double num){
        Integer n = (int) num;
        return String.format("%03d", n);
    }

}
