package gps.ils.vor.glasscockpit.data.wind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

/**
 * An in-memory, pure-Java parse of one wind-grid file.
 *
 * <p>This class carries no Android dependency: {@link #parse(byte[])} rebuilds the header, field
 * directory and (delta-decoded) field planes from the decompressed bytes, and the nested
 * {@link WindField} exposes a per-field byte plane that the sampling methods read.
 *
 * <p>Wire layout (FORMAT_VERSION 1):
 *   header 31 bytes LE: magic "FIFW"(4) u8 version | u8 layer(0=E,1=G) u8 sources u8 gustPeriodH |
 *   u32 runPrimary u32 runSecondary u32 validTime | i16 lat0 i16 lon0 u8 tileDeg u8 pad |
 *   u16 nx u16 ny u8 fieldCount.
 *   Field directory: fieldCount x 12 bytes: u8 fieldId | u8 dataType(0=i8,1=u8) u8 predictor
 *   (0=none,1=row-delta byte-wrap) u8 pad | u16 level u32 scale(f32) | i16 offset.
 *   Data: planes back-to-back, row-major nx*ny; no-data i8 0x80 / u8 0xFF; value = (sample+offset)*scale.
 */
public class WindGrid {

    /** Layer tags from the header. */
    public static final int LAYER_E = 0;
    public static final int LAYER_G = 1;

    public static final int LAYER_ID_E = 0;
    public static final int LAYER_ID_G = 1;

    /** Level marker for a single-level (surface) field. */
    public static final int LEVEL_SURFACE = 0;

    /** Field ids. */
    public static final int FIELD_U = 1;
    public static final int FIELD_V = 2;
    public static final int FIELD_T = 3;
    public static final int FIELD_RH = 4;
    public static final int FIELD_GH = 5;

    // Cloud cover, ceiling and precipitation.
    public static final int FIELD_CLCT = 20;
    public static final int FIELD_CLCL = 21;
    public static final int FIELD_CLCM = 22;
    public static final int FIELD_CLCH = 23;
    public static final int FIELD_CEILING = 24;
    public static final int FIELD_PRECIP = 25;

    /** Size of one field-directory entry in the wire header. */
    public static final int FIELD_ENTRY_BYTES = 12;

    /** Single-level field ids, stored at {@link #LEVEL_SURFACE}. */
    public static final int FIELD_U10 = 10;
    public static final int FIELD_V10 = 11;
    public static final int FIELD_GUST = 12;
    public static final int FIELD_PS = 13;
    public static final int FIELD_PMSL = 14;   // mean-sea-level pressure (surface)

    /** Field predictor ids (directory byte 2). */
    public static final int PREDICTOR_NONE = 0x00;
    public static final int PREDICTOR_ROW_DELTA = 0x01;

    /** Sample formats + no-data codes (directory byte 1 / data plane). Both no-data codes decode to NaN. */
    public static final int DT_INT8 = 0;
    public static final int DT_UINT8 = 1;
    public static final int NODATA_INT8 = 0x80;
    public static final int NODATA_UINT8 = 0xFF;

    /** Pressure levels (hPa). */
    public static final int[] LEVELS_HPA = { 1000, 925, 850, 700, 600, 500 };

    public static final int HEADER_BYTES = 31;
    public static final int FORMAT_VERSION = 1;

    /** Layer tag from the wire header. */
    public int layer;
    public int sources;
    public int gustPeriodH;
    public long runPrimary;
    public long runSecondary;
    public long validTime;
    /** Grid origin, integer degrees. */
    public int lat0;
    public int lon0;
    /** Tile edge in whole degrees. */
    public int tileDeg;
    public int nx;
    public int ny;
    /** Derived grid spacing in degrees: tileDeg / (nx - 1). */
    public double step;

    /** One field's decoded byte plane + the parameters needed to reconstruct a value. The plane is
     *  the post-undelta blob; {@link #valueAt} indexes values[row * nx + col] and applies
     *  (sample + offset) * scale, treating the no-data byte as NaN, per dataType. */
    public static class WindField {
        public int fieldId;
        /** Pressure level (hPa), or LEVEL_SURFACE (0) for the single-level fields. */
        public int level;
        public int dataType;
        public int predictor;
        public float scale;
        public int offset;
        /** Decoded byte plane (post row-delta undelta), row-major nx*ny; null for an unknown predictor. */
        public byte[] values;
    }

    /** All fields named in the directory, each carrying its decoded plane. Use {@link #findField}. */
    public WindField[] fields;

    private WindGrid() {
    }

    /** Gunzip (if the payload starts with the gzip magic) and {@link #parse(byte[])}; an
     *  already-decompressed body is parsed as-is. */
    public static WindGrid readMaybeGzipped(byte[] bytes) throws IOException {
        if (bytes == null) throw new IOException("null data");
        // A gzip stream always begins with the bytes 0x1f 0x8b. Any other payload is parsed as
        // raw, already-decompressed data.
        if (bytes.length >= 2
                && (bytes[0] & 0xFF) == 0x1f && (bytes[1] & 0xFF) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
                 ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 5)) {
                byte[] buf = new byte[16384];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return parse(out.toByteArray());
            }
        }
        return parse(bytes);
    }

    /** Parse + decode a DECOMPRESSED payload into an in-memory grid. */
    public static WindGrid parse(byte[] data) throws IOException {
        // This checks the header only. The directory and plane sizes are checked once nx, ny and
        // fieldCount are known.
        if (data == null || data.length < HEADER_BYTES) throw new IOException("file too short");
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // magic "FIFW"
        if (bb.get() != 'F' || bb.get() != 'I' || bb.get() != 'F' || bb.get() != 'W')
            throw new IOException("bad magic");
        int version = bb.get() & 0xFF;
        if (version != FORMAT_VERSION) throw new IOException("unsupported format version " + version);

        WindGrid g = new WindGrid();
        g.layer = bb.get() & 0xFF;
        g.sources = bb.get() & 0xFF;
        g.gustPeriodH = bb.get() & 0xFF;
        // The mask widens the u32 to long, so values at or above 2^31 stay positive.
        g.runPrimary = bb.getInt() & 0xFFFFFFFFL;
        g.runSecondary = bb.getInt() & 0xFFFFFFFFL;
        g.validTime = bb.getInt() & 0xFFFFFFFFL;
        // lat0 and lon0 are signed i16 and are sign-extended by getShort.
        g.lat0 = bb.getShort();
        g.lon0 = bb.getShort();
        g.tileDeg = bb.get() & 0xFF;
        bb.get(); // pad
        g.nx = bb.getShort() & 0xFFFF;
        g.ny = bb.getShort() & 0xFFFF;
        int fieldCount = bb.get() & 0xFF;
        // nx and ny must be at least 2, because step divides by nx - 1 and interpolation reads
        // cells x0 and x0 + 1. For example, tileDeg 10 with nx 41 gives step 0.25.
        if (g.nx < 2 || g.ny < 2 || g.tileDeg <= 0) throw new IOException("bad grid " + g.nx + "x" + g.ny);
        g.step = (double) g.tileDeg / (g.nx - 1);

        long planeBytes = (long) g.nx * (long) g.ny;
        // Long arithmetic keeps this from overflowing, since one plane can reach 65535 x 65535
        // bytes. For example, 41x41 with 3 fields needs 31 + 36 + 3*1681 = 5110 bytes.
        long expected = (long) HEADER_BYTES + (long) FIELD_ENTRY_BYTES * fieldCount + (long) fieldCount * planeBytes;
        if (data.length < expected) throw new IOException("file truncated: " + data.length + " < " + expected);
        // When fieldCount is 0, the truncation check does not bound planeBytes. This check keeps
        // the int cast below in range.
        if (planeBytes > data.length) throw new IOException("bad grid " + g.nx + "x" + g.ny);
        int plane = (int) planeBytes;

        g.fields = new WindField[fieldCount];
        // The order of reads must match the wire layout exactly. The directory starts right after
        // the 31-byte header.
        for (int i = 0; i < fieldCount; i++) {
            WindField wf = new WindField();
            wf.fieldId = bb.get() & 0xFF;
            wf.dataType = bb.get() & 0xFF;
            wf.predictor = bb.get() & 0xFF;
            bb.get(); // pad
            wf.level = bb.getShort() & 0xFFFF;
            wf.scale = bb.getFloat();
            // offset is a signed i16, while level above is unsigned.
            wf.offset = bb.getShort();
            g.fields[i] = wf;
        }
        int dataOff = HEADER_BYTES + FIELD_ENTRY_BYTES * fieldCount;
        for (int f = 0; f < fieldCount; f++) {
            WindField wf = g.fields[f];
            // Planes follow the directory order, each exactly nx*ny bytes. This int offset fits
            // because expected <= data.length.
            int srcOff = dataOff + f * plane;
            if (wf.predictor == PREDICTOR_NONE) {
                wf.values = new byte[plane];
                System.arraycopy(data, srcOff, wf.values, 0, plane); // copy out of the source
            } else if (wf.predictor == PREDICTOR_ROW_DELTA) {
                wf.values = new byte[plane];                 // output plane
                int nx = g.nx, ny = g.ny;
                // Each row restarts: its first byte is stored as-is, and every later byte is added
                // modulo 256. For example, residuals 10, 5, 250 decode to 10, 15, 9.
                for (int y = 0; y < ny; y++) {
                    int o = y * nx;
                    int acc = data[srcOff + o] & 0xFF;       // residual[0] is itself
                    wf.values[o] = (byte) acc;
                    for (int x = 1; x < nx; x++) {
                        acc = (acc + (data[srcOff + o + x] & 0xFF)) & 0xFF;
                        wf.values[o + x] = (byte) acc;       // residual[x]: acc += s
                    }
                }
            } else {
                // The field stays in the directory. Every sampler returns NaN for it, hasField is
                // false, and totalDataBytes skips it.
                wf.values = null; // unknown predictor (no plane decoded)
            }
        }
        return g;
    }

    /** The decoded field for {@code fieldId} at {@code level} (LEVEL_SURFACE for a single-level
     *  field), or null if the file does not carry it. */
    public final WindField findField(int fieldId, int level) {
        // If the directory repeats an id/level pair, the first entry wins.
        for (WindField f : fields) if (f.fieldId == fieldId && f.level == level) return f;
        return null;
    }

    /** Sample one value at grid cell (row, col), or NaN if the cell is no-data / field absent. */
    public final float valueAt(WindField f, int row, int col) {
        if (f == null || f.values == null) return Float.NaN;
        // There is no bounds check, so the caller must keep 0 <= row < ny and 0 <= col < nx.
        int v = f.values[row * nx + col] & 0xFF;
        if (f.dataType == DT_INT8) {
            // No-data is tested on the unsigned byte, before sign extension, so 0x80 means -128
            // here.
            if (v == NODATA_INT8) return Float.NaN;
            // For example, byte 0xF6 becomes -10, and with offset 0 and scale 0.5 the result is
            // -5.0.
            int si = (byte) v;                       // sign-extend the int8 reading
            return (si + f.offset) * f.scale;
        }
        // DT_UINT8
        if (v == NODATA_UINT8) return Float.NaN;
        // For example, v 200 with offset -100 and scale 0.1 gives 10.0.
        return (v + f.offset) * f.scale;
    }

    /** Whether this grid carries a decoded plane for {@code fieldId} at the surface level. */
    public final boolean hasField(int fieldId) {
        WindField f = findField(fieldId, LEVEL_SURFACE);
        return f != null && f.values != null;
    }

    /** Longitude offset from lon0, wrapped once into +/-180. */
    public final double wrapLon(double lonDeg) {
        // This wraps only once. For example, with lon0 170 and lon -175, dlon is -345, which
        // becomes +15.
        double dlon = lonDeg - lon0;
        if (dlon < -180.0) dlon += 360.0;
        if (dlon > 180.0) dlon -= 360.0;
        return dlon;
    }

    /** Total decoded-plane bytes held for this grid. */
    public final int totalDataBytes() {
        int n = 0;
        for (WindField f : fields) if (f.values != null) n += f.values.length;
        return n;
    }

    /** Bilinearly interpolate field {@code fieldId} at {@code level} at a lat/lon. Returns NaN when the
     *  field is absent, the point lies outside the grid, or any of the four corners is no-data. */
    public final float interpolate(double lat, double lon, int fieldId, int level) {
        WindField f = findField(fieldId, level);
        if (f == null || f.values == null) return Float.NaN;
        double y = (lat - lat0) / step;
        double x = wrapLon(lon) / step;
        // The 1e-9 slack keeps a point lying exactly on the far edge inside the grid despite
        // floating-point rounding.
        if (y < -1e-9 || y > ny - 1 + 1e-9) return Float.NaN;
        if (x < -1e-9 || x > nx - 1 + 1e-9) return Float.NaN;
        // The index is clamped to ny-2 so that row y0 + 1 always exists. A point on the top edge
        // gets ty = 1 and so takes the top row's value.
        int y0 = Math.min(Math.max((int) Math.floor(y), 0), ny - 2);
        int x0 = Math.min(Math.max((int) Math.floor(x), 0), nx - 2);
        // Clamping absorbs the small overshoot allowed by the edge tolerance.
        float ty = (float) Math.min(Math.max(y - y0, 0.0), 1.0);
        float tx = (float) Math.min(Math.max(x - x0, 0.0), 1.0);
        float v00 = valueAt(f, y0, x0);
        float v01 = valueAt(f, y0, x0 + 1);
        float v10 = valueAt(f, y0 + 1, x0);
        float v11 = valueAt(f, y0 + 1, x0 + 1);
        if (Float.isNaN(v00) || Float.isNaN(v01) || Float.isNaN(v10) || Float.isNaN(v11)) return Float.NaN;
        // This interpolates along x on both rows, then blends the two results along y.
        float a = (v01 - v00) * tx + v00;
        float b = (v11 - v10) * tx + v10;
        return (b - a) * ty + a;
    }

    /** Nearest-cell sample of one field at a lat/lon, NaN outside the grid or when no-data. */
    public final float sample(WindField f, double lat, double lon) {
        if (f == null || f.values == null) return Float.NaN;
        double y = (lat - lat0) / step;
        double x = wrapLon(lon) / step;
        if (y < -1e-9 || y > ny - 1 + 1e-9 || x < -1e-9 || x > nx - 1 + 1e-9) return Float.NaN;
        // Math.round rounds halves upward. Clamping keeps edge-tolerance points on valid cells.
        return valueAt(f, Math.min(Math.max((int) Math.round(y), 0), ny - 1),
                Math.min(Math.max((int) Math.round(x), 0), nx - 1));
    }

    /** Mean of the valid cells within {@code radius} cells of the nearest cell to a lat/lon. Returns NaN
     *  outside the grid or when fewer than half of the cells in that window carry data. */
    public final float sampleAverage(WindField f, double lat, double lon, int radius) {
        if (f == null || f.values == null) return Float.NaN;
        double y = (lat - lat0) / step;
        double x = wrapLon(lon) / step;
        if (y < -1e-9 || y > ny - 1 + 1e-9 || x < -1e-9 || x > nx - 1 + 1e-9) return Float.NaN;
        int row = Math.min(Math.max((int) Math.round(y), 0), ny - 1);
        int col = Math.min(Math.max((int) Math.round(x), 0), nx - 1);
        // The window is clipped at the grid edges, so cells counts only in-grid cells. For
        // example, radius 1 at a corner gives 2x2 = 4 cells.
        int row0 = Math.max(row - radius, 0);
        int row1 = Math.min(row + radius, ny - 1);
        int col0 = Math.max(col - radius, 0);
        int col1 = Math.min(col + radius, nx - 1);
        int cells = (col1 - col0 + 1) * (row1 - row0 + 1);
        float sum = 0.0f;
        int count = 0;
        for (int r = row0; r <= row1; r++) {
            for (int c = col0; c <= col1; c++) {
                float v = valueAt(f, r, c);
                if (!Float.isNaN(v)) {
                    sum += v;
                    count++;
                }
            }
        }
        // The threshold needs at least half the cells valid, so 2 of 4 is enough. Since cells >=
        // 1, a passing test implies count >= 1, which means this never divides by zero.
        if (count * 2 >= cells) return sum / count;
        return Float.NaN;
    }
}
