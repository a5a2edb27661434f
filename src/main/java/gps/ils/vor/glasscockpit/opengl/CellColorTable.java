/*
 * Static lookup of per-layout integer tables, each with 24 entries. Every layout has a barometric
 * and a GPS cell table plus one color table. Line layouts are keyed by a screen size of 8 to 12
 * and a column count of 1 or 2. Plane layouts are keyed by a screen size of 2 to 5. Out-of-range
 * arguments are clamped to the nearest layout rather than rejected. Callers pick a cell table with
 * the altitude flag and fetch colors separately with the same size arguments, so both come from
 * the same layout index.
 */
package gps.ils.vor.glasscockpit.opengl;

public class CellColorTable {

    /**
     * The GPS variant below differs from this barometric table in only a few entries, so an edit
     * to one usually has to be mirrored in the other.
     */
    private static final int[] CELLS_BARO_P_R2 =
    { 30, 111, 99, 98, 29, 0, 4, 11,
        29, 15, 38, 11, 0, 4, 36, 5,
        0, 0, 0, 0, 0, 0, 0, 0, };
    private static final int[] CELLS_GPS_P_R2 =
    { 6, 111, 99, 98, 1, 0, 4, 11,
        1, 15, 38, 11, 0, 4, 36, 5,
        0, 0, 0, 0, 0, 0, 0, 0, };
    /**
     * Color tables take no altitude flag, so a single color table serves both the barometric and
     * the GPS cell tables of its layout.
     */
    private static final int[] COLORS_P_R2 =
    { 1, 2, 2, 2, 1, 0, 0, 4, 1, 8, 6, 7, 1, 8, 6, 7, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_P_R3 =
    { 30, 111, 99, 98, 32, 4, 37, 11,
        29, 0, 38, 5, 0, 4, 36, 5,
        0, 0, 0, 0, 0, 0, 0, 0, };
    private static final int[] CELLS_GPS_P_R3 =
    { 6, 111, 99, 98, 94, 4, 37, 11,
        1, 0, 38, 5, 0, 4, 36, 5,
        0, 0, 0, 0, 0, 0, 0, 0, };
    private static final int[] COLORS_P_R3 =
    { 1, 2, 2, 2, 1, 0, 3, 4, 1, 0, 3, 4, 1, 8, 6, 7, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_P_R4 =
    { 30, 111, 99, 98, 32, 15, 38, 24,
        28, 4, 36, 11, 29, 0, 37, 5,
        0, 0, 0, 0, 0, 0, 0, 0, };
    private static final int[] CELLS_GPS_P_R4 =
    { 30, 111, 99, 98, 6, 15, 38, 24,
        94, 4, 36, 11, 1, 0, 37, 5,
        0, 0, 0, 0, 0, 0, 0, 0, };
    private static final int[] COLORS_P_R4 =
    { 1, 2, 2, 2, 1, 0, 3, 4, 1, 0, 3, 4, 1, 0, 3, 4, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_P_R5 =
    { 30, 54, 98, 99, 31, 108, 116, 111,
        32, 15, 38, 24, 28, 4, 36, 11,
        29, 0, 37, 5, 0, 0, 0, 0, };
    private static final int[] CELLS_GPS_P_R5 =
    { 30, 54, 98, 99, 90, 108, 116, 111,
        6, 15, 38, 24, 94, 4, 36, 11,
        1, 0, 37, 5, 0, 0, 0, 0, };
    private static final int[] COLORS_P_R5 =
    { 1, 5, 2, 2, 1, 5, 2, 2, 1, 0, 3, 4, 1, 0, 3, 4, 1, 0, 3, 4, -1, -1, -1, -1, };
    /**
     * Line tables are named by screen size and column count, for example R8C1 for size 8 with one
     * column; index() turns these into array positions.
     */
    private static final int[] CELLS_BARO_L_R8C1 =
    { 98, 111, 99, 11, 5, 4, 0, 29, 29, 0, 0, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R8C1 =
    { 98, 111, 99, 11, 5, 4, 0, 1, 1, 0, 0, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] COLORS_L_R8C1 =
    { 2, 2, 2, 4, 4, 0, 0, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R8C2 =
    { 98, 111, 99, 30, 31, 32, 28, 29, 29, 0, 0, 0, 11, 5, 38, 36, 37, 15, 4, 0, 11, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R8C2 =
    { 98, 111, 99, 30, 90, 6, 94, 1, 1, 0, 0, 0, 11, 5, 38, 36, 37, 15, 4, 0, 11, 5, 0, 0, };
    private static final int[] COLORS_L_R8C2 =
    { 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, -1, -1, 4, 4, 3, 3, 3, 0, 0, 0, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R9C1 =
    { 98, 111, 99, 11, 5, 4, 4, 0, 29, 0, 0, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R9C1 =
    { 98, 111, 99, 11, 5, 4, 4, 0, 1, 0, 0, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] COLORS_L_R9C1 =
    { 2, 2, 2, 4, 4, 3, 0, 0, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R9C2 =
    { 98, 111, 99, 108, 30, 31, 32, 28, 29, 0, 0, 0, 24, 11, 5, 38, 36, 37, 15, 4, 0, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R9C2 =
    { 98, 111, 99, 108, 30, 90, 6, 94, 1, 0, 0, 0, 24, 11, 5, 38, 36, 37, 15, 4, 0, 5, 0, 0, };
    private static final int[] COLORS_L_R9C2 =
    { 2, 2, 2, 5, 1, 1, 1, 1, 1, 1, -1, -1, 4, 4, 4, 3, 3, 3, 0, 0, 0, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R10C1 =
    { 98, 111, 99, 11, 5, 36, 4, 0, 30, 29, 0, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R10C1 =
    { 98, 111, 99, 11, 5, 36, 4, 0, 6, 1, 0, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] COLORS_L_R10C1 =
    { 2, 2, 2, 4, 4, 3, 0, 0, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R10C2 =
    { 98, 111, 99, 33, 108, 30, 31, 32, 28, 29, 0, 0, 22, 24, 11, 5, 38, 36, 37, 15, 4, 0, 0, 0, };
    private static final int[] CELLS_GPS_L_R10C2 =
    { 98, 111, 99, 33, 108, 30, 90, 6, 94, 1, 0, 0, 22, 24, 11, 5, 38, 36, 37, 15, 4, 0, 0, 0, };
    private static final int[] COLORS_L_R10C2 =
    { 2, 2, 2, 5, 5, 1, 1, 1, 1, 1, -1, -1, 4, 4, 4, 4, 3, 3, 3, 0, 0, 0, -1, -1, };
    private static final int[] CELLS_BARO_L_R11C1 =
    { 98, 111, 99, 11, 5, 36, 37, 4, 0, 30, 29, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R11C1 =
    { 98, 111, 99, 11, 5, 36, 37, 4, 0, 6, 1, 0, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] COLORS_L_R11C1 =
    { 2, 2, 2, 4, 4, 3, 3, 0, 0, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R11C2 =
    { 99, 111, 98, 116, 54, 108, 30, 31, 32, 28, 29, 0, 26, 23, 24, 11, 5, 38, 36, 37, 15, 4, 0, 0, };
    private static final int[] CELLS_GPS_L_R11C2 =
    { 99, 111, 98, 116, 54, 108, 30, 90, 6, 94, 1, 0, 26, 23, 24, 11, 5, 38, 36, 37, 15, 4, 0, 0, };
    private static final int[] COLORS_L_R11C2 =
    { 2, 2, 2, 2, 5, 5, 1, 1, 1, 1, 1, -1, 7, 4, 4, 4, 4, 3, 3, 3, 0, 0, 0, -1, };
    private static final int[] CELLS_BARO_L_R12C1 =
    { 98, 111, 99, 11, 5, 38, 36, 37, 4, 0, 30, 29, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] CELLS_GPS_L_R12C1 =
    { 98, 111, 99, 11, 5, 38, 36, 37, 4, 0, 6, 1, 37, 38, 36, 26, 111, 99, 98, 24, 11, 5, 0, 0, };
    private static final int[] COLORS_L_R12C1 =
    { 2, 2, 2, 4, 4, 3, 3, 3, 0, 0, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, };
    private static final int[] CELLS_BARO_L_R12C2 =
    { 98, 111, 99, 54, 33, 108, 30, 31, 32, 28, 8, 29, 58, 26, 23, 24, 11, 5, 38, 36, 37, 15, 4, 0, };
    private static final int[] CELLS_GPS_L_R12C2 =
    { 98, 111, 99, 54, 33, 108, 30, 90, 6, 94, 8, 1, 58, 26, 23, 24, 11, 5, 38, 36, 37, 15, 4, 0, };
    private static final int[] COLORS_L_R12C2 =
    { 2, 2, 2, 5, 5, 5, 1, 1, 1, 1, 1, 1, 7, 7, 4, 4, 4, 4, 3, 3, 3, 0, 0, 0, };
    /**
     * Positions 0 to 3 stand for plane screen sizes 2 to 5; cellsPlane and colorsPlane depend on
     * this order.
     */
    private static final int[][] CELLS_BARO_P =
    { CELLS_BARO_P_R2, CELLS_BARO_P_R3,CELLS_BARO_P_R4,CELLS_BARO_P_R5 };
    private static final int[][] CELLS_GPS_P =
    { CELLS_GPS_P_R2, CELLS_GPS_P_R3,CELLS_GPS_P_R4,CELLS_GPS_P_R5 };
    private static final int[][] COLORS_P = { COLORS_P_R2, COLORS_P_R3,COLORS_P_R4,COLORS_P_R5 };
    /**
     * Order must stay size first, then column (R8C1, R8C2, R9C1, ...), to match the formula in
     * index(); the GPS and color arrays that follow use the same order.
     */
    private static final int[][] CELLS_BARO_L =
    {
        CELLS_BARO_L_R8C1,
        CELLS_BARO_L_R8C2,
        CELLS_BARO_L_R9C1,
        CELLS_BARO_L_R9C2,
        CELLS_BARO_L_R10C1,
        CELLS_BARO_L_R10C2,
        CELLS_BARO_L_R11C1,
        CELLS_BARO_L_R11C2,
        CELLS_BARO_L_R12C1,
        CELLS_BARO_L_R12C2 };

    private static final int[][] CELLS_GPS_L =
    {
        CELLS_GPS_L_R8C1,
        CELLS_GPS_L_R8C2,
        CELLS_GPS_L_R9C1,
        CELLS_GPS_L_R9C2,
        CELLS_GPS_L_R10C1,
        CELLS_GPS_L_R10C2,
        CELLS_GPS_L_R11C1,
        CELLS_GPS_L_R11C2,
        CELLS_GPS_L_R12C1,
        CELLS_GPS_L_R12C2 };

    private static final int[][] COLORS_L =
    {
        COLORS_L_R8C1,
        COLORS_L_R8C2,
        COLORS_L_R9C1,
        COLORS_L_R9C2,
        COLORS_L_R10C1,
        COLORS_L_R10C2,
        COLORS_L_R11C1,
        COLORS_L_R11C2,
        COLORS_L_R12C1,
        COLORS_L_R12C2 };

    /**
     * Maps a line layout to 0 to 9 after clamping. For example, screenSize 10 with columnCount 2
     * gives (10-8)*2+2-1 = 5, the R10C2 entry. Screen size 3 with column count 5 clamps to 8 and 2
     * and gives 1, the R8C2 entry.
     */
    public static int index(final int screenSize, final int columnCount)
    {
        int a = screenSize;
        // Sizes below 8 or above 12 fall back to the smallest or largest line layout, so the
        // result stays within the ten-entry arrays.
        if (a < 8) a = 8;
        if (a > 12) a = 12;
        int b = columnCount;
        if (b < 1) b = 1;
        if (b > 2) b = 2;
        // Each size has two column variants, so a size step adds 2 and the column adds 0 or 1.
        return (a - 8) * 2 + b - 1;
    }

    /**
     * Returns the static table itself, so a caller writing into the array would change it for
     * every later lookup.
     */
    public static int[] cellsLine(final int screenSize, final int columnCount
            , final boolean barometricAltitude)
    {
        return barometricAltitude ? CELLS_BARO_L[index(screenSize,columnCount)] :
            CELLS_GPS_L[index(screenSize,columnCount)];
    }

    /**
     * Shares index() with cellsLine, so the same size and column count give the colors of the same
     * layout.
     */
    public static int[] colorsLine(final int screenSize, final int columnCount)
    {
        return COLORS_L[index(screenSize,columnCount)];
    }

    /**
     * Clamps screenSize to 2 to 5 and subtracts 2. Size 4 gives index 2 (R4), size 0 gives 0 (R2),
     * and size 9 gives 3 (R5).
     */
    public static int[] cellsPlane(final int screenSize, final boolean barometricAltitude)
    {
        return barometricAltitude ? CELLS_BARO_P[(screenSize < 2) ? 0 : ((screenSize > 5) ? 3 : screenSize - 2)] :
            CELLS_GPS_P[(screenSize < 2) ? 0 : ((screenSize > 5) ? 3 : screenSize - 2)];
    }

    /**
     * Repeats the clamping expression of cellsPlane inline; changing only one of the two would
     * make cells and colors come from different layouts.
     */
    public static int[] colorsPlane(final int screenSize)
    {
        return COLORS_P[(screenSize < 2) ? 0 : ((screenSize > 5) ? 3 : screenSize - 2)];
    }
}
